package com.brilador.sims.agent.genericagenttask;

/**
 * One key and value of a generic task's status details.
 */
public class DataMap {
	private String strKey;
	private String strValue;

	public String getStrKey() {
		return strKey;
	}

	public void setStrKey(String strKey) {
		this.strKey = strKey;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
}
