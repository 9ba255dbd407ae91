/*
 * Reverses a posted wallet transaction by reading its header row from WALLET_FIN_TXN and its
 * posting rows from WALLET_FIN_TXN_POSTING, then writing mirror rows whose reference is the
 * original prefixed with "R". callRevPosting is the entry point: it runs two existence checks
 * through isTxnrefNoPosted, then calls postAccountEntries. postAccountEntries loads both row sets
 * on their own connections, then uses one non-auto-commit connection for the balance update, the
 * batched posting inserts and the header insert. It commits only after the aggregate call also
 * answers "00"; any earlier failure rolls back and returns a response code with a description.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.unionbank.product.TxnAggInsert;
import com.dorvenex.wallet.core.service.ErrorConstants;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReversalHelper extends TransactionsHelper implements ErrorConstants {

	private static Logger log = Logger.getLogger(ReversalHelper.class);
	/**
	 * Insert for the reversal header row: TXNID comes from the sequence and TXN_DTTM/TXN_STAMP
	 * from the database clock, leaving 23 bind parameters, the last of which fills JREQUEST.
	 */
	static String TXN_QUERY = "INSERT INTO WALLET_FIN_TXN "
			+ "(TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT"
			+ ",JREQUEST"
			+ ") VALUES " + "(WALLET_FIN_TXN_SEQ.NEXTVAL," + "?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?," + "?)";
	/**
	 * Insert for one reversal posting row: TXNID comes from its sequence and TXN_STAMP is
	 * CURRENT_TIMESTAMP, leaving 18 bind parameters in the column order listed.
	 */
	static String TXN_MULTI_POST_QUERY = "INSERT INTO WALLET_FIN_TXN_POSTING "
			+ "(TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG"
			+ ") VALUES " + "(WAL_FIN_TXN_POST_SEQ.NEXTVAL," + "?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?"+ ",?,?,?,?"+ ")";

	
	/**
	 * Answers true only when exactly one header row has this reference, so zero matches, two or
	 * more matches, or any exception all give false.
	 */
	static boolean isTxnrefNoPosted(String txnrefno) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection connection = null;
		boolean bcount= false;
		String str = "SELECT count(*) as count FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?";
		try {
			connection = ConnectionHelper.getConnection();
			pstmt = connection.prepareStatement(str);
			pstmt.setString(1, txnrefno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				int count = rs.getInt("count");
				if(count==1) {
				bcount = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {ConnectionHelper.closePreparedStatement(pstmt);ConnectionHelper.closeResultSet(rs);ConnectionHelper.closeConnection(connection);}
		return bcount;
	}
	/**
	 * Copies the first matching header row into "data", keyed by lower-cased column name, with
	 * "count" 0 or 1. Because org.json's put with a null value stores no key, a null column is
	 * simply absent, and a later getString on it throws JSONException.
	 */
	public static JSONObject prepareRevFinTxn(String txnrefno) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection connection = null;
		JSONObject jdata = new JSONObject();
		int count =0;
		String str = "SELECT * FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?";
		try {
			connection = ConnectionHelper.getConnection();
			pstmt = connection.prepareStatement(str);
			pstmt.setString(1, txnrefno);
			rs = pstmt.executeQuery();
			JSONObject data = new JSONObject();
			if (rs.next()) {
				count++;
				ResultSetMetaData mdata = rs.getMetaData();
				int colcount = mdata.getColumnCount();
				for (int i = 1; i <= colcount; i++) {
					String colname = mdata.getColumnName(i).toLowerCase();
					data.put(colname, rs.getString(colname));
				}
			}
			jdata.put("data", data);
			jdata.put("count", count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {ConnectionHelper.closePreparedStatement(pstmt);ConnectionHelper.closeResultSet(rs);ConnectionHelper.closeConnection(connection);}
		return jdata;
	}
	/**
	 * Builds one JSON object per posting row under "txns", with "count" as the row total. Each
	 * drcr_flag is swapped so the reversal posts the opposite side, and each narration gets a
	 * "rev-" prefix. If the query fails, the result has no "txns" key.
	 */
	public static JSONObject prepareRevFinTxnPosting(String txnrefno) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection connection = null;
		JSONObject jdata = new JSONObject();
		int count =0; 
		String str = "SELECT * FROM WALLET_FIN_TXN_POSTING WHERE TXN_REF_NO=?";
		try {
			connection = ConnectionHelper.getConnection();
			pstmt = connection.prepareStatement(str);
			pstmt.setString(1, txnrefno);
			rs = pstmt.executeQuery();
			JSONArray jarray = new JSONArray();
			while(rs.next())
			{
				count++;
				ResultSetMetaData mdata = rs.getMetaData();
				int colcount = mdata.getColumnCount();
				JSONObject data = new JSONObject();
				for (int i = 1; i <= colcount; i++) {
					String colname = mdata.getColumnName(i).toLowerCase();
					if ("REVERSAL_FLAG".equals(colname)) {
						data.put(colname, getReversalFlag(rs.getString(colname)));
					} else if ("drcr_flag".equals(colname)) {
						data.put(colname, getdrcrflag(rs.getString(colname)));
					} else if ("narration".equals(colname)) {
						data.put(colname, "rev-" + rs.getString(colname));
					} else {
						data.put(colname, rs.getString(colname));
					}
				}
				jarray.put(data);
			}
			jdata.put("txns", jarray);
			jdata.put("count", count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {ConnectionHelper.closePreparedStatement(pstmt);ConnectionHelper.closeResultSet(rs);ConnectionHelper.closeConnection(connection);}
		return jdata;

	}

	
	/**
	 * Rebuilds the original request body, updates balances, and inserts reversed postings plus a
	 * reversal header, all on one connection. Nothing is committed until every step and the
	 * aggregate call succeed. With type "ONLY-FEE", only the fee amount is reversed; any other
	 * type, such as "ALL", reverses the full amounts. Every exit goes through LogTransaction.call
	 * with the stored request and the final response, except the JSONException/SQLException path.
	 */
	@SuppressWarnings("finally")
	public static JSONObject postAccountEntries(JSONObject jrevrequest,String type) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null,cpst =null;
		String jlog = "";
		try {
			con = ConnectionHelper.getConnection();
			 // Auto-commit is off so the balance update and both inserts can be undone together by
			 // the rollbacks below.
			 con.setAutoCommit(false);
			jresponse = new JSONObject();
			// Preset response, which is returned if the balance check fails without overwriting
			// it.
			jresponse.put("respcode", "61");
			jresponse.put("respdesc", "reversal exception");
			String txnrefno = jrevrequest.getString("txnrefno");
			// Both helpers open their own connections, so these reads run outside this method's
			// transaction.
			JSONObject jftdataall = prepareRevFinTxn(txnrefno);
			JSONObject jpdata = prepareRevFinTxnPosting(txnrefno);
			pst = con.prepareStatement(TXN_MULTI_POST_QUERY);
			cpst=con.prepareStatement(TXN_QUERY);
			System.out.println(jftdataall);
			JSONObject jftdata = jftdataall.getJSONObject("data");
			System.out.println(jftdata);
			JSONObject jrequest = new JSONObject();JSONObject jbody = new JSONObject();
			// The stored JREQUEST column holds the original request as JSON text. Its jbody is
			// reused so the balance helpers see the original fields, now marked as a reversal and
			// carrying the header's debit and credit accounts.
			if(jftdata.has("jrequest")) {
				 jrequest = new JSONObject(jftdata.getString("jrequest"));
				 jbody = jrequest.getJSONObject("jbody");
			}
			
			System.out.println("jftdataall->"+jftdataall);
			jbody.put("reversal", "Y");
			jbody.put("draccount", jftdataall.getJSONObject("data").getString("dr_account"));
			jbody.put("craccount", jftdataall.getJSONObject("data").getString("cr_account"));
			// getWalletBalForUpdate runs on the transactional connection. On false it is expected
			// to have written the failure into jresponse, which is returned as is; the connection
			// is closed in finally.
			if(!getWalletBalForUpdate(jbody, con, jresponse)) {
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;}

			String onlyfee = jftdata.getString("fee_amt");
			boolean onlyfeebool = false;
			// For a fee-only reversal, the balance update and the later header AMOUNT use fee_amt
			// in place of the original amount.
			if("ONLY-FEE".equals(type)) {
				jbody.put("txnamount", onlyfee);
				onlyfeebool=true;
			}
			
			if (!updateBalances(jbody, con)) {
				try {con.rollback();ConnectionHelper.closeConnection(con);} catch (SQLException e1) {e1.printStackTrace();}
				jresponse.put("respcode", "97");
				jresponse.put("respdesc", "Error in Updating balance");
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

			JSONArray txns = jpdata.getJSONArray("txns");
			// The postings already have swapped flags, but swapping every side keeps the two
			// totals equal, so this still detects an unbalanced original.
			if (!isCrEqualsDr(txns)) {
				try {con.rollback();ConnectionHelper.closeConnection(con);} catch (SQLException e1) {e1.printStackTrace();}
				jresponse.put("respcode", "74");
				jresponse.put("respdesc", "Credit and Debit are not equal");
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}

			for (int i = 0; i < txns.length(); i++) {
				JSONObject txn = txns.getJSONObject(i);
				log.debug(jlog+"|"+i+"|txn->"+txn);
				boolean postallowed = true;
				// In fee-only mode, rows of txn_type "T" are handled specially. Those whose
				// account starts with "9" have their parameters bound but are not batched, while
				// the other "T" rows post the fee amount. For example, with fee_amt "5", a "T" row
				// on a non-"9" account is written with AMOUNT 5, and every non-"T" row keeps its
				// stored amount.
				if(onlyfeebool) {
					if("T".equals(txn.getString("txn_type"))) {
						if(txn.getString("account").startsWith("9")) {
						pst.setString(1, ("R")+ txn.getString("txn_ref_no"));
						pst.setString(2, txn.getString("user_id"));
						pst.setString(3, txn.getString("channel"));
						pst.setString(4, txn.getString("account"));
						pst.setString(5, txn.getString("drcr_flag"));
						pst.setString(6,txn.getString("acctype"));
						pst.setString(7, "0");
						pst.setString(8, txn.getString("currency"));
						pst.setString(9, txn.getString("txn_type"));
						pst.setString(10, txn.getString("servicecode"));
						pst.setString(11, txn.getString("flow_id"));
						pst.setString(12, txn.getString("ext_txn_ref_no"));
						pst.setString(13, "R");
						pst.setString(14, getdate());
						pst.setString(15, txn.getString("txn_nano"));
						pst.setString(16, txn.getString("narration"));
						// Each reversal posting gets STATUS "R", TXN_EXACT_CODE from getdate(),
						// CUR_BALANCE "0" and REVERSAL_FLAG "Y".
						pst.setString(17, "0");
						pst.setString(18, "Y");
						postallowed=false;
						}else {
							pst.setString(1, ("R")+ txn.getString("txn_ref_no"));
							pst.setString(2, txn.getString("user_id"));
							pst.setString(3, txn.getString("channel"));
							pst.setString(4, txn.getString("account"));
							pst.setString(5, txn.getString("drcr_flag"));
							pst.setString(6,txn.getString("acctype"));
							pst.setString(7, onlyfee);
							pst.setString(8, txn.getString("currency"));
							pst.setString(9, txn.getString("txn_type"));
							pst.setString(10, txn.getString("servicecode"));
							pst.setString(11, txn.getString("flow_id"));
							pst.setString(12, txn.getString("ext_txn_ref_no"));
							pst.setString(13, "R");
							pst.setString(14, getdate());
							pst.setString(15, txn.getString("txn_nano"));
							pst.setString(16, txn.getString("narration"));
							pst.setString(17, "0");
							pst.setString(18, "Y");
						}
					}else {
						pst.setString(1, ("R")+ txn.getString("txn_ref_no"));
						pst.setString(2, txn.getString("user_id"));
						pst.setString(3, txn.getString("channel"));
						pst.setString(4, txn.getString("account"));
						pst.setString(5, txn.getString("drcr_flag"));
						pst.setString(6,txn.getString("acctype"));
						pst.setString(7, txn.getString("amount"));
						pst.setString(8, txn.getString("currency"));
						pst.setString(9, txn.getString("txn_type"));
						pst.setString(10, txn.getString("servicecode"));
						pst.setString(11, txn.getString("flow_id"));
						pst.setString(12, txn.getString("ext_txn_ref_no"));
						pst.setString(13, "R");
						pst.setString(14, getdate());
						pst.setString(15, txn.getString("txn_nano"));
						pst.setString(16, txn.getString("narration"));
						pst.setString(17, "0");
						pst.setString(18, "Y");
					}
				}else {
					pst.setString(1, ("R")+ txn.getString("txn_ref_no"));
					pst.setString(2, txn.getString("user_id"));
					pst.setString(3, txn.getString("channel"));
					pst.setString(4, txn.getString("account"));
					pst.setString(5, txn.getString("drcr_flag"));
					pst.setString(6,txn.getString("acctype"));
					pst.setString(7, txn.getString("amount"));
					pst.setString(8, txn.getString("currency"));
					pst.setString(9, txn.getString("txn_type"));
					pst.setString(10, txn.getString("servicecode"));
					pst.setString(11, txn.getString("flow_id"));
					pst.setString(12, txn.getString("ext_txn_ref_no"));
					pst.setString(13, "R");
					pst.setString(14, getdate());
					pst.setString(15, txn.getString("txn_nano"));
					pst.setString(16, txn.getString("narration"));
					pst.setString(17, "0");
					pst.setString(18, "Y");
				}
				// Skipped rows leave their bound values on the statement, but the next row
				// overwrites every parameter before any later addBatch.
				if(postallowed)
				pst.addBatch();
			}
			// An empty batch, for example when there are no posting rows, yields a zero-length
			// array and is treated as an insertion failure.
			int[] batchResults = pst.executeBatch();
			if (batchResults.length <= 0) {try {con.rollback();ConnectionHelper.closeConnection(con);} catch (SQLException e1) {e1.printStackTrace();}
				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "Error in Insertion");
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			
			System.out.println("jftdata->"+jftdata);
			// The header keeps the original debit and credit accounts, narrations and
			// reversal_flag. Only the reference gains the "R" prefix, and the amount becomes the
			// fee amount in fee-only mode.
			cpst.setString(1, "R"+jftdata.getString("txn_ref_no"));
			cpst.setString(2, jftdata.getString("user_id"));
			cpst.setString(3, jftdata.getString("channel"));
			cpst.setString(4,jftdata.getString("dr_account"));
			cpst.setString(5, jftdata.getString("cr_account"));
			cpst.setString(6, onlyfeebool?onlyfee:jftdata.getString("amount"));
			cpst.setString(7, jftdata.getString("currency"));
			cpst.setString(8, jftdata.getString("txn_type"));
			cpst.setString(9, jftdata.getString("servicecode"));
			cpst.setString(10, jftdata.getString("flow_id"));
			cpst.setString(11, jftdata.getString("ext_txn_ref_no"));
			cpst.setString(12, "R");
			cpst.setString(13, getdate());
			cpst.setString(14, jftdata.getString("txn_nano"));
			cpst.setString(15, jftdata.getString("txn_amt"));
			cpst.setString(16, jftdata.getString("fee_amt")); 
			//fee_account
			cpst.setString(17, "-");
			cpst.setString(18, jftdata.getString("dr_narration"));
			cpst.setString(19, jftdata.getString("cr_narration"));
			cpst.setString(20, jftdata.getString("fee_narration"));  
			cpst.setString(21, jftdata.getString("reversal_flag"));
			cpst.setString(22, jftdata.has("originaccount")?jftdata.getString("originaccount"):"");
			//JREQUEST
			cpst.setString(23, jftdata.toString());
			int count = cpst.executeUpdate();
			if(count<=0) {
				try {con.rollback();ConnectionHelper.closeConnection(con);} catch (SQLException e1) {e1.printStackTrace();}
				jresponse.put("respcode", "97");
				jresponse.put("respdesc", "Error in detailed Insertion");
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			
			//call aggregate
			jresponse =TxnAggInsert.txnAggregateReversalFinalCall(jftdata);
			// The aggregate call's response replaces jresponse, so on success the caller receives
			// that call's "00" response rather than a response built here.
			if(!"00".equals(jresponse.getString("respcode"))) {
				try {con.rollback();ConnectionHelper.closeConnection(con);} catch (SQLException e1) {e1.printStackTrace();}
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			}
			
			con.commit();
			LogTransaction.call(jrequest, jresponse);
		} catch (JSONException | SQLException e) {
			try {
				e.printStackTrace();
				if (con != null) {
					con.rollback();
				}
				ConnectionHelper.closeConnection(con);
				if (jresponse == null) {
					jresponse = new JSONObject();
				}
				jresponse.put("respcode", "11");
				jresponse.put("respdesc",  e.getMessage());
				log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
			} catch (JSONException | SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		System.out.println("jresponse->"+jresponse);
		return jresponse;
	}

	/**
	 * Sums amounts per side with BigDecimal: "D" rows go to debit, and every other flag counts as
	 * credit. compareTo ignores scale, so "10.0" and "10.00" match. Example: D 100, C 95, C 5
	 * gives 100 and 100, so the result is true. An empty array gives 0 and 0, also true. A
	 * JSONException returns false, while a non-numeric amount throws NumberFormatException out of
	 * this method.
	 */
	public static boolean isCrEqualsDr(JSONArray txns) {
		boolean isvalid = false;
		try {

			System.out.println("txns-->" + txns);
			BigDecimal drtotal = new BigDecimal("0");
			BigDecimal crtotal = new BigDecimal("0");
			StringBuilder cr = new StringBuilder(100);
			StringBuilder dr = new StringBuilder(100);
			for (int i = 0; i < txns.length(); i++) {
				JSONObject json = txns.getJSONObject(i);
				System.out.println("txn|" + (i + 1) + "|->" + json);
				if ("D".equals(json.getString("drcr_flag"))) {
					dr.append(json.getString("amount")).append("|");
					drtotal = drtotal.add(new BigDecimal(json.getString("amount")));
				} else {
					cr.append(json.getString("amount")).append("|");
					crtotal = crtotal.add(new BigDecimal(json.getString("amount")));
				}
			}
			dr.append("|");
			cr.append("|");
			log.info("|cr->" + cr.toString() + "|dr->" + dr.toString() + "|$|cr->" + crtotal.toString() + "|dr->" + drtotal.toString());
			if (crtotal.compareTo(drtotal) == 0) {
				isvalid = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isvalid;
	}

	/**
	 * "N" becomes "Y", and any other value becomes "N".
	 */
	public static String getReversalFlag(String flag) {
		return flag.equals("N") ? "Y" : "N";
	}

	/**
	 * "D" becomes "C", and any other value, including "C", becomes "D".
	 */
	public static String getdrcrflag(String flag) {
		return flag.equals("D") ? "C" : "D";

	}

	/**
	 * Gives today's date as six digits, day then month then two-digit year. A new formatter is
	 * made per call because SimpleDateFormat instances are not safe to share across threads.
	 */
	private static String getdate() {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
		return sdf.format(new Date());
	}
	
	/**
	 * Reversal proceeds only when the original reference has exactly one header row and no header
	 * row yet exists for "R" plus the reference. Otherwise it answers "02" for a missing original
	 * or "03" for an existing reversal. The preset "01" response survives only if a JSONException
	 * occurs before either branch replaces it. The result is returned as JSON text.
	 */
	public static String callRevPosting(String txnrefno) {
		JSONObject jrequest = new JSONObject();
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode","01");
			jresponse.put("respdesc", "Exception in Program.");
			if(isTxnrefNoPosted(txnrefno)) {
			if(!isTxnrefNoPosted("R"+txnrefno)) {
			jrequest.put("txnrefno", txnrefno);
			jresponse = postAccountEntries(jrequest,"ALL");
			}else {jresponse.put("respcode","03");
				jresponse.put("respdesc", "Reversal to txnrefno exists->R"+txnrefno);}
			}else{jresponse.put("respcode","02");
			jresponse.put("respdesc", "txnrefno does not exists->"+txnrefno);}
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse.toString();
	}
	
	/**
	 * Runs a full reversal for one fixed reference and prints the JSON response.
	 */
	public static void main(String[] args) {
		String txnrefno ="10229646252617631338";
		System.out.println(callRevPosting(txnrefno));
	}

}
