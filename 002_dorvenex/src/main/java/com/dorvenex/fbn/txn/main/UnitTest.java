/*
 * Builds sample wallet request messages as JSON objects, and some builders also submit them to
 * ServiceImpl directly. Each builder fills a jheader (user, a flowid from wall-clock milliseconds,
 * channel, requesttype and a nanoTime stamp) and a jbody selected by servicecode, nests both under
 * one jrequest, prints it and returns it. main sends one built request through run, which hands it
 * to ServiceWrapper.caller. Several builders call ServiceImpl.walletTransaction or walletBalance
 * before returning, and some then rewrite the same jbody into a reversal that they return without
 * submitting. A JSON error is printed and the partly built object is still returned.
 */
package com.dorvenex.fbn.txn.main;

import com.dorvenex.wallet.core.service.ServiceImpl;
import com.dorvenex.wallet.core.service.ServiceWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only static methods and no fields, so every call builds fresh JSON objects and no
 * state passes from one builder to the next.
 */
public class UnitTest {

	/**
	 * Builds the coralpay request, pushes it through run and prints the reply. Any exception is
	 * caught here and its stack trace printed, including a JSONException declared by run, so the
	 * program still ends normally. Swapping in a builder that already submits its own request
	 * would send it to the service twice: once inside the builder and again through run.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("-->");
			System.out.println(run(coralpay()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Passes the request unchanged to a new ServiceWrapper's caller and returns the reply. A fresh
	 * wrapper is created on every call, so no wrapper state carries over between runs.
	 * JSONException is declared rather than handled, which leaves main to catch it.
	 */
	public static JSONObject run(JSONObject jrequest) throws JSONException {
		return new ServiceWrapper().caller(jrequest);
	}
	
	
	
	/**
	 * Builds a request whose body holds only a servicecode, with no amount or reference fields;
	 * header requesttype WALBAL sets it apart from the transaction builders. It only builds and
	 * prints the request and never submits it.
	 */
	public static JSONObject balanceInquiry() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			// flowid and nanotime are both read when the request is built and stored as decimal
			// strings. Two requests built within the same millisecond share a flowid but can still
			// differ in nanotime.
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			jbody.put("servicecode", "AGENTACENQ");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
		} catch (JSONException e) {
			// On a JSON error the stack trace is printed and whatever was put so far is returned.
			// A caller can therefore get back a request that lacks jheader or jbody; every builder
			// below handles errors the same way.
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Builds, prints and returns a request with header requesttype CHARGEMODE, without submitting
	 * it. Unlike the plain transaction builders, it nests an extrainfo object that holds
	 * paybillinfo, category and billerid.
	 */
	public static JSONObject paybillairtime() {
		JSONObject jrequest = new JSONObject();
		try {
			jrequest = new JSONObject();

			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();

			jheader.put("userid", "2348000000002");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "CHARGEMODE");
			jheader.put("nanotime", System.nanoTime() + "");

			// txnrefno reads the clock separately from flowid, so the two can differ by a
			// millisecond or more. Two runs of the builder within one millisecond produce the same
			// txnrefno.
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			// Amounts are put as strings, so the JSON carries "txnamount":"100" rather than a
			// numeric 100.
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "AGNPAYBILLAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			jbody.put("txnnano", System.nanoTime() + "");

			JSONObject extinfo = new JSONObject();
			extinfo.put("paybillinfo", "xxxxxxx");
			extinfo.put("category", "002");
			extinfo.put("billerid", "1002");
			// extrainfo is put as a JSONObject, so it serialises as an object nested inside jbody
			// rather than as a string.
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
	 * Runs a two-step scenario. It submits a VIRALACDEP credit through
	 * ServiceImpl.walletTransaction, then turns the same jbody into a reversal of that credit. It
	 * returns the reversal without submitting it.
	 */
	public static JSONObject viralWalletDeposit() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			JSONObject jbody = new JSONObject();
			jheader.put("userid", "2348000000003");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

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

			// The request is submitted here, before any reversal keys exist, so it carries neither
			// reversal nor origintxnrefno.
			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			// jbody is the object already nested in jrequest, so these puts overwrite the values
			// of the request just sent. The reversal takes its own reference by prefixing R to the
			// original, e.g. txnrefno 123 becomes R123, so the two references differ.
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "VIRALACDEP");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");
			// txnnano is generated again, so the reversal carries a newer stamp than the request
			// it reverses.
			jbody.put("txnnano", System.nanoTime() + "");

			// Putting the same jheader and jbody again stores the same instances under the same
			// keys, so jrequest stays as it was. The later puts into jbody already appear in
			// jrequest through the nested reference.
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			jbody.put("reversal", "Y");
			// origintxnrefno points the reversal back at the unprefixed reference of the submitted
			// request: with original 123, txnrefno is R123 and origintxnrefno is 123.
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
	 * Follows the same submit-then-build-reversal pattern as viralWalletDeposit, for servicecode
	 * SMSCHARGE with an amount of "5". Only the first request is sent to walletTransaction; the
	 * returned object is the reversal.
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

			// These puts overwrite the submitted request's body in place. The prefixed reference
			// and the origintxnrefno added below turn it into the reversal.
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
	 * Submits a CUSAC2WAL credit of "2000", then rewrites the body into its reversal and returns
	 * that reversal unsent. Here the reversal keys are added before jheader and jbody are put
	 * again, but because jbody is shared the order makes no difference to the result.
	 */
	public static JSONObject account2wallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000004");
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

			// With original txnrefno 123 the reversal gets R123, and origintxnrefno 123 is set a
			// few puts later.
			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "2000");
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
	 * Submits a single AGNCASHIN credit with no reversal. The header userid is a non-numeric id
	 * here, and the body adds a craccount field that the builders without a second account leave
	 * out.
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
			jbody.put("craccount", "2348000000005");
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
	 * Submits a single AGENTFUND request that carries both a craccount and a nested
	 * extrainfo.coreacctno. No reversal is built, so the request returned is the one that was
	 * sent.
	 */
	public static JSONObject agentfund() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000005");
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
	 * Submits an AGENTBONUS request with fixed values on the WEB channel and no craccount. The
	 * overload below builds the same shape from arguments.
	 */
	public static JSONObject agentbonus() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000006");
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
	 * Builds the same AGENTBONUS request as the no-argument form, except that userid, externalid
	 * and amount fill the header userid, exttxnrefno and txnamount. A null argument is not
	 * rejected here; org.json's put with a null value removes the key, so that field is simply
	 * absent from the request that gets submitted.
	 */
	public static JSONObject agentbonus(String userid, String externalid,
			String amount) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "WEB");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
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
	 * Submits a request with header requesttype PURCHASE and servicecode AGNMERNIBSPAY. It carries
	 * a craccount and a nested extrainfo holding xextrefno.
	 */
	public static JSONObject merchnatpay() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "PURCHASE");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000005");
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
	 * Builds the request that main sends. It has the same header and extrainfo shape as
	 * merchnatpay, but txntype is A instead of C and there is no craccount. It is only built and
	 * printed here, and main submits it through run.
	 */
	public static JSONObject coralpay() {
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
	 * The servicecode argument is the only input, so one builder covers several withdrawal codes
	 * with the same fixed POS header, amount, craccount and extrainfo.coreacctno. It submits once
	 * and builds no reversal.
	 */
	public static JSONObject agentCashwithdrawal(String servicecode) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000006");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "POS");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000005");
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
	 * Unlike the other builders, this one takes txnrefno from the caller's internaltxn instead of
	 * the clock. Two calls with the same internaltxn therefore submit two requests with the same
	 * reference, while flowid and nanotime are still generated per call. All other varying values,
	 * including servicecode and the extrainfo.coreacctno, come from the arguments.
	 */
	public static JSONObject agentCardTxns(String servicecode, String userid,
			String amount, String internaltxn, String externaltxn, String coreac) {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", userid);
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "POS");
			jheader.put("requesttype", "TRANSAC");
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
			System.out.println(new ServiceImpl().walletTransaction(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}

	/**
	 * Builds and prints a POS request with a craccount and extrainfo.coreacctno, without
	 * submitting it.
	 */
	public static JSONObject agent2agentwallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "POS");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			String txnrefno = System.currentTimeMillis() + "";
			jbody.put("txnrefno", txnrefno);
			jbody.put("txnamount", "1000");
			jbody.put("craccount", "2348000000007");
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
	 * Submits a single AGNCASHOUT request. It names the second account under draccount, where the
	 * cash-in and fund builders use craccount.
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
			jbody.put("draccount", "2348000000005");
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
	 * Builds and prints an AGN2OWNAC request with no second account and no extrainfo, without
	 * submitting it.
	 */
	public static JSONObject fundownAc() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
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
	 * Follows the submit-then-build-reversal pattern for CUSWAL2OTHAC and returns the reversal
	 * unsent.
	 */
	public static JSONObject fundotherbank() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000004");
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

			System.out.println(new ServiceImpl().walletTransaction(jrequest));

			System.out.println("------------------------");

			jbody.put("txnrefno", "R" + txnrefno);
			jbody.put("txnamount", "100");
			jbody.put("curreny", "NAIRA");
			jbody.put("txntype", "C");
			jbody.put("servicecode", "CUSWAL2OTHAC");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			// No txnnano put follows, so the reversal keeps the value generated for the submitted
			// request, unlike the other reversal builders.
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
	 * Follows the submit-then-build-reversal pattern for CUSUSSDAIRTIME and returns the reversal
	 * unsent; txnnano is refreshed before the reversal keys are added.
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
	 * Uses the same servicecode as paybillairtime but with header requesttype TRANSAC, and its
	 * extrainfo holds only paybillinfo. txnnano is put after extrainfo, which has no effect
	 * because JSONObject keys carry no order that the request depends on. It builds and prints the
	 * request without submitting it.
	 */
	public static JSONObject paybill() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000008");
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
			jbody.put("servicecode", "AGNPAYBILLAIRTIME");
			jbody.put("exttxnrefno", "EXT123457");
			jbody.put("narration", "narration");
			jbody.put("txnexactcode", "800002");

			JSONObject extrainfo = new JSONObject();
			extrainfo.put("paybillinfo", "Smart Card");
			jbody.put("extrainfo", extrainfo);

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
	 * Builds a request whose body holds only a servicecode, under header requesttype COMM. Like
	 * balanceInquiry, it carries no amount or reference.
	 */
	public static JSONObject agentcommision() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "MOBILE");
			jheader.put("requesttype", "COMM");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			jbody.put("servicecode", "COMDUE");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println("jrequest->" + jrequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}

	/**
	 * Builds a request whose body holds only a servicecode, under requesttype STMT. This is the
	 * only builder that neither prints nor submits its request.
	 */
	public static JSONObject ministatement() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000009");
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
	 * Fills three separate narration fields instead of the single narration used elsewhere, and
	 * adds cracctype W with txntype ATXN and a different txnexactcode. It catches Exception rather
	 * than JSONException, so a runtime failure while building is also printed and the partly built
	 * request returned.
	 */
	public static JSONObject initialDepositPaystack() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000001");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			// txnrefno is put straight from the clock without a local copy, so this builder has no
			// reference value left over to build a reversal from.
			jbody.put("txnrefno", System.currentTimeMillis() + "");
			jbody.put("craccount", "1913662718");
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
	 * Builds a request with txntype T and txnexactcode 800001, where most transaction builders use
	 * C and 800002. It is printed but not submitted; the second print is only a separator line.
	 */
	public static JSONObject wallet2wallet() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000010");

			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "TRANSAC");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			// The reference is the w2w prefix followed by the current milliseconds, e.g. millis
			// 123 gives w2w123, so it never equals a bare-millisecond reference from the other
			// builders.
			String txnrefno = "w2w" + System.currentTimeMillis();
			jbody.put("txnrefno", txnrefno);
			jbody.put("craccount", "2348000000011");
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
	 * This is the only builder that submits through ServiceImpl.walletBalance instead of
	 * walletTransaction. Its body carries an accountno next to the servicecode, and it returns the
	 * request, not the balance reply, which is only printed.
	 */
	public static JSONObject balanceEnquiry() {
		JSONObject jrequest = new JSONObject();
		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348000000003");
			jheader.put("flowid", System.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "WALBAL");
			jheader.put("nanotime", System.nanoTime() + "");

			JSONObject jbody = new JSONObject();
			jbody.put("servicecode", "ALLBALENQ");
			jbody.put("accountno", "1913662718");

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
	 * One local mobile value feeds the header userid, mobileno and catgvalue, so the three always
	 * match; changing the number here changes all three. Optional fields are put as empty strings,
	 * so their keys are present rather than absent. acopenid is WAC followed by the current
	 * milliseconds, e.g. WAC123, and inidepamt carries the deposit amount as a string.
	 */
	public static JSONObject accountOpenwithdep() {
		JSONObject jrequest = new JSONObject();
		try {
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
			jbody.put("lname", "One");
			jbody.put("gender", "male");
			jbody.put("email", "testagent.one@mail.example");
			jbody.put("dob", "28101982");
			jbody.put("address", "sample street");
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

	/**
	 * Same body shape as accountOpenwithdep but without inidepamt and with servicecode
	 * CUSWALACOPENWITHPIN. The single mobile value again keeps userid, mobileno and catgvalue
	 * equal, and the request is built and printed without being submitted.
	 */
	public static JSONObject accountOpen() {
		JSONObject jrequest = new JSONObject();
		try {
			String mobile = "2348000000012";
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
			jbody.put("address", "sample street");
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
