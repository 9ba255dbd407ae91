/*
 * Builds human-readable narration strings for one wallet or agent transaction and writes them back
 * into the request it was given. call reads the request's jheader and jbody and looks up the
 * agent's name through getName, which runs a database query. It starts each narration with the
 * channel, then adds a suffix chosen by the body's servicecode. It then puts drnarration,
 * crnarration, feenarration and narration, plus txnnarration for some codes, into jbody, so the
 * caller sees the results in its own JSONObject. getName chooses an agent or customer query by
 * type and falls back to a fixed label when no row is found or the query fails.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONException;
import org.json.JSONObject;

public class NarrationManager {

	/**
	 * Joins the agent master and contact tables on the customer id and matches the mobile number
	 * for contacts of type AGENT whose STATUS is not 'L'. Column 1 is FIRST_NAME, which is the
	 * only column getName reads.
	 */
	public static String AGENT_NAME_BY_MOBILENO="SELECT FIRST_NAME  FROM AGENT_CUSTOMER_MASTER WM ,AGENT_CONTACT_INFO WC WHERE WC.CUST_ID=WM.ID AND WC.MOBILE_NUMBER=? AND WC.CUST_TYPE='AGENT' and STATUS<>'L' ";
	/**
	 * Selects first and last name for a customer mobile number, each wrapped in nvl. getName reads
	 * only column 1, so only FIRST_NAME reaches the caller.
	 */
	public static String CUST_NAME_INFO_QUERY =
			"select nvl(wc.FIRST_NAME,'') as FIRST_NAME ,nvl(wc.LAST_NAME,'') as LAST_NAME   from MOB_CUSTOMER_MASTER wc,MOB_CONTACT_INFO wi" + 
			" where  wi.cust_id=wc.id and  wi.MOBILE_NUMBER=? ";

	/**
	 * Mutates jrequest in place and returns nothing. In every case all reads from jheader, jbody
	 * and extrainfo come before the puts. A missing required key therefore throws before any
	 * narration key is written for that request, and the catch below swallows it.
	 */
	public static void call(JSONObject jrequest){
		try
		{
			// Stays at its initial value unless the AGNCORALPAY branch with extrainfo assigns it.
			// In every other case feenarration is written from narration instead.
			String narration="";
	   	    String feenarration="";
	   	    // Only the cases that append to this builder write a txnnarration key. Cases that
	   	    // never touch it leave any existing txnnarration in jbody unchanged.
	   	    StringBuilder txnnarration=new StringBuilder(100);
			JSONObject jheader=jrequest.getJSONObject("jheader");
			JSONObject jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");
			
			// Two separate builders are kept so the CoralPay fee text can have its own suffix
			// after the shared channel prefix. toString is taken once per case, so each builder is
			// appended to only once per call.
			StringBuilder narrationsb=new StringBuilder();
			StringBuilder feenarrationsb=new StringBuilder();
			
			 
			 String agentnumber=jheader.getString("userid");
			 // The lookup runs before the switch for every service code, so each call costs one
			 // database round trip. Most cases never use agentname. It is "Agent" when no matching
			 // row exists or the query fails.
			 String agentname=getName(agentnumber,"AGENT");
			 // Channel is optional and defaults to "-". For example, with no channel and code
			 // AGCASHDEPOWN the narration becomes "-/cashdepositown:".
			 String channel=jheader.has("channel")?jheader.getString("channel"):"-";
			 
			 narrationsb.append(channel);
			feenarrationsb.append(channel);
			
			 // Switch on a String compares with equals, so codes must match exactly, including
			 // case. Any unlisted code goes to the default branch.
			 switch (servicecode) 
	 		{
	 			// Every narration key gets the same "<channel>/cashwithdrawalown:" text, and no
	 			// txnnarration is produced.
	 			case "AGCASHWTHDOWN":
	 				// own cash withdrawal
	 				 narration=narrationsb.append("/cashwithdrawalown:").toString();
	 				jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
	 	    	case "AGNPAYBILLAIRTIME":
	 	    		if(jbody.has("extrainfo"))
	 	    		{
		 	    		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
		 	    		String paybillinfo= extrainfo.getString("paybillinfo");
		 	    		// Keeps only the last four characters behind a fixed mask. For example,
		 	    		// paybillinfo "5550001234" becomes "xxxxxxx1234". paybillinfo must have at
		 	    		// least four characters, because substring(length - 4) throws on shorter
		 	    		// strings and call catches only JSONException.
		 	    		String masked= "xxxxxxx" +paybillinfo.substring(paybillinfo.length() - 4);
		 	    		narration=narrationsb.append("/USA/Airtime Recharge on:").append(masked).toString();
		 	    		// The transaction narration shows the unmasked paybillinfo. Only the
		 	    		// narration keys carry the masked form.
		 	    		txnnarration=txnnarration.append("Recharge for ").append(paybillinfo).append(" REF:").append(jbody.getString("txnrefno"));
					}
	 	    		else
	 	    		{
		 	    		String paybillinfo= "-";
		 	    		// Without extrainfo the narration has a "/USSD" segment and no number, and
		 	    		// the transaction narration uses "-" for the recharged number.
		 	    		narration=narrationsb.append("/USA/USSD/Airtime Recharge on:").toString();
		 	    		txnnarration=txnnarration.append("Recharge for ").append(paybillinfo).append(" REF:").append(jbody.getString("txnrefno"));
	 	    		}
	 	    		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 	jbody.put("txnnarration", txnnarration.toString());
		   	 		jbody.put("narration", narration);
		   	 		break;
	 	    	case "AGNUSSDAIRTIME":
	 	    		if(jbody.has("extrainfo"))
	 	    		{
		 	    		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
		 	    		String paybillinfo= extrainfo.getString("paybillinfo");
		 	    		// This is one of only two places where the looked-up agent name is used.
		 	    		// For example, channel "APP", agent "U1" named "Ada" and paybillinfo "P9"
		 	    		// give "APP/airtime:U1/Ada:P9".
		 	    		narration=narrationsb.append("/airtime:").append(agentnumber).append("/").append(agentname).append(":").append(paybillinfo).toString();
		 	    		txnnarration=txnnarration.append("Recharge for ").append(paybillinfo).append(" REF:").append(jbody.getString("txnrefno"));
	 	    		}
	 	    		else
	 	    		{
		 	    		String paybillinfo= "-";
		 	    		narration=narrationsb.append("/airtime:").toString();
		 	    		txnnarration=txnnarration.append("Recharge for ").append(paybillinfo).append(" REF:").append(jbody.getString("txnrefno"));
		 	    		   
	 	    			
	 	    		}
	 	    		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("txnnarration", txnnarration.toString());
		   	 		jbody.put("narration", narration);
		   	 		break;
			   	    	
		   	 		
	    		case "AGENTBONUS":
	    			if(jbody.has("extrainfo"))
	    			{
	    				// Both branches produce the same txnnarration. They differ only in "Float
	    				// for" versus "Float to" in the narration.
	    				narration=narrationsb.append("/CDB:USA/Float for Agent Bonus").toString();
		   	 			// Two separate appends put two spaces before "to". For example, userid
		   	 			// "U1" and ref "R9" give "Agent bonus  to U1 REF:R9".
		   	 			txnnarration=txnnarration.append("Agent bonus ").append(" to ").append(jheader.getString("userid")).append(" REF:").append(jbody.getString("txnrefno"));
	    			}
	    			else
	    			{
	    				narration=narrationsb.append("/CDB:USA/Float to Agent Bonus").toString();
		   	 			txnnarration=txnnarration.append("Agent bonus ").append(" to ").append(jheader.getString("userid")).append(" REF:").append(jbody.getString("txnrefno"));
	    			}
	    			
	    			jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		jbody.put("txnnarration", txnnarration.toString());
		   	 		break;
		   	 	
					
	    	
	    		case "AGENTFUND":
		   	 		if(jbody.has("extrainfo"))
		   	 		{
			   	 		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		// extrainfo must contain coreacctno, or getString throws and no keys are
			   	 		// written. The value appears only in txnnarration; the narration uses
			   	 		// craccount from the body instead.
			   	 		String fromAcccountNumber = extrainfo.getString("coreacctno");
			   	 		narration=narrationsb.append("/CDP:USA/Float to ").append(jbody.getString("craccount")).append(" num").toString();
			   	 		txnnarration=txnnarration.append("Agent fund from ").append(fromAcccountNumber).append(" to ").append(jheader.getString("userid")).append(" REF:").append(jbody.getString("txnrefno"));
			   	 		
		   	 		}
		   	 		else
		   	 		{
			   	 		String fromAcccountNumber = "-";
			   	 		narration=narrationsb.append("/CDP:USA/Float to ").toString();
			   	 		txnnarration=txnnarration.append("Agent fund from ").append(fromAcccountNumber).append(" to ").append(jheader.getString("userid")).append(" REF:").append(jbody.getString("txnrefno"));
			   	 		
			   	 		 
		   	 		}
		   	 		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		jbody.put("txnnarration", txnnarration.toString());
		   	 		break;
			   	 		
					
				case "AGCASHDEP":
			   	     if(jbody.has("extrainfo"))
			   	     {
			   	    	JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		String custmobno = extrainfo.getString("custmobno");
			   	    	 // For example, channel "APP", agent "U1" and custmobno "C2" give
			   	    	 // "APP/CDP:USA/U1 to C2".
			   	    	 narration=narrationsb.append("/CDP:USA/").append(agentnumber).append(" to ").append(custmobno).toString();
		   	    		 txnnarration=txnnarration.append("Cash Deposit from ").append(jheader.getString("userid")).append(" to ").append(custmobno).append(" REF:").append(jbody.getString("txnrefno"));
		   	            
				   	 		
			   	     }
			   	     else
			   	     {
			   	 		String custmobno = "-";
			   	    	 narration=narrationsb.append("/cashdeposit:").toString();
		   	    		 txnnarration=txnnarration.append("Cash Deposit from ").append(jheader.getString("userid")).append(" to ").append(custmobno).append(" REF:").append(jbody.getString("txnrefno"));
		   	    		 
		   	     }
					
			   	     jbody.put("drnarration", narration);
		   	 		jbody.put("narration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("txnnarration", txnnarration.toString());
		   	 		
					break;
					
		   	 	case "AGCASHWTHD":
		   	 		if(jbody.has("extrainfo"))
		   	 		{
			   	 		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		String custmobno = extrainfo.getString("custmobno");
			   	 		// The direction is reversed from the deposit case: the customer number
			   	 		// comes first and the agent number second, for example "APP/CWP:USA/C2 to
			   	 		// U1".
			   	 		narration=narrationsb.append("/CWP:USA/").append(custmobno).append(" to ").append(agentnumber).toString();
			   	 		txnnarration=txnnarration.append("Cash withdrawal from ").append(custmobno).append(" to ").append(jheader.getString("userid")).append(" REF:").append(jbody.getString("txnrefno"));
			   	 		
		   	 		}
		   	 		
		   	 		else
		   	 		{
			   	 		String custmobno = "-";
			   	 		narration=narrationsb.append("/cashwithdrawal:").toString();
			   	 		txnnarration=txnnarration.append("Cash Deposit from ").append(jheader.getString("userid")).append(" to ").append(custmobno).append(" REF:").append(jbody.getString("txnrefno"));
			   	 		
		   	 		}
					
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("txnnarration", txnnarration.toString());
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "AGCASHDEPOTH":
		   	 		narration=narrationsb.append("/cashdepositother:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "AGCASHDEPOWN":
		   	 		narration=narrationsb.append("/cashdepositown:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "AGOWNCASHPULL":
		   	 		narration=narrationsb.append("/agentcashpull:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
						
		   	 	case "AGOWNCASHPUSH":
		   	 		narration=narrationsb.append("/agentcashpush:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "AGNCASHOUT":
		   	    // coreacctno is read, so it must be present, but the narration names the credit
		   	    // account from jbody.craccount. No txnnarration is built for this code.
		   	    if(jbody.has("extrainfo"))
		   	 		{
			   	 		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		String coreacctnumber=extrainfo.getString("coreacctno");
			   	 		
			   	 		narration=narrationsb.append("/CSO:USA/Float to ").append(jbody.getString("craccount")).toString();
		   	 			       
		   	 		}
		   	 		else
		   	 		{
		   	 			narration=narrationsb.append("/CSO:USA/Float to ").toString();
		   	 			 
		   	 		}
		   	 		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
		   	 		
		   	 	case "WALAGNOWNBANK":
		   	 		// Agent transfer to own bank account
		   	 		if(jbody.has("extrainfo"))
		   	 		{
		   	 			JSONObject extrainfo = jbody.getJSONObject("extrainfo");
		   	 			// Both account fields are optional and default to "-". Only the account
		   	 			// number appears in the narration.
		   	 			String otherbankacctno = extrainfo.has("coreacctno")?extrainfo.getString("coreacctno"):"-";
		   	 			String otherbankacctname =extrainfo.has("coreacctname")?extrainfo.getString("coreacctname"):"-";
		   	 			// For example, channel "APP", ref "R9", agent "U1" and coreacctno "A5"
		   	 			// give "APP/Transfer :Pay ref:R9/USA to Union bank ACCT/from U1 to A5".
		   	 			narration=narrationsb.append("/Transfer :Pay ref:").append(jbody.getString("txnrefno")).append("/USA to Union bank ACCT/from ").append(agentnumber).append(" to ").append(otherbankacctno).toString();
		   	 		}
		   	 		else
		   	 		{
		   	 			narration=narrationsb.append("/Transfer :Pay ref:").toString();
		   	 		}
		   	 		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "WALAGNOTBANK":
		   	 		if(jbody.has("extrainfo"))
		   	 		{
		   	 			JSONObject extrainfo = jbody.getJSONObject("extrainfo");
		   	 			String otherbankacctno = extrainfo.has("coreacctno")?extrainfo.getString("coreacctno"):"-";
		   	 			String otherbankacctname =extrainfo.has("coreacctname")?extrainfo.getString("coreacctname"):"-";
		   	 			// The reference is followed directly by "USA/" with no separator. For
		   	 			// example, ref "R9", agent "U1" and account "A5" give "APP/Transfer:Pay
		   	 			// ref:R9USA/U1 to A5".
		   	 			narration=narrationsb.append("/Transfer:Pay ref:").append(jbody.getString("txnrefno")).append("USA/").append(agentnumber).append(" to ").append(otherbankacctno).toString();
		   	 		}
		   	 		else
		   	 		{
		   	 			narration=narrationsb.append("/Transfer:Pay ref:").toString();
		   	 		}
		   	 		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "WALPAYBILLAGN":
		   	 		if(jbody.has("extrainfo"))
		   	 		{
		   	 			JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		String paybillinfo= extrainfo.getString("paybillinfo");
			   	 		narration=narrationsb.append("/USA/QT PYMT/Pay ref:").append(jbody.getString("txnrefno")).append("/Biller/").append(paybillinfo).toString();
			   	 		txnnarration=txnnarration.append("Bills payment of ").append(paybillinfo).append(" REF:").append(jbody.getString("txnrefno"));
		   	 		}
		   	 		else 
		   	 		{
			   	 		String paybillinfo= "-";
			   	 		// Without extrainfo the narration still carries the reference, and the
			   	 		// transaction narration uses "-" for the biller details.
			   	 		narration=narrationsb.append("/USA/QT PYMT/Pay ref:").append(jbody.getString("txnrefno")).toString();
			   	 		txnnarration=txnnarration.append("Bills payment of ").append(paybillinfo).append(" REF:").append(jbody.getString("txnrefno"));
		   	 		}
		   	 		
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);		   	 		
		   	 		jbody.put("txnnarration", txnnarration.toString());
		   	 		jbody.put("narration", narration);
			   	 break;
					
		   	 	case "WALPAYBILLCUS":
		   	 	narration=narrationsb.append("/paybill:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "WALLETTRANS":
		   	 		narration=narrationsb.append("/wallettrans:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "WALCUSOTBANK":
		   	 		narration=narrationsb.append("/custotherbank:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
					
		   	 	case "INICSHDEPPAYSTK":
		   	 		narration=narrationsb.append("/inicashdeppaystack:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
							
		   	 	case "CUSTSELFFUND":
		   	 		narration=narrationsb.append("/custselffund:").toString();
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
				
		   	 	case "AGNCORALPAY":
		   	 		if(jbody.has("extrainfo"))
		   	 		{
			   	 		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		// The external reference is optional and defaults to "-".
			   	 		String coralrefno= extrainfo.has("xextrefno")?extrainfo.getString("xextrefno"):"-";
			   	 		narration=narrationsb.append("/Coral:Pay ref:").append(jbody.getString("txnrefno")).append("USA/").append(agentnumber).append(" to ").append(coralrefno).toString();
			   	 		// This is built from the second builder, so it shares only the channel
			   	 		// prefix with narration. This is the only case that writes a fee narration
			   	 		// different from narration.
			   	 		feenarration=feenarrationsb.append("/CoralPay Fee:Pay ref:").append(jbody.getString("txnrefno")).append("USA/").append(agentnumber).append(" to ").append(coralrefno).toString();
		   	 		}
		   	 		else
		   	 		{
		   	 			// On this path feenarration is never assigned, so the fee key is written
		   	 			// with the initial value from the top of the method rather than the
		   	 			// narration text.
		   	 			narration=narrationsb.append("/Coral:Pay ref:").toString();
			   	 		
		   	 		}	
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",feenarration);
		   	 		jbody.put("narration", narration);
		   	 		break;
		   	 	
		   	 	case "AGNMERNIBSPAY":
		   	 		if(jbody.has("extrainfo"))
		   	 		{
			   	 		JSONObject extrainfo = jbody.getJSONObject("extrainfo");
			   	 		// The merchant payment uses the same optional external reference as
			   	 		// CoralPay. Here the fee narration simply repeats narration.
			   	 		String coralrefno= extrainfo.has("xextrefno")?extrainfo.getString("xextrefno"):"-";
			   	 		narration=narrationsb.append("/Merchant:Pay ref:").append(jbody.getString("txnrefno")).append("USA/").append(agentnumber).append(" to ").append(coralrefno).toString();
		   	 		}
		   	 		else
		   	 		{
		   	 			narration=narrationsb.append("/Merchant:Pay ref:").toString();
			   	 		
		   	 		}	
		   	 		jbody.put("drnarration", narration);
		   	 		jbody.put("crnarration", narration);
		   	 		jbody.put("feenarration",narration);
		   	 		jbody.put("narration", narration);
		   	 		break;
		   	 		
		   	 	default :
	   	 			// Unknown codes still get a narration that identifies the agent by number and
	   	 			// looked-up name. For example, "APP/trans:U1/Ada:".
	   	 			narration=narrationsb.append("/trans:").append(agentnumber).append("/").append(agentname).append(":").toString();
					
	   	 			jbody.put("drnarration", narration);
	   	 			jbody.put("crnarration", narration);
	   	 			jbody.put("feenarration",narration);
	   	 			jbody.put("narration",narration);
	   	 			break;
			}
			 
			
	 		 
			
			
		}
		catch(JSONException e )
		{
			// Only JSON errors are caught and printed. Runtime errors such as a short paybillinfo
			// in the airtime case propagate to the caller.
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns the first column of the first matching row for a mobile number. type "CUSTOMER"
	 * selects the customer query; any other value, including null, uses the agent query. If no row
	 * matches, the result is the default label for that type.
	 */
	public static String getName(String agentmobno,String type )
	{
		  Connection conn = null;
		  PreparedStatement pstmt = null;
		  ResultSet rs = null;
		  // "Agent" is the fallback for the agent query. It is replaced by "Customer" below when
		  // the customer query is chosen.
		  String agentname="Agent";
		  
		  try
		  {
			  conn =  ConnectionHelper.getConnection();
			  String query=AGENT_NAME_BY_MOBILENO;
			  if("CUSTOMER".equals(type))
			  {
				  query=CUST_NAME_INFO_QUERY;
				  agentname="Customer";
			  }
			
			  // Writes the query and the mobile number to standard output on every lookup.
			  System.out.println("Account Name Query["+query+"]  Mobile No ["+agentmobno+"] type ["+type+"]");
			  pstmt = conn.prepareStatement(query);
			  // The number is bound as a parameter rather than concatenated into the SQL text, so
			  // its content cannot change the query.
			  pstmt.setString(1, agentmobno);
			  rs=pstmt.executeQuery();
			  // Only the first row is read. Neither query has ORDER BY, so if several rows match,
			  // which name is returned depends on the database.
			  if(rs.next())
			  {
				  // The agent query has no null substitute, so a NULL FIRST_NAME makes getString
				  // return null instead of the default label.
				  agentname=rs.getString(1);
			  }
			  System.out.println("Mobile No|"+agentmobno+"| Account Name ["+agentname+"]");
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  // Any failure, including failing to get a connection, returns the default label
			  // chosen so far. The finally block still runs before the return.
			  return agentname;
		  }
		  finally
		  {
			   // The finally block runs on every path to release the statement, the result set and
			   // the connection. Any of them may still be null if an earlier step failed.
			   ConnectionHelper.closePreparedStatement(pstmt);
			   ConnectionHelper.closeResultSet(rs);
			   ConnectionHelper.closeConnection(conn);
		  }
		 
		 
		
		
		return agentname;
		 
		
	}

}
