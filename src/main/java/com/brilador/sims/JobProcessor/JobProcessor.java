/*
 * Exposes a SOAP service through which agents on managed systems fetch work and report results.
 * Every query is scoped to the site in DBConnection.nSiteID and, for schedules, the probe in
 * DBConnection.nProbeID. Loading the class starts background threads and fills static state: the
 * XMPP flag, the AES key path and the prevented job list. Static maps and lists keyed by system
 * ID, shared with other classes, decide what a call returns; for example, a key in
 * PrimaryJobProcesingHashMap means jobs are waiting. Jobs are jobdetails rows in status 0, with
 * parameters from jobsmasterlookup, and ending a job removes its probescheduledetail row. Software
 * downloads move swinformer rows through InProgress 0, 1 and back to 0, with a retry count; most
 * web methods open and close their own connection, while helpers taking a Connection leave it
 * open.
 */
package com.brilador.sims.JobProcessor;

import com.Ostermiller.util.Base64;
import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.AgentInfo.AgentInfo;
import com.brilador.sims.AgentInfo.imsAgentDetails;
import com.brilador.sims.Configuration.AgentTimerConfiguration;
import com.brilador.sims.Configuration.AgentTimers;
import com.brilador.sims.Configuration.Configuration;
import com.brilador.sims.DataBase.DBConnection;
import com.brilador.sims.Discovery.Discovery;
import com.brilador.sims.Inventory.DataMap;
import com.brilador.sims.Inventory.Inventory;
import com.brilador.sims.Inventory.Node;
import com.brilador.sims.SapphireVNC.VNCThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "JobProcessorPort", serviceName = "JobProcessorPort", portName = "JobProcessorPort")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
public class JobProcessor
{
    /**
     * Task type that marks job rows in probescheduledetail. Several queries below write the value
     * 3 literally, so changing this constant alone does not change them.
     */
    public static int TASK_TYPE_ID_JOBS = 3;

    // variable for getting the Server Count details
    public static int nProgressCount = 0;
    /**
     * GetSWInformerWithBandwidth and SWInformDetail hand out a download only while nProgressCount
     * is below this value. For example, 2 and 5 allows a download, but with both at their initial
     * 0 none is offered.
     */
    public static int nConfigCount = 0;

    public static int counter = 0;
    /**
     * A nonzero value makes AgentCheckinTime add the UltraVNC service path and the VNCGetDataMap
     * settings to its reply; at 0 that whole block is skipped.
     */
    public static int nVncEnabled = 0;

    /**
     * Only the value 1 makes a check-in, or signal 13, look up the routine task file name and
     * self-service version.
     */
    public static int nRoutineTaskCheckReq = 0;
    public static int nUpdateTimerIntervalInMin = 5;

    /**
     * Read once from GetXMPPStatus while the class loads. It decides whether the XMPPAckThreads
     * start and whether a check-in resets the restart acknowledgment row.
     */
    public static boolean bXMPPStatus = false;

    //Timer related Queues
    public static List<Ping> PingQ = Collections.synchronizedList(new ArrayList<>());
    /**
     * GetDataForSignals adds one XMPPAckInfo per call that handled at least one signal, holding
     * the comma-separated signal IDs it answered and a time stamp.
     */
    public static List<XMPPAckInfo> XMPPAckDataQ = Collections.synchronizedList(new ArrayList<>());

    //HashMaps
    public static Map PrimaryJobProcesingHashMap = Collections.synchronizedMap(new HashMap());
    /**
     * Keyed by system ID, like the job map above. A key means patch jobs may be waiting.
     * GetJobsByCategory with category 8 removes the key, while the check-in methods only read it.
     */
    public static Map PrimaryPatchProcessingMap = Collections.synchronizedMap(new HashMap());
    /**
     * A system ID key makes AgentCheckinTime load that agent's timer configuration from the
     * database instead of sending an empty AgentTimerConfiguration.
     */
    public static Map AgentConfigurationMap = Collections.synchronizedMap(new HashMap());
    public static Map MasterAgentUpdateMap = Collections.synchronizedMap(new HashMap());
    /**
     * AgentCheckinTime stores here the VNC server settings an agent reports, keyed by its system
     * ID, unless the settings carry system ID -1.
     */
    public static Map VNCUpdateMAp = Collections.synchronizedMap(new HashMap());
    /**
     * Known IP address per system ID. When a check-in reports a different non-empty address,
     * Inventorymaster and Masteragent are rewritten; the map itself is not updated in this class.
     */
    public static Map InvIPAddressMap = Collections.synchronizedMap(new HashMap());
    /**
     * Setting key to string value. Once the map is non-empty, AgentCheckinTime parses most values
     * with Integer.valueOf and decrypts VNC_PASSWORD, so a missing or non-numeric value makes the
     * whole check-in return null.
     */
    public static Map<String, String> VNCGetDataMap = Collections.synchronizedMap(new HashMap<>());

    //Queues
    public static List<Integer> EventLogQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * System IDs in this list, and in EventLogQueue above, switch on the performance and event log
     * flags of a check-in reply; this class only reads membership.
     */
    public static List<Integer> PerformanceQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Membership sets nGetDiscoveryInfo to 1 in the check-in reply; otherwise the field keeps its
     * default.
     */
    public static List<Integer> DiscoveryCheckQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Membership, like the agent's own update flag, makes a check-in write the asset tag, logical
     * group and version through AgentInfo.updateAgentInfo.
     */
    public static List<Integer> AgentInfoQueue = Collections.synchronizedList(new ArrayList<>());
    public static List<Integer> AgentUploadQ = Collections.synchronizedList(new ArrayList<>());
    public static List<Integer> ProcessServiceMonQ = Collections.synchronizedList(new ArrayList<>());
    public static List<CoreDataPush> CoreDataQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * GetSWInformerWithBandwidth hands out a download only for master agent IDs present as keys
     * here. SWInformDetail does not check it.
     */
    public static Map swInformerUpdateMap = Collections.synchronizedMap(new HashMap());
    /**
     * A check-in from a listed system is still recorded in PingQ but gets an empty AgentJobs back,
     * with no jobs, timers or node.
     */
    public static List<Integer> zombieNodesList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Job parameter IDs whose stored values GetJobsByCategory decrypts with the AES key file and
     * sends Base64 encoded. Unlike the lists above, this is a plain unsynchronized ArrayList.
     */
    public static ArrayList<Integer> PasswordDecryptionRequiredParamIDList = new ArrayList<>();

    /**
     * Installer file names put in the reply when the upgrade check finds an upgrade is needed,
     * chosen by agent type.
     */
    public static String strWindowsAgentInstallerName = "";
    public static String strLinuxAgentInstallerName = "";
    /**
     * AgentCheckinTime compares each agent's reported version with these, ignoring case. Only a
     * difference triggers the database upgrade check, so an empty value here sends every agent of
     * that type to the check.
     */
    public static String strWindowsAgentVersion = "";
    public static String strLinuxAgentVersion = "";
    /**
     * Comma-separated job type IDs pasted into IN clauses in GetMasterAgentJobs, so the text must
     * stay a valid SQL number list.
     */
    public static String strMasterAgentJobs = "17014";
    /**
     * Job types held back from the normal job lists sent to agents. The text is pasted unquoted
     * into NOT IN clauses, and check-ins append more IDs to it for agents already fetching
     * patches.
     */
    public static String strPreventAgentJobs = "17013, 17014, 10063, 10019, 10058";
    public static String strSelfServiceVersion;
    /**
     * Key file path from getAESPath, set once while the class loads and passed to every
     * EncryptionUtil.decrypt call here.
     */
    public static String strAESPath;
    /**
     * Filled by FillingPreventedJobList with JobTypeID values from prevent_jobslist; it is cleared
     * before each refill, so reloading does not duplicate IDs.
     */
    public static Vector vecPreventedJobsList = new Vector();

    //Job status values
    final int JOB_STATUS_NEW = 0;
    final int JOB_STATUS_QUEUED = 2;
    final int JOB_STATUS_STARTED = 3;
    /**
     * Values stored in jobdetails.Status. SUCCESS, FAILED and DEVICE_UNREACHABLE are the end
     * states: they set FinishedTime and remove the job's probescheduledetail row.
     */
    final int JOB_STATUS_SUCCESS = 1;
    final int JOB_STATUS_FAILED = -1;
    final int JOB_STATUS_DEVICE_UNREACHABLE = -2;
    final int JOB_STATUS_PENDING_RESTART = -3;

    //Job types
    final int WMI_SOFTWARE_INSTALL = 10001;
    final int WMI_SCRIPT_EXECUTION = 10021;
    /**
     * Linux patch scan and deploy jobs get subscription and proxy profiles in AgentCheckinTime
     * instead of parameter rows, and deploy jobs also get the approved patch list.
     */
    final int Linux_PatchScan = 10064;
    final int Linux_PatchDeploy = 10065;

    /**
     * Written to inventorymaster.InventoryDataCollectionStatus when a job or queued inventory
     * request carrying inventory types goes out to an agent.
     */
    final int DATACOLLECTION_IN_PROGRESS = 1;

    //Self health timer details
    public static final int SELF_HEALTH_TYPE_THREAD = 2;
    public static final int SH_PERFORMANCE_PROCESS_THREAD = 3003;
    public static final int SH_ADDM_RELATIONSHIP_MAPPER = 4009;
    public static final int SH_TIMERS_THREAD = 1000;
    public static final int SH_DISCOVERY_DETAILS_THREAD = 2003;
    public static final int SH_INVENTORY_CHECK_THREAD = 2004;
    public static final int SH_SOFTWARE_METERING_DATA_POPULATE_THREAD = 4010;
    public static final int SH_CORE_DATA_THREAD = 3004;
    public static final int SH_SOFTWARE_INFORMER_QUEUE_UPDATE_THREAD = 4011;
    public static final int SH_JOB_CHECK_THREAD = 4012;
    public static final int SH_PING_PUSH_THREAD = 2005;
    public static final int SH_UPDATE_PING_THREAD = 2006;
    public static final int SH_XMPP_ACKNOWLEDGE_THREAD = 4013;
    public static final int SH_PERFORMANCE_POLLER_THREAD = 3005;
    public static final int SH_ULTRA_VNC_PROCESS_THREAD = 4014;

    //Profile column IDs
    public static final int COLID_PROXYIP = 153;
    public static final int COLID_PROXYPORT = 154;
    public static final int COLID_PROXYUSER = 155;
    /**
     * getSubscriptionProfile switches on imsprofilevalues.ColumnID with these IDs: 153 to 156 fill
     * the proxy details, and 157, 158 and 160 fill the subscription account.
     */
    public static final int COLID_PROXYPASSWORD = 156;
    public static final int COLID_USERNAME = 157;
    public static final int COLID_PASSWORD = 158;
    public static final int COLID_EMAILADDRESS = 160;

    /**
     * Runs once, the first time the class is loaded, before any web method can answer. It starts
     * the background threads and then reads the XMPP flag, AES path and prevented job list.
     * GetXMPPStatus, getAESPath, Downloadreset and FillingPreventedJobList each catch and log
     * their own exceptions, so a database outage leaves defaults rather than failing the load.
     */
    static
    {
        // These five threads start on each class load regardless of settings; no reference to them
        // is kept.
        Thread UpdatePingThread1 = new UpdatePingThread();
        UpdatePingThread1.start();

        JobCheckThread JobThread = new JobCheckThread();
        JobThread.start();

        Thread CoreDataThread1 = new CoreDataThread();
        CoreDataThread1.start();

        Thread JobUpdateThread = new GetSWThread();
        JobUpdateThread.start();

        //starting VNCThread and assigning it to the VNCThread1 reference
        Thread VNCThread1 = new VNCThread();
        VNCThread1.start();

        //Getting XMPP Status for this probe while starting the Thread 
        bXMPPStatus = GetXMPPStatus();

        //If XMPP Status is enabled then only the XMPPAckThread will be started
        if(bXMPPStatus)
        {
            // One acknowledgment thread per DBConnection.nXMPPThreadCount, started only when XMPP
            // is on; a count of 0 starts none.
            XMPPAckThread[] thXMPP = new XMPPAckThread[DBConnection.nXMPPThreadCount];

            for(int nThreadCount = 0; nThreadCount < DBConnection.nXMPPThreadCount; nThreadCount++)
            {
                thXMPP[nThreadCount] = new XMPPAckThread();
                thXMPP[nThreadCount].start();
            }
        }

        strAESPath = getAESPath();
        // Runs after the threads have started. It turns every InProgress=1 swinformer row of the
        // site back to 0, so downloads left marked in progress become eligible again; the download
        // queries require Inprogress=0.
        Downloadreset();

        //FilligPrevented jobs list
        FillingPreventedJobList();
    }


    /**
     * Current time from a default-zone GregorianCalendar, which is the same instant as new Date();
     * used as the ping response time.
     */
    public static Date FormDate()
    {
        Calendar calendar = new GregorianCalendar();
        return calendar.getTime();
    }

    /**
     * Resets this site's in-progress software downloads by a single UPDATE. An MSP setup returns
     * before connecting, so nothing is reset there.
     */
    public static void Downloadreset()
    {
        Connection MySQLConn = null;
        Statement Stmt = null;
        try
        {
            if(DBConnection.isMsp())
            {
                Discovery.logger.info("GetXMPPStatus faile to set as its an MSP");
                return;
            }

            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            // A null or closed connection is only logged; finally still runs closeAll on whatever
            // was opened.
            if(MySQLConn != null && !MySQLConn.isClosed())
            {
                Stmt = MySQLConn.createStatement();
                Stmt.execute("update swinformer set inprogress=0 where inprogress=1 and siteid=" + DBConnection.nSiteID);
            }
            else
                Discovery.logger.error("Mysql connection object returns null");
        }
        catch(Exception e)
        {
            Discovery.logger.error("Downloadreset:: (--Exception Caught--)" + e.getMessage(), e);
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, null, Stmt);
        }
    }

    /**
     * Reloads vecPreventedJobsList with every JobTypeID in prevent_jobslist; the query is not
     * limited to a site. The vector is cleared only after executeQuery succeeds, so a failed query
     * keeps the previous contents.
     */
    public static void FillingPreventedJobList()
    {
        Connection MySQLConn = null;
        Statement Stmt = null;
        ResultSet rs = null;

        try
        {
            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();

            if(MySQLConn != null)
            {
                String strSQL = "";
                Stmt = MySQLConn.createStatement();

                strSQL = "Select JobTypeID from prevent_jobslist";

                rs = Stmt.executeQuery(strSQL);
                // Clearing and refilling are separate calls on the Vector, so a reader running
                // between them can briefly see an empty or partial list.
                vecPreventedJobsList.clear();

                while(rs.next())
                    vecPreventedJobsList.add(rs.getInt("JobTypeID"));
            }
            else
                Discovery.logger.error("FillingPreventedJobList :: Mysql connection object returns null");
        }
        catch(Exception e)
        {
            Discovery.logger.error("FillingPreventedJobList:: (--Exception Caught--)" + e);
        }
        finally
        {
            // Result set, statement and connection are closed in nested finally blocks, so a
            // failure closing one still lets the next one be closed.
            try
            {
                if(rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch(Exception Ex)
            {
                Discovery.logger.error("Exception in FillingPreventedJobList ResultSet close" + Ex);
            }
            finally
            {
                try
                {
                    if(Stmt != null)
                    {
                        Stmt.close();
                        Stmt = null;
                    }

                }
                catch(Exception exStmt)
                {
                    Discovery.logger.error("Exception in FillingPreventedJobList Statement close" + exStmt);
                }
                finally
                {
                    try
                    {
                        if(MySQLConn != null)
                        {
                            MySQLConn.close();
                            MySQLConn = null;
                        }
                    }
                    catch(Exception ExConn)
                    {
                        Discovery.logger.error("Exception in FillingPreventedJobList connection close" + ExConn);
                    }
                }
            }
        }
    }

    //Pushes a ping for the given system on a separate thread
    @WebMethod(operationName = "PingNode")
    @Oneway
    public void PingNode(@WebParam(name = "nSystemID") int nSystemID)
    {
        // @Oneway means the caller gets no reply. Each call starts a new PingPushThread for the
        // system and returns at once.
        PingPushThread th = new PingPushThread();
        th.setSystemID(nSystemID);
        th.start();
    }

    //Used to get job details from Server
    @WebMethod(operationName = "GetJobs")
    public ArrayList<JobData> GetJobs(@WebParam(name = "nSystemID") int nSystemID)
    {
        try
        {
            // When the system has a key in the job map, the key is removed before the jobs are
            // read. A second call without a fresh key therefore returns null even if status 0 jobs
            // remain. No key, or any exception, also returns null.
            if((PrimaryJobProcesingHashMap.size() > 0) && (PrimaryJobProcesingHashMap.containsKey(nSystemID)))
            {
                Discovery.logger.info("Primary Job Processing Hash Map Size " + PrimaryJobProcesingHashMap.size() + "\t" + " Jobs Available in Primary hashMap For SystemID --" + nSystemID);
                // Category 7 is passed next, which selects every task category except patch (8)
                // and leaves the patch map untouched.
                PrimaryJobProcesingHashMap.remove(nSystemID);
                return (GetJobsByCategory(nSystemID, 7));
            }
            else
            {
                Discovery.logger.info("No Jobs Found For the SystemID --" + nSystemID);
            }
        }
        catch(Exception ex)
        {
            Discovery.logger.error("Exception in the GetJobs.." + ex.getMessage(), ex);
        }
        return (null);
    }

    //Used to get job details from Server
    @WebMethod(operationName = "GetPatchJobs")
    public ArrayList<JobData> GetJobsByCategory(@WebParam(name = "nSystemID") int nSystemID, @WebParam(name = "nCategoryID") int nCategoryID)
    {
        // Stays null when the system has no new job or category 8 has no pending key. Once the
        // list exists, an exception returns the jobs gathered up to that point.
        ArrayList<JobData> JobDataParm = null;
        Connection MySQLConn = null;
        Statement Stmt = null;
        Statement Stmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        String strSQL = "";

        try
        {
            //for patch management
            if(nCategoryID == 8)
            {
                // For patch jobs the map key is consumed here. For every other category this
                // method neither checks nor removes a map key, so direct callers of GetPatchJobs
                // with category 7 bypass the gate.
                if((PrimaryPatchProcessingMap.size() > 0) && (PrimaryPatchProcessingMap.containsKey(nSystemID)))
                {
                    Discovery.logger.trace("Primary Patch Job Processing Hash Map Size " + PrimaryJobProcesingHashMap.size() + "\t" + " Jobs Available in Primary hashMap For SystemID --" + nSystemID);
                    PrimaryPatchProcessingMap.remove(nSystemID);
                }
                else
                    return (JobDataParm);
            }

            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            Stmt = MySQLConn.createStatement();

            // A cheap existence test: the joined query below runs only if the system has at least
            // one job in status 0 at this site.
            strSQL = "select JobID from jobdetails where systemID=" + nSystemID + " and siteid=" + DBConnection.nSiteID + " and status=" + JOB_STATUS_NEW;

            rs = Stmt.executeQuery(strSQL);

            if(rs.next())
            {
                // Closed by hand because rs is reassigned below; finally only sees the last result
                // set assigned to rs.
                rs.close();
                JobDataParm = new ArrayList<JobData>();

                // Category 7 means all non-patch categories for this probe; any other value
                // selects exactly that TaskCategoryID. Both queries keep only schedule rows with
                // Tasktypeid 3 for this probe.
                if(nCategoryID == 7)
                {
                    strSQL = "SELECT " + " jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID," + "j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, j.TaskID " + "FROM jobdetails j, " + " jobtypemaster jtm, probescheduledetail p" + " where j.SiteID = " + DBConnection.nSiteID + " and " + "jtm.jobtypeid = j.JobTypeID and " + " j.status=" + JOB_STATUS_NEW + " and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3" + " and  j.systemid=" + nSystemID + " and p.TaskCategoryID !=8" + " and p.ProbeID =" + DBConnection.nProbeID;
                }
                else
                {
                    strSQL = "SELECT " + " jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID," + "j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, j.TaskID " + "FROM jobdetails j, " + " jobtypemaster jtm, probescheduledetail p" + " where  j.SiteID = " + DBConnection.nSiteID + " and " + "jtm.jobtypeid = j.JobTypeID and" + " j.status=" + JOB_STATUS_NEW + " and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3" + " and  j.systemid=" + nSystemID + " and p.TaskCategoryID=" + nCategoryID + " and p.ProbeID =" + DBConnection.nProbeID;
                }
                rs = Stmt.executeQuery(strSQL);

                while(rs.next())
                {
                    JobData Job = new JobData();
                    Job.setLJobID(rs.getLong("JobID"));
                    Job.setLJobTypeID(rs.getLong("JobTypeID"));
                    Job.setLDCType(rs.getLong("DCType"));
                    Job.setLPriority(rs.getLong("JobPriority"));

                    long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                    Job.setlTaskID(rs.getLong("TaskID"));
                    strSQL = new String();
                    // When the job type's ConsiderSelectedSystemsForJobs is nonzero, only
                    // parameters of this job's task or shared ones (TaskID 0) are read. With 0,
                    // every parameter of the scheduler is used.
                    if(lConsiderTaskID == 0)
                    {
                        strSQL = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes " + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl" + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID " + "and jtl.jobparamid = jml.jobparamid " + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " order by jml.JobParamID ";

                    }
                    else
                    {
                        strSQL = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes " + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl" + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID " + " and (j.TaskID = jml.TaskID or jml.TaskID =0)" + " and jtl.jobparamid = jml.jobparamid " + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " order by jml.JobParamID ";
                    }
                    // A second statement is needed because rs from Stmt is still being iterated,
                    // and running another query on Stmt would close it. It is created lazily,
                    // once, and reused for every job.
                    if(Stmt1 == null)
                        Stmt1 = MySQLConn.createStatement();

                    rs1 = Stmt1.executeQuery(strSQL);

                    while(rs1.next())
                    {
                        JobParamValues JobParam = new JobParamValues();
                        JobParam.setLParamID(rs1.getLong("JobParamID"));
                        // Decrypted values are Base64 encoded, so the agent receives these
                        // parameters in a different encoding from the plain ones.
                        if((PasswordDecryptionRequiredParamIDList.contains((int) rs1.getLong("JobParamID"))))
                        {
                            JobParam.setStrParamValues(Base64.encode(EncryptionUtil.decrypt(strAESPath, rs1.getString("JobParamValue"))));
                        }
                        else
                        {
                            JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                        }
                        JobParam.setStrParamNames(rs1.getString("ParamNames"));
                        JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                        Job.setVecJobParams(JobParam);
                    }
                    rs1.close();
                    JobDataParm.add(Job);
                }
                rs.close();
            }
            else
            {
                rs.close();
            }
        }
        catch(Exception exe)
        {
            Discovery.logger.error("Exception in GetJobsByCategory" + exe.getMessage(), exe);
            return (JobDataParm);
        }
        finally
        {
            // The parameter statement is closed without touching the connection; the connection is
            // then closed together with the main statement.
            DBConnection.closeAll(null, rs1, Stmt1);
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }
        return (JobDataParm);
    }

    @WebMethod(operationName = "UpdateJobStatus")
    @Oneway
    public void UpdateJobStatus(@WebParam(name = "nJobID") int nJobID, @WebParam(name = "nJobStatus") int nJobStatus, @WebParam(name = "ErrorDesc") String ErrDesc, @WebParam(name = "nErrorLookupID") int nErrorLookupID)
    {
        String strSQL = "";
        String strErrDesc = "";

        Connection MySQLConn = null;
        Statement Stmt = null;
        try
        {
            // Any non-null description, even an empty one, is used as given, with the caller's
            // nErrorLookupID. Only null falls through to the fixed texts.
            if((ErrDesc != null) && (ErrDesc.length() >= 0))
            {
                strErrDesc = ErrDesc;
                // The text is placed inside a double-quoted SQL literal, so backslashes are
                // doubled and double quotes removed. For example, a description reading say "ok"
                // is stored as say ok.
                strErrDesc = strErrDesc.replace("\\", "\\\\").replace("\"", "");

                if(nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE)
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = " + nErrorLookupID + ", FinishedTime = now() where jobid = " + nJobID + " and SiteID = " + DBConnection.nSiteID;
                else
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = " + nErrorLookupID + " where jobid = " + nJobID + " and SiteID = " + DBConnection.nSiteID;
            }
            else
            {
                // Without a description, each known status gets a fixed text and ErrorLookupID is
                // stored as 0. An unknown status leaves the description empty.
                switch(nJobStatus)
                {
                    case JOB_STATUS_NEW:
                        strErrDesc = "Job is posted.";
                        break;
                    case JOB_STATUS_SUCCESS:
                        strErrDesc = "Job completed successfully.";
                        break;
                    case JOB_STATUS_STARTED:
                        strErrDesc = "Job processing started.";
                        break;
                    case JOB_STATUS_FAILED:
                        strErrDesc = "Job failed.";
                        break;
                    case JOB_STATUS_DEVICE_UNREACHABLE:
                        strErrDesc = "Device is unreachable.";
                        break;
                    case JOB_STATUS_QUEUED:
                        strErrDesc = "Job is queued.";
                        break;
                    case JOB_STATUS_PENDING_RESTART:
                        strErrDesc = "System requires a restart.";
                        break;
                }

                if(nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE)
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = 0, FinishedTime = now() where jobid = " + nJobID + " and SiteID = " + DBConnection.nSiteID;
                else
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = 0 where jobid =" + nJobID + " and SiteID = " + DBConnection.nSiteID;

            }

            // The connection is opened only after the SQL is built, so a failure building the text
            // never opens one.
            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            Stmt = MySQLConn.createStatement();
            Stmt.execute(strSQL);
            // Ending a job also deletes its probescheduledetail row for this probe. The job fetch
            // queries join on that row, so the job can no longer be handed out again.
            if((nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE))
            {
                strSQL = "Delete from probescheduledetail where ProbeID=" + DBConnection.nProbeID + " and ProbeSchedulerID=" + nJobID + " and TaskTypeID=3";
                Stmt.execute(strSQL);
            }
        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in UpdateJobStatus : " + e.getMessage(), e);
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, null, Stmt);
        }
    }

    /**
     * Used to update job status.
     *
     * @param nJobID
     * @param nJobStatus
     * @param ErrDesc
     * @param nErrorLookupID
     * @param strInventoryType 
     */
    @WebMethod(operationName = "UpdateJobdetailsStatus")
    @Oneway
    public void UpdateJobdetailsStatus(@WebParam(name = "nJobID") int nJobID, @WebParam(name = "nJobStatus") int nJobStatus, @WebParam(name = "ErrorDesc") String ErrDesc, @WebParam(name = "nErrorLookupID") int nErrorLookupID, @WebParam(name = "strInventoryType") String strInventoryType)
    {
        // Tells whether FinishedTime must be stamped in a last step. It is set for the description
        // branch whatever the status, and for the three end states when there is no description.
        boolean isEndState = false;
        String strSQL = "";
        String strErrDesc = "";
        Connection MySQLConn = null;
        Statement Stmt = null;
        
        try
        {
            // A description plus nErrorLookupID above 1 switches the row match to SchedularID =
            // nJobID and SystemID = nErrorLookupID. For example, job 40 with lookup 7 updates
            // scheduler 40's row for system 7. An ErrorLookupID of 0 or 1 uses the jobid path
            // below instead.
            if((ErrDesc != null) && (ErrDesc.length() >= 0) && (nErrorLookupID > 1))
            {
                strErrDesc = ErrDesc;
                strErrDesc = strErrDesc.replace("\\", "\\\\").replace("\"", "");

                // Success and failure only change a row still in the started state (3), so a
                // repeated or late final report cannot overwrite a row that has moved on. Device
                // unreachable has no such guard.
                if(nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED)
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = " + nErrorLookupID + ", FinishedTime = now() where "
                            + "SchedularID = " + nJobID + " and SystemID = " + nErrorLookupID + " and SiteID = " + DBConnection.nSiteID + " and status = " + JOB_STATUS_STARTED;
                else
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = " + nErrorLookupID + " where "
                            + "SchedularID = " + nJobID + " and SystemID = " + nErrorLookupID + " and SiteID = " + DBConnection.nSiteID;

                // Set here for every status, so the last step stamps FinishedTime on the row whose
                // jobid equals nJobID.
                isEndState = true;
            }
            else
            {
                // Same fixed texts as UpdateJobStatus. Here only success, failure and device
                // unreachable mark an end state, while queued, started, posted and pending restart
                // do not.
                switch(nJobStatus)
                {
                    case JOB_STATUS_NEW:
                        strErrDesc = "Job is posted.";
                        break;
                    case JOB_STATUS_SUCCESS:
                        strErrDesc = "Job completed successfully.";
                        isEndState = true;
                        break;
                    case JOB_STATUS_STARTED:
                        strErrDesc = "Job processing started.";
                        break;
                    case JOB_STATUS_FAILED:
                        strErrDesc = "Job failed.";
                        isEndState = true;
                        break;
                    case JOB_STATUS_DEVICE_UNREACHABLE:
                        strErrDesc = "Device is unreachable.";
                        isEndState = true;
                        break;
                    case JOB_STATUS_QUEUED:
                        strErrDesc = "Job is queued.";
                        break;
                    case JOB_STATUS_PENDING_RESTART:
                        strErrDesc = "System requires a restart.";
                        break;
                }

                // As in the branch above, success and failure need the started state, while every
                // other status is written unconditionally.
                if(nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED)
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = 0, FinishedTime = now() where jobid = " + nJobID + " and SiteID = " + DBConnection.nSiteID + " and status = " + JOB_STATUS_STARTED;
                else
                    strSQL = "update jobdetails set Status = " + nJobStatus + ", StatusDescription = \"" + strErrDesc + "\", ErrorLookupID = 0 where jobid =" + nJobID + " and SiteID = " + DBConnection.nSiteID;

            }
            MySQLConn = new DBConnection().getConnection();
            Stmt = MySQLConn.createStatement();
            Stmt.execute(strSQL);
            // The three end states remove schedule rows, either for the reported monitoring IDs
            // only or for the whole job.
            if((nJobStatus == JOB_STATUS_SUCCESS || nJobStatus == JOB_STATUS_FAILED || nJobStatus == JOB_STATUS_DEVICE_UNREACHABLE))
            {
                if((strInventoryType != null) && (strInventoryType.length() > 0))
                {
                    Discovery.logger.info("UpdateJobdetailsStatus:: InventoryTypes " + strInventoryType);
                    // The inventory type list goes straight into an IN clause, so it must be
                    // digits separated by commas, with optional spaces. "3, 5" passes; "3;5"
                    // throws, is logged below, and neither the delete nor the FinishedTime stamp
                    // runs. The status update itself has already run.
                    if(!strInventoryType.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*"))
                        throw new IllegalArgumentException("UpdateJobdetailsStatus:: Invalid InventoryTypes " + strInventoryType);
                    // Only the schedule rows of the reported monitoring IDs are removed, so the
                    // job's other inventory types stay scheduled.
                    strSQL = "Delete from probescheduledetail where ProbeID=" + DBConnection.nProbeID + " and ProbeSchedulerID=" + nJobID + " and MonitoringID in (" + strInventoryType + ") and TaskTypeID=" + TASK_TYPE_ID_JOBS;
                }
                else
                {
                    strSQL = "Delete from probescheduledetail where ProbeID=" + DBConnection.nProbeID + " and ProbeSchedulerID=" + nJobID + " and TaskTypeID=" + TASK_TYPE_ID_JOBS;
                }

                Stmt.execute(strSQL);
            }

            // DEVICE_UNREACHABLE gets its FinishedTime from this separate update, because the
            // status UPDATE above only stamps it for success and failure.
            if(isEndState)
            {
                strSQL = "update jobdetails set FinishedTime = now() where jobid = " + nJobID + " and SiteID = " + DBConnection.nSiteID;
                Stmt.execute(strSQL);
            }
        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in UpdateJobdetailsStatus : " + e.getMessage(), e);
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, null, Stmt);
        }
    }

    //informing robot about pending software deployment
    @WebMethod(operationName = "GetSWInformer")
    public ArrayList<swInformer> GetSWInformer(@WebParam(name = "nMasterID") int nMasterID)
    {
        // Starts as an empty list. An empty list, not null, is returned for master ID -1, on any
        // failure, and when the site is at its download limit.
        ArrayList<swInformer> sInformer = new ArrayList<swInformer>();
        Connection MySQLConn = null;
        Statement Stmt = null;
        Statement Stmt1 = null;
        ResultSet rs = null;
        int nTemp = 0;

        try
        {
            if(nMasterID != -1)
            {
                DBConnection DB = new DBConnection();
                MySQLConn = DB.getConnection();
                Stmt = MySQLConn.createStatement();
                Stmt1 = MySQLConn.createStatement();
                
                // Yields '1' while the MAX_SOFTWARE_PACKAGE_COUNT setting exceeds the number of
                // in-progress, unfinished downloads on active systems of the site. For example, a
                // limit of 3 with 2 in progress gives 1, and 3 in progress gives 0.
                rs = Stmt.executeQuery("select if( config.SettingValue > count(s.InProgress), '1','0') as OutputValue "
                        + "from swinformer s, inventorymaster i, configsettings config where i.siteid=s.Siteid "
                        + "and s.siteid=" + DBConnection.nSiteID + " and i.systemid=s.systemid and i.systemstatus=1 and s.status =0 and s.Inprogress=1 "
                        + "and config.SettingKey='MAX_SOFTWARE_PACKAGE_COUNT'");

                // The aggregate returns a single row; the loop keeps whatever value it reads last.
                while(rs.next())
                {
                    nTemp = rs.getInt("OutputValue");
                }
                rs.close();
                // At the limit, nothing is handed out and the empty list is returned.
                if(nTemp == 1)
                {
                    // Candidates are this master agent's rows that are neither finished (status 0)
                    // nor in progress and whose retrycount is still below the
                    // PATCH_DOWNLOAD_RETRIES setting. Unlike the bandwidth variants there is no
                    // limit, so every candidate is handed out at once.
                    rs = Stmt.executeQuery("select MasterAgentID, SystemID, FileName, Status, InProgress, SoftwareID,"
                            + " SoftwareType,CheckSum, retrycount from swinformer where MasterAgentID=" + nMasterID
                            + " and Siteid=" + DBConnection.nSiteID + " and status =0 and Inprogress=0 "
                            + "and retrycount<(select Settingvalue from configsettings where Settingkey="
                            + "'PATCH_DOWNLOAD_RETRIES')");

                    while(rs.next())
                    {
                        swInformer Data = new swInformer();
                        Data.setnMasterAgentID(rs.getInt("MasterAgentID"));
                        Data.setnSystemID(rs.getInt("SystemID"));
                        Data.setStrFileName(rs.getString("FileName"));
                        Data.setnStatus(rs.getInt("Status"));
                        Data.setnInProgress(rs.getInt("InProgress"));
                        Data.setbSoftwareID(rs.getInt("SoftwareID"));
                        Data.setnSoftwareType(rs.getInt("SoftwareType"));
                        Data.setStrCheckSum(rs.getString("CheckSum"));
                        // Each row handed out is marked in progress and its retry count raised by
                        // one. With the setting at 3, a row at 2 becomes 3 and will not be offered
                        // again.
                        int nRetry = rs.getInt("retrycount");
                        nRetry++;
                        // Runs on Stmt1 because rs, the open result set on Stmt, is still being
                        // read.
                        Stmt1.execute("Update swinformer set InProgress=1, retrycount=" + nRetry
                                + ", starttime=now(), FinishedTime='0000-00-00 00:00:00'"
                                + "  where SoftwareID=" + Data.getbSoftwareID()
                                + " and MasterAgentID=" + nMasterID + " and SiteID ="
                                + DBConnection.nSiteID);
                        sInformer.add(Data);
                    }
                    rs.close();
                }
            }
        }
        catch(Exception exe)
        {
            Discovery.logger.error("Exception in GetSWInformer" + exe.getMessage(), exe);
            return (sInformer);
        }
        finally
        {
            // The two closeAll calls split the resources so the connection is closed exactly once,
            // with the second statement.
            DBConnection.closeAll(null, rs, Stmt);
            DBConnection.closeAll(MySQLConn, null, Stmt1);
        }
        return (sInformer);
    }

    /**
     * Hands out at most one download (limit 1): lowest priority value first, then lowest
     * SoftwareID. Runs on the caller's connection and does not close it.
     */
    public static ArrayList<swInformer> GetSWInformerWithBandwidth(int nMasterID, Connection MySQLConn)
    {
        ArrayList<swInformer> sInformer = new ArrayList<swInformer>();
        Statement Stmt = null;
        Statement Stmt1 = null;
        ResultSet rs = null;
        int nTemp = 0;
        int nPatchid = 0;
        String workinghrs = "";
        String strSQL = "";

        try
        {
            if(nMasterID != -1)
            {
                Stmt = MySQLConn.createStatement();
                Stmt1 = MySQLConn.createStatement();
                // nTemp is 1 only while nProgressCount < nConfigCount. For example, 2 and 5 gives
                // 1, while 5 and 5 gives 0 and an empty list.
                if(nProgressCount < nConfigCount)
                    nTemp = 1;
                else
                    nTemp = 0;

                if(nTemp == 1)
                {
                    // Also requires the master agent ID to be a key in swInformerUpdateMap;
                    // otherwise no query runs.
                    if((!swInformerUpdateMap.isEmpty()) && (swInformerUpdateMap.containsKey(nMasterID)))
                    {
                        rs = Stmt.executeQuery("select  settingvalue from configsettings where settingkey ='WORKING_HOURS'");
                        if(rs.next())
                            workinghrs = rs.getString("settingvalue");
                        rs.close();
                        
                        // WORKING_HOURS is split on a comma into a start and end time. Inside that
                        // window the master agent's Bandwidth column is sent, otherwise
                        // NonWorkingHrBandwidth. A value without a comma makes workinghrsSplit[1]
                        // throw, which is logged and returns the empty list.
                        if(workinghrs.length() > 0)
                        {
                            String[] workinghrsSplit = workinghrs.split(",");


                            strSQL = "select sw.MasterAgentID as MasterAgentID, sw.FileName as FileName,"
                                    + " sw.Status as Status, sw.InProgress as InProgress, sw.SoftwareID as SoftwareID,"
                                    + " sw.SoftwareType as SoftwareType,sw.CheckSum as CheckSum, sw.retrycount as retrycount,"
                                    + " sw.patchid as patchid, case when current_time between '" + workinghrsSplit[0] + "' and '" +
                                    workinghrsSplit[1] + "' then Bandwidth else NonWorkingHrBandwidth end as BANDWIDTH"
                                    + " from swinformer sw ,masteragent ma where ma.masteragentid =sw.masteragentid and ma.siteid =sw.siteid "
                                    + "and sw.MasterAgentID=" + nMasterID + " and sw.Siteid=" + DBConnection.nSiteID + " and status =0 and Inprogress=0 "
                                    + "and retrycount<(select Settingvalue from configsettings where Settingkey='PATCH_DOWNLOAD_RETRIES') "
                                    + "order by sw.priority ," + "" + "sw.Softwareid limit 1";
                        }
                        else
                        {

                            // Without WORKING_HOURS, the working-hours Bandwidth column is used at
                            // all times.
                            strSQL = "select sw.MasterAgentID as MasterAgentID, sw.FileName as FileName,"
                                    + " sw.Status as Status, sw.InProgress as InProgress, sw.SoftwareID as SoftwareID,"
                                    + " sw.SoftwareType as SoftwareType,sw.CheckSum as CheckSum, sw.retrycount as retrycount,"
                                    + " sw.patchid as patchid, Bandwidth as BANDWIDTH"
                                    + " from swinformer sw ,masteragent ma where ma.masteragentid =sw.masteragentid and ma.siteid =sw.siteid "
                                    + "and sw.MasterAgentID=" + nMasterID + " and sw.Siteid=" + DBConnection.nSiteID + " and status =0 and Inprogress=0 "
                                    + "and retrycount<(select Settingvalue from configsettings where Settingkey='PATCH_DOWNLOAD_RETRIES') "
                                    + "order by sw.priority ," + "" + "sw.Softwareid limit 1";
                        }

                        rs = Stmt.executeQuery(strSQL);

                        if(rs.next())
                        {
                            swInformer Data = new swInformer();
                            Data.setnMasterAgentID(rs.getInt("MasterAgentID"));
                            Data.setnSystemID(0);
                            Data.setStrFileName(rs.getString("FileName"));
                            Data.setnStatus(rs.getInt("Status"));
                            Data.setnInProgress(rs.getInt("InProgress"));
                            Data.setbSoftwareID(rs.getInt("SoftwareID"));
                            Data.setnSoftwareType(rs.getInt("SoftwareType"));
                            nPatchid = rs.getInt("patchid");
                            // An empty stored checksum is computed from the repository file. If
                            // the file cannot be read, the method returns the empty list and
                            // leaves the row unmarked, so it will be picked again on the next
                            // call.
                            if((rs.getString("CheckSum").equalsIgnoreCase("")))
                            {
                                String strCheckSum = getCheckSum(rs.getString("FileName"), rs.getInt("SoftwareType"));
                                int nMasterAgentId = rs.getInt("MasterAgentID");
                                int nSoftwareid = rs.getInt("SoftwareID");

                                if(strCheckSum.isEmpty())
                                    return (sInformer);
                                else
                                {
                                    // The checksum is written unquoted; it is the decimal digits
                                    // of a CRC32, so SQL reads it as a number.
                                    Stmt1.execute("update swinformer set checksum=" + strCheckSum + " where MasterAgentID=" + nMasterAgentId + " and SoftwareID=" + nSoftwareid);
                                    Data.setStrCheckSum(strCheckSum);
                                }
                            }
                            else
                            {
                                Data.setStrCheckSum(rs.getString("CheckSum"));
                            }
                            int nRetry = rs.getInt("retrycount");
                            Data.setBandwidth((rs.getInt("BANDWIDTH")));
                            nRetry++;
                            // Marking the row in progress with one more retry is what stops the
                            // next call from returning the same file.
                            Stmt1.execute("Update swinformer set InProgress=1, retrycount=" + nRetry
                                    + ", starttime=now(), FinishedTime='0000-00-00 00:00:00'"
                                    + "  where SoftwareID=" + Data.getbSoftwareID()
                                    + " and MasterAgentID=" + nMasterID + " and SiteID ="
                                    + DBConnection.nSiteID);
                            // For a patch download, the patch job rows of every system mapped to
                            // this master agent are marked as master download started (100). Rows
                            // already downloaded (1) and rows in internal states 12, 6, -6, 5 or 4
                            // are skipped.
                            if(nPatchid != 0)
                            {
                                Stmt1.execute("Update Patch_jobdetails pjd inner join mappedagents mp "
                                        + " on mp.siteid=pjd.siteid and mp.systemid=pjd.systemid set pjd.starttime = now(),"
                                        + " pjd.IsMasterAgentDownload=100, pjd.finishtime='0000-00-00 00:00:00' ,  "
                                        + " pjd.status='Master agent started download.' where pjd.IsMasterAgentDownload!=1 "
                                        + " and mp.masteragentid=" + nMasterID + " and pjd.patchid =" + nPatchid
                                        + " and  pjd.siteid =" + DBConnection.nSiteID + " and pjd.internalstatus not in (12,6,-6,5,4)");
                            }

                            sInformer.add(Data);
                        }
                        rs.close();
                    }
                }
            }
        }
        catch(Exception exe)
        {
            Discovery.logger.error("Exception in GetSWInformerWithBandwidth" + exe.getMessage(), exe);
            return (sInformer);
        }
        finally
        {
            // Only the two statements are closed; the connection belongs to the caller.
            DBConnection.closeAll(null, rs, Stmt);
            DBConnection.closeStatement(Stmt1);
        }
        return sInformer;
    }

    @WebMethod(operationName = "InformSW")
    public int InformSW(@WebParam(name = "nMasterAgentID") int nMasterAgentID, @WebParam(name = "strFileName") String strFileName, @WebParam(name = "nSystemID") int nSystemID, @WebParam(name = "nSoftwareType") int nSoftwareType)
    {
        Connection MySQLConn = null;
        PreparedStatement Stmt = null;
        ResultSet rs = null;
        int nSoftwareID = -1;
        String strCheckSum;
        try
        {
            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            int Patchid = 0;
            
            // A file name with a backslash is read as updateid\file. The part before the first
            // backslash, e.g. U1 in U1\pkg.cab, looks up patch_details for the patch ID; otherwise
            // Patchid stays 0.
            if((strFileName.contains("\\")))
            {
                String[] strTemp = strFileName.split("\\\\");
                Stmt = MySQLConn.prepareStatement("select patchid as patchid from patch_details where updateid = ?");
                Stmt.setString(1, strTemp[0]);
                rs = Stmt.executeQuery();
                if(rs.next())
                {
                    Patchid = rs.getInt("patchid");
                }
                rs.close();
                Stmt.close();
            }
            // The checksum is computed before the lookup. An unreadable file gives an empty
            // string, which is then stored as the checksum.
            strCheckSum = getCheckSum(strFileName, nSoftwareType);
            String strSQL = "Select SoftwareID from swinformer where MasterAgentID=" + nMasterAgentID + " and FileName=? and SoftwareType=" + nSoftwareType + " and SiteID = " + DBConnection.nSiteID;
            Stmt = MySQLConn.prepareStatement(strSQL);
            Stmt.setString(1, strFileName);
            rs = Stmt.executeQuery();

            if(rs.next())
                nSoftwareID = rs.getInt("SoftwareID");

            rs.close();
            Stmt.close();
            // A new file gets a fresh swinformer row with priority 1000, and its generated
            // SoftwareID is returned at once; finally still closes everything.
            if(nSoftwareID == -1)
            {
                strSQL = "Insert into swinformer (MasterAgentID, Patchid, FileName, SoftwareType, CheckSum, Priority, SiteID) Values (" + nMasterAgentID + ",'" + Patchid + "',?," + nSoftwareType + ", ?," + "1000" + ", ?)";
                Stmt = MySQLConn.prepareStatement(strSQL, Statement.RETURN_GENERATED_KEYS);
                Stmt.setString(1, strFileName);
                Stmt.setString(2, String.valueOf(strCheckSum));
                Stmt.setInt(3, DBConnection.nSiteID);
                Stmt.execute();
                rs = Stmt.getGeneratedKeys();

                if(rs.next())
                    nSoftwareID = rs.getInt(1);
                rs.close();
                return nSoftwareID;
            }

            // An existing row is only reset for a new download in these cases: type 1 without a
            // patch ID, type 0 for the two named agent packages, types 2 and 3, or system ID -2.
            // Any other existing row is left as it is, and its SoftwareID is returned.
            if((nSoftwareType == 1 && Patchid == 0) || (nSoftwareType == 0 && strFileName.equalsIgnoreCase("MiviVikAgent-4.0-Setup.exe")) || (nSoftwareType == 0 && strFileName.equalsIgnoreCase("MiviVikAgent.zip")) || nSoftwareType == 2 || nSoftwareType == 3 || nSystemID == -2)
            {
                // System ID -2 resets the row even when the checksum is unchanged. The other cases
                // reset it only when the checksum changed. Both skip rows currently in progress,
                // and a reset also zeroes RetryCount and Status.
                if(nSystemID == -2)
                {
                    Stmt = MySQLConn.prepareStatement("Update swinformer set Status=0, InProgress=0, RetryCount=0, Priority=1000, Patchid='" + Patchid + "'" + ", CheckSum=? where InProgress=0 and SoftwareID=" + nSoftwareID + " and SiteID = " + DBConnection.nSiteID);
                    Stmt.setString(1, String.valueOf(strCheckSum));
                    Stmt.executeUpdate();
                }
                else
                {
                    //IF checksum is updated then reset the retry count
                    Stmt = MySQLConn.prepareStatement("Update swinformer set Status=0, InProgress=0, RetryCount=0, Priority=1000, Patchid='" + Patchid + "'" + ", CheckSum=? where InProgress=0 and Checksum!=? and SoftwareID=" + nSoftwareID + " and SiteID = " + DBConnection.nSiteID);
                    Stmt.setString(1, String.valueOf(strCheckSum));
                    Stmt.setString(2, String.valueOf(strCheckSum));
                    Stmt.executeUpdate();
                }
            }
        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in InformSW" + e.getMessage(), e);
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }
        // -1 means neither the lookup nor the insert produced an ID, or an exception occurred
        // before either did.
        return nSoftwareID;
    }

    //Robot sends the update on software deployment status
    @WebMethod(operationName = "UpdateSWInformer")
    @Oneway
    public void UpdateSWInformer(@WebParam(name = "nMasterAgentID") int nMasterAgentID, @WebParam(name = "nSoftwareID") int nSoftwareID, @WebParam(name = "nStatus") int nStatus)
    {
        Connection MySQLConn = null;
        Statement Stmt = null;
        ResultSet rs = null;
        int nPatchid = 0;
        int nStatuscount = -1;
        int nFlag = -1;
        String statusdescription = "";
        try
        {
            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            Stmt = MySQLConn.createStatement();
            // Ends the download for this file: InProgress goes back to 0 and the reported status
            // and FinishedTime are stored.
            Stmt.execute("Update SWInformer set InProgress=0"
                    + ", Status=" + nStatus + ", FinishedTime=now() where SoftwareID="
                    + nSoftwareID + " and MasterAgentID=" + nMasterAgentID + " and SiteID ="
                    + DBConnection.nSiteID);
            // The same statement runs both the update and this select. Executing again is what
            // closes any earlier result.
            rs = Stmt.executeQuery("Select Patchid as Patchid from SWInformer where SoftwareID="
                    + nSoftwareID + " and MasterAgentID=" + nMasterAgentID + " and SiteID ="
                    + DBConnection.nSiteID);
            if(rs.next())
            {
                nPatchid = rs.getInt("Patchid");
            }
            rs.close();
            // For a patch, nFlag ends as 1 only when every swinformer row of this patch and master
            // agent has status 1. Once a row is not 1, it stays 0 for good. For example, statuses
            // 1, 0, 1 give 0, and no rows leave -1.
            if(nPatchid != 0)
            {
                rs = Stmt.executeQuery("select if(status =1,1,0) from swinformer where masteragentid="
                        + nMasterAgentID + " and patchid=" + nPatchid + " and SiteID ="
                        + DBConnection.nSiteID);
                while(rs.next())
                {
                    nStatuscount = rs.getInt(1);
                    if(nStatuscount == 1)
                    {
                        if(nFlag != 0)
                            nFlag = 1;
                    }
                    else
                    {
                        if(nFlag != 0)
                            nFlag = 0;
                    }
                }
                rs.close();
                // Patch job rows are updated when every file of the patch has succeeded, or at
                // once for a failed report. A single failed file therefore marks the patch's
                // master download failed, with nStatus written into ismasteragentdownload.
                if(nFlag == 1 || nStatus != 1)
                {
                    if(nStatus == 1)
                        statusdescription = "Master agent download success.";
                    else
                        statusdescription = "Master agent download failed.";


                    Stmt.execute("Update Patch_jobdetails pjd "
                            + "inner join mappedagents mp "
                            + "on  pjd.siteid=mp.siteid "
                            + "and pjd.systemid=mp.systemid "
                            + " set pjd.finishtime = now() "
                            + ", pjd.ismasteragentdownload = " + nStatus + " "
                            + ",pjd.status='" + statusdescription + "' "
                            + "where pjd.ismasteragentdownload!=1  "
                            + "and mp.masteragentid=" + nMasterAgentID + " "
                            + "and pjd.patchid =" + nPatchid + " "
                            + "and pjd.siteid =" + DBConnection.nSiteID + " "
                            + "and pjd.internalstatus not in (12,6,-6,5,4) ");

                }
            }
        }
        catch(Exception e)
        {
            Discovery.logger.error("UpdateSWInformer ::" + e.getMessage(), e);
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }
    }

    @WebMethod(operationName = "SoftwareDownloadStatus")
    public int SoftwareDownloadStatus(@WebParam(name = "nMasterAgentID") int nMasterAgentID, @WebParam(name = "nSoftwareID") int nSoftwareID)
    {
        Connection MySQLConn = null;
        Statement Stmt = null;
        ResultSet rs = null;
        // Stays -1 when no row matches; a query failure also returns -1.
        int nStatus = -1;
        try
        {

            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            Stmt = MySQLConn.createStatement();

            rs = Stmt.executeQuery("Select Status from SWInformer where SoftwareID="
                    + nSoftwareID + " and MasterAgentID=" + nMasterAgentID + " and SiteID ="
                    + DBConnection.nSiteID);
            if(rs.next())
            {
                nStatus = rs.getInt("Status");
            }
            rs.close();
        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in InformSW" + e.getMessage(), e);
            return -1;
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }
        return nStatus;
    }

    //used to get the CRC32 check sum of a package in the repository
    public static String getCheckSum(String strFileName, int nSoftwareType)
    {
        // The repository root is chosen by software type. Types 0, 2 and 3 use the software
        // repository path and type 1 the SyroTra path, and the value Local means the install path.
        // Any other type leaves FilePath empty, so exists() is false and an empty string is
        // returned.
        String FilePath = "";
        try
        {
            DBConnection DB = new DBConnection();
            // Both loaders run before the static SyroTraPath and SoftwareRepositoryPath fields are
            // read below.
            DB.getSyroTraPath();
            DB.getSoftwareRepositoryPath();

            if((DBConnection.SoftwareRepositoryPath.equalsIgnoreCase("Local")) && ((nSoftwareType == 0) || (nSoftwareType == 2) || (nSoftwareType == 3)))
            {
                FilePath = DBConnection.installedPath;
                FilePath = FilePath.concat("\\ExternalWar\\SoftwareRepository.war\\");
                FilePath = FilePath.concat(strFileName);
                System.out.println(FilePath);
            }

            else if(!(DBConnection.SoftwareRepositoryPath.equalsIgnoreCase("Local")) && ((nSoftwareType == 0) || (nSoftwareType == 2) || (nSoftwareType == 3)))
            {
                FilePath = DBConnection.SoftwareRepositoryPath;
                FilePath = FilePath.concat("\\ExternalWar\\SoftwareRepository.war\\");
                FilePath = FilePath.concat(strFileName);
                System.out.println(FilePath);
            }
            // This is a separate if chain, but its conditions require type 1 while the chain above
            // requires types 0, 2 or 3, so at most one chain sets the path.
            if((DBConnection.SyroTraPath.equalsIgnoreCase("Local")) && (nSoftwareType == 1))
            {
                FilePath = DBConnection.installedPath;
                FilePath = FilePath.concat("\\ExternalWar\\SyroTra.war\\");
                FilePath = FilePath.concat(strFileName);
                System.out.println(FilePath);
            }
            else if(!(DBConnection.SyroTraPath.equalsIgnoreCase("Local")) && nSoftwareType == 1)
            {
                FilePath = DBConnection.SyroTraPath;
                FilePath = FilePath.concat("\\ExternalWar\\SyroTra.war\\");
                FilePath = FilePath.concat(strFileName);
                System.out.println(FilePath);
            }

            // A missing file yields an empty string, which callers take as "no checksum".
            File fp = new File(FilePath);
            if(!fp.exists())
                return "";

            // The file is read one byte at a time through the CRC32 stream, and the buffer keeps
            // those single-byte reads cheap. Closing the outer stream in try-with-resources also
            // closes the checked and file streams.
            FileInputStream file = new FileInputStream(FilePath);
            CheckedInputStream check = new CheckedInputStream(file, new CRC32());
            try(BufferedInputStream in = new BufferedInputStream(check))
            {
                while(in.read() != -1)
                {
                    //Read file
                }
            }
            // The CRC32 value is an unsigned 32-bit number held in a long, so the result is a
            // decimal from 0 to 4294967295.
            return new Long(check.getChecksum().getValue()).toString();
        }
        catch(Exception e)
        {
            // Errors go to standard output and give the same empty result as a missing file.
            System.out.print(e);
        }
        return "";
    }

    @Deprecated
    @WebMethod(operationName = "SoftwareMeterUpdateStatusRecord")
    public int SoftwareMeterUpdateStatusRecord(@WebParam(name = "nProfileID") int nProfileID, @WebParam(name = "nSystemID") int nSystemID, @WebParam(name = "nStatus") int nStatus, @WebParam(name = "nRegistration") int nRegistration)
    {
        String strSQL = new String();
        Connection MySQLConn = null;
        Statement Stmt = null;

        try
        {
            // nRegistration 1 updates the registration column and any other value the
            // unregistration column. With profile ID 0 the SQL string stays empty.
            if(nProfileID != 0)
            {
                if(nRegistration == 1)
                    strSQL = "update softwaremeterstatusrecord set MofRegistrationStatus = " + nStatus + " where SystemID = " + nSystemID + " and  profileid = " + nProfileID + " and SiteID =" + DBConnection.nSiteID;
                else
                    strSQL = "update softwaremeterstatusrecord set MofUnRegistrationStatus = " + nStatus + " where SystemID = " + nSystemID + " and profileid = " + nProfileID + " and SiteID =" + DBConnection.nSiteID;
            }

            DBConnection DB = new DBConnection();
            MySQLConn = DB.getConnection();
            Stmt = MySQLConn.createStatement();
            Stmt.executeUpdate(strSQL);
        }
        catch(Exception exe)
        {
            Discovery.logger.error("Exception in SoftwareMeterUpdateStatusRecord" + exe.getMessage(), exe);
            return 1;
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, null, Stmt);
        }
        // Returns 1 on both the success and the exception path.
        return 1;
    }

    //used for getting the uninstall string for an installed application
    @WebMethod(operationName = "GetNonMSIInfo")
    public String GetNonMSIInfo(@WebParam(name = "nSystemID") int nSystemID, @WebParam(name = "strApplicationName") String strApplicationName, @WebParam(name = "strApplicationVersion") String strApplicationVersion)
    {
        String strQuery = "";
        String strRet = "";
        Connection dbConnection = null;
        PreparedStatement dbStatement = null;
        ResultSet dbResultSet = null;
        Discovery.logger.trace("GetNonMSIInfo:: Start for Application : " + strApplicationName + " Version : " + strApplicationVersion);

        try
        {
            dbConnection = new DBConnection().getConnection();
            if(dbConnection == null)
            {
                Discovery.logger.error("GetNonMSIInfo:: Failed to get the Database connection!!!");
                return null;
            }

            // Finds the uninstall string of a non-patch application on the system, matched by
            // exact description and a version containing the given text. Version 2.1 becomes
            // %2.1%, which also matches 12.10.
            strQuery = "select uninstallstring as OutputValue";
            strQuery = strQuery + " from installedapps apps, softwaremaster swmaster";
            strQuery = strQuery + " where apps.systemid = " + nSystemID;
            strQuery = strQuery + " and apps.code = swmaster.code";
            strQuery = strQuery + " and issoftwarepatch = 0";
            strQuery = strQuery + " and swmaster.description = ?";
            strQuery = strQuery + " and apps.version like ?";

            dbStatement = dbConnection.prepareStatement(strQuery);
            dbStatement.setString(1, strApplicationName);
            dbStatement.setString(2, "%" + strApplicationVersion + "%");

            dbResultSet = dbStatement.executeQuery();
            // Only the first matching row is used. No match gives an empty string, while a missing
            // connection or an exception gives null.
            if(dbResultSet.next())
                strRet = dbResultSet.getString("OutputValue");
            dbResultSet.close();
        }
        catch(Exception excep)
        {
            Discovery.logger.error("GetNonMSIInfo:: Exception Caught in getting Uninstall String. Exception : " + excep);
            return null;
        }
        finally
        {
            DBConnection.closeAll(dbConnection, dbResultSet, dbStatement);
        }
        return strRet;
    }

    //to check the agent jobs(probe jobs, patch jobs), upgrade, inventory, vnc and master agent.
    @WebMethod(operationName = "AgentJobsCheck")
    @Deprecated
    public AgentJobs AgentJobsCheck(@WebParam(name = "nSystemID") int nSystemID, @WebParam(name = "strAgentVersion") String strAgentVersion, @WebParam(name = "nMasterAgentID") int nMasterAgentID, @WebParam(name = "nDownloadFetchingRequired") int nDownloadFetchingRequired, @WebParam(name = "nPatchFetchingRequired") int nPatchFetchingRequired)
    {
        Connection conn = null;
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        long lJobtypeID;
        String strSQLTemp;
        AgentJobs jobCheck = new AgentJobs();
        JobData Job = null;

        try
        {
            DBConnection DB = new DBConnection();
            conn = DB.getConnection();
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            jobCheck.jobData = new ArrayList<JobData>();
            String strSQL;
            String strPathName = "";
            String strDisplayName = "";
            int nVncSettingStatus = 1;
            // Jobs are read only when either map holds the system as a key; unlike GetJobs, the
            // key is not removed. At most two new jobs are taken, in priority order, excluding the
            // prevented types.
            if(((PrimaryPatchProcessingMap.size() > 0 && PrimaryPatchProcessingMap.containsKey(nSystemID)) || (PrimaryJobProcesingHashMap.size() > 0 && PrimaryJobProcesingHashMap.containsKey(nSystemID))))
            {
                strSQL = "SELECT " + " jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,j.JobID, j.JobTypeID,"
                        + " jtm.DCType as DCType, j.JobPriority, " + "group_concat(p.monitoringid) as InventoryTypes FROM jobdetails j, "
                        + " jobtypemaster jtm, probescheduledetail p " + " where j.SiteID = " + DBConnection.nSiteID
                        + " and jtm.jobtypeid = j.JobTypeID and j.status=0 and p.ProbeSchedulerID=j.Jobid "
                        + "and p.Tasktypeid=3 and p.MonitoringID != 4 and j.systemid= " + nSystemID + " "
                        + "and j.JobTypeID not in (" + strPreventAgentJobs + ") "
                        + "group by p.ProbeSchedulerID order by j.JobPriority limit 2";

                rs = stmt.executeQuery(strSQL);
                while(rs.next())
                {
                    lJobtypeID = rs.getLong("JobTypeID");
                    // While the agent already has patch fetching under way, job types 10025, 10027
                    // and 10037 are skipped. Because of limit 2, this can return fewer than two
                    // jobs even when more are pending.
                    if(((lJobtypeID == 10025) || (lJobtypeID == 10027) || (lJobtypeID == 10037)) && (nPatchFetchingRequired >= 1))
                    {
                        continue;
                    }
                    else
                    {
                        Job = new JobData();
                        Job.setLJobID(rs.getLong("JobID"));
                        Job.setLJobTypeID(lJobtypeID);
                        Job.setLDCType(rs.getLong("DCType"));
                        Job.setLPriority(rs.getLong("JobPriority"));
                        // Column 6 is the group_concat of the schedule rows' monitoring IDs: the
                        // job's inventory types as a comma list.
                        Job.setStrInventoryTypes(rs.getString(6));
                        Discovery.logger.trace("AgentJobsCheck::: Priority --  " + Job.getLPriority());
                        Discovery.logger.trace("AgentJobsCheck::: InventoryTypes --  " + Job.getStrInventoryTypes());
                        long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                        // WMI install and script jobs also join jobsmaster to send the remaining
                        // retries, MaxRetryCount minus the job's RetryCount; 3 and 1 give 2. They
                        // also send the scheduled type.
                        if(lJobtypeID == WMI_SOFTWARE_INSTALL || lJobtypeID == WMI_SCRIPT_EXECUTION)
                        {
                            strSQLTemp = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes , (jm.MaxRetryCount - jd.RetryCount) AS RetryRemaining, jm.JobScheduledType" + " FROM jobdetails jd, jobsmasterlookup jml,jobtypedetail jtl,jobsmaster jm" + " where jd.SchedularID = jml.SchedularID " + " and jtl.jobparamid = jml.jobparamid and jtl.jobtypeid = jd.jobtypeid and jd.SiteID = jml.SiteID" + " and  jm.schedularid = jd.schedularid and  jm.siteid = jd.siteid and jd.SiteID = " + DBConnection.nSiteID + " and jd.jobid = " + Job.getLJobID() + " and jd.jobtypeid = " + Job.getLJobTypeID();
                        }
                        else
                        {
                            strSQLTemp = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes" + " FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl" + " where j.jobid = " + Job.getLJobID() + " and j.SchedularID = jml.SchedularID " + " and jtl.jobparamid = jml.jobparamid " + " and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID;
                        }

                        // The TaskID filter uses alias jd or j to match the query chosen above; a
                        // mismatched alias would fail the query.
                        if(lConsiderTaskID != 0)
                            strSQLTemp = strSQLTemp + ((lJobtypeID == WMI_SOFTWARE_INSTALL || lJobtypeID == WMI_SCRIPT_EXECUTION) ? " and (jd.TaskID = jml.TaskID or jml.TaskID =0) " : " and (j.TaskID = jml.TaskID or jml.TaskID =0) ");

                        strSQLTemp = strSQLTemp + " order by jml.JobParamID";

                        rs1 = stmt1.executeQuery(strSQLTemp);
                        while(rs1.next())
                        {
                            JobParamValues JobParam = new JobParamValues();
                            JobParam.setLParamID(rs1.getLong("JobParamID"));
                            JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                            JobParam.setStrParamNames(rs1.getString("ParamNames"));
                            JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                            Job.setVecJobParams(JobParam);
                            if(lJobtypeID == WMI_SOFTWARE_INSTALL || lJobtypeID == WMI_SCRIPT_EXECUTION)
                            {
                                Job.setnRetryRemaining(rs1.getInt("RetryRemaining"));
                                Job.setnJobScheduledType(rs1.getInt("JobScheduledType"));
                            }
                        }
                        rs1.close();
                        jobCheck.jobData.add(Job);
                    }
                }
                rs.close();
            }

            JobUtil objUtil = new JobUtil();
            String strAgentType = "windows";
            // The type is fixed to windows here, so a Linux agent calling this path is checked
            // against the Windows installer.
            if(objUtil.upgradeCheckAgent(nSystemID, strAgentVersion, strAgentType, conn) > 0)
            {
                jobCheck.setIsAgentUpgradeReq(1);
                Discovery.logger.info("Agent upgrade is required for the SystemID" + nSystemID);
                jobCheck.setStrAgentInstllerName(strWindowsAgentInstallerName);
            }
            else
                jobCheck.setIsAgentUpgradeReq(0);
            jobCheck.sysNode = new Node();

            if((Inventory.InventoryQueue.size() > 0) && (Inventory.InventoryQueue.containsKey(nSystemID)))
            {
                jobCheck.sysNode.setNSystemID(nSystemID);
                String strTemp = (String) Inventory.InventoryQueue.get(nSystemID);
                // Inventory queue values have the form deviceID$categoryID%types. For example,
                // "5$2%1,3" gives device 5, category 2 and types "1,3". A value missing $ or %
                // throws, and the call returns null.
                jobCheck.sysNode.setNDeviceID(Integer.parseInt(strTemp.substring(0, strTemp.indexOf("$"))));
                jobCheck.sysNode.setnDeviceCategoryID(Integer.parseInt(strTemp.substring(strTemp.indexOf("$") + 1, strTemp.indexOf("%"))));
                jobCheck.sysNode.setStrInventoryTypes(strTemp.substring(strTemp.indexOf("%") + 1, strTemp.length()));

            }
            else
            {
                jobCheck.sysNode.setNSystemID(nSystemID);
                jobCheck.sysNode.setNDeviceID(-1);
                jobCheck.sysNode.setnDeviceCategoryID(-1);
                jobCheck.sysNode.setStrInventoryTypes("");
            }

            // Timer settings come from entry 1 of Configuration.timers. The ping interval is
            // overwritten per system, and defaults to "900" when the system has no
            // pingcollectiondetails row.
            jobCheck.timers = (AgentTimers) Configuration.timers.get(1);

            strSQL = "select PingCollectionPollInterval as 'PingPollInterval' from "
                    + "pingcollectiondetails where systemid = " + nSystemID
                    + " and siteid = " + DBConnection.nSiteID;

            rs = stmt.executeQuery(strSQL);
            if(rs.next())
            {
                jobCheck.timers.setPingCollectionPollInterval(rs.getString("PingPollInterval"));
            }
            else
            {
                jobCheck.timers.setPingCollectionPollInterval("900");
            }
            rs.close();

            strSQL = "select PathName as 'InstalledPath', DisplayName as 'DisplayName',"
                    + " VncSettingStatus as 'VncSettingStatus' from service "
                    + " s, imsagentvncinfo i "
                    + "where Name like '%vnc%' and pathname like '%ultravnc%' "
                    + "and s.systemid=i.systemid and i.siteid=s.siteid and s.systemid="
                    + nSystemID + " and s.siteid=" + DBConnection.nSiteID;

            // rs was closed just above, so stmt can run this query.
            rs1 = stmt.executeQuery(strSQL);
            if(rs1.next())
            {
                strPathName = rs1.getString("InstalledPath");
                nVncSettingStatus = rs1.getInt("VncSettingStatus");
                strDisplayName = rs1.getString("DisplayName");
                if(strPathName.length() > 0)
                {
                    // The installed path is cut at its last backslash to leave the directory,
                    // skipping a leading quote. A quoted C:\VNC\vnc.exe becomes C:\VNC. A
                    // non-empty path without a backslash makes substring throw, so the call
                    // returns null.
                    if(strPathName.startsWith("\""))
                    {
                        strPathName = strPathName.substring(1, strPathName.lastIndexOf("\\"));
                    }
                    else
                    {
                        strPathName = strPathName.substring(0, strPathName.lastIndexOf("\\"));
                    }
                }
                jobCheck.timers.setStrInstalledPathVnc(strPathName);
                jobCheck.timers.setnVncSettingStatus(nVncSettingStatus);
                jobCheck.timers.setStrDisplayName(strDisplayName);
            }
            else
            {
                jobCheck.timers.setStrInstalledPathVnc("");
                jobCheck.timers.setnVncSettingStatus(1);
                jobCheck.timers.setStrDisplayName("");
            }
            rs1.close();

            // Downloads are offered only when the agent reports none under way and the system has
            // a row in both mappedagents and masteragent, that is, it is itself a master agent.
            if(nDownloadFetchingRequired < 1)
            {
                //Checks if it is a MasterAgent
                String strSQLTemp1 = "select count(*) as outputValue "
                        + "from mappedagents mp, masteragent ma where ma.masteragentid=mp.masteragentid "
                        + "and ma.systemid=mp.systemid and mp.siteId= ma.siteid and  mp.systemid="
                        + nSystemID + " and mp.siteID =" + DBConnection.nSiteID;
                rs = stmt.executeQuery(strSQLTemp1);

                if(rs.next())
                {
                    if(rs.getInt("outputValue") > 0)
                    {
                        Discovery.logger.info("Its MasterAgent or Standalone Agent so proceeding for MasterAgent ID--" + nMasterAgentID + " and SystemID" + nSystemID);
                        jobCheck.downInform = GetSWInformerWithBandwidth(nMasterAgentID, conn);
                    }
                }
                rs.close();
            }
            // Both helpers get this method's connection, which finally closes. Bandwidth is looked
            // up with profile ID 0 on this path.
            jobCheck.setnMasterReset(objUtil.checkMasterAgentChange(conn, nSystemID));

            //Master agent bandwidth 
            jobCheck.setnAgentBandwidth(objUtil.GetAgentBandwidth(conn, nMasterAgentID, 0));

        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in AgentJobsCheck " + e.getMessage(), e);
            // Any failure drops the partly built reply and returns null.
            return null;
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(conn, rs1, stmt1);
        }
        return jobCheck;
    }

    @WebMethod(operationName = "TaskAgentJobsCheck")
    public AgentJobs TaskAgentJobsCheck(@WebParam(name = "nSystemID") int nSystemID, @WebParam(name = "nJobType") int nJobType)
    {
        Connection conn = null;
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        long lJobtypeID;
        String strSQLTemp;
        AgentJobs jobCheck = new AgentJobs();
        JobData Job = null;
        jobCheck.jobData = new ArrayList<JobData>();
        jobCheck.sysNode = new Node();
        try
        {
            String strJobTypeID = "";
            // Only job type 5 is supported, covering job types 10019 and 10058. Any other value
            // returns an AgentJobs with an empty job list and an unset Node.
            if (nJobType == 5)
            {
                strJobTypeID = "10019, 10058";
            }
            else
            {
                Discovery.logger.trace("TaskAgentJobsCheck::: Job type not supported");
                return jobCheck;
            }

            DBConnection DB = new DBConnection();
            conn = DB.getConnection();
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            String strSQL;
            // No limit here: every new job of those types for this system and probe is returned,
            // in priority order. Both types are in strPreventAgentJobs, so the other fetch paths
            // never send them.
            strSQL = "SELECT  jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID, j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, "
                   + "group_concat(p.monitoringid) as InventoryTypes FROM jobdetails j, jobtypemaster jtm, probescheduledetail p "
                   + "WHERE j.SiteID = " + DBConnection.nSiteID + " and jtm.jobtypeid = j.JobTypeID and j.status = 0 "
                   + "and p.ProbeSchedulerID = j.Jobid and p.Tasktypeid=3 and p.MonitoringID != 4 "
                   + "and j.systemid = " + nSystemID + " and p.ProbeID = " + DBConnection.nProbeID + " "
                   + "and j.JobTypeID in (" + strJobTypeID + ") group by p.ProbeSchedulerID "
                   + "order by j.JobPriority;";

            rs = stmt.executeQuery(strSQL);
            while(rs.next())
            {
                lJobtypeID = rs.getLong("JobTypeID");
                Job = new JobData();
                Job.setLJobID(rs.getLong("JobID"));
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                Job.setLPriority(rs.getLong("JobPriority"));
                Job.setStrInventoryTypes(rs.getString(6));
                Discovery.logger.trace("TaskAgentJobsCheck::: Priority --  " + Job.getLPriority());
                long lConsiderTaskID = rs.getLong("ConsiderTaskID");

                if (lConsiderTaskID == 0)
                {
                    strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + "and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                else
                {
                    strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + " and (j.TaskID = jml.TaskID or jml.TaskID =0)"
                            + " and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                rs1 = stmt1.executeQuery(strSQLTemp);
                while(rs1.next())
                {
                    JobParamValues JobParam = new JobParamValues();
                    JobParam.setLParamID(rs1.getLong("JobParamID"));
                    JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                    JobParam.setStrParamNames(rs1.getString("ParamNames"));
                    JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                    Job.setVecJobParams(JobParam);
                }
                rs1.close();
                jobCheck.jobData.add(Job);
            }
            rs.close();

            // Device and category come from inventorymaster, not the inventory queue. The node's
            // inventory types are empty either way.
            strSQL = "select deviceID as deviceID, OriginaldevicecategoryID as OriginaldevicecategoryID from "
                   + "inventorymaster where siteID = " + DBConnection.nSiteID + " and systemID = " + nSystemID + ";";

            rs = stmt.executeQuery(strSQL);
            if(rs.next())
            {
                jobCheck.sysNode.setNSystemID(nSystemID);
                jobCheck.sysNode.setNDeviceID(rs.getInt("deviceID"));
                jobCheck.sysNode.setnDeviceCategoryID(rs.getInt("OriginaldevicecategoryID"));
                jobCheck.sysNode.setStrInventoryTypes("");
            }
            else
            {
                jobCheck.sysNode.setNSystemID(nSystemID);
                jobCheck.sysNode.setNDeviceID(-1);
                jobCheck.sysNode.setnDeviceCategoryID(-1);
                jobCheck.sysNode.setStrInventoryTypes("");
            }
            rs.close();
        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in TaskAgentJobsCheck " + e.getMessage(), e);
            return null;
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(conn, rs1, stmt1);
        }
        return jobCheck;
    }

    //used to get master agent jobs
    @WebMethod(operationName = "GetMasterAgentJobs")
    public AgentJobs GetMasterAgentJobs(@WebParam(name = "nMasterAgentID") int nMasterAgentID, @WebParam(name = "nSystemID") int nSystemID)
    {
        Connection conn = null;
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        long lJobtypeID;
        long lConsiderTaskID;
        String strSQL, strSQLTemp;

        AgentJobs objMasterJobs = new AgentJobs();
        JobData Job;

        try
        {
            DBConnection DB = new DBConnection();
            conn = DB.getConnection();
            stmt = conn.createStatement();
            objMasterJobs.jobData = new ArrayList<JobData>();

            // Step one: master agent job types for systems already up (SystemStatus 1) and mapped
            // to this master agent are marked successful as "System already up".
            strSQL = "update jobdetails j, jobtypemaster jtm, probescheduledetail p, "
                    + "inventorymaster inv, mappedagents ma set j.status ="
                    + JOB_STATUS_SUCCESS + ", "
                    + "j.StatusDescription = 'System already up',"
                    + "j.FinishedTime=now() "
                    + " where j.SiteID = inv.siteid and j.SystemID = inv.SystemID and j.SiteID = ma.SiteID "
                    + "and j.SystemID = ma.SystemID and jtm.jobtypeid = j.JobTypeID "
                    + "and p.ProbeSchedulerID=j.Jobid and j.SiteID = " + DBConnection.nSiteID + " and j.status != "
                    + JOB_STATUS_SUCCESS + " and inv.SystemStatus = 1 "
                    + "and p.Tasktypeid = 3 and j.JobTypeID in (" + strMasterAgentJobs + ") and ma.MasterAgentID = "
                    + nMasterAgentID + " and p.ProbeID = " + DBConnection.nProbeID;

            stmt.executeUpdate(strSQL);

            // Step two: the schedule rows of those now-successful jobs are deleted. Both steps run
            // before the select, so it only sees jobs for systems still down.
            strSQL = "delete p from jobdetails j, jobtypemaster jtm, probescheduledetail p, "
                    + " mappedagents ma "
                    + "where  j.SiteID = ma.SiteID "
                    + "and j.SystemID = ma.SystemID and jtm.jobtypeid = j.JobTypeID "
                    + "and p.ProbeSchedulerID=j.Jobid and j.SiteID = " + DBConnection.nSiteID + " and j.status = "
                    + JOB_STATUS_SUCCESS + " "
                    + "and p.Tasktypeid = 3 and j.JobTypeID in (" + strMasterAgentJobs + ") and ma.MasterAgentID = "
                    + nMasterAgentID + " and p.ProbeID = " + DBConnection.nProbeID;

            stmt.executeUpdate(strSQL);

            // Step three: up to 25 new jobs for down systems (SystemStatus 0) mapped to this
            // master agent, excluding the caller's own system, in priority order.
            strSQL = "SELECT  jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID, j.JobID, j.JobTypeID, jtm.DCType as DCType,"
                    + " j.JobPriority, j.SystemID FROM jobdetails j, "
                    + "jobtypemaster jtm, probescheduledetail p, inventorymaster inv, mappedagents ma "
                    + "where j.SiteID = inv.siteid and j.SystemID = inv.SystemID "
                    + "and j.SiteID = ma.SiteID "
                    + "and j.SystemID = ma.SystemID and jtm.jobtypeid = j.JobTypeID "
                    + "and p.ProbeSchedulerID=j.Jobid and j.SiteID = " + DBConnection.nSiteID + " and j.status = " + JOB_STATUS_NEW + " and "
                    + "inv.SystemStatus = 0 and p.Tasktypeid = 3 and j.JobTypeID in (" + strMasterAgentJobs + ")"
                    + " and ma.MasterAgentID = " + nMasterAgentID + " and ma.SystemID != " + nSystemID + " "
                    + "and p.ProbeID = " + DBConnection.nProbeID + " "
                    + "order by j.JobPriority limit 25";

            rs = stmt.executeQuery(strSQL);

            while(rs.next())
            {
                lJobtypeID = rs.getLong("JobTypeID");
                lConsiderTaskID = rs.getLong("ConsiderTaskID");
                Job = new JobData();
                Job.setLJobID(rs.getLong("JobID"));
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                Job.setLPriority(rs.getLong("JobPriority"));

                if (lConsiderTaskID == 0)
                {
                    strSQLTemp = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + "and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                else
                {
                    strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + " and (j.TaskID = jml.TaskID or jml.TaskID =0)"
                            + " and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                // The parameter statement is created on first use, so no job means no second
                // statement; closeAll is given the null.
                if(stmt1 == null)
                    stmt1 = conn.createStatement();
                rs1 = stmt1.executeQuery(strSQLTemp);
                while(rs1.next())
                {
                    JobParamValues JobParam = new JobParamValues();
                    JobParam.setLParamID(rs1.getLong("JobParamID"));
                    JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                    JobParam.setStrParamNames(rs1.getString("ParamNames"));
                    JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                    Job.setVecJobParams(JobParam);
                }
                rs1.close();
                objMasterJobs.jobData.add(Job);
            }

            rs.close();
        }
        catch(Exception e)
        {
            Discovery.logger.error("GetMasterAgentJobs:: (--Caught Exception--) Desc: " + e.getMessage(), e);
            return null;
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(conn, rs1, stmt1);
        }
        return objMasterJobs;
    }
    
    //getting the subscription and proxy profile mapped to the system
    void getSubscriptionProfile(Connection MySQLConn, int nSystemID, SubscriptionAccount objSubAccount, ServerInfo objProxydetails)
    {
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // Reads the system's subscription and proxy profile IDs. A value of 0 or a missing row
            // skips that profile, leaving the caller's object untouched.
            int nSubProfileID = 0, nProxyProfileID = 0;
            stmt = MySQLConn.createStatement();
            String strSQL = String.format("SELECT SubProfileID, ProxyProfileID FROM pm_mappedostype WHERE SiteID = %d AND SystemID = %d;",
                    DBConnection.nSiteID, nSystemID);

            rs = stmt.executeQuery(strSQL);
            if (rs.next())
            {
                nSubProfileID = rs.getInt("SubProfileID");
                nProxyProfileID = rs.getInt("ProxyProfileID");
            }
            rs.close();
            if (nSubProfileID > 0)
            {
                // A null argument gets a new object here only; the caller cannot see it.
                // AgentCheckinTime passes non-null objects, which are filled in place.
                if(objSubAccount == null)
                    objSubAccount = new SubscriptionAccount();
                strSQL = String.format("SELECT ProfileValues,ColumnID FROM imsprofilevalues WHERE SiteID = %d AND ProfileID = %d AND " +
                        "ColumnID in (%d,%d,%d);",
                        DBConnection.nSiteID,
                        nSubProfileID,
                        COLID_USERNAME,
                        COLID_PASSWORD,
                        COLID_EMAILADDRESS);

                rs = stmt.executeQuery(strSQL);
                while (rs.next())
                {
                    // Column IDs outside the three listed are excluded by the IN clause, so the
                    // switch only sees the cases it handles.
                    switch (rs.getInt("ColumnID"))
                    {
                        case COLID_USERNAME:
                            objSubAccount.setStrUsername(rs.getString("ProfileValues"));
                            break;
                        case COLID_PASSWORD:
                            objSubAccount.setStrPassword(rs.getString("ProfileValues"));
                            break;                            
                        case COLID_EMAILADDRESS:
                            objSubAccount.setStrEmail(rs.getString("ProfileValues"));
                            break;
                    }
                }
                rs.close();
            }
            if (nProxyProfileID > 0)
            {
                // Same pattern for the proxy profile. The port is read with getInt from the stored
                // profile value.
                if(objProxydetails == null)
                    objProxydetails = new ServerInfo();
                strSQL = String.format("SELECT ColumnID,ProfileValues FROM imsprofilevalues WHERE SiteID = %d AND ProfileID = %d AND " +
                        "ColumnID in (%d,%d,%d,%d);",
                        DBConnection.nSiteID,
                        nProxyProfileID,
                        COLID_PROXYIP,
                        COLID_PROXYPORT,
                        COLID_PROXYUSER,
                        COLID_PROXYPASSWORD);

                rs = stmt.executeQuery(strSQL);
                while (rs.next())
                {
                    switch (rs.getInt("ColumnID"))
                    {
                        case COLID_PROXYIP:
                            objProxydetails.setStrServerIP(rs.getString("ProfileValues"));
                            break;
                        case COLID_PROXYPORT:
                            objProxydetails.setnPort(rs.getInt("ProfileValues"));
                            break;
                        case COLID_PROXYUSER:
                            objProxydetails.setStrUsername(rs.getString("ProfileValues"));
                            break;
                        case COLID_PROXYPASSWORD:
                            objProxydetails.setStrPassword(rs.getString("ProfileValues"));
                            break;
                    }
                }
                rs.close();
            }
        }
        catch (Exception exe)
        {
            Discovery.logger.error("getSubscriptionProfile::Exception caught,Description: " + exe.getMessage(), exe);
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
        }
    }
    /**
     * Appends to the caller's list one PatchID/PackageName pair per approved patch whose deploy
     * status for the system is 4, in deploy priority order. On an error the list keeps whatever
     * was added before it.
     */
    void getApprovedPatches(Connection conn, int nSystemID, /*OUT*/ ArrayList<DataMap> vecDeployPatchIDs)
    {
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            String strSQL = String.format("SELECT pd.PackageName AS PackageName, pd.PatchID AS PatchID FROM pm_patchdetails pd, pm_deploysummary ds "+
                    "WHERE pd.SiteID = ds.SiteID AND pd.PatchID = ds.PatchID AND pd.isApproved = 1 AND ds.SiteID = %d AND ds.SystemID = %d AND "+
                    "ds.DeployStatus = 4 ORDER BY ds.priority;",
                    DBConnection.nSiteID, nSystemID);
            
            rs = stmt.executeQuery(strSQL);
            while (rs.next())
            {
                DataMap objPatchMap = new DataMap();
                objPatchMap.setKey(rs.getString("PatchID"));
                objPatchMap.setValue(rs.getString("PackageName"));
                vecDeployPatchIDs.add(objPatchMap);
            }
            rs.close();
        }
        catch (Exception exe)
        {
            Discovery.logger.error("getApprovedPatches::Exception caught, description: "+exe.getMessage(), exe);
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
        }        
    }

    //Handles the periodic agent check-in and returns the pending jobs, upgrade, inventory, timer, download and routine task details for the agent
    @WebMethod(operationName = "AgentCheckinTime")
    public AgentJobs AgentCheckinTime(@WebParam(name = "AgentCheckInData") AgentCheckInData checkInObj)
    {
        Connection conn = null;
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        String strAgentType;
        String strAgentVersion;
        AgentJobs jobCheck;
        try
        {
            DBConnection DB = new DBConnection();
            conn = DB.getConnection();
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            jobCheck = new AgentJobs();
            Ping PingData = new Ping();
            imsAgentDetails imsAgentInfo = new imsAgentDetails();

            // Every check-in, zombie nodes included, queues a ping with the current time before
            // anything else is decided.
            PingData.setnSystemID(checkInObj.getnSystemID());
            PingData.setResponseTime(FormDate());
            PingQ.add(PingData);

            //Zombie nodes get an empty response
            if(zombieNodesList.contains(checkInObj.getnSystemID()))
            {
                // Returned before jobData is set, so the zombie reply has no job list at all.
                return jobCheck;
            }

            strAgentType = checkInObj.getStrAgentType();
            strAgentVersion = checkInObj.getStrAgentVersion();

            if(checkInObj.getObjVncServerSettings() != null)
            {
                // VNC settings carrying system ID -1 are ignored.
                if(checkInObj.getObjVncServerSettings().getnSystemid() != -1)
                    VNCUpdateMAp.put(checkInObj.getnSystemID(), checkInObj.getObjVncServerSettings());
            }

            // When XMPP is on and the agent asks for an info update, its restart acknowledgment
            // row (value 19, the restart signal) is reset to status 0. The probe ID is then sent
            // back.
            if(bXMPPStatus)
            {
                //Updating the record if any record promted by the XMPP signalling
                if(checkInObj.isbIsUpdateAgentInfoRequired())
                {
                    String strUpdateQuery = "";

                    strUpdateQuery = "UPDATE agent_xmpp_ackdetail a SET a.`XmppAckTime` = NOW(), a.status = " + 0 + " "
                            + "WHERE a.Value = 19 AND a.`SystemID` = "
                            + checkInObj.getnSystemID() + " AND a.`SiteID` = " + DBConnection.nSiteID;

                    stmt.executeUpdate(strUpdateQuery);
                    jobCheck.setnProbeID(DBConnection.nProbeID);
                }
            }

            //updating the agent details
            if(checkInObj.isbIsUpdateAgentInfoRequired() || AgentInfoQueue.contains(checkInObj.getnSystemID()))
            {
                // The database's view of location and asset tag, returned by updateAgentInfo, is
                // what goes back to the agent.
                imsAgentInfo.setNSystemID(checkInObj.getnSystemID());
                imsAgentInfo.setStrAgentAssetTag(checkInObj.getStrAssetTag());
                imsAgentInfo.setStrLocation(checkInObj.getStrLogicalGroup());
                imsAgentInfo.setStrVersion(checkInObj.getStrAgentVersion());
                imsAgentDetails agentDetails = AgentInfo.updateAgentInfo(imsAgentInfo, conn);
                jobCheck.setStrAgentLogicalGroup(agentDetails.getStrLocation());
                jobCheck.setStrAgentAssetTag(agentDetails.getStrAgentAssetTag());
            }

            // Set after the zombie and XMPP steps, so every non-zombie reply carries a list,
            // possibly empty.
            jobCheck.jobData = new ArrayList<>();

            JobUtil objUtil = new JobUtil();
            String strPathName = "";
            String strDisplayName = "";
            int nVncSettingStatus = 1;

            // The map value holds master agent ID and IP joined by @@. The master assignment is
            // recomputed when the stored ID differs, when a non-empty reported IP differs
            // (ignoring case), or when the agent asks for an info update.
            if(MasterAgentUpdateMap.size() > 0 && (MasterAgentUpdateMap.containsKey(checkInObj.getnSystemID())))
            {
                String strValue = (String) MasterAgentUpdateMap.get(checkInObj.getnSystemID());
                String[] strContent = strValue.split("@@");
                if((Integer.parseInt(strContent[0]) != checkInObj.getnMasterAgentID()) || ((checkInObj.getStrIPAddress() != null) && (checkInObj.getStrIPAddress().length() > 0) && (!strContent[1].equalsIgnoreCase(checkInObj.getStrIPAddress()))) || (checkInObj.isbIsUpdateAgentInfoRequired()))
                {
                    jobCheck.setnMasterAgentID(Configuration.UpdateMasterAgent(checkInObj.getStrIPAddress(), checkInObj.getnSystemID(), conn));
                    jobCheck.setnIsMaster(Configuration.TypeOfAgent(checkInObj.getStrIPAddress(), checkInObj.getnSystemID(), conn));
                    // The new ID is written back into checkInObj, so the download and bandwidth
                    // steps below use the recomputed master agent.
                    checkInObj.setnMasterAgentID(jobCheck.getnMasterAgentID());
                }
            }

            //checking for IP address change
            if(((checkInObj.getStrIPAddress() != null) && (checkInObj.getStrIPAddress().length() > 0) && (InvIPAddressMap.size() > 0) && (InvIPAddressMap.containsKey(checkInObj.getnSystemID())) && (!InvIPAddressMap.get(checkInObj.getnSystemID()).equals(checkInObj.getStrIPAddress()))))
            {
                // System ID and site ID are numbers appended to the SQL; only the IP text is bound
                // as a parameter. Both updates run through try-with-resources, so each statement
                // closes even when the second fails.
                try(PreparedStatement psInv = conn.prepareStatement("Update Inventorymaster set IPAddress = ? where systemID = " + checkInObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID))
                {
                    psInv.setString(1, checkInObj.getStrIPAddress());
                    psInv.executeUpdate();
                }
                try(PreparedStatement psMaster = conn.prepareStatement("Update Masteragent set IPAddress = ? where systemID = " + checkInObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID))
                {
                    psMaster.setString(1, checkInObj.getStrIPAddress());
                    psMaster.executeUpdate();
                }
                Discovery.logger.info("AgentIPAddress has updated to:: " + checkInObj.getStrIPAddress() + " for SystemID :: " + checkInObj.getnSystemID() + " and SiteID :: " + DBConnection.nSiteID);
            }

            if(((PrimaryPatchProcessingMap.size() > 0 && PrimaryPatchProcessingMap.containsKey(checkInObj.getnSystemID())) || (PrimaryJobProcesingHashMap.size() > 0 && PrimaryJobProcesingHashMap.containsKey(checkInObj.getnSystemID()))))
            {
                if(conn == null)
                    conn = new DBConnection().getConnection();

                String strPreventJobsForSystem = strPreventAgentJobs;

                // An agent already fetching patches also has the Windows and Linux patch job types
                // added to the exclusion list for this call only.
                if(checkInObj.getnPatchFetchingRequired() >= 1)
                    strPreventJobsForSystem = strPreventAgentJobs + ",10025,10027,10037,10064,10065";

                String strSQL = "SELECT "
                        + " jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,"
                        + "j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority, "
                        + "group_concat(p.monitoringid) as InventoryTypes, "
                        + "j.TaskID "
                        + "FROM jobdetails j,  "
                        + "jobtypemaster jtm, probescheduledetail p "
                        + " where j.SiteID = " + DBConnection.nSiteID
                        + " and jtm.jobtypeid = j.JobTypeID and j.status=0 and p.ProbeSchedulerID=j.Jobid "
                        + "and p.Tasktypeid=3 and p.MonitoringID != 4 and j.systemid= " + checkInObj.getnSystemID() + " "
                        + "and j.JobTypeID not in (" + strPreventJobsForSystem + ") "
                        + "group by p.ProbeSchedulerID order by j.JobPriority limit 2";

                rs = stmt.executeQuery(strSQL);

                while(rs.next())
                {
                    long lJobtypeID = rs.getLong("JobTypeID");

                    JobData Job = new JobData();
                    Job.setLJobID(rs.getLong("JobID"));
                    Job.setLJobTypeID(lJobtypeID);
                    Job.setLDCType(rs.getLong("DCType"));
                    Job.setLPriority(rs.getLong("JobPriority"));
                    Job.setStrInventoryTypes(rs.getString(6));
                    Job.setlTaskID(rs.getLong("TaskID"));

                    //Linux patch jobs carry the subscription and proxy details instead of the job parameters
                    if((lJobtypeID == Linux_PatchScan) || (lJobtypeID == Linux_PatchDeploy))
                    {
                        // Linux scan and deploy jobs skip the parameter query below, and deploy
                        // jobs also carry the approved patch list. They are added to the reply
                        // directly.
                        SubscriptionAccount objSubscriptAccont = new SubscriptionAccount();
                        ServerInfo objProxydetails = new ServerInfo();

                        getSubscriptionProfile(conn, checkInObj.getnSystemID(), objSubscriptAccont, objProxydetails);

                        Job.setProxySettings(objProxydetails);
                        Job.setSubscriptAccount(objSubscriptAccont);
                        
                        if (lJobtypeID == Linux_PatchDeploy)
                        {
                            ArrayList<DataMap> vecDeployPatchIDs = new ArrayList<>();
                            getApprovedPatches(conn, checkInObj.getnSystemID(), vecDeployPatchIDs);
                            Job.setVecDeployPatches(vecDeployPatchIDs);
                        }

                        jobCheck.jobData.add(Job);
                        continue;
                    }
                    
                    Discovery.logger.trace("AgentJobsCheck::: Priority --  " + Job.getLPriority());
                    Discovery.logger.trace("AgentJobsCheck::: InventoryTypes --  " + Job.getStrInventoryTypes());
                    
                    // A job with inventory types marks the system's inventory collection as in
                    // progress before the agent receives it.
                    if(Job.getStrInventoryTypes().length() > 0)
                    {
                        String strUpdate = "update inventorymaster set InventoryDataCollectionStatus = "
                                + DATACOLLECTION_IN_PROGRESS + " "
                                + "where systemid = " + checkInObj.getnSystemID() + " "
                                + "and siteid = " + DBConnection.nSiteID;
                        
                        stmt1.executeUpdate(strUpdate);                            
                    }
                    
                    long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                    String strSQLTemp;
                    
                    // Unlike the other fetch methods, both branches join jobsmaster for the
                    // remaining retries, so a job without a jobsmaster row gets no parameters. The
                    // ConsiderTaskID 0 branch has no ORDER BY, so its parameter order is whatever
                    // the database returns.
                    if (lConsiderTaskID == 0)
                    {
                        strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes , (jm.MaxRetryCount - jd.RetryCount) AS RetryRemaining, jm.JobScheduledType"
                            + " FROM jobdetails jd, jobsmasterlookup jml,jobtypedetail jtl,jobsmaster jm"
                            + " where jd.SchedularID = jml.SchedularID "
                            + " and jtl.jobparamid = jml.jobparamid and jtl.jobtypeid = jd.jobtypeid and jd.SiteID = jml.SiteID"
                            + " and  jm.schedularid = jd.schedularid and  jm.siteid = jd.siteid and jd.SiteID = "
                            + DBConnection.nSiteID
                            + " and jd.jobid = " + Job.getLJobID();
                    }
                    else
                    {
                        strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes , (jm.MaxRetryCount - j.RetryCount) AS RetryRemaining, jm.JobScheduledType"
                            + " FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl,jobsmaster jm"
                            + " where j.jobid =" + Job.getLJobID()
                            + " and jm.schedularid = j.schedularid and jm.siteid = j.siteid"
                            + " and j.SchedularID = jml.SchedularID "
                            + " and (j.TaskID = jml.TaskID or jml.TaskID =0)"
                            + " and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = "
                            + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";

                    }
                     
                    rs1 = stmt1.executeQuery(strSQLTemp);
                    
                    while(rs1.next())
                    {
                        JobParamValues JobParam = new JobParamValues();
                        JobParam.setLParamID(rs1.getLong("JobParamID"));
                        JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                        JobParam.setStrParamNames(rs1.getString("ParamNames"));
                        JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                        Job.setVecJobParams(JobParam);
                        
                        if((lJobtypeID == WMI_SOFTWARE_INSTALL) || (lJobtypeID == WMI_SCRIPT_EXECUTION))
                        {
                            Job.setnRetryRemaining(rs1.getInt("RetryRemaining"));
                            Job.setnJobScheduledType(rs1.getInt("JobScheduledType"));
                        }
                    }                
                    rs1.close();                         
                    jobCheck.jobData.add(Job);    
                }
                rs.close();
            }

            // The database upgrade check runs only when the reported version differs from the
            // cached one for that agent type. Other agent types match neither condition and get
            // flag 0. If the check finds nothing, the flag is left at its default.
            if((strAgentType.equalsIgnoreCase("windows") && !strAgentVersion.equalsIgnoreCase(strWindowsAgentVersion))
                    || (strAgentType.equalsIgnoreCase("linux") && !strAgentVersion.equalsIgnoreCase(strLinuxAgentVersion)))
            {
                if(conn == null)
                    conn = new DBConnection().getConnection();

                // Unlike the older paths, this passes the agent's real type, and the installer
                // name follows it.
                if(objUtil.upgradeCheckAgent(checkInObj.getnSystemID(), checkInObj.getStrAgentVersion(), checkInObj.getStrAgentType(), conn) > 0)
                {
                    Discovery.logger.info("Agent upgrade is required" + checkInObj.getnSystemID());
                    Discovery.logger.info("Agent upgrade is required" + checkInObj.getnSystemID());
                    jobCheck.setIsAgentUpgradeReq(1);
                    if(strAgentType.equalsIgnoreCase("windows"))
                        jobCheck.setStrAgentInstllerName(strWindowsAgentInstallerName);
                    else
                        jobCheck.setStrAgentInstllerName(strLinuxAgentInstallerName);
                }
            }
            else
                jobCheck.setIsAgentUpgradeReq(0);

            jobCheck.sysNode = new Node();

            // Same deviceID$categoryID%types value format as in AgentJobsCheck. Here the inventory
            // collection status is also set to in progress.
            if((Inventory.InventoryQueue.size() > 0) && (Inventory.InventoryQueue.containsKey(checkInObj.getnSystemID())))
            {
                jobCheck.sysNode.setNSystemID(checkInObj.getnSystemID());
                String strTemp = (String) Inventory.InventoryQueue.get(checkInObj.getnSystemID());
                jobCheck.sysNode.setNDeviceID(Integer.parseInt(strTemp.substring(0, strTemp.indexOf("$"))));
                jobCheck.sysNode.setnDeviceCategoryID(Integer.parseInt(strTemp.substring(strTemp.indexOf("$") + 1, strTemp.indexOf("%"))));
                jobCheck.sysNode.setStrInventoryTypes(strTemp.substring(strTemp.indexOf("%") + 1, strTemp.length()));

                String strUpdate = "update inventorymaster set InventoryDataCollectionStatus = "
                        + DATACOLLECTION_IN_PROGRESS + " "
                        + "where systemid = " + checkInObj.getnSystemID() + " "
                        + "and siteid = " + DBConnection.nSiteID;

                stmt1.executeUpdate(strUpdate);
            }
            else
            {
                jobCheck.sysNode.setNSystemID(checkInObj.getnSystemID());
                jobCheck.sysNode.setNDeviceID(-1);
                jobCheck.sysNode.setnDeviceCategoryID(-1);
                jobCheck.sysNode.setStrInventoryTypes("");
            }

            // Without a map key or an update request, an empty AgentTimerConfiguration is sent.
            // Its profile ID is still used for the bandwidth lookup at the end.
            if((AgentConfigurationMap.size() > 0 && AgentConfigurationMap.containsKey(checkInObj.getnSystemID())) || (checkInObj.isbIsUpdateAgentInfoRequired()))
                jobCheck.timersAgent = Configuration.getAgentConfiguration(checkInObj.getnSystemID(), null, conn);
            else
                jobCheck.timersAgent = new AgentTimerConfiguration();

            // Requires nVncEnabled to be nonzero; otherwise the reply has no VNC details.
            if(nVncEnabled != 0)
            {
                String strQuery = "select PathName as 'InstalledPath', DisplayName as 'DisplayName',"
                        + " VncSettingStatus as 'VncSettingStatus' from service "
                        + " s, imsagentvncinfo i "
                        + "where Name like '%vnc%' and pathname like '%ultravnc%' "
                        + "and s.systemid=i.systemid and i.siteid=s.siteid and s.systemid="
                        + checkInObj.getnSystemID() + " and s.siteid=" + DBConnection.nSiteID;

                rs1 = stmt.executeQuery(strQuery);
                if(rs1.next())
                {
                    strPathName = rs1.getString("InstalledPath");
                    nVncSettingStatus = rs1.getInt("VncSettingStatus");
                    strDisplayName = rs1.getString("DisplayName");
                    // The path is cut at its last backslash, as in AgentJobsCheck. A non-empty
                    // path with no backslash throws, and the check-in returns null.
                    if(strPathName.length() > 0)
                    {
                        if(strPathName.startsWith("\""))
                            strPathName = strPathName.substring(1, strPathName.lastIndexOf("\\"));
                        else
                            strPathName = strPathName.substring(0, strPathName.lastIndexOf("\\"));
                    }
                    jobCheck.timersAgent.setStrInstalledPathVnc(strPathName);
                    jobCheck.timersAgent.setnVncSettingStatus(nVncSettingStatus);
                    jobCheck.timersAgent.setStrDisplayName(strDisplayName);
                }
                else
                {
                    // Without a matching service row, the values set before the query are sent:
                    // empty path and name, and status 1.
                    jobCheck.timersAgent.setStrInstalledPathVnc(strPathName);
                    jobCheck.timersAgent.setnVncSettingStatus(nVncSettingStatus);
                    jobCheck.timersAgent.setStrDisplayName(strDisplayName);
                }
                rs1.close();
                // Applied only when the map has entries. Every key read below must then exist,
                // since a null goes to Integer.valueOf or length().
                if(VNCGetDataMap.size() > 0)
                {
                    jobCheck.timersAgent.setStrCustomMessageVnc(VNCGetDataMap.get("CUSTOM_MESSAGE_VNC"));
                    jobCheck.timersAgent.setnEnableVnc(Integer.valueOf(VNCGetDataMap.get("ENABLE_VNC_FEATURE")));
                    jobCheck.timersAgent.setnEnableUserAcceptance(Integer.valueOf(VNCGetDataMap.get("ENABLE_USER_ACCEPTANCE_VNC")));
                    jobCheck.timersAgent.setnDefaultActionVnc(Integer.valueOf(VNCGetDataMap.get("VNC_DEFAULT_ACTION")));
                    // An empty VNC_TIMEOUT means 0; the other numeric keys have no such fallback.
                    if(VNCGetDataMap.get("VNC_TIMEOUT").length() > 0)
                        jobCheck.timersAgent.setnTimeoutVnc(Integer.valueOf(VNCGetDataMap.get("VNC_TIMEOUT")));
                    else
                        jobCheck.timersAgent.setnTimeoutVnc(0);
                    jobCheck.timersAgent.setnDisableLocalInput(Integer.valueOf(VNCGetDataMap.get("DISABLE_LOCAL_INPUT_VNC")));
                    jobCheck.timersAgent.setnVncCollectionTime(Integer.valueOf(VNCGetDataMap.get("VNC_SETTINGS_COLLECTION_TIME")));
                    jobCheck.timersAgent.setStrPasswordVNC(Base64.encode(EncryptionUtil.decrypt(strAESPath, VNCGetDataMap.get("VNC_PASSWORD"))));
                    jobCheck.timersAgent.setnIsDefaultPassword(Integer.valueOf(VNCGetDataMap.get("DEFAULT_PASSWORD")));
                }
            }

            // Same master agent test and download handout as in AgentJobsCheck. It uses the
            // possibly recomputed master agent ID.
            if(checkInObj.getnDownloadFetchingRequired() < 1)
            {
                //Checks if it is a MasterAgent
                String strSQLTemp = "select count(*) as outputValue"
                        + " from mappedagents mp, masteragent ma where ma.masteragentid=mp.masteragentid"
                        + " and ma.systemid=mp.systemid and mp.siteId= ma.siteid and  mp.systemid="
                        + checkInObj.getnSystemID() + " and mp.siteID =" + DBConnection.nSiteID;

                rs = stmt.executeQuery(strSQLTemp);

                if(rs.next())
                {
                    if(rs.getInt("outputValue") > 0)
                    {
                        Discovery.logger.info("Its MasterAgent or Standalone Agent so proceeding for MasterAgent ID--" + checkInObj.getnMasterAgentID() + " and SystemID" + checkInObj.getnSystemID());
                        jobCheck.downInform = GetSWInformerWithBandwidth(checkInObj.getnMasterAgentID(), conn);
                    }
                }
                rs.close();
            }

            //Here I am getting details of the Routine Task which needs to get downloaded on the robot
            if(nRoutineTaskCheckReq == 1)
            {
                // With the switch on, the routine task file name and version are sent on every
                // check-in. The agent learns of a change only through nSelfServiceStatus.
                jobCheck.setbRoutineTaskCheck(true);
                jobCheck.setnRoutineTaskCheck(1);

                String strQuery = "select  SettingValue from configsettings where settingkey='ROUTINE_TASK_FILENAME'";
                rs = stmt.executeQuery(strQuery);
                if(rs.next())
                {
                    imsAgentInfo.setStrSelfServiceFilename(rs.getString("SettingValue"));
                    jobCheck.setStrSelfServiceFileName(rs.getString("SettingValue"));
                }
                rs.close();

                strQuery = "select version,status from selfservice_confdetails where status = 0 and siteid = " + DBConnection.nSiteID;
                rs = stmt.executeQuery(strQuery);
                // With several status 0 rows, the last one read wins.
                while(rs.next())
                    jobCheck.setStrSelfServiceVersion(rs.getString(1));
                rs.close();

                // nSelfServiceStatus becomes 1 when the server has a version and the agent reports
                // a different one or none. Server 2.0 against agent 1.9 gives 1; agent 2.0 leaves
                // it unset.
                if(jobCheck.getStrSelfServiceVersion() != null && jobCheck.getStrSelfServiceVersion().length() > 0)
                {
                    if(checkInObj.getStrSelfServiceVersion() != null && !checkInObj.getStrSelfServiceVersion().equals(jobCheck.getStrSelfServiceVersion()))
                        jobCheck.setnSelfServiceStatus(1);
                    else if(checkInObj.getStrSelfServiceVersion() == null)
                        jobCheck.setnSelfServiceStatus(1);
                }
            }
            else
            {
                jobCheck.setbRoutineTaskCheck(false);
                jobCheck.setnRoutineTaskCheck(0);
            }

            //Setting the evnetlog and Performance collection
            if(!PerformanceQueue.isEmpty() && PerformanceQueue.contains(checkInObj.getnSystemID()))
            {
                // Both the boolean and the integer form of each flag are set, so either field can
                // be read from the reply.
                jobCheck.setbPerformanceCheck(true);
                jobCheck.setnPerformanceCheck(1);
            }
            else
            {
                jobCheck.setbPerformanceCheck(false);
                jobCheck.setnPerformanceCheck(0);
            }

            // The event log flag follows the same rule, based on EventLogQueue membership.
            if(!EventLogQueue.isEmpty() && EventLogQueue.contains(checkInObj.getnSystemID()))
            {
                jobCheck.setbEventlogCheck(true);
                jobCheck.setnEventlogCheck(1);
            }
            else
            {
                jobCheck.setbEventlogCheck(false);
                jobCheck.setnEventlogCheck(0);
            }

            // Unlike the other two flags, discovery is only ever set to 1 here, never explicitly
            // cleared.
            if((!DiscoveryCheckQueue.isEmpty()) && (DiscoveryCheckQueue.contains(checkInObj.getnSystemID())))
                jobCheck.setnGetDiscoveryInfo(1);

            //entry related to the server communication details
            if(checkInObj.getObjServerInfo() != null)
            {
                // Server details are stored only when the reported server IP is non-empty. The
                // reply flag reports whether that write succeeded.
                if((checkInObj.getObjServerInfo().getStrServerIP() != null) && (checkInObj.getObjServerInfo().getStrServerIP().length() > 0))
                    jobCheck.setbIsServerDetailsUpdated(UpdateServerDetails(checkInObj.getnSystemID(), checkInObj.getObjServerInfo(), rs, stmt));
            }

            // Uses the check-in's master agent ID, or, when that is -1, the one set on the reply
            // by the master agent step; that is only set when the map triggered a recompute.
            if (checkInObj.getnMasterAgentID() != -1)
                jobCheck.setnAgentBandwidth(objUtil.GetAgentBandwidth(conn, checkInObj.getnMasterAgentID(), jobCheck.timersAgent.getnProfileID()));
            else
                jobCheck.setnAgentBandwidth(objUtil.GetAgentBandwidth(conn, jobCheck.getnMasterAgentID(), jobCheck.timersAgent.getnProfileID()));
        }
        catch(Exception e)
        {
            Discovery.logger.error("Exception in AgentCheckinTime " + e.getMessage(), e);
            // Any exception, including a bad value in one of the static maps, discards the partial
            // reply and returns null.
            return null;
        }
        finally
        {
            // rs and rs1 refer only to the last result sets; the earlier ones were closed inline.
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(conn, rs1, stmt1);
        }
        return jobCheck;
    }

    //Below method is used to insert or update the agent details of the Server communication to the Master table
    boolean UpdateServerDetails(int nSystemID, ServerComInfo objServDet, ResultSet rs, Statement Stmt)
    {
        String strSQL;
        boolean bIsnewAgent;

        try
        {
            // Counts existing rows to choose between INSERT and UPDATE. This count uses the system
            // ID inside objServDet, while the writes use nSystemID.
            strSQL = "Select count(*) as OutputValue from agent_current_configuration"
                    + " where systemID = " + objServDet.getnSystemID() + " and SiteID = " + DBConnection.nSiteID;

            // If the count query returns no row, the insert path is taken.
            bIsnewAgent = true;

            Discovery.logger.debug(strSQL);

            rs = Stmt.executeQuery(strSQL);

            if(rs.next())
            {
                if(rs.getInt("OutputValue") > 0)
                    bIsnewAgent = false;
            }
            rs.close();

            if(bIsnewAgent)
            {
                // Port, proxy port and the SSL flag are appended as literal values. The six string
                // fields are placeholders, listed in the same order in both statements, which
                // executeServerDetails relies on.
                strSQL = "INSERT INTO "
                        + " agent_current_configuration ( SiteID, SystemID, ServerIP, Port, SSLEnabled, UserName, Password, ProxyIP, ProxyPort, ProxyUserName, ProxyPassword ) values ("
                        + DBConnection.nSiteID + "," + nSystemID + ",?," + objServDet.getnPort() + "," + objServDet.isbSSLEnable() + ",?,?,?," + objServDet.getnProxyport() + ",?,?)";

                Discovery.logger.trace("UpdateServerDetails:: Inserting server communication details for SystemID :: " + nSystemID);
                executeServerDetails(Stmt, strSQL, objServDet);
            }
            else
            {
                strSQL = "UPDATE agent_current_configuration set ServerIP = ?, Port = " + objServDet.getnPort() + ", SSLEnabled = "
                        + objServDet.isbSSLEnable() + ", UserName = ?"
                        + ", Password = ?"
                        + ", ProxyIP = ?, ProxyPort = " + objServDet.getnProxyport()
                        + ", ProxyUserName = ?"
                        + ", ProxyPassword = ?"
                        + " Where SystemID = " + nSystemID
                        + " and SiteID = " + DBConnection.nSiteID;

                Discovery.logger.trace("UpdateServerDetails:: Updating server communication details for SystemID :: " + nSystemID);
                executeServerDetails(Stmt, strSQL, objServDet);
            }
        }
        catch(Exception ex)
        {
            Discovery.logger.error("Exception in  JobCheckThread - UpdateServerDetails : " + ex.toString());
            return false;
        }
        // true once the write succeeded, false on any exception; the caller's statement is left
        // open.
        return true;
    }

    //Binds the server communication string values and executes the given statement
    private void executeServerDetails(Statement Stmt, String strSQL, ServerComInfo objServDet) throws SQLException
    {
        // The PreparedStatement is built on the statement's own connection and closed by
        // try-with-resources. String.valueOf turns a null field into the text "null" rather than
        // SQL NULL.
        try(PreparedStatement ps = Stmt.getConnection().prepareStatement(strSQL))
        {
            ps.setString(1, String.valueOf(objServDet.getStrServerIP()));
            ps.setString(2, String.valueOf(objServDet.getStrUserName()));
            ps.setString(3, String.valueOf(objServDet.getStrPassword()));
            ps.setString(4, String.valueOf(objServDet.getStrProxyIP()));
            ps.setString(5, String.valueOf(objServDet.getStrProxyUserName()));
            ps.setString(6, String.valueOf(objServDet.getStrProxyPassword()));
            ps.executeUpdate();
        }
    }

    //Returns the automation jobs that needs to be executed for this robot
    ArrayList<JobData> GetAutomationJob(int nSystemID, Connection conn)
    {
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        ArrayList<JobData> jobData = null;
        try
        {
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();

            // Same selection as the check-in, minus patch category 8: at most two new
            // non-prevented jobs. A job with inventory types again marks inventory collection in
            // progress.
            String strSQL = "SELECT "
                    + " jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,"
                    + "j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority ,"
                    + " group_concat(p.monitoringid) as InventoryTypes FROM jobdetails j,  "
                    + "jobtypemaster jtm, probescheduledetail p  where j.SiteID = "
                    + DBConnection.nSiteID + " and jtm.jobtypeid = j.JobTypeID and"
                    + " j.status=0 and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid=3 "
                    + "and p.taskcategoryid != 8 and p.MonitoringID != 4 and j.systemid= " + nSystemID + " and "
                    + "j.JobTypeID not in (" + strPreventAgentJobs + ") group by "
                    + "p.ProbeSchedulerID order by j.JobPriority limit 2 ";

            jobData = new ArrayList<JobData>();

            rs = stmt.executeQuery(strSQL);

            while(rs.next())
            {
                long lJobtypeID = rs.getLong("JobTypeID");

                JobData Job = new JobData();
                Job.setLJobID(rs.getLong("JobID"));
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                Job.setLPriority(rs.getLong("JobPriority"));
                Job.setStrInventoryTypes(rs.getString(6));
                Discovery.logger.trace("AgentJobsCheck::: Priority --  " + Job.getLPriority());
                Discovery.logger.trace("AgentJobsCheck::: InventoryTypes --  " + Job.getStrInventoryTypes());

                // The inventory update runs on stmt1 before stmt1 is reused for the parameter
                // query.
                if(Job.getStrInventoryTypes().length() > 0)
                {
                    String strUpdate = "update inventorymaster set InventoryDataCollectionStatus = "
                            + DATACOLLECTION_IN_PROGRESS + " "
                            + "where systemid = " + nSystemID + " "
                            + "and siteid = " + DBConnection.nSiteID;

                    stmt1.executeUpdate(strUpdate);
                }

                long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                String strSQLTemp;
                if(lConsiderTaskID == 0)
                {
                    strSQLTemp = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + "and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                else
                {
                    strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + " and (j.TaskID = jml.TaskID or jml.TaskID =0)"
                            + " and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }

                rs1 = stmt1.executeQuery(strSQLTemp);

                while(rs1.next())
                {
                    JobParamValues JobParam = new JobParamValues();
                    JobParam.setLParamID(rs1.getLong("JobParamID"));
                    JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                    JobParam.setStrParamNames(rs1.getString("ParamNames"));
                    JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                    Job.setVecJobParams(JobParam);
                }

                rs1.close();

                jobData.add(Job);
            }
            rs.close();
        }
        catch(Exception exe)
        {
            Discovery.logger.error("Exception in GetAutomationJob" + exe.getMessage(), exe);
            // null on failure; GetDataForSignals treats that as no jobs and still acknowledges the
            // signal.
            return null;
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, stmt1);
        }
        return jobData;
    }

    //Returns the Patch Related jobs remaining on the server for this robot
    ArrayList<JobData> GetSyroTraJob(int nSystemID, int nPatchFetchingRequired, Connection conn)
    {
        Statement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        ArrayList<JobData> jobData = null;
        try
        {
            stmt = conn.createStatement();
            stmt1 = conn.createStatement();
            // Only patch category 8 jobs, at most two, with the 10025, 10027 and 10037 skip while
            // patches are already being fetched. There is no inventory status update on this path.
            String strSQL = "SELECT "
                    + " jtm.ConsiderSelectedSystemsForJobs as ConsiderTaskID,"
                    + "j.JobID, j.JobTypeID, jtm.DCType as DCType, j.JobPriority "
                    + "FROM jobdetails j,  "
                    + "jobtypemaster jtm, probescheduledetail p  where j.SiteID = "
                    + DBConnection.nSiteID + " and jtm.jobtypeid = j.JobTypeID and"
                    + " j.status=0 and p.ProbeSchedulerID=j.Jobid and p.Tasktypeid"
                    + "=3 and p.MonitoringID != 4 and p.taskcategoryid = 8 "
                    + "and  j.systemid= " + nSystemID + " and "
                    + "j.JobTypeID not in (" + strPreventAgentJobs + ") group by "
                    + "p.ProbeSchedulerID order by j.JobPriority limit 2 ";

            jobData = new ArrayList<JobData>();

            rs = stmt.executeQuery(strSQL);

            while(rs.next())
            {
                long lJobtypeID = rs.getLong("JobTypeID");

                // Skipped rows still count toward limit 2, so a skip can leave fewer jobs than are
                // pending.
                if(((lJobtypeID == 10025)
                        || (lJobtypeID == 10027)
                        || (lJobtypeID == 10037))
                        && (nPatchFetchingRequired >= 1))
                    continue;

                JobData Job = new JobData();
                Job.setLJobID(rs.getLong("JobID"));
                Job.setLJobTypeID(lJobtypeID);
                Job.setLDCType(rs.getLong("DCType"));
                Job.setLPriority(rs.getLong("JobPriority"));

                long lConsiderTaskID = rs.getLong("ConsiderTaskID");
                String strSQLTemp;
                if(lConsiderTaskID == 0)
                {
                    strSQLTemp = "SELECT " + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + "and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                else
                {
                    strSQLTemp = "SELECT "
                            + " jml.JobParamID,jml.JobParamValue,jtl.ParamNames,jtl.ParamTypes "
                            + "FROM jobdetails j, jobsmasterlookup jml,jobtypedetail jtl"
                            + " where j.jobid =" + Job.getLJobID() + " and j.SchedularID = jml.SchedularID "
                            + " and (j.TaskID = jml.TaskID or jml.TaskID =0)"
                            + " and jtl.jobparamid = jml.jobparamid "
                            + "and jtl.jobtypeid = j.jobtypeid and j.SiteID = jml.SiteID and j.SiteID = " + DBConnection.nSiteID + " "
                            + "order by jml.JobParamID ";
                }
                rs1 = stmt1.executeQuery(strSQLTemp);
                while(rs1.next())
                {
                    JobParamValues JobParam = new JobParamValues();
                    JobParam.setLParamID(rs1.getLong("JobParamID"));
                    JobParam.setStrParamValues(rs1.getString("JobParamValue"));
                    JobParam.setStrParamNames(rs1.getString("ParamNames"));
                    JobParam.setStrParamTypes(rs1.getString("ParamTypes"));
                    Job.setVecJobParams(JobParam);
                }
                rs1.close();
                jobData.add(Job);
            }
            rs.close();
        }
        catch(Exception exe)
        {
            Discovery.logger.error("Exception in GetSyroTraJob " + exe.getMessage(), exe);
            return null;
        }
        finally
        {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeAll(null, rs1, stmt1);
        }
        return jobData;
    }

    /**
     * Signal IDs an agent sends in XMPPTaskInput. GetDataForSignals answers each ID it knows and
     * echoes the handled IDs in the acknowledgment queue.
     */
    public static final int SAPP_XMPP_FALLBACK = 2;
    public static final int SAPP_XMPP_AUTOMATION_JOB = 3;
    public static final int SAPP_XMPP_PATCHMGMT_JOB = 4;
    public static final int SAPP_XMPP_ASSETTAG = 5;
    public static final int SAPP_XMPP_LOGICALGROUP = 6;
    public static final int SAPP_XMPP_MASTERAGENT = 7;
    public static final int SAPP_XMPP_UPGRADE = 8;
    public static final int SAPP_XMPP_INV_JOB = 9;
    public static final int SAPP_XMPP_TIMERS= 10;
    public static final int SAPP_XMPP_VNC = 11;
    public static final int SAPP_XMPP_DOWNLOAD_JOB = 12;
    public static final int SAPP_XMPP_ROUTINETASK = 13;
    public static final int SAPP_XMPP_PERFORMANCE = 14;
    public static final int SAPP_XMPP_EVENTLOG = 15;
    public static final int SAPP_XMPP_REDISCOVERY   = 16;
    public static final int SAPP_XMPP_COMMDETAIL    = 17;
    public static final int SAPP_XMPP_BANDWIDTH     = 18;
    public static final int SAPP_XMPP_RESTART     = 19;
    public static final int SAPP_XMPP_REPEATER = 20;
    public static final int SAPP_XMPP_OPENFIRE = 21;
    public static final int SAPP_XMPP_PERFPOLLER_CONFIG = 31;
    public static final int SAPP_XMPP_PERFPROCESSMON_CONFIG = 32;

    /**
     * Signaling implementations
     *
     * @param XMPPTskInpt
     * @return AgentJobs
     */
    @WebMethod(operationName = "GetDataForSignals")
    public AgentJobs GetDataForSignals(@WebParam(name = "TimerTypeDetail") XMPPTaskInput XMPPTskInpt)
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        AgentJobs JobData1 = null;
        // Set when asset tag (5) defers to logical group (6), so case 6 can fetch both values in
        // one query.
        boolean IsAssetTag = false; //Added to find the logical Group for a given system during AssetTag Signaling
        boolean IsRepeaterAvail = false; // Added to find whether the list contains repeater value or not
        String strSignalIds = ""; //used to store the list of signal numbers used for sending confirmation to server
        String strSQL;
       
    	try
        {
            conn = new DBConnection().getConnection();
            // The list is used as the input object returns it. A null list would throw outside the
            // two caught exception types.
            ArrayList<Integer> SignalingIDs = XMPPTskInpt.getSignalingIDs();
            int nSystemID = XMPPTskInpt.getnSystemID();
            ArrayList<Integer> SettingIDs = new ArrayList<Integer>();
            // Ascending order is what the paired cases depend on: asset tag 5 comes before logical
            // group 6, master agent 7 before download 12, and repeater 20 before openfire 21.
            Collections.sort(SignalingIDs);

            JobData1 = new AgentJobs();
            JobData1.jobData = new ArrayList<>();

            for (int nSignalID : SignalingIDs)
            {
                //Switch case is used to get the data which is required by the agent
                switch (nSignalID)
                {
                    case SAPP_XMPP_FALLBACK: // Signal Id : 2

                        //Robot configuration timers
                        SettingIDs.add(1);
                        // SettingIDs is shared by every timer case. Once the fallback adds setting
                        // 1, a later timer case in the same call loads it again as well.
                        JobData1.timersAgent = Configuration.getAgentConfiguration(nSystemID, SettingIDs, conn);
                        strSignalIds = strSignalIds + SAPP_XMPP_FALLBACK + ",";

                        break;

                    case SAPP_XMPP_AUTOMATION_JOB: // Signal Id : 3
                        // Patch and automation jobs both append to the same job list when both
                        // signals arrive.
                        ArrayList<JobData> jobData = GetAutomationJob(nSystemID, conn);

                        if(jobData != null)
                        {
                            for(JobData jobDta: jobData)
                            {
                                JobData1.jobData.add(jobDta);
                            }
                        }

                        strSignalIds = strSignalIds + SAPP_XMPP_AUTOMATION_JOB + ",";
                        
                        break;

                    case SAPP_XMPP_PATCHMGMT_JOB: // Signal Id : 4
                        jobData = GetSyroTraJob(nSystemID, XMPPTskInpt.getnOnGoingPatchSize(), conn);

                        if(jobData != null)
                        {
                            for(JobData jobDta: jobData)
                            {
                                JobData1.jobData.add(jobDta);
                            }
                        }

                        strSignalIds = strSignalIds + SAPP_XMPP_PATCHMGMT_JOB + ",";

                        break;

                    case SAPP_XMPP_ASSETTAG: // Signal Id : 5
                    
                        // When logical group is also requested, asset tag does nothing here and is
                        // neither fetched nor acknowledged until case 6.
                        if(SignalingIDs.contains(SAPP_XMPP_LOGICALGROUP))
                        {
                            IsAssetTag = true;
                        }
                        else
                        {
                            strSQL = "SELECT iad.`AgentAssetTag` AS OutputValue FROM imsagentdetails iad WHERE iad.`SystemID` = ? AND iad.`SiteID` = ?;";
                            JobData1.setStrAgentAssetTag(GetAgentDetails(nSystemID, false, strSQL, conn));
                            strSignalIds = strSignalIds + SAPP_XMPP_ASSETTAG + ",";
                        }
                        
                        break;

                    case SAPP_XMPP_LOGICALGROUP: // Signal Id : 6
                    
                        if(IsAssetTag)
                        {
                            String[] AgentDetail;

                            strSQL = "SELECT iad.`AgentAssetTag`, iad.`LogicalGroup` FROM imsagentdetails iad WHERE iad.`SystemID` = ? AND iad.`SiteID` = ?;";

                            // GetAgentDetails joins the two values with $$$$. Exactly two parts
                            // are required: an empty logical group yields one part, because split
                            // drops trailing empty strings, and then neither value is set.
                            AgentDetail = GetAgentDetails(nSystemID, true, strSQL, conn).split("\\$\\$\\$\\$");

                            if(AgentDetail.length == 2)
                            {
                                JobData1.setStrAgentAssetTag(AgentDetail[0]);
                                JobData1.setStrAgentLogicalGroup(AgentDetail[1]);
                            }

                            // Both IDs are acknowledged here, since case 5 skipped its own
                            // acknowledgment.
                            strSignalIds = strSignalIds + SAPP_XMPP_ASSETTAG + "," + SAPP_XMPP_LOGICALGROUP + ",";
                        }
                        else
                        {
                            strSQL = "SELECT iad.`LogicalGroup` AS OutputValue FROM imsagentdetails iad WHERE iad.`SystemID` = ? AND iad.`SiteID` = ?;";
                            JobData1.setStrAgentLogicalGroup(GetAgentDetails(nSystemID, false, strSQL, conn));
                            strSignalIds = strSignalIds + SAPP_XMPP_LOGICALGROUP + ",";
                        }

                        break;

                    case SAPP_XMPP_MASTERAGENT: // Signal Id : 7
                        // The new master agent ID is written back to the input, so a download
                        // signal handled later in the same call uses it.
                        JobData1.setnMasterAgentID(Configuration.UpdateMasterAgent(XMPPTskInpt.getStrIPAddress(), nSystemID, conn));
                        JobData1.setnIsMaster(Configuration.TypeOfAgent(XMPPTskInpt.getStrIPAddress(), nSystemID, conn));
                        XMPPTskInpt.setnMasterAgentID(JobData1.getnMasterAgentID());
                        strSignalIds = strSignalIds + SAPP_XMPP_MASTERAGENT + ",";

                        break;

                    case SAPP_XMPP_UPGRADE: // Signal Id : 8

                        JobUtil objUtil = new JobUtil();
                        String strAgentType = "windows";

                        // The type is fixed to windows, as in AgentJobsCheck.
                        if(objUtil.upgradeCheckAgent(nSystemID, XMPPTskInpt.getStrAgentVersion(), strAgentType, conn) > 0)
                        {
                            Discovery.logger.info("Agent upgrade is required :: " + nSystemID);
                            JobData1.setIsAgentUpgradeReq(1);
                            JobData1.setStrAgentInstllerName(strWindowsAgentInstallerName);
                        }
                        else
                            JobData1.setIsAgentUpgradeReq(0);

                        strSignalIds = strSignalIds + SAPP_XMPP_UPGRADE + ",";

                        break;

                    case SAPP_XMPP_INV_JOB: // Signal Id : 9
                        // GetInventoryDetails returns null on an error, which leaves sysNode null
                        // in the reply.
                        JobData1.sysNode = GetInventoryDetails(nSystemID, conn);
                        strSignalIds = strSignalIds + SAPP_XMPP_INV_JOB + ",";

                        break;

                    case SAPP_XMPP_TIMERS: // Signal Id : 10.
                        
                        // Timers (10) also answers repeater (20) and openfire (21) when they are
                        // present, adding setting IDs 2 and 1. Cases 20 and 21 therefore do
                        // nothing when 10 is in the list.
                        if(SignalingIDs.contains(SAPP_XMPP_REPEATER))
                        {
                            SettingIDs.add(2);
                            strSignalIds = strSignalIds + SAPP_XMPP_REPEATER + ",";
                        }

                        if(SignalingIDs.contains(SAPP_XMPP_OPENFIRE))
                        {
                            SettingIDs.add(1);
                            strSignalIds = strSignalIds + SAPP_XMPP_OPENFIRE + ",";
                        }

                        // A null configuration keeps any timers set by an earlier case.
                        AgentTimerConfiguration TimerConfg = Configuration.getAgentConfiguration(nSystemID, SettingIDs, conn);

                        if(TimerConfg != null)
                            JobData1.timersAgent = TimerConfg;

                        strSignalIds = strSignalIds + SAPP_XMPP_TIMERS + ",";

                        break;

                    case SAPP_XMPP_VNC: // Signal Id : 11
                        // VNC, communication detail, restart and performance poller config signals
                        // are only acknowledged; no data is added.
                        strSignalIds = strSignalIds + SAPP_XMPP_VNC + ",";

                        break;

                    case SAPP_XMPP_DOWNLOAD_JOB: // Signal Id : 12
                        // Downloads are offered only when the agent has none under way. Otherwise
                        // this signal is not acknowledged at all.
                        if(XMPPTskInpt.getnOnGoingDownloadSize() < 1)
                        {
                            JobData1.downInform = SWInformDetail(XMPPTskInpt.getnMasterAgentID(), conn);
                            strSignalIds = strSignalIds + SAPP_XMPP_DOWNLOAD_JOB + ",";
                        }

                        break;

                    case SAPP_XMPP_ROUTINETASK: // Signal Id : 13
                        // Same routine task lookup as in AgentCheckinTime, here with prepared
                        // statements closed inline. pStmt is nulled so finally does not close it
                        // twice.
                        if(nRoutineTaskCheckReq == 1)
                        {
                            JobData1.setnRoutineTaskCheck(1);
                            
                            String strQuery = "select  SettingValue from configsettings where settingkey='ROUTINE_TASK_FILENAME'";

                            pStmt = conn.prepareStatement(strQuery);
                            
                            rs = pStmt.executeQuery();
                            if(rs.next())
                            {
                                JobData1.setStrSelfServiceFileName(rs.getString("SettingValue"));
                            }
                            
                            rs.close();
                            pStmt.close();

                            strQuery = "select version,status from selfservice_confdetails where status = 0 and siteid = " + DBConnection.nSiteID;
                            pStmt = conn.prepareStatement(strQuery);
                            
                            rs = pStmt.executeQuery();
                            
                            while(rs.next())
                                JobData1.setStrSelfServiceVersion(rs.getString(1));
                            
                            rs.close();
                            pStmt.close();
                            pStmt = null;

                            if(JobData1.getStrSelfServiceVersion() != null && JobData1.getStrSelfServiceVersion().length() > 0)
                            {
                                if(XMPPTskInpt.getStrSelfServiceVersion() != null && !XMPPTskInpt.getStrSelfServiceVersion().equals(JobData1.getStrSelfServiceVersion()))
                                    JobData1.setnSelfServiceStatus(1);
                                else if(XMPPTskInpt.getStrSelfServiceVersion() == null)
                                    JobData1.setnSelfServiceStatus(1);
                            }
                        }
                        else
                            JobData1.setnRoutineTaskCheck(1);

                        // With routine tasks off, nRoutineTaskCheck is still set to 1, but no file
                        // name or version is looked up.
                        strSignalIds = strSignalIds + SAPP_XMPP_ROUTINETASK + ",";

                        break;

                    case SAPP_XMPP_PERFORMANCE: // Signal Id : 14
                        // PerformanceCheck returns -1 on an error, and that value is sent as is.
                        JobData1.setnPerformanceCheck(PerformanceCheck(nSystemID, conn));
                        strSignalIds = strSignalIds + SAPP_XMPP_PERFORMANCE + ",";

                        break;

                    case SAPP_XMPP_EVENTLOG: // Signal Id : 15
                        JobData1.setnEventlogCheck(EventLogCheck(nSystemID, conn));
                        strSignalIds = strSignalIds + SAPP_XMPP_EVENTLOG + ",";

                        break;

                    case SAPP_XMPP_REDISCOVERY: // Signal Id : 16
                        // DiscoveryCheck gives 0 both when the system has no row and on an error.
                        JobData1.setnGetDiscoveryInfo(DiscoveryCheck(nSystemID, conn));
                        strSignalIds = strSignalIds + SAPP_XMPP_REDISCOVERY + ",";

                        break;

                    case SAPP_XMPP_COMMDETAIL: // Signal Id : 17
                        strSignalIds = strSignalIds + SAPP_XMPP_COMMDETAIL + ",";

                        break;

                    case SAPP_XMPP_BANDWIDTH:
                        // Reads the system's own masteragent row. A missing row gives an empty
                        // string, and the bandwidth is left unset.
                        strSQL = "SELECT ma.`Bandwidth` AS OutputValue FROM masteragent ma WHERE ma.`SystemID` = ? AND ma.`SiteID` = ?;";
                        String strAgentDetail = GetAgentDetails(nSystemID, false, strSQL, conn);

                        // A non-numeric bandwidth throws NumberFormatException, caught below. The
                        // reply built so far is returned, but no acknowledgment is queued.
                        if((strAgentDetail != null) && (strAgentDetail.length() > 0))
                            JobData1.setnAgentBandwidth(Integer.parseInt(strAgentDetail));

                        strSignalIds = strSignalIds + SAPP_XMPP_BANDWIDTH + ",";
                        break;

                    case SAPP_XMPP_RESTART:                       
                        strSignalIds = strSignalIds + SAPP_XMPP_RESTART + ",";
                        break;
                    
                    case SAPP_XMPP_REPEATER:
                        // Repeater with openfire and without timers defers to case 21. Repeater
                        // alone loads setting 2 here.
                        if(SignalingIDs.contains(SAPP_XMPP_OPENFIRE) && !SignalingIDs.contains(SAPP_XMPP_TIMERS))
                        {
                            IsRepeaterAvail = true;
                        }
                        else if(!SignalingIDs.contains(SAPP_XMPP_OPENFIRE) && !SignalingIDs.contains(SAPP_XMPP_TIMERS))
                        {
                            SettingIDs.add(2);
                            TimerConfg = Configuration.getAgentConfiguration(nSystemID, SettingIDs, conn);
                            
                            if(TimerConfg != null)
                                JobData1.timersAgent = TimerConfg;

                            strSignalIds = strSignalIds + SAPP_XMPP_REPEATER + ",";
                        }
                    break;
                    
                    case SAPP_XMPP_OPENFIRE:
                        // Openfire adds setting 1 and, if repeater was deferred, setting 2 and the
                        // repeater acknowledgment. Both then load in one call.
                        if(IsRepeaterAvail && !SignalingIDs.contains(SAPP_XMPP_TIMERS))
                        {
                            // irrespective of flow now we need to add repeater Agent timer on signalling list as we need to update agent timer 
                            SettingIDs.add(2);
                            strSignalIds = strSignalIds + SAPP_XMPP_REPEATER + ",";
                        }
                        // Loads only when timers (10) is absent, since case 10 already loaded
                        // these settings.
                        if(!SignalingIDs.contains(SAPP_XMPP_TIMERS))
                        {
                            SettingIDs.add(1);
                            TimerConfg = Configuration.getAgentConfiguration(nSystemID, SettingIDs, conn);
                            
                            if(TimerConfg != null)
                                JobData1.timersAgent = TimerConfg;
                            
                            strSignalIds = strSignalIds + SAPP_XMPP_OPENFIRE + ",";
                        }
                    break;
                    
                    case SAPP_XMPP_PERFPOLLER_CONFIG:
                        strSignalIds = strSignalIds + SAPP_XMPP_PERFPOLLER_CONFIG + ",";
                    break;
                    
                    case SAPP_XMPP_PERFPROCESSMON_CONFIG:
                        JobData1.setnPerformanceCheck(1);
                        strSignalIds = strSignalIds + SAPP_XMPP_PERFPROCESSMON_CONFIG + ",";
                    break;

                    default:
                        Discovery.logger.error("GetDataForSignals:: Un supported type recieved in GetDetailsBySystemID for SystemID :: " + nSystemID + " and SignalID :: " + nSignalID);
                        break;
                }
            }

            // No handled signal means no acknowledgment entry.
            if(strSignalIds.length() > 0)
            {
                // Drops the trailing comma: "2,5," becomes "2,5". It is stored with a local time
                // stamp formatted to the second.
                strSignalIds = strSignalIds.substring(0, strSignalIds.length() - 1);
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = new Date();
                String strDate = sdfDate.format(now);
                XMPPAckInfo xmppAckInfo = new XMPPAckInfo();
                xmppAckInfo.setSystemID(nSystemID);
                xmppAckInfo.setSignalIDs(strSignalIds);
                xmppAckInfo.setTimePeriod(strDate);
                XMPPAckDataQ.add(xmppAckInfo);
            }
        }
        catch (SQLException ex)
        {
            // Only SQL and number format failures are caught. The partial reply is returned and no
            // acknowledgment is queued.
            Discovery.logger.error("GetDataForSignals:: SQL exception caught. Message:: " + ex.getMessage(), ex);
        }
        catch (NumberFormatException ex)
        {
            Discovery.logger.error("GetDataForSignals:: Number format exception caught. Message:: " + ex.getMessage(), ex);
        }
        finally
        {
            DBConnection.closeAll(conn, rs, pStmt);
        }

        // JobData1 is null only if getting the connection throws an SQLException before the reply
        // object is built.
        return JobData1;
    }

    /**
     * Returns the details of the provided SystemID for the given Query
     * 
     * @param nSystemID
     * @param bGetAll
     * @param strSQL
     * @return the requested agent detail
     */
    String GetAgentDetails(int nSystemID, boolean bGetAll, String strSQL, Connection conn)
    {
        String strAgentDetail = "";
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {            
            // Every query passed in binds system ID first and site ID second, in that order.
            pStmt = conn.prepareStatement(strSQL);
            pStmt.setInt(1, nSystemID);
            pStmt.setInt(2, DBConnection.nSiteID);

            rs = pStmt.executeQuery();

            if(rs.next())
            {
                // With bGetAll, the two columns are joined as tag$$$$group; strAgentDetail is
                // still empty there, so the extra concatenations add nothing. Otherwise the
                // OutputValue alias is read. No row or an error gives an empty string.
                if(bGetAll)
                    strAgentDetail = rs.getString("AgentAssetTag") + strAgentDetail + "$$$$" + strAgentDetail + rs.getString("LogicalGroup");
                else
                    strAgentDetail = rs.getString("OutputValue");
            }

            rs.close();
            pStmt.close();
            pStmt = null;
        }
        catch(Exception ex)
        {
            Discovery.logger.error("GetAgentDetails:: Exception caught. Message:: " + ex.getMessage(), ex);
        }
        finally
        {
            DBConnection.closeAll(null, rs, pStmt);
        }

        return strAgentDetail;
    }

    /**
     * Returns the inventory details based on the SystemID provided
     * 
     * @param nSystemID
     * @return Node
     */
    Node GetInventoryDetails(int nSystemID, Connection conn)
    {
        Node sysNode = null;
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try
        {
            // Builds the Node from the system's inventory master row and this probe's inventory
            // schedule rows (task type 1, category 5), excluding monitoring ID 4. The row must
            // have DataCollectionType 1.
            String strSQL = "SELECT InventoryMaster.DeviceID as DeviceID, Inventorymaster.OriginalDevicecategoryID as OriginalDevicecategoryID, "
                    + " group_concat(probescheduledetail.monitoringid) as InventoryTypes "
                    + "from inventorymaster, probescheduledetail "
                    + " where InventoryMaster.SystemID = ? "
                    + "AND InventoryMaster.siteid = ? "
                    + "AND InventoryMaster.DataCollectionType = 1 "
                    + " AND InventoryMaster.systemid = ProbeScheduleDetail.ProbeSchedulerID "
                    + " AND ProbeScheduleDetail.TaskTypeID = 1 "
                    + " AND ProbeScheduleDetail.TaskCategoryID = 5 and ProbeScheduleDetail.MonitoringID != 4 "
                    + "AND ProbeScheduleDetail.ProbeID = ?;";

            psStmt = conn.prepareStatement(strSQL);
            psStmt.setInt(1, nSystemID);
            psStmt.setInt(2, DBConnection.nSiteID);
            psStmt.setInt(3, DBConnection.nProbeID);

            rs = psStmt.executeQuery();

            // Created before the row check, so a Node is returned whenever the query itself
            // succeeds. It is null only when an exception occurs first.
            sysNode = new Node();

            if(rs.next())
            {
                sysNode.setNSystemID(nSystemID);
                sysNode.setNDeviceID(rs.getInt("DeviceID"));
                sysNode.setnDeviceCategoryID(rs.getInt("OriginalDevicecategoryID"));
                sysNode.setStrInventoryTypes(rs.getString("InventoryTypes"));
            }
            else
            {
                sysNode.setNSystemID(nSystemID);
                sysNode.setNDeviceID(-1);
                sysNode.setnDeviceCategoryID(-1);
                sysNode.setStrInventoryTypes("");
            }

            rs.close();
            psStmt.close();
            psStmt = null;
        }
        catch(Exception ex)
        {
            Discovery.logger.error("GetInventoryDetails:: Exception caught. Message:: " + ex.getMessage(), ex);
        }
        finally
        {
            DBConnection.closeAll(null, rs, psStmt);
        }

        return sysNode;
    }

    /**
     * Returns the performance check value on provided SystemID
     * 
     * @param nSystemID
     * @return int
     */
    int PerformanceCheck(int nSystemID, Connection conn)
    {
        String strSQL = null;
        int nPerformance = -1;
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try
        {
            // The configpoll column of the system's inventory row is returned as the performance
            // flag.
            strSQL = "SELECT im.configpoll AS outputValue FROM inventorymaster im WHERE im.`SystemID` = ? AND im.`SiteID` = ?;";
            psStmt = conn.prepareStatement(strSQL);
            psStmt.setInt(1, nSystemID);
            psStmt.setInt(2, DBConnection.nSiteID);

            rs = psStmt.executeQuery();

            // A missing row gives 0; an exception leaves -1.
            if(rs.next())
                nPerformance = rs.getInt("OutputValue");
            else
                nPerformance = 0;

            rs.close();
            psStmt.close();
            psStmt = null;
        }
        catch(Exception ex)
        {
            Discovery.logger.error("PerformanceCheck:: Exception caught. Message:: " + ex.getMessage(), ex);
        }
        finally
        {
            DBConnection.closeAll(null, rs, psStmt);
        }

        return nPerformance;
    }

    /**
     * Returns the Eventlog check details of the provided SystemID
     * 
     * @param nSystemID
     * @return int
     */
    int EventLogCheck(int nSystemID, Connection conn)
    {
        String strSQL = null;
        int nEventLogEnabled = -1;
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try
        {
            // Counts event log detail rows joined to settings with eventlogcollect above 0. The
            // count is returned as the flag itself, so it can be more than 1.
            strSQL = "SELECT COUNT(ldc.SiteID) AS OutputValue FROM loganalyzer_eventlogdetail lda INNER JOIN"
                    + " loganalyzer_otherinputsettings  ldc WHERE ldc.systemID = lda.systemID AND ldc.SiteID = "
                    + "lda.SiteID AND ldc.eventlogcollect > 0 AND  lda.systemID = ? AND lda.SiteID = ?;";

            psStmt = conn.prepareStatement(strSQL);
            psStmt.setInt(1, nSystemID);
            psStmt.setInt(2, DBConnection.nSiteID);

            rs = psStmt.executeQuery();

            // A missing row gives 0; an exception leaves -1.
            if(rs.next())
                nEventLogEnabled = rs.getInt("OutputValue");
            else
                nEventLogEnabled = 0;

            rs.close();
            psStmt.close();
            psStmt = null;
        }
        catch(Exception ex)
        {
            Discovery.logger.error("EventLogCheck:: Exception caught. Message:: " + ex.getMessage(), ex);
        }
        finally
        {
            DBConnection.closeAll(null, rs, psStmt);
        }

        return nEventLogEnabled;
    }

    /**
     * Returns the Discovery Check details based on the SystemID
     * 
     * @param nSystemID
     * @return int
     */
    int DiscoveryCheck(int nSystemID, Connection conn)
    {
        String strSQL = null;
        int nGetDiscoveryInfo = 0;
        PreparedStatement psStmt = null;
        ResultSet rs = null;

        try
        {
            strSQL = "SELECT `DiscoveryRequired` AS OutputValue FROM `imsagentdetails` iad WHERE iad.`SystemID` = ? AND iad.`SiteID` = ?;";

            psStmt = conn.prepareStatement(strSQL);
            psStmt.setInt(1, nSystemID);
            psStmt.setInt(2, DBConnection.nSiteID);

            rs = psStmt.executeQuery();

            // Starts at 0, so a missing row or an error both send 0.
            if(rs.next())
                nGetDiscoveryInfo = rs.getInt("OutputValue");

            rs.close();
            psStmt.close();
            psStmt = null;
        }
        catch(Exception ex)
        {
            Discovery.logger.error("EventLogCheck:: Exception caught. Message:: " + ex.getMessage(), ex);
        }
        finally
        {
            DBConnection.closeAll(null, rs, psStmt);
        }

        return nGetDiscoveryInfo;
    }

    //Below sonsists of the code for the SoftwareUpdates to Download on Agent
    ArrayList<swInformer> SWInformDetail(int nMasterAgentID, Connection conn)
    {
        // Same single-download handout as GetSWInformerWithBandwidth, used for the download
        // signal. It runs on the caller's connection and does not close it.
        ArrayList<swInformer> sInformer = new ArrayList<>();
        Statement Stmt = null;
        Statement Stmt1 = null;
        ResultSet rs = null;
        int nTemp = 0;
        int nPatchid = 0;
        String workinghrs = "";
        String strSQL = "";

        try
        {
            // Unlike GetSWInformerWithBandwidth, there is no swInformerUpdateMap check; the
            // nProgressCount gate alone decides.
            if(nMasterAgentID != -1)
            {
                Stmt = conn.createStatement();
                Stmt1 = conn.createStatement();
                if(nProgressCount < nConfigCount)
                    nTemp = 1;
                else
                    nTemp = 0;
                
                if(nTemp == 1)
                {
                    // WORKING_HOURS is split on a comma as in GetSWInformerWithBandwidth. A value
                    // without a comma throws, and an empty list is returned.
                    rs = Stmt.executeQuery("select  settingvalue from configsettings where settingkey ='WORKING_HOURS'");
                    
                    if(rs.next())
                        workinghrs = rs.getString("settingvalue");
                    
                    rs.close();
                    
                    if(workinghrs.length() > 0)
                    {
                        String[] workinghrsSplit = workinghrs.split(",");
                        strSQL = "select sw.MasterAgentID as MasterAgentID, sw.FileName as FileName,"
                                + " sw.Status as Status, sw.InProgress as InProgress, sw.SoftwareID as SoftwareID,"
                                + " sw.SoftwareType as SoftwareType,sw.CheckSum as CheckSum, sw.retrycount as retrycount,"
                                + " sw.patchid as patchid, case when current_time between '" + workinghrsSplit[0] + "' and '" + workinghrsSplit[1] + "' then Bandwidth else NonWorkingHrBandwidth end as BANDWIDTH from swinformer sw "
                                + ",masteragent ma where ma.masteragentid =sw.masteragentid and ma.siteid =sw.siteid and sw.MasterAgentID=" + nMasterAgentID
                                + " and sw.Siteid=" + DBConnection.nSiteID + " and status =0 and Inprogress=0 and retrycount<(select Settingvalue from configsettings where Settingkey='PATCH_DOWNLOAD_RETRIES') "
                                + "order by sw.priority ," + "" + "sw.Softwareid limit 1";
                    }
                    else
                    {
                        strSQL = "select sw.MasterAgentID as MasterAgentID, sw.FileName as FileName,"
                                + " sw.Status as Status, sw.InProgress as InProgress, sw.SoftwareID as SoftwareID,"
                                + " sw.SoftwareType as SoftwareType,sw.CheckSum as CheckSum, sw.retrycount as retrycount,"
                                + " sw.patchid as patchid, Bandwidth as BANDWIDTH from swinformer sw "
                                + ",masteragent ma where ma.masteragentid =sw.masteragentid and ma.siteid =sw.siteid and sw.MasterAgentID=" + nMasterAgentID
                                + " and sw.Siteid=" + DBConnection.nSiteID + " and status =0 and Inprogress=0 and retrycount<(select Settingvalue from configsettings where Settingkey='PATCH_DOWNLOAD_RETRIES') "
                                + "order by sw.priority ," + "" + "sw.Softwareid limit 1";
                    }
                    rs = Stmt.executeQuery(strSQL);
                    
                    if(rs.next())
                    {
                        swInformer Data = new swInformer();
                        Data.setnMasterAgentID(rs.getInt("MasterAgentID"));
                        Data.setnSystemID(0);
                        Data.setStrFileName(rs.getString("FileName"));
                        Data.setnStatus(rs.getInt("Status"));
                        Data.setnInProgress(rs.getInt("InProgress"));
                        Data.setbSoftwareID(rs.getInt("SoftwareID"));
                        Data.setnSoftwareType(rs.getInt("SoftwareType"));
                        
                        nPatchid = rs.getInt("patchid");
                        
                        if((rs.getString("CheckSum").equalsIgnoreCase("")))
                        {
                            String strCheckSum = getCheckSum(rs.getString("FileName"), rs.getInt("SoftwareType"));
                            
                            int nMasterAgentId = rs.getInt("MasterAgentID");
                            int nSoftwareid = rs.getInt("SoftwareID");
                            // An unreadable file marks the row failed (status -1), with RetryCount
                            // set to the SOFTWARE_DOWNLOAD_RETRY setting. Status -1 alone keeps it
                            // out of the select, which requires status 0.
                            if(strCheckSum.isEmpty())
                            {
                                // This update is not limited to the site, unlike the in-progress
                                // update below.
                                Stmt1.execute("update swinformer set RetryCount = (select settingvalue from configsettings where "
                                        + "settingkey = 'SOFTWARE_DOWNLOAD_RETRY'),status = -1 where "
                                        + "MasterAgentID=" + nMasterAgentId + " and SoftwareID=" + nSoftwareid);
                                return sInformer;
                            }
                            else
                            {
                                Stmt1.execute("update swinformer set checksum=" + strCheckSum + " where MasterAgentID=" + nMasterAgentId + " and SoftwareID=" + nSoftwareid);
                                Data.setStrCheckSum(strCheckSum);
                            }
                        }
                        else
                        {
                            Data.setStrCheckSum(rs.getString("CheckSum"));
                        }
                        int nRetry = rs.getInt("retrycount");
                        Data.setBandwidth((rs.getInt("BANDWIDTH")));
                        nRetry++;
                        Stmt1.execute("Update swinformer set InProgress=1, retrycount=" + nRetry + ", "
                                + "starttime=now(), FinishedTime='0000-00-00 00:00:00'"
                                + "  where SoftwareID=" + Data.getbSoftwareID()
                                + " and MasterAgentID=" + nMasterAgentID + " and SiteID ="
                                + DBConnection.nSiteID);
                        
                        // Patch job rows of the mapped systems are marked as master download
                        // started (100), with the same exclusions as in
                        // GetSWInformerWithBandwidth.
                        if(nPatchid != 0)
                            Stmt1.execute("Update Patch_jobdetails pjd inner join mappedagents mp on  pjd.siteid=mp.siteid and"
                                    + " pjd.systemid=mp.systemid set  pjd.starttime = now(),pjd.IsMasterAgentDownload=100"
                                    + ",  pjd.finishtime='0000-00-00 00:00:00' ,  pjd.status='Master agent started download.' where "
                                    + " pjd.IsMasterAgentDownload!=1 and mp.masteragentid=" + nMasterAgentID + " "
                                    + "and pjd.patchid =" + nPatchid + " and pjd.siteid ="
                                    + DBConnection.nSiteID
                                    + " and pjd.internalstatus not in (12,6,-6,5,4)");

                        sInformer.add(Data);
                    }
                    rs.close();
                }
            }
        }
        catch(Exception exe)
        {
            Discovery.logger.error("SWInformDetail:: Exception caught. Message:: " + exe.getMessage(), exe);
        }
        finally
        {
            DBConnection.closeAll(null, rs, Stmt);
            DBConnection.closeStatement(Stmt1);
        }

        return sInformer;
    }
    
    public static boolean GetXMPPStatus()
    {
        Connection MySQLConn = null;
        Statement Stmt = null;
        ResultSet rs = null;
        int nProfileID = -1;

        try
        {
            // An MSP setup returns false before connecting, so XMPP acknowledgment threads are not
            // started there.
            if(DBConnection.isMsp())
            {
                Discovery.logger.info("GetXMPPStatus faile to set as its an MSP");
                return false;
            }

            MySQLConn = new DBConnection().getConnection();


            if((MySQLConn != null) && (!MySQLConn.isClosed()))
            {
                String strSQL = " ";
                Stmt = MySQLConn.createStatement();
                // Finds the global profile with SettingID 1 for this site and probe, then reads
                // its detail 6. That value, read as a boolean, is the result; a missing profile or
                // detail gives false.
                strSQL = "SELECT ProfileID AS OutputValue FROM agentglobalprofile_master agpm WHERE agpm.`SettingID` = 1 AND agpm.`SiteID` = " + DBConnection.nSiteID + " AND agpm.`ProbeID` = " + DBConnection.nProbeID;
                rs = Stmt.executeQuery(strSQL);
                if(rs.next())
                {
                    nProfileID = rs.getInt("OutputValue");
                    Discovery.logger.info("XMPP profile got configured.");
                    rs.close();

                    strSQL = "SELECT agpd.`ProfileValue` AS STATUS FROM agentglobalprofile_detail agpd WHERE agpd.`DetailID` = 6 AND agpd.`ProfileID` = " + nProfileID + " AND agpd.`SiteID` = " + DBConnection.nSiteID;

                    rs = Stmt.executeQuery(strSQL);
                    if(rs.next())
                    {
                        // Returning here still runs finally, which closes the open result set and
                        // the connection.
                        return rs.getBoolean("STATUS");
                    }

                    rs.close();
                }
            }
            else
                Discovery.logger.error("Mysql connection object returns null");

        }
        catch(Exception e)
        {
            Discovery.logger.error("GetXMPPStatus:: Exception Caught. Message:: " + e.getMessage(), e);
            return false;
        }
        finally
        {
            DBConnection.closeAll(MySQLConn, rs, Stmt);
        }
        return false;
    }


    public static void UpdateSelfHealthTimerStatus(int nType, int nTimerID, Connection Conn)
    {
        Statement Stmt = null;
        String strSQL = "";

        try
        {
            // Stamps LastResponseTime for one timer of this probe. The caller keeps ownership of
            // Conn; only the statement is closed.
            if(Conn != null && !Conn.isClosed())
            {
                Stmt = Conn.createStatement();
                strSQL = "Update sh_timers_status_detail sd "
                        + "Set sd.LastResponseTime = now() "
                        + "Where sd.Type = " + nType + " and "
                        + "sd.TimerID = " + nTimerID + " "
                        + "and sd.ProbeID = " + DBConnection.nProbeID + " "
                        + "and sd.SiteID = " + DBConnection.nSiteID;

                Stmt.executeUpdate(strSQL);
            }
            else
                Discovery.logger.error("UpdateSelfHealthTimerStatus:: Mysql connection object returns null for TimerID :: " + nTimerID);

        }
        catch(Exception e)
        {
            Discovery.logger.error("UpdateSelfHealthTimerStatus:: Exception Caught for TimerID :: " + nTimerID + ". Message:: " + e.getMessage(), e);
        }
        finally
        {
            DBConnection.closeStatement(Stmt);
        }
    }

    //Returns the current time in seconds if more than the given minutes have passed since lTimerUpdateUnixTime, otherwise lTimerUpdateUnixTime
    public static long IsUpdateTimerRequired(long lTimerUpdateUnixTime, int nTimeInMinutes)
    {
        long lCurrTimeInSeconds;   //since 1970

        try
        {
            Date now = new Date();
            lCurrTimeInSeconds = now.getTime() / 1000;

            // Example: stored 1000 s, now 1400 s, 5 minutes. 400 > 300, so 1400 is returned.
            // Callers detect that an update is due by comparing the result with the value they
            // passed.
            if(((lCurrTimeInSeconds) - lTimerUpdateUnixTime) > (nTimeInMinutes * 60))  //its more than given minutes
                lTimerUpdateUnixTime = lCurrTimeInSeconds;
        }
        catch(Exception e)
        {
            Discovery.logger.error("IsUpdateTimerRequired:: Exception caught. Message:: " + e.getMessage(), e);
        }

        // Otherwise, including on an exception, the value passed in comes back unchanged.
        return lTimerUpdateUnixTime;
    }
    
    public static String getAESPath()
    {
        try
        {
            // Cuts the install path at its last backslash and appends the web deployment location
            // of AES.properties. For D:\App\bin this gives
            // D:\App\WebManagement\...\AES.properties.
            String strPath = DBConnection.getInstallPath();
            strPath = strPath.substring(0, strPath.lastIndexOf("\\"));
            strPath = strPath.concat("\\WebManagement\\standalone\\deployments\\MiviVik.war\\WEB-INF\\classes\\com\\pririnia\\security\\AES.properties");
            
            // If that file is missing, it falls back to
            // D:\App\ConsoleManagement\AppData\Security\AES.properties under the same root. The
            // fallback's existence is not checked, and an exception returns an empty string.
            if (!Files.exists(Paths.get(strPath)))
            {
                strPath = (strPath.substring(0, strPath.indexOf("WebManagement"))) + "ConsoleManagement\\AppData\\Security\\AES.properties";
            }   
            return strPath;
        }
        catch (Exception Ex)
        {
            Discovery.logger.error("Exception in getAESPath :: " + Ex);
            return ("");
        }
    }      
}
