/*
 * Carries one datastore's name, type, URL, accessibility, space figures, status, and host and VM
 * counts in plain fields, set and read through accessors that do no computation or checking. It is
 * the element type of the DatastoreDetails lists in ClusterInfo and DatacenterInfo.
 */
package com.brilador.sims.Vcluster;

public class DataStoreInfo 
{
	private String m_strName="";
	private String m_strType="";
	private String m_strURL="";
	private boolean m_bIsAccessible=false;
	/**
	 * Total, used and free space are stored separately and no setter derives one from another;
	 * free equals capacity minus used only if the caller sets it so, for example 100, 40 and 60.
	 */
	private long m_lTotalCapacity=0; 
	private long m_lUsedSpace=0; 
	private long m_lFreeSpace=0; 
	
	/**
	 * Starts at -1 rather than zero, so an unset status differs from a zero status.
	 */
	private int m_nOverAllStatus=-1;
	private int m_nHostCount=0;
	private int m_nVmsCount=0;
	
	
	
	public String getM_strName() {
		return m_strName;
	}
	public int getM_nOverAllStatus() {
		return m_nOverAllStatus;
	}
	public String getM_strType() {
		return m_strType;
	}
	public String getM_strURL() {
		return m_strURL;
	}	
	public boolean getM_bIsAccessible() {
		return m_bIsAccessible;
	}
    public long getM_lTotalCapacity() {
		return m_lTotalCapacity;
	}
	public long getM_lUsedSpace() {
		return m_lUsedSpace;
	}
	public long getM_lFreeSpace() {
		return m_lFreeSpace;
	}
	
	
	
	
	public int getM_nHostCount() {
		return m_nHostCount;
	}

	public int getM_nVmsCount() {
		return m_nVmsCount;
	}
	
/* SET functions*/

	public void setM_strName(String strDatastoreName) {
		this.m_strName = strDatastoreName;
	}
	public void setM_nOverAllStatus(int nOverAllDatastoreStatus) {
		this.m_nOverAllStatus = nOverAllDatastoreStatus;
	}
	public void setM_strType(String accessMode) {
		this.m_strType = accessMode;
	}
	public void setM_strURL(String m_strURL) {
		this.m_strURL = m_strURL;
	}
	public void setM_bIsAccessible(boolean bIsAccessible) {
		this.m_bIsAccessible = bIsAccessible;
	}
	public void setM_lTotalCapacity(long lTotalCapacity) {
		this.m_lTotalCapacity = lTotalCapacity;
	}
	public void setM_lUsedSpace(long lUsedSpace) {
		this.m_lUsedSpace = lUsedSpace;
	}
	public void setM_lFreeSpace(long freeSpace) {
		this.m_lFreeSpace = freeSpace;
	}
	public void setM_nHostCount(int numHosts) {
		this.m_nHostCount = numHosts;
	}
	public void setM_nVmsCount(int numVMs) {
		this.m_nVmsCount = numVMs;
	}
	
	
	
	
}
