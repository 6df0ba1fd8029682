/*
 * Status of one generic task, holding IDs, status text and two lists of detail rows, with a getter
 * and setter for each field.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

public class GenericTaskStatus {
	/**
	 * These fields are public as well as exposed by accessors, so code in any package can write
	 * them directly without going through the setters.
	 */
	public int nTaskID;
	public int nJobID;
	public int nFormID;
	public int nTaskConfigID;
        public int nSystemID;
	public String strStatus;
	public String strStatusDesc;
	/**
	 * Package-private and null until set. The setters store the list reference given and the
	 * getters hand it back, so changes to that list show up here.
	 */
	ArrayList<DataMap> vecGenericDetails;
	ArrayList<FileTrawlFileInfo> vecFileTrawlFileInfo;
	
	public int getnTaskID() {
		return nTaskID;
	}
	public void setnTaskID(int nTaskID) {
		this.nTaskID = nTaskID;
	}
	public int getnJobID() {
		return nJobID;
	}
	public void setnJobID(int nJobID) {
		this.nJobID = nJobID;
	}
	public int getnFormID() {
		return nFormID;
	}
	public void setnFormID(int nFormID) {
		this.nFormID = nFormID;
	}
	public int getnTaskConfigID() {
		return nTaskConfigID;
	}
	public void setnTaskConfigID(int nTaskConfigID) {
		this.nTaskConfigID = nTaskConfigID;
	}
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public String getStrStatus() {
		return strStatus;
	}
	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}
	public String getStrStatusDesc() {
		return strStatusDesc;
	}
	public void setStrStatusDesc(String strStatusDesc) {
		this.strStatusDesc = strStatusDesc;
	}
	public ArrayList<DataMap> getVecGenericDetails() {
		return vecGenericDetails;
	}
	public void setVecGenericDetails(ArrayList<DataMap> vecGenericDetails) {
		this.vecGenericDetails = vecGenericDetails;
	}
	public ArrayList<FileTrawlFileInfo> getVecFileTrawlFileInfo() {
		return vecFileTrawlFileInfo;
	}
	public void setVecFileTrawlFileInfo(ArrayList<FileTrawlFileInfo> vecFileTrawlFileInfo) {
		this.vecFileTrawlFileInfo = vecFileTrawlFileInfo;
	}
}
