/*
 * Mutable set of event-log settings: six int fields, two strings and one boolean, with no
 * initialisers, so ints read 0, strings null and the flag false until a setter runs.
 */
package com.brilador.sims.agent.processengine.eventlog;

public class EventLogInfo {

	private int nSiteID;
	private String strSiteName;
	private int    nArchivalType;
	private int    nRecordCount;
	/**
	 * Holds at most Integer.MAX_VALUE; there is no range check, so negative values are accepted as
	 * given.
	 */
	private int    nFileSize;
	private int    nCollectorID;
	/**
	 * An int rather than a boolean, so any value can be stored; nothing here limits it to 0 or 1.
	 */
	private int    nEventLogEnabled;
	private String strServerArchivalPath;
	private boolean bLogAnalyzerInstld;
	/**
	 * Accessor for the only boolean field uses the is-prefix form isbLogAnalyzerInstld rather than
	 * get.
	 */
	public boolean isbLogAnalyzerInstld() {
		return bLogAnalyzerInstld;
	}
	public void setbLogAnalyzerInstld(boolean bLogAnalyzerInstld) {
		this.bLogAnalyzerInstld = bLogAnalyzerInstld;
	}
	public int getnSiteID() {
		return nSiteID;
	}
	public void setnSiteID(int nSiteID) {
		this.nSiteID = nSiteID;
	}
	public String getStrSiteName() {
		return strSiteName;
	}
	public void setStrSiteName(String strSiteName) {
		this.strSiteName = strSiteName;
	}
	public int getnArchivalType() {
		return nArchivalType;
	}
	public void setnArchivalType(int nArchivalType) {
		this.nArchivalType = nArchivalType;
	}
	public int getnRecordCount() {
		return nRecordCount;
	}
	public void setnRecordCount(int nRecordCount) {
		this.nRecordCount = nRecordCount;
	}
	public int getnFileSize() {
		return nFileSize;
	}
	public void setnFileSize(int nFileSize) {
		this.nFileSize = nFileSize;
	}
	public int getnCollectorID() {
		return nCollectorID;
	}
	public void setnCollectorID(int nCollectorID) {
		this.nCollectorID = nCollectorID;
	}
	public int getnEventLogEnabled() {
		return nEventLogEnabled;
	}
	public void setnEventLogEnabled(int nEventLogEnabled) {
		this.nEventLogEnabled = nEventLogEnabled;
	}
	public String getStrServerArchivalPath() {
		return strServerArchivalPath;
	}
	public void setStrServerArchivalPath(String strServerArchivalPath) {
		this.strServerArchivalPath = strServerArchivalPath;
	}
	
}
