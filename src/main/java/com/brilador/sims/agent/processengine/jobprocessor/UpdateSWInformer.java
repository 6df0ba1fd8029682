/*
 * Carries the state of one software transfer record as a plain bean: identifiers, a status code
 * with its description, retry count, byte progress, bandwidth, timestamps, a download type and an
 * agent type. Each field is read and written only through its own getter and setter. None of them
 * checks its value, so whatever the caller or the JSON input supplies is kept as is.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Unknown JSON keys are skipped instead of failing deserialization. On output, null values and
 * empty strings are left out, so the time and description strings below stay out of the JSON until
 * they are given text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class UpdateSWInformer {
	private String strUUID;
	private int nMasterAgentID; 	
	private int nSoftwareID;
	private int nStatus;
	/**
	 * Retry count, current size and bandwidth start at zero on a new instance.
	 */
	private int nRetryCount = 0;
	private long lCurrentSize = 0;
	private long lActualBandwidth = 0;
	
	public String getStrUUID() {
		return strUUID;
	}	
	public void setStrUUID(String strUUID) {
		this.strUUID = strUUID;
	}
	public int getnMasterAgentID() {
		return nMasterAgentID;
	}
	public void setnMasterAgentID(int nMasterAgentID) {
		this.nMasterAgentID = nMasterAgentID;
	}
	public int getnSoftwareID() {
		return nSoftwareID;
	}
	public void setnSoftwareID(int nSoftwareID) {
		this.nSoftwareID = nSoftwareID;
	}
	public int getnStatus() {
		return nStatus;
	}
	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	public int getnRetryCount() {
		return nRetryCount;
	}
	public void setnRetryCount(int nRetryCount) {
		this.nRetryCount = nRetryCount;
	}
	public long getlCurrentSize() {
		return lCurrentSize;
	}
	public void setlCurrentSize(long lCurrentSize) {
		this.lCurrentSize = lCurrentSize;
	}
	public long getlActualBandwidth() {
		return lActualBandwidth;
	}
	public void setlActualBandwidth(long lActualBandwidth) {
		this.lActualBandwidth = lActualBandwidth;
	}	
	
	private String strCreatedTime = "";
	private String strModifiedTime = "";
	private String strStatusDescription = "";

	
	public String getStrCreatedTime() {
		return strCreatedTime;
	}
	public void setStrCreatedTime(String strCreatedTime) {
		this.strCreatedTime = strCreatedTime;
	}
	public String getStrModifiedTime() {
		return strModifiedTime;
	}
	public void setStrModifiedTime(String strModifiedTime) {
		this.strModifiedTime = strModifiedTime;
	}
	public String getStrStatusDescription() {
		return strStatusDescription;
	}
	public void setStrStatusDescription(String strStatusDescription) {
		this.strStatusDescription = strStatusDescription;
	}
	
	private int nDownloadType = 0;
	
	private int nSystemID = 0;

	public int getnDownloadType() {
		return nDownloadType;
	}
	public void setnDownloadType(int nDownloadType) {
		this.nDownloadType = nDownloadType;
	}
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}	
	
		
	/**
	 * Starts at -1 rather than 0, unlike the other int fields, so an instance that never had this
	 * set still reports -1.
	 */
	private int nAgentType = -1;

	public int getnAgentType() {
		return nAgentType;
	}
	public void setnAgentType(int nAgentType) {
		this.nAgentType = nAgentType;
	}
}
