/*
 * Launcher for DISCOVERY_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class DiscoveryQueue extends AgentQueue implements AgentQueueLauncher {

	public DiscoveryQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();

	}

}
