/*
 * Builds sample transaction requests as JSON and sends one of them for processing. Each builder
 * returns an object with a jheader (user, flow id, channel, request type, nano time) and a jbody
 * whose servicecode names a PostingConstants constant. run hands a request to
 * ServiceWrapper.caller in the same process and returns its reply. call instead posts the request
 * text over HTTP to AGENT_URL_OTP and returns the reply text. main builds the own-bank request
 * with fundownbank and passes it to run.
 */
package com.dorvenex.fbn.txn.main;

import com.dorvenex.wallet.core.service.ServiceWrapper;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.security.InvalidKeyException;

import javax.ws.rs.core.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class Main {
	
	/**
	 * The target of call, held in a static field that is not final.
	 */
	static String AGENT_URL_OTP = "http://localhost:8080/agentwalletcore-2.0v/rest/ubn/agentservices/";

	public static void main(String[] args) throws InvalidKeyException, Exception {
	  
		run(fundownbank());
	  }
	
	
	/**
	 * Prints and returns whatever ServiceWrapper.caller gives back without checking it; exceptions
	 * from caller are not caught here.
	 */
	public static JSONObject run(JSONObject jrequest) throws JSONException{
		JSONObject jresponse = null;
		jresponse = new ServiceWrapper().caller(jrequest);
		System.out.println(new StringBuilder().append("jresponse->").append(jresponse).toString());
		return jresponse;
	}
	
	/**
	 * Builds an AGENTFUND request of 2000 with txntype T. The header and body are put into
	 * jrequest only after all their fields are set, so a JSONException part way through returns an
	 * empty object rather than a half-filled one.
	 */
	public static JSONObject agentFund(){
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			// flowid and txnrefno both come from currentTimeMillis, so requests built within the
			// same millisecond share these values. exttxnrefno is the fixed EXT123457 in every
			// builder.
			jheader.put("flowid", ""+System.currentTimeMillis());
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", ""+System.nanoTime());
			
			JSONObject jbody = new JSONObject();
			jbody.put("txnrefno", ""+System.currentTimeMillis());
			jbody.put("txnamount", "2000");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "T");
			jbody.put("servicecode", "AGENTFUND");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "100000");
			jbody.put("txnnano", ""+System.nanoTime());
			// extrainfo is a nested object, not a string, and carries the fields specific to the
			// service, here coreacctno.
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1234567890");
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Builds an AGCASHDEP request of 100 with both account types W, naming only the credit
	 * account; extrainfo carries custmobno.
	 */
	public static JSONObject agentCashDesposit(){
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", ""+System.currentTimeMillis());
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", ""+System.nanoTime());
			
			JSONObject jbody = new JSONObject();
			jbody.put("txnrefno", ""+System.currentTimeMillis());
			jbody.put("craccount", "2348000000003");
			jbody.put("dracctype", "W");
			jbody.put("cracctype", "W");
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "ATXN");
			jbody.put("servicecode", "AGCASHDEP");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "000001");
			jbody.put("txnnano", ""+System.nanoTime());
			JSONObject extinfo = new JSONObject();
			extinfo.put("custmobno", "2348000000004");
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Has the same shape as the deposit request, but uses servicecode AGCASHWTHD and gives the
	 * account as draccount instead of craccount.
	 */
	public static JSONObject agentCashWithdrawal(){
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", ""+System.currentTimeMillis());
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", ""+System.nanoTime());
			
			JSONObject jbody = new JSONObject();
			jbody.put("txnrefno", ""+System.currentTimeMillis());
			jbody.put("draccount", "2348000000003");
			jbody.put("dracctype", "W");
			jbody.put("cracctype", "W");
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "ATXN");
			jbody.put("servicecode", "AGCASHWTHD");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "000001");
			jbody.put("txnnano", ""+System.nanoTime());
			JSONObject extinfo = new JSONObject();
			extinfo.put("custmobno", "2348000000004");
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Builds a WALAGNOTBANK request of 135 for a different userid than the agent requests. It
	 * differs from fundownbank only in servicecode, amount and txnexactcode.
	 */
	public static JSONObject fundotherbank(){
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", ""+System.currentTimeMillis());
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", ""+System.nanoTime());
			
			JSONObject jbody = new JSONObject();
			String txnrefno = ""+System.currentTimeMillis();
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "135");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "WALAGNOTBANK");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "969696"); // for other bank
			jbody.put("txnnano", ""+System.nanoTime());
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1111111111");
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(new StringBuilder().append("Demo test-jrequest->").append(jrequest).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Builds the WALAGNOWNBANK request that main runs; PostingConstants.getSetTblFlag gives U for
	 * this servicecode.
	 */
	public static JSONObject fundownbank(){
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", ""+System.currentTimeMillis());
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", ""+System.nanoTime());
			
			JSONObject jbody = new JSONObject();
			String txnrefno = ""+System.currentTimeMillis();
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "145");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "WALAGNOWNBANK");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "000001"); // for own bank
			jbody.put("txnnano", ""+System.nanoTime());
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1111111111");
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(new StringBuilder().append("Demo test-jrequest->").append(jrequest).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
	
	
	/**
	 * Posts the request as plain text to AGENT_URL_OTP with a new Jersey client for each call. It
	 * returns the reply parsed and written back out as JSON text. It returns null when the status
	 * is not 200, when the body is not valid JSON, or when any other exception occurs, because
	 * each of these is caught and only printed.
	 */
	public static String call(JSONObject jrequest){
		JSONObject jresponse = null;
		Client client = null;
		try {
			
			client = Client.create();
			System.out.println(new StringBuilder().append("jrequest->").append(jrequest).toString());
			WebResource webResource = client.resource(AGENT_URL_OTP);
			ClientResponse response = webResource.accept(MediaType.TEXT_PLAIN).post(
					ClientResponse.class, jrequest.toString());
			// The RuntimeException thrown here is caught by this method's own catch, so callers
			// get null rather than an exception. The response is closed first because its body is
			// never read on this path.
			if (response.getStatus() != 200) {
				response.close();
				throw new RuntimeException(
						new StringBuilder().append("Failed : HTTP error code : ")
						.append(response.getStatus()).toString());

			}
			String jresponsest = response.getEntity(String.class);
			System.out.println(new StringBuilder().append("jresponsest ->").append(jresponsest).toString());
			// Parsing requires a JSON object, so a plain-text reply throws JSONException and the
			// method returns null.
			jresponse = new JSONObject(jresponsest);
			System.out.println(new StringBuilder().append("jresponse->").append(jresponse).toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, failures included, so each client that was created is destroyed.
			// client stays null only if Client.create itself threw.
			if (client != null) {
				client.destroy();
			}
		}
		return jresponse != null ? jresponse.toString() : null;

	}

}
