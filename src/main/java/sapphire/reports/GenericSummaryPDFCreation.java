package sapphire.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import sapphire.performance.BusinessServiceReportDAO;

/**
 * Writes the business service reports as Excel workbooks (.xlsx) into the temporary folder and
 * gives the file's path.
 */
public class GenericSummaryPDFCreation {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/**
	 * One sheet a report category: the title, the time scale, the column headings, then the rows.
	 * headings.get(i) is the heading list and values.get(i) the row lists of categories.get(i).
	 */
	public String createBSMEXCELReport(ArrayList headings, ArrayList values, String autoReportName, String reportTitle, String chartType, String timeScale, ArrayList categories,
			String language, String telantName) {
		File file = new File(System.getProperty("java.io.tmpdir"), telantName + "_" + autoReportName.replaceAll("[^A-Za-z0-9_-]", "_") + ".xlsx");
		try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < categories.size(); i++) {
				String name = WorkbookUtil.createSafeSheetName((i + 1) + " " + categories.get(i));
				Sheet sheet = workbook.createSheet(name);
				sheet.createRow(0).createCell(0).setCellValue(reportTitle);
				sheet.createRow(1).createCell(0).setCellValue(timeScale);
				writeRow(sheet.createRow(2), (List) headings.get(i));
				int rowNumber = 3;
				for (Object row : (List) values.get(i)) {
					writeRow(sheet.createRow(rowNumber++), (List) row);
				}
			}
			if (categories.isEmpty()) {
				workbook.createSheet(WorkbookUtil.createSafeSheetName(reportTitle)).createRow(0).createCell(0).setCellValue(reportTitle);
			}
			workbook.write(out);
		} catch (Exception e) {
			logger.error("GenericSummaryPDFCreation.java (createBSMEXCELReport) :: " + e.getMessage());
			return "";
		}
		return file.getAbsolutePath();
	}

	/**
	 * A custom chart report: the data points of the selected hosts or resources (one series a host
	 * or resource, by time) as one sheet with a time column and a column a series.
	 */
	public String createBSMCustomChartEXCELReport(ArrayList selectedHosts, ArrayList selectedResources, String reportID, String customQueryID, String timeScale, String fromTime,
			String toTime, String multipleOption, String dataType, String mysqlTimezone, String userName, String[] multiReportTemplatesArray, String reportTitle, String language,
			String telantName) {
		Map<String, Map<String, String>> series = new BusinessServiceReportDAO().getDataPoints(selectedHosts, selectedResources, reportID, customQueryID, timeScale, fromTime,
				toTime, multipleOption, dataType, mysqlTimezone, userName, telantName);
		Set<String> times = new LinkedHashSet<>();
		for (Map<String, String> points : series.values()) {
			times.addAll(points.keySet());
		}
		ArrayList<String> heading = new ArrayList<>(Arrays.asList("Time"));
		heading.addAll(series.keySet());
		ArrayList<List<String>> rows = new ArrayList<>();
		for (String time : times) {
			List<String> row = new ArrayList<>(Arrays.asList(time));
			for (Map<String, String> points : series.values()) {
				row.add(points.getOrDefault(time, ""));
			}
			rows.add(row);
		}
		String category = multiReportTemplatesArray != null && multiReportTemplatesArray.length > 0 ? multiReportTemplatesArray[0] : reportTitle;
		return createBSMEXCELReport(new ArrayList<>(Arrays.asList(heading)), new ArrayList<>(Arrays.asList(rows)), reportID, reportTitle, "chart", timeScale,
				new ArrayList<>(Arrays.asList(category)), language, telantName);
	}

	private static void writeRow(Row row, List cells) {
		for (int c = 0; c < cells.size(); c++) {
			row.createCell(c).setCellValue(cells.get(c) == null ? "" : String.valueOf(cells.get(c)));
		}
	}
}
