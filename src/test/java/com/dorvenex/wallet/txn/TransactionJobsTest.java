/*
 * Drives each money-moving request through ServiceWrapper.caller and checks three things per call:
 * the response code, the net legs read back from WALLET_FIN_TXN_POSTING under its txnrefno, and
 * how far each account in own moved. rows runs before every test and fills the agent, customer and
 * beneficiary arrays from Fixture; element 0 goes into requests and element 1 is the account whose
 * balance is read. req builds the request, withFee and net turn expected pairs into per-account
 * totals, and posts compares them with legs and ownBalances. reversalOf copies a request under
 * "R"-prefixed references, which the reversal tests read back.
 */
package com.dorvenex.wallet.txn;

import static com.dorvenex.testsupport.Fixture.agent;
import static com.dorvenex.testsupport.Fixture.balance;
import static com.dorvenex.testsupport.Fixture.customer;
import static com.dorvenex.testsupport.Fixture.request;
import static com.dorvenex.testsupport.Fixture.update;
import static com.dorvenex.testsupport.Fixture.value;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ServiceWrapper;

/**
 * Each money-moving job (a service code under a request type) through ServiceWrapper.caller: the
 * answer, the legs posted (net per account, from WALLET_FIN_TXN_POSTING) and the balances of the
 * test's own accounts. Reference fee: 50 = agent 20 + ceva 10 + bank 15 + vat 5 (schema.sql).
 */
public class TransactionJobsTest {

	/**
	 * Counterparty of most expected legs; it is not in own, so its balance is never checked, only
	 * its legs.
	 */
	private static final String FLOAT = "9866094008";
	private String[] agent, customer, beneficiary;
	/**
	 * The accounts posts checks by balance delta; any account missing here, such as FLOAT or the
	 * fee accounts, is checked only through its legs.
	 */
	private String[] own;

	@Before
	public void rows() throws Exception {
		agent = agent("100000");
		customer = customer("100000");
		beneficiary = agent("0");
		own = new String[] { agent[1], "0" + agent[1], customer[1], beneficiary[1] };
	}

	private JSONObject req(String requesttype, String servicecode) {
		// Every req call asks for 1000, so all expected legs below are scaled to that amount.
		JSONObject r = request(requesttype, servicecode, agent[0], "1000");
		JSONObject jbody = r.getJSONObject("jbody");
		jbody.getJSONObject("extrainfo").put("coreacctno", "1234567890").put("custmobno", customer[0])
				.put("paybillinfo", "08012345678").put("category", "AIRTIME").put("billerid", "MTN").put("xextrefno", "X1");
		// Only these three service codes get a counterpart wallet set explicitly; every other code
		// keeps whatever request put in jbody.
		if ("AGCASHDEP".equals(servicecode))
			jbody.put("craccount", customer[0]);
		if ("AGCASHWTHD".equals(servicecode))
			jbody.put("draccount", customer[0]);
		if ("AGN2AGNWAL".equals(servicecode))
			jbody.put("craccount", beneficiary[0]);
		return r;
	}

	private static JSONObject reversalOf(JSONObject r) {
		// A deep copy through the text form, so the changes below leave r and its references
		// untouched.
		JSONObject rev = new JSONObject(r.toString());
		JSONObject jbody = rev.getJSONObject("jbody");
		String ref = jbody.getString("txnrefno");
		// The "R" prefix matches the reference the reversal test reads with legs("R" + ref(r)).
		jbody.put("reversal", "Y").put("origintxnrefno", ref).put("txnrefno", "R" + ref).put("exttxnrefno", "R" + jbody.getString("exttxnrefno"));
		return rev;
	}

	private static String ref(JSONObject r) {
		return r.getJSONObject("jbody").getString("txnrefno");
	}

	/** account, amount pairs plus the fee split credited from the agent's wallet. */
	private Object[] withFee(String... pairs) {
		// copyOf pads with 8 nulls that the arraycopy fills with the fee split. For withFee(a,
		// "-1050", c, "1000") that gives 12 entries whose amounts net to zero: -1050 + 1000 + 20 +
		// 10 + 15 + 5.
		String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 8);
		System.arraycopy(new String[] { "0" + agent[1], "20", "9866094002", "10", "9866094003", "15", "9866094934", "5" }, 0, all,
				pairs.length, 8);
		return all;
	}

	private static Map<String, BigDecimal> net(Object... pairs) {
		Map<String, BigDecimal> m = new TreeMap<String, BigDecimal>();
		for (int i = 0; i < pairs.length; i += 2) {
			BigDecimal v = new BigDecimal((String) pairs[i + 1]);
			// An account named twice is summed, so one job can list both a debit and a credit for
			// the same account.
			m.put((String) pairs[i], m.containsKey(pairs[i]) ? m.get(pairs[i]).add(v) : v);
		}
		return strip(m);
	}

	/**
	 * Both sides of each comparison pass through here, because BigDecimal.equals is
	 * scale-sensitive. Zero nets are dropped, and stripping makes a stored 1000.00 equal to an
	 * expected 1000.
	 */
	private static Map<String, BigDecimal> strip(Map<String, BigDecimal> m) {
		Map<String, BigDecimal> out = new TreeMap<String, BigDecimal>();
		for (Map.Entry<String, BigDecimal> e : m.entrySet())
			if (e.getValue().signum() != 0)
				out.put(e.getKey(), e.getValue().stripTrailingZeros());
		return out;
	}

	/** The legs posted under a txnrefno, net per account (credit +, debit -). */
	private static Map<String, BigDecimal> legs(String txnrefno) throws Exception {
		Map<String, BigDecimal> m = new TreeMap<String, BigDecimal>();
		// Credits count positive and debits negative per account; a txnrefno with no rows yields
		// an empty map.
		try (Connection con = ConnectionHelper.getConnection(); PreparedStatement ps = con.prepareStatement(
				"SELECT ACCOUNT, SUM(CASE DRCR_FLAG WHEN 'C' THEN AMOUNT ELSE -AMOUNT END) FROM WALLET_FIN_TXN_POSTING WHERE TXN_REF_NO=? GROUP BY ACCOUNT")) {
			ps.setString(1, txnrefno);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					m.put(rs.getString(1), rs.getBigDecimal(2));
			}
		}
		return strip(m);
	}

	/** WALLET_FIN_TXN.AMOUNT: the total the validation worked out (txnamount with or without the fee). */
	private static BigDecimal total(String txnrefno) throws Exception {
		// Stripped so the callers' setScale(0) turns values like 1050.00 into exactly 1050.
		return new BigDecimal(value("SELECT AMOUNT FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", txnrefno)).stripTrailingZeros();
	}

	private Map<String, BigDecimal> ownBalances() throws Exception {
		Map<String, BigDecimal> m = new TreeMap<String, BigDecimal>();
		for (String a : own)
			m.put(a, balance(a));
		return m;
	}

	/** Posts r, expects 00, exactly the given legs, and the test's own balances moved by them. */
	private void posts(JSONObject r, Object... expected) throws Exception {
		String label = r.getJSONObject("jheader").getString("requesttype") + " " + r.getJSONObject("jbody").getString("servicecode");
		// Snapshot taken before the call, so only the movement caused by this request is compared.
		Map<String, BigDecimal> before = ownBalances();
		JSONObject resp = new ServiceWrapper().caller(r);
		// The whole response goes into the failure message so a refusal shows its code and text.
		assertEquals(label + " " + resp, "00", resp.getString("respcode"));
		Map<String, BigDecimal> want = net(expected);
		// The match is exact, so an extra or missing leg fails as surely as a wrong amount.
		assertEquals(label, want, legs(ref(r)));
		// An account of own with no expected leg must not have moved at all.
		for (String a : own)
			assertEquals(label + " " + a, want.containsKey(a) ? want.get(a) : BigDecimal.ZERO,
					balance(a).subtract(before.get(a)).stripTrailingZeros());
	}

	private static String answer(JSONObject r) {
		// Checks the response code only; callers compare legs and balances themselves where
		// needed.
		return new ServiceWrapper().caller(r).getString("respcode");
	}

	@Test
	public void agentFundAndBonusCreditTheWalletFromTheFloat() throws Exception {
		// Funding and bonus post no fee legs: the float pays the agent the plain 1000.
		posts(req("TRANSAC", "AGENTFUND"), agent[1], "1000", FLOAT, "-1000");
		posts(req("TRANSAC", "AGENTBONUS"), agent[1], "1000", FLOAT, "-1000");
		// Posting must still succeed when the request carries no extrainfo at all.
		JSONObject noExtrainfo = req("TRANSAC", "AGENTFUND");
		noExtrainfo.getJSONObject("jbody").remove("extrainfo");
		posts(noExtrainfo, agent[1], "1000", FLOAT, "-1000");
	}

	@Test
	public void cashDepositAndWithdrawalMoveBetweenAgentAndCustomer() throws Exception {
		// The agent pays 1050, which is the 1000 plus the 50 fee, and the customer receives 1000.
		posts(req("TRANSAC", "AGCASHDEP"), withFee(agent[1], "-1050", customer[1], "1000"));
		for (String rt : new String[] { "TRANSAC", "COMMONMODE" })
			posts(req(rt, "AGCASHWTHD"), withFee(customer[1], "-1050", agent[1], "1000"));
	}

	@Test
	public void transfersOutOfTheAgentWalletDebitAmountAndFee() throws Exception {
		for (String rt : new String[] { "TRANSAC", "COMMONMODE" }) {
			posts(req(rt, "WALAGNOWNBANK"), withFee(agent[1], "-1050", FLOAT, "1000"));
			posts(req(rt, "WALAGNOTBANK"), withFee(agent[1], "-1050", FLOAT, "1000"));
			posts(req(rt, "AGN2AGNWAL"), withFee(agent[1], "-1050", beneficiary[1], "1000"));
		}
		posts(req("TRANSAC", "AGN2OWNAC"), withFee(agent[1], "-1050", FLOAT, "1000"));
	}

	@Test
	public void cardCashWithdrawalsCreditTheAgentAndCardFundingPostsOnlyTheFee() throws Exception {
		for (String rt : new String[] { "TRANSAC", "COMMONMODE" }) {
			for (String sc : new String[] { "AGNCRDCSHWTDOWN", "AGNCRDCSHWTDOTH" })
				posts(req(rt, sc), withFee(FLOAT, "-1050", agent[1], "1000"));
			// Card funding and merchant jobs post only the fee: FLOAT -50 against the four fee
			// credits.
			for (String sc : new String[] { "AGNCRDFTXNOWN", "AGNCRDFTXNOTH", "AGNMERCHTXN" })
				posts(req(rt, sc), withFee(FLOAT, "-50"));
		}
	}

	@Test
	public void airtimeDebitsTheAgent() throws Exception {
		// USSD airtime posts no fee legs and credits 9866094009 with the full amount.
		for (String rt : new String[] { "TRANSAC", "COMMONMODE", "AIRTIME" })
			posts(req(rt, "AGNUSSDAIRTIME"), agent[1], "-1000", "9866094009", "1000");
		// Under these request types the fee comes out of the amount: the agent pays 1000, FLOAT
		// gets 950 and the fee accounts get 50.
		for (String rt : new String[] { "TRANSAC", "PURCHASE", "AIRTIME" })
			posts(req(rt, "AGNPAYBILLAIRTIME"), withFee(agent[1], "-1000", FLOAT, "950"));
		// Under CHARGEMODE the same job adds the fee on top, so the agent pays 1050.
		posts(req("CHARGEMODE", "AGNPAYBILLAIRTIME"), withFee(agent[1], "-1050", FLOAT, "1000"));
	}

	@Test
	public void billsCoralPayAndNibssMerchantPayments() throws Exception {
		posts(req("TRANSAC", "WALPAYBILLAGN"), withFee(agent[1], "-1050", "9866094007", "1000"));
		posts(req("CHARGEMODE", "WALPAYBILLAGN"), withFee(agent[1], "-1050", FLOAT, "1000"));
		posts(req("TRANSAC", "AGNCORALPAY"), withFee(FLOAT, "-1050", agent[1], "1000"));
		// PURCHASE takes the fee from the amount: FLOAT pays 1000 and the agent receives 950.
		posts(req("PURCHASE", "AGNCORALPAY"), withFee(FLOAT, "-1000", agent[1], "950"));
		for (String rt : new String[] { "TRANSAC", "PURCHASE" })
			posts(req(rt, "AGNMERNIBSPAY"), withFee(FLOAT, "-1000", agent[1], "950"));
	}

	@Test
	public void aReversalPostsTheOppositeLegsAndRestoresTheBalances() throws Exception {
		for (String sc : new String[] { "AGENTFUND", "AGENTBONUS", "WALPAYBILLAGN", "WALAGNOWNBANK", "WALAGNOTBANK", "AGN2OWNAC",
				"AGN2AGNWAL", "AGCASHDEP", "AGCASHWTHD", "AGNCRDCSHWTDOWN" }) {
			// Taken before both the original and its reversal, so the pair together must leave
			// every balance as it was.
			Map<String, BigDecimal> before = ownBalances();
			JSONObject r = req("TRANSAC", sc), rev = reversalOf(r);
			assertEquals(sc, "00", answer(r));
			assertEquals(sc, "00", answer(rev));
			Map<String, BigDecimal> opposite = new TreeMap<String, BigDecimal>();
			// Each reversal leg must be the exact negation of the original's net for that account.
			for (Map.Entry<String, BigDecimal> e : legs(ref(r)).entrySet())
				opposite.put(e.getKey(), e.getValue().negate());
			assertEquals(sc, opposite, legs("R" + ref(r)));
			assertEquals(sc, strip(before), strip(ownBalances()));
		}
	}

	@Test
	public void aReversalOfAnUnknownTransactionIsRefused() throws Exception {
		// The original is never posted, so its origintxnrefno names nothing and the service
		// answers 92.
		JSONObject rev = reversalOf(req("TRANSAC", "AGENTFUND"));
		assertEquals("92", answer(rev));
		assertEquals(new TreeMap<String, BigDecimal>(), legs(ref(rev)));
	}

	@Test
	public void theFeeIsAddedToOrTakenFromTheTotalByChargeType() throws Exception {
		// The NOT EXISTS guard keeps a rerun against the same database from adding a second fee
		// row.
		update("INSERT INTO LIMIT_FEE_DETAILS (TXN_CODE, CHANNEL, \"VALUE\", AGENT, CEVA, BANK, VAT, CHARGETYPE, TXN_MIN_AMT, TXN_MAX_AMT) "
				+ "SELECT 'AGNCRDCSHWTDOWN', 'AGENTPAYS', 50, 20, 10, 15, 5, 'Agent', 1, 1000000 FROM DUAL "
				+ "WHERE NOT EXISTS (SELECT 1 FROM LIMIT_FEE_DETAILS WHERE TXN_CODE='AGNCRDCSHWTDOWN' AND CHANNEL='AGENTPAYS')");
		update("INSERT INTO PAYBILL_FEE_DETAILS (CATEGORY, BILLERID, \"VALUE\", AGENT, CEVA, BANK, VAT, CHARGETYPE) "
				+ "SELECT 'TV', 'REBATE', 50, 20, 10, 15, 5, 'Rebate' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM PAYBILL_FEE_DETAILS WHERE CATEGORY='TV' AND BILLERID='REBATE')");
		JSONObject customerPays = req("COMMONMODE", "AGNCRDCSHWTDOWN"), agentPays = req("COMMONMODE", "AGNCRDCSHWTDOWN");
		// The AGENTPAYS channel selects the fee row inserted above, with charge type Agent.
		agentPays.getJSONObject("jheader").put("channel", "AGENTPAYS");
		posts(customerPays, withFee(FLOAT, "-1050", agent[1], "1000"));
		Map<String, BigDecimal> beforeAgentPays = ownBalances();
		// When the agent pays, the fee comes out of the 1000: FLOAT -1000, agent +950.
		posts(agentPays, withFee(FLOAT, "-1000", agent[1], "950"));
		// Reversing the agent-pays post must bring balances back to the snapshot taken just before
		// it.
		assertEquals("00", answer(reversalOf(agentPays)));
		assertEquals(strip(beforeAgentPays), strip(ownBalances()));
		// The stored total is 1000 + 50 when the customer pays and 1000 - 50 when the agent pays.
		assertEquals(new BigDecimal("1050"), total(ref(customerPays)).setScale(0));
		assertEquals(new BigDecimal("950"), total(ref(agentPays)).setScale(0));

		JSONObject purchase = req("PURCHASE", "AGNPAYBILLAIRTIME");
		posts(purchase, withFee(agent[1], "-1000", FLOAT, "950"));
		// PURCHASE takes the fee from the amount, yet its stored total stays at the 1000
		// requested.
		assertEquals(new BigDecimal("1000"), total(ref(purchase)).setScale(0));

		JSONObject rebate = req("CHARGEMODE", "WALPAYBILLAGN");
		// Category TV with biller REBATE picks the Rebate row inserted above, so even CHARGEMODE
		// takes the fee out of the 1000.
		rebate.getJSONObject("jbody").getJSONObject("extrainfo").put("category", "TV").put("billerid", "REBATE");
		posts(rebate, withFee(agent[1], "-1000", FLOAT, "950"));
	}

	@Test
	public void anAmountAboveTheLimitIsRefused() throws Exception {
		Map<String, BigDecimal> before = ownBalances();
		// 2000000 goes through request directly, without req's extras, and must be refused with 42
		// before any balance moves.
		assertEquals("42", answer(request("TRANSAC", "WALAGNOWNBANK", agent[0], "2000000")));
		assertEquals(before, ownBalances());
	}

	@Test
	public void anAmountOfZeroOrBelowOrNoneIsRefused() throws Exception {
		assertEquals("33", answer(request("TRANSAC", "WALAGNOWNBANK", agent[0], "0")));
		assertEquals("33", answer(request("TRANSAC", "WALAGNOWNBANK", agent[0], "-5")));
		// txnamount is removed after building, so this request reaches the service with no amount
		// at all.
		JSONObject none = request("TRANSAC", "WALAGNOWNBANK", agent[0], "1");
		none.getJSONObject("jbody").remove("txnamount");
		assertEquals("32", answer(none));
		// After all three refusals the agent still holds the 100000 that rows gave it.
		assertEquals(new BigDecimal("100000"), balance(agent[1]).setScale(0));
	}
}
