/*
 * Reads posting rows for one account from WALLET_FIN_TXN_POSTING and returns them as a statement
 * array inside a response that echoes the request's jheader. last5AccStatement returns the newest
 * five postings, and fullAccStatement returns every posting whose day falls in a requested range,
 * newest first. Both map each row to the same JSON keys. They answer 00 with the rows or 01 when
 * none match, and leave the preset code 98 if a JSON or SQL exception is caught.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniStatement implements ErrorConstants {

	/**
	 * Needs jbody.accountno, which is bound as a statement parameter rather than joined into the
	 * SQL text.
	 */
	public static JSONObject last5AccStatement(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");

			connection = ConnectionHelper.getConnection();
			final JSONObject jheader = jrequest.getJSONObject("jheader");
			final JSONObject reqjbody = jrequest.getJSONObject("jbody");
			// row_number ranks postings newest first, with txnid breaking ties on equal
			// timestamps, and the outer filter keeps ranks 1 to 5. An account with 8 postings gets
			// ranks 1 to 8 and returns only the first 5. nvl turns a null com_sweep_off into N.
			String query = "select * from (select amount,drcr_flag,currency,txn_stamp,TXN_EXACT_CODE,NARRATION,servicecode,CUR_BALANCE,EXT_TXN_REF_NO,TXN_REF_NO "
					+ ",nvl(com_sweep_off,'N') as comstatus,row_number() over(order by txn_stamp desc,txnid) rn"
					+ " from WALLET_FIN_TXN_POSTING where ACCOUNT=?"
					+ "   ) where  rn between 1 and 5";
			System.out.println(query);
			boolean isAccExists = false;

			pstmt = connection.prepareStatement(query);

			pstmt.setString(1, reqjbody.getString("accountno"));
			rs = pstmt.executeQuery();
			JSONObject jbody = new JSONObject();
			JSONArray statement = new JSONArray();
			// Each row becomes one txn object, and the array keeps the query's newest-first order.
			while (rs.next()) {
				isAccExists = true;
				JSONObject txn = new JSONObject();
				txn.put("amount", rs.getString("amount"));
				txn.put("drcrflag", rs.getString("drcr_flag"));
				txn.put("currency", rs.getString("currency"));
				txn.put("txnstamp", rs.getString("txn_stamp"));
				txn.put("code", rs.getString("TXN_EXACT_CODE"));
				txn.put("servicecode", rs.getString("servicecode"));
				txn.put("curbal", rs.getString("CUR_BALANCE"));
				txn.put("narration", rs.getString("NARRATION"));
				txn.put("txnrefno", rs.getString("TXN_REF_NO"));
				txn.put("exttxnrefno", rs.getString("EXT_TXN_REF_NO"));
				txn.put("comstatus",rs.getString("comstatus"));
				statement.put(txn);
			}
			// No row means 01 without a jbody, whether the account is unknown or simply has no
			// postings.
			if (isAccExists == true) {
				jbody.put("statement", statement);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jheader);
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "No Records Exists");
				jresponse.put("jheader", jheader);
			}
			System.out.println("Fullstatement :".intern() + jresponse);
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);

		}
		return jresponse;
	}

	/**
	 * Needs jbody accountno, fromdate and todate, all bound as strings.
	 */
	public static JSONObject fullAccStatement(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;


		try {

			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");

			connection = ConnectionHelper.getConnection();
			final JSONObject jheader = jrequest.getJSONObject("jheader");
			final JSONObject reqjbody = jrequest.getJSONObject("jbody");
			// trunc drops the time of day from TXN_STAMP, so the range covers whole days: a
			// posting made late on the todate day still matches.
			String query = "select amount,drcr_flag,currency,txn_stamp,TXN_EXACT_CODE,NARRATION,servicecode,CUR_BALANCE "
					+ ",nvl(com_sweep_off,'N') as comstatus,EXT_TXN_REF_NO,TXN_REF_NO from WALLET_FIN_TXN_POSTING where ACCOUNT=?"
					+ " and trunc(TXN_STAMP) between ? and ? order by txn_stamp desc";
			System.out.println("Full Statement Query->".intern() + query);
			boolean isAccExists = false;

			pstmt = connection.prepareStatement(query);

			pstmt.setString(1, reqjbody.getString("accountno"));
			pstmt.setString(2, reqjbody.getString("fromdate"));
			pstmt.setString(3, reqjbody.getString("todate"));
			rs = pstmt.executeQuery();
			JSONObject jbody = new JSONObject();
			JSONArray statement = new JSONArray();
			while (rs.next()) {
				isAccExists = true;
				JSONObject txn = new JSONObject();
				txn.put("amount", rs.getString("amount"));
				txn.put("drcrflag", rs.getString("drcr_flag"));
				txn.put("currency", rs.getString("currency"));
				txn.put("txnstamp", rs.getString("txn_stamp"));
				txn.put("code", rs.getString("TXN_EXACT_CODE"));
				txn.put("servicecode", rs.getString("servicecode"));
				txn.put("curbal", rs.getString("CUR_BALANCE"));
				txn.put("narration", rs.getString("NARRATION"));
				txn.put("comstatus",rs.getString("comstatus"));
				txn.put("txnrefno", rs.getString("TXN_REF_NO"));
				txn.put("exttxnrefno", rs.getString("EXT_TXN_REF_NO"));

				statement.put(txn);
			}
			// As in last5AccStatement, an empty range and an unknown account both give 01.
			if (isAccExists == true) {
				jbody.put("statement", statement);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jheader);
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "No Records Exists");
				jresponse.put("jheader", jheader);
			}
			System.out.println("Ministatement :".intern() + jresponse);
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	/**
	 * Prints a fixed marker and touches no database.
	 */
	public static void main(String[] args) {
		System.out.println("--|->");
	}
}
