package com.dorvenex.wallet.poller;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;

/** The fee poller on open transactions it finds in WALLET_FIN_TXN (other rows may be queued ahead). */
public class BackGroundPostingTest {

	/** Queues an open transaction whose stored request carries feeinfo, runs the poller until it is taken. */
	private static String pollTxn(JSONObject feeinfo) throws Exception {
		JSONObject jrequest = Fixture.request("TRANSAC", "AGCASHDEP", "2347" + Fixture.id(), "5000");
		JSONObject jbody = jrequest.getJSONObject("jbody").put("narration", "USSD/cashdeposit:").put("feeinfo", feeinfo);
		String ref = jbody.getString("txnrefno");
		Fixture.update("INSERT INTO WALLET_FIN_TXN (TXNID, TXN_REF_NO, SERVICECODE, STATUS, FEE_AMT, JREQUEST) "
				+ "VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL, ?, 'AGCASHDEP', 'O', ?, ?)", ref, feeinfo.getString("fee"), jrequest.toString());
		for (int i = 0; i < 100 && "O".equals(Fixture.value("SELECT STATUS FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", ref)); i++)
			BackGroundPosting.feeCaller();
		return ref;
	}

	@Test
	public void splitsTheFeeIntoBalancedLegsAndClosesTheTxn() throws Exception {
		// feeinfo as the fee lookup and AgentInformation.feeWrapper leave it: parties plus status and account details
		String ref = pollTxn(new JSONObject("{fee:'100',agent:'40',ceva:'20',bank:'25',superagent:'0',vat:'15',subagent:'0',"
				+ "thirdparty:'0',respcode:'00',respdesc:'SUCCESS',chargetype:'Customer',type:'agent',agentac:'7000000001'}"));
		assertEquals("C", Fixture.value("SELECT STATUS FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", ref));
		assertEquals("4", Fixture.value("SELECT COUNT(*) FROM WALLET_FEE_POSTING WHERE TXN_REF_NO=? AND DRCR_FLAG='C'", ref));
		assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(
				Fixture.value("SELECT SUM(AMOUNT) FROM WALLET_FEE_POSTING WHERE TXN_REF_NO=? AND DRCR_FLAG='C'", ref))));
		assertEquals("9866094008", Fixture.value(
				"SELECT ACCOUNT FROM WALLET_FEE_POSTING WHERE TXN_REF_NO=? AND DRCR_FLAG='D' AND AMOUNT=100", ref));
	}

	@Test
	public void feeLegsThatDoNotBalanceAreSkippedAndLeftUnposted() throws Exception {
		String ref = pollTxn(new JSONObject("{fee:'100',agent:'40',ceva:'20',bank:'25',vat:'10',respcode:'00',respdesc:'SUCCESS'}"));
		assertEquals("P", Fixture.value("SELECT STATUS FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", ref));
		assertEquals("0", Fixture.value("SELECT COUNT(*) FROM WALLET_FEE_POSTING WHERE TXN_REF_NO=?", ref));
	}
}
