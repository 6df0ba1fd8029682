/*
 * Runs as a background thread that, once a minute, reloads the agent-side lookup tables kept in
 * GenericAgentTask's static maps and writes queued agent reports back to the database. run() first
 * makes sure the shared connection in conn is open and valid. It then calls the reset, health,
 * file-trawl, custom-form, metering/blacklist, backup and client-job steps in a fixed order, all
 * on that one connection. Most steps rebuild their maps from scratch each cycle and drain their
 * queues, and most catch and log their own exceptions. ReadDataForCustomForm turns one published
 * form or announcement into the XML string stored with it.
 */
package com.brilador.sims.agent.genericagenttask;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one database connection across cycles; the step methods read it directly and rely on run()
 * having set it first. The public static strings below keep their values between cycles and are
 * visible to other classes.
 */
public class PopulateJobs extends Thread {

    /**
     * Passed to GenericAgentTask.SendUserDefinedPath, depending on whether a queued backup entry
     * names "File" or anything else.
     */
    private final int BACKUP_TYPE_FILE = 1;
    private final int BACKUP_TYPE_FOLDER = 0;
    /**
     * Compared with the first comma-separated field that the PostSWUninstallJob call returns for a
     * system, to decide which further fields to read.
     */
    private final int PROHIBIT_ALL = 1;
    private final int PROHIBIT_SPECIFIC = 2;
    /**
     * Filled on the first cycle whose checksum lookup yields a non-empty string, then reused for
     * every form afterwards, because it is static and only recomputed while empty.
     */
    public static String strHtaCheckSum = "";
    /**
     * Set from configsettings only in cycles where blacklisting or metering is enabled; in other
     * cycles these keep the last value read.
     */
    public static String strBlackListProfileUpdatedTime = "";
    public static String strBlackListPolicyUpdatedTime = "";
    public static String strMeteringProfileUpdatedTime = "";
    public static String strMeteringPolicyUpdatedTime = "";
    public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
    /**
     * Passed to JobProcessor.UpdateSelfHealthTimerStatus as the health type at the end of each
     * completed cycle.
     */
    public static final int SELF_HEALTH_TYPE_THREAD = 2;
    /**
     * Created lazily by run() and replaced when it is closed or fails validation; every step
     * method works on this same instance, so none of them may close it.
     */
    private Connection conn = null;

    /**
     * Loops forever; the sleep sits in finally so a failed cycle still waits a minute instead of
     * retrying at once.
     */
    public void run() {
        while (true) {
            try {

                // The null, closed and validity checks and the replacement of conn all happen
                // while holding this object's monitor.
                synchronized (this) {

                    // Connection issue with mysql
                    if (conn == null || conn.isClosed()
                            || !DBConnection.isValidConnection(conn)) {

                        // The stale handle is released before a new one is taken, so a connection
                        // the server has already dropped is not simply abandoned.
                        DBConnection.closeConnection(conn); // closing the
                                                            // connection which
                                                            // is closed in
                                                            // mysql and now
                                                            // trying to open

                        DBConnection dbObj = new DBConnection();
                        conn = dbObj.getConnection();
                    }
                }

                // The steps run in sequence on the same connection. ResetJobStatus runs before
                // UpdateCustomFormDetailsOnDemand, so forms it puts back to status 0 are picked up
                // in the same cycle. A step that lets an exception escape, such as a runtime error
                // from ReadBackupInfo, skips the remaining steps and the self-health update for
                // this cycle.
                ResetJobStatus();            
                UpdateTaskAgentHealth();
                UpdateFileTrawlMapOnDemand();
                UpdateCustomFormDetailsOnDemand();
                UpdateMeteringAndBlacklistingMap();
                ReadBackupInfo();
                UpdateClientTaskAgentJobMap();

                // updating timetamp for self-health
                JobProcessor.UpdateSelfHealthTimerStatus(SELF_HEALTH_TYPE_THREAD,
                        2007, conn);
                Discovery.logger.info("Populate generictaskagent jobs thread is sleeping.");
            } catch (Exception exe) {
                // Despite the wording, the loop carries on: the finally block sleeps and the next
                // pass re-checks the connection.
                Discovery.logger.error("Populate generictaskagent jobs thread exiting"
                        + exe.getMessage(), exe);
            } finally {
                try {
                    // 60000 ms is one minute between cycles.
                    Thread.sleep(60000);
                } catch (Exception ex) {
                    // An interrupt during the sleep is logged and the loop moves on to the next
                    // cycle.
                    Discovery.logger.error("Exception in PopulateJobs ThreadSleep "
                            + ex.getMessage(), ex);
                }
            }
        }

    }

    /**
     * Drains GenericAgentTask.ResetJobs_Queue of system IDs. For each one it deletes that system's
     * probescheduledetail rows in task category 13, narrowed to a single probe when
     * JobProcessor.ProbeIDQueue holds one for the system, then puts job and form-publish statuses
     * back to 0.
     */
    private void ResetJobStatus() {

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            while (!GenericAgentTask.ResetJobs_Queue.isEmpty()) {
                try {
                    int nSystemID = -1;
                    // The entry is removed before its statements run, so an entry whose statements
                    // fail is logged by the inner catch and not retried.
                    nSystemID = GenericAgentTask.ResetJobs_Queue.remove(0);
                    // With system 7 mapped to probe 3, only probe 3's rows for system 7 are
                    // deleted; without a mapping, rows of every probe for system 7 are deleted.
                    if (JobProcessor.ProbeIDQueue.containsKey(nSystemID)) {
                        stmt.execute("Delete pd from probescheduledetail pd, jobdetails jd where pd.probeid="
                                + JobProcessor.ProbeIDQueue.get(nSystemID)
                                + " and TaskCategoryID=13 and jd.jobid=pd.probeschedulerid and jd.systemid="
                                + nSystemID
                                + " and jd.siteid="
                                + DBConnection.nSiteID);
                    } else {
                        stmt.execute("Delete pd from probescheduledetail pd, jobdetails jd where TaskCategoryID=13 and jd.jobid=pd.probeschedulerid and jd.systemid="
                                + nSystemID
                                + " and jd.siteid=" + DBConnection.nSiteID);
                    }
                    // Unlike the statements around it, this reset is not limited to nSystemID:
                    // every category-13 job at the site whose status is not 1, -1 or 0 returns to
                    // 0 with an empty description, and it runs again for each queued system.
                    stmt.executeUpdate("UPDATE jobcategorydetails j, jobdetails jd SET jd.Status=0, jd.StatusDescription = '' WHERE j.jobcategoryid=13 and jd.jobtypeid=j.jobtypeid and jd.status not in(1, -1, 0) and jd.siteid="
                            + DBConnection.nSiteID);
                    // Status 3 publish rows of this system go back to 0, the status
                    // UpdateCustomFormDetailsOnDemand selects, so the form is rebuilt for the
                    // agent later in the same cycle.
                    stmt.executeUpdate("Update userformpublishinfo set status = 0, ErrorDescription = '' where status = 3 and systemid = "
                            + nSystemID + " and siteid = " + DBConnection.nSiteID);
                } catch (Exception e) {
                    Discovery.logger.error(
                            "Exception In ResetTaskAgentJobs" + e.getMessage(), e);
                }
            }
        } catch (Exception ex) {
            // Only a failure to create the statement lands here; the queue is left untouched for
            // the next cycle.
            Discovery.logger.error("Exception in ResetJobs while creating statement "
                    + ex.getMessage(), ex);
            return;
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * Rebuilds FileTrawl_Map (system ID to its generic task list) and FileTrawl_System_Map (system
     * ID to scheduler ID) from two queries on managed nodes. The first reads task type 3 jobs
     * through jobdetails; the second reads task type 1 rows whose scheduler ID is the system ID
     * itself. A system returned by both queries ends up with the second query's entries, since put
     * replaces the first.
     */
    private void UpdateFileTrawlMapOnDemand() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // Both maps are emptied before querying, so if a query fails they stay empty or partly
            // filled until the next cycle.
            GenericAgentTask.FileTrawl_Map.clear();
            GenericAgentTask.FileTrawl_System_Map.clear();
            rs = stmt.executeQuery("SELECT psd.ProbeSchedulerID as JobID, jd.SystemID as SystemID FROM probescheduledetail psd "
                    + " INNER JOIN jobdetails jd on jd.JobID=psd.ProbeSchedulerID "
                    + " INNER JOIN inventorymaster i on i.siteid=jd.siteid and i.SystemID=jd.SystemID "
                    + " where i.ManageNode=1 and psd.TaskTypeID=3 and psd.MonitoringID=4 "
                    + " and i.SiteID=" + DBConnection.nSiteID);
            while (rs.next()) {
                int nProbeSchedulerID = rs.getInt("JobID");
                int nSystemID = rs.getInt("SystemID");
                GenericAgentTask objGenericAgent = new GenericAgentTask();
                // Systems whose task list comes back empty are left out of both maps.
                ArrayList<Generictask> vecFileTrawl = objGenericAgent.GetGenericTaskConfigID(conn,
                        nSystemID, 4, "", nProbeSchedulerID);
                if (!vecFileTrawl.isEmpty()) {
                    GenericAgentTask.FileTrawl_Map.put(new Integer(nSystemID), vecFileTrawl);
                    GenericAgentTask.FileTrawl_System_Map.put(new Integer(nSystemID),
                            new Integer(nProbeSchedulerID));
                }
            }
            rs.close();

            rs = stmt.executeQuery("select psd.ProbeSchedulerID as ProbeSchedulerID from "
                    + "probescheduledetail psd "
                    + " inner join probemaster pm on pm.probeid=psd.probeid "
                    + "inner join "
                    + " inventorymaster i on i.siteid=pm.siteid and psd.probeschedulerid=i.systemid "
                    + " and i.managenode=1 and psd.TaskTypeID=1 and psd.MonitoringID=4 and i.SiteID = "
                    + DBConnection.nSiteID);
            while (rs.next()) {
                // To Collect The AgentDefinedFileTrawlData
                int nProbeSchedulerID = rs.getInt("ProbeSchedulerID");
                // The join matches psd.probeschedulerid to i.systemid, so the scheduler ID doubles
                // as the system ID here.
                int nSystemID = nProbeSchedulerID;
                GenericAgentTask objGenericAgent = new GenericAgentTask();
                ArrayList<Generictask> vecFileTrawl = objGenericAgent.GetGenericTaskConfigID(conn,
                        nSystemID, 4, "", nProbeSchedulerID);
                if (!vecFileTrawl.isEmpty()) {
                    GenericAgentTask.FileTrawl_System_Map.put(new Integer(nSystemID),
                            new Integer(nProbeSchedulerID));
                    GenericAgentTask.FileTrawl_Map.put(new Integer(nSystemID), vecFileTrawl);
                }
            }
            DBConnection.closeResultSet(rs);
        } catch (Exception ex) {
            Discovery.logger.error("UpdateFileTrawlMapOnDemand :: Exception caught. Message:: "
                    + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);

        }
    }

    /**
     * Rebuilds CustomDataForm_Map, keyed by system ID, from publish rows with status 0 on managed
     * nodes. Each row becomes a CustomFormInfo whose XML comes from ReadDataForCustomForm. Rows
     * for which that returns an empty string are left out, and a system with several pending forms
     * gets one list holding all of them.
     */
    private void UpdateCustomFormDetailsOnDemand() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            GenericAgentTask.CustomDataForm_Map.clear();
            int nJobID = 0;
            int nFormID = 0;
            int nSystemID = -1;
            String strFormData = "";

            // The checksum is looked up only while the static field is empty, so one value is
            // shared by every form in every later cycle.
            if (strHtaCheckSum.length() == 0) {
                strHtaCheckSum = JobProcessor.getCheckSum("CustomFormPackage.zip", 0);
            }

            rs = stmt.executeQuery("SELECT det.JobID, det.FormID,master.JobName, det.SystemID "
                    + "FROM UserFormPublishInfoMaster master "
                    + " INNER JOIN UserFormPublishInfo det on det.SiteID=master.SiteID  and master.JobID=det.JobID "
                    + "and master.FormID=det.FormID "
                    + " INNER JOIN Inventorymaster i on i.siteid=master.SiteID and i.SystemID=det.SystemID "
                    + "WHERE det.Status=0 and det.SiteID= " + DBConnection.nSiteID + " and i.Managenode=1");

            while (rs.next()) {

                nJobID = rs.getInt("JobID");
                nFormID = rs.getInt("FormID");
                nSystemID = rs.getInt("SystemID");
                String strFormName = rs.getString("JobName");

                CustomFormInfo obj = new CustomFormInfo();
                obj.setnJobID(nJobID);
                obj.setnFormID(nFormID);
                obj.setStrFormName(strFormName);
                obj.setStrHtaCheckSum(strHtaCheckSum);

                // Besides returning the XML, this call sets expiry, image and form type on obj,
                // and may mark the publish row as failed (-1) in the database.
                strFormData = ReadDataForCustomForm(nJobID, nFormID, nSystemID, obj);

                obj.setStrFormData(strFormData);

                if (strFormData.length() > 0) {
                    ArrayList<CustomFormInfo> arrayCustomData = new ArrayList<CustomFormInfo>();
                    arrayCustomData.add(obj);
                    // Forms for a system already in the map are appended to its existing list
                    // rather than replacing it.
                    ArrayList<CustomFormInfo> arrayPreviousCustomData = GenericAgentTask.CustomDataForm_Map.get(nSystemID);
                    if (arrayPreviousCustomData == null) {
                        GenericAgentTask.CustomDataForm_Map.put(nSystemID, arrayCustomData);
                    } else {
                        arrayPreviousCustomData.addAll(arrayCustomData);
                    }
                }
            }

            rs.close();
        } catch (Exception ex) {
            Discovery.logger.error("UpdateCustomFormDetailsOnDemand :: Exception caught. Message:: "
                    + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);

        }
    }

    /**
     * Builds the XML sent to an agent for one published job. A positive nFormID takes the form
     * path: a head from the form and publish rows, the stored or a default translation block, then
     * one FieldID element per form field. Otherwise the announcement path writes a head, the
     * translation text and the message. On the form path a missing configuration, a near expiry or
     * a form without fields sets the publish row's status to -1 and returns an empty string; any
     * exception also returns an empty string, without a status change.
     */
    public String ReadDataForCustomForm(int nJobID, int nFormID, int nSystemID, CustomFormInfo obj) {
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;

        String strXmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        try {
            // stmt1 carries the read queries while stmt carries the status updates, because
            // executing another statement on the same Statement closes its open ResultSet.
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            if (nFormID > 0) {
                //Form Configuration.
                rs = stmt1.executeQuery("select formmaster.Name as Name, formmaster.Description as Description, "
                        + " publish.TranslationText  as TranslationText, "
                        + " (select ifnull(TIME_TO_SEC(TIMEDIFF(publish.FinishedTime, now())), '0') ) as ExipreTime,"
                        + " publish.Isrepublished as Isrepublished, "
                        + " (select Settingvalue from ConfigSettings where SettingKey = 'CUSTOMFORM_IMAGE') as ImageName "
                        + " from userformmaster formmaster, userformpublishinfomaster publish "
                        + " where formmaster.siteid=" + DBConnection.nSiteID + " "
                        + " and formmaster.formid= " + nFormID + " and "
                        + " publish.formid = formmaster.formid and formmaster.siteid = publish.siteid "
                        + " and publish.isdeleted = 0 and "
                        + " publish.Jobid = " + nJobID);
                if (!rs.next()) {
                    rs.close();
                    //When the form Configuration fails. Inserting the status as -1.
                    stmt.executeUpdate("update userformpublishinfo set status = -1, "
                            + "ErrorDescription = 'Form Configuration Failed.' where SystemID = " + nSystemID + " and JobID = "
                            + nJobID);
                    Discovery.logger.error("Form Configuration Failed for the SystemID" + nSystemID + " and FormID" + nFormID);
                    return "";
                } else {

                    // Values below 100 other than 0 time the form out. For example 50 (under two
                    // minutes left) or -30 (already past) fail, 0 (no finish time) passes as no
                    // limit, and 500 passes.
                    if (rs.getInt("ExipreTime") < 100 && rs.getInt("ExipreTime") != 0) {
                        stmt.executeUpdate("update userformpublishinfo set status = -1, "
                                + "ErrorDescription = 'Form time out.' where  SystemID = " + nSystemID + " and JobID = " + nJobID);
                        return "";
                    }
                    //If you find the record then only the formData will be generated.   
                    obj.setnExpireTime(rs.getInt("ExipreTime"));

                    strXmlContent += "<FormID>\n<Head>\n";
                    strXmlContent += "<Republish>" + rs.getString("Isrepublished") + "</Republish>\n";
                    strXmlContent += "<Title>" + rs.getString("Name") + "</Title>\n";
                    strXmlContent += "<Image>" + rs.getString("ImageName") + "</Image>\n";
                    // Stored as the image name, then "$$", then that file's checksum from
                    // JobProcessor.getCheckSum.
                    obj.setStrImageName(rs.getString("ImageName") + "$$" + JobProcessor.getCheckSum(rs.getString("ImageName"), 0));
                    strXmlContent += "<Description>" + rs.getString("Description") + "</Description>\n";
                    strXmlContent += "<Type>1</Type>\n";
                    strXmlContent += "</Head>\n";
                    // A non-empty TranslationText is inserted verbatim; otherwise a built-in
                    // English label set is written.
                    if (rs.getString("TranslationText").length() > 0) {
                        strXmlContent += rs.getString("TranslationText");
                    } else {
                        strXmlContent += "<Translation>\n<tr_save>Save</tr_save>\n<tr_cancel>Cancel</tr_cancel>\n<tr_ok>OK</tr_ok>\n<tr_mandatory>Mandatory</tr_mandatory>\n<tr_republished>Republished</tr_republished>\n<tr_expire>Form expires in</tr_expire>\n<tr_announcement>Announcement expires in</tr_announcement>\n"
                                + "<tr_specialchar>Single quotes and double quotes are not allowed in</tr_specialchar>\n<tr_fill>Please fill integer data for</tr_fill>\n<tr_enter>Please enter the</tr_enter>\n"
                                + "<tr_select>Please select any</tr_select>\n<tr_answer>Please enter correct answer for</tr_answer>\n<tr_close>If you close now, again you might be asked for the details</tr_close>\n"
                                + "<tr_republishform>Republished Form</tr_republishform>\n<tr_formexpired>Form is expired</tr_formexpired>\n<tr_choose>Choose one</tr_choose>\n"
                                + "<tr_day>Day(s)</tr_day>\n<tr_hour>Hr(s)</tr_hour>\n<tr_mins>Min(s)</tr_mins>\n<tr_sec>Sec(s)</tr_sec>\n</Translation>\n";
                    }
                }
                rs.close();
                // For a republished job, each field's DefaultValue and iswrong come from the data
                // this system already submitted under the referenced job (referenceid, or the job
                // itself when referenceid is 0); otherwise the field's own default and 0 are used.
                rs = stmt1.executeQuery("select ud.FieldName as FieldName , ud.IsMandatory as IsMandatory , "
                        + "ifnull(if((select isrepublished from userformpublishinfomaster where siteid=" + DBConnection.nSiteID + " and jobid = " + nJobID + ")>0,(select data from userformdata where siteid=" + DBConnection.nSiteID + " and formid = " + nFormID + " and systemid = " + nSystemID + " and jobid in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" + nJobID + ") and attributeid = uad.attributeid),ud.DefaultValue),ud.DefaultValue) as DefaultValue, "
                        + "uad.type as type, uad.options as options, ud.attributeid as attributeid, "
                        + "ifnull(if((select isrepublished from userformpublishinfomaster where siteid=" + DBConnection.nSiteID + " and jobid = " + nJobID + ")>0,(select iswrong from userformdata where siteid=" + DBConnection.nSiteID + " and formid = " + nFormID + " and systemid = " + nSystemID + " and jobid in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" + nJobID + ") and attributeid = uad.attributeid), 0),0) as iswrong from userformdetails ud, userformattributedetails uad "
                        + "where ud.siteid=uad.siteid and ud.attributeid=uad.attributeid "
                        + "and ud.siteid=" + DBConnection.nSiteID + " and ud.formid =" + nFormID);
                boolean bFound = false;
                while (rs.next()) {
                    bFound = true;
                    strXmlContent += "<FieldID>\n";
                    strXmlContent += "<FieldName>" + rs.getString("FieldName") + "</FieldName>\n";
                    strXmlContent += "<ID>" + rs.getString("attributeid") + "</ID>\n";
                    strXmlContent += "<IsMandatory>" + rs.getString("IsMandatory") + "</IsMandatory>\n";
                    // Types containing "select" list their comma-separated options instead; for
                    // example options "Red,Green" yield Option1 Red, Option2 Green and totalOption
                    // 2, followed by a Type element.
                    if (!rs.getString("type").contains("select")) {
                        strXmlContent += "<DefaultValue>" + rs.getString("DefaultValue") + "</DefaultValue>\n";
                    } else {
                        String[] strOptVal = rs.getString("options").split(",");
                        for (int nCount = 0; nCount < strOptVal.length; nCount++) {
                            strXmlContent += "<Option" + (nCount + 1) + ">" + strOptVal[nCount] + "</Option" + (nCount + 1) + ">\n";
                        }
                        strXmlContent += "<totalOption>" + strOptVal.length + "</totalOption>\n";
                        strXmlContent += "<Type>" + rs.getString("type") + "</Type>\n";
                        // An empty default on a select field is shown as the "--Choose One--"
                        // placeholder.
                        if (rs.getString("DefaultValue").length() == 0) {
                            strXmlContent += "<DefaultValue>--Choose One--</DefaultValue>\n";
                        } else {
                            strXmlContent += "<DefaultValue>" + rs.getString("DefaultValue") + "</DefaultValue>\n";
                        }
                    }
                    // string and integer both map to Type "text " (with the trailing space),
                    // password and date keep their name, select types already wrote their Type
                    // above, and other types get no Type element. DataType always carries the
                    // stored type.
                    if (rs.getString("type").equalsIgnoreCase("string") || rs.getString("type").equalsIgnoreCase("integer")) {
                        strXmlContent += "<Type>text </Type>\n";
                    } else if (rs.getString("type").equalsIgnoreCase("password") || rs.getString("type").equalsIgnoreCase("date")) {
                        strXmlContent += "<Type>" + rs.getString("type") + "</Type>\n";
                    }
                    strXmlContent += "<DataType>" + rs.getString("type") + "</DataType>\n";
                    strXmlContent += "<IsWrong>" + rs.getString("iswrong") + "</IsWrong>\n";
                    strXmlContent += "</FieldID>\n";
                }
                rs.close();
                // A form with no field rows is marked -1 without an error description, and nothing
                // is sent for it.
                if (!bFound) {
                    // If there are no fields found then the form is an invalid form. Updating the status to -1.
                    stmt.executeUpdate("update userformpublishinfo set status = -1 "
                            + "where SystemID = " + nSystemID + " and JobID = " + nJobID);
                    return "";
                }
                strXmlContent += "</FormID>";
            } else {
                //Announcement Configurtaion
                rs = stmt.executeQuery("select JobName, AnnouncementTitle, "
                        + " (SELECT TIME_TO_SEC(TIMEDIFF(FinishedTime, now()))) as ExpireTime,"
                        + " AnnouncementDesc, "
                        + "(select Settingvalue from ConfigSettings where SettingKey = 'CUSTOMFORM_IMAGE') as ImageName "
                        + ", TranslationText "
                        + " from userformpublishinfomaster where jobid =" + nJobID);
                if (rs.next()) {
                    // ExpireTime has no ifnull here; a NULL comes back as 0 through getInt.
                    obj.setnExpireTime(rs.getInt("ExpireTime"));
                    obj.setStrImageName(rs.getString("ImageName") + "$$" + JobProcessor.getCheckSum(rs.getString("ImageName"), 0));
                    strXmlContent += "<FormID>\n<Head>\n";
                    strXmlContent += "<Republish>0</Republish>\n";
                    strXmlContent += "<Title>" + rs.getString("AnnouncementTitle") + "</Title>\n";
                    strXmlContent += "<Image>" + rs.getString("ImageName") + "</Image>\n";
                    strXmlContent += "<Type>2</Type>\n";
                    strXmlContent += "</Head>\n";
                    strXmlContent += rs.getString("TranslationText");
                    strXmlContent += "<FieldID>\n";
                    strXmlContent += "<Message>" + rs.getString("AnnouncementDesc") + "</Message>\n";
                    strXmlContent += "</FieldID>\n</FormID>";
                }
                rs.close();
                // Only the announcement path sets the form type; the form path leaves whatever
                // CustomFormInfo starts with.
                obj.setnFormType(2);
            }

        } catch (Exception ex) {
            // Clearing the content makes the caller skip this job; its publish status is left as
            // it was.
            Discovery.logger.error("Exception in ReadXmlData" + ex.getMessage(), ex);
            strXmlContent = "";
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            // stmt1 is closed separately because closeAll takes one statement.
            DBConnection.closeStatement(stmt1);

        }
        return strXmlContent;
    }

    /**
     * Refreshes the blacklisting and software-metering state in GenericAgentTask in stages. It
     * reads the feature switches and alert texts from configsettings; when blacklisting is on, it
     * builds the system-to-profile and profile-to-process maps and then each system's prohibit
     * setting. It drains MeterStart_Queue into SoftwareMeterDetail, and when metering is on, it
     * builds the node and profile meter maps, queues agent nodes for data collection and, on probe
     * 1, keeps the meter status tables in step with inventory. Any exception ends the method for
     * this cycle.
     */
    public void UpdateMeteringAndBlacklistingMap() {
        // These temporary maps are filled first and swapped into GenericAgentTask only when
        // non-empty, so a run that finds no systems leaves the previous system mapping in place.
        Map<Integer, String> Blacklist_System_Mapping_Temp = new HashMap<Integer, String>();
        Map<Integer, ArrayList<BlackListedInfo>> Blacklist_Profile_Values_Temp = new HashMap<Integer, ArrayList<BlackListedInfo>>();

        PreparedStatement stmt = null, pStmt = null, pStmt2 = null;
        ResultSet rs = null, rs1 = null, rs2 = null;
        try {
            // strMeterTime stays empty here; it becomes the first element of every process list
            // put into Meter_Profile_Map.
            String strMeterTime = "";
            int nSystemId = -1;
            String strProfileID = "";

            // Settings missing from the table leave the matching static values as they were from
            // earlier cycles.
            stmt = conn.prepareStatement("select SettingKey,SettingValue from configsettings where SettingKey  in ('SOFTWARE_METER_STATUS', "
                    + " 'BLACKLIST_SOFTWARE_UNINSTALLATION',"
                    + "'EXTENDEDAGENT_JOB_CHECKTIME','BLACKLIST_ALERT_TITLE','BLACKLIST_ALERT_MSG','BLACKLIST_SOFTWARE_ALERT_STATUS')");

            rs = stmt.executeQuery();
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
                    // A value of 1 enables the alert; any other value disables it.
                    GenericAgentTask.bAlertRequired = rs.getInt("SettingValue") == 1 ? true : false;
                }
            }

            rs.close();
            stmt.close();
            stmt = null;
            String strBlacklistSystems = "";

            if (GenericAgentTask.nBlacklistEnabled == 1) {
                // The procedure fills the ProfileIDsforSystemIDs temporary table read below.
                int nFlag = 0;

                // Only the temporary table is read afterwards; the @BlacklistSystems output is not
                // selected.
                stmt = conn.prepareStatement("CALL PostSWUninstallJob(" + DBConnection.nSiteID + ",0,5,@BlacklistSystems);");
                stmt.execute();
                stmt.close();
                stmt = null;
                // Group_Concat gives one row per system with its profile IDs as a comma list, for
                // example system 12 with "3,7".
                stmt = conn.prepareStatement("Select ps.SiteID, ps.SystemID as systemID, Group_Concat(ProfileID) as ProfileID from ProfileIDsforSystemIDs ps inner join inventorymaster im on ps.SiteID = im.SiteID and ps.SystemID = im.SystemID  Group by ps.SiteID, ps.SystemID;");
                rs = stmt.executeQuery();
                while (rs.next()) {
                    nSystemId = rs.getInt("systemID");
                    strProfileID = rs.getString("ProfileID");
                    // Builds a comma list of the system IDs seen, so systems 12 and 15 give
                    // "12,15"; it drives the per-system prohibit lookup further down.
                    if (nFlag == 0) {
                        strBlacklistSystems = nSystemId + "";
                        nFlag++;
                    } else {
                        strBlacklistSystems += "," + nSystemId;
                    }
                    if (!strProfileID.equals("")) {
                        Blacklist_System_Mapping_Temp.put(nSystemId, strProfileID);

                        if (!strProfileID.trim().equalsIgnoreCase("")) {
                            String[] strProfileIds = strProfileID.split(",");
                            for (String strProfileId : strProfileIds) {
                                // Each profile's policies are looked up once per cycle: a profile
                                // already in the temporary map is skipped, while one that yields
                                // no processes is not stored and is looked up again if another
                                // system lists it.
                                ArrayList<BlackListedInfo> blackListArrayList = new ArrayList<BlackListedInfo>();
                                int nProfileID = Integer.parseInt(strProfileId);
                                if (!Blacklist_Profile_Values_Temp.containsKey(nProfileID)) {
                                    // The column 323 value is a comma list of policy IDs, each
                                    // expanded into process names and installer types from
                                    // software_meter_policy_details.
                                    pStmt = conn.prepareStatement("select profileValues from imsprofilevalues where profileid = ? and columnid = 323;");
                                    pStmt.setInt(1, nProfileID);
                                    rs1 = pStmt.executeQuery();
                                    while (rs1.next()) {
                                        if (rs1.getString("profilevalues") != null) {
                                            String[] strProArray = rs1.getString("profilevalues").split(",");
                                            for (String strProArray1 : strProArray) {
                                                pStmt2 = conn.prepareStatement("select process_name, installer_type from software_meter_policy_details where policy_id = ?;");
                                                // A non-numeric policy ID throws here and ends the
                                                // whole method, before the temporary table is
                                                // dropped and the maps are swapped.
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
                                    Blacklist_Profile_Values_Temp.put(nProfileID, blackListArrayList);
                                }
                            }
                        }
                    }
                }
                rs.close();
                stmt.close();
                stmt = null;
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
                // MySQL temporary tables last for the session, and conn is kept across cycles, so
                // the table is dropped here once it has been read.
                pStmt = conn.prepareStatement("DROP TEMPORARY TABLE IF EXISTS ProfileIDsforSystemIDs;");
                pStmt.execute();
                pStmt.close();
                pStmt = null;
                // The system mapping is replaced only when this run found systems; the profile
                // map, by contrast, is emptied when none were found.
                if (!Blacklist_System_Mapping_Temp.isEmpty()) {
                    GenericAgentTask.Blacklist_System_Mapping.clear();
                    GenericAgentTask.Blacklist_System_Mapping = Blacklist_System_Mapping_Temp;
                }
                if (!Blacklist_Profile_Values_Temp.isEmpty()) {
                    GenericAgentTask.Blacklist_Profile_Values.clear();
                    GenericAgentTask.Blacklist_Profile_Values = Blacklist_Profile_Values_Temp;
                } else {
                    GenericAgentTask.Blacklist_Profile_Values.clear();
                }
            }

            // The queue and both blacklist maps are cleared whenever the method gets this far,
            // whether or not blacklisting is enabled.
            if (!GenericAgentTask.Blacklist_Queue.isEmpty()) {
                GenericAgentTask.Blacklist_Queue.clear();
            }
            int nSystem;
            if (!GenericAgentTask.Blacklist_Node_Map.isEmpty()) {
                GenericAgentTask.Blacklist_Node_Map.clear();
            }
            if (!GenericAgentTask.Blacklist_Prohibit_Map.isEmpty()) {
                GenericAgentTask.Blacklist_Prohibit_Map.clear();
            }
            if (GenericAgentTask.nBlacklistEnabled == 1) {
                //Generating last updated Time for the profiles and policies which are used to blacklist the systems.                
                stmt = conn.prepareStatement("Select SettingKey as skey ,SettingValue as MaxTime from configsettings where settingkey like '%Blacklist_P%_Last_updated_time'");

                rs = stmt.executeQuery();
                while (rs.next()) {
                    if (rs.getString("sKey").equalsIgnoreCase("BlACKLIST_POLICY_LAST_UPDATED_TIME")) {
                        strBlackListPolicyUpdatedTime = rs.getString("MaxTime");
                    } else { //To check for the profile configurations.
                        strBlackListProfileUpdatedTime = rs.getString("MaxTime");
                    }
                }

                rs.close();
                // strBlacklistSystems is filled only by the block above in this cycle, while
                // Blacklist_System_Mapping may still hold the previous cycle's content.
                if (strBlacklistSystems
                        != null && strBlacklistSystems.length() > 0 && !strBlacklistSystems.equalsIgnoreCase("0")
                        && GenericAgentTask.Blacklist_System_Mapping.size()
                        > 0) {

                    String[] strSystemArray = strBlacklistSystems.split(",");
                    for (String strSystemArray1 : strSystemArray) {
                        int nSystemID = Integer.parseInt(strSystemArray1);
                        ArrayList ProhibitConfig = new ArrayList();
                        // Each listed system is passed to the procedure with 3 as its third
                        // argument, and the output variable is read back as a comma-separated
                        // result.
                        stmt.execute("CALL PostSWUninstallJob(" + DBConnection.nSiteID + ","
                                + nSystemID + "," + 3
                                + ",@ProhibitResult);");
                        rs = stmt.executeQuery("select @ProhibitResult;");
                        if (rs.next()) {
                            String strResult = rs.getString(1);
                            rs.close();
                            // A NULL result leaves the system out of Blacklist_Node_Map.
                            if (strResult == null) {                                
                                continue;
                            }
                            // The first field is the prohibit status. With PROHIBIT_ALL and two
                            // fields the second holds the process list; with PROHIBIT_SPECIFIC and
                            // three fields the second and third are kept too. For example "2,1,8"
                            // gives the list "2","1","8" and loads the allowed processes of
                            // profile 8; any other shape keeps only the status.
                            String[] strDelimited = strResult.split(",");
                            String strProhibitStatus = "";
                            int nProhibitStatus = 0;
                            if (strDelimited.length > 0) {
                                strProhibitStatus = strDelimited[0];
                                nProhibitStatus = Integer.parseInt(strProhibitStatus);
                                ProhibitConfig.add(strProhibitStatus);
                            }
                            if (nProhibitStatus == PROHIBIT_ALL && strDelimited.length == 2) {
                                ProhibitConfig.add(strDelimited[1]); // Process
                                // list.
                            } else if (nProhibitStatus == PROHIBIT_SPECIFIC && strDelimited.length == 3) {
                                ProhibitConfig.add(strDelimited[1]); // status.
                                ProhibitConfig.add(strDelimited[2]); // profileID
                                int nProfileID = Integer.parseInt(strDelimited[2]);

                                // Allowed processes (column 179) are loaded once per profile per
                                // cycle and shared by every system that names that profile.
                                if (!GenericAgentTask.Blacklist_Prohibit_Map.containsKey(nProfileID)) {
                                    rs = stmt.executeQuery("SELECT profilevalues as AllowedProcess FROM imsprofilevalues WHERE profileid=" + nProfileID + " AND columnid = 179 AND siteid=" + DBConnection.nSiteID);
                                    ArrayList AllowedExe = new ArrayList();
                                    while (rs.next()) {
                                        AllowedExe.add(rs.getString("AllowedProcess"));
                                    }
                                    rs.close();
                                    GenericAgentTask.Blacklist_Prohibit_Map.put(nProfileID, AllowedExe);
                                }
                            }

                            // The first configuration stored for a system is kept if its ID
                            // appears again in the list.
                            if (!GenericAgentTask.Blacklist_Node_Map.containsKey(nSystemID)) {
                                GenericAgentTask.Blacklist_Node_Map.put(nSystemID, ProhibitConfig);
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

            // The metering maps are cleared whenever the method gets this far, even when metering
            // is off.
            if (!GenericAgentTask.Meter_Node_Map.isEmpty()) {
                GenericAgentTask.Meter_Node_Map.clear();
            }
            if (!GenericAgentTask.Meter_Data_Collect_Queue.isEmpty()) {
                GenericAgentTask.Meter_Data_Collect_Queue.clear();
            }
            if (!GenericAgentTask.Meter_Profile_Map.isEmpty()) {
                GenericAgentTask.Meter_Profile_Map.clear();
            }
            // Entries have the form "systemID@@time". PolicySyncTime is set to that time, and
            // MeterStartTime only while it still holds the zero date, so the first start time
            // survives later syncs. Null entries and ones without exactly two parts are dropped.
            while (!GenericAgentTask.MeterStart_Queue.isEmpty()) {
                String strQueue = GenericAgentTask.MeterStart_Queue.remove(0);
                if (strQueue == null) {
                    continue;
                }
                String[] strQueueArray = strQueue.split("@@");
                //Updating the policy syncTime and MeterStartime.
                if (strQueueArray.length == 2) {
                    stmt = conn.prepareStatement("UPDATE SoftwareMeterDetail SET PolicySyncTime=?"
                            + ", MeterStartTime= if ( MeterStartTime='0000-00-00 00:00:00',?,MeterStartTime) WHERE SystemID=?"
                            + " and SiteID=" + DBConnection.nSiteID);
                    stmt.setString(1, strQueueArray[1]);
                    stmt.setString(2, strQueueArray[1]);
                    stmt.setString(3, strQueueArray[0]);
                    stmt.execute();
                    stmt.close();
                    stmt = null;
                }
            }

            if (GenericAgentTask.nMeterEnabled == 1) {
                String strProfileIDs = "";
                /**
                 * Meter Status is set via GUI Profile configuration for
                 * software metering
                 */
                // Fetching the profile IDs for software metering status
                stmt = conn.prepareStatement("Select group_concat(ProfileID) as ProfileIds from imsprofilevalues where ColumnID=210 and ProfileValues=1 and SiteID= ?");
                stmt.setInt(1, DBConnection.nSiteID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    strProfileIDs = rs.getString("ProfileIds");
                }
                rs.close();
                stmt.close();
                stmt = null;
                if (strProfileIDs != null && strProfileIDs.length() > 0) {
                    stmt = conn.prepareStatement("Select SettingKey as skey ,SettingValue as MaxTime from configsettings"
                            + " where settingkey like '%SWMETERING_P%_Last_updated_time' ");
                    rs = stmt.executeQuery();

                    while (rs.next()) {
                        if (rs.getString("sKey").equalsIgnoreCase("SWMETERING_POLICY_LAST_UPDATED_TIME")) {
                            strMeteringPolicyUpdatedTime = rs.getString("MaxTime");
                        } else { //To check for the profile configurations.
                            strMeteringProfileUpdatedTime = rs.getString("MaxTime");
                        }
                    }

                    rs.close();

                    // For each profile, its column 209 values are joined and handed to
                    // GetSystembasedschedularid, whose output lists the matching systems; these
                    // are narrowed to managed agent nodes before the maps are filled.
                    String[] strProfileArray = strProfileIDs.split(",");
                    for (String strProfileArray1 : strProfileArray) {
                        int nProfileID = Integer.parseInt(strProfileArray1);
                        rs = stmt.executeQuery("Select Group_Concat(ProfileValues) as Inclusion from imsprofilevalues  where siteid="
                                + DBConnection.nSiteID + " AND ProfileID=" + nProfileID + " and ColumnID=209");
                        if (rs.next()) {
                            String strInclusion = rs.getString("Inclusion");
                            String strSystems = "";
                            String strAgentSystems = "";
                            rs.close();
                            // Adding systems that are configured for software
                            // software metering with the profile
                            stmt.execute("set @MeterSystems = null");
                            stmt.execute("CALL GetSystembasedschedularid(4," + DBConnection.nSiteID + ",'" + strInclusion + "',0,1,@MeterSystems);");
                            rs = stmt.executeQuery("Select @MeterSystems as MeterSystems;");
                            if (rs.next()) {
                                strSystems = rs.getString("MeterSystems");
                                rs.close();
                                rs = stmt.executeQuery("Select Group_concat(SystemID) as AgentNodes from inventorymaster where siteid="
                                        + DBConnection.nSiteID + " and SystemID in (" + strSystems + ") and managenode=1 and isvpnclient=1");
                                if (rs.next()) {
                                    strAgentSystems = rs.getString("AgentNodes");
                                }
                                rs.close();
                                if (strAgentSystems != null && strAgentSystems.length() > 0) {
                                    String[] strSystemArray = strAgentSystems.split(",");
                                    for (String strSystemArray1 : strSystemArray) {
                                        int nSystemID = Integer.parseInt(strSystemArray1);
                                        // A system in several profiles collects their IDs in
                                        // order, so a system found under profile 3 and then
                                        // profile 9 maps to "3,9".
                                        if (!GenericAgentTask.Meter_Node_Map.containsKey(nSystemID)) {
                                            GenericAgentTask.Meter_Node_Map.put(nSystemID, strProfileArray1);
                                        } else {
                                            String strProfile = (String) GenericAgentTask.Meter_Node_Map.get(nSystemID);
                                            strProfile += ",";
                                            strProfile += strProfileArray1;
                                            GenericAgentTask.Meter_Node_Map.remove(nSystemID);
                                            GenericAgentTask.Meter_Node_Map.put(nSystemID, strProfile);
                                        }
                                    }

                                    // Each profile's process list is built once per cycle. A
                                    // process name "--" replaces the list with the empty time and
                                    // "All"; otherwise the list is the empty time followed by each
                                    // distinct process name.
                                    if (!GenericAgentTask.Meter_Profile_Map.containsKey(nProfileID)) {
                                        rs = stmt.executeQuery("select distinct smpd.process_name as ProcessName "
                                                + "from software_meter_policy_master smpm inner join software_meter_policy_details smpd  on smpm.siteid=smpd.siteid "
                                                + "and smpm.policy_id=smpd.policy_id inner join imsprofilevalues ipv on ipv.siteid=smpm.siteid and SUBSTRING_INDEX(ipv.ProfileValues,'|',1) = "
                                                + "smpm.policy_id where ipv.siteid=" + DBConnection.nSiteID + " and ipv.columnID=131 and smpd.is_metering_enabled=1 and "
                                                + "smpm.type=1 and ipv.ProfileID=" + nProfileID);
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

                                        GenericAgentTask.Meter_Profile_Map.put(nProfileID, MeterProcess);
                                    }
                                }

                                // Only on probe 1, a status record is added for each managed
                                // system in strSystems that lacks one for this profile; unlike the
                                // maps above, nodes with isvpnclient 0 are included.
                                if (DBConnection.nProbeID == 1) {
                                    stmt.execute("insert into softwaremeterstatusrecord (siteid,systemid,profileid) select i.siteid,i.systemid," + nProfileID + " from "
                                            + "inventorymaster i left join softwaremeterstatusrecord smsr on i.siteid=smsr.siteid and i.systemid=smsr.systemid and smsr.profileid= " + nProfileID + " "
                                            + "where i.siteid=" + DBConnection.nSiteID + " and find_in_set(i.systemid,'" + strSystems + "') "
                                            + "and i.managenode=1 and i.isvpnclient in (0,1) and smsr.systemid is null;");

                                }
                            }
                        }

                        rs.close();

                    }
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                }

                // Agent nodes with a task type 16 job are queued for
                // meter data collection.
                stmt = conn.prepareStatement("select Distinct i.SystemID as AgentMeterNodes from probescheduledetail pd "
                        + " inner join probemaster pm on pd.probeid=pm.probeid "
                        + " inner join "
                        + "inventorymaster i on i.siteid=pm.siteid and i.SystemID=pd.ProbeschedulerID "
                        + " where pd.TaskTypeID=" + 16 + " and i.managenode=1 "
                        + "and i.isvpnclient=1 and pm.siteid=" + DBConnection.nSiteID);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    nSystem = rs.getInt("AgentMeterNodes");
                    // The contains check keeps each system in the queue once.
                    if (!GenericAgentTask.Meter_Data_Collect_Queue.contains((Object) nSystem)) {
                        GenericAgentTask.Meter_Data_Collect_Queue.add(nSystem);
                    }
                }
                rs.close();
                // Only on probe 1, the status records are first pruned of unmanaged and deleted
                // systems; detail rows without a status record are then removed and missing detail
                // rows inserted, so each remaining status system has a detail row.
                if (DBConnection.nProbeID == 1) {
                    stmt.execute("DELETE smsr  FROM softwaremeterstatusrecord smsr INNER JOIN inventorymaster i ON i.siteid=smsr.siteid and i.systemid=smsr.systemid where "
                            + "smsr.siteid=" + DBConnection.nSiteID + " and i.Managenode !=1");
                    stmt.execute("DELETE smsr FROM softwaremeterstatusrecord smsr LEFT JOIN inventorymaster i ON i.siteid=smsr.siteid and i.systemid=smsr.systemid where "
                            + "smsr.siteid=" + DBConnection.nSiteID + " and i.systemid is null");
                    stmt.execute("Delete smd from softwaremeterdetail smd left join softwaremeterstatusrecord smsr on smd.siteid=smsr.siteid and smd.systemid=smsr.systemid where "
                            + "smd.siteid=" + DBConnection.nSiteID + " and smsr.siteid is null;");
                    stmt.execute("insert into softwaremeterdetail (siteid,systemid)  select DISTINCT smsr.siteid,smsr.systemid from softwaremeterstatusrecord smsr  "
                            + "left join softwaremeterdetail smd on smd.siteid=smsr.siteid and  smd.systemid=smsr.systemid where smsr.siteid=" + DBConnection.nSiteID + " "
                            + "and smd.systemid is null;");
                }
                stmt.close();
                stmt = null;
            }
        } catch (Exception ex) {
            // Because this catch is at method level, an error in one stage skips the later ones;
            // maps cleared earlier stay empty until the next cycle.
            Discovery.logger.error("SMDataPopulate::UpdateMeteringAndBlacklistMap:: Exception :"
                    + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, pStmt);
            DBConnection.closeAll(null, rs1, pStmt2);
        }
    }

    private void UpdateTaskAgentHealth() {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // The entry is read with get(0) and removed only at the end, so an entry whose database
            // update throws stays at the head and stops the whole queue until a later cycle gets
            // past it. Entries that are null, do not split into exactly three parts, or carry a
            // non-numeric system ID or type are dropped.
            while (!GenericAgentTask.TaskAgentHealth_Queue.isEmpty()) {
                String strHealth = GenericAgentTask.TaskAgentHealth_Queue.get(0);
                if (strHealth == null) {
                    GenericAgentTask.TaskAgentHealth_Queue.remove(0);
                    continue;
                }
                // For example "17@@abc@@2" gives system 17, version "abc" and type 2; a string
                // with any other number of parts is removed without a database change.
                String[] strHealthData = strHealth.split("@@");
                if (strHealthData.length == 3) {
                    int nSystemID;
                    int nType;
                    try {
                        nSystemID = Integer.parseInt(strHealthData[0]);
                        nType = Integer.parseInt(strHealthData[2]);
                    } catch (NumberFormatException nfe) {
                        Discovery.logger.error("UpdateTaskAgentHealth:: Invalid entry :" + strHealth);
                        GenericAgentTask.TaskAgentHealth_Queue.remove(0);
                        continue;
                    }
                    String strAgentVersion = strHealthData[1];
                    rs = stmt.executeQuery("select systemid,isjobposted from imstaskagentdetails where siteid = "
                            + DBConnection.nSiteID + " and systemid = " + nSystemID);
                    if (rs.next()) {
                        String strJobPostReset = "";
                        // IsJobPosted is cleared only when the agent reports the version held in
                        // GenericAgentTask.strAgentVersion and the flag is currently 1.
                        if(strAgentVersion.equalsIgnoreCase(GenericAgentTask.strAgentVersion) && rs.getInt("isjobposted") == 1){
                            strJobPostReset = ",IsJobPosted=0 ";
                        }
                        rs.close();
                        // The version string is bound as a parameter; the other values are numbers
                        // built into the SQL text.
                        try (PreparedStatement pStmt = conn.prepareStatement("update imstaskagentdetails set status = 1, LastResponseTime = now(),"
                                + " Type=" + nType + " "
                                + " ,CurrentRunningVersion=? " + strJobPostReset + "where siteid=" + DBConnection.nSiteID + " and SystemID=" + nSystemID)) {
                            pStmt.setString(1, strAgentVersion);
                            pStmt.execute();
                        }
                    } else {
                        rs.close();
                        try (PreparedStatement pStmt = conn.prepareStatement("Insert into imstaskagentdetails (SiteID, SystemID, "
                                + "CurrentRunningVersion, Status, LastResponseTime, Type, IsJobPosted) VALUES ("
                                + DBConnection.nSiteID + "," + nSystemID + ",?,1,now()," + nType + ",0)")) {
                            pStmt.setString(1, strAgentVersion);
                            pStmt.execute();
                        }
                    }
                }
                GenericAgentTask.TaskAgentHealth_Queue.remove(0);
            }

        }
        catch (Exception ex) {
            // An exception stops draining; the entry at the head and those behind it wait for the
            // next cycle.
            Discovery.logger.error("UpdateTaskAgentHealth:: Exception :" + ex);
        } finally {
            DBConnection.closeAll(null, rs, stmt);

        }
    }

    /**
     * Keeps the backup configuration maps in GenericAgentTask current. It forwards at most one
     * queued user-defined path per cycle, then rebuilds mapBackupSchedularID (system ID to
     * "jobID,schedulerID" strings), mapBackupFolderSummaryData (system ID to its quota summary,
     * inserting a zero row when missing) and mapBackupFolderSchedularData (scheduler ID to the
     * ftpServerInfo assembled from that scheduler's job parameters).
     */
    private void ReadBackupInfo() {
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        int nCredientialProfileid = 0;
        long lSchedularID = 0;
        long lJobID = 0;
        try {
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            String strBackupDirectory = "";
            String strFinalPath = "";
            String strSQL = "";
            int nSystemID = -1;

            // An if rather than a loop, so one entry is handled per cycle and the others wait a
            // minute each.
            if (!GenericAgentTask.UserDefinedBackupPathQueue.isEmpty()) {
                GenericAgentTask objGen = new GenericAgentTask();
                String strBackupConfig = GenericAgentTask.UserDefinedBackupPathQueue.remove(0);
                System.out.println("strBackupConfig:" + strBackupConfig);

                // Entries are split on the literal "$$SAPP$$" into path, type and system ID; for
                // example "/data$$SAPP$$File$$SAPP$$12" sends /data to system 12 as a file, and
                // any type other than "File" is sent as a folder. Entries with another number of
                // parts are dropped.
                String[] strBackupArray = strBackupConfig.split("\\$\\$SAPP\\$\\$");
                if (strBackupArray.length == 3) {
                    nSystemID = Integer.parseInt(strBackupArray[2]);
                    // Sending the user defined path with its backup type.
                    if (strBackupArray[1].equals("File")) {
                        objGen.SendUserDefinedPath(conn, nSystemID, strBackupArray[0], BACKUP_TYPE_FILE);
                    } else {
                        objGen.SendUserDefinedPath(conn, nSystemID, strBackupArray[0], BACKUP_TYPE_FOLDER);
                    }
                }
            }

            GenericAgentTask.mapBackupSchedularID.clear();
            GenericAgentTask.mapBackupFolderSchedularData.clear();
            GenericAgentTask.mapBackupFolderSummaryData.clear();
            // Every scheduler linked to a system is first listed with job ID 0, as
            // "0,schedulerID".
            strSQL = "select distinct bj.SchedularID, bj.SystemID from jobsmasterlookup "
                    + "jm, BackupJobDetails bj where bj.SchedularID=jm.schedularid and jm.siteid=bj.siteid and jm.siteid= "
                    + DBConnection.nSiteID;
            rs = stmt.executeQuery(strSQL);

            while (rs.next()) {
                nSystemID = rs.getInt("SystemID");
                lSchedularID = rs.getInt("SchedularID");
                String strTemp = String.format("0,%d", lSchedularID);
                ArrayList<String> vecSchedularIDs = GenericAgentTask.mapBackupSchedularID.get(nSystemID);
                if (vecSchedularIDs == null) {
                    vecSchedularIDs = new ArrayList<String>();
                    vecSchedularIDs.add(new String(strTemp));
                } else {
                    vecSchedularIDs.add(new String(strTemp));
                }
                GenericAgentTask.mapBackupSchedularID.put(nSystemID, vecSchedularIDs);
            }
            rs.close();

            // A pending job (job type 10063, status 0) replaces the system's whole list with its
            // single "jobID,schedulerID"; with several pending jobs the last row wins. For example
            // ["0,11","0,12"] becomes ["90,12"] for job 90 on scheduler 12.
            strSQL = "select jd.SystemID, jd.SchedularID, jd.jobid from jobsmasterdetail"
                    + " jm, jobdetails jd, jobsmaster j where jd.jobtypeid = "
                    + "10063 and jd.status = 0 and jd.SchedularID = jm.SchedularID and j.schedularid=jd.schedularid "
                    + " and jm.siteid=jd.siteid and jd.siteid= " + DBConnection.nSiteID;
            rs = stmt.executeQuery(strSQL);
            while (rs.next()) {
                nSystemID = rs.getInt("SystemID");
                lJobID = rs.getInt("jobid");
                lSchedularID = rs.getInt("SchedularID");
                String strTemp = String.format("%d,%d", lJobID, lSchedularID);
                ArrayList<String> vecSchedularIDs = GenericAgentTask.mapBackupSchedularID.get(nSystemID);
                if (vecSchedularIDs != null) {
                    vecSchedularIDs.clear();
                    vecSchedularIDs = null;
                }
                vecSchedularIDs = new ArrayList<String>();
                vecSchedularIDs.add(new String(strTemp));
                GenericAgentTask.mapBackupSchedularID.put(nSystemID, vecSchedularIDs);
            }
            rs.close();

            for (int nSystemKey : GenericAgentTask.mapBackupSchedularID.keySet()) {
                int nSystemid = nSystemKey;
                int nTempCount = 0;
                rs = stmt.executeQuery("select count(*) as outputvalue from backupsummary where systemid = "
                        + nSystemid + " and siteid=" + DBConnection.nSiteID);
                if (rs.next()) {
                    nTempCount = rs.getInt("outputvalue");
                }
                rs.close();
                BackupSummary objBackupsummary = new BackupSummary();

                // A system without a summary row gets one with zero quota, usage and breach flag,
                // and the map holds a default BackupSummary for it.
                if (nTempCount == 0) {
                    stmt.executeUpdate("insert into backupsummary(SiteID,"
                            + "SystemID,StorageQuota,CurrentUsage,IsThresholdBreached) values("
                            + DBConnection.nSiteID + ", " + nSystemid + ", 0, 0, 0)");
                } else {
                    rs = stmt.executeQuery("select StorageQuota , "
                            + "CurrentUsage, IsThresholdBreached from backupsummary where systemid = "
                            + nSystemid + " and siteid = " + DBConnection.nSiteID);
                    if (rs.next()) {
                        // Empty strings and a zero breach flag leave the BackupSummary defaults in
                        // place.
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
                GenericAgentTask.mapBackupFolderSummaryData.put(nSystemid, objBackupsummary);

                // end taking summary data for systems

                ArrayList<String> vecProbeSchedular = GenericAgentTask.mapBackupSchedularID.get(nSystemid);
                if (vecProbeSchedular == null) {
                    continue;
                }
                for (int i = 0; i < vecProbeSchedular.size(); i++) {
                    String strTemp = vecProbeSchedular.get(i);

                    // Index 0 is the job ID and index 1 the scheduler ID, matching the strings
                    // built above.
                    String[] vecTemp = strTemp.split(",");

                    lSchedularID = Integer.parseInt(vecTemp[1]);
                    lJobID = Integer.parseInt(vecTemp[0]);

                    ftpServerInfo BackupDetails = new ftpServerInfo();

                    // rs1 holds the parameter rows on stmt1 so stmt stays free for the credential
                    // lookup nested inside this loop.
                    rs1 = stmt1.executeQuery("select JobParamID, JobParamValue from "
                            + "jobsmasterlookup where schedularid =" + lSchedularID + " and siteid=" + DBConnection.nSiteID);
                    while (rs1.next()) {
                        if (rs1.getInt("JobParamID") == 368) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setnBackupType(rs1.getInt("JobParamValue"));
                            }
                        } // 368th parameter end

                        else if (rs1.getInt("JobParamID") == 373) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setnDestinationType(Integer.parseInt(rs1.getString("JobParamValue")));
                            }
                        } // 373rd parameter end

                        else if (rs1.getInt("JobParamID") == 374) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setStrDestinationDirectory(rs1.getString("JobParamValue"));
                            }

                        } // 374th parameter end

                        else if (rs1.getInt("JobParamID") == 376) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                // A positive credential profile supplies the user name (column 5),
                                // password (column 6) and port (column 31).
                                nCredientialProfileid = Integer.parseInt(rs1.getString("JobParamValue"));
                                if (nCredientialProfileid > 0) {
                                    rs = stmt.executeQuery("select ColumnID, ProfileValues from "
                                            + "imsprofilevalues where columnid in(5,6,31) and profileid=" + nCredientialProfileid);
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
                        } // 376th parameter end

                        else if (rs1.getInt("JobParamID") == 369) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                // Non-empty 369 values are concatenated in row order; an empty one
                                // clears what was gathered so far.
                                if (strBackupDirectory.length() > 0) {
                                    strBackupDirectory += rs1.getString("JobParamValue");
                                } else {
                                    strBackupDirectory = rs1.getString("JobParamValue");
                                }
                            } else {
                                strBackupDirectory = "";
                            } 

                        } // 369th parameter end

                        else if (rs1.getInt("JobParamID") == 375) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setStrFtpServerIP(rs1.getString("JobParamValue"));
                            } else {
                                BackupDetails.setStrFtpServerIP("");
                            } 
                        } // 375th parameter end

                        else if (rs1.getInt("JobParamID") == 378) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                String strUserPath = "";
                                String strMyUserpath = "";
                                // The 378 value is a semicolon list of "systemID|path" items. Only
                                // items starting with this system's ID and "|" are kept, each as
                                // the text after its last "|" plus ";". For system 4,
                                // "4|/a;14|/b;4|/c" gives "/a;/c;": "14|/b" passes the contains
                                // check but fails startsWith.
                                strMyUserpath = nSystemid + "|";
                                strUserPath = rs1.getString("JobParamValue");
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
                        } // 378th parameter end

                        else if (rs1.getInt("JobParamID") == 370) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setStrFileNameRule(rs1.getString("JobParamValue"));
                            }
                        } // 370th parameter end

                        else if (rs1.getInt("JobParamID") == 371) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setStrExtensionRule(rs1.getString("JobParamValue"));
                            }
                        } // 371th parameter end

                        else if (rs1.getInt("JobParamID") == 372) {
                            if (rs1.getString("JobParamValue").length() > 0) {
                                BackupDetails.setStrSizeRule(rs1.getString("JobParamValue"));
                            }
                        } // 372th parameter end
                        else if (rs1.getInt("JobParamID") == 377) {
                            // Only the value 1 sets the flag; other values leave the default.
                            if (rs1.getInt("JobParamValue") == 1) {
                                BackupDetails.setnIsFilePathAllowedFromAgent(1);
                            }
                        } // 377th parameter end
                    }
                    rs1.close();
                    // The final directory is the 369 text followed by the user paths; both are
                    // reset below so the next scheduler starts empty.
                    strBackupDirectory = strBackupDirectory + strFinalPath;
                    BackupDetails.setStrBackupDirectory(strBackupDirectory);
                    BackupDetails.setlSchedularID(lSchedularID);
                    BackupDetails.setlJobID(lJobID);
                    // Keyed by scheduler ID, so a scheduler shared by two systems keeps the entry
                    // built for the later one.
                    GenericAgentTask.mapBackupFolderSchedularData.put(lSchedularID, BackupDetails);
                    strBackupDirectory = "";
                    strFinalPath = "";
                }
            }
        }
        catch (NumberFormatException | SQLException ex1) {
            Discovery.logger.error("Exception during  ReadFtpInfo " + ex1.getMessage(), ex1);
        }
        finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, stmt1);

        }
    }

    /**
     * Delegates to GenericAgentTask.GetGenericSystemID with 1 and the shared connection; it has no
     * handler of its own, so anything it throws is caught in run() and the self-health update is
     * skipped.
     */
    private void UpdateClientTaskAgentJobMap() {
        GenericAgentTask.GetGenericSystemID(1, conn);
    }

}
