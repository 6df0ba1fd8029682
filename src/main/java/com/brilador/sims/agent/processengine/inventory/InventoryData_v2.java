package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Inventory upload of the newer agents: one table's added, modified and deleted rows, each entry
 * marked by its nInvUpload kind. Unknown JSON properties are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InventoryData_v2 {
	private int nTableID;
	private int nSystemID;
	private String strTableName;
	private List<InventoryDataStruct_v2> Data;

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

	public List<InventoryDataStruct_v2> getData() {
		return Data;
	}

	public void setData(List<InventoryDataStruct_v2> data) {
		this.Data = data;
	}
}
