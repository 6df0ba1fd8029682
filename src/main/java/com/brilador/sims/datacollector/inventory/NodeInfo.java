/*
 * Holds the settings for one polled node as plain private fields with getters and setters and no
 * checks. In the shown code, IBMDSInventory reads the system ID, the timeout and the IP address.
 * The system ID keys database rows and queries. The timeout and IP address go to the profile
 * fetch, and the IP address also selects the controller.
 */
package com.brilador.sims.datacollector.inventory;

public class NodeInfo {

    /**
     * Used as SystemID in the key check query and in every SANDBUtil insert made by
     * IBMDSInventory.
     */
    private int nSystemID;
    private int nDeviceID;
    private int nDeviceCategoryID;
    /**
     * Passed unchanged as the timeout of the profile fetch.
     */
    private long lTimeOut;
    private String strRaidName;
    /**
     * Must equal a controller's trimmed primary address or appear in its address list, or
     * modelling fails with no controller match.
     */
    private String strIPAddress;
    private String strUserName;
    private String strPassword;
    private int nScope;
    private boolean bChangeLogReq;
    private String strPollerTypes;

    public String getStrPollerTypes() {
        return strPollerTypes;
    }

    public void setStrPollerTypes(String strPollerTypes) {
        this.strPollerTypes = strPollerTypes;
    }

    public boolean isbChangeLogReq() {
        return bChangeLogReq;
    }

    public void setbChangeLogReq(boolean bChangeLogReq) {
        this.bChangeLogReq = bChangeLogReq;
    }

    public int getnScope() {
        return nScope;
    }

    public void setnScope(int nScope) {
        this.nScope = nScope;
    }

    public int getnDeviceCategoryID() {
        return nDeviceCategoryID;
    }

    public void setnDeviceCategoryID(int nDeviceCategoryID) {
        this.nDeviceCategoryID = nDeviceCategoryID;
    }

    public int getnDeviceID() {
        return nDeviceID;
    }

    public void setnDeviceID(int nDeviceID) {
        this.nDeviceID = nDeviceID;
    }

    public long getlTimeOut() {
        return lTimeOut;
    }

    public void setlTimeOut(long lTimeOut) {
        this.lTimeOut = lTimeOut;
    }

    public String getStrIPAddress() {
        return strIPAddress;
    }

    public void setStrIPAddress(String strIPAddress) {
        this.strIPAddress = strIPAddress;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public int getnSystemID() {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

    public String getStrRaidName() {
        return strRaidName;
    }

    public void setStrRaidName(String strRaidName) {
        this.strRaidName = strRaidName;
    }



}
