-- Stand-in for the Oracle database's own code (stubs/oracle-db/java/stubs/oracledb): registers the
-- stored procedures and the Oracle functions H2 lacks as Java aliases. Run by the URL's INIT on every
-- connection, so every statement is idempotent.
CREATE SCHEMA IF NOT EXISTS PGETWALLETTXNSETTINGS;
CREATE SCHEMA IF NOT EXISTS WALLETREGISTRATIONPKG;
-- posting and reversal procedures (PostingProcedures.java)
CREATE ALIAS IF NOT EXISTS pFinTblsPosting_SpltStr_11g FOR "stubs.oracledb.PostingProcedures.pFinTblsPosting_SpltStr_11g";
CREATE ALIAS IF NOT EXISTS pReversalTxnVer2 FOR "stubs.oracledb.PostingProcedures.pReversalTxnVer2";
CREATE ALIAS IF NOT EXISTS pReversalTxn FOR "stubs.oracledb.PostingProcedures.pReversalTxn";
-- fee, limit, aggregate, commission and registration procedures (SettingsProcedures.java)
CREATE ALIAS IF NOT EXISTS PGETWALLETTXNSETTINGS.pFeeCheck FOR "stubs.oracledb.SettingsProcedures.pFeeCheck";
CREATE ALIAS IF NOT EXISTS PAYBILLFEECHECKINGPROC FOR "stubs.oracledb.SettingsProcedures.PAYBILLFEECHECKINGPROC";
CREATE ALIAS IF NOT EXISTS PGETWALLETTXNSETTINGS.pLimitCheck FOR "stubs.oracledb.SettingsProcedures.pLimitCheck";
CREATE ALIAS IF NOT EXISTS pValidateWalletPerdaylmt FOR "stubs.oracledb.SettingsProcedures.pValidateWalletPerdaylmt";
CREATE ALIAS IF NOT EXISTS pTxnWalletAggr FOR "stubs.oracledb.SettingsProcedures.pTxnWalletAggr";
CREATE ALIAS IF NOT EXISTS pSwipeCommissionIndvAcct FOR "stubs.oracledb.SettingsProcedures.pSwipeCommissionIndvAcct";
CREATE ALIAS IF NOT EXISTS WALLETREGISTRATIONPKG.INSERTWCUSTDETAILS FOR "stubs.oracledb.SettingsProcedures.INSERTWCUSTDETAILS";
-- Oracle functions (OracleFunctions.java)
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR "stubs.oracledb.OracleFunctions.toNumber";
CREATE ALIAS IF NOT EXISTS ROUND FOR "stubs.oracledb.OracleFunctions.round";
CREATE ALIAS IF NOT EXISTS TRUNC FOR "stubs.oracledb.OracleFunctions.trunc";
