/*
 * Runs a background thread that, once per pass, sends inventory and software deployment updates
 * for one customer schema to a JAX-WS web service and flags the database rows it has sent. Each
 * pass reconnects if needed and reads the sleep time and batch limit from configsettings. It then
 * sends unsent managed-node systems, then systems found in changelog since a stored watermark,
 * then pending job rows, and finally gathers dead-node, finished-job and alert records. Progress
 * between passes is kept in notified flags in database tables and in Unix-time watermarks in
 * ../Config/Conf_ITAMClient.properties, a file several methods load and rewrite in turn. A web
 * call counts as successful only when it returns a non-empty string, and rows are flagged only
 * after that.
 */
package TorreRix;

import com.brilador.UpdatedSystem;
import com.brilador.UpdatedSystemsService;
import com.brilador.UpdatedSystemsServiceService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.ws.BindingProvider;

// Client to update the asset details to the web server

public class ITAMClient extends Thread{
	/**
	 * Schema name handed to database().getConnection on every reconnect; set once by the
	 * constructor and never changed.
	 */
	private String StrCustomerName;

	/**
	 * Site and system ID pair kept alongside each UpdatedSystem sent, so that after the web call
	 * succeeds UpdateSystemAlertState can flag exactly the same inventorymaster rows.
	 */
	class DiscoveryStatus{
		private long nSiteID;
		private long nSystemID;
		public long getnSiteID() {
			return nSiteID;
		}
		public void setnSiteID(long nSiteID) {
			this.nSiteID = nSiteID;
		}
		public long getnSystemID() {
			return nSystemID;
		}
		public void setnSystemID(long nSystemID) {
			this.nSystemID = nSystemID;
		}
	}
	/**
	 * Site, scheduler and job IDs of one jobdetails_notifier row whose web call succeeded;
	 * InformJobNotificaiton collects these first and flags them only after it has read all pending
	 * rows.
	 */
	private class JobNotification {
	    private long nSiteID;
	    private long nJobId;
		private long nSchedularID;
		public long getnSchedularID() {
			return nSchedularID;
		}
		public void setnSchedularID(long nSchedularID) {
			this.nSchedularID = nSchedularID;
		}
		public long getnSiteID() {
			return nSiteID;
		}
		public void setnSiteID(long nSiteID) {
			this.nSiteID = nSiteID;
		}
		public long getnJobId() {
			return nJobId;
		}
		public void setnJobId(long nJobId) {
			this.nJobId = nJobId;
		}
	  }

    /**
     * Only stores the schema name; no connection is opened until run executes on the new thread
     * after start().
     */
    public ITAMClient(String strCustomerSchemaName){
	  StrCustomerName = strCustomerSchemaName;
    }

	/**
	 * Endless polling loop. Every pass ends in the outer finally, which closes any open result set
	 * and sleeps nCheckInterVal seconds, so an exception in one pass is logged and the next pass
	 * still follows. The connection, statement and result set variables live across passes.
	 */
	@Override
	public void run() {
		TorreRix_2.logger.info("ITAMClient thread got started");
		Connection conn = null;
		Statement stmt = null;
        PreparedStatement pStmt = null;
       	ResultSet rs = null;
		// Defaults in seconds and in rows. They persist across passes, so a setting missing from
		// configsettings keeps whatever value the last pass read.
		int nCheckInterVal = 300;
		int nLimtCount = 100;
        HashMap<Integer, String> AlertTypeMap = new HashMap<Integer, String>();

        // poller category ID -> alert type name
        AlertTypeMap.put(1,"Synthetic Transaction");
        // Categories 2, 6 and 9 share one name. AlertNotification consults the map only when an
        // alert's data row is not marked IsCustomPoller = 0, which includes the case where no
        // datamaster row is found.
        AlertTypeMap.put(2,"Application Performance");
        AlertTypeMap.put(6,"Application Performance");
        AlertTypeMap.put(9,"Application Performance");
        AlertTypeMap.put(7,"Business Service");
		AlertTypeMap.put(10,"Capacity Planning");
        
        
		while(true){
			try{
				// Reconnects when there is no connection yet or the current one fails a validity
				// check with a 100-second timeout. The shared Statement is rebuilt on each new
				// connection because a JDBC Statement belongs to the connection that created it.
				if(conn == null || !conn.isValid(100) || conn.isClosed()){
					conn = new database().getConnection(StrCustomerName);
					if(stmt !=null){
						stmt.close();
                         stmt = null;
                    }
					stmt = conn.createStatement();
				}
				// Settings are reread every pass, so edits take effect at the next cycle without a
				// restart.
				rs = stmt.executeQuery("select SettingKey, SettingValue from configsettings where SettingKey in ('NOTIFICATION_SLEEP_TIME', 'NOTIFICATION_LIMIT')");
				while (rs.next()) {
	                // Matching is case-insensitive, and because the IN clause admits only two
	                // keys, any row not equal to the sleep key is taken as NOTIFICATION_LIMIT. For
	                // example, a value of 60 for the sleep key makes this pass end in a 60000 ms
	                // sleep.
	                if( rs.getString("SettingKey").equalsIgnoreCase( "NOTIFICATION_SLEEP_TIME")) {
                        nCheckInterVal = rs.getInt("SettingValue");
                    }
                     else {
                    		nLimtCount = rs.getInt("SettingValue");
                    }
                }
	           rs.close();
	           
				// DiscoveryStatusList mirrors the systems in the current batch. UpdatedSystemList
				// holds keys of the form site$$system, e.g. "4$$17", for systems flagged by the
				// last successful send; the change-log step uses it to skip them.
				ArrayList<DiscoveryStatus> DiscoveryStatusList = new ArrayList<DiscoveryStatus>();
				Set<String> UpdatedSystemList = new HashSet<String>();
				try{
						//----Only Managenode is sent to the Web server---
						String strQuery = "select SiteID, SystemID from inventorymaster where IsInvNotified = 0 and managenode = 1 and DataCollectionTime  is not NULL limit "+nLimtCount;
						// Only managed nodes that have a collection time and have not yet been
						// notified are picked, at most nLimtCount per pass. Rows over the limit
						// stay at IsInvNotified = 0 and are picked up in later passes.
						rs = stmt.executeQuery(strQuery);
						List<UpdatedSystem>  listSystemIDs = new ArrayList<UpdatedSystem>();
						while (rs.next()) {
							UpdatedSystem updateSystemDet = new UpdatedSystem();
							updateSystemDet.setUpdatedSiteId(rs.getLong("SiteID"));
							updateSystemDet.setUpdatedSystemId(rs.getLong("SystemID"));
							listSystemIDs.add(updateSystemDet);
							DiscoveryStatus objDiscoveryStatus = new DiscoveryStatus();
							objDiscoveryStatus.setnSystemID(rs.getLong("SystemID"));
							objDiscoveryStatus.setnSiteID(rs.getLong("SiteID"));
							DiscoveryStatusList.add(objDiscoveryStatus);
						}
						if(rs !=null){
							rs.close();
						}
										
						// An empty batch skips the web call entirely.
						if(listSystemIDs.size() > 0){
							// updatedSystems returns an empty string both when it throws and when
							// the server sends an empty reply, and either counts as failure. The
							// rows are then left unflagged, so the next pass sends them again.
							if(this.updatedSystems(false, listSystemIDs).length() >0){
								UpdateSystemAlertState(stmt, DiscoveryStatusList, UpdatedSystemList);
							}
							else{
								DiscoveryStatusList.clear();
		                        UpdatedSystemList.clear();
		                        TorreRix_2.logger.error("The update to the Server got failed");
							}
						}
						else{
							TorreRix_2.logger.info("No data found to send the discovery notification to the web server");
						}
						// Both lists are emptied so the change-log step can reuse them for its own
						// batch.
						listSystemIDs.clear();
						DiscoveryStatusList.clear();

						// Loaded from the file each pass, so it holds every key any method last
						// wrote. Each store below rewrites the whole file from this object.
						Properties props = new Properties();	
						try (FileInputStream propsIn = new FileInputStream("../Config/Conf_ITAMClient.properties")) { props.load(propsIn); }

						String strChangeLogTime ="";
						if(props.getProperty("Con_ChangeLogTime") !=null){
							strChangeLogTime =props.getProperty("Con_ChangeLogTime");
						}	
						
						// On the first run the watermark is seeded with the database's own current
						// Unix time, not the local clock, and the change-log query is skipped
						// until the next pass.
						if(strChangeLogTime.length() == 0){
							rs = stmt.executeQuery("select UNIX_TIMESTAMP() as TimeVal");
							if(rs.next()){
				                FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
				                String strTemp = rs.getString("TimeVal");                       
				                props.setProperty("Con_ChangeLogTime", strTemp);
				                props.store(out, "");
				                out.close();
							}
							if(rs !=null){
								rs.close();
							}
						}
						else{
							// Fetches one row per site and system changed after the watermark; the
							// UnTime column holds the query's current database time on every row.
							// The watermark is spliced into the SQL as text, so the stored value
							// must be a numeric Unix time.
							rs = stmt.executeQuery("select   SystemID,  SiteID, UNIX_TIMESTAMP() as UnTime  from changelog where timeperiod > FROM_UNIXTIME("+strChangeLogTime+") group by siteid, Systemid");
							DiscoveryStatusList.clear();
							while (rs.next()) {	
								// Taken from every row, including skipped ones, so after the loop
								// it holds the query time. Example: with a watermark of 1000 and a
								// query running at database time 1300, the value stored is 1300,
								// and the next pass reads changes after 1300.
								strChangeLogTime =rs.getString("UnTime");		
								// Systems already flagged by the inventory step in this pass are
								// left out, so a system is not sent twice in one pass. The key
								// format must match the one built in UpdateSystemAlertState.
								if(!UpdatedSystemList.contains(rs.getLong("SiteID")+"$$"+rs.getLong("SystemID"))){
									UpdatedSystem updateSystemDet = new UpdatedSystem();
									updateSystemDet.setUpdatedSiteId(rs.getLong("SiteID"));
									updateSystemDet.setUpdatedSystemId(rs.getLong("SystemID"));
									listSystemIDs.add(updateSystemDet);
									DiscoveryStatus objDiscoveryStatus = new DiscoveryStatus();
									objDiscoveryStatus.setnSystemID(rs.getLong("SystemID"));
									objDiscoveryStatus.setnSiteID(rs.getLong("SiteID"));
									DiscoveryStatusList.add(objDiscoveryStatus);
								}
							}
							rs.close();
							// When the send fails, the watermark is not saved, so the same
							// change-log window is queried and sent again next pass.
							if(listSystemIDs.size() > 0){
								if(this.updatedSystems(false, listSystemIDs).length() >0){
									// After flagging, the new watermark is written. props still
									// holds the other keys loaded at the start of this step, so
									// they are written back unchanged.
									UpdateSystemAlertState(stmt, DiscoveryStatusList, UpdatedSystemList);
									FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
					               
					                props.setProperty("Con_ChangeLogTime", strChangeLogTime);
					                props.store(out, "");
					                out.close();
								}
								else{
		                            TorreRix_2.logger.info("Error while updating the change log notification to the web server");
								}
							}
							else{
								// Rows of systems already sent by the inventory step move the watermark too,
								// so they are not sent next cycle.
								if(!strChangeLogTime.equals(props.getProperty("Con_ChangeLogTime"))){
									// This write happens only when rows were read but all of them
									// were filtered out. With no rows at all, strChangeLogTime
									// still equals the stored value and nothing is written.
									FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");
									props.setProperty("Con_ChangeLogTime", strChangeLogTime);
									props.store(out, "");
									out.close();
								}
	                            TorreRix_2.logger.info("No change logs are available to notify");
							}
							listSystemIDs.clear();
						}
						
						// Sends pending software deployment job rows. It uses its own statements,
						// so the shared stmt stays usable afterwards.
						InformJobNotificaiton(conn);
                        
                        ArrayList<HashMap> zombieNodeList = new ArrayList<HashMap>();
                        // Each of these two calls rereads the properties file and may rewrite it
                        // to advance its own watermark key before returning its rows.
                        zombieNodeList = FindNewZombieNodes(conn);
                        
                        ArrayList<HashMap> jobNotifications = new ArrayList<HashMap>();
                        jobNotifications = JobNotification(conn);
                        
                        Properties Alertprops = new Properties();
                        // Reloaded after the two calls above, so the keys they wrote are kept when
                        // this object stores the file.
                        try (FileInputStream propsIn = new FileInputStream("../Config/Conf_ITAMClient.properties")) { Alertprops.load(propsIn); }
                        
                        String strUnresolvedAlertsLastUpdatedTime = "";
                        if (Alertprops.getProperty("strUnresolvedAlertsLastUpdatedTime") != null) {
                            strUnresolvedAlertsLastUpdatedTime = Alertprops.getProperty("strUnresolvedAlertsLastUpdatedTime");
                        }
                        
                        // The dead-node and finished-job methods query from 0 on their first run.
                        // This step instead seeds the watermark with the current database time and
                        // also uses it as the query bound, so only alerts stamped after that
                        // moment are selected.
                        if(strUnresolvedAlertsLastUpdatedTime.length() == 0){
                            pStmt = conn.prepareStatement("select UNIX_TIMESTAMP() as TimeVal");
                            rs = pStmt.executeQuery();
                            if(rs.next()){
                                FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
                                String strTemp = rs.getString("TimeVal");                       
                                strUnresolvedAlertsLastUpdatedTime = rs.getString("TimeVal");
                                Alertprops.setProperty("strUnresolvedAlertsLastUpdatedTime", strTemp);
                                Alertprops.store(out, "");
                                out.close();
                            }
                            if(rs !=null){
                                rs.close();
                                rs = null;
                            }
                            if(pStmt !=null){
                                pStmt.close();
                                pStmt =null;
                            }
                        }
                        
                        String strSql = "";
                        // Unresolved alerts come from alertlist rows not yet flagged as sent that
                        // are newer than the watermark, newest first. The single ? takes the
                        // watermark string.
                        strSql="SELECT * FROM (Select al.SiteID, al.SystemID, al.AlertType, al.TimePeriod, al.AlertMessage, al.PollID, "
                                + "al.DataID, al.ThresholdNumber ,UNIX_TIMESTAMP(Timeperiod) as UnresolvedAlertTimePeriod from"
                                + " alertlist al where al.AssystAlertSent = 0) al1 WHERE UnresolvedAlertTimePeriod > ? order by UnresolvedAlertTimePeriod desc;";
                        ArrayList<UpdateAlertNotification> alertNotificationUnResolved = new ArrayList<UpdateAlertNotification>();
                        // nIsResolved 0 marks each result as unresolved.
                        alertNotificationUnResolved = AlertNotification(conn, AlertTypeMap, strSql,0,strUnresolvedAlertsLastUpdatedTime);
                        
                        String strResolvedAlertsLastUpdatedTime = "";
                        if (Alertprops.getProperty("strResolvedAlertsLastUpdatedTime") != null) {
                            strResolvedAlertsLastUpdatedTime = Alertprops.getProperty("strResolvedAlertsLastUpdatedTime");
                        }
                        
                        if(strResolvedAlertsLastUpdatedTime.length() == 0){
                            pStmt = conn.prepareStatement("select UNIX_TIMESTAMP() as TimeVal");
                            rs = pStmt.executeQuery();
                            if(rs.next()){
                                FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
                                String strTemp = rs.getString("TimeVal");                
                                strResolvedAlertsLastUpdatedTime = rs.getString("TimeVal");
                                Alertprops.setProperty("strResolvedAlertsLastUpdatedTime", strTemp);
                                Alertprops.store(out, "");
                                out.close();
                            }
                            if(rs !=null){
                                rs.close();
                                rs = null;
                            }
                            if(pStmt !=null){
                                pStmt.close();
                                pStmt =null;
                            }
                        }

                        // Resolved alerts come from alertlistarchive with the same filters,
                        // excluding rows acknowledged by the user 'Auto'.
                        strSql="SELECT * FROM (Select al.SiteID, al.SystemID, al.AlertType, al.TimePeriod, al.AlertMessage, al.PollID, "
                                + "al.DataID, al.ThresholdNumber ,UNIX_TIMESTAMP(Timeperiod) as ResolvedAlertTimePeriod from"
                                + " alertlistarchive al where al.AssystAlertSent = 0 and al.AckUser != 'Auto') al1 WHERE ResolvedAlertTimePeriod > ? order by ResolvedAlertTimePeriod desc;";
                        ArrayList<UpdateAlertNotification> alertNotificationResolved = new ArrayList<UpdateAlertNotification>();
                        alertNotificationResolved = AlertNotification(conn, AlertTypeMap, strSql,1,strResolvedAlertsLastUpdatedTime);
                        
                        ArrayList<UpdateAlertNotification> alertNotificationAll = new ArrayList<UpdateAlertNotification>();
                        
                        // Unresolved alerts are placed ahead of resolved ones.
                        alertNotificationAll.addAll(alertNotificationUnResolved);
                        alertNotificationAll.addAll(alertNotificationResolved);
                        
						listSystemIDs.clear();

				}
				catch(Exception ex){
					// Any failure in the steps above ends this pass's work. The finally below
					// closes the shared result set and prepared statement, and the pass still
					// sleeps before the next try.
					TorreRix_2.logger.error("Exception ITAM Client notification operation"+ex.getMessage().toString());
					TorreRix_2.PrintStackTraceError(ex);
				}
				finally{
					
					// rs and pStmt are set to null after closing so the outer finally does not
					// close them a second time.
					if(rs !=null){
						rs.close();
						rs = null;
					}
                    
                    if(pStmt !=null){
                        pStmt.close();
                        pStmt =null;
                    }
				}
			}
			catch(Exception ex){
				TorreRix_2.logger.error("Exception during the ITAM client thread"+ex);
				TorreRix_2.PrintStackTraceError(ex);
			}
			finally{
				try{
					if(rs !=null){
						rs.close();
						rs = null;
					}
				}
				catch(Exception ex){
					TorreRix_2.logger.error("Exception during the ITAM thread resultset close:"+ex);
					TorreRix_2.PrintStackTraceError(ex);
				}
				try{
				    // nCheckInterVal is in seconds, so the default 300 gives a 300000 ms sleep. An
				    // interrupt is logged and the loop carries on.
				    Thread.sleep(1000*nCheckInterVal);
			    }
				catch(InterruptedException ex){
					TorreRix_2.logger.error("Exception during the ITAM thread sleeping"+ex);
					TorreRix_2.PrintStackTraceError(ex);					
				}
			}
		}
	}

	/**
	 * Flags each system of the batch as notified and records its site$$system key. The set is
	 * cleared first, so afterwards it holds only systems flagged by this call. If an update fails
	 * midway, rows before it stay flagged, the set holds only those, and DiscoveryStatusList is
	 * left as it was.
	 */
	private void UpdateSystemAlertState(Statement stmt, ArrayList<DiscoveryStatus> DiscoveryStatusList, Set<String> UpdatedSystemList ){
		try{
			UpdatedSystemList.clear();		
			for(int nLoopCount = 0; nLoopCount < DiscoveryStatusList.size(); nLoopCount++ ){
				// The managenode = 1 condition matches the selection query, so only a system's
				// managed-node row is flagged.
				stmt.execute("Update inventorymaster set IsInvNotified = 1 where systemID = "+DiscoveryStatusList.get(nLoopCount).getnSystemID()+" and SiteID = " + DiscoveryStatusList.get(nLoopCount).getnSiteID()+" and managenode = 1");                 
				TorreRix_2.logger.info("ITAM WebClient send notification Successfully to SystemID:"+DiscoveryStatusList.get(nLoopCount).getnSystemID()+" SiteID:"+DiscoveryStatusList.get(nLoopCount).getnSiteID());
				UpdatedSystemList.add(DiscoveryStatusList.get(nLoopCount).getnSiteID()+"$$"+DiscoveryStatusList.get(nLoopCount).getnSystemID());
			}
			DiscoveryStatusList.clear();
		}
		catch(SQLException ex){
			TorreRix_2.logger.error("Exception during the UpdateSystemAlertState"+ex.getMessage());
			TorreRix_2.PrintStackTraceError(ex);
		}
	} 

    /**
     * Software deployment notification
     * @param conn
     */
    public void InformJobNotificaiton(Connection conn) {
        // Sends each pending jobdetails_notifier row to the deployment-task web method one at a
        // time and collects those whose call returned a non-empty string. Those rows are flagged
        // only after the read loop ends; rows whose call failed keep isnotified = 0 and are sent
        // again next pass.
        Statement stmt = null;
        Statement stmt1 = null;
        ResultSet rs1 = null;
        try {
            ArrayList<JobNotification> jobNotificationList = new ArrayList<JobNotification>();		
            stmt = conn.createStatement();
            String strId = "";
            stmt1 = conn.createStatement();
            rs1 = stmt.executeQuery("select SiteID, schedularid, jobid, status, Sno,StatusDescription from jobdetails_notifier where isnotified = 0");
            while (rs1.next()) {
                int nSchedulerId = rs1.getInt("schedularid");
                long nJobID = rs1.getLong("jobid");
                int nStatus = rs1.getInt("status");
                long nSiteID = rs1.getLong("SiteID");
                String strDesc = rs1.getString("StatusDescription");
                long lID = rs1.getInt("Sno");
                if(updatedSoftwareDeploymentTasks(nSiteID, nSchedulerId, nJobID, String.valueOf(nStatus), strDesc).length()>0) {
                    JobNotification status = new JobNotification();
                    TorreRix_2.logger.info("Notification Sent Successfully for the JobID ::"+nJobID);
                    // Builds a comma-separated list of the sent Sno values; e.g. Sno 5 followed by
                    // 8 gives "5,8".
                    if(strId.length() == 0) {strId = String.valueOf(lID);}
                    else {strId = strId+","+String.valueOf(lID);}
					status.setnJobId(nJobID);
					status.setnSchedularID(nSchedulerId);
					status.setnSiteID(nSiteID);
                    jobNotificationList.add(status);	   
                }  else {
					TorreRix_2.logger.info("Failed to send the signal for the software deployment jobs");
				}	
            }
            // update the status of signal sent.
            if(jobNotificationList.size() >0) {
                for(int nCount = 0; nCount <jobNotificationList.size(); nCount ++) {
                    JobNotification jobInfo = jobNotificationList.get(nCount);
                    // Flags every jobdetails_notifier row with this site, scheduler and job ID,
                    // not only the Sno that was sent.
                    stmt.execute("update jobdetails_notifier set isnotified = 1 where SiteID = "+jobInfo.getnSiteID()+" and SchedularID = "+jobInfo.getnSchedularID()+" and JobId ="+jobInfo.getnJobId());
                }
            }
            jobNotificationList.clear();
        } catch(Exception ex) {
            TorreRix_2.logger.error("Exception during update software deployment"+ex.getMessage());
            TorreRix_2.PrintStackTraceError(ex);
        }
		finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (stmt1 != null) {
				stmt1.close();
				stmt = null;
				}
			} catch (Exception ex) {
				TorreRix_2.logger.info("Exception during update software deployment" + ex);
				TorreRix_2.PrintStackTraceError(ex);
			}
		}
    }
    
    /**
     * Calls the deployment-task web method once, using a newly created service and port. Returns
     * the server's reply, or an empty string if creating the port or making the call throws;
     * callers treat an empty string as failure.
     */
    private static String updatedSoftwareDeploymentTasks(long SiteID,long schedulerId, Long jobId,String status, String feedback) {
    		try {
		    UpdatedSystemsServiceService service = new UpdatedSystemsServiceService();
		    UpdatedSystemsService port = service.getUpdatedSystemsServicePort();
		    // pass the credentials to the web service.
					ApplyCredentails((BindingProvider) port);
		    return port.updatedSoftwareDeploymentTasks(SiteID, schedulerId, jobId, status, feedback);
    		} catch(Exception ex) {
    			TorreRix_2.logger.error("Exception during the updatedSoftwareDeploymentTasks Web Service invocation--> "+ex.getMessage());
    			TorreRix_2.PrintStackTraceError(ex);
    		}
    		return "";
    }
    
	/**
	 * Sends a batch of site and system IDs to the updatedSystems web method, passing preview
	 * through unchanged. Like updatedSoftwareDeploymentTasks, it builds a new port for each call
	 * and turns any exception into an empty string.
	 */
	private static String updatedSystems(Boolean preview, List<UpdatedSystem> updatedSystem) {
	        try {
	            UpdatedSystemsServiceService service = new UpdatedSystemsServiceService();
	            UpdatedSystemsService port = service.getUpdatedSystemsServicePort();

	            // pass the credentials to the web service.
				ApplyCredentails((BindingProvider) port);
	            return port.updatedSystems(preview, updatedSystem);
	        } catch (Exception ex) {
				TorreRix_2.logger.error("Exception during the updatedSystems--> "+ex.getMessage());
				TorreRix_2.PrintStackTraceError(ex);
			}
			return "";
	}
	
	/**
	 * Sets the standard JAX-WS username and password request properties on the port, which the
	 * runtime uses for HTTP basic authentication. This happens only when both configured values
	 * are non-empty; if either is empty, the port gets no credentials.
	 */
	private static void ApplyCredentails(BindingProvider port){
		try {
			if (database.strWebServerUserName.length() > 0 && database.strWebServerPassword.length() > 0) {
				TorreRix_2.logger.info("Credentails are enabled for connecting to the Web Server");
				BindingProvider bindingProvider = port;
				bindingProvider.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, database.strWebServerUserName);
				bindingProvider.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, database.strWebServerPassword);

			}
		} catch (Exception ex) {
			TorreRix_2.logger.error("Exception during the applling the web server credentials" + ex);
			TorreRix_2.PrintStackTraceError(ex);
		}
    }
    /**
     * Returns dead nodes whose last response is later than the stored ZombieNodeLastUpdatedTime,
     * newest first, each as a one-entry map from system ID to host name. It stores the newest
     * response time returned as the next watermark. On any exception it logs and returns the rows
     * gathered so far.
     */
    private ArrayList<HashMap> FindNewZombieNodes(Connection conn){
         ResultSet rs = null;
         PreparedStatement stmt=null;
         ArrayList<HashMap> zombieList = new ArrayList<HashMap>();
         int nCount = -1;
         try{
			Properties Zombieprops = new Properties();
            try (FileInputStream propsIn = new FileInputStream("../Config/Conf_ITAMClient.properties")) { Zombieprops.load(propsIn); }
            
            String strZombieNodeLastUpdatedTime = "";
            if (Zombieprops.getProperty("ZombieNodeLastUpdatedTime") != null) {
                strZombieNodeLastUpdatedTime = Zombieprops.getProperty("ZombieNodeLastUpdatedTime");
            }
            
            // On the first run it stores the current database time but queries from 0, so every
            // dead node recorded so far is returned once. The first row below then replaces the
            // stored value.
            if(strZombieNodeLastUpdatedTime.length() == 0){
                stmt = conn.prepareStatement("select UNIX_TIMESTAMP() as TimeVal");
				rs = stmt.executeQuery();
				if(rs.next()){
					FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
					String strTemp = rs.getString("TimeVal");                
					strZombieNodeLastUpdatedTime = "0";
					Zombieprops.setProperty("ZombieNodeLastUpdatedTime", strTemp);
					Zombieprops.store(out, "");
					out.close();
                }
				if(rs !=null){
					rs.close();
					rs = null;
                }
            	if(stmt !=null){
					stmt.close();
					stmt =null;
                }
            }
            String strSql ="Select pcd.systemid, inv.hostname, UNIX_TIMESTAMP(pcd.LastResponseTime) as LastResponseTimestamp from pingcollectiondetails pcd, inventorymaster inv Where pcd.IsNodeDead = 1 and pcd.LastResponseTime > FROM_UNIXTIME(?) and pcd.systemid = inv.systemid order by pcd.LastResponseTime desc;";
            stmt = conn.prepareStatement(strSql);
            // The watermark is bound as a string, and FROM_UNIXTIME in the query turns it into a
            // time.
            stmt.setString(1, strZombieNodeLastUpdatedTime);
			rs = stmt.executeQuery();
            
			while (rs.next()) {
                HashMap<Integer, String> zombieMap = new HashMap<Integer, String>();               
                // nCount starts at -1, so only the first row is written to the file; because of
                // the descending order, that row has the latest response time. If no rows come
                // back, the stored value is unchanged.
                if ((++nCount) == 0) {
                    // newest row first: remember its time for the next run
                    FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
					Zombieprops.setProperty("ZombieNodeLastUpdatedTime", rs.getString("LastResponseTimestamp"));
					Zombieprops.store(out, "");
					out.close();
                }
                zombieMap.put(rs.getInt("systemid"), rs.getString("hostname"));
                zombieList.add(zombieMap);
            }
            if(rs !=null){
				rs.close();
				rs = null;
            }
			if(stmt !=null){
				stmt.close();
				stmt =null;
            }
        }
        catch(Exception ex){
            TorreRix_2.logger.error("Exception in FindNewZombieNodes :: "+ ex);
        }
        finally{
            try{
              if(stmt !=null){
				 stmt.close();
				 stmt =null;
              }
              if(rs !=null){
				 rs.close();
				 rs = null;
              }
            }
			catch(Exception ex){
				TorreRix_2.logger.error("Exception in FindNewZombieNodes :: "+ ex);
            }
        }
        return zombieList;
    }
    
    /**
     * Uses the same watermark scheme as FindNewZombieNodes, with JobsNotificationLastUpdatedTime
     * and jobdetails.FinishedTime. Returns finished jobs with status 1 or -1 that are newer than
     * the watermark, newest first, each as a map of string fields, and stores the newest finish
     * time for the next run.
     */
    private ArrayList<HashMap> JobNotification(Connection conn){
         ResultSet rs = null;
         PreparedStatement stmt=null;
         ArrayList<HashMap> jobsList = new ArrayList<HashMap>();
         int nCount = -1;
         try{
			Properties Jobsprops = new Properties();
            try (FileInputStream propsIn = new FileInputStream("../Config/Conf_ITAMClient.properties")) { Jobsprops.load(propsIn); }
            
            String strJobsNotificationLastUpdatedTime = "";
            if (Jobsprops.getProperty("JobsNotificationLastUpdatedTime") != null) {
                strJobsNotificationLastUpdatedTime = Jobsprops.getProperty("JobsNotificationLastUpdatedTime");
            }
            
            // An empty watermark means querying from 0, so on the first run every finished job
            // with those statuses is returned.
            if(strJobsNotificationLastUpdatedTime.length() == 0){
            	stmt = conn.prepareStatement("select UNIX_TIMESTAMP() as TimeVal");
				rs = stmt.executeQuery();
				if(rs.next()){
					FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");                       
					String strTemp = rs.getString("TimeVal");                
					strJobsNotificationLastUpdatedTime = "0";
					Jobsprops.setProperty("JobsNotificationLastUpdatedTime", strTemp);
					Jobsprops.store(out, "");
					out.close();
                }
				if(rs !=null){
					rs.close();
                }
            	if(stmt !=null){
					stmt.close();
					stmt =null;
                }
            }
            String strSql =  " select j.siteid, j.schedularid, j.jobid, j.status, j.statusdescription, UNIX_TIMESTAMP(j.FinishedTime) as LastFinishedTimestamp, j.systemId, j.jobtypeId , jtm.jobname from jobdetails j "  
            + "join jobtypemaster jtm on j.jobtypeid = jtm.jobtypeid where FinishedTime > FROM_UNIXTIME(?) and status in (1,-1) order by FinishedTime desc;";
            stmt = conn.prepareStatement(strSql);
            stmt.setString(1, strJobsNotificationLastUpdatedTime);
			rs = stmt.executeQuery();
			while (rs.next()) {
                HashMap<String, String> jobsMap = new HashMap<String, String>();               
                if ((++nCount) == 0) {
                    // newest row first: remember its time for the next run
                    FileOutputStream out = new FileOutputStream("../Config/Conf_ITAMClient.properties");
					Jobsprops.setProperty("JobsNotificationLastUpdatedTime", rs.getString("LastFinishedTimestamp"));
					Jobsprops.store(out, "");
					out.close();
                }
                // Values are read with getString, so numeric columns come out as text, and a SQL
                // NULL gives a null map value.
                jobsMap.put("SiteID", rs.getString("siteid"));
				jobsMap.put("SystemID", rs.getString("systemId"));
				jobsMap.put("JobID", rs.getString("jobid"));
				jobsMap.put("SchedularID", rs.getString("schedularid"));
				jobsMap.put("JobName", rs.getString("jobname"));
				jobsMap.put("JobTypeID", rs.getString("jobtypeId"));
				jobsMap.put("Status", rs.getString("status"));
				jobsMap.put("Feedback", rs.getString("statusdescription"));
                jobsList.add(jobsMap);
            }
            if(rs !=null){
				rs.close();
            }
			if(stmt !=null){
				stmt.close();
				stmt =null;
            }
        }
         catch(Exception ex){
            TorreRix_2.logger.error("Exception in JobNotification :: "+ex);
         }
         finally{
            try{
              if(stmt !=null){
				 stmt.close();
				 stmt =null;
              }
              if(rs !=null){
				 rs.close();
				 rs = null;
              }
            }
            catch(Exception ex){
				TorreRix_2.logger.error("Exception in JobNotification :: "+ex);
            }
         }
         return jobsList;
    }
    
    /**
     * Turns each alert row selected by strSql into an UpdateAlertNotification, filling its fields
     * through several lookups per alert. strSql must select SiteID, SystemID, AlertType,
     * TimePeriod, AlertMessage, PollID, DataID and ThresholdNumber, and take the watermark as its
     * only parameter. On any exception the loop stops and the alerts built so far are returned.
     */
    private ArrayList<UpdateAlertNotification> AlertNotification( Connection conn, HashMap<Integer, String> AlertTypeMap, String strSql, int nIsResolved, String strAlertsLastUpdatedTime){
        ResultSet rs=null, rs1=null,rs2=null;
        PreparedStatement pStmt = null;
        PreparedStatement pAlertStmt = null, pDataStmt = null;
        ArrayList<UpdateAlertNotification> responseObject = new ArrayList<>();
        try {
            int nIsCustomPoller = -1;
            int nDataid =-1;
            
            // The strSql parameter is overwritten inside the loop by each lookup query, so the
            // alert query has to be prepared here, before the first row.
            pAlertStmt = conn.prepareStatement(strSql);
            pAlertStmt.setString(1, strAlertsLastUpdatedTime);
            rs = pAlertStmt.executeQuery();
            while(rs.next()){
                // Reset for each alert, so a missing datamaster row leaves -1, which sends the
                // alert down the custom-poller branch below.
                nIsCustomPoller = -1;
                UpdateAlertNotification alertNotification = new UpdateAlertNotification();
                alertNotification.setSiteID(rs.getInt("SiteID"));
            	alertNotification.setID(rs.getInt("SystemID")); 
            	nDataid = rs.getInt("DataID");
                // AlertType values other than 1, 2 and 3 leave the severity unset.
                switch (rs.getInt("AlertType")){                        
                    case 1:
                        alertNotification.setSeverity("INFO");
                        break;
                    case 2:
                        alertNotification.setSeverity("WARNING");
                        break;
                    case 3:
                        alertNotification.setSeverity("ERROR");
                        break;
                }

                HashMap<String, String> additionalDetails =new HashMap<>();
                additionalDetails.put("Generated Time", rs.getString("TimePeriod"));
                additionalDetails.put("Alert Message", rs.getString("AlertMessage"));
                alertNotification.setAdditionalData(additionalDetails);
                // nIsResolved 0 gives an unresolved alert; any other value gives a resolved one.
                if (nIsResolved ==0){
                	alertNotification.setIsResolvedAlert(false);
                }
                else {
                	alertNotification.setIsResolvedAlert(true);
                }
                
                // The datamaster lookup uses the alert's SystemID as MonitoringID together with
                // its DataID. If several rows match, the last one's instance name and flag win.
                strSql="Select dm.IsCustomPoller, dm.MonitoringID,"
                        + " UniqueParameter As `Instance name`"
                        + " from datamaster dm"
                        + " Where dm.MonitoringID = ?"
                        +" and dm.DataID = ?;";                       
                
                pDataStmt = conn.prepareStatement(strSql);
                pDataStmt.setInt(1, rs.getInt("SystemID"));
                pDataStmt.setInt(2, rs.getInt("DataID"));
                rs1 = pDataStmt.executeQuery(); 
                while(rs1.next()){
                    alertNotification.setInstanceName(rs1.getString("Instance name"));
                    nIsCustomPoller =rs1.getInt("IsCustomPoller");
                    
                    // IsCustomPoller 0 takes the display name from inventorymaster.hostname. Any
                    // other value takes it from resource_details, using the same ID as resourceid.
                    if(nIsCustomPoller == 0){
                        strSql ="Select hostname from inventorymaster where systemid = ?;";
                        pStmt = conn.prepareStatement(strSql);
                        pStmt.setInt(1, rs.getInt("SystemID"));
                        rs2 =pStmt.executeQuery();
                        while(rs2.next()){
                            alertNotification.setName(rs2.getString("hostname"));                                    
                        }
                        if(pStmt !=null){
                            pStmt.close();
                            pStmt =null;
                        }
                        if(rs2!=null){
                            rs2.close();
                            rs2 =null;
                        }
                    }
                    else{
                        strSql ="Select resourcename from resource_details where resourceid = ?;";
                        pStmt = conn.prepareStatement(strSql);
                        pStmt.setInt(1, rs.getInt("SystemID"));
                        rs2 =pStmt.executeQuery();     
                        while(rs2.next()){
                            alertNotification.setName(rs2.getString("resourcename"));                                    
                        }
                        if(pStmt !=null){
                            pStmt.close();
                            pStmt =null;
                        }
                        if(rs2!=null){
                            rs2.close();
                            rs2 =null;
                        }
                    }
                }
                if(pDataStmt !=null){
                    pDataStmt.close();
                    pDataStmt =null;
                }
                if(rs1!=null){
                    rs1.close();
                    rs1 =null;
                }
                
                // Looks up the poller name by PollID; with no match, the poller name stays unset.
                strSql ="Select PollerType from pollermaster Where PollerID = ?;";
                pStmt = conn.prepareStatement(strSql);
                pStmt.setInt(1, rs.getInt("PollID"));
                rs1 =pStmt.executeQuery();        
                
                while(rs1.next()){
                    alertNotification.setPollerName(rs1.getString("PollerType"));                           
                }

                if(pStmt !=null){
                    pStmt.close();
                    pStmt =null;
                }
                if(rs1!=null){
                    rs1.close();
                    rs1 =null;
                }

                // Follows the alert's threshold number through thresholddetail and thresholdmaster
                // to the parameter name. Each inner select must return at most one row; otherwise
                // the database raises an error, and the catch ends processing of all remaining
                // alerts.
                strSql = "select Parameter from pollerdetail where paramid = ( select paramid from thresholdmaster where thresholdid = ( select thresholdid from thresholddetail where thresholdnumber = ?));";
                pStmt = conn.prepareStatement(strSql);
                pStmt.setInt(1, rs.getInt("ThresholdNumber"));
                rs1 =pStmt.executeQuery();        

                while(rs1.next()){
                    alertNotification.setParameter(rs1.getString("Parameter"));                           
                }

                if(pStmt !=null){
                    pStmt.close();
                    pStmt =null;
                }
                if(rs1!=null){
                    rs1.close();
                    rs1 =null;
                }
                    
                // Non-custom pollers get a type fixed by PollID: 11 gives System Processes, 12
                // gives Windows Service, 16 gives NetFlow when DataID is 1 and Unification Alert
                // otherwise, and any other ID gives System Performance.
                if(nIsCustomPoller == 0){
                    if(rs.getInt("PollID")== 11){
                        alertNotification.setAlertType("System Processes");
                    }    
                    else if(rs.getInt("PollID")== 12){
                        alertNotification.setAlertType("Windows Service");
                    }
                    else if(rs.getInt("PollID") == 16) {
                    		if(nDataid == 1) {
                    			alertNotification.setAlertType("NetFlow");
                    		}
                    		else {
                            alertNotification.setAlertType("Unification Alert");                    
                    		}
                    }
                    else{
                        alertNotification.setAlertType("System Performance");
                    }
                }
                else{
                    // Custom pollers, and alerts without a datamaster row, take their type from
                    // the category map. If the poller has several mapped categories, the last row
                    // read wins; e.g. rows 2 then 10 leave Capacity Planning. If none is mapped,
                    // the type stays unset.
                    strSql= "select PollerCategoryID from pollercategorydetails where PollerID = ?;";
                    pStmt = conn.prepareStatement(strSql);
                    pStmt.setInt(1, rs.getInt("PollID"));
                    rs1 =pStmt.executeQuery();
                    
                    while(rs1.next()){
                        if (AlertTypeMap.containsKey(rs1.getInt("PollerCategoryID"))){
                            alertNotification.setAlertType(AlertTypeMap.get(rs1.getInt("PollerCategoryID")));
                        }
                    }
                    
                    if(pStmt !=null){
                        pStmt.close();
                        pStmt =null;
                    }
                    if(rs1!=null){
                        rs1.close();
                        rs1 =null;
                    }
                }
                // Every alert row yields one notification, even when some lookups found nothing.
                responseObject.add(alertNotification);
				   
            }
            // Closes the last lookup statement and the alert result set. The finally repeats these
            // closes for anything left open after an exception.
            if(pStmt !=null){
                pStmt.close();
                pStmt =null;
            }
            if(rs!=null){
                rs.close();
                rs =null;
            }
        } catch (Exception ex){
            TorreRix_2.logger.error("Exception in AlertNotification :: "+ ex);
        }
        
        finally{
           try{
             if(rs !=null){
				 rs.close();
				 rs = null;
             }
             if(rs1 !=null){
				 rs1.close();
				 rs1 = null;
             }
             if(rs2 !=null){
				 rs2.close();
				 rs2 = null;
             }
             if(pStmt !=null){
				 pStmt.close();
				 pStmt = null;
             }
             if(pDataStmt !=null){
				 pDataStmt.close();
				 pDataStmt = null;
             }
             if(pAlertStmt !=null){
				 pAlertStmt.close();
				 pAlertStmt = null;
             }
            } catch(Exception ex){
               TorreRix_2.logger.error("Exception in AlertNotification :: "+ex);
            }
        }
        return responseObject;
        
    }

}
