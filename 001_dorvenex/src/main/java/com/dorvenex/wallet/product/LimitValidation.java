/*
 * Checks whether a wallet transaction stays within configured limits by running two stored
 * procedures in sequence on the caller's connection. limitCheck lets reversals through unchecked.
 * Otherwise it runs the daily aggregate check in txnAggregateValidate and, only if that returns
 * 00, the per-transaction limit procedure. Each method starts from a 99 response and overwrites it
 * once its procedure returns, so an exception leaves 99. On an exception either method rolls back
 * and closes the shared connection.
 */
package com.dorvenex.wallet.product;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class LimitValidation {

	private static Logger log = Logger.getLogger(LimitValidation.class);

	public static JSONObject limitCheck(JSONObject jrequest, Connection conn) {
		CallableStatement cstmt = null;
		String retstr = "";
		String txnAmt = "0";
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Limit fetching Error");
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			String userid  = jheader.getString("userid");
			String flowid = jheader.getString("flowid");

			// A body flag reversal equal to exactly "Y" returns 00 at once without touching the
			// database. Any other value, or no flag, goes through both checks.
			if(jbody.has("reversal") && "Y".equals(jbody.getString("reversal"))){
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Reversal-Bypass Limit Check");
				return jresponse;
			}
			// The aggregate result replaces the response object, and a non-00 code (45 or 99) is
			// returned to the caller unchanged.
			jresponse = txnAggregateValidate(jrequest, conn);
			if("00".equals(jresponse.getString("respcode")) == false){
				return jresponse;
			}
			log.info(userid+"|"+flowid+"|TxnAggregateValidate->"+jresponse);
			// The 00 from the aggregate check is reset to the 99 default, so a failure in the
			// limit call does not report success.
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Limit fetching Error");
			txnAmt = jbody.getString("txnamount");
			cstmt = conn.prepareCall("{call PGETWALLETTXNSETTINGS.pLimitCheck(?,?,?,?,?,?,?)}");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jheader.getString("channel").toUpperCase());
			cstmt.setString(3, jbody.getString("servicecode").toUpperCase());
			cstmt.setString(4, txnAmt);
			cstmt.setString(5, jbody.getString("custtype").toUpperCase());
			cstmt.registerOutParameter(6, Types.VARCHAR);
			cstmt.registerOutParameter(7, Types.NUMERIC);
			cstmt.executeQuery();
			int retVal = cstmt.getInt(7);
			retstr = cstmt.getString(6);

			log.info(userid+"|"+flowid+"|LimitValidation|retVal|"+retVal+"|RetStr|"+retstr);
			// A negative status gives respcode 42 with the procedure's text, while zero or
			// positive gives 00.
			if (retVal < 0) {
				jresponse.put("respcode", "42");
				jresponse.put("respdesc", retstr);
			} else {
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "OK");
			}
		} catch (SQLException sqle) {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.rollback();
					ConnectionHelper.closeConnection(conn);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			sqle.printStackTrace();
			log.error("[LimitValidation] Exception occured..", sqle);
		} catch (Exception e) {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.rollback();
					ConnectionHelper.closeConnection(conn);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			log.error("[LimitValidation] Exception occured..", e);
		} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
		}
		return jresponse;
	}

	/**
	 * Calls the per-day wallet limit procedure with the user, amount, channel, customer type and
	 * service code, then reads a numeric status from output 6 and a message from output 7.
	 */
	public static JSONObject txnAggregateValidate(JSONObject jrequest, Connection conn) {
		CallableStatement cstmt = null;
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "txn Aggregator Limit Error");
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			String userid  = jheader.getString("userid");
			String flowid = jheader.getString("flowid");
			cstmt = conn.prepareCall("{call pValidateWalletPerdaylmt(?,?,?,?,?,?,?)}");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jbody.getString("txnamount"));
			cstmt.setString(3, jheader.getString("channel").toUpperCase());
			cstmt.setString(4, jbody.getString("custtype").toUpperCase());
			cstmt.setString(5, jbody.getString("servicecode").toUpperCase());
			cstmt.registerOutParameter(6, Types.NUMERIC);
			cstmt.registerOutParameter(7, Types.VARCHAR);
			cstmt.executeQuery();
			int retVal = cstmt.getInt(6);
			String errorMsg = cstmt.getString(7);

			log.info(userid+"|"+flowid+"|txnAggregateValidate|retVal->"+retVal+"|errorMsg->"+errorMsg);
			// Unlike the limit check, any nonzero status fails here, so a positive value such as 1
			// also yields respcode 45.
			if (retVal != 0) {
				jresponse.put("respcode", "45");
				jresponse.put("respdesc",errorMsg);
			} else {
				jresponse.put("respcode", "00");
				jresponse.put("respdesc","OK");
			}
		} catch (SQLException sqle) {
			// The connection passed in is rolled back and closed on failure, and limitCheck then
			// sees 99 and returns before using it again.
			try {
				if (conn != null && !conn.isClosed()) {
					conn.rollback();
					ConnectionHelper.closeConnection(conn);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			sqle.printStackTrace();
			log.error("|TxnAgg| Exception occured..", sqle);
			
		} catch (Exception e) {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.rollback();
					ConnectionHelper.closeConnection(conn);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			log.error("|TxnAgg| Exception occured..", e);
		} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
		}
		return jresponse;
	}
}
