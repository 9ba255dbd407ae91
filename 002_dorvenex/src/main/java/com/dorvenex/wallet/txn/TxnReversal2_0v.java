/*
 * Reverses a transaction through pReversalTxnVer2, following the same commit-on-success flow as
 * TxnReversal. Unlike TxnReversal, it can derive the flag from the service code, and it turns a
 * negative return value into its own respcode instead of a fixed one.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.fbn.txn.constants.PostingConstants;
import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TxnReversal2_0v {

	private static Logger log = Logger.getLogger(TxnReversal2_0v.class);

	public static JSONObject call(String txnrefno, String servicecode, String isSetTblFlag2Reverse) {
		CallableStatement cstmt = null;
		Connection conn = null;
		JSONObject jresponse = new JSONObject();
		try {

			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "txn aggregator insert Call Error");

			// A null flag is looked up from the service code through
			// PostingConstants.getSetTblFlag; a non-null flag, even an empty one, is used as
			// given.
			String isSetTblFlag = isSetTblFlag2Reverse == null
					? PostingConstants.getSetTblFlag(servicecode)
					: isSetTblFlag2Reverse;

			conn = ConnectionHelper.getConnection();
			conn.setAutoCommit(false); // Transaction Starts

			cstmt = conn.prepareCall("{call pReversalTxnVer2(?,?,?,?,?)}");
			cstmt.setString(1, txnrefno);
			cstmt.setString(2, servicecode);
			cstmt.setString(3, isSetTblFlag);
			cstmt.registerOutParameter(4, Types.VARCHAR);
			cstmt.registerOutParameter(5, Types.VARCHAR);
			cstmt.executeQuery();
			String errorMsg = cstmt.getString(4);
			int retVal = Integer.parseInt(cstmt.getString(5));
			log.info("TxnReversal->" + servicecode + "|retVal->" + retVal + "|errorMsg->" + errorMsg);
			if (retVal < 0) {
				// The absolute value becomes the response code. For example, -5 gives "5", which
				// is padded to "05"; -48 gives "48"; and -123 stays "123", since only one-digit
				// values are padded.
				String respcode = Math.abs(retVal) + "";

				jresponse.put("respcode", (respcode.length() < 2) ? ("0" + respcode) : respcode);
				jresponse.put("respdesc", errorMsg);
			} else {
				// The commit happens only for a return value of zero or more; the failure branch
				// issues none.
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
	 * Runs one reversal with a fixed reference, an empty servicecode and an explicit flag "B", so
	 * no lookup takes place.
	 */
	public static void main(String[] args) {

		call("1580236270180", "", "B");
	}

}
