/*
 * Records a status for one table on one system: the table ID, the system ID, a numeric status and
 * an error description.
 */
package com.brilador.sims.agent.processengine.inventory;

public class InventoryClassStatus {
	
	/**
	 * Fields start at 0 and null. No status values are defined or checked in this class.
	 */
	private int nTableID;
	private int nSystemID;
	private int nStatus;
	private String strErrorDesc;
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
	public int getnStatus() {
		return nStatus;
	}
	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	public String getStrErrorDesc() {
		return strErrorDesc;
	}
	public void setStrErrorDesc(String strErrorDesc) {
		this.strErrorDesc = strErrorDesc;
	}
	

}
