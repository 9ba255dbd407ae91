/*
 * Turns an agent card transaction request into a list of double-entry posting legs and returns
 * them as JSON, with a response code on failure. posting is the entry point: it makes sure the
 * body carries fee details, fetching them with getCommonModeFees when they are absent, then picks
 * one of two leg builders by request type and fee charge type. Each builder writes the principal
 * debit and credit legs unless the service code is one of three off-posting codes, then appends
 * the fee-split legs produced by updateFeesAgent2OtherBank or updateFeesAgent. The methods share
 * state only through the request's jbody object, which posting changes (custtype, feeinfo,
 * ischarge2agent) before the builders read it.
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
 * Has only static methods; inherited helpers such as getCommonModeFees and isReversalExists, and
 * the account constants used in the fee legs, are reached through its supertypes.
 */
public class CardTransactions extends TransactionsHelper implements QueryBase, ErrorConstants{
	
	private static Logger log = Logger.getLogger(CardTransactions.class);
	
	/**
	 * Expects jrequest to hold jheader (userid, flowid, requesttype) and jbody. Every failure path
	 * returns respcode and respdesc and logs them through LogTransaction.call; on success the
	 * response holds only the txns array. Failures while building legs give code 90, and earlier
	 * failures (header fields, fee lookup, narration) give code 11 with the exception message.
	 */
	public static JSONObject posting(JSONObject jrequest)
	{
		// Start time for the TUT elapsed-millisecond figure written on each exit log line.
		long stime=System.currentTimeMillis();
		JSONObject jresponse=null,feeinfo=null,jresp=null,jbody=null,jheader=null;
		JSONArray txns = null;
		String jlog="";
		try
		{
			jresponse=new JSONObject();
			jheader=jrequest.getJSONObject("jheader");
			jbody=jrequest.getJSONObject("jbody");
			// Changes the caller's body before getCommonModeFees receives the request, so any read
			// of custtype there or in the builders sees AGENT.
			jbody.put("custtype", "AGENT");
			// Log prefix of the form 6.0.0|userid|flowid| put before every debug line for this
			// request; a missing userid or flowid throws here and ends in the outer catch with
			// code 11.
			jlog="6.0.0|"+jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
			log.debug(jlog+"jrequest->"+jrequest);
			// A feeinfo supplied by the caller is used as is; otherwise the fees are looked up. A
			// lookup that returns null is not treated as an error: feeinfo stays null and
			// processing goes on without fee legs, but the COMMONMODE branch below then fails when
			// it reads feeinfo and returns 90.
			if(!jbody.has("feeinfo")){
				feeinfo=getCommonModeFees(jrequest);
				log.debug(jlog+"feeinfo->"+feeinfo);
				if(feeinfo!=null){
					// Only respcode 00 attaches the fees; any other code and its description go
					// straight back to the caller and are logged.
					if("00".equals(feeinfo.getString("respcode"))){
						jbody.put("feeinfo", feeinfo);
					}else{
						jresponse.put("respcode", feeinfo.getString("respcode"));
						jresponse.put("respdesc", feeinfo.getString("respdesc"));
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				}
			}
			else
				feeinfo =jbody.getJSONObject("feeinfo");
			// Runs on the full request after fee resolution and before any leg is built; the
			// builders later read drnarration, crnarration and feenarration from jbody.
			NarrationManager.call(jrequest);
			try
			{
				if(feeinfo!=null){
					// Called with the requesting user's id before the fee object is written back
					// into jbody, so the builders read feeinfo as it stands after this call.
					AgentInformation.feeWrapper(feeinfo,jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}
				// Defaults to false; updateFeesAgent reads this flag with getBoolean, so it must
				// be present whenever that method runs.
				jbody.put("ischarge2agent", false);
				// COMMONMODE with chargetype Agent uses the common-data builder, which takes the
				// fee from the credit account. Every other case, including COMMONMODE with another
				// charge type, uses the bank builder, which adds the fee to the principal debit. A
				// request type other than COMMONMODE never consults chargetype.
				if(jheader.getString("requesttype").equals("COMMONMODE")){
					System.out.println("fee->"+jbody.getJSONObject("feeinfo"));
					if("Agent".equals(jbody.getJSONObject("feeinfo").getString("chargetype")))
					{
						jbody.put("ischarge2agent", true);
						jresp=getpostingDataAgentCardCommonData(jrequest);
					}
					else
						jresp=getpostingDataAgentCardtxnbank(jrequest);
				}
				else
					jresp=getpostingDataAgentCardtxnbank(jrequest);
				// A builder's 00 must come with a txns array, and 00 without one is reported as
				// 90. Any other builder code, such as the default 96 or the fee method's code, is
				// passed back unchanged.
				if("00".equals(jresp.getString("respcode")))
				{
					if(jresp.has("txns"))
					{
						txns=jresp.getJSONArray("txns");
						jresponse.put("txns", txns);
					}
					else
					{
						jresponse.put("respcode", "90");
						jresponse.put("respdesc", "txns generation problem");
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				}
				else
				{
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
			}
			catch(Exception e)
			{
				// Any exception while wrapping fees or building legs, such as a missing body field
				// or a non-numeric amount, is reported as 90 with a fixed description instead of
				// the exception text.
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
		}
		catch (Exception e) {
			// Outer failure path: code 11 carries the exception message. The nested try stops a
			// failure in logging from escaping, so the method still returns the response.
			try{
			e.printStackTrace();
			jresponse.put("respcode", "11");
			jresponse.put("respdesc", e.getMessage());
			log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
			LogTransaction.call(jrequest, jresponse);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		// Reached on success with only txns set, or after the outer catch with code 11.
		return jresponse;
	}
	
	/**
	 * Builds legs in which the customer pays principal plus fee in one debit. Example: txnamount
	 * 1000 and fee 50 give totalamount 1050, so txn1 debits 1050 from the fixed account, txn2
	 * credits 1000 to craccount, and the 50 is then spread by updateFeesAgent2OtherBank's credit
	 * legs. A reversal swaps every D and C.
	 */
	private static JSONObject getpostingDataAgentCardtxnbank(JSONObject jrequest) throws Exception {

		JSONArray txns=new JSONArray(),jtxnfee=null;
		JSONObject jresponse = new JSONObject(),jfeetxn=null;
		boolean isreversal=false,feebool=false;
		
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// The return value is ignored; the call's only effect is to throw when jheader is absent.
		jrequest.getJSONObject("jheader");
		// Default failure code, replaced either by the fee method's code or by 00 below.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		
		// For these three service codes no principal legs are built here; the fee method adds a
		// fee debit against the payer's account instead.
		boolean offPosting=("AGNMERCHTXN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOWN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOTH".equals(jbody.getString("servicecode")));
		JSONObject txn1 =new JSONObject(),txn2 =null;
		// Read once and applied to both principal legs so that they flip together.
		isreversal=isReversalExists(jbody);
		BigDecimal totalamount=new BigDecimal(jbody.getString("txnamount"));
		BigDecimal txnamount=new BigDecimal(jbody.getString("txnamount"));
		
		// The fee is parsed as a BigDecimal, so a non-numeric fee throws and posting answers 90.
		if(jbody.has("feeinfo")){
			totalamount=totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool=true;
		}
		if(!offPosting){
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			// The debit side is a fixed account, not taken from the request; only its acctype
			// comes from dracctype.
			txn1.put("account", "9866094008");
				txn1.put("drcrflag", isreversal?"C":"D");
			txn1.put("acctype", jbody.getString("dracctype"));
			txn1.put("amount",totalamount.toString());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype","T");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", jbody.getString("drnarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
		
			txn2 =new JSONObject();
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("craccount"));
			txn2.put("drcrflag",isreversal?"D":"C");
			txn2.put("acctype",jbody.getString("cracctype"));
			txn2.put("amount",txnamount.toString());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype","T");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", jbody.getString("crnarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			// Principal debit goes first, then the credit; the fee legs are appended after them.
			txns.put(txn1);
			txns.put(txn2);
		}
		// With fees, the response code is the fee method's, and txns is attached only when that
		// code is 00. Without fees the principal legs alone are returned with 00, and when
		// offPosting also holds, that list is empty.
		if(feebool){
			jfeetxn=updateFeesAgent2OtherBank(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
		  if("00".equals(jfeetxn.getString("respcode")))
		  { 
			 jtxnfee=jfeetxn.getJSONArray("txns");
			 for(int i=0;i<jtxnfee.length();i++)
				 txns.put(jtxnfee.get(i));
			 jresponse.put("txns", txns);
		 }
		}
		else{
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}
		return jresponse;
	}
	

	/**
	 * Used when the agent bears the charge: the principal debit is txnamount alone, and a separate
	 * txn3 debits the fee from craccount. Example: txnamount 1000 and fee 50 give txn1 D 1000 on
	 * the fixed account, txn2 C 1000 to craccount and txn3 D 50 from craccount, followed by
	 * updateFeesAgent's share credits. It is only reached after posting has read chargetype from
	 * feeinfo, so feeinfo is present when txn3 reads the fee.
	 */
	private static JSONObject getpostingDataAgentCardCommonData(JSONObject jrequest) throws Exception {
		JSONArray txns=new JSONArray(),jtxnfee=null;
		JSONObject jresponse = new JSONObject(),jfeetxn=null;
		boolean feebool=false;
		
		JSONObject jbody = jrequest.getJSONObject("jbody");
		jrequest.getJSONObject("jheader");
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		
		boolean offPosting=("AGNMERCHTXN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOWN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOTH".equals(jbody.getString("servicecode")));
		if(jbody.has("feeinfo")){
			feebool=true;
		}
		JSONObject txn1 =new JSONObject(),txn2 =null,txn3=null;
		// Unlike in the bank builder, totalamount is never raised by the fee, so txn1 and txn2
		// carry the same amount.
		BigDecimal totalamount=new BigDecimal(jbody.getString("txnamount"));
		BigDecimal txnamount=new BigDecimal(jbody.getString("txnamount"));
		if(!offPosting){
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094008");
			// isReversalExists is called again for each leg on the same jbody; the fee leg txn3
			// takes the debit-side flag, as txn1 does.
			txn1.put("drcrflag",isReversalExists(jbody)?"C":"D");
			txn1.put("acctype", jbody.getString("dracctype"));
			txn1.put("amount",totalamount.toString());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype","T");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", jbody.getString("drnarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
		
			txn2 =new JSONObject();
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("craccount"));
			txn2.put("drcrflag",  isReversalExists(jbody)?"D":"C");
			txn2.put("acctype",jbody.getString("cracctype"));
			txn2.put("amount",txnamount.toString());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype","T");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", jbody.getString("crnarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn3=new JSONObject();
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", jbody.getString("craccount"));
			txn3.put("drcrflag",  isReversalExists(jbody)?"C":"D");
			txn3.put("acctype",jbody.getString("cracctype"));
			// The fee amount is copied as the raw string, with no trimming or BigDecimal parsing.
			txn3.put("amount",jbody.getJSONObject("feeinfo").getString("fee"));
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype","T");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", jbody.getString("crnarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txns.put(txn1);
			txns.put(txn2);
			txns.put(txn3);
		}
		// Follows the same result rules as the bank builder; updateFeesAgent also reads
		// ischarge2agent, which posting set to true on this path.
		if(feebool){
			jfeetxn=updateFeesAgent(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
		  if("00".equals(jfeetxn.getString("respcode")))
		  {
			 jtxnfee=jfeetxn.getJSONArray("txns");
			 for(int i=0;i<jtxnfee.length();i++)
				 txns.put(jtxnfee.get(i));
			 jresponse.put("txns", txns);
		 }
		}
		else{
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}
		return jresponse;
	}
	
	/**
	 * Builds the fee-distribution legs for the bank path from jbody.feeinfo: a fee debit for the
	 * off-posting service codes only, then share credits in the order subagent/agent, ceva, bank,
	 * superagent, thirdparty, vat. Each share leg is added only when its key exists and its
	 * trimmed value is not exactly "0", so a value like "0.00" still produces a leg. Returns 00
	 * with the txns array whenever no field lookup throws.
	 */
	public static JSONObject updateFeesAgent2OtherBank(JSONObject jbody) throws Exception {
		JSONObject jresponse = null;

		jresponse=new JSONObject();
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Exception in Fee Update");
			JSONObject feeValue = jbody.getJSONObject("feeinfo");

			System.out.println("Cardtxn|feevalue->" + feeValue);
			System.out.println("Cardtxn|jbody->" + jbody);
			// One reversal check drives every leg: the fee debit becomes C, every share credit
			// becomes D, and each leg records Y or N under reversal.
			boolean isreversal = isReversalExists(jbody);
			// A separate object for each leg keeps every appended entry distinct; legs whose
			// condition fails are simply never appended.
			JSONObject txn0 = new JSONObject();
			JSONObject txn1 = new JSONObject();
			JSONObject txn2 = new JSONObject();
			JSONObject txn3 = new JSONObject();
			JSONObject txn4 = new JSONObject();
			JSONObject txn5 = new JSONObject();
			JSONObject txn6 = new JSONObject();
			JSONObject txn7 = new JSONObject();
			JSONArray txns = new JSONArray();
			
			// Uses the same three service codes as offPosting in the builders: the principal legs
			// were skipped there, so here the full fee is debited from draccount with acctype S.
			boolean adddrpost = ("AGNMERCHTXN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOWN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOTH".equals(jbody.getString("servicecode")));
			
			if (adddrpost) {
				txn0.put("txnrefno", jbody.getString("txnrefno"));
				txn0.put("account", jbody.getString("draccount"));
				txn0.put("drcrflag",isreversal ? "C" : "D");
				txn0.put("acctype","S");
				txn0.put("amount", feeValue.getString("fee").trim());
				txn0.put("curreny", jbody.getString("curreny"));
				txn0.put("txntype", "F");
				txn0.put("txncode", jbody.getString("servicecode"));
				txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn0.put("narration", "Agent comm on "+jbody.getString("feenarration"));
				
				
				txn0.put("txnexactcode", jbody.getString("txnexactcode"));
				txn0.put("txnnano", jbody.getString("txnnano"));
				txn0.put("curbalance", "0");
				txn0.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn0);
			}

			// With a subagent share, the subagent is credited on craccount and the agent share
			// goes to agentac; without it, the agent share is credited to craccount. Example:
			// subagent "10" and agent "5" give C 10 to "0"+craccount and C 5 to "0"+agentac, while
			// subagent "0" and agent "5" give a single C 5 to "0"+craccount.
			if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {
				txn2.put("txnrefno", jbody.getString("txnrefno"));
				// The account number gets a literal 0 in front, as agentac and superagentac do
				// below.
				txn2.put("account", "0" + jbody.getString("craccount"));
				txn2.put("drcrflag",isreversal ? "D" : "C");
				txn2.put("acctype","W");
				txn2.put("amount", feeValue.getString("subagent").trim());
				txn2.put("curreny", jbody.getString("curreny"));
				txn2.put("txntype", "F");
				txn2.put("txncode", jbody.getString("servicecode"));
				txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn2.put("narration", "Agent comm on "+jbody.getString("feenarration"));
				txn2.put("txnexactcode", jbody.getString("txnexactcode"));
				txn2.put("txnnano", jbody.getString("txnnano"));
				txn2.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn2);
				// Checked only inside the subagent branch; agentac is read only here, so it is
				// needed only when both shares are non-zero.
				if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
					txn6.put("txnrefno", jbody.getString("txnrefno"));
					txn6.put("account", "0"+feeValue.getString("agentac"));
					txn6.put("drcrflag", isreversal ? "D" : "C");
					txn6.put("acctype","W");
					txn6.put("amount", feeValue.getString("agent").trim());
					txn6.put("curreny", jbody.getString("curreny"));
					txn6.put("txntype", "F");
					txn6.put("txncode", jbody.getString("servicecode"));
					txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn6.put("narration", "Agent comm on "+jbody.getString("feenarration"));
					txn6.put("txnexactcode", jbody.getString("txnexactcode"));
					txn6.put("txnnano", jbody.getString("txnnano"));
					txn6.put("reversal", (isreversal ? "Y" : "N"));
					txns.put(txn6);
				}
			} else {
				if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
					txn2.put("txnrefno", jbody.getString("txnrefno"));
					txn2.put("account", "0"+ jbody.getString("craccount"));
					txn2.put("drcrflag",isreversal ? "D" : "C");
					txn2.put("acctype", "W");
					txn2.put("amount", feeValue.getString("agent").trim());
					txn2.put("curreny", jbody.getString("curreny"));
					txn2.put("txntype", "F");
					txn2.put("txncode", jbody.getString("servicecode"));
					txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn2.put("narration", "Agent comm on "+jbody.getString("feenarration"));
					txn2.put("txnexactcode", jbody.getString("txnexactcode"));
					txn2.put("txnnano", jbody.getString("txnnano"));
					txn2.put("reversal", (isreversal ? "Y" : "N"));
					txns.put(txn2);
				}
			}
			// The account comes from a constant reached through the supertypes; the ceva, bank and
			// vat legs all use such constants.
			if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")) {
				txn3.put("txnrefno", jbody.getString("txnrefno"));
				txn3.put("account", CEVA_COMMISSION_ACNO);
				txn3.put("drcrflag", (isreversal ? "D" : "C"));
				txn3.put("acctype", "S");
				txn3.put("amount", feeValue.getString("ceva").trim());
				txn3.put("curreny", jbody.getString("curreny"));
				txn3.put("txntype", "F");
				txn3.put("txncode", jbody.getString("servicecode"));
				txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn3.put("narration", "Ceva comm on "+jbody.getString("feenarration"));
				txn3.put("txnexactcode", jbody.getString("txnexactcode"));
				txn3.put("txnnano", jbody.getString("txnnano"));
				txn3.put("curbalance", "0");
				txn3.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn3);
			}
			
			if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {
				txn4.put("txnrefno", jbody.getString("txnrefno"));
				txn4.put("account", BANK_COMMISSION_ACNO);
				txn4.put("drcrflag",isreversal ? "D" : "C");
				txn4.put("acctype","S");
				txn4.put("amount", feeValue.getString("bank").trim());
				txn4.put("curreny", jbody.getString("curreny"));
				txn4.put("txntype", "F");
				txn4.put("txncode", jbody.getString("servicecode"));
				txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn4.put("narration", "UBN comm on "+jbody.getString("feenarration"));
				txn4.put("txnexactcode", jbody.getString("txnexactcode"));
				txn4.put("txnnano", jbody.getString("txnnano"));
				txn4.put("curbalance", "0");
				txn4.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn4);
			}
			
			// The superagent account comes from feeinfo with a 0 in front, but unlike the agent
			// legs it is posted with acctype S.
			if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {
				txn5.put("txnrefno", jbody.getString("txnrefno"));
				txn5.put("account","0"+ feeValue.getString("superagentac"));
				txn5.put("drcrflag",isreversal ? "D" : "C");
				txn5.put("acctype","S");
				txn5.put("amount", feeValue.getString("superagent").trim());
				txn5.put("curreny", jbody.getString("curreny"));
				txn5.put("txntype", "F");
				txn5.put("txncode", jbody.getString("servicecode"));
				txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn5.put("narration", "SuperAgent comm on "+jbody.getString("feenarration"));
				txn5.put("txnexactcode", jbody.getString("txnexactcode"));
				txn5.put("txnnano", jbody.getString("txnnano"));
				txn5.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn5);
			}
			
			
			// The third-party share goes to a fixed account literal, not to a constant or a
			// request field.
			if(feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0"))
			{
				txn1.put("txnrefno", jbody.getString("txnrefno"));
				txn1.put("account", "9866094019");
				txn1.put("drcrflag",isreversal ? "D" : "C");
				txn1.put("acctype","S");
				txn1.put("amount", feeValue.getString("thirdparty").trim());
				txn1.put("curreny", jbody.getString("curreny"));
				txn1.put("txntype", "F");
				txn1.put("txncode", jbody.getString("servicecode"));
				txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn1.put("narration", "NIBBS fee on "+jbody.getString("feenarration"));
				txn1.put("txnexactcode", jbody.getString("txnexactcode"));
				txn1.put("txnnano", jbody.getString("txnnano"));
				txn1.put("curbalance", "0");
				txn1.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn1);
			}
			
	
			if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0") ) {
				txn7.put("txnrefno", jbody.getString("txnrefno"));
				txn7.put("account", VAT_ACCOUNT_NO);
				txn7.put("drcrflag",isreversal ? "D" : "C");
				txn7.put("acctype", "S");
				txn7.put("amount", feeValue.getString("vat").trim());
				txn7.put("curreny", jbody.getString("curreny"));
				txn7.put("txntype", "F");
				txn7.put("txncode", jbody.getString("servicecode"));
				txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn7.put("narration", "VAT on "+jbody.getString("feenarration"));
				txn7.put("txnexactcode", jbody.getString("txnexactcode"));
				txn7.put("txnnano", jbody.getString("txnnano"));
				txn7.put("curbalance", "0");
				txn7.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn7);
			}
			// The legs are returned, not posted; the calling builder appends them after any
			// principal legs.
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
		    jresponse.put("respdesc", "All Commision Account got Updated");

		
		return jresponse;
	}
	

	/**
	 * Builds the same fee split as updateFeesAgent2OtherBank, leg for leg, except for the account
	 * of the off-posting fee debit, which the ischarge2agent flag selects. Because getBoolean is
	 * used, jbody must carry ischarge2agent; posting sets it before either builder runs.
	 */
	public static JSONObject updateFeesAgent(JSONObject jbody) throws Exception {
		JSONObject jresponse = null;

		jresponse=new JSONObject();
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Exception in Fee Update");
			JSONObject feeValue = jbody.getJSONObject("feeinfo");

			System.out.println("Cardtxn|feevalue->" + feeValue);
			System.out.println("Cardtxn|jbody->" + jbody);
			boolean isreversal = isReversalExists(jbody);
			JSONObject txn0 = new JSONObject();
			JSONObject txn1 = new JSONObject();
			JSONObject txn2 = new JSONObject();
			JSONObject txn3 = new JSONObject();
			JSONObject txn4 = new JSONObject();
			JSONObject txn5 = new JSONObject();
			JSONObject txn6 = new JSONObject();
			JSONObject txn7 = new JSONObject();
			JSONArray txns = new JSONArray();
			
			boolean adddrpost = ("AGNMERCHTXN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOWN".equals(jbody.getString("servicecode"))||"AGNCRDFTXNOTH".equals(jbody.getString("servicecode")));
			
			if (adddrpost) {
				// The default payer is draccount; when posting marked the charge as the agent's,
				// the fee is debited from craccount instead. Example: ischarge2agent true with fee
				// 50 gives D 50 on craccount.
				String account=jbody.getString("draccount");
				if(jbody.getBoolean("ischarge2agent"))
					account= jbody.getString("craccount");
				txn0.put("txnrefno", jbody.getString("txnrefno"));
				txn0.put("account",account);
				txn0.put("drcrflag", isreversal ? "C" : "D");
				txn0.put("acctype", "S");
				txn0.put("amount", feeValue.getString("fee").trim());
				txn0.put("curreny", jbody.getString("curreny"));
				txn0.put("txntype", "F");
				txn0.put("txncode", jbody.getString("servicecode"));
				txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn0.put("narration", "Agent comm on "+jbody.getString("feenarration"));
				
				
				txn0.put("txnexactcode", jbody.getString("txnexactcode"));
				txn0.put("txnnano", jbody.getString("txnnano"));
				txn0.put("curbalance", "0");
				txn0.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn0);
			}

			// Subagent and agent routing matches updateFeesAgent2OtherBank, and agentac is read
			// only when both shares are non-zero.
			if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0"))  {
				txn2.put("txnrefno", jbody.getString("txnrefno"));
				txn2.put("account", "0" + jbody.getString("craccount"));
				txn2.put("drcrflag", isreversal ? "D" : "C");
				txn2.put("acctype", "W");
				txn2.put("amount", feeValue.getString("subagent").trim());
				txn2.put("curreny", jbody.getString("curreny"));
				txn2.put("txntype", "F");
				txn2.put("txncode", jbody.getString("servicecode"));
				txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn2.put("narration", "Agent comm on "+jbody.getString("feenarration"));
				txn2.put("txnexactcode", jbody.getString("txnexactcode"));
				txn2.put("txnnano", jbody.getString("txnnano"));
				txn2.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn2);
				if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
					txn6.put("txnrefno", jbody.getString("txnrefno"));
					txn6.put("account", "0"+feeValue.getString("agentac"));
					txn6.put("drcrflag", isreversal ? "D" : "C");
					txn6.put("acctype", "W");
					txn6.put("amount", feeValue.getString("agent").trim());
					txn6.put("curreny", jbody.getString("curreny"));
					txn6.put("txntype", "F");
					txn6.put("txncode", jbody.getString("servicecode"));
					txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn6.put("narration", "Agent comm on "+jbody.getString("feenarration"));
					txn6.put("txnexactcode", jbody.getString("txnexactcode"));
					txn6.put("txnnano", jbody.getString("txnnano"));
					txn6.put("reversal", (isreversal ? "Y" : "N"));
					txns.put(txn6);
				}
			} else if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
					txn2.put("txnrefno", jbody.getString("txnrefno"));
					txn2.put("account", "0"+jbody.getString("craccount"));
					txn2.put("drcrflag",isreversal ? "D" : "C");
					txn2.put("acctype", "W");
					txn2.put("amount", feeValue.getString("agent").trim());
					txn2.put("curreny", jbody.getString("curreny"));
					txn2.put("txntype", "F");
					txn2.put("txncode", jbody.getString("servicecode"));
					txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn2.put("narration", "Agent comm on "+jbody.getString("feenarration"));
					txn2.put("txnexactcode", jbody.getString("txnexactcode"));
					txn2.put("txnnano", jbody.getString("txnnano"));
					txn2.put("reversal", (isreversal ? "Y" : "N"));
					txns.put(txn2);
			}
			// The remaining share legs (ceva, bank, superagent, thirdparty, vat) follow in the
			// same order and with the same zero-skip rule as in the bank-path method.
			if(feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0"))
			{
				txn3.put("txnrefno", jbody.getString("txnrefno"));
				txn3.put("account", CEVA_COMMISSION_ACNO);
				txn3.put("drcrflag", (isreversal ? "D" : "C"));
				txn3.put("acctype", "S");
				txn3.put("amount", feeValue.getString("ceva").trim());
				txn3.put("curreny", jbody.getString("curreny"));
				txn3.put("txntype", "F");
				txn3.put("txncode", jbody.getString("servicecode"));
				txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn3.put("narration", "Ceva comm on "+jbody.getString("feenarration"));
				txn3.put("txnexactcode", jbody.getString("txnexactcode"));
				txn3.put("txnnano", jbody.getString("txnnano"));
				txn3.put("curbalance", "0");
				txn3.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn3);
			}
			
			if(feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0"))
			{
				txn4.put("txnrefno", jbody.getString("txnrefno"));
				txn4.put("account", BANK_COMMISSION_ACNO);
				txn4.put("drcrflag",isreversal ? "D" : "C");
				txn4.put("acctype", "S");
				txn4.put("amount", feeValue.getString("bank").trim());
				txn4.put("curreny", jbody.getString("curreny"));
				txn4.put("txntype", "F");
				txn4.put("txncode", jbody.getString("servicecode"));
				txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn4.put("narration", "UBN comm on "+jbody.getString("feenarration"));
				txn4.put("txnexactcode", jbody.getString("txnexactcode"));
				txn4.put("txnnano", jbody.getString("txnnano"));
				txn4.put("curbalance", "0");
				txn4.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn4);
			}
	
			
			if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {
				txn5.put("txnrefno", jbody.getString("txnrefno"));
				txn5.put("account","0"+ feeValue.getString("superagentac"));
				txn5.put("drcrflag", isreversal ? "D" : "C");
				txn5.put("acctype", "S");
				txn5.put("amount", feeValue.getString("superagent").trim());
				txn5.put("curreny", jbody.getString("curreny"));
				txn5.put("txntype", "F");
				txn5.put("txncode", jbody.getString("servicecode"));
				txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn5.put("narration", "SuperAgent comm on "+jbody.getString("feenarration"));
				txn5.put("txnexactcode", jbody.getString("txnexactcode"));
				txn5.put("txnnano", jbody.getString("txnnano"));
				txn5.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn5);
			}
			
			
			if(feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0"))
			{
				txn1.put("txnrefno", jbody.getString("txnrefno"));
				txn1.put("account", "9866094019");
				txn1.put("drcrflag",isreversal ? "D" : "C");
				txn1.put("acctype", "S");
				txn1.put("amount", feeValue.getString("thirdparty").trim());
				txn1.put("curreny", jbody.getString("curreny"));
				txn1.put("txntype", "F");
				txn1.put("txncode", jbody.getString("servicecode"));
				txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn1.put("narration", "NIBBS fee on "+jbody.getString("feenarration"));
				txn1.put("txnexactcode", jbody.getString("txnexactcode"));
				txn1.put("txnnano", jbody.getString("txnnano"));
				txn1.put("curbalance", "0");
				txn1.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn1);
			}
			

			if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {
				txn7.put("txnrefno", jbody.getString("txnrefno"));
				txn7.put("account", VAT_ACCOUNT_NO);
				txn7.put("drcrflag", isreversal ? "D" : "C");
				txn7.put("acctype", "S");
				txn7.put("amount", feeValue.getString("vat").trim());
				txn7.put("curreny", jbody.getString("curreny"));
				txn7.put("txntype", "F");
				txn7.put("txncode", jbody.getString("servicecode"));
				txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn7.put("narration", "VAT on "+jbody.getString("feenarration"));
				txn7.put("txnexactcode", jbody.getString("txnexactcode"));
				txn7.put("txnnano", jbody.getString("txnnano"));
				txn7.put("curbalance", "0");
				txn7.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn7);
			}
			// Returns 00 whenever every required field was present; a missing key throws to the
			// builder and on to posting's 90 path.
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
		    jresponse.put("respdesc", "All Commision Account got Updated");

		
		return jresponse;
	}
}
