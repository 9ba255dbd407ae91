/*
 * Reverses a transaction through the stored procedure pReversalTxn, passing the reference, service
 * code and flag. It reads an error message and a numeric return value from the two out parameters,
 * and commits only when that value is zero or more. The connection and statement are always closed
 * in finally.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TxnReversal {

	private static Logger log = Logger.getLogger(TxnReversal.class);

	public static JSONObject call(String txnrefno, String servicecode, String isSetTblFlag) {
		CallableStatement cstmt = null;
		Connection conn = null;
		JSONObject jresponse = new JSONObject();
		try {

			// Preset failure response; it stays in place if any exception is caught below.
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "txn aggregator insert Call Error");

			conn = ConnectionHelper.getConnection();
			// With auto-commit off, the procedure's work is committed only on the success branch.
			conn.setAutoCommit(false); // Transaction Starts

			cstmt = conn.prepareCall("{call pReversalTxn(?,?,?,?,?)}");
			cstmt.setString(1, txnrefno);
			cstmt.setString(2, servicecode);
			cstmt.setString(3, isSetTblFlag);
			cstmt.registerOutParameter(4, Types.VARCHAR);
			cstmt.registerOutParameter(5, Types.VARCHAR);
			cstmt.executeQuery();
			String errorMsg = cstmt.getString(4);
			// A non-numeric or null return value makes parseInt throw, and the generic catch then
			// keeps respcode "99".
			int retVal = Integer.parseInt(cstmt.getString(5));
			log.info("TxnReversal->" + servicecode + "|retVal->" + retVal + "|errorMsg->" + errorMsg);
			// Every negative return value maps to the single code "48", with the procedure's
			// message as respdesc.
			if (retVal < 0) {
				jresponse.put("respcode", "48");
				jresponse.put("respdesc", errorMsg);
			} else {
				conn.commit();
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "SUCCESS");
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..", sqle);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..", e);
		} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}
		System.out.println("jresponse->" + jresponse);
		return jresponse;

	}

	/**
	 * Runs one reversal with a fixed reference, an empty servicecode and flag "B".
	 */
	public static void main(String[] args) {

		call("1525705033477", "", "B");
	}

}
