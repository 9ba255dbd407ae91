/*
 * Validates and posts wallet transactions carried in a JSON request made of a "jheader" and a
 * "jbody". validate runs the transaction validator, account set-up, limit check and fee lookup in
 * turn, and writes the cleaned "txnamount", the "feeinfo" and the computed "totalamt" back into
 * the request's jbody. postSMSAccountEntries later reads "totalamt" and "feeinfo" from that jbody,
 * and this class sets them only in validate. postAccountEntries hands the ledger lines to a stored
 * procedure, postSMSAccountEntries inserts them into the SMS posting and summary tables on a
 * connection the caller supplies, and postFeeAccountEntries batches fee lines into their own
 * table. Every method answers with a JSONObject holding "respcode" and "respdesc".
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.fbn.txn.constants.PostingConstants;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.product.LimitValidation;
import com.dorvenex.unionbank.product.TxnAggInsert;
import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionBase extends TransactionsHelper implements QueryBase, CustSuspenseAccountInfo, ErrorConstants {

	private static Logger log = Logger.getLogger(TransactionBase.class);

	/**
	 * Runs four checks in a fixed order and stops at the first failure, logging it through
	 * LogTransaction.logException. On success it returns "xx"/"ok", and as a side effect it leaves
	 * the request's jbody carrying the cleaned amount, the fee details and "totalamt".
	 */
	public static JSONObject validate(final JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection con = null;
		String jlog = "";
		try {
			// One connection serves the validator, the limit check and the exception logging, and
			// the finally block closes it on every return path, including the early returns.
			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			
			// Log prefix "userid|flowid|" ties every debug line of this request together.
			jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";
			log.debug(jlog + "jrequest->" + jrequest);

			// Each timing print below measures from this single start time, so the printed figures
			// are cumulative rather than per step.
			long intime = System.currentTimeMillis();

			jresponse = TxnValidator.validate(jrequest, con);

			System.out.println("validate->"+(System.currentTimeMillis() - intime));
			
			// "xx" is the pass code for this first stage; any other respcode from the validator
			// ends the method at once.
			if(!"xx".equals(jresponse.getString("respcode")))
			{
				return LogTransaction.logException(jrequest, jresponse, con);
			}
			
			// addAccount receives only the request, not the open connection, and its response
			// object becomes the one that is finally returned.
			jresponse = AccountManager.addAccount(jrequest);
			System.out.println("AccountManager.addAccount->"+(System.currentTimeMillis() - intime)+"|->"+jresponse);
			if (!"xx".equals(jresponse.getString("respcode"))) {
				return LogTransaction.logException(jrequest, jresponse, con);
			}
			
			// The cleaned string replaces the original, so the BigDecimal below and every later
			// reader of "txnamount" see the same value.
			jbody.put("txnamount", TransactionsHelper.cleanTxnamt(jbody.getString("txnamount")));

			BigDecimal totaldebit = new BigDecimal(jbody.getString("txnamount"));
			// The lookup is by service code; a null result means no exemption entry exists, so
			// both the limit check and the fee step run.
			FeeLimitExemptService exempt = FeeLimitExemptService.getValue(jbody.getString("servicecode"));
			// The limit check is skipped only when an entry exists and its isLimit() returns
			// false.
			if(!(exempt!= null && !exempt.isLimit())){
			JSONObject limitInfo = LimitValidation.limitCheck(jrequest,con);
			log.debug(jlog + "limitInfo->" + limitInfo);
			// Unlike the first stage, the limit check signals success with "00".
			if (!"00".equals(limitInfo.getString("respcode"))) {
				return LogTransaction.logException(jrequest, limitInfo, con);
			}
			} else
				log.debug(jlog + "limitInfo|->Limit Exempted By FeeLimit Exempted Enum Config<-|");
			System.out.println("limitInfo->"+(System.currentTimeMillis() - intime)+"|<-");
			
			// Same rule as the limit gate: fees are skipped only when an exemption entry exists
			// and isFee() returns false.
			if(!(exempt!= null && !exempt.isFee())){
			JSONObject feeinfo = null;
			// The fee calculation is chosen by requesttype; any type other than COMMONMODE or
			// CHARGEMODE falls to the general getFees.
			switch (jheader.getString("requesttype")) {
			case "COMMONMODE":
				feeinfo = getCommonModeFees(jrequest);
				break;
			case "CHARGEMODE":
				feeinfo = getChargeModeFees(jrequest);
				break;
			default:
				feeinfo = getFees(jrequest);
				break;
			}
			log.debug(jlog + "feeinfo->" + feeinfo);
			// A null fee result is not an error: the step is passed over and totaldebit stays
			// equal to txnamount.
			if (null != feeinfo) {
				if (!"00".equals(feeinfo.getString("respcode"))) {
					return LogTransaction.logException(jrequest, feeinfo, con);
				}
				// Stored on the request so that the posting methods can read the fee amount and
				// return the details to the caller.
				jbody.put("feeinfo", feeinfo);

				// In COMMONMODE the fee is added to the debit unless chargetype is "Agent", in which
				// case it is subtracted. For example, txnamount 1000 and fee 50 give 1050, or 950
				// when charged to the agent.
				if ("COMMONMODE".equals(jheader.getString("requesttype"))) {
					if (!"Agent".equals(feeinfo.optString("chargetype"))) {
						totaldebit = totaldebit.add(new BigDecimal(feeinfo.getString("fee")));
					} else {
						totaldebit = totaldebit.subtract(new BigDecimal(feeinfo.getString("fee")));
					}
				} else {
					// For request types other than COMMONMODE and PURCHASE the fee is always
					// added, e.g. txnamount 500 with fee 10 gives a totalamt of 510.
					if ("PURCHASE".equals(jheader.getString("requesttype"))) {
						if ("CHARGEMODE".equals(jheader.getString("requesttype"))) {
							if ("Agent".equals(feeinfo.optString("chargeto"))) {

							} else {
								totaldebit = totaldebit.add(new BigDecimal(feeinfo.getString("fee")));
							}
						}
					} else {
						totaldebit = totaldebit.add(new BigDecimal(feeinfo.getString("fee")));
					}
				}
			}
			} else
				log.debug(jlog + "feeInfo|->Fee Exempted By FeeLimit Exempted Enum Config<-|");
			System.out.println("feeInfo->"+(System.currentTimeMillis() - intime)+"|<-");

			// "totalamt" is what postSMSAccountEntries writes as AMOUNT in the summary row, while
			// "txnamount" goes to TXN_AMT.
			jbody.put("totalamt", totaldebit.toString());

			// These two keys are overwritten on the addAccount response, so any other fields it
			// returned travel back with the "xx" pass.
			jresponse.put("respcode", "xx");
			jresponse.put("respdesc", "ok");
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			// Any JSON or SQL failure is reported with code "11" and the exception message.
			return LogTransaction.logException("11", e.getMessage(), jrequest, jresponse, con);
		} finally {
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;
	}

	/**
	 * Checks that the request carries balanced "txns", lets TxnBuilder.separatorCall build the
	 * posting strings, then posts them in one stored-procedure call. Codes: "90" when txns are
	 * missing, "74" when credits and debits differ, the procedure's own result otherwise, "11" on
	 * any exception.
	 */
	public static JSONObject postAccountEntries(final JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		CallableStatement cstmt = null;
		Connection con = null;
		JSONArray txns = null;
		String jlog = "";
		try {
		
			
			JSONObject jbody = jrequest.getJSONObject("jbody");

			log.debug(jlog + "updated:1-jbody->" + jbody);

			// Without a "txns" array nothing can be posted, so the method answers "90" before any
			// connection is opened.
			if (!jbody.has("txns")) {
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "txns generation problem");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

			txns = jbody.getJSONArray("txns");
			
			System.out.println("txns-->"+txns);

			// Credits must equal debits across all lines before anything reaches the database.
			if (!TxnValidator.isCrEqualsDr(txns)) {
				jresponse.put("respcode", "74");
				jresponse.put("respdesc", "Credit and Debit are not equal");
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

			JSONObject jpostresp = TxnBuilder.separatorCall(jrequest);
			// When the separator call answers anything but "00", nothing is posted and the
			// returned object stays empty.
			if ("00".equals(jpostresp.getString("respcode"))) {
				JSONObject jpost = jpostresp.getJSONObject("jpost");
				log.debug(jlog + "jpostreq->" + jpost);
				String vcommon = jpost.getString("vcommon");
		
				// Parsing and re-serialising the "vjrequest" string gives the compact form whose
				// length is checked below.
				JSONObject jvjrequest = new JSONObject(jpost.getString("vjrequest"));
				String vjrequest = jvjrequest.toString();
				String vtxnfin = jpost.getString("vtxnfin");
				String vtxnpost = jpost.getString("vtxnpost");
				// A per-service flag passed as the fifth procedure argument.
				String isSetTblFlag = PostingConstants.getSetTblFlag(jbody.getString("servicecode"));
				
				log.debug(jlog + "vcommon->" + vcommon);
				log.debug(jlog + "vjrequest|len|" + vjrequest.length() + "|->" + vjrequest);
				log.debug(jlog + "vtxnfin->" + vtxnfin);
				log.debug(jlog + "vtxnpost->" + vtxnpost);
				log.debug(jlog + "isSetTblFlag->" + isSetTblFlag);
				
				// The copy is cut to at most 3999 characters before binding; a 5000-character
				// request keeps its first 3999.
				if(vjrequest.length() > 3999 ){
					vjrequest = vjrequest.substring(0, 3999);
				}
				
				log.debug(jlog + "vjrequest|len|" + vjrequest.length() + "|->" + vjrequest);

				long jtime = System.currentTimeMillis();
				con = ConnectionHelper.getConnection();
				
				// Parameters 1 to 5 are inputs; 6 returns a numeric result and 7 a description,
				// read back after execution.
				cstmt = con.prepareCall("{call pFinTblsPosting_SpltStr_11g(?,?,?,?,?,?,?)}");
				cstmt.setString(1, jpost.getString("vcommon"));
				cstmt.setString(2, vjrequest);
				cstmt.setString(3, jpost.getString("vtxnfin"));
				cstmt.setString(4, jpost.getString("vtxnpost"));
				cstmt.setString(5, isSetTblFlag);
				cstmt.registerOutParameter(6, Types.NUMERIC);
				cstmt.registerOutParameter(7, Types.VARCHAR);
				cstmt.executeQuery();
				int retVal = cstmt.getInt(6);
				String respdesc = cstmt.getString(7);

				// A result of 1 is the procedure's success signal; only then are the narration and
				// fee details added to the response.
				if (retVal == 1) {
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", respdesc);
					jresponse.put("txnnarration", 
							(jbody.has("txnnarration"))?jbody.getString("txnnarration"):"");
					jresponse.put("feeinfo", (jbody.has("feeinfo")) ? jbody.getJSONObject("feeinfo") : null);
				} else {
					// Other results become a two-digit code from their absolute value, e.g. -5
					// becomes "5" then "05", while 12 stays "12".
					String respcode = ("" + Math.abs(retVal));
					jresponse.put("respcode", ((respcode.length() < 2) ? "0" + respcode : respcode));
					jresponse.put("respdesc", respdesc);
				}
				long etime = System.currentTimeMillis();
				log.debug(jlog + "TUT->" + (etime - stime) + "|PUT" + (etime - jtime) + "|jpostresp->" + jresponse);
			}
		} 
		catch (Exception e) {
			// Rolls back whatever the connection did before answering "11"; con is still null when
			// the failure happens before the connection is opened.
			try {
				e.printStackTrace();
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				return jresponse;
			} catch (JSONException | SQLException e2) {
				e2.printStackTrace();
			}
		} 
		finally {
			// The finally block runs after every return above, so the statement and connection are
			// closed and the final response is logged here.
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(con);
			LogTransaction.call(jrequest, jresponse);
			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
			txns = null;
		}
		return jresponse;
	}
	
	/**
	 * Posts the SMS ledger lines and a summary row on the caller's connection, committing only
	 * when TxnAggInsert.txnAggregateFinalCall answers "00". The method closes that connection
	 * itself on every path, so the caller must not reuse it, and its rollbacks undo the inserts
	 * only if the caller turned auto-commit off.
	 */
	public static JSONObject postSMSAccountEntries(final JSONObject jrequest, Connection con) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

		
		log.debug(jlog + "updated:1-jbody->" + jbody);

		JSONObject feeinfo = null;
		// With no fee details the summary row records a fee of "0".
		String feeamt = "0";
		if (jbody.has("feeinfo")) {
			feeinfo = jbody.getJSONObject("feeinfo");
			feeamt = feeinfo.getString("fee");
		}
		JSONArray txns = null;
		if (!jbody.has("txns")) {
			// Each failure path rolls back and closes before answering; the finally block closes
			// the connection again afterwards.
			try {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			jresponse.put("respcode", "90");
			jresponse.put("respdesc", "txns generation problem");
			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
			LogTransaction.call(jrequest, jresponse);
			return jresponse;	
		}
		
		txns = jbody.getJSONArray("txns");
		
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
			
			LogTransaction.call(jrequest, jresponse);
			return jresponse;
		}

		// One posting row per ledger line, batched so that all lines go to the database together.
		pst = con
				.prepareStatement(
						"INSERT INTO SMS_WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (SMS_WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)");

		// A single summary row for the whole transfer, written only after the line batch.
		cpst = con.prepareStatement("INSERT INTO SMS_WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (SMS_WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		JSONObject txn = null;

		// Every line must carry each key read below; a missing one throws JSONException and the
		// method answers "11".
		for (int i = 0; i < txns.length(); i++) {
			txn = txns.getJSONObject(i);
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
			// Both inserts store status "O" for new rows.
			pst.setString(13, "O");
			pst.setString(14, txn.getString("txnexactcode"));
			pst.setString(15, txn.getString("txnnano"));
			pst.setString(16, txn.getString("narration"));
			// A line without "curbalance" is stored with a balance of "0", and one without
			// "reversal" with flag "N".
			String curbal = "0";
			if (txn.has("curbalance")) {
				curbal = txn.getString("curbalance");
			}
			pst.setString(17, curbal);
			pst.setString(18, (txn.has("reversal")) ? txn.getString("reversal") : "N");
			pst.addBatch();
		}

		int batchCounts[] = pst.executeBatch();

		// An empty "txns" array adds nothing to the batch, so the count array has no entries and
		// the method answers "96".
		if (batchCounts.length > 0) {
			cpst.setString(1, jbody.getString("txnrefno"));
			cpst.setString(2, jheader.getString("userid"));
			cpst.setString(3, jheader.getString("channel"));
			cpst.setString(4, jbody.getString("draccount"));
			cpst.setString(5, jbody.getString("craccount"));
			// AMOUNT receives the fee-adjusted "totalamt" from validate, while TXN_AMT below
			// receives the plain "txnamount".
			cpst.setString(6, jbody.getString("totalamt"));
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
			// FEE_ACCOUNT is always this fixed account number, whatever the fee details say.
			cpst.setString(17, "9000000001");
			// The same body narration fills the debit, credit and fee narration columns.
			cpst.setString(18, jbody.getString("narration"));
			cpst.setString(19, jbody.getString("narration"));
			cpst.setString(20, jbody.getString("narration"));
			cpst.setString(21, (jbody.has("reversal")) ? jbody.getString("reversal") : "N");
			cpst.setString(22, (jbody.has("originaccount")) ? jbody.getString("originaccount") : "-");
			// The full request, as JSON text, is stored in the JREQUEST column.
			cpst.setString(23, jrequest.toString());
			int count = cpst.executeUpdate();
			if (count > 0) {
				// The aggregate call's response becomes this method's answer, success or failure.
				jresponse = TxnAggInsert.txnAggregateFinalCall(jrequest);

				if ("00".equals(jresponse.getString("respcode"))) {
					con.commit();
					if (jbody.has("feeinfo"))
						jresponse.put("feeinfo", jbody.getJSONObject("feeinfo"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
				// The aggregate call failed, so both inserts are rolled back and its response is
				// returned unchanged.
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			try {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// "97" means the line batch ran but the summary insert changed no rows.
			jresponse.put("respcode", "97");
			jresponse.put("respdesc", "Error in detailed Insertion");
			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
			
			LogTransaction.call(jrequest, jresponse);
			return jresponse;
		}
		try {
			con.rollback();
			ConnectionHelper.closeConnection(con);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "Error in Insertion");
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		
		LogTransaction.call(jrequest, jresponse);
		return jresponse;

		}
		catch (JSONException | SQLException e) {
			// Any JSON or SQL error rolls back both inserts and answers "11" with the exception
			// message.
			try {
				e.printStackTrace();
				con.rollback();
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (JSONException | SQLException e2) {
				e2.printStackTrace();
			}
			
		} 
		finally {
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}

		return jresponse;
	}
	
	/**
	 * Batches fee ledger lines into their own posting table on a new connection with auto-commit
	 * off, committing once the batch has run. Unlike the other posting methods it does not check
	 * that credits equal debits.
	 */
	public static JSONObject postFeeAccountEntries(final JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		Connection con = null;
		PreparedStatement pst = null;
		String jlog = "";
		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

		
		log.debug(jlog + "updated:1-jbody->" + jbody);

		con = ConnectionHelper.getConnection();
		con.setAutoCommit(false);
		JSONArray txns = null;
		// Without "txns" the method answers "90" and rolls back a connection that has done no work
		// yet.
		if (!jbody.has("txns")) {
			try {
				con.rollback();
				ConnectionHelper.closeConnection(con);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			jresponse.put("respcode", "90");
			jresponse.put("respdesc", "Fee txns generation problem");
			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
			
			LogTransaction.call(jrequest, jresponse);
			return jresponse;	
		}
		
		txns = jbody.getJSONArray("txns");
		
		// The same columns as the SMS posting insert, but into the fee table with its own
		// sequence.
		pst = con
				.prepareStatement(
						"INSERT INTO WALLET_FEE_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)");

		JSONObject txn = null;

		for (int i = 0; i < txns.length(); i++) {
			txn = txns.getJSONObject(i);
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
			String curbal = "0";
			if (txn.has("curbalance")) {
				curbal = txn.getString("curbalance");
			}
			pst.setString(17, curbal);
			pst.setString(18, (txn.has("reversal")) ? txn.getString("reversal") : "N");
			pst.addBatch();
		}

		int batchCounts[] = pst.executeBatch();
		
		// A non-empty count array is taken as success and committed; an empty "txns" array leads
		// to "96" instead.
		if (batchCounts.length > 0) {
			con.commit();
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "ok");
			log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
			
			LogTransaction.call(jrequest, jresponse);
			return jresponse;

		}
		try {
			con.rollback();
			ConnectionHelper.closeConnection(con);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "Error in Insertion");
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		
		LogTransaction.call(jrequest, jresponse);
		return jresponse;

		}
		catch (JSONException | SQLException e) {
			// The error code and message are set before the rollback, so a failing rollback still
			// leaves "11" in the response.
			try {
				e.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (JSONException | SQLException e2) {
				e2.printStackTrace();
			}
			
		} 
		finally {
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closeConnection(con);
		}

		return jresponse;
	}
}
