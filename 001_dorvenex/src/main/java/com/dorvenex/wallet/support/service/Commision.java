/*
 * Offers a static call that takes a request, a connection and a header, uses none of them, and
 * returns false; main is empty.
 */
package com.dorvenex.wallet.support.service;

import com.dorvenex.wallet.core.service.ErrorConstants;

import java.sql.Connection;

import org.json.JSONObject;

public class Commision implements ErrorConstants {

	public static boolean call(JSONObject jrequest,
			Connection conn,
			JSONObject jheader) {
		boolean status = false;
		return status;
	}

	public static void main(String[] args) {
	}

}
