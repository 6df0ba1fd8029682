/*
 * Launcher for PING_UPDATE_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class PingUpdateQueue extends AgentQueue implements AgentQueueLauncher {

	public PingUpdateQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();
	}

}
