/*
 * Holds the details of one software item for a download: file name, checksums, size, bandwidth,
 * retry and progress values, the owning system and agent IDs, and credentials in a CredentialInfo
 * object. Fields are reached only through getter and setter pairs that do no checks. The
 * constructor fills in defaults for the fields that have no initializer.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped, so extra properties in the input do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class swInformer {
	
	private int nMasterAgentID = 0;
	private int nSystemID = 0;
	private String strFileName = "";
	private int nStatus = 0;
	private int nInProgress = 0;
	private int nSoftwareID ;
	private int nSoftwareType ;
	private String strCheckSum ;
	/**
	 * Left null by the constructor, unlike strCheckSum, which it sets to an empty string.
	 */
	private String strMD5CheckSum ;
	private int Bandwidth ;
	private int nRetryCount = 0;
	private int nIsSlaveNotified;
	private String strUUID;
		
	/*
	 * Credential Info For Download
	 */
	private CredentialInfo credInfo;
	
	/**
	 * No initializer and not set by the constructor, so this starts at 0, while credInfo and
	 * strUUID start null.
	 */
	private long lByteSize;
	private int nOldDownloader;
	public int getnOldDownloader() {
		return nOldDownloader;
	}
	public void setnOldDownloader(int nOldDownloader) {
		this.nOldDownloader = nOldDownloader;
	}
	public long getlByteSize() {
		return lByteSize;
	}
	public void setlByteSize(long lByteSize) {
		this.lByteSize = lByteSize;
	}
	public CredentialInfo getCredInfo() {
		return credInfo;
	}
	public void setCredInfo(CredentialInfo credInfo) {
		this.credInfo = credInfo;
	}
	public String getStrUUID() {
		return strUUID;
	}
	public void setStrUUID(String strUUID) {
		this.strUUID = strUUID;
	}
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
	 * A second accessor pair for nSoftwareID under the bSoftwareID name, so JSON input may use
	 * either key. When both keys appear, the field keeps whichever value is applied last.
	 */
	public int getbSoftwareID() {
		return this.nSoftwareID;
	}
	public void setbSoftwareID(int bSoftwareID) {
		this.nSoftwareID = bSoftwareID;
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
	public String getStrMD5CheckSum() {
		return strMD5CheckSum;
	}
	public void setStrMD5CheckSum(String strMD5CheckSum) {
		this.strMD5CheckSum = strMD5CheckSum;
	}
	public int getBandwidth() {
		return Bandwidth;
	}
	public void setBandwidth(int bandwidth) {
		Bandwidth = bandwidth;
	}
	
	public int getnIsSlaveNotified() {
		return nIsSlaveNotified;
	}
	public void setnIsSlaveNotified(int nIsSlaveNotified) {
		this.nIsSlaveNotified = nIsSlaveNotified;
	}
	/**
	 * Runs after the field initializers. It zeroes the software ID, type and bandwidth, sets the
	 * checksum to an empty string, and sets nIsSlaveNotified to 1 rather than 0.
	 */
	public swInformer(){
		nSoftwareID =  0;
		nSoftwareType = 0;
		strCheckSum = "";
		Bandwidth = 0;
		nIsSlaveNotified = 1;
	}
}
