package com.brilador.sims.agent.processengine.inventory;

/**
 * One key and value of the antivirus product details an agent sends (product name, version, state).
 */
public class Antivirusdetails {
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
