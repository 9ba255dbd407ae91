/*
 * Stores a cash deposit detail keyed by a fresh id and reads it back by that id.
 */
package com.dorvenex.wallet.support.service.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;

public class CashdepositDetailsTest {

	@Test
	public void storedDepositDetailIsReadBackByReference() throws Exception {
		long id = Fixture.id();
		JSONObject jbody = new JSONObject("{userid:'2347000000071',flowid:'F" + id + "',channel:'USSD',requesttype:'TRANSAC',"
				+ "nanotime:'823058763016',txnrefno:'T" + id + "',draccount:'5000000071',craccount:'5000000072',dracctype:'W',"
				+ "cracctype:'W',txnamount:'5000',feeamt:'100',feeaccount:'9866094008',curreny:'NAIRA',txntype:'C',"
				+ "servicecode:'AGCASHDEP',exttxnrefno:'E" + id + "',crnarration:'cr',drnarration:'dr',feenarration:'fee',"
				+ "txnexactcode:'000001',txnnano:'823058763017'}");
		// The round trip through toString gives a separate copy, so adding id leaves jbody as it
		// was for the comparison.
		assertEquals("00", CashdepositDetails.inserdepostDet(new JSONObject(jbody.toString()).put("id", id)).getString("respcode"));
		// similar compares keys and values regardless of order, so the read-back must equal the
		// stored fields without id.
		assertTrue(jbody.similar(CashdepositDetails.getcustdepositdet(String.valueOf(id))));
	}
}
