/*
 * Streams a spreadsheet download built from whichever grid or log the request's type parameter
 * names. doPost, also reached through doGet, reads the locale, time zone and archive flag from the
 * session, creates a streaming workbook with one sheet and three shared cell styles, and then a
 * long if/else chain fills a header row and data rows for the chosen type. The rows come from
 * Spring beans looked up through ApplicationContextUtils. Data cells are written through
 * setCellContent, which decodes entities, strips markup and chooses between a numeric cell and a
 * text cell. The history exports lay out title rows with setExcelHeaderInfo and
 * setExcelColumnHeadings, and the notification logs also get a linked contents sheet from
 * setMainContentSheet; the workbook is written to the response at the end and disposed in a
 * finally block.
 */
package com.mivivik.itsm.Util;

import com.mivivik.cmdb.service.MyAssetService;
import com.mivivik.itsm.model.AdvanceTicketModel;
import com.mivivik.itsm.model.SDAuditLog;
import com.mivivik.itsm.model.SDAuditLogDetails;
import com.mivivik.itsm.model.SdProjectAccess;
import com.mivivik.itsm.model.ServiceDeskTemplate;
import com.mivivik.itsm.model.ServicedeskEmailsSent;
import com.mivivik.itsm.model.ServicedeskEmailsSentArchive;
import com.mivivik.itsm.model.ServicedeskSmsSentLog;
import com.mivivik.itsm.model.ServicedeskSmsSentLogArchive;
import com.mivivik.itsm.service.SdExcelExportService;
import com.mivivik.itsm.service.TicketOperationsService;
import com.mivivik.itsm.service.TicketPersistOperationsService;
import com.mivivik.sdReports.service.SdReportsService;
import com.mivivik.util.SapUtil;

import java.awt.Color;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Repository;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.Sapphire1;

@Repository
@Configurable
public class NewUIExcelExport extends  HttpServlet
{
	/**
	 * Single shared logger for the class. Each catch block below logs through it with the
	 * exception attached, so a failed export leaves a stack trace here rather than in the
	 * response.
	 */
	private static final Log logger = LogFactory.getLog("ITSM.log");
	
	/**
	 * GET requests are handed straight to doPost, so a download link and a form submission produce
	 * the same workbook from the same parameters.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException 
	{
		doPost(request,response);
	}

	/**
	 * Runs in two nested try blocks. The outer one catches failures that happen before the
	 * workbook exists, such as a missing session. The inner one covers building and streaming the
	 * workbook, and its finally disposes of the workbook. Either catch logs the error and answers
	 * with status 500 only while the response is still uncommitted.
	 */
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException
	{
		try
		{
			// With false no session is created. If the caller has none, session is null and the
			// next line throws, which lands in the outer catch and becomes a 500 response.
			HttpSession session = request.getSession(false);
			// Tenant name from the session; of the branches below, only the inbuilt reports query
			// receives it.
			String	telantName = (String) session.getAttribute("TELANTNAME");
			// Declared before the inner try so the finally block can reach it and dispose of the
			// streaming workbook's temporary files whether or not the export succeeded.
			SXSSFWorkbook wb = null;

			try
			{
				// Translator for the user's language, applied to header labels and to most text
				// written into cells.
				I18n i18n= SapUtil.getI18nFromSession(session);

				String language=(String)session.getAttribute("LANGUAGE_UNICODE");
				// LANGUAGE_UNICODE is split on underscores into language and country, so en_US
				// gives en and US. A value with no underscore makes tmpArr[1] throw, and the
				// export ends in the inner catch. The resulting locale is used only when
				// setExcelHeaderInfo formats the generation time.
				String tmpArr[]=language.split("_");

				Locale locale = new Locale(tmpArr[0],tmpArr[1]);

				// Stays empty unless the session carries USER_TIMEZONE. The history exports pass
				// it to setExcelHeaderInfo and to the SapUtil time conversions, so an empty value
				// reaches those calls unchanged.
				String timeZone = ""; 
	
				if((String) session.getAttribute("USER_TIMEZONE")!=null)
				{
					timeZone = (String) session.getAttribute("USER_TIMEZONE");		
				}
	
				// Name offered for the download. The two ticket history exports also use it as the
				// first sheet's name or title.
				String fileName="";
				if(request.getParameter("fileName") !=null)
				{
					fileName = request.getParameter("fileName");
				}

				// Becomes 1 only when the session attribute ArchivedView equals the string 1. The
				// associated records, notification history and audit log branches pass it on so
				// that archived data is read instead of live data.
				int isArchived = 0;

				if(session.getAttribute("ArchivedView") != null && session.getAttribute("ArchivedView").equals("1"))
					isArchived = 1;

				String oldUnicode = "";
				String newUnicode = "_";
				String newFileName = oldUnicode.isEmpty() ? fileName : fileName.replaceAll(oldUnicode,newUnicode);
	
				fileName = newFileName;
	
				//setting the attachment header
				response.setHeader("Content-disposition","attachment; filename=\"" + URLEncoder.encode(fileName,"UTF-8") + "");
	        
				// A streaming workbook that keeps at most 100 rows per sheet in memory and flushes
				// older rows to temporary files. Flushed rows can no longer be reached, so every
				// branch below creates its rows in increasing order and never goes back to an
				// earlier row.
				wb=new SXSSFWorkbook(100);	      
				
				// On a streaming sheet autoSizeColumn works only for tracked columns, so all
				// columns are tracked before any heading is written. Each size is computed from
				// the rows still held in memory when the call runs.
				Sheet sh = wb.createSheet();
				((SXSSFSheet) sh).trackAllColumnsForAutoSizing();

				// Heading style: a solid RGB fill with thin borders on all four sides. It is used
				// for every header cell and for the title rows drawn by setExcelHeaderInfo.
				XSSFCellStyle style = (XSSFCellStyle) wb.createCellStyle();
				style.setFillForegroundColor(new XSSFColor(new Color(135,206,250)));
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				// A border value of 1 is the thin border style in this POI API. Only the bottom
				// border colour is set, so the other sides keep the default colour.
				style.setBorderBottom((short) 1);
				style.setBorderLeft((short) 1);
				style.setBorderRight((short) 1);
				style.setBorderTop((short) 1);
				style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	
				// Data style with the same thin borders and no fill. It is one style object shared
				// by nearly every data cell, so any change made to it later applies to all cells
				// that use it.
				XSSFCellStyle style2 = (XSSFCellStyle) wb.createCellStyle();
				style2.setBorderBottom((short) 1);
				style2.setBorderLeft((short) 1);
				style2.setBorderRight((short) 1);
				style2.setBorderTop((short) 1);
				style2.setBottomBorderColor(IndexedColors.BLACK.getIndex());
	
	
				// Style for the contents links: thin black borders on each side and a blue,
				// single-underlined font. It is passed only to setMainContentSheet.
				XSSFCellStyle hlink_style = (XSSFCellStyle) wb.createCellStyle();
				hlink_style.setBorderLeft((short) 1);
				hlink_style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
				hlink_style.setBorderTop((short) 1);
				hlink_style.setTopBorderColor(IndexedColors.BLACK.getIndex());
				hlink_style.setBorderBottom((short) 1);
				hlink_style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
				hlink_style.setBorderRight((short) 1);
				hlink_style.setRightBorderColor(IndexedColors.BLACK.getIndex());
				
				Font hlink_font = wb.createFont();
				hlink_font.setUnderline(Font.U_SINGLE);
				hlink_font.setColor(IndexedColors.BLUE.getIndex());
				hlink_style.setFont(hlink_font);
	
				//Set the column headings
				Row headerRow = sh.createRow(0);
	
				// The type parameter picks one of the export branches below. A missing parameter
				// leaves it empty, which selects the knowledge base article branch.
				String type = "";
				if(request.getParameter("type") !=null)
				{
					type = request.getParameter("type");
				}
	
				SdExcelExportService sdExcelExportService = null;
	
				// The general export service is looked up for every type except advanceView, which
				// fetches its rows through the ticket persistence service instead;
				// sdExcelExportService stays null in that branch.
				if(!type.equalsIgnoreCase("advanceView"))
				{
					ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();  
					sdExcelExportService = (SdExcelExportService) appCtx.getBean("sdExcelExportService");
				}

				if(type.equalsIgnoreCase("advanceView"))
				{
					// Advanced ticket grid export. Rows are fetched in pages of pageSize, starting
					// at the pageNo from the request, and appended below headings taken from the
					// session.
					int projectId = 0;
					if(request.getParameter("projectId") !=null) 
						projectId =  Integer.parseInt(request.getParameter("projectId"));
					
					int pageNo=1;
					if(request.getParameter("pageNo") !=null) 
						pageNo =  Integer.parseInt(request.getParameter("pageNo"));
					
					String searchText="";
					if(request.getParameter("searchText")!=null)
						searchText = request.getParameter("searchText");
	
					int profileId=0;
	
					//the filter profile is applied only when no search text is given
					if(request.getParameter("profileId") != null && searchText.equals(""))
						profileId =  Integer.parseInt(request.getParameter("profileId"));
	
					// Parsed with Boolean.parseBoolean, so anything other than true, in any letter
					// case, counts as false.
					boolean isFilter=false; 
	
					if(request.getParameter("isFilter")!=null) 
						isFilter=  Boolean.parseBoolean(request.getParameter("isFilter"));
	
					// Column captions saved in the session by the grid. Their order fixes the
					// column order of the sheet, and a missing list makes size() throw.
					List<String> headerList =  (List<String>) session.getAttribute("ColumnHeaderList");
					
					for(int k=0;k<headerList.size();k++)
					{
						Cell cell=headerRow.createCell(k);
						cell.setCellValue(new XSSFRichTextString(headerList.get(k))); 
						cell.setCellStyle(style);
						sh.autoSizeColumn(k);
					}
	
					// The loop fetches one page of up to 10000 templates, writes it, and asks for
					// the next page only when the last one came back full. With 25000 matching
					// tickets the pages hold 10000, 10000 and 5000 rows, and the third ends the
					// loop. With exactly 20000 tickets a third, empty page is fetched before the
					// loop stops.
					int pageSize=10000;
	
					boolean isNext=true;
	
					List<AdvanceTicketModel>colValuesList=null;
	
					ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();
					TicketPersistOperationsService ticketPersistOperationsService = (TicketPersistOperationsService)appCtx.getBean("ticketPersistOperationsService");
	
					// Query settings stored in the session by the grid. Without them no data is
					// fetched, and the empty list makes the loop below run once and write nothing
					// but the headings.
					Hashtable ht = (Hashtable)session.getAttribute("HT_EXCELQUERY");

					List<ServiceDeskTemplate> ticketList = null;
					
					if(ht!=null)
							ticketList =ticketPersistOperationsService.getFieldsDataForGridViewExcel(projectId, session, pageNo, pageSize,profileId,0,searchText, isFilter,request,ht);
					else
						ticketList = new ArrayList<ServiceDeskTemplate>(0);
						
					// Counts data rows across all pages, so page two continues below page one.
					// Each row lands at rownum + 1 because row 0 holds the headings.
					int rownum=0;
	
					while(isNext)
					{
						for(ServiceDeskTemplate template : ticketList)
						{
							Row row=sh.createRow(rownum+1);
	
							// Number of pinned columns, read from the session attribute
							// lockedCoumns on every row. A missing attribute makes the unboxing
							// throw.
							int lockedColumns = (Integer)session.getAttribute("lockedCoumns");
	
							// The first pinned value goes to column 0, the second to column 1 and
							// the third to column 2, each written only when it is not empty. Every
							// value is reduced to text with Jsoup and removeHTML, and its quotes
							// are turned into numeric entities that setCellContent decodes again:
							// He said "hi" becomes He said &#34;hi&#34; and is written back as He
							// said "hi".
							String lockedCol1 = template.getLockedColumn1();
	
							if(!lockedCol1.equals("") )
							{
								Cell cell=row.createCell(0);
								
								lockedCol1 = lockedCol1.replaceAll("", "");
								lockedCol1 = lockedCol1.replaceAll("", "");
								
								// Jsoup.parse(...).text() drops tags and collapses whitespace, so
								// line breaks in the stored value end up as single spaces in the
								// cell.
								lockedCol1 = Jsoup.parse(lockedCol1).text();
								lockedCol1 = TicketOperationsService.removeHTML(lockedCol1).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");

								setCellContent(lockedCol1, cell, style2,wb);
							}
	
							String lockedCol2 = template.getLockedColumn2();
	
							if(!lockedCol2.equals(""))
							{
								int cellCount=1;
								Cell cell=row.createCell(cellCount);
								
								lockedCol2 = lockedCol2.replaceAll("", "");
								lockedCol2 = lockedCol2.replaceAll("", "");

								lockedCol2 = Jsoup.parse(lockedCol2).text();
								lockedCol2 = TicketOperationsService.removeHTML(lockedCol2).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");

								setCellContent(lockedCol2, cell, style2,wb);
							}
	
							String lockedCol3 = template.getLockedColumn3();
	
							if(!lockedCol3.equals(""))
							{
								int cellCount=2;
								Cell cell=row.createCell(cellCount);
								
								lockedCol3 = lockedCol3.replaceAll("", "");
								lockedCol3 = lockedCol3.replaceAll("", "");
	
								lockedCol3 = Jsoup.parse(lockedCol3).text();
								lockedCol3 = TicketOperationsService.removeHTML(lockedCol3).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");
								
								setCellContent(lockedCol3, cell, style2,wb);
							}
	
							// The ticket's remaining, unpinned column values, written from the
							// first column after the pinned ones.
							colValuesList = template.getTicketList();
	
							int cellCount = 0;
	
							// Pinned counts of 1, 2 and 3 make the unpinned values start in
							// columns 1, 2 and 3; any other count starts them at column 0. With
							// two pinned columns the first unpinned value goes to column 2.
							switch (lockedColumns) {
							case 1:
								cellCount = 1;
								break;
							case 2:      
								cellCount = 2;
								break;
							case 3:      
								cellCount = 3;
								break;
							default: cellCount = 0;
							}
	
							// A null value leaves cellCount unchanged, so the following value is
							// written into that same column.
							for(AdvanceTicketModel colValue : colValuesList)
							{
								Cell cell=row.createCell(cellCount);

								String cellContent = colValue.getColValue();

								if(cellContent != null)
								{
									cellContent = cellContent.replaceAll("", "");
									cellContent = cellContent.replaceAll("", "");

									cellContent = Jsoup.parse(cellContent).text();
									cellContent = TicketOperationsService.removeHTML(cellContent).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");
									
									setCellContent(cellContent, cell, style2, wb);

									cellCount++;
								}
							}
	
							// Empties the ticket's value list once its cells are written, and
							// rownum moves on to the next sheet row.
							colValuesList.clear();
							rownum++;
						}
	            
						// The page number advances before the full-page check, so the follow-up
						// request below asks for the page after the one just written.
						pageNo++; 
	
						if(ticketList.size()!=pageSize) 
							isNext=false;
	
						// The written page is emptied before the next fetch reassigns ticketList.
						ticketList.clear();
	
						if(isNext)
							ticketList = ticketPersistOperationsService.getFieldsDataForGridViewExcel(projectId, session, pageNo, pageSize,profileId,0,searchText, isFilter,request,ht);
	
					}
	
					// Empties the session's stored query settings after the last page. The
					// hashtable object itself stays in the session, so a later export passes it on
					// empty unless the grid fills it again.
					if(ht!=null)
						ht.clear();
				}
				else if(type.equalsIgnoreCase("inbuiltReports"))
				{
					// Inbuilt report list with a title column and a description column. A title
					// search can narrow it, and it is ordered by title in the direction the grid
					// left in the session.
					int projectId = 0;
					if(request.getParameter("projectId") !=null)
						projectId =  Integer.parseInt(request.getParameter("projectId"));
	
					String template = "";
					if(request.getParameter("template") != null)
						template = request.getParameter("template");
	
					String searchText = "";
					if(request.getParameter("searchText") != null)
						searchText = request.getParameter("searchText");

					String sortDirection = "";
					if(session.getAttribute("isortDirectionForExcel") != null)
					{
						sortDirection = (String)session.getAttribute("isortDirectionForExcel");
					}
	
					String searchCondition = "";
					if(!searchText.equals(""))
					{
						// Single quotes are doubled so the search text stays inside the SQL string
						// literal: it's becomes it''s inside like '%...%'.
						searchCondition = " and sr.reportTitle like '%"+searchText.replace("'", "''")+"%'";
					}
	
					String sortCondition = "";
					if(!sortDirection.equals(""))
					{
						// Ordering by title is added only when the session holds a sort direction;
						// otherwise no order by clause is passed to the service.
						sortCondition = " order by  sr.reportTitle "+sortDirection;
					}
	
					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Description")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					int userId = SapUtil.getLoggedinUserId(session);
	
					// Returns report title to description. Map keys are unique, so reports sharing
					// a title yield a single row, and rows follow the map's iteration order.
					Map<String,String>inbuiltReportList = sdExcelExportService.getInbuiltReportsDataForExcel(projectId, template, searchCondition, sortCondition, userId,telantName);
	
					// An empty result leaves the sheet with the heading row only.
					if(!inbuiltReportList.isEmpty())
					{
						int rownum = 0;
	
						Iterator iterating = inbuiltReportList.entrySet().iterator();
	
						while (iterating.hasNext()) 
						{
							Map.Entry pair = (Map.Entry)iterating.next();
	
							Row row=sh.createRow(rownum+1);
	
							Cell cell1 = row.createCell(0);
							// Both title and description go through i18n.tr, so stored text that
							// has a catalogue entry appears translated and other text is written
							// as stored.
							setCellContent(i18n.tr((String)pair.getKey()), cell1, style2,wb);
	
							Cell cell2 = row.createCell(1);
							setCellContent(i18n.tr((String)pair.getValue()), cell2, style2,wb);
	
							rownum++;
						}
					}
				}
				else if(type.equalsIgnoreCase("customReports"))
				{
					// Custom report list with six columns. A title search narrows the rows, or a
					// node of the report tree does when nodeId is given. Sorting uses the column
					// and direction saved in the session and applies only when both are present.
					int projectId = 0;
	
					if(request.getParameter("projectId") !=null)
						projectId =  Integer.parseInt(request.getParameter("projectId"));
	
					String searchText = "";
					if(request.getParameter("searchText") != null)
						searchText = request.getParameter("searchText");

					String sortColumn = "";
					if(session.getAttribute("csortColumnForExcel") != null)
					{
						sortColumn = (String)session.getAttribute("csortColumnForExcel");
					}

					String sortDirection = "";
					if(session.getAttribute("csortDirectionForExcel") != null)
					{
						sortDirection = (String)session.getAttribute("csortDirectionForExcel");
					}

					String sortCondition = "";
					if(!sortColumn.equals("") && !sortDirection.equals(""))
					{
						sortCondition = " order by "+sortColumn+" "+sortDirection;
					}
	
					String searchCondition = "";
					if(!searchText.equals(""))
					{
						// Same quote doubling as in the inbuilt branch; this condition filters on
						// the report title.
						searchCondition = " and sr.ReportTitle like '%"+searchText.replace("'", "''")+"%'";
					}
	
	
					String nodeId = "";
					if(request.getParameter("nodeId")!=null)
					{
						// When a tree node is selected, the reports service resolves its
						// descendants, and the resulting IN list replaces the whole search
						// condition, so any search text is dropped. The quoted nodeId assigned
						// first is overwritten by that result.
						nodeId = request.getParameter("nodeId");
	
						String childNodesList = "'" + nodeId + "'";
	
						ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();
						SdReportsService sdReportsService = (SdReportsService)appCtx.getBean("sdReportsService");
	
						int userId = SapUtil.getLoggedinUserId(session);
						childNodesList = sdReportsService.getChildsList(nodeId, projectId, userId);
						searchCondition = " and nodeId IN ("+childNodesList+")"; 
	
					}
	
					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Description")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
					
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Template")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
					
					Cell headerCell4 = headerRow.createCell(3);
					headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Created By")));
					headerCell4.setCellStyle(style);
					sh.autoSizeColumn(3);
					
					Cell headerCell5 = headerRow.createCell(4);
					headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Creation Time")));
					headerCell5.setCellStyle(style);
					sh.autoSizeColumn(4);
					
					Cell headerCell6 = headerRow.createCell(5);
					headerCell6.setCellValue(new XSSFRichTextString(i18n.tr("Last Accessed Time")));
					headerCell6.setCellStyle(style);
					sh.autoSizeColumn(5);
					
	
					int userId = SapUtil.getLoggedinUserId(session);
	
					// Each row is an Object[]: index 2 is the title, 0 the description, 1 the
					// template code, 3 the creator, 4 the creation Date and 9 the last accessed
					// Date, which may be null. The other positions are not read here.
					List<Object[]> customReportList = sdExcelExportService.getCustomReportsDataForExcel(projectId, userId, searchCondition, sortCondition);
	
					if(customReportList != null)
					{
						int rownum = 0;
	
						Iterator iterating = customReportList.iterator();
						while (iterating.hasNext()) 
						{
							Object[] report = (Object[]) iterating.next();
	
							Row row=sh.createRow(rownum+1);
	
	
							Cell cell1 = row.createCell(0);
							setCellContent(i18n.tr((String)report[2]), cell1, style2,wb);
	
							Cell cell2 = row.createCell(1);
							setCellContent(i18n.tr((String)report[0]), cell2, style2,wb);
							
							// Known template codes get readable names, compared without regard to
							// case: GENERIC becomes Call Statistics and TREND_ANALYSIS becomes
							// Call Trend Analysis. Any other code is shown as stored.
							String template = report[1].toString();
							
							if(report[1].toString().equalsIgnoreCase("GENERIC"))
								template = "Call Statistics";
							if(report[1].toString().equalsIgnoreCase("GENERIC_CALL_ANALYSIS"))
								template = "Call Analysis"; 
							if(report[1].toString().equalsIgnoreCase("TREND_ANALYSIS"))
								template = "Call Trend Analysis"; 
							if(report[1].toString().equalsIgnoreCase("PARETO_ANALYSIS"))
								template = "Pareto Analysis";

							Cell cell3 = row.createCell(2);
		                    setCellContent(i18n.tr(template), cell3, style2, wb);
		                    
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

							Cell cell4 = row.createCell(3);
		                    setCellContent(i18n.tr((String)report[3]), cell4, style2, wb);
		                    
		                    Cell cell5 = row.createCell(4);
		                    setCellContent(i18n.tr(dateFormat.format((Date)report[4])), cell5, style2, wb);
		                    
		                    Cell cell6 = row.createCell(5);
		                    // A report with a null last access time shows --.
		                    if(report[9] == null)
		                    	setCellContent("--", cell6, style2, wb);
		                    else
		                    	setCellContent(i18n.tr(dateFormat.format((Date)report[9])), cell6, style2, wb);
		                   
							
	
							rownum++;
	
						}
					}
				}
				else if(type.equalsIgnoreCase("scheduleReports"))
				{
					// Scheduled report list with name, title, delivery mode and next run. It uses
					// the same search quoting and session-held sorting as the custom reports
					// branch but filters on the schedule name.
					int projectId = 0;
	
					if(request.getParameter("projectId") !=null)
						 projectId =  Integer.parseInt(request.getParameter("projectId"));
	
					String searchText = "";
					if(request.getParameter("searchText") != null)
						searchText = request.getParameter("searchText");

					String sortColumn = "";
					if(session.getAttribute("sSortColumnForExcel") != null)
					{
						sortColumn = (String)session.getAttribute("sSortColumnForExcel");
					}

					String sortDirection = "";
					if(session.getAttribute("sSortDirectionForExcel") != null)
					{
						sortDirection = (String)session.getAttribute("sSortDirectionForExcel");
					}
							
					String sortCondition = "";
					if(!sortColumn.equals("") && !sortDirection.equals(""))
					{
						sortCondition = " order by "+sortColumn+" "+sortDirection;
					}
	
					String searchCondition = "";
					if(!searchText.equals(""))
					{
						searchCondition = " and arm.name like '%"+searchText.replace("'", "''")+"%'";
					}
	
					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Report Name")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Report Mode")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					Cell headerCell4 = headerRow.createCell(3);
					headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Next Schedule Time")));
					headerCell4.setCellStyle(style);
					sh.autoSizeColumn(3);
	
					int userId = SapUtil.getLoggedinUserId(session);
	
					List<Object[]> scheduleReportList = sdExcelExportService.getScheduleReportsDataForExcel(projectId,userId,searchCondition,sortCondition);
	
					if(scheduleReportList != null)
					{
						int rownum = 0;
						Iterator iterating = scheduleReportList.iterator();
						while (iterating.hasNext()) 
						{
							// Row layout read here: index 0 is the schedule id, 1 the name, 2 the
							// next run time, 3 the title and 4 the interval text.
							Object[] report = (Object[]) iterating.next();
	
							Row row=sh.createRow(rownum+1);
	
							Cell cell1 = row.createCell(0);
							setCellContent(i18n.tr((String)report[1]), cell1, style2,wb);
	
							Cell cell2 = row.createCell(1);
							setCellContent(i18n.tr((String)report[3]), cell2, style2,wb);
	
							Cell cell3 = row.createCell(2);
							// The mode text needs one service call per row, keyed by the schedule
							// id in index 0.
							String modeOfReport = sdExcelExportService.getModeOfScheduleReport((Integer) report[0]);
							setCellContent(i18n.tr(modeOfReport),cell3,style2,wb);
							
	
							String intervalTime = (String)report[4];
							String scheduleTime="--"; 
	
							Cell cell4 = row.createCell(3);
							
							// An empty interval shows -- instead of a formatted next run time.
							if(!intervalTime.equals(""))
							{
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								scheduleTime = dateFormat.format(report[2]);
							}
							setCellContent(i18n.tr(scheduleTime), cell4, style2,wb);
	
							rownum++;
						}
					}
				}
				else if(type.equalsIgnoreCase("offlineReports"))
				{
					String subQuery = "";
					String reportID = "0";
					if((request.getParameter("reportID")!=null) && (!request.getParameter("reportID").equals("")) && (!request.getParameter("reportID").equalsIgnoreCase("All")) && !request.getParameter("reportID").equals("0"))
					{
						reportID = request.getParameter("reportID");
						subQuery = " offr.autoReportId ="+reportID+"";
					}
	
					String fromDate = "";
					String toDate  = ""; 
					String timeQuery="";
					if(request.getParameter("fromDate")!=null && request.getParameter("fromDate")!="")
					{
						fromDate = request.getParameter("fromDate");
						toDate = request.getParameter("toDate");
						timeQuery = "offr.creationTime between '" + fromDate + "' and '" + fromDate + "'";
						if(subQuery.equals(""))
							subQuery = " "+timeQuery;
						else
							subQuery = subQuery+" and "+timeQuery;
					}

					// Offline reports are ordered newest first by default. A column and direction
					// stored by the grid replace that order only when both are present.
					String sortCondition = " order by offr.creationTime desc";
					if(session.getAttribute("oSortColumnForExcel")!=null && session.getAttribute("oSortDirectionForExcel")!=null)
					{
						sortCondition = " order by "+(String)session.getAttribute("oSortColumnForExcel")+" "+(String)session.getAttribute("oSortDirectionForExcel");
					}

					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Report Name")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Generated By")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					Cell headerCell4 = headerRow.createCell(3);
					headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Creation Time")));
					headerCell4.setCellStyle(style);
					sh.autoSizeColumn(3);
	
					Cell headerCell5 = headerRow.createCell(4);
					headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Report Type")));
					headerCell5.setCellStyle(style);
					sh.autoSizeColumn(4);
	
					Cell headerCell6 = headerRow.createCell(5);
					headerCell6.setCellValue(new XSSFRichTextString(i18n.tr("Schedule Type")));
					headerCell6.setCellStyle(style);
					sh.autoSizeColumn(5);					
					
					// Rows come only from the report ids the grid stored in the session; without
					// them only the headings are written.
					if(session.getAttribute("reportIds")!=null)
					{
						String reportIds = (String)session.getAttribute("reportIds");
	
						List<Object[]> offlineReportList = sdExcelExportService.getOfflineReportsDataForExcel(reportIds, sortCondition);
	
						if(offlineReportList != null)
						{
							int rownum = 0;
	
							Iterator iterating = offlineReportList.iterator();
							while (iterating.hasNext()) 
							{	
								// Row layout: index 1 is the report name, 2 the title, 5 the
								// generator, 4 the creation Date, 3 the file reference and 6 a
								// schedule type code that the service turns into text.
								Object[] report = (Object[]) iterating.next();
	
								Row row=sh.createRow(rownum + 1);
	
								Cell cell1 = row.createCell(0);
								setCellContent(i18n.tr((String)report[1]), cell1, style2,wb);
	
								Cell cell2 = row.createCell(1);
								setCellContent(i18n.tr((String)report[2]), cell2, style2,wb);
	
								Cell cell3 = row.createCell(2);
								setCellContent(i18n.tr((String)report[5]), cell3, style2,wb);
	
								Cell cell4 = row.createCell(3);
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								setCellContent(i18n.tr(dateFormat.format((Date)report[4]).toString()), cell4, style2,wb);
	
								String reportType="PDF";
								if(report[3].toString().contains(""))
									reportType = "Excel"; 

								Cell cell5 = row.createCell(4);
								setCellContent(i18n.tr(reportType), cell5, style2,wb);
								
								String scheduleType = sdExcelExportService.getScheduleType((Integer)report[6]);
	
					            Cell cell6 = row.createCell(5);
					            setCellContent(i18n.tr(scheduleType), cell6, style2,wb);
	
								rownum++;
							}
						}
					}
				}
				else if(type.equalsIgnoreCase("savedRecords"))
				{
					// Saved records of the logged-in user for a project, ordered by request id
					// descending unless the grid stored its own sort.
					int projectId = 0;
					if(request.getParameter("projectId") !=null)
						projectId =  Integer.parseInt(request.getParameter("projectId"));
	
					String sortCondition = "order by requestId desc";
	
					if(session.getAttribute("savedRecordSortColumnForExcel")!=null && session.getAttribute("savedRecordSortDirectionForExcel")!=null)
					{
						sortCondition = " order by "+(String)session.getAttribute("savedRecordSortColumnForExcel")+" "+(String)session.getAttribute("savedRecordSortDirectionForExcel");
					}

					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString("Task Name"));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString("Description"));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString("Creation Time"));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					int userId = SapUtil.getLoggedinUserId(session);
	
					List<Object[]> savedRecordList = sdExcelExportService.getSavedRecordDataForExcel(userId, projectId,sortCondition);
	
					if(savedRecordList != null)
					{
						int rownum = 0;
	
						Iterator iterating = savedRecordList.iterator();
						while (iterating.hasNext()) 
						{
							Object[] report = (Object[]) iterating.next();
	
							Row row=sh.createRow(rownum + 1);
	
							// Blank or whitespace-only titles and descriptions show as --. Values
							// are not translated in this branch.
							String title = (String)report[0];
							if(title.trim().isEmpty())
								title = "--"; 
	
							Cell cell1 = row.createCell(0);
							setCellContent(title, cell1, style2,wb);
	
							String description = (String)report[1];
	
							if(description.trim().isEmpty())
								description = "--";
	
							Cell cell2 = row.createCell(1);
							setCellContent(description, cell2, style2,wb);
	
							// Creation time is written to the minute here, while most other
							// branches include seconds.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
							Cell cell3 = row.createCell(2);
							setCellContent(dateFormat.format((Date) report[2]), cell3, style2,wb);
	
							rownum++;
	
						}
					}
				}
				else if(type.equalsIgnoreCase("scheduleRecords"))
				{
					// Scheduled records with task name, description and next run. The default
					// order is schedule id descending.
					int projectId = 0;
					if(request.getParameter("projectId") !=null)
						projectId =  Integer.parseInt(request.getParameter("projectId"));
	
					String sortCondition = "order by sch.autoRequestId desc";
					if(session.getAttribute("scheduleRecordSortColumnForExcel")!=null && session.getAttribute("scheduleRecordSortDirectionForExcel")!=null)
					{
						sortCondition = " order by sch."+(String)session.getAttribute("scheduleRecordSortColumnForExcel")+" "+(String)session.getAttribute("scheduleRecordSortDirectionForExcel");
					}

					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString("Task Name"));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString("Description"));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString("Next Schedule Time"));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					int userId = SapUtil.getLoggedinUserId(session);
	
					List<Object[]> scheduleRecordList = sdExcelExportService.getScheduleRecordDataForExcel(projectId, userId, sortCondition);
	
					if(scheduleRecordList != null)
					{
						int rownum = 0;
	
						Iterator iterating = scheduleRecordList.iterator();
						while (iterating.hasNext()) 
						{
							Object[] report = (Object[]) iterating.next();
	
							Row row=sh.createRow(rownum + 1);
	
							Cell cell1 = row.createCell(0);
							setCellContent((String)report[1], cell1, style2,wb);
	
							Cell cell2 = row.createCell(1);
							setCellContent((String)report[2], cell2, style2,wb);
	
							String scheduleTime = "";
							Date scheduleDate = (Date)report[3];
							String intervalTime = (String)report[4];
							// Index 5 must hold a Short: the cast from Object unboxes through
							// Short and throws ClassCastException for any other type.
							short scheduleStatus = (short)report[5];
	
							// Next run is shown as -- when there is no interval, or when a
							// one-time schedule has status 1; otherwise the stored date is
							// formatted. A schedule marked Once with status 0 therefore still
							// shows its date.
							if(intervalTime.equals(""))
								scheduleTime = "--";
							else if(intervalTime.equalsIgnoreCase("Once") && scheduleStatus == 1)
								scheduleTime = "--";
							else 
							{
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								scheduleTime = dateFormat.format(scheduleDate);
							}
	
							Cell cell3 = row.createCell(2);
							setCellContent(scheduleTime, cell3, style2,wb);
	
							rownum++;
						}
					}
				}
				else if(type.equalsIgnoreCase("scheduleRecordHistory"))
				{
					// Submission history of one schedule, newest first by default.
					int scheduleId = 0;
					if(request.getParameter("scheduleId") !=null)
						scheduleId =  Integer.parseInt(request.getParameter("scheduleId"));
	
					String sortCondition = "order by sh.creationTime desc";
					if(session.getAttribute("scheduleHistorySortColumnForExcel")!=null && session.getAttribute("scheduleHistorySortDirectionForExcel")!=null)
					{
						String columnToSort = (String)session.getAttribute("scheduleHistorySortColumnForExcel");
	
						if(columnToSort.equalsIgnoreCase("requestId"))
							columnToSort = ""+columnToSort;
						else
							columnToSort = ""+columnToSort;
	
						sortCondition = "order by "+columnToSort+" "+session.getAttribute("scheduleHistorySortDirectionForExcel");
					}

					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString("Request ID"));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString("Submit Time"));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					// Each row carries the request id string at index 0 and the submit Date at
					// index 1.
					List<Object[]> customReportList = sdExcelExportService.getScheduleRecordHistoryForExcel(scheduleId, sortCondition);
	
					if(customReportList != null)
					{
						int rownum = 0;
	
						Iterator iterating = customReportList.iterator();
						while (iterating.hasNext()) 
						{
							Object[] report = (Object[]) iterating.next();
	
							Row row=sh.createRow(rownum + 1);
	
							Cell cell1 = row.createCell(0);
							setCellContent((String)report[0], cell1, style2,wb);
	
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
							Cell cell2 = row.createCell(1);
							setCellContent(dateFormat.format((Date)report[1]), cell2, style2,wb);
	
							rownum++;
						}
					}
				}
				else if(type.equalsIgnoreCase("associatedRecords"))
				{
					// Requests associated with a problem record within a time range, ordered by
					// problem id unless the grid stored a sort for this view.
					int problemId = 0;
					if(request.getParameter("problemId") !=null)
						problemId =  Integer.parseInt(request.getParameter("problemId"));
	
					int projectId = 0;
					if(request.getParameter("projectId") !=null)
						projectId =  Integer.parseInt(request.getParameter("projectId"));
	
					String fromDate = "";
					if(request.getParameter("fromDate") !=null)	
						fromDate = request.getParameter("fromDate");
	
					String toDate  = "";
					if(request.getParameter("toDate") !=null) 
						toDate = request.getParameter("toDate");

					String sortCondition = " order by sm.problemId ASC";
					if(session.getAttribute("associatedRecordSortColumnForExcel")!=null && session.getAttribute("associatedRecordSortDirectionForExcel")!=null)
					{
						sortCondition = "order by sm."+(String)session.getAttribute("associatedRecordSortColumnForExcel")+" "+(String)session.getAttribute("associatedRecordSortDirectionForExcel");
					}

					
					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Request ID")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Owner")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					Cell headerCell4 = headerRow.createCell(3);
					headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Current Status")));
					headerCell4.setCellStyle(style);
					sh.autoSizeColumn(3);
	
					Cell headerCell5 = headerRow.createCell(4);
					headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Submitted Time")));
					headerCell5.setCellStyle(style);
					sh.autoSizeColumn(4);
	
					int userId = 0;
	
					// Rows are fetched only when the problem's submitter is known. A null or zero
					// id leaves userId at 0, and the sheet holds only the headings.
					Integer submitterId = sdExcelExportService.getSubmitterId(problemId, isArchived);
	
					if(submitterId != null && submitterId != 0 )
						userId = submitterId;
	
					if(userId != 0)
					{
						Date D_from = null;
						if(fromDate.equalsIgnoreCase(""))
						{
							//default range is the last 30 days
							Calendar c1 = Calendar.getInstance();
							c1.add(Calendar.DATE, -30);
							D_from = c1.getTime();
	
							// Only an empty fromDate triggers this default. In that case toDate is
							// also replaced by the current time, even if the request supplied one,
							// and both are written as year-month-day hours:minutes.
							SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            
							fromDate = formater.format(D_from);
							toDate   = formater.format(new Date());
						}
	
						List<Object[]> asscrecordList = sdExcelExportService.getAssociatedRecordDataForExcel(problemId,projectId,userId,fromDate,toDate,sortCondition,isArchived);
	
						if(asscrecordList != null)
						{
							int rownum = 0;
	
							Iterator iterating = asscrecordList.iterator();
							while (iterating.hasNext())
							{
								// Row layout: index 0 is the title, 1 the owner user id, 2 the
								// status text, 3 the submitted Date and 4 the request id.
								Object[] record = (Object[]) iterating.next();
	
								Row row=sh.createRow(rownum + 1);
	
								Cell cell1 = row.createCell(0);
								setCellContent(((String)record[4]), cell1, style2,wb);
	
								// An empty title shows --. Any other title is stripped of markup
								// and its quotes are entity-encoded, which setCellContent later
								// decodes.
								String title = (String)record[0];
								if(title.equals(""))
									title = "--";
								
								if(title != null)
								{
									title = title.replaceAll("", "");
									title = title.replaceAll("", "");
									title = Jsoup.parse(title).text();
									title = TicketOperationsService.removeHTML(title).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");
								}
								
								Cell cell2 = row.createCell(1);
								setCellContent(title, cell2, style2,wb);
	
								String owner = "--";
	
								// Owner id 0 means no owner and shows --. A name lookup that
								// returns an empty string also falls back to --.
								int nOwner = (int)record[1];
	
								if(nOwner!=0)
								{
									owner = sdExcelExportService.getUserFullName(nOwner);
	
									if(owner.equals(""))
										owner = "--";
								}
	
								Cell cell3 = row.createCell(2);
								setCellContent(owner, cell3, style2,wb);
	
								Cell cell4 = row.createCell(3);
								setCellContent(((String)record[2]), cell4, style2,wb);
	
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
								Cell cell5 = row.createCell(4);
								setCellContent(dateFormat.format((Date)record[3]), cell5, style2,wb);
	
								rownum++;
							}
						}
					}
				}
				else if(type.equalsIgnoreCase(""))
				{
					System.out.println("::843::newUIExcel");
	
					// Knowledge base article list, used when type is empty. Without parameters,
					// articleType and baseType default to 1 and the project, category and
					// subcategory ids to 0.
					int articleType = 1;
					int baseType = 1;
					int projectId = 0;
					int categoryId = 0;
					int subCatId = 0;

					String searchText = "";
					int kbArticleType = 0;
					String submittedBy = "";
	
					if(request.getParameter("articleType") != null)
						articleType = Integer.parseInt(request.getParameter("articleType"));
	
					if(request.getParameter("baseType") != null)
						baseType = Integer.parseInt(request.getParameter("baseType"));
	
					if(request.getParameter("projectId")!=null)
						projectId = Integer.parseInt(request.getParameter("projectId"));
	
					if(request.getParameter("categoryId") != null)
						categoryId = Integer.parseInt(request.getParameter("categoryId"));
	
					if(request.getParameter("subcatId") != null)
						subCatId = Integer.parseInt(request.getParameter("subcatId"));
	
					if(request.getParameter("searchText") != null)
						searchText=request.getParameter("searchText");
	
					if(request.getParameter("kbArticleType") != null)
						kbArticleType = Integer.parseInt(request.getParameter("kbArticleType"));
	
					if(request.getParameter("submittedBy") != null)
						submittedBy = request.getParameter("submittedBy");
	
					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Topic")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Submitted By")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Last Update")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					 Cell headerCell4 = headerRow.createCell(3);
					 headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Keyword")));
					 headerCell4.setCellStyle(style);
					 sh.autoSizeColumn(3);
	
					Cell headerCell5 = headerRow.createCell(4);
					headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Views")));
					headerCell5.setCellStyle(style);
					sh.autoSizeColumn(4);
	
					Cell headerCell6 = headerRow.createCell(5);
					headerCell6.setCellValue(new XSSFRichTextString(i18n.tr("Status")));
					headerCell6.setCellStyle(style);
					sh.autoSizeColumn(5);
	
					SdProjectAccess projectVal=null;
	
					// Project settings are cached in the session under ProjectCommonSettings
					// followed by the project id, for instance ProjectCommonSettings7. When they
					// are absent, the user is treated as neither KB manager, technician nor
					// approval manager.
					if(session.getAttribute("ProjectCommonSettings" + projectId)!=null)
						projectVal=(SdProjectAccess) session.getAttribute("ProjectCommonSettings" + projectId);
	
					Boolean isKBManager=false; 
					int  isTechnician=0;
					int  isApprovalMgr=0;
	
					if(projectVal!=null)
					{
						isKBManager=projectVal.isKbManager();
						isTechnician=projectVal.getIsTechnicianUser();
						isApprovalMgr=projectVal.getIsAppManagerUser();
					}
	
					// Row layout used below: index 0 is the article id, 1 the topic, 2 the
					// submitter, 4 a fallback update time, 7 the keyword, 8 the view count, 9 the
					// approval flag and 10 the status code.
					List<Object[]> kbList = sdExcelExportService.getKBDataForExcel(session,categoryId,subCatId,projectId,searchText,articleType,baseType,isKBManager,isTechnician,isApprovalMgr,kbArticleType,submittedBy);
	
					int isLocationAccess=0;
					int isAccessDepartment=0;
					int isLocationFlag = 1;
					int isDepartmentFlag = 1;
	
					if(kbList != null)
					{
						int userId = SapUtil.getLoggedinUserId(session);
	
						// Only KB managers look up the two role permissions. Each result that
						// equals 1 turns on the matching per-article location or department check
						// below.
						if(isKBManager)
						{
							isLocationAccess = sdExcelExportService.getKBRolePermission(userId,"30",projectId);
							isAccessDepartment = sdExcelExportService.getKBRolePermission(userId,"31",projectId);
						}
						
						int isKbApproved = 0;
						int kbStatus = 0; 
						String strKBStatus = "";
						
						int rownum = 0;
	
						Iterator iterating = kbList.iterator();
						while (iterating.hasNext()) 
						{
							Object[] kb = (Object[]) iterating.next();
	
							Row row=sh.createRow(rownum + 1);
	
							int isAccessible = 1;
	
							// Article type 5 skips every access check. Otherwise a KB manager
							// needs to pass only the checks the role permissions enabled, while
							// any other user must pass all four isAccessible checks, kinds 1 to 4.
							// Any zero result leaves the article's cells unwritten.
							if(articleType != 5)
							{
								if(isKBManager)
								{
									if(isLocationAccess==1)
										isLocationFlag =sdExcelExportService.isAccessible( userId,(int)kb[0],1);
	
									if(isAccessDepartment==1)
										isDepartmentFlag =sdExcelExportService.isAccessible( userId,(int)kb[0],2);
	
									if(isLocationFlag==0 || isDepartmentFlag==0)
									{
										isAccessible=0;
									}
								}
								else
								{
									isLocationFlag =sdExcelExportService.isAccessible( userId,(int)kb[0],1);
									isDepartmentFlag =sdExcelExportService.isAccessible( userId,(int)kb[0],2);
									int isRoleAccessFlag =sdExcelExportService.isAccessible( userId,(int)kb[0],3);
									int isUserAccessFlag =sdExcelExportService.isAccessible( userId,(int)kb[0],4);
	
									if(isLocationFlag==0 || isDepartmentFlag==0 || isRoleAccessFlag==0 || isUserAccessFlag==0)
									{
										isAccessible=0;
									}
								}
							}
	
							if (isAccessible ==1)
							{
								Cell cell1 = row.createCell(0);
								String kbTopic=(((String) kb[1]));
	
								// Angle brackets are removed from the topic before it is written,
								// so <Draft> VPN setup becomes Draft VPN setup.
								kbTopic = kbTopic.replaceAll("<","");
								kbTopic = kbTopic.replaceAll(">","");
	
								setCellContent(kbTopic, cell1, style2,wb);
	
								Cell cell2 = row.createCell(1);
								setCellContent(i18n.tr((String)kb[2]), cell2, style2,wb);
	
								// A last modified time from the service wins. When the service
								// returns null, the time carried in index 4 of the row is shown.
								String lastModifiedTime = sdExcelExportService.getKBLastModifiedTime((int)kb[0]);
	
								if(lastModifiedTime==null)
									lastModifiedTime = (String)kb[4];
								
								Cell cell3 = row.createCell(2);	
								setCellContent(i18n.tr(lastModifiedTime), cell3, style2,wb);
	
								String keyword = (String) kb[7];
	
								// An empty keyword is shown as --.
								if(keyword.equals(""))
									keyword = "--";
	
								Cell cell4 = row.createCell(3);	
								setCellContent(i18n.tr(keyword),cell4,style2,wb);
	
								Cell cell5 = row.createCell(4);
								int views = (int)kb[8];
								setCellContent(i18n.tr(String.valueOf(views)), cell5, style2,wb);

								// The status text comes from two codes. Status 2 gives Deleted
								// whatever the approval flag; otherwise an approval flag of 1
								// gives Published and any other value gives Unpublished.
								isKbApproved = (int)kb[9];
								kbStatus = (int)kb[10];
								
								if (isKbApproved == 1) {
									if(kbStatus == 2)
									{
										strKBStatus =i18n.tr("Deleted");
									}
									else
									{
										strKBStatus =i18n.tr("Published");
									}
								}
								else {
									if(kbStatus == 2)
									{
										strKBStatus =i18n.tr("Deleted");
									}
									else
									{
										strKBStatus =i18n.tr("Unpublished");
									}
								}
								
								Cell cell6 = row.createCell(5);
								setCellContent(i18n.tr(strKBStatus), cell6, style2,wb);				
							}
	
							rownum++;
						}
					}
				}
				else if(type.equalsIgnoreCase("emailRequests"))
				{
					// Email requests grid. With isFailureMessage=yes, compared after trimming and
					// without regard to case, the four-column failure view is exported; otherwise
					// the thirteen-column request view is.
					int isFailureMessageType = 0;
					
					if(request.getParameter("isFailureMessage") != null && request.getParameter("isFailureMessage").trim().equalsIgnoreCase("yes")) // Data for Failure Messages Grid
					{
						isFailureMessageType = 1;
					}
					
					if(isFailureMessageType == 0)
					{
						Cell headerCell1 = headerRow.createCell(0);
						headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("")));
						headerCell1.setCellStyle(style);		
						sh.autoSizeColumn(0);
						
						Cell headerCell2 = headerRow.createCell(1);
						headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
						headerCell2.setCellStyle(style);		
						sh.autoSizeColumn(1);
						
						Cell headerCell3 = headerRow.createCell(2);
						headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Description")));
						headerCell3.setCellStyle(style);		
						sh.autoSizeColumn(2);

						Cell headerCell4 = headerRow.createCell(3);
						headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Category")));
						headerCell4.setCellStyle(style);		
						sh.autoSizeColumn(3);
						
						Cell headerCell5 = headerRow.createCell(4);
						headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Sub Category")));
						headerCell5.setCellStyle(style);		
						sh.autoSizeColumn(4);
						
						Cell headerCell6 = headerRow.createCell(5);
						headerCell6.setCellValue(new XSSFRichTextString(i18n.tr("Submitted By")));
						headerCell6.setCellStyle(style);		
						sh.autoSizeColumn(5);
						
						Cell headerCell7 = headerRow.createCell(6);
						headerCell7.setCellValue(new XSSFRichTextString(i18n.tr("User Status")));
						headerCell7.setCellStyle(style);		
						sh.autoSizeColumn(6);
						
						Cell headerCell8 = headerRow.createCell(7);
						headerCell8.setCellValue(new XSSFRichTextString(i18n.tr("Email Address")));
						headerCell8.setCellStyle(style);		
						sh.autoSizeColumn(7);
						
						Cell headerCell9 = headerRow.createCell(8);
						headerCell9.setCellValue(new XSSFRichTextString(i18n.tr("Service")));
						headerCell9.setCellStyle(style);		
						sh.autoSizeColumn(8);
						
						Cell headerCell10 = headerRow.createCell(9);
						headerCell10.setCellValue(new XSSFRichTextString(i18n.tr("Creation Time")));
						headerCell10.setCellStyle(style);		
						sh.autoSizeColumn(9);
						
						Cell headerCell11 = headerRow.createCell(10);
						headerCell11.setCellValue(new XSSFRichTextString(i18n.tr("Mail Sent Time")));
						headerCell11.setCellStyle(style);		
						sh.autoSizeColumn(9);
						
						Cell headerCell12 = headerRow.createCell(11);
						headerCell12.setCellValue(new XSSFRichTextString(i18n.tr("Location")));
						headerCell12.setCellStyle(style);		
						sh.autoSizeColumn(8);
						
						Cell headerCell13 = headerRow.createCell(12);
						headerCell13.setCellValue(new XSSFRichTextString(i18n.tr("Department")));
						headerCell13.setCellStyle(style);		
						sh.autoSizeColumn(8);
						
					}
					else
					{
						Cell headerCell1 = headerRow.createCell(0);
						headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("From")));
						headerCell1.setCellStyle(style);		
						sh.autoSizeColumn(0);
						
						Cell headerCell2 = headerRow.createCell(1);
						headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Subject")));
						headerCell2.setCellStyle(style);		
						sh.autoSizeColumn(1);
						
						Cell headerCell3 = headerRow.createCell(2);
						headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Mail Sent Time")));
						headerCell3.setCellStyle(style);		
						sh.autoSizeColumn(2);

						Cell headerCell4 = headerRow.createCell(3);
						headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Failure Description")));
						headerCell4.setCellStyle(style);		
						sh.autoSizeColumn(3);
					}
					
					// The service builds the grid's query from the request and session and returns
					// a list. Index 0 is the query text, 1 the bound parameters and 4 a flag
					// telling the fetch whether the query is native SQL; no other positions are
					// read here.
					List queryAndData = sdExcelExportService.formDataQueryAndParamsForEmailRequest(request, session,false);
					
					String gridDataQuery = (String) queryAndData.get(0);
					LinkedList dataParams = (LinkedList) queryAndData.get(1);
					int isSqlQuery = (Integer)queryAndData.get(4);
					List<Object[]> dataList = sdExcelExportService.getEmailRequestDataForExcel(gridDataQuery,dataParams,isSqlQuery);
					if(dataList != null)
		   			{
		   				int rownum = 0;

		   				if(isFailureMessageType == 0)
		   				{
		   					// Request row layout: index 0 is the id, 1 the title, 2 the
		   					// description, 3 the category id, 4 the subcategory id, 5 the
		   					// submitter id, 6 the email address, 7 the service id, 9 the creation
		   					// Date and 10 the mail sent time text. Category, subcategory,
		   					// submitter, service, location and department each need a separate
		   					// lookup, so every row costs six extra queries.
		   					for(Object[] data : dataList)
		   					{
		   						Row row=sh.createRow(rownum+1);

		   						Cell cell1 = row.createCell(0);
		   						setCellContent(String.valueOf(((int)data[0])), cell1, style2,wb);

		   						Cell cell2 = row.createCell(1);
		   						setCellContent(TicketOperationsService.removeHTML(String.valueOf(data[1]).replaceAll("'", "&#39;").replaceAll("\"", "&#34;")), cell2, style2,wb);

		   						// The description is entity-encoded, reduced to text with Jsoup
		   						// and removeHTML, then encoded again; setCellContent reverses the
		   						// encoding when it writes the cell.
		   						String description = String.valueOf(data[2]).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");

		   						description = Jsoup.parse(description).text();
		   						description = TicketOperationsService.removeHTML(description).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");

		   						description = description.replaceAll("", "");
		   						description = description.replaceAll("", "");

		   						Cell cell3 = row.createCell(2);
		   						setCellContent(i18n.tr(description), cell3, style2,wb);

		   						String category = sdExcelExportService.getDataFromQuery("select categoryName from SdCategorymaster where categoryId = ?", (int)data[3]);
		   						Cell cell4 = row.createCell(3);
		   						setCellContent(i18n.tr(category), cell4, style2,wb);

		   						String subCategory = sdExcelExportService.getDataFromQuery("select subCategoryName from SdSubcategorymaster where subCategoryId = ?", (int)data[4]);
		   						Cell cell5 = row.createCell(4);
		   						setCellContent(i18n.tr(subCategory), cell5, style2,wb);

		   						String submittedBy = sdExcelExportService.getDataFromQuery("select um.fullName from UserMgmtMaster um where um.userDetails.userId = ?", (int)data[5]);
		   						Cell cell6 = row.createCell(5);
		   						setCellContent(i18n.tr(submittedBy), cell6, style2,wb);

		   						// An empty or -- submitter name marks the user as Not Available;
		   						// any other name keeps Available.
		   						String userStatus = "Available";
		   						if(submittedBy.equals("") || submittedBy.equals("--"))
		   						{
		   							userStatus = i18n.tr("Not Available");
		   						}
		   						Cell cell7 = row.createCell(6);
		   						setCellContent(i18n.tr(userStatus), cell7, style2,wb);

		   						Cell cell8 = row.createCell(7);
		   						setCellContent(i18n.tr((String) data[6]), cell8, style2,wb);

		   						String service = sdExcelExportService.getDataFromQuery("select sm.serviceName from SdService sm where sm.serviceId = ?", (int)data[7]);
		   						Cell cell9 = row.createCell(8);
		   						setCellContent(i18n.tr(service), cell9, style2,wb);

		   						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		   						Cell cell10 = row.createCell(9);
		   						setCellContent(dateFormat.format((Date)data[9]), cell10, style2,wb);
		   						
		   						Cell cell11 = row.createCell(10);
		   						setCellContent(i18n.tr((String) data[10]), cell11, style2,wb);
		   						
		   						String location = sdExcelExportService.getDataFromQuery("Select sloc.locationName from Servicedesklocationmaster sloc, UserMgmtMaster umm where sloc.locationId = umm.locationId and umm.userDetails.userId = ?", (int)data[5]);
		   						Cell cell12 = row.createCell(11);
		   						setCellContent(i18n.tr(location), cell12, style2,wb);
		   						
		   						String department = sdExcelExportService.getDataFromQuery("Select dm.departmentName from Departmentmaster dm, UserMgmtMaster umm where dm.departmentId = umm.departmentId and umm.userDetails.userId = ?", (int)data[5]);
		   						Cell cell13 = row.createCell(12);
		   						setCellContent(i18n.tr(department), cell13, style2,wb);

		   						rownum++;
		   					}
		   				}
		   				else
		   				{
		   					// Failure row layout: index 1 is the sender, 2 the subject, 3 the sent
		   					// time and 4 the failure description. String.valueOf turns a null
		   					// field into the text null.
		   					for(Object[] data : dataList)
		   					{
		   						Row row=sh.createRow(rownum+1);
		   						String failureFromtime = String.valueOf(data[1]).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");
		   						String failureSubject = TicketOperationsService.removeHTML(String.valueOf(data[2]).replaceAll("'", "&#39;").replaceAll("\"", "&#34;"));
		   						String failureMailSentTime = String.valueOf(data[3]).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");
		   						String failureDescription = TicketOperationsService.removeHTML(String.valueOf(data[4]).replaceAll("'", "&#39;").replaceAll("\"", "&#34;"));

		   						failureDescription = failureDescription.replaceAll("", "");
		   						failureDescription = failureDescription.replaceAll("", "");


		   						Cell cell1 = row.createCell(0);
		   						setCellContent(failureFromtime, cell1, style2,wb);

		   						Cell cell2 = row.createCell(1);
		   						setCellContent(failureSubject, cell2, style2,wb);

		   						Cell cell3 = row.createCell(2);
		   						setCellContent(failureMailSentTime, cell3, style2,wb);

		   						Cell cell4 = row.createCell(3);
		   						setCellContent(failureDescription, cell4, style2,wb);

		   						rownum++;
		   					}
		   				}
		   				
		   			}
				}
				else if(type.equalsIgnoreCase("assetAssociatedRecords"))
				{
					// Requests linked to an asset within a time range. fromCMDBGrid=yes adds a
					// description column after the title, which moves owner, status and submitted
					// time one column to the right.
					String fromDate = "";
					String toDate   = "";
					String SORT = "";
					String DIREC = "";
					String assetId = "0";
					String fromCMDBGrid ="";
	
					if(request.getParameter("assetId") != null)	
						assetId = request.getParameter("assetId");
	
					if(request.getParameter("fromDate") != null) 
						fromDate = request.getParameter("fromDate");

					if(request.getParameter("toDate") != null) 
						toDate = request.getParameter("toDate");
	
					if(request.getParameter("colToSort") != null)
						SORT = request.getParameter("colToSort");
	
					if(request.getParameter("sortDir")!=null)
						DIREC = request.getParameter("sortDir");
	
					if(request.getParameter("fromCMDBGrid") != null)
						fromCMDBGrid = request.getParameter("fromCMDBGrid");
	
					Date D_from = null;
					// With no fromDate, the range covers the last 30 days up to now, formatted to
					// the minute. A supplied fromDate is used together with whatever toDate came
					// with it.
					if(fromDate.equalsIgnoreCase(""))
					{
						Calendar c1 = Calendar.getInstance();
						c1.add(Calendar.DATE, -30);
						D_from = c1.getTime();
						fromDate    = SapUtil.getTimeStamp(D_from);
						toDate      = SapUtil.getTimeStamp(new Date());
	
						SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						fromDate = formater.format(D_from);
						toDate   = formater.format(new Date());
					}

					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Request ID")));
					headerCell1.setCellStyle(style);		
					sh.autoSizeColumn(0);
					
					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell2.setCellStyle(style);		
					sh.autoSizeColumn(1);

					if(fromCMDBGrid.equalsIgnoreCase("yes")){
						Cell headerCell3 = headerRow.createCell(2);
						headerCell3.setCellValue(new XSSFRichTextString("Description"));
						headerCell3.setCellStyle(style);		
						sh.autoSizeColumn(2);
						
						Cell headerCell4 = headerRow.createCell(3);
						headerCell4.setCellValue(new XSSFRichTextString("Owner"));
						headerCell4.setCellStyle(style);		
						sh.autoSizeColumn(3);
						
						Cell headerCell5 = headerRow.createCell(4);
						headerCell5.setCellValue(new XSSFRichTextString("Current Status"));
						headerCell5.setCellStyle(style);		
						sh.autoSizeColumn(4);
						
						Cell headerCell6 = headerRow.createCell(5);
						headerCell6.setCellValue(new XSSFRichTextString("Submitted Time"));
						headerCell6.setCellStyle(style);		
						sh.autoSizeColumn(5);
					}
					else
					{
						Cell headerCell3 = headerRow.createCell(2);
						headerCell3.setCellValue(new XSSFRichTextString("Owner"));
						headerCell3.setCellStyle(style);		
						sh.autoSizeColumn(2);
						
						Cell headerCell4 = headerRow.createCell(3);
						headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Current Status")));
						headerCell4.setCellStyle(style);		
						sh.autoSizeColumn(3);
						
						Cell headerCell5 = headerRow.createCell(4);
						headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Submitted Time")));
						headerCell5.setCellStyle(style);		
						sh.autoSizeColumn(4);

					}
					
					String descriptionQry = "";
					String desUnionQry = ""; 

					boolean columnExists = false;
	
					if(fromCMDBGrid.equalsIgnoreCase("yes"))
					{
						// For the configuration grid the description is added to both halves of
						// the union, and columnExists is true only for the four sortable names
						// listed.
						descriptionQry = ",ProbDescription ";
						desUnionQry = ",rm.ProbDescription "; 
						switch (SORT)
						{
							case "RequestID":
							case "Owner":
							case "CurrentStatus":
							case "CreationTime":
							columnExists = true;
							break;
						default:
							columnExists = false;
						}
					}

					//sort column and direction are written into the query, so only plain values are accepted
					if(!SORT.matches("[A-Za-z0-9_]*"))
						SORT = "";
					if(!DIREC.equalsIgnoreCase("ASC") && !DIREC.equalsIgnoreCase("DESC"))
						DIREC = "";
	
					// The statement unions two sets, both limited to the creation time range:
					// requests whose AssetNumber matches, and requests whose asset-type additional
					// field holds the asset. It has six placeholders in this order: the time
					// range, the asset id, the asset id again and the time range again. The
					// service binds them from the asset id and the dates. UNION drops identical
					// rows, so a request matched both ways appears once.
					StringBuilder orderBy = new StringBuilder();
					orderBy.append("Select ProblemId,Title,Owner,CurrentStatus,CreationTime,SubmittedBy,RequestID  "+descriptionQry);
					orderBy.append(" from (Select  ProblemId,Title,Owner,CurrentStatus,CreationTime,SubmittedBy,RequestID "+descriptionQry);
					orderBy.append(" from sd_servicereqmaster where CreationTime between ? and ? ");
					orderBy.append(" and AssetNumber in(?)  union Select rm.ProblemId,rm.Title,Owner,rm.CurrentStatus,rm.CreationTime,rm.SubmittedBy,rm.RequestID "+desUnionQry);
					orderBy.append(" from sd_servicereqmaster rm,sd_additionalparams am, sd_servicereq_additionalparams ad where am.IsAssetField=1 and am.FIELDID=ad.FIELDID and ad.Data in(?) ");
					orderBy.append(" and ad.ProblemID=rm.ProblemId and rm.CreationTime between ? and ?) recordlist ");

					if(SORT.equals("") && DIREC.equalsIgnoreCase(""))
					{
						// Without any sort, rows come in ascending problem id order.
						orderBy.append(" order by recordlist.problemId ASC ");
					}	
					else if(!SORT.equals("") && !DIREC.equalsIgnoreCase("") && columnExists)
					{
						orderBy.append(" order by recordlist.").append(SORT).append(" ").append(DIREC);
					}
					else
					{
						orderBy.append(" order by recordlist.").append(SORT).append(" ").append(DIREC);
					}
	
					List<Object[]> associateList = sdExcelExportService.getAssetAssociatedRecordsForExcel(orderBy.toString(),assetId,fromDate,toDate);
	
					if(associateList != null)
					{
						int rownum = 0;
	
						for(Object[] data : associateList)
						{
							// Columns follow the select list: index 0 is the problem id, 1 the
							// title, 2 the owner id, 3 the state id, 4 the creation Date, 5 the
							// submitter and 6 the request id; for the configuration grid, 7 is the
							// description.
							Row row=sh.createRow(rownum+1);
	
							Cell cell1 = row.createCell(0);
							setCellContent(i18n.tr((String)data[6]), cell1, style2,wb);
	 				
							Cell cell2 = row.createCell(1);
							
							if(!data[1].equals(""))
							{
								String title = (String)data[1];
								
								if(title!=null)
								{									
									title = title.replaceAll("", "");
									title = title.replaceAll("", "");
									
									title = Jsoup.parse(title).text();
									title = TicketOperationsService.removeHTML(title).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");
								}

								setCellContent(i18n.tr(title), cell2, style2,wb);
							}
							else
								setCellContent("--", cell2, style2,wb);
	
							if(fromCMDBGrid.equalsIgnoreCase("yes"))
							{
								Cell cell3 = row.createCell(2);
								
								if(!data[7].equals(""))
									setCellContent((String)data[7], cell3, style2,wb);
								else
									setCellContent("--", cell3, style2,wb);
								
								// The owner name and the state name each take one query per row.
								String owner =  sdExcelExportService.getDataFromQuery("SELECT um.fullName FROM UserMgmtMaster um WHERE um.userDetails.userId = ? ",(int)data[2]);
								Cell cell4 = row.createCell(3);
								setCellContent(owner, cell4, style2,wb);
	
								String currentStatus = sdExcelExportService.getDataFromQuery("SELECT sm.stateName FROM SdStatesMaster sm WHERE sm.stateId = ? ",(int)data[3]);
								Cell cell5 = row.createCell(4);
								setCellContent(currentStatus, cell5, style2,wb);
	
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Cell cell6 = row.createCell(5);
								setCellContent(dateFormat.format((Date)data[4]), cell6, style2,wb);
							}
							else
							{
								String owner =  sdExcelExportService.getDataFromQuery("SELECT um.fullName FROM UserMgmtMaster um WHERE um.userDetails.userId = ? ",(int)data[2]);
								Cell cell3 = row.createCell(2);
								setCellContent(i18n.tr(owner), cell3, style2,wb);
	
								String currentStatus = sdExcelExportService.getDataFromQuery("SELECT sm.stateName FROM SdStatesMaster sm WHERE sm.stateId = ? ",(int)data[3]);
								Cell cell4 = row.createCell(3);
								setCellContent(i18n.tr(currentStatus), cell4, style2,wb);
	
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Cell cell5 = row.createCell(4);
								setCellContent(dateFormat.format((Date)data[4]), cell5, style2,wb);
							}
	
							rownum++;
						}
					}
	
				}
				else if(type.equalsIgnoreCase("allProjectSummaryNewUi"))
				{
					// Cross-project request summary. The time range comes from timeScale, the page
					// settings feed only the count call, and every counted row is exported in the
					// end.
					String timeScale = "";
					String fromTime = "";
					String toTime = "";
			        String projectList = "0";
			        String serviceList = "0";
			        String stateList = "0";
					String searchText = "";

					int fromAndToTimeSno = 0;
			        String fromAndToTime = "";
			        String orderBy = "";
			        String sortType = "";
			        String orderBynSortType = "";

					int pageSize = 10;
					int pageNo = 1;
	
					String userId = String.valueOf(SapUtil.getLoggedinUserId(session));
	
					//Preserving the Sorting on all projects summary
			    	if(request.getParameter("orderBy")!=null)
			    		orderBy = request.getParameter("orderBy");
			    	if(request.getParameter("sort")!=null)
			    		sortType = request.getParameter("sort");

					//sort column and direction are written into the query, so only plain values are accepted
					if(!orderBy.matches("[A-Za-z0-9_.]*"))
						orderBy = "";
					if(!sortType.equalsIgnoreCase("ASC") && !sortType.equalsIgnoreCase("DESC"))
						sortType = "";
	
					if(request.getParameter("searchText")!=null)
						searchText = request.getParameter("searchText");
	
					// The default page size comes from NEWUI_PAGINATION_COUNT in the session. A
					// missing attribute makes parseInt fail and ends the export, even when
					// pageSize is passed as a parameter.
					pageSize = Integer.parseInt((String)session.getAttribute("NEWUI_PAGINATION_COUNT"));
	
					if(request.getParameter("pageSize")!=null)
						pageSize = Integer.parseInt(request.getParameter("pageSize"));
	
					if(request.getParameter("timeScale")!=null)
						 timeScale = request.getParameter("timeScale");
	
					if(request.getParameter("pageNo")!=null)
						pageNo = Integer.parseInt(request.getParameter("pageNo"));
	
					if(request.getParameter("projectList")!=null)
			    		projectList= request.getParameter("projectList");
	
					if(request.getParameter("serviceList")!=null)
			    		serviceList= request.getParameter("serviceList");
	
					if(request.getParameter("stateList")!=null)
			    		stateList= request.getParameter("stateList");

					// All spans from the earliest request creation time to the database's now().
					// Custom Time takes fromTime and toTime straight from the request. Any other
					// value looks up the named entry in the time table.
					if (timeScale.equalsIgnoreCase("All"))
					{
						String fromTimeQry = "select min(sd.creationTime) from SdServiceReqMaster sd";

						List<Object[]> fromTimeList = sdExcelExportService.getAllProjectSummaryDateFromQuery(fromTimeQry,1, "");

						for(Object[] dateData : fromTimeList)
						{
							fromTime = dateData[0].toString();
						}

						String toTimeQry = "select now()"; 

						List<Object[]> toTimeList = sdExcelExportService.getAllProjectSummaryDateFromQuery(toTimeQry, 2, "");
						for(Object[] dateData : toTimeList)
						{
							toTime = dateData[0].toString();
						}

					}
					else if(timeScale.equalsIgnoreCase("Custom Time"))
					{
						fromTime = request.getParameter("fromTime");
						toTime = request.getParameter("toTime");
					}
					else
					{

						String fromnToTimeQry = "select tt.sno, tt.fromandToTimes from TimeTable tt where tt.templete=?";
						List<Object[]> fromAndToTimeListDataQuery = sdExcelExportService.getAllProjectSummaryDateFromQuery(fromnToTimeQry, 3,timeScale);

						for(Object[] fromAndToTimeListDataIterate : fromAndToTimeListDataQuery)
						{
							fromAndToTimeSno = Integer.parseInt(fromAndToTimeListDataIterate[0].toString());
							fromAndToTime = fromAndToTimeListDataIterate[1].toString();
						}

						fromAndToTime = fromAndToTime.replaceAll("", "").replaceAll("", "").replaceAll("", "");


						List<Object[]> fromAndToTimeList = sdExcelExportService.getAllProjectSummaryDateFromQuery("select ",4,fromAndToTime);


						for(Object[] fromAndToTimeListData : fromAndToTimeList)
						{
							if(fromAndToTimeSno <= 13)
							{
								fromTime = fromAndToTimeListData[0].toString();
								toTime = fromAndToTimeListData[1].toString();
							}
							else if(fromAndToTimeSno == 14)
							{
								fromTime = fromAndToTimeListData[0].toString();
								toTime = fromAndToTimeListData[1].toString();
							}
							else
							{
								fromTime = fromAndToTimeListData[0].toString()+"";
								toTime = fromAndToTimeListData[1].toString()+"";
							}
						}
					}

					Cell headerCell = headerRow.createCell(0);
					headerCell.setCellValue(new XSSFRichTextString(i18n.tr("Request ID")));
					headerCell.setCellStyle(style);
					sh.autoSizeColumn(0);
	
					Cell headerCell1 = headerRow.createCell(1);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Project Name")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(1);
	
					Cell headerCell2 = headerRow.createCell(2);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Title")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(2);
	
					Cell headerCell3 = headerRow.createCell(3);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Service Name")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(3);
	
					Cell headerCell4 = headerRow.createCell(4);
					headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Submitted By")));
					headerCell4.setCellStyle(style);
					sh.autoSizeColumn(4);
	
					Cell headerCell5 = headerRow.createCell(5);
					headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Submitted Time")));
					headerCell5.setCellStyle(style);
					sh.autoSizeColumn(5);
	
					Cell headerCell6 = headerRow.createCell(6);
					headerCell6.setCellValue(new XSSFRichTextString(i18n.tr("Current Status")));
					headerCell6.setCellStyle(style);
					sh.autoSizeColumn(6);
	
					Cell headerCell7 = headerRow.createCell(7);
					headerCell7.setCellValue(new XSSFRichTextString(i18n.tr("Owner")));
					headerCell7.setCellStyle(style);
					sh.autoSizeColumn(7);
					
					Cell headerCell8 = headerRow.createCell(8);
					headerCell8.setCellValue(new XSSFRichTextString(i18n.tr("Approval Manager")));
					headerCell8.setCellStyle(style);
					sh.autoSizeColumn(8);
					
					Cell headerCell9 = headerRow.createCell(9);
					headerCell9.setCellValue(new XSSFRichTextString(i18n.tr("SLA Status")));
					headerCell9.setCellStyle(style);
					sh.autoSizeColumn(9);
					
					/*For all projects Summary Preserving the Paging Parameters*/
					int startPoint = 1;
					// Paging offset for the count call. For a pageNo above 1, startPoint is
					// pageSize*pageNo-(pageSize-1), and the limit is startPoint-1 followed by
					// pageSize. With pageSize 10 and pageNo 3, startPoint is 21 and
					// AppendedPageSize is 20,10; page 1 gives 0,10.
					if(pageNo!=1)
						startPoint =(pageSize*pageNo)-(pageSize-1);

					String AppendedPageSize = "";
					 if(pageNo == 1){//0,pageSize
						 int ticketPageNo = 0;
						 AppendedPageSize = ticketPageNo+","+pageSize;
					 }
					 else{
						 AppendedPageSize = (startPoint-1)+","+pageSize;
					 }
	
					 /*For all projects Summary Get all Data and Set all Data to SQL procedure*/
					 int totalRecords = 0;

					 // The count sets recordLimit to 0,total, so the data call returns every
					 // matching row rather than one page; a total of 250 gives 0,250.
					 totalRecords = sdExcelExportService.getAllProjectDataStoreProcedureCountData(fromTime,toTime,userId,projectList,serviceList,stateList,searchText,AppendedPageSize,0);

					 String recordLimit= "0,"+ totalRecords;

					 // Ordering is applied only when both the column and the direction passed the
					 // checks above. problemid is added as a tie-breaker so that rows with equal
					 // values keep a fixed order.
					 if (!sortType.equalsIgnoreCase("") && !orderBy.equalsIgnoreCase("")){
						 orderBynSortType = "ORDER BY "+orderBy+" "+sortType+" , problemid";
					 }
					 else{
						 orderBynSortType = "";
					 }

					 List<Object[]> procedureDataList = sdExcelExportService.getAllProjectSummaryDataFromQuery(fromTime,toTime,userId,projectList,serviceList,stateList,searchText,recordLimit,orderBynSortType);

					 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		   			

					 	if(procedureDataList != null)
		   				{
		   					int rownum = 0;

		   					// Row layout: index 4 is the request id, 2 the project, 5 the title, 3
		   					// the service, 7 the submitter, 6 the submitted Date, 8 the status, 9
		   					// the owner and 10 the approval manager. When the array has 12
		   					// entries, index 11 is the SLA status; shorter rows show No match
		   					// found.
		   					for(Object[] procedureData : procedureDataList)
		   					{
		   						Row row=sh.createRow(rownum+1);

		   						Cell cell = row.createCell(0);
		   						// style2 is one shared style object, so each setWrapText call
		   						// changes wrapping for every cell that uses it, not only for the
		   						// cell being written.
		   						style2.setWrapText(true);
		   						setCellContent(i18n.tr(procedureData[4].toString()), cell, style2,wb);

		   						Cell cell1 = row.createCell(1);
		   						style2.setWrapText(false);
		   						setCellContent(i18n.tr(procedureData[2].toString()), cell1, style2,wb);

		   						Cell cell2 = row.createCell(2);
		   						style2.setWrapText(false);

		   						String cellContent = procedureData[5].toString();
		   						cellContent = Jsoup.parse(cellContent).text();
		   						cellContent = TicketOperationsService.removeHTML(cellContent).replaceAll("'", "&#39;").replaceAll("\"", "&#34;");

		   						cellContent = cellContent.replaceAll("", "");
		   						cellContent = cellContent.replaceAll("", "");

		   						System.out.println("1437.toString()"+cellContent);

		   						setCellContent(cellContent, cell2, style2,wb);

			   					Cell cell3 = row.createCell(3);
			   					style2.setWrapText(false);
			   					setCellContent(i18n.tr(procedureData[3].toString()), cell3, style2,wb);

			   					Cell cell4 = row.createCell(4);
			   					style2.setWrapText(true);
			   					setCellContent(i18n.tr(procedureData[7].toString()), cell4, style2,wb);

			   					Cell cell5 = row.createCell(5);
			   					style2.setWrapText(false);
			   					setCellContent(dateFormat.format((Date)procedureData[6]), cell5, style2,wb);

			   					Cell cell6 = row.createCell(6);
			   					style2.setWrapText(false);
			   					setCellContent(i18n.tr(procedureData[8].toString()), cell6, style2,wb);

			   					Cell cell7 = row.createCell(7);
		   						setCellContent(i18n.tr(procedureData[9].toString()), cell7, style2,wb);
		   						
		   						Cell cell8 = row.createCell(8);
		   						setCellContent(i18n.tr(procedureData[10].toString()), cell8, style2,wb);
		   						
		   						Cell cell9 = row.createCell(9);
		   						if(procedureData.length == 12)
		   						{
		   							setCellContent(i18n.tr(procedureData[11].toString()), cell9, style2,wb);
		   						}
		   						else
		   						{
		   							setCellContent(i18n.tr("No match found"), cell9, style2,wb);
		   						}
		   								
			   					rownum++;
		   				}
		   			}

				}
				else if(type.equalsIgnoreCase("kbHistory"))
				{
					// Knowledge base article history. Rows map index 1 to the nature of change, 3
					// and 4 to the old and new values, 2 to the user and 0 to the time.
					Cell headerCell1 = headerRow.createCell(0);
					headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Nature Of Change")));
					headerCell1.setCellStyle(style);
					sh.autoSizeColumn(0);

					Cell headerCell2 = headerRow.createCell(1);
					headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Change From")));
					headerCell2.setCellStyle(style);
					sh.autoSizeColumn(1);

					Cell headerCell3 = headerRow.createCell(2);
					headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Change To")));
					headerCell3.setCellStyle(style);
					sh.autoSizeColumn(2);

					Cell headerCell4 = headerRow.createCell(3);
					headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Action Performed By")));
					headerCell4.setCellStyle(style);
					sh.autoSizeColumn(3);

					Cell headerCell5 = headerRow.createCell(4);
					headerCell5.setCellValue(new XSSFRichTextString(i18n.tr("Time Period")));
					headerCell5.setCellStyle(style);
					sh.autoSizeColumn(4);

					int kbId = 0;
					if(request.getParameter("") != null)
						kbId = Integer.parseInt(request.getParameter(""));

					List<Object[]> kbHistoryList = sdExcelExportService.getKBHistoryDetailsForExcel(kbId);

					if(kbHistoryList != null)
					{
						int rownum = 0;

						for(Object[] history : kbHistoryList)
						{
							Row row=sh.createRow(rownum+1);

							Cell cell1 = row.createCell(0);
							setCellContent(i18n.tr((String)history[1]), cell1, style2,wb);

							Cell cell2 = row.createCell(1);
							setCellContent(i18n.tr((String)history[3]), cell2, style2,wb);

							Cell cell3 = row.createCell(2);
							setCellContent(i18n.tr((String)history[4]), cell3, style2,wb);

							Cell cell4 = row.createCell(3);
							setCellContent(i18n.tr((String)history[2]), cell4, style2,wb);

							Cell cell5 = row.createCell(4);
							setCellContent(i18n.tr((String)history[0]), cell5, style2,wb);

							rownum++;
						}
					}
				}
				else if(type.equalsIgnoreCase("emailHistory") || type.equalsIgnoreCase("smsHistory"))
				{

					// Notification history for one request. The first sheet becomes a contents
					// page with links, and then one sheet per notification category is added. Each
					// category sheet has title rows 0 and 1, column headings in row 3 and data
					// from row 4. Email has nine categories and SMS five.
					int problemId = 0;
					String requestId="";

					String[] contentsList = {"All","states","onupdate","onenclosure","workgroup"};
					String[] contentsHeadings = {"All","States","OnUpdate","Enclosure","Workgroup Update"};

					String[] emailCoulmnsArray = {"Notification For","Notified To","Notified Mail-id","Template","Sent Time"};
					String[] smsCoulmnsArray = {"Notification For","Notified To","Notified Contact Number","Template","Sent Time"};

					if(request.getParameter("problemId") != null)
						problemId = Integer.parseInt(request.getParameter("problemId"));

					if(request.getParameter("requestId") != null)
						requestId = request.getParameter("requestId");

					// notificationLog is 2 for SMS and 1 for email. The same value is passed to
					// the history service and selects the row types and columns below.
					int notificationLog = 2; // for sms
					String reportTitle = "SMS Notification";

					if(type.equalsIgnoreCase("emailHistory"))
					{
						notificationLog = 1; // for Email
						contentsList = new String[]{"All","states","onupdate","onenclosure","workgroup","feedback","emailcommunication","projecttransfer","waitingforapproval"};
						contentsHeadings = new String[]{"All","States","OnUpdate","Enclosure","Workgroup Update","User Feedback","Email Communication","Project Transfer","Waiting For Approval"};
						reportTitle = "Email Notification";
					}

					// The contents page gets its title rows first, so setMainContentSheet can
					// place the link list below the last row already written.
					setExcelHeaderInfo(sh, style, wb, timeZone,reportTitle + " Log - "+ requestId,i18n, locale);
					setMainContentSheet(wb,sh ,style,style2,hlink_style,contentsHeadings);

					for(int i = 0; i < contentsList.length; i++)
					{
						String content = contentsList[i];

						// Each category sheet is named after its heading, which is also the target
						// the contents links point to. Each new sheet must be tracked again for
						// auto-sizing.
						Sheet sheet = wb.createSheet(contentsHeadings[i]);
						((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();

						setExcelHeaderInfo(sheet, style, wb, timeZone, reportTitle +" For "+ contentsHeadings[i],i18n, locale);

						if(notificationLog == 2) // for SMS
							setExcelColumnHeadings(sheet,style,smsCoulmnsArray,i18n);
						else
							setExcelColumnHeadings(sheet,style,emailCoulmnsArray,i18n);

						// One history query per category; content is the lower-case category key,
						// such as states or feedback.
						List objList = sdExcelExportService.getNotificationMailHistoryForExcel(problemId,content,-1,-1,notificationLog,session,isArchived);

						if(objList != null && !objList.isEmpty() && objList.size() > 0)
						{
							// Starts at 3 so the first data row is 4, just below the headings that
							// setExcelColumnHeadings writes in row 3.
							int rownum = 3;

							String userName = ""; 
							String templateName = "--";

							if(notificationLog == 2) // for SMS
							{
								Iterator iterator = objList.iterator();

								while (iterator.hasNext()) 
								{
									ServicedeskSmsSentLog smsobj = null;

									// Archived entries are copied into live log objects through
									// their constructors, so the row code that follows handles
									// both cases the same way.
									if(isArchived == 1)
									{
										ServicedeskSmsSentLogArchive archiveObj =(ServicedeskSmsSentLogArchive)iterator.next();
										smsobj = new ServicedeskSmsSentLog(archiveObj.getProblemId(), archiveObj.getForState(), archiveObj.getMessageContent(), archiveObj.getCellNo(), archiveObj.getSmsTime(),archiveObj.getUserid(),archiveObj.getTemplateId());
									}
									else
										smsobj =(ServicedeskSmsSentLog)iterator.next();

									userName = sdExcelExportService.getUserFullName(smsobj.getUserid());

									templateName = "--";
									if(smsobj.getTemplateId() != 0)
										templateName =sdExcelExportService.getSdSMSNotificationTemplateDetails(smsobj.getTemplateId());

									// SapUtil converts the sent time into text in the user's time
									// zone before it is written.
									smsobj.setSmsSentTimeStr(SapUtil.getDBTimeZoneDate(SapUtil.getTimeStamp(smsobj.getSmsTime()),timeZone));

									Row row=sheet.createRow(rownum + 1);

									Cell cell = row.createCell(0);
									setCellContent(smsobj.getForState(), cell, style2,wb);
									sheet.autoSizeColumn(0);

									Cell cell1 = row.createCell(1);
									setCellContent(userName, cell1, style2,wb);
									sheet.autoSizeColumn(1);

									 Cell cell2 = row.createCell(2);

					                 // The phone number cell gets its own style with format 0, so
					                 // when setCellContent stores the number as numeric it shows
					                 // every digit without decimals or exponent notation. A new
					                 // format lookup and a new style are made for each row.
					                 XSSFDataFormat dataFormat = (XSSFDataFormat) wb.createDataFormat();
					                 XSSFCellStyle tempStyle = (XSSFCellStyle) wb.createCellStyle();
					                tempStyle.setBorderBottom((short) 1);
					                tempStyle.setBorderLeft((short) 1);
					                tempStyle.setBorderRight((short) 1);
					                tempStyle.setBorderTop((short) 1);
					                tempStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
					                tempStyle.setDataFormat(dataFormat.getFormat("0"));
					                setCellContent(smsobj.getCellNo(),cell2, tempStyle,wb);
									 sheet.autoSizeColumn(2);

									Cell cell3 = row.createCell(3);
									setCellContent(templateName, cell3, style2,wb);
									sheet.autoSizeColumn(3);

									Cell cell4 = row.createCell(4);
									setCellContent(smsobj.getSmsSentTimeStr(), cell4, style2,wb);
									sheet.autoSizeColumn(4);

									rownum++;

								}
							}
							else
							{
								Iterator iterator = objList.iterator();
								while (iterator.hasNext()) 
								{
									ServicedeskEmailsSent obj = null;

									if(isArchived == 1)
									{
										ServicedeskEmailsSentArchive archiveObj =(ServicedeskEmailsSentArchive)iterator.next();
										obj = new ServicedeskEmailsSent(archiveObj.getProblemId(), archiveObj.getForState(), archiveObj.getEmailAddress(), archiveObj.getSentTime(), archiveObj.getTemplateId());
									}
									else
										obj =(ServicedeskEmailsSent)iterator.next();

									// Email rows resolve the recipient's name from the address,
									// while SMS rows resolve it from the stored user id.
									userName = sdExcelExportService.getUserNameByEmailAddress(obj.getEmailAddress());

									templateName = "--";
									if(obj.getTemplateId() != 0)
										templateName =sdExcelExportService.getSdEmailNotificationTemplateDetails(obj.getTemplateId());

									obj.setSentTimeStr(SapUtil.getDBTimeZoneDate(SapUtil.getTimeStamp(obj.getSentTime()),timeZone));

									Row row=sheet.createRow(rownum + 1);

									Cell cell = row.createCell(0);
									setCellContent(obj.getForState(), cell, style2,wb);
									sheet.autoSizeColumn(0);

									Cell cell1 = row.createCell(1);
									setCellContent(userName, cell1, style2,wb);
									sheet.autoSizeColumn(1);

									Cell cell2 = row.createCell(2);
									setCellContent(obj.getEmailAddress(), cell2, style2,wb);
									sheet.autoSizeColumn(2);

									Cell cell3 = row.createCell(3);
									setCellContent(templateName, cell3, style2,wb);
									sheet.autoSizeColumn(3);

									Cell cell4 = row.createCell(4);
									setCellContent(obj.getSentTimeStr(), cell4, style2,wb);
									sheet.autoSizeColumn(4);

									rownum++;
								}
							}
						}
					}
				}else if(type.equalsIgnoreCase("advanceSearch")){
					String moduleId = "1";
					List<Boolean> fieldDesc = new ArrayList<>();
					LinkedHashMap<String,String> columns = new LinkedHashMap<String,String>();
					List<String> colNames = new ArrayList<>();
	        		List<String> colDisplayNames = new ArrayList<>();
					
					String[] customParamsValues  = new String[]{};
					int start = 0;
					int limit = 0;
					String sort = "";
					String direc = "";
					StringBuilder cmdbDataQuery = new StringBuilder();
					String cusParams = "";
					String SearchSubQuery = "";
					// Clears setImpactedAsset from the session before the asset service reads the
					// request.
					session.removeAttribute("setImpactedAsset");
					
					Map<String, Object> map = new HashMap<>();
					
					try{
						MyAssetService myAssetService = null ;
						ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();  
						myAssetService = (MyAssetService) appCtx.getBean("myAssetService");
						
						// The asset service returns a map whose ASSETASSOCIATERECORD entry is a
						// JSON array. Each element supplies AssetNumber, AssetType, Status and
						// AllocateTo for one row.
						map = myAssetService.getImpactedCIAdvanceViewData(request, i18n, session);
						
						Cell headerCell1 = headerRow.createCell(0);
						headerCell1.setCellValue(new XSSFRichTextString(i18n.tr("Asset Number")));
						headerCell1.setCellStyle(style);		
						sh.autoSizeColumn(0);
						
						Cell headerCell2 = headerRow.createCell(1);
						headerCell2.setCellValue(new XSSFRichTextString(i18n.tr("Asset Type")));
						headerCell2.setCellStyle(style);		
						sh.autoSizeColumn(1);
						
						Cell headerCell3 = headerRow.createCell(2);
						headerCell3.setCellValue(new XSSFRichTextString(i18n.tr("Status")));
						headerCell3.setCellStyle(style);		
						sh.autoSizeColumn(2);
						
						Cell headerCell4 = headerRow.createCell(3);
						headerCell4.setCellValue(new XSSFRichTextString(i18n.tr("Allocated To")));
						headerCell4.setCellStyle(style);		
						sh.autoSizeColumn(3);
						
						JSONArray jsonArray = (JSONArray) map.get("ASSETASSOCIATERECORD");
						
						int rownum = 0;
						
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						
							Row row=sh.createRow(rownum + 1);
							
							Cell cell_1 = row.createCell(0);
							setCellContent((String) jsonObject.get("AssetNumber"), cell_1, style2,wb);
							
							Cell cell_2 = row.createCell(1);
							setCellContent((String) jsonObject.get("AssetType"), cell_2, style2,wb);
							
							Cell cell_3 = row.createCell(2);
							setCellContent((String) jsonObject.get("Status"), cell_3, style2,wb);
							
							Cell cell_4 = row.createCell(3);
							setCellContent((String) jsonObject.get("AllocateTo"), cell_4, style2,wb);
							
							rownum++;
						}
						
					}catch(Exception e){
						// The error is logged and rethrown, so the enclosing catch logs it again
						// and sends a 500 if the response is still uncommitted.
						logger.error("NewUIExcelExport.java :: (--Exception Caught--) "+ e.getMessage(),e);
						throw e;
					}
				}else if(type.equalsIgnoreCase("ticketOwnerShipChangeHistory")) {

					ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();
					TicketOperationsService ticketOperationsService = (TicketOperationsService)appCtx.getBean("ticketOperationsService");

					// The first sheet is renamed after the file name. createSafeSheetName replaces
					// characters a sheet name cannot hold with an underscore and shortens names
					// longer than 31 characters.
					wb.setSheetName(0, WorkbookUtil.createSafeSheetName(fileName, '_')); // 0 represents first sheet

					String[] coulmnsArray = null;

					int problemId = 0;
					int changeType = 0;

					if(request.getParameter("problemId")!=null)
						problemId = Integer.parseInt(request.getParameter("problemId"));

					if(request.getParameter("changeType")!=null)
						changeType = Integer.parseInt(request.getParameter("changeType"));

					// changeType 1 exports owner changes; any other value exports approval manager
					// changes, with column captions to match.
					if(changeType==1)
					{
						coulmnsArray = new String[] {"Owner Changed From","Owner Changed To","Action Performed By","Time Period"};
					}
					else
					{
						coulmnsArray = new String[] {"Approval Manager Changed From","Approval Manager Changed To","Action Performed By","Time Period"};
					}

					setExcelHeaderInfo(sh, style, wb, timeZone, fileName, i18n, locale);
					setExcelColumnHeadings(sh,style,coulmnsArray,i18n);

					// A problemId of 0 leaves the sheet with only the title rows and the headings.
					if(problemId!=0)
					{
						List<Map> history = ticketOperationsService.getOwnerChangeLogDetails(problemId, -1, -1, changeType, "");

						if(history!=null)
						{
							int rownum=3;

							// Each history entry is a map. The keys assignFrom, assignTo,
							// modifiedBy and timeperiod fill columns 0 to 3, so the map's
							// iteration order does not matter, and any other key is ignored.
							for(Map<String,String> colVal : history)
							{
								
								Row row=sh.createRow(rownum + 1);

								Iterator it = colVal.entrySet().iterator();

								while(it.hasNext())
								{
									Map.Entry pair= (Map.Entry) it.next();
									if(pair.getKey().equals("assignFrom"))
									{
										Cell cell = row.createCell(0);
										setCellContent((String) pair.getValue() ,cell,style2,wb);
										sh.autoSizeColumn(0);
									}
									if(pair.getKey().equals("assignTo"))
									{
										Cell cell1 = row.createCell(1);
										setCellContent((String)pair.getValue(),cell1,style2,wb);	
										sh.autoSizeColumn(1);
									}
									if(pair.getKey().equals("modifiedBy"))
									{
									 Cell cell2 = row.createCell(2);
									 cell2.setCellStyle(style2);
									setCellContent((String)pair.getValue(),cell2,style2,wb);
									sh.autoSizeColumn(2);
									}
									if(pair.getKey().equals("timeperiod"))
									{
										Cell cell3 = row.createCell(3);
										setCellContent((String)pair.getValue(),cell3,style2,wb);
										sh.autoSizeColumn(3);
									}
								}
								rownum++;
							}
						}
					}
				}else if(type.equalsIgnoreCase("TicketHistory"))
				{
					// Audit log of one ticket. The sheet is named after the file name and titled
					// Audit log followed by the request id.
					wb.setSheetName(0, WorkbookUtil.createSafeSheetName(fileName, '_')); // 0 represents first sheet

					String[] coulmnsArray = {"Nature Of Change","Parameter","Old Value","New Value","Action Performed By","Time Period"};
					int problemId = 0;
					String requestId = "";
					int projectId = 0;
					if(request.getParameter("projectId")!=null)
						projectId = Integer.parseInt(request.getParameter("projectId"));

					if(request.getParameter("problemId")!=null)
						problemId = Integer.parseInt(request.getParameter("problemId"));

					if(request.getParameter("requestId")!=null)
						requestId = request.getParameter("requestId");

					setExcelHeaderInfo(sh, style, wb, timeZone, i18n.tr("Audit log") + " - "+ requestId, i18n, locale);
					setExcelColumnHeadings(sh,style,coulmnsArray,i18n);

					if(problemId!=0)
					{
						List<SDAuditLog> historyData = null;

						int detailAudit = 1;

						ApplicationContext appCtx = ApplicationContextUtils.getApplicationContext();
						TicketOperationsService ticketOperationsService = (TicketOperationsService)appCtx.getBean("ticketOperationsService");

						historyData = ticketOperationsService.getSDAuditLogDetails(problemId,session,projectId,detailAudit,isArchived, request);

						if(historyData!=null)
						{
							int rownum=3;

							// The iterator starts past the last element and walks backwards, so
							// rows are written in the reverse of the service's order.
							ListIterator<SDAuditLog> columnValues = historyData.listIterator(historyData.size());
							SDAuditLog sdAuditLogDetail;

							while (columnValues.hasPrevious()) 
							{
								SDAuditLogDetails data = null;
								SDAuditLogDetails dataForChild = null;

								List<SDAuditLogDetails> sdAuditLogDetailsForChild = null;

								sdAuditLogDetail = columnValues.previous();

								// Archived detail records are fetched by history id and then given
								// that id explicitly, because the child lookup below reads it from
								// data.
								if(isArchived == 1)
								{
									data= ticketOperationsService.getServiceRequestHistoryArchiveService(sdAuditLogDetail.getHistoryID());
									data.setHistoryId(sdAuditLogDetail.getHistoryID());
								}
								else
									data= ticketOperationsService.getServiceRequestHistoryService(sdAuditLogDetail.getHistoryID());

								// A childOf value of 1 means the entry has child details; they are
								// fetched now and written right after the parent row.
								if(data.getChildOf() == 1)
									sdAuditLogDetailsForChild = ticketOperationsService.getSDAuditLogDetailList(problemId, SapUtil.getLoggedinUserId(session), data.getHistoryId(),isArchived);

								// Only entries for which getDisplayAccess returns 1 are written.
								// The children of a hidden entry are still checked on their own.
								int displayField = sdExcelExportService.getDisplayAccess(data,projectId, problemId, session);

								if(displayField == 1)
								{
									Row row=sh.createRow(rownum + 1);
									
									Cell cell = row.createCell(0);
									setCellContent(  i18n.tr(data.getNatureOfChange()) ,cell,style2,wb);
									sh.autoSizeColumn(0);
									
									Cell cell1 = row.createCell(1);

									if(data.getParameter().trim().equals(""))
										setCellContent("--",cell1,style2,wb);
									else
										setCellContent(i18n.tr(data.getParameter()),cell1,style2,wb);	

									sh.autoSizeColumn(1);

									String oldValue = data.getOldValue().trim();

									//For Attachment content (ID_requestId_Enclosure.extension) show only Enclosure.extension value to user.
									if(!oldValue.contains(",") && (data.getNatureOfChange().equalsIgnoreCase("Attachment Added") || data.getNatureOfChange().equalsIgnoreCase("Attachment Deleted")))
									{
										// Everything up to the second underscore is dropped, so
										// 15_REQ1001_report.pdf becomes report.pdf. With one
										// underscore or none, the second search returns -1, the
										// start becomes 0 and the whole value is kept.
										int index = oldValue.indexOf("_");
										oldValue = oldValue.substring(oldValue.indexOf("_", index+1)+1, oldValue.length());
									}

									// An empty old value shows --.
									if(oldValue.equals(""))
										oldValue = "--";
									
									Cell cell2 = row.createCell(2);
									setCellContent(i18n.tr(oldValue),cell2,style2,wb);
									sh.autoSizeColumn(2);

									String enclosure = "";

									// A newly added enclosure is labelled Public when any of its
									// access entries is 0 or the record's own access is 0, and
									// Private otherwise. The label is appended to the new value,
									// giving for example plan.docx (Public).
									if(data.getNatureOfChange().equalsIgnoreCase("Enclosure Added") && data.getParameter().contains("Enclosure"))
									{
										List<Integer> access = sdExcelExportService.getEnclosureAccess(problemId,data.getNewValue());

										if((access!=null && access.contains(0)) || data.getAccess() == 0)
											enclosure = " (Public)";
										else
											enclosure = " (Private)";
									}

									String newValue = data.getNewValue();

									// Attachment changes whose value has no comma are trimmed to
									// the file name as above. Every other value, comma-separated
									// lists included, gets the enclosure label, which is empty
									// except for added enclosures.
									if(!newValue.contains(","))
									{
										if(data.getNatureOfChange().equalsIgnoreCase("Attachment Added") || data.getNatureOfChange().equalsIgnoreCase("Attachment Deleted"))
										{
											int index = newValue.indexOf("_");
											newValue = newValue.substring(newValue.indexOf("_", index+1)+1, newValue.length());
										}
										else 
											newValue = newValue+enclosure;
									}
									else
									{
										newValue = newValue+enclosure;
									}

									Cell cell3 = row.createCell(3);
									setCellContent(i18n.tr(newValue),cell3,style2,wb);
									sh.autoSizeColumn(3);
									
									Cell cell4 = row.createCell(4);
									setCellContent(i18n.tr(data.getActionPerformedBy()),cell4,style2,wb);
									sh.autoSizeColumn(4);
									
									Cell cell5 = row.createCell(5);
									// A nature of change of -- shows -- for the time; otherwise
									// SapUtil formats the stored time in the user's time zone.
									if(data.getNatureOfChange().equals("--"))
									{
					                      setCellContent("--",cell5,style2,wb);
					                }
									else
									{
										setCellContent(SapUtil.getFormatedTimeZoneDate(SapUtil.getTimeStamp(data.getCurrentTime()),timeZone),cell5,style2,wb);
									}
									sh.autoSizeColumn(5);
									
									
									rownum++;
								}

								if(sdAuditLogDetailsForChild != null)
								{
									// Child rows use the same six columns and the same visibility
									// check as their parent, and each is written on its own row
									// directly after it.
									for(SDAuditLogDetails temp : sdAuditLogDetailsForChild)
									{
										dataForChild = temp;

										int displayFieldForChild = sdExcelExportService.getDisplayAccess(dataForChild,projectId, problemId, session);

										if(displayFieldForChild == 1)
										{
											Row row=sh.createRow(rownum + 1);
											
											Cell cell = row.createCell(0);
											setCellContent( i18n.tr(dataForChild.getNatureOfChange()),cell,style2,wb);
											cell.setCellStyle(style2);
											sh.autoSizeColumn(0);
											
											Cell cell1 = row.createCell(1);

											if(dataForChild.getParameter().trim().equals(""))
												setCellContent("--",cell1,style2,wb);
											else
												setCellContent(i18n.tr(dataForChild.getParameter()), cell1, style2,wb);
											cell1.setCellStyle(style2);
											sh.autoSizeColumn(1);

											String oldValue = dataForChild.getOldValue().trim();

											//For Attachment content (ID_requestId_Enclosure.extension) show only Enclosure.extension value to user.
											if(!oldValue.contains(",") && (dataForChild.getNatureOfChange().equalsIgnoreCase("Attachment Added") || dataForChild.getNatureOfChange().equalsIgnoreCase("Attachment Deleted")))
											{
												int index = oldValue.indexOf("_");
												oldValue = oldValue.substring(oldValue.indexOf("_", index+1)+1, oldValue.length());
											}
												
											if(oldValue.equals(""))
												oldValue = "--";
											
											Cell cell2 = row.createCell(2);
											cell2.setCellStyle(style2);
											setCellContent(i18n.tr(oldValue),cell2,style2,wb);
											sh.autoSizeColumn(2);

											String enclosure = "";

											if(dataForChild.getNatureOfChange().equalsIgnoreCase("Enclosure Added") && dataForChild.getParameter().contains("Enclosure"))
											{
												// For a child enclosure, Public requires an access
												// entry of 0 in the list; a null list gives Private.
												List<Integer> access = sdExcelExportService.getEnclosureAccess(problemId,dataForChild.getNewValue());

												if(access!=null && access.contains(0))
													enclosure = " (Public)";
												else
													enclosure = " (Private)";
											}

											String newValue = dataForChild.getNewValue();
											
											if(!newValue.contains(",") && (dataForChild.getNatureOfChange().equalsIgnoreCase("Attachment Added") || dataForChild.getNatureOfChange().equalsIgnoreCase("Attachment Deleted")))
											{
												int index = newValue.indexOf("_");
												newValue = newValue.substring(newValue.indexOf("_", index+1)+1, newValue.length());
											}
											
											Cell cell3 = row.createCell(3);
											setCellContent(i18n.tr(newValue),cell3,style2,wb);
											cell3.setCellStyle(style2);
											sh.autoSizeColumn(3);
											
											Cell cell4 = row.createCell(4);
											setCellContent(i18n.tr(dataForChild.getActionPerformedBy()),cell4,style2,wb);
											cell4.setCellStyle(style2);
											sh.autoSizeColumn(4);
											
											Cell cell5 = row.createCell(5);
											if(dataForChild.getNatureOfChange().equals("--"))
											{
							                      setCellContent("--",cell5,style2,wb);
							                }
											else
											{
												setCellContent(SapUtil.getFormatedTimeZoneDate(SapUtil.getTimeStamp(dataForChild.getCurrentTime()),timeZone),cell5,style2,wb);
											}
											cell5.setCellStyle(style2);
											sh.autoSizeColumn(5);
											
											rownum++;
										}
									}
								}
							}
						}
					}
				}

				// The finished workbook is streamed to the response under the attachment header
				// set earlier. Once bytes have been sent, a later failure can no longer change the
				// status.
				ServletOutputStream out = response.getOutputStream();

				wb.write(out);
				out.flush();
				out.close();
			}
			catch (Exception e) {
				logger.error("NewUIExcelExport.java :: (--Exception Caught--) "+ e.getMessage(),e);
				// sendError is possible only while nothing has been committed; after streaming has
				// started, the error is only logged.
				if(!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			finally {
				// dispose removes the temporary files that back the streamed sheets, on success
				// and on failure alike.
				if(wb != null)
					wb.dispose();
			}
		}
		catch(Exception e){
			// Reached for failures outside the inner block, such as a missing session, with the
			// same log-then-500 handling.
			logger.error("NewUIExcelExport.java :: (--Exception Caught--) "+ e.getMessage(),e);
			if(!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
		
	}
	
	/**
	 * True when Double.parseDouble accepts the text, which includes signs, decimals and exponents
	 * such as -3.5 or 1e5, and also NaN and Infinity. A null argument throws NullPointerException,
	 * which is not caught here.
	 */
	boolean isNumber(String str)
	{   
	  try  
	  {  
	    Double.parseDouble(str);  
	  }  
	  catch(NumberFormatException nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}

	/**
	 * Decodes the common HTML entities, turns tabs into spaces, lets Jsoup strip any markup and
	 * decode the entities that remain, trims the result, and then stores it as a number or as
	 * text. Failures, including a null cellContent, are logged and leave the cell unset.
	 */
	public void setCellContent(String cellContent,Cell cell,XSSFCellStyle style,Workbook wb)
	{
		try
		{
			cellContent = cellContent.replace("&#39;", "'");
			cellContent = cellContent.replace("&quot;", "\"");
	
	
			cellContent = cellContent.replace("&lt;", "<");
			cellContent = cellContent.replace("&gt;", ">");
			// &amp; is decoded after &lt; and &gt;, so &amp;lt; first becomes &lt;, and the Jsoup
			// pass below then decodes that to <.
			cellContent = cellContent.replace("&amp;", "&");
			cellContent = cellContent.replace("&nbsp;", " ");
			
			cellContent = cellContent.replace("\t", " ");
			// Jsoup returns the text content with whitespace collapsed, so line breaks end up as
			// single spaces and tags disappear.
			cellContent = Jsoup.parse(cellContent).text();
	
			cellContent = cellContent.trim();
	
			if(cellContent.matches("") && !cellContent.matches("^[0-9]+"))
			{
				cell.setCellType(Cell.CELL_TYPE_STRING);
				cell.setCellValue(new XSSFRichTextString(cellContent));
				cell.setCellStyle(style);
			}
			
			else if(cellContent.matches("^[0-9]+$") && cellContent.length()>0)
			{
				// Spreadsheet numbers keep 15 significant digits, so longer digit strings, such as
				// a 16-digit account number, stay text to keep every digit. Strings of up to 15
				// digits become numeric cells.
				if(cellContent.length()>15)
				{
					cell.setCellType(Cell.CELL_TYPE_STRING);
					cell.setCellValue(new XSSFRichTextString(cellContent));
					cell.setCellStyle(style);
				}
				else
				{
					cell.setCellType(Cell.CELL_TYPE_NUMERIC);
					cell.setCellValue(Double.parseDouble(cellContent));
					cell.setCellStyle(style);
				}
			}
			else if(isNumber(cellContent) && cellContent.length()>0)
			{
				// Other numeric text, such as 12.50 or -7, becomes a number under the same
				// 15-character limit; 12.50 is stored as 12.5.
				if(cellContent.length()>15)
				{
					cell.setCellType(Cell.CELL_TYPE_STRING);
					cell.setCellValue(new XSSFRichTextString(cellContent));
					cell.setCellStyle(style);
				}
				else
				{
					cell.setCellType(Cell.CELL_TYPE_NUMERIC);
					cell.setCellValue(Double.parseDouble(cellContent));
					cell.setCellStyle(style);
				}
			}
			else
			{
				// Plain text is marked as a string cell and handed, with its style and the
				// workbook, to Sapphire1.encodeCSVInjection, which writes the value.
				cell.setCellType(Cell.CELL_TYPE_STRING);
				Sapphire1.encodeCSVInjection(cellContent,cell,style,wb);
			}
		}
		catch(Exception e)
		{
			logger.error("NewUIExcelExport :: (--Exception Caught--) occured in setCellContent "+ e.getMessage(), e);
		}
	}

	/**
	 * Writes translated column captions into row 3 starting at column 0 and auto-sizes each
	 * column. Row 2 stays empty between the two title rows from setExcelHeaderInfo and these
	 * headings, and data rows start at row 4.
	 */
	public void setExcelColumnHeadings(Sheet sheet,XSSFCellStyle style,String[] columnNames,I18n i18n)
	{
		try
		{
			 int cellIndex=0;
			 
			 Row row3 = sheet.createRow(3);
			 
			 for(String columnames:columnNames)
			 {
				 Cell headerCell = row3.createCell(cellIndex);
				 headerCell.setCellValue(new XSSFRichTextString(i18n.tr(columnames)));
				 headerCell.setCellStyle(style);
			     sheet.autoSizeColumn(cellIndex);
		         cellIndex++;
			 }
		}
		catch(Exception e)
		{
			logger.error("NewUIExcelExport :: (--Exception Caught--) occured in setExcelColumnHeadings "+ e.getMessage(), e);
		}
	}

	/**
	 * Writes two title lines across columns 0 to 3: row 0 holds the caption Title and the given
	 * text, and row 1 holds Generated On and the current time formatted for locale and timeZone.
	 * The requestId parameter is whatever title text the caller passes, such as an audit log name.
	 * Cells 1 to 3 get styled blanks so the merged areas keep their fill and borders.
	 */
	public void setExcelHeaderInfo(Sheet sheet,CellStyle style,Workbook wb,String timeZone,String requestId,I18n i18n,Locale locale)
	{
		try
		{
			SimpleDateFormat excelTimeFormat = new SimpleDateFormat("", locale);
		   // TimeZone.getTimeZone falls back to GMT for an unknown id, so an empty or unrecognised
		   // zone prints the time in GMT.
		   excelTimeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
		  
		   Row row1 = sheet.createRow(0);
		   Cell headerCell = row1.createCell(0);
		   headerCell.setCellValue(new XSSFRichTextString(i18n.tr("Title") + "                       : "+requestId));
		   headerCell.setCellStyle(style);			
		   sheet.autoSizeColumn(0);
		   
		   Cell headerCell1 = row1.createCell(1);
		   headerCell1.setCellValue("");
		   headerCell1.setCellStyle(style);
		   
		   Cell headerCell2 = row1.createCell(2);
		   headerCell2.setCellValue("");
		   headerCell2.setCellStyle(style);
		   
		   Cell headerCell3 = row1.createCell(3);
		   headerCell3.setCellValue("");
		   headerCell3.setCellStyle(style);
		   
		    Row row2 = sheet.createRow(1);
		   
		   Cell headerCell21 = row2.createCell(0);
	    	headerCell21.setCellValue(new XSSFRichTextString(i18n.tr("Generated On") + "                       : "+excelTimeFormat.format(new Date())));
		    headerCell21.setCellStyle(style);			
			sheet.autoSizeColumn(0);
			
			Cell headerCell31 = row2.createCell(1);
			headerCell31.setCellValue("");
			headerCell31.setCellStyle(style);
			
			Cell headerCell12 = row2.createCell(2);
			headerCell12.setCellValue("");
			headerCell12.setCellStyle(style);
			
			Cell headerCell23 = row2.createCell(3);
			headerCell23.setCellValue("");
			headerCell23.setCellStyle(style);
			
			// Each title row is merged across columns 0 to 3 after its cells exist, giving one
			// wide cell per line.
			CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, 3);
			sheet.addMergedRegion(cellRangeAddress);

			CellRangeAddress cellRangeAddress1 = new CellRangeAddress(1, 1, 0, 3);
			sheet.addMergedRegion(cellRangeAddress1);
			
		}
		catch(Exception e)
		{
			logger.error("NewUIExcelExport :: (--Exception Caught--) occured in setExcelHeaderInfo "+ e.getMessage(), e);
		}
	}

	/**
	 * Turns the first sheet into a contents page. It renames the sheet Contents, writes a Contents
	 * caption three rows below its last used row, and then adds one numbered row per heading with
	 * a link to the sheet of that name. The target sheets can be created afterwards because the
	 * link only names them.
	 */
	public void setMainContentSheet(Workbook wb,Sheet sheet, CellStyle style, CellStyle style2,CellStyle hlink_style,String[] contentsHeadings)
	{
		try
		{
			wb.setSheetName(0, "Contents"); // 0 represents first sheet

			CreationHelper createHelper = null;
			createHelper = wb.getCreationHelper();

			// After setExcelHeaderInfo the last row is 1, so the caption goes to row 4 and the
			// first link to row 5. The numbering in column 0 starts at 1.
			int noOfRows = sheet.getLastRowNum();
			noOfRows = noOfRows+3;
			Row title = sheet.createRow(noOfRows);

			Cell cell1 = title.createCell(0);
			cell1.setCellValue(new XSSFRichTextString(""));
			cell1.setCellStyle(style);
			sheet.autoSizeColumn(0);
					         
			Cell cell2 = title.createCell(1);	
			cell2.setCellValue(new XSSFRichTextString("Contents"));
			cell2.setCellStyle(style);
			sheet.autoSizeColumn(1);

			for(int i=0;i<contentsHeadings.length;i++)
			{
				noOfRows++;
				title = sheet.createRow(noOfRows);
				Cell cellSl1 = title.createCell(0);			
				cellSl1.setCellValue((i+1));
				cellSl1.setCellStyle(style2);
				sheet.autoSizeColumn(0);

				// These are document links to a sheet named exactly like the heading, so a heading
				// and its sheet name must stay identical for the link to land.
				Hyperlink targetLink = createHelper.createHyperlink(Hyperlink.LINK_DOCUMENT);
				targetLink.setAddress("'" + contentsHeadings[i] + "");
				Cell cellSl2 = title.createCell(1);
					
				cellSl2.setHyperlink(targetLink);
				cellSl2.setCellValue(contentsHeadings[i]);
				cellSl2.setCellStyle(hlink_style);
				sheet.autoSizeColumn(1);
					
			}
		
		}
		catch(Exception e)
		{
			logger.error("NewUIExcelExport :: (--Exception Caught--) occured in setMainContentSheet "+ e.getMessage(), e);
		}
	}

}
