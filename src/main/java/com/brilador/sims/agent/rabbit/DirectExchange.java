/*
 * Declares a durable direct exchange and a durable lazy queue, then binds them by routing key,
 * using a channel borrowed from the producer pool. Failures are logged, not thrown, so callers
 * cannot tell whether the declarations took effect.
 */
package com.brilador.sims.agent.rabbit;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.util.HashMap;
import java.util.Map;

public class DirectExchange {
	
	public static void createExchangeAndQueue(String strExchangeName, String strQueueName, String strRoutingKey) {
		Channel channel = null;
		try {
			RabbitUtils objRabbitUtils = new RabbitUtils();
			// Called for its side effect of creating channelPoolObj; nothing happens when no
			// producer connection can be made.
			Connection conn = objRabbitUtils.getConnection(RabbitUtils.RABBIT_PRODUCER);
			if(conn != null) {
				 
				channel = (Channel) RabbitUtils.channelPoolObj.borrowObject();
				channel.exchangeDeclare(strExchangeName, ExchangeType.DIRECT.getExchangeName(), true);
				
				//Queue Parameter
				Map<String, Object> args = new HashMap<String, Object>();
			    // Lazy mode makes RabbitMQ move queued messages to disk instead of keeping them in
			    // memory.
			    args.put("x-queue-mode", "lazy");
			    
			    //Create Queue if not exists
			    channel.queueDeclare(strQueueName, true, false, false, args);
			    
			    //Queue Bindings
			    channel.queueBind(strQueueName, strExchangeName, strRoutingKey);
			    // Prefetch of 1 per consumer stays set on this channel after it goes back into the
			    // shared pool.
			    channel.basicQos(0,1,false);
			    
			    RabbitUtils.channelPoolObj.returnObject(channel);
			}
			
		}catch (Exception e) {
			if (channel != null) {
				// On failure the channel is returned to the pool, not invalidated, so it stays
				// available for later borrows.
				RabbitUtils.channelPoolObj.returnObject(channel);
			}
			Discovery.logger.error("Exception caught during Direct Exchange " + e.getMessage(),e);
		}
	}
}
