/*
 * A data holder for backup state: a list of ftpServerInfo entries, a storage quota and a current
 * usage held as strings, and an int breach indicator.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

public class BackupJobInfo {
	/**
	 * The constructor does not set this list, so the getter returns null until the setter has been
	 * called.
	 */
	private ArrayList<ftpServerInfo> vecFTPServerInfo;
	private String strStorageQuota;
	private String strCurrentUsage;
	private int nIsThresholdBreached;

	/**
	 * This constructor is package-private, so only code in this package can create the object with
	 * new. It sets quota and usage to the string "0" and the breach indicator to 0.
	 */
	BackupJobInfo() {
		strStorageQuota = "0";
		strCurrentUsage = "0";
		nIsThresholdBreached = 0;
	}

	public ArrayList<ftpServerInfo> getVecFTPServerInfo() {
		return vecFTPServerInfo;
	}

	public void setVecFTPServerInfo(ArrayList<ftpServerInfo> vecFTPServerInfo) {
		this.vecFTPServerInfo = vecFTPServerInfo;
	}

	public String getStrStorageQuota() {
		return strStorageQuota;
	}

	public void setStrStorageQuota(String strStorageQuota) {
		this.strStorageQuota = strStorageQuota;
	}

	public String getStrCurrentUsage() {
		return strCurrentUsage;
	}

	public void setStrCurrentUsage(String strCurrentUsage) {
		this.strCurrentUsage = strCurrentUsage;
	}

	public int getnIsThresholdBreached() {
		return nIsThresholdBreached;
	}

	public void setnIsThresholdBreached(int nIsThresholdBreached) {
		this.nIsThresholdBreached = nIsThresholdBreached;
	}
}
