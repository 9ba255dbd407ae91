/*
 * Runs the limit and fee checks for a wallet request and turns each outcome into a JSON response
 * with respcode and respdesc. agent runs the limit check and then the fee lookup on a connection
 * the caller passes in, while checkLimit, checkFee and checkFeev2 each open their own connection
 * and run only one check. Every method presets code 49 so that a caught exception returns that
 * code. Every failed check rolls back and closes the connection, records the request and response
 * through LogTransaction.call, and returns the check's own code and description.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.unionbank.product.FeeDetails;
import com.dorvenex.wallet.product.LimitValidation;
import com.dorvenex.wallet.core.service.ServiceImpl;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitFee {

	/**
	 * The limit check must pass before fees are looked up. On success the connection is left open
	 * and uncommitted for the caller, and the fee details are written into the caller's request
	 * body under feeinfo, so later steps read them from there.
	 */
	public static JSONObject agent(JSONObject jrequest,Connection con) {

		JSONObject jresponse = new JSONObject();

		try {
			// Preset failure code; it stays in the response if anything below throws, since the
			// catch only prints the trace.
			jresponse.put("respcode", "49");
			jresponse.put("respdesc", "Limit-Fee Exception");
			JSONObject limitInfo = LimitValidation.limitCheck(jrequest,con);

			// A non-00 limit result ends the request: the caller's connection is rolled back and
			// closed here, so the caller must not keep using it.
			if (!"00".equals(limitInfo.getString("respcode"))) {
				try {
					// Roll back transactions
					con.rollback();
					// Close connection
					ConnectionHelper.closeConnection(con);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				jresponse.put("respcode", limitInfo.getString("respcode"));
				jresponse.put("respdesc", limitInfo.getString("respdesc"));
				// The logged response already holds the limit result's code and description, so
				// the log row matches what is returned.
				final boolean isTxnLogged = LogTransaction.call(jrequest, jresponse);
				System.out.println("TXN jreq & jres logged?" + isTxnLogged);
				return jresponse;
			}
			
			System.out.println("Checking Fee...");
			
			JSONObject feeinfo=TransactionsHelper.getFees(jrequest);
			System.out.println("feeinfo-"+feeinfo);
			// Success is returned without adding feeinfo, so jbody has no feeinfo key in this
			// case.
			if(feeinfo==null) {//no fee for this request
				jresponse.put("respcode", "00");
				jresponse.put("respdesc", "OK");
				return jresponse;
			}
			if (!"00".equals(feeinfo.getString("respcode"))) {
				try {
					// Roll back transactions
					con.rollback();
					// Close connection
					ConnectionHelper.closeConnection(con);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				jresponse.put("respcode", feeinfo.getString("respcode"));
				jresponse.put("respdesc", feeinfo.getString("respdesc"));
				final boolean isTxnLogged = LogTransaction.call(jrequest, jresponse);
				System.out.println("TXN jreq & jres logged?" + isTxnLogged);
				return jresponse;
			}
			// This changes the caller's request object. If jbody is missing, getJSONObject throws
			// into the catch and code 49 is returned.
			jrequest.getJSONObject("jbody").put("feeinfo", feeinfo);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Limit-only variant that owns its connection: it opens one, and the finally block closes it
	 * on every path, including the early return after a failed check.
	 */
	public static JSONObject checkLimit(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		Connection con = null;
		try {
			jresponse.put("respcode", "49");
			jresponse.put("respdesc", "Limit Exception");

			con = ConnectionHelper.getConnection();

			JSONObject limitInfo = LimitValidation.limitCheck(jrequest,con);

			if (!"00".equals(limitInfo.getString("respcode"))) {
				try {
					// Roll back transactions
					con.rollback();
					// Close connection
					ConnectionHelper.closeConnection(con);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				jresponse.put("respcode", limitInfo.getString("respcode"));
				jresponse.put("respdesc", limitInfo.getString("respdesc"));
				final boolean isTxnLogged = LogTransaction.call(jrequest, jresponse);
				System.out.println("TXN jreq & jres logged?" + isTxnLogged);
				return jresponse;
			}

			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "OK");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;
	}
	/**
	 * Fee-only lookup through FeeDetails.getFeeDetails. The connection it opens is used only for
	 * the rollback on failure and is closed in finally. On success the fee details go into the
	 * response under feeinfo, not into the request.
	 */
	public static JSONObject checkFee(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		Connection con = null;
		try {
			jresponse.put("respcode", "49");
			jresponse.put("respdesc", "Fee Exception");

			con = ConnectionHelper.getConnection();

			JSONObject feeInfo = FeeDetails.getFeeDetails(jrequest);

			if (!"00".equals(feeInfo.getString("respcode"))) {
				try {
					// Roll back transactions
					con.rollback();
					// Close connection
					ConnectionHelper.closeConnection(con);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				jresponse.put("respcode", feeInfo.getString("respcode"));
				jresponse.put("respdesc", feeInfo.getString("respdesc"));
				final boolean isTxnLogged = LogTransaction.call(jrequest, jresponse);
				System.out.println("TXN jreq & jres logged?" + isTxnLogged);
				return jresponse;
			}

			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "ok");
			jresponse.put("feeinfo",feeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;
	}

	/**
	 * Same flow as checkFee, but the fee details come from getCommonModeFeeDetails.
	 */
	public static JSONObject checkFeev2(JSONObject jrequest) {

		JSONObject jresponse = new JSONObject();
		Connection con = null;
		try {
			jresponse.put("respcode", "49");
			jresponse.put("respdesc", "Fee Exception");

			con = ConnectionHelper.getConnection();

			JSONObject feeInfo = FeeDetails.getCommonModeFeeDetails(jrequest);

			if (!"00".equals(feeInfo.getString("respcode"))) {
				try {
					// Roll back transactions
					con.rollback();
					// Close connection
					ConnectionHelper.closeConnection(con);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				jresponse.put("respcode", feeInfo.getString("respcode"));
				jresponse.put("respdesc", feeInfo.getString("respdesc"));
				final boolean isTxnLogged = LogTransaction.call(jrequest, jresponse);
				System.out.println("TXN jreq & jres logged?" + isTxnLogged);
				return jresponse;
			}

			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "ok");
			jresponse.put("feeinfo",feeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ConnectionHelper.closeConnection(con);
		}
		return jresponse;
	}


	/**
	 * Builds a sample request with jheader and jbody and prints what ServiceImpl.walletLimitFee
	 * returns; the clock gives flowid and reqid fresh values on each run.
	 */
	public static void main(String[] args) {
		JSONObject jrequest = new JSONObject();
		try {

			JSONObject jheader = new JSONObject();
			jheader.put("userid", "2348011111114");
			jheader.put("flowid", String.valueOf(System.currentTimeMillis()));
			jheader.put("channel", "USSD");
			jheader.put("requesttype", "LIMFEE");
			jheader.put("reqid", String.valueOf(System.nanoTime()));


			JSONObject jbody = new JSONObject();
			jbody.put("servicecode", "ACLIMFEE");
			jbody.put("custmobno","2348000000001");
			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

			System.out.println(jrequest);
			ServiceImpl serviceImpl = new ServiceImpl();	
			System.out.println(serviceImpl.walletLimitFee(jrequest));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
