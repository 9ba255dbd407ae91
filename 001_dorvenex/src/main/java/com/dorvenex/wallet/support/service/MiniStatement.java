/*
 * Builds a mini statement of a wallet holder's five most recent postings, finding the account from
 * the mobile number carried in jheader.userid. last5AccStatement queries WALLET_FIN_TXN_POSTING
 * through a prepared statement. It returns JSON with respcode, respdesc, the echoed header and,
 * when rows exist, a statement array. main assembles a sample request and prints what
 * ServiceImpl.walletMiniStatement returns for it.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.ServiceImpl;
import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniStatement implements ErrorConstants{
	

	
	/**
	 * The response starts as 98 / Service Internal Error, so any JSON or SQL exception returns
	 * just that pair, without jheader. When rows are found the result is 00 with jbody.statement.
	 * An account with no postings, or no matching account, gives 01 with only the header.
	 */
	public static JSONObject last5AccStatement(JSONObject jrequest){
		JSONObject jresponse = new JSONObject();

		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			jresponse.put("respcode","98");
			jresponse.put("respdesc","Service Internal Error");

			connection = ConnectionHelper.getConnection();

			JSONObject jheader = jrequest.getJSONObject("jheader");
			// The inner query sorts by txn_stamp descending before the outer rownum<6 filter,
			// giving at most the five newest rows; Oracle assigns rownum before ORDER BY at the
			// same level. The subquery must resolve the mobile number to a single account, or
			// Oracle raises an error that is caught below.
			String query="select * from (select amount,drcr_flag,currency,txn_stamp,TXN_EXACT_CODE,NARRATION from WALLET_FIN_TXN_POSTING where ACCOUNT=" +
					"(SELECT WAD.ACCT_NO FROM WALLET_ACCT_DATA WAD,MOB_CONTACT_INFO MCI  WHERE MCI.MOBILE_NUMBER =? AND WAD.CUST_ID=MCI.CUST_ID )" +
					"order by txn_stamp desc ) where  rownum<6";
			System.out.println(query);
			boolean isAccExists = false;

			pstmt = connection.prepareStatement(query);

			pstmt.setString(1,jheader.getString("userid"));

			rs = pstmt.executeQuery();

			JSONObject jbody = new JSONObject();
			JSONObject txn = null;
			JSONArray statement = new JSONArray();
			// Each row becomes one object with every column read as a string; isAccExists records
			// whether at least one row came back.
			while (rs.next()) {
				isAccExists = true;
			    txn = new JSONObject();
				txn.put("amount", rs.getString("amount"));
				txn.put("drcrflag", rs.getString("drcr_flag"));
				txn.put("currency", rs.getString("currency"));
				txn.put("txnstamp", rs.getString("txn_stamp"));
				txn.put("code", rs.getString("TXN_EXACT_CODE"));
				txn.put("narration", rs.getString("NARRATION"));
				statement.put(txn);
			}

			if (isAccExists) {
				jbody.put("statement", statement);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jheader);
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "No Records Exists");
				jresponse.put("jheader", jheader);
			}
		}catch (JSONException | SQLException e) {
			e.printStackTrace();

		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}
	public static void main(String[] args) {
		
		JSONObject jrequest = new JSONObject();
		
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348011111114");
			jheader.put("flowid", System.currentTimeMillis()+"");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "STMT");
			jheader.put("reqid", System.nanoTime()+"");
			
			JSONObject jbody = new JSONObject();
			jbody.put("servicecode", "L5STMT");
			jbody.put("accountno", "1634096912");
			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			
			System.out.println(jrequest);
			
			System.out.println(new ServiceImpl().walletMiniStatement(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
