/*
 * Builds sample wallet request messages as org.json objects and sends some of them to the wallet
 * service layer. Each builder method fills a jheader object (userid, flowid, channel, requesttype,
 * a timing value) and a jbody object (servicecode plus fields for that service), then nests both
 * under jrequest and returns it. main passes two of these requests through run, which hands each
 * one to ServiceWrapper.caller; fundunionbank and balanceEnquiry instead call ServiceImpl
 * themselves while they build. agentMissingFund turns fixed comma-separated lines into a list of
 * AGENTFUND requests, and updatewalletBalance1 writes two account balances straight through JDBC.
 * The methods share no fields and can be called in any order; the only order that matters is
 * inside each method.
 */
package com.dorvenex.wallet.service.test;

import com.dorvenex.unionbank.db.ConnectionHelper;
import com.dorvenex.wallet.core.service.ServiceImpl;
import com.dorvenex.wallet.core.service.ServiceWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so no instance is ever needed, and each builder creates fresh JSON
 * objects on every call. Because the methods keep no state between calls, calling one never
 * changes what another returns.
 */
public class UnitTest {

	/**
	 * Sends the agentCashWithdrawal request and then the cardcashwithdrawalown request, printing
	 * each reply. Both calls sit in one try block, so an exception from the first call skips the
	 * second; the stack trace is printed and main ends normally.
	 */
	public static void main(String[] args) {
		try {
			String path = "C:\\Users\\devuser\\Desktop\\Integration-project\\agentfund12072018.csv";
			// The argument is evaluated first: agentCashWithdrawal builds the request and prints
			// it, and only then does run send it. The printed request therefore appears before the
			// reply.
			System.out.println(run(agentCashWithdrawal()));
			System.out.println(run(cardcashwithdrawalown()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new ServiceWrapper for every call and returns whatever caller gives back. A
	 * JSONException is not caught here; it passes up to main.
	 */
	public static JSONObject run(JSONObject jrequest) throws JSONException {
		return (new ServiceWrapper().caller(jrequest));
	}
	/**
	 * Builds a WALBAL request whose body holds only servicecode. Unlike balanceEnquiry it sets no
	 * accountno, and it neither prints nor sends anything.
	 */
	public static JSONObject balanceInquiry()
	{
		JSONObject jrequest=new JSONObject();
		// This shape repeats in every builder: on a JSONException the trace is printed and
		// jrequest is still returned. Because jheader and jbody are attached to jrequest last, a
		// failure earlier in the block returns an empty jrequest, not null.
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000001");
			// Appending an empty string turns the long from currentTimeMillis into its decimal
			// text. Two requests built within the same millisecond get the same flowid; nanotime
			// is the finer value that tells them apart.
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","WALBAL");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			
			jbody.put("servicecode","ALLBALENQ");
			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Fills only the debit side (draccount, dracctype) and adds extrainfo.coreacctno.
	 * fundunionbank is the matching builder that fills the credit side and also sends the request.
	 */
	public static JSONObject fundotherbank(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			// txnrefno comes from its own currentTimeMillis call. If the clock ticks between this
			// call and the flowid call, it can differ from the header flowid by one millisecond.
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("draccount","5525641632");
			jbody.put("dracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","C");
			jbody.put("servicecode","WALAGNOTBANK");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			// extrainfo is a nested JSONObject placed under jbody, so the service reads coreacctno
			// one level below the other body fields.
			JSONObject extinfo=new JSONObject();
			extinfo.put("coreacctno","1234567890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Fills only the credit side and puts a masked card number into extrainfo.cardinfo. The
	 * request is printed before it is returned, so when main uses this builder the request appears
	 * ahead of the reply.
	 */
	public static JSONObject cardcashwithdrawalown(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("craccount","5525641632");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","T");
			jbody.put("servicecode","AGNCRDCSHWTDOWN");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("cardinfo","123456xxxx7890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Has the same field set and values as cardcashwithdrawalown; the two differ only in
	 * servicecode.
	 */
	public static JSONObject cardcashwithdrawalother(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("craccount","5525641632");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","T");
			jbody.put("servicecode","AGNCRDCSHWTDOTH");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("cardinfo","123456xxxx7890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Same credit-side layout and cardinfo as the card withdrawal builders, with servicecode
	 * AGNCRDFTXNOWN.
	 */
	public static JSONObject cardcashfundtxnown(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("craccount","5525641632");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","T");
			jbody.put("servicecode","AGNCRDFTXNOWN");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("cardinfo","123456xxxx7890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}	
	/**
	 * Matches cardcashfundtxnown field for field; only servicecode differs, AGNCRDFTXNOTH here.
	 */
	public static JSONObject cardcashfundtxnother(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("craccount","5525641632");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","T");
			jbody.put("servicecode","AGNCRDFTXNOTH");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("cardinfo","123456xxxx7890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;	
	}
	/**
	 * Builds an AIRTIME reversal: reversal is Y and origintxnrefno names the earlier transaction.
	 * txnrefno is a fixed literal made of R followed by that origin value, so every call sends the
	 * same reference pair.
	 */
	public static JSONObject ussdairtime(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			JSONObject jbody=new JSONObject();
			
			// txnref is used only as the header flowid; the body's txnrefno is the literal set
			// below, not this value.
			String txnref=System.currentTimeMillis()+"";
			jheader.put("userid", "2348000000003");
			jheader.put("flowid",txnref);
			jheader.put("channel","USSD");
			jheader.put("requesttype","AIRTIME");
			jheader.put("nanotime",System.nanoTime()+"");

			// The R prefix keeps the reversal reference distinct from the origin reference it
			// points to.
			jbody.put("txnrefno","R1532069743970");
			jbody.put("draccount","5666866554");
			jbody.put("dracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","CTXN");
			jbody.put("servicecode","AGNUSSDAIRTIME");
			jbody.put("exttxnrefno","RAASID-12345");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			jbody.put("reversal","Y");
			jbody.put("origintxnrefno","1532069743970");
			// extrainfo is present as an empty object rather than missing, so a reader that
			// expects the key finds it with no entries.
			jbody.put("extrainfo",new JSONObject());
			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Same AIRTIME header as ussdairtime, but the request is a fresh forward transaction. It gets
	 * a new clock-based txnrefno and txntype A, and it has neither the reversal keys nor an
	 * extrainfo key.
	 */
	public static JSONObject paybillussdairtime(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			JSONObject jbody=new JSONObject();
			
			String txnref=System.currentTimeMillis()+"";
			jheader.put("userid", "2348000000003");
			jheader.put("flowid",txnref);
			jheader.put("channel","USSD");
			jheader.put("requesttype","AIRTIME");
			jheader.put("nanotime",System.nanoTime()+"");

			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","5666866554");
			jbody.put("dracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","A");
			jbody.put("servicecode","AGNPAYBILLAIRTIME");
			jbody.put("exttxnrefno","RAASID-12345");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");

			
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Works in two phases. It first sends a WALAGNOWNBANK credit through
	 * ServiceImpl.walletTransaction and prints the reply. It then rewrites the same jbody into a
	 * reversal of that credit and returns the reversal without sending it.
	 */
	public static JSONObject fundunionbank(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("craccount","5525641632");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","C");
			jbody.put("servicecode","WALAGNOWNBANK");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("coreacctno","1234567890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			// Calls ServiceImpl directly and skips the ServiceWrapper path that run uses. The
			// transaction is therefore sent as a side effect of building this request.
			System.out.println(new ServiceImpl().walletTransaction(jrequest));
			System.out.println("------------------------");
			/*
			 * test reversal
			 * **/
			jbody.put("txnrefno","R"+txnrefno);
			// The reversal names a different credit account from the forward request above. Later
			// puts on existing keys replace their values.
			jbody.put("craccount","5621684582");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","C");
			jbody.put("servicecode","WALAGNOWNBANK");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			// reversal and origintxnrefno are the only keys added here. Every other put in this
			// block replaces a key that the forward request already set.
			jbody.put("reversal","Y");
			jbody.put("origintxnrefno",txnrefno);
			
			// These puts store the same jheader and jbody objects again, so jrequest's contents
			// stay the same.
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);

		}catch(JSONException e){
			e.printStackTrace();
		}

		return jrequest;
	}
	/**
	 * Fills the debit side only and passes the bill reference in extrainfo.paybillinfo, with
	 * servicecode WALPAYBILLAGN.
	 */
	public static JSONObject paybill(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			String txnrefno=System.currentTimeMillis()+"";
			jbody.put("txnrefno",txnrefno);
			jbody.put("draccount","5525641632");
			jbody.put("dracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","C");
			jbody.put("servicecode","WALPAYBILLAGN");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("paybillinfo","99999999999");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * The header carries reqid instead of the nanotime key used by the transaction builders, and
	 * no body field sets txntype. The body is just servicecode and accountno.
	 */
	public static JSONObject ministatement(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid","2348000000004");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","STMT");
			// The reqid value comes from System.nanoTime, the same source that other builders put
			// under nanotime.
			jheader.put("reqid",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();			
			jbody.put("servicecode","L5STMT");
			jbody.put("accountno","1634096912");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Like ministatement, but the body also sets fromdate and todate. Both are written as a
	 * two-digit day, a three-letter upper-case month and a four-digit year, with no separators.
	 */
	public static JSONObject fullStatement(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid","2348000000005");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","STMT");
			jheader.put("reqid",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();			
			jbody.put("servicecode","FULLSTMT");
			jbody.put("accountno","1386478242");
			jbody.put("fromdate","01JAN2019");
			jbody.put("todate","15FEB2019");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * The catch here is Exception, not JSONException, so a runtime failure while building is also
	 * printed. In that case the possibly empty jrequest is still returned.
	 */
	public static JSONObject initialDepositPaystack(){
		JSONObject jrequest=new JSONObject();
		try{	
			JSONObject jheader=new JSONObject();
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			// Credits the account with txnamount 1000 and txntype ATXN, and attaches no extrainfo
			// object.
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("craccount","1913662718");
			jbody.put("cracctype","W");
			jbody.put("txnamount","1000");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","INICSHDEPPAYSTK");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
         }catch(Exception e){
     	   e.printStackTrace();
        }	
		return jrequest;
	}
	/**
	 * Differs from the other credit builders in txnamount 2000 and txnexactcode 100000, where most
	 * builders use 000001. extrainfo.coreacctno is attached.
	 */
	public static JSONObject agentFund(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("craccount","5525641632");
			jbody.put("cracctype","W");
			jbody.put("txnamount","2000");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","T");
			jbody.put("servicecode","AGENTFUND");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","100000");
			jbody.put("txnnano",System.nanoTime()+"");
			JSONObject extinfo=new JSONObject();
			extinfo.put("coreacctno","1234567890");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Credits a wallet with CUSTSELFFUND and txntype T. It fills no debit side and no extrainfo,
	 * so the body has only flat string fields.
	 */
	public static JSONObject custFund(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("craccount","1913662718");
			jbody.put("cracctype","W");
			jbody.put("txnamount","1000");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","T");
			jbody.put("servicecode","CUSTSELFFUND");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Returns true when the two updates commit and false when an SQLException is caught. The
	 * statements and the connection are closed in finally on
	 * either path.
	 */
	public static boolean updatewalletBalance1(){
		// All JDBC handles start as null so that the finally block can close whatever was opened
		// before a failure. bool stays false unless every step up to the commit succeeds.
		Connection conn=null;	
		PreparedStatement pstmt1=null;
		PreparedStatement pstmt2=null;
		boolean bool=false;
		String Query1=null;
		String Query2=null;
		try{	
		 // If getConnection throws, conn stays null, neither statement is prepared, and finally
		 // receives three nulls.
		 conn = ConnectionHelper.getConnection();
		 // Both statements are fixed SQL text with the balance and account number written in, so
		 // no parameters are bound before running them.
		 Query1="UPDATE  WALLET_ACCT_DATA SET BALANCE='50200' where acct_no='5252204514'";
		 Query2="UPDATE  WALLET_ACCT_DATA SET BALANCE='2000' where acct_no='1776166885'";

		 pstmt1 = conn.prepareStatement(Query1);
		 pstmt2 = conn.prepareStatement(Query2);

		 // The second update runs only if the first returns without throwing, and commit is
		 // reached only after both updates return.
		 pstmt1.executeUpdate();
		 pstmt2.executeUpdate();
		 conn.commit();
		 // bool is set only after commit returns, so a failing commit leaves it false.
		 bool=true;
		System.out.println("Script completed.....");
		}catch(SQLException ex){
			ex.printStackTrace();
			// Returning from the catch still runs the finally block first, so the handles are
			// closed before false reaches the caller.
			return bool;
		}
		finally{
			ConnectionHelper.closeStatement(pstmt1);	
			ConnectionHelper.closeStatement(pstmt2);
			ConnectionHelper.closeConnection(conn);	
		}	
		return bool;
	}
	
	/**
	 * Turns each fixed comma-separated line into an AGENTFUND credit request, in list order. The
	 * six fields follow the layout in the comment above the lines. On a JSONException, the
	 * requests built before the failure are returned.
	 */
	public static List<JSONObject>  agentMissingFund(String path){
		List<JSONObject> ljson=new ArrayList<>();
		try{	
			
			System.out.println("-----------------------");
			 System.out.println("-----------------------");
			 ArrayList<String> list=new ArrayList<>();
			 
			 // userid,craccount,amount,narration,date,txnrefno
			 list.add("2348000000007,5917864582,5000,CDP:USA/Float 9866094008 to 5917864582,06-JUL-18,118732864133104845");
			 list.add("2348000000007,5917864582,5000,CDP:USA/Float 9866094008 to 5917864582,06-JUL-18,3246018142790552896");
			 list.add("2348000000008,5728229955,5000,CDP:USA/Float 9866094008 to 5728229955,09-JUL-18,7917175955287012949");
			 list.add("2348000000008,5728229955,5000,CDP:USA/Float 9866094008 to 5728229955,09-JUL-18,3003475075858519463");
			 list.add("2348000000009,5683103522,11000,CDP:USA/Float 9866094008 to 5683103522,30-MAY-18,1359285531080689494");

			 
		    // Each pass builds a fresh jrequest, jheader and jbody, so the list entries share no
		    // JSON objects.
		    for(String line:list){
		    	JSONObject jrequest=new JSONObject();
	    		// A plain split on commas means the narration field must contain no comma. A comma
	    		// in it would shift txnrefno and the date into the wrong slots. A line with fewer
	    		// than six fields makes field[5] throw ArrayIndexOutOfBoundsException, which this
	    		// catch does not handle, so it propagates to the caller.
	    		String [] field=line.split(",");		    		
				JSONObject jheader=new JSONObject();				
				jheader.put("userid", field[0]);
				// flowid and nanotime still come from the clock, so lines processed within one
				// millisecond can share a flowid.
				jheader.put("flowid",System.currentTimeMillis()+"");
				jheader.put("channel","USSD");
				jheader.put("requesttype","TRANSAC");
				jheader.put("nanotime",System.nanoTime()+"");
				JSONObject jbody=new JSONObject();
				// Unlike the other builders, txnrefno is taken from the line and not from the
				// clock. Calling the method again yields the same references for the same lines.
				jbody.put("txnrefno",field[5]);
				jbody.put("craccount",field[1]);
				jbody.put("cracctype","W");
				jbody.put("txnamount",field[2]);
				jbody.put("curreny","NAIRA");
				jbody.put("txntype","T");
				jbody.put("servicecode","AGENTFUND");
				// exttxnrefno is the text DATE: followed by the line's date field; for a date
				// field of X the value is DATE:X.
				jbody.put("exttxnrefno","DATE:"+field[4]);
				// The one narration field is copied into the credit, debit and fee narrations, so
				// all three read the same.
				jbody.put("crnarration",field[3]);
				jbody.put("drnarration",field[3]);
				jbody.put("feenarration",field[3]);
				jbody.put("txnexactcode","999999");
				jbody.put("txnnano",System.nanoTime()+"");
				jrequest.put("jheader", jheader);
				jrequest.put("jbody", jbody);
				ljson.add(jrequest);
		     }
			// The normal path returns inside the try. The final return is reached only after a
			// JSONException has been caught.
			return ljson;
		 }catch(JSONException e){
				e.printStackTrace();
		 }
		return ljson;
	}

	/**
	 * Fills both sides of the transfer, each with account type W, and passes a customer number in
	 * extrainfo.custmobno under servicecode AGCASHDEP.
	 */
	public static JSONObject agentCashDesposit(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000002");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","5525641632");
			jbody.put("craccount","1464910381");
			jbody.put("dracctype","W");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","AGCASHDEP");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			//extra field
			JSONObject extinfo=new JSONObject();
			extinfo.put("custmobno","2348000000010");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}

	/**
	 * Used by main as the first request sent. It has the same layout as agentCashDesposit, with
	 * different accounts, userid and servicecode AGCASHWTHD.
	 */
	public static JSONObject agentCashWithdrawal(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","5754061118");
			jbody.put("craccount","1386478242");		
			jbody.put("dracctype","W");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","AGCASHWTHD");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			//extra field
			JSONObject extinfo=new JSONObject();
			extinfo.put("custmobno","2348000000010");
			jbody.put("extrainfo",extinfo);
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Mirrors agentownwalletpush with the two accounts swapped. This pull debits the account that
	 * push credits, and for 100 rather than 1000.
	 */
	public static JSONObject agentownwalletpull(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","1538914006");
			jbody.put("craccount","5148150817");
			jbody.put("dracctype","W");
			jbody.put("cracctype","W");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","AGOWNCASHPULL");
			jbody.put("exttxnrefno","EXT123457");
			// The same text is used for the credit, debit and fee narrations.
			jbody.put("crnarration","cash pull from own cust account");
			jbody.put("drnarration","cash pull from own cust account");
			jbody.put("feenarration","cash pull from own cust account");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Debits 5148150817 and credits 1538914006, the reverse of agentownwalletpull, for txnamount
	 * 1000 under AGOWNCASHPUSH.
	 */
	public static JSONObject agentownwalletpush(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","5148150817");
			jbody.put("craccount","1538914006");
			jbody.put("dracctype","W");
			jbody.put("cracctype","W");
			jbody.put("txnamount","1000");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","AGOWNCASHPUSH");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cash push to own cust account");
			jbody.put("drnarration","cash push to own cust account");
			jbody.put("feenarration","cash push to own cust account");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Moves 1000 between two wallets, both with account type W, under WALLETTRANS. wallet2Account
	 * uses the same two accounts but a different credit type.
	 */
	public static JSONObject walletTransfer(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","1634096912");
			jbody.put("craccount","1122187005");
			jbody.put("dracctype","W");
			jbody.put("cracctype","W");
			jbody.put("txnamount","1000");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","WALLETTRANS");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
			jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * Builds a WALBAL request with an accountno, sends it through ServiceImpl.walletBalance and
	 * prints the reply. Only then does it return the request, so calling this method performs the
	 * enquiry as a side effect.
	 */
	public static JSONObject balanceEnquiry(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000004");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","WALBAL");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("servicecode","ALLBALENQ");
			jbody.put("accountno","1913662718");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
			System.out.println(new ServiceImpl().walletBalance(jrequest));

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * The credit account type is S while the debit type is W; the wallet-to-wallet builders use W
	 * on both sides.
	 */
	public static JSONObject ussdCustomerAirtime(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","1634096912");
			jbody.put("craccount","9866094009");
			jbody.put("dracctype","W");
			jbody.put("cracctype","S");
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","CUSTAIRTIME");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
		    jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);

		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	/**
	 * Uses the same debit and credit accounts as walletTransfer, but sets cracctype S and
	 * servicecode WALLETOACC.
	 */
	public static JSONObject wallet2Account(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
			
			jheader.put("userid", "2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnrefno",System.currentTimeMillis()+"");
			jbody.put("draccount","1634096912");
			jbody.put("craccount","1122187005");
			jbody.put("dracctype","W");
			jbody.put("cracctype","S");
			jbody.put("txnamount","1000");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","WALLETOACC");
			jbody.put("exttxnrefno","EXT123457");
			jbody.put("crnarration","cr narration");
			jbody.put("drnarration","dr narration");
			jbody.put("feenarration","fee narration");
			jbody.put("txnexactcode","000001");
		    jbody.put("txnnano",System.nanoTime()+"");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jrequest;
	}
	
	/**
	 * The only builder using channel MOBILE and requesttype COMM. The body names the account under
	 * the key account, not accountno, and bounds the range with fromdate and todate.
	 */
	public static JSONObject agentcommision(){
		JSONObject jrequest=new JSONObject();
		try{
		JSONObject jheader=new JSONObject();
		jheader.put("userid","2348000000011");
		jheader.put("flowid",System.currentTimeMillis()+"");
		jheader.put("channel","MOBILE");
		jheader.put("requesttype","COMM");
		jheader.put("nanotime",System.nanoTime()+"");		
		JSONObject jbody=new JSONObject();
		jbody.put("servicecode","COMBETWDATES");
		jbody.put("fromdate","01AUG2018");
		jbody.put("todate","03AUG2018");
		jbody.put("account","5296200923");
		jrequest.put("jheader", jheader);
		jrequest.put("jbody", jbody);
	}catch(JSONException e){
		e.printStackTrace();
		}
	return jrequest;		
}
	/**
	 * acopenid is WAC followed by the current millisecond count, so two calls within one
	 * millisecond produce the same id. Several body fields are filled with one shared literal.
	 */
	public static JSONObject accountOpen(){
		JSONObject jrequest=new JSONObject();
		try{
		JSONObject jheader=new JSONObject();
		jheader.put("userid","2348000000006");
		jheader.put("flowid",System.currentTimeMillis()+"");
		jheader.put("channel","USSD");
		jheader.put("requesttype","WACOPEN");
		jheader.put("nanotime",System.nanoTime()+"");		
		JSONObject jbody=new JSONObject();
		jbody.put("servicecode","AGNWALACOPEN");
		jbody.put("fname","John");
		jbody.put("mname","Test");
		jbody.put("lname","Doe");
		jbody.put("gender","male");
		jbody.put("email","john.doe@mail.example");
		jbody.put("dob","28101982");
		jbody.put("address","testcity");
		jbody.put("mobileno","2349876543212");
		jbody.put("state","2349876543211");
		jbody.put("residential_lga","2349876543211");
		jbody.put("nationality","2349876543211");
		jbody.put("mother_maiden_name","2349876543211");
		jbody.put("opencatg","SERVICE");
		jbody.put("catgvalue","AIRTEL");
		jbody.put("acopenid","WAC"+System.currentTimeMillis());
		jrequest.put("jheader", jheader);
		jrequest.put("jbody", jbody);
		System.out.println(jrequest);
		}catch(JSONException e){
		e.printStackTrace();
		}
		return jrequest;		
	}
	
	/**
	 * The body holds only servicecode and txnrefno, with none of the amount or account fields that
	 * the transaction builders set.
	 */
	public static JSONObject feeReversal(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
		
			jheader.put("userid","2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","TRANSAC");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("servicecode","WALAGNOTBANK");
			jbody.put("txnrefno","");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		 }catch(JSONException e){
			e.printStackTrace();
		 }
		return jrequest;		
	}

	/**
	 * txntype is put twice. org.json replaces the value on the second put, so the request carries
	 * LIMITCHECK, not ATXN.
	 */
	public static JSONObject limitCheck(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
		
			jheader.put("userid","2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","LIMFEE");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","AGENTFUND");
			// This later put decides the txntype that is sent; moving it above the ATXN put would
			// make the request carry ATXN.
			jbody.put("txntype","LIMITCHECK");
			jbody.put("custtype","AGENT");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		 }catch(JSONException e){
			e.printStackTrace();
		 }
		return jrequest;		
	}
	
	/**
	 * Same layout as limitCheck, with the second put setting txntype to FEECHECK. It adds an
	 * operator field and uses the servicecode XXXX.
	 */
	public static JSONObject feeCheck(){
		JSONObject jrequest=new JSONObject();
		try{
			JSONObject jheader=new JSONObject();
		
			jheader.put("userid","2348000000006");
			jheader.put("flowid",System.currentTimeMillis()+"");
			jheader.put("channel","USSD");
			jheader.put("requesttype","LIMFEE");
			jheader.put("nanotime",System.nanoTime()+"");
			JSONObject jbody=new JSONObject();
			jbody.put("txnamount","100");
			jbody.put("curreny","NAIRA");
			jbody.put("txntype","ATXN");
			jbody.put("servicecode","XXXX");
			// As in limitCheck, this replaces the ATXN value set above, so the request's txntype
			// is FEECHECK.
			jbody.put("txntype","FEECHECK");
			jbody.put("custtype","AGENT");
			jbody.put("operator","OPID1");
			jrequest.put("jheader", jheader);
			jrequest.put("jbody", jbody);
			System.out.println(jrequest);
		 }catch(JSONException e){
			e.printStackTrace();
		 }
		return jrequest;		
	}

	
}
