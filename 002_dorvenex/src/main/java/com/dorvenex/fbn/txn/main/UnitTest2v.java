/*
 * Builds JSON wallet requests for a series of services, and sends many of them at once to
 * ServiceImpl, printing both request and response. Every builder fills a jheader object with
 * userid, flowid, channel, requesttype and nanotime, and a jbody object holding servicecode plus
 * fields for that service, then nests both under a fresh jrequest. Some builders only print and
 * return the request, and a caller can pass it on through run, which forwards to
 * ServiceWrapper.caller. Where a builder sends a request, it returns that request and not the
 * response, which is only printed. Several transaction builders, after sending, reuse the same
 * jbody to shape a reversal with an R-prefixed reference, reversal Y and the original reference;
 * that reversal is returned but never sent. The class has no fields, so no state is shared between
 * calls and they can run in any order.
 */
package com.dorvenex.fbn.txn.main;

import com.dorvenex.wallet.core.service.ServiceImpl;
import com.dorvenex.wallet.core.service.ServiceWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static builders and the run forwarder; main drives just one of them.
 */
public class UnitTest2v {

	/**
	 * Entry point: prints a marker, then runs the bill payment flow, which builds one request and
	 * sends it; any Exception that escapes is caught and printed, so the process still ends
	 * normally.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("-->");
			// paybill catches JSONException itself and declares nothing, so only unchecked
			// exceptions can reach the catch below.
			paybill("2348000000001");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands a fully built request to a new ServiceWrapper and returns its response unchanged; the
	 * declared JSONException goes straight to the caller, whereas the builders catch and print
	 * theirs.
	 */
	public static JSONObject run(JSONObject jrequest) throws JSONException {
		
		return new ServiceWrapper().caller(jrequest);
	}

	/**
	 * Builds a WALBAL request for one fixed user with only servicecode in the body; it is printed
	 * and returned but not sent, so the caller must pass it on, for example through run.
	 */
	public static JSONObject balanceInquiry() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			// flowid is the wall-clock millisecond count as a string, so two requests built in the
			// same millisecond share it. nanotime on the next lines comes from System.nanoTime,
			// whose value has no fixed origin and only means something when compared with another
			// reading in the same JVM.
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();			
			jbody.put("servicecode", "AGENTACENQ");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->"+ jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// jrequest is created before the try, so if a put throws, the error is printed and the
		// partly filled object is still returned; this method never returns null, and the same
		// holds for every builder below.
		return jrequest;
	}

	/**
	 * Builds a CHARGEMODE airtime bill request, prints it and returns it without sending; the body
	 * carries the common transaction fields plus an extrainfo object with the bill details.
	 */
	public static JSONObject paybillairtime() {
		JSONObject jrequest = new JSONObject();
		try {
			jrequest = new JSONObject();
			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();
			jheader.put("userid", "2348000000003");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "CHARGEMODE");
			jheader.put("nanotime", System.nanoTime() + "");

			// txnrefno is read from the clock separately from flowid, so the two strings can
			// differ by a millisecond; two requests built within one millisecond get the same
			// txnrefno.
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGNPAYBILLAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			// extrainfo is nested as its own JSONObject under jbody, so paybillinfo, category and
			// billerid sit one level down and not beside servicecode.
			JSONObject extinfo = new JSONObject();
			extinfo.put("paybillinfo", "xxxxxxx");
			extinfo.put("category", "002");
			extinfo.put("billerid", "1002");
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
	 * Sends a VIRALACDEP deposit through walletTransaction and prints the response, then turns the
	 * same objects into a reversal of that deposit and returns the reversal unsent. Because jbody
	 * is already inside jrequest, every later put on jbody changes what jrequest holds.
	 */
	public static JSONObject viralWalletDeposit() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();
			jheader.put("userid", "2348000000004");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			// The reference is kept in a local so the reversal can both derive its own reference
			// from it and point back to it: with a clock value of 12345, the deposit uses 12345,
			// and the reversal uses R12345 with origintxnrefno 12345.
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "VIRALACDEP");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			// Runs while jbody still holds only the deposit fields; it has to come before the puts
			// that follow, because those rewrite the same jbody in place.
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// reversal request for the transaction above
			jbody.put("txnrefno", "R" + txnrefno);
			// put on an existing key replaces its value, so these lines restate the same values,
			// except txnnano, which gets a new reading, and no key appears twice.
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "VIRALACDEP");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			// Putting jheader and jbody again under the same keys stores the same objects, so
			// jrequest changes only through the jbody edits already made.
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			// reversal and origintxnrefno are added only after the deposit call has returned, so
			// the sent deposit never carries them while the returned request does.
			jbody.put("reversal", "Y");
			jbody.put("origintxnrefno", txnrefno);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			// Prints the finished reversal; nothing here passes it to ServiceImpl, so sending it
			// is left to whoever receives the return value.
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Same send-then-reverse shape as the deposit builder, for an SMSCHARGE of 5 from a different
	 * user; the reversal is printed and returned but not sent.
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

			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			// The amount is a string here, as in every builder, so the service receives "5" and
			// not a JSON number.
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
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// reversal request for the transaction above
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
	 * Sends a CUSAC2WAL transfer of 2000 for a fixed user, then reshapes the same jbody into its
	 * reversal, which is returned without being printed or sent.
	 */
	public static JSONObject account2wallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000005");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "2000");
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
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// reversal request for the transaction above
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "2000");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAC2WAL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			// origintxnrefno holds the reference without the prefix, which links the reversal back
			// to the request sent above; the R prefix keeps the two txnrefno values distinct.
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
	 * Sends an AGNCASHIN request whose header userid is a login name and not a number, with a
	 * second wallet number in craccount; only the request and the response are printed.
	 */
	public static JSONObject agentcashin() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "testagent");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000006");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGNCASHIN");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Sends an AGENTFUND request that pairs craccount in the body with coreacctno inside
	 * extrainfo, so both identifiers travel in one request; request and response are printed.
	 */
	public static JSONObject agentfund() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000006");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGENTFUND");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1234567890");
			jbody.put("extrainfo", extinfo);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Fixed-value form of the AGENTBONUS request on channel WEB; the overload below builds the
	 * same shape from a user, external reference and amount supplied by the caller.
	 */
	public static JSONObject agentbonus() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000007");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "WEB");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGENTBONUS");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	/**
	 * Arguments are used as given: org.json treats put with a null value as removing the key, so a
	 * null userid, externalid or amount leaves that field out of the request instead of failing
	 * here.
	 */
	public static JSONObject agentbonus(String userid, String externalid, String amount) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "WEB");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			// txnrefno still comes from the clock even though the external reference is supplied
			// by the caller, so two calls in one millisecond share a txnrefno whatever externalid
			// they pass.
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", amount);
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGENTBONUS");
			jbody.put("exttxnrefno", externalid);
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Sends an AGNMERNIBSPAY PURCHASE request with a second wallet in craccount and an external
	 * reference under xextrefno in extrainfo; request and response are printed.
	 */
	public static JSONObject merchnatpay() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "PURCHASE");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000006");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGNMERNIBSPAY");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("xextrefno", "912345678909");			
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	/**
	 * Builds the same PURCHASE shape as the merchant payment, but with txntype A, a different user
	 * and servicecode, and no craccount; it is printed and returned, not sent.
	 */
	public static JSONObject coralpay() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000003");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "PURCHASE");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "A");
			jbody.put("servicecode", "AGNCORALPAY");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("xextrefno", "912345678909");			
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * servicecode is the only input, so any service code can be tried with the same POS header,
	 * amount, craccount and coreacctno; the request is sent through walletTransaction and the
	 * response printed.
	 */
	public static JSONObject agentCashwithdrawal(String servicecode) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000007");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "POS");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000006");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", servicecode);
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1234567890");			
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Most general builder: requesttype, servicecode, user, amount, both references and coreacctno
	 * all come from the caller, and it is the only builder that sends through
	 * walletCommonModeTxns. txnrefno is taken as given and not read from the clock.
	 */
	public static JSONObject agentCardTxns(String type, String servicecode, String userid, String amount, String internaltxn, String externaltxn, String coreac) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "POS");
			jheader.put("requesttype", type);
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			jbody.put("txnrefno", internaltxn);
			jbody.put("txnamount", amount);
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", servicecode);
			jbody.put("exttxnrefno", externaltxn);
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", coreac);
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
			// The response from walletCommonModeTxns is printed and then dropped; the method still
			// returns the request it built.
			System.out.println(new ServiceImpl().walletCommonModeTxns(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	/**
	 * Builds an AGN2AGNWAL request on the POS channel with a second wallet in craccount and
	 * coreacctno in extrainfo, then prints it and returns it without sending.
	 */
	public static JSONObject agent2agentwallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "POS");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000008");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGN2AGNWAL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1234567890");			
			jbody.put("extrainfo", extinfo);
			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Sends an AGNCASHOUT request; unlike the cash-in builder, the second wallet goes under
	 * draccount and not craccount. Request and response are printed.
	 */
	public static JSONObject agentcashout() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "testagent");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "2000");
			jbody.put("draccount", "2348000000006");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGNCASHOUT");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Sends a CUSAC2OTHWAL request that names another wallet in a beneficiary field, then builds
	 * its reversal in the same jbody, so the reversal still carries beneficiary; the reversal is
	 * returned without being printed or sent.
	 */
	public static JSONObject account2otherwallet() {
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
			jbody.put("beneficiary", "2348000000004");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAC2OTHWAL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// reversal request for the transaction above
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSAC2OTHWAL");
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
	 * Sends CUSWAL2OWNAC and prints the response, then prints and returns its reversal, which is
	 * not sent.
	 */
	public static JSONObject fundownbank() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000005");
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
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// reversal request for the transaction above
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
	 * Builds an AGN2OWNAC request with only the common transaction fields, prints it and returns
	 * it unsent.
	 */
	public static JSONObject fundownAc() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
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
			jbody.put("servicecode", "AGN2OWNAC");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Sends CUSWAL2OTHAC for a fixed user; the caller can override the header requesttype, and a
	 * null argument falls back to TRANSAC.
	 */
	public static JSONObject fundotherbank(String requesttype) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000009");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			// Example: fundotherbank(null) sends requesttype TRANSAC and
			// fundotherbank("CHARGEMODE") sends CHARGEMODE; only null is checked, so an empty
			// string goes through as it is.
			jheader.put("requesttype", requesttype == null ? "TRANSAC" : requesttype);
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
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	/**
	 * Two-argument form: builds a WALAGNOTBANK request for the given user, with separate credit,
	 * debit and fee narrations in place of one narration and coreacctno in extrainfo. It uses the
	 * same null fallback for requesttype and is printed and returned, not sent.
	 */
	public static JSONObject fundotherbank(String requesttype , String userid) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", requesttype == null ? "TRANSAC" : requesttype);
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "135");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "WALAGNOTBANK");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("crnarration", "cr narration");
			jbody.put("drnarration", "dr narration");
			jbody.put("feenarration", "fee narration");
			jbody.put("txnexactcode", "969696");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("coreacctno", "1111111111");			
			jbody.put("extrainfo", extinfo);

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("testagent test-jrequest->" + jrequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Sends CUSUSSDAIRTIME for 100, then reshapes jbody into its reversal, which is returned
	 * without being printed or sent.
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
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// reversal request for the transaction above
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
	 * Used by main: builds a CHARGEMODE request for WALPAYBILLAGN for the given userid, with bill
	 * details in extrainfo, sends it through walletTransaction and prints the response. The object
	 * returned is the request, not that response.
	 */
	public static JSONObject paybill(String userid) {
		JSONObject jrequest = new JSONObject();
		try {
			jrequest = new JSONObject();
			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "CHARGEMODE");
			jheader.put("nanotime", System.nanoTime() + "");

			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "WALPAYBILLAGN");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");
			JSONObject extinfo = new JSONObject();
			extinfo.put("paybillinfo", "xxxxxxx");
			extinfo.put("category", "002");
			extinfo.put("billerid", "1002");
			jbody.put("extrainfo", extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

	/**
	 * Builds a COMM request for COMDUE with only servicecode in the body; it is printed and
	 * returned, not sent.
	 */
	public static JSONObject agentcommision() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "COMM");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();			
			jbody.put("servicecode", "COMDUE");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->"+ jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}	

	/**
	 * Builds a STMT request for L5STMT; unlike most builders it prints nothing, so the returned
	 * object is its only output.
	 */
	public static JSONObject ministatement() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000010");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "STMT");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();			
			jbody.put("servicecode", "L5STMT");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}

	/**
	 * Builds a LIMFEE check for the given user and sends it through ServiceWrapper.caller, the
	 * same path run uses, and not through ServiceImpl; both request and response are printed.
	 */
	public static JSONObject feelimit(String userid) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "LIMFEE");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();			
			// txntype holds FEECHECKV2 here instead of the one-letter codes the transaction
			// builders use, and custtype and operator go along with the amount and the service
			// code being checked.
			jbody.put("txntype", "FEECHECKV2");
			jbody.put("txnamount", "1000");		
			jbody.put("custtype", "AGENT");
			jbody.put("operator", "XXXX");
			jbody.put("servicecode", "WALAGNOTBANK");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->"+ jrequest);
			System.out.println("jresponse->"+ new ServiceWrapper().caller(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
		
	
	/**
	 * Builds an initial deposit request with craccount and cracctype W in the body and split
	 * credit, debit and fee narrations; it is printed and returned, not sent.
	 */
	public static JSONObject initialDepositPaystack() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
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
	 * Builds a CUSWAL2WAL request with txntype T and a second wallet in craccount, then prints it
	 * and returns it without sending.
	 */
	public static JSONObject wallet2wallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000011");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			
			// The w2w prefix sets this reference apart from the plain clock strings the other
			// builders use: at clock 12345 it reads w2w12345.
			String txnrefno = "w2w" + System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);			
				 jbody.put("craccount", "2348000000012");
			jbody.put("txnamount", "1500");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "T");
			jbody.put("servicecode", "CUSWAL2WAL");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800001");
			jbody.put("txnnano", System.nanoTime() + "");			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

			System.out.println("-----------------------testagent----------------");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	
	/**
	 * Builds an ALLBALENQ request that names an accountno and sends it through walletBalance, the
	 * only builder that uses that method; the response is printed.
	 */
	public static JSONObject balanceEnquiry() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000004");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();
			jbody.put("servicecode", "ALLBALENQ");
			jbody.put("accountno", "1000000001");	
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletBalance(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	/**
	 * Builds a WACOPEN request for AGNWALACOPENWITHDEP that carries the holder's profile and an
	 * initial deposit amount in inidepamt; it is printed and returned, not sent.
	 */
	public static JSONObject accountOpenwithdep() {
		JSONObject jrequest = new JSONObject();
		try {
			// One mobile value feeds userid, mobileno and catgvalue, so header and body cannot
			// disagree; with opencatg SELF, catgvalue repeats the holder's own number.
			String mobile = "2341234567890";			
			JSONObject jheader = new JSONObject();
			jheader.put("userid", mobile);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WACOPEN");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();  
			jbody.put("servicecode", "AGNWALACOPENWITHDEP");
			jbody.put("pin", "enc(pin)");
			jbody.put("inidepamt", "1030");	
			jbody.put("fname", "Testagent");
			jbody.put("mname", "");			
			jbody.put("lname", "User");	
			
			jbody.put("gender", "male");
			jbody.put("email", "testagent.user@mail.example");
			jbody.put("dob", "28101982");			
			jbody.put("address", "visakhapatnam");		
			jbody.put("mobileno", mobile);
			jbody.put("state", "Andhra");
			jbody.put("residential_lga", "");
			jbody.put("nationality", "");
			jbody.put("mother_maiden_name", "");
			jbody.put("opencatg", "SELF");
			jbody.put("catgvalue", mobile);			
			// acopenid is WAC followed by the clock milliseconds, so at 12345 it reads WAC12345,
			// and two openings built in the same millisecond share it.
			jbody.put("acopenid", "WAC" + System.currentTimeMillis());
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}
	
	/**
	 * Same profile request as the open-with-deposit builder, but for CUSWALACOPENWITHPIN and
	 * without inidepamt; it is printed and returned, not sent.
	 */
	public static JSONObject accountOpen() {
		JSONObject jrequest = new JSONObject();
		try {
			String mobile = "2348000000013";
			JSONObject jheader = new JSONObject();
			jheader.put("userid", mobile);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WACOPEN");
			jheader.put("nanotime", System.nanoTime() + "");
			JSONObject jbody = new JSONObject();  
			jbody.put("servicecode", "CUSWALACOPENWITHPIN");
			jbody.put("pin", "enc(pin)");
			jbody.put("fname", "Sample");
			jbody.put("mname", "");			
			jbody.put("lname", "Person");	
			
			jbody.put("gender", "male");
			jbody.put("email", "sample.person@mail.example");
			jbody.put("dob", "15051983");			
			jbody.put("address", "visakhapatnam");		
			jbody.put("mobileno", mobile);
			jbody.put("state", "Andhra");
			jbody.put("residential_lga", "");
			jbody.put("nationality", "");
			jbody.put("mother_maiden_name", "");
			jbody.put("opencatg", "SELF");
			jbody.put("catgvalue", mobile);			
			jbody.put("acopenid", "WAC" + System.currentTimeMillis());
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;

	}

}
