/*
 * Quartz job that, on each trigger, finds the CLI data-collection jobs due for this probe and site
 * and hands each one to a shared pool of 10 threads. CLIDataCollectDoJOB drives the flow.
 * GetJobsForGivenCategory runs a stored procedure and reads the due job IDs in priority order.
 * GetJobParameters then builds a JobData for each ID from its job details, parameter rows and
 * credentials, and each non-null result is wrapped in a CLIJob. All queries use the shared
 * CLIDataCollector.Conn connection and the static DBConnection probe and site IDs, and
 * password-vault values replace database credentials when vault integration is configured.
 */
package com.brilador.sims.main;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.datacollector.job.CLIJob;
import com.brilador.sims.datacollector.job.JobData;
import com.brilador.sims.datacollector.job.JobParamValues;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.PasswordVaultUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class Job implements StatefulJob{
    /**
     * Static, so every instance of this job shares the same 10-thread pool.
     */
    private static final ThreadPool m_ThreadPoolJob = new ThreadPool(10);//  Thread Pool for Job
    /**
     * Vault integration setting that each GetJobParameters call reads again from configsettings; a
     * nonzero value turns on the vault lookup. If the setting row is missing, the value from an
     * earlier call on this instance stays in place, starting at 0.
     */
    private int passwordVaultType = 0;	
    private static final int JOB_CATEGORY_CLI_DC=14;
    private static final int TASK_TYPE_ID_JOBS = 3;
    /**
     * Called by the Quartz scheduler; runs the CLI job procedure.
     *
     * @param jec
     * @throws org.quartz.JobExecutionException
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException 
    {
        CLIDataCollectDoJOB(); // Do Job Procedure for CLI.
    }    
 
 	/**
 	 * Runs once per trigger. Any exception from the lookup or from pool assignment is printed and
 	 * ends the run without being rethrown, so job IDs after the failing one are not processed in
 	 * that run.
 	 */
 	public void CLIDataCollectDoJOB(){
        try {
            int[] arJobs = GetJobsForGivenCategory(JOB_CATEGORY_CLI_DC);
            // A null array means there were no due rows or the query failed. A zero first entry is
            // treated the same as an empty list.
            if (arJobs == null || arJobs[0] == 0) {
                return;
            }
            for (int nJobID : arJobs) {
                // The array is zero-filled after the last ID, so 0 marks the end of
                // the list.
                if (nJobID == 0) {
                    break;
                }
                // Assign the CLIJob to the Taskhandler Pool, every CLIJob is processed by thread assigned to this task handler.
                JobData ObjJobData = GetJobParameters(nJobID);
                if (ObjJobData != null) {
                    CLIJob cliJob = new CLIJob(ObjJobData);
                    m_ThreadPoolJob.assign(cliJob);
                }
            }
        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
	} 	
       
    
    /**
     * Returns job IDs sorted by ascending priority in an array of at least 256, grown as needed, with unused slots left at
     * 0. Returns null when no job is due or on SQLException, which is logged and not rethrown.
     */
    int[] GetJobsForGivenCategory(int nJobCategoryID) throws SQLException
    {
        int[] arJob = null;
        Statement Stmt = null;
        ResultSet rs = null;
        String strSQL = null;
        try{
            Stmt = CLIDataCollector.Conn.createStatement();
            // The select below reads temp_jobdetails for this probe and category, so the procedure
            // call has to run before it.
            strSQL = "call PopulateJobsforCategory(" + nJobCategoryID +","+DBConnection.nProbeID +")";
            CLIDataCollector.executeSQL(strSQL);
  
            // Returns only jobs whose schedule time has passed, whose host is not a VPN client and
            // whose site matches this probe's site. There is one row per job ID, with the lowest
            // jobpriority value first.
            strSQL = "SELECT j.jobid FROM jobdetails j,"
                    + "temp_jobdetails tjd, probescheduledetail, inventorymaster i "
                    + "where i.SystemID = j.SystemID and i.SiteID = j.SiteID and i.IsVpnClient != 1 and tjd.ProbeID = "
                    + DBConnection.nProbeID + " and tjd.TaskCategoryID =   " + nJobCategoryID 
                    + " and j.Siteid =   " + DBConnection.nSiteID
                    + " and j.jobid = tjd.JobID and probescheduledetail.ProbeSchedulerID = j.jobid"
                    + " and probescheduledetail.TaskTypeID = "
                    + TASK_TYPE_ID_JOBS
                    + " and tjd.ProbeID = probescheduledetail.ProbeID"
                    + " and probescheduledetail.ScheduleTime <= now() group by j.jobid order by j.jobpriority asc";
            rs = Stmt.executeQuery(strSQL);

            //Making Array of job IDs ordered by priority
            int nIndex = 0;
            if (rs.next()==true) {
                // The array starts with 256 slots and doubles when full. For example, the 257th ID
                // makes nIndex 256 equal the length, so the array grows to 512, and the slots
                // after the last ID stay 0 to serve as the caller's end marker.
                arJob = new int[256];
                arJob[nIndex] = rs.getInt("jobid");
                while (rs.next()) {
                    nIndex++;
                    if (nIndex == arJob.length) {
                        arJob = Arrays.copyOf(arJob, arJob.length * 2);
                    }
                    arJob[nIndex] = rs.getInt("jobid");
                }
            }
        }catch(SQLException sqlEx){
            CLIDataCollector.logger.error("Error occured during GetJobsForGivenCategory.");
            CLIDataCollector.PrintStacktrace(sqlEx); 
        }finally
        {
            // Each close is attempted on its own, so a failure closing the result set still lets
            // the statement close.
            try
            {
                if(rs != null)
                    rs.close();
            }
            catch(Exception ex)
            {
                CLIDataCollector.logger.error("Exception in GetJobsForGivenCategory ResultSet Closing :: " + ex.toString());
            }
            try
            {
                if(Stmt != null)
                    Stmt.close();
            }
            catch(Exception ex)
            {
                CLIDataCollector.logger.error("Exception in GetJobsForGivenCategory Statment Closing :: " + ex.toString());
            }
        }
            return arJob;
    }
    
    /**
     * Builds a JobData for one job ID. It returns null when the statement can't be created or no
     * managed CLI host row matches the job. It reads the vault setting, then the job and node
     * details, then the parameter list, then the host's credential profile. SQL, number-format and
     * vault-parse errors are logged, and whatever has been filled in by that point is returned.
     */
    JobData GetJobParameters(int nJobID) 
    {
        Statement Stmt = null;
        ResultSet rs = null;
        // These default to -1. If the host has no credential profile, the profile lookup runs with
        // profile -1. If no collection type is found, nCollType stays -1 and no credentials are
        // set.
        int nConsiderTaskID = -1,nCredProfileID = -1,nCollType = -1;
        JobData objJobData = null;
	JSONObject vaultCredentails = null;
	Map<Integer,String> passwordVaultMap = new HashMap<>();
        try {
            CLIDataCollector.logger.info("Start of GetJobParameters..");
            Stmt = CLIDataCollector.Conn.createStatement();
            if (Stmt == null) {
                return null;
            }
	    String strSQL = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
	      rs = Stmt.executeQuery(strSQL);
	    if(rs.next()){
		passwordVaultType = rs.getInt("SettingValue");
	    }
	    rs.close();
         // Joins the job, host, job type, schedule and device type rows. The host must be managed,
         // must not be a VPN client and must be set for CLI collection. InventoryTypes holds the
         // comma-joined monitoring IDs for the job types listed in the query and an empty string
         // for all others.
         strSQL = "SELECT  jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID, j.JobID,"
                    + " j.JobTypeID, jtm.DCType as DCType, i.DeviceID,i.OriginalDevicecategoryID,"
                    + "i.DatacollectionType, i.SystemName, j.SystemID,j.JobPriority,"
                    + "i.OriginalHostName,i.IPAddress, jtm.IsMapProfileTabRequired,"
                    + " jtm.ProfileTypeIDs, d.devicefilterid as DeviceFilterID"
                    + " , if( j.jobtypeid in( 10010,11001,13001,14001,10001,10002,10059,18001 ),"
                    + " group_concat(p.monitoringid), '') as InventoryTypes"
                    + " FROM jobdetails j, inventorymaster i, jobtypemaster jtm,"
                    + " probescheduledetail p , devicetypes d where j.jobID =   " + nJobID
                    + " and i.isvpnclient != 1 and i.systemid =j.systemid and i.siteid =j.siteid"
                    + " and j.SiteID =   " + DBConnection.nSiteID +" and i.deviceid = d.deviceid and j.jobid = p.probeschedulerid"
                    + " and i.managenode = 1 and jtm.jobtypeid = j.JobTypeID"
                    + " and i.DatacollectionType = " + CLIDataCollector.CLIDATACOLLECTION + " group by p.ProbeSchedulerID";
            rs = Stmt.executeQuery(strSQL);//get job details

            // Only the first row is read.
            if (rs.next()) {
                objJobData = new JobData();
                objJobData.objNodeInfo = new NodeInfo();
                objJobData.lJobID = rs.getLong("jobID");
                objJobData.lJobTypeID = rs.getLong("jobTypeID");
                objJobData.lDCType = rs.getLong("DCType");
                objJobData.lPriority = rs.getInt("JobPriority");
                objJobData.strInventoryTypes = rs.getString("InventoryTypes");

                objJobData.objNodeInfo.setnDeviceID(rs.getInt("DeviceID"));
                nConsiderTaskID = rs.getInt("ConsiderTaskID");
                objJobData.objNodeInfo.setnDeviceCategoryID(rs.getInt("OriginalDevicecategoryID"));
                objJobData.objNodeInfo.setStrIPAddress(rs.getString("IPAddress"));
                objJobData.objNodeInfo.setnSystemID(rs.getInt("SystemID"));
                objJobData.objNodeInfo.setStrRaidName(rs.getString("SystemName"));
            }            

            // If no detail row was found, the job is skipped. Rows with TaskID 0 apply to every task.
            if (objJobData == null) {
                return null;
            }
            // A ConsiderTaskID of 0 reads every parameter row of the job's scheduler. Any other
            // value keeps only the rows for the job's own TaskID plus rows with TaskID 0.
            if (nConsiderTaskID == 0) {
                // Parameters are not restricted to the job's task

                strSQL = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                        + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl "
                        + "where j.jobid =  " + nJobID + " and j.SchedularID = jml.SchedularID "
                        + "and jtl.jobparamid = jml.jobparamid and jtl.jobtypeid = j.jobtypeid "
                        + "and j.SiteID = jml.SiteID and j.SiteID =   " + DBConnection.nSiteID + " order by jml.JobParamID ";
            } else {
                strSQL = "SELECT  jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                        + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl "
                        + "where j.jobid =  " + nJobID + " and j.SchedularID = jml.SchedularID  "
                        + "and (j.TaskID = jml.TaskID or jml.TaskID =0) "
                        + "and jtl.jobparamid = jml.jobparamid and jtl.jobtypeid = j.jobtypeid "
                        + "and j.SiteID = jml.SiteID and j.SiteID =   " + DBConnection.nSiteID + " order by jml.JobParamID ";
            }
            rs = Stmt.executeQuery(strSQL);
            // The list is created even when there are no parameter rows, so an empty list is
            // stored rather than null.
            objJobData.objParamValues = new ArrayList<JobParamValues>();
            if (rs.next()) {
                do {
                    JobParamValues objJPValues = new JobParamValues();
                    objJPValues.lParamID = rs.getLong("JobParamID");
                    objJPValues.strParamValues = rs.getString("JobParamValue");
                    objJPValues.strParamTypes = rs.getString("ParamTypes");
                    objJPValues.strParamNames = rs.getString("ParamNames");
                    // Null columns become empty strings, so no JobParamValues field is left null.
                    if (objJPValues.strParamValues == null) {
                        objJPValues.strParamValues = "";
                    }
                    if (objJPValues.strParamTypes == null) {
                        objJPValues.strParamTypes = "";
                    }
                    if (objJPValues.strParamNames == null) {
                        objJPValues.strParamNames = "";
                    }
                    objJobData.objParamValues.add(objJPValues);
                } while (rs.next());
            }
            rs.close();
            // Looks up the host's credential profile ID. After the null check passes, the query
            // runs again to get the value to parse.
            strSQL = "select CredentialProfileID as OutputValue from hostcredentials Where SystemID = " + objJobData.objNodeInfo.getnSystemID() + " and SiteID = " + DBConnection.nSiteID;
            if(CLIDataCollector.getValueFromQuery(strSQL) != null){	
                nCredProfileID = Integer.parseInt(CLIDataCollector.getValueFromQuery(strSQL));
            }
             // Reads column 4 of that profile as the collection type. A blank or missing value
             // leaves nCollType at -1.
             strSQL = "SELECT profilevalues as OutputValue FROM imsprofilevalues where columnid = 4 and SiteID =  " + DBConnection.nSiteID +" and profileid = " + nCredProfileID;
            if((CLIDataCollector.getValueFromQuery(strSQL) != null) && CLIDataCollector.getValueFromQuery(strSQL).trim().length() > 0)
                nCollType = Integer.parseInt(CLIDataCollector.getValueFromQuery(strSQL));

            // Credentials are loaded only when the profile's collection type is CLI.
            if (nCollType == CLIDataCollector.CLIDATACOLLECTION) {
		if (passwordVaultType != 0) {
        		int referenceId  = 0;
			String responseField = "";
			int profileType = 0;
			// A profileType of 0 matches the Profile_Type=0 rows that the next query reads from
			// password_vault_mapping.
			vaultCredentails = PasswordVaultUtil.passwordVaultClient(DBConnection.nSiteID,nCredProfileID,profileType,CLIDataCollector.Conn,passwordVaultType);
        		// Each mapping row names the vault response field that holds the value for
        		// reference 5, 6 or 192. These are the same IDs as the user name, password and
        		// timeout columns queried below.
        		strSQL = "select reference_id,response_field from password_vault_mapping where Profile_Type=0 and reference_id in(5,6,192)";
        		rs = Stmt.executeQuery(strSQL);
			 // Vault values are used only when the response is non-empty and its status is "200".
			 // Fields missing from the response are left out of the map, so those values fall back
			 // to the database.
			 if(!vaultCredentails.isEmpty() && (vaultCredentails.get("status").toString().equals("200"))){
        			while(rs.next()){
                			referenceId = rs.getInt(1);
                			responseField = rs.getString(2);
                			if(vaultCredentails.get(responseField) != null)
	                			passwordVaultMap.put(referenceId, vaultCredentails.get(responseField).toString());
	        	}
			}else{
        			CLIDataCollector.logger.info("Exception occured in Password Vault"+vaultCredentails.get("message"));
			}
        		rs.close();
			vaultCredentails.clear();
		}

                // One row with three scalar subqueries. A column is null when the profile lacks
                // that value.
                String strCredSQl = "Select (SELECT profilevalues FROM imsprofilevalues where columnid =5 and profileid =" + nCredProfileID + ") as UserName"
                		+ ",(SELECT profilevalues FROM imsprofilevalues where columnid =6 and profileid = " + nCredProfileID +" ) as Password"
                        +",(SELECT profilevalues FROM imsprofilevalues where columnid = 192 and profileid ="+nCredProfileID + " ) as TimeOut";
                
		rs = Stmt.executeQuery(strCredSQl);
                if (rs.next()) {
			// Each of the three values comes from the vault map when vault integration is on and
			// the map holds that key, and from the database row otherwise. For example, if the
			// vault returned only the password, the user name and timeout still come from this
			// query.
			if (passwordVaultType != 0 && passwordVaultMap.containsKey(5)){
				objJobData.objNodeInfo.setStrUserName(passwordVaultMap.get(5));
			}else{
                    		objJobData.objNodeInfo.setStrUserName(rs.getString("UserName"));
			}
			if (passwordVaultType != 0 && passwordVaultMap.containsKey(6)){
				objJobData.objNodeInfo.setStrPassword(passwordVaultMap.get(6));
			}else{
                    		// Passwords from the database are decrypted using the AES installed
                    		// path. Vault passwords are used exactly as returned.
                    		objJobData.objNodeInfo.setStrPassword(EncryptionUtil.decrypt(CLIDataCollector.strAESInstalledPath,rs.getString("Password")));
			}
			if (passwordVaultType != 0 && passwordVaultMap.containsKey(192)){
                    		// A non-numeric vault timeout throws NumberFormatException, which the
                    		// catch below logs. A null database timeout is read by getLong as 0.
                    		objJobData.objNodeInfo.setlTimeOut(Long.parseLong(passwordVaultMap.get(192)));
			}else{
                    		objJobData.objNodeInfo.setlTimeOut(rs.getLong("TimeOut"));
			}
                }
            }
	    passwordVaultMap.clear();

        }catch (SQLException | NumberFormatException ex) {
            CLIDataCollector.logger.error(ex);
            CLIDataCollector.PrintStacktrace(ex);
        }catch(ParseException ex){
            CLIDataCollector.logger.error(ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
        finally{
            try
            {
                if(rs != null)
                    rs.close();
            }
            catch(Exception ex)
            {
                CLIDataCollector.logger.error("Exception in GetJobParameters ResultSet Closing :: " + ex.toString());
            }
            try
            {
                if(Stmt != null)
                    Stmt.close();
            }
            catch(Exception ex)
            {
                CLIDataCollector.logger.error("Exception in GetJobParameters Statment Closing :: " + ex.toString());
            }
        }	
        return objJobData;
    }
}
