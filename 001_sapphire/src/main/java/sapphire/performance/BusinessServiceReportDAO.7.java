package sapphire.performance;

import IMSPackage.connection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.reports.TimezoneUtils;

public class BusinessServiceReportDAO {


	static Log logger = LogFactory.getLog("teckno.log");
	public Map getCoreData(String query,String tableName, String telantName){
		Map<String,String> data = new LinkedHashMap<String,String>();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null; 
		try{
			conn = new connection().getConnection(telantName);
			st = conn.createStatement(); 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(tableName.contains("coredatapoints") || tableName.contains("sla_breachdata")){
				formatter = new SimpleDateFormat("dd/MM HH:mm:ss");
			}else if (tableName.contains("hourly")) {
				formatter = new SimpleDateFormat("dd/MM HH:mm");
			}else if (tableName.contains("daily")) {
				formatter = new SimpleDateFormat("dd/MM/yyyy");
			}else if (tableName.contains("weekly")) {
				formatter = new SimpleDateFormat("MM/dd HH");
			}else if (tableName.contains("monthly")) {
				formatter = new SimpleDateFormat("MM/yyyy");
			}
			rs = st.executeQuery(query);
			while(rs.next()){
				String key = rs.getString(2);
				try{
					key = formatter.format(rs.getTimestamp(2));
				}catch(Exception e){
					key = rs.getString(2);
				}
				data.put(key, rs.getString(1)+"="+rs.getString(3));
			}

			rs.close();
		}
		catch(Exception e)
		{
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			logger.error("In BusinessServiceReportDAO(getCoreData).java :: "+ e.getMessage());
			for (int i = 0; i < stackTrace.length; i++)
			{
				logger.error(" ---- " +stackTrace[i].toString());
			}
		}
		finally {
			try {
				if (st != null){
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return data;
	}
	public String getChartDataByDays(int isReportViewer,ArrayList template,String chartType,String ReportTitle,String multipleOption,String chartDataXML,String mysqlTimezone, HttpSession session) {
		try {
			/*Localization support*/
			I18n i18n = (I18n)(Sapphire.LANGUAGE_MAP).get((String)session.getAttribute("LANGUAGE_UNICODE"));
			String telantName=(String)session.getAttribute("TELANTNAME");
			String unitsType="";
			String xml = "";
			int j = 0;
			int noOfCharts=0;
			ArrayList Chart_Title = new ArrayList();
			String[] colors={"008000","eebb22","cc0000","20B2AA","F08080","808000","330066","660000","003300","000066","00ffff"};
			ArrayList finalData = new ArrayList();// contains pdf report xml data
			ArrayList XMLChartfinalData = new ArrayList();// contains report viewer xml data
			ArrayList XMLTimePeriod = new ArrayList();// contains timeperiods
			String CateXML ="";

			// fall back to the default MySQL timezone
			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty() ) {
				mysqlTimezone=TimezoneUtils.mySqlTimeZone;
			}
			// loop to get data single or multiple as per template
			for (int i = 0; i < template.size(); i++) {
				ArrayList dataList = (ArrayList) template.get(i);
				String systemID = (String) dataList.get(0);
				String siteID = (String) dataList.get(1);
				String dataID = (String) dataList.get(2);
				String uniqueParameter = (String) dataList.get(3); // instanceVar

				String tableName = (String) dataList.get(4); // Table Name
				String timeCondition = (String) dataList.get(5);
				String isCustomPoller = (String) dataList.get(6);
				String isInstanceBased = (String) dataList.get(9);
				unitsType = (String) dataList.get(10);
				String parameter = (String) dataList.get(11);

				String hostName = getHostName(systemID, siteID,isCustomPoller, telantName);

				String query = "";
				String dayquery = "";
				String dataType = "1";
				String daySubQuery=",day(timeperiod)";
				if(tableName.contains("coredatapoints")){
					dayquery=getDataFromQuery("Select Getdayforcoredatapoints ('" + getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[0]+")",telantName) + "','" + getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[1]+")",telantName) + "')",telantName);
					dataType="0";
					daySubQuery=",day";
				}

				query = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"')"+daySubQuery+" from "+tableName+" where DataID="+dataID+" and SiteID="+ siteID +" "+dayquery+" and Timeperiod "+ timeCondition +" order by Timeperiod";
				String exportFileName = ReportTitle + hostName + uniqueParameter;

				Map<String,String> queryData = getCoreData(query,tableName,telantName);
				Set dataSet = queryData.entrySet();
				Iterator dataIte = dataSet.iterator();
				String dataX[]= new String[queryData.size()];
				String dataY[]= new String[queryData.size()];
				String dayX[]= new String[queryData.size()];
				int k=0;

				String chartYaxisRange="";

				if(unitsType.contains("Percentage") || unitsType.contains("%")){
					unitsType = "Percentage (%)";
					chartYaxisRange = "yAxisMinValue='0' yAxisMaxValue='100'";
				}

				String canvasProp = "";
				if(chartType.equalsIgnoreCase("bar")){
					// canvas properties for bar charts
					canvasProp=" palette='0'  canvasBaseColor='ffffff' canvasBgColor='ffffff' zdepth='50' zgapPlot='10' showPlotBorder='0' dynamicShading='0'";
				}

				// chart element with its properties
				if(j==0){
					xml = "<chart caption='"+ReportTitle+"' "+ canvasProp +" maxColWidth='35' showalternatehgridcolor = '0' slantLabels='1' " +
							"canvasBaseDepth='3' yAxisName='"+unitsType+"' "+chartYaxisRange+"  canvasbgAlpha='100' canvasBgDepth='2' showCanvasBg='1' hoverCapSepChar=' : '  " +
							"plotGradientColor='' bgcolor='ffffff'  decimals='2'  seriesNameInToolTip='0'  exportEnabled='1' " +
							""+Sapphire1.getFusionChartExportFormat(i18n)+" exportAction='download' exportAtClient='0' exportHandler='FCExporter' exportFileName='"+exportFileName.replace(" ", "")+"' " +
							"axis='linear' showAboutMenuItem='0' showExportDataMenuItem='1'  legendPosition='BOTTOM'  showValues='0' formatNumberScale='0'  showAlternateVGridColor='1' plotFillRatio='100,0' showShadow='0' " +
							"canvasBorderThickness='0' canvasBorderAlpha='0' legendNumColumns='3'  showBorder='0'>";			
					Chart_Title.add(ReportTitle);
				}
				while(dataIte.hasNext()){
					Map.Entry dataEntry = (Map.Entry) dataIte.next();
					dataX[k] = (String)dataEntry.getKey();
					String arrVal[]=((String)dataEntry.getValue()).split("=");
					dataY[k] = arrVal[0];
					dayX[k] = arrVal[1];
					k++;
				}

				/* multiColor is use to show color of each parameter to be dynamic and singleColor
				 *  is use to use same color for multiple parameter*/
				String multiColorParam = "color='2d80ac'";
				String tempHostName = "";


				if(multipleOption.equalsIgnoreCase("0")){
					tempHostName = hostName;	// temp variable in case of multiple template
					if(j==0 || j>=10){
						multiColorParam = "";
					}else{
						multiColorParam = "color='"+colors[j]+"'";
					}
				}

				String Yname = tempHostName;
				if(isCustomPoller.equals("0")){ // if template data is of instance based poller, concat name of instance with hostname
					Yname = hostName + " : " + uniqueParameter + " (" + parameter + ")";
				}else if(isInstanceBased.equals("0")){ // if template data is instance base but not custom poller
					Yname = hostName + " (" + parameter + ")";
				}else{
					Yname = hostName + ":" + uniqueParameter + " (" + parameter + ")";
				}

				// Method used to divide single host data in more then one chart
				if(isReportViewer==0){
					ArrayList temp = new ArrayList();
					ArrayList alTmp = divideChartByDays(0,temp, dataX, dataY,dayX , Yname, multiColorParam, noOfCharts, i, dataType,telantName);
					noOfCharts = (Integer)alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLTimePeriod.add(alTmp.get(3));
				}else{
					ArrayList temp = new ArrayList();
					ArrayList alTmp = divideChartByDays(1,temp, dataX, dataY,dayX , Yname, multiColorParam, noOfCharts, i, dataType,telantName);
					noOfCharts = (Integer)alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLChartfinalData.add(alTmp.get(2));
					XMLTimePeriod.add(alTmp.get(3));
				}
			}

			if(isReportViewer==0){
				ArrayList isDone = setChartxmlDataForPDF(noOfCharts,xml,finalData,ReportTitle,XMLTimePeriod,isReportViewer,session);
				chartDataXML = isDone.toString();
			}else{
				chartDataXML = getChartxmlDataForReportViewer(noOfCharts,xml+CateXML,XMLChartfinalData,chartDataXML,isReportViewer);
				setChartxmlDataForPDF(noOfCharts,xml,finalData,ReportTitle,XMLTimePeriod,isReportViewer,session);
			}
		}catch(NumberFormatException e){
			logger.error("BusinessServiceReportDAO.java: getChartData)"+e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
			{
				logger.error(stackTrace[i].toString());
			}
		}
		return chartDataXML;
	}

	public ArrayList divideChartByDays(int isReportViewer,ArrayList finalData, String[] dataX, String[] dataY, String[] dayX, String Yname, String multiColorParam, int noOfCharts, int templateNo, String dataType,String telantName) {
		 ArrayList alTemp = new ArrayList();
		try {
			String categoryXml = "";
			String arrVal[] ;
			String temp="";
			String xml = "";
			ArrayList timePeriodList = new ArrayList();

			if(isReportViewer==1){
				String setXML = "";
				int tempChartNo=0;
				if(templateNo==0){
					xml = "<categories>";
					for(int u=0; u<dataX.length; u++){
						xml = xml + "<category label='"+dataX[u]+"' />";
					}
					xml = xml + "</categories>";
				}
				String dayOfPoint = "";
				if(dataType.equals("0")){ //if dataType='0' that means data from coredatapoints (Frequent Data)
					for(int m=0;m<dataX.length;m++){
						if(m==0){
							xml = xml + "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
						}
						if(!dayOfPoint.equals(dayX[m])){
							if(m!=0){
								setXML = setXML + "</dataset>";	 
								categoryXml = categoryXml + "</categories>";
								finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
								timePeriodList.add(temp);
							}
							dayOfPoint = dayX[m];
							tempChartNo++;
							setXML = "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";	
							arrVal= dataX[m].split(" ");
							temp = getDataFromQuery("select concat(DATE_FORMAT(str_to_date('"+arrVal[0]+"','%d/%m'),'%D'),' ' ,monthname(str_to_date('"+arrVal[0]+"','%d/%m')))",telantName);
						}
						setXML = setXML + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"'/>";
						xml = xml + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"' />";
						categoryXml = categoryXml + "<category label='"+dataX[m]+"' />";

						if(m==dataX.length-1){
							if(!xml.endsWith("</dataset>")){
								xml = xml + "</dataset>";
							}
							if(!setXML.endsWith("</dataset>")){
								setXML = setXML + "</dataset>";	
							}							
							if(!categoryXml.endsWith("</categories>")){
								categoryXml = categoryXml + "</categories>";
							}	
							finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
							timePeriodList.add(temp);
						}
					}
				}else{
					for(int m=0;m<dataX.length;m++){					
						if(m==0){
							xml = xml + "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
						}
						xml = xml + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"' />";
						if(m==dataX.length-1){
							if(!xml.endsWith("</dataset>")){
								xml = xml + "</dataset>";
							}
							tempChartNo++; 
						}						
					}
					finalData.add((tempChartNo-1)+"="+categoryXml+xml);
					timePeriodList.add("");
				}
				if (tempChartNo > noOfCharts)
					noOfCharts = tempChartNo;
				alTemp.add(noOfCharts);
				alTemp.add(finalData);
				alTemp.add(xml);
				alTemp.add(timePeriodList);
			}else{
				String setXML = "";
				int tempChartNo=0;
				String dayOfPoint = "";
				if(dataType.equals("0")){//if dataType='0' that means data from coredatapoints (Frequent Data)
					for(int m=0;m<dataX.length;m++){

						if(!dayOfPoint.equals(dayX[m])){
							if(m!=0){
								setXML = setXML + "</dataset>";	 
								categoryXml = categoryXml + "</categories>";
								finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
								timePeriodList.add(temp);
							}
							dayOfPoint = dayX[m];
							tempChartNo++;
							setXML = "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";	
							arrVal= dataX[m].split(" ");
							temp = getDataFromQuery("select concat(DATE_FORMAT(str_to_date('"+arrVal[0]+"','%d/%m'),'%D'),' ' ,monthname(str_to_date('"+arrVal[0]+"','%d/%m')))",telantName);
						}
						setXML = setXML + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"'/>";
						categoryXml = categoryXml + "<category label='"+dataX[m]+"' />";

						if(m==dataX.length-1){
							if(!setXML.endsWith("</dataset>")){
								setXML = setXML + "</dataset>";	
							}							
							if(!categoryXml.endsWith("</categories>")){
								categoryXml = categoryXml + "</categories>";
							}	
							finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
							timePeriodList.add(temp);
						}
					}
				}else{
					for(int m=0;m<dataX.length;m++){
						if(m==0){
							tempChartNo++; 
							setXML = "<dataset seriesName='"+Yname+"' "+ multiColorParam +" renderAs='area' " +
							" anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";
						}
						setXML = setXML + "<set value='"+dataY[m]+"' toolText='["+Yname+"] Value @ "+dataX[m]+"="+dataY[m]+"'/>";
						categoryXml = categoryXml + "<category label='"+dataX[m]+"' />";

						if(m==dataX.length-1){							
							if(!setXML.endsWith("</dataset>")){
								setXML = setXML + "</dataset>";
							}
							if(!categoryXml.endsWith("</categories>")){
								categoryXml = categoryXml + "</categories>";
							}
							finalData.add((tempChartNo-1)+"="+categoryXml+setXML);
							timePeriodList.add("");
						}
					}
				}
				if (tempChartNo > noOfCharts)
					noOfCharts = tempChartNo;
				alTemp.add(noOfCharts);
				alTemp.add(finalData);
				alTemp.add("");
				alTemp.add(timePeriodList);
			}
		} catch (Exception e) {
			logger.error("Exception divideChartByDataPonits = " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++)
			{
				logger.error(stackTrace[i].toString());
			}
		}
		return alTemp;
	}

}
