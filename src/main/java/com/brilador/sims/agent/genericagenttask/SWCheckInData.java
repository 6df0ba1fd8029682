/*
 * Carries a system id and four time strings: meter profile, meter policy, blacklist profile and
 * blacklist policy. Instances are built either empty and filled through setters, or all at once
 * through the five-argument constructor.
 */
package com.brilador.sims.agent.genericagenttask;

public class SWCheckInData {
	
	private int nSystemID;
	private String strMeterProfileTime;
	private String strMeterPolicyTime; 
	private String strBlacklistProfileTime;
	private String strBlacklistPolicyTime;

	/**
	 * Leaves every field at its Java default: the id is 0 and all four strings are null.
	 */
	public SWCheckInData() {
		
	}
	
	/**
	 * The parameter order is meter profile, blacklist profile, blacklist policy, then meter
	 * policy, which is not the field order. All four are Strings, so passing them in the wrong
	 * order still compiles and silently stores values in the wrong fields.
	 */
	public SWCheckInData(int nSystemID, String strMeterProfileTime, String strBlacklistProfileTime, String strBlacklistPolicyTime, String strMeterPolicyTime) {
		this.nSystemID = nSystemID;
		this.strMeterProfileTime = strMeterProfileTime;
		this.strBlacklistProfileTime = strBlacklistProfileTime;
		this.strBlacklistPolicyTime = strBlacklistPolicyTime;
		this.strMeterPolicyTime = strMeterPolicyTime;
	}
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
