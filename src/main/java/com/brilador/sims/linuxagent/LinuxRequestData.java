/*
 * Holds a request as an integer type code plus a string payload, set and read through plain
 * accessors.
 */
package com.brilador.sims.linuxagent;

public class LinuxRequestData {

	private int nType;
	private String strData;
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public String getStrData() {
		return strData;
	}
	public void setStrData(String strData) {
		this.strData = strData;
	}
	
}
