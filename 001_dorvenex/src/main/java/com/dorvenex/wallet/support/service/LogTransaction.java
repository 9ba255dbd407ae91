/*
 * Writes one audit row per wallet request into a database log table, storing the request and
 * response JSON, selected header and body fields, the response code and two elapsed-time figures.
 * call handles financial requests and sends one service code to a separate SMS table, while
 * nonfincall writes to WALLET_LOG. Both open their own connection, commit only when a row was
 * inserted, and return whether that happened. The two logException overloads serve error paths:
 * they roll back and close the caller's connection, write a debug line, then hand the request and
 * response to call.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.txn.TransactionsHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class LogTransaction extends TransactionsHelper implements QueryBase, CustSuspenseAccountInfo, ErrorConstants {

	private static Logger log = Logger.getLogger(LogTransaction.class);

	/**
	 * Returns true only after the insert has committed; JSON and SQL failures are printed and
	 * yield false. jrequest must hold jheader and jbody objects, and jheader must hold a numeric
	 * nanotime.
	 */
	public static boolean call(JSONObject jrequest, JSONObject jresponse) {

		boolean isLogged = false;
		Connection con = null;
		PreparedStatement pst = null;

		PreparedStatement cpst = null;

		String coretat = null, totaltat = null;

		try {
			con = ConnectionHelper.getConnection();
			// Auto-commit is off so the row becomes visible only through the explicit commit, or
			// is discarded by a rollback below.
			con.setAutoCommit(false);

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

			// coretat is the milliseconds elapsed since the header's stime, expected in
			// System.currentTimeMillis units; without stime it is stored as "-". For example, an
			// stime 1000 ms before now gives "1000".
			coretat = "-";
			if (jheader.has("stime")) {
				coretat = (System.currentTimeMillis() - jheader.getLong("stime")) + "";
			}
			// totaltat needs jheader.nanotime, a System.nanoTime reading that is only comparable
			// within the same JVM; a missing key throws JSONException and nothing is logged. The
			// nanosecond gap is integer-divided to milliseconds, so 2,500,000,000 ns becomes
			// "2500".
			totaltat = ((System.nanoTime() - (new Long(jheader.getLong("nanotime")))) / (1000000)) + "";

			// Create Query
			String V_LOG_TXN_QUERY = "INSERT INTO WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";

			// servicecode is read with getString here, so a body without it fails before any
			// insert. SMSCHARGE rows go to their own table and sequence, which have the same
			// columns.
			if ("SMSCHARGE".equals(jbody.getString("servicecode"))) {

				V_LOG_TXN_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (SMS_WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
			}

			// The 14 placeholders are bound in column order; TXNID comes from the sequence and
			// both timestamps from the database clock. Absent optional keys become "-", reversal
			// defaults to "N", and a response without respcode or respdesc is stored as 999 /
			// Unexpected Response.
			cpst = con.prepareStatement(V_LOG_TXN_QUERY);
			cpst.setString(1, jbody.has("txnrefno") ? jbody.getString("txnrefno") : "-");
			cpst.setString(2, jheader.has("userid") ? jheader.getString("userid") : "-");
			cpst.setString(3, jheader.has("channel") ? jheader.getString("channel") : "-");
			cpst.setString(4, jbody.has("servicecode") ? jbody.getString("servicecode") : "-");
			cpst.setString(5, jheader.has("flowid") ? jheader.getString("flowid") : "-");
			cpst.setString(6, jbody.has("txnamount") ? jbody.getString("txnamount") : "-");
			cpst.setString(7, jbody.has("reversal") ? jbody.getString("reversal") : "N");
			cpst.setString(8, jrequest != null ? jrequest.toString() : "-");
			cpst.setString(9, jresponse != null ? jresponse.toString() : "-");
			cpst.setString(10, jresponse.has("respcode") ? jresponse.getString("respcode") : "999");
			cpst.setString(11, jresponse.has("respdesc") ? jresponse.getString("respdesc") : "Unexpected Response");
			cpst.setString(12, jbody.has("origintxnrefno") ? jbody.getString("origintxnrefno") : "-");
			cpst.setString(13, coretat);
			cpst.setString(14, totaltat);

			// executeUpdate reports how many rows were inserted; zero is treated as failure and
			// rolled back, which leaves isLogged false.
			int count = cpst.executeUpdate();
			if (count > 0) {
				isLogged = true;
				con.commit();
			} else {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			try {
				// con is still null when getConnection itself failed, so the rollback is guarded.
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			jrequest = null;
			// The statements and the connection are released on every path, including those that
			// already closed the connection above.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		return isLogged;
	}

	/**
	 * Performs the same insert as call, but always into WALLET_LOG with its own sequence, and here
	 * servicecode is optional. The jheader.nanotime requirement, the commit-only-on-inserted-row
	 * rule and the false result on failure are the same.
	 */
	public static boolean nonfincall(JSONObject jrequest, JSONObject jresponse) {

		boolean isLogged = false;
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;

		String coretat = null, totaltat = null;
		// The column list matches call's except for the last column, which is named TOTALTAT here.
		String txnQuery = "INSERT INTO WALLET_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOTALTAT) VALUES (WALLET_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
		try {

			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

			coretat = "-";
			if (jheader.has("stime")) {
				coretat = (System.currentTimeMillis() - jheader.getLong("stime")) + "";
			}
			totaltat = ((System.nanoTime() - (new Long(jheader.getLong("nanotime")))) / (1000000)) + "";

			cpst = con.prepareStatement(txnQuery);
			cpst.setString(1, jbody.has("txnrefno") ? jbody.getString("txnrefno") : "-");
			cpst.setString(2, jheader.has("userid") ? jheader.getString("userid") : "-");
			cpst.setString(3, jheader.has("channel") ? jheader.getString("channel") : "-");
			cpst.setString(4, jbody.has("servicecode") ? jbody.getString("servicecode") : "-");
			cpst.setString(5, jheader.has("flowid") ? jheader.getString("flowid") : "-");
			cpst.setString(6, jbody.has("txnamount") ? jbody.getString("txnamount") : "-");
			cpst.setString(7, jbody.has("reversal") ? jbody.getString("reversal") : "N");
			cpst.setString(8, jrequest != null ? jrequest.toString() : "-");
			cpst.setString(9, jresponse != null ? jresponse.toString() : "-");
			cpst.setString(10, jresponse.has("respcode") ? jresponse.getString("respcode") : "999");
			cpst.setString(11, jresponse.has("respdesc") ? jresponse.getString("respdesc") : "Unexpected Response");
			cpst.setString(12, jbody.has("origintxnrefno") ? jbody.getString("origintxnrefno") : "-");
			cpst.setString(13, coretat);
			cpst.setString(14, totaltat);

			int count = cpst.executeUpdate();
			if (count > 0) {
				isLogged = true;
				con.commit();
			} else {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			try {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		return isLogged;
	}

	/**
	 * The caller's connection, if still open, is rolled back and closed, so the caller must not
	 * use it afterwards. A debug line userid|flowid|TUT->elapsed ms|jresponse->… is then written
	 * with "-" for absent keys, and the request is stored through call, whose result is ignored.
	 * The same jresponse object is returned; without jheader the JSONException is printed and
	 * nothing is logged.
	 */
	public static JSONObject logException(JSONObject jrequest, JSONObject jresponse, Connection con) {
		try {
			if (con != null && !con.isClosed()) {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		JSONObject jheader;
		try {
			jheader = jrequest.getJSONObject("jheader");

			String jlog = jheader.optString("userid", "-") + "|" + jheader.optString("flowid", "-") + "|";

			log.debug(jlog + "TUT->" + (jheader.has("stime") ? (System.currentTimeMillis() - jheader.getLong("stime")) + "" : "-") + "|jresponse->" + jresponse);

			LogTransaction.call(jrequest, jresponse);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Works like the overload above, but first writes respcode and respdesc into the caller's
	 * jresponse, so they reach both the returned object and the log row. Here userid, flowid and
	 * stime are read strictly: if any is missing, the JSONException skips the debug line and the
	 * call to call, although the codes are already set.
	 */
	public static JSONObject logException(String respcode, String respdesc, JSONObject jrequest, JSONObject jresponse, Connection con) {

		try {
			if (con != null && !con.isClosed()) {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		JSONObject jheader;
		try {
			jresponse.put("respcode", respcode);
			jresponse.put("respdesc", respdesc);
			jheader = jrequest.getJSONObject("jheader");

			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";

			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - jheader.getLong("stime")) + "|jresponse->" + jresponse);

			LogTransaction.call(jrequest, jresponse);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

}
