/*
 * Declares twelve wallet operations, each taking one JSONObject request and returning one
 * JSONObject response, so every operation shares the same call shape.
 */
package com.dorvenex.wallet.core.service;

import org.json.JSONObject;

public interface Service {


    public JSONObject walletAccountOpening(JSONObject jObject);

    public JSONObject walletTransaction(JSONObject jObject);

    public JSONObject walletAirtime(JSONObject jObject);

    public JSONObject walletPinChange(JSONObject jObject);

    public JSONObject walletBalance(JSONObject jObject);

    public JSONObject walletMiniStatement(JSONObject jObject);

    public JSONObject walletTokenService(JSONObject jObject);
    
    /**
     * From here the parameter is named request instead of jObject; the signature is unchanged.
     */
    public JSONObject walletLimitFee(JSONObject request);
    
    public JSONObject walletCommission(JSONObject request);
    
    public JSONObject walletPurchaseTxns(JSONObject request);
    
    public JSONObject walletChargeMode(JSONObject request);
    
    public JSONObject walletCommonModeTxns(JSONObject request);

}
