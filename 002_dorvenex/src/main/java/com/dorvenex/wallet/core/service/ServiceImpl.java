/*
 * Routes wallet requests to handler classes using the "servicecode" string inside the request's
 * "jbody" object, with one public method per request family. Every method first fills a new
 * response with respcode "98" and "Service Internal Error", then reads jbody and servicecode. A
 * handler's result replaces that object, while an unknown code sets respcode "02" on it. A
 * JSONException, such as a missing jbody or servicecode, is printed and the "98" response is
 * returned. Only walletTransaction and walletChargeMode pass the result through sendRespcode,
 * which turns "xx" into "96".
 */
package com.dorvenex.wallet.core.service;

import com.dorvenex.unionbank.product.CommissionSettlement;
import com.dorvenex.wallet.support.service.AccountOpening;
import com.dorvenex.wallet.support.service.BalanceEnquiry;
import com.dorvenex.wallet.support.service.Commision;
import com.dorvenex.wallet.support.service.LimitFee;
import com.dorvenex.wallet.support.service.MiniStatement;
import com.dorvenex.wallet.support.service.TokenService;
import com.dorvenex.wallet.txn.TxnCaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every method works only on its argument and on objects it creates locally.
 */
public class ServiceImpl implements Service,ErrorConstants
{
	/**
	 * Only AGNWALACOPEN is accepted, and the whole request, not just jbody, goes to
	 * AccountOpening.walletreg.
	 */
	@Override
	public JSONObject walletAccountOpening(JSONObject jrequest) 
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			// These are set before any parsing, so a JSONException from the reads below still
			// leaves a filled reply; for example, a request without "jbody" returns respcode 98.
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");			
			switch(servicecode)
			{
				case "AGNWALACOPEN" : jresponse=AccountOpening.walletreg(jrequest);break;
				// put replaces the 98 values already on this object, so an unknown code comes back
				// as 02.
				default : jresponse.put("respcode", "02");
						  jresponse.put("respdesc", "Invalid requesttype for Statement");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		// Returned whether a handler ran, the code was unknown or parsing failed.
		return jresponse;
	}
	/**
	 * Reads nothing from the request and always answers with respcode 98.
	 */
	@Override
	public JSONObject walletPinChange(JSONObject jrequest)
	{
		JSONObject jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");			
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jresponse;
	}

	@Override
	public JSONObject walletMiniStatement(JSONObject jrequest) 
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");			
			switch(servicecode)
			{
				// The two statement codes differ here only in which MiniStatement method receives
				// the full request.
				case "L5STMT" : jresponse=MiniStatement.last5AccStatement(jrequest);break;
				case "FULLSTMT" : jresponse=MiniStatement.fullAccStatement(jrequest);break;
				default : jresponse.put("respcode", "02");
						  jresponse.put("respdesc", "Invalid requesttype for Statement");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return jresponse;
	}	
	
	
	@Override
	public JSONObject walletPurchaseTxns(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");			
			switch(servicecode)
			{
				// All four purchase codes make the same TxnCaller.process call with the request
				// unchanged, so any difference between them is left to that call; unlike
				// walletTransaction, no "xx" mapping follows.
				case "AGNPURPAYBILL" : jresponse=TxnCaller.process(jrequest);break;
				case "AGNMERNIBSPAY" : jresponse=TxnCaller.process(jrequest);break;
				case "AGNPAYBILLAIRTIME" : jresponse=TxnCaller.process(jrequest);break;
				case "AGNCORALPAY" : jresponse=TxnCaller.process(jrequest);break;
				default : jresponse.put("respcode", "02");
						  jresponse.put("respdesc", "Invalid requesttype for Statement");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jresponse;
	}
	
	/**
	 * Covers transfer, card, cash, agent funding and bill codes. Several codes, such as
	 * AGNPAYBILLAIRTIME and AGNMERNIBSPAY, also appear in other methods, and only entering through
	 * this one or walletChargeMode adds the "xx" to "96" mapping at the end.
	 */
	@Override
	public JSONObject walletTransaction(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");	
			switch(servicecode)
			{
				case "WALAGNOWNBANK"	:jresponse=TxnCaller.process(jrequest);break;
				case "WALAGNOTBANK"	:jresponse=TxnCaller.process(jrequest);break;
				case "AGN2AGNWAL"		:jresponse=TxnCaller.process(jrequest);break;
				case "AGN2OWNAC"		:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDFTXNOTH"  :jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDFTXNOWN"  :jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDCSHWTDOTH"  :jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDCSHWTDOWN"  :jresponse=TxnCaller.process(jrequest);break;
				// Only cash deposit also prints the handler's response to standard output before
				// leaving the switch.
				case "AGCASHDEP"  :jresponse=TxnCaller.process(jrequest);
									System.out.println("ServiceImpl|jresponse->"+jresponse);
					break;
				case "AGCASHWTHD"  	:jresponse=TxnCaller.process(jrequest);break;
				case "WALPAYBILLAGN"	:jresponse=TxnCaller.process(jrequest);break;
				case "AGENTFUND"	    :jresponse=TxnCaller.process(jrequest);break;
				case "AGENTBONUS"	    :jresponse=TxnCaller.process(jrequest);break;
				// Swipe commission is the only code here that goes to CommissionSettlement instead
				// of TxnCaller.
				case "AGNSWIPECOM"	:jresponse=CommissionSettlement.swipeCommission(jrequest);break;
				case "AGNUSSDAIRTIME"	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNPAYBILLAIRTIME"	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCORALPAY"	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNMERCHTXN"	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNMERNIBSPAY"	:jresponse=TxnCaller.process(jrequest);break;
				default:jresponse.put("respcode", "02");
				jresponse.put("respdesc", "Servic Implementation Invalid requesttype for Transaction Call");
			}
			// Runs after the switch, so it also sees the default case's 02 reply, which it leaves
			// alone. It is skipped if a handler throws JSONException, and then the 98 reply is
			// returned.
			jresponse=sendRespcode(jresponse);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jresponse;
	}
	
	@Override
	public JSONObject walletChargeMode(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");	
			// Accepts just two of the codes that walletTransaction handles and applies the same
			// "xx" mapping afterwards.
			switch(servicecode)
			{
				case "WALPAYBILLAGN"		:jresponse=TxnCaller.process(jrequest);break;
				case "AGNPAYBILLAIRTIME"	:jresponse=TxnCaller.process(jrequest);break;			
				default:jresponse.put("respcode", "02");
						jresponse.put("respdesc", "Service Implementation Invalid requesttype for Transaction Call");
			}
			jresponse=sendRespcode(jresponse);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jresponse;
	}
	
	@Override
	public JSONObject walletAirtime(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");	
			switch(servicecode)
			{
			// Airtime codes reached here get no "xx" mapping, unlike AGNPAYBILLAIRTIME reached
			// through walletTransaction or walletChargeMode.
			case "AGNUSSDAIRTIME":jresponse=TxnCaller.process(jrequest);break;
			case "AGNPAYBILLAIRTIME":jresponse=TxnCaller.process(jrequest);break;
			default: jresponse.put("respcode", "02");
					 jresponse.put("respdesc", "Invalid requesttype for Balance Enquiry");break;
			}
		}
		catch(JSONException e)
		{
			
			e.printStackTrace();
		}
		
		return jresponse;
	}
	
	@Override
	public JSONObject walletBalance(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");	
			switch(servicecode)
			{
				// Each balance code goes to its own BalanceEnquiry method with the full request.
				case "ALLBALENQ"  						:jresponse=BalanceEnquiry.allBalance(jrequest);break;		
				case "ALLBALENQV2"  					:jresponse=BalanceEnquiry.allBalancev2(jrequest);break;
				case "ACCBALENQ"  						:jresponse=BalanceEnquiry.accountBalance(jrequest);break;	
				case "AGENTACENQ"                       :jresponse=BalanceEnquiry.agentEnquiry(jrequest);break;
				default: jresponse.put("respcode", "02");
						 jresponse.put("respdesc", "Invalid requesttype for Balance Enquiry");break;
			}
		}
		catch(JSONException e)
		{
			
			e.printStackTrace();
		}
		
		return jresponse;
	}
	
	@Override
	public JSONObject walletTokenService(JSONObject jrequest) {
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");			
			switch(servicecode)
			{
				// Token generation and validation share this entry, and TokenService receives the
				// full request in both cases.
				case "CDGTOKEN" : jresponse=TokenService.generateToken(jrequest);break;
				case "CDVTOKEN" : jresponse=TokenService.validateToken(jrequest);break;
				default : jresponse.put("respcode", "02");
						  jresponse.put("respdesc", "Invalid requesttype for TokenService");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return jresponse;
	}
	
	@Override
	public JSONObject walletLimitFee(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try 
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			// This family switches on "txntype", not "servicecode". A request that carries only
			// servicecode throws JSONException here and returns the 98 reply.
			String txntype=jbody.getString("txntype");			
			switch(txntype)
			{
				case "LIMITCHECK" : jresponse=LimitFee.checkLimit(jrequest)  ;break;
				case "FEECHECK"   : jresponse=LimitFee.checkFee(jrequest)   ;break;
				case "FEECHECKV2"   : jresponse=LimitFee.checkFeev2(jrequest)   ;break;
				default : jresponse.put("respcode", "02");
						  jresponse.put("respdesc", "Invalid requesttype for LimitFee");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return jresponse;
	}
	
	@Override
	public JSONObject walletCommission(JSONObject jrequest) 
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try 
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");			
			switch(servicecode)
			{
				// Each commission code goes to the Commision method that reads its query's columns
				// (agentv2: cnt/combal, agent: txncnt/earnedcom/paidcom), with the full request.
				case "COMDUE" 	  : jresponse=Commision.agentv2(jrequest);break;
				case "COMCURDATE"   : jresponse=Commision.agentv2(jrequest);break;
				case "COMCURMONTH"  : jresponse=Commision.agentv2(jrequest);break;
				case "COMBETWDATES" : jresponse=Commision.agent(jrequest);break;
				default : jresponse.put("respcode", "02");
						  jresponse.put("respdesc", "Invalid requesttype for Commission");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return jresponse;
	}
	
	/**
	 * Changes the given object in place and returns the same reference. Codes other than "xx",
	 * such as "00" or "02", pass through unchanged.
	 */
	private JSONObject sendRespcode(JSONObject jresponse)
	{
		// Maps the placeholder code "xx" to a system malfunction response
		try
		{
			// getString throws JSONException when respcode is absent; the exception is caught
			// below and the response is returned unmodified. The comparison is case-sensitive, so
			// "XX" is not mapped.
			if(jresponse.getString("respcode").equals("xx"))
			{
				jresponse.put("respcode", "96");
				jresponse.put("respdesc", "System Malfunction.");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return jresponse;
	}
	
	/**
	 * Accepts purchase and transfer codes under one entry, but AGN2OWNAC, AGCASHDEP, AGENTFUND,
	 * AGENTBONUS and AGNSWIPECOM fall to the default case here, and no "xx" mapping is applied.
	 */
	@Override
	public JSONObject walletCommonModeTxns(JSONObject jrequest)
	{
		JSONObject jbody=null,jresponse=new JSONObject();
		try
		{
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
			jbody=jrequest.getJSONObject("jbody");
			String servicecode=jbody.getString("servicecode");	
			switch(servicecode)
			{
				case "AGNPURPAYBILL" 		:jresponse=TxnCaller.process(jrequest);break;
				case "AGNMERNIBSPAY" 		:jresponse=TxnCaller.process(jrequest);break;
				case "AGNPAYBILLAIRTIME" 	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCORALPAY" 		:jresponse=TxnCaller.process(jrequest);break;
				case "WALAGNOWNBANK"		:jresponse=TxnCaller.process(jrequest);break;
				case "WALAGNOTBANK"		:jresponse=TxnCaller.process(jrequest);break;
				case "AGN2AGNWAL"			:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDFTXNOTH"  	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDFTXNOWN"  	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDCSHWTDOTH"  	:jresponse=TxnCaller.process(jrequest);break;
				case "AGNCRDCSHWTDOWN"  	:jresponse=TxnCaller.process(jrequest);break;
				case "AGCASHWTHD"  		:jresponse=TxnCaller.process(jrequest);break;
				case "AGNUSSDAIRTIME"		:jresponse=TxnCaller.process(jrequest);break;
				case "WALPAYBILLAGN"		:jresponse=TxnCaller.process(jrequest);break;
				case "AGNMERCHTXN"		:jresponse=TxnCaller.process(jrequest);break;
				default:jresponse.put("respcode", "02");
				jresponse.put("respdesc", "Service Implementation Invalid requesttype for Transaction Call");
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return jresponse;
	}
}
