/*
 * Records agent commission postings and answers commission enquiries for a wallet agent. call
 * writes one commission row for a transaction on the caller's open connection, after finding the
 * customer id for the header's user id, and negates each split when the request is a reversal. The
 * three enquiry methods each open their own connection and find the agent's account, type and
 * super agent by mobile number. They then run the SQL text that queryBuilder builds for the
 * requested service code and map its single aggregate row to a response code. queryBuilder reads
 * the account from jbody, so each enquiry method puts it there first.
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

/**
 * Holds only static methods with no fields, so calls share data only through the request objects
 * and the database.
 */
public class Commision implements ErrorConstants {

	/**
	 * Returns true only when the insert affects at least one row. It returns false when feeinfo is
	 * absent, when no contact row matches the user id, or when an SQL or JSON error is caught and
	 * printed. conn is not closed here; the caller owns it and any commit.
	 */
	public static boolean call(JSONObject jrequest, Connection conn, JSONObject jheader) {

		boolean bool = false;
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			System.out.println("========>commission-" + jrequest);

			if (!jrequest.has("feeinfo")) {

				return false;
			}

			System.out.println("commission-" + jrequest);

			JSONObject feeValue = jrequest.getJSONObject("feeinfo");

			String newSessionQuery = "insert into WALLET_AGEN_COMMI_TBL (CID,USERID,CUSTID,FEE,SERVICECODE,AGENT_COMM,CEVA_COMM,BANK_COMM,VAT,SUPER_AGENT_COMM,CHANNEL,TXN_DATE,STATUS,AGENT_AC,SUPER_AGENT_AC,SUB_AGENT_COMM,SUB_AGNET_AC,SUPER_AGENT,REVERSAL) values(?,?,?,?,?,?,?,?,?,?,?,sysdate,?,?,?,?,?,?,?)";

			final String custidQuery = "select cust_id from AGENT_CONTACT_INFO where MOBILE_NUMBER=?";

			// A reversal flag of exactly "Y" prefixes every amount with a minus sign, so a fee of
			// "12.50" is stored as "-12.50". Account and id fields get no prefix, and any other
			// flag value leaves amounts positive.
			String minus = "";

			if (jrequest.has("reversal") && "Y".equals(jrequest.getString("reversal"))) {

				minus = "-";
			}

			pstmt = conn.prepareStatement(custidQuery);

			// The lookup matches the upper-cased user id, while the insert stores USERID exactly
			// as the header gives it.
			pstmt.setString(1, jheader.getString("userid").toUpperCase());

			rs = pstmt.executeQuery();

			int resp = 0;

			// Only the first matching contact row is used; when nothing matches, no row is
			// inserted and the method returns false.
			if (rs.next()) {
				pstmt3 = conn.prepareStatement(newSessionQuery);
				pstmt3.setString(1, jrequest.getString("txnrefno"));
				pstmt3.setString(2, jheader.getString("userid"));

				pstmt3.setString(3, rs.getString(1));
				pstmt3.setString(4, minus + feeValue.getString("fee"));
				pstmt3.setString(5, jrequest.getString("servicecode"));

				// A missing optional split is stored as an unsigned "0", even on a reversal.
				pstmt3.setString(6, feeValue.has("agent") ? minus + feeValue.getString("agent") : "0");
				pstmt3.setString(7, feeValue.has("ceva") ? minus + feeValue.getString("ceva") : "0");
				pstmt3.setString(8, feeValue.has("bank") ? minus + feeValue.getString("bank") : "0");

				pstmt3.setString(9, feeValue.has("vat") ? minus + feeValue.getString("vat") : "0");
				pstmt3.setString(10, feeValue.has("superagent") ? minus + feeValue.getString("superagent") : "0");

				pstmt3.setString(11, jheader.getString("channel"));
				// Status is always "O"; TXN_DATE comes from sysdate inside the SQL rather than
				// from a bound value.
				pstmt3.setString(12, "O");
				// Missing account and id fields are stored as "-" rather than left null.
				pstmt3.setString(13, feeValue.has("agentac") ? feeValue.getString("agentac") : "-");
				pstmt3.setString(14, feeValue.has("superagentac") ? feeValue.getString("superagentac") : "-");

				pstmt3.setString(15, feeValue.has("subagentcom") ? minus + feeValue.getString("subagentcom") : "0");
				pstmt3.setString(16, feeValue.has("subagentac") ? feeValue.getString("subagentac") : "-");

				pstmt3.setString(17, feeValue.has("superagentid") ? feeValue.getString("superagentid") : "-");

				// The raw reversal value is stored, or "N" when the key is absent. A value other
				// than "Y" is kept as it is while the amounts stay positive.
				pstmt3.setString(18, jrequest.has("reversal") ? jrequest.getString("reversal") : "N");

				resp = pstmt3.executeUpdate();
				if (resp > 0) {
					bool = true;
				}

			}

		} catch (SQLException | JSONException ex) {

			ex.printStackTrace();

		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt3);

		}
		return bool;
	}

	/**
	 * Response codes: 98 is preset and stays if an exception is caught, 31 means no agent, 03 an
	 * unknown service code, 32 a net count of zero or less, and 00 success. The request's jbody
	 * gains an account key as a side effect.
	 */
	public static JSONObject agent(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;

		try {

			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");

			String mobileNo = jrequest.getJSONObject("jheader").getString("userid");

			System.out.println("jrequest-" + jrequest);

			connection = ConnectionHelper.getConnection();

			String agentTypeQuery = "select AGENCY_TYPE,SUPER_ADM,ACCT_NO,WAD.CUST_TYPE as CUST_TYPE from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where WAD.CUST_ID=ACM.ID AND ACM.id=ACI.CUST_ID AND ACI.MOBILE_NUMBER=?";

			System.out.println("agentTypeQuery->" + agentTypeQuery);

			pstmt = connection.prepareStatement(agentTypeQuery);

			pstmt.setString(1, mobileNo);

			rs = pstmt.executeQuery();

			if (rs.next()) {

				String agentType = rs.getString("AGENCY_TYPE");
				String superAgent = rs.getString("SUPER_ADM");
				// The stored account number gets a leading zero, so ACCT_NO 5161820123 is queried
				// as "05161820123".
				String account = "0" + rs.getString("ACCT_NO");
				String custType = rs.getString("CUST_TYPE");

				jresponse.put("agenttype", agentType);
				jresponse.put("superagentid", superAgent);
				jresponse.put("custtype", custType);

				// queryBuilder reads the account from jbody, so this put must come before the call
				// below; the caller's request object is changed.
				jrequest.getJSONObject("jbody").put("account", account);

				String query = queryBuilder(jrequest, agentType);

				System.out.println("query ->" + query);

				if (query != null) {

					pstmt1 = connection.prepareStatement(query);

					rs1 = pstmt1.executeQuery();

					boolean iscommexists = false;

					if (rs1.next()) {
						// COMBETWDATES reads the txncnt, earnedcom and paidcom columns; the other
						// codes read cnt and combal.
						boolean betw = "COMBETWDATES".equals(jrequest.getJSONObject("jbody").getString("servicecode"));
						// getInt returns 0 for an SQL NULL, so a period with no postings gives 0
						// and falls to code 32. The count is net, so three credits and three
						// debits also give 0.
						int txnCount = rs1.getInt(betw ? "txncnt" : "cnt");
						if (txnCount > 0) {
							iscommexists = true;
							String earnedcom = rs1.getString(betw ? "earnedcom" : "combal");
							String txncnt = txnCount + "";
							String paidcom = betw ? rs1.getString("paidcom") : null;

							jresponse.put("earnedcom", earnedcom);
							jresponse.put("txncnt", txncnt);
							// paidcom is null outside COMBETWDATES, and org.json's put with a null
							// value removes the key, so no paidcom key appears.
							jresponse.put("paidcom", paidcom);
							jresponse.put("respcode", "00");
							jresponse.put("respdesc", "Success");
						}

					}

					System.out.println("in-jresponse->" + jresponse);

					if (!iscommexists) {
						jresponse.put("respcode", "32");
						jresponse.put("respdesc", "No Commission Yet");

					}

				} else {
					jresponse.put("respcode", "03");
					jresponse.put("respdesc", "Invalid servicecode for Commission");
				}

			} else {
				jresponse.put("respcode", "31");
				jresponse.put("respdesc", "Agent Does not Exists");
			}

		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt1);
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closeConnection(connection);

		}
		System.out.println("jresponse-" + jresponse);

		return jresponse;

	}

	/**
	 * Does the same lookup and query as agent but first nests the count and commission under key
	 * "N" with reversal "N". It then copies them to the top-level txncount and commission keys.
	 */
	public static JSONObject agentold(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;

		try {

			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");

			String mobileNo = jrequest.getJSONObject("jheader").getString("userid");

			System.out.println("jrequest-" + jrequest);

			connection = ConnectionHelper.getConnection();

			String agentTypeQuery = "select AGENCY_TYPE,SUPER_ADM,ACCT_NO,WAD.CUST_TYPE as CUST_TYPE from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where WAD.CUST_ID=ACM.ID AND ACM.id=ACI.CUST_ID AND ACI.MOBILE_NUMBER=?";

			System.out.println("agentTypeQuery->" + agentTypeQuery);

			pstmt = connection.prepareStatement(agentTypeQuery);

			pstmt.setString(1, mobileNo);

			rs = pstmt.executeQuery();

			if (rs.next()) {

				String agentType = rs.getString("AGENCY_TYPE");
				String superAgent = rs.getString("SUPER_ADM");
				String account = "0" + rs.getString("ACCT_NO");
				String custType = rs.getString("CUST_TYPE");

				jresponse.put("agenttype", agentType);
				jresponse.put("superagentid", superAgent);
				jresponse.put("custtype", custType);

				jrequest.getJSONObject("jbody").put("account", account);

				String query = queryBuilder(jrequest, agentType);

				System.out.println("query ->" + query);

				if (query != null) {

					pstmt1 = connection.prepareStatement(query);

					rs1 = pstmt1.executeQuery();

					boolean iscommexists = false;

					if (rs1.next()) {
						boolean betw = "COMBETWDATES".equals(jrequest.getJSONObject("jbody").getString("servicecode"));
						int txnCount = rs1.getInt(betw ? "txncnt" : "cnt");
						if (txnCount > 0) {
							iscommexists = true;
							String comm = rs1.getString(betw ? "earnedcom" : "combal");
							JSONObject txn = new JSONObject();
							txn.put("tcount", txnCount + "");
							txn.put("comm", comm);
							txn.put("reversal", "N");

							jresponse.put("N", txn);
						}

					}

					System.out.println("in-jresponse->" + jresponse);

					if (iscommexists) {
						// This method never puts a "Y" key, so the success fields are copied
						// whenever a positive count was found.
						if (!jresponse.has("Y")) {
							jresponse.put("txncount", jresponse.getJSONObject("N").getString("tcount"));
							jresponse.put("commission", jresponse.getJSONObject("N").getString("comm"));
							jresponse.put("respcode", "00");
							jresponse.put("respdesc", "Success");
						}
					} else {
						jresponse.put("respcode", "32");
						jresponse.put("respdesc", "No Commission Yet");

					}

				} else {
					jresponse.put("respcode", "03");
					jresponse.put("respdesc", "Invalid servicecode for Commission");
				}

			} else {
				jresponse.put("respcode", "31");
				jresponse.put("respdesc", "Agent Does not Exists");
			}

		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt1);
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closeConnection(connection);

		}
		System.out.println("jresponse-" + jresponse);

		return jresponse;

	}

	/**
	 * Unlike agent, success depends on the count column being non-null rather than positive, and
	 * the count is read as text. COMCURDATE with no postings today yields nvl zeros, so it returns
	 * 00 with txncount "0". COMCURMONTH with no postings yields NULL sums and returns 32.
	 */
	public static JSONObject agentv2(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;

		try {

			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");

			String mobileNo = jrequest.getJSONObject("jheader").getString("userid");

			System.out.println("jrequest-" + jrequest);

			connection = ConnectionHelper.getConnection();

			String agentTypeQuery = "select AGENCY_TYPE,SUPER_ADM,ACCT_NO,WAD.CUST_TYPE as CUST_TYPE from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where WAD.CUST_ID=ACM.ID AND ACM.id=ACI.CUST_ID AND ACI.MOBILE_NUMBER=?";

			System.out.println("agentTypeQuery->" + agentTypeQuery);

			pstmt = connection.prepareStatement(agentTypeQuery);

			pstmt.setString(1, mobileNo);

			rs = pstmt.executeQuery();

			if (rs.next()) {

				String agentType = rs.getString("AGENCY_TYPE");
				String superAgent = rs.getString("SUPER_ADM");
				String account = "0" + rs.getString("ACCT_NO");
				String custType = rs.getString("CUST_TYPE");

				jresponse.put("agenttype", agentType);
				jresponse.put("superagentid", superAgent);
				jresponse.put("custtype", custType);

				jrequest.getJSONObject("jbody").put("account", account);

				String query = queryBuilder(jrequest, agentType);

				System.out.println("query ->" + query);

				String servicecode = jrequest.getJSONObject("jbody").getString("servicecode");

				System.out.println("is servicecode matches to COMBETWDATES->" + "COMBETWDATES".equals(servicecode));

				// Both branches treat a null query as code 03; the split only chooses the column
				// names and the response keys.
				if ("COMBETWDATES".equals(servicecode)) {

					if (query != null) {

						pstmt1 = connection.prepareStatement(query);

						rs1 = pstmt1.executeQuery();

						if (rs1.next() && rs1.getString("txncnt") != null) {

							String earnedcom = rs1.getString("earnedcom");
							String txncnt = rs1.getString("txncnt");
							String paidcom = rs1.getString("paidcom");

							jresponse.put("earnedcom", earnedcom);
							jresponse.put("txncnt", txncnt);
							jresponse.put("paidcom", paidcom);
							jresponse.put("respcode", "00");
							jresponse.put("respdesc", "Success");

						} else {
							jresponse.put("respcode", "32");
							jresponse.put("respdesc", "No Commission Yet");
						}

					} else {
						jresponse.put("respcode", "03");
						jresponse.put("respdesc", "Invalid servicecode for Commission");
					}

				} else {

					if (query != null) {

						pstmt1 = connection.prepareStatement(query);

						rs1 = pstmt1.executeQuery();

						if (rs1.next() && rs1.getString("cnt") != null) {

							String txnCount = rs1.getString("cnt");
							String comm = rs1.getString("combal");

							jresponse.put("txncount", txnCount);
							jresponse.put("commission", comm);
							jresponse.put("respcode", "00");
							jresponse.put("respdesc", "Success");

						} else {
							jresponse.put("respcode", "32");
							jresponse.put("respdesc", "No Commission Yet");
						}

					} else {
						jresponse.put("respcode", "03");
						jresponse.put("respdesc", "Invalid servicecode for Commission");
					}
				}

			} else {
				jresponse.put("respcode", "31");
				jresponse.put("respdesc", "Agent Does not Exists");
			}

		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt1);
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closeConnection(connection);

		}
		System.out.println("jresponse-" + jresponse);

		return jresponse;

	}

	/**
	 * Returns SQL text for COMBETWDATES, COMCURMONTH, COMCURDATE or COMDUE and null for any other
	 * code. A JSONException follows if jbody lacks servicecode or account, or lacks fromdate or
	 * todate for COMBETWDATES.
	 */
	public static String queryBuilder(JSONObject jrequest, String agenttype1) throws JSONException {

		JSONObject jbody = jrequest.getJSONObject("jbody");

		StringBuilder sb = new StringBuilder();
		String fromdate = "";
		String todate = "";

		String servicecode = jbody.getString("servicecode");

		// values are embedded in SQL literals, so single quotes are doubled
		String account = jbody.getString("account").replace("'", "''");

		if ("COMBETWDATES".equals(servicecode)) {

			// The dates are compared as string literals with trunc(txn_stamp), so their format
			// must suit the database session's implicit date conversion.
			fromdate = jbody.getString("fromdate").replace("'", "''");
			todate = jbody.getString("todate").replace("'", "''");

			// Sweep postings (AGNSWEEPCOM) add nothing to earnedcom or txncnt and only their
			// amount to paidcom. Other credits add and debits subtract. Credits of 100 and 40, a
			// debit of 15 and a sweep of 50 give earnedcom 125, txncnt 1 and paidcom 50.
			sb.append(
					"select sum(decode(servicecode,'AGNSWEEPCOM',0,decode(drcr_flag,'D',-amount,'C',amount,0))) as earnedcom, sum(decode(servicecode,'AGNSWEEPCOM',0,decode(drcr_flag,'D',-1,'C',1,0))) txncnt,  sum(decode(servicecode,'AGNSWEEPCOM',amount,0)) paidcom from wallet_fin_txn_posting where trunc(txn_stamp)  between  '")
					.append(fromdate).append("' and '").append(todate).append("' and account='").append(account)
					.append("'");

		} else if ("COMCURMONTH".equals(servicecode)) {

			// Covers the first day of the current month through today and excludes sweeps; both
			// sums are NULL when no rows match.
			sb.append(
					"select sum(decode(drcr_flag,'D',-amount,'C',amount,0)) as combal, sum(decode(drcr_flag,'D',-1,'C',1,0)) as cnt from wallet_fin_txn_posting where trunc(txn_stamp) between trunc(sysdate,'mm') and trunc(sysdate) and account='")
					.append(account).append("'").append(" and servicecode<>'AGNSWEEPCOM'");

		} else if ("COMCURDATE".equals(servicecode)) {

			// nvl turns both sums to 0 when nothing was posted today, so the row never carries
			// NULLs.
			sb.append("select nvl(sum(decode(drcr_flag,'D',-amount,'C',amount,0)),0) as combal, nvl(sum(decode(drcr_flag,'D',-1,'C',1,0)),0) as cnt from wallet_fin_txn_posting where trunc(txn_stamp) = trunc(sysdate) and account='")
					.append(account).append("'").append(" and servicecode<>'AGNSWEEPCOM'");

		} else if ("COMDUE".equals(servicecode)) {

			// Has no date bound and counts only postings not yet swept off, where com_sweep_off is
			// null or 'N'.
			sb.append(
					"select sum(decode(drcr_flag,'D',-amount,'C',amount,0)) as combal, sum(decode(drcr_flag,'D',-1,'C',1,0)) as cnt from wallet_fin_txn_posting where account='")
					.append(account).append("' and nvl(com_sweep_off,'N')='N' ").append(" and servicecode<>'AGNSWEEPCOM'");

		} else {
			sb = null;
			return null;
		}

		return sb.toString();
	}

	/**
	 * Builds a sample COMBETWDATES request and prints the SQL text; no database connection is
	 * opened.
	 */
	public static void main(String[] args) {

		JSONObject jrequest = new JSONObject();

		JSONObject jbody = new JSONObject();

		try {

			jbody.put("servicecode", "COMBETWDATES");
			jbody.put("account", "05161820123");
			jbody.put("fromdate", "01MAY2021");
			jbody.put("todate", "31AUG2020");

			jrequest.put("jbody", jbody);

			System.out.println("->" + queryBuilder(jrequest, ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
