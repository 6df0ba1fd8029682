/*
 * Holds eight lookup maps for one schema entry, keyed by a string device ID or by integer
 * configuration or table IDs, and is stored as a value in JobSchedularEngine.invSchemaStatusMap.
 * The constructor builds each map as a synchronized wrapper around an empty HashMap. Each getter
 * hands out the live map, so callers fill and read it directly, and each setter swaps in whatever
 * map is passed.
 */
package com.brilador.sims.agent.jobprocessing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SchemaMap 
{
	/**
	 * Apart from configIdForDeviceId, which is keyed by string, every map here is keyed by an
	 * integer ID, and most values are ArrayLists that callers add to after a lookup.
	 */
	private Map<String,Integer>configIdForDeviceId ;
private Map<Integer,ArrayList<SchemaData>>schemaDataForConfigId;
private Map<Integer,ArrayList<Integer>> TableIdForConfigId; //Configuration id vs list of table id
private Map<Integer,ArrayList<InvMasterDetails>>invMasterTableDetailsForConfigId;
private Map<Integer,ArrayList<InvTableDetails>> invDetailsTableDetailsForTableId;  //tabled id vs list of inv table details
private Map<Integer,InvConfigMaster> invConfigMasterDetails;
private Map<Integer,ArrayList<InvConfigDetails>> invConfigDetails;
private Map<Integer,ArrayList<InvDeviceTypeMapping>> invDeviceTypeMapping;


/**
 * Every field starts as an empty map, so a getter never returns null unless a setter has been
 * passed null.
 */
public SchemaMap()
{
	// The wrapper locks only each single map call; the ArrayList values inside the maps get no
	// locking of their own, and iterating a map needs a synchronized block on it.
	this.configIdForDeviceId = Collections.synchronizedMap(new HashMap<String,Integer>());
	this.schemaDataForConfigId = Collections.synchronizedMap(new HashMap<Integer,ArrayList<SchemaData>>());
	this.TableIdForConfigId = Collections.synchronizedMap(new HashMap<Integer,ArrayList<Integer>>());
	this.invMasterTableDetailsForConfigId = Collections.synchronizedMap(new HashMap<Integer,ArrayList<InvMasterDetails>>());
	this.invDetailsTableDetailsForTableId = Collections.synchronizedMap(new HashMap<Integer,ArrayList<InvTableDetails>>());
	this.invConfigMasterDetails = Collections.synchronizedMap(new HashMap<Integer,InvConfigMaster>());
	this.invConfigDetails = Collections.synchronizedMap(new HashMap<Integer,ArrayList<InvConfigDetails>>());
	this.invDeviceTypeMapping = Collections.synchronizedMap(new HashMap<Integer,ArrayList<InvDeviceTypeMapping>>());
	
}
/**
 * Returns the same map object, not a copy, so puts and removes made by the caller change this
 * SchemaMap's state.
 */
public Map<String, Integer> getConfigIdForDeviceId()
{
	return configIdForDeviceId;
}
/**
 * Stores the passed map as is, without a synchronized wrapper, so a plain HashMap passed here
 * replaces the synchronized one built by the constructor.
 */
public void setConfigIdForDeviceId(Map<String, Integer> configIdForDeviceId)
{
	this.configIdForDeviceId = configIdForDeviceId;
}
public Map<Integer, ArrayList<SchemaData>> getSchemaDataForConfigId()
{
	return schemaDataForConfigId;
}
public void setSchemaDataForConfigId(Map<Integer, ArrayList<SchemaData>> schemaDataForConfigId)
{
	this.schemaDataForConfigId = schemaDataForConfigId;
}
public Map<Integer, ArrayList<Integer>> getTableIdForConfigId() {
	return TableIdForConfigId;
}
/**
 * Takes effect only for later getter calls; a caller still holding the previous map keeps changing
 * that old map.
 */
public void setTableIdForConfigId(Map<Integer, ArrayList<Integer>> tableIdForConfigId) {
	TableIdForConfigId = tableIdForConfigId;
}
public Map<Integer, ArrayList<InvMasterDetails>> getInvMasterTableDetailsForConfigId() {
	return invMasterTableDetailsForConfigId;
}
public void setInvMasterTableDetailsForConfigId(Map<Integer, ArrayList<InvMasterDetails>> invMasterTableDetailsForConfigId) {
	this.invMasterTableDetailsForConfigId = invMasterTableDetailsForConfigId;
}
public Map<Integer, ArrayList<InvTableDetails>> getInvDetailsTableDetailsForTableId()
{
	return invDetailsTableDetailsForTableId;
}
public void setInvDetailsTableDetailsForTableId(Map<Integer, ArrayList<InvTableDetails>> invDetailsTableDetailsForTableId)
{
	this.invDetailsTableDetailsForTableId = invDetailsTableDetailsForTableId;
}
public Map<Integer, InvConfigMaster> getInvConfigMasterDetails() {
	return invConfigMasterDetails;
}
public void setInvConfigMasterDetails(Map<Integer, InvConfigMaster> invConfigMasterDetails) {
	this.invConfigMasterDetails = invConfigMasterDetails;
}
public Map<Integer, ArrayList<InvConfigDetails>> getInvConfigDetails() {
	return invConfigDetails;
}
public void setInvConfigDetails(Map<Integer, ArrayList<InvConfigDetails>> invConfigDetails) {
	this.invConfigDetails = invConfigDetails;
}
public Map<Integer, ArrayList<InvDeviceTypeMapping>> getInvDeviceTypeMapping() {
	return invDeviceTypeMapping;
}
public void setInvDeviceTypeMapping(Map<Integer, ArrayList<InvDeviceTypeMapping>> invDeviceTypeMapping) {
	this.invDeviceTypeMapping = invDeviceTypeMapping;
}

}
