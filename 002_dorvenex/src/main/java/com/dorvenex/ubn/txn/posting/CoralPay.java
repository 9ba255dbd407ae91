/*
 * Builds the debit, credit and fee-share legs for an agent payment and returns them as a JSON
 * "txns" array, or a respcode and respdesc when something fails. posting reads jheader and jbody
 * from the request and stops early when the fee lookup's respcode is not "00". It then passes the
 * request to NarrationManager and the fee info to AgentInformation.feeWrapper, and asks
 * getpostingDataAgentW4Coral for the legs. That builder emits one debit of amount plus fee and one
 * credit of the bare amount, then appends the commission legs from updateFeesAgent4Coralpay. Each
 * failure path tries a rollback on the connection opened at the start, and every return passes
 * request and response to LogTransaction.call.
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
 * Extends TransactionsHelper, which supplies isReversalExists, and implements ErrorConstants; the
 * unqualified account constants such as CEVA_COMMISSION_ACNO come from these supertypes, since
 * nothing is statically imported.
 */
public class CoralPay extends TransactionsHelper implements ErrorConstants {
	private static Logger log = Logger.getLogger(CoralPay.class);

	/**
	 * Takes a request holding jheader (with jlog and userid) and jbody, and returns a new response
	 * object. On success that response holds the txns array; every failure carries respcode and
	 * respdesc instead.
	 */
	public static JSONObject posting(JSONObject jrequest) {

		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null, cpst = null;

		String jlog = "";
		try {
			jresponse = new JSONObject();
			con = ConnectionHelper.getConnection();
			// Auto-commit is turned off so that the early-exit paths can roll back.
			con.setAutoCommit(false);

			JSONObject jheader = jrequest.getJSONObject("jheader");

			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Set on the jbody object shared with jrequest before any helper receives the request,
			// so every later reader sees the payer as an agent.
			jbody.put("custtype", "AGENT");
			jlog = jheader.getString("jlog");

			log.debug(jlog + "jrequest->" + jrequest);

			log.debug(jlog + "updated:1-jbody->" + jbody);

			// getJSONObject throws a JSONException when feeinfo is absent, and the outer catch
			// turns that into respcode "11" with the exception message.
			JSONObject feeinfo = jbody.getJSONObject("feeinfo");

			log.debug(jlog + "feeinfo->" + feeinfo);

			if (feeinfo != null) {

				// A fee lookup that already failed upstream keeps its own respcode and respdesc in
				// the reply, and no leg is built.
				if (!"00".equals(feeinfo.getString("respcode"))) {

					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception ex) {

						ex.printStackTrace();
					}

					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));

					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);

					LogTransaction.call(jrequest, jresponse);

					return jresponse;
				}

				jbody.put("feeinfo", feeinfo);

			}

			NarrationManager.call(jrequest);

			System.out.println("Narration done....................................");

			JSONArray txns = null;
			try {
				if (feeinfo != null) {

					// feeWrapper receives the feeinfo object and the caller's userid. feeinfo is
					// then stored back in jbody, where the builder reads the total fee and each
					// share.
					AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);

				}
				System.out.println("-----||||" + jbody);

				// Exceptions thrown while building, such as a non-numeric txnamount or fee
				// reaching new BigDecimal or a missing jbody key, are caught below and reported as
				// "90" "Error In Request Data" rather than "11".
				JSONObject jresp = getpostingDataAgentW4Coral(jrequest, con);

				log.debug(jlog + "|jresp-txns->" + jresp);

				if (!"00".equals(jresp.getString("respcode"))) {

					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception ex) {

						ex.printStackTrace();
					}

					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));

					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);

					LogTransaction.call(jrequest, jresponse);

					return jresponse;
				}

				// A "00" result that has no txns array is still treated as a failure, with code
				// "90".
				if (!jresp.has("txns")) {

					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception ex) {

						ex.printStackTrace();
					}
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");

					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);

					return jresponse;
				}

				// On success nothing besides txns is added to posting's response.
				txns = jresp.getJSONArray("txns");

				jresponse.put("txns", txns);

			} catch (Exception sqle) {

				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (Exception ex) {

					ex.printStackTrace();
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				sqle.printStackTrace();

				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);

				return jresponse;
			}

		} catch (Exception sqle) {
			// Covers failures before the builder runs, such as a missing jheader, jbody or feeinfo
			// or a connection error, and uses the exception message as respdesc. If rollback
			// itself throws, for example because con is null, control falls past the finally to
			// the closing log and LogTransaction call below.
			try {
				sqle.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", sqle.getMessage());
				con.rollback();
				ConnectionHelper.closeConnection(con);

				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {

			// Runs on every exit, including the early returns, which have already closed con once.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}

		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);

		LogTransaction.call(jrequest, jresponse);

		return jresponse;
	}

	/*
	 * -------------------------------- for agent w4 start
	 * -------------------------------------------------------------------------------
	 */

	private static JSONObject getpostingDataAgentW4Coral(JSONObject jrequest, Connection connection) throws Exception {

		// The response starts at "96"; it changes to "00" only after all legs are built, or takes
		// the fee builder's code.
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		JSONObject txn1 = new JSONObject(), txn2 = new JSONObject();

		isReversalExists(jbody);
		// Example: txnamount "1000" with fee "50" gives a debit leg of 1050 and a credit leg of
		// 1000. The payer's single debit therefore funds both the payee and the fee shares that
		// follow.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));

		// Inside posting, feeinfo is always put back into jbody before this call, so feebool is
		// set whenever posting reaches this method.
		if (jbody.has("feeinfo")) {

			totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool = true;
		}
		// txn1...amount to be debited ..1> txnfee included amount 2> txn fee


		txn1.put("txnrefno", jbody.getString("txnrefno"));
		// The debit leg always goes to this fixed account, while its acctype still comes from
		// dracctype in jbody.
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D");

		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));

		// The balance carried on the debit leg defaults to "0" when jbody has no updateddrcurbal.
		if (jbody.has("updateddrcurbal"))
			txn1.put("curbalance", jbody.getString("updateddrcurbal"));

		else
			txn1.put("curbalance", "0");


		// txn2...amount to be credited with the given amount, without the txn fee

		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// The credit leg goes to craccount for txnamount alone, so the fee is not part of what the
		// payee receives.
		txn2.put("account", jbody.getString("craccount"));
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

		// The credit leg carries updatedcrcurbal, and defaults to "0" when it is absent.
		if (jbody.has("updatedcrcurbal"))
			txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		else
			txn2.put("curbalance", "0");

		// The debit leg sits at index 0 and the credit leg at index 1; any fee legs follow from
		// index 2.
		txns.put(txn1);
		txns.put(txn2);

		if (feebool) {

			// updateFeesAgent4Coralpay either returns "00" or throws, and a throw leaves this
			// method and reaches posting's inner catch.
			JSONObject jfeetxn = updateFeesAgent4Coralpay(jbody, connection);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));

			if ("00".equals(jfeetxn.getString("respcode"))) {

				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				// Copies each fee leg in the order the fee builder produced them.
				for (int i = 0; i < jtxns.length(); i++)
					txns.put(jtxns.get(i));

				jresponse.put("txns", txns);
				return jresponse;
			}
		}

		else {

			// Without feeinfo, the reply holds just the two main legs with "00".
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");

		}

		return jresponse;
	}

	/**
	 * Turns each non-zero share in jbody's feeinfo into one fee leg with txntype "F". The order is
	 * subagent or agent, then main agent, ceva, bank, superagent, thirdparty and vat. A missing
	 * key skips its leg, but a missing agentac, superagentac or feenarration for a leg that is
	 * being built throws a JSONException. Example: subagent "20", agent "10", ceva "0" and bank
	 * "5" give C 20 to "0"+craccount, C 10 to "0"+agentac and C 5 to BANK_COMMISSION_ACNO.
	 */
	public static JSONObject updateFeesAgent4Coralpay(JSONObject jbody, Connection connection) throws Exception {

		JSONObject jresponse = null;
		jresponse = new JSONObject();

		// "99" is replaced by "00" before the only return; an exception leaves the method before
		// that point.
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");

		JSONObject feeValue = jbody.getJSONObject("feeinfo");

		// When isReversalExists reports a reversal, every leg built below flips from credit to
		// debit and carries reversal "Y".
		boolean isreversal = isReversalExists(jbody);

		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONObject txn6 = new JSONObject();
		JSONObject txn7 = new JSONObject();

		JSONArray txns = new JSONArray();

		// A share is skipped only when its trimmed text is exactly "0"; "0.00" or "00" still
		// produces a leg. When subagent is non-zero, the subagent share goes to the "0"-prefixed
		// craccount wallet and the agent share to the "0"-prefixed agentac.
		if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {

			// --------------------------subagent------
			// agent credited for subagent transactions

			// this function revert or update fee as per given condition

			txn2.put("txnrefno", jbody.getString("txnrefno"));
			// The commission for this share goes to craccount with "0" prepended, posted as
			// acctype "W".
			txn2.put("account", "0" + jbody.getString("craccount"));

			// debits the fromwallet if isreversal is true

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
			txn2.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn2);
			// --------------------------subagent------
			// main agent credited for subagent transactions

			if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {

				txn6.put("txnrefno", jbody.getString("txnrefno"));
				// Reached only when subagent is non-zero. The main agent's share then goes to
				// agentac from feeinfo, also with "0" prepended.
				txn6.put("account", "0" + feeValue.getString("agentac"));

				// debits the fromwallet if isreversal is true

				txn6.put("drcrflag", isreversal ? "D" : "C");
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", isreversal ? "Y" : "N");

				txns.put(txn6);
			}

		} else if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {

			// Without a subagent share, the agent share goes to craccount itself, prefixed with
			// "0".
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", "0" + jbody.getString("craccount"));
			// debits the fromwallet if is reversal is true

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
			txn2.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn2);

		}

		// Share amounts are copied as trimmed strings and are not parsed into numbers here.
		if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")) {
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			// debits the fromwallet if is reversal is true

			txn3.put("drcrflag", isreversal ? "D" : "C");

			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "Ceva comm on " + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn3);
		}

		if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			// debits the fromwallet if is reversal is true

			txn4.put("drcrflag", isreversal ? "D" : "C");

			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "UBN comm on " + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn4);
		}

		if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {

			txn5.put("txnrefno", jbody.getString("txnrefno"));
			// The superagent share goes to superagentac with "0" prepended but, unlike the agent
			// legs, is posted as acctype "S".
			txn5.put("account", "0" + feeValue.getString("superagentac"));
			// debits the fromwallet if isreversal is true

			txn5.put("drcrflag", isreversal ? "D" : "C");

			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "SuperAgent comm on " + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn5);
		}

		if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")) {

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			// The third-party share always goes to this fixed account.
			txn1.put("account", "9866094020");
			// debits the fromwallet if is reversal is true

			txn1.put("drcrflag", isreversal ? "D" : "C");

			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "NIBBS fee on " + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn1);
		}

		// VAT is the last fee leg appended, when present.
		if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {
			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			// debits the fromwallet if is reversal is true

			txn7.put("drcrflag", isreversal ? "D" : "C");

			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration", "VAT on " + jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn7);
		}

		// Reached with "00" even when no share is non-zero and txns is empty.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");

		return jresponse;

	}

	/**
	 * Prints a marker only and takes no part in posting.
	 */
	public static void main(String[] args) {

		System.out.println("->");
	}

}
