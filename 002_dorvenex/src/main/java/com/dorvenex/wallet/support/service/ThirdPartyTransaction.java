/*
 * Posts agent airtime purchases against wallet accounts as a single database transaction.
 * postAccountEntries validates the request, checks limits and the debit balance, and updates
 * balances. It then has getUSSDAirtimePosting or getPaybillAirtimePosting (picked by servicecode)
 * build four double-entry legs, batch-inserts them into WALLET_FIN_TXN_POSTING and writes one
 * summary row into WALLET_FIN_TXN. The jbody object is the shared state: earlier steps write
 * custtype, the cleaned txnamount, craccount and originaccount into it, and later steps and the
 * leg builders read them back. getAirtimeSplit and getAirtimeCommissionSplit are standalone
 * percentage calculators that nothing in this class calls.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.product.LimitValidation;
import com.dorvenex.unionbank.product.TxnAggInsert;
import com.dorvenex.wallet.core.service.QueryBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unqualified static helpers used below (isReversalExists, getWalletBalForUpdate,
 * updateBalances, cleanTxnamt) are inherited rather than declared here, so changing their
 * behaviour changes every posting this class makes.
 */
public class ThirdPartyTransaction extends TransactionsHelper implements QueryBase {

	private static Logger log = Logger.getLogger(ThirdPartyTransaction.class);

	/**
	 * Runs the whole posting on one connection with auto-commit off, so the balance update, the
	 * leg rows and the summary row are committed together at a single point or rolled back
	 * together. Each rejection puts a respcode/respdesc pair in the response, logs it, passes it
	 * to LogTransaction.call and returns early: 51 for insufficient funds, 74 for unbalanced legs,
	 * 90 for leg or data problems, 96/97 for insert or balance failures, 11 for an unexpected JSON
	 * or SQL error. The only success path returns respcode 00.
	 */
	@SuppressWarnings("resource")
	public static JSONObject postAccountEntries(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
		try {
			con = ConnectionHelper.getConnection();
			// Auto-commit must stay off. Otherwise updateBalances and the inserts would persist on
			// their own, and the rollbacks on the failure paths could not undo them.
			con.setAutoCommit(false);
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Prefix of userid and flowid added to every debug line so that all log output for one
			// request can be grouped.
			jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";
			// Forces custtype to AGENT before the validator reads jbody, replacing any value the
			// caller sent.
			jbody.put("custtype", "AGENT");
			log.debug(jlog + "jrequest->" + jrequest);

			// A null result means validation passed. Any non-null object is already a complete
			// rejection and is returned unchanged.
			jresponse = TxnValidator.validate(jbody, con);
			if (jresponse != null) {
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				//Reposponse Logging
		    	LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}
			// validate returned null here, so a fresh object is needed before the later steps
			// write codes into it.
			jresponse = new JSONObject();
			// Rewrites txnamount in jbody with the cleanTxnamt result. Every later BigDecimal
			// parse and every leg amount reads this rewritten value.
			jbody.put("txnamount", cleanTxnamt(jbody.getString("txnamount")));
			// Column list for the per-leg posting table. TXNID comes from a sequence and TXN_STAMP
			// from CURRENT_TIMESTAMP, so only 18 of the 20 columns are bound, and index 10 binds
			// SERVICECODE.
			String params = "TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG";
			String valueplace = "WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?";
			pst = con.prepareStatement("INSERT INTO WALLET_FIN_TXN_POSTING (" + params + ") VALUES (" + valueplace + ")");
			// Column list for the single summary row. TXNID, TXN_DTTM and TXN_STAMP are filled by
			// the database, leaving 23 bound parameters in the order set further down.
			String cparams = "TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST";
			String cvalueplace = "WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			cpst = con.prepareStatement("INSERT INTO WALLET_FIN_TXN (" + cparams + ") VALUES (" + cvalueplace + ")");
			// The limit check gets the whole request and the same connection. Any respcode other
			// than 00 aborts with the code and description it returned.
			JSONObject limitInfo = LimitValidation.limitCheck(jrequest, con);
			log.debug(jlog + "limitInfo->" + limitInfo);
			if (!"00".equals(limitInfo.getString("respcode"))) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", limitInfo.getString("respcode"));
				jresponse.put("respdesc", limitInfo.getString("respdesc"));
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				//Reposponse Logging
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}

			// For the USSD airtime service this forces the credit side to a fixed account and
			// keeps the original credit target's owner as originaccount (copied from draccount).
			// The override applies only when the channel is USSD.
			if ("AGNUSSDAIRTIME".equals(jbody.getString("servicecode")) && "USSD".equals(jheader.getString("channel"))){
				jbody.put("craccount", "9866094008");
				jbody.put("cracctype", "S");
				jbody.put("originaccount", jbody.getString("draccount"));
			}
			// The paybill airtime service gets the same credit override on every channel.
			if ("AGNPAYBILLAIRTIME".equals(jbody.getString("servicecode"))){
				jbody.put("craccount", "9866094008");
				jbody.put("cracctype", "S");
				jbody.put("originaccount", jbody.getString("draccount"));
			}
			log.debug(jlog + "updated:1-jbody->" + jbody);

			// Get Account balance from the Balance Table
			if (!getWalletBalForUpdate(jbody, con, jresponse)) {
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				//Reposponse Logging
		    	LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}

			// check for balance
			BigDecimal totaldebit = new BigDecimal("0");
			String feeAccount = "";
			String feeamt = "0";
			BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));
			BigDecimal draccountbal = new BigDecimal(jbody.getString("drcurbal"));
			totaldebit = txnamount;
			// Reversals skip the funds check, since their legs credit the debit account rather
			// than take from it. Example: drcurbal 40 and txnamount 50 give compareTo -1, so the
			// request fails with 51; drcurbal 50 passes.
			if (!isReversalExists(jbody)) {
				log.debug(jlog + "Added Balance|check for sufficient bal|" + draccountbal + ">" + totaldebit + "|updated:2-jbody->" + jbody);
				if (draccountbal.compareTo(totaldebit) < 0) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "51");
					jresponse.put("respdesc", "Insufficient Balance");
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					//Reposponse Logging
			    	LogTransaction.call(jrequest,jresponse);
					return jresponse;
				}

			}

			// Later steps read drnarration, crnarration and feenarration from jbody, so they must
			// be present once this call returns.
			NarrationManager.call(jrequest);

			// Balances are changed before the legs are built. Any failure after this point relies
			// on rollback to undo the change.
			if (updateBalances(jbody, con)) {
				JSONArray txns = null;
				try {
					JSONObject jresp = null;
					// Only the two airtime service codes select a leg builder. For any other code
					// jresp stays null and the respcode and txns checks below are skipped.
					if ("AGNUSSDAIRTIME".equals(jbody.getString("servicecode"))){
						jresp = getUSSDAirtimePosting(jrequest);	
					} else if ("AGNPAYBILLAIRTIME".equals(jbody.getString("servicecode"))){
						jresp = getPaybillAirtimePosting(jrequest);	
					}
					log.debug(jlog + "|jresp-txns->" + jresp);
					if (jresp != null) {
						if (!"00".equals(jresp.getString("respcode"))) {
							try {
								con.rollback();
								ConnectionHelper.closeConnection(con);
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							jresponse.put("respcode", jresp.getString("respcode"));
							jresponse.put("respdesc", jresp.getString("respdesc"));
							log.debug(
									jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
							//Reposponse Logging
					    	LogTransaction.call(jrequest,jresponse);
							return jresponse;
						}
						// A builder response with respcode 00 but no txns array is still treated
						// as failure 90.
						if (jresp.has("txns")) {
							txns = jresp.getJSONArray("txns");
						} else {
							try {
								con.rollback();
								ConnectionHelper.closeConnection(con);
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							jresponse.put("respcode", "90");
							jresponse.put("respdesc", "txns generation problem");
							log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->"
									+ jresponse);
							//Reposponse Logging
					    	LogTransaction.call(jrequest,jresponse);
							return jresponse;
						}
					}
				} catch (JSONException e) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "Error In Request Data");
					e.printStackTrace();
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					//Reposponse Logging
			    	LogTransaction.call(jrequest,jresponse);
					return jresponse;
				}

				// Now finding if debit and credit is equal or not
				if (!TxnValidator.isCrEqualsDr(txns)) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "74");
					jresponse.put("respdesc", "Credit and Debit are not equal");
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					//Reposponse Logging
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}

				// Each leg becomes one batched row. The builder's txncode is bound to SERVICECODE,
				// STATUS is always "O", and missing curbalance or reversal fields default to "0"
				// and "N".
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
					pst.setString(8, txn.getString("curreny"));
					pst.setString(9, txn.getString("txntype"));
					pst.setString(10, txn.getString("txncode"));
					pst.setString(11, jheader.getString("flowid"));
					pst.setString(12, txn.getString("exttxnrefno"));
					pst.setString(13, "O");
					pst.setString(14, txn.getString("txnexactcode"));
					pst.setString(15, txn.getString("txnnano"));
					pst.setString(16, txn.getString("narration"));
					pst.setString(17, txn.has("curbalance") ? txn.getString("curbalance") : "0");
					pst.setString(18, txn.has("reversal") ? txn.getString("reversal") : "N");
					pst.addBatch();
				}
				// Only the array length is checked, so a non-empty batch is taken as success
				// without looking at each row's update count.
				int[] batchCounts = pst.executeBatch();
				if (batchCounts.length > 0) {
					cpst.setString(1, jbody.getString("txnrefno"));
					cpst.setString(2, jheader.getString("userid"));
					cpst.setString(3, jheader.getString("channel"));
					cpst.setString(4, jbody.getString("draccount"));
					cpst.setString(5, jbody.getString("craccount"));
					// AMOUNT (index 6) and TXN_AMT (index 15) both carry the transaction amount,
					// since totaldebit equals txnamount when there is no fee.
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
					cpst.setString(21, jbody.has("reversal") ? jbody.getString("reversal") : "N");
					cpst.setString(22, jbody.has("originaccount") ? jbody.getString("originaccount") : "");
					// The full request JSON is stored in the JREQUEST column with the summary row.
					cpst.setString(23, jrequest.toString());
					int count = cpst.executeUpdate();
					if (count > 0) {
						// The aggregate call's response replaces jresponse. The commit happens
						// only when it reports 00. Otherwise its own respcode and respdesc are
						// returned after the rollback.
						jresponse = TxnAggInsert.txnAggregateFinalCall(jrequest);
						if ("00".equals(jresponse.getString("respcode"))) {
							con.commit();
							jresponse.put("respcode", "00");
							jresponse.put("respdesc", "Success");
							log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->"
									+ jresponse);
							//Reposponse Logging
					    	LogTransaction.call(jrequest,jresponse);
							return jresponse;
						} else {
							try {
								con.rollback();
								ConnectionHelper.closeConnection(con);
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->"
									+ jresponse);
							//Reposponse Logging
					    	LogTransaction.call(jrequest,jresponse);
							return jresponse;
						}
					} else {
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "97");
						jresponse.put("respdesc", "Error in detailed Insertion");
						log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
						//Reposponse Logging
				    	LogTransaction.call(jrequest,jresponse);
						return jresponse;
					}
				} else {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "96");
					jresponse.put("respdesc", "Error in Insertion");
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					//Reposponse Logging
			    	LogTransaction.call(jrequest,jresponse);
					return jresponse;
				}
			} else {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "97");
				jresponse.put("respdesc", "Error in Updating balance");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				//Reposponse Logging
		    	LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}
		} catch (JSONException | SQLException e) {

			// Rolls back and returns respcode 11 with the exception message. If the rollback or
			// the response building here throws again, control falls through to the final return
			// with whatever jresponse holds.
			try {
				e.printStackTrace();
				con.rollback();
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				//Reposponse Logging
		    	LogTransaction.call(jrequest,jresponse);
				return jresponse;
			} catch (JSONException | SQLException e2) {
				e2.printStackTrace();
			}

		} finally {
			// The finally block runs on every return path, including the early rejections, so both
			// statements and the connection are released whichever way the method exits.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;
	}

	/**
	 * Builds four legs of equal amount: a principal debit of draccount and a principal credit to a
	 * fixed account (type "T"), then a float debit from that same fixed account and a float credit
	 * to a second fixed account (type "S"). When a reversal is present every D/C flag flips, which
	 * keeps the two-debit, two-credit balance. The principal credit ignores jbody's craccount.
	 * Every leg takes curbalance from updateddrcurbal when present, else "0".
	 */
	private static JSONObject getUSSDAirtimePosting(JSONObject jrequest) throws JSONException {
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		JSONObject jbody = jrequest.getJSONObject("jbody");
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		// principal dr entry
		JSONObject txn1 = new JSONObject();
		// Computed once so that all four legs flip consistently.
		boolean isreversal = isReversalExists(jbody);
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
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
		if (jbody.has("updateddrcurbal")) {
			txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn1.put("curbalance", "0");
		}

		// principal cr entry
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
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

		// float dr entry
		JSONObject txnfloat1 = new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094008");
		txnfloat1.put("drcrflag", isreversal ? "C" : "D");
		txnfloat1.put("acctype", jbody.getString("dracctype"));
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		// The "Float-" prefix on the narration separates float legs from principal legs that share
		// the same txnrefno.
		txnfloat1.put("narration", "Float-" + jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		if (jbody.has("updateddrcurbal")) {
			txnfloat1.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txnfloat1.put("curbalance", "0");
		}

		// float cr entry
		JSONObject txnfloat2 = new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094009");
		txnfloat2.put("drcrflag", isreversal ? "D" : "C");
		txnfloat2.put("acctype", jbody.getString("cracctype"));
		txnfloat2.put("amount", jbody.getString("txnamount"));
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
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		return jresponse;
	}

	/**
	 * Produces exactly the same four legs as getUSSDAirtimePosting, with the same accounts, flags,
	 * types and narrations. The two differ only in which servicecode selects them, so a change to
	 * one usually needs the same change in the other.
	 */
	private static JSONObject getPaybillAirtimePosting(JSONObject jrequest) throws JSONException {
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		JSONObject jbody = jrequest.getJSONObject("jbody");
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		// principal dr entry
		JSONObject txn1 = new JSONObject();
		boolean isreversal = isReversalExists(jbody);
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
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
		if (jbody.has("updateddrcurbal")) {
			txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		} else {
			txn1.put("curbalance", "0");
		}

		// principal cr entry
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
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

		// float dr entry
		JSONObject txnfloat1 = new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094008");
		txnfloat1.put("drcrflag", isreversal ? "C" : "D");
		txnfloat1.put("acctype", jbody.getString("dracctype"));
		txnfloat1.put("amount", jbody.getString("txnamount"));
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

		// float cr entry
		JSONObject txnfloat2 = new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094009");
		txnfloat2.put("drcrflag", isreversal ? "D" : "C");
		txnfloat2.put("acctype", jbody.getString("cracctype"));
		txnfloat2.put("amount", jbody.getString("txnamount"));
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
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		return jresponse;
	}

	/**
	 * Splits an airtime amount into commission and agent share: 3% when prepaid, 4% otherwise.
	 * Commission is rounded up to two decimals and the agent gets the exact remainder, so agent
	 * plus totalcomm always equals txnamt. Example: "33.33" prepaid gives 0.9999, which rounds up
	 * to 1.00, leaving agent 32.33.
	 */
	public static Map<String, String> getAirtimeSplit(String txnamt,boolean isprepaid) {
		Map<String, String> map = new HashMap<>();
		String commpercentile = isprepaid ? "3" : "4";
		BigDecimal btxnamt = new BigDecimal(txnamt);
		// Dividing by 100 always gives a terminating decimal, so BigDecimal.divide without a
		// MathContext cannot throw here. CEILING then rounds any third or later decimal upward.
		BigDecimal commission = btxnamt.multiply(new BigDecimal(commpercentile)).divide(new BigDecimal(100)).setScale(2, RoundingMode.CEILING);
		BigDecimal remain = btxnamt.subtract(commission);
		map.put("agent", remain.toString());
		map.put("totalcomm", commission.toString());
		map.put("txnamt", txnamt);
		return map;
	}

	/**
	 * Takes 5% as vat, then splits the rest 30/70 between the ceva and ubn entries. Each
	 * percentage is rounded up to two decimals and the other share is the exact remainder, so the
	 * three parts add back to txnamt. Example: "10.01" gives vat 0.5005, rounded up to 0.51, a
	 * remainder of 9.50, ceva 2.85 and ubn 6.65.
	 */
	public static Map<String, String> getAirtimeCommissionSplit(String txnamt) {
		Map<String, String> map = new HashMap<>();
		//transaction=100
		BigDecimal btxnamt = new BigDecimal(txnamt);
		// 100*5%=5
		BigDecimal vat = btxnamt.multiply(new BigDecimal(5)).divide(new BigDecimal(100)).setScale(2, RoundingMode.CEILING);
		// 100-5=95
		BigDecimal tremain= btxnamt.subtract(vat);
		// (95 * 30%)=28.5
		BigDecimal cevacomm= tremain.multiply(new BigDecimal(30)).divide(new BigDecimal(100)).setScale(2, RoundingMode.CEILING);
		// 95-28.5=66.5
		BigDecimal ubncomm= tremain.subtract(cevacomm);
		map.put("vat", vat.toString());
		map.put("ceva", cevacomm.toString());
		map.put("ubn", ubncomm.toString());
		map.put("txnamt", txnamt);
		return map;
	}

}
