/*
 * Manages cardless withdrawal tokens stored in WALLET_CARDLESS_TBL: issuing a token after a
 * balance check, reporting and expiring its status, and cancelling it. A token row keeps its
 * creation time in milliseconds in TOKENLIFE, and each age check compares the current time minus
 * that value against TOKEN_LIFE. getToken lends one connection to insertToken and then commits or
 * rolls back based on its return code. getTokenStatus, cancel, updateStatus and validateToken each
 * open their own connection. Status letters used here include O for open, E for expired and X for
 * cancelled; getTokenStatus adds N for no row and U for a failed lookup.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class CardlessWithdwral {
	/**
	 * Token lifetime in milliseconds: 3*60*1000 = 180000, three minutes, compared against the age
	 * derived from TOKENLIFE.
	 */
	public static long TOKEN_LIFE=3*60*1000L;
	/**
	 * Wrong-token limit; validateToken compares TRYCOUNT against it with a strict greater-than.
	 */
	public static long MAX_TRY_COUNT=3;

	/**
	 * One shared generator supplies the digits of both tokens and OTPs.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * For servicecode INGETTOKEN it generates a six-digit token and a four-digit OTP and writes
	 * them into the request's jbody before inserting. Any other servicecode reuses jbody.token,
	 * but insertToken still reads jbody.otp, so the caller must supply it. The token is returned
	 * only with code 00.
	 */
	public static JSONObject getToken(
			JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		Connection conn = null;
		try {
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "Internal Error");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			String gentoken = "";
			String otp = "";
			if ("INGETTOKEN".equals(jbody
					.getString("servicecode"))) {
				gentoken = jtoken();
				otp = jotp();
				jbody.put("otp", otp);
				jbody.put("token", gentoken);
				// jbody was already changed in place, so insertToken, which reads jrequest.jbody,
				// sees otp and token; the extra "body" key is read nowhere in this file.
				jrequest.put("body", jbody);
			} else {
				gentoken = jbody.getString("token");
			}
			// commit and rollback below act as a transaction only if this connection has
			// auto-commit off; this method does not set that itself.
			conn = ConnectionHelper.getConnection();
			System.out.println(conn);
			String respcode = insertToken(jrequest,
					conn);
			if ("00".equals(respcode)) {
				boolean smsflow = true;
				if (smsflow) {
					jresponse.put("respcode", "00");
					jresponse.put("respdesc", "Success");
					jresponse.put("token", gentoken);
					conn.commit();
				} else {
					jresponse.put("respcode", "02");
					jresponse.put("respdesc",
							"SMS Flow Exception");
					try {
						conn.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				// insertToken returns 01 after an exception, 02 for low balance, 03 for an unknown
				// account and 04 when no row was inserted; each is echoed with its own
				// description.
				switch (respcode) {
				case "01":
					jresponse.put("respcode", "01");
					jresponse.put("respdesc",
							"Issue in Token Generation");
					break;
				case "02":
					jresponse.put("respcode", "02");
					jresponse.put("respdesc",
							"Insufficient Balance");
					break;
				case "03":
					jresponse.put("respcode", "03");
					jresponse.put("respdesc",
							"Customer does not exists");
					break;
				case "04":
					jresponse.put("respcode", "04");
					jresponse.put("respdesc",
							"problem in token insertion");
					break;
				}
				try {
					// Discards any partial insert before the connection is closed in finally.
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} catch (JSONException | SQLException e) {
			// conn is still null when the failure came before getConnection, for example a request
			// without jbody.
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeConnection(conn);
		}

		return jresponse;
	}
	/**
	 * Turns getTokenStatus's letter into a response. Not found, expired, open and cancelled all
	 * return code 00 with the state in respdesc, and only U gives 01. A letter not listed, such as
	 * C, keeps the preset 01 response.
	 */
	public static JSONObject getStatus(
			JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "01");
			jresponse.put("respdesc",
					"Unknown Exception");
			String status=getTokenStatus(jrequest);
			System.out.println("response status "+status);
			switch (status) {
			
			case "N":
				jresponse.put("respcode",
						"00");
				jresponse.put("respdesc",
						"Token Does Not Exists");
				break;
			case "E":
				jresponse.put("respcode",
						"00");
				jresponse.put("respdesc",
						"expired");
				break;
				
			case "O":
				jresponse.put("respcode",
						"00");
				jresponse.put("respdesc",
						"open");
				break;	
			case "X":
				jresponse.put("respcode",
						"00");
				jresponse.put("respdesc",
						"cancelled");
				break;
			case "U":
				jresponse.put("respcode",
						"01");
				jresponse.put("respdesc",
						"Unknown Exception");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;

	}
	public static JSONObject validateTokenPin(
			JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();

		return jresponse;

	}
	/**
	 * Returns 00 when cancel changed a row. Returns 02 otherwise, which covers a wrong token or
	 * user, an expired or already closed token, and a database error inside cancel.
	 */
	public static JSONObject cancelToken(
			JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		try {
			jresponse.put("respcode", "01");
			jresponse.put("respdesc",
					"Unknown Exception");
			boolean cancelled=cancel(jrequest);
			System.out.println("response "+cancelled);
			if(cancelled) {
				jresponse.put("respcode",
						"00");
				jresponse.put("respdesc",
						"Token Cancelled Successfully");}
				else {
					jresponse.put("respcode",
							"02");
					jresponse.put("respdesc",
							"Token Used/Expired/Not Exists");
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jresponse;

	}
	
		/**
		 * Uses the caller's connection without committing or closing it, so transaction control
		 * stays with getToken. Requires jheader userid, channel and clientid, and jbody
		 * servicecode, draccount, txnamount, txnrefno, otp, token, mobileno and tpmobileno; a
		 * missing key returns the default 01.
		 */
		public static String insertToken(
			JSONObject jrequest,
			Connection conn) {
		String response = "01";
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			JSONObject jheader = jrequest
					.getJSONObject("jheader");
			JSONObject jbody = jrequest
					.getJSONObject("jbody");
			String userid = jheader
					.getString("userid");
			String channel = jheader
					.getString("channel");
			String clientid = jheader
					.getString("clientid");
			String servicecode = jbody
					.getString("servicecode");
			String account = jbody
					.getString("draccount");
			String amount = jbody
					.getString("txnamount");
			String txnrefno = jbody
					.getString("txnrefno");
			String otp = jbody
					.getString("otp");
			String token = jbody
					.getString("token");
			String mobileno = jbody
					.getString("mobileno");
			String tpmobileno = jbody
					.getString("tpmobileno");

			String query = "select ACCT_NAME,ACCT_NO,BALANCE from WALLET_ACCT_DATA where ACCT_NO=?";
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, account);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Amount and balance are compared as BigDecimal. Example: balance 1500 and amount
				// 1000 give compareTo 1 and the insert goes ahead; an amount equal to the balance
				// is also accepted.
				BigDecimal tokenamt = new BigDecimal(
						amount);
				BigDecimal curbal = new BigDecimal(
						rs.getString("BALANCE"));

				if (curbal.compareTo(tokenamt) >= 0) {
					String insertQuery = "insert into WALLET_CARDLESS_TBL (CID,USERID,WALACCOUNT,AMOUNT,TXNREFID,SERVICECODE, TOKEN_REQ_DTTM,TOKENLIFE,STATUS,CHANNEL,OTP,INITIATOR,TOKEN,MOBILENO,TPMOBILENO) values(WALLET_CARDLESS_SEQ.NEXTVAL,?,?,?,?,?,sysdate,?,?,?,?,?,?,?,?)";
					pstmt3 = conn.prepareStatement(
							insertQuery);
					pstmt3.setString(1, userid);
					pstmt3.setString(2,
							account);
					pstmt3.setString(3, amount);
					pstmt3.setString(4,
							txnrefno);
					pstmt3.setString(5,
							servicecode);
					// TOKENLIFE stores the creation time in epoch milliseconds, not a duration;
					// readers subtract it from the current time to get the token's age.
					pstmt3.setLong(6, System
							.currentTimeMillis());
					// New tokens start in the open state O, which getTokenStatus and validateToken
					// look for.
					pstmt3.setString(7, "O");
					pstmt3.setString(8, channel);
					pstmt3.setString(9, otp);
					pstmt3.setString(10, clientid);
					pstmt3.setString(11, token);
					pstmt3.setString(12,
							mobileno);
					pstmt3.setString(13,
							tpmobileno);
					int resp = pstmt3
							.executeUpdate();
					// Any positive update count is treated as a successful insert.
					if (resp > 0)
						response = "00";
					else
						response = "04";
				} else {
					response = "02";
				}
			} else {
				response = "03";
			}
		} catch (SQLException | JSONException ex) {
			ex.printStackTrace();
		} finally {
			// Only the result set and the two statements are closed; the connection belongs to the
			// caller.
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper
					.closePreparedStatement(
							pstmt);
			ConnectionHelper
					.closePreparedStatement(
							pstmt3);
		}
		return response;
	}

	/**
	 * Reads userid and token from the top level of jrequest, not from jheader and jbody like the
	 * other methods. It takes the user's newest open token, checks its age and value, and prints
	 * which step applies: match, wrong token below or above MAX_TRY_COUNT, or expired. Nothing is
	 * updated and valid is never changed, so the result is false.
	 */
	public static boolean validateToken(
			JSONObject jrequest) {
		boolean valid = false;
		Connection conn = null;
		PreparedStatement pstmt3 = null;
		ResultSet rs = null;
		try {
			String tokenQuery = "select TOKEN,TOKENLIFE,TRYCOUNT from WALLET_CARDLESS_TBL where STATUS='O' "
					+ " and USERID=? ORDER BY TOKEN_REQ_DTTM DESC";
			conn = ConnectionHelper
					.getConnection();
			pstmt3 = conn.prepareStatement(
					tokenQuery);
			pstmt3.setString(1, jrequest
					.getString("userid"));
			rs = pstmt3.executeQuery();
			if (rs.next()) {
				String intoken = rs
						.getString("TOKEN");
				long tokenlife = rs.getLong(
						"TOKENLIFE");
				long currenttime = System
						.currentTimeMillis();
				int trycount = rs.getInt(
						"TRYCOUNT");
				// Example: a token created at 1,000,000 ms and checked at 1,150,000 ms is 150,000
				// ms old, within 180,000, so it is live; checked at 1,200,000 it has expired.
				if ((currenttime
						- tokenlife) <= TOKEN_LIFE) {
					if (intoken.equals(
							jrequest.getString(
									"token"))) {
						System.out.println(
								"dr cusomer cr cardless suspension");
				
					} else {
						// With MAX_TRY_COUNT 3, a count of 3 still takes the update-count branch;
						// only 4 or more reaches the limit branch.
						if (trycount > MAX_TRY_COUNT) {
							System.out.println(
									"update M // count reached More ");
						} else
							System.out.println(
									"update count");
					}
				} else {
					System.out.println(
							"update status to E Expired");
				}
			}
		} catch (SQLException | JSONException ex) {
			ex.printStackTrace();
		} finally {
			ConnectionHelper.closeResultSet(rs);
			ConnectionHelper
					.closePreparedStatement(
							pstmt3);
			ConnectionHelper
					.closeConnection(conn);
		}
		return valid;
	}

	/**
	 * Sets STATUS on every row matching token and user, whatever its current status, and returns
	 * true when at least one row changed. It never calls commit, so whether the change persists
	 * depends on the connection's auto-commit setting.
	 */
	public static boolean updateStatus(
			String status, String token,
			String userid) {
		boolean updated = false;
		Connection conn = null;
		PreparedStatement pstmt3 = null;
		try {
			String statusQuery = "update WALLET_CARDLESS_TBL set STATUS=?"
					+ " where  TOKEN=? and USERID=?";
			conn = ConnectionHelper
					.getConnection();
			pstmt3 = conn.prepareStatement(
					statusQuery);
			pstmt3.setString(1, status);
			pstmt3.setString(2, token);
			pstmt3.setString(3, userid);
			int resp = pstmt3.executeUpdate();
			if (resp > 0)
				updated = true;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		finally {
			ConnectionHelper
					.closePreparedStatement(
							pstmt3);
			ConnectionHelper
					.closeConnection(conn);
		}
		return updated;
	}

	/**
	 * Returns the stored status of the newest row for jbody.token and jheader.userid, N when no
	 * row matches, or U on a database or JSON error. If that row is older than TOKEN_LIFE, it runs
	 * the expiry update and commits. The result becomes E only if a row changed, so an old
	 * cancelled token still reports X.
	 */
	public static String getTokenStatus(
			JSONObject jrequest){
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null;
		String respstatus = "U";
		try {
			JSONObject jheader = jrequest
					.getJSONObject("jheader");
			JSONObject jbody = jrequest
					.getJSONObject("jbody");
			String userid = jheader
					.getString("userid");
			conn = ConnectionHelper
					.getConnection();
			// Auto-commit is turned off so the expiry update is applied by the explicit commit and
			// can be rolled back in the catch.
			conn.setAutoCommit(false);
			String statusQuery = "select status,TOKENLIFE from WALLET_CARDLESS_TBL where token=? and userid=?"
					+ " order by TOKEN_REQ_DTTM DESC";
			// status='O' keeps expiry from touching closed or cancelled rows; the update covers
			// every matching open row, not just the newest.
			String statusUpdateQuery = "update WALLET_CARDLESS_TBL set status='E' "
					+ "where token=? and userid=? and status='O'";
			pstmt = conn.prepareStatement(
					statusQuery);
			pstmt.setString(1, jbody
					.getString("token"));
			pstmt.setString(2, userid);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				String status = rs
						.getString(1);
				System.out.println(
						"status -" + status);
				long tokenlife = rs
						.getLong(2);
				long currenttime = System
						.currentTimeMillis();
				// The stored letter is passed through unchanged unless the expiry update below
				// replaces it.
				respstatus = status;
				// an open token past its lifetime is marked expired
				if ((currenttime
						- tokenlife) > TOKEN_LIFE) {
					pstmt1 = conn
							.prepareStatement(
									statusUpdateQuery);
					pstmt1.setString(1,
							jbody.getString(
									"token"));
					pstmt1.setString(2,
							userid);
					int resp = pstmt1
							.executeUpdate();
					conn.commit();
					System.out.println(
							"resp--->" + resp);
					if (resp > 0) {
						respstatus = "E";
					}
				}
				System.out.println(
						"End Status-" + respstatus);
			} else {
				respstatus = "N";
			}

		} catch (SQLException
				| JSONException ex) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		}
		finally {
			ConnectionHelper
					.closeResultSet(rs);
			ConnectionHelper
					.closeStatement(
							pstmt);
			ConnectionHelper
					.closeStatement(
							pstmt1);
			ConnectionHelper
					.closeConnection(conn);

		}
		return respstatus;
	}

	/**
	 * Cancels in one update: the row must match token and user, must not already be E, C or X, and
	 * must have TOKENLIFE at or after now minus TOKEN_LIFE, that is, be at most three minutes old.
	 * Returns true when a row changed; on an error it rolls back and returns false.
	 */
	public static boolean cancel(
			JSONObject jrequest) {
		Connection conn = null;
		PreparedStatement pstmt1 = null;
		boolean respstatus = false;
		try {
			JSONObject jheader = jrequest
					.getJSONObject("jheader");
			JSONObject jbody = jrequest
					.getJSONObject("jbody");
			String userid = jheader
					.getString("userid");
			conn = ConnectionHelper
					.getConnection();
			conn.setAutoCommit(false);			
			String statusUpdateQuery = "update WALLET_CARDLESS_TBL set status='X',SERVICECODE='CANCELTOKEN',VALIDATION_REQ_DTTM=sysdate where token=? and userid=? and status not in('E','C','X') and TOKENLIFE>=?";
			pstmt1 = conn.prepareStatement(
							statusUpdateQuery);
			pstmt1.setString(1, jbody
							.getString("token"));
					pstmt1.setString(2, userid);
					// Example: at now = 1,200,000 ms the bound is 1,020,000, so a token created at
					// 1,050,000 can be cancelled and one created at 1,000,000 cannot.
					pstmt1.setLong(3, System
							.currentTimeMillis() - TOKEN_LIFE);
					int resp = pstmt1
							.executeUpdate();
					conn.commit();
					System.out.println(
							"resp--->" + resp);
					if (resp > 0) {
						respstatus = true;
					}

		} catch (SQLException
				| JSONException ex) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		}
		finally {
			ConnectionHelper
					.closeStatement(
							pstmt1);
			ConnectionHelper
					.closeConnection(conn);

		}
		return respstatus;
	}

	/**
	 * nextInt(1000000) gives 0 to 999999, and padding keeps leading zeros, so 4521 becomes 004521.
	 */
	public static String jtoken() {
		return justtify(6, '0',
				RANDOM.nextInt(1000000) + "");
	}

	/**
	 * Four-digit OTP from 0000 to 9999; for example, 7 becomes 0007.
	 */
	public static String jotp() {
		return justtify(4, '0',
				RANDOM.nextInt(10000) + "");
	}

	// left-pads id with ch up to len characters
	public static String justtify(int len,
			char ch, String id) {
		StringBuilder sb = new StringBuilder();
		// When id already has len or more characters, the loop does not run and id is returned
		// unchanged, never truncated.
		for (int i = 0; i < (len
				- id.length()); i++) {
			sb.append(ch);
		}
		sb.append(id);
		return sb.toString();
	}

	/**
	 * Builds a sample INGETTOKEN request with an account, an amount and both mobile numbers, then
	 * prints getToken's response; the narration fields are read by no method here.
	 */
	public static void main(String[] args) {
		JSONObject jrequest = new JSONObject();

		try {
			JSONObject jheader = new JSONObject();
			jheader.put("userid", "testuser");
			jheader.put("flowid", System
					.currentTimeMillis() + "");
			jheader.put("channel", "USSD");
			jheader.put("requesttype",
					"CARDLESS");
			jheader.put("nanotime",
					System.nanoTime() + "");
			jheader.put("clientid", "OWN");

			JSONObject jbody = new JSONObject();
			jbody.put("txnrefno", System
					.currentTimeMillis() + "");
			jbody.put("draccount",
					"1634096912");
			jbody.put("txnamount", "1000");
			jbody.put("mobileno",
					"2340987654321");
			jbody.put("tpmobileno",
					"2341234567890");
			jbody.put("servicecode",
					"INGETTOKEN");
			jbody.put("crnarration",
					"cr narration");
			jbody.put("drnarration",
					"dr narration");
			jbody.put("feenarration",
					"fee narration");

			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(
					"Request-" + jrequest);
			System.out.println(getToken(
					jrequest));
		} catch (Exception je) {
			je.printStackTrace();
		}
	}

}
