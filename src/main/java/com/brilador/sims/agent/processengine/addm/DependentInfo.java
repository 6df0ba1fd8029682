/*
 * Holds a key name, its value and an integer group number as one mutable record with no checks;
 * the two strings start null and the group number 0 until their setters run.
 */
package com.brilador.sims.agent.processengine.addm;

public class DependentInfo {
	private String strMapKeyName;
	private String strMapKeyValue;
	private int nGroupID;

	public String getStrMapKeyName() {
		return strMapKeyName;
	}

	public void setStrMapKeyName(String strMapKeyName) {
		this.strMapKeyName = strMapKeyName;
	}

	public String getStrMapKeyValue() {
		return strMapKeyValue;
	}

	public void setStrMapKeyValue(String strMapKeyValue) {
		this.strMapKeyValue = strMapKeyValue;
	}

	public int getnGroupID() {
		return nGroupID;
	}

	public void setnGroupID(int nGroupID) {
		this.nGroupID = nGroupID;
	}
}
