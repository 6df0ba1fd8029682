/*
 * Turns the jobs queued for one agent system into a list of typed responses and reports each
 * handed-out job through the producer engine. CheckJobsInfo drains the system's entry from
 * JobSchedularEngine.PrimaryJobMap, maps each job-type key to a JobsMasterConstant, and builds one
 * or more JobsResponse objects whose data is either a plain marker, a raw value or JSON serialized
 * with Jackson from static maps in JobSchedularEngine and ConfigurationPullPopulation. Several job
 * types also remove their source entries from those shared maps, so a job is handed out at most
 * once. For each response produced, a status string made of the constant, the "$$SAPP$$" separator
 * and a detail is sent. pullInventorySchemaDetails gathers the per-configuration schema pieces for
 * the PULL_INV_SCHEMA case.
 */
package com.brilador.sims.agent.jobprocessing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.swInformer;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyPackage;
import com.brilador.sims.agent.rabbit.AgentProducer;
import com.brilador.sims.agent.utils.Common;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;
import com.brilador.sims.agent.utils.JobsMasterConstant;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean, so producerEngine is injected only when this class is obtained from the container;
 * an instance made with new would have a null engine and every send would throw.
 */
@Component
public class JobCheckInfo {
         /**
          * Used for every status message; all calls pass priority-like argument 5, a null third
          * argument and the system ID.
          */
         @Autowired
         ProducerEngine producerEngine;
         
         
           /**
            * Returns the responses for nSystemID's pending jobs, or an empty list when the ID is
            * zero or negative, when no jobs are queued, or when an error stops processing early.
            * The pending entry is removed before any job is handled, so a job that fails is logged
            * but not returned by a later call.
            */
           public ArrayList<JobsResponse> CheckJobsInfo(final int nSystemID) {

        // Collects responses in map-iteration order; entries already added stay in the list even
        // if a later entry throws.
        final ArrayList<JobsResponse> OutputList = new ArrayList<JobsResponse>();
        ObjectMapper objMap;
        try {
            // One mapper per call; every JSON payload below is written with it, and a
            // serialization failure is caught by the per-entry handler.
            objMap = new ObjectMapper();

            if (nSystemID > 0) {
                if (JobSchedularEngine.PrimaryJobMap.containsKey(nSystemID)) {

                    // remove both reads and consumes the queue, so two calls for the same system
                    // never return the same batch. The map's values are lists of per-job detail
                    // strings such as scheduler, software or profile IDs.
                    final Map<Integer, ArrayList<String>> MapOutputList = (HashMap<Integer, ArrayList<String>>) JobSchedularEngine.PrimaryJobMap.remove(nSystemID);
                    
                    new AgentProducer(Common.getInstance().GetAgentJobStatusConsumer(), Common.getInstance().getnAgentJobStatusTopicKey(), nSystemID);
                    
                    // Reused across entries; each case overwrites it before sending, except
                    // PULL_AGENT_CONFIGURATION, which sets it and then appends to it.
                    String strData = "";
                    for (Map.Entry<Integer, ArrayList<String>> entry : MapOutputList.entrySet()) {
                        // Per-entry try: a bad ID string or a missing map value in one job type is
                        // logged and the loop moves on to the next job type.
                        try{
                        // If getById yields null for an unknown key, the switch throws
                        // NullPointerException, which the per-entry catch logs. Job types with no
                        // case below are skipped silently.
                        final JobsMasterConstant ConstantObject = JobsMasterConstant.getById(Integer.parseInt(entry.getKey().toString()));
                        switch (ConstantObject) {
                            case PERFORM_AUTOMATION_JOB: {
                                // Only the first scheduler ID of the entry is processed
                                Iterator<String> iterator = entry.getValue().iterator();
                                if (iterator.hasNext()) {
                                    // Scheduler IDs are looked up as strings, unlike most other
                                    // cases, which parse IDs to int first.
                                    String schedularID = iterator.next();
                                    // AutomationJobMap is checked before AutomationADDMMap, so an
                                    // ID present in both yields only the single response from the
                                    // first map; neither map is modified.
                                    if (JobSchedularEngine.AutomationJobMap.containsKey(schedularID)) {
                                        final JobsResponse objResponse = new JobsResponse();
                                        objResponse.setStrData(JobSchedularEngine.AutomationJobMap.get(schedularID).toString());
                                        objResponse.setnType(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());
                                        strData = JobsMasterConstant.PERFORM_AUTOMATION_JOB + "$$SAPP$$" + schedularID;
                                        producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                        OutputList.add(objResponse);
                                    } else if (JobSchedularEngine.AutomationADDMMap.containsKey(schedularID)) {
                                        ArrayList<String> TempArrList = new ArrayList<String>();
                                        TempArrList = JobSchedularEngine.AutomationADDMMap.get(schedularID);
                                        // ADDM form yields one response per stored string, but
                                        // only one status message is sent after the loop. For
                                        // example, a list of three strings gives three responses
                                        // and one message.
                                        for (int i = 0; i < TempArrList.size(); i++) {
                                            final JobsResponse objResponse = new JobsResponse();
                                            objResponse.setStrData(TempArrList.get(i).toString());
                                            objResponse.setnType(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());
                                            OutputList.add(objResponse);
                                        }
                                        strData = JobsMasterConstant.PERFORM_AUTOMATION_JOB + "$$SAPP$$" + schedularID;
                                        producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    }
                                }
                                break;
                            }
                            case PULL_PRODUCTKEY_CONFIGURATION: {
                                final JobsResponse objResponse = new JobsResponse();
                                // Serializes the whole shared ProductKeyArray; the payload does
                                // not depend on nSystemID.
                                objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.ProductKeyArray));
                                objResponse.setnType(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                                // The trailing space after the separator marks an empty detail
                                // field; the same form is used by the other cases with no detail.
                                strData = JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION + "$$SAPP$$ ";
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            }
                            case PERFORM_HW_INVENTORY: {
                                final JobsResponse objResponse = new JobsResponse();
                                // "0" is the fixed payload for this job type and the three
                                // inventory cases that follow; no per-system data is attached.
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_HW_INVENTORY + "$$SAPP$$ ";
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            }
                            case PERFORM_CUSTOM_INVENTORY: {
                                final JobsResponse objResponse = new JobsResponse();
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_CUSTOM_INVENTORY + "$$SAPP$$ ";
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            }
                            case PERFORM_SW_INVENTORY: {
                                final JobsResponse objResponse = new JobsResponse();
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_SW_INVENTORY + "$$SAPP$$ ";
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            }
                            case PERFORM_EXT_INVENTORY: {
                                final JobsResponse objResponse = new JobsResponse();
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_EXT_INVENTORY + "$$SAPP$$ ";
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            }
                            case PULL_DB_INVENTORY_CONFIG: {
                                final JobsResponse objResponse = new JobsResponse();
                                final ArrayList<DatabaseQueryConfig> configData = JobUtils.GetDatabaseQueryConfig(nSystemID);
                                // An empty configuration list is sent as "0" instead of "[]".
                                if (configData.size() > 0) {
                                    objResponse.setStrData(objMap.writeValueAsString(configData));
                                } else {
                                    objResponse.setStrData("0");
                                }
                                objResponse.setnType(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PULL_DB_INVENTORY_CONFIG + "$$SAPP$$ ";
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            }
                            case PULL_AGENT_CONFIGURATION: {
                                // Skipped entirely, with no message, when the system has no agent
                                // configuration profile.
                                if (ConfigurationPullPopulation.AgentConfigurationMaster.containsKey(nSystemID)) {
                                    JobsResponse objResponse = new JobsResponse();
                                    // No trailing space here, because the serialized configuration
                                    // is appended to the status string after it is built below.
                                    strData = JobsMasterConstant.PULL_AGENT_CONFIGURATION + "$$SAPP$$";
                                    objResponse.setnType(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant());
                                    // Two-step lookup: system ID to profile ID, then profile ID to
                                    // details. A profile with no details serializes as the JSON
                                    // literal null.
                                    final int nProfileID = (Integer) ConfigurationPullPopulation.AgentConfigurationMaster.get(nSystemID);
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentConfigurationDetails.get(nProfileID)));
                                    strData += objResponse.getStrData();
                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            }
                            case PULL_PERFORMANCE_CONFIG: {                                
                                // Unlike the event-log case, both branches respond; a system
                                // without a performance entry still gets a response with empty
                                // data and a status message.
                                if (ConfigurationPullPopulation.PerformanceMaster.containsKey(nSystemID)) {
                                    strData = JobsMasterConstant.PULL_PERFORMANCE_CONFIG + "$$SAPP$$ ";
                                    
                                    final JobsResponse objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.PerformanceMaster.get(nSystemID)));

                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                else {
                                    strData = JobsMasterConstant.PULL_PERFORMANCE_CONFIG + "$$SAPP$$ ";
                                    
                                    final JobsResponse objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData("");

                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            }
                            case PULL_EVENT_LOG_CONFIG: {
                                // Read only, not removed, so the same configuration is returned
                                // each time this job type is queued.
                                if (ConfigurationPullPopulation.AgentEventLogConfigurationMaster.containsKey(nSystemID)) {
                                    strData = JobsMasterConstant.PULL_EVENT_LOG_CONFIG + "$$SAPP$$ ";
                                    final JobsResponse objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentEventLogConfigurationMaster.get(nSystemID)));
                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            }
                            case PULL_POLICYANLYZER_CONFIG_DEFAULT: {
                                // The system's entry in AgentpolicyAnalyzerMaster is removed
                                // before the package is checked, so it is consumed even when no
                                // response is produced. Its value is used as the key into the
                                // pre-shipped package map.
                                final PolicyPackage objPack = (PolicyPackage) ConfigurationPullPopulation.AgentPolicyAnalzerPreshippedMaster.get(ConfigurationPullPopulation.AgentpolicyAnalyzerMaster.remove(nSystemID));
                                // A response is sent only when a package exists and its XML policy
                                // text is non-empty.
                                if (objPack != null && !objPack.getStrXmlPolicyConfig().isEmpty()) {
                                    strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT + "$$SAPP$$ ";
                                    final JobsResponse objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(objPack));
                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            }
                            case PULL_POLICYANLYZER_CONFIG_CUSTOM: {
                                if (ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem.containsKey(nSystemID)) {
                                    final ArrayList<PolicyPackage> alUserPolicyConfig = new ArrayList<PolicyPackage>();
                                    // The removed value is a comma-separated list of policy IDs;
                                    // for example "3,7" gives two packages with policy IDs 3 and
                                    // 7. A non-numeric element throws, and because the entry is
                                    // already removed, those policies are not offered again.
                                    final String temp = ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem.remove(nSystemID).toString();
                                    final String[] array = temp.split(",");
                                    int nPolicyID = -1;
                                    for (String value : array) {
                                        nPolicyID = Integer.parseInt(value);
                                        final PolicyPackage objPackage = new PolicyPackage();
                                        objPackage.setnPolicyID(nPolicyID);
                                        // An ID with no stored XML still produces a package
                                        // carrying the ID, with empty XML and file name, so the
                                        // agent receives every listed ID.
                                        if (ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.containsKey(nPolicyID)) {
                                            objPackage.setStrFileName(ConfigurationPullPopulation.AgentUDpolicyIDMap.get(nPolicyID).toString());
                                            objPackage.setStrXmlPolicyConfig((String) ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.get(nPolicyID));
                                        } else {
                                            objPackage.setStrXmlPolicyConfig("");
                                            objPackage.setStrFileName("");
                                        }
                                        alUserPolicyConfig.add(objPackage);
                                    }
                                    strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM + "$$SAPP$$ ";
                                    final JobsResponse objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(alUserPolicyConfig));
                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            }
                            case PULL_DOWNLOAD_CONFIG: {
                                // Only the first software ID found in AgentDownloadMap is handled.
                                // The inner break leaves the for loop, so any later IDs stay in
                                // the map for a later pass.
                                if (entry.getValue() != null) {
                                    for (String softwareID : entry.getValue()) {
                                        final int nSoftwareID = Integer.parseInt(softwareID);
                                        swInformer ObjSw = new swInformer();
                                        // remove both claims the download entry and tests for it;
                                        // IDs checked before the match that are absent return null
                                        // and have no effect.
                                        ObjSw = (swInformer) ConfigurationPullPopulation.AgentDownloadMap.remove(nSoftwareID);
                                        if (ObjSw != null) {
                                            // Status detail has three fields after the constant:
                                            // software ID, the fixed value 2 and the download
                                            // UUID, each joined by the separator.
                                            strData = JobsMasterConstant.PULL_DOWNLOAD_CONFIG + "$$SAPP$$" + ObjSw.getbSoftwareID() + "$$SAPP$$2$$SAPP$$" + ObjSw.getStrUUID();
                                            final JobsResponse objResponse = new JobsResponse();
                                            objResponse.setnType(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant());
                                            objResponse.setStrData(objMap.writeValueAsString(ObjSw));
                                            producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                            OutputList.add(objResponse);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case PULL_MASTERAGENT_CONFIG: {
                                // Read without removal, so master-agent details are resent
                                // whenever this job type is queued.
                                final JobSchedularEngine.MasterAgentInfo objMaster = (JobSchedularEngine.MasterAgentInfo) JobSchedularEngine.MasterAgentDetails.get(nSystemID);
                                if (objMaster != null) {
                                    strData = JobsMasterConstant.PULL_MASTERAGENT_CONFIG + "$$SAPP$$ ";
                                    final JobsResponse objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(objMaster));
                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            }
                            case PULL_CUSTOM_REGISTRY_CONFIG:
                            {
                                // Unlike most cases, one response aggregates every profile: each
                                // known profile's list becomes one element of the outer JSON
                                // array.
                                JobsResponse objResponse = new JobsResponse();
                                strData = JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG+"$$SAPP$$ "; 
                                ArrayList<ArrayList<CustomeInventoryInfo>> alCusObj= new ArrayList<ArrayList<CustomeInventoryInfo>>();

                                if(entry.getValue() != null){
                                    for (String configProfileID : entry.getValue()) {
                                        // nType is set only inside the loop, so an empty ID list
                                        // leaves it unset while data becomes "[]".
                                        objResponse.setnType(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
                                        // The empty-string check comes first so that parseInt is
                                        // never called on "", which would throw
                                        // NumberFormatException.
                                        if(!configProfileID.isEmpty() && JobSchedularEngine.MapCustomRegistryInvListObj.containsKey(Integer.parseInt(configProfileID))){
                                            alCusObj.add(JobSchedularEngine.MapCustomRegistryInvListObj.get(Integer.parseInt(configProfileID)));
                                        }
                                        else{
                                            // This blank is overwritten by the serialization after
                                            // the loop, so unknown or empty IDs only contribute no
                                            // element. For example, IDs "4", "" and "9" with only
                                            // 4 known give a one-element array.
                                            objResponse.setStrData("");
                                        }
                                    }
                                    objResponse.setStrData(objMap.writeValueAsString(alCusObj));
                                }
                                else {
                                    // Data is blank only when the value list itself is null.
                                    objResponse.setStrData("");
                                }
                                OutputList.add(objResponse);
                                // The status message is sent whether or not any profile matched.
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                break;
                            }
                            case PULL_CUSTOM_WMI_CONFIG:
                            {
                                // Mirrors the registry case, drawing from MapCustomClassInvListObj
                                // instead of MapCustomRegistryInvListObj.
                                strData = JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG+"$$SAPP$$ "; 
                                JobsResponse objResponse = new JobsResponse();
                                ArrayList<ArrayList<CustomeInventoryInfo>> alCusObj= new ArrayList<ArrayList<CustomeInventoryInfo>>();
                                
                                if(entry.getValue() != null){
                                    for (String configProfileID : entry.getValue()) {
                                        objResponse.setnType(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
                                        // The length check guards parseInt against the empty
                                        // string, in the same way as isEmpty in the registry case.
                                        if (configProfileID.length() > 0 && JobSchedularEngine.MapCustomClassInvListObj.containsKey(Integer.parseInt(configProfileID))) {
                                            alCusObj.add(JobSchedularEngine.MapCustomClassInvListObj.get(Integer.parseInt(configProfileID)));
                                        }
                                        else{
                                            objResponse.setStrData("");
                                        }
                                    }
                                    objResponse.setStrData(objMap.writeValueAsString(alCusObj));
                                }
                                else {
                                    objResponse.setStrData("");
                                }
                                OutputList.add(objResponse);
                                producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                break;
                            }
                            case PULL_EVENT_LOG_STATUS: {
                                if (entry.getValue() != null) {
                                    // One response and one message per status string, with the
                                    // string itself as both payload and status detail.
                                    for (String status : entry.getValue()) {
                                        strData = JobsMasterConstant.PULL_EVENT_LOG_STATUS + "$$SAPP$$" + status;
                                        final JobsResponse objResponse = new JobsResponse();
                                        objResponse.setnType(JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
                                        objResponse.setStrData(status);
                                        producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                        OutputList.add(objResponse);
                                    }
                                }
                                break;
                            }
                            case PERFORM_PATCH_MGMT_JOBS: {
                                if (entry.getValue() != null) {
                                    for (String schedularID : entry.getValue()) {
                                        // Patch jobs are keyed by the parsed scheduler ID,
                                        // "_SAPP_" and the system ID; for example, scheduler "12"
                                        // on system 5 gives "12_SAPP_5". Parsing also normalizes
                                        // input such as "012" to 12.
                                        if (JobSchedularEngine.PatchMgmtMap.containsKey(Integer.parseInt(schedularID) + "_SAPP_" + nSystemID)) {
                                            strData = JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS + "$$SAPP$$" + schedularID;
                                            final JobsResponse objResponse = new JobsResponse();
                                            objResponse.setnType(JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant());
                                            // Only the first matching job is handed out; the job
                                            // and the system's patch deployment details are both
                                            // removed, and the break leaves the remaining
                                            // scheduler IDs queued in PatchMgmtMap.
                                            JobData jobDataObj = (JobData) JobSchedularEngine.PatchMgmtMap.remove(Integer.parseInt(schedularID) + "_SAPP_" + nSystemID);
                                            // Deploy details are keyed by system alone, so the
                                            // first patch job handed out to a system takes them
                                            // and later ones get whatever remove returns once they
                                            // are gone.
                                            jobDataObj.setPatchDeployDetails(ConfigurationPullPopulation.AgentPatchDeployDetails.remove(nSystemID));
                                            objResponse.setStrData(objMap.writeValueAsString(jobDataObj));
                                            producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                            OutputList.add(objResponse);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            case PERFORM_AGENT_UPGRADE: {
                                if (entry.getValue() != null) {
                                    // One response and message per upgrade file string, passed
                                    // through unchanged.
                                    for (String upgradeFile : entry.getValue()) {
                                        strData = JobsMasterConstant.PERFORM_AGENT_UPGRADE + "$$SAPP$$" + upgradeFile;
                                        final JobsResponse objResponse = new JobsResponse();
                                        objResponse.setnType(JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
                                        objResponse.setStrData(upgradeFile);
                                        producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                        OutputList.add(objResponse);
                                    }
                                }
                                break;
                            }
                            case PULL_INV_SCHEMA:
                            {
                                if (entry.getValue() != null) {
                                    for (String ConfigID : entry.getValue()) {
                                        // containsValue scans every value of configIdForDeviceId,
                                        // so the check is linear in that map's size. Config IDs
                                        // that are not mapped to any device are skipped without a
                                        // message.
                                        if (JobSchedularEngine.configIdForDeviceId.containsValue(Integer.parseInt(ConfigID))) {
                                            strData = JobsMasterConstant.PULL_INV_SCHEMA+"$$SAPP$$ ";
                                            final JobsResponse objResponse = new JobsResponse();
                                            objResponse.setnType(JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                                            InvSchemaDetails invSchema = pullInventorySchemaDetails(Integer.parseInt(ConfigID));
                                            objResponse.setStrData(objMap.writeValueAsString(invSchema));
                                            producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                            OutputList.add(objResponse);
                                        }
                                    }
                                }
                                break;
                            }
                            case PULL_VNC_CONFIGURATION:
                            {
                                // Uses the same agent-profile lookup as PULL_AGENT_CONFIGURATION,
                                // but the status string carries no configuration text.
                                if(ConfigurationPullPopulation.AgentConfigurationMaster.containsKey(nSystemID))
                                {
                                    JobsResponse objResponse = new JobsResponse();
                                    strData = JobsMasterConstant.PULL_VNC_CONFIGURATION+"$$SAPP$$ ";	
                                    objResponse.setnType(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant());		
                                    int nProfileID = (Integer)ConfigurationPullPopulation.AgentConfigurationMaster.get(nSystemID);
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentConfigurationDetails.get(nProfileID)));	
                                    producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                    OutputList.add(objResponse);			
                                }
                                break;
                            }
                            case MASTER_SW_STATUS_UPDATE:
                            {
                                if(entry.getValue() != null){
                                    // One response and message per download UUID string.
                                    for (String agentDownloadUUID : entry.getValue()) {
                                        strData = JobsMasterConstant.MASTER_SW_STATUS_UPDATE + "$$SAPP$$" + agentDownloadUUID;
                                        JobsResponse objResponse = new JobsResponse();
                                        objResponse.setnType(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant());
                                        objResponse.setStrData(agentDownloadUUID);
                                        producerEngine.sendMessageToQueue(strData, 5, null, nSystemID);
                                        OutputList.add(objResponse);
                                    }
                                }
                                break;
                            }
                        }
                        }
                        catch(Exception ex){
                           // Logs the failure and continues with the next job type; responses
                           // already added for this system are kept.
                           Discovery.logger.error("Exception in JobCheckInfo ----> loop"+ex.getMessage(), ex);
                        }
                     }
                }                
            }
            
        } catch (Exception ex) {
            // Reached for failures outside the per-entry handler; the list built so far is still
            // returned.
            Discovery.logger.error("Exception during the JobCheckInfo" + ex.getMessage(), ex);
        }
        return OutputList;
    }
	 
   /**
    * Builds the inventory schema for one configuration ID from JobSchedularEngine's config-keyed
    * maps; fields whose key is absent receive whatever get returns for them. On any exception it
    * logs and returns the schema as filled so far, so callers always get a non-null object.
    */
   private InvSchemaDetails pullInventorySchemaDetails(int nConfigID) {

        InvSchemaDetails invSchema = new InvSchemaDetails();
        ArrayList<Integer> arrTableID = new ArrayList<Integer>();
        ArrayList<InvTableDetails> invTableDetailsOrg = new ArrayList<InvTableDetails>();

        try {
            invSchema.setnConfigID(nConfigID);
            invSchema.setSchData(JobSchedularEngine.schemaDataForConfigId.get(nConfigID));
            invSchema.setInvMasDetails(JobSchedularEngine.invMasterTableDetailsForConfigId.get(nConfigID));
            invSchema.setInvConfigMasterDetails(JobSchedularEngine.invConfigMasterDetails.get(nConfigID));
            invSchema.setInvDeviceTypeMapping(JobSchedularEngine.invDeviceTypeMapping.get(nConfigID));
            invSchema.setInvConfigDetails(JobSchedularEngine.invConfigDetails.get(nConfigID));

            // Throws NullPointerException if the config ID has no table list; the fields set above
            // are then kept and table details are left unset.
            arrTableID = JobSchedularEngine.TableIdForConfigId.get(nConfigID);
            // Merges the detail rows of all the configuration's tables without duplicates,
            // comparing with equals through contains, which makes the merge quadratic. For
            // example, tables 1 → [A, B] and 2 → [B, C] give [A, B, C].
            for (int nIterator = 0; nIterator < arrTableID.size(); nIterator++) {
                for (int nIterator1 = 0; nIterator1 < JobSchedularEngine.invDetailsTableDetailsForTableId.get(arrTableID.get(nIterator)).size(); nIterator1++) {
                    if (!invTableDetailsOrg.contains(JobSchedularEngine.invDetailsTableDetailsForTableId.get(arrTableID.get(nIterator)).get(nIterator1))) {
                        invTableDetailsOrg.add(JobSchedularEngine.invDetailsTableDetailsForTableId.get(arrTableID.get(nIterator)).get(nIterator1));
                    }
                }
            }
            // Table details are attached only when at least one row was found, so an empty merge
            // leaves the field at the schema's default.
            if (!invTableDetailsOrg.isEmpty()) {
                invSchema.setInvTableDetails(invTableDetailsOrg);
            }

        } catch (Exception ex) {
            Discovery.logger.error("Exception during the pullInventorySchemaDetails" + ex.getMessage(), ex);
        }
        return invSchema;
    }	
}
