/*
 * Takes job-status messages reported by agents and writes their results into the matching
 * customer's database. ProcessData splits the raw text on the "$$SAPP$$" separator: the last piece
 * names the customer, the one before it is the site id, and the second piece is a JSON RequestData
 * whose type code picks a handler. Types 1, 4, 5 and 6 decode their inner payload as a
 * TaskAgentJobStatus, and type 10063 decodes it as a BackupJobStatus. Every handler works on the
 * single customer connection that ProcessData opens and closes. The USB whitelisting and file
 * trawl handlers both finish in Generictaskoutput, which writes the agenttaskdata rows.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.genericagenttask.BackupJobStatus;
import com.brilador.sims.agent.genericagenttask.DataMap;
import com.brilador.sims.agent.genericagenttask.FileTrawlFileInfo;
import com.brilador.sims.agent.genericagenttask.GenericTaskStatus;
import com.brilador.sims.agent.genericagenttask.GenerictaskOutputdata;
import com.brilador.sims.agent.genericagenttask.RequestData;
import com.brilador.sims.agent.genericagenttask.TaskAgentJobStatus;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.FileInfo;
import com.brilador.sims.agent.processengine.inventory.Inventory;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.utils.AgentConsumer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GenericJobStatusConsumer implements AgentConsumer{

    /**
     * Type codes compared against RequestData.getnType(); any other code is ignored without error.
     * USB_WHITELISTING and FILE_TRAWL are also compared against task ids inside Generictaskoutput.
     */
    public static final int USB_WHITELISTING = 1;
    public static final int FILE_TRAWL = 4;
    public static final int SOFTWARE_METER = 5;
    public static final int CUSTOM_FORM_DATA = 6;
    public static final int BACKUP_STATUS = 10063;

    @Autowired
    QueueInfo queueInfo;

    /**
     * Assigned only by the one-argument constructor, so it stays null when the no-argument
     * constructor builds the instance.
     */
    private RabbitTemplate template;

    public GenericJobStatusConsumer() {
    }

    public GenericJobStatusConsumer(RabbitTemplate template) {
        this.template = template;
    }

    @Override
    public void ProcessData(String strData, Message message) throws Exception {
        // The separator is escaped because '$' is a regex metacharacter. For example,
        // "x$$SAPP$${json}$$SAPP$$12$$SAPP$$acme" gives four pieces: the JSON is at index 1, the
        // site is 12 and the customer is "acme". A message with fewer than three pieces makes the
        // index lookups inside the try throw, and that lands in the catch below.
        String[] strDataLocal = strData.split("\\$\\$SAPP\\$\\$");
        String customerName = strDataLocal[strDataLocal.length - 1];
        // A new customer connection is opened for each message, and try-with-resources closes it
        // once the handler returns or throws.
        try (Connection conn = new DBConnection().getCustomerConnection(customerName)) {
            int siteId = Integer.parseInt(strDataLocal[strDataLocal.length - 2]);
            strData = strDataLocal[1];

            ObjectMapper objMapData = new ObjectMapper();
            // The payload is parsed in two stages. The outer RequestData carries the type code and
            // a string that is itself JSON, which is decoded below into the type-specific class.
            RequestData objRequestData = objMapData.readValue(strData, RequestData.class);   
            int nStructureType = objRequestData.getnType();

            switch (nStructureType) {
                case GenericJobStatusConsumer.USB_WHITELISTING:	
                case GenericJobStatusConsumer.FILE_TRAWL:	
                case GenericJobStatusConsumer.SOFTWARE_METER:	
                case GenericJobStatusConsumer.CUSTOM_FORM_DATA:	
                    // The four task types share one payload shape, so the payload is parsed once
                    // and the inner switch only chooses the writer.
                    TaskAgentJobStatus  objJobStatus = objMapData.readValue(objRequestData.getStrData(), TaskAgentJobStatus.class);   
                    switch (nStructureType) {
                        case GenericJobStatusConsumer.USB_WHITELISTING:
                            UpdateUSBWhitelisting(conn, objJobStatus.getVecGenericTaskStatus(), siteId);
                            break;
                        case GenericJobStatusConsumer.FILE_TRAWL:	
                            UpdateFileTrawl(conn, objJobStatus.getVecGenericTaskStatus(), siteId);
                            // After the file rows are stored, the job-level ids from the payload
                            // drive the job and collection status updates and the removal of the
                            // probe schedule entry.
                            FileTrawlDeleteProbeSchedulerDetail(conn, objJobStatus.getnSystemID(), objJobStatus.getnJobStatus(),objJobStatus.getnProbeSchedularID(), siteId);
                            break;
                        case GenericJobStatusConsumer.SOFTWARE_METER:
                            UpdateSoftwareMeter(conn,objJobStatus, siteId, customerName);
                            break;
                        case GenericJobStatusConsumer.CUSTOM_FORM_DATA:	
                            UpdateCustomFormdata(conn, objJobStatus.getVecGenericTaskStatus(), siteId);
                            break;
                        default:
                            break;	
                    }
                    break;
                case GenericJobStatusConsumer.BACKUP_STATUS                :    
                    BackupJobStatus objBackupStatus = objMapData.readValue(objRequestData.getStrData(), BackupJobStatus.class);    
                    UpdateBackupStatusSummary(conn, objBackupStatus, siteId); 
                default:
                    break;	
            }
        } catch (Exception exe) {
            // By the time this block runs, try-with-resources has already closed the connection.
            // Any failure is logged, the consumer thread is held for one minute, and the exception
            // is rethrown so the caller sees the message as failed.
            Discovery.logger.error("UpdateGenericTaskStatus::"+" Exception caught, description: "+exe.getMessage() , exe);
            Thread.sleep(1000 * 60);
            throw exe;
        }
    }

    /*
     * Update the USB whitelisting details
     */

    public void UpdateUSBWhitelisting(Connection conn, ArrayList<GenericTaskStatus> vecGenericTaskStatus, int siteId) throws SQLException{
        // Each status becomes a GenerictaskOutputdata that keeps its generic key/value details,
        // and Generictaskoutput parses those details. An empty list writes nothing.
        ArrayList<GenerictaskOutputdata>  vecGenericTaskOutput = new  ArrayList<GenerictaskOutputdata>();
        for (GenericTaskStatus objGenericTaskStatus : vecGenericTaskStatus) {
            GenerictaskOutputdata objGenericTaskOutPut = new GenerictaskOutputdata(objGenericTaskStatus.getnTaskID(), objGenericTaskStatus.getnTaskConfigID(),objGenericTaskStatus.getnSystemID(), objGenericTaskStatus.getStrStatus(), objGenericTaskStatus.getStrStatusDesc());
            objGenericTaskOutPut.setGenericDetails(objGenericTaskStatus.getVecGenericDetails());
            vecGenericTaskOutput.add(objGenericTaskOutPut);
        }
        Generictaskoutput(conn, vecGenericTaskOutput, siteId);
    }

    /*
     * update file trawl details
     */
    private void UpdateFileTrawl(Connection DBConn, ArrayList<GenericTaskStatus> vecGenericTaskStatus, int siteId) throws SQLException{
        // For each reported task, the stored file list for that task config, system and site is
        // replaced. Numeric values are placed straight into the SQL text, while names are bound as
        // parameters.
        Statement stmt = null;
        try {
            stmt = DBConn.createStatement();

            ArrayList<GenerictaskOutputdata>  vecGenericTaskOutput = new  ArrayList<GenerictaskOutputdata>();
            int nTaskDataID = 0;
            int nSystemID = 0;
            for (GenericTaskStatus objGenericTaskStatus : vecGenericTaskStatus) {
                nTaskDataID = objGenericTaskStatus.getnTaskConfigID();
                nSystemID = objGenericTaskStatus.getnSystemID();
                // Deleting before inserting means a repeated report replaces the earlier file list
                // instead of adding duplicate rows.
                stmt.execute("delete from filetrawldata where TaskDataId =" + nTaskDataID +" and SystemID= " + nSystemID +" and SiteID=" + siteId);
                for(FileTrawlFileInfo objFileTrawl : objGenericTaskStatus.getVecFileTrawlFileInfo()){
                    String strQuery =  "Insert into filetrawldata (SiteID, SystemID, DirName, FileName, Size, TaskDataID, Version, Manufacturer) values ("
                    + siteId +  "," + nSystemID +  ", ?, ?," + objFileTrawl.getnFileSize() + ","
                    + nTaskDataID + ", ?, ?)";
                    Discovery.logger.trace("UpdateFileTrawl :: "+" "+strQuery);
                    try (PreparedStatement pstmt = DBConn.prepareStatement(strQuery)) {
                        pstmt.setString(1, objFileTrawl.getStrDirName());
                        // The FileName column holds the full path: directory "C:\Data" with file
                        // "a.txt" is stored as "C:\Data\a.txt".
                        pstmt.setString(2, objFileTrawl.getStrDirName() + "\\" + objFileTrawl.getStrFileName());
                        pstmt.setString(3, objFileTrawl.getStrVersion());
                        pstmt.setString(4, objFileTrawl.getStrManufactor());
                        pstmt.execute();
                    }
                }

                // The status row is added only after that task's files are written, so
                // Generictaskoutput sees the final file data when it updates agenttaskdata and
                // checks whether file trawl collection is complete.
                GenerictaskOutputdata objGenericTaskOutPut = new GenerictaskOutputdata(objGenericTaskStatus.getnTaskID(), objGenericTaskStatus.getnTaskConfigID(),objGenericTaskStatus.getnSystemID(), objGenericTaskStatus.getStrStatus(), objGenericTaskStatus.getStrStatusDesc());
                objGenericTaskOutPut.setGenericDetails(objGenericTaskStatus.getVecGenericDetails());
                vecGenericTaskOutput.add(objGenericTaskOutPut);
            }

            Generictaskoutput(DBConn, vecGenericTaskOutput, siteId);
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /*
     * update the software meter details
     */

    void UpdateSoftwareMeter(Connection conn, TaskAgentJobStatus objJobStatus, int siteId, String customerName) throws SQLException, Exception{

        // Only the job-level system id and event list are used, and UploadEventData does all the
        // writes.
        UploadEventData(conn, objJobStatus.getnSystemID(), objJobStatus.getVecEventData(), siteId, customerName);
    }

    /*
     * update the custom form data details
     */

    void UpdateCustomFormdata(Connection DBConn, ArrayList<GenericTaskStatus> vecGenericTaskStatus, int siteId) throws SQLException{
        Statement stmt = null;
        try { 

            Discovery.logger.trace("Inside UpdateCustomFormdata");

            stmt = DBConn.createStatement();
            for (GenericTaskStatus objGenericTaskStatus : vecGenericTaskStatus) {								

                // The status arrives as text and must be numeric; a non-numeric value throws
                // NumberFormatException and stops processing of the remaining entries.
                int nStatus = Integer.parseInt(objGenericTaskStatus.getStrStatus());
                String  strErrorDescription = objGenericTaskStatus.getStrStatusDesc();

                // Status 1 means the form was submitted. The old answers for that site, system and
                // form are removed and each DataMap is inserted as one attribute row. The job is
                // resolved through userformpublishinfomaster: its referenceid is used when that is
                // nonzero, and its own jobid otherwise.
                if(nStatus == 1)
                {
                    strErrorDescription = "Form data successfully uploaded.";
                    stmt.execute("delete from userformdata where siteid = " + siteId +
                    " and SystemID = " + objGenericTaskStatus.getnSystemID() +
                    " and FormID = " + objGenericTaskStatus.getnFormID() +
                    " and JobID in (select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" +objGenericTaskStatus.getnJobID() + ")");

                    for (DataMap objDataMap : objGenericTaskStatus.getVecGenericDetails()) 
                    {
                        // Each DataMap key must be a numeric attribute id, because it is parsed
                        // with Integer.parseInt. Only the value is bound as a parameter.
                        String strTemp = "insert into userformdata(SiteID,  SystemID, FormID, AttributeID, Data, JobID ) values( "
                        + siteId + "," + objGenericTaskStatus.getnSystemID() + "," +  objGenericTaskStatus.getnFormID() + "," + Integer.parseInt(objDataMap.getStrKey()) 
                        + ", ?,(select if(referenceid=0,jobid,referenceid) from userformpublishinfomaster where jobid=" +objGenericTaskStatus.getnJobID() + "))";
                        try (PreparedStatement pstmt = DBConn.prepareStatement(strTemp)) {
                            pstmt.setString(1, objDataMap.getStrValue());
                            pstmt.execute();
                        }
                    }
                }
                else if(nStatus == 3)
                {
                    strErrorDescription = "Job processing started";
                }

                // With a positive job id, that job's publish row gets the status, the description
                // and a finish time. Without one, every status-2 row for the system is reset to 0.
                if(objGenericTaskStatus.nJobID > 0){

                    Discovery.logger.trace("UpdateCustomFormdata: update userformpublishinfo set status = "+nStatus+", finishedtime = now() where SystemID = "+objGenericTaskStatus.nSystemID+" and JobID = "+objGenericTaskStatus.nJobID);
                    try (PreparedStatement pstmt = DBConn.prepareStatement("update userformpublishinfo set status = "+nStatus+", ErrorDescription = ?, finishedtime = now() where SystemID = "+objGenericTaskStatus.nSystemID+" and JobID = "+objGenericTaskStatus.nJobID)) {
                        pstmt.setString(1, strErrorDescription);
                        pstmt.executeUpdate();
                    }
                }
                else{
                    Discovery.logger.trace("UpdateCustomFormdata: update userformpublishinfo set status = 0 where status = 2 and SystemID = "+objGenericTaskStatus.nSystemID);
                    stmt.executeUpdate("update userformpublishinfo set status = 0 where status = 2 and SystemID = "+objGenericTaskStatus.nSystemID);
                }
            }


        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /*
     * method to insert the generic task output details into agenttaskdata table
     */

    private void Generictaskoutput(Connection DBConn, ArrayList<GenerictaskOutputdata>  GenericOutput, int siteId) throws SQLException{
        // These working variables are declared outside the loop. The per-entry ones are cleared at
        // the top of each pass, while nTaskid and nSystemid keep the last entry's values after the
        // loop ends.
        Statement Stmt = null;
        ResultSet rs = null;
        int nSystemid = 0;
        int nTaskid = 0;
        int narray[] = null;
        int nJobID = 0;
        String strConfigids = "";
        String strSQL = "";
        String strModel ="";
        String strSerial ="";
        String strEjectedstate ="";
        String strDescription ="";
        String strDeviceid ="";
        String strEjectedTime ="";
        String strTimePeriod ="";
        try {
            Stmt = DBConn.createStatement();
            for (int i= 0; i < GenericOutput.size(); i++){
                int ncheckenddata = 0;
                int nWhitelistedconfigid = 0;
                narray = null;
                strConfigids = "";
                strModel = "";
                strSerial = "";
                strEjectedstate = "";
                strDescription = "";
                strDeviceid = "";
                strEjectedTime = "";
                strTimePeriod = "";
                GenerictaskOutputdata outObj = GenericOutput.get(i);
                nTaskid = outObj.getTaskID();
                nSystemid = outObj.getSystemID();
                String status = outObj.getStrStatus();
                String statusdesc = outObj.getStrStatusDesc();
                // For USB whitelisting, the settings come from DataMap keys matched without regard
                // to case. Model, SerialNumber, DeviceID, Ejectedstate and Description each count
                // toward ncheckenddata. When both ejected-time keys are present, whichever comes
                // later in the list wins.
                if(nTaskid == USB_WHITELISTING){
                    for(int j= 0; j < outObj.getGenericDetails().size(); j++){
                        DataMap outDetailObj = outObj.getGenericDetails().get(j);
                        if(outDetailObj.getStrKey().equalsIgnoreCase("Taskconfigid")){
                            strConfigids = outDetailObj.getStrValue();
                            if(!strConfigids.trim().equalsIgnoreCase("") ){
                                // "Taskconfigid" holds a comma list of config ids. For example,
                                // "3,5" gives narray {3,5}, and a non-numeric item throws
                                // NumberFormatException.
                                String strarray[] = strConfigids.split(",");
                                narray = new int[strarray.length];
                                for(int count = 0; count < narray.length; count++){
                                    narray[count] = Integer.parseInt(strarray[count]);
                                }
                            }
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("Time Period")){
                            strTimePeriod = outDetailObj.getStrValue();
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("Model")){
                            strModel = outDetailObj.getStrValue();
                            ncheckenddata++;
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("SerialNumber")){
                            strSerial = outDetailObj.getStrValue();
                            ncheckenddata++;
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("DeviceID")){
                            strDeviceid = outDetailObj.getStrValue();
                            ncheckenddata++;
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("Ejectedstate")){
                            strEjectedstate = outDetailObj.getStrValue();
                            ncheckenddata++;
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("Description")){
                            strDescription = outDetailObj.getStrValue();
                            // A Description of the form "id,text" is turned into a rule sentence.
                            // For example, "7,Blocked" becomes "Blocked based on <TaskName of
                            // config 7> rule" and sets nWhitelistedconfigid to 7. If config 7 has
                            // no row, the result is "Blocked based on  rule". Only the first two
                            // comma parts are used.
                            if(strDescription.contains(",")){
                                String[] strTemp = strDescription.split(",", -1);
                                strDescription = strTemp[1];
                                strDescription = strDescription + " based on ";
                                nWhitelistedconfigid = Integer.parseInt(strTemp[0]);
                                rs =  Stmt.executeQuery("select TaskName from agenttaskconfigmaster where taskconfigid=" + nWhitelistedconfigid);
                                if(rs.next()){
                                    strDescription = strDescription + rs.getString("TaskName");
                                }
                                rs.close();
                                strDescription = strDescription + " rule";
                            }
                            ncheckenddata++;
                            
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("UTC_EjectedTime")){
                            // The UTC form of the ejected time is converted with
                            // DBConnection.GetLocalTime, while the plain "EjectedTime" key is
                            // stored unchanged.
                            strEjectedTime = DBConnection.GetLocalTime(outDetailObj.getStrValue());
                        }
                        else if(outDetailObj.getStrKey().equalsIgnoreCase("EjectedTime")){
                            strEjectedTime = outDetailObj.getStrValue();
                        }
                    }
                    Discovery.logger.debug("Before Insert getting the data Loop");
                    // One multi-row insert is built, with one row per config id. For narray {3,5}
                    // it becomes "(site,1,3,sys,?,?,?),(site,1,5,sys,?,?,?)". The trailing comma
                    // is then cut off, and a duplicate key changes only TimePeriod.
                    if(narray != null){
                    strSQL = "insert into agenttaskdata (SiteID,TaskID,TaskConfigID,SystemID,Status,Description,TimePeriod) values " ;
                    for(int k= 0; k<narray.length;k++){
                        strSQL = strSQL + "(" + siteId + "," + nTaskid + "," + narray[k] + "," + nSystemid + ", ?, ?, ?),";
                    }
                    CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                    strSQL = chSQL.toString();
                    strSQL = strSQL.concat(" ON DUPLICATE KEY  UPDATE TimePeriod = now()");
                    Discovery.logger.trace("strSQL"+strSQL);
                    try (PreparedStatement pstmt = DBConn.prepareStatement(strSQL)) {
                        int nParam = 1;
                        // Parameters are bound in the same order as the rows: status, description
                        // and time period for each config id, so {3,5} binds six values.
                        for(int k= 0; k<narray.length;k++){
                            pstmt.setString(nParam++, status);
                            pstmt.setString(nParam++, statusdesc);
                            pstmt.setString(nParam++, strTimePeriod);
                        }
                        pstmt.execute();
                    }
                    }
                }
                else{
                    // Other task ids only update an existing agenttaskdata row matched on site,
                    // system, task config and task id. If no such row exists, nothing is written.
                    try (PreparedStatement pstmt = DBConn.prepareStatement("update agenttaskdata set status = ?, Description = ?, TimePeriod = now() where SiteID=" + siteId + " and SystemID =" + outObj.getSystemID() +  " and TaskDataID =" + outObj.getTaskConfigID()+  " and TaskID=" +nTaskid)) {
                        pstmt.setString(1, outObj.getStrStatus());
                        pstmt.setString(2, outObj.getStrStatusDesc());
                        pstmt.executeUpdate();
                    }
                }

                // A device endpoint row is written only when at least one device field arrived and
                // a config id is known, either from the Description prefix or from the
                // Taskconfigid list.
                if(ncheckenddata != 0 && (nWhitelistedconfigid != 0 || narray != null)){
                    // When the Description carried a config id, the sentence was already built in
                    // Java, and one endpoint row is inserted for each agenttaskdata row of that
                    // system and config.
                    if(nWhitelistedconfigid != 0 ){
                        strSQL = "insert into agenttaskendpointdata(TaskDataID, SiteID, Model, SerialNumber,DeviceID, EjectState, Description, TimePeriod) select taskdataid," 
                        + siteId + ", ?, ?, ?, ?, ?, DATE_FORMAT(?"
                        + ",'%Y-%m-%d %H:%i:%s') from agenttaskdata where systemid=" + nSystemid + " and taskconfigid in(" + nWhitelistedconfigid + ")";
                    }else{
                        // Otherwise the rule sentence is built in SQL from the raw description and
                        // each config's TaskName. The id list is placed straight into the IN
                        // clause, and "limit 1" keeps this to a single endpoint row.
                        strSQL = "insert into agenttaskendpointdata(TaskDataID, SiteID, Model, SerialNumber,DeviceID, EjectState, Description, TimePeriod) select taskdataid," + 
                        siteId + ", ?, ?, ?, ?, (SELECT Concat(?,' based on ',TaskName, ' rule') FROM agenttaskconfigmaster  where taskconfigid =a.taskconfigid) as Description ,DATE_FORMAT(?"
                        + ",'%Y-%m-%d %H:%i:%s') from agenttaskdata a where systemid=" + nSystemid + " and taskconfigid in(" + strConfigids + ") limit 1";
                    }
                    try (PreparedStatement pstmt = DBConn.prepareStatement(strSQL)) {
                        pstmt.setString(1, strModel);
                        pstmt.setString(2, strSerial);
                        pstmt.setString(3, strDeviceid);
                        pstmt.setString(4, strEjectedstate);
                        pstmt.setString(5, strDescription);
                        pstmt.setString(6, strEjectedTime);
                        pstmt.execute();
                    }
                }
            }
            
            // This check runs once, after the loop, using the task and system of the last entry;
            // an empty list leaves nTaskid at 0 and skips it. Collection counts as complete when
            // none of that system's file trawl rows still has Status 0.
            if(nTaskid == FILE_TRAWL){
                strSQL = "select count(Status) as OutputValue from AgentTaskData where SiteID= " + siteId + " and SystemID =" + nSystemid + " and TaskID = " + FILE_TRAWL + " and Status = 0";
                rs =  Stmt.executeQuery(strSQL);
                if(rs.next()){
                    if(rs.getInt("OutputValue") == 0){
                        rs.close();
                        // The collection times are stored as text formatted "dd/mm/yy hh:mm:ss
                        // AM/PM", and the status is set to 1 in both the inventory master and the
                        // scheduler table for inventory type 4.
                        strSQL = "Update inventorymaster set Datacollectiontime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DatacollectionStatus = 1 where Systemid = " + nSystemid +" and Siteid = " +  siteId;
                        Stmt.executeUpdate(strSQL);

                        strSQL = "Update inventoryschedulerdatatable SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DataCollectionStatus = 1 where Siteid =" + siteId + " and SystemID = " + nSystemid +" and InventoryType = 4 ";
                        Stmt.executeUpdate(strSQL);

                        strSQL = "Select Jobid as OutputValue from Jobdetails where Siteid = "+ siteId + " and Status = 0 and InventoryType = 4 and systemid = " + nSystemid;
                        rs =  Stmt.executeQuery(strSQL);
                        // If a pending inventory type 4 job exists, its schedule entry is removed
                        // by job id with task type 3. If no job exists, the entry is removed by
                        // system id with task type 1.
                        if(rs.next()){
                            nJobID = rs.getInt("OutputValue");
                            if(nJobID > 0)
                            {
                                strSQL = "Delete from probescheduledetail where TaskTypeID = 3 and ProbeschedulerID = " + nJobID + " and  monitoringId = 4";
                                Stmt.execute(strSQL);					
                            }
                        }
                        else
                        {
                            strSQL = "Delete from probescheduledetail where TaskTypeID = 1 and ProbeschedulerID = " + nSystemid + " and  monitoringId = 4";
                            Stmt.execute(strSQL);						
                        }
                        rs.close();
                    }
                }
                rs.close();
            }
        } finally{
            // No connection is passed, so only the result set and statement are closed; the shared
            // connection stays open for the caller.
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /*
     * Application uploads the Software details.
     */

    public void UploadEventData(Connection DBConn, int nSystemID, ArrayList<FileInfo> EventList, int siteId, String customerName) throws SQLException{
        Statement stmt = null;
        try{
            String strSQL = "";
            // The delete is limited to one probe when JobProcessor.ProbeIDQueue has an entry under
            // "customer$$SAPP$$systemId". Otherwise every task type 16 schedule row for the system
            // is removed.
            if(JobProcessor.ProbeIDQueue.containsKey(customerName + "$$SAPP$$" + nSystemID))
            {
                strSQL = "Delete from probescheduledetail where ProbeID=" + JobProcessor.ProbeIDQueue.get(customerName + "$$SAPP$$" + nSystemID) + " and TaskTypeID=16 and ProbeSchedulerID=" + nSystemID;					
            }
            else
            {
                strSQL = "Delete from probescheduledetail where TaskTypeID=16 and ProbeSchedulerID=" + nSystemID;
            }
            int nSiteID = siteId;
            stmt = DBConn.createStatement();
            // A null or empty event list skips the inventory insert, but the meter collection
            // status is still marked successful.
            if(EventList != null && EventList.size() > 0)
            {
                Inventory objInventory = new Inventory();
                objInventory.InsertExecutableData(DBConn, nSystemID, 3, EventList, 0, siteId, customerName);
            }
            stmt.executeUpdate("Update SoftwareMeterDetail set CollectionAttemptTime=now(), LastCollectionTime=now(), CollectionStatus=1 where SiteID=" + nSiteID + " and SystemID=" + nSystemID);
            // The schedule delete runs last, so if the inventory insert or the meter update
            // throws, the probe schedule row stays in place.
            stmt.execute(strSQL);
        } finally{
            DBConnection.closeStatement(stmt);
        }
    }

    /*
     * update the file trawl job and collection status and delete its probe schedule details
     */
    public void FileTrawlDeleteProbeSchedulerDetail(Connection DBConn, int nSystemID, int CollStatus,int nProbeSchedulerID, int siteId) throws SQLException{

        Discovery.logger.trace("Start of FileTrawlDeleteProbeSchedulerDetail for the systemid =  " + nSystemID +   "ProbeSchedulerID =  " + nProbeSchedulerID);
        Statement stmt = null;
        String strSQL = "";
        try {
            stmt = DBConn.createStatement();	
            // A probe scheduler id that differs from the system id is treated as a job id, and
            // that job is marked finished. When the two are equal, no jobdetails row is touched.
            // For example, system 42 with scheduler 900 updates job 900.
            if(nProbeSchedulerID != nSystemID)
            {
                if(CollStatus > 0)
                {
                    strSQL = "Update jobdetails set StatusDescription = 'Job completed successfully.', FinishedTime = now(), Status = 1 where JobID = " + nProbeSchedulerID + " and systemid = " + nSystemID;
                    Discovery.logger.trace(strSQL);
                    stmt.executeUpdate(strSQL);
                }
                else
                {
                    strSQL = "Update jobdetails set StatusDescription = 'Job failed.', FinishedTime = now(), Status = -1 where JobID = " + nProbeSchedulerID + " and systemid = " + nSystemID;
                    Discovery.logger.trace(strSQL);
                    stmt.executeUpdate(strSQL);
                }
            }

            // Any CollStatus above 0 counts as success. On failure, only the attempt time is
            // refreshed and the last successful collection time is left unchanged.
            if(CollStatus > 0)
            {
                strSQL = "Update InventoryMaster set  ErrorDescription = '--', Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DataCollectionStatus = 1 where SiteID = " + siteId + " and systemid = " + nSystemID;
                Discovery.logger.trace(strSQL);
                stmt.executeUpdate(strSQL);

                strSQL = "Update inventoryschedulerdatatable set  ErrorDescription = 'Data collection is success.', Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DataCollectionStatus = 1, InProgress = 0 where SiteID = " + siteId + " and systemid = " + nSystemID + " and InventoryType = 4 ";
                stmt.executeUpdate(strSQL);
            }
            else
            {
                strSQL = "Update InventoryMaster set  ErrorDescription = 'Data collection is failed.',  Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DataCollectionStatus = -1 where SiteID = " + siteId + " and systemid = " + nSystemID;
                Discovery.logger.trace(strSQL);
                stmt.executeUpdate(strSQL);

                strSQL = "Update inventoryschedulerdatatable set  ErrorDescription = 'Data collection is failed.', Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DataCollectionStatus = -1, InProgress = 0 where SiteID = " + siteId + " and systemid = " + nSystemID + " and InventoryType = 4 ";
                stmt.executeUpdate(strSQL);
            }

            // The schedule entry is removed the same way as in Generictaskoutput: by system id
            // with task type 1 when no separate job exists, and by job id with task type 3
            // otherwise.
            if(nProbeSchedulerID == nSystemID)
            {
                strSQL = "delete from probescheduledetail where ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1 and MonitoringID = 4 ";
                Discovery.logger.trace("FileTrawlDeleteProbeSchedulerDetail :: "+" "+strSQL);
                stmt.execute(strSQL);
            }
            else
            {
                strSQL = "delete from probescheduledetail where ProbeSchedulerID = " + nProbeSchedulerID + " and TaskTypeID = 3 and MonitoringID = 4 ";
                Discovery.logger.trace("FileTrawlDeleteProbeSchedulerDetail :: "+strSQL);
                stmt.execute(strSQL);
            }
        } finally {
            DBConnection.closeStatement(stmt);
        }
        Discovery.logger.trace("End of FileTrawlDeleteProbeSchedulerDetail");
    }

	/*
	 * FOR BACKUP STATUS SUMMARY UPDATE IN DATABASE
	 */
	public void UpdateBackupStatusSummary(Connection DBConn, BackupJobStatus Backupstatus, int siteId) throws SQLException {
		Statement stmt = null;
		try {
			// Only an agent status of -1 is recorded as a failed backup (BackupStatus 0); every
			// other value counts as success (1).
			int nBackupstatus = 1;
			String strBackupDescription = "Job completed successfully.";
			stmt = DBConn.createStatement();
			if (Backupstatus.getnStatus() == -1) {
				nBackupstatus = 0;
				strBackupDescription = "Job failed.";
			}

			try (PreparedStatement pstmt = DBConn.prepareStatement("insert into BackupJobDetails (SiteID, SystemID, Schedularid, BackupStatus, ErrorDesc ) values("
					+ siteId + "," + Backupstatus.getnSystemID() + "," + Backupstatus.getnSchedularid() + "," + nBackupstatus + ", ?) ")) {
				pstmt.setString(1, Backupstatus.getstrErrorDesc());
				pstmt.execute();
			}
			// jobdetails stores the agent's raw status value, so a failure is stored as -1 there
			// even though BackupJobDetails holds 0.
			stmt.executeUpdate(
					"update jobdetails set FinishedTime=now(), StatusDescription='" 
					+ strBackupDescription + "', status=" 
					+ Backupstatus.getnStatus() + " where jobid=" + Backupstatus.getnJobid() + " and schedularid=" + Backupstatus.getnSchedularid()
					+ " and systemid=" + Backupstatus.getnSystemID() + " and siteid=" + siteId);

			// The reported usage is divided by 1024 twice in SQL; for example, a value of 5242880
			// is stored as 5.
			try (PreparedStatement pstmt = DBConn.prepareStatement("update backupsummary set CurrentUsage = ?/1024/1024,IsThresholdBreached= ?"
					+ " where systemid = " + Backupstatus.getnSystemID() + " and siteid=" + siteId)) {
				pstmt.setString(1, Backupstatus.getstrCurrentUsage());
				pstmt.setString(2, Backupstatus.getstrThresholdExceeded());
				pstmt.executeUpdate();
			}
			// The schedule rows are matched only on the job id, with no task type filter, so every
			// row for that ProbeSchedulerID is removed.
			stmt.execute("delete from probescheduledetail where ProbeSchedulerID=" + Backupstatus.getnJobid() );
		} finally {
			DBConnection.closeStatement(stmt);
		}

	}
}
