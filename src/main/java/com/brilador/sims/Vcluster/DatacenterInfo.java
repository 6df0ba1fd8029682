/*
 * Gathers one datacenter's ID, name, status and counts together with public lists of its networks,
 * datastores, clusters and standalone hosts. Each ClusterInfo in its cluster list holds its own
 * network and datastore lists, which forms a tree. Callers fill every field, and the counts are
 * kept apart from the list sizes.
 */
package com.brilador.sims.Vcluster;

import com.vmware.vim25.mo.ManagedEntity;

import java.util.ArrayList;

public class DatacenterInfo
{
	/**
	 * Stays -1 until setM_lDataCenterID assigns a value.
	 */
	private long m_lDataCenterID =-1;
	private String m_strName="";
	private int m_nOverAllStatus=-1;
	private int m_nNetworkCount=0;
	private int m_nDatastoreCount=0;
	private int m_nClusterCount=0;
	
	public ArrayList<NetworkInfo> NetworkDetails = new ArrayList<NetworkInfo>();
	public ArrayList<DataStoreInfo> DatastoreDetails = new ArrayList<DataStoreInfo>();
	public ArrayList<ClusterInfo> ClusterDetails = new ArrayList<ClusterInfo>();
	/**
	 * Typed as the base ManagedEntity, so any managed object can be added and readers get back
	 * only that base type.
	 */
	public ArrayList<ManagedEntity> standaloneHostDetails = new ArrayList<ManagedEntity>();
	
	// Get Methods
	public long getM_lDataCenterID() {
		return m_lDataCenterID;
	}
	public String getM_strName() {
		return m_strName;
	}
	public int getM_nOverAllStatus() {
		return m_nOverAllStatus;
	}
	
		
	public int getM_nNetworkCount() {
		return m_nNetworkCount;
	}
	public int getM_nDatastoreCount() {
		return m_nDatastoreCount;
	}
	public int getM_nClusterCount() {
		return m_nClusterCount;
	}

	// Set Methods 
	public void setM_lDataCenterID(long datacenterID) {
		this.m_lDataCenterID = datacenterID;
	}
	public void setM_strName(String Name) {
		this.m_strName = Name;
	}
	public void setM_nOverAllStatus(int nOverAllStatus) {
		this.m_nOverAllStatus = nOverAllStatus;
	}
	public void setM_nNetworkCount(int  nNetworkCount) {
		this. m_nNetworkCount =  nNetworkCount;
	}
	public void setM_nDatastoreCount(int  nDatastoreCount) {
		this.m_nDatastoreCount= nDatastoreCount;
	}
	public void setM_nClusterCount(int nClusterCount) {
		this.m_nClusterCount = nClusterCount;
	}
	
}
