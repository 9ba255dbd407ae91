/*
 * Builds the posting lines for an agent wallet-to-account internal transfer and returns them in a
 * JSON response with a respcode. posting is the entry point: it tags the body as AGENT, fetches
 * fees, runs narrations, then calls getpostingDataAgentW2Unionbank, which emits one debit and one
 * credit line and, when fee info is present, appends commission lines from
 * updateFeesAgent2UnionBank. All three work on the same request jbody, which posting changes
 * (custtype, feeinfo) before the builders read it. Each failure exit of posting logs elapsed time
 * and hands request and response to LogTransaction.call; the success path returns without that
 * call.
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

/**
 * Holds only static methods; getFees and isReversalExists are called unqualified, so they come
 * from the TransactionsHelper superclass chain.
 */
public class FundTransferInternal extends TransactionsHelper implements QueryBase,ErrorConstants {
	private static org.apache.log4j.Logger log = Logger.getLogger(FundTransferInternal.class);
	/**
	 * Expects jrequest to carry a jheader with userid and flowid and a jbody; on success the
	 * response has respcode "00" and a txns array, and on failure only respcode and respdesc.
	 */
	public static JSONObject posting(JSONObject jrequest) {
		// Start time for the TUT (elapsed milliseconds) value written in every debug line before a
		// return.
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		String jlog = "";
		try {
			jresponse = new JSONObject();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Written into the caller's own body before getFees so the fee lookup and all later
			// helpers see the AGENT customer type.
			jbody.put("custtype", "AGENT");
			// Log prefix shared by every debug line; for userid "u1" and flowid "f9" it is
			// "6.0.0|u1|f9|".
			jlog = new StringBuilder("6.0.0|").append(jheader.getString("userid")).append("|").append(
					jheader.getString("flowid")).append("|").toString();
			log.debug(new StringBuilder(jlog).append("jrequest->").append(jrequest).toString());
			JSONObject feeinfo = getFees(jrequest); // Get Fee Routines.
			log.debug(new StringBuilder(jlog).append("feeinfo->").append(feeinfo).toString());
			// A null fee result skips both the fee check and the feeinfo put, so fee lines are
			// later built only if jbody already carried a feeinfo.
			if(feeinfo != null ){
				if (!"00".equals(feeinfo.getString("respcode"))) {
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));
					log.debug(new StringBuilder(jlog).append("TUT->").append(
							System.currentTimeMillis() - stime).append(
							"|jresponse->").append(jresponse).toString());
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}else{
					jbody.put("feeinfo", feeinfo);
				}
			}
			// Runs on the whole request after the fee check and before the builder reads
			// drnarration, crnarration and feenarration from jbody.
			NarrationManager.call(jrequest);
			JSONArray txns = null;

			// Failures inside this block, including bad numbers or missing jbody keys in the
			// builders, become respcode "90" "Error In Request Data"; failures before it fall to
			// the outer catch and become "11".
			try {
				//feewrapper
				if(feeinfo !=null ){
					// Receives the fee object and the user id before the posting lines are built,
					// and the object is stored in jbody again so the builders read it from there.
					AgentInformation.feeWrapper(feeinfo,jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}
				

				JSONObject jresp = getpostingDataAgentW2Unionbank(jrequest);
				log.debug(new StringBuilder(jlog).append("|jresp-txns->").append(jresp).toString());
				if (!"00".equals(jresp.getString("respcode"))) {
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(new StringBuilder(jlog).append("TUT->").append(System.currentTimeMillis()- stime).append("|jresponse->")
							.append(jresponse).toString());
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}else{
					// On the shown builder paths a "00" result always carries txns; this check
					// turns a result without them into "90".
					if (jresp.has("txns")){
						txns = jresp.getJSONArray("txns");
						jresponse.put("txns", txns);
						jresponse.put("respcode", "00");
						jresponse.put("respdesc", jresp.getString("respdesc"));
					}else{
						jresponse.put("respcode", "90");
						jresponse.put("respdesc", "txns generation problem");
						log.debug(new StringBuilder(jlog).append("TUT->").append(System.currentTimeMillis()- stime).append("|jresponse->")
								.append(jresponse).toString());
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				}
				
			} catch (Exception e) {
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();
				log.debug(new StringBuilder(jlog).append("TUT->").append(
						System.currentTimeMillis() - stime).append(
						"|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

		} catch (Exception e) {
			// Nested try because building, logging or recording the error response can itself
			// throw, and nothing should escape posting.
			try {
				e.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(new StringBuilder(jlog).append("TUT->").append(
						System.currentTimeMillis() - stime).append(
						"|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest, jresponse);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Reached on success with the "00" response, or after the outer catch with the "11"
		// response.
		return jresponse;
	}
	
	/**
	 * Returns respcode "00" plus txns ordered debit, credit, then any fee lines; exceptions from
	 * missing keys or bad amounts propagate to the caller.
	 */
	private static JSONObject getpostingDataAgentW2Unionbank(JSONObject jrequest)throws Exception {
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// Default failure code; each shown return path overwrites it.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		JSONObject txn1 = new JSONObject();
		boolean isreversal = isReversalExists(jbody);
		// The debit side carries amount plus fee; for txnamount "100" and fee "5" the debit is 105
		// while the credit stays 100.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		if(jbody.has("feeinfo")){
			totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool = true;
		}
		//DEBIT ENTRY
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		// When isReversalExists reports true the sides swap, so this line becomes a credit and the
		// counter line a debit.
		txn1.put("drcrflag", isreversal?"C":"D");
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype","T");
		txn1.put("txncode",jbody.getString("servicecode"));
		txn1.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn1.put("narration",jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano",jbody.getString("txnnano"));
		
		//check if the request has updated dr current balance
		if(jbody.has("updateddrcurbal")){
			txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		}else{
			txn1.put("curbalance", "0");
		}
		//CREDIT ENTRY
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// The credit always goes to this fixed account and carries only txnamount, without the
		// fee.
		txn2.put("account", "9866094008");
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype","T");
		txn2.put("txncode",jbody.getString("servicecode"));
		txn2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn2.put("narration",jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano",jbody.getString("txnnano"));
		
		//check if the request has updated dr current balance
		if(jbody.has("updateddrcurbal")){
			txn2.put("curbalance", jbody.getString("updateddrcurbal"));
		}else{
			txn2.put("curbalance", "0");
		}
		
		//********** Inserting Transaction ********  
		
		txns.put(txn1);
		txns.put(txn2);
		
		// With fee info, the result codes come from the fee builder, and the base lines are only
		// returned if it reports "00".
		if(feebool){
			JSONObject jfeetxn = updateFeesAgent2UnionBank(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			if(!"00".equals(jfeetxn.getString("respcode"))){
				return jresponse;
			}else{
				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				// Fee lines are appended after the two base lines, keeping debit and credit at
				// indexes 0 and 1.
				for(int i=0;i<jtxns.length();i++){
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns",txns);
			}
		}else{
			jresponse.put("txns",txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}
		return jresponse;
	}

	/**
	 * Each non-zero share in feeinfo becomes one line of txntype "F", credited normally and
	 * debited on reversal, with a reversal flag "Y" or "N". Returns "00" even when no share
	 * qualifies and txns is empty.
	 */
	public static JSONObject updateFeesAgent2UnionBank(JSONObject jbody)throws Exception {
		JSONObject jresponse =null;
		
		jresponse = new JSONObject();
		// Default only; every normal return sets "00", and exceptions propagate rather than
		// returning this code.
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");
		
		JSONObject feeValue = jbody.getJSONObject("feeinfo");
		boolean isreversal = isReversalExists(jbody);
		
			//Create credit entries to all commission accounts
		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONObject txn6 = new JSONObject();
		JSONObject txn7 = new JSONObject();
		JSONArray txns = new JSONArray();

		// Skips a share that is absent or whose trimmed text is exactly "0"; a value such as
		// "0.00" still produces a line.
		if(feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {
		
		//CREDIT ENTRY - subagent Account
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// The account is draccount with a leading "0", so "12345" becomes "012345".
		txn2.put("account", new StringBuilder("0").append(jbody.getString("draccount")).toString());
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype","W");
		txn2.put("amount", feeValue.getString("subagent").trim());
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype","F");
		txn2.put("txncode",jbody.getString("servicecode"));
		txn2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn2.put("narration",new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano",jbody.getString("txnnano"));
		txn2.put("reversal",isreversal?"Y":"N");
		txns.put(txn2);
		
		// Only reached when a subagent share exists; in that case the agent share goes to
		// feeinfo's agentac rather than draccount.
		if(feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
		//CREDIT ENTRY - Agent Account
		txn6.put("txnrefno", jbody.getString("txnrefno"));
		txn6.put("account", new StringBuilder("0").append(feeValue.getString("agentac")).toString());
		txn6.put("drcrflag", isreversal?"D":"C");
		txn6.put("acctype","W");
		txn6.put("amount", feeValue.getString("agent").trim());
		txn6.put("curreny", jbody.getString("curreny"));
		txn6.put("txntype","F");
		txn6.put("txncode",jbody.getString("servicecode"));
		txn6.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn6.put("narration",new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
		txn6.put("txnexactcode",jbody.getString("txnexactcode"));
		txn6.put("txnnano",jbody.getString("txnnano"));
		txn6.put("reversal",isreversal?"Y":"N");
		txns.put(txn6);
		}
		
	}else if(feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
		//CREDIT ENTRY - Agent Account
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", new StringBuilder("0").append(jbody.getString("draccount")).toString());
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype","W");
		txn2.put("amount", feeValue.getString("agent").trim());
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype","F");
		txn2.put("txncode",jbody.getString("servicecode"));
		txn2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn2.put("narration",new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano",jbody.getString("txnnano"));
		txn2.put("reversal",isreversal?"Y":"N");
		txns.put(txn2);
		
	}
		
	// Ceva share credited to CEVA_COMMISSION_ACNO, a constant not declared in this class.
	if(feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")) {
		//CREDIT ENTRY - Ceva
		txn3.put("txnrefno", jbody.getString("txnrefno"));
		txn3.put("account", CEVA_COMMISSION_ACNO);
		txn3.put("drcrflag", isreversal?"D":"C");
		txn3.put("acctype","S");
		txn3.put("amount", feeValue.getString("ceva").trim());
		txn3.put("curreny", jbody.getString("curreny"));
		txn3.put("txntype","F");
		txn3.put("txncode",jbody.getString("servicecode"));
		txn3.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn3.put("narration",new StringBuilder("Ceva comm on ").append(jbody.getString("feenarration")).toString());
		txn3.put("txnexactcode",jbody.getString("txnexactcode"));
		txn3.put("txnnano",jbody.getString("txnnano"));
		txn3.put("reversal",isreversal?"Y":"N");
		txns.put(txn3);
	}
	
	
	// Bank share credited to BANK_COMMISSION_ACNO, a constant not declared in this class.
	if(feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {
		txn4.put("txnrefno", jbody.getString("txnrefno"));
		txn4.put("account", BANK_COMMISSION_ACNO);
		txn4.put("drcrflag", isreversal?"D":"C");
		txn4.put("acctype","S");
		txn4.put("amount", feeValue.getString("bank").trim());
		txn4.put("curreny", jbody.getString("curreny"));
		txn4.put("txntype","F");
		txn4.put("txncode",jbody.getString("servicecode"));
		txn4.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn4.put("narration",new StringBuilder("Bank comm on ").append(jbody.getString("feenarration")).toString());
		txn4.put("txnexactcode",jbody.getString("txnexactcode"));
		txn4.put("txnnano",jbody.getString("txnnano"));
		txn4.put("reversal",isreversal?"Y":"N");
		txns.put(txn4);
	}

// Superagent share goes to feeinfo's superagentac with a "0" prefix, and its acctype is "S" unlike
// the "W" of the agent lines.
if(feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {
		//CREDIT ENTRY - Superagent Account
		txn5.put("txnrefno", jbody.getString("txnrefno"));
		txn5.put("account", new StringBuilder("0").append(feeValue.getString("superagentac")).toString());
		txn5.put("drcrflag", isreversal?"D":"C");
		txn5.put("acctype","S");
		txn5.put("amount", feeValue.getString("superagent").trim());
		txn5.put("curreny", jbody.getString("curreny"));
		txn5.put("txntype","F");
		txn5.put("txncode",jbody.getString("servicecode"));
		txn5.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txn5.put("narration",new StringBuilder("Super comm on ").append(jbody.getString("feenarration")).toString());
		txn5.put("txnexactcode",jbody.getString("txnexactcode"));
		txn5.put("txnnano",jbody.getString("txnnano"));
		txn5.put("reversal",isreversal?"Y":"N");
		txns.put(txn5);
}



// Third-party share goes to a fixed account literal.
if(feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")) {
	txn1.put("txnrefno", jbody.getString("txnrefno"));
	txn1.put("account", "9866094019");
	txn1.put("drcrflag", isreversal?"D":"C");
	txn1.put("acctype","S");
	txn1.put("amount", feeValue.getString("thirdparty").trim());
	txn1.put("curreny", jbody.getString("curreny"));
	txn1.put("txntype","F");
	txn1.put("txncode",jbody.getString("servicecode"));
	txn1.put("exttxnrefno",jbody.getString("exttxnrefno"));
	txn1.put("narration",new StringBuilder("Tparty comm on ").append(jbody.getString("feenarration")).toString());
	txn1.put("txnexactcode",jbody.getString("txnexactcode"));
	txn1.put("txnnano",jbody.getString("txnnano"));
	txn1.put("reversal",isreversal?"Y":"N");
	txns.put(txn1);
}

// VAT share goes to VAT_ACCOUNT_NO, a constant not declared in this class.
if(feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {
	txn7.put("txnrefno", jbody.getString("txnrefno"));
	txn7.put("account", VAT_ACCOUNT_NO);
	txn7.put("drcrflag", isreversal?"D":"C");
	txn7.put("acctype","S");
	txn7.put("amount", feeValue.getString("vat").trim());
	txn7.put("curreny", jbody.getString("curreny"));
	txn7.put("txntype","F");
	txn7.put("txncode",jbody.getString("servicecode"));
	txn7.put("exttxnrefno",jbody.getString("exttxnrefno"));
	txn7.put("narration",new StringBuilder("Vat comm on ").append(jbody.getString("feenarration")).toString());
	txn7.put("txnexactcode",jbody.getString("txnexactcode"));
	txn7.put("txnnano",jbody.getString("txnnano"));
	txn7.put("reversal",isreversal?"Y":"N");
	txns.put(txn7);
}
		
		// Set after all share checks, so an empty txns array still reports success.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");
		
	
	return jresponse;
	}
	
	
}
