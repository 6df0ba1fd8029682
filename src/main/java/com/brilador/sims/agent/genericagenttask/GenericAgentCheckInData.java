/*
 * Carries a system id plus meter and blacklist profile-time strings. There is no constructor, so
 * until the setters run the id is 0 and both strings are null.
 */
package com.brilador.sims.agent.genericagenttask;

public class GenericAgentCheckInData {

	private int nSystemID;
	private String strMeterProfileTime;
	private String strBlacklistProfileTime;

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
}
