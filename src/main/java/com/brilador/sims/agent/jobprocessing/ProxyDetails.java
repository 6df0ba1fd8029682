/*
 * One proxy entry, with its address, port and credentials, kept in the primary and secondary lists
 * of AgentTimerConfiguration.
 */
package com.brilador.sims.agent.jobprocessing;

public class ProxyDetails {

	private String strProxyIP;
	private String strProxyUserName;
	private String strProxyPwd;
	/**
	 * No constructor sets defaults, so the strings start null and the port 0; the setter accepts
	 * any int.
	 */
	private int nProxyPort;

	public String getStrProxyIP() {
		return strProxyIP;
	}

	public void setStrProxyIP(String strProxyIP) {
		this.strProxyIP = strProxyIP;
	}

	public String getStrProxyUserName() {
		return strProxyUserName;
	}

	public void setStrProxyUserName(String strProxyUserName) {
		this.strProxyUserName = strProxyUserName;
	}

	public String getStrProxyPwd() {
		return strProxyPwd;
	}

	public void setStrProxyPwd(String strProxyPwd) {
		this.strProxyPwd = strProxyPwd;
	}

	public int getnProxyPort() {
		return nProxyPort;
	}

	public void setnProxyPort(int nProxyPort) {
		this.nProxyPort = nProxyPort;
	}
}
