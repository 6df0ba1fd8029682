/*
 * Groups a list of SensorData under a system number and a site number, both 0 until set.
 */
package com.brilador.sims.agent.processengine.addm;

import java.util.ArrayList;

public class SensorBundleInfo {

	/**
	 * These fields have package access, so classes in this package can read or write them without
	 * the accessors.
	 */
	int nSystemID;
	int nSiteID;
	ArrayList<SensorData> ArraySensorList;

	public int getnSystemID() {
		return nSystemID;
	}

	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	public int getnSiteID() {
		return nSiteID;
	}

	public void setnSiteID(int nSiteID) {
		this.nSiteID = nSiteID;
	}

	public ArrayList<SensorData> getArraySensorList() {
		return ArraySensorList;
	}

	public void setArraySensorList(ArrayList<SensorData> arraySensorList) {
		ArraySensorList = arraySensorList;
	}
}
