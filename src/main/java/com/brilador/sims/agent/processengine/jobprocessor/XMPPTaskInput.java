/*
 * Carries the input for one system's task: system and master agent IDs, ongoing patch and download
 * sizes, IP address, agent and self-service version strings, and a list of signaling IDs. Every
 * member is a plain getter or setter with no checks, so unset ints read as 0 and unset references
 * read as null.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import java.util.ArrayList;

public class XMPPTaskInput {



	private int nSystemID;
	private int nMasterAgentID;
	private int nOnGoingPatchSize;
	private int nOnGoingDownloadSize;

	private String strIPAddress;
	private String strAgentVersion;
	private String strSelfServiceVersion;


	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	/**
	 * Kept by reference: the setter stores the caller's list and the getter returns that same
	 * list, so changes on either side are shared. It stays null until set.
	 */
	private ArrayList<Integer> SignalingIDs;

	public ArrayList<Integer> getSignalingIDs() {
		return SignalingIDs;
	}
	public void setSignalingIDs(ArrayList<Integer> SignalingIDs) {
		this.SignalingIDs=SignalingIDs;
	}

	public int getnMasterAgentID() {
		return nMasterAgentID;
	}
	public void setnMasterAgentID(int nMasterAgentID) {
		this.nMasterAgentID = nMasterAgentID;
	}

	public String getStrIPAddress() {
		return strIPAddress;
	}
	public void setStrIPAddress(String strIPAddress) {
		this.strIPAddress = strIPAddress;
	}
	public String getStrAgentVersion() {
		return strAgentVersion;
	}
	public void setStrAgentVersion(String strAgentVersion) {
		this.strAgentVersion = strAgentVersion;
	}
	public String getStrSelfServiceVersion() {
		return strSelfServiceVersion;
	}
	public void setStrSelfServiceVersion(String strSelfServiceVersion) {
		this.strSelfServiceVersion = strSelfServiceVersion;
	}
	public int getnOnGoingPatchSize() {
		return nOnGoingPatchSize;
	}

	public void setnOnGoingPatchSize(int nOnGoingPatchSize) {
		this.nOnGoingPatchSize = nOnGoingPatchSize;
	}
	public int getnOnGoingDownloadSize() {
		return nOnGoingDownloadSize;
	}

	public void setnOnGoingDownloadSize(int nOnGoingDownloadSize) {
		this.nOnGoingDownloadSize = nOnGoingDownloadSize;
	}



}
