/*
 * Holds one registry key, value name and data string together with a config profile ID. Every
 * field is package-visible and starts as null or 0, and the accessors only read or replace it.
 */
package com.brilador.sims.agent.processengine.inventory;

public class RegistryTrawlInfo {
	String strRegistryKey;
	String strRegistryValue;
	String strRegistryData;
	/**
	 * Stays 0 until setnConfigProfileID is called, because there is no constructor to assign it.
	 */
	int nConfigProfileID;

	public String getStrRegistryKey() {
		return strRegistryKey;
	}

	public void setStrRegistryKey(String strRegistryKey) {
		this.strRegistryKey = strRegistryKey;
	}

	public String getStrRegistryValue() {
		return strRegistryValue;
	}

	public void setStrRegistryValue(String strRegistryValue) {
		this.strRegistryValue = strRegistryValue;
	}

	public int getnConfigProfileID() {
		return nConfigProfileID;
	}

	public void setnConfigProfileID(int nConfigProfileID) {
		this.nConfigProfileID = nConfigProfileID;
	}

	public String getStrRegistryData() {
		return strRegistryData;
	}

	public void setStrRegistryData(String strRegistryData) {
		this.strRegistryData = strRegistryData;
	}
}
