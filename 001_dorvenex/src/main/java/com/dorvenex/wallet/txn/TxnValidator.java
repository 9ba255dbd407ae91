/*
 * Validates incoming wallet transaction requests and checks that posting entries balance. validate
 * runs a fixed sequence of checks on the request's jbody: duplicate reference, then amount
 * presence and sign, then reversal rules. It returns at the first failure through
 * LogTransaction.logException with a numeric code, and success ends with respcode "00". Lookups of
 * existing references use the SMS-specific helper when servicecode is SMSCHARGE and the general
 * helper otherwise. isCrEqualsDr and isCrEqualsDr4bgproc total two sides of an entry list with
 * BigDecimal, and checkSufficientBal compares a debit balance to a total; the only shared state is
 * the static logger.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.support.service.LogTransaction;

import java.math.BigDecimal;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxnValidator extends TransactionsHelper {
	
	/**
	 * Static log4j logger shared by all methods; both balancing methods write their per-side
	 * amounts and totals to it at info level.
	 */
	private static Logger log = Logger.getLogger(TxnValidator.class);
	
	/**
	 * Returns a JSON object carrying respcode and respdesc. Expects jrequest to hold a "jbody"
	 * object with servicecode and txnrefno; reversals also need origintxnrefno, txnamount and
	 * draccount. The Connection is handed to the lookups and to logException and is not closed
	 * here.
	 */
	public static  JSONObject validate(JSONObject jrequest,Connection con)
	{
		JSONObject jresponse=null;		
		try {
			jresponse=new JSONObject();
			JSONObject jbody=jrequest.getJSONObject("jbody");
			
			String inaccountno=null;
			
			// Preset failure code: if a JSONException aborts the checks, the caller receives "31"
			// unless a reversal check has already replaced jresponse with another object.
			jresponse.put("respcode","31");
			jresponse.put("respdesc","Validation Error");
			
			//check for duplicate ref no
			if (!"SMSCHARGE".equals(jbody.getString("servicecode"))) 
				inaccountno=isTxnrefNoExists(jbody.getString("txnrefno") , con);
			else
				inaccountno=isSMSTxnrefNoExists(jbody.getString("txnrefno") , con);
			
			// A non-null result from the lookup means the reference is already recorded, so the
			// request is rejected with 91 before any other check runs.
			if (inaccountno!=null) {
				return LogTransaction.logException("91", "Duplicate Transaction Reference No", jrequest, jresponse, con);	
			}
			
			//check if txn amount exists and is > 0
			if (!jbody.has("txnamount")) {
				return LogTransaction.logException("32", "Amount Tag Does not Exists", jrequest, jresponse, con);
			}			
			
			// The cleaned amount is parsed as a BigDecimal; a non-numeric value throws
			// NumberFormatException, which the JSONException handler below does not catch, so it
			// leaves the method.
			String amt=cleanTxnamt(jbody.getString("txnamount"));
			// compareTo ignores scale, so "0", "0.00" and any negative amount all get code 33,
			// while "0.01" passes.
			if (new BigDecimal(amt).compareTo(new BigDecimal("0"))<=0) {
				return LogTransaction.logException("33", "Amount Must be greater than Zero", jrequest, jresponse, con);
			}			
			
			//reversal checks
			if (isReversalExists(jbody)) {
				// Both 90 and 93 reject malformed reversal references; this first test catches any
				// reference that lacks the R prefix.
				if (!jbody.getString("txnrefno").startsWith("R")) {
					return LogTransaction.logException("90", "Not Qualified Reversal Transaction RefNo", jrequest, jresponse, con);
				}
				
				// A reversal reference must be exactly "R" followed by the original reference,
				// e.g. origin 1531992751005 requires txnrefno R1531992751005; anything else gets
				// 93.
				if (!("R"+jbody.getString("origintxnrefno")).equals(jbody.getString("txnrefno"))) {
					return LogTransaction.logException("93", "Not Qualified Reversal Transaction RefNo", jrequest, jresponse, con);
				}
								
				String revaccountno=null;
				// The original is looked up with the same servicecode-based choice as the
				// duplicate check, so an SMS reversal can only match an SMS original.
				if (!"SMSCHARGE".equals(jbody.getString("servicecode")))
					revaccountno=isTxnrefNoExists(jbody.getString("origintxnrefno") , con);
				else
					revaccountno=isSMSTxnrefNoExists(jbody.getString("origintxnrefno") , con);
							
				//Check if Main Transaction Number exists
				if (revaccountno==null) {
					return LogTransaction.logException("92", "Main Transaction Does Not Exist", jrequest, jresponse, con);
				}			


				//check if main txn breakdown is same with reversal txn breakdown,if not then error
				String servicecode=jbody.getString("servicecode");

				// jresponse is replaced by the checker's result here, so both the error path and
				// the final success lines below write into the object that checkMainTxn or
				// SMScheckMainTxn returned.
				if (!"SMSCHARGE".equals(servicecode))
					jresponse=checkMainTxn(jbody.getString("origintxnrefno"),jbody.getString("txnamount"),jbody.getString("draccount"));
				else
					jresponse=SMScheckMainTxn(jbody.getString("origintxnrefno"),jbody.getString("txnamount"),jbody.getString("draccount"));

				
				// Any respcode other than "00" from the breakdown comparison rejects the reversal
				// with 93, passing the checker's response on to logException.
				if (!"00".equals(jresponse.getString("respcode")))
				{
					
					return LogTransaction.logException("93", "Not Qualified Reversal Transaction RefNo", jrequest, jresponse, con);
				}
				
			}
			
			//finally
			jresponse.put("respcode","00");
			// Reached only when every check passes; non-reversal requests come straight here after
			// the amount check.
			jresponse.put("respdesc","ok");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;		
	}
	
	/**
	 * Returns true when the credit total equals the debit total. Entries with drcrflag "D" count
	 * as debits and every other flag as credit. An empty array gives 0 against 0 and returns true;
	 * an entry missing drcrflag or amount raises a JSONException, which is printed and yields
	 * false.
	 */
	public static boolean isCrEqualsDr(JSONArray txns)
	{
		boolean isvalid=false;		
		try {

			// Totals start at zero and are summed as BigDecimal, so decimal amounts such as 7.5
			// add exactly.
			BigDecimal drtotal=new BigDecimal("0");
			BigDecimal crtotal=new BigDecimal("0");
			
			JSONObject json;
			StringBuilder cr=new StringBuilder(100);
			StringBuilder dr=new StringBuilder(100);
			for (int i=0;i<txns.length();i++)
			{
				json=txns.getJSONObject(i);
				if ("D".equals(json.getString("drcrflag")))
				{
					dr.append(json.getString("amount")).append("|");
					drtotal=drtotal.add(new BigDecimal(json.getString("amount")));
				}	
				else
				{
					cr.append(json.getString("amount")).append("|");
					crtotal=crtotal.add(new BigDecimal(json.getString("amount")));															
				}
					
			}
			// The extra separator closes each amount list in the log line.
			dr.append("|");
			cr.append("|");			
			log.info(new StringBuilder("|cr->").append(cr.toString()).append("|dr->").append(dr.toString()).append("|").append("$|cr->")
					.append(crtotal.toString()).append("|dr->").append(drtotal.toString()).toString());
			
			// compareTo is used rather than equals, so totals of 5315 and 5315.0 count as
			// balanced.
			if (crtotal.compareTo(drtotal)==0)
				isvalid=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isvalid;
	}	
	
	/**
	 * Applies the same balancing rule to a list of commission entries: entries named "fee" form
	 * the debit side and all others the credit side, each contributing its "comm" value. Returns
	 * false on a JSONException.
	 */
	public static boolean isCrEqualsDr4bgproc(JSONArray txns)
	{
		boolean isvalid=false;		
		try {

			BigDecimal drtotal=new BigDecimal("0");
			BigDecimal crtotal=new BigDecimal("0");
			
			JSONObject json;
			StringBuilder cr=new StringBuilder(100);
			StringBuilder dr=new StringBuilder(100);
			for (int i=0;i<txns.length();i++)
			{
				json=txns.getJSONObject(i);
				if ("fee".equals(json.getString("name")))
				{
					drtotal=drtotal.add(new BigDecimal(json.getString("comm")));
					// Appends the running total after each entry rather than the single comm
					// value, so the last number logged for each side equals that side's total.
					dr.append(drtotal).append("|");
				}	
				else
				{
					crtotal=crtotal.add(new BigDecimal(json.getString("comm")));
					cr.append(crtotal).append("|");															
				}
					
			}
			log.info(new StringBuilder("|cr->").append(cr.toString()).append("|dr->").append(dr.toString()).append("|").append("$|cr->")
					.append(crtotal.toString()).append("|dr->").append(drtotal.toString()).toString());
			if (crtotal.compareTo(drtotal)==0)
				isvalid=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isvalid;
	}			
	
	
	
	/**
	 * Returns true when the debit account may carry totalamt. Accounts whose number starts with
	 * "9" skip the check entirely. For other accounts drcurbal must be at least totalamt, e.g.
	 * 100.00 against 100 passes and 99.99 fails. A missing key is printed and returns false.
	 */
	public static boolean checkSufficientBal(JSONObject jbody)
	{
		boolean isokbal=false;		
		try {
			
			if (!jbody.getString("draccount").startsWith("9"))
			{
				BigDecimal draccountbal=new BigDecimal(jbody.getString("drcurbal"));
				if (draccountbal.compareTo(new BigDecimal(jbody.getString("totalamt")))>=0)
					isokbal=true;
			}
			else
				isokbal=true; //no balance checking for accounts starting with 9
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isokbal;
		
		
	}
	
	/**
	 * Manual check of isCrEqualsDr on a fixed ten-entry list, logging the result at debug level.
	 */
	public static void main(String[] args) {
		try {
			
			JSONArray jtxn=new JSONArray();
			JSONObject txn1=new JSONObject("{"+
	                "\"amount\":\"5105\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"44895\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"D\","+
	                "\"acctype\":\"W\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"T\","+
	                "\"account\":\"5666866554\"}");
			
			JSONObject txn2=new JSONObject("{"+
	                "\"amount\":\"5105\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"5400\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"W\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"T\","+
	                "\"account\":\"1867603500\"}");

			JSONObject txn3=new JSONObject("{"+
	                "\"amount\":\"105\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"44895\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"D\","+
	                "\"acctype\":\"W\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"S\","+
	                "\"account\":\"9866094005\"}");
			
			JSONObject txn4=new JSONObject("{"+
	                "\"amount\":\"105\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"5400\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"W\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"S\","+
	                "\"account\":\"9866094006\"}");

			JSONObject txn10=new JSONObject("{"+
	                "\"amount\":\"105\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"44895\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"D\","+
	                "\"acctype\":\"W\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"Float-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"S\","+
	                "\"account\":\"9866094005\"}");			
			
			JSONObject txn5=new JSONObject("{"+
                    "\"amount\":\"50\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"44945\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"W\","+
	                "\"reversal\":\"N\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"@agent-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"F\","+
	                "\"account\":\"5666866554\"}");
			
			JSONObject txn6=new JSONObject("{"+
                    "\"amount\":\"7.5\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"15.0\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"S\","+
	                "\"reversal\":\"N\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"@ceva-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"F\","+
	                "\"account\":\"9866094002\"}");
			
			JSONObject txn7=new JSONObject("{"+
                    "\"amount\":\"17.5\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"35.0\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"S\","+
	                "\"reversal\":\"N\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"@bank-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"F\","+
	                "\"account\":\"9866094003\"}");
			
			JSONObject txn8=new JSONObject("{"+
                    "\"amount\":\"25\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"53.53\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"S\","+
	                "\"reversal\":\"N\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"@superagent-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"F\","+
	                "\"account\":\"6628803530\"}");
			
			JSONObject txn9=new JSONObject("{"+
                    "\"amount\":\"5\","+
	                "\"txncode\":\"AGCASHDEP\","+
	                "\"exttxnrefno\":\"610836299501593216\","+
	                "\"txnnano\":\"622750786420901\","+
	                "\"curbalance\":\"10\","+
	                "\"txnexactcode\":\"000001\","+
	                "\"drcrflag\":\"C\","+
	                "\"acctype\":\"S\","+
	                "\"reversal\":\"N\","+
	                "\"txnrefno\":\"1531992751005\","+
	                "\"curreny\":\"NAIRA\","+
	                "\"narration\":\"@vat-CDP: USA/ Agent 5666866554 to 1867603500\","+
	                "\"txntype\":\"F\","+
	                "\"account\":\"9866094934\"}");			
			
			// Debits txn1, txn3 and txn10 sum to 5105+105+105 = 5315. Credits txn2 and txn4
			// through txn9 sum to 5105+105+50+7.5+17.5+25+5 = 5315, so the call below should log
			// true.
			jtxn.put(txn1);
			jtxn.put(txn2);
			jtxn.put(txn3);
			jtxn.put(txn4);
			jtxn.put(txn5);
			jtxn.put(txn6);
			jtxn.put(txn7);
			jtxn.put(txn8);
			jtxn.put(txn9);
			jtxn.put(txn10);
			
			log.debug(new StringBuilder("||--->").append(TxnValidator.isCrEqualsDr(jtxn)).toString());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}	
	
	
}
