/*
 * Removes cash-centre entries from a branch list held as JSON. main reads a JSON object from a
 * fixed file through removeCashcentersdata and stops if that returned null. Otherwise it prints
 * the result of removeCashcenters, which drops each "branchesdata" entry whose branchCode is in
 * CASH_CENTERS or whose branchName contains "CASH CENTRE". The class also has a helper that gives
 * a file's SHA1 digest in Base64, and a stamping check gated by the static ISSTAMPED flag.
 */
package com.dorvenex.source.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

public class CheckSum {
	
	/**
	 * Codes are kept as strings so that leading zeros, as in "098", match the JSON branchCode
	 * values exactly.
	 */
	public static List<String> CASH_CENTERS = new ArrayList<String>();
	static {
		CASH_CENTERS.add("338");
		CASH_CENTERS.add("262");
		CASH_CENTERS.add("098");
		CASH_CENTERS.add("046");
		CASH_CENTERS.add("212");
		CASH_CENTERS.add("328");
		CASH_CENTERS.add("270");
		CASH_CENTERS.add("197");
		CASH_CENTERS.add("147");
		CASH_CENTERS.add("454");
		CASH_CENTERS.add("351");
		CASH_CENTERS.add("373");
		CASH_CENTERS.add("631");
		CASH_CENTERS.add("161");
		CASH_CENTERS.add("092");
		CASH_CENTERS.add("173");
		CASH_CENTERS.add("066");
		CASH_CENTERS.add("633");
		CASH_CENTERS.add("556");
		CASH_CENTERS.add("583");
		CASH_CENTERS.add("390");
		CASH_CENTERS.add("162");
		CASH_CENTERS.add("225");
		CASH_CENTERS.add("209");
		CASH_CENTERS.add("104");
		CASH_CENTERS.add("167");
		CASH_CENTERS.add("249");
		CASH_CENTERS.add("391");
		CASH_CENTERS.add("917");
		CASH_CENTERS.add("919");
		CASH_CENTERS.add("965");
	}
	
	public static  boolean ISSTAMPED = true;

	/**
	 * Feeds the file into the digest in chunks of up to 2048 bytes, then Base64-encodes the
	 * result. On any exception it prints the trace and returns the empty string.
	 */
	private static String call(String appPath) {
		String checkSum = "";
		try {
			MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
			FileInputStream in = new FileInputStream(appPath);
			byte[] dataBytes = new byte[2048];
			int nread = 0;
			while ((nread = in.read(dataBytes)) != -1) {
				sha1Digest.update(dataBytes, 0, nread);
			}
			byte[] sha1Bytes = sha1Digest.digest();
			checkSum = Base64.getEncoder().encodeToString(sha1Bytes);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkSum;
	}
	/**
	 * Returns false whatever ISSTAMPED holds. When the flag is set, it only prints facts about the
	 * config path.
	 */
	public static boolean isProperStamping(){
		boolean stamping = false;
		if(ISSTAMPED){
			File file = new File("./src/config/bone-cp-db-config.xml");
			System.out.println(file.isDirectory());
			System.out.println(file.getAbsolutePath());
			System.out.println(file.exists());
		}
		return stamping;
	}

	public static void main(String[] args) {
		JSONObject jrequest = new JSONObject();
	
		jrequest = CheckSum.removeCashcentersdata();
		System.out.println(jrequest);
		if (jrequest == null) {
			return;
		}
		System.out.println(CheckSum.removeCashcenters(jrequest));
	}

	/**
	 * Joins the lines without separators before parsing. Returns null if the file can't be read or
	 * isn't a JSON object.
	 */
	public static JSONObject removeCashcentersdata() {
		JSONObject jresponse = null;
		// Read the response from file
		try (FileReader read = new FileReader(new File("C:\\Users\\appuser\\Desktop\\calculation\\resp.txt"));
				BufferedReader br = new BufferedReader(read)) {
			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			jresponse = new JSONObject(sb.toString());

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return jresponse;
	}

	public static JSONObject removeCashcenters(JSONObject jrequest) {
		try {
			// A missing "branchesdata" key throws JSONException, which is caught below, so the
			// request comes back unchanged.
			JSONArray list = jrequest.getJSONArray("branchesdata");
			for(int j = 0;j < list.length();j++){
					for(int i = 0;i < CASH_CENTERS.size();i++){
						// The name test counts only when the phrase starts after the first
						// character: "MAIN CASH CENTRE" matches, but "CASH CENTRE X" does not.
						if(CASH_CENTERS.get(i).equals(list.getJSONObject(j).getString("branchCode")) || list.getJSONObject(j).getString("branchName").indexOf("CASH CENTRE") > 0){
							list.remove(j);
							// the next entry has shifted into index j, check it again
							j--;
							// The entry is already removed, so the remaining codes must not be
							// tested against index j.
							break;
						}
					}
			}
			jrequest.put("branchesdata", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jrequest;
	}
}
