/*
 * Opens wallet customer accounts and looks up wallet and mobile customers, with one JDBC
 * connection from ConnectionHelper per call, closed in a finally block. The two static
 * registration methods check the JSON body, bind its fields to the
 * WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS procedure, and turn the procedure's text output into
 * respcode, respdesc and accountno. The deposit variant also checks an initial deposit of at least
 * 1000 before registering. After a successful registration it rewrites the same request into a
 * credit and hands it to ServiceImpl.walletTransaction. The instance methods look customers up by
 * mobile number and build profile and account JSON. No state is shared apart from the logger.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.ServiceImpl;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.txn.TxnValidator;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountOpening {
	/**
	 * Shared by every method; the registration methods prefix their debug lines with
	 * "userid|flowid|".
	 */
	static Logger log  =  Logger.getLogger(AccountOpening.class);

	/**
	 * Mutates the caller's request: it adds stime to jheader and custtype to jbody. It returns the
	 * validation response when a mandatory field fails, 00 with accountno on success, or 01 with
	 * the raw procedure text on failure. It returns the 78 default when any step throws.
	 */
	public static JSONObject walletreg(JSONObject jrequest)  {
		long stime = 0;
		stime = System.currentTimeMillis();		
		Connection connection = null;		
		JSONObject jresponse = new JSONObject();
		String insQRY = "";
		CallableStatement cstmt = null;
		try {
			System.out.println("Wallet Account Opening [walletreg]");
			// Set before anything can throw, because the catch block never touches jresponse; any
			// exception after this point returns 78 "Service Error".
			jresponse.put("respcode", "78");
			jresponse.put("respdesc", "Service Error");
			System.out.println("dev.....");

			connection = ConnectionHelper.getConnection();
			System.out.println("Wallet Account Opening [connection]" + connection);

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// The start time is stored on the header, so the request later given to
			// LogTransaction.nonfincall carries it.
			jheader.put("stime", stime);
			jbody.put("custtype", "CUSTOMER");
			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";
					System.out.println( "dev....."+jlog);
			// Logs the masked copy, so the PIN still in jrequest never reaches the debug log.
			log.debug(jlog + "jrequest->" + maskedRequest(jrequest)); 
			JSONObject vresponse = validateRequest(jbody);
			// Only the failure branch acts. Its return still runs the finally block, so the
			// connection opened above is closed and the validation code goes back unchanged.
			if("00".equals(vresponse.getString("respcode"))){
			}else{
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + vresponse);
				LogTransaction.nonfincall(jrequest, vresponse);
				return vresponse;
			}			
		insQRY = "{call WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		if (connection == null) connection = ConnectionHelper.getConnection();
		cstmt = connection.prepareCall(insQRY);
		cstmt.setString(1,jbody.getString("fname"));
		// Optional fields fall back to empty strings. Fields read with plain getString and not
		// checked by validateRequest (opencatg, servicecode, acopenid, catgvalue, channel) throw
		// JSONException when absent, which ends in the catch block with 78.
		cstmt.setString(2,jbody.has("mname")?jbody.getString("mname"):"");
		cstmt.setString(3,jbody.has("lname")?jbody.getString("lname"):"");
		cstmt.setString(4,jbody.getString("gender"));
		cstmt.setString(5,jbody.has("email")?jbody.getString("email"):"");
		cstmt.setString(6,jbody.getString("dob"));
		// pipe-separated: address|state|residential_lga|nationality|mother_maiden_name|identification_type
		String address = jbody.has("address")?jbody.getString("address"):"";
		String state = jbody.has("state")?jbody.getString("state"):"";
		String residential_lga = jbody.has("residential_lga")?jbody.getString("residential_lga"):"";
		String nationality = jbody.has("nationality")?jbody.getString("nationality"):"";
		String mother_maiden_name = jbody.has("mother_maiden_name")?jbody.getString("mother_maiden_name"):"";
		String identification_type = jbody.has("identification_type")?jbody.getString("identification_type"):"";
		// Always six fields and five pipes, even when values are empty; for example, only address
		// "A" and nationality "B" give "A|||B||".
		String restData = address + "|" + state + "|" + residential_lga + "|" + nationality + "|" + mother_maiden_name + "|" + identification_type;
		cstmt.setString(7,restData);
		cstmt.setString(8,jbody.getString("mobileno"));
		cstmt.setString(9, jheader.getString("userid"));
		cstmt.setString(10,jbody.getString("opencatg")); 
		cstmt.setString(11,jbody.getString("servicecode"));
		cstmt.setString(12,jbody.getString("acopenid")); 
		cstmt.setString(13,jbody.getString("catgvalue")); 
		cstmt.setString(14,jheader.getString("channel"));
		cstmt.setString(15,"CUSTOMER");
		// A missing PIN is sent as "-" rather than as an empty string.
		cstmt.setString(16,jbody.has("pin")?jbody.getString("pin"):"-");
		cstmt.registerOutParameter(17, java.sql.Types.VARCHAR); 
		cstmt.executeQuery();
		// Success is detected only by the substring "SUCCESS" in output parameter 17; anything
		// else is passed back as respdesc under code 01.
		if (!cstmt.getString(17).contains("SUCCESS")){					
			jresponse.put("respcode", "01");
			jresponse.put("respdesc", cstmt.getString(17));					
		}else{
			// The output is split on "-": for "12345-SUCCESS", element 0 "12345" becomes accountno
			// and element 1 becomes respdesc. Output with no hyphen throws here before respcode
			// changes, so 78 is returned.
			String respdesc = cstmt.getString(17).split("-")[1];
			String accountno = cstmt.getString(17).split("-")[0];
			jresponse.put("respcode", "00");
			jresponse.put("respdesc",respdesc);
			jresponse.put("accountno", accountno);
		}
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);		
		// Reached only when no exception occurred; thrown paths skip this logging call.
		LogTransaction.nonfincall(jrequest, jresponse);
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(connection);
	}
		return jresponse;
	}
	
	/**
	 * Follows the same validation and procedure call as walletreg, then adds an initial-deposit
	 * check before registration and a credit transaction after it. Deposit rejections are logged
	 * through LogTransaction.logException with the open connection rather than through nonfincall.
	 */
	public static JSONObject walletregWithDeposit(JSONObject jrequest)  {
		long stime = 0;
		stime = System.currentTimeMillis();
		Connection connection = null;		
		JSONObject jresponse = new JSONObject();
		String insQRY = "";
		CallableStatement cstmt = null;
		try {
			// The connection is fetched before the defaults are set, so if getConnection throws,
			// an empty JSON object is returned.
			connection = ConnectionHelper.getConnection();
			jresponse.put("respcode", "78");
			jresponse.put("respdesc", "Service Error");
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			jheader.put("stime", stime);
			jbody.put("custtype", "CUSTOMER");
			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";
			log.debug(jlog + "jrequest->" + maskedRequest(jrequest)); 
			JSONObject vresponse = validateRequest(jbody);
			if("00".equals(vresponse.getString("respcode"))){
			}else{
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + vresponse);
				LogTransaction.nonfincall(jrequest, vresponse);
				return vresponse;
			}
			
			if(!jbody.has("inidepamt")){
				jresponse.put("respcode", "39");
				jresponse.put("respdesc", "Initial Deposit Amount Missing or not Valid");
				LogTransaction.logException(jrequest,jresponse, connection);
				return jresponse;
			}		
			
			// Only a blank cleaned amount is caught here. A non-numeric remainder makes the
			// BigDecimal constructor below throw, which returns 78.
			String inidepamt = TxnValidator.cleanTxnamt(jbody.getString("inidepamt"));
			if(inidepamt.trim().length() == 0){
				jresponse.put("respcode", "39");
				jresponse.put("respdesc", "Initial Deposit Invalid Amount [" + inidepamt + "]");
				LogTransaction.logException(jrequest,jresponse, connection);
				return jresponse;
			}	
			
			BigDecimal inidep = new BigDecimal(inidepamt);
			
			// compareTo ignores scale, so "1000" and "1000.00" pass while "999.99" gets code 38.
			if(inidep.compareTo(new BigDecimal("1000"))<0){
				jresponse.put("respcode", "38");
				jresponse.put("respdesc", "Amount Less Than Initial Deposit [1000N]"); 	
				LogTransaction.logException(jrequest,jresponse, connection);
				return jresponse;				
			}			
		insQRY = "{call WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
		if (connection == null) connection = ConnectionHelper.getConnection();
		cstmt = connection.prepareCall(insQRY);
		cstmt.setString(1,jbody.getString("fname"));
		cstmt.setString(2,jbody.has("mname")?jbody.getString("mname"):"");
		cstmt.setString(3,jbody.has("lname")?jbody.getString("lname"):"");
		cstmt.setString(4,jbody.getString("gender"));
		cstmt.setString(5,jbody.has("email")?jbody.getString("email"):"");
		cstmt.setString(6,jbody.getString("dob"));
		String address = jbody.has("address")?jbody.getString("address"):"";
		String state = jbody.has("state")?jbody.getString("state"):"";
		String residential_lga = jbody.has("residential_lga")?jbody.getString("residential_lga"):"";
		String nationality = jbody.has("nationality")?jbody.getString("nationality"):"";
		String mother_maiden_name = jbody.has("mother_maiden_name")?jbody.getString("mother_maiden_name"):"";
		String identification_type = jbody.has("identification_type")?jbody.getString("identification_type"):"";
		String restData = address + "|" + state + "|" + residential_lga + "|" + nationality + "|" + mother_maiden_name + "|" + identification_type;
		cstmt.setString(7,restData);
		cstmt.setString(8,jbody.getString("mobileno"));
		cstmt.setString(9, jheader.getString("userid"));
		cstmt.setString(10,jbody.getString("opencatg")); 
		cstmt.setString(11,jbody.getString("servicecode")); 
		cstmt.setString(12,jbody.getString("acopenid")); 
		cstmt.setString(13,jbody.getString("catgvalue")); 
		cstmt.setString(14,jheader.getString("channel")); 
		cstmt.setString(15,"CUSTOMER");
		cstmt.setString(16,jbody.has("pin")?jbody.getString("pin"):"-");
		cstmt.registerOutParameter(17, java.sql.Types.VARCHAR); 
		cstmt.executeQuery();
		if (!cstmt.getString(17).contains("SUCCESS")){
			jresponse.put("respcode", "01");
			jresponse.put("respdesc", cstmt.getString(17));					
		}else{
			String respdesc = cstmt.getString(17).split("-")[1];
			String accountno = cstmt.getString(17).split("-")[0];
			
			jresponse.put("respcode", "00");
			jresponse.put("respdesc",respdesc);
			jresponse.put("accountno", accountno);
			
			// Logged here because the registration result and its accountno are replaced by the
			// transaction's response below.
			log.debug(jlog + "Account Opening response|" + jresponse);
			// Reset so that if walletTransaction throws, the caller gets 78 rather than the 00 set
			// just above; on a normal return jresponse is replaced wholesale.
			jresponse.put("respcode", "78");
			jresponse.put("respdesc", "Service Error");
			
			// Processing Account Opening Deposit
			String txnrefno = "INDP" + System.currentTimeMillis();
			// The reference is "INDP" followed by the current epoch milliseconds.
			jbody.put("txnrefno", txnrefno);
			// The amount sent is the original inidepamt string, not the cleaned value checked
			// above.
			jbody.put("txnamount", jbody.getString("inidepamt"));
			jbody.put("curreny","NAIRA");
			jbody.put("txntype", "C");
			jbody.put("narration", "New Account Initial Deposit to " + accountno);
			jbody.put("txnexactcode", "900010");
			jbody.put("exttxnrefno", "-");			
			jbody.put("txnnano", ""+System.nanoTime());
			// The entries put above reach walletTransaction because jbody is the object held
			// inside jrequest, not a copy.
			jresponse = new ServiceImpl().walletTransaction(jrequest);			
		}
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		// On success this logs the transaction's response, not the registration result.
		LogTransaction.nonfincall(jrequest, jresponse);
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
			ConnectionHelper.closeCallableStatement(cstmt);
			ConnectionHelper.closeConnection(connection);
	}
		return jresponse;
	}
	
	/**
	 * Counts matching customers first, then reads the first customer code, its profile, and every
	 * wallet account under it. The result is 01 when none match, 00 once a code row is found, and
	 * 02 after an exception.
	 */
	public JSONObject walletCustomerDetails(JSONObject request) {
		Connection connection = null;
		JSONObject responseJson = new JSONObject();
		String query = "",query1="";		
		String detQry="";
		String detQry1="";		
		String ip = "";
		PreparedStatement Pstmt = null;
		ResultSet rs = null;
		PreparedStatement Pstmt1 = null;
		ResultSet rs1 = null;	
		JSONObject resultJson = null;
		JSONArray accJson = null;
		boolean check = false;
		try {
			System.out.println("\request rezched....."+request.toString());
			connection = ConnectionHelper.getConnection();
			responseJson.put("respcode", "78");
			responseJson.put("respdesc", "Service Error");
			
			// Matches by mobile number only, and only customers of type W or B.
			query1 = "select COUNT(*) from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI where MCI.CUST_ID=MCM.id  and  MCI.MOBILE_NUMBER=? AND MCM.CUST_TYPE in ('W','B')";
			if (connection == null) connection = ConnectionHelper.getConnection();
			Pstmt = connection.prepareStatement(query1);	
			Pstmt.setString(1, request.getString("mobileno"));
			rs = Pstmt.executeQuery();    
			if (rs.next()) {
				// A zero count gives 01 and leaves check false, so no further query runs.
				if(rs.getInt(1)==0){
					responseJson.put("respcode", "01");
					responseJson.put("respdesc", "No Record Available");
					check=false;
				}
				else{
					check=true;
				}
			}
			Pstmt.close();
			rs.close();
			if(check){
				query = "select MCM.CUSTOMER_CODE from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI where MCI.CUST_ID=MCM.id  and  MCI.MOBILE_NUMBER=? AND MCM.CUST_TYPE in ('W','B')";
				Pstmt = connection.prepareStatement(query);	
				Pstmt.setString(1, request.getString("mobileno"));
				rs = Pstmt.executeQuery();
				System.out.println(query);
				
				if (rs.next()) {				
					detQry = "SELECT CM.CUSTOMER_CODE,CM.FIRST_NAME,CM.MIDDLE_NAME,CM.LAST_NAME,CI.MOBILE_NUMBER,to_char(CM.DOB,'dd-mm-yyyy'), CM.EMAILID,CM.GENDER,to_char(CM.DATE_CREATED,'DD-MM-YYYY HH24:MI:SS'),DECODE(CM.STATUS,'A','Active','L','Blocked'),CM.W_PRD_CODE,CM.W_PRD_DESC FROM MOB_CUSTOMER_MASTER CM,MOB_CONTACT_INFO CI WHERE CM.ID=CI.CUST_ID AND CM.CUSTOMER_CODE=?";
					System.out.println(detQry);
					Pstmt1 = connection.prepareStatement(detQry);
					// rs stays on its first row while Pstmt1 runs, so the same customer code is
					// read again for the account query.
					Pstmt1.setString(1, rs.getString(1));
					rs1 = Pstmt1.executeQuery();    
					if (rs1.next()) {
					responseJson.put("customerid",rs1.getString(1));
					responseJson.put("fname", rs1.getString(2));
					responseJson.put("mname", rs1.getString(3));
					responseJson.put("lname", rs1.getString(4));
					responseJson.put("mobileno",rs1.getString(5));
					responseJson.put("dob", rs1.getString(6));
					responseJson.put("emailid", rs1.getString(7));
					responseJson.put("gender", rs1.getString(8));
					responseJson.put("createdate", rs1.getString(9));
					responseJson.put("status", rs1.getString(10));
					// These two values are constants; the W_PRD_CODE and W_PRD_DESC columns
					// selected above are never read.
					responseJson.put("product",   "WALPRD");
					responseJson.put("perdayLimit","50000");
					}
					Pstmt1.close();
					rs1.close();
					// The IN subquery includes accounts of every master row carrying that customer
					// code.
					detQry1 = "select ACCT_NO,nvl(ACCT_NAME,'-'),decode(ACCT_STATUS,'A','Active','L','De-Active','F','Active','N','Un-Authorize','MU','De-Active'),BALANCE,rownum from WALLET_ACCT_DATA where CUST_ID in (select ID from MOB_CUSTOMER_MASTER where CUSTOMER_CODE=?)";

					System.out.println(detQry1);
					Pstmt1 = connection.prepareStatement(detQry1);
					Pstmt1.setString(1, rs.getString(1));
					rs1 = Pstmt1.executeQuery();
					accJson = new JSONArray();
					// Each row becomes one object in the accountinfo array; the rownum column is
					// selected but not read here.
					while (rs1.next()) {
						resultJson = new JSONObject();
						resultJson.put("accountno", rs1.getString(1));
						resultJson.put("accountname",rs1.getString(2));
						resultJson.put("status", rs1.getString(3));
						resultJson.put("balance", rs1.getString(4));
						accJson.put(resultJson);
					}		    
					responseJson.put("accountinfo", accJson);	
					// Set whenever a code row was found, even if the profile query returned
					// nothing or there are no accounts (an empty array).
					responseJson.put("respcode", "00");
					responseJson.put("respdesc", "SUCCESS");
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Attempts a rollback, then reports 02. If the rollback itself throws, the response
			// keeps whatever code it had.
			try {
				if (connection != null) {
					connection.rollback();
				}
				responseJson.put("respcode", "02");
				responseJson.put("respdesc", "Internal Error Occured While Executing.");
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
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
	 * Returns true only when the update touched at least one row and the commit succeeded; any
	 * SQLException yields false.
	 */
	public static boolean walletcustomerupdatePin(String mobileNo, String pin) {
		Connection conn=null;
		PreparedStatement pstmt=null;
		boolean bool = false;
	    try {
	    conn = ConnectionHelper.getConnection();
	    // Auto-commit is off, so the explicit commit below is what makes the update permanent.
	    conn.setAutoCommit(false);
	    // The scalar subquery makes the database raise an error when more than one contact row
	    // matches; that arrives here as an SQLException and gives false.
	    String Query = "UPDATE MOB_CUSTOMER_MASTER SET TXN_PIN=? WHERE ID=(SELECT CUST_ID FROM MOB_CONTACT_INFO WHERE MOBILE_NUMBER=? AND (CUST_TYPE='W' or CUST_TYPE='B'))";
	    pstmt = conn.prepareStatement(Query);
	    pstmt.setString(1,pin);
	    pstmt.setString(2,mobileNo);     
	    int count = pstmt.executeUpdate();
	    conn.commit();
	    if (count>0){
	    bool=true;
	    }

	} catch (SQLException ex) {
	// Rolls back the uncommitted update; bool is still false at this point.
	try {
		if (conn != null) conn.rollback();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	ex.printStackTrace();
	
	} finally {
	   	ConnectionHelper.closeStatement(pstmt);
		ConnectionHelper.closeConnection(conn);
	}
	   return bool;
	}

	/**
	 * Like walletCustomerDetails, but the lookup value matches either the user id
	 * (case-insensitive) or the mobile number, limited to APP_TYPE MOBILE. No account list is
	 * returned.
	 */
	public JSONObject mobileCustomerDetails(JSONObject request) {
		Connection connection = null;
		JSONObject responseJson = new JSONObject();
		String query = "",query1="";		
		String detQry="";
		String detQry1="";		
		String ip = "";
		PreparedStatement Pstmt = null;
		ResultSet rs = null;
		PreparedStatement Pstmt1 = null;
		ResultSet rs1 = null;	
		JSONObject resultJson = null;
		String customerid = "";
		boolean check = false;
		try {
			System.out.println("\request rezched....."+request.toString());
			connection = ConnectionHelper.getConnection();
			responseJson.put("respcode", "78");
			responseJson.put("respdesc", "Service Error");			
			
			query1 = "select COUNT(*) from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI  where MCI.CUST_ID=MCM.id  and ( upper(MCM.USER_ID)=upper(?) or MOBILE_NUMBER=? ) and APP_TYPE='MOBILE'";
			if (connection == null) connection = ConnectionHelper.getConnection();
			Pstmt = connection.prepareStatement(query1);	
			// The same mobileno value is bound to both placeholders: the user id test and the
			// mobile number test.
			Pstmt.setString(1, request.getString("mobileno"));
			Pstmt.setString(2, request.getString("mobileno"));
			rs = Pstmt.executeQuery();    
			if (rs.next()) {
				if(rs.getInt(1)==0){
				responseJson.put("respcode", "01");
				responseJson.put("respdesc", "No Record Available");
				check=false;
				}
				else{
				check=true;
				}
			}
			
			if(check){
			query = "select MCM.CUSTOMER_CODE from MOB_CUSTOMER_MASTER MCM , MOB_CONTACT_INFO MCI  where MCI.CUST_ID=MCM.id  and ( upper(MCM.USER_ID)=upper(?) or MOBILE_NUMBER=? ) and APP_TYPE='MOBILE'";
            Pstmt1 = connection.prepareStatement(query);	
			Pstmt1.setString(1, request.getString("mobileno"));
			Pstmt1.setString(2, request.getString("mobileno"));
			rs1 = Pstmt1.executeQuery();     
			if (rs1.next()) {
			// Only the first matching customer code is used when several rows match.
			customerid = rs1.getString(1);
			}
		    Pstmt1.close();
			rs1.close();
			// Missing middle and last names come back as a single space, and the date of birth
			// uses slashes, unlike the dashes in walletCustomerDetails.
			detQry = "SELECT CM.CUSTOMER_CODE,CM.FIRST_NAME,NVL(CM.MIDDLE_NAME,' '),NVL(CM.LAST_NAME,' '),CI.MOBILE_NUMBER,to_char(CM.DOB,'dd/mm/yyyy'), CM.EMAILID,CM.GENDER,to_char(CM.DATE_CREATED,'DD-MM-YYYY HH24:MI:SS'),DECODE(CM.STATUS,'A','Active','L','Blocked'),CM.M_PRD_CODE,CM.M_PRD_DESC FROM MOB_CUSTOMER_MASTER CM,MOB_CONTACT_INFO CI WHERE CM.ID=CI.CUST_ID AND CM.CUSTOMER_CODE=?";
					System.out.println(detQry);
					System.out.println(customerid);
					Pstmt1 = connection.prepareStatement(detQry);
					Pstmt1.setString(1, customerid);
					rs1 = Pstmt1.executeQuery();    
					if (rs1.next()) {
					responseJson.put("customerid",rs1.getString(1));
					responseJson.put("fname", rs1.getString(2));
					responseJson.put("mname", rs1.getString(3));
					responseJson.put("lname", rs1.getString(4));
					responseJson.put("mobileno",rs1.getString(5));
					responseJson.put("dob", rs1.getString(6));
					responseJson.put("emailid", rs1.getString(7));
					responseJson.put("gender", rs1.getString(8));
					responseJson.put("createdate", rs1.getString(9));
					responseJson.put("status", rs1.getString(10));
			    }
			    Pstmt1.close();
				rs1.close();	
				// 00 is set once the count was nonzero, whether or not the profile query returned
				// a row.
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
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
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
	 * Reads from the WALLET_ tables without a count step. It takes the first matching customer
	 * code and returns that customer's accounts as a JSON object keyed by row number.
	 */
	public JSONObject miniStatementDetails(JSONObject request) {
		Connection connection = null;
		JSONObject responseJson = new JSONObject();
		String query = "";		
		String detQry="";
		String detQry1="";		
		String ip = "";
		PreparedStatement Pstmt = null;
		ResultSet rs = null;
		JSONObject resultJson = null;
		JSONObject accJson = null;
		String customerid="";
		try {
			System.out.println("\request rezched....."+request.toString());
			responseJson.put("respcode", "78");
			responseJson.put("respdesc", "Service Error");
			connection = ConnectionHelper.getConnection();
			query = "select MCM.CUSTOMER_CODE from WALLET_CUSTOMER_MASTER MCM , WALLET_CONTACT_INFO MCI  where MCI.CUST_ID=MCM.id  and ( upper(MCM.USER_ID)=upper(?) or MOBILE_NUMBER=? ) and APP_TYPE='WALLET'";
			if (connection == null) connection = ConnectionHelper.getConnection();
			Pstmt = connection.prepareStatement(query);	
			Pstmt.setString(1, request.getString("mobileno"));
			Pstmt.setString(2, request.getString("mobileno"));
			rs = Pstmt.executeQuery();    
			if (rs.next()) {
			// Without a matching row, customerid keeps its initial value and is still bound into
			// the account query below.
			customerid = rs.getString(1);
			}
          
		    Pstmt.close();
			rs.close();
			// The scalar "=" subquery raises a database error when several master rows share the
			// code; the catch block then reports 02.
			detQry1 = "select ACCT_NO,nvl(ACCT_NAME,' '),decode(ACCT_STATUS,'A','Active','L','De-Active','F','Active','N','Un-Authorize','MU','De-Active'),BALANCE,rownum from WALLET_ACCT_DATA where CUST_ID=(select ID from WALLET_CUSTOMER_MASTER where CUSTOMER_CODE=?) AND APP_TYPE='WALLET'";
			Pstmt = connection.prepareStatement(detQry1);
			
			Pstmt.setString(1, customerid);
			rs = Pstmt.executeQuery();
			accJson = new JSONObject();
			
			while (rs.next()) {
				resultJson = new JSONObject();
				resultJson.put("accountno", rs.getString(1));
				resultJson.put("accountname",rs.getString(2));
				resultJson.put("status", rs.getString(3));
				resultJson.put("balance", rs.getString(4));
				// Keyed by rownum as a string, so the first account is under "1", the second under
				// "2", and so on.
				accJson.put(rs.getString(5), resultJson);
			}
			 	   
			responseJson.put("txndetails", accJson);
			// Success is reported whatever the number of account rows, including none.
			responseJson.put("respcode", "00");
			responseJson.put("respdesc", "SUCCESS");
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (connection != null) {
					connection.rollback();
				}
				responseJson.put("respcode", "02");
				responseJson.put("respdesc", "Internal Error Occured While Executing.");
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			ConnectionHelper.closeConnection(connection);
			ConnectionHelper.closePreparedStatement(Pstmt);
			ConnectionHelper.closeResultSet(rs);
			
		}
		return responseJson;
	}
	/**
	 * Starts at 00 "OK", and each failed check overwrites the previous one, so only the last
	 * failure is reported. For example, a missing fname and a missing mobileno give 43 "Mobile
	 * Number is Mandatory". Mobile number and date of birth share code 43.
	 */
	private static JSONObject validateRequest( JSONObject jbody) throws JSONException {
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode","00");
		jresponse.put("respdesc","OK");
		
		// Checks only presence and non-blank content; the format is not checked.
		if(!jbody.has("fname") || jbody.getString("fname").trim().length()==0){
			jresponse.put("respcode","41");
			jresponse.put("respdesc", "First Name is Mandatory");
		}
				
		
		if(!jbody.has("gender") || jbody.getString("gender").trim().length()==0){
			jresponse.put("respcode","42");
			jresponse.put("respdesc", "gender is Mandatory");
		}
				
		if(!jbody.has("dob") || jbody.getString("dob").trim().length()==0){
			jresponse.put("respcode","43");
			jresponse.put("respdesc", "Date of Birth is Mandatory");
		}
		
		
		if(!jbody.has("mobileno") || jbody.getString("mobileno").trim().length()==0){
			jresponse.put("respcode","43");
			jresponse.put("respdesc", "Mobile Number is Mandatory");
		}
		
		return jresponse;
	}	

	// Copy of the request for logging, with the PIN hidden
	private static String maskedRequest(JSONObject jrequest) {
		try {
			// Serializing and re-parsing builds a deep copy, so replacing the PIN below leaves the
			// real value in jrequest for the procedure call.
			JSONObject copy = new JSONObject(jrequest.toString());
			JSONObject body = copy.optJSONObject("jbody");
			// optJSONObject returns null when jbody is absent or not an object; the copy is then
			// logged as is.
			if (body != null && body.has("pin")) {
				body.put("pin", "****");
			}
			return copy.toString();
		} catch (JSONException e) {
			// On a parse failure the log line gets an empty string instead of the request.
			return "";
		}
	}
	
}
