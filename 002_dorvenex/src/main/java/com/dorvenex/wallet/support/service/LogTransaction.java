/*
 * Writes one row per request to a log table, holding identifiers from jheader and jbody, the
 * serialized request and response, the response code and two elapsed times. call writes to
 * WALLET_FIN_TXN_LOG, or to SMS_WALLET_FIN_TXN_LOG when the service code is SMSCHARGE, while
 * nonfincall writes to WALLET_LOG. Both open their own connection with auto-commit off, commit
 * only when the insert reports a row, and return whether that happened. The two logException
 * methods first roll back and close a connection the caller holds, write a debug line, then pass
 * the request and response to call. Both insert methods need jheader, jbody and jheader.nanotime;
 * call also needs jbody.servicecode.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to log all the transactions in to database.
 */
public class LogTransaction extends TransactionsHelper implements QueryBase, CustSuspenseAccountInfo, ErrorConstants {

	/**
	 * Used only by the logException methods for their debug lines.
	 */
	private static Logger log = Logger.getLogger(LogTransaction.class);

	/**
	 * This method is responsible to log all the txn to DB.
	 * 
	 * @param jrequest
	 * @param jresponse
	 * @return
	 */
	public static boolean call(JSONObject jrequest, final JSONObject jresponse) {

		// Stays false unless the insert reports at least one row. Every failure path, including a
		// request field read without a presence check, returns false instead of throwing.
		boolean isLogged = false;
		Connection con = null;
		PreparedStatement pst=null,cpst=null;
		try {
			con = ConnectionHelper.getConnection();
			// Auto-commit is off so the row is stored only by the explicit commit after a
			// successful insert; the rollback paths discard it otherwise.
			con.setAutoCommit(false);
			final JSONObject jheader = jrequest.getJSONObject("jheader");

			final JSONObject jbody = jrequest.getJSONObject("jbody");
			// Core time is the milliseconds since jheader.stime; without stime it is logged as
			// "-".
			String coretat="-";
			if(jheader.has("stime")) {
				coretat=String.valueOf(System.currentTimeMillis()-jheader.getLong("stime"));
			}

			// Total time is the nanoseconds since jheader.nanotime divided by 1000000 to give
			// milliseconds: a difference of 2500000000 ns is stored as 2500. A missing nanotime
			// throws JSONException, which is caught, rolled back, and makes the method return
			// false.
			final String totaltat=String.valueOf((System.nanoTime()-new Long(jheader.getLong("nanotime")))/1000000);
			
			// Generate insert query
			String V_LOG_TXN_QUERY ="INSERT INTO WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";;
			// jbody.servicecode is read here without a has check, so a body without it fails
			// before any insert.
			if("SMSCHARGE".equals(jbody.getString("servicecode"))) {//SMS charges go to their own log table
				V_LOG_TXN_QUERY ="INSERT INTO SMS_WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (SMS_WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
			}
			cpst = con.prepareStatement(V_LOG_TXN_QUERY);
			String vjrequest=(jrequest != null) ? jrequest.toString() : "-";
			// The request text is cut to its first 3999 characters: a 5000-character request keeps
			// characters 0 to 3998. The response string is not cut.
			if(vjrequest.length()>3999) {
				vjrequest=vjrequest.substring(0, 3999);
			}
			// Populate insert query
			cpst.setString(1, jbody.has("txnrefno")?jbody.getString("txnrefno"):"-");// Transaction Reference ID
			cpst.setString(2, jheader.has("userid")?jheader.getString("userid"):"-");// Customer Mobile No
			cpst.setString(3, jheader.has("channel")?jheader.getString("channel"):"-");// Channel
			cpst.setString(4, jbody.has("servicecode")?jbody.getString("servicecode"):"-");// Service Code
			cpst.setString(5, jheader.has("flowid")?jheader.getString("flowid"):"-");// Request Flow ID

			cpst.setString(6, jbody.has("txnamount")?jbody.getString("txnamount"):"-");// Transaction amount
			cpst.setString(7, (jbody.has("reversal")?jbody.getString("reversal"):"N"));// Reversal
			cpst.setString(8, vjrequest);// Request
			cpst.setString(9, jresponse != null ? jresponse.toString() : "-");// Response
			// A missing respcode or respdesc falls back to 999 and Unexpected Response, so the row
			// still records an outcome.
			cpst.setString(10, jresponse.has("respcode") ? jresponse.getString("respcode") : "999");
			cpst.setString(11, jresponse.has("respdesc") ? jresponse.getString("respdesc") : "Unexpected Response");
			cpst.setString(12,(jbody.has("origintxnrefno")?jbody.getString("origintxnrefno"):"-"));
			cpst.setString(13,coretat);
			cpst.setString(14,totaltat);
			
			// Only count > 0 commits; a zero count falls through to the rollback below.
			int count = cpst.executeUpdate();
			if (count > 0) {
				isLogged = true;
				// Commit transaction
				con.commit();
				return isLogged;
			}
			// Roll back transactions
			try {
				con.rollback();
				// Close connection
				ConnectionHelper.closeConnection(con);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			try {
				// Roll back transactions
				con.rollback();
				// Close connection
				ConnectionHelper.closeConnection(con);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		} finally {
			// Clears only the local parameter; the caller's request object is untouched.
			jrequest = null;
			// This runs on every path, including after the early return on commit, so the
			// statement and connection are released whether or not the insert succeeded.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		return isLogged;
	}
	
	
	
	/**
	 * This method is responsible to log all the non financial txn to DB.
	 * 
	 * @param jrequest
	 * @param jresponse
	 * @return
	 */
	public static boolean nonfincall(final JSONObject jrequest, final JSONObject jresponse) {

		// Same insert-and-commit flow as call, but always into WALLET_LOG. It reads servicecode
		// only when present and stores the full request text without the 3999-character cut.
		boolean isLogged = false;
		Connection con = null;
		PreparedStatement pst=null,cpst=null;
		// Generate insert query
		String txnQuery ="INSERT INTO WALLET_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOTALTAT) VALUES (WALLET_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			final JSONObject jheader = jrequest.getJSONObject("jheader");

			final JSONObject jbody = jrequest.getJSONObject("jbody");
			String coretat="-";
			if(jheader.has("stime")) {
				coretat=String.valueOf(System.currentTimeMillis()-jheader.getLong("stime"));
			}
			
			// Needs jheader.nanotime as call does; if it is absent, the JSONException leads to a
			// rollback and false is returned.
			final String totaltat=String.valueOf((System.nanoTime()-new Long(jheader.getLong("nanotime")))/1000000);

			cpst = con.prepareStatement(txnQuery);
			
			// Populate insert query
			cpst.setString(1, jbody.has("txnrefno")?jbody.getString("txnrefno"):"-");// Transaction Reference ID
			cpst.setString(2, jheader.has("userid")?jheader.getString("userid"):"-");// Customer Mobile No
			cpst.setString(3, jheader.has("channel")?jheader.getString("channel"):"-");// Channel
			cpst.setString(4, jbody.has("servicecode")?jbody.getString("servicecode"):"-");// Service Code
			cpst.setString(5, jheader.has("flowid")?jheader.getString("flowid"):"-");// Request Flow ID

			cpst.setString(6, jbody.has("txnamount")?jbody.getString("txnamount"):"-");// Transaction amount
			cpst.setString(7, (jbody.has("reversal")?jbody.getString("reversal"):"N"));// Reversal
			cpst.setString(8, (jrequest != null ? jrequest.toString() : "-"));// Request
			cpst.setString(9, jresponse != null ? jresponse.toString() : "-");// Response
			cpst.setString(10, jresponse.has("respcode") ? jresponse.getString("respcode") : "999");
			cpst.setString(11, jresponse.has("respdesc") ? jresponse.getString("respdesc") : "Unexpected Response");
			cpst.setString(12,(jbody.has("origintxnrefno")?jbody.getString("origintxnrefno"):"-"));
			cpst.setString(13,coretat);
			cpst.setString(14,totaltat);
			
			
			int count = cpst.executeUpdate();
			if (count > 0) {
				isLogged = true;
				// Commit transaction
				con.commit();
				return isLogged;
			}
			// Roll back transactions
			try {
				con.rollback();
				// Close connection
				ConnectionHelper.closeConnection(con);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			try {
				// Roll back transactions
				con.rollback();
				// Close connection
				ConnectionHelper.closeConnection(con);
			} catch (SQLException ex) {
				ex.printStackTrace();
			} 
		} finally {
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		return isLogged;
	}


	/**
	 * This method is responsible to log all the Exceptions.
	 * 
	 * @param jrequest
	 * @param jresponse
	 * @param con
	 * @return
	 */
	public static JSONObject logException(JSONObject jrequest, JSONObject jresponse, final Connection con) {
		// Close Connection if any
		try {
			// Rolls back and closes the caller's open connection before logging, so any
			// uncommitted work on it is discarded. A null or already closed connection is skipped.
			if ((con != null) && (!con.isClosed())) {
				// Roll back transactions
				con.rollback();
				// Close connection
				ConnectionHelper.closeConnection(con);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {

			final JSONObject jheader = jrequest.getJSONObject("jheader");
			// The log prefix is userid|flowid|. Both fields are required; a missing one throws
			// JSONException, which skips both the debug line and the call below.
			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|".intern();
			log.debug(
					jlog + "TUT->" + (jheader.has("stime") ? String.valueOf(System.currentTimeMillis() - jheader.getLong("stime")) : "-") + "|jresponse->" + jresponse);
			// The boolean from call is ignored; the method returns the jresponse it was given.
			LogTransaction.call(jrequest, jresponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Same as the first logException, but it sets respcode and respdesc on the caller's jresponse
	 * first, so the logged and returned response carry these values.
	 */
	public static JSONObject logException(final String respcode, final String respdesc, JSONObject jrequest,
			JSONObject jresponse, final Connection con) {
		// Close Connection if any
		try {
			if ((con != null) && (!con.isClosed())) {
				// Roll back transactions
				con.rollback();
				// Close connection
				ConnectionHelper.closeConnection(con);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		try {
			jresponse.put("respcode", respcode);
			jresponse.put("respdesc", respdesc);
			final JSONObject jheader = jrequest.getJSONObject("jheader");
			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|".intern();
			// Unlike the first variant, stime is read without a check. If it is missing, the
			// JSONException skips the debug line and the call to call, though respcode and
			// respdesc are already set.
			log.debug(
					jlog + "TUT->" + (System.currentTimeMillis() - jheader.getLong("stime")) + "|jresponse->" + jresponse);
			LogTransaction.call(jrequest, jresponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}
}
