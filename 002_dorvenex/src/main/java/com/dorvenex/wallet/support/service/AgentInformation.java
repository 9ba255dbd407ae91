/*
 * Finds, from a mobile number, whether the user is an agent or a sub-agent and which wallet
 * accounts belong to it and to its parent, then uses that to move a two-part fee onto one side.
 * getAgentCommissionAcs runs a first join to get the agency type and parent ID, then one or two
 * follow-up account queries depending on whether the type is "AGENT". It collects every result in
 * one JSONObject. feeWrapper calls it and merges that object into the caller's fee object. The
 * lookup closes all statements, result sets and its connection through ConnectionHelper in a
 * finally block.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentInformation implements ErrorConstants {
	public static boolean isAgentExists(String mobileno) {
		return false;
	}

	// Moves the combined agent and sub-agent fee to whichever party the user is,
	// then copies the commission account details into the fee info.
	public static void feeWrapper(JSONObject feeinfo, String userid)
			throws JSONException {
		// The lookup reports failures only through respcode ("98" on a caught JSON or SQL error),
		// so a non-"00" code is turned into a JSONException here, before any fee value is changed.
		JSONObject info = getAgentCommissionAcs(userid);
		if (!"00".equals(info.optString("respcode"))) {
			throw new JSONException(info.optString("respdesc"));
		}
		// Only type "agent" takes this branch; both "subagent" and "noagent" fall to the else.
		// Example: agent "10.00", subagent "2.5" gives agent "12.50", subagent "0" for an agent,
		// and the reverse otherwise, since BigDecimal addition keeps the larger scale.
		if ("agent".equals(info.getString("type"))) {
			BigDecimal agentfee = new BigDecimal(feeinfo.getString("agent"));
			agentfee = agentfee
					.add(new BigDecimal(feeinfo.getString("subagent")));
			feeinfo.put("agent", agentfee.toString());
			feeinfo.put("subagent", "0");
		} else {
			BigDecimal agentfee = new BigDecimal(feeinfo.getString("agent"));
			agentfee = agentfee
					.add(new BigDecimal(feeinfo.getString("subagent")));
			feeinfo.put("agent", "0");
			feeinfo.put("subagent", agentfee.toString());
		}
		// Copies every key of the lookup, including respcode, respdesc and type, into feeinfo,
		// overwriting any fee keys of the same name.
		Iterator<String> keys = info.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			feeinfo.put(key, info.getString(key));
		}
	}

	public static JSONObject getAgentCommissionAcs(String mobileNo) {
		JSONObject jresponse = new JSONObject();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs2 = null;
		PreparedStatement pstmt3 = null;
		ResultSet rs3 = null;
		try {
			// These defaults are overwritten with "00" only if every step below completes, so any
			// caught exception leaves "98" in the response.
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			connection = ConnectionHelper.getConnection();
			String agentTypeQuery = "select AGENCY_TYPE,SUPER_ADM from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where WAD.CUST_TYPE=ACM.SUPER_ADM AND ACM.id=ACI.CUST_ID AND ACI.MOBILE_NUMBER=?";
			String superAgentAcQuery = "select WAD.ACCT_NO,WAD.CUST_TYPE from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where WAD.CUST_ID=ACM.ID AND ACM.id=ACI.CUST_ID AND SUPER_ADM=? and WAD.CUST_TYPE=?";
			String subAgentAcQuery = "select WAD.ACCT_NO,WAD.CUST_TYPE,AGENCY_MOBILE_NO from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where WAD.CUST_TYPE=ACM.SUPER_ADM AND ACM.id=ACI.CUST_ID AND ACI.MOBILE_NUMBER=?";
			String agentAcQuery = "select WAD.ACCT_NO,ACM.AGENCY_TYPE,ACI.MOBILE_NUMBER from WALLET_ACCT_DATA WAD,AGENT_CUSTOMER_MASTER ACM,AGENT_CONTACT_INFO ACI where ACM.id=ACI.CUST_ID AND WAD.CUST_ID=ACI.CUST_ID AND ACI.MOBILE_NUMBER=?";
			pstmt = connection.prepareStatement(agentTypeQuery);
			pstmt.setString(1, mobileNo);
			rs = pstmt.executeQuery();
			// An unknown mobile number leaves type "noagent" but still ends with respcode "00", so
			// callers must check type as well as respcode.
			jresponse.put("type", "noagent");
			if (rs.next()) {
				String agentType = rs.getString("AGENCY_TYPE");
				String superAgent = rs.getString("SUPER_ADM");
				jresponse.put("agenttype", agentType);
				jresponse.put("superagentid", superAgent);
				String superAgentAc = null;
				String superAgentType = null;
				String agentAc = null;
				String agentCustType = null;
				// For an AGENT the parent account is looked up by SUPER_ADM with CUST_TYPE fixed
				// to "SUPERAGENT"; the agent's own account query runs only when that parent row
				// exists.
				if ("AGENT".equals(agentType)) {
					pstmt1 = connection.prepareStatement(superAgentAcQuery);
					pstmt1.setString(1, superAgent);
					pstmt1.setString(2, "SUPERAGENT");
					rs1 = pstmt1.executeQuery();
					if (rs1.next()) {
						superAgentAc = rs1.getString(1);
						superAgentType = rs1.getString(2);
						jresponse.put("superagentac", superAgentAc);
						jresponse.put("superagenttype", superAgentType);
						pstmt3 = connection.prepareStatement(agentAcQuery);
						pstmt3.setString(1, mobileNo);
						rs3 = pstmt3.executeQuery();
						if (rs3.next()) {
							agentAc = rs3.getString(1);
							agentCustType = rs3.getString(2);
							jresponse.put("agentac", agentAc);
							jresponse.put("agentcusttype", agentCustType);
						}
					}
					// Set even when neither account query returned a row, so superagentac and
					// agentac may be absent.
					jresponse.put("type", "agent");
				} else {
					pstmt2 = connection.prepareStatement(subAgentAcQuery);
					pstmt2.setString(1, mobileNo);
					rs2 = pstmt2.executeQuery();
					if (rs2.next()) {
						String subAgentAc = rs2.getString(1);
						String SubAgentcustType = rs2.getString(2);
						// In this branch the superagent keys hold the row from subAgentAcQuery,
						// whose third column, AGENCY_MOBILE_NO, is the second number bound below.
						jresponse.put("superagentac", subAgentAc);
						jresponse.put("superagenttype", SubAgentcustType);
						// accounts of both the sub-agent and its parent agent
						pstmt3 = connection.prepareStatement(agentAcQuery
								.replace("MOBILE_NUMBER=?", "MOBILE_NUMBER in (?,?)"));
						pstmt3.setString(1, mobileNo);
						pstmt3.setString(2, rs2.getString(3));
						rs3 = pstmt3.executeQuery();
						// Rows are told apart by their returned mobile number: the one equal to
						// mobileNo fills the subagent keys, and any other fills the agent keys.
						while (rs3.next()) {
							agentAc = rs3.getString(1);
							agentCustType = rs3.getString(2);
							String mob = rs3.getString(3);
							if (mobileNo.equals(mob)) {
								jresponse.put("subagentac", agentAc);
								jresponse.put("subagentcusttype", agentCustType);
								jresponse.put("subagenmobileno", mob);
							} else {
								jresponse.put("agentac", agentAc);
								jresponse.put("agentcusttype", agentCustType);
								jresponse.put("agenmobileno", mob);
							}
						}
					}
					jresponse.put("type", "subagent");
				}
			}
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		} catch (JSONException | SQLException e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closePreparedStatement(pstmt1);
			ConnectionHelper.closePreparedStatement(pstmt2);
			ConnectionHelper.closePreparedStatement(pstmt3);

			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closeResultSet(rs2);
			ConnectionHelper.closeResultSet(rs3);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}

	public static void main(String[] args) {
		System.out.println(getAgentCommissionAcs("2340000000001"));
	}
}
