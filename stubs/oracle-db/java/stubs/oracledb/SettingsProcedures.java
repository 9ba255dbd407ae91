package stubs.oracledb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the Oracle stored procedures that read the fee and limit settings, count the day's
 * transactions, sweep commission and register customers:
 * <ul>
 * <li>PGETWALLETTXNSETTINGS.pFeeCheck (unionbank.product.FeeDetails, wallet.product.FeeDetails) and
 * PAYBILLFEECHECKINGPROC (unionbank.product.FeeDetails.getBillpayFeeDetails);</li>
 * <li>PGETWALLETTXNSETTINGS.pLimitCheck and pValidateWalletPerdaylmt (wallet.product.LimitValidation),
 * pTxnWalletAggr (unionbank.product.TxnAggInsert);</li>
 * <li>pSwipeCommissionIndvAcct (unionbank.product.CommissionSettlement);</li>
 * <li>WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS (wallet.support.service.AccountOpening.walletreg).</li>
 * </ul>
 * H2 runs them as Java aliases (registered in oracle-db.sql): every placeholder of the call, OUT ones
 * included, arrives as an argument, and OUT parameter i is read from column i of the one-row result.
 * <p>
 * Settings: LIMIT_FEE_DETAILS, one row per service code (TXN_CODE); a row naming the channel or the
 * customer type wins over one leaving it NULL (= any). PAYBILL_FEE_DETAILS likewise per category and
 * biller. A flat fee (FEE_TYPE F) is "VALUE" split into AGENT..THIRDPARTY; any other fee type is no fee.
 * The fee answer is fee-agent-ceva-bank-superagent-vat-subagent-thirdparty-chargetype, amounts as
 * Oracle prints them (50, 12.5, 0), so no field holds a dash.
 */
public class SettingsProcedures {

	private static final String SETTINGS = "SELECT FEE_TYPE,\"VALUE\",AGENT,CEVA,BANK,SUPERAGENT,VAT,SUBAGENT,THIRDPARTY,CHARGETYPE,"
			+ "TXN_MIN_AMT,TXN_MAX_AMT,DAY_MAX_AMT,DAY_MAX_CNT FROM LIMIT_FEE_DETAILS WHERE UPPER(TXN_CODE)=UPPER(?) "
			+ "AND (CHANNEL IS NULL OR UPPER(CHANNEL)=UPPER(?)) AND (CUST_TYPE IS NULL OR UPPER(CUST_TYPE)=UPPER(?)) "
			+ "ORDER BY CASE WHEN CHANNEL IS NULL THEN 1 ELSE 0 END, CASE WHEN CUST_TYPE IS NULL THEN 1 ELSE 0 END";
	private static final String PAYBILL_SETTINGS = "SELECT FEE_TYPE,\"VALUE\",AGENT,CEVA,BANK,SUPERAGENT,VAT,SUBAGENT,THIRDPARTY,CHARGETYPE "
			+ "FROM PAYBILL_FEE_DETAILS WHERE (CATEGORY IS NULL OR UPPER(CATEGORY)=UPPER(?)) "
			+ "AND (BILLERID IS NULL OR UPPER(BILLERID)=UPPER(?)) "
			+ "ORDER BY CASE WHEN BILLERID IS NULL THEN 1 ELSE 0 END, CASE WHEN CATEGORY IS NULL THEN 1 ELSE 0 END";
	/**
	 * The user's transactions of a service code since midnight: neither failed (F) nor reversed
	 * (status R, reversal flag Y, or an "R" + txnrefno row), each counted at its transaction amount.
	 */
	private static final String DAY_TOTAL = "SELECT COUNT(*), SUM(NVL(CAST(F.TXN_AMT AS DECIMAL(20,2)),F.AMOUNT)) FROM WALLET_FIN_TXN F "
			+ "WHERE UPPER(F.USER_ID)=UPPER(?) AND UPPER(F.SERVICECODE)=UPPER(?) AND F.TXN_DTTM>=? "
			+ "AND NVL(F.STATUS,'O') NOT IN ('R','F') AND NVL(F.REVERSAL_FLAG,'N')<>'Y' "
			+ "AND NOT EXISTS (SELECT 1 FROM WALLET_FIN_TXN R WHERE R.TXN_REF_NO='R'||F.TXN_REF_NO)";
	private static final String SWEEP = "AGNSWEEPCOM";

	/**
	 * PGETWALLETTXNSETTINGS.pFeeCheck(userid, channel, operator, servicecode, p5, txnamount, custtype,
	 * OUT feestr, OUT retStr, OUT errorMsg, OUT retVal): the fee of the service code for the channel
	 * and customer type. retVal 0 with feestr = fee and retStr = the nine-field split; -1 when no
	 * setting row matches. Operator, p5 (always NULL) and the amount play no part in a flat fee.
	 */
	public static ResultSet pFeeCheck(Connection conn, String userid, String channel, String operator,
			String servicecode, String p5, String txnamount, String custtype, String feestr, String retStr,
			String errorMsg, String retVal) throws SQLException {
		SimpleResultSet rs = columns("USERID", "CHANNEL", "OPERATOR", "SERVICECODE", "P5", "TXNAMOUNT", "CUSTTYPE",
				"FEESTR", "RETSTR", "ERRORMSG", "#RETVAL");
		if (isColumnList(conn))
			return rs;
		Object[] row = { userid, channel, operator, servicecode, p5, txnamount, custtype, null, null, null, null };
		try (PreparedStatement ps = conn.prepareStatement(SETTINGS)) {
			ps.setString(1, servicecode);
			ps.setString(2, channel);
			ps.setString(3, custtype);
			try (ResultSet s = ps.executeQuery()) {
				answerFee(s, row, 7, "No fee set for service " + servicecode + " on channel " + channel
						+ " for customer type " + custtype);
			}
		}
		rs.addRow(row);
		return rs;
	}

	/**
	 * PAYBILLFEECHECKINGPROC(userid, txnamount, category, billerid, OUT feestr, OUT retStr, OUT errorMsg,
	 * OUT retVal): the bill-payment fee of the biller (else of its category, else of any biller), in
	 * the form of pFeeCheck, whose ninth field is the party that bears the fee (chargeto).
	 */
	public static ResultSet PAYBILLFEECHECKINGPROC(Connection conn, String userid, String txnamount, String category,
			String billerid, String feestr, String retStr, String errorMsg, String retVal) throws SQLException {
		SimpleResultSet rs = columns("USERID", "TXNAMOUNT", "CATEGORY", "BILLERID", "FEESTR", "RETSTR", "ERRORMSG",
				"#RETVAL");
		if (isColumnList(conn))
			return rs;
		Object[] row = { userid, txnamount, category, billerid, null, null, null, null };
		try (PreparedStatement ps = conn.prepareStatement(PAYBILL_SETTINGS)) {
			ps.setString(1, category);
			ps.setString(2, billerid);
			try (ResultSet s = ps.executeQuery()) {
				answerFee(s, row, 4, "No bill payment fee set for category " + category + " and biller " + billerid);
			}
		}
		rs.addRow(row);
		return rs;
	}

	/**
	 * PGETWALLETTXNSETTINGS.pLimitCheck(userid, channel, servicecode, txnamount, custtype, OUT message,
	 * OUT retVal): the amount must lie within TXN_MIN_AMT..TXN_MAX_AMT (NULL = no bound). retVal 0;
	 * -1 no setting row, -2 the amount is no number, -3 below the minimum, -4 above the maximum.
	 */
	public static ResultSet pLimitCheck(Connection conn, String userid, String channel, String servicecode,
			String txnamount, String custtype, String message, String retVal) throws SQLException {
		SimpleResultSet rs = columns("USERID", "CHANNEL", "SERVICECODE", "TXNAMOUNT", "CUSTTYPE", "MESSAGE", "#RETVAL");
		if (isColumnList(conn))
			return rs;
		Object[] answer = limitCheck(conn, servicecode, channel, custtype, txnamount);
		rs.addRow(userid, channel, servicecode, txnamount, custtype, answer[1], answer[0]);
		return rs;
	}

	/**
	 * pValidateWalletPerdaylmt(userid, txnamount, channel, custtype, servicecode, OUT retVal, OUT
	 * message): with this amount the user's transactions of the service code today (DAY_TOTAL) may
	 * add up to DAY_MAX_AMT in at most DAY_MAX_CNT transactions (NULL = no limit). retVal 0; -1 no
	 * setting row, -2 the amount is no number, -5 count reached, -6 amount exceeded.
	 */
	public static ResultSet pValidateWalletPerdaylmt(Connection conn, String userid, String txnamount, String channel,
			String custtype, String servicecode, String retVal, String message) throws SQLException {
		SimpleResultSet rs = columns("USERID", "TXNAMOUNT", "CHANNEL", "CUSTTYPE", "SERVICECODE", "#RETVAL", "MESSAGE");
		if (isColumnList(conn))
			return rs;
		int code = 0;
		String text = "SUCCESS";
		BigDecimal amount = amount(txnamount);
		try (PreparedStatement ps = conn.prepareStatement(SETTINGS)) {
			ps.setString(1, servicecode);
			ps.setString(2, channel);
			ps.setString(3, custtype);
			try (ResultSet s = ps.executeQuery()) {
				if (!s.next()) {
					code = -1;
					text = "No limit set for service " + servicecode + " on channel " + channel + " for customer type " + custtype;
				} else if (amount == null) {
					code = -2;
					text = "Invalid transaction amount " + txnamount;
				} else {
					BigDecimal maxAmount = s.getBigDecimal("DAY_MAX_AMT");
					BigDecimal maxCount = s.getBigDecimal("DAY_MAX_CNT");
					try (PreparedStatement day = conn.prepareStatement(DAY_TOTAL)) {
						day.setString(1, userid);
						day.setString(2, servicecode);
						day.setTimestamp(3, Timestamp.valueOf(LocalDate.now().atStartOfDay()));
						try (ResultSet d = day.executeQuery()) {
							d.next();
							long count = d.getLong(1);
							BigDecimal total = d.getBigDecimal(2) == null ? BigDecimal.ZERO : d.getBigDecimal(2);
							if (maxCount != null && count + 1 > maxCount.longValue()) {
								code = -5;
								text = "Daily transaction count limit of " + number(maxCount) + " reached";
							} else if (maxAmount != null && total.add(amount).compareTo(maxAmount) > 0) {
								code = -6;
								text = "Daily limit of " + number(maxAmount) + " exceeded: " + number(total) + " used today";
							}
						}
					}
				}
			}
		}
		rs.addRow(userid, txnamount, channel, custtype, servicecode, code, text);
		return rs;
	}

	/**
	 * pTxnWalletAggr(userid, channel, servicecode, txnrefno, txnamount, custtype, reversal, OUT retVal,
	 * OUT message): records the transaction (reversal Y: its reversal) in WALLET_TXN_AGGR. retVal, a
	 * text, "0"; "-1" the amount is no number, "-2" already recorded with this reversal flag.
	 */
	public static ResultSet pTxnWalletAggr(Connection conn, String userid, String channel, String servicecode,
			String txnrefno, String txnamount, String custtype, String reversal, String retVal, String message)
			throws SQLException {
		SimpleResultSet rs = columns("USERID", "CHANNEL", "SERVICECODE", "TXNREFNO", "TXNAMOUNT", "CUSTTYPE",
				"REVERSAL", "RETVAL", "MESSAGE");
		if (isColumnList(conn))
			return rs;
		String flag = reversal == null ? "N" : reversal;
		BigDecimal amount = amount(txnamount);
		String code = "0", text = "SUCCESS";
		if (amount == null) {
			code = "-1";
			text = "Invalid transaction amount " + txnamount;
		} else if (exists(conn, "SELECT 1 FROM WALLET_TXN_AGGR WHERE TXN_REF_NO=? AND REVERSAL_FLAG=?", txnrefno, flag)) {
			code = "-2";
			text = "Transaction " + txnrefno + " already aggregated";
		} else {
			update(conn, "INSERT INTO WALLET_TXN_AGGR (USER_ID,CHANNEL,SERVICECODE,TXN_REF_NO,TXN_AMOUNT,CUST_TYPE,REVERSAL_FLAG,TXN_DTTM) "
					+ "VALUES (?,?,?,?,?,?,?,SYSDATE)", userid, channel, servicecode, txnrefno, amount, custtype, flag);
		}
		rs.addRow(userid, channel, servicecode, txnrefno, txnamount, custtype, reversal, code, text);
		return rs;
	}

	/**
	 * pSwipeCommissionIndvAcct(accountno, reqdate, txnrefno, exttxnrefno, OUT retVal, OUT message): moves
	 * the agent's commission earned up to reqdate (ddMONyyyy, dd-MON-yyyy or yyyy-MM-dd; NULL = now) and
	 * not yet swept (WALLET_FIN_TXN_POSTING on "0" + accountno, COM_SWEEP_OFF not Y, as Commision's
	 * COMDUE) from the commission account (WALLET_COM_ACCT_DATA) into the wallet (WALLET_ACCT_DATA).
	 * It posts an AGNSWEEPCOM transaction (txnrefno = the new reference, the caller's reference as
	 * EXT_TXN_REF_NO: a debit of the commission account, a credit of the wallet), marks the swept legs
	 * COM_SWEEP_OFF Y and commits. retVal 0; -31 no such wallet, -32 nothing to sweep, -51 the
	 * commission account's balance is below the amount. An unreadable reqdate raises an error.
	 */
	public static ResultSet pSwipeCommissionIndvAcct(final Connection conn, final String accountno, String reqdate,
			final String txnrefno, final String exttxnrefno, String retVal, String message) throws SQLException {
		SimpleResultSet rs = columns("ACCOUNTNO", "REQDATE", "TXNREFNO", "EXTTXNREFNO", "#RETVAL", "MESSAGE");
		if (isColumnList(conn))
			return rs;
		final LocalDate upTo = requestDate(reqdate);
		Object[] answer = atomically(conn, new Work() {
			public Object[] run() throws SQLException {
				return sweep(conn, accountno, upTo, txnrefno, exttxnrefno);
			}
		});
		rs.addRow(accountno, reqdate, txnrefno, exttxnrefno, answer[0], answer[1]);
		return rs;
	}

	/**
	 * WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS(fname, mname, lname, gender, email, dob (DDMMYYYY),
	 * address|state|lga|nationality|mother's maiden name|id type, mobileno, userid (the registering
	 * agent), opencatg, servicecode, acopenid, catgvalue, channel, registered-by type, OUT result):
	 * creates the wallet customer (MOB_CUSTOMER_MASTER, CUST_TYPE W, product WALPRD), its contact row
	 * (MOB_CONTACT_INFO) and its wallet account (WALLET_ACCT_DATA, balance 0), and commits. The result
	 * is "accountno-SUCCESS"; otherwise a text without that word (mobile number already registered,
	 * no first name, unreadable date of birth).
	 */
	public static ResultSet INSERTWCUSTDETAILS(final Connection conn, final String fname, final String mname,
			final String lname, final String gender, final String email, final String dob, final String restData,
			final String mobileno, final String userid, final String opencatg, String servicecode, final String acopenid,
			final String catgvalue, final String channel, String registeredBy, String result) throws SQLException {
		SimpleResultSet rs = columns("FNAME", "MNAME", "LNAME", "GENDER", "EMAIL", "DOB", "RESTDATA", "MOBILENO", "USERID",
				"OPENCATG", "SERVICECODE", "ACOPENID", "CATGVALUE", "CHANNEL", "REGISTEREDBY", "RESULT");
		if (isColumnList(conn))
			return rs;
		String answer;
		final LocalDate birth = birthDate(dob);
		if (fname == null)
			answer = "First name is mandatory";
		else if (birth == null)
			answer = "Invalid date of birth " + dob + " (DDMMYYYY)";
		else if (mobileno == null)
			answer = "Mobile number is mandatory";
		else if (exists(conn, "SELECT 1 FROM MOB_CONTACT_INFO WHERE MOBILE_NUMBER=?", mobileno))
			answer = "Customer already registered with mobile number " + mobileno;
		else
			answer = (String) atomically(conn, new Work() {
				public Object[] run() throws SQLException {
					long id = nextFree(conn, "WALLET_CUST_ID_SEQ", "SELECT 1 FROM MOB_CUSTOMER_MASTER WHERE ID=? "
							+ "UNION ALL SELECT 1 FROM AGENT_CUSTOMER_MASTER WHERE ID=? UNION ALL SELECT 1 FROM WALLET_ACCT_DATA WHERE CUST_ID=?");
					long accountno = nextFree(conn, "WALLET_ACCT_NO_SEQ", "SELECT 1 FROM WALLET_ACCT_DATA WHERE ACCT_NO=? "
							+ "UNION ALL SELECT 1 FROM WALLET_COM_ACCT_DATA WHERE ACCT_NO=? UNION ALL SELECT 1 FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=?");
					update(conn, "INSERT INTO MOB_CUSTOMER_MASTER (ID,CUSTOMER_CODE,FIRST_NAME,MIDDLE_NAME,LAST_NAME,DOB,EMAILID,GENDER,"
							+ "DATE_CREATED,STATUS,W_PRD_CODE,CUST_TYPE,USER_ID,APP_TYPE,ADDRESS,OPEN_CATG,CATG_VALUE,ACOPEN_ID,CREATED_BY,CHANNEL) "
							+ "VALUES (?,?,?,?,?,?,?,?,SYSDATE,'A','WALPRD','W',?,'MOBILE',?,?,?,?,?,?)", id, String.valueOf(id), fname,
							mname, lname, Timestamp.valueOf(birth.atStartOfDay()), email, gender, mobileno, restData, opencatg,
							catgvalue, acopenid, userid, channel);
					update(conn, "INSERT INTO MOB_CONTACT_INFO (CUST_ID,MOBILE_NUMBER) VALUES (?,?)", id, mobileno);
					String name = (fname + " " + (mname == null ? "" : mname + " ") + (lname == null ? "" : lname)).trim();
					update(conn, "INSERT INTO WALLET_ACCT_DATA (ACCT_NO,CUST_ID,ACCT_NAME,ACCT_TYPE,CUST_TYPE,ACCT_STATUS,APP_TYPE,BALANCE) "
							+ "VALUES (?,?,?,'WALLET','CUSTOMER','A','WALLET',0)", String.valueOf(accountno), id, name);
					return new Object[] { accountno + "-SUCCESS" };
				}
			})[0];
		Object[] row = { fname, mname, lname, gender, email, dob, restData, mobileno, userid, opencatg, servicecode, acopenid,
				catgvalue, channel, registeredBy, answer };
		rs.addRow(row);
		return rs;
	}

	private static Object[] sweep(Connection conn, String accountno, LocalDate upTo, String txnrefno, String exttxnrefno)
			throws SQLException {
		String commission = "0" + accountno;
		BigDecimal walletBalance, commissionBalance;
		long custId;
		try (PreparedStatement ps = conn.prepareStatement("SELECT BALANCE,CUST_ID FROM WALLET_ACCT_DATA WHERE ACCT_NO=? FOR UPDATE")) {
			ps.setString(1, accountno);
			try (ResultSet r = ps.executeQuery()) {
				if (!r.next())
					return new Object[] { -31, "Agent Does not Exists" };
				walletBalance = r.getBigDecimal(1) == null ? BigDecimal.ZERO : r.getBigDecimal(1);
				custId = r.getLong(2);
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT BALANCE FROM WALLET_COM_ACCT_DATA WHERE ACCT_NO=? FOR UPDATE")) {
			ps.setString(1, commission);
			try (ResultSet r = ps.executeQuery()) {
				if (!r.next())
					return new Object[] { -32, "No Commission Yet" };
				commissionBalance = r.getBigDecimal(1) == null ? BigDecimal.ZERO : r.getBigDecimal(1);
			}
		}
		BigDecimal due = BigDecimal.ZERO;
		List<Long> legs = new ArrayList<Long>();
		try (PreparedStatement ps = conn.prepareStatement("SELECT TXNID,DRCR_FLAG,AMOUNT FROM WALLET_FIN_TXN_POSTING WHERE ACCOUNT=? "
				+ "AND NVL(COM_SWEEP_OFF,'N')<>'Y' AND NVL(SERVICECODE,'-')<>? AND TXN_STAMP<? FOR UPDATE")) {
			ps.setString(1, commission);
			ps.setString(2, SWEEP);
			ps.setTimestamp(3, Timestamp.valueOf(upTo.plusDays(1).atStartOfDay()));
			try (ResultSet r = ps.executeQuery()) {
				while (r.next()) {
					legs.add(r.getLong(1));
					BigDecimal amount = r.getBigDecimal(3) == null ? BigDecimal.ZERO : r.getBigDecimal(3);
					due = "D".equals(r.getString(2)) ? due.subtract(amount) : due.add(amount);
				}
			}
		}
		if (due.signum() <= 0)
			return new Object[] { -32, "No Commission Yet" };
		if (commissionBalance.compareTo(due) < 0)
			return new Object[] { -51, "Commission balance " + number(commissionBalance) + " is below the commission due " + number(due) };
		BigDecimal newCommission = commissionBalance.subtract(due), newWallet = walletBalance.add(due);
		String userid = accountno;
		try (PreparedStatement ps = conn.prepareStatement("SELECT MOBILE_NUMBER FROM AGENT_CONTACT_INFO WHERE CUST_ID=?")) {
			ps.setLong(1, custId);
			try (ResultSet r = ps.executeQuery()) {
				if (r.next())
					userid = r.getString(1);
			}
		}
		for (Long leg : legs)
			update(conn, "UPDATE WALLET_FIN_TXN_POSTING SET COM_SWEEP_OFF='Y' WHERE TXNID=?", leg);
		update(conn, "UPDATE WALLET_COM_ACCT_DATA SET BALANCE=? WHERE ACCT_NO=?", newCommission, commission);
		update(conn, "UPDATE WALLET_ACCT_DATA SET BALANCE=? WHERE ACCT_NO=?", newWallet, accountno);
		String narration = "Commission sweep to " + accountno;
		update(conn, "INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,"
				+ "SERVICECODE,EXT_TXN_REF_NO,STATUS,TXN_AMT,FEE_AMT,DR_NARRATION,CR_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT) "
				+ "VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,'NAIRA','C',SYSDATE,CURRENT_TIMESTAMP,?,?,'O',?,0,?,?,'N','-')",
				txnrefno, userid, commission, accountno, due, SWEEP, exttxnrefno, due.setScale(2).toPlainString(), narration, narration);
		String leg = "INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,ACCOUNT,DRCR_FLAG,ACCTYPE,AMOUNT,CURRENCY,TXN_TYPE,"
				+ "TXN_STAMP,SERVICECODE,EXT_TXN_REF_NO,STATUS,NARRATION,CUR_BALANCE,REVERSAL_FLAG,COM_SWEEP_OFF) "
				+ "VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,'W',?,'NAIRA','F',CURRENT_TIMESTAMP,?,?,'O',?,?,'N','Y')";
		update(conn, leg, txnrefno, userid, commission, "D", due, SWEEP, exttxnrefno, narration, newCommission);
		update(conn, leg, txnrefno, userid, accountno, "C", due, SWEEP, exttxnrefno, narration, newWallet);
		return new Object[] { 0, "SUCCESS" };
	}

	/** Fills the fee OUT columns of row from the first settings row, from index out (feestr) on. */
	private static void answerFee(ResultSet s, Object[] row, int out, String missing) throws SQLException {
		if (!s.next()) {
			row[out + 2] = missing;
			row[out + 3] = -1;
			return;
		}
		boolean flat = "F".equalsIgnoreCase(s.getString("FEE_TYPE"));
		String fee = flat ? number(s.getBigDecimal("VALUE")) : "0";
		StringBuilder split = new StringBuilder(fee);
		for (String share : new String[] { "AGENT", "CEVA", "BANK", "SUPERAGENT", "VAT", "SUBAGENT", "THIRDPARTY" })
			split.append('-').append(number(s.getBigDecimal(share)));
		split.append('-').append(s.getString("CHARGETYPE") == null ? "Customer" : s.getString("CHARGETYPE"));
		row[out] = fee;
		row[out + 1] = split.toString();
		row[out + 2] = "SUCCESS";
		row[out + 3] = 0;
	}

	/** {retVal, message} of pLimitCheck. */
	private static Object[] limitCheck(Connection conn, String servicecode, String channel, String custtype, String txnamount)
			throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(SETTINGS)) {
			ps.setString(1, servicecode);
			ps.setString(2, channel);
			ps.setString(3, custtype);
			try (ResultSet s = ps.executeQuery()) {
				if (!s.next())
					return new Object[] { -1, "No limit set for service " + servicecode + " on channel " + channel
							+ " for customer type " + custtype };
				BigDecimal amount = amount(txnamount);
				if (amount == null)
					return new Object[] { -2, "Invalid transaction amount " + txnamount };
				BigDecimal min = s.getBigDecimal("TXN_MIN_AMT"), max = s.getBigDecimal("TXN_MAX_AMT");
				if (min != null && amount.compareTo(min) < 0)
					return new Object[] { -3, "Transaction amount is below the minimum of " + number(min) };
				if (max != null && amount.compareTo(max) > 0)
					return new Object[] { -4, "Transaction amount exceeds the maximum of " + number(max) };
				return new Object[] { 0, "SUCCESS" };
			}
		}
	}

	/** Result columns, all VARCHAR except those named with a leading '#' (NUMERIC). */
	private static SimpleResultSet columns(String... names) {
		SimpleResultSet rs = new SimpleResultSet();
		for (String name : names) {
			if (name.startsWith("#"))
				rs.addColumn(name.substring(1), Types.NUMERIC, 10, 0);
			else
				rs.addColumn(name, Types.VARCHAR, 4000, 0);
		}
		return rs;
	}

	/** H2 also calls a result-set function while preparing, only to learn its columns. */
	private static boolean isColumnList(Connection conn) throws SQLException {
		return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
	}

	private interface Work {
		Object[] run() throws SQLException;
	}

	/**
	 * Runs work as one unit that the procedure commits itself (the Java callers never commit after
	 * it); an error rolls back what it wrote and is raised to the caller.
	 */
	private static Object[] atomically(Connection conn, Work work) throws SQLException {
		boolean autoCommit = conn.getAutoCommit();
		Savepoint start = null;
		if (autoCommit)
			conn.setAutoCommit(false);
		else
			start = conn.setSavepoint();
		try {
			Object[] answer = work.run();
			conn.commit();
			return answer;
		} catch (SQLException | RuntimeException e) {
			if (start == null)
				conn.rollback();
			else
				conn.rollback(start);
			throw e;
		} finally {
			if (autoCommit)
				conn.setAutoCommit(true);
		}
	}

	/** The next value of the sequence that the check query (the value bound to every ?) finds unused. */
	private static long nextFree(Connection conn, String sequence, String check) throws SQLException {
		while (true) {
			long value;
			try (PreparedStatement ps = conn.prepareStatement("SELECT " + sequence + ".NEXTVAL FROM DUAL");
					ResultSet r = ps.executeQuery()) {
				r.next();
				value = r.getLong(1);
			}
			try (PreparedStatement ps = conn.prepareStatement(check)) {
				for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
					ps.setString(i, String.valueOf(value));
				try (ResultSet r = ps.executeQuery()) {
					if (!r.next())
						return value;
				}
			}
		}
	}

	private static boolean exists(Connection conn, String sql, String... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			try (ResultSet r = ps.executeQuery()) {
				return r.next();
			}
		}
	}

	private static int update(Connection conn, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			return ps.executeUpdate();
		}
	}

	/** The amount the caller sent as text, or null when it is no number. */
	private static BigDecimal amount(String text) {
		if (text == null)
			return null;
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** As Oracle prints a NUMBER: 50, 12.5, 0. */
	private static String number(BigDecimal d) {
		if (d == null || d.signum() == 0)
			return "0";
		d = d.stripTrailingZeros();
		return (d.scale() < 0 ? d.setScale(0) : d).toPlainString();
	}

	/** DDMMYYYY (separators ignored), or null when unreadable. */
	private static LocalDate birthDate(String dob) {
		if (dob == null)
			return null;
		try {
			return LocalDate.parse(dob.replaceAll("[^0-9]", ""), DateTimeFormatter.ofPattern("ddMMuuuu").withResolverStyle(ResolverStyle.STRICT));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The cut-off day of a sweep: ddMONyyyy, dd-MON-yyyy, dd-MON-yy or yyyy-MM-dd; today when NULL. */
	private static LocalDate requestDate(String reqdate) throws SQLException {
		if (reqdate == null)
			return LocalDate.now();
		for (String pattern : new String[] { "ddMMMuuuu", "dd-MMM-uuuu", "dd-MMM-uu", "uuuu-MM-dd" }) {
			try {
				return LocalDate.parse(reqdate.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
						.toFormatter(Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT));
			} catch (DateTimeParseException e) {
				// the next form
			}
		}
		throw new SQLException("ORA-01858: invalid request date '" + reqdate + "'", "22007");
	}
}
