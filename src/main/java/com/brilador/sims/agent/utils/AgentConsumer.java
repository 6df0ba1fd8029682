/*
 * Callback contract for handling one received AMQP message and its text payload, which may throw
 * any exception.
 */
package com.brilador.sims.agent.utils;

import org.springframework.amqp.core.Message;

public interface AgentConsumer {

	public  void ProcessData(String strData , Message objMessage) throws Exception;

}
