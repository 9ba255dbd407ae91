/*
 * Entry point for posting account entries, run in two stages. TxnManager.call runs first.
 * TransactionBase.postAccountEntries runs on the same request only when the first stage answers
 * "xx". Each stage is timed and logged with the request's jlog prefix.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.core.service.QueryBase;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionMain extends TransactionsHelper implements QueryBase,ErrorConstants {

	private static Logger log = Logger.getLogger(TransactionMain.class);

	/**
	 * If TxnManager returns any code other than "xx", its response is returned unchanged and the
	 * second stage never runs.
	 */
	public static JSONObject postAccountEntries(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		String jlog = "";
		try {
			
			JSONObject jheader = jrequest.getJSONObject("jheader");
			// jlog is a required header key. If it is missing, the request goes down the exception
			// path and the log prefix stays empty.
			jlog = jheader.getString("jlog");
			log.debug(jlog+"jrequest->" + jrequest);
			
			jresponse = TxnManager.call(jrequest);
			
			// The logged figure is milliseconds since entry. For example, a stime of 1000 and a
			// current time of 1250 logs 250.
			log.debug(jlog+"BBCTUT->" + (System.currentTimeMillis()-stime) +"|TxnManager|jresponse->" + jresponse);
			
			if("xx".equals(jresponse.getString("respcode"))){
				jresponse = TransactionBase.postAccountEntries(jrequest);
			}
		} catch (Exception e) {
			try {
				jresponse.put("respcode", "11");
				jresponse.put("respdesc", "txns generation exception");	
			} catch (JSONException e1) {				
				e1.printStackTrace();
			}
			log.debug(jlog+"ENDTUT->" + (System.currentTimeMillis()-stime) +"|Main|Exception->" + e.getMessage());
			return LogTransaction.logException("11", e.getMessage(), jrequest, jresponse, null);
		}
		log.debug(jlog+"ENDTUT->" + (System.currentTimeMillis()-stime) +"|jresponse->" + jresponse);
		return jresponse;
	}
}
