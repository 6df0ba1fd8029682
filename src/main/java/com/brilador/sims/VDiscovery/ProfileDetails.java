/*
 * Carries connection details for one node: host, credentials, port, three integer settings that
 * stay at -1 until set, a new-node flag and an error message. Nothing is validated; the
 * five-argument constructor fills host, user name, password, port and the flag, leaving every
 * other field at its default.
 */
package com.brilador.sims.VDiscovery;

public class ProfileDetails {

    private String HostName;
    private String UserName;
    private String Password;
    /**
     * Used whenever no port is given, including through the no-argument constructor.
     */
    private int nPort = 8333;
    private int nSystemID = -1;// For nodes in discovery_nodes table
    /**
     * Kept as an int rather than a boolean, so it has a third, unset state of -1 besides whatever
     * values callers store.
     */
    private int nIsSSLEnabled = -1;
    private int nVirtualizationType = -1;
    private boolean bIsNewNode = false;
    private String errorMessage;
    private String strDomainName;

    public String getStrDomainName() {
        return strDomainName;
    }

    public void setStrDomainName(String strDomainName) {
        this.strDomainName = strDomainName;
    }

    public int getNVirtualizationType() {
        return nVirtualizationType;
    }

    public void setNVirtualizationType(int nVirtualizationType) {
        this.nVirtualizationType = nVirtualizationType;
    }

    public int getNIsSSLEnabled() {
        return nIsSSLEnabled;
    }

    public void setNIsSSLEnabled(int nIsSSLEnabled) {
        this.nIsSSLEnabled = nIsSSLEnabled;
    }

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String HostName) {
        this.HostName = HostName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public int getNPort() {
        return nPort;
    }

    public void setNPort(int nPort) {
        this.nPort = nPort;
    }

    /**
     * Passing nPort here overrides the 8333 default; nSystemID, nIsSSLEnabled and
     * nVirtualizationType stay -1.
     */
    public ProfileDetails(String HostName, String UserName, String Password, int nPort, boolean bIsNewNode) {

        this.HostName = HostName;
        this.UserName = UserName;
        this.Password = Password;
        this.nPort = nPort;
        this.bIsNewNode = bIsNewNode;
    }

    public ProfileDetails() {

    }

    public int getNSystemID() {
        return nSystemID;
    }

    public void setNSystemID(int nIndexInDiscovery_nodes) {
        this.nSystemID = nIndexInDiscovery_nodes;
    }

    public boolean getbIsnewNode() {
        return bIsNewNode;
    }

    public void setbIsnewNode(boolean bIsNewNode) {
        this.bIsNewNode = bIsNewNode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
