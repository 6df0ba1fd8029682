/*
 * Mutable holder for one queued alert: SystemID, message, Uni_Number and LogMonID, plus the
 * UnificationTemplate whose severity, NotifyID and TicketGenID AlertListProcessThread writes
 * beside them.
 */
package com.brilador.sims.syslogalert;

public class AlertListTemplate
{
	private String SystemID;
	private String AlarmMesg;
	private String Uni_Number;
	private String LogMonID;
	/**
	 * Starts as a fresh template, so getUniTemp is non-null until setUniTemp is given null.
	 */
	UnificationTemplate UniTemp = new UnificationTemplate();	
	public String getUni_Number()
	{
		return Uni_Number;
	}
	public void setUni_Number(String Uni_Number)
	{
		this.Uni_Number = Uni_Number;
	}
	public String getSystemID()
	{
		return SystemID;
	}
	public void setSystemID(String SystemID)
	{
		this.SystemID = SystemID;
	}
	public String getAlarmMesg()
	{
		return AlarmMesg;
	}
	public void setAlarmMesg(String AlarmMesg)
	{
		this.AlarmMesg = AlarmMesg;
	}
	public UnificationTemplate getUniTemp()
	{
		return UniTemp;
	}
	public void setUniTemp(UnificationTemplate uniTemp)
	{
		UniTemp = uniTemp;
	}
	public String getLogMonID()
	{
		return LogMonID;
	}
	public void setLogMonID(String LogMonID)
	{
		this.LogMonID = LogMonID;
	}
}
