/*
 * Plain mutable holder for a type code, a data string and a system id.
 */
package com.brilador.sims.agent.utils;

public class RequestData {

	private int nType;
	private String strData;
	private int nSystemID;
		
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
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}

	/**
	 * Shows strData under both the title and singer keys and leaves out nType and nSystemID. A
	 * null strData prints as the text null between quotes.
	 */
	@Override
	public String toString() {
		return     "{title:\"" + strData   + "\"" 
				+ ", singer:\"" + strData + "\"" 
				+ "}";
	}

}
