/*
 * Maps a wallet transaction request's service code onto the debit and credit accounts it should
 * post to, writing them into the request's jbody. addAccount reads userid and flowid from jheader
 * and servicecode from jbody, then looks up wallet accounts through the AccountManagerDAO lookups.
 * It stops at the first lookup whose respcode is not "xx"; otherwise it fills draccount,
 * craccount, their types, custid, impactwalac, userdrcr and setdrcr. Service codes fall into a few
 * fixed shapes: agent and customer wallets, agent wallet against WAL_FLOATAC in either direction,
 * and agent to agent. nonFinAddAccount has no mapped codes and logs each call it can parse through
 * LogTransaction.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.AccountManagerDAO;
import com.dorvenex.wallet.support.service.LogTransaction;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods are defined, so callers use the class directly. Implementing the three
 * interfaces makes their constants, such as WAL_FLOATAC, usable here without qualification.
 */
public class AccountManager extends AccountManagerDAO implements QueryBase, CustSuspenseAccountInfo, ErrorConstants {
	private static Logger log = Logger.getLogger(AccountManager.class);

	/*
	 * Fills the debit and credit account details of the requested service code
	 * into jbody and returns the account lookup response. Unknown service codes
	 * are logged as an exception.
	 */
	public static JSONObject addAccount(JSONObject jrequest) {
		// The response starts as failure code 01. Any JSONException below, such as a missing
		// jheader, userid, flowid, jbody or servicecode, ends with this preset response at the
		// final return.
		JSONObject jresponse = new JSONObject();
		try {

			jresponse.put("respcode", "01");
			jresponse.put("respdesc", "Add Account Exception");

			// getJSONObject hands back the object held inside jrequest, so every put below changes
			// the caller's request in place. The debug log after each case prints jrequest to show
			// the filled body.
			JSONObject jheader = jrequest.getJSONObject("jheader");
			String userid = jheader.getString("userid");

			JSONObject jbody = jrequest.getJSONObject("jbody");

			// log prefix
			String jlog = new StringBuilder().append(userid).append("|").append(jheader.getString("flowid"))
					.append("|").toString();

			String benificary = "";
			// Each case returns as soon as it finishes, so there is no fall-through. On success
			// the agent lookup result jaccounts is returned, and the filled jbody inside jrequest
			// is the real output.
			switch (jbody.getString("servicecode")) {
			case "AGCASHWTHD":
				benificary = jbody.getString("draccount");
				// Both lookups run before either result is checked, and the agent result is tested
				// first, so when both fail the caller gets the agent failure. Any respcode other
				// than xx counts as a failure and is returned unchanged, with jbody still
				// untouched.
				JSONObject jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				JSONObject custjaccounts = AccountManagerDAO.custfetchAccount(benificary, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				} else if (!"xx".equals(custjaccounts.getString("respcode"))) {
					return custjaccounts;
				}
				// customer wallet
				jbody.put("draccount", custjaccounts.getString(benificary));
				jbody.put("dracctype", "W");
				// agent wallet
				jbody.put("craccount", jaccounts.getString(userid));
				// Withdrawal marks the agent side as C and impacts the agent's wallet. Deposit
				// below marks D and impacts the customer wallet instead. setdrcr is D in both.
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGCASHDEP":
				// Deposit reverses the roles: craccount arrives as the customer key and is swapped
				// for the customer wallet, while the agent wallet becomes the debit side.
				benificary = jbody.getString("craccount");
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				custjaccounts = AccountManagerDAO.custfetchAccount(benificary, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				} else if (!"xx".equals(custjaccounts.getString("respcode"))) {
					return custjaccounts;
				}
				// agent wallet
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("dracctype", "W");
				// customer wallet
				jbody.put("craccount", custjaccounts.getString(benificary));
				jbody.put("userdrcr", "D");
				jbody.put("cracctype", "W");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", custjaccounts.getString(benificary));
				jbody.put("setdrcr", "D");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "WALPAYBILLAGN":
				// This case and the five others with the same body, AGNPAYBILLAIRTIME,
				// AGNUSSDAIRTIME, AGN2OWNAC, WALAGNOTBANK and WALAGNOWNBANK, follow one pattern.
				// Each debits the agent wallet as type W and credits WAL_FLOATAC as type S, sets
				// userdrcr D and setdrcr C, and impacts the agent wallet. Only the agent lookup is
				// made.
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				jbody.put("craccount", WAL_FLOATAC);
				jbody.put("cracctype", "S");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNPAYBILLAIRTIME":
				// Same mapping as WALPAYBILLAGN. Each of these cases is a separate copy, so a
				// change to the mapping has to be made in every one.
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				jbody.put("craccount", WAL_FLOATAC);
				jbody.put("cracctype", "S");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNUSSDAIRTIME":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				jbody.put("craccount", WAL_FLOATAC);
				jbody.put("cracctype", "S");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNCORALPAY":
				// This case and the eight others with the same body, through AGNMERNIBSPAY, run
				// the opposite way. WAL_FLOATAC is debited as type S and the agent wallet is
				// credited as type W, with userdrcr C and setdrcr D. They alone also set
				// walbenificary to the requesting userid.
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNMERCHTXN":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGENTBONUS":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGN2AGNWAL":
				// sender agent | beneficiary agent
				jaccounts = AccountManagerDAO.fetchAccount(userid, jbody.getString("craccount"));
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				// sender wallet
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				// benifiary wallet
				jbody.put("craccount", jaccounts.getString(jbody.getString("craccount")));
				jbody.put("cracctype", "W");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				// As in the agent-debit cases, the sender wallet is the impacted account and
				// setdrcr is C.
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGN2OWNAC":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				// credit central wallet
				jbody.put("craccount", WAL_FLOATAC);
				jbody.put("cracctype", "S");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "WALAGNOTBANK":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				jbody.put("craccount", WAL_FLOATAC);
				jbody.put("cracctype", "S");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "WALAGNOWNBANK":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", jaccounts.getString(userid));
				jbody.put("userdrcr", "D");
				jbody.put("dracctype", "W");
				// credit central wallet
				jbody.put("craccount", WAL_FLOATAC);
				jbody.put("cracctype", "S");
				// AGN / CUST
				jbody.put("custid", jaccounts.getString("custid"));
				// single account to impact after corresponding T/C status
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "C");// debit before or after sts success
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNCRDCSHWTDOWN":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNCRDCSHWTDOTH":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNCRDFTXNOTH":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNCRDFTXNOWN":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGENTFUND":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			case "AGNMERNIBSPAY":
				jaccounts = AccountManagerDAO.fetchAccount(userid, null);
				if (!"xx".equals(jaccounts.getString("respcode"))) {
					return jaccounts;
				}
				jbody.put("draccount", WAL_FLOATAC);
				jbody.put("dracctype", "S");
				jbody.put("craccount", jaccounts.getString(userid));
				jbody.put("walbenificary", userid);
				jbody.put("userdrcr", "C");
				jbody.put("cracctype", "W");
				jbody.put("custid", jaccounts.getString("custid"));
				jbody.put("impactwalac", jaccounts.getString(userid));
				jbody.put("setdrcr", "D");
				log.debug(jlog + "after-addaccount-jrequest->" + jrequest);
				return jaccounts;
			default:
				// Any code not listed above goes to LogTransaction.logException with code 99 and
				// the preset response, and its result is returned as is. jbody is left unfilled.
				return LogTransaction.logException("99", "Account Manager Improper Servicecode Call", jrequest,
						jresponse, null);
			}

		} catch (JSONException e) {
			// Reached for any missing or mistyped field, including a lookup key absent from a DAO
			// result. Puts already made to jbody are not undone, and the preset 01 response is
			// returned.
			e.printStackTrace();
		}
		return jresponse;

	}

	/*
	 * Non-financial counterpart of addAccount. No service code is mapped here, so
	 * every call is logged as an improper service code call.
	 */
	public static JSONObject nonFinAddAccount(JSONObject jrequest) {
		// Header, flowid and body are still read before the switch. A request missing any of them,
		// or missing servicecode, therefore gets the preset 01 response instead of being logged.
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "01");
			jresponse.put("respdesc", "Add Account Exception");

			JSONObject jheader = jrequest.getJSONObject("jheader");
			String userid = jheader.getString("userid");
			JSONObject jbody = jrequest.getJSONObject("jbody");

			// log prefix
			String jlog = new StringBuilder().append(userid).append("|").append(jheader.getString("flowid"))
					.append("|").toString();

			// With only a default branch, the switch does nothing but require servicecode to be a
			// string. Once it passes, control always continues to the logging call.
			switch (jbody.getString("servicecode")) {
			default:
				break;
			}
			return LogTransaction.logException("99", "AccountManger|Improper Servicecode Call", jrequest,
					jresponse, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Prints a marker only and calls neither lookup method.
	 */
	public static void main(String[] args) {
		System.out.println("->");
	}

}
