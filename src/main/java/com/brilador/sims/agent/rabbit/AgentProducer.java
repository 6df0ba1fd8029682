/*
 * Publishes text messages to RabbitMQ over channels borrowed from the shared pool in RabbitUtils.
 * The constructor fixes one name, the base topic plus an optional numeric suffix, and each send
 * uses it as both exchange and routing key. Each SendData first calls RabbitUtils.getConnection
 * for the producer, which creates the pool on first use, then borrows a channel, publishes, and
 * hands the channel back, or discards it if the send failed. A non-null response means
 * basicPublish returned; null means there was no connection or an error, which is logged rather
 * than thrown.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.MessageProperties;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class AgentProducer {

	/**
	 * Used as both the exchange name and the routing key in every publish.
	 */
	private String TopicName = "";
	/**
	 * Static, so every producer draws from one generator when no system id is given.
	 */
	private static Random objRandom = new Random();

	public AgentProducer(String strTopic, int nRoutingKey, int nSystemID) throws IOException {
		TopicName = decideTopic(strTopic, nRoutingKey, nSystemID);
	}

	/**
	 * Returns null when getConnection yields no connection, because the publish block is then
	 * skipped and objResponse stays null.
	 */
	public AgentProducerResponeData SendData(String StrData, int nSystemID, String strGUID) {
		AgentProducerResponeData objResponse = null;
		
		Connection conn = null;
		Channel channel = null;

		try {

			RabbitUtils objRabbitUtils = new RabbitUtils();
			
			// getConnection also builds channelPoolObj on the first producer call, so it must run
			// before the borrow below.
			conn = objRabbitUtils.getConnection(RabbitUtils.RABBIT_PRODUCER);
			if (conn != null) {
				// The payload is the system id, the $$SAPP$$ marker, then the data. Id 7 with
				// "abc" gives "7$$SAPP$$abc". The bytes are encoded as UTF-8.
				String strLocalData = String.valueOf(nSystemID) + "$$SAPP$$" + StrData;
				channel = (Channel) RabbitUtils.channelPoolObj.borrowObject();
				// PERSISTENT_TEXT_PLAIN marks the message persistent with content type text/plain.
				channel.basicPublish(this.TopicName, this.TopicName, MessageProperties.PERSISTENT_TEXT_PLAIN,
						strLocalData.getBytes(StandardCharsets.UTF_8));
				objResponse = new AgentProducerResponeData();
				objResponse.setStrRefID(strGUID);
				// A value of 1 plus the caller's GUID is how callers can tell a successful
				// publish.
				objResponse.setnReservedParsm(1);
			}
		}

		catch (Exception e) {
			Discovery.logger.error("Exception in AgentProducer - SendData:" + e.getMessage(), e);
			try {
				Discovery.logger.info("Agent Producer Recovery");
				Discovery.logger.info("Agent Producer Recovery AFTER CLOSE");
				try {
					// invalidateObject destroys the failed channel instead of returning it.
					// Setting the variable to null stops the finally block from also returning it
					// to the pool.
					RabbitUtils.channelPoolObj.invalidateObject(channel);
					channel = null;
				} catch (Exception ex) {
					Discovery.logger.info("Agent Producer Recovery AFTER CHANNEL channel exceptio");
				}
				Discovery.logger.info("Agent Producer Recovery AFTER CHANNEL OPEN");
			} catch (Exception ex) {
				Discovery.logger.error("Exception in AgentProducer - SendData: channel close exception" + ex.getMessage(), ex);
			}
			objResponse = null;
			
			
		} finally {
			try {
				if(channel != null) {
					// Only a channel that published without error gets here non-null, so only
					// healthy channels go back into the pool.
					RabbitUtils.channelPoolObj.returnObject(channel);
				}
			} catch (Exception e) {
				Discovery.logger.error("Exception in AgentProducer - SendData channel close:" + e.getMessage(), e);
			}
		}

		return objResponse;
	}
	
	/**
	 * Does the same as the overload above, but the response's reference id is the empty string.
	 */
	public AgentProducerResponeData SendData(String StrData, int nSystemID) {
		AgentProducerResponeData objResponse = null;
		
		Connection conn = null;
		
		Channel channel = null;
		
		try {

			RabbitUtils objRabbitUtils = new RabbitUtils();
			
			conn = objRabbitUtils.getConnection(RabbitUtils.RABBIT_PRODUCER);
			if (conn != null) {
				String strLocalData = String.valueOf(nSystemID) + "$$SAPP$$" + StrData;
				
				channel = (Channel) RabbitUtils.channelPoolObj.borrowObject();
				
				channel.basicPublish(this.TopicName, this.TopicName, MessageProperties.PERSISTENT_TEXT_PLAIN, strLocalData.getBytes(StandardCharsets.UTF_8));
				objResponse = new AgentProducerResponeData();
				objResponse.setStrRefID("");
				objResponse.setnReservedParsm(1);
			}
		}

		catch (Exception e) {
			Discovery.logger.error("Exception in AgentProducer - SendData:" + e.getMessage(), e);
			try {
				Discovery.logger.info("Agent Producer Recovery");
				Discovery.logger.info("Agent Producer Recovery AFTER CLOSE");
				try {
					RabbitUtils.channelPoolObj.invalidateObject(channel);
					channel = null;
				} catch (Exception ex) {
					Discovery.logger.info("Agent Producer Recovery AFTER CHANNEL channel exceptio");
				}
				Discovery.logger.info("Agent Producer Recovery AFTER CHANNEL OPEN");
			} catch (Exception ex) {
				Discovery.logger.error("Exception in AgentProducer - SendData: channel close exception" + ex.getMessage(), ex);
			}
			objResponse = null;
			
			
		} finally {
			try {
				if(channel != null) {
					RabbitUtils.channelPoolObj.returnObject(channel);
				}
			} catch (Exception e) {
				Discovery.logger.error("Exception in AgentProducer - SendData channel close:" + e.getMessage(), e);
			}
		}
		
		return objResponse;
	}
	

	// Suffix is SystemID % RoutingKey (random when there is no system id); 0 gets no suffix
	private String decideTopic(String strTopic, int nRoutingKey, int nSystemID) {
		String strTopicSuffix = "";
		try {
			int nRoutingKeyLocal = 0;

			if (nSystemID <= 0) {
				// When there is no system id, a random key from 0 to nRoutingKey-1 is picked, so
				// messages spread over the suffixed topics.
				nRoutingKeyLocal = objRandom.nextInt(nRoutingKey);
			} else {
				// Example: topic "jobs", routing key 4 and system id 10 give 10 % 4 = 2, so the
				// name is "jobs_2". System id 8 gives 0, so the name stays "jobs".
				nRoutingKeyLocal = nSystemID % nRoutingKey;
			}

			if (nRoutingKeyLocal > 0) {
				strTopicSuffix = "_" + nRoutingKeyLocal;
			}

		} catch (Exception e) {
			Discovery.logger.error("Exception in decideTopic:" + e.getMessage(), e);
			// A routing key of 0 makes nextInt or % throw, and the name then ends in a bare "_",
			// for example "jobs_".
			strTopicSuffix = "_";
		}
		return (strTopic + strTopicSuffix);
	}

	
}
