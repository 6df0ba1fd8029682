/*
 * Sends string messages through the injected RabbitTemplate to one partition of a topic.
 * determineQueueName builds a name of the form that RabbitConfig's getQueueList produces, and
 * produceMessage uses that name as both exchange and routing key, matching the bindings declared
 * in amqpAdmin.
 */
package com.pririnia.rabbit;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RabbitProducer {

	@Autowired
	RabbitTemplate template;

	private static final Logger LOGGER = LoggerFactory.getLogger(RabbitProducer.class);

	String queueName = "";
	
	public void produceMessage(String message, String exchange, int routingKey, int systemID) {
		String queueName = determineQueueName(exchange,routingKey, systemID);
		template.convertAndSend(queueName, queueName,message);	
	}
	
	// picks the queue partition: random when no system id, otherwise by system id
	public String determineQueueName(String exchange, int routingKey, int systemID) {
		String exchangeSuffix = "";
		Random randomObj = new Random(); 
	    try {
	    	int routingKeyLocal = 0;
	    	if(systemID<=0) {
	    		// routingKey is the partition count: systemID 7 with 3 partitions gives 1, so the
	    		// name becomes "Disc_1", while systemID 6 gives 0 and the plain name "Disc". A
	    		// routingKey of 0 makes either branch throw, and the name then ends in a lone "_".
	    		routingKeyLocal = randomObj.nextInt(routingKey);
	    	}else {
	    		routingKeyLocal = systemID % routingKey;
	    	}
	    	if(routingKeyLocal>0){
				exchangeSuffix = "_"+routingKeyLocal;
			}
		} catch (Exception e) {
			LOGGER.error("Exception in decideTopic:" + e.getMessage(), e);
			exchangeSuffix = "_";
		}
		return exchange+exchangeSuffix;
		}
		
}
