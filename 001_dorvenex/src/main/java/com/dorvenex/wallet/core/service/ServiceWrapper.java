/*
 * Top-level entry point that picks an inherited ServiceImpl method by jheader.requesttype, which
 * then dispatches again on jbody.servicecode; for example, WALBAL with ACCBALENQ reaches
 * BalanceEnquiry.accountBalance.
 */
package com.dorvenex.wallet.core.service;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceWrapper extends ServiceImpl  implements ErrorConstants
{

	public JSONObject caller(JSONObject jrequest) throws JSONException 
	{
		JSONObject jresponse=null;
		// Read outside any try, so a missing jheader or requesttype throws JSONException to the
		// caller instead of producing a 98 reply.
		String requestKey=jrequest.getJSONObject("jheader").getString("requesttype");
	   switch(requestKey)
	   {
	   case "PINCHG":
		   jresponse = walletPinChange(jrequest);
		   break;
	   case "STMT":
		   jresponse = walletMiniStatement(jrequest);
		   break;
		   
	   case "TRANSAC":
		   jresponse = walletTransaction(jrequest);
		   break;
	   case "AIRTIME":
		   jresponse = walletAirtime(jrequest);
		   break;
	   case "WALBAL":
		   jresponse = walletBalance(jrequest);
		   break;
	   case "WALTOKEN":
		   jresponse = walletTokenService(jrequest);
		   break;
	   case "WACOPEN":
		   jresponse = walletAccountOpening(jrequest);
		   break;
	   
	   
		   default:
		   // Unknown request types get a new object with respcode 99 and E99.
		   jresponse= new JSONObject();
		   jresponse.put("respcode", "99");
	       jresponse.put("respdesc", E99);
		   
	   }
		
		
		return jresponse;
	}

	
	   
}
