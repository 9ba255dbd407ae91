package com.dorvenex.wallet.txn;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ServiceWrapper;

/** The posting and reversal procedures, reached through the program's own callers. */
public class PostingProcedureTest {

	private static void update(String sql, Object... values) throws Exception {
		try (Connection con = ConnectionHelper.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	private static BigDecimal balance(String acct) throws Exception {
		try (Connection con = ConnectionHelper.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT BALANCE FROM WALLET_ACCT_DATA WHERE ACCT_NO=?")) {
			ps.setString(1, acct);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getBigDecimal(1);
			}
		}
	}

	private static JSONObject agentFund(String mobile, String txnrefno) throws Exception {
		JSONObject jheader = new JSONObject().put("userid", mobile).put("flowid", "F" + txnrefno).put("channel", "USSD")
				.put("requesttype", "TRANSAC").put("nanotime", "1");
		JSONObject jbody = new JSONObject().put("txnrefno", txnrefno).put("txnamount", "1000").put("curreny", "NAIRA")
				.put("txntype", "C").put("servicecode", "AGENTFUND").put("exttxnrefno", "E" + txnrefno)
				.put("txnexactcode", "800002").put("txnnano", "1").put("extrainfo", new JSONObject().put("coreacctno", "1234567890"));
		return new JSONObject().put("jheader", jheader).put("jbody", jbody);
	}

	@Test
	public void agentFundCreditsTheWalletOnceAndRefusesADuplicateReference() throws Exception {
		long id = System.nanoTime() % 10000000000L;
		String mobile = "234" + String.format("%010d", id);
		String acct = String.format("6%09d", id % 1000000000L);
		update("INSERT INTO AGENT_CUSTOMER_MASTER (ID, FIRST_NAME, AGENCY_TYPE) VALUES (?, 'Ada', 'AGENT')", id);
		update("INSERT INTO AGENT_CONTACT_INFO (CUST_ID, MOBILE_NUMBER) VALUES (?, ?)", id, mobile);
		update("INSERT INTO WALLET_ACCT_DATA (ACCT_NO, CUST_ID, CUST_TYPE, BALANCE) VALUES (?, ?, 'AGENT', 0)", acct, id);

		String txnrefno = "PT" + id;
		assertEquals("00", new ServiceWrapper().caller(agentFund(mobile, txnrefno)).getString("respcode"));
		assertEquals(0, new BigDecimal("1000").compareTo(balance(acct)));

		assertEquals("91", new ServiceWrapper().caller(agentFund(mobile, txnrefno)).getString("respcode"));
		assertEquals(0, new BigDecimal("1000").compareTo(balance(acct)));
	}

	@Test
	public void reversalOfAnUnknownReferenceIsRefused() {
		assertEquals("02", TxnReversal2_0v.call("UNKNOWN" + System.nanoTime(), "AGENTFUND", null).getString("respcode"));
	}
}
