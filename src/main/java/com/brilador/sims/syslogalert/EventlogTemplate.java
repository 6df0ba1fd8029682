/*
 * Mutable bean for one event-log entry: host, type, source, time stamp, log file, message, event
 * identifier, user and SystemID as strings, plus a list of UNIIDs. Each string starts as "", so
 * its getter returns null only after its setter is given null.
 */
package com.brilador.sims.syslogalert;

import java.util.ArrayList;

public class EventlogTemplate{
	private String HostName = "";
	private String Type = "";
	private String SourceName = "";
	private String TimeStamp = "";
	private String Logfile = "";
	private String Message = "";
	private String EventIdentifier = "";
	private String User = "";
	private String SystemID = "";
	/**
	 * The only field without a default; it is null until setUNIIDs is called.
	 */
	private ArrayList<String> UNIIDs;
	public String getHostName() {
		return HostName;
	}
	public void setHostName(String hostName) {
		HostName = hostName;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getSourceName() {
		return SourceName;
	}
	public void setSourceName(String sourceName) {
		SourceName = sourceName;
	}
	public String getTimeStamp() {
		return TimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	public String getLogfile() {
		return Logfile;
	}
	public void setLogfile(String logfile) {
		Logfile = logfile;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getEventIdentifier() {
		return EventIdentifier;
	}
	public void setEventIdentifier(String eventIdentifier) {
		EventIdentifier = eventIdentifier;
	}
	public String getUser() {
		return User;
	}
	public void setUser(String user) {
		User = user;
	}
	public String getSystemID() {
		return SystemID;
	}
	public void setSystemID(String systemID) {
		SystemID = systemID;
	}
	public ArrayList<String> getUNIIDs()
	{
		return UNIIDs;
	}
	/**
	 * Stores the caller's list by reference, so later changes to that list are seen here.
	 */
	public void setUNIIDs(ArrayList<String> uNIIDs)
	{
		UNIIDs = uNIIDs;
	}
}
