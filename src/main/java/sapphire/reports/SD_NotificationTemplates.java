/*
 * Handles POST requests that create, update or delete notification templates, or that rework a
 * template's mail field list, and writes matching rows to sd_settingoperation_history. The request
 * is first reduced to local values. Then one branch is chosen in this order: the mailconfig
 * parameter, the notificationpopupfieldsS parameter, or the value of operation. All statements
 * share one connection with auto-commit off, so they commit together or roll back together before
 * the redirect. The two store helpers take the caller's connection and join that transaction,
 * while the two load methods open and close their own.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.mivivik.util.SapUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SD_NotificationTemplates extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/** Logger for entries in the audit log file */
	private static final Log auditLogger = LogFactory.getLog("teckno.auditlog");
	/** Logger for entries in the application log file */
	private static final Log logger=LogFactory.getLog("teckno.log");
    
	/**
	 * Defers to the default HttpServlet.doGet, which answers with an error status, so a GET
	 * request changes nothing here.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		super.doGet(request, response);
	}

	/**
	 * Builds every value it needs from the request before opening the connection, then runs
	 * exactly one branch, commits, and redirects to either the template list or the success page
	 * depending on which branch parameters were present.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// An Expires date of 0 marks the response as already expired, so browsers do not serve a
		// cached copy of the redirect.
		response.setDateHeader("Expires", 0);
		// May be overwritten in the popup branch by the trimmed project parameter, and the final
		// value goes into both redirect URLs.
		String projectID = request.getParameter("project");
		
		String templateName = request.getParameter("templatename");
		String description ="";
		String body="";
		String isSummaryIncluded = "0";
		String StateUpdatesIncluded="0";
		String isSummaryIncludedValue = "";
		String StateUpdatesIncludedValue = "";
		int notificationFieldType = 0;
		String mailSubject = "";
		String[] sendMailForValues = new String[0];
		
		
		// The session value picks the database the connection is opened against, and the load
		// methods take the same value as an argument.
		String telantName = (String) request.getSession().getAttribute("TELANTNAME");
		
		
		if(request.getParameter("description") != null)
		{
			description = request.getParameter("description");
			// Backslashes are doubled first, then quotes become an HTML entity and each CR or LF
			// becomes a break, so "a\b" followed by CRLF and then "c" is stored as
			// "a\\b<br><br>c".
			description = description.replace("\\", "\\\\");
			description = description.replace("'","&#39;");
			description=description.replaceAll("\\n|\\r", "<br>");
		}
		// A checked HTML checkbox submits "on", which is stored as flag "1". Any other value, or
		// no parameter at all, leaves "0".
		if(request.getParameter("includesummary")!= null && request.getParameter("includesummary").equalsIgnoreCase("on"))
		{
			isSummaryIncluded="1";
		}
		// The stateupdate value is taken as submitted, such as "1" or "2", but only when the
		// includestateupdate box is checked. Otherwise it stays "0".
		if(request.getParameter("includestateupdate")!= null && request.getParameter("includestateupdate").equalsIgnoreCase("on"))
		{
			if(request.getParameter("stateupdate")!= null)
			{
				StateUpdatesIncluded = request.getParameter("stateupdate");
			}
		}
		// These labels, not the stored codes, are what the update branch compares against the old
		// row and writes into history. For example, a code of "2" gives "All State Updates" and
		// any code other than "1" or "2" gives "No".
		if(isSummaryIncluded.equals("1"))
		{
			isSummaryIncludedValue = "Yes";
		}else{
			isSummaryIncludedValue = "No";
		}
		if(StateUpdatesIncluded.trim().equals("2"))
		{
			StateUpdatesIncludedValue="All State Updates";
		}else if(StateUpdatesIncluded.trim().equals("1")){
			StateUpdatesIncludedValue = "Last State Update";
		}else{
			StateUpdatesIncludedValue = "No";
		}

		if(request.getParameter("notificationTypeVal") !=null)
		{
			// A non-numeric value throws NumberFormatException here, which is before the try
			// block, so it is not handled by the catch below.
			notificationFieldType = Integer.parseInt(request.getParameter("notificationTypeVal"));
		}
		
		// Type 0 reads only mailSubject, while types 1 and 2 read their own subject and a
		// comma-separated action list. Any other number leaves the subject empty and the action
		// list empty.
		switch(notificationFieldType){
		
		case 0:
			mailSubject = request.getParameter("mailSubject");
			break;
			
		case 1:
			mailSubject = request.getParameter("mailSubjectKb");
			if(request.getParameter("sendMailOnKb")!=null)
			{
				String mailOn = request.getParameter("sendMailOnKb");
				
				// For example, "3,,5" splits into "3", "" and "5". The empty entry is skipped
				// later by storeSendMailForActions, and trailing empty entries are dropped by
				// split itself.
				sendMailForValues = mailOn.split(",");
			}
			break;
			
		case 2:
			mailSubject = request.getParameter("mailSubjectKedb");
			if(request.getParameter("sendMailOnKedb")!=null)
			{
				String mailOn = request.getParameter("sendMailOnKedb");
				
				sendMailForValues = mailOn.split(",");
			}
			break;
			
		}
		
		// For types 1 and 2 the summary and state-update settings are forced off whatever the
		// checkboxes said, so the stored flags and the history labels stay consistent.
		if(notificationFieldType == 1 || notificationFieldType == 2){
			isSummaryIncluded = "0";
			isSummaryIncludedValue = "No";
			StateUpdatesIncluded="0";
			StateUpdatesIncludedValue = "No";
		}
		
		if(request.getParameter("templatebody")!= null)
		{
			// The body gets the same backslash and quote escaping as the description but keeps its
			// line breaks unchanged.
			body = request.getParameter("templatebody").toString();
			body = body.replace("\\", "\\\\");
			body = body.replace("'","&#39;");
		}
		String message ="";
		Connection conn = null;
		Statement st = null;
		// pstmt is reassigned for almost every statement, so the finally block can only close
		// whichever one was assigned last.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		
		Statement st1 = null;
		
		// These hold the stored values read before an update or delete. History rows record them
		// as the old side of each change.
		String oldName="";
		String oldDesc = "";
		String oldFixedField="";
		String oldAdditionalField="";
		String oldSDField="";
		String oldUserField="";
		String oldAssetField="";
		String newField="";
		String oldSubject = "";
		String oldBody = "";
		String oldStateUpdates = "";
		String oldIsSummaryIncluded = "";
		String oldNotificationFieldType="";
		
		
		try 
		{
			conn = new connection().getConnection(telantName);
			// With auto-commit off, the deletes, inserts and history rows of a branch become
			// visible only at the commit below, and the catch block can roll them all back.
			conn.setAutoCommit(false);

			// st runs the subject lookup and st1 the detail delete in the delete branch. Both are
			// closed in finally.
			st = conn.createStatement();
			st1 = conn.createStatement();
			
			// The update and delete branches use templateID, taken from "id". The mailconfig and
			// popup branches use templateId instead, which starts as "0" and is the value sent in
			// the success redirect.
			String templateID = request.getParameter("id");
			int status=0;
			String templateId = "0";

			HttpSession session = request.getSession(true);
			String username = (String) session.getAttribute("login");
			auditLogger.info("In SD_NotificationTemplates.java *****user: " + username);  
	        String loggedUserID=(String)session.getAttribute("LOGGEDUSERID");
	        String ipaddress = SapUtil.getRemoteAddress(request);
	        // Only the exact IPv4 loopback string is swapped for this host's own address, so
	        // history rows for local requests record a host address rather than 127.0.0.1.
	        if(ipaddress.equals("127.0.0.1")){
	        	InetAddress ownIP=InetAddress.getLocalHost();
                ipaddress = ownIP.getHostAddress();
	        }
			
				//mailconfig=yes stores the mail field configuration of the template
	        	String mailconfig = request.getParameter("mailconfig");
	        	String mailconfigStringforpopup = "";
	        	// When mailconfig is present but is not "yes", no statement runs. The request
	        	// still commits and redirects to the success page with an empty mailconfig value.
	        	if(mailconfig != null)
	        	{
	        		if(mailconfig.equalsIgnoreCase("yes"))
	        		{
	        			mailconfigStringforpopup = "yes";
	        			templateId = request.getParameter("templateId");
	        			// These four arrays are read with the same index i, so each must be at
	        			// least as long as fieldoption_value for the rows that use it. A shorter
	        			// array throws, and the whole request is rolled back.
	        			String[]  str_fieldoption = request.getParameterValues("fieldoption_value");
	        		    String[]	 str_rowno = request.getParameterValues("rowno_value");
	        			String[]	str_field = request.getParameterValues("field_value");
	        			String[]	displayname_value = request.getParameterValues("displayname_value");
	        			
	        			
	        			// Every stored row of field types 0 to 5 is removed before the submitted
	        			// list is inserted, so the form replaces the set rather than adding to it.
	        			// Subject rows (type 6) and action rows (type 7) are left in place.
	        			String sqlString = "delete from sd_notification_template_details where (FieldType=0 or FieldType=1 or FieldType=2 or FieldType=3 or FieldType=4 or FieldType=5) and TemplateID=?";
	        			// The field type codes are kept as strings because they are compared with
	        			// submitted strings and bound with setString.
	        			String additionalfields="0";
	        			String userFields="2";
	        			String servicedeskFields="1";
	        			String assetFields="3";
	        			String newFields="4";
	        			String fixedFields="5";
	        				        			
	        			//Deleting the previous field data associated with this template.
	        			
	        			pstmt = conn.prepareStatement(sqlString);
	        			pstmt.setString(1, templateId);
	        			status = pstmt.executeUpdate();
	        			pstmt.close();
	        			
	        			if(str_fieldoption!=null)
	        			{	
	        				pstmt = conn.prepareStatement("insert into sd_notification_template_details (TemplateID, FieldType, FieldValue, DisplayOrder) values (?,?,?,?)");
		        			// Each submitted row matches at most one of the five codes below and
		        			// is inserted with that code, its field value and its row number as
		        			// display order. A row whose option is not one of these codes is
		        			// silently skipped.
		        			for(int i=0; i<str_fieldoption.length;i++)		        			
		        			{
		        				if(str_fieldoption[i].equals(additionalfields.trim()))
		        				{
		        					pstmt.setString(1, templateId);
		        					pstmt.setString(2, additionalfields.trim());
		        					pstmt.setString(3, str_field[i]);
		        					pstmt.setString(4, str_rowno[i]);
		        					status = pstmt.executeUpdate();
		        				}
		        				if(str_fieldoption[i].equals(servicedeskFields.trim()))
		        				{
		        					pstmt.setString(1, templateId);
		        					pstmt.setString(2, servicedeskFields.trim());
		        					pstmt.setString(3, str_field[i]);
		        					pstmt.setString(4, str_rowno[i]);
		        					status = pstmt.executeUpdate();
		        				}
		        				if(str_fieldoption[i].equals(userFields.trim()))
		        				{			        					
		        					pstmt.setString(1, templateId);
		        					pstmt.setString(2, userFields.trim());
		        					pstmt.setString(3, str_field[i]);
		        					pstmt.setString(4, str_rowno[i]);
		        					status = pstmt.executeUpdate();
		        				}
		        				if(str_fieldoption[i].equals(assetFields.trim()))
		        				{
		        					pstmt.setString(1, templateId);
		        					pstmt.setString(2, assetFields.trim());
		        					pstmt.setString(3, str_field[i]);
		        					pstmt.setString(4, str_rowno[i]);
		        					status = pstmt.executeUpdate();

		        				}
		        				if(str_fieldoption[i].equals(newFields.trim()))		
		        				{	
		        					
		        					  // A new field keeps both its value and its display name in
		        					  // one column, so a field "Priority" shown as "Urgency" is
		        					  // stored as "Priority||&&||Urgency".
		        					  String Strdisplayname_value = str_field[i] +"||&&||"+ displayname_value[i];
		        					  pstmt.setString(1, templateId);
		        					  pstmt.setString(2, newFields.trim());
		        					  pstmt.setString(3, Strdisplayname_value);
		        					  pstmt.setString(4, str_rowno[i]);
		        					  status = pstmt.executeUpdate();
		        				}
		        			}
		        			pstmt.close();
	        			}
	        	// Each fixedfieldId is a 1-based position into fixedFieldOrder. For example, id
	        	// "3" with orders ["1","2","7"] picks "7" and inserts the row (templateId, 5, 3,
	        	// 7). Empty ids are skipped, and templateId must parse as an integer.
	        	String[]	selectedFixedFields=request.getParameterValues("fixedfieldId");
	        	String[]	selectedFixedFieldsOrder=request.getParameterValues("fixedFieldOrder");

          if(selectedFixedFields != null){
          pstmt=conn.prepareStatement("insert into sd_notification_template_details (TemplateID, FieldType, FieldValue, DisplayOrder) values (?,?,?,? )");
          			for(int i=0;i<selectedFixedFields.length;i++)
                                {
    	       				String orderValue="-1";

    	       				String fixedFieldValueString= selectedFixedFields[i];
    	       				
    	       				if(!fixedFieldValueString.equals("")){
    	       				int orderIndex=Integer.parseInt(fixedFieldValueString);
    	       				orderValue=selectedFixedFieldsOrder[orderIndex-1];
    	       				pstmt.setInt(1, Integer.parseInt(templateId));
    	       				pstmt.setString(2, fixedFields.trim());
    	       				pstmt.setInt(3, orderIndex);
    	       				pstmt.setInt(4, Integer.parseInt(orderValue));
    	       				pstmt.execute();
    	       				}

          					}
          	}

          			
	        		}
	        	}else if(request.getParameter("notificationpopupfieldsS") != null && !request.getParameter("notificationpopupfieldsS").equals("")){
	        		
	        		// This marker is passed to the success page so it can tell a popup edit apart
	        		// from a mail configuration save.
	        		mailconfigStringforpopup = "notmailconfig";
	        		
	        		if(request.getParameter("notificationpopupfieldsS").equalsIgnoreCase("yes"))
					{
						String fieldname  = request.getParameter("fieldname");
						
        String project = request.getParameter("project");
        String fieldValue = request.getParameter("fieldValue");
        String fieldType= request.getParameter("fieldType");
        // Replaces the project taken at the top of doPost, and trims it, so the redirect uses this
        // value.
        projectID=project.trim();
        String fielddisplayodere = request.getParameter("fielddisplayodere");
        String actualfieldId = request.getParameter("actualfieldId");
        String notificationTemplateId = request.getParameter("notificationTemplateId");
        // The popup's template id replaces the default "0" so the success redirect points back to
        // this template.
        templateId=notificationTemplateId.trim();
        
        //if we provide  display value to the fixed field then we treat this value as new field and store all the data related to new field into database
        String newFields="4";
        // For type 4 the stored value is rebuilt in the same value||&&||name form used when
        // saving, and the display order is updated too. Any other type gets only its display order
        // changed. Both updates require the detail row to belong to the given template.
        if(fieldType.equalsIgnoreCase(newFields.trim()))		
			{
        fieldname=fieldValue+"||&&||"+fieldname;

       pstmt = conn.prepareStatement("update sd_notification_template_details set FieldValue=?  , DisplayOrder=? where TemplateDetailsID=? and TemplateID=?");
       pstmt.setString(1, fieldname);
       pstmt.setString(2, fielddisplayodere);
       pstmt.setString(3, actualfieldId.trim());
       pstmt.setString(4, notificationTemplateId.trim());
       status = pstmt.executeUpdate();
			}
        else{
	        		pstmt = conn.prepareStatement("update sd_notification_template_details set DisplayOrder=? where TemplateDetailsID=? and TemplateID=?");
	        		pstmt.setString(1, fielddisplayodere);
	        		pstmt.setString(2, actualfieldId.trim());
	        		pstmt.setString(3, notificationTemplateId.trim());
	        		status = pstmt.executeUpdate();
	        		}
				}
	        		
	        		
	        	}else if (request.getParameter("operation").equals("update")) 
	        	{	        		

	        		// The stored flag codes are mapped to the same labels used for the new values,
	        		// so the later comparisons are label to label. For example, a stored "1"
	        		// matched against an unchecked box gives "Yes" against "No".
	        		pstmt = conn.prepareStatement("select TemplateName, Description, TemplateBody, issummaryincluded, isstateupdatesincluded,FieldType from sd_notification_template where TemplateID=?");
					pstmt.setString(1, templateID);
					ResultSet rs = pstmt.executeQuery();
					if(rs.next()){
						oldName = rs.getString(1);
						oldDesc = rs.getString(2);
						oldBody = rs.getString(3);
						if(rs.getString(4).trim().equals("1")){
							oldIsSummaryIncluded = "Yes";
						}else{
							oldIsSummaryIncluded = "No";
						}
						if(rs.getString(5).trim().equals("1")){
							oldStateUpdates = "Last State Update";
						}else if(rs.getString(5).trim().equals("2")){
							oldStateUpdates="All State Updates";
						}else{
							oldStateUpdates="No";
						}
						oldNotificationFieldType = rs.getString(6);
					}
					
					
					rs.close();
					pstmt.close();
					// The subject is not a column of the template row. It is kept as a detail row
					// of field type 6.
					pstmt = conn.prepareStatement("select FieldValue from sd_notification_template_details where TemplateID=? and FieldType=6");
					pstmt.setString(1, templateID);
					rs=pstmt.executeQuery();
					if(rs.next()){
						oldSubject = rs.getString(1);
					}
					rs.close();
					pstmt.close();
					
					// The WHERE clause also requires the request's ProjectID, so a template id
					// from another project matches no row.
					pstmt = conn.prepareStatement("update sd_notification_template set templateName=?,description=?,TemplateBody=?,issummaryincluded= ? ,isstateupdatesincluded= ?,FieldType=? where TemplateID=? and ProjectID=?");
					pstmt.setString(1,templateName);
					pstmt.setString(2,description);
					pstmt.setString(3,body);
					pstmt.setString(4,isSummaryIncluded);
					pstmt.setString(5,StateUpdatesIncluded);
					pstmt.setInt(6,notificationFieldType);
					pstmt.setString(7,templateID);
					pstmt.setString(8,projectID);
					
					status = pstmt.executeUpdate();
					pstmt.close();
					
					int insertStatus;

					// Subject and action rows are deleted and then rewritten, so the submitted
					// subject and actions replace the old ones. An empty or null subject leaves no
					// type 6 row at all.
					pstmt = conn.prepareStatement("delete from  sd_notification_template_details  where TemplateID=? and (FieldType=6 or FieldType=7)");
					pstmt.setString(1,templateID);
					insertStatus=pstmt.executeUpdate();
					pstmt.close();
					
					if(mailSubject!=null && !mailSubject.equals(""))
					{
						pstmt = conn.prepareStatement("insert into sd_notification_template_details (TemplateID, FieldType, FieldValue, DisplayOrder) values (?, 6 ,?,0 )");
						pstmt.setString(1,templateID);
						pstmt.setString(2,mailSubject);
						insertStatus=pstmt.executeUpdate();
						pstmt.close();
					}
					if(notificationFieldType == 1 || notificationFieldType == 2){
						
						// Throwing here sends control to the catch block, which rolls back the
						// template update and the deletes above along with the failed inserts.
						if(!storeSendMailForActions(Integer.parseInt(templateID), conn, sendMailForValues))
							throw new Exception("Unable to store the mail actions of the template");
					}
					
					// Each changed setting gets its own history row holding the old and new value
					// and the row's parameter name. Settings that are unchanged produce no row.
					if(!oldName.equals(templateName))
					{
						pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(20,?,?,now(),?,?,2,'Template Name',?,?,1)");
						pstmt.setString(1,templateID);
						pstmt.setString(2,projectID);
						pstmt.setString(3,loggedUserID);
						pstmt.setString(4,ipaddress);
						pstmt.setString(5,oldName);
						pstmt.setString(6,templateName);
						status = pstmt.executeUpdate();
						pstmt.close();
					}
					if(!oldDesc.equals(description))
					{
						pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(20,?,?,now(),?,?,2,'Description',?,?,1)");
						pstmt.setString(1,templateID);
						pstmt.setString(2,projectID);
						pstmt.setString(3,loggedUserID);
						pstmt.setString(4,ipaddress);
						pstmt.setString(5,oldDesc);
						pstmt.setString(6,description);
						status = pstmt.executeUpdate();
						pstmt.close();
					}
					if(!oldSubject.equals(mailSubject))
					{
						pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(20,?,?,now(),?,?,2,'Subject',?,?,1)");
						pstmt.setString(1,templateID);
						pstmt.setString(2,projectID);
						pstmt.setString(3,loggedUserID);
						pstmt.setString(4,ipaddress);
						pstmt.setString(5,oldSubject);
						pstmt.setString(6,mailSubject);
						status = pstmt.executeUpdate();
						pstmt.close();
					}
					if(!oldBody.equals(body))
					{
						pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(20,?,?,now(),?,?,2,'Message Body',?,?,1)");
						pstmt.setString(1,templateID);
						pstmt.setString(2,projectID);
						pstmt.setString(3,loggedUserID);
						pstmt.setString(4,ipaddress);
						pstmt.setString(5,oldBody);
						pstmt.setString(6,body);
						status = pstmt.executeUpdate();
						pstmt.close();
					}
					if(!oldIsSummaryIncluded.equals(isSummaryIncludedValue))
					{
						pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(20,?,?,now(),?,?,2,'Include Message Summary',?,?,1)");
						pstmt.setString(1,templateID);
						pstmt.setString(2,projectID);
						pstmt.setString(3,loggedUserID);
						pstmt.setString(4,ipaddress);
						pstmt.setString(5,oldIsSummaryIncluded);
						pstmt.setString(6, isSummaryIncludedValue);
						status = pstmt.executeUpdate();
						pstmt.close();
					}
					if(!oldStateUpdates.equals(StateUpdatesIncludedValue))
					{
						pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, parameter, oldvalue, newvalue,modeofoperation) values(20,?,?,now(),?,?,2,'Include State Updates',?,?,1)");
						pstmt.setString(1,templateID);
						pstmt.setString(2,projectID);
						pstmt.setString(3,loggedUserID);
						pstmt.setString(4,ipaddress);
						pstmt.setString(5,oldStateUpdates);
						pstmt.setString(6, StateUpdatesIncludedValue);
						status = pstmt.executeUpdate();
						pstmt.close();
					}
				}else if (request.getParameter("operation").equals("insert")) 
	        	{

					// RETURN_GENERATED_KEYS lets the new TemplateID be read back so the detail
					// rows and the history row can reference it.
					pstmt = conn.prepareStatement("insert into sd_notification_template (templateName,description,TemplateBody,ProjectID,issummaryincluded,isstateupdatesincluded,FieldType) values (?,?,?,?,?,?,?)",Statement.RETURN_GENERATED_KEYS);
					pstmt.setString(1,templateName);
					pstmt.setString(2,description);
					pstmt.setString(3,body);
					pstmt.setString(4,projectID);
					pstmt.setString(5,isSummaryIncluded);
					pstmt.setString(6,StateUpdatesIncluded);
					pstmt.setInt(7, notificationFieldType);
					
					status = pstmt.executeUpdate();
					ResultSet rs = pstmt.getGeneratedKeys();
					// Unlike the update branch, the insert branch writes the subject row even when
					// the subject is empty or null.
					if (rs.next()){
						
						pstmt1 = conn.prepareStatement("insert into sd_notification_template_details (TemplateID, FieldType, FieldValue, DisplayOrder) values (?,6 ,?,0 )");
						pstmt1.setInt(1,rs.getInt(1));
						pstmt1.setString(2,mailSubject);
						pstmt1.executeUpdate();
						pstmt1.close();
						
						// Passing the open connection makes the sixteen default fixed-field rows
						// part of this same transaction.
						storedefaultmailFields(rs.getInt(1),conn);
						
						if(notificationFieldType == 1 || notificationFieldType == 2){
							if(!storeSendMailForActions(rs.getInt(1),conn,sendMailForValues))
								throw new Exception("Unable to store the mail actions of the template");
						}
						// A single history row records the new template's name, with '--' as the
						// old value.
						pstmt1 = conn.prepareStatement("insert into  sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange, oldvalue, newvalue) values(20,?,?,now(),?,?,1,'--',?)");
						pstmt1.setInt(1,rs.getInt(1));
						pstmt1.setString(2,projectID);
						pstmt1.setString(3,loggedUserID);
						pstmt1.setString(4,ipaddress);
						pstmt1.setString(5,templateName);
						status = pstmt1.executeUpdate();
						pstmt1.close();
					}
					rs.close();
					pstmt.close();
					
				}else if (request.getParameter("operation").equals("delete"))
	        	{
					// Each check value is expected as "templateId||project". StringTokenizer
					// treats every '|' as a delimiter, so "12||3" yields the tokens "12" and "3".
					// Each pass of the inner loop consumes two tokens, so "12||3||14||5" handles
					// templates 12 and 14.
					String[] idValues=new String[0];
					String childOf ="0";
					if(request.getParameterValues("check")!=null)
						idValues = request.getParameterValues("check");
					String tempName="";	
					for(int i=0;i<idValues.length;i++)
					{
						tempName = idValues[i];
						StringTokenizer parser=new StringTokenizer(tempName,"||");
						while(parser.hasMoreTokens())
	    				{
							int project=0;
							int TemplateID=0;
							// A missing or unparsable token becomes 0 instead of ending the
							// request, so one bad entry does not stop the other deletions.
							try {
	    						TemplateID = Integer.parseInt(parser.nextToken());
	    					} catch (Exception e) {
	    						TemplateID = 0;
	    					}	
	    					try {
	    						project = Integer.parseInt(parser.nextToken());
	    					} catch (Exception e) {
	    						project = 0;
	    					}
	    					
	    					String projectIDWhereCondition="";
	    					
	    					// The template must belong to the request's project. When no row
	    					// matches, the entry is skipped with no history and no delete.
	    					pstmt = conn.prepareStatement("select TemplateName,Description, TemplateBody, issummaryincluded, isstateupdatesincluded from sd_notification_template where TemplateID=? and ProjectID=?");
							pstmt.setInt(1,TemplateID);
							pstmt.setString(2,projectID);

							ResultSet rs = pstmt.executeQuery();
							boolean templateFound = rs.next();
							if(templateFound){
								oldName = rs.getString(1);
								oldDesc = rs.getString(2);
								oldBody = rs.getString(3);
								if(rs.getString(4).trim().equals("1")){
									oldIsSummaryIncluded = "Yes";
								}else{
									oldIsSummaryIncluded = "No";
								}
								if(rs.getString(5).trim().equals("1"))
								{
									oldStateUpdates = "Last State Update";
								}else if(rs.getString(5).trim().equals("2"))
								{
									oldStateUpdates = "All State Updates";
								}else{
									oldStateUpdates = "No";
								}
							}
							rs.close();
							pstmt.close();
							if(!templateFound)
								continue;
							rs=st.executeQuery("select FieldValue from sd_notification_template_details where FieldType=6 and TemplateID="+TemplateID);
							if(rs.next()){
								oldSubject = rs.getString(1);
							}
							rs.close();
							// The parent history row stores the template name, with '--' as the
							// old value. Its generated key becomes childOf, which links the five
							// detail rows below to it. Each of those rows keeps a deleted setting
							// in the newvalue column.
							pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress, natureofchange,oldvalue, newvalue) values(20,?,?,now(),?,?,3,'--',?)",Statement.RETURN_GENERATED_KEYS);
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							pstmt.setString(3,loggedUserID);
							pstmt.setString(4,ipaddress);
							pstmt.setString(5,oldName);
							status = pstmt.executeUpdate();
							rs=pstmt.getGeneratedKeys();
							if(rs.next()){
								childOf = rs.getString(1);
							}
							rs.close();
							pstmt.close();
							pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter, oldvalue, newvalue, childof) values(20,?,?,now(),?,?,'Description','--',?,?)");
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							pstmt.setString(3,loggedUserID);
							pstmt.setString(4,ipaddress);
							pstmt.setString(5,oldDesc);
							pstmt.setString(6,childOf);
							status = pstmt.executeUpdate();
							pstmt.close();
							pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter, oldvalue, newvalue, childof) values(20,?,?,now(),?,?,'Message Body','--',?,?)");
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							pstmt.setString(3,loggedUserID);
							pstmt.setString(4,ipaddress);
							pstmt.setString(5,oldBody);
							pstmt.setString(6,childOf);
							status = pstmt.executeUpdate();
							pstmt.close();
							pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter, oldvalue, newvalue, childof) values(20,?,?,now(),?,?,'Subject','--',?,?)");
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							pstmt.setString(3,loggedUserID);
							pstmt.setString(4,ipaddress);
							pstmt.setString(5,oldSubject);
							pstmt.setString(6,childOf);
							status = pstmt.executeUpdate();
							pstmt.close();
							pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter, oldvalue, newvalue, childof) values(20,?,?,now(),?,?,'Include Message Summary','--',?,?)");
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							pstmt.setString(3,loggedUserID);
							pstmt.setString(4,ipaddress);
							pstmt.setString(5,oldIsSummaryIncluded);
							pstmt.setString(6,childOf);
							status = pstmt.executeUpdate();
							pstmt.close();
							pstmt = conn.prepareStatement("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter, oldvalue, newvalue, childof) values(20,?,?,now(),?,?,'Include State Updates','--',?,?)");
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							pstmt.setString(3,loggedUserID);
							pstmt.setString(4,ipaddress);
							pstmt.setString(5,oldStateUpdates);
							pstmt.setString(6,childOf);
							status = pstmt.executeUpdate();
							pstmt.close();
	    					
							if(project!=0)
							{
								projectIDWhereCondition = " and ProjectID="+projectID;
							}
    						
							// The template row is deleted only within the request's project. Its
							// detail rows of every field type are then removed by template id
							// alone.
							pstmt = conn.prepareStatement("delete from sd_notification_template   where TemplateID=? and ProjectID=?");
							pstmt.setInt(1, TemplateID);
							pstmt.setString(2,projectID);
							status = pstmt.executeUpdate();
							pstmt.close();
							String sqlString = "delete from sd_notification_template_details where TemplateID="+TemplateID;
							
							status = st1.executeUpdate(sqlString);
	    				}
					}
	        	}
				// Auto-commit is turned back on after the commit, before finally closes the
				// connection.
				conn.commit();
				conn.setAutoCommit(true);		
			// A popup parameter sent as an empty string still counts as present here, so it leads
			// to the success page even though its branch did nothing.
			if(mailconfig == null && request.getParameter("notificationpopupfieldsS") == null)
			{
				response.sendRedirect("SD_NotificatificationTemplates.jsp?project="+projectID+"&module=templates");
			}else{
			response.sendRedirect("ServiceConSuccess.jsp?project="+projectID+"&id="+templateId+"&mailconfig="+mailconfigStringforpopup+"&Perf='ss'&tabName=Request Summary Configuration");
			}
		} catch (Exception e) {
			// rollback runs inside its own try because conn is still null when getConnection
			// itself failed. The 500 error is sent only if the redirect has not already committed
			// the response.
			e.printStackTrace();
			try {
				conn.rollback();
			}catch(Exception e1) {}
			logger.error("SD_NotificationTemplates.java("+e.getMessage());
			message = e.getMessage();
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
			StackTraceElement[] stackTrace=null;
    		stackTrace=e.getStackTrace();
    		for(int i=0;i<stackTrace.length;i++) {
    			logger.error("---- "+stackTrace[i].toString());
    		}
		}finally {
			// Statements are closed before the connection, and any error while closing is ignored.
			try {
				if(st!=null)
					st.close();
				if(st1!=null)
					st1.close();
				if(pstmt!=null)
					pstmt.close();
				if(pstmt1!=null)
					pstmt1.close();
				if(conn!=null)
					conn.close();
			}catch(Exception ex) {}
		}
	}

	
	
	
	
	
	/**
	 * 
	 * @param project
	 * @param telantName
	 * @return:Hashmap
	 * Description:Loads the IDs and names of the project's templates with field type 0
	 * from Database
	 */
	
	public HashMap LoadAllTheTemplatesWithID(String project, String telantName)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Keys are TemplateID strings and values are template names, so two templates with the
		// same name still get separate entries. The map is empty when there are no rows or when
		// the query fails, and its order is not defined.
		HashMap returnMap = new HashMap();
		
		try 
		{	
			// The method opens its own connection for the given value and closes it in finally, so
			// it can be called outside any request transaction.
			conn = new connection().getConnection(telantName);
			pstmt = conn.prepareStatement("select TemplateID,TemplateName from sd_notification_template where FieldType=0 and ProjectID=?");
			pstmt.setString(1,project);
			rs = pstmt.executeQuery();
    		while(rs.next())
    		{
    			returnMap.put(rs.getString(1),rs.getString(2));
			}
    		rs.close();
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("SD_NotificationTemplates.java"+e.getMessage());
			StackTraceElement[] stackTrace=null;
    		stackTrace=e.getStackTrace();
    		for(int i=0;i<stackTrace.length;i++) {
    			logger.error("---- "+stackTrace[i].toString());
    		}
		}finally {
			try {
				if(pstmt!=null) {
					pstmt.close();
				}
				if(conn!=null) {
					conn.close();
				}
			}catch(Exception ex) {}
		}
		return returnMap;		
	}
	/*
	 * @param templateId, conn
	 * @return true/false
	 * description: used to insert the fixed fields into the Database that is used by default
	 */
	
	public boolean storedefaultmailFields(int templateId,Connection conn)
	{
		// Works on the caller's connection and neither commits nor closes it, so its rows commit
		// or roll back with the caller's transaction.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean status=true;
		
		HashMap returnMap = new HashMap();
		
		try 
		{	
			
			// One prepared insert is reused for sixteen rows of field type 5. Each row uses the
			// same number for value and display order, 1 through 16, so the third row is
			// (templateId, 5, 3, 3).
			pstmt = conn.prepareStatement("insert into sd_notification_template_details (TemplateID, FieldType, FieldValue, DisplayOrder) values (?,?,?,? )");
			
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,1);
			pstmt.setInt(4,1);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,2);
			pstmt.setInt(4,2);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,3);
			pstmt.setInt(4,3);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,4);
			pstmt.setInt(4,4);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,5);
			pstmt.setInt(4,5);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,6);
			pstmt.setInt(4,6);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,7);
			pstmt.setInt(4,7);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,8);
			pstmt.setInt(4,8);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,9);
			pstmt.setInt(4,9);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,10);
			pstmt.setInt(4,10);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,11);
			pstmt.setInt(4,11);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,12);
			pstmt.setInt(4,12);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,13);
			pstmt.setInt(4,13);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,14);
			pstmt.setInt(4,14);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,15);
			pstmt.setInt(4,15);
			status = pstmt.execute();
			
			pstmt.setInt(1,templateId);
			pstmt.setInt(2,5);
			pstmt.setInt(3,16);
			pstmt.setInt(4,16);
			pstmt.execute();
			// execute returns false for an insert because it produces an update count, so status
			// is set explicitly once the last insert has run.
			status = true;
    		
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error("SD_NotificationTemplates.java"+e.getMessage());
			StackTraceElement[] stackTrace=null;
    		stackTrace=e.getStackTrace();
    		for(int i=0;i<stackTrace.length;i++) {
    			logger.error("---- "+stackTrace[i].toString());
    		}
		}finally {
			try {
				if(pstmt!=null) {
					pstmt.close();
				}
			}catch(Exception ex) {}
		}
		return status;		
	}
	
	/**
	 * @param templateId, conn, sendMailForValues
	 * @return true/false
	 * description: used to insert the actions on which a mail is sent for the template into the Database
	 */
	
	public boolean storeSendMailForActions(int templateId,Connection conn,String[] sendMailForValues )
	{
		// Like storedefaultmailFields, this uses the caller's connection, so its inserts take part
		// in the caller's commit or rollback.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean status=true;
		
		
		
		
		try 
		{	
			// A null array inserts nothing, and the method then returns true.
			if(sendMailForValues!=null)
			{
				for(int i =0;i<sendMailForValues.length;i++)
				{
					String actionValue = sendMailForValues[i];
					// Empty entries are skipped. status goes false before each insert and true
					// after it, so a failing entry makes the method return false. For example,
					// ["3","","x"] inserts 3, skips the empty entry, then fails to parse "x", and
					// the result is false.
					if(!actionValue.equalsIgnoreCase("")){
						status = false;
						pstmt = conn.prepareStatement("insert into sd_notification_template_details (TemplateID, FieldType, FieldValue, DisplayOrder) values (?,?,?,?)");
						
						
						pstmt.setInt(1,templateId);
						// Action rows use field type 7 with display order 0, and the action number
						// goes in FieldValue. These are the rows the update branch deletes and
						// rewrites.
						pstmt.setString(2,"7");
						pstmt.setInt(3,Integer.parseInt(actionValue));
						pstmt.setString(4,"0");
						pstmt.executeUpdate();
						pstmt.close();
						status = true;
					}
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error("SD_NotificationTemplates.java"+e.getMessage());
			StackTraceElement[] stackTrace=null;
    		stackTrace=e.getStackTrace();
    		for(int i=0;i<stackTrace.length;i++) {
    			logger.error("---- "+stackTrace[i].toString());
    		}
		}finally {
			try {
				if(pstmt!=null) {
					pstmt.close();
				}
			}catch(Exception ex) {}
		}
		return status;		
	}
	
	/**
	 * 
	 * @param project,fieldType
	 * @param telantName
	 * @return:Hashmap
	 * Description:Loads the IDs and names of the project's templates
	 * from Database according to "Notification field type"
	 */
	
	public HashMap LoadAllTheTemplatesWithIDAndFieldType(String project ,int fieldType, String telantName)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Works the same way as LoadAllTheTemplatesWithID, except that the field type is a
		// parameter. For example, fieldType 1 returns the templates saved with notificationTypeVal
		// 1.
		HashMap returnMap = new HashMap();
		
		try 
		{	
			conn = new connection().getConnection(telantName);
			// Both filters are bound as parameters, and the connection opened here is closed in
			// finally.
			pstmt = conn.prepareStatement("select TemplateID,TemplateName from sd_notification_template where ProjectID=? and FieldType=?");
			pstmt.setString(1,project);
			pstmt.setInt(2,fieldType);
			rs = pstmt.executeQuery();
    		while(rs.next())
    		{
    			returnMap.put(rs.getString(1),rs.getString(2));
			}
    		rs.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error("SD_NotificationTemplates.java"+e.getMessage());
			StackTraceElement[] stackTrace=null;
    		stackTrace=e.getStackTrace();
    		for(int i=0;i<stackTrace.length;i++) {
    			logger.error("---- "+stackTrace[i].toString());
    		}
		}finally {
			try {
				if(pstmt!=null) {
					pstmt.close();
				}
				if(conn!=null) {
					conn.close();
				}
			}catch(Exception ex) {}
		}
		return returnMap;		
	}
}
