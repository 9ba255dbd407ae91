/*
 * Requests a cardless token for 1000 from a new customer's wallet and checks what is answered and
 * what is stored in WALLET_CARDLESS_TBL.
 */
package com.dorvenex.wallet.support.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;

public class CardlessWithdwralTest {

	/**
	 * Creates a customer holding walletBalance and calls getToken directly with a CARDLESS request
	 * that debits that wallet for 1000.
	 */
	private static JSONObject tokenRequest(String walletBalance, String ref) throws Exception {
		String[] customer = Fixture.customer(walletBalance);
		JSONObject jheader = new JSONObject().put("userid", customer[0]).put("flowid", "F" + ref).put("channel", "USSD")
				.put("requesttype", "CARDLESS").put("nanotime", "" + System.nanoTime()).put("clientid", "OWN");
		JSONObject jbody = new JSONObject().put("txnrefno", ref).put("draccount", customer[1]).put("txnamount", "1000")
				.put("mobileno", customer[0]).put("tpmobileno", "2341234567890").put("servicecode", "INGETTOKEN");
		return CardlessWithdwral.getToken(new JSONObject().put("jheader", jheader).put("jbody", jbody));
	}

	@Test
	public void tokenCoveredByTheBalanceIsStoredAndAnswered() throws Exception {
		String ref = "CL" + Fixture.id();
		JSONObject jresponse = tokenRequest("5000", ref);
		assertEquals("00", jresponse.getString("respcode"));
		// The stored row must carry the answered token, status O and the amount 1000.
		assertEquals(jresponse.getString("token") + "|O|1000",
				Fixture.value("SELECT TOKEN || '|' || STATUS || '|' || TO_CHAR(AMOUNT) FROM WALLET_CARDLESS_TBL WHERE TXNREFID=?", ref));
	}

	@Test
	public void tokenForMoreThanTheBalanceIsRefused() throws Exception {
		String ref = "CL" + Fixture.id();
		// A balance of 500 cannot cover 1000, so the answer is 02 and no token row is written.
		assertEquals("02", tokenRequest("500", ref).getString("respcode"));
		assertNull(Fixture.value("SELECT TOKEN FROM WALLET_CARDLESS_TBL WHERE TXNREFID=?", ref));
	}
}
