/*
 * Builds an agent-wallet credit request from an incoming refund request and sends it through
 * ServiceWrapper. Both methods look up the agent's wallet account by userid and stop with code 89
 * if the lookup fails. agentFund also discards the original AGENTFUND posting when the credit
 * returns "00"; agentFundold stops after the credit.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.ServiceWrapper;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentRefund {

	/**
	 * Returns the wrapper response, with the discard result added under jdiscardresp on success. A
	 * JSONException is only printed. The method then returns an empty object if the exception came
	 * before the wrapper call, or the wrapper response if it came after.
	 */
	public static JSONObject agentFund(JSONObject jagentrequest) {
		JSONObject jresponse = new JSONObject();
		try {
			JSONObject jrequest = new JSONObject();
			//Block 1 -> request header
			JSONObject jheader = new JSONObject();
			jheader.put("userid", jagentrequest.getString("userid"));
			// flowid comes from wall-clock milliseconds and nanotime from System.nanoTime, both as
			// strings, so each call gets fresh values.
			jheader.put("flowid", System.currentTimeMillis()+"");
			jheader.put("channel", jagentrequest.getString("channel"));
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			//Block 2 -> request body
			JSONObject jbody = new JSONObject();
			JSONObject jaccount = TransactionsHelper.getAgentAccountno(jagentrequest.getString("userid"));
				
				// If the lookup result has no respcode key, getString throws, and the caller gets
				// an empty object rather than code 89.
				if(!"00".equals(jaccount.getString("respcode"))){
					jresponse.put("respcode","89");
					jresponse.put("respdesc","craccount does not Exists");
					return jresponse;
				}
				
			
			jbody.put("txnrefno", jagentrequest.getString("txnrefno"));
			// The credit goes to the agent's own wallet from the lookup, marked as wallet type W,
			// not to any account named in the request.
			jbody.put("craccount", jaccount.getString("accountno"));
			jbody.put("cracctype","W");
			jbody.put("txnamount", jagentrequest.getString("txnamount"));
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "T");
			jbody.put("servicecode", "AGENTFUND");
			jbody.put("exttxnrefno", jagentrequest.getString("exttxnrefno"));
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration", "dr narration");		
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","999999");
			jbody.put("txnnano",System.nanoTime()+"");
			
			JSONObject extinfo = new JSONObject();	
			// coreacctno is required. If it is missing, the exception fires before the wrapper
			// call and nothing is posted.
			extinfo.put("coreacctno", jagentrequest.getString("coreacctno"));
			jbody.put("extrainfo",extinfo);
			//Consolidate Header & Body
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			//Block 3 -> call ServiceWrapper passing the request
			System.out.println("jrequest->"+jrequest);
			
			jresponse = new ServiceWrapper().caller(jrequest);
			
			//On success, discard the original posting
			if("00".equals(jresponse.getString("respcode"))) {
				JSONObject jbackpost = new JSONObject();
				// The discard is keyed by the same txnrefno as the refund request, with the
				// service code fixed to AGENTFUND.
				jbackpost.put("txnrefno",jagentrequest.getString("txnrefno"));
				jbackpost.put("servicecode","AGENTFUND");
				JSONObject jdiscard = DiscardTxnPost.discardpost(jbackpost);
				jresponse.put("jdiscardresp",jdiscard);
			}
			
			System.out.println("jresponse->"+jresponse);
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		return jresponse;
	}
	
	/**
	 * Builds the same header, account lookup and body as agentFund, but returns the wrapper
	 * response as is, with no discard step.
	 */
	public static JSONObject agentFundold(JSONObject jagentrequest) {
		JSONObject jresponse = new JSONObject();
		try {
			JSONObject jrequest = new JSONObject();
			//Block 1 -> request header
			JSONObject jheader = new JSONObject();
			jheader.put("userid", jagentrequest.getString("userid"));
			jheader.put("flowid", System.currentTimeMillis()+"");
			jheader.put("channel", jagentrequest.getString("channel"));
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			//Block 2 -> request body
			JSONObject jbody = new JSONObject();
			JSONObject jaccount = TransactionsHelper.getAgentAccountno(jagentrequest.getString("userid"));
				
				if(!"00".equals(jaccount.getString("respcode"))){
					jresponse.put("respcode","89");
					jresponse.put("respdesc","craccount does not Exists");
					return jresponse;
				}
				

			jbody.put("txnrefno", jagentrequest.getString("txnrefno"));
			jbody.put("craccount", jaccount.getString("accountno"));
			jbody.put("cracctype","W");
			jbody.put("txnamount", jagentrequest.getString("txnamount"));
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "T");
			jbody.put("servicecode", "AGENTFUND");
			jbody.put("exttxnrefno", jagentrequest.getString("exttxnrefno"));
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration", "dr narration");		
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","999999");
			jbody.put("txnnano",System.nanoTime()+"");
			
			JSONObject extinfo = new JSONObject();	
			extinfo.put("coreacctno", jagentrequest.getString("coreacctno"));
			jbody.put("extrainfo",extinfo);
			//Consolidate Header & Body
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			//Block 3 -> call ServiceWrapper passing the request
			System.out.println("jrequest->"+jrequest);
			
			jresponse = new ServiceWrapper().caller(jrequest);
			System.out.println("jresponse->"+jresponse);
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		return jresponse;
	}
	
}
