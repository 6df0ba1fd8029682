/*
 * Consumes performance messages from the configured queues, strips the routing prefix,
 * deserializes the remaining JSON into a PerformanceData and hands it to Performance together with
 * a fresh database connection. A failure is logged, the listener thread waits a minute, and the
 * exception is rethrown to the listener container.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.performance.Performance;
import com.brilador.sims.agent.processengine.performance.PerformanceData;
import com.brilador.sims.agent.utils.AgentConsumer;

import java.sql.Connection;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PerformanceConsumer implements AgentConsumer {
	@Autowired
	QueueInfo queueInfo;

	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.performanceQueues.split(',')}", containerFactory = "listenerContainer")
	public void ProcessData(String strData) throws Exception {
		// Keeps only the text after the first literal "$$SAPP$$" marker; a message without the
		// marker fails here, before the try block, so it is neither logged nor delayed.
		strData = strData.split("\\$\\$SAPP\\$\\$")[1];
		ObjectMapper objMap = new ObjectMapper();
		try (Connection conn = new DBConnection().getConnection()) {
			PerformanceData objData = objMap.readValue(strData, PerformanceData.class);
			Performance objDataPf = new Performance();
			objDataPf.ProcessPerformanceData(conn, objData);
		} catch (Exception ex) {
			Discovery.logger.error("Exception in Processing PerformanceConsumer " + ex.getMessage(), ex);
			// Holds this listener thread for 60 seconds before the exception reaches the
			// container.
			Thread.sleep(60000);
			throw ex;
		}
	}
}
