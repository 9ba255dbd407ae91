/*
 * Static entry points for settlement work: reversal, card settlement posting, agent refund and
 * discard of a posted transaction. Each one hands its request to the matching handler and returns
 * that handler's response. main runs a sample agent refund.
 */
package com.dorvenex.wallet.txn;

import org.json.JSONException;
import org.json.JSONObject;

public class SettelmentProcessor {
	
	//Reverses the posted transaction
	public static JSONObject doReversal(JSONObject jrequest){
		JSONObject jresponse = new JSONObject();
		try {
			String txnrefno = jrequest.getString("txnrefno");
			String servicecode = jrequest.getString("servicecode");
			// The third argument is passed as null. A missing txnrefno or servicecode throws
			// before the call, and an empty object is returned.
			jresponse = TxnReversal2_0v.call(txnrefno, servicecode, null);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return jresponse;
	}
	
	//Card settlement posting
	public static JSONObject doCardPost(JSONObject jrequest){
		return CardSettlementPosting.call(jrequest);
	}
	
	//Refunds the agent wallet
	public static JSONObject doAgentRefund(JSONObject jrequest){
		// On a "00" credit, agentFund also discards the original AGENTFUND posting.
		return AgentRefund.agentFund(jrequest);		
	}
	
	//Discards a posted transaction
	public static JSONObject doDiscardTxn(JSONObject jrequest){
		return DiscardTxnPost.discardpost(jrequest);		
	}
	
	/**
	 * The sample holds every key agentFund reads: userid, channel, txnrefno, txnamount,
	 * exttxnrefno and coreacctno.
	 */
	public static void main(String[] args) {
		JSONObject jrequest = new JSONObject();
		try {
			
			jrequest.put("userid", "2340000000001");	
			jrequest.put("txnrefno", "1045592941828676156");							
			jrequest.put("channel", "MOBILE"); 
			jrequest.put("txnamount", "100");
			jrequest.put("exttxnrefno", "AW3904597805609186206");
			jrequest.put("coreacctno", "-");
			
			System.out.println("jrequest->"+jrequest);
			JSONObject jresponse = SettelmentProcessor.doAgentRefund(jrequest);
			
			System.out.println("jresponse->"+jresponse);
		} catch (JSONException e) {			
			e.printStackTrace();
		}

	}
}
