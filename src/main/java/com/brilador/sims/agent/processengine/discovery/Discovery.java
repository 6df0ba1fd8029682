/*
 * Parses a queued discovery message, builds a HostDetails object from its JSON and passes it to
 * DiscoveryEngine.DiscoverToSapphire on the customer's own database connection. The message
 * carries the customer name, the site ID, an optional zombie flag, a GUID and a probe ID, each
 * split off by its marker text. A static concurrent map holds registration results as JSON, keyed
 * by customer name and GUID. CheckOneTimeRegistrationProcess hands out each of those entries once.
 * UpdateServerConfigChangeStatus writes timer, profile-mapping and agent flags from a
 * ServerConfigstatus report on a connection owned by the caller.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.inventory.ServerConfigstatus;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Discovery 
{
    /**
     * Shared by name with GetHostName, which logs through Discovery.logger.
     */
    public static final Log logger = LogFactory.getLog("com.brilador.sapphirews");
    public long loffset = -1;
    public int nPartitionId = -1;
    public String InputTopic = "";
   
    /**
     * Keys are customerName + "$$SAPP$$" + GUID and values are DiscoveryInfo JSON; the concurrent
     * map makes the two-argument remove in CheckOneTimeRegistrationProcess atomic.
     */
    public static Map DiscoveryQueue=new ConcurrentHashMap<String,String>();
    
    /**
     * Returns false only when DiscoverToSapphire returns null or an IOException,
     * NumberFormatException or SQLException is caught; format errors, a null parse result and a
     * null connection are logged or skipped and still return true.
     */
    public boolean ProcessDiscovery(String strData) throws SQLException, JsonProcessingException
    {
        try
        {  
            // The unsplit message is kept because strData is reassigned below, and
            // DiscoverToSapphire receives the original.
            String strOrgData = strData;
            // Expects exactly four $$SAPP$$ fields: index 1 is the payload, 2 the site ID and 3
            // the customer name, and index 0 is not read. Example:
            // "x$$SAPP$${..}$$UUID$$g$$SAPP$$7$$SAPP$$acme" gives site 7 and customer "acme".
            // Split drops trailing empty strings, so an empty customer name leaves three fields
            // and is treated as a format error.
            String[] strLocalData = strData.split("\\$\\$SAPP\\$\\$");
            if (strLocalData.length == 4)
            {
                String customerName = strLocalData[strLocalData.length-1];
                // A non-numeric site ID throws NumberFormatException, which the catch below turns
                // into false.
                int siteId = Integer.parseInt(strLocalData[strLocalData.length-2]);
                int nIsZombie = 0;
                int nProbeIDFromMQ = 0;
                String strDataTemp = "";

                strDataTemp = strLocalData[1];
                String strGUID = "";
                // The payload is either JSON$$ISZOMBIE$$flag$$UUID$$guid or JSON$$UUID$$guid; in
                // the first form the zombie flag and the GUID come after the marker.
                String[] strLocalDataTemp = strDataTemp.split("\\$\\$ISZOMBIE\\$\\$");
                strData = strLocalDataTemp[0];
                
                if(strLocalDataTemp.length > 1)
                {
                    String[] strDataLocal = strLocalDataTemp[1].split("\\$\\$UUID\\$\\$");
                    // If $$UUID$$ is missing after the zombie marker, both the flag and the GUID
                    // keep their defaults of 0 and "".
                    if(strDataLocal.length > 1)
                    {
                        nIsZombie = Integer.parseInt(strDataLocal[0]);
                        strGUID =strDataLocal[1];                      
                    }
                }
                else
                {
                    // Without a zombie marker, the GUID is split off the JSON part itself.
                    String[] strDataLocal = strData.split("\\$\\$UUID\\$\\$");
                    if(strDataLocal.length > 1)
                    {
                        strData = strDataLocal[0];
                        strGUID =strDataLocal[1];                      
                    }   
                }
                
                
                //if $$PROBEID$$ is present, split it and pass data
                String [] strProbeData=strData.split("\\$\\$PROBEID\\$\\$");
                    // The probe marker is removed after the GUID is taken off, so it sits between
                    // the JSON and those markers. Example: "{..}$$PROBEID$$5$$UUID$$g" leaves
                    // "{..}$$PROBEID$$5" after the UUID split, and then probe ID 5.
                    if (strProbeData.length>1)
                    {
                        strData = strProbeData[0];
                        nProbeIDFromMQ = Integer.parseInt(strProbeData[1]);
                    }
                   
                ObjectMapper mapper = new ObjectMapper();
                // Malformed JSON throws JsonProcessingException, an IOException caught below; a
                // JSON null literal gives null, which takes the else branch.
                HostDetails host_details = mapper.readValue(strData, HostDetails.class);
                if (host_details != null)
                {
                    DiscoveryEngine discEngine = new DiscoveryEngine();
                    // try-with-resources closes the customer connection even on the early return
                    // of false.
                    try (Connection conn = new DBConnection().getCustomerConnection(customerName))
                    {
                        if(conn != null)
                        {
                           if (discEngine.DiscoverToSapphire(host_details,strGUID,nIsZombie,conn,siteId, customerName,strOrgData,nProbeIDFromMQ) == null)
                           {
                               logger.trace("ProcessDiscovery: DiscoverToSapphire returned null for : " + strData);
                               return false;
                           }
                        }
                    }
                }
                else
                {
                    logger.trace("JSON converstion excpetion"  +  strData);
                }
            }
            else
            {
                logger.trace("ProcessDiscovery Format error: "+strData);
            }
            return true;
       }
       catch(IOException | NumberFormatException | SQLException ex)
       {
           logger.error("Exception Caught in Process Discovery" + ex.getMessage(), ex);
       }
      return false;    
    }
    
    
    /**
     * Returns the parsed DiscoveryInfo at most once per entry: remove(key, value) succeeds only if
     * the entry still holds the string just read, so when callers race, only one gets the object
     * and the others get null. An entry of one character or less is left in place, and null is
     * returned. A parse failure propagates IOException and leaves the entry.
     */
    public DiscoveryInfo CheckOneTimeRegistrationProcess(String strGUIDData, String customerName) throws IOException
    {
       DiscoveryInfo ResData = null;   
       String LocalData = (String)DiscoveryQueue.get(customerName + "$$SAPP$$"+strGUIDData);
       if (LocalData != null)
       {
           logger.debug("Data collected for this Guid" + strGUIDData+":: "+LocalData);
           ObjectMapper objMapData = new ObjectMapper();
           if (LocalData.length()>1)
           {
                DiscoveryInfo ParsedData = objMapData.readValue(LocalData, DiscoveryInfo.class);
                if (DiscoveryQueue.remove(customerName + "$$SAPP$$"+strGUIDData, LocalData))
                {
                    ResData = ParsedData;
                }
           }
       }
       else
       {
           logger.debug("Discovery data is not avaiable for this GUID" + strGUIDData);
       }
       return ResData;
    }
    
    
    //Runs an update whose IN list holds one placeholder per timer ID
    private static void executeTimerUpdate(Connection conn, String strSQL, List<String> timerIds) throws SQLException
    {
        try (PreparedStatement pStmt = conn.prepareStatement(strSQL))
        {
            for (int i = 0; i < timerIds.size(); i++)
            {
                pStmt.setString(i + 1, timerIds.get(i));
            }
            pStmt.executeUpdate();
        }
    }
    
    
    //Updates timer, profile mapping and agent status from the reported config change status
    public void UpdateServerConfigChangeStatus (ServerConfigstatus ServerConfStatusObj,Connection conn,int siteId, String customerName) throws SQLException
    {       
        // This Statement runs the updates without parameters and is closed in finally; the
        // connection belongs to the caller and stays open.
        Statement Stmt = null;
        String strSql = null;
        String TimerID = null;
        String strStatus = null;
        // 0 means the profile mapping is left alone; 1 and 2 become its Status. Later steps
        // overwrite earlier ones: with timer data present (1), a primary change of 2 gives 2, and
        // then a secondary change of 1 gives 1 again.
        int nUpdateStatus = 0;
        try
        {
            Stmt = conn.createStatement();
            String strUpdatedTimers = "";
            String strFailedTimers = "";     
            List<String> updatedTimerIds = new ArrayList<>();
            List<String> failedTimerIds = new ArrayList<>();

            if (ServerConfStatusObj.getData() != null && ServerConfStatusObj.getData().size() > 0 )
            {
                for (int j = 0; j < ServerConfStatusObj.getData().size(); j++)
                {
                    DataMap mMapData = ServerConfStatusObj.getData().get(j);
                    TimerID = mMapData.getKey();
                    strStatus = mMapData.getValue();    
                    // Only "1", case-insensitively, counts as applied; every other value puts the
                    // timer in the failed list.
                    if (strStatus.equalsIgnoreCase("1"))
                    {
                        // Builds ",?" once per timer; the leading comma is trimmed when the list
                        // is wrapped below.
                        strUpdatedTimers = strUpdatedTimers + ",?";
                        updatedTimerIds.add(TimerID);
                    }
                    else
                    {
                        strFailedTimers = strFailedTimers + ",?";
                        failedTimerIds.add(TimerID);
                    }
                }
            String strSQL;
            if (strUpdatedTimers.length() > 0)
            {
                // Example: two timers give ",?,?", then "(,?,?", then "(?,?)" once the leading
                // comma is removed.
                strUpdatedTimers = "(" + strUpdatedTimers;
                strUpdatedTimers = strUpdatedTimers.replace("(,", "(");
                strUpdatedTimers = strUpdatedTimers + ")";

                strSQL = "Update agenttimerstatus set agenttimerstatus.Status = 1 , TimePeriod = now() where TimerID in " + strUpdatedTimers + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + siteId + ";";
                logger.trace(strSQL);
                executeTimerUpdate(conn, strSQL, updatedTimerIds);
            }

            if (strFailedTimers.length() > 0)
            {
                strFailedTimers = "(" + strFailedTimers;
                strFailedTimers = strFailedTimers.replace("(,", "(");
                strFailedTimers = strFailedTimers + ")";
                strSQL = "Update agenttimerstatus set agenttimerstatus.Status = 0 , TimePeriod = now() where TimerID in " + strFailedTimers + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + siteId + ";";
                logger.trace(strSQL);
                executeTimerUpdate(conn, strSQL, failedTimerIds);
            }
            // Set whenever the report holds any timer entries, whether they succeeded or failed.
            nUpdateStatus = 1;
                    
            }
            // A primary change of 1 sets to 1 every timer for this profile, system and site whose
            // master row has ConnectivitySettings 1 and Type 1.
            if (ServerConfStatusObj.getnIsPrimConnPropChange() == 1)
            {
                strSql = "update agenttimerstatus  ats set ats.Status = 1, TimePeriod = now() where exists(select 1 from agenttimermaster atm where atm.TimerID = ats.TimerID and atm.ConnectivitySettings = 1 and atm.Type = 1 )  and ats.ProfileID = " + ServerConfStatusObj.getnProfileID() + " and ats.SystemID = " + ServerConfStatusObj.getnSystemID() + " and ats.SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
                nUpdateStatus = 1;                    
            }
            else if(ServerConfStatusObj.getnIsPrimConnPropChange() == 2)
            {
                nUpdateStatus = 2;
            }            
            // Checked after the primary flag, so a secondary value of 1 or 2 decides
            // nUpdateStatus.
            if (ServerConfStatusObj.getnIsSecConnPropChange() == 1)
            {
                strSql = "update agenttimerstatus  ats set ats.Status = 1, TimePeriod = now() where exists(select 1 from agenttimermaster atm where atm.TimerID = ats.TimerID and atm.ConnectivitySettings = 1 and atm.Type = 2 )  and ats.ProfileID = " + ServerConfStatusObj.getnProfileID() + " and ats.SystemID = " + ServerConfStatusObj.getnSystemID() + " and ats.SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
                nUpdateStatus = 1;                    
            }
            else if(ServerConfStatusObj.getnIsSecConnPropChange() == 2)
            {
                nUpdateStatus = 2;
            } 

            if (nUpdateStatus == 1)
            {
                strSql = "Update AgentTimerProfileMapping set Status = 1, TimePeriod = now() where SystemID = " + ServerConfStatusObj.getnSystemID() + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }
            else if (nUpdateStatus == 2)
            {
                strSql = "Update AgentTimerProfileMapping set Status = 2, TimePeriod = now() where SystemID = " + ServerConfStatusObj.getnSystemID() + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }

            // Clears DiscoveryRequired for the system at this site when the report confirms the
            // discovery check.
            if (ServerConfStatusObj.getnDiscoveryCheckUpdateStatus() == 1)
            {
                strSql = "Update imsagentdetails set DiscoveryRequired = 0 where SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }

            // Two separate updates clear the AT and the LG flags for the same system and site.
            if (ServerConfStatusObj.getnAgentInfoStatusUpdate() == 1)
            {
                strSql = "Update imsagentdetails set UpdateATRequired = 0, IsAATServer = 0 where SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);

                strSql = "Update imsagentdetails set UpdateLGRequired = 0, IsLGServer = 0 where SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + siteId + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }
        }
        finally
        {
            // Only the shared Statement is closed here; executeTimerUpdate closes its own prepared
            // statements.
            DBConnection.closeStatement(Stmt);
        }
    }
}
