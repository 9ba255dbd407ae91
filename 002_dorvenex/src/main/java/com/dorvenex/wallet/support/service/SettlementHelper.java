/*
 * Routes a transaction request to the posting class for its jbody servicecode and returns that
 * class's response JSON. Several codes share the same handler, and an unknown code gets respcode
 * "02". JSON errors are printed and rethrown to the caller.
 */
package com.dorvenex.wallet.support.service;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementHelper{

	public static JSONObject call(JSONObject jrequest,boolean isPrimitive){
		JSONObject jresponse = new JSONObject();
		try{
			JSONObject jbody=jrequest.getJSONObject("jbody");
				String serviceCode=jbody.getString("servicecode");
				// Matching is exact and case-sensitive; a missing jbody or servicecode throws
				// JSONException before any routing.
				switch(serviceCode){
					// No entries are posted here: jbody is tagged in place with setdrcr ("C" when
					// isPrimitive is true, else "D") and with impactwalac copied from craccount,
					// and the returned response stays empty.
					case "AGENTFUND": // Agent funding: only marks the wallet side of the entry
							jbody.put("setdrcr",!isPrimitive?"D":"C");
							jbody.put("impactwalac",jbody.getString("craccount"));
							jrequest.put("jbody",jbody);
						break;
					case "WALAGNOWNBANK": // Agent to ownbank fund				
							jresponse=FundTransferInternal.postAccountEntries(jrequest);
						break;
					// Agent and customer transfers to other banks share one poster, as the
					// WALCUSOTBANK case below shows.
					case "WALAGNOTBANK": // other Bank Fund Transfer							
							jresponse=FundTransferOtherBank.postAccountEntries(jrequest);
						break;
					case "WALCUSOTBANK": // other Bank Fund Transfer						
							jresponse=FundTransferOtherBank.postAccountEntries(jrequest);
						break;
					case "AGCASHDEP":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;	
					case "AGCASHWTHD":
						jresponse=TransactionMain.postAccountEntries(jrequest);
				break;
					case "AGOWNCASHPULL":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;	
					case "AGOWNCASHPUSH":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;
					case "CUSTSELFFUND":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;	
					case "AGNPAYBILLAIRTIME": //Airtime System
						jresponse=ThirdPartyTransaction.postAccountEntries(jrequest);
					break;	
					case "AGNUSSDAIRTIME": 
					jresponse=ThirdPartyTransaction.postAccountEntries(jrequest);
				break;	
				case "WALLETTRANS": 
				jresponse=TransactionMain.postAccountEntries(jrequest);
			 	break;	
					case "AGCASHDEPOWN":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;
					case "AGCASHDEPOTH":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;
					case "AGCASHWTHDOWN":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;	
					case "INICSHDEPPAYSTK":
						jresponse=TransactionMain.postAccountEntries(jrequest);
					break;	
					 case "WALPAYBILLAGN":
					 jresponse=Paybill.postAccountEntries(jrequest);
					 break;	
					 case "WALPAYBILLCUS":
					 jresponse=Paybill.postAccountEntries(jrequest);
					 break;										
					// This response carries only respcode and respdesc, with none of the fields a
					// posting class would return.
					default:							
							jresponse.put("respcode","02");
							jresponse.put("respdesc","Invalid requesttype for Transaction Call");						
				}
				
		}catch (JSONException e){
			e.printStackTrace();
			throw e;
		}
		return jresponse;
	}

}
