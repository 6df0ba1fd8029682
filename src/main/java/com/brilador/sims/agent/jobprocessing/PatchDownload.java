/*
 * Mutable holder for one patch download entry: an id, a download URL and a download location, each
 * with a getter and setter.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * This class includes the id and  location and url .
 */
public class PatchDownload {

    // download id
    int nDownloadID = -1;

    // download url
    String strDownloadURL = "";

    // download location
    String strDownloadLocation = "";

    /**
     * The id starts at -1 and both strings start empty, so an entry never set reads as -1 with
     * empty strings rather than null.
     */
    public int getnDownloadID() {
        return nDownloadID;
    }

    public void setnDownloadID(int nDownloadID) {
        this.nDownloadID = nDownloadID;
    }

    public String getStrDownloadLocation() {
        return strDownloadLocation;
    }

    public void setStrDownloadLocation(String strDownloadLocation) {
        this.strDownloadLocation = strDownloadLocation;
    }

    public String getStrDownloadURL() {
        return strDownloadURL;
    }

    public void setStrDownloadURL(String strDownloadURL) {
        this.strDownloadURL = strDownloadURL;
    }

}
