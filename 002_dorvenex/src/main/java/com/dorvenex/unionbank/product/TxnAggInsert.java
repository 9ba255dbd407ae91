/*
 * Passes wallet transaction details to the pTxnWalletAggr stored procedure, for both normal and
 * reversal calls. txnAggregateFinalCall reads the usual jheader/jbody request and takes the
 * reversal flag from the body. txnAggregateReversalFinalCall reads a flat record with snake_case
 * keys and fixes the customer type to AGENT and the flag to Y. Both map a negative status to
 * respcode "48" and anything else to "00", and keep "99" when any step throws.
 */
package com.dorvenex.unionbank.product;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TxnAggInsert {
	
	private static Logger log = Logger.getLogger(TxnAggInsert.class);
	
	/**
	 * Needs userid, flowid and channel in jheader, and txnamount, servicecode, txnrefno and
	 * custtype in jbody; flowid is used only in the log line. userid, channel and servicecode are
	 * upper-cased, while txnrefno, txnamount and custtype are passed as given.
	 */
	public static JSONObject txnAggregateFinalCall(JSONObject jrequest) {
		
		CallableStatement cstmt = null;
		Connection conn = null;
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "txn aggregator insert Call Error");
			conn=ConnectionHelper.getConnection();
			 
			 JSONObject jheader = jrequest.getJSONObject("jheader");
			 JSONObject jbody = jrequest.getJSONObject("jbody");
			 
			 String userid = jheader.getString("userid");
			 String flowid = jheader.getString("flowid");
			 String txnAmt = jbody.getString("txnamount");
			 cstmt = conn.prepareCall("{call pTxnWalletAggr(?,?,?,?,?,?,?,?,?)}");
			 cstmt.setString(1, jheader.getString("userid").toUpperCase());
			 cstmt.setString(2, jheader.getString("channel").toUpperCase());
			 cstmt.setString(3, jbody.getString("servicecode").toUpperCase());
			 cstmt.setString(4, jbody.getString("txnrefno"));				
			 cstmt.setString(5, txnAmt);
			 cstmt.setString(6, jbody.getString("custtype"));
			 
			 // reversal flag defaults to "N" when not supplied
			 String reversQueryFlag = jbody.has("reversal")?jbody.getString("reversal"):"N";
			 // Upper-casing means a lower-case "y" supplied by the caller reaches the procedure as
			 // "Y".
			 cstmt.setString(7, reversQueryFlag.toUpperCase());
			 
			 cstmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			 cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);						
			 cstmt.executeQuery();									

			// Slot 8 returns the status as text, so it is parsed here; a null or non-numeric value
			// throws NumberFormatException, which is caught below, leaving "99".
			int retVal = Integer.parseInt(cstmt.getString(8));
			String errorMsg = cstmt.getString(9);
			
			log.info(userid+"|"+flowid+"|txnAggregateFinalCall|retVal->"+retVal+"|errorMsg->"+errorMsg);
			
			// Example: "-1" from the procedure becomes respcode "48" with the slot 9 text, and "0"
			// becomes "00" SUCCESS.
			if (retVal<0) {
				
					jresponse.put("respcode", "48");
					jresponse.put("respdesc", errorMsg);
			}
			else {
				
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "SUCCESS");
			}
		}
		catch (SQLException sqle) {
			
			sqle.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..",sqle);
		}catch (Exception e) {

			e.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..",e);
		}
		finally {
	        ConnectionHelper.closeCallableStatement(cstmt);
	        ConnectionHelper.closeConnection(conn);
		}
		return jresponse;
	}
	
	/**
	 * Takes a flat record instead of a request: user_id, flow_id, channel, servicecode, txn_ref_no
	 * and txn_amt are all required, and a missing key throws, leaving the reply at "99".
	 */
	public static JSONObject txnAggregateReversalFinalCall(JSONObject jftdata) {
		
		CallableStatement cstmt = null;
		Connection conn = null;
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "txn aggregator insert Call Error");
			conn=ConnectionHelper.getConnection();
			
			 System.out.println("jftdata-->"+jftdata);
			 String userid = jftdata.getString("user_id");
			 String flowid = jftdata.getString("flow_id");
			 cstmt = conn.prepareCall("{call pTxnWalletAggr(?,?,?,?,?,?,?,?,?)}");
			 cstmt.setString(1, jftdata.getString("user_id").toUpperCase());
			 cstmt.setString(2, jftdata.getString("channel").toUpperCase());
			 cstmt.setString(3, jftdata.getString("servicecode").toUpperCase());
			 cstmt.setString(4, jftdata.getString("txn_ref_no"));				
			 cstmt.setString(5, jftdata.getString("txn_amt"));
			 // Customer type is not read from the record; every reversal is sent as AGENT.
			 cstmt.setString(6, "AGENT");
			 
			 // always flagged as a reversal
			 cstmt.setString(7, "Y");
			 
			 cstmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			 cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);						
			 cstmt.executeQuery();									

			int retVal = Integer.parseInt(cstmt.getString(8));
			String errorMsg = cstmt.getString(9);
			
			log.info(userid+"|"+flowid+"|txnAggregateFinalCall|retVal->"+retVal+"|errorMsg->"+errorMsg);
			
			if (retVal<0) {
				
					jresponse.put("respcode", "48");
					jresponse.put("respdesc", errorMsg);
			}
			else {
				
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "SUCCESS");
			}
		}
		catch (SQLException sqle) {
			
			sqle.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..",sqle);
		}catch (Exception e) {

			e.printStackTrace();
			log.error("[TxnAggInsert] Exception occured..",e);
		}
		finally {
	        ConnectionHelper.closeCallableStatement(cstmt);
	        ConnectionHelper.closeConnection(conn);
		}
		return jresponse;
	}
	
}
