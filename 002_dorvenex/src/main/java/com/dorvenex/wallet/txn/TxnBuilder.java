/*
 * Turns a transaction request (a "jheader" and a "jbody") into posting data in one of two shapes.
 * separatorCall joins the fields into "~>"-separated strings, while jsonCall puts the same fields
 * into nested JSON objects. Both put vcommon, vjrequest, vtxnfin and vtxnpost under "jpost" and
 * set respcode "00" only after every required key has been read.
 */
package com.dorvenex.wallet.txn;

import org.json.JSONArray;
import org.json.JSONObject;

public class TxnBuilder {
	private static final String TXN_VERSION = "2.0";
	private static final String CUST_TYPE = "AGENT";

	/**
	 * Any missing required key or wrong type throws a JSONException, which is caught here; the
	 * empty response is then returned with no respcode.
	 */
	public static JSONObject separatorCall(JSONObject jrequest) {
		JSONObject jresponse = new JSONObject();
		try {

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			// Falls back to "Customer" when there is no feeinfo. If feeinfo has both keys,
			// "chargetype" wins over "chargeto".
			String chargetype = "Customer";
			if (jbody.has("feeinfo")) {
				JSONObject feeinfo = jbody.getJSONObject("feeinfo");
				System.out.println("feeinfo->" + feeinfo);
				if (feeinfo.has("chargetype")) {
					chargetype = feeinfo.getString("chargetype");
				} else if (feeinfo.has("chargeto")) {
					chargetype = feeinfo.getString("chargeto");
				}
			}

			JSONArray txns = jbody.getJSONArray("txns");

			// jtxncom must be present in the body
			jbody.getJSONObject("jtxncom");

			/*
			 * TXNREFNO~> userid~> channelcode~> curencycode~> servicecode~>
			 * flowid~> exttxnrefno~> txnexact~> txnnano~>
			 * custtype~> TXN_VERSION~> CHARGETYPE~> naration
			 */
			StringBuilder vcommon = new StringBuilder();
			// vtxnfin holds the financial fields in a fixed order, and vtxnpost holds one entry
			// per element of txns.
			StringBuilder vtxnfin = new StringBuilder();
			StringBuilder vtxnpost = new StringBuilder();

			vcommon.append(jbody.getString("txnrefno")).append("~>");
			vcommon.append(jheader.getString("userid")).append("~>");
			vcommon.append(jheader.getString("channel")).append("~>");
			vcommon.append(jbody.getString("curreny")).append("~>");
			vcommon.append(jbody.getString("servicecode")).append("~>");

			vcommon.append(jheader.getString("flowid")).append("~>");
			vcommon.append(jbody.getString("exttxnrefno")).append("~>");
			vcommon.append(jbody.getString("txnexactcode")).append("~>");
			vcommon.append(jbody.getString("txnnano")).append("~>");
			vcommon.append(CUST_TYPE).append("~>");
			vcommon.append(TXN_VERSION).append("~>");
			vcommon.append(chargetype).append("~>");
			// The narration field is the last field, so no separator follows it; when
			// "txnnarration" is absent, the literal "txn-narration" is used.
			vcommon.append(jbody.has("txnnarration") ? jbody.getString("txnnarration") : "txn-narration");

			// Fee is "0" only when feeinfo is absent. If feeinfo is present without "fee",
			// getString throws and the whole call fails.
			String fee = "0";
			if (jbody.has("feeinfo")) {
				fee = jbody.getJSONObject("feeinfo").getString("fee");
			}
			vtxnfin.append(jbody.getString("draccount")).append("~>");
			vtxnfin.append(jbody.getString("craccount")).append("~>");
			vtxnfin.append(jbody.getString("totalamt")).append("~>");
			vtxnfin.append("C").append("~>");
			vtxnfin.append(jbody.getString("txnamount")).append("~>");
			vtxnfin.append(fee).append("~>");
			// The seventh field is a fixed literal, not taken from the request.
			vtxnfin.append("9866094008").append("~>");
			vtxnfin.append(jbody.getString("crnarration")).append("~>");
			vtxnfin.append(jbody.getString("drnarration")).append("~>");
			vtxnfin.append(jbody.getString("feenarration")).append("~>");
			vtxnfin.append(jbody.has("originaccount") ? jbody.getString("originaccount") : "-");
			// Each entry is six fields joined by "~>" and ended by "<~". For example, two entries
			// give "A~>D~>10~>T~>n~>W<~B~>C~>10~>T~>n~>W<~", and the last "<~" is trimmed below.
			for (int i = 0; i < txns.length(); i++) {
				JSONObject txn = txns.getJSONObject(i);
				vtxnpost.append(txn.getString("account")).append("~>");
				vtxnpost.append(txn.getString("drcrflag")).append("~>");
				vtxnpost.append(txn.getString("amount")).append("~>");
				vtxnpost.append(txn.getString("txntype")).append("~>");
				vtxnpost.append(txn.getString("narration")).append("~>");
				vtxnpost.append(txn.getString("acctype")).append("<~");
			}
			// drop the trailing entry separator
			if (vtxnpost.length() > 3) {
				// Removes exactly the two characters of the final "<~". An empty txns array leaves
				// vtxnpost empty, so the length check skips the deletion.
				vtxnpost = vtxnpost.delete(vtxnpost.length() - 2, vtxnpost.length());
			}
			JSONObject jbuild = new JSONObject();
			jbuild.put("vcommon", vcommon.toString());
			// The whole request is carried along as its serialized string, so later steps see all
			// of its fields.
			jbuild.put("vjrequest", jrequest.toString());
			jbuild.put("vtxnfin", vtxnfin.toString());
			jbuild.put("vtxnpost", vtxnpost.toString());
			jresponse.put("jpost", jbuild);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "ok");
			return jresponse;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	/**
	 * Writes into the caller's jresponse and returns that same object. Respcode "91" is set first,
	 * so it is what remains if any required key is missing and an exception is caught.
	 */
	public static JSONObject jsonCall(JSONObject jrequest, JSONObject jresponse) {

		JSONObject jbuild = new JSONObject();
		try {
			jresponse.put("respcode", "91");
			jresponse.put("respdesc", "Exception while generating posting");

			JSONObject jheader = jrequest.getJSONObject("jheader");
			JSONObject jbody = jrequest.getJSONObject("jbody");
			JSONArray txns = jbody.getJSONArray("txns");
			System.err.println("txns-->" + txns);
			JSONObject vcommon = new JSONObject();
			JSONObject vtxnfin = new JSONObject();

			vcommon.put("txnrefno", jbody.getString("txnrefno"));
			vcommon.put("userid", jheader.getString("userid"));
			vcommon.put("channel", jheader.getString("channel"));
			vcommon.put("curreny", jbody.getString("curreny"));
			vcommon.put("servicecode", jbody.getString("servicecode"));
			vcommon.put("flowid", jheader.getString("flowid"));
			vcommon.put("exttxnrefno", jbody.getString("exttxnrefno"));
			vcommon.put("txnexactcode", jbody.getString("txnexactcode"));
			vcommon.put("txnnano", jbody.getString("txnnano"));
			vcommon.put("feescheme", jbody.has("feescheme") ? jbody.getString("feescheme") : "DEFAULT");

			String fee = "0";
			if (jbody.has("feeinfo")) {
				fee = jbody.getJSONObject("feeinfo").getString("fee");
			}
			vtxnfin.put("draccount", jbody.getString("draccount"));
			vtxnfin.put("craccount", jbody.getString("craccount"));
			vtxnfin.put("totalamt", jbody.getString("totalamt"));
			vtxnfin.put("txntype", "C");
			vtxnfin.put("txnamount", jbody.getString("txnamount"));
			vtxnfin.put("fee", fee);
			vtxnfin.put("feesuspense", "9866094008");
			// Debit, credit and fee narrations are all copied from the single "narration" key,
			// unlike separatorCall, which reads three separate keys.
			vtxnfin.put("drnarration", jbody.getString("narration"));
			vtxnfin.put("crnarration", jbody.getString("narration"));
			vtxnfin.put("feenarration", jbody.getString("narration"));
			vtxnfin.put("originaccount", jbody.has("originaccount") ? jbody.getString("originaccount") : "-");

			jbuild.put("vcommon", vcommon);
			jbuild.put("vjrequest", jrequest);
			jbuild.put("vtxnfin", vtxnfin);
			// The txns array is passed as it is, with no per-field flattening.
			jbuild.put("vtxnpost", txns);
			jresponse.put("jpost", jbuild);
			jresponse.put("respcode", "00");
			jresponse.put("respdesc", "ok");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jresponse;
	}
}
