/*
 * Plain data holder for one antivirus event record: message, source, time written and type as
 * strings, plus a record number, event code and category as numbers, each reached through a getter
 * and setter pair.
 */
package com.brilador.sims.agent.processengine.inventory;

public class AntivirusEvent {
	
	
	/**
	 * String fields start as null, and the time written is kept as text without being parsed here.
	 */
	private String strMessage;
	private String strSourceName;
	private String strTimeWritten;
	private String strType;
	/**
	 * Numeric fields start at zero, so an unset record number or event code looks the same as a
	 * real zero.
	 */
	private long   lRecordNumber;
	private long   lEventCode;
	private int    nCategory;
	
	
	public long getlEventCode() {
		return lEventCode;
	}
	public void setlEventCode(long lEventCode) {
		this.lEventCode = lEventCode;
	}
	public long getlRecordNumber() {
		return lRecordNumber;
	}
	public void setlRecordNumber(long lRecordNumber) {
		this.lRecordNumber = lRecordNumber;
	}
	public int getnCategory() {
		return nCategory;
	}
	public void setnCategory(int nCategory) {
		this.nCategory = nCategory;
	}
	public String getStrMessage() {
		return strMessage;
	}
	public void setStrMessage(String strMessage) {
		this.strMessage = strMessage;
	}
	public String getStrSourceName() {
		return strSourceName;
	}
	public void setStrSourceName(String strSourceName) {
		this.strSourceName = strSourceName;
	}
	public String getStrTimeWritten() {
		return strTimeWritten;
	}
	public void setStrTimeWritten(String strTimeWritten) {
		this.strTimeWritten = strTimeWritten;
	}
	public String getStrType() {
		return strType;
	}
	public void setStrType(String strType) {
		this.strType = strType;
	}
	
	

}
