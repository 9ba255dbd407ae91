/*
 * Seven wallet operations, each taking a JSON request and returning a JSON reply; ServiceImpl
 * implements them and ServiceWrapper picks one per request.
 */
package com.dorvenex.wallet.core.service;

import org.json.JSONObject;

public interface Service {
public JSONObject walletAccountOpening(JSONObject jrequest);
public JSONObject walletTransaction(JSONObject jrequest);
public JSONObject walletAirtime(JSONObject jrequest);
public JSONObject walletPinChange(JSONObject jrequest);
public JSONObject walletBalance(JSONObject jrequest);
public JSONObject walletMiniStatement(JSONObject jrequest);
public JSONObject walletTokenService(JSONObject jrequest);
 
}
