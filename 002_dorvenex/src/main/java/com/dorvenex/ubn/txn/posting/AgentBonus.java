/*
 * Turns an agent bonus request into a two-leg transfer between a fixed "S" account and the agent's
 * "W" account, and returns the legs without posting them. posting() marks the request as an agent
 * transaction, fetches fees, runs narration and refuses a reversal whose external reference
 * already exists. It then calls getpostingDataAgent2SelfW, which rewrites jbody's accounts and
 * builds both legs.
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

public class AgentBonus extends  TransactionsHelper implements QueryBase,ErrorConstants{

	private static Logger log = Logger.getLogger(AgentBonus.class);

	/**
	 * Same response rules as the other posting flows: error exits log and call LogTransaction, and
	 * the success response holds only "txns".
	 */
	public static JSONObject posting(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		String jlog="";
		try {
			jresponse = new JSONObject();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			jbody.put("custtype","AGENT");
			
			jlog = "6.0.0|"+jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
			log.debug(jlog+"jrequest->"+jrequest);
			JSONObject feeinfo =  getFees(jrequest);
			log.debug(jlog+"feeinfo->"+feeinfo);
			if (feeinfo != null) {
				if (!"00".equals(feeinfo.getString("respcode"))) {
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));				
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse); 
					return jresponse;
				} else {
					jbody.put("feeinfo", feeinfo);	
				}
			}
			NarrationManager.call(jrequest);
			JSONArray txns = null;
			try {
				// The duplicate check only applies when reversal is exactly "Y", and it is looked
				// up by exttxnrefno. A repeat returns "38" before any legs are built.
				if(jbody.has("reversal") &&  "Y".equals(jbody.getString("reversal")) &&
						TxnValidator.isExtTxnrefNoExists(jbody.getString("exttxnrefno"))){
					jresponse.put("respcode", "38");
					jresponse.put("respdesc", "Reversal Already Exists");
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse); 
					return jresponse;
				}
				JSONObject jresp = getpostingDataAgent2SelfW(jrequest);
				if(!"00".equals(jresp.getString("respcode"))){
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				if(!jresp.has("txns")){
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				} else {
					txns = jresp.getJSONArray("txns");
				}
				jresponse.put("txns", txns);
							
			} catch(Exception e){
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();		
				jresponse.put("respcode","11");
				jresponse.put("respdesc",e.getMessage());
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} 
		return jresponse;
	}
	
	/**
	 * Both legs carry txnamount unchanged, so fee data in jbody does not change the amounts.
	 */
	private static JSONObject getpostingDataAgent2SelfW(JSONObject jrequest) throws Exception {
		JSONArray txns = new JSONArray();
		JSONObject jbody = jrequest.getJSONObject("jbody");
		JSONObject txn1 = new JSONObject();
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		boolean isreversal = isReversalExists(jbody);
		// The accounts are rewritten in jbody, and later readers see these values. On a reversal
		// the caller's craccount becomes draccount and the fixed account becomes craccount.
		// Otherwise the fixed account is the debit account.
		if(isreversal){
			jbody.put("draccount", jbody.getString("craccount"));
			jbody.put("craccount", "9866094008");
		} else {
		jbody.put("craccount", jbody.getString("craccount"));
		jbody.put("draccount", "9866094008");
		}
		// The fixed-account leg is always written, as a debit normally and as a credit on a
		// reversal.
		txn1.put("txnrefno", jbody.getString("txnrefno"));		
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", (isreversal?"C":"D"));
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
		// The wallet leg always reaches the caller's original craccount. For craccount "X" it
		// gives a C on X normally, and on a reversal a D on X, because draccount now holds X.
		txn2.put("account", isreversal?jbody.getString("draccount"):jbody.getString("craccount"));
		txn2.put("drcrflag", (isreversal?"D":"C"));
		txn2.put("acctype", "W");
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		
		txns.put(txn1);
		txns.put(txn2);
		jresponse.put("txns", txns);
		jresponse.put("respcode","00");
		jresponse.put("respdesc","OK");
		return jresponse;
	}
	
}
