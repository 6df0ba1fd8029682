/*
 * Launcher for PERFORMANCE_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class PerformanceQueue extends AgentQueue implements AgentQueueLauncher {

	public PerformanceQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();

	}

}
