/*
 * Holds the Oracle SQL text for wallet postings: inserts into transaction, per-leg posting, log
 * and fee-posting tables, a parallel set of SMS_ tables, row-locking balance selects, and a
 * viral-account insert. Each insert takes its TXNID from a sequence's NEXTVAL and fills dates
 * server-side with SYSDATE or CURRENT_TIMESTAMP, so callers bind only the ? placeholders, in
 * column order. The FOR UPDATE selects hold row locks until the surrounding transaction ends, so
 * they belong in the same transaction as the inserts they guard.
 */
package com.dorvenex.wallet.core.service;

public interface QueryBase
{
    /**
     * Binds 24 values: eight before TXN_DTTM, then sixteen from SERVICECODE through FEE_SCHEME.
     */
    public static final String TXN_QUERY = "INSERT INTO WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST,FEE_SCHEME) VALUES (WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * One row per debit or credit leg, binding 19 values: nine before TXN_STAMP and ten after it,
     * ending with FEE_SCHEME.
     */
    public static final String TXN_MULTI_POST_QUERY = "INSERT INTO WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT,DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION,CUR_BALANCE,REVERSAL_FLAG,FEE_SCHEME) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Binds 14 values; TXN_DTTM and TXN_STAMP come from the database clock.
     */
    public static final String LOG_TXN_QUERY = "INSERT INTO WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES (WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
    
    
    /**
     * Same as TXN_QUERY without FEE_SCHEME, so it binds 23 values.
     */
    public static final String SMS_TXN_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN (TXNID,TXN_REF_NO,USER_ID,CHANNEL,DR_ACCOUNT,CR_ACCOUNT,AMOUNT,CURRENCY,TXN_TYPE,TXN_DTTM,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,TXN_AMT,FEE_AMT,FEE_ACCOUNT,DR_NARRATION,CR_NARRATION,FEE_NARRATION,REVERSAL_FLAG,ORIGINACCOUNT,JREQUEST) VALUES (SMS_WALLET_FIN_TXN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    public static final String SMS_TXN_MULTI_POST_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT," +
    		"DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION," +
    		"CUR_BALANCE,REVERSAL_FLAG) VALUES (SMS_WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";
    public static final String SMS_LOG_TXN_QUERY = "INSERT INTO SMS_WALLET_FIN_TXN_LOG (TXNID,txn_ref_no,user_id,channel,TXN_DTTM,TXN_STAMP,servicecode,flow_id,txnamount,reversal,jrequest,jresponse,respcode,respdesc,origintxnrefno,CORETAT,TOATALTAT) VALUES " +
    		"(SMS_WALLET_FIN_TXN_LOG_SEQ.NEXTVAL,?,?,?,SYSDATE,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?)";
    
    
    /**
     * Draws TXNID from the same sequence as TXN_MULTI_POST_QUERY, so ids stay unique across both
     * posting tables; it binds 18 values.
     */
    public static final String TXN_MULTI_FEE_POST_QUERY = "INSERT INTO WALLET_FEE_POSTING (TXNID,TXN_REF_NO,USER_ID,CHANNEL,ACCOUNT," +
            "DRCR_FLAG,acctype,AMOUNT,CURRENCY,TXN_TYPE,TXN_STAMP,SERVICECODE,FLOW_ID,EXT_TXN_REF_NO,STATUS,TXN_EXACT_CODE,TXN_NANO,NARRATION," +
            "CUR_BALANCE,REVERSAL_FLAG) VALUES (WAL_FIN_TXN_POST_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?,?,?,?,?,?,?,?)";
    
    
    /**
     * Returns up to two rows with no ORDER BY, so callers must match rows by ACCT_NO; binding the
     * same account twice yields one row.
     */
    public static final String BOTH_WALBAL_FORUPDATE_QUERY = "SELECT BALANCE,ACCT_NO FROM WALLET_ACCT_DATA WHERE ACCT_NO in (?,?) FOR UPDATE";
    public static final String MAIN_WALBAL_FORUPDATE_QUERY = "SELECT BALANCE,ACCT_NO FROM WALLET_ACCT_DATA WHERE ACCT_NO=? FOR UPDATE";
    /**
     * Locks only the WALLET_SUSPENSION_DATA row, leaving WALLET_ACCT_DATA untouched.
     */
    public static final String ONLY_SUSP_WALBAL_FORUPDATE_QUERY = "SELECT BALANCE,ACCT_NO FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO=? FOR UPDATE";
    public static final String SUSP_WALBAL_FORUPDATE_QUERY = "SELECT BALANCE,ACCT_NO FROM WALLET_SUSPENSION_DATA WHERE ACCT_NO in (?,?)  FOR UPDATE";
    /**
     * Binds seven values; TXN_DATE is set by SYSDATE.
     */
    public final static String VIRALAC_QUERY = "INSERT INTO WALLET_VIRAL_ACCOUNT_TBL (VIRAL_MOBNO,TXN_AMOUNT,USERID,TXN_DATE," +
            "TXN_REF_NO,SERVICECODE,CHANNEL,JREQUEST) VALUES (?,?,?,SYSDATE,?,?,?,?)";
    
    
}
