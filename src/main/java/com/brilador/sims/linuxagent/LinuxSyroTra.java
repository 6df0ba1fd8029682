/*
 * Records the outcome of a patch job reported by an agent for one system into a MySQL
 * patch-management schema. UpdateLinuxPatchDetails is the entry point. It reads the system's OSID
 * from pm_mappedostype and updates the subscription flags. Then, by job type, it either rewrites
 * the stored scan (pm_scandetails, pm_patch_urls, pm_patch_dependencies) or applies per-patch
 * deploy results. GetPatchID finds or creates the pm_patchdetails row for a package name and
 * version, and UpdateLinuxPatchJobStatus writes the scan or deploy summary rows. GetLocalTime
 * reformats the job's UTC start time. Every method works on the Connection handed in by the
 * caller.
 */
package com.brilador.sims.linuxagent;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds no mutable state. The final int fields are job type ids and status codes shared by the
 * methods below.
 */
public class LinuxSyroTra {

    /**
     * These are constant variables (final with constant initializers), which is what lets
     * UpdateLinuxPatchJobStatus use them as switch case labels. Dropping final would stop the
     * switch from compiling.
     */
    final int LINUX_PATCH_SCAN = 10064;
    final int LINUX_PATCH_DEPLOY = 10065;
    /**
     * Deploy status values as stored. An agent status of 1 becomes 6 and any other value becomes
     * -6. The pm_deploysummary reconcile UPDATE in UpdateLinuxPatchDetails uses the same 6 and -6
     * as literals.
     */
    final int LINUX_PATCH_DEPLOY_IS_COMPLETED = 6;
    final int LINUX_PATCH_DEPLOY_IS_FAILED = -6;
    /**
     * Deploy updates only touch rows still at this status. Once a result moves a row to 6 or -6, a
     * repeated report for the same patch matches no row and changes nothing.
     */
    final int LINUX_DEPLOY_JOB_POSTED = 4;
    /**
     * Compared against the OSID read from pm_mappedostype. Only on a match is the TPPM lookup done
     * for a deploy result.
     */
    final int MAC_OS_TYPE = 8;
    /**
     * Text written to patch_jobdetails.Status for TPPM patches, chosen by whether the mapped
     * status is 6.
     */
    final String TPPM_DEPLOY_SUCCESS = "TPPM Patch Deploy Success";
    final String TPPM_DEPLOY_FAILED = "TPPM Patch Deploy Failed";              

    /**
     * Returns 1 or -1. It returns 1 when the details are null (after the OSID lookup, with nothing
     * written), for any deploy job whatever the per-patch outcomes, and for an unknown job type.
     * It returns -1 for a failed scan with an empty list, for an unknown OS, or after any
     * exception. MySQLConn must be non-null, because a statement is created before the null check
     * on the details.
     */
    public int UpdateLinuxPatchDetails(int nSystemID, LinuxPatchJobResult objPatchJobDetails, String strCustomerName, Connection MySQLConn, int nSiteID) {

        // Declared outside the try so the finally block can close them. pStmt is set back to null
        // after each explicit close, so the finally only acts on one still open.
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList<String> URL = null;
        ArrayList<Integer> urlid = null;
        PreparedStatement pStmt = null;

        try {

            // Starts at 1. Only the failed-scan and unknown-OS paths set it to -1.
            int nJobSuccess = 1;
            Discovery.logger.info("UpdateLinuxPatchDetails:: SystemID: " + nSystemID + " Length of PatchResultList: " + ((objPatchJobDetails == null || objPatchJobDetails.getVecPatchList() == null) ? 0 : objPatchJobDetails.getVecPatchList().size()));

            int nOSID = 0, nCount = 0;
            stmt = MySQLConn.createStatement();

            /*
            Look up the mapped os type of the system
             */
            String strSQL = String.format("SELECT OSID from pm_mappedostype WHERE Systemid = %d and SiteID = %d", nSystemID, nSiteID);

            // If no mapping row exists, nOSID stays 0, which leads to the unknown-OS branch once
            // the details are known to be non-null.
            rs = stmt.executeQuery(strSQL);
            if (rs.next()) {
                nOSID = rs.getInt("OSID");
            }
            rs.close();

            // Null details end the call here. No subscription, scan or job status row is written.
            if (objPatchJobDetails == null) {
                return nJobSuccess;
            }

            String strErrorMsg = "";
            // If the time cannot be parsed, GetLocalTime logs the error and returns an empty
            // string, which is passed on as the initiated time.
            String strInitiatedTime = GetLocalTime(objPatchJobDetails.getStrInitiatedTime());

            Discovery.logger.info("UpdateLinuxPatchDetails:: PatchJobTypeID: " + objPatchJobDetails.getnJobTypeID());

            /*
            process the objPatchJobDetails object
             */
            if (nOSID > 0) {
                /*
                update the subscription status in pm_mappedostype table
                 */
                if (objPatchJobDetails.getnIsSubscribed() == 1) {

                    strSQL = String.format("UPDATE pm_mappedostype SET InitFlag = 0, IsSubscribed = %d WHERE SiteID = %d AND SystemID = %d",
                            objPatchJobDetails.getnSubscriptionStatus(), nSiteID, nSystemID);

                } else {

                    strSQL = String.format("UPDATE pm_mappedostype SET InitFlag = 0, IsSubscribed = 0 WHERE SiteID = %d AND SystemID = %d", nSiteID, nSystemID);
                }

                stmt.executeUpdate(strSQL);

                /*
                Process patch scan details                
                 */
                if (objPatchJobDetails.getVecPatchList() != null) {

                    if (objPatchJobDetails.getVecPatchList().isEmpty()) {
                        Discovery.logger.info("UpdateLinuxPatchDetails:: No patche updates available");                        
                    }
                }
                if (objPatchJobDetails.getnJobTypeID() == LINUX_PATCH_SCAN) {

                    // A non-empty list replaces the stored scan. An empty or missing list is handled
                    // in the else branch below.
                    if (objPatchJobDetails.getVecPatchList() != null && objPatchJobDetails.getVecPatchList().size() != 0) {

                        /*
                        delete the previous patch scan details from pm_scandetails
                         */
                        Discovery.logger.info("UpdateLinuxPatchDetails:: Deleting the previous patchscan details, pm_patch_dependencies");
                    

                        // Both deletes run before any insert, so the stored scan rows and URL
                        // mappings for this system are replaced by the new report, not merged with
                        // it.
                        strSQL = String.format("DELETE FROM pm_scandetails WHERE SiteID = %d AND SystemID = %d", nSiteID, nSystemID);

                        stmt.execute(strSQL);

                        strSQL = String.format("DELETE FROM pm_patch_dependencies WHERE SiteID = %d AND SystemID = %d", nSiteID, nSystemID);

                        stmt.execute(strSQL);

                        /*
                        insert into pm_scandetails table if any patches available in the patchlist
                         */
                        strSQL = "INSERT INTO pm_scandetails (SiteID, SystemID, PatchID) VALUES";

                        if (objPatchJobDetails.getVecPatchList() != null) {

                            for (LinuxPatchDetails patchdetail : objPatchJobDetails.getVecPatchList()) {
                                
                                long lPatchID = 0;
                                // A fresh list for each patch, so url ids from one patch are never
                                // mapped to another.
                                urlid = new ArrayList<>();
                                // GetPatchID returns -1 on error and 0 if the row is still missing
                                // after its insert. Only positive ids are added to the scan rows
                                // and dependency mappings, but the patch's URLs are still stored
                                // either way.
                                lPatchID = GetPatchID(MySQLConn, patchdetail.getStrPatchName(), patchdetail.getStrPatchVersion(), nOSID, nSiteID, strCustomerName);
                                if (lPatchID > 0) {
                                    strSQL += String.format("(%d, %d, %d),", nSiteID, nSystemID, lPatchID);
                                }
                                URL = patchdetail.getListPatchDownLoadURL();
                                // A multi-row insert built only from URLs whose count at this site
                                // is zero. Parameters are bound later in the order siteid, url for
                                // each row.
                                String strSQLQuery = "INSERT INTO pm_patch_urls (siteid, package_url) VALUES ";
                                if (URL != null) {
                                    Discovery.logger.info("UpdateLinuxPatchDetails::URL is----" + URL);
                                    ArrayList<String> newURLs = new ArrayList<>();
                                    for (String strdata : URL) {
                                        String strSQLSelQuery = "SELECT COUNT(urlid) as Output FROM pm_patch_urls where package_url = ? and siteid = ?;";
                                        try (PreparedStatement selStmt = MySQLConn.prepareStatement(strSQLSelQuery)) {
                                            selStmt.setString(1, strdata);
                                            selStmt.setInt(2, nSiteID);
                                            try (ResultSet urlRs = selStmt.executeQuery()) {
                                                if (urlRs.next()) {
                                                    /*
                                                     insert the URL only if it is not already present in pm_patch_urls
                                                     */
                                                    if (urlRs.getInt("Output") <= 0) {
                                                        strSQLQuery += "(?, ?),";
                                                        newURLs.add(strdata);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The query ends with a comma only if at least one new URL was
                                    // found. Otherwise it still ends in "VALUES " and no insert is
                                    // run.
                                    if (strSQLQuery.endsWith(",")) {
                                        // Remove the trailing comma
                                        strSQLQuery = strSQLQuery.substring(0, strSQLQuery.length() - 1);                                        
                                        Discovery.logger.info(strSQLQuery);
                                        try (PreparedStatement insStmt = MySQLConn.prepareStatement(strSQLQuery)) {
                                            // Two new URLs give "(?, ?),(?, ?)", bound as 1=site,
                                            // 2=url1, 3=site, 4=url2. The order must match the
                                            // column list (siteid, package_url).
                                            int nParamIndex = 1;
                                            for (String strNewURL : newURLs) {
                                                insStmt.setInt(nParamIndex++, nSiteID);
                                                insStmt.setString(nParamIndex++, strNewURL);
                                            }
                                            insStmt.execute();
                                        }
                                    }      
                                    Discovery.logger.info("UpdateLinuxPatchDetails::URL successfully inserted in pm_patch_urls table");
                                } else {
                                    // This message survives only if no patch id is inserted
                                    // afterwards, because a successful scan insert below replaces
                                    // it with the success message.
                                    strErrorMsg = "No URL available currently";                                                                        
                                }
                                
                                 Discovery.logger.info("UpdateLinuxPatchDetails::Getting urlid from pm_patch_urls table");
                                 // Mapping needs both a positive patch id and a URL list. Ids are
                                 // looked up for every URL in the list, whether it was inserted
                                 // just now or was already stored.
                                 if (URL != null && lPatchID > 0) {
                                    for (String strdata : URL) {                                        
                                        // The lookup matches on package_url and siteid. Only the first
                                        // row per URL is used, and a URL with no row adds no id.
                                        strSQLQuery = "SELECT urlid as OutputValue FROM pm_patch_urls where package_url = ? and siteid = ?;";
                                        try (PreparedStatement selStmt = MySQLConn.prepareStatement(strSQLQuery)) {
                                            selStmt.setString(1, strdata);
                                            selStmt.setInt(2, nSiteID);
                                            try (ResultSet urlRs = selStmt.executeQuery()) {
                                                if(urlRs.next()) {
                                                    urlid.add(urlRs.getInt("OutputValue"));
                                                }
                                            }
                                        }
                                    }
                                    Discovery.logger.info("UpdateLinuxPatchDetails::Mapping urlid to pm_patch_dependencies table");
                                    strSQLQuery = "INSERT INTO pm_patch_dependencies (siteid, systemid, patchid, urlid) VALUES ";
                                    // For example, url ids 5 and 9 for patch 11 at site 3, system
                                    // 7 give "(3,7,11,5),(3,7,11,9)". Each element is an Integer,
                                    // which %d accepts.
                                    for (Object strdata : urlid) {
                                        strSQLQuery += String.format("(%d,%d,%d,%d),",nSiteID, nSystemID, lPatchID,strdata);
                                    }
                                     // If no url id was found, the query still ends in "VALUES "
                                     // and is skipped.
                                     if (strSQLQuery.endsWith(",")) {
                                        urlid.clear();
                                        strSQLQuery = strSQLQuery.substring(0, strSQLQuery.length() - 1);                                        
                                        Discovery.logger.info("insert query to pm_patch_dependencies table is===="+strSQLQuery);
                                        stmt.execute(strSQLQuery);                                                                                
                                        Discovery.logger.info("successfully mapped urlid to pm_patch_dependencies table"); 
                                    }                                             
                                 }                                                                
                            }

                            // Only runs if at least one positive patch id was appended. When it
                            // does, the job is marked successful and any earlier URL message is
                            // overwritten.
                            if (strSQL.endsWith(",")) {

                                // Remove the trailing comma
                                strSQL = strSQL.substring(0, strSQL.length() - 1);                                
                                stmt.execute(strSQL);
                                Discovery.logger.info("successfully inserted the patchscan details");
                                
                                nJobSuccess = 1;
                                strErrorMsg = "Job completed successfully";
                                
                            }
                        } else {
                            strErrorMsg = "No patch updates available currently";
                        }

                    } else {

                        // An empty or missing list with a scan result of -1 marks the job failed
                        // and keeps the stored scan. Any other value is treated as a clean scan
                        // with nothing pending, and the stored rows are cleared.
                        if (objPatchJobDetails.getnIsScanSuccess() == -1) {
                            strErrorMsg = "Patch Scan Job Failed";
                            nJobSuccess = -1;
                        } else {
                            strErrorMsg = "Job completed successfully";
                            nJobSuccess = 1;

                            strSQL = String.format("DELETE FROM pm_scandetails WHERE SiteID = %d AND SystemID = %d", nSiteID, nSystemID);

                            stmt.execute(strSQL);

                            strSQL = String.format("DELETE FROM pm_patch_dependencies WHERE SiteID = %d AND SystemID = %d", nSiteID, nSystemID);

                            stmt.execute(strSQL);
                            
                        }
                    }
                    /*
                    mark patches reported as deployed (status 6) as failed
                    if they are still listed in pm_scandetails
                    */
                    pStmt = MySQLConn.prepareStatement("UPDATE pm_deploysummary pds INNER JOIN pm_scandetails ps ON pds.siteid = ps.siteid "
                            + "AND pds.systemid = ps.systemid AND pds.patchid = ps.patchid SET pds.deploystatus = -6, pds.deployresult = 'Unknown error.' "
                            + "WHERE pds.siteid = ? AND pds.systemid = ? AND pds.deploystatus= 6;");

                    pStmt.setInt(1, nSiteID);
                    pStmt.setInt(2, nSystemID);

                    pStmt.executeUpdate();
                    pStmt.close();
                    pStmt = null;            

                    /*
                    update job status    
                     */
                    UpdateLinuxPatchJobStatus(MySQLConn, nSystemID, LINUX_PATCH_SCAN, 0, nJobSuccess, strInitiatedTime, strErrorMsg, nSiteID, strCustomerName);

                } else if (objPatchJobDetails.getnJobTypeID() == LINUX_PATCH_DEPLOY) {

                    // Per-patch results only affect the rows written for each patch. The returned
                    // value stays 1.
                    nJobSuccess = 1;

                    int nDeployStatus = 1;
                    if (objPatchJobDetails.getVecPatchList() != null) {

                        for (LinuxPatchDetails patchdetail : objPatchJobDetails.getVecPatchList()) {

                            // The patch id comes straight from the agent's report. It is not
                            // resolved through GetPatchID as in the scan path.
                            long lPatchID = patchdetail.getlPatchID();
                            // Reset for each patch so one patch's error text does not carry over
                            // to the next. The status is passed on unchanged and mapped to 6 or -6
                            // in UpdateLinuxPatchJobStatus.
                            strErrorMsg = "patch deploy completed successfully.";

                            nDeployStatus = patchdetail.getnDeployStatus();

                            if (nDeployStatus == -1) {
                                strErrorMsg = patchdetail.getStrDeployErrorDesc();
                            }

                            UpdateLinuxPatchJobStatus(MySQLConn, nSystemID, LINUX_PATCH_DEPLOY, lPatchID, nDeployStatus, strInitiatedTime, strErrorMsg, nSiteID, strCustomerName);
                        }

                    } else {

                        Discovery.logger.info("UpdateLinuxPatchDetails:: No patches available to update deploy status");
                    }
                    /*
                    mark patches reported as deployed (status 6) as failed
                    if they are still listed in pm_scandetails
                    */
                    pStmt = MySQLConn.prepareStatement("UPDATE pm_deploysummary pds INNER JOIN pm_scandetails ps ON pds.siteid = ps.siteid "
                            + "AND pds.systemid = ps.systemid AND pds.patchid = ps.patchid SET pds.deploystatus = -6, pds.deployresult = 'Unknown error.' "
                            + "WHERE pds.siteid = ? AND pds.systemid = ? AND pds.deploystatus= 6;");

                    pStmt.setInt(1, nSiteID);
                    pStmt.setInt(2, nSystemID);

                    pStmt.executeUpdate();
                    pStmt.close();
                    pStmt = null;

                } else {

                    // Only logged. The subscription update above has already run, and the method
                    // still returns 1.
                    Discovery.logger.error("UpdateLinuxPatchDetails:: Unknown JobTypeID found");
                }

                return nJobSuccess;
            }

            /*
            Unknown os found 
            update the job status            
             */
            Discovery.logger.info("UpdateLinuxPatchDetails:: Unknown os");

            // Reached when no OSID greater than 0 was found. The job status is written under the
            // reported job type with patch id 0, so a scan job records -1 in pm_scansummary and a
            // deploy job targets the PatchID 0 row.
            nJobSuccess = -1;
            strErrorMsg = "Unknown os flavour";

            UpdateLinuxPatchJobStatus(MySQLConn, nSystemID, objPatchJobDetails.getnJobTypeID(), 0, nJobSuccess, strInitiatedTime, strErrorMsg, nSiteID, strCustomerName);

            return nJobSuccess;

        } catch (Exception exe) {
            // Logs and falls through to return -1. Statements that already ran are not undone
            // here.
            Discovery.logger.error("UpdateLinuxPatchDetails:: Exception caught, description: " + exe.getMessage(), exe);
        } finally {
            //close all MySQL db components
            DBConnection.closeStatement(pStmt);
           DBConnection.closeAll(null, rs, stmt);
        }

        return -1;
    }

    /**
     * Looks the patch up by site, OSID, package name and version. If it is missing, the method
     * inserts it and reads it back with the same query. Returns the first matching PatchID, 0 if
     * the read-back finds no row, or -1 on any exception.
     */
    long GetPatchID(Connection MySQLConn, String strPatchName, String strPatchVersion, int nOSID, int nSiteID, String strCustomerName) {

        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            long lPatchID = 0;
            String strSQL = "SELECT PatchID AS OutputValue FROM pm_patchdetails WHERE SiteID = ? AND OSID = ? AND PackageName = ? AND Version = ?";
            pStmt = MySQLConn.prepareStatement(strSQL);
            pStmt.setInt(1, nSiteID);
            pStmt.setInt(2, nOSID);
            pStmt.setString(3, strPatchName);
            pStmt.setString(4, strPatchVersion);

            rs = pStmt.executeQuery();

            if (rs.next()) {
                lPatchID = rs.getLong("OutputValue");
                rs.close();
            } else {

                rs.close();
                // Closed before pStmt is reassigned, because the finally block only closes the
                // statement pStmt holds last.
                pStmt.close();
                pStmt = MySQLConn.prepareStatement("INSERT INTO pm_patchdetails (SiteID, OSID, PackageName, Version) VALUES (?, ?, ?, ?);");
                pStmt.setInt(1, nSiteID);
                pStmt.setInt(2, nOSID);
                pStmt.setString(3, strPatchName);
                pStmt.setString(4, strPatchVersion);
                pStmt.executeUpdate();
                pStmt.close();

                // The id is fetched by re-running the lookup query rather than by reading
                // generated keys, so the four key values must match exactly what was inserted.
                pStmt = MySQLConn.prepareStatement(strSQL);
                pStmt.setInt(1, nSiteID);
                pStmt.setInt(2, nOSID);
                pStmt.setString(3, strPatchName);
                pStmt.setString(4, strPatchVersion);
                rs = pStmt.executeQuery();

                if (rs.next()) {
                    lPatchID = rs.getLong("OutputValue");
                }
                rs.close();
            }

            return lPatchID;

        } catch (Exception exe) {
            Discovery.logger.error("GetPatchID::Exception caught,description: " + exe.getMessage(), exe);
        } finally {
            //close all MySQL db components
            DBConnection.closeAll(null, rs, pStmt);
        }

        return -1;
    }

    /**
     * Writes the summary row for a scan or a single deploy result. Only SQLException is caught
     * here, so other runtime exceptions reach the caller, where UpdateLinuxPatchDetails catches
     * them. For scans, nStatus is expected to be 1 or -1.
     */
    void UpdateLinuxPatchJobStatus(Connection MySQLConn, int nSystemID, int nJobTypeID, long lPatchID, int nStatus, String strInitiatedTime, String strErrorMsg, int nSiteID, String strCustomerName) {
        try {

            int nMissingPatches = 0, nOSID = 0, nIsTPPM = 0;
            switch (nJobTypeID) {

                case LINUX_PATCH_SCAN:
                    //get missing patch count
                    try (PreparedStatement pStmt = MySQLConn.prepareStatement("SELECT count(PatchID) AS OutputValue FROM pm_scandetails WHERE SiteID = ? AND SystemID = ? AND IsInstalled = 0;")) {
                        pStmt.setInt(1, nSiteID);
                        pStmt.setInt(2, nSystemID);
                        try (ResultSet rs = pStmt.executeQuery()) {
                            if (rs.next()) {
                                nMissingPatches = rs.getInt("OutputValue");
                            }
                        }
                    }

                    // Both branches store the numeric status in ScanResult and the message text in
                    // ScanStatus. Only a status of 1 also stamps LastSuccessfulScanTime, so a
                    // failed scan keeps the previous successful time.
                    if (nStatus == 1) {
                        //Result(1-success, -1-failed)	“Job completed successfully” or “Patch Scan Job Failed”
                        try (PreparedStatement pStmt = MySQLConn.prepareStatement("update pm_scansummary set ScanResult = ?, ScanStatus = ?, ScanInitiatedTime = ?, LastScannedTime = now(), LastSuccessfulScanTime = now(),MissingPatches = ? where SiteID = ? and SystemID = ?;")) {
                            pStmt.setInt(1, nStatus);
                            pStmt.setString(2, strErrorMsg);
                            pStmt.setString(3, strInitiatedTime);
                            pStmt.setInt(4, nMissingPatches);
                            pStmt.setInt(5, nSiteID);
                            pStmt.setInt(6, nSystemID);
                            pStmt.executeUpdate();
                        }
                    } else {
                        //Result(1-success, -1-failed)	“Job completed successfully” or “Patch Scan Job Failed”
                        try (PreparedStatement pStmt = MySQLConn.prepareStatement("update pm_scansummary set ScanResult = ?, ScanStatus = ?, ScanInitiatedTime = ?, LastScannedTime = now(), MissingPatches = ? where SiteID = ? and SystemID = ?;")) {
                            pStmt.setInt(1, nStatus);
                            pStmt.setString(2, strErrorMsg);
                            pStmt.setString(3, strInitiatedTime);
                            pStmt.setInt(4, nMissingPatches);
                            pStmt.setInt(5, nSiteID);
                            pStmt.setInt(6, nSystemID);
                            pStmt.executeUpdate();
                        }
                    }

                    break;

                case LINUX_PATCH_DEPLOY:

                    // 1 becomes 6, and every other value, including -1 and 0, becomes -6. From
                    // here on nStatus holds the stored code, which is what the TPPM message choice
                    // below tests.
                    nStatus = (nStatus == 1) ? LINUX_PATCH_DEPLOY_IS_COMPLETED : LINUX_PATCH_DEPLOY_IS_FAILED;

                    // OSID is read again here, independently of the caller's lookup.
                    try (PreparedStatement pStmt = MySQLConn.prepareStatement("SELECT OSID from pm_mappedostype WHERE Systemid = ? and SiteID = ?;")) {
                        pStmt.setInt(1, nSystemID);
                        pStmt.setInt(2, nSiteID);
                        try (ResultSet rs = pStmt.executeQuery()) {
                            if (rs.next()) {
                                nOSID = rs.getInt("OSID");
                            }
                        }
                    }
                    //
                    // if os is mac: check TPPM patch or not
                    // if TPPM patch: update to patch_jobdetails
                    // else: update to pm_deploysummary
                    //
                    if (nOSID == MAC_OS_TYPE) {
                        // Reads istppm from the first joined patch_details/patch_report row for
                        // this patch and system. If there is no row, nIsTPPM stays 0 and the
                        // pm_deploysummary path is used.
                        try (PreparedStatement pStmt = MySQLConn.prepareStatement("select istppm from patch_details pd inner join patch_report pr "
                                + "on pd.SiteID = pr.SiteID and pd.PatchID = pr.PatchID where pd.PatchID = ? "
                                + "and pd.SiteID = ? and pr.SystemID = ?;")) {
                            pStmt.setLong(1, lPatchID);
                            pStmt.setInt(2, nSiteID);
                            pStmt.setInt(3, nSystemID);
                            try (ResultSet rs = pStmt.executeQuery()) {
                                if (rs.next()) {
                                    nIsTPPM = rs.getInt("istppm");
                                }
                            }
                        }

                    }
                    
                    // TPPM results go to patch_jobdetails. Both paths only update rows still at
                    // the posted status (4).
                    if (nIsTPPM == 1) {
                        try (PreparedStatement pStmt = MySQLConn.prepareStatement("update patch_jobdetails set InternalStatus = ?, Status = ?, "
                                + "InitiatedTime = ?, CompletionTime = now() where SiteID = ? and SystemID = ? and "
                                + "InternalStatus = ? and PatchID = ?;")) {

                            pStmt.setInt(1, nStatus);                        
                            pStmt.setString(2, (nStatus == LINUX_PATCH_DEPLOY_IS_COMPLETED) ? TPPM_DEPLOY_SUCCESS : TPPM_DEPLOY_FAILED);
                            pStmt.setString(3, strInitiatedTime);
                            pStmt.setInt(4, nSiteID);
                            pStmt.setInt(5, nSystemID);
                            pStmt.setInt(6, LINUX_DEPLOY_JOB_POSTED);
                            pStmt.setLong(7, lPatchID);

                            pStmt.executeUpdate();
                        }
                        
                        // Only a successful TPPM deploy removes the patch from patch_scan and
                        // marks it installed in patch_report. A failure leaves both tables
                        // unchanged.
                        if (nStatus == LINUX_PATCH_DEPLOY_IS_COMPLETED) {
                            try (PreparedStatement pStmt = MySQLConn.prepareStatement("delete from patch_scan where patchid = ? and systemid = ? and siteid = ?;")) {
                                pStmt.setLong(1, lPatchID);
                                pStmt.setInt(2, nSystemID);
                                pStmt.setInt(3, nSiteID);
                                pStmt.executeUpdate();
                            }
                            
                            try (PreparedStatement pStmt = MySQLConn.prepareStatement("update patch_report set installed = 1 where systemid = ? and patchid = ? and siteid =?;")) {
                                pStmt.setInt(1, nSystemID);
                                pStmt.setLong(2, lPatchID);
                                pStmt.setInt(3, nSiteID);
                                pStmt.executeUpdate();
                            }
                        }
                    } else {
                        // RetryCount goes up on every applied result, success or failure. The
                        // message text is stored in DeployResult.
                        try (PreparedStatement pStmt = MySQLConn.prepareStatement("update pm_deploysummary set DeployStatus = ?, DeployResult = ?, RetryCount = RetryCount + 1, "
                                + "DeployInitiatedTime = ?, DeployCompletionTime = now() where SiteID = ? and SystemID = ? and "
                                + "DeployStatus = ? and PatchID = ?;")) {
                            pStmt.setInt(1, nStatus);
                            pStmt.setString(2, strErrorMsg);
                            pStmt.setString(3, strInitiatedTime);
                            pStmt.setInt(4, nSiteID);
                            pStmt.setInt(5, nSystemID);
                            pStmt.setInt(6, LINUX_DEPLOY_JOB_POSTED);
                            pStmt.setLong(7, lPatchID);

                            pStmt.executeUpdate();
                        }
                    }                  

                    break;

                default:
                    // Reached from the unknown-OS path of UpdateLinuxPatchDetails when the
                    // reported job type is neither scan nor deploy.
                    Discovery.logger.error("UpdateLinuxPatchJobStatus:: Unknown jobtypeid");
                    break;
            }
        } catch (SQLException exe) {
            Discovery.logger.error("UpdateLinuxPatchJobStatus:: Exception caught:: " + exe.getMessage(), exe);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC and formats it in the JVM's default time zone. With a
     * default zone of UTC+2, for example, 10:00:00 UTC becomes 12:00:00. A null or unparseable
     * input is logged and gives an empty string.
     */
    String GetLocalTime(String UTC_TimePeriod) {

        String LocalTime = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = formatter.parse(UTC_TimePeriod);

            // No time zone is set on this formatter, so it uses the default zone. That is what
            // turns the UTC instant into local time.
            LocalTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        } catch (Exception ex) {
            Discovery.logger.error("Exception in GetLocalTime :: " + ex.getMessage(), ex);
        }

        return LocalTime;
    }
}
