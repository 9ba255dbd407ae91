/*
 * Exercises reversal, refund, discard, card settlement and bank file loading against fixture rows.
 * Most tests fund a new agent through agentFund and act on that reference. They then read balances
 * and settlement rows with the statically imported Fixture helpers.
 */
package com.dorvenex.wallet.txn;

import static com.dorvenex.testsupport.Fixture.agent;
import static com.dorvenex.testsupport.Fixture.balance;
import static com.dorvenex.testsupport.Fixture.id;
import static com.dorvenex.testsupport.Fixture.update;
import static com.dorvenex.testsupport.Fixture.value;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;
import com.dorvenex.wallet.core.service.ServiceWrapper;
import com.dorvenex.wallet.service.test.ReadBankcsv;
import com.dorvenex.wallet.support.service.ReversalHelper;

/** The batch programs of 002, through the classes their mains call. */
public class BatchProgramsTest {

	/** Funds the agent 1000 from float (AGENTFUND, settlement flag S); answers the txnrefno. */
	private static String agentFund(String mobile) throws Exception {
		// A TRANSAC request of 1000 from the agent's mobile, with a core account number placed in
		// extrainfo.
		JSONObject jrequest = Fixture.request("TRANSAC", "AGENTFUND", mobile, "1000");
		jrequest.getJSONObject("jbody").getJSONObject("extrainfo").put("coreacctno", "1234567890");
		// Asserting success here means each caller starts from a wallet funded with 1000.
		assertEquals("00", new ServiceWrapper().caller(jrequest).getString("respcode"));
		return jrequest.getJSONObject("jbody").getString("txnrefno");
	}

	private static void assertAmount(String expected, Object actual) {
		// compareTo ignores scale, so 1000.00 matches 1000; toString lets actual be either a
		// String from value or a BigDecimal from balance.
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())));
	}

	@Test
	public void txnReversalPostsTheOppositeLegs() throws Exception {
		String[] a = agent("0");
		String ref = agentFund(a[0]);
		assertEquals("00", TxnReversal.call(ref, "AGENTFUND", "S").getString("respcode"));
		// The reversal takes the 1000 back out, leaving the wallet at 0.
		assertAmount("0", balance(a[1]));
		// The reversal's settlement row is keyed by R plus the original reference.
		assertAmount("1000", value("SELECT SETAMOUNT FROM WALLET_SETTELMENT_TBL WHERE REVERSAL_REF_NO=?", "R" + ref));
	}

	@Test
	public void reversalOfAReversedTransactionIsRefused() throws Exception {
		String[] a = agent("0");
		String ref = agentFund(a[0]);
		assertEquals("00", TxnReversal2_0v.call(ref, "AGENTFUND", null).getString("respcode"));
		// A second reversal of the same reference answers 03, and TxnReversal answers 48 for it.
		assertEquals("03", TxnReversal2_0v.call(ref, "AGENTFUND", null).getString("respcode"));
		assertEquals("48", TxnReversal.call(ref, "AGENTFUND", null).getString("respcode"));
		// A balance of zero, not -1000, shows the funds were reversed only once.
		assertAmount("0", balance(a[1]));
	}

	@Test
	public void agentRefundFundsTheAgentAndOffsetsTheUnsettledEntry() throws Exception {
		String[] a = agent("0");
		String ref = "RF" + id();
		// An open unsettled credit of 100, under the agent's mobile and the reference the refund
		// names.
		update("INSERT INTO WALLET_UNSETTELMENT_TBL (UNSETID, USERID, TXNREF, EXTTXNREF, SERVICECODE, TXNAMOUNT, SETDRCR, SETAMOUNT, CHANNEL, STATUS) "
				+ "VALUES (WAL_UNSET_SEQ.NEXTVAL, ?, ?, ?, 'WALAGNOTBANK', 100, 'C', 100, 'MOBILE', 'O')", a[0], ref, "E" + ref);
		JSONObject jresponse = SettelmentProcessor.doAgentRefund(new JSONObject().put("userid", a[0]).put("txnrefno", ref)
				.put("channel", "MOBILE").put("txnamount", "100").put("exttxnrefno", "E" + ref).put("coreacctno", "-"));
		assertEquals("00", jresponse.getString("respcode"));
		// The refund answer nests the discard result under jdiscardresp.
		assertEquals("00", jresponse.getJSONObject("jdiscardresp").getString("respcode"));
		assertAmount("100", balance(a[1]));
		// The offsetting settlement entry is a debit of -100 against the same reference.
		assertAmount("-100", value("SELECT SETAMOUNT FROM WALLET_SETTELMENT_TBL WHERE TXNREF=? AND SERVICECODE='WALAGNOTBANK' AND SETDRCR='D'", ref));
	}

	@Test
	public void discardWithNoUnsettledEntryAnswers01() {
		// A reference with no unsettled entry cannot be discarded and answers 01.
		assertEquals("01", DiscardTxnPost.discardpost(new JSONObject().put("txnrefno", "NONE" + id())).getString("respcode"));
	}

	@Test
	public void cardSettlementPostsTheSwitchApprovedWithdrawal() throws Exception {
		String[] a = agent("0");
		String ref = "2XPR" + id();
		// A switch log row approved by the agent's mobile; its AMOUNT of 250000 is expected to
		// credit 2500, a factor of 100.
		update("INSERT INTO TBL_TRANLOG_ALL (INTERNALID, AMOUNT, FEE, BANKRRN, APPROVEDBY, TERMINALNUMBER, PAN, BANKRESPONSECODE, TXNCODE) "
				+ "VALUES (?, 250000, 0, ?, ?, 'T1', '539983******1234', '00', '01')", ref, "RRN" + ref, a[0]);
		JSONObject jresponse = CardSettlementPosting.call(new JSONObject().put("txnrefno", ref).put("servicecode", "AGNCRDCSHWTDOTH"));
		assertEquals("00", jresponse.getString("respcode"));
		assertAmount("2500", balance(a[1]));
		// The posted transaction is recorded under channel POS.
		assertEquals("POS", value("SELECT CHANNEL FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", ref));
	}

	@Test
	public void reversalToolReversesByReference() throws Exception {
		String[] a = agent("0");
		String ref = agentFund(a[0]);
		assertEquals("00", new JSONObject(ReversalHelper.callRevPosting(ref)).getString("respcode"));
		assertAmount("0", balance(a[1]));
		// Repeating the reversal answers 03.
		assertEquals("03", new JSONObject(ReversalHelper.callRevPosting(ref)).getString("respcode"));
	}

	// ReadBankcsv reads one fixed file name (a Windows path) from the working folder and takes no
	// path, so the test writes that file there and removes it.
	private static final File BANK_CSV = new File("E:\\PROJECTS\\Acme-Lender-Production-Tuned\\agent-corewalletservice\\src\\csv\\Bank_21042019.csv");

	private static String loadBankCsv(String... dates) throws Exception {
		// One header line, then one row per date, all sharing a single STAN so the count below
		// sees only this load.
		String stan = "S" + id(), csv = "TRN_DT,STAN,...\n";
		for (String date : dates)
			csv += date + "," + stan + ",1,21-APR-19,21-APR-19,FT1,CHQ,RRN1,101,0012345678,AGENT,NGN,D,100.00,1,0012345678,21-APR-19,10.15,POS,SYS,AUTH\n";
		Files.write(BANK_CSV.toPath(), csv.getBytes("UTF-8"));
		try {
			ReadBankcsv.updateBankcsv();
		} finally {
			// The file is removed even when the load throws.
			BANK_CSV.delete();
		}
		return value("SELECT COUNT(*) FROM BANKCSV WHERE STAN=?", stan);
	}

	@Test
	public void bankCsvRowsAreLoaded() throws Exception {
		// Two rows with valid MM/dd/yyyy dates both load.
		assertEquals("2", loadBankCsv("04/21/2019", "04/22/2019"));
	}

	@Test
	public void bankCsvRowWithABadDateRollsTheLoadBack() throws Exception {
		// The second row's date is in another format, and none of the file's rows are expected to
		// stay.
		assertEquals("0", loadBankCsv("04/21/2019", "21-APR-2019"));
	}
}
