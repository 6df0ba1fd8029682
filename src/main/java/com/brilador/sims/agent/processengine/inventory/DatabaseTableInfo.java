/*
 * Holds one table's query data: the table name, a list of column names and a list of DataMap
 * entries.
 */
package com.brilador.sims.agent.processengine.inventory;

import java.util.ArrayList;

public class DatabaseTableInfo {

	/**
	 * Unlike DatabaseInstanceInfo, these package-private fields start as null, so the lists must
	 * be set before they are read or added to.
	 */
	String strTableName;
	ArrayList<DataMap> queryDataList;
	ArrayList<String> queryColumns;

	public String getStrTableName() {
		return strTableName;
	}

	public void setStrTableName(String strTableName) {
		this.strTableName = strTableName;
	}

	public ArrayList<DataMap> getQueryDataList() {
		return queryDataList;
	}

	public void setQueryDataList(ArrayList<DataMap> queryDataList) {
		this.queryDataList = queryDataList;
	}

	public ArrayList<String> getQueryColumns() {
		return queryColumns;
	}

	public void setQueryColumns(ArrayList<String> queryColumns) {
		this.queryColumns = queryColumns;
	}

}
