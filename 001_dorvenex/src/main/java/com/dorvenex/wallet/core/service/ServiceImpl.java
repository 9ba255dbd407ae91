/*
 * Dispatches wallet requests on the servicecode in jbody to static handler methods and returns
 * their JSON reply unchanged. Every method first sets respcode 98 with E98. All but
 * walletPinChange then read jbody.servicecode and either replace the reply with the handler's
 * object or set respcode 02 for a code they do not list. A JSONException inside the block, such as
 * a missing jbody or servicecode, is printed and the 98 reply is returned instead of the
 * exception. No fields are kept, so calls share no state.
 */
package com.dorvenex.wallet.core.service;

import com.dorvenex.wallet.support.service.AccountOpening;
import com.dorvenex.wallet.support.service.BalanceEnquiry;
import com.dorvenex.wallet.support.service.MiniStatement;
import com.dorvenex.wallet.support.service.TokenService;
import com.dorvenex.wallet.txn.TransactionMain;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceImpl implements Service, ErrorConstants {

		
	/**
	 * CUSWALACOPENWITHPIN and CUSWALACOPEN both go to AccountOpening.walletreg; only
	 * CUSWALACOPENWITHDEP goes to walletregWithDeposit.
	 */
	public JSONObject walletAccountOpening(JSONObject jrequest) 
    {

        JSONObject jresponse = new JSONObject();
        try {
        	// Set first so that if reading the body fails before a branch assigns jresponse, the
        	// caller still gets an internal-error code rather than an empty object.
        	jresponse.put("respcode", "98");
            jresponse.put("respdesc", E98);
            System.out.println("Wallet Account Opening...");
            JSONObject jbody = jrequest.getJSONObject("jbody");
		    String serviceCode = jbody.getString("servicecode");//servicecode
		    switch (serviceCode) {
	case "CUSWALACOPENWITHPIN":
		// The handler's object replaces jresponse, so nothing set here carries over into its
		// reply.
		jresponse= AccountOpening.walletreg(jrequest);
		break;
		
	case "CUSWALACOPEN":
		System.out.println("Wallet Account Opening [CUSWALACOPEN]");		
		jresponse = AccountOpening.walletreg(jrequest);
		break;	
		
		
	case "CUSWALACOPENWITHDEP":
		jresponse = AccountOpening.walletregWithDeposit(jrequest);
		break;
		
			 default:
			   // Overwrites only respcode and respdesc in the existing object, turning 98 into 02
			   // for an unlisted opening code.
			   jresponse.put("respcode", "02");
		       jresponse.put("respdesc", "Invalid requesttype for Statement");
           }
		    
        }
        catch (JSONException e) 
        {
            // Printed and not rethrown: the caller receives the 98 reply.
            e.printStackTrace();
        }
        return jresponse;

        
    }
	  /**
	   * Returns the 98 internal-error reply for every request; jrequest is not read.
	   */
	  public JSONObject walletPinChange(JSONObject jrequest)
	  {
	        JSONObject jresponse = new JSONObject();
	        try {
	        	 jresponse.put("respcode", "98");
	             jresponse.put("respdesc", E98);
	        }
	        catch (JSONException e) 
	        {
	            e.printStackTrace();
	        }
	        
	        return jresponse;
	    }
	  
	    public JSONObject walletMiniStatement(JSONObject jrequest)
	    {
	        JSONObject jresponse = new JSONObject();
	        try {
	        	jresponse.put("respcode", "98");
	            jresponse.put("respdesc", E98);
	            
	            
	         String serviceCode=null;
			 JSONObject jbody=jrequest.getJSONObject("jbody");
			  serviceCode=jbody.getString("servicecode");//servicecode
		 
	            switch (serviceCode) {
	                // L5STMT is the only statement code handled, and
	                // MiniStatement.last5AccStatement builds its reply.
	                case "L5STMT":
	                	jresponse = MiniStatement.last5AccStatement(jrequest);
	                    break;
	                 default:
	          		   jresponse.put("respcode", "02");
	          	       jresponse.put("respdesc", "Invalid requesttype for Statement");
	              }
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
	       
	        return jresponse;
	    }
	    public JSONObject walletTransaction(JSONObject jrequest)
	    {
	        JSONObject jresponse = new JSONObject();
	        try {
	        	 jresponse.put("respcode", "98");
		         jresponse.put("respdesc", E98);
	        	 JSONObject jbody=jrequest.getJSONObject("jbody");
	        	 String serviceCode=jbody.getString("servicecode");//servicecode
	        	 // Nine service codes all go to one posting routine,
	        	 // TransactionMain.postAccountEntries, which receives the whole request.
	        	 // CUSWALACOPENWITHDEP can also arrive through walletAccountOpening, where it goes
	        	 // to walletregWithDeposit instead.
	        	 switch (serviceCode) {
	        	 	case "CUSWALACOPENWITHDEP":
	        	 	case "CUSAC2WAL":
	        	 	case "CUSAIRTIME":
	        	 	case "CUSPAYBILL":	
	        	 	case "CUSUSSDAIRTIME":	
	        	 	case "CUSWAL2OWNAC":
	        	 	case "CUSWAL2OTHAC":
	        	 	case "SMSCHARGE": 
	        	 	case "CUSWAL2WAL":
	        	 		jresponse = TransactionMain.postAccountEntries(jrequest);
	        	 		
	        	 		break;
	        	 	default:
	        	 		jresponse.put("respcode", "02");
	        	 		jresponse.put("respdesc", "Invalid requesttype for Transaction Call");
	        	 }
	        
	            
	        }
	        catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
	        
	        return jresponse;
	    }
	    public JSONObject walletAirtime(JSONObject jrequest)
	    {
	        JSONObject jresponse = new JSONObject();
	        try {
	        	jresponse.put("respcode", "98");
	            jresponse.put("respdesc", E98);
	            
	            
	            String serviceCode=null;
				 JSONObject jbody=jrequest.getJSONObject("jbody");
				  serviceCode=jbody.getString("servicecode");//servicecode
			 
		            // No case is listed, so every servicecode that reaches this point, valid or
		            // not, gets respcode 02.
		            switch (serviceCode) {
		                 default:
		          		   jresponse.put("respcode", "02");
		          	       jresponse.put("respdesc", "Invalid requesttype for Balance Enquiry");
		              }
	            
	            
	        }
	        catch (JSONException e) 
	        {
	            e.printStackTrace();
	        }
	        
	        
	        return jresponse;
	    }
	    public JSONObject walletBalance(JSONObject jrequest)
	    {
	        JSONObject jresponse = new JSONObject();
	        try {
	        	jresponse.put("respcode", "98");
	            jresponse.put("respdesc", E98);
	            String serviceCode=null;
				 JSONObject jbody=jrequest.getJSONObject("jbody");
				  serviceCode=jbody.getString("servicecode");//servicecode
			 
		            // Two balance codes are handled: ACCBALENQ goes to
		            // BalanceEnquiry.accountBalance and ALLBALENQ goes to allBalance.
		            switch (serviceCode) {
		                case "ACCBALENQ":
		                	jresponse = BalanceEnquiry.accountBalance(jrequest);
		                    break;
		                case "ALLBALENQ":
		                	jresponse = BalanceEnquiry.allBalance(jrequest);
		                    break;		                 
		                 default:
		          		   jresponse.put("respcode", "02");
		          	       jresponse.put("respdesc", "Invalid requesttype for Balance Enquiry");
		              }
	            
	            
	        }
	        catch (JSONException e) 
	        {
	            e.printStackTrace();
	        }
	        
	        
	        return jresponse;
	    }
	   
	    
	    //Handles the token service: "Validate Token" and "Generate Token"
	    public JSONObject walletTokenService(JSONObject jrequest)
	    {
	        JSONObject jresponse = new JSONObject();
	        try {
	        	jresponse.put("respcode", "98");
	            jresponse.put("respdesc", E98);
	            String serviceCode=null;
				 JSONObject jbody=jrequest.getJSONObject("jbody");
				  serviceCode=jbody.getString("servicecode");//servicecode
			 
		            // CDVTOKEN goes to validation and CDGTOKEN to generation; any other code gets
		            // 02.
		            switch (serviceCode) {
		                case "CDVTOKEN":
		                	jresponse = TokenService.validateToken(jrequest);
		                    break;
		                case "CDGTOKEN":
		                	jresponse = TokenService.generateToken(jrequest);
		                    break;		                 
		                 default:
		          		   jresponse.put("respcode", "02");
		          	       jresponse.put("respdesc", "Invalid requesttype for TokenService");
		              }
	            
	            
	        }
	        catch (JSONException e) 
	        {
	            e.printStackTrace();
	        }
	        
	        
	        return jresponse;
	    }
	    
	    
	    
}
