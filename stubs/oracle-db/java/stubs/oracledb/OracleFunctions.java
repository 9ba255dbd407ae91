package stubs.oracledb;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;

import org.h2.util.DateTimeUtils;
import org.h2.util.JSR310Utils;
import org.h2.value.Value;
import org.h2.value.ValueDate;
import org.h2.value.ValueInterval;
import org.h2.value.ValueNull;
import org.h2.value.ValueTimestamp;
import org.h2.value.ValueTimestampTimeZone;

/**
 * Stand-in for Oracle's own SQL functions where H2 (Oracle mode) lacks them or answers otherwise:
 * <ul>
 * <li>TO_NUMBER(x): H2 has none;</li>
 * <li>ROUND(x[, n]): Oracle's DATE - DATE is a NUMBER of days, H2's is an INTERVAL that its ROUND
 * rejects (TokenServiceHelper.validateToken: round((sysdate-REQ_DTTM)*24*60));</li>
 * <li>TRUNC(date[, fmt]): H2's TRUNC takes no format (Commision: trunc(sysdate,'mm')).</li>
 * </ul>
 * Registered in oracle-db.sql under the built-in names (the URL sets BUILTIN_ALIAS_OVERRIDE=TRUE).
 * <p>
 * H2 fixes the SQL type of an alias by its Java return type, the same for every argument. So ROUND
 * and TO_NUMBER answer NUMBER (as Oracle does for numbers and date differences), and TRUNC answers
 * DATE, so that it compares with DATE columns, SYSDATE and other TRUNCs and takes date arithmetic.
 * TRUNC of a number or of a date difference (a NUMBER in Oracle) and ROUND of a date (a DATE in
 * Oracle) cannot be given with the right type and are refused with an error.
 * Numbers come back as Oracle prints them: no trailing zeros.
 */
public class OracleFunctions {

	/** TO_NUMBER(x): a number, or a text holding one ('' is NULL). */
	public static BigDecimal toNumber(Value v) throws SQLException {
		return oracleNumber(number(v, "TO_NUMBER"));
	}

	/** ROUND(x): to a whole number, halves away from zero. */
	public static BigDecimal round(Value v) throws SQLException {
		return round(v, null);
	}

	/** ROUND(x, n): to n decimal places (n may be negative); a date difference counts in days. */
	public static BigDecimal round(Value v, Value places) throws SQLException {
		BigDecimal d = number(v, "ROUND");
		if (d == null || places == ValueNull.INSTANCE)
			return null;
		return oracleNumber(d.setScale(places == null ? 0 : places.getInt(), RoundingMode.HALF_UP));
	}

	/** TRUNC(date): midnight of the date's day. */
	public static LocalDateTime trunc(Value v) throws SQLException {
		return trunc(v, null);
	}

	/**
	 * TRUNC(date, fmt): the start of the year (YYYY, YEAR, YY, Y, SYYYY, SYEAR, YYY), quarter (Q),
	 * month (MM, MON, MONTH, RM), ISO week (IW, Monday), week (DAY, DY, D: Sunday), day (DD, DDD, J),
	 * hour (HH, HH12, HH24) or minute (MI) holding the date.
	 */
	public static LocalDateTime trunc(Value v, Value format) throws SQLException {
		if (v == ValueNull.INSTANCE || format == ValueNull.INSTANCE)
			return null;
		LocalDateTime t = dateTime(v);
		LocalDateTime day = t.toLocalDate().atStartOfDay();
		String fmt = format == null ? "DD" : format.getString().trim().toUpperCase();
		switch (fmt) {
		case "SYYYY": case "YYYY": case "YEAR": case "SYEAR": case "YYY": case "YY": case "Y":
			return day.withDayOfYear(1);
		case "Q":
			return day.withDayOfMonth(1).withMonth((t.getMonthValue() - 1) / 3 * 3 + 1);
		case "MONTH": case "MON": case "MM": case "RM":
			return day.withDayOfMonth(1);
		case "IW":
			return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		case "DAY": case "DY": case "D":
			return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		case "DDD": case "DD": case "J":
			return day;
		case "HH": case "HH12": case "HH24":
			return t.withMinute(0).withSecond(0).withNano(0);
		case "MI":
			return t.withSecond(0).withNano(0);
		default:
			throw new SQLException("ORA-01898: too many precision specifiers (TRUNC format '" + fmt + "')", "22023");
		}
	}

	/** A number from a number, a numeric text or a date difference (in days); null for NULL or ''. */
	private static BigDecimal number(Value v, String function) throws SQLException {
		if (v == null || v == ValueNull.INSTANCE)
			return null;
		if (v instanceof ValueInterval) {
			Duration d = JSR310Utils.valueToDuration(v);
			return BigDecimal.valueOf(d.getSeconds()).add(BigDecimal.valueOf(d.getNano(), 9))
					.divide(BigDecimal.valueOf(86400), 30, RoundingMode.HALF_UP);
		}
		if (v instanceof ValueTimestamp || v instanceof ValueDate || v instanceof ValueTimestampTimeZone)
			throw new SQLException(function + " of a date is not supported by the stand-in: its " + function
					+ " answers a NUMBER", "22018");
		String text = v.getString().trim();
		if (text.isEmpty())
			return null;
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new SQLException("ORA-01722: invalid number '" + text + "'", "22018");
		}
	}

	private static LocalDateTime dateTime(Value v) throws SQLException {
		long dateValue, nanos = 0;
		if (v instanceof ValueTimestamp) {
			dateValue = ((ValueTimestamp) v).getDateValue();
			nanos = ((ValueTimestamp) v).getTimeNanos();
		} else if (v instanceof ValueTimestampTimeZone) {
			dateValue = ((ValueTimestampTimeZone) v).getDateValue();
			nanos = ((ValueTimestampTimeZone) v).getTimeNanos();
		} else if (v instanceof ValueDate) {
			dateValue = ((ValueDate) v).getDateValue();
		} else {
			throw new SQLException("TRUNC of a " + v.getType() + " is not supported by the stand-in: its TRUNC"
					+ " answers a DATE", "22018");
		}
		return LocalDateTime.of(DateTimeUtils.yearFromDateValue(dateValue), DateTimeUtils.monthFromDateValue(dateValue),
				DateTimeUtils.dayFromDateValue(dateValue), 0, 0).plusNanos(nanos);
	}

	/** Oracle keeps no trailing zeros: 30.000 is 30, 12.50 is 12.5. */
	private static BigDecimal oracleNumber(BigDecimal d) {
		if (d == null)
			return null;
		d = d.stripTrailingZeros();
		return d.scale() < 0 ? d.setScale(0) : d;
	}
}
