/*
 * Loads a bank statement CSV into the BANKCSV table. The header line is skipped. Each data row is
 * split with a quote-aware pattern and bound to a 22-parameter insert. All rows go in one JDBC
 * batch that is committed once, so any failure rolls the whole file back. getDate turns the first
 * column into the timestamp for TRN_DT.
 */
package com.dorvenex.wallet.service.test;

import com.dorvenex.unionbank.db.ConnectionHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadBankcsv {
	public static void updateBankcsv(){
		Connection con = null;
		PreparedStatement pstm=null;
		String sql="INSERT INTO BANKCSV (TRN_DT,STAN,SERIAL,TXN_INIT_DATE,VALUE_DT,TRN_REF_NO,INSTRUMENT_CODE,EXTERNAL_REF_NO,AC_BRANCH,AC_NO,ACCOUNT_NAME,AC_CCY,DRCR_IND,LCY_AMOUNT,RELATED_CUSTOMER,RELATED_ACCOUNT,TRN_DT_1,TIME_STAMP,NARRATION,USER_ID,AUTH_ID,BATCH_NO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String line="";
		int ignoreCount=0;
		BufferedReader br=null;
		try{
			con=ConnectionHelper.getConnection();
			// Auto-commit is off so that the batch and the single commit below act as one
			// all-or-nothing load.
			con.setAutoCommit(false);
			FileReader fr=new FileReader("E:\\PROJECTS\\Acme-Lender-Production-Tuned\\agent-corewalletservice\\src\\csv\\Bank_21042019.csv");
			br=new BufferedReader(fr);
			pstm=con.prepareStatement(sql);
			while ((line=br.readLine())!=null){
			 	// first line is the header row
			 	if(ignoreCount!=0){
			 	// split drops trailing empty fields, so a row with a blank last column yields 21
			 	// entries.
			 	// commas inside a double-quoted field stay part of that field
			 	String[] columns=line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			 	// If getDate cannot parse the value it returns null, so getTime throws here and
			 	// the catch below rolls back the whole load.
			 	pstm.setTimestamp(1, new Timestamp(getDate(columns[0]).getTime()));
			 	pstm.setString(2, columns[1]);
			 	pstm.setString(3, columns[2]);
			 	pstm.setString(4, columns[3]);
			 	pstm.setString(5, columns[4]);
			 	pstm.setString(6, columns[5]);
			 	pstm.setString(7, columns[6]);
			 	pstm.setString(8, columns[7]);
			 	pstm.setString(9, columns[8]);
			 	pstm.setString(10, columns[9]);
			 	pstm.setString(11, columns[10]);
			 	pstm.setString(12, columns[11]);
			 	pstm.setString(13, columns[12]);
			 	pstm.setString(14, columns[13]);
			 	pstm.setString(15, columns[14]);
			 	pstm.setString(16, columns[15]);
			 	pstm.setString(17, columns[16]);
			 	pstm.setString(18, columns[17]);
			 	pstm.setString(19, columns[18]);
			 	pstm.setString(20, columns[19]);
			 	pstm.setString(21, columns[20]);
			 	// A row with exactly 22 fields keeps its last value. Any other count, such as the
			 	// 21 produced by a blank final column, stores "-" for BATCH_NO instead.
			 	if(columns.length!=22){
			 	pstm.setString(22, "-");
			 	}
			 	else{
			 	pstm.setString(22, columns[21]);
			 	}
			 	pstm.addBatch();
			 	}
			 	ignoreCount++;
			}
			// The array holds one update count per added row, so the printed length equals the
			// number of data rows.
			int[] batchupdate=pstm.executeBatch();
			con.commit();
			System.out.println("batchupdate->"+batchupdate.length);
			br.close();
		}
		catch (Exception e){
			try {
				if(con!=null){
					con.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// ignoreCount is the zero-based index of the line being processed (0 is the header),
			// so this prints the position and text of the failing row.
			System.out.println(ignoreCount+"->"+line);
			e.printStackTrace();
		}
		finally {
			try {
				if(br!=null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			ConnectionHelper.closePreparedStatement(pstm);
			ConnectionHelper.closeConnection(con);
		}
	}
	public static void main(String[] args) {
		updateBankcsv();
	}
	/**
	 * Parses a month/day/four-digit-year string with a new SimpleDateFormat on each call. On a
	 * parse failure it prints the trace and returns null.
	 */
	static Date getDate(String date)
	{
		Date rdate=null;
		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
		try {
			rdate=sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rdate;
	}
}
