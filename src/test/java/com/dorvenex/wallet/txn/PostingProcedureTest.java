/*
 * Funds an agent through ServiceWrapper and checks that a repeated reference is refused and that
 * an unknown one cannot be reversed.
 */
package com.dorvenex.wallet.txn;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;
import com.dorvenex.wallet.core.service.ServiceWrapper;

/** The posting and reversal procedures, reached through the program's own callers. */
public class PostingProcedureTest {

	@Test
	public void agentFundCreditsTheWalletOnceAndRefusesADuplicateReference() throws Exception {
		String[] agent = Fixture.agent("0");
		JSONObject jrequest = Fixture.request("TRANSAC", "AGENTFUND", agent[0], "1000");
		jrequest.getJSONObject("jbody").getJSONObject("extrainfo").put("coreacctno", "1234567890");

		// Each call gets its own copy of the request, so both send the same content.
		assertEquals("00", new ServiceWrapper().caller(new JSONObject(jrequest.toString())).getString("respcode"));
		assertEquals(0, new BigDecimal("1000").compareTo(Fixture.balance(agent[1])));

		// The same txnrefno sent again answers 91, and the balance stays at 1000.
		assertEquals("91", new ServiceWrapper().caller(new JSONObject(jrequest.toString())).getString("respcode"));
		assertEquals(0, new BigDecimal("1000").compareTo(Fixture.balance(agent[1])));
	}

	@Test
	public void reversalOfAnUnknownReferenceIsRefused() {
		// The nanoTime suffix makes the reference unique to this run, and reversing it answers 02.
		assertEquals("02", TxnReversal2_0v.call("UNKNOWN" + System.nanoTime(), "AGENTFUND", null).getString("respcode"));
	}
}
