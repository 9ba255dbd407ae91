/*
 * Fixed set of transaction code constants declared as one enum.
 */
package com.dorvenex.wallet.txn;

public enum TxnCode {
	CUSWAL2WAL,
	CUSAC2WAL,
	CUSAC2OTHWAL,
	CUSWALACOPENWITHDEP,
	CUSWAL2OWNAC,
	CUSWAL2OTHAC,
	
	CUSAIRTIME,
	CUSAIRDATA,
	CUSBETNIJA,
	CUSUSSDAIRTIME,
	CUSPAYBILL,
	
	SMSCHARGE,
	VIRALACDEP,	
}
