/*
 * Handles agent discovery messages and configuration-status reports against the database.
 * ProcessDiscovery unpacks a delimited message into a HostDetails JSON payload plus an optional
 * GUID, and hands both to DiscoveryEngine with the caller's connection.
 * CheckOneTimeRegistrationProcess takes a pending DiscoveryInfo JSON out of the static
 * DiscoveryQueue by GUID, handing each stored value to at most one caller.
 * UpdateServerConfigChangeStatus turns a ServerConfigstatus report into UPDATE statements on the
 * timer status, profile mapping and agent detail tables, each scoped to the report's system and to
 * the site in DBConnection.nSiteID.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.inventory.ServerConfigstatus;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Discovery {

    public static Logger logger = LoggerFactory.getLogger(Discovery.class);

    public long loffset =-1;
    public int nPartitionId = -1;
    public String InputTopic ="";

    /**
     * Static, so every instance shares it; it maps a GUID string to a DiscoveryInfo JSON string.
     * The synchronizedMap wrapper serializes each single get or remove across threads.
     */
    public static Map DiscoveryQueue = Collections.synchronizedMap(new HashMap());

    /**
     * Returns true when the message is consumed, including malformed messages that are dropped
     * after a trace log. Returns false only when DiscoveryEngine returns null or any exception is
     * thrown.
     */
    public boolean ProcessDiscovery(String strData,Connection conn)
    {
        try {
            // String.split drops trailing empty strings, so input ending in the delimiter, such as
            // "a$$SAPP$$", yields one part and is rejected. Text before the delimiter is
            // discarded.
            String[] strLocalData = strData.split("\\$\\$SAPP\\$\\$");
            if(strLocalData.length != 2){
                logger.trace("ProcessDiscovery Format error: " + strData);
                return true;
            }
            strData = strLocalData[1];

            // Optional GUID appended after the JSON payload
            String strGUID = "";
            // With "{...}$$UUID$$abc" the JSON is "{...}" and the GUID is "abc". Without the
            // marker, the whole text is parsed and the GUID stays empty. Any parts after the
            // second are ignored.
            String[] strDataLocal = strData.split("\\$\\$UUID\\$\\$");
            ObjectMapper mapper = new ObjectMapper();
            if(strDataLocal.length > 1) {
                strData = strDataLocal[0];
                strGUID = strDataLocal[1];
            }

            // Jackson returns null for a literal JSON null, which the check below handles.
            // Malformed JSON throws instead, so it ends in the catch and returns false.
            HostDetails host_details = mapper.readValue(strData, HostDetails.class);
            if(host_details == null) {
                logger.trace("JSON converstion excpetion" + strData);
                return true;
            }
            DiscoveryEngine discEngine = new DiscoveryEngine();
            if(discEngine.DiscoverToSapphire(host_details,strGUID,conn) != null) {
                return true;
            } else {
                logger.trace("ProcessDiscovery: DiscoverToSapphire returned null for : " + strData);
                return false;
            }


        }catch (Exception ex)
        {
            logger.error("Exception Caught in Process Discovery" + ex.getMessage(),ex);
            return false;
        }

    }

    /**
     * Returns null in three cases: no entry exists for the GUID; the stored text is one character
     * or shorter, which leaves the entry in place; or another caller removed or replaced the entry
     * between the get and the remove. A parse failure throws IOException and also leaves the entry
     * queued.
     */
    public DiscoveryInfo CheckOneTimeRegistrationProcess(String strGUIDData) throws IOException {
        DiscoveryInfo ResData = null;
        String LocalData = (String) DiscoveryQueue.get(strGUIDData);
        if(LocalData != null) {
            logger.info("Data collected for this Guid" + strGUIDData + ":: "+ LocalData);
            ObjectMapper objMapData = new ObjectMapper();
            if(LocalData.length() > 1)
            {
                DiscoveryInfo ParsedData = objMapData.readValue(LocalData, DiscoveryInfo.class);
                // The two-argument remove succeeds only if the key still maps to this exact value.
                // So when two threads read the same entry, only one of them gets the parsed
                // result.
                if(DiscoveryQueue.remove(strGUIDData, LocalData))
                    ResData = ParsedData;
            }
        }
        else
        {
            logger.info("Discovery data is not avaiable for this GUID" + strGUIDData);
        }
        return ResData;
    }

    // Runs an update whose IN list is made of placeholders bound to the given timer ids
    private static void executeTimerUpdate(Connection conn, String strSQL, List<String> timerIds) throws SQLException {
        try (PreparedStatement pstmt = conn.prepareStatement(strSQL)) {
            // JDBC parameters are 1-based. The list order must match the order in which the '?'
            // placeholders were appended to the SQL.
            for (int i = 0; i < timerIds.size(); i++) {
                pstmt.setString(i + 1, timerIds.get(i));
            }
            pstmt.executeUpdate();
        }
    }

    /**
     * Stmt runs the literal-SQL updates; the timer id lists go through executeTimerUpdate's own
     * PreparedStatement. nUpdateStatus picks the AgentTimerProfileMapping status, and later checks
     * overwrite earlier ones. For example, data present (1) followed by a primary change of 2
     * gives 2, while a primary change of 2 followed by a secondary change of 1 gives 1.
     */
    public void UpdateServerConfigChangeStatus(ServerConfigstatus ServerConfStatusObj,Connection conn) throws SQLException {
        Statement Stmt = null;
        String strSql = null;
        String TimerID = null;
        String strStatus = null;
        int nUpdateStatus = 0;

        try {
            Stmt = conn.createStatement();
            String strSQL = null;
            String strUpdatedTimers = "";
            String strFailedTimers = "";
            List<String> updatedTimerIds = new ArrayList<>();
            List<String> failedTimerIds = new ArrayList<>();
            if(ServerConfStatusObj.getData() != null && ServerConfStatusObj.getData().size() > 0)
            {
                for(int j=0; j < ServerConfStatusObj.getData().size(); j++ ) {
                    DataMap mMapData = (DataMap) ServerConfStatusObj.getData().get(j);
                    TimerID = mMapData.getKey();
                    strStatus = mMapData.getValue();
                    // Only a status of "1" counts as success. Every other value, including an
                    // empty string, marks the timer failed (Status 0). A null status throws here.
                    if(strStatus.equalsIgnoreCase("1")) {
                        strUpdatedTimers = strUpdatedTimers + ",?";
                        updatedTimerIds.add(TimerID);
                    }
                    else
                    {
                        strFailedTimers = strFailedTimers + ",?";
                        failedTimerIds.add(TimerID);
                    }



                }

                if(strUpdatedTimers.length() > 0) {
                    // Turns the ",?,?" built above into "(?,?)" by dropping the comma after the
                    // opening parenthesis. The placeholder count therefore equals the id list
                    // size.
                    strUpdatedTimers = "(" + strUpdatedTimers;
                    strUpdatedTimers = strUpdatedTimers.replace("(,","(");
                    strUpdatedTimers = strUpdatedTimers + ")";
                    strSQL = "Update agenttimerstatus set agenttimerstatus.Status = 1 , TimePeriod = now() where TimerID in " + strUpdatedTimers + " and ProfileID =  " + ServerConfStatusObj.getnProfileID()  +  " and SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID + ";";
                    logger.trace(strSQL);
                    executeTimerUpdate(conn, strSQL, updatedTimerIds);
                }

                if(strFailedTimers.length() > 0) {
                    strFailedTimers = "(" + strFailedTimers;
                    strFailedTimers = strFailedTimers.replace("(,", "(");
                    strFailedTimers = strFailedTimers + ")";
                    strSQL = "Update agenttimerstatus set agenttimerstatus.Status = 0 , TimePeriod = now() where TimerID in " + strFailedTimers + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID + ";";
                    logger.trace(strSQL);
                    executeTimerUpdate(conn, strSQL, failedTimerIds);
                }
                // Set whenever the data list is non-empty, before the connection-change flags
                // below can overwrite it.
                nUpdateStatus = 1;
            }

            if(ServerConfStatusObj.getnIsPrimConnPropChange() == 1)
            {
                // Marks as updated every timer of this profile and system whose master row has
                // ConnectivitySettings = 1 and Type 1. The secondary block below does the same for
                // Type 2.
                strSql = "update agenttimerstatus  ats set ats.Status = 1, TimePeriod = now() where exists(select 1 from agenttimermaster atm where atm.TimerID = ats.TimerID and atm.ConnectivitySettings = 1 and atm.Type = 1 )" +
                        " and ats.ProfileID = " + ServerConfStatusObj.getnProfileID() + " and ats.SystemID = " + ServerConfStatusObj.getnSystemID() + " and ats.SiteID = " + DBConnection.nSiteID +  ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
                nUpdateStatus = 1;
            }
            else if(ServerConfStatusObj.getnIsPrimConnPropChange() == 2)
            {
                nUpdateStatus = 2;
            }

            if(ServerConfStatusObj.getnIsSecConnPropChange() == 1)
            {
                strSql = "update agenttimerstatus  ats set ats.Status = 1, TimePeriod = now() where exists(select 1 from agenttimermaster atm where atm.TimerID = ats.TimerID and atm.ConnectivitySettings = 1 and atm.Type = 2 )" +
                        " and ats.ProfileID = " + ServerConfStatusObj.getnProfileID() + " and ats.SystemID = " + ServerConfStatusObj.getnSystemID() + " and ats.SiteID = " + DBConnection.nSiteID +  ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
                nUpdateStatus =1;
            }
            else if(ServerConfStatusObj.getnIsSecConnPropChange() == 2)
            {
                nUpdateStatus = 2;
            }

            // A value of 0, meaning no data and no connection flags, leaves the mapping row
            // untouched.
            if(nUpdateStatus == 1)
            {
                strSql = "Update AgentTimerProfileMapping set Status = 1, TimePeriod = now() where SystemID = " +  ServerConfStatusObj.getnSystemID() + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SiteID = " + DBConnection.nSiteID + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }
            else if(nUpdateStatus == 2)
            {
                strSql = "Update AgentTimerProfileMapping set Status = 2, TimePeriod = now() where SystemID = " +  ServerConfStatusObj.getnSystemID() + " and ProfileID =  " + ServerConfStatusObj.getnProfileID() + " and SiteID = " + DBConnection.nSiteID + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }

            if(ServerConfStatusObj.getnDiscoveryCheckUpdateStatus() == 1)
            {
                // The imsagentdetails updates are keyed by system and site only, not by profile.
                strSql = "Update imsagentdetails set DiscoveryRequired = 0 where SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }
            if(ServerConfStatusObj.getnAgentInfoStatusUpdate() == 1)
            {
                strSql = "Update imsagentdetails set UpdateATRequired = 0, IsAATServer = 0 where SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);

                strSql = "Update imsagentdetails set UpdateLGRequired = 0, IsLGServer = 0 where SystemID = " + ServerConfStatusObj.getnSystemID() + " and SiteID = " + DBConnection.nSiteID + ";";
                logger.trace(strSql);
                Stmt.executeUpdate(strSql);
            }
        }finally {
            // Runs even when an update throws; the SQLException still reaches the caller after the
            // close.
            DBConnection.closeStatement(Stmt);
        }
    }
}
