/*
 * Holds process-wide static caches and per-customer queues for agent jobs (blacklisting, metering,
 * custom forms, backups, USB whitelisting), and builds job replies for agents from them and from
 * database tables. Loading the class runs SetConfigSettings and then starts a PopulateJobs thread,
 * so the agent and MOF versions are read before any method here uses them. GetGenericTaskConfigID
 * finds a system's task config ids and passes each one to ProfileFound (USB whitelisting) or
 * ReadInput (other tasks); both append Generictask entries to one result list. GetJobs and
 * GetGenericAgentJobs read the static maps, keyed by customer name or by customer$$SAPP$$systemid,
 * append to per-customer queues, and remove entries that are handed out only once. Exceptions are
 * logged through Discovery.logger, and whatever result has been built so far is returned.
 */
package com.brilador.sims.agent.genericagenttask;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngineWorkerThread;
import com.brilador.sims.agent.jobprocessing.WhiteListingInfo;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

/**
 * The result-building methods work only from their parameters and the static members.
 * GetGenericSystemID creates a throwaway instance just to call the instance method ProfileFound.
 */
public class GenericAgentTask {
	//To get the last read offset in the server
	public long loffset = -1;
	public int nPartitionId=-1;
	public String InputTopic="";
	
	// Task Agent information
	public static String strAgentVersion = "";
	/**
	 * SetConfigSettings loads this once, from agenttaskmaster task 1. GetGenericTaskConfigID
	 * compares the agent's reported MOF version with it, ignoring case, to decide whether to send
	 * the MOF file content.
	 */
	public static String strMofversion = "";
    /**
     * USB_WHITELISTING is the task id that GetGenericSystemID filters agenttaskconfigmaster on,
     * that ProfileFound stamps on every entry, and that ReadInput returns.
     */
    public static final int USB_WHITELISTING = 1;
    /**
     * For FILE_TRAWL, GetGenericTaskConfigID takes config ids from existing AgentTaskData rows
     * instead of calling the GetTaskConfigid procedure.
     */
    public static final int FILE_TRAWL = 4; 
    public static final int SOFTWARE_METER = 5;
    public static final int CUSTOM_FORM = 6;
    public static String strHtaCheckSum = "";
    
    /**
     * GetGenericAgentJobs reads the per-customer alert, status and time maps further down, not
     * these single global values.
     */
    public static String strAlertTitle = "";
    public static String strAlertMsg = "";
    public static int nMeterEnabled = 0;
    public static int nBlacklistEnabled = 0;
    public static boolean bAlertRequired=false;
    
    /**
     * GetJobs sends this job check interval when ExtendedAgentJobcheckTime_Map has no entry for
     * the customer.
     */
    public static int EXTENDAGENT_JOB_CHECK_TIME = 300;
    
    public static  final int SAPP_XMPP_SFTWRE_MTRING_CONFIG = 22;
    public static  final int SAPP_XMPP_SFTWRE_MTRING_UPLOAD = 23;
    public static  final int SAPP_XMPP_SFTWRE_BLCK_LSTNG = 24;
    public static  final int SAPP_XMPP_TSKAGNT_JOB = 25;
    public static  final int SAPP_XMPP_FILE_TRAWL = 26;
    public static  final int SAPP_XMPP_CSTM_DTA_FRM = 27;
    
     //To hold the prohibit blacklisting configuration per system id
     public static Map Blacklist_Node_Map = Collections.synchronizedMap(new HashMap());
     //To hold the allowed executables per prohibit profile id
     public static Map Blacklist_Prohibit_Map = Collections.synchronizedMap(new HashMap());
     //Queue of blacklisting system updates
     public static List<String> Blacklist_Queue = Collections.synchronizedList(new ArrayList<String>());
     
     //To store systemid and Profile ids
     public static Map<String, String> Blacklist_System_Mapping = Collections.synchronizedMap(new HashMap<String, String>());
     /**
      * Keyed by customer$$SAPP$$profileid. GetGenericAgentJobs concatenates the lists of every
      * profile id that Blacklist_System_Mapping lists for a system.
      */
     public static Map<String,ArrayList<BlackListedInfo>> Blacklist_Profile_Values = Collections.synchronizedMap(new HashMap<String,ArrayList<BlackListedInfo>>());
     /**
      * Keyed by customer$$SAPP$$systemid. The value is a comma-separated list of meter profile
      * ids, which GetGenericAgentJobs splits and parses with Integer.parseInt.
      */
     public static Map<String, String> Meter_Node_Map = Collections.synchronizedMap(new HashMap<String, String>());
     /**
      * Values are string lists. GetGenericAgentJobs skips element 0 and copies the entries from
      * index 1 onward into the meter list, dropping duplicates.
      */
     public static Map Meter_Profile_Map = Collections.synchronizedMap(new HashMap());
     public static List<String> MeterStart_Queue = Collections.synchronizedList(new ArrayList<String>());
     public static List<Integer> Meter_Data_Collect_Queue = Collections.synchronizedList(new ArrayList<Integer>());
     /**
      * GetJobs removes the entry for customer$$SAPP$$systemid when it hands the forms out, so each
      * form list reaches the agent once.
      */
     public static Map<String, ArrayList<CustomFormInfo>> CustomDataForm_Map = Collections.synchronizedMap(new HashMap<String, ArrayList<CustomFormInfo>>());
     public static Map FileTrawl_Map = Collections.synchronizedMap(new HashMap());
     public static Map FileTrawl_System_Map = Collections.synchronizedMap(new HashMap());
     public static List<String> UserDefinedBackupPathQueue = Collections.synchronizedList(new ArrayList<String>());
     /**
      * GetGenericSystemID fills this, keyed by system id. Every system matched by one config maps
      * to the same list object.
      */
     public static Map<Integer,ArrayList<Generictask>>ClientUSBWhitelisting_List = Collections.synchronizedMap(new HashMap<Integer,ArrayList<Generictask>>());
     /**
      * Values are strings with at least two comma-separated fields. GetJobs parses the second
      * field as a scheduler id and uses it to remove the matching entry from
      * mapBackupFolderSchedularData.
      */
     public static Map<String, ArrayList<String>> mapBackupSchedularID = Collections.synchronizedMap(new HashMap<String,ArrayList<String>>());
     /**
      * Keyed by customer$$SAPP$$schedulerid. GetJobs casts each removed value to ftpServerInfo.
      */
     public static Map mapBackupFolderSchedularData = Collections.synchronizedMap(new HashMap());
     /**
      * Keyed by customer$$SAPP$$systemid. GetJobs removes the BackupSummary value and copies its
      * usage, quota and threshold flag into the reply.
      */
     public static Map mapBackupFolderSummaryData = Collections.synchronizedMap(new HashMap());
     
     /**
      * These are single-list forms of the health and reset queues. GetJobs appends to the
      * per-customer maps below instead.
      */
     public static List<String> TaskAgentHealth_Queue = Collections.synchronizedList(new ArrayList<String>());
     public static List<Integer> ResetJobs_Queue = Collections.synchronizedList(new ArrayList<Integer>());

     // The same maps and queues per customer, keyed by the customer, or by customer$$SAPP$$id, for
     // PopulateJobsWorkerThread and GetJobs.
     public static Map<String, List<Integer>> MapResetJobs_Queue = Collections.synchronizedMap(new HashMap<String, List<Integer>>());
     public static Map<String, List<String>> MapTaskAgentHealth_Queue = Collections.synchronizedMap(new HashMap<String, List<String>>());
     /**
      * Entries have the form path$$SAPP$$File$$SAPP$$systemid or
      * path$$SAPP$$Folder$$SAPP$$systemid.
      */
     public static Map<String, List<String>> MapUserDefinedBackupPathQueue = Collections.synchronizedMap(new HashMap<String, List<String>>());
     public static Map<String, List<String>> MapBlacklist_Queue = Collections.synchronizedMap(new HashMap<String, List<String>>());
     public static Map<String, List<String>> MapMeterStart_Queue = Collections.synchronizedMap(new HashMap<String, List<String>>());
     /**
      * GetGenericAgentJobs only checks whether the customer's list contains the system id, and
      * does not change the list.
      */
     public static Map<String, List<Integer>> MapMeter_Data_Collect_Queue = Collections.synchronizedMap(new HashMap<String, List<Integer>>());
     public static Map<String, Object> MapExtendedInv = Collections.synchronizedMap(new HashMap<String, Object>());
     public static Map<String, Integer> ExtendedInv_System_Mapping = Collections.synchronizedMap(new HashMap<String, Integer>());
     /** The same list as JobSchedularEngineWorkerThread.SystemPathExInv, which JobCheckInfo reads. */
     public static List<String> SystemPathExInv = JobSchedularEngineWorkerThread.SystemPathExInv;
     public static Map<String, ArrayList<Generictask>> Baseline_Software_Map = Collections.synchronizedMap(new HashMap<String, ArrayList<Generictask>>());
     /**
      * For each of a system's meter profiles, all entries stored here are appended to the reply's
      * meter version list, without any duplicate check.
      */
     public static Map<String, ArrayList<MeterListedInfo>> Meter_Profile_Map_Version = Collections.synchronizedMap(new HashMap<String, ArrayList<MeterListedInfo>>());
     public static Map<String, ArrayList<MeterListedInfo>> Meter_Profile_Map_Process_Version = Collections.synchronizedMap(new HashMap<String, ArrayList<MeterListedInfo>>());
     public static Map<String, String> Meter_Customer_Systemids_Map = Collections.synchronizedMap(new HashMap<String, String>());
     /**
      * A value of 1 enables metering in the reply; a missing entry or any other value disables it.
      */
     public static Map<String, Integer> Meter_Status_Map = Collections.synchronizedMap(new HashMap<String, Integer>());
     /**
      * This time and the policy time are compared, ignoring case, with the times the agent
      * reports. The meter list is rebuilt and sent only when either one differs.
      */
     public static Map<String, String> Meter_ProfileUpdatedTime_Map = Collections.synchronizedMap(new HashMap<String, String>());
     public static Map<String, String> Meter_PolicyUpdatedTime_Map = Collections.synchronizedMap(new HashMap<String, String>());
     public static Map<String, String> Blacklist_Customer_Systemids_Map = Collections.synchronizedMap(new HashMap<String, String>());
     /**
      * A value of 1 enables blacklisting in the reply; a missing entry or any other value disables
      * it.
      */
     public static Map<String, Integer> Blacklist_Status_Map = Collections.synchronizedMap(new HashMap<String, Integer>());
     /**
      * These play the same role for blacklisting as the meter time maps: the blacklist is rebuilt
      * only when either time differs from the agent's.
      */
     public static Map<String, String> Blacklist_ProfileUpdatedTime_Map = Collections.synchronizedMap(new HashMap<String, String>());
     public static Map<String, String> Blacklist_PolicyUpdatedTime_Map = Collections.synchronizedMap(new HashMap<String, String>());
     /**
      * The alert title, message and required flag are copied into the reply on every call for a
      * mapped system, whether or not the times changed. The flag is true only for the value 1.
      */
     public static Map<String, String> Blacklist_CustomerAlertTitle_Map = Collections.synchronizedMap(new HashMap<String, String>());
     public static Map<String, String> Blacklist_CustomerAlertMsg_Map = Collections.synchronizedMap(new HashMap<String, String>());
     public static Map<String, Integer> Blacklist_CustomerAlertRequired_Map = Collections.synchronizedMap(new HashMap<String, Integer>());
     public static Map<String, String> Customform_HtaCheckSum_Map = Collections.synchronizedMap(new HashMap<String, String>());
     /**
      * A per-customer override of EXTENDAGENT_JOB_CHECK_TIME, read by GetJobs.
      */
     public static Map<String, Integer> ExtendedAgentJobcheckTime_Map = Collections.synchronizedMap(new HashMap<String, Integer>());
     
 	/**
    * Loads the configuration settings and starts the PopulateJobs thread.
    */
   static {
       // Setting the configuration settings at start up
       SetConfigSettings();
       //Call for Populate Job process.
       PopulateJobs objPopulateJobs = new PopulateJobs();
       // This runs after SetConfigSettings has returned, so strAgentVersion and strMofversion are
       // already loaded, or still empty if loading failed, when the thread starts.
       objPopulateJobs.start();
   }
   
	/**
	* This method is use for getting  system date 
	* returns date
	*/
   public static Date FormDate()
   {
       // A new GregorianCalendar holds the current instant in the default time zone and locale, so
       // this returns the same moment as new Date().
       Calendar calendar = new GregorianCalendar();
       return calendar.getTime();
   }
   
	/**
    *This method is use for get details from agenttaskconfigdetails and add datas in to GenericTaskDetails object type list 
    *based on the taskconfigid.
    */
   public int ProfileFound(Connection conn,ArrayList<Generictask> ArrayUSB,Generictask usb,int nTaskConfigid,int nType,String strAgentversion,int nMofchanged,String strMofversion)
   {
	   // Reads one task config's parameters, except parameter 1, in ascending id order, and
	   // returns the profile type that governs the system's configs. Callers pass the return value
	   // back in as nType for the next config id. An entry is appended to ArrayUSB only when a
	   // parameter 3 or 4 row is accepted; if none is, nothing is added and nType comes back
	   // unchanged.
	   Statement Stmt = null;
       ResultSet rs = null;
       String strSQL = "";
       String strMOFcontent = "";
       int ntemptype = 0;
       int nProfilefound = 0;
       try
       {
           Stmt = conn.createStatement();
           // Parameter 1 is excluded here because GetGenericSystemID reads it separately as the
           // profile value. Ascending order delivers parameter 2, the type, before parameters 3
           // and 4, and the branches below rely on having it first.
           strSQL ="select configparamid, configparamvalue from agenttaskconfigdetails where taskconfigid="+nTaskConfigid+" and configparamid!=1 order by configparamid asc"; 
           rs = Stmt.executeQuery(strSQL);
           ArrayList<GenerictaskDetails> arraygtd = new ArrayList<GenerictaskDetails>();
           while(rs.next())
           {
               String configparamid = rs.getString("configparamid");
               String configparamvalue = rs.getString("configparamvalue");
               if(configparamid.equalsIgnoreCase("2"))
               {
                   // A non-numeric type throws NumberFormatException. The catch logs it, and the
                   // method returns nType as it was passed, without adding an entry.
                   ntemptype = Integer.parseInt(configparamvalue);
                   GenerictaskDetails gtd = new GenerictaskDetails(configparamid,configparamvalue);
                   arraygtd.add(gtd);
               }
               if(configparamid.equalsIgnoreCase("3") || configparamid.equalsIgnoreCase("4"))
               {
                   // The first accepted config fixes the type. For example, nType 0 coming in with
                   // a type-2 config keeps the row and returns 2.
                   if(nType==0)
                   {
                       GenerictaskDetails gtd = new GenerictaskDetails(configparamid,configparamvalue);
                       arraygtd.add(gtd);
                       nType = ntemptype;
                       nProfilefound=1;
                   }
                   else if(nType!=0 && ntemptype==nType)
                   {
                	   GenerictaskDetails gtd = new GenerictaskDetails(configparamid,configparamvalue);
                       arraygtd.add(gtd);
                       nType=ntemptype;
                       nProfilefound=1;
                   }
                   else if(nType!=0 && ntemptype!=nType)
                   {
                       // If type 1 was chosen and a type-2 config arrives, the entries from
                       // earlier config ids are cleared and a fresh Generictask replaces the usb
                       // parameter locally, so type 2 wins. If type 2 was chosen and a type-1
                       // config arrives, the loop stops and nothing is added for this config. Any
                       // other mismatch simply skips the row.
                       if(nType==1 && ntemptype==2){
                           /****************************************************************************************************
                            i.e., if there is a task with Profile type 1 existing already, new task got added later with Profile
                            type 2. Whitelisted devices exist with all the task ids earlier with Profile type 1. So Task id=1
                            is added here for new task addition and devices with Task id=2 are removed from list, since USB devices
                            can be whitelisted for all task ids under a system once, but whitelisted USB devices can be updated later 
                            on, with profile specific USB device update.
                               ****************************************************************************************************/
                           usb = new Generictask();
                           usb.setnTaskID(USB_WHITELISTING);
                           // This clears entries that earlier calls added to the caller's list.
                           // The new Generictask gets its task id, version and config id set again
                           // below.
                           ArrayUSB.clear();
                          GenerictaskDetails gtd = new GenerictaskDetails(configparamid,configparamvalue);
                          arraygtd.add(gtd);
                           nType = ntemptype;
                           nProfilefound=1;
                       }
                       else if(nType==2 && ntemptype==1){
                           /****************************************************************************************************
                               i.e., if there is a task with USB device white listing existing with profile type 2, new profile
                               added later with profile type 1, then USB device white listing list can't be updated with profile
                               type 1, since this is applicable for all devices and not specific to devices of the given system id
                               Hence USB device white listing profile type 1 is skipped from processing.
                               ****************************************************************************************************/
                           break;
                       }
                   }
               }
           }

           rs.close();
           if(nProfilefound==1)
           {
               // nMofchanged is 1 when the agent's MOF version differs from strMofversion. In that
               // case the file content and the current version are attached; otherwise both keys
               // are sent with empty values, so every entry carries them.
               if(nMofchanged==1)
               {
                   // The file is read from the SoftwareRepository.war folder under the install
                   // path. A read failure gives an empty or partial string rather than an
                   // exception.
                   strMOFcontent = ReadMOFContent("Usbwhitelisting.mof");
                   GenerictaskDetails gtd = new GenerictaskDetails("MOF-FILE",strMOFcontent);
                   arraygtd.add(gtd);
                   GenerictaskDetails gtd1 = new GenerictaskDetails("MOF_VERSION",strMofversion);
                   arraygtd.add(gtd1);
               }
               else
               {
                   GenerictaskDetails gtd = new GenerictaskDetails("MOF-FILE","");
                   arraygtd.add(gtd);
                   GenerictaskDetails gtd1 = new GenerictaskDetails("MOF_VERSION","");
                   arraygtd.add(gtd1);
               }
               // Each accepted config gets its own Generictask, so two configs of the same type
               // produce two entries.
               usb.setVecGenericTaskDetails(arraygtd);
               usb.setnTaskID(USB_WHITELISTING);
               usb.setStrAgentversion(strAgentversion);
               usb.setnTaskConfigID(nTaskConfigid);
               ArrayUSB.add(usb);
               Discovery.logger.trace("Data added to USB arraylist");
           }
           
       }catch(Exception e){
           Discovery.logger.error("Exception caught in ProfileFound" + e.getMessage(),e);
       }finally{
           // Only the statement and the result set are closed; the connection belongs to the
           // caller.
           DBConnection.closeAll(null,rs,Stmt);
       }
       // Returns the possibly updated type, which the caller passes in for the next config id.
       return nType;
   }
   
	/**
    * This method is use for  taking all the content in a file 
    * returns all the data in single string
    */
   private String ReadMOFContent(String filename)
    {
        // Every line is appended with a trailing newline. The result therefore ends in a newline,
        // and CRLF line endings become LF because readLine drops the terminator.
        StringBuilder stringBuilder = new StringBuilder();
        String FilePath = "";
        BufferedReader reader=null;
        FileReader fpReader=null;
        try{
        	// installedPath is used exactly as configured; the relative part is appended starting
        	// with a slash.
        	FilePath = DBConnection.installedPath;
        	FilePath = FilePath.concat("/ExternalWar/SoftwareRepository.war/");
            FilePath = FilePath.concat(filename);
            Discovery.logger.trace( "FilePath  " + FilePath);
            fpReader  = new FileReader( FilePath  );
            reader   = new BufferedReader( fpReader );
            String line  = null;
            while( ( line = reader.readLine() ) != null ) {
                stringBuilder.append( line );
                stringBuilder.append( "\n" );
            }
            fpReader.close();
            reader.close();
        }catch(Exception e){
        	Discovery.logger.error( "Execption in  ReadMOFContent" + e.getMessage(),e);
        }
        return stringBuilder.toString();
    }
    
    
	/**
    *Loads the agent version from configsettings and the MOF version from agenttaskmaster when they are not yet set.
    */
	private static void SetConfigSettings(){
		// Called from the static initializer. It queries only while either version is still empty,
		// and it opens its own connection, which the finally block closes.
		Connection conn = null;
		Statement Stmt=null;
		ResultSet rs=null;
		String strSQL="";
		try{
			if (strAgentVersion.length() == 0 || strMofversion.length() == 0)
	        {
				conn = new DBConnection().getConnection();
				Stmt=conn.createStatement();
				strSQL="select settingvalue from configsettings where settingkey='MIVIVIK_AGENT_VERSION'";
				rs=Stmt.executeQuery(strSQL);
				if(rs.next())
					strAgentVersion=rs.getString("settingvalue"); 
				rs.close();
				strSQL="select version from agenttaskmaster where taskid =1";
				rs=Stmt.executeQuery(strSQL);
				if(rs.next())
					strMofversion=rs.getString("version");
				rs.close();
	        }
		}catch(Exception e){
			Discovery.logger.error("SetConfigSettings::Execption caught" + e.getMessage(),e);
		}finally{
			DBConnection.closeAll(conn,rs,Stmt);
		}
	}
	
	/**
    *This method is use for read datas from agenttaskconfigdetails and add datas in to GenericTaskDetails object type list 
    *based on the taskconfigid.
    */
   private int ReadInput(Connection conn,ArrayList<Generictask> ArrayUSB,Generictask usb,int nTaskConfigid,int nTaskType,int nSystemID,int siteId)
   {
	   // Builds one Generictask's details from all of the config's parameters, keyed by the
	   // agenttaskdetails config key, and appends the task to ArrayUSB. Before handling the first
	   // row, it finds or creates the agenttaskdata row for this config, system and site and puts
	   // its id first as TASK_DATA_ID. It returns USB_WHITELISTING on every path, and
	   // GetGenericTaskConfigID does not use the return value.
	   Discovery.logger.trace("Entry in ReadInput for the Systemid--"+nSystemID);
       Statement stmt=null,stmt1=null;
       ResultSet rs=null,rs1=null;
       try
       {
           String strSQL = "";
           String strConfigKey = ""; 
           String strConfigValue = "" ;
           // The agenttaskdata lookup runs once, and only if the config has at least one parameter
           // row. A config with no rows still adds an entry, with an empty details list and no
           // TASK_DATA_ID.
           boolean bIsFirstLoopEntry = true;
           Integer nTaskDataID = -1;
           
           stmt = conn.createStatement();
           stmt1 = conn.createStatement();
           strSQL = "select  at.configkey as ConfigKey, cfd.configparamvalue as ConfigParamValue "+ 
                   " from agenttaskconfigdetails cfd, agenttaskdetails at "+
                   " where cfd.taskconfigid= " + nTaskConfigid + "  and cfd.configparamid = at.configparamid order by cfd.configparamid asc";
           
           rs = stmt.executeQuery(strSQL);
           ArrayList<GenerictaskDetails> genricTaksDetails_List = new ArrayList<GenerictaskDetails>();
          
           while(rs.next())
           {
               strConfigKey = rs.getString("ConfigKey");
               strConfigValue = rs.getString("ConfigParamValue");
               GenerictaskDetails taskDetailsObj = null;
               
               if(bIsFirstLoopEntry)
               {                
            	   rs1 = stmt1.executeQuery("select TaskDataID from agenttaskdata where TaskConfigID = "+nTaskConfigid+" and SystemID= "+nSystemID+" and SiteID = "+siteId);
                   if(rs1.next())
                   {
                       nTaskDataID = rs1.getInt("TaskDataID");
                       rs1.close();
                   }
                   else
                   {
                       rs1.close();
                       // New task data rows start with status 0 and the description 'Job is in
                       // progress'. The generated key becomes TASK_DATA_ID; if no key is returned,
                       // the id stays -1.
                       String sql = "Insert into agenttaskdata (SiteID, TaskID, TaskConfigID, SystemID, Status, Description, TimePeriod) Values ("+siteId+",'"+nTaskType+"','"+nTaskConfigid+"',"+nSystemID+", 0, 'Job is in progress', now())";
                       stmt1.execute(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
                       rs1 =stmt1.getGeneratedKeys();
                       if (rs1.next()){
                           nTaskDataID = rs1.getInt(1);
                       }
                       rs1.close();
                   }
                
                   taskDetailsObj = new GenerictaskDetails("TASK_DATA_ID", nTaskDataID.toString());
                   genricTaksDetails_List.add(taskDetailsObj);
               }
               bIsFirstLoopEntry = false;
               // For MOF_FILE, the value is a file name under the repository folder, and the
               // file's content replaces it in the details.
               if(strConfigKey.equalsIgnoreCase("MOF_FILE"))
               {
                   strConfigValue = ReadMOFContent(strConfigValue);
                   taskDetailsObj = new GenerictaskDetails(strConfigKey,strConfigValue);
                   genricTaksDetails_List.add(taskDetailsObj);
               }
               else{
                   taskDetailsObj = new GenerictaskDetails(strConfigKey,strConfigValue);
                   genricTaksDetails_List.add(taskDetailsObj);
               }
           }
           rs.close();
           usb.setVecGenericTaskDetails(genricTaksDetails_List);
           ArrayUSB.add(usb);

       }catch(Exception ex1){
           Discovery.logger.error( "Exception in ReadInput" + ex1.getMessage(),ex1);
           return USB_WHITELISTING;
       }
       finally{
    	   // Both statement and result-set pairs are closed, but the connection is left open for
    	   // the caller.
    	   DBConnection.closeAll(null,rs,stmt);
    	   DBConnection.closeAll(null,rs1,stmt1);
       }
       return USB_WHITELISTING;
   }

   /**
   * This method is use for based on System ID and group by agenttaskconfigid get associate configparam values.
   * 
   */
   public static void GetGenericSystemID(int nTaskid,Connection conn)
   {
       // For every USB whitelisting config, collects the systems its profile covers at this site
       // through three mappings (direct system, location and domain). It builds the whitelisting
       // entry with ProfileFound and stores it for each of those systems in
       // ClientUSBWhitelisting_List.
       Statement Stmt = null;
       Statement Stmt1 = null;
       ResultSet rs = null;
       ResultSet rs1 = null;
       try
       {
           Stmt = conn.createStatement();
           Stmt1 = conn.createStatement();
           rs=Stmt.executeQuery("select configparamvalue, details.taskconfigid as TaskConfigID  from agenttaskconfigdetails  details inner join "+
        		   "agenttaskconfigmaster master on master.taskconfigid = details.taskconfigid and master.taskid = "+USB_WHITELISTING+" and configparamid = 1");
           while (rs.next()) 
           {
               ArrayList<Integer> SystemIDList = new ArrayList<Integer>();
               ArrayList<Generictask> ArrayUSB=new ArrayList<Generictask>();
               // Parameter 1 of each config holds this profile value. Because it is an int,
               // find_in_set sees a one-element set, so the match works as equality on profileid.
               int nProfileID = rs.getInt("configparamvalue");
               int nTaskConfigID = rs.getInt("TaskConfigID");
               // Generating System ID list from (Customer,Site, System profile mapping from ImsProfileValues table)
               rs1 = Stmt1.executeQuery("select profilevalues as SystemID from imsprofilevalues where find_in_set(profileid,"+nProfileID+") > 0  and columnid=145 "+" and siteid= "+DBConnection.nSiteID);
               while(rs1.next())
               {
                   // A system reached through more than one mapping is listed more than once; the
                   // put below just stores the same list again.
                   SystemIDList.add(rs1.getInt("SystemID"));
               }
               rs1.close();
               // Generating System ID list from (Customer,Site, Location profile mapping from ImsProfileValues and LocationViewDetails tableS)
               rs1=Stmt1.executeQuery("select l.systemid as SystemID from imsprofilevalues i, locationviewdetails l where l.locationid = i.ProfileValues "+
                                   " and find_in_set(i.profileid,"+nProfileID+") > 0 and columnid=146 and l.siteid="+DBConnection.nSiteID+" and l.type = 0;");
               while(rs1.next())
               {
                   SystemIDList.add(rs1.getInt("SystemID"));
               }
               rs1.close();
               // Generating System ID list from (Customer,Site, Domain profile mapping from ImsProfileValues and InventoryMaster table)
               rs1=Stmt1.executeQuery("select i.systemid from imsprofilevalues im, inventorymaster i where find_in_set(im.profileid, "+nProfileID+") > 0 "+
                                   "and i.domainname =im.ProfileValues  and columnid=150 and i.siteid="+DBConnection.nSiteID+";");
               while(rs1.next())
               {
                   SystemIDList.add(rs1.getInt("SystemID"));
               }
               rs1.close();
               // Generating USB White Listing result list from agenttaskconfigdetails table 
               Generictask usb=new Generictask();
               usb.setnTaskID(USB_WHITELISTING);
               // Starting with nType 1 means both type-1 and type-2 configs are accepted, and any
               // other type is skipped, which leaves an empty list. Passing mof-changed as 0 sends
               // empty MOF keys. Each config starts fresh because the returned type is discarded.
               new GenericAgentTask().ProfileFound(conn, ArrayUSB, usb, nTaskConfigID, USB_WHITELISTING, strAgentVersion, 0, strMofversion);
               //Agent USB white listing data instant update for each system.
               for(Integer nSystem:SystemIDList)
               { 
                    // The same ArrayUSB object is stored for every system of this config. A later
                    // config that covers the same system replaces the earlier entry.
                    ClientUSBWhitelisting_List.put(nSystem, ArrayUSB);
               }
           }
           rs.close();
       }
       catch(Exception ex)
       {
           Discovery.logger.error("Exception During USB WhiteListing" + ex.getMessage(),ex);
       }
       finally{
    	   DBConnection.closeAll(null, rs, Stmt);
    	   DBConnection.closeAll(null, rs1, Stmt1);
       }
   }
   
   /**
   * This method is check taskConfigID for each task and return the values together.
   * return Arraylist of Generictask 
   */
   public ArrayList<Generictask> GetGenericTaskConfigID(Connection conn,int nSystemID,int nTaskid,String AgentMofVersion,int nProbeSchedulerID,int siteId)
   {
       // Returns the task entries an agent should run for one system and task. USB whitelisting
       // goes through ProfileFound, with the type carried across configs; every other task goes
       // through ReadInput, once per config id. The list is empty when no config applies, and on
       // an error it holds whatever was added before the error.
       Discovery.logger.trace("Start of GetGenericTaskConfigID for the systemID "+nSystemID+" and Scheduler id "+nProbeSchedulerID+" and taskid "+nTaskid);
       
	   //Parameter Declarations
       Statement Stmt = null;
       ResultSet rs = null;
       String strSQL = "";
       String strTaskconfigids = "";
       int nMofchanged = 0;
       int nType = 0;
       ArrayList<Generictask> ArrayUSB=new ArrayList<Generictask>(); 
       
       try
       {
           Stmt = conn.createStatement();
           Discovery.logger.trace("GetGenericTaskConfigID.strAgentVersion " + strAgentVersion);
           // USB White Listing configuration.
           if(nTaskid == USB_WHITELISTING)
           {
               Discovery.logger.trace("GetGenericTaskConfigID.strAgentVersion " + USB_WHITELISTING);
               // An agent whose MOF version differs, ignoring case, receives the file content in
               // each entry.
               if(!AgentMofVersion.equalsIgnoreCase(strMofversion))
               {
                   Discovery.logger.trace("MOF changes.strAgentVersion " + USB_WHITELISTING);
                   nMofchanged = 1;
               }
               // The procedure returns its result through the session variable @ConfigResult,
               // which the next query on the same connection reads.
               strSQL = "call GetTaskConfigid("+siteId+","+nSystemID+",1,"+nTaskid+", @ConfigResult)";
               Stmt.execute(strSQL);
               rs=Stmt.executeQuery("select @ConfigResult");
               while(rs.next())
               {
                   strTaskconfigids=rs.getString(1);
                   // Whitelisted devices exist for the available task IDs under the system.
                   if(!strTaskconfigids.trim().equalsIgnoreCase(""))
                   {
                       // Ids are handled in the order the procedure returns them, with nType
                       // carried across them, so the winning type depends on that order. For
                       // example, "7,9" with types 1 then 2 ends with only 9's entry, while types
                       // 2 then 1 leave only 7's entry.
                       String strarray[]=strTaskconfigids.split(",");
                       for(int count=0;count<strarray.length;count++)// Loop for multiple task ids
                       {
                           Generictask usb=new Generictask();
                           usb.setnTaskID(USB_WHITELISTING);
                           // A non-numeric id ends the loop through the catch below, and the
                           // entries added so far are still returned.
                           int nTemp = Integer.parseInt(strarray[count]);
                           nType = ProfileFound(conn,ArrayUSB,usb,nTemp,nType,strAgentVersion,nMofchanged,strMofversion);
                       }
                   }
               }
               rs.close();
           }
           else // other than USB White Listing task.
           {
               String strSystemConfig	=	"";
               if(nTaskid != FILE_TRAWL)
               {
            	   // Software ,File Metering, Custom Profile.
                   strSQL = "call GetTaskConfigid("+siteId+","+nSystemID+",1,"+nTaskid+", @ConfigResult)";
                   Stmt.execute(strSQL);
                   rs=Stmt.executeQuery("select @ConfigResult as SystemConfig");
                   if(rs.next()) 
                   {
                	   strSystemConfig = rs.getString("SystemConfig");
                   }
                   rs.close();
               }
               else
               {
            	   // File trawl(File Inventory)
                   strSQL="select if( group_concat(TaskConfigID) is null , '',group_concat(TaskConfigID)) as SystemConfig  from AgentTaskData where "+
                               "SiteID= "+siteId+" and SystemID ="+nSystemID+" and TaskID = "+FILE_TRAWL;
                   Discovery.logger.trace("Select statement "+strSQL);
                   rs=Stmt.executeQuery(strSQL);
                   if(rs.next())
                   {
                   	strSystemConfig = rs.getString("SystemConfig");
                   }
                   rs.close();
                   // When there is no file inventory config, the code marks the job finished,
                   // records the collection attempt in InventoryMaster and
                   // inventoryschedulerdatatable, and deletes the pending probe schedule row. The
                   // empty list is then returned.
                   if(strSystemConfig.length() == 0){
					Discovery.logger.trace("File Inventory Profile Not Configured for the systemid "+nSystemID );
                   	// When the scheduler id equals the system id, jobdetails is left alone and the
                   	// probescheduledetail row keyed by the system id with TaskTypeID 1 is deleted.
                   	// Otherwise the job row is closed and the row with TaskTypeID 3 is deleted.
                   	if(nProbeSchedulerID != nSystemID){
                       strSQL="Update jobdetails set StatusDescription = 'File Inventory Profile Not Configured',"+
                               " FinishedTime = now(), Status = 1 where JobID = "+nProbeSchedulerID+" and systemid = "+nSystemID;
                       Stmt.executeUpdate(strSQL);
					}
                   	// The times are stored as text in dd/mm/yy hh:mm:ss AM/PM form, using a
                   	// 12-hour clock.
                   	strSQL="Update InventoryMaster set  ErrorDescription = '--',"+
	                		" Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), " +
	                		" Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p')," +
	                		" DataCollectionStatus = 1 "+
	                		"where SiteID = "+siteId+" and systemid = "+nSystemID;
                   	Stmt.executeUpdate(strSQL);
				
                   	strSQL="Update inventoryschedulerdatatable set  ErrorDescription = 'File Inventory Profile Not Configured',"+
                           " Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "+ 
                           "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "+
                           "DataCollectionStatus = 1 "+
                           "where SiteID = "+siteId+" and systemid = "+nSystemID+" and InventoryType = 4 ";
                   	Stmt.executeUpdate(strSQL);

                   	if(nProbeSchedulerID != nSystemID){
                   		strSQL = "delete from probescheduledetail where ProbeSchedulerID = "+nProbeSchedulerID+" and TaskTypeID = 3 and MonitoringID = 4 ";
                   		Stmt.execute(strSQL);
					}else{
                		strSQL = "delete from probescheduledetail where ProbeSchedulerID = "+nSystemID+" and TaskTypeID = 1 and MonitoringID = 4 ";
                		Stmt.execute(strSQL);
                	}
                   }else{
                   	Discovery.logger.trace("File Inventory Profile Configured for the systemid "+nSystemID);
                   }
               }
               if(strSystemConfig.length()>0)// Task config ids found for the system.
               {
            	   Discovery.logger.trace("GetGenericTaskConfigID:: Some Profiles are Found");
                   // Each id gets its own Generictask, with task, scheduler, config id and agent
                   // version set before ReadInput fills in the details.
                   String strarray[]=strSystemConfig.split(",");
                   for(int count=0;count<strarray.length;count++)// Loop for multiple task ids.
                   {
                       // result objects.
                       Generictask usb = new Generictask();
                       int nTaskConfigID = Integer.parseInt(strarray[count]);
                       
                       // assigning the result parameter.
                       usb.setnTaskID(nTaskid);
                       usb.setnProbeSchedulerID(nProbeSchedulerID);
                       usb.setnTaskConfigID(nTaskConfigID);
                       usb.setStrAgentversion(strAgentVersion);
   
                       // Read the task input only when no task data with status 1 or -1 exists for this config.
                       rs= Stmt.executeQuery("select TaskDataID from agenttaskdata where "+
                               " status in(1, -1) and TaskConfigID = "+Integer.parseInt(strarray[count])+" and TaskID ="+nTaskid+" and systemiD= "+nSystemID+" and SiteID="+siteId);
                       
                       // If a status 1 or -1 row exists, no entry is added for this config. rs is
                       // reassigned on Stmt for every id.
                       if(rs.next())
                       {
                           rs.close();
   
                       }
                       else
                       { 
                         // ReadInput uses its own statements, so it does not disturb rs on Stmt.
                         ReadInput(conn,ArrayUSB,usb,nTaskConfigID,nTaskid,nSystemID,siteId);
                         rs.close();
                       }
                   }
               }
           }
       }
       catch(Exception ExConn)
       {
           Discovery.logger.error("Exception in GetGenericTaskConfigID" + ExConn.getMessage(),ExConn);
       }finally{
    	   DBConnection.closeAll(null, rs, Stmt);
       }
       Discovery.logger.trace("END of GetGenericTaskConfigID and size  "+ArrayUSB.size());
       return ArrayUSB;
   }
   
   	public JobsInfo GetGenericAgentJobs(SWCheckInData jobObjIn, String customerName) {
	
   		// Builds the metering and blacklisting part of a job reply for one system of a customer,
   		// using the static maps. Enabled flags and alerts are set on every call where the system
   		// is mapped. Profile lists are rebuilt only when the customer's stored profile or policy
   		// time differs from the one the agent sent, and in that case the stored times are copied
   		// into the reply. A NumberFormatException is logged by the inner catch; any other
   		// exception is logged by the outer one.
   		JobsInfo jobObj = new JobsInfo();
   		try{
   			try {
   				String strProfileID = "";
   				// For example, customer cust1 and system 42 give the key "cust1$$SAPP$$42".
   				String strKey = customerName + "$$SAPP$$" + jobObjIn.getnSystemID();
   				String strBlackListProfileUpdatedTime = Blacklist_ProfileUpdatedTime_Map.getOrDefault(customerName, "");
   				String strBlackListPolicyUpdatedTime = Blacklist_PolicyUpdatedTime_Map.getOrDefault(customerName, "");
	   			if(Blacklist_System_Mapping.containsKey(strKey)){
	   				
	   				if(Blacklist_Status_Map.getOrDefault(customerName, 0) ==1)
	   					jobObj.setbBlacklistEnabled(true);
	   				else
	   					jobObj.setbBlacklistEnabled(false);
	   				
					jobObj.setStrAlertTitle(Blacklist_CustomerAlertTitle_Map.getOrDefault(customerName, ""));
					jobObj.setStrAlertMsg(Blacklist_CustomerAlertMsg_Map.getOrDefault(customerName, ""));
					jobObj.setbAlertRequired(Blacklist_CustomerAlertRequired_Map.getOrDefault(customerName, 0) == 1);
					
					// equalsIgnoreCase returns false for a null agent time, so a missing time
					// counts as changed.
					if(!strBlackListProfileUpdatedTime.equalsIgnoreCase(jobObjIn.getStrBlacklistProfileTime()) || 
							!strBlackListPolicyUpdatedTime.equalsIgnoreCase(jobObjIn.getStrBlacklistPolicyTime()) ){
					
						jobObj.setStrBlacklistProfileTime(strBlackListProfileUpdatedTime);
						jobObj.setStrBlacklistPolicyTime(strBlackListPolicyUpdatedTime);
									
						ArrayList<BlackListedInfo> BlacklistProcess = new ArrayList<BlackListedInfo>();
						strProfileID = Blacklist_System_Mapping.get(strKey);
						
						// An empty profile string yields an empty blacklist, which is still set on
						// the reply.
						if(!"".equals(strProfileID))
						{
							String[] strArray = strProfileID.split(",");
						
						
							for(int  nCount=0 ; nCount < strArray.length ; nCount++) 
							{
								// Profile ids without an entry are skipped. A non-numeric id
								// throws NumberFormatException, which ends the inner block, so
								// metering is not built for this call.
								if(Blacklist_Profile_Values.containsKey(customerName + "$$SAPP$$" + Integer.parseInt(strArray[nCount])))
									BlacklistProcess.addAll(Blacklist_Profile_Values.get(customerName + "$$SAPP$$" + Integer.parseInt(strArray[nCount])));
							}
						}
						jobObj.setArrayListBlacklist(BlacklistProcess);
									
						ArrayList<String> ProhibitConfig = new ArrayList<String>();
						if(Blacklist_Node_Map.containsKey(strKey))
						{
							// Element 0 is the prohibit policy and element 1 the duration. For
							// policy 2, element 2 is the profile id whose allowed executables are
							// added.
							ProhibitConfig = (ArrayList)Blacklist_Node_Map.get(strKey);
							jobObj.setnProhibitBlacklistingPolicy(Integer.parseInt(ProhibitConfig.get(0)));
						}
		
						// The duration and the allowed list are read only for a positive policy.
						// Executables already in the list are not added twice.
						if(jobObj.getnProhibitBlacklistingPolicy()>0)	
						{
							jobObj.setlProhibitBlacklistDuration(Long.valueOf(ProhibitConfig.get(1)));
								if( jobObj.getnProhibitBlacklistingPolicy() == 2)
								{
									int nProfileID = Integer.parseInt(ProhibitConfig.get(2));
									if(Blacklist_Prohibit_Map.containsKey(customerName + "$$SAPP$$" + nProfileID))
									{
										ArrayList<String> AllowedExe = (ArrayList)Blacklist_Prohibit_Map.get(customerName + "$$SAPP$$" + nProfileID);
										if(AllowedExe != null && !AllowedExe.isEmpty())
										{
											for(int nIndex =0; nIndex<AllowedExe.size(); nIndex++)
											{
												String strExe = AllowedExe.get(nIndex);
												if(!jobObj.arrayListAllowedSoftwares.contains(strExe))
													jobObj.arrayListAllowedSoftwares.add(strExe);
											}
										}
									}								
								}
						}
					}
				}
				
				if(Meter_Node_Map.containsKey(strKey)){
					String strMeteringProfileUpdatedTime = Meter_ProfileUpdatedTime_Map.getOrDefault(customerName, "");
					String strMeteringPolicyUpdatedTime = Meter_PolicyUpdatedTime_Map.getOrDefault(customerName, "");
					if(Meter_Status_Map.getOrDefault(customerName, 0) ==1)
						jobObj.setbMeteringEnabled(true);
					else
						jobObj.setbMeteringEnabled(false);
					
					if(!strMeteringProfileUpdatedTime.equalsIgnoreCase(jobObjIn.getStrMeterProfileTime()) || 
					!strMeteringPolicyUpdatedTime.equalsIgnoreCase(jobObjIn.getStrMeterPolicyTime())) {	
						jobObj.setStrMeterProfileTime(strMeteringProfileUpdatedTime);
						jobObj.setStrMeterPolicyTime(strMeteringPolicyUpdatedTime);
				
						String strMeterProfiles = Meter_Node_Map.get(strKey) ;
						// For example, "3,8" gives ids 3 and 8. Each profile found adds its
						// version entries and its config strings from index 1 onward, so a string
						// listed by both profiles is added only once.
						String[] strProfileArray = strMeterProfiles.split(",");
						ArrayList MeterProcess = new ArrayList();
						if(strProfileArray.length > 0)
						{
							for(int nIndex = 0;nIndex < strProfileArray.length;nIndex++)
							{
								int nProfileID = Integer.parseInt(strProfileArray[nIndex]);
								if(Meter_Profile_Map.containsKey(customerName + "$$SAPP$$" + nProfileID))
								{
									ArrayList<String> MeterConfig = (ArrayList)Meter_Profile_Map.get(customerName + "$$SAPP$$" + nProfileID);
									if(Meter_Profile_Map_Version.containsKey(customerName + "$$SAPP$$" + nProfileID))
										jobObj.getArrayListMeterVersion().addAll(Meter_Profile_Map_Version.get(customerName + "$$SAPP$$" + nProfileID));
									for(int nIndex2 =1; nIndex2<MeterConfig.size(); nIndex2++)
									{
										if(!MeterProcess.contains(MeterConfig.get(nIndex2)))
											MeterProcess.add(MeterConfig.get(nIndex2));
									}
								}
							}	
						}
						
						jobObj.setArrayListMeter(MeterProcess);
						// A new formatter is created on each call, so no SimpleDateFormat instance
						// is shared between threads.
						SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						String strTime = SDF.format(FormDate());
						// The time is the server's current local time. computeIfAbsent on the
						// synchronized map creates the customer's list atomically, so concurrent
						// callers append to the same list.
						MapMeterStart_Queue.computeIfAbsent(customerName, k -> Collections.synchronizedList(new ArrayList<String>())).add(Integer.toString(jobObjIn.getnSystemID())+"@@"+strTime);						
					}
				}
				// The int system id is boxed before contains is called, so it is compared by value
				// against the Integer entries.
				if(MapMeter_Data_Collect_Queue.containsKey(customerName) && MapMeter_Data_Collect_Queue.get(customerName).contains(jobObjIn.getnSystemID()))
				{
					jobObj.setbMeteringCollectionRequired(true);
				}	
			}catch (NumberFormatException exMeterBlacklist) {
				Discovery.logger.error("GetGenericJobs:-Exception- in metering and blacklisting block"+exMeterBlacklist.getMessage(),exMeterBlacklist);
			}
   		}catch(Exception ex){
   			Discovery.logger.error("Exception in GetGenericAgentJobs : " + ex.getMessage(),ex);
   		}
		return jobObj;
	}
   
	public TaskAgentJobDetails GetJobs(JobCheck objJobCheck, String customerName)
	{
		// Answers an agent's job check. It records health and reset requests in per-customer
		// queues, and hands out and removes the custom form and backup entries stored for
		// customer$$SAPP$$systemid. It then adds USB whitelisting details from
		// ConfigurationPullPopulation, and metering and blacklisting through GetGenericAgentJobs.
		// The job check time is set last, so an exception earlier leaves it unset in the returned
		// reply.
		TaskAgentJobDetails objJobInfo  = new TaskAgentJobDetails();
		try{ 
			int nSystemID = objJobCheck.getnSystemID(); 
			String strKey = customerName + "$$SAPP$$" + nSystemID;
			// Adding Agent details to Queue from which the task performing agent is invoked
			if(objJobCheck.getStrTaskAgentVersion().length() !=0 ) // add version into TaskAgentHealth_Queue queue.
			{
				// For example, system 42 gives "42@@version@@type", with the version and type the
				// agent reported.
				String strHealth = Integer.toString(nSystemID) + "@@" + objJobCheck.getStrTaskAgentVersion() + "@@" + Integer.toString(objJobCheck.getnTaskAgentType());
				MapTaskAgentHealth_Queue.computeIfAbsent(customerName, k -> Collections.synchronizedList(new ArrayList<String>())).add(strHealth);
			}
			// To reset the jobs running info for the agent(sapp agent)
			if(objJobCheck.getnIsJobsResetRequired() == 1)
			{
				// The same system is queued again on each check-in that asks for a reset.
				MapResetJobs_Queue.computeIfAbsent(customerName, k -> Collections.synchronizedList(new ArrayList<Integer>())).add(nSystemID); 
			}
			
			if(CustomDataForm_Map.containsKey(strKey)){ // custom profile form data. 
				
				ArrayList<CustomFormInfo> vecCustomFormInfo = CustomDataForm_Map.remove(strKey);// removed so the same jobs are not handed out twice
				objJobInfo.setVecCustomForm(vecCustomFormInfo);
				ArrayList<GenericTaskStatus> vecJobStatus = new ArrayList<GenericTaskStatus>();
				for(CustomFormInfo obj:vecCustomFormInfo){
					GenericTaskStatus objJobStatus = new GenericTaskStatus();
					objJobStatus.setnJobID(obj.getnJobID());
					objJobStatus.setnSystemID(nSystemID);
					objJobStatus.setStrStatus("3");
					vecJobStatus.add(objJobStatus);
				}
			}
			
			if(!objJobCheck.getStrBackupFilepath().isEmpty()){ // User defined path in client machine(take a file).
				// For example, path p from system 42 gives "p$$SAPP$$File$$SAPP$$42".
				String strPath = objJobCheck.getStrBackupFilepath() + "$$SAPP$$File$$SAPP$$" + nSystemID;
				MapUserDefinedBackupPathQueue.computeIfAbsent(customerName, k -> Collections.synchronizedList(new ArrayList<String>())).add(strPath);
			}
			if(!objJobCheck.getStrBackupFolderpath().isEmpty()){ // User defined path in client machine(take a folder).
				String strPath = objJobCheck.getStrBackupFolderpath() + "$$SAPP$$Folder$$SAPP$$" + nSystemID;
				MapUserDefinedBackupPathQueue.computeIfAbsent(customerName, k -> Collections.synchronizedList(new ArrayList<String>())).add(strPath);
			}
			if(mapBackupSchedularID.containsKey(strKey)){
				// The scheduler ids, the summary and each ftpServerInfo are all removed, so this
				// backup data is sent once per set of stored entries.
				ArrayList<String> vecProbeschedular = mapBackupSchedularID.remove(strKey);
				ArrayList<ftpServerInfo> vecBackupJobInfo = new ArrayList<ftpServerInfo>();
				BackupJobInfo objBackupJobData = new BackupJobInfo();
				
				if(mapBackupFolderSummaryData.containsKey(strKey)){
					BackupSummary objBackupSummaryData = (BackupSummary) mapBackupFolderSummaryData.remove(strKey);
					objBackupJobData.setStrCurrentUsage(objBackupSummaryData.getStrCurrentUsage());
					objBackupJobData.setStrStorageQuota(objBackupSummaryData.getStrStorageQuota());
					objBackupJobData.setnIsThresholdBreached(objBackupSummaryData.getnIsThresholdBreached());
				}
				
				for(int nLoopCount = 0; nLoopCount < vecProbeschedular.size(); nLoopCount++){
					String strTemp = vecProbeschedular.get(nLoopCount);
					String[] vecTemp = strTemp.split(",");
					Integer.parseInt(vecTemp[0]);
					// The second comma field is the scheduler id. It is parsed as an int, so a
					// value beyond int range throws and ends the method through the catch.
					long lSchedularID = Integer.parseInt(vecTemp[1]);
					// A scheduler id with no stored data adds null to the list.
					vecBackupJobInfo.add((ftpServerInfo) mapBackupFolderSchedularData.remove(customerName + "$$SAPP$$" + lSchedularID));
				}
				objBackupJobData.setVecFTPServerInfo(vecBackupJobInfo);
				objJobInfo.setObjBackupJobData(objBackupJobData);
			}
			
			// WhiteListingProfileMapping is keyed by the plain system id, not the customer key,
			// and holds comma-separated config ids. Each id is looked up in
			// AgentUSBWhiteListingMap, and a missing id adds null.
			if(ConfigurationPullPopulation.WhiteListingProfileMapping.containsKey(nSystemID)) // add USB WhiteLising details to the job info
			{
				String strTaskconfigids = "";
				ArrayList<WhiteListingInfo> whiteList = new ArrayList<WhiteListingInfo>();
				strTaskconfigids = ConfigurationPullPopulation.WhiteListingProfileMapping.get(nSystemID);
				if(!strTaskconfigids.trim().equalsIgnoreCase(""))
				{
					String strarray[]=strTaskconfigids.split(",");
					for(int count=0;count<strarray.length;count++)
                    {
                        whiteList.add(ConfigurationPullPopulation.AgentUSBWhiteListingMap.get(Integer.parseInt(strarray[count])));
                    }
					objJobInfo.setVecWhiteList(whiteList);
				}
				
			}
			
			// The agent's meter and blacklist times are passed along so GetGenericAgentJobs can
			// skip rebuilding unchanged profile lists.
			if(Blacklist_System_Mapping.containsKey(strKey) || Meter_Node_Map.containsKey(strKey)){ // add Metering and Blacklisting details to the job info
				SWCheckInData objSWMeter = new SWCheckInData(nSystemID,objJobCheck.getStrMeterProfileTime(),objJobCheck.getStrBlackListProfileUpdateTime(),objJobCheck.getStrBlackListPolicyUpdateTime(),objJobCheck.getStrMeterPolicyTime());
				objJobInfo.setObjSoftwareMeter(GetGenericAgentJobs(objSWMeter, customerName));
			}
			objJobInfo.setnJobInfoCheckTime(ExtendedAgentJobcheckTime_Map.getOrDefault(customerName, EXTENDAGENT_JOB_CHECK_TIME));// Set job check interval time to agent for the next round of execution.
				
		}catch(Exception exe){
			Discovery.logger.error("GetJobs:: Exception caught, description: " + exe.getMessage(),exe);
		}
		
		return objJobInfo;
	}
	/**
	 * The extended inventory of a system: the Systempath folders joined with commas, the same
	 * data the agents' extended inventory job carries (JobCheckInfo, PERFORM_EXT_INVENTORY). The
	 * folders are the same for every system and site.
	 */
	public String GetExetendedInv(Connection conn, int nSystemID, int siteId)
	{
		// Reads every Winpath from Systempath and joins them with commas; for example, rows A and
		// B give "A,B". nSystemID appears only in the error log. No rows give an empty string, and
		// an error returns the paths read before it; try-with-resources closes the statement and
		// result set but not the connection.
		StringBuilder strPaths = new StringBuilder();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("Select Winpath as OutputValue from Systempath"))
		{
			while (rs.next())
			{
				if (strPaths.length() > 0)
					strPaths.append(",");
				strPaths.append(rs.getString("OutputValue"));
			}
		}
		catch (Exception e)
		{
			Discovery.logger.error("Exception In GetExetendedInv for the systemid " + nSystemID + " " + e.getMessage(), e);
		}
		return strPaths.toString();
	}
	/**
    * To send user defined backup path
    */
	public void SendUserDefinedPath(Connection conn,int nSystemID,String strPath,int nSourceType,int siteId)
	{
		// Splits strPath on ';' and inserts one BackupJobApproval row per non-empty path in a
		// single multi-row statement; for existing keys, only SystemID is rewritten. For example,
		// "p1;;p2" gives two value groups, with p1 and p2 bound as parameters 1 and 2.
		PreparedStatement stmt = null;
		try
		{
			String strQuery = ""; 
			String[] strPathArray = strPath.split(";");
			
			// An input made only of semicolons splits into an empty array, and no insert is made.
			if (strPathArray.length > 0)
			{
				strQuery = "insert into BackupJobApproval (SiteID, SystemID, AbsolutePath, SourceType, RequestedTime) values ";
				List<String> listPaths = new ArrayList<String>();
				
				for (int nIndex = 0; nIndex < strPathArray.length; nIndex++){
					
					// Empty pieces from doubled separators get no value group and no parameter,
					// which keeps the placeholders and the bound values aligned.
					if(strPathArray[nIndex].length() > 0)
					{
						strQuery = strQuery+"("+siteId+","+nSystemID+",?, "+nSourceType+", now()),";
						listPaths.add(strPathArray[nIndex]);
					}
					
				}
					// Drops the last character, which is the trailing comma of the final value
					// group when at least one path was added.
					strQuery = strQuery.substring(0, strQuery.length() - 1);
					strQuery = strQuery.concat(" ON DUPLICATE KEY  UPDATE SystemID = " + nSystemID);
					
				stmt = conn.prepareStatement(strQuery);
				// Paths are bound as parameters, so backslashes need no escaping.
				for (int nIndex = 0; nIndex < listPaths.size(); nIndex++){
					stmt.setString(nIndex + 1, listPaths.get(nIndex));
				}
				stmt.execute();
			}
			
		}catch (Exception e) {
			Discovery.logger.error("Exception In SendUserDefinedPath" + e.getMessage(),e);
		}finally{
			// Only the statement is closed; the connection belongs to the caller.
			DBConnection.closeStatement(stmt);
		}
	}
   
}
