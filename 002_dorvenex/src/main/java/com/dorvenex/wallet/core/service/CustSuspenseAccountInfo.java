/*
 * Declares ten-digit account-number strings named for float, suspense and commission accounts,
 * plus ERROR; interface fields are implicitly public static final.
 */
package com.dorvenex.wallet.core.service;

public interface CustSuspenseAccountInfo {

	   public static final String WAL_FLOATAC = "9866094008";
	   public static final String FEESUSPENSE = "9812100008";
	   public static final String VIRALSUSPENSE = "9812100010";
	   
	    /**
	     * The five commission constants share one prefix and differ only in their final two
	     * digits, 01 through 05.
	     */
	    public static final String CUSBANKCOMM = "9812152201";
	    public static final String CUSCEVACOMM = "9812152202";
	    public static final String CUSVATCOMM = "9812152203";
	    public static final String CUSNIBBSCOMM = "9812152204";
	    public static final String CUSPAYBILLCOMM = "9812152205";
	  
	  public static final String ERROR="9000000000";

}
