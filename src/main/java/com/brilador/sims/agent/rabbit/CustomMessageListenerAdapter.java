package com.brilador.sims.agent.rabbit;

import java.nio.charset.StandardCharsets;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.listener.adapter.MessageListenerAdapter;

import com.rabbitmq.client.Channel;

/**
 * Listener adapter that hands the consumer's listener method the message body as text together
 * with the AMQP message itself, the two arguments of AgentConsumer.ProcessData.
 */
public class CustomMessageListenerAdapter extends MessageListenerAdapter {

	public CustomMessageListenerAdapter(Object delegate, String defaultListenerMethod) {
		super(delegate, defaultListenerMethod);
	}

	@Override
	protected Object[] buildListenerArguments(Object extractedMessage, Channel channel, Message message) {
		// a body without a text content type is converted to a byte array
		String strData = extractedMessage instanceof byte[] ? new String((byte[]) extractedMessage, StandardCharsets.UTF_8)
				: String.valueOf(extractedMessage);
		return new Object[] { strData, message };
	}
}
