/*
 * Lookup parameters for Inventory.FetchInventoryTableIDs: device ID, device category ID,
 * collection type and a comma-separated inventory type string. The ints default to 0. A device ID
 * of -1 skips the query, and a category of 0 or less drops the category filter.
 */
package com.brilador.sims.linuxagent;

public class InventoryTypes {
	
	public int getnDeviceID() {
		return nDeviceID;
	}
	public void setnDeviceID(int nDeviceID) {
		this.nDeviceID = nDeviceID;
	}
	public int getnDeviceCategoryID() {
		return nDeviceCategoryID;
	}
	public void setnDeviceCategoryID(int nDeviceCategoryID) {
		this.nDeviceCategoryID = nDeviceCategoryID;
	}
	public int getnCollectionType() {
		return nCollectionType;
	}
	public void setnCollectionType(int nCollectionType) {
		this.nCollectionType = nCollectionType;
	}
	public String getStrInventoryTypes() {
		return strInventoryTypes;
	}
	public void setStrInventoryTypes(String strInventoryTypes) {
		this.strInventoryTypes = strInventoryTypes;
	}
	private int nDeviceID;
	private int nDeviceCategoryID;
	private int nCollectionType;
	private String strInventoryTypes;

}
