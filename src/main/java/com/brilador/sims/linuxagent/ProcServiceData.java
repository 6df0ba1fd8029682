/*
 * Package-visible bean holding a poller ID, a string parameter and a poll interval, each set and
 * read through plain accessors.
 */
package com.brilador.sims.linuxagent;

class ProcServiceData {
	private int nPollerID;
	private String strUniqueParameter;
	/**
	 * Held as a long, unlike the int interval kept in PollerInterval.
	 */
	private long lPollInterval;
	
	public int getnPollerID() {
		return nPollerID;
	}
	public void setnPollerID(int nPollerID) {
		this.nPollerID = nPollerID;
	}
	public String getStrUniqueParameter() {
		return strUniqueParameter;
	}
	public void setStrUniqueParameter(String strUniqueParameter) {
		this.strUniqueParameter = strUniqueParameter;
	}
	public long getlPollInterval() {
		return lPollInterval;
	}
	public void setlPollInterval(long lPollInterval) {
		this.lPollInterval = lPollInterval;
	}
	

}
