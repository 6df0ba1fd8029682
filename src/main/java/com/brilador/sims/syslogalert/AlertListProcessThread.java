/*
 * Background loop that moves queued alerts from the shared AlertListQueue into the database, about
 * once a second and at most 200 per multi-row INSERT. Each pass first reads ac_keys.StatusKey for
 * this site to pick the target table. It then takes alerts from the head of the queue and renders
 * each as one values tuple through toSqlLiteral. If executeSQL reports -1, the taken alerts go
 * back to the head of the queue, so queue order is kept.
 */
package com.brilador.sims.syslogalert;

import com.brilador.sims.main.LogAnalyzerMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertListProcessThread extends Thread
{
	/**
	 * Shared synchronized list used as a FIFO: run removes at index 0 and restores an unwritten
	 * batch at index 0.
	 */
	public static List<AlertListTemplate> AlertListQueue = Collections.synchronizedList(new ArrayList<AlertListTemplate> ());
	public void run() 
	{
		try
		{
			while(true)
			{	
				try
				{
					if (AlertListQueue.size() > 0)
					{
						String TableName = "AlertList";
						try
						{
							String strSQL = "Select ak.StatusKey as OutputValue from ac_keys ak where siteID = "+LogAnalyzerMain.mysqlCon.m_nSiteID+";";
							String AlarmCorEnabled = LogAnalyzerMain.mysqlCon.getValueFromQuery(strSQL);
							// Only the text "1", in any letter case, selects ac_Alertlist; null,
							// any other value or a failed query keeps AlertList.
							if (AlarmCorEnabled != null && AlarmCorEnabled.equalsIgnoreCase("1"))
							{
								TableName = "ac_Alertlist";
							}
						}
						catch(Exception e)
						{
							LogAnalyzerMain.logger.error("AlertListProcessThread :: Exception caught in check for Alarm correlation feature . Message :  " + e);					
						}
						String InsertSQL = "Insert into "+TableName+" (ThresholdNumber, SystemID, AlertSent, PollID, TimePeriod, AlertMessage,  AlertType, NotifyID, TicketGenID, Uni_Number, AppLogID) values ";
						int nCount = 0;
						// Batch cap: with 350 queued, this pass takes 200 and the next pass takes
						// 150.
						if (AlertListQueue.size() > 200)
						{
							nCount = 200;
						}
						else
						{
							nCount = AlertListQueue.size();
						}
						String AlertListValues = "";
						List<AlertListTemplate> TakenAlerts = new ArrayList<AlertListTemplate>();
						for (int nIndex = 0; nIndex < nCount; nIndex++)
						{
							try{
								String TempSQL = "";
								// The alert leaves the queue before it is formatted, so one that
								// throws below is logged and lost rather than retried.
								AlertListTemplate ALTemplate = AlertListQueue.remove(0);	
								TempSQL = TempSQL +"( 0, ";
								TempSQL  = TempSQL + toSqlLiteral(ALTemplate.getSystemID())+", ";
								// Fixed values for ThresholdNumber, AlertSent and PollID, with
								// TimePeriod taken from the database clock.
								TempSQL = TempSQL +"0, 16, now(), ";
								// escape the message so it stays inside its SQL string literal
								String AlarmMesg = String.valueOf(ALTemplate.getAlarmMesg());
								// String.valueOf turns a null message into the text null, so the
								// row gets 'null' rather than SQL NULL.
								TempSQL = TempSQL + toSqlLiteral(AlarmMesg) + ", ";
								
								TempSQL = TempSQL + ALTemplate.getUniTemp().getOutputAlertSeverity() + ", ";
								TempSQL = TempSQL + ALTemplate.getUniTemp().getNotifyID() + ", ";
								TempSQL = TempSQL + ALTemplate.getUniTemp().getTicketGenID() + ", ";
								TempSQL = TempSQL + toSqlLiteral(ALTemplate.getUni_Number()) + ", ";
								TempSQL = TempSQL + toSqlLiteral(ALTemplate.getLogMonID());
								TempSQL = TempSQL + " ),";
								AlertListValues = AlertListValues + TempSQL;	
								TakenAlerts.add(ALTemplate);
							}
							catch(Exception e)
							{
								LogAnalyzerMain.logger.error("AlertListProcessThread :: Exception caught in inner for loop . Message :  " + e);					
							}

						}
						
						if (AlertListValues.endsWith(","))
						{
							AlertListValues = AlertListValues.substring(0,AlertListValues.length()-1);
						}
						InsertSQL = InsertSQL + AlertListValues +";";
						
						if (nCount > 0)
						{
							// -1: the connection check failed and nothing was written, so the
							// alerts go back to the head of the queue for the next pass.
							if (LogAnalyzerMain.mysqlCon.executeSQL(InsertSQL) == -1)
							{
								AlertListQueue.addAll(0, TakenAlerts);
							}
						}
						
					}
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					LogAnalyzerMain.logger.error("AlertListProcessThread :: Exception caught. Message :  " + e);

				}
			}
		}
		catch(Exception e)
		{
			LogAnalyzerMain.logger.error("AlertListProcessThread :: Exception caught. Message :  " + e);
		}
	}

	/**
	 * Builds a quoted SQL string literal. Null gives unquoted NULL; otherwise backslashes and
	 * single quotes are each doubled, so it's becomes 'it''s'.
	 */
	private static String toSqlLiteral(String value)
	{
		if (value == null)
		{
			return "NULL";
		}
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
