package sapphire.performance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;
import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.reports.TimezoneUtils;

public class BusinessServiceReportDAO {

	static Log logger = LogFactory.getLog("teckno.log");

	/**
	 * Parses the data points of each template and forms the XML needed to
	 * plot the business service charts.
	 * 
	 * @param isReportViewer
	 *            1 when the charts are built for the report viewer, 0 for PDF
	 * @param template
	 *            list of template rows describing the data to chart
	 * @return chartDataXML the chart XML data as a string
	 */
	public String getChartDatabyDataPoints(int isReportViewer, ArrayList template, String chartType, String ReportTitle, String multipleOption, String chartDataXML, int dataLimit, String mysqlTimezone, HttpSession session, int businessEventId, String telantName) {
		try {
			I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
			String unitsType = "";
			String xml = "", chartYaxisRange;
			int i, j = 0;
			ArrayList alTmp;
			int dataPointsLimit = dataLimit;
			int xmlListSize = template.size();
			int dataPointsPerChart = dataLimit, totalChartNumbers;
			if (xmlListSize != 0) {
				dataPointsPerChart = (dataPointsLimit / xmlListSize); // number of constitutive
													// coloumns for creating 1 chart
			}
			int noOfCharts = 0;
			int dataPointsCount = 0; // data points already counted in the
						 // current chart
			ArrayList Chart_Title = new ArrayList();
			String colors[] = { "008000", "eebb22", "cc0000", "20B2AA", "F08080", "808000", "330066", "660000", "003300", "000066", "00ffff" };
			ArrayList finalData;
			finalData = new ArrayList();
			ArrayList XMLChartfinalData;
			XMLChartfinalData = new ArrayList();
			ArrayList XMLTimePeriod = new ArrayList();
			String CateXML = "";
			if (mysqlTimezone == null || mysqlTimezone.trim().isEmpty()) {
				mysqlTimezone = TimezoneUtils.mySqlTimeZone;
			}
			for (i = 0; i < template.size(); i++) {
				ArrayList dataList = (ArrayList) template.get(i);
				String systemID = (String) dataList.get(0);
				String siteID = (String) dataList.get(1);
				String dataID = (String) dataList.get(2);
				String uniqueParameter = (String) dataList.get(3);
				String tableName = (String) dataList.get(4);
				String timeCondition = (String) dataList.get(5);
				String isCustomPoller = (String) dataList.get(6);
				String isInstanceBased = (String) dataList.get(9);
				unitsType = (String) dataList.get(10);
				String parameter = (String) dataList.get(11);
				String summarizeIntervalForCoreData = (String) dataList.get(13);
				String hostName = getHostName(systemID, siteID, isCustomPoller, telantName);
				String dayquery = "";
				String dataType = "1";
				if (tableName.contains("coredatapoints")) {
					dayquery = getDataFromQuery("Select Getdayforcoredatapoints ('" + getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[0] + ")", telantName) + "','"
							+ getDataFromQuery("Select (" + timeCondition.replace("between", "").split("and")[1] + ")", telantName) + "')", telantName);
					dataType = "0";
				}
				String dataQuery = "Select round(Data,2),CONVERT_TZ(TimePeriod,@@global.time_zone,'" + mysqlTimezone + "') from " + tableName + " where DataID=" + dataID + " and SiteID=" + siteID + " " + dayquery + " and Timeperiod " + timeCondition + " order by Timeperiod";
				String exportFileName = ReportTitle + hostName + uniqueParameter;
				Map<String, Double> queryData = getDataPointsFromQuery(mysqlTimezone, tableName, dataID, siteID, dayquery, timeCondition, businessEventId, summarizeIntervalForCoreData, null, null, false, telantName);
				List<String> dataX = new ArrayList<String>();
				List<Double> dataY = new ArrayList<Double>();
				for (Map.Entry<String, Double> dataEntry : queryData.entrySet()) {
					dataX.add(dataEntry.getKey());
					dataY.add(dataEntry.getValue());
				}
				totalChartNumbers = dataY.size() / 100;
				if (dataY.size() % 100 - 100 < 50) {
					totalChartNumbers++;
				}
				chartYaxisRange = "";
				if (unitsType.contains("Percentage") || unitsType.contains("%")) {
					unitsType = "Percentage (%)";
					chartYaxisRange = "yAxisMinValue='0' yAxisMaxValue='100'"; // 'minimum
														  // and
														  // maximum
														  // range
														  // of
														  // value'
				}
				String canvasProp = "";
				if (chartType.equalsIgnoreCase("bar")) {
					canvasProp = " palette='0'  canvasBaseColor='ffffff' canvasBgColor='ffffff' zdepth='50' zgapPlot='10' showPlotBorder='0' dynamicShading='0'";
				}
				if (j == 0) {
					xml = "<chart caption='" + ReportTitle + "' " + canvasProp + " maxColWidth='35' showalternatehgridcolor = '0' slantLabels='1' canvasBaseDepth='3' yAxisName='" + unitsType + "' " + chartYaxisRange + "  canvasbgAlpha='100' canvasBgDepth='2' showCanvasBg='1' hoverCapSepChar=' : '  plotGradientColor='' bgcolor='ffffff'  decimals='2'  seriesNameInToolTip='0'  exportEnabled='1' "
							+ Sapphire1.getFusionChartExportFormat(i18n) + " exportAction='download' exportAtClient='0' exportHandler='FCExporter' exportFileName='" + exportFileName.replace(" ", "") + "' axis='linear' showAboutMenuItem='0' showExportDataMenuItem='1'  legendPosition='BOTTOM'  showValues='0' formatNumberScale='0'  showAlternateVGridColor='1' plotFillRatio='100,0' showShadow='0' canvasBorderThickness='0' canvasBorderAlpha='0' legendNumColumns='3'  showBorder='0'>"; // formatNumberScale='0':
																					  // To
																					  // prevent
																					  // the
																					  // FusionCharts
																					  // from
																					  // abbreviating
																					  // the
																					  // numbers.
					Chart_Title.add(ReportTitle);
				}
				String multiColorParam = "color='2d80ac'";
				String tempHostName = "";
				if (multipleOption.equalsIgnoreCase("0")) // If multiple color is
								// opted
				{
					tempHostName = hostName;
					if (j == 0 || j >= 10) {
						multiColorParam = "";
					} else {
						multiColorParam = "color='" + colors[j] + "'";
					}
				}
				String seriesName = tempHostName;
				if (isCustomPoller.equals("0")) {
					seriesName = hostName + " : " + uniqueParameter + " (" + parameter + ")";
				} else if (isInstanceBased.equals("0")) {
					seriesName = hostName + " (" + parameter + ")";
				} else {
					seriesName = hostName + ":" + uniqueParameter + " (" + parameter + ")";
				}
				if (isReportViewer == 0) {
					ArrayList temp = new ArrayList();
					alTmp = divideChartByDataPoints(0, temp, dataX, dataY, dataPointsPerChart, dataPointsCount, seriesName, multiColorParam, noOfCharts, i, dataType);
					noOfCharts = (Integer) alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLTimePeriod.add(alTmp.get(3));
				} else {
					ArrayList temp = new ArrayList();
					alTmp = divideChartByDataPoints(1, temp, dataX, dataY, dataPointsPerChart, dataPointsCount, seriesName, multiColorParam, noOfCharts, i, dataType);
					noOfCharts = (Integer) alTmp.get(0);
					finalData.add(alTmp.get(1));
					XMLChartfinalData.add(alTmp.get(2));
					XMLTimePeriod.add(alTmp.get(3));
				}
			}
			if (isReportViewer == 0) {
				ArrayList isDone = setChartxmlDataForPDF(noOfCharts, xml, finalData, ReportTitle, XMLTimePeriod, isReportViewer, session);
				chartDataXML = isDone.toString();
			} else {
				chartDataXML = noOfCharts + "NoOFCharts" + getChartxmlDataForReportViewer(noOfCharts, xml + CateXML, XMLChartfinalData, chartDataXML, isReportViewer);
				setChartxmlDataForPDF(noOfCharts, xml, finalData, ReportTitle, XMLTimePeriod, isReportViewer, session);

			}
		} catch (NumberFormatException e) {
			logger.error("BusinessServiceReportDAO.java: getChartDatabyDataPoints)" + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}
		return chartDataXML;
	}

	/**
	 * This method appends the XML data to the previous XML data
	 * 
	 * @param noOfCharts
	 * @param xml
	 * @param finalData
	 * @param xmlString
	 */
	public String getChartxmlDataForReportViewer(int noOfCharts, String xml, ArrayList finalData, String xmlString, int isReportViewer) {
		try {
			if (isReportViewer == 1) {
				xmlString = xmlString + xml;
				for (int k = 0; k < finalData.size(); k++) {
					String dataxml = (String) finalData.get(k);
					{
						xmlString = xmlString + dataxml;
					}

				}
				xmlString = xmlString + "</chart>";
			} else {
				xmlString = xmlString + xml;
				for (int k = 0; k < finalData.size(); k++) {
					String dataxml = (String) finalData.get(k);
					xmlString = xmlString + dataxml;

				}

				xmlString = xmlString + "</chart>";
			}
		} catch (Exception e) {
			logger.error("Exception : BusinessServiceReportDAO(getChartxmlDataForReportViewer)" + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}
		return xmlString;
	}

	/**
	 * This method builds the chart XML data needed for the pdf Report
	 * 
	 * @param noOfCharts
	 * @param xml
	 * @param finalData
	 * @param ReportTitle
	 * @param XMLTimePeriod
	 * @param isReportViewer
	 * @param session
	 * @return the list of chart XML strings
	 */
	public ArrayList setChartxmlDataForPDF(int noOfCharts, String xml, ArrayList finalData, String ReportTitle, ArrayList XMLTimePeriod, int isReportViewer, HttpSession session) {
		ArrayList Data = new ArrayList();
		try {
			I18n i18n = (I18n) Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
			ArrayList Chart_Title = new ArrayList();
			ArrayList DiffChartTitle = new ArrayList();
			int arrSize = XMLTimePeriod.size();
			ArrayList timePeriod = new ArrayList();
			if (arrSize != 0) {
				timePeriod = (ArrayList) XMLTimePeriod.get(arrSize - 1);
			}
			for (int y = 0; y < noOfCharts; y++) {
				String xmlString = "";
				if (isReportViewer == 1) {
					xmlString = xmlString + xml;

				} else {
					if (!timePeriod.get(y).equals("")) {
						xmlString = xmlString + ReportTitle + "ChartPDFData" + ReportTitle + "(Time Period : " + timePeriod.get(y) + ")ChartPDFData" + xml;
					} else {
						xmlString = xmlString + ReportTitle + "ChartPDFData" + ReportTitle + "ChartPDFData" + xml;
					}

				}

				for (int k = 0; k < finalData.size(); k++) {
					ArrayList al = (ArrayList) finalData.get(k);
					for (int w = 0; w < al.size(); w++) {
						String dataxml = (String) al.get(w);
						if (dataxml.startsWith(y + "=")) {

							dataxml = dataxml.replace(y + "=", "");
							xmlString = xmlString + dataxml;
						}

					}

				}
				xmlString = xmlString + "</chart>";

				Data.add(xmlString);
				DiffChartTitle.add(ReportTitle); // ## Making
								 // array list of
								 // report title

				if (!timePeriod.get(y).equals("")) {
					Chart_Title.add(ReportTitle + " (" + timePeriod.get(y) + ")"); // chart title
														  // with its
														  // time period
				} else {
					Chart_Title.add(ReportTitle);

				}
				if (isReportViewer == 1) {
					session.setAttribute("XMl_DATA_PDF_GENERIC", Data);

					session.setAttribute("DiffChartTitle", DiffChartTitle);
					session.setAttribute("Chart_Title", Chart_Title);

				}

			}
			if (noOfCharts == 0) {
				String xmlDummyData = "<chart caption='Test' formatNumberScale='0' showalternatehgridcolor = '0' showLegend='1' exportEnabled='1' " + Sapphire1.getFusionChartExportFormat(i18n)
						+ " exportAtClient='0' exportAction='Download' exportHandler='FCExporter' maxColWidth='45' exportFileName='Test' showAboutMenuItem='0'><categories><category label='Total Calls Mapped With SLA' /><category label='No Of Calls Violated' /><category label='SLA Compliance Violated(%)' /><category label='Total Calls Non-Violated' /><category label='SLA Compliance Non-Violated(%)' /></categories></chart>";

				Data.add(xmlDummyData);
				DiffChartTitle.add(ReportTitle);
				Chart_Title.add(ReportTitle);
				if (session != null) {
					session.setAttribute("XMl_DATA_PDF_GENERIC", Data);
					session.setAttribute("DiffChartTitle", DiffChartTitle);
					session.setAttribute("Chart_Title", Chart_Title);
				}
			}
		} catch (Exception e) {
			logger.error("BusinessServiceReportDAO.java :: (setChartxmlDataForPDF) : " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}

		return Data; // ## important Return Data for Array List Having diff
			     // XML_Data

	}

	/**
	 * Following method is used to form the multiple charts from the data points
	 * and the limit on number of data points per chart
	 * 
	 * @param dataX
	 *            - the time periods of the data points
	 * @param dataY
	 *            - the values of the data points
	 * @param dataPointsPerChart
	 *            - maximum number of data points to be considered for a single
	 *            chart
	 * @return a list holding the number of charts, the chart data list, the
	 *         chart XML and the time periods
	 */
	
	public ArrayList divideChartByDataPoints(int isReportViewer, ArrayList finalData, List<String> dataX, List<Double> dataY, int dataPointsPerChart, int dataPointsCount, String seriesName, String multiColorParam, int noOfCharts, int templateNo, String dataType) {
		ArrayList alTemp = new ArrayList();
		try {
			String categoryXml = "";
			String timeperiodString = "";
			String xml = "";
			ArrayList timePeriodList = new ArrayList();
			Iterator<String> dataxIte = dataX.iterator();
			Iterator<Double> datayIte = dataY.iterator();
			if (isReportViewer == 1) {
				if (dataX.size() > dataPointsPerChart && dataType.equals("0")) {
					String xValue, setXML = "";
					Double yValue;
					int tempChartNo = 0;
					if (templateNo == 0) {
						xml = "<categories>";
						for (String category : dataX) {
							xml = xml + "<category label='" + category + "' />";
						}
						xml = xml + "</categories>";
					}
					boolean isFirst = true;
					while (dataxIte.hasNext()) {
						if (isFirst) {
							xml = xml + "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							isFirst = false;
						}
						xValue = dataxIte.next();
						yValue = datayIte.next();
						if (dataPointsCount == 0) {
							tempChartNo++;
							setXML = "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";
							timeperiodString = xValue;
						}
						setXML += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
						xml += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "' />";
						categoryXml += "<category label='" + xValue + "' />";
						if (++dataPointsCount == dataPointsPerChart) {
							setXML += "</dataset>";
							categoryXml += "</categories>";
							timeperiodString += " to " + xValue;
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							timePeriodList.add(timeperiodString);
							dataPointsCount = 0;
						}
						if (!dataxIte.hasNext()) {
							if (!xml.endsWith("</dataset>")) {
								xml += "</dataset>";
							}
							if (!setXML.endsWith("</dataset>")) {
								setXML += "</dataset>";
							}
							if (!categoryXml.endsWith("</categories>")) {
								categoryXml += "</categories>";
							}
							if (!timeperiodString.endsWith(" to " + xValue)) {
								timeperiodString += " to " + xValue;
								timePeriodList.add(timeperiodString);
							}
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							dataPointsCount = 0;
						}
					}
					if (tempChartNo > noOfCharts) {
						noOfCharts = tempChartNo;
					}
					alTemp.add(noOfCharts);
					alTemp.add(finalData);
					alTemp.add(xml);
					alTemp.add(timePeriodList);
				} else {
					String xValue;
					Double yValue;
					if (templateNo == 0) {
						categoryXml = "<categories>";
						for (String category : dataX) {
							categoryXml += "<category label='" + category + "' />";
						}
						categoryXml += "</categories>";
					}
					xml = xml + "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
					while (dataxIte.hasNext()) {
						xValue = dataxIte.next();
						yValue = datayIte.next();
						xml += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
					}
					xml += "</dataset>";
					if (templateNo == 0) {
						xml = categoryXml + xml;
					}
					finalData.add("0=" + xml);
					timePeriodList.add("");
					alTemp.add(1);
					alTemp.add(finalData);
					alTemp.add(xml);
					alTemp.add(timePeriodList);
				}
			} else {
				String xValue, setXML = "";
				Double yValue;
				int tempChartNo = 0;
				if (dataX.size() > dataPointsPerChart && dataType.equals("0")) {
					while (dataxIte.hasNext()) {
						xValue = dataxIte.next();
						yValue = datayIte.next();
						if (dataPointsCount == 0) {
							tempChartNo++;
							setXML = "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
							categoryXml = "<categories>";
							timeperiodString = xValue;
						}
						setXML += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
						categoryXml += "<category label='" + xValue + "' />";
						if (++dataPointsCount == dataPointsPerChart) {
							setXML += "</dataset>";
							categoryXml += "</categories>";
							timeperiodString += " to " + xValue;
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							timePeriodList.add(timeperiodString);
							dataPointsCount = 0;
						}
						if (!dataxIte.hasNext()) {
							if (!setXML.endsWith("</dataset>")) {
								setXML += "</dataset>";
							}
							if (!categoryXml.endsWith("</categories>")) {
								categoryXml += "</categories>";
							}
							if (!timeperiodString.endsWith(" to " + xValue)) {
								timeperiodString += " to " + xValue;
								timePeriodList.add(timeperiodString);
							}
							finalData.add((tempChartNo - 1) + "=" + categoryXml + setXML);
							dataPointsCount = 0;
						}
					}
					if (tempChartNo > noOfCharts) {
						noOfCharts = tempChartNo;
					}

					alTemp.add(noOfCharts);
					alTemp.add(finalData);
					alTemp.add("");
					alTemp.add(timePeriodList);
				} else {
					if (templateNo == 0) {
						categoryXml = "<categories>";
						for (String category : dataX) {
							categoryXml += "<category label='" + category + "' />";
						}
						categoryXml += "</categories>";
					}
					xml = xml + "<dataset seriesName='" + seriesName + "' " + multiColorParam + " renderAs='area'  anchorBgColor='ffffff'   anchorAlpha='100' anchorRadius='2' >";
					while (dataxIte.hasNext()) {
						xValue = dataxIte.next();
						yValue = datayIte.next();
						xml += "<set value='" + yValue + "' toolText='[" + seriesName + "] Value @ " + xValue + "=" + yValue + "'/>";
					}

					xml += "</dataset>";
					if (templateNo == 0) {
						xml = categoryXml + xml;
					}

					finalData.add("0=" + xml);
					timePeriodList.add("");
					alTemp.add(1);
					alTemp.add(finalData);
					alTemp.add(xml);
					alTemp.add(timePeriodList);
				}
			}
		} catch (Exception e) {
			logger.error("Exception divideChartByDataPonits = " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error(stackTrace[i].toString());
			}
		}
		return alTemp;
	}
}
