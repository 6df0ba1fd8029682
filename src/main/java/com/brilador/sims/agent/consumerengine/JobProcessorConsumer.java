/*
 * Consumes job-related agent messages in the same "$$SAPP$$" envelope of system ID, payload, type,
 * optional extra fields, site ID and customer. It dispatches them by AgentUploadConstant to
 * JobProcessor methods that update job status, software-informer records, master-agent
 * connectivity and agent configuration in the customer's database. Envelopes with four or fewer
 * fields and empty payloads are skipped without error, and parse or database failures are logged
 * and rethrown as RuntimeException.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.processengine.jobprocessor.JobStatus;
import com.brilador.sims.agent.processengine.jobprocessor.MasterAgentStatus;
import com.brilador.sims.agent.processengine.jobprocessor.UpdateSWInformer;
import com.brilador.sims.agent.processengine.jobprocessor.swInformer;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class JobProcessorConsumer implements AgentConsumer {

	private RabbitTemplate template;

	public JobProcessorConsumer() {
	}

	public JobProcessorConsumer(RabbitTemplate template) {
		this.template = template;
	}

	@Override
	public void ProcessData(String strData, Message message) throws Exception {
		String strOrgData = strData;
		String[] strInputData = strData.split("\\$\\$SAPP\\$\\$");
		String customerName = strInputData[strInputData.length - 1];
		
		try(Connection conn = new DBConnection().getCustomerConnection(customerName)) {
			ObjectMapper objMapper = new ObjectMapper();
			// More than four fields are required because INFORM_SW reads index 3. In a five-field
			// message index 3 is also the site ID, since site ID and customer are read from the
			// end.
			if (strInputData.length > 4) {

				strData = strInputData[1];
				int nSystemID = Integer.parseInt(strInputData[0]);
				int nType = Integer.parseInt(strInputData[2]);
				int siteId=Integer.parseInt(strInputData[strInputData.length-2]);

				AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);

				// An empty payload skips every case, including JOB_RESET and AGENT_DB_CORRUPTION,
				// which never read it.
				if (!strData.isEmpty()) {
					switch (ConstantObject) {

					case AUTOMATION_JOB_STATUS:
						// The regexes match a literal backslash followed by r, n or t. Example:
						// the text a\tb\r\n becomes "a b" before parsing.
						strData = strData.replaceAll("\\\\r", "").replaceAll("\\\\n", "").replaceAll("\\\\t", " ");
						JobStatus objData = objMapper.readValue(strData, JobStatus.class);
						JobProcessor	job = new JobProcessor();
						job.UpdateJobStatus(conn, objData.getnJobID(), objData.getnJobStatus(), objData.getStrErrorDescription(), objData.getnErrorLookupID(), objData.getnOrginalJobID(), nSystemID, siteId,customerName);
						break;

					case JOB_STATUS_TRACK_UPDATE:
						JobStatusTrack objData1 = objMapper.readValue(strData, JobStatusTrack.class);
						JobProcessor   job1 = new JobProcessor();
						job1.UpdateJobTrackStatus(conn, objData1.getnJobID(), objData1.getnJobStatus(), nSystemID, siteId,customerName);
						break;
					case JOB_STATUS_JOBID_UPDATE :
					 	// A payload with both keys is treated as a file-change reset, handled the
					 	// same way as UPDATE_SWINFORMER_FILE_CHANGED.
					 	if (strData.contains("nMasterAgentID") && strData.contains("nSoftwareID")) {
                            UpdateSWInformer obj = objMapper.readValue(strData, UpdateSWInformer.class);
							JobProcessor.resetJobForChangedFile(conn, obj, siteId,customerName);
                        } else {
							// Backslashes in this payload stand in for quotes. Example:
							// {\nJobID\:5} becomes {"nJobID":5}, and a backslash followed by a
							// space first loses the space.
							strData = strData.replace("\\ ","\\");
					        strData = strData.replace("\\","\"");
					 	    JobStatus objData3 = objMapper.readValue(strData, JobStatus.class);
					        JobProcessor job3 = new JobProcessor();
					        job3.UpdateJobStatusbyJobID(conn, objData3.getnJobID(), objData3.getnJobStatus(),
									objData3.getStrErrorDescription(), objData3.getnErrorLookupID(), nSystemID, siteId,customerName);
                        }
						break;
                    
                    case INFORM_SW:
                        String strUUID = strInputData[3];
						swInformer obj = objMapper.readValue(strData, swInformer.class);
						
                        // When the payload carries an empty UUID, the envelope's fourth field is
                        // used instead.
                        if (obj.getStrUUID().length() == 0) {
                            obj.setStrUUID(strUUID);
                        }
						JobProcessor.InformSW(conn, obj, siteId,customerName);
						break;
					case UPDATE_SW:
						UpdateSWInformer updateSWObj = objMapper.readValue(strData,
								UpdateSWInformer.class);
						JobProcessor.updateSwInformer(conn, updateSWObj, siteId,customerName);
						break;
					case JOB_RESET:
						JobProcessor.resetJobs(conn, nSystemID, siteId,customerName);
						break;
					case UPDATE_SWINFORMER_DETAILS:
						UpdateSWInformer updateSW = objMapper.readValue(strData,
								UpdateSWInformer.class);
						JobProcessor.updateSwInformerForSoftwareID(conn, updateSW, siteId,customerName);
						break;
					case UPDATE_SWINFORMER_FILE_CHANGED:
						UpdateSWInformer updateSWFileChange = objMapper.readValue(strData,
								UpdateSWInformer.class);
						JobProcessor.resetJobForChangedFile(conn, updateSWFileChange, siteId,customerName);
						break;

					case AGENT_DB_CORRUPTION :
					 	JobProcessor.AgentDBCorruptionUpdate(conn, nSystemID, siteId,customerName);
						break;     

					case MASTERAGENT_CONNECTIVITY_STATUS:
						MasterAgentStatus objMasterAgentStatus = objMapper.readValue(strData,
								MasterAgentStatus.class);
						JobProcessor.updateMasterAgentConnectivityStatus(conn, objMasterAgentStatus, nSystemID, siteId,customerName);
						break;
					
					case AGENT_CONFIGURATION_PULL:
						// The raw payload string is passed on unparsed.
						JobProcessor.updateAgentConfigurationData(conn, strData, nSystemID, siteId,customerName);
					break;

					default:
						break;
					}
				}
			}

			// Also logged for messages skipped because of the field count or an empty payload.
			Discovery.logger.debug("JobProcessorConsumer :: Processing completed for message ====> " + strOrgData);

		} catch (SQLException ex) {
			if (DBConnection.IsDBConnectionInterrupted(ex) == true) {
				messageErrorRetry(strOrgData, new Exception("MiviVik MYSQL Connection is not available"));
			} else {
				messageErrorRetry(strOrgData, ex);
			}
		} catch (Exception ex) {
			messageErrorRetry(strOrgData, ex);
		}

	}

	/**
	 * Always throws after logging, so the failure propagates out of ProcessData.
	 */
	private void messageErrorRetry(String strOrgData, Exception ex) {

		Discovery.logger.error("JobProcessorConsumer :: Processing failed for message ==> " + strOrgData + " , Exception ==>"		+ ex.getMessage(), ex);
		throw new RuntimeException(ex);
	}

}
