package ajax.servlet;

import IMSPackage.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sapphire.reports.Sapphire;
import sapphire.softwaremanagement.ITAMDAO;

public class HtmlContentInsServlet extends HttpServlet {
    final Log logger = LogFactory.getLog("teckno.log");

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        try {
            doPost(request, response);
        } catch (Exception e) {
            logger.error("HtmlContentInsServlet.java :: " + e.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++)
                logger.error("----" + stackTrace[i].toString());
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        Connection conn = null;
        Statement st = null, st1 = null;
        PreparedStatement ps = null, ps1 = null, ps2 = null, ps3 = null;
        ResultSet rs = null, rs1 = null, rs3 = null, rs2 = null;
        try {
            HttpSession session = request.getSession(true);
            String telantName = (String) session.getAttribute("TELANTNAME");
            conn = new connection().getConnection(telantName);
            st = conn.createStatement();
            st1 = conn.createStatement();
            response.setDateHeader("Expires", 0);
            Sapphire sapp = new Sapphire();
            String query = "";
            String loggedUserID = (String) (session.getAttribute("LOGGEDUSERID"));
            ITAMDAO itamDao = new ITAMDAO();
            StringBuffer html1 = new StringBuffer();
            StringBuffer st_buffer = new StringBuffer();
            String make = request.getParameter("make");
            String temparr[] = make.split("\\,");
            if (make.contains("@,")) {
                temparr = make.split("@,");
            }
            String reportID = "0";
            if (temparr.length == 6) {
                reportID = temparr[5];
            }
            String selectedInstances = "";
            ps2 = conn.prepareStatement("SELECT InstanceName FROM reportinstances " + "where type=1 and reportid=?");
            ps2.setString(1, reportID);
            rs = ps2.executeQuery();

            while (rs.next()) {
                if (selectedInstances.equals("")) {
                    selectedInstances = "," + rs.getString(1);
                } else {
                    selectedInstances = selectedInstances + "," + rs.getString(1);
                }
            }
            rs.close();
            ps2.close();
            selectedInstances = selectedInstances + ",";
            String reportTemplates = temparr[0].replace("=", ",");
            String s_siteVals[] = temparr[1].split("=");
            String s_scopeVals[] = temparr[2].split("=");
            String s_paramVals[] = temparr[3].split("=");
            String HostName = null;
            String paramID = new String();
            String selectedValues = "";
            String arrayStore = "";
            String disabled = "disabled : false";
            int first = 0;
            html1.append("<table border=\"0\" width='100%' cellspacing=\"0\" cellpadding=\"0\" >");
            html1.append("<tr><td><table width=\"100%\">");
            html1.append("<tr class='formfield'>");
            html1.append("<td width=\"20%\" align=\"right\" class=\"formtext\">Host Instance Filter</td>");
            html1.append("<td width=\"80%\" class=\"formfield\" style=\"margin-bottom:15px;\">");
            if ((reportID.equals("12")))
                disabled = "disabled : true";

            if (!(temparr[0].equalsIgnoreCase("")) && !(temparr[1].equalsIgnoreCase(""))) {
                ArrayList<Integer> sites = new ArrayList<Integer>();
                ArrayList<Integer> systemids = new ArrayList<Integer>();
                //check if multi filter have 'All' value
                //filter all condition
                if (s_siteVals.length == 1 && (s_siteVals[0].equalsIgnoreCase("All"))) {
                    rs = st.executeQuery("Select group_concat(SiteID) from sitemaster where Status=1");
                    if (rs.next() && rs.getString(1) != null) {
                        sapp.getSiteSystemIDs(0, rs.getString(1), loggedUserID, "", sites, systemids, conn);
                    }
                    rs.close();
                }


                //check if multi filter contains single value
                else if (s_siteVals.length == 1 && !(s_siteVals[0].equalsIgnoreCase("All"))) {
                    String siteIDs = s_siteVals[0];
                    String siteArr[] = s_siteVals[0].split(",");
                    if (s_scopeVals[0].equalsIgnoreCase("Site Level")) {
                        sapp.getSiteSystemIDs(0, siteIDs, loggedUserID, "", sites, systemids, conn);
                    } else if (s_scopeVals[0].equalsIgnoreCase("Domain Level")) {
                        sapp.getSiteSystemIDs(1, siteIDs, loggedUserID, s_paramVals[0], sites, systemids, conn);
                    } else if (s_scopeVals[0].equalsIgnoreCase("Organization Unit")) {
                        String locationIDs = itamDao.getSubLocationIDs(s_paramVals[0], telantName).toString();
                        sapp.getSiteSystemIDs(2, siteIDs, loggedUserID, locationIDs, sites, systemids, conn);
                    } else if (s_scopeVals[0].equalsIgnoreCase("Operating System")) {
                        sapp.getSiteSystemIDs(3, siteIDs, loggedUserID, s_paramVals[0], sites, systemids, conn);
                    } else if (s_scopeVals[0].equalsIgnoreCase("Device Category")) {
                        sapp.getSiteSystemIDs(4, siteIDs, loggedUserID, s_paramVals[0], sites, systemids, conn);
                    } else if (s_scopeVals[0].equalsIgnoreCase("Baseline Compliant Nodes")) {
                        if (s_paramVals[0].equalsIgnoreCase("All")) {
                            for (int j = 0; j < siteArr.length; j++) {
                                rs = st.executeQuery("select RuleID, RuleName from itbaselinerulesmaster");
                                while (rs.next()) {
                                    String ruleSystemID = new Sapphire().getQueryData("call GetITRuleBasedSystemIDs(2,'" + rs.getString(1) + "'," + NumberUtils.toInt(siteArr[j]) + "," + (String) (session.getAttribute("LOGGEDUSERID")) + ",@Result)", conn);
                                    String[] sysids = ruleSystemID.split(",");
                                    for (int i = 0; i < sysids.length; i++) {
                                        sites.add(NumberUtils.toInt(siteArr[j]));
                                        systemids.add(NumberUtils.toInt(sysids[i]));
                                    }
                                }
                                rs.close();
                            }
                        } else {
                            for (int j = 0; j < siteArr.length; j++) {
                                query = "select RuleID, RuleName from itbaselinerulesmaster where ruleID=?";
                                ps2 = conn.prepareStatement(query);
                                ps2.setString(1, s_paramVals[0]);
                                rs1 = ps2.executeQuery();
                                while (rs1.next()) {
                                    String ruleSystemID = new Sapphire().getQueryData("call GetITRuleBasedSystemIDs(2,'" + rs1.getString(1) + "'," + NumberUtils.toInt(siteArr[j]) + "," + (String) (session.getAttribute("LOGGEDUSERID")) + ",@Result)", conn);
                                    String[] sysids = ruleSystemID.split(",");
                                    for (int i = 0; i < sysids.length; i++) {
                                        sites.add(NumberUtils.toInt(siteArr[j]));
                                        systemids.add(NumberUtils.toInt(sysids[i]));
                                    }
                                }
                                rs1.close();
                                ps2.close();
                            }
                        }
                    } else {
                        for (int j = 0; j < siteArr.length; j++) {
                            sites.add(NumberUtils.toInt(siteArr[j]));
                            systemids.add(NumberUtils.toInt(s_paramVals[0]));
                        }
                    }

                }
                //Multi filter - multiple value
                else {
                    for (int k = 0; k < (s_scopeVals.length); k++) {
                        if (s_siteVals[k].equalsIgnoreCase("All")) {
                            rs = st.executeQuery("Select group_concat(SiteID) from sitemaster where Status=1");
                            if (rs.next() && rs.getString(1) != null) {
                                sapp.getSiteSystemIDs(0, rs.getString(1), loggedUserID, "", sites, systemids, conn);
                            }
                            rs.close();
                        } else if (s_scopeVals[k].equalsIgnoreCase("All")) {
                            sapp.getSiteSystemIDs(0, s_siteVals[k], loggedUserID, "", sites, systemids, conn);
                        } else if (s_scopeVals[k].equalsIgnoreCase("Domain Level")) {
                            sapp.getSiteSystemIDs(1, s_siteVals[k], loggedUserID, s_paramVals[k], sites, systemids, conn);
                        } else if (s_scopeVals[k].equalsIgnoreCase("Organization Unit")) {
                            String locationIDs = itamDao.getSubLocationIDs(s_paramVals[k], telantName).toString();
                            sapp.getSiteSystemIDs(2, s_siteVals[k], loggedUserID, locationIDs, sites, systemids, conn);

                        } else if (s_scopeVals[k].equalsIgnoreCase("Operating System")) {
                            sapp.getSiteSystemIDs(3, s_siteVals[k], loggedUserID, s_paramVals[k], sites, systemids, conn);

                        } else if (s_scopeVals[k].equalsIgnoreCase("Device Category")) {
                            sapp.getSiteSystemIDs(4, s_siteVals[k], loggedUserID, s_paramVals[k], sites, systemids, conn);

                        } else if (s_scopeVals[k].equalsIgnoreCase("Baseline Compliant Nodes")) {
                            if (s_paramVals[k].equalsIgnoreCase("All")) {
                                rs = st.executeQuery("select RuleID, RuleName from itbaselinerulesmaster");
                                while (rs.next()) {
                                    String ruleSystemID = new Sapphire().getQueryData("call GetITRuleBasedSystemIDs(2,'" + rs.getString(1) + "'," + NumberUtils.toInt(s_siteVals[k]) + "," + (String) (session.getAttribute("LOGGEDUSERID")) + ",@Result)", conn);
                                    String[] sysids = ruleSystemID.split(",");
                                    for (int i = 0; i < sysids.length; i++) {
                                        sites.add(NumberUtils.toInt(s_siteVals[k]));
                                        systemids.add(NumberUtils.toInt(sysids[i]));
                                    }
                                }
                                rs.close();
                            } else {
                                query = "select RuleID, RuleName from itbaselinerulesmaster where ruleID=?";
                                ps2 = conn.prepareStatement(query);
                                ps2.setString(1, s_paramVals[k]);
                                rs1 = ps2.executeQuery();
                                while (rs1.next()) {
                                    String ruleSystemID = new Sapphire().getQueryData("call GetITRuleBasedSystemIDs(2,'" + rs1.getString(1) + "'," + NumberUtils.toInt(s_siteVals[k]) + "," + (String) (session.getAttribute("LOGGEDUSERID")) + ",@Result)", conn);
                                    String[] sysids = ruleSystemID.split(",");
                                    for (int i = 0; i < sysids.length; i++) {
                                        sites.add(NumberUtils.toInt(s_siteVals[k]));
                                        systemids.add(NumberUtils.toInt(sysids[i]));
                                    }
                                }
                                rs1.close();
                                ps2.close();
                            }
                        } else {
                            sites.add(NumberUtils.toInt(s_siteVals[k]));
                            systemids.add(NumberUtils.toInt(s_paramVals[k]));
                        }
                    }
                }

                String temp_String1;

                ps = conn.prepareStatement("SELECT distinct(dm.UniqueParameter) FROM datamaster dm inner join networkadapter na"
                        + " on na.siteid=dm.siteid and na.systemid=dm.monitoringid and na.caption = dm.uniqueparameter where dm.SiteID=?"
                        + " and dm.MonitoringID=? and dm.ParamID=? and dm.IsCustomPoller=0 and dm.uniqueparameter!='' "
                );
                String networkQuery = "select i.hostname,if((n.alias='' or n.alias is null),n.caption,n.alias) ,n.caption,i.SystemID  from inventorymaster i\n"
                        + "inner join datamaster d on d.siteid=i.siteid and d.monitoringid=i.systemid\n"
                        + "inner join networkadapter n on n.siteid=d.siteid and n.systemid=i.systemid\n"
                        + "where i.siteid in ( "
                        + (sites.isEmpty() ? "null" : sites.stream().map(String::valueOf).collect(Collectors.joining(",")))
                        + " ) and d.iscustompoller=0 and length(d.uniqueparameter)>0 and d.paramid=? and i.systemid in ( "
                        + (systemids.isEmpty() ? "null" : systemids.stream().map(String::valueOf).collect(Collectors.joining(",")))
                        + " )  and (d.uniqueparameter=n.caption or d.uniqueparameter=n.alias)  and (n.caption!='' or n.alias !='') ";

                ps3 = conn.prepareStatement(networkQuery);

                ps1 = conn.prepareStatement("SELECT ReportTemplete,ParamID,PollerID FROM report_table "
                        + "where find_in_set(ReportTemplete, ?)");

                ps1.setString(1, reportTemplates);
                rs1 = ps1.executeQuery();
                while (rs1.next()) {
                    paramID = rs1.getString(2);
                    String pollerID = rs1.getString(3);
                    if (!(paramID.equalsIgnoreCase("NULL")) && !(paramID.equalsIgnoreCase("GENERIC")) && !(paramID.equalsIgnoreCase("MULTISUMMARY"))) {
                        if (rs1.getString(3).equals("3")) {
                            String dispalyHostInterface = null;
                            String keyID = null;
                            ps3.setString(1, paramID);
                            rs = ps3.executeQuery();
                            while (rs.next()) {
                                dispalyHostInterface = jsText((rs.getString(1) + "|@@|" + rs.getString(2)).replace("\\", "\\\\"));
                                keyID = rs.getString(4) + "|@@|" + rs.getString(3);
                                String keyText = jsText(keyID.replace("\\", "\\\\"));
                                if (first == 0) {
                                    if (!selectedInstances.contains(",All,") && !reportID.equals("0")) {
                                        arrayStore = "['All','All']";
                                    } else {
                                        selectedValues = "'All'";
                                        arrayStore = "['All','All']";
                                    }
                                    first = 1;
                                }
                                if (selectedInstances.contains("," + keyID + ",")) {
                                    if (selectedValues.trim().length() != 0) {
                                        selectedValues = selectedValues + ",";
                                    }
                                    if (!selectedValues.contains("'" + pollerID + "==" + keyText + "'")) {
                                        selectedValues = selectedValues + "'" + pollerID + "==" + keyText + "'";
                                    }
                                }
                                if (!arrayStore.contains("'" + pollerID + "==" + keyText + "'" + ",'" + dispalyHostInterface.replace("|@@|", " ") + "'")) {
                                    arrayStore = arrayStore + "," + "['" + pollerID + "==" + keyText + "','" + dispalyHostInterface.replace("|@@|", " ") + "']";
                                }
                            }
                        } else {
                            Iterator<Integer> sysids_iterator = systemids.iterator();
                            int j = -1;
                            while (sysids_iterator.hasNext()) {
                                Integer s_id = sysids_iterator.next();
                                j++;
                                Integer s_site = sites.get(j);

                                if (first == 0) {
                                    if (selectedInstances.contains(",All,") || reportID.equals("0")) {
                                        if (selectedValues.trim().length() != 0) {
                                            selectedValues = selectedValues + ",";
                                        }
                                        selectedValues = "'All'";
                                    }
                                    arrayStore = "['All','All']";
                                    first = 1;
                                }
                                temp_String1 = null;
                                ps.setInt(1, s_site);
                                ps.setInt(2, s_id);
                                ps.setString(3, paramID);
                                rs = ps.executeQuery();
                                while (rs.next()) {
                                    temp_String1 = rs.getString(1);
                                    temp_String1 = temp_String1.replace("\\", "\\\\");
                                    if (Arrays.asList(st_buffer.toString().split(",")).contains(temp_String1)) {
                                        continue;
                                    }
                                    st_buffer.append(temp_String1 + ",");
                                    if (selectedInstances.contains("," + temp_String1 + ",")) {
                                        if (selectedValues.trim().length() != 0) {
                                            selectedValues = selectedValues + ",";
                                        }
                                        selectedValues = selectedValues + "'" + pollerID + "==" + jsText(temp_String1) + "'";
                                    }
                                    arrayStore = arrayStore + "," + "['" + pollerID + "==" + jsText(temp_String1) + "','" + jsText(temp_String1) + "']";
                                }
                                rs.close();
                            }
                        }
                    } else {
                        selectedValues = "'All'";
                        arrayStore = "['All','All']";
                    }
                }
                rs1.close();
                if (ps != null) {
                    ps.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
                if (ps3 != null) {
                    ps3.close();
                }
                st_buffer = null;
            }
            else {
                selectedValues = "'All'";
                arrayStore = "['All','All']";
            }
            html1.append("<input type='hidden' name='unique' id='unique' value='")
                    .append(htmlText(selectedValues.replaceAll("'", ""))).append("'/>");
            html1.append("<div id=\"uniqueInsDiv\"></div>");

            html1.append("<script type=\"text/javascript\">");
            html1.append("function uniqueINSfunction(){ ");
            html1.append(" var uniqueArr=[]; var uniqueTemp = \"").append(selectedValues).append("\";");
            html1.append(" uniqueArr = uniqueTemp.split(\",\"); var reduced = Object.keys(uniqueArr.reduce((p,c) => (p[c] = true,p),{}));");
            html1.append("  var uniqueINSChangestore = new Ext.data.ArrayStore({fields: ['insId', 'insname'],data :");
            html1.append("["+ arrayStore +"]});");
            html1.append(" var uniqueINSChangeSelectBox = Ext.create('Ext.ux.form.field.BoxSelect',{ renderTo: 'uniqueInsDiv',id: 'uniqueInsDivChange',displayField: 'insname',width: 400,height: 90,store: uniqueINSChangestore,queryMode: 'local',emptyText:");
            html1.append("'--Select Instances--',valueField: 'insId',value:["+ selectedValues +"],invalidCls:'',")
                    .append(disabled);
            html1.append("});uniqueINSChangeSelectBox.on('change', function() {document.getElementById(\"unique\").value = this.getValue();});");
            html1.append("uniqueINSChangeSelectBox.setValue([").append(selectedValues).append("]);} \n uniqueINSfunction(); </script>");

            html1.append(" </td></tr></table></td></tr>");
            html1.append("<tr style=\"margin-top:10px;\"><td ><table width=\"100%\">");
            html1.append("</table></td></tr>");
            html1.append("</table>");
            response.setContentType("text/html");
            response.getWriter().write(html1.toString());
        } catch (Exception e) {
            logger.error("HtmlContentInsServlet.java :: " + e.getMessage());
            for (StackTraceElement stackTrace : e.getStackTrace())
                logger.error("----" + stackTrace.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            try{
                if(st!=null) st.close();
                if(st1!=null) st1.close();
                if(conn!=null) conn.close();
            }catch (Exception e){}
        }
    }

    private static String jsText(String s) {
        return s.replace("'", "\\u0027").replace("\"", "\\u0022").replace("<", "\\u003C")
                .replace(">", "\\u003E").replace("&", "\\u0026").replace("\r", "\\r").replace("\n", "\\n");
    }

    /** The values of jsText for an HTML attribute, as the selection box posts them. */
    private static String htmlText(String s) {
        return s.replace("\\u0026", "&amp;").replace("\\u0027", "&#39;").replace("\\u0022", "&quot;")
                .replace("\\u003C", "&lt;").replace("\\u003E", "&gt;");
    }
}
