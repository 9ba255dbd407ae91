/*
 * Parameterized insert statements for the transaction, posting, log and fee tables, plus matching
 * SMS_ tables; each statement takes its TXNID from a database sequence and its time columns from
 * the database clock, so callers bind only the remaining columns, in the order listed.
 */
package com.dorvenex.wallet.core.service;

public interface QueryBase {
	/**
	 * Header row: bind indexes 1 to 8 run from TXN_REF_NO to TXN_TYPE, then SYSDATE and
	 * CURRENT_TIMESTAMP fill two columns unbound, so SERVICECODE is index 9 and JREQUEST is the
	 * last.
	 */
	public final String TXN_QUERY="INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Per-account posting row: nine values run from TXN_REF_NO to TXN_TYPE, and TXN_STAMP is set
	 * by the database, so SERVICECODE is index 10 and REVERSAL_FLAG is 18.
	 */
	public final String TXN_MULTI_POST_QUERY="INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";
	/**
	 * Log row: servicecode is bind index 4, straight after the three leading values, because
	 * TXN_DTTM and TXN_STAMP are not bound.
	 */
	public final String LOG_TXN_QUERY="INSERT INTO WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
    
	/**
	 * Same bind layouts as the three statements above, writing to the SMS_ tables with their own
	 * sequences.
	 */
	public final String SMS_TXN_QUERY="INSERT INTO SMS_WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (SMS_WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	public final String SMS_TXN_MULTI_POST_QUERY="INSERT INTO SMS_WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (SMS_WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";
	public final String SMS_LOG_TXN_QUERY="INSERT INTO SMS_WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (SMS_WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
	
	
	
	/**
	 * Same columns as the posting insert but into WALLET_FEE_POSTING; its TXNID draws on
	 * WAL_FIN_TXN_POST_SEQ, the sequence shared with WALLET_FIN_TXN_POSTING.
	 */
	public final String TXN_MULTI_FEE_POST_QUERY="INSERT INTO WALLET_FEE_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";
	
}
