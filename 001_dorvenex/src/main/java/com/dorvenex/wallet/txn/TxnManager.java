/*
 * Selects how posting legs are built for a request from its "servicecode" field. Each of the nine
 * recognised codes currently calls PostEntiresManager.genericPostingData, and a non-"00" result is
 * passed to LogTransaction.logException. An unknown code is logged with "99". A JSONException
 * rolls back and closes the caller's connection and returns the default "01" response, so the
 * caller skips posting.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.support.service.LogTransaction;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TxnManager extends TransactionsHelper implements CustSuspenseAccountInfo,ErrorConstants {

	/**
	 * The returned object is only a status; the legs themselves are left in jrequest's jbody under
	 * "txns" for TransactionBase to post.
	 */
	public static JSONObject call(JSONObject jrequest,Connection con) {
	
		JSONObject jposting = new JSONObject();
		try {
			// "01" stays in place only if a JSONException aborts the method before a builder
			// result replaces it.
			jposting.put("respcode", "01");
			jposting.put("respdesc", "Txn Manager Expection");
			
			JSONObject jbody = jrequest.getJSONObject("jbody");
			
			// A missing "servicecode" throws here and ends in the rollback path rather than the
			// "99" branch.
			switch (jbody.getString("servicecode")) {
			case "CUSPAYBILL":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
			break;
				
			case "SMSCHARGE":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
			break;
			
			case "CUSAC2WAL":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		    
			case "CUSAIRTIME":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		    
			case "CUSUSSDAIRTIME":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		    
			case "CUSWAL2OWNAC":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		    
			case "CUSWAL2OTHAC":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		    
			case "CUSWAL2WAL":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		    
			case "CUSWALACOPENWITHDEP":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				if(!"00".equals(jposting.getString("respcode")))
					return LogTransaction.logException(jrequest, jposting,con);
		    break;
		   
		    // An unrecognised code leaves jposting at "01" before logging, and the logged result
		    // carries "99".
		    default:
		    	return LogTransaction.logException("99", "Improper Servicecode Call", jrequest, jposting,con);
		    
			}
			
		} catch (JSONException e) {
			// Rolling back undoes the balance updates the caller made earlier on this connection,
			// before the connection is closed.
			try {
				if(con!=null && !con.isClosed()) { 
					con.rollback();
					ConnectionHelper.closeConnection(con);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return jposting;
	}
}
