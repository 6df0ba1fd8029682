package com.brilador.sims.agent.processengine.keysthread;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.rabbit.RabbitUtils;
import com.brilador.sims.agent.utils.Common;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;

/**
 * The agent web service's member on the discovery response queue (DiscoveryResponseTopic of
 * ServerConfiguration.properties). Each response "RefGUID$$SAPP$$registration data", with
 * "$$SAPP$$site$$SAPP$$customer" at its end as the other agent messages carry it, is kept in
 * Discovery.DiscoveryQueue under its key customer$$SAPP$$RefGUID, as DiscoveryTopicWorkerThread
 * keeps the Agent_Data_Details rows, for the agent's next registration poll. A response in
 * another form is logged and dropped. While RabbitMQ or the queue is not there it retries every
 * 5 seconds.
 */
public class MemberThread implements Runnable {

	@Override
	public void run() {
		String strQueue = Common.getInstance().GetDiscoveryDataTopicName();
		Discovery.logger.info("MemberThread started on the queue " + strQueue);
		while (true) {
			Channel channel = null;
			try {
				Connection conn = RabbitUtils.getConnection(RabbitUtils.RABBIT_CONSUMER);
				if (conn != null) {
					channel = conn.createChannel();
					while (true) {
						GetResponse response = channel.basicGet(strQueue, false);
						if (response == null) {
							Thread.sleep(1000);
							continue;
						}
						String[] strData = new String(response.getBody(), StandardCharsets.UTF_8).split("\\$\\$SAPP\\$\\$");
						if (strData.length == 2 || strData.length == 4) {
							String strCustomer = strData.length == 4 ? strData[3] : "ims";
							Discovery.DiscoveryQueue.put(strCustomer + "$$SAPP$$" + strData[0], strData[1]);
							Discovery.logger.debug("MemberThread:: registration data kept for " + strCustomer + " " + strData[0]);
						} else {
							Discovery.logger.error("MemberThread:: dropped a response in an unknown form: " + new String(response.getBody(), StandardCharsets.UTF_8));
						}
						channel.basicAck(response.getEnvelope().getDeliveryTag(), false);
					}
				}
			} catch (InterruptedException ex) {
				return;
			} catch (Exception ex) {
				Discovery.logger.error("Exception in MemberThread on the queue " + strQueue + " :: " + ex.getMessage());
			} finally {
				try {
					if (channel != null && channel.isOpen())
						channel.close();
				} catch (Exception ex) {
					Discovery.logger.error("Exception in MemberThread while closing the channel " + ex.getMessage());
				}
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}
}
