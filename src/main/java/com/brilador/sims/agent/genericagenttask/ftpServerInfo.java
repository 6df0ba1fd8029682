/*
 * Carries the settings for one FTP backup job as a mutable bean. These cover the server address,
 * port and login, the source and destination directories, the file-name, extension and size rules,
 * a blacklist string, timing values and the profile, scheduler and job identifiers. Each getter
 * returns its field and each setter stores its value without checks. Every String field starts as
 * an empty string and every number starts at a fixed default, so a new instance returns no nulls
 * until a setter stores one.
 */
package com.brilador.sims.agent.genericagenttask;

public class ftpServerInfo 
{	
	private String strFtpServerIP="";
	private String strftpServerUserName="";
	private String strftpServerPwd="";
	private String strBackupDirectory="";
	/**
	 * The blacklist is kept as one String; this class never splits or parses it.
	 */
	private String strBlacklist="";
	private int nIsInitialBackup=0;
	/**
	 * nSchedulingTime and nBackupPathcheckTime both start at 900, and callers that never set them
	 * get that value.
	 */
	private int nSchedulingTime=900;
	/**
	 * Defaults to 21, the well-known FTP control port, so only a server on another port needs
	 * setnFtpServerPort.
	 */
	private int nFtpServerPort=21;
	private int nBackupPathcheckTime=900;
	/**
	 * nProfileid is the only field with a negative default, -1. Every other int field starts at 0,
	 * 21 or 900.
	 */
	private int nProfileid=-1;
	private int nBackupType=0;
	private int nDestinationType=0;
	private int	nIsFilePathAllowedFromAgent=0;
	private String strDestinationDirectory="";
	/**
	 * The three rule strings are stored exactly as given; this class does not interpret or check
	 * them.
	 */
	private String strFileNameRule="";
	private String strExtensionRule="";
	private String strSizeRule="";
	/**
	 * lSchedularID and lJobID are long, so identifiers above Integer.MAX_VALUE fit; both start at
	 * 0.
	 */
	private long lSchedularID=0;
	private int nIsUserDefinedBackup=0;
	private long lJobID=0 ;
	private String strProfileName="";
	
	public int getnIsFilePathAllowedFromAgent() {
		return nIsFilePathAllowedFromAgent;
	}
	public void setnIsFilePathAllowedFromAgent(int nIsFilePathAllowedFromAgent) {
		this.nIsFilePathAllowedFromAgent = nIsFilePathAllowedFromAgent;
	}
	public int getnSchedulingTime() {
		return nSchedulingTime;
	}
	public void setnSchedulingTime(int nSchedulingTime) {
		this.nSchedulingTime = nSchedulingTime;
	}
	public String getStrBackupDirectory() {
		return strBackupDirectory;
	}
	public void setStrBackupDirectory(String strBackupDirectory) {
		this.strBackupDirectory = strBackupDirectory;
	}
	public int getnFtpServerPort() {
		return nFtpServerPort;
	}
	public void setnFtpServerPort(int nFtpServerPort) {
		this.nFtpServerPort = nFtpServerPort;
	}
	public String getStrFtpServerIP() {
		return strFtpServerIP;
	}
	public void setStrFtpServerIP(String strFtpServerIP) {
		this.strFtpServerIP = strFtpServerIP;
	}
	public String getStrftpServerPwd() {
		return strftpServerPwd;
	}
	public void setStrftpServerPwd(String strftpServerPwd) {
		this.strftpServerPwd = strftpServerPwd;
	}
	public String getStrftpServerUserName() {
		return strftpServerUserName;
	}
	public void setStrftpServerUserName(String strftpServerUserName) {
		this.strftpServerUserName = strftpServerUserName;
	}
	public String getStrBlacklist() {
		return strBlacklist;
	}
	public void setStrBlacklist(String strBlacklist) {
		this.strBlacklist = strBlacklist;
	}
	public int getnIsInitialBackup() {
		return nIsInitialBackup;
	}
	public void setnIsInitialBackup(int nIsInitialBackup) {
		this.nIsInitialBackup = nIsInitialBackup;
	}
	public int getnBackupPathcheckTime() {
		return nBackupPathcheckTime;
	}
	public void setnBackupPathcheckTime(int nBackupPathcheckTime) {
		this.nBackupPathcheckTime = nBackupPathcheckTime;
	}
	public int getnProfileid() {
		return nProfileid;
	}
	public void setnProfileid(int nProfileid) {
		this.nProfileid = nProfileid;
	}
	public int getnBackupType() {
		return nBackupType;
	}
	public void setnBackupType(int nBackupType) {
		this.nBackupType = nBackupType;
	}
	public int getnDestinationType() {
		return nDestinationType;
	}
	public void setnDestinationType(int nDestinationType) {
		this.nDestinationType = nDestinationType;
	}
	public String getStrDestinationDirectory() {
		return strDestinationDirectory;
	}
	public void setStrDestinationDirectory(String strDestinationDirectory) {
		this.strDestinationDirectory = strDestinationDirectory;
	}
	
	public String getStrExtensionRule() {
		return strExtensionRule;
	}
	public void setStrExtensionRule(String strExtensionRule) {
		this.strExtensionRule = strExtensionRule;
	}
	public String getStrFileNameRule() {
		return strFileNameRule;
	}
	public void setStrFileNameRule(String strFileNameRule) {
		this.strFileNameRule = strFileNameRule;
	}
	public String getStrSizeRule() {
		return strSizeRule;
	}
	public void setStrSizeRule(String strSizeRule) {
		this.strSizeRule = strSizeRule;
	}
	public int getnIsUserDefinedBackup() {
		return nIsUserDefinedBackup;
	}
	public void setnIsUserDefinedBackup(int nIsUserDefinedBackup) {
		this.nIsUserDefinedBackup = nIsUserDefinedBackup;
	}
	public String getStrProfileName() {
		return strProfileName;
	}
	public void setStrProfileName(String strProfileName) {
		this.strProfileName = strProfileName;
	}
	public long getlJobID() {
		return lJobID;
	}
	public void setlJobID(long lJobID) {
		this.lJobID = lJobID;
	}
	/**
	 * Package-private, so only classes in com.brilador.sims.agent.genericagenttask can create
	 * instances. The job id is 0 after construction either way, because the field initializer
	 * already sets it.
	 */
	ftpServerInfo()
	{
		lJobID= 0;
	}
	public long getlSchedularID() {
		return lSchedularID;
	}
	public void setlSchedularID(long lSchedularID) {
		this.lSchedularID = lSchedularID;
	}
	
	
	
}
