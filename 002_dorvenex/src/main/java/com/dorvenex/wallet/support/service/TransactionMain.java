/*
 * Posts one agent-channel wallet transaction as a set of double-entry legs inside a single JDBC
 * transaction. postAccountEntries validates the request, then runs limit and fee checks unless the
 * service code is exempt. It moves balances, picks a leg builder by service code and checks that
 * debits equal credits. It then writes one posting row per leg plus one summary row, and commits
 * only if the aggregate call returns "00". The builders and updateFeesAgentW2CustW read and also
 * rewrite keys in the shared jbody object, so the order of calls in postAccountEntries matters.
 * Every failure path rolls back, logs the elapsed time and records the request and response
 * through LogTransaction.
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
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers such as getFees, getWalletBalForUpdate, updateBalances, isReversalExists,
 * getWalletBalance, updateBal and cleanTxnamt are called unqualified but not declared here. The
 * same goes for the commission account constants. They therefore come from TransactionsHelper or
 * the implemented interfaces.
 */
public class TransactionMain extends TransactionsHelper implements QueryBase,
		ErrorConstants {
	private static Logger log = Logger.getLogger(TransactionMain.class);
	/**
	 * Expects jrequest to hold "jheader" (userid, flowid, channel) and "jbody" (service code,
	 * accounts, account types, amount, currency and reference fields). It returns a response JSON
	 * whose "respcode" is "00" only after a commit. Every other exit rolls back first and carries
	 * a specific code: a validator or limit code, 51, 38, 74, 90, 96, 97, 11, or the code from the
	 * aggregate call.
	 */
	public static JSONObject postAccountEntries(JSONObject jrequest) {
		long stime=System.currentTimeMillis();
		JSONObject jresponse=new JSONObject();
		Connection con=null;
		PreparedStatement pst=null,cpst=null;
		String jlog="";
		try{
			con=ConnectionHelper.getConnection();
			// Auto-commit is turned off so the balance updates, the commission updates inside the
			// builders and both inserts succeed or fail together. Every early return calls
			// rollback on this same connection.
			con.setAutoCommit(false);
			JSONObject jheader=jrequest.getJSONObject("jheader");
			JSONObject jbody=jrequest.getJSONObject("jbody");
			// Forces the customer type to AGENT before validation, so TxnValidator and the later
			// limit and fee lookups always see an agent request whatever the caller sent.
			jbody.put("custtype", "AGENT");
			// Log prefix built from userid and flowid. If either key is missing, getString throws
			// JSONException and the outer catch answers with code 11, with jlog still empty.
			jlog=jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
			log.debug(jlog+"jrequest->"+jrequest);
			boolean bypass=false;
			// The two own-cash service codes skip both the limit check and the fee lookup, so
			// feeinfo stays null for them.
			if("AGOWNCASHPUSH".equals(jbody.getString("servicecode"))||"AGOWNCASHPULL".equals(jbody.getString("servicecode"))){
				bypass=true;
			}
			// validate returns null when the request passes, which leaves jresponse null. Any
			// non-null result is returned as the final response without touching the database.
			if((jresponse=TxnValidator.validate(jbody, con))!=null){
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);	
				return jresponse;
			}
			// Needed because the assignment in the validation test above left jresponse null on
			// success; every later put would otherwise throw NullPointerException.
			jresponse=new JSONObject();
			// The amount is replaced with the output of cleanTxnamt before any arithmetic. All
			// later BigDecimal parsing and the TXN_AMT column read this rewritten value.
			jbody.put("txnamount", cleanTxnamt(jbody.getString("txnamount")));
			// Per-leg insert: one row per entry in the txns array. TXNID comes from a database
			// sequence and TXN_STAMP from the database clock, so those two columns are not bound.
			pst=con.prepareStatement("INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)");
			// Summary insert: one row per request, holding both accounts, the total debited, the
			// fee and the whole request JSON as text. TXNID, TXN_DTTM and TXN_STAMP are filled by
			// the database.
			cpst=con.prepareStatement("INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			JSONObject feeinfo = null;
			if(!bypass){
				// Limit check receives the full request and the open connection. Any respcode
				// other than "00" is passed back to the caller unchanged, with its respdesc.
				JSONObject limitInfo=LimitValidation.limitCheck(jrequest,con);
				log.debug(jlog+"limitInfo->"+limitInfo);
				if(!"00".equals(limitInfo.getString("respcode"))){
					try{
						// Rollback and close happen here, and the finally block closes the
						// connection again. The same pair is repeated on every early exit below.
						con.rollback();
						ConnectionHelper.closeConnection(con);
					}catch(SQLException e1){
						e1.printStackTrace();
					}
					jresponse.put("respcode", limitInfo.getString("respcode"));
					jresponse.put("respdesc", limitInfo.getString("respdesc"));
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);	
					return jresponse;
				}
				
				// A null result means no fee applies and the request carries on without a feeinfo
				// key. A non-null result must have respcode "00", or its code and description
				// become the response.
				feeinfo=getFees(jrequest);
				log.debug(jlog+"feeinfo->"+feeinfo);
				if(feeinfo!=null){
					if(!"00".equals(feeinfo.getString("respcode"))){
						try{
							con.rollback();
							ConnectionHelper.closeConnection(con);
						}catch(SQLException e1){
							e1.printStackTrace();
						}
						jresponse.put("respcode", feeinfo.getString("respcode"));
						jresponse.put("respdesc", feeinfo.getString("respdesc"));
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);	
						return jresponse;
					}	
					// Storing feeinfo in jbody is what later code tests with jbody.has("feeinfo")
					// to add the fee to the total debit and to build the fee legs.
					jbody.put("feeinfo",feeinfo);
				}
			}
			// For the four agent cash service codes a reversal swaps draccount and craccount here,
			// before balances are locked and moved. getpostingDataAgentW2CustW then uses the
			// swapped pair with plain D and C flags. Other service codes are swapped later, inside
			// their builder.
			if(("AGCASHDEP".equals(jbody.getString("servicecode")))||("AGCASHWTHD".equals(jbody.getString("servicecode")))||("AGCASHDEPOWN".equals(jbody.getString("servicecode")))||("AGCASHDEPOTH".equals(jbody.getString("servicecode")))){
				if(isReversalExists(jbody)){
					String draccount=jbody.getString("draccount");
					jbody.put("draccount",jbody.getString("craccount"));
					jbody.put("craccount",draccount);
				}
			}
			log.debug(jlog+"updated:1-jbody->"+jbody);
			 // Reads balances with a lock on this connection. On failure it has already filled
			 // jresponse, which is returned as is. The insufficient-funds test below reads
			 // drcurbal from jbody.
			 if(!getWalletBalForUpdate(jbody,con,jresponse)){
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);	
				 return jresponse;
			 }
			 // Total debit is txnamount plus fee when feeinfo was stored, otherwise txnamount
			 // alone. For example, amount 100 with fee 5 gives 105, and that total is written to
			 // the AMOUNT column of the summary row.
			 BigDecimal totaldebit=new BigDecimal("0");
			 String feeAccount="";
			 String feeamt="0";
			 BigDecimal txnamount=new BigDecimal(jbody.getString("txnamount"));
			 if(jbody.has("feeinfo")){
				 totaldebit=totaldebit.add(txnamount).add(new BigDecimal(feeinfo.getString("fee")));
				 feeamt=feeinfo.getString("fee");
			 }else{
				 totaldebit=txnamount;
			 }
			 // The sufficiency test applies only when the debit side is a wallet ("W") and
			 // draccount is present. Other account types are never refused here.
			 if(jbody.has("dracctype")&&"W".equals(jbody.getString("dracctype"))&&jbody.has("draccount")){
				log.debug(jlog+"Added Balance|check for sufficient bal|"+jbody.getString("drcurbal")+">"+totaldebit+"|updated:2-jbody->"+jbody);
				BigDecimal draccountbal=new BigDecimal(jbody.getString("drcurbal"));
				// compareTo below zero means the balance cannot cover amount plus fee. For
				// example, drcurbal 104 against a total of 105 fails with 51, while 105 against
				// 105 passes.
				if(draccountbal.compareTo(totaldebit)<0){
					try{
						con.rollback();
						ConnectionHelper.closeConnection(con);
					}catch(SQLException e1){
						e1.printStackTrace();
					}
					jresponse.put("respcode", "51");
					jresponse.put("respdesc", "Insufficient Fund");
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);	
					return jresponse;
				}
			 }
		     // Runs after the fee decision and before any leg is built. The builders read
		     // drnarration, crnarration and feenarration from jbody, and the summary insert reads
		     // them too.
		     NarrationManager.call(jrequest);
		  // Moves the balances before the ledger legs are built. A false result rolls everything
		  // back with code 97 "Error in Updating balance".
		  if(updateBalances(jbody, con)){
			 JSONArray txns=null;
			 try{
				// Chooses a leg builder by service code: the agent cash codes use the
				// agent-wallet-to-customer builder with fee commissions, AGENTFUND uses the
				// agent-to-self builder, and everything else uses the plain two-leg builder.
				if(("AGCASHDEP".equals(jbody.getString("servicecode")))||("AGCASHWTHD".equals(jbody.getString("servicecode")))||("AGCASHDEPOWN".equals(jbody.getString("servicecode")))||("AGCASHDEPOTH".equals(jbody.getString("servicecode")))){
					 if(feeinfo!=null){
						 // feeWrapper receives feeinfo and the userid. The object is then put back
						 // into jbody, because getpostingDataAgentW2CustW and
						 // updateFeesAgentW2CustW read the fee split from jbody rather than from
						 // this local variable.
						 AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
						 jbody.put("feeinfo",feeinfo);
					 }
					 // A non-"00" code here can come from the commission updates, which have
					 // already rolled back the connection themselves. The rollback below runs
					 // again before the connection is closed.
					 JSONObject jresp=getpostingDataAgentW2CustW(jrequest,con);
					 if(!"00".equals(jresp.getString("respcode"))){
							try{
								con.rollback();
								ConnectionHelper.closeConnection(con);
							}catch(SQLException e1){
								e1.printStackTrace();
							}
							jresponse.put("respcode", jresp.getString("respcode"));
							jresponse.put("respdesc", jresp.getString("respdesc"));
							log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
							LogTransaction.call(jrequest, jresponse);	
							return jresponse;
						}
						// A "00" response without a txns array is still treated as a failure (code
						// 90), so the posting loop never runs on a missing array.
						if(!jresp.has("txns")){
							try{
								con.rollback();
								ConnectionHelper.closeConnection(con);
							}catch(SQLException e1){
								e1.printStackTrace();
							}						 
							jresponse.put("respcode", "90");
						    jresponse.put("respdesc", "txns generation problem");
						    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
							LogTransaction.call(jrequest, jresponse);	
						    return jresponse;
						}
						txns=jresp.getJSONArray("txns");
				 }else if("AGENTFUND".equals(jbody.getString("servicecode"))){
					 if(jbody.has("reversal")&&"Y".equals(jbody.getString("reversal"))){
						 if(TxnValidator.isExtTxnrefNoExists(jbody.getString("exttxnrefno"),con)){
								try{
									con.rollback();
									ConnectionHelper.closeConnection(con);
								}catch(SQLException e1){
									e1.printStackTrace();
								}
								jresponse.put("respcode", "38");
						    	jresponse.put("respdesc", "Reversal Already Exists");
						    	log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
								LogTransaction.call(jrequest, jresponse);	
						    	return jresponse;
							}
					 }
					 JSONObject jresp=getpostingDataAgent2SelfW(jrequest,con);
					 if(!"00".equals(jresp.getString("respcode"))){
							try{
								con.rollback();
								ConnectionHelper.closeConnection(con);
							}catch(SQLException e1){
								e1.printStackTrace();
							}
							jresponse.put("respcode", jresp.getString("respcode"));
							jresponse.put("respdesc", jresp.getString("respdesc"));
							log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
							LogTransaction.call(jrequest, jresponse);	
							return jresponse;
						}
						if(!jresp.has("txns")){
							try{
								con.rollback();
								ConnectionHelper.closeConnection(con);
							}catch(SQLException e1){
								e1.printStackTrace();
							}						 
							jresponse.put("respcode", "90");
						    jresponse.put("respdesc", "txns generation problem");	
						    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
							LogTransaction.call(jrequest, jresponse);	
						    return jresponse;
						}
						txns=jresp.getJSONArray("txns");
				 }else{
				  // Fallback for every other service code: a single debit leg and a single credit
				  // leg for txnamount, with no fee legs.
				  JSONObject jresp=getpostingData(jrequest,con);
				  if(!"00".equals(jresp.getString("respcode"))){
					    try{
						    con.rollback();
						    ConnectionHelper.closeConnection(con);
					    }catch(SQLException e1){
						     e1.printStackTrace();
					    }
					    jresponse.put("respcode", jresp.getString("respcode"));
					    jresponse.put("respdesc", jresp.getString("respdesc"));
					    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);	
					    return jresponse;
				  }
				  if(!jresp.has("txns")){
					    try{
						    con.rollback();
						    ConnectionHelper.closeConnection(con);
					    }catch(SQLException e1){
						    e1.printStackTrace();
					    }						 
					    jresponse.put("respcode", "90");
					    jresponse.put("respdesc", "txns generation problem");	
						 log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						 LogTransaction.call(jrequest, jresponse);	
						 return jresponse;
				   }
				  txns=jresp.getJSONArray("txns");
			 } 
			 }catch(JSONException e){
				 try{
					 con.rollback();
					 ConnectionHelper.closeConnection(con);
				 }catch(SQLException e1){
					 e1.printStackTrace();
				 }
				 jresponse.put("respcode", "90");
				 jresponse.put("respdesc", "Error In Request Data");	
				 e.printStackTrace();
				 log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				 LogTransaction.call(jrequest, jresponse);	
				 return jresponse;
			 }
			 // The full leg list, commission legs included, must balance according to TxnValidator
			 // before anything is inserted. Otherwise the whole transaction is undone with code
			 // 74.
			 if(!TxnValidator.isCrEqualsDr(txns)){
				 try{
					 con.rollback();
					 ConnectionHelper.closeConnection(con);
				 }catch(SQLException e1){
					 e1.printStackTrace();
				 }
				 jresponse.put("respcode", "74");
			     jresponse.put("respdesc", "Credit and Debit are not equal");		
				 log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				 LogTransaction.call(jrequest, jresponse);	
			     return jresponse;
			 }
			 // Each leg is queued as one batched insert with status "O". The request-level userid,
			 // channel and flowid are repeated on every row.
			 for(int i=0;i<txns.length();i++){
				 JSONObject txn=txns.getJSONObject(i);
				 log.debug(jlog+"|"+i+"|txn->"+txn);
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
				 // Only wallet legs ("W") record a running balance. System-account legs always
				 // store "0", even when the builder supplied a curbalance.
				 String curbal="0";
				 if("W".equals(txn.getString("acctype"))){
				   curbal=txn.getString("curbalance");
				 }
				 pst.setString(17, curbal);
				 // Legs without their own reversal key are stored as "N".
				 pst.setString(18,txn.has("reversal")?txn.getString("reversal"):"N");
				 pst.addBatch();
			 }
			 // Runs every queued posting row in one round trip on the same uncommitted connection.
			 // A failing row throws SQLException, which reaches the outer catch with code 11.
			 int[] batchResults=pst.executeBatch();
			 // An empty result array means no leg was queued, which leads to code 96 "Error in
			 // Insertion".
			 if(batchResults.length>0){
				     cpst.setString(1, jbody.getString("txnrefno"));
				     cpst.setString(2, jheader.getString("userid"));
				     cpst.setString(3, jheader.getString("channel"));
				     cpst.setString(4, jbody.getString("draccount"));
				     cpst.setString(5, jbody.getString("craccount"));
				     // AMOUNT holds amount plus fee (totaldebit), TXN_AMT the bare amount and
				     // FEE_AMT the fee text, so 100 with fee 5 stores 105, 100 and 5.
				     cpst.setString(6,totaldebit.toString());
				     cpst.setString(7, jbody.getString("curreny")); //currency
				     cpst.setString(8, jbody.getString("txntype"));
				     cpst.setString(9, jbody.getString("servicecode"));
				     cpst.setString(10, jheader.getString("flowid"));
				     cpst.setString(11, jbody.getString("exttxnrefno"));
				     cpst.setString(12, "O");
				     cpst.setString(13, jbody.getString("txnexactcode"));
				     cpst.setString(14, jbody.getString("txnnano"));
				     cpst.setString(15, jbody.getString("txnamount"));
				     cpst.setString(16, feeamt);
				     // feeAccount is declared as an empty string and never reassigned in this
				     // method, so FEE_ACCOUNT is bound to that empty string.
				     cpst.setString(17, feeAccount);
				     cpst.setString(18, jbody.getString("drnarration"));
				     cpst.setString(19, jbody.getString("crnarration"));
				     cpst.setString(20, jbody.getString("feenarration"));
				     cpst.setString(21, jbody.has("reversal")?jbody.getString("reversal"):"N");
				     // Falls back to "-" when the request names no origin account.
				     cpst.setString(22, jbody.has("originaccount")?jbody.getString("originaccount"):"-");
				     // The entire request, header included, is stored as JSON text in the summary
				     // row.
				     cpst.setString(23, jrequest.toString());
				     // A zero update count leads to code 97 "Error in detailed Insertion". A
				     // positive count goes on to the aggregate step.
				     int count=cpst.executeUpdate();
				     if(count>0){
				    	 // The aggregate call receives only jrequest and not this connection. Its
				    	 // response becomes this method's response on both the success and the
				    	 // failure path.
				    	 jresponse=TxnAggInsert.txnAggregateFinalCall(jrequest);
				    	 if("00".equals(jresponse.getString("respcode"))) {
								// The only commit in the method. It covers the balance updates,
								// the commission updates, the posting rows and the summary row
								// together.
								con.commit();
								// The stored feeinfo, after feeWrapper for the agent cash codes,
								// is echoed back so the caller can see the fee that was charged.
								if(jbody.has("feeinfo")){
									jresponse.put("feeinfo",jbody.getJSONObject("feeinfo"));
								}
								log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
								LogTransaction.call(jrequest, jresponse);	
								return jresponse;
				    	 }else {
					    	 try{
								con.rollback();
								ConnectionHelper.closeConnection(con);
				    	 	 }catch(SQLException e1){
				    	 		e1.printStackTrace();
				    	 	 }	
				    	 log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						 LogTransaction.call(jrequest, jresponse);	
				    	 return jresponse;
				    	 }
				     }else{
				    	 try{
								con.rollback();
								ConnectionHelper.closeConnection(con);
				    	 	}catch(SQLException e1){
				    	 		e1.printStackTrace();
				    	 	}
				    	 // Summary row not inserted, so the already executed posting batch is
				    	 // rolled back with it.
				    	 jresponse.put("respcode", "97");
				    	 jresponse.put("respdesc", "Error in detailed Insertion");
					    log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);	
				    	 return jresponse;
				     }
			 }else{
				 try{
						con.rollback();
						ConnectionHelper.closeConnection(con);
		    	 	}catch(SQLException e1){
		    	 		e1.printStackTrace();
		    	 	}
				 // Reached when executeBatch returned an empty array.
				 jresponse.put("respcode", "96");
		         jresponse.put("respdesc", "Error in Insertion");
		         log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				 LogTransaction.call(jrequest, jresponse);	
			     return jresponse;
			 }
		  }else{
			  try{
					con.rollback();
					ConnectionHelper.closeConnection(con);
	    	 	}catch(SQLException e1){
	    	 		e1.printStackTrace();
	    	 	}
			  // updateBalances returned false, so no legs were built and no rows were written.
			  jresponse.put("respcode", "97");
	          jresponse.put("respdesc", "Error in Updating balance");
	          log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
			  LogTransaction.call(jrequest, jresponse);	
		      return jresponse;
		  }
		}catch(JSONException |SQLException e){
			try{
				e.printStackTrace();
				   jresponse.put("respcode", "11");
			       jresponse.put("respdesc", e.getMessage());	
				   if(con!=null) con.rollback();
				   ConnectionHelper.closeConnection(con);
			       log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);	
			       return jresponse;
			}catch(JSONException |SQLException e2){
				e2.printStackTrace();
			}
		}
		finally{
			// Statements and connection are closed on every exit, including paths that already
			// closed the connection in their own failure handling.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		// Only reached when the outer catch itself threw. It returns whatever jresponse held at
		// that moment.
		return jresponse;
	}
	/**
	 * Builds the plain debit and credit legs for txnamount. It starts from code 96 and switches to
	 * "00" only after both legs are in the array. Fees are not added here, so both legs carry the
	 * same amount and always balance.
	 */
	private static JSONObject getpostingData(JSONObject jrequest,Connection connection) throws JSONException {
		JSONArray txns=new JSONArray();
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		// Taken unchanged from txnamount. Despite its name, totalamount includes no fee in this
		// method.
		BigDecimal totalamount=new BigDecimal(jbody.getString("txnamount"));
		JSONObject jresponse=new JSONObject();
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		// On reversal the accounts are swapped in jbody itself, so the summary row written by the
		// caller also gets the swapped pair. The flags below flip as well: the first leg, now on
		// the original credit account, is marked C.
		boolean isreversal=isReversalExists(jbody);
		if(isreversal){
			String draccount=jbody.getString("draccount");
			jbody.put("draccount", jbody.getString("craccount"));
			jbody.put("craccount",draccount);
		}else{
			jbody.put("craccount", jbody.getString("craccount"));
			jbody.put("draccount",jbody.getString("draccount"));
		}
		// drentry
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", isreversal?"C":"D");
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		// curbalance is attached only when the balance update supplied updateddrcurbal. If it is
		// missing on a wallet leg, the caller's getString throws.
		if(jbody.has("updateddrcurbal"))
		txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		
		// crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		if(jbody.has("updatedcrcurbal"))
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		// Exactly two legs, debit first, then wrapped with code "00" so the caller can tell
		// success from the default 96.
		txns.put(txn1);txns.put(txn2);
		jresponse.put("txns", txns);
	    jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		return jresponse;
	}
	/**
	 * Returns a bare leg array with no response code. Any missing key throws JSONException instead
	 * of producing a code.
	 */
	private static JSONArray getpostingDataold(JSONObject jrequest,Connection connection) throws JSONException{
		JSONArray txns=new JSONArray();
		boolean feebool=false;
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		BigDecimal totalamount=new BigDecimal(jbody.getString("txnamount"));
		// The debit leg takes txnamount plus fee while the credit leg keeps txnamount. For 100
		// with fee 5, the legs are D 105 and C 100, so the fee legs added below are what bring the
		// two sides back into balance.
		if(jbody.has("feeinfo")){
			totalamount=totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool=true;
		}
		// drentry
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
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
		if(jbody.has("updateddrcurbal"))
		txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txns.put(txn1); txns.put(txn2);
		if(feebool){
			// For WALLETTRANS and WALLETOACC a fee-sized float pair is added, a debit on one fixed
			// system account and a credit on another. The pair is self-balancing.
			if("WALLETTRANS".equals(jbody.getString("servicecode"))||"WALLETOACC".equals(jbody.getString("servicecode"))){
			JSONObject feeValue=jbody.getJSONObject("feeinfo");
			//txnfloat1 is for float Dr Call
			JSONObject txnfloat1=new JSONObject();
			txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat1.put("account", "9866094005");
			txnfloat1.put("drcrflag", "D");
			txnfloat1.put("acctype", jbody.getString("dracctype"));
			txnfloat1.put("amount", feeValue.getString("fee"));
			txnfloat1.put("curreny", jbody.getString("curreny"));
			txnfloat1.put("txntype", "S");
			txnfloat1.put("txncode", jbody.getString("servicecode"));
			txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
			txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
			txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
			txnfloat1.put("txnnano", jbody.getString("txnnano"));
			txnfloat1.put("curbalance", jbody.getString("updateddrcurbal"));
			
			//txnfloat2 is for float Cr Call
			JSONObject txnfloat2=new JSONObject();
			txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat2.put("account", "9866094006");
			txnfloat2.put("drcrflag", "C");
			txnfloat2.put("acctype", jbody.getString("cracctype"));
			txnfloat2.put("amount", feeValue.getString("fee"));
			txnfloat2.put("curreny", jbody.getString("curreny"));
			txnfloat2.put("txntype", "S");
			txnfloat2.put("txncode", jbody.getString("servicecode"));
			txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
			txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
			txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
			txnfloat2.put("txnnano", jbody.getString("txnnano"));
			txnfloat2.put("curbalance", jbody.getString("updatedcrcurbal"));
			txns.put(txnfloat1);txns.put(txnfloat2);
			}
			// Legs from updateFees are appended as they are. Its result must contain a txns array,
			// or getJSONArray throws.
			JSONObject jfeetxn=updateFees(jbody,connection);
			JSONArray jtxns=jfeetxn.getJSONArray("txns");
			for(int i=0;i<jtxns.length();i++){
				txns.put(jtxns.get(i));
			}
		}
		// CUSTAIRTIME adds a float pair for the full txnamount, independent of any fee. The two
		// float legs cancel each other.
		if("CUSTAIRTIME".equals(jbody.getString("servicecode"))){
			JSONObject txnfloat1=new JSONObject();
			txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat1.put("account", "9866094005");
			txnfloat1.put("drcrflag", "D");
			txnfloat1.put("acctype", jbody.getString("dracctype"));
			txnfloat1.put("amount", jbody.getString("txnamount"));
			txnfloat1.put("curreny", jbody.getString("curreny"));
			txnfloat1.put("txntype", "S");
			txnfloat1.put("txncode", jbody.getString("servicecode"));
			txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
			txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
			txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
			txnfloat1.put("txnnano", jbody.getString("txnnano"));
			txnfloat1.put("curbalance", jbody.getString("updateddrcurbal"));
			
			//txnfloat2 is for float Cr Call
			JSONObject txnfloat2=new JSONObject();
			txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat2.put("account", "9866094006");
			txnfloat2.put("drcrflag", "C");
			txnfloat2.put("acctype", jbody.getString("cracctype"));
			txnfloat2.put("amount", jbody.getString("txnamount"));
			txnfloat2.put("curreny", jbody.getString("curreny"));
			txnfloat2.put("txntype", "S");
			txnfloat2.put("txncode", jbody.getString("servicecode"));
			txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
			txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
			txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
			txnfloat2.put("txnnano", jbody.getString("txnnano"));
			txnfloat2.put("curbalance", jbody.getString("updatedcrcurbal"));
			txns.put(txnfloat1);txns.put(txnfloat2);
		}	
		return txns;
	}
	/**
	 * Builds the four AGENTFUND legs, all for txnamount: a fixed system account to the agent
	 * wallet, plus a float pair between two other fixed system accounts. Debits always equal
	 * credits. Starts at code 96 and returns "00" with txns once built.
	 */
	private static JSONObject getpostingDataAgent2SelfW(JSONObject jrequest,Connection connection) throws JSONException {
		JSONArray txns=new JSONArray();
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		JSONObject jresponse=new JSONObject();
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		boolean isreversal=isReversalExists(jbody);
		// Rewrites jbody so the caller's summary row shows the fixed system account on the debit
		// side, or on the credit side for a reversal. On reversal draccount becomes the request's
		// craccount.
		if(isreversal){
			jbody.put("draccount", jbody.getString("craccount"));
			jbody.put("craccount", "9866094008");
		}else{
			jbody.put("craccount", jbody.getString("craccount"));
			jbody.put("draccount", "9866094008");
		}
		// drentry
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", isreversal?"C":"D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// On reversal jbody's draccount now holds the request's original credit account. Either
		// way, this wallet leg always lands on the account the request named as craccount.
		txn2.put("account", isreversal?jbody.getString("draccount"):jbody.getString("craccount"));
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype", "W");
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		// updatedcrcurbal is required here. This is a wallet leg, and the caller stores this value
		// as its running balance.
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txns.put(txn1); txns.put(txn2);
		
		// Float entry 
		
		//txnfloat1 is for float Dr Call
		JSONObject txnfloat1=new JSONObject();
		// Float debit leg; on reversal the flags of both float legs swap. No curbalance is set,
		// which is fine because system legs are stored with "0".
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094006");
		txnfloat1.put("drcrflag", isreversal?"C":"D");
		txnfloat1.put("acctype", "S");
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		
		//txnfloat2 is for float Cr Call
		JSONObject txnfloat2=new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094005");
		txnfloat2.put("drcrflag", isreversal?"D":"C");
		txnfloat2.put("acctype", "S");
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		txns.put(txnfloat1);txns.put(txnfloat2);
		// The "00" code is set only after all four legs are built. Any earlier JSONException
		// leaves the default 96 unused, because the exception propagates to the caller's catch
		// instead.
		jresponse.put("txns", txns);
	    jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		return jresponse;
	}
	/**
	 * Builds the same four legs and the same jbody rewrite as getpostingDataAgent2SelfW, but
	 * returns the bare array without a response code. The wallet leg here takes jbody's craccount,
	 * which on reversal is the fixed system account.
	 */
	private static JSONArray getpostingDataAgent2SelfWold(JSONObject jrequest,Connection connection) throws JSONException {
		JSONArray txns=new JSONArray();
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		boolean isreversal=isReversalExists(jbody);
		if(isreversal){
			jbody.put("draccount", jbody.getString("craccount"));
			jbody.put("craccount", "9866094008");
		}else{
			jbody.put("craccount", jbody.getString("craccount"));
			jbody.put("draccount", "9866094008");
		}
		// drentry
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", isreversal?"C":"D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", isreversal?"D":"C");
		txn2.put("acctype", "W");
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txns.put(txn1); txns.put(txn2);
		
		// Float entry 
		
		//txnfloat1 is for float Dr Call
		JSONObject txnfloat1=new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094006");
		txnfloat1.put("drcrflag", isreversal?"C":"D");
		txnfloat1.put("acctype", "S");
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		
		//txnfloat2 is for float Cr Call
		JSONObject txnfloat2=new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094005");
		txnfloat2.put("drcrflag", isreversal?"D":"C");
		txnfloat2.put("acctype", "S");
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		txns.put(txnfloat1);txns.put(txnfloat2);
		return txns;
	}
	/**
	 * Builds four balanced legs for txnamount with no reversal handling: the fixed system account
	 * to craccount, plus a float pair. Both draccount and cracctype are overwritten in jbody
	 * before any leg reads them.
	 */
	private static JSONArray getPostingDataCustextfundW (JSONObject jrequest,Connection connection) throws JSONException {
		JSONArray txns=new JSONArray();
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		// drentry
		jbody.put("draccount", "9866094008");
		// Because cracctype is forced to "S" here, the credit leg below is a system leg, and a
		// caller following the posting loop would store "0" rather than updatedcrcurbal.
		jbody.put("cracctype", "S");
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txns.put(txn1); txns.put(txn2);
		
		// Float entry 
		
		//txnfloat1 is for float Dr Call
		JSONObject txnfloat1=new JSONObject();
		// Float pair, debit on one fixed system account and credit on another for the same amount,
		// so the four legs always balance.
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094006");
		txnfloat1.put("drcrflag", "D");
		txnfloat1.put("acctype", "S");
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		
		//txnfloat2 is for float Cr Call
		JSONObject txnfloat2=new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094005");
		txnfloat2.put("drcrflag", "C");
		txnfloat2.put("acctype", "S");
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		txns.put(txnfloat1);txns.put(txnfloat2);
		return txns;
	}
	/**
	 * Finds the wallet account number for a mobile number through the contact table. It returns
	 * null when nothing matches or when any exception occurs, so callers must check for null.
	 */
	private static String getAccount(String mobileno,Connection connection) {
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		String accountno=null;
		// The "=" subquery expects at most one contact row for the number. With more than one, the
		// database raises an error, which the catch turns into a null return.
		String str="SELECT ACCT_NO FROM WALLET_ACCT_DATA WHERE CUST_ID = (SELECT CUST_ID FROM MOB_CONTACT_INFO WHERE MOBILE_NUMBER=?)";
		try{
			pstmt=connection.prepareStatement(str);
			pstmt.setString(1, mobileno);
			rs=pstmt.executeQuery();
			// Only the first matching wallet account is read. Any further rows are ignored.
			if(rs.next()){
				accountno=rs.getString("ACCT_NO");
			}
		}catch(Exception e){
			e.printStackTrace();
			return accountno;
		}finally{
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return accountno;
	}
	/**
	 * Builds the same four legs as getPostingDataCustextfundW, with the same overwrite of
	 * draccount and cracctype in jbody and no reversal handling.
	 */
	private static JSONArray getpostingDataCustAc2SelfW (JSONObject jrequest,Connection connection) throws JSONException {
		JSONArray txns=new JSONArray();
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		// drentry
		jbody.put("draccount", "9866094008");
		jbody.put("cracctype", "S");
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", "9866094008");
		txn1.put("drcrflag", "D");
		txn1.put("acctype", "S");
		txn1.put("amount", jbody.getString("txnamount"));
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode",jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txns.put(txn1); txns.put(txn2);
		
		// Float entry 
		
		//txnfloat1 is for float Dr Call
		JSONObject txnfloat1=new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094006");
		txnfloat1.put("drcrflag", "D");
		txnfloat1.put("acctype", "S");
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		
		//txnfloat2 is for float Cr Call
		JSONObject txnfloat2=new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094005");
		txnfloat2.put("drcrflag", "C");
		txnfloat2.put("acctype", "S");
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		txns.put(txnfloat1);txns.put(txnfloat2);
		return txns;
	}
	/**
	 * Builds the agent-to-customer cash legs. Two main legs carry txnamount plus fee; when a fee
	 * exists, a fee-sized float pair is added and updateFeesAgentW2CustW adds the commission legs.
	 * Returns "00" with txns on success, or the commission step's failure code without txns.
	 */
	private static JSONObject getpostingDataAgentW2CustW(JSONObject jrequest,Connection connection) throws JSONException {
		JSONArray txns=new JSONArray();
		JSONObject jresponse=new JSONObject();
		boolean feebool=false;
		JSONObject jbody=jrequest.getJSONObject("jbody");
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		// Reversal here only flips the float legs. The main legs keep D and C because the caller
		// has already swapped draccount and craccount in jbody.
		boolean isreversal=false;
		if(isReversalExists(jbody)){
			isreversal=true;
		}
		JSONObject txn1=new JSONObject();
		// Both main legs use this total. For 100 with fee 5, the debit and credit legs are each
		// 105, and the float legs are each 5.
		BigDecimal totalamount=new BigDecimal(jbody.getString("txnamount"));
		if(jbody.has("feeinfo")){
			totalamount=totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool=true;
		}
		// drentry
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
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
		// Requires updateddrcurbal and updatedcrcurbal in jbody. A missing key throws
		// JSONException, which the caller turns into code 90.
		txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		txn1.put("reversal",jbody.has("reversal")?jbody.getString("reversal"):"N");
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", totalamount.toString());
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txn2.put("reversal",jbody.has("reversal")?jbody.getString("reversal"):"N");
		txns.put(txn1); txns.put(txn2);
		//Float entry 
		//txnfloat1 is for float Dr Call
		if(feebool){
			JSONObject feeValue=jbody.getJSONObject("feeinfo");
			JSONObject txnfloat1=new JSONObject();
			txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat1.put("account", "9866094005");
			txnfloat1.put("drcrflag", isreversal?"C":"D");
			txnfloat1.put("acctype", jbody.getString("dracctype"));
			txnfloat1.put("amount", feeValue.getString("fee"));
			txnfloat1.put("curreny", jbody.getString("curreny"));
			txnfloat1.put("txntype", "S");
			txnfloat1.put("txncode", jbody.getString("servicecode"));
			txnfloat1.put("exttxnrefno",jbody.getString("exttxnrefno"));
			txnfloat1.put("narration", "Float-"+jbody.getString("drnarration"));
			txnfloat1.put("txnexactcode",jbody.getString("txnexactcode"));
			txnfloat1.put("txnnano", jbody.getString("txnnano"));
			txnfloat1.put("curbalance", jbody.getString("updateddrcurbal"));
			txnfloat1.put("reversal",jbody.has("reversal")?jbody.getString("reversal"):"N");
			//txnfloat2 is for float Cr Call
			JSONObject txnfloat2=new JSONObject();
			txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat2.put("account", "9866094006");
			txnfloat2.put("drcrflag", isreversal?"D":"C");
			txnfloat2.put("acctype", jbody.getString("cracctype"));
			txnfloat2.put("amount", feeValue.getString("fee"));
			txnfloat2.put("curreny", jbody.getString("curreny"));
			txnfloat2.put("txntype", "S");
			txnfloat2.put("txncode", jbody.getString("servicecode"));
			txnfloat2.put("exttxnrefno",jbody.getString("exttxnrefno"));
			txnfloat2.put("narration", "Float-"+jbody.getString("crnarration"));
			txnfloat2.put("txnexactcode",jbody.getString("txnexactcode"));
			txnfloat2.put("txnnano", jbody.getString("txnnano"));
			txnfloat2.put("curbalance", jbody.getString("updatedcrcurbal"));
			txnfloat2.put("reversal",jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txnfloat1);txns.put(txnfloat2);
			//Fee commission entries
			JSONObject jfeetxn=updateFeesAgentW2CustW(jbody,connection);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			// On success the commission legs are appended after the four earlier legs and the
			// response is returned early. On failure jresponse keeps the commission code and no
			// txns, so the caller stops before posting.
			if("00".equals(jfeetxn.getString("respcode"))){
				JSONArray jtxns=jfeetxn.getJSONArray("txns");
				for(int i=0;i<jtxns.length();i++){
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns", txns);
			    return jresponse;
			}
		/*
		 * Else Part is used for Agent To Customer With No Fee Case
		 */
		}else{
			// No-fee case: only the two main legs, marked "00".
			jresponse.put("txns", txns);
		    jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");	
		}
		return jresponse;
	}
	/**
	 * Builds legs from the flat keys feeaccount and feeamt instead of feeinfo. The debit is
	 * txnamount plus feeamt, and a separate credit to feeaccount makes up the difference. For 100
	 * and 2, the legs are D 102, C 100 and C 2.
	 */
	private static JSONArray getpostingFeeData(JSONObject jrequest,Connection connection) throws JSONException  {
		JSONArray txns=new JSONArray();
		boolean feebool=false;
		JSONObject jbody=jrequest.getJSONObject("jbody");
		JSONObject txn1=new JSONObject();
		BigDecimal totalamount=new BigDecimal(jbody.getString("txnamount"));
		// The fee path depends on feeaccount being present. feeamt must then be present too, or
		// getString throws.
		if(jbody.has("feeaccount")){
			totalamount=totalamount.add(new BigDecimal(jbody.getString("feeamt")));
			feebool=true;
		}
		// drentry
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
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
		txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		//crentry
		JSONObject txn2=new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", jbody.getString("craccount"));
		txn2.put("drcrflag", "C");
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode",jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", jbody.getString("updatedcrcurbal"));
		txns.put(txn1); txns.put(txn2);
		// The third leg is typed "F" and needs updatedfeebal in jbody.
		if(feebool){
			// txn3 is for Fee Ac
			JSONObject txn3=new JSONObject();
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", jbody.getString("feeaccount"));
			txn3.put("drcrflag", "C");
			txn3.put("acctype", "S");
			txn3.put("amount", jbody.getString("feeamt"));
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", jbody.getString("feenarration"));
			txn3.put("txnexactcode",jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("curbalance", jbody.getString("updatedfeebal"));
			txns.put(txn3);
		}
		return txns;
	}
	/**
	 * Splits a fee among commission accounts. For each non-zero share it reads the target balance,
	 * adds the share (subtracts it on reversal), writes the new balance and builds a leg carrying
	 * it. Any read or write failure rolls back the connection and returns 82 or 81. Success
	 * returns "00" with the legs.
	 */
	public static JSONObject updateFeesAgentW2CustW(JSONObject jbody,Connection connection ) throws JSONException{
		JSONObject jresponse=null;
		jresponse=new JSONObject();
		// Default code 99 is returned only if this object escapes unchanged, which the shown paths
		// never do. Each path either returns 81 or 82 or overwrites it with "00".
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");
		JSONObject feeValue = jbody.getJSONObject("feeinfo");								
		JSONObject txn0 = new JSONObject();
		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONObject txn6 = new JSONObject();
		JSONArray txns= new JSONArray();
		boolean isreversal=false;
		if(isReversalExists(jbody)){
			isreversal=true;
		}
		//Agent Pool Ac update
		if (feeValue.has("fee")&&!"0".equals(feeValue.getString("fee").trim())) {
			BigDecimal bal=new BigDecimal("0");String cbal="";
			// this get current Balance & update Agent Pool Amount
			if((cbal=getWalletBalance(AGENT_COMMISSION_ACNO, "S",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","agentaccount getBalance failed");	
				return jresponse;
			}
			// Worked case: balance 50 with agent share 3 gives 53, or 47 on reversal. The new
			// balance is written with updateBal and stored as the leg's curbalance.
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));
			boolean  bool = updateBal(AGENT_COMMISSION_ACNO, bal.toString(), "S",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}			 							
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","agentaccount balance update failed");	
				return jresponse;
			}
			// This leg is the only debit among the commission legs; every share leg below is a
			// credit (D on reversal). The caller's balance check therefore needs the credited
			// shares to add up to the fee, for example fee 10 split 4, 3, 2 and 1.
			txn0.put("txnrefno", jbody.getString("txnrefno"));
			txn0.put("account", jbody.getString("craccount"));
			txn0.put("drcrflag", isreversal?"C":"D");
			txn0.put("acctype", "S");
			txn0.put("amount",feeValue.getString("fee").trim());
			txn0.put("curreny", jbody.getString("curreny"));
			txn0.put("txntype", "F");
			txn0.put("txncode", jbody.getString("servicecode"));
			txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn0.put("narration", jbody.getString("feenarration"));
			txn0.put("txnexactcode",jbody.getString("txnexactcode"));
			txn0.put("txnnano", jbody.getString("txnnano"));
			txn0.put("curbalance", bal.toString());
			txn0.put("reversal", jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txn0);
		}
		
		//Sub agent Ac update
		if (feeValue.has("subagent")&&!"0".equals(feeValue.getString("subagent").trim())) {
			BigDecimal bal=new BigDecimal("0");String cbal="";
			// this get current Balance & update the sub agent wallet
			if((cbal=getWalletBalance(jbody.getString("draccount"),"W",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","subagentaccount getBalance failed");	
				return jresponse;
			}
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("subagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("subagent").trim()));
			boolean  bool = updateBal(jbody.getString("draccount"), bal.toString(), "W",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}			 							
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","subagentaccount balance update failed");	
				return jresponse;
			}
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("draccount"));
			txn2.put("drcrflag", isreversal?"D":"C");
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("subagent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent Comm on "+jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txn2.put("reversal", jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txn2);
			// The agent share goes to the parent agent's wallet, agentac from feeinfo.
			if (feeValue.has("agent")&&!"0".equals(feeValue.getString("agent").trim())) {
				bal=new BigDecimal("0");cbal="";
				// this get current Balance & update the agent wallet
				if((cbal=getWalletBalance(feeValue.getString("agentac"),"W",connection))==null){
					try{
						connection.rollback();
					}catch(SQLException e1){
						e1.printStackTrace();
					}		
					jresponse.put("respcode", "82");
					jresponse.put("respdesc","agentaccount getBalance failed");	
					return jresponse;
				}
				if(!isreversal)
					bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
				else
					bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));
				boolean  bool1 = updateBal(feeValue.getString("agentac"), bal.toString(), "W",connection);
				if (!bool1) {
					try{
						connection.rollback();
					}catch(SQLException e1){
						e1.printStackTrace();
					}			 							
					jresponse.put("respcode", "81");
					jresponse.put("respdesc","agentaccount balance update failed");	
					return jresponse;
				}
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", feeValue.getString("agentac"));
				txn6.put("drcrflag", isreversal?"D":"C");
				txn6.put("acctype", "S");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", "Agent Comm on"+jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("curbalance", bal.toString());
				txn6.put("reversal", jbody.has("reversal")?jbody.getString("reversal"):"N");
				txns.put(txn6);
			}
		}else if (feeValue.has("agent")&&!"0".equals(feeValue.getString("agent").trim())) {
			BigDecimal bal=new BigDecimal("0");String cbal="";
			// this get current Balance & update the agent wallet
			if((cbal=getWalletBalance(jbody.getString("draccount"),"W",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","agentaccount getBalance failed");	
				return jresponse;
			}
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));
			boolean  bool = updateBal(jbody.getString("draccount"), bal.toString(), "W",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}			 							
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","agentaccount balance update failed");	
				return jresponse;
			}
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("draccount"));
			txn2.put("drcrflag", isreversal?"D":"C");
			txn2.put("acctype", "S");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent Comm on"+jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txn2.put("reversal", jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txn2);
		}
		
		 // Platform share credits CEVA_COMMISSION_ACNO; it runs regardless of which agent branch
		 // ran above.
		 if (feeValue.has("ceva")&&!"0".equals(feeValue.getString("ceva").trim())) {
			// this get current Balance & update the platform pool account
			BigDecimal bal=new BigDecimal("0");
			String cbal="";
			if((cbal=getWalletBalance(CEVA_COMMISSION_ACNO, "S",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","platformaccount getBalance failed");	
				return jresponse;
			}
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("ceva").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("ceva").trim()));
			boolean  bool = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}			 							
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","platformaccount balance update failed");	
				return jresponse;
			}
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag",  isreversal?"D":"C");
			txn3.put("acctype", "S");
			txn3.put("amount",  feeValue.getString("ceva").trim());
			txn3.put("curreny",  jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno",  jbody.getString("exttxnrefno"));
			txn3.put("narration", "Platform Comm on "+jbody.getString("feenarration"));
			txn3.put("txnexactcode",  jbody.getString("txnexactcode"));
			txn3.put("txnnano",  jbody.getString("txnnano"));
			txn3.put("curbalance",  bal.toString());
			txn3.put("reversal",  jbody.has("reversal")?jbody.getString("reversal"):"N");
		    txns.put(txn3);
		  }
		  // Bank share credits BANK_COMMISSION_ACNO, computed the same way, with the balance read
		  // and written on the caller's connection.
		  if (feeValue.has("bank")&&!"0".equals(feeValue.getString("bank").trim())) {
			// this get current Balance & update the bank pool account
			BigDecimal bal=new BigDecimal("0");
			String cbal="";
			if((cbal=getWalletBalance(BANK_COMMISSION_ACNO, "S",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","bankaccount getBalance failed");	
				return jresponse;
			}
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("bank").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("bank").trim()));
			boolean  bool = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}			 							
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","bankaccount balance update failed");	
				return jresponse;
			}
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag",  isreversal?"D":"C");
			txn4.put("acctype", "S");
			txn4.put("amount",  feeValue.getString("bank").trim());
			txn4.put("curreny",  jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno",  jbody.getString("exttxnrefno"));
			txn4.put("narration", "Bank Comm on "+jbody.getString("feenarration"));
			txn4.put("txnexactcode",  jbody.getString("txnexactcode"));
			txn4.put("txnnano",  jbody.getString("txnnano"));
			txn4.put("curbalance",  bal.toString());
			txn4.put("reversal",  jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txn4);
		  }
		  // Super-agent share credits the wallet named by superagentac in feeinfo. The balance is
		  // read as a wallet ("W") but the leg is typed "S".
		  if (feeValue.has("superagent")&&!"0".equals(feeValue.getString("superagent").trim())) {
			  BigDecimal bal=new BigDecimal("0");
			  String cbal="";
			if((cbal=getWalletBalance(feeValue.getString("superagentac"),"W",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","superagentaccount getBalance failed");	
				return jresponse;
			}
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("superagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("superagent").trim()));
			boolean  bool = updateBal(feeValue.getString("superagentac"), bal.toString(), "W",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}			 							
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","superagentaccount balance update failed");	
				return jresponse;
			}
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", feeValue.getString("superagentac"));
			txn5.put("drcrflag", isreversal?"D":"C");
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "Super Agent Comm on "+jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("curbalance", bal.toString());
			txn5.put("reversal", jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txn5);
		  }
		  // VAT share credits VAT_ACCOUNT_NO. It reuses txn1, so the VAT leg is always last in the
		  // array.
		  if (feeValue.has("vat")&&!"0".equals(feeValue.getString("vat").trim())) {
			  BigDecimal bal=new BigDecimal("0");
			  String cbal="";
			if((cbal=getWalletBalance(VAT_ACCOUNT_NO, "S",connection))==null){
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "82");
				jresponse.put("respdesc","vataccount getBalance failed");	
				return jresponse;
			}
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("vat").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("vat").trim()));
			boolean  bool = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S",connection);
			if (!bool) {
				try{
					connection.rollback();
				}catch(SQLException e1){
					e1.printStackTrace();
				}		
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","vataccount balance update failed");	
				return jresponse;
			}
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account",VAT_ACCOUNT_NO);
			txn1.put("drcrflag", isreversal?"D":"C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("vat").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "VAT on "+jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("curbalance", bal.toString());
			txn1.put("reversal", jbody.has("reversal")?jbody.getString("reversal"):"N");
			txns.put(txn1);
		  }
		  // Legs appear in the order fee, sub-agent or agent, nested agent, platform, bank, super
		  // agent, VAT. Skipped shares leave no leg behind.
		  jresponse.put("txns", txns);
		  jresponse.put("respcode", "00");
		  jresponse.put("respdesc", "All Commision Account got Updated");	
		  return jresponse;
	}
}
