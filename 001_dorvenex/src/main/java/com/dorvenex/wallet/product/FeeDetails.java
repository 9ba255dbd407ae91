/*
 * Looks up the fee and commission split for a wallet transaction by calling a stored procedure
 * with the header's user and channel and the body's operator, service, amount and customer type.
 * The procedure returns a status number and a dash-separated breakdown, which is unpacked into
 * separate JSON fields. Any exception leaves the default 99 response in place.
 */
package com.dorvenex.wallet.product;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class FeeDetails {

	private static Logger logger = Logger.getLogger(FeeDetails.class);

	public static JSONObject getFeeDetails(JSONObject jrequest, Connection conn) {
		CallableStatement cstmt = null;
		String retStr = "";
		JSONObject resp = new JSONObject();
		String txnAmt = "0";
		try {
			// Defaults are set first, so any exception before the final assignments returns
			// respcode 99 with this text.
			resp.put("respcode", "99");
			resp.put("respdesc", "Fee fetching Error");
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			cstmt = conn.prepareCall("{call PGETWALLETTXNSETTINGS.pFeeCheck(?,?,?,?,?,?,?,?,?,?,?)}");
			txnAmt = jbody.getString("txnamount");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jheader.getString("channel").toUpperCase());
			cstmt.setString(3, jbody.getString("operator").toUpperCase());
			cstmt.setString(4, jbody.getString("servicecode").toUpperCase());
			cstmt.setString(5, "");
			cstmt.setString(6, txnAmt);
			cstmt.setString(7, jbody.getString("custtype").toUpperCase());
			cstmt.registerOutParameter(8, Types.VARCHAR);
			cstmt.registerOutParameter(9, Types.VARCHAR);
			cstmt.registerOutParameter(10, Types.VARCHAR);
			cstmt.registerOutParameter(11, Types.NUMERIC);
			cstmt.executeQuery();

			String fee =  cstmt.getString(8);
			retStr = cstmt.getString(9);
			String errorMsg = cstmt.getString(10);
			int retVal = cstmt.getInt(11);

			System.out.println("[FeeDetails] [USER ID "+ jheader.getString("userid").toUpperCase()+"] RetVal ["+retVal+"] RetStr [" + errorMsg +"]");

			// A negative status from the procedure maps to respcode 41 with the procedure's
			// message, while zero or positive counts as success.
			if (retVal < 0) {
				resp.put("respcode", "41");
				resp.put("respdesc", errorMsg);
			} else {
					// The breakdown string must hold eight dash-separated parts. For example,
					// "10-2-1-1-1-3-1-1" gives fee 10, agent 2, ceva 1, bank 1, superagent 1, vat
					// 3, subagent 1 and thirdparty 1. Fewer parts throw an exception that the
					// generic catch turns into the 99 response.
					String[] amt = retStr.split("-");
					String agentcomm = null;
					String cevacomm = null;
					String bankcomm = null;
					String superagent = null;
					String vat = null;
					String thirdparty = null;

					// The fee returned is taken from the first part of the breakdown, replacing
					// the value read from output parameter 8.
					fee = amt[0];
					agentcomm = amt[1];
					cevacomm = amt[2];
					bankcomm = amt[3];
					superagent = amt[4];
					vat = amt[5];
					String subagent = amt[6];
					thirdparty = amt[7];

					resp.put("fee", fee);
					resp.put("agent", agentcomm);
					resp.put("ceva", cevacomm);
					resp.put("bank", bankcomm);
					resp.put("superagent", superagent);
					resp.put("vat", vat);
					resp.put("subagent", subagent);
					resp.put("thirdparty", thirdparty);

					resp.put("respcode", "00");
					resp.put("respdesc", "SUCCESS");
			}

		} catch (SQLException sqle) {
			// On any exception the caller's connection is rolled back and closed here, so the
			// caller cannot keep using it after an exception-driven 99 response.
			try {
				if (conn != null && !conn.isClosed()) {
					conn.rollback();
					ConnectionHelper.closeConnection(conn);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			sqle.printStackTrace();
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
		} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
		}
		return resp;

	}
}
