/*
 * Receives each raw text message from the discovery queue list, opens a database connection for it
 * and hands the whole message, unsplit, to a new Discovery processor. A false result is only
 * logged. Any exception is logged, held for a minute and then rethrown to the listener container.
 */
package com.brilador.sims.agent.consumerengine;

import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.AgentConsumer;

import java.sql.Connection;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DiscoveryConsumer implements AgentConsumer {

	@Autowired
	QueueInfo queueInfo;

	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.discoveryQueues.split(',')}", containerFactory = "listenerContainer")
	public void ProcessData(String strData) throws Exception {

		try {
			Discovery objDiscovery = new Discovery();

			try (Connection conn = new DBConnection().getConnection();) {
				if (objDiscovery.ProcessDiscovery(strData, conn))
					Discovery.logger.info("Processing completed for message ====> " + strData);
				else
					Discovery.logger.error("Cannot process Discovery message " + strData);
			}
		} catch (Exception ex) {
			Discovery.logger.error("Exception Caught in ProcessData" + ex.getMessage(), ex);
			// The pause holds this listener thread for sixty seconds before the failure reaches
			// the container, so any redelivery it makes does not follow at once.
			Thread.sleep(60000);
			throw ex;
		}

	}

}
