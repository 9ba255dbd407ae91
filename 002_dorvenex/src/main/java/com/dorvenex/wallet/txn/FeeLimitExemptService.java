/*
 * Fee and limit flags per service code, looked up by exact constant name. All three constants set
 * both flags to false.
 */
package com.dorvenex.wallet.txn;

public enum FeeLimitExemptService {
	AGNCASHIN(false,false),
	AGNCASHOUT(false,false),
	AGENTBONUS(false,false);

	private boolean fee;
	private boolean limit;
	
	private FeeLimitExemptService(boolean fee,boolean limit){
		this.fee = fee;
		this.limit = limit;
	}
	
	public boolean isFee() {
		return fee;
	}

	public boolean isLimit() {
		return limit;
	}
	
	/**
	 * Scans values() and matches the code case-sensitively against name(). It returns null for an
	 * unknown code and throws NullPointerException for a null code.
	 */
	public static FeeLimitExemptService getValue(String serviceCode){
		for(FeeLimitExemptService serviceCodeLimit : FeeLimitExemptService.values()){
			if(serviceCode.equals(serviceCodeLimit.name())){
				return serviceCodeLimit;
			}									
		}
		return null;
	}
	
	public static void main(String args[]){
		System.out.println(FeeLimitExemptService.getValue("AGENTBONUS").isFee());

	}
	
}
