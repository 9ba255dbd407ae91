/*
 * Chooses one inherited ServiceImpl method by the "requesttype" field of the request's "jheader"
 * object and returns its reply. That method then dispatches again on the body's code.
 */
package com.dorvenex.wallet.core.service;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceWrapper extends ServiceImpl implements ErrorConstants
{
	public JSONObject caller(JSONObject jrequest) throws JSONException
	{
		JSONObject jresponse=null;
		// Unlike the inherited methods, a missing jheader or requesttype is not caught here, so
		// the JSONException reaches this method's caller.
		String requestType=jrequest.getJSONObject("jheader").getString("requesttype");
		switch(requestType)
		{
			case "STMT"     	  : jresponse=walletMiniStatement(jrequest); 	 break;
			case "AIRTIME"  	  : jresponse=walletAirtime(jrequest);		 	 break;
			case "WALBAL"   	  : jresponse=walletBalance(jrequest);				 break;
			case "WALTOKEN" 	  : jresponse=walletTokenService(jrequest);	     break;
			case "LIMFEE"       : jresponse=walletLimitFee(jrequest);          break;
			case "TRANSAC"      : jresponse=walletTransaction(jrequest);       break;
			case "PURCHASE"     : jresponse=walletPurchaseTxns(jrequest);      break;
			case "COMMONMODE"   : jresponse=walletCommonModeTxns(jrequest);    break;
			case "COMM"         : jresponse=walletCommission(jrequest);        break;
			case "PINCHG"       : jresponse=walletPinChange(jrequest);         break;
			case "WACOPEN"      : jresponse=walletAccountOpening(jrequest);    break;
			case "CHARGEMODE"   : jresponse=walletChargeMode(jrequest)	;    break;
			
			// Unknown types get a new object with respcode 99, which differs from the 02 that the
			// service methods use for an unknown body code.
			default        : jresponse=new JSONObject(); 
							 jresponse.put("respcode", "99");
							 jresponse.put("respdesc", "Service Type Does Not Exsit");
		}
		return jresponse;
	}
	
}
