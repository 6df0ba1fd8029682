/*
 * Handles a form post that switches one or more SLA escalation rules of a project off, switches
 * them on, or deletes them, as chosen by the deactivate and activate parameters. All database work
 * runs through a single Statement on a connection obtained for the session's tenant name, with
 * values joined into the SQL text. Numeric ids are parsed to whole numbers first, and text values
 * pass through esc before they are placed in quotes. Each change also writes rows to
 * sd_settingoperation_history, and a delete first records the rule's details as a parent row plus
 * child rows linked by its generated key. The request always ends in a redirect, either to the
 * rule list for the project or, on any exception, to a failure page.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.mivivik.util.SapUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeleteSLA extends HttpServlet{
	
		 private static final long serialVersionUID = 1L;
		 private DataSource dataSource;
		 private RequestDispatcher rd;
		/**
		 * The first logger receives error details from the catch block; the second records only
		 * which user invoked the servlet.
		 */
		private static final Log logger = LogFactory.getLog("teckno.log");
		private static final Log auditLogger = LogFactory.getLog("teckno.auditlog");
		 /**
		  * Doubles each backslash and each single quote so the text can sit inside a quoted SQL
		  * literal, e.g. O'Neil\x becomes O''Neil\\x. A null input is returned as null, which
		  * string concatenation then writes as the text null.
		  */
		 private static String esc(String value)
		 {
			 if(value==null)
			 {
				 return null;
			 }
			 return value.replace("\\", "\\\\").replace("'", "''");
		 }
		 /**
		  * Delegates to doPost, so a GET with the same parameters performs the same changes.
		  */
		 public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		       doPost(request, response);
		} 

		 public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
		 {
			 Connection conn = null;
			 Statement st = null;
			 ResultSet rs = null;
			 try
			 {
				 
				 getServletContext();
				 // getSession(true) creates a new session when none exists, and in that case
				 // TELANTNAME, login and LOGGEDUSERID are all null.
				 HttpSession session = request.getSession(true);
				 String telantName = (String) session.getAttribute("TELANTNAME");
				 conn = new connection().getConnection(telantName);
				 st = conn.createStatement();
				 
				 String username = (String) session.getAttribute("login");				 
					String rowValue="";
					// The fallback name is used only for the audit log line below.
					if (username == null)
					{
						username = "admin";
					}
				auditLogger.info("In DeleteSLA.java *****"+"user: "+ username);
				 // A missing or non-numeric chkcount throws NumberFormatException, which the catch
				 // block turns into the failure redirect. Its value decides whether one check
				 // value or all of them are read.
				 int chkcount=Integer.parseInt(request.getParameter("chkcount"));
				int i_status=0;
				String activate_status=request.getParameter("activate");
				String deactivate_status=request.getParameter("deactivate");
				String projectID=request.getParameter("project");
				// project id goes into SQL unquoted, so only a whole number is accepted
				if(projectID!=null)
				{
					// Parsing and re-printing normalises the value, e.g. " 042 " becomes "42",
					// while "4a" throws and ends in the failure redirect.
					projectID=String.valueOf(Integer.parseInt(projectID.trim()));
				}
				String loggedUserID=(String)session.getAttribute("LOGGEDUSERID");
				String ipaddress=SapUtil.getRemoteAddress(request);
				 // A loopback address is replaced by this host's own address, so the history never
				 // records 127.0.0.1.
				 if(ipaddress.equals("127.0.0.1"))
				    {
				    	InetAddress ownIP=InetAddress.getLocalHost();
				    	ipaddress = ownIP.getHostAddress();
				    }
				    // Escaped because it is written inside quotes in every history insert.
				    // Deactivate is tested before activate, so deactivate=1 wins over any activate
				    // value; if deactivate is absent, equalsIgnoreCase throws and the request goes
				    // to the failure page.
				    ipaddress=esc(ipaddress);
				//if user want to make IsSLARuleActive=0 for selected rule.
				if(deactivate_status.equalsIgnoreCase("1"))
				{
					// With one selection the id comes from getParameter, which returns the first
					// check value; otherwise every check value is handled in the loop.
					if(chkcount==1)
					{
						int sla_id=Integer.parseInt(request.getParameter("check"));
						// Both the update and the lookup filter on ProjectID, so an id from
						// another project changes nothing and, since the select finds no name,
						// writes no history row.
						i_status=st.executeUpdate("update escalation_details set IsSLARuleActive = 0 where SLA_ID="+sla_id + " and ProjectID="+projectID);
						rs=st.executeQuery("select name from escalation_details where SLA_ID="+sla_id + " and ProjectID="+projectID);//generating history
						if(rs.next())
						{
							// The rule name is read from rs while the argument is built, before
							// executeUpdate runs; running another statement on st closes its
							// current ResultSet. This branch records natureofchange 5, the
							// activate branch 4 and the delete branch 3.
							st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,natureofchange,parameter,oldvalue,newvalue) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"',5,'--','--','"+esc(rs.getString(1))+"')");
						}
						rs.close();
					}
					else
					{
						// If no check values are sent, getParameterValues returns null and the
						// length access throws, which leads to the failure redirect.
						String [] checklist=request.getParameterValues("check");
				 		for (int i=0;i<checklist.length;i++)
				 		{					
				 			 // rule id goes into SQL unquoted, so only a whole number is accepted
				 			 checklist[i]=String.valueOf(Integer.parseInt(checklist[i].trim()));
				 			 i_status=st.executeUpdate("update escalation_details set IsSLARuleActive = 0 where SLA_ID="+checklist[i] + " and ProjectID="+projectID);
				 			 rs=st.executeQuery("select name from escalation_details where SLA_ID="+checklist[i] + " and ProjectID="+projectID);//generating history
							 if(rs.next())
							 {
									st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,natureofchange,parameter,oldvalue,newvalue) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"',5,'--','--','"+esc(rs.getString(1))+"')");

							}
							rs.close();
				 		}
					}	
				}
				else if(activate_status.equalsIgnoreCase("0")) // make IsSLARuleActive=1 for selected rule
				{
					// activate=0 selects this branch, which sets the flag to 1; apart from that
					// value and natureofchange 4, it mirrors the deactivate branch.
					if(chkcount==1)
					{
						int sla_id=Integer.parseInt(request.getParameter("check"));
						 i_status=st.executeUpdate("update escalation_details set IsSLARuleActive = 1 where SLA_ID="+sla_id + " and ProjectID="+projectID);
						 rs=st.executeQuery("select name from escalation_details where SLA_ID="+sla_id + " and ProjectID="+projectID);//generating history		
						 if(rs.next())
						 {
								st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,natureofchange,parameter,oldvalue,newvalue) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"',4,'--','--','"+esc(rs.getString(1))+"')");
						 }
						 rs.close();
					 }
					else
					{
						String [] checklist=request.getParameterValues("check");
				 		for (int i=0;i<checklist.length;i++)
				 		{						
				 			 // rule id goes into SQL unquoted, so only a whole number is accepted
				 			 checklist[i]=String.valueOf(Integer.parseInt(checklist[i].trim()));
				 			 i_status=st.executeUpdate("update escalation_details set IsSLARuleActive = 1 where SLA_ID="+checklist[i] + " and ProjectID="+projectID);
				 			 rs=st.executeQuery("select name from escalation_details where SLA_ID="+checklist[i] + " and ProjectID="+projectID);//generating history
				 			 if(rs.next())
							 {
									st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,natureofchange,parameter,oldvalue,newvalue) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"',4,'--','--','"+esc(rs.getString(1))+"')");

							 }
							 rs.close();
				 		}
					}	
				}
				//if user want to delete selected rule
				else
				{
					// These holders start empty and are declared outside the id loop, so in the
					// multi-rule path a rule that is not found keeps the values read for the
					// previous id.
					String slaName="";
					String slaDesc="";
					String businessHourProfileId="";
					String holidayProfileId="";
					String slaTime="";
					String graceTime="";
					String businessHourProfile="";
					String holidayProfile="";
					String isSLARuleActive="";
					
					if(chkcount==1)
					{
						int sla_id=Integer.parseInt(request.getParameter("check"));
						
				        // The full rule row is read before anything is deleted, so its values can
				        // be stored in the history.
				        rs = st.executeQuery("select Name,Description,BusinessHrs_Profile,Holidays_Profile,ResolveTime,GraceTime,IsSLARuleActive from escalation_details where SLA_ID="+sla_id + " and ProjectID="+projectID);
				        
						boolean ruleFound=rs.next();
						if(ruleFound)
						{
							slaName=rs.getString(1);
							slaDesc=rs.getString(2);
							businessHourProfileId=rs.getString(3);
							holidayProfileId=rs.getString(4);
							slaTime=rs.getString(5);
							graceTime=rs.getString(6);
							// Compares the flag's text with "1"; a null or any other value yields
							// No.
							if("1".equals(rs.getString(7)))
                            {
                                    isSLARuleActive="yes";
                            }
							else
							{
                                    isSLARuleActive="No";
                            }
						}
				        rs.close();
				        
				        // Profile ids from the rule row are turned into display names for the
				        // history; if no profile row matches, the name keeps its earlier value.
				        rs = st.executeQuery("select profileName from slaprofile_businesshrs_master where profileid="+businessHourProfileId);
				        
						if(rs.next())
						{
							businessHourProfile=rs.getString(1);
						}
						rs.close();
						
						rs = st.executeQuery("select profileName from slaprofile_holidays_master where profileid="+holidayProfileId);
				        
						if(rs.next())
						{
							holidayProfile=rs.getString(1);
						}
						rs.close();
						//generating SLA Deleted log
						int status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,natureofchange,parameter,oldvalue,newvalue) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"',3,'--','--','"+esc(slaName)+"')", Statement.RETURN_GENERATED_KEYS);
						rs = st.getGeneratedKeys();
						if (rs.next())
						{
							// For example, if the parent row gets key 900, each of the five detail
							// rows below stores childof=900.
							rowValue = rs.getString(1);
							//generating logs for all parameters before delete
							status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Description','--','"+esc(slaDesc)+"',"+rowValue+")");
							status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','SLA Time','--','"+esc(slaTime)+"',"+rowValue+")");
							status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Grace Time','--','"+esc(graceTime)+"',"+rowValue+")");
							status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Business Hours Profile','--','"+esc(businessHourProfile)+"',"+rowValue+")");
							status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Holiday Profile','--','"+esc(holidayProfile)+"',"+rowValue+")");	
						}
						// History rows are written whether or not the rule was found, but the
						// deletes below run only when the select returned a row.
						rs.close();
						//Delete sla rule and it's dependencies from table 
						if(ruleFound)
						{
							// Dependent tables are cleared by SLA id alone; only
							// escalation_details is also limited to the project.
							i_status=st.executeUpdate("delete FROM escalation_lookup where SlaID="+sla_id);
							i_status=st.executeUpdate("delete FROM escalation_timeslots where SLA_ID="+sla_id);
							i_status=st.executeUpdate("delete FROM escalation_details where SLA_ID="+sla_id + " and ProjectID="+projectID);
							i_status=st.executeUpdate("delete FROM servicedesksla_ruledetails where SLA_ID="+sla_id);
							i_status=st.executeUpdate("delete FROM holidaysdetail where SLAID="+sla_id);
							i_status=st.executeUpdate("delete from escalation_history where SLA_ID="+sla_id);
						}
					}
					else
					{
						String [] checklist=request.getParameterValues("check");
						
				 		for (int i=0;i<checklist.length;i++)
				 		{
				 			// rule id goes into SQL unquoted, so only a whole number is accepted
				 			checklist[i]=String.valueOf(Integer.parseInt(checklist[i].trim()));
				 			// Repeats the single-rule delete sequence for each selected id, each
				 			// time after checking that the id is a whole number.
				 			rs = st.executeQuery("select Name,Description,BusinessHrs_Profile,Holidays_Profile,ResolveTime,GraceTime,IsSLARuleActive from escalation_details where SLA_ID="+checklist[i] + " and ProjectID="+projectID);
					        
							boolean ruleFound=rs.next();
							if(ruleFound)
							{
								slaName=rs.getString(1);
								slaDesc=rs.getString(2);
								businessHourProfileId=rs.getString(3);
								holidayProfileId=rs.getString(4);
								slaTime=rs.getString(5);
								graceTime=rs.getString(6);
								if("1".equals(rs.getString(7)))
                                {
                                        isSLARuleActive="yes";
                                }
								else
								{
                                        isSLARuleActive="No";
                                }
							}
					        rs.close();
					        
					        rs = st.executeQuery("select profileName from slaprofile_businesshrs_master where profileid="+businessHourProfileId);
					        
							if(rs.next())
							{
								businessHourProfile=rs.getString(1);
							}
							rs.close();
							
							rs = st.executeQuery("select profileName from slaprofile_holidays_master where profileid="+holidayProfileId);
					        
							if(rs.next())
							{
								holidayProfile=rs.getString(1);
							}
							rs.close();
							//generating SLA Deleted log
							int status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,natureofchange,parameter,oldvalue,newvalue) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"',3,'--','--','"+esc(slaName)+"')", Statement.RETURN_GENERATED_KEYS);
							// Each parent row gets its own generated key, so the detail rows of
							// each rule link only to that rule's parent row.
							rs = st.getGeneratedKeys();
							if (rs.next())
							{
								String childOf = rs.getString(1);
								//generating logs for all parameters before delete
								status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Description','--','"+esc(slaDesc)+"',"+childOf+")");
								status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','SLA Time','--','"+esc(slaTime)+"',"+childOf+")");
								status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Grace Time','--','"+esc(graceTime)+"',"+childOf+")");
								status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Business Hours Profile','--','"+esc(businessHourProfile)+"',"+childOf+")");
								status = st.executeUpdate("insert into sd_settingoperation_history(module_id, detail_id, project_id, activitytime, actionperformedby, ipaddress,parameter,oldvalue,newvalue,childof) values(28,5,"+projectID+",now(),"+loggedUserID+",'"+ipaddress+"','Holiday Profile','--','"+esc(holidayProfile)+"',"+childOf+")");
							}
							rs.close();
							//Delete sla rule and it's dependencies from table 				 		
							if(ruleFound)
							{
								// The same six tables are cleared in the same order as in the
								// single-rule path.
								i_status=st.executeUpdate("delete FROM escalation_lookup where SlaID="+checklist[i]);
								i_status=st.executeUpdate("delete FROM escalation_timeslots where SLA_ID="+checklist[i]);
								i_status=st.executeUpdate("delete FROM escalation_details where SLA_ID="+checklist[i] + " and ProjectID="+projectID);
								i_status=st.executeUpdate("delete FROM servicedesksla_ruledetails where SLA_ID="+checklist[i]);
								i_status=st.executeUpdate("delete FROM holidaysdetail where SLAID="+checklist[i]);
								i_status=st.executeUpdate("delete from escalation_history where SLA_ID="+checklist[i]);
							}
				 		}
					}
			 	}
				// Uses the normalised project id, so the list page opens for the project that was
				// just changed.
				response.sendRedirect("./SLA_list.jsp?project=" + projectID);	
			}catch(Exception e)
			 {
				 // Logs the message and then every stack frame as separate entries under the error
				 // logger.
				 logger.error("In DeleteSLA.java ***** "+e.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = e.getStackTrace();
				for(int i=0;i<stackTrace.length;i++)
					logger.error("In DeleteSLA.java ***** "+stackTrace[i].toString());
				// Any exception in the try block, including a number that fails to parse or a
				// missing parameter, ends here, and changes made earlier in the request stay in
				// place.
				response.sendRedirect("./HelpDeskFailure.jsp?file=SLA_list&isFromSDNewUI=yes");
	            e.printStackTrace();
			 }finally{
					try{
						// Closes the statement before its connection; the null checks cover
						// failures that happen before either was created, and errors while closing
						// are only printed.
						if(st!=null) {
							st.close();
						}
						
						if(conn!=null) {
							conn.close();
						}

					} catch(Exception e) {
						e.printStackTrace();
					}
				}
		 }
		 
		 
	}
