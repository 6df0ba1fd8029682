/*
 * Result of one generic task for one system: IDs, status strings and an optional list of detail
 * rows. Its accessors drop the n prefix used by the field names, as in getTaskID for nTaskID.
 */
package com.brilador.sims.agent.genericagenttask;

import java.util.ArrayList;

public class GenerictaskOutputdata {

    private int nTaskID;
    private int nTaskConfigID;
    private int nSystemID;
    private String strStatus;
    private String strStatusDesc;   
    /**
     * Neither constructor sets this list, so it stays null until setGenericDetails is called.
     */
    private ArrayList<DataMap> GenericDetails;

    /**
     * Stores the five values as given, with no null or range checks.
     */
    public GenerictaskOutputdata(int nTaskID, int nTaskConfigID, int nSystemID, String strStatus, String strStatusDesc) {
        this.nTaskID = nTaskID;
        this.nTaskConfigID = nTaskConfigID;
        this.nSystemID = nSystemID;
        this.strStatus = strStatus;
        this.strStatusDesc = strStatusDesc;
    }

    /**
     * Starts IDs at -1 and strings empty, so an unfilled object reads -1 rather than the int
     * default 0, and returns no null status text before a setter runs.
     */
    public GenerictaskOutputdata() {
        strStatus = "";
        strStatusDesc = "";
        nTaskID = -1;
        nTaskConfigID = -1;
        nSystemID = -1;
    }

    public ArrayList<DataMap> getGenericDetails() {
        return GenericDetails;
    }

    public void setGenericDetails(ArrayList<DataMap> GenericDetails) {
        this.GenericDetails = GenericDetails;
    }

    public int getTaskConfigID() {
        return nTaskConfigID;
    }

    public void setTaskConfigID(int nTaskConfigID) {
        this.nTaskConfigID = nTaskConfigID;
    }

    public int getTaskID() {
        return nTaskID;
    }

    public void setTaskID(int nTaskID) {
        this.nTaskID = nTaskID;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrStatusDesc() {
        return strStatusDesc;
    }

    public void setStrStatusDesc(String strStatusDesc) {
        this.strStatusDesc = strStatusDesc;
    }

    public int getSystemID() {
        return nSystemID;
    }

    public void setSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

}
