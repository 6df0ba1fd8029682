/*
 * Plain mutable holder pairing two int identifiers with a list of ChangeLogInfo entries, with no
 * validation in any setter.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class ChangeLogWrapper {
	private int nTableID;
	private int nSystemID;
	/**
	 * Null until set; the getter and setter share this same list reference, never a copy.
	 */
	private ArrayList<ChangeLogInfo> changeLogList;
	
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
	public ArrayList<ChangeLogInfo> getChangeLogList() {
		return changeLogList;
	}
	public void setChangeLogList(ArrayList<ChangeLogInfo> changeLogList) {
		this.changeLogList = changeLogList;
	}
	

}
