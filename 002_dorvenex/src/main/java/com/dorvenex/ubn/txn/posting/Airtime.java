/*
 * Builds the ledger legs for an agent airtime purchase and returns them as a JSON array of posting
 * instructions with a response code. The public posting entry fills fixed credit details into the
 * request body and runs narration setup. It then picks a leg builder by service code: the USSD
 * builder emits principal and float legs, while the paybill builder nets the fee out of the credit
 * and appends fee-split legs from updateFeesAgent2OtherBank. Each leg's debit/credit flag is
 * swapped when the inherited reversal check reports a reversal. A connection is opened with
 * auto-commit off and is rolled back and closed on each failure path, while the legs are returned
 * to the caller rather than written here.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class Airtime extends TransactionsHelper implements ErrorConstants{
	/**
	 * Put before an agent or super-agent account number to form its commission account, so a
	 * draccount of 1234 gives commission account 01234.
	 */
	private static final String PERFIX_COMM_AC = "0";
	private static Logger log = Logger.getLogger(Airtime.class);
	
	/**
	 * Each return path first passes the request and the response to LogTransaction.call. Errors
	 * before dispatch give respcode 11 with the exception message, and errors during leg building
	 * give 90; both paths roll back and close the connection. On success the legs come back under
	 * txns.
	 */
	public static JSONObject posting(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null, cpst = null;
		String jlog="";
		try {
			jresponse = new JSONObject();
			con = ConnectionHelper.getConnection();
			// With auto-commit off, the rollback calls on the failure paths below act on this
			// connection.
			con.setAutoCommit(false);
			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// The body is changed in place, so NarrationManager and the leg builders all see
			// custtype, craccount, cracctype and originaccount as set here.
			jbody.put("custtype", "AGENT");
			
			jlog = jheader.getString("jlog");
			log.debug(jlog + "jrequest->" + jrequest);
			
			// The credit account and its type are forced to fixed values, whatever the request
			// carried; originaccount keeps a copy of the debit account before any later step can
			// change draccount.
			jbody.put("craccount", "9866094008");
			jbody.put("cracctype", "S");
			jbody.put("originaccount", jbody.getString("draccount"));
			
			log.debug(jlog + "updated:1-jbody->"+jbody);
			JSONObject feeinfo = null;
			// The has() guard avoids the exception getJSONObject would throw for a missing key;
			// putting feeinfo back under the same key, here and inside the inner try, leaves the
			// body as it was.
			if(jbody.has("feeinfo")){
				feeinfo = jbody.getJSONObject("feeinfo");	
			}
			log.debug(jlog + "feeinfo->" + feeinfo);
			if (feeinfo != null) {
				jbody.put("feeinfo", feeinfo);
			}	
			// Runs before the leg builders, which read drnarration, crnarration and, for fee legs,
			// feenarration from the body.
			NarrationManager.call(jrequest);
			System.out.println("Narration done");
			
			JSONArray txns = null;
			
			// Any exception from here on, such as a missing body key or a non-numeric amount, is
			// answered with respcode 90 and "Error In Request Data" instead of the outer 11.
			try {
				
				if (feeinfo != null) {
					jbody.put("feeinfo", feeinfo);
				}
								
				JSONObject jresp = null;
				// A service code that matches neither branch leaves jresp null, so the respcode
				// check below throws a NullPointerException, which the inner catch answers with
				// 90.
				if("AGNUSSDAIRTIME".equals(jbody.getString("servicecode"))){
					jresp =  getUSSDAirtimePosting(jrequest);
				} else if("AGNPAYBILLAIRTIME".equals(jbody.getString("servicecode"))){
					jresp =  getPaybillAirtimePosting(jrequest);
				}				
				log.debug(jlog + "|jresp-txns->" + jresp); 
								
				// A builder code other than 00 is passed through unchanged after rollback, so the
				// caller sees the builder's own respcode and respdesc.
				if(!"00".equals(jresp.getString("respcode"))){
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}else {
					// A 00 reply with no txns array is still treated as a failure, with respcode
					// 90 and "txns generation problem".
					if(jresp.has("txns")){
						txns = jresp.getJSONArray("txns");
						// On this path the method itself adds only txns to the response before
						// falling through to the final log and return.
						jresponse.put("txns", txns);
					}else{
						try {
							con.rollback();
							ConnectionHelper.closeConnection(con);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						jresponse.put("respcode", "90");
						jresponse.put("respdesc", "txns generation problem");
						log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
						LogTransaction.call(jrequest, jresponse);
						return jresponse;
					}
				}
			} catch (Exception e) {
				try {
					con.rollback();
					ConnectionHelper.closeConnection(con);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				jresponse.put("respcode", "90");
				jresponse.put("respdesc", "Error In Request Data");
				e.printStackTrace();

				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;

			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", e.getMessage());
				con.rollback();
				ConnectionHelper.closeConnection(con);
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		// Reached after a successful build, and after the outer catch when its own cleanup throws.
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		LogTransaction.call(jrequest, jresponse);
		return jresponse;
	}
	
	/**
	 * Produces four legs that all share one amount. A debit of draccount is paired with a credit
	 * of the fixed account, and a second debit of that fixed account is paired with a credit of
	 * 9866094009. With txnamount 100.00 and no reversal, the flags are D, C, D, C; with a reversal
	 * they become C, D, C, D.
	 */
	private static JSONObject getUSSDAirtimePosting(JSONObject jrequest) throws Exception {
		
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject(), txn1 = null;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// This default is replaced by 00 before the only return, so in practice a failure reaches
		// the caller as an exception rather than as 96.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		txn1 = new JSONObject();
		boolean isreversal = isReversalExists(jbody);
		// Parsing checks that the amount is numeric, since a bad value throws
		// NumberFormatException, which posting answers with 90. Only the debit leg uses this
		// parsed value; the other legs copy the raw string.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", (isreversal ? "C" : "D"));
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		txn1.put("curbalance", "0");

		// Credits the same fixed account that posting stored as craccount, for the full amount,
		// because this service carries no fee.
		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", "9866094008");
		txn2.put("drcrflag", (isreversal ? "D" : "C"));
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", jbody.getString("txnamount"));
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", "0");
		
		txns.put(txn1);
		txns.put(txn2);
		
		// The float legs use txntype S instead of T and prefix both narrations with "Float-"; the
		// debit takes its account type from dracctype and the credit from cracctype.
		JSONObject txnfloat1 = new JSONObject();
		txnfloat1.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat1.put("account", "9866094008");
		txnfloat1.put("drcrflag", (isreversal ? "C" : "D"));
		txnfloat1.put("acctype", jbody.getString("dracctype"));
		txnfloat1.put("amount", jbody.getString("txnamount"));
		txnfloat1.put("curreny", jbody.getString("curreny"));
		txnfloat1.put("txntype", "S");
		txnfloat1.put("txncode", jbody.getString("servicecode"));
		txnfloat1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txnfloat1.put("narration", "Float-" + jbody.getString("drnarration"));
		txnfloat1.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat1.put("txnnano", jbody.getString("txnnano"));
		txnfloat1.put("curbalance", "0");

		JSONObject txnfloat2 = new JSONObject();
		txnfloat2.put("txnrefno", jbody.getString("txnrefno"));
		txnfloat2.put("account", "9866094009");
		txnfloat2.put("drcrflag", (isreversal ? "D" : "C"));
		txnfloat2.put("acctype", jbody.getString("cracctype"));
		txnfloat2.put("amount", jbody.getString("txnamount"));
		txnfloat2.put("curreny", jbody.getString("curreny"));
		txnfloat2.put("txntype", "S");
		txnfloat2.put("txncode", jbody.getString("servicecode"));
		txnfloat2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txnfloat2.put("narration", "Float-" + jbody.getString("crnarration"));
		txnfloat2.put("txnexactcode", jbody.getString("txnexactcode"));
		txnfloat2.put("txnnano", jbody.getString("txnnano"));
		txnfloat2.put("curbalance", "0");
		
		txns.put(txnfloat1);
		txns.put(txnfloat2);
		
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		
		return jresponse;		
	}
	
	
	/**
	 * Like the USSD builder for the two principal legs, but with no float legs. When feeinfo is
	 * present, the credit is reduced by the fee and the fee-split legs are appended after the
	 * principal pair.
	 */
	private static JSONObject getPaybillAirtimePosting(JSONObject jrequest) throws Exception {
		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject(), txn1 = null;
		boolean feebool = false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");

		txn1 = new JSONObject();
		boolean isreversal = isReversalExists(jbody);
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount")),
				txnamount = new BigDecimal(jbody.getString("txnamount"));
		// With txnamount 1000 and fee 50, the agent is debited 1000 and the fixed account is
		// credited 950. The 50 is covered by the fee legs when the shares in feeinfo add up to the
		// fee.
		if(jbody.has("feeinfo")){
			txnamount = totalamount.subtract(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			feebool = true;
		}
		
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		txn1.put("drcrflag", (isreversal ? "C" : "D"));
		txn1.put("acctype", jbody.getString("dracctype"));
		txn1.put("amount", totalamount.toString());
		txn1.put("curreny", jbody.getString("curreny"));
		txn1.put("txntype", "T");
		txn1.put("txncode", jbody.getString("servicecode"));
		txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn1.put("narration", jbody.getString("drnarration"));
		txn1.put("txnexactcode", jbody.getString("txnexactcode"));
		txn1.put("txnnano", jbody.getString("txnnano"));
		txn1.put("curbalance", "0");

		JSONObject txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		txn2.put("account", "9866094008");
		txn2.put("drcrflag", (isreversal ? "D" : "C"));
		txn2.put("acctype", jbody.getString("cracctype"));
		txn2.put("amount", txnamount.toString());
		txn2.put("curreny", jbody.getString("curreny"));
		txn2.put("txntype", "T");
		txn2.put("txncode", jbody.getString("servicecode"));
		txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
		txn2.put("narration", jbody.getString("crnarration"));
		txn2.put("txnexactcode", jbody.getString("txnexactcode"));
		txn2.put("txnnano", jbody.getString("txnnano"));
		txn2.put("curbalance", "0");
		
		txns.put(txn1);
		txns.put(txn2);
		
		// Fee legs are appended only on a 00 reply, and they follow the two principal legs in the
		// array.
		if(feebool){
			JSONObject jfeetxn = updateFeesAgent2OtherBank(jbody);
			jresponse.put("respcode", jfeetxn.getString("respcode"));
			jresponse.put("respdesc", jfeetxn.getString("respdesc"));
			if("00".equals(jfeetxn.getString("respcode"))){
				JSONArray jtxns = jfeetxn.getJSONArray("txns");
				for(int i=0; i<jtxns.length(); i++){
					txns.put(jtxns.get(i));
				}
				jresponse.put("txns", txns);
			}
		}else{
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		}	
		
		// These puts run on every path, so the returned respcode is 00 whenever no exception was
		// thrown, whatever the fee branch set.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "OK");
		
		return jresponse;		
	}
	
	/**
	 * Turns each share in feeinfo into one fee leg of type F with a reversal marker of Y or N. A
	 * share is skipped when it is absent or its trimmed text is exactly "0", so "0.00" still
	 * yields a leg of amount 0.00. Any missing body key, or a missing account field for a share
	 * that is present, throws to the caller.
	 */
	public static JSONObject updateFeesAgent2OtherBank(JSONObject jbody) throws Exception {
		JSONObject jresponse = null;
		jresponse = new JSONObject();
		jresponse.put("respcode", "99");
		jresponse.put("respdesc", "Exception in Fee Update");
		JSONObject feeValue = jbody.getJSONObject("feeinfo");
		boolean isreversal = isReversalExists(jbody);
		// All seven leg objects are created up front, but only those whose share applies are
		// appended, in this order: agent legs, then CEVA, bank, super-agent, third-party and VAT.
		JSONObject txn1 = new JSONObject(), txn2 = new JSONObject(), txn3 = new JSONObject(), txn4 = new JSONObject(), txn5 = new JSONObject(), 
		txn6 = new JSONObject(), txn7=new JSONObject();
		
		JSONArray txns = new JSONArray();
		
		// With a sub-agent share, the transacting agent's commission account receives the
		// sub-agent amount, and the parent agent can receive a share through agentac.
		if(feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")){ // sub agent condition
			//Agent comm
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", PERFIX_COMM_AC + jbody.getString("draccount"));
			txn2.put("drcrflag", (isreversal ? "D" : "C"));
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("subagent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn2);
			
			//Parent agent comm
			if(feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")){
				txn6.put("txnrefno", jbody.getString("txnrefno"));
				txn6.put("account", PERFIX_COMM_AC + feeValue.getString("agentac"));
				txn6.put("drcrflag", (isreversal ? "D" : "C"));
				txn6.put("acctype", "W");
				txn6.put("amount", feeValue.getString("agent").trim());
				txn6.put("curreny", jbody.getString("curreny"));
				txn6.put("txntype", "F");
				txn6.put("txncode", jbody.getString("servicecode"));
				txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
				txn6.put("narration", "Agent comm on " + jbody.getString("feenarration"));
				txn6.put("txnexactcode", jbody.getString("txnexactcode"));
				txn6.put("txnnano", jbody.getString("txnnano"));
				txn6.put("reversal", (isreversal ? "Y" : "N"));
				txns.put(txn6);
			}
		}else if(feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")){
			//Agent comm
			txn2.put("txnrefno", jbody.getString("txnrefno"));
			txn2.put("account", PERFIX_COMM_AC + jbody.getString("draccount"));
			txn2.put("drcrflag", (isreversal ? "D" : "C"));
			txn2.put("acctype", "W");
			txn2.put("amount", feeValue.getString("agent").trim());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "F");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", "Agent comm on " + jbody.getString("feenarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn2);
		}		
		//CEVA
		if(feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")){
			txn3.put("txnrefno", jbody.getString("txnrefno"));
			txn3.put("account", CEVA_COMMISSION_ACNO);
			txn3.put("drcrflag", (isreversal ? "D" : "C"));
			txn3.put("acctype", "S");
			txn3.put("amount", feeValue.getString("ceva").trim());
			txn3.put("curreny", jbody.getString("curreny"));
			txn3.put("txntype", "F");
			txn3.put("txncode", jbody.getString("servicecode"));
			txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn3.put("narration", "Ceva comm on " + jbody.getString("feenarration"));
			txn3.put("txnexactcode", jbody.getString("txnexactcode"));
			txn3.put("txnnano", jbody.getString("txnnano"));
			txn3.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn3);
		}	
		
		
		// bank 
		if(feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")){
			txn4.put("txnrefno", jbody.getString("txnrefno"));
			txn4.put("account", BANK_COMMISSION_ACNO);
			txn4.put("drcrflag", (isreversal ? "D" : "C"));
			txn4.put("acctype", "S");
			txn4.put("amount", feeValue.getString("bank").trim());
			txn4.put("curreny", jbody.getString("curreny"));
			txn4.put("txntype", "F");
			txn4.put("txncode", jbody.getString("servicecode"));
			txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn4.put("narration", "UBN comm on " + jbody.getString("feenarration"));
			txn4.put("txnexactcode", jbody.getString("txnexactcode"));
			txn4.put("txnnano", jbody.getString("txnnano"));
			txn4.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn4);
		}
			
		//SuperAgent
		if(feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")){
			txn5.put("txnrefno", jbody.getString("txnrefno"));
			txn5.put("account", PERFIX_COMM_AC + feeValue.getString("superagentac"));
			txn5.put("drcrflag", (isreversal ? "D" : "C"));
			txn5.put("acctype", "S");
			txn5.put("amount", feeValue.getString("superagent").trim());
			txn5.put("curreny", jbody.getString("curreny"));
			txn5.put("txntype", "F");
			txn5.put("txncode", jbody.getString("servicecode"));
			txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn5.put("narration", "SuperAgent comm on " + jbody.getString("feenarration"));
			txn5.put("txnexactcode", jbody.getString("txnexactcode"));
			txn5.put("txnnano", jbody.getString("txnnano"));
			txn5.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn5);
		}
		
		//NIBBS
		if(feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")){
			txn1.put("txnrefno", jbody.getString("txnrefno"));
			txn1.put("account", "9866094009");
			txn1.put("drcrflag", (isreversal ? "D" : "C"));
			txn1.put("acctype", "S");
			txn1.put("amount", feeValue.getString("thirdparty").trim());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "F");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", "NIBBS fee on " + jbody.getString("feenarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn1);
		}
		//VAT
		if(feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")){
			txn7.put("txnrefno", jbody.getString("txnrefno"));
			txn7.put("account", VAT_ACCOUNT_NO);
			txn7.put("drcrflag", (isreversal ? "D" : "C"));
			txn7.put("acctype", "S");
			txn7.put("amount", feeValue.getString("vat").trim());
			txn7.put("curreny", jbody.getString("curreny"));
			txn7.put("txntype", "F");
			txn7.put("txncode", jbody.getString("servicecode"));
			txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn7.put("narration", "VAT on " + jbody.getString("feenarration"));
			txn7.put("txnexactcode", jbody.getString("txnexactcode"));
			txn7.put("txnnano", jbody.getString("txnnano"));
			txn7.put("reversal", (isreversal ? "Y" : "N"));
			txns.put(txn7);			
		}
		
		// Returns 00 whenever no exception occurs; if every share is absent or "0", the txns array
		// is empty.
		jresponse.put("txns", txns);
		jresponse.put("respcode", "00");
		jresponse.put("respdesc", "All Commision Account got Updated");
		return jresponse;
	}
}
