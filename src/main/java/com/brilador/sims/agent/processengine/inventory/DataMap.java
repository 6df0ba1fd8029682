package com.brilador.sims.agent.processengine.inventory;

/**
 * One key and value pair of the data the agents send and receive (patch ids, timer status,
 * sensor data).
 */
public class DataMap {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
