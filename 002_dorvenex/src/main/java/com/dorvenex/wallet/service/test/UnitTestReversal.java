/*
 * Checks the shape of a reversal request and returns a JSON response with a response code and
 * description. The default is "91", Unable To Reverse Transaction. A missing jheader, jbody,
 * userid, revtxnrefno or txnrefno throws JSONException, which is caught, so the default is
 * returned. An unknown revcategory changes the code to "92".
 */
package com.dorvenex.wallet.service.test;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitTestReversal {
	public static void main(String[] args) {

	}
	public static JSONObject transactionreversal(JSONObject jrequest){
		JSONObject jresponse=new JSONObject();
		try{
			jresponse.put("respcode","91");
			jresponse.put("respdesc","Unable To Reverse Transaction");
			JSONObject jheader=jrequest.getJSONObject("jheader");
			JSONObject jbody=jrequest.getJSONObject("jbody");
			String userid=jheader.getString("userid");
			String revtxnrefno=jbody.getString("revtxnrefno");
			String txnrefno=jbody.getString("txnrefno");
			// When the body has no revcategory it is treated as ALL.
			String revcategory="ALL";
			if(jbody.has("revcategory")){
			    revcategory=jbody.getString("revcategory");
			}
			switch (revcategory){
			// The three accepted categories do nothing here, so a valid request still returns the
			// default "91".
			case "ALL":
				break;
			case "ONLYAMT":
				break;
			case "ONLYFEE":
				break;
			default:
				jresponse.put("respcode","92");
				jresponse.put("respdesc","Incorrect revcategory["+revcategory+"]");
				System.out.println("Incorrect revcategory ["+revcategory+"] it should be one among ALL|ONLYAMT|ONLYFEE");
			}
		}
		catch(JSONException exception){
			exception.printStackTrace();
		}
		return jresponse;
	}
}
