package stubs.oracledb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;
import org.json.JSONObject;

/**
 * Stand-in for the Oracle stored procedures that post and reverse wallet transactions:
 * <ul>
 * <li>pFinTblsPosting_SpltStr_11g, called by wallet.txn.TransactionBase.postAccountEntries with the
 * strings built by wallet.txn.TxnBuilder.separatorCall;</li>
 * <li>pReversalTxnVer2 (wallet.txn.TxnReversal2_0v) and pReversalTxn (wallet.txn.TxnReversal).</li>
 * </ul>
 * H2 runs them as Java aliases (registered in oracle-db.sql): every placeholder of the call, OUT ones
 * included, arrives as an argument, and OUT parameter i is read from column i of the one-row result.
 * <p>
 * The money moves in one transaction, checked before anything is written, so a refusal moves nothing.
 * Wallet legs (acctype W) move WALLET_ACCT_DATA, or WALLET_COM_ACCT_DATA for the agents' commission
 * accounts ("0" + wallet); suspense legs (acctype S) move WALLET_SUSPENSION_DATA. An account is looked
 * up in its acctype's tables first, then in the others. Only wallet and commission accounts must
 * cover their net debit; suspense and GL accounts may go below zero.
 * <p>
 * Codes: 1 success; -90 malformed posting strings; -91 duplicate txnrefno; -51 insufficient funds;
 * -97 a leg's account has no balance row; -92 a reversal (jbody reversal Y) whose origintxnrefno names
 * no posted transaction; -2 reversal of an unknown txnrefno; -3 txnrefno already
 * reversed ("R" + txnrefno exists, the form ReversalHelper uses); -99 a database error (rolled back).
 */
public class PostingProcedures {

	private static final String SEP = "~>";
	private static final String LEG_SEP = "<~";
	private static final String WALLET = "WALLET_ACCT_DATA";
	private static final String COMMISSION = "WALLET_COM_ACCT_DATA";
	private static final String SUSPENSE = "WALLET_SUSPENSION_DATA";
	private static final String SETTLED = "WALLET_SETTELMENT_TBL";
	private static final String UNSETTLED = "WALLET_UNSETTELMENT_TBL";

	private static final String POST_LEG = "INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,ACCTYPE,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG,FEE_SCHEME) "
			+ "VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,'O',?,?,?,?,?,?)";
	private static final String POST_TXN = "INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST,FEE_SCHEME) "
			+ "VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,'O',?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String REVERSE_LEG = "INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,ACCTYPE,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG,FEE_SCHEME) "
			+ "SELECT WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,USER_ID,CHANNEL,ACCOUNT,?,ACCTYPE,AMOUNT,CURRENCY,TXN_TYPE,CURRENT_TIMESTAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,'R',TXN_EXACT_CODE,TXN_NANO,?,?,'Y',FEE_SCHEME FROM WALLET_FIN_TXN_POSTING WHERE TXNID=?";
	private static final String REVERSE_TXN = "INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST,FEE_SCHEME) "
			+ "SELECT WALLET_FIN_TXN_SEQ.NEXTVAL,?,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,SYSDATE,CURRENT_TIMESTAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,'R',TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,'Y',ORIGINACCOUNT,JREQUEST,FEE_SCHEME FROM WALLET_FIN_TXN WHERE TXNID=?";
	private static final String SETTLEMENT_COLUMNS = "USERID,TXNREF,EXTTXNREF,SERVICECODE,TXNAMOUNT,TXNDATE,IMPACTWALAC,WALFLOATAC,SETDRCR,SETAMOUNT,CHANNEL,JREQUEST,JRESPONSE,STATUS,REVERSAL_REF_NO,NARRATION,AMOUNT,FEE";

	/** pFinTblsPosting_SpltStr_11g(vcommon, vjrequest, vtxnfin, vtxnpost, setTblFlag, OUT retVal, OUT respdesc). */
	public static ResultSet pFinTblsPosting_SpltStr_11g(final Connection conn, final String vcommon, final String vjrequest,
			final String vtxnfin, final String vtxnpost, final String setTblFlag, String retVal, String respdesc) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		for (String name : new String[] { "VCOMMON", "VJREQUEST", "VTXNFIN", "VTXNPOST", "SETTBLFLAG" })
			rs.addColumn(name, Types.VARCHAR, 4000, 0);
		rs.addColumn("RETVAL", Types.NUMERIC, 10, 0);
		rs.addColumn("RESPDESC", Types.VARCHAR, 4000, 0);
		if (isColumnList(conn))
			return rs;
		// The caller neither commits nor rolls back, so the procedure commits its own work.
		Outcome o = inTransaction(conn, true, new Work() {
			public Outcome run() throws SQLException {
				return post(conn, vcommon, vjrequest, vtxnfin, vtxnpost, setTblFlag);
			}
		});
		rs.addRow(vcommon, vjrequest, vtxnfin, vtxnpost, setTblFlag, new BigDecimal(o.code), o.message);
		return rs;
	}

	/** pReversalTxnVer2(txnrefno, servicecode, setTblFlag, OUT errorMsg, OUT retVal): the caller commits. */
	public static ResultSet pReversalTxnVer2(final Connection conn, final String txnrefno, String servicecode,
			final String setTblFlag, String errorMsg, String retVal) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		for (String name : new String[] { "TXNREFNO", "SERVICECODE", "SETTBLFLAG", "ERRORMSG", "RETVAL" })
			rs.addColumn(name, Types.VARCHAR, 4000, 0);
		if (isColumnList(conn))
			return rs;
		Outcome o = inTransaction(conn, false, new Work() {
			public Outcome run() throws SQLException {
				return reverse(conn, txnrefno, setTblFlag);
			}
		});
		rs.addRow(txnrefno, servicecode, setTblFlag, o.message, String.valueOf(o.code));
		return rs;
	}

	/** pReversalTxn: the same parameters and work as pReversalTxnVer2 (its caller maps any negative to 48). */
	public static ResultSet pReversalTxn(Connection conn, String txnrefno, String servicecode, String setTblFlag,
			String errorMsg, String retVal) throws SQLException {
		return pReversalTxnVer2(conn, txnrefno, servicecode, setTblFlag, errorMsg, retVal);
	}

	private static Outcome post(Connection conn, String vcommon, String vjrequest, String vtxnfin, String vtxnpost,
			String setTblFlag) throws SQLException {
		// vcommon: txnrefno, userid, channel, currency, servicecode, flowid, exttxnrefno, txnexactcode,
		// txnnano, custtype, version, chargetype, narration (the last may itself hold "~>").
		String[] c = vcommon == null ? new String[0] : vcommon.split(SEP, 13);
		// vtxnfin: dr, cr, totalamt, txntype, txnamount, fee, feeaccount, crnarr, drnarr, feenarr, originaccount.
		String[] f = vtxnfin == null ? new String[0] : vtxnfin.split(SEP, -1);
		if (c.length < 13 || f.length < 11)
			return new Outcome(-90, "Invalid posting data");
		List<Leg> legs = new ArrayList<Leg>();
		BigDecimal totalamt, fee;
		try {
			totalamt = new BigDecimal(f[2]);
			fee = new BigDecimal(f[5]);
			new BigDecimal(f[4]);
			if (vtxnpost != null && vtxnpost.length() > 0)
				for (String entry : vtxnpost.split(LEG_SEP, -1))
					legs.add(Leg.parse(entry));
		} catch (IllegalArgumentException e) {
			return new Outcome(-90, "Invalid posting data: " + e.getMessage());
		}
		String txnrefno = c[0];
		if (count(conn, "SELECT COUNT(*) FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", txnrefno) > 0)
			return new Outcome(-91, "Duplicate Transaction Reference No");
		if ("Y".equals(requestField(vjrequest, "reversal"))
				&& count(conn, "SELECT COUNT(*) FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", requestField(vjrequest, "origintxnrefno")) == 0)
			return new Outcome(-92, "Main Transaction Does Not Exist");

		Ledger ledger = new Ledger(conn);
		Outcome refused = ledger.lockAndCheck(legs);
		if (refused != null)
			return refused;

		String reversal = "Y".equals(requestField(vjrequest, "reversal")) ? "Y" : "N";
		String feeScheme = requestField(vjrequest, "feescheme");
		if (feeScheme == null)
			feeScheme = "DEFAULT";
		try (PreparedStatement ps = conn.prepareStatement(POST_LEG)) {
			for (Leg leg : legs) {
				int i = 1;
				ps.setString(i++, txnrefno);
				ps.setString(i++, c[1]);
				ps.setString(i++, c[2]);
				ps.setString(i++, leg.account);
				ps.setString(i++, leg.drcr);
				ps.setString(i++, leg.acctype);
				ps.setBigDecimal(i++, leg.amount);
				ps.setString(i++, c[3]);
				ps.setString(i++, leg.txntype);
				ps.setString(i++, c[4]);
				ps.setString(i++, c[5]);
				ps.setString(i++, c[6]);
				ps.setString(i++, c[7]);
				ps.setString(i++, c[8]);
				ps.setString(i++, leg.narration);
				ps.setBigDecimal(i++, ledger.move(leg));
				ps.setString(i++, reversal);
				ps.setString(i++, feeScheme);
				ps.executeUpdate();
			}
		}
		StringBuilder feeNarration = new StringBuilder(f[9]);
		for (int k = 10; k < f.length - 1; k++)
			feeNarration.append(SEP).append(f[k]);
		try (PreparedStatement ps = conn.prepareStatement(POST_TXN)) {
			Object[] values = { txnrefno, c[1], c[2], f[0], f[1], totalamt, c[3], f[3], c[4], c[5], c[6], c[7], c[8],
					f[4], fee, f[6], f[8], f[7], feeNarration.toString(), reversal, f[f.length - 1], vjrequest, feeScheme };
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}

		// The settlement row: the side the bank settles (setdrcr) against the wallet it impacts, as
		// AccountManager put them in the request; SETAMOUNT is negative for D (as SettlementDAO).
		String impactwalac = requestField(vjrequest, "impactwalac");
		String setdrcr = requestField(vjrequest, "setdrcr");
		boolean drIsWallet = ledger.isWallet(f[0]);
		if (impactwalac == null)
			impactwalac = drIsWallet ? f[0] : f[1];
		if (setdrcr == null)
			setdrcr = drIsWallet ? "C" : "D";
		BigDecimal setamount = new BigDecimal(f[4]);
		if ("D".equals(setdrcr))
			setamount = setamount.negate();
		for (String table : settlementTables(setTblFlag)) {
			String sql = "INSERT INTO " + table + " (" + idColumn(table) + "," + SETTLEMENT_COLUMNS + ") VALUES ("
					+ sequence(table) + ".NEXTVAL,?,?,?,?,?,SYSDATE,?,?,?,?,?,?,NULL,'O',NULL,?,?,?)";
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				Object[] values = { c[1], txnrefno, c[6], c[4], new BigDecimal(f[4]), impactwalac, f[6], setdrcr, setamount,
						c[2], vjrequest, f[7], totalamt, fee };
				for (int i = 0; i < values.length; i++)
					ps.setObject(i + 1, values[i]);
				ps.executeUpdate();
			}
		}
		return new Outcome(1, "SUCCESS");
	}

	private static Outcome reverse(Connection conn, String txnrefno, String setTblFlag) throws SQLException {
		long txnid;
		try (PreparedStatement ps = conn.prepareStatement("SELECT TXNID FROM WALLET_FIN_TXN WHERE TXN_REF_NO=? ORDER BY TXNID")) {
			ps.setString(1, txnrefno);
			try (ResultSet rs = ps.executeQuery()) {
				if (txnrefno == null || !rs.next())
					return new Outcome(-2, "txnrefno does not exists->" + txnrefno);
				txnid = rs.getLong(1);
			}
		}
		String revrefno = "R" + txnrefno;
		if (count(conn, "SELECT COUNT(*) FROM WALLET_FIN_TXN WHERE TXN_REF_NO=?", revrefno) > 0)
			return new Outcome(-3, "Reversal to txnrefno exists->" + revrefno);

		// The opposite of every original leg, in the original order.
		List<Leg> legs = new ArrayList<Leg>();
		List<Long> legIds = new ArrayList<Long>();
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT TXNID,ACCOUNT,DRCR_FLAG,AMOUNT,TXN_TYPE,NARRATION,ACCTYPE FROM WALLET_FIN_TXN_POSTING WHERE TXN_REF_NO=? ORDER BY TXNID")) {
			ps.setString(1, txnrefno);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					legIds.add(rs.getLong(1));
					legs.add(new Leg(rs.getString(2), "D".equals(rs.getString(3)) ? "C" : "D", rs.getBigDecimal(4),
							rs.getString(5), "rev-" + rs.getString(6), rs.getString(7)));
				}
			}
		}
		Ledger ledger = new Ledger(conn);
		Outcome refused = ledger.lockAndCheck(legs);
		if (refused != null)
			return refused;

		try (PreparedStatement ps = conn.prepareStatement(REVERSE_LEG)) {
			for (int k = 0; k < legs.size(); k++) {
				Leg leg = legs.get(k);
				ps.setString(1, revrefno);
				ps.setString(2, leg.drcr);
				ps.setString(3, leg.narration);
				ps.setBigDecimal(4, ledger.move(leg));
				ps.setLong(5, legIds.get(k));
				ps.executeUpdate();
			}
		}
		try (PreparedStatement ps = conn.prepareStatement(REVERSE_TXN)) {
			ps.setString(1, revrefno);
			ps.setLong(2, txnid);
			ps.executeUpdate();
		}
		// Settlement: the mirror of the original's row (opposite side, negated amount), tagged with
		// the reversal reference, in each table the flag names.
		for (String table : settlementTables(setTblFlag)) {
			String source = count(conn, "SELECT COUNT(*) FROM " + table + " WHERE TXNREF=? AND REVERSAL_REF_NO IS NULL", txnrefno) > 0
					? table : (SETTLED.equals(table) ? UNSETTLED : SETTLED);
			String sql = "INSERT INTO " + table + " (" + idColumn(table) + "," + SETTLEMENT_COLUMNS + ") SELECT " + sequence(table)
					+ ".NEXTVAL,USERID,TXNREF,EXTTXNREF,SERVICECODE,TXNAMOUNT,SYSDATE,IMPACTWALAC,WALFLOATAC,"
					+ "CASE SETDRCR WHEN 'D' THEN 'C' WHEN 'C' THEN 'D' ELSE SETDRCR END,-SETAMOUNT,CHANNEL,JREQUEST,JRESPONSE,'O',?,"
					+ "'rev-' || NARRATION,AMOUNT,FEE FROM " + source + " WHERE TXNREF=? AND REVERSAL_REF_NO IS NULL";
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				ps.setString(1, revrefno);
				ps.setString(2, txnrefno);
				ps.executeUpdate();
			}
		}
		return new Outcome(1, "SUCCESS");
	}

	/** S settled table, U unsettled table, B both, anything else (N, empty) none. */
	private static String[] settlementTables(String flag) {
		if ("S".equals(flag))
			return new String[] { SETTLED };
		if ("U".equals(flag))
			return new String[] { UNSETTLED };
		if ("B".equals(flag))
			return new String[] { SETTLED, UNSETTLED };
		return new String[0];
	}

	private static String idColumn(String table) {
		return SETTLED.equals(table) ? "SETID" : "UNSETID";
	}

	private static String sequence(String table) {
		return SETTLED.equals(table) ? "WAL_SET_SEQ" : "WAL_UNSET_SEQ";
	}

	/**
	 * A jbody field of the request text. The caller cuts the text to 3999 characters, so when it no
	 * longer parses, the first "key":"value" pair in it is taken.
	 */
	private static String requestField(String vjrequest, String key) {
		if (vjrequest == null)
			return null;
		try {
			JSONObject jbody = new JSONObject(vjrequest).optJSONObject("jbody");
			return jbody == null || !jbody.has(key) ? null : jbody.getString(key);
		} catch (Exception e) {
			Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(vjrequest);
			return m.find() ? m.group(1) : null;
		}
	}

	private static long count(Connection conn, String sql, String value) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** H2 also calls a result-set function while preparing, only to learn its columns. */
	private static boolean isColumnList(Connection conn) throws SQLException {
		return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
	}

	private interface Work {
		Outcome run() throws SQLException;
	}

	/**
	 * Runs the work as one unit on the caller's session: on an auto-commit connection it commits or
	 * rolls back itself; inside the caller's transaction it rolls back to its own savepoint on a
	 * refusal, and commits only when the procedure commits.
	 */
	private static Outcome inTransaction(Connection conn, boolean commits, Work work) throws SQLException {
		boolean autoCommit = conn.getAutoCommit();
		Savepoint start = null;
		if (autoCommit)
			conn.setAutoCommit(false);
		else
			start = conn.setSavepoint();
		Outcome outcome;
		try {
			outcome = work.run();
		} catch (SQLException e) {
			outcome = new Outcome(-99, "Posting Failed: " + e.getMessage());
		}
		try {
			if (outcome.code < 0) {
				if (start == null)
					conn.rollback();
				else
					conn.rollback(start);
			} else if (autoCommit || commits) {
				conn.commit();
			}
		} finally {
			if (autoCommit)
				conn.setAutoCommit(true);
		}
		return outcome;
	}

	private static final class Outcome {
		final int code;
		final String message;

		Outcome(int code, String message) {
			this.code = code;
			this.message = message;
		}
	}

	/** One posting leg: account~>drcrflag~>amount~>txntype~>narration~>acctype. */
	private static final class Leg {
		final String account, drcr, txntype, narration, acctype;
		final BigDecimal amount;

		Leg(String account, String drcr, BigDecimal amount, String txntype, String narration, String acctype) {
			this.account = account;
			this.drcr = drcr;
			this.amount = amount;
			this.txntype = txntype;
			this.narration = narration;
			this.acctype = acctype;
		}

		static Leg parse(String entry) {
			String[] p = entry.split(SEP, -1);
			if (p.length < 6 || !("D".equals(p[1]) || "C".equals(p[1])))
				throw new IllegalArgumentException("leg [" + entry + "]");
			StringBuilder narration = new StringBuilder(p[4]);
			for (int k = 5; k < p.length - 1; k++)
				narration.append(SEP).append(p[k]);
			return new Leg(p[0], p[1], new BigDecimal(p[2]), p[3], narration.toString(), p[p.length - 1]);
		}
	}

	/** The balances the legs touch: locked, checked, then moved one leg at a time. */
	private static final class Ledger {
		private final Connection conn;
		private final Map<String, String> tables = new HashMap<String, String>();
		private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();

		Ledger(Connection conn) {
			this.conn = conn;
		}

		/** Locks every account (in account order), then refuses a missing account or a short wallet. */
		Outcome lockAndCheck(List<Leg> legs) throws SQLException {
			Map<String, String> acctypes = new HashMap<String, String>();
			for (Leg leg : legs)
				if (!acctypes.containsKey(leg.account))
					acctypes.put(leg.account, leg.acctype);
			for (String account : new TreeSet<String>(acctypes.keySet())) {
				String[] order = "S".equals(acctypes.get(account)) ? new String[] { SUSPENSE, COMMISSION, WALLET }
						: new String[] { WALLET, COMMISSION, SUSPENSE };
				for (String table : order) {
					try (PreparedStatement ps = conn.prepareStatement("SELECT BALANCE FROM " + table + " WHERE ACCT_NO=? FOR UPDATE")) {
						ps.setString(1, account);
						try (ResultSet rs = ps.executeQuery()) {
							if (rs.next()) {
								tables.put(account, table);
								balances.put(account, rs.getBigDecimal(1) == null ? BigDecimal.ZERO : rs.getBigDecimal(1));
								break;
							}
						}
					}
				}
				if (!tables.containsKey(account))
					return new Outcome(-97, "Error in Updating balance: no account [" + account + "]");
			}
			Map<String, BigDecimal> netDebit = new HashMap<String, BigDecimal>();
			for (Leg leg : legs) {
				BigDecimal net = netDebit.containsKey(leg.account) ? netDebit.get(leg.account) : BigDecimal.ZERO;
				netDebit.put(leg.account, "D".equals(leg.drcr) ? net.add(leg.amount) : net.subtract(leg.amount));
			}
			for (Map.Entry<String, BigDecimal> e : netDebit.entrySet())
				if (isWallet(e.getKey()) && e.getValue().signum() > 0 && balances.get(e.getKey()).compareTo(e.getValue()) < 0)
					return new Outcome(-51, "Insufficient Fund");
			return null;
		}

		boolean isWallet(String account) {
			String table = tables.get(account);
			return WALLET.equals(table) || COMMISSION.equals(table);
		}

		/** Applies the leg to its account and answers the balance after it. */
		BigDecimal move(Leg leg) throws SQLException {
			BigDecimal balance = balances.get(leg.account);
			balance = "D".equals(leg.drcr) ? balance.subtract(leg.amount) : balance.add(leg.amount);
			balances.put(leg.account, balance);
			try (PreparedStatement ps = conn.prepareStatement("UPDATE " + tables.get(leg.account) + " SET BALANCE=? WHERE ACCT_NO=?")) {
				ps.setBigDecimal(1, balance);
				ps.setString(2, leg.account);
				ps.executeUpdate();
			}
			return balance;
		}
	}
}
