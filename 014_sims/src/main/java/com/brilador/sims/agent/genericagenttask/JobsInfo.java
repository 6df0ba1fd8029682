/*
 * A mutable settings holder with no logic of its own: its fields are an upload interval, a probe
 * scheduler id, a list of allowed software names, a meter list, a list of BlackListedInfo entries,
 * enable flags, an alert title, message and flag, and four profile and policy time strings. The
 * constructor fills the lists and most strings with empty values. The setters store whatever they
 * are given with no checks, and the getters return the stored references.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

public class JobsInfo {
	
	/**
	 * The default is 15 * 60, which is 900. The setter can replace it with any int, including zero
	 * or a negative value.
	 */
	private int nSMDataUploadInterval = 15 * 60;
	private int nProbeSchedulerID = 0;
	/**
	 * This list is public and also has a getter and setter, so callers may read or change it
	 * directly. The setter keeps the caller's list, so later changes to that list show up here
	 * too.
	 */
	public ArrayList<String> arrayListAllowedSoftwares;
	
	/**
	 * @return the arrayListAllowedSoftwares
	 */
	public ArrayList<String> getArrayListAllowedSoftwares() {
		return arrayListAllowedSoftwares;
	}
	/**
	 * @param arrayListAllowedSoftwares the arrayListAllowedSoftwares to set
	 */
	public void setArrayListAllowedSoftwares(ArrayList<String> arrayListAllowedSoftwares) {
		this.arrayListAllowedSoftwares = arrayListAllowedSoftwares;
	}
	/**
	 * Both prohibit-blacklisting fields start at 0 and are only ever changed by their setters.
	 */
	private int nProhibitBlacklistingPolicy = 0;
	private long lProhibitBlacklistDuration = 0;
	private String strAlertTitle;
	private String strAlertMsg;
	private boolean bAlertRequired;
	private ArrayList<String> arrayListMeter;
	/**
	 * Holds BlackListedInfo entries. The constructor starts it as an empty list, but the setter
	 * accepts null, so a reader can't assume it is non-null.
	 */
	private ArrayList<BlackListedInfo> arrayListBlacklist;
	private boolean bBlacklistEnabled;
	private boolean bMeteringEnabled;
	private boolean bMeteringCollectionRequired;
	private String strMeterProfileTime;
	/**
	 * The constructor does not assign the two policy-time fields. They stay null until set,
	 * whereas the two profile-time fields start as "".
	 */
	private String strMeterPolicyTime;
	private String strBlacklistProfileTime;
	private String strBlacklistPolicyTime;
	/**
	 * @return the strMeterPolicyTime
	 */
	public String getStrMeterPolicyTime() {
		return strMeterPolicyTime;
	}
	/**
	 * @param strMeterPolicyTime the strMeterPolicyTime to set
	 */
	public void setStrMeterPolicyTime(String strMeterPolicyTime) {
		this.strMeterPolicyTime = strMeterPolicyTime;
	}
	/**
	 * @return the strBlacklistPolicyTime
	 */
	public String getStrBlacklistPolicyTime() {
		return strBlacklistPolicyTime;
	}
	/**
	 * @param strBlacklistPolicyTime the strBlacklistPolicyTime to set
	 */
	public void setStrBlacklistPolicyTime(String strBlacklistPolicyTime) {
		this.strBlacklistPolicyTime = strBlacklistPolicyTime;
	}
	
	public boolean isbMeteringCollectionRequired() {
		return bMeteringCollectionRequired;
	}
	public void setbMeteringCollectionRequired(boolean bMeteringCollectionRequired) {
		this.bMeteringCollectionRequired = bMeteringCollectionRequired;
	}
	public ArrayList<String> getArrayListMeter() {
		return arrayListMeter;
	}
	public void setArrayListMeter(ArrayList<String> arrayListMeter) {
		this.arrayListMeter = arrayListMeter;
	}
	public ArrayList<BlackListedInfo> getArrayListBlacklist() {
		return arrayListBlacklist;
	}
	public void setArrayListBlacklist(ArrayList<BlackListedInfo> arrayListBlacklist) {
		this.arrayListBlacklist = arrayListBlacklist;
	}
	public boolean isbBlacklistEnabled() {
		return bBlacklistEnabled;
	}
	public void setbBlacklistEnabled(boolean bBlacklistEnabled) {
		this.bBlacklistEnabled = bBlacklistEnabled;
	}
	public boolean isbMeteringEnabled() {
		return bMeteringEnabled;
	}
	public void setbMeteringEnabled(boolean bMeteringEnabled) {
		this.bMeteringEnabled = bMeteringEnabled;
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
	public int getnSMDataUploadInterval() {
		return nSMDataUploadInterval;
	}
	public void setnSMDataUploadInterval(int nSMDataUploadInterval) {
		this.nSMDataUploadInterval = nSMDataUploadInterval;
	}
	public int getnProbeSchedulerID() {
		return nProbeSchedulerID;
	}
	public void setnProbeSchedulerID(int nProbeSchedulerID) {
		this.nProbeSchedulerID = nProbeSchedulerID;
	}
	public int getnProhibitBlacklistingPolicy() {
		return nProhibitBlacklistingPolicy;
	}
	public void setnProhibitBlacklistingPolicy(int nProhibitBlacklistingPolicy) {
		this.nProhibitBlacklistingPolicy = nProhibitBlacklistingPolicy;
	}
	public long getlProhibitBlacklistDuration() {
		return lProhibitBlacklistDuration;
	}
	public void setlProhibitBlacklistDuration(long lProhibitBlacklistDuration) {
		this.lProhibitBlacklistDuration = lProhibitBlacklistDuration;
	}
	public String getStrAlertTitle() {
		return strAlertTitle;
	}
	public void setStrAlertTitle(String strAlertTitle) {
		this.strAlertTitle = strAlertTitle;
	}
	public String getStrAlertMsg() {
		return strAlertMsg;
	}
	public void setStrAlertMsg(String strAlertMsg) {
		this.strAlertMsg = strAlertMsg;
	}
	public boolean isbAlertRequired() {
		return bAlertRequired;
	}
	public void setbAlertRequired(boolean bAlertRequired) {
		this.bAlertRequired = bAlertRequired;
	}
	/**
	 * The flags set here are already false by Java's default. The upload interval and probe
	 * scheduler id keep their field initialisers of 900 and 0. The three lists start empty, so a
	 * freshly built object can be iterated without null checks.
	 */
	public JobsInfo() {
		arrayListAllowedSoftwares = new ArrayList<String>();
		arrayListMeter = new ArrayList<String>();
		arrayListBlacklist = new ArrayList<BlackListedInfo>();
		bBlacklistEnabled = false;
		bMeteringEnabled = false;
		bMeteringCollectionRequired = false;
		bAlertRequired = false;
		
		strMeterProfileTime = "";
		strBlacklistProfileTime = "";
		strAlertMsg = ""; 
		strAlertTitle = "";
	}
}
