/*
 * Records one network's name, accessibility, status, and host and VM counts in plain fields, and
 * is the element type of the NetworkDetails lists in ClusterInfo and DatacenterInfo.
 */
package com.brilador.sims.Vcluster;

public class NetworkInfo 
{
	private String m_strName="";
	private boolean m_bIsAccessible=false;
	/**
	 * Starts at -1 rather than zero, so an unset status is not read as a zero status.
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
	public boolean getM_bIsAccessible() {
		return m_bIsAccessible;
	}
	public int getM_nHostCount() {
		return m_nHostCount;
	}

	public int getM_nVmsCount() {
		return m_nVmsCount;
	}
	
/* SET functions*/

	public void setM_strName(String strVmName) {
		this.m_strName = strVmName;
	}
	public void setM_nOverAllStatus(int m_nOverAllVMStatus) {
		this.m_nOverAllStatus = m_nOverAllVMStatus;
	}
	public void setM_bIsAccessible(boolean bIsAccessible) {
		this.m_bIsAccessible = bIsAccessible;
	}
	/**
	 * Whatever the argument's name, its value becomes the host count returned by getM_nHostCount.
	 */
	public void setM_nHostCount(int m_nNumCPUs) {
		this.m_nHostCount = m_nNumCPUs;
	}
	public void setM_nVmsCount(int m_nMemorySizeMB) {
		this.m_nVmsCount = m_nMemorySizeMB;
	}
	
}
