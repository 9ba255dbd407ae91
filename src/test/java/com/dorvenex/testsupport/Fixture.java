package com.dorvenex.testsupport;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import com.dorvenex.unionbank.db.ConnectionHelper;

/**
 * Test rows with ids of their own (the database is shared): agents and customers with a wallet, and
 * requests shaped like the sample builders (fbn.txn.main.Main).
 */
public class Fixture {

	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 100);

	/** A fresh id; an agent's wallet is "7" + id and mobile "2347" + id, a customer's "8" and "2348". */
	public static long id() {
		return NEXT.incrementAndGet();
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	public static void update(String sql, Object... values) throws Exception {
		try (Connection con = ConnectionHelper.getConnection(); PreparedStatement ps = prepare(con, sql, values)) {
			ps.executeUpdate();
		}
	}

	/** Column 1 of the first row of a query as text, or null when there is no row. */
	public static String value(String sql, Object... values) throws Exception {
		try (Connection con = ConnectionHelper.getConnection(); PreparedStatement ps = prepare(con, sql, values)) {
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** An agent with a wallet holding balance and an empty commission account; answers {mobile, wallet}. */
	public static String[] agent(String balance) throws Exception {
		long id = id();
		String mobile = "2347" + id, acct = "7" + id;
		update("INSERT INTO AGENT_CUSTOMER_MASTER (ID, FIRST_NAME, AGENCY_TYPE) VALUES (?, 'Ada', 'AGENT')", id);
		update("INSERT INTO AGENT_CONTACT_INFO (CUST_ID, MOBILE_NUMBER, CUST_TYPE) VALUES (?, ?, 'AGENT')", id, mobile);
		update("INSERT INTO WALLET_ACCT_DATA (ACCT_NO, CUST_ID, CUST_TYPE, BALANCE) VALUES (?, ?, 'AGENT', ?)", acct, id,
				new BigDecimal(balance));
		update("INSERT INTO WALLET_COM_ACCT_DATA (ACCT_NO, CUST_ID, BALANCE) VALUES (?, ?, 0)", "0" + acct, id);
		return new String[] { mobile, acct };
	}

	/** A wallet customer holding balance; answers {mobile, wallet}. */
	public static String[] customer(String balance) throws Exception {
		long id = id();
		String mobile = "2348" + id, acct = "8" + id;
		update("INSERT INTO MOB_CUSTOMER_MASTER (ID, FIRST_NAME, CUST_TYPE) VALUES (?, 'Bola', 'W')", id);
		update("INSERT INTO MOB_CONTACT_INFO (CUST_ID, MOBILE_NUMBER) VALUES (?, ?)", id, mobile);
		update("INSERT INTO WALLET_ACCT_DATA (ACCT_NO, CUST_ID, CUST_TYPE, BALANCE) VALUES (?, ?, 'CUSTOMER', ?)", acct, id,
				new BigDecimal(balance));
		return new String[] { mobile, acct };
	}

	/** The balance of a wallet, commission or suspense account. */
	public static BigDecimal balance(String acct) throws Exception {
		String balance = value("SELECT BALANCE FROM WALLET_ACCT_DATA WHERE ACCT_NO=? UNION ALL SELECT BALANCE FROM WALLET_COM_ACCT_DATA "
				+ "WHERE ACCT_NO=? UNION ALL SELECT BALANCE FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=?", acct, acct, acct);
		return balance == null ? null : new BigDecimal(balance);
	}

	/** A transaction request with a fresh txnrefno and exttxnrefno. */
	public static JSONObject request(String requesttype, String servicecode, String userid, String amount) {
		String ref = "T" + id();
		JSONObject jheader = new JSONObject().put("userid", userid).put("flowid", "F" + ref).put("channel", "USSD")
				.put("requesttype", requesttype).put("nanotime", "" + System.nanoTime());
		JSONObject jbody = new JSONObject().put("txnrefno", ref).put("txnamount", amount).put("curreny", "NAIRA")
				.put("txntype", "C").put("servicecode", servicecode).put("exttxnrefno", "E" + ref)
				.put("txnexactcode", "000001").put("txnnano", "" + System.nanoTime()).put("extrainfo", new JSONObject());
		return new JSONObject().put("jheader", jheader).put("jbody", jbody);
	}
}
