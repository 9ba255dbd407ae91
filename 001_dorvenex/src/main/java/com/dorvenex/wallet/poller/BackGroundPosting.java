/*
 * Runs one background pass that posts fee entries for queued financial transactions. getTxns
 * claims up to five rows in WALLET_FIN_TXN by moving them from status 'O' to 'P'. feeCaller then
 * builds one ledger entry per fee account that AccountManager.getFeeAccounts returns, hands them
 * to TransactionBase.postFeeAccountEntries, and marks each posted row 'C' on response code "00" or
 * 'F' otherwise through updatetxn. Rows skipped for missing feeinfo, missing or unbalanced
 * accounts, or a JSON error stay at 'P'. main runs a single pass.
 */
package com.dorvenex.wallet.poller;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.txn.AccountManager;
import com.dorvenex.wallet.txn.TransactionBase;
import com.dorvenex.wallet.txn.TransactionsHelper;
import com.dorvenex.wallet.txn.TxnValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundPosting extends TransactionsHelper implements QueryBase, ErrorConstants {

	public static void feeCaller() {

		try {

			final List<String> rtxns = getTxns();

			for (final String jreq : rtxns) {
				try {
				final JSONObject jrequest = new JSONObject(jreq);
				// Requests without "feeinfo" are only logged; their row was already moved to 'P'
				// by getTxns, so a later pass will not pick it up again.
				if (!jrequest.getJSONObject("jbody").has("feeinfo")) {
					System.out.println(
							"Fee Does not Exists so Skip the Back ground process for txnrefno[" + jrequest.getJSONObject("jbody").getString("txnrefno") + "]");
					continue;
				}
				final JSONObject jaccounts = AccountManager.getFeeAccounts(jrequest);
				System.err.println(jaccounts);
				if (jaccounts.has("accounts")) {
					final JSONArray accoountinfo = jaccounts.getJSONArray("accounts");
					// Entries are built only when isCrEqualsDr4bgproc accepts the account list;
					// otherwise the row is logged and left at 'P'.
					if (!TxnValidator.isCrEqualsDr4bgproc(accoountinfo)) {
						System.out.println(
								"Fee isCrEqualsDr4bgproc does not match, so Skip the Back ground process for txnrefno[" + jrequest.getJSONObject("jbody").getString("txnrefno") + "]");
						continue;
					}
					final JSONObject jbody = jrequest.getJSONObject("jbody");
					System.out.println("Do Remaining Posting...");
					// A reversal swaps every direction: normally the "fee" account is debited and
					// the rest credited, while for a reversal the "fee" account is credited and
					// the rest debited.
					final boolean isreversal = TransactionsHelper.isReversalExists(jbody); // check for reversal
					final JSONArray txns = new JSONArray();
					String crdrflag = "-";
					final String txnref = jbody.getString("txnrefno");
					for (int i = 0; i < accoountinfo.length(); i++) {

						final JSONObject json = accoountinfo.getJSONObject(i);

						System.out.println(json);

						if ("fee".equals(json.getString("name"))) {
							crdrflag = (isreversal) ? "C" : "D";
						} else {
							crdrflag = (isreversal) ? "D" : "C";
						}
						final JSONObject txn = new JSONObject();

						txn.put("txnrefno", txnref);
						txn.put("account", json.getString("accountno"));
						txn.put("drcrflag", crdrflag);
						txn.put("acctype", "S");
						txn.put("amount", json.getString("comm").trim());
						txn.put("curreny", jbody.getString("curreny"));
						txn.put("txntype", "F");
						txn.put("txncode", jbody.getString("servicecode"));
						txn.put("exttxnrefno", jbody.getString("exttxnrefno"));
						txn.put("narration", json.getString("name") + "-" + jbody.getString("narration"));
						txn.put("txnexactcode", jbody.getString("txnexactcode"));
						txn.put("txnnano", jbody.getString("txnnano"));
						// Balances are not read here, so each entry carries "0" as curbalance.
						txn.put("curbalance", "0");
						txn.put("reversal", isreversal ? "Y" : "N");

						txns.put(txn);

					}
					// The entries are stored inside jbody, which belongs to jrequest, so
					// postFeeAccountEntries receives them with the rest of the request.
					jbody.put("txns", txns);
					final JSONObject jresponse = TransactionBase.postFeeAccountEntries(jrequest);
					if ("00".equals(jresponse.getString("respcode"))) {
						System.out.println(txnref + "|Update-Status to C ?|" + updatetxn(txnref, "C"));
					} else {
						System.out.println(txnref + "|Update-Status to F ?|" + updatetxn(txnref, "F"));
					}

				}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes up to five 'O' rows ordered by TXNID (ROWNUM<6 applies to the ordered subquery),
	 * returns their non-blank JREQUEST texts, and marks every selected reference 'P'. With no
	 * rows, deleteCharAt(-1) throws; the exception is caught and the empty list created earlier is
	 * returned. The result is null only if the failure comes before that list exists.
	 */
	static List<String> getTxns() {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection connection = null;
		List<String> ldata = null;
		PreparedStatement pstmt1 = null;
		final String query = "SELECT * FROM (SELECT TXN_REF_NO,JREQUEST FROM WALLET_FIN_TXN WHERE STATUS='O' ORDER BY TXNID) WHERE  ROWNUM<6";
		try {
			connection = ConnectionHelper.getConnection();
			pstmt = connection.prepareStatement(query);
			rs = pstmt.executeQuery();
			ldata = new ArrayList<String>();
			final StringBuilder txnrefs = new StringBuilder(500);
			final List<String> refs = new ArrayList<String>();
			while (rs.next()) {
				// Adds one placeholder per row, and the trailing comma is removed afterwards;
				// three rows give "?,?,?". Rows with a blank JREQUEST still count here, so they
				// are marked 'P' even though they are not returned.
				txnrefs.append("?,");
				refs.add(rs.getString(1));
				final String data = rs.getString(2);
				if (data != null && data.trim().length() > 0) {
					ldata.add(data);
				}

			}
			final String txns = txnrefs.deleteCharAt(txnrefs.length() - 1).toString();
			final String updateQuery = "Update Wallet_fin_txn set status='P' where TXN_REF_NO in(" + txns + ")";
			System.out.println(updateQuery);
			pstmt1 = connection.prepareStatement(updateQuery);
			for (int i = 0; i < refs.size(); i++) {
				pstmt1.setString(i + 1, refs.get(i));
			}
			final int j = pstmt1.executeUpdate();
			System.out.println("Number of Txn updated |" + j + "|" + refs);
			return ldata;
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {

			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt1);
			ConnectionHelper.closeConnection(connection);
		}
		return ldata;

	}

	/**
	 * Sets one row's status and returns true only when at least one row matched; any exception is
	 * printed, and false is returned.
	 */
	static boolean updatetxn(String txnref, String status) {
		PreparedStatement pstmt = null;
		Connection connection = null;
		boolean bool = false;
		try {
			connection = ConnectionHelper.getConnection();
			final String updateQuery = "Update Wallet_fin_txn set status=? where TXN_REF_NO =?";
			System.out.println(updateQuery);
			pstmt = connection.prepareStatement(updateQuery);
			pstmt.setString(1, status);
			pstmt.setString(2, txnref);
			final int j = pstmt.executeUpdate();
			if (j > 0) {
				bool = true;
			}
			System.out.println("Number of Txn updated |" + j + "|" + txnref);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return bool;

	}

	public static void main(String[] args) {
		feeCaller();

	}

}
