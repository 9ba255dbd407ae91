/*
 * Static JDBC helpers for wallet transactions: they look up posted transactions by reference,
 * check an incoming request against its stored debit account and amount, normalise amount strings,
 * fetch fee rules, and apply balance changes. Balance posting runs in a fixed order on one
 * caller-owned connection. getWalletBalForUpdate locks the rows and copies the current balances
 * into the request JSON. updateBalances then computes the new balances, reversed when the reversal
 * flag is Y, and writes them through updateBal. updateFees credits each fee share to a fixed
 * account and returns the ledger entries. Methods that take a Connection never commit, and some
 * roll it back on failure; the others open and close their own connection.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.unionbank.product.FeeDetails;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsHelper {

	private static Logger log = Logger.getLogger(TransactionsHelper.class);
	/**
	 * VAT_ACCOUNT_NO and the four commission account numbers below are the accounts updateFees
	 * credits with the matching fee share, always read as type "S".
	 */
	public static final String VAT_ACCOUNT_NO = "9866094934";
	public static final String AGENT_COMMISSION_ACNO = "9866094001";
	public static final String CEVA_COMMISSION_ACNO = "9866094002";
	public static final String BANK_COMMISSION_ACNO = "9866094003";
	public static final String SUPER_AGENT_COMMISSION_ACNO = "9866094004";
	public static final String UBN_FLOAT = "9866094005";
	public static final String UBN_SUSPENSION = "9866094006";
	public static final String QUICK_TELLER_SUSPENSE = "9866094007";	

	public static final String FEESUSPENSE = "9866094008";
	public static final String COMM_PREFIX = "0";
	public static final String CEVA_FLOAT = "9866094008";
	public static final String CLICKATELL_SUSPENSE="9866094009";
	
	public static final String PAYSTACK_SUSPENSE="9866094012";
	
	public static final String UBN_CEVA_USSD_AIRTIME_SUSPENSION = "9866094010";
	public static final String PAYBILL_FEE_SUSPENSE = "9866094011";
	
	public static final String NIBBS_ACCOUNT_NO="9866094019";
	public static final String CORALPAY_ACCOUNT_NO="9866094020";
	/**
	 * Returns the DR_ACCOUNT of the first WALLET_FIN_TXN row with this reference, or null when
	 * there is no row, the column is blank, or the query fails. A non-null result therefore means
	 * the reference exists and has a debit account. It opens and closes its own connection.
	 */
	public static String isTxnrefNoExists(String txnrefno){
		
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String accountno = null;
		String sql= "SELECT DR_ACCOUNT FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?";
		try {
			connection =ConnectionHelper.getConnection(); 
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				accountno = rs.getString("DR_ACCOUNT");
				// A value of spaces only counts as absent, so callers see null rather than "   ".
				if(accountno!=null&&accountno.trim().length()==0)
					 accountno = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return accountno;
	
	}
	
	/**
	 * Uses the caller's connection and closes only its own statement and result set, so it can run
	 * inside an open transaction.
	 */
	static boolean isExtTxnrefNoExists(String exttxnrefno,Connection connection){
		
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isvalid = false;
		String sql= "SELECT count(*) FROM WALLET_FIN_TXN WHERE EXT_TXN_REF_NO=?";
		try {
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, exttxnrefno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				int count = rs.getInt(1);
				// True only for exactly one match. Zero rows, two or more rows, or a query error
				// all give false.
				if(count==1){
					isvalid = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return isvalid;
	
	}
	//checkmaintxn
	static JSONObject checkMainTxn(String txnrefno,String amount,String inaccountno,Connection connection) throws JSONException{

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Starts as a 99 response. This default is returned only when no row has the reference,
		// because a found row replaces it.
		JSONObject jresponse = new JSONObject();
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Internal Error Occured");
		String sql= "SELECT TXN_AMT,DR_ACCOUNT FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?";
		try {
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// After a row is found, null becomes the success value. If all three checks pass,
				// the method returns null, so callers must treat null as "matches" and any object
				// as a failure.
				jresponse =null;
				String accountno = rs.getString("DR_ACCOUNT");
				String txnamount = rs.getString("TXN_AMT");
				// On 97, 95 and 96 the caller's connection is rolled back and closed before
				// returning, so the caller must not use it afterwards. On the no-row 99 path it
				// stays open.
				if(accountno==null || inaccountno == null){
					
					jresponse = new JSONObject();
					try {
						connection.rollback();
						ConnectionHelper.closeConnection(connection);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "97");
					jresponse.put("respdesc", "Account null Supplied");
					return jresponse;
				}
				if(accountno != null && !inaccountno.equals(accountno)){
					
					jresponse = new JSONObject();
					try {
						connection.rollback();
						ConnectionHelper.closeConnection(connection);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "95");
					jresponse.put("respdesc", "Invalid Account Supplied");
					return jresponse;
				}
				// Compares strings, not numbers. A request of "1,000.5" is cleaned to "1000.50"
				// and matches only if TXN_AMT reads back as exactly "1000.50".
				if(!cleanTxnamt(amount).equals(txnamount)){
					jresponse = new JSONObject();
					try {
						connection.rollback();
						ConnectionHelper.closeConnection(connection);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "96");
					jresponse.put("respdesc", "Amount mismatch");
					return jresponse;
				}
			}


		} catch (Exception e) {
			// An exception here gives 99 without rolling back or closing the connection, unlike
			// the three mismatch paths.
			e.printStackTrace();
			jresponse = new JSONObject();
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Internal Error Occured");
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return jresponse;
	
	}


	/**
	 * Normalises an amount string to digits with exactly two decimals when it has a dot after the
	 * first character. For example "499,740.00" becomes "499740.00", ".5" becomes "0.50", "12.345"
	 * becomes "12.34" (cut, not rounded) and "1.2.3" becomes "1.20". A string without a dot, such
	 * as "100", comes back unchanged as "100". A minus sign stays, so "-5" comes back as "-5" for the
	 * amount check to refuse. Null input is caught and returned as null.
	 */
	public static String cleanTxnamt(String txnamount){
		try{
			// The leading-dot test runs before stripping, so " .5" becomes ".5", has its dot at
			// index 0, and comes back as ".5".
			if(txnamount.startsWith("."))
				txnamount = "0"+txnamount;
			// Keeps only digits, dots and minus signs. Thousands separators and currency letters
			// vanish here, so "NGN 1,200.5" becomes "1200.5".
			txnamount = txnamount.replaceAll("[^\\d.-]", "");
			if(txnamount.indexOf(".")>0){
				int dotcountlen = 0;
				int count=0;
				// dotcountlen counts characters up to but not including a second dot. For "1.2.3"
				// the loop stops at index 3 with dotcountlen 3, so everything from the second dot
				// on is dropped.
				for(int i=0;i<txnamount.length();i++){
					if('.' == txnamount.charAt(i)){
						count = count+1;
						if(count==2)
							break;
					}
					dotcountlen=dotcountlen+1;
				}
				txnamount = txnamount.substring(0,dotcountlen);
				// Number of digits after the first dot. For "5." this is 0 and "00" is appended;
				// for "7.1" it is 1 and "0" is appended. Three or more digits are cut to two.
				int swtval = dotcountlen-1 - txnamount.indexOf(".");
				switch(swtval){
				case 0 : txnamount = txnamount+"00";
				break;
				case 1 : txnamount = txnamount+"0";
				break;
				case 2: break;
				default : 
					txnamount = txnamount.substring(0,txnamount.indexOf(".")+3);
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return txnamount;
	}

	/**
	 * Only transactions with bank response 00, 91 or 09 qualify, and APPROVEDBY is taken as the
	 * agent's mobile number. Success is marked by the absence of respcode, while 31 and 32 mark a
	 * missing agent or transaction. A query error gives 99.
	 */
	public static JSONObject getTxnInfo(String txnrefno) {
		JSONObject jrespone = new JSONObject();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		Connection connection = null;
		String sql= "select AMOUNT,FEE,INTERNALID,BANKRRN,APPROVEDBY,TERMINALNUMBER,PAN,BANKRESPONSECODE,TXNCODE from TBL_TRANLOG_ALL where INTERNALID=? and BANKRESPONSECODE in('00','91','09')";
		// The nested select ties the approving mobile number to a customer, then to a wallet
		// account; only the first wallet row is read.
		String sql1 = "select ACCT_NO from wallet_acct_data where CUST_ID=(select cust_id from AGENT_CONTACT_INFO where MOBILE_NUMBER=?)";
		try {
			connection = ConnectionHelper.getConnection();
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The approver must be found through AGENT_CONTACT_INFO before any field is
				// copied. Otherwise the response gets 31 and no transaction fields.
				String userid = rs.getString("APPROVEDBY");
				pstmt1 = connection.prepareStatement(sql1);
				pstmt1.setString(1, userid);
				rs1 = pstmt1.executeQuery();
				if(rs1.next()){
					// AMOUNT must be an integer string; anything else throws and the response
					// carries respcode 99.
					long lamt = new Long(rs.getString("AMOUNT"));
					// AMOUNT is stored in minor units; the fractional part needs two digits
					String amt = cleanTxnamt(lamt/100 + "." + (lamt%100 < 10 ? "0" : "") + lamt%100);
					// For example, an AMOUNT of 12345 becomes "123.45" and 7 becomes "0.07". FEE
					// is copied as stored, without this conversion.
					jrespone.put("txnamount",amt);
					jrespone.put("txnfee",rs.getString("FEE"));
					jrespone.put("txnrefno",rs.getString("INTERNALID"));
					jrespone.put("exttxnrefno",rs.getString("BANKRRN"));
					jrespone.put("userid",userid);
					jrespone.put("terminalno",rs.getString("TERMINALNUMBER"));
					jrespone.put("cardinfo",rs.getString("PAN"));
					jrespone.put("bankrespcode",rs.getString("BANKRESPONSECODE"));
					jrespone.put("servicecode",rs.getString("TXNCODE"));
					jrespone.put("accountno",rs1.getString("ACCT_NO"));
				}else{
					jrespone.put("respcode","31");
					jrespone.put("respdesc","Agent Does Not Exists or Duplicated");
				}
			}else{
				jrespone.put("respcode","32");
				jrespone.put("respdesc","Transaction is not eligible for reconcile");
			}
		} catch (Exception e) {
			e.printStackTrace();
			jrespone = new JSONObject();
			try {
				jrespone.put("respcode","99");
				jrespone.put("respdesc","Internal Error Occured");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}finally {
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closePreparedStatement(pstmt1);
		ConnectionHelper.closeResultSet(rs);
		ConnectionHelper.closePreparedStatement(pstmt);
		ConnectionHelper.closeConnection(connection);
	}
	return jrespone;
	}
	
	/**
	 * Runs the same agent-to-wallet lookup as getTxnInfo on its own connection. It returns 00 with
	 * accountno, or 31 when no wallet row is found. On a query error the exception is only
	 * printed, and the object comes back without any respcode.
	 */
	public static JSONObject getAgentAccountno(String userid) {
		JSONObject jrespone = new JSONObject();
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		Connection connection = null;
		String sql1 = "select ACCT_NO from wallet_acct_data where CUST_ID=(select cust_id from AGENT_CONTACT_INFO where MOBILE_NUMBER=?)";
		try {
			connection = ConnectionHelper.getConnection();
			pstmt1 = connection.prepareStatement(sql1);
			pstmt1.setString(1, userid);
			rs1 = pstmt1.executeQuery();
			if (rs1.next()) {
				jrespone.put("accountno", rs1.getString("ACCT_NO"));
				jrespone.put("respcode", "00");
				jrespone.put("respdesc", "ok");
			} else {
				jrespone.put("respcode", "31");
				jrespone.put("respdesc", "Agent Does Not Exists or Duplicated");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs1);
			ConnectionHelper.closePreparedStatement(pstmt1);
		ConnectionHelper.closeConnection(connection);
	}
	return jrespone;
	}
	
	/**
	 * Fills in the defaults custtype AGENT and operator XXXX in the caller's jbody, which stays
	 * changed afterwards. It then asks FeeDetails.getFeeDetails for the fee.
	 */
	public static JSONObject getFees(JSONObject jrequest) throws JSONException{
		JSONObject jbody=jrequest.getJSONObject("jbody");

		if(!jbody.has("custtype")) {
			jbody.put("custtype", "AGENT");
		}


		if(!jbody.has("operator")) {
			jbody.put("operator", "XXXX");
		}

		jrequest.put("jbody", jbody);
		JSONObject fresponse = FeeDetails.getFeeDetails(jrequest);
		// Null means "no fee to charge", and only when respcode is 00 and fee is the exact string
		// "0". A fee of "0.00", or any error response, is returned unchanged. A missing respcode
		// or fee key throws JSONException.
		if ("00".equals(fresponse.getString("respcode"))&&"0".equals(fresponse.getString("fee"))) {
			return null;
		}
		return fresponse;
	}

	/**
	 * Same defaults and null-means-no-fee rule as getFees, but it delegates to
	 * FeeDetails.getCommonModeFeeDetails.
	 */
	public static JSONObject getCommonModeFees(JSONObject jrequest) throws JSONException{
		JSONObject jbody=jrequest.getJSONObject("jbody");

		if(!jbody.has("custtype")) {
			jbody.put("custtype", "AGENT");
		}


		if(!jbody.has("operator")) {
			jbody.put("operator", "XXXX");
		}

		jrequest.put("jbody", jbody);
		JSONObject fresponse = FeeDetails.getCommonModeFeeDetails(jrequest);
		if ("00".equals(fresponse.getString("respcode"))&&"0".equals(fresponse.getString("fee"))) {
			return null;
		}
		return fresponse;
	}
	
	
	
	
	/**
	 * Same defaults and null-means-no-fee rule as getFees, but it delegates to
	 * FeeDetails.getBillpayFeeDetails.
	 */
	public static JSONObject getChargeModeFees(JSONObject jrequest) throws JSONException{
		JSONObject jbody=jrequest.getJSONObject("jbody");

		if(!jbody.has("custtype")) {
			jbody.put("custtype", "AGENT");
		}


		if(!jbody.has("operator")) {
			jbody.put("operator", "XXXX");
		}

		jrequest.put("jbody", jbody);
		JSONObject fresponse = FeeDetails.getBillpayFeeDetails(jrequest);
		if ("00".equals(fresponse.getString("respcode"))&&"0".equals(fresponse.getString("fee"))) {
			return null;
		}
		return fresponse;
	}
	
	
	
	
	

/**
 * Reads the first LIMIT_FEE_DETAILS row for the service code on the caller's connection. It
 * returns the fee and the five share columns as strings, or null when there is no row or the query
 * fails.
 */
static	JSONObject getFeesxxx(String servicecode,Connection connection){
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject jobject = null;
		// The fee is VALUE only when FEE_TYPE is 'F'. Any other type, or a null value, gives 0.
		String sql = "SELECT   To_Number(NVL(decode(FEE_TYPE,'F',value,0),0)) as fee,agent ,ceva ,bank ,superagent,vat FROM  LIMIT_FEE_DETAILS WHERE TXN_CODE=?";
		try {
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, servicecode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				jobject = new JSONObject();
				jobject.put("fee", rs.getString("fee"));
				jobject.put("agent", rs.getString("agent"));
				jobject.put("ceva", rs.getString("ceva"));
				jobject.put("bank", rs.getString("bank"));
				jobject.put("superagent", rs.getString("superagent"));
				jobject.put("vat", rs.getString("vat"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return jobject;
	}
//updatebalance
	public static boolean updateBalances(JSONObject jbody, Connection connection) {
		// Expects drcurbal and crcurbal already placed in jbody by getWalletBalForUpdate, and
		// dracctype or cracctype for each account present. A missing key throws, and the method
		// returns false. The new balances are also written back into jbody as updateddrcurbal and
		// updatedcrcurbal.
		boolean result = false;
		try {
			BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));
			BigDecimal feeamount=null;
			BigDecimal totaldebit = new BigDecimal("0");
			BigDecimal drcurbal = null;
			BigDecimal crcurbal = null;
			String draccount=jbody.has("draccount")?jbody.getString("draccount"):"";
			String craccount=jbody.has("craccount")?jbody.getString("craccount"):"";
			// The debit side pays the amount plus the fee. With txnamount 1000 and fee 50,
			// totaldebit is 1050; without feeinfo it is 1000.
			if(jbody.has("feeinfo")){
				totaldebit = totaldebit.add(txnamount).add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
				feeamount=new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee"));
			}else
				totaldebit = txnamount;
			// The reversal flag chooses the direction: a normal posting debits and credits, and a
			// reversal undoes both with the same totals.
			if(!isReversalExists(jbody)) {
			// Sides with account type "S" are never touched here, and their result plays no part
			// in the return value.
			if(jbody.has("draccount")&&!"S".equals(jbody.getString("dracctype"))){
				drcurbal = new BigDecimal(jbody.getString("drcurbal"));
				BigDecimal updateddrcurbal = new BigDecimal("0");
				// drcurbal 5000 with totaldebit 1050 gives 3950. No floor is applied, so the
				// result can go negative.
				updateddrcurbal = drcurbal.subtract(totaldebit);
				jbody.put("updateddrcurbal",updateddrcurbal.toString());
				result = updateBal(draccount, updateddrcurbal.toString(),jbody.getString("dracctype"),connection);
				if(!result) return result;
			} 
			if(jbody.has("craccount")&&!"S".equals(jbody.getString("cracctype"))) {
				crcurbal = new BigDecimal(jbody.getString("crcurbal"));
				BigDecimal updatedcrcurbal = new BigDecimal("0");
				// The credit side gets only txnamount, never the fee. The fee is moved separately
				// by updateFees. For example, crcurbal 200 plus 1000 gives 1200.
				updatedcrcurbal = crcurbal.add(txnamount);
				jbody.put("updatedcrcurbal", updatedcrcurbal.toString());
				boolean crResult = updateBal(craccount, updatedcrcurbal.toString(),jbody.getString("cracctype"),
						connection);
				if(jbody.has("craccount")){
					result = crResult;
				}
			} 
			// A failed debit has already returned false. The result is then the credit outcome
			// when a credit side was written, otherwise the debit outcome. It stays false when
			// neither side applies.
			return result;
			}else{
				// Reversal of the example: 3950 plus 1050 restores 5000 on the debit side, and
				// 1200 minus 1000 restores 200 on the credit side.
				if(jbody.has("draccount")&&!"S".equals(jbody.getString("dracctype"))){
					drcurbal = new BigDecimal(jbody.getString("drcurbal"));
					BigDecimal updateddrcurbal = new BigDecimal("0");
					updateddrcurbal = drcurbal.add(totaldebit);
					jbody.put("updateddrcurbal",updateddrcurbal.toString());
					result = updateBal(draccount, updateddrcurbal.toString(),jbody.getString("dracctype"),connection);
					if(!result) return result;
				} 
				if(jbody.has("craccount")&&!"S".equals(jbody.getString("cracctype"))){
					crcurbal = new BigDecimal(jbody.getString("crcurbal"));
					BigDecimal updatedcrcurbal = new BigDecimal("0");
					updatedcrcurbal = crcurbal.subtract(txnamount);
					jbody.put("updatedcrcurbal",updatedcrcurbal.toString());
					result = updateBal(craccount, updatedcrcurbal.toString(),jbody.getString("cracctype"),connection);
					// In the reversal branch a successful credit returns true. A failed credit
					// falls through to the final return with false.
					if(result) return result;
				}else{
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * The shares are handled in a fixed order: agent, ceva, bank, superagent, then vat. Each
	 * nonzero share locks and reads its account, adds the share and records a credit entry. The
	 * first failure rolls back the caller's connection and returns 82 (balance row missing) or 81
	 * (update failed), without the entries.
	 */
	public static JSONObject updateFees(JSONObject jbody,Connection connection) throws JSONException {
		JSONObject jresponse = null;
		jresponse = new JSONObject();
		JSONObject feeValue = jbody.getJSONObject("feeinfo");
		JSONObject txn1 = new JSONObject();
		JSONObject txn2 = new JSONObject();
		JSONObject txn3 = new JSONObject();
		JSONObject txn4 = new JSONObject();
		JSONObject txn5 = new JSONObject();
		JSONArray txns = new JSONArray();
		
		// The share is skipped only when its trimmed text is exactly "0". "0.00" passes this test
		// and is processed as a zero credit.
		if(feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0"))
		{
			BigDecimal bal = new BigDecimal("0");
			// getWalletBalance locks this account row until the caller's transaction ends, and
			// returns null when the row is missing.
			String curbal = getWalletBalance(AGENT_COMMISSION_ACNO, "S", connection);
			if (curbal == null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "agentaccount getBalance failed");
				return jresponse;
			}
			// A current balance of "1500.00" and an agent share of " 25 " give a new balance of
			// 1525.00.
			bal = bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			boolean updated = updateBal(AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!updated) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "agentaccount balance update failed");
				return jresponse;
			}
			// Every entry needs txnrefno, curreny, servicecode, exttxnrefno, feenarration,
			// txnexactcode and txnnano in jbody. A missing key throws JSONException out of the
			// method after the balance step.
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", AGENT_COMMISSION_ACNO);
			txn2.put("drcrflag", "C");
			txn2.put("acctype", "S");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "@agent-" + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano",jbody.getString("txnnano"));
			txn2.put("curbalance", bal.toString());
			txns.put(txn2);
		}
		if(feeValue.has("ceva")  && !feeValue.getString("ceva").trim().equals("0"))
		{
			BigDecimal bal = new BigDecimal("0");
			String curbal = getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection);
			if (curbal == null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "cevaaccount getBalance failed");
				return jresponse;
			}
			bal = bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("ceva").trim()));
			boolean updated = updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!updated) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "cevaaccount balance update failed");
				return jresponse;
			}
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", "C");
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "@ceva-" + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano",jbody.getString("txnnano"));
			txn3.put("curbalance", bal.toString());
			txns.put(txn3);
		}
		if(feeValue.has("bank")  && !feeValue.getString("bank").trim().equals("0"))
		{
			BigDecimal bal = new BigDecimal("0");
			String curbal = getWalletBalance(BANK_COMMISSION_ACNO, "S", connection);
			if (curbal == null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "bankaccount getBalance failed");
				return jresponse;
			}
			bal = bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("bank").trim()));
			boolean updated = updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!updated) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "bankaccount balance update failed");
				return jresponse;
			}
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", "C");
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "@bank-" + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano",jbody.getString("txnnano"));
			txn4.put("curbalance", bal.toString());
			txns.put(txn4);
		}
		if(feeValue.has("superagent")  && !feeValue.getString("superagent").trim().equals("0"))
		{
			BigDecimal bal = new BigDecimal("0");
			String curbal = getWalletBalance(SUPER_AGENT_COMMISSION_ACNO, "S", connection);
			if (curbal == null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "superagentaccount getBalance failed");
				return jresponse;
			}
			bal = bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("superagent").trim()));
			boolean updated = updateBal(SUPER_AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);
			if (!updated) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "superagentaccount balance update failed");
				return jresponse;
			}
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", SUPER_AGENT_COMMISSION_ACNO);
			txn5.put("drcrflag", "C");
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "@superagent-" + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano",jbody.getString("txnnano"));
			txn5.put("curbalance", bal.toString());
			txns.put(txn5);
		}
		if(feeValue.has("vat")  && !feeValue.getString("vat").trim().equals("0"))
		{
			BigDecimal bal = new BigDecimal("0");
			String curbal = getWalletBalance(VAT_ACCOUNT_NO, "S", connection);
			if (curbal == null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "82");
				jresponse.put("respdesc", "vataccount getBalance failed");
				return jresponse;
			}
			bal = bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("vat").trim()));
			boolean updated = updateBal(VAT_ACCOUNT_NO, bal.toString(), "S", connection);
			if (!updated) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc", "vataccount balance update failed");
				return jresponse;
			}
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", VAT_ACCOUNT_NO);
			txn1.put("drcrflag", "C");
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("vat").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "@vat-" + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano",jbody.getString("txnnano"));
			txn1.put("curbalance", bal.toString());
			txns.put(txn1);
		}
		
		// Returns 00 even when every share was zero; txns is then an empty array.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");

		return jresponse;
	}

	//updatebal
	public static boolean updateBal(String accountno, String balance,String type,Connection connection) {

		PreparedStatement pstmt = null;
		boolean result = false;
		String sql=null;
		// Only type "W" has an UPDATE statement. Every other type, including "S", returns true
		// without touching the database.
		if("W".equals(type)){
			log.debug(new StringBuilder("updating Account[").append(accountno).append("] Type[").append(type).append("] Balance[").append(balance).append("]").toString());
			sql = "update WALLET_ACCT_DATA set BALANCE=? WHERE ACCT_NO=?";

		}
		if(sql==null)
			return true;
		try {
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, balance);
			pstmt.setString(2, accountno);
			int rows = pstmt.executeUpdate();
			// True when at least one row changed. A missing account gives 0 rows and false, and an
			// exception also gives false. Nothing is committed here.
			if(rows>0){
				result = true;
				System.out.println(new StringBuilder("Updated balance[").append(accountno).append("]->[").append(balance).append("]").toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return result;
	}
	/**
	 * Must run before updateBalances on the same connection. It reads and locks the balance of
	 * each non-"S" side and stores it in jbody as drcurbal or crcurbal.
	 */
	static boolean getWalletBalForUpdate(JSONObject jbody,Connection connection,JSONObject jresponse) throws JSONException {

		
		boolean result = false;
		String crcurbal = "";
		String drcurbal = "";
		// The debit side is checked first. If its account is missing, the connection is rolled
		// back and 89 is returned before the credit side is read.
		if(jbody.has("draccount")&&!"S".equals(jbody.getString("dracctype"))) {
			drcurbal = getWalletBalance(jbody.getString("draccount"),jbody.getString("dracctype"),connection);
			if(drcurbal==null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "89");
				jresponse.put("respdesc", "draccount does not Exists");
				return result;
			} 
			jbody.put("drcurbal",drcurbal);
		}
		if(jbody.has("craccount")&&!"S".equals(jbody.getString("cracctype"))){

			crcurbal = getWalletBalance(jbody.getString("craccount"),jbody.getString("cracctype"),connection);
			if(crcurbal==null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "89");
				jresponse.put("respdesc", "craccount does not Exists");
				return result;
			}
			jbody.put("crcurbal",crcurbal);
		} 
			// True also when neither side applies, for example when both accounts are type "S" or
			// absent.
			result = true;
		return result;
	}

	/**
	 * Returns the BALANCE text for the account, or null when there is no row or the query fails.
	 * Any type other than W or S leaves the statement text empty.
	 */
	public static String getWalletBalance(String accountno,String type,Connection connection) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String bal = null;
		String sql="";
		if("W".equals(type)){
			// FOR UPDATE locks the row until the connection's transaction commits or rolls back.
			// This keeps the read-modify-write in updateBalances and updateFees consistent.
			sql = "SELECT BALANCE FROM WALLET_ACCT_DATA WHERE ACCT_NO=? FOR UPDATE";

		}
		else if("S".equals(type)){
			sql = "SELECT BALANCE FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=? FOR UPDATE";

		}
		try {
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, accountno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				bal = rs.getString("BALANCE");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		System.out.println(new StringBuilder("Current Balance->[").append(accountno).append("]->[").append(bal).append("]").toString());
		return bal;
	}
	/**
	 * Same locked read as getWalletBalance with type "S", without printing the balance.
	 */
	static String getSuspensionBalance(String accountno,
			Connection connection) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String bal = null;
		String sql = "SELECT BALANCE FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=? FOR UPDATE";
		try {
			pstmt =connection.prepareStatement(sql);
			pstmt.setString(1, accountno);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				bal = rs.getString("BALANCE");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return bal;
	}
	/**
	 * Writes the normalised sample amount to the debug log; nothing appears unless debug logging
	 * is enabled for this class.
	 */
	public static void main(String[] args) {

		log.debug(cleanTxnamt("499,740.00"));
		
	} 

	  /**
	   * True only when the reversal key holds exactly "Y". An absent key, "y" or "N" all mean a
	   * normal posting.
	   */
	  public static boolean isReversalExists(JSONObject jbody) throws
	  JSONException { boolean reversalSign = false; if(jbody.has("reversal") &&
	  "Y".equals(jbody.getString("reversal"))) reversalSign = true; return
	  reversalSign; }

}
