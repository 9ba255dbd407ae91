/*
 * Posts wallet transactions in the database: it looks up earlier transactions by reference,
 * normalises amount text, fetches fee splits, reads account balances under row locks and writes
 * back new balances. The JSON request body is the shared state. A balance-reading step
 * (getWalletBalForUpdate or getWalletBalForUpdateWallet) puts drcurbal, crcurbal and feecurbal
 * into it. The matching update step (updateBalances or updateBalWallet) then reads those keys,
 * computes new balances and writes them on the same connection. The row locks taken by the reading
 * step last until that transaction ends. Many methods roll back the caller's connection on
 * failure, and none of them commits.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.product.FeeDetails;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating instances.
 */
public class TransactionsHelper implements CustSuspenseAccountInfo{
	private static Logger log=  Logger.getLogger(TransactionsHelper.class);
	
	/**
	 * Fixed account numbers. updateFees reads and credits the VAT, agent, ceva, bank and
	 * superagent accounts below with account type "S".
	 */
	public static final String VAT_ACCOUNT_NO ="9866094934";
	public static final String AGENT_COMMISSION_ACNO ="9866094001";
	public static final String CEVA_COMMISSION_ACNO ="9866094002";
	public static final String BANK_COMMISSION_ACNO ="9866094003";
	public static final String SUPER_AGENT_COMMISSION_ACNO ="9866094004";
	public static final String UBN_FLOAT="9866094005";
	public static final String UBN_SUSPENSION ="9866094006";
	public static final String CEVA_FLOAT ="9866094008";
	public static final String QUICK_TELLER_SUSPENSE ="9866094007";
	public static final String CLICKATELL_SUSPENSE ="9866094009";
	public static final String PAYSTACK_SUSPENSE ="9866094012";
	public static final String UBN_CEVA_USSD_AIRTIME_SUSPENSION ="9866094010";
	public static final String PAYBILL_FEE_SUSPENSE ="9866094011";
	public static final String NIBBS_ACCOUNT_NO ="9866094019";
	
	
	/**
	 * Returns the debit account of the transaction with this reference, or null when no row
	 * matches. Despite the name, the result is an account number rather than a flag.
	 */
	static String isTxnrefNoExists(String txnrefno,Connection connection){
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		String accountno =null;
		String sql="SELECT DR_ACCOUNT FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?";
		
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				accountno=rs.getString("DR_ACCOUNT");
				// A blank or whitespace-only stored account is turned into null, so callers need
				// to test only for null.
				if(accountno!=null && accountno.trim().length()==0)
					accountno=null;
			}
		}catch (Exception e) {
			// On any failure the caller's transaction is rolled back and its connection closed
			// before null is returned. A null result can therefore also mean the connection is no
			// longer usable.
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return accountno;
	}
	
	/**
	 * Same lookup as isTxnrefNoExists, run against the SMS transaction table.
	 */
	static String isSMSTxnrefNoExists(String txnrefno,Connection connection){
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		String accountno =null;
		String sql="SELECT DR_ACCOUNT FROM SMS_WALLET_FIN_TXN WHERE TXN_REF_NO=?";
		
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				accountno=rs.getString("DR_ACCOUNT");
				if(accountno!=null && accountno.trim().length()==0)
					accountno=null;
			}
		}catch (Exception e) {
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return accountno;
	}
	
	
	
	/**
	 * Counts the rows carrying this external reference. The result is true only for exactly one
	 * row, so zero rows or duplicates both give false, and so does a failure.
	 */
	static boolean isExtTxnrefNoExists(String exttxnrefno,Connection connection){
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		boolean isvalid=false;
		String sql="SELECT count(*) FROM WALLET_FIN_TXN WHERE EXT_TXN_REF_NO=?";
		
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, exttxnrefno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				int count=rs.getInt(1);
				if(count==1)
					isvalid=true;
			}
		}catch (Exception e) {
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return isvalid;
	}
	
	/**
	 * Checks a follow-up request against a stored transaction, using its own connection. The
	 * checks run in this order: a null account gives 97, an account mismatch 95 and an amount
	 * mismatch 96. When all pass the reply is 00 and carries the stored JREQUEST under
	 * "mainrequest". An unknown reference gives 94.
	 */
	static JSONObject checkMainTxn(String txnrefno,String amount,String inaccountno){
		Connection connection =null;
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		JSONObject  jresponse = new JSONObject ();
		
		try{
			System.out.println("|"+txnrefno+"|"+amount+"|"+inaccountno);
			// The 99 reply is set before any database work, so any exception that follows leaves
			// 99 as the answer.
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Internal Error Occured");
			
			connection = ConnectionHelper.getConnection();
			String sql="SELECT TXN_AMT,DR_ACCOUNT,JREQUEST FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				String accountno=rs.getString("DR_ACCOUNT");
				String txnamount=rs.getString("TXN_AMT");
				String jrequest=rs.getString("JREQUEST");
				// Nulls are caught here, before equals is called on the supplied account.
				if(accountno==null || inaccountno==null){
					jresponse.put("respcode", "97");
					jresponse.put("respdesc", "Account null Supplied");
					return jresponse;
				}
				if(!inaccountno.equals(accountno)){
					jresponse.put("respcode", "95");
					jresponse.put("respdesc", "Invalid Account Supplied");
					return jresponse;
				}
				// Compares text, not numbers. "100.5" is cleaned to "100.50" and must equal the
				// stored TXN_AMT exactly, while "100" has no dot and stays "100". A null amount
				// makes cleanTxnamt return null, and the equals call then throws, which ends in
				// the 99 reply.
				if(!cleanTxnamt(amount).equals(txnamount)){
					jresponse.put("respcode", "96");
					jresponse.put("respdesc", "Amount mismatch");
					return jresponse;
				}
				
				 jresponse.put("respcode", "00");
				 jresponse.put("respdesc", "OK");
				 jresponse.put("mainrequest", jrequest);
				
			}else{
				jresponse.put("respcode", "94");
				jresponse.put("respdesc", "TxnRefno Does not Exists");
			}
		}catch (Exception e) {
			ConnectionHelper.closeConnection(connection);
			e.printStackTrace();
		} finally {
			// Runs on the early returns too, so the result set, statement and connection are
			// released on every path.
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}
	
	
	/**
	 * Same checks and reply codes as checkMainTxn, run against the SMS transaction table.
	 */
	static JSONObject SMScheckMainTxn(String txnrefno,String amount,String inaccountno){
		Connection connection =null;
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		JSONObject  jresponse = new JSONObject ();
		
		try{
			System.out.println(txnrefno+"|"+amount+"|"+inaccountno);
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Internal Error Occured");
			
			connection = ConnectionHelper.getConnection();
			String sql="SELECT TXN_AMT,DR_ACCOUNT,JREQUEST FROM SMS_WALLET_FIN_TXN WHERE TXN_REF_NO=?";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, txnrefno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				String accountno=rs.getString("DR_ACCOUNT");
				String txnamount=rs.getString("TXN_AMT");
				String jrequest=rs.getString("JREQUEST");
				if(accountno==null || inaccountno==null){
					jresponse.put("respcode", "97");
					jresponse.put("respdesc", "Account null Supplied");
					return jresponse;
				}
				if(!inaccountno.equals(accountno)){
					jresponse.put("respcode", "95");
					jresponse.put("respdesc", "Invalid Account Supplied");
					return jresponse;
				}
				if(!cleanTxnamt(amount).equals(txnamount)){
					jresponse.put("respcode", "96");
					jresponse.put("respdesc", "Amount mismatch");
					return jresponse;
				}
				
				 jresponse.put("respcode", "00");
				 jresponse.put("respdesc", "OK");
				 jresponse.put("mainrequest", jrequest);
				
			}else{
				jresponse.put("respcode", "94");
				jresponse.put("respdesc", "TxnRefno Does not Exists");
			}
		}catch (Exception e) {
			ConnectionHelper.closeConnection(connection);
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
			ConnectionHelper.closeConnection(connection);
		}
		return jresponse;
	}
	/**
	 * Normalises amount text to digits with exactly two decimals, truncating rather than rounding.
	 * Examples: "NGN 1,234.5" gives "1234.50", ".5" gives "0.50", "12.345" gives "12.34" and
	 * "1.2.3" gives "1.20". Text without a dot keeps only its digits, so "1,000" gives "1000".
	 */
	public static String cleanTxnamt(String txnamount){
		try{
			// The leading-dot test runs before the stripping below. So " .5" with a space becomes
			// ".5", its dot sits at index 0, the padding branch is skipped and ".5" is returned.
			if(txnamount.startsWith("."))
				txnamount="0"+txnamount;
			txnamount=txnamount.replaceAll("[^\\d.]","");
			// Only a dot after at least one digit triggers padding.
			if(txnamount.indexOf(".")>0){
				int dotcountlen=0;
				int count=0;
				// cut the amount off at a second decimal point, if any
				for(int i=0;i<txnamount.length();i++){
					// dotcountlen counts the characters before the second dot. For "1.2.3" the
					// loop counts '1', '.' and '2', breaks at index 3 and keeps "1.2".
					if('.'==txnamount.charAt(i) && ++count==2)
						break;
					dotcountlen++;
				}
				txnamount=txnamount.substring(0,dotcountlen);
				// swtval is the number of digits after the first dot. For "1.2" it is 3-1-1=1, so
				// one "0" is added.
				int swtval= dotcountlen-1 -txnamount.indexOf(".");
				switch(swtval){
				case 0:
					txnamount=txnamount+"00";
					break;
				case 1:
					txnamount=txnamount+"0";
					break;
				case 2:
					break;
				default:
					// More than two fraction digits are cut, not rounded.
					txnamount=txnamount.substring(0,txnamount.indexOf(".")+3);
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return txnamount;
	}
	
	
	/**
	 * Fills in default custtype and operator values when they are missing, writing them into the
	 * caller's request object, and then asks FeeDetails for the fee. Null means a successful
	 * lookup with fee exactly "0". A fee of "0.00" does not match that text and is returned like
	 * any other answer, as are failure responses.
	 */
	public static JSONObject getFees(JSONObject jrequest,Connection connection) throws JSONException{
		JSONObject jbody = jrequest.getJSONObject("jbody");
		if(!jbody.has("custtype"))
			jbody.put("custtype", "CUSTOMER");
		if(!jbody.has("operator"))
			jbody.put("operator", "XXXX");
		
		jrequest.put("jbody", jbody);
		JSONObject fresponse=FeeDetails.getFeeDetails(jrequest, connection);
		if("00".equals(fresponse.getString("respcode")) && "0".equals(fresponse.getString("fee")))
			return null;
		return fresponse;
	}
	
	/**
	 * Reads one fee split for a service code. The SQL takes "value" as the fee only when FEE_TYPE
	 * is 'F' and uses 0 otherwise. The result is null when no row matches or the query fails, and
	 * a failure also rolls back and closes the connection.
	 */
	static JSONObject getFeesxxx(String servicecode,Connection connection){
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		JSONObject jobject =null;
		String sql="SELECT   To_Number(NVL(decode(FEE_TYPE,'F',value,0),0)) as fee,agent ,ceva ,bank ,superagent,vat FROM  LIMIT_FEE_DETAILS WHERE TXN_CODE=?";
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, servicecode);
			rs=pstmt.executeQuery();
			if(rs.next()){
				jobject=new JSONObject();
				jobject.put("fee", rs.getString("fee"));
				jobject.put("agent", rs.getString("agent"));
				jobject.put("ceva", rs.getString("ceva"));
				jobject.put("bank", rs.getString("bank"));
				jobject.put("superagent", rs.getString("superagent"));
				jobject.put("vat",rs.getString("vat"));
			}
		}catch (Exception e) {
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return jobject;
	}
	
	/**
	 * Applies a transfer to the balances that getWalletBalForUpdate placed in jbody. The debit
	 * side loses txnamount plus fee and the credit side gains txnamount only. For example,
	 * drcurbal 1000, txnamount 200, fee 10 and crcurbal 50 give 790 and 250. A reversal flips both
	 * signs, giving 1210 and -150. The new values are also stored in jbody as updateddrcurbal and
	 * updatedcrcurbal.
	 */
	public static boolean updateBalances(JSONObject jbody,Connection connection){
		boolean status=false;
		try{
			BigDecimal txnamount= new BigDecimal(jbody.getString("txnamount"));
			BigDecimal feeamount = null;
			BigDecimal totaldebit = new BigDecimal("0");
			BigDecimal drcurbal =null;
			BigDecimal crcurbal =null;
			
			// A missing account becomes "", but it is used only inside branches that first check
			// the key exists.
			String draccount=jbody.has("draccount")?jbody.getString("draccount") : "";
			String craccount=jbody.has("craccount")?jbody.getString("craccount") : "";
			
			if(jbody.has("feeinfo")){
				// The fee comes from feeinfo.fee as text and must parse as a number, or the catch
				// below handles the failure.
				totaldebit=totaldebit.add(txnamount).add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
				feeamount=new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee"));
			}else{
				totaldebit=txnamount;
			}
			
			if(!isReversalExists(jbody)){
			
				// Accounts typed "S" are skipped. getWalletBalForUpdate also leaves their balances
				// unread, so drcurbal is present only when this branch runs. dracctype must exist
				// whenever draccount does.
				if(jbody.has("draccount") && !"S".equals(jbody.getString("dracctype"))){
					drcurbal =new BigDecimal(jbody.getString("drcurbal"));
					BigDecimal updateddrcurbal =new BigDecimal("0");
					updateddrcurbal=drcurbal.subtract(totaldebit);
					jbody.put("updateddrcurbal", updateddrcurbal.toString());
					
					// updateBal writes only for type "W". For any other type it returns true
					// without changing anything.
					status=updateBal(draccount, updateddrcurbal.toString(), jbody.getString("dracctype"), connection);
					if(!status){
						return status;
					}
				}
							
				
				if(jbody.has("craccount") && !"S".equals(jbody.getString("cracctype"))){
					crcurbal = new BigDecimal(jbody.getString("crcurbal"));
					BigDecimal updatedcrcurbal = new BigDecimal("0");
					updatedcrcurbal=crcurbal.add(txnamount);
					jbody.put("updatedcrcurbal", updatedcrcurbal.toString());
					
					boolean status1= updateBal(craccount,updatedcrcurbal.toString(), jbody.getString("cracctype"), connection);
					status=jbody.has("craccount")?status1 :status;
					if(!status){
						return status;
					}
				}
				// Returns false when neither side ran, for example when both accounts are typed
				// "S". When only the debit side ran, its result is returned.
				return status;
				
			}else{
				//for reversal operation.
				if(jbody.has("draccount") && !"S".equals(jbody.getString("dracctype"))){
					drcurbal =new BigDecimal(jbody.getString("drcurbal"));
					BigDecimal updateddrcurbal =new BigDecimal("0");
					updateddrcurbal=drcurbal.add(totaldebit);
					jbody.put("updateddrcurbal", updateddrcurbal.toString());
					
					status=updateBal(draccount, updateddrcurbal.toString(), jbody.getString("dracctype"), connection);
					if(!status){
						return status;
					}
				}
							
				
				if(jbody.has("craccount") && !"S".equals(jbody.getString("cracctype"))){
					crcurbal = new BigDecimal(jbody.getString("crcurbal"));
					BigDecimal updatedcrcurbal = new BigDecimal("0");
					updatedcrcurbal=crcurbal.subtract(txnamount);
					jbody.put("updatedcrcurbal", updatedcrcurbal.toString());
					
					status= updateBal(craccount,updatedcrcurbal.toString(), jbody.getString("cracctype"), connection);
					if(!status){
						return status;
					}
					
				}
				return status;
			}
		}catch(Exception e){
			// A missing key or unparsable amount lands here. The caller's transaction is rolled
			// back and its connection closed.
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return status;
		}
	}
	
	
	
	
	/**
	 * Works like updateBalances, but accounts typed "S" are also updated, and the fee is credited
	 * to a fixed suspense account using the feecurbal from getWalletBalForUpdateWallet. In the
	 * forward case the three changes sum to zero. With txnamount 200 and fee 10, the debit side
	 * changes by -210, the credit side by +200 and the fee account by +10.
	 */
	public static boolean updateBalWallet(JSONObject jbody,Connection connection){
		boolean status=false;
		try{
			BigDecimal txnamount= new BigDecimal(jbody.getString("txnamount"));
			BigDecimal feeamount = null;
			BigDecimal totaldebit = new BigDecimal("0");
			BigDecimal drcurbal =null;
			BigDecimal crcurbal =null;
			BigDecimal feecurbal=null;
			
			String draccount=jbody.has("draccount")?jbody.getString("draccount") : "";
			String craccount=jbody.has("craccount")?jbody.getString("craccount") : "";
			
			if(jbody.has("feeinfo")){
				totaldebit=totaldebit.add(txnamount).add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
				feeamount=new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee"));
			}else{
				totaldebit=txnamount;
			}
			
			if(!isReversalExists(jbody)){
				if(jbody.has("draccount")){
					drcurbal =new BigDecimal(jbody.getString("drcurbal"));
					BigDecimal updateddrcurbal =new BigDecimal("0");
					updateddrcurbal=drcurbal.subtract(totaldebit);
					jbody.put("updateddrcurbal", updateddrcurbal.toString());
					
					status=updateBalWallet(draccount, updateddrcurbal.toString(), jbody.getString("dracctype"), connection);
					if(!status){
						return status;
					}
				}
							
				
				if(jbody.has("craccount")){
					crcurbal = new BigDecimal(jbody.getString("crcurbal"));
					BigDecimal updatedcrcurbal = new BigDecimal("0");
					updatedcrcurbal=crcurbal.add(txnamount);
					jbody.put("updatedcrcurbal", updatedcrcurbal.toString());
					boolean status1=updateBalWallet(craccount,updatedcrcurbal.toString(), jbody.getString("cracctype"), connection);
					status=jbody.has("craccount")?status1 :status;
					if(!status){
						return status;
					}
				}
				if(feeamount != null){
					feecurbal =new BigDecimal(jbody.getString("feecurbal"));
					BigDecimal updatedfeecurbal =new BigDecimal("0");
					updatedfeecurbal=feecurbal.add(feeamount);
					jbody.put("updatedfeecurbal", updatedfeecurbal.toString());
					// The fee write still runs here, but when no account side ran status is still
					// false, so the method returns false.
					boolean status1=  updateBalWallet("9812100007", updatedfeecurbal.toString(), "S", connection);
					status= status && status1;
					if(!status){
						return status;
					}
				}
				return status;
				
			}else{
				//for reversal operation.
				if(jbody.has("draccount")){
					drcurbal =new BigDecimal(jbody.getString("drcurbal"));
					BigDecimal updateddrcurbal =new BigDecimal("0");
					updateddrcurbal=drcurbal.add(totaldebit);
					jbody.put("updateddrcurbal", updateddrcurbal.toString());
					status=updateBalWallet(draccount, updateddrcurbal.toString(), jbody.getString("dracctype"), connection);
					if(!status){
						return status;
					}
				}
							
				
				if(jbody.has("craccount")){
					crcurbal = new BigDecimal(jbody.getString("crcurbal"));
					BigDecimal updatedcrcurbal = new BigDecimal("0");
					updatedcrcurbal=crcurbal.subtract(txnamount);
					jbody.put("updatedcrcurbal", updatedcrcurbal.toString());
					status= updateBalWallet(craccount,updatedcrcurbal.toString(), jbody.getString("cracctype"), connection);
					if(!status){
						return status;
					}
					
				}
				
				if(feeamount != null){
					feecurbal =new BigDecimal(jbody.getString("feecurbal"));
					BigDecimal updatedfeecurbal =new BigDecimal("0");
					updatedfeecurbal=feecurbal.subtract(feeamount);
					jbody.put("updatedfeecurbal", updatedfeecurbal.toString());
					// &= does not short-circuit, so the fee account is updated even when status is
					// already false.
					status&= updateBalWallet("9812100007", updatedfeecurbal.toString(), "S", connection);
					if(!status){
						return status;
					}
					
				}
				return status;
			}
		}catch(Exception e){
			e.printStackTrace();
			return status;
		}
	}
	
	/**
	 * Credits each non-zero fee share to its own account, in the order agent, ceva, bank,
	 * superagent, vat. For each share it locks and reads the balance, adds the share and builds a
	 * credit ledger entry. For example, agent share "5" on a balance of "100" gives an entry with
	 * amount "5" and curbalance "105". The first failure rolls back and returns 82 or 81, and any
	 * entries built so far are dropped.
	 */
	public static JSONObject updateFees(JSONObject jbody,Connection connection) throws JSONException{
		JSONObject jresponse = null;
		jresponse = new JSONObject();
	
		JSONObject feeValue =jbody.getJSONObject("feeinfo");
		JSONObject txn1= new JSONObject();//vat
		JSONObject txn2= new JSONObject();//agent
		JSONObject txn3= new JSONObject();//ceva
		JSONObject txn4= new JSONObject();//bank
		JSONObject txn5= new JSONObject();//superagent
		
		
		JSONArray txns=new JSONArray();
		BigDecimal bal =null;
		// Only the exact text "0" counts as no share; "0.00" is processed. The jbody keys read
		// below, such as curreny and txnnano, must exist or a JSONException is thrown.
		if(feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")){
			bal = new BigDecimal("0");
			// Locks the account row for the rest of the transaction. Null means no row or a failed
			// read.
			String curbal=getWalletBalance(AGENT_COMMISSION_ACNO, "S", connection);
			if(curbal ==null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode","82");
				jresponse.put("respdesc","agentaccount getBalance failed");
				return jresponse;
				}
			bal=bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("agent").trim()));
			// updateBal writes only for type "W", so with "S" this returns true without running an
			// update, and the new balance appears only in the entry's curbalance.
			boolean status=updateBal(AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);
			if(!status){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","agentaccount balance update failed");
				return jresponse;
			}else{
			  txn2.put("txnrefno", jbody.getString("txnrefno"));
			  txn2.put("account", AGENT_COMMISSION_ACNO);
			  txn2.put("drcrflag", "C");
			  txn2.put("acctype", "S");
			  txn2.put("amount", feeValue.getString("agent").trim());
			  txn2.put("curreny", jbody.getString("curreny"));
			  txn2.put("txntype", "F");
			  txn2.put("txncode", jbody.getString("servicecode"));
			  txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			  txn2.put("narration", "@agent-"+jbody.getString("feenarration"));
			  txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			  txn2.put("txnnano",jbody.getString("txnnano"));
			  txn2.put("curbalance",bal.toString());
			  txns.put(txn2);
			}
		}if(feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")){
			bal = new BigDecimal("0");
			String curbal=getWalletBalance(CEVA_COMMISSION_ACNO, "S", connection);
			if(curbal ==null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode","82");
				jresponse.put("respdesc","cevaaccount getBalance failed");
				return jresponse;
				}
			bal=bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("ceva").trim()));
			boolean status=updateBal(CEVA_COMMISSION_ACNO, bal.toString(), "S", connection);
			if(!status){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","cevaaccount balance update failed");
				return jresponse;
			}else{
			  txn3.put("txnrefno", jbody.getString("txnrefno"));
			  txn3.put("account", CEVA_COMMISSION_ACNO);
			  txn3.put("drcrflag", "C");
			  txn3.put("acctype", "S");
			  txn3.put("amount", feeValue.getString("ceva").trim());
			  txn3.put("curreny", jbody.getString("curreny"));
			  txn3.put("txntype", "F");
			  txn3.put("txncode", jbody.getString("servicecode"));
			  txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			  txn3.put("narration", "@ceva-"+jbody.getString("feenarration"));
			  txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			  txn3.put("txnnano",jbody.getString("txnnano"));
			  txn3.put("curbalance",bal.toString());
			  txns.put(txn3);
			}
		}if(feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")){
			bal = new BigDecimal("0");
			String curbal=getWalletBalance(BANK_COMMISSION_ACNO, "S", connection);
			if(curbal ==null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode","82");
				jresponse.put("respdesc","bankaccount getBalance failed");
				return jresponse;
				}
			bal=bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("bank").trim()));
			boolean status=updateBal(BANK_COMMISSION_ACNO, bal.toString(), "S", connection);
			if(!status){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","bankaccount balance update failed");
				return jresponse;
			}else{
			  txn4.put("txnrefno", jbody.getString("txnrefno"));
			  txn4.put("account", BANK_COMMISSION_ACNO);
			  txn4.put("drcrflag", "C");
			  txn4.put("acctype", "S");
			  txn4.put("amount", feeValue.getString("bank").trim());
			  txn4.put("curreny", jbody.getString("curreny"));
			  txn4.put("txntype", "F");
			  txn4.put("txncode", jbody.getString("servicecode"));
			  txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			  txn4.put("narration", "@bank-"+jbody.getString("feenarration"));
			  txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			  txn4.put("txnnano",jbody.getString("txnnano"));
			  txn4.put("curbalance",bal.toString());
			  txns.put(txn4);
			}
		}if(feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")){
			bal = new BigDecimal("0");
			String curbal=getWalletBalance(SUPER_AGENT_COMMISSION_ACNO, "S", connection);
			if(curbal ==null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode","82");
				jresponse.put("respdesc","superagentaccount getBalance failed");
				return jresponse;
				}
			bal=bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("superagent").trim()));
			boolean status=updateBal(SUPER_AGENT_COMMISSION_ACNO, bal.toString(), "S", connection);
			if(!status){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","superagentaccount balance update failed");
				return jresponse;
			}else{
			  txn5.put("txnrefno", jbody.getString("txnrefno"));
			  txn5.put("account", SUPER_AGENT_COMMISSION_ACNO);
			  txn5.put("drcrflag", "C");
			  txn5.put("acctype", "S");
			  txn5.put("amount", feeValue.getString("superagent").trim());
			  txn5.put("curreny", jbody.getString("curreny"));
			  txn5.put("txntype", "F");
			  txn5.put("txncode", jbody.getString("servicecode"));
			  txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			  txn5.put("narration", "@superagent-"+jbody.getString("feenarration"));
			  txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			  txn5.put("txnnano",jbody.getString("txnnano"));
			  txn5.put("curbalance",bal.toString());
			  txns.put(txn5);
			}
		}if(feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")){
			bal = new BigDecimal("0");
			String curbal=getWalletBalance(VAT_ACCOUNT_NO, "S", connection);
			if(curbal ==null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode","82");
				jresponse.put("respdesc","vataccount getBalance failed");
				return jresponse;
				}
			bal=bal.add(new BigDecimal(curbal)).add(new BigDecimal(feeValue.getString("vat").trim()));
			boolean status=updateBal(VAT_ACCOUNT_NO, bal.toString(), "S", connection);
			if(!status){
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "81");
				jresponse.put("respdesc","vataccount balance update failed");
				return jresponse;
			}else{
			  txn1.put("txnrefno", jbody.getString("txnrefno"));
			  txn1.put("account", VAT_ACCOUNT_NO);
			  txn1.put("drcrflag", "C");
			  txn1.put("acctype", "S");
			  txn1.put("amount", feeValue.getString("vat").trim());
			  txn1.put("curreny", jbody.getString("curreny"));
			  txn1.put("txntype", "F");
			  txn1.put("txncode", jbody.getString("servicecode"));
			  txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			  txn1.put("narration", "@vat-"+jbody.getString("feenarration"));
			  txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			  txn1.put("txnnano",jbody.getString("txnnano"));
			  txn1.put("curbalance",bal.toString());
			  txns.put(txn1);
			}
		}
		// Reached only when every present share succeeded. txns may be empty when all shares are
		// "0" or missing.
		jresponse.put("txns", txns);
		jresponse.put("respcode","00");
		jresponse.put("respdesc","All Commision Account got Updated");
		return jresponse;
	}
	
	/**
	 * Sets a balance for type "W" only; any other type returns true without touching the database.
	 * The result is true when at least one row changed and false when the account is not found. A
	 * failure rolls back and closes the caller's connection.
	 */
	public static boolean updateBal(String accountno,String balance,String type,Connection connection){
		PreparedStatement pstmt =null;
		boolean status=false;
		String sql=null;
		if("W".equals(type)){
			log.debug("updating Account["+accountno+"] Type["+type+"] Balance["+balance+"]");
			sql="update WALLET_ACCT_DATA set BALANCE=? WHERE ACCT_NO=?";
		}
		
		if(sql==null)
			return true;
		
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, balance);
			pstmt.setString(2, accountno);
			
			int rows=pstmt.executeUpdate();
			if(rows>0)
				status=true;
		}catch(Exception e){
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		}finally{
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return status;
	}

	
	
	/**
	 * Like updateBal, but type "S" writes to the suspension table. Any type other than "W" or "S"
	 * still returns true with no write.
	 */
	public static boolean updateBalWallet(String accountno,String balance,String type,Connection connection){
		PreparedStatement pstmt =null;
		boolean status=false;
		String sql=null;
		if("W".equals(type))
			sql="update WALLET_ACCT_DATA set BALANCE=? WHERE ACCT_NO=?";
		else if("S".equals(type))
			sql="update WALLET_SUSPENSION_DATA set BALANCE=? WHERE ACCT_NO=?";
		
		log.debug("updating Account["+accountno+"] Type["+type+"] Balance["+balance+"]");
		if(sql==null)
			return true;
		
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, balance);
			pstmt.setString(2, accountno);
			
			int rows=pstmt.executeUpdate();
			if(rows>0)
				status=true;
		}catch(Exception e){
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		}finally{
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return status;
	}

	
	/**
	 * Locks and reads the balances of the debit and credit accounts, skipping accounts typed "S",
	 * and stores them in jbody for updateBalances. An unknown account rolls back, sets code 89 in
	 * jresponse and returns false. The method must run on the same connection before
	 * updateBalances so the locks cover the write.
	 */
	public static boolean getWalletBalForUpdate(JSONObject jbody,Connection connection,JSONObject jresponse) throws JSONException{
		boolean status=false;
			String crcurbal="";
			String drcurbal="";
			
			
			if(jbody.has("draccount") && !"S".equals(jbody.getString("dracctype"))){
				drcurbal =getWalletBalance(jbody.getString("draccount"), jbody.getString("dracctype"), connection);
				if(drcurbal ==null){
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "89");
					jresponse.put("respdesc","draccount does not Exists");
					return status;
				}
				jbody.put("drcurbal", drcurbal);
			}
			
			
			if(jbody.has("craccount") && !"S".equals(jbody.getString("cracctype"))){
				crcurbal = getWalletBalance(jbody.getString("craccount"), jbody.getString("cracctype"), connection);
				if(crcurbal == null){
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "89");
					jresponse.put("respdesc","craccount does not Exists");
					return status;
				}
				jbody.put("crcurbal", crcurbal);
			}
			
			
			status=true;
		return status;
	}

	/**
	 * Same as getWalletBalForUpdate, but it reads "S" accounts too and, when feeinfo is present,
	 * also locks the fixed fee account that updateBalWallet credits. A missing fee account reports
	 * the craccount text, so 89 with that message can come from either lookup.
	 */
	public static boolean getWalletBalForUpdateWallet(JSONObject jbody,Connection connection,JSONObject jresponse) throws JSONException{
		boolean status=false;
			String crcurbal="";
			String drcurbal="";
			String feecurbal="";
			
			
			if(jbody.has("draccount")){
				drcurbal =getWalletBalance(jbody.getString("draccount"), jbody.getString("dracctype"), connection);
				if(drcurbal ==null){
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "89");
					jresponse.put("respdesc","draccount does not Exists");
					return status;
				}
				jbody.put("drcurbal", drcurbal);
			}
			
			
			if(jbody.has("craccount")){
				crcurbal = getWalletBalance(jbody.getString("craccount"), jbody.getString("cracctype"), connection);
				if(crcurbal == null){
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "89");
					jresponse.put("respdesc","craccount does not Exists");
					return status;
				}
				jbody.put("crcurbal", crcurbal);
			}
			
			if(jbody.has("feeinfo")){
				feecurbal=getWalletBalance("9812100007", "S", connection);
				if(feecurbal == null){
					try {
						connection.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", "89");
					jresponse.put("respdesc","craccount does not Exists");
					return status;
				}
				jbody.put("feecurbal", feecurbal);
			}
			
			
			status=true;
		return status;
	}

	
	/**
	 * Type "W" reads the wallet table and "S" the suspension table. FOR UPDATE holds the row lock
	 * until the transaction ends. Any other type leaves the query empty. The result is null when
	 * no row matches or the read fails, and a failure rolls back and closes the connection.
	 */
	public static String getWalletBalance(String accountno,String type,Connection connection){
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		String bal=null;
		String sql="";
		if("W".equals(type))
			sql="SELECT BALANCE FROM WALLET_ACCT_DATA WHERE ACCT_NO=? FOR UPDATE";
		else if("S".equals(type))
			sql="SELECT BALANCE FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=? FOR UPDATE";
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, accountno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				bal=rs.getString("BALANCE");
			}
		}catch (Exception e) {
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		// Logs every lookup to standard output, including null results.
		System.out.println(accountno+"|"+type+"|"+bal);
		return bal;
	}
	
	/**
	 * Same as the "S" case of getWalletBalance, without the console line.
	 */
	static String getSuspensionBalance(String accountno,Connection connection){
		PreparedStatement pstmt =null;
		ResultSet rs=null;
		String bal=null;
		String sql="SELECT BALANCE FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=? FOR UPDATE";
		try{
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, accountno);
			rs=pstmt.executeQuery();
			if(rs.next()){
				bal=rs.getString("BALANCE");
			}
		}catch (Exception e) {
			try {
				if (connection != null && !connection.isClosed()) {
					connection.rollback();
					ConnectionHelper.closeConnection(connection);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper.closePreparedStatement(pstmt);
		}
		return bal;
	}
	
	/**
	 * Tries cleanTxnamt by hand. The letters are all stripped, so the log shows empty brackets.
	 */
	public static void main(String[] args) {
		log.debug("["+TransactionsHelper.cleanTxnamt("sample")+"]");
	}
	
	
	 /**
	  * True only when "reversal" is exactly "Y". Lowercase "y" or a missing key gives a normal
	  * posting.
	  */
	 public static boolean isReversalExists(JSONObject jbody) throws JSONException{
			boolean reversalSign = false;
			if(jbody.has("reversal") && "Y".equals(jbody.getString("reversal")))
			{
				reversalSign = true;
			}
			return reversalSign;
		}
}
