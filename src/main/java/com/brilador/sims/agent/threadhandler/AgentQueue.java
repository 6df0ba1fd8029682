/*
 * Turns one QueueProperty into running consumer threads. getQueueObject picks a subclass by the
 * property's queue type. That subclass's startQueue calls startQueueParent, which starts one
 * ThreadLeaders thread for each routing key.
 */
package com.brilador.sims.agent.threadhandler;

import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.Common;

public class AgentQueue {

	private QueueProperty objProperty;

	public AgentQueue(QueueProperty objProperty) {
		this.objProperty = objProperty;
	}

	/**
	 * Returns null for a queue type with no case, or if construction throws; ThreadCoordinator
	 * skips null results.
	 */
	public AgentQueueLauncher getQueueObject() {
		try {
			switch (objProperty.getnQueueType()) {
			case Common.DISCOVERY_CONSUMER:
				return new DiscoveryQueue(objProperty);
			case Common.INVENTORY_CONSUMER:
				return new InventoryQueue(objProperty);
			case Common.AUTOMATION_CONSUMER:
				return new AutomationQueue(objProperty);
			case Common.PERFORMANCE_CONSUMER:
				return new PerformanceQueue(objProperty);
			case Common.JOB_STATUS_CONSUMER:
				return new JobStatusQueue(objProperty);
			case Common.PATCHMGMT_CONSUMER:
				return new SyroTraQueue(objProperty);
			case Common.GENERIC_TASK_STATUS:
				return new GenericAgentTaskQueue(objProperty);
			case Common.PING_UPDATE_CONSUMER:
				return new PingUpdateQueue(objProperty);
			}
		} catch (Exception e) {
			Discovery.logger.error("Exception in getQueueObject:" + e.getMessage(), e);
			return null;
		}
		return null;
	}

	protected void startQueueParent() {
		try {
			// The routing key sets how many threads start. Zero starts none, and a negative value
			// makes this allocation throw NegativeArraySizeException, which is caught and logged
			// below.
			ThreadLeaders objThreadLeader[] = new ThreadLeaders[objProperty.getnRoutingKey()];
			String strGroupName = "", strTopicName = "";
			for (int nIndex = 0; nIndex < objProperty.getnRoutingKey(); nIndex++) {
				// The names are reloaded from the property on each pass, so suffixes never pile up
				// into a name like T_1_2.
				strGroupName = objProperty.getStrGroupName();
				strTopicName = objProperty.getStrTopicName();
				// The first thread uses the plain names and each later thread adds its index. With
				// a routing key of 3 and topic T, the threads use T, T_1 and T_2, with matching
				// group names.
				if (nIndex > 0) {
					strGroupName = strGroupName + "_" + nIndex;
					strTopicName = strTopicName + "_" + nIndex;
				}
				objThreadLeader[nIndex] = new ThreadLeaders();
				objThreadLeader[nIndex].SetThreadLeaders(strGroupName, objProperty.getnQueueType(), strTopicName, objProperty.getnPollPeriod());
				// Each thread starts as soon as it is built. If a later thread fails, the threads
				// already started keep running.
				objThreadLeader[nIndex].start();
			}
		} catch (Exception e) {
			Discovery.logger.error("Exception in startQueue:" + e.getMessage(), e);
		}
	}
}
