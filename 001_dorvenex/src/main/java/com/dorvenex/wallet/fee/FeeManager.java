/*
 * Posts the fee split of one transaction. Each share in "feeinfo" ("fee", "agent", "ceva", "bank",
 * "superagent", "vat") whose trimmed value is not "0" is handled the same way, in that fixed
 * order: read the target balance with getWalletBalance, add the share, write it back with
 * updateBal on the caller's connection, and append a ledger entry to one JSON array. A failed read
 * or update rolls back the shared connection and returns at once, and entries built so far are
 * dropped. The method never commits, so committing a successful run is up to the caller.
 */
package com.dorvenex.wallet.fee;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.txn.TransactionsHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeManager extends TransactionsHelper implements ErrorConstants {

	/**
	 * Credits each non-zero share of "feeinfo" to its commission account and
	 * returns the resulting fee entries under "txns". On a balance read or update
	 * failure the connection is rolled back and an error response is returned.
	 */
	public static JSONObject feetxns(JSONObject jbody, Connection connection) throws JSONException {
		JSONObject jresponse = null;
		jresponse = new JSONObject();
		// This system-error code is a starting value only: every return path below overwrites
		// respcode, with "82" or "81" on a failure or "00" at the end.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Fee Posting Failed");

		System.out.println(jbody);

		// getJSONObject throws JSONException when "feeinfo" is absent; the method declares it, so
		// the exception reaches the caller before any balance is touched.
		final JSONObject feeValue = jbody.getJSONObject("feeinfo");
		isReversalExists(jbody);

		// Each of these six entry objects is filled by at most one branch; txn1 holds the vat
		// entry even though vat is handled last.
		final JSONObject txn0 = new JSONObject();
		final JSONObject txn1 = new JSONObject();
		final JSONObject txn2 = new JSONObject();
		final JSONObject txn3 = new JSONObject();
		final JSONObject txn4 = new JSONObject();
		final JSONObject txn5 = new JSONObject();

		final JSONArray txns = new JSONArray();

		System.out.println(feeValue);

		// A share is skipped when it is absent or its trimmed text equals "0" exactly, so " 0 " is
		// skipped but "0.00" goes through and posts a zero amount.
		if (feeValue.has("fee") && !feeValue.getString("fee").trim().equals("0")) {
			BigDecimal bal = new BigDecimal("0");
			String cbal = "";
			// A null balance means the read failed. The rollback undoes the uncommitted updates on
			// this connection, including those already written by earlier branches. A rollback
			// failure is only printed, and the error response is still returned.
			if ((cbal = getWalletBalance(AGENT_COMMISSION_ACNO, "S", connection)) == null) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "agentaccount getBalance failed");
				return jresponse;
			}
			// new BigDecimal throws an unchecked NumberFormatException if the stored balance or
			// the share is not numeric; that exception leaves the method without the rollback used
			// on the other failure paths.
			bal = (bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim())));
			final boolean bool = updateBal(AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!bool) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "agentaccount balance update failed");
				return jresponse;
			}
			// Every entry copies txnrefno, currency, servicecode and the other reference keys from
			// jbody, so a missing key throws JSONException after this branch's balance has already
			// been updated.
			txn0.put("txnrefno", jbody.getString("txnrefno"));
			txn0.put("account", jbody.getString("craccount"));
			txn0.put("drcrflag", "D");
			txn0.put("acctype", "S");
			txn0.put("amount", feeValue.getString("fee").trim());
			txn0.put("curreny", jbody.getString("curreny"));
			txn0.put("txntype", "F");
			txn0.put("txncode", jbody.getString("servicecode"));
			txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn0.put("narration", "@agent-" + jbody.getString("feenarration"));
			txn0.put("txnexactcode", jbody.getString("txnexactcode"));
			txn0.put("txnnano", jbody.getString("txnnano"));
			txn0.put("curbalance", bal.toString());
			txns.put(txn0);
		}
		if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
			// bal starts at zero and then takes the stored balance plus the share. For example, a
			// stored "150.25" and an agent share of "10" give "160.25", which is both written back
			// and reported as curbalance.
			BigDecimal bal = new BigDecimal("0");
			String cbal = "";
			// Unlike the other shares, the agent share goes to the request's own draccount with
			// account type "W" rather than to a fixed account with type "S".
			if ((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection)) == null) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "agentaccount getBalance failed");
				return jresponse;
			}
			bal = (bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim())));
			final boolean bool = updateBal(jbody.getString("draccount"), bal.toString(), "W", connection);
			if (!bool) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "agentaccount balance update failed");
				return jresponse;
			}
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("draccount"));
			txn2.put("drcrflag", "C");
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "@agent-" + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txns.put(txn2);
		}
		// The ceva, bank and superagent branches repeat the same read, add, write and record steps
		// against fixed commission account constants, each with its own error text.
		if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")) {
			BigDecimal bal = new BigDecimal("0");
			String cbal = "";
			if ((cbal = getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection)) == null) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "cevaaccount getBalance failed");
				return jresponse;
			}
			bal = (bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("ceva").trim())));
			final boolean bool = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!bool) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "cevaaccount balance update failed");
				return jresponse;
			}
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", "C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "@ceva-" + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("curbalance", bal.toString());
			txns.put(txn3);
		}
		if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {
			BigDecimal bal = new BigDecimal("0");
			String cbal = "";
			if ((cbal = getWalletBalance(BANK_COMMISSION_ACNO, "S", connection)) == null) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "bankaccount getBalance failed");
				return jresponse;
			}
			bal = (bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("bank").trim())));
			final boolean bool = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!bool) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "bankaccount balance update failed");
				return jresponse;
			}
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", "C");
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "@bank-" + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("curbalance", bal.toString());
			txns.put(txn4);
		}
		if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {
			BigDecimal bal = new BigDecimal("0");
			String cbal = "";
			if ((cbal = getWalletBalance(SUPER_AGENT_COMMISSION_ACNO, "S", connection)) == null) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "superagentaccount getBalance failed");
				return jresponse;
			}
			bal = (bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("superagent").trim())));
			final boolean bool = updateBal(SUPER_AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!bool) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "superagentaccount balance update failed");
				return jresponse;
			}
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", SUPER_AGENT_COMMISSION_ACNO);
			txn5.put("drcrflag", "C");
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "@superagent-" + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("curbalance", bal.toString());
			txns.put(txn5);
		}
		// Vat is posted last, so its entry is always at the end of "txns" when present, even
		// though it is stored in txn1.
		if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {
			BigDecimal bal = new BigDecimal("0");
			String cbal = "";
			if ((cbal = getWalletBalance(VAT_ACCOUNT_NO, "S", connection)) == null) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "vataccount getBalance failed");
				return jresponse;
			}
			bal = (bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("vat").trim())));
			final boolean bool = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S", connection);
			if (!bool) {
				try {
					connection.rollback();
				} catch (final SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "vataccount balance update failed");
				return jresponse;
			}
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", VAT_ACCOUNT_NO);
			txn1.put("drcrflag", "C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("vat").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "@vat-" + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			// The printed value is the vat account's new balance, the same text stored as
			// curbalance.
			System.out.println("----" + bal.toString());
			txn1.put("curbalance", bal.toString());
			txns.put(txn1);
		}

		// This point is reached only when every present, non-"0" share was posted. If all shares
		// are absent or "0", "txns" is an empty array and the response is still "00".
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");
		return jresponse;
	}

}
