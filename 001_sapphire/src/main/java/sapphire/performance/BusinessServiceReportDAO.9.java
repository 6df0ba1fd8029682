package sapphire.performance;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import sapphire.reports.Sapphire;
import sapphire.reports.TimezoneUtils;

/**
 * Builds the capacity report. Each public method returns a two-element list: the poller type names
 * in query order, then a LinkedHashMap from poller type name to that poller's host rows.
 */
public class BusinessServiceReportDAO {
    static Log logger = LogFactory.getLog("teckno.log");

    /**
     * filterBy has the form "pollerIDs==systemIDs". For example "3,5==101,102" limits the report
     * to pollers 3 and 5 and monitoring IDs 101 and 102. Null, "", "null" or "15" means no filter.
     * On any exception the error is logged and an empty list is returned.
     */
    public ArrayList getCapacityReportData(String title, Connection conn, String filterBy, String mysqlTimeZone) {
        ArrayList cpList = new ArrayList();
        PreparedStatement pst = null;
        PreparedStatement pst1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        int isCustomPoller = 0;

        String pollerType = "";
        String systemIDs = "";
        if (mysqlTimeZone == null || "".equals(mysqlTimeZone)) {
            // This is the target zone for CONVERT_TZ. When the caller gives none, the shared
            // default is used.
            mysqlTimeZone = TimezoneUtils.mySqlTimeZone;
        }

        try {
            if (!"".equals(filterBy) && filterBy != null && !filterBy.equalsIgnoreCase("null") && !filterBy.equals("15")) {

                // With no "==" in filterBy, only pollerType is set and systemIDs stays "", so the
                // unfiltered query is used.
                String[] temp = filterBy.split("==");
                pollerType = temp[0];
                if (temp.length > 1) {
                    systemIDs = temp[1];
                }
            }

            String CPquery = "";
            // true when the query below also filters on the selected system IDs
            boolean bySystemIDs = false;
            // isCustomPoller is 1 for "Resource Based" and 0 otherwise. It selects which rows of
            // cp_sysinfo count, and whether hostnames come from resource_details or
            // inventorymaster.
            if (title.equalsIgnoreCase("Resource Based")) {
                isCustomPoller = 1;
            }

            // "Resource Based" always takes this query, even when system IDs were given. The
            // ID-filtered query below only resolves hostnames from inventorymaster.
            if (title.equalsIgnoreCase("Resource Based") || systemIDs.equals("")) {
                CPquery = "SELECT  sitename,hostname,GROUP_CONCAT(DISTINCT rulename SEPARATOR ','),GROUP_CONCAT(STATUS SEPARATOR ','),"
                        + "GROUP_CONCAT(LEFT(ttime,16) SEPARATOR ',') FROM   (SELECT cmm.siteid,  (SELECT pm.PollerType FROM pollermaster pm "
                        + "INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerType,  (SELECT pm.pollerid FROM pollermaster pm INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId "
                        + "WHERE paramid=css.paramid LIMIT 1)  AS pollerID ,"
                        + "CASE WHEN css.isCustomPoller =0 THEN  (SELECT hostname FROM inventorymaster WHERE systemid =css.MonitoringID "
                        + "and siteID=css.siteID LIMIT 1) ELSE ( SELECT resourceName FROM resource_details WHERE resourceID =css.MonitoringID "
                        + "and siteID=css.siteID LIMIT 1) END AS hostname,s.siteName,cmm.rulename, CASE WHEN (SELECT MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)) FROM alertlist a "
                        + " INNER JOIN activethresholddetails b ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID "
                        + " INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName"
                        + " WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID  LIMIT 1) "
                        + "IS NULL THEN 0 ELSE 1 END AS STATUS, (SELECT IFNULL( MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)),'--') FROM alertlist a "
                        + " INNER JOIN activethresholddetails b ON a.DataID=b.DataID "
                        + " INNER JOIN datamaster d ON d.DataID=b.DataID  INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  "
                        + " INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName"
                        + " WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID LIMIT 1)  ttime FROM cp_master cmm INNER JOIN"
                        + " cp_sysinfo css ON cmm.RuleID=css.RuleID INNER JOIN sitemaster s on s.siteID=cmm.siteID "
                        + " WHERE  css.iscustompoller= ?  HAVING pollerid = ?) AS temp GROUP BY hostname";
            } else {
                bySystemIDs = true;
                // The system IDs are bound as one comma-separated string. find_in_set compares
                // whole list items against css.monitoringid.
                CPquery = "SELECT  sitename,hostname,GROUP_CONCAT(DISTINCT rulename SEPARATOR ','),GROUP_CONCAT(STATUS SEPARATOR ','), GROUP_CONCAT(ttime SEPARATOR ',') FROM   "
                        + "(SELECT cmm.siteid,  (SELECT pm.PollerType FROM pollermaster pm INNER JOIN  pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerType,  (SELECT pm.pollerid FROM  pollermaster pm INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerID , (SELECT hostname FROM inventorymaster WHERE systemid =css.MonitoringID and siteID=css.siteID LIMIT 1)AS hostname, s.siteName,cmm.rulename, "
                        + "CASE WHEN (SELECT MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)) FROM alertlist a  "
                        + "INNER JOIN activethresholddetails b  ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID  "
                        + "INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID   INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName "
                        + "WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID  LIMIT 1)  IS NULL THEN 0 ELSE 1 END AS STATUS, "
                        + "(SELECT IFNULL( MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)),'--') FROM alertlist a  "
                        + "INNER JOIN activethresholddetails b ON a.DataID=b.DataID   INNER JOIN datamaster d ON d.DataID=b.DataID  "
                        + "INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID   INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName "
                        + "WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID LIMIT 1)  ttime FROM cp_master cmm INNER JOIN "
                        + " cp_sysinfo css ON cmm.RuleID=css.RuleID inner join sitemaster s  on s.siteID=cmm.siteID "
                        + "WHERE   css.iscustompoller= ?  AND   find_in_set(css.monitoringid,?)  HAVING pollerid = ? )AS temp GROUP BY hostname";
            }

            String subQuery = "";
            String[] pollerIDs = new String[0];
            // "ALL" or an empty pollerType means no poller restriction. Otherwise one placeholder
            // is added per ID, so "3,5" gives " and pm.PollerID in (?,?)".
            if (!pollerType.equalsIgnoreCase("ALL") && !pollerType.equals("")) {
                pollerIDs = pollerType.split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < pollerIDs.length; i++) {
                    placeholders.append(i == 0 ? "?" : ",?");
                }
                subQuery = " and pm.PollerID in (" + placeholders + ")";
            }
            ArrayList pollerNames = new ArrayList();
            Map<String, ArrayList> dataMap = new LinkedHashMap<String, ArrayList>();
            pst = conn.prepareStatement("SELECT DISTINCT pm.PollerID ,pollertype  FROM cp_master cm INNER JOIN cp_sysinfo cs ON cm.RuleID=cs.RuleID "
                    + "INNER JOIN pollerdetail pd ON pd.ParamID=cs.ParamID INNER JOIN pollermaster pm ON pm.PollerID=pd.PollerID "
                    + "where cs.isCustomPoller=?  " + subQuery);
            pst.setInt(1, isCustomPoller);
            // Index 1 holds isCustomPoller, so poller IDs start at index 2. They are trimmed, so
            // "3, 5" binds "3" and "5".
            for (int i = 0; i < pollerIDs.length; i++) {
                pst.setString(i + 2, pollerIDs[i].trim());
            }
            rs = pst.executeQuery();
            while (rs.next()) {
                pollerNames.add(rs.getString(2));
                // One statement is prepared for each poller row. Parameter order is: the time zone
                // for the STATUS subquery, the time zone for ttime, isCustomPoller, the system IDs
                // when filtering, and the poller ID for HAVING.
                pst1 = conn.prepareStatement(CPquery);
                pst1.setString(1, mysqlTimeZone);
                pst1.setString(2, mysqlTimeZone);
                pst1.setInt(3, isCustomPoller);
                // The system ID placeholder comes before the HAVING pollerid placeholder. This
                // shifts the poller ID from index 4 to index 5.
                if (bySystemIDs) {
                    pst1.setString(4, systemIDs);
                    pst1.setInt(5, rs.getInt(1));
                } else {
                    pst1.setInt(4, rs.getInt(1));
                }
                rs1 = pst1.executeQuery();
                ArrayList list1 = new ArrayList();
                while (rs1.next()) {
                    String hostName = rs1.getString(2);
                    // In server mode the site name is prefixed to the host, e.g. "SiteA -->
                    // host1".
                    if (Sapphire.isServer) {
                        hostName = rs1.getString(1) + " --> " + hostName;
                    }
                    ArrayList list = new ArrayList();
                    list.add(hostName);
                    // Each row is [host, rule names, breach flags, first breach times]. The
                    // GROUP_CONCAT comma lists become newline-separated so each rule shows on its
                    // own line.
                    list.add(rs1.getString(3).replace(",", "\n"));
                    String breached = rs1.getString(4);
                    breached = breached.replace(",", "\n");
                    list.add(breached);
                    // ttime is '--' when a rule has no alert. The unfiltered query cuts it to 16
                    // characters, e.g. "2020-01-02 03:04".
                    list.add(rs1.getString(5).replace(",", "\n"));
                    list1.add(list);
                }
                rs1.close();
                pst1.close();
                dataMap.put(rs.getString(2), list1);
            }
            rs.close();
            pst.close();
            cpList.add(pollerNames);
            cpList.add(dataMap);
        } catch (Exception e) {
            logger.error("BusinessServiceReportDAO.java :: (getCapacityReportData) :: " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                logger.error(stackTrace1.toString());
            }
        } 
        return cpList;
    }

    /**
     * Unfiltered variant of getCapacityReportData. Each row starts with a serial-number column,
     * and breach flags are shown as No/Yes.
     */
    public ArrayList getCapacityReportData1(String title, Connection conn, String mysqlTimeZone) {
        if (mysqlTimeZone == null || "".equals(mysqlTimeZone)) {
            mysqlTimeZone = TimezoneUtils.mySqlTimeZone;
        }
        ArrayList cpList = new ArrayList();
        PreparedStatement pst = null;
        PreparedStatement pst1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        int isCustomPoller = 0;
        try {
            if (title.equalsIgnoreCase("Resource Based")) {
                isCustomPoller = 1;
            }
            ArrayList pollerNames = new ArrayList();
            Map<String, ArrayList> dataMap = new LinkedHashMap<String, ArrayList>();
            pst = conn.prepareStatement("SELECT DISTINCT pm.PollerID ,pollertype  FROM cp_master cm INNER JOIN cp_sysinfo cs ON cm.RuleID=cs.RuleID INNER JOIN "
                    + "pollerdetail pd ON pd.ParamID=cs.ParamID INNER JOIN pollermaster pm ON pm.PollerID=pd.PollerID where cs.isCustomPoller=?");
            pst.setInt(1, isCustomPoller);
            rs = pst.executeQuery();
            while (rs.next()) {
                pollerNames.add(rs.getString(2));
                pst1 = conn.prepareStatement("SELECT  sitename,hostname,GROUP_CONCAT(DISTINCT rulename SEPARATOR ','),GROUP_CONCAT(STATUS SEPARATOR ','), "
                        + "GROUP_CONCAT(LEFT(ttime,16) SEPARATOR ',') FROM   (SELECT cmm.siteid,  (SELECT pm.PollerType FROM pollermaster pm "
                        + "INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  AS pollerType,  "
                        + "(SELECT pm.pollerid FROM  pollermaster pm INNER JOIN pollerdetail pd ON pm.PollerId=pd.PollerId WHERE paramid=css.paramid LIMIT 1)  "
                        + "AS pollerID , CASE WHEN css.isCustomPoller =0 THEN  (SELECT hostname FROM inventorymaster WHERE systemid =css.MonitoringID  and siteID=css.siteID LIMIT 1) "
                        + "ELSE ( SELECT resourceName FROM resource_details WHERE resourceID =css.MonitoringID  and siteID=css.siteID LIMIT 1) END AS hostname,s.siteName,cmm.rulename, "
                        + "CASE WHEN (SELECT MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)) FROM alertlist a  INNER JOIN "
                        + "activethresholddetails b ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID  INNER JOIN  "
                        + "cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName  "
                        + "WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID  LIMIT 1) IS NULL THEN 0 ELSE 1 END AS STATUS, "
                        + "(SELECT IFNULL( MIN(CONVERT_TZ(a.TimePeriod,@@global.time_zone,?)),'--')  FROM alertlist a  INNER JOIN activethresholddetails b "
                        + "ON a.DataID=b.DataID  INNER JOIN datamaster d ON d.DataID=b.DataID  INNER JOIN cp_sysinfo cs ON cs.MonitoringID=d.MonitoringID  "
                        + " INNER JOIN cp_master cm ON cm.RuleID=cs.RuleID AND b.uniqueparameter=cm.RuleName WHERE cm.ruleid=cmm.ruleid AND cs.MonitoringID=css.MonitoringID LIMIT 1)  ttime  "
                        + "FROM cp_master cmm INNER JOIN cp_sysinfo css ON cmm.RuleID=css.RuleID INNER JOIN sitemaster s on s.siteID=cmm.siteID  "
                        + "WHERE  css.iscustompoller= ?  HAVING pollerid = ?) AS temp GROUP BY hostname");
                pst1.setString(1, mysqlTimeZone);
                pst1.setString(2, mysqlTimeZone);
                pst1.setInt(3, isCustomPoller);
                pst1.setInt(4, rs.getInt(1));
                rs1 = pst1.executeQuery();
                ArrayList list1 = new ArrayList();
                // sno advances for every row, but it is only written out in server mode. Otherwise
                // the first column is "".
                int sno = 1;
                String snoVal = "";
                while (rs1.next()) {
                    String hostName = rs1.getString(2);
                    snoVal = "";
                    if (Sapphire.isServer) {
                        hostName = rs1.getString(1) + " --> " + hostName;
                        snoVal = String.valueOf(sno);
                    }
                    ArrayList list = new ArrayList();
                    list.add(snoVal);
                    list.add(hostName);
                    // The breach flags stay comma-separated here. For example "0,1,0" becomes
                    // "No,Yes,No".
                    String temp = rs1.getString(4).replace("0", "No");
                    temp = temp.replace("1", "Yes");
                    list.add(rs1.getString(3).replace(",", "\n"));
                    list.add(temp);
                    list.add(rs1.getString(5).replace(",", "\n"));
                    list1.add(list);
                    sno++;
                }
                rs1.close();
                pst1.close();
                dataMap.put(rs.getString(2), list1);
            }
            rs.close();
            pst.close();
            cpList.add(pollerNames);
            cpList.add(dataMap);
        } catch (Exception e) {
            logger.error("BusinessServiceReportDAO.java :: (getCapacityReportData) :: " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                logger.error(stackTrace1.toString());
            }
        } 
        return cpList;
    }
}
