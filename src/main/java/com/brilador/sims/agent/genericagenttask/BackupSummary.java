/*
 * Holds the same quota, usage and breach fields as BackupJobInfo but without the server list, with
 * plain getters and setters.
 */
package com.brilador.sims.agent.genericagenttask;

public class BackupSummary {

	private String strStorageQuota;
	private String strCurrentUsage;
	private int nIsThresholdBreached;

	/**
	 * This constructor is package-private. It starts quota and usage as "0" strings and the breach
	 * indicator as 0, so the getters never return null until a setter stores null.
	 */
	BackupSummary() {
		strStorageQuota = "0";
		strCurrentUsage = "0";
		nIsThresholdBreached = 0;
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
