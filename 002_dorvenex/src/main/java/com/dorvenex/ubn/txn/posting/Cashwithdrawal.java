/*
 * Builds the ledger legs for an agent cash withdrawal. posting marks the request body as an AGENT
 * request, fetches fees and runs narration setup. getpostingDataAgentWFromCustW then builds a
 * debit and a credit for principal plus fee, and updateFeesAgentWFromCustW appends the fee and
 * commission legs. All three methods share the request's jbody object, which posting changes
 * (custtype, feeinfo) before the builders read it. Each failure path records its response through
 * LogTransaction.call before returning, while the success path returns the legs without that call.
 * A reversal on the body swaps every debit/credit flag the builders produce.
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
 * Holds only static methods and no instance state; the account constants used for the commission
 * legs are inherited rather than declared here.
 */
public class Cashwithdrawal extends TransactionsHelper implements QueryBase, ErrorConstants {
    private static Logger log = Logger.getLogger(Cashwithdrawal.class);

    /**
     * Returns a JSONObject that on failure carries respcode and respdesc, and on success carries
     * the txns array built by the helpers. Failures in fee lookup or leg building come back as the
     * helper's own code, as "90", or, for anything thrown outside the inner block, as "11" with
     * the exception message.
     */
    public static JSONObject posting(JSONObject jrequest) {
        // Start time for the TUT figure written to the debug log on each exit, the elapsed
        // milliseconds since entry.
        long stime = System.currentTimeMillis();
        JSONObject jresponse = null;
        String jlog = "";
        try {
            // Created before anything that can throw, so the outer catch can always put its error
            // code into it.
            jresponse = new JSONObject();
            JSONObject jheader = jrequest.getJSONObject("jheader");
            JSONObject jbody = jrequest.getJSONObject("jbody");
            // Written into the shared body before getFees and the builders see the request, so
            // everything downstream receives the request as an AGENT one.
            jbody.put("custtype", "AGENT");
            // Prefix of userid and flowid from the header that tags every log line of this
            // request; a missing header key throws here and lands in the outer catch as respcode
            // "11".
            jlog = "6.0.0|" + jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";
            log.debug(jlog + "jrequest->" + jrequest);

            // A null result is allowed and means no feeinfo is placed on the body, so the builders
            // post the principal legs only.
            JSONObject feeinfo = TransactionsHelper.getFees(jrequest);
            log.debug(jlog + "feeinfo->" + feeinfo);
            if (feeinfo != null) {
                // Any fee response other than "00" ends the request with the fee service's own
                // code and description, before narration or legs are produced.
                if (!"00".equals(feeinfo.getString("respcode"))) {
                    jresponse.put("respcode", feeinfo.getString("respcode"));
                    jresponse.put("respdesc", feeinfo.getString("respdesc"));
                    log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                    LogTransaction.call(jrequest, jresponse);
                    return jresponse;
                }
                jbody.put("feeinfo", feeinfo);
            }
            // Runs after feeinfo is on the body and before the legs are built, which read
            // drnarration, crnarration and feenarration from jbody; if any of those keys is
            // absent, getString throws and the inner catch answers "90".
            NarrationManager.call(jrequest);
            JSONArray txns = null;
            try {
                if (feeinfo != null) {
                    // feeWrapper is given the feeinfo object and the user id, and its return value
                    // is not used; the put below stores feeinfo on the body again as it stands
                    // after that call.
                    AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
                    jbody.put("feeinfo", feeinfo);
                }
                JSONObject jresp = getpostingDataAgentWFromCustW(jrequest);
                log.debug(jlog + "jresp->" + jresp);
                // A builder code other than "00" is passed through unchanged, for example the "96"
                // default or a fee-update code.
                if (!"00".equals(jresp.getString("respcode"))) {
                    jresponse.put("respcode", jresp.getString("respcode"));
                    jresponse.put("respdesc", jresp.getString("respdesc"));
                    log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                    LogTransaction.call(jrequest, jresponse);
                    return jresponse;
                }
                // A "00" result with no txns array is still a failure, reported as "90".
                if (!jresp.has("txns")) {
                    jresponse.put("respcode", "90");
                    jresponse.put("respdesc", "txns generation problem");
                    log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                    LogTransaction.call(jrequest, jresponse);
                    return jresponse;
                }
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
            // The error reply is itself wrapped in a try, because put or logging can throw here
            // and the method must still reach its return.
            try {
                e.printStackTrace();
                jresponse.put("respcode", "11");
                jresponse.put("respdesc", e.getMessage());
                log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                LogTransaction.call(jrequest, jresponse);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return jresponse;
    }

    /**
     * Starts from the "96" failure default, so only an explicit success path below replaces it.
     * Both principal legs carry txnamount plus any fee. For example, txnamount 1000 and fee 50
     * give 1050, debited from draccount and credited to craccount; the fee leg then debits
     * craccount by 50, leaving it 1000 up overall.
     */
    private static JSONObject getpostingDataAgentWFromCustW(JSONObject jrequest)
            throws Exception {
        JSONArray txns = new JSONArray();
        JSONObject jresponse = new JSONObject();
        boolean feebool = false;
        JSONObject jbody = jrequest.getJSONObject("jbody");
        jresponse.put("respcode","96");
        jresponse.put("respdesc","System Error-Posting Failed");
        boolean isreversal = false;
        // A reversal makes the draccount leg "C" and the craccount leg "D", undoing the original
        // direction with the same amounts.
        if (TransactionsHelper.isReversalExists(jbody)) {
            isreversal = true;
        }
        JSONObject txn1 = new JSONObject();
        // Parsed with BigDecimal so that adding the fee keeps the exact decimal digits; a
        // non-numeric txnamount or fee throws NumberFormatException to the caller.
        BigDecimal totalamount = new BigDecimal(jbody
                .getString("txnamount"));

        // Tests for the key only, so a feeinfo whose fee is "0" still sets feebool and goes
        // through the fee builder, which then skips the zero fee leg.
        if (jbody.has("feeinfo")) {
            totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
            feebool = true;
        }
        txn1.put("txnrefno", jbody.getString("txnrefno"));
        txn1.put("account",jbody.getString("draccount"));
        txn1.put("drcrflag", isreversal ? "C" : "D");
        txn1.put("acctype",jbody.getString("dracctype"));
        txn1.put("amount",totalamount.toString());
        txn1.put("curreny", jbody.getString("curreny"));
        txn1.put("txntype", "T");
        txn1.put("txncode", jbody.getString("servicecode"));
        txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
        txn1.put("narration", jbody.getString("drnarration"));
        txn1.put("txnexactcode", jbody.getString("txnexactcode"));
        txn1.put("txnnano", jbody.getString("txnnano"));
        // Missing reversal keys default to "N"; the same default is used on every leg in this
        // file.
        txn1.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");

        JSONObject txn2 = new JSONObject();
        txn2.put("txnrefno", jbody.getString("txnrefno"));
        txn2.put("account", jbody.getString("craccount"));
        txn2.put("drcrflag", isreversal ? "D" : "C");
        txn2.put("acctype", jbody.getString("cracctype"));
        txn2.put("amount", totalamount.toString());
        txn2.put("curreny", jbody.getString("curreny"));
        txn2.put("txntype", "T");
        txn2.put("txncode", jbody.getString("servicecode"));
        txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
        txn2.put("narration", jbody.getString("crnarration"));
        txn2.put("txnexactcode", jbody.getString("txnexactcode"));
        txn2.put("txnnano", jbody.getString("txnnano"));
        txn2.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
        // Order matters to callers reading the array: the debit leg first, then the credit leg,
        // then any fee legs.
        txns.put(txn1);
        txns.put(txn2);
        // The fee builder's code and description overwrite the "96" default, and its legs are
        // appended only when it returns "00".
        if (feebool) {
            JSONObject jfeetxn = updateFeesAgentWFromCustW(jbody);
            jresponse.put("respcode",jfeetxn.getString("respcode"));
            jresponse.put("respdesc",jfeetxn.getString("respdesc"));
            if("00".equals(jfeetxn.getString("respcode"))) {
                JSONArray jtxns = jfeetxn.getJSONArray("txns");
                for (int i = 0; i < jtxns.length(); i++) {
                    txns.put(jtxns.get(i));
                }
                jresponse.put("txns", txns);
                return jresponse;
            }
        }else{
            jresponse.put("txns", txns);
            jresponse.put("respcode","00");
            jresponse.put("respdesc","OK");
        }
        return jresponse;
    }

    /**
     * Begins from a "99" default but in this code always reaches the final "00" unless a getString
     * on a missing key throws first. Each share in feeinfo produces one leg only when the key
     * exists and its trimmed string is not exactly "0", so "0.00" still produces a leg. Leg order
     * is fee, subagent or agent, agent, ceva, bank, superagent, vat.
     */
    public static JSONObject updateFeesAgentWFromCustW(JSONObject jbody)
            throws Exception {
        JSONObject jresponse = null;
        jresponse = new JSONObject();
        jresponse.put("respcode", "99");
        jresponse.put("respdesc", "Exception in Fee Update");
        JSONObject feeValue = jbody.getJSONObject("feeinfo");
        JSONObject txn0 = new JSONObject();
        JSONObject txn1 = new JSONObject();
        JSONObject txn2 = new JSONObject();
        JSONObject txn3 = new JSONObject();
        JSONObject txn4 = new JSONObject();
        JSONObject txn5 = new JSONObject();
        JSONObject txn6 = new JSONObject();
        JSONArray txns = new JSONArray();
        boolean isreversal = false;
        if (TransactionsHelper.isReversalExists(jbody)) {
            isreversal = true;
        }
        // The fee leg debits the craccount wallet (acctype "W"), taking back the fee that the
        // principal credit already included.
        if ((feeValue.has("fee")) && (!feeValue.getString("fee").trim().equals("0"))) {
            txn0.put("txnrefno", jbody.getString("txnrefno"));
            txn0.put("account", jbody.getString("craccount"));
            txn0.put("drcrflag", isreversal ? "C" : "D");
            txn0.put("acctype", "W");
            txn0.put("amount", feeValue.getString("fee").trim());
            txn0.put("curreny", jbody.getString("curreny"));
            txn0.put("txntype", "F");
            txn0.put("txncode", jbody.getString("servicecode"));
            txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn0.put("narration", jbody.getString("feenarration"));
            txn0.put("txnexactcode", jbody.getString("txnexactcode"));
            txn0.put("txnnano", jbody.getString("txnnano"));
            txn0.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn0);
        }

        // The agent-side credit accounts are formed by prefixing "0" to craccount, agentac or
        // superagentac as given.
        String accountno = jbody.getString("craccount");
        // When a subagent share exists, that share goes to the prefixed craccount, and a nonzero
        // agent share is credited separately to the prefixed agentac.
        if ((feeValue.has("subagent")) && (!feeValue.getString("subagent").trim().equals("0"))) {
            txn2.put("txnrefno", jbody.getString("txnrefno"));
            txn2.put("account", "0" + accountno);
            txn2.put("drcrflag", isreversal ? "D" : "C");
            txn2.put("acctype", "W");
            txn2.put("amount", feeValue.getString("subagent").trim());
            txn2.put("curreny", jbody.getString("curreny"));
            txn2.put("txntype", "F");
            txn2.put("txncode", jbody.getString("servicecode"));
            txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn2.put("narration", "Agent Comm on " + jbody.getString("feenarration"));
            txn2.put("txnexactcode", jbody.getString("txnexactcode"));
            txn2.put("txnnano", jbody.getString("txnnano"));
            txn2.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn2);
            if ((feeValue.has("agent")) && (!feeValue.getString("agent").trim().equals("0"))) {
                txn6.put("txnrefno", jbody.getString("txnrefno"));
                txn6.put("account", "0" + feeValue.getString("agentac"));
                txn6.put("drcrflag", isreversal ? "D" : "C");
                txn6.put("acctype", "W");
                txn6.put("amount", feeValue.getString("agent").trim());
                txn6.put("curreny", jbody.getString("curreny"));
                txn6.put("txntype", "F");
                txn6.put("txncode", jbody.getString("servicecode"));
                txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
                txn6.put("narration", "Agent Comm on" + jbody.getString("feenarration"));
                txn6.put("txnexactcode", jbody.getString("txnexactcode"));
                txn6.put("txnnano", jbody.getString("txnnano"));
                txn6.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
                txns.put(txn6);
            }
        } else if ((feeValue.has("agent")) && (!feeValue.getString("agent").trim().equals("0"))) {
            txn2.put("txnrefno", jbody.getString("txnrefno"));
            txn2.put("account", "0" + accountno);
            txn2.put("drcrflag", isreversal ? "D" : "C");
            txn2.put("acctype", "W");
            txn2.put("amount", feeValue.getString("agent").trim());
            txn2.put("curreny", jbody.getString("curreny"));
            txn2.put("txntype", "F");
            txn2.put("txncode", jbody.getString("servicecode"));
            txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn2.put("narration", "Agent Comm on" + jbody.getString("feenarration"));
            txn2.put("txnexactcode", jbody.getString("txnexactcode"));
            txn2.put("txnnano", jbody.getString("txnnano"));
            txn2.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn2);
        }
        // The ceva, bank, superagent and vat legs use acctype "S" and set curbalance "0", which
        // the wallet legs above do not. For example, shares of ceva 5 and bank 10 add two credits
        // of 5 and 10 to the inherited commission accounts.
        if ((feeValue.has("ceva")) && (!feeValue.getString("ceva").trim().equals("0"))) {
            txn3.put("txnrefno", jbody.getString("txnrefno"));
            txn3.put("account", CEVA_COMMISSION_ACNO);
            txn3.put("drcrflag", isreversal ? "D" : "C");
            txn3.put("acctype", "S");
            txn3.put("amount", feeValue.getString("ceva").trim());
            txn3.put("curreny", jbody.getString("curreny"));
            txn3.put("txntype", "F");
            txn3.put("txncode", jbody.getString("servicecode"));
            txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn3.put("narration", "Ceva Comm on " + jbody.getString("feenarration"));
            txn3.put("txnexactcode", jbody.getString("txnexactcode"));
            txn3.put("txnnano", jbody.getString("txnnano"));
            txn3.put("curbalance", "0");
            txn3.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn3);
        }
        if ((feeValue.has("bank")) && (!feeValue.getString("bank").trim().equals("0"))) {
            txn4.put("txnrefno", jbody.getString("txnrefno"));
            txn4.put("account", BANK_COMMISSION_ACNO);
            txn4.put("drcrflag", isreversal ? "D" : "C");
            txn4.put("acctype", "S");
            txn4.put("amount", feeValue.getString("bank").trim());
            txn4.put("curreny", jbody.getString("curreny"));
            txn4.put("txntype", "F");
            txn4.put("txncode", jbody.getString("servicecode"));
            txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn4.put("narration", "Bank Comm on " + jbody.getString("feenarration"));
            txn4.put("txnexactcode", jbody.getString("txnexactcode"));
            txn4.put("txnnano", jbody.getString("txnnano"));
            txn4.put("curbalance", "0");
            txn4.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn4);
        }
        if ((feeValue.has("superagent")) && (!feeValue.getString("superagent").trim().equals("0"))) {
            txn5.put("txnrefno", jbody.getString("txnrefno"));
            txn5.put("account", "0" + feeValue.getString("superagentac"));
            txn5.put("drcrflag", isreversal ? "D" : "C");
            txn5.put("acctype", "S");
            txn5.put("amount", feeValue.getString("superagent").trim());
            txn5.put("curreny", jbody.getString("curreny"));
            txn5.put("txntype", "F");
            txn5.put("txncode", jbody.getString("servicecode"));
            txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn5.put("narration", "Super Agent Comm on " + jbody.getString("feenarration"));
            txn5.put("txnexactcode", jbody.getString("txnexactcode"));
            txn5.put("txnnano", jbody.getString("txnnano"));
            txn5.put("curbalance", "0");
            txn5.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn5);
        }
        // The VAT leg is built in txn1 but appended last, after the superagent leg.
        if ((feeValue.has("vat")) && (!feeValue.getString("vat").trim().equals("0"))) {
            txn1.put("txnrefno", jbody.getString("txnrefno"));
            txn1.put("account", VAT_ACCOUNT_NO);
            txn1.put("drcrflag", isreversal ? "D" : "C");
            txn1.put("acctype", "S");
            txn1.put("amount", feeValue.getString("vat").trim());
            txn1.put("curreny", jbody.getString("curreny"));
            txn1.put("txntype", "F");
            txn1.put("txncode", jbody.getString("servicecode"));
            txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn1.put("narration", "VAT on " + jbody.getString("feenarration"));
            txn1.put("txnexactcode", jbody.getString("txnexactcode"));
            txn1.put("txnnano", jbody.getString("txnnano"));
            txn1.put("curbalance", "0");
            txn1.put("reversal", jbody.has("reversal") ? jbody.getString("reversal") : "N");
            txns.put(txn1);
        }
        // The array may be empty if every share is absent or "0"; the caller then appends nothing
        // and still receives "00".
        jresponse.put("txns", txns);
        jresponse.put("respcode","00");
        jresponse.put("respdesc","All Commision Account got Updated");
        return jresponse;
    }

}
