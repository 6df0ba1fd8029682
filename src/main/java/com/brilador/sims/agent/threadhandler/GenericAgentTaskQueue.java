/*
 * Launcher for GENERIC_TASK_STATUS; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class GenericAgentTaskQueue extends AgentQueue implements AgentQueueLauncher {

	public GenericAgentTaskQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();
	}

}
