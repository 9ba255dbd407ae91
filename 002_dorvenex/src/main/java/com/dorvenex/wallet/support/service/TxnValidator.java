/*
 * Checks an incoming wallet transaction request before it is posted, and checks that a set of
 * ledger legs balances. validate runs a fixed sequence of checks against the JSON body, using
 * lookups inherited from TransactionsHelper. On the first failure it rolls back and closes the
 * caller's connection and returns a JSON object holding respcode and respdesc; it returns null
 * when every check passes. isCrEqualsDr sums debit and credit leg amounts and reports whether they
 * match, and main runs it on a sample set of legs.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxnValidator extends TransactionsHelper{
	private static Logger log = Logger.getLogger(TxnValidator.class);
	/**
	 * Precondition: jbody holds txnrefno, and when isReversalExists accepts the body it also holds
	 * origintxnrefno and draccount; a missing key throws JSONException before any rollback. When
	 * null is returned the connection stays open with neither rollback nor commit, so the caller
	 * still owns it.
	 */
	public static JSONObject validate(JSONObject jbody, Connection con) throws JSONException
	{	
		JSONObject jresponse = null;
		System.out.println("jbody-->"+jbody);
		// A non-null result from the lookup means the reference is already recorded, so the
		// request is rejected with 91 before any other check; this also applies to a reversal's
		// own R-prefixed reference.
		String inaccountno = isTxnrefNoExists(jbody.getString("txnrefno"));
		if(inaccountno!=null)
		{
			jresponse = new JSONObject();
			try {
				// Each rejection rolls back and closes the connection before returning, so the
				// caller must not use con after a non-null response.
				con.rollback();
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			jresponse.put("respcode", "91");
			jresponse.put("respdesc", "Duplicate Transaction Reference No");
			return jresponse;
		}
		if(!jbody.has("txnamount"))
		{
			jresponse = new JSONObject();
			try {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			jresponse.put("respcode", "32");
			jresponse.put("respdesc", "Amount Tag Does not Exists");
			return jresponse;
		}else{
			// The cleaned string must parse as a BigDecimal, otherwise NumberFormatException
			// escapes uncaught. compareTo ignores scale, so "0", "0.00" and "-5" are all rejected
			// with 33.
			String amt = cleanTxnamt(jbody.getString("txnamount"));
			if(new BigDecimal(amt).compareTo(new BigDecimal("0"))<=0)
			{
				jresponse = new JSONObject();
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "33");
				jresponse.put("respdesc", "Amount Must be greater than Zero");
				return jresponse;
			}	
		}

		// Reversal checks run only after the amount checks have passed.
		if(isReversalExists(jbody))
		{
			if(!jbody.getString("txnrefno").startsWith("R"))
			{
				jresponse = new JSONObject();
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Not Qualified Reversal Transaction RefNo");
				return jresponse;
			}
			// A reversal reference must be exactly R followed by the original reference; for
			// example, origin 1531992751005 requires txnrefno R1531992751005. Any other R-prefixed
			// value gets 93.
			if(!("R"+jbody.getString("origintxnrefno")).equals(jbody.getString("txnrefno")))
			{
				jresponse = new JSONObject();
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "93");
				jresponse.put("respdesc", "Not Qualified Reversal Transaction RefNo");
				return jresponse;
			}
			// The original reference must already be recorded. The account returned for it is only
			// logged below and is not compared with draccount here.
			String revaccountno = isTxnrefNoExists(jbody.getString("origintxnrefno"));
			if(revaccountno==null)
			{
				jresponse = new JSONObject();
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "92");
				jresponse.put("respdesc", "Main Transaction Does Not Exist");
				return jresponse;
			}
			log.debug(jbody.getString("draccount")+"<-->"+revaccountno);
			
			// Passes the raw txnamount, not the cleaned amt. A null result means this last check
			// passed, and validate then returns null.
			jresponse = checkMainTxn(jbody.getString("origintxnrefno"), jbody.getString("txnamount"), jbody.getString("draccount"), con);
			if(jresponse!=null)
			{
				return jresponse;
			}
		}
		return jresponse;
	}
	
	/**
	 * Returns true when the debit total equals the credit total, so an empty array gives 0 = 0 and
	 * true. Any drcrflag other than D counts as a credit. A JSONException from a missing field
	 * yields false, while a non-numeric amount throws NumberFormatException out of the method.
	 */
	public static boolean isCrEqualsDr(JSONArray txns)
	{
		boolean isvalid=false;
		try {
			BigDecimal drtotal = new BigDecimal("0");
			BigDecimal crtotal = new BigDecimal("0");
			StringBuilder cr = new StringBuilder(100);
			StringBuilder dr = new StringBuilder(100);
			for(int i=0;i<txns.length();i++)
			{
				JSONObject json = txns.getJSONObject(i);
				if("D".equals(json.getString("drcrflag")))
				{
						dr.append(json.getString("amount"));
						dr.append("|");
						drtotal = drtotal.add(new BigDecimal(json.getString("amount")));
				}else{
					cr.append(json.getString("amount"));
					cr.append("|");
					crtotal = crtotal.add(new BigDecimal(json.getString("amount")));
				}
				
			}
			// The builders hold each amount followed by |, plus one extra trailing |, and are used
			// only for the log line.
			dr.append("|");
			cr.append("|");
			log.info("|cr->"+cr.toString()+"|dr->"+dr.toString()+"|$|cr->"+crtotal.toString()+"|dr->"+drtotal.toString());
			// compareTo rather than equals, so amounts such as 10 and 10.0 balance.
			if(crtotal.compareTo(drtotal)==0)
			{
				isvalid = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isvalid;
	}
	
	/**
	 * Sample legs: debits 5105 + 105 + 105 = 5315 and credits 5105 + 105 + 50 + 7.5 + 17.5 + 25 +
	 * 5 = 5315, so the logged result is true.
	 */
	public static void main(String[] args)
	{
		try {
			
			JSONArray jtxn = new JSONArray();
			JSONObject txn1 = new JSONObject("{\"amount\":\"5105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44895\",\"txnexactcode\":\"000001\",\"drcrflag\":\"D\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"T\",\"account\":\"5666866554\"}");
			JSONObject txn2 = new JSONObject("{\"amount\":\"5105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"5400\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"T\",\"account\":\"1867603500\"}");
			
			JSONObject txn3 = new JSONObject("{\"amount\":\"105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44895\",\"txnexactcode\":\"000001\",\"drcrflag\":\"D\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"S\",\"account\":\"9866094005\"}");
			JSONObject txn4 = new JSONObject("{\"amount\":\"105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"5400\",\"txnexactcode\":\"000001\",\"drcrflag\":\"C\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"S\",\"account\":\"9866094006\"}");
			JSONObject txn10 = new JSONObject("{\"amount\":\"105\",\"txncode\":\"AGCASHDEP\",\"exttxnrefno\":\"610836299501593216\",\"txnnano\":\"622750786420901\",\"curbalance\":\"44895\",\"txnexactcode\":\"000001\",\"drcrflag\":\"D\",\"acctype\":\"W\",\"txnrefno\":\"1531992751005\",\"curreny\":\"NAIRA\",\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\",\"txntype\":\"S\",\"account\":\"9866094005\"}");

			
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
			// txn10 repeats txn3's 105 debit; without it the debits would total 5210 against 5315
			// credits and the result would be false.
			jtxn.put(txn10);
			log.debug("||--->"+TxnValidator.isCrEqualsDr(jtxn));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
