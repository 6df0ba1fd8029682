/*
 * Serves the dashboard, host-search, combo-box and audit-log screens. It builds SQL text from
 * request parameters, session attributes and a DashboardModel, then hands it to the injected
 * SapphireUtil, which runs it and returns XML, JSON, maps or lists. Dashboard calls run in a fixed
 * order: setDahBoardMetadata fills the model with restricted sites, location and the order-by
 * macro. Then getDashboardChartXMLData or getDashboardGridJSONData loads a stored chart query and
 * runs replaceAllMacros on it before execution. The session holds the shared state: the tenant
 * name under TELANTNAME, the logged-in user, cached role-based location lists, and the audit-log
 * export query and column names that a later Excel download reads. Most public methods catch every
 * exception, log it and return the default or partly built result instead of throwing.
 */
package com.pririnia.tkd.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pririnia.tkd.dao.SapphireUtil;
import com.pririnia.tkd.model.DashboardModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.softwaremanagement.ITAMDAO;
import sapphire.ui.SapphireConfigsettings;

/**
 * Registered as the Spring bean "sappService". Its only instance fields are injected
 * collaborators, so all per-request data travels through parameters, the DashboardModel and the
 * HttpSession.
 */
@Service("sappService")
public class SapphireService {

	/**
	 * Data-access helper behind almost every method here. It opens tenant connections, runs the
	 * built queries with their bind lists and formats the rows into the shape each screen needs.
	 */
	@Autowired
	private SapphireUtil sappUtil;
	
	/**
	 * Used by the host search to expand a location into its sub-location IDs before they go into
	 * an IN clause.
	 */
	@Autowired
	private ITAMDAO itam;
	
	/**
	 * Supplies role-based site access, the user's default selected site and the full site list
	 * used when the user picks "All".
	 */
	@Autowired
	private Sapphire sapphire;
	
	/**
	 * Used for stack-trace logging in every catch block, for site ID validation, for building "?"
	 * placeholder lists and for threshold lookups in the audit log.
	 */
	@Autowired
	private Sapphire1 sapphire1;
	
	/**
	 * Reads tenant configuration values such as the compliance system currency and the
	 * BSMREPORTS_RAW_INTERVAL setting.
	 */
	@Autowired
	private SapphireConfigsettings sapphireConfigsettings;
	
	/**
	 * Shared by every method. Each error line it writes names the method that failed, followed by
	 * the exception message.
	 */
	private static final Log logger=LogFactory.getLog("teckno.log");
	
	
	/** Method setDahBoardMetadata
	 *  This method is to get dashboard meta data in DashBoardBean.
	 *  All dashboard details (user 
	 *  selected filters and parameters) comes in 
	 *  single shot and we just have to decide which
	 *  filter/parameter needs to pass to which function.
	 * 
	 */
	public void setDahBoardMetadata(DashboardModel metaData,I18n i18n,HttpSession session,HttpServletRequest request){
		// Any failure in the steps below is logged and swallowed, so the caller gets a model
		// filled only up to the failing step.
		try{
			// Bind values for the "?" markers of the metadata query, in order. The only value is
			// the fault type ID.
			List<Object> dataRecord=new ArrayList<Object>();
			// The tenant name is read from the session and passed to every data call. A missing
			// attribute gives null here.
			String telantName=(String)session.getAttribute("TELANTNAME");
			
			// Getting restricted site ids using role based access.
			metaData.setRestrictedSiteIDs(sapphire.getSiteAccess(metaData.getLoggedUserID(),telantName));
			// If Compliance dashboard
			if(metaData.getFaultType_ID()==18){
				// Only the compliance branch (fault type 18) keeps the site list from
				// getSiteAccess; every other type replaces it with sappUtil.getRestrictedSiteIDs
				// for the selected site. The default OU ID fetched here also forms the suffix of
				// the session key ROLEBASED_LOGGED_USER_LOCATIONID_<id>, so it must be set before
				// the lookups that follow.
				metaData.setComplianceSystemCurrencyCode(sapphireConfigsettings.getSystemCurrecyCode("COMPLIANCE_SYSTEM_CURRENCY",telantName));
				metaData.setDefaultOUForCompliance(sappUtil.get_Default_OU_For_Compliance(telantName));
				// Role-based location IDs are cached in the session per default OU. When nothing
				// is stored under that key, the helper is called with the session so the reads
				// below can find a value.
				if(session.getAttribute("ROLEBASED_LOGGED_USER_LOCATIONID_"+metaData.getDefaultOUForCompliance())==null){
					sappUtil.setRoleBasedLoggedUserLocationID(metaData.getLoggedUserID(),session);
				}
				
				// An explicit locationID request parameter wins. Otherwise the first entry of the
				// cached comma-separated list is used, so a cached "12,15,20" selects "12".
				if(request.getParameter("locationID")!=null) {
					metaData.setLocationID(request.getParameter("locationID"));
				}else {
					String temp_LocationID=(String)session.getAttribute("ROLEBASED_LOGGED_USER_LOCATIONID_"+metaData.getDefaultOUForCompliance());
					metaData.setLocationID(temp_LocationID.split(",")[0]);
				}
				// The full cached list is kept on the model so replaceAllMacros can substitute it
				// for MACRO_ROLEBASED_LOCATIONIDS.
				metaData.setRolebasedLocationIDs((String)session.getAttribute("ROLEBASED_LOGGED_USER_LOCATIONID_"+metaData.getDefaultOUForCompliance()));
				
				
			}else{
				// Getting restricted site ids using role based access.
				metaData.setRestrictedSiteIDs(sappUtil.getRestrictedSiteIDs(metaData.getSiteID(),telantName));
			}
			// Becomes the single bind value for the faulttype_id placeholder in the query below.
			dataRecord.add(metaData.getFaultType_ID());
			//Getting refresh time and query.
			StringBuilder query=new StringBuilder();
			// Reads the dashboard's name, refresh interval, parameters and file name from
			// faultviewmaster. sappUtil copies the row into the model.
			query.append("SELECT FaultType,RefreshInterval,parameters,FileName FROM faultviewmaster WHERE faulttype_id=?");
			
			// orderByMapping must run after this call. It turns the model's filterBy value into
			// the ORDER BY macro that replaceAllMacros later places into each chart query.
			sappUtil.setDashboardMetaData(query.toString(),metaData,dataRecord,i18n,telantName);
			
			//Setting ordering by value.
			orderByMapping(metaData,i18n);
			
		}catch(Exception e){
			// All catch blocks in this class log the same way: the method name, then the exception
			// message, then the full stack trace through sapphire1.
			logger.error("Exception In SapphireService.java (setDahBoardMetadata method) *** "+e.getMessage());
			// The stack trace is handed to sapphire1 rather than to the logger, so the trace and
			// the message line may end up in different outputs.
			sapphire1.printStackTrace(e);
		}
	}
	

	/** Method getIndividualDashboardData
	 *  This is to get individual dashboard
	 *  information including related charts
	 *  and their information matrix.
	 */
	public void getIndividualDashboardData(DashboardModel metaData,HttpSession session,I18n i18n,List<DashboardModel> individualDashBoard){
		// Errors are logged only. Because the method returns nothing, a failure leaves the
		// caller's list as it was.
		try{
			
			// The tenant name comes from the session here, while some sibling methods receive it
			// as a parameter.
			String telantName=(String)session.getAttribute("TELANTNAME");			
			List<Object> dataRecord=new ArrayList<Object>();
			// The fault type ID is the only bind value, matching the single "?" in the WHERE
			// clause.
			dataRecord.add(metaData.getFaultType_ID());
			//Getting individual dashboards.
			StringBuilder query=new StringBuilder();
			// Builds the layout query for every visible chart on one dashboard: size, grid
			// position and default values.
			query.append(" SELECT slno, ChartName, ChartType, colNames,ColTypes, ");

			// Fault type 22 gets larger fallback sizes when the stored size is 0. Width becomes
			// 510 for a summary chart and 495 otherwise, and height becomes 305 or 300. Other
			// types fall back to 405/380 wide and 265/260 high. For example, a non-22 summary
			// chart stored as Width=0, Height=150 comes out 405 by 150.
			if(metaData.getFaultType_ID()==22){
				query.append(" CASE WHEN ChartType='summary' THEN IF(Width=0,510,Width) ELSE IF(Width=0,495,Width) END AS Width, ");
	            query.append(" CASE WHEN ChartType='summary' THEN IF(Height=0,305,Height) ELSE IF(Height=0,300,Height) END AS Height, ");
			}else{
				query.append(" CASE WHEN ChartType='summary' THEN IF(Width=0,405,Width) ELSE IF(Width=0,380,Width) END AS Width, ");
	            query.append(" CASE WHEN ChartType='summary' THEN IF(Height=0,265,Height) ELSE IF(Height=0,260,Height) END AS Height, ");
			}
            // A zero row or column is raised to 1, so every chart gets a grid cell starting at 1.
            query.append(" IF(RowValue=0,1,RowValue) AS RowValue, ");
            query.append(" IF(Columnvalue=0,1,Columnvalue) AS Columnvalue, ");
            // X_axis and Y_axis fall back to 1 whenever the row, the column or the axis itself is
            // 0. For example, RowValue=0, Columnvalue=3, X_axis=2 yields X_axis 1, because the
            // zero row overrides the stored axis.
            query.append(" CASE WHEN (RowValue=0 OR Columnvalue =0 OR X_axis = 0 ) THEN 1 ELSE X_axis END AS X_axis, ");
            query.append(" CASE WHEN (RowValue=0 OR Columnvalue =0 OR Y_axis = 0 ) THEN 1 ELSE Y_axis END AS Y_axis, ");
            query.append(" DefaultValues as DefaultValues ");
            // Only rows with isvisible=1 are returned, in DisplayOrder. changeDashboardVisibility
            // is the method in this class that sets that flag.
            query.append(" FROM faultviewdetail WHERE FaultType_Id=? AND isvisible=1 ORDER BY DisplayOrder ");
						
			// Receives the caller's individualDashBoard list, which is the only way results leave
			// this method.
			sappUtil.setAllDashboardMetadata(query.toString(),metaData,dataRecord,i18n,individualDashBoard,telantName);
			
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getIndividualDashboardData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
	}
	
	/** Method getDashboardChartXMLData
	 *  This is to get data for the charts.
	 *  One shot action takes care of getting 
	 *  data for single chart. If multiple 
	 *  charts then we make multiple hits.
	 */
	public String getDashboardChartXMLData(DashboardModel metaData,I18n i18n,HttpSession session,HttpServletRequest request){
		// Stays empty when any step fails, so callers get "" rather than null.
		String xmlData="";
		try{
			String telantName=(String)session.getAttribute("TELANTNAME");
			// Looks up one chart by its slno, the serial number already set on the model.
			String query="SELECT Query,ChartType,chartname FROM faultviewdetail WHERE slno=?";
				
			// This connection is used only for the patch-management lookup. Try-with-resources
			// closes it before the chart query runs.
			try(Connection connection=sappUtil.getConnection(telantName)){
				// getting rolebase system IDs for patch management
				if(metaData.getFaultType_ID()==8){
					// For fault type 8, the role-based system IDs for the site are stored on the
					// model. replaceAllMacros later strips their single quotes and substitutes
					// them for MACRO_PATCHROLEBASED_SYSTEMIDS.
					metaData.setRolebaseSystemIDs(new ITAMDAO().getPatchSystemIDs(metaData.getSiteID(),"All",session,connection));
				}
				
			}catch(SQLException sql){
				// A connection failure is only logged. The chart query is still loaded and run,
				// just without role-based system IDs on the model.
				logger.error("Exception In SapphireService.java (getDashboardChartXMLData method) on connection *** "+sql.getMessage());
				sapphire1.printStackTrace(sql);
			}
			// Fills the model's Query, ChartType and chartname from the faultviewdetail row.
			sappUtil.getSingleDashBoardInfo(query,metaData,i18n,telantName);
			// Rewrites the stored query. The result is written back with metaData.setQuery, which
			// is why the next call reads the query from the model.
			replaceAllMacros(metaData.getQuery(),metaData,telantName);
			// Runs the rewritten query and returns the chart data as XML for the current request.
			xmlData=sappUtil.getDashboardChartXMLData(metaData,session,request);
			
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getDashboardChartXMLData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return xmlData;
	}

	
	/** Method getDashboardGridJSONData
	 *  This is to get data for grid based
	 *  charts. One shot action takes care of
	 *  getting data for single chart. If multiple charts
	 *  then we need to make multiple hits. 	 
	 */
	public void getDashboardGridJSONData(DashboardModel metaData,JSONArray jsonArray,I18n i18n,String telantName){
		// Works like the XML variant but without the patch-management lookup. It takes the tenant
		// name as a parameter instead of reading it from the session.
		try{
			// Same chart lookup as the XML path; the slno must already be on the model.
			String query="SELECT Query,ChartType,chartname FROM faultviewdetail WHERE slno=?";
			sappUtil.getSingleDashBoardInfo(query,metaData,i18n,telantName);
			// The placeholders must be substituted before the grid query runs, because sappUtil
			// reads the rewritten query from the model.
			replaceAllMacros(metaData.getQuery(),metaData,telantName);
			// Rows are appended to the caller's jsonArray, since the method returns nothing.
			sappUtil.getDashboardGridJSONData(metaData,jsonArray,i18n,telantName);	
				
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getDashboardGridJSONData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
	}
	
	
	/**
     * Method getDashBoardSelectBoxValues
     * This is to get a map of values for different select fields
     * For Ex getting organization unit, th filter by value, Time Scale
     * value for drop down.
     * @return the Map<String,String>
     * @param metaData it is of DashboardModel type
     * @param queryID query Id to identify.
     * @param i18n local object
     * @param session 
     */
	public Map<String, String> getDashBoardSelectBoxValues(
			DashboardModel metaData,String queryID,I18n i18n,HttpSession session) {
		// Null is returned when queryID matches no branch or an error occurs. The compliance
		// no-access path is the exception: it returns a one-entry placeholder map.
		Map<String, String> map=null;
		try{
			String telantName=(String)session.getAttribute("TELANTNAME");
			// An empty query means nothing is executed. The check below relies on this.
			String query="";
			
			// Populating value.
			if(queryID.equalsIgnoreCase("filterByMapValues")){
				// A fixed list whose keys and labels are identical. The non-"All" values are
				// exactly the case labels that orderByMapping recognises.
				query="SELECT 'All','All' UNION SELECT 'Top 5','Top 5' UNION SELECT 'Top 10','Top 10' UNION SELECT 'Top 20','Top 20' UNION SELECT 'Bottom 5','Bottom 5' UNION SELECT 'Bottom 10','Bottom 10' UNION SELECT 'Bottom 20','Bottom 20'";
			}else if(queryID.equalsIgnoreCase("organizationUnit")){
				// For fault type 22, keys take the form "rootid$locationid". replaceAllMacros
				// splits on "$" to fill ROOT_ID and LOCATION_ID, so a selection like "2$45" gives
				// root 2 and location 45.
				if(metaData.getFaultType_ID()==22){
					query="select concat(rootid,'$',locationid),oupath from locationviewmaster lvm where locationparent != 0 order by rootid,oupath";
				}else {
					// Other types list only the OUs in the user's role-based location cache,
					// filling the cache first when it is missing.
					int default_OU = sappUtil.get_Default_OU_For_Compliance(telantName);
					if(session.getAttribute("ROLEBASED_LOGGED_USER_LOCATIONID_"+default_OU)==null){
						sappUtil.setRoleBasedLoggedUserLocationID(metaData.getLoggedUserID(),session);
					}
					String role_Based_LocationID=(String)session.getAttribute("ROLEBASED_LOGGED_USER_LOCATIONID_"+default_OU);
					// A cached value of "0" means no compliance business unit access. The map then
					// holds only a "choose" placeholder, the model gets a message and a zero
					// dashboard count, and the query stays empty, so no database call is made.
					if(role_Based_LocationID.trim().equals("0")){
						map = new LinkedHashMap<String, String>();
						map.put("0", "--" + i18n.tr("choose") + "--");
						metaData.setNoDashboardAvailableMessage(i18n.tr("You don't have compliance business unit access"));
						metaData.setTotalDashBoardCount(0);
					}else{
						// The cached comma-separated IDs are placed directly in the IN clause; a
						// cached "12,15" produces IN(12,15).
						query = "SELECT locationid,oupath FROM locationviewmaster  WHERE locationparent != 0 AND locationid IN("+role_Based_LocationID+")";
					}
				}
			}else if(queryID.equalsIgnoreCase("timeScaleMapValues")){
				// Lists timescale templates of type 0. The same template names are later passed as
				// the model's timescale to look up from and to times.
				query="SELECT Templete,Templete FROM time_table where Type=0";
			}
			// Runs the query only when one of the branches set it. Whitespace-only text counts as
			// empty.
			if(query.trim().length()>0){
				map=sappUtil.getMapValues(query,i18n,telantName);
			}
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getDashBoardSelectBoxValues method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return map;
	}
	
	/** Method getAllDashBoardsName
     *  This method is to get all dashboard names.
     *  This method name not in synch with functionality.
     *  Basically it fetch names of all charts.
     */
	public List<DashboardModel> getAllDashBoardsName(DashboardModel dbBean,I18n i18n,String telantName) {
		// An empty list is returned on error, never null.
		List<DashboardModel> dashBoardsName=new ArrayList<DashboardModel>();
		try{
			StringBuilder selectQuery=new StringBuilder();
			String interval="";
			List<Object> dataRecord=new ArrayList<Object>();
			// Reads the refresh interval first; the chart name query below reuses the same bind
			// list.
			selectQuery.append("SELECT RefreshInterval FROM faultviewmaster WHERE FaultType_Id=?");
			dataRecord.add(dbBean.getFaultType_ID());
			// The interval "0" turns auto-refresh off. Any other value is parsed with
			// NumberUtils.toInt and turns auto-refresh on, so "300" gives 300 and true, while
			// non-numeric text gives 0 with auto-refresh still true.
			interval =sappUtil.get_String_Data_From_Query(selectQuery.toString(),dataRecord,telantName);
			if(interval.equals("0")){
				dbBean.setRefreshInterval(0);
				dbBean.setAutoRefresh(false);
			}else{
				dbBean.setRefreshInterval(NumberUtils.toInt(interval));
				dbBean.setAutoRefresh(true);
			}
			
			// getting system currency,if dashboard is compliance content.
			if(dbBean.getFaultType_ID()==18){
				// Compliance dashboards (fault type 18) also need the system currency code for
				// display.
				dbBean.setComplianceSystemCurrencyCode(sapphireConfigsettings.getSystemCurrecyCode("COMPLIANCE_SYSTEM_CURRENCY",telantName));
			}
			
			// The builder is cleared and reused. dataRecord still holds the fault type ID, which
			// serves as the single bind value of the next query.
			selectQuery.delete(0, selectQuery.length());
			selectQuery.append("SELECT slno,chartname,isVisible FROM faultviewdetail WHERE faulttype_id=? ORDER BY chartname");
			// Unlike getIndividualDashboardData, this query does not filter on isVisible. Hidden
			// charts are returned too, with their flag, ordered by name.
			dashBoardsName =sappUtil.setDashBoardsNameInObject(selectQuery.toString(),dbBean,dataRecord,i18n,telantName);
			
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getAllDashBoardsName method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return dashBoardsName;
	}

	/** Method changeDashboardVisibility:
     *  This function is to change the
     *  Visibility of the dashboard.
     */
	public boolean changeDashboardVisibility(HttpServletRequest request,String telantName) {
		// Stays true unless an exception reaches the catch block.
		boolean returnResult=true;		
		Connection conn =null;
		try{
			// One connection with auto-commit off keeps the interval update and both visibility
			// updates in one transaction: they commit together or roll back together.
			conn = sappUtil.getConnection(telantName);
			conn.setAutoCommit(false);
			StringBuilder updateQuery=new StringBuilder();
			List<Object> dataRecord=new ArrayList<Object>();		
			// A comma-separated list of chart slno values. If the parameter is missing, the trim
			// below throws, the transaction rolls back and the method returns false.
			String checkedIDsList=request.getParameter("checkedIDsList");
			
			// refreshInterval and faultID are bound as raw request strings, converted by the
			// database.
			updateQuery.append("UPDATE faultviewmaster SET RefreshInterval=? WHERE faulttype_ID = ?");
			dataRecord.add(request.getParameter("refreshInterval"));
			dataRecord.add(request.getParameter("faultID"));
			
			sappUtil.update_Query_Execute(updateQuery.toString(),dataRecord,conn);
				
			// Both the builder and the bind list must be cleared before reuse, or stale values
			// would shift the placeholders.
			updateQuery.delete(0, updateQuery.length());
			dataRecord.clear();
			
			// Every chart of the dashboard is hidden first and only the checked ones are shown
			// again. With charts 3, 5 and 7 and a checked list of "3,7", chart 5 ends up hidden.
			updateQuery.append("UPDATE faultviewdetail SET IsVisible=0 WHERE faulttype_ID = ?");
			dataRecord.add(request.getParameter("faultID"));
			sappUtil.update_Query_Execute(updateQuery.toString(),dataRecord,conn);
			
			// An empty list leaves every chart of the dashboard hidden.
			if(checkedIDsList.trim().length()!=0){
				updateQuery.delete(0, updateQuery.length());
				updateQuery.append("UPDATE faultviewdetail SET IsVisible=1 WHERE faulttype_ID = ? AND FIND_IN_SET(slno,?)");
				// dataRecord still holds faultID from the previous step, so adding the list gives
				// the bind order faultID then list. This matches the two "?" markers, and
				// FIND_IN_SET matches each slno against the comma list.
				dataRecord.add(checkedIDsList);
				sappUtil.update_Query_Execute(updateQuery.toString(),dataRecord,conn);
			}			
			// Reached only when all updates succeeded.
			conn.commit();
		}catch(Exception e){
			// A rollback failure is ignored, so the original exception is the one logged.
			returnResult=false;			
			try{
				if(conn!=null)
					conn.rollback();
			}catch(SQLException e1){}
			logger.error("Exception In SapphireService.java (changeDashboardVisibility method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}finally{
			// Closes the connection on both paths. Close errors are ignored.
			try{
				if(conn!=null)
					conn.close();
				}catch(SQLException e1){}
		}
		return  returnResult;		
	}
	
	
	/** Method replaceAllMacros:
     *  This method is to replace all 
     *  keywords with the actual value.
     * 
     */
	public void replaceAllMacros(String dashBoardQuery,DashboardModel metaData,String telantName) {
		// Start from the model's own times. The time-table lookup below may replace them.
		String fromTime=metaData.getFROM();
		String toTime=metaData.getToTime();
		
		try{
			
			// For fault type 22 the restricted site list is wrapped in single quotes as one
			// literal; other types insert it unquoted, for example into an IN list.
			if(metaData.getFaultType_ID()==22){
				dashBoardQuery=dashBoardQuery.replace("MACRO_RESTRICTED_SITEID","'"+metaData.getRestrictedSiteIDs()+"'");
			}else{
				dashBoardQuery=dashBoardQuery.replace("MACRO_RESTRICTED_SITEID",metaData.getRestrictedSiteIDs());
			}	
			
			// The order matters. MACRO_RESTRICTED_SITEID must be replaced before
			// RESTRICTED_SITEID, because the shorter token is part of the longer one and would
			// otherwise leave "MACRO_" in front of the value.
			dashBoardQuery=dashBoardQuery.replace("RESTRICTED_SITEID",metaData.getRestrictedSiteIDs());
			
			
			if(metaData.getFaultType_ID()==18){
				// MACRO_ROLEBASED_SYSTEMS becomes an INNER JOIN that limits inventory rows to
				// systems mapped to the logged user with custompoller 2. Compliance uses the
				// default OU as root, and other types use the model's root ID. The stored query
				// must alias its inventory table as "im", because the join refers to im.siteID and
				// im.systemID.
				dashBoardQuery=dashBoardQuery.replace("MACRO_ROLEBASED_SYSTEMS"," INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=im.siteID AND brsi.systemID=im.systemID AND brsi.userID="+metaData.getLoggedUserID()+" AND brsi.custompoller = 2 AND brsi.rootid = "+metaData.getDefaultOUForCompliance()+" ");
			}else{
				dashBoardQuery=dashBoardQuery.replace("MACRO_ROLEBASED_SYSTEMS"," INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=im.siteID AND brsi.systemID=im.systemID AND brsi.userID="+metaData.getLoggedUserID()+" AND brsi.custompoller = 2 AND brsi.rootid = "+metaData.getRootId()+" ");
			}
						
			// The order-by text set earlier by orderByMapping, for example "ORDER BY 2 DESC LIMIT
			// 5".
			dashBoardQuery=dashBoardQuery.replace("MACRO_ORDER_BY",metaData.getOrderBy_Macro());
			dashBoardQuery=dashBoardQuery.replace("MACRO_ROLEBASED_LOCATIONIDS",metaData.getRolebasedLocationIDs());
			// ROOT_ID comes from the default OU for type 18, from the part before "$" of the
			// location ID for type 22, and from the model's root ID otherwise. A type-22 location
			// "2$45" gives ROOT_ID 2.
			if(metaData.getFaultType_ID()==18){
				dashBoardQuery=dashBoardQuery.replace("ROOT_ID",metaData.getDefaultOUForCompliance()+"");
			}else if(metaData.getFaultType_ID()==22){
				dashBoardQuery=dashBoardQuery.replace("ROOT_ID",metaData.getLocationID().split("\\$")[0]);
			}else{
				dashBoardQuery=dashBoardQuery.replace("ROOT_ID",metaData.getRootId()+"");
			}
			if(metaData.getFaultType_ID()==22){
				// For type 22, LOCATION_ID becomes the part after "$", so "2$45" gives 45. A
				// location without "$" throws here, and the catch below skips the write-back.
				dashBoardQuery=dashBoardQuery.replace("LOCATION_ID",metaData.getLocationID().split("\\$")[1]);
			}
			// For type 22, MACRO_LOCATIONID still receives the whole value, including the "$"
			// part.
			dashBoardQuery=dashBoardQuery.replace("MACRO_LOCATIONID",metaData.getLocationID());
			
			//For language ID
			dashBoardQuery=dashBoardQuery.replace("V_langid",metaData.getLanguageID()+"");
			
			// Same quoting rule as the restricted site list: quoted for type 22, raw for every
			// other type.
			if(metaData.getFaultType_ID()==22){
				dashBoardQuery=dashBoardQuery.replace("MACRO_SITEID","'"+metaData.getSiteID()+"'");
			}else{
				dashBoardQuery=dashBoardQuery.replace("MACRO_SITEID",metaData.getSiteID());
			}			
			// The replace runs only for type 8 and only when the token is present. Single quotes
			// are removed, so "'1','2'" becomes 1,2.
			if(metaData.getFaultType_ID()==8 && dashBoardQuery.contains("MACRO_PATCHROLEBASED_SYSTEMIDS")){
				dashBoardQuery=dashBoardQuery.replace("MACRO_PATCHROLEBASED_SYSTEMIDS",metaData.getRolebaseSystemIDs().replace("'",""));
			}
			
			// When either time is empty (except for type 27), both times come from the time_table
			// row for the model's timescale. Types 1 and 5 read the time-zone-adjusted column
			// instead. The lookup result must have the form "from,to" and is split on the first
			// comma. A type-27 chart with empty times keeps them empty.
			if((metaData.getFROM().trim().length()==0 || metaData.getToTime().trim().length()==0) && metaData.getFaultType_ID()!=27){
				String TimeZoneFromandToTimesQuery="SELECT FromandToTimes as fromAndToTimeQuery FROM time_table where Templete=?";
				if(metaData.getFaultType_ID()==1 || metaData.getFaultType_ID()==5){
					TimeZoneFromandToTimesQuery="SELECT TimeZoneFromandToTimes as fromAndToTimeQuery FROM time_table where Templete=?";
				}
				String tempTime =sappUtil.getFromAndToTimeZoneDateOfTimeScale(TimeZoneFromandToTimesQuery,metaData.getTimeZone(),metaData.getTimescale(),telantName);
				fromTime=tempTime.split(",")[0].trim();
				toTime=tempTime.split(",")[1].trim();
			}else if(metaData.getFROM().trim().length()!=0 && metaData.getToTime().trim().length()!=0){
				// When both times are given by the user, only type 5 converts them into the system
				// time zone. Other types use them unchanged.
				if(metaData.getFaultType_ID()==5){
					String tempTime =sappUtil.getSystemTimeZoneDate(metaData.getTimeZone(),fromTime,toTime,telantName);
					fromTime=tempTime.split(",")[0].trim();
					toTime=tempTime.split(",")[1].trim();
				}
			}
			// For types 1 to 5 the quotes are written backslash-escaped (\'), for other types as
			// plain quotes. A from value F and to value T become 'F' and 'T' joined by "and".
			// matches() tests the whole string, so type 12 or 15 does not count as 1 or 5.
			if(dashBoardQuery.contains("FromAndToTime")){
				if((metaData.getFaultType_ID()+"").matches("1|2|3|4|5")){
					dashBoardQuery=dashBoardQuery.replace("FromAndToTime","\\'"+fromTime+"\\' and \\'"+toTime+"\\'");
				}else{
					dashBoardQuery=dashBoardQuery.replace("FromAndToTime","'"+fromTime+"' and '"+toTime+"'");
				}
			}
			dashBoardQuery=dashBoardQuery.replace("MACRO_USERID",metaData.getLoggedUserID());
			dashBoardQuery=dashBoardQuery.replace("MACRO_i18nID",metaData.getLanguageID()+"");
			dashBoardQuery=dashBoardQuery.replace("MACRO_TIME_ZONE",metaData.getTimeZone());
			
			// A trailing "desc" (any case) is stripped after trimming so the limit handling below
			// controls direction. "... ORDER BY 2 DESC" becomes "... ORDER BY 2 ", and a Top chart
			// then ends in "ORDER BY 2  desc limit 5". A query shorter than four characters throws
			// here.
			dashBoardQuery=dashBoardQuery.trim();
			if(dashBoardQuery.substring(dashBoardQuery.length()-4,dashBoardQuery.length()).equalsIgnoreCase("desc")){
				dashBoardQuery=dashBoardQuery.substring(0,dashBoardQuery.length()-4);
			}
			
			// The chart name, not the filter, decides Top or Bottom. The row count is the filterBy
			// text from its first space onward, so a filterBy of "Top 10" supplies " 10". For
			// these types, MACRO_LIMIT becomes " desc limit  10" for Top, " limit  10" for Bottom,
			// or nothing at all.
			if(metaData.getFaultType_ID()==23 || (metaData.getFaultType_ID()+"").matches("1|2|3|4|5")){
				if(dashBoardQuery.contains("MACRO_LIMIT")){
					if(metaData.getChartName().contains("Top")) {
						dashBoardQuery=dashBoardQuery.replace("MACRO_LIMIT"," desc limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "))+"");
					}else if(metaData.getChartName().contains("Bottom")){
						dashBoardQuery=dashBoardQuery.replace("MACRO_LIMIT"," limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "))+"");
					}else {
						dashBoardQuery=dashBoardQuery.replace("MACRO_LIMIT","");
					}
				}
			}else if(metaData.getFaultType_ID()==19 && dashBoardQuery.contains("STACK_COL_CHART_ORDER_BY_MACRO")){
				// Flags the model so the helper can adjust its temporary table size for this
				// stacked chart. replaceAllMacros sets this flag only on this path.
				metaData.setChangeSqlTempTableSize(true);
				// replaceAll is case-sensitive. Only uppercase ASC or DESC in the stored query is
				// flipped, so the whole query sorts one way: descending for Top, ascending
				// otherwise.
				if(metaData.getChartName().contains("Top")) {
					dashBoardQuery=dashBoardQuery.replaceAll("STACK_COL_CHART_ORDER_BY_MACRO"," order by totalcount desc  limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "))+"");
					dashBoardQuery=dashBoardQuery.replaceAll("ASC","DESC");
				}else if(metaData.getChartName().contains("Bottom")){
					dashBoardQuery=dashBoardQuery.replaceAll("STACK_COL_CHART_ORDER_BY_MACRO"," order by totalcount asc  limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "))+"");
					dashBoardQuery=dashBoardQuery.replaceAll("DESC","ASC");
				}else {
					dashBoardQuery=dashBoardQuery.replaceAll("STACK_COL_CHART_ORDER_BY_MACRO"," order by totalcount asc");
					dashBoardQuery=dashBoardQuery.replaceAll("DESC","ASC");
				}
					
			}else if(metaData.getFaultType_ID()==19 && dashBoardQuery.contains("MACRO_SEQUENCE")){
				// MACRO_SEQUENCE marks where the sort direction goes. Top and Bottom also append a
				// limit at the end, so the stored query must end where a LIMIT clause is valid.
				if(metaData.getChartName().contains("Top")) {
					dashBoardQuery=dashBoardQuery.replaceAll("MACRO_SEQUENCE","desc");
					dashBoardQuery=dashBoardQuery+" limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "));
				}else if(metaData.getChartName().contains("Bottom")){
					dashBoardQuery=dashBoardQuery.replaceAll("MACRO_SEQUENCE","");
					dashBoardQuery=dashBoardQuery+" limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "));
				}else{
					dashBoardQuery=dashBoardQuery.replaceAll("MACRO_SEQUENCE","desc");
				}
			}else if(metaData.getFaultType_ID()==19){
				// Plain type-19 queries must end in an ORDER BY expression, because the suffix "
				// desc,ManagementValue limit n" or " ,ManagementValue limit n" completes it. With
				// neither Top nor Bottom in the chart name, nothing is appended.
				if(metaData.getChartName().contains("Top")) {
					dashBoardQuery=dashBoardQuery+" desc,ManagementValue limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "));
				}else if(metaData.getChartName().contains("Bottom")){
					dashBoardQuery=dashBoardQuery+" ,ManagementValue limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "));
				}
			}else if(metaData.getFaultType_ID()==18 || metaData.getFaultType_ID()==1 || metaData.getFaultType_ID()==2  || metaData.getFaultType_ID()==3 || metaData.getFaultType_ID()==4 ){
				// do nothing
			}else{
				// Every remaining type appends " desc limit n" for Top or " limit n" for Bottom to
				// the end of the query.
				if(metaData.getChartName().contains("Top")) {
					dashBoardQuery=dashBoardQuery+" desc limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "));		
				}else if(metaData.getChartName().contains("Bottom")){
					dashBoardQuery=dashBoardQuery+" limit "+metaData.getFilterBy().substring(metaData.getFilterBy().indexOf(" "));
				}
			}
			// The only write-back point. The callers read the rewritten query from the model after
			// this returns.
			metaData.setQuery(dashBoardQuery);
			
		}catch(Exception e){
			// On any error the model keeps its previous query text, so the unsubstituted stored
			// query may be what runs next.
			logger.error("Exception In SapphireService.java (replaceAllMacros method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
	}
	
	
	 /** Method orderByMapping
     *  This method is responsible for the 
     *  different types of filter
     */
	 public void orderByMapping(DashboardModel metaData,I18n i18n) {
		 try{
			 // A null filter makes the string switch throw. The catch logs it and the model keeps
			 // its previous macro and label.
			 switch (metaData.getFilterBy()) {
		        case "Top 5":
		            // "ORDER BY 2" sorts on the second selected column, so every stored query that
		            // uses MACRO_ORDER_BY must put the measured value second.
		            metaData.setOrderBy_Macro("ORDER BY 2 DESC LIMIT 5");
		            metaData.setSelectedFilterNameOnChart("Top 5");
		            break;
		        case "Top 10": 
		        	metaData.setOrderBy_Macro("ORDER BY 2 DESC LIMIT 10");
		            metaData.setSelectedFilterNameOnChart("Top 10");
		            break;
		        case "Top 20": 
		        	metaData.setOrderBy_Macro("ORDER BY 2 DESC LIMIT 20");
		            metaData.setSelectedFilterNameOnChart("Top 20");
		            break;
		        case "Bottom 5": 
		        	metaData.setOrderBy_Macro("ORDER BY 2 ASC LIMIT 5");
		            metaData.setSelectedFilterNameOnChart("Bottom 5");
		            break;
		        case "Bottom 10": 
		        	metaData.setOrderBy_Macro("ORDER BY 2 ASC LIMIT 10");
		            metaData.setSelectedFilterNameOnChart("Bottom 10");
		            break;
		        case "Bottom 20": 
		        	metaData.setOrderBy_Macro("ORDER BY 2 ASC LIMIT 20");
		            metaData.setSelectedFilterNameOnChart("Bottom 20");
		            break;
		        default:          
		        	// Any unmatched value, including "All", sorts descending with no limit and
		        	// shows no filter label on the chart.
		        	metaData.setOrderBy_Macro("ORDER BY 2 DESC");
		            metaData.setSelectedFilterNameOnChart("");
		            break;
			 }
		 }catch(Exception e){
			 logger.error("Exception In SapphireService.java (orderByMapping method) *** "+e.getMessage());
			 sapphire1.printStackTrace(e);
		 }
	 }
	
	/**
	 *  Method getHostSearchJSONData
	 *  This method is to fetch host lists based on filter criteria.
	 *  Advance filters include Device Category, Operating System, 
	 *  Domain, Organization unit, Baseline etc.
	 *  Moreover we can have a host name search.
	 * @param session  HttpSession  object
	 * @param i18n   I18n Object
	 * @param request HttpServletRequest  object
	 * 
	 */
	public JSONObject getHostSearchJSONData(HttpSession session, I18n i18n,HttpServletRequest request) {
		// An empty JSON object is returned if anything fails.
		JSONObject json=new JSONObject();
		try{			
			String telantName=(String)session.getAttribute("TELANTNAME");
			StringBuilder query=new StringBuilder();
			// Defaults: sort by site then host, ascending, on OU tree root 2.
			String sortBy=" site_name,host_name ";
			String direction="asc";
			int rootID=2;
			// The logged user ID comes from the session and is written directly into the
			// role-based join.
			String loggedUserID = (String)session.getAttribute("LOGGEDUSERID");
			String deviceID="All";
			String domainName="All";
			String osType="All";
			String baseLine="All";
			String locationID="All";
			String siteID=request.getParameter("siteID");
			String requestFrom="";
			
			// A missing or empty siteID falls back to the user's default site from the session.
			// "All" is then expanded into the full site list for that user.
			if(siteID==null || siteID.equals("")){
				siteID=sapphire.getDefaultSelectedSiteFromSession(loggedUserID,session,false);
			}
			
			if(siteID.equalsIgnoreCase("All")){
				siteID=sapphire.getAllSitesList(loggedUserID,false,telantName);
			}
			
			// A sort key is accepted only when it is a single word, so it can go into ORDER BY.
			// ip_address is sorted through INET_ATON, which gives numeric order, so an address
			// ending in .9 comes before one ending in .10.
			if(request.getParameter("sort")!=null && isColumnName(request.getParameter("sort"))){
				sortBy=request.getParameter("sort");
				if(sortBy.equalsIgnoreCase("ip_address")){
					sortBy=" INET_ATON(ip_address) ";
				}
				
			}
			if(request.getParameter("dir")!=null){
				// Only asc or desc is accepted. Anything else keeps the default.
				direction=toSortDirection(request.getParameter("dir"),direction);
			}
			if(request.getParameter("ouTreeID")!=null){
				// A non-numeric ouTreeID becomes 0 through NumberUtils.toInt.
				rootID=NumberUtils.toInt(request.getParameter("ouTreeID"));
			}
			if(request.getParameter("requestFrom")!=null){
				requestFrom=request.getParameter("requestFrom");
			}
			// The column aliases here are the names the grid sends back as sort keys.
			query.append(" SELECT sm.sitename AS 'site_name',im.hostname AS 'host_name',im.ipaddress AS 'ip_address', ");
			query.append(" CONCAT( ");
			// The status column joins two HTML image tags: a data-collection icon and an up or
			// down dot, with translated titles. In Java, \\' puts \' inside the SQL literal, which
			// yields a quoted attribute in the HTML. Collection types other than 0, 1, 2, 3, 4, 6
			// and 10 get the "unknown" icon.
			query.append(" CASE WHEN im.DatacollectionType=0 THEN '<img src=\\'SNMP.bmp\\' title=\\'"+i18n.tr("SNMP")+"\\'/>' ");
			query.append(" WHEN im.DatacollectionType=1 THEN  (CASE WHEN im.ISVPNClient=1 THEN '<img src=\\'Agent.jpg\\' title=\\'"+i18n.tr("Agent")+"\\' />' ELSE '<img src=\\'WMI.bmp\\' title=\\'"+i18n.tr("WMI")+"\\'/>' END) ");
			query.append(" WHEN im.DatacollectionType=2 THEN '<img src=\\'Wbem.bmp\\' title=\\'"+i18n.tr("WBEM")+"\\' />' ");
			query.append(" WHEN im.DatacollectionType=3 THEN '<img src=\\'solaris.bmp\\' title=\\'"+i18n.tr("Solaris")+"\\' />' ");
			query.append(" WHEN im.DatacollectionType=4 THEN (CASE WHEN im.ISVPNClient=1 THEN '<img src=\\'Agent.jpg\\' title=\\'"+i18n.tr("Agent")+"\\' />' ELSE '<img src=\\'ssh.bmp\\' title=\\'"+i18n.tr("SSH")+"\\'/>' END) ");
			query.append(" WHEN im.DatacollectionType=6 THEN '<img src=\\'mobile_datacollection.png\\' title=\\'"+i18n.tr("Smart Phone")+"\\'/>' ");
			query.append(" WHEN im.DatacollectionType=10 THEN '<img src=\\'cli.png\\' title=\\'"+i18n.tr("CLI")+"\\' />' ");
			query.append(" ELSE '<img src=\\'notavailable.gif\\' title=\\'"+i18n.tr("Unknown Data Colection Type")+"\\'/>' ");
			query.append(" END ");
			query.append(" ,'  ', ");
			query.append(" CASE WHEN im.systemstatus=1 THEN '<img src=\\'green_dot.gif\\' title=\\'"+i18n.tr("Device is currently up")+"\\'/>'");
			query.append(" ELSE '<img src=\\'red_dot.gif\\' title=\\'"+i18n.tr("Device is currently down")+"\\'/>' END ) AS 'system_status',");
			query.append(" dcm.devicecategoryname AS 'category_name',im.domainname AS 'domain_name',im.ostype AS 'os_name',lvm.oupath AS 'organization_unit', ");
			// Shows the full name of the first active (status 0) asset assignment for the system,
			// or "--" when there is none.
			query.append(" IFNULL((SELECT FullName FROM usermgmt_master WHERE userid = (SELECT userid FROM assetmaster WHERE im.systemid = assetmaster.systemid AND im.siteid = assetmaster.siteid AND assetmaster.status = 0 LIMIT 1)),'--') AS 'allocated_user', ");
			// Composite key with the parts site ID, site name, system ID and host name, joined by
			// '|--|' so the UI can split them.
			query.append(" CONCAT(im.siteid,'|--|',sm.sitename,'|--|',im.systemid,'|--|',im.hostname) AS 'siteid_sitename_systemid_hostname' ");
			query.append(" FROM inventorymaster im ");
			// The role-based join keeps only systems mapped to this user with custompoller 2 under
			// the chosen root.
			query.append(" INNER JOIN bsmrolebasedsystem_info brsi ON brsi.siteID=im.siteID AND brsi.systemID=im.systemID AND brsi.userID="+loggedUserID+" AND brsi.custompoller = 2 AND brsi.rootid = "+rootID+" ");
			query.append(" INNER JOIN locationviewdetails lvd ON lvd.siteid=im.siteid AND lvd.systemid=im.systemid ");
			query.append(" INNER JOIN locationviewmaster lvm ON lvm.locationid=lvd.locationid ");
			query.append(" INNER JOIN devicecategorymaster dcm ON dcm.devicecategoryid=im.devicecategoryid ");
			query.append(" INNER JOIN sitemaster sm ON im.siteid=sm.siteid ");
			// Only managed nodes are listed, and collection type 11 is excluded. Site IDs pass
			// through toQuotedList. lvd.type 0 with the same rootid ties each system to a location
			// in the same OU tree as the role-based join.
			query.append(" WHERE  im.managenode=1 AND im.datacollectiontype!=11  AND im.siteid in ("+toQuotedList(siteID)+") AND lvd.type=0 AND lvd.rootid="+rootID);
			// Each optional filter is skipped when empty, "All" or "'All'". Only a real selection
			// adds a quoted IN list.
			if(request.getParameter("deviceID")!=null && request.getParameter("deviceID").trim().length()>0 && !request.getParameter("deviceID").equalsIgnoreCase("All") && !request.getParameter("deviceID").equalsIgnoreCase("'All'")){
				deviceID=request.getParameter("deviceID");
				query.append(" AND dcm.devicecategoryid IN( ").append(toQuotedList(deviceID)).append(" ) ");
			}
			// The ADDM configuration wizard, with "All" selected, is still limited to a fixed set
			// of device categories. The hostSearchDevice combo box offers the same set.
			if(request.getParameter("deviceID")!=null && (request.getParameter("deviceID").equalsIgnoreCase("All") || request.getParameter("deviceID").equalsIgnoreCase("'All'")) && requestFrom.equals("addmConfigWizard")){
				query.append(" AND dcm.devicecategoryid IN( ").append("1,4,6,21,22,28,29").append(" ) ");
			}
			if(request.getParameter("domainName")!=null && request.getParameter("domainName").trim().length()>0 && !request.getParameter("domainName").equalsIgnoreCase("All") && !request.getParameter("domainName").equalsIgnoreCase("'All'")){
				domainName=request.getParameter("domainName");
				query.append(" AND im.domainname IN( ").append(toQuotedList(domainName)).append(" ) ");
			}
			if(request.getParameter("osType")!=null && request.getParameter("osType").trim().length()>0 && !request.getParameter("osType").equalsIgnoreCase("All") && !request.getParameter("osType").equalsIgnoreCase("'All'")){
				osType=request.getParameter("osType");
				query.append(" AND im.ostype IN( ").append(toQuotedList(osType)).append(" ) ");
			}
			if(request.getParameter("baseLine")!=null && request.getParameter("baseLine").trim().length()>0 && !request.getParameter("baseLine").equalsIgnoreCase("All") && !request.getParameter("baseLine").equalsIgnoreCase("'All'")){
				baseLine=request.getParameter("baseLine");
				// sappUtil returns a condition fragment for the chosen baseline, which is wrapped
				// in parentheses and ANDed in.
				query.append(" AND ( ").append(sappUtil.getBaseLineSystemIDs(siteID,baseLine,telantName)).append(" ) ");
			}
			if(request.getParameter("locationID")!=null && request.getParameter("locationID").trim().length()>0 && !request.getParameter("locationID").equalsIgnoreCase("All") && !request.getParameter("locationID").equalsIgnoreCase("'All'")){
				locationID=request.getParameter("locationID");
				// A selected location also matches every location beneath it, through the
				// sub-location IDs from itam.
				query.append(" AND lvd.locationid IN( ").append(itam.getSubLocationIDs(locationID,telantName).toString()).append(" ) ");
			}
			if(request.getParameter("hostOrIPAddress")!=null && !request.getParameter("hostOrIPAddress").trim().equalsIgnoreCase("")){
				// escape the search text before putting it into the LIKE literal
				String hostOrIPAddress=request.getParameter("hostOrIPAddress").trim().replace("\\","\\\\").replace("'","''");
				query.append(" AND ( im.hostname LIKE '%").append(hostOrIPAddress).append("%' OR im.ipaddress LIKE '%").append(hostOrIPAddress).append("%' ) ");
			}
			// Only validated values reach this clause: a single-word column or the INET_ATON
			// expression, plus asc or desc.
			query.append(" ORDER BY ").append(sortBy).append(" ").append(direction);
			// The builder itself is passed; sappUtil runs it and returns an ExtJS grid JSON
			// object.
			json=sappUtil.getExtJSGridJSONObject(query,i18n,telantName);
		}catch (Exception e) {
			logger.error("Exception In SapphireService.java (getHostSearchJSONData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return json;
	}
	
	// Checks that the given name is a plain column name or alias.
	private static boolean isColumnName(String name) {
		// \w+ allows only letters, digits and underscores, at least one. "ip_address" passes,
		// while "a,b" and "name desc" fail. Surrounding spaces are tolerated by the trim.
		return name!=null && name.trim().matches("\\w+");
	}
	
	// Returns asc or desc for the given direction, or the default one.
	private static String toSortDirection(String dir,String defaultDirection) {
		// The comparison is trimmed and case-insensitive, and the trimmed original is returned, so
		// " DESC " gives "DESC".
		if(dir!=null && (dir.trim().equalsIgnoreCase("asc") || dir.trim().equalsIgnoreCase("desc"))){
			return dir.trim();
		}
		return defaultDirection;
	}
	
	// Turns a comma separated list (values optionally in single quotes) into a list of quoted SQL literals.
	private static String toQuotedList(String values) {
		// Example trace: "a,'b,c',d" yields the items a, b,c and d, and then "'a','b,c','d'". A
		// null input throws, and an empty input yields one empty item, "''".
		List<String> items=new ArrayList<String>();
		StringBuilder item=new StringBuilder();
		boolean quoted=false;
		for(int i=0;i<values.length();i++){
			char c=values.charAt(i);
			if(quoted){
				// Inside quotes, a backslash takes the next character literally. A backslash at
				// the very end has no next character and is kept as is.
				if(c=='\\' && i+1<values.length()){
					item.append(values.charAt(++i));
				}else if(c=='\'' && i+1<values.length() && values.charAt(i+1)=='\''){
					item.append(c);
					i++;
				}else if(c=='\''){
					quoted=false;
				}else{
					item.append(c);
				}
			}else if(c=='\''){
				quoted=true;
			}else if(c==','){
				items.add(item.toString().trim());
				item.setLength(0);
			}else{
				item.append(c);
			}
		}
		// The last item has no trailing comma, so it is added after the loop. This is why even an
		// empty input produces one item.
		items.add(item.toString().trim());
		StringBuilder list=new StringBuilder();
		for(String value:items){
			if(list.length()>0){
				list.append(",");
			}
			// The output is escaped again for SQL: backslashes and quotes are doubled, so the item
			// x'y is written as 'x''y'.
			list.append("'").append(value.replace("\\","\\\\").replace("'","''")).append("'");
		}
		return list.toString();
	}
	
	/**
	 * Method getExtJSComboBoxJSONData
	 * This method is to fetch data to pass on
	 * multiple combo boxes spread across UI.
	 * @param comboBoxName returns data and name of combo box.
	 * @param session
     * @param i18n
     * @param request
	 */
	public JSONObject getExtJSComboBoxJSONData(String siteID,String comboBoxName,HttpSession session,I18n i18n,HttpServletRequest request){
		
		// An empty JSON object is returned when the name matches no case or an error occurs.
		JSONObject jsonData=new JSONObject();
		try{
			String telantName=(String)session.getAttribute("TELANTNAME");
			StringBuilder queryToExecute=new StringBuilder();
			List<Object> dataRecord=new ArrayList<Object>();
			// Only dashBoard_RefreshInterval sets this, which adds a "--Choose--" placeholder row
			// to its store.
			boolean defaultValue=false;
			String defaultName="--"+i18n.tr("Choose")+"--";
			boolean isAdvanceSearch=false;
			String requestFrom="";
			
			// A name that matches no case leaves the builder empty, so no query runs. A null name
			// makes the switch throw, and the catch handles it.
			switch(comboBoxName){
				case "nodeSelectionCriteria":
					// Fixed codes with labels. ORDER BY 2 sorts the union by label, not by code.
					queryToExecute.append("SELECT '1','All' UNION SELECT '2','Domain' UNION SELECT '5','Node Level'  UNION SELECT '6','Device Category' UNION SELECT '3','Organization Unit'  UNION SELECT '4','Operating System' ORDER BY 2 ");
					break;
				case "hostSearchDevice":
					if(request.getParameter("requestFrom")!=null){
						requestFrom=request.getParameter("requestFrom");
					}
					switch(requestFrom){
						case "addmConfigWizard":
							// Binds the same fixed category set that the host search uses for the
							// ADDM wizard. FIND_IN_SET checks each category ID against it.
							queryToExecute.append("SELECT 'All','All' UNION (SELECT DeviceCategoryID,DeviceCategoryName FROM devicecategorymaster where find_in_set(DeviceCategoryID, ? ) GROUP BY DeviceCategoryName)");
							dataRecord.add("1,4,6,21,22,28,29");
							break;
						default:
							queryToExecute.append("SELECT 'All','All' UNION (SELECT DeviceCategoryID,DeviceCategoryName FROM devicecategorymaster GROUP BY DeviceCategoryName)");
							break;
					}
					break;
				case "hostSearchDomain":
					// The siteID comma list is bound as one value, and FIND_IN_SET matches each
					// row's site against it.
					dataRecord.add(siteID);
					queryToExecute.append("SELECT 'All','All' UNION (SELECT DomainName,DomainName FROM inventorymaster WHERE FIND_IN_SET(siteid,?) AND ManageNode=1 GROUP BY DomainName)");
					break;
				case "hostSearchOS":
					dataRecord.add(siteID);
					queryToExecute.append("SELECT 'All','All' UNION (SELECT OSType,OSType FROM inventorymaster WHERE FIND_IN_SET(siteID,?) AND OSType IS NOT NULL AND ManageNode=1 AND ostype <> '' GROUP BY OSType)");
					break;
				case "hostSearchBaseLine":
					queryToExecute.append("SELECT 'All','All' UNION (SELECT RuleID,RuleName FROM itbaselinerulesmaster GROUP By RuleName)");
					break;
				case "hostSearchOU":
					int rootID=2;
					dataRecord.clear();
					// The default root is 2. When both ouTreeID and ouTreeIDProxy are present, the
					// proxy value wins because it is read second.
					if(request.getParameter("ouTreeID")!=null){
						rootID=NumberUtils.toInt(request.getParameter("ouTreeID"));
					}
					if(request.getParameter("ouTreeIDProxy")!=null){
						rootID=NumberUtils.toInt(request.getParameter("ouTreeIDProxy"));
					}
					// The mere presence of isAdvanceSearch, with any value, turns on advanced
					// mode.
					if(request.getParameter("isAdvanceSearch")!=null){
						isAdvanceSearch=true;
					}
					if(isAdvanceSearch){
						// Advanced mode binds the root three times. The root location is excluded
						// from the first part and returned again under the key 'All', so it acts
						// as the "All" option. Normal mode binds it twice and keeps the root's own
						// ID.
						dataRecord.add(rootID);
						dataRecord.add(rootID);
						dataRecord.add(rootID);
						queryToExecute.append("SELECT locationid,oupath FROM(SELECT lvm.locationid,lvm.oupath FROM locationviewmaster lvm  INNER JOIN locationviewdetails lvd ON lvm.locationid=lvd.locationid  INNER JOIN inventorymaster im ON im.siteid=lvd.siteid AND im.systemid=lvd.systemid  WHERE lvd.type=0 AND lvd.rootid=? AND im.managenode=1 AND lvd.locationid!=?  UNION SELECT 'All',lvm.oupath FROM locationviewmaster lvm  WHERE lvm.locationid=?)t GROUP BY t.locationid ORDER BY t.oupath ");
					}else{
						dataRecord.add(rootID);
						dataRecord.add(rootID);
						queryToExecute.append("SELECT locationid,oupath FROM(SELECT lvm.locationid,lvm.oupath FROM locationviewmaster lvm  INNER JOIN locationviewdetails lvd ON lvm.locationid=lvd.locationid  INNER JOIN inventorymaster im ON im.siteid=lvd.siteid AND im.systemid=lvd.systemid  WHERE lvd.type=0 AND lvd.rootid=? AND im.managenode=1  UNION SELECT lvm.locationid,lvm.oupath FROM locationviewmaster lvm  WHERE lvm.locationid=?)t GROUP BY t.locationid ORDER BY t.oupath ");
					}					
					break;
				case "hostSearchOUTree":
					dataRecord.clear();
					// Lists top-level locations (locationparent 1). Only requestFrom "compliance"
					// narrows them to the ouTreeID root; any other value lists them all.
					queryToExecute.append("SELECT locationid,locationname FROM locationviewmaster WHERE locationparent=1 ");					
					if(request.getParameter("requestFrom")!=null){
						requestFrom=request.getParameter("requestFrom");
						switch(requestFrom){
							case "compliance":
								queryToExecute.append(" AND rootID=? ");
								dataRecord.add(request.getParameter("ouTreeID"));
								break;
						}
					}
					queryToExecute.append(" ORDER BY locationid ");
					break;
				case "domain_Name_List":
					dataRecord.add(siteID);
					// Keys take the form "siteID$domain". When siteID is longer than one
					// character, as with "1,2", labels are prefixed with the site name, giving
					// "Site-->domain".
					queryToExecute.append("SELECT DISTINCT CONCAT(im.siteID,'$',im.domainName),");
					if(siteID.length()>1){
						queryToExecute.append(" CONCAT(site.sitename,'-->',im.domainName) ");
					}else{
						queryToExecute.append(" im.domainName ");
					}
					queryToExecute.append(" FROM sitemaster site INNER JOIN inventorymaster im ON site.siteID=im.siteID WHERE FIND_IN_SET(im.SiteID,?) AND im.managenode=1 AND im.domainname!='' AND im.domainname IS NOT NULL");
					break;
				case "operating_System_Name_List":
					dataRecord.add(siteID);
					queryToExecute.append("SELECT DISTINCT CONCAT(im.siteID,'$',im.ostype),");
					if(siteID.length()>1){
						queryToExecute.append(" CONCAT(site.sitename,'-->',im.ostype) ");
					}else{
						queryToExecute.append(" im.ostype ");
					}
					queryToExecute.append(" FROM sitemaster site INNER JOIN inventorymaster im ON site.siteID=im.siteID WHERE FIND_IN_SET(im.SiteID,?) AND im.managenode=1 AND im.ostype!='' AND im.ostype IS NOT NULL");
					break;
				case "baseline_Compliance_Nodes":
					queryToExecute.append("SELECT RuleID,RuleName FROM itbaselinerulesmaster ORDER BY 2");
					break;
				// Values are in seconds, paired with minute labels, so '60' is shown as "1
				// Minute".
				case "dashBoard_RefreshInterval":
					defaultValue=true;
					defaultName="--"+i18n.tr("Choose")+"--";
					queryToExecute.append("SELECT '60','1 Minute' UNION SELECT '180','3 Minutes' UNION SELECT '300','5 Minutes' UNION SELECT '600','10 Minutes' UNION SELECT '900','15 Minutes' UNION SELECT '1800','30 Minutes'");
					break;
				case "ComAgreementColLookup":
				// The paired case labels share one list. Custom fields get keys of config_id plus
				// "_C", so they cannot clash with the numeric built-in keys. field_type selects
				// which grid's custom fields are added.
				case "InvComAgreementColLookup":
					queryToExecute.append("SELECT '2','Business Unit' UNION SELECT '3','Manufacturer' UNION SELECT '4','Customer Name' UNION SELECT '5','Customer Number' ");
					queryToExecute.append("UNION SELECT '6','Owner' UNION SELECT '7','Agreement Type' UNION SELECT '8','Agreement Status' UNION SELECT '9','Agreement Start Date' ");
					queryToExecute.append("UNION SELECT '10','Agreement End Date' UNION SELECT '11','Country Of Agreement' UNION SELECT '12','Country Of Usage' ");
					queryToExecute.append("UNION SELECT CONCAT(config_id,'_C'),field_name FROM compliance_customfield_config WHERE field_type=9 ORDER BY 2 ");
					break;
				case "ComPurchaseColLookup":
					queryToExecute.append("SELECT '2','PO Number' UNION SELECT '3','Invoice Number' UNION SELECT '4','Reseller' UNION SELECT '5','Purchase Date' ");
					queryToExecute.append("UNION SELECT '6','Invoice Date' UNION SELECT '7','Total Cost' UNION SELECT '8','Currency Code' UNION SELECT '9','Cost in System Currency' ");
					queryToExecute.append("UNION SELECT CONCAT(config_id,'_C'),field_name FROM compliance_customfield_config WHERE field_type=10 ORDER BY 2 ");
					break;
				case "ComSoftwareLicenseColLookup":
				case "InvComSoftwareLicenseColLookup":
					queryToExecute.append("SELECT '2','Business Unit' UNION SELECT '3','Product Type' UNION SELECT '4','Manufacturer' UNION SELECT '5','Product' ");
					queryToExecute.append("UNION SELECT '6','Edition' UNION SELECT '7','Version' UNION SELECT '8','Product Key' UNION SELECT '9','Product SKU' ");
					queryToExecute.append("UNION SELECT '10','License Metric' UNION SELECT '11','License Model' UNION SELECT '12','License Source' UNION SELECT '13','Country of Usage' ");
					queryToExecute.append("UNION SELECT '14','Environment' UNION SELECT '15','Agreement Name' UNION SELECT '16','License Start Date' UNION SELECT '17','License End Date' ");
					queryToExecute.append("UNION SELECT '18','License Quantity' UNION SELECT '19','Maintenance Start Date' UNION SELECT '20','Maintenance End Date' UNION SELECT '21','Maintenance Quantity' ");
					queryToExecute.append("UNION SELECT '22','Purchased Cost' UNION SELECT '23','Currency Code' UNION SELECT '24','Cost in System Currency' UNION SELECT '25','Reconciliation Rule' ");
					queryToExecute.append("UNION SELECT '26','Base License' UNION SELECT '27','Purchase Order(s)' ");
					queryToExecute.append("UNION SELECT CONCAT(config_id,'_C'),field_name FROM compliance_customfield_config WHERE field_type=11 ORDER BY 2 ");
					break;
				case "InvComSupportedLicenseColLookup":
					queryToExecute.append("SELECT '2','Product Type' UNION SELECT '3','Version' UNION SELECT '4','Edition' UNION SELECT '5','Business Unit' ");
					queryToExecute.append("UNION SELECT '6','Compliance Position' UNION SELECT '7','License Metric' UNION SELECT '8','License Source' UNION SELECT '9','Reconciled Nodes' ");
					queryToExecute.append("UNION SELECT '10','Purchased Qty' UNION SELECT '11','Used Qty' UNION SELECT '12','Available Qty' UNION SELECT '13','Purchased Cost' ");
					queryToExecute.append("UNION SELECT '14','Overspent' UNION SELECT '15','Shortfall' UNION SELECT '16','License Name' ORDER BY 2 ");
					break;
				case "auditLogFilter":
					if(request.getParameter("requestFrom")!=null){
						requestFrom=request.getParameter("requestFrom");
					}
					// A Site Name column is offered only when Sapphire.isServer is set and the
					// caller is not one of the listed screens. Each optional fragment ends in
					// UNION so the fixed tail completes the query.
					if(Sapphire.isServer && !requestFrom.equalsIgnoreCase("compliance") && !requestFrom.equalsIgnoreCase("NormalizationSettings") && !requestFrom.equalsIgnoreCase("adandLdapIntegration") && !requestFrom.equalsIgnoreCase("globalsettings")&& !requestFrom.equalsIgnoreCase("securitysettings")&& !requestFrom.equalsIgnoreCase("remoteControl")){
						queryToExecute.append("SELECT 'site_name','Site Name' UNION ");
					}
					// nodeOperation gets host name and comment columns, and genericEncryption gets
					// configuration name and comment. bsmservices gets no name column, and every
					// other caller gets configuration name.
					if(requestFrom.equalsIgnoreCase("nodeOperation")){
						queryToExecute.append("SELECT 'config_name','Host Name' UNION SELECT 'user_comment','Comment' UNION ");
					}else if(requestFrom.equalsIgnoreCase("genericEncryption")){
						queryToExecute.append("SELECT 'config_name','Configuration Name' UNION SELECT 'user_comment','Comment' UNION ");
					}else if(!requestFrom.equalsIgnoreCase("bsmservices")){
						queryToExecute.append("SELECT 'config_name','Configuration Name' UNION ");
					}
					
					queryToExecute.append("SELECT 'nature_of_change','Change' UNION SELECT 'config_param','Parameter' UNION SELECT 'old_value','Old' ");
					queryToExecute.append("UNION SELECT 'new_value','New' UNION SELECT 'user','By' UNION SELECT 'time_period','At' ORDER BY 2 ");
					
					break;
			}
			if(queryToExecute.length()>0){
				// Every case ends here. The bind list must hold one value per "?" in the chosen
				// query, in order.
				jsonData=sappUtil.get_Combo_Store_Data(queryToExecute.toString(),dataRecord,i18n,defaultValue,defaultName,2,telantName);
			}
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getExtJSComboBoxJSONData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return jsonData;
		
	}
	
	/**
	 * Method getAuditLogJSONData
	 * This method is to get Audit log for particular event.
	 * Here some filters are added such as sort field name, Direction,
	 * Start Limit,Page Size,filter field name and text to filter.
	 * Depending upon the request from source field, We can have user
	 * defined request as well as system defined called Audit logs on 
	 * GUI front end.
	 * @param request  HttpServletRequest object
	 * @param session  HttpSession object
	 */
	public JSONObject getAuditLogJSONData(HttpServletRequest request,HttpSession session){
		// An empty JSON object is returned when anything fails.
		JSONObject jsonData=new JSONObject();
		try{
			String telantName=(String)session.getAttribute("TELANTNAME");
			StringBuilder grid_Query=new StringBuilder();
			StringBuilder excel_Query=new StringBuilder();
			List<Object> dataRecord=new ArrayList<Object>();
			// "0" for either ID means no filter was given.
			String reference_ID="0";
			String details_ID="0";			
			String direction="";
			String orderBy="";
			String filterID ="";
			String filterText ="";
			String requestFrom="";
			String grid_Query_Order_By_And_Limit="";
			String excel_Query_Order_By_And_Limit="";
			String siteNameQuery="";
			String siteNameExcelColumn="";
			
			// The translator is picked by the session's language code from Sapphire.LANGUAGE_MAP.
			I18n i18n =(I18n)Sapphire.LANGUAGE_MAP.get((String)session.getAttribute("LANGUAGE_UNICODE"));
			int start=0;
			// Paging defaults are offset 0 and 15 rows.
			int limit=15;
			int loggedUserID=0;
			int rootID=0;
			boolean joinRoleBase=false;
			
			// By default the newest entries come first.
			orderBy="time_period";
			direction="desc";		
			
			if(request.getParameter("reference_ID")!=null){
				reference_ID=request.getParameter("reference_ID");
				// Some reference IDs are widened to a pair, so "49" becomes "49,53".
				reference_ID=checkReferenceId(reference_ID);
			}
			
			// The user's MySQL time zone name is used to convert stored timestamps for display.
			String mysqlEquiUserTimeZone=(String)session.getAttribute("MYSQL_USER_TIMEZONE");
			
			if(request.getParameter("requestFrom")!=null){
				requestFrom=request.getParameter("requestFrom");
			}
			
			String siteID=request.getParameter("siteID");
			
			if(request.getParameter("details_ID")!=null){
				// For the 49/53 pair, a non-"0" details ID is replaced by the thresholds that
				// belong to that rule. For other references it is used as given.
				if(reference_ID.equals("49,53")){
					details_ID=request.getParameter("details_ID");
					if(!details_ID.equals("0")){
						details_ID = sapphire1.getThresholdByRuleID(details_ID,siteID,telantName);	
					}					
				}else{
					details_ID=request.getParameter("details_ID");
				}
			}
			
			// The site ID is normalised through sapphire1.validateSiteId before it is used in
			// either query.
			siteID=sapphire1.validateSiteId(session,siteID);
			if(request.getParameter("sort")!=null && isColumnName(request.getParameter("sort"))){
				orderBy=request.getParameter("sort");
			}
			if(request.getParameter("dir")!=null){
				direction=toSortDirection(request.getParameter("dir"),direction);
			}
			// Bad start or limit text becomes 0. A limit of 0 returns no rows.
			if(request.getParameter("start")!=null){
				start=NumberUtils.toInt(request.getParameter("start"));
			}
			if(request.getParameter("limit")!=null){
				limit=NumberUtils.toInt(request.getParameter("limit"));
			}			
			loggedUserID=NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID"));
			// The role-based join is used only when joinRoleBase is exactly "yes", in any case.
			if(request.getParameter("joinRoleBase")!=null && request.getParameter("joinRoleBase").equalsIgnoreCase("yes")){
				joinRoleBase=true;
			}
			if(request.getParameter("rootID")!=null){
				rootID=NumberUtils.toInt(request.getParameter("rootID"));
			}
			// These screens always read the default site "1". For other callers on a server
			// install, the Excel export gets a leading Site Name column.
			switch(requestFrom){
				case "compliance":
				case "genericEncryption":
				case "adandLdapIntegration":
				case "NormalizationSettings":
					siteID="1"; //we need to get data only for default site.
					break;		
				default:
					if(Sapphire.isServer){
						siteNameQuery=" site.sitename as site_name, ";
						siteNameExcelColumn=i18n.tr("Site Name")+",";
					}
					break;
			}
			
			 // The grid query is paged with LIMIT start,limit. The Excel query keeps the same
			 // order but returns every row.
			 grid_Query_Order_By_And_Limit=" ORDER BY "+orderBy+" "+direction+" LIMIT "+start+","+limit+" ";
			 excel_Query_Order_By_And_Limit=" ORDER BY "+orderBy+" "+direction;
				
			// SQL_CALC_FOUND_ROWS asks MySQL to keep the unpaged row count for FOUND_ROWS(), so a
			// grid can show the total beside one page.
			grid_Query.append(" SELECT SQL_CALC_FOUND_ROWS * FROM (SELECT ");
			
			if(requestFrom.equalsIgnoreCase("nodeOperation")){
				grid_Query.append(" im.hostname AS `config_name`,im.ipaddress AS `ip_address`, ");
			}else{
				grid_Query.append(" alcd.profile_name AS `config_name`, ");
			}	
			
			// Change codes 1 to 7 become coloured, translated HTML labels. Any other code shows an
			// empty string.
			grid_Query.append(" IF(alcd.nature_of_change=1,'<font color=\\'green\\'>").append(i18n.tr("Added")).append("</font>',IF(alcd.nature_of_change=2,'<font color=\\'blue\\'>").append(i18n.tr("Updated")).append("</font>',IF(alcd.nature_of_change=3,'<font color=\\'red\\'>").append(i18n.tr("Deleted")).append("</font>',IF(alcd.nature_of_change=4,'<font color=\\'green\\'>").append(i18n.tr("Enabled")).append("</font>',IF(alcd.nature_of_change=5,'<font color=\\'brown\\'>").append(i18n.tr("Disabled")).append("</font>',IF(alcd.nature_of_change=6,'<font color=\\'green\\'>").append(i18n.tr("Activated")).append("</font>',IF(alcd.nature_of_change=7,'<font color=\\'brown\\'>").append(i18n.tr("Deactivated")).append("</font>',''))))))) AS `nature_of_change`, ");

			grid_Query.append(" IF(alcd.configuration_parameter='','--',alcd.configuration_parameter) AS `config_param`, ");
			grid_Query.append(" CASE WHEN alcd.is_date_field=0 THEN IF(alcd.old_value='','--',alcd.old_value) ");
			// Date fields are converted from the server's global time zone to the user's zone.
			// Each "?" here and in the time_period column takes the user zone, which is why three
			// time-zone binds come first.
			grid_Query.append(" ELSE IF(alcd.old_value='','--',IFNULL(DATE_FORMAT(convert_tz(alcd.old_value,@@global.time_zone,?),'%Y-%m-%d %H:%i:%s'),'--')) END AS `old_value`, ");
			grid_Query.append(" CASE WHEN alcd.is_date_field=0 THEN IF(alcd.new_value='','--',alcd.new_value) ");
			grid_Query.append(" ELSE IF(alcd.new_value='','--',IFNULL(DATE_FORMAT(convert_tz(alcd.new_value,@@global.time_zone,?),'%Y-%m-%d %H:%i:%s'),'--')) END AS `new_value`, "); 
			grid_Query.append(" ud.username AS `user`, ");		
			grid_Query.append(" IFNULL(DATE_FORMAT(convert_tz(alcd.time_period,@@global.time_zone,?),'%Y-%m-%d %H:%i:%s'),'--') AS `time_period`,site.sitename AS `site_name` ");
			
			if(requestFrom.equalsIgnoreCase("nodeOperation") || requestFrom.equalsIgnoreCase("genericEncryption")){
				grid_Query.append(" ,IF(alcd.user_comment='','--',alcd.user_comment) AS `user_comment` ");
			}
			
			grid_Query.append(" FROM auditlog_config_detail alcd ");
			grid_Query.append(" INNER JOIN sitemaster site ON alcd.siteid=site.siteid ");
			grid_Query.append(" INNER JOIN userdetails ud ON alcd.actions_performed_by=ud.userid ");
			
			if(requestFrom.equalsIgnoreCase("nodeOperation")){
				grid_Query.append(" INNER JOIN inventorymaster im ON im.siteID=alcd.siteID AND im.systemID=alcd.details_id ");
				if(joinRoleBase){
					grid_Query.append(" INNER JOIN bsmrolebasedsystem_info brsi ON im.siteid=brsi.siteid AND im.systemid=brsi.systemid ");
				}
			}
			
			// One placeholder per reference ID, matching the split values added to dataRecord
			// below. The site list is then matched with FIND_IN_SET.
			grid_Query.append(" WHERE alcd.reference_id in (").append(sapphire1.getQuestionMarks(reference_ID)).append(") AND FIND_IN_SET(alcd.siteID,?) ");
			
			// The Excel query mirrors the grid query with values written inline instead of bound,
			// because only its text is stored in the session for a later export.
			excel_Query.append(" SELECT * FROM (SELECT ").append(siteNameQuery);	
			if(requestFrom.equalsIgnoreCase("nodeOperation")){
				excel_Query.append(" im.hostname AS `config_name`, ");
			}else{
				excel_Query.append(" alcd.profile_name AS `config_name`, ");
			}
			
			excel_Query.append(" IF(alcd.nature_of_change=1,'").append(i18n.tr("Added")).append("',IF(alcd.nature_of_change=2,'").append(i18n.tr("Updated")).append("',IF(alcd.nature_of_change=3,'").append(i18n.tr("Deleted")).append("',IF(alcd.nature_of_change=4,'").append(i18n.tr("Enabled")).append("',IF(alcd.nature_of_change=5,'").append(i18n.tr("Disabled")).append("',IF(alcd.nature_of_change=6,'").append(i18n.tr("Activated")).append("',IF(alcd.nature_of_change=7,'").append(i18n.tr("Deactivated")).append("',''))))))) AS `nature_of_change`, ");	
			excel_Query.append(" IF(alcd.configuration_parameter='','--',alcd.configuration_parameter) AS `config_param`, ");
			excel_Query.append(" CASE WHEN alcd.is_date_field=0 THEN IF(alcd.old_value='','--',alcd.old_value) ");
			excel_Query.append(" ELSE IF(alcd.old_value='','--',IFNULL(DATE_FORMAT(convert_tz(alcd.old_value,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--')) END AS `old_value`, ");
			excel_Query.append(" CASE WHEN alcd.is_date_field=0 THEN IF(alcd.new_value='','--',alcd.new_value) ");
			excel_Query.append(" ELSE IF(alcd.new_value='','--',IFNULL(DATE_FORMAT(convert_tz(alcd.new_value,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--')) END AS `new_value`, ");			
			
			if(requestFrom.equalsIgnoreCase("nodeOperation") || requestFrom.equalsIgnoreCase("genericEncryption")){
				excel_Query.append(" IF(alcd.user_comment='','--',alcd.user_comment) AS `user_comment`, ");
			}			
			
			excel_Query.append(" ud.username AS `user`, ");
			excel_Query.append(" IFNULL(DATE_FORMAT(convert_tz(alcd.time_period,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') AS `time_period` ");	
			
			excel_Query.append(" FROM auditlog_config_detail alcd ");
			excel_Query.append(" INNER JOIN sitemaster site ON alcd.siteid=site.siteid ");
			excel_Query.append(" INNER JOIN userdetails ud ON alcd.actions_performed_by=ud.userid ");
			
			if(requestFrom.equalsIgnoreCase("nodeOperation")){
				excel_Query.append(" INNER JOIN inventorymaster im ON im.siteID=alcd.siteID AND im.systemID=alcd.details_id ");
				if(joinRoleBase){
					excel_Query.append(" INNER JOIN bsmrolebasedsystem_info brsi ON im.siteid=brsi.siteid AND im.systemid=brsi.systemid ");
				}
			}
			
			excel_Query.append(" WHERE alcd.reference_id in(").append(reference_ID).append(") AND alcd.siteID IN(").append(siteID).append(") ");
			
			// The bind order must follow the placeholder order in the grid query: three time
			// zones, the reference IDs, the site list, then optional details IDs, role-based user
			// and root, and the filter pattern. Reference "49,53" with site "1" and details "0"
			// binds zone, zone, zone, "49", "53", "1".
			dataRecord.add(mysqlEquiUserTimeZone);
			dataRecord.add(mysqlEquiUserTimeZone);
			dataRecord.add(mysqlEquiUserTimeZone);
			String[] arr=reference_ID.split(",");
			dataRecord.addAll(Arrays.asList(arr));
			dataRecord.add(siteID);
			String[] detailsIdArray=details_ID.split(",");
			
			// Several details IDs get one placeholder each. A single non-"0" ID uses FIND_IN_SET,
			// and "0" adds no condition.
			if(detailsIdArray.length>1){
				grid_Query.append(" AND alcd.details_id in (").append(sapphire1.getQuestionMarks(details_ID)).append(") ");
				excel_Query.append(" AND alcd.details_id IN(").append(details_ID).append(") ");
				dataRecord.addAll(Arrays.asList(detailsIdArray));
			}else if(!details_ID.equals("0")){
				grid_Query.append(" AND FIND_IN_SET(alcd.details_id,?) ");
				excel_Query.append(" AND alcd.details_id IN(").append(details_ID).append(") ");
				dataRecord.add(details_ID);
			}
			
			//for role base condition
			if(requestFrom.equalsIgnoreCase("nodeOperation") && joinRoleBase){
				// The role-based condition applies only to node operations with the join enabled,
				// binding the logged user and the root.
				grid_Query.append(" AND brsi.custompoller = 2 AND brsi.userid=? AND brsi.rootid=? ");
				excel_Query.append(" AND brsi.custompoller = 2 AND brsi.userid=").append(loggedUserID).append(" AND brsi.rootid=").append(rootID).append(" ");
				dataRecord.add(loggedUserID);
				dataRecord.add(rootID);
			}
			// Wrapping both queries as derived table t lets the outer filter and ORDER BY use the
			// aliases, such as time_period.
			grid_Query.append(" )t ");
			excel_Query.append(" )t ");
			
			// Apply filter when there is any.
			if(request.getParameter("filterID")!=null && request.getParameter("filterText")!=null && isColumnName(request.getParameter("filterID"))){
				filterID=request.getParameter("filterID");
				filterText=request.getParameter("filterText").trim();		
				
				if(filterID.trim().length()>0 && filterText.trim().length()>0){
					dataRecord.add("%"+filterText+"%");
					grid_Query.append(" WHERE ").append(filterID).append(" LIKE ? ");
					excel_Query.append(" WHERE ").append(filterID).append(" LIKE  ").append("'%").append(filterText.replace("\\","\\\\").replace("'","''")).append("%'");
				}
			}		
			grid_Query.append(grid_Query_Order_By_And_Limit);
			excel_Query.append(excel_Query_Order_By_And_Limit);
			
			// this is for excel report
			if(session.getAttribute("AUDIT_LOG_CONFIG_DETAILS_COLUMN_NAMES")!=null){
				session.removeAttribute("AUDIT_LOG_CONFIG_DETAILS_COLUMN_NAMES");
			}
			
			// The header order follows the Excel select list: optional Site Name, name, Change,
			// Parameter, Old, New, optional Comment, By, At.
			StringBuilder excelColumnNames=new StringBuilder();
			excelColumnNames.append(siteNameExcelColumn); // Site Name if nessary
						
			if(requestFrom.equalsIgnoreCase("nodeOperation")){
				excelColumnNames.append(i18n.tr("Host Name")).append(",");
			}else{
				excelColumnNames.append(i18n.tr("Configuration Name")).append(",");
			}
			
			excelColumnNames.append(i18n.tr("Change")).append(",");
			excelColumnNames.append(i18n.tr("Parameter")).append(",");
			excelColumnNames.append(i18n.tr("Old")).append(",");
			excelColumnNames.append(i18n.tr("New")).append(",");
			
			if(requestFrom.equalsIgnoreCase("nodeOperation") || requestFrom.equalsIgnoreCase("genericEncryption")){
				excelColumnNames.append(i18n.tr("Comment")).append(",");
			}	
			
			excelColumnNames.append(i18n.tr("By")).append(",");
			excelColumnNames.append(i18n.tr("At"));
			session.setAttribute("AUDIT_LOG_CONFIG_DETAILS_COLUMN_NAMES",excelColumnNames.toString());
			
			if(session.getAttribute("AUDIT_LOG_CONFIG_DETAILS_QUERY")!=null){
				session.removeAttribute("AUDIT_LOG_CONFIG_DETAILS_QUERY");
			}
			// query kept in session for the excel export
			session.setAttribute("AUDIT_LOG_CONFIG_DETAILS_QUERY",excel_Query.toString());
			// Only the paged grid query runs now. The Excel text waits in the session.
			jsonData=sappUtil.getAuditLogListViewJsonData(grid_Query.toString(),dataRecord,i18n,telantName);
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getAuditLogJSONData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return jsonData;
	}
	
	// This is to make chnages to reference ID.
	private String checkReferenceId(String reference_ID) {
		// Expands a single reference ID into its pair: "30" becomes "30,31". Any other value is
		// returned unchanged.
		switch(reference_ID){
			case "49":
				return "49,53";
			case "30":
				return "30,31";
			default:
				return reference_ID;
		}
	}
	
	// Method getBsmAuditLogJSONData
	// This method is to get business service audit logs.
	public JSONObject getBsmAuditLogJSONData(HttpServletRequest request,HttpSession session){
		JSONObject jsonData=new JSONObject();
		try{
			String telantName=(String)session.getAttribute("TELANTNAME");
			StringBuilder grid_Query=new StringBuilder();
			StringBuilder excel_Query=new StringBuilder();
			List<Object> dataRecord=new ArrayList<Object>();
			String reference_ID="0";
			String details_ID="0";			
			String direction="";
			String orderBy="";
			String filterID ="";
			String filterText ="";
			String requestFrom="";
			String grid_Query_Order_By_And_Limit="";
			String excel_Query_Order_By_And_Limit="";
			String siteNameQuery="";
			String siteNameExcelColumn="";
			
			// The translator is looked up from the request's existing session by language code.
			I18n i18n =(I18n)Sapphire.LANGUAGE_MAP.get((String)request.getSession(false).getAttribute("LANGUAGE_UNICODE"));
			int start=0;
			int limit=15;
			int rootID=0;
			boolean joinRoleBase=false;
			
			orderBy="time_period";
			direction="desc";		
			
			// Unlike the configuration audit log, the reference ID is used as given, with no pair
			// expansion.
			if(request.getParameter("reference_ID")!=null){
				reference_ID=request.getParameter("reference_ID");
			}
			
			String mysqlEquiUserTimeZone=(String)session.getAttribute("MYSQL_USER_TIMEZONE");
			
			if(request.getParameter("requestFrom")!=null){
				requestFrom=request.getParameter("requestFrom");
			}
			
			String siteID=request.getParameter("siteID");
			
			if(request.getParameter("details_ID")!=null){
				details_ID=request.getParameter("details_ID");					
			}
			
			siteID=sapphire1.validateSiteId(session,siteID);
			if(request.getParameter("sort")!=null && isColumnName(request.getParameter("sort"))){
				orderBy=request.getParameter("sort");
			}
			if(request.getParameter("dir")!=null){
				direction=toSortDirection(request.getParameter("dir"),direction);
			}
			if(request.getParameter("start")!=null){
				start=NumberUtils.toInt(request.getParameter("start"));
			}
			if(request.getParameter("limit")!=null){
				limit=NumberUtils.toInt(request.getParameter("limit"));
			}			
			NumberUtils.toInt((String)session.getAttribute("LOGGEDUSERID"));
			if(request.getParameter("joinRoleBase")!=null && request.getParameter("joinRoleBase").equalsIgnoreCase("yes")){
				joinRoleBase=true;
			}
			if(request.getParameter("rootID")!=null){
				rootID=NumberUtils.toInt(request.getParameter("rootID"));
			}
			// These screens read only site "1". Here adandLdapIntegration is not in the list, so
			// it takes the default branch.
			switch(requestFrom){
				case "compliance":
				case "genericEncryption":
				case "NormalizationSettings":
					siteID="1"; //we need to get data only for default site.
					break;		
				default:
					if(Sapphire.isServer){
						siteNameQuery=" site.sitename as site_name, ";
						siteNameExcelColumn=i18n.tr("Site Name")+",";
					}
					break;
			}
			
			 grid_Query_Order_By_And_Limit=" ORDER BY "+orderBy+" "+direction+" LIMIT "+start+","+limit+" ";
			 excel_Query_Order_By_And_Limit=" ORDER BY "+orderBy+" "+direction;
				
			// config_name is always '--'. Time zones are written inline, so the bind list starts
			// with the reference IDs.
			grid_Query.append(" SELECT SQL_CALC_FOUND_ROWS * FROM (SELECT ");
			grid_Query.append(" '--' AS `config_name`, ");
			grid_Query.append(" IF(bsh.OperationType='','--',bsh.OperationType) AS `nature_of_change`, ");
			grid_Query.append(" IF(bsh.Parameter='','--',bsh.Parameter) AS `config_param`, ");
			grid_Query.append(" IF(bsh.OldValue='','--',bsh.OldValue) AS `old_value`, ");
			grid_Query.append(" IF(bsh.NewValue='','--',bsh.NewValue) AS `new_value`, ");
			grid_Query.append(" um.FullName AS `user`, ");		
			grid_Query.append(" IFNULL(DATE_FORMAT(convert_tz(bsh.OperationPerformedAt,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') AS `time_period`, ");
			grid_Query.append(" site.sitename AS `site_name` ");
			
			grid_Query.append(" FROM businessservicehistory bsh ");
			grid_Query.append(" INNER JOIN sitemaster site ON bsh.SiteID=site.siteid ");
			grid_Query.append(" INNER JOIN usermgmt_master um on bsh.OperationPerformedBy = um.userid ");
			
			// One placeholder per reference ID, then the site list matched with FIND_IN_SET.
			grid_Query.append(" WHERE bsh.ReferenceID in (").append(sapphire1.getQuestionMarks(reference_ID)).append(") AND FIND_IN_SET(bsh.siteID,?) ");
			
			excel_Query.append(" SELECT * FROM (SELECT ").append(siteNameQuery);	
			excel_Query.append(" IF(bsh.OperationType='','--',bsh.OperationType) AS `nature_of_change`, ");
			excel_Query.append(" IF(bsh.Parameter='','--',bsh.Parameter) AS `config_param`, ");
			excel_Query.append(" IF(bsh.OldValue='','--',bsh.OldValue) AS `old_value`, ");
			excel_Query.append(" IF(bsh.NewValue='','--',bsh.NewValue) AS `new_value`, ");
			
			excel_Query.append(" um.FullName AS `user`, ");
			excel_Query.append(" IFNULL(DATE_FORMAT(convert_tz(bsh.OperationPerformedAt,@@global.time_zone,'").append(mysqlEquiUserTimeZone).append("'),'%Y-%m-%d %H:%i:%s'),'--') AS `time_period` ");	
			
			excel_Query.append(" FROM businessservicehistory bsh ");
			excel_Query.append(" INNER JOIN sitemaster site ON bsh.SiteID=site.siteid ");
			excel_Query.append(" INNER JOIN usermgmt_master um on bsh.OperationPerformedBy = um.userid ");
			
			excel_Query.append(" WHERE bsh.ReferenceID in (").append(reference_ID).append(") AND bsh.SiteID IN(").append(siteID).append(") ");
			
			// The bind order is reference IDs, site list, optional rule IDs, then the filter
			// pattern, in the same order as the placeholders.
			String[] arr=reference_ID.split(",");
			dataRecord.addAll(Arrays.asList(arr));
			dataRecord.add(siteID);
			details_ID.split(",");
			
			// A non-"0" details ID filters on RuleID. FIND_IN_SET lets a comma list match several
			// rules.
			if(!details_ID.equals("0")){
				grid_Query.append(" AND FIND_IN_SET(bsh.RuleID,?) ");
				excel_Query.append(" AND bsh.RuleID IN(").append(details_ID).append(") ");
				dataRecord.add(details_ID);
			}
			
			grid_Query.append(" )t ");
			excel_Query.append(" )t ");
			
			// Apply filter when there is any.
			if(request.getParameter("filterID")!=null && request.getParameter("filterText")!=null && isColumnName(request.getParameter("filterID"))){
				filterID=request.getParameter("filterID");
				filterText=request.getParameter("filterText").trim();		
				
				if(filterID.trim().length()>0 && filterText.trim().length()>0){
					dataRecord.add("%"+filterText+"%");
					grid_Query.append(" WHERE ").append(filterID).append(" LIKE ? ");
					excel_Query.append(" WHERE ").append(filterID).append(" LIKE  ").append("'%").append(filterText.replace("\\","\\\\").replace("'","''")).append("%'");
				}
			}		
			grid_Query.append(grid_Query_Order_By_And_Limit);
			excel_Query.append(excel_Query_Order_By_And_Limit);
			
			// this is for excel report
			if(session.getAttribute("AUDIT_LOG_CONFIG_DETAILS_COLUMN_NAMES")!=null){
				session.removeAttribute("AUDIT_LOG_CONFIG_DETAILS_COLUMN_NAMES");
			}
			
			StringBuilder excelColumnNames=new StringBuilder();
			excelColumnNames.append(siteNameExcelColumn); // Site Name if nessary
						
			// The Configuration Name header is added unless requestFrom is bsmservices.
			if(!requestFrom.equalsIgnoreCase("bsmservices")){
				excelColumnNames.append(i18n.tr("Configuration Name")).append(",");
			}
			
			excelColumnNames.append(i18n.tr("Change")).append(",");
			excelColumnNames.append(i18n.tr("Parameter")).append(",");
			excelColumnNames.append(i18n.tr("Old")).append(",");
			excelColumnNames.append(i18n.tr("New")).append(",");
			
			excelColumnNames.append(i18n.tr("By")).append(",");
			excelColumnNames.append(i18n.tr("At"));
			session.setAttribute("AUDIT_LOG_CONFIG_DETAILS_COLUMN_NAMES",excelColumnNames.toString());
			
			if(session.getAttribute("AUDIT_LOG_CONFIG_DETAILS_QUERY")!=null){
				session.removeAttribute("AUDIT_LOG_CONFIG_DETAILS_QUERY");
			}
			// query kept in session for the excel export
			session.setAttribute("AUDIT_LOG_CONFIG_DETAILS_QUERY",excel_Query.toString());
			jsonData=sappUtil.getAuditLogListViewJsonData(grid_Query.toString(),dataRecord,i18n,telantName);
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getAuditLogJSONData method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return jsonData;
	}
	
	
	/** Method getAuditLogSubModuleName
	 *  This method is to get the sub module
	 *  name using the reference id
	 */
	public String getAuditLogSubModuleName(int reference_id,String telantName){
		// Empty when the lookup fails.
		String subModuleName="";
		try{
			List<Object> dataRecord=new ArrayList<Object>();
			dataRecord.add(reference_id);
			// Returns the sub-module name stored for the reference ID in auditlog_config_master.
			subModuleName=sappUtil.get_String_Data_From_Query("SELECT Sub_module_name FROM auditlog_config_master WHERE reference_id=?",dataRecord,telantName);
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getAuditLogSubModuleName method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return subModuleName;
	}
	
	/**Method getGridCustomizationSelectedFields
	 * This method is to get grid fields to show on the grid.
	 * The grid can be for AddMonitor wizard, Compliance,Inventory
	 * and Patch management
	 * @param columnName is the column name
	 * @param loggedUserName is the user name
	 */
	   public String getGridCustomizationSelectedFields(String columnName,String loggedUserName,String telantName) {
	    StringBuilder selectedFields=new StringBuilder();
		StringBuilder selectQuery=new StringBuilder();
		List<Object> dataRecord=new ArrayList<Object>();
		try{
			// columnName is written into the SELECT as given, so callers must pass a real column
			// of servicereqmaster_lookup.
			selectQuery.append("SELECT ").append(columnName).append(" FROM servicereqmaster_lookup  WHERE username = ? ");			
			dataRecord.add(loggedUserName);
			// The stored value is a comma list of field IDs. ID "1" is dropped and the rest are
			// quoted, so "1,4,7" becomes "'4','7'". An empty stored value yields "''".
			String [] selectedIDs=sappUtil.get_String_Data_From_Query(selectQuery.toString(),dataRecord,telantName).split(",");				
			for(String IDs:selectedIDs){
				if(!IDs.equals("1")){
					if(selectedFields.length()==0){
						selectedFields.append("'").append(IDs).append("'");
					}else{
						selectedFields.append(",").append("'").append(IDs).append("'");
					}
				}
			}					
		}catch(Exception e){
			logger.error("Exception In SapphireService.java (getGridCustomizationSelectedFields method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}
		return selectedFields.toString();
	}
	
	/** Method setCustomizeGridFields
	 *  This method is to configure selected
	 *  column on the list view grid.
	 */
	public boolean setCustomizeGridFields(HttpServletRequest request,String loggedUserName,String telantName) {
		// True unless an exception occurs. The call still returns true when nothing was updated.
		boolean returnResult=true;		
		Connection conn =null;
		try{
			conn = sappUtil.getConnection(telantName);
			conn.setAutoCommit(false);
			StringBuilder updateQuery=new StringBuilder();
			List<Object> dataRecord=new ArrayList<Object>();
			
			// The column name must be a single word before it goes into the UPDATE. A fieldIDs
			// value is also required, or no update runs.
			if(request.getParameter("columnName")!=null && isColumnName(request.getParameter("columnName"))){
				String columnName=request.getParameter("columnName");
				updateQuery.append("UPDATE servicereqmaster_lookup SET ").append(columnName).append(" = ? WHERE UserName=? ");
				if(request.getParameter("fieldIDs")!=null){
					dataRecord.add(request.getParameter("fieldIDs"));
					dataRecord.add(loggedUserName);
				}				
			}
			// Without a valid column and field list, only an empty transaction is committed.
			if(updateQuery.length()>0 && !dataRecord.isEmpty()){
				sappUtil.update_Query_Execute(updateQuery.toString(),dataRecord,conn);
			}				
			conn.commit();
		}catch(Exception e){
			returnResult=false;			
			try{
				if(conn!=null)
					conn.rollback();
			}catch(SQLException e1){}
			logger.error("Exception In SapphireService.java (setCustomizeGridFields method) *** "+e.getMessage());
			sapphire1.printStackTrace(e);
		}finally{
			try{
				if(conn!=null)
					conn.close();
				}catch(SQLException e1){}
		}
		return  returnResult;		
	}
	
	/**
	 * Jackson serialises the nested option groups to JSON. Integer map keys become JSON object
	 * keys as strings. Serialisation errors reach the caller.
	 */
	public String getBusinessEventsJson(I18n i18n, String telantName) throws JsonProcessingException {
		Map<String, Map<Integer, String>> map = sappUtil.getBusinessEventOptGroups(i18n, telantName);
		ObjectMapper objMapper=new ObjectMapper();
		return objMapper.writeValueAsString(map);
	}
	
	/**
	 * Serialises the holiday profile options from ID to name. Errors are thrown rather than
	 * caught.
	 */
	public String getHolidayProfilesJson(String telantName) throws JsonProcessingException {
		Map<Integer, String> map = sappUtil.getHolidayProfilesOptions(telantName);
		ObjectMapper objMapper=new ObjectMapper();
		return objMapper.writeValueAsString(map);
	}
	
	/**
	 * Not wrapped in a try block, so data errors reach the caller. A null reportDatatype throws
	 * when it is unboxed for the comparison.
	 */
	public String getTimescalesOnType(Integer reportDatatype, boolean isCustomTimeReq, I18n i18n, String telantName) {
		List<String> listTimescale =null;
		// Type 1 lists summarised timescales. Any other type lists those backed by core data
		// points.
		if (reportDatatype == 1) {
			listTimescale = sappUtil.getListOfString("select Templete from time_table where summarized !='coredatapoints' and type=0", Collections.EMPTY_LIST, telantName);
		} else {
			listTimescale = sappUtil.getListOfString("select Templete from time_table where actual ='coredatapoints'", Collections.EMPTY_LIST, telantName);
		}
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		// The first entry is a placeholder with an empty value. c1 holds the value and c2 the
		// translated label.
		json.put("c1", "");
		json.put("c2", "--" + i18n.tr("Select Timescale") + "--");
		jsonArr.add(json);

		for (String timescale : listTimescale) {
			json = new JSONObject();
			json.put("c1", timescale);
			json.put("c2", i18n.tr(timescale));
			jsonArr.add(json);
		}

		// Raw reports (type 0) add one "Last Nth Day" entry from day 2 up to the configured raw
		// interval. An interval of 4 adds the 2nd, 3rd and 4th day. A missing or non-numeric
		// setting gives 0 and adds nothing.
		if (reportDatatype == 0) {
			int rawinterval = NumberUtils.toInt(sapphireConfigsettings.getSettingValue("BSMREPORTS_RAW_INTERVAL",telantName));
			for (int i = 2; i <= rawinterval; i++) {
				json = new JSONObject();
				if (i == 2) {
					json.put("c1", "Last 2nd Day");
					json.put("c2", i18n.tr("Last 2nd Day"));
				}
				if (i == 3) {
					json.put("c1", "Last 3rd Day");
					json.put("c2", i18n.tr("Last 3rd Day"));
				}
				if (i != 2 && i != 3) {
					json.put("c1", "Last " + i + "th Day");
					json.put("c2", i18n.tr("Last") + " " + i + i18n.tr("th Day"));
				}
				jsonArr.add(json);
			}
		}

		// "Custom-Time" is always added last, when requested.
		if (isCustomTimeReq) {
			json = new JSONObject();
			json.put("c1", "Custom-Time");
			json.put("c2", i18n.tr("Custom-Time"));
			jsonArr.add(json);
		}

		return jsonArr.toString();
	}
	
	/**
	 * Returns the string "true" or "false" rather than a boolean. A missing parameter searches for
	 * an empty name.
	 */
	public String isProfileNameExist(HttpServletRequest request, String telantName) {
		String profileName = "";
		if(request.getParameter("profileName") != null) {
			profileName = request.getParameter("profileName").trim();
		}
		List<String> params = new ArrayList<>();
		params.add(profileName);
		String result = sappUtil.get_String_Data_From_Query("select profileId from imsprofilemaster where ProfileName = ?", params, telantName);
		// Any non-blank profileId means the name is already taken.
		if(result != null && !result.trim().isEmpty()){
			result = "true";
		}else{
			result = "false";
		}
		return result;
	}
	
	/**
	 * Unlike the profile check, the task name is not trimmed, so surrounding spaces affect the
	 * match.
	 */
	public String isTaskNameExist(String taskName, String telantName) {
		List<String> params = new ArrayList<>();
		params.add(taskName);
		String result = sappUtil.get_String_Data_From_Query("Select TaskConfigID from agenttaskconfigmaster where TaskName= ?", params, telantName);
		// Any non-blank TaskConfigID means a task with that name exists.
		if(result != null && !result.trim().isEmpty()){
			result = "true";
		}else{
			result = "false";
		}
		return result;
	}
	
}
