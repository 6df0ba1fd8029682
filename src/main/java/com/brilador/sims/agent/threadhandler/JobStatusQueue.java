/*
 * Launcher for JOB_STATUS_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class JobStatusQueue extends AgentQueue implements AgentQueueLauncher {

	public JobStatusQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();
	}

}
