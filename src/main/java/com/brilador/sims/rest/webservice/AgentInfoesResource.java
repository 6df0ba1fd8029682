/*
 * Exposes the agent endpoints under /Agent: a status check, a GET that either runs one-time
 * registration or records a ping and can return pending jobs, and a POST that passes uploaded
 * RequestData to the injected ProducerEngine. Results are serialized to JSON strings with Jackson.
 * Errors and empty results produce an empty string.
 */
package com.brilador.sims.rest.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.rabbit.DBConnection;
import com.brilador.sims.agent.jobprocessing.JobCheckInfo;
import com.brilador.sims.agent.jobprocessing.JobsResponse;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryInfo;
import com.brilador.sims.agent.rabbit.AgentProducerResponeData;
import com.brilador.sims.agent.utils.AgentUploadConstant;
import com.brilador.sims.agent.utils.RequestData;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Agent") 

public class AgentInfoesResource {
        @Autowired
        ProducerEngine producerEngine;
        @Autowired
        JobCheckInfo objInfo;
        
        /**
         * A single space: only a RequestData segment exactly equal to this triggers the job
         * lookup, which works because the path matcher does not trim tokens.
         */
        private final String strPickJobs=" ";
        
    @GetMapping(value = "/ServiceCheck",  produces = { MediaType.APPLICATION_JSON_VALUE }) 
    public  int AgentConfigurations() {
    	 
     
         return 1;
    }
    
     @GetMapping(value = "/{SystemID}/{RequestData:.+}", produces = { MediaType.APPLICATION_JSON_VALUE })
    public String AgentConfigurations(@PathVariable("SystemID")int SystemID,@PathVariable("RequestData")String RequestData) 
    {
        // Stays empty unless a branch serializes a result, so exceptions, a null job list and
        // short segments other than the marker all return an empty body.
        String strData="";
        
         try
         {//passing RefID data for registration process
              ObjectMapper objMapData = new ObjectMapper();
              // Length chooses the branch: a JSON object is longer than two characters and goes to
              // registration, while a one- or two-character segment is treated as a ping (the .+
              // pattern needs at least one character).
              if(RequestData.length()>2)
              { 
                  
                 AgentProducerResponeData objDataInput = objMapData.readValue(RequestData, AgentProducerResponeData.class);
                 Discovery objDiscovery = new Discovery();
                 // This local objInfo hides the injected JobCheckInfo field only inside this
                 // block; the else branch still uses the field.
                 DiscoveryInfo objInfo = objDiscovery.CheckOneTimeRegistrationProcess(objDataInput.getStrRefID(), ProducerEngine.CUSTOMER_NAME);
                 ObjectMapper objMap = new ObjectMapper();
                 strData = objMap.writeValueAsString(objInfo); 
              }
              else
              {
               // The ping is sent before the marker check, so every short request counts as a
               // ping, whether or not it asks for jobs.
               PopulatePingData(SystemID);
                   if(RequestData.equalsIgnoreCase(strPickJobs))
                   {
                        ObjectMapper objMap = new ObjectMapper();
                        ArrayList<JobsResponse> JobInfo = objInfo.CheckJobsInfo(SystemID, DBConnection.nSiteID, ProducerEngine.CUSTOMER_NAME, RequestData);
                        if(JobInfo!=null)
                        {
                           strData=objMap.writeValueAsString(JobInfo);
                        }
                   }
              } 
                      
         }
         catch(Exception ex)
         {
            Discovery.logger.error("Exception in AgentConfigurations::"+ex.getMessage(),ex);
         }
         return strData;
    }
     
   
    
    /**
     * It has no path of its own, so it answers POST on /Agent itself; a failed distribution or
     * serialization returns an empty string rather than an error status.
     */
    @RequestMapping(consumes = "application/json", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    public String postAgentData(@RequestBody RequestData content) {
        AgentProducerResponeData res;
        String strOutput="";
        try {
            res = producerEngine.DistributeData(content);
            ObjectMapper obj = new ObjectMapper();
            strOutput=obj.writeValueAsString(res);
        }
        catch(Exception ex)
        {
            Discovery.logger.error("Exception in postAgentData "+ex.getMessage(),ex);
            strOutput="";
        }
      return strOutput;
    }
    
     /**
      * Builds a ping-update RequestData with an empty payload for the given system and sends it
      * through the same DistributeData entry point the POST uses; the response is discarded.
      */
     public void PopulatePingData(int nSystemID)
    {
             RequestData content = new RequestData();
             content.setStrData("");
             content.setnType(AgentUploadConstant.PING_UPDATE.GetAgentUploadConstant());
             content.setnSystemID(nSystemID);
             producerEngine.DistributeData(content);
    }
}
