/*
 * Mutable bean for one syslog message: severity, facility, time stamp, message and host as strings
 * that start as "", plus a list of UNIIDs that stays null until set.
 */
package com.brilador.sims.syslogalert;

import java.util.ArrayList;

public class SyslogTemplate
{
	private String Severity = "";
	private String Facility = "";
	private String TimeStamp = "";
	private String Message = "";
	private String Host = "";
	private ArrayList<String> UNIIDs;
	public String getHost()
	{
		return Host;
	}
	public void setHost(String Host)
	{
		this.Host = Host;
	}
	public String getSeverity()
	{
		return Severity;
	}
	public void setSeverity(String Severity)
	{
		this.Severity = Severity;	
	}
	public String getFacility()
	{
		return Facility;
	}
	public void setFacility(String Facility)
	{
		this.Facility = Facility;	
	}
	
	public String getTimeStamp() 
	{
		return TimeStamp;
	}  
	public void setTimeStamp(String TimeStamp)
	{
		this.TimeStamp = TimeStamp;
	}

	public String getMessage()
	{
		return Message;
	}
	public void setMessage(String Message)
	{
		this.Message = Message;
	}
	
	public ArrayList<String> getUNIIDs()
	{
		return UNIIDs;
	}
	/**
	 * Keeps the caller's list by reference, not a copy, so later changes to it show through
	 * getUNIIDs.
	 */
	public void setUNIIDs(ArrayList<String> uNIIDs)
	{
		UNIIDs = uNIIDs;
	}
}
