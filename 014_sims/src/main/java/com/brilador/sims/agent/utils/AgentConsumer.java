/*
 * Callback contract: takes one message string and may throw any exception.
 */
package com.brilador.sims.agent.utils;

public interface AgentConsumer {

	void ProcessData(String message) throws Exception;

}
