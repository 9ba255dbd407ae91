/*
 * Adds two suspense postings that continue the rolling balance and checks that the balance sheet
 * reports them as tallying.
 */
package com.dorvenex.wallet.core.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;

import com.dorvenex.testsupport.Fixture;

public class BalanceSheetTest {

	private static final String POSTING = "INSERT INTO WALLET_FIN_TXN_POSTING (TXNID, TXN_REF_NO, ACCOUNT, DRCR_FLAG, ACCTYPE, AMOUNT, "
			+ "STATUS, CUR_BALANCE) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL, ?, '9866094009', ?, 'S', ?, 'U', ?)";

	@Test
	public void suspensePostingsWithMatchingRunningBalanceTally() throws Exception {
		JSONObject rolling = BalanceSheet.getRollingSuspensionBal().optJSONObject("9866094009");
		// Starts from the current rolling balance, or zero when the account has none, so the new
		// rows extend it.
		BigDecimal base = new BigDecimal(rolling == null ? "0" : rolling.getString("balance"));
		String ref = "BS" + Fixture.id();
		try {
			Fixture.update(POSTING, ref, "C", new BigDecimal("30.50"), base.add(new BigDecimal("30.50")));
			// A 30.50 credit followed by a 10.50 debit leaves base + 20, which is the CUR_BALANCE
			// stored on the second leg.
			Fixture.update(POSTING, ref, "D", new BigDecimal("10.50"), base.add(new BigDecimal("20")));
			assertTrue(BalanceSheet.isbalanceTally4Suspension());
			assertEquals(0, base.add(new BigDecimal("20")).compareTo(new BigDecimal(BalanceSheet.getLatestBalance().get("9866094009"))));
		} finally {
			// Removed even when an assertion fails, because the database is shared.
			Fixture.update("DELETE FROM WALLET_FIN_TXN_POSTING WHERE TXN_REF_NO=?", ref);
		}
	}
}
