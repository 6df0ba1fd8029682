package sapphire.performance;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.TimezoneUtils;

public class BusinessServiceReportDAO {
	static Log logger = LogFactory.getLog("teckno.log");
	
	/**
	 * This method return the server time.
	 * @param fromDate : Start date of analysis.
	 * @param toDate : End date of analysis
	 * @param timezoneVal : Time zone of user
	 * @param con : Connection object
	 * @return String[] : contains fromDate and toDate in server time.
	**/
	public String[] getServerTimeFromCustomTime(String fromDate,String toDate,String timezoneVal,Connection con)
	{	
		try(PreparedStatement psDate=con.prepareStatement("SELECT CONVERT_TZ(?, ? ,@@global.time_zone),CONVERT_TZ(?, ?, @@global.time_zone)"))
		{
			psDate.setString(1, fromDate);
			psDate.setString(2, timezoneVal);
			psDate.setString(3, toDate);
			psDate.setString(4, timezoneVal);
			try(ResultSet rsDate = psDate.executeQuery())
			{
				if(rsDate.next())
				{
					fromDate = rsDate.getString(1);
					toDate = rsDate.getString(2);
				}
			}
		}
		catch(Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getServerTimeFromCustomTime) :: " + e.getMessage());
			StackTraceElement stacks[] = e.getStackTrace();
			for(StackTraceElement stack : stacks){
				logger.error(" --- " + stack.toString());
			}
		}
		return new String[]{fromDate,toDate};
	}
	
	
	/**
	 * Runs the given query and returns its rows, numbered, from the third column onwards.
	 * @param query : The query to run
	 * @param type : 0 = every row numbered; otherwise rows repeating the first two columns of the previous row
	 *               get no number and blank values before column startFrom
	 * @param startFrom : First column still filled in for repeated rows
	 * @param con : Connection object
	 * @return the list of rows
	 */
	public List<ArrayList<String>> getListOfRecords(String query,int type,int startFrom,Connection con)
	{
		String tmp = "";
		int i=0;
		List<ArrayList<String>> data=new ArrayList<ArrayList<String>>();
		
		try(PreparedStatement ps = con.prepareStatement(query))
		{
			try(ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData rsm = rs.getMetaData();
				int cnt = rsm.getColumnCount();
				int slno = 1;
				if(type == 0) {
					while(rs.next()) 
					{
						ArrayList<String> row = new ArrayList<String>();
						row.add(String.valueOf(slno));
						for(i = 3; i <= cnt; i++) {
							row.add(rs.getString(i));
						}
						data.add(row);
						slno ++ ;
					}
				} else {
					while(rs.next()) 
					{
						ArrayList<String> row = new ArrayList<String>();
						if(tmp.equals(rs.getInt(1)+","+rs.getInt(2))){
								row.add("");
							for(i = 3; i <= cnt; i++) {
									if(i>=startFrom)
										row.add(rs.getString(i));
									else
										row.add("");
							}
						} else {
							row.add(String.valueOf(slno));
							for(i = 3; i <= cnt; i++) {
								row.add(rs.getString(i));
							}
							slno ++ ;
						}
						tmp= (rs.getInt(1)+","+rs.getInt(2));
						data.add(row);
					}
				}
			}
		}
		catch(Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getListOfRecords) :: " + e.getMessage());
			StackTraceElement stacks[] = e.getStackTrace();
			for(StackTraceElement stack : stacks){
				logger.error(" --- " + stack.toString());
			}
		}
		return data;
	}
	
	/**
	 * Get the data from database for IPMI summary.
	 * @param selectedResources : The filter for selected resources
	 * @param i18n : The instance of {@link I18n}
	 * @param con : Connection object
	 * @return mainMap which contains the coloumn names and data , 
	 */
	public Map<String, Object> getIPMISummary(String selectedResources,I18n i18n,Connection con)
	{
		Map<String, Object> mainMap = new HashMap<String, Object>();
		ArrayList<String> colNames = new ArrayList<String>();
		List<List<String>> data = new ArrayList<List<String>>();
		String parameter="";
		int siteID = 0,resourceID = 0;
		StringBuilder query = new StringBuilder();
		try
		{
			colNames.add(i18n.tr("SNo."));
			colNames.add(i18n.tr("Resource Name"));
			colNames.add(i18n.tr("Parameter"));	
			colNames.add(i18n.tr("Instance"));
			colNames.add(i18n.tr("Status"));
			String subQuery = "";
			// values bound to the placeholders of subQuery, in order
			List<String> subQueryParams = new ArrayList<String>();
			for(String sid:selectedResources.split("\\$\\$\\$")) 
			{
				String[] tempArr = sid.split("\\@\\@");
				subQueryParams.add(tempArr[0].trim());
				StringBuilder placeholders = new StringBuilder();
				for(String resId : tempArr[1].split(",")) {
					placeholders.append(placeholders.length()==0 ? "?" : ",?");
					subQueryParams.add(resId.trim());
				}
				if(subQuery.length()==0)
				{
					subQuery = " (rd.SiteId = ? AND rd.resourceID IN ("+placeholders+"))";
				} else {
					subQuery += " OR (rd.SiteId = ? AND rd.resourceID IN ("+placeholders+"))";
				}
			}
			query = query.append("select  rd.siteid,rd.resourceid,if((select IsServer from sitedetail limit 1) = 1,concat(s.sitename,' --> ',rd.resourcename),rd.resourcename) as resourcename,pd.parameter," +
								 "if(pd.isParamInstanceBased=1,d.UniqueParameter,'-NA-') as instance,")
									.append(" (select if(c.data=100,'<img src=\\'Information.png\\' height=\\'12\\' width=\\'12\\' title=\\'")
									.append(i18n.tr("Sensor status OK"))
									.append("\\'/>&nbsp;','<img src=\\'Error.png\\' height=\\'12\\' width=\\'12\\' title=\\'")
									.append(i18n.tr("Sensor has issue"))
									.append("\\'/>&nbsp;')")
									.append(" from  coredatapoints c where c.siteid = d.siteid and c.dataid = d.dataid order by timeperiod desc limit 1)as value")
									.append(" from resource_Details rd")
									.append(" inner join resourcepollermapping rpm on rd.siteid = rpm.siteid and rd.resourceid = rpm.resourceid")
									.append(" inner join datamaster d  on rd.siteid = d.siteid and rd.resourceid = d.monitoringid")
									.append(" inner join pollerdetail  pd on pd.paramid = d.paramid")
									.append(" inner join sitemaster s on rd.siteid = s.siteid")
									.append(" where rpm.pollerid=71 and  d.iscustompoller=1 and d.paramid in (825,831,832,1358,1349,1351,1350,1352,1354) and (")
									.append(subQuery)
									.append(") group by d.siteid ,d.dataid order by SiteID,ResourceID,Parameter,UniqueParameter");
			
			try(PreparedStatement psData=con.prepareStatement("Select * from ("+query.toString()+") temp where temp.value is not null")) 
			{
				for(int p=0;p<subQueryParams.size();p++) {
					psData.setString(p+1, subQueryParams.get(p));
				}
				try(ResultSet rsData = psData.executeQuery())
				{
					int slno = 1;
					while(rsData.next()){
						List<String> list = new ArrayList<String>();
						list.add(String.valueOf(slno));
						if(siteID == rsData.getInt("siteid") && resourceID == rsData.getInt("resourceid")){						
							list.add("");
							if(parameter.equals(rsData.getString("parameter"))){
								list.add("");
							} else {
								list.add(rsData.getString("parameter"));
							}
							list.add(rsData.getString("instance"));
							list.add(rsData.getString("value"));
						} else {
							list.add(rsData.getString("resourcename"));
							list.add(i18n.tr(rsData.getString("parameter")));
							list.add(rsData.getString("instance"));
							list.add(rsData.getString("value"));
						}
						siteID = rsData.getInt("siteid");
						resourceID = rsData.getInt("resourceid");
						parameter = rsData.getString("parameter");
						data.add(list);
						slno++;
					}
				}
			}
			mainMap.put("columanNames",colNames); 
			mainMap.put("data",data);
		}
		catch(Exception e) {
			logger.error("Exception occured at BusinessServiceReportDAO.java (getIPMISummary) :: " + e.getMessage());
			StackTraceElement stacks[] = e.getStackTrace();
			for(StackTraceElement stack : stacks){
				logger.error(" --- " + stack.toString());
			}
		}
		return mainMap;
	}
	
	public String getChartData(int isReportViewer,ArrayList template,String chartType,String ReportTitle,String multipleOption,String chartDataXML
			,String mysqlTimezone,HttpSession session, Integer businessEventId,String telantName)
	{
		String unitsType ="";
		String xml ="";
		int j=0;
		int noOfCharts=0;
		ArrayList Chart_Title = new ArrayList();
		String[] colors = {"008000","eebb22","cc0000","20B2AA","F08080","808000","330066","660000","003300","000066","00ffff"};
		ArrayList categoryLabels = new ArrayList();
		ArrayList dataReport = new ArrayList();
		String CateXML="";
		try
		{
			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty()) {
				mysqlTimezone = TimezoneUtils.mySqlTimeZone;
			}
			
			
			HashMap<String,String> dateAndValue = new HashMap<String,String>();
			HashMap<String,Map<String,Double>> hostDateValue=new HashMap<String, Map<String,Double>>();
			HashMap<String,String> hostmulticolour=new HashMap<String, String>();
			HashMap<String, java.util.Set<String>> hostDataTime=new HashMap<String, java.util.Set<String>>();
			Set<String> dataTime = new TreeSet<String>();
			List<String> seriesNameList = new ArrayList<String>();
			HashMap<String,String> catagoriesMap=new HashMap<String, String>();
			List<String> dataTypeList = new ArrayList<String>();
			
			String dateFormat = "";
			for(int i=0;i<template.size();i++)
			{
				ArrayList dataList = (ArrayList) template.get(i);
				String systemID = (String)dataList.get(0);
				String siteID = (String)dataList.get(1);
				String dataID = (String)dataList.get(2);
				String uniqueParameter = (String)dataList.get(3);
				String tableName = (String)dataList.get(4);
				String timeCondition = (String)dataList.get(5);
				String isCustomPoller = (String)dataList.get(6);
				String isInstanceBased = (String)dataList.get(9);
				unitsType = (String)dataList.get(10);
				String parameter = (String)dataList.get(11);
				String summarizeIntervalForCoreData = (String)dataList.get(13);
				
				String hostName= getHostName(systemID, siteID, isCustomPoller,telantName);
				String dayquery ="";
				String dataType = "1";
				String daySubQuery = ",day(timeperiod)";
				String dataQuery;
				if(tableName.contains("coredatapoints")) {				
					dayquery = getDataFromQuery("Select Getdayforcoredatapoints ('"+getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[0]+")",telantName)+"','"+getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[1]+")",telantName)+ "')",telantName);
					dataType = "0";
					daySubQuery = ",day";
				}
			
				dataTypeList.add(dataType);
				dataQuery = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone +"')"+daySubQuery+" from "+tableName+" where DataID="+dataID+" and SiteID="+siteID+" "+ dayquery +" and Timeperiod "+timeCondition+" order by Timeperiod";
				Map<String, Double> queryData = getDataPointsFromQuery(mysqlTimezone,tableName,dataID,siteID,dayquery,timeCondition,businessEventId,summarizeIntervalForCoreData,null,null, false,telantName);
				
				String exportFileName = ReportTitle + hostName + uniqueParameter;
				
				if(tableName.contains("coredatapoints") || tableName.contains("sla_breachdata")) {
					dateFormat = "dd/MM HH:mm:ss"; 			
				}else if(tableName.contains("hourly")) {
					dateFormat = "dd/MM HH:mm"; 			
				}else if(tableName.contains("daily")) {
					dateFormat = "dd/MM/yyyy";
				}
				else if(tableName.contains("weekly")) {
					dateFormat = "MM/dd HH";
				}
				else if(tableName.contains("monthly")) {
					dateFormat = "MM/yyyy";
				}
				
				String chartYaxisRange = "";
				
				if(unitsType.contains("Percentage") || unitsType.contains("%"))
				{
					unitsType = "Percentage (%)";
					chartYaxisRange = "yAxisMinValue='0' yAxisMaxValue='100'";
				}
				
				String canvasProp = "";
				if(chartType.equalsIgnoreCase("bar")) {
					canvasProp = " palette='0'  canvasBaseColor='ffffff' canvasBgColor='ffffff' zdepth='50' zgapPlot='10' showPlotBorder='0' dynamicShading='0'";
				}
				if(j==0)
				{			
					xml = "<chart caption='" + ReportTitle + "' " + canvasProp + " maxColWidth='35' showalternatehgridcolor = '0' slantLabels='1' canvasBaseDepth='3' yAxisName='" + unitsType + "' "
												+ chartYaxisRange + "  canvasbgAlpha='100' canvasBgDepth='2' showCanvasBg='1' hoverCapSepChar=' : ' " 
												+ " plotGradientColor='' bgcolor='ffffff'  decimals='2'  seriesNameInToolTip='0'  exportEnabled='0' exportAction='download' exportAtClient='1' " 
												+ "exportFileName='"+exportFileName.replace(" ","")+"' axis='linear' showAboutMenuItem='0' showExportDataMenuItem='1'  legendPosition='BOTTOM'  showValues='0' formatNumberScale='0' " 
												+ " showAlternateVGridColor='1' plotFillRatio='100,0' showShadow='0' canvasBorderThickness='0' canvasBorderAlpha='0' legendNumColumns='3'  showBorder='0' connectNullData='1'>";
					Chart_Title.add(ReportTitle);
				}
				String multiColorParam ="color='2d80ac'";
				String tempHostName = "";
				
				if(multipleOption.equalsIgnoreCase(( "0" ) ) )
				{
					tempHostName = hostName;
					if(j==0 || j>=10)
						multiColorParam="";
					else
						multiColorParam="color='"+colors[j]+"'";
				}	
				
				String seriesName= tempHostName;
				if(isCustomPoller.equals("0"))
				{
					seriesName= hostName+" : "+uniqueParameter+" ("+parameter+")";
				}
				else if(isInstanceBased.equals("0"))
				{
					seriesName= hostName+" ("+parameter+")";
				}
				else
				{
					seriesName= hostName+":"+uniqueParameter+" ("+parameter+")";
				}	
				
				dateAndValue = new LinkedHashMap<String, String>();
				
				for(Map.Entry<String, Double> entry : queryData.entrySet()) 
				{
					dataTime.add(entry.getKey());
				}
				seriesNameList.add(seriesName);
				hostDateValue.put(seriesName, queryData);
				hostDataTime.put(seriesName, dataTime);
				hostmulticolour.put(seriesName, multiColorParam);	 	
				
			}
			
			String alTmp = "";
			
			if(isReportViewer == 0)
			{
				alTmp = divideChart(xml, isReportViewer, hostDateValue, hostmulticolour, hostDataTime, seriesNameList, dateFormat);
			}
			else
			{
				alTmp = divideChart(xml, isReportViewer, hostDateValue, hostmulticolour, hostDataTime, seriesNameList, dateFormat);
			}
			
			if(isReportViewer == 0)
			{
				ArrayList isDone = setChartxmlDataPDF(ReportTitle,alTmp,isReportViewer,session);
				chartDataXML = isDone.toString();
			}
			else
			{
				chartDataXML =alTmp;
				setChartxmlDataPDF(ReportTitle,alTmp,isReportViewer,session);
			}

		}catch(NumberFormatException e) {
			logger.error("BusinessServiceReportDAO.java: getChartData)"+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0;i<stackTrace.length;i++)
			{
				logger.error( stackTrace[i].toString());
			}
		 }
		return chartDataXML;
	}
	
	
	private String divideChart(String xml,int reportViewer,HashMap<String,Map<String,Double>>hostDateValue,
			HashMap<String,String> hostmulticolour,HashMap<String, java.util.Set<String>>hostDataTime,List<String>seriesNameList,String dateFormat)
	{
		StringBuilder catagoriesData = new StringBuilder("");
		StringBuilder DataSet = new StringBuilder("");
		String XmlData = "";
		String chartEnd ="</chart>";
		try
		{
			if(!hostDataTime.isEmpty() && !hostDateValue.isEmpty())
			{
				catagoriesData.append("<categories>");
				// categories are taken from the first series only
				int i=0;
				if(i<seriesNameList.size()){
					
					Set<String> dat=hostDataTime.get(seriesNameList.get(i));
					Set<String> dateTime = new LinkedHashSet<String>();
					for(String da:dat){
						dateTime.add(da);
					}
							
					for(Iterator itr=dateTime.iterator();itr.hasNext();)
					{
				 		catagoriesData.append("<category label='").append(itr.next()).append("' />");
					}
			
				
			}	
			catagoriesData.append("</categories>");
			
			for(int i1=0;i1<seriesNameList.size();i1++)
			{
				
				DataSet.append("<dataset seriesName='").append(seriesNameList.get(i1)).append("' ").append(hostmulticolour.get(seriesNameList.get(i1))).append(" renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >");
				Map<String,Double> dateValuePair=hostDateValue.get(seriesNameList.get(i1));
				
				Set<String> dateTime=hostDataTime.get(seriesNameList.get(i1));
				String val1;
			
		        for(Iterator itr=dateTime.iterator();itr.hasNext();)
		        {
		        	val1=(String)itr.next();
					DataSet.append("<set value='").append(dateValuePair.get(val1)).append("' toolText='[").append(seriesNameList.get(i1)).append("] Value @ ").append(val1).append("="+dateValuePair.get(val1)).append("'/>");
		        }
		        
				DataSet.append("</dataset>");
			
			}
			XmlData = xml + catagoriesData + DataSet + chartEnd;
			
			}else
			{
				
				String xmlDummyData="</chart>";
				XmlData = xmlDummyData;
			}
		
		
		}catch(Exception e)
		{	logger.error("Exception divideChart = "+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0;i<stackTrace.length;i++)
			{
			logger.error(stackTrace[i].toString());
			}
			
		}
		
		return XmlData;
		
	}
	
	private ArrayList setChartxmlDataPDF(String ReportTitle,String alTmp,int reportViewer,HttpSession session)
	{
		ArrayList<String> ArrayData = new ArrayList<String>();
		
		
		String Data=ReportTitle+"ChartPDFData"+alTmp;
		ArrayData.add(Data);
		try
		{
			if(reportViewer==1)
			session.setAttribute("XMl_DATA_PDF_GENERIC", ArrayData);
		}catch(Exception e)
		{
			logger.error("BusinessServiceReportDAO.java :: (setChartxmlDataForPDF) : " + e.getMessage()); 
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for(int i=0;i<stackTrace.length;i++)
			{
			logger.error( stackTrace[i].toString());
			}
		}
		
		return ArrayData;
	}

}
