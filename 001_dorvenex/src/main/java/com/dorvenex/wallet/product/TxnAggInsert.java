/*
 * Sends a wallet transaction's user, channel, service, reference, amount, customer type and
 * reversal flag to the aggregate stored procedure. It uses a connection it opens itself and closes
 * in the finally block. The status comes back as text and is parsed to choose between respcode 48
 * and 00, while any exception leaves the default 99.
 */
package com.dorvenex.wallet.product;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TxnAggInsert {

	private static Logger log = Logger.getLogger(TxnAggInsert.class);

	public static JSONObject txnAggregateFinalCall(JSONObject jrequest) {
		CallableStatement cstmt = null;
		Connection conn = null;
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "txn aggregator insert Call Error");
			conn = ConnectionHelper.getConnection();

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			String userid  = jheader.getString("userid");
			String flowid = jheader.getString("flowid");
			String txnAmt = jbody.getString("txnamount");

			cstmt = conn.prepareCall("{call pTxnWalletAggr(?,?,?,?,?,?,?,?,?)}");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jheader.getString("channel").toUpperCase());
			cstmt.setString(3, jbody.getString("servicecode").toUpperCase());
			cstmt.setString(4, jbody.getString("txnrefno"));
			cstmt.setString(5, txnAmt);
			cstmt.setString(6, jbody.getString("custtype"));
			// The reversal flag defaults to "N" when absent and is uppercased, so "y" is sent as
			// "Y".
			cstmt.setString(7, (jbody.has("reversal") ? jbody.getString("reversal") : "N").toUpperCase());
			cstmt.registerOutParameter(8, Types.VARCHAR);
			cstmt.registerOutParameter(9, Types.VARCHAR);
			cstmt.executeQuery();

			// Output 8 is read as a string and parsed, so a null or non-numeric value throws and
			// the catch below leaves respcode 99.
			int retVal = Integer.parseInt(cstmt.getString(8));
			String errorMsg = cstmt.getString(9);

			log.info(userid+"|"+flowid+"|txnAggregateFinalCall|retVal->"+retVal+"|errorMsg->"+errorMsg);
			if (retVal < 0) {
				jresponse.put("respcode", "48");
				jresponse.put("respdesc", errorMsg);
			} else {
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "SUCCESS");
			}
		} catch (SQLException sqle) {
			// No rollback is done here, because the connection belongs only to this call and is
			// closed in finally.
			sqle.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..", sqle);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..", e);
		} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}
		return jresponse;
	}
}
