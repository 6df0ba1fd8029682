/*
 * Launcher for AUTOMATION_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class AutomationQueue extends AgentQueue implements AgentQueueLauncher {

	public AutomationQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();

	}

}
