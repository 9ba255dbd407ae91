/*
 * Posts an agent or branch money movement as one database transaction. It validates the request,
 * checks limits and fees, updates balances, builds debit and credit legs, writes them to the
 * posting and summary tables, and then commits. postAccountEntries drives the whole flow on one
 * connection with auto-commit off. getpostingDataAgentW2Otherbank builds the principal and
 * fee-float legs, and updateFeesAgent2OtherBank rewrites each commission account's balance and
 * returns its legs. All three read the same jbody, which earlier steps enrich (feeinfo, draccount,
 * narrations) for later ones. A failing step rolls back and returns a respcode/respdesc pair,
 * which is also passed to LogTransaction.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.product.LimitValidation;
import com.dorvenex.unionbank.product.TxnAggInsert;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls such as getFees, isReversalExists, updateBalances, getWalletBalance and updateBal are
 * unqualified and have no static imports, so they resolve to inherited members. Constants such as
 * VAT_ACCOUNT_NO likewise come from the supertypes.
 */
public class BranchTransactions extends TransactionsHelper implements
		QueryBase, ErrorConstants {

	private static Logger log = Logger.getLogger(BranchTransactions.class);

	/**
	 * Takes a request with jheader (userid, flowid, channel) and jbody, and returns a response
	 * whose respcode is "00" only after commit. Each check runs in a fixed order, and a later step
	 * relies on fields the earlier ones put into jbody. Validation and the limit check come before
	 * any write. Balances are updated before the legs are built. The legs are inserted before the
	 * summary row, and the aggregate call runs last, just before commit.
	 */
	public static JSONObject postAccountEntries(JSONObject jrequest) {
		// Start time used only for the TUT (elapsed milliseconds) value written to each debug log
		// line.
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		JSONObject jheader;
		JSONObject jbody;
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
		try {
			// load Connection
			con = ConnectionHelper.getConnection();
			// With auto-commit off, the balance updates, commission rows, leg rows and summary row
			// stay pending until the single commit further down. Each rollback therefore undoes
			// every write made so far on this connection.
			con.setAutoCommit(false);
			jheader = jrequest.getJSONObject("jheader");
			jbody = jrequest.getJSONObject("jbody");
			// Forced before validation and the limit check, so both see custtype AGENT whatever
			// the caller sent.
			jbody.put("custtype", "AGENT");
			// Log prefix "userid|flowid|" that ties together every debug line for one request.
			jlog = jheader.getString("userid") + "|"
					+ jheader.getString("flowid") + "|";
			log.debug(jlog + "jrequest->" + jrequest);
			// A non-null result from the validator means rejection. It is returned before any
			// write; the finally block still closes the statements and connection.
			if ((jresponse = TxnValidator.validate(jbody, con)) != null) {
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			jresponse = new JSONObject();
			// The amount is replaced by what cleanTxnamt returns, so every later BigDecimal parse
			// and every column bound from txnamount uses that cleaned form.
			jbody.put("txnamount", cleanTxnamt(jbody.getString("txnamount")));
			// Both statements are prepared up front but bound only after all checks pass. An early
			// return leaves them unexecuted, and they are closed in finally.
			pst = con
					.prepareStatement("INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG,FEE_SCHEME) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?)");
			cpst = con.prepareStatement("INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST,FEE_SCHEME) VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			/* limit check */
			JSONObject limitInfo = LimitValidation.limitCheck(jrequest, con);
			log.debug(jlog + "limitInfo->" + limitInfo);
			// Any respcode other than "00" from the limit check rejects the request and copies
			// that code and description into the response.
			if (!"00".equals(limitInfo
					.getString("respcode"))) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", limitInfo.getString("respcode"));
				jresponse.put("respdesc", limitInfo.getString("respdesc"));
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			/* fee lookup */
			JSONObject feeinfo = getFees(jrequest);
			log.debug(jlog + "feeinfo->" + feeinfo);
			// A null feeinfo means no fee applies: the flow continues and jbody gets no feeinfo
			// key. Later has("feeinfo") tests rely on this.
			if (feeinfo != null) {
				if (!"00".equals(feeinfo
						.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));
					log.debug(jlog + "TUT->"
							+ (System.currentTimeMillis() - stime)
							+ "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				// Stored in jbody so the total-debit calculation, the leg builder, the commission
				// insert and the final response all see the fee.
				jbody.put("feeinfo", feeinfo);
			}
			// branch services debit the fixed branch account
			if ("BRNCSHDEPAGN".equals(jbody.getString("servicecode"))
					|| "BRNCWTHAGN".equals(jbody.getString("servicecode"))
					|| "BRNCSHDEPCUS".equals(jbody.getString("servicecode"))
					|| "BRNCWTHCUS".equals(jbody.getString("servicecode"))) {
				// For these four branch service codes the debit account and type are overwritten
				// with fixed values, whatever the request carried.
				jbody.put("draccount", "9866094008");
				jbody.put("dracctype", "S");
			}
			log.debug(jlog + "updated:1-jbody->" + jbody);
			// On false, the response object passed in is returned in whatever state the call left
			// it. No rollback is issued here; finally closes the connection.
			if (!getWalletBalForUpdate(jbody, con, jresponse)) {
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			// Total debit is the amount plus any fee. For example, txnamount 1000 and fee 50 give
			// 1050, while no fee gives 1000.
			BigDecimal totaldebit = new BigDecimal("0");
			String feeAccount = "";
			// Kept as a string because it is bound straight into the FEE_AMT column. It stays "0"
			// when there is no fee.
			String feeamt = "0";
			BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));
			if (jbody.has("feeinfo")) {
				totaldebit = totaldebit.add(txnamount).add(
						new BigDecimal(feeinfo.getString("fee")));
				feeamt = feeinfo.getString("fee");
			} else {
				totaldebit = txnamount;
			}
			// Checked only for a reversal. The crcurbal value must cover the full total debit. For
			// example, crcurbal 1000 against totaldebit 1050 compares below zero and returns 51.
			if (isReversalExists(jbody)) {
				log.debug(jlog + "Added Balance|check for sufficient bal|"
						+ jbody.getString("crcurbal") + ">" + totaldebit
						+ "|updated:2-jbody->" + jbody);
				BigDecimal draccountbal = new BigDecimal(
						jbody.getString("crcurbal"));
				if (draccountbal.compareTo(totaldebit) < 0) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "51");
					jresponse.put("respdesc", "Insufficient Balance");
					log.debug(jlog + "TUT->"
							+ (System.currentTimeMillis() - stime)
							+ "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
			}
			// Runs before the legs are built. The leg builders and the summary insert read
			// drnarration, crnarration and feenarration from jbody, and a missing key there raises
			// JSONException.
			NarrationManager.call(jrequest);
			// Balance changes are written on this connection. A false result rolls them back and
			// answers 97.
			if (!updateBalances(jbody, con)) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "97");
				jresponse.put("respdesc", "Error in Updating balance");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			// txns is set only inside the four-code branch below. For any other service code it
			// stays null, and the request ends at the 74 check.
			JSONArray txns = null;
			JSONObject jresp;
			try {
				// Only these four agent service codes get posting legs built here.
				if ("AGNCRDCSHWTDOWN".equals(jbody.getString("servicecode"))
						|| "AGNCRDCSHWTDOTH".equals(jbody
								.getString("servicecode"))
						|| "AGNCRDFTXNOWN".equals(jbody
								.getString("servicecode"))
						|| "AGNCRDFTXNOTH"
								.equals(jbody.getString("servicecode"))) {
					if (feeinfo != null) {
						// The fee object is passed through feeWrapper with the user id and put
						// back under feeinfo. The leg builder and Commision.call then read it from
						// jbody.
						AgentInformation.feeWrapper(feeinfo,
								jheader.getString("userid"));
						jbody.put("feeinfo", feeinfo);
					}
					// Uses the same connection, so the commission balance updates made inside it
					// belong to this transaction.
					jresp = getpostingDataAgentW2Otherbank(jrequest, con);
					log.debug(jlog + "|jresp-txns->" + jresp);
					if (!"00".equals(jresp
							.getString("respcode"))) {
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", jresp.getString("respcode"));
						jresponse.put("respdesc", jresp.getString("respdesc"));
						log.debug(jlog + "TUT->"
								+ (System.currentTimeMillis() - stime)
								+ "|jresponse->" + jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
					// A "00" response without a txns array is still treated as a failure (90),
					// because no legs could be posted.
					if (!jresp.has("txns")) {
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (SQLException e1) {
							e1.printStackTrace();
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
					// With a fee, the commission row is inserted on this connection, as in Paybill.
					if (jbody.has("feeinfo") && !Commision.call(jbody, con, jheader)) {
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "21");
						jresponse.put("respdesc",
								"Commission Error while Insertion");
						log.debug(jlog + "TUT->"
								+ (System.currentTimeMillis() - stime)
								+ "|jresponse->" + jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				}
			} catch (JSONException e) {
				// A JSONException raised while building legs is answered with 90 here, rather than
				// the 11 from the outer catch.
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			System.out.println("txns->" + txns);
			// The request is rejected with 74 if no legs were built or if TxnValidator finds the
			// credit and debit totals unequal.
			if (txns == null || !TxnValidator.isCrEqualsDr(txns)) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "74");
				jresponse.put("respdesc", "Credit and Debit are not equal");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			// One posting row per leg, in array order. Each leg must carry every key read below,
			// or getString throws and the outer catch answers 11.
			for (int i = 0; i < txns.length(); i++) {
				JSONObject txn = txns.getJSONObject(i);
				log.debug(jlog + "|" + i + "|txn->" + txn);
				pst.setString(1, txn.getString("txnrefno"));
				pst.setString(2, jheader.getString("userid"));
				pst.setString(3, jheader.getString("channel"));
				pst.setString(4, txn.getString("account"));
				pst.setString(5, txn.getString("drcrflag"));
				pst.setString(6, txn.getString("acctype"));
				pst.setString(7, txn.getString("amount"));
				// The key is spelled "curreny" and must match the spelling the leg builders use.
				pst.setString(8, txn.getString("curreny"));
				pst.setString(9, txn.getString("txntype"));
				pst.setString(10, txn.getString("txncode"));
				pst.setString(11, jheader.getString("flowid"));
				pst.setString(12, txn.getString("exttxnrefno"));
				// Every posting row is written with status "O".
				pst.setString(13, "O");
				pst.setString(14, txn.getString("txnexactcode"));
				pst.setString(15, txn.getString("txnnano"));
				pst.setString(16, txn.getString("narration"));
				// Legs without curbalance store "0", and legs without a reversal flag store "N".
				// The principal and float legs carry no reversal key, so they always get "N".
				pst.setString(17, txn.has("curbalance") ? txn
						.getString("curbalance") : "0");
				pst.setString(18, txn.has("reversal") ? txn
						.getString("reversal") : "N");
				// Parameter 19 is bound to SQL NULL.
				pst.setNull(19, Types.VARCHAR);
				pst.addBatch();
			}
			// executeBatch returns one count per batched statement, so the check below fails only
			// when nothing was batched.
			int[] batchResults = pst.executeBatch();
			if (batchResults.length <= 0) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "Error in Insertion");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			// One summary row per request. It holds the debit and credit accounts, the total debit
			// as AMOUNT, the cleaned amount as TXN_AMT and the fee as FEE_AMT.
			cpst.setString(1, jbody.getString("txnrefno"));
			cpst.setString(2, jheader.getString("userid"));
			cpst.setString(3, jheader.getString("channel"));
			cpst.setString(4, jbody.getString("draccount"));
			cpst.setString(5, jbody.getString("craccount"));
			cpst.setString(6, totaldebit.toString());
			cpst.setString(7, jbody.getString("curreny"));
			cpst.setString(8, jbody.getString("txntype"));
			cpst.setString(9, jbody.getString("servicecode"));
			cpst.setString(10, jheader.getString("flowid"));
			cpst.setString(11, jbody.getString("exttxnrefno"));
			cpst.setString(12, "O");
			cpst.setString(13, jbody.getString("txnexactcode"));
			cpst.setString(14, jbody.getString("txnnano"));
			cpst.setString(15, jbody.getString("txnamount"));
			cpst.setString(16, feeamt);
			cpst.setString(17, feeAccount);
			cpst.setString(18, jbody.getString("drnarration"));
			cpst.setString(19, jbody.getString("crnarration"));
			cpst.setString(20, jbody.getString("feenarration"));
			cpst.setString(21,
					jbody.has("reversal") ? jbody.getString("reversal") : "N");
			cpst.setString(22, jbody.has("originaccount") ? jbody
					.getString("originaccount") : "");
			// The whole request JSON, including everything added to jbody so far, is stored with
			// the summary row.
			cpst.setString(23, jrequest.toString());
			cpst.setNull(24, Types.VARCHAR);
			int count = cpst.executeUpdate();
			// No row inserted means failure (97), and all earlier writes are rolled back.
			if (count <= 0) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "97");
				jresponse.put("respdesc", "Error in detailed Insertion");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

			// The response is replaced by this call's result. It receives no connection argument,
			// and its respcode decides whether this connection commits or rolls back.
			jresponse = TxnAggInsert.txnAggregateFinalCall(jrequest);

			if (!"00".equals(jresponse
					.getString("respcode"))) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

			// The only commit in the method. Every path that returns before it has rolled back, or
			// has left the connection to be closed uncommitted.
			con.commit();
			// On success the fee breakdown is echoed back to the caller.
			if (jbody.has("feeinfo")) {
				jresponse.put("feeinfo", jbody.getJSONObject("feeinfo"));
			}
			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
					+ "|jresponse->" + jresponse);
			LogTransaction.call(jrequest, jresponse);
		} catch (JSONException | SQLException e) {
			// Catches JSON or SQL errors not handled above. It rolls back, answers 11 with the
			// exception message and logs the request.
			try {
				e.printStackTrace();
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
				// jresponse is still null if the failure happened before validation passed, for
				// example in getConnection or while reading jheader.
				if (jresponse == null) {
					jresponse = new JSONObject();
				}
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime)
						+ "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
			} catch (JSONException | SQLException e2) {
				e2.printStackTrace();
			}
		} finally {
			// closing DB Resources
			ConnectionHelper.closePreparedStatement(pst);
			// Runs on every exit, including the early returns that already closed the connection.
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		// Reached after a commit or after the outer catch. On the catch path the response carries
		// respcode 11.
		return jresponse;
	}

	/* Builds the posting legs for an agent transfer to another bank */
	private static JSONObject getpostingDataAgentW2Otherbank(JSONObject jrequest, Connection connection)
			throws JSONException {
		// Builds the posting legs for the four agent codes. The legs are: a debit of amount plus
		// fee from draccount, and a credit of the plain amount to a fixed account. With a fee,
		// they also include a fee debit/credit pair between two fixed float accounts and the
		// commission legs from updateFeesAgent2OtherBank. With fee 50 on 1000, the result is D
		// 1050 and C 1000, then D 50 and C 50, then the commission credits.
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// Preloaded as a failure, so an early return without txns is treated as an error by the
		// caller.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		JSONObject txn1 = new JSONObject();
		// On a reversal every leg's D/C flag is swapped, so the same builder posts the undo
		// entries.
		boolean isreversal = isReversalExists(jbody);
		// Total for the debit leg. With txnamount 1000 and fee 50 this is 1050; without feeinfo it
		// is just 1000.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		if (jbody.has("feeinfo")) {
			totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject(
					"feeinfo").getString("fee")));
			feebool = true;
		}
		/* debit */
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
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
		// The leg's stored balance is updateddrcurbal when jbody carries it, otherwise "0". The
		// credit and float legs below use the same value.
		if (jbody.has("updateddrcurbal")) {
			txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn1.put("curbalance", "0");
		}
		/* credit */
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// The credit leg goes to the same fixed account that branch codes use as draccount, and
		// carries only the transaction amount, not the fee.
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
		if (jbody.has("updateddrcurbal")) {
			txn2.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn2.put("curbalance", "0");
		}
		txns.put(txn1);
		txns.put(txn2);
		// The fee is moved as a separate pair of "S" legs between two fixed accounts, each for the
		// full fee amount, before the commission split is added.
		if (feebool) {
			JSONObject feeValue = jbody.getJSONObject("feeinfo");

			JSONObject txnfloat1 = new JSONObject();

			txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat1.put("account", "9866094005");
			txnfloat1.put("drcrflag", isreversal ? "C" : "D");
			txnfloat1.put("acctype", jbody.getString("dracctype"));
			txnfloat1.put("amount", feeValue.getString("fee"));
			txnfloat1.put("curreny", jbody.getString("curreny"));
			txnfloat1.put("txntype", "S");
			txnfloat1.put("txncode", jbody.getString("servicecode"));
			txnfloat1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txnfloat1.put("narration", "Float-" + jbody.getString("drnarration"));
			txnfloat1.put("txnexactcode", jbody.getString("txnexactcode"));
			txnfloat1.put("txnnano", jbody.getString("txnnano"));
			if (jbody.has("updateddrcurbal")) {
				txnfloat1.put("curbalance", jbody.getString("updateddrcurbal"));
			} else {
				txnfloat1.put("curbalance", "0");
			}

			JSONObject txnfloat2 = new JSONObject();

			txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat2.put("account", "9866094006");
			txnfloat2.put("drcrflag", isreversal ? "D" : "C");
			txnfloat2.put("acctype", jbody.getString("cracctype"));
			txnfloat2.put("amount", feeValue.getString("fee"));
			txnfloat2.put("curreny", jbody.getString("curreny"));
			txnfloat2.put("txntype", "S");
			txnfloat2.put("txncode", jbody.getString("servicecode"));
			txnfloat2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txnfloat2.put("narration", "Float-" + jbody.getString("crnarration"));
			txnfloat2.put("txnexactcode", jbody.getString("txnexactcode"));
			txnfloat2.put("txnnano", jbody.getString("txnnano"));
			if (jbody.has("updateddrcurbal")) {
				txnfloat2.put("curbalance", jbody.getString("updateddrcurbal"));
			} else {
				txnfloat2.put("curbalance", "0");
			}
			
			txns.put(txnfloat1);
			txns.put(txnfloat2);
			
			// Commission balances are rewritten here on the caller's connection. Its legs are
			// appended after the four legs already built.
			JSONObject jfeetxn = updateFeesAgent2OtherBank(jbody, connection);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			if ("00".equals(jfeetxn.getString("respcode"))) {
				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				for (int i = 0; i < jtxns.length(); i++) {
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns", txns);
			} else {
				// On a commission failure the helper's code and description are returned without a
				// txns array, and the caller rolls back.
				return jresponse;
			}
		} else {
			// With no fee, only the debit and credit legs are returned with "00".
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}
		return jresponse;
	}
	
	// Agent 2 Other Bank Transfer For Fees Updation
		public static JSONObject updateFeesAgent2OtherBank(JSONObject jbody, Connection connection)
				throws JSONException {

			// For each fee component that is present and not "0", this reads the target account
			// balance and writes back the balance plus the component (minus it on a reversal). It
			// then appends a credit leg, or a debit leg on a reversal, for that amount. The
			// components are applied in the order subagent, agent, ceva, bank, superagent,
			// thirdparty, vat. The txn variable names do not follow that order.
			JSONObject jresponse = null;
			jresponse = new JSONObject();

			// preload failure response
			jresponse.put("respcode", "99");
			// Preloaded, but each exit below overwrites it: either with a failure code (82 or 81)
			// or with "00" at the end.
			jresponse.put("respdesc", "Exception in Fee Update");

			// getJSONObject throws JSONException when feeinfo is missing, so a caller must only
			// call this when a fee is present.
			JSONObject feeValue = jbody.getJSONObject("feeinfo");

			boolean isreversal = isReversalExists(jbody);

			// Separate leg objects, one per component; only those whose component applies are
			// filled and added.
			JSONObject txn1 = new JSONObject();
			JSONObject txn2 = new JSONObject();
			JSONObject txn3 = new JSONObject();
			JSONObject txn4 = new JSONObject();
			JSONObject txn5 = new JSONObject();
			JSONObject txn6 = new JSONObject();
			JSONObject txn7 = new JSONObject();

			JSONArray txns = new JSONArray();

			// check for subagent fee
			if (feeValue.has("subagent")
					&& !feeValue.getString("subagent").trim().equals("0")) {
				// The test is a string comparison after trim, so "0" skips a component but "0.00"
				// is still processed as a zero-amount leg.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				// A null balance answers 82. The rollback runs on the shared connection and so
				// also undoes the caller's earlier balance updates.
				if ((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "subagentaccount getBalance failed");
					return jresponse;
				} else {
					// Example: cbal 200 and a subagent fee of 5 give 205, or 195 on a reversal.
					if (!isreversal) {
						bal=bal.add(new BigDecimal(cbal))
								.add(new BigDecimal(feeValue.getString("subagent").trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("subagent").trim()));
					}
					// updateBal is given the new absolute balance, not a delta. A false result
					// answers 81 after a rollback.
					boolean bool = updateBal(jbody.getString("draccount"),
							bal.toString(), "W", connection);
					if (!bool) {
							try {
								connection.rollback();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							jresponse.put("respcode", "81");
							jresponse.put("respdesc", "subagentaccount balance update failed");
							return jresponse;
					}

					txn2.put("txnrefno", jbody.getString("txnrefno"));
					txn2.put("account", jbody.getString("draccount"));
					txn2.put("drcrflag", isreversal ? "D" : "C");
					txn2.put("acctype", "W");
					txn2.put("amount", feeValue.getString("subagent").trim());
					txn2.put("curreny", jbody.getString("curreny"));
					txn2.put("txntype", "F");
					txn2.put("txncode", jbody.getString("servicecode"));
					txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn2.put("narration", "Agent comm on "+ jbody.getString("feenarration"));
					txn2.put("txnexactcode", jbody.getString("txnexactcode"));
					txn2.put("txnnano", jbody.getString("txnnano"));
					txn2.put("curbalance", bal.toString());
					// Commission legs carry an explicit reversal flag, so their posting rows store
					// Y or N directly.
					txn2.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn2);
					// check for agent fee, credited to the agent account
					if (feeValue.has("agent")
							&& !feeValue.getString("agent").trim().equals("0")) {
						// Checked only inside the subagent branch. When a subagent fee exists, the
						// agent fee goes to feeinfo's agentac account.
						bal = new BigDecimal("0");
						cbal = "";
						if ((cbal = getWalletBalance(feeValue.getString("agentac"), "W", connection)) == null) {
							try {
								connection.rollback();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							jresponse.put("respcode", "82");
							jresponse.put("respdesc", "agentaccount getBalance failed");
							return jresponse;
						} else {
							if (!isreversal) {
								bal=bal.add(new BigDecimal(cbal))
										.add(new BigDecimal(feeValue.getString("agent").trim()));
							} else {
								bal = bal.add(new BigDecimal(cbal)).subtract(
										new BigDecimal(feeValue.getString("agent").trim()));
							}
							boolean bool1 = updateBal(feeValue.getString("agentac"),
									bal.toString(), "W", connection);
							if (!bool1) {
									try {
										connection.rollback();
									} catch (SQLException e1) {
										e1.printStackTrace();
									}
									jresponse.put("respcode", "81");
									jresponse.put("respdesc", "agentaccount balance update failed");
									return jresponse;
							}

							txn6.put("txnrefno", jbody.getString("txnrefno"));
							txn6.put("account", feeValue.getString("agentac"));
							txn6.put("drcrflag", isreversal ? "D" : "C");
							txn6.put("acctype", "W");
							txn6.put("amount", feeValue.getString("agent").trim());
							txn6.put("curreny", jbody.getString("curreny"));
							txn6.put("txntype", "F");
							txn6.put("txncode", jbody.getString("servicecode"));
							txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
							txn6.put("narration", "Agent comm on "+ jbody.getString("feenarration"));
							txn6.put("txnexactcode", jbody.getString("txnexactcode"));
							txn6.put("txnnano", jbody.getString("txnnano"));
							txn6.put("curbalance", bal.toString());
							txn6.put("reversal", isreversal ? "Y" : "N");
							txns.put(txn6);
						}
					}
				}
			} else if (feeValue.has("agent")
					&& !feeValue.getString("agent").trim().equals("0")) {
				// Without a subagent fee, the agent fee is credited to draccount instead of
				// agentac.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				if ((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "agentaccount getBalance failed");
					return jresponse;
				} else {
					if (!isreversal) {
						bal=bal.add(new BigDecimal(cbal))
								.add(new BigDecimal(feeValue.getString("agent").trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("agent").trim()));
					}
					boolean bool = updateBal(jbody.getString("draccount"),
							bal.toString(), "W", connection);
					if (!bool) {
							try {
								connection.rollback();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							jresponse.put("respcode", "81");
							jresponse.put("respdesc", "agentaccount balance update failed");
							return jresponse;
					}

					txn2.put("txnrefno", jbody.getString("txnrefno"));
					txn2.put("account", jbody.getString("draccount"));
					txn2.put("drcrflag", isreversal ? "D" : "C");
					txn2.put("acctype", "W");
					txn2.put("amount", feeValue.getString("agent").trim());
					txn2.put("curreny", jbody.getString("curreny"));
					txn2.put("txntype", "F");
					txn2.put("txncode", jbody.getString("servicecode"));
					txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn2.put("narration", "Agent comm on "+ jbody.getString("feenarration"));
					txn2.put("txnexactcode", jbody.getString("txnexactcode"));
					txn2.put("txnnano", jbody.getString("txnnano"));
					txn2.put("curbalance", bal.toString());
					txn2.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn2);
				}
			}
			// check for platform fee
			if (feeValue.has("ceva")
					&& !feeValue.getString("ceva").trim().equals("0")) {
				// Platform commission goes to the CEVA_COMMISSION_ACNO constant account, with
				// account type S.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				if ((cbal = getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "orvixaccount getBalance failed");
					return jresponse;
				} else {
					if (!isreversal) {
						bal = bal.add(new BigDecimal(cbal)).add(
								new BigDecimal(feeValue.getString("ceva")
										.trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("ceva")
										.trim()));
					}
					boolean bool = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S",
							connection);
					if (!bool) {
						try {
							connection.rollback();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "81");
						jresponse.put("respdesc",
								"orvixaccount balance update failed");
						return jresponse;
					}

					txn3.put("txnrefno", jbody.getString("txnrefno"));
					txn3.put("account", CEVA_COMMISSION_ACNO);
					txn3.put("drcrflag", isreversal ? "D" : "C");
					txn3.put("acctype", "S");
					txn3.put("amount", feeValue.getString("ceva").trim());
					txn3.put("curreny", jbody.getString("curreny"));
					txn3.put("txntype", "F");
					txn3.put("txncode", jbody.getString("servicecode"));
					txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn3.put("narration",
							"Orvix comm on " + jbody.getString("feenarration"));
					txn3.put("txnexactcode", jbody.getString("txnexactcode"));
					txn3.put("txnnano", jbody.getString("txnnano"));
					txn3.put("curbalance", bal.toString());
					txn3.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn3);
				}
			}
			// check for Bank Fee
			if (feeValue.has("bank")
					&& !feeValue.getString("bank").trim().equals("0")) {
				// Bank commission goes to the BANK_COMMISSION_ACNO constant account, with account
				// type S.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				if ((cbal = getWalletBalance(BANK_COMMISSION_ACNO, "S", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "bankaccount getBalance failed");
					return jresponse;
				} else {
					if (!isreversal) {
						bal = bal.add(new BigDecimal(cbal)).add(
								new BigDecimal(feeValue.getString("bank")
										.trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("bank")
										.trim()));
					}
					boolean bool = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S",
							connection);
					if (!bool) {
						try {
							connection.rollback();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "81");
						jresponse.put("respdesc",
								"bankaccount balance update failed");
						return jresponse;
					}

					txn4.put("txnrefno", jbody.getString("txnrefno"));
					txn4.put("account", BANK_COMMISSION_ACNO);
					txn4.put("drcrflag", isreversal ? "D" : "C");
					txn4.put("acctype", "S");
					txn4.put("amount", feeValue.getString("bank").trim());
					txn4.put("curreny", jbody.getString("curreny"));
					txn4.put("txntype", "F");
					txn4.put("txncode", jbody.getString("servicecode"));
					txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn4.put("narration",
							"Halvex comm on " + jbody.getString("feenarration"));
					txn4.put("txnexactcode", jbody.getString("txnexactcode"));
					txn4.put("txnnano", jbody.getString("txnnano"));
					txn4.put("curbalance", bal.toString());
					txn4.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn4);
				}
			}
			// check for superagent fee
			if (feeValue.has("superagent")
					&& !feeValue.getString("superagent").trim().equals("0")) {
				// The superagent fee goes to the wallet account named by feeinfo's superagentac.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				if ((cbal = getWalletBalance(feeValue.getString("superagentac"), "W", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "superagentaccount getBalance failed");
					return jresponse;
				} else {
					if (!isreversal) {
						bal = bal.add(new BigDecimal(cbal)).add(
								new BigDecimal(feeValue.getString("superagent").trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("superagent").trim()));
					}
					boolean bool = updateBal(feeValue.getString("superagentac"), bal.toString(), "W",
							connection);
					if (!bool) {
						try {
							connection.rollback();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "81");
						jresponse.put("respdesc",
								"superagentaccount balance update failed");
						return jresponse;
					}

					txn5.put("txnrefno", jbody.getString("txnrefno"));
					txn5.put("account", feeValue.getString("superagentac"));
					txn5.put("drcrflag", isreversal ? "D" : "C");
					txn5.put("acctype", "W");
					txn5.put("amount", feeValue.getString("superagent").trim());
					txn5.put("curreny", jbody.getString("curreny"));
					txn5.put("txntype", "F");
					txn5.put("txncode", jbody.getString("servicecode"));
					txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn5.put("narration", "SuperAgent comm on "
							+ jbody.getString("feenarration"));
					txn5.put("txnexactcode", jbody.getString("txnexactcode"));
					txn5.put("txnnano", jbody.getString("txnnano"));
					txn5.put("curbalance", bal.toString());
					txn5.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn5);
				}
			}
			// check for thirdparty fee
			if (feeValue.has("thirdparty")
					&& !feeValue.getString("thirdparty").trim().equals("0")) {
				// The thirdparty fee goes to a fixed literal account of type S.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				if ((cbal = getWalletBalance("9866094019", "S", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "vataccount getBalance failed");
					return jresponse;
				} else {
					if (!isreversal) {
						bal = bal.add(new BigDecimal(cbal)).add(
								new BigDecimal(feeValue.getString("thirdparty")
										.trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("thirdparty")
										.trim()));
					}
					boolean bool = updateBal("9866094019", bal.toString(), "S",
							connection);
					if (!bool) {
						try {
							connection.rollback();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "81");
						jresponse.put("respdesc",
								"NIBBS balance update failed");
						return jresponse;
					}

					txn1.put("txnrefno", jbody.getString("txnrefno"));
					txn1.put("account", "9866094019");
					txn1.put("drcrflag", isreversal ? "D" : "C");
					txn1.put("acctype", "S");
					txn1.put("amount", feeValue.getString("thirdparty").trim());
					txn1.put("curreny", jbody.getString("curreny"));
					txn1.put("txntype", "F");
					txn1.put("txncode", jbody.getString("servicecode"));
					txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn1.put("narration",
							"NIBBS fee on " + jbody.getString("feenarration"));
					txn1.put("txnexactcode", jbody.getString("txnexactcode"));
					txn1.put("txnnano", jbody.getString("txnnano"));
					txn1.put("curbalance", bal.toString());
					txn1.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn1);
				}
			}
			// check for vat fee
			if (feeValue.has("vat")
					&& !feeValue.getString("vat").trim().equals("0")) {
				// VAT goes to the VAT_ACCOUNT_NO constant account.
				BigDecimal bal = new BigDecimal("0");
				String cbal = "";
				if ((cbal = getWalletBalance(VAT_ACCOUNT_NO, "S", connection)) == null) {
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "82");
					jresponse.put("respdesc", "vataccount getBalance failed");
					return jresponse;
				} else {
					if (!isreversal) {
						bal = bal.add(new BigDecimal(cbal)).add(
								new BigDecimal(feeValue.getString("vat").trim()));
					} else {
						bal = bal.add(new BigDecimal(cbal)).subtract(
								new BigDecimal(feeValue.getString("vat").trim()));
					}
					boolean bool = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S",
							connection);
					if (!bool) {
						try {
							connection.rollback();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "81");
						jresponse.put("respdesc",
								"vataccount balance update failed");
						return jresponse;
					}

					txn7.put("txnrefno", jbody.getString("txnrefno"));
					txn7.put("account", VAT_ACCOUNT_NO);
					txn7.put("drcrflag", isreversal ? "D" : "C");
					txn7.put("acctype", "S");
					txn7.put("amount", feeValue.getString("vat").trim());
					txn7.put("curreny", jbody.getString("curreny"));
					txn7.put("txntype", "F");
					txn7.put("txncode", jbody.getString("servicecode"));
					txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn7.put("narration",
							"VAT on " + jbody.getString("feenarration"));
					txn7.put("txnexactcode", jbody.getString("txnexactcode"));
					txn7.put("txnnano", jbody.getString("txnnano"));
					txn7.put("curbalance", bal.toString());
					txn7.put("reversal", isreversal ? "Y" : "N");
					txns.put(txn7);
				}
			}
			// Reached only if no component failed. The txns array may be empty when every
			// component is absent or "0".
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "All Commision Account got Updated");
		return jresponse;
	}
}
