/*
 * Gathers per-system values into one mutable object: a system id, task agent type, jobs-reset
 * indicator, agent and MOF version strings, meter and blacklist profile and policy times,
 * blacklist profile and policy update times, and backup file and folder paths. Every field has a
 * plain getter and setter. The constructor gives each field a defined starting value, so a new
 * instance never returns null from its getters.
 */
package com.brilador.sims.agent.genericagenttask;

public class JobCheck {
	private int nSystemID;
	private int nTaskAgentType;
	/**
	 * This is an int, not a boolean. The constructor sets it to 0 and the setter accepts any
	 * value, so the code does not limit it to 0 and 1.
	 */
	private int nIsJobsResetRequired ; 
	private String strTaskAgentVersion;
	private String strMeterProfileTime;
	private String strMeterPolicyTime;
	/**
	 * The blacklist profile and policy time fields here are separate from the profile and policy
	 * update-time fields below. Setting one pair leaves the other unchanged.
	 */
	private String strBlacklistProfileTime;
	private String strBlacklistPolicyTime;
	private String strMofVersion;
	private String strBackupFilepath;
	private String strBackupFolderpath; 
	private String strBlackListProfileUpdateTime;
	private String strBlackListPolicyUpdateTime;
	
	public String getStrMeterPolicyTime() {
		return strMeterPolicyTime;
	}
	public void setStrMeterPolicyTime(String strMeterPolicyTime) {
		this.strMeterPolicyTime = strMeterPolicyTime;
	}
	public String getStrBlacklistPolicyTime() {
		return strBlacklistPolicyTime;
	}
	public void setStrBlacklistPolicyTime(String strBlacklistPolicyTime) {
		this.strBlacklistPolicyTime = strBlacklistPolicyTime;
	}
	/**
	 * @return the strBlackListPolicyUpdateTime
	 */
	public String getStrBlackListPolicyUpdateTime() {
		return strBlackListPolicyUpdateTime;
	}
	/**
	 * @param strBlackListPolicyUpdateTime the strBlackListPolicyUpdateTime to set
	 */
	public void setStrBlackListPolicyUpdateTime(String strBlackListPolicyUpdateTime) {
		this.strBlackListPolicyUpdateTime = strBlackListPolicyUpdateTime;
	}
	/**
	 * @return the strBlackListProfileUpdateTime
	 */
	public String getStrBlackListProfileUpdateTime() {
		return strBlackListProfileUpdateTime;
	}
	/**
	 * @param strBlackListProfileUpdateTime the strBlackListProfileUpdateTime to set
	 */
	public void setStrBlackListProfileUpdateTime(String strBlackListProfileUpdateTime) {
		this.strBlackListProfileUpdateTime = strBlackListProfileUpdateTime;
	}
	/**
	 * @return the nIsJobsResetRequired
	 */
	public int getnIsJobsResetRequired() {
		return nIsJobsResetRequired;
	}
	/**
	 * @param nIsJobsResetRequired the nIsJobsResetRequired to set
	 */
	public void setnIsJobsResetRequired(int nIsJobsResetRequired) {
		this.nIsJobsResetRequired = nIsJobsResetRequired;
	}
	
	public String getStrBackupFilepath() {
		return strBackupFilepath;
	}
	public void setStrBackupFilepath(String strBackupFilepath) {
		this.strBackupFilepath = strBackupFilepath;
	}
	
	public String getStrBackupFolderpath() {
		return strBackupFolderpath;
	}
	public void setStrBackupFolderpath(String strBackupFolderpath) {
		this.strBackupFolderpath = strBackupFolderpath;
	}
	
	/**
	 * The system id starts at -1, unlike the other ints, which start at 0. All eleven string
	 * fields start as "" rather than null, so callers can compare or concatenate them without null
	 * checks until a setter stores null.
	 */
	public JobCheck() {
		nSystemID = -1;
		nTaskAgentType = 0;
		nIsJobsResetRequired = 0;
		strTaskAgentVersion = "";
		strMeterProfileTime = "";
		strMeterPolicyTime = "";
		strBlacklistProfileTime = "";
		strBlacklistPolicyTime = "";
		strMofVersion = "";
		strBackupFilepath = "";
		strBackupFolderpath = "";
		strBlackListProfileUpdateTime = "";
		strBlackListPolicyUpdateTime = "";
	}
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public String getStrMeterProfileTime() {
		return strMeterProfileTime;
	}
	public void setStrMeterProfileTime(String strMeterProfileTime) {
		this.strMeterProfileTime = strMeterProfileTime;
	}
	public String getStrBlacklistProfileTime() {
		return strBlacklistProfileTime;
	}
	public void setStrBlacklistProfileTime(String strBlacklistProfileTime) {
		this.strBlacklistProfileTime = strBlacklistProfileTime;
	}

	public int getnTaskAgentType() {
		return nTaskAgentType;
	}
	public void setnTaskAgentType(int nTaskAgentType) {
		this.nTaskAgentType = nTaskAgentType;
	}
	public String getStrTaskAgentVersion() {
		return strTaskAgentVersion;
	}
	public void setStrTaskAgentVersion(String strTaskAgentVersion) {
		this.strTaskAgentVersion = strTaskAgentVersion;
	}
	public String getStrMofVersion() {
		return strMofVersion;
	}
	public void setStrMofVersion(String strMofVersion) {
		this.strMofVersion = strMofVersion;
	}
	
}
