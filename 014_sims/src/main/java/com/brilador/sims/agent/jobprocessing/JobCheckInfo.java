/*
 * Turns the pending jobs queued for one system into a list of JobsResponse objects and sends a
 * matching status message for each one through an AgentProducer. CheckJobsInfo takes the system's
 * job map out of JobSchedularEngine.PrimaryJobMap, so each batch is handed out at most once. The
 * job map pairs a job-type id with a list of argument strings. For each entry, a switch on the
 * JobsMasterConstant picks the payload: usually Jackson JSON built from static maps in
 * JobSchedularEngine or ConfigurationPullPopulation, some of which are also removed as they are
 * read. pullInventorySchemaDetails builds the inventory schema payload for one configuration id.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Has no fields of its own; everything it reads or consumes lives in static maps of
 * JobSchedularEngine and ConfigurationPullPopulation, so results depend on what those maps hold at
 * call time.
 */
public class JobCheckInfo {
   /*Builds the pending job responses for the given system and reports each job to the status queue**/
    public ArrayList<JobsResponse> CheckJobsInfo(int nSystemID) {
        // The list is returned in every case. It is empty when the id is not positive or has no
        // queued jobs, and it holds only the responses built so far if an outer exception
        // interrupts the loop.
        ArrayList<JobsResponse> OutputList = new ArrayList<JobsResponse>();
        try {
            // A single mapper serves every JSON payload built in this call.
            ObjectMapper objMap = new ObjectMapper();
            // Ids of zero or below are never looked up. The containsKey check and the remove below
            // are two separate calls on the shared map.
            if (nSystemID > 0 && JobSchedularEngine.PrimaryJobMap.containsKey(nSystemID)) {
                // Each key is a job-type id; the value list holds per-job arguments such as
                // scheduler ids, software ids or file names, and its meaning differs by job type.
                Map<Integer, ArrayList<String>> MapOutputList;
                /*Based on given system Id fetch information and remove on MapOutputList*/
                MapOutputList = JobSchedularEngine.PrimaryJobMap.remove(nSystemID);
                /*Producer Connection with the given queue Connection**/
                AgentProducer objProducer = new AgentProducer(Common.getInstance().GetAgentJobStatusConsumer(), Common.getInstance().getnAgentJobStatusTopicKey(), nSystemID);
                JobsResponse objResponse;
                JobsMasterConstant ConstantObject;
                // Reused by every case, and each case assigns it before sending, so no message
                // carries text left over from an earlier entry.
                String strData = "";
                // Each map entry is one job type, so a type appears at most once per call, though
                // its argument list can yield several responses.
                for (Map.Entry<Integer, ArrayList<String>> entry : MapOutputList.entrySet()) {
                    // This try wraps a single entry, so a parse error or a failed lookup is logged
                    // and the loop moves on. Responses and messages already produced for earlier
                    // entries remain.
                    try {
                        // The key is already an Integer; it goes through its string form and back
                        // to int before being mapped to a constant. If the lookup yields null,
                        // switching on it throws a NullPointerException, which the catch below
                        // logs.
                        ConstantObject = JobsMasterConstant.getById(Integer.parseInt(entry.getKey().toString()));
                        /*Type of JobExecution based on given JobID*/
                        switch (ConstantObject) {
                            case PERFORM_AUTOMATION_JOB:
                                // Only the first argument is read as the scheduler id, and an
                                // empty list produces nothing for this job.
                                Iterator iterator = entry.getValue().iterator();
                                if (iterator.hasNext()) {
                                    String schedularID = (String) iterator.next();
                                    // The plain automation map is checked first and gives one
                                    // response from the stored value's toString. Only if the id is
                                    // missing there is the ADDM map tried.
                                    if (JobSchedularEngine.AutomationJobMap.containsKey(schedularID)) {
                                        objResponse = new JobsResponse();
                                        objResponse.setStrData(JobSchedularEngine.AutomationJobMap.get(schedularID).toString());
                                        objResponse.setnType(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());
                                        // The status message is the constant's string form, the
                                        // "$$SAPP$$" separator and the scheduler id, for example
                                        // the constant followed by "$$SAPP$$12" for id "12".
                                        strData = JobsMasterConstant.PERFORM_AUTOMATION_JOB + "$$SAPP$$" + schedularID;
                                        objProducer.SendData(strData, nSystemID);
                                        OutputList.add(objResponse);
                                    } else if (JobSchedularEngine.AutomationADDMMap.containsKey(schedularID)) {
                                        ArrayList<String> TempArrList = new ArrayList<String>();
                                        TempArrList = JobSchedularEngine.AutomationADDMMap.get(schedularID);
                                        // One response per stored string but a single status
                                        // message for the whole scheduler id. A three-item ADDM
                                        // list gives three responses and one message.
                                        for (int i = 0; i < TempArrList.size(); i++) {
                                            objResponse = new JobsResponse();
                                            objResponse.setStrData(TempArrList.get(i).toString());
                                            objResponse.setnType(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());
                                            OutputList.add(objResponse);
                                        }
                                        strData = JobsMasterConstant.PERFORM_AUTOMATION_JOB + "$$SAPP$$" + schedularID;
                                        objProducer.SendData(strData, nSystemID);
                                    }
                                }
                                break;
                            case PULL_PRODUCTKEY_CONFIGURATION:
                                objResponse = new JobsResponse();
                                // The whole product key array is serialized; its contents do not
                                // depend on nSystemID.
                                objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.ProductKeyArray));
                                objResponse.setnType(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
                                // Jobs without an argument end the message with the separator
                                // followed by a single space.
                                strData = JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION + "$$SAPP$$ ";
                                objProducer.SendData(strData, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            case PERFORM_HW_INVENTORY:
                                objResponse = new JobsResponse();
                                // The four inventory jobs carry no configuration, so each sends
                                // the literal "0" as its data and otherwise follows the same
                                // steps.
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_HW_INVENTORY + "$$SAPP$$ ";
                                objProducer.SendData(strData, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            case PERFORM_CUSTOM_INVENTORY:
                                objResponse = new JobsResponse();
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_CUSTOM_INVENTORY + "$$SAPP$$ ";
                                objProducer.SendData(strData, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            case PERFORM_SW_INVENTORY:
                                objResponse = new JobsResponse();
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_SW_INVENTORY + "$$SAPP$$ ";
                                objProducer.SendData(strData, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            case PERFORM_EXT_INVENTORY:
                                objResponse = new JobsResponse();
                                objResponse.setStrData("0");
                                objResponse.setnType(JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PERFORM_EXT_INVENTORY + "$$SAPP$$ ";
                                objProducer.SendData(strData, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            case PULL_DB_INVENTORY_CONFIG:
                                objResponse = new JobsResponse();
                                ArrayList<DatabaseQueryConfig> configData;
                                // Unlike most cases, this one fetches its data through JobUtils
                                // for this system instead of reading a static map directly.
                                configData = JobUtils.GetDatabaseQueryConfig(nSystemID);
                                // A non-empty result is sent as a JSON array. An empty one becomes
                                // "0", the same marker the inventory jobs use.
                                if (configData.size() > 0) {
                                    objResponse.setStrData(objMap.writeValueAsString(configData));
                                } else {
                                    objResponse.setStrData("0");
                                }
                                objResponse.setnType(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
                                strData = JobsMasterConstant.PULL_DB_INVENTORY_CONFIG + "$$SAPP$$ ";
                                objProducer.SendData(strData, nSystemID);
                                OutputList.add(objResponse);
                                break;
                            case PULL_AGENT_CONFIGURATION:	//send agent configuration data 
                                // Systems with no profile mapping get neither a response nor a
                                // status message for this job.
                                if (ConfigurationPullPopulation.AgentConfigurationMaster.containsKey(nSystemID)) {
                                    objResponse = new JobsResponse();
                                    strData = JobsMasterConstant.PULL_AGENT_CONFIGURATION + "$$SAPP$$";
                                    objResponse.setnType(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant());
                                    // Two-step lookup: system id to profile id, then profile id to
                                    // the configuration details that are serialized.
                                    int nProfileID = ConfigurationPullPopulation.AgentConfigurationMaster.get(nSystemID);
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentConfigurationDetails.get(nProfileID)));
                                    // This is the only case where the status message also carries
                                    // the JSON payload, appended straight after the separator with
                                    // no space.
                                    strData += objResponse.getStrData();
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case PULL_PERFORMANCE_CONFIG: //send the performance configuration of the system, or empty data if none
                                // Always yields a response. When the system has no performance
                                // entry, the data is an empty string and the status message is
                                // still sent.
                                if (ConfigurationPullPopulation.PerformanceMaster.containsKey(nSystemID)) {
                                    strData = JobsMasterConstant.PULL_PERFORMANCE_CONFIG + "$$SAPP$$ ";
                                    objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.PerformanceMaster.get(nSystemID)));
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                } else {
                                    strData = JobsMasterConstant.PULL_PERFORMANCE_CONFIG + "$$SAPP$$ ";
                                    objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData("");
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case PULL_EVENT_LOG_CONFIG:
                                // Sent only when an event-log configuration exists for the system;
                                // otherwise the job is dropped with no response or message.
                                if (ConfigurationPullPopulation.AgentEventLogConfigurationMaster.containsKey(nSystemID)) {
                                    strData = JobsMasterConstant.PULL_EVENT_LOG_CONFIG + "$$SAPP$$ ";
                                    objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentEventLogConfigurationMaster.get(nSystemID)));
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case PULL_POLICYANLYZER_CONFIG_DEFAULT:	//policy Warehouse Map<PolicyID,Policy PAckage>
                                // The system's default policy id is removed from
                                // AgentpolicyAnalyzerMaster as it is read, so later calls will not
                                // find it again. The preshipped package is then looked up under
                                // that id.
                                PolicyPackage objPack = ConfigurationPullPopulation.AgentPolicyAnalzerPreshippedMaster.get(ConfigurationPullPopulation.AgentpolicyAnalyzerMaster.remove(nSystemID));
                                // Nothing is sent when no package is found or its XML policy text
                                // is empty.
                                if (objPack != null && !objPack.getStrXmlPolicyConfig().isEmpty()) {
                                    strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT + "$$SAPP$$ ";
                                    objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(objPack));
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case PULL_POLICYANLYZER_CONFIG_CUSTOM:
                                if (ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem.containsKey(nSystemID)) {
                                    ArrayList<PolicyPackage> alUserPolicyConfig = new ArrayList<>();
                                    // The system's mapping is removed before parsing. Its string
                                    // form is split on commas, so "3,8" yields two policy
                                    // packages. A non-numeric part ends this entry in the catch
                                    // below, and the mapping is already gone.
                                    String[] policyIDs = ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem.remove(nSystemID).toString().split(",");
                                    int nPolicyID = -1;
                                    for (String policyID : policyIDs) {
                                        nPolicyID = Integer.parseInt(policyID);
                                        PolicyPackage objPackage = new PolicyPackage();
                                        objPackage.setnPolicyID(nPolicyID);
                                        // Ids with no user-defined XML are still included, with
                                        // empty file name and XML, so the list always has one
                                        // package per listed id.
                                        if (ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.containsKey(nPolicyID)) {
                                            // The file name comes from AgentUDpolicyIDMap, which
                                            // is looked up only after the XML map has confirmed
                                            // the id.
                                            objPackage.setStrFileName((ConfigurationPullPopulation.AgentUDpolicyIDMap.get(nPolicyID)).toString());
                                            objPackage.setStrXmlPolicyConfig(ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.get(nPolicyID));
                                        } else {
                                            objPackage.setStrXmlPolicyConfig("");
                                            objPackage.setStrFileName("");
                                        }
                                        alUserPolicyConfig.add(objPackage);
                                    }
                                    strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM + "$$SAPP$$ ";
                                    objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
                                    // All packages go out as one JSON array in a single response
                                    // with one status message.
                                    objResponse.setStrData(objMap.writeValueAsString(alUserPolicyConfig));
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case PULL_DOWNLOAD_CONFIG: //send only the first pending download found in Map<SoftwareID,SwInformer>
                                if (entry.getValue() != null) {
                                    // Ids are tried in list order, and ids missing from
                                    // AgentDownloadMap are passed over.
                                    for (String softwareID : entry.getValue()) {
                                        /*Based on SoftwareID particular information of Software notifier*/
                                        int nSoftwareID = Integer.parseInt(softwareID);
                                        swInformer ObjSw = new swInformer();
                                        // remove both reads and consumes the pending download, so
                                        // the same download is not returned twice.
                                        ObjSw = ConfigurationPullPopulation.AgentDownloadMap.remove(nSoftwareID);
                                        if (ObjSw != null) {
                                            // The message puts the software id, then a literal 2,
                                            // then the UUID, each after its own separator.
                                            strData = JobsMasterConstant.PULL_DOWNLOAD_CONFIG + "$$SAPP$$" + ObjSw.getbSoftwareID() + "$$SAPP$$2$$SAPP$$" + ObjSw.getStrUUID();
                                            objResponse = new JobsResponse();
                                            objResponse.setnType(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant());
                                            objResponse.setStrData(objMap.writeValueAsString(ObjSw));
                                            objProducer.SendData(strData, nSystemID);
                                            OutputList.add(objResponse);
                                            // Only the first download found is sent. Later ids in
                                            // this list are not looked at, even though the whole
                                            // entry has already left PrimaryJobMap.
                                            break;
                                        }
                                    }
                                }
                                break;
                            case PULL_MASTERAGENT_CONFIG: //master agent details of the system
                                // Read without removal, so the same master-agent details are
                                // served on every call that carries this job.
                                JobSchedularEngine.MasterAgentInfo objMaster = JobSchedularEngine.MasterAgentDetails.get(nSystemID);
                                if (objMaster != null) {
                                    strData = JobsMasterConstant.PULL_MASTERAGENT_CONFIG + "$$SAPP$$ ";
                                    objResponse = new JobsResponse();
                                    objResponse.setnType(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant());
                                    objResponse.setStrData(objMap.writeValueAsString(objMaster));
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case PULL_CUSTOM_REGISTRY_CONFIG:
                                // One response gathers every matched profile, so it is created
                                // before the loop.
                                objResponse = new JobsResponse();
                                strData = JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG + "$$SAPP$$ ";
                                ArrayList<ArrayList<CustomeInventoryInfo>> alCusObj = new ArrayList<>();

                                if (entry.getValue() != null) {
                                    for (String configProfileID : entry.getValue()) {
                                        objResponse.setnType(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
                                        // Empty ids are skipped before parsing. Ids missing from
                                        // the registry map add nothing, so for ["4", "", "9"] with
                                        // only 4 known the data is a JSON array holding the single
                                        // list for 4.
                                        if (!configProfileID.isEmpty() && (JobSchedularEngine.MapCustomRegistryInvListObj.containsKey(Integer.parseInt(configProfileID)))) {
                                            alCusObj.add(JobSchedularEngine.MapCustomRegistryInvListObj.get(Integer.parseInt(configProfileID)));
                                        } else {
                                            objResponse.setStrData("");
                                        }
                                    }
                                    // This assignment replaces any empty string set inside the
                                    // loop, so a non-null argument list always yields a JSON
                                    // array, possibly "[]".
                                    objResponse.setStrData(objMap.writeValueAsString(alCusObj));
                                } else {
                                    objResponse.setStrData("");
                                }
                                // Response and message are produced whether or not any profile
                                // matched.
                                OutputList.add(objResponse);
                                objProducer.SendData(strData, nSystemID);
                                break;
                            case PULL_CUSTOM_WMI_CONFIG:
                                strData = JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG + "$$SAPP$$ ";
                                objResponse = new JobsResponse();
                                // Reuses the list variable declared in the registry case, since
                                // all cases share one block scope. A fresh list keeps registry
                                // results out of this payload.
                                alCusObj = new ArrayList<>();
                                if (entry.getValue() != null) {
                                    for (String configProfileID : entry.getValue()) {
                                        objResponse.setnType(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
                                        // Same matching as the registry case, but against the
                                        // custom class inventory map.
                                        if (configProfileID.length() > 0 && (JobSchedularEngine.MapCustomClassInvListObj.containsKey(Integer.parseInt(configProfileID)))) {
                                            alCusObj.add(JobSchedularEngine.MapCustomClassInvListObj.get(Integer.parseInt(configProfileID)));
                                        } else {
                                            objResponse.setStrData("");
                                        }
                                    }
                                    objResponse.setStrData(objMap.writeValueAsString(alCusObj));
                                } else {
                                    objResponse.setStrData("");
                                }
                                OutputList.add(objResponse);
                                objProducer.SendData(strData, nSystemID);
                                break;
                            case PULL_EVENT_LOG_STATUS:
                                if (entry.getValue() != null) {
                                    // Each status string becomes its own response and message,
                                    // passed through as is.
                                    for (String status : entry.getValue()) {
                                        strData = JobsMasterConstant.PULL_EVENT_LOG_STATUS + "$$SAPP$$" + status;
                                        objResponse = new JobsResponse();
                                        objResponse.setnType(JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
                                        objResponse.setStrData(status);
                                        objProducer.SendData(strData, nSystemID);
                                        OutputList.add(objResponse);
                                    }
                                }
                                break;
                            case PERFORM_PATCH_MGMT_JOBS:
                                if (entry.getValue() != null) {
                                    for (String schedularID : entry.getValue()) {
                                        // Patch jobs are keyed by scheduler id and system id.
                                        // Parsing first normalizes the id, so "015" for system 7
                                        // looks up "15_SAPP_7".
                                        if (JobSchedularEngine.PatchMgmtMap.containsKey(Integer.parseInt(schedularID) + "_SAPP_" + nSystemID)) {
                                            strData = JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS + "$$SAPP$$" + schedularID;
                                            objResponse = new JobsResponse();
                                            objResponse.setnType(JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant());
                                            // The job is removed from the patch map, and the
                                            // system's deploy details are removed from their map
                                            // and attached to it before serialization.
                                            JobData jobDataObj = JobSchedularEngine.PatchMgmtMap.remove(Integer.parseInt(schedularID) + "_SAPP_" + nSystemID);
                                            jobDataObj.setPatchDeployDetails(ConfigurationPullPopulation.AgentPatchDeployDetails.remove(nSystemID));
                                            objResponse.setStrData(objMap.writeValueAsString(jobDataObj));
                                            objProducer.SendData(strData, nSystemID);
                                            OutputList.add(objResponse);
                                            // Stops after the first scheduler id found in the
                                            // patch map; any later ids in the list are not sent in
                                            // this call.
                                            break;
                                        }
                                    }
                                }
                                break;
                            case PERFORM_AGENT_UPGRADE:
                                if (entry.getValue() != null) {
                                    // Each file name gives one response and one message, with the
                                    // name as both data and message argument.
                                    for (String upgradeFile : entry.getValue()) {
                                        strData = JobsMasterConstant.PERFORM_AGENT_UPGRADE + "$$SAPP$$" + upgradeFile;
                                        objResponse = new JobsResponse();
                                        objResponse.setnType(JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
                                        objResponse.setStrData(upgradeFile);
                                        objProducer.SendData(strData, nSystemID);
                                        OutputList.add(objResponse);
                                    }
                                }
                                break;
                            case PULL_INV_SCHEMA:
                                if (entry.getValue() != null) {
                                    for (String ConfigID : entry.getValue()) {
                                        // containsValue scans every mapping, so a configuration id
                                        // is served as long as any device maps to it.
                                        if (JobSchedularEngine.configIdForDeviceId.containsValue(Integer.parseInt(ConfigID))) {
                                            strData = JobsMasterConstant.PULL_INV_SCHEMA + "$$SAPP$$ ";
                                            objResponse = new JobsResponse();
                                            objResponse.setnType(JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
                                            // Built fresh for each matching configuration id, so
                                            // several ids give several schema responses.
                                            InvSchemaDetails invSchema = pullInventorySchemaDetails(Integer.parseInt(ConfigID));
                                            objResponse.setStrData(objMap.writeValueAsString(invSchema));
                                            objProducer.SendData(strData, nSystemID);
                                            OutputList.add(objResponse);
                                        }
                                    }
                                }
                                break;
                            case PULL_VNC_CONFIGURATION:
                                // Uses the same profile lookup and details as the agent
                                // configuration case. Here the message ends with the separator and
                                // a space instead of the JSON.
                                if (ConfigurationPullPopulation.AgentConfigurationMaster.containsKey(nSystemID)) {
                                    objResponse = new JobsResponse();
                                    strData = JobsMasterConstant.PULL_VNC_CONFIGURATION + "$$SAPP$$ ";
                                    objResponse.setnType(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant());
                                    int nProfileID = ConfigurationPullPopulation.AgentConfigurationMaster.get(nSystemID);
                                    objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentConfigurationDetails.get(nProfileID)));
                                    objProducer.SendData(strData, nSystemID);
                                    OutputList.add(objResponse);
                                }
                                break;
                            case MASTER_SW_STATUS_UPDATE:
                                if (entry.getValue() != null) {
                                    // One response and one message per download UUID, with the
                                    // UUID passed through as is.
                                    for (String agentDownloadUUID : entry.getValue()) {
                                        strData = JobsMasterConstant.MASTER_SW_STATUS_UPDATE + "$$SAPP$$" + agentDownloadUUID;
                                        objResponse = new JobsResponse();
                                        objResponse.setnType(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant());
                                        objResponse.setStrData(agentDownloadUUID);
                                        objProducer.SendData(strData, nSystemID);
                                        OutputList.add(objResponse);
                                    }
                                }
                                break;
                        }

                    } catch (Exception ex) {
                        // Job types not handled by any case fall through the switch silently and
                        // never reach this log.
                        Discovery.logger.error("Exception in JobCheckInfo ----> loop" + ex.getMessage(), ex);
                    }

                }
            }
        } catch (Exception ex) {
            // Reached for failures outside a single entry, such as building the producer. By then
            // the system's jobs may already be out of PrimaryJobMap.
            Discovery.logger.error("Exception during the JobCheckInfo" + ex.getMessage(), ex);
        }
        // Callers get the responses in map iteration order, which need not match the order in
        // which jobs were queued.
        return OutputList;
    }

    /**
     * Fills a schema object for one configuration id from JobSchedularEngine's maps and returns it
     * even if a step fails. Fields set before the failure stay filled, and the failure is logged.
     */
    private InvSchemaDetails pullInventorySchemaDetails(int nConfigID) {
        InvSchemaDetails invSchema = new InvSchemaDetails();
        ArrayList<Integer> arrTableID = new ArrayList<>();
        ArrayList<InvTableDetails> invTableDetailsOrg = new ArrayList<InvTableDetails>();
        try {
            invSchema.setnConfigID(nConfigID);
            // Each of these lookups is a plain map get, so a configuration with no entry in a map
            // leaves that field null.
            invSchema.setSchData(JobSchedularEngine.schemaDataForConfigId.get(nConfigID));
            invSchema.setInvMasDetails(JobSchedularEngine.invMasterTableDetailsForConfigId.get(nConfigID));
            invSchema.setInvConfigMasterDetails(JobSchedularEngine.invConfigMasterDetails.get(nConfigID));
            invSchema.setInvDeviceTypeMapping(JobSchedularEngine.invDeviceTypeMapping.get(nConfigID));
            invSchema.setInvConfigDetails(JobSchedularEngine.invConfigDetails.get(nConfigID));
            // If the configuration has no table id list, the get returns null and the size call
            // below throws. The catch then returns the schema without table details.
            arrTableID = JobSchedularEngine.TableIdForConfigId.get(nConfigID);
            for (int nIterator = 0; nIterator < arrTableID.size(); nIterator++) {
                for (int nIterator1 = 0; nIterator1 < JobSchedularEngine.invDetailsTableDetailsForTableId.get(arrTableID.get(nIterator)).size(); nIterator1++) {
                    // contains compares with equals, so a detail shared by several tables is kept
                    // once, in first-seen order. Table ids [2, 5] with details [a, b] and [b, c]
                    // give [a, b, c].
                    if (!invTableDetailsOrg.contains(JobSchedularEngine.invDetailsTableDetailsForTableId.get(arrTableID.get(nIterator)).get(nIterator1))) {
                        invTableDetailsOrg.add(JobSchedularEngine.invDetailsTableDetailsForTableId.get(arrTableID.get(nIterator)).get(nIterator1));
                    }
                }
            }

            // Table details are set only when at least one was collected, otherwise the field
            // stays at its default.
            if (!invTableDetailsOrg.isEmpty()) {
                invSchema.setInvTableDetails(invTableDetailsOrg);
            }
        } catch (Exception ex) {
            Discovery.logger.error("Exception during the pullInventorySchemaDetails" + ex.getMessage(), ex);
        }
        return invSchema;
    }
}
