package com.dorvenex.wallet.core.service;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;
import com.dorvenex.wallet.support.service.TokenServiceHelper;

/** LIMFEE FEECHECK reaches PGETWALLETTXNSETTINGS.pFeeCheck; the token check ages tokens in minutes. */
public class FeeCheckAndTokenAgeTest {

	@Test
	public void feeCheckAnswersTheSettingsSplitAndTokensExpireByAge() throws Exception {
		JSONObject request = Fixture.request("LIMFEE", "AGCASHDEP", Fixture.agent("0")[0], "1000");
		request.getJSONObject("jbody").put("txntype", "FEECHECK").put("custtype", "AGENT").put("operator", "XXXX");
		JSONObject fee = new ServiceWrapper().caller(request).getJSONObject("feeinfo");
		assertEquals("50-20-10-15-0-5-0-0", fee.getString("fee") + "-" + fee.getString("agent") + "-" + fee.getString("ceva") + "-"
				+ fee.getString("bank") + "-" + fee.getString("superagent") + "-" + fee.getString("vat") + "-"
				+ fee.getString("subagent") + "-" + fee.getString("thirdparty"));

		JSONObject tokenRequest = Fixture.request("WALTOKEN", "AGNTOKEN", "2347" + Fixture.id(), "0");
		tokenRequest.getJSONObject("jbody").put("custno", "2348" + Fixture.id());
		JSONObject token = TokenServiceHelper.insertToken(tokenRequest);
		tokenRequest.getJSONObject("jbody").put("refrenceno", token.getString("refrenceno")).put("token", token.getString("token"));
		// 301 minutes old: past the 300 minutes a token lives.
		Fixture.update("UPDATE WALLET_FIN_TOKEN SET REQ_DTTM=? WHERE REF_NO=?", minutesAgo(301), token.getString("refrenceno"));
		assertEquals("01", TokenServiceHelper.validateToken(tokenRequest).getString("respcode"));
		// 299 minutes old: still good.
		Fixture.update("UPDATE WALLET_FIN_TOKEN SET REQ_DTTM=? WHERE REF_NO=?", minutesAgo(299), token.getString("refrenceno"));
		assertEquals("00", TokenServiceHelper.validateToken(tokenRequest).getString("respcode"));
	}

	private static Timestamp minutesAgo(int minutes) {
		return new Timestamp(System.currentTimeMillis() - minutes * 60000L);
	}
}
