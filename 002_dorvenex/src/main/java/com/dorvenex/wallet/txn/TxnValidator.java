/*
 * Checks wallet transaction requests and their posting legs before they are booked. validate
 * checks the amount in the request body and returns a response JSON whose respcode is "xx" on
 * success, or the result of LogTransaction.logException on a rule failure. isExtTxnrefNoExists
 * counts rows in WALLET_FIN_TXN with a given external reference, using a connection it opens and
 * closes itself. isCrEqualsDr and isCrEqualsDr4bgproc total the debit and credit legs of a JSON
 * array and report whether the totals match, and checkSufficientBal compares a debit account's
 * balance with the total amount. JSON errors are printed and turned into a failing or false
 * result.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxnValidator extends TransactionsHelper{
	private static  Logger log = Logger.getLogger(TxnValidator.class);
	
	
	/**
	 * The response starts as "31"/"Validation Error", so a JSONException thrown after that point
	 * returns that code. A missing txnamount is logged as "32" and a non-positive amount as "33".
	 * For example, "0.00" compares equal to zero and gives "33". The connection is only passed on
	 * to logException. A non-numeric amount makes BigDecimal throw NumberFormatException, which is
	 * not a JSONException, so it reaches the caller.
	 */
	public static JSONObject validate(JSONObject jrequest, Connection con){
		JSONObject jresponse = null;
		try {
			jresponse = new JSONObject();
			
			// If "jbody" is absent, the exception is thrown before any code is set, so the caller
			// gets back an empty JSONObject.
			JSONObject jbody = jrequest.getJSONObject("jbody"); 
			
			jresponse.put("respcode", "31");
			jresponse.put("respdesc", "Validation Error");
			String amt = "";
			if(!jbody.has("txnamount"))
				return LogTransaction.logException("32","Amount Tag Does not Exists", jrequest, jresponse, con);
			
			amt = cleanTxnamt(jbody.getString("txnamount"));
			
			if(new BigDecimal(amt).compareTo(new BigDecimal("0")) <= 0)
				return LogTransaction.logException("33","Amount Must be greater than Zero", jrequest, jresponse, con);
			
			// "xx" is the success code; both respcode and respdesc overwrite the default
			// validation-error values.
			jresponse.put("respcode", "xx");
			jresponse.put("respdesc", "ok");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}
	
	/**
	 * Returns true only when exactly one row holds the reference. Zero matches, more than one
	 * match, or any exception all give false.
	 */
	public static boolean isExtTxnrefNoExists(String exttxnrefno){
		Connection connection = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    boolean isvalid = false;
	    
	    String query = "SELECT count(*) FROM WALLET_FIN_TXN WHERE EXT_TXN_REF_NO=?";
	    int count ;
	    
	    try{
	    	connection = ConnectionHelper.getConnection();
	        pstmt = connection.prepareStatement(query);
	       
	        pstmt.setString(1, exttxnrefno);
	        rs = pstmt.executeQuery();
	        // count(*) always yields one row, so rs.next() only guards the read.
	        if(rs.next()){
	        	count = rs.getInt(1);
	        	if(count == 1)
	        		isvalid = true;
	        }
	        
	    }catch (Exception  e){   
			e.printStackTrace();
	    } finally {
	        // The result set, statement and connection are released in the reverse order they were
	        // opened, and this runs even after an exception.
	        ConnectionHelper.closeResultSet(rs);
	        ConnectionHelper.closePreparedStatement(pstmt);
	        ConnectionHelper.closeConnection(connection);
	    }  	
		return isvalid;
	}
	//--cr = dr
	public static boolean isCrEqualsDr(JSONArray txns){
		boolean isvalid = false;
		try{
			BigDecimal drtotal = new BigDecimal("0");
			BigDecimal crtotal = new BigDecimal("0");
			
			// These builders only collect each amount followed by "|" for the log line below; they
			// play no part in the result.
			StringBuilder cr = new StringBuilder(100); 
			StringBuilder dr = new StringBuilder(100); 
			
			JSONObject json; 
			for(int i = 0; i < txns.length(); i++){
				json = txns.getJSONObject(i);
				if("D".equals(json.getString("drcrflag"))){
					dr.append(json.getString("amount")).append("|");
					drtotal = drtotal.add(new BigDecimal(json.getString("amount")));
				}else{
					cr.append(json.getString("amount")).append("|");
					crtotal = crtotal.add(new BigDecimal(json.getString("amount")));
				}						
			}
			
			// The extra "|" closes each list, so the logged lists end in "||".
			dr.append("|");
			cr.append("|");
			
			log.info(new StringBuilder("|cr->").append(cr.toString()).append("|dr->").append(dr.toString()).append("|$|cr->").append(crtotal.toString()).append("|dr->").append(drtotal.toString()).toString());
			
			if(crtotal.compareTo(drtotal) == 0)
				isvalid = true;			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return isvalid;
	}
	
	/**
	 * Same balance test, but legs named "fee" count as debits and every other leg as a credit,
	 * with amounts read from "comm". The builders append the running total rather than each single
	 * amount. For example, fee legs of 10 and 5 log "10|15|".
	 */
	public static boolean isCrEqualsDr4bgproc(JSONArray txns){
		boolean isvalid = false;
		try{
			BigDecimal drtotal = new BigDecimal("0");
			BigDecimal crtotal = new BigDecimal("0");
			
			StringBuilder cr = new StringBuilder(100); 
			StringBuilder dr = new StringBuilder(100); 
			
			JSONObject json; 
			for(int i = 0; i < txns.length(); i++){
				json = txns.getJSONObject(i);								
				if("fee".equals(json.getString("name"))){
					drtotal = drtotal.add(new BigDecimal(json.getString("comm")));
					dr.append(drtotal).append("|");
					
				}else{
					crtotal = crtotal.add(new BigDecimal(json.getString("comm")));
					cr.append(crtotal).append("|");
				}						
			}
			
			log.info(new StringBuilder("|cr->").append(cr.toString()).append("|dr->").append(dr.toString()).append("|$|cr->").append(crtotal.toString()).append("|dr->").append(drtotal.toString()).toString());
			
			if(crtotal.compareTo(drtotal) == 0)
				isvalid = true;			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return isvalid;
	}
	//DR A = Bal => 1000 & txnamt 5000 => fail; 1000 & 500 => pass
	//DR float Always true
	public static boolean checkSufficientBal(JSONObject jbody){
		boolean isokbal = false;
		try{
			if(!jbody.getString("draccount").startsWith("9")){
				BigDecimal draccountbal = new BigDecimal(jbody.getString("drcurbal")); 
				if(draccountbal.compareTo(new BigDecimal(jbody.getString("totalamt"))) >= 0)
					isokbal = true;
			}else
				isokbal = true;
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return isokbal;
	}
	
	/**
	 * Builds ten sample legs and logs the isCrEqualsDr result at debug level. Debits are 5105 +
	 * 105 + 105 = 5315. Credits are 5105 + 105 + 50 + 7.5 + 17.5 + 25 + 5 = 5315. The totals
	 * match, so the log shows true.
	 */
	public static void main(String[] args){
		try{			
			JSONArray jtxn = new JSONArray();
			
			JSONObject txn1 = new JSONObject("{\"amount\":\"5105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44895\",\"txnexactcode\":\"000001\",\"drcrflag\":\"D\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"T\",\"account\":\"5666866554\"}");
			JSONObject txn2 = new JSONObject("{\"amount\":\"5105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"5400\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"T\",\"account\":\"1867603500\"}");
			JSONObject txn3 = new JSONObject("{\"amount\":\"105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44895\",\"txnexactcode\":\"000001\",\"drcrflag\":\"D\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"S\",\"account\":\"9866094005\"}");
			JSONObject txn4 = new JSONObject("{\"amount\":\"105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"5400\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"S\",\"account\":\"9866094006\"}");
			
			JSONObject txn10 = new JSONObject("{\"amount\":\"105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44895\",\"txnexactcode\":\"000001\",\"drcrflag\":\"D\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"S\",\"account\":\"9866094005\"}");

			
			// These five credit legs total 105 (50 + 7.5 + 17.5 + 25 + 5), which is offset by the
			// extra 105 debit in txn10.
			JSONObject txn5 = new JSONObject("{\"amount\":\"50\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44945\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"W\",\"reversal\":\"N\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"@agent-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"F\",\"account\":\"5666866554\"}");
			JSONObject txn6 = new JSONObject("{\"amount\":\"7.5\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"15.0\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"S\",\"reversal\":\"N\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"@ceva-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"F\",\"account\":\"9866094002\"}");
			JSONObject txn7 = new JSONObject("{\"amount\":\"17.5\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"35.0\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"S\",\"reversal\":\"N\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"@bank-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"F\",\"account\":\"9866094003\"}");
			JSONObject txn8 = new JSONObject("{\"amount\":\"25\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"53.53\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"S\",\"reversal\":\"N\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"@superagent-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"F\",\"account\":\"6628803530\"}");
			JSONObject txn9 = new JSONObject("{\"amount\":\"5\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"10\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"S\",\"reversal\":\"N\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"@vat-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"F\",\"account\":\"9866094934\"}");
			
			jtxn.put(txn1);
			jtxn.put(txn2);
			
			jtxn.put(txn3);
			jtxn.put(txn4);
			
			jtxn.put(txn5);
			
			jtxn.put(txn6);
			jtxn.put(txn7);
			jtxn.put(txn8);
			jtxn.put(txn9);
			// txn10 repeats txn3's 105 debit. Without it, credits would exceed debits by 105 and
			// the check would log false.
			jtxn.put(txn10);
			
			
			log.debug(new StringBuilder("||--->").append(isCrEqualsDr(jtxn)).toString());
						
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		
	}
	
}
