/*
 * Writes one settlement record for a wallet transaction, taking its fields from a request JSON
 * with jheader and jbody parts and storing the full request and response texts alongside. A flag
 * picks the settled or the unsettled table. A credit/debit character sets the entry side and the
 * sign of the stored amount. The method returns true only when a row was inserted and committed.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SettlementDAO extends TransactionsHelper{
	
	private static Logger log = Logger.getLogger(SettlementDAO.class);
	/**
	 * Both inserts take their id from their own sequence and TXNDATE from the database clock,
	 * leaving fourteen parameters in the same order, so one set of bindings serves either query.
	 */
	private static final String SETTLEMENT_QUERY = "INSERT INTO WALLET_SETTELMENT_TBL (SETID,USERID,TXNREF,EXTTXNREF,SERVICECODE,TXNAMOUNT,TXNDATE,IMPACTWALAC,WALFLOATAC,SETDRCR,SETAMOUNT,CHANNEL,JREQUEST,JRESPONSE,STATUS,NARRATION) "+
			"VALUES (WAL_SET_SEQ.NEXTVAL,?,?,?,?,?,sysdate,?,?,?,?,?,?,?,?,?)";
	
	private static final String UNSETTLEMENT_QUERY = "INSERT INTO WALLET_UNSETTELMENT_TBL (UNSETID,USERID,TXNREF,EXTTXNREF,SERVICECODE,TXNAMOUNT,TXNDATE,IMPACTWALAC,WALFLOATAC,SETDRCR,SETAMOUNT,CHANNEL,JREQUEST,JRESPONSE,STATUS,NARRATION) "+
			"VALUES (WAL_UNSET_SEQ.NEXTVAL,?,?,?,?,?,sysdate,?,?,?,?,?,?,?,?,?)";
	
	
	public static boolean persistSettlemtEnteries(JSONObject jrequest,JSONObject jresponse,boolean isSettlementFlag,char crdr) {
		boolean isLogged=false;
		Connection con = null;
		PreparedStatement cpst = null;
		String vquery = (isSettlementFlag) ? SETTLEMENT_QUERY :UNSETTLEMENT_QUERY;
		log.debug("Settlement Query->"+vquery);
			try {
				con = ConnectionHelper.getConnection();
				con.setAutoCommit(false);
				JSONObject jheader=jrequest.getJSONObject("jheader");
				JSONObject jbody=jrequest.getJSONObject("jbody");
				// Only 'C' gives a credit; any other character, including lower-case 'c', is
				// treated as a debit.
				String setdrcr = crdr=='C' ? "C":"D";
				String txnamount=jbody.getString("txnamount");
				String setAmount=txnamount;
				// Debits store the amount negated as text, so a txnamount of "250.00" becomes
				// SETAMOUNT "-250.00" while TXNAMOUNT keeps "250.00".
				if("D".equals(setdrcr))
					setAmount="-"+txnamount;
				cpst = con.prepareStatement(vquery);
				// Optional fields that are absent are stored as "-"; a missing jheader, jbody or
				// txnamount raises JSONException before any insert.
				cpst.setString(1, (jheader.has("userid") ? jheader.getString("userid") : "-"));
				cpst.setString(2, (jbody.has("txnrefno") ? jbody.getString("txnrefno") : "-"));
				cpst.setString(3, (jbody.has("exttxnrefno") ? jbody.getString("exttxnrefno") : "-"));
				cpst.setString(4, (jbody.has("servicecode") ? jbody.getString("servicecode") : "-"));
				cpst.setString(5, (jbody.has("txnamount") ? jbody.getString("txnamount") : "-"));
				cpst.setString(6, (jbody.has("impactwalac") ? jbody.getString("impactwalac") : "-"));
				cpst.setString(7, "5550100000");
				cpst.setString(8, setdrcr);
				cpst.setString(9, setAmount);
				cpst.setString(10, (jheader.has("channel") ? jheader.getString("channel") : "-"));
				cpst.setString(11, (jrequest != null ? jrequest.toString(): "-"));
				cpst.setString(12, (jresponse != null ? jresponse.toString() : "-"));
				cpst.setString(13, "O");
				cpst.setString(14, (jbody.has("crnarration") ? jbody.getString("crnarration") : "-"));
				int count = cpst.executeUpdate();
				// Auto-commit was turned off above, so the row persists only through this commit;
				// zero rows inserted rolls back and returns false.
				if (count > 0) {
					isLogged=true;
					con.commit();
				}else {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			
			} catch (JSONException | SQLException e) {
				e.printStackTrace();
				try {
					if (con != null)
						con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}finally {
				ConnectionHelper.closePreparedStatement(cpst);
				ConnectionHelper.closeConnection(con);				
			}
		
		return isLogged;
	}

}
