/*
 * Holds the string keys for fee processing: lowercase names read from incoming fee JSON, and
 * uppercase party names used in posting strings and output.
 */
package com.dorvenex.wallet.fee;

public interface WalletConstants {
	
	public String FEE="fee";
	public String FCTL="FCTL";
	public String CEVACOM="CEVACOM";
	public String BANKCOM="BANKCOM";
	public String VATCOM="VATCOM";
	public String TPCOM="TPCOM";
	
	public String AGNET="agent";
	public String CEVA="ceva";
	public String BANK="bank";
	public String SUPERAGENT="superagent";
	public String SUBAGENT="subagent";
	public String THIRDPARTY="thirdparty";
	public String VAT="vat";

}
