/*
 * Carries one event-log file's upload state for a system. EventLog.UpdateAgentUploadInfo reads it
 * field by field to build its UPDATE. Setters store values unchanged, with no quote stripping and
 * no null handling.
 */
package com.brilador.sims.agent.processengine.eventlog;

public class AgentUploadInfo {
	private int nSystemID;
	private int nStatus;
	/**
	 * UpdateAgentUploadInfo treats only 1 as the start case. Any other value, not just 0, takes
	 * the finished path that writes Uploadedtime and ProcessStatus.
	 */
	private int nInProcess;//1-start; 0-stop
	private String strTime;
	private String strChecksum;
	private int nRetryCount;
	private String strFileName;
	private String strServerPath;
	
	public int getnSystemID() {
		return nSystemID;
	}
	public void setnSystemID(int nSystemID) {
		this.nSystemID = nSystemID;
	}
	public int getnStatus() {
		return nStatus;
	}
	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	public int getnInProcess() {
		return nInProcess;
	}
	public void setnInProcess(int nInProcess) {
		this.nInProcess = nInProcess;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public String getStrChecksum() {
		return strChecksum;
	}
	public void setStrChecksum(String strChecksum) {
		this.strChecksum = strChecksum;
	}
	public int getnRetryCount() {
		return nRetryCount;
	}
	public void setnRetryCount(int nRetryCount) {
		this.nRetryCount = nRetryCount;
	}
	public String getStrFileName() {
		return strFileName;
	}
	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	public String getStrServerPath() {
		return strServerPath;
	}
	public void setStrServerPath(String strServerPath) {
		this.strServerPath = strServerPath;
	}
	
}
