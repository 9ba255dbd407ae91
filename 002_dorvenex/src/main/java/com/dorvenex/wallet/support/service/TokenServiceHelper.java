/*
 * Issues and redeems one-time tokens stored in WALLET_FIN_TOKEN. insertToken saves a row with
 * status "O", a reference and a token from CommonHelper.createRandomNumber, and returns both to
 * the caller. validateToken looks that row up by agent id, reference and token, rejects it when
 * its age in minutes exceeds otpexptime, and flips its status to "S" so it matches only once. Both
 * methods report through respcode: "00" success, "01" invalid or expired, "03" no row inserted,
 * "98" internal error.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenServiceHelper implements ErrorConstants{
	
	/**
	 * Expiry limit, compared in validateToken against the token's age in whole minutes as computed
	 * by its query.
	 */
	private static final long otpexptime = 300;

	public static JSONObject insertToken(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		PreparedStatement pstmt = null;
		int count = 0;
		Connection con = null;
		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// REQ_DTTM takes the database clock, which validateToken measures age from; LONGTIME
			// holds the Java epoch milliseconds as text.
			final String insertQuery = "INSERT INTO WALLET_FIN_TOKEN (AFTID,AGENT_ID,CHANNEL,REF_NO,REQ_DTTM,SERVICECODE,STATUS,TOKEN,USER_ID,LONGTIME) "
					+ "VALUES (WAL_FIN_TOK_SEQ.NEXTVAL,?,?,?,sysdate,?,?,?,?,?)";	
			String refid = CommonHelper.createRandomNumber(8L);
			String otp = CommonHelper.createRandomNumber(6L);
			con = ConnectionHelper.getConnection();
			pstmt = con.prepareStatement(insertQuery);
			// Header userid goes to AGENT_ID and jbody custno to USER_ID; validateToken matches on
			// AGENT_ID, so the same header userid has to be sent when redeeming.
			pstmt.setString(1, jheader.getString("userid"));
			pstmt.setString(2, jheader.getString("channel"));
			pstmt.setString(3, refid);
			pstmt.setString(4, jbody.getString("servicecode"));
			pstmt.setString(5, "O");
			pstmt.setString(6, otp);
			pstmt.setString(7,  jbody.getString("custno"));
			pstmt.setString(8, System.currentTimeMillis()+"");
			count = pstmt.executeUpdate();
			// The reference and token are returned only after a row was written; any exception
			// instead yields respcode "98" after a rollback attempt.
			if (count>0) {
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");			
				jresponse.put("refrenceno", refid);	
				jresponse.put("token", otp);		
				
				con.commit();
			}else {
				jresponse.put("respcode", "03");
				jresponse.put("respdesc", "SMS Sending Failed");
			}
		} catch (Exception e) {
			try {
				if (con != null) {
					con.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			try {
				jresponse.put("respcode", "98");
				jresponse.put("respdesc", "Service Internal Error");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		} finally {		
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;	
	}
	
	public static JSONObject validateToken(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs = null;
		String timediff = null;
		try {
			// Starting from the internal-error response means any exception caught below returns
			// "98" with no further handling.
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");			
			connection = ConnectionHelper.getConnection();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");			
			// Age is (sysdate - REQ_DTTM) in days times 1440, rounded; a token created 2.4 minutes
			// ago gives 2. Only rows still in status "O" match, so a redeemed token is not found.
			final String query = "select round((sysdate-REQ_DTTM)* 24 * 60) AS minutes from WALLET_FIN_TOKEN  where AGENT_ID=? and REF_NO=? and TOKEN=? and STATUS='O'";
			System.out.println(query);
			boolean isOtpExists = false;
			pstmt = connection.prepareStatement(query);
			pstmt.setString(1, jheader.getString("userid")); // agentid
			pstmt.setString(2, jbody.getString("refrenceno"));
			pstmt.setString(3, jbody.getString("token"));
			rs = pstmt.executeQuery();
			// If several open rows match, the loop keeps the last row's age.
			while (rs.next()) {
				isOtpExists = true;
				timediff = rs.getString("minutes");
			}
			if (timediff != null) {
				long otptime =  Long.parseLong(timediff);
				long timeimin = otpexptime;
				// A token is expired only when its age exceeds otpexptime; an age of exactly 300
				// still passes.
				if (otptime > timeimin) {					
					jresponse.put("respcode", "01");
					jresponse.put("respdesc", "The one time password provided has expired");
					return jresponse;
				} else {
					if (isOtpExists) {
						// The update repeats the STATUS='O' condition, so if another call redeemed
						// the row after the select, zero rows change and the token is reported
						// invalid.
						final String otpstatusquery = "UPDATE WALLET_FIN_TOKEN set STATUS='S' where AGENT_ID=? and REF_NO=? and TOKEN=? and STATUS='O'";
						pstmt2 = connection.prepareStatement(otpstatusquery);
						pstmt2.setString(1, jheader.getString("userid"));
						pstmt2.setString(2, jbody.getString("refrenceno"));
						pstmt2.setString(3, jbody.getString("token"));
						int updated = pstmt2.executeUpdate();
						if (updated > 0) {
							connection.commit();
							jresponse.put("respcode", "00");
							jresponse.put("respdesc", "Success");
							jresponse.put("refrenceno", jbody.getString("refrenceno"));
						} else {
							jresponse.put("respcode", "01");
							jresponse.put("respdesc", "The one time password provided is invalid");
						}
					}else {	
						jresponse.put("respcode", "01");
						jresponse.put("respdesc", "The one time password provided is invalid");
					}
				}
			} else {
				// No matching open row leaves timediff null, which is reported as an invalid token
				// rather than an expired one.
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "The one time password provided is invalid");
			}
		} catch (JSONException |SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt2);
			ConnectionHelper.closeConnection(connection);

		}
		return jresponse;
	}

}
