/*
 * Mutable holder for the outcome of one patch job: a subscribed flag, a subscription status, a job
 * type ID, the time it started (kept as a string), and its list of LinuxPatchDetails. The int
 * fields start at 0 and the list and time start null. The list getter and setter hand over the
 * same ArrayList reference without copying it, so changes made by a caller show up here.
 */
package com.brilador.sims.linuxagent;

import java.util.ArrayList;

public class LinuxPatchJobResult 
{
	private int nIsSubscribed = 0;

	private int nSubscriptionStatus = 0;

	private int nJobTypeID = 0;

	private ArrayList<LinuxPatchDetails> vecPatchList;

	private String strInitiatedTime;

	public String getStrInitiatedTime() {
		return strInitiatedTime;
	}

	public void setStrInitiatedTime(String strInitiatedTime) {
		this.strInitiatedTime = strInitiatedTime;
	}

	public int getnJobTypeID() {
		return nJobTypeID;
	}

	public void setnJobTypeID(int nJobTypeID) {
		this.nJobTypeID = nJobTypeID;
	}

	public ArrayList<LinuxPatchDetails> getVecPatchList() {
		return vecPatchList;
	}

	public void setVecPatchList(ArrayList<LinuxPatchDetails> vecPatchList) {
		this.vecPatchList = vecPatchList;
	}

	public int getnIsSubscribed() {
		return nIsSubscribed;
	}

	public void setnIsSubscribed(int nIsSubscribed) {
		this.nIsSubscribed = nIsSubscribed;
	}

	public int getnSubscriptionStatus() {
		return nSubscriptionStatus;
	}

	public void setnSubscriptionStatus(int nSubscriptionStatus) {
		this.nSubscriptionStatus = nSubscriptionStatus;
	}
}
