/*
 * Builds the ledger legs for an outward agent transaction. posting checks the fee result already
 * in feeinfo, runs narration and fee wrapping, then asks getpostingDataChargeMode for a principal
 * debit and credit, which in turn appends fee and commission legs from updateFeesAgent2ChargeMode.
 * The legs come back as a JSON txns array in the response, and none of the shown methods writes
 * them through the connection. Each failure exit rolls back and closes the connection, and every
 * exit records the request and response with LogTransaction. The chargeto value in feeinfo picks
 * the mode: Rebate shrinks the credit leg by the fee, Agent debits the whole fee from the debit
 * account, and other values credit commission shares.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.support.service.AgentInformation;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * Inherits isReversalExists from TransactionsHelper and uses the CEVA, bank and VAT account
  * constants unqualified, so they come through the superclass or the ErrorConstants interface.
  */
 public class CommonModeOutwardsTxns extends TransactionsHelper implements ErrorConstants
{

    private static Logger log = Logger.getLogger(CommonModeOutwardsTxns.class);

    /**
     * Expects jrequest to carry jheader (with jlog and userid) and jbody (with feeinfo and every
     * field the leg builders read); a missing key makes getJSONObject or getString throw. Returns
     * feeinfo's own failure code, the leg builder's failure code, 90 for a missing txns array or a
     * request-data exception, or 11 with the exception message for earlier failures; on success
     * the response holds the txns array.
     */
    public static JSONObject posting(JSONObject jrequest)
    {
        long stime = System.currentTimeMillis();
        JSONObject jresponse = null;
        Connection con = null;
        PreparedStatement pst = null;
        PreparedStatement cpst = null;
        String jlog = "";
        try
        {
            jresponse = new JSONObject();
            con = ConnectionHelper.getConnection();
            // Auto-commit is off so each failure path can roll back before closing.
            con.setAutoCommit(false);
            JSONObject jheader = jrequest.getJSONObject("jheader");
            JSONObject jbody = jrequest.getJSONObject("jbody");
            // custtype is forced to AGENT in the shared jbody, so every later reader of jrequest
            // sees AGENT whatever the caller sent.
            jbody.put("custtype", "AGENT");

            // jlog prefixes every debug line for this request; it stays empty if reading the
            // header fails, so the outer catch then logs without it.
            jlog = jheader.getString("jlog");

            log.debug(jlog + "jrequest->" + jrequest);
            log.debug(jlog + "updated:1-jbody->" + jbody);

            JSONObject feeinfo = jbody.getJSONObject("feeinfo");
            log.debug(jlog + "feeinfo->" + feeinfo);
            if (feeinfo != null)
            {
                // A feeinfo respcode other than 00 is treated as a failure: its code and
                // description pass through unchanged and no legs are built.
                if (!"00".equals(feeinfo.getString("respcode")))
                {
                    try
                    {
                        con.rollback();
                        ConnectionHelper.closeConnection(con);
                    }
                    catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }
                    jresponse.put("respcode", feeinfo.getString("respcode"));
                    jresponse.put("respdesc", feeinfo.getString("respdesc"));
                    log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                    // Each early return logs the request and response itself, because the log call
                    // after the finally block is not reached from a return.
                    LogTransaction.call(jrequest, jresponse);
                    return jresponse;
                }
                jbody.put("feeinfo", feeinfo);
            }

            // Narration runs on the whole request before any leg is built; drnarration,
            // crnarration and feenarration are read from jbody only after this call.
            NarrationManager.call(jrequest);
            System.out.println("Narration done");
            JSONArray txns = null;
            try
            {
                if (feeinfo != null)
                {
                    // feeWrapper receives feeinfo and the header's userid before the legs read
                    // fee, agent, subagent and the other shares from it.
                    AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
                    jbody.put("feeinfo", feeinfo);
                }
                System.out.println("-----||||" + jbody);
                // Any respcode except 00 from the builder aborts with that code, for example the
                // fee builder's code when it reports a failure.
                JSONObject jresp = getpostingDataChargeMode(jrequest, con);
                log.debug(jlog + "|jresp-txns->" + jresp);
                if (!"00".equals(jresp.getString("respcode")))
                {
                    try
                    {
                        con.rollback();
                        ConnectionHelper.closeConnection(con);
                    }
                    catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }
                    jresponse.put("respcode", jresp.getString("respcode"));
                    jresponse.put("respdesc", jresp.getString("respdesc"));
                    log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                    LogTransaction.call(jrequest, jresponse);
                    return jresponse;
                }
                else if (!jresp.has("txns"))
                {
                    try
                    {
                        con.rollback();
                        ConnectionHelper.closeConnection(con);
                    }
                    catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }
                    // A 00 result without a txns array cannot be posted, so it is reported as 90
                    // instead of returning an empty leg list.
                    jresponse.put("respcode", "90");
                    jresponse.put("respdesc", "txns generation problem");
                    log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                    LogTransaction.call(jrequest, jresponse);
                    return jresponse;
                }
                // The builder's array is passed through as is, so the leg order in the response is
                // the order the builders appended them.
                txns = jresp.getJSONArray("txns");
                jresponse.put("txns", txns);
            }
            catch (Exception e)
            {
                try
                {
                    con.rollback();
                    ConnectionHelper.closeConnection(con);
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                }
                // Any exception while building legs, such as a missing jbody field or a
                // non-numeric txnamount rejected by BigDecimal, is reported as 90 Error In Request
                // Data.
                jresponse.put("respcode", "90");
                jresponse.put("respdesc", "Error In Request Data");
                e.printStackTrace();
                log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                LogTransaction.call(jrequest, jresponse);
                return jresponse;
            }

        }
        catch (Exception re)
        {
            try
            {
                re.printStackTrace();
                // Reached by failures outside the leg-building block, such as a missing jheader,
                // jbody, jlog or feeinfo, or a failing getConnection; con is checked because it
                // stays null if getConnection threw.
                if (con != null)
                {
                    con.rollback();
                }
                ConnectionHelper.closeConnection(con);
                // The exception message becomes respdesc, so it may be null when the exception
                // carries none.
                jresponse.put("respcode", "11");
                jresponse.put("respdesc", re.getMessage());
                log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
                LogTransaction.call(jrequest, jresponse);
                return jresponse;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            // The finally block also runs after every return above, so the connection is closed
            // here even when an early path already closed it.
            ConnectionHelper.closePreparedStatement(pst);
            ConnectionHelper.closePreparedStatement(cpst);
            ConnectionHelper.closeConnection(con);
        }
        // Reached after the success path, and after the outer catch when its own cleanup throws,
        // in which case jresponse may lack respcode.
        log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
        LogTransaction.call(jrequest, jresponse);

        return jresponse;
    }

    /**
     * Builds the two principal legs and, when feeinfo is present, appends the fee legs. The 96
     * default is overwritten on every return path. Missing fields and bad amounts throw, and
     * posting maps those to 90.
     */
    private static JSONObject getpostingDataChargeMode(JSONObject jrequest, Connection connection)
            throws Exception
    {
        JSONArray txns = new JSONArray();
        JSONObject jresponse = new JSONObject();

        boolean feebool = false;
        JSONObject jbody = jrequest.getJSONObject("jbody");

        jresponse.put("respcode", "96");
        jresponse.put("respdesc", "System Error-Posting Failed");

        JSONObject txn1 = new JSONObject();

        // Requires feeinfo with a chargeto key; the lookup throws otherwise.
        String chargetoModel = jrequest.getJSONObject("jbody").getJSONObject("feeinfo").getString("chargeto");
        // totalamount is always the full request amount and sizes the debit leg; txnamount starts
        // equal and sizes the credit leg.
        BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
        BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));
        if (jbody.has("feeinfo"))
        {
            if ("Rebate".equals(chargetoModel))
            {
                // Rebate: the credit leg carries amount minus fee. Example: txnamount 1000 and fee
                // 50 give a debit of 1000 and a credit of 950, a gap of 50 between the two legs.
                txnamount = totalamount.subtract(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
            }
            // Any other chargeto, Agent included, keeps both principal legs at txnamount. With
            // txnamount 1000 and fee 50, 1000 is debited and 1000 credited; in Agent mode the fee
            // is debited by a separate fee leg.
            feebool = true;
        }

        txn1.put("txnrefno", jbody.getString("txnrefno"));
        txn1.put("account", jbody.getString("draccount"));

        // Debit leg against the caller's debit account as a wallet (W) account; curbalance is sent
        // as 0, and the principal legs carry no reversal flag, unlike the fee legs.
        txn1.put("drcrflag", "D");
        txn1.put("acctype", "W");
        // BigDecimal built from a string keeps the input scale, so 1000.00 stays 1000.00 in the
        // amount string.
        txn1.put("amount", "" + totalamount.toString());
        txn1.put("curreny", jbody.getString("curreny"));
        txn1.put("txntype", "T");
        txn1.put("txncode", jbody.getString("servicecode"));
        txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
        txn1.put("narration", jbody.getString("drnarration"));
        txn1.put("txnexactcode", jbody.getString("txnexactcode"));
        txn1.put("txnnano", jbody.getString("txnnano"));
        txn1.put("curbalance", "0");

        JSONObject txn2 = new JSONObject();

        txn2.put("txnrefno", jbody.getString("txnrefno"));
        // The credit goes to a fixed system (S) account literal, not one taken from the request;
        // its amount is txnamount, so it differs from the debit only in Rebate mode.
        txn2.put("account", "9866094008");
        txn2.put("drcrflag", "C");
        txn2.put("acctype", "S");
        txn2.put("amount", "" + txnamount);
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
        /**
         * Fee Transaction Call
         */
        if (feebool)
        {
            // Fee legs are appended after the two principal legs, in the order the fee builder
            // returns them.
            JSONObject jfeetxn = updateFeesAgent2ChargeMode(jbody, connection);
            jresponse.put("respcode", jfeetxn.getString("respcode"));
            jresponse.put("respdesc", jfeetxn.getString("respdesc"));
            if ("00".equals(jfeetxn.getString("respcode")))
            {
                JSONArray jtxns = jfeetxn.getJSONArray("txns");
                for (int i = 0; i < jtxns.length(); i++)
                {
                    txns.put(jtxns.get(i));
                }
                jresponse.put("txns", txns);

            }
            else
            {
                // On a non-00 fee result the response carries the fee code and no txns key, and
                // posting reports that code.
                return jresponse;
            }

        }
        else
        {
            // Without fees the two principal legs alone form the result.
            jresponse.put("txns", txns);
            jresponse.put("respcode", "00");
            jresponse.put("respdesc", "OK");
        }
        return jresponse;
    }

    /**
     * Turns feeinfo shares into fee legs (txntype F), each skipped when its key is absent or its
     * trimmed string equals exactly 0; because this is a string comparison, a share such as 0.00
     * still produces a leg. The only return follows setting 00, so a missing field surfaces as a
     * thrown exception rather than the 99 default.
     */
    public static JSONObject updateFeesAgent2ChargeMode(JSONObject jbody, Connection connection)
            throws Exception
    {
        JSONObject jresponse = null;

        jresponse = new JSONObject();
        jresponse.put("respcode", "99");
        jresponse.put("respdesc", "Exception in Fee Update");

        JSONObject feeValue = jbody.getJSONObject("feeinfo");

        // Its result sets reversal to Y or N on every fee leg built below.
        boolean isreversal = isReversalExists(jbody);

        String chargetoModel = jbody.getJSONObject("feeinfo").getString("chargeto");
        String commissionType = "C";
        String commPrefix = "0";
        // The defaults mean commission crediting: flag C, a 0 prefix on the account number and the
        // agent share as amount. The agent key is read even in Agent mode, so feeinfo must contain
        // it in every mode.
        String fee = feeValue.getString("agent").trim();

        if (jbody.has("feeinfo") && "Agent".equals(chargetoModel))
        {
            // Agent mode switches to a debit of the whole fee from the unprefixed debit account.
            // Example: fee 50 gives a D leg of 50 on draccount, and any ceva, bank, superagent,
            // thirdparty and vat shares below are still added as credits.
            commissionType = "D";
            commPrefix = "";
            fee = feeValue.getString("fee").trim();
        }

        JSONObject txn1 = new JSONObject();
        JSONObject txn2 = new JSONObject();
        JSONObject txn3 = new JSONObject();
        JSONObject txn4 = new JSONObject();
        JSONObject txn5 = new JSONObject();
        JSONObject txn6 = new JSONObject();
        JSONObject txn7 = new JSONObject();
        JSONArray txns = new JSONArray();
        /**
         * If In Chage to Agent Model
         */
        if ("Agent".equals(chargetoModel))
        {
            // Agent mode builds a single leg here and skips both the subagent and the agent-share
            // branches.
            txn2.put("txnrefno", jbody.getString("txnrefno"));
            txn2.put("account", commPrefix + jbody.getString("draccount"));
            txn2.put("drcrflag", commissionType);
            txn2.put("acctype", "W");
            txn2.put("amount", fee);
            txn2.put("curreny", jbody.getString("curreny"));
            txn2.put("txntype", "F");
            txn2.put("txncode", jbody.getString("servicecode"));
            txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
            txn2.put("txnexactcode", jbody.getString("txnexactcode"));
            txn2.put("txnnano", jbody.getString("txnnano"));
            txn2.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn2);
        }
        else if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0"))
        {
            // With a nonzero subagent share, the 0-prefixed debit account is credited that share,
            // and a nonzero agent share then goes to the 0-prefixed agentac. Example: subagent 10,
            // agent 5 and draccount 123 give C 10 to 0123 and C 5 to 0 followed by agentac.
            txn2.put("txnrefno", jbody.getString("txnrefno"));
            txn2.put("account", commPrefix + jbody.getString("draccount"));
            txn2.put("drcrflag", commissionType);
            txn2.put("acctype", "W");
            txn2.put("amount", feeValue.getString("subagent").trim());
            txn2.put("curreny", jbody.getString("curreny"));
            txn2.put("txntype", "F");
            txn2.put("txncode", jbody.getString("servicecode"));
            txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
            txn2.put("txnexactcode", jbody.getString("txnexactcode"));
            txn2.put("txnnano", jbody.getString("txnnano"));
            txn2.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn2);

            if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0"))
            {
                txn6.put("txnrefno", jbody.getString("txnrefno"));
                txn6.put("account", commPrefix + feeValue.getString("agentac"));
                txn6.put("drcrflag", "C");
                txn6.put("acctype", "W");
                txn6.put("amount", feeValue.getString("agent").trim());
                txn6.put("curreny", jbody.getString("curreny"));
                txn6.put("txntype", "F");
                txn6.put("txncode", jbody.getString("servicecode"));
                txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
                txn6.put("narration", "Agent comm on " + jbody.getString("feenarration"));
                txn6.put("txnexactcode", jbody.getString("txnexactcode"));
                txn6.put("txnnano", jbody.getString("txnnano"));
                txn6.put("reversal", (isreversal) ? "Y" : "N");
                txns.put(txn6);
            }
        }
        else if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0"))
        {
            // With no subagent share, the nonzero agent share is credited to the 0-prefixed debit
            // account; fee still holds the agent share set above.
            txn2.put("txnrefno", jbody.getString("txnrefno"));
            txn2.put("account", commPrefix + jbody.getString("draccount"));
            txn2.put("drcrflag", commissionType);
            txn2.put("acctype", "W");
            txn2.put("amount", fee);
            txn2.put("curreny", jbody.getString("curreny"));
            txn2.put("txntype", "F");
            txn2.put("txncode", jbody.getString("servicecode"));
            txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
            txn2.put("txnexactcode", jbody.getString("txnexactcode"));
            txn2.put("txnnano", jbody.getString("txnnano"));
            txn2.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn2);
        }
        // From here on each share is independent of the mode and the branches above, and is
        // appended in a fixed order (ceva, bank, superagent, thirdparty, vat), each as a credit to
        // a system (S) account.
        if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0"))
        {
            txn3.put("txnrefno", jbody.getString("txnrefno"));
            txn3.put("account", CEVA_COMMISSION_ACNO);
            txn3.put("drcrflag", "C");
            txn3.put("acctype", "S");
            txn3.put("amount", feeValue.getString("ceva").trim());
            txn3.put("curreny", jbody.getString("curreny"));
            txn3.put("txntype", "F");
            txn3.put("txncode", jbody.getString("servicecode"));
            txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn3.put("narration", "Vendorco comm on " + jbody.getString("feenarration"));
            txn3.put("txnexactcode", jbody.getString("txnexactcode"));
            txn3.put("txnnano", jbody.getString("txnnano"));
            txn3.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn3);
        }
        if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0"))
        {
            txn4.put("txnrefno", jbody.getString("txnrefno"));
            txn4.put("account", BANK_COMMISSION_ACNO);
            txn4.put("drcrflag", "C");
            txn4.put("acctype", "S");
            txn4.put("amount", feeValue.getString("bank").trim());
            txn4.put("curreny", jbody.getString("curreny"));
            txn4.put("txntype", "F");
            txn4.put("txncode", jbody.getString("servicecode"));
            txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn4.put("narration", "Bankco comm on " + jbody.getString("feenarration"));
            txn4.put("txnexactcode", jbody.getString("txnexactcode"));
            txn4.put("txnnano", jbody.getString("txnnano"));
            txn4.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn4);
        }
        if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0"))
        {
            txn5.put("txnrefno", jbody.getString("txnrefno"));
            // The superagent account is 0-prefixed and read from superagentac, so feeinfo needs
            // that key whenever the superagent share is nonzero.
            txn5.put("account", "0" + feeValue.getString("superagentac"));
            txn5.put("drcrflag", "C");
            txn5.put("acctype", "S");
            txn5.put("amount", feeValue.getString("superagent").trim());
            txn5.put("curreny", jbody.getString("curreny"));
            txn5.put("txntype", "F");
            txn5.put("txncode", jbody.getString("servicecode"));
            txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn5.put("narration", "SuperAgent comm on " + jbody.getString("feenarration"));
            txn5.put("txnexactcode", jbody.getString("txnexactcode"));
            txn5.put("txnnano", jbody.getString("txnnano"));
            txn5.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn5);
        }

        if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0"))
        {
            txn1.put("txnrefno", jbody.getString("txnrefno"));
            // The third-party share goes to a fixed account literal, not to a constant or a
            // request field.
            txn1.put("account", "9866094019");
            txn1.put("drcrflag", "C");
            txn1.put("acctype", "S");
            txn1.put("amount", feeValue.getString("thirdparty").trim());
            txn1.put("curreny", jbody.getString("curreny"));
            txn1.put("txntype", "F");
            txn1.put("txncode", jbody.getString("servicecode"));
            txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn1.put("narration", "NIBBS fee on " + jbody.getString("feenarration"));
            txn1.put("txnexactcode", jbody.getString("txnexactcode"));
            txn1.put("txnnano", jbody.getString("txnnano"));
            txn1.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn1);
        }
        if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0"))
        {
            txn7.put("txnrefno", jbody.getString("txnrefno"));
            txn7.put("account", VAT_ACCOUNT_NO);
            txn7.put("drcrflag", "C");
            txn7.put("acctype", "S");
            txn7.put("amount", feeValue.getString("vat").trim());
            txn7.put("curreny", jbody.getString("curreny"));
            txn7.put("txntype", "F");
            txn7.put("txncode", jbody.getString("servicecode"));
            txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
            txn7.put("narration", "VAT on " + jbody.getString("feenarration"));
            txn7.put("txnexactcode", jbody.getString("txnexactcode"));
            txn7.put("txnnano", jbody.getString("txnnano"));
            txn7.put("reversal", (isreversal) ? "Y" : "N");
            txns.put(txn7);
        }
        // Outside Agent mode an empty txns array is possible when every share is absent or 0, and
        // it is still returned with 00.
        jresponse.put("txns", txns);
        jresponse.put("respcode", "00");
        jresponse.put("respdesc", "All Commision Account got Updated");
        return jresponse;
    }
}
