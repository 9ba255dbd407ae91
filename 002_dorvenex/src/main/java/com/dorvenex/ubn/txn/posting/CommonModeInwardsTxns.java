/*
 * Turns an inward agent transaction request into a list of ledger legs and returns them under txns
 * without executing them. posting opens a connection with auto-commit off, marks the body as an
 * AGENT customer and stops early if the fee lookup in feeinfo failed. It then runs narration and
 * fee wrapping and asks getpostingDataChargeMode for the legs. That method builds a wallet debit
 * and a credit to a fixed account, sized by the feeinfo chargeto mode, then appends the fee-split
 * legs from updateFeesAgent2ChargeMode. Each return path of posting hands the request and response
 * to LogTransaction.
 */
package com.dorvenex.ubn.txn.posting;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.support.service.AgentInformation;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.NarrationManager;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account constants and isReversalExists are used unqualified below, so they come from these
 * supertypes.
 */
public class CommonModeInwardsTxns  extends TransactionsHelper implements ErrorConstants {

	private static Logger log = Logger.getLogger(CommonModeInwardsTxns.class);

	/**
	 * Failure responses carry respcode and respdesc: the fee lookup's own code, the leg builder's
	 * code, 90 for a missing txns or a bad field, and 11 with the exception message for earlier
	 * failures. On success the response holds only txns and no respcode is set.
	 */
	public static JSONObject posting(JSONObject jrequest) {
		// Start time for the TUT figure, the elapsed milliseconds written to each exit log line.
		long stime = System.currentTimeMillis();
		JSONObject jresponse = null;
		Connection con = null;
		PreparedStatement pst = null;
		PreparedStatement cpst = null;
		String jlog = "";
       
		try {
			jresponse = new JSONObject();
			
			con = ConnectionHelper.getConnection();
			// Auto-commit is off, so each failure path's rollback can discard any work done on
			// this connection before it is closed.
			con.setAutoCommit(false);
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			
			// jbody is the same object held inside jrequest, so custtype is also seen by
			// NarrationManager and LogTransaction, which receive the whole request.
			jbody.put("custtype", "AGENT");
			// jlog prefixes every log line for this request; a missing jheader, jbody or jlog
			// throws here and ends in the outer catch with respcode 11.
			jlog = jheader.getString("jlog");
			log.debug(jlog + "jrequest->" + jrequest);
			log.debug(jlog + "updated:1-jbody->" + jbody);
			// getJSONObject throws when feeinfo is absent, so a request without it also ends in
			// the outer catch with respcode 11.
			JSONObject feeinfo = jbody.getJSONObject("feeinfo");
			log.debug(jlog + "feeinfo->" + feeinfo);

			if (feeinfo != null) {
				// A fee lookup that did not return 00 stops the posting before narration, and its
				// code and description are returned unchanged.
				if (!"00".equals(feeinfo.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {
						e.printStackTrace();
					}

					jresponse.put("respcode", feeinfo.getString("respcode"));
					jresponse.put("respdesc", feeinfo.getString("respdesc"));
					log.debug(jlog+"TUT->"+(System.currentTimeMillis()-stime)+"|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				   }
				
			        jbody.put("feeinfo", feeinfo);

		        }

			// Runs only after the fee check passed, so requests with a failed fee lookup are never
			// narrated.
			NarrationManager.call(jrequest);
			System.out.println("Narration done");
			
				
			JSONArray txns = null;
			try {
				if (feeinfo != null) {
					// feeWrapper gets the feeinfo object and the header userid; feeinfo is then
					// put back under jbody, where the leg builders read chargeto, fee and the
					// split fields.
					AgentInformation.feeWrapper(feeinfo, jheader.getString("userid"));
					jbody.put("feeinfo", feeinfo);
				}

				System.out.println("-----||||"+jbody);
			
					
				
				// The connection is passed on so the leg builders share this request's
				// transaction.
				JSONObject jresp = getpostingDataChargeMode(jrequest,con);
				log.debug(jlog + "|jresp-txns->" + jresp);

				// A non-00 code from the leg builder, such as a failed fee split, is passed
				// through to the caller after rollback.
				if (!"00".equals(jresp.getString("respcode"))) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);

					} catch (Exception e) {
						e.printStackTrace();
					}

					jresponse.put("respcode", jresp.getString("respcode"));
					jresponse.put("respdesc", jresp.getString("respdesc"));
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}

				// Guards against a 00 result that carries no legs, reporting it as 90.
				if (!jresp.has("txns")) {
					try {
						con.rollback();
						ConnectionHelper.closeConnection(con);
					} catch (Exception e) {

						e.printStackTrace();
					}
					jresponse.put("respcode", "90");
					jresponse.put("respdesc", "txns generation problem");
					log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
					LogTransaction.call(jrequest, jresponse);
					return jresponse;
				}

				// The legs are returned for the caller to post; this method does not write them
				// anywhere itself.
				txns = jresp.getJSONArray("txns");
				jresponse.put("txns", txns);

			} catch (Exception e) {

				// Any exception while building legs lands here, for example a missing draccount or
				// a non-numeric txnamount, and is reported as 90 Error In Request Data.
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

		} catch (Exception ex) {
			// Failures before leg building reach here. If rollback itself throws, for example
			// because getConnection failed and con is null, the return is skipped and control
			// falls through to the final log and return, with respcode 11 already set.
			try {
				ex.printStackTrace();
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", ex.getMessage());
				con.rollback();
				ConnectionHelper.closeConnection(con);
				log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
				LogTransaction.call(jrequest, jresponse);
				return jresponse;
			} catch (Exception e) {

				e.printStackTrace();
			}

		} finally {
			// Runs on every exit, including the early returns, which have already called
			// closeConnection once themselves.
			ConnectionHelper.closePreparedStatement(pst);
			ConnectionHelper.closePreparedStatement(cpst);
			ConnectionHelper.closeConnection(con);
		}
		// Reached on success, and after the outer catch when it could not record the transaction
		// itself. Both log the elapsed time in milliseconds as TUT and record the transaction.
		log.debug(jlog + "TUT->" + (System.currentTimeMillis() - stime) + "|jresponse->" + jresponse);
		LogTransaction.call(jrequest, jresponse);

		return jresponse;
	}

		/**
		 * Builds two principal legs, a debit of draccount and a credit of a fixed account, then
		 * appends fee legs. Missing fields or bad amounts throw to the caller. With feeinfo
		 * present the result code is whatever the fee builder returned.
		 */
		private static JSONObject getpostingDataChargeMode(JSONObject jrequest,Connection connection) throws Exception {

		JSONArray txns = new JSONArray();
		JSONObject jresponse = new JSONObject();
		JSONObject txn1=null;
		JSONObject txn2=null;
		
		boolean feebool=false;
		JSONObject jbody = jrequest.getJSONObject("jbody");
		// Both branches at the end replace this default code.
		jresponse.put("respcode", "96");
		jresponse.put("respdesc", "System Error-Posting Failed");
		txn1 = new JSONObject();
		// chargeto is read before the has check below, so a body without feeinfo throws here.
		String chargetoModel= jrequest.getJSONObject("jbody").getJSONObject("feeinfo").getString("chargeto");
		// Both amounts start from the same txnamount string, and a non-numeric value throws
		// NumberFormatException; the chargeto branches then adjust one of them.
		BigDecimal totalamount = new BigDecimal(jbody.getString("txnamount"));
		BigDecimal txnamount = new BigDecimal(jbody.getString("txnamount"));
		
		if(jbody.has("feeinfo"))
		{
			if("Rebate".equals(chargetoModel))
			{   
				// Rebate mode takes the fee out of the credited amount, and Customer
				// mode adds it to the debited amount. With txnamount 1000 and fee 50, Rebate gives
				// a debit of 1000 and a credit of 950, while Customer gives a debit of 1050 and a
				// credit of 1000. Any other chargeto, Agent included, leaves both at 1000, yet the
				// fee legs are still appended.
				txnamount = totalamount.subtract(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			}
			else if("Customer".equals(chargetoModel))
			{	
				totalamount = totalamount.add(new BigDecimal(jbody.getJSONObject("feeinfo").getString("fee")));
			}
			// feebool makes the fee legs get appended after the two principal legs.
			feebool=true;
		}
		
		// Debit leg: the source wallet (acctype W) is charged totalamount, which includes the fee
		// in Customer mode.
		txn1.put("txnrefno", jbody.getString("txnrefno"));
		txn1.put("account", jbody.getString("draccount"));
		
		txn1.put("drcrflag", "D");
			txn1.put("acctype", "W");
			txn1.put("amount",totalamount.toString());
			txn1.put("curreny", jbody.getString("curreny"));
			txn1.put("txntype", "T");
			txn1.put("txncode", jbody.getString("servicecode"));
			txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn1.put("narration", jbody.getString("drnarration"));
			txn1.put("txnexactcode", jbody.getString("txnexactcode"));
			txn1.put("txnnano", jbody.getString("txnnano"));
			txn1.put("curbalance", "0");
		
		txn2 = new JSONObject();
		txn2.put("txnrefno", jbody.getString("txnrefno"));
		// The credit leg goes to a fixed account literal rather than a request field, with acctype
		// S, for txnamount, which is net of the fee in Rebate mode.
		txn2.put("account","9866094008"); 
		txn2.put("drcrflag", "C");
			txn2.put("acctype", "S");
			txn2.put("amount", new StringBuilder().append(txnamount).toString());
			txn2.put("curreny", jbody.getString("curreny"));
			txn2.put("txntype", "T");
			txn2.put("txncode", jbody.getString("servicecode"));
			txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
			txn2.put("narration", jbody.getString("crnarration"));
			txn2.put("txnexactcode", jbody.getString("txnexactcode"));
			txn2.put("txnnano", jbody.getString("txnnano"));
			txn2.put("curbalance", "0");
		
		
			
			// ------- adding txns to txns array ----------
			
			
			txns.put(txn1);
			// Leg order is fixed: the debit first, the principal credit second, then the fee legs
			// in the order the fee builder produced them.
			txns.put(txn2);
		
			if (feebool) {
				JSONObject jfeetxn = updateFeesAgent2ChargeMode(jbody, connection);
				jresponse.put("respcode", jfeetxn.getString("respcode"));
				jresponse.put("respdesc", jfeetxn.getString("respdesc"));
				// Fee legs are copied one by one so the result is a single flat array.
				if ("00".equals(jfeetxn.getString("respcode"))) {
					JSONArray jtxns = jfeetxn.getJSONArray("txns");
					for (int i = 0; i < jtxns.length(); i++)
						txns.put(jtxns.get(i));

					jresponse.put("txns", txns);
				} else {
					

					// On a fee failure the response carries the fee code and no txns.
					return jresponse;
			}
                }
			else {
						jresponse.put("txns", txns);
						jresponse.put("respcode", "00");
						jresponse.put("respdesc", "OK");
				}
		
			return jresponse;	
		
			
			}
	
	/**
	 * Builds the fee-split legs from feeinfo, one per non-zero share, and always returns 00 with
	 * txns when no exception occurs. A missing field throws to the caller, and the initial 99 code
	 * is only a default.
	 */
	public static JSONObject updateFeesAgent2ChargeMode(JSONObject jbody, Connection connection) throws Exception
	{
		
		JSONObject jresponse = null;
	
			jresponse = new JSONObject();
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Exception in Fee Update");

			JSONObject feeValue = jbody.getJSONObject("feeinfo");
		
			// Every fee leg is tagged reversal Y or N from this one check.
			boolean isreversal = isReversalExists(jbody);
			
			String chargetoModel= jbody.getJSONObject("feeinfo").getString("chargeto");
			// 1 check is it Agent Mode
			
			String commissionType="C";
			String commPrefix="0";
			// The agent share is read even in Agent mode, so feeinfo must always contain agent or
			// this line throws.
			String fee = feeValue.getString("agent").trim();
			
			// In Agent mode the agent pays the whole fee: the leg is a debit (D) of draccount as
			// given, for fee. Otherwise the agent leg is a credit (C) to "0" + draccount. For
			// example, chargeto Agent with fee 50 debits draccount by 50; chargeto Customer with
			// agent 20 credits "0" + draccount by 20.
			if(jbody.has("feeinfo") && "Agent".equals(chargetoModel))
			{    
				 commissionType="D";
				 commPrefix="";
				 fee = feeValue.getString("fee").trim();
			}
			
				
			JSONObject txn1 = new JSONObject();
			JSONObject txn2 = new JSONObject();
			JSONObject txn3 = new JSONObject();
			JSONObject txn4 = new JSONObject();
			JSONObject txn5 = new JSONObject();
			JSONObject txn6 = new JSONObject();
			JSONObject txn7 = new JSONObject();
			// Legs are appended in this order: agent or subagent, agentac, ceva, bank, superagent,
			// thirdparty, vat. The txn variable numbers do not follow it.
			JSONArray txns = new JSONArray();
			
			// AGENT account
			if("Agent".equals(chargetoModel))
			{
					txn2.put("txnrefno", jbody.getString("txnrefno"));
					txn2.put("account", new StringBuilder(String.valueOf(commPrefix)).append(jbody.getString("draccount")).toString());
					txn2.put("drcrflag", commissionType);
					txn2.put("acctype", "W");
					txn2.put("amount", fee);
					txn2.put("curreny", jbody.getString("curreny"));
					txn2.put("txntype", "F");
					txn2.put("txncode", jbody.getString("servicecode"));
					txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
					txn2.put("narration", new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
					txn2.put("txnexactcode", jbody.getString("txnexactcode"));
					txn2.put("txnnano", jbody.getString("txnnano"));
					txn2.put("reversal", isreversal ? "Y" : "N");
				    txns.put(txn2);
			}
			else
			{
					// Shares are compared as trimmed strings, so "0" is skipped but "0.00" counts
					// as non-zero. With a subagent share, draccount gets the subagent amount and
					// agentac may get a separate agent leg.
					if (feeValue.has("subagent") && !feeValue.getString("subagent").trim().equals("0")) {
							txn2.put("txnrefno", jbody.getString("txnrefno"));
							txn2.put("account", new StringBuilder(String.valueOf(commPrefix)).append(jbody.getString("draccount")).toString());
							txn2.put("drcrflag", commissionType);
							txn2.put("acctype", "W");
							txn2.put("amount", feeValue.getString("subagent").trim());
							txn2.put("curreny", jbody.getString("curreny"));
							txn2.put("txntype", "F");
							txn2.put("txncode", jbody.getString("servicecode"));
							txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
							txn2.put("narration", new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
							txn2.put("txnexactcode", jbody.getString("txnexactcode"));
							txn2.put("txnnano", jbody.getString("txnnano"));
							txn2.put("reversal", isreversal ? "Y" : "N");
						    txns.put(txn2);
						    
							if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {

							txn6.put("txnrefno", jbody.getString("txnrefno"));
							// The agentac credit uses the same prefix as the draccount leg, which
							// is "0" in every non-Agent mode.
							txn6.put("account", new StringBuilder(String.valueOf(commPrefix)).append(feeValue.getString("agentac")).toString());
							txn6.put("drcrflag", "C");
							txn6.put("acctype", "W");
							txn6.put("amount", feeValue.getString("agent").trim());
							txn6.put("curreny", jbody.getString("curreny"));
							txn6.put("txntype", "F");
							txn6.put("txncode", jbody.getString("servicecode"));
							txn6.put("exttxnrefno", jbody.getString("exttxnrefno"));
							txn6.put("narration", new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
							txn6.put("txnexactcode", jbody.getString("txnexactcode"));
							txn6.put("txnnano", jbody.getString("txnnano"));
							txn6.put("reversal", isreversal ? "Y" : "N");

							txns.put(txn6);
						    
						    
							}

					}
					else if (feeValue.has("agent") && !feeValue.getString("agent").trim().equals("0")) {
								// AGENT account
								txn2.put("txnrefno", jbody.getString("txnrefno"));
								// Without a subagent, draccount gets the agent share; here fee
								// still holds the trimmed agent value set above.
								txn2.put("account", new StringBuilder(String.valueOf(commPrefix)).append(jbody.getString("draccount")).toString());
								txn2.put("drcrflag", commissionType);
								txn2.put("acctype", "W");
								txn2.put("amount", fee);
								txn2.put("curreny", jbody.getString("curreny"));
								txn2.put("txntype", "F");
								txn2.put("txncode", jbody.getString("servicecode"));
								txn2.put("exttxnrefno", jbody.getString("exttxnrefno"));
								txn2.put("narration", new StringBuilder("Agent comm on ").append(jbody.getString("feenarration")).toString());
								txn2.put("txnexactcode", jbody.getString("txnexactcode"));
								txn2.put("txnnano", jbody.getString("txnnano"));
								txn2.put("reversal", isreversal ? "Y" : "N");
								
							    txns.put(txn2);

					}
			}
				// CEVA Account
				
             if (feeValue.has("ceva") && !feeValue.getString("ceva").trim().equals("0")) {
								
								// Ceva share: a credit to CEVA_COMMISSION_ACNO, acctype S.
								txn3.put("txnrefno", jbody.getString("txnrefno"));
								txn3.put("account",CEVA_COMMISSION_ACNO);
								txn3.put("drcrflag", "C");
								txn3.put("acctype", "S");
								txn3.put("amount", feeValue.getString("ceva").trim());
								txn3.put("curreny", jbody.getString("curreny"));
								txn3.put("txntype", "F");
								txn3.put("txncode", jbody.getString("servicecode"));
								txn3.put("exttxnrefno", jbody.getString("exttxnrefno"));
								txn3.put("narration", new StringBuilder("Ceva comm on ").append(jbody.getString("feenarration")).toString());
								txn3.put("txnexactcode", jbody.getString("txnexactcode"));
								txn3.put("txnnano", jbody.getString("txnnano"));
								txn3.put("reversal", isreversal ? "Y" : "N");
									
								txns.put(txn3);
	         }
          
             if (feeValue.has("bank") && !feeValue.getString("bank").trim().equals("0")) {
								// UBN Account
								txn4.put("txnrefno", jbody.getString("txnrefno"));
								// Bank share: a credit to BANK_COMMISSION_ACNO.
								txn4.put("account",BANK_COMMISSION_ACNO);
								txn4.put("drcrflag", "C");
								txn4.put("acctype", "S");
								txn4.put("amount", feeValue.getString("bank").trim());
								txn4.put("curreny", jbody.getString("curreny"));
								txn4.put("txntype", "F");
								txn4.put("txncode", jbody.getString("servicecode"));
								txn4.put("exttxnrefno", jbody.getString("exttxnrefno"));
								txn4.put("narration", new StringBuilder("UBN comm on ").append(jbody.getString("feenarration")).toString());
								txn4.put("txnexactcode", jbody.getString("txnexactcode"));
								txn4.put("txnnano", jbody.getString("txnnano"));
								txn4.put("reversal", isreversal ? "Y" : "N");
								
								txns.put(txn4);
								  

							}
             
             
             		if (feeValue.has("superagent") && !feeValue.getString("superagent").trim().equals("0")) {
								// Super Agent Account
								txn5.put("txnrefno", jbody.getString("txnrefno"));
								// The superagent account always gets a "0" prefix, whatever the
								// chargeto mode, unlike the agent legs.
								txn5.put("account", new StringBuilder("0").append(feeValue.getString("superagentac")).toString());
								txn5.put("drcrflag", "C");
								txn5.put("acctype", "S");
								txn5.put("amount", feeValue.getString("superagent").trim());
								txn5.put("curreny", jbody.getString("curreny"));
								txn5.put("txntype", "F");
								txn5.put("txncode", jbody.getString("servicecode"));
								txn5.put("exttxnrefno", jbody.getString("exttxnrefno"));
								txn5.put("narration", new StringBuilder("SuperAgent comm on ").append(jbody.getString("feenarration")).toString());
								txn5.put("txnexactcode", jbody.getString("txnexactcode"));
								txn5.put("txnnano", jbody.getString("txnnano"));
								txn5.put("reversal", isreversal ? "Y" : "N");
								
								txns.put(txn5);
                                
								
			 }
             if (feeValue.has("thirdparty") && !feeValue.getString("thirdparty").trim().equals("0")) {
								
								txn1.put("txnrefno", jbody.getString("txnrefno"));
								// The thirdparty share goes to a fixed account literal.
								txn1.put("account","9866094019");
								txn1.put("drcrflag", "C");
								txn1.put("acctype", "S");
								txn1.put("amount", feeValue.getString("thirdparty").trim());
								txn1.put("curreny", jbody.getString("curreny"));
								txn1.put("txntype", "F");
								txn1.put("txncode", jbody.getString("servicecode"));
								txn1.put("exttxnrefno", jbody.getString("exttxnrefno"));
								txn1.put("narration", new StringBuilder("NIBBS fee on ").append(jbody.getString("feenarration")).toString());
								txn1.put("txnexactcode", jbody.getString("txnexactcode"));
								txn1.put("txnnano", jbody.getString("txnnano"));
								txn1.put("reversal", isreversal ? "Y" : "N");
								
								txns.put(txn1);
	         }

             
              if (feeValue.has("vat") && !feeValue.getString("vat").trim().equals("0")) {
			
								
								txn7.put("txnrefno", jbody.getString("txnrefno"));
								// VAT share: a credit to VAT_ACCOUNT_NO; like every other share,
								// it is skipped when it is "0" or absent.
								txn7.put("account",VAT_ACCOUNT_NO);
								txn7.put("drcrflag", "C");
								txn7.put("acctype", "S");
								txn7.put("amount", feeValue.getString("vat").trim());
								txn7.put("curreny", jbody.getString("curreny"));
								txn7.put("txntype", "F");
								txn7.put("txncode", jbody.getString("servicecode"));
								txn7.put("exttxnrefno", jbody.getString("exttxnrefno"));
								txn7.put("narration", new StringBuilder("VAT on ").append(jbody.getString("feenarration")).toString());
								txn7.put("txnexactcode", jbody.getString("txnexactcode"));
								txn7.put("txnnano", jbody.getString("txnnano"));
								txn7.put("reversal", isreversal ? "Y" : "N");
								txns.put(txn7);
									
            	 
              }
									
			
			// Reached only when every field read succeeded, so the code here is always 00, even
			// when no share was non-zero and txns is empty.
			jresponse.put("txns", txns);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "All Commision Account got Updated");

		
		return jresponse;
	
	}

}
