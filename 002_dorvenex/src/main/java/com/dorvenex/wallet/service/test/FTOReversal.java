/*
 * Replays reversals from a CSV file, one row at a time, through ServiceImpl.walletTransaction.
 * Each row becomes a header/body JSON request. Each response is stored under the reversal
 * reference, which is "R" plus the original reference. There is a five-minute pause after every
 * row.
 */
package com.dorvenex.wallet.service.test;

import com.dorvenex.wallet.core.service.ServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FTOReversal {
	/**
	 * Each row needs at least eight comma-separated fields. A JSON, IO or interrupt exception
	 * stops the loop, and the responses collected so far are still returned. Two rows with the
	 * same original reference share one key, so the later response replaces the earlier one.
	 */
	public static JSONObject call(String path){
		JSONObject cjresponse=new JSONObject();
		try(BufferedReader br=new BufferedReader(new FileReader(new File(path)))){
			String line="";
			int i=1;
			while ((line=br.readLine())!=null){
				// A plain comma split does not handle quoted fields. Column 3 is the original
				// reference, 4 the debit account, 5 the amount, and 6 and 7 the credit and debit
				// narrations.
				String[] column=line.split(",");
				JSONObject jresponse=new JSONObject();
				JSONObject jrequest=new JSONObject();
				JSONObject jheader=new JSONObject();
				jheader.put("userid",column[0]);
				jheader.put("flowid",column[1]);
				jheader.put("channel",column[2]);
				jheader.put("requesttype","TRANSAC");
				jheader.put("nanotime",""+System.nanoTime());
				JSONObject jbody=new JSONObject();
				String txnno="R"+column[3];
				jbody.put("txnrefno",txnno);
				jbody.put("draccount",column[4]);
				jbody.put("dracctype","W");
				jbody.put("txnamount",column[5]);
				jbody.put("curreny","NAIRA");
				jbody.put("txntype","C");
				jbody.put("servicecode","WALAGNOTBANK");
				jbody.put("exttxnrefno","EXT123457");
				jbody.put("crnarration",column[6]);
				jbody.put("drnarration",column[7]);
				// The fee narration reuses the debit narration from column 7.
				jbody.put("feenarration",column[7]);
				jbody.put("txnexactcode","900001");
				jbody.put("txnnano",""+System.nanoTime());
				jbody.put("reversal","Y");
				// The unprefixed reference links this reversal to the transaction it undoes, while
				// txnrefno carries the "R"-prefixed form.
				jbody.put("origintxnrefno",column[3]);
				jrequest.put("jheader", jheader);
				jrequest.put("jbody", jbody);
				jresponse=((new ServiceImpl()).walletTransaction(jrequest));
				System.out.println(i+"->"+txnno+"->"+jresponse);
				cjresponse.put(txnno, jresponse);
				i++;
				// 5*60*1000 is 300000 ms, so there is a five-minute wait between calls, including
				// after the last row.
				Thread.sleep((5*60*1000));
			}
			
		}
		catch(JSONException | IOException | InterruptedException exception){
			exception.printStackTrace();
		}
		return cjresponse;
	}
	

}
