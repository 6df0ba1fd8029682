/*
 * Describes one application entry: its number, display name, install path and profile list string,
 * plus a list of SensorKeyData rows and a list of DependentInfo entries. Both lists are stored and
 * returned as the same references the caller passed, with no copying.
 */
package com.brilador.sims.agent.processengine.addm;

import java.util.ArrayList;

public class SensorData {

	private int nApplicationID;
	private String strApplicationDisplayName;
	private String strApplicationInstallationpath;
	private ArrayList<SensorKeyData> SensorTabData;
	/**
	 * Left null until setDepentInfo is called, as is every other reference field here.
	 */
	private ArrayList<DependentInfo> DepentInfo;
	private String strProfileList;

	public String getStrProfileList() {
		return strProfileList;
	}

	public void setStrProfileList(String strProfileList) {
		this.strProfileList = strProfileList;
	}

	public int getnApplicationID() {
		return nApplicationID;
	}

	public void setnApplicationID(int nApplicationID) {
		this.nApplicationID = nApplicationID;
	}

	public String getStrApplicationDisplayName() {
		return strApplicationDisplayName;
	}

	public void setStrApplicationDisplayName(String strApplicationDisplayName) {
		this.strApplicationDisplayName = strApplicationDisplayName;
	}

	public ArrayList<SensorKeyData> getSensorTabData() {
		return SensorTabData;
	}

	/**
	 * Passing null clears the list, so readers must handle a null result from getSensorTabData.
	 */
	public void setSensorTabData(ArrayList<SensorKeyData> sensorTabData) {
		SensorTabData = sensorTabData;
	}

	public ArrayList<DependentInfo> getDepentInfo() {
		return DepentInfo;
	}

	public void setDepentInfo(ArrayList<DependentInfo> depentInfo) {
		DepentInfo = depentInfo;
	}

	public String getStrApplicationInstallationpath() {
		return strApplicationInstallationpath;
	}

	public void setStrApplicationInstallationpath(String strApplicationInstallationpath) {
		this.strApplicationInstallationpath = strApplicationInstallationpath;
	}
}//end of SensorData class.
