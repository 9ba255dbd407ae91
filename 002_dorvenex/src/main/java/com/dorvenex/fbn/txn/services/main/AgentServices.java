/*
 * Exposes two JAX-RS plain-text endpoints under /ubn: a GET echo that returns a fixed string, and
 * a POST that parses the body as a JSON object, passes it to ServiceWrapper.caller and returns
 * that result as text. Both reply with HTTP 200, so callers read success or failure from respcode.
 */
package com.dorvenex.fbn.txn.services.main;

import com.dorvenex.wallet.core.service.ServiceWrapper;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.json.JSONObject;

@Path("/ubn")
public class AgentServices {
	Logger logger = Logger.getLogger(AgentServices.class);
	
	@GET
	@Path("/echo")
	@Produces(MediaType.TEXT_PLAIN)
	public Response echo() {		
		logger.info("echo request<-|");
		return Response.status(200).entity("return -> echo").build();
	}
	
	@POST
	@Path("/agentservices")
	@Consumes(MediaType.TEXT_PLAIN)
	@Produces(MediaType.TEXT_PLAIN)
	public Response agentservices(String jrequest) {
		logger.info(new StringBuilder("agentservices jrequest -").append(jrequest).toString());
		JSONObject jresponse = new JSONObject();
		JSONObject jsonrequest = null;
		try {
			// Preset to 99 so that a body that is not valid JSON, or a caller that throws, still
			// gets this error object back.
			jresponse.put("respcode", "99");
			jresponse.put("respdesc", "internal Error");
			jsonrequest = new JSONObject(jrequest);
			jresponse = new ServiceWrapper().caller(jsonrequest);
			logger.info(new StringBuilder("agentservices jresponse -").append(jresponse).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The status stays 200 whatever happened inside the try block.
		return Response.status(200).entity(jresponse.toString()).build();
	}

}
