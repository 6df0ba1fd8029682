/*
 * Runs as a Quartz stateful job that hands CLI discovery work to a shared thread pool. It reads
 * the discoveryjobdetails rows that are assigned for CLI discovery on this probe. For each row it
 * collects the matching credential profile IDs, marks the row in progress, and queues a
 * CLIDiscovery task. After the loop it marks each distinct job ID in jobdetails as successful.
 * Database access goes through the static connection held by CLIDataCollector, which is replaced
 * whenever it is null, closed or invalid.
 */
package com.brilador.sims.main;

import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.datacollector.discovery.CLIDiscovery;
import com.brilador.sims.util.dbi.DBConnection;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * IP Address discovery through this class
 */
public class Discovery implements StatefulJob{

    /**
     * Because the pool is static, it is created once and every run of this job queues its
     * CLIDiscovery tasks on it.
     */
    private static final ThreadPool m_ThreadPoolDiscovery= new ThreadPool(10);
    /**
     * Status codes in discoveryjobdetails: rows are selected while at 4 and moved to 5 before
     * their task is queued.
     */
    public static final int NODE_ASSIGNED_FOR_CLI_DISCOVERY = 4;
    public static final int CLI_DISOVERYINPROGRESS = 5;
    public static final int JOB_STATUS_SUCCESS = 1;
    /**
     * Matched against ProfileValues in the column 4 filter of the credential profile lookup.
     */
    static final int CLI_DATA_COLLECTION = 10;
    static final int USER_NAME = 5;
    static final int PASSWORD = 6;
    static final int VENDOR = 180;
    static final int MODEL = 181;
    static final int TIME_OUT = 182;
    /**
	 * To execute ip address discovery
	 * @param jec
	 * @throws JobExecutionException 
	 */
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try
        {
            // Exceptions that escape DiscoverNodes are logged here and not rethrown, so the
            // scheduler never receives a JobExecutionException from this job.
            DiscoverNodes();
        }
        catch(Exception ex)
        {   
           CLIDataCollector.PrintStacktrace(ex);
        }
    }
    
    /**
	 * Discover Nodes
	 */
     void DiscoverNodes()
    {
        CLIDataCollector.logger.trace("Discovery Scheduling  Started .");
        Statement Stmt = null;
        Statement Stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1= null;
        try
        {
        	 //To Check DB connection
        	if(CLIDataCollector.Conn == null || CLIDataCollector.Conn.isClosed() || !DBConnection.isValidConnection(CLIDataCollector.Conn))
  		   {
  	           // The new connection is stored back in the shared static field, so later calls
  	           // reuse it.
  	           CLIDataCollector.Conn = new DBConnection().getInstance();
  		   }
            Stmt = CLIDataCollector.Conn.createStatement();
            // A second statement is needed because executing another query on Stmt would close rs
            // while it is still being iterated.
            Stmt1 = CLIDataCollector.Conn.createStatement();
            // Only rows for this probe are picked up, so each probe queues only its own assigned
            // IPs.
            String strSQL = "Select JobID, RuleID, IPAddress from discoveryjobdetails where Status = "+NODE_ASSIGNED_FOR_CLI_DISCOVERY+" and ProbeID = "+ DBConnection.nProbeID;
            rs = Stmt.executeQuery(strSQL);
            String strIPAddress;
            int nRuleID,nJobID;
            List<Integer> alCredProfileID;
            ArrayList<Integer> arrJobID= new ArrayList<>();
            while(rs.next()){
                //Credential profile IDs for the CLI discovery.
            	alCredProfileID = new ArrayList<>();
                strIPAddress = rs.getString("IPAddress");
                nRuleID = rs.getInt("RuleID");
                nJobID = rs.getInt("JobID");
                // Holds each job ID once, so rows for jobs 7, 7 and 9 give [7, 9] and each job's
                // final update runs a single time.
                if(!arrJobID.contains(nJobID)){
                arrJobID.add(nJobID);
                }
                // The inner query takes the rule's column 24 values as candidate profile IDs, and
                // the outer query keeps only those whose column 4 value is 10. If rule 3 lists
                // profiles 11 and 12 and only 12 has that value, the list is [12]. If none match,
                // the task is still queued with an empty list.
                strSQL = "Select ProfileID from imsprofilevalues where ProfileID in "
                      + "( SELECT RuleValues from discoveryrulevalues where columnid  = 24 and ProfileID = "+nRuleID+") "
                                + "and Columnid = 4 and ProfileValues = "+CLI_DATA_COLLECTION;
                        
                // Re-executing Stmt1 closes the previous rs1, so the finally block only has to
                // close the last one.
                rs1 = Stmt1.executeQuery(strSQL);
                while(rs1.next())
                	alCredProfileID.add(rs1.getInt("ProfileID"));
                // The status change is made before the task is queued, so later runs no longer
                // select this row. It matches on IPAddress, probe, JobID and the assigned status, so
                // only this job's assigned rows for this IP change.
                strSQL = "Update discoveryjobdetails set status = "+CLI_DISOVERYINPROGRESS+" Where IPAddress = '"+strIPAddress+"' and ProbeID = "+DBConnection.nProbeID
                        +" and JobID = "+nJobID+" and status = "+NODE_ASSIGNED_FOR_CLI_DISCOVERY;
                CLIDataCollector.executeSQL(strSQL);
          //To Create New CLI Discovery Thread with IP Address.
                CLIDiscovery discovery = new CLIDiscovery(strIPAddress,alCredProfileID,nRuleID);
                m_ThreadPoolDiscovery.assign(discovery);
                        
            }
            // Runs only after every selected row has been queued, and is limited to this site's
            // jobs.
            for(int nJob:arrJobID){
            	strSQL = "Update jobdetails set status = "+JOB_STATUS_SUCCESS+",StatusDescription='Job completed successfully.',"
            			+ "FinishedTime=now(),LastAttemptTime=now() Where JobID = "+nJob+" and SiteID = "+DBConnection.nSiteID;
            	CLIDataCollector.executeSQL(strSQL);
            }
        }catch(SQLException | IOException ex)
        {
            // An SQL or IO error ends the loop early. Rows already moved to status 5 stay that
            // way, and no jobdetails update is made.
            CLIDataCollector.logger.error("Exception in DiscoverNodes :: "+ex.toString()); 
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();    
                }
                if(rs1!=null){
                    rs1.close();
                }
            }
            catch(Exception e)
            {
                CLIDataCollector.logger.error("Exception in closing Result Set : "+e.toString());
            }
            // This is kept apart from the result set block, so a failure while closing a result
            // set still lets both statements be closed.
            try
            {
                if (Stmt != null)
                {
                    Stmt.close();
                }
                if(Stmt1 != null)
                {
                    Stmt1.close();
                }
            }
            catch(Exception e)
            {
                CLIDataCollector.logger.error("Exception in closing Statement : "+e.toString());
            }
        }
    }
}
