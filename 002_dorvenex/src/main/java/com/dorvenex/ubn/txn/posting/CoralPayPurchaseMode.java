/*
 * Turns an agent purchase request into a list of ledger entries but does not write them itself.
 * posting opens a connection with auto-commit off, tags the body as an AGENT customer and stops
 * early if the fee quote in feeinfo failed. It then runs narration, reshapes the fee through
 * AgentInformation.feeWrapper and asks getpostingDataChargeMode for the entries. That method emits
 * a debit and a credit of the full amount plus a fee debit, then appends one credit per non-zero
 * fee share built by updateFeesAgent2ChargeMode. On failure posting rolls back, and it logs
 * elapsed time and records request and response through LogTransaction.call.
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
 * Static-only helper; the commission and VAT account constants used below reach this code through
 * its supertypes rather than being declared here.
 */
public class CoralPayPurchaseMode extends TransactionsHelper implements
		ErrorConstants {

	private static Logger log = Logger.getLogger(CoralPayPurchaseMode.class);

	/**
	 * On failure the response holds a respcode/respdesc pair; on success it holds only a "txns"
	 * array. Failure codes are the fee quote's own code, the generator's code, "90" when
	 * generation yields no txns or throws, and "11" with the exception message for failures
	 * outside the generation block, such as a missing jheader or jbody.
	 */
	public static JSONObject posting(JSONObject jrequest) {

		// Start time for the TUT elapsed-milliseconds figure written in each exit log line.
		long stime = System.currentTimeMillis();

		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		// Starts empty so that log lines in the outer catch still build a string even when reading
		// the header failed.
		String jlog = "";

		try {
			jresponse = new JSONObject();
			con = ConnectionHelper.getConnection();
			// Auto-commit is off so an early exit can undo work with rollback; each failure branch
			// below calls rollback before closing.
			con.setAutoCommit(false);
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Written into the same jbody object held by jrequest, so later steps that read
			// jrequest see the AGENT type.
			jbody.put("custtype", "AGENT");
			jlog = jheader.getString("jlog");
			log.debug(jlog + "jrequest->" + jrequest);
			log.debug(jlog + "updated:1-jbody->" + jbody);

			// getJSONObject throws when feeinfo is absent, so a request without it lands in the
			// outer catch with respcode "11".
			JSONObject feeinfo = jbody.getJSONObject("feeinfo");

			log.debug(jlog + "feeinfo->" + feeinfo);
			if (feeinfo != null) {

				// A fee quote without "00" ends the request here, and whatever code and
				// description the quote carries are returned unchanged.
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
					// Failure paths record the request and response here too, not only successful
					// ones.
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				jbody.put("feeinfo", feeinfo);
			}

			/** ACCOUNT NARRATION **/

			NarrationManager.call(jrequest);

			System.out.println("Narration done");

			/** TRANSACTION GENERATION CODE **/

			JSONArray txns = null;

			// Generation reads drnarration, crnarration and feenarration from jbody and throws if
			// any is missing, so narration has to run first.
			try {

				if (feeinfo != null) {
					// feeWrapper receives the header's user id and the same feeinfo object, which
					// is put back into jbody so the generator reads the wrapped shares.
					AgentInformation.feeWrapper(feeinfo,
							jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}

				System.out.println("-----||||" + jbody);

				// Entries are built from jrequest, whose jbody is the object changed above; the
				// connection is handed on to the fee builder.
				JSONObject jresp = getpostingDataChargeMode(jrequest, con);
				log.debug(jlog + "|jresp-txns->" + jresp);

				// A non-"00" generator code is returned as is after rollback.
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

				// Catches a success code that arrives without an entry list, which becomes "90".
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

				// Only the entries are copied into the response; no respcode is added on this
				// path.
				jresponse.put("txns", txns);

			} catch (Exception e) {
				// Any exception during fee wrapping or generation, including a JSONException for a
				// missing jbody field or a bad amount, becomes respcode "90" with "Error In
				// Request Data".
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (Exception ee) {
					ee.printStackTrace();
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
			// If rollback or logging here fails in turn, that exception is only printed and
			// execution falls through to the final log and return below.
			try {
				e.printStackTrace();
				if (con != null)
					con.rollback();
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
			// Runs on every return, including the early ones above, so the connection is closed
			// here as well as in the failure branches.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		// Reached after successful generation, or when the outer handler itself failed.
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
				+ "|jresponse->" + jresponse);
		LogTransaction.call(jrequest, jresponse);
		return jresponse;
	}
	
	
	
	/**
	 * Builds the entry list for one purchase. With txnamount "1000" and fee "50": a wallet debit
	 * of 1000 from a fixed account, a credit of 1000 to craccount, a wallet debit of 50 from
	 * craccount, then the fee credits. When feeinfo is present the fee builder's code becomes the
	 * result, and its entries follow the three main ones only on "00".
	 */
	private static JSONObject getpostingDataChargeMode(JSONObject jrequest, Connection connection) throws Exception {

		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");

		// Default failure code; overwritten by whichever branch below completes.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		JSONObject txn1 = new JSONObject();

		isReversalExists(jbody);

		// BigDecimal keeps a string such as "1000.50" exact; a non-numeric amount throws
		// NumberFormatException to the caller.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));

		BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));

		if (jbody.has("feeinfo")) {

			// Net amount after the fee, e.g. 1000 − 50 = 950.
			txnamount = totalamount.subtract(new BigDecimal(jbody
					.getJSONObject("feeinfo").getString("fee")));

			feebool = true;

		}

		txn1.put("txnrefno", jbody.getString("txnrefno"));
		// The debit side is a fixed account, and both main entries carry the full total rather
		// than the net.
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D");
		txn1.put("acctype", "W");

		// Amount is the total's string form, e.g. "1000.50" stays "1000.50".
		txn1.put("amount", (new StringBuilder()).append(totalamount.toString())
				.toString());

		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		txn1.put("curbalance", "0");

		// Cr Transaction

		JSONObject txn2 = new JSONObject();

		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		// Credit goes to the request's craccount with acctype "S", while the debit side used "W".
		txn2.put("acctype", "S");

		txn2.put("amount", (new StringBuilder()).append(totalamount.toString())
				.toString());

		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", "0");

		// 3 transaction for Fee Original and Then Split Transaction

		JSONObject txn3 = new JSONObject();

		txn3.put("txnrefno", jbody.getString("txnrefno"));
		txn3.put("account", jbody.getString("craccount"));
		txn3.put("drcrflag", "D");
		txn3.put("acctype", "W");

		// The fee entry debits craccount by the raw fee string from feeinfo, e.g. "50", with
		// acctype "W".
		txn3.put("amount",
				(new StringBuilder()).append(
						jbody.getJSONObject("feeinfo").getString("fee"))
						.toString());

		txn3.put("curreny", jbody.getString("curreny"));
		txn3.put("txntype", "T");
		txn3.put("txncode", jbody.getString("servicecode"));
		txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn3.put("narration", jbody.getString("feenarration"));
		txn3.put("txnexactcode", jbody.getString("txnexactcode"));
		txn3.put("txnnano", jbody.getString("txnnano"));
		txn3.put("curbalance", "0");

		// adding all the transactions;
		txns.put(txn1);
		txns.put(txn2);
		txns.put(txn3);

		if (feebool) {

			JSONObject jfeetxn = updateFeesAgent2ChargeMode(jbody, connection);

			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));

			// Fee entries are appended only when the builder reports "00"; otherwise its code is
			// returned without a txns key.
			if ("00".equals(jfeetxn.getString("respcode"))) {

				JSONArray txns2 = jfeetxn.getJSONArray("txns");

				for (int i = 0; i < txns2.length(); i++) {

					txns.put(txns2.get(i));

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
	 * Splits the fee into commission credits, one per share in feeinfo whose trimmed value is not
	 * exactly "0". Shares are copied as strings, never summed or compared with the fee, and "0.00"
	 * does not equal "0", so such a share still produces an entry. Entries are added in the order
	 * the keys are tested below, each with txntype "F" and a reversal flag of "Y" or "N" from
	 * isReversalExists.
	 */
	public static JSONObject updateFeesAgent2ChargeMode(JSONObject jbody,
			Connection connection) throws Exception {

		JSONObject jresponse = null;

		jresponse = new JSONObject();
		// Overwritten before the only return, so callers get "00" unless an exception propagates.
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

		// With a sub-agent share, craccount receives the sub-agent amount and the agent share goes
		// to the separate agentac account; without one, craccount receives the agent share.
		if (feeValue.has("subagent")
				&& !feeValue.getString("subagent").trim().equals("0")) {

			txn2.put("txnrefno", jbody.getString("txnrefno"));

			// Account numbers built here get a "0" prefix, e.g. craccount "1234" becomes "01234".
			txn2.put("account",
					new StringBuilder("0").append(jbody.getString("craccount"))
							.toString());

			txn2.put("drcrflag", "C");
			txn2.put("acctype", "W");

			txn2.put("amount", feeValue.getString("subagent").trim());

			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", new StringBuilder("Agent comm on ").append(
					jbody.getString("feenarration")).toString());
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			// isreversal is computed once above, so every share entry carries the same flag.
			txn2.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn2);

			if (feeValue.has("agent")
					&& !feeValue.getString("agent").trim().equals("0")) {
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account",
						new StringBuilder("0").append(
								feeValue.getString("agentac")).toString());
				txn6.put("drcrflag", "C");
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", new StringBuilder("Agent comm on ")
						.append(jbody.getString("feenarration")).toString());
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", isreversal ? "Y" : "N");

				txns.put(txn6);
			}

		} else {
			if (feeValue.has("agent")
					&& !feeValue.getString("agent").trim().equals("0")) {

				txn2.put("txnrefno", jbody.getString("txnrefno"));

				txn2.put("account",
						new StringBuilder("0").append(jbody.getString("craccount"))
								.toString());
				txn2.put("drcrflag", "C");
				txn2.put("acctype", "W");
				txn2.put("amount", feeValue.getString("agent").trim());
				txn2.put("curreny", jbody.getString("curreny"));
				txn2.put("txntype", "F");
				txn2.put("txncode", jbody.getString("servicecode"));
				txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn2.put("narration",
						new StringBuilder("Agent comm on ").append(
								jbody.getString("feenarration")).toString());
				txn2.put("txnexactcode", jbody.getString("txnexactcode"));
				txn2.put("txnnano", jbody.getString("txnnano"));
				txn2.put("reversal", isreversal ? "Y" : "N");

				txns.put(txn2);
			}
		}

		if (feeValue.has("ceva")
				&& !feeValue.getString("ceva").trim().equals("0")) {

			txn3.put("txnrefno", jbody.getString("txnrefno"));
			// The accounts for this share and the bank share come from constants, not from the
			// request.
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", "C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put(
					"narration",
					new StringBuilder("Ceva comm on ").append(
							jbody.getString("feenarration")).toString());

			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn3);
		}

		if (feeValue.has("bank")
				&& !feeValue.getString("bank").trim().equals("0")) {

			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", "C");
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", new StringBuilder("UBN comm on ").append(
					jbody.getString("feenarration")).toString());
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn4);
		}

		// The super-agent account comes from feeinfo's superagentac with a "0" prefix, but acctype
		// is "S", unlike the "W" used for agent credits.
		if (feeValue.has("superagent")
				&& !feeValue.getString("superagent").trim().equals("0")) {

			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", 
					new StringBuilder("0").append(
							feeValue.getString("superagentac")).toString());
			txn5.put("drcrflag", "C");
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put(
					"narration",
					new StringBuilder("SuperAgent comm on ").append(
							jbody.getString("feenarration")).toString());

			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn5);
		}

		if (feeValue.has("thirdparty")
				&& !feeValue.getString("thirdparty").trim().equals("0")) {

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			// The third-party share goes to a fixed account number written in the code.
			txn1.put("account", "9866094019");
			txn1.put("drcrflag", "C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put(
					"narration",
					new StringBuilder("NIBBS fee on ").append(
							jbody.getString("feenarration")).toString());

			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn1);
		}

		if (feeValue.has("vat")
				&& !feeValue.getString("vat").trim().equals("0")) {

			// VAT Posting A/C

			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", "C");
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration", new StringBuilder("VAT on ")
					.append(jbody.getString("feenarration")).toString());
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("reversal", isreversal ? "Y" : "N");

			txns.put(txn7);

		}

		// The list is empty when every share is missing or "0", and the result is still "00".
		jresponse.put("txns", txns);

		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");

		return jresponse;
	}

}
