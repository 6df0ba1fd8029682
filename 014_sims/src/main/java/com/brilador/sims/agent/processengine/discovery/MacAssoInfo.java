/*
 * Plain holder that pairs a MAC ID with an associated MAC ID, an IP address and a system number.
 * Each field is read and replaced only through its getter and setter, and the int starts at 0
 * until set.
 */
package com.brilador.sims.agent.processengine.discovery;

public class MacAssoInfo
{
	private String strMacIDAssociate;
	private String strMacID;
	private String strIPAddress;
	private int nSystemID;
	
	public int getNSystemID() {
		return nSystemID;
	}
	public void setNSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public String getStrIPAddress() {
		return strIPAddress;
	}
	public void setStrIPAddress(String strIPAddress) {
		this.strIPAddress = strIPAddress;
	}
	public String getStrMacID() {
		return strMacID;
	}
	public void setStrMacID(String strMacID) {
		this.strMacID = strMacID;
	}
	public String getStrMacIDAssociate() {
		return strMacIDAssociate;
	}
	public void setStrMacIDAssociate(String strMacIDAssociate) {
		this.strMacIDAssociate = strMacIDAssociate;
	}

}
