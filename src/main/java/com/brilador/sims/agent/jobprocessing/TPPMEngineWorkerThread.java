/*
 * Runs one pass of the third-party patch scan for a site. It reads pending scan jobs from the job
 * tables and marks them started. It then matches each system's installed software to mapped
 * package names and asks the Chocolatey feed (Windows systems) or the Homebrew cask API (Mac
 * systems) for the latest release. Finally it writes patch, download and per-system report rows
 * and marks the jobs successful. Data passes between these phases through static concurrent maps:
 * systems queued per customer, then package keys mapped to the systems holding them, then package
 * keys mapped to fetched details. A static in-progress flag, taken through a synchronized claim,
 * lets only one worker at a time get past the job query, and run() expects the connection, site
 * and customer to be set first and hands the connection to DBConnection.closeConnection in its
 * finally block.
 */
package com.brilador.sims.agent.jobprocessing;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.base64util.Base64;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.syrotra.ThirdPartySoftwareDetails;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Worker whose run() performs the whole scan. The private helpers rely on the instance's
 * connection and siteId, while the package maps and the scan flag are static and shared by every
 * instance.
 */
public class TPPMEngineWorkerThread extends WorkerParameters {

    /**
     * Used in log messages and as the key under which run() queues systems in TPPMSystemsMap.
     */
    private String customerName = "ims";
    /**
     * Key that run() writes to WorkerThreadLauncher.ThreadRunningStatusMap with value 0 when it
     * finishes, whatever the outcome.
     */
    private String threadName = "ims";
    private int siteId = 1;
    /**
     * Supplied through setConnection before run(); every query in the class uses it. run() passes
     * it to DBConnection.closeConnection when done, so a connection must be set again before the
     * object runs a second time.
     */
    private Connection conn = null;

    private int nModulo = -1;
    private int nRemainder = -1;
    /**
     * -1 when no scan is running, 1 while one worker owns the scan. Static and volatile so all
     * instances see the same value. claimScan switches it from -1 to 1 under the class lock, and
     * only the owner sets it back to -1 in run()'s finally block.
     */
    private static volatile int nScanInProgress = -1;
    /**
     * True until the pending TPPM jobs have been reset after a service restart
     */
    private boolean bServiceRestarted = true;
    /**
     * Job type id reset by the restart step. The job query matches this id and 10064, each allowed
     * only by its own scheduler parameter.
     */
    public static final int TPPM_PATCH_SCAN = 10027;
    public static final int STATUS_OK = 200;
    /**
     * Number of uncached Chocolatey lookups GetLatestWindowsSoftwareDetails allows before it
     * resets the shared counter in TPPMEngine and sleeps for 60 seconds.
     */
    public static final int MAX_HIT_COUNT = 20;
    /**
     * System-type codes compared with nType. The job query yields 0 when
     * inventorymaster.datacollectiontype is 1 and 1 otherwise, so the same value picks both the
     * software query filter and the remote catalog.
     */
    public static final int WINDOWS_MACHINE = 0;
    public static final int MAC_MACHINE = 1;
    /**
     * Architecture markers carried in Windows package keys. The string form is compared with the
     * split key and the int form with Integer.parseInt results; they also tell getSizeFromHeader
     * which size slot to fill.
     */
    public static final String URL32 = "32";
    public static final String URL64 = "64";
    public static final int URLI32 = 32;
    public static final int URLI64 = 64;
    /**
     * Fallback User-Agent sent by URLValidator and getSizeFromHeader when configsettings has no
     * HTTP_USERAGENT_HEADER value or an empty one.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.74 Safari/537.36 Edg/79.0.309.4";

    /**
     * Customer name to the systems queued by run(). Each inner list holds one string of the form
     * scheduler$$SAPP$$system$$SAPP$$type, for example "7$$SAPP$$42$$SAPP$$0".
     */
    public static Map<String, ArrayList<ArrayList<String>>> TPPMSystemsMap = new ConcurrentHashMap<>();
    /**
     * Windows package key name$$TPPM$$architecture$$TPPM$$installedVersion to the systems holding
     * it, each as system$$SAPP$$scheduler. GetUniqueSoftwaresForSystemID fills it, and run()
     * removes entries as each package is written.
     */
    public static Map<String, ArrayList<String>> TPPMWindowsSystemsToSoftwareMap = new ConcurrentHashMap<>();
    /**
     * Windows package key to the fetched latest-release details. Holds only packages that passed
     * the URL, title, version and error filters in ScanForThirdPartySoftwares.
     */
    public static Map<String, ThirdPartySoftwareDetails> TPPMWindowsPackageDetailsMap = new ConcurrentHashMap<>();
    /**
     * Mac counterpart of the Windows system map; keys are name$$TPPM$$installedVersion with no
     * architecture part.
     */
    public static Map<String, ArrayList<String>> TPPMMacSystemsToSoftwareMap = new ConcurrentHashMap<>();
    /**
     * Mac package key to details from the cask API. Entries flagged with a connectivity issue are
     * stored too, and run() skips them.
     */
    public static Map<String, ThirdPartySoftwareDetails> TPPMMacPackageDetailsMap = new ConcurrentHashMap<>();
    /**
     * Error texts set on a details object and compared case-insensitively in
     * ScanForThirdPartySoftwares to drop packages that need no patch or are not approved.
     */
    public static String strSameVersionErrorDesc = "Both chocolatey and target machine version are same";
    public static String strPackageNotApprovedErrorDesc = "Package is not approved from chocolatey";

    /**
     * Divisor that turns byte counts into kilobytes with integer division; 2,097,152 bytes becomes
     * 2048.
     */
    private static final int BYTE_SIZE = 1024;
    /**
     * Shared RestTemplate for cask lookups, created lazily by getMacRestTemplate and reused by
     * every instance.
     */
    private static RestTemplate macRestTemplate = null;

    public void setCustomer(String customerName) {
        this.customerName = customerName;
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    /**
     * Site id bound into every query and update, so all rows read or written belong to this site.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setnModulo(int nModulo) {
        this.nModulo = nModulo;
    }

    public void setnRemainder(int nRemainder) {
        this.nRemainder = nRemainder;
    }

    /**
     * Drives the scan in order. It resets stuck jobs once, claims the scan flag, queues pending
     * systems and marks them started, and runs the lookups. It then writes patch rows per package
     * and system, and marks the touched jobs and summaries successful. The finally block runs even
     * after the early returns.
     */
    public void run() {

        Discovery.logger.info("TPPMEngineWorkerThread started for customer :: " + customerName);

        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;

        int nSystemID = 0;
        int nSchedulerID = 0;
        int nSystemType = 0;
        boolean bScanOwner = false;

        try {

            // Returning here still runs the finally block, so the status map is updated and the
            // connection is released even when nothing is scanned.
            if (DBConnection.nProbeID != 1) {
                Discovery.logger.info("TPPM job is applicable only for application server");
                return;
            }

            
            // bServiceRestarted is an instance field, so this reset runs on the first run() of
            // each new worker object. Jobs of this type left at status 2 or 3, whose scheduler has
            // parameter 564 set to 1, go back to status 0 with an empty description so the query
            // below picks them up again.
            if (bServiceRestarted) {
                bServiceRestarted = false;
                Discovery.logger.debug("MiviVik Service restarted. So, resetting the pending jobs");
                try (PreparedStatement pStm = conn.prepareStatement("update jobdetails as jds inner join jobsmasterlookup jml on jds.siteid = jml.siteid and jds.schedularid = jml.schedularid "
                        + " set jds.status=0, jds.statusdescription=\"\" "
                        + " where jml.jobparamid = 564 and jml.jobparamvalue = 1 and jds.jobtypeid = ? and jds.SiteID= ? and status in (2,3) ")) {
                    pStm.setInt(1, TPPM_PATCH_SCAN);
                    pStm.setInt(2, siteId);
                    pStm.execute();
                }
            }

            // Becomes 1 once the query returns at least one row, which is the only case in which
            // the lookups are started.
            int nIsJobAvailable = -1;
            // Selects distinct system and scheduler pairs with status 0 for either job type, each
            // allowed only when its scheduler has the matching parameter set to 1, in job-priority
            // order. SystemType is 0 when datacollectiontype is 1 and 1 otherwise, lining up with
            // WINDOWS_MACHINE and MAC_MACHINE.
            pStmt = conn.prepareStatement(
                    "SELECT  distinct(j.systemid) As SystemID, j.SchedularID as SchedularID, if( im.datacollectiontype = 1, 0, 1) as SystemType "
                    + " FROM jobdetails j inner join jobtypemaster jtm on jtm.jobtypeid = j.JobTypeID "
                    + " inner join inventorymaster im on im.SystemID = j.SystemID "
                    + " inner join jobsmasterlookup jml on j.siteid = jml.siteid and jml.Schedularid = j.SchedularID "
                    + " where j.SiteID = ? "
                    + " and j.status=0 and j.Status <> 3 "
                    + " AND ((j.JobTypeID = 10064 and jml.jobparamid = 571 and jml.jobparamvalue = 1) "
                    + " or (j.JobTypeID = 10027 and jml.jobparamid = 564 and jml.jobparamvalue = 1)) "
                    + " order by j.JobPriority ", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            pStmt.setInt(1, siteId);
            rs = pStmt.executeQuery();
            // The claim is taken after the query has run. A worker that loses it closes the result
            // set and statement and returns without touching any job; it logs only when the flag
            // shows a scan in progress.
            bScanOwner = claimScan();
            if (!bScanOwner) {
                if (nScanInProgress == 1) {
                    Discovery.logger.info("TPPMEngineWorkerThread :: Already a TPPM scan in progress :: " + customerName);
                }
                rs.close();
                rs = null;
                pStmt.close();
                pStmt = null;
                return;
            }
            // Each pending pair is queued for this customer and its job rows are moved to status
            // 3, so a later query for status 0 no longer returns it.
            while (rs.next()) {
                nScanInProgress = 1;
                nIsJobAvailable = 1;
                nSystemID = rs.getInt("SystemID");
                nSchedulerID = rs.getInt("SchedularID");
                nSystemType = rs.getInt("SystemType");

                ArrayList<String> arrTempSystem = new ArrayList<>();
                ArrayList<ArrayList<String>> arrSystemForSchedularid = new ArrayList<>();
                // Encodes scheduler, system and type with the $$SAPP$$ separator.
                // ScanForThirdPartySoftwares splits the string back and skips anything that does
                // not give three parts.
                arrTempSystem.add(nSchedulerID + "$$SAPP$$" + nSystemID + "$$SAPP$$" + nSystemType);
                // Appends to the existing list when the customer already has one, so systems left
                // from an earlier pass are scanned together with the new ones.
                if (TPPMSystemsMap.containsKey(customerName)) {
                    arrSystemForSchedularid = TPPMSystemsMap.get(customerName);
                    arrSystemForSchedularid.add(arrTempSystem);
                    TPPMSystemsMap.put(customerName, arrSystemForSchedularid);
                } else {
                    arrSystemForSchedularid.add(arrTempSystem);
                    TPPMSystemsMap.put(customerName, arrSystemForSchedularid);
                }
                // Matches on system, scheduler and site only, so every job row for that pair is
                // marked started, not just the TPPM job types.
                try (PreparedStatement pUpd = conn.prepareStatement("Update Jobdetails set Status = 3, StatusDescription = 'Third Party Patch Scan Started', LastAttemptTime = now() where systemid = ? and schedularid = ? and siteid = ?;")) {
                    pUpd.setInt(1, nSystemID);
                    pUpd.setInt(2, nSchedulerID);
                    pUpd.setInt(3, siteId);
                    pUpd.executeUpdate();
                }
            }
            if (pStmt != null) {
                pStmt.close();
                pStmt = null;
            }
            if (rs != null) {
                rs.close();
                rs = null;
            }

            // The customer's queue is removed from the shared map before scanning, so a later run
            // starts from an empty queue. GlobalTPPMDetailsMap is a per-run cache keyed by
            // lower-case package name that lets many systems with the same package share one
            // Chocolatey lookup; it is cleared right after the scan.
            if (nIsJobAvailable == 1) {
                // call the below function for getting latest software and its details from all the systems. if some new software have come after last scan 
                Map<String, ThirdPartySoftwareDetails> GlobalTPPMDetailsMap = new ConcurrentHashMap<>();
                if (TPPMSystemsMap.containsKey(customerName)) {
                    ScanForThirdPartySoftwares(TPPMSystemsMap.remove(customerName), GlobalTPPMDetailsMap);
                    GlobalTPPMDetailsMap.clear();
                } else {
                    Discovery.logger.debug("TPPMEngineWorkerThread :: No TPPM Scan available for customer :: " + customerName);
                }

            }

            // Collects each system and scheduler pair that received patch rows, without
            // duplicates, for the success updates at the end.
            ArrayList<String> arrStatusUpdateList = new ArrayList<String>();
            // Mac packages are written before Windows ones. The system list is removed from the
            // shared map before the connectivity check, so systems of a package with a
            // connectivity issue get no patch rows and are not added to the success list.
            if (TPPMMacPackageDetailsMap.size() > 0) {
                String strPackageName = "";
                ArrayList<Integer> arrCleanedUpSystemIds = new ArrayList<>();
                for (Map.Entry<String, ThirdPartySoftwareDetails> entry : TPPMMacPackageDetailsMap.entrySet()) {
                    ThirdPartySoftwareDetails thirdPartyPackages = entry.getValue();
                    strPackageName = entry.getKey();

                    ArrayList<String> arrSystemIds = TPPMMacSystemsToSoftwareMap.remove(strPackageName);
                    if (thirdPartyPackages.getnHasConnectivityIssue() == 1) {
                        continue;
                    }

                    // The first time a system is met in this loop, its existing TPPM rows in
                    // patch_report and patch_scan are deleted. arrCleanedUpSystemIds then stops a
                    // second package for the same system from wiping the rows just inserted for
                    // the first.
                    for (int nIterator = 0; nIterator < arrSystemIds.size(); nIterator++) {
                        if (!arrStatusUpdateList.contains(arrSystemIds.get(nIterator))) {
                            arrStatusUpdateList.add(arrSystemIds.get(nIterator));
                        }
                        // Entries are system$$SAPP$$scheduler, so the split gives [system,
                        // scheduler]; other shapes are skipped.
                        String[] strData = arrSystemIds.get(nIterator).split("\\$\\$SAPP\\$\\$");
                        if (strData.length == 2) {
                            if (!arrCleanedUpSystemIds.contains(Integer.parseInt(strData[0]))) {
                                try (PreparedStatement pStmt1 = conn.prepareStatement("DELETE pr FROM patch_report pr INNER JOIN patch_details pd ON pr.PatchID = pd.PatchID AND pr.SiteID = pd.SiteID WHERE pr.SystemID = ? AND pd.isTPPM = 1 AND pd.SiteID = ?")) {
                                    pStmt1.setInt(1, Integer.parseInt(strData[0]));
                                    pStmt1.setInt(2, siteId);
                                    pStmt1.executeUpdate();
                                }
                                try (PreparedStatement pStmt2 = conn.prepareStatement("DELETE ps FROM patch_scan ps INNER JOIN patch_details pd ON ps.PatchID = pd.PatchID AND ps.SiteID = pd.SiteID WHERE ps.SystemID = ? AND pd.isTPPM = 1 AND pd.SiteID = ?")) {
                                    pStmt2.setInt(1, Integer.parseInt(strData[0]));
                                    pStmt2.setInt(2, siteId);
                                    pStmt2.executeUpdate();
                                }
                                arrCleanedUpSystemIds.add(Integer.valueOf(Integer.parseInt(strData[0])));
                            }
                            DeleteAndInsertTPPMPatchDetails(strPackageName, Integer.parseInt(strData[0]), Integer.parseInt(strData[1]), thirdPartyPackages, MAC_MACHINE);
                        }
                    }
                    // Removing the processed key while iterating is allowed because
                    // ConcurrentHashMap iterators are weakly consistent and never throw
                    // ConcurrentModificationException.
                    TPPMMacPackageDetailsMap.remove(strPackageName);
                }
            }

            // Same steps as the Mac block, using the Windows maps and WINDOWS_MACHINE, so
            // DeleteAndInsertTPPMPatchDetails picks the 32-bit or 64-bit download by the
            // architecture in the key.
            if (TPPMWindowsPackageDetailsMap.size() > 0) {
                String strPackageName = "";
                ArrayList<Integer> arrCleanedUpSystemIds = new ArrayList<>();
                for (Map.Entry<String, ThirdPartySoftwareDetails> entry : TPPMWindowsPackageDetailsMap.entrySet()) {
                    strPackageName = entry.getKey();
                    ThirdPartySoftwareDetails thirdPartyPackages = entry.getValue();
                    ArrayList<String> arrSystemIds = TPPMWindowsSystemsToSoftwareMap.remove(strPackageName);
                    if (thirdPartyPackages.getnHasConnectivityIssue() == 1) {
                        continue;
                    }

                    for (int nIterator = 0; nIterator < arrSystemIds.size(); nIterator++) {
                        if (!arrStatusUpdateList.contains(arrSystemIds.get(nIterator))) {
                            arrStatusUpdateList.add(arrSystemIds.get(nIterator));
                        }
                        String[] strData = arrSystemIds.get(nIterator).split("\\$\\$SAPP\\$\\$");
                        if (strData.length == 2) {
                            if (!arrCleanedUpSystemIds.contains(Integer.parseInt(strData[0]))) {
                                try (PreparedStatement pStmt1 = conn.prepareStatement("DELETE pr FROM patch_report pr INNER JOIN patch_details pd ON pr.PatchID = pd.PatchID AND pr.SiteID = pd.SiteID WHERE pr.SystemID = ? AND pd.isTPPM = 1 AND pd.SiteID = ?")) {
                                    pStmt1.setInt(1, Integer.parseInt(strData[0]));
                                    pStmt1.setInt(2, siteId);
                                    pStmt1.executeUpdate();
                                }
                                try (PreparedStatement pStmt2 = conn.prepareStatement("DELETE ps FROM patch_scan ps INNER JOIN patch_details pd ON ps.PatchID = pd.PatchID AND ps.SiteID = pd.SiteID WHERE ps.SystemID = ? AND pd.isTPPM = 1 AND pd.SiteID = ?")) {
                                    pStmt2.setInt(1, Integer.parseInt(strData[0]));
                                    pStmt2.setInt(2, siteId);
                                    pStmt2.executeUpdate();
                                }
                                arrCleanedUpSystemIds.add(Integer.valueOf(Integer.parseInt(strData[0])));
                            }
                            Discovery.logger.debug("Delete And Insert TPPM Patch Details for the software::" + strPackageName);
                            DeleteAndInsertTPPMPatchDetails(strPackageName, Integer.parseInt(strData[0]), Integer.parseInt(strData[1]), thirdPartyPackages, WINDOWS_MACHINE);
                        }
                    }
                    TPPMWindowsPackageDetailsMap.remove(strPackageName);

                }
            }
            //arrStatusUpdateList contains{"systemid$$SAPP$$schedulerid"}
            if (arrStatusUpdateList.size() > 0) {
                // Builds one comma-separated system list per run of consecutive entries with the
                // same scheduler, and flushes it when the scheduler changes. For ["5$$SAPP$$7",
                // "9$$SAPP$$7", "3$$SAPP$$8"] the loop updates systems 5,9 with scheduler 7 and
                // leaves 3 with scheduler 8 for the final flush. A scheduler that reappears after
                // another one gets its own update.
                String strSystemId = "";
                nSchedulerID = -1;
                for (int nIterator = 0; nIterator < arrStatusUpdateList.size(); nIterator++) {
                    String[] strData = arrStatusUpdateList.get(nIterator).split("\\$\\$SAPP\\$\\$");
                    // nSchedulerID is -1 only for the first entry, which starts the list instead
                    // of appending with a comma.
                    if ((nSchedulerID == -1) || (nSchedulerID == Integer.parseInt(strData[1]))) {
                        if (nSchedulerID == -1) {
                            strSystemId = strData[0];
                        } else {
                            strSystemId = strSystemId + "," + strData[0];
                        }
                        nSchedulerID = Integer.parseInt(strData[1]);
                    } else {
                        // Both the job rows and the tppm_patch_summary rows for the collected
                        // systems are set to success before the list restarts with the current
                        // entry.
                        pStmt = conn.prepareStatement("Update jobdetails set status = 1, StatusDescription = 'Third Party Patch Scan Success', FinishedTime = now() where systemid in (" + strSystemId + ") and schedularid = ? and Siteid = ?");
                        pStmt.setInt(1, nSchedulerID);
                        pStmt.setInt(2, siteId);
                        pStmt.executeUpdate();
                        pStmt.close();
                        pStmt = null;
                        pStmt = conn.prepareStatement("Update tppm_patch_summary set LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), status = 1, ScanResult = 'TPPM Patch scan successful' where systemid in (" + strSystemId + ") and SiteID = ?");
                        pStmt.setInt(1, siteId);
                        pStmt.executeUpdate();
                        pStmt.close();
                        pStmt = null;
                        strSystemId = strData[0];
                        nSchedulerID = Integer.parseInt(strData[1]);
                    }
                }
                // Flushes the last group, which the loop never writes because it writes only on a
                // scheduler change.
                if (strSystemId.length() > 0) {
                    pStmt = conn.prepareStatement("Update jobdetails set status = 1, StatusDescription = 'Third Party Patch Scan Success', FinishedTime = now() where systemid in (" + strSystemId + ") and schedularid = ? and Siteid = ?");
                    pStmt.setInt(1, nSchedulerID);
                    pStmt.setInt(2, siteId);
                    pStmt.executeUpdate();
                    pStmt.close();
                    pStmt = null;
                    pStmt = conn.prepareStatement("Update tppm_patch_summary set LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), status = 1, ScanResult = 'TPPM Patch scan successful' where systemid in (" + strSystemId + ") and SiteID = ?");
                    pStmt.setInt(1, siteId);
                    pStmt.executeUpdate();
                    pStmt.close();
                    pStmt = null;
                }

                // All shared maps are emptied only when at least one system was marked successful;
                // otherwise leftovers stay in the maps for the next run.
                TPPMSystemsMap.clear();
                TPPMWindowsSystemsToSoftwareMap.clear();
                TPPMWindowsPackageDetailsMap.clear();
                TPPMMacSystemsToSoftwareMap.clear();
                TPPMMacPackageDetailsMap.clear();
            }

        } catch (NumberFormatException | SQLException ex) {
            Discovery.logger.error("Exception caught in TPPMEngineWorkerThread for customer :: " + customerName + " With Exception" + ex.getMessage(), ex);

        } finally {
            // Only the worker that won claimScan clears the flag, so a worker that returned early
            // cannot release a scan another worker still owns.
            if (bScanOwner) {
                nScanInProgress = -1;
            }
            // Reports this thread as no longer running to the launcher, under threadName.
            WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
            DBConnection.closeAll(null, rs, pStmt);
            DBConnection.closeAll(null, rs1, null);
            DBConnection.closeConnection(conn);
        }
    }

    /**
     * Atomic check-and-set under the class lock. The first caller while the flag is -1 gets true
     * and sets it to 1; every caller after that gets false until run()'s finally block puts -1
     * back.
     */
    private static synchronized boolean claimScan() {
        if (nScanInProgress != -1) {
            return false;
        }
        nScanInProgress = 1;
        return true;
    }

    /**
     * For each queued system it marks the scan summary in progress and collects that system's
     * mapped packages. A system with no new package entry has its TPPM rows removed and is marked
     * successful with no patches; for the others the relevant catalog site is checked for
     * reachability. Afterwards each collected package key is looked up once in the catalog and, if
     * it still needs a patch, stored in the Windows or Mac details map for run() to write.
     */
    private void ScanForThirdPartySoftwares(ArrayList<ArrayList<String>> TPPMSystemIds, Map<String, ThirdPartySoftwareDetails> GlobalTPPMDetailsMap) {

        Discovery.logger.info("TPPM Scan started for customer :: " + customerName);

        PreparedStatement pStmt = null;
        String strErrorDesc = "";

        try {

            int nSystemId = 0;
            int nType = 0;
            String strQuery = "";
            // The outer list holds one inner list per queued job row, each with a single encoded
            // entry.
            for (int nIterator = 0; nIterator < TPPMSystemIds.size(); nIterator++) {
                for (int nIterator1 = 0; nIterator1 < TPPMSystemIds.get(nIterator).size(); nIterator1++) {
                    String[] strData = TPPMSystemIds.get(nIterator).get(nIterator1).split("\\$\\$SAPP\\$\\$");
                    if (strData.length == 3) {
                        int nSchedularID = Integer.parseInt(strData[0]);
                        nSystemId = Integer.parseInt(strData[1]);
                        nType = Integer.parseInt(strData[2]);
                        Discovery.logger.debug("Updating the tppm scan for the systemid " + nSystemId + "and type is " + nType);
                        // Status 3 marks the summary in progress before any remote lookup, so it
                        // shows progress even if the scan later fails.
                        strQuery = "Update tppm_patch_summary set InitiatedTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), status = 3, ScanResult = 'TPPM Patch scan is in Progress' where systemid = ? and SiteID = ?";
                        try (PreparedStatement pst = conn.prepareStatement(strQuery)) {
                            pst.setInt(1, nSystemId);
                            pst.setInt(2, siteId);
                            pst.executeUpdate();
                        }
                        // -1 means neither matching query added this system to any package entry,
                        // either because nothing matched or because every match was already
                        // listed. A return of 0, after an SQL error, goes to the reachability
                        // branch instead.
                        if (-1 == GetUniqueSoftwaresForSystemID(nSystemId, nSchedularID, nType)) {
                            //DELETE the rows from patch_report and patch_scan and update the status as 1 in the jobdetails and tppm_patch_summary 
                            try (PreparedStatement pStmt1 = conn.prepareStatement("DELETE pr FROM patch_report pr INNER JOIN patch_details pd ON pr.PatchID = pd.PatchID AND pr.SiteID = pd.SiteID WHERE pr.SystemID = ? AND pd.isTPPM = 1 AND pd.SiteID = ?")) {
                                pStmt1.setInt(1, nSystemId);
                                pStmt1.setInt(2, siteId);
                                pStmt1.executeUpdate();
                            }
                            try (PreparedStatement pStmt2 = conn.prepareStatement("DELETE ps FROM patch_scan ps INNER JOIN patch_details pd ON ps.PatchID = pd.PatchID AND ps.SiteID = pd.SiteID WHERE ps.SystemID = ? AND pd.isTPPM = 1 AND pd.SiteID = ?")) {
                                pStmt2.setInt(1, nSystemId);
                                pStmt2.setInt(2, siteId);
                                pStmt2.executeUpdate();
                            }
                            strQuery = "Update jobdetails set status = 1, StatusDescription = 'Third Party Patch Scan Success', FinishedTime = now() where systemid = ? and schedularid = ? and Siteid = ?";
                            try (PreparedStatement pst = conn.prepareStatement(strQuery)) {
                                pst.setInt(1, nSystemId);
                                pst.setInt(2, nSchedularID);
                                pst.setInt(3, siteId);
                                pst.executeUpdate();
                            }
                            strQuery = "Update tppm_patch_summary set LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), status = 1, ScanResult = 'TPPM patch scan successful, but no patches found.' where systemid = ? and SiteID = ?";
                            try (PreparedStatement pst = conn.prepareStatement(strQuery)) {
                                pst.setInt(1, nSystemId);
                                pst.setInt(2, siteId);
                                pst.executeUpdate();
                            }
                            // Only for Mac systems, a default pm_mappedostype row with OSID 8 is
                            // added when the system has none.
                            if (nType == 1) {
                                strQuery = "select count(*) as outputValue from pm_mappedostype where siteid = ? and systemid = ? ";
                                try (PreparedStatement pst = conn.prepareStatement(strQuery)) {
                                    pst.setInt(1, siteId);
                                    pst.setInt(2, nSystemId);
                                    pst.executeQuery();
                                    try (ResultSet rs = pst.executeQuery()) {
                                        if (rs.next()) {
                                            if (rs.getInt("outputValue") <= 0) {
                                                strQuery = "insert into pm_mappedostype (SiteID, SystemID, OSID, SubProfileID, ProxyProfileID, IsSubscribed, InitFlag, IsCriticalSystem, osversion) values (?,?,8,0,0,0,0,0,0)";
                                                try (PreparedStatement pst1 = conn.prepareStatement(strQuery)) {
                                                    pst1.setInt(1, siteId);
                                                    pst1.setInt(2, nSystemId);
                                                    pst1.execute();
                                                }
                                            } else {
                                                Discovery.logger.debug("Already having entry in pm_mappedostype table for systemid ::" + nSystemId);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // strErrorDesc is declared for the whole method and reset only here.
                            // The value left by the last system that reached this branch therefore
                            // decides whether the package lookups after the loop run at all.
                            strErrorDesc = "";
                            // URLValidator sends a GET and counts only status 200 as reachable. On
                            // failure the job row and the summary get status -1 and this message.
                            if (nType == WINDOWS_MACHINE) {
                                String URL = "https://chocolatey.org/";
                                if (!URLValidator(URL)) {
                                    strErrorDesc = "TPPM patch scan failed due to chocolatey website is not accessiable.";
                                }
                            }
                            if (nType == MAC_MACHINE) {
                                String URL = "https://formulae.brew.sh/";
                                if (!URLValidator(URL)) {
                                    strErrorDesc = "TPPM patch scan failed due to homebrew formulae website is not accessiable.";
                                }
                            }

                            if (strErrorDesc.length() > 0) {
                                //UPDATE the status as -1 in the jobdetails and tppm_patch_summary 
                                strQuery = "Update jobdetails set status = -1, StatusDescription = ?, FinishedTime = now() where systemid = ? and schedularid = ? and Siteid = ?";
                                try (PreparedStatement pst = conn.prepareStatement(strQuery)) {
                                    pst.setString(1, strErrorDesc);
                                    pst.setInt(2, nSystemId);
                                    pst.setInt(3, nSchedularID);
                                    pst.setInt(4, siteId);
                                    pst.executeUpdate();
                                }
                                strQuery = "Update tppm_patch_summary set status = -1, ScanResult = ? where systemid = ? and SiteID = ?";
                                try (PreparedStatement pst = conn.prepareStatement(strQuery)) {
                                    pst.setString(1, strErrorDesc);
                                    pst.setInt(2, nSystemId);
                                    pst.setInt(3, siteId);
                                    pst.executeUpdate();
                                }
                            }
                        }
                    } else {
                        Discovery.logger.debug("ScanForThirdPartySoftwares:: Skipping as strData size is not equal to 3 and strData size is - " + strData.length);
                    }
                }
            }

            //call the required funciton for windows systems and mac systems based on the map.size
            ThirdPartySoftwareDetails tpSwDetails;
            Discovery.logger.debug("GetLatestWindowsSoftwareDetails :size " + TPPMWindowsSystemsToSoftwareMap.size());
            // Each Windows package key is looked up once, however many systems share it.
            // GetLatestWindowsSoftwareDetails fills tpSwDetails in place and returns the same
            // object.
            if ((TPPMWindowsSystemsToSoftwareMap.isEmpty() == false) && strErrorDesc.length() == 0) {
                for (Map.Entry<String, ArrayList<String>> entry : TPPMWindowsSystemsToSoftwareMap.entrySet()) {
                    tpSwDetails = new ThirdPartySoftwareDetails();
                    tpSwDetails = GetLatestWindowsSoftwareDetails(entry.getKey(), tpSwDetails, GlobalTPPMDetailsMap);
                    String strErrDesc = tpSwDetails.getStrErrorDescription();

                    // Not-approved and same-version results are dropped before the URL choice; the
                    // fuller filter below repeats these checks and adds others.
                    if ((strErrDesc.compareToIgnoreCase(strPackageNotApprovedErrorDesc) != 0) && (strErrDesc.compareToIgnoreCase(strSameVersionErrorDesc) != 0)) {

                        String strPackageURL = "";
                        String strPackageName = entry.getKey();
                        // The key splits into [name, architecture, installedVersion], and the
                        // architecture picks which content URL becomes the download. For a 64-bit
                        // key the 64-bit size is copied into the 32-bit slot.
                        String[] strPackageNameArr = strPackageName.split("\\$\\$TPPM\\$\\$");
                        if ((Integer.parseInt(strPackageNameArr[1]) == URLI32) && (tpSwDetails.getStr32BitContentUrl().length() != 0)) {
                            strPackageURL = tpSwDetails.getStr32BitContentUrl();
                        } else if ((Integer.parseInt(strPackageNameArr[1]) == URLI64) && (tpSwDetails.getStr64BitContentUrl().length() != 0)) {
                            strPackageURL = tpSwDetails.getStr64BitContentUrl();
                            tpSwDetails.setL32BitUpdateSize(tpSwDetails.getL64BitUpdateSize());
                        }

                        if (((strPackageURL.length() != 0) && (strPackageURL.contains(".exe") || strPackageURL.contains(".msi") || strPackageURL.contains(".zip")))
                                && (tpSwDetails.getStrErrorDescription().compareToIgnoreCase("Both chocolatey and target machine version are same") != 0)
                                && (tpSwDetails.getStrErrorDescription().compareToIgnoreCase("Target machine software version is higher than the chocolatey") != 0)
                                && (tpSwDetails.getStrErrorDescription().compareToIgnoreCase("Package is not approved from chocolatey") != 0)
                                && (tpSwDetails.getStrErrorDescription().compareToIgnoreCase("URL is Empty") != 0)
                                && tpSwDetails.getStrTitle().length() != 0
                                && tpSwDetails.getStrVersion().length() != 0) {
                            TPPMWindowsPackageDetailsMap.put(entry.getKey(), tpSwDetails);
                        }
                    }
                }
            }

            // Mac lookups return null after an exception, and such packages are skipped. A details
            // object with a connectivity issue is still stored, and run() skips it when writing.
            if ((TPPMMacSystemsToSoftwareMap.isEmpty() == false) && strErrorDesc.length() == 0) {
                for (Map.Entry<String, ArrayList<String>> entry : TPPMMacSystemsToSoftwareMap.entrySet()) {
                    tpSwDetails = GetLatestMacSoftwareDetails(entry.getKey());
                    if (tpSwDetails != null && (tpSwDetails.getStrErrorDescription().compareToIgnoreCase("Both HomeBrew and target machine version are same") != 0)
                            && (tpSwDetails.getStrErrorDescription().compareToIgnoreCase("The HomeBrew Software is in disabled state") != 0)) {
                        TPPMMacPackageDetailsMap.put(entry.getKey(), tpSwDetails);
                    }
                }
            }

        } catch (IOException | NumberFormatException | SQLException ex) {
            Discovery.logger.error("Exception in TPPM Scan for customer :: " + customerName + " With Exception" + ex.getMessage(), ex);
        }

        Discovery.logger.info("TPPM Scan ended for customer :: " + customerName);

    }

    /**
     * Collects this system's installed software that maps to a catalog package, in two passes: an
     * exact description match, and a match where the installed description starts with the mapped
     * description followed by a space. Each hit adds system$$SAPP$$scheduler under the package key
     * in the Windows or Mac map. Returns 1 when at least one new system entry was added, -1 when
     * none was, and 0 after an SQL error.
     */
    private int GetUniqueSoftwaresForSystemID(int nSystemId, int nSchedularID, int nType) {

        Discovery.logger.debug("Started Fetching Unique softwares for SystemID ::" + nSystemId + "  and type ::" + nType + "in customer :: " + customerName);

        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int nRetcode = -1;

        try {
            // Mac rows must have software_architecture 0 and Windows rows any other value, so a
            // Windows key always carries a non-zero architecture such as 32 or 64.
            String Condition = nType == MAC_MACHINE ? "=" : "!=";
            // third_party_package_mapping is joined with no ON clause; the WHERE condition on
            // Description links it to the installed software.
            pStmt = conn.prepareStatement("select DISTINCT(s.Description) as Description, third.Packagename as PackageName, i.software_architecture as Architecture, i.version  as Version from installedapps i inner join softwaremaster s on s.code = i.Code inner join third_party_package_mapping third where systemid = ? and OSType = ? and i.software_architecture " + Condition + " 0 and third.softwareDescription = Description;");
            pStmt.setInt(1, nSystemId);
            pStmt.setInt(2, nType);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                Discovery.logger.debug("select DISTINCT(s.Description) as Description, third.Packagename as PackageName, i.software_architecture as Architecture, i.version  as Version from installedapps i inner join softwaremaster s on s.code = i.Code inner join third_party_package_mapping third where systemid = " + nSystemId + "and OSType = " + nType + " and i.software_architecture " + Condition + " 0 and third.softwareDescription = Description;");
                if (nType == WINDOWS_MACHINE) {
                    // Package "pkg" with architecture 64 and version "1.2.3" gives the key
                    // "pkg$$TPPM$$64$$TPPM$$1.2.3". An existing key gets this system appended only
                    // if it is absent, so the same system and scheduler is never listed twice
                    // under one key.
                    if (TPPMWindowsSystemsToSoftwareMap.containsKey(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version"))) {
                        if (!TPPMWindowsSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version")).contains((nSystemId + "$$SAPP$$" + nSchedularID))) {
                            TPPMWindowsSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version")).add(nSystemId + "$$SAPP$$" + nSchedularID);
                            nRetcode = 1;
                        }
                    } else {
                        ArrayList<String> arrTemp = new ArrayList<String>();
                        arrTemp.add(nSystemId + "$$SAPP$$" + nSchedularID);
                        TPPMWindowsSystemsToSoftwareMap.put(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version"), arrTemp);
                        nRetcode = 1;
                    }
                } else {
                    // Mac keys leave out the architecture, for example "pkg$$TPPM$$1.2.3", which
                    // GetLatestMacSoftwareDetails splits into name and installed version.
                    if (TPPMMacSystemsToSoftwareMap.containsKey(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version"))) {
                        if (!TPPMMacSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version")).contains((nSystemId + "$$SAPP$$" + nSchedularID))) {
                            TPPMMacSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version")).add(nSystemId + "$$SAPP$$" + nSchedularID);
                            nRetcode = 1;
                        }
                    } else {
                        ArrayList<String> arrTemp = new ArrayList<String>();
                        arrTemp.add(nSystemId + "$$SAPP$$" + nSchedularID);
                        TPPMMacSystemsToSoftwareMap.put(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version"), arrTemp);
                        nRetcode = 1;
                    }
                }
            }

            // Both are closed before the variables are reused for the second pass.
            pStmt.close();
            rs.close();

            // Prefix match: an installed description "Editor 2.1 (x64)" matches a mapped
            // description "Editor" through the pattern "Editor %". "Editors" does not match,
            // because the space is required.
            pStmt = conn.prepareStatement("select DISTINCT(s.Description) as Description, third.Packagename as PackageName, i.software_architecture as Architecture, i.version  as Version from installedapps i inner join softwaremaster s on s.code = i.Code inner join third_party_package_mapping third where systemid = ? and OSType = ? and i.software_architecture " + Condition + " 0 and Description like CONCAT(third.SoftwareDescription, ' %');");
            pStmt.setInt(1, nSystemId);
            pStmt.setInt(2, nType);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                Discovery.logger.debug("select DISTINCT(s.Description) as Description, third.Packagename as PackageName, i.software_architecture as Architecture, i.version  as Version from installedapps i inner join softwaremaster s on s.code = i.Code inner join third_party_package_mapping third where systemid = " + nSystemId + " and OSType = " + nType + "and i.software_architecture " + Condition + " 0 and Description like CONCAT(third.SoftwareDescription, ' %');");
                if (nType == WINDOWS_MACHINE) {
                    if (TPPMWindowsSystemsToSoftwareMap.containsKey(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version"))) {
                        if (!TPPMWindowsSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version")).contains((nSystemId + "$$SAPP$$" + nSchedularID))) {
                            TPPMWindowsSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version")).add(nSystemId + "$$SAPP$$" + nSchedularID);
                            nRetcode = 1;
                        }
                    } else {
                        ArrayList<String> arrTemp = new ArrayList<String>();
                        arrTemp.add(nSystemId + "$$SAPP$$" + nSchedularID);
                        TPPMWindowsSystemsToSoftwareMap.put(rs.getString("PackageName") + "$$TPPM$$" + rs.getInt("Architecture") + "$$TPPM$$" + rs.getString("Version"), arrTemp);
                        nRetcode = 1;
                    }
                } else {
                    if (TPPMMacSystemsToSoftwareMap.containsKey(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version"))) {
                        if (!TPPMMacSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version")).contains((nSystemId + "$$SAPP$$" + nSchedularID))) {
                            TPPMMacSystemsToSoftwareMap.get(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version")).add(nSystemId + "$$SAPP$$" + nSchedularID);
                            nRetcode = 1;
                        }
                    } else {
                        ArrayList<String> arrTemp = new ArrayList<String>();
                        arrTemp.add(nSystemId + "$$SAPP$$" + nSchedularID);
                        TPPMMacSystemsToSoftwareMap.put(rs.getString("PackageName") + "$$TPPM$$" + rs.getString("Version"), arrTemp);
                        nRetcode = 1;
                    }
                }
            }

            pStmt.close();
            rs.close();
        } catch (SQLException ex) {
            Discovery.logger.error("Exception while Fetching Unique softwares for SystemID ::" + nSystemId + " in customer :: " + customerName + " With Exception" + ex.getMessage(), ex);
            return 0;
        }

        Discovery.logger.debug("Completed Fetching Unique softwares for SystemID ::" + nSystemId + " in customer :: " + customerName);

        return nRetcode;
    }

    // Fills tpSwDetails with the latest chocolatey package details, reusing results already cached in GlobalTPPMDetailsMap
    private ThirdPartySoftwareDetails GetLatestWindowsSoftwareDetails(String strPackageName, ThirdPartySoftwareDetails tpSwDetails, Map<String, ThirdPartySoftwareDetails> GlobalTPPMDetailsMap) throws IOException {

        Discovery.logger.debug("Started Querying for latest Winodws software details for :" + strPackageName + " in customer :: " + customerName);

        String strLine
                = "";
        String strPackageArch = URL32;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        int nflag = 0;
        String strAppVersion = "";
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;

        try {

            // Keys split into [name, architecture, installedVersion]. The version is optional, as
            // in the "dependency$$TPPM$$32" keys built by getUpdateFileDetails, and nflag becomes
            // 1 only when it is present. Spaces in the name become %20 for the query URL, and a
            // version containing a space keeps only its first token, so "1.2.3 beta" becomes
            // "1.2.3".
            String[] strTemp = strPackageName.split("\\$\\$TPPM\\$\\$");
            if ((strTemp.length > 1) && (strTemp[0].length() > 0)) {

                strPackageArch = strTemp[1];
                strTemp[0] = strTemp[0].replaceAll(" ", "%20");
                if (strTemp.length > 2) {
                    nflag = 1;
                    String[] strTempVersion = strTemp[2].split(" ");
                    if (strTempVersion.length > 1) {
                        strAppVersion = strTempVersion[0];
                    } else {
                        strAppVersion = strTemp[2];
                    }

                }
                String strVersion = normalizeChocolateyVersion(strAppVersion);
                // Cache hit. The cache is keyed by lower-case name only, so one stored result
                // serves every architecture and installed version of that name. The equal and
                // higher-version checks are still made against this key's installed version before
                // the cached fields are copied.
                if (GlobalTPPMDetailsMap.containsKey(strTemp[0].toLowerCase())) {
                    ThirdPartySoftwareDetails tempTpSwDetails = GlobalTPPMDetailsMap.get(strTemp[0].toLowerCase());
                    if (nflag == 1 && tempTpSwDetails.getStrVersion().compareToIgnoreCase(strVersion) == 0) {
                        tpSwDetails.setStrErrorDescription("Both chocolatey and target machine version are same");
                        return tpSwDetails;
                    }

                    // compareVersions returns a positive value only when the installed version is
                    // newer, for example installed "2.0" against catalog "1.9". It returns -1 on
                    // unparsable parts, which does not block the patch.
                    if (nflag == 1 && compareVersions(strVersion, tempTpSwDetails.getStrVersion()) > 0) {
                        tpSwDetails.setStrErrorDescription("Target machine software version is higher than the chocolatey");
                        return tpSwDetails;

                    }
                    tpSwDetails.setStrTitle(tempTpSwDetails.getStrTitle());
                    tpSwDetails.setStrVersion(tempTpSwDetails.getStrVersion());
                    tpSwDetails.setStrAuthor(tempTpSwDetails.getStrAuthor());
                    tpSwDetails.setStr32BitContentUrl(tempTpSwDetails.getStr32BitContentUrl());
                    tpSwDetails.setStr64BitContentUrl(tempTpSwDetails.getStr64BitContentUrl());
                    tpSwDetails.setL32BitUpdateSize(tempTpSwDetails.getL32BitUpdateSize());
                    tpSwDetails.setL64BitUpdateSize(tempTpSwDetails.getL64BitUpdateSize());
                    tpSwDetails.setStrUpdatedTime(tempTpSwDetails.getStrUpdatedTime());
                    tpSwDetails.setnHasConnectivityIssue(tempTpSwDetails.getnHasConnectivityIssue());
                    tpSwDetails.setStrSilentArgs(tempTpSwDetails.getStrSilentArgs());
                    tpSwDetails.setStrMSIorEXE(tempTpSwDetails.getStrMSIorEXE());
                    tpSwDetails.setStrErrorDescription(tempTpSwDetails.getStrErrorDescription());
                } else {

                    // Throttles uncached catalog lookups through a counter held in TPPMEngine.
                    // Each lookup adds one until the counter reaches 20; the next lookup resets it
                    // and sleeps 60 seconds first.
                    if (TPPMEngine.nHitCounter >= MAX_HIT_COUNT) {
                        TPPMEngine.nHitCounter = 0;
                        Thread.sleep(60000);
                    } else {
                        TPPMEngine.nHitCounter = TPPMEngine.nHitCounter + 1;
                    }
                    // Runs the curl executable shipped under the install path with -L, so
                    // redirects are followed. It asks the Chocolatey v2 Search endpoint for the
                    // single latest non-prerelease version matching the lower-case name.
                    Process p = Runtime.getRuntime().exec(DBConnection.installedPath + "/ExternalWar/SoftwareRepository.war/curl.exe -L \"https://chocolatey.org/api/v2/Search()?$filter=IsLatestVersion&$skip=0&$top=1&searchTerm='"
                            + strTemp[0].toLowerCase() + "'&targetFramework=''&includePrerelease=false\"");
                    Discovery.logger.debug(DBConnection.installedPath + "/ExternalWar/SoftwareRepository.war/curl.exe -L \"https://chocolatey.org/api/v2/Search()?$filter=IsLatestVersion&$skip=0&$top=1&searchTerm='"
                            + strTemp[0].toLowerCase() + "'&targetFramework=''&includePrerelease=false\"");

                    StringBuilder response;
                    // GetDatafromBuffer stops after three one-second waits with no data, so a slow
                    // reply can come back empty; the process is then ended forcibly.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                        response = GetDatafromBuffer(br);
                    }
                    p.destroyForcibly();

                    // Empty output is treated as a connectivity problem. The empty URLs then keep
                    // the package out of the Windows details map, and the result is not cached, so
                    // a later key with the same name queries again.
                    if (response.length() == 0) {
                        Discovery.logger.error("NetWork Connectivity Issue for :" + strPackageName + " in customer :: " + customerName);
                        tpSwDetails.setnHasConnectivityIssue(1);
                        tpSwDetails.setStrErrorDescription("NetWork Connectivity Issue");
                        return tpSwDetails;
                    }

                    // The parser refuses any DOCTYPE declaration and neither processes XInclude
                    // nor expands entity references. A reply that is not well-formed XML raises
                    // SAXException, which is caught and logged.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    dbf.setXIncludeAware(false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response.toString()));
                    Document doc = db.parse(is);
                    // Only the first entry element is read. With no entry the details stay empty,
                    // and the package is later dropped for missing title and version.
                    NodeList nList = doc.getElementsByTagName("entry");
                    if ((nList != null) && (nList.getLength() > 0)) {
                        Node nNode = nList.item(0);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;
                            // Reads version, title, author, approval flag and publish time from
                            // the entry; the published date keeps only the text before the first
                            // 'T'.
                            tpSwDetails.setStrVersion(eElement.getElementsByTagName("d:Version").item(0).getTextContent());
                            tpSwDetails.setStrTitle(eElement.getElementsByTagName("d:Title").item(0).getTextContent());
                            tpSwDetails.setStrAuthor(eElement.getElementsByTagName("author").item(0).getTextContent());
                            NamedNodeMap nodeMap = eElement.getElementsByTagName("content").item(0).getAttributes();
                            String strIsApproved = eElement.getElementsByTagName("d:IsApproved").item(0).getTextContent();
                            String StrPublishedTimeStamp = eElement.getElementsByTagName("d:Published").item(0).getTextContent();
                            String[] DateParts = StrPublishedTimeStamp.split("T");
                            tpSwDetails.setStrPublishedDate(DateParts[0]);
                            // The download link comes from the content element: its second
                            // attribute is used when it is named src, otherwise its first.
                            Attr attr = (Attr) nodeMap.item(1);
                            if (0 != attr.getName().compareToIgnoreCase("src")) {
                                attr = (Attr) nodeMap.item(0);
                            }
                            // The checks run in order: equal versions, then installed newer, then
                            // not approved. Only a package passing all three gets its URL, time
                            // and cache entry.
                            if (nflag == 1 && tpSwDetails.getStrVersion().compareToIgnoreCase(strVersion) == 0) {
                                tpSwDetails.setStrErrorDescription("Both chocolatey and target machine version are same");
                                return tpSwDetails;
                            } else if (nflag == 1 && compareVersions(strVersion, tpSwDetails.getStrVersion()) > 0) {
                                tpSwDetails.setStrErrorDescription("Target machine software version is higher than the chocolatey");
                                return tpSwDetails;

                            } else if (strIsApproved.compareToIgnoreCase("false") == 0) {
                                tpSwDetails.setStrErrorDescription(strPackageNotApprovedErrorDesc);
                                return tpSwDetails;
                            } else {
                                // The src value first fills the 32-bit slot; later steps may
                                // replace it.
                                tpSwDetails.setStr32BitContentUrl(attr.getValue());
                                tpSwDetails.setStrUpdatedTime(eElement.getElementsByTagName("updated").item(0).getTextContent());
                                // Both formats use the JVM default time zone and treat Z as a
                                // literal, so the digits are only reformatted:
                                // "YYYY-MM-DDT10:15:30Z" becomes "YYYY-MM-DD 10:15:30". Any other
                                // layout throws ParseException, which ends the lookup without
                                // caching.
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date parsedDate = inputFormat.parse(tpSwDetails.getStrUpdatedTime());
                                tpSwDetails.setStrUpdatedTime(outputFormat.format(parsedDate));

                                // check for package size and content url in patchdetails. if available fetch the values from database otherwise download the package
                                pStmt = conn.prepareStatement("select InfoURL, SupportURL, Size, patchid, UninstallNotes, Product from patch_details where title = ? and updateID = ? and siteid = ?");
                                pStmt.setString(1, tpSwDetails.getStrTitle());
                                pStmt.setString(2, tpSwDetails.getStrVersion());
                                pStmt.setInt(3, siteId);
                                rs1 = pStmt.executeQuery();

                                // A stored patch with this title and version supplies the URLs,
                                // one size for both slots, the silent arguments and the file type,
                                // so no new download is needed. Any download row for it whose URL
                                // lacks "http" marks the result "URL is Empty".
                                if (rs1.next()) {
                                    tpSwDetails.setStr32BitContentUrl(rs1.getString("InfoURL"));
                                    tpSwDetails.setStr64BitContentUrl(rs1.getString("SupportURL"));
                                    tpSwDetails.setL32BitUpdateSize(rs1.getInt("Size"));
                                    tpSwDetails.setL64BitUpdateSize(rs1.getInt("Size"));
                                    tpSwDetails.setStrSilentArgs(rs1.getString("UninstallNotes"));
                                    tpSwDetails.setStrMSIorEXE(rs1.getString("Product"));

                                    pStmt1 = conn.prepareStatement("select downloadURl from patch_downloads where downloadurl not like '%http%' and patchid = ?");
                                    pStmt1.setInt(1, rs1.getInt("patchid"));
                                    rs2 = pStmt1.executeQuery();
                                    if (rs2.next()) {
                                        tpSwDetails.setStrErrorDescription("URL is Empty");
                                    }
                                    pStmt1.close();
                                    pStmt1 = null;
                                    rs2.close();
                                    rs2 = null;
                                } else {
                                    // Otherwise the package is downloaded and inspected, which
                                    // fills URLs, sizes and install details.
                                    getUpdateFileDetails(tpSwDetails, GlobalTPPMDetailsMap);
                                }

                                // The first two conditions look at the requested architecture: its
                                // URL is empty or still points at Chocolatey. The third applies to
                                // every key, so a URL lacking "http" in either slot, including an
                                // empty one, sets "URL is Empty" even when it belongs to the other
                                // architecture.
                                if ((URL32.equals(strPackageArch) && tpSwDetails.getStr32BitContentUrl().isEmpty())
                                        || (URL32.equals(strPackageArch) && tpSwDetails.getStr32BitContentUrl().toLowerCase().contains("chocolatey"))
                                        || (!tpSwDetails.getStr32BitContentUrl().toLowerCase().contains("http"))) {
                                    tpSwDetails.setStrErrorDescription("URL is Empty");
                                }
                                if ((URL64.equals(strPackageArch) && tpSwDetails.getStr64BitContentUrl().isEmpty())
                                        || (URL64.equals(strPackageArch) && tpSwDetails.getStr64BitContentUrl().toLowerCase().contains("chocolatey"))
                                        || (!tpSwDetails.getStr64BitContentUrl().toLowerCase().contains("http"))) {
                                    tpSwDetails.setStrErrorDescription("URL is Empty");
                                }
                                pStmt.close();
                                pStmt = null;
                                rs1.close();
                                rs1 = null;
                                // Only results that reach this branch are cached, so not-approved
                                // and version-check outcomes are computed again for each key.
                                GlobalTPPMDetailsMap.put(strTemp[0].toLowerCase(), tpSwDetails);

                            }

                        }
                    }

                }
            }
        } catch (IOException | InterruptedException | SQLException | ParseException | ParserConfigurationException | DOMException | SAXException ex) {
            Discovery.logger.error("Exception while Querying for latest Winodws software details for :" + strPackageName + " in customer :: " + customerName + " With Exception" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs1, pStmt);
        }

        Discovery.logger.debug("Finished Querying for latest Winodws software details for :" + strPackageName + " in customer :: " + customerName);
        return tpSwDetails;
    }

    /**
     * Builds a RestTemplate on a pooled Apache HttpClient with at most 100 connections in total.
     * For https it uses an SSL context from an SSLContextBuilder with no added trust material and
     * the default hostname verifier.
     */
    public static RestTemplate restTemplateInstance() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        SSLContextBuilder builder = new SSLContextBuilder();
        SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(builder.build(), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new PlainConnectionSocketFactory())
                .register("https", sslConnectionSocketFactory)
                .build();
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
        cm.setMaxTotal(100);
        CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory).setConnectionManager(cm).build();
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        factory.setHttpClient(httpClient);
        return new RestTemplate(factory);
    }

    /**
     * Lazy single instance; synchronization stops two threads from both building one.
     */
    private static synchronized RestTemplate getMacRestTemplate() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        if (macRestTemplate == null) {
            macRestTemplate = restTemplateInstance();
        }
        return macRestTemplate;
    }

    /**
     * Builds a Basic Authorization header from "user:password", Base64-encoded from the platform
     * default charset bytes. For user "a" and password "b" the value is "Basic YTpi".
     */
    public static HttpHeaders createHeaders(String userName, String pwd) {
        String plainCreds = new StringBuilder().append(userName).append(":").append(pwd).toString();
        byte[] plainCredsBytes = plainCreds.getBytes();
        byte[] base64Bytes = Base64.encode(plainCredsBytes);
        String base64Creds = new String(base64Bytes);
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", new StringBuilder().append("Basic ").append(base64Creds).toString());
        return headers;
    }

    /**
     * Looks up one Homebrew cask by name and compares its version with the installed one. Returns
     * null when the key is empty or when an exception occurs before the details object is created.
     * That includes a RestClientException from exchange for an error status, such as a missing
     * cask.
     */
    private ThirdPartySoftwareDetails GetLatestMacSoftwareDetails(String strPackageName) throws IOException {

        Discovery.logger.debug("Started Querying for latest Mac software details for :" + strPackageName + " in customer :: " + customerName);

        URLConnection conn = null;
        ThirdPartySoftwareDetails tpSwDetails = null;
        ResponseEntity<String> responseEntity = null;
        String response = null;
        String strResponseVersion = "";
        String strInvVersion = "";
        String strDisabledState = "";
        int nFlag = -1;
        try {

            if (strPackageName.length() > 0) {
                // The key splits into [name, installedVersion]. Without a version, nFlag stays -1
                // and the same-version and disabled checks are skipped.
                String[] strTemp = strPackageName.split("\\$\\$TPPM\\$\\$");
                if (strTemp.length > 1) {
                    nFlag = 1;
                    strInvVersion = strTemp[1];
                }
                RestTemplate restTemplate = getMacRestTemplate();
                StringBuilder url = new StringBuilder();
                url.append("https://formulae.brew.sh/api/cask/").append(strTemp[0]).append(".json");

                URI uri = new URI(url.toString());
                HttpHeaders httpHeader = createHeaders("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
                httpHeader.add("contentType", "application/json");
                HttpEntity<String> httpEntity = new HttpEntity<String>(httpHeader);
                responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, String.class);
                response = responseEntity.getBody();
                int statusCodeValue = responseEntity.getStatusCodeValue();
                tpSwDetails = new ThirdPartySoftwareDetails();
                // A non-200 reply or an empty body marks a connectivity issue with no URL or title
                // set.
                if ((statusCodeValue != STATUS_OK) || response.isEmpty()) {
                    Discovery.logger.error("NetWork Connectivity Issue for :" + strTemp[0] + " in customer :: " + customerName);
                    tpSwDetails.setnHasConnectivityIssue(1);
                    tpSwDetails.setStrErrorDescription("Network Connectivity Issue");
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode rootNode = mapper.readTree(response.toString());

                    // The version is compared as plain text with case ignored and no
                    // normalization, unlike the Windows path, so "1.2" and "1.2.0" count as
                    // different.
                    tpSwDetails.setStrVersion(rootNode.get("version").asText().replace("\"", ""));

                    strResponseVersion = tpSwDetails.getStrVersion();
                    strDisabledState = rootNode.get("disabled").asText();
                    Discovery.logger.debug("GetLatestMacSoftwareDetails:: response - " + strResponseVersion + " Inv - " + strInvVersion);
                    if (nFlag == 1 && strResponseVersion.compareToIgnoreCase(strInvVersion) == 0) {
                        tpSwDetails.setStrErrorDescription("Both HomeBrew and target machine version are same");
                        return tpSwDetails;
                    } else if (nFlag == 1 && strDisabledState.compareToIgnoreCase("true") == 0) {
                        tpSwDetails.setStrErrorDescription("The HomeBrew Software is in disabled state");
                        return tpSwDetails;
                    }
                    // url fills the 32-bit slot and the first entry of the name array becomes the
                    // title; a HEAD request then fills the 32-bit size in kilobytes.
                    tpSwDetails.setStr32BitContentUrl(rootNode.get("url").asText());
                    tpSwDetails.setStrTitle(rootNode.withArray("name").get(0).asText());
                    getSizeFromHeader(tpSwDetails.getStr32BitContentUrl(), tpSwDetails, URLI32);
                }
            }

        } catch (IOException | URISyntaxException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | RestClientException ex) {
            Discovery.logger.error("Exception while Querying for latest Mac software details for :" + strPackageName + " in customer :: " + customerName + " With Exception" + ex.getMessage(), ex);
        }
        Discovery.logger.debug("Finished Querying for latest Mac software details for :" + strPackageName + " in customer :: " + customerName);
        return tpSwDetails;
    }

    /**
     * Downloads the package archive at the 32-bit URL into AppData/TPPM as <title>_<version>.zip
     * and unpacks it into a folder of the same name. It reads the install script to find the real
     * installer URLs, silent arguments and file type. A package with no install script but a
     * dependency in its .nuspec takes its details from that dependency instead. Files found under
     * tools/ are copied into the local repository and served from localhost, and finally the
     * folder and archive are deleted.
     */
    private void getUpdateFileDetails(ThirdPartySoftwareDetails tpSwDetails, Map<String, ThirdPartySoftwareDetails> GlobalTPPMDetailsMap) throws IOException {
        Discovery.logger.debug("Started getUpdateFileSize for :" + tpSwDetails.getStr32BitContentUrl() + " in customer :: " + customerName);
        URLConnection conn = null;
        ReadableByteChannel readableByteChannel = null;
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;
        FileInputStream fileInputStream = null;
        BufferedReader br = null;
        File dir = null;
        int nFlag = 0;
        try {
            URL url = new URL(tpSwDetails.getStr32BitContentUrl());
            // transferFrom copies the stream into the file until the stream ends. The file path
            // depends only on title and version, so two lookups for the same title and version use
            // the same file.
            readableByteChannel = Channels.newChannel(url.openStream());
            fileOutputStream = new FileOutputStream(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + ".zip");
            fileChannel = fileOutputStream.getChannel();
            fileOutputStream.getChannel().transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
            fileChannel.close();
            fileChannel = null;
            fileOutputStream.close();
            fileOutputStream = null;
            readableByteChannel.close();
            readableByteChannel = null;
            // The contents are parsed only when unzipping returns 1. On -1 the URL is still
            // cleared, and the repository and size steps run on whatever exists.
            if (1 == UnzipPackage(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + ".zip", DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion())) {
                // The install script is looked for under tools/ first, then in the folder root.
                String strFileInput = DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/tools/chocolateyInstall.ps1";
                File fileData = new File(strFileInput);
                if (!fileData.exists()) {
                    strFileInput = DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/chocolateyInstall.ps1";
                    fileData = new File(strFileInput);

                    if (!fileData.exists()) {
                        strFileInput = DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/";
                        File folder = new File(strFileInput);
                        File[] listOfFiles = folder.listFiles();
                        String filename;
                        // The first file ending in .nuspec, in either letter case, is used.
                        for (File listOfFile : listOfFiles) {
                            filename = listOfFile.getName();
                            if (filename.endsWith(".nuspec") || filename.endsWith(".NUSPEC")) {
                                strFileInput = DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/" + filename;
                                break;
                            }
                        }
                        fileData = new File(strFileInput);
                        if (fileData.exists()) {
                            fileInputStream = new FileInputStream(strFileInput);
                            br = new BufferedReader(new InputStreamReader(fileInputStream));
                            String inputLine;
                            while ((inputLine = br.readLine()) != null) {
                                // A dependency line such as <dependency id="dep-name"
                                // version="1.0" /> yields "dep-name", the text between the first
                                // pair of double quotes. The lookup for "dep-name$$TPPM$$32"
                                // overwrites the same details object, so title and version are
                                // saved and put back. Only the first dependency is used.
                                if (inputLine.toLowerCase().contains("<dependency id=")) {
                                    inputLine = inputLine.substring(inputLine.indexOf("\"") + 1);
                                    inputLine = inputLine.substring(0, inputLine.indexOf("\""));
                                    String strTitle = tpSwDetails.getStrTitle();
                                    String strVersion = tpSwDetails.getStrVersion();
                                    GetLatestWindowsSoftwareDetails(inputLine + "$$TPPM$$" + URL32, tpSwDetails, GlobalTPPMDetailsMap);
                                    tpSwDetails.setStrTitle(strTitle);
                                    tpSwDetails.setStrVersion(strVersion);
                                    nFlag = 1;
                                    break;
                                }
                            }
                            fileInputStream.close();
                            fileInputStream = null;
                        }
                    }
                }

                // Without a dependency, the script is opened from where it was found, or from
                // tools/ by default. A missing file throws FileNotFoundException, which the catch
                // clause handles.
                if (nFlag == 0) {
                    fileInputStream = new FileInputStream(strFileInput.endsWith("/chocolateyInstall.ps1") ? strFileInput : DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/tools/chocolateyInstall.ps1");
                }
            }
            // The 32-bit slot still holds the archive URL, so it is cleared to let only URLs read
            // from the script fill it.
            if (nFlag == 0) {
                tpSwDetails.setStr32BitContentUrl("");
                if (null != fileInputStream) {
                    br = new BufferedReader(new InputStreamReader(fileInputStream));
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {
                        if (inputLine.toLowerCase().contains("url64")) {
                            if (inputLine.toLowerCase().contains("\"")) {
                                inputLine = inputLine.substring(inputLine.indexOf("\"") + 1);
                                if (inputLine.toLowerCase().contains("$")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("$"));
                                } else if (inputLine.toLowerCase().contains("\"")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("\""));
                                }
                            } else {
                                inputLine = inputLine.substring(inputLine.indexOf("'") + 1);
                                if (inputLine.toLowerCase().contains("$")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("$"));
                                } else if (inputLine.toLowerCase().contains("'")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("'"));
                                }
                            }
                            // A slot is overwritten only while it is null, empty or lacks "http",
                            // so the first URL-like value wins over later ones.
                            if ((tpSwDetails.getStr64BitContentUrl() == null) || (tpSwDetails.getStr64BitContentUrl().length() <= 0) || !tpSwDetails.getStr64BitContentUrl().contains("http")) {
                                tpSwDetails.setStr64BitContentUrl(inputLine);
                            }
                        } else if (inputLine.toLowerCase().contains("url")) {
                            if (inputLine.toLowerCase().contains("\"")) {
                                inputLine = inputLine.substring(inputLine.indexOf("\"") + 1);
                                if (inputLine.toLowerCase().contains("$")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("$"));
                                } else if (inputLine.toLowerCase().contains("\"")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("\""));
                                }
                            } else {
                                inputLine = inputLine.substring(inputLine.indexOf("'") + 1);
                                if (inputLine.toLowerCase().contains("$")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("$"));
                                } else if (inputLine.toLowerCase().contains("'")) {
                                    inputLine = inputLine.substring(0, inputLine.lastIndexOf("'"));
                                }
                            }
                            if ((tpSwDetails.getStr32BitContentUrl() == null) || (tpSwDetails.getStr32BitContentUrl().length() <= 0) || !tpSwDetails.getStr32BitContentUrl().contains("http")) {
                                tpSwDetails.setStr32BitContentUrl(inputLine);
                            }
                        } else if (inputLine.toLowerCase().contains("silentargs")) {
                            if (inputLine.toLowerCase().contains("'")) {
                                inputLine = inputLine.substring(inputLine.indexOf("'") + 1);
                                inputLine = inputLine.substring(0, inputLine.indexOf("'"));
                            } else if (inputLine.toLowerCase().contains("\"")) {
                                inputLine = inputLine.substring(inputLine.indexOf("\"") + 1);
                                inputLine = inputLine.substring(0, inputLine.indexOf("\""));
                            }
                            tpSwDetails.setStrSilentArgs(inputLine);
                        } else if (inputLine.toLowerCase().contains("filetype")) {

                            if (inputLine.toLowerCase().contains("msi")) {
                                tpSwDetails.setStrMSIorEXE("0");
                            }
                        }
                    }
                    fileInputStream.close();
                    fileInputStream = null;
                }

                // Files in tools/ whose names contain exe, msi or zip are copied into the shared
                // Repository folder unless a file of that name is already there. The slot is then
                // pointed at the localhost copy with its size in kilobytes. A name containing 64
                // fills the 64-bit slot and others the 32-bit one; a 3,145,728-byte file gives
                // size 3072.
                File directoryPath = new File(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/tools/");
                String[] contents = directoryPath.list();
                if (contents != null && contents.length > 0) {
                    for (String content : contents) {
                        if (content.contains("exe") || content.contains("msi") || content.contains("zip")) {
                            Path srcPath = Paths.get(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + "/tools/" + content);
                            Path targPath = Paths.get(DBConnection.installedPath + "/AppData/TPPM/Repository/" + content);
                            if (!Files.exists(targPath)) {
                                Files.copy(srcPath, targPath);
                            }
                            if (Files.exists(targPath)) {
                                if (content.contains("64")) {
                                    tpSwDetails.setStr64BitContentUrl("http://localhost/AppData/TPPM/Repository/" + content);
                                    long lSize = Files.size(targPath);
                                    lSize = lSize / BYTE_SIZE;
                                    tpSwDetails.setL64BitUpdateSize(lSize);
                                } else {
                                    tpSwDetails.setStr32BitContentUrl("http://localhost/AppData/TPPM/Repository/" + content);
                                    long lSize = Files.size(targPath);
                                    lSize = lSize / BYTE_SIZE;
                                    tpSwDetails.setL32BitUpdateSize(lSize);
                                }

                            }
                        }
                    }
                }
                if (tpSwDetails.getStr32BitContentUrl().length() > 0) {
                    if (tpSwDetails.getStr32BitContentUrl().contains("32") == false && tpSwDetails.getStr64BitContentUrl().length() == 0) {
                        tpSwDetails.setStr64BitContentUrl(tpSwDetails.getStr32BitContentUrl());
                    }
                    if (tpSwDetails.getStr32BitContentUrl().contains("http://localhost/AppData/TPPM/Repository/") && tpSwDetails.getStr32BitContentUrl().contains("32") == false) {
                        if (tpSwDetails.getStr64BitContentUrl().length() == 0) {
                            tpSwDetails.setStr64BitContentUrl(tpSwDetails.getStr32BitContentUrl());
                        }
                    } else if (tpSwDetails.getL32BitUpdateSize() <= 0) {
                        getSizeFromHeader(tpSwDetails.getStr32BitContentUrl(), tpSwDetails, URLI32);
                    }
                }
                if (tpSwDetails.getStr64BitContentUrl().length() > 0) {
                    if (tpSwDetails.getStr64BitContentUrl().contains("x86_64") && tpSwDetails.getStr32BitContentUrl().length() == 0) {
                        tpSwDetails.setStr32BitContentUrl(tpSwDetails.getStr64BitContentUrl());
                    }
                    if (tpSwDetails.getStr64BitContentUrl().contains("http://localhost/AppData/TPPM/Repository/") && tpSwDetails.getStr64BitContentUrl().contains("64") == false) {
                        if (tpSwDetails.getStr32BitContentUrl().length() == 0) {
                            tpSwDetails.setStr32BitContentUrl(tpSwDetails.getStr64BitContentUrl());
                        }
                    } else if (tpSwDetails.getL64BitUpdateSize() <= 0) {
                        getSizeFromHeader(tpSwDetails.getStr64BitContentUrl(), tpSwDetails, URLI64);
                    }
                }
            }

            // Deletes the extracted folder deepest entries first, since reverse order puts
            // children before their parents, then deletes the archive.
            Path rootPath = Paths.get(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion());
            Files.walk(rootPath, FileVisitOption.FOLLOW_LINKS)
                    .sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .forEach(File::delete);
            dir = new File(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + ".zip");
            if (dir.isFile()) {
                dir.delete();
            }

        } catch (IOException ex) {
            if (null != fileChannel) {
                fileChannel.close();
                fileChannel = null;
            }
            if (null != fileOutputStream) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
            if (null != readableByteChannel) {
                readableByteChannel.close();
                readableByteChannel = null;
            }
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            // If the folder was never created, as when the download fails, Files.walk throws
            // NoSuchFileException here. The error description is then not set, and the IOException
            // leaves the method for the caller's catch clause.
            Path rootPath = Paths.get(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion());
            Files.walk(rootPath, FileVisitOption.FOLLOW_LINKS)
                    .sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .forEach(File::delete);
            dir = new File(DBConnection.installedPath + "/AppData/TPPM/" + tpSwDetails.getStrTitle() + "_" + tpSwDetails.getStrVersion() + ".zip");
            if (dir.isFile()) {
                boolean bReturn = dir.delete();
                if (!bReturn) {
                    Discovery.logger.error("getUpdateFileSize:: unable to delete the file");
                }
            }
            // The exception message becomes the error description; DeleteAndInsertTPPMPatchDetails
            // cuts it to 1023 characters.
            tpSwDetails.setStrErrorDescription(ex.getMessage());
            Discovery.logger.error("Exception while getUpdateFileSize for :" + tpSwDetails.getStr32BitContentUrl() + " in customer :: " + customerName + " With Exception" + ex.getMessage(), ex);
        } finally {
            if (null != fileChannel) {
                fileChannel.close();
                fileChannel = null;
            }
            if (null != fileOutputStream) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
            if (null != readableByteChannel) {
                readableByteChannel.close();
                readableByteChannel = null;
            }
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        Discovery.logger.debug("Finished getUpdateFileSize for :" + tpSwDetails.getStr32BitContentUrl() + " in customer :: " + customerName);
    }

    /**
     * Extracts every entry of the archive under the destination folder, creating parent folders as
     * needed. Returns 1 on success and -1 when any IOException occurs, including an entry that
     * would land outside the destination.
     */
    private int UnzipPackage(String strSource, String strDestination) throws IOException {

        Discovery.logger.debug("Started UnzipPackage for :" + strSource + " in customer :: " + customerName);

        int nRet = 1;
        FileInputStream fis = null;
        ZipInputStream zis = null;
        ZipEntry ze = null;
        FileOutputStream fos = null;

        try {
            // create output directory is not exists
            File dir = new File(strDestination);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            byte[] buffer = new byte[1024];
            // The separator is appended so that a sibling such as /x/dest2 does not pass a prefix
            // test against /x/dest.
            String strCanonicalDestination = dir.getCanonicalPath() + File.separator;

            // get the zip file content
            fis = new FileInputStream(strSource);
            zis = new ZipInputStream(fis);
            // get the zipped file list entry
            ze = zis.getNextEntry();

            while (ze != null) {

                String fileName = ze.getName();
                File newFile = new File(strDestination + File.separator + fileName);
                // Entry names such as ../other resolve outside the destination and are rejected
                // with an IOException, which the catch clause turns into -1.
                if (!newFile.getCanonicalPath().startsWith(strCanonicalDestination)) {
                    throw new IOException("Zip entry is outside of the target directory: " + fileName);
                }
                (new File(newFile.getParent())).mkdirs();
                fos = new FileOutputStream(newFile);

                int len;
                // read returns data of the current entry only and -1 at its end, so this loop
                // copies exactly one file.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                fos = null;
                ze = zis.getNextEntry();

            }
            zis.closeEntry();
            zis.close();
            zis = null;
            fis.close();
            fis = null;

        } catch (IOException e) {
            if (null != fos) {
                fos.close();
                fos = null;
            }
            if (null != zis) {
                zis.closeEntry();
                zis.close();
                zis = null;
            }
            if (null != fis) {
                fis.close();
                fis = null;
            }
            Discovery.logger.error("Exception while UnzipPackage for :" + strSource + " in customer :: " + customerName);
            nRet = -1;
        } finally {
            if (null != fos) {
                fos.close();
                fos = null;
            }
            if (null != zis) {
                zis.closeEntry();
                zis.close();
                zis = null;
            }
            if (null != fis) {
                fis.close();
                fis = null;
            }
        }
        Discovery.logger.debug("Finished UnzipPackage for :" + strSource + " in customer :: " + customerName);
        return nRet;
    }

    /**
     * Creates or updates the patch_details row for one package version, keeps its patch_downloads
     * row on the current download URL, and links the system through patch_report and patch_scan.
     * Existing rows are found by site, by KBArticleID set to the package key without its installed
     * version, by UpdateID set to the catalog version, and by isTPPM 1. A new catalog version
     * therefore creates a new patch row.
     */
    private void DeleteAndInsertTPPMPatchDetails(String strPackageName, int nSystemId, int nSchedularID, ThirdPartySoftwareDetails thirdPartyPackages, int nType) {

        Discovery.logger.debug("DeleteAndInsertTPPMPatchDetails Entry for SystemId ::" + nSystemId + " in customer :: " + customerName);
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        PreparedStatement pStmt1 = null;
        PreparedStatement pStmt2 = null;
        PreparedStatement pInsertStmt = null;
        ResultSet rs1 = null;
        int nPatchID = -1;
        // Split from the full key: Windows gives [name, architecture, installedVersion] and Mac
        // gives [name, installedVersion]. strData[1] is read as the architecture only on the
        // Windows path.
        String[] strData = strPackageName.split("\\$\\$TPPM\\$\\$");
        if (nType == WINDOWS_MACHINE || nType == MAC_MACHINE) {
            // Drops the installed version: "pkg$$TPPM$$64$$TPPM$$1.2" becomes "pkg$$TPPM$$64" and
            // "pkg$$TPPM$$1.2" becomes "pkg", so Windows rows are kept apart per architecture.
            strPackageName = strPackageName.substring(0, strPackageName.lastIndexOf("$$TPPM$$"));
        }

        try {
            // Keeps the error text to at most 1023 characters before it is written to the
            // Description column.
            if (thirdPartyPackages.getStrErrorDescription().length() > 1023) {
                String Error = thirdPartyPackages.getStrErrorDescription();
                Error = Error.substring(0, 1023);
                thirdPartyPackages.setStrErrorDescription(Error);
            }
            // A package with both URLs empty is still written, with "URL Not Found" as its error
            // text.
            if (thirdPartyPackages.getStr32BitContentUrl().length() == 0 && thirdPartyPackages.getStr64BitContentUrl().length() == 0) {
                thirdPartyPackages.setStrErrorDescription("URL Not Found");
            }
            pStmt = conn.prepareStatement("select patchid from patch_details where SiteID = ? and KBArticleID = ? and UpdateID = ? and isTPPM = 1");
            pStmt.setInt(1, siteId);
            pStmt.setString(2, strPackageName);
            pStmt.setString(3, thirdPartyPackages.getStrVersion());
            rs = pStmt.executeQuery();
            if (rs.next()) {
                nPatchID = rs.getInt("patchid");
                if (nPatchID > 0) {
                    // Mac patches make sure the system has a pm_mappedostype row with OSID 8
                    // before the details update.
                    if (nType == MAC_MACHINE) {
                        
                        Discovery.logger.debug("Insert pm_mappedostype");
                        pStmt1 = conn.prepareStatement("select count(*) as outputValue from pm_mappedostype where siteid = ? and systemid = ? and OSID = 8");
                        pStmt1.setInt(1, siteId);
                        pStmt1.setInt(2, nSystemId);
                        rs1 = pStmt1.executeQuery();
                        if (rs1.next()) {
                            if (rs1.getInt("outputValue") <= 0) {
                                Discovery.logger.debug("Insert pm_mappedostype2");
                                pInsertStmt = conn.prepareStatement("insert into pm_mappedostype (SiteID, SystemID, OSID, SubProfileID, ProxyProfileID, IsSubscribed, InitFlag, IsCriticalSystem, osversion) values (?,?,8,0,0,0,0,0,0)");
                                pInsertStmt.setInt(1, siteId);
                                pInsertStmt.setInt(2, nSystemId);
                                pInsertStmt.execute();
                                pInsertStmt.close();
                                pInsertStmt = null;
                            } else {
                                Discovery.logger.debug("Already having entry in pm_mappedostype table for systemid ::" + nSystemId);
                            }
                        }
                        pStmt1.close();
                        pStmt1 = null;
                        rs1.close();
                        rs1 = null;

                        // Mac rows carry only the 32-bit URL and size, with Product fixed at 2.
                        pInsertStmt = conn.prepareStatement("Update Patch_Details set Title = ?, UpdateID = ?, KBArticleID = ?, InfoURL = ?, Size = ?, Product = 2 where patchid = ? and istppm = 1 and siteid = ?");
                        pInsertStmt.setString(1, thirdPartyPackages.getStrTitle());
                        pInsertStmt.setString(2, thirdPartyPackages.getStrVersion());
                        pInsertStmt.setString(3, strPackageName);
                        pInsertStmt.setString(4, thirdPartyPackages.getStr32BitContentUrl());
                        pInsertStmt.setLong(5, thirdPartyPackages.getL32BitUpdateSize());
                        pInsertStmt.setInt(6, nPatchID);
                        pInsertStmt.setInt(7, siteId);
                        pInsertStmt.executeUpdate();
                        pInsertStmt.close();
                        pInsertStmt = null;

                        // When no download row matches the current URL, the patch's download rows
                        // are replaced with one built from InfoUrl and size. ApprovalStatus is
                        // then reset to 0, so the changed download needs approval again.
                        pStmt1 = conn.prepareStatement("select patchid from patch_downloads where SiteID = ? and DownloadUrl = ? and patchid = ?");
                        pStmt1.setInt(1, siteId);
                        pStmt1.setString(2, thirdPartyPackages.getStr32BitContentUrl());
                        pStmt1.setInt(3, nPatchID);
                        rs1 = pStmt1.executeQuery();
                        if (rs1.next() == false) {
                            //delete = > from the patch_downloads table for that patchid
                            pStmt2 = conn.prepareStatement("Delete from patch_downloads where patchid = ? and siteid = ?");
                            pStmt2.setInt(1, nPatchID);
                            pStmt2.setInt(2, siteId);
                            pStmt2.execute();
                            pStmt2.close();
                            pStmt2 = null;
                            //insert the new record
                            pInsertStmt = conn.prepareStatement("insert into patch_downloads (SiteId,patchid,downloadurl,size,downloadlocation,comments) select siteid , patchid, InfoUrl, size, '', '' from patch_details where siteid = ? and patchid = ?");
                            pInsertStmt.setInt(1, siteId);
                            pInsertStmt.setInt(2, nPatchID);
                            pInsertStmt.execute();
                            pInsertStmt.close();
                            pInsertStmt = null;
                            // reset the approval status of the patch
                            pStmt2 = conn.prepareStatement("Update patch_details set ApprovalStatus = 0 where patchid = ? and siteid = ?");
                            pStmt2.setInt(1, nPatchID);
                            pStmt2.setInt(2, siteId);
                            pStmt2.execute();
                            pStmt2.close();
                            pStmt2 = null;
                        }
                        pStmt1.close();
                        pStmt1 = null;
                        rs1.close();
                        rs1 = null;
                    } else {

                        // Windows rows store both URLs and sizes, the installer type in Product,
                        // the silent arguments in UninstallNotes, the publish date and the error
                        // text.
                        pInsertStmt = conn.prepareStatement("Update Patch_Details set Title = ?, UpdateID = ?, KBArticleID = ?, InfoURL = ?, SupportURL = ?, Size = ?, SizeInBytes = ?, Product = ?, UninstallNotes = ?, DatePosted = ?, Description = ? where patchid = ? and istppm = 1 and siteid = ?");
                        pInsertStmt.setString(1, thirdPartyPackages.getStrTitle());
                        pInsertStmt.setString(2, thirdPartyPackages.getStrVersion());
                        pInsertStmt.setString(3, strPackageName);
                        pInsertStmt.setString(4, thirdPartyPackages.getStr32BitContentUrl());
                        pInsertStmt.setString(5, thirdPartyPackages.getStr64BitContentUrl());
                        pInsertStmt.setLong(6, thirdPartyPackages.getL32BitUpdateSize());
                        pInsertStmt.setLong(7, thirdPartyPackages.getL64BitUpdateSize());
                        pInsertStmt.setString(8, thirdPartyPackages.getStrMSIorEXE());
                        pInsertStmt.setString(9, thirdPartyPackages.getStrSilentArgs());
                        pInsertStmt.setString(10, thirdPartyPackages.getStrPublishedDate());
                        pInsertStmt.setString(11, thirdPartyPackages.getStrErrorDescription());
                        pInsertStmt.setInt(12, nPatchID);
                        pInsertStmt.setInt(13, siteId);
                        pInsertStmt.executeUpdate();
                        pInsertStmt.close();
                        pInsertStmt = null;

                        // The download row is checked against the URL for the key's architecture;
                        // parameter 3 is bound before parameter 2, which JDBC allows.
                        pStmt1 = conn.prepareStatement("select patchid from patch_downloads where SiteID = ? and DownloadUrl = ? and patchid = ?");
                        pStmt1.setInt(1, siteId);
                        pStmt1.setInt(3, nPatchID);
                        if (Integer.parseInt(strData[1]) == URLI32) {
                            pStmt1.setString(2, thirdPartyPackages.getStr32BitContentUrl());
                        } else {
                            pStmt1.setString(2, thirdPartyPackages.getStr64BitContentUrl());
                        }
                        rs1 = pStmt1.executeQuery();
                        if (rs1.next() == false) {
                            //delete = > from the patch_downloads table for that patchid
                            pStmt2 = conn.prepareStatement("delete pds.* from patch_details pd inner join patch_downloads pds\n"
                                    + " on pd.PatchID = pds.PatchID and pd.SiteID = pds.SiteID and pd.infoURL != pds.DownloadURL and pd.SupportURL != pds.DownloadURL\n"
                                    + " where pd.patchid = ? and pd.siteid = ?");
                            pStmt2.setInt(1, nPatchID);
                            pStmt2.setInt(2, siteId);
                            pStmt2.execute();
                            pStmt2.close();
                            pStmt2 = null;
                            //insert the new record
                            if (Integer.parseInt(strData[1]) == URLI32) {
                                pInsertStmt = conn.prepareStatement("insert into patch_downloads (SiteId,patchid,downloadurl,size,downloadlocation,comments,status) select siteid , patchid, InfoUrl, size, '', '', 0 from patch_details where siteid = ? and patchid = ?");
                            } else {
                                pInsertStmt = conn.prepareStatement("insert into patch_downloads (SiteId,patchid,downloadurl,size,downloadlocation,comments,status) select siteid , patchid, SupportURL, SizeInBytes, '', '', 0 from patch_details where siteid = ? and patchid = ?");
                            }
                            pInsertStmt.setInt(1, siteId);
                            pInsertStmt.setInt(2, nPatchID);
                            pInsertStmt.execute();
                            pInsertStmt.close();
                            pInsertStmt = null;
                            // reset the approval status of the patch
                            pStmt2 = conn.prepareStatement("Update patch_details set ApprovalStatus = 0 where patchid = ? and siteid = ?");
                            pStmt2.setInt(1, nPatchID);
                            pStmt2.setInt(2, siteId);
                            pStmt2.execute();
                            pStmt2.close();
                            pStmt2 = null;
                        }
                        pStmt1.close();
                        pStmt1 = null;
                        rs1.close();
                        rs1 = null;
                    }
                    // COUNT(*) always returns one row. When the system has no report row for this
                    // patch, report and scan rows are added with INSERT IGNORE, so a duplicate key
                    // is skipped instead of failing.
                    pStmt = conn.prepareStatement("select Count(*) as Output from Patch_report where SiteID = ? and SystemId = ? and PatchID = ?");
                    pStmt.setInt(1, siteId);
                    pStmt.setInt(2, nSystemId);
                    pStmt.setInt(3, nPatchID);
                    rs = pStmt.executeQuery();
                    if (rs.next()) {
                        int nCount = rs.getInt("Output");
                        if (nCount == 0) {
                            Discovery.logger.debug("DeleteAndInsertTPPMPatchDetails:: Inside delete condition patchid Outsitde first- " + nPatchID);
                            pInsertStmt = conn.prepareStatement("Insert ignore into Patch_report ( SiteID, SystemId, PatchID, Installed, Status) values (?, ?, ?, 0, 1)");
                            pInsertStmt.setInt(1, siteId);
                            pInsertStmt.setInt(2, nSystemId);
                            pInsertStmt.setInt(3, nPatchID);
                            pInsertStmt.execute();
                            pInsertStmt.close();
                            pInsertStmt = null;
                            pInsertStmt = conn.prepareStatement("Insert ignore into Patch_Scan ( SiteID, SystemId, PatchID, Time) values (?, ?, ?, now())");
                            pInsertStmt.setInt(1, siteId);
                            pInsertStmt.setInt(2, nSystemId);
                            pInsertStmt.setInt(3, nPatchID);
                            pInsertStmt.execute();
                            pInsertStmt.close();
                            pInsertStmt = null;
                        }
                    } else {
                        pInsertStmt = conn.prepareStatement("Insert into Patch_report ( SiteID, SystemId, PatchID, Installed, Status) values (?, ?, ?, 0, 1)");
                        pInsertStmt.setInt(1, siteId);
                        pInsertStmt.setInt(2, nSystemId);
                        pInsertStmt.setInt(3, nPatchID);
                        pInsertStmt.execute();
                        pInsertStmt.close();
                        pInsertStmt = null;

                        pInsertStmt = conn.prepareStatement("Insert into Patch_Scan ( SiteID, SystemId, PatchID, Time) values (?, ?, ?, now())");
                        pInsertStmt.setInt(1, siteId);
                        pInsertStmt.setInt(2, nSystemId);
                        pInsertStmt.setInt(3, nPatchID);
                        pInsertStmt.execute();
                        pInsertStmt.close();
                        pInsertStmt = null;
                    }
                }
            } else {
                //insert
                if (nType == MAC_MACHINE) {
                    // New patch ids come from the generated keys. If none is returned, nPatchID
                    // stays -1 and the following inserts use -1.
                    pInsertStmt = conn.prepareStatement("Insert into Patch_Details ( SiteID, Title, UpdateID, KBArticleID, InfoURL, Size, Product, isTPPM) values (?, ?, ?, ?, ?, ?, 2, 1);", Statement.RETURN_GENERATED_KEYS);
                    pInsertStmt.setInt(1, siteId);
                    pInsertStmt.setString(2, thirdPartyPackages.getStrTitle());
                    pInsertStmt.setString(3, thirdPartyPackages.getStrVersion());
                    pInsertStmt.setString(4, strPackageName);
                    pInsertStmt.setString(5, thirdPartyPackages.getStr32BitContentUrl());
                    pInsertStmt.setLong(6, thirdPartyPackages.getL32BitUpdateSize());
                    pInsertStmt.executeUpdate();
                    rs1 = pInsertStmt.getGeneratedKeys();
                } else {
                    Discovery.logger.debug("DeleteAndInsertTPPMPatchDetails:: Inside else condition packageName ");
                    pInsertStmt = conn.prepareStatement("Insert into Patch_Details ( SiteID, Title, UpdateID, KBArticleID, InfoURL, SupportURL, Size, SizeInBytes, Product, UninstallNotes, Description,  isTPPM, modifiedTime, DatePosted) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?);", Statement.RETURN_GENERATED_KEYS);
                    pInsertStmt.setInt(1, siteId);
                    pInsertStmt.setString(2, thirdPartyPackages.getStrTitle());
                    pInsertStmt.setString(3, thirdPartyPackages.getStrVersion());
                    pInsertStmt.setString(4, strPackageName);
                    pInsertStmt.setString(5, thirdPartyPackages.getStr32BitContentUrl());
                    pInsertStmt.setString(6, thirdPartyPackages.getStr64BitContentUrl());
                    pInsertStmt.setLong(7, thirdPartyPackages.getL32BitUpdateSize());
                    pInsertStmt.setLong(8, thirdPartyPackages.getL64BitUpdateSize());
                    pInsertStmt.setString(9, thirdPartyPackages.getStrMSIorEXE());
                    pInsertStmt.setString(10, thirdPartyPackages.getStrSilentArgs());
                    pInsertStmt.setString(11, thirdPartyPackages.getStrErrorDescription());
                    pInsertStmt.setString(12, (thirdPartyPackages.getStrUpdatedTime().isEmpty() ? "now()" : thirdPartyPackages.getStrUpdatedTime()));
                    pInsertStmt.setString(13, thirdPartyPackages.getStrPublishedDate());
                    pInsertStmt.executeUpdate();
                    rs1 = pInsertStmt.getGeneratedKeys();
                }
                if (rs1.next()) {
                    nPatchID = rs1.getInt(1);
                }
                rs1.close();
                pInsertStmt.close();
                pInsertStmt = null;

                // Links the system to the new patch; INSERT IGNORE skips a row that already
                // exists.
                pInsertStmt = conn.prepareStatement("Insert ignore into Patch_report ( SiteID, SystemId, PatchID, Installed, Status) values (?, ?, ?, 0, 1)");
                pInsertStmt.setInt(1, siteId);
                pInsertStmt.setInt(2, nSystemId);
                pInsertStmt.setInt(3, nPatchID);
                pInsertStmt.execute();
                pInsertStmt.close();
                pInsertStmt = null;

                pInsertStmt = conn.prepareStatement("Insert ignore into Patch_Scan ( SiteID, SystemId, PatchID, Time) values (?, ?, ?, now())");
                pInsertStmt.setInt(1, siteId);
                pInsertStmt.setInt(2, nSystemId);
                pInsertStmt.setInt(3, nPatchID);
                pInsertStmt.execute();
                pInsertStmt.close();
                pInsertStmt = null;

                // The first download row comes from InfoUrl and size for Mac and 32-bit keys, and
                // from SupportUrl and sizeinbytes for 64-bit keys.
                if (nType == MAC_MACHINE) {
                    pInsertStmt = conn.prepareStatement("insert into patch_downloads (SiteId,patchid,downloadurl,size,downloadlocation,comments) select siteid , patchid, InfoUrl, size, '', '' from patch_details where siteid = ? and patchid = ?");
                    pInsertStmt.setInt(1, siteId);
                    pInsertStmt.setInt(2, nPatchID);
                } else if (Integer.parseInt(strData[1]) == URLI32) {
                    pInsertStmt = conn.prepareStatement("insert into patch_downloads (SiteId,patchid,downloadurl,size,downloadlocation,comments) select siteid , patchid, InfoUrl, size, '', '' from patch_details where siteid = ? and patchid = ?");
                    pInsertStmt.setInt(1, siteId);
                    pInsertStmt.setInt(2, nPatchID);
                } else {
                    pInsertStmt = conn.prepareStatement("insert into patch_downloads (SiteId,patchid,downloadurl,size,downloadlocation,comments) select siteid , patchid, SupportUrl, sizeinbytes, '', '' from patch_details where siteid = ? and patchid = ?");
                    pInsertStmt.setInt(1, siteId);
                    pInsertStmt.setInt(2, nPatchID);
                }
                pInsertStmt.execute();
                pInsertStmt.close();
                pInsertStmt = null;

                // Mac systems get a pm_mappedostype row with OSID 8 when they have none; this
                // count ignores OSID, unlike the one on the update path.
                if (nType == MAC_MACHINE) {
                    pStmt1 = conn.prepareStatement("select count(*) as outputValue from pm_mappedostype where siteid = ? and systemid = ? ");
                    pStmt1.setInt(1, siteId);
                    pStmt1.setInt(2, nSystemId);
                    rs1 = pStmt1.executeQuery();
                    if (rs1.next()) {
                        if (rs1.getInt("outputValue") <= 0) {
                            pInsertStmt = conn.prepareStatement("insert into pm_mappedostype (SiteID, SystemID, OSID, SubProfileID, ProxyProfileID, IsSubscribed, InitFlag, IsCriticalSystem, osversion) values (?,?,8,0,0,0,0,0,0)");
                            pInsertStmt.setInt(1, siteId);
                            pInsertStmt.setInt(2, nSystemId);
                            pInsertStmt.execute();
                            pInsertStmt.close();
                            pInsertStmt = null;
                        } else {
                            Discovery.logger.debug("Already having entry in pm_mappedostype table for systemid ::" + nSystemId);
                        }
                    }
                    rs1.close();
                    rs1 = null;
                    pStmt1.close();
                    pStmt1 = null;
                }
            }
            // rs and pStmt come from the existence query, and they are closed here only on normal
            // completion.
            rs.close();
            rs = null;
            pStmt.close();
            pStmt = null;
        } catch (NumberFormatException | SQLException ex) {
            Discovery.logger.error("DeleteAndInsertTPPMPatchDetails Exception for SystemId ::" + nSystemId + " in customer :: " + customerName + " with Exception :: " + ex);
        }
        Discovery.logger.debug("DeleteAndInsertTPPMPatchDetails Exit for SystemId ::" + nSystemId + " in customer :: " + customerName);
    }

    /**
     * Reports whether a GET to the URL answers 200 within a 30-second connect timeout, sending the
     * configured User-Agent or the built-in one. Any other status, an I/O error, or an SQL error
     * while reading the setting returns false.
     */
    private boolean URLValidator(String strURL) {

        Discovery.logger.debug("Entry URLValidator ::" + strURL + " in customer :: " + customerName);
        try {
            String strUserAgent = "";
            try (PreparedStatement pst = conn.prepareStatement("select settingvalue from configsettings where settingkey = ?")) {
                pst.setString(1, "HTTP_USERAGENT_HEADER");
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        strUserAgent = rs.getString("settingvalue");
                    }
                }
            }
            final URL urlTemp = new URL(strURL);
            final HttpURLConnection connection = (HttpURLConnection) urlTemp.openConnection();
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("GET");
            if (strUserAgent.isEmpty()) {
                strUserAgent = USER_AGENT;
            }
            connection.addRequestProperty("User-Agent", strUserAgent);
            connection.connect();

            final int code = connection.getResponseCode();
            if (code != STATUS_OK) {
                return false;
            }
            return true;
        } catch (IOException | SQLException ex) {
            Discovery.logger.error("Exception in URLValidator ::" + strURL + " in customer :: " + customerName + " and exception is " + ex);
            return false;
        }

    }

    /**
     * Sets a size slot, in kilobytes, from the Content-Length of a HEAD request, following at most
     * one manual 301, 302 or 303 redirect; nType picks the slot. Always returns 1, and errors are
     * logged with the size left unchanged.
     */
    private int getSizeFromHeader(String strURL, ThirdPartySoftwareDetails tpSwDetails, int nType) {
        URLConnection connection = null;
        String strUserAgent = "";
        HttpURLConnection httpURLConnect = null;
        boolean bRedirect = false;
        String strRedirectedURL = "";
        int nURLType = nType;
        try {
            try (PreparedStatement pst = conn.prepareStatement("select settingvalue from configsettings where settingkey = ?")) {
                pst.setString(1, "HTTP_USERAGENT_HEADER");
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        strUserAgent = rs.getString("settingvalue");
                    }
                }
            }

            final URL url = new URL(strURL);
            connection = url.openConnection();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("HEAD");
                if (strUserAgent.isEmpty()) {
                    strUserAgent = USER_AGENT;
                }
                ((HttpURLConnection) connection).addRequestProperty("User-Agent", strUserAgent);
            }
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(20000);
            // getInputStream sends the request. A 4xx or 5xx status makes it throw IOException,
            // which ends in the outer catch with no size set.
            connection.getInputStream();
            httpURLConnect = (HttpURLConnection) connection;

            int status = httpURLConnect.getResponseCode();
            if (status != STATUS_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER) {
                    bRedirect = true;
                    strRedirectedURL = connection.getHeaderField("Location");
                }
            } else if (httpURLConnect.getResponseCode() == STATUS_OK) {
                // getContentLength returns -1 when the length is unknown or beyond the int range,
                // and -1 / 1024 is 0 in integer division, so such a reply stores size 0.
                if (nURLType == URLI32) {
                    tpSwDetails.setL32BitUpdateSize(connection.getContentLength() / BYTE_SIZE);
                } else if (nURLType == URLI64) {
                    tpSwDetails.setL64BitUpdateSize(connection.getContentLength() / BYTE_SIZE);
                }
            }
            Discovery.logger.debug("TPPMEngineWorkerThread::getSizeFromHeader - URL " + strURL);
            Discovery.logger.debug("TPPMEngineWorkerThread::getSizeFromHeader - RedirectedURL " + strRedirectedURL);
            // The finally block sets bRedirect to false on every pass, so the loop sends at most
            // one request even if that reply redirects again.
            while (bRedirect) {
                URL reDirectedURL = null;
                URLConnection reDirectionConn = null;
                HttpURLConnection reDirectedhttpConnect = null;
                try {
                    reDirectedURL = new URL(strRedirectedURL);
                    reDirectionConn = reDirectedURL.openConnection();
                    if (reDirectionConn instanceof HttpURLConnection) {
                        ((HttpURLConnection) reDirectionConn).setRequestMethod("HEAD");
                        if (strUserAgent.isEmpty()) {
                            strUserAgent = USER_AGENT;
                        }
                        ((HttpURLConnection) reDirectionConn).addRequestProperty("User-Agent", strUserAgent);
                    }
                    ((HttpURLConnection) reDirectionConn).setConnectTimeout(30000);
                    ((HttpURLConnection) reDirectionConn).setReadTimeout(20000);
                    reDirectionConn.getInputStream();
                    reDirectedhttpConnect = (HttpURLConnection) reDirectionConn;

                    int nstatus = reDirectedhttpConnect.getResponseCode();
                    if (nstatus != STATUS_OK) {
                        if (nstatus == HttpURLConnection.HTTP_MOVED_TEMP
                                || nstatus == HttpURLConnection.HTTP_MOVED_PERM
                                || nstatus == HttpURLConnection.HTTP_SEE_OTHER) {
                            bRedirect = true;
                            strRedirectedURL = reDirectionConn.getHeaderField("Location");
                        } else {
                            bRedirect = false;
                        }
                    } else if (nstatus == STATUS_OK) {

                        if (nURLType == URLI32) {
                            tpSwDetails.setL32BitUpdateSize(reDirectionConn.getContentLength() / BYTE_SIZE);
                        } else if (nURLType == URLI64) {
                            tpSwDetails.setL64BitUpdateSize(reDirectionConn.getContentLength() / BYTE_SIZE);
                        }

                        bRedirect = false;
                    }

                } catch (IOException ex) {
                    bRedirect = false;
                } finally {
                    if (httpURLConnect instanceof HttpURLConnection) {
                        httpURLConnect.disconnect();
                    }
                    if (reDirectionConn instanceof HttpURLConnection) {
                        ((HttpURLConnection) reDirectionConn).disconnect();
                    }
                    if (reDirectedhttpConnect instanceof HttpURLConnection) {
                        reDirectedhttpConnect.disconnect();
                    }
                    bRedirect = false;
                }
            }
            if (httpURLConnect instanceof HttpURLConnection) {
                httpURLConnect.disconnect();
            }

        } catch (IOException | SQLException ex) {
            //if webpage exist in the URL but not able to connect or download the file as web page having some kind of restrictions.
            Discovery.logger.error("Exception in getSizeFromHeader " + ex);
        }
        return 1;
    }

    /**
     * Reads the process output line by line while the reader is ready, joining lines with no
     * separator. When nothing is ready it sleeps one second. The count of waits is never reset, so
     * after three idle waits in total the text read so far is returned; the end of the stream also
     * stops the loop.
     */
    private static StringBuilder GetDatafromBuffer(BufferedReader br) {

        StringBuilder responseData = new StringBuilder();
        try {
            String strLine = "";
            int numberOfTry = 0;
            String strReceivedData = "";
            int MAX_NUMBER_OF_TRIES = 3;

            while (true) {
                //trying to get response before time out
                if (br.ready()) {
                    strReceivedData = br.readLine();
                    if (strReceivedData != null) {
                        strLine = strReceivedData;
                        responseData.append(strLine);
                    } else {
                        break;
                    }
                } else {
                    if (numberOfTry >= MAX_NUMBER_OF_TRIES) {
                        break;
                    }
                    //wait for 1 sec
                    numberOfTry++;
                    Thread.sleep(1000);
                }
            }
        } catch (IOException | InterruptedException ex) {
            Discovery.logger.error("Exception in TPPMEngineWorkerThread::GetDatafromBuffer " + ex + " error message-" + ex.getMessage());
        }
        return responseData;
    }

    /**
     * Compares dot-separated numeric versions part by part, then by part count: ("1.10", "1.9")
     * gives 1 and ("1.2", "1.2.0") gives -1. An empty or "N/A" first version, or a non-numeric
     * part such as "1.2b", gives -1.
     */
    public static int compareVersions(String strVersion1, String strVersion2) {
        int nRetVal = -1;
        try {
            if (strVersion1.isEmpty() || strVersion1.compareToIgnoreCase("N/A") == 0) {
                return nRetVal;
            }

            String[] parts1 = strVersion1.split("\\.");
            String[] parts2 = strVersion2.split("\\.");
            int minLength = Math.min(parts1.length, parts2.length);

            for (int i = 0; i < minLength; i++) {
                int compare = Integer.compare(Integer.parseInt(parts1[i]), Integer.parseInt(parts2[i]));
                if (compare != 0) {
                    return compare;
                }
            }

            // If the versions seem to be equal so far, check the lengths
            nRetVal = Integer.compare(parts1.length, parts2.length);
        } catch (NumberFormatException ex) {
            Discovery.logger.error("Exception in compareVersions::GetDatafromBuffer " + ex + " error message-" + ex.getMessage());
            nRetVal = -1;
        }

        return nRetVal;
    }

    public static String normalizeChocolateyVersion(String version) {
        // Split the version string into components
        String[] parts = version.split("\\.");

        // Remove leading zeros from each part
        for (int i = 0; i < parts.length; i++) {
            // "^0+(?!$)" removes leading zeros but leaves one zero when a part is all zeros: "007"
            // becomes "7" and "000" becomes "0".
            parts[i] = parts[i].replaceFirst("^0+(?!$)", "");
        }

        // Remove "0" version part if it's the fourth element
        if (parts.length == 4 && parts[3].equals("0")) {
            String[] newParts = new String[3];
            System.arraycopy(parts, 0, newParts, 0, 3);
            parts = newParts;
        }

        // Handle cases where there aren't enough parts
        if (parts.length == 1) {
            return parts[0] + ".0.0";
        } else if (parts.length == 2) {
            return parts[0] + "." + parts[1] + ".0";
        } else if (parts.length == 3) {
            return parts[0] + "." + parts[1] + "." + parts[2];
        } else {
            return version;
        }
    }

    /**
     * Sets the key used in the launcher's status map; the default is "ims".
     */
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }
}
