/*
 * Carries status numbers for one system and profile, including change markers for the primary and
 * secondary connection properties, two update statuses, and a list of DataMap entries. All fields
 * are private ints or that list, each with a plain get and set pair.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class ServerConfigstatus {
	private int nSystemID;
	private int nProfileID;
	private int nIsPrimConnPropChange;
	private int nIsSecConnPropChange;
	private int nDiscoveryCheckUpdateStatus;
	private int nAgentInfoStatusUpdate;

	public int getnAgentInfoStatusUpdate() {
		return nAgentInfoStatusUpdate;
	}

	public void setnAgentInfoStatusUpdate(int nAgentInfoStatusUpdate) {
		this.nAgentInfoStatusUpdate = nAgentInfoStatusUpdate;
	}

	public int getnDiscoveryCheckUpdateStatus() {
		return nDiscoveryCheckUpdateStatus;
	}

	public void setnDiscoveryCheckUpdateStatus(int nDiscoveryCheckUpdateStatus) {
		this.nDiscoveryCheckUpdateStatus = nDiscoveryCheckUpdateStatus;
	}

	public int getnIsPrimConnPropChange() {
		return nIsPrimConnPropChange;
	}

	public void setnIsPrimConnPropChange(int nIsPrimConnPropChange) {
		this.nIsPrimConnPropChange = nIsPrimConnPropChange;
	}

	public int getnIsSecConnPropChange() {
		return nIsSecConnPropChange;
	}

	public void setnIsSecConnPropChange(int nIsSecConnPropChange) {
		this.nIsSecConnPropChange = nIsSecConnPropChange;
	}

	public ArrayList<DataMap> getData() {
		return data;
	}

	public void setData(ArrayList<DataMap> data) {
		this.data = data;
	}

	/**
	 * Declared after its accessors but it is an ordinary field. It stays null until setData is
	 * called, and getData returns the stored list itself, not a copy.
	 */
	private ArrayList<DataMap> data;

	public int getnSystemID() {
		return nSystemID;
	}

	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	public int getnProfileID() {
		return nProfileID;
	}

	public void setnProfileID(int nProfileID) {
		this.nProfileID = nProfileID;
	}
}
