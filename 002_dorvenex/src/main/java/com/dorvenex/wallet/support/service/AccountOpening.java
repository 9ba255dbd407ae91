/*
 * Registers wallet customers and looks up customer and account data over JDBC, taking and
 * returning org.json objects whose "respcode"/"respdesc" pair reports the outcome, with "00"
 * meaning success. walletreg checks the body with validateRequest, calls a stored procedure and
 * records the request and response through LogTransaction.nonfincall. The three lookup methods
 * find a customer by the request's "mobileno" and then query profile and account rows. Each method
 * opens its own connection from ConnectionHelper and closes what it opened in a finally block, so
 * calls share only the static logger. Each response starts preset to "78" Service Error and is
 * overwritten as steps complete.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountOpening {

	/**
	 * Shared by all methods; walletreg prefixes its debug lines with "userid|flowid|" taken from
	 * the request header.
	 */
	static Logger log = Logger.getLogger(AccountOpening.class);

	/**
	 * Expects "jheader" (userid, flowid, channel) and "jbody" in the request. Returns the
	 * validation response as is when a check fails, "00" with "accountno" when the procedure
	 * reports success, "01" with the procedure's text otherwise, and the "78" preset when an
	 * exception occurs before either is set.
	 */
	public static JSONObject walletreg(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		Connection connection = null;
		JSONObject jresponse = new JSONObject();
		String insQRY = "";
		CallableStatement cstmt = null;
		try {
			// Preset first so that a missing key or SQL error caught below returns this pair.
			jresponse.put("respcode", "78");
			jresponse.put("respdesc", "Service Error");

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// getString throws if userid or flowid is absent, which lands in the catch block and
			// returns the "78" preset.
			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";
			log.debug(jlog + "jrequest->" + jrequest);

			// Validation runs before any connection is opened, so a rejected body never reaches
			// the database.
			JSONObject vresponse = validateRequest(jbody);
			if (("00").equals(vresponse.getString("respcode"))) {

				String restData = "";

				// Parameters 1 to 15 are inputs; parameter 16 is registered below as the VARCHAR
				// output.
				insQRY = "{call WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
				connection = ConnectionHelper.getConnection();
				cstmt = connection.prepareCall(insQRY);

				cstmt.setString(1, jbody.getString("fname"));
				// Optional fields fall back to an empty string, while mobileno, opencatg,
				// servicecode, acopenid and catgvalue are read with getString and throw when
				// absent.
				cstmt.setString(2, jbody.has("mname") ? jbody.getString("mname") : "");
				cstmt.setString(3, jbody.has("lname") ? jbody.getString("lname") : "");
				cstmt.setString(4, jbody.getString("gender"));
				cstmt.setString(5, jbody.has("email") ? jbody.getString("email") : "");
				cstmt.setString(6, jbody.getString("dob"));
				String address = jbody.has("address") ? jbody.getString("address") : "";
				String state = jbody.has("state") ? jbody.getString("state") : "";
				String residential_lga = jbody.has("residential_lga") ? jbody.getString("residential_lga") : "";
				String nationality = jbody.has("nationality") ? jbody.getString("nationality") : "";
				String mother_maiden_name = jbody.has("mother_maiden_name") ? jbody.getString("mother_maiden_name")
						: "";
				String identification_type = jbody.has("identification_type") ? jbody.getString("identification_type")
						: "";
				// remaining customer details are passed as one pipe-separated value
				restData = address + "|" + state + "|" + residential_lga + "|" + nationality + "|" + mother_maiden_name
						+ "|" + identification_type;
				// With address "A", state "B" and the other four keys missing, the value sent is
				// "A|B||||".
				cstmt.setString(7, restData);
				cstmt.setString(8, jbody.getString("mobileno"));
				cstmt.setString(9, jheader.getString("userid"));
				cstmt.setString(10, jbody.getString("opencatg"));
				cstmt.setString(11, jbody.getString("servicecode"));
				cstmt.setString(12, jbody.getString("acopenid"));
				cstmt.setString(13, jbody.getString("catgvalue"));
				cstmt.setString(14, jheader.getString("channel"));
				// Parameter 15 is the same literal on every call.
				cstmt.setString(15, "AGENT");

				cstmt.registerOutParameter(16, Types.VARCHAR);
				cstmt.executeQuery();
				// on success the out parameter reads "<accountno>-<description>"
				if (!cstmt.getString(16).contains("SUCCESS")) {
					jresponse.put("respcode", "01");
					jresponse.put("respdesc", cstmt.getString(16));
				} else {
					jresponse.put("respcode", "00");
					// Splitting on "-" turns "1234-SUCCESS" into accountno "1234" and respdesc
					// "SUCCESS"; only the first two pieces are used, so text after a second hyphen
					// is dropped.
					jresponse.put("respdesc", cstmt.getString(16).split("-")[1]);
					jresponse.put("accountno", cstmt.getString(16).split("-")[0]);
				}
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				// Logged after the result is set, so the record holds the same response the caller
				// receives.
				LogTransaction.nonfincall(jrequest, jresponse);
			} else {
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + vresponse);
				LogTransaction.nonfincall(jrequest, vresponse);
				return vresponse;
			}
		} catch (Exception e) {
			// The caller gets whatever jresponse holds at this point, normally the "78" preset,
			// but the finished result if LogTransaction.nonfincall is what threw.
			e.printStackTrace();
			return jresponse;
		} finally {
			// Runs on every exit, including the early validation return, when cstmt and connection
			// are still null.
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	/**
	 * Matches "mobileno" against contact numbers of customers whose CUST_TYPE is W or B, in three
	 * steps: count, fetch the customer code, then read profile and account rows. Returns "01" No
	 * Record Available when the count is zero, "00" with profile fields and an "accountinfo"
	 * array, or "02" after an exception.
	 */
	public JSONObject walletCustomerDetails(JSONObject request) {

		Connection connection = null;
		JSONObject responseJson = new JSONObject();
		String query = "", query1 = "", detQry = "", detQry1 = "", ip = "";
		PreparedStatement Pstmt = null, Pstmt1 = null;
		ResultSet rs = null, rs1 = null;
		JSONObject resultJson = null;
		JSONArray accJson = null;
		boolean check = false;
		try {
			System.out.println("\request rezched....." + request.toString());

			responseJson.put("respcode", "78");
			responseJson.put("respdesc", "Service Error");

			// The count gates the remaining queries; a zero leaves check false and the "01" reply
			// in place.
			query1 = "select COUNT(*) from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI where MCI.CUST_ID=MCM.id  and  MCI.MOBILE_NUMBER=? AND MCM.CUST_TYPE in ('W','B')";
			connection = ConnectionHelper.getConnection();

			Pstmt = connection.prepareStatement(query1);
			Pstmt.setString(1, request.getString("mobileno"));
			rs = Pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) == 0) {
					responseJson.put("respcode", "01");
					responseJson.put("respdesc", "No Record Available");
					check = false;
				} else {
					check = true;
				}
			}
			// Closed here because Pstmt and rs are reassigned for the customer-code query.
			Pstmt.close();
			rs.close();

			if (check) {
				query = "select MCM.CUSTOMER_CODE from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI where MCI.CUST_ID=MCM.id  and  MCI.MOBILE_NUMBER=? AND MCM.CUST_TYPE in ('W','B')";

				Pstmt = connection.prepareStatement(query);
				Pstmt.setString(1, request.getString("mobileno"));
				rs = Pstmt.executeQuery();
				System.out.println(query);
				// If this query returns no row the response keeps the "78" preset even though the
				// count was non-zero.
				if (rs.next()) {
					detQry = "SELECT CM.CUSTOMER_CODE,CM.FIRST_NAME,CM.MIDDLE_NAME,CM.LAST_NAME,CI.MOBILE_NUMBER,to_char(CM.DOB,'dd-mm-yyyy'), CM.EMAILID,CM.GENDER,to_char(CM.DATE_CREATED,'DD-MM-YYYY HH24:MI:SS'),DECODE(CM.STATUS,'A','Active','L','Blocked'),CM.W_PRD_CODE,CM.W_PRD_DESC FROM MOB_CUSTOMER_MASTER CM,MOB_CONTACT_INFO CI WHERE CM.ID=CI.CUST_ID AND CM.CUSTOMER_CODE=?";
					System.out.println(detQry);
					Pstmt1 = connection.prepareStatement(detQry);
					// rs is left open because its first column is read again to bind the account
					// query.
					Pstmt1.setString(1, rs.getString(1));
					rs1 = Pstmt1.executeQuery();
					if (rs1.next()) {
						responseJson.put("customerid", rs1.getString(1));
						responseJson.put("fname", rs1.getString(2));
						responseJson.put("mname", rs1.getString(3));
						responseJson.put("lname", rs1.getString(4));
						responseJson.put("mobileno", rs1.getString(5));
						responseJson.put("dob", rs1.getString(6));
						responseJson.put("emailid", rs1.getString(7));
						responseJson.put("gender", rs1.getString(8));
						responseJson.put("createdate", rs1.getString(9));
						responseJson.put("status", rs1.getString(10));
						// Product and daily limit are fixed literals; columns 11 and 12 selected
						// above are not read.
						responseJson.put("product", "WALPRD");
						responseJson.put("perdayLimit", "50000");

					}
					Pstmt1.close();
					rs1.close();

					// DECODE maps status codes to labels and yields null for codes not listed;
					// accounts are matched through the customer's ID found by CUSTOMER_CODE.
					detQry1 = "select ACCT_NO,nvl(ACCT_NAME,'-'),decode(ACCT_STATUS,'A','Active','L','De-Active','F','Active','N','Un-Authorize','MU','De-Active'),BALANCE,rownum from WALLET_ACCT_DATA where CUST_ID in (select ID from MOB_CUSTOMER_MASTER where CUSTOMER_CODE=?)";
					System.out.println(detQry1);
					Pstmt1 = connection.prepareStatement(detQry1);
					Pstmt1.setString(1, rs.getString(1));
					rs1 = Pstmt1.executeQuery();
					accJson = new JSONArray();

					// Only the first account row is read, so "accountinfo" holds zero or one
					// entry.
					if (rs1.next()) {
						resultJson = new JSONObject();
						resultJson.put("accountno", rs1.getString(1));
						resultJson.put("accountname", rs1.getString(2));
						resultJson.put("status", rs1.getString(3));
						resultJson.put("balance", rs1.getString(4));
						accJson.put(resultJson);

					}
					// "00" is set even when the profile query found no row, in which case the
					// profile fields are absent.
					responseJson.put("accountinfo", accJson);
					responseJson.put("respcode", "00");
					responseJson.put("respdesc", "SUCCESS");

				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			try {
				if (connection != null) {
					// If rollback throws, the inner catches return the response without the "02"
					// pair, so it still holds the preset or any fields already added.
					connection.rollback();
				}
				responseJson.put("respcode", "02");
				responseJson.put("respdesc", "Internal Error Occured While Executing.");
				return responseJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
				return responseJson;
			} catch (Exception e1) {
				e1.printStackTrace();
				return responseJson;
			}
		} finally {
			ConnectionHelper.closeConnection(connection);
			ConnectionHelper.closePreparedStatement(Pstmt);
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(Pstmt1);
			ConnectionHelper.closeResultSet(rs1);

		}

		return responseJson;
	}

	/**
	 * Follows the same count-then-fetch flow as walletCustomerDetails, but only for APP_TYPE
	 * 'MOBILE' and without account data. Middle and last names come back as a single space when
	 * null, and DOB uses dd/mm/yyyy.
	 */
	public JSONObject mobileCustomerDetails(JSONObject request) {

		Connection connection = null;
		JSONObject responseJson = new JSONObject();
		String query = "", query1 = "", detQry = "", detQry1 = "", ip = "";
		PreparedStatement Pstmt = null, Pstmt1 = null;
		ResultSet rs = null, rs1 = null;
		JSONObject resultJson = null;
		String customerid = "";

		boolean check = false;
		try {
			System.out.println("\request rezched....." + request.toString());

			responseJson.put("respcode", "78");
			responseJson.put("respdesc", "Service Error");

			query1 = "select COUNT(*) from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI  where MCI.CUST_ID=MCM.id  and ( upper(MCM.USER_ID)=upper(?) or MOBILE_NUMBER=? ) and APP_TYPE='MOBILE'";
			connection = ConnectionHelper.getConnection();

			Pstmt = connection.prepareStatement(query1);
			// The same value binds both placeholders, so "mobileno" may carry either a user id,
			// compared case-insensitively, or a mobile number.
			Pstmt.setString(1, request.getString("mobileno"));
			Pstmt.setString(2, request.getString("mobileno"));

			rs = Pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) == 0) {
					responseJson.put("respcode", "01");
					responseJson.put("respdesc", "No Record Available");
					check = false;
				} else {
					check = true;
				}
			}

			if (check) {
				query = "select MCM.CUSTOMER_CODE from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI  where MCI.CUST_ID=MCM.id  and ( upper(MCM.USER_ID)=upper(?) or MOBILE_NUMBER=? ) and APP_TYPE='MOBILE'";

				Pstmt1 = connection.prepareStatement(query);
				Pstmt1.setString(1, request.getString("mobileno"));
				Pstmt1.setString(2, request.getString("mobileno"));

				rs1 = Pstmt1.executeQuery();
				if (rs1.next()) {
					// customerid stays empty when no row comes back, and the detail query below
					// then runs with an empty code.
					customerid = rs1.getString(1);
				}
				Pstmt1.close();
				rs1.close();

				detQry = "SELECT CM.CUSTOMER_CODE,CM.FIRST_NAME,NVL(CM.MIDDLE_NAME,' '),NVL(CM.LAST_NAME,' '),CI.MOBILE_NUMBER,to_char(CM.DOB,'dd/mm/yyyy'), CM.EMAILID,CM.GENDER,to_char(CM.DATE_CREATED,'DD-MM-YYYY HH24:MI:SS'),DECODE(CM.STATUS,'A','Active','L','Blocked'),CM.M_PRD_CODE,CM.M_PRD_DESC FROM MOB_CUSTOMER_MASTER CM,MOB_CONTACT_INFO CI WHERE CM.ID=CI.CUST_ID AND CM.CUSTOMER_CODE=?";
				System.out.println(detQry);
				System.out.println(customerid);
				Pstmt1 = connection.prepareStatement(detQry);
				Pstmt1.setString(1, customerid);
				rs1 = Pstmt1.executeQuery();
				if (rs1.next()) {
					responseJson.put("customerid", rs1.getString(1));
					responseJson.put("fname", rs1.getString(2));
					responseJson.put("mname", rs1.getString(3));
					responseJson.put("lname", rs1.getString(4));
					responseJson.put("mobileno", rs1.getString(5));
					responseJson.put("dob", rs1.getString(6));
					responseJson.put("emailid", rs1.getString(7));
					responseJson.put("gender", rs1.getString(8));
					responseJson.put("createdate", rs1.getString(9));

					responseJson.put("status", rs1.getString(10));
				}
				Pstmt1.close();
				rs1.close();
				// "00" is set whether or not the detail query found a row.
				responseJson.put("respcode", "00");
				responseJson.put("respdesc", "SUCCESS");

			}
		} catch (Exception e) {

			e.printStackTrace();
			try {
				if (connection != null) {
					connection.rollback();
				}
				responseJson.put("respcode", "02");
				responseJson.put("respdesc", "Internal Error Occured While Executing.");
				return responseJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
				return responseJson;
			} catch (Exception e1) {
				e1.printStackTrace();
				return responseJson;
			}
		} finally {
			ConnectionHelper.closeConnection(connection);
			ConnectionHelper.closePreparedStatement(Pstmt);
			ConnectionHelper.closeResultSet(rs);

		}

		return responseJson;
	}

	/**
	 * Looks up the customer code in the WALLET_ tables by user id or mobile number, then reads the
	 * customer's wallet accounts into a "txndetails" object. Returns "00" only when an account row
	 * is found, "78" otherwise, and "02" after an exception.
	 */
	public JSONObject miniStatementDetails(JSONObject request) {

		Connection connection = null;
		JSONObject responseJson = new JSONObject();
		String query = "", detQry = "", detQry1 = "", ip = "";
		PreparedStatement Pstmt = null;
		ResultSet rs = null;
		JSONObject resultJson = null;
		JSONObject accJson = null;
		String customerid = "";
		try {
			System.out.println("\request rezched....." + request.toString());

			// This preset "78" stays when no account is found.
			responseJson.put("respcode", "78");
			responseJson.put("respdesc", "Service Error");

			query = "select MCM.CUSTOMER_CODE from WALLET_CUSTOMER_MASTER MCM , WALLET_CONTACT_INFO MCI  where MCI.CUST_ID=MCM.id  and ( upper(MCM.USER_ID)=upper(?) or MOBILE_NUMBER=? ) and APP_TYPE='WALLET'";
			connection = ConnectionHelper.getConnection();

			Pstmt = connection.prepareStatement(query);
			Pstmt.setString(1, request.getString("mobileno"));
			Pstmt.setString(2, request.getString("mobileno"));

			rs = Pstmt.executeQuery();
			if (rs.next()) {
				// customerid stays empty when no customer matches, and the account query then
				// binds the empty code.
				customerid = rs.getString(1);
			}
			Pstmt.close();
			rs.close();
			detQry1 = "select ACCT_NO,nvl(ACCT_NAME,' '),decode(ACCT_STATUS,'A','Active','L','De-Active','F','Active','N','Un-Authorize','MU','De-Active'),BALANCE,rownum from WALLET_ACCT_DATA where CUST_ID=(select ID from WALLET_CUSTOMER_MASTER where CUSTOMER_CODE=?) AND APP_TYPE='WALLET'";
			Pstmt = connection.prepareStatement(detQry1);
			Pstmt.setString(1, customerid);
			rs = Pstmt.executeQuery();
			accJson = new JSONObject();
			if (rs.next()) {
				resultJson = new JSONObject();
				resultJson.put("accountno", rs.getString(1));
				resultJson.put("accountname", rs.getString(2));
				resultJson.put("status", rs.getString(3));
				resultJson.put("balance", rs.getString(4));
				// Keys the entry by the rownum column, so one account yields "txndetails" of {"1":
				// {...}}.
				accJson.put(rs.getString(5), resultJson);
				responseJson.put("respcode", "00");
				responseJson.put("respdesc", "SUCCESS");

			}
			// Added on both outcomes, as an empty object when no account row was read.
			responseJson.put("txndetails", accJson);
		} catch (Exception e) {

			e.printStackTrace();
			try {
				if (connection != null) {
					connection.rollback();
				}
				responseJson.put("respcode", "02");
				responseJson.put("respdesc", "Internal Error Occured While Executing.");
				return responseJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
				return responseJson;
			} catch (Exception e1) {
				e1.printStackTrace();
				return responseJson;
			}
		} finally {
			ConnectionHelper.closeConnection(connection);
			ConnectionHelper.closePreparedStatement(Pstmt);
			ConnectionHelper.closeResultSet(rs);

		}

		return responseJson;
	}

	/**
	 * Checks that fname, gender, dob and mobileno are present and not blank after trimming. Every
	 * check runs and a later failure overwrites an earlier one, so a body missing both fname and
	 * mobileno gets "43" Mobile Number is Mandatory. dob and mobileno share code "43" and differ
	 * only in respdesc.
	 */
	private static JSONObject validateRequest(JSONObject jbody) throws JSONException {
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		if (!(jbody.has("fname") && jbody.getString("fname").trim().length() != 0)) {
			jresponse.put("respcode", "41");
			jresponse.put("respdesc", "First Name is Mandatory");
		}
		if (!(jbody.has("gender") && jbody.getString("gender").trim().length() != 0)) {
			jresponse.put("respcode", "42");
			jresponse.put("respdesc", "gender is Mandatory");
		}
		if (!(jbody.has("dob") && jbody.getString("dob").trim().length() != 0)) {
			jresponse.put("respcode", "43");
			jresponse.put("respdesc", "Date of Birth is Mandatory");
		}
		if (!(jbody.has("mobileno") && jbody.getString("mobileno").trim().length() != 0)) {
			jresponse.put("respcode", "43");
			jresponse.put("respdesc", "Mobile Number is Mandatory");
		}

		return jresponse;
	}
}
