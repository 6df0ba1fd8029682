/*
 * Holds a list of DataMap entries for one table on one system, along with the table's ID and name.
 * Jackson skips unknown properties when reading it.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InventoryData {
	private int nTableID;
	private int nSystemID;
	private String strTableName;
	/**
	 * The field name is capitalised, but Jackson takes the property name from getData and setData,
	 * so the JSON property is data. The field starts as null.
	 */
	private ArrayList<DataMap> Data;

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

	public String getStrTableName() {
		return strTableName;
	}

	public void setStrTableName(String strTableName) {
		this.strTableName = strTableName;
	}

	public ArrayList<DataMap> getData() {
		return Data;
	}

	public void setData(ArrayList<DataMap> data) {
		this.Data = data;
	}
}
