package com.brilador.sims.main;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.brilador.sims.dbi.MySQLUtil;
import com.brilador.sims.testsupport.InstallTree;

/**
 * The log analyzer's site as the tests make it: a fresh ims database with the rows of
 * loganalyzer/seed.sql, and the program's MySQL handle on it (what LogAnalyzerMain.initMod opens).
 */
public final class LogAnalyzerSite {

	private LogAnalyzerSite() {
	}

	public static void fresh() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, new File(LogAnalyzerSite.class.getResource("/loganalyzer/seed.sql").toURI()));
		if (LogAnalyzerMain.mysqlCon == null) {
			LogAnalyzerMain.mysqlCon = new MySQLUtil();
		}
	}

	public static void sql(String sql) throws Exception {
		InstallTree.mysql("ims", sql, null);
	}

	/** The first column of the first row, or null when there is no row. */
	public static String value(String query) throws Exception {
		try (Connection conn = InstallTree.connect("ims"); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
