/*
 * Spring AMQP calls this recoverer once retries are exhausted to decide where a failed message
 * goes. It records the consumer queue and error text as message headers. If the error text carries
 * the database-unavailable marker, it republishes the message to the exchange and routing key it
 * arrived on; otherwise it sends the message to the error response topic named by Common. Causes
 * other than ListenerExecutionFailedException, and publish failures, end in
 * AmqpRejectAndDontRequeueException, so the broker discards or dead-letters the message instead of
 * redelivering it.
 */
package com.brilador.sims.agent.consumerengine;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.Common;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.AmqpRejectAndDontRequeueException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.retry.MessageRecoverer;
import org.springframework.amqp.rabbit.support.ListenerExecutionFailedException;

public class ErrorMessageRetry implements MessageRecoverer {

    private final RabbitTemplate template;

    public ErrorMessageRetry(RabbitTemplate rabbitTemplate) {
        this.template = rabbitTemplate;
    }

    @Override
    public void recover(Message message, Throwable cause) {

        if (cause instanceof ListenerExecutionFailedException) {
            try {

                MessageProperties messageProperties = message.getMessageProperties();
                Common common = Common.getInstance();
                String strErrorDesc = cause.getMessage();
                // Headers are set on the received message itself, so the republished copy carries
                // them; the key is literally "Error:" including the colon.
                messageProperties.getHeaders().put("QueueName", messageProperties.getConsumerQueue());
                messageProperties.getHeaders().put("Error:", strErrorDesc);

                Discovery.logger.debug("ErrorMessageResolver:: Error Message for failure - " + strErrorDesc);

                if (strErrorDesc.contains("MiviVik MYSQL Connection is not available")) {
                    // Publish back to same queue with original information
                    Discovery.logger.error("ErrorMessageResolver:: This is MySQL connection error so requeuing the same message to same queue");
                    // Taken every time the marker is present, so a message can keep cycling
                    // through its queue as long as the connection stays down.
                    template.convertAndSend(messageProperties.getReceivedExchange(), messageProperties.getReceivedRoutingKey(), message);
                } else {
                    // Publish To Error Queue For All The Other Messages
                    Discovery.logger.error("ErrorMessageResolver:: Moving the message to error response queue");
                    // The error topic name serves as both exchange and routing key.
                    template.convertAndSend(common.getErrorResponseTopicName(), common.getErrorResponseTopicName(), message);
                }
            } catch (AmqpException e) {
                Discovery.logger.error("ErrorMessageResolver:: Error when Sending Message to Dead Queue " + e.getMessage(), e);
                // Rejects without requeue when publishing to the original or error destination
                // fails.
                throw new AmqpRejectAndDontRequeueException("Unable to recover message", e);
            }
        } else {
            Discovery.logger.error("ErrorMessageResolver:: This is some other exception so could not recover the message");
            throw new AmqpRejectAndDontRequeueException("Unable to recover message");
        }
    }
}
