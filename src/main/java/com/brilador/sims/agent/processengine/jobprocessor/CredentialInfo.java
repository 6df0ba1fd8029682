/*
 * Holds one credential profile's ID, user name, password and domain as plain mutable fields, set
 * and read through accessors that do no checks.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

/**
 * The credential profile a software download job runs with.
 */
public class CredentialInfo {
	/**
	 * Until a setter runs, the ID is 0 and each string is null.
	 */
	private int nCredProfID;
	private String strUserName;
	private String strPassword;
	private String strDomainName;

	public int getnCredProfID() {
		return nCredProfID;
	}

	public void setnCredProfID(int nCredProfID) {
		this.nCredProfID = nCredProfID;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}

	public String getStrDomainName() {
		return strDomainName;
	}

	public void setStrDomainName(String strDomainName) {
		this.strDomainName = strDomainName;
	}
}
