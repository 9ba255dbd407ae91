/*
 * Posts an agent bill payment as double-entry ledger rows inside one JDBC transaction, and splits
 * any fee into commission legs. postAccountEntries drives the flow: it validates the request,
 * checks limits and fees, locks and checks the debit wallet, updates balances, builds the posting
 * legs and batch-inserts them. It then writes one summary row and calls the aggregate step before
 * committing. The leg builder and the fee-split methods share the caller's Connection, so every
 * balance update they make is committed or rolled back together with the main posting. Every
 * method reads and writes the same mutable jbody, so keys set early (feeinfo, drcurbal,
 * updateddrcurbal, narrations) are required by later steps.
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

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and share only the logger; the transaction state travels through the
 * Connection and the jbody JSON object passed between them.
 */
public class Paybill extends TransactionsHelper implements QueryBase, ErrorConstants {
	
	private static Logger log = Logger.getLogger(Paybill.class);
	
	/**
	 * Returns a JSON reply whose respcode is "00" only when every step succeeded and the
	 * transaction was committed; each failure rolls back, logs the request and reply through
	 * LogTransaction, and returns a code such as 97, 21, 90, 74, 96 or 11. The reply can still be
	 * null if the catch block's own rollback or JSON step throws.
	 */
	public static JSONObject postAccountEntries(JSONObject jrequest) {
		
		// Start time for the "TUT" elapsed-milliseconds figure written to the debug log on every
		// return path.
		long stime = System.currentTimeMillis();
		JSONObject jbody, jheader;
		JSONObject jresponse = null;
		// The connection and both statements are declared here so the finally block can close them
		// on every exit path, including the early returns.
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		// Stays empty until the header is read, so an exception thrown before that point logs
		// lines without the user and flow prefix.
		String jlog = "";
		
		try {
			con = ConnectionHelper.getConnection();
			// With auto-commit off, wallet balance updates, fee-split updates and all inserts form
			// one unit that the later rollback or commit calls settle together.
			con.setAutoCommit(false);
			
			jheader = jrequest.getJSONObject("jheader");
			jbody = jrequest.getJSONObject("jbody");
			// jbody is the same object held inside jrequest, so this tag is also visible to every
			// helper below that receives jrequest rather than jbody.
			jbody.put("custtype", "AGENT");
			
			// A missing userid or flowid throws JSONException here, which lands in the outer catch
			// and returns respcode 11.
			jlog = jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
			log.debug(jlog+"jrequest->"+jrequest);
			
			// A non-null result from the validator is a ready-made rejection and is returned as
			// is; null means the request passed and processing continues.
			jresponse = TxnValidator.validate(jbody, con);
			
			if(jresponse!=null) {
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			jresponse = new JSONObject();
			
			// The amount is rewritten in place before anything parses it as a BigDecimal, so later
			// readers of "txnamount" see the cleaned form.
			jbody.put("txnamount", cleanTxnamt(jbody.getString("txnamount")));
			
			// One row per ledger leg: the id comes from a sequence and the stamp from the database
			// clock, leaving 18 bind parameters filled in the loop below.
			pst = con.prepareStatement("INSERT INTO WALLET_FIN_TXN_POSTING "
					+ "(TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,"
					+ "TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,"
					+ "CUR_BALANCE,REVERSAL_FLAG) "
					+ "VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)");

			// Single summary row for the whole payment, with 23 bind parameters; the id, date and
			// stamp are set by the database.
			cpst = con.prepareStatement("INSERT INTO WALLET_FIN_TXN "
					+ "(TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,"
					+ "SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,"
					+ "FEE_AMT,FEE_ACCOUNT,"
					+ "DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) "
					+ "VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			// The limit check uses the same uncommitted connection, so it runs before any balance
			// is changed in this transaction.
			JSONObject limitInfo = LimitValidation.limitCheck(jrequest, con);
			log.debug(jlog+"limitInfo->"+limitInfo);
			
			// Any code other than "00" is copied into the reply with its description, after the
			// rollback and close.
			if(!"00".equals(limitInfo.getString("respcode"))) {
				try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
				jresponse.put("respcode",limitInfo.getString("respcode"));
				jresponse.put("respdesc",limitInfo.getString("respdesc"));
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			
			// A null result means no fee applies; a non-null result must carry a respcode, and its
			// "fee" value is read later as a decimal string.
			JSONObject feeinfo = getFees(jrequest);
			log.debug(jlog+"feeinfo->"+feeinfo);
			
			if(feeinfo!=null) {
				
				if(!"00".equals(feeinfo.getString("respcode"))) {
					
					try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
					jresponse.put("respcode",feeinfo.getString("respcode"));
					jresponse.put("respdesc",feeinfo.getString("respdesc"));
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}else {
					// Storing feeinfo in jbody is what later checks with jbody.has("feeinfo") rely
					// on to decide whether fee legs and commission processing run.
					jbody.put("feeinfo", feeinfo);
				}
			}
			
			// For this service code the credit account and its type are overwritten with fixed
			// values, whatever the caller sent; the summary row later stores this craccount.
			if("WALPAYBILLAGN".equals(jbody.getString("servicecode"))) {
				jbody.put("craccount","9866094008");
				jbody.put("cracctype","S");
			}
			
			log.debug(jlog+"updated:1-jbody->"+jbody);
			
			// The helper receives jresponse and, when it returns false, whatever it wrote into
			// that object is returned unchanged in the else branch. On success the code below
			// expects jbody to hold "drcurbal".
			if(getWalletBalForUpdate(jbody, con, jresponse)){
			
				// totaldebit is the full amount leaving the payer: the transaction amount plus the
				// fee when a fee applies.
				BigDecimal totaldebit = new BigDecimal("0"), txnamount;
				String feeAccount="",feeamt="0";
				txnamount = new BigDecimal(jbody.getString("txnamount"));
				
				// Example: txnamount 1000 and fee "50" give totaldebit 1050 and feeamt "50";
				// without feeinfo totaldebit is just 1000 and feeamt stays "0".
				if(jbody.has("feeinfo")) {
					totaldebit = totaldebit.add(txnamount).add(new BigDecimal(feeinfo.getString("fee")));
					feeamt = feeinfo.getString("fee");
				}else {
					totaldebit = txnamount;
				}
				
				// A reversal puts money back, so the sufficient-balance check is skipped for it.
				if(!isReversalExists(jbody)) {
					
					log.debug(jlog+"Added Balance|check for sufficient bal|"+(jbody.getString("drcurbal"))+">"+totaldebit+"|updated:2-jbody->"+jbody);
					
					// drcurbal must be a plain decimal string; a non-numeric value throws
					// NumberFormatException, which neither catch block handles.
					BigDecimal draccountbal = new BigDecimal(jbody.getString("drcurbal"));
	
					// Only a strictly smaller balance fails: a balance of 1050 against a debit of
					// 1050 passes, and 1049.99 returns respcode 97.
					if (draccountbal.compareTo(totaldebit)<0) {
						
						try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
						jresponse.put("respcode","97");
						jresponse.put("respdesc","Insufficient Balance");
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				}
				
				// The summary insert and the legs read drnarration, crnarration and feenarration
				// from jbody, so they must be present after this call.
				NarrationManager.call(jrequest);
				
				// Balances are changed before the legs are built because the leg builder copies
				// "updateddrcurbal" from jbody into the debit leg's running balance.
				if(updateBalances(jbody, con)) {
					
					// txns stays null unless the service-code branch below fills it.
					JSONArray txns = null;
					JSONObject jresp;
					
					try {
					
						// Only this service code builds posting legs in this method; the code from
						// here to the credit/debit check assumes txns has been set.
						if("WALPAYBILLAGN".equals(jbody.getString("servicecode"))) {
						
						if(feeinfo!=null) {
							// The wrapper gets the agent's user id and works on the same feeinfo
							// object, which is stored again under "feeinfo" so the fee split reads
							// the adjusted values.
							AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
							jbody.put("feeinfo", feeinfo);
						}
						// Builds every leg and, when a fee exists, also runs the fee split, which
						// writes balances on this connection; a non-"00" result means those
						// updates have already been rolled back.
						jresp = getpostingDataAgentW2Paybill(jrequest, con);
						log.debug(jlog+"|jresp-txns->"+jresp);
						
						if("00".equals(jresp.getString("respcode"))) {
										
							if(jresp.has("txns")) {
								txns = jresp.getJSONArray("txns");
								if(jbody.has("feeinfo")) {
									// Commission recording runs only when a fee exists and shares
									// the connection, so its failure undoes every balance change
									// made so far.
									if(!Commision.call(jbody, con, jheader)) {
										try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
										jresponse.put("respcode","21");
										jresponse.put("respdesc","Commission Error while Insertion");
										log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
										LogTransaction.call(jrequest, jresponse);
										return jresponse;
								}
							}
							} else {
								try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
								jresponse.put("respcode","90");
								jresponse.put("respdesc","txns generation problem");
								log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
								LogTransaction.call(jrequest, jresponse);
								return jresponse;
							}

						} else {
							try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
							jresponse.put("respcode",jresp.getString("respcode"));
							jresponse.put("respdesc",jresp.getString("respdesc"));
							log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
							LogTransaction.call(jrequest, jresponse);
							return jresponse;
						}
						}
						
					} catch(JSONException e) {
						try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
						jresponse.put("respcode","90");
						jresponse.put("respdesc","Error In Request Data");
						e.printStackTrace();
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
					
					// The legs must balance before anything is inserted. Example with txnamount
					// 1000 and fee 50: debits are 1050 (payer), 1050 (float) and 50 (fee account);
					// credits are 1000, 50, 1050 (float) and the commission parts, which balance
					// if those parts add up to 50.
					if(!TxnValidator.isCrEqualsDr(txns)) {
						try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
						jresponse.put("respcode","74");
						jresponse.put("respdesc","Credit and Debit are not equal");
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
					
					// Each leg becomes one batched row; header values (user, channel, flow) are
					// the same for every row and the status is fixed to "O".
					for(int i=0;i<txns.length();i++) {
						
						JSONObject txn = txns.getJSONObject(i);
						log.debug(jlog+"|"+i+"|txn->"+txn);
						
						pst.setString(1, txn.getString("txnrefno"));
						pst.setString(2, jheader.getString("userid"));
						pst.setString(3, jheader.getString("channel"));
						pst.setString(4, txn.getString("account"));
						pst.setString(5, txn.getString("drcrflag"));
						pst.setString(6, txn.getString("acctype"));
						pst.setString(7, txn.getString("amount"));
						// The key is spelled "curreny" both here and in every leg builder, so the
						// spellings must stay matched or getString throws.
						pst.setString(8, txn.getString("curreny"));
						pst.setString(9, txn.getString("txntype"));
						pst.setString(10, txn.getString("txncode"));
						pst.setString(11, jheader.getString("flowid"));
						pst.setString(12, txn.getString("exttxnrefno"));
						pst.setString(13, "O");
						pst.setString(14, txn.getString("txnexactcode"));
						pst.setString(15, txn.getString("txnnano"));
						pst.setString(16, txn.getString("narration"));
						// Main and float legs from the builder carry no "curbalance" or "reversal"
						// keys, so they are stored with "0" and "N"; only the debit leg and the
						// fee-split legs supply them.
						pst.setString(17, txn.has("curbalance")?txn.getString("curbalance"):"0");
						pst.setString(18, txn.has("reversal")?txn.getString("reversal"):"N");
					
						pst.addBatch();
					}
					
					// The batch returns one update count per leg; an empty array means no rows
					// were batched.
					int[] batchCounts = pst.executeBatch();
					
					if (batchCounts.length>0) {
						
						// The summary row records totaldebit as AMOUNT and the cleaned txnamount
						// as TXN_AMT, so with a fee of 50 on 1000 they are 1050 and 1000.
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
						// The fee account column is always stored as an empty string by this
						// method.
						cpst.setString(17, feeAccount);
						cpst.setString(18, jbody.getString("drnarration"));
						cpst.setString(19, jbody.getString("crnarration"));
						cpst.setString(20, jbody.getString("feenarration"));
						cpst.setString(21, jbody.has("reversal")?jbody.getString("reversal"):"N");
						cpst.setString(22, jbody.has("originaccount")?jbody.getString("originaccount"):"");
						// The full request, including the keys added during processing such as
						// feeinfo and narrations, is stored with the summary row.
						cpst.setString(23, jrequest.toString());
						
						int count = cpst.executeUpdate();
						
						if (count > 0) {
							
							// The aggregate step's JSON replaces the local reply, so its respcode
							// and respdesc are what the caller receives on both success and
							// failure.
							jresponse = TxnAggInsert.txnAggregateFinalCall(jrequest);
							
							if("00".equals(jresponse.getString("respcode"))) {
								// This is the only commit in the method; every other outcome ends
								// in rollback.
								con.commit();
								if(jbody.has("feeinfo")) {
									// The fee breakdown, as adjusted by the wrapper, is echoed
									// back to the caller only on success.
									jresponse.put("feeinfo", jbody.getJSONObject("feeinfo"));
								}
								log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
								LogTransaction.call(jrequest, jresponse);
								return jresponse;
							} else {
								try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
								log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
								LogTransaction.call(jrequest, jresponse);
								return jresponse;
							}
						} else {
							try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
							jresponse.put("respcode","97");
							jresponse.put("respdesc","Error in detailed Insertion");
							log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
							LogTransaction.call(jrequest, jresponse);
							return jresponse;
						}
						
					} else {
						// Reached when executeBatch returns no counts, which happens when txns had
						// no legs.
						try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
						jresponse.put("respcode","96");
						jresponse.put("respdesc","Error in Insertion");
						log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				} else {
					try { con.rollback();ConnectionHelper.closeConnection(con); } catch (SQLException e2) { e2.printStackTrace(); }
					jresponse.put("respcode","97");
					jresponse.put("respdesc","Error in Updating balance");
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}
			} else {
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
		} catch (JSONException | SQLException e) {
			try {
				e.printStackTrace();
				// jresponse is still null when the failure happened before the reply object was
				// created, such as a missing header.
				if(jresponse==null) jresponse = new JSONObject();
				con.rollback();ConnectionHelper.closeConnection(con);
				jresponse.put("respcode","11");
				jresponse.put("respdesc",e.getMessage());
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (JSONException | SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			// Runs after every return above, so the connection is closed again here even on paths
			// that already closed it.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		
		return jresponse;
	}
	
	/**
	 * Builds the ledger legs for an agent bill payment as a JSON array and, when a fee is present,
	 * appends the fee-split legs from updateFeesAgent2Paybill. The reply carries "respcode",
	 * "respdesc" and, on success, "txns".
	 */
	private static JSONObject getpostingDataAgentW2Paybill(JSONObject jrequest, Connection connection) throws JSONException {
    	JSONArray txns = new JSONArray(); JSONObject jresponse=new JSONObject(); boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		
		JSONObject txn1 = new JSONObject();
		// totalamount is what the payer's wallet loses: the amount plus the fee, for example 1000
		// + 50 = 1050.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		if(jbody.has("feeinfo")) {
		    totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
		    feebool =  true;
		}
		// A reversal swaps every debit and credit flag below, so the same leg set undoes the
		// original posting.
		boolean isReversalExists = isReversalExists(jbody);
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", isReversalExists?"C":"D");
		txn1.put("acctype", "W");
		
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny",jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		// The running balance comes from the value updateBalances left in jbody; reversals record
		// "0" instead.
		if(!isReversalExists(jbody))
		    txn1.put("curbalance", jbody.getString("updateddrcurbal"));
		else
		    txn1.put("curbalance", "0");
		
		
		// The second leg credits a fixed system account with the amount only; the fee goes to the
		// third leg.
		JSONObject txn2 = new JSONObject();
		
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", "9866094007");
		txn2.put("drcrflag", isReversalExists?"D":"C");
		txn2.put("acctype", "S");
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));

		// txn3 is created for both cases but is filled and added only when a fee exists.
		JSONObject txn3 = new JSONObject();

		txns.put(txn1);
		txns.put(txn2);

		if(feebool) {

			// The fee leg credits a fixed system account with the fee, so the debit of 1050 is
			// matched by credits of 1000 and 50.
			JSONObject feeValue = jbody.getJSONObject("feeinfo");

			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account","9866094011" );
			txn3.put("drcrflag", isReversalExists?"D":"C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("fee"));
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "T");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", jbody.getString("crnarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));

			txns.put(txn3);

			// float legs for the full debited amount
			JSONObject txnfloat1 = new JSONObject();		
			
			txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat1.put("account", "9866094005");
			txnfloat1.put("drcrflag", isReversalExists?"C":"D");
			txnfloat1.put("acctype", "S");
			
			// The debit and credit float legs carry the same total of 1050, so together they add
			// nothing to either side of the balance check.
			txnfloat1.put("amount", totalamount.toString());
			txnfloat1.put("curreny", jbody.getString("curreny"));
			txnfloat1.put("txntype", "S");
			txnfloat1.put("txncode", jbody.getString("servicecode"));
			txnfloat1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txnfloat1.put("narration","Float-"+jbody.getString("drnarration"));
			txnfloat1.put("txnexactcode", jbody.getString("txnexactcode"));
			txnfloat1.put("txnnano", jbody.getString("txnnano"));
			
			JSONObject txnfloat2 = new JSONObject();
			
			txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
			txnfloat2.put("account", "9866094006");
			txnfloat2.put("drcrflag", isReversalExists?"D":"C");
			txnfloat2.put("acctype", "S");
		
			txnfloat2.put("amount", totalamount.toString());
			txnfloat2.put("curreny", jbody.getString("curreny"));
			txnfloat2.put("txntype", "S");
			txnfloat2.put("txncode", jbody.getString("servicecode"));
			txnfloat2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txnfloat2.put("narration","Float-"+ jbody.getString("crnarration"));
			txnfloat2.put("txnexactcode", jbody.getString("txnexactcode"));
			txnfloat2.put("txnnano", jbody.getString("txnnano"));
			
			txns.put(txnfloat1);
			txns.put(txnfloat2);

		}
		
		// With a fee, the success reply is assembled only after the split succeeds; the split
		// changes balances on the shared connection before its legs are appended.
		if(feebool) {

			JSONObject jfeetxn = updateFeesAgent2Paybill(jbody,connection);

			jresponse.put("respcode",jfeetxn.getString("respcode"));
			jresponse.put("respdesc",jfeetxn.getString("respdesc"));

			// The split's legs are appended after the five main legs, so a fee-bearing payment
			// produces at least five rows.
			if("00".equals(jfeetxn.getString("respcode"))) {

				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				for(int i=0;i<jtxns.length();i++)
					txns.put(jtxns.get(i));
				jresponse.put("txns",txns);

				return jresponse;

			} else {
				// On failure the reply has the split's code and description but no "txns", and the
				// split has already rolled the connection back.
				return jresponse;
			}
		} else {
			// Without a fee only the two main legs are returned: payer debit and fixed-account
			// credit, each for txnamount.
			jresponse.put("txns",txns);
			jresponse.put("respcode","00");
			jresponse.put("respdesc","OK");
		}

		return jresponse;
	}
	
	
	/**
	 * Splits jbody's "feeinfo" across the fee account and the commission accounts. For each
	 * component present and not "0", it reads the account balance, writes the new balance through
	 * updateBal on the shared connection, and adds a leg carrying that balance. Any read or write
	 * failure rolls back the whole connection and returns code 82 or 81 without "txns".
	 */
	public static JSONObject updateFeesAgent2Paybill(JSONObject jbody, Connection connection) throws JSONException {

		JSONObject jresponse = null;

		jresponse = new JSONObject(); 

		// Default failure reply, overwritten by a specific error code or by the success values at
		// the end.
		jresponse.put("respcode","99");
		jresponse.put("respdesc","Exception in Fee Update");


		JSONObject feeValue = jbody.getJSONObject("feeinfo") ;



		// Flips every leg's flag and the direction of every balance change; the reversal marker
		// "Y" is also stored on each leg.
		boolean isreversal = isReversalExists(jbody);

		// One JSON object per possible component; only those whose branch runs are added to txns.
		JSONObject txn0 = new JSONObject();
		JSONObject txn1 = new JSONObject();

		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONObject txn6 = new JSONObject();
		JSONObject txn7 = new JSONObject();

		JSONArray txns = new JSONArray();

		// A component is skipped when its key is absent or its trimmed text is exactly "0". The
		// check is a string comparison, so "0.00" is not skipped and is processed as a zero
		// amount.
		if(feeValue.has("fee")&&(!feeValue.getString("fee").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			// A null balance means the account could not be read; the rollback also undoes the
			// payer's wallet update made earlier in the same transaction.
			if((cbal = getWalletBalance("9866094011", "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","cevaaccount getBalance failed");

				return jresponse;
			}

			// The fee account gives up the fee here, while every other component is added to its
			// account. Example: balance 500 and fee 50 give 450, or 550 for a reversal.
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("fee").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("fee").trim()));

			boolean bool = updateBal("9866094011", bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","cevaaccount balance update failed");

				return jresponse;

			}

			// This debit leg offsets the fee credited to the same account by the leg builder, so
			// the fee account nets to zero before its parts are credited out.
			txn0.put("txnrefno", jbody.getString("txnrefno"));
			txn0.put("account", "9866094011");
			txn0.put("drcrflag", isreversal?"C":"D");
			txn0.put("acctype", "S");
			txn0.put("amount", feeValue.getString("fee").trim());
			txn0.put("curreny", jbody.getString("curreny"));
			txn0.put("txntype", "F");
			txn0.put("txncode", jbody.getString("servicecode"));
			txn0.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn0.put("narration","Fee on "+jbody.getString("feenarration"));
			txn0.put("txnexactcode", jbody.getString("txnexactcode"));
			txn0.put("txnnano", jbody.getString("txnnano"));
			txn0.put("curbalance", bal.toString());
			txn0.put("reversal", isreversal?"Y":"N");

			txns.put(txn0);

		}

		// The "subagent" share is credited to the payer's own wallet (draccount, type "W"); only
		// in this branch does "agent" go to the separate account named in "agentac".
		if(feeValue.has("subagent")&&(!feeValue.getString("subagent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","subagentaccount getBalance failed");

				return jresponse;
			}

			// Example: wallet balance 200 with a subagent share of 10 gives 210, or 190 for a
			// reversal.
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("subagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("subagent").trim()));

			boolean bool = updateBal(jbody.getString("draccount"), bal.toString(), "W", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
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
			txn2.put("reversal", isreversal?"Y":"N");

			txns.put(txn2);

			// Nested so that "agent" goes to "agentac" only when a subagent share exists; feeinfo
			// must then carry "agentac" or getString throws.
			if(feeValue.has("agent")&&(!feeValue.getString("agent").trim().equals("0"))) {

				bal = new BigDecimal("0");
				cbal = "";

				if((cbal = getWalletBalance(feeValue.getString("agentac"), "W", connection))==null) {

					try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

					jresponse.put("respcode","82");
					jresponse.put("respdesc","agentaccount getBalance failed");

					return jresponse;
				}

				if(!isreversal)
					bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
				else
					bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));

				boolean bool1 = updateBal(feeValue.getString("agentac"), bal.toString(), "W", connection);

				if(!bool1) {

					try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

					jresponse.put("respcode","81");
					jresponse.put("respdesc","agentaccount balance update failed");

					return jresponse;

				}


				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", feeValue.getString("agentac"));
				txn6.put("drcrflag", isreversal?"D":"C");
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration","Agent Comm on"+ jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("curbalance", bal.toString());
				txn6.put("reversal", isreversal?"Y":"N");

				txns.put(txn6);
			}

		} else if(feeValue.has("agent")&&(!feeValue.getString("agent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","agentaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));

			boolean bool = updateBal(jbody.getString("draccount"), bal.toString(), "W", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","agentaccount balance update failed");

				return jresponse;

			}

			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("draccount"));
			txn2.put("drcrflag", isreversal?"D":"C");
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration","Agent Comm on "+jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txn2.put("reversal", isreversal?"Y":"N");

			txns.put(txn2);
		}

		// The "ceva" share goes to the named constant account of type "S", with the same read,
		// compute, write and leg pattern as above.
		if(feeValue.has("ceva")&&(!feeValue.getString("ceva").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","cevaaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("ceva").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("ceva").trim()));

			boolean bool = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","cevaaccount balance update failed");

				return jresponse;

			}

			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", isreversal?"D":"C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "Ceva Comm on "+jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("curbalance", bal.toString());
			txn3.put("reversal", isreversal?"Y":"N");

			txns.put(txn3);

		}

		// The "bank" share goes to BANK_COMMISSION_ACNO, following the same pattern.
		if(feeValue.has("bank")&&(!feeValue.getString("bank").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(BANK_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","bankaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("bank").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("bank").trim()));

			boolean bool = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","bankaccount balance update failed");

				return jresponse;

			}

			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", isreversal?"D":"C");
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration","Bank Comm on"+ jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("curbalance", bal.toString());
			txn4.put("reversal", isreversal?"Y":"N");

			txns.put(txn4);

		}

		// The "superagent" share goes to the wallet named in feeinfo's "superagentac", which must
		// be present when this share is nonzero.
		if(feeValue.has("superagent")&&(!feeValue.getString("superagent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(feeValue.getString("superagentac"), "W", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","superagentaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("superagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("superagent").trim()));

			boolean bool = updateBal(feeValue.getString("superagentac"), bal.toString(), "W", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","superagentaccount balance update failed");

				return jresponse;

			}

			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", feeValue.getString("superagentac"));
			txn5.put("drcrflag", isreversal?"D":"C");
			txn5.put("acctype", "W");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "Super Agent Comm on "+jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("curbalance", bal.toString());
			txn5.put("reversal", isreversal?"Y":"N");

			txns.put(txn5);

		}

		// The "thirdparty" share is credited to the same fixed account that receives the main
		// payment amount in the leg builder.
		if(feeValue.has("thirdparty")&&(!feeValue.getString("thirdparty").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance("9866094007", "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","vataccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("thirdparty").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("thirdparty").trim()));

			boolean bool = updateBal("9866094007", bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","NIBBS balance update failed");

				return jresponse;

			}

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094007");
			txn1.put("drcrflag", isreversal?"D":"C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "ISW Fee on "+jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("curbalance", bal.toString());
			txn1.put("reversal", isreversal?"Y":"N");

			txns.put(txn1);

		}

		// The "vat" share goes to VAT_ACCOUNT_NO; it is the last component, so the legs are in the
		// order fee, subagent or agent, agent, ceva, bank, superagent, thirdparty, vat.
		if(feeValue.has("vat")&&(!feeValue.getString("vat").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(VAT_ACCOUNT_NO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","vataccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("vat").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("vat").trim()));

			boolean bool = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","vataccount balance update failed");

				return jresponse;

			}

			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", isreversal?"D":"C");
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration","VAT on "+ jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("curbalance", bal.toString());
			txn7.put("reversal", isreversal?"Y":"N");

			txns.put(txn7);

		}
		// Reached only when every nonzero component was read and updated; the array is empty when
		// all components are absent or "0".
		jresponse.put("txns",txns);
		jresponse.put("respcode","00");
		jresponse.put("respdesc","All Commision Account got Updated");
		return jresponse;
	}
	
	/**
	 * Same split as updateFeesAgent2Paybill except that no fee-account debit leg is produced and
	 * narrations use short prefixes. Its error codes and balance rules match the method above, and
	 * it updates balances on the caller's connection without committing.
	 */
	public static JSONObject updateFeesAgent2Paybillold(JSONObject jbody, Connection connection) throws JSONException {

		JSONObject jresponse = null;

		jresponse = new JSONObject(); 

		jresponse.put("respcode","99");
		jresponse.put("respdesc","Exception in Fee Update");


		JSONObject feeValue = jbody.getJSONObject("feeinfo") ;



		boolean isreversal = isReversalExists(jbody);

		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONObject txn6 = new JSONObject();
		JSONObject txn7 = new JSONObject();

		JSONArray txns = new JSONArray();

		// "subagent" is credited to the payer's wallet, and "agent" goes to "agentac" only inside
		// this branch.
		if(feeValue.has("subagent")&&(!feeValue.getString("subagent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","subagentaccount getBalance failed");

				return jresponse;
			}

			// Example: balance 200 and a share of 10 give 210 normally, 190 on reversal.
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("subagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("subagent").trim()));

			boolean bool = updateBal(jbody.getString("draccount"), bal.toString(), "W", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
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
			txn2.put("narration", "comm-"+jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txn2.put("reversal", isreversal?"Y":"N");

			txns.put(txn2);

			if(feeValue.has("agent")&&(!feeValue.getString("agent").trim().equals("0"))) {

				bal = new BigDecimal("0");
				cbal = "";

				if((cbal = getWalletBalance(feeValue.getString("agentac"), "W", connection))==null) {

					try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

					jresponse.put("respcode","82");
					jresponse.put("respdesc","agentaccount getBalance failed");

					return jresponse;
				}

				if(!isreversal)
					bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
				else
					bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));

				boolean bool1 = updateBal(feeValue.getString("agentac"), bal.toString(), "W", connection);

				if(!bool1) {

					try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

					jresponse.put("respcode","81");
					jresponse.put("respdesc","agentaccount balance update failed");

					return jresponse;

				}


				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", feeValue.getString("agentac"));
				txn6.put("drcrflag", isreversal?"D":"C");
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration","comm-"+ jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("curbalance", bal.toString());
				txn6.put("reversal", isreversal?"Y":"N");

				txns.put(txn6);
			}

		} else if(feeValue.has("agent")&&(!feeValue.getString("agent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(jbody.getString("draccount"), "W", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","agentaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));

			boolean bool = updateBal(jbody.getString("draccount"), bal.toString(), "W", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","agentaccount balance update failed");

				return jresponse;

			}

			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", jbody.getString("draccount"));
			txn2.put("drcrflag", isreversal?"D":"C");
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration","comm-"+jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txn2.put("reversal", isreversal?"Y":"N");

			txns.put(txn2);
		}

		// Ceva, bank, superagent, thirdparty and vat follow in that order, each skipped when
		// absent or exactly "0".
		if(feeValue.has("ceva")&&(!feeValue.getString("ceva").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","cevaaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("ceva").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("ceva").trim()));

			boolean bool = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","cevaaccount balance update failed");

				return jresponse;

			}

			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", isreversal?"D":"C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "@ceva-"+jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("curbalance", bal.toString());
			txn3.put("reversal", isreversal?"Y":"N");

			txns.put(txn3);

		}

		if(feeValue.has("bank")&&(!feeValue.getString("bank").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(BANK_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","bankaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("bank").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("bank").trim()));

			boolean bool = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","bankaccount balance update failed");

				return jresponse;

			}

			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", isreversal?"D":"C");
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration","@bank-"+ jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("curbalance", bal.toString());
			txn4.put("reversal", isreversal?"Y":"N");

			txns.put(txn4);

		}

		if(feeValue.has("superagent")&&(!feeValue.getString("superagent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			// The superagent balance is read and written with type "W", while the leg built below
			// records acctype "S".
			if((cbal = getWalletBalance(feeValue.getString("superagentac"), "W", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","superagentaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("superagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("superagent").trim()));

			boolean bool = updateBal(feeValue.getString("superagentac"), bal.toString(), "W", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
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
			txn5.put("narration", "@superagent-"+jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("curbalance", bal.toString());
			txn5.put("reversal", isreversal?"Y":"N");

			txns.put(txn5);

		}

		// The "thirdparty" share is credited to the same fixed account used for the main payment
		// credit.
		if(feeValue.has("thirdparty")&&(!feeValue.getString("thirdparty").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance("9866094007", "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","vataccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("thirdparty").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("thirdparty").trim()));

			boolean bool = updateBal("9866094007", bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","NIBBS balance update failed");

				return jresponse;

			}

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094007");
			txn1.put("drcrflag", isreversal?"D":"C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration","@vat-"+ jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("curbalance", bal.toString());
			txn1.put("reversal", isreversal?"Y":"N");

			txns.put(txn1);

		}

		if(feeValue.has("vat")&&(!feeValue.getString("vat").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");
			String cbal = "";

			if((cbal = getWalletBalance(VAT_ACCOUNT_NO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","vataccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("vat").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("vat").trim()));

			boolean bool = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","vataccount balance update failed");

				return jresponse;

			}

			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", isreversal?"D":"C");
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration","@vat-"+ jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("curbalance", bal.toString());
			txn7.put("reversal", isreversal?"Y":"N");

			txns.put(txn7);

		}
		// Success reply with all legs built; as above, an empty array is possible.
		jresponse.put("txns",txns);
		jresponse.put("respcode","00");
		jresponse.put("respdesc","All Commision Account got Updated");
		return jresponse;
	}
	
	
	
    /**
     * Fee split for a customer transfer to another bank: each share goes to a fixed named account
     * of type "S" rather than to a wallet from the request. There is no subagent, thirdparty or
     * fee-account debit step. Balances are updated on the caller's connection, and a failure rolls
     * it back and returns 82 or 81.
     */
    public static JSONObject updateFeesCust2OtherBank(JSONObject jbody, Connection connection) throws JSONException {

		JSONObject jresponse = null;

		// No default code is set, but each failure path sets its own respcode and the success path
		// sets "00", so every reply the method returns carries one.
		jresponse = new JSONObject(); 

		JSONObject feeValue = jbody.getJSONObject("feeinfo") ;

		boolean isreversal = isReversalExists(jbody);

		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();

		JSONArray txns = new JSONArray();
		
		// The "agent" share goes to AGENT_COMMISSION_ACNO instead of the payer's or an agent's
		// wallet.
		if(feeValue.has("agent")&&(!feeValue.getString("agent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");

			String cbal = "";
			if((cbal = getWalletBalance(AGENT_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","agentaccount getBalance failed");

				return jresponse;
			}

			// Example: balance 300 and an agent share of 5 give 305, or 295 for a reversal.
			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("agent").trim()));

			boolean bool = updateBal(AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","agentaccount balance update failed");

				return jresponse;

			}

			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", AGENT_COMMISSION_ACNO);
			txn2.put("drcrflag", isreversal?"D":"C");
			txn2.put("acctype", "S");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration","comm-"+ jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txn2.put("reversal", isreversal?"Y":"N");

			txns.put(txn2);
		}

		// The ceva and bank shares use the same constant accounts and narration prefixes as the
		// older agent split.
		if(feeValue.has("ceva")&&(!feeValue.getString("ceva").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");

			String cbal = "";
			if((cbal = getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","cevaaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("ceva").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("ceva").trim()));

			boolean bool = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","cevaaccount balance update failed");

				return jresponse;

			}

			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", isreversal?"D":"C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "@ceva-"+jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("curbalance", bal.toString());
			txn3.put("reversal", isreversal?"Y":"N");

			txns.put(txn3);

		}

		if(feeValue.has("bank")&&(!feeValue.getString("bank").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");

			String cbal = "";
			if((cbal = getWalletBalance(BANK_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","bankaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("bank").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("bank").trim()));

			boolean bool = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","bankaccount balance update failed");

				return jresponse;

			}

			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", isreversal?"D":"C");
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration","@bank-"+ jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("curbalance", bal.toString());
			txn4.put("reversal", isreversal?"Y":"N");

			txns.put(txn4);

		}

		// The "superagent" share goes to SUPER_AGENT_COMMISSION_ACNO, so feeinfo needs no
		// "superagentac" here.
		if(feeValue.has("superagent")&&(!feeValue.getString("superagent").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");

			String cbal = "";
			if((cbal = getWalletBalance(SUPER_AGENT_COMMISSION_ACNO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","superagentaccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("superagent").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("superagent").trim()));

			boolean bool = updateBal(SUPER_AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","superagentaccount balance update failed");

				return jresponse;

			}

			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", SUPER_AGENT_COMMISSION_ACNO);
			txn5.put("drcrflag", isreversal?"D":"C");
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "@superagent-"+jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("curbalance", bal.toString());
			txn5.put("reversal", isreversal?"Y":"N");

			txns.put(txn5);

		}

		// VAT is the last component; its leg is held in txn1 but is added to the array last.
		if(feeValue.has("vat")&&(!feeValue.getString("vat").trim().equals("0"))) {

			BigDecimal bal = new BigDecimal("0");

			String cbal = "";
			if((cbal = getWalletBalance(VAT_ACCOUNT_NO, "S", connection))==null) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","82");
				jresponse.put("respdesc","vataccount getBalance failed");

				return jresponse;
			}

			if(!isreversal)
				bal = bal.add(new BigDecimal(cbal)).add(new BigDecimal(feeValue.getString("vat").trim()));
			else
				bal = bal.add(new BigDecimal(cbal)).subtract(new BigDecimal(feeValue.getString("vat").trim()));

			boolean bool = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S", connection);

			if(!bool) {

				try{ connection.rollback(); }catch (SQLException e1) { e1.printStackTrace(); }

				jresponse.put("respcode","81");
				jresponse.put("respdesc","vataccount balance update failed");

				return jresponse;

			}

			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", VAT_ACCOUNT_NO);
			txn1.put("drcrflag", isreversal?"D":"C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("vat").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration","@vat-"+ jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("curbalance", bal.toString());
			txn1.put("reversal", isreversal?"Y":"N");

			txns.put(txn1);

		}
		// Returns the legs for the nonzero shares in the order agent, ceva, bank, superagent, vat.
		jresponse.put("txns",txns);
		jresponse.put("respcode","00");
		jresponse.put("respdesc","All Commision Account got Updated");
		return jresponse;
	}
	
}
