package com.mivivik.itsm.model;

/** One entry of a request's audit log (sd_servicerequest_history.HistoryID). */
public class SDAuditLog {

	private int historyID;

	public SDAuditLog() {
	}

	public SDAuditLog(int historyID) {
		this.historyID = historyID;
	}

	public int getHistoryID() {
		return historyID;
	}
}
