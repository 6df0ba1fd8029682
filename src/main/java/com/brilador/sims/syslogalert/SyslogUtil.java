/*
 * Reads the UDP server's port from loganalyzer_processmaster, for process type 2 and this probe
 * type.
 */
package com.brilador.sims.syslogalert;

import com.brilador.sims.main.LogAnalyzerMain;

public class SyslogUtil{


	/**
	 * Returns -1 when the query fails or its result does not parse as an integer, so -1 means no
	 * usable port.
	 */
	public static int GetPortForUDPServer()
	{
		int nUDPPort = -1;
		try
		{
			
		   	String strSQL = "Select lpm.Port as OutputValue from loganalyzer_processmaster lpm WHERE lpm.Processtype = 2 and lpm.ProbeType = "+ LogAnalyzerMain.mysqlCon.m_nProbeType;
		   	String strPort = LogAnalyzerMain.mysqlCon.getValueFromQuery(strSQL);
		   	nUDPPort = Integer.parseInt(strPort);
		}
		catch(Exception e)
		{
			LogAnalyzerMain.logger.error("SyslogUtil :: Exception caught in GetUDPPort . Message :  " + e);
		}
		return nUDPPort;
	}
}
