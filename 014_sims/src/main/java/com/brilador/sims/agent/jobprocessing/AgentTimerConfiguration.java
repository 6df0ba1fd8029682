/*
 * Holds one agent's timer and connection settings as a mutable bean: a list of TimerInfo entries,
 * primary and secondary server and proxy endpoints with their login details, and a group of VNC
 * settings. Every public member is a getter/setter pair over a private field, and no setter checks
 * its input, so null strings or negative ports are stored as given. Only the constructor and the
 * field initializers set starting values, and code that fills the object may call the setters in
 * any order.
 */
package com.brilador.sims.agent.jobprocessing;

import java.util.ArrayList;

public class AgentTimerConfiguration {
	
	
	/**
	 * nServerConfigType has no initializer and the constructor does not touch it, so this getter
	 * returns 0 until the setter is called.
	 */
	public int getnServerConfigType() {
		return nServerConfigType;
	}
	public void setnServerConfigType(int nServerConfigType) {
		this.nServerConfigType = nServerConfigType;
	}
	/*The fields for vnc configuration*/
	private String strInstalledPathVnc;
	public String getStrInstalledPathVnc() {
		return strInstalledPathVnc;
	}
	public void setStrInstalledPathVnc(String strInstalledPathVnc) {
		this.strInstalledPathVnc = strInstalledPathVnc;
	}
	public String getStrDisplayName() {
		return strDisplayName;
	}
	public void setStrDisplayName(String strDisplayName) {
		this.strDisplayName = strDisplayName;
	}
	private String strDisplayName;
	public int getnVncSettingStatus() {
		return nVncSettingStatus;
	}
	public void setnVncSettingStatus(int nVncSettingStatus) {
		this.nVncSettingStatus = nVncSettingStatus;
	}
	public String getStrPasswordVNC() {
		return strPasswordVNC;
	}
	public void setStrPasswordVNC(String strPasswordVNC) {
		this.strPasswordVNC = strPasswordVNC;
	}
	
	/**
	 * nTimeoutVnc starts at 0, so a caller that never sets it reads 0.
	 */
	public int getnTimeoutVnc() {
		return nTimeoutVnc;
	}
	public void setnTimeoutVnc(int nTimeoutVnc) {
		this.nTimeoutVnc = nTimeoutVnc;
	}
	/**
	 * nVncCollectionTime is the only VNC int field with a non-zero start: it returns 900 until a
	 * setter replaces it.
	 */
	public int getnVncCollectionTime() {
		return nVncCollectionTime;
	}
	public void setnVncCollectionTime(int nVncCollectionTime) {
		this.nVncCollectionTime = nVncCollectionTime;
	}
	public int getnIsDefaultPassword() {
		return nIsDefaultPassword;
	}
	public void setnIsDefaultPassword(int nIsDefaultPassword) {
		this.nIsDefaultPassword = nIsDefaultPassword;
	}
	
	private String strPasswordVNC;
	public String getStrCustomMessageVnc() {
		return strCustomMessageVnc;
	}
	public void setStrCustomMessageVnc(String strCustomMessageVnc) {
		this.strCustomMessageVnc = strCustomMessageVnc;
	}
	
	private String strCustomMessageVnc;
	
	public int getnEnableVnc() {
		return nEnableVnc;
	}
	public void setnEnableVnc(int nEnableVnc) {
		this.nEnableVnc = nEnableVnc;
	}
	public int getnEnableUserAcceptance() {
		return nEnableUserAcceptance;
	}
	public void setnEnableUserAcceptance(int nEnableUserAcceptance) {
		this.nEnableUserAcceptance = nEnableUserAcceptance;
	}
	public int getnDefaultActionVnc() {
		return nDefaultActionVnc;
	}
	public void setnDefaultActionVnc(int nDefaultActionVnc) {
		this.nDefaultActionVnc = nDefaultActionVnc;
	}
	public int getnDisableLocalInput() {
		return nDisableLocalInput;
	}
	public void setnDisableLocalInput(int nDisableLocalInput) {
		this.nDisableLocalInput = nDisableLocalInput;
	}
	public int getnPrimaryServerEnabled() {
		return nPrimaryServerEnabled;
	}
	public void setnPrimaryServerEnabled(int nPrimaryServerEnabled) {
		this.nPrimaryServerEnabled = nPrimaryServerEnabled;
	}
	public int getnSecondaryServerEnabled() {
		return nSecondaryServerEnabled;
	}
	public void setnSecondaryServerEnabled(int nSecondaryServerEnabled) {
		this.nSecondaryServerEnabled = nSecondaryServerEnabled;
	}
	public int getnProfileID() {
		return nProfileID;
	}
	public void setnProfileID(int nProfileID) {
		this.nProfileID = nProfileID;
	}
	public int getnPrimarySSLStatus() {
		return nPrimarySSLStatus;
	}
	public void setnPrimarySSLStatus(int nPrimarySSLStatus) {
		this.nPrimarySSLStatus = nPrimarySSLStatus;
	}
	public int getnSecondarySSLStatus() {
		return nSecondarySSLStatus;
	}
	public void setnSecondarySSLStatus(int nSecondarySSLStatus) {
		this.nSecondarySSLStatus = nSecondarySSLStatus;
	}
	
	/**
	 * Sets the two SSL-status fields and the two server-enabled fields to -1. The other int fields
	 * start at 0, or 900 for the collection time. Until a setter runs, callers reading these four
	 * fields see -1, which is distinct from an explicit 0.
	 */
	public AgentTimerConfiguration()
	{
		nPrimarySSLStatus=-1;
		nSecondarySSLStatus=-1;
		nPrimaryServerEnabled=-1;
		nSecondaryServerEnabled=-1;
	}
	
	/**
	 * timerInfoList has no initializer and the constructor leaves it alone, so getTimerInfoList
	 * returns null until setTimerInfoList is called; callers must check for null before iterating.
	 */
	private ArrayList<TimerInfo>timerInfoList;
	/**
	 * The server and proxy strings have no initializers, so each getter returns null until its
	 * setter runs.
	 */
	private String strPrimaryServerIP;
	private String strSecondaryServerIP;
	private String strPrimaryProxyIP;
	private String strSecondaryProxyIP;
	private String strPrimaryProxyUserName;
	private String strSecondaryProxyUserName;
	private String strPrimaryProxyPwd;
	private String strSecondaryProxyPwd;
	/**
	 * The four port fields start at 0 and are never defaulted to a real port.
	 */
	private int nPrimaryServerPort;
	private int nSecondaryServerPort;
	private int nPrimaryProxyPort;
	private int nSecondaryProxyPort;
	private int nPrimarySSLStatus;
	private int nSecondarySSLStatus;
	private int nProfileID;
	private int nPrimaryServerEnabled;
	private int nSecondaryServerEnabled;
	/**
	 * These VNC flags and the timeout start at 0, and the collection time starts at 900. They
	 * apply even if the VNC setters are never called.
	 */
	private int nVncSettingStatus=0;
	private int nEnableVnc=0;
	private int nEnableUserAcceptance=0;
	private int nDefaultActionVnc=0;
	private int nDisableLocalInput=0;
	private int nTimeoutVnc=0;
	private int nVncCollectionTime=900;
	private int nIsDefaultPassword=0;
	private int nServerConfigType;
	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through the result
	 * changes this configuration.
	 */
	public ArrayList<TimerInfo> getTimerInfoList() {
		return timerInfoList;
	}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up
	 * here too.
	 */
	public void setTimerInfoList(ArrayList<TimerInfo> timerInfoList) {
		this.timerInfoList = timerInfoList;
	}
	public String getStrPrimaryServerIP() {
		return strPrimaryServerIP;
	}
	public void setStrPrimaryServerIP(String strPrimaryServerIP) {
		this.strPrimaryServerIP = strPrimaryServerIP;
	}
	public String getStrSecondaryServerIP() {
		return strSecondaryServerIP;
	}
	public void setStrSecondaryServerIP(String strSecondaryServerIP) {
		this.strSecondaryServerIP = strSecondaryServerIP;
	}
	public String getStrPrimaryProxyIP() {
		return strPrimaryProxyIP;
	}
	public void setStrPrimaryProxyIP(String strPrimaryProxyIP) {
		this.strPrimaryProxyIP = strPrimaryProxyIP;
	}
	public String getStrSecondaryProxyIP() {
		return strSecondaryProxyIP;
	}
	public void setStrSecondaryProxyIP(String strSecondaryProxyIP) {
		this.strSecondaryProxyIP = strSecondaryProxyIP;
	}
	public String getStrPrimaryProxyUserName() {
		return strPrimaryProxyUserName;
	}
	public void setStrPrimaryProxyUserName(String strPrimaryProxyUserName) {
		this.strPrimaryProxyUserName = strPrimaryProxyUserName;
	}
	public String getStrSecondaryProxyUserName() {
		return strSecondaryProxyUserName;
	}
	public void setStrSecondaryProxyUserName(String strSecondaryProxyUserName) {
		this.strSecondaryProxyUserName = strSecondaryProxyUserName;
	}
	public String getStrPrimaryProxyPwd() {
		return strPrimaryProxyPwd;
	}
	public void setStrPrimaryProxyPwd(String strPrimaryProxyPwd) {
		this.strPrimaryProxyPwd = strPrimaryProxyPwd;
	}
	public String getStrSecondaryProxyPwd() {
		return strSecondaryProxyPwd;
	}
	public void setStrSecondaryProxyPwd(String strSecondaryProxyPwd) {
		this.strSecondaryProxyPwd = strSecondaryProxyPwd;
	}
	public int getnPrimaryServerPort() {
		return nPrimaryServerPort;
	}
	public void setnPrimaryServerPort(int nPrimaryServerPort) {
		this.nPrimaryServerPort = nPrimaryServerPort;
	}
	public int getnSecondaryServerPort() {
		return nSecondaryServerPort;
	}
	public void setnSecondaryServerPort(int nSecondaryServerPort) {
		this.nSecondaryServerPort = nSecondaryServerPort;
	}
	public int getnPrimaryProxyPort() {
		return nPrimaryProxyPort;
	}
	public void setnPrimaryProxyPort(int nPrimaryProxyPort) {
		this.nPrimaryProxyPort = nPrimaryProxyPort;
	}
	public int getnSecondaryProxyPort() {
		return nSecondaryProxyPort;
	}
	public void setnSecondaryProxyPort(int nSecondaryProxyPort) {
		this.nSecondaryProxyPort = nSecondaryProxyPort;
	}
	
	
	
}
