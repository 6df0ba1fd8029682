/*
 * Builds an in-memory XLSX workbook with one sheet: a shaded header row, then one row per JSON
 * object with each named column's value as text, then fitted column widths; the caller writes or
 * closes it.
 */
package com.pririnia.tkd.service;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The Excel export of the grids: a sheet with the headers in its first row and, below, each grid
 * row's values of the columns named (the JSON fields), in the same order.
 */
public class ExportExcel {

	public Workbook prepareWorkbook(String[] headers, JSONArray rows, String sheetName, String[] columnNames) {
		Workbook wb = new XSSFWorkbook();
		// Characters that are invalid in sheet names are replaced, so createSheet does not reject
		// the name.
		Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
		CellStyle headerStyle = wb.createCellStyle();
		headerStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		Row header = sheet.createRow(0);
		for (int c = 0; c < headers.length; c++) {
			Cell cell = header.createCell(c);
			cell.setCellValue(headers[c]);
			cell.setCellStyle(headerStyle);
		}
		// A null array yields a sheet with only the header row.
		for (int r = 0; rows != null && r < rows.size(); r++) {
			JSONObject values = rows.getJSONObject(r);
			// Data starts at row 1 because row 0 holds the headers.
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < columnNames.length; c++) {
				Object value = values.opt(columnNames[c].trim());
				// Missing fields and JSON nulls become empty cells; numbers and booleans are
				// written as their text.
				row.createCell(c).setCellValue(value == null || value instanceof net.sf.json.JSONNull ? "" : String.valueOf(value));
			}
		}
		for (int c = 0; c < headers.length; c++)
			sheet.autoSizeColumn(c);
		return wb;
	}
}
