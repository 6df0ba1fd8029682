/*
 * Package-private holder for one software change-log row: a table ID, system ID, software name and
 * code, suite code and alert type, each read and written through plain accessors.
 */
package com.brilador.sims.agent.processengine.inventory;

class SoftwareChangeLogWrapper {
	/**
	 * nTableID and nSuiteCode are set to 0 explicitly, which is the default the other int fields
	 * get anyway. The software name stays null until it is set.
	 */
	private int nTableID = 0;
	private int nSystemID;
	private String strSoftwareName;
	private int nSoftwareCode;
	private int nSuiteCode = 0;
	private int nAlertType;

	public int getnTableID() {
		return nTableID;
	}

	public void setnTableID(int nTableID) {
		this.nTableID = nTableID;
	}

	public int getnSystemID() {
		return nSystemID;
	}

	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	public String getSoftwareName() {
		return strSoftwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.strSoftwareName = softwareName;
	}

	public int getSoftwareCode() {
		return nSoftwareCode;
	}

	public void setSoftwareCode(int softwareCode) {
		this.nSoftwareCode = softwareCode;
	}

	public int getSuiteCode() {
		return nSuiteCode;
	}

	public void setSuiteCode(int suiteCode) {
		this.nSuiteCode = suiteCode;
	}

	public int getAlertType() {
		return nAlertType;
	}

	public void setAlertType(int alertType) {
		this.nAlertType = alertType;
	}

	public SoftwareChangeLogWrapper() {
	}

}
