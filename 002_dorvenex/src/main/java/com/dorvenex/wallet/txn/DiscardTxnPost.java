/*
 * Turns an unsettled wallet transaction into an offsetting settlement record. discardpost finds
 * the unsettled row by the request's txnrefno, copies its columns into a JSON map with the
 * debit/credit side flipped and the amount negated, then inserts it as a new settlement row in one
 * transaction. The unsettled row is left in place; the outcome comes back as respcode and
 * respdesc.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

public class DiscardTxnPost {

	/**
	 * If the insert reports zero rows or any exception occurs, the returned object is empty.
	 */
	public static JSONObject discardpost(JSONObject jrequest) {
		JSONObject jrespone = new JSONObject();
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		Connection connection = null;
		final String UNSETQUERY = "SELECT USERID,TXNREF,EXTTXNREF,SERVICECODE,TXNAMOUNT,SETDRCR,SETAMOUNT,CHANNEL,STATUS,REVERSAL_REF_NO,NARRATION,AMOUNT,FEE FROM WALLET_UNSETTELMENT_TBL WHERE TXNREF=? ";

		final String SETQUERY = "INSERT INTO WALLET_SETTELMENT_TBL (SETID,USERID,TXNREF,EXTTXNREF,SERVICECODE,TXNAMOUNT,TXNDATE,SETDRCR,SETAMOUNT,CHANNEL,STATUS,REVERSAL_REF_NO,NARRATION,AMOUNT,FEE) VALUES  (WAL_SET_SEQ.NEXTVAL,?,?,?,?,?,sysdate,?,?,?,?,?,?,?,?)";

		System.out.println(SETQUERY);
		try {
			String txnrefno = jrequest.getString("txnrefno");
			connection = ConnectionHelper.getConnection();
			System.out.println("connection->" + connection);
			// With auto-commit off, the insert takes effect only through the explicit commit
			// below, so the catch block can roll it back.
			connection.setAutoCommit(false);
			pstmt1 = connection.prepareStatement(UNSETQUERY);
			pstmt1.setString(1, txnrefno);
			rs1 = pstmt1.executeQuery();
			if (rs1.next()) {
				pstmt = connection.prepareStatement(SETQUERY);
				JSONObject jdata = new JSONObject();
				jdata.put("USERID", rs1.getString(1));
				jdata.put("TXNREF", rs1.getString(2));
				jdata.put("EXTTXNREF", rs1.getString(3));
				jdata.put("SERVICECODE", rs1.getString(4));
				// getDouble gives 0 for a NULL column, so TXNAMOUNT is always present, while NULL
				// string columns are dropped by put and later take the defaults below.
				jdata.put("TXNAMOUNT", rs1.getDouble(5));
				// the settlement entry is the opposite of the unsettled one: flip debit/credit and negate the amount
				jdata.put("SETDRCR", (rs1.getString(6).equals("C") ? "D" : "C"));
				String setamt = rs1.getString(7);
				// Negation works on the text: "12.50" becomes "-12.50" and "-12.50" becomes
				// "12.50"; a NULL amount throws here and ends in the catch block.
				setamt = setamt.startsWith("-") ? setamt.substring(1) : "-" + setamt;
				jdata.put("SETAMOUNT", setamt);
				jdata.put("CHANNEL", rs1.getString(8));
				jdata.put("STATUS", rs1.getString(9));
				jdata.put("REVERSAL_REF_NO", rs1.getString(10));
				jdata.put("NARRATION", rs1.getString(11));
				jdata.put("AMOUNT", rs1.getString(12));
				jdata.put("FEE", rs1.getString(13));
				System.out.println("jdata->" + jdata);

				pstmt.setString(1, (jdata.has("USERID") ? jdata.getString("USERID") : "-"));
				pstmt.setString(2, (jdata.has("TXNREF") ? jdata.getString("TXNREF") : "-"));
				pstmt.setString(3, (jdata.has("EXTTXNREF") ? jdata.getString("EXTTXNREF") : "-"));
				pstmt.setString(4, (jdata.has("SERVICECODE") ? jdata.getString("SERVICECODE") : "-"));
				pstmt.setDouble(5, (jdata.has("TXNAMOUNT") ? jdata.getDouble("TXNAMOUNT") : 0.0));
				pstmt.setString(6, (jdata.has("SETDRCR") ? jdata.getString("SETDRCR") : "-"));
				pstmt.setString(7, (jdata.has("SETAMOUNT") ? jdata.getString("SETAMOUNT") : "0.0"));
				pstmt.setString(8, (jdata.has("CHANNEL") ? jdata.getString("CHANNEL") : "-"));
				pstmt.setString(9, (jdata.has("STATUS") ? jdata.getString("STATUS") : "-"));
				pstmt.setString(10, (jdata.has("REVERSAL_REF_NO") ? jdata.getString("REVERSAL_REF_NO") : "-"));
				pstmt.setString(11, (jdata.has("NARRATION") ? jdata.getString("NARRATION") : "-"));
				pstmt.setString(12, (jdata.has("AMOUNT") ? jdata.getString("AMOUNT") : "0"));
				pstmt.setString(13, (jdata.has("FEE") ? jdata.getString("FEE") : "0"));

				int isInseted = pstmt.executeUpdate();
				// When zero rows were written, nothing is committed and no respcode is set.
				if (isInseted > 0) {
					connection.commit();
					jrespone.put("respcode", "00");
					jrespone.put("respdesc", "Scessfully Discarded");
				}
			} else {
				jrespone.put("respcode", "01");
				jrespone.put("respdesc", "Exception in discard process");
			}

		} catch (Exception e) {
			// A missing txnrefno also lands here before any connection exists, so rollback is
			// skipped while connection is null.
			e.printStackTrace();
			try {
				System.out.println("connection exception->" + connection);
				if (connection != null) {
					connection.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();

			}
		} finally {
			// pstmt is still null here when no unsettled row matched.
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closePreparedStatement(pstmt1);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}

		return jrespone;
	}

}
