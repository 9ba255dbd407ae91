/*
 * Runs one customer posting request end to end on a single connection with auto-commit turned off.
 * The steps are: validate the request, load wallet balances into jbody, check for sufficient funds
 * when there is a debit account, update the balances, build posting legs through TxnManager.call,
 * and post them through TransactionBase.postAccountEntries. Each failing step returns early
 * through LogTransaction.logException with its own response code. The connection is closed in the
 * finally block on every path; no commit is made in this method itself.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.support.service.LogTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionMain extends TransactionsHelper implements QueryBase,ErrorConstants {

	private static Logger log = Logger.getLogger(TransactionMain.class);
	
	/**
	 * Stores the start time in jheader so that elapsed time can be measured. It also overwrites
	 * any caller-supplied custtype with "CUSTOMER" before validation runs.
	 */
	public static JSONObject postAccountEntries(JSONObject jrequest) {
		
		long stime= System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		Connection con = null;
	
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		
		String jlog = "";
		
		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			
			jheader.put("stime", stime);
			jbody.put("custtype", "CUSTOMER");
			
			jlog = jheader.getString("userid")+"|"+jheader.getString("flowid")+"|";
			jresponse = TransactionBase.validate(jrequest);
			
			// A failed validation returns before any connection is opened, so there is nothing to
			// release.
			if(!"00".equals(jresponse.getString("respcode"))) {
				return jresponse;
			}
			// here get the credit and debit amount with wallet balances for further validation
			log.debug(jlog+"updated:1-jbody->"+jbody);
			con = ConnectionHelper.getConnection();
			// With auto-commit off, the balance update and the later posting belong to one
			// transaction, which a rollback in TxnManager can undo.
			con.setAutoCommit(false);
			//Get Wallet bal for updation
			if(!getWalletBalForUpdateWallet(jbody, con, jresponse)) {	
				return LogTransaction.logException(jrequest, jresponse, con);
			}
			//debit balance check only when a debit account is present, otherwise by-pass
			if(jbody.has("draccount")) {
				log.debug(jlog+"Added Balance|check for sufficient bal|"+jbody.getString("drcurbal")+"|>=|"+jbody.getString("totalamt")+"|updated:2-jbody->"+jbody);
				// checkSufficientBal relies on "drcurbal", which the balance lookup above writes
				// into jbody, so the lookup must run first.
				if(!TxnValidator.checkSufficientBal(jbody)) {
					return LogTransaction.logException("51", "Insufficient Fund", jrequest, jresponse, con);
				}
			}else {
				log.debug(jlog+jbody.getString("servicecode")+"|Txn By-Pass Balance check|updated:2-jbody->"+jbody);
			}
			
			//Update Balance on Wallet
			if(!updateBalWallet(jbody, con)) {
				return LogTransaction.logException("97", "Error in Updating balance", jrequest, jresponse, con);
			}
			 
			jresponse = TxnManager.call(jrequest,con);
			//TxnManager-PostingDataManager
			if("00".equals(jresponse.getString("respcode"))) {
				jresponse = TransactionBase.postAccountEntries(jrequest, con);
			}
			
		}catch (JSONException | SQLException e) {
			// A JSONException or SQLException at any step is reported with code "11" and its
			// message.
			return LogTransaction.logException("11", e.getMessage(), jrequest, jresponse, con);
		} finally {
			// The finally block also runs on every early return, so the connection is closed on
			// each of them. The timing log below is reached only when the method falls through to
			// the end.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		
		log.debug(jlog+"ENDTUT->"+(System.currentTimeMillis()-stime)+"|jresponse->"+jresponse);
		
		return jresponse;

	}
	
}
