/*
 * Collects the database instances of one system in two separate lists, one named for MSSQL and one
 * for Oracle.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class DatabaseInventoryInfo {

	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public ArrayList<DatabaseInstanceInfo> getObjMSSQLList() {
		return objMSSQLList;
	}
	public void setObjMSSQLList(ArrayList<DatabaseInstanceInfo> objMSSQLList) {
		this.objMSSQLList = objMSSQLList;
	}
	public ArrayList<DatabaseInstanceInfo> getObjOracleList() {
		return objOracleList;
	}
	public void setObjOracleList(ArrayList<DatabaseInstanceInfo> objOracleList) {
		this.objOracleList = objOracleList;
	}
	/**
	 * nSystemID is -1 until a setter assigns it. Both lists start empty rather than null, so an
	 * object with no instances can still be iterated.
	 */
	private int nSystemID = -1;
	private ArrayList<DatabaseInstanceInfo> objMSSQLList = new ArrayList<DatabaseInstanceInfo>();
	private ArrayList<DatabaseInstanceInfo> objOracleList = new ArrayList<DatabaseInstanceInfo>();
}
