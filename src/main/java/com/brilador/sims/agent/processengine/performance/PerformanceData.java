/*
 * Bundles a list of DataMap entries with the system and poller IDs they belong to; unknown JSON
 * keys are ignored.
 */
package com.brilador.sims.agent.processengine.performance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PerformanceData {


	private int nSystemID;
	private int nPollerID;

	
	public int getnPollerID() {
		return nPollerID;
	}
	public void setnPollerID(int nPollerID) {
		this.nPollerID = nPollerID;
	}
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public ArrayList<DataMap> getData() {
		return Data;
	}
	public void setData(ArrayList<DataMap> data) {
		Data = data;
	}
	/**
	 * Same nSystemID field as getnSystemID and setnSystemID.
	 */
	public int getNSystemID() {
		return nSystemID;
	}
	public void setNSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	/**
	 * Starts empty, and getData returns this same list, not a copy.
	 */
	private ArrayList<DataMap> Data = new ArrayList<DataMap>();
}
