/*
 * Maps each service code, looked up by constant name, to a posting string of drcr^party pairs
 * joined by '|'; every constant shown carries the same string.
 */
package com.dorvenex.wallet.fee;

public enum FeeConstants {
	
	AGNMERNIBSPAY("D^FCTL|C^BANKCOM|C^CEVACOM|C^TPCOM|C^VATCOM"),
	AGN2AGNWAL("D^FCTL|C^BANKCOM|C^CEVACOM|C^TPCOM|C^VATCOM"),
	AGNCORALPAY("D^FCTL|C^BANKCOM|C^CEVACOM|C^TPCOM|C^VATCOM"),
	AGN2OWNAC("D^FCTL|C^BANKCOM|C^CEVACOM|C^TPCOM|C^VATCOM"),
	AGNCASHIN("D^FCTL|C^BANKCOM|C^CEVACOM|C^TPCOM|C^VATCOM"),
	AGNCASHOUT("D^FCTL|C^BANKCOM|C^CEVACOM|C^TPCOM|C^VATCOM");

	String post;
	FeeConstants(String post){
		this.post=post;
	}
	
	public String postConfig() {
		return this.post;
	}
}
