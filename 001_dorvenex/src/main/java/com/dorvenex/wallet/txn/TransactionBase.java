/*
 * Validates and posts wallet money movements held in a JSON request that has jheader and jbody
 * parts. validate opens its own connection and resolves account ids. It then runs the transaction
 * validator and applies limit and fee checks unless the service code's exemption entry turns them
 * off. Finally it writes the cleaned amount, any fee info and the total debit back into jbody. The
 * posting methods take a caller's connection and a jbody carrying a txns array of debit and credit
 * legs; they batch-insert one row per leg, insert one summary row, and commit only when the
 * aggregate call answers 00. Each step reports through respcode and respdesc, where 00 means
 * success, and logs through LogTransaction.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.product.LimitValidation;
import com.dorvenex.wallet.product.TxnAggInsert;
import com.dorvenex.wallet.support.service.LogTransaction;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and the logger is the only field, so steps share data only through the
 * request JSON, whose jbody they read and extend, and through the connection passed between them.
 */
public class TransactionBase extends TransactionsHelper implements QueryBase, CustSuspenseAccountInfo,ErrorConstants {
	private static Logger log = Logger.getLogger(TransactionBase.class);
	
	/**
	 * Returns the response of the first failing step, already passed through
	 * LogTransaction.logException, or a 00 response once every check passes. On success jbody
	 * gains a cleaned txnamount, an optional feeinfo object and a totalamt, which the posting
	 * methods read later. The connection opened here is closed in finally on every path, including
	 * the early returns.
	 */
	public static JSONObject validate(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection con = null;
		String jlog = "";
		try {
			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			JSONObject jheader = jrequest.getJSONObject("jheader");	
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// The userid|flowid| prefix tags each debug line of this request so its lines can be
			// found together.
			jlog = new StringBuilder(jheader.getString("userid")).append("|").append(jheader.getString("flowid")).append("|").toString();
			log.debug(new StringBuilder(jlog).append("jrequest->").append(jrequest).toString());
			// Account building runs first, so the validator and the later checks see the request
			// as it leaves it; any respcode other than 00 stops the flow right there.
			jresponse=AccountManager.addAccount(jrequest);  //->building Accountids
			if(!"00".equals(jresponse.getString("respcode"))) {
				return LogTransaction.logException(jrequest, jresponse, con);
			}
			jresponse=TxnValidator.validate(jrequest,con);
			if(!"00".equals(jresponse.getString("respcode"))) {
				return LogTransaction.logException(jrequest, jresponse, con);
			}
			
			// The amount is cleaned and written back before it is parsed below, so both the
			// BigDecimal here and the TXN_AMT column at posting see the cleaned form.
			jbody.put("txnamount", TransactionsHelper.cleanTxnamt(jbody.getString("txnamount")));
			// total debit is the transaction amount plus any fee
			BigDecimal totaldebit = new BigDecimal(jbody.getString("txnamount"));
			
			// A null result means the service code has no exemption entry, and then both the limit
			// check and the fee lookup run. A non-null entry skips each check whose flag is false.
			FeeLimitExemptService exempt=FeeLimitExemptService.getValue(jbody.getString("servicecode"));
			
			if(exempt!=null && !exempt.isLimit()) {
				log.debug(String.format("%slimitInfo|->Limit Exempted By FeeLimit Exempted Enum Config<-|", jlog));
			} else {
				JSONObject limitInfo = LimitValidation.limitCheck(jrequest,con);
				log.debug(new StringBuilder(jlog).append("limitInfo->").append(limitInfo).toString());
				// A failed limit check returns the limit response itself, so its own respcode and
				// respdesc reach the caller.
				if(!"00".equals(limitInfo.getString("respcode"))) {
					return LogTransaction.logException(jrequest, limitInfo, con);
				}
			}
			if(exempt!=null && !exempt.isFee()) {
				log.debug(String.format("%sfeeInfo|->Fee Exempted By FeeLimit Exempted Enum Config<-|", jlog));
			} else {
				JSONObject feeinfo = getFees(jrequest, con);
				log.debug(new StringBuilder(jlog).append("feeinfo->").append(feeinfo).toString());
				// A null feeinfo counts as no fee: totaldebit stays at the amount and no feeinfo
				// key is set, so posting later records a fee of 0. Example: txnamount 100.00 with
				// fee 2.50 gives totalamt 102.50; with no fee it stays 100.00.
				if(feeinfo != null) {
					if(!"00".equals(feeinfo.getString("respcode"))) {
						return LogTransaction.logException(jrequest, feeinfo, con);
					}
					
					jbody.put("feeinfo", feeinfo);
					totaldebit = totaldebit.add(new BigDecimal(feeinfo.getString("fee")));
				}
			}

			// totalamt becomes the summary row's AMOUNT at posting, while the bare txnamount goes
			// to TXN_AMT.
			jbody.put("totalamt", totaldebit.toString());
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "ok");
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			// Malformed JSON or a database error becomes respcode 11 carrying the exception
			// message. The finally block still closes the connection after this return.
			return LogTransaction.logException("11", e.getMessage(), jrequest, jresponse, con);
		} finally {
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;
	}

	/**
	 * Writes one posting row per leg in jbody.txns and one summary row on the caller's connection,
	 * then commits only if TxnAggInsert answers 00. The caller gives up the connection:
	 * closeConnection is called on it in finally on every path, and each failure path also rolls
	 * it back first. Expects jbody to hold what validate adds (totalamt, optional feeinfo) plus
	 * txns, draccount, craccount and the other keys read below. A missing required key throws
	 * JSONException and ends in respcode 11.
	 */
	public static JSONObject postAccountEntries(JSONObject jrequest, Connection con) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
		try {			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");			
			log.debug(new StringBuilder(jlog).append("updated:1-jbody->").append(jbody).toString());
			JSONObject feeinfo = null;
			// Without feeinfo, the summary row records a fee of 0.
			String feeamt = "0";
			if (jbody.has("feeinfo")) {
				feeinfo = jbody.getJSONObject("feeinfo");
				feeamt=feeinfo.getString("fee");
			}
			JSONArray txns = null;
			// No txns array means the legs were never built, so nothing is written and the method
			// rolls back and returns respcode 90.
			if (!jbody.has("txns")) {				
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "txns generation problem");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime)).append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			txns = jbody.getJSONArray("txns");
			//double check credit and debit equals
			if(!TxnValidator.isCrEqualsDr(txns)) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}				
				jresponse.put("respcode", "74");
				jresponse.put("respdesc", "Credit and Debit are not equal");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
						.append("|jresponse->").append(jresponse).toString());			
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}
			
			String V_TXN_MULTI_POST_QUERY = "INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";			
			String V_TXN_QUERY = "INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";			
			// The SMSCHARGE service code moves both inserts to the SMS tables and their sequences.
			// The column lists and bind order stay the same, so the binds below serve either pair
			// of tables.
			if("SMSCHARGE".equals(jbody.getString("servicecode"))) {
				V_TXN_MULTI_POST_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (SMS_WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";			
				V_TXN_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (SMS_WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}	
			pst = con.prepareStatement(V_TXN_MULTI_POST_QUERY);
			cpst = con.prepareStatement(V_TXN_QUERY);
			// Each leg adds one batched row. Bind positions skip the sequence value and
			// CURRENT_TIMESTAMP, which the SQL supplies itself. Every row gets status O, a balance
			// of 0 when curbalance is absent, and a reversal flag of N when reversal is absent.
			for(int i=0;i<txns.length();i++) {
				JSONObject txn=txns.getJSONObject(i);
				log.debug(new StringBuilder(jlog).append("|").append(i).append("|txn->").append(txn).toString());				
				pst.setString(1, txn.getString("txnrefno"));
				pst.setString(2, jheader.getString("userid"));		
				pst.setString(3, jheader.getString("channel"));	
				pst.setString(4, txn.getString("account"));
				pst.setString(5, txn.getString("drcrflag"));
				pst.setString(6, txn.getString("acctype"));
				pst.setString(7, txn.getString("amount"));
				// The leg key is read as curreny, so a leg that carries only a key spelled
				// otherwise throws JSONException and ends in respcode 11.
				pst.setString(8, txn.getString("curreny"));			
				pst.setString(9, txn.getString("txntype"));				
				pst.setString(10, txn.getString("txncode"));				
				pst.setString(11, jheader.getString("flowid"));
				pst.setString(12, txn.getString("exttxnrefno"));
				pst.setString(13, "O");				
				pst.setString(14, txn.getString("txnexactcode"));
				pst.setString(15, txn.getString("txnnano"));
				pst.setString(16, txn.getString("narration"));
				String curbal="0";
				if(txn.has("curbalance"))
				 curbal=txn.getString("curbalance");
				pst.setString(17, curbal);
				pst.setString(18, txn.has("reversal")?txn.getString("reversal"):"N");				
				
				pst.addBatch();
			}
			// executeBatch returns one entry per batched leg, so the length is zero only when txns
			// is empty. Such a request, if it gets past the balance check, ends with respcode 96
			// and no rows.
			int batchResult[]=pst.executeBatch();
			if(batchResult.length>0) {
				// The summary row takes totalamt as AMOUNT, the bare txnamount as TXN_AMT and
				// feeamt as FEE_AMT; with 100.00 and a 2.50 fee it stores 102.50, 100.00 and 2.50.
				// The one jbody narration fills the debit, credit and fee narration columns alike.
				cpst.setString(1, jbody.getString("txnrefno"));
				cpst.setString(2, jheader.getString("userid"));		
				cpst.setString(3, jheader.getString("channel"));	
				cpst.setString(4, jbody.getString("draccount"));
				cpst.setString(5, jbody.getString("craccount"));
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
				// The same fixed value is bound to FEE_ACCOUNT whether or not a fee was charged.
				cpst.setString(17, "9812100007");
				cpst.setString(18, jbody.getString("narration"));
				cpst.setString(19, jbody.getString("narration"));
				cpst.setString(20, jbody.getString("narration"));
				cpst.setString(21, jbody.has("reversal")?jbody.getString("reversal"):"N");
				// originaccount defaults to a dash when absent, and the full request JSON is
				// stored in JREQUEST.
				cpst.setString(22, jbody.has("originaccount")?jbody.getString("originaccount"):"-");
				cpst.setString(23, jrequest.toString());
				int count=cpst.executeUpdate();
				if(count>0) {
					// The aggregate call receives the request but not this connection, and its
					// response replaces jresponse. Its 00 is the last condition before commit, so
					// the legs and the summary stay uncommitted on this connection until then.
					jresponse=TxnAggInsert.txnAggregateFinalCall(jrequest);
					if("00".equals(jresponse.getString("respcode"))) {
						con.commit();
						// The fee details are copied into the successful response so the caller
						// sees the fee that was charged.
						if (jbody.has("feeinfo")) {
							jresponse.put("feeinfo", jbody.getJSONObject("feeinfo"));
						}
						log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
								.append("|jresponse->").append(jresponse).toString());
						LogTransaction.call(jrequest,jresponse);
						return jresponse;
					} else {
						// On any non-00 aggregate answer the inserts are rolled back and that
						// answer is returned unchanged.
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (SQLException e) {					
							e.printStackTrace();					
						}
						log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
								.append("|jresponse->").append(jresponse).toString());
						LogTransaction.call(jrequest,jresponse);
						return jresponse;
					}					
				} else {
					// If the summary insert reports zero rows, the legs are undone and respcode 97
					// is returned.
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e) {					
						e.printStackTrace();					
					}

					jresponse.put("respcode", "97");
					jresponse.put("respdesc", "Error in detailed Insertion");
					log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
							.append("|jresponse->").append(jresponse).toString());
					LogTransaction.call(jrequest,jresponse);
					return jresponse;
				}
			} else {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}

				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "Error in Insertion");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
						.append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}								
		} catch (JSONException | SQLException e) {
			// Any JSON or SQL error rolls back and returns 11 with the message. If the rollback or
			// a put throws, the inner catch only prints, and the method returns jresponse as it
			// stands at that point.
			try {
				e.printStackTrace();
				con.rollback();
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime)).append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			} catch (JSONException | SQLException e1) {				
				e1.printStackTrace();				
			}
		} finally {
			// Statements are released here on every path, and closeConnection is called again even
			// when a branch above already called it.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);			
		}
		return jresponse;
	}

	/**
	 * Follows the same steps, result codes and connection handling as postAccountEntries, except
	 * that both inserts always target the SMS tables and sequences.
	 */
	public static JSONObject postSMSAccountEntries(JSONObject jrequest, Connection con) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
		try {			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");			
			log.debug(new StringBuilder(jlog).append("updated:1-jbody->").append(jbody).toString());
			JSONObject feeinfo = null;
			String feeamt = "0";
			if (jbody.has("feeinfo")) {
				feeinfo = jbody.getJSONObject("feeinfo");
				feeamt=feeinfo.getString("fee");
			}
			JSONArray txns = null;
			if (!jbody.has("txns")) {				
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "txns generation problem");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime)).append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			txns = jbody.getJSONArray("txns");
			//double check credit and debit equals
			if(!TxnValidator.isCrEqualsDr(txns)) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}				
				jresponse.put("respcode", "74");
				jresponse.put("respdesc", "Credit and Debit are not equal");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
						.append("|jresponse->").append(jresponse).toString());			
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}
						
			
			// There is no servicecode switch here, so servicecode only fills its column on the
			// summary row.
			String V_TXN_MULTI_POST_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (SMS_WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";			
			String V_TXN_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (SMS_WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			pst = con.prepareStatement(V_TXN_MULTI_POST_QUERY);
			cpst = con.prepareStatement(V_TXN_QUERY);
			for(int i=0;i<txns.length();i++) {
				JSONObject txn=txns.getJSONObject(i);
				log.debug(new StringBuilder(jlog).append("|").append(i).append("|txn->").append(txn).toString());				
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
				String curbal="0";
				if(txn.has("curbalance"))
				 curbal=txn.getString("curbalance");
				pst.setString(17, curbal);
				pst.setString(18, txn.has("reversal")?txn.getString("reversal"):"N");				
				
				pst.addBatch();
			}
			int batchResult[]=pst.executeBatch();
			if(batchResult.length>0) {
				cpst.setString(1, jbody.getString("txnrefno"));
				cpst.setString(2, jheader.getString("userid"));		
				cpst.setString(3, jheader.getString("channel"));	
				cpst.setString(4, jbody.getString("draccount"));
				cpst.setString(5, jbody.getString("craccount"));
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
				cpst.setString(17, "9812100007");
				cpst.setString(18, jbody.getString("narration"));
				cpst.setString(19, jbody.getString("narration"));
				cpst.setString(20, jbody.getString("narration"));
				cpst.setString(21, jbody.has("reversal")?jbody.getString("reversal"):"N");
				cpst.setString(22, jbody.has("originaccount")?jbody.getString("originaccount"):"-");
				cpst.setString(23, jrequest.toString());
				int count=cpst.executeUpdate();
				if(count>0) {
					// As in postAccountEntries, commit waits on a 00 from the aggregate call, and
					// any other answer rolls back and is returned as is.
					jresponse=TxnAggInsert.txnAggregateFinalCall(jrequest);
					if("00".equals(jresponse.getString("respcode"))) {
						con.commit();
						if (jbody.has("feeinfo")) {
							jresponse.put("feeinfo", jbody.getJSONObject("feeinfo"));
						}
						log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
								.append("|jresponse->").append(jresponse).toString());
						LogTransaction.call(jrequest,jresponse);
						return jresponse;
					} else {
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (SQLException e) {					
							e.printStackTrace();					
						}
						log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
								.append("|jresponse->").append(jresponse).toString());
						LogTransaction.call(jrequest,jresponse);
						return jresponse;
					}					
				} else {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (SQLException e) {					
						e.printStackTrace();					
					}

					jresponse.put("respcode", "97");
					jresponse.put("respdesc", "Error in detailed Insertion");
					log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
							.append("|jresponse->").append(jresponse).toString());
					LogTransaction.call(jrequest,jresponse);
					return jresponse;
				}
			} else {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}

				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "Error in Insertion");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
						.append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}								
		} catch (JSONException | SQLException e) {
			try {
				e.printStackTrace();
				con.rollback();
				ConnectionHelper.closeConnection(con);
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime)).append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			} catch (JSONException | SQLException e1) {				
				e1.printStackTrace();				
			}
		} finally {
			// The caller's connection is closed here on every path, as in postAccountEntries.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);			
		}
		return jresponse;
	}
	
	/**
	 * Posts fee legs only. It opens and owns its own connection, batch-inserts jbody.txns into
	 * WALLET_FEE_POSTING and commits once the batch returns any entries. It runs no credit/debit
	 * balance check, writes no summary row and makes no aggregate call. Returns 00 on success, 90
	 * without txns, 96 on an empty batch, or 11 on a JSON or SQL error.
	 */
	public static JSONObject postFeeAccountEntries(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		Connection con = null;
		PreparedStatement pst = null;
		String jlog = "";
		try {			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");			
			log.debug(new StringBuilder(jlog).append("updated:1-jbody->").append(jbody).toString());
			con = ConnectionHelper.getConnection();
			con.setAutoCommit(false);
			JSONArray txns = null;
			if (!jbody.has("txns")) {				
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Fee txns generation problem");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime)).append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			txns = jbody.getJSONArray("txns");
			// Rows draw ids from WAL_FIN_TXN_POST_SEQ, the same sequence the main posting table
			// uses. The column list and bind order match the main leg insert, so a fee leg needs
			// the same keys as any other leg.
			String V_TXN_MULTI_POST_QUERY = "INSERT INTO WALLET_FEE_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";			
					
			pst = con.prepareStatement(V_TXN_MULTI_POST_QUERY);
			for(int i=0;i<txns.length();i++) {
				JSONObject txn=txns.getJSONObject(i);
				log.debug(new StringBuilder(jlog).append("|").append(i).append("|txn->").append(txn).toString());				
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
				String curbal="0";
				if(txn.has("curbalance"))
				 curbal=txn.getString("curbalance");
				pst.setString(17, curbal);
				pst.setString(18, txn.has("reversal")?txn.getString("reversal"):"N");							
				
				pst.addBatch();				
			}
			int batchResult[]=pst.executeBatch();
			// A non-empty batch is committed without checking the individual update counts.
			if(batchResult.length>0) {
				con.commit();
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "ok");							
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
						.append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;														
			} else {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (SQLException e) {					
					e.printStackTrace();					
				}

				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "Error in Insertion");
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime))
						.append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			}								
		} catch (JSONException | SQLException e) {
			try {
				e.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				// the connection is not yet open when the request itself is malformed
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
				log.debug(new StringBuilder(jlog).append("TUT->").append((System.currentTimeMillis() - stime)).append("|jresponse->").append(jresponse).toString());
				LogTransaction.call(jrequest,jresponse);
				return jresponse;
			} catch (JSONException | SQLException e1) {				
				e1.printStackTrace();				
			}
		} finally {
			// Whichever branch returned, the statement is released and closeConnection is called
			// on the connection this method opened.
			ConnectionHelper.closePreparedStatement(pst);			
			ConnectionHelper.closeConnection(con);			
		}
		return jresponse;
	}
}
