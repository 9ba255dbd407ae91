/*
 * Settles a card transaction by reading its stored record by txnrefno and posting a wallet credit
 * through ServiceWrapper. Only txnrefno and servicecode come from the caller. The user, account,
 * amount, external reference and card data all come from the stored record.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.ServiceWrapper;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CardSettlementPosting extends TransactionsHelper {								
	
	/**
	 * Sends a COMMONMODE request on the POS channel. A JSONException is printed, and the method
	 * returns an empty object if the exception came before the wrapper call, or the wrapper
	 * response otherwise.
	 */
	public static JSONObject call(JSONObject jcardrequest) {
		JSONObject jresponse = new JSONObject();
		JSONObject jrequest = new JSONObject();
		try {
			System.out.println("jcardrequest->"+jcardrequest);
			
			String txnrefno = jcardrequest.getString("txnrefno");
			String servicecode =jcardrequest.getString("servicecode");
			
			// The stored record must carry userid, accountno, txnamount, exttxnrefno and cardinfo.
			// Any missing key aborts the request before it is sent.
			JSONObject jdata = TransactionsHelper.getTxnInfo(txnrefno);
			System.out.println("Txndata pulled->"+jdata);
			
			//Block-1: Request Header				
			JSONObject jheader = new JSONObject();
			jheader.put("userid",jdata.getString("userid") );//from db
			jheader.put("flowid", System.currentTimeMillis()+"");
			jheader.put("channel","POS");
			jheader.put("requesttype","COMMONMODE");
			jheader.put("nanotime",System.nanoTime()+"");
			
			//Block 2: Request Body
			JSONObject jbody = new JSONObject();
			jbody.put("txnrefno", txnrefno);
			jbody.put("craccount",jdata.getString("accountno") );//pulled from db
			jbody.put("cracctype","W");
			jbody.put("txnamount", jdata.getString("txnamount"));//pulled from db
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "T");
			// The caller's service code goes through unchanged, so the same method serves any card
			// service code the caller names.
			jbody.put("servicecode", servicecode);//pass servicecode
			jbody.put("exttxnrefno",jdata.getString("exttxnrefno"));//pulled from db
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration", "dr narration");		
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","999999");
			jbody.put("txnnano",System.nanoTime()+"");
			
			JSONObject extinfo = new JSONObject();
			extinfo.put("cardinfo",jdata.getString("cardinfo"));//pulled from db
			
			jbody.put("extrainfo",extinfo);
		//Block-3 -> Consolidate the request for the Wrapper
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			
			System.out.println("jrequest->"+jrequest);
			
			jresponse = new ServiceWrapper().caller(jrequest);			
			System.out.println("jresponse->"+jresponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Manual run with a fixed reference and the AGNCRDCSHWTDOTH service code; it prints the
	 * request and the response.
	 */
	public static void main(String args[]) {		

		JSONObject jcardrequest = new JSONObject();
		try {
			jcardrequest.put("txnrefno", "2XPR431264401737710600");
			jcardrequest.put("servicecode", "AGNCRDCSHWTDOTH");
			System.out.println("jcardrequest->"+jcardrequest);
			
			JSONObject jresponse = call(jcardrequest);			
			System.out.println("jresponse->"+jresponse);
						
		} catch (JSONException e) {		
			e.printStackTrace();
		}
	}

}
