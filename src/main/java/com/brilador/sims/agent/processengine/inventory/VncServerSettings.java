/*
 * Holds VNC server settings for one system: a default action, local-input and user-acceptance
 * switches, a timeout, a custom message, a status, a description, an install path and a display
 * name. The fields are package-visible, with plain accessors.
 */
package com.brilador.sims.agent.processengine.inventory;

public class VncServerSettings {


	int nDefaultActionVnc = 0;
	int nDisableLocalInput = 0;
	int nEnableUserAcceptance = 0;
	int nTimeoutVnc = 0;
	/**
	 * The string fields start as empty strings, not null, so readers can call string methods on
	 * them before any setter runs, unless a setter later stores null.
	 */
	String strCustomMessageVnc = "";
	int nSystemid;
	int nStaus;
	String strDescription="";
	String strVncInstalledpath="";
	String strDisplayName="";
	
	/**
	 * Package-private, so only classes in this package can create instances. It gives nSystemid -1
	 * and nStaus 1 in place of the int default 0. The other ints stay 0.
	 */
	VncServerSettings() {
		nSystemid = -1;
		nStaus=1;
	}

	public int getnDefaultActionVnc() {
		return nDefaultActionVnc;
	}

	public void setnDefaultActionVnc(int nDefaultActionVnc) {
		this.nDefaultActionVnc = nDefaultActionVnc;
	}

	public int getnDisableLocalInput() {
		return nDisableLocalInput;
	}

	public void setnDisableLocalInput(int nDisableLocalInput) {
		this.nDisableLocalInput = nDisableLocalInput;
	}

	public int getnEnableUserAcceptance() {
		return nEnableUserAcceptance;
	}

	public void setnEnableUserAcceptance(int nEnableUserAcceptance) {
		this.nEnableUserAcceptance = nEnableUserAcceptance;
	}

	public int getnTimeoutVnc() {
		return nTimeoutVnc;
	}

	public void setnTimeoutVnc(int nTimeoutVnc) {
		this.nTimeoutVnc = nTimeoutVnc;
	}

	public String getStrCustomMessageVnc() {
		return strCustomMessageVnc;
	}

	public void setStrCustomMessageVnc(String strCustomMessageVnc) {
		this.strCustomMessageVnc = strCustomMessageVnc;
	}

	public int getnSystemid() {
		return nSystemid;
	}

	public void setnSystemid(int nSystemid) {
		this.nSystemid = nSystemid;
	}

	public int getnStaus() {
		return nStaus;
	}

	public void setnStaus(int nStaus) {
		this.nStaus = nStaus;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public String getStrVncInstalledpath() {
		return strVncInstalledpath;
	}

	public void setStrVncInstalledpath(String strVncInstalledpath) {
		this.strVncInstalledpath = strVncInstalledpath;
	}

	public String getStrDisplayName() {
		return strDisplayName;
	}

	public void setStrDisplayName(String strDisplayName) {
		this.strDisplayName = strDisplayName;
	}
	

}
