/*
 * Routes a request by jbody.servicecode. The listed agent codes all go to
 * PostEntiresManager.genericPostingData; any other code is logged through
 * LogTransaction.logException with "99", and that result is returned. When the posting result
 * carries a respcode other than "xx", the transaction is logged and returned.
 */
package com.dorvenex.wallet.txn;

import com.dorvenex.wallet.core.service.CustSuspenseAccountInfo;
import com.dorvenex.wallet.core.service.ErrorConstants;
import com.dorvenex.wallet.support.service.LogTransaction;
import com.dorvenex.wallet.support.service.TransactionsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TxnManager extends TransactionsHelper implements CustSuspenseAccountInfo, ErrorConstants {

	public static JSONObject call(JSONObject jrequest) {
		JSONObject jposting = new JSONObject();
		String servicecode = "-";
		try {
			// Preset failure code, returned if servicecode is missing or a JSON read fails.
			jposting.put("respcode", "01");
			jposting.put("respdesc", "Txn Manager Expection");

			JSONObject jbody = jrequest.getJSONObject("jbody");
			servicecode = jbody.getString("servicecode");

			switch (servicecode) {
			/**
			 * AGENT --START
			 */
			case "AGNCRDFTXNOWN":
			case "AGNCRDFTXNOTH":
			case "AGNCRDCSHWTDOWN":
			case "AGNCRDCSHWTDOTH":
			
			case "AGN2OWNAC":
			case "WALAGNOTBANK":
			case "WALAGNOWNBANK":
			case "AGN2AGNWAL":
				
			case "AGNMERCHTXN":
			case "AGNMERNIBSPAY":
			
			case "AGCASHDEP":
			case "AGCASHWTHD":

			case "AGENTBONUS":
			case "AGENTFUND":
			case "AGNPAYBILLAIRTIME":
			case "WALPAYBILLAGN":
			case "AGNCORALPAY":
			case "AGNUSSDAIRTIME":
				jposting = PostEntiresManager.genericPostingData(jrequest);
				break;

				
			/**
			 * AGENT -- ENd
			 */
			default:
				return LogTransaction.logException("99", "TxnManager|Improper Servicecode Call", jrequest, jposting,
						null);
			}
			// A result of "xx" skips LogTransaction.call and falls through to the final return.
			if (!"xx".equals(jposting.getString("respcode"))) {
				LogTransaction.call(jrequest, jposting);
				return jposting;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jposting;
	}

	/**
	 * Prints a marker only; no routing is exercised.
	 */
	public static void main(String[] args) {
		System.out.println("->");
	}
}
