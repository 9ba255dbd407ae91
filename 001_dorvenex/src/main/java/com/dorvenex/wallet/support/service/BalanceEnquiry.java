/*
 * Looks up wallet accounts and their balances in the database and returns them in a JSON envelope
 * holding respcode, respdesc, the echoed jheader and a jbody. allBalance lists every account
 * joined with customer and contact data for one user. accountBalance reads a single account by its
 * number. Both methods preset code 98, so a JSON or SQL failure returns that default; each opens
 * its own connection from ConnectionHelper and releases it in finally. main builds a sample USSD
 * request and sends it through ServiceImpl.walletBalance.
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

public class BalanceEnquiry implements ErrorConstants{

	/**
	 * Requires jrequest.jheader with channel and userid. The same userid value is bound as a
	 * mobile number for USSD and as a case-insensitive user id for any other channel. Returns 00
	 * with a balances array when at least one row matches, and 01 when none do.
	 */
	public static JSONObject allBalance(JSONObject jrequest)
	{
		JSONObject jresponse=new JSONObject();
		Connection connection=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try
		{
			// Preset so that an exception thrown anywhere below leaves the response reporting an
			// internal error rather than an empty object.
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection=ConnectionHelper.getConnection();
			String query="";
			// A request without jheader throws JSONException here, which lands in the catch and
			// keeps code 98.
			JSONObject jheader=jrequest.getJSONObject("jheader");
			// USSD users are looked up by mobile number, other channels by user id
			if("USSD".equals(jheader.getString("channel")))
				query="select wad.ACCT_NAME,wad.ACCT_NO,wad.BALANCE,mcm.FIRST_NAME,mcm.MIDDLE_NAME,mcm.LAST_NAME,mcm.EMAILID,wad.ACCT_TYPE,mcm.M_PRD_CODE,mci.MOBILE_NUMBER from WALLET_ACCT_DATA wad,MOB_CUSTOMER_MASTER mcm, MOB_CONTACT_INFO mci where wad.CUST_ID=(select CUST_ID from MOB_CONTACT_INFO where MOBILE_NUMBER=?) and wad.CUST_ID=mcm.ID and mci.CUST_ID=mcm.ID";
			else
				query="select wad.ACCT_NAME,wad.ACCT_NO,wad.BALANCE,mcm.FIRST_NAME,mcm.MIDDLE_NAME,mcm.LAST_NAME,mcm.EMAILID,wad.ACCT_TYPE,mcm.M_PRD_CODE,mci.MOBILE_NUMBER from WALLET_ACCT_DATA wad,MOB_CUSTOMER_MASTER mcm, MOB_CONTACT_INFO mci where wad.CUST_ID=mcm.ID and  mci.CUST_ID=mcm.ID and upper(mcm.USER_ID)=upper(?)";
			
			System.out.println("-->"+query);
			// Set inside the loop so the 00/01 choice below depends on whether any row was read.
			boolean isAccExists=false;
			pstmt=connection.prepareStatement(query);
			pstmt.setString(1,jheader.getString("userid"));
			rs=pstmt.executeQuery();
			JSONObject jbody=new JSONObject();
			JSONArray balances=new JSONArray();
			// Each joined row becomes one array entry, so a customer with several wallet accounts
			// or contact rows yields several entries. In the USSD query, a subquery matching more
			// than one CUST_ID makes the database raise an error, and the response stays at 98.
			while(rs.next())
			{
				isAccExists=true;
				JSONObject bal=new JSONObject();
				bal.put("accname",rs.getString("ACCT_NAME"));
				bal.put("accno",rs.getString("ACCT_NO"));
				// BALANCE is taken as a string, so the JSON carries the database's text form of
				// the number.
				bal.put("balance",rs.getString("BALANCE"));
				bal.put("fname",rs.getString("FIRST_NAME"));
				bal.put("mname",rs.getString("MIDDLE_NAME"));
				bal.put("lname",rs.getString("LAST_NAME"));
				bal.put("emailid",rs.getString("EMAILID"));
				bal.put("accttype",rs.getString("ACCT_TYPE"));
				bal.put("prdcode",rs.getString("M_PRD_CODE"));
				bal.put("mobileno",rs.getString("MOBILE_NUMBER"));
				balances.put(bal);
			}
			if(isAccExists){
				jbody.put("balances",balances);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				// The request header is echoed back so callers can match the response to their
				// request.
				jresponse.put("jheader", jheader);
				jresponse.put("jbody",jbody);	
			}else{
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "Account Does Not Exists");
				jresponse.put("jheader", jheader);
			}
		}
		catch(JSONException | SQLException e)
		{
			e.printStackTrace();
		}finally{
			// Runs on success and failure alike; pstmt and connection are still null here if
			// getConnection or prepareStatement failed.
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	/**
	 * Reads jbody.accountno and returns that account's name, number and balance under jbody with
	 * code 00, or code 01 when no row has that number. Only the first matching row is used.
	 */
	public static JSONObject accountBalance(JSONObject jrequest)
	{
		JSONObject jresponse=new JSONObject();
		Connection connection=null;
	    PreparedStatement pstmt=null;
	    ResultSet rs=null;
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection=ConnectionHelper.getConnection();
			JSONObject reqjbody=jrequest.getJSONObject("jbody");
			
			String query="select ACCT_NAME,ACCT_NO,BALANCE from WALLET_ACCT_DATA where ACCT_NO=?";
			pstmt=connection.prepareStatement(query);
			pstmt.setString(1,reqjbody.getString("accountno"));
			rs=pstmt.executeQuery();
			JSONObject jbody=new JSONObject();
			if(rs.next())
			{
				jbody.put("accname",rs.getString("ACCT_NAME"));
				jbody.put("accno",rs.getString("ACCT_NO"));
				jbody.put("balance",rs.getString("BALANCE"));
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jrequest.getJSONObject("jheader"));
				jresponse.put("jbody",jbody);
			}
			else
			{
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "Account Does Not Exists");
				jresponse.put("jheader", jrequest.getJSONObject("jheader"));
			}
		}catch(JSONException | SQLException e){
			e.printStackTrace();
		}finally{
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}
	
	/**
	 * Sends a fixed sample request through ServiceImpl.walletBalance instead of calling allBalance
	 * directly, and prints the request and the result.
	 */
	public static void main(String[] args) {
		JSONObject jrequest=new JSONObject();
		try {
			JSONObject jheader=new JSONObject();
			jheader.put("userid", "2343333333333");
			jheader.put("flowid", System.currentTimeMillis()+"");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("servicecode", "ALLBALENQ");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletBalance(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
