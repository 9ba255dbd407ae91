/*
 * Fetches fee and commission splits from stored procedures and returns them as JSON. The first
 * three methods make the same eleven-slot PGETWALLETTXNSETTINGS.pFeeCheck call, with seven inputs
 * and four outputs, then split the returned dash-separated string into named fields. They differ
 * in whether they read eight or nine segments, and in whether the ninth is published as chargetype
 * or chargeto. getBillpayFeeDetails instead calls PAYBILLFEECHECKINGPROC with a bill category and
 * biller id, and reads nine segments. Each method opens and closes its own connection and starts
 * from a "99" reply that stays in place if any step throws.
 */
package com.dorvenex.unionbank.product;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class FeeDetails {

	private static Logger logger = Logger.getLogger(FeeDetails.class);

	/**
	 * Inputs come from jheader (userid, channel) and jbody (operator, servicecode, txnamount,
	 * custtype), each upper-cased except the amount; a missing key throws JSONException, which is
	 * caught below with the "99" reply kept.
	 */
	public static JSONObject getFeeDetails(JSONObject jrequest) {
		CallableStatement cstmt = null;
		JSONObject resp = new JSONObject();
		String txnAmt = "0";
		Connection conn=null;
		try {
			resp.put("respcode", "99");
			resp.put("respdesc", "Fee fetching Error");

			JSONObject  jheader = jrequest.getJSONObject("jheader");
			JSONObject  jbody = jrequest.getJSONObject("jbody");

			conn=ConnectionHelper.getConnection();
			cstmt = conn.prepareCall("{call PGETWALLETTXNSETTINGS.pFeeCheck(?,?,?,?,?,?,?,?,?,?,?)}");
			// The amount is passed to slot 6 as the string it arrived as, with no numeric
			// conversion, so its format is left to the procedure.
			txnAmt = jbody.getString("txnamount");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jheader.getString("channel").toUpperCase());
			cstmt.setString(3, jbody.getString("operator").toUpperCase());
			cstmt.setString(4, jbody.getString("servicecode").toUpperCase());
			// Slot 5 is sent as an empty string by each pFeeCheck caller in this class.
			cstmt.setString(5, "");
			cstmt.setString(6, txnAmt);
			cstmt.setString(7, jbody.getString("custtype").toUpperCase());

			cstmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(10, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(11, java.sql.Types.NUMERIC);
			cstmt.executeQuery();
			// Slot 9 holds the fee breakdown, slot 10 the message returned to the caller on
			// failure, and slot 11 the numeric status; getInt yields 0 when the status is SQL
			// NULL, which counts as success below.
			String feestr = cstmt.getString(8);
			String retStr = cstmt.getString(9);
			String errorMsg = cstmt.getString(10);
			int retVal = cstmt.getInt(11);

			System.out.println("[FeeDetails] [USER ID "+jheader.getString("userid").toUpperCase()+"] RetVal ["+retVal+"] RetStr ["+errorMsg+"]");

			// A negative status becomes respcode "41" with the procedure's own message; zero or
			// positive is treated as success.
			if (retVal<0) {

				resp.put("respcode", "41");
				resp.put("respdesc", errorMsg);
			}
			else {
				// Positional format: fee-agent-ceva-bank-superagent-vat-subagent-thirdparty.
				// Example: "10-2-1-1-0.5-1.5-0-0" yields fee "10", agent "2", superagent "0.5",
				// vat "1.5". Note that subagent comes before thirdparty. Fewer than eight segments
				// throws ArrayIndexOutOfBoundsException, which is caught below, so the reply stays
				// "99".
				String amt[] = retStr.split("-");
				String fee = null;
				String agentcomm = null;
				String cevacomm = null;
				String bankcomm = null;
				String superagent = null;
				String vat = null;
				String thirdparty = null;
				String subagent = null;
				fee = amt[0];
				agentcomm = amt[1];
				cevacomm = amt[2];
				bankcomm = amt[3];
				superagent = amt[4];
				vat = amt[5];
				subagent = amt[6];
				thirdparty = amt[7];
				resp.put("fee", fee);
				resp.put("agent", agentcomm);
				resp.put("ceva", cevacomm);
				resp.put("bank", bankcomm);
				resp.put("superagent", superagent);
				resp.put("vat", vat);
				resp.put("subagent", subagent);
				resp.put("thirdparty", thirdparty);
				// Written only after every field is set, so a failed parse can leave some fields
				// in the reply but never alongside "00".
				resp.put("respcode", "00");
				resp.put("respdesc", "SUCCESS");

			}
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Exception e) {

			e.printStackTrace();
		}	finally{	
			// Runs on every path, including the exception paths, so the statement and connection
			// are released for each call.
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}
		// Returned on every path; callers must read respcode, since no exception leaves this
		// method.
		return resp;
	}


	/**
	 * Same pFeeCheck call and inputs as getFeeDetails; the difference is a ninth breakdown
	 * segment, published as chargetype.
	 */
	public static JSONObject getCommonModeFeeDetails(JSONObject jrequest) {
		CallableStatement cstmt = null;
		JSONObject resp = new JSONObject();
		String txnAmt = "0";
		Connection conn=null;
		try {
			resp.put("respcode", "99");
			resp.put("respdesc", "Fee fetching Error");

			JSONObject  jheader = jrequest.getJSONObject("jheader");
			JSONObject  jbody = jrequest.getJSONObject("jbody");

			conn=ConnectionHelper.getConnection();
			cstmt = conn.prepareCall("{call PGETWALLETTXNSETTINGS.pFeeCheck(?,?,?,?,?,?,?,?,?,?,?)}");
			txnAmt = jbody.getString("txnamount");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jheader.getString("channel").toUpperCase());
			cstmt.setString(3, jbody.getString("operator").toUpperCase());
			cstmt.setString(4, jbody.getString("servicecode").toUpperCase());
			cstmt.setString(5, "");
			cstmt.setString(6, txnAmt);
			cstmt.setString(7, jbody.getString("custtype").toUpperCase());


			cstmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(10, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(11, java.sql.Types.NUMERIC);
			cstmt.executeQuery();
			String feestr = cstmt.getString(8);
			String retStr = cstmt.getString(9);
			String errorMsg = cstmt.getString(10);
			int retVal = cstmt.getInt(11);

			System.out.println("[FeeDetails] [USER ID "+jheader.getString("userid").toUpperCase()+"] RetVal ["+retVal+"] RetStr ["+errorMsg+"]");

			if (retVal<0) {

				resp.put("respcode", "41");
				resp.put("respdesc", errorMsg);
			}
			else {
				// Expects at least nine dash-separated segments; with only eight, amt[8] throws
				// and the reply stays "99" even though the status was non-negative.
				String amt[] = retStr.split("-");
				String fee = null;
				String agentcomm = null;
				String cevacomm = null;
				String bankcomm = null;
				String superagent = null;
				String vat = null;
				String thirdparty = null;
				String subagent = null;
				String chargetype = null;

				fee = amt[0];
				agentcomm = amt[1];
				cevacomm = amt[2];
				bankcomm = amt[3];
				superagent = amt[4];
				vat = amt[5];
				subagent = amt[6];
				thirdparty = amt[7];
				chargetype = amt[8];

				resp.put("fee", fee);
				resp.put("agent", agentcomm);
				resp.put("ceva", cevacomm);
				resp.put("bank", bankcomm);
				resp.put("superagent", superagent);
				resp.put("vat", vat);
				resp.put("subagent", subagent);
				resp.put("thirdparty", thirdparty);
				resp.put("chargetype", chargetype);

				resp.put("respcode", "00");
				resp.put("respdesc", "SUCCESS");

			}
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Exception e) {

			e.printStackTrace();
		}	finally{	
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}

		return resp;
	}
	
	/**
	 * Same call as getCommonModeFeeDetails, except that the connection is opened before the
	 * request is read and the ninth segment is returned under chargeto instead of chargetype.
	 */
	public static JSONObject getFeeDetails2v(JSONObject jrequest) {
		CallableStatement cstmt = null;
		JSONObject resp = new JSONObject();
		String txnAmt = "0";
		Connection conn=null;
		try {
			resp.put("respcode", "99");
			resp.put("respdesc", "Fee fetching Error");

			conn=ConnectionHelper.getConnection();
			JSONObject  jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

			cstmt = conn.prepareCall("{call PGETWALLETTXNSETTINGS.pFeeCheck(?,?,?,?,?,?,?,?,?,?,?)}");
			txnAmt = jbody.getString("txnamount");
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, jheader.getString("channel").toUpperCase());
			cstmt.setString(3, jbody.getString("operator").toUpperCase());
			cstmt.setString(4, jbody.getString("servicecode").toUpperCase());
			cstmt.setString(5, "");
			cstmt.setString(6, txnAmt);
			cstmt.setString(7, jbody.getString("custtype").toUpperCase());


			cstmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(10, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(11, java.sql.Types.NUMERIC);
			cstmt.executeQuery();
			String feestr = cstmt.getString(8);
			String retStr = cstmt.getString(9);
			String errorMsg = cstmt.getString(10);
			int retVal = cstmt.getInt(11);

			System.out.println("[FeeDetails] [USER ID "+jheader.getString("userid").toUpperCase()+"] RetVal ["+retVal+"] RetStr ["+errorMsg+"]");

			if (retVal<0) {

				resp.put("respcode", "41");
				resp.put("respdesc", errorMsg);
			}
			else {
				String amt[] = retStr.split("-");
				String fee = null;
				String agentcomm = null;
				String cevacomm = null;
				String bankcomm = null;
				String superagent = null;
				String vat = null;
				String thirdparty = null;
				String subagent = null;
				String chargeto = null;

				fee = amt[0];
				agentcomm = amt[1];
				cevacomm = amt[2];
				bankcomm = amt[3];
				superagent = amt[4];
				vat = amt[5];
				subagent = amt[6];
				thirdparty = amt[7];
				// Ninth segment, for example "X" in "10-2-1-1-0-1-0-0-X", returned under chargeto.
				chargeto = amt[8];

				resp.put("fee", fee);
				resp.put("agent", agentcomm);
				resp.put("ceva", cevacomm);
				resp.put("bank", bankcomm);
				resp.put("superagent", superagent);
				resp.put("vat", vat);
				resp.put("subagent", subagent);
				resp.put("thirdparty", thirdparty);
				resp.put("chargeto", chargeto);

				resp.put("respcode", "00");
				resp.put("respdesc", "SUCCESS");

			}
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}catch (Exception e) {

			e.printStackTrace();
		}	finally{	
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}

		return resp;
	}
	
	
	/**
	 * Bill-payment variant: the inputs are userid, txnamount, and the category and billerid from
	 * jbody.extrainfo, sent to PAYBILLFEECHECKINGPROC, whose outputs sit in slots 5 to 8 rather
	 * than 8 to 11.
	 */
	public static JSONObject getBillpayFeeDetails(JSONObject jrequest) {
		CallableStatement cstmt = null;
		JSONObject resp = new JSONObject();
		String txnAmt = "0";
		Connection conn=null;
		try {
			resp.put("respcode", "99");
			resp.put("respdesc", "Fee fetching Exception");

			JSONObject  jheader = jrequest.getJSONObject("jheader");
			JSONObject  jbody = jrequest.getJSONObject("jbody");

			conn=ConnectionHelper.getConnection();
			cstmt = conn.prepareCall("{call PAYBILLFEECHECKINGPROC(?,?,?,?,?,?,?,?)}");
			txnAmt = jbody.getString("txnamount");
			
			JSONObject extrainfo = null;
			String paybillinfo = "";
			String category = "";
			String billerid = "";
			
			// Without extrainfo the method returns at once with a paybill-specific "99" message,
			// before any parameter is bound; the finally block still closes the statement and
			// connection. Inside extrainfo each key is optional and falls back to an empty string.
			if(!jbody.has("extrainfo")) {
				resp.put("respcode", "99");
				resp.put("respdesc", "Fee fetching Exception for Paybill");
				return resp;
			}else {
				extrainfo = jbody.getJSONObject("extrainfo");
				paybillinfo = extrainfo.has("paybillinfo")?extrainfo.getString("paybillinfo"):"";
				category = extrainfo.has("category")?extrainfo.getString("category"):"";
				billerid = extrainfo.has("billerid")?extrainfo.getString("billerid"):"";
			}
			
			System.out.println("paybill-data->"+jheader.getString("userid")+"|"+txnAmt+"|"+category+"|"+billerid);
			
			cstmt.setString(1, jheader.getString("userid").toUpperCase());
			cstmt.setString(2, txnAmt);
			cstmt.setString(3, category);
			cstmt.setString(4, billerid);
			


			cstmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(6, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(7, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(8, java.sql.Types.NUMERIC);
			cstmt.executeQuery();
			String feestr = cstmt.getString(5);
			String retStr = cstmt.getString(6);
			String errorMsg = cstmt.getString(7);
			// Same status rule as pFeeCheck: a negative status gives "41" with the message from
			// slot 7, and anything else parses the breakdown in slot 6.
			int retVal = cstmt.getInt(8);

			System.out.println("[Paybill-FeeDetails] [USER ID "+jheader.getString("userid").toUpperCase()+"] feestr ["+feestr+"] RetVal ["+retVal+"] RetStr ["+retStr+"]"+" errorMsg ["+errorMsg+"]");

			if (retVal<0) {

				resp.put("respcode", "41");
				resp.put("respdesc", errorMsg);
			}
			else {
				// Nine-segment layout matching getFeeDetails2v, with the ninth segment returned as
				// chargeto.
				String amt[] = retStr.split("-");
				String fee = null;
				String agentcomm = null;
				String cevacomm = null;
				String bankcomm = null;
				String superagent = null;
				String vat = null;
				String thirdparty = null;
				String subagent = null;
				String chargeto = null;

				fee = amt[0];
				agentcomm = amt[1];
				cevacomm = amt[2];
				bankcomm = amt[3];
				superagent = amt[4];
				vat = amt[5];
				subagent = amt[6];
				thirdparty = amt[7];
				chargeto = amt[8];

				resp.put("fee", fee);
				resp.put("agent", agentcomm);
				resp.put("ceva", cevacomm);
				resp.put("bank", bankcomm);
				resp.put("superagent", superagent);
				resp.put("vat", vat);
				resp.put("subagent", subagent);
				resp.put("thirdparty", thirdparty);
				resp.put("chargeto", chargeto);

				resp.put("respcode", "00");
				resp.put("respdesc", "SUCCESS");

			}
		}catch (Exception e) {

			// One catch covers SQL and JSON failures alike: the stack trace is printed and the
			// reply keeps its "99" values.
			e.printStackTrace();
			ConnectionHelper.closeConnection(conn);
		}	finally{	
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(conn);
		}

		return resp;
	}
}
