/*
 * A plain bean that TicketOperationsService fills from one audit query row. It turns a null
 * Parameter, OldValue or NewValue into empty text, so screens can print them without null checks.
 */
package com.mivivik.itsm.model;

import java.util.Date;

/** One row of a request's audit log (sd_servicerequest_history): childOf 1 when detail rows stand under it; access 0 public, 1 private. */
public class SDAuditLogDetails {

	/**
	 * Also the ParentID that this row's detail rows carry when childOf is 1.
	 */
	private int historyId;
	private int childOf;
	private String natureOfChange;
	private String parameter;
	private String oldValue;
	private String newValue;
	/**
	 * Holds the performer's full name from usermgmt_master, or "--" when no user matches, rather
	 * than a user ID.
	 */
	private String actionPerformedBy;
	/**
	 * The row's CurrentTime column as a raw Date; any formatting is left to the reader.
	 */
	private Date currentTime;
	private int access;

	public int getHistoryId() {
		return historyId;
	}

	public void setHistoryId(int historyId) {
		this.historyId = historyId;
	}

	public int getChildOf() {
		return childOf;
	}

	public void setChildOf(int childOf) {
		this.childOf = childOf;
	}

	public String getNatureOfChange() {
		return natureOfChange;
	}

	public void setNatureOfChange(String natureOfChange) {
		this.natureOfChange = natureOfChange;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public String getActionPerformedBy() {
		return actionPerformedBy;
	}

	public void setActionPerformedBy(String actionPerformedBy) {
		this.actionPerformedBy = actionPerformedBy;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}
}
