/*
 * Sets the debit and credit account details of wallet transactions by service code, resolves
 * wallet account numbers from mobile numbers, and builds the list of accounts that receive each
 * fee component. addAccount looks up the customer's wallet through fetchAccount, then writes
 * draccount/craccount, their types (W for the wallet side, S for the fixed-account side) and
 * custid into the request's jbody in place. It returns the lookup response, not the request.
 * getFeeAccounts works independently from jbody.feeinfo.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.support.service.LogTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager extends TransactionsHelper implements QueryBase, CustSuspenseAccountInfo, ErrorConstants {

	private static Logger log = Logger.getLogger(AccountManager.class);

	/**
	 * Callers must read the updated jbody from jrequest after the call, since only the status
	 * object from fetchAccount is returned. If the lookup's respcode is not 00, that response is
	 * returned unchanged and jbody is untouched. A JSONException, such as a missing jheader,
	 * userid or servicecode, returns the default 01 response.
	 */
	public static JSONObject addAccount(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "01");
			jresponse.put("respdesc", "Add Account Exception");

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");

			String jlog = jheader.getString("userid") + "|" + jheader.getString("flowid") + "|";

			String serviceCode = jbody.getString("servicecode");

			// Each case differs only in which side holds the customer's wallet and which fixed
			// account sits on the other side. CUSWALACOPENWITHDEP and CUSAC2WAL credit the wallet;
			// the rest debit it.
			switch (serviceCode) {
			case "CUSWALACOPENWITHDEP":

				JSONObject jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", "9812100008");
				jbody.put("dracctype", "S");
				// fetchAccount keys each account number by the mobile number it belongs to, so the
				// userid doubles as the key for the caller's own wallet account.
				jbody.put("craccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "CUSAIRTIME":

				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", "9812100004");
				jbody.put("cracctype", "S");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "CUSUSSDAIRTIME":
				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", "9812100005");
				jbody.put("cracctype", "S");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "CUSPAYBILL":

				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", "9812100006");
				jbody.put("cracctype", "S");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "SMSCHARGE":

				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", "9812100010");
				jbody.put("cracctype", "S");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "CUSWAL2WAL":

				// Here craccount arrives as the recipient's mobile number, so it is passed to the
				// lookup as the second number to resolve.
				jaccounts = fetchAccount(jheader.getString("userid"), jbody.getString("craccount"));

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				// Order matters: the mobile number is saved to crmobileno first. The put below
				// reads craccount while it still holds that number, then overwrites it with the
				// recipient's wallet account. Swapping the steps would lose the mobile number.
				jbody.put("crmobileno", jbody.getString("craccount"));
				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", jaccounts.getString(jbody.getString("craccount")));
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "CUSWAL2OTHAC":

				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", "9812100003");
				jbody.put("cracctype", "S");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "CUSWAL2OWNAC":

				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("dracctype", "W");
				jbody.put("craccount", "9812100002");
				jbody.put("cracctype", "S");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			case "CUSAC2WAL":

				jaccounts = fetchAccount(jheader.getString("userid"), null);

				if (!"00".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}

				jbody.put("draccount", "9812100001");
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(jheader.getString("userid")));
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;

			default:

				// Unknown service codes go through LogTransaction with code 99, and its result is
				// returned instead of jresponse.
				return LogTransaction.logException("99",
						"Improper Servicecode Call", jrequest, jresponse, null);

			}
		} catch (JSONException e) {

			e.printStackTrace();

		}
		return jresponse;

	}

	/**
	 * 
	 * @param userid
	 * @param othermobileno
	 * @return:Returns UserID & AcNo based on UserID or Cust mobileno
	 * @throws JSONException
	 */
	public static JSONObject fetchAccount(String userid, String othermobileno) throws JSONException {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "66");
		jresponse.put("respdesc", "No Account Found");

		// The IN list gets a second placeholder only when othermobileno is given, so the bind
		// calls below must match: one parameter for a single lookup, two otherwise.
		String query = "SELECT MCI.MOBILE_NUMBER,WAD.ACCT_NO,WAD.CUST_ID FROM WALLET_ACCT_DATA WAD,"
				+ "MOB_CONTACT_INFO MCI WHERE MCI.MOBILE_NUMBER in(?" + (othermobileno == null ? "" : ",?")
				+ ") AND WAD.CUST_ID=MCI.CUST_ID";
		try {
			con = ConnectionHelper.getConnection();
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, userid);
			if (othermobileno != null) {
				pstmt.setString(2, othermobileno);
			}
			rs = pstmt.executeQuery();

			// Each row adds a mobile number to account number entry to the response, and if a
			// number has several rows the last one wins. custid and status 00 are set only from a
			// row for userid.
			while (rs.next()) {

				jresponse.put(rs.getString(1), rs.getString(2));
				if (userid.equals(rs.getString(1))) {
					jresponse.put("custid", rs.getString(3));
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", "ok");
				}
			}
			// Both numbers must be found. For userid A and other B, when only A's row comes back,
			// the result still ends as 66 with "No Account Found[B]", even though A's account key
			// and custid remain in the object.
			if (othermobileno != null && !jresponse.has(othermobileno)) {

				jresponse.put("respcode", "66");
				jresponse.put("respdesc", "No Account Found[" + othermobileno + "]");
			}
			if (!jresponse.has(userid)) {
				jresponse.put("respcode", "66");
				jresponse.put("respdesc", "No Account Found[" + userid + "]");

			}

		} catch (Exception e) {
			try {

				if (con != null && !con.isClosed()) {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				}

			} catch (SQLException e1) {
				e1.printStackTrace();

			}
			e.printStackTrace();
		}

		finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(con);
		}
		System.out.println("fetchAccount|" + jresponse);
		return jresponse;
	}

	/**
	 * Returns null when jbody has no feeinfo. Otherwise it returns an object whose accounts array
	 * holds one entry per non-zero fee component, giving its amount (comm), name and receiving
	 * account. Example: feeinfo {fee:"5", vat:"0", respcode:"00"} yields accounts [{comm:"5",
	 * name:"fee", accountno:"9812100007"}]; vat is skipped as "0" and respcode as a status key. A
	 * JSONException returns whatever was built so far, which may lack the accounts key.
	 */
	public static JSONObject getFeeAccounts(JSONObject jrequest) {
		JSONObject jaccounts = null;
		try {
			JSONObject jbody = jrequest.getJSONObject("jbody");
			if (jbody.has("feeinfo")) {
				jaccounts = new JSONObject();
				JSONObject feeinfo = jbody.getJSONObject("feeinfo");
				Iterator<String> keys = feeinfo.keys();
				JSONArray listcommparticipant = new JSONArray();
				while (keys.hasNext()) {
					String key = keys.next();

					JSONObject jcomm = new JSONObject();

					if (key.equals("respdesc") || key.equals("respcode") || "0".equals(feeinfo.getString(key))) {
						continue;
					}
					jcomm.put("comm", feeinfo.getString(key));
					jcomm.put("name", key);
					switch (key) {

					case "fee":

						jcomm.put("accountno", "9812100007");

						break;
					case "bank":

						jcomm.put("accountno", "9812152201");
						break;
					case "vat":

						jcomm.put("accountno", "9812152203");
						break;
					case "ceva":

						jcomm.put("accountno", "9812152202");
						break;
					case "thirdparty":

						// A thirdparty share gets an account only for CUSWAL2OTHAC and CUSPAYBILL;
						// for any other service code its entry is still added, but without
						// accountno.
						if ("CUSWAL2OTHAC".equals(jbody.getString("servicecode"))) {

							jcomm.put("accountno", "9812152204");
						} else if ("CUSPAYBILL".equals(jbody.getString("servicecode"))) {
							jcomm.put("accountno", "9812152205");
						}

						break;

					default:
						// Any component name not listed above falls back to this catch-all
						// account.
						jcomm.put("accountno", "9000000000");
					}
					listcommparticipant.put(jcomm);
				}
				jaccounts.put("accounts", listcommparticipant);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jaccounts;
	}

}
