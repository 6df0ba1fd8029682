/*
 * Dispatcher that sizes a ThreadPool from the LOGANALYZER_SYSLOG_THREADPOOLCOUNT setting. Then,
 * every 5 seconds, it hands the pool a new AlertGen whenever UDPServer.AlertMessageQueue is
 * non-empty.
 */
package com.brilador.sims.syslogalert;

import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.ThreadManager.ThreadPool;

public class SyslogAlert extends Thread
{
	@ Override
	public void run() 
	{
		int SyslogThreadCount = 1;
		try
		{
			try
			{
				String strThreadCount = LogAnalyzerMain.mysqlCon.getConfigSettingValue("LOGANALYZER_SYSLOG_THREADPOOLCOUNT");
		    	// A value below 2, a missing setting or unparsable text keeps the default of one
		    	// thread; a setting of 4 gives four threads.
		    	if (Integer.parseInt(strThreadCount) > SyslogThreadCount)
		    	{
		    		SyslogThreadCount = Integer.parseInt(strThreadCount);
		    	}
			}
			catch(Exception ex)
			{
				LogAnalyzerMain.logger.error("SyslogAlert :: Exception caught. Message :  " + ex);
			}
			try
			{
				ThreadPool thThreadPool = new ThreadPool(SyslogThreadCount);
				while(true)
				{
					if (UDPServer.AlertMessageQueue.size() > 0)
				   	{
						// At most one AlertGen is assigned per 5-second tick, however long the
						// queue is.
						AlertGen AlertGenerator =  new AlertGen();
						thThreadPool.assign(AlertGenerator);
				   	}
					try
					{
						Thread.sleep(5000);
					}
					catch(Exception e)
					{
						LogAnalyzerMain.logger.error("SyslogAlert :: Exception caught. Message :  " + e);
					}
		   		}
			}
			catch(Exception e)
			{
				 LogAnalyzerMain.logger.error("SyslogAlert :: Exception caught. Message :  " + e);
			}
		}
		catch(Exception e)
		{
			 LogAnalyzerMain.logger.error("SyslogAlert :: Exception caught. Message :  " + e);
		}
	}
}
