/*
 * Turns a merchant purchase request into ledger posting legs for an agent wallet, and returns them
 * without writing them itself. posting opens a connection with auto-commit off and checks the fee
 * lookup result carried in the request. It then runs narration generation and asks
 * getpostingDataAgentW2MerchPay for the legs. That method builds one debit of the full amount and
 * one credit of the amount less the fee, and when a fee is present it appends the fee credit legs
 * from updateFeesAgent2MerchPay. Each exit of posting logs the elapsed time, records request and
 * response through LogTransaction.call, and returns either respcode/respdesc or the txns array.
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
 * isReversalExists and the commission and VAT account constants used below are not declared here,
 * so they come from TransactionsHelper or ErrorConstants.
 */
public class MerchantPurchase extends TransactionsHelper implements
		ErrorConstants {
	private static Logger log = Logger.getLogger(MerchantPurchase.class);

	/**
	 * jrequest must hold jheader (jlog, userid) and jbody (feeinfo plus the posting fields). A
	 * missing jheader, jbody or feeinfo throws into the outer catch and gives code 11. A missing
	 * field read while building legs lands in the inner catch and gives code 90.
	 */
	public static JSONObject posting(JSONObject jrequest) {
		// Start time for the TUT entry, which logs the elapsed milliseconds on every exit.
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;

		// Declared outside the try so every catch block and the final log can still use it as the
		// log prefix.
		String jlog = "";

		try {
			jresponse = new JSONObject();
			con = ConnectionHelper.getConnection();
			// Auto-commit is off so that the rollback on each failure path can undo work done on
			// this connection.
			con.setAutoCommit(false);

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// custtype is forced to AGENT, overwriting any value the caller sent, before the fee
			// data or narration are read.
			jbody.put("custtype", "AGENT");
			jlog = jheader.getString("jlog");

			log.debug(jlog + "jrequest->" + jrequest);

			log.debug(jlog + "updated:1-jbody->" + jbody);

			JSONObject feeinfo = jbody.getJSONObject("feeinfo");
			log.debug(jlog + "feeinfo->" + feeinfo);

			if (feeinfo != null) {
				// If the fee lookup did not answer "00", its own code and description go back to
				// the caller unchanged, and no narration or legs are built.
				if (!"00".equals(feeinfo.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));

					log.debug(jlog + "TUT->"
							+ (System.currentTimeMillis() - stime)
							+ "|jresponse->" + jresponse);

					LogTransaction.call(jrequest, jresponse);
					return jresponse;

				} else {
					jbody.put("feeinfo", feeinfo);
				}
			}

			// generate narration details
			NarrationManager.call(jrequest);
			// Narration runs only after the fee check passes. The leg builders below read
			// drnarration, crnarration and feenarration from jbody.
			System.out.println("Narration done");

			JSONArray txns = null;

			// This inner try maps any exception raised while building legs to code 90 "Error In
			// Request Data", kept apart from the outer catch's code 11.
			try {
				// merge fee info data inside request body
				if (feeinfo != null) {
					// feeinfo is handed to AgentInformation.feeWrapper with the header's userid
					// and then stored back in jbody, where updateFeesAgent2MerchPay reads it.
					AgentInformation.feeWrapper(feeinfo,
							jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}
				System.out.println("-----||||" + jbody);
				// The connection is passed on to updateFeesAgent2MerchPay. None of the shown
				// builders run statements on it.
				JSONObject jresp = getpostingDataAgentW2MerchPay(jrequest, con);
				log.debug(jlog + "|jresp-txns->" + jresp);
				// A non-"00" answer from the builder comes only from the fee-leg step, and its
				// code and description are passed through after a rollback.
				if (!"00".equals(jresp.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));

					log.debug(jlog + "TUT->"
							+ (System.currentTimeMillis() - stime)
							+ "|jresponse->" + jresponse);

					LogTransaction.call(jrequest, jresponse);
					return jresponse;

				}

				// A builder answer of "00" without a txns array is still a failure here and gets
				// code 90.
				if (!jresp.has("txns")) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");

					log.debug(jlog + "TUT->"
							+ (System.currentTimeMillis() - stime)
							+ "|jresponse->" + jresponse);

					LogTransaction.call(jrequest, jresponse);
					return jresponse;

				}
				txns = jresp.getJSONArray("txns");
				// On success the returned object carries the txns array from the builder.
				jresponse.put("txns", txns);

			} catch (Exception e) {
				// Rollback and close sit in their own try so that a failing rollback cannot stop
				// the error response from being logged and returned.
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (Exception x) {
					x.printStackTrace();
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();

				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);

				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

		} catch (Exception e) {
			// Outer catch: code 11 with the exception message. If the rollback throws as well (for
			// example, con is still null because getConnection failed), the inner catch swallows
			// it and control falls to the common log and return at the end, still carrying code
			// 11.
			try {
				e.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				con.rollback();
				ConnectionHelper.closeConnection(con);

				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);

				LogTransaction.call(jrequest, jresponse);
				return jresponse;

			} catch (Exception x) {
				x.printStackTrace();
			}
		} finally {
			// The finally block runs after every return above as well as on the success path, so
			// the statements and the connection are released on all exits.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}

		// Reached after a successful build, or when the outer catch's own handling threw.
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
				+ "|jresponse->" + jresponse);

		LogTransaction.call(jrequest, jresponse);
		return jresponse;
	}

	/**
	 * Builds the main debit and credit legs and, when jbody has feeinfo, appends the fee legs. It
	 * returns a respcode/respdesc pair and, on success, the txns array. Exceptions from missing
	 * keys or bad numbers propagate to posting's inner catch.
	 */
	private static JSONObject getpostingDataAgentW2MerchPay(JSONObject jrequest,
			Connection connection) throws Exception {
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;

		// get body obejct from JSON
		JSONObject jbody = jrequest.getJSONObject("jbody");

		// default values
		jresponse.put("respcode", "96");
		// This default "96" is always overwritten, by the fee step's code or by "00" when there is
		// no fee.
		jresponse.put("respdesc", "System Error-Posting Failed");

		JSONObject txn1 = new JSONObject();
		isReversalExists(jbody);

		// Amounts are parsed from strings, so a non-numeric txnamount or fee throws
		// NumberFormatException. Example: txnamount "1000.00" with fee "50.00" gives a debit of
		// 1000.00 and a credit of 950.00.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));

		// The presence of feeinfo alone decides whether fee legs are built. posting puts it back
		// into jbody whenever it is non-null.
		if (jbody.has("feeinfo")) {
			txnamount = totalamount.subtract(new BigDecimal(jbody.getJSONObject(
					"feeinfo").getString("fee")));
			feebool = true;

		}

		txn1.put("txnrefno", jbody.getString("txnrefno"));
		// The debit leg always uses this fixed account literal rather than an account from the
		// request. Only its acctype comes from dracctype.
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D"); // Debit flag in txn data
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		// The key is spelled "curreny" both in the request field and in the leg, so any consumer
		// of these legs must use the same spelling.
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
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C"); // Credit flag in txn data
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", txnamount.toString());
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode")); // will get
																   // it from
																   // request
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", "0");

		// Leg order is fixed: the debit first, the credit second, then the fee legs.
		txns.put(txn1);
		txns.put(txn2);

		if (feebool) {

			// A failing fee step returns its code without txns, and posting then rolls back.
			JSONObject jfeetxn = updateFeesAgent2MerchPay(jbody, connection);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));

			if ("00".equals(jfeetxn.getString("respcode"))) {

				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				// Fee legs are appended after the two main legs in the order
				// updateFeesAgent2MerchPay produced them.
				for (int i = 0; i < jtxns.length(); i++) {
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns", txns);
			} else {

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
	 * Builds one credit leg with txntype F for each share in feeinfo that is present and not "0".
	 * The response starts at "99" but is set to "00" on every normal return, even when no share
	 * qualifies and txns is empty. Missing jbody keys throw to the caller.
	 */
	public static JSONObject updateFeesAgent2MerchPay(JSONObject jbody,
			Connection connection) throws Exception {
		JSONObject jresponse = null;

		jresponse = new JSONObject();

		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");

		JSONObject feeValue = jbody.getJSONObject("feeinfo");
		// The reversal flag is computed once and copied as "Y" or "N" into every fee leg.
		boolean isreversal = isReversalExists(jbody);

		// The txn1 to txn7 names do not follow the output order, which is subagent/agent, then
		// ceva, bank, superagent, thirdparty and vat.
		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONObject txn6 = new JSONObject();
		JSONObject txn7 = new JSONObject();
		JSONArray txns = new JSONArray();

		// A nonzero subagent share goes to "0" plus craccount, and the agent share then goes to
		// agentac. Without a subagent share, the agent share goes to "0" plus craccount instead,
		// and agentac is not read.
		if (feeValue.has("subagent")
				&& !feeValue.getString("subagent").trim().equals("0")) {
			// A share is skipped only when its trimmed string equals "0" exactly, so "0.00" still
			// produces a leg. Example: subagent "20" and agent "10" give 20 to "0"+craccount and
			// 10 to "0"+agentac.
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", "0" + jbody.getString("craccount"));
			txn2.put("drcrflag", "C"); // Credit flag in txn data
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("subagent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration",
					"Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn2);

			// Credit Agent
			if (feeValue.has("agent")
					&& !feeValue.getString("agent").trim().equals("0")) {
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				// agentac is read only on this path, so it may be absent from feeinfo when there
				// is no subagent share.
				txn6.put("account", "0" + feeValue.getString("agentac"));
				txn6.put("drcrflag", "C"); // Credit flag in txn data
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration",
						"Agent comm on " + jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode")); // will
																		   // get
																		   // it
																		   // from
																		   // request
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", isreversal ? "Y" : "N");

				txns.put(txn6);

			}
		}

		else if (feeValue.has("agent")
				&& !feeValue.getString("agent").trim().equals("0")) {
			// With no subagent share, the agent share takes the same leg shape and narration as
			// the subagent leg above.
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", "0" + jbody.getString("craccount"));
			txn2.put("drcrflag", "C"); // Credit flag in txn data
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration",
					"Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn2);

		}

		if (feeValue.has("ceva")
				&& !feeValue.getString("ceva").trim().equals("0")) {
			// Credits the share to an inherited commission-account constant as a type S account,
			// with no "0" prefix.
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", "C"); // Credit flag in txn data
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "Ceva comm on " + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn3);

		}

		if (feeValue.has("bank")
				&& !feeValue.getString("bank").trim().equals("0")) {
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			// Same shape as the previous leg, but using the other inherited commission-account
			// constant.
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", "C"); // Credit flag in txn data
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "UBN comm on " + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn4);

		}

		if (feeValue.has("superagent")
				&& !feeValue.getString("superagent").trim().equals("0")) {
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			// superagentac is read only when the superagent share is nonzero. It gets the "0"
			// prefix like the wallet accounts, but acctype S.
			txn5.put("account", "0" + feeValue.getString("superagentac"));
			txn5.put("drcrflag", "C"); // Credit flag in txn data
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration",
					"SuperAgent comm on " + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn5);

		}

		if (feeValue.has("thirdparty")
				&& !feeValue.getString("thirdparty").trim().equals("0")) {
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			// This share always goes to a fixed account literal rather than to an account from
			// feeinfo.
			txn1.put("account", "9866094019");
			txn1.put("drcrflag", "C"); // Credit flag in txn data
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration",
					"NIBBS fee on " + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn1);

		}

		if (feeValue.has("vat")
				&& !feeValue.getString("vat").trim().equals("0")) {
			txn7.put("txnrefno", jbody.getString("txnrefno"));
			// The VAT share is credited to the inherited VAT account constant.
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", "C"); // Credit flag in txn data
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration", "VAT on " + jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode")); // will
																	   // get it
																	   // from
																	   // request
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn7);

		}

		// Share amounts are copied as trimmed strings without being parsed, so this method does
		// not compare their total with the fee.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");

		return jresponse;
	}

}
