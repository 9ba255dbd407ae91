/*
 * Turns a posting request into ledger legs by choosing a leg builder from jbody's servicecode. The
 * chosen legs go back into the caller's jbody as "txns", together with a jtxncom block of common
 * fields. Success is signalled by respcode "xx", not "00". getTxns lets three service codes take
 * their legs from a purchase or charge-mode builder before falling back to the service's own
 * builder.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.ubn.txn.posting.Agent2AgentWallet;
import com.dorvenex.ubn.txn.posting.Agent2OwnCoreAc;
import com.dorvenex.ubn.txn.posting.AgentBonus;
import com.dorvenex.ubn.txn.posting.AgentFund;
import com.dorvenex.ubn.txn.posting.Airtime;
import com.dorvenex.ubn.txn.posting.CardTransactions;
import com.dorvenex.ubn.txn.posting.Cashdeposit;
import com.dorvenex.ubn.txn.posting.Cashwithdrawal;
import com.dorvenex.ubn.txn.posting.ChargeModeTxns;
import com.dorvenex.ubn.txn.posting.CoralPay;
import com.dorvenex.ubn.txn.posting.CoralPayPurchaseMode;
import com.dorvenex.ubn.txn.posting.FundTransferInternal;
import com.dorvenex.ubn.txn.posting.FundTransferOtherBank;
import com.dorvenex.ubn.txn.posting.MerchantPurchase;
import com.dorvenex.ubn.txn.posting.Paybill;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEntiresManager extends TransactionsHelper implements QueryBase,ErrorConstants {

	private static Logger log = Logger.getLogger(PostEntiresManager.class);
	
	/**
	 * Mutates jrequest in place: a successful case adds txns and jtxncom to its jbody. An unknown
	 * code leaves jbody untouched.
	 */
	public static JSONObject genericPostingData(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		JSONArray jtxns = new JSONArray();
		JSONObject jtransactions = new JSONObject();
		try {
			// These defaults are preset so that any JSONException in a later step returns 96
			// instead of a half-built success.
			jresponse.put("respcode", "96");
			jresponse.put("respdesc", "System Error-Posting Failed");
			
			JSONObject jbody = jrequest.getJSONObject("jbody");
			boolean hasfee = jbody.has("feeinfo");
			JSONObject jtxncom = new JSONObject();
			
			String servicecode = jbody.getString("servicecode");
			jtxncom.put("txnrefno", jbody.getString("txnrefno"));
			jtxncom.put("txncode",servicecode);	
			
			jtxncom.put("exttxnrefno", jbody.getString("exttxnrefno"));
			jtxncom.put("curreny", jbody.getString("curreny"));
			// narration is optional and defaults to "-". Every other copied field is required, and
			// a missing one ends with code 96.
			jtxncom.put("narration", jbody.has("narration")?jbody.getString("narration"):"-");
			jtxncom.put("txnexactcode", jbody.getString("txnexactcode"));			
			jtxncom.put("txnnano", jbody.getString("txnnano"));
		//**************************************Above is tx Header **********************************************//
			
			//**************************************Below are the postings per service code******//
		
			switch (servicecode) {
			// getTxns returns legs here only for a CHARGEMODE request, since PURCHASE yields legs
			// only for AGNCORALPAY. Otherwise Paybill builds them.
			case "WALPAYBILLAGN":
				jtransactions = getTxns(jrequest);
				if (null ==jtransactions) {
					//paybill postings 
					jtransactions = Paybill.posting(jrequest);
				}
				
				// The builder's result must hold a txns array. If it does not, getJSONArray throws
				// and the response stays at 96.
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				// TransactionMain continues to TransactionBase.postAccountEntries only when it
				// receives "xx", so this value must not be changed to "00".
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			// This case, like the other cases without getTxns, ignores the request type and always
			// uses its own builder.
			case "WALAGNOTBANK":
				//fund transfer other bank txns
				
				jtransactions = FundTransferOtherBank.posting(jrequest);
				jbody.put("txns",jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "WALAGNOWNBANK":
				//fund transfer internal bank txns
				
				jtransactions = FundTransferInternal.posting(jrequest);
				jbody.put("txns",jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGCASHDEP" :
				//cash deposit
				jtransactions = Cashdeposit.posting(jrequest);
				
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGCASHWTHD" :
				//cash withdrawal service 
				jtransactions = Cashwithdrawal.posting(jrequest);
				
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGN2OWNAC" :
				//agent wallet to own core account txns 
				jtransactions = Agent2OwnCoreAc.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			// Five card service codes share CardTransactions.posting, and each passes it the same
			// full request, including servicecode.
			case "AGNCRDFTXNOTH" :
				//card funds txns other bank
				jtransactions = CardTransactions.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGNCRDFTXNOWN" :
				//card funds txns own bank
				jtransactions = CardTransactions.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGNCRDCSHWTDOTH" :
				//Card Cash withdrawal txns other bank
				jtransactions = CardTransactions.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGNCRDCSHWTDOWN" :
				//Card Cash withdrawal txns own bank
				jtransactions = CardTransactions.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGNMERCHTXN" :
				//Merchant card txns
				jtransactions = CardTransactions.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			// Unlike AGNUSSDAIRTIME below, this code honours a CHARGEMODE override before using
			// Airtime.
			case "AGNPAYBILLAIRTIME" :
				jtransactions = getTxns(jrequest);
				if (null ==jtransactions) {
					//Airtime top up & bill payment posting
					jtransactions = Airtime.posting(jrequest);
				}				
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			// A PURCHASE request goes to CoralPayPurchaseMode and a CHARGEMODE request to
			// ChargeModeTxns; any other request type uses CoralPay.
			case "AGNCORALPAY" :
				 jtransactions = getTxns(jrequest);
				if (null == jtransactions) {
					// bilpayment txn
					jtransactions = CoralPay.posting(jrequest);
				}
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			// Always uses Airtime with no override, even for a CHARGEMODE request.
			case "AGNUSSDAIRTIME":
				//Airtime top up & bill payment posting
				jtransactions = Airtime.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			
			case "AGNMERNIBSPAY" :
				//Merchant Payment
				jtransactions = MerchantPurchase.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGN2AGNWAL" :
				//Wallet to wallet
				jtransactions = Agent2AgentWallet.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGENTBONUS" :
				//Agent bonus posting
				jtransactions = AgentBonus.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			case "AGENTFUND" :
				//Agent fund posting
				jtransactions = AgentFund.posting(jrequest);
				jbody.put("txns", jtransactions.getJSONArray("txns"));
				jbody.put("jtxncom",jtxncom);
				jresponse.put("respcode", "xx");
				jresponse.put("respdesc", "OK");	
				break;
			// An unrecognised code returns 96 with this description, and no txns or jtxncom are
			// added.
			default:
				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "PostEntiresManager| Txcode Missing");					
				
		}
		} catch (JSONException e) {			
			// The exception is only printed. Because the respcode "xx" is set after the jbody
			// updates, a failure here still returns 96.
			e.printStackTrace();
		}
		return jresponse;

	}

	/**
	 * CHARGEMODE goes to ChargeModeTxns. PURCHASE yields legs only for AGNCORALPAY. Other request
	 * types and PURCHASE codes, and any JSONException, return null so the caller falls back to the
	 * service's own posting.
	 */
	public static JSONObject getTxns(JSONObject jrequest) {
		JSONObject jtxns = null;
		try {
			JSONObject jheader=jrequest.getJSONObject("jheader");
			String requestType = jheader.getString("requesttype");
			if ("PURCHASE".equals(requestType)) {
				// call purchase if txncode is coralPay
				JSONObject jbody = jrequest.getJSONObject("jbody");
				String servicecode = jbody.getString("servicecode");
				if ("AGNCORALPAY".equals(servicecode)) {
					System.out.println("Coralpay Purchase Mode On!");
					jtxns = CoralPayPurchaseMode.posting(jrequest);
				}
			} else if ("CHARGEMODE".equals(requestType)) {
				// CHARGEMODE gives legs for any service code, but only the three cases that call
				// getTxns ever consult it.
				jtxns = ChargeModeTxns.posting(jrequest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jtxns;
	}

	/**
	 * Prints a marker only; it makes no posting call.
	 */
	public static void main(String args[]) {
		System.out.println("-->");
	}
}
