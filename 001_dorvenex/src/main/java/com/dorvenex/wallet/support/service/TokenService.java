/*
 * Wraps TokenServiceHelper's database work into client responses for issuing and checking one-time
 * tokens. Each method presets 98 / Service Internal Error with the request header and calls the
 * helper. On 00 it copies the success fields; otherwise it copies the helper's code and
 * description. main builds a sample token request and prints what ServiceImpl.walletTokenService
 * returns.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.ServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenService implements ErrorConstants {

	/**
	 * jheader is read before anything is put into the response, so a request without it returns an
	 * empty JSON object. On success, the helper's refrenceno and token are passed back so the
	 * caller can present them for validation later.
	 */
	public static JSONObject generateToken(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();

		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
				jresponse.put("respcode", "98");
				jresponse.put("respdesc", "Service Internal Error");
				jresponse.put("jheader", jheader);

				JSONObject respJson = TokenServiceHelper.insertToken(jrequest);
				if ("00".equals(respJson.getString("respcode"))) {
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", "Success");
					jresponse.put("jheader", jheader);
					jresponse.put("refrenceno", respJson.getString("refrenceno"));
					jresponse.put("token", respJson.getString("token"));

				} else {
					jresponse.put("respcode", respJson.getString("respcode"));
					jresponse.put("respdesc", respJson.getString("respdesc"));
					jresponse.put("jheader", jheader);

				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Follows the same pattern as generateToken, but a successful response carries only
	 * refrenceno. Besides JSON errors, any other exception from the helper is printed and the
	 * preset 98 response is returned.
	 */
	public static JSONObject validateToken(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();

		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
				jresponse.put("respcode", "98");
				jresponse.put("respdesc", "Service Internal Error");
				jresponse.put("jheader", jheader);

				JSONObject respJson = TokenServiceHelper.validateToken(jrequest);
				System.out.println("respJson >>"+respJson);
				if ("00".equals(respJson.getString("respcode"))) {
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", "Success");
					jresponse.put("jheader", jheader);
					jresponse.put("refrenceno", respJson.getString("refrenceno"));
				} else {
					jresponse.put("respcode", respJson.getString("respcode"));
					jresponse.put("respdesc", respJson.getString("respdesc"));
					jresponse.put("jheader", jheader);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	public static void main(String[] args) {
		
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348011111114");
			jheader.put("flowid", System.currentTimeMillis()+"");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WALTOKEN");
			jheader.put("reqid", System.nanoTime()+"");
				
				
				JSONObject jbody = new JSONObject();
				jbody.put("servicecode", "CDGTOKEN");
				jbody.put("custno", "123456");
				
				jrequest.put("jheader", jheader);
				jrequest.put("jbody", jbody);
				
				System.out.println(jrequest);
				
				System.out.println(new ServiceImpl().walletTokenService(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
}
