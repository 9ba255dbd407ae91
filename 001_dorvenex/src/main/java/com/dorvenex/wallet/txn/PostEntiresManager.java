/*
 * Turns the "jbody" of a wallet request into a list of double-entry posting legs. Each leg is a
 * JSONObject with the reference numbers, account, "D"/"C" flag, account type, amount, currency,
 * transaction type and narration. genericPostingData is the public entry point. It writes the legs
 * back into the caller's jbody under "txns" and answers with a response object that starts at "96"
 * and becomes "00" only when every field it reads is present. The private builders read the same
 * jbody, overwrite some of its fields, and return their legs directly, letting any JSONException
 * reach their caller.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;

import java.math.BigDecimal;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEntiresManager extends TransactionsHelper implements QueryBase,CustSuspenseAccountInfo,ErrorConstants{
	
	private static Logger log = Logger.getLogger(PostEntiresManager.class);
	
	/**
	 * Builds a debit leg from draccount for totalamt and a credit leg to craccount, plus a third
	 * leg to a fixed account when "feeinfo" is present. With a fee, the credit leg carries
	 * txnamount instead of totalamt, so the legs balance only if the caller made totalamt the sum
	 * of txnamount and the fee. For example, totalamt "105" needs txnamount "100" and fee "5";
	 * nothing here checks this.
	 */
	public static JSONObject genericPostingData(JSONObject jrequest) {
		
		JSONObject jresponse = new JSONObject();
		JSONArray txns = new JSONArray();
		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		try {
			// The response starts as a failure, so a missing key anywhere below leaves "96". The
			// catch only prints the trace, and in that case jbody gets no new "txns".
			jresponse.put("respcode", "96");
			jresponse.put("respdesc", "System Error-Posting Failed");
			
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Only the presence of the "feeinfo" key counts here; a feeinfo object without "fee"
			// throws when the fee leg is built.
			boolean feebool = jbody.has("feeinfo")?true:false;
			// On a reversal every flag is inverted: the draccount leg becomes "C", and the
			// craccount and fee legs become "D".
			boolean isreversal = isReversalExists(jbody);
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", jbody.getString("draccount"));
			txn1.put("drcrflag", isreversal?"C":"D");
			txn1.put("acctype", jbody.getString("dracctype"));
			txn1.put("amount", jbody.getString("totalamt"));
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "T");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", jbody.getString("narration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			// A leg carries "curbalance" only when the caller has already put a computed balance
			// into jbody; otherwise the key is left out of the leg.
			if(jbody.has("updateddrcurbal")) 
				txn1.put("curbalance", jbody.getString("updateddrcurbal"));
			
			
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("craccount"));
			txn2.put("drcrflag", isreversal?"D":"C");
			txn2.put("acctype", jbody.getString("cracctype"));
			// Without a fee, the credit leg mirrors the debit amount totalamt. With a fee it takes
			// txnamount, and the difference goes to the fee leg.
			txn2.put("amount", feebool?jbody.getString("txnamount"): jbody.getString("totalamt"));
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "T");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", jbody.getString("narration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			if(jbody.has("updatedcrcurbal")) 
				txn2.put("curbalance", jbody.getString("updatedcrcurbal"));

			txns.put(txn1);
			txns.put(txn2);
			if(feebool) {
				txn3.put("txnrefno", jbody.getString("txnrefno"));
				// The fee leg always goes to this fixed account with type "S", whatever accounts
				// the request names.
				txn3.put("account", "9812100007");
				txn3.put("drcrflag", isreversal?"D":"C");
				txn3.put("acctype", "S");
				txn3.put("amount", feebool?jbody.getJSONObject("feeinfo").getString("fee"):"0");
				txn3.put("curreny", jbody.getString("curreny"));
				txn3.put("txntype", "T");
				txn3.put("txncode", jbody.getString("servicecode"));
				txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn3.put("narration", jbody.getString("narration"));
				txn3.put("txnexactcode", jbody.getString("txnexactcode"));
				txn3.put("txnnano", jbody.getString("txnnano"));
				if(jbody.has("updatedfeecurbal")) 
					txn3.put("curbalance", jbody.getString("updatedfeecurbal"));
				txns.put(txn3);
			}
			// The swap runs after all legs are built, because the legs must capture the original
			// accounts. Later readers of jbody then see draccount and craccount in their reversed
			// roles; moving this swap earlier would flip the accounts inside the legs a second
			// time.
			if(isreversal) {
				String cr = jbody.getString("craccount");
				String dr = jbody.getString("draccount");
				jbody.put("draccount", cr);
				jbody.put("craccount", dr);	
				
			}
			// The legs travel inside the caller's own jrequest rather than in the returned
			// response, so whoever posts them must read the same jrequest object.
			jbody.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}
	 
	 
	/**
	 * Returns four legs for txnamount. The first pair debits a fixed account and credits craccount
	 * with type "T". The second pair is a float pair between two other fixed accounts with type
	 * "S", whose narrations are prefixed "Float-". Unlike genericPostingData, it requires
	 * "updatedcrcurbal", "drnarration" and "crnarration".
	 */
	private static JSONArray getPostingDataCustextfundW(JSONObject jrequest, Connection connection) throws JSONException {
		
		JSONArray txns = new JSONArray();		
		JSONObject jbody = jrequest.getJSONObject("jbody");
		
		//Credit Customer Wallet
		JSONObject txn1 = new JSONObject();
		// These jbody writes come before cracctype is read, so the credit leg's acctype is always
		// "S". The caller's jbody also keeps the fixed draccount afterwards.
		jbody.put("draccount","9866094008");
		jbody.put("cracctype", "S");
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		
		// The customer pair is added before the float pair, so positions 0–1 are the customer legs
		// and 2–3 are the float legs.
		txns.put(txn1);
		txns.put(txn2);
		//Float Entries
		JSONObject txnfloat1 = new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094006");
		txnfloat1.put("drcrflag", "D");
		txnfloat1.put("acctype", "S");
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		
		JSONObject txnfloat2 = new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094005");
		txnfloat2.put("drcrflag", "C");
		txnfloat2.put("acctype", "S");
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		
		txns.put(txnfloat1);
		txns.put(txnfloat2);
		
		return txns;
	}
	
	/**
	 * Builds the same four legs from the same fields and fixed accounts, in the same order, as
	 * getPostingDataCustextfundW, including the same overwrites of jbody.
	 */
	private static JSONArray getpostingDataCustAc2SelfW(JSONObject jrequest, Connection connection) throws JSONException {
		
		JSONArray txns = new JSONArray();		
		JSONObject jbody = jrequest.getJSONObject("jbody");
		
		//Credit Customer Wallet
		JSONObject txn1 = new JSONObject();
		jbody.put("draccount","9866094008");
		jbody.put("cracctype", "S");
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		
		txns.put(txn1);
		txns.put(txn2);
		//Float Entries
		JSONObject txnfloat1 = new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094006");
		txnfloat1.put("drcrflag", "D");
		txnfloat1.put("acctype", "S");
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		
		JSONObject txnfloat2 = new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094005");
		txnfloat2.put("drcrflag", "C");
		txnfloat2.put("acctype", "S");
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		
		txns.put(txnfloat1);
		txns.put(txnfloat2);
		
		return txns;
	}
	
	/**
	 * Adds the fee into the debit leg, so the one debit equals the credit plus the fee credit. For
	 * example, txnamount "100.00" and feeamt "2.50" give a debit of "102.50" from draccount, a
	 * credit of "100.00" to craccount, and a "F" leg crediting "2.50" to feeaccount.
	 */
	private static JSONArray getpostingFeeData(JSONObject jrequest, Connection connection) throws JSONException {
		
		JSONArray txns = new JSONArray();		
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		
		JSONObject txn1 = new JSONObject();
		// BigDecimal keeps the scale of the input strings, so "100.00" + "2.50" prints as
		// "102.50". A non-numeric amount throws NumberFormatException, which is not a
		// JSONException.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		// A fee is assumed whenever "feeaccount" exists, but its amount comes from "feeamt". A
		// request with only one of the two keys either throws or posts no fee.
		if(jbody.has("feeaccount")) {
			totalamount = totalamount.add(new BigDecimal(jbody.getString("feeamt")));
			feebool = true;
		}
		
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", "D");
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		// All three balances ("updateddrcurbal", "updatedcrcurbal" and, with a fee,
		// "updatedfeebal") are required here, whereas genericPostingData treats them as optional.
		txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		
		txns.put(txn1);
		txns.put(txn2);
		
		if(feebool) {
			JSONObject txn3 = new JSONObject();
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", jbody.getString("feeaccount"));
			txn3.put("drcrflag", "C");
			txn3.put("acctype", "S");
			txn3.put("amount", jbody.getString("feeamt"));
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration",jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("curbalance", jbody.getString("updatedfeebal"));
			txns.put(txn3);
		}
		return txns;
	}
}
