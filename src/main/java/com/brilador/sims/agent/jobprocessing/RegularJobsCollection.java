/*
 * Rebuilds two shared static maps from the agent database. The first maps a credential profile id
 * to a DatabaseQueryConfig holding connection settings; the second maps an agent system id to the
 * set of credential profile ids that apply to it. UpdateDatabaseQueryMap first drains the queued
 * delete statements and clears both maps, then walks each database profile of the current site.
 * For each profile it reads the credential ids and loads each one's settings once. It then
 * resolves the profile's hosts to system ids through a stored procedure and merges the credential
 * ids into each system's set.
 */
package com.brilador.sims.agent.jobprocessing;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the database credential configuration used by database query jobs:
 * credential profile details and the credential profiles mapped to each agent system.
 */
public class RegularJobsCollection {

    // this list contains pending delete queries to be executed
    public static List<String> DeleteQueryList = Collections.synchronizedList(new ArrayList<String>());

    // this map contains credential profile related details
    public static Map CredentialInfoMap = Collections.synchronizedMap(new HashMap());

    // this map contains host related details
    public static Map HostToCredentialMap = Collections.synchronizedMap(new HashMap());

    // inventory table id of database profiles
    public static final int DATABASE_INVENTORY_TABLE_ID = 34;

    // column id of credential profile
    public static final int DB_CREDENTIAL_PROFILE_COLUMN_ID = 237;

    // column id of host profile
    public static final int DB_HOST_PROFILE_COLUMN_ID = 238;

    // poller id of oracle
    public static final int POLLERID_ORACLE = 19;

    // poller id of mssql
    public static final int POLLERID_MSSQL = 18;

    // default port of oracle
    public static final int ORACLE_DEFAULT_PORT = 1521;

    // default port of mssql
    public static final int MSSQL_DEFAULT_PORT = 1433;


    /**
     * executes pending delete queries and rebuilds the credential and host to credential maps
     *
     * @param conn connection object
     */
    public static void UpdateDatabaseQueryMap(Connection conn) {
        // These are declared outside the try so the finally block can close whatever was opened.
        // stmt1 serves the deletes and the outer profile loop, and stmt2 runs every nested query,
        // because a new query on stmt1 would close rs1 while it is still being walked.
        Statement stmt1 = null;
        Statement stmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        try {
            stmt1 = conn.createStatement();
            stmt2 = conn.createStatement();

            String strQuery;

            // Queued deletes run before the maps are rebuilt, so rows they remove are not read
            // back. An entry is removed just before it executes; if one throws, it is dropped
            // and the entries behind it stay queued for the next call.
            while ((DeleteQueryList).size() > 0) {
                strQuery = DeleteQueryList.remove(0);
                stmt1.execute(strQuery);
            }

            // Both maps are emptied before any row is read and then refilled in place, so another
            // thread reading them during this call can see them empty or partly filled; each
            // single get or put is still synchronized.
            if (CredentialInfoMap.size() > 0) {
                CredentialInfoMap.clear();
            }

            if (HostToCredentialMap.size() > 0) {
                HostToCredentialMap.clear();
            }

            // Yields one row per database profile of this site; each profile is handled in turn,
            // but all of them add into the same two maps.
            rs1 = stmt1.executeQuery("select profileid as db_profile_ids  from imsprofilemaster where siteid=" + DBConnection.nSiteID + " and tableID=" + DATABASE_INVENTORY_TABLE_ID);

            while (rs1.next()) {
                int nProfileID;
                nProfileID = rs1.getInt("db_profile_ids");

                // group_concat folds every credential value of this profile into one
                // comma-separated string, so this returns one row whose value is null when nothing
                // matches.
                rs2 = stmt2.executeQuery("select group_concat(profilevalues) as credential_profile_list from imsprofilevalues where siteid=" + DBConnection.nSiteID + " and profileid=" + nProfileID + " and columnid=" + DB_CREDENTIAL_PROFILE_COLUMN_ID);

                if (rs2.next()) {
                    String strCredentialProfile = rs2.getString("credential_profile_list");
                    int nCredentialProfileID;

                    // New Set is created for each ProfileID
                    Set setCredentials = new HashSet();

                    // A null or empty list skips both the credential loading and the host mapping
                    // for this profile.
                    if (strCredentialProfile != null && strCredentialProfile.length() > 0) {
                        // Each piece must parse as an int; a non-numeric piece throws, and the
                        // catch below then ends the whole rebuild. Example: "5,9,5" yields the set
                        // {5, 9}, and profile 5 is loaded only once if its first load produced a
                        // valid type.
                        String[] strCredentialArray = strCredentialProfile.split(",");
                        for (int nIndex1 = 0; nIndex1 < strCredentialArray.length; nIndex1++) {
                            nCredentialProfileID = Integer.parseInt(strCredentialArray[nIndex1]);
                            setCredentials.add(nCredentialProfileID);

                            // Settings are read once per credential id across all profiles in this
                            // call, so a later profile that lists the same id reuses the stored
                            // object.
                            if (!CredentialInfoMap.containsKey(nCredentialProfileID)) {
                                boolean bPollerIDObtained = false;
                                DatabaseQueryConfig objDBQuery = new DatabaseQueryConfig();

                                // The credential list was already copied into a String, so the
                                // result set holding it can be closed before stmt2 is reused.
                                if (rs2 != null) {
                                    rs2.close();
                                    rs2 = null;
                                }
                                rs2 = stmt2.executeQuery("select pollerid,pollerconfigid,profilevalues from application_profilevalues where siteid=" + DBConnection.nSiteID + " and profileid=" + nCredentialProfileID);

                                while (rs2.next()) {
                                    // Only the first row's poller id fixes the database type. If
                                    // it equals neither the MSSQL nor the Oracle constant, no type
                                    // is set and no later row matches either branch below.
                                    if (!bPollerIDObtained) {
                                        if (rs2.getInt("pollerid") == POLLERID_MSSQL)
                                            objDBQuery.setnDBType(ConfigurationPullPopulation.DB_TYPE_MSSQL);
                                        else if (rs2.getInt("pollerid") == POLLERID_ORACLE)
                                            objDBQuery.setnDBType(ConfigurationPullPopulation.DB_TYPE_ORACLE);
                                        bPollerIDObtained = true;
                                    }

                                    int nPollerConfigID = rs2.getInt("pollerconfigid");

                                    // Each row carries one setting, chosen by its pollerconfigid;
                                    // ids not listed in a switch are ignored.
                                    if (objDBQuery.getnDBType() == ConfigurationPullPopulation.DB_TYPE_ORACLE) // ORACLE
                                    {
                                        switch (nPollerConfigID) {
                                            case ConfigurationPullPopulation.ORACLE_PORT: // Port
                                                int nPort = rs2.getInt("profilevalues");
                                                // getInt returns 0 for both a zero and a SQL NULL
                                                // value, and either one falls back to the default;
                                                // for example 0 becomes 1521, while 1522 stays 1522.
                                                objDBQuery.setnPort(nPort == 0 ? ORACLE_DEFAULT_PORT : nPort);
                                                break;
                                            case ConfigurationPullPopulation.ORACLE_USERNAME: // Username
                                                objDBQuery.setStrUsername(rs2.getString("profilevalues"));
                                                break;
                                            case ConfigurationPullPopulation.ORACLE_PASSWORD: // Password
                                                objDBQuery.setStrPassword(rs2.getString("profilevalues"));
                                                break;
                                            case ConfigurationPullPopulation.ORACLE_SERVICE_NAME: // Service name
                                                // Service name and SID share one instance field.
                                                // Whichever row arrives first while the field is
                                                // empty wins, setting the flag to 1 for a service
                                                // name or 0 for a SID, and the other row is ignored.
                                                if (objDBQuery.getStrInstance().length() == 0) {
                                                    objDBQuery.setStrInstance(rs2.getString("profilevalues"));
                                                    objDBQuery.setnIsServiceName(1);
                                                }
                                                break;
                                            case ConfigurationPullPopulation.ORACLE_SID: // SID
                                                if (objDBQuery.getStrInstance().length() == 0) {
                                                    objDBQuery.setStrInstance(rs2.getString("profilevalues"));
                                                    objDBQuery.setnIsServiceName(0);
                                                }
                                                break;
                                        }
                                    } else if (objDBQuery.getnDBType() == ConfigurationPullPopulation.DB_TYPE_MSSQL) // MSSQL
                                    {
                                        switch (nPollerConfigID) {
                                            case ConfigurationPullPopulation.MSSQL_PORT: // Port
                                                int nPort = rs2.getInt("profilevalues");
                                                // Uses the same zero fallback as Oracle: 0 or NULL
                                                // becomes 1433.
                                                objDBQuery.setnPort(nPort == 0 ? MSSQL_DEFAULT_PORT : nPort);
                                                break;
                                            case ConfigurationPullPopulation.MSSQL_USERNAME: // Username
                                                objDBQuery.setStrUsername(rs2.getString("profilevalues"));
                                                break;
                                            case ConfigurationPullPopulation.MSSQL_PASSWORD: // Password
                                                objDBQuery.setStrPassword(rs2.getString("profilevalues"));
                                                break;
                                            case ConfigurationPullPopulation.MSSQL_WINDOWS_AUTH: // AuthenticationType
                                                objDBQuery.setnAuthenticationType(rs2.getInt("profilevalues"));
                                                break;
                                            case ConfigurationPullPopulation.MSSQL_DOMAINNAME: // Domain
                                                objDBQuery.setStrDomain(rs2.getString("profilevalues"));
                                                break;
                                            case ConfigurationPullPopulation.MSSQL_SCHEMANAME: // SchemaName
                                                objDBQuery.setStrSchemaName(rs2.getString("profilevalues"));
                                                break;
                                        }
                                    }
                                }

                                // An object whose type still equals the invalid value is not
                                // stored, so the same credential id is queried again if it appears
                                // later.
                                if (objDBQuery.getnDBType() != ConfigurationPullPopulation.DB_TYPE_INVALID) // CREDENTIAL ID should be added to Map only if Details are fetched properly
                                    CredentialInfoMap.put(new Integer(nCredentialProfileID), objDBQuery);
                            }
                        }
                        // This tests the whole map, not only this profile's ids, so host lookup
                        // also runs when only an earlier profile stored a credential.
                        if (CredentialInfoMap.size() > 0) {
                            if (rs2 != null) {
                                rs2.close();
                                rs2 = null;
                            }

                            // distinct removes repeated host values before they are passed to the
                            // stored procedure as one quoted, comma-separated string.
                            rs2 = stmt2.executeQuery("select group_concat(distinct profilevalues) as host_profile_list from imsprofilevalues where siteid=" + DBConnection.nSiteID + " and profileid=" + nProfileID + " and columnid=" + DB_HOST_PROFILE_COLUMN_ID);

                            if (rs2.next()) {
                                String strHostProfile = rs2.getString("host_profile_list");

                                if (strHostProfile != null && strHostProfile.length() > 0) {
                                    // The session variable is cleared first so the select below
                                    // cannot read a value left on this connection by an earlier
                                    // call; the procedure writes its output into that variable.
                                    stmt2.execute("set @db_configured_systems = null");
                                    stmt2.execute("CALL GetSystembasedschedularid(4," + DBConnection.nSiteID + ",'" + strHostProfile + "',0,'1,4',@db_configured_systems);");

                                    if (rs2 != null) {
                                        rs2.close();
                                        rs2 = null;
                                    }
                                    rs2 = stmt2.executeQuery("Select @db_configured_systems as db_configured_systems;");

                                    if (rs2.next()) {
                                        String strSystems = rs2.getString("db_configured_systems");

                                        // A null or empty system list skips the mapping, but the
                                        // emptiness check on the host map below still runs.
                                        if (strSystems != null && strSystems.length() > 0) {
                                            if (rs2 != null) {
                                                rs2.close();
                                                rs2 = null;
                                            }
                                            // Only systems of this site that are in the returned
                                            // list and have managenode=1 and isvpnclient=1 are
                                            // mapped.
                                            rs2 = stmt2.executeQuery("Select systemid as agent_system_id from inventorymaster where siteid=" + DBConnection.nSiteID + " and SystemID in (" + strSystems + ") and managenode=1 and isvpnclient=1");
                                            Set setOldCredential;

                                            while (rs2.next()) {
                                                int nSystemID;
                                                nSystemID = Integer.parseInt(rs2.getString("agent_system_id"));

                                                // Keys are boxed Integers, so the int lookup matches
                                                // by value. A new system gets its own copy of this
                                                // profile's set, and an existing one gets the union;
                                                // for example, system 7 holding {5} followed by a
                                                // profile with {5, 9} ends with {5, 9}.
                                                if (!HostToCredentialMap.containsKey(nSystemID)) {
                                                    // each system gets its own copy so later merges stay per system
                                                    HostToCredentialMap.put(new Integer(nSystemID), new HashSet(setCredentials));
                                                } else {
                                                    setOldCredential = (Set) HostToCredentialMap.get(nSystemID);
                                                    Iterator itrSet = setCredentials.iterator();

                                                    while (itrSet.hasNext()) {
                                                        nCredentialProfileID = (Integer) itrSet.next();
                                                        if (!setOldCredential.contains(nCredentialProfileID))
                                                            setOldCredential.add(nCredentialProfileID);
                                                    }

                                                    // Removing and then putting back the same set leaves
                                                    // the merged object stored under the same key.
                                                    HostToCredentialMap.remove(nSystemID);
                                                    HostToCredentialMap.put(new Integer(nSystemID), setOldCredential);
                                                }
                                            }
                                        }

                                        // If no system has been mapped so far, every credential
                                        // stored up to now is discarded, and later profiles refill
                                        // the credential map from empty.
                                        if (HostToCredentialMap.isEmpty())
                                            CredentialInfoMap.clear();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a failed delete or an unparsable id, stops the rebuild here
            // and leaves both maps holding whatever was added before it.
            Discovery.logger.error("SMDataPopulate::UpdateDatabaseQueryMap:: Exception caught:" + ex.getMessage(), ex);
        } finally {
            // Both result set and statement pairs are closed here even after an exception; conn is
            // not passed in, so it stays with the caller.
            DBConnection.closeAll(null, rs1, stmt1);
            DBConnection.closeAll(null, rs2, stmt2);
        }
    }
}
