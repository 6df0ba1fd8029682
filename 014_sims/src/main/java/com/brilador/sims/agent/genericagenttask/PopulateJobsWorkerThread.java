/*
 * Runs one refresh pass for a single customer and site. The pass moves queued agent events and
 * database rows into the shared static maps and queues held on GenericAgentTask, all keyed by the
 * customer name joined to an id with "$$SAPP$$". run calls six steps in a fixed order: job resets,
 * agent health, file-trawl configuration, custom forms, metering and blacklisting, and backup
 * settings. It then reports a self-health timer and passes the connection to
 * DBConnection.closeConnection. The connection, site id and customer name must be set through the
 * setters before run, because every step reads them.
 */
package com.brilador.sims.agent.genericagenttask;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.workerthread.WorkerParameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one customer and site for one pass. The fields that hold queues are
 * reassigned from the shared per-customer maps at the start of the step that uses them, so their
 * starting lists matter only when a step finds no entry for the customer.
 */
public class PopulateJobsWorkerThread extends WorkerParameters {

    /**
     * Backup type codes passed to SendUserDefinedPath: 1 when the queued entry's type part is
     * exactly "File", 0 for any other type text.
     */
    private final int BACKUP_TYPE_FILE = 1;
    private final int BACKUP_TYPE_FOLDER = 0;
    private final int PROHIBIT_ALL = 1;
    private final int PROHIBIT_SPECIFIC = 2;
    /**
     * These fields are static, so every instance and every customer shares them. strHtaCheckSum
     * holds the package checksum read by the most recent run.
     */
    public static String strHtaCheckSum = "", strBlackListProfileUpdatedTime = "", strBlackListPolicyUpdatedTime = "", strMeteringProfileUpdatedTime = "", strMeteringPolicyUpdatedTime = "";

    /**
     * Each of these lists is replaced inside its step by the list stored for this customer in the
     * matching GenericAgentTask map. Items are then removed from it or added to it there.
     */
    public List<String> TaskAgentHealth_Queue = new ArrayList<>();
    public List<String> MeterStart_Queue = new ArrayList<>();
    /**
     * Filled with distinct system ids that have task-type-16 schedules, then stored in
     * MapMeter_Data_Collect_Queue and set to null. Later passes on the same instance therefore add
     * nothing, because of the null check before each add.
     */
    public List<Integer> Meter_Data_Collect_Queue = new ArrayList<>();
    public List<String> UserDefinedBackupPathQueue = new ArrayList<>();
    public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
    /**
     * Type code passed to JobProcessor.UpdateSelfHealthTimerStatus together with 2007 once all
     * steps have run.
     */
    public static final int SELF_HEALTH_TYPE_THREAD = 2;
    public List<Integer> ResetJobs_Queue = new ArrayList<>();
    public List<String> Blacklist_Queue = new ArrayList<>();
    /**
     * Defaults used when the setters are not called. customerName prefixes every shared-map key,
     * so "ims" with system 42 gives the key "ims$$SAPP$$42".
     */
    private String customerName = "ims", threadName = "";
    private int siteId = 1;
    /**
     * Stays null until setConnection is called, and every step calls createStatement or
     * prepareStatement on it. run hands it to DBConnection.closeConnection when the pass ends.
     */
    private Connection conn = null;  

    @Override
    public void setCustomer(String customer) {
        this.customerName = customer;
    }
 @Override
    public void setConnection(Connection connection) {
        this.conn = connection;
    }
 @Override
    public void setSiteId(int sid) {
        this.siteId = sid;
    }
@Override
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }
    @Override
    public void run() {
        try {
            // ResetJobStatus must run before UpdateCustomFormDetailsOnDemand. It puts status-3
            // publish rows of the reset systems back to 0, and only status-0 rows are read into
            // the form cache later in this same pass.
            ResetJobStatus();
            UpdateTaskAgentHealth();
            UpdateFileTrawlMapOnDemand();
            UpdateCustomFormDetailsOnDemand();
            UpdateMeteringAndBlacklistingMap();
            ReadBackupInfo();
            // Reached only if no exception escapes the steps above. Most steps catch and log their
            // own failures. ReadBackupInfo catches only NumberFormatException and SQLException, so
            // any other error from it skips this report and goes to the catch below.
            JobProcessor.UpdateSelfHealthTimerStatus(SELF_HEALTH_TYPE_THREAD, 2007, conn, siteId, customerName);
            DBConnection.closeConnection(conn);
        } catch (Exception exe) {
            Discovery.logger.error("Populate generictaskagent jobs thread exiting" + exe.getMessage(), exe);
        } finally {
            // The finally block also hands the connection to closeConnection when an exception
            // escaped a step.
            DBConnection.closeConnection(conn);
        }

    }

    /**
     * Drains this customer's queue of system ids. For each id it deletes that system's
     * task-category-13 schedule rows and resets the statuses of category-13 jobs. It also returns
     * that system's form publish rows from status 3 to 0. Each id is removed before its statements
     * run, so an id whose statements fail is logged by the inner catch and dropped, not retried.
     */
    private void ResetJobStatus() {
        Statement stmt = null;
        try {

            // With no queue stored for the customer, get yields null and the loop is skipped, but
            // the statement is still created and then closed in finally.
            ResetJobs_Queue = GenericAgentTask.MapResetJobs_Queue.get(customerName);
            stmt = conn.createStatement();
            while (ResetJobs_Queue != null && !ResetJobs_Queue.isEmpty()) {
                try {
                    int nSystemID = ResetJobs_Queue.remove(0);
                    // When ConsumerEngineThread has a probe id for this system, the delete is
                    // limited to that probe; otherwise every category-13 row for the system at the
                    // site is deleted. Example key: customer "ims", system 42, site 1 gives
                    // "ims$$SAPP$$42$$SAPP$$1".
                    if (ConsumerEngineThread.AgentProbeIDQueue.containsKey(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId)) {
                        stmt.execute("Delete pd from probescheduledetail pd, jobdetails jd where pd.probeid=" + ConsumerEngineThread.AgentProbeIDQueue.get(customerName + "$$SAPP$$" + nSystemID + "$$SAPP$$" + siteId) + " and TaskCategoryID=13 and jd.jobid=pd.probeschedulerid and jd.systemid=" + nSystemID + " and jd.siteid=" + siteId);
                    } else {
                        stmt.execute("Delete pd from probescheduledetail pd, jobdetails jd where TaskCategoryID=13 and jd.jobid=pd.probeschedulerid and jd.systemid=" + nSystemID + " and jd.siteid=" + siteId);
                    }
                    // This update has no system filter. Every category-13 job at the site whose
                    // status is not 1, -1 or 0 goes back to 0 with an empty description, and the
                    // update repeats once per queued id.
                    stmt.executeUpdate("UPDATE jobcategorydetails j, jobdetails jd SET jd.Status=0, jd.StatusDescription = '' WHERE j.jobcategoryid=13 and jd.jobtypeid=j.jobtypeid and jd.status not in(1, -1, 0) and jd.siteid=" + siteId);
                    stmt.executeUpdate("Update userformpublishinfo set status = 0, ErrorDescription = '' where status = 3 and systemid = " + nSystemID + " and siteid = " + siteId);

                } catch (Exception e) {
                    Discovery.logger.error("Exception In ResetTaskAgentJobs" + e.getMessage(), e);
                }
            }

        } catch (Exception ex) {
            Discovery.logger.error("Exception in ResetJobs while creating statement " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * Caches file-trawl configuration (monitoring id 4) for managed nodes at the site. The first
     * query matches task type 3 rows, where the job's system is the node. The second matches task
     * type 1 rows, where the scheduler id itself equals the node's system id. Each query result is
     * read with a single next call, so it contributes at most one cache update per pass.
     */
    private void UpdateFileTrawlMapOnDemand() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();

            rs = stmt.executeQuery("SELECT psd.ProbeSchedulerID as JobID, jd.SystemID as SystemID FROM probescheduledetail psd "
                    + " INNER JOIN jobdetails jd on jd.JobID=psd.ProbeSchedulerID "
                    + " INNER JOIN inventorymaster i on i.siteid=jd.siteid and i.SystemID=jd.SystemID "
                    + " where i.ManageNode=1 and psd.TaskTypeID=3 and psd.MonitoringID=4 "
                    + " and i.SiteID=" + siteId);
            if (rs.next()) {
                int nProbeSchedulerID = rs.getInt("JobID");
                int nSystemID = rs.getInt("SystemID");
                GenericAgentTask objGenericAgent = new GenericAgentTask();
                // GetGenericTaskConfigID is given monitoring id 4 and an empty string. A non-empty
                // result is stored in FileTrawl_Map and its scheduler id in FileTrawl_System_Map,
                // both under the same customer$$SAPP$$system key, so the two maps are written as a
                // pair.
                ArrayList<Generictask> vecFileTrawl = objGenericAgent.GetGenericTaskConfigID(conn, nSystemID, 4, "", nProbeSchedulerID, siteId);
                if (!vecFileTrawl.isEmpty()) {
                    GenericAgentTask.FileTrawl_Map.put(customerName + "$$SAPP$$" + nSystemID, vecFileTrawl);
                    GenericAgentTask.FileTrawl_System_Map.put(customerName + "$$SAPP$$" + nSystemID, nProbeSchedulerID);
                }
            }
            rs.close();

            rs = stmt.executeQuery("select psd.ProbeSchedulerID as ProbeSchedulerID from probescheduledetail psd "
                    + " inner join probemaster pm on pm.probeid=psd.probeid"
                    + " inner join  inventorymaster i on i.siteid=pm.siteid and psd.probeschedulerid=i.systemid "
                    + " and i.managenode=1 and psd.TaskTypeID=1 and psd.MonitoringID=4 and i.SiteID = " + siteId);

            if (rs.next()) {
                int nProbeSchedulerID = rs.getInt("ProbeSchedulerID");
                // For task type 1 rows the join ties probeschedulerid to the inventory system id,
                // so the scheduler id is used as the system id as well.
                int nSystemID = nProbeSchedulerID;
                GenericAgentTask objGenericAgent = new GenericAgentTask();
                ArrayList<Generictask> vecFileTrawl = objGenericAgent.GetGenericTaskConfigID(conn, nSystemID, 4, "", nProbeSchedulerID, siteId);

                if (!vecFileTrawl.isEmpty()) {
                    GenericAgentTask.FileTrawl_System_Map.put(customerName + "$$SAPP$$" + nSystemID, nProbeSchedulerID);
                    GenericAgentTask.FileTrawl_Map.put(customerName + "$$SAPP$$" + nSystemID, vecFileTrawl);
                }
            }
            DBConnection.closeResultSet(rs);

        } catch (Exception ex) {
            Discovery.logger.error("UpdateFileTrawlMapOnDemand :: Exception caught. Message:: " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Rebuilds the cached form entries for every publish row still at status 0. An entry is cached
     * only when ReadDataForCustomForm returns non-empty text. An empty return means the form timed
     * out, had no configuration or had no fields, in which case that row has already been marked
     * -1, or that reading the form failed.
     */
    private void UpdateCustomFormDetailsOnDemand() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();

            int nSystemID = -1;
            List<Integer> lstClearedSystems = new ArrayList<>();
            // The package checksum is read once per pass and copied onto every form built below,
            // so all forms cached in one pass carry the same value.
            String strCustomerCheckSum = JobProcessor.getCheckSum("CustomFormPackage.zip", 0, customerName);
            strHtaCheckSum = strCustomerCheckSum;

            rs = stmt.executeQuery("SELECT det.JobID, det.FormID,master.JobName, det.SystemID FROM UserFormPublishInfoMaster master "
                    + " INNER JOIN UserFormPublishInfo det on det.SiteID=master.SiteID "
                    + " and master.JobID=det.JobID and master.FormID=det.FormID "
                    + " INNER JOIN Inventorymaster i on i.siteid=master.SiteID and i.SystemID=det.SystemID"
                    + " WHERE det.Status=0 and det.SiteID= " + siteId + " and i.Managenode=1");
            // One system can return several rows, one per form job with status 0. All of them
            // accumulate under that system's key after the first row has cleared the old entry.
            while (rs.next()) {
                int nJobID = rs.getInt("JobID");
                int nFormID = rs.getInt("FormID");
                nSystemID = rs.getInt("SystemID");
                String strFormName = rs.getString("JobName");
                // The system's previous entry is dropped before its first row of this run is
                // built, so a stale form is not sent alongside the new ones.
                if (!lstClearedSystems.contains(nSystemID)) {
                    lstClearedSystems.add(nSystemID);
                    GenericAgentTask.CustomDataForm_Map.remove(customerName + "$$SAPP$$" + nSystemID);
                }
                CustomFormInfo obj = new CustomFormInfo();
                obj.setnJobID(nJobID);
                obj.setnFormID(nFormID);
                obj.setStrFormName(strFormName);
                obj.setStrHtaCheckSum(strCustomerCheckSum);

                String strFormData = ReadDataForCustomForm(nJobID, nFormID, nSystemID, obj);
                obj.setStrFormData(strFormData);
                // Only non-empty text is cached. Example: system 42 with jobs 7 and 9 at status 0.
                // The first row clears the old entry and stores [job 7], the second appends to
                // give [job 7, job 9]. If both return empty text, the system's old entry stays
                // removed and no new one is stored.
                if (strFormData.length() > 0) {
                    ArrayList<CustomFormInfo> arrayCustomData = new ArrayList<>();
                    arrayCustomData.add(obj);
                    ArrayList<CustomFormInfo> arrayPreviousCustomData = GenericAgentTask.CustomDataForm_Map.get(customerName + "$$SAPP$$" + nSystemID);
                    if (arrayPreviousCustomData == null) {
                        GenericAgentTask.CustomDataForm_Map.put(customerName + "$$SAPP$$" + nSystemID, arrayCustomData);
                    } else {
                        arrayPreviousCustomData.addAll(arrayCustomData);
                    }
                }

            }
            rs.close();

        } catch (Exception ex) {
            Discovery.logger.error("UpdateCustomFormDetailsOnDemand :: Exception caught. Message:: " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Builds the XML text for one publish row. A positive form id produces a Head, translation
     * text and one FieldID element per form field. A form id of 0 or less produces an announcement
     * with Type 2. As side effects it fills obj with the expire time and the image name plus
     * checksum, and sets form type 2 for announcements. It marks the publish row -1 when the form
     * has timed out, has no configuration or has no fields, and in those cases returns an empty
     * string.
     */
    public String ReadDataForCustomForm(int nJobID, int nFormID, int nSystemID, CustomFormInfo obj) {
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null;
        // Every built result starts with this declaration, so successful output always has length
        // above zero, which is what the caller tests.
        String strXmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

        try {
            stmt = conn.createStatement();
            // Reads run on stmt1 and status updates on stmt. A JDBC Statement closes its open
            // ResultSet when it runs another statement, so this split keeps the form row readable
            // while an update is issued.
            stmt1 = conn.createStatement();

            if (nFormID > 0) {
                // ExipreTime is the number of seconds from now until FinishedTime, or 0 when
                // FinishedTime is null. The alias spelling must match the getInt calls below.
                rs = stmt1.executeQuery("select formmaster.Name as Name, formmaster.Description as Description, "
                        + " publish.TranslationText  as TranslationText, "
                        + " (select ifnull(TIME_TO_SEC(TIMEDIFF(publish.FinishedTime, now())), '0') ) as ExipreTime, publish.Isrepublished as Isrepublished,"
                        + " (select Settingvalue from ConfigSettings where SettingKey = 'CUSTOMFORM_IMAGE') as ImageName"
                        + " from userformmaster formmaster, userformpublishinfomaster publish "
                        + " where formmaster.siteid=" + siteId + " "
                        + " and formmaster.formid= " + nFormID + " and publish.formid = formmaster.formid and formmaster.siteid = publish.siteid and publish.isdeleted = 0 and publish.Jobid = " + nJobID);

                if (rs.next()) {
                    // Example: FinishedTime 60 seconds ahead gives 60, which is under 100 and not
                    // 0, so the row is marked -1 with "Form time out." A FinishedTime already past
                    // gives a negative value and times out the same way. A value of 0 means no
                    // finish time, and the form is built.
                    if (rs.getInt("ExipreTime") < 100 && rs.getInt("ExipreTime") != 0) {
                        stmt.executeUpdate("update userformpublishinfo set status = -1, ErrorDescription = 'Form time out.' where  SystemID = "+ nSystemID + " and JobID = " + nJobID);
                        return "";
                    }
                    obj.setnExpireTime(rs.getInt("ExipreTime"));
                    strXmlContent = strXmlContent + "<FormID>\n" + "<Head>\n";
                    strXmlContent = strXmlContent + "<Republish>" + rs.getString("Isrepublished") + "</Republish>\n";
                    strXmlContent = strXmlContent + "<Title>" + rs.getString("Name") + "</Title>\n";
                    strXmlContent = strXmlContent + "<Image>" + rs.getString("ImageName") + "</Image>\n";
                    // Stored as the image name, then "$$", then the image's checksum from
                    // JobProcessor.getCheckSum.
                    obj.setStrImageName(rs.getString("ImageName") + "$$" + JobProcessor.getCheckSum(rs.getString("ImageName"), 0, customerName));
                    strXmlContent = strXmlContent + "<Description>" + rs.getString("Description") + "</Description>\n";
                    strXmlContent = strXmlContent + "<Type>1</Type>\n";
                    strXmlContent = strXmlContent + "</Head>\n";
                    // Non-empty TranslationText from the publish row is inserted as stored;
                    // otherwise the built-in English labels are used.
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
                } else {
                    // No non-deleted publish row joins this form and job, so the row gets status
                    // -1 with "Form Configuration Failed." and nothing is cached for it.
                    rs.close();
                    stmt.executeUpdate("update userformpublishinfo set status = -1, ErrorDescription = 'Form Configuration Failed.' where SystemID = " + nSystemID + " and JobID = " + nJobID);
                    Discovery.logger.error("Form Configuration Failed for the SystemID"+ nSystemID +" and FormID" + nFormID);
                    return "";
                }
                rs.close();
                // When the job is republished (isrepublished above 0), each field's DefaultValue
                // and iswrong come from the answers stored in userformdata for the referenced job.
                // The referenced job is referenceid, or the job itself when referenceid is 0.
                // Otherwise the field default and 0 are used.
                rs = stmt1.executeQuery("select ud.FieldName as FieldName , "
                        + " ud.IsMandatory as IsMandatory , "
                        + " ifnull(if((select isrepublished from userformpublishinfomaster where siteid=" + siteId + " and jobid = " + nJobID + ")>0,(select data from userformdata where siteid=" + siteId + " and formid = " + nFormID + " and systemid = " + nSystemID + " and jobid in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" + nJobID + ") and attributeid = uad.attributeid),ud.DefaultValue),ud.DefaultValue) as DefaultValue,"
                        + " uad.type as type,"
                        + " uad.options as options,"
                        + " ud.attributeid as attributeid,"
                        + " ifnull(if((select isrepublished from userformpublishinfomaster where siteid=" + siteId + " and jobid = " + nJobID + ")>0,(select iswrong from userformdata where siteid=" + siteId + " and formid = " + nFormID + " and systemid = " + nSystemID + " and jobid in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" + nJobID + ") and attributeid = uad.attributeid), 0),0) as iswrong"
                        + " from userformdetails ud, userformattributedetails uad"
                        + " where ud.siteid=uad.siteid and ud.attributeid=uad.attributeid and ud.siteid=" + siteId + " and ud.formid =" + nFormID);
                boolean bFound = false;
                while (rs.next()) {
                    bFound = true;
                    strXmlContent = strXmlContent + "<FieldID>\n";
                    strXmlContent = strXmlContent + "<FieldName>" + rs.getString("FieldName") + "</FieldName>\n";
                    strXmlContent = strXmlContent + "<ID>" + rs.getString("attributeid") + "</ID>\n";
                    strXmlContent = strXmlContent + "<IsMandatory>" + rs.getString("IsMandatory") + "</IsMandatory>\n";
                    // Select-type options are split on commas. Example: "Red,Green" gives
                    // <Option1>Red</Option1>, <Option2>Green</Option2> and
                    // <totalOption>2</totalOption>. An empty default becomes "--Choose One--".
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

                    // String and integer fields get the Type "text " with a trailing space.
                    // Password and date keep their own type, and select types already got a Type
                    // above. Any other type gets no Type element, while DataType always carries
                    // the raw type.
                    if (rs.getString("type").equalsIgnoreCase("string")
                            || rs.getString("type").equalsIgnoreCase("integer")) {
                        strXmlContent = strXmlContent + "<Type>text " + "</Type>\n";
                    } else if (rs.getString("type").equalsIgnoreCase("password") || rs.getString("type").equalsIgnoreCase("date")) {
                        strXmlContent = strXmlContent + "<Type>" + rs.getString("type") + "</Type>\n";
                    }
                    strXmlContent = strXmlContent + "<DataType>" + rs.getString("type") + "</DataType>\n";
                    strXmlContent = strXmlContent + "<IsWrong>" + rs.getString("iswrong") + "</IsWrong>\n";
                    strXmlContent = strXmlContent + "</FieldID>\n";

                }
                rs.close();
                // A form with no field rows is marked -1 without an error description and is not
                // cached.
                if (!bFound) {
                    stmt.executeUpdate("update userformpublishinfo set status = -1 where SystemID = "+ nSystemID + " and JobID = " + nJobID);
                    return "";
                }
                strXmlContent = strXmlContent + "</FormID>";

            } else {
                // For an announcement the expire time is not checked for a time-out.
                // TranslationText is inserted as stored, with no default labels, and the
                // description becomes the single Message field.
                rs = stmt.executeQuery("select JobName, AnnouncementTitle, "
                        + " (SELECT TIME_TO_SEC(TIMEDIFF(FinishedTime, now()))) as ExpireTime, AnnouncementDesc,"
                        + " (select Settingvalue from ConfigSettings where SettingKey = 'CUSTOMFORM_IMAGE') as ImageName, TranslationText "
                        + " from userformpublishinfomaster where jobid =" + nJobID);
                if (rs.next()) {
                    obj.setnExpireTime(rs.getInt("ExpireTime"));
                    obj.setStrImageName(rs.getString("ImageName") + "$$" + JobProcessor.getCheckSum(rs.getString("ImageName"), 0, customerName));
                    strXmlContent = strXmlContent + "<FormID>\n" + "<Head>\n";
                    strXmlContent = strXmlContent + "<Republish>0</Republish>\n";
                    strXmlContent = strXmlContent + "<Title>" + rs.getString("AnnouncementTitle") + "</Title>\n";
                    strXmlContent = strXmlContent + "<Image>" + rs.getString("ImageName") + "</Image>\n";
                    strXmlContent = strXmlContent + "<Type>2</Type>\n";
                    strXmlContent = strXmlContent + "</Head>\n";
                    strXmlContent = strXmlContent + rs.getString("TranslationText");
                    strXmlContent = strXmlContent + "<FieldID>\n";
                    strXmlContent = strXmlContent + "<Message>" + rs.getString("AnnouncementDesc") + "</Message>\n";
                    strXmlContent = strXmlContent + "</FieldID>\n" + "</FormID>";
                }
                rs.close();
                obj.setnFormType(2);
            }

        } catch (Exception ex) {
            Discovery.logger.error("Exception in ReadXmlData" + ex.getMessage(), ex);
            // Any failure empties the result, so the caller never caches a partly built document.
            strXmlContent = "";
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeStatement(stmt1);
        }

        return strXmlContent;
    }

    //To update Software metering, black listing
    public void UpdateMeteringAndBlacklistingMap() {
        Map<String, String> Blacklist_System_Mapping_Temp = new HashMap<>();
        Map<String, ArrayList<BlackListedInfo>> Blacklist_Profile_Values_Temp = new HashMap<>();
        PreparedStatement stmt = null, pStmt = null, pStmt2 = null;
        ResultSet rs = null, rs1 = null, rs2 = null;
        try {
            String strMeterTime = "";
            int nSystemId = -1;
            String strProfileID = "";

            // Only five of the fetched keys are matched below. A key missing from configsettings
            // leaves the earlier static value in place, since nothing resets the statics first.
            // bAlertRequired becomes true only for the value 1.
            stmt = conn.prepareStatement("select SettingKey,SettingValue from configsettings "
                    + "where SettingKey  in ('SOFTWARE_METER_STATUS', 'BLACKLIST_SOFTWARE_UNINSTALLATION',"
                    + "'EXTENDEDAGENT_JOB_CHECKTIME','BLACKLIST_ALERT_TITLE','BLACKLIST_ALERT_MSG','BLACKLIST_SOFTWARE_ALERT_STATUS')");
            rs = stmt.executeQuery();
            int nProfileID = 0;
            while (rs.next()) {
                if (rs.getString("SettingKey").equalsIgnoreCase("SOFTWARE_METER_STATUS")) {
                    GenericAgentTask.nMeterEnabled = rs.getInt("SettingValue");
                } else if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_SOFTWARE_UNINSTALLATION")) {
                    GenericAgentTask.nBlacklistEnabled = rs.getInt("SettingValue");
                } else if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_ALERT_TITLE")) {
                    GenericAgentTask.strAlertTitle = rs.getString("SettingValue");
                } else if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_ALERT_MSG")) {
                    GenericAgentTask.strAlertMsg = rs.getString("SettingValue");
                } else if (rs.getString("SettingKey").equalsIgnoreCase("BLACKLIST_SOFTWARE_ALERT_STATUS")) {
                    GenericAgentTask.bAlertRequired = rs.getInt("SettingValue") == 1;
                }
            }

            rs.close();
            stmt.close();
            stmt = null;

            String strBlacklistSystems = "";
            if (GenericAgentTask.nBlacklistEnabled == 1) {
                int nFlag = 0;

                // The select below reads the temporary table ProfileIDsforSystemIDs, which is
                // dropped after the loop. It has to run after this call and on this same
                // connection, because MySQL temporary tables belong to one session.
                stmt = conn.prepareStatement("CALL PostSWUninstallJob(" + siteId + ",0,5,@BlacklistSystems);");
                stmt.execute();
                stmt.close();
                stmt = null;

                stmt = conn.prepareStatement("Select ps.SiteID, ps.SystemID as systemID, "
                        + "Group_Concat(ProfileID) as ProfileID from ProfileIDsforSystemIDs ps inner join inventorymaster im on ps.SiteID = im.SiteID and ps.SystemID = im.SystemID "
                        + " Group by ps.SiteID, ps.SystemID;");
                rs = stmt.executeQuery();

                // Each row is one system with its profile ids joined by GROUP_CONCAT. The system
                // ids are collected as a comma list for the prohibit step: systems 5 and 8 give
                // "5,8".
                while (rs.next()) {
                    nSystemId = rs.getInt("systemID");
                    strProfileID = rs.getString("ProfileID");

                    if (nFlag == 0) {
                        strBlacklistSystems = nSystemId + "";
                        nFlag++;
                    } else {
                        strBlacklistSystems += "," + nSystemId;
                    }

                    if (!strProfileID.equals("")) {
                        Blacklist_System_Mapping_Temp.put(customerName + "$$SAPP$$" + nSystemId, strProfileID);

                        if (!strProfileID.trim().equalsIgnoreCase("")) {
                            String[] strarray = strProfileID.split(",");
                            for (String strarray1 : strarray) {
                                // Each profile id is looked up only once per pass. Its column-323
                                // value is a comma list of policy ids, and each policy's process
                                // rows become BlackListedInfo entries. Example: profile 12 with
                                // value "3,4" collects the processes of policies 3 and 4. A
                                // profile that yields no processes is not stored.
                                ArrayList<BlackListedInfo> blackListArrayList = new ArrayList<>();
                                nProfileID = Integer.parseInt(strarray1);
                                if (!Blacklist_Profile_Values_Temp.containsKey(customerName + "$$SAPP$$" + nProfileID)) {
                                    pStmt = conn.prepareStatement("select profileValues from imsprofilevalues where profileid = ? and columnid = 323;");
                                    pStmt.setInt(1, nProfileID);
                                    rs1 = pStmt.executeQuery();
                                    while (rs1.next()) {
                                        if (rs1.getString("profilevalues") != null) {
                                            String[] strProArray = rs1.getString("profilevalues").split(",");
                                            for (String strProArray1 : strProArray) {
                                                pStmt2 = conn.prepareStatement("select process_name, installer_type from software_meter_policy_details where policy_id = ?;");

                                                pStmt2.setInt(1, Integer.parseInt(strProArray1));

                                                rs2 = pStmt2.executeQuery();
                                                while (rs2.next()) {
                                                    BlackListedInfo black = new BlackListedInfo();
                                                    black.setnInstallerType(rs2.getInt("installer_type"));
                                                    black.setStrProcess(rs2.getString("process_name"));
                                                    blackListArrayList.add(black);
                                                }
                                                rs2.close();
                                                pStmt2.close();
                                                pStmt2 = null;
                                            }
                                        }
                                    }
                                    rs1.close();
                                    pStmt.close();
                                    pStmt = null;
                                }
                                if (blackListArrayList.size() > 0) {
                                    Blacklist_Profile_Values_Temp.put(customerName + "$$SAPP$$" + nProfileID, blackListArrayList);
                                }
                            }
                        }
                    }
                }

                rs.close();

                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }

                // Dropping the temporary table here lets the next pass on the same session start
                // from the procedure's fresh output.
                pStmt = conn.prepareStatement("DROP TEMPORARY TABLE IF EXISTS ProfileIDsforSystemIDs;");
                pStmt.execute();
                pStmt.close();
                pStmt = null;

                // The blacklist maps are built in local copies, and this customer's entries in the
                // shared maps are then replaced by them. nSystemId and nProfileID still hold the
                // values from the last row read, so these checks test only that row's keys.
                if (Blacklist_System_Mapping_Temp.containsKey(customerName + "$$SAPP$$" + nSystemId)) {
                    GenericAgentTask.Blacklist_System_Mapping.keySet().removeIf(k -> String.valueOf(k).startsWith(customerName + "$$SAPP$$"));
                    GenericAgentTask.Blacklist_System_Mapping.putAll(Blacklist_System_Mapping_Temp);
                }
                if (Blacklist_Profile_Values_Temp.containsKey(customerName + "$$SAPP$$" + nProfileID)) {
                    GenericAgentTask.Blacklist_Profile_Values.keySet().removeIf(k -> String.valueOf(k).startsWith(customerName + "$$SAPP$$"));
                    GenericAgentTask.Blacklist_Profile_Values.putAll(Blacklist_Profile_Values_Temp);
                } else {
                    GenericAgentTask.Blacklist_Profile_Values.remove(customerName + "$$SAPP$$" + nProfileID);
                }
            }

            // The customer's blacklist queue is read and, when non-empty, stored back under the
            // same key; nothing is taken from it here.
            Blacklist_Queue = GenericAgentTask.MapBlacklist_Queue.get(customerName);
            if (Blacklist_Queue != null && !Blacklist_Queue.isEmpty()) {
                GenericAgentTask.MapBlacklist_Queue.put(customerName, Blacklist_Queue);
            }

            if (GenericAgentTask.nBlacklistEnabled == 1) {

                // The LIKE pattern picks up both last-updated keys. The policy key is matched
                // ignoring case, and any other matching key is taken as the profile time.
                stmt = conn.prepareStatement("Select SettingKey as skey ,SettingValue as MaxTime from configsettings where"
                        + " settingkey like '%Blacklist_P%_Last_updated_time'");

                rs = stmt.executeQuery();
                while (rs.next()) {
                    if (rs.getString("sKey").equalsIgnoreCase("BlACKLIST_POLICY_LAST_UPDATED_TIME")) {
                        strBlackListPolicyUpdatedTime = rs.getString("MaxTime");
                    } else {
                        strBlackListProfileUpdatedTime = rs.getString("MaxTime");
                    }
                }

                rs.close();

                // Prohibit settings are loaded only when at least one blacklisted system was
                // found, the list is not just "0", and the shared system mapping holds entries.
                if (strBlacklistSystems != null && strBlacklistSystems.length() > 0 && !strBlacklistSystems.equalsIgnoreCase("0") && GenericAgentTask.Blacklist_System_Mapping.size() > 0) {
                    String[] strSystemArray = strBlacklistSystems.split(",");
                    for (String strSystemArray1 : strSystemArray) {
                        int nSystemID = Integer.parseInt(strSystemArray1);
                        ArrayList ProhibitConfig = new ArrayList();

                        // Mode 3 of the procedure leaves a comma-separated result in the session
                        // variable read next. The first field is a status. Status 1 with two
                        // fields adds the second field. Status 2 with three fields adds the second
                        // and third, and the third is a profile id whose column-179 values become
                        // the allowed list. Example: "2,7,15" gives ["2","7","15"] and profile 15.
                        stmt.execute("CALL PostSWUninstallJob(" + siteId + "," + nSystemID + ",3,@ProhibitResult);");
                        rs = stmt.executeQuery("select @ProhibitResult;");
                        if (rs.next()) {
                            int nProhibitStatus = 0;
                            String strResult = rs.getString(1);
                            rs.close();
                            if (strResult == null) {
                                continue;
                            }
                            String[] strDelimited = strResult.split(",");
                            if (strDelimited.length > 0) {
                                String strProhibitStatus = strDelimited[0];
                                nProhibitStatus = Integer.parseInt(strProhibitStatus);
                                ProhibitConfig.add(strProhibitStatus);
                            }
                            if (nProhibitStatus == 1 && strDelimited.length == 2) {
                                ProhibitConfig.add(strDelimited[1]);
                            } else if (nProhibitStatus == 2 && strDelimited.length == 3) {
                                ProhibitConfig.add(strDelimited[1]);
                                ProhibitConfig.add(strDelimited[2]);
                                nProfileID = Integer.parseInt(strDelimited[2]);
                                if (!GenericAgentTask.Blacklist_Prohibit_Map.containsKey(nProfileID)) {
                                    rs = stmt.executeQuery("SELECT profilevalues as AllowedProcess FROM imsprofilevalues WHERE "
                                            + "profileid=" + nProfileID + " AND columnid = 179 AND siteid=" + siteId);
                                    ArrayList AllowedExe = new ArrayList();
                                    while (rs.next()) {
                                        AllowedExe.add(rs.getString("AllowedProcess"));
                                    }
                                    rs.close();
                                    GenericAgentTask.Blacklist_Prohibit_Map.put(customerName + "$$SAPP$$" + nProfileID, AllowedExe);
                                }
                            }
                            if (!GenericAgentTask.Blacklist_Node_Map.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                                GenericAgentTask.Blacklist_Node_Map.put(customerName + "$$SAPP$$" + nSystemID, ProhibitConfig);
                            }

                        }
                        rs.close();
                    }

                }

                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }

            // Items have the form "systemId@@time". PolicySyncTime is set to the time, and
            // MeterStartTime is set only while it still holds the zero date. Each item is removed
            // before use, and items of any other shape are dropped.
            MeterStart_Queue = GenericAgentTask.MapMeterStart_Queue.get(customerName);
            while (MeterStart_Queue != null && !MeterStart_Queue.isEmpty()) {
                String strQueue = MeterStart_Queue.remove(0);
                if (strQueue != null) {
                    String strQueueArray[] = strQueue.split("@@");
                    if (strQueueArray.length == 2) {
                        stmt = conn.prepareStatement("UPDATE SoftwareMeterDetail SET PolicySyncTime=?"
                                + ", MeterStartTime= if ( MeterStartTime='0000-00-00 00:00:00',?"
                                + ",MeterStartTime) WHERE SystemID=? and SiteID=?");
                        stmt.setString(1, strQueueArray[1]);
                        stmt.setString(2, strQueueArray[1]);
                        stmt.setString(3, strQueueArray[0]);
                        stmt.setInt(4, siteId);
                        stmt.execute();
                        stmt.close();
                        stmt = null;
                    }
                }
            }

            if (GenericAgentTask.nMeterEnabled == 1) {
                String strProfileIDs = "", strSystems = "", strAgentSystems = "";
                List<Integer> lstMeterSystemsSeen = new ArrayList<>();
                // Collects, as a comma list, the ids of profiles at the site whose column-210
                // value is 1. Without such profiles the node and profile maps are left as they
                // are.
                stmt = conn.prepareStatement("Select group_concat(ProfileID) as ProfileIds from imsprofilevalues where ColumnID=210 and ProfileValues=1 and SiteID= ?");
                stmt.setInt(1, siteId);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    strProfileIDs = rs.getString("ProfileIds");
                }
                rs.close();
                stmt.close();
                stmt = null;
                if (strProfileIDs != null && strProfileIDs.length() > 0) {
                    stmt = conn.prepareStatement("Select SettingKey as skey ,SettingValue as MaxTime from configsettings where"
                            + " settingkey like '%SWMETERING_P%_Last_updated_time'");
                    rs = stmt.executeQuery();
                    while (rs.next()) {
                        if (rs.getString("sKey").equalsIgnoreCase("SWMETERING_POLICY_LAST_UPDATED_TIME")) {
                            strMeteringPolicyUpdatedTime = rs.getString("MaxTime");
                        } else {
                            strMeteringProfileUpdatedTime = rs.getString("MaxTime");
                        }
                    }
                    rs.close();

                    String[] strProfileArray = strProfileIDs.split(",");
                    for (String strProfileArray1 : strProfileArray) {
                        int nProfileID1 = Integer.parseInt(strProfileArray1);

                        // The profile's column-209 values are joined and passed to
                        // GetSystembasedschedularid, which returns the matching systems in
                        // @MeterSystems. The variable is set to null first, because session
                        // variables persist and would otherwise carry the previous profile's
                        // systems.
                        rs = stmt.executeQuery("Select Group_Concat(ProfileValues) as Inclusion from imsprofilevalues where siteid=" + siteId + " AND ProfileID=" + nProfileID1 + " and ColumnID=209");
                        if (rs.next()) {
                            String strInclusion = rs.getString("Inclusion");
                            strSystems = "";
                            strAgentSystems = "";
                            rs.close();
                            stmt.execute("set @MeterSystems = null");
                            stmt.execute("CALL GetSystembasedschedularid(4," + siteId + ",'" + strInclusion + "',0,1,@MeterSystems);");
                            rs = stmt.executeQuery("Select @MeterSystems as MeterSystems;");
                            if (rs.next()) {
                                strSystems = rs.getString("MeterSystems");
                                rs.close();

                                // Narrows the matched systems to managed nodes flagged as VPN
                                // clients.
                                rs = stmt.executeQuery("Select Group_concat(SystemID) as AgentNodes from inventorymaster where "
                                        + "siteid=" + siteId + " and SystemID in (" + strSystems + ") and managenode=1 and "
                                        + "isvpnclient=1");
                                if (rs.next()) {
                                    strAgentSystems = rs.getString("AgentNodes");
                                }
                                rs.close();

                                if (strAgentSystems != null && strAgentSystems.length() > 0) {
                                    String[] strSystemArray = strAgentSystems.split(",");
                                    for (String strSystemArray1 : strSystemArray) {
                                        int nSystemID = Integer.parseInt(strSystemArray1);
                                        String strProfile = "";
                                        // The first time a system is met in this pass its old
                                        // entry is cleared, and later profiles append to it.
                                        // Example: system 42 in profiles 3 and 6 ends as "3,6".
                                        if (!lstMeterSystemsSeen.contains(nSystemID)) {
                                            lstMeterSystemsSeen.add(nSystemID);
                                            GenericAgentTask.Meter_Node_Map.remove(customerName + "$$SAPP$$" + nSystemID);
                                        }
                                        if (!GenericAgentTask.Meter_Node_Map.containsKey(customerName + "$$SAPP$$" + nSystemID)) {
                                            GenericAgentTask.Meter_Node_Map.put(customerName + "$$SAPP$$" + nSystemID, strProfileArray1);
                                        } else {
                                            strProfile = (String) GenericAgentTask.Meter_Node_Map.get(customerName + "$$SAPP$$" + nSystemID);
                                            strProfile = strProfile + ",";
                                            strProfile = strProfile + strProfileArray1;
                                            GenericAgentTask.Meter_Node_Map.remove(customerName + "$$SAPP$$" + nSystemID);
                                            GenericAgentTask.Meter_Node_Map.put(customerName + "$$SAPP$$" + nSystemID, strProfile);
                                        }
                                    }

                                    if (GenericAgentTask.Meter_Profile_Map.containsKey(customerName + "$$SAPP$$" + nProfileID1)) {
                                        GenericAgentTask.Meter_Profile_Map.remove(customerName + "$$SAPP$$" + nProfileID1);
                                    }
                                    rs = stmt.executeQuery("select distinct smpd.process_name as ProcessName from "
                                            + "software_meter_policy_master smpm "
                                            + "inner join software_meter_policy_details smpd  on smpm.siteid=smpd.siteid and smpm.policy_id=smpd.policy_id "
                                            + "inner join imsprofilevalues ipv on ipv.siteid=smpm.siteid and SUBSTRING_INDEX(ipv.ProfileValues,'|',1) = smpm.policy_id "
                                            + "where ipv.siteid=" + siteId + " and ipv.columnID=131 and smpd.is_metering_enabled=1 and smpm.type=1 and ipv.ProfileID=" + nProfileID1);
                                    // The list holds strMeterTime followed by process names. If
                                    // any name is "--", the list is reset to strMeterTime and
                                    // "All". Example: rows "a.exe" then "--" give [strMeterTime,
                                    // "All"].
                                    ArrayList MeterProcess = new ArrayList();

                                    MeterProcess.add(strMeterTime);

                                    while (rs.next()) {
                                        if (rs.getString("ProcessName").equalsIgnoreCase("--")) {
                                            MeterProcess.clear();
                                            MeterProcess.add(strMeterTime);
                                            MeterProcess.add("All");
                                            break;
                                        } else {
                                            MeterProcess.add(rs.getString("ProcessName"));
                                        }
                                    }
                                    rs.close();

                                    GenericAgentTask.Meter_Profile_Map.put(customerName + "$$SAPP$$" + nProfileID1, MeterProcess);
                                }

                                // Adds a status record for each managed system in the matched
                                // list, with isvpnclient 0 or 1, that has no record for this
                                // profile yet. The left join with the null check keeps reruns from
                                // adding duplicates. It runs even when no agent nodes matched.
                                stmt.execute("insert into softwaremeterstatusrecord (siteid,systemid,profileid) "
                                        + "select i.siteid,i.systemid," + nProfileID1 + " from inventorymaster i "
                                        + "left join softwaremeterstatusrecord smsr on i.siteid=smsr.siteid and i.systemid=smsr.systemid and smsr.profileid= " + nProfileID1 + " "
                                        + "where i.siteid=" + siteId + " and find_in_set(i.systemid,'" + strSystems + "') and i.managenode=1 and i.isvpnclient in (0,1) and smsr.systemid is null;");

                            }
                        }

                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                }

                stmt = conn.prepareStatement("select Distinct i.SystemID as AgentMeterNodes from probescheduledetail pd "
                        + " inner join probemaster pm on pd.probeid=pm.probeid "
                        + " inner join inventorymaster i on i.siteid=pm.siteid and i.SystemID=pd.ProbeschedulerID "
                        + " where pd.TaskTypeID=16 and i.managenode=1 and i.isvpnclient=1 and pm.siteid=" + siteId);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    int nSystem = rs.getInt("AgentMeterNodes");
                    if (Meter_Data_Collect_Queue != null && !Meter_Data_Collect_Queue.contains(nSystem)) {
                        Meter_Data_Collect_Queue.add(nSystem);
                    }
                }

                rs.close();
                if (Meter_Data_Collect_Queue != null && !Meter_Data_Collect_Queue.isEmpty()) {
                    GenericAgentTask.MapMeter_Data_Collect_Queue.put(customerName, Meter_Data_Collect_Queue);
                    Meter_Data_Collect_Queue = null;
                }

                // This cleanup order matters. Status records of unmanaged or vanished systems go
                // first. Then detail rows without any status record are deleted. Last, detail rows
                // are added for status records that lack one, so every remaining status record
                // ends with a detail row.
                stmt.execute("DELETE smsr  FROM softwaremeterstatusrecord smsr "
                        + "INNER JOIN inventorymaster i ON i.siteid=smsr.siteid and i.systemid=smsr.systemid "
                        + "where smsr.siteid=" + siteId + " and i.Managenode !=1");

                stmt.execute("DELETE smsr FROM softwaremeterstatusrecord smsr "
                        + "LEFT JOIN inventorymaster i ON i.siteid=smsr.siteid and i.systemid=smsr.systemid "
                        + "where smsr.siteid=" + siteId + " and i.systemid is null");

                stmt.execute("Delete smd from softwaremeterdetail smd left join softwaremeterstatusrecord smsr on "
                        + "smd.siteid=smsr.siteid and smd.systemid=smsr.systemid where smd.siteid=" + siteId + " "
                        + "and smsr.siteid is null;");

                stmt.execute("insert into softwaremeterdetail (siteid,systemid) "
                        + " select DISTINCT smsr.siteid,smsr.systemid from softwaremeterstatusrecord smsr "
                        + " left join softwaremeterdetail smd on smd.siteid=smsr.siteid and  smd.systemid=smsr.systemid "
                        + " where smsr.siteid=" + siteId + " and smd.systemid is null;");
                stmt.close();
                stmt = null;
            }

        } catch (Exception ex) {
            Discovery.logger.error("SMDataPopulate::UpdateMeteringAndBlacklistMap:: Exception :" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, pStmt);
            DBConnection.closeAll(null, rs1, pStmt2);
        }
    }

    /**
     * Processes health reports of the form "<systemId>@@<version>@@<type>". The head item is
     * removed only after it is handled, so a database error ends the loop with the item
     * still queued, and it is tried again on the next run. Null items, items of any other shape
     * and items with a non-numeric id or type are dropped.
     */
    private void UpdateTaskAgentHealth() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            TaskAgentHealth_Queue = GenericAgentTask.MapTaskAgentHealth_Queue.get(customerName);
            stmt = conn.createStatement();
            while (TaskAgentHealth_Queue != null && !TaskAgentHealth_Queue.isEmpty()) {
                String strHealth = TaskAgentHealth_Queue.get(0);
                if (strHealth == null) {
                    TaskAgentHealth_Queue.remove(0);
                    continue;
                }
                String[] strHealthData = strHealth.split("@@");
                if (strHealthData.length == 3) {
                    int nSystemID, nType;
                    String strAgentVersion = strHealthData[1];
                    try {
                        nSystemID = Integer.parseInt(strHealthData[0]);
                        nType = Integer.parseInt(strHealthData[2]);
                    } catch (NumberFormatException nfe) {
                        TaskAgentHealth_Queue.remove(0);
                        continue;
                    }
                    rs = stmt.executeQuery("select systemid,isjobposted from imstaskagentdetails where siteid = " + siteId + " and systemid = " + nSystemID);
                    if (rs.next()) {
                        String strJobPostReset = "";
                        if (strAgentVersion.equalsIgnoreCase(GenericAgentTask.strAgentVersion) && rs.getInt("isjobposted") == 1) {
                            strJobPostReset = ",IsJobPosted=0 ";
                        }
                        rs.close();
                        try (PreparedStatement pStmt = conn.prepareStatement("update imstaskagentdetails set status = 1, LastResponseTime = now(), Type=" + nType + " " + ",CurrentRunningVersion=? " + strJobPostReset + "where siteid=" + siteId + " and SystemID=" + nSystemID)) {
                            pStmt.setString(1, strAgentVersion);
                            pStmt.execute();
                        }
                    } else {
                        rs.close();
                        try (PreparedStatement pStmt = conn.prepareStatement("Insert into imstaskagentdetails (SiteID, SystemID, CurrentRunningVersion, Status, LastResponseTime, Type, IsJobPosted) VALUES (" + siteId + "," + nSystemID + ",?,1,now()," + nType + ",0)")) {
                            pStmt.setString(1, strAgentVersion);
                            pStmt.execute();
                        }
                    }
                }
                TaskAgentHealth_Queue.remove(0);
            }
        } catch (Exception ex) {
            Discovery.logger.error("UpdateTaskAgentHealth:: Exception :" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }
    }

    /**
     * Handles at most one queued user-defined backup path. It then records scheduler entries per
     * system in mapBackupSchedularID as "jobId,schedulerId" strings. For each of the customer's
     * systems it ensures a backupsummary row, caches that summary, and builds an ftpServerInfo
     * from each entry's job parameters, cached by scheduler id.
     */
    private void ReadBackupInfo() {
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        int nCredientialProfileid = 0;
        long lSchedularID = 0, lJobID = 0;
        try {
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            String strBackupDirectory = "";
            String strFinalPath = "";
            String strSQL = "";
            int nSystemID = -1;

            UserDefinedBackupPathQueue = GenericAgentTask.MapUserDefinedBackupPathQueue.get(customerName);
            if (UserDefinedBackupPathQueue != null && !UserDefinedBackupPathQueue.isEmpty()) {
                GenericAgentTask objGen = new GenericAgentTask();
                // Only the head item is taken per pass. It is split on the literal "$$SAPP$$"; the
                // dollar signs are escaped because split takes a regex. Example:
                // "x$$SAPP$$File$$SAPP$$42" sends "x" for system 42 with BACKUP_TYPE_FILE. Items
                // not made of three parts are removed without action.
                String strBackupConfig = UserDefinedBackupPathQueue.remove(0);
                System.out.println("strBackupConfig:"+strBackupConfig);
                String[] strBackupArray = strBackupConfig.split("\\$\\$SAPP\\$\\$");
                if (strBackupArray.length == 3) {
                    nSystemID = Integer.parseInt(strBackupArray[2]);

                    if (strBackupArray[1].equals("File")) {
                        objGen.SendUserDefinedPath(conn, nSystemID, strBackupArray[0], BACKUP_TYPE_FILE, siteId);
                    } else {
                        objGen.SendUserDefinedPath(conn, nSystemID, strBackupArray[0], BACKUP_TYPE_FOLDER, siteId);
                    }
                }
                GenericAgentTask.MapUserDefinedBackupPathQueue.put(customerName, UserDefinedBackupPathQueue);
            }

            strSQL = "select distinct bj.SchedularID, bj.SystemID from jobsmasterlookup jm, BackupJobDetails bj where bj.SchedularID=jm.schedularid and jm.siteid=bj.siteid and jm.siteid= " + siteId;
            rs = stmt.executeQuery(strSQL);
            while (rs.next()) {
                nSystemID = rs.getInt("SystemID");
                lSchedularID = rs.getInt("SchedularID");

                // Configured schedules are stored with job id 0. Example: scheduler 7 gives "0,7",
                // added only if that system's list lacks it.
                String strTemp = String.format("%d,%d", 0, lSchedularID);
                ArrayList<String> vecSchedularIDs = GenericAgentTask.mapBackupSchedularID.get(customerName + "$$SAPP$$" + nSystemID);
                if (vecSchedularIDs == null) {
                    vecSchedularIDs = new ArrayList<>();
                    vecSchedularIDs.add(strTemp);
                } else if (!vecSchedularIDs.contains(strTemp)) {
                    vecSchedularIDs.add(strTemp);
                }
                GenericAgentTask.mapBackupSchedularID.put(customerName + "$$SAPP$$" + nSystemID, vecSchedularIDs);
            }
            rs.close();
            // Each pending type-10063 job at status 0 replaces its system's whole list with one
            // entry. Example: job 55 on scheduler 7 gives ["55,7"], dropping the "0,..." entries
            // for that system.
            strSQL = "select jd.SystemID, jd.SchedularID, jd.jobid from jobsmasterdetail jm, jobdetails jd, jobsmaster j where jd.jobtypeid = 10063 and jd.status = 0 and jd.SchedularID = jm.SchedularID and j.schedularid=jd.schedularid  and jm.siteid=jd.siteid and jd.siteid= " + siteId;
            rs = stmt.executeQuery(strSQL);
            while (rs.next()) {
                nSystemID = rs.getInt("SystemID");
                lJobID = rs.getInt("jobid");
                lSchedularID = rs.getInt("SchedularID");
                String strTemp = String.format("%d,%d", lJobID, lSchedularID);
                ArrayList<String> vecSchedularIDs = GenericAgentTask.mapBackupSchedularID.get(customerName + "$$SAPP$$" + nSystemID);
                if (vecSchedularIDs != null) {
                    vecSchedularIDs.clear();
                    vecSchedularIDs = null;
                }
                vecSchedularIDs = new ArrayList<>();
                vecSchedularIDs.add(strTemp);
                GenericAgentTask.mapBackupSchedularID.put(customerName + "$$SAPP$$" + nSystemID, vecSchedularIDs);
            }

            rs.close();
            //Getting list of system list for the agent

            List<Integer> systemIds = new ArrayList<>();
            // Only keys with this customer's prefix are used, and the last segment is the system
            // id. Example: "ims$$SAPP$$42" gives 42, while a key for "ims2" fails the prefix test.
            for (String keys : GenericAgentTask.mapBackupSchedularID.keySet()) {
                if (!keys.startsWith(customerName + "$$SAPP$$")) {
                    continue;
                }
                String[] systemID = keys.split("\\$\\$SAPP\\$\\$");
                systemIds.add(Integer.parseInt(systemID[systemID.length - 1]));
            }
            if (!systemIds.isEmpty()) {
                for (Iterator<Integer> it = systemIds.iterator(); it.hasNext();) {
                    int nSystemid = it.next();
                    int nTempCount = 0;
                    rs = stmt.executeQuery("select count(*) as outputvalue from backupsummary where systemid = " + nSystemid + " and siteid=" + siteId);
                    if (rs.next()) {
                        nTempCount = rs.getInt("outputvalue");
                    }
                    rs.close();
                    BackupSummary objBackupsummary = new BackupSummary();

                    // A system with no summary row gets one with zero quota, usage and threshold,
                    // and its cached summary keeps the BackupSummary defaults. Otherwise blank
                    // strings and a zero threshold also leave the defaults in place.
                    if (nTempCount == 0) {
                        stmt.executeUpdate("insert into backupsummary(SiteID,SystemID,StorageQuota,CurrentUsage,IsThresholdBreached) values(" + siteId + ", " + nSystemid + ", 0, 0, 0)");

                    } else {
                        rs = stmt.executeQuery("select StorageQuota , CurrentUsage, IsThresholdBreached from backupsummary where systemid = " + nSystemid + " and siteid = " + siteId);
                        if (rs.next()) {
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
                    //To set the storage quota, current usage and IsThresholdBreached for a particular agent
                    GenericAgentTask.mapBackupFolderSummaryData.put(customerName + "$$SAPP$$" + nSystemid, objBackupsummary);
                    ArrayList<String> vecProbeSchedular = GenericAgentTask.mapBackupSchedularID.get(customerName + "$$SAPP$$" + nSystemid);
                    if (vecProbeSchedular == null) {
                        continue;
                    }
                    for (int i = 0; i < vecProbeSchedular.size(); i++) {

                        String strTemp = vecProbeSchedular.get(i);
                        String[] vecTemp = strTemp.split(",");

                        // Parse back the "jobId,schedulerId" string written above, so "55,7" gives
                        // job 55 and scheduler 7.
                        lSchedularID = Integer.parseInt(vecTemp[1]);
                        lJobID = Integer.parseInt(vecTemp[0]);
                        ftpServerInfo BackupDetails = new ftpServerInfo();

                        // Each parameter row fills one ftpServerInfo setting chosen by JobParamID.
                        // Empty values are generally skipped, except for 369 and 375, which reset
                        // their values. Param 376 names a credential profile whose columns 5, 6
                        // and 31 give user, password and port.
                        rs1 = stmt1.executeQuery("select JobParamID, JobParamValue from jobsmasterlookup where schedularid =" + lSchedularID + " and siteid=" + siteId);
                        while (rs1.next()) {
                            if (rs1.getInt("JobParamID") == 368) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setnBackupType(rs1.getInt("JobParamValue"));
                                }
                            } else if (rs1.getInt("JobParamID") == 373) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setnDestinationType(Integer.parseInt(rs1.getString("JobParamValue")));
                                }
                            } else if (rs1.getInt("JobParamID") == 374) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setStrDestinationDirectory(rs1.getString("JobParamValue"));
                                }
                            } else if (rs1.getInt("JobParamID") == 376) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    nCredientialProfileid = Integer.parseInt(rs1.getString("JobParamValue"));
                                    if (nCredientialProfileid > 0) {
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
                            } else if (rs1.getInt("JobParamID") == 369) {
                                // Non-empty 369 values are joined in row order to form the backup
                                // directory, and an empty 369 value clears what has been joined so
                                // far.
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    if (strBackupDirectory.length() > 0) {
                                        strBackupDirectory += rs1.getString("JobParamValue");
                                    } else {
                                        strBackupDirectory = rs1.getString("JobParamValue");
                                    }
                                } else {
                                    strBackupDirectory = "";
                                }
                            } else if (rs1.getInt("JobParamID") == 375) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setStrFtpServerIP(rs1.getString("JobParamValue"));
                                } else {
                                    BackupDetails.setStrFtpServerIP("");
                                }
                            } else if (rs1.getInt("JobParamID") == 378) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    String strUserPath = "";
                                    String strMyUserpath = "";
                                    strMyUserpath = nSystemid + "|";
                                    strUserPath = rs1.getString("JobParamValue");
                                    // The 378 value is a ";"-separated list of "system|path"
                                    // entries. Example for system 42: "42|D:\a;142|E:\b" gives
                                    // "D:\a;". The entry "142|E:\b" passes the contains test but
                                    // fails startsWith.
                                    if (strUserPath.contains(strMyUserpath)) {
                                        String[] strUserpathArray = strUserPath.split(";");
                                        for (int nCount = 0; nCount < strUserpathArray.length; nCount++) {
                                            if (strUserpathArray[nCount].startsWith(strMyUserpath)) {
                                                if (strFinalPath.length() > 0) {
                                                    strFinalPath += strUserpathArray[nCount].substring(strUserpathArray[nCount].lastIndexOf("|") + 1);
                                                    strFinalPath += ";";
                                                } else {
                                                    strFinalPath = strUserpathArray[nCount].substring(strUserpathArray[nCount].lastIndexOf("|") + 1);
                                                    strFinalPath += ";";
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (rs1.getInt("JobParamID") == 370) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setStrFileNameRule(rs1.getString("JobParamValue"));
                                }
                            } else if (rs1.getInt("JobParamID") == 371) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setStrExtensionRule(rs1.getString("JobParamValue"));
                                }
                            } else if (rs1.getInt("JobParamID") == 372) {
                                if (rs1.getString("JobParamValue").length() > 0) {
                                    BackupDetails.setStrSizeRule(rs1.getString("JobParamValue"));
                                }
                            } else if (rs1.getInt("JobParamID") == 377) {
                                if (rs1.getInt("JobParamValue") == 1) {
                                    BackupDetails.setnIsFilePathAllowedFromAgent(1);
                                }
                            }

                        }
                        rs1.close();
                        // The directory is the joined 369 text followed by this system's 378
                        // paths. Both are reset after each entry so nothing carries into the next
                        // scheduler.
                        strBackupDirectory = strBackupDirectory + strFinalPath;
                        BackupDetails.setStrBackupDirectory(strBackupDirectory);
                        BackupDetails.setlSchedularID(lSchedularID);
                        BackupDetails.setlJobID(lJobID);
                        if (GenericAgentTask.mapBackupFolderSchedularData.containsKey(customerName + "$$SAPP$$" + lSchedularID)) {
                            GenericAgentTask.mapBackupFolderSchedularData.remove(customerName + "$$SAPP$$" + lSchedularID);
                        }
                        // The entry is cached under customer$$SAPP$$schedulerId, so the last
                        // system processed for a shared scheduler id sets the stored details.
                        GenericAgentTask.mapBackupFolderSchedularData.put(customerName + "$$SAPP$$" + lSchedularID, BackupDetails);
                        strBackupDirectory = "";
                        strFinalPath = "";
                    }
                }
            } else {
                Discovery.logger.debug("No SystemIds found for the customer = " + customerName);
            }
        } catch (NumberFormatException | SQLException ex) {
            Discovery.logger.error("Exception during  ReadFtpInfo " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, stmt1);
        }
    }
    
    

}
