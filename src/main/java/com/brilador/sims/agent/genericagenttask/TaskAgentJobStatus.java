/*
 * Job status for one task agent run on one system, holding per-task GenericTaskStatus entries and
 * a FileInfo list, and shaped for Jackson binding through its getters and setters.
 */
package com.brilador.sims.agent.genericagenttask;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brilador.sims.agent.processengine.inventory.FileInfo;

import java.util.ArrayList;

/**
 * Jackson skips JSON properties that match no accessor instead of failing. The JSON keys follow
 * the accessor names, so renaming getnJobStatus changes the key it binds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAgentJobStatus {

    private int nSystemID;
    private int nTaskID;
    private int nProbeSchedularID;
    private int nJobStatus;
    private String strStatusDesc;
    /**
     * Both lists are null until their setters run, and the setters keep the caller's list rather
     * than a copy.
     */
    private ArrayList<GenericTaskStatus> vecGenericTaskStatus;
    private ArrayList<FileInfo> vecEventData;
      

    /**
     * Package-private; nSystemID and nJobStatus start at -1, the two other IDs start at 0, and the
     * text starts empty.
     */
    TaskAgentJobStatus() {
        nSystemID = -1;
        nTaskID = 0;
        nProbeSchedularID = 0;
        nJobStatus = -1;
        strStatusDesc = "";
    }

    public int getnSystemID() {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

    public int getnTaskID() {
        return nTaskID;
    }

    public void setnTaskID(int nTaskID) {
        this.nTaskID = nTaskID;
    }

    public int getnProbeSchedularID() {
        return nProbeSchedularID;
    }

    public void setnProbeSchedularID(int nProbeSchedularID) {
        this.nProbeSchedularID = nProbeSchedularID;
    }

    public int getnJobStatus() {
        return nJobStatus;
    }

    public void setnJobStatus(int nJobStatus) {
        this.nJobStatus = nJobStatus;
    }

    public String getStrStatusDesc() {
        return strStatusDesc;
    }

    public void setStrStatusDesc(String strStatusDesc) {
        this.strStatusDesc = strStatusDesc;
    }

    public ArrayList<GenericTaskStatus> getVecGenericTaskStatus() {
        return vecGenericTaskStatus;
    }

    public void setVecGenericTaskStatus(ArrayList<GenericTaskStatus> vecGenericTaskStatus) {
        this.vecGenericTaskStatus = vecGenericTaskStatus;
    }

    public ArrayList<FileInfo> getVecEventData() {
        return vecEventData;
    }

    public void setVecEventData(ArrayList<FileInfo> vecEventData) {
        this.vecEventData = vecEventData;
    }

    

}
