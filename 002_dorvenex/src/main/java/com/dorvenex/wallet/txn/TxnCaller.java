/*
 * Stamps the request with a start time, the "AGENT" customer type and a log prefix, then validates
 * it and posts entries only when validation answers "xx". Any exception replaces the response with
 * respcode "98".
 */
package com.dorvenex.wallet.txn;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TxnCaller {
	private static Logger log = Logger.getLogger(TxnCaller.class);

	public static JSONObject process(JSONObject jrequest) {
		long stime = System.currentTimeMillis();
		JSONObject jresponse = new JSONObject();
		String jlog = "";
		try {
			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			jheader.put("stime", stime);
			jbody.put("custtype", "AGENT");
			// Builds a prefix of the form userid|txnrefno||flowid|, with an empty slot between
			// txnrefno and flowid.
			jlog = jheader.getString("userid") + "|" +

					jbody.getString("txnrefno") + "|" + "|" + jheader.getString("flowid") + "|";
			jheader.put("jlog", jlog);
			System.out.println(jlog + "jrequest->" + jrequest);
	
			jresponse = TransactionBase.validate(jrequest);

			// "xx" means validation passed; any other code is returned to the caller unchanged,
			// without posting.
			if (!"xx".equals(jresponse.getString("respcode"))) {
				return jresponse;
			}
			log.debug(jlog + "AVALTUT->" + (System.currentTimeMillis() - stime) + "|<-");
			jresponse = TransactionMain.postAccountEntries(jrequest);

		} catch (Exception e) {
			e.printStackTrace();
			jresponse = new JSONObject();
			jresponse.put("respcode", "98");
			jresponse.put("respdesc", "Service Internal Error");
		}

		return jresponse;
	}

}
