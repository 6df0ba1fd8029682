/*
 * Holds a server address, a port, a user name and a password as plain mutable fields with getters
 * and setters. No value is checked, so the port stays 0 and the strings stay null until they are
 * set.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * A server a job connects through (the proxy of a patch download).
 */
public class ServerInfo {
	private String strServerIP;
	private int nPort;
	private String strUsername;
	private String strPassword;

	public String getStrServerIP() {
		return strServerIP;
	}

	public void setStrServerIP(String strServerIP) {
		this.strServerIP = strServerIP;
	}

	public int getnPort() {
		return nPort;
	}

	public void setnPort(int nPort) {
		this.nPort = nPort;
	}

	public String getStrUsername() {
		return strUsername;
	}

	public void setStrUsername(String strUsername) {
		this.strUsername = strUsername;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}
}
