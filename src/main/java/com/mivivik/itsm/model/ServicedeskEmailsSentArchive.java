/*
 * The same record as ServicedeskEmailsSent, for archived requests, but without a display time
 * string. Every value is fixed at construction and can only be read back.
 */
package com.mivivik.itsm.model;

import java.util.Date;

/** A notification mail sent for an archived request (servicedesk_emails_sent_archive). */
public class ServicedeskEmailsSentArchive {

	private int problemId;
	private String forState;
	private String emailAddress;
	private Date sentTime;
	private int templateId;

	/**
	 * Leaves problemId and templateId 0 and the other fields null for good, since the class has no
	 * setters.
	 */
	public ServicedeskEmailsSentArchive() {
	}

	public ServicedeskEmailsSentArchive(int problemId, String forState, String emailAddress, Date sentTime, int templateId) {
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
}
