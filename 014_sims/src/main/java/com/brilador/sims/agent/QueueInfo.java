/*
 * Groups consumer queue names into one comma-separated string per queue type, computed once when
 * the object is built. The constructor walks the QueueProperty list from Common, expands each
 * entry into numbered names by the same scheme as AgentConsumerConfig.getQueueList, and appends
 * each name plus a comma to the string for its type. truncateCommas then strips the last comma
 * from each. Getters expose the strings; setters overwrite them whole with no reformatting.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.threadhandler.QueueProperty;
import com.brilador.sims.agent.utils.Common;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class QueueInfo {

	/**
	 * Each field stays empty when no property has its type; otherwise it holds names such as
	 * "Inv,Inv_1".
	 */
	String discoveryQueues = "";
	String genericJobStatusQueues = "";
	String inventoryQueues = "";
	String jobprocessorQueues = "";
	String syrotraQueues = "";
	String performanceQueues = "";
	String pingUpdateQueues = "";
	String statusUpdateQueues = "";

	public QueueInfo() {
		List<QueueProperty> propertyList = Common.getInstance().getPropertyList();
		String topicName = "";
		for (QueueProperty queue : propertyList) {
			// Makes getnRoutingKey() names per property: the first is the bare topic name, later
			// ones get "_1", "_2" suffixes. Topic Inv with 2 keys and type 2 makes inventoryQueues
			// "Inv,Inv_1," before truncation.
			for (int i = 0; i < queue.getnRoutingKey(); i++) {
				if (i > 0) {
					topicName = queue.getStrTopicName() + "_" + i;
				} else {
					topicName = queue.getStrTopicName();
				}
				// Types 1 to 8 each map to one field; any other type matches no case and its names
				// are dropped.
				switch (queue.getnQueueType()) {
				case 1:
					discoveryQueues += topicName + ",";
					break;
				case 2:
					inventoryQueues += topicName + ",";
					break;
				case 3:
					jobprocessorQueues += topicName + ",";
					break;
				case 4:
					performanceQueues += topicName + ",";
					break;
				case 5:
					statusUpdateQueues += topicName + ",";
					break;
				case 6:
					syrotraQueues += topicName + ",";
					break;
				case 7:
					genericJobStatusQueues += topicName + ",";
					break;
				case 8:
					pingUpdateQueues += topicName + ",";
					break;
				}

			}
		}
		// Must run after the loop, because the loop leaves every non-empty string ending in a
		// comma.
		truncateCommas();
	}

	/**
	 * Drops the trailing comma, turning "a,b," into "a,b". An empty list stays empty.
	 */
	private void truncateCommas() {
		if (!discoveryQueues.isEmpty()) discoveryQueues = discoveryQueues.substring(0, discoveryQueues.length() - 1);
		if (!pingUpdateQueues.isEmpty()) pingUpdateQueues = pingUpdateQueues.substring(0, pingUpdateQueues.length() - 1);
		if (!inventoryQueues.isEmpty()) inventoryQueues = inventoryQueues.substring(0, inventoryQueues.length() - 1);
		if (!statusUpdateQueues.isEmpty()) statusUpdateQueues = statusUpdateQueues.substring(0, statusUpdateQueues.length() - 1);
		if (!genericJobStatusQueues.isEmpty()) genericJobStatusQueues = genericJobStatusQueues.substring(0, genericJobStatusQueues.length() - 1);
		if (!syrotraQueues.isEmpty()) syrotraQueues = syrotraQueues.substring(0, syrotraQueues.length() - 1);
		if (!performanceQueues.isEmpty()) performanceQueues = performanceQueues.substring(0, performanceQueues.length() - 1);
		if (!jobprocessorQueues.isEmpty()) jobprocessorQueues = jobprocessorQueues.substring(0, jobprocessorQueues.length() - 1);
	}

	public String getDiscoveryQueues() {
		return discoveryQueues;
	}

	public void setDiscoveryQueues(String discoveryQueues) {
		this.discoveryQueues = discoveryQueues;
	}

	public String getGenericJobStatusQueues() {
		return genericJobStatusQueues;
	}

	public void setGenericJobStatusQueues(String genericJobStatusQueues) {
		this.genericJobStatusQueues = genericJobStatusQueues;
	}

	public String getInventoryQueues() {
		return inventoryQueues;
	}

	public void setInventoryQueues(String inventoryQueues) {
		this.inventoryQueues = inventoryQueues;
	}

	public String getJobprocessorQueues() {
		return jobprocessorQueues;
	}

	public void setJobprocessorQueues(String jobprocessorQueues) {
		this.jobprocessorQueues = jobprocessorQueues;
	}

	public String getSyrotraQueues() {
		return syrotraQueues;
	}

	public void setSyrotraQueues(String syrotraQueues) {
		this.syrotraQueues = syrotraQueues;
	}

	public String getPerformanceQueues() {
		return performanceQueues;
	}

	public void setPerformanceQueues(String performanceQueues) {
		this.performanceQueues = performanceQueues;
	}

	public String getPingUpdateQueues() {
		return pingUpdateQueues;
	}

	public void setPingUpdateQueues(String pingUpdateQueues) {
		this.pingUpdateQueues = pingUpdateQueues;
	}

	public String getStatusUpdateQueues() {
		return statusUpdateQueues;
	}

	public void setStatusUpdateQueues(String statusUpdateQueues) {
		this.statusUpdateQueues = statusUpdateQueues;
	}

}
