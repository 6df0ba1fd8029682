/*
 * Bean describing one software item for a system: IDs, file name, checksum, software type,
 * bandwidth, retry and progress counters, a UUID and credentials. When Jackson reads it, unknown
 * JSON properties are ignored. Defaults come from field initializers and the constructor, so a new
 * instance has zero counters, empty file name and checksum, null UUID and credentials, and
 * nIsSlaveNotified set to 1.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class swInformer {
	private int nMasterAgentID = 0;
	private int nSystemID = 0;
	private String strFileName = "";
	private int nStatus = 0;
	private int nInProgress = 0;
	public CredentialInfo getCredInfo() {
		return credInfo;
	}

	public void setCredInfo(CredentialInfo credInfo) {
		this.credInfo = credInfo;
	}

	private int nSoftwareID;
	private int nSoftwareType;
	private String strCheckSum;
	private int Bandwidth;
	private int nRetryCount=0;
	/**
	 * Null until setCredInfo is called; no default object is created.
	 */
	private CredentialInfo credInfo;
	public String getStrUUID() {
		return strUUID;
	}

	public void setStrUUID(String strUUID) {
		this.strUUID = strUUID;
	}

	private int nIsSlaveNotified;
	private String strUUID;

	public int getnSoftwareID() {
		return nSoftwareID;
	}

	public void setnSoftwareID(int nSoftwareID) {
		this.nSoftwareID = nSoftwareID;
	}

	public int getnRetryCount() {
		return nRetryCount;
	}

	public void setnRetryCount(int nRetryCount) {
		this.nRetryCount = nRetryCount;
	}
	/**
	 * Second accessor pair for the same nSoftwareID field, so getbSoftwareID and getnSoftwareID
	 * always return the same value.
	 */
	public int getbSoftwareID() {
		return nSoftwareID;
	}

	public void setbSoftwareID(int nSoftwareID) {
		this.nSoftwareID = nSoftwareID;
	}


	public int getnInProgress() {
		return nInProgress;
	}
	public void setnInProgress(int nInProgress) {
		this.nInProgress = nInProgress;
	}
	public int getnMasterAgentID() {
		return nMasterAgentID;
	}
	public void setnMasterAgentID(int nMasterAgentID) {
		this.nMasterAgentID = nMasterAgentID;
	}
	public int getnStatus() {
		return nStatus;
	}
	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public String getStrFileName() {
		return strFileName;
	}
	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	public int getnSoftwareType() {
		return nSoftwareType;
	}
	public void setnSoftwareType(int nSoftwareType) {
		this.nSoftwareType = nSoftwareType;
	}
	public String getStrCheckSum() {
		return strCheckSum;
	}
	public void setStrCheckSum(String strCheckSum) {
		this.strCheckSum = strCheckSum;
	}
	public int getBandwidth() {
		return Bandwidth;
	}
	public void setBandwidth(int Bandwidth) {
		this.Bandwidth = Bandwidth;
	}
	public int getnIsSlaveNotified() {
		return nIsSlaveNotified;
	}
	public void setnIsSlaveNotified(int nIsSlaveNotified) {
		this.nIsSlaveNotified = nIsSlaveNotified;
	}
	/**
	 * Field initializers run before this body. nIsSlaveNotified is the only field that starts at
	 * something other than zero, empty or null.
	 */
	public swInformer() {
		this.nSoftwareID = 0;
		this.nSoftwareType = 0;
		this.strCheckSum = "";
		this.Bandwidth = 0;
		this.nIsSlaveNotified = 1;
	}

}
