/*
 * Builds the ledger postings for an agent wallet bill payment and returns them as a txns array of
 * debit and credit legs, or an error code. posting reads jheader and jbody, looks up fees, rejects
 * a reversal whose external reference already exists, and then asks getpostingDataAgentW2Paybill
 * for the legs. That builder writes the principal legs and, when fee data is present, appends the
 * fee split legs made by updateFeesAgent2Paybill. The shared jbody object is changed along the way
 * (custtype, feeinfo), and the later builders read those keys, so the order of steps in posting
 * matters.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.AgentInformation;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;
import com.dorvenex.wallet.txn.TxnValidator;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods; the unqualified constants CEVA_COMMISSION_ACNO, BANK_COMMISSION_ACNO
 * and VAT_ACCOUNT_NO and the calls to getFees and isReversalExists resolve through the superclass
 * or the implemented interfaces.
 */
public class Paybill extends TransactionsHelper implements QueryBase,ErrorConstants{
    private static Logger log=Logger.getLogger(FundTransferOtherBank.class);
    /**
     * Returns either respcode and respdesc on failure, or an object holding only txns on success,
     * since this method writes no respcode on the success path. Each early return logs the elapsed
     * time and calls LogTransaction.call first; the success path does neither.
     */
    public static JSONObject posting(JSONObject jrequest){
        // Start time for the TUT (elapsed milliseconds) value written in each exit log line.
        long stime=System.currentTimeMillis();
        JSONObject jresponse=null;
        JSONObject jheader = null;
        JSONObject jbody = null;

        JSONObject feeinfo = null;
        // Starts empty so the outer catch can still log if reading jheader throws before the
        // prefix is built.
        String jlog="";

        try{
            jresponse =new JSONObject();
            jheader=jrequest.getJSONObject("jheader");
            jbody = jrequest.getJSONObject("jbody");

            // Written into the shared jbody before getFees, so it is already present in the
            // request handed to the fee lookup and to every later step.
            jbody.put("custtype","AGENT");

            // Log prefix, for example "6.0.0|u1|f9|" for userid u1 and flowid f9.
            jlog="6.0.0"+"|"+jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
            log.debug(jlog+"jrequest->"+jrequest);

            feeinfo = getFees(jrequest);

            log.debug(jlog+"feeinfo->"+feeinfo);

            // A null feeinfo means no fee data: posting goes on, and no feeinfo key is added, so
            // the builder makes only the two principal legs unless the caller already sent one.
            if(feeinfo != null){
                if (!"00".equals(feeinfo.getString("respcode"))) {
                    jresponse.put("respcode", feeinfo.getString("respcode"));
                    jresponse.put("respdesc", feeinfo.getString("respdesc"));
                    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
                    LogTransaction.call(jrequest,jresponse);
                    return jresponse;
                }
                else
                    jbody.put("feeinfo", feeinfo);
            }


            // Runs on the full request before any leg is built; the builders later read
            // drnarration, crnarration and feenarration from jbody.
            NarrationManager.call(jrequest);

            JSONObject jresp = null;
            JSONArray txns = null;

            // Exceptions inside this block map to 90 "Error In Request Data". Those raised
            // earlier, such as a missing jheader or jbody or a failure in getFees or
            // NarrationManager, reach the outer catch and give 11.
            try{
                if(feeinfo!=null){
                    // feeinfo is passed to feeWrapper with the user id and then stored in jbody
                    // again, so the leg builders read this same object.
                    AgentInformation.feeWrapper(feeinfo,jheader.getString("userid"));
                    jbody.put("feeinfo", feeinfo);
                }


                // The existence lookup runs only when reversal is present and equals "Y"; a
                // missing reversal key skips it because of short-circuit evaluation.
                if(jbody.has("reversal") && "Y".equals(jbody.getString("reversal"))
                        && TxnValidator.isExtTxnrefNoExists(jbody.getString("exttxnrefno"))){
                    jresponse.put("respcode", "38");
                    jresponse.put("respdesc", "Reversal Already Exists");
                    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
                    LogTransaction.call(jrequest,jresponse);
                    return jresponse;
                }

                // Builds the legs from jbody, which by now holds custtype and, when fees apply,
                // feeinfo.
                jresp =getpostingDataAgentW2Paybill(jrequest);
                log.debug(jlog+"|jresp-txns->"+jresp);
                // Passes any non-00 code from the builder through unchanged, for example a
                // fee-update failure.
                if(!"00".equals(jresp.getString("respcode"))){
                    jresponse.put("respcode", jresp.getString("respcode"));
                    jresponse.put("respdesc", jresp.getString("respdesc"));
                    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
                    LogTransaction.call(jrequest,jresponse);
                    return jresponse;
                }
                else if(!jresp.has("txns")){
                    jresponse.put("respcode", "90");
                    jresponse.put("respdesc", "txns generation problem");
                    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
                    LogTransaction.call(jrequest,jresponse);
                    return jresponse;
                }
                else {
                    txns = jresp.getJSONArray("txns");
                }

				txns = jresp.getJSONArray("txns");

                // The txns array is the only key on a successful response.
                jresponse.put("txns", txns);
            }catch (Exception e) {
                jresponse.put("respcode", "90");
                jresponse.put("respdesc", "Error In Request Data");
                e.printStackTrace();
                log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
                LogTransaction.call(jrequest,jresponse);
                return jresponse;
            }

        }catch(Exception e){
            // Outer catch: code 11 with the exception text. With org.json, putting a null value
            // removes the key, so a message-less exception leaves respdesc absent.
            try {
                e.printStackTrace();
                jresponse.put("respcode", "11");
                jresponse.put("respdesc", e.getMessage());
                log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
                LogTransaction.call(jrequest, jresponse);
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

        return jresponse;
    }

    /**
     * Builds the wallet debit and the credit legs for the principal and fee, then appends the fee
     * split legs. Every field is read with getString, so any missing jbody key throws to the
     * caller.
     */
    private static JSONObject getpostingDataAgentW2Paybill(JSONObject jrequest) throws Exception{

        JSONArray txns=new JSONArray();
        JSONObject jresponse = new JSONObject();
        boolean feebool=false;

        JSONObject jbody = jrequest.getJSONObject("jbody");

        JSONObject txn1 = new JSONObject();
        //DR
        BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
        // feebool becomes true whenever the feeinfo key exists, even with fee "0", which then
        // yields a zero-amount fee leg here.
        if(jbody.has("feeinfo"))
        {
            totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
            feebool=true;
        }
        // A reversal swaps every direction: the wallet leg becomes a credit and the credit legs
        // become debits.
        boolean isReversalExists = isReversalExists(jbody);
        txn1.put("txnrefno",jbody.getString("txnrefno"));
        txn1.put("account", jbody.getString("draccount"));
        txn1.put("drcrflag", isReversalExists? "C":"D");
        txn1.put("acctype", "W");
        txn1.put("amount",totalamount.toString());
        txn1.put("curreny", jbody.getString("curreny"));
        txn1.put("txntype", "T");
        txn1.put("txncode", jbody.getString("servicecode"));
        txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
        txn1.put("narration",jbody.getString("drnarration"));
        txn1.put("txnexactcode", jbody.getString("txnexactcode"));
        txn1.put("txnnano", jbody.getString("txnnano"));

        //CR

        JSONObject txn2 = new JSONObject();
        txn2.put("txnrefno",jbody.getString("txnrefno"));
        // Fixed account that receives the principal; updateFeesAgent2Paybill uses the same literal
        // as ceaccount for the thirdparty share.
        txn2.put("account", "9866094007");
        txn2.put("drcrflag", isReversalExists? "D":"C");
        txn2.put("acctype", "S");
        // Only the principal; the fee goes to its own leg in txn3.
        txn2.put("amount",jbody.getString("txnamount"));
        txn2.put("curreny", jbody.getString("curreny"));
        txn2.put("txntype", "T");
        txn2.put("txncode", jbody.getString("servicecode"));
        txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
        txn2.put("narration",jbody.getString("crnarration"));
        txn2.put("txnexactcode", jbody.getString("txnexactcode"));
        txn2.put("txnnano", jbody.getString("txnnano"));

        // Created on every call but added to txns only when feebool is true.
        JSONObject txn3 = new JSONObject();

        txns.put(txn1);
        txns.put(txn2);

        if(feebool)
        {
            JSONObject feeValue=jbody.getJSONObject("feeinfo");

            txn3.put("txnrefno",jbody.getString("txnrefno"));
            // Same literal as cebuaccount in updateFeesAgent2Paybill. The fee credited here is
            // debited from it again by that method's first leg and spread over the split accounts.
            txn3.put("account", "9866094011");
            txn3.put("drcrflag", isReversalExists? "D":"C");
            txn3.put("acctype", "S");
            txn3.put("amount",feeValue.getString("fee"));
            txn3.put("curreny", jbody.getString("curreny"));
            txn3.put("txntype", "T");
            txn3.put("txncode", jbody.getString("servicecode"));
            txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn3.put("narration",jbody.getString("crnarration"));
            txn3.put("txnexactcode", jbody.getString("txnexactcode"));
            txn3.put("txnnano", jbody.getString("txnnano"));
            txns.put(txn3);

            // Appends the split legs after the three legs above, so the principal and fee legs
            // always come first in the array.
            JSONObject jfeetxn = updateFeesAgent2Paybill(jbody);
            jresponse.put("respcode", jfeetxn.getString("respcode"));
            jresponse.put("respdesc", jfeetxn.getString("respdesc"));

            // On a non-00 code the response carries that code and no txns, and posting returns it
            // as an error.
            if ("00".equals(jfeetxn.getString("respcode"))) {
                JSONArray jtxns = jfeetxn.getJSONArray("txns");
                for(int i=0;i<jtxns.length();i++){
                    txns.put(jtxns.get(i));
                }
                jresponse.put("txns", txns);
                return jresponse;
            }

        }
        else {
            // Without fee data the result is exactly two legs with code 00.
            jresponse.put("txns", txns);
            jresponse.put("respcode","00");
            jresponse.put("respdesc","OK");
        }
        return jresponse;

    }



    /**
     * Turns the feeinfo split into legs. Each share is added only when its key exists and its
     * trimmed value is not exactly "0". The comparison is on text, so "0.00" still adds a
     * zero-amount leg. Each leg carries a reversal flag, which the principal legs do not.
     */
    public static JSONObject updateFeesAgent2Paybill(JSONObject jbody)throws Exception{

        JSONObject jresponse = null;

        jresponse = new JSONObject();
        // Preset to 99 but always overwritten with 00 before the return; failures inside leave as
        // exceptions, not as this preset.
        jresponse.put("respcode","99");
        jresponse.put("respdesc","Exception in Fee Update");

        JSONObject feeValue=jbody.getJSONObject("feeinfo");

        // On reversal the fee leg becomes a credit and every share leg becomes a debit, mirroring
        // the normal posting.
        boolean isreversal = isReversalExists(jbody);

        String cebuaccount = "9866094011";
        String ceaccount = "9866094007";
        String ceacount = CEVA_COMMISSION_ACNO;
        String agenAccount = "";
        String superAgentAccount = "";
        String accttype="S";


        JSONObject txn0 = new JSONObject();
        JSONObject txn1 = new JSONObject();
        JSONObject txn2 = new JSONObject();
        JSONObject txn3 = new JSONObject();
        JSONObject txn4 = new JSONObject();
        JSONObject txn5 = new JSONObject();
        JSONObject txn6 = new JSONObject();
        JSONObject txn7 = new JSONObject();

        JSONArray txns = new JSONArray();


        // Debits the whole fee from the fee holding account so that the shares below can be
        // credited out of it.
        if(feeValue.has("fee") && !(feeValue.getString("fee")).trim().equals("0"))
        {

            txn0.put("txnrefno",jbody.getString("txnrefno"));
            txn0.put("account", cebuaccount);
            txn0.put("drcrflag", isreversal? "C" : "D");
            txn0.put("acctype", accttype);
            txn0.put("amount",(feeValue.getString("fee")).trim());
            txn0.put("curreny", jbody.getString("curreny"));
            txn0.put("txntype", "F");
            txn0.put("txncode",jbody.getString("servicecode"));
            txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn0.put("narration","Fee on "+jbody.getString("feenarration"));
            txn0.put("txnexactcode", jbody.getString("txnexactcode"));
            txn0.put("txnnano", jbody.getString("txnnano"));
            txn0.put("reversal", isreversal? "Y" : "N");
            txns.put(txn0);

        }

        // When a subagent share exists, it goes to the debited wallet, and any agent share goes to
        // the account in feeinfo agentac.
        if((feeValue.has("subagent") && !(feeValue.getString("subagent")).trim().equals("0")))
        {

            agenAccount=jbody.getString("draccount");
            txn2.put("txnrefno",jbody.getString("txnrefno"));
            // Wallet legs here use the account number with a leading "0", unlike the principal
            // debit leg, which uses draccount as given.
            txn2.put("account", "0"+agenAccount);
            txn2.put("drcrflag", isreversal? "D" : "C");
            txn2.put("acctype", "W");
            txn2.put("amount",feeValue.getString("subagent").trim());
            txn2.put("curreny", jbody.getString("curreny"));
            txn2.put("txntype", "F");
            txn2.put("txncode",jbody.getString("servicecode"));
            txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn2.put("narration", "Agent Comm on "+jbody.getString("feenarration"));
            txn2.put("txnexactcode", jbody.getString("txnexactcode"));
            txn2.put("txnnano", jbody.getString("txnnano"));
            txn2.put("reversal", isreversal? "Y" : "N");
            txns.put(txn2);


            if(feeValue.has("agent") && !(feeValue.getString("agent")).trim().equals("0"))
            {
                    agenAccount=feeValue.getString("agentac");
                    txn6.put("txnrefno",jbody.getString("txnrefno"));
                    txn6.put("account", "0"+agenAccount);
                    txn6.put("drcrflag", isreversal? "D" : "C");
                    txn6.put("acctype", "W");
                    txn6.put("amount",feeValue.getString("agent").trim());
                    txn6.put("curreny", jbody.getString("curreny"));
                    txn6.put("txntype", "F");
                    txn6.put("txncode",jbody.getString("servicecode"));
                    txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
                    txn6.put("narration", "Agent Comm on"+jbody.getString("feenarration"));
                    txn6.put("txnexactcode", jbody.getString("txnexactcode"));
                    txn6.put("txnnano", jbody.getString("txnnano"));
                    txn6.put("reversal", isreversal? "Y" : "N");
                    txns.put(txn6);
            }


        }
        else{
                // Without a subagent share, the agent share goes to the debited wallet itself.
                if(feeValue.has("agent") && !(feeValue.getString("agent")).trim().equals("0"))
                {
                    agenAccount=jbody.getString("draccount");
                    txn2.put("txnrefno",jbody.getString("txnrefno"));
                    txn2.put("account", "0"+agenAccount);
                    txn2.put("drcrflag", isreversal? "D" : "C");
                    txn2.put("acctype", "W");
                    txn2.put("amount",feeValue.getString("agent").trim());
                    txn2.put("curreny", jbody.getString("curreny"));
                    txn2.put("txntype", "F");
                    txn2.put("txncode",jbody.getString("servicecode"));
                    txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
                    txn2.put("narration", "Agent Comm on "+jbody.getString("feenarration"));
                    txn2.put("txnexactcode", jbody.getString("txnexactcode"));
                    txn2.put("txnnano", jbody.getString("txnnano"));
                    txn2.put("reversal", isreversal? "Y" : "N");
                    txns.put(txn2);

                }

            }



        // ceva share, credited to the inherited CEVA_COMMISSION_ACNO account.
        if(feeValue.has("ceva") && !(feeValue.getString("ceva")).trim().equals("0"))
        {
            txn3.put("txnrefno",jbody.getString("txnrefno"));
            txn3.put("account", ceacount);
            txn3.put("drcrflag", isreversal? "D" : "C");
            txn3.put("acctype", accttype);
            txn3.put("amount",feeValue.getString("ceva").trim());
            txn3.put("curreny", jbody.getString("curreny"));
            txn3.put("txntype", "F");
            txn3.put("txncode",jbody.getString("servicecode"));
            txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn3.put("narration", "Ceva Comm on "+jbody.getString("feenarration"));
            txn3.put("txnexactcode", jbody.getString("txnexactcode"));
            txn3.put("txnnano", jbody.getString("txnnano"));
            txn3.put("reversal", isreversal? "Y" : "N");
            txns.put(txn3);

        }

        // Bank share, credited to BANK_COMMISSION_ACNO.
        if(feeValue.has("bank") && !(feeValue.getString("bank")).trim().equals("0"))
        {
            txn4.put("txnrefno",jbody.getString("txnrefno"));
            txn4.put("account", BANK_COMMISSION_ACNO);
            txn4.put("drcrflag",isreversal? "D" : "C");
            txn4.put("acctype", accttype);
            txn4.put("amount",feeValue.getString("bank").trim());
            txn4.put("curreny", jbody.getString("curreny"));
            txn4.put("txntype", "F");
            txn4.put("txncode",jbody.getString("servicecode"));
            txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn4.put("narration", "Bank Comm on"+jbody.getString("feenarration"));
            txn4.put("txnexactcode", jbody.getString("txnexactcode"));
            txn4.put("txnnano", jbody.getString("txnnano"));
            txn4.put("reversal", isreversal? "Y" : "N");
            txns.put(txn4);

        }

        // The super agent account comes from feeinfo superagentac with a "0" prefix, but the leg
        // uses acctype S, not W as on the agent legs.
        if(feeValue.has("superagent") && !(feeValue.getString("superagent")).trim().equals("0"))
        {
            superAgentAccount=feeValue.getString("superagentac");
            txn5.put("txnrefno",jbody.getString("txnrefno"));
            txn5.put("account", "0"+superAgentAccount);
            txn5.put("drcrflag", isreversal? "D" : "C");
            txn5.put("acctype", accttype);
            txn5.put("amount",feeValue.getString("superagent").trim());
            txn5.put("curreny", jbody.getString("curreny"));
            txn5.put("txntype", "F");
            txn5.put("txncode",jbody.getString("servicecode"));
            txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn5.put("narration", "Super Agent Comm on "+jbody.getString("feenarration"));
            txn5.put("txnexactcode", jbody.getString("txnexactcode"));
            txn5.put("txnnano", jbody.getString("txnnano"));
            txn5.put("reversal", isreversal? "Y" : "N");
            txns.put(txn5);

        }
        // The thirdparty share is credited to ceaccount, the same account that receives the
        // principal.
        if(feeValue.has("thirdparty") && !(feeValue.getString("thirdparty")).trim().equals("0"))
        {
            txn1.put("txnrefno",jbody.getString("txnrefno"));
            txn1.put("account", ceaccount);
            txn1.put("drcrflag", isreversal? "D" : "C");
            txn1.put("acctype", accttype);
            txn1.put("amount",feeValue.getString("thirdparty").trim());
            txn1.put("curreny", jbody.getString("curreny"));
            txn1.put("txntype", "F");
            txn1.put("txncode",jbody.getString("servicecode"));
            txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn1.put("narration", "ISW Fee on "+jbody.getString("feenarration"));
            txn1.put("txnexactcode", jbody.getString("txnexactcode"));
            txn1.put("txnnano", jbody.getString("txnnano"));
            txn1.put("reversal", isreversal? "Y" : "N");
            txns.put(txn1);

        }

        // VAT share, credited to VAT_ACCOUNT_NO.
        if(feeValue.has("vat") && !(feeValue.getString("vat")).trim().equals("0"))
        {
            txn7.put("txnrefno",jbody.getString("txnrefno"));
            txn7.put("account", VAT_ACCOUNT_NO);
            txn7.put("drcrflag", isreversal? "D" : "C");
            txn7.put("acctype", accttype);
            txn7.put("amount",feeValue.getString("vat").trim());
            txn7.put("curreny", jbody.getString("curreny"));
            txn7.put("txntype", "F");
            txn7.put("txncode",jbody.getString("servicecode"));
            txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn7.put("narration", "VAT on "+jbody.getString("feenarration"));
            txn7.put("txnexactcode", jbody.getString("txnexactcode"));
            txn7.put("txnnano", jbody.getString("txnnano"));
            txn7.put("reversal", isreversal? "Y" : "N");
            txns.put(txn7);

        }

        // Legs are appended in the order fee, subagent or agent, agent, ceva, bank, superagent,
        // thirdparty, vat, which differs from the txn variable numbering.
        jresponse.put("txns", txns);
        // The shares are copied as given; nothing compares their sum with fee. Example: fee 100,
        // subagent 20, ceva 10, bank 30 gives a debit of 100 and credits totalling 60.
        jresponse.put("respcode","00");
        jresponse.put("respdesc","All Commision Account got Updated");

		return jresponse;
    }
}
