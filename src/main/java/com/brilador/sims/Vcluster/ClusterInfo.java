/*
 * Holds one cluster's figures in plain mutable fields: its identity, status, CPU and memory
 * totals, counts of hosts, networks, resource pools and datastores, and its vSphere host objects
 * with lists of its networks and datastores. A caller fills the object through the setters in any
 * order and reads it back through the getters. No method computes, checks or links one value to
 * another. Numbers start at zero, except the ID and status, which start at -1, and the name starts
 * empty.
 */
package com.brilador.sims.Vcluster;

import com.vmware.vim25.mo.HostSystem;

import java.util.ArrayList;

public class ClusterInfo
{

	/**
	 * Stays -1 until setM_lClusterID stores a value, so a -1 read back is the default unless a
	 * caller set it explicitly.
	 */
	private long m_lClusterID =-1;
	private String m_strName="";
	/**
	 * Starts at -1 like the ID, not at zero, so an unset status is not mistaken for a zero status
	 * code.
	 */
	private int m_nOverAllStatus=-1;
	private int  m_nTotalProcessors=0;
	private int m_nTotalCPUResource= 0 ;
	private int m_nHostCount=0;
	private int m_nNetworkCount=0;
	private int m_nResourcePoolCount=0;
	private int m_nDatastoreCount=0;
	
	private int m_nToleratedFaileOver=0;
	/**
	 * The CPU and memory figures from here down are long, unlike the int counts above, so large
	 * totals fit without overflow.
	 */
	private long m_lEffectiveCPU=0;
	private long m_lCPUThreads=0;
	private long m_lMemoryUtilization=0;
	private long m_lConsumedMemory=0;
	private long m_lEffectiveMemory=0;
	private long m_lActiveMemory=0;
	private long m_lSwapMemory=0;
	private long m_lTotalMemory=0;
	
	/**
	 * This list is public and callers add entries directly, while m_nNetworkCount is set on its
	 * own, so nothing keeps that count equal to this list's size.
	 */
	public ArrayList<NetworkInfo> NetworkDetails = new ArrayList<NetworkInfo>();
	/**
	 * The same applies as for NetworkDetails: m_nDatastoreCount is separate, so a change to this
	 * list leaves the count untouched.
	 */
	public ArrayList<DataStoreInfo> DatastoreDetails = new ArrayList<DataStoreInfo>();
	/**
	 * Stays null until setClusterHostDetails is called, so readers must handle a null array.
	 */
	private HostSystem[] clusterHostDetails=null;
	
	
	public long getM_lClusterID()
	{
		return m_lClusterID;
	}


	public HostSystem[] getClusterHostDetails() {
		return clusterHostDetails;
	}
	

	public int getM_nResourcePoolCount() {
		return m_nResourcePoolCount;
	}


	public long getM_lCPUThreads() {
		return m_lCPUThreads;
	}


	public int getM_nToleratedFaileOver() {
		return m_nToleratedFaileOver;
	}
	
	public long getM_lEffectiveCPU() {
		return m_lEffectiveCPU;
	}


	public long getM_lMemoryUtilization() {
		return m_lMemoryUtilization;
	}


	public long getM_lConsumedMemory() {
		return m_lConsumedMemory;
	}


	public long getM_lEffectiveMemory() {
		return m_lEffectiveMemory;
	}


	public long getM_lActiveMemory() {
		return m_lActiveMemory;
	}


	public long getM_lSwapMemory() {
		return m_lSwapMemory;
	}


	public long getM_lTotalMemory() {
		return m_lTotalMemory;
	}


	public void setM_lClusterID(long m_lClusterID) {
		this.m_lClusterID = m_lClusterID;
	}
	public void setM_lCPUThreads(long cpuThreads) {
		this.m_lCPUThreads = cpuThreads;
	}


	/**
	 * Stores the caller's array reference, not a copy, so later changes to its elements show
	 * through getClusterHostDetails.
	 */
	public void setClusterHostDetails(HostSystem[] clusterHostDetails) {
		this.clusterHostDetails = clusterHostDetails;
	}


	public void setM_nToleratedFaileOver(int toleratedFailOver) {
		this.m_nToleratedFaileOver = toleratedFailOver;
	}


	public void setM_lEffectiveCPU(long effectiveCPU ) {
		this.m_lEffectiveCPU = effectiveCPU;
	}


	public void setM_lMemoryUtilization(long memoryUtilization) {
		this.m_lMemoryUtilization = memoryUtilization;
	}


	public void setM_lConsumedMemory(long consumedMemory) {
		this.m_lConsumedMemory = consumedMemory;
	}


	public void setM_lEffectiveMemory(long effectiveMemory) {
		this.m_lEffectiveMemory = effectiveMemory;
	}


	public void setM_lActiveMemory(long activeMemory) {
		this.m_lActiveMemory = activeMemory;
	}


	public void setM_lSwapMemory(long swapMemory) {
		this.m_lSwapMemory = swapMemory;
	}
	
	
	public String getM_strName() {
		return m_strName;
	}


	public int getM_nOverAllStatus() {
		return m_nOverAllStatus;
	}


	public int getM_nHostCount() {
		return m_nHostCount;
	}


	public int getM_nTotalProcessors() {
		return m_nTotalProcessors;
	}


	public int getM_nTotalCPUResource() {
		return m_nTotalCPUResource;
	}


	public int getM_nNetworkCount() {
		return m_nNetworkCount;
	}


	public int getM_nDatastoreCount() {
		return m_nDatastoreCount;
	}
	
	/**
	 * Reads the same field as getM_lTotalMemory, so both getters always return the same value.
	 */
	public long getM_nTotalMemory() {
		return m_lTotalMemory;
	}


	public void setM_nResourcePoolCount(int resourcePoolCount) {
		this.m_nResourcePoolCount = resourcePoolCount;
	}


	public void setM_strName(String m_strClusterName) {
		this.m_strName = m_strClusterName;
	}


	public void setM_nOverAllStatus(int m_nOverAllClusterStatus) {
		this.m_nOverAllStatus = m_nOverAllClusterStatus;
	}


	public void setM_nHostCount(int numHosts) {
		this.m_nHostCount = numHosts;
	}


	public void setM_nTotalProcessors(int m_nTotalProcessors) {
		this.m_nTotalProcessors = m_nTotalProcessors;
	}


	public void setM_nTotalCPUResource(int nTotalCPUResource) {
		this.m_nTotalCPUResource = nTotalCPUResource;
	}


	public void setM_nNetworkCount(int numNetworks) {
		this.m_nNetworkCount = numNetworks;
	}


	public void setM_nDatastoreCount(int numDatastores) {
		this.m_nDatastoreCount = numDatastores;
	}


	public void setM_lTotalMemory(long totalMem) {
		this.m_lTotalMemory= totalMem;
	}
	
}
