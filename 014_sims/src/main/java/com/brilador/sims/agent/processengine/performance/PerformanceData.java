/*
 * Carries one collected batch for Performance.ProcessPerformanceData: the system and poller IDs,
 * the collection type used in the schema lookup (default 1), and an ordered list of key/value
 * entries.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.processengine.inventory.DataMap;

import java.util.ArrayList;

public class PerformanceData {



    private int nSystemID;
    private int nPollerID;
    private int nDataCollectionType = 1;

    public int getnPollerID() {
        return nPollerID;
    }

    public void setnPollerID(int nPollerID) {
        this.nPollerID = nPollerID;
    }

    public int getnSystemID() {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

    public ArrayList<DataMap> getData() {
        return Data;
    }

    public void setData(ArrayList<DataMap> Data) {
        this.Data = Data;
    }

    public PerformanceData() {
        
    }

    /**
     * Reads and writes the same field as getnSystemID and setnSystemID.
     */
    public int getNSystemID() {
    return nSystemID;
  }

    public void setNSystemID(int nSystemID) {

        this.nSystemID = nSystemID;
        
    }

    /**
     * Starts empty, which makes ProcessPerformanceData skip processing. setData replaces the
     * reference, and entry order matters to the processing.
     */
    private ArrayList <DataMap> Data = new ArrayList<>();

       public int getnDataCollectionType() {
        return nDataCollectionType;
    }

    public void setnDataCollectionType(int nDataCollectionType) {
        this.nDataCollectionType = nDataCollectionType;
    }

    
    
}
