/*
 * Marks which service codes are exempt from fees or limits, as two boolean flags per code.
 */
package com.dorvenex.wallet.txn;

public enum FeeLimitExemptService {

	CUSWALACOPENWITHDEP(false,false), CUSAIRTIME(false,true), CUSUSSDAIRTIME(false,false), SMSCHARGE(false,false);

	private boolean fee;

	private boolean limit;

	private FeeLimitExemptService(boolean fee, boolean limit) {
		this.fee = fee;
		this.limit=limit;
	}

	public boolean isFee() {
		return fee;
	}

	public boolean isLimit() {
		return limit;
	}

	/**
	 * Matches by exact, case-sensitive constant name; unknown codes return null and a null
	 * serviceCode throws NullPointerException.
	 */
	public static FeeLimitExemptService getValue(String serviceCode) {
		for (FeeLimitExemptService code : values()) {
			if (serviceCode.equals(code.name())) {
				return code;
			}
		}

		return null;
	}

	public static void main(String[] args) {

		System.out.println(FeeLimitExemptService.getValue("CUSWALACOPENWITHDEP").isFee());

	}
}
