/*
 * Reads wallet account data over JDBC and builds JSON responses carrying respcode and respdesc.
 * Each query method opens its own connection from ConnectionHelper and binds mobile numbers as
 * parameters. It closes the result set, statement and connection in finally. On an exception it
 * prints the stack trace and returns whatever response it had built so far. getFeeAccounts uses no
 * database; it turns a request's fee split into entries of amount, name and account number, taken
 * from inherited constants.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerDAO extends TransactionsHelper implements QueryBase,CustSuspenseAccountInfo,ErrorConstants {

	private static Logger log = Logger.getLogger(AccountManagerDAO.class);

	/**
	 * Looks up agent accounts for userid and, when given, othermobileno, in one query. The
	 * response maps each found mobile number to its account number. Finding userid adds custid and
	 * sets respcode "xx". A missing othermobileno then sets 67.
	 */
	public static JSONObject fetchAccount(String userid, String othermobileno) throws JSONException {
	
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "66");
		jresponse.put("respdesc", "No Account Found");
		System.out.println("userid->"+userid+"|othermobileno->"+othermobileno);
		// The IN list gets a second placeholder only when othermobileno is non-null, matching the
		// conditional setString below.
		String sql = "SELECT MCI.MOBILE_NUMBER,WAD.ACCT_NO,WAD.CUST_ID FROM WALLET_ACCT_DATA WAD,AGENT_CONTACT_INFO MCI WHERE MCI.MOBILE_NUMBER in(?"
				+ (othermobileno == null ? "" : ",?") + ") AND WAD.CUST_ID=MCI.CUST_ID";
		try {
			con = ConnectionHelper.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, userid);
			if(othermobileno!=null){
			pstmt.setString(2, othermobileno);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				jresponse.put(rs.getString(1), rs.getString(2));
				if(userid.equals(rs.getString(1))){
					jresponse.put("custid", rs.getString(3));
					jresponse.put("respcode", "xx");
					jresponse.put("respdesc", "ok");
				}
			}
			
			if(othermobileno!=null && !jresponse.has(othermobileno)){
			jresponse.put("respcode", "67");
			jresponse.put("respdesc", "No Account Found["+othermobileno+"]");
			}
			
			// Runs after the othermobileno check, so when both numbers are missing, code 66
			// replaces 67.
			if(!jresponse.has(userid)){
			jresponse.put("respcode", "66");
			jresponse.put("respdesc", "No Account Found["+userid+"]");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}
		
		System.out.println("fetchAccount|"+jresponse);
		
		return jresponse;
	}


	/**
	 * Same flow and codes as fetchAccount, except that mobile numbers are matched in
	 * MOB_CONTACT_INFO instead of AGENT_CONTACT_INFO.
	 */
	public static JSONObject custfetchAccount(String userid, String othermobileno) throws JSONException {
		
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "66");
		jresponse.put("respdesc", "No Account Found");
		

		String sql = "SELECT MCI.MOBILE_NUMBER,WAD.ACCT_NO,WAD.CUST_ID FROM WALLET_ACCT_DATA WAD,MOB_CONTACT_INFO MCI WHERE MCI.MOBILE_NUMBER in(?"
				+ (othermobileno == null ? "" : ",?") + ") AND WAD.CUST_ID=MCI.CUST_ID";
		try {
			con = ConnectionHelper.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, userid);
			if(othermobileno!=null){
			pstmt.setString(2, othermobileno);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				jresponse.put(rs.getString(1), rs.getString(2));
				if(userid.equals(rs.getString(1))){
					jresponse.put("custid", rs.getString(3));
					jresponse.put("respcode", "xx");
					jresponse.put("respdesc", "ok");
				}
			}
			
			if(othermobileno!=null && !jresponse.has(othermobileno)){
			jresponse.put("respcode", "67");
			jresponse.put("respdesc", "No Account Found["+othermobileno+"]");
			}
			
			if(!jresponse.has(userid)){
			jresponse.put("respcode", "66");
			jresponse.put("respdesc", "No Account Found["+userid+"]");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}
		
		System.out.println("fetchAccount|"+jresponse);
		
		return jresponse;
	}
	
	
	
	/**
	 * Counts rows in WALLET_VIRAL_ACCOUNT_TBL for the mobile number, with no status filter.
	 * Returns true when at least one row exists, and false when there are none or the query fails.
	 */
	public static boolean isviralAccountExists(String vmobileno) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean exists = false;

		String sql = "select count(*) from WALLET_VIRAL_ACCOUNT_TBL where VIRAL_MOBNO=?";
		try {
			con = ConnectionHelper.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, vmobileno);

			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}

		return exists;
	}

	/**
	 * Finds the account number for a customer mobile number, reading only the first row. It
	 * returns 00 with userid and accountno, or 69 when no row matches. The initial 66 remains only
	 * if the query throws.
	 */
	public static JSONObject isthirdPartyExists(String userid) {

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject jresponse = new JSONObject();

		try {
			jresponse.put("respcode", "66");
			jresponse.put("respdesc", "No Account Found");
			String sql = "SELECT WAD.ACCT_NO FROM WALLET_ACCT_DATA WAD,MOB_CONTACT_INFO MCI WHERE MCI.MOBILE_NUMBER=? AND WAD.CUST_ID=MCI.CUST_ID";

			try {
				con = ConnectionHelper.getConnection();
				pstmt = con.prepareStatement(sql);
				pstmt.setString(1, userid);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					jresponse.put("userid", userid);
					jresponse.put("accountno", rs.getString(1));
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", "ok");
				} else {
					jresponse.put("respcode", "69");
					jresponse.put("respdesc", "No Account Found[" + userid + "]");
				}

			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}

		} catch (Exception e) {
			try {
				if (con != null && !con.isClosed()) {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				}

			} catch (SQLException sqlEx) {
				sqlEx.printStackTrace();
			}
			e.printStackTrace();

		}  finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}
		
		System.out.println("fetchAccount|"+jresponse);

		return jresponse;
	}

	/**
	 * Reads the first viral entry with status 'O' for a mobile number. It returns 00 with the
	 * amount, originator id, reference number and channel. No such row gives XX, and the initial
	 * 69 remains only if the query throws.
	 */
	public static JSONObject isViralAccountExists(String userid) {

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject jresponse = new JSONObject();

		try {
			jresponse.put("respcode", "69");
			jresponse.put("respdesc", "Exception @Viral Entry call" + userid + "]");
			String sql = "select TXN_AMOUNT,USERID,TXN_REF_NO,CHANNEL from WALLET_VIRAL_ACCOUNT_TBL where VIRAL_MOBNO=? and status='O'";

			try {
				con = ConnectionHelper.getConnection();
				pstmt = con.prepareStatement(sql);
				pstmt.setString(1, userid);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					jresponse.put("userid", userid);
					jresponse.put("txnamount", rs.getString(1));
					jresponse.put("orginatorid", rs.getString(2));
					jresponse.put("orgintxnrefno", rs.getString(3));
					jresponse.put("orginchannel", rs.getString(4));
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", "ok");
				} else {
					jresponse.put("respcode", "XX");
					jresponse.put("respdesc", "No-Viral enteries Exsists" + userid + "]");
				}

			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}

		} catch (Exception e) {
			try {
				if (con != null && !con.isClosed()) {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				}

			} catch (SQLException sqlEx) {
				sqlEx.printStackTrace();
			}
			e.printStackTrace();

		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}
		
		System.out.println("fetchAccount|"+jresponse);

		return jresponse;
	}



	/**
	 * Returns null when jbody has no feeinfo, or when reading jbody fails. Otherwise it returns an
	 * object whose accounts array holds one entry for each nonzero party amount.
	 */
	public static JSONObject getFeeAccounts(JSONObject jrequest) {
		
		JSONObject jaccounts=null;
		try {
			
			// A missing jbody throws JSONException, caught below, so the method returns null.
			JSONObject  jbody=jrequest.getJSONObject("jbody");
					
			if(jbody.has("feeinfo")){
				jaccounts=new JSONObject();
				JSONObject feeinfo=jbody.getJSONObject("feeinfo");
				
				@SuppressWarnings("unchecked")
				Iterator<String> keys=feeinfo.keys();
				String key;
				JSONArray listcommparticipant=new JSONArray();
			
				
				
				while(keys.hasNext()){
					key=keys.next();
					
					JSONObject jcomm=new JSONObject();
					
					// Only the parties of the fee split are entries; status, charge and account-detail keys are skipped.
					if(java.util.Arrays.asList("fee","agent","ceva","bank","superagent","vat","subagent","thirdparty").contains(key)){
						
						// Only the exact string "0" is skipped, so "0.00" would still produce an
						// entry. Example: {fee:10, bank:4, agent:0} yields entries for fee
						// (WAL_FLOATAC) and bank (CUSBANKCOMM).
						if(!"0".equals(feeinfo.getString(key))){
						jcomm.put("comm", feeinfo.getString(key));	
						jcomm.put("name", key);
						switch(key){
						
						case "fee":
							jcomm.put("accountno", WAL_FLOATAC); 
							break;
						case "bank":
							jcomm.put("accountno", CUSBANKCOMM);
							break;
						case "vat":
							jcomm.put("accountno", CUSVATCOMM); 
							break;
						case "ceva":
							jcomm.put("accountno", CUSCEVACOMM); 
							break;			
						case "thirdparty":
							
							 //CUSWAL2OTHAC|9812152204	CUSPAYBILL|9812152205
							 
							if("CUSWAL2OTHAC".equals(jbody.getString("servicecode"))){
								jcomm.put("accountno", CUSNIBBSCOMM);
							} else if("CUSPAYBILL".equals(jbody.getString("servicecode"))){  
								jcomm.put("accountno", CUSPAYBILLCOMM);
							}
							break;	
						// Listed parties with no case of their own (agent, superagent, subagent)
						// get the ERROR constant as accountno.
						default:
							jcomm.put("accountno", ERROR);
							
						}
						
						listcommparticipant.put(jcomm);
						}
						
					}
					
					
				}
				
				
				// Entries appear in the order that feeinfo.keys() returned them.
				jaccounts.put("accounts", listcommparticipant);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jaccounts;
		
	}

	
}
