/*
 * Turns an agent wallet transfer to another bank into a list of ledger entries and returns them in
 * a response JSON. posting reads jheader and jbody, stops early when the fee lookup in feeinfo
 * carries a non-"00" respcode, runs NarrationManager and the fee wrapper, then picks the
 * common-mode or normal builder by requesttype. Each builder emits a debit of amount plus fee from
 * draccount and a credit of the bare amount to a fixed account, then appends the fee-share entries
 * from its matching updateFees method. posting's exits log elapsed time and pass request and
 * response to LogTransaction.call before returning.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.support.service.AgentInformation;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * isReversalExists and the commission account constants such as VAT_ACCOUNT_NO are not declared
 * here; they resolve through the TransactionsHelper superclass or the ErrorConstants interface.
 */
public class FundTransferOtherBank extends TransactionsHelper implements ErrorConstants {

	private static Logger log = Logger.getLogger(FundTransferOtherBank.class);

	/**
	 * Entry point: the response holds respcode and respdesc on failure, or the generated txns
	 * array on success. Codes seen by the caller are a pass-through of a non-"00" fee or builder
	 * code, "90" for errors while building entries, and "11" with the exception message for
	 * failures outside the inner try. The success path copies only txns into the response, not the
	 * builder's respcode.
	 */
	public static JSONObject posting(JSONObject jrequest) {

		// Start time, used by every TUT log line to report elapsed milliseconds.
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		// jlog starts empty so the outer catch can still build its log line when a failure happens
		// before the header is read.
		String jlog = "";
		try {

			jresponse = new JSONObject();

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Mutates the caller's jbody, so every helper that later receives jrequest sees
			// custtype AGENT.
			jbody.put("custtype", "AGENT");
			// jlog is a per-request prefix put on every debug line, so one request's lines can be
			// grouped.
			jlog = jheader.getString("jlog");

			log.debug(jlog + "jrequest->" + jrequest);

			// org.json's getJSONObject throws when feeinfo is missing or not an object, so a
			// request without it ends in the outer catch with respcode "11".
			JSONObject feeinfo = jbody.getJSONObject("feeinfo");

			log.debug(jlog + "feeinfo->" + feeinfo);

			if (feeinfo != null) {

				// A failed fee lookup ends the request here with the lookup's own code and text;
				// no entries are built.
				if (!"00".equals(feeinfo.getString("respcode"))) {
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				} else {
					jbody.put("feeinfo", feeinfo);
				}
			}

			// Runs before any builder reads drnarration, crnarration or feenarration from jbody;
			// it sits outside the inner try, so an exception here yields "11" rather than "90".
			NarrationManager.call(jrequest);

			JSONArray txns = null;

			// Any exception from fee wrapping or entry building is reported as "90" Error In
			// Request Data, which separates bad request data from the "11" failures of the outer
			// block.
			try {

				if(feeinfo != null){
					// feeWrapper receives the fee object and the caller's userid; the object is
					// stored back into jbody because both builders read the fee from jbody, not
					// from this local.
					AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}
				JSONObject jresp = null;
				// The comparison is exact and case-sensitive: only "COMMONMODE" selects the
				// common-mode builder, any other value selects the normal one, and a missing
				// requesttype throws into the "90" catch.
				if ("COMMONMODE".equals(jheader.getString("requesttype"))) {
					jresp = getpostingDataAgentW2OtherbankCmode(jrequest);
				} else {
					jresp = getpostingDataAgentW2Otherbank(jrequest);
				}

				log.debug(jlog + "|jresp-txns->" + jresp);

				// Builders start from "96" and only switch to "00" once their entries are
				// complete, so a builder that stops early surfaces its code here.
				if (!"00".equals(jresp.getString("respcode"))) {
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}

				// Guards a "00" result that still carries no entries, which would otherwise reach
				// the caller as an empty success.
				if (!jresp.has("txns")) {
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}

				// The array is handed over as is; posting adds nothing to it.
				txns = jresp.getJSONArray("txns");
				jresponse.put("txns", txns);

			} catch (Exception e) {
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

		} catch (Exception e) {
			// The nested try keeps a failure while filling or logging the error response from
			// escaping; jresponse is returned whatever state it reached.
			try {
				e.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return jresponse;
		}

		// Normal exit, reached only after txns has been put into the response.
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		LogTransaction.call(jrequest, jresponse);
		return jresponse;
	}

	/**
	 * Normal-mode builder. Example: txnamount "1000.00" and fee "52.50" give a debit of "1052.50"
	 * on draccount and a credit of "1000.00" to the fixed account, then the fee shares are
	 * appended. With a reversal the two main flags swap, so the agent is credited back and the
	 * fixed account debited.
	 */
	private static JSONObject getpostingDataAgentW2Otherbank(JSONObject jrequest) throws Exception {

		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");

		// Default failure result, replaced only when the entries are complete.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		JSONObject txn1 = new JSONObject();

		// Read once and applied to both main legs, and again inside the fee builder for the fee
		// legs.
		boolean isreversal = isReversalExists(jbody);

		// BigDecimal keeps exact decimal sums and the input scale; a non-numeric txnamount or fee
		// throws NumberFormatException, which posting turns into "90".
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));

		// The debit leg carries amount plus fee, while the credit leg carries only the amount; the
		// fee difference is distributed by the fee-share entries built later.
		if (jbody.has("feeinfo")) {
			totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool = true;
		}

		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		// "D" for a normal posting, "C" when the transaction is a reversal; txn2 uses the opposite
		// flag so the two legs balance.
		txn1.put("drcrflag", isreversal ? "C" : "D");
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		// A missing updateddrcurbal falls back to "0" rather than failing.
		if (jbody.has("updateddrcurbal")) {
			txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn1.put("curbalance", "0");
		}

		JSONObject txn2 = new JSONObject();

		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// The credit leg goes to a literal account number, not to a request field; only its
		// acctype comes from cracctype.
		txn2.put("account", "9866094008");
		txn2.put("drcrflag", isreversal ? "D" : "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		// The credit leg takes its curbalance from the same updateddrcurbal field as the debit
		// leg.
		if (jbody.has("updateddrcurbal")) {
			txn2.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn2.put("curbalance", "0");
		}

		// Order in the array is debit leg, credit leg, then the fee legs in the order the fee
		// builder produced them.
		txns.put(txn1);
		txns.put(txn2);

		// With a fee, the response code comes from the fee builder; the entries are attached only
		// when it reports "00", so posting otherwise sees no txns and returns that code.
		if (feebool) {
			JSONObject jfeetxn = updateFeesAgent2OtherBank(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			if ("00".equals(jfeetxn.getString("respcode"))) {
				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				// Copies each fee entry after the two main legs, keeping the fee builder's order.
				for (int i = 0; i < jtxns.length(); i++) {
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns", txns);
				return jresponse;
			}
		} else {
			// No fee: the two main legs are the complete result.
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}
		return jresponse;
	}

	/**
	 * Builds one entry per non-zero fee share, each moving that share to its account: credit
	 * normally, debit on reversal, with reversal marked Y or N. Appended order is subagent or
	 * agent, ceva, bank, superagent, thirdparty, vat; the txn1 to txn7 names do not follow that
	 * order. Exceptions from missing jbody fields propagate to the caller.
	 */
	public static JSONObject updateFeesAgent2OtherBank(JSONObject jbody) throws Exception {

		JSONObject jresponse = null;
		jresponse = new JSONObject();
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");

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

		// A share is skipped only when its key is absent or its trimmed value is exactly "0"; a
		// value such as "0.00" still produces an entry.
		if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {

			txn2.put("txnrefno", jbody.getString("txnrefno"));
			// Wallet accounts get a leading "0", e.g. draccount "12345" becomes "012345"; the same
			// prefix is applied to agentac and superagentac.
			txn2.put("account", "0".concat(jbody.getString("draccount")));
			txn2.put("drcrflag", isreversal ? "D" : "C");
			txn2.put("acctype", "W");
			// When a subagent share exists, it goes to the drawing wallet, and the agent share
			// goes separately to agentac.
			txn2.put("amount", feeValue.getString("subagent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn2);

			// Checked only inside the subagent branch; without a subagent share the else branch
			// below credits the agent share to draccount instead.
			if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", "0".concat(feeValue.getString("agentac")));
				txn6.put("drcrflag", (isreversal ? "D" : "C"));
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn6);
			}

		} else {

			// No subagent share: the agent share goes to the drawing wallet itself, built in txn2,
			// and agentac is not read.
			if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {

				txn2.put("txnrefno", jbody.getString("txnrefno"));
				txn2.put("account", "0".concat(jbody.getString("draccount")));
				txn2.put("drcrflag", isreversal ? "D" : "C");
				txn2.put("acctype", "W");
				txn2.put("amount", feeValue.getString("agent").trim());
				txn2.put("curreny", jbody.getString("curreny"));
				txn2.put("txntype", "F");
				txn2.put("txncode", jbody.getString("servicecode"));
				txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn2.put("txnexactcode", jbody.getString("txnexactcode"));
				txn2.put("txnnano", jbody.getString("txnnano"));
				txn2.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn2);
			}
		}

		// From here on each share is checked independently of the agent branch; these legs use
		// acctype "S", while the wallet legs above use "W".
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
			txn3.put("narration", "Ceva comm on " + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn3);
		}

		if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {

			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", (isreversal ? "D" : "C"));
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "UBN comm on " + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn4);
		}

		if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {

			txn5.put("txnrefno", jbody.getString("txnrefno"));
			// Unlike ceva, bank and vat, the superagent target comes from the fee data, prefixed
			// with "0", yet uses acctype "S".
			txn5.put("account", "0".concat(feeValue.getString("superagentac")));
			txn5.put("drcrflag", (isreversal ? "D" : "C"));
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "SuperAgent comm on " + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn5);
		}

		if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")) {

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			// Fixed literal account for the thirdparty share, like the credit account of the main
			// legs.
			txn1.put("account", "9866094019");
			txn1.put("drcrflag", (isreversal ? "D" : "C"));
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "NIBBS fee on " + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn1);
		}

		if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {

			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", (isreversal ? "D" : "C"));
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration", "VAT on " + jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn7);
		}

		// Reached only when no field lookup threw, so a returned result carries "00" and the array
		// may be empty when every share is absent or "0".
		jresponse.put("txns", txns);

		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");

		return jresponse;
	}

	/**
	 * Common-mode builder: same two main legs and amount-plus-fee debit as the normal builder, but
	 * the main flags are fixed at D and C without a reversal check, and curbalance is always "0".
	 * The fee legs, built by the common-mode fee builder, still follow isReversalExists.
	 */
	private static JSONObject getpostingDataAgentW2OtherbankCmode(JSONObject jrequest) throws Exception {

		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");

		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		JSONObject txn1 = new JSONObject();

		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));

		if (jbody.has("feeinfo")) {
			totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool = true;
		}

		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		// No reversal swap here, unlike the normal builder.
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
		// updateddrcurbal is not read in this mode.
		txn1.put("curbalance", "0");

		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", "9866094008");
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
		txn2.put("curbalance", "0");

		txns.put(txn1);
		txns.put(txn2);

		if (feebool) {
			// Same handling as the normal builder: entries are attached only on a "00" fee result.
			JSONObject jfeetxn = updateFeesAgent2OtherBankCmode(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			if ("00".equals(jfeetxn.getString("respcode"))) {
				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				for (int i = 0; i < jtxns.length(); i++) {
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns", txns);
				return jresponse;
			}
		} else {
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}
		return jresponse;
	}

	/**
	 * Common-mode fee builder; its branches, accounts, skip rule and entry order match
	 * updateFeesAgent2OtherBank, including the reversal handling that the common-mode main legs do
	 * not use.
	 */
	public static JSONObject updateFeesAgent2OtherBankCmode(JSONObject jbody) throws Exception {

		JSONObject jresponse = null;
		jresponse = new JSONObject();
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");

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

		// Subagent present: subagent share to "0" plus draccount, agent share to "0" plus agentac;
		// otherwise the agent share goes to "0" plus draccount.
		if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {

			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", "0".concat(jbody.getString("draccount")));
			txn2.put("drcrflag", isreversal ? "D" : "C");
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("subagent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn2);

			if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", "0".concat(feeValue.getString("agentac")));
				txn6.put("drcrflag", (isreversal ? "D" : "C"));
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn6);
			}

		} else {

			if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {

				txn2.put("txnrefno", jbody.getString("txnrefno"));
				txn2.put("account", "0".concat(jbody.getString("draccount")));
				txn2.put("drcrflag", isreversal ? "D" : "C");
				txn2.put("acctype", "W");
				txn2.put("amount", feeValue.getString("agent").trim());
				txn2.put("curreny", jbody.getString("curreny"));
				txn2.put("txntype", "F");
				txn2.put("txncode", jbody.getString("servicecode"));
				txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn2.put("txnexactcode", jbody.getString("txnexactcode"));
				txn2.put("txnnano", jbody.getString("txnnano"));
				txn2.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn2);
			}
		}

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
			txn3.put("narration", "Ceva comm on " + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn3);
		}

		if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {

			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", (isreversal ? "D" : "C"));
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "UBN comm on " + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn4);
		}

		if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {

			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", "0".concat(feeValue.getString("superagentac")));
			txn5.put("drcrflag", (isreversal ? "D" : "C"));
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "SuperAgent comm on " + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn5);
		}

		if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")) {

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094019");
			txn1.put("drcrflag", (isreversal ? "D" : "C"));
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "NIBBS fee on " + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn1);
		}

		// Last share appended, so on a full fee split the vat entry is the final element of the
		// array.
		if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {

			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", (isreversal ? "D" : "C"));
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration", "VAT on " + jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn7);
		}

		// Replaces the "99" default; posting appends these entries after the two main legs.
		jresponse.put("txns", txns);

		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");

		return jresponse;
	}

}
