/*
 * A record of one sent SMS: the text, the number, the sender's user ID and the template. It is
 * fixed by the full constructor, apart from smsSentTimeStr, which callers set afterwards as a
 * display copy of smsTime.
 */
package com.mivivik.itsm.model;

import java.util.Date;

/** A notification SMS sent for a request (servicedesk_sms_sent_log). */
public class ServicedeskSmsSentLog {

	private int problemId;
	private String forState;
	private String messageContent;
	private String cellNo;
	private Date smsTime;
	private int userid;
	private int templateId;
	/**
	 * Not touched by either constructor, so it is null until setSmsSentTimeStr is called.
	 */
	private String smsSentTimeStr;

	/**
	 * Leaves the int fields 0 and the others null; only smsSentTimeStr can be set later.
	 */
	public ServicedeskSmsSentLog() {
	}

	public ServicedeskSmsSentLog(int problemId, String forState, String messageContent, String cellNo, Date smsTime, int userid, int templateId) {
		this.problemId = problemId;
		this.forState = forState;
		this.messageContent = messageContent;
		this.cellNo = cellNo;
		this.smsTime = smsTime;
		this.userid = userid;
		this.templateId = templateId;
	}

	public int getProblemId() {
		return problemId;
	}

	public String getForState() {
		return forState;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getCellNo() {
		return cellNo;
	}

	public Date getSmsTime() {
		return smsTime;
	}

	public int getUserid() {
		return userid;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String getSmsSentTimeStr() {
		return smsSentTimeStr;
	}

	public void setSmsSentTimeStr(String smsSentTimeStr) {
		this.smsSentTimeStr = smsSentTimeStr;
	}
}
