/*
 * Launcher chosen for PATCHMGMT_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class SyroTraQueue extends AgentQueue implements AgentQueueLauncher {

	public SyroTraQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();
	}

}
