/*
 * Maps each service name to a two-digit posting code string, which getCode() returns. All 23 codes
 * are distinct, and AGENTBONUS takes 23 after the run from 01 to 22.
 */
package com.dorvenex.fbn.txn.constants;

public enum PostingCodes {

	AGENTFUND("01"),
	AGENTBONUS("23"),
	AGNCASHOUT("02"),
	AGCASHDEP("03"),
	WALAGNOTBANK("04"),
	WALAGNOWNBANK("05"),
	AGCASHWTHD("06"),
	WALPAYBILLAGN("07"),
	AGCASHDEPOWN("08"),
	AGCASHDEPOTH("09"),
	AGCASHWTHDOWN("10"),
	AGOWNCASHPULL("11"),
	AGOWNCASHPUSH("12"),
	AGNPAYBILLAIRTIME("13"),
	AGNUSSDAIRTIME("14"),
	AGNCRDCSHWTDOWN("15"),
	AGNCRDCSHWTDOTH("16"),
	AGNCRDFTXNOWN("17"),
	AGNCRDFTXNOTH("18"),
	BRNCSHDEPAGN("19"),
	BRNCWTHAGN("20"),
	BRNCSHDEPCUS("21"),
	BRNCWTHCUS("22");

	String code;

	PostingCodes(String code){
		this.code = code;
	}
	public String getCode(){
		return code;
	}

	/**
	 * Prints the code of AGENTFUND, 01.
	 */
	public static void main(String args[]){
		System.out.println(PostingCodes.AGENTFUND.code);
	}

}
