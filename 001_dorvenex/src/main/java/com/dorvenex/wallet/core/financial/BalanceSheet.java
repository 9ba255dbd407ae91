/*
 * Computes and stores balances for a fixed set of suspense accounts from wallet posting rows.
 * process sums posting amounts per account and debit/credit flag over a date range,
 * getSuspensionBalance nets those sums into one balance per account, and updateSuspensionBalance
 * writes the result to WALLET_SUSPENSION_DATA in one committed batch. currentSuspBalUpdater walks
 * open transactions in TXNID order, carries an in-memory running balance per suspense account
 * seeded from WALLET_SUSPENSION_DATA, stamps each suspense posting with it and marks the
 * transaction 'U'. isbalanceTally4Suspension then compares the latest stamped running balance per
 * account with a fresh sum over all 'U' postings.
 */
package com.dorvenex.wallet.core.financial;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceSheet {
	
	/**
	 * Account number to label map; its key set supplies the IN list of both summing queries
	 * through getSuspenseStr and the accounts getLatestBalance looks up, while the labels only end
	 * up in JSON output. As a HashMap its iteration order is unspecified, so the IN list and
	 * lookup order can vary.
	 */
	private static Map<String, String> SUSPENSE_ACCOUNTS= new HashMap<String, String>();
	
	/**
	 * Upper bound on open transactions handled by one currentSuspBalUpdater call; it is appended
	 * as text into the ROWNUM limit.
	 */
	private static String ROW_COUNT = "10";
	
	static{
		SUSPENSE_ACCOUNTS.put("9866094934", "VAT ACCOUNT NO");
		SUSPENSE_ACCOUNTS.put("9866094001", "AGENT COMMISSION ACNO");
		SUSPENSE_ACCOUNTS.put("9866094002", "NORTHWIND COMMISSION ACNO");
		SUSPENSE_ACCOUNTS.put("9866094003", "BANK COMMISSION ACNO");
		SUSPENSE_ACCOUNTS.put("9866094004", "SUPER AGENT COMMISSION ACNO");
		SUSPENSE_ACCOUNTS.put("9866094005", "PARTNER BANK FLOAT");
		SUSPENSE_ACCOUNTS.put("9866094006", "PARTNER BANK SUSPENSION");
		SUSPENSE_ACCOUNTS.put("9866094007", "QUICK TELLER SUSPENSION");
		SUSPENSE_ACCOUNTS.put("9866094008", "NORTHWIND FLOAT");
		SUSPENSE_ACCOUNTS.put("9866094009", "CLICKATELL SUSPENSION");
		
	}

	/**
	 * Returns {"drcrvalues": [...], "updatedate": toDate}, where each array element holds one
	 * sum/flag/account/count group as strings. On an SQL or JSON failure the exception is printed
	 * and the object built so far is returned, possibly without either key.
	 */
	public static JSONObject process(String fromDate, String toDate, boolean isregular) {
		JSONObject jresponse = new JSONObject();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt0 = null;
		ResultSet rs0 = null;
		try {
			conn = ConnectionHelper.getConnection();
			// Only reads happen here, so turning off autocommit just lets the catch block call
			// rollback on the same connection.
			conn.setAutoCommit(false);

			// Regular runs use yesterday's date as the end of the period
			if(isregular) {
				// For regular runs the passed toDate is replaced by the database's yesterday in
				// the same day-month-year text form as the fallback date in
				// updateSuspensionBalance.
				pstmt0 = conn.prepareStatement("select to_char(SYSDATE-1, 'ddMonyyyy') from dual");
				rs0 = pstmt0.executeQuery();
				if(rs0.next()) {
					toDate = rs0.getString(1).toUpperCase();
																
				}
			}	
			
			// trunc drops the time of day, so the range covers whole days from fromDate through
			// toDate inclusive. Ordering by DRCR_FLAG puts each account's 'C' row before its 'D'
			// row, which the netting in getSuspensionBalance relies on.
			String calbalanceQuery = new StringBuilder(
					"select sum(AMOUNT),DRCR_FLAG,ACCOUNT,count(*) from WALLET_FIN_TXN_POSTING where ACCOUNT in (")
							.append(getSuspenseStr()).append(") and  trunc(TXN_STAMP) between ? and ?")
							.append(" group by DRCR_FLAG,ACCOUNT order by DRCR_FLAG,account")
							.toString();

			System.out.println(calbalanceQuery);
			pstmt = conn.prepareStatement(calbalanceQuery);
			// The dates are bound as strings, so the database converts them for comparison and
			// they must be in a form it accepts.
			pstmt.setString(1, fromDate);
			pstmt.setString(2, toDate);
			rs = pstmt.executeQuery();
			JSONArray drcrvalues = new JSONArray();
			while (rs.next()) {
				JSONObject jaccount = new JSONObject();
				jaccount.put("amount", rs.getString(1));
				jaccount.put("drcr", rs.getString(2));
				String account = rs.getString(3);
				jaccount.put("account", account);				
				jaccount.put("count", rs.getString(4));
				
				drcrvalues.put(jaccount);
			}
			jresponse.put("drcrvalues", drcrvalues);
			jresponse.put("updatedate", toDate);
			return jresponse;
		} catch (SQLException | JSONException ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs0);
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeStatement(pstmt0);
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeConnection(conn);
		}
		return jresponse;
	}	

	/**
	 * Nets the groups from process into one entry per account under "baldetails", carrying
	 * "updatedate" through. Because credit rows come first, a 'D' row finds the credit entry and
	 * subtracts: C 500 with count 3 then D 200 with count 2 gives balance 300 and txncount 5. A
	 * non-'D' row always replaces whatever entry the account already has.
	 */
	public static JSONObject getSuspensionBalance(JSONObject jrequest) {
		JSONObject fjresponse = new JSONObject();
		try {
			JSONObject jresponse = new JSONObject();
			JSONArray drcrvalues = jrequest.getJSONArray("drcrvalues");
			System.out.println(new StringBuilder("jreq").append(jrequest).toString());
			// A missing "updatedate" throws here, so the result has no "baldetails" and
			// updateSuspensionBalance fails on its getJSONObject call and rolls back.
			fjresponse.put("updatedate", jrequest.getString("updatedate"));
			System.out.println(new StringBuilder("jres").append(jresponse).toString());

			for (int i = 0; i < drcrvalues.length(); i++) {
				JSONObject data = drcrvalues.getJSONObject(i);
				String drcr = data.getString("drcr");
				String account = data.getString("account");
				String amount = data.getString("amount");
				String count = data.getString("count");

				if ("D".equals(drcr)) {					
					BigDecimal dramt = new BigDecimal(amount);
					BigDecimal drcount = new BigDecimal(count);
					
					if (jresponse.has(account)) {						
						BigDecimal cramt = new BigDecimal(jresponse.getJSONObject(account).getString("balance"));
						String tamt =  cramt.subtract(dramt).toString();
						
						BigDecimal crcount = new BigDecimal(jresponse.getJSONObject(account).getString("txncount"));
						String tcount =  crcount.add(drcount).toString();
						
						JSONObject tdata = new JSONObject();
						tdata.put("balance", tamt);
						tdata.put("txncount", tcount);

						tdata.put("account", SUSPENSE_ACCOUNTS.get(account));
						
						jresponse.put(account, tdata);
						
					} else {
						JSONObject tdata = new JSONObject();
						tdata.put("balance", amount);
						tdata.put("txncount", count);
												
						tdata.put("accountname", SUSPENSE_ACCOUNTS.get(account));
						
						jresponse.put(account, tdata);
					}

				} else {
					JSONObject tdata = new JSONObject();
					tdata.put("balance", amount);
					tdata.put("txncount", count);
					
					tdata.put("accountname", SUSPENSE_ACCOUNTS.get(account));
					
					jresponse.put(account, tdata);
				}
			}
			fjresponse.put("baldetails", jresponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(new StringBuilder("ljres").append(fjresponse).toString());
		return fjresponse;
	}
	
	
	/**
	 * Recomputes each suspense balance over the window from the stored UPDATED_DATE of one fixed
	 * account through yesterday, then overwrites BALANCE and updated_date for every account that
	 * had postings in that window. BALANCE becomes the net of that window alone, not an addition
	 * to the previous value. Returns true only after the batch is committed.
	 */
	public static boolean updateSuspensionBalance(String toDate) {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		try {
			
			conn = ConnectionHelper.getConnection();
			conn.setAutoCommit(false);			
							
			String updatedDateQuery = "select updated_date from WALLET_SUSPENSION_DATA where ACCT_NO='9866094008' and UPDATED_DATE is not null";
			String updateQuery = "update WALLET_SUSPENSION_DATA set BALANCE=?, updated_date=? where ACCT_NO=?";

			System.out.println(updatedDateQuery);
			pstmt = conn.prepareStatement(updatedDateQuery);
			rs = pstmt.executeQuery();
			String date = "";
			// Only the first returned row is used if the query yields several.
			if (rs.next())
				date = rs.getString(1);
			else
				date = "01JAN2018";			
			
			pstmt1 = conn.prepareStatement(updateQuery);			
			
			// process is called with isregular true, so its period always ends yesterday whatever
			// end date is passed in.
			JSONObject aldetails = getSuspensionBalance(process(date, null, true));
			System.out.println(aldetails);
			JSONObject balances = aldetails.getJSONObject("baldetails");
			Iterator<String> keys = balances.keys();
			
			while(keys.hasNext()){
				String key = keys.next();				
			    JSONObject bal = balances.getJSONObject(key);
			    pstmt1.setBigDecimal(1, new BigDecimal(bal.getString("balance")));
				pstmt1.setString(2, aldetails.getString("updatedate"));
				pstmt1.setString(3, key);
				System.err.println(new StringBuilder(bal.getString("balance")).append("|")
								.append(aldetails.getString("updatedate")).append("|").append(key).toString());
			
				pstmt1.addBatch();			
			}
			
			// Accounts with no postings in the window have no key in baldetails, so their rows
			// keep their old BALANCE and date.
			int[] updaterecords = pstmt1.executeBatch();
			// The batch and commit succeed or fail together; any SQL or JSON exception rolls back
			// and the method returns false.
			conn.commit();
			System.out.println(new StringBuilder("update records -->").append(updaterecords.length).toString());
			System.out.println(new StringBuilder("Date-").append(date).toString());
			return true;

			
		} catch (SQLException | JSONException ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeResultSet(rs1);			
			ConnectionHelper.closeStatement(pstmt1);		
			ConnectionHelper.closeConnection(conn);
		}

		return false;
	
	}
	
	
	
	/**
	 * Seeds balances from WALLET_SUSPENSION_DATA, then for up to ROW_COUNT open ('O') transactions
	 * stamps each suspense leg's CUR_BALANCE with the carried balance: starting at 1000, a debit
	 * of 150 gives 850 and a following credit of 40 gives 890. All work shares one connection and
	 * one commit at the end; an SQLException rolls the whole run back and returns false. The
	 * carried balances are not written back to WALLET_SUSPENSION_DATA here.
	 */
	public static boolean currentSuspBalUpdater() {
		boolean isUpdated = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt0 = null;
		ResultSet rs0 = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		try {
			conn = ConnectionHelper.getConnection();
			conn.setAutoCommit(false);
			
			
			Map<String, Map<String, String>> sinfo = getSuspensionInfo();
			System.err.println(new StringBuilder("Before -").append(sinfo).toString());
			pstmt0 = conn.prepareStatement(new StringBuilder(
					"select * from (select TXN_REF_NO from WALLET_FIN_TXN where STATUS='O'  order by TXNID) where ROWNUM<=").append(ROW_COUNT).toString());
			rs0 = pstmt0.executeQuery();
			while (rs0.next()) {
				String payrefno = rs0.getString(1).toUpperCase();
				// Resources from the previous transaction are closed before the variables are
				// reused for the next one.
				ConnectionHelper.closeResultSet(rs1);
				ConnectionHelper.closeStatement(pstmt1);
				pstmt1 = conn.prepareStatement("select TXN_REF_NO,AMOUNT,DRCR_FLAG,ACCOUNT,ACCTYPE from WALLET_FIN_TXN_POSTING where TXN_REF_NO=?");
				pstmt1.setString(1, payrefno);
				rs1 = pstmt1.executeQuery();

				String updatecurQuery = "update WALLET_FIN_TXN_POSTING set CUR_BALANCE=? where TXN_REF_NO=? and ACCOUNT=?";
				ConnectionHelper.closeStatement(pstmt);
				pstmt = conn.prepareStatement(updatecurQuery);
				int legs = 0;
				while (rs1.next()) {
					String txnref = rs1.getString("TXN_REF_NO");
					String amount = rs1.getString("AMOUNT");
					String drcrflag = rs1.getString("DRCR_FLAG");
					String account = rs1.getString("ACCOUNT");
					rs1.getString("ACCTYPE");
					
					// Legs are picked by a leading 9, not by membership in SUSPENSE_ACCOUNTS; such
					// an account missing from WALLET_SUSPENSION_DATA leaves bal null, and the
					// resulting exception is not caught here, so it leaves the method after
					// finally closes the connection without a commit.
					if(account.startsWith("9")) {
						System.out.println(new StringBuilder(String.valueOf(txnref)).append("----->").append(account).toString());
						Map<String, String> bal = sinfo.get(account);
						System.out.println(new StringBuilder("bal ----->").append(bal).toString());
						BigDecimal curbal = new BigDecimal(amount);
						if("D".equals(drcrflag)) {
							curbal = new BigDecimal(bal.get("BALANCE")).subtract(curbal);
						}
						else {
							curbal = curbal.add(new BigDecimal(bal.get("BALANCE")));
						}
						pstmt.setString(1,curbal.toString());
						pstmt.setString(2,payrefno);
						pstmt.setString(3,account);		
						pstmt.addBatch();	
						legs++;
						System.out.println(new StringBuilder(account).append("|").append(curbal.toString()).append("|before update-")
										.append(sinfo).toString());
						// The shared map is changed in place, so later legs and later transactions
						// in this run build on this balance instead of the seeded one.
						updateMapObject(sinfo, account, curbal.toString());
						System.out.println(new StringBuilder("After update-").append(sinfo).toString());
					}
				}
				System.out.println(new StringBuilder("After-").append(sinfo).toString());
				// executeBatch returns one count per added statement, so the length equals legs
				// when every queued update was accepted.
				int[] updateValue = pstmt.executeBatch();
				// A transaction without a suspense leg has nothing to batch and is marked all the same.
				if(updateValue.length == legs) {
					
					// Both status updates run on this connection without committing, so they land
					// with the final commit or rollback.
					if(updateStatus(conn, payrefno, "U")) {
						System.out.println(new StringBuilder(
								"Updation successfully done on Transaction Reference [").append(payrefno).append("]").toString());
					} else {
						System.out.println(new StringBuilder(
								"Updation Failed at Fin-txn Status on Transaction Reference [").append(payrefno).append("]").toString());
					}
					
				} else {
					System.out.println(
							new StringBuilder("Updation Failed on Transaction Reference [").append(payrefno).append("]").toString());
				}
			}
			// One commit covers every transaction processed in this run.
			conn.commit();
			isUpdated = true;
			System.out.println(new StringBuilder("End-").append(sinfo).toString());
		} catch (SQLException ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs0);
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closeResultSet(rs);			
			ConnectionHelper.closeStatement(pstmt0);	
			ConnectionHelper.closeStatement(pstmt1);	
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeConnection(conn);
		}
		return isUpdated;
	}

	/**
	 * Replaces BALANCE in the inner map for that account in place; an account with no entry throws
	 * NullPointerException.
	 */
	public static void updateMapObject(Map<String, Map<String, String>> mobject, String account, String bal){
		Map<String, String> map = mobject.get(account);		
		map.put("BALANCE", bal);
	}
	
	
	/**
	 * Loads every row of WALLET_SUSPENSION_DATA keyed by ACCT_NO with column values as strings. On
	 * SQLException it returns the map filled so far, or null if the failure happens before the map
	 * is created.
	 */
	public static Map<String, Map<String, String>> getSuspensionInfo() {

		Connection conn = null;
		PreparedStatement pstmt = null;
		Map<String, Map<String, String>> suspensionInfo = null;
		ResultSet rs = null;
		try {
			conn = ConnectionHelper.getConnection();

			suspensionInfo = new HashMap<String, Map<String, String>>();
			String Query = "select ACCT_NO,ACCT_NAME,ACCT_STATUS,BALANCE from WALLET_SUSPENSION_DATA";
			pstmt = conn.prepareStatement(Query);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				Map<String, String> sinfo = new HashMap<String, String>();
				sinfo.put("ACCT_NO", rs.getString("ACCT_NO"));
				sinfo.put("ACCT_NAME", rs.getString("ACCT_NAME"));
				sinfo.put("ACCT_STATUS", rs.getString("ACCT_STATUS"));
				sinfo.put("BALANCE", rs.getString("BALANCE"));
				suspensionInfo.put(rs.getString("ACCT_NO"), sinfo);
			}
			return suspensionInfo;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeConnection(conn);
		}
		return suspensionInfo;
	}
	


	/**
	 * For each suspense account, returns the CUR_BALANCE of its highest-TXNID posting with status
	 * 'U'; accounts with no such posting are left out of the map.
	 */
	public static Map<String, String> getLatestBalance() {
		Connection conn = null;
		PreparedStatement pstmt = null;
		Map<String, String> sinfo = null;
		ResultSet rs = null;
		try {
			conn = ConnectionHelper.getConnection();
			// Ordering inside the subquery and filtering rownum<2 outside keeps just the top row.
			String Query = "select * from (select CUR_BALANCE from WALLET_FIN_TXN_POSTING where ACCOUNT=? and status='U' order by txnid desc) where rownum<2";
			sinfo = new HashMap<String, String>();

			Iterator<String> it = SUSPENSE_ACCOUNTS.keySet().iterator();

			while (it.hasNext()) {
				String account = it.next();
				ConnectionHelper.closeResultSet(rs);
				ConnectionHelper.closeStatement(pstmt);
				pstmt = conn.prepareStatement(Query);
				pstmt.setString(1, account);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					sinfo.put(account, rs.getString(1));
				}
			}
			return sinfo;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeConnection(conn);
		}
		return sinfo;
	}
	
	/**
	 * Marks the transaction header and then its postings with the given status; the postings
	 * update runs only if the header matched at least one row, and true means both updates touched
	 * rows. It uses the caller's connection without committing and closes only its own statements.
	 */
	public static boolean updateStatus(Connection conn, String refno, String status) {
		
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		boolean bool = false;
		try {
			String Query = "update WALLET_FIN_TXN set status=? where TXN_REF_NO=?";
			String query1 = "update WALLET_FIN_TXN_POSTING set status=? where TXN_REF_NO=?";
			pstmt = conn.prepareStatement(Query);
			pstmt.setString(1,status);
			pstmt.setString(2,refno);
			int i = pstmt.executeUpdate();
			if(i > 0) {
				pstmt1 = conn.prepareStatement(query1);
				pstmt1.setString(1,status);
				pstmt1.setString(2,refno);
				int j = pstmt1.executeUpdate();
				if(j > 0)
					bool = true;					
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeStatement(pstmt1);
		}
		return bool;
	}


	/**
	 * Builds the quoted, comma-separated IN list, for two keys a and b giving 'a','b' once the
	 * trailing comma is removed; an empty map would make deleteCharAt(-1) throw.
	 */
	private static String getSuspenseStr() {
		StringBuilder sb= new StringBuilder();
		Iterator<String> keys = SUSPENSE_ACCOUNTS.keySet().iterator();
		while(keys.hasNext()) {
			sb.append("'").append(keys.next()).append("',");
		}
		return sb.deleteCharAt(sb.length()-1).toString();
	}
	
	/**
	 * Compares the last stored running balance with the balance recomputed from all 'U' postings,
	 * as numbers, so "100" and "100.00" match. If an account has no recomputed entry, the loop
	 * stops and the result so far is returned.
	 */
	public static boolean isbalanceTally4Suspension() {
		// Stays true when getLatestBalance returns an empty map, as when no posting is marked 'U'
		// yet.
		boolean isbalanced = true;
		try {
			JSONObject rollingbal = getRollingSuspensionBal();
			Map<String, String> latestbal = getLatestBalance(); 
			Iterator<String> itbal = latestbal.keySet().iterator();
			JSONArray listbal = new JSONArray();
			while (itbal.hasNext()) {
				String account = itbal.next();
				String lbal = latestbal.get(account);				
				String rbal = rollingbal.getJSONObject(account).getString("balance");
				JSONObject bal = new JSONObject();
				bal.put("lbal", lbal);
				bal.put("rbal", rbal);
				if(new BigDecimal(lbal).compareTo(new BigDecimal(rbal)) == 0) {
					bal.put("ismatched", "YES");
				} else {
					bal.put("ismatched", "NO");
					isbalanced = false;
				}				
				listbal.put(bal);
			}
			System.out.println(new StringBuilder("Suspension Bal Check result :").append(listbal.toString()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isbalanced;
	}
	
	
	/**
	 * Applies the same summing and netting as process plus getSuspensionBalance, but over every
	 * posting with status 'U' regardless of date, and returns the per-account object directly
	 * without a wrapper.
	 */
	public static JSONObject getRollingSuspensionBal() {
		
		JSONObject jresponse = new JSONObject();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt0 = null;
		ResultSet rs0 = null;
		try {
			conn = ConnectionHelper.getConnection();
			conn.setAutoCommit(false);

						
			// The status filter limits the sum to postings already marked 'U' by updateStatus, the
			// same set getLatestBalance reads from.
			String calbalanceQuery = new StringBuilder(
					"select sum(AMOUNT),DRCR_FLAG,ACCOUNT,count(*) from WALLET_FIN_TXN_POSTING where ACCOUNT in (")
							.append(getSuspenseStr()).append(") and status='U' group by DRCR_FLAG,ACCOUNT order by DRCR_FLAG,account")
							.toString();

			System.out.println(calbalanceQuery);
			pstmt = conn.prepareStatement(calbalanceQuery);
			rs = pstmt.executeQuery();
			JSONArray drcrvalues = new JSONArray();
			while (rs.next()) {
				JSONObject jaccount = new JSONObject();
				jaccount.put("amount", rs.getString(1));
				jaccount.put("drcr", rs.getString(2));
				String account = rs.getString(3);
				jaccount.put("account", account);				
				jaccount.put("count", rs.getString(4));
				
				drcrvalues.put(jaccount);
			}
			
			
			for (int i = 0; i < drcrvalues.length(); i++) {
				JSONObject data = drcrvalues.getJSONObject(i);
				String drcr = data.getString("drcr");
				String account = data.getString("account");
				String amount = data.getString("amount");
				String count = data.getString("count");

				if ("D".equals(drcr)) {					
					BigDecimal dramt = new BigDecimal(amount);
					BigDecimal drcount = new BigDecimal(count);
					
					if (jresponse.has(account)) {						
						BigDecimal cramt = new BigDecimal(jresponse.getJSONObject(account).getString("balance"));
						String tamt =  cramt.subtract(dramt).toString();
						
						BigDecimal crcount = new BigDecimal(jresponse.getJSONObject(account).getString("txncount"));
						String tcount =  crcount.add(drcount).toString();
						
						JSONObject tdata = new JSONObject();
						tdata.put("balance", tamt);
						tdata.put("txncount", tcount);

						tdata.put("account", SUSPENSE_ACCOUNTS.get(account));
						
						jresponse.put(account, tdata);
						
					} else {
						JSONObject tdata = new JSONObject();
						tdata.put("balance", amount);
						tdata.put("txncount", count);
												
						tdata.put("accountname", SUSPENSE_ACCOUNTS.get(account));
						
						jresponse.put(account, tdata);
					}

				} else {
					JSONObject tdata = new JSONObject();
					tdata.put("balance", amount);
					tdata.put("txncount", count);
					
					tdata.put("accountname", SUSPENSE_ACCOUNTS.get(account));
					
					jresponse.put(account, tdata);
				}
			}
		} catch (SQLException | JSONException ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs0);
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closeStatement(pstmt0);
			ConnectionHelper.closeStatement(pstmt);
			ConnectionHelper.closeConnection(conn);
		}
		return jresponse;
	}	
	
	/**
	 * Runs the tally check once and prints whether every account matched.
	 */
	public static void main(String[] args) {
		System.out.println(isbalanceTally4Suspension());
	}
}
