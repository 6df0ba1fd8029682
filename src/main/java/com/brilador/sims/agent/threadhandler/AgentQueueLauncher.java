/*
 * Start hook that AgentQueue.getQueueObject returns and ThreadCoordinator calls.
 */
package com.brilador.sims.agent.threadhandler;

public interface AgentQueueLauncher {
	void startQueue();
}
