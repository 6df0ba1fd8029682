/*
 * Carries a software status update: master agent ID, software ID, status, UUID and retry count.
 * When Jackson reads it, unknown JSON properties are ignored. When Jackson writes it, NON_EMPTY
 * leaves out the UUID if it is null or empty.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class UpdateSWInformer {
	private int nMasterAgentID;

	private int nSoftwareID;
	private int nStatus;
	private String strUUID;
	/**
	 * Starts at -1, while the other int fields start at Java's default of 0.
	 */
	private int nRetryCount = -1 ;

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
	
}
