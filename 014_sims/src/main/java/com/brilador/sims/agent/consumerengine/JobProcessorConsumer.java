/*
 * Applies job updates from the job-processor queue list to the database through JobProcessor. A
 * message is split on $$SAPP$$ into a system ID, a JSON payload and a numeric type, plus a UUID
 * for one type. The type chooses one action: update a job's status, inform or update software
 * records, or reset the system's jobs. Any failure is logged, held for a minute and then rethrown.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.processengine.jobprocessor.JobStatus;
import com.brilador.sims.agent.processengine.jobprocessor.UpdateSWInformer;
import com.brilador.sims.agent.processengine.jobprocessor.swInformer;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;

import java.sql.Connection;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobProcessorConsumer implements AgentConsumer {

	@Autowired
	QueueInfo queueInfo;

	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.jobprocessorQueues.split(',')}", containerFactory = "listenerContainer")
	public void ProcessData(String strData) throws Exception {

		try {
			String strUUID = "";

			try (Connection conn = new DBConnection().getConnection();) {
				ObjectMapper objMapper = new ObjectMapper();
				String[] strInputData = strData.split("\\$\\$SAPP\\$\\$");

				// A message with fewer than three parts is ignored without a log entry, and the
				// method returns normally.
				if (strInputData.length > 2) {
					strData = strInputData[1];

					int nSystemID = Integer.parseInt(strInputData[0]);
					int nType = Integer.parseInt(strInputData[2]);
					AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);

					switch (ConstantObject) {
					case AUTOMATION_JOB_STATUS:

						// The payload arrives with backslash escapes still in it. First the
						// two-character texts \r, \n and \t are removed, then a backslash followed
						// by a space loses the space, and last every backslash becomes a double
						// quote. So {\"nJobID\":7} becomes {"nJobID":7}. The removal must come
						// first, or \n would turn into "n.
						strData = strData.replaceAll("\\\\r", "").replaceAll("\\\\n", "").replaceAll("\\\\t", "");
						strData = strData.replace("\\ ", "\\");
						strData = strData.replace("\\", "\"");
					
						JobStatus objData1 = objMapper.readValue(strData, JobStatus.class);
	
						JobProcessor job = new JobProcessor();
	
						job.UpdateJobStatus(conn, objData1.getnJobID(), objData1.getnJobStatus(),
								objData1.getStrErrorDescription(), objData1.getnErrorLookupID(), nSystemID);
						break;
	
					case INFORM_SW:
	
						// The fourth field is read only for this type, so an INFORM_SW message
						// needs four parts or this index throws. Its UUID replaces the payload's
						// UUID only when that one is empty.
						strUUID = strInputData[3];
	
						swInformer obj = objMapper.readValue(strData, swInformer.class);
						if (obj.getStrUUID().length() == 0)
							obj.setStrUUID(strUUID);
						JobProcessor.InformSW(conn, obj);
						break;
	
					case UPDATE_SW:
	
						UpdateSWInformer obj1 = objMapper.readValue(strData, UpdateSWInformer.class);
	
						JobProcessor.updateSwInformer(conn, obj1);
						break;
	
					case JOB_RESET:
	
						// A reset does not read the payload; only the system ID from the message
						// is used.
						JobProcessor.resetJobs(conn, nSystemID);
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("Exception in JobProcessor Consumer " + ex.getMessage(), ex);
			Thread.sleep(60000);
			throw ex;
		}
	}

}
