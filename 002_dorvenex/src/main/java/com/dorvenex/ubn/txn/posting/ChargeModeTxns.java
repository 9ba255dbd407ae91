/*
 * Builds the ledger legs for an agent wallet transfer whose fee is charged in one of several
 * modes, and returns them as a JSON array. posting opens a connection with auto-commit off, checks
 * the earlier fee result in feeinfo, runs narration and fee wrapping on the request, and then
 * calls getpostingDataChargeMode. That method forms the principal debit and credit and, when a fee
 * block is present, appends the fee legs from updateFeesAgent2ChargeMode. The chargeto value in
 * feeinfo decides the mode: Customer adds the fee to the debit, Rebate takes it from the credit,
 * and Agent debits it from the wallet as a separate leg. The failure paths roll back, close the
 * connection and pass the request with a respcode/respdesc response to LogTransaction.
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

public class ChargeModeTxns extends TransactionsHelper implements ErrorConstants {
	private static Logger log = Logger.getLogger(ChargeModeTxns.class);

	/**
	 * Expects jrequest with jheader (jlog, userid) and jbody (feeinfo plus the posting fields). On
	 * failure the response holds respcode and respdesc; on success it holds the txns array built
	 * below.
	 */
	public static JSONObject posting(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
		try {
			jresponse = new JSONObject();
			con = ConnectionHelper.getConnection();
			// Auto-commit is off so that work done on this connection during the call can be
			// undone by the rollback calls on the failure paths.
			con.setAutoCommit(false);
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Changes the body in place, so every later helper that receives jrequest sees
			// custtype AGENT.
			jbody.put("custtype", "AGENT");
			jlog = jheader.getString("jlog");
			log.debug(jlog + "jrequest->" + jrequest);
			log.debug(jlog + "updated:1-jbody->" + jbody);
			// org.json's getJSONObject throws when feeinfo is absent, which lands in the outer
			// catch with respcode 11.
			JSONObject feeinfo = jbody.getJSONObject("feeinfo");
			log.debug(jlog + "feeinfo->" + feeinfo);
			
			if (feeinfo != null) {
				// feeinfo carries the outcome of an earlier fee calculation; any code other than
				// "00" stops the posting, and that code and description are returned unchanged.
				if (!"00".equals(feeinfo.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				} else {
					jbody.put("feeinfo", feeinfo);
				}
			}
			// Runs before the legs are built; the leg builders read drnarration, crnarration and
			// feenarration from jbody, and getString throws if any of them is missing.
			NarrationManager.call(jrequest);
			System.out.println("Narration done");
			JSONArray txns = null;
			try {

				if (feeinfo != null) {
					// feeWrapper gets the same feeinfo object and the caller's userid; it is put
					// back into jbody because the leg builders read feeinfo through jbody.
					AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}
				System.out.println("-----||||" + jbody);

				JSONObject jresp = ChargeModeTxns.getpostingDataChargeMode(jrequest, con);
				log.debug(jlog + "|jresp-txns->" + jresp);
				// A non-"00" code can only come from the fee-leg step, since the path without fees
				// always sets "00".
				if (!"00".equals(jresp.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				// Covers a "00" result that has no array attached.
				if (!jresp.has("txns")) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				txns = jresp.getJSONArray("txns");
				// On success jresponse holds just the txns key; no respcode is put on this path.
				jresponse.put("txns", txns);

			} catch (Exception e) {
				// Any exception while narrating, wrapping fees or building legs, including a
				// missing JSON key, is reported as 90 "Error In Request Data".
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

		} catch (Exception e) {
			// Reached by failures before the inner try, such as a failed connection or a missing
			// jheader, jbody, jlog or feeinfo; the exception message becomes respdesc under code
			// 11.
			try {
				e.printStackTrace();
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			// Runs on every exit, including the early returns, so the connection is closed here
			// even when a failure path has already closed it.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		// Reached after the inner try completes normally, and also when the outer catch's own
		// handling throws.
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		LogTransaction.call(jrequest, jresponse);
		return jresponse;
	}

	/**
	 * Always starts the array with two principal legs: a wallet debit of draccount and a credit to
	 * a fixed account. When feeinfo is present, the fee legs follow.
	 */
	private static JSONObject getpostingDataChargeMode(JSONObject jrequest, Connection connection) throws Exception {
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// Default code; both branches below replace it.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		JSONObject txn1 = new JSONObject();
		// chargeto is read before the has("feeinfo") test, so a missing feeinfo or chargeto throws
		// here instead of taking the no-fee path.
		String chargetoModel = jrequest.getJSONObject("jbody").getJSONObject("feeinfo").getString("chargeto");
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));
		// With txnamount 1000 and fee 50: Rebate gives debit 1000 and credit 950, Customer gives
		// debit 1050 and credit 1000, and any other chargeto, Agent included, leaves both at 1000.
		if (jbody.has("feeinfo")) {
			if ("Rebate".equals(chargetoModel)) {
				txnamount = totalamount.subtract(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			} else if ("Customer".equals(chargetoModel)) {
				totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			}

			// Set whenever feeinfo exists, whatever the mode, so fee legs are built for every
			// chargeto value.
			feebool = true;
		}

		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", "D");
		txn1.put("acctype", "W");
		// The debit uses totalamount, which includes the fee in Customer mode.
		txn1.put("amount", totalamount.toString() + "");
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
		txn2.put("account", "9866094008");
		txn2.put("drcrflag", "C");
		txn2.put("acctype", "S");
		// The credit to the fixed account of type S uses txnamount, which is net of the fee in
		// Rebate mode.
		txn2.put("amount", txnamount + "");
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
		// Fee legs are appended after the two principal legs, keeping the order
		// updateFeesAgent2ChargeMode produced.
		if (feebool) {
			JSONObject jfeetxn = updateFeesAgent2ChargeMode(jbody, connection);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			// On a non-"00" fee result the response keeps that code and gets no txns; posting then
			// rolls back.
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
	 * Turns each non-zero share in feeinfo into one leg. The connection parameter is not read
	 * here, and the method only builds JSON.
	 */
	public static JSONObject updateFeesAgent2ChargeMode(JSONObject jbody, Connection connection) throws Exception {
		JSONObject jresponse = null;
		jresponse = new JSONObject();
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");
		JSONObject feeValue = jbody.getJSONObject("feeinfo");
		// isReversalExists is inherited; its result is stamped on every fee leg as reversal Y or
		// N, while the principal legs carry no reversal key.
		boolean isreversal = isReversalExists(jbody);
		String chargetoModel = jbody.getJSONObject("feeinfo").getString("chargeto");
		// Defaults for the non-Agent modes: shares are credits (C), and the wallet account numbers
		// used below get a leading "0".
		String commissionType = "C";
		String commPrefix = "0";
		// The agent key is read before the mode check and may be absent; in Agent mode this value
		// is then replaced by the full fee.
		String fee = feeValue.optString("agent", "").trim();
		// In Agent mode the wallet is debited (D) with the full fee, and draccount is used as
		// given, without the prefix.
		if (jbody.has("feeinfo") && "Agent".equals(chargetoModel)) {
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
		// Agent mode makes a single debit and builds no legs from the agent or subagent keys; the
		// pool shares further down are still credited.
		if ("Agent".equals(chargetoModel)) {
			// charge mode Agent: debit the full fee from the wallet a/c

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
			txn2.put("reversal", isreversal ? "Y" : "N");
			txns.put(txn2);

		} else {

			// The zero test compares trimmed text with "0", so a value such as "0.00" still
			// produces a leg, while a missing key skips it.
			if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {
				// sub agent share to the wallet a/c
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
				txn2.put("reversal", isreversal ? "Y" : "N");
				txns.put(txn2);

				// Checked only when the subagent share is non-zero; the agent share then goes to
				// agentac with the "0" prefix, and getString requires agentac to exist.
				if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
					// cr agent share to agent a/c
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
					txn6.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn6);

				}

			} else if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
				// agent share to the wallet a/c
				txn2.put("txnrefno", jbody.getString("txnrefno"));
				// Reached when subagent is absent or "0"; fee holds the trimmed agent share read
				// earlier, credited to the prefixed draccount wallet.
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
				txn2.put("reversal", isreversal ? "Y" : "N");
				txns.put(txn2);

			}
		}

		// The five pool legs that follow are added in every mode, each only when its key exists
		// and is not "0", in the order ceva, bank, superagent, thirdparty, vat; txn1 to txn7 are
		// named out of that order.
		if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")) {
			// cr charge to ceva a/c
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			// The ceva, bank and VAT target accounts come from inherited constants, not from the
			// request.
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", "C");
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
			// cr charge to ubn commision a/c
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", "C");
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
			// cr super agent share to super agent a/c
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			// The super agent account always gets the "0" prefix, even in Agent mode where
			// commPrefix is empty.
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
			txn5.put("reversal", isreversal ? "Y" : "N");
			txns.put(txn5);
		}
		if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")) {
			// cr third party fee
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094019");
			txn1.put("drcrflag", "C");
			txn1.put("acctype", "S");
			// Amounts are copied as strings; none is summed or checked against the fee total.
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
		if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {
			// cr charge to ubn vat a/c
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
			txn7.put("reversal", isreversal ? "Y" : "N");
			txns.put(txn7);
		}

		// "00" is set here with nothing conditional before it; failures in this method surface as
		// exceptions, which posting reports as 90.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");
		return jresponse;
	}

}
