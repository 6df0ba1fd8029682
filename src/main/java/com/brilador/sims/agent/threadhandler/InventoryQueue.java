/*
 * Launcher for INVENTORY_CONSUMER; startQueue runs only the shared AgentQueue thread setup.
 */
package com.brilador.sims.agent.threadhandler;

public class InventoryQueue extends AgentQueue implements AgentQueueLauncher {

	public InventoryQueue(QueueProperty objProperty) {
		super(objProperty);
	}

	@Override
	public void startQueue() {
		super.startQueueParent();
	}

}
