/*
 * Holds posting settings for each service, keyed by constant name: a back-post flag, a code, a
 * post string and a one-letter table flag. The static getSetTblFlag turns a service name string
 * into that constant's flag. Main puts such a name in its request bodies as servicecode, for
 * example WALAGNOWNBANK.
 */
package com.dorvenex.fbn.txn.constants;

public enum PostingConstants {


	/**
	 * Every constant here has isbackPost false and the same post string. Codes are not unique,
	 * since 101 and 105 repeat across several constants. The post string lists Accounts constant
	 * names, each prefixed D-> or C->, separated by |, with one D entry first.
	 */
	AGENTFUND(false,"101","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	AGENTBONUS(false,"101","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	AGCASHDEP(false,"102","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","B"),
	AGCASHWTHD(false,"103","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","B"),
	WALAGNOWNBANK(false,"104","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	WALAGNOTBANK(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	AGNCASHOUT(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	WALPAYBILLAGN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	AGCASHDEPOWN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","N"),
	AGCASHDEPOTH(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","N"),
	AGCASHWTHDOWN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","N"),
	AGOWNCASHPULL(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	AGOWNCASHPUSH(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	AGNPAYBILLAIRTIME(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	AGNUSSDAIRTIME(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","U"),
	AGNCRDCSHWTDOWN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	AGNCRDCSHWTDOTH(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	AGNCRDFTXNOWN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	AGNCRDFTXNOTH(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),
	BRNCSHDEPAGN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","B"),
	BRNCWTHAGN(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","B"),
	BRNCSHDEPCUS(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","B"),
	BRNCWTHCUS(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","B"),
	AGNCORALPAY(false,"105","D->SSFAC|C->SSSFAC|C->SFCAC|C->SVATAC|C->SCEVAAC","S"),

	;

	boolean isbackPost;
	String post;
	String code;
	/**
	 * The default N is always replaced, since the only constructor assigns this field.
	 */
	String setTblFlag="N";

	/**
	 * The arguments come in the order back-post flag, code, post, table flag. This differs from
	 * the order the fields are declared in, so the code is the second value in each constant.
	 */
	PostingConstants(boolean isbackPost,String code,String post, String setTblFlag){
		this.isbackPost = isbackPost;
		this.post = post;
		this.code = code;
		this.setTblFlag=setTblFlag;
	}

	public boolean isbackPost(){
		return isbackPost;
	}
	public String postConfig(){
		return post;
	}
	public String getCode(){
		return code;
	}

	public String setTblFlag() {
		return setTblFlag;
	}
	// unknown service codes fall back to "U"
	public static String getSetTblFlag(String servicecode){
		// Null input makes valueOf throw NullPointerException, and a name that differs only in
		// case throws IllegalArgumentException. Both are caught and printed, which leaves U. For
		// example, AGCASHDEP gives B and Agcashdep gives U.
		String falg = "U";
		try{
			falg = PostingConstants.valueOf(servicecode).setTblFlag().toString();
		}catch(Exception e){
			System.out.println(new StringBuilder("Exception ->").append(e.getMessage()).toString());
		}
		return falg;
	}
	public static void main(String args[]){
		System.out.println(PostingConstants.AGCASHWTHD.code);
	}

}
