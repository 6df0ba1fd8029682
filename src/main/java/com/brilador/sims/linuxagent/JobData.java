/*
 * Mutable holder for one job: IDs, type, priority, data collection type, task ID, inventory types,
 * retry and scheduling counters, job parameters, a subscription account, proxy server info, and
 * patches to deploy. Most fields are plain getter/setter pairs. Several long fields can be reached
 * through two spellings of the accessor, and both spellings read and write the same field. Nothing
 * is copied, so callers share any list they pass in or get back.
 */
package com.brilador.sims.linuxagent;

import com.brilador.sims.agent.jobprocessing.JobParamValues;
import com.brilador.sims.agent.jobprocessing.ServerInfo;
import com.brilador.sims.agent.jobprocessing.SubscriptionAccount;
import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.util.ArrayList;

public class JobData {

	public ArrayList<DataMap> getVecDeployPatches() {
		return vecDeployPatches;
	}

	public void setVecDeployPatches(ArrayList<DataMap> vecDeployPatches) {
		this.vecDeployPatches = vecDeployPatches;
	}

	public SubscriptionAccount getSubscriptAccount() {
		return subscriptAccount;
	}

	public void setSubscriptAccount(SubscriptionAccount subscriptAccount) {
		this.subscriptAccount = subscriptAccount;
	}

	public ServerInfo getProxySettings() {
		return proxySettings;
	}

	public void setProxySettings(ServerInfo proxySettings) {
		this.proxySettings = proxySettings;
	}	

	/**
	 * lTaskID has no explicit start value and so stays 0, while the other longs here are set to -1
	 * by the constructor.
	 */
	private long lJobID,lJobTypeID,lPriority,lDCType,lTaskID;
	
	private String strInventoryTypes;

	private int nRetryRemaining,nJobScheduledType;

	private ArrayList<JobParamValues> vecJobParams;

	private SubscriptionAccount subscriptAccount;
	
	private ServerInfo proxySettings;
	
	private ArrayList<DataMap> vecDeployPatches;
	
	/**
	 * Puts -1 in the ID, type, priority, data collection type and the two int counters so that
	 * unset values stand out. It also creates an empty parameter list, so the single-value
	 * setVecJobParams can append right away. The inventory types, account, proxy settings and
	 * deploy list stay null.
	 */
	public JobData() {

		lJobID=-1;
		lJobTypeID =-1;
		lPriority = -1;
		lDCType= -1;
		nRetryRemaining = -1;
		nJobScheduledType = -1;
		vecJobParams = new ArrayList<JobParamValues>();
	}

	public int getnJobScheduledType() {
		return nJobScheduledType;
	}

	public void setnJobScheduledType(int nJobScheduledType) {
		this.nJobScheduledType = nJobScheduledType;
	}

	public int getnRetryRemaining() {
		return nRetryRemaining;
	}

	public void setnRetryRemaining(int nRetryRemaining) {
		this.nRetryRemaining = nRetryRemaining;
	}

	public long getLDCType() {
		return lDCType;
	}
	
	public void setLDCType(long lDCType) {
		this.lDCType = lDCType;
	}
	
	public long getLJobID() {
		return lJobID;
	}
	
	public void setLJobID(long lJobID) {
		this.lJobID = lJobID;
	}
	
	public long getLJobTypeID() {
		return lJobTypeID;
	}
	
	public void setLJobTypeID(long lJobTypeID) {
		this.lJobTypeID = lJobTypeID;
	}
	
	public long getLPriority() {
		return lPriority;
	}

	public void setLPriority(long lPriority) {
		this.lPriority = lPriority;
	}

	/**
	 * Same field as getLJobID; the two spellings can be used interchangeably.
	 */
	public long getlJobID() {
		return lJobID;
	}

	public void setlJobID(long lJobID) {
		this.lJobID = lJobID;
	}

	public long getlJobTypeID() {
		return lJobTypeID;
	}

	public void setlJobTypeID(long lJobTypeID) {
		this.lJobTypeID = lJobTypeID;
	}

	public long getlPriority() {
		return lPriority;
	}

	public void setlPriority(long lPriority) {
		this.lPriority = lPriority;
	}

	public long getlDCType() {
		return lDCType;
	}

	public void setlDCType(long lDCType) {
		this.lDCType = lDCType;
	}

	public long getlTaskID() {
		return lTaskID;
	}

	public void setlTaskID(long lTaskID) {
		this.lTaskID = lTaskID;
	}

	public ArrayList<JobParamValues> getVecJobParams() {
		return vecJobParams;
	}

	/**
	 * Replaces the list outright. Passing null makes the appending overload below throw
	 * NullPointerException.
	 */
	public void setVecJobParams(ArrayList<JobParamValues> vecJobParams) {
		this.vecJobParams = vecJobParams;
	}

	/**
	 * Despite its name, this overload adds one parameter to the current list and does not replace
	 * the list.
	 */
	public void setVecJobParams(JobParamValues vecJobParams) {
		
		this.vecJobParams.add(vecJobParams);
	}

	public String getStrInventoryTypes() {
		return strInventoryTypes;
	}

	public void setStrInventoryTypes(String strInventoryTypes) {
		this.strInventoryTypes = strInventoryTypes;
	}
}
