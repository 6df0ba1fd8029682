/*
 * A mutable pair of a string key and value, filled by the two-argument constructor or by the
 * setters after the empty one, where both fields start null.
 */
package com.brilador.sims.agent.genericagenttask;

/**
 * One configuration key and value of a generic agent task.
 */
public class GenerictaskDetails {
	private String strKey;
	private String strValue;

	public GenerictaskDetails() {
	}

	/**
	 * Stores both arguments unchecked, so a null key or value is kept.
	 */
	public GenerictaskDetails(String strKey, String strValue) {
		this.strKey = strKey;
		this.strValue = strValue;
	}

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
