/*
 * The top-level job payload, which groups a JobsInfo, a BackupJobInfo, lists of custom forms,
 * generic tasks, task ids and whitelist entries, and a check interval. The Jackson annotations
 * govern how it maps to and from JSON. The four lists start empty, but the two single objects
 * start null and are only filled through their setters.
 */
package com.brilador.sims.agent.genericagenttask;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.brilador.sims.agent.jobprocessing.WhiteListingInfo;

import java.util.ArrayList;

/**
 * When reading JSON, properties with no matching member are ignored instead of raising an error.
 * When writing, NON_EMPTY leaves out null values and empty collections, so the empty default lists
 * and the null objects are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskAgentJobDetails {

	/**
	 * Starts as null and is never created here, so getObjSoftwareMeter returns null unless
	 * setObjSoftwareMeter has been called.
	 */
	private JobsInfo objSoftwareMeter = null;
	/**
	 * These four lists are public and also have getters and setters. They start empty, but each
	 * setter stores the given reference as is, which may be null.
	 */
	public ArrayList<CustomFormInfo> vecCustomForm = new ArrayList<CustomFormInfo>();
	public ArrayList<Generictask> vecGenericTasks = new ArrayList<Generictask>();
	private int nJobInfoCheckTime;
	public ArrayList<Integer> vecTaskID = new ArrayList<Integer>();
	public ArrayList<WhiteListingInfo> vecWhiteList = new ArrayList<WhiteListingInfo>();
	/**
	 * Not initialised, so it stays null until setObjBackupJobData is called.
	 */
	private BackupJobInfo objBackupJobData;
	
	/**
	 * @return the vecWhiteList
	 */
	public ArrayList<WhiteListingInfo> getVecWhiteList() {
		return vecWhiteList;
	}

	/**
	 * @param vecWhiteList
	 *            the vecWhiteList to set
	 */
	public void setVecWhiteList(ArrayList<WhiteListingInfo> vecWhiteList) {
		this.vecWhiteList = vecWhiteList;
	}

	public BackupJobInfo getObjBackupJobData() {
		return objBackupJobData;
	}

	public void setObjBackupJobData(BackupJobInfo objBackupJobData) {
		this.objBackupJobData = objBackupJobData;
	}

	public JobsInfo getObjSoftwareMeter() {
		return objSoftwareMeter;
	}

	public void setObjSoftwareMeter(JobsInfo objSoftwareMeter) {
		this.objSoftwareMeter = objSoftwareMeter;
	}

	public ArrayList<Generictask> getVecGenericTasks() {
		return vecGenericTasks;
	}

	public void setVecGenericTasks(ArrayList<Generictask> vecGenericTasks) {
		this.vecGenericTasks = vecGenericTasks;
	}

	public ArrayList<CustomFormInfo> getVecCustomForm() {
		return vecCustomForm;
	}

	public void setVecCustomForm(ArrayList<CustomFormInfo> vecCustomForm) {
		this.vecCustomForm = vecCustomForm;
	}

	/**
	 * This constructor is package-private and only sets the check time, to 5 * 60, which is 300.
	 * All other fields keep their declared initialisers.
	 */
	TaskAgentJobDetails() {
		nJobInfoCheckTime = 5 * 60;
	}

	/**
	 * @return the nJobInfoCheckTime
	 */
	public int getnJobInfoCheckTime() {
		return nJobInfoCheckTime;
	}

	/**
	 * @param nJobInfoCheckTime
	 *            the nJobInfoCheckTime to set
	 */
	public void setnJobInfoCheckTime(int nJobInfoCheckTime) {
		this.nJobInfoCheckTime = nJobInfoCheckTime;
	}

	/**
	 * @return the vecTaskID
	 */
	public ArrayList<Integer> getVecTaskID() {
		return vecTaskID;
	}

	/**
	 * @param vecTaskID
	 *            the vecTaskID to set
	 */
	public void setVecTaskID(ArrayList<Integer> vecTaskID) {
		this.vecTaskID = vecTaskID;
	}
}
