/*
 * Runs one queued job on a worker thread. For the data-collection job type it marks the job
 * started in jobdetails, runs a CLIInventory collection for the job's node, records
 * JOB_STATUS_SUCCESS for the job, and, unless the collection returns -3, stores the node's
 * hardware inventory data-collection status. UpdateJobStatus writes the jobdetails row for a
 * status code, and for the two end states it also removes the job's probescheduledetail rows and
 * stamps FinishedTime. DeleteProbeSchedulerDetail is public and static because performance
 * collection also calls it, with task type 2.
 */
package com.brilador.sims.datacollector.job;

import com.brilador.sims.datacollector.inventory.CLIInventory;
import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.dbi.DBConnection;

public class CLIJob implements Runnable
{
    /**
     * Status codes written to jobdetails.Status; SUCCESS and FAILED are the end states that
     * trigger cleanup in UpdateJobStatus.
     */
    public static final int JOB_STATUS_NEW = 0; 
    public static final int JOB_STATUS_QUEUED = 2; 
    public static final int JOB_STATUS_STARTED = 3; 
    public static final int JOB_STATUS_SUCCESS = 1; 
    public static final int JOB_STATUS_FAILED = -1; 
    
    /**
     * The only job type ProcessJob acts on; any other type falls to the default branch and does
     * nothing.
     */
    private final int CLI_DATA_COLLECTION = 18001;
    
    /**
     * Values stored in probescheduledetail.TaskTypeID; they select the branch in
     * DeleteProbeSchedulerDetail.
     */
    private static final int TASK_TYPE_ID_JOBS = 3;
    private static final int TASK_TYPE_ID_PDC = 2;
    
    /**
     * The int form goes to UpdateDCStatusBasedOnInventoryType; the string form becomes the
     * MonitoringID list when job rows are deleted from probescheduledetail.
     */
    private final int HARDWAREINVENTORY = 1; 
    private final String HARDWARE_INVENTORY = "1";
    
    
    private JobData objJobInfo; 

    public CLIJob(JobData objJobInfo) 
    {
        try
        {
            this.objJobInfo = objJobInfo; 
        }
        catch(Exception ex)
        {
            CLIDataCollector.logger.error("CLIInventory:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
    }
    
    public void run() 
    {
        ProcessJob(objJobInfo); 
    }
    
    void ProcessJob(JobData objJob)
    {
        // The long type id is cast to int for the switch, so a value outside int range is
        // truncated before it is matched.
        switch((int)objJob.lJobTypeID)
        {
            case CLI_DATA_COLLECTION:
                // STARTED is written before collecting so the row gets LastAttemptTime even if the
                // collection runs long or throws.
                UpdateJobStatus(objJob.lJobID, JOB_STATUS_STARTED, "", HARDWARE_INVENTORY);
                CLIInventory objCLIInventory = new CLIInventory(objJob.objNodeInfo);
                int nCollectionStatus = objCLIInventory.inventory();
                
                // Collection result codes map to data-collection status: 1 gives 1, -1 gives -1,
                // -3 writes no status, and any other value gives -2.
                if(nCollectionStatus == 1)
                {
                    UpdateJobStatus(objJob.lJobID, JOB_STATUS_SUCCESS, "", HARDWARE_INVENTORY);
                    //Update the DataCollection status
                    CLIInventory.UpdateDCStatusBasedOnInventoryType(objJob.objNodeInfo.getnSystemID(), HARDWAREINVENTORY, 1, true, "");
                }
                else if(nCollectionStatus == -1)
                {
                    UpdateJobStatus(objJob.lJobID, JOB_STATUS_SUCCESS, "", HARDWARE_INVENTORY);
                    CLIInventory.UpdateDCStatusBasedOnInventoryType(objJob.objNodeInfo.getnSystemID(), HARDWAREINVENTORY, -1, true, "");
                }
                else if(nCollectionStatus == -3)
                {
                    // job is closed without updating the data collection status
                    UpdateJobStatus(objJob.lJobID, JOB_STATUS_SUCCESS, "", HARDWARE_INVENTORY);
                }
                else
                {
                    UpdateJobStatus(objJob.lJobID, JOB_STATUS_SUCCESS, "", HARDWARE_INVENTORY);
                    CLIInventory.UpdateDCStatusBasedOnInventoryType(objJob.objNodeInfo.getnSystemID(), HARDWAREINVENTORY, -2, true, "");
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns 1 in every path. Example: job 42 with SUCCESS and empty strError sets Status 1 and
     * "Job completed successfully." with FinishedTime for jobid 42 in this site, deletes
     * probescheduledetail rows with ProbeSchedulerID 42, task type 3 and MonitoringID in (1), then
     * stamps FinishedTime again.
     */
    int UpdateJobStatus(long lJobID, int nJobStatus, String strError, String strInventoryTypes)
    {
        String strSQL = null;
        int nIsEndStateForAutomation = 0;
        
        // The SQL is built only when no description is given; ProcessJob passes an empty string on
        // every call, so its calls take this branch.
        if(strError.length() <= 0)
        {
            switch(nJobStatus)
            {
                case CLIJob.JOB_STATUS_NEW:
                    strError = "Job is posted.";
                    break;
                case CLIJob.JOB_STATUS_QUEUED:
                    strError = "Job is queued.";
                    break;
                case CLIJob.JOB_STATUS_STARTED:
                    strError = "Job processing started.";
                    break;
                case CLIJob.JOB_STATUS_SUCCESS:
                    strError = "Job completed successfully.";
                    nIsEndStateForAutomation = 1;
                    break;
                case CLIJob.JOB_STATUS_FAILED:
                    strError = "Job failed.";
                    nIsEndStateForAutomation = 1;
                    break;
            }
        
            // End states stamp FinishedTime, STARTED stamps LastAttemptTime, and other codes
            // change only status and text.
            if(nJobStatus == CLIJob.JOB_STATUS_SUCCESS || nJobStatus == CLIJob.JOB_STATUS_FAILED)
            {
                strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strError + "\", ErrorLookupID = 0, FinishedTime = now() " +
                         "where jobid =   " + lJobID + " and SiteID = " + DBConnection.nSiteID;
            }
            else if(nJobStatus == CLIJob.JOB_STATUS_STARTED)
            {
                strSQL = "update jobdetails set Status = " + nJobStatus + ", LastAttemptTime = now(), StatusDescription = \"" + strError + "\", ErrorLookupID = 0 " +
                         "where jobid =   " + lJobID + " and SiteID = " + DBConnection.nSiteID;
            }
            else
            {
                strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strError + "\", ErrorLookupID = 0 " +
                         "where jobid =   " + lJobID + " and SiteID = " + DBConnection.nSiteID;
            }
        }
        
        CLIDataCollector.executeSQL(strSQL);
        
        //Delete record from probescheduledetail
        if(nJobStatus == CLIJob.JOB_STATUS_FAILED || nJobStatus == CLIJob.JOB_STATUS_SUCCESS)
        {
            DeleteProbeSchedulerDetail(lJobID, TASK_TYPE_ID_JOBS, strInventoryTypes);
        }

        // Set only by the SUCCESS and FAILED cases above, so it is set only when strError came in
        // empty.
        if(nIsEndStateForAutomation == 1)
        {
            strSQL = "update jobdetails set FinishedTime = now() where jobid = " + lJobID + " and SiteID = " + DBConnection.nSiteID;
            CLIDataCollector.executeSQL(strSQL);
        }
        
        return 1;
    }
    
    /**
     * lSystemID fills a different column per task type: MonitoringID for task type 2 and
     * ProbeSchedulerID for the others. strArrayID is pasted verbatim into an IN (...) list, so it
     * must be a comma-separated list of numbers. Exceptions are printed and swallowed, and the
     * result is 1.
     */
    public static int DeleteProbeSchedulerDetail(long lSystemID, int nTaskTypeID, String strArrayID)
    {
        String strSQL = "";
        
        try
        {
            switch (nTaskTypeID)
            {
                case TASK_TYPE_ID_PDC:  // Performance data Collection
                    // Example: system 7 with "73,86" deletes rows with ProbeSchedulerID in
                    // (73,86), TaskTypeID 2 and MonitoringID 7; an empty list deletes every
                    // task-type-2 row for system 7 on this probe.
                    if(strArrayID.length() > 0)
                    {
                        strSQL = "Delete from probescheduledetail where ProbeID =   " + DBConnection.nProbeID + " and ProbeSchedulerID in  (" + strArrayID + ") " +
                                 "and TaskTypeID =  " + nTaskTypeID + " and MonitoringID = " +  lSystemID;
                    }
                    else
                    {
                        strSQL = "Delete from probescheduledetail where ProbeID =   " + DBConnection.nProbeID + " and " +
                                 "TaskTypeID=  " + nTaskTypeID + " and MonitoringID = " + lSystemID;                        
                    }
                    break;
                    
                case TASK_TYPE_ID_JOBS: //JOB ARRAY
                    // With an empty list no statement is built, and strSQL stays empty.
                    if(strArrayID.length() > 0)
                    {
                        strSQL = "Delete from probescheduledetail where ProbeID =   " + DBConnection.nProbeID + " and " 
                                  + "ProbeSchedulerID =  " + lSystemID + " and TaskTypeID=  " + nTaskTypeID+ " " 
                                  + "and MonitoringID in (  " + strArrayID + ")";
                    }
                    break; 
                    
                // Any other task type deletes every row for this scheduler id and task type on
                // this probe.
                default:
                    strSQL = "Delete from probescheduledetail where ProbeID =   " + DBConnection.nProbeID + " and " 
                               + "ProbeSchedulerID =  " + lSystemID + " and TaskTypeID=  " + nTaskTypeID;
                    break;
            }
            
            CLIDataCollector.executeSQL(strSQL);
        }
        catch (Exception ex)
        {
            CLIDataCollector.PrintStacktrace(ex);
        }
        
        return 1;
    }
}
