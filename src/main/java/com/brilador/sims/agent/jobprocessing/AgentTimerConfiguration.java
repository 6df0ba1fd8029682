/*
 * Mutable settings bundle that gathers TimerInfo entries, primary and secondary ProxyDetails
 * lists, primary and secondary server and proxy endpoints, VNC options and a user agent string. It
 * has no logic: each field is written and read only through its own setter and getter, so nothing
 * keeps related fields in step, and readers see whatever the last setter stored. The constructor
 * and one field initializer give a few values defaults; every other string starts null and every
 * other int starts at 0.
 */
package com.brilador.sims.agent.jobprocessing;

import java.util.ArrayList;

public class AgentTimerConfiguration {

    /**
     * The three lists start null. Getters return the stored list itself and setters keep the
     * caller's list, so edits made through either side change this object's state.
     */
    private ArrayList<TimerInfo> timerInfoList;
    /**
     * Proxy details are held twice: as these ProxyDetails lists and as the single primary and
     * secondary proxy fields below. No code here copies one into the other.
     */
    private ArrayList<ProxyDetails> primaryProxies;
    private ArrayList<ProxyDetails> secondaryProxies; 

    /**
     * Primary and secondary settings come in matching pairs. Each side has its own setter, so
     * filling one side leaves the other at its default.
     */
    private String strPrimaryServerIP;
    private String strSecondaryServerIP;
    private String strPrimaryProxyIP;
    private String strSecondaryProxyIP;
    private String strPrimaryProxyUserName;
    private String strSecondaryProxyUserName;
    private String strPrimaryProxyPwd;
    private String strSecondaryProxyPwd;
    private String strCustomMessageVnc;
    private String strInstalledPathVnc;
    private String strPasswordVNC;
    private String strDisplayName;
    
    /**
     * Ports and flags are plain ints with no range check; a port of 70000 or -1 is stored as
     * given.
     */
    private int nPrimaryServerPort;
    private int nSecondaryServerPort;
    private int nPrimaryProxyPort;
    private int nSecondaryProxyPort;
    /**
     * These four start at -1 from the constructor, so an unset value reads -1 rather than the int
     * default 0 that the other ints keep.
     */
    private int nPrimarySSLStatus;
    private int nSecondarySSLStatus;
    private int nProfileID;
    private int nPrimaryServerEnabled;
    private int nSecondaryServerEnabled;
    private int nVncSettingStatus;
    private int nEnableVnc;
    private int nEnableUserAcceptance;
    private int nDefaultActionVnc;
    private int nDisableLocalInput;
    private int nTimeoutVnc;
    /**
     * Starts at 900 from its initializer, which runs before the constructor body;
     * setnVncCollectionTime replaces it with any int.
     */
    private int nVncCollectionTime = 900;
    private int nIsDefaultPassword;
    private int nServerConfigType;
    /**
     * Null until setStrUserAgent is called, since neither the constructor nor an initializer sets
     * it.
     */
    private String strUserAgent;

    public String getStrUserAgent() {
        return strUserAgent;
    }

    public void setStrUserAgent(String strUserAgent) {
        this.strUserAgent = strUserAgent;
    }
    
    /**
     * Returns the live list, or null when setPrimaryProxies was never called, so iterating the
     * result without a null check can throw.
     */
    public ArrayList<ProxyDetails> getPrimaryProxies() {
		return primaryProxies;
	}
	public void setPrimaryProxies(ArrayList<ProxyDetails> primaryProxies) {
		this.primaryProxies = primaryProxies;
	}
	public ArrayList<ProxyDetails> getSecondaryProxies() {
		return secondaryProxies;
	}
	public void setSecondaryProxies(ArrayList<ProxyDetails> secondaryProxies) {
		this.secondaryProxies = secondaryProxies;
	}
	/**
	 * Unlike the SSL and enabled flags, this starts at 0, not -1, because the constructor leaves
	 * it alone.
	 */
	public int getnServerConfigType() {
        return nServerConfigType;
    }
    public void setnServerConfigType(int nServerConfigType) {
        this.nServerConfigType = nServerConfigType;
    }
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

    /**
     * Stored as is; nothing here ties it to nEnableVnc or the other VNC fields.
     */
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
    public int getnTimeoutVnc() {
        return nTimeoutVnc;
    }
    /**
     * Accepts any int, zero or negative included; the class does not relate it to
     * nVncCollectionTime.
     */
    public void setnTimeoutVnc(int nTimeoutVnc) {
        this.nTimeoutVnc = nTimeoutVnc;
    }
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


    public String getStrCustomMessageVnc() {
        return strCustomMessageVnc;
    }
    public void setStrCustomMessageVnc(String strCustomMessageVnc) {
        this.strCustomMessageVnc = strCustomMessageVnc;
    }

    /**
     * The VNC switches are ints rather than booleans, so any value, not only 0 or 1, is kept.
     */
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

    public ArrayList<TimerInfo> getTimerInfoList() {
        return timerInfoList;
    }

    public void setTimerInfoList(ArrayList<TimerInfo> timerInfoList) {
        this.timerInfoList = timerInfoList;
    }

    /**
     * Sets only the four SSL and server-enabled flags; every field that is not named here and has
     * no initializer keeps its type default.
     */
    public AgentTimerConfiguration() {
        nPrimarySSLStatus = -1;
        nSecondarySSLStatus = -1; 
        nPrimaryServerEnabled = -1;
        nSecondaryServerEnabled = -1;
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

    /**
     * Proxy user names and passwords are separate fields for each side, so setting the primary
     * ones leaves the secondary ones null.
     */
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
    /**
     * These proxy ports are separate from the nProxyPort values inside the ProxyDetails lists.
     */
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
