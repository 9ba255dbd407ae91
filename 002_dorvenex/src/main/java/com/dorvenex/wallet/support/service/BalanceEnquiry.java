/*
 * Answers balance and agent-detail requests by reading the mobile number from the request's
 * "jheader" (or an account number from "jbody"), running one parameterised query, and building a
 * response. Each response carries respcode and respdesc, the echoed jheader and, when rows were
 * found, a jbody. Each method first sets respcode "98", so a caught JSON or SQL exception returns
 * that default instead of propagating. "00" means at least one row matched and "01" means none
 * did. Each call opens its own connection and closes its statement and connection in finally.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.ServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceEnquiry implements ErrorConstants {

	
	/**
	 * Same flow as allBalance, but it inner-joins the commission account table on CUST_ID to add
	 * "combal". A customer without a WALLET_COM_ACCT_DATA row therefore gets "01" rather than a
	 * balance.
	 */
	public static JSONObject allBalancev2(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		try {
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection = ConnectionHelper.getConnection();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			String userid = jheader.getString("userid");
			// The CUST_ID subquery is compared with "=", so a mobile number mapped to more than
			// one customer makes the query fail, and the caught SQLException leaves "98".
			String sql = "select wa.ACCT_NAME,wa.ACCT_NO,wa.BALANCE,wca.BALANCE combal from WALLET_ACCT_DATA wa,  WALLET_COM_ACCT_DATA wca where wa.CUST_ID=(select CUST_ID from AGENT_CONTACT_INFO where MOBILE_NUMBER=?) and wa.cust_id=wca.cust_id";
			System.out.println(sql);
			boolean isAccExists = false;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, userid);
			rs = pstmt.executeQuery();
			JSONObject jbody = new JSONObject();
			JSONArray balances = new JSONArray();

			// Each matching account becomes one entry, so a customer with several wallet accounts
			// gets several entries in "balances".
			while (rs.next()) {
				isAccExists = true;
				JSONObject bal = new JSONObject();
				bal.put("accname", rs.getString("ACCT_NAME"));
				bal.put("accno", rs.getString("ACCT_NO"));
				bal.put("balance", rs.getString("BALANCE"));
				bal.put("combal", rs.getString("combal"));
				balances.put(bal);
			}
			// The flag separates "no rows" from "rows found"; on "01" no jbody is attached, only
			// the echoed jheader.
			if (isAccExists) {

				jbody.put("balances", balances);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jheader);
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "Account Does Not Exists");
				jresponse.put("jheader", jheader);
			}
			System.out.println("Only Agent Balance:" + balances);
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}
	
	
	
	/**
	 * Lists name, number and balance of every wallet account owned by the customer behind jheader
	 * "userid", with no commission data.
	 */
	public static JSONObject allBalance(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		try {
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection = ConnectionHelper.getConnection();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			String userid = jheader.getString("userid");
			String sql = null;
			// Both branches run the same query, but "channel" must still be present: getString
			// throws JSONException for a missing key, which ends the call with "98".
			if ("USSD".equals(jheader.getString("channel"))) {
				sql = "select ACCT_NAME,ACCT_NO,BALANCE from WALLET_ACCT_DATA where CUST_ID=(select CUST_ID from AGENT_CONTACT_INFO where MOBILE_NUMBER=?)";
			} else {
				sql = "select ACCT_NAME,ACCT_NO,BALANCE from WALLET_ACCT_DATA where CUST_ID=(select CUST_ID from AGENT_CONTACT_INFO where MOBILE_NUMBER=?)";
			}
			System.out.println(sql);
			boolean isAccExists = false;
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, userid);
			rs = pstmt.executeQuery();
			JSONObject jbody = new JSONObject();
			JSONArray balances = new JSONArray();

			while (rs.next()) {
				isAccExists = true;
				JSONObject bal = new JSONObject();
				bal.put("accname", rs.getString("ACCT_NAME"));
				bal.put("accno", rs.getString("ACCT_NO"));
				bal.put("balance", rs.getString("BALANCE"));
				balances.put(bal);
			}
			if (isAccExists) {

				jbody.put("balances", balances);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jheader);
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "Account Does Not Exists");
				jresponse.put("jheader", jheader);
			}
			System.out.println("Only Agent Balance:" + balances);
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	/**
	 * Returns account data plus the owner's name, email, account type, product code, mobile number
	 * and commission balance for the user in jheader "userid".
	 */
	public static JSONObject agentEnquiry(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection = ConnectionHelper.getConnection();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			String sql = null;
			// Four-way inner join: the mobile number must match a contact row whose customer has a
			// master record, a wallet account and a commission account, or the result is "01".
			sql = "select wad.ACCT_NAME,wad.ACCT_NO,wad.BALANCE,mcm.FIRST_NAME,mcm.MIDDLE_NAME,mcm.LAST_NAME,mcm.EMAILID,wad.ACCT_TYPE,mcm.M_PRD_CODE,mci.MOBILE_NUMBER,wca.BALANCE combal from WALLET_ACCT_DATA wad,AGENT_CUSTOMER_MASTER mcm, AGENT_CONTACT_INFO mci,WALLET_COM_ACCT_DATA wca where wad.CUST_ID=mcm.ID and  mci.CUST_ID=mcm.ID and mci.cust_id=wca.cust_id and mci.MOBILE_NUMBER=?";
			System.out.println("-->" + sql);
			boolean isAccExists = false;
			// One array entry is built per joined row, so several wallet or commission accounts
			// for one customer multiply the entries.
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, jheader.getString("userid"));
			rs = pstmt.executeQuery();
			JSONObject jbody = new JSONObject();
			JSONArray balances = new JSONArray();

			while (rs.next()) {
				isAccExists = true;
				JSONObject bal = new JSONObject();
				bal.put("accname", rs.getString("ACCT_NAME"));
				bal.put("accno", rs.getString("ACCT_NO"));
				bal.put("balance", rs.getString("BALANCE"));
				bal.put("fname", rs.getString("FIRST_NAME"));
				bal.put("mname", rs.getString("MIDDLE_NAME"));
				bal.put("lname", rs.getString("LAST_NAME"));
				bal.put("emailid", rs.getString("EMAILID"));
				bal.put("accttype", rs.getString("ACCT_TYPE"));
				bal.put("prdcode", rs.getString("M_PRD_CODE"));
				bal.put("mobileno", rs.getString("MOBILE_NUMBER"));
				bal.put("combal", rs.getString("combal"));
				balances.put(bal);
			}
			if (isAccExists) {

				jbody.put("balances", balances);
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("jheader", jheader);
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "Account Does Not Exists");
				jresponse.put("jheader", jheader);
			}
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	/**
	 * Looks up a single account by jbody "accountno" rather than by mobile number; the fields go
	 * straight into jbody rather than into a "balances" array.
	 */
	public static JSONObject accountBalance(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection = ConnectionHelper.getConnection();
			JSONObject reqjbody = jrequest.getJSONObject("jbody");
			String sql = "select ACCT_NAME,ACCT_NO,BALANCE from WALLET_ACCT_DATA where ACCT_NO=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, reqjbody.getString("accountno"));
			rs = pstmt.executeQuery();
			JSONObject jbody = new JSONObject();
			// Only the first matching row is read.
			if (rs.next()) {
				jbody.put("accname", rs.getString("ACCT_NAME"));
				jbody.put("accno", rs.getString("ACCT_NO"));
				jbody.put("balance", rs.getString("BALANCE"));
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				// The jheader is read only here, after the query, so a request without it fails
				// with "98" even when the account exists.
				jresponse.put("jheader", jrequest.getJSONObject("jheader"));
				jresponse.put("jbody", jbody);
			} else {
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "Account Does Not Exists");
				jresponse.put("jheader", jrequest.getJSONObject("jheader"));
			}
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	/**
	 * Builds a sample USSD balance request, with header fields and a servicecode in jbody, then
	 * prints it and the result of ServiceImpl.walletBalance.
	 */
	public static void main(String[] args) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2340000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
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
