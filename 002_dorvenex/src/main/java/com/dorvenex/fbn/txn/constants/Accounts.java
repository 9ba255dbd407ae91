/*
 * Defines a fixed set of named accounts, each holding an account-number string and a display name
 * that account() and accountname() return. The constant names are the same tokens that
 * PostingConstants writes into its post strings, such as SSFAC and SVATAC.
 */
package com.dorvenex.fbn.txn.constants;

public enum Accounts {

	/**
	 * Numbers are not unique: SSFAC and SSSFAC hold the same one, as do SFITSSAC and SITSSAC, so a
	 * number cannot be mapped back to a single constant.
	 */
	SSFAC("2018367306","Suspense Scheme Float Account"),
	SSSFAC("2018367306","Support Suspense Scheme Float Account"),
	SFDCSAC("48919400009501","Suspense First Debit Card Suspense Account"),
	SFCAC("48955090002001","Suspense Firstmonie Commission Account"),
	SVATAC("48933104000101","Suspense VAT Account"),
	SCEVAAC("2030992377","Suspense CEVA Account"),
	SNIPOSMAC("48934364001001","Suspense NIP Outward Sol Mirror Account"),
	SNIPOMAC("32534364001001","Suspense NIP Outward Mirror Account"),
	SNIBCOMAC("32534389021701","Suspense NIBBS Commission Account"),
	SFQSAC("48930402000301","Suspense Firstmonie Quickteller Settlement Account"),
	SFITSSAC("48910111003101","Suspense Firstmonie Interswitch TSS Account"),
	SBPBICAC("XXXX","Suspense Bills Payment Biller/Biller Internal Collection Account"),
	STFSAC("48934389019901","Suspense Transaction Fee Suspense Account"),
	SFB9SAC("48934389037301","Suspense Bet9ja Settle Account"),
	SCMBGIAC("23555090002001","Suspense CMBG Income Account"),
	SITSSAC("48910111003101","Suspense FirstMobile Interswitch TSS Account"),
	SUDVSAC("48934389035701","USSD Data Vending Suspense Account"),
	SCFFSAC("48934389035601","Card Funding Fee Suspense Account")
	;

	String account;	
	String accountname;

	Accounts(String account,String accountname){
		this.account = account;
		this.accountname = accountname;

	}

	public  String account(){
		return account;
	}

	public  String accountname(){
		return accountname;
	}

	/**
	 * Prints the account number of SSFAC and does nothing else.
	 */
	public static void main(String args[]){
		System.out.println(Accounts.SSFAC.account());
	}
}
