package sapphire.performance;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;

/**
 * Builds downtime reports for database, application and business-service resources as SQL text.
 * Each report returns a map with the header list under "columanNames" and the rows under "data".
 * The key is matched as an exact string, so its spelling is part of what these methods return.
 */
public class BusinessServiceReportDAO {
    static Log logger = LogFactory.getLog("teckno.log");

    public Map<String, Object> getDatabaseDowntimeReport(String selectedResources, String timeScale,
            String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        String query = "";
        StringBuilder builderQuery = new StringBuilder();
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));
            colNames.add(i18n.tr("Hostname/IP Address"));
            colNames.add(i18n.tr("Poller Type"));
            // Headers must line up with the select list; only the per-record query selects a
            // Downtime column.
            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));

            int ser = 0;
            // In server mode each resource name is prefixed with its site name, e.g.
            // "SiteA-->db01". The flag is spliced into the SQL IF as 1 or 0.
            if (Sapphire.isServer) {
                ser = 1;
            }

            // Index 0 is the range start and index 1 the end. A null array throws here and ends in
            // the catch.
            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);
            String fromTime = dateAr[0];
            String totime = dateAr[1];
            String subQuery = "";

            // $ is a regex metacharacter, hence the escapes. An empty selection yields one empty
            // group, which fails Long.parseLong, so the method returns an empty map.
            for (String s : selectedResources.split("\\$\\$\\$")) {
                // Only the first two parts are read; a group without "@@" throws
                // ArrayIndexOutOfBoundsException.
                String[] tempArr = s.split("\\@\\@");
                // Round-tripping through Long lets only a plain integer reach the SQL text, e.g. "
                // 007 " becomes "7". Anything else throws NumberFormatException.
                String siteId = String.valueOf(Long.parseLong(tempArr[0].trim()));
                String resourceIds = toIdList(tempArr[1]);
                if (subQuery.length() == 0) {
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery += " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            // The OR chain needs the outer parentheses because AND binds tighter than OR. Without
            // them every group after the first would bypass all the preceding conditions.
            if (subQuery.length() != 0) {
                subQuery = " AND (" + subQuery + ")";
            }
            if (type == 0) {
                // Totals downtime per data series. o.value is summed as minutes; where it is null,
                // the minutes from o.timeperiod to the range end are counted instead. The result
                // is shown as D : HH : mm, e.g. 1505 minutes gives 1 : 01 : 05 (1505/1440 = 1 day,
                // remainder 65 = 1 hour and 5 minutes).
                builderQuery = builderQuery.append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue")
                        .append(" as ipaddress,pm.pollertype,")
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME'))/60/24),0),' : ',")
                        .append("LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME')),0),(24*60)),60),0),2,'0')),")
                        .append("Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : '")
                        .append(",LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid ")
                        .append("and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid ")
                        .append("inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid = ")
                        .append("dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and ")
                        .append("dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and ")
                        .append("rd.resourceid = rcd.resourceid and rcd.pollerconfigid = ")
                        .append("pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (94,110,118,328,629,1680) ")
                        .append("AND pc.pollerconfigid in (24,28,33,80,89,168) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");
            } else {
                // One row per record, ordered by resource name. Downtime is converted from the
                // server's global time zone to mysqlTimezone. A null o.value is measured up to
                // now() rather than the range end, so an open record keeps growing after
                // MACRO_TOTIME.
                builderQuery = builderQuery
                        .append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,")
                        .append("rcd.configvalue as ipaddress,pm.pollertype,")
                        .append("DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,")
                        .append("'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute,o.timeperiod,now())/(60*24)),0),' : '")
                        .append(",LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),(24*60)),60),0),2,'0')),")
                        .append("Concat(ifnull(Floor(o.value/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),")
                        .append("2,'0'),' : ',LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0'))) as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid")
                        .append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid ")
                        .append("and rd.resourceid = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid ")
                        .append("and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid ")
                        .append("and rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (94,110,118,328,629,1680) ")
                        .append("AND pc.pollerconfigid in (24,28,33,80,89,168) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename");
            }
            // The placeholders sit inside single quotes in the template, so each value is escaped
            // for a quoted literal before it is substituted. A null value throws and ends in the
            // catch.
            query = builderQuery.toString();
            query = query.replace("MACRO_FROMTIME", escapeLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeLiteral(mysqlTimezone));

            // Headers go in before the rows are fetched, so a failing fetch leaves a map with
            // headers but no "data" key.
            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 6, conn));
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getDatabaseDowntimeReport) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

    /**
     * Same shape and duration arithmetic as the database report; only the paramid and
     * pollerconfigid filters differ.
     */
    public Map<String, Object> getApplicationDowntimeReport(String selectedResources, String timeScale,
            String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        String query = "";
        StringBuilder builderQuery = new StringBuilder();
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));
            colNames.add(i18n.tr("Hostname/IP Address"));
            colNames.add(i18n.tr("Poller Type"));
            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));
            int ser = 0;
            if (Sapphire.isServer) {
                ser = 1;
            }

            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);
            String fromTime = dateAr[0];
            String totime = dateAr[1];
            String subQuery = "";
            for (String s : selectedResources.split("\\$\\$\\$")) {
                String[] tempArr = s.split("\\@\\@");
                String siteId = String.valueOf(Long.parseLong(tempArr[0].trim()));
                String resourceIds = toIdList(tempArr[1]);
                if (subQuery.length() == 0) {
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery += " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            if (subQuery.length() != 0) {
                subQuery = " AND (" + subQuery + ")";
            }
            if (type == 0) {
                builderQuery = builderQuery.append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,rcd.configvalue".concat(" ")
                                .concat("as ipaddress,pm.pollertype,"))
                        .append(" if(o.value is null,Concat(ifnull(Floor(SUM(TIMESTAMPDIFF(minute,o.timeperiod,")
                        .append("'MACRO_TOTIME'))/60/24),0),' : ',LPAD(ifnull(Floor(mod(SUM(TIMESTAMPDIFF")
                        .append("(minute,o.timeperiod,'MACRO_TOTIME')),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(TIMESTAMPDIFF(minute,o.timeperiod,'MACRO_TOTIME")
                        .append("')),0),(24*60)),60),0),2,'0')),Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : '")
                        .append(",LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)'")
                        .append(" from resource_details rd").append(" inner join resourcepollermapping rpm ")
                        .append("on rd.siteid = rpm.siteid").append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid")
                        .append(" = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and")
                        .append(" rd.resourceid = rcd.resourceid and rcd.pollerconfigid = pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (709,895,487,191,213,657,748,304,306,1008,736,825,782,1165) ")
                        .append("AND pc.pollerconfigid in (105,137,46,54,38,94,115,76,85,140,108,128,124,148) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" group by o.dataid, o.siteid");
            } else {
                builderQuery = builderQuery
                        .append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,")
                        .append("rcd.configvalue".concat(" as ipaddress,pm.pollertype,"))
                        .append("DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,'MACRO_TIME_ZONE'")
                        .append("),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute")
                        .append(",o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(TIMESTAMPDIFF(")
                        .append("minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),")
                        .append("(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),")
                        .append("' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',")
                        .append("LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)'").append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid")
                        .append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster dm on rd.siteid = dm.siteid and rd.resourceid")
                        .append(" = dm.monitoringid and dm.paramid = pd.paramid")
                        .append(" inner join other_perf_record o on dm.siteid = o.siteid and dm.dataid = o.dataid")
                        .append(" inner join pollerconfigdetail pc on pm.pollerid = pc.pollerid")
                        .append(" inner join resourceconfigdetail rcd on rd.siteid = rcd.siteid and ")
                        .append("rd.resourceid = rcd.resourceid and rcd.pollerconfigid = ")
                        .append("pc.pollerconfigid")
                        .append(" where dm.iscustompoller=1 ")
                        .append("AND pd.paramid in (709,895,487,191,213,657,748,304,306,1008,736,825,782,1165) ")
                        .append("AND pc.pollerconfigid in (105,137,46,54,38,94,115,76,85,140,108,128,124,148) ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery).append(" order by rd.resourcename");
            }
            query = builderQuery.toString();
            query = query.replace("MACRO_FROMTIME", escapeLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeLiteral(mysqlTimezone));

            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 6, conn));
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getApplicationDowntimeReport) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

    /**
     * Filters on a single poller and parameter instead of id lists, and has no hostname or poller
     * type column. Headers follow the same type split as the other reports.
     */
    public Map<String, Object> getBusinessServiceDowntimeReport(String selectedResources, String timeScale,
            String strFromTime, String strToTime, String mysqlTimezone, I18n i18n, Connection conn, int type) {
        Map<String, Object> mainMap = new HashMap<>();
        ArrayList<String> colNames = new ArrayList<>();
        StringBuilder builderQuery = new StringBuilder();
        String query = "";
        try {
            colNames.add(i18n.tr("SNo."));
            colNames.add(i18n.tr("Resource Name"));

            if (type == 1) {
                colNames.add(i18n.tr("Downtime"));
            }
            colNames.add(i18n.tr("Duration (Day:HH:mm)"));

            int ser = 0;
            if (Sapphire.isServer) {
                ser = 1;
            }

            String[] dateAr = getFromAndToTime(strFromTime, strToTime, timeScale, mysqlTimezone, conn);

            String fromTime = dateAr[0];
            String totime = dateAr[1];
            String subQuery = "";

            for (String s : selectedResources.split("\\$\\$\\$")) {
                String[] tempArr = s.split("\\@\\@");
                String siteId = String.valueOf(Long.parseLong(tempArr[0].trim()));
                String resourceIds = toIdList(tempArr[1]);
                if (subQuery.length() == 0) {
                    subQuery = " (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                } else {
                    subQuery += " OR (rd.SiteId = " + siteId + " AND rd.resourceID IN (" + resourceIds + "))";
                }
            }
            if (subQuery.length() != 0) {
                subQuery = " AND (" + subQuery + ")";
            }

            // Sums o.value per data series. Where that sum is null, the minutes from o.timeperiod
            // to the range end are used instead.
            if (type == 0) {
                builderQuery.append("select rd.siteid, rd.resourceid,").append("IF(1= 1,Concat(")
                        .append("(select Sitename from sitemaster where Siteid = rd.siteid),'-->',")
                        .append("rd.resourcename),").append("rd.resourcename) as resourcename,")
                        .append("if(sum(o.value) is null,concat(FLOOR(TIMESTAMPDIFF(minute,o.Timeperiod ,")
                        .append("'MACRO_TOTIME')/1440),").append(" \": \", FLOOR((TIMESTAMPDIFF(minute,o.Timeperiod ")
                        .append(",'MACRO_TOTIME')%1440)/60), \" : \", FLOOR(TIMESTAMPDIFF(minute,o.Timeperiod ")
                        .append(",'MACRO_TOTIME')%60)) ,")
                        .append("Concat(ifnull(Floor(SUM(o.value)/60/24),0),' : ',")
                        .append("LPAD(ifnull(Floor(mod(SUM(o.value),(60*24))/60)").append(",0),2,'0'),'")
                        .append(" : ', LPAD(ifnull(mod(mod(round(SUM(o.value),0),(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)' ")
                        .append("from resource_details rd").append(" inner join resourcepollermapping rpm ")
                        .append("on rd.siteid = rpm.siteid").append(" and rd.resourceid = rpm.resourceid ")
                        .append("inner join pollermaster pm on rpm.pollerid = pm.pollerid ")
                        .append("inner join pollerdetail pd on pm.pollerid = pd.pollerid ")
                        .append("inner join datamaster d on rd.siteid = d.siteid and ")
                        .append("rd.resourceid = d.monitoringid ")
                        .append("inner join other_perf_record o ").append("on d.siteid = o.siteid and ")
                        .append("d.dataid = o.dataid  where rpm.pollerid = 60 and ")
                        .append("pd.paramid = 647 and d.iscustompoller=1 ").append("AND o.timeperiod between ")
                        .append("'MACRO_FROMTIME' and 'MACRO_TOTIME' ").append(subQuery)
                        .append(" group by o.dataid, o.siteid");
            } else {
                // There is no ORDER BY here, so row order is whatever the database returns.
                builderQuery
                        .append("select rd.siteid, rd.resourceid, IF(").append(ser)
                        .append("= 1,Concat((select Sitename from sitemaster where Siteid = rd.siteid)")
                        .append(",'-->',rd.resourcename),rd.resourcename) as resourcename,")
                        .append("DATE_FORMAT(CONVERT_TZ(o.timeperiod,@@global.time_zone,")
                        .append("'MACRO_TIME_ZONE'),'%Y-%m-%d %H:%i:%s') as 'Downtime',")
                        .append(" if(o.value is null,Concat(ifnull(Floor(TIMESTAMPDIFF(minute")
                        .append(",o.timeperiod,now())/(60*24)),0),' : ',LPAD(ifnull(Floor(mod(")
                        .append("TIMESTAMPDIFF(minute,o.timeperiod,now()),(60*24))/60),0),2,'0'),' : ',")
                        .append(" LPAD(ifnull(mod(mod(TIMESTAMPDIFF(minute,o.timeperiod,now()),")
                        .append("(24*60)),60),0),2,'0')),Concat(ifnull(Floor(o.value/(60*24)),0),")
                        .append("' : ',LPAD(ifnull(Floor(mod(o.value,(60*24))/60),0),2,'0'),' : ',")
                        .append("LPAD(ifnull(mod(mod(o.value,(24*60)),60),0),2,'0')))")
                        .append(" as 'Duration(Day:hh:mm)'").append(" from resource_details rd")
                        .append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid")
                        .append(" and rd.resourceid = rpm.resourceid")
                        .append(" inner join pollermaster pm on rpm.pollerid = pm.pollerid")
                        .append(" inner join pollerdetail pd on pm.pollerid = pd.pollerid")
                        .append(" inner join datamaster d on rd.siteid = d.siteid and rd.resourceid")
                        .append(" = d.monitoringid")
                        .append(" inner join other_perf_record o on d.siteid = o.siteid and ")
                        .append("d.dataid = o.dataid")
                        .append(" where rpm.pollerid = 60 and pd.paramid = 647 and d.iscustompoller=1 ")
                        .append("AND o.timeperiod between 'MACRO_FROMTIME' and 'MACRO_TOTIME'")
                        .append(subQuery);
            }

            query = builderQuery.toString();
            query = query.replace("MACRO_FROMTIME", escapeLiteral(fromTime));
            query = query.replace("MACRO_TOTIME", escapeLiteral(totime));
            query = query.replace("MACRO_TIME_ZONE", escapeLiteral(mysqlTimezone));
            mainMap.put("columanNames", colNames);
            mainMap.put("data", getListOfRecords(query, type, 4, conn));
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getBusinessServiceDowntimeReport) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return mainMap;
    }

    public String[] getFromAndToTime(String fromTime, String toTime, String timeScale, String mysqlTimezone,
            Connection conn) {
        String[] dateAr = null;
        try {
            if ((fromTime != null && !fromTime.trim().isEmpty()) || timeScale.contains("@@")) {
                if (timeScale.contains("@@")) {
                    // With more than one "@@", only the first two parts are used.
                    dateAr = timeScale.split("@@");
                    fromTime = dateAr[0];
                    toTime = dateAr[1];
                }
                dateAr = getServerTimeFromCustomTime(fromTime, toTime, mysqlTimezone, conn);
            } else {
                int timePeriod = 15;
                switch (timeScale) {
                    case "Last 30 Days": {
                        timePeriod = 30;
                        break;
                    }
                    case "Last 60 Days": {
                        timePeriod = 60;
                        break;
                    }
                    case "Last 90 Days": {
                        timePeriod = 90;
                        break;
                    }
                    default:
                        timePeriod = 15;
                        break;
                }
                dateAr = getFromAndEndDateFromDays(timePeriod, mysqlTimezone, conn);
                // Only an empty array takes this path; a null result throws on .length and the
                // method returns null.
                if (dateAr.length < 1) {
                    // fall back to the current time for both ends of the range
                    dateAr = new String[2];
                    Sapphire sapp = new Sapphire();
                    dateAr[0] = sapp.getTimeStamp(new Date());
                    dateAr[1] = sapp.getTimeStamp(new Date());
                }
            }
        } catch (Exception e) {
            logger.error("Exception occured at BusinessServiceReportDAO.java (getFromAndToTime) :: "
                    + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(" --- " + stack.toString());
            }
        }
        return dateAr;
    }

    /**
     * Re-renders a comma list of ids as plain integers, e.g. " 3, 04 ,5" becomes "3,4,5", so only
     * digits and commas reach the SQL. A trailing comma is dropped by split, but an empty or
     * non-numeric entry between commas throws NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }

    /**
     * Makes a value fit inside a single-quoted MySQL literal. Backslashes are doubled so they are
     * not read as escape characters, and quotes are doubled, e.g. a'b\c becomes a''b\\c. A null
     * value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
