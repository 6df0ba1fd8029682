/*
 * Updates an existing saved report, picked by the sno request parameter, and then rebuilds that
 * report's instance rows and scope lookup rows from the submitted form. GET requests are sent to
 * the POST handler. The saved_reports row is updated first and the access-control call follows it.
 * Autocommit is then switched off, so the deletes and reinserts into reportInstances and
 * reporttable_lookup commit together or roll back together. Any exception is logged and answered
 * with HTTP 500. On success the handler redirects to the report list and adds an SLA flag when
 * slareports is "1".
 */
package sapphire.reports;

import IMSPackage.connection;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Update_Report extends HttpServlet {

	/**
	 * The logger is looked up by a fixed name, not by this class, so its output goes wherever that
	 * named logger is configured.
	 */
	private static final Log logger = LogFactory.getLog("teckno.log");
	

	
	
	private RequestDispatcher rd;
	/**
	 * Sends GET to the POST handler, so both verbs update the report in the same way.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
									 throws IOException, ServletException{
																	
		doPost(request,response);
																			  
	}	
	
	   /**
	    * The title, desc and slareports parameters must be present, because trim, contains and
	    * equals are called on them without null checks.
	    */
	   public void doPost(HttpServletRequest request, HttpServletResponse response) 
							    throws IOException, ServletException{
		
		Connection conn = null;
		PreparedStatement pst = null, pst2 = null;
		ResultSet rs1 = null,rs2=null;
		try{
			response.setContentType("text/html;charset=utf-8");

			// Creates a session if none exists. The tenant name stored in it chooses which
			// database the connection opens.
			HttpSession session = request.getSession(true);
			
			String telantName=(String)request.getSession().getAttribute("TELANTNAME");
			
			conn=new connection().getConnection(telantName);
		
			String username = (String)session.getAttribute("login");
			// Writes made with no logged-in user are recorded as "admin".
			if(username==null){
				username="admin";
				}

			Sapphire sapp = new Sapphire();
			String from=request.getParameter("FROM");
			String to=request.getParameter("ToTime");
			String charttype=request.getParameter("charttype");
			String time=request.getParameter("time");
			String sno=request.getParameter("sno");
			String desc=request.getParameter("desc");
			String unique2=request.getParameter("unique");
			// Defaults to an empty array, so the instance loop below does nothing when the
			// parameter is missing or blank. For example, "3==12|@@|eth0,5==x" gives two entries.
			String[] unique=new String[]{};
			if(unique2!=null && unique2.trim().length()!=0)
			{
				unique=unique2.split(",");
			}
			String uniqueRes=request.getParameter("resourceUnique");
			String[] uniqueResource=new String[]{};
			if(uniqueRes!=null && uniqueRes.trim().length()!=0)
			{
				uniqueResource=uniqueRes.split(",");
			}
			String unique1="";
			String filterBy=request.getParameter("filterBy");
			String category=request.getParameter("category");
			String reportTemplateFilter=request.getParameter("reporttempletefilter");
			String[] detail_repl_vals=null;
			String str_table_names="";
			String displayType=request.getParameter("displayType");
			String str_reportCategories = new String("");
			String[] reportCategories=request.getParameterValues("reportTemplates");
			String reportTitle = request.getParameter("title").trim();
			String mysqlTimezone = (String)session.getAttribute("MYSQL_USER_TIMEZONE");
			String business_event_profile_id="";
			if(request.getParameter("businessEventId")!=null){
				business_event_profile_id=request.getParameter("businessEventId");
			}
			
			// Joins the selected templates with "||&&||", so ["A","B"] becomes "A||&&||B". While
			// the current category contains INV_ or UDF_, it is replaced by the template being
			// visited. A single selected template always becomes the category.
			if(reportCategories!=null){
				for(int j=0;j<reportCategories.length;j++){
					if(j==0)
						str_reportCategories=reportCategories[j];
					else
						str_reportCategories=str_reportCategories+"||&&||"+reportCategories[j];
					if((category!=null) && (category.contains("INV_") || category.contains("UDF_"))){
						category=reportCategories[j];
					}
				}
				if(reportCategories.length==1){
					category=reportCategories[0];
				}
			}
			
			
			// Double quotes in the description and title become single quotes before they are
			// stored.
			if(desc.contains("\""))
			desc = desc.replaceAll("\"", "'");
			if(reportTitle.contains("\"")) 
				reportTitle = reportTitle.replaceAll("\"", "'");
			String time_date = "";
			
			// getSystemTimeZoneDate returns a comma-separated pair, and the two parts are joined
			// with " and ". For example, "a,b" becomes "a and b".
			if(from!= null && !from.trim().equals(""))
			{
				time_date = sapp.getSystemTimeZoneDate(mysqlTimezone,from.trim(),to.trim(),conn);
				time_date = time_date.split(",")[0]+" and "+time_date.split(",")[1];
			}
			
			int status = 0;
			
			// ParamID is stored as "All" unless the custom-query branch below replaces it.
			unique1="All";
			
			// NumberUtils.toInt turns a missing or non-numeric dataType, displayType or sno into
			// 0.
			String dataType = "0";
			if(request.getParameter("dataType")!=null)
				dataType = request.getParameter("dataType");
			
			// For template filter "12", the category text before the first "=" is kept as
			// "CustomQuery=<name>" in ParamID, and the category becomes GENERIC_BSM_CUSTOM. For
			// any chart type except listview, the template column holds the x and y axis labels,
			// joined by the same separator.
			if(reportTemplateFilter!=null && reportTemplateFilter.equals("12")){
				category=category.split("=")[0];
				unique1="CustomQuery="+category;
				category="GENERIC_BSM_CUSTOM";
				if(!charttype.equalsIgnoreCase("listview"))
					str_reportCategories=request.getParameter("xAxisLabel")+"||&&||"+request.getParameter("yAxisLabel");
			}
			
			
			
			// With a from value, the update also sets Create_By and stores the converted range.
			// Otherwise Create_By is left unchanged and TimePeriod takes the raw time parameter.
			// The test here differs from the one above: a from value of two spaces passes here but
			// not there, so TimePeriod is stored as "".
			if(from != null && !from.equals(" ") && !from.equals(""))
			{
				pst=conn.prepareStatement("update saved_reports  set ReportTitle=?, Report_Type=? ,report_desc=?,Create_By=?,FilterBy=?,TimePeriod=?,ParamID=?,Systems=?,DisplayType=?,Multiple_ReportTemplate=?,ReportTemplete=?,dataType=?,OverrideReportID=? where SNo=?");
				pst.setString(1,reportTitle);
				pst.setString(2,charttype);
				pst.setString(3,desc);
				pst.setString(4,username);
				pst.setString(5,filterBy);
				pst.setString(6,time_date);
				pst.setString(7,unique1);
				// str_table_names is never reassigned, so Systems is always written as an empty
				// string.
				pst.setString(8,str_table_names);		
				pst.setInt(9,NumberUtils.toInt(displayType));
				pst.setString(10,str_reportCategories);
				pst.setString(11,category);
				pst.setInt(12,NumberUtils.toInt(dataType));
				pst.setString(13, business_event_profile_id);
				pst.setInt(14,NumberUtils.toInt(sno));
				status = pst.executeUpdate();
				pst.close();
			}
			else
			{
				pst=conn.prepareStatement("update saved_reports  set ReportTitle=?, Report_Type=?,report_desc=?,FilterBy=?,TimePeriod=?,ParamID=?,Systems=?,DisplayType=?,Multiple_ReportTemplate=?,ReportTemplete=?,dataType=?,OverrideReportID=? where SNo=?");
				pst.setString(1,reportTitle);
				pst.setString(2,charttype);
				pst.setString(3,desc);
				pst.setString(4,filterBy);
				pst.setString(5,time);
				pst.setString(6,unique1);
				pst.setString(7,str_table_names);		
				pst.setInt(8,NumberUtils.toInt(displayType));
				pst.setString(9,str_reportCategories);
				pst.setString(10,category);
				pst.setInt(11,NumberUtils.toInt(dataType));
				pst.setString(12, business_event_profile_id);
				pst.setInt(13,NumberUtils.toInt(sno));
				status = pst.executeUpdate();
				pst.close();
			}
			
			
			// This call runs before autocommit is switched off, so it is not part of the
			// transaction below.
			Sapphire1.reportsAccessControlOperation(false,NumberUtils.toInt(sno),1,request,conn);
			// From here to commit, all the statements form one transaction. Deleting the old
			// lookup and instance rows first makes the inserts below replace the report's rows
			// instead of adding to them.
			conn.setAutoCommit(false);
			pst=conn.prepareStatement("delete from reporttable_lookup where ReportID=?");
			pst.setInt(1,NumberUtils.toInt(sno));
			status = pst.executeUpdate();
			pst.close();
			
			pst=conn.prepareStatement("delete from reportInstances where ReportID=?");
			pst.setInt(1,NumberUtils.toInt(sno));
			status = pst.executeUpdate();
			pst.close();
			
			// Each entry has the form "poller==instance" and is stored with Type 1. An "All" entry
			// inserts one wildcard row and stops the loop, so any later entries are ignored.
			if(unique!= null)
			{
				for(String unique3 : unique){
					unique1 = unique3;
					if(unique1.equalsIgnoreCase("All"))
					{
						pst=conn.prepareStatement("insert into reportInstances(ReportID, PollerID, InstanceName,Type) Values(?,0,'All',1)");
						pst.setInt(1,NumberUtils.toInt(sno));
						status = pst.executeUpdate();
						pst.close();
						break;
					}
					// An entry with no "==" has no second element. Reading uniqueArr[1] then
					// throws, and the catch block rolls back the whole transaction.
					String[] uniqueArr=unique1.split("==");
					// Interface instances: replace the alias with the adapter caption
					if(uniqueArr[0].equalsIgnoreCase("3")){
					pst2=conn.prepareStatement("select caption from networkadapter n inner join inventorymaster i on i.siteid=n.siteid and i.systemid=n.systemid  where n.alias=? and i.SystemID=? ");
					pst2.setString(1, uniqueArr[1].split("\\|\\@\\@\\|")[1] );
					pst2.setString(2, uniqueArr[1].split("\\|\\@\\@\\|")[0]);
					rs1 = pst2.executeQuery();
					if(rs1.next())
					uniqueArr[1]=uniqueArr[1].split("\\|\\@\\@\\|")[0]+"|@@|"+rs1.getString(1);
					rs1.close();
					pst2.close();
					}
					pst=conn.prepareStatement("insert into reportInstances(ReportID, PollerID, InstanceName,Type) Values(?,?,?,1)");
					pst.setInt(1,NumberUtils.toInt(sno));
					pst.setInt(2,NumberUtils.toInt(uniqueArr[0]));
					pst.setString(3,uniqueArr[1]);
					status = pst.executeUpdate();
					pst.close();
				}
			}

			//Handling of Resource Reports
			if(uniqueResource!= null)
			{
				for(String uniqueResource1 : uniqueResource){
					unique1 = uniqueResource1;
					if(unique1.equalsIgnoreCase("All"))
					{
						pst=conn.prepareStatement("insert into reportInstances(ReportID, PollerID, InstanceName,Type) Values(?,0,'All',2)");
						pst.setInt(1,NumberUtils.toInt(sno));
						status = pst.executeUpdate();
						pst.close();
						break;
					}
					String[] uniqueArr=unique1.split("==");
					pst=conn.prepareStatement("insert into reportInstances(ReportID, PollerID, InstanceName,Type) Values(?,?,?,2)");
					pst.setInt(1,NumberUtils.toInt(sno));
					pst.setInt(2,NumberUtils.toInt(uniqueArr[0]));
					pst.setString(3,uniqueArr[1]);
					status = pst.executeUpdate();
					pst.close();
				}
			}
			//Business Reports
			if(request.getParameter("slareports").equals("1")){
				pst=conn.prepareStatement("insert into reportInstances(ReportID, PollerID, InstanceName,Type) Values(?,21,'All',2)");
				pst.setInt(1,NumberUtils.toInt(sno));
				status = pst.executeUpdate();
				pst.close();
			}
			
			//Performance Reports
			String[] siteVals = request.getParameterValues("site_value");
			String[] scopeVals = request.getParameterValues("scope_value");
			String[] paramVals = request.getParameterValues("node_value");
			
			String[] slasiteVals = request.getParameterValues("slasite_value");
			String[] slascopeVals = request.getParameterValues("slascope_value");
			String[] slaparamVals = request.getParameterValues("sla_value");
			
			if(siteVals != null){
				for(int p=0;p<siteVals.length;p++)
				{
					int scope_id = 0;
					pst = conn.prepareStatement("SELECT ScopeID FROM thresholdscope where Scope=?");
					pst.setString(1,scopeVals[p]);
					rs1 = pst.executeQuery();
					// If several scopes match, the last ScopeID read wins. If none match, ScopeID
					// stays 0.
					while(rs1.next())
					{
						scope_id = rs1.getInt(1);
					}
					rs1.close();
					pst.close();
					pst=conn.prepareStatement("insert into reporttable_lookup(ReportID, ScopeID, SiteID, Report_Values) Values(?,?,?,?)");
					pst.setInt(1,NumberUtils.toInt(sno));
					pst.setString(2,String.valueOf(scope_id));
					pst.setString(3,siteVals[p]);
					pst.setString(4,paramVals[p]);
					status = pst.executeUpdate();
					pst.close();
				}
			}
			//Resource Reports
			if(request.getParameterValues("rsite_value")!= null){
				siteVals = request.getParameterValues("rsite_value");
				scopeVals = request.getParameterValues("rscope_value");
				paramVals = request.getParameterValues("resource_value");
				for(int p=0;p<siteVals.length;p++)
				{
					int scope_id = 0;
					String tempval = scopeVals[p];
					String paramval = paramVals[p];
					// Maps the form's scope labels to the stored scope names: "All" becomes
					// "Resource All", "Site Level" becomes "Resource Site Level", and
					// "Organization Unit Level" becomes "Resource Organization Unit". For Poller
					// Level with the value "Business SLA", the stored value becomes "21" and the
					// label is unchanged.
					if(tempval.equalsIgnoreCase("All") || tempval.equalsIgnoreCase("Site Level")){
						tempval = "Resource "+tempval;
					}
					else if(tempval.equalsIgnoreCase("Poller Level") && paramval.equalsIgnoreCase("Business SLA")){
						paramval = "21";
					}else if(tempval.equalsIgnoreCase("Organization Unit Level")){
						tempval = "Resource Organization Unit";
					}else if(tempval.equalsIgnoreCase("Resource Level")){
					}
					pst = conn.prepareStatement("SELECT ScopeID FROM thresholdscope where Scope=? ");
					pst.setString(1,tempval);
					rs1 = pst.executeQuery();
					while(rs1.next())
					{
						scope_id = rs1.getInt(1);
					}
					rs1.close();
					pst.close();
					pst=conn.prepareStatement("insert into reporttable_lookup(ReportID, ScopeID, SiteID, Report_Values) Values(?,?,?,?)");
					pst.setInt(1,NumberUtils.toInt(sno));
					pst.setString(2,String.valueOf(scope_id));
					pst.setString(3,siteVals[p]);
					pst.setString(4,paramval);
					status = pst.executeUpdate();
					pst.close();
				}
			}
			// Uses the same label mapping as resource rows. In addition, for "Sla Level" the SLA
			// name is replaced by its SlaID within that site, and the name is kept if no SLA
			// matches.
			if(slasiteVals != null){
				for(int k=0;k<slasiteVals.length;k++){
					int scope_id = 0;
					String tempval = slascopeVals[k];
					String paramval = slaparamVals[k];
					if(tempval.equalsIgnoreCase("All") || tempval.equalsIgnoreCase("Site Level")){
						tempval = "Resource "+tempval;
					}
					else if(tempval.equalsIgnoreCase("Poller Level") && paramval.equalsIgnoreCase("Business SLA")){
						paramval = "21";
					}
					else if(tempval.equalsIgnoreCase("Organization Unit Level")){
						tempval = "Resource Organization Unit";
					}
					else if(tempval.equalsIgnoreCase("Sla Level")){
						pst = conn.prepareStatement("SELECT SlaID FROM sla_master where Name=? and SiteID=?");
						pst.setString(1,paramval);
						pst.setInt(2,NumberUtils.toInt(slasiteVals[k]));
						rs1 = pst.executeQuery();
						while(rs1.next())
						{
							paramval = rs1.getString(1);
						}
						rs1.close();
						pst.close();
					}
					// The "Business SLA" label is looked up under the scope name "Sla Level".
					if(tempval.equalsIgnoreCase("Business SLA")){
						tempval = "Sla Level";
					}
					pst = conn.prepareStatement("SELECT ScopeID FROM thresholdscope where Scope=? ");
					pst.setString(1,tempval);
					rs1 = pst.executeQuery();
					while(rs1.next())
					{
						scope_id = rs1.getInt(1);
					}
					rs1.close();
					pst.close();
					// The report's rows were cleared earlier, so this count only finds rows
					// inserted earlier in this same request. A site, scope and value submitted
					// twice is therefore stored once.
					int count = 0;
					pst = conn.prepareStatement("Select count(*) from reporttable_lookup where ReportID=? and ScopeID=? and siteID=? and Report_Values=?");
					pst.setInt(1,NumberUtils.toInt(sno));
					pst.setString(2,String.valueOf(scope_id));
					pst.setString(3,slasiteVals[k]);
					pst.setString(4,paramval);
					rs1 = pst.executeQuery();
					if(rs1.next()){
						count = rs1.getInt(1);
					}
					rs1.close();
					pst.close();
					if(count == 0){
						pst=conn.prepareStatement("insert into reporttable_lookup(ReportID, ScopeID, SiteID, Report_Values) Values(?,?,?,?)");
						pst.setInt(1,NumberUtils.toInt(sno));
						pst.setString(2,String.valueOf(scope_id));
						pst.setString(3,slasiteVals[k]);
						pst.setString(4,paramval);
						status = pst.executeUpdate();
						pst.close();
					}
				}
			}
		
			conn.commit();
		}catch(Exception e){
			// Rolls back the deletes and inserts, logs the message and each stack frame, and sends
			// 500. The return skips the redirect at the end.
			if(conn!=null){
				try{
					conn.rollback();
				}catch(Exception re){
					logger.error("Exception in Update_Report.java rollback ::"+re.getMessage());
				}
			}
			logger.error("Exception in Update_Report.java ::"+e.getMessage());
			StackTraceElement stackTrace[]  = e.getStackTrace();
			for (StackTraceElement stackTrace1 : stackTrace) {
				logger.error("---- "+stackTrace1.toString());
			}
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}finally{
			try{
				if(rs1!=null)
		  		   	rs1.close();
				if(pst!=null)
			   	   pst.close();
				if(pst2!=null)
					pst2.close();
				// Autocommit is switched back on before the connection is closed.
				if(conn!=null){
					conn.setAutoCommit(true);
			   	   conn.close();
				}
			   }catch(Exception e){
				   logger.error("Exception in Update_Report.java finally block ::"+e.getMessage());
			   }
		}		   	 
		// Runs only after a successful commit. SLA report edits return to the list with
		// SLAReports=yes.
		if(request.getParameter("slareports").equals("1"))
			response.sendRedirect("./Report_List?SLAReports=yes");
		else
			response.sendRedirect("./Report_List");
	}
}
