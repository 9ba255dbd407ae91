/*
 * Stores and checks one-time tokens in WALLET_FIN_TOKEN. insertToken writes a row with status O
 * that holds a generated reference and token. validateToken looks for the open row with the same
 * header userid, reference and token, and rejects it once it is older than otpexptime seconds.
 * Otherwise it marks the row S, so a token that has passed cannot pass again.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenServiceHelper implements ErrorConstants {
	/**
	 * Token lifetime in seconds, compared with the age computed in validateToken's query.
	 */
	private static final long otpexptime = 300L;

	/**
	 * Returns 00 with refrenceno and token after a committed insert and 03 when no row was
	 * inserted. On any exception it returns the preset 98, with no token. jheader needs userid and
	 * channel; jbody needs servicecode and custno.
	 */
	public static JSONObject insertToken(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		PreparedStatement pstmt = null;
		int count=0;
		Connection con = null;
		try {
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			String query = "INSERT INTO WALLET_FIN_TOKEN (AFTID,AGENT_ID,CHANNEL,REF_NO,REQ_DTTM,SERVICECODE,STATUS,TOKEN,USER_ID,LONGTIME) VALUES (WAL_FIN_TOK_SEQ.NEXTVAL,?,?,?,sysdate,?,?,?,?,?)";
			// refid and otp are returned to the caller and are the two values validateToken later
			// matches on.
			String refid = CommonHelper.createRandomNumber(8);
			String otp = CommonHelper.createRandomNumber(6);
			con = ConnectionHelper.getConnection();
			pstmt = con.prepareStatement(query);
			// The header userid is stored as AGENT_ID, which validateToken matches on, while the
			// body's custno goes to USER_ID. LONGTIME keeps the creation time in epoch
			// milliseconds as text, separate from the REQ_DTTM database date.
			pstmt.setString(1, jheader.getString("userid"));
			pstmt.setString(2, jheader.getString("channel"));
			pstmt.setString(3, refid);
			pstmt.setString(4, jbody.getString("servicecode"));
			pstmt.setString(5, "O");
			pstmt.setString(6, otp);
			pstmt.setString(7, jbody.getString("custno"));
			pstmt.setString(8, System.currentTimeMillis()+"");
			count = pstmt.executeUpdate();
			if (count > 0) {
				con.commit();
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "Success");
				jresponse.put("refrenceno", refid);
				jresponse.put("token", otp);
			}else {
				jresponse.put("respcode", "03");
				jresponse.put("respdesc", "SMS Sending Failed");
			}
		} catch (Exception e) {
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
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");

			connection = ConnectionHelper.getConnection();
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// age of the open token in seconds
			String query = "select round((sysdate-REQ_DTTM)* 24 * 60 * 60) AS seconds from WALLET_FIN_TOKEN  where AGENT_ID=? and REF_NO=? and TOKEN=? and STATUS='O'";
			System.out.println(query);
			boolean isOtpExists = false;
			pstmt = connection.prepareStatement(query);
			pstmt.setString(1, jheader.getString("userid"));
			pstmt.setString(2, jbody.getString("refrenceno"));
			pstmt.setString(3, jbody.getString("token"));
			rs = pstmt.executeQuery();
			// If several open rows match, the last one read sets timediff. A NULL seconds value
			// leaves timediff null, and the token is then reported as invalid.
			while (rs.next()) {
				isOtpExists = true;
				timediff = rs.getString("seconds");
			}
			// Date subtraction gives days, which are scaled by 86400 and rounded. A token issued
			// 301 seconds ago gives 301 > 300 and is expired, while one at exactly 300 still
			// passes.
			if (timediff != null){
				long otptime = Long.parseLong(timediff);
				long timeimin = otpexptime;
				if (otptime > timeimin) {
					jresponse.put("respcode", "01");
					jresponse.put("respdesc", "The one time password provided has expired");
				}else {
					if (isOtpExists) {
						// Setting the row to S uses the token up: the lookup only matches
						// STATUS='O', so a second validation of the same reference and token
						// reports it as invalid.
						String otpstatusquery = "UPDATE WALLET_FIN_TOKEN set STATUS='S' where AGENT_ID=? and REF_NO=? and TOKEN=?";
						pstmt2 = connection.prepareStatement(otpstatusquery);
						pstmt2.setString(1, jheader.getString("userid"));
						pstmt2.setString(2, jbody.getString("refrenceno"));
						pstmt2.setString(3, jbody.getString("token"));
						pstmt2.executeUpdate();
						connection.commit();
						jresponse.put("respcode", "00");
						jresponse.put("respdesc", "Success");
						jresponse.put("refrenceno", jbody.getString("refrenceno"));
					} else {
						jresponse.put("respcode", "01");
						jresponse.put("respdesc", "The one time password provided is invalid");
					}
				}
			}else{
				// No open row matched the userid, reference and token; this includes tokens that
				// were already used.
				jresponse.put("respcode", "01");
				jresponse.put("respdesc", "The one time password provided is invalid");
			}

		}catch (JSONException | SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt2);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}
	
}
