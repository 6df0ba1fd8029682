package sapphire.performance;
import IMSPackage.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;

public class BusinessServiceReportDAO {
    static Log logger = LogFactory.getLog("teckno.log");

    /**
     * Returns a two-element array of from and to times for the named time scale. The array itself
     * is never null, but both elements stay null if the stored expression yields no row.
     */
    public String[] getFromAndToTimeTimeScale(String timeScale, String mySqlTimezone, Connection con) {
        String[] date = new String[2];
        Sapphire sapp = null;
        try {
            String tempQuery = "";

            // The time_table row holds only the select list of a query, with MACRO_TIME_ZONE as a
            // placeholder. A missing row leaves tempQuery empty.
            try (PreparedStatement pst = con.prepareStatement("select t.TimeZoneFromandToTimes from time_table t where t.Templete=?")) {
                pst.setString(1, timeScale);
                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        tempQuery = rs.getString(1);
                    }
                }
            }
            // An unknown time scale falls back to the current time for both ends of the range.
            if (tempQuery.length() != 0) {
                tempQuery = "Select " + tempQuery;
                // The zone is inlined as text, so it is escaped for a quoted literal before the
                // fragment is run. The fragment must return the from time in column 1 and the to
                // time in column 2.
                tempQuery = tempQuery.replace("MACRO_TIME_ZONE", escapeSqlLiteral(mySqlTimezone));

                try (PreparedStatement pst = con.prepareStatement(tempQuery);
                        ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                        date[0] = Sapphire.getFormatedDate(rs.getString(1));
                        date[1] = Sapphire.getFormatedDate(rs.getString(2));
                    }
                }
            } else {
                sapp = new Sapphire();
                date[0] = sapp.getTimeStamp(new Date());
                date[1] = sapp.getTimeStamp(new Date());
            }
        } catch (Exception ex) {
            // Any failure, including a null timeScale result or bad SQL in the stored fragment,
            // also yields the current time for both ends.
            sapp = new Sapphire();
            date[0] = sapp.getTimeStamp(new Date());
            date[1] = sapp.getTimeStamp(new Date());
            logger.error("Exception occured at BusinessServiceReportDAO.java (getFromAndToTimeTimeScale) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return date;
    }

    public String replarcMacroFromTime(String query, String timeScale, String fromTime, String toTime, String mysqlTimeZone, Connection con) {
        try {
            // Only a blank fromTime triggers the time-scale lookup, and then toTime is overwritten
            // as well. A non-blank fromTime keeps the caller's toTime as given.
            if (fromTime == null || fromTime.trim().length() == 0) {
                String[] date = getFromAndToTimeTimeScale(timeScale, mysqlTimeZone, con);
                fromTime = date[0];
                toTime = date[1];
            }
            query = query.replace("MACRO_FROMTIME", escapeSqlLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeSqlLiteral(toTime));
        } catch (Exception ex) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (replarcMacroFromTime) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return query;
    }

    /**
     * Returns the first column of the first row as a string, or "" when there is no row or
     * anything fails.
     */
    public String getDataFromQuery(String query, String[] params, String telantName) {
        String data = "";
        Connection con = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            con = new connection().getConnection(telantName);
            pst = con.prepareStatement(query);
            // Binding is skipped for an empty array. A null array throws, which is caught, so the
            // result is "".
            if(params.length>0)new Sapphire1().setParams(pst,params);
            rs = pst.executeQuery();
            if (rs.next()) {
                data = rs.getString(1);
            }
            rs.close();
            pst.close();
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = null;
            stackTrace = ex.getStackTrace();
            logger.error("In BusinessServiceReportDAO(getDataFromQuery).java :: " + ex.getMessage());
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(" ---- " + stackTrace[i].toString());
            }
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
            }
        }
        return data;
    }

    /**
     * Prepares a value for use inside single quotes: backslashes are doubled, then quotes are
     * doubled, e.g. a'b\c becomes a''b\\c.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Normalises a comma list of integers, e.g. " 3, 7,12" becomes "3,7,12". An empty or
     * non-numeric part, including an empty input, throws NumberFormatException.
     */
    private static String toNumericList(String value) {
        StringBuilder list = new StringBuilder();
        for (String part : value.split(",")) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(Long.parseLong(part.trim()));
        }
        return list.toString();
    }

    /**
     * Returns 1 when the report has a row for this type with PollerID 0, otherwise returns the
     * passed instance unchanged. A non-numeric reportID throws NumberFormatException, which is not
     * caught here.
     */
    private int isReportInstanceBased(String reportID, int type, int instance, Connection con) {

        // ********** Get Report Instance *******************
        try (PreparedStatement pst = con.prepareStatement("SELECT InstanceName FROM reportinstances where reportid = ? and Type=? and PollerID=0")) {
            pst.setInt(1, Integer.parseInt(reportID));
            pst.setInt(2, type);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    instance = 1;
                }
            }
        } catch (SQLException ex) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (isReportInstanceBased) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return instance;
    }

    public Map<String, Object> getTransactionsDowntimeReport(String selectedResources, String timeScale, String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection con, int type) {

        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        String query = "";
        StringBuilder builderQuery = new StringBuilder();
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));
            colNames.add(i18n.tr("Hostname/IP Address"));
            colNames.add(i18n.tr("Poller Type"));
            // Only type 1 gets the extra Downtime header, keeping headers aligned with the
            // per-record query's extra column.
            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));
            int ser = 0;
            // In server mode each resource name is prefixed with its site name and "-->".
            if (Sapphire.isServer) {
                ser = 1;
            }

            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, con);
            String fromTime = dateAr[0];
            String totime = dateAr[1];

            String subQuery = "";

            // Site and resource ids go through Long parsing, so only numbers reach the SQL text.
            // Malformed or empty input throws and ends in the empty-map path.
            for (String s : selectedResources.split("\\$\\$\\$")) {
                String[] tempArr = s.split("\\@\\@");
                long siteId = Long.parseLong(tempArr[0].trim());
                String resourceIds = toNumericList(tempArr[1]);
                if (subQuery.length() == 0) {
                    // For "1@@3,4$$$2@@5" this builds " (rd.SiteId = 1 AND rd.resourceID IN (3,4))
                    // OR (rd.SiteId = 2 AND rd.resourceID IN (5))".
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery = subQuery + " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            if (subQuery.length() != 0) {
                // The outer parentheses keep the ORs from escaping the preceding AND conditions.
                // With no pairs, no resource filter is added.
                subQuery = " AND (" + subQuery + ")";
            }
            if (type == 0) {
                // Durations are minutes shown as days : HH : mm, e.g. 1565 minutes gives 1 : 02 :
                // 05. When value is null, the time is counted from timeperiod to the range end.
                builderQuery = builderQuery.append("select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue as ipaddress,pm.pollertype,")
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME'))/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),0),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (24,129,166,168,171) AND pc.pollerconfigid in (12,61,58,65,72) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");

                // This branch has no config-detail join, so it reports '--' as the address. Null
                // values here are counted up to now() rather than the range end. The column count
                // must match the first select for UNION ALL.
                builderQuery = builderQuery.append(" UNION ALL select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,'--' as ipaddress,pm.pollertype,")
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,now()))/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF(minute,o.timeperiod,now())),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,now())),0),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (17,31) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");
            } else {
                // Each select is parenthesised so it can carry its own ORDER BY inside the UNION.
                // Downtime is converted from the server zone to the caller's zone.
                builderQuery = builderQuery.append("(select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue as ipaddress,pm.pollertype,DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute,o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (24,129,166,168,171) and pc.pollerconfigid in (12,61,58,65,72) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename)");

                // Same as the first per-record select but for the second parameter set, with '--'
                // in place of the address.
                builderQuery = builderQuery.append(" UNION ALL (select rd.siteid, rd.resourceid, IF(").append(ser).append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,'--' as ipaddress,pm.pollertype,DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute,o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" where dm.iscustompoller=1 AND pd.paramid in (17,31) AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename)");
            }
            // Macros are replaced only after both union parts are assembled, so every occurrence
            // in both parts is filled. The three macro names do not overlap, so replacement order
            // does not matter.
            query = builderQuery.toString();

            query = query.replace("MACRO_FROMTIME", escapeSqlLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeSqlLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeSqlLiteral(mysqlTimezone));
            // Column names are stored only once the query has been built, so a failure before this
            // point returns an empty map.
            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 6, con));

        } catch (Exception ex) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getTransactionsDowntimeReport) :: " + ex.getMessage());
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement stack : stackTrace) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }
}
