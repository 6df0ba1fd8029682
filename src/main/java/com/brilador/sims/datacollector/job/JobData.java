/*
 * Plain holder for one queued job: its id and type, which CLIJob switches on, plus the target
 * node, priority, inventory types and parameters.
 */
package com.brilador.sims.datacollector.job;

import com.brilador.sims.datacollector.inventory.NodeInfo;

import java.util.ArrayList;

public class JobData 
{
    public long lJobID;
    public long lJobTypeID;
    public long lPriority;
    public long lDCType;
    public int nOrder;
    public String strInventoryTypes; //comma seperated Inventory types
    public NodeInfo objNodeInfo;
    public ArrayList<JobParamValues> objParamValues;
}
