/*
 * Turns an agent's request to move money into a fixed core account into a list of ledger legs
 * ("txns") and returns them without posting anything. posting() stamps the request as an agent
 * transaction, fixes the credit account, fetches fees, runs narration, then asks
 * getpostingDataAgentW2Unionbank for the legs. That builder writes a debit of amount plus fee and
 * a credit of the bare amount, and for a fee also calls updateFeesAgent2UnionBank to add one leg
 * per non-zero fee share. Every step reads and writes the same jbody object inside the request, so
 * the order of calls matters: later steps read keys that earlier steps put there.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.AgentInformation;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class Agent2OwnCoreAc extends TransactionsHelper implements QueryBase, ErrorConstants{

	private static Logger log = Logger.getLogger(Agent2OwnCoreAc.class);
	
	/**
	 * Entry point: returns either an error pair (respcode/respdesc) or, on success, a response
	 * whose only key is "txns". Each error exit logs the elapsed time and calls
	 * LogTransaction.call before returning. The success path does neither, and it sets no
	 * respcode.
	 */
	public static JSONObject posting(JSONObject jrequest) {
	long stime = System.currentTimeMillis();
	JSONObject jresponse = null;
	String jlog="";
	try {
		jresponse = new JSONObject();
		JSONObject jheader = jrequest.getJSONObject("jheader");
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// Set on jbody before getFees, so the fee lookup and later helpers see the request as an
		// agent transaction.
		jbody.put("custtype","AGENT");
		
		jlog = "6.0.0|"+jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
		log.debug(jlog+"jrequest->"+jrequest);
		
		// The credit side is fixed here, before fees or narration run, so every later step sees
		// this account and "S" type no matter what the caller sent.
		jbody.put("craccount", "9866094008");
		jbody.put("cracctype", "S");
		log.debug(jlog+"updated:1-jbody->"+jbody);
		JSONObject feeinfo =  getFees(jrequest);
		log.debug(jlog+"feeinfo->"+feeinfo);
		// A null from getFees is not an error: no feeinfo key is stored, and the builder then
		// posts the amount with no fee legs.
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
		// Runs after feeinfo is stored and before the builder, which reads drnarration,
		// crnarration and feenarration from jbody.
		NarrationManager.call(jrequest);
		JSONArray txns = null;
		try {
			// feeinfo is put back into jbody after AgentInformation.feeWrapper so the builder
			// reads it under the same key the fee check used.
			if(feeinfo !=null){
				AgentInformation.feeWrapper(feeinfo,jheader.getString("userid"));
				jbody.put("feeinfo", feeinfo);
			}
			JSONObject jresp = getpostingDataAgentW2Unionbank(jrequest);
			log.debug(jlog+"|jresp-txns->"+jresp);
			// A non-"00" code from the builder, such as its default "96", is passed through
			// unchanged.
			if(!"00".equals(jresp.getString("respcode"))){
				jresponse.put("respcode", jresp.getString("respcode"));
				jresponse.put("respdesc", jresp.getString("respdesc"));
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			// A "00" without a txns array is still treated as a failure and reported as code "90".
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
			// Any exception while building the legs, such as a missing jbody key in getString,
			// ends here as "90" rather than reaching the outer handler.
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
			// Outer failures, such as a missing jheader or jbody, or a failing getFees, give "11"
			// with the exception message. If writing that response throws too, the second
			// exception is only printed, and the partly filled response is still returned.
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
 * Builds the two main legs and, when jbody holds feeinfo, appends the fee legs. Starts from a "96"
 * failure response that is overwritten only by a finished result.
 */
private static JSONObject getpostingDataAgentW2Unionbank(
			JSONObject jrequest) throws Exception {
		
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool=false;
		JSONObject jbody = jrequest.getJSONObject("jbody");	
		jresponse.put("respcode","96");
		jresponse.put("respdesc","System Error-Posting Failed");		
		JSONObject txn1 = new JSONObject();
		// The reversal flag swaps D and C on both main legs, so a reversal undoes the original
		// entries.
		boolean isreversal = isReversalExists(jbody);
		// The debit carries the amount plus the whole fee. For example, txnamount "100.00" with
		// fee "5.50" gives "105.50", while the credit leg keeps "100.00". BigDecimal keeps the
		// wider scale, so no rounding happens.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		if(jbody.has("feeinfo")){
			totalamount =totalamount.add( new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool =true;
		}
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", (isreversal?"C":"D"));
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		// Without updateddrcurbal the leg carries "0" as its balance.
		if (jbody.has("updateddrcurbal"))
			{
				txn1.put("curbalance", jbody.getString("updateddrcurbal"));
			} else {
				txn1.put("curbalance", "0");
			}		
		
		
		// The credit leg goes to the same fixed account that posting() put into jbody. It uses
		// cracctype from jbody and the plain txnamount, so the fee part of the debit is covered by
		// the fee legs.
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account","9866094008");
		txn2.put("drcrflag", (isreversal?"D":"C"));
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		if (jbody.has("updateddrcurbal"))
		{
			// The credit leg also takes its balance from updateddrcurbal, the same key the debit
			// leg uses.
			txn2.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn2.put("curbalance", "0");
		}
		
		// Leg order is fixed: the debit is first and the credit second, with any fee legs appended
		// after them.
		txns.put(txn1);
		txns.put(txn2);
		// With fees, the final respcode and respdesc come from the fee builder. Only on "00" are
		// its legs appended and the array returned.
		if (feebool){
			JSONObject jfeetxn = updateFeesAgent2UnionBank(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			if ("00".equals(jfeetxn.getString("respcode"))){
				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				for(int i=0;i<jtxns.length();i++) txns.put(jtxns.get(i)); 
				jresponse.put("txns",txns);
				return jresponse;
			}
		} else {
			jresponse.put("txns", txns);
			jresponse.put("respcode","00");
			jresponse.put("respdesc","OK");	
		}
		return jresponse;
	}

/**
 * Builds the fee split legs from jbody.feeinfo, one leg per share whose trimmed text is not
 * exactly "0". Text such as "0.00" still produces a leg. All legs are type "F", credits normally
 * and debits on reversal, and each carries reversal "Y" or "N". Legs are added in the order the if
 * blocks run, not in the order of the txn variable names. An empty array still returns "00".
 */
public static JSONObject updateFeesAgent2UnionBank(JSONObject jbody) throws Exception
{
	JSONObject jresponse = null;
	jresponse = new JSONObject();
	// Only reached as a result if a later put throws, because every normal path overwrites this
	// with "00".
	jresponse.put("respcode","99");
	jresponse.put("respdesc","Exception in Fee Update");
	JSONObject feeValue = jbody.getJSONObject("feeinfo");
	boolean isreversal = isReversalExists(jbody);
	JSONObject txn1 = new JSONObject();
	JSONObject txn2 = new JSONObject();
	JSONObject txn3 = new JSONObject();
	JSONObject txn4 = new JSONObject();
	JSONObject txn5 = new JSONObject();
	JSONObject txn6 = new JSONObject();
	JSONObject txn7 = new JSONObject();
	JSONArray txns = new JSONArray();
	
	// A sub-agent share takes precedence: it goes to the request's own draccount with a leading
	// "0" and type "W". The agent share then goes to agentac instead.
	if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0"))
		{
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", "0"+jbody.getString("draccount"));
			txn2.put("drcrflag", (isreversal?"D":"C"));
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("subagent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", (isreversal?"Y":"N"));
			txns.put(txn2);
			
			// The nested agent leg is only posted when a sub-agent leg exists. For example,
			// subagent "2" and agent "1" give two legs, one to draccount and one to agentac.
			if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0"))
			{
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", "0"+feeValue.getString("agentac"));
				txn6.put("drcrflag", (isreversal?"D":"C"));
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));		
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", (isreversal?"Y":"N"));
				txns.put(txn6);
			}
		}
	else if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0"))
	{
		// With no sub-agent share, the agent share goes straight to the request's draccount, so
		// agentac is not read on this path.
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", "0"+jbody.getString("draccount"));
		txn2.put("drcrflag", (isreversal?"D":"C"));
		txn2.put("acctype", "W");
		txn2.put("amount", feeValue.getString("agent").trim());
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "F");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("reversal", (isreversal?"Y":"N"));
		txns.put(txn2);
	}
	
	// The ceva and bank shares go to account constants taken from the implemented interfaces, with
	// type "S".
	if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0"))
		{
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", (isreversal?"D":"C"));
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "Ceva comm on " + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));		
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", (isreversal?"Y":"N"));
			txns.put(txn3);
		}
	if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0"))
		{
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", (isreversal?"D":"C"));
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "Bank comm on " + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));		
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", (isreversal?"Y":"N"));
			txns.put(txn4);
		}
	// The super-agent share goes to superagentac with a leading "0", typed "S" rather than "W".
	if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0"))
		{
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", "0"+feeValue.getString("superagentac"));
			txn5.put("drcrflag", (isreversal?"D":"C"));
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "Super comm on " + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));		
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", (isreversal?"Y":"N"));
			txns.put(txn5);
		}
	// The third-party share goes to a fixed account literal, not one taken from feeinfo.
	if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0"))
		{
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094019");
			txn1.put("drcrflag", (isreversal?"D":"C"));
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "Tparty comm on " + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));		
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", (isreversal?"Y":"N"));
			txns.put(txn1);
		}
	// VAT is posted as its own leg to VAT_ACCOUNT_NO, so it is not folded into another share.
	if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0"))
	{
		txn7.put("txnrefno", jbody.getString("txnrefno"));
		txn7.put("account", VAT_ACCOUNT_NO);
		txn7.put("drcrflag", (isreversal?"D":"C"));
		txn7.put("acctype", "S");
		txn7.put("amount", feeValue.getString("vat").trim());
		txn7.put("curreny", jbody.getString("curreny"));
		txn7.put("txntype", "F");
		txn7.put("txncode", jbody.getString("servicecode"));
		txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn7.put("narration", "Vat comm on " + jbody.getString("feenarration"));
		txn7.put("txnexactcode", jbody.getString("txnexactcode"));		
		txn7.put("txnnano", jbody.getString("txnnano"));
		txn7.put("reversal", (isreversal?"Y":"N"));
		txns.put(txn7);
	}
	// The result is always "00" with whatever legs were built. A missing key in any branch throws
	// instead and is caught by posting()'s inner handler.
	jresponse.put("txns", txns);
	jresponse.put("respcode", "00");
	jresponse.put("respdesc", "All Commision Account got Updated");
	return jresponse;
	}

}
