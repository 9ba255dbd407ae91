package com.dorvenex.wallet.core.service;

/**
 * Interface fields are implicitly public static final. Suspense accounts run 9812100001 to
 * 9812100010, and commission accounts sit in the separate 98121522xx range. All are strings, so
 * compare them with equals.
 */
public interface CustSuspenseAccountInfo 
{
	
  public  final String CUSAC2WAL = "9812100001";//WALLET FUNDING SUSPENSE A/C
  public  final String CUSWAL2OWNAC = "9812100002"; //WALLET TO OWN A/C SUSPENSE 
  public  final String CUSWAL2OTHAC = "9812100003";// WALLET TO OTHER A/C SUSPENSE 
  public  final String CUSAIRTIME = "9812100004";//AIRTIME SUSPENSE
  public  final String CUSUSSDAIRTIME = "9812100005";//USSD AIRTIME SUSPENSE
  public  final String CUSPAYBILL = "9812100006";//BILL PAYMENT SUSPENSE 
  public  final String FEESUSPENSE = "9812100007";//FEES SUSPENSE
  public  final String CUSWALACOPENWITHDEP = "9812100008";// CUS ACCOUNT OPEN WITH INITIAL DEPOSIT SUSPENSE
  public  final String EXTCASHDEP = "9812100009";// EXTERNAL CASH DEPOSIT SUSPENSE
  public  final String SMSCHARGEAC = "9812100010";// SMS CHARGE SUSPENSE
  
  public  final String CUSBANKCOMM = "9812152201";// BANK COMMISSION AC
  public  final String CUSCEVACOMM = "9812152202";// COMPANY COMMISSION AC
  public  final String CUSVATCOMM = "9812152203";// VAT COMMISSION AC
  public  final String CUSNIBBSCOMM = "9812152204";// NIBBS COMMISSION AC
  public  final String CUSPAYBILLCOMM = "9812152205";// PAYBILL COMMISSION AC
  /**
   * Lies outside both ranges above.
   */
  public  final String ERROR = "9000000000";
  
  
  
  
}
