/*
 * Provides the database side of virtual machine discovery: it hands out the nodes that are waiting
 * for discovery, assembles their credential profiles, and records what discovery finds. Results
 * written back include guest machines, host-to-guest links, the datacenter, cluster, network and
 * datastore inventory of a managing server, and hosts created from that inventory. Every data
 * method works through one JDBC connection, opened by the constructor and scoped by the site and
 * probe IDs read at the same time. A static initializer resolves the installation path and the key
 * file used to decrypt stored passwords before any instance exists. A typical run claims nodes
 * with getDiscoveryNodes, then reads credentials with getCredentials, then writes guests with
 * UpdateGuestDetails before getGuestSystemID and MapHost2Guest look them up by GUUID;
 * ExecutableRestartDiscovered releases claimed nodes and DBClose ends the connection.
 */
package com.brilador.sims.dbi;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.Main.DiscoveryDataCollection;
import com.brilador.sims.Util.PasswordVaultUtil;
import com.brilador.sims.VDiscovery.DiscoveryNode;
import com.brilador.sims.VDiscovery.GuestDiscoveryDetails;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.VDiscovery.VMachineDiscovery;
import com.brilador.sims.Vcluster.ClusterInfo;
import com.brilador.sims.Vcluster.DataStoreInfo;
import com.brilador.sims.Vcluster.DatacenterInfo;
import com.brilador.sims.Vcluster.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Each data access method starts by checking that Conn is non-null, open and valid within
 * Datacollector.DBCONNECTION_TIMEOUT seconds. If the check fails, it logs and returns its failure
 * value (null, false, -1 or nothing) instead of throwing. Exceptions inside the methods are logged
 * through PrintStacktrace and turned into the same failure values, so callers must check return
 * values rather than catch exceptions.
 */
public class DiscoveryDB 
{

    /**
     * The one connection shared by every method, assigned only in the constructor. DBClose closes
     * it but leaves the reference set, so later calls fail the isClosed check and return their
     * failure value.
     */
    private Connection Conn;
    public static Logger logger;	
    static final String logFile             = "../Config/Conf_VMachineMon.properties";
    /**
     * Stays -1 unless the constructor obtains a valid connection. It filters or fills the SiteID
     * column in most statements, so a failed connection leaves queries scoped to site -1.
     */
    public int m_nSiteID                        = -1;
    /**
     * Probe ID from the connection settings; getDiscoveryNodes matches it against
     * dcsystemmapping.DCID, and createHostAndMapWithCluster maps new hosts to it.
     */
    public int m_nProbeID                       = -1;
    /**
     * Filled by getCredentials from the PASSWORDVAULT_INTEGRATION setting, and only when that row
     * exists; any non-zero value makes credential fields come from the vault response when it
     * supplies them.
     */
    private int passwordVaultType 			= 0;
    public static String strInstalledPath 		  = "";  // Sapphire-IMS installed path
    public static String strAESInstallationPath 	  = "";	 // AES configuration file path.
    static 
    {
        // The log configuration is loaded before the logger is created so the logger picks up that
        // configuration. The logger must also exist before getInstallPath runs below, because
        // getInstallPath logs through it.
        DiscoveryDataCollection.loadLogFile(logFile);
        logger = LogManager.getLogger(DiscoveryDB.class.getName()); 
        // Must run before the next statement, which derives the key file path from this value; on
        // failure getInstallPath returns an empty string.
        strInstalledPath = getInstallPath(); // function call to get sapphire installated path
        // Cuts the installed path back to its last '/' and appends the key file's relative
        // location. Example: "C:\\App/ConsoleManagement" keeps "C:\\App" before the appended
        // suffix. If there is no '/', Math.max turns the -1 index into 0, so only the suffix
        // remains.
        strAESInstallationPath = strInstalledPath.substring(0, Math.max(0, strInstalledPath.lastIndexOf("/"))) +"/WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
    }


    /**
     * Logs stacktrace information.
     * @param ex
     */
    private void PrintStacktrace(Exception ex)
    {
        StackTraceElement stackTrace[] = null;
        // A null exception logs nothing. Otherwise each stack frame is written as a separate error
        // entry, so one failure produces as many log lines as it has frames.
        if(ex != null)
        {
            stackTrace = ex.getStackTrace();
            for(int i = 0; i < stackTrace.length; i++)
            {
                logger.error(stackTrace[i].toString());
            }
        }
    }

    /**
     * Executes an update statement, binding the given values to its placeholders in order.
     */
    private void executeUpdateWithParameters(String strQuery, ArrayList<String> params) throws SQLException
    {
        // Binds params in order to placeholders 1..n as strings, so params.size() must equal the
        // number of '?' in strQuery. The statement is closed by try-with-resources even when
        // executeUpdate throws, and the SQLException reaches the caller.
        try (PreparedStatement pstmt = Conn.prepareStatement(strQuery))
        {
            for (int nIndex = 0; nIndex < params.size(); nIndex++)
            {
                pstmt.setString(nIndex + 1, params.get(nIndex));
            }
            pstmt.executeUpdate();
        }
    }

    /**
     * Binds the GUUIDs of the given guests to the placeholders of an IN list.
     */
    private void setGUUIDParameters(PreparedStatement stmt, GuestDiscoveryDetails[] GDiscDetails) throws SQLException
    {
        // getGuestSystemID builds its IN list with at least one '?', so an empty guest array still
        // needs placeholder 1 bound; it gets an empty string. A guest with a null GUUID is
        // likewise bound as an empty string.
        if(GDiscDetails.length == 0)
        {
            stmt.setString(1, "");
        }
        for (int i = 0; i < GDiscDetails.length; i++)
        {
            stmt.setString(i + 1, GDiscDetails[i].getGUUID() != null ? String.valueOf(GDiscDetails[i].getGUUID()) : "");
        }
    }

    /**
     * Escapes a value for use inside a single quoted SQL string literal.
     */
    private static String escapeSqlLiteral(String strValue)
    {
        // Backslashes are doubled, then single quotes doubled, for embedding between single
        // quotes. Example: O'Neil\x becomes O''Neil\\x. A null argument becomes the text "null"
        // through String.valueOf.
        return String.valueOf(strValue).replace("\\", "\\\\").replace("'", "''");
    }

    /**
    * Returns the nodes of this site and probe that are waiting for discovery (Status 0) and have a credential profile,
    * and marks them as being discovered (Status 2).
    *
    * @return Array of class DiscoveryNode, or null if the nodes could not be read.
    */
    public DiscoveryNode[] getDiscoveryNodes( )
    {
        // Stays null when the connection check fails or an exception is thrown before the array is
        // created. Otherwise the result holds the claimed nodes, possibly none.
        DiscoveryNode[] DiscNode = null;
        Statement stmt = null;
        ResultSet resCount = null;
        ResultSet result = null;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("getDiscoveryNodes:: DB connection lost.");
                return DiscNode;
            }
            stmt = Conn.createStatement();
            // Counts rows with exactly the same filter as the row query below, so the count can
            // size the result array before any row is read.
            String strSQL = "SELECT count(vmd.SiteID) as count FROM vmdiscovery vmd, dcsystemmapping dcm where vmd.siteid = dcm.siteid and ";
            strSQL += "vmd.systemid = dcm.systemid and vmd.SiteID = "+m_nSiteID+" and dcm.DCID = "+m_nProbeID+" and vmd.Status = 0 ";
            strSQL += "and vmd.VirtualizationType in (0, 1, 3) and vmd.Credentials != -1;";
            resCount = stmt.executeQuery(strSQL);
            // The count query yields a single row; the array is created from it with that length.
            while(resCount.next())
            {
                DiscNode = new DiscoveryNode[resCount.getInt("count")];
            }
            strSQL = "SELECT vmd.SystemID as SystemID, vmd.IPAddress as IPAddress, vmd.Credentials as Credentials FROM vmdiscovery vmd, dcsystemmapping dcm ";
            strSQL += "where vmd.siteid = dcm.siteid and vmd.systemid = dcm.systemid and vmd.siteid = "+m_nSiteID+" and dcm.DCID = "+m_nProbeID;
            strSQL += " and vmd.Status = 0 and vmd.VirtualizationType in (0, 1, 3) and vmd.Credentials != -1;";
            result = stmt.executeQuery(strSQL);

            int i = 0;
            // The list of claimed SystemIDs is built as rows are read, so exactly the nodes
            // returned are the ones marked Status 2.
            String UpdateSQL = "Update vmdiscovery Set Status = 2 where siteID = "+m_nSiteID+" and SystemID in (";
            // Stops at the counted length even if more rows match by now. Rows that appear between
            // the two queries are neither returned nor marked, and stay at Status 0 for a later
            // call.
            while(i < DiscNode.length && result.next())
            {
                if(i>0)
                {
                    UpdateSQL += ",";
                }
                DiscNode[i] = new DiscoveryNode();
                DiscNode[i].setNSystemID(result.getInt("SystemID"));
                DiscNode[i].setIPAddress(result.getString("IPAddress"));
                DiscNode[i].setNCredentialProfileID(result.getString("Credentials"));
                UpdateSQL += DiscNode[i].getNSystemID();
                i++;
            }
            // Shrinks the array when fewer rows came back than were counted. Example: a count of 3
            // with 2 rows read yields an array of length 2, with no null tail.
            if(i < DiscNode.length)
            {
                DiscNode = Arrays.copyOf(DiscNode, i);
            }
            // Runs the update only with at least one ID, since with none the text would end at "in
            // (" and not be valid SQL. Example: SystemIDs 12 and 15 give "... SystemID in
            // (12,15)".
            if(i>0)
            {
                UpdateSQL += ")";
                // Moving the nodes to Status 2 keeps the next call from returning them again.
                // ExecutableRestartDiscovered moves leftover Status 2 rows back to 0.
                stmt.execute(UpdateSQL);
            }
        }
        catch (Exception e)
        {
            logger.error("Exception in getDiscoveryNodes : " + e);
            PrintStacktrace(e);
        }
        finally
        {
            try
            {
                // Each close sits in its own try, nested in finally blocks, so a failure closing
                // one result set is logged and the remaining result set and the statement are
                // still closed.
                if(resCount != null)
                {
                    resCount.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in getGuestSystemID : " + ex);
            }
            finally
            {
                try
                {
                    if(result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Exception in getGuestSystemID : " + ex);
                }
                finally
                {
                    try
                    {
                        if(stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.error("Exception in getGuestSystemID : " + ex);
                    }
                }
            }
        }
        return DiscNode;
    }

    /**
    * Updates the discovery status, discovered time and virtualization type of a node.
    *
    * @param nSystemID SystemID of the node.
    * @param nStatus discovery status
    * @param nServerType virtualization type
    *
    * @return true if update is successful, else false.
    */
    public boolean UpdateDiscoveredNodes(int nSystemID, int nStatus, int nServerType) {
        // Returns true only when the update statement ran without exception; it does not check how
        // many rows changed.
        boolean status = false;
        Statement stmt = null;
        try {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT)) {
                logger.error("UpdateDiscoveredNodes:: DB connection lost.");
                return status;
            }
            stmt = Conn.createStatement();
            // Sets the status, stamps DiscoveredTime with the database clock through now(), and
            // records the detected virtualization type in one statement.
            stmt.execute("Update vmdiscovery SET Status="+nStatus+", DiscoveredTime=now(), VirtualizationType="+nServerType+" where Systemid="+nSystemID);
            status = true;
        } catch (Exception e) {
            logger.error("Exception in UpdateDiscoveredNodes : " + e);
                PrintStacktrace(e);
                status = false;	
        }
        finally {
            try {
                if(stmt != null) {
                    stmt.close();
                }	
            } catch (Exception ex) {
                logger.error("Exception in UpdateDiscoveredNodes : " + ex);
                // A failure to close the statement turns the result into false even though the
                // update itself ran.
                status = false;
            }
        }
        return status;
    }

    /** 
    * Updates the server type of a node if it has changed.
    * @param nSystemID SystemID of the node.
    * @param nServerType.
    * @return true if update is successful, else false.
    */
    public boolean updateServerType(int nSystemID, int nServerType) {
	
        boolean status = false;
        Statement stmt = null;
        logger.info("updateServerType:: starts.");
        try {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT)) {
                logger.error("updateServerType:: DB connection lost.");
                return status;
            }
            stmt = Conn.createStatement();
            // The VirtualizationType != condition leaves rows that already hold the type
            // untouched. The method still returns true when no row matched.
            stmt.execute("UPDATE vmdiscovery SET VirtualizationType = "+nServerType+" WHERE Systemid = "+nSystemID+" and VirtualizationType != "+nServerType+";");
            status = true;
        } catch (Exception e) {
            logger.error("Exception in updateServerType : " + e);
            PrintStacktrace(e);
            status = false;	
            // Returning from catch still runs finally, which closes the statement before the false
            // result is returned.
            return status;
        }
        finally {
            try {
                if(stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException ex) {
                logger.error("SQLException in updateServerType : " + ex);
                // A close failure returns false from finally, which overrides the true set earlier
                // and skips the closing "ends" log entry.
                return false;
            } catch (Exception ex) {
                logger.error("Exception in updateServerType : " + ex);
                return false;
            }
        }
        logger.info("updateServerType:: ends.");
        return status;
    }

    /**
    * Resets the nodes left in Status 2 (being discovered) back to Status 0 (not discovered), e.g. after the executable restarts.
    *
    * @return true if ExecutableRestartDiscovered is successful, else false.
    */
    public boolean ExecutableRestartDiscovered( )
    {
        boolean status = false;
        Statement stmt = null;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("ExecutableRestartDiscovered:: DB connection lost.");
                return status;
            }
            stmt = Conn.createStatement();
            // Uses the same VirtualizationType set (0, 1, 3) that getDiscoveryNodes filters on, so
            // exactly the rows that method can claim are returned to Status 0.
            stmt.execute("Update vmdiscovery SET Status = 0 where Status = 2 and VirtualizationType in (0, 1, 3)");
            status = true;
        }
        catch (Exception e)
        {
            logger.error("Exception in ExecutableRestartDiscovered : " + e);
            PrintStacktrace(e);
            status = false;	
        }
        finally
        {
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in ExecutableRestartDiscovered : " + ex);
            }
        }
        return status;
    }

    /**
    * Gets the guest system IDs of the given guests, matched by their GUUID.
    *
    * @param GDiscDetails It is an object for containing the discovered Guest information of a particular node.
    *
    * @return GuestSystemIDs of the guests, or null on error.
    */
    public int[] getGuestSystemID(GuestDiscoveryDetails[] GDiscDetails)
    {
        PreparedStatement stmt = null;
        ResultSet resultCount = null;
        ResultSet result = null;
        int[] nGuestSystemID = null;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("getGuestSystemID:: DB connection lost.");
                return nGuestSystemID;
            }
            // One placeholder per guest, starting with one even for an empty array. Example: three
            // guests give "?,?,?", and none gives "?".
            String strGUUID = "?";
            for (int i = 1; i < GDiscDetails.length; i++)
            {
                strGUUID += ",?";
            }
            // The first query counts matches so the result array can be sized before the IDs are
            // read.
            stmt = Conn.prepareStatement("Select Count(siteID) as count from vmguestdiscovery where GUUID in ("+ strGUUID +")");
            setGUUIDParameters(stmt, GDiscDetails);
            // First See whether node exists
            resultCount = stmt.executeQuery();
            while(resultCount.next())
            {
                nGuestSystemID = new int[resultCount.getInt("count")];
            }
            // The first result set and statement are closed before the statement variable is
            // reused. The GUUIDs are bound again because the second query is a new prepared
            // statement.
            resultCount.close();
            stmt.close();
            stmt = Conn.prepareStatement("Select GuestSystemID from vmguestdiscovery where GUUID in ("+ strGUUID +")");
            setGUUIDParameters(stmt, GDiscDetails);
            result = stmt.executeQuery();
            int i = 0;
            while (result.next()) 
            {
                // IDs are stored in the order the database returns them; no ORDER BY is given, so
                // the order need not follow GDiscDetails.
                nGuestSystemID[i] = result.getInt("GuestSystemID");
                i++;
            }
        }
        catch (Exception e)
        {
            logger.error("Exception in getGuestSystemID : " + e);
            PrintStacktrace(e);
            nGuestSystemID = null;	
        }
        finally
        {
            try
            {
                if(resultCount != null)
                {
                    resultCount.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in getGuestSystemID : " + ex);
            }
            finally
            {
                try
                {
                    if(result != null)
                    {
                        result.close();
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Exception in getGuestSystemID : " + ex);
                }
                finally
                {
                    try
                    {
                        if(stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.error("Exception in getGuestSystemID : " + ex);
                    }
                }
            }
        }
        return nGuestSystemID;
    }

    /**
    * Sets the link between the Host system ID and the corresponding Guest system ID(s) in the vmhosttoguestmap table.
    *
    * @param nHostSystemID System ID of the Host system.
    * @param nGuestSystemID System ID(s) of the Guest system.
    * 
    * @param dbObj Datacollector Object 
    * @param objDetails SystemDetails Object
    * @param bDoChangeLog boolean value for do change log or not
    *
    * @return true if MapHost2Guest is successful, else false.
    */
    public boolean MapHost2Guest(int nHostSystemID, Datacollector dbObj, SystemDetails objDetails, int[] nGuestSystemID, boolean bDoChangeLog)
    {
        // The guest IDs must be non-null; an empty array removes every mapping of the host and
        // adds none.
        Statement stmt = null;
        ResultSet result = null;
        ResultSet resultCheck = null;
        boolean bRet = false;
        ArrayList<ArrayList<String>> pvvData4ChangeLog = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String>> pvvPrevData = new ArrayList<ArrayList<String>>();
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("MapHost2Guest:: DB connection lost.");
                return bRet;
            }
            stmt = Conn.createStatement();
            // The change log compares the GUUIDs currently linked to the host with the GUUIDs of
            // the new guest IDs. It runs before the delete below, because afterwards the old links
            // can no longer be read.
            if(bDoChangeLog)
            {
                try
                {
                    String strSelectQuery = "";
                    ArrayList<String> recordKey = new ArrayList<String>();
                    // Joins the map to vmguestdiscovery on site and guest ID to turn the host's
                    // current links into GUUIDs, keyed by "guuid" to match the lookup below.
                    strSelectQuery = "select vgd.guuid as guuid from vmhosttoguestmap vhg, vmguestdiscovery vgd where "
                            + "vhg.siteid=vgd.siteid and vhg.guestsystemid=vgd.guestsystemid and vhg.systemID="+nHostSystemID;
                    recordKey.add("guuid");
                            dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                    strSelectQuery = "select guuid as guuid from vmguestdiscovery where guestsystemid in (";
                    for (int nIndex = 0; nIndex < nGuestSystemID.length; nIndex++) 
                    {
                        if(nIndex > 0)
                        {
                            strSelectQuery += ",";
                        }
                        strSelectQuery += nGuestSystemID[nIndex];
                    }
                    strSelectQuery += ");";
                    // With no guest IDs the query text would end in "in ();", which is not valid
                    // SQL. The lookup is skipped and the current list stays empty, so every
                    // previous GUUID goes to DoChangeLog as no longer present.
                    if(nGuestSystemID.length > 0)
                    {
                                dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvData4ChangeLog);
                    }
                    // The previous and current GUUID lists are handed to dbObj.DoChangeLog under
                    // table name vmguestdiscovery. Any failure in this block is only logged, so
                    // the mapping below is rewritten either way.
                    dbObj.DoChangeLog(pvvPrevData, pvvData4ChangeLog, objDetails, 0, -1, "vmguestdiscovery", recordKey);
                }
                catch(Exception ex)
                {
                    logger.error("MapHost2Guest:: Exception caught!! Description : "+ex);
                    PrintStacktrace(ex);
                }
            }
            // Every existing link of the host is deleted before the loop writes the current set,
            // so guests no longer reported lose their mapping.
            stmt.execute("delete from vmhosttoguestmap where SystemID="+nHostSystemID);
            for (int j = 0; j < nGuestSystemID.length; j++)
            {
                String SQLCheck = "select count(siteID) as count from vmhosttoguestmap where SystemID="+nHostSystemID+" and GuestSystemID="+nGuestSystemID[j];
                resultCheck = stmt.executeQuery(SQLCheck);
                if(resultCheck.next() && resultCheck.getInt("count") != 0)
                {
                    String SQL = "select inv.SystemID as SystemID from inventorymaster inv, vmguestdiscovery vgd where inv.macid=vgd.guestmacaddress and LENGTH(vgd.guestmacaddress)>0 and vgd.guestsystemid="+nGuestSystemID[j];
                    String SQLquery = "Update vmhosttoguestmap set InventorySystemID=";
                    result = stmt.executeQuery(SQL);
                    if(result.next())
                    {
                        SQLquery += result.getString("SystemID")+" where SystemID="+nHostSystemID+" and GuestSystemID="+nGuestSystemID[j];
                    }
                    else
                    {
                        SQLquery += "-1 where SystemID="+nHostSystemID+" and GuestSystemID="+nGuestSystemID[j];
                    }
                    if(result != null)
                    {
                        result.close();
                    }
                    stmt.execute(SQLquery);
                }
                else
                {
                    String SQLquery = "Insert into vmhosttoguestmap (SystemID, GuestSystemID, InventorySystemID) values ('";
                    // InventorySystemID is taken from the inventorymaster row whose macid equals
                    // the guest's MAC address. LENGTH > 0 keeps an empty MAC from matching rows
                    // with an empty macid. Example: host 10, guest 42 whose MAC matches system 300
                    // inserts ('10','42','300'), or ('10','42','-1') with no match.
                    String SQL = "select inv.SystemID as SystemID from inventorymaster inv, vmguestdiscovery vgd where inv.macid=vgd.guestmacaddress and LENGTH(vgd.guestmacaddress)>0 and vgd.guestsystemid="+nGuestSystemID[j];
                    result = stmt.executeQuery(SQL);
                    if(result.next())
                    {
                        SQLquery += nHostSystemID+"','"+nGuestSystemID[j]+"','"+result.getString("SystemID")+"')";
                    }
                    else
                    {
                        SQLquery += nHostSystemID+"','"+nGuestSystemID[j]+"','-1')";
                    }
                    if(result != null)
                    {
                        result.close();
                    }
                    stmt.execute(SQLquery);
                }
            }
            bRet = true;
        }
        catch (Exception e)
        {
            logger.error("Exception in MapHost2Guest : " + e);
            PrintStacktrace(e);
            bRet = false;
        }
        finally
        {
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in MapHost2Guest : " + ex);
                bRet = false;
            }
        }
        return bRet;
    }

    /**
    * Reads the values of a credential profile (user name, password, domain, port and SSL flag),
    * taking them from the password vault when the vault integration is enabled.
    *
    * @param nCredentialID Credential ID for the profile
    * @param HostIPAddress used as host name when the profile has none
    * @return ProfileDetails Object containing the credentials, or null on error.
    */
    public ProfileDetails getCredentials(int nCredentialID, String HostIPAddress)
    { 
        // Returns null when the connection is lost, on any exception, or when the profile has no
        // value rows. When the vault call fails it returns a profile that holds only an empty
        // password and an error message.
        ProfileDetails Profile = null;
        Statement stmt = null;
        Statement DomainStmt = null;
        ResultSet resultCount = null;
        ResultSet result = null;
        ResultSet DomainResult = null;
        JSONObject vaultCredentails = null;
        Map<Integer,String> passwordVaultMap = new HashMap<Integer,String>();
        String query ="";
        String DomainQuery ="";
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("getCredentials:: DB connection lost.");
                return Profile;
            }
            stmt = Conn.createStatement();
            DomainStmt = Conn.createStatement();

            /*************** Password Vault *************************************/
            query = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
            // The PASSWORDVAULT_INTEGRATION setting decides where credential values come from.
            // Without a row the previous passwordVaultType value is kept.
            result = stmt.executeQuery(query);
            if(result.next())
            {
                    passwordVaultType =  result.getInt("SettingValue");
            }
            result.close();
            if(passwordVaultType != 0) 
            {
               int referenceId = 0;
               String responseField ="";
               int profileType = 0;
               // profileType 0 is used both for the vault request and for the
               // password_vault_mapping lookup. The returned JSON is read for "status", "message"
               // and the fields named in that mapping.
               vaultCredentails =  PasswordVaultUtil.passwordVaultClient(m_nSiteID, nCredentialID, profileType, Conn, passwordVaultType);
               //fetching Reference Information
               query = "select reference_id,response_field from password_vault_mapping where Profile_Type="+profileType+" and reference_id in(5,6,31,114)";
               // The mapping gives, for reference IDs 5, 6, 31 and 114, the name of the response
               // field that carries each value in the vault reply.
               result = stmt.executeQuery(query);
               // An empty reply or a status other than "200" ends the method early: the mapping
               // result set is closed and no imsprofilevalues rows are read.
               if(vaultCredentails.isEmpty() || !vaultCredentails.get("status").toString().equals("200"))
               {
                       if(Profile == null)
                       {
                               Profile =  new ProfileDetails();
                       }
                               Profile.setPassword("");
                               String msg =  (String) vaultCredentails.get("message");
                               // Keeps the stored message short. A message longer than 250
                               // characters is cut to its first 249; a null message is stored as
                               // null.
                               if(msg !=null && msg.length() >250)
                                   msg =  msg.substring(0, 249);
                               Profile.setErrorMessage(msg);

                       result.close();
                       logger.info("Exception occured in Password Vault" + vaultCredentails.get("message"));
                       return Profile;
               }
               // Each mapped reference ID whose response field is present in the reply is stored
               // as a string in passwordVaultMap. The switch below checks these entries before
               // falling back to the database value.
               while(result.next())
               {
                       referenceId = result.getInt(1);
                       responseField = result.getString(2);
                       if(vaultCredentails.get(responseField) != null )
                       {
                               passwordVaultMap.put(referenceId,vaultCredentails.get(responseField).toString());
                       }
               }
               result.close();
            }
            /******************************************************************/

            query = "select ColumnID, ProfileValues from imsprofilevalues where Profileid="+nCredentialID;
            result = stmt.executeQuery(query);
            while(result.next())
            {
                // The profile is created on the first value row, so a profile with no rows leaves
                // Profile null.
                if(Profile == null)
                {
                    Profile = new ProfileDetails();
                }
                // ColumnID selects the field: 5 user name, 6 password, 8 domain, 31 port, 114 SSL
                // flag; other IDs are ignored. For each field, a vault value wins when the
                // integration is on and the map holds that ID.
                switch (result.getInt("ColumnID")) 
                {
                        case 5:
                            if(passwordVaultType != 0 && passwordVaultMap.containsKey(5))
                            {
                                    Profile.setUserName(passwordVaultMap.get(5));
                            }
                            else
                            {
                                    Profile.setUserName(result.getString("ProfileValues"));
                            }
                                    break;
                        case 6:
                        	if(passwordVaultType != 0 && passwordVaultMap.containsKey(6))
    			{
    				Profile.setPassword(passwordVaultMap.get(6));
    			}
    			else
    			{
    				// Collapses each doubled backslash in the key file path to one. The path is
    				// derived from a registry export, where separators appear doubled.
    				strAESInstallationPath = strAESInstallationPath.replace("\\\\", "\\");
    				logger.info("strAESInstallationPath : " + strAESInstallationPath);
    				// The stored value is decrypted with the key file at strAESInstallationPath. A
    				// decryption failure reaches the outer catch and makes the whole result null.
    				Profile.setPassword(EncryptionUtil.decrypt(strAESInstallationPath,result.getString("ProfileValues")));
    			}
                        break;
                        case 8:
                            if(passwordVaultType != 0 && passwordVaultMap.containsKey(8))
                            {
                               Profile.setStrDomainName(passwordVaultMap.get(8));
                            }
                            else
                            {
                                Profile.setStrDomainName(result.getString("ProfileValues"));
                            }
                            /* get new Domain username if domain profile id is present */
                            if(Profile.getStrDomainName() != null && !Profile.getStrDomainName().isEmpty())
                            {
                                // A non-empty domain value is treated as the ID of another
                                // profile, whose ColumnID 30 value replaces it. If that profile
                                // has no such row, the ID itself stays as the domain name.
                                DomainQuery = "SELECT ProfileValues FROM imsprofilevalues where  ColumnID = 30  and profileid = "+Profile.getStrDomainName()+"" ;
                                logger.info("DiscoverDB:: query -"+DomainQuery);
                                // DomainStmt is a second statement because running another query
                                // on stmt would close the result set this loop is still reading.
                                DomainResult = DomainStmt.executeQuery(DomainQuery);
                                if(DomainResult.next())
                                {
                                    Profile.setStrDomainName(DomainResult.getString("ProfileValues"));
                                }
                                DomainResult.close();
                                logger.info("DiscoverDB:: domain name - "+Profile.getStrDomainName());
                            }
                        break;
                        case 31:
                            if(passwordVaultType != 0 && passwordVaultMap.containsKey(31))
                            {
                                     // The vault returns text, so the port is parsed here. A
                                     // non-numeric value throws and makes the method return null.
                                     int temp =  Integer.parseInt(passwordVaultMap.get(31));
                                     Profile.setNPort(temp);
                            }
                            else
                            {
                               Profile.setNPort(result.getInt("ProfileValues"));
                            }
                        break;
                        case 114:
                            if(passwordVaultType != 0 && passwordVaultMap.containsKey(114))
                            {
                                     // Parsed the same way as the port; a non-numeric SSL flag
                                     // from the vault also ends in a null result.
                                     int temp =  Integer.parseInt(passwordVaultMap.get(114));
                                     Profile.setNIsSSLEnabled(temp);
                            }
                            else
                            {
                                Profile.setNIsSSLEnabled(result.getInt("ProfileValues"));
                            }
                        break;
		}
	    }
	    result.close();
	    // No ColumnID case sets the host name, so an empty one falls back to the IP address the
	    // caller passed.
	    if(Profile.getHostName() == null || Profile.getHostName().length() == 0)
	    {
	        Profile.setHostName(HostIPAddress);
	    }
        /* to modify username if domain is there */
        if(Profile.getStrDomainName() != null && !Profile.getStrDomainName().isEmpty())
        {
            Profile.setUserName(Profile.getStrDomainName()+"\\"+Profile.getUserName());
            logger.info("DiscoveryDB:: username - "+Profile.getUserName());
        }
        passwordVaultMap.clear();
        }
        catch (Exception e)
        {
            logger.error("Exception in getCedentials : " + e);
            PrintStacktrace(e);
            // Any failure, including a missing profile row or a decrypt error, discards the partly
            // filled profile so callers receive null.
            Profile = null;	
        }
        finally
        {
            try
            {
                if(resultCount != null)
                {
                    resultCount.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in getCedentials : " + ex);
            }
            // DomainStmt is closed in its own try so a failure there does not stop the main result
            // set and statement from closing.
            try
            {
                if(DomainStmt != null)
                {
                    DomainStmt.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in getCedentials : " + ex);
            }   
            try
            {
                if(result != null)
                {
                    result.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in getCedentials : " + ex);
            }
            finally
            {
                try
                {
                    if(stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Exception in getCedentials : " + ex);
                }
            }
        }
        return Profile;
    }


    /**
    * Inserts or updates the discovered guests in vmguestdiscovery, matched by GUUID.
    *
    * @param GDiscDetails It is an object for containing the discovered guest information.
    * 
    * @return true if updation is successful, else false.
    */
    public boolean UpdateGuestDetails(GuestDiscoveryDetails[] GDiscDetails)
    {
	
        // Returns true when every guest was processed. The first exception stops the loop, returns
        // false and leaves the remaining guests unwritten.
        PreparedStatement stmt = null;
        ResultSet result = null;
        boolean bRet = false;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("UpdateGuestDetails:: DB connection lost.");
                return bRet;
            }
            // One prepared count query is reused for every guest by rebinding its GUUID parameter.
            stmt = Conn.prepareStatement("Select count(siteID) as count from vmguestdiscovery where GUUID = ?");

            for (int i = 0; i < GDiscDetails.length; i++)
            {
                // A guest without a GUUID cannot be matched, so it is neither inserted nor
                // updated.
                if(GDiscDetails[i].getGUUID() == null)
                {
                    continue;
                }
                stmt.setString(1, String.valueOf(GDiscDetails[i].getGUUID()));
                result = stmt.executeQuery();
                if(result.next() && result.getInt("Count") != 0)
                {
                    String MacAddress = new String("");
                    String IPAddress = new String("");
                    String SQLquery = "Update vmguestdiscovery SET ";
                    // Only the first MAC and the first IP are stored. A non-empty MAC array
                    // requires the IP array to have an element at index 0; an empty MAC array
                    // stores empty strings for both.
                    if(GDiscDetails[i].getMACAddress().length != 0)
                    {
                        MacAddress = GDiscDetails[i].getMACAddress()[0];
                        IPAddress = GDiscDetails[i].getIPAddress()[0];
                    }
                    else
                    {
                        MacAddress = "";
                        IPAddress = "";
                    }
                    // When the guest is not powered on, its stored IP, host name and MAC are left
                    // as they were and only the remaining columns are refreshed.
                    boolean bPoweredOn = GDiscDetails[i].getPowerStatus().equalsIgnoreCase("poweredOn");
                    if(bPoweredOn)
                    {
                        SQLquery += "GuestIPAddress=?, GuestHostName=?, GuestMACAddress=?,";
                    }
                    // GuestDeleted=0 restores a guest that MarkDeletedNode had marked deleted once
                    // it is reported again.
                    SQLquery += " GuestOS=?, GuestName=?, PowerStatus=?, UPTime=?, GuestDeleted=0 where GUUID=?";
                    try (PreparedStatement pstmtUpdate = Conn.prepareStatement(SQLquery))
                    {
                        // Placeholder positions shift with the power state. When powered on, IP,
                        // host and MAC take 1 to 3 and GUUID is 8; otherwise OS is 1 and GUUID is
                        // 5.
                        int nIndex = 1;
                        if(bPoweredOn)
                        {
                            pstmtUpdate.setString(nIndex++, String.valueOf(IPAddress));
                            pstmtUpdate.setString(nIndex++, String.valueOf(GDiscDetails[i].getHostName()));
                            pstmtUpdate.setString(nIndex++, String.valueOf(MacAddress));
                        }
                        pstmtUpdate.setString(nIndex++, String.valueOf(GDiscDetails[i].getOSType()));
                        pstmtUpdate.setString(nIndex++, String.valueOf(GDiscDetails[i].getGuestName()));
                        pstmtUpdate.setString(nIndex++, String.valueOf(GDiscDetails[i].getPowerStatus()));
                        pstmtUpdate.setString(nIndex++, String.valueOf(GDiscDetails[i].getUpTime()));
                        pstmtUpdate.setString(nIndex++, String.valueOf(GDiscDetails[i].getGUUID()));
                        pstmtUpdate.execute();
                    }
                }
                else
                {
                    // A new guest gets all eight columns, including IP, host name and MAC,
                    // whatever its power state.
                    String SQLquery = "Insert into vmguestdiscovery (GuestIPAddress, GuestHostName, GuestMACAddress, GuestOS, GuestName, PowerStatus, UPTime, GUUID) values (?,?,?,?,?,?,?,?)";
                    String MacAddress = new String("");
                    String IPAddress = new String("");

                    if(GDiscDetails[i].getMACAddress().length != 0)
                    {
                        MacAddress = GDiscDetails[i].getMACAddress()[0];
                        IPAddress = GDiscDetails[i].getIPAddress()[0];
                    }
                    else
                    {
                        MacAddress = "";
                        IPAddress = "";
                    }
                    try (PreparedStatement pstmtInsert = Conn.prepareStatement(SQLquery))
                    {
                        pstmtInsert.setString(1, String.valueOf(IPAddress));
                        pstmtInsert.setString(2, String.valueOf(GDiscDetails[i].getHostName()));
                        pstmtInsert.setString(3, String.valueOf(MacAddress));
                        pstmtInsert.setString(4, String.valueOf(GDiscDetails[i].getOSType()));
                        pstmtInsert.setString(5, String.valueOf(GDiscDetails[i].getGuestName()));
                        pstmtInsert.setString(6, String.valueOf(GDiscDetails[i].getPowerStatus()));
                        pstmtInsert.setString(7, String.valueOf(GDiscDetails[i].getUpTime()));
                        pstmtInsert.setString(8, String.valueOf(GDiscDetails[i].getGUUID()));

                        bRet = pstmtInsert.execute();
                    }
                }
                // The count result is closed before the next guest's query runs on the same
                // statement.
                if(result != null)
                {
                    result.close();
                    result = null;
                }

            }
            bRet = true;
        }
        catch (Exception e)
        {
            logger.error("Exception in UpdateGuestDetails : " + e);
            PrintStacktrace(e);
            bRet = false;
        }
        finally
        {
            try
            {
                if(result != null)
                {
                    result.close();
                    result = null;
                }
            }
            catch (SQLException ex)
            {
                logger.error("UpdateGuestDetails:: SQLException while closing resultSet. Error description : " + ex);
                bRet = false;
            }
            catch (Exception exRs)
            {
                logger.error("UpdateGuestDetails:: Exception while closing resultSet. Error description : " + exRs);
                bRet = false;
            }
            finally
            {
                try
                {
                    if(stmt != null)
                    {
                        stmt.close();
                        stmt = null;
                    }
                }
                catch (SQLException ex)
                {
                    logger.error("UpdateGuestDetails:: SQLException while closing statement. Error description : " + ex);
                    bRet = false;
                }
                catch (Exception exStmt)
                {
                    logger.error("UpdateGuestDetails:: Exception while closing statement. Error description : " + exStmt);
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
    * Sets the credential profile of a host for data collection type 7.
    *
    * @param nSystemID system id of discovered host
    * @param nProfileID credential profile id 
    * @return true if updation is successful, else false.
    */
    public boolean UpdateHostCredentials(int nSystemID, int nProfileID)
    {
        Statement stmt = null;
        ResultSet result = null;
        boolean bRet = false;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("UpdateHostCredentials:: DB connection lost.");
                return bRet;
            }
            stmt = Conn.createStatement();
            // Counts the host's rows for DatacollectionType 7 to choose between update and insert.
            result = stmt.executeQuery("Select count(siteID) as count from hostcredentials where SystemID="+nSystemID+" and DatacollectionType=7");
            String SQLquery = "";
            // Exactly one path runs: an existing row gets its profile ID replaced, otherwise one
            // row is inserted.
            if (result.next() && result.getInt("count") > 0)
            {
                SQLquery = "Update hostcredentials Set CredentialProfileID="+nProfileID+" where SystemID="+nSystemID+" and DatacollectionType=7";
            }
            else
            {
                SQLquery = "Insert into hostcredentials (SystemID, DatacollectionType, CredentialProfileID) values ('"+nSystemID+"',7,'"+nProfileID+"')";
            }
            stmt.execute(SQLquery);
            bRet = true;
        }
        catch (Exception e)
        {
            logger.error("Exception in UpdateHostCredentials : "+e);
            PrintStacktrace(e);
            bRet = false;
        }
        finally
        {
            try
            {
                if(result != null)
                {
                    result.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in UpdateHostCredentials : "+ex);
                bRet = false;
            }
            finally
            {
                try
                {
                    if(stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Exception in UpdateHostCredentials:: "+ex);
                }
            }
        }
        return bRet;
    }

    /**
     * Close DB connection. 
     */
    public void DBClose()
    {
        try
        {
            // The reference is kept after closing, so every data method afterwards fails its
            // connection check.
            if(Conn != null)
            {
                Conn.close();
            }
        }
        catch(SQLException ex)
        {
            logger.error("Exception in DBClose : "+ex);
        }
    }

    /**
    * Opens the database connection and reads the site and probe IDs.
    */
    public DiscoveryDB()
    {
        Statement stmtObj = null;
        ResultSet rsObj = null;
        try
        {
            MySQLConnection connection = new MySQLConnection();
            // A return value greater than zero from createConnection counts as success; anything
            // else leaves Conn null.
            int nRet = connection.createConnection();
            if(nRet > 0)
            {
                Conn = connection.getConnection();
                // The site and probe IDs are copied only once the connection passes the validity
                // check; otherwise they stay -1.
                if((Conn != null) && Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT) )
                {
                    logger.info("Database connected successfully");
                    m_nSiteID = connection.nSiteID;
                    m_nProbeID = connection.nProbeID;
                }
                else
                {
                    logger.error("Unable to Connect to Database");
                    Conn = null;
                }
            }
            else
            {
                logger.error("Unable to CreateConnection to Database");
                Conn = null;
            }	
        }
        catch (Exception e)
        {
            logger.error("Exception in DBInterface : " + e);
            PrintStacktrace(e);
        }
        finally
        {
            try
            {
                if (rsObj != null)
                {
                    rsObj.close();
                    rsObj = null;
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception caught while closing the resultset in DiscoveryDB!!" + ex);
            }
            finally
            {
                try
                {
                    if (stmtObj != null)
                    {
                        stmtObj.close();
                        stmtObj = null;
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Exception caught while closing statement in DiscoveryDB!! " + ex);
                }
            }
        }
    }

    /**
     * check whether connection is valid or not.
     * @return true if the connection is open and valid.
     */
    public boolean isValidConnection()
    {
        boolean bIsValid = false;
        try
        {
            // isValid reports false for a closed connection, so no separate isClosed check is
            // needed. A SQLException leaves the result false.
            if((Conn != null) && Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT) )
            {
                bIsValid = true;
            }
            else
            {
                bIsValid = false;
            }
        }
        catch(SQLException ex)
        {
            logger.error("Exception in isValidConnection :"+ex, ex);
        }
        return bIsValid;
    }

    /**
     * Finds the guests which got deleted from a virtualization server and marks them as deleted.
     * @param GDiscDetails
     * @param nSystemID 
     */
    public void MarkDeletedNode(GuestDiscoveryDetails[] GDiscDetails, int nSystemID)
    {
        // Marks as deleted the guests linked to the host that are no longer in the reported list.
        ArrayList<String> GUUID = new ArrayList<String>();
        Statement stmt = null;
        ResultSet result = null;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("MarkDeletedNode:: DB connection lost.");
                return;
            }
            stmt = Conn.createStatement();
            // Collects the GUUIDs of guests linked to this host through vmhosttoguestmap that are
            // not yet marked deleted.
            result = stmt.executeQuery("select GUUID from vmguestdiscovery where GuestDeleted=0 and guestSystemID in (select guestSystemid from vmhosttoguestmap where systemid ="+nSystemID+")");
            while(result.next())
            {
                GUUID.add(result.getString("GUUID"));
            }
            for(int i=0; i < GDiscDetails.length; i++)
            {
                if(GDiscDetails[i].getGUUID() != null)
                {
                    // Removes reported guests from the collected list, leaving those that have
                    // disappeared. Example: stored {a, b, c} and reported {a, c} leave {b}.
                    // ArrayList.remove drops only the first equal entry.
                    GUUID.remove(GDiscDetails[i].getGUUID());
                }
            }
            if(!GUUID.isEmpty())
            {
                for(int j=0; j < GUUID.size(); j++)
                {
                    try
                    {
                        // Each guest is updated in its own try, so one failing update is logged
                        // and the rest are still marked; isNewGuest is set to 1 along with
                        // GuestDeleted.
                        try (PreparedStatement pstmtDeleted = Conn.prepareStatement("Update vmguestdiscovery SET GuestDeleted=1, isNewGuest=1 where GUUID=?"))
                        {
                            pstmtDeleted.setString(1, String.valueOf(GUUID.get(j)));
                            pstmtDeleted.execute();
                        }
                    }
                    catch (Exception e)
                    {
                        logger.error("Exception while updating Guest Deleted Node : "+e);
                        PrintStacktrace(e);
                    }
                }	
            }
        }
        catch (Exception e)
        {
            logger.error("Exception in MarkDeletedNode : "+e);
            PrintStacktrace(e);
        }
        finally
        {
            try
            {
                if(result != null)
                {
                    result.close();
                }
            }
            catch (Exception ex)
            {
                logger.error("Exception in MarkDeletedNode : "+ex);
            }
            finally
            {
                try
                {
                    if(stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Exception in MarkDeletedNode : "+ex);
                }
            }
        }
    }

    /**
    * Updates the datacenter, network, datastore and cluster details of a vCenter.
    *
    * @param datacentersInfoObj datacenters reported by the vCenter
    * @param dbObj Datacollector Object
    * @param objDetails SystemDetails Object
    * @param nSystemID SystemID of the host
    * @param bDoChangeLog boolean value for do change log or not
    **/
    public void updateDatacenterDetails(ArrayList<DatacenterInfo> datacentersInfoObj, Datacollector dbObj, SystemDetails objDetails, int nSystemID, boolean bDoChangeLog)
    {
        Statement stmtObj = null;
        ResultSet rsObj = null;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("updateDatacenterDetails:: DB connection lost.");
                return;
            }
            stmtObj = Conn.createStatement();
            // A null list writes nothing, but the connection check and statement cleanup still
            // run.
            if(datacentersInfoObj != null)
            {
                try
                {
                    // Datacenters that have disappeared are found and deleted only inside the
                    // change-log branch. With bDoChangeLog false, rows for removed datacenters
                    // stay.
                    if(bDoChangeLog)
                    {
                        ArrayList<ArrayList<String>> pvvDCData4ChangeLog = new ArrayList<ArrayList<String>>();
                        ArrayList<ArrayList<String>> pvvPrevDCData = new ArrayList<ArrayList<String>>();

                        for (int nDatacenterIndex = 0; nDatacenterIndex < datacentersInfoObj.size(); nDatacenterIndex++) 
                        {
                            ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
                            vecData4ChangeLog.add(datacentersInfoObj.get(nDatacenterIndex).getM_strName());
                            pvvDCData4ChangeLog.add(vecData4ChangeLog);
                        }
                        ArrayList<String> recordKey = new ArrayList<String>();
                        String strSelectQuery = "SELECT Name as Name FROM vmdatacenterinfo WHERE SiteID = "+m_nSiteID+" and SystemID = "+nSystemID+";";
                        recordKey.add("Name");
                            dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevDCData);
                        dbObj.DoChangeLog(pvvPrevDCData, pvvDCData4ChangeLog, objDetails, 0, -1, "vmdatacenterinfo", recordKey);
                        // Names are compared without regard to case. Example: a stored "DC-East"
                        // with a reported "dc-east" counts as found and is kept.
                        for(int nPrevDataIndex = 0; nPrevDataIndex < pvvPrevDCData.size(); nPrevDataIndex++)
                        {
                            boolean bDCFound = false;
                            for(int nCurDataIndex = 0; nCurDataIndex < pvvDCData4ChangeLog.size(); nCurDataIndex++)
                            {
                                if(pvvPrevDCData.get(nPrevDataIndex).get(0).compareToIgnoreCase(pvvDCData4ChangeLog.get(nCurDataIndex).get(0)) ==0)
                                {
                                    bDCFound = true;
                                    break;
                                }
                            }
                            if(!bDCFound)
                            {
                                // The name goes into a single-quoted literal, hence
                                // escapeSqlLiteral; the delete runs through dbObj.executeSQL
                                // rather than this class's statement.
                                String strDeleteQuery = "DELETE FROM vmdatacenterinfo WHERE SiteID = "+m_nSiteID+" and SystemID = "+nSystemID+" and Name = '"+escapeSqlLiteral(pvvPrevDCData.get(nPrevDataIndex).get(0))+"';";
                                dbObj.executeSQL(strDeleteQuery);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    logger.error("updateDatacenterDetails:: Exception caught while calculating change log for vcenter systemID : "+nSystemID+". Description : "+ex);
                    PrintStacktrace(ex);
                }
                // Each datacenter has its own try, so an exception is logged and the next
                // datacenter is still processed.
                for (int nDatacenterIndex = 0; nDatacenterIndex < datacentersInfoObj.size(); nDatacenterIndex++) 
                {
                    int nDatacenterID = -1;
                    boolean bDoDCChangeLog = true;
                    String strInsertQuery = "";
                    String strUpdateStmt = "";
                    String strSelectStmt = "";
                    DatacenterInfo dcInfoObj = null;
                    SystemDetails objDCDetails = new SystemDetails(objDetails);
                    try
                    {
                        dcInfoObj = datacentersInfoObj.get(nDatacenterIndex);
                        // A datacenter is identified by its SystemID and name; the isNewDatacenter
                        // flag decides whether its child tables get change-log entries.
                        strSelectStmt = "SELECT DatacenterID as DatacenterID, isNewDatacenter as isNewDatacenter FROM vmdatacenterinfo WHERE SystemID = "+nSystemID+" and Name = ?";
                        try (PreparedStatement pstmtSelect = Conn.prepareStatement(strSelectStmt))
                        {
                            pstmtSelect.setString(1, String.valueOf(dcInfoObj.getM_strName()));
                            rsObj = pstmtSelect.executeQuery();
                            if(rsObj.next())
                            {
                                nDatacenterID = rsObj.getInt("DatacenterID");
                                if(rsObj.getInt("isNewDatacenter") > 0)
                                {
                                    // skip changelog for first time discovered records...
                                    bDoDCChangeLog = false;
                                }
                            }
                            if(rsObj != null)
                            {
                                rsObj.close();
                                rsObj = null;
                            }
                        }
                        // No existing row, or an ID of zero or less, means a new datacenter; new
                        // records get no change log.
                        if(nDatacenterID <= 0)
                        {
                            bDoDCChangeLog = false;
                            // New Datacenter
                            strInsertQuery = "INSERT INTO vmdatacenterinfo (SiteID, SystemID, Name, OverAllStatus, Networkcount, Datastorecount, clustercount) VALUES ("; 
                            strInsertQuery+=m_nSiteID+", "+nSystemID+", ?, "+dcInfoObj.getM_nOverAllStatus();
                            strInsertQuery+=", "+dcInfoObj.getM_nNetworkCount()+", "+dcInfoObj.getM_nDatastoreCount()+", "+dcInfoObj.getM_nClusterCount()+")";

                            // The generated DatacenterID is written back into dcInfoObj, so the
                            // SystemDetails copy below and the child tables use the real ID.
                            try (PreparedStatement pstmtInsert = Conn.prepareStatement(strInsertQuery, Statement.RETURN_GENERATED_KEYS))
                            {
                                pstmtInsert.setString(1, String.valueOf(dcInfoObj.getM_strName()));
                                pstmtInsert.executeUpdate();
                                rsObj = pstmtInsert.getGeneratedKeys();
                                if(rsObj != null)
                                {
                                    if(rsObj.next())
                                    {
                                        nDatacenterID = rsObj.getInt(1);//get generated key
                                        dcInfoObj.setM_lDataCenterID(nDatacenterID);
                                    }
                                    rsObj.close();
                                    rsObj = null;
                                }
                            }
                        }
                        else
                        {
                            // Already existing Datacenter
                            dcInfoObj.setM_lDataCenterID(nDatacenterID);
                            // Existing datacenters only have their status and counts refreshed;
                            // the name stays as the key.
                            strUpdateStmt = "UPDATE vmdatacenterinfo SET OverAllStatus = "+dcInfoObj.getM_nOverAllStatus()+", Networkcount  = "+dcInfoObj.getM_nNetworkCount();
                            strUpdateStmt+=", Datastorecount  = "+dcInfoObj.getM_nDatastoreCount()+", clustercount  = "+dcInfoObj.getM_nClusterCount();
                            strUpdateStmt+=" WHERE SystemID = "+nSystemID+" and DatacenterID = "+nDatacenterID;

                            stmtObj.execute(strUpdateStmt);
                        }
                        // Create a copy of the object, so that information of different entity does not carry over to next entity.
                        objDCDetails.setStrDataceneterName(dcInfoObj.getM_strName());
                        objDCDetails.setlDataceneterID(dcInfoObj.getM_lDataCenterID());								
                        // Do the network information
                        ArrayList<NetworkInfo> nwInfoObj = dcInfoObj.NetworkDetails;
                        // A null network list leaves that table untouched, while an empty list
                        // clears the datacenter's networks.
                        if(nwInfoObj != null)
                        {
                            String strBulkInsertQuery = "INSERT INTO vmdatacenternetworkinfo (SiteID, DatacenterID, Name, OverAllStatus, IsAccessible, HostCount, VmCount) VALUES ";
                            String strNWInsertQuery = "";
                            ArrayList<String> lstNWParams = new ArrayList<String>();
                            String strDeleteQuery = "DELETE FROM vmdatacenternetworkinfo WHERE SiteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+";";

                            ArrayList<ArrayList<String>> pvvDCnwData4ChangeLog = new ArrayList<ArrayList<String>>();
                            ArrayList<ArrayList<String>> pvvPrevDCnwData = new ArrayList<ArrayList<String>>();

                            for(int nNwIndex = 0; nNwIndex < nwInfoObj.size(); nNwIndex++)
                            {
                                ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
                                NetworkInfo nwDetailObj = nwInfoObj.get(nNwIndex);

                                // Builds one VALUES tuple per network with the name as a
                                // placeholder. Example: two networks in datacenter 7 of site 1
                                // give "(1, 7, ?, s, a, h, v), (1, 7, ?, ...), " with two names in
                                // lstNWParams.
                                strNWInsertQuery+= "(" + m_nSiteID+ ", " + nDatacenterID +", ?, "+nwDetailObj.getM_nOverAllStatus()+"";
                                lstNWParams.add(String.valueOf(nwDetailObj.getM_strName()));
                                strNWInsertQuery+= ", " + nwDetailObj.getM_bIsAccessible() + ", " + nwDetailObj.getM_nHostCount() + ", " + nwDetailObj.getM_nVmsCount() + "), ";

                                vecData4ChangeLog.add(nwDetailObj.getM_strName());
                                pvvDCnwData4ChangeLog.add(vecData4ChangeLog);
                            } 
                            // The change log reads the stored names before the delete below
                            // removes them; it needs both the caller's flag and a datacenter that
                            // is not new.
                            if(bDoChangeLog && bDoDCChangeLog)
                            {
                                try
                                {
						String strSelectQuery = "";
						ArrayList<String> recordKey = new ArrayList<String>();
						strSelectQuery = "SELECT Name as Name FROM vmdatacenternetworkinfo WHERE siteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+";";
						recordKey.add("Name");
						dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevDCnwData);				
						dbObj.DoChangeLog(pvvPrevDCnwData, pvvDCnwData4ChangeLog, objDCDetails, 0, -1, "vmdatacenternetworkinfo", recordKey);
                                }
                                catch(Exception ex)
                                {
                                    logger.error("updateDatacenterDetails:: Exception caught while processing changelog for datacenter network info!! Description : "+ex);
                                    PrintStacktrace(ex);
                                }
                            }
                            // The datacenter's network rows are replaced wholesale: all are
                            // deleted, then the current list is inserted in one statement.
                            stmtObj.executeUpdate(strDeleteQuery);
                            if(!strNWInsertQuery.isEmpty())
                            {
                                // Removes the ", " left after the last tuple so the multi-row
                                // INSERT ends with ")".
                                if(strNWInsertQuery.endsWith(", "))
                                {
                                    strNWInsertQuery = strNWInsertQuery.substring(0, strNWInsertQuery.length() - 2);
                                }
                                strBulkInsertQuery += strNWInsertQuery;
                                // lstNWParams holds one name per tuple, in tuple order, matching
                                // the placeholders.
                                executeUpdateWithParameters(strBulkInsertQuery, lstNWParams);
                            }
                        }
                        // Do the Datastore information
                        ArrayList<DataStoreInfo> dsInfoObj = dcInfoObj.DatastoreDetails;
                        // Datastores follow the same read, log, delete and bulk-insert pattern as
                        // the networks above.
                        if(dsInfoObj != null)
                        {
                            ArrayList<ArrayList<String>> pvvDCdsData4ChangeLog = new ArrayList<ArrayList<String>>();
                            ArrayList<ArrayList<String>> pvvPrevDCdsData = new ArrayList<ArrayList<String>>();
                                                                
                            String strBulkInsertQuery = "INSERT INTO vmdatacenterdatastoreinfo (SiteID, DatacenterID, Name, URL, Type, OverAllStatus, IsAccessible, TotalCapacity, UsedSpace, FreeSpace, HostCount, VmCount) VALUES ";
                            String strDSInsertQuery = "";
                            ArrayList<String> lstDSParams = new ArrayList<String>();
                            String strDeleteQuery = "DELETE FROM vmdatacenterdatastoreinfo WHERE SiteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+";";

                            for(int nDSIndex = 0; nDSIndex < dsInfoObj.size(); nDSIndex++)
                            {
                                ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
                                DataStoreInfo dsDetailObj = dsInfoObj.get(nDSIndex);
                                strDSInsertQuery+= "(" + m_nSiteID+ ", " + nDatacenterID +", ?, ?";
                                strDSInsertQuery+= ", ?, " +dsDetailObj.getM_nOverAllStatus();
                                // Each datastore adds three parameters, name, URL and type, in the
                                // order of its three placeholders.
                                lstDSParams.add(String.valueOf(dsDetailObj.getM_strName()));
                                lstDSParams.add(String.valueOf(dsDetailObj.getM_strURL()));
                                lstDSParams.add(String.valueOf(dsDetailObj.getM_strType()));
                                strDSInsertQuery+= ", "+ dsDetailObj.getM_bIsAccessible() +", "+dsDetailObj.getM_lTotalCapacity();
                                strDSInsertQuery+= ", "+ dsDetailObj.getM_lUsedSpace() +", "+dsDetailObj.getM_lFreeSpace();
                                strDSInsertQuery+= ", " + dsDetailObj.getM_nHostCount() + ", " + dsDetailObj.getM_nVmsCount() + "), ";

                                vecData4ChangeLog.add(dsDetailObj.getM_strName());
                                pvvDCdsData4ChangeLog.add(vecData4ChangeLog);
                            }

                            if(bDoChangeLog && bDoDCChangeLog)
                            {
                                try
                                {
                                    String strSelectQuery = "";
                                    ArrayList<String> recordKey = new ArrayList<String>();
                                    strSelectQuery = "SELECT Name as Name FROM vmdatacenterdatastoreinfo WHERE siteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+";";
                                    recordKey.add("Name");
                                            dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevDCdsData);
                                    dbObj.DoChangeLog(pvvPrevDCdsData, pvvDCdsData4ChangeLog, objDCDetails, 0, -1, "vmdatacenterdatastoreinfo", recordKey);
                                }
                                catch(Exception ex)
                                {
                                    logger.error("updateDatacenterDetails:: Exception caught while processing changelog for datacenter datastore info!! Description : "+ex);
                                    PrintStacktrace(ex);
                                }
                            }
                            stmtObj.executeUpdate(strDeleteQuery);
                            if(!strDSInsertQuery.isEmpty())
                            {
                                if(strDSInsertQuery.endsWith(", "))
                                {
                                    strDSInsertQuery = strDSInsertQuery.substring(0, strDSInsertQuery.length() - 2);
                                }
                                strBulkInsertQuery += strDSInsertQuery;
                                executeUpdateWithParameters(strBulkInsertQuery, lstDSParams);
                            }
                        }
                        // Do the Cluster information
                        ArrayList<ClusterInfo> clusterInfoObj = dcInfoObj.ClusterDetails;
                        // Clusters are matched to existing rows by name inside the datacenter;
                        // those no longer reported are deleted, but only inside the change-log
                        // branch below.
                        if(clusterInfoObj != null)
                        {
                            // before processing the clusters, process change log for clusters to remove the disappearing clusters.
                            try
                            {
                                if(bDoChangeLog && bDoDCChangeLog)
                                {
                                    ArrayList<ArrayList<String>> pvvClusterData4ChangeLog = new ArrayList<ArrayList<String>>();
                                    ArrayList<ArrayList<String>> pvvPrevClusterData = new ArrayList<ArrayList<String>>();
                                    
                                    for (int nClusterIndex = 0; nClusterIndex < clusterInfoObj.size(); nClusterIndex++) 
                                    {
                                        ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
                                        vecData4ChangeLog.add(clusterInfoObj.get(nClusterIndex).getM_strName());
                                        pvvClusterData4ChangeLog.add(vecData4ChangeLog);
                                    }
                                    ArrayList<String> recordKey = new ArrayList<String>();
                                    String strSelectQuery = "SELECT Name as Name FROM vmdatacenterclusterinfo WHERE SiteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+";";
                                    recordKey.add("Name");
                                    dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevClusterData);
                                    dbObj.DoChangeLog(pvvPrevClusterData, pvvClusterData4ChangeLog, objDCDetails, 0, -1, "vmdatacenterclusterinfo", recordKey);
                                    for(int nPrevDataIndex = 0; nPrevDataIndex < pvvPrevClusterData.size(); nPrevDataIndex++)
                                    {
                                        boolean bClusterFound = false;
                                        for(int nCurDataIndex = 0; nCurDataIndex < pvvClusterData4ChangeLog.size(); nCurDataIndex++)
                                        {
                                            if(pvvPrevClusterData.get(nPrevDataIndex).get(0).compareToIgnoreCase(pvvClusterData4ChangeLog.get(nCurDataIndex).get(0)) ==0)
                                            {
                                                bClusterFound = true;
                                                break;
                                            }
                                        }
                                        if(!bClusterFound)
                                        {
                                            String strDeleteQuery = "DELETE FROM vmdatacenterclusterinfo WHERE SiteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+" and Name = '"+escapeSqlLiteral(pvvPrevClusterData.get(nPrevDataIndex).get(0))+"';";
                                            dbObj.executeSQL(strDeleteQuery);
                                        }
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                logger.error("updateDatacenterDetails:: Exception caught while calculating change log for vcenter systemID : "+nSystemID+" and datacenter : "+nDatacenterID+". Description : "+ex);
                                PrintStacktrace(ex);
                            }									
                            // The cluster loop has no try of its own. An exception in one cluster
                            // moves to the datacenter's catch and skips the remaining clusters of
                            // that datacenter.
                            for(int nClusterIndex = 0; nClusterIndex < clusterInfoObj.size(); nClusterIndex++)
                            {
                                String strClusterInsertQuery = "";
                                int nClusterID = -1;
                                boolean bDoClusterChangeLog = true;

                                ClusterInfo clusterDetailObj = clusterInfoObj.get(nClusterIndex);
                                // A cluster is looked up by site, datacenter and name;
                                // isNewCluster suppresses change-log entries for its network and
                                // datastore tables.
                                strSelectStmt = "SELECT ClusterID as ClusterID, isNewCluster as isNewCluster FROM vmdatacenterclusterinfo WHERE siteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+" and Name = ?";
                                try (PreparedStatement pstmtSelect = Conn.prepareStatement(strSelectStmt))
                                {
                                    pstmtSelect.setString(1, String.valueOf(clusterDetailObj.getM_strName()));
                                    rsObj = pstmtSelect.executeQuery();
                                    if(rsObj.next())
                                    {
                                        nClusterID = rsObj.getInt("ClusterID");
                                        if(rsObj.getInt("isNewCluster") > 0)
                                        {
                                            // skip changelog for first time discovered records...
                                            bDoClusterChangeLog = false;
                                        }
                                    }
                                    if(rsObj != null)
                                    {
                                        rsObj.close();
                                        rsObj = null;
                                    }
                                }
                                // A new cluster is inserted with all its counters; the generated
                                // ClusterID keys the cluster network and datastore rows below.
                                if(nClusterID <= 0)
                                {
                                    bDoClusterChangeLog = false;
                                    // New Cluster discovered....
                                    strClusterInsertQuery = "INSERT INTO vmdatacenterclusterinfo (SiteID, DatacenterID, Name, OverAllStatus, HostCount, TotalProcessor, TotalCPUResource";
                                    strClusterInsertQuery+= ", TotalMemory, EffectiveCPU, CPUThreads, NetworkCount, DatastoreCount, ResourcePoolCount) VALUES ";
                                    strClusterInsertQuery+= "(" + m_nSiteID + ", "+ nDatacenterID+ ", ?";
                                    strClusterInsertQuery+= ", "+ clusterDetailObj.getM_nOverAllStatus()+ "";
                                    strClusterInsertQuery+= ", "+ clusterDetailObj.getM_nHostCount() + ", "+clusterDetailObj.getM_nTotalProcessors();
                                    strClusterInsertQuery+= ", "+ clusterDetailObj.getM_nTotalCPUResource() + ", "+clusterDetailObj.getM_nTotalMemory();
                                    strClusterInsertQuery+= ", "+ clusterDetailObj.getM_lEffectiveCPU() + ", "+clusterDetailObj.getM_lCPUThreads();
                                    strClusterInsertQuery+= ", " + clusterDetailObj.getM_nNetworkCount() + ", " + clusterDetailObj.getM_nDatastoreCount() + ", " + clusterDetailObj.getM_nResourcePoolCount() + ")";

                                    try (PreparedStatement pstmtInsert = Conn.prepareStatement(strClusterInsertQuery, Statement.RETURN_GENERATED_KEYS))
                                    {
                                        pstmtInsert.setString(1, String.valueOf(clusterDetailObj.getM_strName()));
                                        pstmtInsert.executeUpdate();
                                        rsObj = pstmtInsert.getGeneratedKeys();
                                        if(rsObj != null)
                                        {
                                            if(rsObj.next())
                                            {
                                                nClusterID = rsObj.getInt(1);//get generated key
                                                clusterDetailObj.setM_lClusterID(nClusterID);
                                            }
                                            rsObj.close();
                                            rsObj = null;
                                        }
                                    }
                                }
                                else
                                {
                                    // Already existing cluster.
                                    clusterDetailObj.setM_lClusterID(nClusterID);
                                    // An existing cluster has every counter column overwritten
                                    // with the values just reported.
                                    strUpdateStmt = "UPDATE vmdatacenterclusterinfo SET OverAllStatus = "+clusterDetailObj.getM_nOverAllStatus();
                                    strUpdateStmt+= ", HostCount = "+clusterDetailObj.getM_nHostCount()+", TotalProcessor = ";
                                    strUpdateStmt+= clusterDetailObj.getM_nTotalProcessors()+", TotalCPUResource = ";
                                    strUpdateStmt+= clusterDetailObj.getM_nTotalCPUResource()+", TotalMemory = "+clusterDetailObj.getM_nTotalMemory();
                                    strUpdateStmt+= ", EffectiveCPU = "+clusterDetailObj.getM_lEffectiveCPU()+", CPUThreads = ";
                                    strUpdateStmt+= clusterDetailObj.getM_lCPUThreads()+", NetworkCount  = "+clusterDetailObj.getM_nNetworkCount();
                                    strUpdateStmt+= ", DatastoreCount  = "+clusterDetailObj.getM_nDatastoreCount()+", ResourcePoolCount  = ";
                                    strUpdateStmt+= clusterDetailObj.getM_nResourcePoolCount()+" WHERE SiteID = "+m_nSiteID;
                                    strUpdateStmt+= " and DatacenterID = "+nDatacenterID+" and ClusterID = "+nClusterID+";";
                                    stmtObj.execute(strUpdateStmt);
                                }
                                // Do the cluster network info.
                                SystemDetails objClusterDetails = new SystemDetails(objDCDetails);
                                // A separate copy carries the cluster name and ID into change-log
                                // entries, so the datacenter copy is not altered between clusters.
                                objClusterDetails.setStrClusterName(clusterDetailObj.getM_strName());
                                objClusterDetails.setlClusterID(clusterDetailObj.getM_lClusterID());
                                ArrayList<NetworkInfo> clusterNWInfoObj = clusterDetailObj.NetworkDetails;								
                                if(clusterNWInfoObj != null)
                                {
                                    // Cluster networks are replaced per site, datacenter and
                                    // cluster, in the same delete-then-insert order as the
                                    // datacenter networks.
                                    String strDeleteQuery = "DELETE FROM vmclusternetworkinfo WHERE SiteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+" and ClusterID = "+nClusterID+";";
                                    String strBulkInsertQuery = "INSERT INTO vmclusternetworkinfo (SiteID, DatacenterID, ClusterID, Name, OverAllStatus, IsAccessible, HostCount, VmCount) VALUES ";
                                    String strNWInsertQuery = "";
                                    ArrayList<String> lstNWParams = new ArrayList<String>();
                                    ArrayList<ArrayList<String>> pvvClusternwData4ChangeLog = new ArrayList<ArrayList<String>>();
                                    ArrayList<ArrayList<String>> pvvPrevClusternwData = new ArrayList<ArrayList<String>>();

                                    for(int nclusterNWIndex = 0; nclusterNWIndex < clusterNWInfoObj.size(); nclusterNWIndex++)
                                    {
                                        ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
                                        NetworkInfo nwDetailObj = clusterNWInfoObj.get(nclusterNWIndex);

                                        strNWInsertQuery+= "(" + m_nSiteID+ ", " + nDatacenterID + ", " + nClusterID+", ?, "+nwDetailObj.getM_nOverAllStatus()+"";
                                        lstNWParams.add(String.valueOf(nwDetailObj.getM_strName()));
                                        strNWInsertQuery+= ", " + nwDetailObj.getM_bIsAccessible() + ", " + nwDetailObj.getM_nHostCount() + ", " + nwDetailObj.getM_nVmsCount() + "), ";

                                        vecData4ChangeLog.add(nwDetailObj.getM_strName());
                                        pvvClusternwData4ChangeLog.add(vecData4ChangeLog);
                                    }
                                    // Change-log entries for cluster children need the caller's
                                    // flag and a datacenter and cluster that are both not new.
                                    if(bDoChangeLog && bDoDCChangeLog && bDoClusterChangeLog)
                                    {
                                        try
                                        {
						String strSelectQuery = "";
						ArrayList<String> recordKey = new ArrayList<String>();
						strSelectQuery = "SELECT Name as Name FROM vmclusternetworkinfo WHERE siteID = " + m_nSiteID + " and DatacenterID = " + nDatacenterID + " and ClusterID = " + nClusterID + ";";
						recordKey.add("Name");
						dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevClusternwData);				
						dbObj.DoChangeLog(pvvPrevClusternwData, pvvClusternwData4ChangeLog, objClusterDetails, 0, -1, "vmclusternetworkinfo", recordKey);
                                        }
                                        catch(Exception ex)
                                        {
                                            logger.error("updateDatacenterDetails:: Exception caught while processing changelog for cluster network info!! Description : "+ex);
                                            PrintStacktrace(ex);
                                        }
                                    }
                                    stmtObj.executeUpdate(strDeleteQuery);
                                    if(!strNWInsertQuery.isEmpty())
                                    {
                                        if(strNWInsertQuery.endsWith(", "))
                                        {
                                            strNWInsertQuery = strNWInsertQuery.substring(0, strNWInsertQuery.length() - 2);
                                        }
                                        strBulkInsertQuery += strNWInsertQuery;
                                        executeUpdateWithParameters(strBulkInsertQuery, lstNWParams);
                                    }
                                }
                                // Do the cluster DataStore info.
                                ArrayList<DataStoreInfo> clusterDSInfoObj = clusterDetailObj.DatastoreDetails;																
                                if(clusterDSInfoObj != null)
                                {
                                    // Cluster datastores bind name, URL and type per tuple, as the
                                    // datacenter datastores do.
                                    String strDeleteQuery = "DELETE FROM vmclusterdatastoreinfo WHERE SiteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+" and ClusterID = "+nClusterID+";";
                                    String strBulkInsertQuery = "INSERT INTO vmclusterdatastoreinfo (SiteID, DatacenterID, ClusterID, Name, URL, Type, OverAllStatus, IsAccessible, TotalCapacity, UsedSpace, FreeSpace, HostCount, VmCount) VALUES ";
                                    String strDSInsertQuery = "";
                                    ArrayList<String> lstDSParams = new ArrayList<String>();
                                    ArrayList<ArrayList<String>> pvvClusterdsData4ChangeLog = new ArrayList<ArrayList<String>>();
                                    ArrayList<ArrayList<String>> pvvPrevClusterdsData = new ArrayList<ArrayList<String>>();

                                    for(int nclusterDSIndex = 0; nclusterDSIndex < clusterDSInfoObj.size(); nclusterDSIndex++)
                                    {
                                        ArrayList<String> vecData4ChangeLog = new ArrayList<String>();
                                        DataStoreInfo dsDetailObj = clusterDSInfoObj.get(nclusterDSIndex);
                                        strDSInsertQuery+= "(" + m_nSiteID+ ", " + nDatacenterID + ", " + nClusterID+", ?, ?";
                                        strDSInsertQuery+= ", ?, " +dsDetailObj.getM_nOverAllStatus();
                                        lstDSParams.add(String.valueOf(dsDetailObj.getM_strName()));
                                        lstDSParams.add(String.valueOf(dsDetailObj.getM_strURL()));
                                        lstDSParams.add(String.valueOf(dsDetailObj.getM_strType()));
                                        strDSInsertQuery+= ", "+ dsDetailObj.getM_bIsAccessible() +", "+dsDetailObj.getM_lTotalCapacity();
                                        strDSInsertQuery+= ", "+ dsDetailObj.getM_lUsedSpace() +", "+dsDetailObj.getM_lFreeSpace();
                                        strDSInsertQuery+= ", " + dsDetailObj.getM_nHostCount() + ", " + dsDetailObj.getM_nVmsCount() + "), ";

                                        vecData4ChangeLog.add(dsDetailObj.getM_strName());
                                        pvvClusterdsData4ChangeLog.add(vecData4ChangeLog);
                                    }
                                    if(bDoChangeLog && bDoDCChangeLog && bDoClusterChangeLog)
                                    {
                                        try
                                        {
						String strSelectQuery = "";
						ArrayList<String> recordKey = new ArrayList<String>();
						strSelectQuery = "SELECT Name as Name FROM vmclusterdatastoreinfo WHERE siteID = "+m_nSiteID+" and DatacenterID = "+nDatacenterID+" and ClusterID = "+nClusterID+";";
						recordKey.add("Name");
						dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevClusterdsData);
						dbObj.DoChangeLog(pvvPrevClusterdsData, pvvClusterdsData4ChangeLog, objClusterDetails, 0, -1, "vmclusterdatastoreinfo", recordKey);
                                        }
                                        catch(Exception ex)
                                        {
                                            logger.error("updateDatacenterDetails:: Exception caught while processing changelog for cluster datastore info!! Description : "+ex);
                                            PrintStacktrace(ex);
                                        }
                                    }
                                    stmtObj.executeUpdate(strDeleteQuery);
                                    if(!strDSInsertQuery.isEmpty())
                                    {
                                        if(strDSInsertQuery.endsWith(", "))
                                        {
                                            strDSInsertQuery = strDSInsertQuery.substring(0, strDSInsertQuery.length() - 2);
                                        }
                                        strBulkInsertQuery += strDSInsertQuery;
                                        executeUpdateWithParameters(strBulkInsertQuery, lstDSParams);
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        logger.error("Exception caught in updateDatacenterDetails while manuplating datacenter detail!! Desc:: "+ex);
                        PrintStacktrace(ex);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            logger.error("Exception caught in updateDatacenterDetails!! Desc:: "+ex);
            PrintStacktrace(ex);
        }
        finally
        {
            try
            {
                // rsObj is shared by every query in the method, so whichever result set is still
                // open at the time of an exception is closed here.
                if (rsObj != null)
                {
                    rsObj.close();
                    rsObj = null;
                }
            }
            catch (Exception exRs)
            {
                logger.error("Exception caught in updateDatacenterDetails while closing resultset!! Desc:: " + exRs);
            }
            finally
            {
                try
                {
                    if (stmtObj != null)
                    {
                        stmtObj.close();
                        stmtObj = null;
                    }
                }
                catch (Exception exStmt)
                {
                    logger.error("Exception caught in updateDatacenterDetails while closing statement!! Desc:: " + exStmt);
                }
            }
        }
    }

    /**
    * To create host entry in inventorymaster table.
    *
    * @param nClusterSystemID SystemID of the cluster - cluster to which the host is assigned
    * @param lDatacenterID Database ID of the datacenter - datacenter to which the host is assigned 
    * @param lClusterID Database ID of the cluster - cluster to which the host is assigned
    * @param strHostName HostName reported by the host
    * @param strIPAddress IP Address of the host
    *
    * @return SystemID of the host, or -1 if it could not be found or created.
    **/
    public int createHostAndMapWithCluster(int nClusterSystemID, long lDatacenterID, long lClusterID, String strHostName, String strIPAddress)
    {
        // Stays -1 when the connection check fails or an exception occurs before a host is found
        // or created.
        int nHostSystemID = -1;
        Statement stmtObj = null;
        ResultSet rsObj = null;

        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("createHostAndMapWithCluster:: DB connection lost.");
                return nHostSystemID;
            }
            stmtObj = Conn.createStatement();
            // Look up the existing host by its original host name and IPAddress.
            String strSelectStmt = "SELECT SystemID as OutputValue FROM inventorymaster WHERE SiteID = "+m_nSiteID+" and OriginalHostName = ? and IPAddress = ? limit 1";
            try (PreparedStatement pstmtSelect = Conn.prepareStatement(strSelectStmt))
            {
                pstmtSelect.setString(1, String.valueOf(strHostName));
                pstmtSelect.setString(2, String.valueOf(strIPAddress));
                rsObj = pstmtSelect.executeQuery();
                if(rsObj != null)
                {
                    if(rsObj.next())
                    {
                        nHostSystemID = rsObj.getInt(1);
                    }
                    rsObj.close();
                    rsObj = null;
                }
            }
            // The second lookup matches on IP address alone, restricted to rows whose ManageNode
            // is 0 or -2.
            if(nHostSystemID <= 0)
            {
                strSelectStmt = "SELECT SystemID as OutputValue FROM inventorymaster WHERE SiteID = "+m_nSiteID+" and IPAddress = ? and ManageNode in (0, -2) limit 1";
                try (PreparedStatement pstmtSelect = Conn.prepareStatement(strSelectStmt))
                {
                    pstmtSelect.setString(1, String.valueOf(strIPAddress));
                    rsObj = pstmtSelect.executeQuery();
                    if(rsObj != null)
                    {
                        if(rsObj.next())
                        {
                            nHostSystemID = rsObj.getInt(1);
                        }
                        rsObj.close();
                        rsObj = null;
                    }
                }
                // No matching host exists, so a new inventory row is created and mapped to this
                // probe.
                if(nHostSystemID <= 0)
                {
                    // To check if license limit has reached
                    int nTotalLicenseCount = getLicenseCount();
                    int nUsedLicenseCount = 0;
                    int nManageNode = 0;
                    // A total of -2 skips the license count and manages the host (ManageNode 0).
                    // Otherwise, counting non-VPN hosts with managenode 0 or 1, the host gets
                    // ManageNode -2 once the used count reaches the total.
                    if(nTotalLicenseCount != -2)
                    {
                            String strSelectSQL = "SELECT count(SiteID) as Outputvalue FROM InventoryMaster WHERE SiteID = "+m_nSiteID+""+" and isVPNClient != 1 and managenode in (0,1)";
                            rsObj = stmtObj.executeQuery(strSelectSQL);
                            if(rsObj != null)
                            {
                                if(rsObj.next())
                                {
                                    nUsedLicenseCount = rsObj.getInt("Outputvalue");
                                }
                                rsObj.close();
                                rsObj = null;
                            }
                            // Example: a total of 100 with 100 counted gives ManageNode -2, and 99
                            // counted gives 0. A -1 total from a failed license query also gives
                            // -2.
                            if(nTotalLicenseCount <= nUsedLicenseCount)
                            {
                                    nManageNode = -2;
                            }
                            else
                            {
                                    nManageNode = 0;
                            }
                    }
                    else 
                    {
                        nManageNode = 0;
                    }
                    // Poll interval defaults to 86400 unless the site has a
                    // devicecategorypollinterval row for category -1.
                    int nInventoryPollInterval = 86400;
                    String strSelectInvInterval = "SELECT InventoryPollInterval FROM devicecategorypollinterval WHERE SiteID = "+m_nSiteID+" and DeviceCategoryID = -1 limit 1;";
                    rsObj = stmtObj.executeQuery(strSelectInvInterval);
                    if(rsObj != null)
                    {
                        if(rsObj.next())
                        {
                            nInventoryPollInterval = rsObj.getInt("InventoryPollInterval");
                        }
                        rsObj.close();
                        rsObj = null;
                    }
                    // Insert inventory.
                    String strInsertStmt =	"INSERT INTO inventorymaster (SiteID, IPAddress, HostName, OriginalHostName, FQDN, ManageNode, InventoryPollInterval, DataCollectionType, IsVPNClient) VALUES ";
                    strInsertStmt+=	"("+m_nSiteID+", ?, ?, ?, '', "+nManageNode+", "+nInventoryPollInterval+", -1, 0)";

                    // The new SystemID comes from the generated key and is used by every later
                    // insert here.
                    try (PreparedStatement pstmtInsert = Conn.prepareStatement(strInsertStmt, Statement.RETURN_GENERATED_KEYS))
                    {
                        pstmtInsert.setString(1, String.valueOf(strIPAddress));
                        pstmtInsert.setString(2, String.valueOf(strHostName));
                        pstmtInsert.setString(3, String.valueOf(strHostName));
                        pstmtInsert.executeUpdate();
                        rsObj = pstmtInsert.getGeneratedKeys();
                        if(rsObj != null)
                        {
                            if(rsObj.next())
                            {
                                nHostSystemID = rsObj.getInt(1);//get generated key
                            }
                            rsObj.close();
                            rsObj = null;
                        }
                    }																					
                    // Builds the literal text of an insert that includes the generated SystemID.
                    // It is not executed; it is only recorded in the operations table below.
                    strInsertStmt =	"INSERT INTO inventorymaster (SiteID, SystemID, IPAddress, HostName, OriginalHostName, FQDN, ManageNode, InventoryPollInterval, DataCollectionType, IsVPNClient) VALUES ";
                    strInsertStmt+=	"("+m_nSiteID+", "+nHostSystemID+", '"+escapeSqlLiteral(strIPAddress)+"', '"+escapeSqlLiteral(strHostName)+"', '"+escapeSqlLiteral(strHostName)+"', '', "+nManageNode+", "+nInventoryPollInterval+", -1, 0);";
                    // The record is written only for site IDs above 1. Double quotes are stripped
                    // and backslashes doubled so the text fits inside the double-quoted literal.
                    if(m_nSiteID > 1)
                    {
                        String strInsertOperations = "INSERT INTO inventorymasteroperations (SiteID, SystemID, OperationType, Statement, OpertionTime) VALUES (" + m_nSiteID+ ", " + nHostSystemID +", 1, \"" + strInsertStmt.replaceAll("\"", "").replace("\\", "\\\\") +"\", now());";
                        stmtObj.execute(strInsertOperations);
                    }
                    // The dcsystemmapping row ties the host to this probe, which the join in
                    // getDiscoveryNodes requires.
                    strInsertStmt = "INSERT INTO dcsystemmapping (SiteID, SystemID, DCID, IsCustomPoller, MappedTime, MappedBy, RuleID, TimePeriod) VALUES ";
                    strInsertStmt+= "("+m_nSiteID+", "+nHostSystemID+", "+ m_nProbeID +", 0, now(), 0, 0, now());";
                    stmtObj.execute(strInsertStmt);
                    // OU Mapping
                    int nOUMapping = 5;
                    // Runs the two stored procedures for the new host, with mapping type 5 and
                    // then with the site ID.
                    String strOUMapping = "call OUandMasterAgentMapper("+nOUMapping+", '"+nHostSystemID+"');";
                    stmtObj.execute(strOUMapping);
                    strOUMapping = String.format("Call Rolebasedsystemsaddition(%d, %d, 1);", nHostSystemID, m_nSiteID);
                    stmtObj.execute(strOUMapping);						
                }																		
            }
            // create or update the vmdiscovery entry
            int nCount = 0;
            // Runs for found and newly created hosts alike, choosing insert or update of the
            // vmdiscovery row by count.
            strSelectStmt = "SELECT count(SiteID) as OutputValue FROM vmdiscovery WHERE SiteID = "+m_nSiteID+" and SystemID = "+nHostSystemID+";";
            rsObj = stmtObj.executeQuery(strSelectStmt);
            if(rsObj != null)
            {
                if(rsObj.next())
                {
                    nCount = rsObj.getInt("OutputValue");
                }
                rsObj.close();
                rsObj = null;										
            }
            if(nCount <= 0)
            {
                // insert for vmdiscovery
                String strInsertStmt = "INSERT into vmdiscovery (SiteID, SystemID, IPAddress, SubmissionTime, Credentials, VirtualizationType, VcenterSystemID, DatacenterID, ClusterID) values ";
                // Credentials '-1' keeps the host out of getDiscoveryNodes, which requires
                // Credentials != -1. The row records the owning server system and the datacenter
                // and cluster IDs.
                strInsertStmt+= "("+m_nSiteID+", "+nHostSystemID+", ?, now(), '-1', "+VMachineDiscovery.VMWARE_SERVER+", "+nClusterSystemID+", "+lDatacenterID+", "+lClusterID+")";
                try (PreparedStatement pstmtInsert = Conn.prepareStatement(strInsertStmt))
                {
                    pstmtInsert.setString(1, String.valueOf(strIPAddress));
                    pstmtInsert.executeUpdate();
                }
            }
            else
            {
                // update vmdiscovery table
                String strUpdateStmt = "UPDATE vmdiscovery SET IPAddress = ?, SubmissionTime = now(), Credentials = -1, VirtualizationType = "+VMachineDiscovery.VMWARE_SERVER;
                strUpdateStmt+= ", VcenterSystemID = "+nClusterSystemID+", DatacenterID = "+lDatacenterID+", ClusterID = "+lClusterID;
                strUpdateStmt+= " WHERE SiteID = "+m_nSiteID+ " and systemID = "+nHostSystemID;
                try (PreparedStatement pstmtUpdate = Conn.prepareStatement(strUpdateStmt))
                {
                    pstmtUpdate.setString(1, String.valueOf(strIPAddress));
                    pstmtUpdate.executeUpdate();
                }
            }
        }
        catch(Exception ex)
        {
            logger.error("Exception caught in createHostAndMapWithCluster!! Desc:: "+ex);
            PrintStacktrace(ex);
        }
        finally
        {
            try
            {
                if (rsObj != null)
                {
                    rsObj.close();
                    rsObj = null;
                }
            }
            catch (Exception exRs)
            {
                logger.error("Exception caught in createHostAndMapWithCluster while closing resultset!! Desc:: " + exRs);
            }
            finally
            {
                try
                {
                    if (stmtObj != null)
                    {
                        stmtObj.close();
                        stmtObj = null;
                    }
                }
                catch (Exception exStmt)
                {
                    logger.error("Exception caught in createHostAndMapWithCluster while closing statement!! Desc:: " + exStmt);
                }
            }
        }
        return nHostSystemID;
    }

    /**
    * Execute SQL query..
    * 
    * @param strQuery Query to be executed.
    **/
    public void executeQuery(String strQuery)
    {
        // Runs the text with executeUpdate, so it suits statements that return no result set.
        // Failures are logged and not passed to the caller.
        Statement stmtObj = null;
        try
        {
            if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT))
            {
                logger.error("executeQuery:: DB connection lost.");
                return;
            }
            stmtObj = Conn.createStatement();
            stmtObj.executeUpdate(strQuery);
        }
        catch(Exception ex)
        {
            logger.error("Exception caught in executeQuery!! Desc:: "+ex);
            PrintStacktrace(ex);
        }
        finally
        {
            try
            {
                if (stmtObj != null)
                {
                    stmtObj.close();
                    stmtObj = null;
                }
            }
            catch(Exception exStmt)
            {
                logger.error("Exception caught in executeQuery while closing statement!! Desc:: " + exStmt);
            }
        }	
    }
    
    /**
     * Reads the Sapphire-IMS application path from a registry export (UTF-16) and returns its ConsoleManagement folder.
     *
     */
    public static String getInstallPath()
    {
        // Returns an empty string when the export cannot be made or read, or has no
        // ApplicationPath line.
        File fCurrentDir = null ;
        File fSapphirePath = null ;
        String strFinalPath = "";
        String strAbsolutePath = "";
        String strTextFile = ""; 
        String strLine = "";

        try
        {
            fCurrentDir = new File(".");
            // getAbsolutePath of "." ends in ".", which is dropped. Example: "C:\work\." becomes
            // "C:\work\", to which the file name is appended.
            strAbsolutePath = fCurrentDir.getAbsolutePath().substring(0, (fCurrentDir.getAbsolutePath().length() - 1));

            // Doubles each backslash in the working directory path.
            strAbsolutePath = strAbsolutePath.replace("\\", "\\\\");

            strTextFile = strAbsolutePath + "instldpath.txt";
            fSapphirePath = new File(strTextFile);

            // The registry is exported only when the file is missing, so a file already present is
            // reused as it is.
            if(!fSapphirePath.exists())
            {
                // A 64-bit JVM reads the key under WOW6432Node, the registry view that holds
                // 32-bit application keys on 64-bit Windows.
                if(System.getProperty("sun.arch.data.model").equals("64"))
                {
                        Runtime run 	= Runtime.getRuntime();
                                Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
                        // waitFor makes sure regedit has finished writing the export before it is
                        // opened below.
                        process.waitFor();
                    logger.info("getInstallPath:: Sapphire installed path file created successfully");
                }
                else
                {
                    Runtime run 	= Runtime.getRuntime();
                            Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
                    process.waitFor();
                    logger.info("getInstallPath:: Sapphire installed path file created successfully");
                }
            }

            //open a input stream to read the file values
            FileInputStream fisRegistryFile = new FileInputStream(strTextFile);
            // regedit /E writes its export in UTF-16, so the file is decoded with that charset.
            InputStreamReader isrRegistryInputstream = new InputStreamReader(fisRegistryFile, "UTF16");
            BufferedReader 		brInputReader 		= new BufferedReader((InputStreamReader)isrRegistryInputstream);	

            while((strLine = brInputReader.readLine()) != null)	//read file line by line
            {
                if(strLine.contains("ApplicationPath"))
                {
                    int nStartIndex = 0;
                    int nEndIndex = 0;
                    // The value starts three characters after the index of `"=`, skipping `"="`,
                    // and ends before the closing quote. Example: `"ApplicationPath"="C:\\App"`
                    // gives C:\\App. If several lines match, the last one wins.
                    nStartIndex = strLine.indexOf("\"=");

                    nEndIndex = strLine.length() - 1;

                    nStartIndex = nStartIndex + 3;

                    strFinalPath = strLine.substring(nStartIndex,nEndIndex);
                    // The suffix is stripped again by the static initializer when it derives the
                    // key file path.
                    strFinalPath = strFinalPath +"/ConsoleManagement";
                }
            }
            // The readers are closed only on the normal path; an exception while reading leaves
            // them to garbage collection.
            if(brInputReader != null)//if file stream is opened close it
            {
                brInputReader.close();
            }
            if(isrRegistryInputstream != null)//if file stream is opened close it
            {
                isrRegistryInputstream.close();
            }
            if(fisRegistryFile != null)//if file stream is opened close it
            {
                fisRegistryFile.close();
            }
        }
        catch (Exception ex)
        {
            logger.error("getInstallPath:: Exception caught!! Desc:: "+ex);
        }
        return strFinalPath;
    }
    
    /**
     * Asks SIMS_LicenseClient.exe for the number of nodes the license allows.
     */
    public static synchronized int getLicenseCount()
    {
        String strConsolePath		= "";
        String strUserCmd			= "";
        String strLine				= null;
        String str_isRegistered		= "0";
        int nLineNo					= 0;
        try
        {
            // Built from the installed path, so an empty install path gives a command rooted at
            // "/bin".
            strConsolePath			= strInstalledPath+"/bin" ;
            strUserCmd				= "\""+strConsolePath+"/SIMS_LicenseClient.exe\" 1 1"; //call SIMS_LicenseClient.exe
            // Collapses doubled backslashes in the installed path before the command is run.
            strUserCmd				= strUserCmd.replace("\\\\", "\\");
            System.out.println(strUserCmd);
            Runtime run 			= Runtime.getRuntime();
            Process proc 			= run.exec(strUserCmd);
            InputStream is			= proc.getInputStream();
            InputStreamReader isr	= new InputStreamReader(is);
            BufferedReader br 		= new BufferedReader(isr); //read the returned values from SIMS_LicenseClient.exe

            // All output is read so the process is not blocked on a full pipe, but only the first
            // line is kept.
            while((strLine = br.readLine()) != null)
            {
                nLineNo++;
                if(nLineNo == 1) //for first return value
                {
                    str_isRegistered = strLine.trim(); // store the return values to local variable
                }
            }
            proc.destroy();
        }
        catch (Exception ex)
        {
            logger.error("Exception in getLicenseCount!! Desc:: "+ex);
            // A failure to start or read the process gives -1, which createHostAndMapWithCluster
            // treats as a limit, not as the -2 that skips the check.
            return -1;
        }	
        // With no output the default "0" is parsed, giving a total of 0.
        return Integer.parseInt(str_isRegistered);
    }
   /*
    *To update the discovery status for error node as -1 and ErrorDescription.  
    *@param  nSystemID- SystemID of the node.
    *@param  errMessage- Error Description
   */
    
    public boolean UpdateDiscovered(int nSystemID ,String errMessage) {
		 
		 // Marks the node failed with Status -1, stamps DiscoveredTime, and stores errMessage
		 // through a bound parameter. Returns true only when the update ran without exception.
		 boolean status = false;
		try {
			if( (Conn == null) || (Conn.isClosed() == true) || !Conn.isValid(Datacollector.DBCONNECTION_TIMEOUT)) 
			{
				logger.error("UpdateDiscoveredNodes:: DB connection lost.");
				return status;
			}
			String query = "Update vmdiscovery SET Status= -1, DiscoveredTime=now(),ErrorDescription = ?  where Systemid="+nSystemID;
			try (PreparedStatement stmt = Conn.prepareStatement(query)) {
				stmt.setString(1, errMessage);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
				logger.error("Exception in UpdateDiscoveredNodes : " + e);
				PrintStacktrace(e);
				return status;
		}
		status = true;
		return status;
	 }
}
