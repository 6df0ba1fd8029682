/*
 * Refreshes, for one customer and site, the in-memory job caches that the generic task agent code
 * reads, and writes back to the database the status changes that other threads have queued. run
 * calls a fixed sequence of steps on one JDBC connection: reset queued job statuses, record task
 * agent health, rebuild the file trawl, custom form, metering and blacklisting, backup, extended
 * inventory and software baseline caches, and finally record a self-health timestamp. The caches
 * are static maps and queues in GenericAgentTask, keyed as customerName + "$$SAPP$$" + a system,
 * profile or scheduler id, so entries of several customers can share them. The setters must be
 * called before run, because the connection starts null and the customer and site default to "ims"
 * and 1. Each step called from run catches and logs its own errors, so one failing step does not
 * stop the later ones.
 */
package com.brilador.sims.agent.genericagenttask;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves one customer and site for a single pass. Most queue fields are rebound
 * during run to the lists stored in GenericAgentTask maps, so removals made through them drain
 * those shared lists rather than private copies.
 */
public class PopulateJobsWorkerThread extends WorkerParameters
{
    private final int BACKUP_TYPE_FILE = 1;
    private final int BACKUP_TYPE_FOLDER = 0;
    private final int PROHIBIT_ALL = 1;
    private final int PROHIBIT_SPECIFIC = 2;
    private final int INCLUSION_PROFILEID = 209;
    private final int PROFILE_STATUS = 210;
    private final int SOFTWARE_CODE = 131;
    /**
     * Replaced in UpdateTaskAgentHealth by the list removed from MapTaskAgentHealth_Queue, which
     * is null when nothing is queued for the customer; the initial empty list is then discarded.
     */
    public List<String> TaskAgentHealth_Queue = new ArrayList<String>();
    /**
     * Bound to the customer's list in MapMeterStart_Queue and drained in place, so each processed
     * entry also disappears from the list the shared map still holds.
     */
    public List<String> MeterStart_Queue = new ArrayList<String>();
    /**
     * Collects the system ids of meter data nodes. It is published to MapMeter_Data_Collect_Queue
     * only when non-empty, and then set to null, after which this instance adds no more ids to it.
     */
    public List<Integer> Meter_Data_Collect_Queue = new ArrayList<Integer>();
    /**
     * Bound to the customer's list in MapUserDefinedBackupPathQueue; ReadBackupInfo consumes at
     * most one entry per call and stores the list back under the same key.
     */
    public List<String> UserDefinedBackupPathQueue = new ArrayList<String>();
    public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
    /**
     * Passed as the first argument of JobProcessor.UpdateSelfHealthTimerStatus when run finishes
     * its steps without an exception.
     */
    public final static int SELF_HEALTH_TYPE_THREAD = 2;
    /**
     * Bound to the customer's list in MapResetJobs_Queue; ResetJobStatus removes system ids from
     * that shared list until it is empty.
     */
    public List<Integer> ResetJobs_Queue = new ArrayList<Integer>();
    public List<String> Blacklist_Queue = new ArrayList<String>();
    /**
     * Prefix of every cache key this class reads or writes, as customerName + "$$SAPP$$" + id,
     * which keeps entries of different customers apart in the shared maps.
     */
    private String customerName = "ims";
    private String threadName = "";
    /**
     * Every query and update in this class filters or stamps rows with this site id, except where
     * a query names no site column.
     */
    private int siteId = 1;
    /**
     * Null until setConnection is called. Every step uses it, and run closes it on exit, so once
     * run starts this instance owns the connection.
     */
    private Connection conn = null;
    private int nModulo = -1;
    private int nRemainder = -1;
    /**
     * Bound as jd.JobTypeID in the software baseline query, so jobs of any other type are ignored
     * there.
     */
    private static final int SOFTWARE_BASELINE_JOB = 10069;
    /**
     * Bound as jml.JobParamID; the matching JobParamValue becomes the FILE_EXTENSIONS value of the
     * baseline task.
     */
    private static final int SOFTWARE_BASELINE_JOB_PARAMID = 596;

    /**
     * The name given here is used verbatim in every cache key, so two instances with the same name
     * write to the same entries.
     */
    public void setCustomer(String customerName) {
        this.customerName = customerName;
    }

    /**
     * run closes this connection when it ends, whatever the outcome, so the caller must not use it
     * afterwards.
     */
    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    /**
     * Must match the SiteID values in the database, since the queries return nothing for an
     * unknown site and the caches then stay as they were.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    /**
     * The name is the key under which run stores 0 in WorkerThreadLauncher.ThreadRunningStatusMap
     * when it finishes.
     */
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setnModulo(int nModulo) {
        this.nModulo = nModulo;
    }

    public void setnRemainder(int nRemainder) {
        this.nRemainder = nRemainder;
    }

    /**
     * The queued status writes run first and the cache rebuilds after them, with the self-health
     * timer refreshed last. The self-health update and the first close are reached only when no
     * exception leaves the try, while the finally block always resets the running flag and closes
     * the connection.
     */
    @Override
    public void run() {

        //update the jobs status

        try {
            // Must come before the caches are rebuilt if the rebuilt data is to reflect the reset
            // job statuses, since later queries select jobs by status.
            ResetJobStatus();
            UpdateTaskAgentHealth();
            UpdateFileTrawlMapOnDemand();
            UpdateCustomFormDetailsOnDemand();
            UpdateMeteringAndBlacklistingMap();
            ReadBackupInfo();
            UpdateExetendedInv();
            UpdateSoftwareBaselineJobMap();
            // Records that this populate pass completed; it is skipped when an exception escapes
            // the steps above.
            JobProcessor.UpdateSelfHealthTimerStatus(SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_POPULATE_JOBS_THREAD, conn, siteId);
            DBConnection.closeConnection(conn);
        } catch (SQLException exe) {
            // Only the calls outside the private steps can raise this SQLException, because each
            // step catches its own and none declares it.
            Discovery.logger.error("Populate generictaskagent jobs thread exiting" + exe.getMessage(), exe);
        } finally {
            // Stored on every exit path, including an SQLException or an unchecked exception from
            // a step.
            WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
            // Repeated in the finally block so the connection is also closed when the try exits
            // before the first close.
            DBConnection.closeConnection(conn);
        }
    }
    /**
     * Each queued system id is handled independently: an SQLException for one id is logged, the
     * loop moves on, and the id is not put back, so it is not retried. If no queue exists for the
     * customer, the method only creates and closes a statement.
     */
    private void ResetJobStatus() {
        Statement stmt = null;

        try {

            // The map keeps this same list object, so removing ids here empties the shared queue;
            // a null result means nothing was ever queued for this customer.
            ResetJobs_Queue = GenericAgentTask.MapResetJobs_Queue.get(customerName);

            stmt = conn.createStatement();
            while (ResetJobs_Queue != null && !ResetJobs_Queue.isEmpty())//// For getting the system id from ResetJobs_Queue
            {
                try {
                    // remove(0) takes ids in the order they were queued, and removing before the
                    // updates means the id is gone even if those updates fail.
                    int nSystemID = ResetJobs_Queue.remove(0);/////// Taking the next system id from the queue
                    if (JobProcessor.ProbeIDQueue.containsKey(customerName + "$$SAPP$$" + nSystemID))/////// Checking whether a probe id is known for the customer name and systemid
                    {
                        // With a known probe id the delete is limited to rows of that probe; the
                        // branch below drops that condition and deletes every TaskCategoryID 13
                        // probe schedule row joined to the system's jobs on this site.
                        stmt.execute("Delete pd from probescheduledetail pd, jobdetails jd where pd.probeid=" + JobProcessor.ProbeIDQueue.get(customerName + "$$SAPP$$" + nSystemID) + " and TaskCategoryID=13 and jd.jobid=pd.probeschedulerid and jd.systemid=" + nSystemID + " and jd.siteid=" + siteId);
                    } else {
                        stmt.execute("Delete pd from probescheduledetail pd, jobdetails jd where TaskCategoryID=13 and jd.jobid=pd.probeschedulerid and jd.systemid=" + nSystemID + " and jd.siteid=" + siteId);
                    }

                    stmt.executeUpdate("UPDATE jobcategorydetails j, jobdetails jd SET jd.Status=0, jd.StatusDescription = '' WHERE j.jobcategoryid=13 and jd.jobtypeid=j.jobtypeid and jd.status not in(1, -1, 0) and jd.siteid=" + siteId); //For Resetting the status of the jobs of category 13 whose status is not 1, -1 or 0

                    stmt.executeUpdate("Update userformpublishinfo set status = 0, ErrorDescription = '' where status = 3 and systemid = " + nSystemID + " and siteid = " + siteId); //To reset the userformpublishinfo rows with status 3 for the system id and siteid, setting the status to 0 and ErrorDescription to an empty string
                } catch (SQLException e) {
                    Discovery.logger.error("Exception In ResetTaskAgentJobs" + e.getMessage(), e);
                }
            }

        } catch (SQLException ex) {
            // Reached only if the statement cannot be created; the queue is then left as it was.
            Discovery.logger.error("Exception in ResetJobs while creating statement " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * Rebuilds the file trawl caches from two sources of scheduled work on managed nodes with
     * MonitoringID 4: jobs posted per system with TaskTypeID 3 and TaskCategoryID 7, minus three
     * job types, and probe schedules whose scheduler id is the system id with TaskTypeID 1. Each
     * system's configuration list and scheduler id are stored under customer$$SAPP$$system. This
     * method only adds or overwrites entries, so a system that drops out of both queries keeps its
     * earlier entry here.
     */
    private void UpdateFileTrawlMapOnDemand() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // ManageNode=1 keeps unmanaged systems out of the cache, and the jobdetails join ties
            // each probe schedule row to the system its job belongs to.
            rs = stmt.executeQuery("SELECT psd.ProbeSchedulerID as JobID, jd.SystemID as SystemID FROM probescheduledetail psd  "
                    + "INNER JOIN jobdetails jd on jd.JobID=psd.ProbeSchedulerID  "
                    + "INNER JOIN inventorymaster i on i.siteid=jd.siteid and i.SystemID=jd.SystemID  "
                    + "where jd.JobTypeID not in (10025,10064,10065) and i.ManageNode=1 and psd.TaskTypeID=3 and psd.TaskCategoryID =7 "
                    + "and psd.MonitoringID=4  and i.SiteID=" + siteId);

            while (rs.next()) {
                int nProbeSchedulerID = rs.getInt("JobID");
                int nSystemID = rs.getInt("SystemID");
                GenericAgentTask objGenericAgent = new GenericAgentTask();
                // An empty list means no configuration was found, and then the existing entries
                // for this system are left untouched; if the same system appears on several rows,
                // the last non-empty row wins.
                ArrayList<Generictask> vecFileTrawl = objGenericAgent.GetGenericTaskConfigID(conn, nSystemID, 4, "", nProbeSchedulerID, siteId);
                if (!vecFileTrawl.isEmpty()) {
                    // Both maps are written together so that a system with a configuration list
                    // also has the scheduler id it belongs to.
                    GenericAgentTask.FileTrawl_Map.put(customerName + "$$SAPP$$" + nSystemID, vecFileTrawl);
                    GenericAgentTask.FileTrawl_System_Map.put(customerName + "$$SAPP$$" + nSystemID, nProbeSchedulerID);
                }
            }

            // Closed before the same Statement runs the second query; JDBC would also close it
            // when the statement is executed again.
            rs.close();

            rs = stmt.executeQuery("select psd.ProbeSchedulerID as ProbeSchedulerID from probescheduledetail psd  "
                    + "inner join probemaster pm on pm.probeid=psd.probeid "
                    + "inner join  inventorymaster i on i.siteid=pm.siteid and psd.probeschedulerid=i.systemid  "
                    + "and i.managenode=1 and psd.TaskTypeID=1 and psd.MonitoringID=4 and i.SiteID = " + siteId);

            while (rs.next()) {
                int nProbeSchedulerID = rs.getInt("ProbeSchedulerID");
                // This query joins ProbeSchedulerID to inventorymaster.systemid, so the scheduler
                // id doubles as the system id. A system found by both queries ends with the values
                // from this second one.
                int nSystemID = nProbeSchedulerID;
                GenericAgentTask objGenericAgent = new GenericAgentTask();
                ArrayList<Generictask> vecFileTrawl = objGenericAgent.GetGenericTaskConfigID(conn, nSystemID, 4, "", nProbeSchedulerID, siteId);
                if (!vecFileTrawl.isEmpty()) {
                    GenericAgentTask.FileTrawl_System_Map.put(customerName + "$$SAPP$$" + nSystemID, nProbeSchedulerID);
                    GenericAgentTask.FileTrawl_Map.put(customerName + "$$SAPP$$" + nSystemID, vecFileTrawl);
                }
            }
            DBConnection.closeResultSet(rs);
        } catch (SQLException ex) {
            Discovery.logger.error("UpdateFileTrawlMapOnDemand :: Exception caught. Message:: " + ex.getMessage(), ex);
        } finally {

            // closeAll in the finally block releases the result set and statement also when the
            // loops above throw.
            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Loads pending (status 0) custom form publications for managed nodes of this site into
     * CustomDataForm_Map. Forms whose XML comes back empty are not stored, because
     * ReadDataForCustomForm has already marked those rows with status -1, or reading them failed.
     */
    private void UpdateCustomFormDetailsOnDemand() {
        Statement stmt = null;
        ResultSet rs = null;
        String strLocalHtaCheckSum = "";
        try {
            stmt = conn.createStatement();        //To create a new sql statement
            int nSystemID = -1;        //To consider the systemid as -1
            // Lets the first pending row of a system in this pass discard that system's previously
            // cached forms, while later rows of the same system append to the new list. Systems
            // with no pending row in this pass keep whatever was cached before.
            List<Integer> listSeenSystemIDs = new ArrayList<Integer>();        //Systems already read in this pass
            // Computed only when the customer has no stored checksum, so later passes reuse the
            // first stored value instead of reading the package again.
            if (!GenericAgentTask.Customform_HtaCheckSum_Map.containsKey(customerName)) {
                strLocalHtaCheckSum = JobProcessor.getCheckSum("CustomFormPackage.zip", 0, customerName);          //checksum of the custom form package

                GenericAgentTask.Customform_HtaCheckSum_Map.put(customerName, strLocalHtaCheckSum);
            }
            // Only publications still at status 0 on managed nodes of this site are read; rows
            // that ReadDataForCustomForm marks -1 therefore drop out of later passes.
            rs = stmt.executeQuery("SELECT det.JobID, det.FormID,master.JobName, det.SystemID FROM UserFormPublishInfoMaster master  "
                    + "INNER JOIN UserFormPublishInfo det on det.SiteID=master.SiteID  and master.JobID=det.JobID and master.FormID=det.FormID  "
                    + "INNER JOIN Inventorymaster i on i.siteid=master.SiteID and i.SystemID=det.SystemID WHERE det.Status=0 and det.SiteID= " + siteId + " and i.Managenode=1");
            while (rs.next())
            {
                int nJobID = rs.getInt("JobID");          //Job id from database
                int nFormID = rs.getInt("FormID");          //Form id from database
                nSystemID = rs.getInt("SystemID");          //SystemID from database
                String strFormName = rs.getString("JobName");          //Jobname from database
                // Example: two pending rows for system 5. The first finds 5 not yet seen and
                // removes the old list; the second sees 5 in listSeenSystemIDs and appends to the
                // list the first one created.
                if (!listSeenSystemIDs.contains(nSystemID) && GenericAgentTask.CustomDataForm_Map.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                    GenericAgentTask.CustomDataForm_Map.remove(customerName + "$$SAPP$$" + nSystemID);
                }
                listSeenSystemIDs.add(nSystemID);
                CustomFormInfo obj = new CustomFormInfo();//customform info class object for different customers
                obj.setnJobID(nJobID);
                obj.setnFormID(nFormID);
                obj.setStrFormName(strFormName);//mapping for form name
                // Always true here, because a missing checksum was stored above, so every form
                // carries the customer's package checksum.
                if (GenericAgentTask.Customform_HtaCheckSum_Map.containsKey(customerName)) {
                    obj.setStrHtaCheckSum(GenericAgentTask.Customform_HtaCheckSum_Map.get(customerName));//mapping for checksum
                }
                // May set the publish row's status to -1 and return an empty string, in which case
                // the form is not cached.
                String strFormData = ReadDataForCustomForm(nJobID, nFormID, nSystemID, obj);
                obj.setStrFormData(strFormData);
                // ReadDataForCustomForm never returns null, since each return gives a literal or a
                // concatenation, so only the length needs checking.
                if (strFormData.length() > 0) {
                    ArrayList<CustomFormInfo> arrayCustomData = new ArrayList<CustomFormInfo>();//Arraylist for customform

                    arrayCustomData.add(obj);
                    // A null result means this is the system's first cached form in this pass, or
                    // the system had none before.
                    ArrayList<CustomFormInfo> arrayPreviousCustomData = GenericAgentTask.CustomDataForm_Map.get(customerName + "$$SAPP$$" + nSystemID);//To get the form details from customform mapping
                    if (arrayPreviousCustomData == null) {
                        GenericAgentTask.CustomDataForm_Map.put(customerName + "$$SAPP$$" + nSystemID, arrayCustomData);//To store the arrayCustomForm value into customerName and systemid

                    } else {
                        // The map holds this same list object, so appending updates the cache
                        // without another put.
                        arrayPreviousCustomData.addAll(arrayCustomData);
                    }

                }
            }
            // Closing here releases the result set as soon as the rows are read; the finally block
            // covers the exception path.
            rs.close();

        } catch (SQLException ex) {
            Discovery.logger.error("UpdateCustomFormDetailsOnDemand :: Exception caught. Message:: " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }


    }

    /**
     * Builds the XML sent for one form or announcement and fills obj with expiry time, image name
     * and form type. A positive nFormID means a form with fields, and zero or less means an
     * announcement. Returns "" when the form has timed out, has no fields or has no configuration
     * row; in each case the publish row's status is set to -1 first. An SQLException is logged and
     * "" is returned, so no partial form is cached.
     */
    public String ReadDataForCustomForm(int nJobID, int nFormID, int nSystemID, CustomFormInfo obj) {
        // The form or announcement body is appended to this header, so a non-empty result always
        // starts with it.
        String strXmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";//XML header the form content is appended to

        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        try {
            // In the form branch, reads go through stmt1 and status updates through stmt, so an
            // update does not close the result set still being read from stmt1.
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();

            if (nFormID > 0)//OPERATION
            {
                // ExipreTime is the number of seconds from now until the publication's
                // FinishedTime, negative once it has passed and 0 when FinishedTime is null; the
                // alias spelling must match the getInt calls below.
                rs = stmt1.executeQuery("select formmaster.Name as Name, formmaster.Description as Description, "
                        + " publish.TranslationText  as TranslationText, "
                        + " (select ifnull(TIME_TO_SEC(TIMEDIFF(publish.FinishedTime, now())), '0') ) as ExipreTime, "
                        + "publish.Isrepublished as Isrepublished, "
                        + "(select Settingvalue from ConfigSettings where SettingKey = 'CUSTOMFORM_IMAGE') as ImageName "
                        + "from userformmaster formmaster, userformpublishinfomaster publish "
                        + " where formmaster.siteid=" + siteId + "  and formmaster.formid= " + nFormID + " and publish.formid = formmaster.formid and formmaster.siteid = publish.siteid and publish.isdeleted = 0 and publish.Jobid = " + nJobID);
                if (rs.next()) //To check the rs values are present
                {
                    // A form times out when fewer than 100 seconds remain or its finish time has
                    // passed, but 0 is exempt because it also marks a missing finish time.
                    // Examples: 45 and -300 time out, while 0 and 3600 go on to build the form.
                    if (rs.getInt("ExipreTime") < 100 && rs.getInt("ExipreTime") != 0) {
                        stmt.executeUpdate("update userformpublishinfo set status = -1, ErrorDescription = 'Form time out.' where  SystemID = " + nSystemID + " and JobID = " + nJobID);
                        return "";
                    }
                    // Stored on obj so the caller's CustomFormInfo carries the remaining seconds
                    // along with the XML.
                    obj.setnExpireTime(rs.getInt("ExipreTime"));
                    strXmlContent = strXmlContent + "<FormID>\n<Head>\n";
                    strXmlContent = strXmlContent + "<Republish>" + rs.getString("Isrepublished") + "</Republish>\n";
                    strXmlContent = strXmlContent + "<Title>" + rs.getString("Name") + "</Title>\n";
                    strXmlContent = strXmlContent + "<Image>" + rs.getString("ImageName") + "</Image>\n";
                    // Image name and its checksum joined by "$$", the checksum obtained for this
                    // customer through JobProcessor.getCheckSum.
                    obj.setStrImageName(rs.getString("ImageName") + "$$" + JobProcessor.getCheckSum(rs.getString("ImageName"), 0, customerName));
                    strXmlContent = strXmlContent + "<Description>" + rs.getString("Description") + "</Description>\n";
                    strXmlContent = strXmlContent + "<Type>1</Type>\n";
                    strXmlContent = strXmlContent + "</Head>\n";
                    // A publication's own TranslationText is inserted verbatim; when it is empty,
                    // a built-in English Translation block is used instead.
                    if (rs.getString("TranslationText").length() > 0) {
                        strXmlContent = strXmlContent + rs.getString("TranslationText");
                    } else {
                        strXmlContent = strXmlContent + "<Translation>\n"
                                + "<tr_save>Save</tr_save>\n"
                                + "<tr_cancel>Cancel</tr_cancel>\n"
                                + "<tr_ok>OK</tr_ok>\n"
                                + "<tr_mandatory>Mandatory</tr_mandatory>\n"
                                + "<tr_republished>Republished</tr_republished>\n"
                                + "<tr_expire>Form expires in</tr_expire>\n"
                                + "<tr_announcement>Announcement expires in</tr_announcement>\n"
                                + "<tr_specialchar>Single quotes and double quotes are not allowed in</tr_specialchar>\n"
                                + "<tr_fill>Please fill integer data for</tr_fill>\n"
                                + "<tr_enter>Please enter the</tr_enter>\n"
                                + "<tr_select>Please select any</tr_select>\n"
                                + "<tr_answer>Please enter correct answer for</tr_answer>\n"
                                + "<tr_close>If you close now, again you might be asked for the details</tr_close>\n"
                                + "<tr_republishform>Republished Form</tr_republishform>\n"
                                + "<tr_formexpired>Form is expired</tr_formexpired>\n"
                                + "<tr_choose>Choose one</tr_choose>\n"
                                + "<tr_day>Day(s)</tr_day>\n"
                                + "<tr_hour>Hr(s)</tr_hour>\n"
                                + "<tr_mins>Min(s)</tr_mins>\n"
                                + "<tr_sec>Sec(s)</tr_sec>\n"
                                + "</Translation>\n";
                    }
                    rs.close();
                    // Returns each field's name, mandatory flag, type, options and attribute id.
                    // When the publication is marked republished, DefaultValue and iswrong come
                    // from the data this system already submitted for the referenced job
                    // (referenceid, or the job itself when that is 0); otherwise, or when no such
                    // data exists, the configured default and 0 are used.
                    rs = stmt1.executeQuery("select ud.FieldName as FieldName , ud.IsMandatory as IsMandatory , "
                            + "ifnull(if((select isrepublished from userformpublishinfomaster where siteid=" + siteId + " "
                            + "and jobid = " + nJobID + ")>0,(select data from userformdata where siteid=" + siteId + " and formid = " + nFormID + " "
                            + "and systemid = " + nSystemID + " and jobid in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" + nJobID + ") "
                            + "and attributeid = uad.attributeid),ud.DefaultValue),ud.DefaultValue) as DefaultValue, "
                            + "uad.type as type, uad.options as options, ud.attributeid as attributeid, "
                            + "ifnull(if((select isrepublished from userformpublishinfomaster where siteid=" + siteId + " "
                            + "and jobid = " + nJobID + ")>0,(select iswrong from userformdata where siteid=" + siteId + " and formid = " + nFormID + " and systemid = " + nSystemID + " "
                            + "and jobid in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" + nJobID + ") "
                            + "and attributeid = uad.attributeid), 0),0) as iswrong "
                            + "from userformdetails ud, userformattributedetails uad "
                            + "where ud.siteid=uad.siteid and ud.attributeid=uad.attributeid and ud.siteid=" + siteId + " "
                            + "and ud.formid =" + nFormID);
                    // Stays false when the form has no field rows, which is handled as a failed
                    // publication below.
                    boolean bFound = false;
                    while (rs.next()) {
                        bFound = true;
                        strXmlContent = strXmlContent + "<FieldID>\n";
                        strXmlContent = strXmlContent + "<FieldName>" + rs.getString("FieldName") + "</FieldName>\n";
                        strXmlContent = strXmlContent + "<ID>" + rs.getString("attributeid") + "</ID>\n";
                        strXmlContent = strXmlContent + "<IsMandatory>" + rs.getString("IsMandatory") + "</IsMandatory>\n";
                        // Any type containing "select" lists its comma-separated options as
                        // numbered tags. Example: options "Red,Green" yield Option1 Red, Option2
                        // Green and totalOption 2, and an empty default becomes --Choose One--.
                        if (rs.getString("type").contains("select")) {
                            String[] strOptVal = rs.getString("options").split(",");
                            for (int nCount = 0; nCount < strOptVal.length; nCount++) {
                                strXmlContent = strXmlContent + "<Option" + (nCount + 1) + ">" + strOptVal[nCount] + "</Option" + (nCount + 1) + ">\n";
                            }
                            strXmlContent = strXmlContent + "<totalOption>" + strOptVal.length + "</totalOption>\n";
                            strXmlContent = strXmlContent + "<Type>" + rs.getString("type") + "</Type>\n";
                            if (rs.getString("DefaultValue").length() == 0) {
                                strXmlContent = strXmlContent + "<DefaultValue>--Choose One--</DefaultValue>\n";
                            } else {
                                strXmlContent = strXmlContent + "<DefaultValue>" + rs.getString("DefaultValue") + "</DefaultValue>\n";
                            }
                        } else {
                            strXmlContent = strXmlContent + "<DefaultValue>" + rs.getString("DefaultValue") + "</DefaultValue>\n";
                        }
                        // Maps the remaining types to a Type element: string and integer become
                        // "text ", password and date keep their name, and select types already
                        // received Type above. Any other type gets no Type element, only DataType.
                        if (rs.getString("type").equalsIgnoreCase("string") || rs.getString("type").equalsIgnoreCase("integer")) {
                            strXmlContent = strXmlContent + "<Type>text </Type>\n";
                        } else if (rs.getString("type").equalsIgnoreCase("password") || rs.getString("type").equalsIgnoreCase("date")) {
                            strXmlContent = strXmlContent + "<Type>" + rs.getString("type") + "</Type>\n";
                        }
                        // DataType always carries the raw type, whatever Type element was written
                        // above.
                        strXmlContent = strXmlContent + "<DataType>" + rs.getString("type") + "</DataType>\n";
                        // iswrong is 0 unless the form is republished and the earlier submission
                        // for this attribute was flagged.
                        strXmlContent = strXmlContent + "<IsWrong>" + rs.getString("iswrong") + "</IsWrong>\n";
                        strXmlContent = strXmlContent + "</FieldID>\n";
                    }
                    rs.close();
                    // A form without fields is marked -1 and not sent; unlike the other failures,
                    // no ErrorDescription is written.
                    if (!bFound) {
                        stmt.executeUpdate("update userformpublishinfo set status = -1 where SystemID = " + nSystemID + " and JobID = " + nJobID);
                        return "";
                    }
                    strXmlContent = strXmlContent + "</FormID>";
                } else {
                    // No row means the form is missing on this site, its publication is deleted or
                    // it is not tied to this job; the publication is marked failed and the failure
                    // logged.
                    rs.close();
                    stmt.executeUpdate("update userformpublishinfo set status = -1, ErrorDescription = 'Form Configuration Failed.' where SystemID = " + nSystemID + " and JobID = " + nJobID);
                    Discovery.logger.error("Form Configuration Failed for the SystemID" + nSystemID + " and FormID" + nFormID);
                    return "";
                }
            } else//ANNOUNCEMENT
            {
                // Announcement branch: everything comes from the publication master row of this
                // job. getInt returns 0 for a null ExpireTime, so an announcement without a finish
                // time is stored with 0 seconds.
                rs = stmt.executeQuery("select JobName, AnnouncementTitle, "
                        + " (SELECT TIME_TO_SEC(TIMEDIFF(FinishedTime, now()))) as ExpireTime, "
                        + "AnnouncementDesc, (select Settingvalue from ConfigSettings where SettingKey = 'CUSTOMFORM_IMAGE') as ImageName, TranslationText " + " from userformpublishinfomaster where jobid =" + nJobID);
                if (rs.next()) {
                    obj.setnExpireTime(rs.getInt("ExpireTime"));
                    obj.setStrImageName(rs.getString("ImageName") + "$$" + JobProcessor.getCheckSum(rs.getString("ImageName"), 0, customerName));
                    strXmlContent = strXmlContent + "<FormID>\n<Head>\n";
                    // Announcements are always sent as not republished and with Type 2, which
                    // tells them apart from forms.
                    strXmlContent = strXmlContent + "<Republish>0</Republish>\n";
                    strXmlContent = strXmlContent + "<Title>" + rs.getString("AnnouncementTitle") + "</Title>\n";
                    strXmlContent = strXmlContent + "<Image>" + rs.getString("ImageName") + "</Image>\n";
                    strXmlContent = strXmlContent + "<Type>2</Type>\n";
                    strXmlContent = strXmlContent + "</Head>\n";
                    // TranslationText is appended as stored; unlike forms, announcements have no
                    // built-in fallback.
                    strXmlContent = strXmlContent + rs.getString("TranslationText");
                    strXmlContent = strXmlContent + "<FieldID>\n";
                    strXmlContent = strXmlContent + "<Message>" + rs.getString("AnnouncementDesc") + "</Message>\n";
                    strXmlContent = strXmlContent + "</FieldID>\n</FormID>";
                }
                rs.close();
                // Form type 2 is set only in this branch; the form branch leaves obj's form type
                // as it was.
                obj.setnFormType(2);
            }

        } catch (SQLException ex) {
            Discovery.logger.error("Exception in ReadXmlData" + ex.getMessage(), ex);
            strXmlContent = "";
        } finally {
            // closeAll releases rs and stmt, and stmt1 is closed separately as the second
            // statement.
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeStatement(stmt1);
        }

        return strXmlContent;

    }

    /**
     * Refreshes the blacklisting and software metering caches for the customer. Settings are read
     * first; each enabled feature then builds its data in local temp maps, merges them into the
     * shared GenericAgentTask maps with putAll, and finally prunes shared entries for systems
     * listed in the previous pass but absent from this one. The meter start queue is written to
     * SoftwareMeterDetail in between. A NumberFormatException or SQLException aborts the rest of
     * the method, leaving whatever was merged so far.
     */
    public void UpdateMeteringAndBlacklistingMap() {

        // Local maps collect this pass's results so the pruning steps can tell which systems and
        // profiles are still present.
        Map<String, String> Blacklist_System_Mapping_Temp = new HashMap<>();
        Map<String, ArrayList<BlackListedInfo>> Blacklist_Profile_Values_Temp = new HashMap<>();
        ArrayList<String> arrayListProhibitedSystems = new ArrayList<>();

        Map<String, String> Meter_Customer_Systemids_Map_Temp = new ConcurrentHashMap<>();
        Map<String, String> Blacklist_Customer_Systemids_Map_Temp = new ConcurrentHashMap<>();
        Map<String, String> Meter_Node_Map_Temp = new ConcurrentHashMap<>();
        Map<String, ArrayList<MeterListedInfo>> Meter_Profile_Map_Version_Temp = new ConcurrentHashMap<>();
        Map<String, ArrayList<MeterListedInfo>> Meter_Profile_Map_Process_Version_Temp = new ConcurrentHashMap<>();
        // Values are MeterProcess lists: the meter time first, then process names, or "All" when
        // every process is metered.
        Map Meter_Profile_Map_Temp = new ConcurrentHashMap();

        PreparedStatement psStmt = null;
        PreparedStatement psStmt1 = null;
        PreparedStatement psStmt2 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        // Both flags default to 0, so a missing setting row leaves that feature disabled for this
        // pass.
        int nBlacklistStatus = 0;
        int nMeterStatus = 0;
        try {
            String strMeterTime = "";
            int nSystemId = -1;
            String strProfileID = "";
            String strBlacklistSystems = "";
            String strBlacklistSystems_temp = "";
            String strBlacklistProfileids_temp = "";
            String strMeterSystems_temp = "";
            String strMeterProfileids_temp = "";
            psStmt = conn.prepareStatement("select SettingKey,SettingValue from configsettings where SettingKey  in ('SOFTWARE_METER_STATUS', 'BLACKLIST_SOFTWARE_UNINSTALLATION','EXTENDEDAGENT_JOB_CHECKTIME','BLACKLIST_ALERT_TITLE','BLACKLIST_ALERT_MSG','BLACKLIST_SOFTWARE_ALERT_STATUS')");
            rs = psStmt.executeQuery();
            int nProfileID = 0;
            // Each recognised key is stored per customer and the loop moves to the next row;
            // unknown keys are ignored. The two status values are also kept locally because they
            // decide which blocks run below.
            while (rs.next()) {
                if (rs.getString("SettingKey").equalsIgnoreCase("SOFTWARE_METER_STATUS")) {
                    nMeterStatus = rs.getInt("SettingValue");
                    GenericAgentTask.Meter_Status_Map.put(customerName, rs.getInt("SettingValue"));
                    continue;
                }
                if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_SOFTWARE_UNINSTALLATION")) {
                    nBlacklistStatus = rs.getInt("SettingValue");
                    GenericAgentTask.Blacklist_Status_Map.put(customerName, rs.getInt("SettingValue"));
                    continue;
                }
                if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_ALERT_TITLE")) {
                    GenericAgentTask.Blacklist_CustomerAlertTitle_Map.put(customerName, rs.getString("SettingValue"));
                    continue;
                }
                if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_ALERT_MSG")) {
                    GenericAgentTask.Blacklist_CustomerAlertMsg_Map.put(customerName, rs.getString("SettingValue"));
                    continue;
                }
                if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_SOFTWARE_ALERT_STATUS")) {
                    GenericAgentTask.Blacklist_CustomerAlertRequired_Map.put(customerName, rs.getInt("SettingValue"));
                    continue;
                }
                if (rs.getString("SettingKey").equalsIgnoreCase("EXTENDEDAGENT_JOB_CHECKTIME")) {
                    GenericAgentTask.ExtendedAgentJobcheckTime_Map.put(customerName, rs.getInt("SettingValue"));
                    continue;
                }
            }
            rs.close();
            psStmt.close();
            psStmt = null;
            // Blacklist data is rebuilt only when BLACKLIST_SOFTWARE_UNINSTALLATION is 1.
            if (nBlacklistStatus == 1) {
                int nFlag = 0;
                // The select below reads ProfileIDsforSystemIDs, which this block later drops as a
                // temporary table; temporary tables and @ variables belong to the connection, so
                // the call and the reads must share conn.
                psStmt = conn.prepareStatement("CALL PostSWUninstallJob(" + siteId + ",0,5,@BlacklistSystems);");
                psStmt.execute();
                psStmt.close();
                psStmt = null;
                // One row per active VPN client system on this site, with its profile ids joined
                // by commas.
                psStmt = conn.prepareStatement("Select ps.SiteID, ps.SystemID as systemID, Group_Concat(ProfileID) as ProfileID from ProfileIDsforSystemIDs ps inner join inventorymaster im on ps.SiteID = im.SiteID and ps.SystemID = im.SystemID and im.SiteID = ? and im.IsVPNClient = 1 and im.SystemStatus = 1 Group by ps.SiteID, ps.SystemID;");
                psStmt.setInt(1, siteId);
                rs = psStmt.executeQuery();
                while (rs.next()) {
                    nSystemId = rs.getInt("systemID");
                    strProfileID = rs.getString("ProfileID");
                    // Builds strBlacklistSystems as a comma list without a leading comma. Example:
                    // systems 12 and 15 give "12,15".
                    if (nFlag == 0) {
                        strBlacklistSystems = strBlacklistSystems + nSystemId;
                        nFlag++;
                    } else {
                        strBlacklistSystems = strBlacklistSystems + "," + nSystemId;
                    }
                    // Systems without profile ids still enter strBlacklistSystems but get no
                    // mapping entry.
                    if (!strProfileID.equals("")) {
                        Blacklist_System_Mapping_Temp.put(customerName + "$$SAPP$$" + nSystemId, strProfileID);
                        if (!strProfileID.trim().equalsIgnoreCase("")) {

                            String strarray[] = strProfileID.split(",");
                            for (String strarray1 : strarray) {

                                // A profile already in the temp map is not queried again; its
                                // fresh list stays empty and is not stored, so the list stored
                                // earlier in this pass is kept.
                                ArrayList<BlackListedInfo> blackListArrayList = new ArrayList<>();
                                nProfileID = Integer.parseInt(strarray1);
                                if (!Blacklist_Profile_Values_Temp.containsKey(customerName + "$$SAPP$$" + nProfileID)) {
                                    // Column 323 of a profile holds comma-separated policy ids;
                                    // every process of those policies becomes one BlackListedInfo
                                    // with its installer type.
                                    psStmt1 = conn.prepareStatement("select profileValues from imsprofilevalues where profileid = ? and SiteID = ? and columnid = 323;");
                                    psStmt1.setInt(1, nProfileID);
                                    psStmt1.setInt(2, siteId);
                                    rs1 = psStmt1.executeQuery();
                                    while (rs1.next()) {

                                        if (rs1.getString("profilevalues") != null) {
                                            String strProArray[] = rs1.getString("profilevalues").split(",");
                                            for (String strProArray1 : strProArray) {
                                                psStmt2 = conn.prepareStatement("select process_name, installer_type from software_meter_policy_details where SiteID =? and policy_id = ?;");
                                                psStmt2.setInt(1, siteId);
                                                // A non-numeric policy id throws
                                                // NumberFormatException, which the outer catch
                                                // handles by abandoning the rest of the method.
                                                psStmt2.setInt(2, Integer.parseInt(strProArray1));
                                                rs2 = psStmt2.executeQuery();
                                                while (rs2.next()) {
                                                    BlackListedInfo black = new BlackListedInfo();
                                                    black.setnInstallerType(rs2.getInt("installer_type"));
                                                    black.setStrProcess(rs2.getString("process_name"));
                                                    blackListArrayList.add(black);
                                                }
                                                rs2.close();
                                                psStmt2.close();
                                                psStmt2 = null;
                                            }
                                        }
                                    }
                                    rs1.close();
                                    psStmt1.close();
                                    psStmt1 = null;
                                }
                                // Profiles whose policies yield no processes are not stored.
                                if (blackListArrayList.size() > 0) {
                                    Blacklist_Profile_Values_Temp.put(customerName + "$$SAPP$$" + nProfileID, blackListArrayList);
                                }
                            }
                        }
                    }

                }
                rs.close();
                psStmt.close();
                psStmt = null;
                if (psStmt1 != null) {
                    psStmt1.close();
                    psStmt1 = null;
                }
                // Dropped once all rows are read, so the next CALL on this connection starts
                // without the table.
                psStmt1 = conn.prepareStatement("DROP TEMPORARY TABLE IF EXISTS ProfileIDsforSystemIDs;");
                psStmt1.execute();
                psStmt1.close();
                psStmt1 = null;
                // Merging adds or replaces entries but removes nothing; removal is left to the
                // pruning block further down.
                GenericAgentTask.Blacklist_System_Mapping.putAll(Blacklist_System_Mapping_Temp);
                GenericAgentTask.Blacklist_Profile_Values.putAll(Blacklist_Profile_Values_Temp);
            }

            Blacklist_Queue = GenericAgentTask.MapBlacklist_Queue.get(customerName);
            if (Blacklist_Queue != null && !Blacklist_Queue.isEmpty()) {
                GenericAgentTask.MapBlacklist_Queue.put(customerName, Blacklist_Queue);
            }
            if (nBlacklistStatus == 1) {
                // The LIKE pattern returns the policy and profile last-updated settings: the
                // policy key is stored in its own map, and any other matching key is stored as the
                // profile time, the last such row winning.
                psStmt = conn.prepareStatement("Select SettingKey as skey ,SettingValue as MaxTime from configsettings where settingkey like '%Blacklist_P%_Last_updated_time'");
                rs = psStmt.executeQuery();
                while (rs.next()) {
                    if (rs.getString("sKey").equalsIgnoreCase("BlACKLIST_POLICY_LAST_UPDATED_TIME")) {
                        GenericAgentTask.Blacklist_PolicyUpdatedTime_Map.put(customerName, rs.getString("MaxTime"));
                        continue;
                    }
                    GenericAgentTask.Blacklist_ProfileUpdatedTime_Map.put(customerName, rs.getString("MaxTime"));
                }
                rs.close();
                psStmt.close();
                psStmt = null;
                // Prohibit configuration is computed only when this pass found blacklist systems
                // and the shared mapping is not empty.
                if (strBlacklistSystems != null && strBlacklistSystems.length() > 0 && !strBlacklistSystems.equalsIgnoreCase("0") && GenericAgentTask.Blacklist_System_Mapping.size() > 0) {
                    String strProfileIds = "";
                    // Collects the profiles of this site whose column 176 value is 1 or 2; their
                    // column 174 values are then joined and passed to GetSystembasedschedularid,
                    // whose @result lists the systems to check for prohibition.
                    psStmt = conn.prepareStatement("select Group_concat(imspm.profileid) as profileid from imsprofilemaster imspm " +
                            "inner join imsprofilevalues imspv on imspm.siteid =imspv.siteid and " +
                            "imspm.profileid =imspv.profileid where tableid =28 and imspv.columnid= 176 and imspv.profilevalues in(1,2) and imspv.siteid = ?");
                    psStmt.setInt(1, siteId);
                    rs = psStmt.executeQuery();
                    if (rs.next()) {
                        strProfileIds = rs.getString("profileid");
                        if (strProfileIds != null && strProfileIds.length() > 0) {
                            String StrProfileValues = "";
                            int nFlag = 0;
                            String[] strProfileArray = strProfileIds.split(",");
                            // A profile without a column 174 row contributes nothing, and nFlag
                            // keeps the joined string free of a leading comma.
                            for (String strProfileArray1 : strProfileArray) {
                                psStmt1 = conn.prepareStatement("select profilevalues from imsprofilevalues where profileid = ? and columnid = 174 and siteid = ?");
                                psStmt1.setInt(1, Integer.parseInt(strProfileArray1));
                                psStmt1.setInt(2, siteId);
                                rs1 = psStmt1.executeQuery();
                                if (rs1.next()) {
                                    if (nFlag == 0) {
                                        StrProfileValues = StrProfileValues + rs1.getString("profilevalues");
                                        nFlag++;
                                    } else {
                                        StrProfileValues = StrProfileValues + "," + rs1.getString("profilevalues");
                                    }
                                }
                                rs1.close();
                                psStmt1.close();
                                psStmt1 = null;
                            }
                            psStmt1 = conn.prepareStatement("call GetSystembasedschedularid(4,?,?,0,'00',@result);");
                            psStmt1.setInt(1, siteId);
                            psStmt1.setString(2, StrProfileValues);
                            psStmt1.execute();
                            psStmt1.close();
                            // @result is read on the same connection, because user variables are
                            // kept per session.
                            psStmt1 = conn.prepareStatement("select @result as SystemIds");
                            rs1 = psStmt1.executeQuery();
                            if (rs1.next()) {
                                String[] strProhibitedSystems = rs1.getString("SystemIds").split(",");
                                for (String strProhibitedSystems1 : strProhibitedSystems) {
                                    arrayListProhibitedSystems.add(strProhibitedSystems1);
                                }

                                String[] strSystemArray = strBlacklistSystems.split(",");
                                for (String strSystemArray1 : strSystemArray) {
                                    int nSystemID = Integer.parseInt(strSystemArray1);
                                    // Ids are compared as strings, so a system is checked only
                                    // when its text in strBlacklistSystems matches an entry of
                                    // @result exactly.
                                    if (arrayListProhibitedSystems.contains(strSystemArray1)) {
                                        // ProhibitConfig ends up as [status], [status, duration]
                                        // or [status, duration, profileId] and becomes the
                                        // system's entry in Blacklist_Node_Map.
                                        ArrayList ProhibitConfig = new ArrayList();
                                        int nProhibitStatus = 0;
                                        Discovery.logger.debug("Calling PostSWUninstallJob for siteId=" + siteId + ", systemId=" + nSystemID);
                                        psStmt2 = conn.prepareStatement("CALL PostSWUninstallJob(?,?,3,@ProhibitResult);");
                                        psStmt2.setInt(1, siteId);
                                        psStmt2.setInt(2, nSystemID);
                                        psStmt2.execute();
                                        psStmt2.close();

                                        Discovery.logger.debug("Fetching @ProhibitResult...");
                                        psStmt2 = conn.prepareStatement("select @ProhibitResult;");
                                        rs2 = psStmt2.executeQuery();

                                        if (rs2.next()) {
                                            String strResult = rs2.getString(1);
                                            Discovery.logger.debug("@ProhibitResult raw value = " + strResult);
                                            rs2.close();
                                            psStmt2.close();
                                            psStmt2 = null;

                                            // A null result skips the system, so its previous
                                            // Blacklist_Node_Map entry stays as it was.
                                            if (strResult == null) {
                                                Discovery.logger.debug("@ProhibitResult is NULL for systemId=" + nSystemID + " \u2014 skipping.");
                                                continue;
                                            }

                                            String[] strDelimited = strResult.split(",");
                                            Discovery.logger.debug("Split length = " + strDelimited.length);

                                            // split returns at least one element, so the first
                                            // field is always present; a non-numeric first field
                                            // throws NumberFormatException and ends the method
                                            // through the outer catch.
                                            if (strDelimited.length > 0) {
                                                String strProhibitStatus = strDelimited[0];
                                                Discovery.logger.debug("Parsed ProhibitStatus = " + strProhibitStatus);
                                                nProhibitStatus = Integer.parseInt(strProhibitStatus);
                                                ProhibitConfig.add(strProhibitStatus);
                                                Discovery.logger.debug("nProhibitStatus (int) = " + nProhibitStatus);
                                            }

                                            Discovery.logger.debug("PROHIBIT_ALL=" + PROHIBIT_ALL + ", PROHIBIT_SPECIFIC=" + PROHIBIT_SPECIFIC);
                                            // Examples: "1,30" gives [1, 30]; "2,30,14" gives [2,
                                            // 30, 14] and loads the allowed processes of profile
                                            // 14; "1,30,14" has the wrong field count for status 1
                                            // and gives only [1].
                                            if (nProhibitStatus == PROHIBIT_ALL && strDelimited.length == 2) {
                                                Discovery.logger.debug("Entering PROHIBIT_ALL block");
                                                ProhibitConfig.add(strDelimited[1]);
                                                Discovery.logger.debug("Added Duration=" + strDelimited[1]);

                                            } else if (nProhibitStatus == PROHIBIT_SPECIFIC && strDelimited.length == 3) {
                                                Discovery.logger.debug("Entering PROHIBIT_SPECIFIC block");
                                                ProhibitConfig.add(strDelimited[1]);
                                                ProhibitConfig.add(strDelimited[2]);
                                                Discovery.logger.debug("Added Duration=" + strDelimited[1] + ", ProfileID=" + strDelimited[2]);

                                                nProfileID = Integer.parseInt(strDelimited[2]);
                                                String profileKey = customerName + "$$SAPP$$" + nProfileID;

                                                Discovery.logger.debug("Checking Blacklist_Prohibit_Map for key=" + profileKey);
                                                // Allowed processes are loaded once per profile key;
                                                // later passes do not reload them while the key is
                                                // present.
                                                if (!GenericAgentTask.Blacklist_Prohibit_Map.containsKey(profileKey)) {
                                                    Discovery.logger.debug("Profile not found in map. Fetching from DB for profileId=" + nProfileID);

                                                    psStmt2 = conn.prepareStatement("SELECT profilevalues as AllowedProcess FROM imsprofilevalues WHERE profileid=? AND columnid = 179 AND siteid=?");
                                                    psStmt2.setInt(1, nProfileID);
                                                    psStmt2.setInt(2, siteId);
                                                    rs2 = psStmt2.executeQuery();

                                                    // One entry per column 179 row of the profile,
                                                    // stored as returned, without splitting.
                                                    ArrayList AllowedExe = new ArrayList();
                                                    while (rs2.next()) {
                                                        String allowed = rs2.getString("AllowedProcess");
                                                        Discovery.logger.debug("Fetched AllowedProcess=" + allowed);
                                                        AllowedExe.add(allowed);
                                                    }
                                                    GenericAgentTask.Blacklist_Prohibit_Map.put(profileKey, AllowedExe);
                                                    Discovery.logger.debug("Inserted into Blacklist_Prohibit_Map key=" + profileKey + ", size=" + AllowedExe.size());
                                                }
                                            } else {
                                                Discovery.logger.debug("No matching prohibit condition satisfied.");
                                            }

                                            // Replaces the system's previous configuration
                                            // whenever a result row exists, even when only the
                                            // status could be parsed.
                                            String nodeKey = customerName + "$$SAPP$$" + nSystemID;
                                            Discovery.logger.debug("Updating Blacklist_Node_Map for key=" + nodeKey + ", NewConfig=" + ProhibitConfig);
                                            GenericAgentTask.Blacklist_Node_Map.put(nodeKey, ProhibitConfig);

                                        } else {
                                            Discovery.logger.debug("No row returned when selecting @ProhibitResult");
                                        }

                                        // After the specific-profile branch, rs2 and psStmt2 hold
                                        // the allowed-process query and are closed here; in the
                                        // other cases they were already closed above.
                                        if (rs2 != null) rs2.close();
                                        if (psStmt2 != null) {
                                            psStmt2.close();
                                            psStmt2 = null;
                                        }
                                    }
                                }
                            }
                            if (rs1 != null) {
                                rs1.close();
                            }
                            if (psStmt1 != null) {
                                psStmt1.close();
                                psStmt1 = null;
                            }
                        }
                    }

                    if (rs != null) {
                        rs.close();
                    }
                    if (psStmt != null) {
                        psStmt.close();
                        psStmt = null;
                    }
                }
            }

            {
                // Runs even when blacklisting is disabled: the previous system list is read, then
                // replaced by this pass's list, which is "" when disabled or empty. Previous
                // systems missing from this pass's temp mapping lose their mapping, together with
                // each of their profiles not rebuilt in this pass. Example: previous "3,4", only
                // system 3 mapped now, system 4 had "12,15" and profile 12 was rebuilt: system 4
                // and profile 15 are removed, profile 12 stays.
                strBlacklistSystems_temp = GenericAgentTask.Blacklist_Customer_Systemids_Map.get(customerName);
                GenericAgentTask.Blacklist_Customer_Systemids_Map.put(customerName, strBlacklistSystems);
                if (strBlacklistSystems_temp != null && !strBlacklistSystems_temp.trim().equalsIgnoreCase("")) {

                    String[] strBlacklistSystemsArr = strBlacklistSystems_temp.split(",");
                    for (String strBlacklistSystemsArr1 : strBlacklistSystemsArr) {

                        if (!Blacklist_System_Mapping_Temp.containsKey(customerName + "$$SAPP$$" + strBlacklistSystemsArr1)) {
                            strBlacklistProfileids_temp = GenericAgentTask.Blacklist_System_Mapping.remove(customerName + "$$SAPP$$" + strBlacklistSystemsArr1);
                            if (strBlacklistProfileids_temp != null && !strBlacklistProfileids_temp.trim().equalsIgnoreCase("")) {

                                String[] strBlacklistProfileidsArr = strBlacklistProfileids_temp.split(",");
                                for (String strBlacklistProfileidsArr1 : strBlacklistProfileidsArr) {
                                    if (!Blacklist_Profile_Values_Temp.containsKey(customerName + "$$SAPP$$" + strBlacklistProfileidsArr1)) {
                                        GenericAgentTask.Blacklist_Profile_Values.remove(customerName + "$$SAPP$$" + strBlacklistProfileidsArr1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Entries have the form systemId@@time and are drained from the shared list. Example:
            // "42@@T" sets PolicySyncTime of system 42 on this site to T, and MeterStartTime to T
            // only if it still holds the zero date. Entries with another number of parts are
            // dropped.
            MeterStart_Queue = GenericAgentTask.MapMeterStart_Queue.get(customerName);
            while (MeterStart_Queue != null && !MeterStart_Queue.isEmpty()) {
                String strQueue = MeterStart_Queue.remove(0);
                if (strQueue != null) {
                    String[] strQueueArray = strQueue.split("@@");
                    if (strQueueArray.length == 2) {
                        psStmt = conn.prepareStatement("UPDATE SoftwareMeterDetail SET PolicySyncTime=?, MeterStartTime= if ( MeterStartTime='0000-00-00 00:00:00',?,MeterStartTime) WHERE SystemID=? and SiteID=?");
                        psStmt.setString(1, strQueueArray[1]);
                        psStmt.setString(2, strQueueArray[1]);
                        psStmt.setString(3, strQueueArray[0]);
                        psStmt.setInt(4, siteId);
                        psStmt.execute();
                        psStmt.close();
                        psStmt = null;
                    }
                }

            }

            {
                String strMeterSystems = "";
                StringBuilder strAllMeterSystems = new StringBuilder();
                // The customer's collect queue is dropped up front and published again below only
                // when metering is enabled and at least one data node is found.
                GenericAgentTask.MapMeter_Data_Collect_Queue.remove(customerName);
                if (nMeterStatus == 1) {
                    StringBuilder strProfileIDs = new StringBuilder();
                    // Profiles of this site whose column 210 value is 1; with none, no per-profile
                    // data is built, but the merge and node collection below still run.
                    psStmt = conn.prepareStatement("Select ProfileID from imsprofilevalues where ColumnID=210 and ProfileValues=1 and SiteID= ?");
                    psStmt.setInt(1, siteId);
                    rs = psStmt.executeQuery();
                    while (rs.next()) {
                        if (strProfileIDs.length() == 0) {
                            strProfileIDs.append(Integer.toString(rs.getInt("ProfileID")));
                        } else {
                            strProfileIDs.append(",").append(Integer.toString(rs.getInt("ProfileID")));
                        }
                    }
                    rs.close();
                    psStmt.close();
                    psStmt = null;
                    if (strProfileIDs != null && strProfileIDs.length() > 0) {
                        // Last-updated times follow the blacklist pattern: the policy key has its
                        // own map, and any other matching key is stored as the profile time.
                        psStmt = conn.prepareStatement("Select SettingKey as skey ,SettingValue as MaxTime from configsettings where settingkey like '%SWMETERING_P%_Last_updated_time'");
                        rs = psStmt.executeQuery();
                        while (rs.next()) {
                            if (rs.getString("sKey").equalsIgnoreCase("SWMETERING_POLICY_LAST_UPDATED_TIME")) {
                                GenericAgentTask.Meter_PolicyUpdatedTime_Map.put(customerName, rs.getString("MaxTime"));
                                continue;
                            }
                            GenericAgentTask.Meter_ProfileUpdatedTime_Map.put(customerName, rs.getString("MaxTime"));
                        }
                        rs.close();
                        String[] strProfileArray = strProfileIDs.toString().split(",");
                        for (String strProfileArray1 : strProfileArray) {
                            boolean bSystemsMapped = false;
                            StringBuilder strInclusion = new StringBuilder();
                            int nSystemID;
                            int nProfileID1 = Integer.parseInt(strProfileArray1);
                            // Column 209 values of the profile are joined with commas into the
                            // inclusion list passed to the procedure.
                            rs = psStmt.executeQuery("Select ProfileValues as Inclusion from imsprofilevalues where siteid=" + siteId + " AND ProfileID=" + nProfileID1 + " and ColumnID=209");
                            while (rs.next()) {
                                if (strInclusion.length() == 0) {
                                    strInclusion.append(Integer.toString(rs.getInt("Inclusion")));
                                } else {
                                    strInclusion.append(",").append(Integer.toString(rs.getInt("Inclusion")));
                                }
                            }
                            if (strInclusion.length() > 0) {
                                rs.close();
                                // The session variable is cleared first so that a call which
                                // leaves it unset does not return the previous profile's systems.
                                psStmt.execute("set @MeterSystems = null");
                                psStmt.execute("CALL GetSystembasedschedularid(4," + siteId + ",'" + strInclusion.toString() + "',0,1,@MeterSystems);");
                                rs = psStmt.executeQuery("Select @MeterSystems as MeterSystems;");
                                if (rs.next()) {
                                    strMeterSystems = rs.getString("MeterSystems");
                                    // strAllMeterSystems gathers every profile's list, duplicates
                                    // included. Example: profile 3 gives "5,6" and profile 4 gives
                                    // "6,9", so it becomes "5,6,6,9".
                                    if (strMeterSystems != null && !strMeterSystems.isEmpty()) {
                                        if (strAllMeterSystems.length() > 0) {
                                            strAllMeterSystems.append(",");
                                        }
                                        strAllMeterSystems.append(strMeterSystems);
                                    }
                                    rs.close();
                                    // Only managed VPN client systems of the list are mapped to
                                    // the profile.
                                    rs = psStmt.executeQuery("Select SystemID as AgentNode from inventorymaster where siteid=" + siteId + " and SystemID in (" + strMeterSystems + ") and managenode=1 and isvpnclient=1");
                                    while (rs.next()) {
                                        bSystemsMapped = true;
                                        nSystemID = rs.getInt("AgentNode");
                                        // A system in several profiles gets their ids joined in
                                        // processing order. Example: system 6 in profiles 3 and 4
                                        // maps to "3,4".
                                        if (!Meter_Node_Map_Temp.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                                            Meter_Node_Map_Temp.put(customerName + "$$SAPP$$" + nSystemID, strProfileArray1);
                                        } else {
                                            String strProfile = Meter_Node_Map_Temp.get(customerName + "$$SAPP$$" + nSystemID);
                                            strProfile = strProfile + ",";
                                            strProfile = strProfile + strProfileArray1;

                                            Meter_Node_Map_Temp.remove(customerName + "$$SAPP$$" + nSystemID);
                                            Meter_Node_Map_Temp.put(customerName + "$$SAPP$$" + nSystemID, strProfile);
                                        }
                                    }
                                    rs.close();
                                    // Process lists are built only for profiles that mapped at
                                    // least one node in this pass.
                                    if (bSystemsMapped) {
                                        rs = psStmt.executeQuery("select distinct smpd.process_name as ProcessName, smpd.version as Version , smpm.IsUserAccount from software_meter_policy_master smpm inner join software_meter_policy_details smpd " +
                                                " on smpm.siteid=smpd.siteid and smpm.policy_id=smpd.policy_id inner join imsprofilevalues ipv on ipv.siteid=smpm.siteid and SUBSTRING_INDEX(ipv.ProfileValues,'|',1) = smpm.policy_id where ipv.siteid=" + siteId + " and ipv.columnID=131 and smpd.is_metering_enabled=1 and smpm.type=1 and ipv.ProfileID=" + nProfileID1);
                                        ArrayList<MeterListedInfo> MeterProcessVersion = new ArrayList<MeterListedInfo>();
                                        ArrayList<MeterListedInfo> MeterConfiguredProcessVersion = new ArrayList<MeterListedInfo>();
                                        // The first element is strMeterTime, which stays "" in
                                        // this method, followed by process names.
                                        ArrayList MeterProcess = new ArrayList();
                                        MeterProcess.add(strMeterTime);
                                        while (rs.next()) {
                                            MeterListedInfo Meter = new MeterListedInfo();
                                            // Named processes go to all three lists, and
                                            // MeterConfiguredProcessVersion also appends "#" and
                                            // IsUserAccount to the name.
                                            if (!rs.getString("ProcessName").equalsIgnoreCase("--")) {
                                                MeterProcess.add(rs.getString("ProcessName"));
                                                Meter.setStrProcess(rs.getString("ProcessName"));
                                                Meter.setStrVersion(rs.getString("Version"));
                                                MeterProcessVersion.add(Meter);
                                                Meter = new MeterListedInfo();
                                                Meter.setStrProcess(rs.getString("ProcessName") + "#" + rs.getString("IsUserAccount"));
                                                Meter.setStrVersion(rs.getString("Version"));
                                                MeterConfiguredProcessVersion.add(Meter);
                                                continue;
                                            }
                                            // A "--" process means all processes: the three lists
                                            // are reset to a single All/ALL entry and no further
                                            // rows are read. Example: rows "a.exe" then "--" leave
                                            // MeterProcess as ["", "All"] and the version list as
                                            // [ALL].
                                            MeterProcess.clear();
                                            MeterProcess.add(strMeterTime);
                                            MeterProcess.add("All");
                                            MeterProcessVersion.clear();
                                            Meter.setStrProcess("ALL");
                                            MeterProcessVersion.add(Meter);
                                            MeterConfiguredProcessVersion.clear();
                                            Meter = new MeterListedInfo();
                                            Meter.setStrProcess("ALL#" + rs.getString("IsUserAccount"));
                                            MeterConfiguredProcessVersion.add(Meter);
                                            break;
                                        }
                                        rs.close();

                                        Meter_Profile_Map_Process_Version_Temp.put(customerName + "$$SAPP$$" + nProfileID1, MeterConfiguredProcessVersion);
                                        Meter_Profile_Map_Version_Temp.put(customerName + "$$SAPP$$" + nProfileID1, MeterProcessVersion);
                                        Meter_Profile_Map_Temp.put(customerName + "$$SAPP$$" + nProfileID1, MeterProcess);
                                    }
                                    // Only when DBConnection.nProbeID is 1, status records are
                                    // inserted for this profile's listed systems that have none
                                    // yet.
                                    if (DBConnection.nProbeID == 1) {
                                        psStmt.execute("insert into softwaremeterstatusrecord (siteid,systemid,profileid) select i.siteid,i.systemid," + nProfileID1 + " from inventorymaster i left join softwaremeterstatusrecord smsr on i.siteid=smsr.siteid and i.systemid=smsr.systemid and smsr.profileid= " + nProfileID1 + " where i.siteid=" + siteId + " and find_in_set(i.systemid,'" + strMeterSystems + "') and i.managenode=1 and i.isvpnclient in (0,1) and smsr.systemid is null;");
                                    }
                                }
                            }

                            rs.close();
                        }
                        if (psStmt != null) {
                            psStmt.close();
                            psStmt = null;
                        }
                    }

                    // Merged even when no profile qualified, in which case the temp maps are empty
                    // and nothing changes.
                    GenericAgentTask.Meter_Node_Map.putAll(Meter_Node_Map_Temp);
                    GenericAgentTask.Meter_Profile_Map.putAll(Meter_Profile_Map_Temp);
                    GenericAgentTask.Meter_Profile_Map_Version.putAll(Meter_Profile_Map_Version_Temp);
                    GenericAgentTask.Meter_Profile_Map_Process_Version.putAll(Meter_Profile_Map_Process_Version_Temp);
                    // Systems with a TaskTypeID 16 probe schedule on managed VPN clients are
                    // queued for meter data collection, each id once.
                    psStmt = conn.prepareStatement("select Distinct i.SystemID as AgentMeterNodes from probescheduledetail pd "
                            + " inner join probemaster pm on pd.probeid=pm.probeid "
                            + " inner join inventorymaster i on i.siteid=pm.siteid and i.SystemID=pd.ProbeschedulerID "
                            + " where pd.TaskTypeID=16 and i.managenode=1 and i.isvpnclient=1 and pm.siteid=" + siteId);
                    rs = psStmt.executeQuery();
                    while (rs.next()) {
                        int nSystem = rs.getInt("AgentMeterNodes");
                        // The null check covers the field having been cleared by an earlier
                        // publish on this instance.
                        if (Meter_Data_Collect_Queue != null && !Meter_Data_Collect_Queue.contains(nSystem)) {

                            Meter_Data_Collect_Queue.add(nSystem);
                        }
                    }
                    rs.close();
                    if (Meter_Data_Collect_Queue != null && !Meter_Data_Collect_Queue.isEmpty()) {
                        GenericAgentTask.MapMeter_Data_Collect_Queue.put(customerName, Meter_Data_Collect_Queue);
                        Meter_Data_Collect_Queue = null;
                    }
                    // Only when DBConnection.nProbeID is 1, a SoftwareMeterDetail row is created
                    // for every system that has status records but no detail row yet.
                    if (DBConnection.nProbeID == 1) {
                        psStmt.execute("insert into softwaremeterdetail (siteid,systemid)  select DISTINCT smsr.siteid,smsr.systemid from softwaremeterstatusrecord smsr  left join softwaremeterdetail smd on smd.siteid=smsr.siteid and  smd.systemid=smsr.systemid where smsr.siteid=" + siteId + " and smd.systemid is null;");
                    }

                    psStmt.close();
                    psStmt = null;
                }

                {
                    //For removing Systems, Profiles which are not in DB 
                    strMeterSystems_temp = GenericAgentTask.Meter_Customer_Systemids_Map.get(customerName);
                    // As in the blacklist block, the stored list is what the next pass prunes
                    // against. strAllMeterSystems holds the lists from all profiles processed, or
                    // "" when metering is off.
                    GenericAgentTask.Meter_Customer_Systemids_Map.put(customerName, strAllMeterSystems.toString());
                    // Pruning mirrors the blacklist block: each previous system absent from this
                    // pass's node map is removed from Meter_Node_Map, and each of its profiles not
                    // rebuilt in this pass is removed from the three profile maps. When metering
                    // is disabled the temp maps are empty, so every previously listed system is
                    // removed.
                    if (strMeterSystems_temp != null && !strMeterSystems_temp.trim().equalsIgnoreCase("")) {

                        String[] strMeterSystemsArr = strMeterSystems_temp.split(",");
                        for (String strMeterSystemsArr1 : strMeterSystemsArr) {

                            if (!Meter_Node_Map_Temp.containsKey(customerName + "$$SAPP$$" + strMeterSystemsArr1)) {
                                strMeterProfileids_temp = GenericAgentTask.Meter_Node_Map.remove(customerName + "$$SAPP$$" + strMeterSystemsArr1);
                                if (strMeterProfileids_temp != null && !strMeterProfileids_temp.trim().equalsIgnoreCase("")) {

                                    String[] strMeterProfileidsArr = strMeterProfileids_temp.split(",");
                                    for (String strMeterProfileidsArr1 : strMeterProfileidsArr) {

                                        if (!Meter_Profile_Map_Temp.containsKey(customerName + "$$SAPP$$" + strMeterProfileidsArr1)) {
                                            GenericAgentTask.Meter_Profile_Map.remove(customerName + "$$SAPP$$" + strMeterProfileidsArr1);
                                            GenericAgentTask.Meter_Profile_Map_Version.remove(customerName + "$$SAPP$$" + strMeterProfileidsArr1);
                                            GenericAgentTask.Meter_Profile_Map_Process_Version.remove(customerName + "$$SAPP$$" + strMeterProfileidsArr1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }
        catch (NumberFormatException | SQLException ex) {
            // Any parse or SQL error stops the method where it occurs; merges already done stay,
            // and the pruning steps after that point do not run.
            Discovery.logger.error("SMDataPopulate::UpdateMeteringAndBlacklistMap:: Exception :" + ex.getMessage(), ex);
        }
        finally {
            // Each result set and statement slot is closed here, covering those left open when an
            // exception skipped their explicit close.
            DBConnection.closeAll(null, rs, psStmt);
            DBConnection.closeAll(null, rs1, psStmt1);
            DBConnection.closeAll(null, rs2, psStmt2);
        }

    }

    private void UpdateTaskAgentHealth() {

        Statement stmt = null;
        ResultSet rs = null;

        try {
            // The list is taken out of the map, so this call owns it; if an exception ends the
            // loop, the entries still in it are not kept anywhere.
            TaskAgentHealth_Queue = GenericAgentTask.MapTaskAgentHealth_Queue.remove(customerName);
            stmt = conn.createStatement();
            while (TaskAgentHealth_Queue != null && !TaskAgentHealth_Queue.isEmpty()) {
                String strHealth = TaskAgentHealth_Queue.remove(0);
                if (strHealth == null) {
                    continue;
                }
                // Entries that do not split into exactly three parts are skipped; non-numeric id
                // or type fields throw NumberFormatException, which ends the loop.
                String strHealthData[] = strHealth.split("@@");
                if (strHealthData.length == 3) {
                    int nSystemID = Integer.parseInt(strHealthData[0]);
                    String strAgentVersion = strHealthData[1];
                    int nType = Integer.parseInt(strHealthData[2]);
                    rs = stmt.executeQuery("select systemid,isjobposted from imstaskagentdetails where siteid = " + siteId + " and systemid = " + nSystemID);
                    if (rs.next()) {
                        String strJobPostReset = "";
                        if (strAgentVersion.equalsIgnoreCase(GenericAgentTask.strAgentVersion) && rs.getInt("isjobposted") == 1) {
                            strJobPostReset = ",IsJobPosted=0 ";
                        }
                        rs.close();
                        // strJobPostReset is either empty or the fixed IsJobPosted clause, so only
                        // these two texts are joined into the SQL.
                        try (PreparedStatement pst = conn.prepareStatement("update imstaskagentdetails set status = 1, LastResponseTime = now(), Type=? ,CurrentRunningVersion=? " + strJobPostReset + "where siteid=? and SystemID=?")) {
                            pst.setInt(1, nType);
                            pst.setString(2, strAgentVersion);
                            pst.setInt(3, siteId);
                            pst.setInt(4, nSystemID);
                            pst.execute();
                        }
                    } else {
                        rs.close();
                        try (PreparedStatement pst = conn.prepareStatement("Insert into imstaskagentdetails (SiteID, SystemID, CurrentRunningVersion, Status, LastResponseTime, Type, IsJobPosted) VALUES (?,?,?,1,now(),?,0)")) {
                            pst.setInt(1, siteId);
                            pst.setInt(2, nSystemID);
                            pst.setString(3, strAgentVersion);
                            pst.setInt(4, nType);
                            pst.execute();
                        }
                    }
                }
            }
        } catch (NumberFormatException | SQLException ex) {
            Discovery.logger.error("UpdateTaskAgentHealth:: Exception :" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Sends at most one queued user-defined backup path, collects each system's backup scheduler
     * ids into mapBackupSchedularID, then, for every system of this customer in that map, ensures
     * a backupsummary row, caches it, and builds an ftpServerInfo per scheduler from its job
     * parameters into mapBackupFolderSchedularData.
     */
    private void ReadBackupInfo()		//To get and store Ftp backup information from database to "mapBackupFolderSummaryData" for folder backup
    {
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        int nCredientialProfileid = 0;
        long lSchedularID = 0L;
        long lJobID = 0L;
        try {
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();


            String strBackupDirectory = "";
            String strFinalPath = "";
            String strSQL = "";
            int nSystemID = -1;															//taken the system id as -1
            UserDefinedBackupPathQueue = GenericAgentTask.MapUserDefinedBackupPathQueue.get(customerName);

            // At most one queued entry is handled per call; the rest wait for later passes, and
            // the list is stored back under the same key.
            if (UserDefinedBackupPathQueue != null && !UserDefinedBackupPathQueue.isEmpty()) {
                GenericAgentTask objGen = new GenericAgentTask();
                String strBackupConfig = UserDefinedBackupPathQueue.remove(0);
                System.out.println("strBackupConfig:" + strBackupConfig);
                // Entries have the form path$$SAPP$$kind$$SAPP$$systemId, where kind "File" sends
                // type 1 and anything else type 0. Example: "C:\data$$SAPP$$File$$SAPP$$7" sends
                // C:\data as a file path for system 7. Entries with another number of parts are
                // dropped.
                String strBackupArray[] = strBackupConfig.split("\\$\\$SAPP\\$\\$");
                if (strBackupArray.length == 3) {
                    nSystemID = Integer.parseInt(strBackupArray[2]);
                    if (strBackupArray[1].equals("File")) {
                        objGen.SendUserDefinedPath(conn, nSystemID, strBackupArray[0], 1, siteId);
                    } else {
                        objGen.SendUserDefinedPath(conn, nSystemID, strBackupArray[0], 0, siteId);
                    }
                }
                GenericAgentTask.MapUserDefinedBackupPathQueue.put(customerName, UserDefinedBackupPathQueue);
            }

            // TO get the BackupDetails from the DB for folder backup
            strSQL = "select distinct bj.SchedularID, bj.SystemID from jobsmasterlookup jm, BackupJobDetails bj where bj.SchedularID=jm.schedularid and jm.siteid=bj.siteid and jm.siteid= " + siteId;
            rs = stmt.executeQuery(strSQL);
            while (rs.next()) {
                nSystemID = rs.getInt("SystemID");						//For storing system id from Database
                lSchedularID = rs.getInt("SchedularID");					//For storing schedular id from Database
                String strTemp = String.format("0,%d", lSchedularID);
                ArrayList<String> vecSchedularIDs = GenericAgentTask.mapBackupSchedularID.get(customerName + "$$SAPP$$" + nSystemID);		//Schedular ids already stored for the customer name and system id
                if (vecSchedularIDs == null) {
                    vecSchedularIDs = new ArrayList<String>();
                    vecSchedularIDs.add(strTemp);
                } else {
                    vecSchedularIDs.add(strTemp);
                }

                GenericAgentTask.mapBackupSchedularID.put(customerName + "$$SAPP$$" + nSystemID, vecSchedularIDs);
            }
            rs.close();


            // Pending backup jobs of type 10063 with status 0 replace the system's whole list with
            // "jobId,schedulerId". Example: ["0,40"] for system 7 becomes ["85,40"] for job 85;
            // with several pending jobs for one system the last row wins.
            strSQL = "select jd.SystemID, jd.SchedularID, jd.jobid from jobsmasterdetail jm, jobdetails jd, jobsmaster j where jd.jobtypeid = 10063 and jd.status = 0 and jd.SchedularID = jm.SchedularID and j.schedularid=jd.schedularid  and jm.siteid=jd.siteid and jd.siteid= " + siteId;
            rs = stmt.executeQuery(strSQL);

            while (rs.next()) {


                //To get the pending backup jobs from the jobdetails table


                nSystemID = rs.getInt("SystemID");
                lJobID = rs.getInt("jobid");
                lSchedularID = rs.getInt("SchedularID");
                String strTemp = String.format("%d,%d", lJobID, lSchedularID);


                ArrayList<String> vecSchedularIDs = GenericAgentTask.mapBackupSchedularID.get(customerName + "$$SAPP$$" + nSystemID);//Schedular ids already stored for the customer name and system id

                if (vecSchedularIDs != null) {
                    vecSchedularIDs.clear();
                    vecSchedularIDs = null;
                }
                vecSchedularIDs = new ArrayList<String>();
                vecSchedularIDs.add(strTemp);
                GenericAgentTask.mapBackupSchedularID.put(customerName + "$$SAPP$$" + nSystemID, vecSchedularIDs);
            }
            rs.close();


            // System ids are taken from the last $$SAPP$$ segment of this customer's keys, so
            // entries stored in earlier passes are processed too.
            List<Integer> systemIds = new ArrayList<Integer>();
            for (String keys : GenericAgentTask.mapBackupSchedularID.keySet()) {
                if (!keys.startsWith(customerName + "$$SAPP$$")) {
                    continue;
                }
                String systemID[] = keys.split("\\$\\$SAPP\\$\\$");
                systemIds.add(Integer.parseInt(systemID[systemID.length - 1]));
            }


            if (systemIds.isEmpty() == false) //fetching the values of systemIds from Database
            {
                for (Integer i : systemIds) //systemIds is a list
                {
                    int nSystemid = i;
                    int nTempCount = 0;
                    // A system without a backupsummary row gets one with zero quota, usage and
                    // threshold flag and an empty BackupSummary in the cache; otherwise the stored
                    // values are copied, skipping empty strings and a zero flag.
                    rs = stmt.executeQuery("select count(*) as outputvalue from backupsummary where systemid = " + nSystemid + " and siteid=" + siteId);
                    if (rs.next()) {
                        nTempCount = rs.getInt("outputvalue");
                    }
                    rs.close();
                    BackupSummary objBackupsummary = new BackupSummary();
                    {
                        if (nTempCount == 0)    //If nTempcount  is ZERO insert the values to Database
                        {
                            stmt.executeUpdate("insert into backupsummary(SiteID,SystemID,StorageQuota,CurrentUsage,IsThresholdBreached) values(" + siteId + ", " + nSystemid + ", 0, 0, 0)");
                        } else //Otherwise get the values from database
                        {
                            rs = stmt.executeQuery("select StorageQuota , CurrentUsage, IsThresholdBreached from backupsummary where systemid = " + nSystemid + " and siteid = " + siteId);
                            if (rs.next()) //Assigns those values in previously declared classobject respectively
                            {
                                if (rs.getString(1).length() > 0) {
                                    objBackupsummary.setStrStorageQuota(rs.getString(1));
                                }
                                if (rs.getString(2).length() > 0) {
                                    objBackupsummary.setStrCurrentUsage(rs.getString(2));
                                }
                                if (rs.getInt(3) > 0) {
                                    objBackupsummary.setnIsThresholdBreached(rs.getInt(3));
                                }
                            }
                            rs.close();
                        }
                        // Stored for every system in the key list, including those whose row was
                        // inserted just now.
                        GenericAgentTask.mapBackupFolderSummaryData.put(customerName + "$$SAPP$$" + nSystemid, objBackupsummary); //To store the object values,customer name and system id to hashmap

                        ArrayList<String> vecProbeSchedular = GenericAgentTask.mapBackupSchedularID.get(customerName + "$$SAPP$$" + nSystemid);
                        if (vecProbeSchedular == null) {
                            continue;
                        }
                        // Each "jobId,schedulerId" entry yields one ftpServerInfo, filled from the
                        // scheduler's job parameters and stored by scheduler id, replacing any
                        // earlier entry.
                        for (int i1 = 0; i1 < vecProbeSchedular.size(); i1++)//To go through the entries present in vecProbeSchedular
                        {
                            String strTemp = vecProbeSchedular.get(i1);//To hold the present entry in strTemp
                            String vecTemp[] = strTemp.split(",");//To split the values from strTemp

                            lSchedularID = Integer.parseInt(vecTemp[1]);//To hold vectemp[1] value in lSchedularid variable
                            lJobID = Integer.parseInt(vecTemp[0]);//To hold vectemp[0] value in ljobId variable
                            ftpServerInfo BackupDetails = new ftpServerInfo();
                            // Parameters are read through stmt1 because the credential lookup
                            // below reuses stmt while rs1 is still open.
                            rs1 = stmt1.executeQuery("select JobParamID, JobParamValue from jobsmasterlookup where schedularid =" + lSchedularID + " and siteid=" + siteId);


                            while (rs1.next()) //Total number of rows present in the rs1
                            {
                                if (rs1.getInt("JobParamID") == 368)//BACKUP_TYPE
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        BackupDetails.setnBackupType(rs1.getInt("JobParamValue"));
                                    }
                                } else if (rs1.getInt("JobParamID") == 373)//DESTINATION_TYPE
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        BackupDetails.setnDestinationType(Integer.parseInt(rs1.getString("JobParamValue")));
                                    }
                                } else if (rs1.getInt("JobParamID") == 374)//DESTINATION_DIRECTORY
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {

                                        BackupDetails.setStrDestinationDirectory(rs1.getString("JobParamValue"));
                                    }
                                } else if (rs1.getInt("JobParamID") == 376)//CREDENTIAL_PROFILE
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        // A non-numeric credential profile or port value throws
                                        // NumberFormatException, which ends the whole method
                                        // through the outer catch.
                                        nCredientialProfileid = Integer.parseInt(rs1.getString("JobParamValue"));

                                        if (nCredientialProfileid > 0) {
                                            // Columns 5, 6 and 31 of the credential profile fill
                                            // the user name, password and port in whatever order
                                            // the rows arrive.
                                            rs = stmt.executeQuery("select ColumnID, ProfileValues from imsprofilevalues where columnid in(5,6,31) and profileid=" + nCredientialProfileid);
                                            while (rs.next()) {
                                                if (rs.getInt("ColumnID") == 5) {
                                                    BackupDetails.setStrftpServerUserName(rs.getString("ProfileValues"));
                                                } else if (rs.getInt("ColumnID") == 6) {
                                                    BackupDetails.setStrftpServerPwd(rs.getString("ProfileValues"));
                                                } else if (rs.getInt("ColumnID") == 31) {
                                                    BackupDetails.setnFtpServerPort(Integer.parseInt(rs.getString("ProfileValues")));
                                                }
                                            }
                                            rs.close();
                                        }
                                    }
                                } else if (rs1.getInt("JobParamID") == 369)//BACKUP_DIRECTORY
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {

                                        // Several BACKUP_DIRECTORY rows are concatenated without a
                                        // separator, and an empty one clears what was gathered so
                                        // far.
                                        if (strBackupDirectory.length() > 0) {
                                            strBackupDirectory = strBackupDirectory + rs1.getString("JobParamValue");
                                        } else {
                                            strBackupDirectory = rs1.getString("JobParamValue");
                                        }
                                    } else {
                                        strBackupDirectory = "";
                                    }
                                } else if (rs1.getInt("JobParamID") == 375)//SERVER_IPADDRESS
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        BackupDetails.setStrFtpServerIP(rs1.getString("JobParamValue"));
                                    } else {
                                        BackupDetails.setStrFtpServerIP("");
                                    }
                                } else if (rs1.getInt("JobParamID") == 378)//USERDIRECTORY_PATHS
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        String strUserPath = "";
                                        String strMyUserpath = "";
                                        // USERDIRECTORY_PATHS is a ";" list whose entries start with
                                        // "systemId|" and end with the path after the last '|'.
                                        // For system 7, "7|C:\a;8|D:\b" gives "C:\a;". The
                                        // matching paths are appended to the backup directory
                                        // after the loop.
                                        strMyUserpath = nSystemid + "|";
                                        strUserPath = rs1.getString("JobParamValue");
                                        if (strUserPath.contains(strMyUserpath)) {
                                            String strUserpathArray[] = strUserPath.split(";");
                                            for (int nCount = 0; nCount < strUserpathArray.length; nCount++) {
                                                if (strUserpathArray[nCount].startsWith(strMyUserpath)) {
                                                    if (strFinalPath.length() > 0) {
                                                        strFinalPath = strFinalPath + strUserpathArray[nCount].substring(strUserpathArray[nCount].lastIndexOf("|") + 1);
                                                        strFinalPath = strFinalPath + ";";
                                                    } else {
                                                        strFinalPath = strUserpathArray[nCount].substring(strUserpathArray[nCount].lastIndexOf("|") + 1);
                                                        strFinalPath = strFinalPath + ";";
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (rs1.getInt("JobParamID") == 370)//FILENAME_RULE
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        BackupDetails.setStrFileNameRule(rs1.getString("JobParamValue"));
                                    }
                                } else if (rs1.getInt("JobParamID") == 371)//EXTENSION_RULE
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        BackupDetails.setStrExtensionRule(rs1.getString("JobParamValue"));
                                    }
                                } else if (rs1.getInt("JobParamID") == 372)//SIZE_RULE
                                {
                                    if (rs1.getString("JobParamValue").length() > 0) {
                                        BackupDetails.setStrSizeRule(rs1.getString("JobParamValue"));
                                    }
                                } else if (rs1.getInt("JobParamID") == 377)//FILE_PATH
                                {
                                    // Only the value 1 sets the flag, so any other value leaves
                                    // the object's default.
                                    if (rs1.getInt("JobParamValue") == 1) {
                                        BackupDetails.setnIsFilePathAllowedFromAgent(1);
                                    }
                                }
                            }
                            rs1.close();
                            // The matching user paths are appended to the backup directory; both
                            // are reset below so nothing carries over to the next scheduler.
                            strBackupDirectory = strBackupDirectory + strFinalPath;
                            BackupDetails.setStrBackupDirectory(strBackupDirectory);

                            BackupDetails.setlSchedularID(lSchedularID);
                            BackupDetails.setlJobID(lJobID);
                            if (GenericAgentTask.mapBackupFolderSchedularData.containsKey(customerName + "$$SAPP$$" + lSchedularID)) //Checks whether an entry exists for the schedular id
                            {
                                GenericAgentTask.mapBackupFolderSchedularData.remove(customerName + "$$SAPP$$" + lSchedularID);//To remove the old entry
                            }
                            GenericAgentTask.mapBackupFolderSchedularData.put(customerName + "$$SAPP$$" + lSchedularID, BackupDetails);
                            strBackupDirectory = "";
                            strFinalPath = "";
                        }
                    }
                }
            } else {
                Discovery.logger.debug("No SystemIds found for the customer = " + customerName);
            }
        } catch (NumberFormatException | SQLException ex1) {
            Discovery.logger.error("Exception during  ReadFtpInfo " + ex1.getMessage(), ex1);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, stmt1);
        }
    }

    /**
     * Reloads SystemPathExInv from every Systempath row, then stores, for each managed non-VPN
     * system with a MonitoringID 5 schedule, its scheduler id and the result of GetExetendedInv.
     * As with file trawl, systems come from posted jobs at status 2 and from probe schedules whose
     * scheduler id is the system id; entries are added or overwritten, not removed.
     */
    private void UpdateExetendedInv() {

        Discovery.logger.info("UpdateExetendedInventory Started");
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();

            GenericAgentTask objGen = new GenericAgentTask();
            // The shared list is emptied before reloading, so it stays empty until the rows are
            // read back; Systempath is read without a site filter.
            GenericAgentTask.SystemPathExInv.clear();
            rs = stmt.executeQuery("Select Winpath as OutputValue from Systempath");
            while (rs.next()) {
                GenericAgentTask.SystemPathExInv.add(rs.getString("OutputValue"));
            }
            rs.close();
            rs = stmt.executeQuery("SELECT psd.ProbeSchedulerID as JobID, jd.SystemID as SystemID FROM probescheduledetail psd  "
                    + "INNER JOIN jobdetails jd on jd.JobID=psd.ProbeSchedulerID  "
                    + "INNER JOIN inventorymaster i on i.siteid=jd.siteid and i.SystemID=jd.SystemID  "
                    + "where i.ManageNode=1 and psd.TaskTypeID=3 and psd.MonitoringID=5 "
                    + "and i.IsVPNClient!=1 and jd.status=2 and i.SiteID=" + siteId);
            while (rs.next()) {
                int nProbeSchedulerID = rs.getInt("JobID");
                int nSystemID = rs.getInt("SystemID");
                // Both maps are written for the same key so the inventory data and its scheduler
                // id stay paired.
                GenericAgentTask.ExtendedInv_System_Mapping.put(customerName + "$$SAPP$$" + nSystemID, nProbeSchedulerID);
                GenericAgentTask.MapExtendedInv.put(customerName + "$$SAPP$$" + nSystemID, objGen.GetExetendedInv(conn, nSystemID, siteId));
            }
            rs.close();
            rs = stmt.executeQuery("select psd.ProbeSchedulerID as ProbeSchedulerID from probescheduledetail psd  "
                    + "inner join probemaster pm on pm.probeid=psd.probeid "
                    + "inner join  inventorymaster i on i.siteid=pm.siteid and psd.probeschedulerid=i.systemid and i.IsVPNClient!=1  "
                    + "and i.managenode=1 and psd.TaskTypeID=1 and psd.MonitoringID=5 and i.SiteID = " + siteId);

            while (rs.next()) {
                int nProbeSchedulerID = rs.getInt("ProbeSchedulerID");
                // The scheduler id doubles as the system id here, as in the second file trawl
                // query.
                int nSystemID = nProbeSchedulerID;
                GenericAgentTask.ExtendedInv_System_Mapping.put(customerName + "$$SAPP$$" + nSystemID, nProbeSchedulerID);
                GenericAgentTask.MapExtendedInv.put(customerName + "$$SAPP$$" + nSystemID, objGen.GetExetendedInv(conn, nSystemID, siteId));
            }
            rs.close();
        } catch (SQLException ex) {
            Discovery.logger.error("UpdateFileTrawlMapOnDemand :: Exception caught. Message:: " + ex.getMessage(), ex);
        } finally {

            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Adds software baseline tasks to Baseline_Software_Map when SOFTWARE_BASELINE_STATUS is 1.
     * Each pending job of type SOFTWARE_BASELINE_JOB on a managed VPN client whose mapped agent's
     * MasterConnectivity is not -1 becomes one Generictask with task id 8, config id 1 and a
     * FILE_EXTENSIONS detail holding the job's parameter value.
     */
    private void UpdateSoftwareBaselineJobMap() {

        Discovery.logger.info("UpdateSoftwareBaselineJobMap Entry");
        int nSoftwareBaselineEnabled = 0;

        try {
            // A missing setting row leaves the flag at 0, so no baseline tasks are added.
            try (PreparedStatement pst = conn.prepareStatement("select SettingValue from configsettings where SettingKey = 'SOFTWARE_BASELINE_STATUS'"); ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    nSoftwareBaselineEnabled = rs.getInt("SettingValue");
                }
            }

            if (nSoftwareBaselineEnabled == 1) {
                try (PreparedStatement pst = conn.prepareStatement("SELECT psd.ProbeSchedulerID as JobID, jd.SystemID as SystemID, jml.JobParamValue as JobParamValue "
                        + "FROM probescheduledetail psd "
                        + "INNER JOIN jobdetails jd on jd.JobID=psd.ProbeSchedulerID "
                        + "INNER JOIN inventorymaster i on i.siteid=jd.siteid and i.SystemID=jd.SystemID "
                        + "INNER JOIN jobsmasterlookup jml on jml.SiteID = jd.siteid and jml.SchedularID = jd.SchedularID "
                        + "INNER JOIN mappedagents ma on ma.SiteID = i.SiteID and ma.SystemID = jd.SystemID and ma.MasterConnectivity != -1 "
                        + "where i.ManageNode=1 and i.IsVPNClient = 1 and psd.TaskTypeID=3 and psd.TaskCategoryID = 2 and jd.status=0 and jd.JobTypeID = ? "
                        + "and i.SiteID= ? and jml.JobParamID = ?;");) {
                    pst.setInt(1, SOFTWARE_BASELINE_JOB);
                    pst.setInt(2, siteId);
                    pst.setInt(3, SOFTWARE_BASELINE_JOB_PARAMID);
                    try (ResultSet rs = pst.executeQuery()) {
                        while (rs.next()) {
                            Generictask objGenerictask = new Generictask();
                            GenerictaskDetails objGenerictaskDetails = new GenerictaskDetails();
                            ArrayList<GenerictaskDetails> vecGenericTaskDetails = new ArrayList<GenerictaskDetails>();
                            ArrayList<Generictask> vecGenericTask = new ArrayList<Generictask>();
                            String strFileExtensions = "";
                            int nProbeSchedulerID = rs.getInt("JobID");
                            int nSystemID = rs.getInt("SystemID");
                            strFileExtensions = rs.getString("JobParamValue");
                            Discovery.logger.trace("UpdateSoftwareBaselineJobMap JobID" + nProbeSchedulerID);
                            Discovery.logger.trace("UpdateSoftwareBaselineJobMap SystemID" + nSystemID);
                            Discovery.logger.trace("UpdateSoftwareBaselineJobMap FileExtensions" + strFileExtensions);
                            objGenerictask.setnTaskID(8);
                            objGenerictask.setnTaskConfigID(1);
                            objGenerictask.setnProbeSchedulerID(nProbeSchedulerID);
                            // Jobs with an empty extension list add nothing.
                            if (!strFileExtensions.isEmpty()) {
                                objGenerictaskDetails.setStrKey("FILE_EXTENSIONS");
                                objGenerictaskDetails.setStrValue(strFileExtensions);
                                vecGenericTaskDetails.add(objGenerictaskDetails);
                                objGenerictask.setVecGenericTaskDetails(vecGenericTaskDetails);
                                vecGenericTask.add(objGenerictask);
                                // An existing entry for the system is never replaced here, so the
                                // first stored job stays until the entry is removed.
                                if (!GenericAgentTask.Baseline_Software_Map.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                                    GenericAgentTask.Baseline_Software_Map.put(customerName + "$$SAPP$$" + nSystemID, vecGenericTask);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Discovery.logger.error("UpdateSoftwareBaselineJobMap :: Exception caught. Message:: " + ex.getMessage(), ex);
        }
        // Logged also after an SQLException, since the catch does not return.
        Discovery.logger.info("UpdateSoftwareBaselineJobMap Exit");
    }
}
