/*
 * Stores patch scan results and patch job status updates from the syrotra queue list through
 * SyroTra. Each message is split on $$SAPP$$ into a system ID, a JSON payload and a numeric type.
 * PATCH_SCAN_UPLOAD binds a list of PatchDeatils, PATCH_JOB_STATUS_UPDATE binds one
 * PatchMgmtStatus, and other types are ignored. A payload that fails to bind is logged and
 * skipped. Other failures are logged, held for a minute and then rethrown.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.syrotra.PatchDeatils;
import com.brilador.sims.agent.processengine.syrotra.SyroTra;
import com.brilador.sims.agent.processengine.syrotra.PatchMgmtStatus;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SyroTraConsumer implements AgentConsumer {

	@Autowired
	QueueInfo queueInfo;

	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.syrotraQueues.split(',')}", containerFactory = "listenerContainer")
	public void ProcessData(String strData) throws Exception {
		try {

			try (Connection conn = new DBConnection().getConnection();) {
				int nSystemID = 0;
				ObjectMapper objMap = new ObjectMapper();
				String[] strInputData = strData.split("\\$\\$SAPP\\$\\$");
				// There is no part-count check, so a message with fewer than three parts throws
				// ArrayIndexOutOfBoundsException here. The type is parsed before the system ID, so
				// a non-numeric type field fails first.
				int nType = Integer.parseInt(strInputData[2]);
				nSystemID = Integer.parseInt(strInputData[0]);
				AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);

				switch (ConstantObject) {

				case PATCH_SCAN_UPLOAD:

					SyroTra obj = new SyroTra();
					ArrayList<PatchDeatils> Data = null;
					try {
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								PatchDeatils.class);
						// The collection type makes Jackson bind each array element as
						// PatchDeatils. The cast to ArrayList relies on Jackson's default List
						// implementation.
						Data = (ArrayList<PatchDeatils>) objMap.readValue(strInputData[1], collectionType);
					} catch (IOException ex) {
						// Both cases log the same text when binding fails, so only the logged
						// exception and its stack trace tell the two cases apart.
						Discovery.logger.error("Invalid Patch List " + ex.getMessage(), ex);
					}
					if (Data != null) {
						obj.InsertPatchDeatil(conn, nSystemID, Data);
					}
					break;
				case PATCH_JOB_STATUS_UPDATE:
					obj = new SyroTra();
					PatchMgmtStatus Data1 = null;
					try {
						Data1 = (PatchMgmtStatus) objMap.readValue(strInputData[1], PatchMgmtStatus.class);
					} catch (IOException ex) {
						Discovery.logger.error("Invalid Patch List " + ex.getMessage(), ex);
					}
					if (Data1 != null) {
						// All status values are read as public fields of the bound
						// PatchMgmtStatus. They are passed in one call, together with the system
						// ID from the message.
						obj.UpdatePatchJobStatusWithErrorDesc(conn, nSystemID, Data1.nJobStatus, Data1.statusDesc,
								Data1.nJobID, Data1.nJobTypeID, Data1.nPatchID, Data1.nInternalPatchStatus,
								Data1.nRebootRequired, Data1.errorDesc);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			Discovery.logger.error("Exception in SyroTraConsumer  " + ex.getMessage(), ex);
			// The one-minute pause delays the rethrow that reports the failure to the listener
			// container.
			Thread.sleep(60000);
			throw ex;
		}
	}

}
