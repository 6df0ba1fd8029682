/*
 * Names one database instance and holds the list of DatabaseTableInfo entries that belong to it.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class DatabaseInstanceInfo {

	public String getStrInstanceName() {
		return strInstanceName;
	}
	public void setStrInstanceName(String strInstanceName) {
		this.strInstanceName = strInstanceName;
	}
	public ArrayList<DatabaseTableInfo> getObjTableInfoList() {
		return objTableInfoList;
	}
	public void setObjTableInfoList(ArrayList<DatabaseTableInfo> objTableInfoList) {
		this.objTableInfoList = objTableInfoList;
	}
	/**
	 * The fields start as an empty name and an empty list, so tables can be added without a null
	 * check. A setter can still replace the list with null.
	 */
	String strInstanceName = "";
	ArrayList<DatabaseTableInfo>  objTableInfoList = new ArrayList<DatabaseTableInfo>();
}
