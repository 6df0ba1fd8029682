/*
 * Serves generic task agents under /TaskAgentResource with a status probe, a job fetch and a
 * job-status upload. The fetch decodes a JobCheck from a JSON path segment, asks GenericAgentTask
 * for jobs and returns them as JSON. The upload reads the raw request body and forwards it as text
 * to ProducerEngine.sendMessageToQueue. On failure the fetch answers HTTP 500 and the upload
 * returns an empty string.
 */
package com.brilador.sims.rest.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.rabbit.DBConnection;
import com.brilador.sims.agent.genericagenttask.GenericAgentTask;
import com.brilador.sims.agent.genericagenttask.JobCheck;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.rabbit.AgentProducerResponeData;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/TaskAgentResource") 
public class TaskAgentResource {
        @Autowired
        ProducerEngine producerEngine;
        @Autowired
        GenericAgentTask objGenericTasks;
        
        //service status check
        @GetMapping
        public  int ServerStatus() {
                 // The constant reply lets a caller confirm that the servlet and this controller
                 // are reachable.
                 return 1;
        }
        
        //job check data is passed as JSON in the path
        @GetMapping(value = "/getgenericagentjobs/{SystemID}/{Data:.*}", produces = { MediaType.APPLICATION_JSON_VALUE })
        public  String getGenericAgentJobs(@PathVariable("SystemID")String SystemID,@PathVariable("Data")String Data) {
                 // nSystemID is parsed only for the trace log; the lookup relies on the JobCheck
                 // decoded from Data.
                 int nSystemID=0; String strJobs="";
                 try
                 {
                     // A non-numeric SystemID throws NumberFormatException here, and the catch
                     // turns it into a 500 before any lookup.
                     nSystemID=Integer.parseInt(SystemID);
                     Discovery.logger.trace("getGenericAgentJobs::SystemID "+nSystemID);
                     ObjectMapper objMapData=new ObjectMapper();
                     JobCheck objDataInput = objMapData.readValue(Data, JobCheck.class);
                     strJobs=objMapData.writeValueAsString(objGenericTasks.GetJobs(objDataInput, ProducerEngine.CUSTOMER_NAME)); 
                 }
                 catch(Exception exe)
                 {
                     Discovery.logger.error("getGenericAgentJobs::Exception caught, description: "+exe.getMessage(),exe);
                     // Rethrowing as ResponseStatusException makes Spring send status 500 with
                     // this reason instead of a 200 with an empty body.
                     throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Failed to get generic agent jobs");
                 }
                 return strJobs;
        }  
        
        //full data will be sent via body
          @PostMapping(value = "/updategenericjobstatus/{SystemID}",consumes = "application/json")
          public String updateGenericJobStatus(@PathVariable("SystemID") String SystemID, InputStream incomingData) {
                 String strJsonResponce="";
                 try
                 {
                     String strInputData = "";
                     Discovery.logger.trace("updateGenericJobStatus::SystemID "+SystemID);
                     final BufferedReader objBufferReader = new BufferedReader(new InputStreamReader(incomingData));
                     // Lines are joined without their line breaks, so {"a":1, on one line and
                     // "b":2} on the next become {"a":1,"b":2}.
                     for (String line; (line = objBufferReader.readLine()) != null; strInputData += line);
                     
                     // Sends the body with message type 7, the parsed system ID, the DBConnection
                     // site ID and the customer name; a non-numeric SystemID throws before sending
                     // and ends in an empty response.
                     AgentProducerResponeData objResponce = producerEngine.sendMessageToQueue(strInputData, 7, null,Integer.parseInt(SystemID), DBConnection.nSiteID, ProducerEngine.CUSTOMER_NAME);
                     if(objResponce!=null)
                     {
                        ObjectMapper objMapData=new ObjectMapper();  
                        strJsonResponce = objMapData.writeValueAsString(objResponce);
                        Discovery.logger.trace("updateGenericJobStatus::Successfully sent data to kafka server for SystemID "+SystemID);
                     }
                     else
                     {
                        // When the producer returns null, this is logged only at trace level and
                        // the caller gets an empty string.
                        Discovery.logger.trace("updateGenericJobStatus::failed to send data to kafka server for SystemID "+SystemID);
                     }
                 }
                 catch(Exception exe)
                 {
                     Discovery.logger.error("updateGenericJobStatus::Exception caught, description: "+exe.getMessage(),exe);
                 }
                 return strJsonResponce;
        } 
        
}
