/*
 * Turns an agent funding request into two balancing posting legs and returns them with a response
 * code. posting marks the body as an agent request, looks up fees, stops if the fee code is not
 * "00", runs the narration step, refuses a reversal whose external reference already exists, and
 * then asks getpostingDataAgent2SelfW for the legs. That helper rewrites draccount and craccount
 * in the shared jbody in place before reading them, so the same body carries the updated accounts
 * onward. Each failure path logs the elapsed time and passes both request and response to
 * LogTransaction.call before returning.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;
import com.dorvenex.wallet.txn.TxnValidator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgentFund extends TransactionsHelper  implements QueryBase, ErrorConstants 
{
	
	private static Logger log = Logger.getLogger(AgentFund.class);
	
	public static JSONObject posting(JSONObject jrequest)
	{
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		String jlog = "";
		try
		{
			jresponse = new JSONObject();
			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody   = jrequest.getJSONObject("jbody");
			
			// Set on the shared body before any helper runs, so getFees and every later step
			// receive the request already tagged as AGENT.
			jbody.put("custtype", "AGENT");

			jlog = "6.0.0|"+jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
			log.debug(jlog+"jrequest->"+jrequest);
						
			JSONObject feeinfo = getFees(jrequest);
			log.debug(jlog+"feeinfo->"+feeinfo);
			
			// A null fee result skips the fee check and attaches no feeinfo, and posting goes on
			// without fees.
			if (feeinfo != null)
			{
				if (!"00".equals(feeinfo.getString("respcode")))
				{
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));
					log.debug(jlog+"TUT->"+(System.currentTimeMillis() - stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				
				jbody.put("feeinfo", feeinfo);
			}
					
			
			// Runs before the legs are built, and the legs later read drnarration and crnarration
			// from jbody.
			NarrationManager.call(jrequest);
			
			JSONArray txns = null;
						
			try
			{
				// The duplicate check applies only when reversal is exactly "Y", and a missing
				// flag counts as a normal posting.
				if (jbody.has("reversal") && ("Y".equals(jbody.getString("reversal"))))
				{
					if (TxnValidator.isExtTxnrefNoExists(jbody.getString("exttxnrefno")))
					{
						jresponse.put("respcode", "38");
						jresponse.put("respdesc", "Reversal Already Exists");
						
						log.debug(jlog+"TUT->"+(System.currentTimeMillis() - stime)+"|jresponse->"+jresponse);
						
						LogTransaction.call(jrequest, jresponse);
						
						return jresponse;
					}
				}
				
				JSONObject jresp = getpostingDataAgent2SelfW(jrequest); 
				
				if (!"00".equals(jresp.getString("respcode")))
				{
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					
					log.debug(jlog+"TUT->"+(System.currentTimeMillis() - stime)+"|jresponse->"+jresponse);
					
					LogTransaction.call(jrequest, jresponse);
					
					
					return jresponse;
				}
				
				if (!jresp.has("txns"))
				{
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");
					
					log.debug(jlog+"TUT->"+(System.currentTimeMillis() - stime)+"|jresponse->"+jresponse);
					
					LogTransaction.call(jrequest, jresponse);
					
					return jresponse;

				}
			
				// The legs are returned to the caller but not logged here, because the success
				// path never calls LogTransaction.
				txns = jresp.getJSONArray("txns");
							
				jresponse.put("txns", txns);
				jresponse.put("respcode", jresp.getString("respcode"));
				jresponse.put("respdesc", jresp.getString("respdesc"));
				

			}
			catch(Exception e)
			{
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				
				e.printStackTrace();
				
				log.debug(jlog+"TUT->"+(System.currentTimeMillis() - stime)+"|jresponse->"+jresponse);
				
				LogTransaction.call(jrequest, jresponse);
				
				return jresponse;
			}
			
		}
		catch(Exception e)
		{
			
			try
			{
				e.printStackTrace();
				
				// Reached when the header or body is missing or has no userid or flowid, so jlog
				// may still be empty when this is logged.
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				
				log.debug(jlog+"TUT->"+(System.currentTimeMillis() - stime)+"|jresponse->"+jresponse);
				
				LogTransaction.call(jrequest, jresponse);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			
		}
		return jresponse;
	}
	
	/**
	 * Builds the fixed-account leg and the wallet leg with the same amount and opposite
	 * directions, so the two entries balance.
	 */
	private static JSONObject getpostingDataAgent2SelfW(JSONObject jrequest) throws Exception
	{
		JSONArray txns = new JSONArray();
		
		JSONObject jbody = jrequest.getJSONObject("jbody");
		JSONObject txn1  = new JSONObject();
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		// This result alone decides the direction of both legs and how the two account fields are
		// rewritten.
		boolean isreversal = isReversalExists(jbody);
		
		if (isreversal)
		{
			// Worked example: a reversal with craccount A ends with draccount A and craccount
			// 9866094008. A normal request keeps craccount A and sets draccount to 9866094008.
			jbody.put("draccount", jbody.getString("craccount"));
			jbody.put("craccount", "9866094008");
		}
		else
		{
			jbody.put("craccount", jbody.getString("craccount"));
			jbody.put("draccount", "9866094008");
		}
		
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		// The fixed account is debited on a normal posting and credited on a reversal, and txn2
		// always takes the opposite flag.
		txn1.put("drcrflag", isreversal?"C":"D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		
		JSONObject txn2  = new JSONObject();

		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// the wallet leg uses the agent account, which a reversal has moved to draccount
		txn2.put("account", isreversal?jbody.getString("draccount"):jbody.getString("craccount"));
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype", "W");
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		
		// The fixed-account leg goes first and the wallet leg second.
		txns.put(txn1);
		txns.put(txn2);
		
		jresponse.put("txns", txns);
		// These overwrite the "96" defaults, so the helper either returns "00" or throws.
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		
		return jresponse;
	}
}
