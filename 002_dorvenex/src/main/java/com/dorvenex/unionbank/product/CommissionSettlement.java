/*
 * Settles commission for one account through the pSwipeCommissionIndvAcct stored procedure and
 * turns its numeric status and message outputs into a respcode/respdesc JSON reply.
 */
package com.dorvenex.unionbank.product;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CommissionSettlement {

	private static Logger logger = Logger.getLogger(CommissionSettlement.class);


	/**
	 * Reads accountno, reqdate and txnrefno from jbody and userid from jheader; a missing key or a
	 * database error is caught below and leaves the preset "99" reply.
	 */
	public static JSONObject swipeCommission(JSONObject jrequest) {

		CallableStatement cstmt = null;
		JSONObject resp = new JSONObject();
		Connection conn=null;
		try {
			resp.put("respcode", "99");
			resp.put("respdesc", "Exception While Swiping Commission");
			conn=ConnectionHelper.getConnection();
			JSONObject  jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

			// Fresh reference for this call, made of the "sc" prefix and the JVM nanosecond timer;
			// it goes in slot 3, while the caller's txnrefno goes in slot 4.
			String txnrefno = "sc"+System.nanoTime();

			 cstmt = conn.prepareCall("{call pSwipeCommissionIndvAcct(?,?,?,?,?,?)}");

			cstmt.setString(1, jbody.getString("accountno"));  
			cstmt.setString(2, jbody.getString("reqdate"));
			cstmt.setString(3, txnrefno);
			cstmt.setString(4,jbody.getString("txnrefno"));
			cstmt.registerOutParameter(5, java.sql.Types.NUMERIC);
			cstmt.registerOutParameter(6, java.sql.Types.VARCHAR);
			cstmt.executeQuery();
			int retVal = cstmt.getInt(5);
			String errorMsg = cstmt.getString(6);

			System.out.println("[CommissionSettlement] [USER ID "+jheader.getString("userid").toUpperCase()+"] RetVal ["+retVal+"] RetStr ["+errorMsg+"]");

			// response code is the absolute return value, padded to two digits
			String respcode=Math.abs(retVal)+"";
			// Example: retVal -5 gives "5", padded to "05"; 0 gives "00"; -123 stays "123".
			resp.put("respcode", respcode.length()<2?"0"+respcode:respcode);
			resp.put("respdesc", errorMsg);


		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}	
		finally {
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}

		return resp;
	}
}
