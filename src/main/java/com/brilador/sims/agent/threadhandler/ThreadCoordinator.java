/*
 * When run, a thread that walks Common's property list in order and starts a launcher for each
 * entry, skipping types that have no launcher.
 */
package com.brilador.sims.agent.threadhandler;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.Common;

public class ThreadCoordinator extends Thread {

	@Override
	public void run() {
		StartConsumers();
	}

	public void StartConsumers() {
		try {
			// If the list is null because loading failed, this throws NullPointerException, which
			// is caught and logged below.
			for (int nIndex = 0; nIndex < Common.getInstance().getPropertyList().size(); nIndex++) {
				AgentQueueLauncher objLaunch = new AgentQueue(Common.getInstance().getPropertyList().get(nIndex)).getQueueObject();
				if (objLaunch != null)
					objLaunch.startQueue();
			}
		}
		catch (Exception ex) {
			Discovery.logger.error("Exception in ThreadCoordinator: " + ex.getMessage(), ex);
		}

	}
}
