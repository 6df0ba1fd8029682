/*
 * Serves the quick call template screens: one handler takes GET and POST and dispatches on the
 * action parameter to list, delete, edit or save templates of a project. It works over a
 * per-tenant database connection chosen by the session's TELANTNAME. Delete, edit and save write
 * rows to sd_settingoperation_history, and they look up display labels by join before and after
 * each write. Edit and save then pass the same connection to the store helpers for fixed field,
 * additional field, grid, calendar event and attachment values. When a template's training
 * utterances change, NLP data is rebuilt through NLPService.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.mivivik.itsm.NLP.NLPSingleton;
import com.mivivik.itsm.service.NLPService;
import com.mivivik.util.SapUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.encoder.Encode;

import sapphire.ui.SapphireConfigsettings;

/**
 * Keeps no per-request state in fields. All database handles live in doPost's locals and are
 * passed to the helper methods as arguments, so requests share only the logger.
 */
public class QuickCall extends HttpServlet {

	/**
	 * Shared logger named teckno.log. Every method sends its error messages here, and doPost also
	 * sends each stack frame of a failure.
	 */
	final Log logger = LogFactory.getLog("teckno.log");
	
	/**
	 * GET requests go through the same dispatch as POST, so every action can be triggered by a
	 * plain URL; the redirects below rely on this with action=list.
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	/**
	 * Runs one action per request on a fresh tenant connection and ends with a redirect, or with a
	 * 500 from the catch block. The helpers below receive this connection and the caller's user id
	 * and address for their history rows.
	 */
	public void doPost (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		long serialVersionUID = 1L;

		connection con = null;
		Connection conn=null;
		Statement st = null;
		Statement st1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;

		Vector vector = null;
		Vector quickCallList = null;
		Vector vector2 = null;

		try {
			getServletContext();
			HttpSession session = request.getSession(true);
			
			String telantName = (String) session.getAttribute("TELANTNAME");
			
			con = new connection();
			conn = con.getConnection(telantName);
			st = conn.createStatement();
			st1 = conn.createStatement();
			String action = request.getParameter("action");
			String projectID = request.getParameter("project");

			String loggedUserID = (String)session.getAttribute("LOGGEDUSERID");
			// The client address goes into every history row. A loopback address is replaced by
			// this host's own address, so local requests record a real interface instead of
			// 127.0.0.1.
			String ipaddress = SapUtil.getRemoteAddress(request);
			if (ipaddress.equals("127.0.0.1")){
				InetAddress ownIP=InetAddress.getLocalHost();
				ipaddress = ownIP.getHostAddress();
			}
			// Old and new labels start empty, so a lookup that finds no joined row leaves "" and
			// the later equals comparisons in the edit history have a value to compare.
			String oldTemplateCategory = "",oldTemplateSubCategory = "",oldTitle = "",oldDesc = "",oldService = "",oldCategory = "",oldsubCategory = "",oldDerivedField1 =
            		"",oldDerivedField2 = "",oldDerivedField3 = "";
			String templateCategory = "",templateSubCategory = "",newService = "",newCategory = "",newsubCategory = "",newDerivedField1 = "",newDerivedField2 =
            		"",newDerivedField3 = "";
						
			// Actions are matched case-insensitively against list, delete, edit and save. The null
			// and unknown cases are handled as described at the catch block.
			if(action.equalsIgnoreCase("list")){
				vector = new Vector();
				quickCallList = new Vector();
				// Both filters default to All when their parameters are absent. The values
				// actually used are sent back on the redirect below together with the project.
				String strCategory = new String("All");
				String strSubCategory = new String("All");

				if(request.getParameter("stateCategory")!=null){
					strCategory = request.getParameter("stateCategory");
				}

				if(request.getParameter("stateSubCategory")!=null){
					strSubCategory = request.getParameter("stateSubCategory");
				}

				// Picks one of three queries. With both filters All, it lists every project
				// template whose TemplateCategory appears as a detail row of some master. A
				// specific category alone keeps templates under that master id. A specific sub
				// category filters on TemplateCategory directly and ignores the category. For
				// example, stateCategory=4 with stateSubCategory=All binds 4 as the master id,
				// while stateSubCategory=11 binds 11 whatever the category is. A non-numeric id or
				// a missing project makes parseInt throw, which ends in the 500 from the catch.
				if(strSubCategory.equalsIgnoreCase("All")) {
					if(strCategory.equalsIgnoreCase("All")){
						pst = conn.prepareStatement("SELECT QuickCallTemplateID,Title, Description, TemplateCategory FROM sd_quickcalltemplates where TemplateCategory in (SELECT TemplateCategoryID FROM sd_quickcalltemplates_details qd,sd_quickcalltemplates_master qm where qd.TemplateID=qm.TemplateID ) and ProjectID=?");
						pst.setInt(1, Integer.parseInt(projectID));
					}else{
						pst = conn.prepareStatement("SELECT QuickCallTemplateID,Title, Description, TemplateCategory FROM sd_quickcalltemplates where TemplateCategory in (SELECT TemplateCategoryID FROM sd_quickcalltemplates_details qd,sd_quickcalltemplates_master qm where qd.TemplateID=qm.TemplateID and qm.TemplateID=?) and ProjectID=?");
						pst.setInt(1, Integer.parseInt(strCategory));
						pst.setInt(2, Integer.parseInt(projectID));
					}
				}else{
					pst = conn.prepareStatement("SELECT QuickCallTemplateID,Title, Description, TemplateCategory FROM sd_quickcalltemplates where TemplateCategory =? and ProjectID=?");
					pst.setInt(1, Integer.parseInt(strSubCategory));
					pst.setInt(2, Integer.parseInt(projectID));
				}
				rs = pst.executeQuery();
				// For each template, two more lookups resolve its TemplateCategory id: one to the
				// detail CategoryName, and one through the detail row's TemplateID to the master
				// TemplateName. The while loops keep the last row read, and with no row the name
				// stays empty. pst1 is prepared and closed afresh for each lookup.
				while(rs.next()){
					String CategoryName = "";
					String MasterCategoryName = "";
					pst1 = conn.prepareStatement("SELECT CategoryName FROM sd_quickcalltemplates_details where TemplateCategoryID=?");
					pst1.setInt(1, Integer.parseInt(rs.getString(4)));
					rs1=pst1.executeQuery();
					while(rs1.next()) {
						CategoryName=rs1.getString(1);
					}
					rs1.close();
					pst1.close();
					pst1 = conn.prepareStatement("SELECT TemplateName FROM sd_quickcalltemplates_master where TemplateID=(Select TemplateID FROM sd_quickcalltemplates_details where TemplateCategoryID =?)");
					pst1.setInt(1, Integer.parseInt(rs.getString(4)));
					rs1=pst1.executeQuery();
					while(rs1.next()) {
						MasterCategoryName=rs1.getString(1);
					}
					rs1.close();
					pst1.close();
					// Each row becomes a DomainsVector of template id, title, description, the two
					// looked-up names and an empty last argument. Rows are collected in the order
					// the query returns them.
					DomainsVector form1 = new DomainsVector(rs.getString(1), rs.getString(2),rs.getString(3),CategoryName, MasterCategoryName,"");
					quickCallList.add(form1);
				}
				rs.close();
				pst.close();
				// The list is handed over through the session under QUICKCALL_LIST, not through
				// request attributes, because the redirect starts a new request to
				// QuickCallList.jsp.
				session.setAttribute("QUICKCALL_LIST", quickCallList);
				response.sendRedirect("./QuickCallList.jsp?stateCategory=" + strCategory +"&stateSubCategory=" + strSubCategory + "&project=" + projectID);
			}else if(action.equalsIgnoreCase("delete")){
				// Delete removes each checked template of the project. Before removing it, the
				// branch records its labels in history and removes its attachment file, then
				// retrains NLP data if any deleted template had utterances.
				int childofID = 0;
				// The ids come from the check boxes named check. With none checked the loop body
				// never runs and the request just redirects to the list.
				String[] deletedTemplates = request.getParameterValues("check");
				// Setting flag based on which Trained data will be refreshed
                int AddOrDeleteFlag = 0;
                String attachment = "";
				for(int i = 0;deletedTemplates != null && i<deletedTemplates.length;i++){
					// The captured labels and attachment name are reset for each template. Without
					// this, a lookup that finds nothing for one template would carry the previous
					// template's value into its history rows or file delete.
					oldTitle = ""; oldDesc = ""; oldTemplateCategory = ""; oldService = ""; oldCategory = ""; oldsubCategory = "";
					oldDerivedField1 = ""; oldDerivedField2 = ""; oldDerivedField3 = ""; attachment = "";
					//-- Fetching the old values of the elements before deletion starts
					pst = conn.prepareStatement("select Title, Description from sd_quickcalltemplates where QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldTitle=rs.getString(1);
						oldDesc=rs.getString(2);
					}
					rs.close();
					pst.close();
					pst = conn.prepareStatement("select TemplateName from sd_quickcalltemplates_master,sd_quickcalltemplates where TemplateID= TemplateCategory and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldTemplateCategory=rs.getString(1);
					}
					rs.close();
					pst.close();
					
					
					pst = conn.prepareStatement("select ServiceName from sd_service ss,sd_quickcalltemplates sq where ss.ServiceID=sq.ServiceID and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldService=rs.getString(1);
					}
					rs.close();
					pst.close();
					pst = conn.prepareStatement("select CategoryName from sd_categorymaster sc,sd_quickcalltemplates sq where sc.CategoryId=sq.Category and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldCategory=rs.getString(1);
					}
					rs.close();
					pst.close();
					pst = conn.prepareStatement("select SubCategoryName from sd_subcategorymaster sc,sd_quickcalltemplates sq where sc.SubCategoryId=sq.Sub_Category and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldsubCategory=rs.getString(1);
					}
					rs.close();
					pst.close();
					pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField1 and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldDerivedField1=rs.getString(1);
					}
					rs.close();
					pst.close();
					pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField2 and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldDerivedField2=rs.getString(1);
					}
					rs.close();
					pst.close();
					pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField3 and QuickCallTemplateID=?");
					pst.setString(1, deletedTemplates[i]);
					rs = pst.executeQuery();
					if(rs.next()){
						oldDerivedField3=rs.getString(1);
					}
					rs.close();
					pst.close();
					//-- Fetching the old values of the elements before deletion ends
					int status =0;
					// Opens the audit trail for one deletion with a parent row: module 30, this
					// template as detail, natureofchange 3, '--' as old value and the old title as
					// new value. The generated key of this row becomes childofID, which links the
					// per-attribute rows below to it.
					pst = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, oldvalue, newvalue) values(30,?,?,now(),?,?,3,'--',?)",Statement.RETURN_GENERATED_KEYS);
					pst.setString(1, deletedTemplates[i]);
					pst.setString(2, projectID);
					pst.setString(3, loggedUserID);
					pst.setString(4, ipaddress);
					pst.setString(5, oldTitle);
					status=pst.executeUpdate();
					// The generated key is read back as text and parsed to an int. With no key
					// returned, childofID keeps the value from the previous template, or 0 for the
					// first.
					rs=pst.getGeneratedKeys();
					if(rs.next()){

						String childof = rs.getString(1);
						childofID=Integer.parseInt(childof);
					}
					rs.close();
					pst.close();
					// One prepared statement writes eight child rows, one per attribute, each with
					// '--' as old value and the captured label as new value. JDBC keeps bound
					// parameters between executions, so template, project, user, address and
					// childof are bound once. Only the parameter name and its value are rebound
					// before each executeUpdate.
					pst = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(30,?,?,now(),?,?,?,'--',?,?)");
					pst.setString(1, deletedTemplates[i]);
					pst.setString(2, projectID);
					pst.setString(3, loggedUserID);
					pst.setString(4, ipaddress);
					pst.setInt(7, childofID);
					pst.setString(5, "Description");
					pst.setString(6, oldDesc);
					status=pst.executeUpdate();
					pst.setString(5, "Template Category");
					pst.setString(6, oldTemplateCategory);
					status=pst.executeUpdate();
			
					
					pst.setString(5, "Service");
					pst.setString(6, oldService);
					status=pst.executeUpdate();
					pst.setString(5, "Category");
					pst.setString(6, oldCategory);
					status=pst.executeUpdate();
					pst.setString(5, "Sub Category");
					pst.setString(6, oldsubCategory);
					status=pst.executeUpdate();
					pst.setString(5, "Derived Field1");
					pst.setString(6, oldDerivedField1);
					status=pst.executeUpdate();
					pst.setString(5, "Derived Field2");
					pst.setString(6, oldDerivedField2);
					status=pst.executeUpdate();
					pst.setString(5, "Derived Field3");
					pst.setString(6, oldDerivedField3);
					status=pst.executeUpdate();
					pst.close();
					

                 // Trained data is only refreshed when the template has utterances
                    pst=conn.prepareStatement("select QID from utterance_quicktemplate where QID=?");
                    pst.setString(1, deletedTemplates[i]);
                    rs=pst.executeQuery();
                    // Flag 2 is set once any deleted template has at least one utterance row, and
                    // it stays set for the rest of the loop. Templates without utterances leave
                    // the flag unchanged.
                    if(rs.next()){
                        AddOrDeleteFlag = 2;
                    }
                    rs.close();
                    pst.close();
                    
                    // Only the first attachment row found is used. Its stored name is joined to
                    // the upload folder below, and that one file is removed from disk before the
                    // template row is deleted.
                    pst = conn.prepareStatement("select attachment from sd_quicktemplate_attachmentdetails sqa,sd_quickcalltemplates sq where  sqa.QuickCallTemplateID=sq.QuickCallTemplateID and sqa.QuickCallTemplateID=?");
                    pst.setString(1, deletedTemplates[i]);
                    rs = pst.executeQuery();
					if(rs.next()){
						attachment=rs.getString(1);
					}
					rs.close();
					pst.close();
					
					String customerAliasName = (Sapphire.isServer) ? telantName : "";
					File fileTo = new File(".");
					// The upload root is derived from the working directory: the absolute form of
					// "." minus its last five characters. With a working directory of
					// /srv/app/bin, the absolute path is /srv/app/bin/. and trimming gives
					// /srv/app/. The file sought is then
					// /srv/app/SapphireUploadFiles/<tenant>/<attachment>. When Sapphire.isServer
					// is false the tenant part is empty.
					String attachments_folder_path = fileTo.getAbsolutePath().substring(0, fileTo.getAbsolutePath().length() - 5);
					String path=attachments_folder_path+"SapphireUploadFiles/"+customerAliasName+"/"+attachment;

					File file = new File(path);
					// The file is deleted only when an attachment name was found; with no
					// attachment row, the path would name the tenant folder itself. The boolean
					// result of delete is ignored, so a missing file does not stop the database
					// delete.
					if(attachment != null && !attachment.isEmpty()){
						file.delete();
					}
					//-- Deleting from Quick_Template
					pst = conn.prepareStatement("delete FROM sd_quickcalltemplates where QuickCallTemplateID=? and ProjectID=?");
					// The template row is deleted only when it belongs to the requested project.
					// The history rows above were written before this check runs.
					pst.setString(1, deletedTemplates[i]);
					pst.setString(2, projectID);
					pst.executeUpdate();
					pst.close();
				}
				 // Refreshing the trained data after deletion
                if(AddOrDeleteFlag == 2){
              
                    // After all deletions, the remaining utterances of every template, with no
                    // project filter, are read into [utterance text, template id] pairs. They are
                    // passed to NLPService with flag 2 and an empty context, together with the
                    // session's templateIdsWithIntentsMap, or a new empty map when the session has
                    // none.
                    List<Object[]> allUtterancesWithTemplateIdList = new ArrayList<>();
                    Object[] allUtterancesWithTemplateIdArray = null;
                    String addContext = "";
					
                    pst=conn.prepareStatement("select Utterance,QID from utterance_quicktemplate");
                    rs=pst.executeQuery();
                    while (rs.next()) {
                        allUtterancesWithTemplateIdArray = new Object[2];
                        allUtterancesWithTemplateIdArray[0] = rs.getString(1);
                        allUtterancesWithTemplateIdArray[1] = rs.getInt(2);
                        allUtterancesWithTemplateIdList.add(allUtterancesWithTemplateIdArray);
                    }
                    rs.close();
                    pst.close();
                   
                    // path names the NLP subfolder of this session's attachments path, the same
                    // folder that edit and save pass to NLPService.
                    NLPSingleton nlpSingleton = NLPSingleton.getNLPSingletonInstance();
                    String path = SapUtil.getAttachmentsPath(session).replaceAll("/", "/");
                    path += "/NLP";

                    // Taking templateIdsWithIntentsMap from the session if present
                    Map<Integer, String> templateIdsWithIntentsMap = new HashMap<>();
                    if (session.getAttribute("templateIdsWithIntentsMap") != null) {
                        templateIdsWithIntentsMap = (Map<Integer, String>) session
                                .getAttribute("templateIdsWithIntentsMap");
                    }

                    // NLPService is constructed only for the effect of its constructor. The new
                    // object is not stored anywhere.
                    new NLPService(nlpSingleton, path,
                            allUtterancesWithTemplateIdList, AddOrDeleteFlag, addContext,
                            templateIdsWithIntentsMap);
                }
				response.sendRedirect("./QuickCall?action=list&project=" + projectID);
			}else if(action.equalsIgnoreCase("edit")){
				// Edit updates an existing template from form parameters and keeps its utterances
				// in step. It replaces its field values through the store helpers and records a
				// history row for each displayed attribute whose label changed.
				int status=0;
				String quickCallTitle = request.getParameter("quickTitle");

				String quickCallDesc = request.getParameter("quickDesc");

				// Each link in the description gets target="_blank", for both letter cases of the
				// anchor tag. The contains check only avoids needless work, since replace does
				// nothing when the text is absent. A missing quickDesc parameter throws at this
				// line.
				if ((quickCallDesc.contains("<A href=")) || (quickCallDesc.contains("<a href="))) {
					quickCallDesc = quickCallDesc.replace("<A href=", "<A target=\"_blank\" href=");
					quickCallDesc = quickCallDesc.replace("<a href=", "<a target=\"_blank\" href=");

				}
				
				quickCallDesc = quickCallDesc.replace("'", "&#39;");
				// Apostrophes have just become &#39;. The SERVICEDESK_ENHANCED_HTML_DESCRIPTION
				// setting, read for this project and tenant with "0" as default, then decides how
				// line breaks are handled. At 0, "one\r\ntwo" is stored as "one<br>two"; otherwise
				// every CR and LF is dropped, giving "onetwo". A non-numeric setting value makes
				// parseInt throw.
				if( Integer.parseInt(new SapphireConfigsettings().getSettingValue("SERVICEDESK_ENHANCED_HTML_DESCRIPTION","0", projectID, telantName)) == 0 ){
					quickCallDesc = quickCallDesc.replaceAll("\\r?\\n", "<br>");
				}else{
					quickCallDesc = quickCallDesc.replaceAll("\\r|\\n", "");
				}

				String quickCallCategory = request.getParameter("quickCategory");
				String quickCallSubCategory = request.getParameter("quickSubCategory");
				String quickCallRequestType = request.getParameter("quickRequestType");
				String TemplateCategory = request.getParameter("QuickTemplateCategory");
				String serviceLine = request.getParameter("ServiceLine");
				String derivedField1 = request.getParameter("derivedField1");
				String derivedField2 = request.getParameter("derivedField2");
				String derivedField3 = request.getParameter("derivedField3");
				String templateID = request.getParameter("quickTemplateID");

				String utterancesUpdatedStartCountValue = request.getParameter("utterancesUpdatedStartCountValue");

				String[] DeletedUtterances = null;
				String intent = "0";
				String[] utteranceOptionsData = null;
				
				// The intent stored with the template is the title, an underscore and the project
				// id. For example, title "Reset Password" in project 7 gives "Reset Password_7".
				intent = request.getParameter("quickTitle");
				intent = intent + "_" + projectID;

				// Fetching trained utterances by user
				if ((request.getParameter("newRowAdded") != null)
						&& request.getParameter("newRowAdded").equalsIgnoreCase("yes")) {
					// Only when newRowAdded is yes are TrainedUtterances lowercased and split on
					// commas into new utterances; a yes without TrainedUtterances throws.
					// Splitting "Forgot pwd,Locked out" yields "forgot pwd" and "locked out".
					utteranceOptionsData = request.getParameter("TrainedUtterances").toLowerCase().split(",");
				}
				// Fetching deleted utterances by user
				if ((request.getParameter("utteranceDeleted") != null)
						&& !request.getParameter("utteranceDeleted").equalsIgnoreCase("")) {
					// Deleted utterances are also split on commas. Each piece is later matched
					// unchanged against the stored Utterance text of this template.
					DeletedUtterances = request.getParameter("utteranceDeleted").split(",");
				}

				//SUBCATEGORY
				pst = conn.prepareStatement("SELECT SubCategoryid FROM sd_subcategorymaster where CategoryId=? and SubCategoryName=? and ProjectID=?");
				// The form sends the sub category by name, and this query turns it into its id for
				// the chosen category and project. With several matches the last id read is kept.
				// With none, quickCallSubCategory keeps the submitted name, and that name is what
				// the update stores.
				pst.setString(1, quickCallCategory);
				pst.setString(2, quickCallSubCategory);
				pst.setString(3, projectID);
				rs = pst.executeQuery();
				while(rs.next()) {
					quickCallSubCategory = rs.getString(1);
				}
				rs.close();
				pst.close();

				//-- Fetching old data before making any changes in the row
				pst = conn.prepareStatement("select Title, Description from sd_quickcalltemplates where QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldTitle=rs.getString(1);
					oldDesc=rs.getString(2);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select TemplateName from sd_quickcalltemplates_master,sd_quickcalltemplates where TemplateID= TemplateCategory and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldTemplateCategory=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select ServiceName from sd_service ss,sd_quickcalltemplates sq where ss.ServiceID=sq.ServiceID and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldService=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select CategoryName from sd_categorymaster sc,sd_quickcalltemplates sq where sc.CategoryId=sq.Category and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldCategory=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select SubCategoryName from sd_subcategorymaster sc,sd_quickcalltemplates sq where sc.SubCategoryId=sq.Sub_Category and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldsubCategory=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField1 and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldDerivedField1=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField2 and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldDerivedField2=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField3 and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					oldDerivedField3=rs.getString(1);
				}
				rs.close();
				pst.close();

				//UPDATING a Single Row
				pst = conn.prepareStatement("update sd_quickcalltemplates set Category=?, Sub_Category=?, Title=?, Description=?, TemplateCategory=?, ServiceID =? ,DerivedField1=?,DerivedField2=?,DerivedField3=?,Intent=? where QuickCallTemplateID=? and ProjectID=?");
				// Overwrites every editable column in one statement, scoped by template id and
				// project. RequestType is read from the request but not part of this update.
				pst.setString(1, quickCallCategory);
				pst.setString(2, quickCallSubCategory);
				pst.setString(3, quickCallTitle);
				pst.setString(4, quickCallDesc);
				pst.setString(5, TemplateCategory);
				pst.setString(6, serviceLine);
				pst.setString(7, derivedField1);
				pst.setString(8, derivedField2);
				pst.setString(9, derivedField3);
				pst.setString(10, intent);
				pst.setString(11, templateID);
				pst.setString(12, projectID);
				pst.executeUpdate();
				pst.close();

				// Setting flag based on which Trained data will be refreshed
				int AddOrDeleteFlag = 0;
				String addContext = "";
				// Each new utterance is inserted for this template and appended as one line
				// "<intentText> <utterance>" to addContext. intentText first doubles underscores
				// and then turns spaces into underscores, so "Reset Password_7" becomes
				// "Reset_Password__7". Two new utterances then give "Reset_Password__7 forgot
				// pwd\nReset_Password__7 locked out". Any insert sets the flag to 1.
				if (utteranceOptionsData != null) {

					String intentText = intent;
					intentText = intentText.replace("_", "__");
					intentText = intentText.replace(" ", "_");
					for (int i = 0; i < utteranceOptionsData.length; i++) {
						pst = conn.prepareStatement("insert into utterance_quicktemplate(QID,Utterance) values(?,?)");
						pst.setString(1, templateID);
						pst.setString(2, utteranceOptionsData[i]);
						pst.executeUpdate();
						pst.close();
						AddOrDeleteFlag = 1;
						if (addContext.equals("")) {
							addContext = intentText + " " + utteranceOptionsData[i];
						} else {
							addContext = addContext + "\n" + intentText + " " + utteranceOptionsData[i];
						}
					}

				}
				if (DeletedUtterances != null) {
					for (int i = 0; i < DeletedUtterances.length; i++) {
						pst = conn.prepareStatement("delete from utterance_quicktemplate where QID=? and Utterance=?");
						pst.setString(1, templateID);
						pst.setString(2, DeletedUtterances[i]);
						int returnValaue = pst.executeUpdate();
						pst.close();
						// The flag becomes 2 only when a delete actually removed a row. Because
						// this loop runs after the inserts, 2 wins over 1 when one edit both adds
						// and removes utterances.
						if (returnValaue != 0) {
							AddOrDeleteFlag = 2;
						}
					}
				}

				// Creating that tempPath Object to check "utternaces.txt" file exist or not
				String path = SapUtil.getAttachmentsPath(session).replaceAll("/", "/");
				String tempPath = path;
				tempPath += "/NLP/utternaces.txt";
				path += "/NLP";
				File tmpDir = new File(tempPath);
				boolean exists = tmpDir.exists();
				List<Object[]> allUtterancesWithTemplateIdList = new ArrayList<>();
				// If file does not exist in directory we have to provide entire list of directory
				// But if file exist in dir we have to provide on those newly added options
				if (exists && DeletedUtterances==null) {
					// When utternaces.txt already exists and nothing was deleted, the list is null
					// and NLPService gets only the new lines in addContext. Otherwise every stored
					// utterance across all templates is read into [text, template id] pairs, so
					// the full set is passed.
					allUtterancesWithTemplateIdList = null;
				} else {
                    Object[] allUtterancesWithTemplateIdArray = null;
                    pst = conn.prepareStatement("select Utterance,QID from utterance_quicktemplate");
                    rs = pst.executeQuery();
                    while (rs.next()) {
                        allUtterancesWithTemplateIdArray = new Object[2];
					    allUtterancesWithTemplateIdArray[0] = rs.getString(1);
					    allUtterancesWithTemplateIdArray[1] = rs.getInt(2);
					    allUtterancesWithTemplateIdList.add(allUtterancesWithTemplateIdArray);
				    }
				    rs.close();
				    pst.close();
					
					
				}
				// NLPService is constructed only when utterances were added or removed. An edit of
				// other fields alone leaves the NLP folder untouched.
				if (AddOrDeleteFlag != 0) {
                    NLPSingleton nlpSingleton = NLPSingleton.getNLPSingletonInstance();

                    Map<Integer, String> templateIdsWithIntentsMap = new HashMap<>();
                    if (session.getAttribute("templateIdsWithIntentsMap") != null) {
                        templateIdsWithIntentsMap = (Map<Integer, String>) session
                                .getAttribute("templateIdsWithIntentsMap");
                    }

                    new NLPService(nlpSingleton, path,
                            allUtterancesWithTemplateIdList, AddOrDeleteFlag, addContext,
                            templateIdsWithIntentsMap);

				}
				// In edit, the fixed and additional field lists are stored whenever their
				// parameter is present, even if it is empty. An empty list still runs each
				// helper's edit path, which logs every stored field as removed and deletes them
				// all. storeFixedFieldValues rethrows its failures, so a failure there skips the
				// redirect and answers 500.
				if( request.getParameter("fieldValuesList") != null){
					String fieldValuesList = "";
					fieldValuesList = request.getParameter("fieldValuesList");
					storeFixedFieldValues(templateID,projectID, conn, fieldValuesList, true, loggedUserID, ipaddress);					
				}
				if( request.getParameter("additionalFieldValuesList") != null ){
					String additionalFieldValues = "";
					additionalFieldValues = request.getParameter("additionalFieldValuesList");
					storeAdditionalFieldValues(request,templateID,projectID,conn,additionalFieldValues,true, loggedUserID, ipaddress);
				}
								
				if(request.getParameter("gridFieldIds") != null && !request.getParameter("gridFieldIds").isEmpty()){
					storeAdditionalFieldGridValues(templateID,projectID,conn,request,true, loggedUserID, ipaddress);					
				}
				
				if(request.getParameter("calendarEventFieldIds") != null && !request.getParameter("calendarEventFieldIds").isEmpty()){
					storeAdditionalFieldCalendarEventValues(templateID,projectID,conn,request,true, loggedUserID, ipaddress)	;				
				}
				
				if(request.getParameter("attachmentsFieldIds") != null && !request.getParameter("attachmentsFieldIds").isEmpty()){
					storeAdditionalFieldAttachmentValues(templateID,projectID,conn,request,true, loggedUserID, ipaddress, telantName);					
				}
				
				
				//-- Fetching new data after the changes in the row
				pst = conn.prepareStatement("select ServiceName from sd_service ss,sd_quickcalltemplates sq where ss.ServiceID=sq.ServiceID and QuickCallTemplateID=?");
				// The labels are read again after the update and the field helpers, using the same
				// joins as before. The history therefore compares display names rather than raw
				// ids.
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					newService=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select CategoryName from sd_categorymaster sc,sd_quickcalltemplates sq where sc.CategoryId=sq.Category and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					newCategory=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select SubCategoryName from sd_subcategorymaster sc,sd_quickcalltemplates sq where sc.SubCategoryId=sq.Sub_Category and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					newsubCategory=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField1 and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					newDerivedField1=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField2 and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					newDerivedField2=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select DependentFieldName from sd_dependent_master sc,sd_quickcalltemplates sq where sc.DependentFieldID=sq.DerivedField3 and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					newDerivedField3=rs.getString(1);
				}
				rs.close();
				pst.close();
				pst = conn.prepareStatement("select TemplateName from sd_quickcalltemplates_master,sd_quickcalltemplates where TemplateID= TemplateCategory and QuickCallTemplateID=?");
				pst.setString(1, templateID);
				rs = pst.executeQuery();
				if(rs.next()){
					templateCategory=rs.getString(1);

				}
				rs.close();
				pst.close();
				status=0;

				//-- Recording the changes done while editing the row
				pst = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(30,?,?,now(),?,?,2,?,?,?,1)");
				// All edit history rows share template, project, user and address, natureofchange
				// 2 and modeofoperation 1. Only the parameter name and the old and new values are
				// rebound for each changed attribute.
				pst.setString(1, templateID);
				pst.setString(2, projectID);
				pst.setString(3, loggedUserID);
				pst.setString(4, ipaddress);
				// Title and description are compared with the values just written, so the
				// processed description, with anchors, &#39; and line breaks applied, is what
				// counts. The other attributes compare looked-up labels, and an attribute whose
				// labels are equal writes no row.
				if(!oldTitle.equals(quickCallTitle)){
					pst.setString(5, "Title");
					pst.setString(6, oldTitle);
					pst.setString(7, quickCallTitle);
					status = pst.executeUpdate();
				}
				if(!oldDesc.equals(quickCallDesc)){
					pst.setString(5, "Description");
					pst.setString(6, oldDesc);
					pst.setString(7, quickCallDesc);
					status = pst.executeUpdate();
				}
				if(!oldTemplateCategory.equals(templateCategory)){
					pst.setString(5, "Quick Template Category");
					pst.setString(6, oldTemplateCategory);
					pst.setString(7, templateCategory);
					status = pst.executeUpdate();
				}
								
				if(!oldService.equals(newService)){
					pst.setString(5, "Service");
					pst.setString(6, oldService);
					pst.setString(7, newService);
					status = pst.executeUpdate();
				}
				if(!oldCategory.equals(newCategory)){
					pst.setString(5, "Category");
					pst.setString(6, oldCategory);
					pst.setString(7, newCategory);
					status = pst.executeUpdate();
				}
				if(!oldsubCategory.equals(newsubCategory)){
					pst.setString(5, "Sub Category");
					pst.setString(6, oldsubCategory);
					pst.setString(7, newsubCategory);
					status = pst.executeUpdate();
				}
				if(!oldDerivedField1.equals(newDerivedField1)){
					pst.setString(5, "Derived Field1");
					pst.setString(6, oldDerivedField1);
					pst.setString(7, newDerivedField1);
					status = pst.executeUpdate();
				}
				if(!oldDerivedField2.equals(newDerivedField2)){
					pst.setString(5, "Derived Field2");
					pst.setString(6, oldDerivedField2);
					pst.setString(7, newDerivedField2);
					status = pst.executeUpdate();
				}
				if(!oldDerivedField3.equals(newDerivedField3)){
					pst.setString(5, "Derived Field3");
					pst.setString(6, oldDerivedField3);
					pst.setString(7, newDerivedField3);
					status = pst.executeUpdate();
				}
				pst.close();
				response.sendRedirect("./QuickCall?action=list&project=" + projectID);
			}else if(action.equalsIgnoreCase("save")){
				// Save inserts a new template, its utterances and field values, and writes one
				// creation history row.
				String quickCallTitle = request.getParameter("quickTitle");

				String quickCallDesc = request.getParameter("quickDesc");
				

				if ((quickCallDesc.contains("<A href=")) || (quickCallDesc.contains("<a href="))) {
					quickCallDesc = quickCallDesc.replace("<A href=", "<A target=\"_blank\" href=");
					quickCallDesc = quickCallDesc.replace("<a href=", "<a target=\"_blank\" href=");

				}
				
				quickCallDesc = quickCallDesc.replace("'", "&#39;");
				if( Integer.parseInt(new SapphireConfigsettings().getSettingValue("SERVICEDESK_ENHANCED_HTML_DESCRIPTION","0", projectID, telantName)) == 0 ){
					quickCallDesc = quickCallDesc.replaceAll("\\r?\\n", "<br>");
				}else{
					quickCallDesc = quickCallDesc.replaceAll("\\r|\\n", "");
				}

				// Missing category, sub category and derived field parameters default to "0" here.
				// Edit instead binds whatever the request holds.
				String quickCallCategory = "0";
				if(request.getParameter("quickCategory")!=null){
					quickCallCategory = request.getParameter("quickCategory");
				}
				String quickCallSubCategory = "0";
				if(request.getParameter("quickSubCategory")!=null){
					quickCallSubCategory = request.getParameter("quickSubCategory");
				}
				String quickCallRequestType = request.getParameter("quickRequestType");
				String TemplateCategory = request.getParameter("QuickTemplateCategory");
				String serviceLine = request.getParameter("ServiceLine");
				String derivedField1 = "0";
				if(request.getParameter("derivedField1")!=null){
					derivedField1 = request.getParameter("derivedField1");
				}
				String derivedField2 = "0";
				if(request.getParameter("derivedField2")!=null){
					derivedField2 = request.getParameter("derivedField2");
				}
				String derivedField3 = "0";
				if(request.getParameter("derivedField3")!=null){
					derivedField3 = request.getParameter("derivedField3");
				}
				String intent = "0";
				String[] utteranceOptionsData = null;

				intent = request.getParameter("quickTitle");

				// Fetching trained utterances by user
				if ((request.getParameter("newRowAdded") != null)
						&& request.getParameter("newRowAdded").equalsIgnoreCase("yes")) {
					utteranceOptionsData = request.getParameter("TrainedUtterances").toLowerCase().split(",");
				}

				// As in edit, the sub category name is turned into its id. When no row matches,
				// the submitted text is kept.
				pst = conn.prepareStatement("SELECT SubCategoryid FROM sd_subcategorymaster where CategoryId=? and SubCategoryName=? and ProjectID=?");
				pst.setString(1, quickCallCategory);
				pst.setString(2, quickCallSubCategory);
				pst.setString(3, projectID);
				rs = pst.executeQuery();
				while(rs.next()) {
					quickCallSubCategory = rs.getString(1);
				}
				rs.close();
				pst.close();

				//INSERTING A SINGLE Quick Call Template
				String quickTemplateID = "0";
				// The new template id comes from the generated key. If the driver returns none,
				// quickTemplateID stays "0", and the utterances, history and field rows below are
				// written against that id.
				pst = conn.prepareStatement("insert into sd_quickcalltemplates(Category, Sub_Category, Title, Description, TemplateCategory,ServiceID,ProjectID,DerivedField1,DerivedField2,DerivedField3,Intent) values (?,?,?,?,?,?,?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
				pst.setString(1, quickCallCategory);
				pst.setString(2, quickCallSubCategory);
				pst.setString(3, quickCallTitle);
				pst.setString(4, quickCallDesc);
				pst.setString(5, TemplateCategory);
				pst.setString(6, serviceLine);
				pst.setString(7, projectID);
				pst.setString(8, derivedField1);
				pst.setString(9, derivedField2);
				pst.setString(10, derivedField3);
				pst.setString(11, intent+"_"+projectID);
				pst.executeUpdate();
				rs = pst.getGeneratedKeys();
				if(rs.next()){
					quickTemplateID=rs.getString(1);
				}
				rs.close();
				pst.close();

				int AddOrDeleteFlag = 0;
				String addContext = "";

				// intent is rebuilt here with the project suffix so it matches the stored Intent,
				// then reshaped into intentText as in edit. For example, "VPN Access_3" becomes
				// "VPN Access__3" and then "VPN_Access__3".
				intent=intent+"_"+projectID;
				String intentText = intent;
				intentText = intentText.replace("_", "__");
				intentText = intentText.replace(" ", "_");
				if (utteranceOptionsData != null) {
					for (int i = 0; i < utteranceOptionsData.length; i++) {
						pst = conn.prepareStatement("insert into utterance_quicktemplate(QID,Utterance) values(?,?)");
						pst.setString(1, quickTemplateID);
						pst.setString(2, utteranceOptionsData[i]);
						pst.executeUpdate();
						pst.close();
						AddOrDeleteFlag = 1;
						if (addContext.equals("")) {
							addContext = intentText + " " + utteranceOptionsData[i];
						} else {
							addContext = addContext + "\n" + intentText + " " + utteranceOptionsData[i];
						}

					}

				}
				
				// Retraining runs only if at least one utterance was inserted. A save without
				// TrainedUtterances skips NLPService entirely.
				if (AddOrDeleteFlag != 0) {
                    NLPSingleton nlpSingleton = NLPSingleton.getNLPSingletonInstance();

                    // Creating that tempPath Object to check "utternaces.txt" file exist or not
                    String path = SapUtil.getAttachmentsPath(session).replaceAll("/", "/");
                    String tempPath = path;
                    tempPath += "/NLP/utternaces.txt";
                    path += "/NLP";
                    File tmpDir = new File(tempPath);
                    boolean exists = tmpDir.exists();

                    // If file does not exist in directory we have to provide
                    // entire list of directory
                    // But if file exist in dir we have to provide on those
                    // newly added options
                    List<Object[]> allUtterancesWithTemplateIdList = new ArrayList<>();

                    // On a first save, when utternaces.txt does not exist yet, the full utterance
                    // list of all templates is sent. Once the file exists, only the new lines in
                    // addContext are sent and the list is null. Unlike edit, no deletions can
                    // occur here.
                    if (!exists) {
                    	Object[] allUtterancesWithTemplateIdArray = null;
                        pst = conn.prepareStatement("select Utterance,QID from utterance_quicktemplate");
                        rs = pst.executeQuery();
                        while (rs.next()) {
                            allUtterancesWithTemplateIdArray = new Object[2];
    					    allUtterancesWithTemplateIdArray[0] = rs.getString(1);
    					    allUtterancesWithTemplateIdArray[1] = rs.getInt(2);
    					    allUtterancesWithTemplateIdList.add(allUtterancesWithTemplateIdArray);
                           
                        }
                        
                        rs.close();
                        pst.close();
                    } else {
                        allUtterancesWithTemplateIdList = null;
                    }

                    Map<Integer, String> templateIdsWithIntentsMap = new HashMap<>();
                    if (session.getAttribute("templateIdsWithIntentsMap") != null) {
                        templateIdsWithIntentsMap = (Map<Integer, String>) session
                                .getAttribute("templateIdsWithIntentsMap");
                    }

                    new NLPService(nlpSingleton, path,
                            allUtterancesWithTemplateIdList, AddOrDeleteFlag, addContext,
                            templateIdsWithIntentsMap);  
                }
				
				// The creation row uses natureofchange 1, with '--' as old value and the title as
				// new value. It is written after the NLP step, so an exception there leaves the
				// template saved without this row.
				pst = conn.prepareStatement("insert into  sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, oldvalue, newvalue) values(30,?,?,now(),?,?,1,'--',?)");
				pst.setString(1, quickTemplateID);
				pst.setString(2, projectID);
				pst.setString(3, loggedUserID);
				pst.setString(4, ipaddress);
				pst.setString(5, quickCallTitle);
				pst.executeUpdate();
				pst.close();
				
				// Save calls each store helper with isEdit false, and only for non-empty
				// parameters. With no stored rows yet, the helpers just insert.
				if( request.getParameter("fieldValuesList") != null && !request.getParameter("fieldValuesList").isEmpty()){
					String fieldValuesList = "";
					fieldValuesList = request.getParameter("fieldValuesList");
					storeFixedFieldValues(quickTemplateID,projectID,conn,fieldValuesList,false, loggedUserID, ipaddress)	;				
				}
				
				if(request.getParameter("additionalFieldValuesList") != null && !request.getParameter("additionalFieldValuesList").isEmpty()){
					String additionalFieldValues = "";
					additionalFieldValues = request.getParameter("additionalFieldValuesList");
					storeAdditionalFieldValues(request,quickTemplateID,projectID,conn,additionalFieldValues,false, loggedUserID, ipaddress);					
				}
								
				if(request.getParameter("gridFieldIds") != null && !request.getParameter("gridFieldIds").isEmpty()){
					storeAdditionalFieldGridValues(quickTemplateID,projectID,conn,request,false, loggedUserID, ipaddress);					
				}
				
				if(request.getParameter("calendarEventFieldIds") != null && !request.getParameter("calendarEventFieldIds").isEmpty()){
					storeAdditionalFieldCalendarEventValues(quickTemplateID,projectID,conn,request,false, loggedUserID, ipaddress);					
				}
				
				if(request.getParameter("attachmentsFieldIds") != null && !request.getParameter("attachmentsFieldIds").isEmpty()){
					storeAdditionalFieldAttachmentValues(quickTemplateID,projectID,conn,request,false, loggedUserID, ipaddress,telantName);										
				}
				
				response.sendRedirect("./QuickCall?action=list&project=" + projectID);
			}
		}catch(Exception e){
			// Any exception from any branch ends here. The message and every stack frame are
			// logged one line each, and a 500 is sent only if no redirect has already committed
			// the response. A null action throws into this block. An unknown action matches no
			// branch, so the response is left empty.
			logger.error("QuickCall.java ::"+e.getMessage());
			StackTraceElement [] stackTrace = null;
			stackTrace = e.getStackTrace();
			e.printStackTrace();
			for(int i=0;i<stackTrace.length;i++){
				logger.error("---- "+stackTrace[i].toString());
			}
			if(!response.isCommitted()){
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		finally
		{
			// pst1, the two plain statements and the connection are closed here. Errors while
			// closing are ignored, so they cannot replace the response already chosen.
			try{
				if(pst1!=null){
					pst1.close();
				}
				if(st!=null){
					st.close();
				}
				if(st1!=null){
					st1.close();
				}
				if(conn!=null){
					conn.close();
				}
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Replaces the fixed field values of one template. The list holds records separated by |$$|,
	 * whose parts, separated by |$|, are field id, field name, value and value id. In edit mode it
	 * first diffs the stored field ids against the submitted ones and writes history rows, then
	 * deletes all stored rows. In both modes it inserts one row per record, all in one transaction
	 * on the caller's connection.
	 */
	public void storeFixedFieldValues(String quickTemplateID,String projectID,Connection conn,String fieldValuesList,boolean isEdit, String loggedUserID, String ipaddress) throws SQLException{
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		String[] fieldValArray = null;
		try{
			// Autocommit is switched off so the history rows, the delete and the inserts commit
			// together or not at all. The finally block turns it back on, because doPost and the
			// other helpers keep using the same connection afterwards.
			conn.setAutoCommit(false);
			if( isEdit ){
				Map<String,String> oldValueArrayList = new HashMap<String,String>();
				Map<String,String> newValueArrayList = new HashMap<String,String>();
				ArrayList<String> oldFieldIdArrayList = new ArrayList<String>();
				ArrayList<String> newFieldIdArrayList = new ArrayList<String>();	
			
				ArrayList<String> updatedFields = new ArrayList<String>();
				ArrayList<String> addedFields = new ArrayList<String>();
				ArrayList<String> deletedFields = new ArrayList<String>();	
				
				boolean isFieldExist = false;	
				String[] rowArr = null;
				// The stored values are keyed by field id. A field id that appears twice keeps its
				// last value in the map but is listed twice in the id list.
				pst = conn.prepareStatement(" select fieldid,fieldValue from sd_quicktemplate_fieldValues where quickcallTemplateId = ? and projectId = ? ");
				pst.setString(1,quickTemplateID);
				pst.setString(2,projectID);
				rs = pst.executeQuery();
				while( rs.next() ){
					oldFieldIdArrayList.add(rs.getString("fieldid"));
					oldValueArrayList.put(rs.getString("fieldid"), rs.getString("fieldValue"));
				}
				rs.close();
				pst.close();
				updatedFields.addAll(oldFieldIdArrayList);
				deletedFields.addAll(oldFieldIdArrayList);
				if( fieldValuesList != null && !fieldValuesList.isEmpty()){
					// Example: "12|$|Priority|$|High|$|3|$$|14|$|Impact|$|Low|$|1" yields fields
					// 12 and 14 with values High and Low. Only id and value are kept for the diff,
					// and a record with fewer than three parts throws here.
					fieldValArray = fieldValuesList.split("\\|\\$\\$\\|");
					for(int i=0;i<fieldValArray.length;i++){
						rowArr = fieldValArray[i].split("\\|\\$\\|");
						if(rowArr != null && rowArr.length > 0){
							newFieldIdArrayList.add(rowArr[0]);
							newValueArrayList.put(rowArr[0], rowArr[2]);		
						}
					}
				}
				// Set arithmetic on field ids: added is new minus old, deleted is old minus new,
				// and updated is old kept only where also new. With old {12,14} and new {14,15},
				// that gives added {15}, deleted {12} and updated {14}.
				addedFields.addAll(newFieldIdArrayList);
				addedFields.removeAll(oldFieldIdArrayList);
				deletedFields.removeAll(newFieldIdArrayList);
				updatedFields.retainAll(newFieldIdArrayList);
				pst1 = conn.prepareStatement(" select displayName from sd_fixedfileds_permissions where fieldid = ? ");
				// One insert statement is reused for all history rows. Template, project, user and
				// address are bound once and stay bound, while change code 2, the display name
				// from sd_fixedfileds_permissions and the old and new values are rebound per row.
				// Added fields log '--' as old value, and deleted fields log '--' as new value.
				pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values (30,?,?,now(),?,?,?,?,?,?,1)",Statement.RETURN_GENERATED_KEYS);					  
				pst.setString(1,quickTemplateID);
				pst.setString(2,projectID);
				pst.setString(3,loggedUserID);
				pst.setString(4,ipaddress);
				for(int i=0;i<addedFields.size();i++){
					pst.setInt(5,2);
					pst1.setString(1, addedFields.get(i));					
					rs = pst1.executeQuery();
					if( rs.next() ){
						pst.setString(6,rs.getString("displayName"));
					}
					rs.close();
					pst.setString(7,"--");						
					pst.setString(8,newValueArrayList.get(addedFields.get(i)));
					pst.executeUpdate();					
				}	
				for(int i=0;i<deletedFields.size();i++){
					pst.setInt(5,2);
					pst1.setString(1, deletedFields.get(i));					
					rs = pst1.executeQuery();
					if( rs.next() ){
						pst.setString(6,rs.getString("displayName"));
					}
					rs.close();
					pst.setString(7,oldValueArrayList.get(deletedFields.get(i)));						
					pst.setString(8,"--");
					pst.executeUpdate();					
				}					
				for(int i=0;i<updatedFields.size();i++){
					// An updated field produces a history row only when its stored value differs
					// from the submitted one. Equal values are skipped.
					if(!oldValueArrayList.get(updatedFields.get(i)).equals(newValueArrayList.get(updatedFields.get(i)))){
							pst.setInt(5,2);
							pst1.setString(1, updatedFields.get(i));					
							rs = pst1.executeQuery();
							if( rs.next() ){
								pst.setString(6,rs.getString("displayName"));
							}
							rs.close();
							pst.setString(7,oldValueArrayList.get(updatedFields.get(i)));			
							pst.setString(8,newValueArrayList.get(updatedFields.get(i)));							
							pst.executeUpdate();						
					}
				}
				pst.close();
				pst1.close();
				// All stored rows of the template in this project are removed, so after the
				// inserts below the table holds exactly the submitted set.
				pst = conn.prepareStatement(" delete from sd_quicktemplate_fieldValues where QuickCallTemplateID = ? and projectId = ? ");
				pst.setString(1,quickTemplateID);
				pst.setString(2,projectID);
				pst.executeUpdate();
				pst.close();
			}		
			String[] rowArr = null;
			// Each record is inserted with its id, name, value and value id. A record with fewer
			// than four parts throws, which rolls back the whole method, including the history
			// rows and the delete.
			if( fieldValuesList != null && !fieldValuesList.isEmpty()){
				fieldValArray = fieldValuesList.split("\\|\\$\\$\\|");
				for(int i=0;i<fieldValArray.length;i++){
					rowArr = fieldValArray[i].split("\\|\\$\\|");
					if(rowArr != null && rowArr.length > 0){
						pst = conn.prepareStatement(" insert into sd_quicktemplate_fieldValues(QuickCallTemplateID,projectId,fieldId,fieldName,fieldValue,fieldValueId) values (?,?,?,?,?,?) ");
						pst.setString(1,quickTemplateID);
						pst.setString(2,projectID);
						pst.setString(3,rowArr[0]);
						pst.setString(4,rowArr[1]);
						pst.setString(5,rowArr[2]);	
						pst.setString(6,rowArr[3]);								
						pst.executeUpdate();
						pst.close();
					}
					
				}
			}		
			conn.commit();
		}catch(Exception e){
			// Failures are rolled back and rethrown, so doPost's catch logs them and answers with
			// a 500 instead of redirecting.
			logger.error("QuickCall.java :: storeFixedFieldValues :: "+e.getMessage());
			e.printStackTrace();
			conn.rollback();
			throw e;
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(pst!=null){
					pst.close();
				}
				if(pst1!=null){
					pst1.close();
				}
				// Autocommit is restored even after a rollback, so later statements on this
				// connection commit one by one again.
				conn.setAutoCommit(true);
			}catch(Exception e){
				logger.error("QuickCall.java :: storeFixedFieldValues :: finally "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the same pattern as the fixed field store, but for additional field values and
	 * without a transaction or rethrow: a failure is only logged, and rows already written stay.
	 * Records separated by |$$| hold, split on |$|, field id, field name, value id, value, macro
	 * id and html type. For the diff, the fourth part is the value, so "9|$|Link|$|5|$|Doc
	 * A|$|2|$|1" maps field 9 to "Doc A".
	 */
	public void storeAdditionalFieldValues(HttpServletRequest request,String quickTemplateID,String projectID,Connection conn,String additionalFieldValues,boolean isEdit, String loggedUserID, String ipaddress){
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		String[] additionalFieldValuesListArr = null;
		try{
			if( isEdit ){
				Map<String,String> oldValueArrayList = new HashMap<String,String>();
				Map<String,String> newValueArrayList = new HashMap<String,String>();
				ArrayList<String> oldFieldIdArrayList = new ArrayList<String>();
				ArrayList<String> newFieldIdArrayList = new ArrayList<String>();	
			
				ArrayList<String> updatedFields = new ArrayList<String>();
				ArrayList<String> addedFields = new ArrayList<String>();
				ArrayList<String> deletedFields = new ArrayList<String>();	
				
				String[] rowArr = null;
				pst = conn.prepareStatement(" select fieldid,fieldValue from sd_quicktemplate_additionalFieldValues where quickcallTemplateId = ? and projectId = ? ");
				pst.setString(1,quickTemplateID);
				pst.setString(2,projectID);
				rs = pst.executeQuery();
				while( rs.next() ){
					oldFieldIdArrayList.add(rs.getString("fieldid"));
					oldValueArrayList.put(rs.getString("fieldid"), rs.getString("fieldValue"));
				}
				rs.close();
				pst.close();
				updatedFields.addAll(oldFieldIdArrayList);
				deletedFields.addAll(oldFieldIdArrayList);
				if( additionalFieldValues != null && !additionalFieldValues.isEmpty() ){
					additionalFieldValuesListArr = additionalFieldValues.split("\\|\\$\\$\\|");
					for(int i=0;i<additionalFieldValuesListArr.length;i++){
						rowArr = additionalFieldValuesListArr[i].split("\\|\\$\\|");
						if(rowArr != null && rowArr.length > 0){
							newFieldIdArrayList.add(rowArr[0]);
							newValueArrayList.put(rowArr[0], rowArr[3]);	
						}	
					}
				}				
				addedFields.addAll(newFieldIdArrayList);
				addedFields.removeAll(oldFieldIdArrayList);
				deletedFields.removeAll(newFieldIdArrayList);
				updatedFields.retainAll(newFieldIdArrayList);		
				// Display names for additional fields come from
				// sd_additionalparams.field_displayName. The history rows otherwise follow the
				// fixed field layout, with change code 2 for added, removed and changed fields
				// alike.
				pst1 = conn.prepareStatement(" select field_displayName from sd_additionalparams where fieldid = ? ");	
				pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values (30,?,?,now(),?,?,?,?,?,?,1)",Statement.RETURN_GENERATED_KEYS);					  
				pst.setString(1,quickTemplateID);
				pst.setString(2,projectID);
				pst.setString(3,loggedUserID);
				pst.setString(4,ipaddress);
				for(int i=0;i<addedFields.size();i++){
					pst.setInt(5,2);
					pst1.setString(1, addedFields.get(i));					
					rs = pst1.executeQuery();
					if( rs.next() ){
						pst.setString(6,rs.getString("field_displayName"));
					}
					rs.close();
					pst.setString(7,"--");					
					pst.setString(8,newValueArrayList.get(addedFields.get(i)));
					pst.executeUpdate();					
				}	
				for(int i=0;i<deletedFields.size();i++){
					pst.setInt(5,2);
					pst1.setString(1, deletedFields.get(i));					
					rs = pst1.executeQuery();
					if( rs.next() ){
						pst.setString(6,rs.getString("field_displayName"));
					}
					rs.close();
					pst.setString(7,oldValueArrayList.get(deletedFields.get(i)));						
					pst.setString(8,"--");
					pst.executeUpdate();					
				}
				for(int i=0;i<updatedFields.size();i++){
					if(!oldValueArrayList.get(updatedFields.get(i)).equals(newValueArrayList.get(updatedFields.get(i)))){
						pst.setInt(5,2);
						pst1.setString(1, updatedFields.get(i));
						rs = pst1.executeQuery();
						if( rs.next() ){
							pst.setString(6,rs.getString("field_displayName"));
						}
						rs.close();						
						pst.setString(7,oldValueArrayList.get(updatedFields.get(i)));			
						pst.setString(8,newValueArrayList.get(updatedFields.get(i)));							
						pst.executeUpdate();	
					}
				}
				pst.close();
				pst1.close();				
				// As with fixed fields, stored rows are deleted and re-inserted. Without a
				// transaction, a failure after this delete leaves only the rows inserted before
				// it.
				pst = conn.prepareStatement(" delete from sd_quicktemplate_additionalFieldValues where QuickCallTemplateID = ? and projectId = ? ");
				pst.setString(1,quickTemplateID);
				pst.setString(2,projectID);
				pst.executeUpdate();
				pst.close();
			}
			String[] rowArr = null;
			if( additionalFieldValues != null && !additionalFieldValues.isEmpty()) {
				additionalFieldValuesListArr = additionalFieldValues.split("\\|\\$\\$\\|");
				for(int i=0;i<additionalFieldValuesListArr.length;i++){
					rowArr = additionalFieldValuesListArr[i].split("\\|\\$\\|");
					if(rowArr != null && rowArr.length > 0){
						// Html type 20 stores several entries for one field. count_<fieldId> gives
						// how many, and entry j reads its value id from parameter
						// AdditionalField_<fieldId><j> and its value from the j-th comma piece of
						// the fourth part. For field 9 with count 2 and value "Doc A,Doc B",
						// AdditionalField_90 and AdditionalField_91 are read, and an empty or
						// missing one skips that entry. A missing count makes parseInt throw, and
						// the error is only logged.
						if( rowArr[5].equalsIgnoreCase("20") ){	
							String countVar = request.getParameter("count_"+rowArr[0]);
							int count = Integer.parseInt(countVar);	
							for(int j = 0; j < count; j++) {
									
								String id = "AdditionalField_"+rowArr[0]+j;
								
								String linkValue = request.getParameter(id);
								
								String[] dataValue = rowArr[3].split(",");
														
								if(linkValue!=null && !linkValue.equals("")){	 	 								
									pst = conn.prepareStatement(" insert into sd_quicktemplate_additionalFieldValues(QuickCallTemplateID,projectId,fieldId,fieldName,fieldValueId,fieldValue,fieldMacroId,fieldHtmlType) values (?,?,?,?,?,?,?,?) ");										
									pst.setString(1,quickTemplateID);
									pst.setString(2,projectID);
									pst.setString(3,rowArr[0]);
									pst.setString(4,rowArr[1]);							 		
									pst.setString(5,linkValue);	
									pst.setString(6,dataValue[j]);									
									pst.setString(7,rowArr[4]);
									pst.setString(8,rowArr[5]);								
									pst.executeUpdate();										
									pst.close();
								}								
							}																							
						}
						else {
							// Any other html type is stored as a single row taken straight from
							// the six parts.
							pst = conn.prepareStatement(" insert into sd_quicktemplate_additionalFieldValues(QuickCallTemplateID,projectId,fieldId,fieldName,fieldValueId,fieldValue,fieldMacroId,fieldHtmlType) values (?,?,?,?,?,?,?,?) ");
							
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setString(3,rowArr[0]);
							pst.setString(4,rowArr[1]);
							pst.setString(5,rowArr[2]);	
							pst.setString(6,rowArr[3]);	
							pst.setString(7,rowArr[4]);
							pst.setString(8,rowArr[5]);							
							pst.executeUpdate();										
							pst.close();
						}						
					}
				}
			}
		}catch(Exception e){
			logger.error("QuickCall.java :: storeAdditionalFieldValues :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(pst!=null){
					pst.close();
				}
				if(pst1!=null){
					pst1.close();
				}
			}catch(Exception e){
				logger.error("QuickCall.java :: storeAdditionalFieldValues :: finally "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stores grid field values. For each id in gridFieldIds, the JSON array in CUSTOMFIELD<id>
	 * holds one object per grid row, keyed by column field id. In edit mode it writes a parent
	 * history row plus one child row per column, then deletes the stored cells of that grid. In
	 * both modes it inserts one sd_quicktemplate_gridValues row per cell, and errors are logged,
	 * not rethrown.
	 */
	public void storeAdditionalFieldGridValues(String quickTemplateID,String projectID,Connection conn,HttpServletRequest request,boolean isEdit, String loggedUserID, String ipaddress){
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		try{
			String[] gridFieldsArr = null;
			if(request.getParameter("gridFieldIds") != null && !request.getParameter("gridFieldIds").isEmpty()){
				gridFieldsArr = request.getParameter("gridFieldIds").split(",");							
			}
			String gridData = "";	
			int CUSTOMFIELDIsUpdate = 0;
			int fieldId = 0;
			int gridHtmlType = 0;
			if(gridFieldsArr != null){
				for(int i=0;i<gridFieldsArr.length;i++){								
					// NumberUtils.toInt turns a non-numeric id into 0 instead of throwing. The
					// CUSTOMFIELDIsUpdate<id> flag likewise becomes 0 when absent.
					fieldId = NumberUtils.toInt(gridFieldsArr[i]);				
					gridData = request.getParameter("CUSTOMFIELD"+fieldId);	
					CUSTOMFIELDIsUpdate = NumberUtils.toInt(request.getParameter("CUSTOMFIELDIsUpdate"+fieldId));
					// The grid's own macro html type is looked up once per grid and stored with
					// every cell of it.
					pst = conn.prepareStatement("Select mm.MACRO_HTML_TYPE from sd_additionalparams am, macromaster mm where am.FIELDID = ? and am.MACROID=mm.MACROID");
					pst.setInt(1, fieldId);
					rs = pst.executeQuery();
					if(rs.next()) {
						gridHtmlType = rs.getInt(1);
					}
					rs.close();
					pst.close();								
					// A grid is processed when data was sent and is either non-empty or flagged as
					// updated. An empty array with flag 1 thus clears the grid in edit mode, while
					// an empty one without the flag leaves stored cells alone.
					if(gridData != null && (!gridData.isEmpty() || CUSTOMFIELDIsUpdate == 1) ){
						if(isEdit){
							String gridDisplayName = "";
							boolean isFieldExist = false;	
							int gridChildOf = 0;
							List<String> colArrayList = new ArrayList<String>();
							List<String> oldValueArrayList = new ArrayList<String>();
							List<String> newValueArrayList = new ArrayList<String>();
							pst = conn.prepareStatement(" select field_displayName from sd_additionalparams where fieldId = ? ");
							pst.setInt(1,fieldId);
							rs = pst.executeQuery();
							if( rs.next() ){
								gridDisplayName = rs.getString(1);
							}
							rs.close();
							pst.close();
							pst = conn.prepareStatement(" select quickcallTemplateId from sd_quicktemplate_gridValues where quickcallTemplateId = ? and projectId = ? and gridId = ? ");
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setInt(3,fieldId);
							rs = pst.executeQuery();
							if( rs.next() ){
								isFieldExist = true;
							}
							rs.close();
							pst.close();
							pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values (30,?,?,now(),?,?,?,?,?,?,1)",Statement.RETURN_GENERATED_KEYS);					  
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setString(3,loggedUserID);
							pst.setString(4,ipaddress);
							// The parent row's change code follows the data: 3 when the submitted
							// grid is empty, 1 when the grid had no stored cells for this
							// template, and 2 otherwise. Old and new values are '--' because the
							// per-column details go in child rows, linked through the generated
							// key.
							if( gridData.isEmpty() ){
								pst.setInt(5,3);
							}else if( !isFieldExist ){
								pst.setInt(5,1);
							}else{
								pst.setInt(5,2);
							}
							pst.setString(6,gridDisplayName);
							pst.setString(7,"--");					
							pst.setString(8,"--");				
							pst.executeUpdate();									
							rs = pst.getGeneratedKeys();
							if(rs.next()){
								gridChildOf = rs.getInt(1);	
							}	
							rs.close();
							pst.close();							
							// Columns are the fields whose gridcontrolfieldId is this grid. For
							// each column, group_concat joins its stored cells with <br> into one
							// old value, matching how the new values are joined below.
							pst = conn.prepareStatement(" select field_displayName as fieldName,fieldId as fieldId from sd_additionalparams where gridcontrolfieldId = ? and projectId = ? ");
							pst1 = conn.prepareStatement(" select group_concat( s1.fieldvalue separator '<br>') as fieldValue from sd_quicktemplate_gridValues s1 where s1.gridId = ? and s1.quickcallTemplateId = ? and s1.fieldid = ? and projectId = ? group by s1.fieldid ");
							pst.setInt(1,fieldId);
							pst.setString(2,projectID);
							rs = pst.executeQuery();	
							while( rs.next() ){								
								colArrayList.add(rs.getString("fieldName"));
								pst1.setInt(1,fieldId);
								pst1.setString(2,quickTemplateID);
								pst1.setInt(3,rs.getInt("fieldId"));	
								pst1.setString(4, projectID);
								rs1 = pst1.executeQuery();
								if( rs1.next() ){
									oldValueArrayList.add(rs1.getString("fieldValue"));
								}
								rs1.close();																		
							}
							rs.close();
							pst.close();
							pst1.close();	
							int totalColCount = colArrayList.size();
							int colCount = 0;
							String[] keyValue = new String[totalColCount];
							// New values are folded into one string per column. The code walks
							// each object's values in key iteration order, cycles through the
							// columns and joins repeats with <br>. With two columns and rows
							// [{"a":"x","b":"y"},{"a":"z","b":"w"}], the result is ["x<br>z",
							// "y<br>w"]. This mapping needs each object to carry the columns in
							// the order the column query returned them.
							if(!gridData.isEmpty()){										                   
								JSONArray jsonArrHistory = JSONArray.fromObject(gridData);															
								for (int j = 0;j< jsonArrHistory.size(); j++) {
									JSONObject jsonObj = jsonArrHistory.getJSONObject(j);
									Iterator jsonItr = jsonObj.keys();
									while(jsonItr.hasNext()){
										String key = jsonItr.next().toString();
										String value = jsonObj.getString(key);
										if(colCount+1 == totalColCount){	
											if( keyValue[colCount] == null ){
												keyValue[colCount] = value;
											}else{
												keyValue[colCount] = keyValue[colCount]+"<br>"+value;
											}
											colCount = 0;
										}else{
											if( keyValue[colCount] == null ){
												keyValue[colCount] = value;
											}else{
												keyValue[colCount] = keyValue[colCount]+"<br>"+value;
											}	
											colCount++;
										}														
									}								
								}
								newValueArrayList.addAll(Arrays.asList(keyValue));
								for(int count = 0;count< colArrayList.size();count++ ){
									pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,childof) values (30,?,?,now(),?,?,2,?,?,?,?)");
									pst.setString(1,quickTemplateID);
									pst.setString(2,projectID);
									pst.setString(3,loggedUserID);
									pst.setString(4,ipaddress);
									pst.setString(5,colArrayList.get(count));
									// When the grid had no stored cells, every column logs '--' as
									// old value. Otherwise the joined old value at the same
									// position is used.
									if( oldValueArrayList.size() == 0 ){
										pst.setString(6,"--");
									}else{
										pst.setString(6,oldValueArrayList.get(count));
									}									
									pst.setString(7,newValueArrayList.get(count));
									pst.setInt(8,gridChildOf);
									pst.executeUpdate();	
									pst.close();									
								}
							}
							// The stored cells are deleted only after their old values have been
							// read for the history, and before the new cells are inserted.
							pst = conn.prepareStatement(" delete from sd_quicktemplate_gridValues where QuickCallTemplateID = ? and projectId = ? and gridId = ? ");
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setInt(3,fieldId);
							pst.executeUpdate();	
							pst.close();							
						}
						// Each key/value pair of each row object becomes one cell row. The key is
						// the column field id, and that column's own macro html type decides how
						// the value is formatted.
						if(!gridData.isEmpty()){	
							JSONArray jsonArr = JSONArray.fromObject(gridData);	
							for (int j = 0;j< jsonArr.size(); j++) {
								JSONObject jsonObj = jsonArr.getJSONObject(j);
								Iterator jsonItr = jsonObj.keys();
								while(jsonItr.hasNext()){
									String key = jsonItr.next().toString();
									String value = jsonObj.getString(key);	
									String htmlType = "";
									pst = conn.prepareStatement("Select mm.MACRO_HTML_TYPE from sd_additionalparams am, macromaster mm where am.FIELDID = ? and am.MACROID=mm.MACROID");
									pst.setString(1, key);
									rs = pst.executeQuery();
									while(rs.next()) {
										htmlType = rs.getString(1);
									}
									rs.close();
									pst.close();
									// Values of html types 15, 3 and 21 are parsed as UTC in the
									// form yyyy-MM-dd'T'HH:mm:ss'Z' and rewritten in the server's
									// default time zone. Type 15 keeps only the yyyy-MM-dd part,
									// type 3 keeps yyyy-MM-dd HH:mm and type 21 keeps HH:mm. A
									// value that does not parse becomes empty. Type 7 becomes Yes
									// for the text true and No for anything else.
									if(htmlType.equals("15")){	
										try{
											Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
											formatter.setCalendar(cal);
											cal.setTime(formatter.parse(value));
											Date Temp = cal.getTime();
											SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											value = formatter1.format(Temp);
											String[] values = value.split(" ");
											value = values[0];										
										}catch(Exception e){
											value = "";
										}								
									}else if(htmlType.equals("7")){	
										if(value.equals("true")){value="Yes";} else{value="No";}
									}else if(htmlType.equals("3")){	
										try{
											Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
											formatter.setCalendar(cal);
											cal.setTime(formatter.parse(value));
											Date Temp = cal.getTime();
											SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											value = formatter1.format(Temp);
										}catch(Exception e){
											value = "";
										}
									}else if(htmlType.equals("21")){	
										try{
											Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
											formatter.setCalendar(cal);
											cal.setTime(formatter.parse(value));
											Date Temp = cal.getTime();
											SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
											value = formatter1.format(Temp);									
										}catch(Exception e){
											value = "";
										}
									}
									// Before storage, quotes become &#39; and &quot; and
									// backslashes are doubled. Types 1 and 4 are then also
									// HTML-encoded by the OWASP encoder, on top of that
									// replacement.
									value = value.replace("'","&#39;");
									value = value.replace("\"","&quot;");
									value = value.replace("\\", "\\\\");								 
									 if( htmlType.equals("1") || htmlType.equals("4") )
									 {
									   value = Encode.forHtml(value);
									 }
									
									pst = conn.prepareStatement(" insert into sd_quicktemplate_gridValues (QuickCallTemplateID,projectId,gridId,gridHtmlType,fieldId,fieldValue) values (?,?,?,?,?,?) ");
									pst.setString(1,quickTemplateID);
									pst.setString(2,projectID);
									pst.setInt(3,fieldId);
									pst.setInt(4,gridHtmlType);
									pst.setString(5,key);								 		
									pst.setString(6,value);								
									pst.executeUpdate();	
									pst.close();
								}								
							}											
						}
					}							
				}
			}
		}catch(Exception e){
			logger.error("QuickCall.java :: storeAdditionalFieldGridValues :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(rs1!=null){
					rs1.close();
				}
				if(pst!=null){
					pst.close();
				}
				if(pst1!=null){
					pst1.close();
				}
			}catch(Exception e){
				logger.error("QuickCall.java :: storeAdditionalFieldGridValues :: finally :: "+e.getMessage()+e);
			}
		}
	}
	
	/**
	 * Works like the grid store, but for the calendar event fields listed in
	 * calendarEventFieldIds. It writes to the same sd_quicktemplate_gridValues table, keyed by
	 * field id and its macro html type, with the same history layout. Only html type 15 is
	 * reformatted, keeping date and time, and a value that fails to parse keeps its original text.
	 */
	public void storeAdditionalFieldCalendarEventValues(String quickTemplateID,String projectID,Connection conn,HttpServletRequest request,boolean isEdit,String loggedUserID, String ipaddress){
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		try{
			String[] calendarFieldsArr = null;									
			if(request.getParameter("calendarEventFieldIds") != null && !request.getParameter("calendarEventFieldIds").isEmpty()){
				calendarFieldsArr = request.getParameter("calendarEventFieldIds").split(",");
			}				
			String calendarData = "";
			boolean isFieldExist = false;
			int fieldId = 0;
			int calHtmlType = 0;
			int CUSTOMFIELDIsUpdate = 0;
			if(calendarFieldsArr != null){
				for(int i=0;i<calendarFieldsArr.length;i++){
					fieldId = NumberUtils.toInt(calendarFieldsArr[i]);
					// isFieldExist is reset for each field, so an earlier calendar field with
					// stored cells cannot make a later one log as changed instead of created.
					isFieldExist = false;
					calendarData = request.getParameter("CUSTOMFIELD"+fieldId);
					CUSTOMFIELDIsUpdate = NumberUtils.toInt(request.getParameter("CUSTOMFIELDIsUpdate"+fieldId));
					pst = conn.prepareStatement("Select mm.MACRO_HTML_TYPE from sd_additionalparams am, macromaster mm where am.FIELDID = ? and am.MACROID=mm.MACROID");
					pst.setInt(1, fieldId);
					rs = pst.executeQuery();
					if(rs.next()) {
						calHtmlType = rs.getInt(1);
					}
					rs.close();
					pst.close();
					if(calendarData != null && (!calendarData.isEmpty() || CUSTOMFIELDIsUpdate == 1)){	
						if(isEdit){
							String calGridDisplayName = "";
							int calGridChildOf = 0;
							List<String> colArrayList = new ArrayList<String>();
							List<String> oldValueArrayList = new ArrayList<String>();
							List<String> newValueArrayList = new ArrayList<String>();
							pst = conn.prepareStatement(" select field_displayName from sd_additionalparams where fieldId = ? ");
							pst.setInt(1,fieldId);
							rs = pst.executeQuery();
							if( rs.next() ){
								calGridDisplayName = rs.getString(1);
							}
							rs.close();
							pst.close();
							pst = conn.prepareStatement(" select quickcallTemplateId from sd_quicktemplate_gridValues where quickcallTemplateId = ? and projectId = ? and gridId = ? ");
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setInt(3,fieldId);
							rs = pst.executeQuery();
							if( rs.next() ){
								isFieldExist = true;
							}
							rs.close();
							pst.close();
							pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values (30,?,?,now(),?,?,?,?,?,?,1)",Statement.RETURN_GENERATED_KEYS);					  
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setString(3,loggedUserID);
							pst.setString(4,ipaddress);
							if( calendarData.isEmpty() ){
								pst.setInt(5,3);
							}else if( !isFieldExist ){
								pst.setInt(5,1);
							}else{
								pst.setInt(5,2);
							}
							pst.setString(6,calGridDisplayName);
							pst.setString(7,"--");					
							pst.setString(8,"--");				
							pst.executeUpdate();										
							rs = pst.getGeneratedKeys();
							if(rs.next()){
								calGridChildOf = rs.getInt(1);	
							}
							rs.close();
							pst.close();
							pst = conn.prepareStatement(" select field_displayName as fieldName,fieldId as fieldId from sd_additionalparams where gridcontrolfieldId = ? and projectId = ? ");
							pst1 = conn.prepareStatement(" select group_concat( s1.fieldvalue separator '<br>') as fieldValue from sd_quicktemplate_gridValues s1 where s1.gridId = ? and s1.quickcallTemplateId = ? and s1.fieldid = ? and projectId = ? group by s1.fieldid ");
							pst.setInt(1,fieldId);
							pst.setString(2,projectID);
							rs = pst.executeQuery();	
							while( rs.next() ){								
								colArrayList.add(rs.getString("fieldName"));
								pst1.setInt(1,fieldId);
								pst1.setString(2,quickTemplateID);
								pst1.setInt(3,rs.getInt("fieldId"));	
								pst1.setString(4, projectID);
								rs1 = pst1.executeQuery();
								if( rs1.next() ){
									oldValueArrayList.add(rs1.getString("fieldValue"));
								}
								rs1.close();																		
							}
							rs.close();
							pst.close();
							pst1.close();	
							int totalColCount = colArrayList.size();
							int colCount = 0;
							String[] keyValue = new String[totalColCount];
							if(!calendarData.isEmpty()){	
								JSONArray jsonArrHistory = JSONArray.fromObject(calendarData);															
								for (int j = 0;j< jsonArrHistory.size(); j++) {
									JSONObject jsonObj = jsonArrHistory.getJSONObject(j);
									Iterator jsonItr = jsonObj.keys();
									while(jsonItr.hasNext()){
										String key = jsonItr.next().toString();
										String value = jsonObj.getString(key);
										if(colCount+1 == totalColCount){	
											if( keyValue[colCount] == null ){
												keyValue[colCount] = value;
											}else{
												keyValue[colCount] = keyValue[colCount]+"<br>"+value;
											}
											colCount = 0;
										}else{
											if( keyValue[colCount] == null ){
												keyValue[colCount] = value;
											}else{
												keyValue[colCount] = keyValue[colCount]+"<br>"+value;
											}	
											colCount++;
										}									
									}								
								}	
								newValueArrayList.addAll(Arrays.asList(keyValue));
								for(int count = 0;count< colArrayList.size();count++ ){								
									pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,childof) values (30,?,?,now(),?,?,2,?,?,?,?)");
									pst.setString(1,quickTemplateID);
									pst.setString(2,projectID);
									pst.setString(3,loggedUserID);
									pst.setString(4,ipaddress);
									pst.setString(5,colArrayList.get(count));
									if( oldValueArrayList.size() == 0 ){
										pst.setString(6,"--");
									}else{
										pst.setString(6,oldValueArrayList.get(count));
									}									
									pst.setString(7,newValueArrayList.get(count));
									pst.setInt(8,calGridChildOf);
									pst.executeUpdate();
									pst.close();	
								}
							}
							pst = conn.prepareStatement(" delete from sd_quicktemplate_gridValues where QuickCallTemplateID = ? and projectId = ? and gridId = ? ");
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setInt(3,fieldId);
							pst.executeUpdate();		
							pst.close();								
						}
						if(!calendarData.isEmpty()){	
							JSONArray jsonArr = JSONArray.fromObject(calendarData);	
							for (int j = 0;j< jsonArr.size(); j++) {
								JSONObject jsonObj = jsonArr.getJSONObject(j);
								Iterator jsonItr = jsonObj.keys();
								while(jsonItr.hasNext()){
									String key = jsonItr.next().toString();
									String value = jsonObj.getString(key);											
									String htmlType = "";
									pst = conn.prepareStatement("Select mm.MACRO_HTML_TYPE from sd_additionalparams am, macromaster mm where am.FIELDID = ? and am.MACROID=mm.MACROID");
									pst.setString(1, key);
									rs = pst.executeQuery();
									while(rs.next()) {
										htmlType = rs.getString(1);
									}
									rs.close();
									pst.close();
									// A type 15 value in the form yyyy-MM-dd'T'HH:mm:ss'Z' is read
									// as UTC and written as yyyy-MM-dd HH:mm in the server's
									// default time zone. On a parse error, the empty catch leaves
									// the submitted text as it was.
									if(htmlType.equals("15")){	
										try{
											Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
											formatter.setCalendar(cal);
											cal.setTime(formatter.parse(value));
											Date Temp = cal.getTime();
											SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											value = formatter1.format(Temp);
										}catch(Exception e){}
									}
									value = value.replace("'","&#39;");
									value = value.replace("\"","&quot;");
									value = value.replace("\\", "\\\\");
									 if( htmlType.equals("1") || htmlType.equals("4") )
									 {
									   value = Encode.forHtml(value);
									 }
									pst = conn.prepareStatement(" insert into sd_quicktemplate_gridValues (QuickCallTemplateID,projectId,gridId,gridHtmlType,fieldId,fieldValue) values (?,?,?,?,?,?) ");
									pst.setString(1,quickTemplateID);
									pst.setString(2,projectID);
									pst.setInt(3,fieldId);
									pst.setInt(4,calHtmlType);
									pst.setString(5,key);								 		
									pst.setString(6,value);								
									pst.executeUpdate();	
									pst.close();
								}								
							}									
						}
					}						
				}
			}								
		}catch(Exception e){
			logger.error("QuickCall.java :: storeAdditionalFieldCalendarEventValues :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(rs1!=null){
					rs1.close();
				}
				if(pst!=null){
					pst.close();
				}
				if(pst1!=null){
					pst1.close();
				}
			}catch(Exception e){
				logger.error("QuickCall.java :: storeAdditionalFieldCalendarEventValues :: finally :: "+e.getMessage()+e);
			}
		}
	}
	
	/**
	 * Records attachment fields. For each id in attachmentsFieldIds, the parallel parameters
	 * filenames<id>, uniqueString<id>, accessType<id> and comment<id> describe files already
	 * uploaded to disk. In edit mode it logs each submitted file as added and each stored status 2
	 * row of that field as removed, then deletes those rows. In both modes it inserts one
	 * sd_quicktemplate_AttachmentDetails row per submitted file whose resolved path stays inside
	 * the upload folder; errors are only logged.
	 */
	public void storeAdditionalFieldAttachmentValues(String quickTemplateID,String projectID,Connection conn,HttpServletRequest request,boolean isEdit,String loggedUserID,String ipaddress, String telantName){
		ResultSet rs = null;
		PreparedStatement pst = null;
		String[] fileNamesArr = null;
		String[] uniqueStringArr = null;
		String[] accessTypeArr = null;
		String[] commentArr = null;
		int fieldId = 0;
		String userName = "";
		String fullName = "";
		String str_FileLocation = "";
		String uniqueStringKey = "";
		try{
			String[] attachmentFieldsArr = null;								
			if(request.getParameter("attachmentsFieldIds") != null && !request.getParameter("attachmentsFieldIds").isEmpty()){
				attachmentFieldsArr = request.getParameter("attachmentsFieldIds").split(",");							
			}
			// The upload folder comes from the servlet context attribute <tenant>_ATTACHMENTSPATH.
			// The logged-in user's username and full name are loaded because they can be part of
			// stored file names.
			String attachments_folder_path = (String) request.getServletContext().getAttribute(telantName+"_ATTACHMENTSPATH");
			File attachmentsPath=new File(attachments_folder_path);	
			pst = conn.prepareStatement("select username,fullname from usermgmt_master um inner join userdetails ud on um.userid = ud.userid and um.userid =? ");
			pst.setString(1,loggedUserID);
			rs = pst.executeQuery();
			while( rs.next() ){
				userName = rs.getString(1);
				fullName = rs.getString(2);
			}
			rs.close();
			pst.close();
			File filePath=new File(".");
			// str_FileLocation ends with a slash. It is <attachments path>/<tenant>/ when that
			// folder exists, and otherwise the working-directory fallback (absolute "." minus five
			// characters) plus SapphireUploadFiles/<tenant>/. The tenant part is empty unless
			// Sapphire.isServer is true.
			str_FileLocation = filePath.getAbsolutePath().substring(0,filePath.getAbsolutePath().length()-5);				
			if (attachmentsPath.exists())
				str_FileLocation = attachments_folder_path+"/"+((Sapphire.isServer) ? telantName : "")+"/";
			else 
				str_FileLocation+="SapphireUploadFiles/"+((Sapphire.isServer) ? telantName : "")+"/";
			if(attachmentFieldsArr != null){
				for(int i=0;i<attachmentFieldsArr.length;i++){								
					fieldId = NumberUtils.toInt(attachmentFieldsArr[i]);
					if(isEdit){
						String attachMentDisplayName = "";			
						Map<String,String> oldValueArrayList = new HashMap<String,String>();
						Map<String,String> newValueArrayList = new HashMap<String,String>();
						Map<String,String> deletedValueArrayList = new HashMap<String,String>();
						ArrayList<String> oldFieldIdArrayList = new ArrayList<String>();
						ArrayList<String> newFieldIdArrayList = new ArrayList<String>();	
						ArrayList<String> addedFields = new ArrayList<String>();
						ArrayList<String> deletedFields = new ArrayList<String>();	
						pst = conn.prepareStatement(" select field_displayName from sd_additionalparams where fieldId = ? ");
						pst.setInt(1,fieldId);
						rs = pst.executeQuery();
						if( rs.next() ){
							attachMentDisplayName = rs.getString(1);
						}
						rs.close();
						pst.close();	
						pst = conn.prepareStatement(" select attachment,attachmentName from sd_quicktemplate_AttachmentDetails where quickcalltemplateId = ? and projectId = ? ");	
						pst.setString(1,quickTemplateID);
						pst.setString(2,projectID);
						rs = pst.executeQuery();
						while( rs.next() ){
							oldValueArrayList.put(rs.getString("attachment"), rs.getString("attachmentName"));
							oldFieldIdArrayList.add(rs.getString("attachment"));
						}
						rs.close();
						pst.close();						
						
						// newValueArrayList maps each unique string to its file name. The
						// uniqueString values must line up with filenames index by index, and
						// having fewer of them than file names throws.
						if(request.getParameterValues("filenames"+fieldId) != null){
							fileNamesArr = request.getParameterValues("filenames"+fieldId);
							uniqueStringArr = request.getParameterValues("uniqueString"+fieldId);	
							for( int x = 0;x<fileNamesArr.length;x++ ){
								newValueArrayList.put(uniqueStringArr[x], fileNamesArr[x]);
								newFieldIdArrayList.add(uniqueStringArr[x]);	
							}						
						}
						int attachStatus = 0;
						// Rows with status 2 for this field are the ones removed from the
						// template. They are logged with natureofchange 3, with their name as old
						// value, and deleted below.
						pst = conn.prepareStatement(" select attachment,attachmentName from sd_quicktemplate_AttachmentDetails where quickcalltemplateId = ? and projectId = ? and fieldId = ? and status = 2 ");
						pst.setString(1,quickTemplateID);
						pst.setString(2,projectID);
						pst.setInt(3,fieldId);
						rs = pst.executeQuery();
						while( rs.next() ){
							deletedValueArrayList.put(rs.getString("attachment"), rs.getString("attachmentName"));
							deletedFields.add(rs.getString("attachment"));
						}
						rs.close();
						pst.close();
						addedFields.addAll(newFieldIdArrayList);
						pst = conn.prepareStatement(" insert into sd_settingoperation_history (module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values (30,?,?,now(),?,?,?,?,?,?,1)");					  
						pst.setString(1,quickTemplateID);
						pst.setString(2,projectID);
						pst.setString(3,loggedUserID);
						pst.setString(4,ipaddress);
						// Each submitted file is logged as added with natureofchange 1, whether or
						// not it was already attached.
						for(int j=0;j<addedFields.size();j++){
							pst.setInt(5,1);
							pst.setString(6,attachMentDisplayName);
							pst.setString(7,"--");					
							pst.setString(8,newValueArrayList.get(addedFields.get(j)));				
							pst.executeUpdate();										
						}
						for(int j=0;j<deletedFields.size();j++){
							pst.setInt(5,3);
							pst.setString(6,attachMentDisplayName);
							pst.setString(7,deletedValueArrayList.get(deletedFields.get(j)));	
							pst.setString(8,"--");
							pst.executeUpdate();							
						}
						pst.close();
						pst = conn.prepareStatement(" delete from sd_quicktemplate_AttachmentDetails where QuickCallTemplateID = ? and projectId = ? and fieldid = ? and status = 2 ");
						pst.setString(1,quickTemplateID);
						pst.setString(2,projectID);
						pst.setInt(3,fieldId);
						pst.executeUpdate();	
						pst.close();
						
					}
					if(request.getParameterValues("filenames"+fieldId) != null){
						fileNamesArr = request.getParameterValues("filenames"+fieldId);
						uniqueStringArr = request.getParameterValues("uniqueString"+fieldId);	
						accessTypeArr = request.getParameterValues("accessType"+fieldId);
						commentArr = request.getParameterValues("comment"+fieldId);
						for( int x = 0;x<fileNamesArr.length;x++ ){							
							String fullAttachmentName = str_FileLocation+uniqueStringArr[x];
							uniqueStringKey = uniqueStringArr[x];
							File fileCheck = new File(fullAttachmentName);
							if(!fileCheck.exists()){
								fullAttachmentName = str_FileLocation+uniqueStringArr[x]+"_"+fileNamesArr[x];
								uniqueStringKey = uniqueStringArr[x]+"_"+fileNamesArr[x];
								fileCheck = new File(fullAttachmentName);
								if(!fileCheck.exists()){
									fullAttachmentName = str_FileLocation+uniqueStringArr[x]+"_"+fullName+"_"+fileNamesArr[x];
									uniqueStringKey = uniqueStringArr[x]+"_"+fullName+"_"+fileNamesArr[x];
									fileCheck = new File(fullAttachmentName);
									if(!fileCheck.exists()){
										fullAttachmentName = str_FileLocation+uniqueStringArr[x]+"_"+userName.replace("\\", "_")+"_"+fileNamesArr[x];
										uniqueStringKey = uniqueStringArr[x]+"_"+userName.replace("\\", "_")+"_"+fileNamesArr[x];
										fileCheck = new File(fullAttachmentName);
									}
								}
							}							
							// A file whose canonical path is not strictly inside the upload folder
							// is skipped without a row. Names that climb above the folder with ../
							// therefore produce no record.
							if(!fileCheck.getCanonicalPath().startsWith(new File(str_FileLocation).getCanonicalPath() + File.separator)){
								continue;
							}
							// The comment gets the same quote and backslash replacement as grid
							// values and is then HTML-encoded. commentArr and accessTypeArr must
							// have an entry for each file name.
							String comment = "--";
							comment = commentArr[x];
							comment = comment.replace("'","&#39;");
							comment = comment.replace("\"","&quot;");
							comment = comment.replace("\\", "\\\\");
							 comment = Encode.forHtml(comment);							 
							pst = conn.prepareStatement(" insert into sd_quicktemplate_AttachmentDetails(QuickCallTemplateID,projectId,fieldId,AttachmentName,Attachment,Comment,Access,UserID) values (?,?,?,?,?,?,?,?) ");
							pst.setString(1,quickTemplateID);
							pst.setString(2,projectID);
							pst.setInt(3,fieldId);
							pst.setString(4,fileNamesArr[x]);
							pst.setString(5,uniqueStringKey);
							pst.setString(6,comment);
							pst.setString(7,accessTypeArr[x]);
							pst.setString(8,loggedUserID);								
							pst.executeUpdate();										
							pst.close();
						}
					}	
				}
			}
		}catch(Exception e){
			logger.error("QuickCall.java :: storeAdditionalFieldAttachmentValues :: "+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(pst!=null){
					pst.close();
				}
			}catch(Exception e){
				logger.error("QuickCall.java :: storeAdditionalFieldAttachmentValues :: finally :: "+e.getMessage()+e);
			}
		}
	}

}
