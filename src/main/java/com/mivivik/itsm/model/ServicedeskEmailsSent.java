/*
 * A record of one sent mail whose values are fixed by the full constructor and have no setters.
 * The exception is sentTimeStr, a display copy of the send time that callers fill separately.
 */
package com.mivivik.itsm.model;

import java.util.Date;

/** A notification mail sent for a request (servicedesk_emails_sent). */
public class ServicedeskEmailsSent {

	private int problemId;
	private String forState;
	private String emailAddress;
	private Date sentTime;
	private int templateId;
	/**
	 * Not set by either constructor, so it stays null until setSentTimeStr is called.
	 */
	private String sentTimeStr;

	/**
	 * Leaves the int fields 0 and the rest null, and no setter can fill them later.
	 */
	public ServicedeskEmailsSent() {
	}

	public ServicedeskEmailsSent(int problemId, String forState, String emailAddress, Date sentTime, int templateId) {
		this.problemId = problemId;
		this.forState = forState;
		this.emailAddress = emailAddress;
		this.sentTime = sentTime;
		this.templateId = templateId;
	}

	public int getProblemId() {
		return problemId;
	}

	public String getForState() {
		return forState;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public Date getSentTime() {
		return sentTime;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String getSentTimeStr() {
		return sentTimeStr;
	}

	public void setSentTimeStr(String sentTimeStr) {
		this.sentTimeStr = sentTimeStr;
	}
}
