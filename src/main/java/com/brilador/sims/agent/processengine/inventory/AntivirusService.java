/*
 * Plain data holder that describes one antivirus service by name, status and caption, all stored
 * as strings.
 */
package com.brilador.sims.agent.processengine.inventory;

public class AntivirusService {
	
	/**
	 * All three fields start as null, and the setters store whatever is passed, including null or
	 * empty text.
	 */
	private String strServiceName;
	private String strServiceStatus;
	private String strServiceCaption;
	public String getStrServiceCaption() {
		return strServiceCaption;
	}
	public void setStrServiceCaption(String strServiceCaption) {
		this.strServiceCaption = strServiceCaption;
	}
	public String getStrServiceName() {
		return strServiceName;
	}
	public void setStrServiceName(String strServiceName) {
		this.strServiceName = strServiceName;
	}
	public String getStrServiceStatus() {
		return strServiceStatus;
	}
	public void setStrServiceStatus(String strServiceStatus) {
		this.strServiceStatus = strServiceStatus;
	}
	
	

}
