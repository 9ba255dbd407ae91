/*
 * Drives AgentServices in process and checks the response code it answers for bad or incomplete
 * requests.
 */
package com.dorvenex.fbn.txn.services.main;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AgentServicesTest {

	/**
	 * Parses the response entity as JSON, so each case also checks that the answer is a JSON
	 * string.
	 */
	private static JSONObject post(String body) {
		return new JSONObject((String) new AgentServices().agentservices(body).getEntity());
	}

	@Test
	public void echoAnswers() {
		assertEquals("return -> echo", new AgentServices().echo().getEntity());
	}

	@Test
	public void unknownRequestTypeAnswers99() {
		assertEquals("99", post("{\"jheader\":{\"requesttype\":\"NOPE\"},\"jbody\":{}}").getString("respcode"));
	}

	@Test
	public void unknownTransactionServiceCodeAnswers02() {
		assertEquals("02", post("{\"jheader\":{\"requesttype\":\"TRANSAC\"},\"jbody\":{\"servicecode\":\"NOPE\"}}")
				.getString("respcode"));
	}

	@Test
	public void transactionWithoutTxnrefnoAnswers98() {
		// A known service code with no reference in jbody answers 98, not the 02 given for an
		// unknown code.
		assertEquals("98", post("{\"jheader\":{\"requesttype\":\"TRANSAC\",\"userid\":\"2348000000001\",\"flowid\":\"F1\"},"
				+ "\"jbody\":{\"servicecode\":\"AGENTFUND\"}}").getString("respcode"));
	}

	@Test
	public void bodyThatIsNotJsonAnswers99() {
		assertEquals("99", post("not json").getString("respcode"));
	}
}
