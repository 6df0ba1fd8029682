package sapphire.performance;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.GenericSummaryPDFCreation;
import sapphire.reports.Sapphire;
import sapphire.reports.TimezoneUtils;

public class BusinessServiceReportDAO {

    static Log logger = LogFactory.getLog("teckno.log");

    public String createBSMSummaryExcelReport(String reportID, String[] multiReportTemplatesArray, String filterBy, String userName, String reportTitle, String timeScale, String fromTime, String toTime, String chartType, String key, ArrayList selectedHosts, ArrayList selectedResources, String dataType, String language, String mysqlTimezone, Connection conn, Integer businessEventId, Integer percentileRank,String telantName) {
        ArrayList temp;
        ResultSet rs = null, rs1 = null;
        PreparedStatement pst = null, pst1 = null;
        String mySqlTimeZone = "";
        mySqlTimeZone = mysqlTimezone;
        String filename = "";

        ArrayList ExcelColumnValues = new ArrayList();
        ArrayList ExcelColumnHeadings = new ArrayList();
        ArrayList ExcelReportCategory = new ArrayList();
        temp = new ArrayList();
        String autoReportName = "";
        try {
            if (mySqlTimeZone == null || mySqlTimeZone.trim().isEmpty()) {
                mySqlTimeZone = TimezoneUtils.mySqlTimeZone;
            }
            autoReportName = reportID.split("=")[0];
            reportID = reportID.split("=")[1];
            GenericSummaryPDFCreation createExcel = new GenericSummaryPDFCreation();
            //For Alarms Reports
            if (key.contains("Alarms")) {
                if (fromTime.equals(" ")) {
                    filterBy = "  a.timeperiod " + getDataFromQuery("Select Query from time_table where templete = '" + timeScale + "' and type = 0",telantName);
                } else if (!fromTime.equals("")) {
                    filterBy = "  a.timeperiod between '" + fromTime + "' and '" + toTime + "'";
                }
                if (selectedHosts == null || selectedHosts.size() == 0) {
                } else {
                    temp = getExcelColumnHeadings("Alarms", "0", multiReportTemplatesArray[0], language);
                    ExcelColumnHeadings.add(temp);
                    temp = getExcelColumnValues(multiReportTemplatesArray[0], selectedHosts, chartType, "0", filterBy, mySqlTimeZone, conn, 0, 0,telantName, 0);
                    ExcelColumnValues.add(temp);
                    ExcelReportCategory.add(multiReportTemplatesArray[0]);
                }
                if (selectedResources == null || selectedResources.size() == 0) {
                } else {
                    temp = getExcelColumnHeadings("Alarms", "1", multiReportTemplatesArray[1], language);
                    ExcelColumnHeadings.add(temp);
                    temp = getExcelColumnValues(multiReportTemplatesArray[1], selectedResources, chartType, "1", filterBy, mySqlTimeZone, conn, 0, 0,telantName, 0);
                    ExcelColumnValues.add(temp);
                    ExcelReportCategory.add(multiReportTemplatesArray[1]);
                }
                if (!fromTime.trim().equals("")) {
                    timeScale = fromTime + " to " + toTime;
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);

            } //For System and Resource Based Reports
            else if (key.contains("System Based") || key.contains("Resource Based")) {
                ArrayList tempCol = new ArrayList();
                if (key.equalsIgnoreCase("System Based")) {
                    tempCol = getExcelColumnHeadings("capacity", "0", multiReportTemplatesArray[0], language);
                } else {
                    tempCol = getExcelColumnHeadings("capacity", "1", multiReportTemplatesArray[0], language);
                }
                ArrayList list = getCapacityReportData1(key, conn, mySqlTimeZone);
                if (list.isEmpty()) {
                } else {
                    ArrayList<String> pollernames = (ArrayList<String>) list.get(0);
                    Map<String, ArrayList> map = (Map<String, ArrayList>) list.get(1);
                    for (String title : pollernames) {
                        ExcelColumnHeadings.add(tempCol);
                        ExcelColumnValues.add(map.get(title));
                        ExcelReportCategory.add(title);
                    }
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, "ALL", ExcelReportCategory, language,telantName);

            } else if (key.contains("Dynamic Threshold")) {
                String systems = "";
                String paramId = "";

                String[] temp1s = filterBy.split("==");
                if (temp1s.length == 1) {
                    pst1 = conn.prepareStatement("select paramId,Systems,TimePeriod from saved_reports where SNO=?");
                    pst1.setString(1, reportID);
                    rs = pst1.executeQuery();
                    if (rs.next()) {
                        paramId = rs.getString(1);
                        systems = rs.getString(2);
                    }

                    rs.close();
                    pst1.close();
                } else {
                    systems = temp1s[1];
                    paramId = temp1s[0];
                }

                int isInstanceBased = 0;
                pst1 = conn.prepareStatement("SELECT IsParamInstanceBased FROM pollerdetail WHERE  paramid = ? UNION SELECT pm.IsInstanceBased FROM pollermaster pm  INNER JOIN pollerdetail pd ON pm.pollerID=pd.pollerID WHERE pd.paramId=?");
                pst1.setString(1, paramId);
                pst1.setString(2, paramId);
                rs = pst1.executeQuery();
                while (rs.next()) {
                    if (rs.getInt(1) == 1) {
                        isInstanceBased = 1;
                    }
                }
                rs.close();
                pst1.close();
                ArrayList<String> param1 = getExcelColumnHeadings("Dynamic Threshold", "" + isInstanceBased, multiReportTemplatesArray[0], language);
                ArrayList param2 = getBaselineData1(isInstanceBased, paramId, systems, timeScale, mySqlTimeZone, language, conn);
                ExcelColumnHeadings.add(param1);
                ExcelColumnValues.add(param2);
                ExcelReportCategory.add(multiReportTemplatesArray[0]);
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);

            } else if (key.contains("GENERIC_BSM_CUSTOM")) {

                if (chartType.equalsIgnoreCase("listview")) {

                    ArrayList templateList = (ArrayList) getBSMQueryBuilderColumnValues("", reportID, selectedHosts, selectedResources, userName, timeScale, fromTime, toTime, "1", mySqlTimeZone, conn, 1,telantName);

                    ExcelColumnHeadings.add((ArrayList) templateList.get(0));
                    ExcelColumnValues.add((ArrayList) templateList.get(1));
                    ExcelReportCategory.add(reportTitle);
                    filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);
                } else {
                    filename = createExcel.createBSMCustomChartEXCELReport(selectedHosts, selectedResources, reportID, "", timeScale, fromTime, toTime, "1", dataType, mySqlTimeZone, userName, multiReportTemplatesArray, reportTitle, language,telantName);
                }

            } else if (chartType.equalsIgnoreCase("listview")) {
                String TempselectedHosts = getHostsAsString(selectedHosts);
                String TempselectedResources = getHostsAsString(selectedResources);

                String tempTimePerido = timeScale;
                if (!fromTime.trim().equals("")) {
                    tempTimePerido = fromTime + "@@" + toTime;
                }
                I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get(language);
                String category = key;
                Map<String, Object> listViewData = new HashMap<>();
                switch (category) {
                    case "server":
                        TempselectedHosts = getPerformanceSystems(TempselectedHosts, conn, 0);
                        listViewData = getPerformanceListViewData(TempselectedHosts, TempselectedResources, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Desktop":
                        TempselectedHosts = getPerformanceSystems(TempselectedHosts, conn, 1);
                        listViewData = getPerformanceListViewData(TempselectedHosts, TempselectedResources, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Network":
                        TempselectedHosts = getPerformanceSystems(TempselectedHosts, conn, 2);
                        listViewData = getPerformanceListViewData(TempselectedHosts, TempselectedResources, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Synthetic Transactions":
                        listViewData = getPerformanceResources(TempselectedResources, mySqlTimeZone, conn, i18n, 0);
                        break;
                    case "Application":
                        listViewData = getPerformanceResources(TempselectedResources, mySqlTimeZone, conn, i18n, 1);
                        break;
                    case "Database":
                        listViewData = getPerformanceResources(TempselectedResources, mySqlTimeZone, conn, i18n, 2);
                        break;
                    case "Enterprise":
                        listViewData = getPerformanceviewEnterprise(TempselectedHosts, TempselectedResources, conn, i18n);
                        break;
                    case "Server Infra Usage":
                        listViewData = getServerInfraUsage(TempselectedHosts, tempTimePerido, mySqlTimeZone, i18n, conn);
                        break;
                    case "Business Service Health":
                        listViewData = getServiceHealth(TempselectedResources, mySqlTimeZone, i18n, conn);
                        break;
                    case "Performance Enabled Devices":
                        listViewData = getPerformanceviewEnterprise(TempselectedHosts, TempselectedResources, conn, i18n);
                        break;
                    case "Network Bandwidth Usage":
                        listViewData = getNetworkBandWidth(TempselectedHosts, timeScale, mySqlTimeZone, i18n, conn);
                        break;
                    case "Server Downtime Report":
                        listViewData = getServerDownTimeReport(TempselectedHosts, tempTimePerido, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Server Downtime Report (detailed)":
                        listViewData = getServerDownTimeReport(TempselectedHosts, tempTimePerido, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "IPMI":
                        listViewData = getIPMISummary(TempselectedResources, i18n, conn);
                        break;
                    case "Transaction Downtime Report":
                        listViewData = getTransactionsDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Transaction Downtime Report (detailed)":
                        listViewData = getTransactionsDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Database Downtime Report":
                        listViewData = getDatabaseDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Database Downtime Report (detailed)":
                        listViewData = getDatabaseDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Application Downtime Report":
                        listViewData = getApplicationDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Application Downtime Report (detailed)":
                        listViewData = getApplicationDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    case "Business Services Downtime Report":
                        listViewData = getBusinessServiceDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 0);
                        break;
                    case "Business Services Downtime Report (detailed)":
                        listViewData = getBusinessServiceDowntimeReport(TempselectedResources, timeScale, fromTime, toTime, mySqlTimeZone, i18n, conn, 1);
                        break;
                    default:
                        listViewData = getListviewData(Integer.parseInt(reportID), TempselectedHosts, TempselectedResources, mySqlTimeZone, tempTimePerido, i18n, conn);
                        break;
                }

                ExcelReportCategory.add(multiReportTemplatesArray[0]);
                if (listViewData.get("columanNames") != null) {
                    ExcelColumnHeadings.add((ArrayList) listViewData.get("columanNames"));
                }
                if (listViewData.get("data") != null) {
                    ArrayList<ArrayList<String>> tempList = (ArrayList<ArrayList<String>>) listViewData.get("data");
                    ExcelColumnValues.add(tempList);
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);
            } else {
                //Get PollerID And ParamIDs for Multiple Template Reports
                ArrayList templateList = new ArrayList();
                int isCustomPoller = 0;
                ArrayList customPoll = new ArrayList();
                templateList = getTemplateList(reportID, multiReportTemplatesArray, timeScale, fromTime, toTime, dataType, filterBy, selectedHosts, selectedResources, mySqlTimeZone, conn,telantName);
                //Custom poller flag per template
                pst = conn.prepareStatement("select rt.ParamID,rt.PollerID,rt.Summ_Table,rt.Units,pcd.pollerid from report_table rt left join pollercategorydetails pcd on rt.pollerid = pcd.pollerid where ReportTemplete=?");
                for (int mn = 0; mn < multiReportTemplatesArray.length; mn++) {
                    isCustomPoller = 0;
                    pst.setString(1, multiReportTemplatesArray[mn]);
                    rs = pst.executeQuery();
                    if (rs.next()) {
                        if (rs.getString(5) != null) {
                            isCustomPoller = 1;
                        }
                        if (rs.getString(2).equals("60")) {
                            isCustomPoller = 1;
                        }
                    }
                    rs.close();
                    customPoll.add(isCustomPoller);
                    ExcelReportCategory.add(multiReportTemplatesArray[mn]);
                }
                pst.close();
                //Column Headings for System Reports
                temp = getSummaryExcelColumnHeadings("System Reports", customPoll.toString(), chartType, language, percentileRank, 0);
                ExcelColumnHeadings.add(temp);

                //Column Values for System Reports
                temp = getExcelColumnValues("System Reports", templateList, chartType, customPoll.toString(), filterBy, mySqlTimeZone, conn, businessEventId, percentileRank,telantName, 0);
                ExcelColumnValues.add(temp);

                //Column headings for the summary report of system resource reports
                if (chartType.equalsIgnoreCase("summary")) {
                    temp = getSummaryExcelColumnHeadings("System Reports", customPoll.toString(), "cumulativesummary", language, percentileRank, 0);
                    ExcelColumnHeadings.add(temp);
                    temp = getExcelColumnValues("System Reports", templateList, "cumulativesummary", customPoll.toString(), filterBy, mySqlTimeZone, conn, businessEventId, percentileRank,telantName, 0);
                    ExcelColumnValues.add(temp);
                }
                if (!fromTime.trim().equals("")) {
                    timeScale = fromTime + " to " + toTime;
                }
                filename = createExcel.createBSMEXCELReport(ExcelColumnHeadings, ExcelColumnValues, autoReportName, reportTitle, chartType, timeScale, ExcelReportCategory, language,telantName);
            }

        } catch (Exception e) {
            logger.error("***Exception in createBSMSummaryExcelReport***" + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(stackTrace[i].toString());
            }
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
                if (pst1 != null) {
                    pst1.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return filename;
    }

    //Get PollerID And ParamIDs for Multiple Template Reports
    public ArrayList<String> getTemplateList(String reportID, String[] multiReportTemplatesArray, String time, String from, String to, String dataType, String filterBy, ArrayList selectedHosts, ArrayList selectedResources, String mysqlTimezone, Connection con, String telantName) {
        String pollerID = "", paramID = "", summaryTableName = "";
        ArrayList hostList = new ArrayList();
        ResultSet rs1 = null;
        PreparedStatement pst = null;
        try {
            int isCustomPoller = 0;
            //Get TableName from Date/Time
            String[] tableName = getTableName(time, from, to, dataType, mysqlTimezone, con);
            ArrayList temphostList = new ArrayList();
            pst = con.prepareStatement("select rt.ParamID,rt.PollerID,rt.Summ_Table,rt.Units,pcd.pollerid from report_table rt left join pollercategorydetails pcd on rt.pollerid = pcd.pollerid where ReportTemplete=?");
            for (int mn = 0; mn < multiReportTemplatesArray.length; mn++) {
                isCustomPoller = 0;
                pst.setString(1, multiReportTemplatesArray[mn]);
                rs1 = pst.executeQuery();
                if (rs1.next()) {
                    paramID = rs1.getString(1);
                    pollerID = rs1.getString(2);
                    summaryTableName = rs1.getString(3);
                    if (rs1.getString(5) != null) {
                        isCustomPoller = 1;
                    }
                    if (pollerID.equals("60")) {
                        isCustomPoller = 1;
                    }
                }
                rs1.close();
                //Get Hosts or Resources data ID
                String dataTableName = tableName[0];
                if (!tableName[0].contains("coredatapoints")) {
                    dataTableName = tableName[0] + "" + summaryTableName;
                }
                String tempList = "";
                if (isCustomPoller == 0 && selectedHosts != null && selectedHosts.size() != 0) {
                    tempList = getHostDataIds(selectedHosts, reportID, dataTableName, tableName[1], filterBy, isCustomPoller, paramID, "", "0", con, telantName);
                } else if (selectedResources != null && selectedResources.size() != 0) {
                    tempList = getHostDataIds(selectedResources, reportID, dataTableName, tableName[1], filterBy, isCustomPoller, paramID, "", "0", con, telantName);
                }
                if (!tempList.trim().equals("")) {
                    temphostList.add(mn, tempList);

                }

                //Paramid with host/Resource Data ID
                if (temphostList.size() != 0) {
                    hostList = getDataIDsList(temphostList, tableName[1], filterBy, tableName, reportID, con);
                }

            }
            pst.close();

        } catch (Exception e) {
            logger.error("***Exception in getTemplateList***" + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(stackTrace[i].toString());
            }
        } finally {
            try {

                if (rs1 != null) {
                    rs1.close();
                }
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return hostList;
    }

    public ArrayList<String> getSummaryExcelColumnHeadings(String reportType, String isCustomPoller, String template, String language, Integer percentileRank, Integer checkParam) {
        ArrayList columnHeadings = new ArrayList();
        try {
            I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get(language);

            columnHeadings.add(i18n.tr("SNo."));

            // Adding Parameters Headings
            if (isCustomPoller.contains("0")) {
                columnHeadings.add(i18n.tr("Instance"));
            } else if (template.equalsIgnoreCase("cumulativesummary")) {
                columnHeadings.add(i18n.tr("Resource Name"));
            } else {
                columnHeadings.add(i18n.tr("Instance"));
            }

            if (isCustomPoller.contains("0")) {

                //Adding Hosts/Resources Headings
                columnHeadings.add(i18n.tr("Host Name"));
                columnHeadings.add(i18n.tr("IP Address"));

            }
            //Adding Value Headings
            if (template.equalsIgnoreCase("cumulativesummary")) {
                columnHeadings.add(i18n.tr("Unit Type"));
                if (checkParam == 0 && percentileRank != 0) {
                    columnHeadings.add(percentileRank + "th " + i18n.tr("Percentile"));
                }
                columnHeadings.add(i18n.tr("Average"));
                columnHeadings.add(i18n.tr("Min Value"));
                columnHeadings.add(i18n.tr("Max Value"));

            } else {
                columnHeadings.add(i18n.tr("Unit Type"));
                columnHeadings.add(i18n.tr("Value"));
            }

        } catch (Exception e) {
            logger.error("***Exception in getSummaryExcelColumnHeadings***" + e.getMessage());
            for (StackTraceElement stack : e.getStackTrace()) {
                logger.error(stack.toString());
            }
        }

        return columnHeadings;
    }
}
