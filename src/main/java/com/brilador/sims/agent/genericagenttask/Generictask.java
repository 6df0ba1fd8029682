/*
 * Describes one task: an agent version string, task id, task config id, probe scheduler id and a
 * list of GenerictaskDetails. Apart from the constructor defaults it is only plain getters and
 * setters, so every value comes from whoever fills it in.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

public class Generictask {
	
	private String strAgentversion; 
	private int nTaskID;
	private int nTaskConfigID;
	private int nProbeSchedulerID;
	private ArrayList<GenerictaskDetails> vecGenericTaskDetails;
	
	/**
	 * Both ids start at -1 and the probe scheduler id at 0. The details list starts as null rather
	 * than empty, so code that iterates the result of getVecGenericTasks' entries must check for
	 * null first.
	 */
	public Generictask() {
		strAgentversion = "";
		nTaskID = -1;
		nTaskConfigID = -1;
		nProbeSchedulerID = 0;
		vecGenericTaskDetails = null;
			
	}
	public String getStrAgentversion() {
		return strAgentversion;
	}
	public void setStrAgentversion(String strAgentversion) {
		this.strAgentversion = strAgentversion;
	}
	public int getnTaskID() {
		return nTaskID;
	}
	public void setnTaskID(int nTaskID) {
		this.nTaskID = nTaskID;
	}
	public int getnTaskConfigID() {
		return nTaskConfigID;
	}
	public void setnTaskConfigID(int nTaskConfigID) {
		this.nTaskConfigID = nTaskConfigID;
	}
	public ArrayList<GenerictaskDetails> getVecGenericTaskDetails() {
		return vecGenericTaskDetails;
	}
	public void setVecGenericTaskDetails(ArrayList<GenerictaskDetails> vecGenericTaskDetails) {
		this.vecGenericTaskDetails = vecGenericTaskDetails;
	}
	/**
	 * @return the nProbeSchedulerID
	 */
	public int getnProbeSchedulerID() {
		return nProbeSchedulerID;
	}
	/**
	 * @param nProbeSchedulerID the nProbeSchedulerID to set
	 */
	public void setnProbeSchedulerID(int nProbeSchedulerID) {
		this.nProbeSchedulerID = nProbeSchedulerID;
	}
	

}
