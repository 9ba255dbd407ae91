/*
 * Builds sample wallet request messages as JSON objects and pushes some of them through the
 * service layer, printing requests and replies to standard output. Each request has a jheader
 * (user id, flow id, channel, request type, timing value) and a jbody (service code plus fields
 * for that service). main builds the fixed balance inquiry and passes it to run, which hands it to
 * a new ServiceWrapper and returns its reply. Several transaction builders send a first request
 * straight to ServiceImpl.walletTransaction, then rewrite the same jbody into a reversal that
 * points back at the first reference, and return that reversal. The methods share no state; each
 * call creates its own objects.
 */
package com.dorvenex.wallet.service.test;

import com.dorvenex.wallet.core.service.ServiceImpl;
import com.dorvenex.wallet.core.service.ServiceWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitTest {

	public static void main(String[] args) {
		JSONObject jrequest = null;
		try {
			// balanceInquiry catches its own parse errors, so a bad literal yields an empty
			// JSONObject, and that empty object is still passed to run.
			jrequest=balanceInquiry();
			System.out.println(UnitTest.run(jrequest));

		} catch (Exception e) {
			// Any exception from the service call, including the JSONException that run declares,
			// is printed here and main then returns normally.
			e.printStackTrace();
		}

	}
	
	/**
	 * A new ServiceWrapper is created on every call and none is kept between calls; the reply from
	 * caller is returned unchanged and a JSONException propagates to the caller.
	 */
	public static JSONObject run(JSONObject jrequest) 
			throws JSONException{
		ServiceWrapper sw=new ServiceWrapper();
		return sw.caller(jrequest);
		
	}
	
	/**
	 * Parses a fixed literal whose header has request type WALBAL on the MOBILE channel and whose
	 * body has service code ALLBALENQ. The flow and timing values are baked in, so every call
	 * yields the same request.
	 */
	public static JSONObject balanceInquiry() {
		String jsonString = "";
		JSONObject jrequest = new JSONObject();
		try {
			jsonString = "{\"jheader\":{\"requesttype\":\"WALBAL\",\"nanotime\":\"672129916941013\",\"channel\":\"MOBILE\",\"userid\":\"2340000000003\",\"flowid\":\"1538653260558\"},\"jbody\":{\"servicecode\":\"ALLBALENQ\"}}";
			jrequest = new JSONObject(jsonString);

		} catch (JSONException e) {
			// If parsing fails, the empty JSONObject created above is returned instead of null.
			e.printStackTrace();
		}

		return jrequest;
	}
	
	

	/**
	 * Sends a CUSAIRTIME credit of "100" through ServiceImpl.walletTransaction, then turns the
	 * same body into its reversal. The reversal is printed and returned but is not sent from this
	 * method.
	 */
	public static JSONObject paybillairtime() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();

			jheader.put("userid", "2343333333333");
			// flowid is wall-clock milliseconds as a string. nanotime comes from System.nanoTime,
			// whose origin is arbitrary, so only differences between such values carry meaning.
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			// The reference is read once and kept, because the reversal needs the unprefixed value
			// for origintxnrefno after txnrefno in the body has been overwritten.
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			// Amounts, codes and timing values are all sent as strings, not numbers.
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

			// A fresh ServiceImpl is created for this single call; the printed value is the
			// service's reply, not the request.
			ServiceImpl me2bank2 = new ServiceImpl();
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// jbody is the same object already placed in jrequest, so these puts overwrite the
			// first request in place. The "R" prefix gives the reversal its own reference: "12345"
			// becomes "R12345".
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			// A new txnnano is taken so the reversal does not reuse the timing value of the first
			// request.
			jbody.put("txnnano", System.nanoTime() + "");

			// Putting the same objects again only replaces each key with the reference it already
			// held; the content changed through the jbody puts above.
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			// Reversal changes
			jbody.put("reversal", "Y");
			// origintxnrefno carries the original unprefixed reference, which links the reversal
			// to the first transaction.
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			// The reversal is only printed; walletTransaction was called once, with the first
			// request.
			System.out.println(jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Follows the same send-then-reverse pattern as paybillairtime, with service code SMSCHARGE
	 * and an amount of "5".
	 */
	public static JSONObject smscharges() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();

			jheader.put("userid", "2343333333333");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			// Kept in a variable so the reversal below can refer to it after the body field is
			// overwritten.
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "5");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "SMSCHARGE");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

			ServiceImpl me2bank2 = new ServiceImpl();
			// The first request is sent here; the later edits to jbody happen after this call
			// returns.
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// Prefixing with "R" separates the reversal's reference from the original, which is
			// still available in txnrefno.
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "5");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "SMSCHARGE");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			// Reversal changes
			jbody.put("reversal", "Y");
			// Links the reversal to the reference of the request sent above.
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Sends a CUSAC2WAL credit of "100" and then rewrites the body into a reversal. Unlike the
	 * methods above, the reversal is returned without being printed.
	 */
	public static JSONObject account2wallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2343333333333");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAC2WAL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl me2bank2 = new ServiceImpl();
			// Only this first request reaches walletTransaction.
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// Reversal changes
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAC2WAL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jbody.put("reversal", "Y");
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Same send-then-reverse pattern with service code CUSWAL2OWNAC, under a different header user
	 * id from the other transaction builders.
	 */
	public static JSONObject fundownbank() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2340000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSWAL2OWNAC");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl me2bank2 = new ServiceImpl();
			// The reply printed here belongs to the first request; the reversal below is printed
			// but not sent.
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// Reversal changes
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSWAL2OWNAC");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jbody.put("reversal", "Y");
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Same send-then-reverse pattern with service code CUSWAL2OTHAC; the reversal is returned
	 * without being printed.
	 */
	public static JSONObject fundotherbank() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2343333333333");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSWAL2OTHAC");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl me2bank2 = new ServiceImpl();
			// Sends the first request; the reversal edits below change the shared objects only
			// after this call.
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// Reversal changes
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSWAL2OTHAC");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("reversal", "Y");
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Same send-then-reverse pattern with service code CUSUSSDAIRTIME; the reversal is returned,
	 * not printed or sent.
	 */
	public static JSONObject ussdairtime() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2343333333333");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSUSSDAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl me2bank2 = new ServiceImpl();
			// Only this call reaches the service; what is returned is the modified reversal
			// request.
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// Reversal changes
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSUSSDAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jbody.put("reversal", "Y");
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Same send-then-reverse pattern with service code CUSPAYBILL; the returned object is the
	 * reversal.
	 */
	public static JSONObject paybill() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2343333333333");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";

			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSPAYBILL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl me2bank2 = new ServiceImpl();
			// Sends the first request; its reply is printed and not kept.
			System.out.println(me2bank2.walletTransaction(jrequest));

			System.out.println("------------------------");

			// Reversal changes
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSPAYBILL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jbody.put("reversal", "Y");
			jbody.put("origintxnrefno", txnrefno);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Builds a statement request (type STMT, service L5STMT) and returns it without calling any
	 * service or printing it.
	 */
	public static JSONObject ministatement() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2340000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "STMT");
			// This header uses a reqid key for the timing value where the other builders use
			// nanotime.
			jheader.put("reqid", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();

			// The body carries only the service code; no account or range fields are set.
			jbody.put("servicecode", "L5STMT");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Builds a deposit request with an explicit credit account and type, separate credit, debit
	 * and fee narrations, transaction type ATXN and service code INICSHDEPPAYSTK. It is printed
	 * and returned but not sent.
	 */
	public static JSONObject initialDepositPaystack() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2340000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();

			// The reference is not kept in a variable because no reversal is built from it.
			jbody.put("txnrefno", System.currentTimeMillis() + "");

			jbody.put("craccount", "1000000001");
			jbody.put("cracctype", "W");
			jbody.put("txnamount", "1000");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "ATXN");
			jbody.put("servicecode", "INICSHDEPPAYSTK");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "000001");
			jbody.put("txnnano", System.nanoTime() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Parses a fixed wallet-to-wallet transfer literal (transaction type T, service code
	 * CUSWAL2WAL). Because every value is baked in, every call returns an identical request with
	 * the same references.
	 */
	public static JSONObject wallet2wallet() {
		String jsonString = "";
		JSONObject jrequest = new JSONObject();
		try {
			jsonString="{\"jbody\":{\"exttxnrefno\":\"2516578491297959744\",\"craccount\":\"2340000000004\",\"narration\":\"Transfer :USA/from 2340000000005 to 2340000000006 num\",\"txnnano\":\"2886111172322390\",\"txntype\":\"T\",\"txnexactcode\":\"800001\",\"servicecode\":\"CUSWAL2WAL\",\"txnamount\":\"100\",\"txnrefno\":\"W2W1534413419454\",\"curreny\":\"NAIRA\"},\"jheader\":{\"nanotime\":\"2886111172185390\",\"flowid\":\"1534413419454\",\"userid\":\"2340000000003\",\"channel\":\"USSD\",\"requesttype\":\"TRANSAC\"}}";
			jrequest = new JSONObject(jsonString);
		} catch (JSONException e) {
			// On a parse failure the empty JSONObject created above is returned.
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Builds a balance request for a specific account number and sends it directly through
	 * ServiceImpl.walletBalance, bypassing the ServiceWrapper path that run uses.
	 */
	public static JSONObject balanceEnquiry() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348011111114");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();

			jbody.put("servicecode", "ALLBALENQ");
			// Unlike the fixed literal in balanceInquiry, this body also names an account number.
			jbody.put("accountno", "1000000001");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl obj = new ServiceImpl();
			// The balance reply is printed here, while the method returns the request itself.
			System.out.println(obj.walletBalance(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}
	

	/**
	 * Builds an account-opening request (type WACOPEN, service CUSWALACOPENWITHDEP) that includes
	 * an initial deposit amount. It is printed and returned but not sent.
	 */
	public static JSONObject accountOpenwithdep() {
		JSONObject jrequest = new JSONObject();
		try {
			// One mobile value fills the header userid, mobileno and catgvalue, so all three
			// always agree.
			String mobile = "2342222222225";

			JSONObject jheader = new JSONObject();
			jheader.put("userid", mobile);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WACOPEN");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();

			jbody.put("servicecode", "CUSWALACOPENWITHDEP");
			jbody.put("pin", "enc(pin)");
			jbody.put("inidepamt", "1030");

			jbody.put("fname", "Alex");
			// Optional fields are sent as empty strings rather than left out, so the keys are
			// always present in the body.
			jbody.put("mname", "");
			jbody.put("lname", "Sample");
			jbody.put("gender", "male");
			jbody.put("email", "alex.sample@mail.example");
			jbody.put("dob", "28101982");
			jbody.put("address", "visakhapatnam");

			jbody.put("mobileno", mobile);
			jbody.put("state", "Andhra");
			jbody.put("residential_lga", "");
			jbody.put("nationality", "");
			jbody.put("mother_maiden_name", "");

			// With opencatg SELF, catgvalue is set to the applicant's own mobile number.
			jbody.put("opencatg", "SELF");
			jbody.put("catgvalue", mobile);
			// The opening id is "WAC" followed by the current milliseconds, for example
			// "WAC12345".
			jbody.put("acopenid", "WAC" + System.currentTimeMillis() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}

	/**
	 * Builds the same account-opening request as accountOpenwithdep, but with service code
	 * CUSWALACOPEN and no inidepamt field. It is printed and returned but not sent.
	 */
	public static JSONObject accountOpen() {
		JSONObject jrequest = new JSONObject();
		try {
			// The same value is reused for userid, mobileno and catgvalue, so the header user and
			// the opened account's mobile number match.
			String mobile = "2343333333334";

			JSONObject jheader = new JSONObject();
			jheader.put("userid", mobile);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WACOPEN");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();

			jbody.put("servicecode", "CUSWALACOPEN");
			jbody.put("pin", "enc(pin)");
			jbody.put("fname", "Sam");
			jbody.put("mname", "");
			jbody.put("lname", "Sample");
			jbody.put("gender", "male");
			jbody.put("email", "sam.sample@mail.example");
			jbody.put("dob", "28101982");
			jbody.put("address", "visakhapatnam");

			jbody.put("mobileno", mobile);
			jbody.put("state", "Andhra");
			jbody.put("residential_lga", "");
			jbody.put("nationality", "");
			jbody.put("mother_maiden_name", "");

			jbody.put("opencatg", "SELF");
			jbody.put("catgvalue", mobile);
			// The id is time-based, so requests built within the same millisecond get the same
			// acopenid.
			jbody.put("acopenid", "WAC" + System.currentTimeMillis() + "");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jrequest;
	}
	
}
