/*
 * Answers an agent's poll by turning pending work into a list of JobsResponse objects, each
 * holding a numeric job type and a string payload, often JSON written by Jackson. Requests tagged
 * with the Linux marker are parsed and answered at once from Inventory or Performance lookups.
 * Every other request takes out the batch of pending jobs held for this customer and system in
 * JobSchedularEngineWorkerThread.PrimaryJobMap. Payloads for those jobs come from static caches in
 * ConfigurationPullPopulation, JobSchedularEngineWorkerThread or JobSchedularEngine, keyed by
 * strings such as customerName + "$$SAPP$$" + id, and each response built there is paired with a
 * notice sent through ProducerEngine. Some lookups remove their cache entry so the work is handed
 * out once; others read with get and repeat on every poll that lists the job.
 */
package com.brilador.sims.agent.jobprocessing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.swInformer;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyPackage;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;
import com.brilador.sims.agent.utils.JobsMasterConstant;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;
import com.brilador.sims.linuxagent.Inventory;
import com.brilador.sims.linuxagent.InventoryTypes;
import com.brilador.sims.linuxagent.LinuxRequestData;
import com.brilador.sims.linuxagent.Performance;
import com.brilador.sims.linuxagent.PollerID;
import com.brilador.sims.linuxagent.PollerInstanceDetail;
import com.brilador.sims.linuxagent.PollerInterval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean, so producerEngine is filled in by field injection only when the instance comes from
 * the Spring container; with an instance made by new, producerEngine stays null and each send in
 * the job loop throws into the per-entry catch.
 */
@Component
public class JobCheckInfo {

	/**
	 * Publishes the notices; every call in this class passes the same 5 and null as its second and
	 * third arguments, followed by the system, site and customer.
	 */
	@Autowired
	ProducerEngine producerEngine;

	/**
	 * Builds the response list for one poll. It returns an empty list when the request has no
	 * Linux marker and either nSystemID is zero or negative or no batch is pending. No exception
	 * escapes: errors are logged and the list gathered so far is returned, so a null RequestData,
	 * which throws at contains inside the try, also yields an empty list.
	 */
	public ArrayList<JobsResponse> CheckJobsInfo(int nSystemID,int   siteId, String customerName, String RequestData) {

		ArrayList<JobsResponse> OutputList = new ArrayList<JobsResponse>();

		try {
			ObjectMapper objMap = new ObjectMapper();
			// The marker may sit anywhere in the string, and replace strips every occurrence, so
			// what remains must be the JSON body that LinuxRequestData maps.
			if (RequestData.contains("$$SAPP$$Linux")) {
				RequestData = RequestData.replace("$$SAPP$$Linux", "");

				ObjectMapper mapper = new ObjectMapper();
				LinuxRequestData linuxData = mapper.readValue(RequestData, LinuxRequestData.class);
				// nType picks the query. The switch has cases for three constants only, so any
				// other constant adds nothing, and a null constant makes the switch throw into the
				// outer catch.
				JobsMasterConstant ConstantObject = JobsMasterConstant.getById(linuxData.getnType());

				switch (ConstantObject) {

				case LINUX_INV_TABLEID_COLLECTION: {
					ArrayList<Integer> TableIds = null;

					// The nested strData field is itself a JSON string, so it is parsed a second
					// time, here into InventoryTypes.
					InventoryTypes invTypes = mapper.readValue(linuxData.getStrData(), InventoryTypes.class);

					Inventory inv = new Inventory();
					TableIds = inv.FetchInventoryTableIDs(invTypes, customerName);

					JobsResponse objResponse = new JobsResponse();
					objResponse.setnType(JobsMasterConstant.LINUX_INV_TABLEID_COLLECTION.GetJobsMasterConstant());
					// The table ID list is serialized as-is; a null list becomes the text null,
					// and the response is added either way.
					objResponse.setStrData(objMap.writeValueAsString(TableIds));
					OutputList.add(objResponse);
					break;
				}
				case LINUX_GET_POLLERS_CONFIGURED: {
					ArrayList<PollerInterval> pollerDetails = null;

					Performance perf = new Performance();
					// The configured pollers for this system go into the payload unchanged.
					pollerDetails = perf.PollerConfigured(nSystemID, customerName);

					JobsResponse objResponse = new JobsResponse();
					objResponse.setnType(JobsMasterConstant.LINUX_GET_POLLERS_CONFIGURED.GetJobsMasterConstant());
					objResponse.setStrData(objMap.writeValueAsString(pollerDetails));
					OutputList.add(objResponse);
					break;
				}
				case LINUX_GET_POLLER_INSTANCE_CONFIGURED: {
					ArrayList<PollerInstanceDetail> PollerData = null;

					// Unlike the first case, the poller ID is read from the whole request body
					// rather than from strData.
					PollerID pollerId = mapper.readValue(RequestData, PollerID.class);

					Performance perf = new Performance();
					PollerData = perf.GetPollerInstanceDetail(pollerId.getnPollerID(), nSystemID, customerName);

					JobsResponse objResponse = new JobsResponse();
					objResponse
							.setnType(JobsMasterConstant.LINUX_GET_POLLER_INSTANCE_CONFIGURED.GetJobsMasterConstant());
					objResponse.setStrData(objMap.writeValueAsString(PollerData));
					OutputList.add(objResponse);
					break;
				}
				}

			} else if (nSystemID > 0
					&& JobSchedularEngineWorkerThread.PrimaryJobMap.containsKey(customerName + "$$SAPP$$" + nSystemID)) {

				// remove rather than get: the whole batch leaves the shared map, so each job
				// listed here is handed out on this call only, and later polls find nothing until
				// an entry is put back under the key.
				Map<Integer, ArrayList<String>> MapOutputList = JobSchedularEngineWorkerThread.PrimaryJobMap
						.remove(customerName + "$$SAPP$$" + nSystemID);
				// Reused by every case to hold the queue notice: the constant's string form, the
				// separator, then a detail field.
				String strData = "";
				for (Map.Entry<Integer, ArrayList<String>> entry : MapOutputList.entrySet()) {
					// Per-entry try: a failure in one job type is logged at the bottom of the loop
					// and the loop moves on, keeping responses already added. Because the batch
					// has already been removed, a job that failed here does not come back on the
					// next poll.
					try {
						// Map keys are job codes; toString and parseInt turn each key back into
						// the int that getById expects.
						JobsMasterConstant ConstantObject = JobsMasterConstant.getById(Integer.parseInt(entry
								.getKey().toString()));

						switch (ConstantObject) {

						case PERFORM_AUTOMATION_JOB: {
							Iterator<String> iterator = entry.getValue().iterator();
							// Only the first scheduler ID of the entry is handled
							if (iterator.hasNext()) {
								String schedularID = iterator.next();

								// The scheduler ID is looked up first in AutomationJobMap, then in
								// AutomationADDMMap, whose key also ends with the system ID; both
								// are read with get, so the stored job text stays in place.
								if (JobSchedularEngineWorkerThread.AutomationJobMap
										.containsKey(customerName + "$$SAPP$$" + schedularID)) {
									JobsResponse objResponse = new JobsResponse();
									// The stored value must hold at least two fields split on the
									// literal separator, with each $ escaped for the regex. Field
									// 1 becomes the payload and field 0 goes into the notice:
									// X$$SAPP$$Y gives payload Y and notice
									// constant$$SAPP$$schedularID$$SAPP$$X. A value with no
									// separator throws ArrayIndexOutOfBoundsException into the
									// per-entry catch.
									String[] strJobData = JobSchedularEngineWorkerThread.AutomationJobMap
											.get(customerName + "$$SAPP$$" + schedularID)
											.split("\\$\\$SAPP\\$\\$");

									objResponse.setStrData(strJobData[1]);
									objResponse
											.setnType(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());
									strData = JobsMasterConstant.PERFORM_AUTOMATION_JOB + "$$SAPP$$" + schedularID
											+ "$$SAPP$$" + strJobData[0];
									// The notice is sent before the response is added, as in every
									// case below except the two custom-inventory ones, so if the
									// send throws, this job's response is left out of the list.
									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								} else if (JobSchedularEngineWorkerThread.AutomationADDMMap
										.containsKey(customerName + "$$SAPP$$" + schedularID + "$$SAPP$$" + nSystemID)) {
									JobsResponse objResponse = new JobsResponse();
									// Same split and layout as above; this lookup is keyed per
									// system as well as per scheduler.
									String[] strJobData = JobSchedularEngineWorkerThread.AutomationADDMMap
											.get(customerName + "$$SAPP$$" + schedularID + "$$SAPP$$" + nSystemID)
											.split("\\$\\$SAPP\\$\\$");

									objResponse.setStrData(strJobData[1]);
									objResponse
											.setnType(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant());
									strData = JobsMasterConstant.PERFORM_AUTOMATION_JOB + "$$SAPP$$" + schedularID
											+ "$$SAPP$$" + strJobData[0];
									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								}
							}
							break;
						}

						case PULL_PRODUCTKEY_CONFIGURATION: {
							JobsResponse objResponse = new JobsResponse();
							// The whole static ProductKeyArray is serialized; the entry's ID list
							// is not consulted.
							objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.ProductKeyArray));
							objResponse.setnType(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant());
							// A single space fills the notice's detail field; most fixed notices
							// below use the same form.
							strData = JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION + "$$SAPP$$ ";
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							OutputList.add(objResponse);
							break;
						}
						case PERFORM_HW_INVENTORY: {
							JobsResponse objResponse = new JobsResponse();
							// The hardware, custom and software inventory triggers carry no data:
							// each payload is the literal "0".
							objResponse.setStrData("0");
							objResponse.setnType(JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant());
							strData = JobsMasterConstant.PERFORM_HW_INVENTORY + "$$SAPP$$ ";
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							OutputList.add(objResponse);
							break;
						}
						case PERFORM_CUSTOM_INVENTORY: {
							JobsResponse objResponse = new JobsResponse();
							objResponse.setStrData("0");
							objResponse.setnType(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant());
							strData = JobsMasterConstant.PERFORM_CUSTOM_INVENTORY + "$$SAPP$$ ";
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							OutputList.add(objResponse);
							break;
						}
						case PERFORM_SW_INVENTORY: {
							JobsResponse objResponse = new JobsResponse();
							objResponse.setStrData("0");
							objResponse.setnType(JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant());
							strData = JobsMasterConstant.PERFORM_SW_INVENTORY + "$$SAPP$$ ";
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							OutputList.add(objResponse);
							break;
						}
						case PERFORM_EXT_INVENTORY: {
							String strPathData = "";
							JobsResponse objResponse = new JobsResponse();
							// Joins SystemPathExInv with commas, e.g. /a and /b become /a,/b; an
							// empty list leaves the empty string.
							for (int i = 0; i < JobSchedularEngineWorkerThread.SystemPathExInv.size(); i++) {
								if (strPathData.isEmpty()) {
									strPathData = JobSchedularEngineWorkerThread.SystemPathExInv.get(i);
								} else {
									strPathData = strPathData + "," + JobSchedularEngineWorkerThread.SystemPathExInv.get(i);
								}

							}
							// Jackson writes a String as a quoted JSON string, so the payload is
							// "/a,/b" with the quotes included, not a JSON array.
							objResponse.setStrData(objMap.writeValueAsString(strPathData));
							objResponse.setnType(JobsMasterConstant.PERFORM_EXT_INVENTORY.GetJobsMasterConstant());
							strData = JobsMasterConstant.PERFORM_EXT_INVENTORY + "$$SAPP$$ ";
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							OutputList.add(objResponse);
							break;
						}
						case PULL_DB_INVENTORY_CONFIG: {
							JobsResponse objResponse = new JobsResponse();
							// Database query settings for this system; when the list is empty the
							// payload is "0" rather than an empty JSON array.
							ArrayList<DatabaseQueryConfig> configData = JobUtils.GetDatabaseQueryConfig(nSystemID, customerName);

							if (configData.size() > 0) {
								objResponse.setStrData(objMap.writeValueAsString(configData));
							} else {
								objResponse.setStrData("0");
							}

							objResponse.setnType(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant());
							strData = JobsMasterConstant.PULL_DB_INVENTORY_CONFIG + "$$SAPP$$ ";
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							OutputList.add(objResponse);
							break;
						}
						case PULL_AGENT_CONFIGURATION: {
							// Two-step lookup: AgentConfigurationMaster maps the system to a
							// profile ID, and AgentConfigurationDetails maps
							// customerName$$SAPP$$profileID to the timer settings.
							if (ConfigurationPullPopulation.AgentConfigurationMaster.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
								AgentTimerConfiguration TimerConfigObj = null;
								// The stored value must be an Integer; it is unboxed to build the
								// second key, so a profile ID of 7 looks up customerName$$SAPP$$7.
								int nProfileID = (Integer) ConfigurationPullPopulation.AgentConfigurationMaster.get(customerName + "$$SAPP$$" + nSystemID);
								TimerConfigObj = (AgentTimerConfiguration) ConfigurationPullPopulation.AgentConfigurationDetails.get(customerName + "$$SAPP$$" + nProfileID);
								// Nothing is sent or returned when the profile has no settings or
								// no timer list. Both maps are read, not cleared, so the settings
								// go out again on every poll that lists this job.
								if (TimerConfigObj != null && TimerConfigObj.getTimerInfoList() != null) {
									JobsResponse objResponse = new JobsResponse();
									strData = JobsMasterConstant.PULL_AGENT_CONFIGURATION + "$$SAPP$$";
									objResponse
											.setnType(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant());
									objResponse.setStrData(objMap.writeValueAsString(TimerConfigObj));
									// Unlike the other notices, this one carries the full JSON
									// right after the separator with no space, so notice and
									// payload hold the same settings.
									strData = strData + objResponse.getStrData();

									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								}
							}

							break;
						}
						case PULL_PERFORMANCE_CONFIG: {
							// Present or absent, a response and a notice are produced; absence is
							// signalled by an empty payload rather than by leaving the job out.
							if (ConfigurationPullPopulation.PerformanceMaster.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
								strData = JobsMasterConstant.PULL_PERFORMANCE_CONFIG + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();
								objResponse.setnType(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
								objResponse
										.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.PerformanceMaster.get(customerName + "$$SAPP$$" + nSystemID)));
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							} else {
								strData = JobsMasterConstant.PULL_PERFORMANCE_CONFIG + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();
								objResponse.setnType(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant());
								objResponse.setStrData("");
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							}
							break;
						}
						case PULL_EVENT_LOG_CONFIG: {
							// Same shape as the performance case, keyed in
							// AgentEventLogConfigurationMaster.
							if (ConfigurationPullPopulation.AgentEventLogConfigurationMaster.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
								strData = JobsMasterConstant.PULL_EVENT_LOG_CONFIG + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();
								objResponse.setnType(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
								objResponse.setStrData(objMap.writeValueAsString(
										ConfigurationPullPopulation.AgentEventLogConfigurationMaster.get(customerName + "$$SAPP$$" + nSystemID)));
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							} else {
								strData = JobsMasterConstant.PULL_EVENT_LOG_CONFIG + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();
								objResponse.setnType(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant());
								objResponse.setStrData("");
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							}
							break;
						}

						case PULL_POLICYANLYZER_CONFIG_DEFAULT: {
							// The inner remove runs first: it takes this system's link out of
							// AgentpolicyAnalyzerMaster, and the removed value forms the key into
							// the preshipped map, e.g. value 4 gives customerName$$SAPP$$4. With
							// no link, remove returns null and the key ends in the text null. Only
							// the link is consumed; the package stays in the preshipped map for
							// other systems.
							PolicyPackage objPack = (PolicyPackage) ConfigurationPullPopulation.AgentPolicyAnalzerPreshippedMaster.get(customerName + "$$SAPP$$" +
										 ConfigurationPullPopulation.AgentpolicyAnalyzerMaster.remove(customerName + "$$SAPP$$" +
										 nSystemID));
							if (objPack!= null) {
								// An empty XML config sends nothing, yet the system's link has
								// already been removed above.
								if (!objPack.getStrXmlPolicyConfig().isEmpty())  {
									strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT + "$$SAPP$$ ";
									JobsResponse objResponse = new JobsResponse();
									objResponse.setnType(
											JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant());
									objResponse.setStrData(objMap.writeValueAsString(objPack));
									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								}
							}
							break;
						}
						case PULL_POLICYANLYZER_CONFIG_CUSTOM: {
							if (ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
								// iF Policy analyser is configured this system
								ArrayList<PolicyPackage> alUserPolicyConfig = new ArrayList<PolicyPackage>();
								// The removed value is a comma-separated list of policy IDs, e.g.
								// 3,7 yields two packages with IDs 3 and 7. Each part must parse
								// as an int with no spaces, or parseInt throws into the per-entry
								// catch after the system's entry has already been taken out.
								String strPolObj = ConfigurationPullPopulation.AgentUserDefinedPolicyAnalzerSystem
										.remove(customerName + "$$SAPP$$" + nSystemID)
										.toString();
								String[] policyIDs = strPolObj.split(",");
								int nPolicyID = -1;
								for (String policyID : policyIDs) {
									nPolicyID = Integer.parseInt(policyID);
									PolicyPackage objPackage = new PolicyPackage();
									objPackage.setnPolicyID(nPolicyID);
									// IDs with no stored XML still appear in the list with empty
									// file name and config, so the agent receives every listed ID;
									// the file name is read from AgentUDpolicyIDMap only when the
									// XML exists.
									if (ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.containsKey(customerName + "$$SAPP$$" + nPolicyID)) {
										objPackage.setStrFileName(ConfigurationPullPopulation.AgentUDpolicyIDMap.get(customerName + "$$SAPP$$" + nPolicyID).toString());
										objPackage.setStrXmlPolicyConfig(
												(String) ConfigurationPullPopulation.AgentUserDefinedpolicyAnalyzerConfig.get(customerName + "$$SAPP$$" + nPolicyID));
									} else {
										objPackage.setStrXmlPolicyConfig("");
										objPackage.setStrFileName("");
									}

									alUserPolicyConfig.add(objPackage);
								}

								strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();
								objResponse
										.setnType(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
								objResponse.setStrData(objMap.writeValueAsString(alUserPolicyConfig));
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							} else {
								// With no custom policies the agent still gets a notice and an
								// empty payload.
								strData = JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();

								objResponse
										.setnType(JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant());
								objResponse.setStrData("");
								Discovery.logger.info("New***");
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							}
							break;
						}
						case PULL_DOWNLOAD_CONFIG: {
							// Software IDs are tried in order. The first whose swInformer is still
							// in AgentDownloadMap is removed and sent and ends the loop, so at
							// most one download goes out per poll; IDs with no stored entry are
							// passed over.
							if (entry.getValue() != null) {
								for (String softwareID : entry.getValue()) {
									int nSoftwareID = Integer.parseInt(softwareID);
									swInformer ObjSw = (swInformer) ConfigurationPullPopulation.AgentDownloadMap
										.remove(customerName + "$$SAPP$$" + nSoftwareID);
									if (ObjSw != null) {
										// Notice layout: constant, the object's software ID, a
										// fixed 2, then the UUID, joined by the separator.
										strData = JobsMasterConstant.PULL_DOWNLOAD_CONFIG + "$$SAPP$$"
												+ ObjSw.getbSoftwareID() + "$$SAPP$$2" + "$$SAPP$$" + ObjSw.getStrUUID();
										JobsResponse objResponse = new JobsResponse();
										objResponse.setnType(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant());
										objResponse.setStrData(objMap.writeValueAsString(ObjSw));
										producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
										OutputList.add(objResponse);
										// This break leaves only the for loop; the break after the
										// loop ends the case.
										break;
									}

								}

							}
							break;
						}
						case PULL_MASTERAGENT_CONFIG: {
							// Read with get, so the same master-agent details are resent each time
							// this job is listed; nothing is sent when none are stored.
							JobSchedularEngineWorkerThread.MasterAgentInfo objMaster = (JobSchedularEngineWorkerThread.MasterAgentInfo) JobSchedularEngineWorkerThread.MasterAgentDetails.get(customerName + "$$SAPP$$" + nSystemID);
							if (objMaster != null) {
								strData = JobsMasterConstant.PULL_MASTERAGENT_CONFIG + "$$SAPP$$ ";
								JobsResponse objResponse = new JobsResponse();
								objResponse.setnType(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant());
								objResponse.setStrData(objMap.writeValueAsString(objMaster));
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							}
							break;
						}
						case PULL_CUSTOM_REGISTRY_CONFIG: {
							JobsResponse objResponse = new JobsResponse();
							strData = JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG + "$$SAPP$$ ";
							// Gathers one CustomeInventoryInfo list for each listed profile ID
							// that is non-empty and present in MapCustomRegistryInvListObj; e.g.
							// IDs 4, empty and 9 with only 4 stored give a one-element outer
							// array. The serialization after the loop sets the payload, so the
							// whole array goes out as one response.
							ArrayList<ArrayList<CustomeInventoryInfo>> alCusObj = new ArrayList<ArrayList<CustomeInventoryInfo>>();
							if (entry.getValue() != null) {
								for (String configProfileID : entry.getValue()) {
									objResponse
											.setnType(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant());
									if (!configProfileID.isEmpty() && JobSchedularEngineWorkerThread.MapCustomRegistryInvListObj.containsKey(customerName + "$$SAPP$$" + configProfileID)) {
										alCusObj.add(JobSchedularEngineWorkerThread.MapCustomRegistryInvListObj.get(customerName + "$$SAPP$$" + configProfileID));
									} else {
										objResponse.setStrData("");
									}
								}
								objResponse.setStrData(objMap.writeValueAsString(alCusObj));

							} else {
								objResponse.setStrData("");
							}
							// Here the response is added before the notice is sent, so a failed
							// send still leaves it in the returned list.
							OutputList.add(objResponse);
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							break;
						}
						case PULL_CUSTOM_WMI_CONFIG: {
							strData = JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG + "$$SAPP$$ ";
							JobsResponse objResponse = new JobsResponse();
							// Same collection as the registry case, drawn from
							// MapCustomClassInvListObj; length() > 0 does the job of the isEmpty
							// test above.
							ArrayList<ArrayList<CustomeInventoryInfo>> alCusObj = new ArrayList<ArrayList<CustomeInventoryInfo>>();
							if (entry.getValue() != null) {
								for (String configProfileID : entry.getValue()) {
									objResponse.setnType(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant());
									if (configProfileID.length() > 0 && JobSchedularEngineWorkerThread.MapCustomClassInvListObj.containsKey(customerName + "$$SAPP$$" + configProfileID)) {
										alCusObj.add(JobSchedularEngineWorkerThread.MapCustomClassInvListObj.get(customerName + "$$SAPP$$" + configProfileID));
									} else {
										objResponse.setStrData("");
									}
								}
								objResponse.setStrData(objMap.writeValueAsString(alCusObj));
							} else {
								objResponse.setStrData("");
							}
							OutputList.add(objResponse);
							producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
							break;
						}

						case PULL_EVENT_LOG_STATUS: {
							if (entry.getValue() != null) {
								// Each status string becomes its own response and its own notice,
								// carrying the status unchanged.
								for (String status : entry.getValue()) {
									strData = JobsMasterConstant.PULL_EVENT_LOG_STATUS + "$$SAPP$$" + status;
									JobsResponse objResponse = new JobsResponse();
									objResponse
											.setnType(JobsMasterConstant.PULL_EVENT_LOG_STATUS.GetJobsMasterConstant());
									objResponse.setStrData(status);
									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								}
							}
							break;
						}

						case PERFORM_PATCH_MGMT_JOBS: {
							if (entry.getValue() != null) {
								for (String schedularID : entry.getValue()) {
									// This map's key uses _SAPP_ instead of $$SAPP$$, e.g.
									// cust_SAPP_55_SAPP_12 for scheduler 55 and system 12, so keys
									// built in the other style will not match here.
									if (JobSchedularEngineWorkerThread.PatchMgmtMap.containsKey(customerName + "_SAPP_" + schedularID + "_SAPP_" + nSystemID)) {
										strData = JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS + "$$SAPP$$" + schedularID;
										JobsResponse objResponse = new JobsResponse();
										objResponse.setnType(
												JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant());

										// The job data and the system's patch deploy details are
										// both removed, so a patch job is delivered once; the
										// details are attached to the job before it is serialized.
										JobData jobDataObj = (JobData) JobSchedularEngineWorkerThread.PatchMgmtMap
												.remove(customerName + "_SAPP_" + schedularID + "_SAPP_" + nSystemID);
										jobDataObj
												.setPatchDeployDetails(ConfigurationPullPopulation.AgentPatchDeployDetails.remove(customerName + "$$SAPP$$" + nSystemID));
										objResponse.setStrData(objMap.writeValueAsString(jobDataObj));

										producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
										OutputList.add(objResponse);
										// Leaves the for loop after the first matching scheduler
										// ID, so later IDs in the list are not handled on this
										// call, and the batch is already gone from PrimaryJobMap.
										break;
									}
								}
							}
							break;
						}
						case PERFORM_AGENT_UPGRADE: {
							if (entry.getValue() != null) {
								// One response and one notice per upgrade file name, passed
								// through unchanged.
								for (String upgradeFile : entry.getValue()) {
									strData = JobsMasterConstant.PERFORM_AGENT_UPGRADE + "$$SAPP$$" + upgradeFile;
									JobsResponse objResponse = new JobsResponse();
									objResponse.setnType(JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant());
									objResponse.setStrData(upgradeFile);
									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								}
							}
							break;
						}

						case PULL_INV_SCHEMA: {
							if (entry.getValue() != null) {
								for (String ConfigID : entry.getValue()) {
									// The guard only checks that a schema cache exists for the
									// customer, not for this config ID; an unknown ID is handled
									// inside pullInventorySchemaDetails, whose partly filled
									// result is still sent.
									if (JobSchedularEngine.invSchemaStatusMap.containsKey(customerName)) {
										strData = JobsMasterConstant.PULL_INV_SCHEMA + "$$SAPP$$ ";
										JobsResponse objResponse = new JobsResponse();
										objResponse.setnType(JobsMasterConstant.PULL_INV_SCHEMA.GetJobsMasterConstant());
										InvSchemaDetails invSchema = pullInventorySchemaDetails
												(Integer.parseInt(ConfigID), customerName);
										objResponse.setStrData(objMap.writeValueAsString(invSchema));
										producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
										OutputList.add(objResponse);
									}
								}
							}
							break;
						}

						case PULL_VNC_CONFIGURATION: {
							// Same profile lookup as PULL_AGENT_CONFIGURATION, but the whole
							// details object is sent without a null check; Jackson writes a null
							// value as the text null.
							if (ConfigurationPullPopulation.AgentConfigurationMaster.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
								JobsResponse objResponse = new JobsResponse();
								strData = JobsMasterConstant.PULL_VNC_CONFIGURATION + "$$SAPP$$ ";
								objResponse.setnType(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant());
								int nProfileID = (Integer) ConfigurationPullPopulation.AgentConfigurationMaster.get(customerName + "$$SAPP$$" + nSystemID);
								objResponse.setStrData(objMap.writeValueAsString(ConfigurationPullPopulation.AgentConfigurationDetails.get(customerName + "$$SAPP$$" + nProfileID)));
								producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
								OutputList.add(objResponse);
							}
							break;
						}
						case MASTER_SW_STATUS_UPDATE: {
							if (entry.getValue() != null) {
								for (String agentDownloadUUID : entry.getValue()) {
									// Each message and each response carries one UUID.
									strData = JobsMasterConstant.MASTER_SW_STATUS_UPDATE + "$$SAPP$$" + agentDownloadUUID;
									JobsResponse objResponse = new JobsResponse();
									objResponse.setnType(JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant());
									objResponse.setStrData(agentDownloadUUID);
									producerEngine.sendMessageToQueue(strData, 5, null, nSystemID, siteId, customerName);
									OutputList.add(objResponse);
								}
							}
							break;
						}
						}
					} catch (Exception ex) {
						// Logs and moves on to the next entry in the batch.
						Discovery.logger.error("Exception in JobCheckInfo ----> loop" + ex.getMessage(), ex);
					}
				}

			}

		} catch (Exception ex) {
			// Reached by failures outside the loop, such as bad JSON in the Linux branch; whatever
			// was gathered so far is still returned.
			Discovery.logger.error("Exception during the JobCheckInfo" + ex.getMessage(), ex);
		}
		return OutputList;
	}

	/**
	 * Assembles the inventory schema for one config ID from the customer's cache in
	 * JobSchedularEngine.invSchemaStatusMap: five per-config values are copied across, then the
	 * table details of each table in the config are merged. The caller has checked that the
	 * customer has a cache. If any lookup throws, for instance after a null from one of the maps,
	 * the error is logged and the object comes back with only the fields set so far.
	 */
	private InvSchemaDetails pullInventorySchemaDetails(int nConfigID, String strCustomerName) {
		InvSchemaDetails invSchema = new InvSchemaDetails();
		ArrayList<Integer> arrTableID = new ArrayList<>();
		ArrayList<InvTableDetails> invTableDetailsOrg = new ArrayList<>();

		try {
			invSchema.setnConfigID(nConfigID);
			invSchema.setSchData(JobSchedularEngine.invSchemaStatusMap.get(strCustomerName)
					.getSchemaDataForConfigId().get(nConfigID));

			invSchema.setInvMasDetails(JobSchedularEngine.invSchemaStatusMap
					.get(strCustomerName).getInvMasterTableDetailsForConfigId().get(nConfigID));

			invSchema.setInvConfigMasterDetails(JobSchedularEngine.invSchemaStatusMap
					.get(strCustomerName).getInvConfigMasterDetails().get(nConfigID));

			invSchema.setInvDeviceTypeMapping(JobSchedularEngine.invSchemaStatusMap
					.get(strCustomerName).getInvDeviceTypeMapping().get(nConfigID));

			invSchema.setInvConfigDetails(JobSchedularEngine.invSchemaStatusMap
					.get(strCustomerName).getInvConfigDetails().get(nConfigID));

			arrTableID = JobSchedularEngine.invSchemaStatusMap.get(strCustomerName).getTableIdForConfigId()
					.get(nConfigID);

			// Collect the distinct table details of all tables in this configuration
			for (int nIterator = 0; nIterator < arrTableID.size(); nIterator++) {
				for (int nIterator1 = 0; nIterator1 < JobSchedularEngine.invSchemaStatusMap.get(strCustomerName)
						.getInvDetailsTableDetailsForTableId().get(arrTableID.get(nIterator)).size(); nIterator1++) {

					// contains uses equals, so duplicates are judged by InvTableDetails.equals,
					// which is identity unless that class overrides it. E.g. tables 1 and 2 with
					// details a,b and b,c merge to a,b,c, in first-seen order.
					if (!invTableDetailsOrg.contains(JobSchedularEngine.invSchemaStatusMap.get(strCustomerName)
							.getInvDetailsTableDetailsForTableId().get(arrTableID.get(nIterator)).get(nIterator1))) {
						invTableDetailsOrg.add(JobSchedularEngine.invSchemaStatusMap.get(strCustomerName)
								.getInvDetailsTableDetailsForTableId().get(arrTableID.get(nIterator)).get(nIterator1));
					}
				}
			}

			// An empty merge leaves the table details field as it was rather than setting an empty
			// list.
			if (!invTableDetailsOrg.isEmpty()) {
				invSchema.setInvTableDetails(invTableDetailsOrg);
			}

		} catch (Exception ex) {
			Discovery.logger.error("Exception during the pullInventorySchemaDetails" + ex.getMessage(), ex);
		}
		return invSchema;
	}

}
