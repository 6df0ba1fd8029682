/*
 * Mutable bean for one custom-log record: LogMonID, title, server, application name, time stamp,
 * description and search string, plus a list of UNIIDs.
 */
package com.brilador.sims.syslogalert;

import java.util.ArrayList;

public class CustomLogTemplate
{
	private String LogMonID = "";
	private String Title = "";
	private String Server = "";
	private String ApplicationName = "";
	private String TimeStamp = "";
	private String Description = "";
	private String SearchString  = "";
	/**
	 * Unlike the string fields, which start as "", this stays null until setUNIIDs is called.
	 */
	private ArrayList<String> UNIIDs;
	public String getLogMonID()
	{
		return LogMonID;
	}
	public void setLogMonID(String logMonID)
	{
		LogMonID = logMonID;
	}
	public String getTitle()
	{
		return Title;
	}
	public void setTitle(String Title)
	{
		this.Title = Title;
	}
	public String getServer()
	{
		return Server;
	}
	public void setServer(String Server)
	{
		this.Server = Server;
	}
	public String getApplicationName()
	{
		return ApplicationName;
	}
	public void setApplicationName(String ApplicationName)
	{
		this.ApplicationName = ApplicationName;
	}
	public String getTimeStamp()
	{
		return TimeStamp;
	}
	public void setTimeStamp(String TimeStamp)
	{
		this.TimeStamp = TimeStamp;
	}
	public String getDescription()
	{
		return Description;
	}
	public void setDescription(String Description)
	{
		this.Description = Description;
	}
	public String getSearchString()
	{
		return SearchString;
	}
	public void setSearchString(String searchString)
	{
		SearchString = searchString;
	}
	public ArrayList<String> getUNIIDs()
	{
		return UNIIDs;
	}
	/**
	 * Keeps the given list itself, not a copy, so the caller's later changes show through
	 * getUNIIDs.
	 */
	public void setUNIIDs(ArrayList<String> uNIIDs)
	{
		UNIIDs = uNIIDs;
	}
}
