/*
 * call ignores its url argument and always returns null.
 */
package com.dorvenex.wallet.reconcile;

import org.json.JSONArray;

public class FileParser {
	
	public static JSONArray call(String url){
		
		
		return null;
	}

}
