package sapphire.performance;

import IMSPackage.connection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.DateTime;

public class BusinessServiceReportDAO {
	
	static Log logger = LogFactory.getLog("teckno.log");
	
	//method to get Custom event optgroup for business service report
			public Map<String,Map<Integer,String>> getBusinessEventOptGroups(Connection conn,String telantName){
				PreparedStatement pst =null;
				ResultSet rs = null;
				boolean isLocalConn = false;
				Map<String,Map<Integer,String>> optGroupMap = new LinkedHashMap<String ,Map<Integer,String> >();
				try{
					if(conn == null){
						conn =new connection().getConnection(telantName);
						isLocalConn = true;
					}
					String query = "select distinct bm.eventId, bm.eventName from Business_Event_Master bm, Business_Event_Details bd where bm.eventId = bd.eventId and bd.eventType = ? order by bm.eventName";
					pst = conn.prepareStatement(query);
					for(byte eventType = 1; eventType <= 3; eventType++){
						pst.setInt(1, eventType);
						rs = pst.executeQuery();
						Map<Integer,String> optionsMap = new LinkedHashMap<Integer ,String >();
						if(rs.next()){
							switch(eventType){
								case 1:
									optGroupMap.put("Monthly", optionsMap);
									break;
								case 2:
									optGroupMap.put("Weekly", optionsMap);
									break;
								case 3:
									optGroupMap.put("Custom", optionsMap);
									break;
							}			
							do{
								optionsMap.put(rs.getInt(1), rs.getString(2));
							}while(rs.next());
						}			
						rs.close();	
					}
				}catch (Exception e) {
					logger.error(" Exception occured at BusinessServiceReportDAO.java (getBusinessEventOptGroups) ", e);
				}finally{
					try {
						if(rs != null){
							rs.close();
							rs = null;
						}if(pst != null){
							pst.close();
							pst = null;
						}if(isLocalConn){
							if(conn != null){
								conn.close();
								conn = null;
							}
						}
					}catch (Exception e) {
						logger.error(" In finally catch of BusinessServiceReportDAO.java (getBusinessEventOptGroups) ", e);
					}
				}
				return optGroupMap;
			}
			public Double getNthPercentileValue(List<Double> dataPoints, Integer percentileRank)
			{
				double percentileValue = 0;
				if(percentileRank != 0){
					if(!dataPoints.isEmpty()){
						List <Double>dataList = new ArrayList<Double>(dataPoints);
						Collections.sort(dataList);
						double percentilePoint = Math.floor(dataList.size() * (percentileRank/100f));
						if(percentilePoint > 0){
				        	percentileValue = dataList.get((int)percentilePoint-1);
						}
					}
				}
			    return percentileValue;
			}
			
			public String getSummarizationInterval(String timeScale, String fromTime, String toTime, String dataType,Connection conn,String telantName){
				ResultSet rs = null;
				PreparedStatement pst = null;
				boolean isLocalConn = false;
				if(conn == null){
					conn =new connection().getConnection(telantName);
					isLocalConn = true;
				}
				String summarizeBy = "";
				try{
					if((fromTime != null && !fromTime.trim().equals("")) || (timeScale.contains("and"))){// custom time range is used
						if(timeScale.contains("and")){
							fromTime = timeScale.split("and")[0].trim();
							toTime = timeScale.split("and")[1].trim();
						}
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date fromDate = formatter.parse(fromTime);
						long daysDiff = (new Date().getTime() - fromDate.getTime()) / (1000*60*60*24);
						pst = conn.prepareStatement("select TableName from custom_time_table where TimeDuration >= ? order by TimeDuration limit 1");
						pst.setLong(1, daysDiff);
						rs= pst.executeQuery();
						if(rs.next()){
							if(rs.getString(1).equalsIgnoreCase("coredatapoints")) 
								summarizeBy = "hourly";
							else
								summarizeBy = rs.getString(1);
						}
						rs.close();
						pst.close();
					}
					else{ // calenderbased time range is used
						if(dataType.equals("0")){ ///raw data selected
							pst = conn.prepareStatement("SELECT Actual FROM time_table where Templete=?");
						}else{
							pst = conn.prepareStatement("SELECT Summarized FROM time_table where Templete=?");
						}
						pst.setString(1, timeScale);
						rs= pst.executeQuery();
						if(rs.next()){
							summarizeBy = rs.getString(1);
						}
						rs.close();
						pst.close();
						if(summarizeBy == null || summarizeBy.trim().isEmpty()){
							summarizeBy = "coredatapoints";
						}
					}
				}catch (Exception e) {
					logger.error(" Exception occured at BusinessServiceReportDAO.java (summarizeCoredatapoints) ", e);
				}finally{
					try {
						if(rs != null){
							rs.close();
							rs = null;
						}if(pst != null){
							pst.close();
							pst = null;
						}if(isLocalConn){
							if(conn != null){
								conn.close();
							}
						}
					}catch (Exception e) {
						logger.error(" In finally catch of BusinessServiceReportDAO.java (summarizeCoredatapoints) ", e);
					}
				}
				return summarizeBy;
			}
			
			/** summarize coredatapoints between duration - to reduce number of points*/
			public Map<String,Double> summarizeCoreDataPoints(String summarizeIntervalForCoreData,String mysqlTimezone,String dataID,String siteID,String dayQuery,String timeCondition,String telantName)
			{
				String dataQuery = "";
				Map<String, Double> summarizedData = null;
				try {
					dataQuery = "select round((sum(data)/count(siteId)),2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') from coredatapoints where DataID="+dataID+" and SiteID="+siteID+""+dayQuery+" and Timeperiod "+timeCondition+" group by date_format(timeperiod, '%s') order by timeperiod";
					if(summarizeIntervalForCoreData.equals("hourly")){
						dataQuery = String.format(dataQuery,"%Y-%m-%d %H");
					}else if(summarizeIntervalForCoreData.equals("daily")){
						dataQuery = String.format(dataQuery,"%Y-%m-%d");
					}else if(summarizeIntervalForCoreData.equals("monthly")){
						dataQuery = String.format(dataQuery,"%Y-%m");
					}
					summarizedData = getDataMapOfString(dataQuery,summarizeIntervalForCoreData,telantName);
				} catch (Exception e) {
					logger.error("Exception occured at BusinessServiceReportDAO.java (summarizeCoreDataPoints) ", e);
				}
				
				
				return summarizedData;
			}
			
			public void getSummarizedPoints(String summarizeBy, Map<Timestamp, Double> data, Map<String,Double> avgMap, Map<String,Double> minMap,Map<String,Double> maxMap, boolean isMinMaxReq){
				List <Timestamp> timeList = new ArrayList<Timestamp>();
				List <Double> valueList = new ArrayList<Double>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
				if(data != null && !data.isEmpty()){
					if(summarizeBy.equals("coredatapoints")){//business event data is taken from core datapoints
						for(Map.Entry<Timestamp, Double> entry : data.entrySet()){
							avgMap.put(sdf.format(entry.getKey()), entry.getValue());
							timeList.add(entry.getKey());
							valueList.add(entry.getValue());
						}
						if(isMinMaxReq){
							Double minValue = Collections.min(valueList);
							String time = sdf.format(timeList.get(valueList.indexOf(minValue)));
							minMap.put(time, minValue); //min value 
							Double maxValue = Collections.max(valueList);
							time = sdf.format(timeList.get(valueList.indexOf(maxValue)));
							maxMap.put(time, maxValue); //max value 
						}
					}else if(summarizeBy.equals("hourly")){ //business event data is taken from hourly summarization
						SimpleDateFormat sdfHr = getDateFormatter("hourly");
						Iterator<Map.Entry<Timestamp, Double>> ite = data.entrySet().iterator();
						Map.Entry<Timestamp, Double> entry1 = ite.next();
						Map.Entry<Timestamp, Double> entry2 = null;
						Timestamp t1 = entry1.getKey();
						DateTime dt1 = new DateTime(t1.getTime());
						Timestamp t2 = null;
						DateTime dt2 = null;
						timeList.add(t1);
						valueList.add(entry1.getValue());
						while(ite.hasNext()){
							entry2 = ite.next();
							t2 = entry2.getKey();
							dt2 = new DateTime(t2.getTime());
							if(dt1.getHourOfDay() == dt2.getHourOfDay()){
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}else{
								calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, sdfHr,sdf,isMinMaxReq);
								
								timeList = new ArrayList<Timestamp>();
								valueList = new ArrayList<Double>();
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}
						}
					
					}else if(summarizeBy.equals("daily")){ //business event data is taken from daily summarization
						SimpleDateFormat sdfHr = getDateFormatter("daily");
						
						Iterator<Map.Entry<Timestamp, Double>> ite = data.entrySet().iterator();
						Map.Entry<Timestamp, Double> entry1 = ite.next();
						Map.Entry<Timestamp, Double> entry2 = null;
						Timestamp t1 = entry1.getKey();
						DateTime dt1 = new DateTime(t1.getTime());
						Timestamp t2 = null;
						DateTime dt2 = null;
						timeList.add(t1);
						valueList.add(entry1.getValue());
						while(ite.hasNext()){
							entry2 = ite.next();
							t2 = entry2.getKey();
							dt2 = new DateTime(t2.getTime());
							if(dt1.getDayOfMonth() == dt2.getDayOfMonth()){
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}else{
								calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, sdfHr,sdf,isMinMaxReq);
								
								timeList = new ArrayList<Timestamp>();
								valueList = new ArrayList<Double>();
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}
						}
					
						
					}else if(summarizeBy.equals("monthly")){//business event data is taken from monthly summarization
						SimpleDateFormat sdfHr = getDateFormatter("monthly");
						Iterator<Map.Entry<Timestamp, Double>> ite = data.entrySet().iterator();
						Map.Entry<Timestamp, Double> entry1 = ite.next();
						Map.Entry<Timestamp, Double> entry2 = null;
						Timestamp t1 = entry1.getKey();
						DateTime dt1 = new DateTime(t1.getTime());
						Timestamp t2 = null;
						DateTime dt2 = null;
						timeList.add(t1);
						valueList.add(entry1.getValue());
						while(ite.hasNext()){
							entry2 = ite.next();
							t2 = entry2.getKey();
							dt2 = new DateTime(t2.getTime());
							if(dt1.getMonthOfYear() == dt2.getMonthOfYear()){
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}else{
								calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, sdfHr,sdf,isMinMaxReq);
								
								timeList = new ArrayList<Timestamp>();
								valueList = new ArrayList<Double>();
								timeList.add(t2);
								valueList.add(entry2.getValue());
								dt1 = dt2;
							}
						}
					
					}
					if(avgMap.isEmpty() && !data.isEmpty()){//wrong summarize happened (may be timeperiod mismatched)
						data.clear();
						data = null;
						calculateAvgMinMaxEveryNthTime(avgMap, minMap, maxMap, timeList, valueList, getDateFormatter(summarizeBy), sdf,isMinMaxReq);
					}
				}
			}
			
			private void calculateAvgMinMaxEveryNthTime(Map<String, Double> avgMap, Map<String, Double> minMap, Map<String, Double> maxMap, List <Timestamp> timeList,
					List <Double> valueList, SimpleDateFormat sdfHr, SimpleDateFormat sdf, boolean isMinMaxReq){
				Double sum = 0d;
				Double avg = 0d;
				for(Double value : valueList){
					sum += value;
				}
				avg = sum/valueList.size();
				Timestamp time = timeList.get(0);
				avgMap.put(sdfHr.format(time), avg);
				
				
				if(isMinMaxReq){
					Double minValue = Collections.min(valueList);
					Timestamp minValueTime = timeList.get(valueList.indexOf(minValue));
					minMap.put(sdf.format(minValueTime), minValue); //min value
					
					Double maxValue = Collections.max(valueList);
					Timestamp maxValueTime= timeList.get(valueList.indexOf(maxValue));
					maxMap.put(sdf.format(maxValueTime), maxValue); //max value
				}

			}
			
			/**get min and max from businessEventData */
			public void getMinMaxFromMap(Map<Timestamp, Double> businessEventData, Map<String,Double> queryData, Map<String,Double> minMap,Map<String,Double> maxMap, String tableName){
				List <Timestamp> timeList = new ArrayList<Timestamp>();
				List <Double> valueList = new ArrayList<Double>();
				SimpleDateFormat sdf = getDateFormatter(tableName);	
				
				for(Map.Entry<Timestamp, Double> entry : businessEventData.entrySet()){
					queryData.put(sdf.format(entry.getKey()), entry.getValue());
					timeList.add(entry.getKey());
					valueList.add(entry.getValue());
				}
				
				if(minMap != null && maxMap != null){
					if(!valueList.isEmpty()){
						Double minValue = Collections.min(valueList);
						String strTimestamp = sdf.format(timeList.get(valueList.indexOf(minValue))); 
						minMap.put(strTimestamp, minValue);
						minValue = Collections.max(valueList);
						strTimestamp = sdf.format(timeList.get(valueList.indexOf(minValue)));
						maxMap.put(strTimestamp, minValue);			
					}
				}
			}
			
			/** get min, max and average from map */
			public String getMinMaxAvgValue(Map<String,Double> map, int type){
				String result = "";
				Double value = 0d;
				if(type == 1 || type == 2 ){ // for min and max value
					List <String> timeList = new ArrayList<String>();
					List <Double> valueList = new ArrayList<Double>();
					for(Map.Entry<String, Double> entry : map.entrySet()){
						timeList.add(entry.getKey());
						valueList.add(entry.getValue());
					}
					if(type == 1){ //for minimum value
						value = Collections.min(valueList);
					}else if(type == 2){//for maximum value
						value = Collections.max(valueList);
					}
					result = value + " ("+timeList.get(valueList.indexOf(value))+")"; 
				}
				else if(type == 3){ // for average value
					double scale = Math.pow(100, 2);
					for(Map.Entry<String, Double> entry : map.entrySet()){
						value += entry.getValue();
					}
					value = value/map.size();
					result = ((double)(Math.round(value*scale))/scale)+"";
				}
				if(result == null || result.trim().isEmpty()){
					result = "0";
				}
				
				return result;
			}
			
			
			public Double getAvgValue(List<Double> data){
				Double avgValue= 0d;
				for(Double value : data){
					avgValue += value;
				}
				avgValue = avgValue/data.size();
				double scale = Math.pow(10, 2);
				avgValue = ((double)(Math.round(avgValue*scale))/scale);
				return avgValue;
			}
			
			public Map<String,Double> getDataPointsFromQuery(String mysqlTimezone,String tableName,String dataID,String siteID,String dayquery,String timeCondition, int businessEventId,String summarizeIntervalForCoreData,
					Map<String,Double> minMap,Map<String,Double> maxMap, boolean isMinMaxReq,String telantName){
				Map<String, Double> queryData = null;
				String dataQuery = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'"+mysqlTimezone+"') from "+tableName+" where DataID="+dataID+" and SiteID="+siteID+" "+dayquery+" and Timeperiod "+timeCondition+" order by Timeperiod";
				if(businessEventId == 0){ // Default
					if(tableName.contains("coredatapoints") && !summarizeIntervalForCoreData.equals("coredatapoints")){
						queryData = summarizeCoreDataPoints(summarizeIntervalForCoreData,mysqlTimezone,dataID,siteID,dayquery,timeCondition,telantName); //summarize according to summarization interval
					}else{
						queryData = getDataMapOfString(dataQuery,tableName,telantName);///getting data points from raw table
					}
				}else{ // custom event data used
					String from = getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[0]+")",telantName);
					String to = getDataFromQuery("Select ("+timeCondition.replace("between", "").split("and")[1]+")",telantName);
					dataQuery = "call Nth_percentile_basedon_BusinessEvent('"+mysqlTimezone+"', '"+tableName+"', "+dataID+", '"+siteID+"', '"+from+"', '"+to+"', "+businessEventId+",0,'0',0,1)";
					Map<Timestamp, Double> businessEventData = getDataMapOfTimestamp(dataQuery, tableName,telantName);
					queryData = new LinkedHashMap<>();
					if(tableName.contains("coredatapoints")){ //data from core datapoints
						getSummarizedPoints(summarizeIntervalForCoreData, businessEventData, queryData, minMap, maxMap, isMinMaxReq);
					}else{ //getting data from summarized tables (hourly, daily, monthly)
						getMinMaxFromMap(businessEventData, queryData, minMap, maxMap, tableName); 
					}
				}
				return queryData;
			}
	
}
