/*
 * Runs enquiry and commission requests against fixture rows and checks the codes and figures in
 * the answers. Each test creates its own agent or customer and inserts posting legs with chosen
 * timestamps through post. It sends requests through call and compares amounts after num, so
 * column scale does not matter.
 */
package com.dorvenex.wallet.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;

/** WALBAL, STMT, WALTOKEN, LIMFEE, COMM (with the AGNSWIPECOM sweep) and WACOPEN through ServiceWrapper.caller. */
public class EnquiryServicesTest {

	/**
	 * Builds a request with amount 0 and copies each body key into jbody, replacing any default of
	 * the same name.
	 */
	private static JSONObject call(String requesttype, String servicecode, String userid, JSONObject body) throws Exception {
		JSONObject request = Fixture.request(requesttype, servicecode, userid, "0");
		for (String key : body.keySet())
			request.getJSONObject("jbody").put(key, body.get(key));
		return new ServiceWrapper().caller(request);
	}

	/** A posting leg on account, minutesAgo minutes before now. */
	private static void post(String account, String drcr, String amount, String servicecode, long minutesAgo) throws Exception {
		// Each leg gets a fresh reference, so no two legs share a TXN_REF_NO.
		Fixture.update("INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,ACCOUNT,DRCR_FLAG,ACCTYPE,AMOUNT,CURRENCY,TXN_STAMP,SERVICECODE) "
				+ "VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,'W',?,'NAIRA',?,?)", "T" + Fixture.id(), account, drcr, new BigDecimal(amount),
				Timestamp.valueOf(LocalDateTime.now().minusMinutes(minutesAgo)), servicecode);
	}

	/** A figure as Oracle prints it (1500, 12.5), whatever scale the column gives. */
	private static String num(String figure) {
		// For example, 1500.00 gives 1500 and 12.50 gives 12.5; toPlainString keeps 1500 from
		// printing as 1.5E+3.
		return new BigDecimal(figure).stripTrailingZeros().toPlainString();
	}

	@Test
	public void balanceCodesAnswerTheAgentsAccounts() throws Exception {
		String[] agent = Fixture.agent("1500");
		// Sets the commission account, which is the wallet number prefixed with 0, to 70 so the V2
		// answer has a figure to report.
		Fixture.update("UPDATE WALLET_COM_ACCT_DATA SET BALANCE=70 WHERE ACCT_NO=?", "0" + agent[1]);
		JSONObject one = call("WALBAL", "ACCBALENQ", agent[0], new JSONObject().put("accountno", agent[1]));
		assertEquals("00 1500", one.getString("respcode") + " " + num(one.getJSONObject("jbody").getString("balance")));
		JSONObject all = call("WALBAL", "ALLBALENQ", agent[0], new JSONObject()).getJSONObject("jbody");
		// ALLBALENQ lists the wallet account first.
		assertEquals(agent[1], all.getJSONArray("balances").getJSONObject(0).getString("accno"));
		JSONObject v2 = call("WALBAL", "ALLBALENQV2", agent[0], new JSONObject()).getJSONObject("jbody");
		assertEquals("70", num(v2.getJSONArray("balances").getJSONObject(0).getString("combal")));
		JSONObject details = call("WALBAL", "AGENTACENQ", agent[0], new JSONObject()).getJSONObject("jbody");
		assertEquals("Ada " + agent[0], details.getJSONArray("balances").getJSONObject(0).getString("fname") + " "
				+ details.getJSONArray("balances").getJSONObject(0).getString("mobileno"));
	}

	@Test
	public void statementsListTheLastFiveAndOnlyTheDateRange() throws Exception {
		String account = Fixture.agent("0")[1];
		// Six credits of 1 to 6, made 5 down to 0 minutes ago, so the credit of 6 is the newest.
		for (int i = 1; i <= 6; i++)
			post(account, "C", i + "", "AGCASHDEP", 6 - i);
		// A debit of 9 made ten days back, older than every credit.
		post(account, "D", "9", "AGCASHWTHD", 10 * 1440);
		JSONArray last5 = call("STMT", "L5STMT", "x", new JSONObject().put("accountno", account)).getJSONObject("jbody")
				.getJSONArray("statement");
		// the five newest (2..6); the query gives them in no set order
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < last5.length(); i++)
			sum = sum.add(new BigDecimal(last5.getJSONObject(i).getString("amount")));
		// Five entries summing 2+3+4+5+6 = 20.
		assertEquals("5 20", last5.length() + " " + num(sum.toString()));
		String tenDaysAgo = LocalDate.now().minusDays(10).toString();
		// The range ends two days ago, so only the ten-day-old debit falls inside it.
		JSONArray range = call("STMT", "FULLSTMT", "x", new JSONObject().put("accountno", account).put("fromdate", tenDaysAgo)
				.put("todate", LocalDate.now().minusDays(2).toString())).getJSONObject("jbody").getJSONArray("statement");
		assertEquals("1 D 9", range.length() + " " + range.getJSONObject(0).getString("drcrflag") + " "
				+ num(range.getJSONObject(0).getString("amount")));
		// A range that holds no postings answers 01.
		assertEquals("01", call("STMT", "FULLSTMT", "x", new JSONObject().put("accountno", account).put("fromdate", "2001-01-01")
				.put("todate", "2001-12-31")).getString("respcode"));
	}

	@Test
	public void tokenIsAcceptedOnceWithinItsLife() throws Exception {
		String agent = "2347" + Fixture.id();
		JSONObject token = call("WALTOKEN", "CDGTOKEN", agent, new JSONObject().put("custno", "2348" + Fixture.id()));
		// The reference must be eight digits and the token six.
		assertTrue(token.toString(), token.getString("refrenceno").matches("\\d{8}") && token.getString("token").matches("\\d{6}"));
		JSONObject check = new JSONObject().put("refrenceno", token.getString("refrenceno"));
		// Picks a six-digit value that differs from the real token.
		String wrong = token.getString("token").equals("000000") ? "000001" : "000000";
		assertEquals("01", call("WALTOKEN", "CDVTOKEN", agent, check.put("token", wrong)).getString("respcode"));
		assertEquals("00", call("WALTOKEN", "CDVTOKEN", agent, check.put("token", token.getString("token"))).getString("respcode"));
		// check still holds the right token from the previous put, so this is a second use of a
		// valid token, and it is refused.
		assertEquals("01", call("WALTOKEN", "CDVTOKEN", agent, check).getString("respcode"));

		JSONObject old = call("WALTOKEN", "CDGTOKEN", agent, new JSONObject().put("custno", "2348" + Fixture.id()));
		// Subtracting 301/1440 from an Oracle DATE moves the request time 301 minutes into the
		// past.
		Fixture.update("UPDATE WALLET_FIN_TOKEN SET REQ_DTTM=REQ_DTTM-301/1440.0 WHERE REF_NO=?", old.getString("refrenceno"));
		JSONObject expired = call("WALTOKEN", "CDVTOKEN", agent, new JSONObject().put("refrenceno", old.getString("refrenceno"))
				.put("token", old.getString("token")));
		assertEquals("01 The one time password provided has expired", expired.getString("respcode") + " " + expired.getString("respdesc"));
	}

	@Test
	public void limitAndFeeChecksAnswerFromTheSettings() throws Exception {
		String agent = Fixture.agent("0")[0];
		JSONObject body = new JSONObject().put("txntype", "LIMITCHECK").put("custtype", "AGENT");
		// body is reused and each put replaces txnamount, so the two calls differ only by amount:
		// 1000 passes and 1000001 answers 42.
		assertEquals("00", call("LIMFEE", "AGCASHDEP", agent, body.put("txnamount", "1000")).getString("respcode"));
		assertEquals("42", call("LIMFEE", "AGCASHDEP", agent, body.put("txnamount", "1000001")).getString("respcode"));
		JSONObject fee = call("LIMFEE", "AGCASHDEP", agent, new JSONObject().put("txntype", "FEECHECKV2").put("custtype", "AGENT")
				.put("operator", "XXXX").put("txnamount", "1000")).getJSONObject("feeinfo");
		// For 1000, the settings are expected to give a fee of 50, with 20 to the agent, charged
		// to the customer.
		assertEquals("50 20 Customer", fee.getString("fee") + " " + fee.getString("agent") + " " + fee.getString("chargetype"));
	}

	@Test
	public void commissionFiguresAndSweep() throws Exception {
		String[] agent = Fixture.agent("100");
		String commission = "0" + agent[1];
		// Two legs today (20 and 30) and one forty days ago (15), all on the commission account.
		post(commission, "C", "20", "AGCASHDEP", 0);
		post(commission, "C", "30", "AGCASHWTHD", 0);
		post(commission, "C", "15", "AGCASHDEP", 40 * 1440);
		// Sets the stored balance to 20 + 30 + 15 = 65 so it matches the legs.
		Fixture.update("UPDATE WALLET_COM_ACCT_DATA SET BALANCE=65 WHERE ACCT_NO=?", commission);
		JSONObject none = new JSONObject();
		// COMDUE counts all three legs: 65 over 3.
		assertEquals("00 65 3", figures(call("COMM", "COMDUE", agent[0], none)));
		// The month and day queries see only today's two legs, 50 over 2; the forty-day-old leg
		// lies in an earlier month.
		assertEquals("00 50 2", figures(call("COMM", "COMCURMONTH", agent[0], none)));
		assertEquals("00 50 2", figures(call("COMM", "COMCURDATE", agent[0], none)));
		// Forty days back to today covers all three legs, and nothing has been paid yet.
		JSONObject range = new JSONObject().put("fromdate", LocalDate.now().minusDays(40).toString()).put("todate", LocalDate.now().toString());
		JSONObject between = call("COMM", "COMBETWDATES", agent[0], range);
		assertEquals("00 65 3 0", between.getString("respcode") + " " + num(between.getString("earnedcom")) + " "
				+ between.getString("txncnt") + " " + num(between.getString("paidcom")));

		JSONObject sweep = call("TRANSAC", "AGNSWIPECOM", agent[0], new JSONObject().put("accountno", agent[1])
				.put("reqdate", LocalDate.now().toString()));
		assertEquals("00", sweep.getString("respcode"));
		// The sweep moves the 65 of commission into the wallet: 100 + 65 = 165, leaving the
		// commission account at 0.
		assertEquals("165 0", num(Fixture.balance(agent[1]).toString()) + " " + num(Fixture.balance(commission).toString()));
		// With nothing due, COMDUE answers without a commission key.
		assertFalse(call("COMM", "COMDUE", agent[0], none).has("commission"));
		assertEquals("65", num(call("COMM", "COMBETWDATES", agent[0], range).getString("paidcom")));
		JSONObject empty = new JSONObject().put("fromdate", "2001-01-01").put("todate", "2001-12-31");
		// A range with no commission answers 32.
		assertEquals("32", call("COMM", "COMBETWDATES", agent[0], empty).getString("respcode"));
	}

	/**
	 * Joins respcode, the commission figure and txncount into one string so one assertion checks
	 * all three.
	 */
	private static String figures(JSONObject answer) throws Exception {
		return answer.getString("respcode") + " " + num(answer.getString("commission")) + " " + answer.getString("txncount");
	}

	@Test
	public void accountOpeningRegistersTheCustomerAndNeedsAFirstName() throws Exception {
		String mobile = "2348" + Fixture.id();
		JSONObject body = new JSONObject().put("fname", "Chidi").put("lname", "Okoro").put("gender", "M").put("dob", "28101982")
				.put("mobileno", mobile).put("opencatg", "AGENT").put("acopenid", "A1").put("catgvalue", "1");
		JSONObject opened = call("WACOPEN", "AGNWALACOPEN", "2347" + Fixture.id(), body);
		assertEquals("00", opened.getString("respcode"));
		// The answered account must be the wallet joined to the new mobile number.
		assertEquals(opened.getString("accountno"), Fixture.value("SELECT W.ACCT_NO FROM WALLET_ACCT_DATA W, MOB_CONTACT_INFO M "
				+ "WHERE W.CUST_ID=M.CUST_ID AND M.MOBILE_NUMBER=?", mobile));
		body.remove("fname");
		// Without fname the request answers 41; a fresh mobile keeps it from reusing the first
		// request's number.
		assertEquals("41", call("WACOPEN", "AGNWALACOPEN", "2347" + Fixture.id(), body.put("mobileno", "2348" + Fixture.id()))
				.getString("respcode"));
	}
}
