/*
 * Checks that a fee split adds up for a service and tags the result. call looks up the service's
 * posting string, and parsePost turns it into a party-to-drcr map. mapper renames the input
 * amounts to party keys, and validator compares the FCTL amount with the sum of the other parties,
 * giving respcode 00 or 91.
 */
package com.dorvenex.wallet.fee;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeProcessor implements WalletConstants {
	
	
	public static JSONObject call(JSONObject jfee,String serviceCode) {
		
		// valueOf throws IllegalArgumentException for an unknown service code and
		// NullPointerException for null; neither is caught here.
		return mapper(jfee, parsePost(FeeConstants.valueOf(serviceCode).postConfig()),serviceCode);
		
	}
	
	// Turns "D^FCTL|C^BANKCOM|..." into {party: drcr}
	private static JSONObject parsePost(String jpost) {
		
		JSONObject jvalue=new JSONObject();
		if(jpost==null) {
			return jvalue;
		}
		try {
			// ',' is also a delimiter, so tokens alternate drcr then party: "D^FCTL|C^BANKCOM"
			// gives {FCTL: D, BANKCOM: C}. An odd token count makes the second nextElement throw
			// NoSuchElementException, which the JSONException catch does not take.
			StringTokenizer token=new StringTokenizer(jpost,"^,|");
			while(token.hasMoreElements()) {
				
				String drcr=(String) token.nextElement();
				String party=(String) token.nextElement();
				jvalue.put(party, drcr);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jvalue;
		
	}
	
	private static JSONObject mapper(JSONObject jdata,JSONObject jpost,String serviceCode){
		
		JSONObject vdata=new JSONObject();
		String key;
		@SuppressWarnings("unchecked")
		Iterator<String> it=jdata.keys();
		
		try {
		while(it.hasNext()){
		
			key=it.next();
			
			// Only these five input keys are kept; agent, superagent, subagent and any other keys
			// are dropped before validation.
			switch(key){
			
			case FEE:
				vdata.put(FCTL, jdata.getString(FEE));
				break;
			case BANK:
				vdata.put(BANKCOM, jdata.getString(BANK));
				break;
			case VAT:
				vdata.put(VATCOM, jdata.getString(VAT));
				break;
			case CEVA:
				vdata.put(CEVACOM, jdata.getString(CEVA));
				break;
			case THIRDPARTY:
				vdata.put(TPCOM, jdata.getString(THIRDPARTY));
				break;	
			
			}
			
		}
		
		boolean valid=validator(vdata, jpost,serviceCode);
		
		if(valid){
			vdata.put("respcode", "00");
			vdata.put("respdesc", "ok");
		} else {
			vdata.put("respcode", "91");
			vdata.put("respdesc", "Improper Fee Mapping");
		}
		
		} catch (JSONException e) {
		e.printStackTrace();
		}
		
		return vdata;
		
	}
	
	
	// The fee is valid when it equals the sum of all credited parties
	private static boolean validator(JSONObject vdata,JSONObject jpost,String serviceCode) {
		
		System.out.println("vdata->"+vdata);
		System.out.println("jpost->"+jpost);
		
		boolean jfeevalid=false;
		if(!vdata.has(FCTL)){
			return jfeevalid;
		}
		
		@SuppressWarnings("unchecked")
		Iterator<String> it=jpost.keys();
		
		try {
			
			BigDecimal fee=new BigDecimal(vdata.getString(FCTL));
			
			BigDecimal postfee=new BigDecimal("0");
			while(it.hasNext()){
				
				String key=it.next();
				
				if(!key.equals(FCTL)){
					// Every posting key except FCTL is summed, whatever its drcr letter. A party
					// absent from vdata makes getString throw JSONException, caught below, which
					// leaves the result false. Example: fee 10 against bank 4 + ceva 5 + vat 1 +
					// thirdparty 0 = 10 is valid.
					postfee=postfee.add(new BigDecimal(vdata.getString(key)));
				}
				
			}
			
			System.out.println("["+serviceCode+"|fee->"+fee+"|"+postfee+"<-postfee]");
			// compareTo ignores scale, so "10" and "10.00" count as equal.
			if(fee.compareTo(postfee)==0){
				jfeevalid=true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jfeevalid;
	}
	
	public static void main(String[] args) {
		JSONObject resp=new JSONObject();
		
		try {
			resp.put("fee", "10");
			resp.put("agent", "0");
			resp.put("ceva", "5");
			resp.put("bank", "4");
			resp.put("superagent", "0");
			resp.put("vat", "1");
			resp.put("subagent","0");
			resp.put("thirdparty", "0");
			
			
			System.out.println("===>"+call(resp, "AGN2AGNWAL"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	

}
