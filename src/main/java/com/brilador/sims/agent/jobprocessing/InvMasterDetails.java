/*
 * Describes one inventory table by numeric id, name, description, a virtual-table flag and a
 * priority. After construction the strings are null and the ints are 0, and the setters fill them
 * without checks. InvSchemaDetails holds these in a list.
 */
package com.brilador.sims.agent.jobprocessing;

@SuppressWarnings("CanBeFinal")
class InvMasterDetails 
{

   
	private int nInventoryTableID;
	private String strInventoryTableName; 
	private String strDescription;
	private int nIsVirtualTable;
	/**
	 * nPriority is stored as given; this class does not compare or sort by it.
	 */
	private int nPriority;
	public int getnInventoryTableID() {
		return nInventoryTableID;
	}
	public void setnInventoryTableID(int nInventoryTableID) {
		this.nInventoryTableID = nInventoryTableID;
	}
	public String getStrInventoryTableName() {
		return strInventoryTableName;
	}
	public void setStrInventoryTableName(String strInventoryTableName) {
		this.strInventoryTableName = strInventoryTableName;
	}
	public String getStrDescription() {
		return strDescription;
	}
	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}
	public int getnIsVirtualTable() {
		return nIsVirtualTable;
	}
	public void setnIsVirtualTable(int nIsVirtualTable) {
		this.nIsVirtualTable = nIsVirtualTable;
	}
	public int getnPriority() {
		return nPriority;
	}
	public void setnPriority(int nPriority) {
		this.nPriority = nPriority;
	}
	
	
   
    
}
