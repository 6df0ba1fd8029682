/*
 * Pairs a poller ID with an instance name and an interface speed, each set and read independently
 * through plain accessors.
 */
package com.brilador.sims.linuxagent;

public class PollerInstanceDetail {

	private int nPollerID;
	private String strInstanceName;
	/**
	 * Kept as text, so callers must parse it themselves before any numeric use.
	 */
	private String strInterfaceSpeed;
	
	public int getnPollerID() {
		return nPollerID;
	}
	public void setnPollerID(int nPollerID) {
		this.nPollerID = nPollerID;
	}
	public String getStrInstanceName() {
		return strInstanceName;
	}
	public void setStrInstanceName(String strInstanceName) {
		this.strInstanceName = strInstanceName;
	}
	public String getStrInterfaceSpeed() {
		return strInterfaceSpeed;
	}
	public void setStrInterfaceSpeed(String strInterfaceSpeed) {
		this.strInterfaceSpeed = strInterfaceSpeed;
	}
}
