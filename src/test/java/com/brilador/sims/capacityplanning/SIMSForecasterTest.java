/*
 * Before every test, builds a fresh database holding hourly histories, one schedule, three rules
 * and a threshold. The tests then check, in order, the schedule function, the curve fitting class,
 * recalculation of one rule, and the whole scheduler. value and rows open a new connection on each
 * call and flatten results to text, joining rows with | and columns with spaces, so each assertion
 * compares one string.
 */
package com.brilador.sims.capacityplanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;

/**
 * The capacity-planning scheduler on hourly points that lie exactly on a line (rule 1, a VMware host's
 * cpu utilization, a percentage: capped at 100) and on a parabola (rule 2, its disk used space in GB)
 * in days, so that the stored forecasts can be checked against the same curve.
 * Rule 3 has too few points. The job test runs last: the scheduler never ends and goes on polling.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SIMSForecasterTest {

	/** Days since today's start of the hourly bucket of t, the forecaster's x axis. */
	static final String DAYS = "(TO_DAYS(%1$s) + HOUR(%1$s)/24 - TO_DAYS(NOW()))";
	/**
	 * At day 0 the line is 72 and it rises 10 per day, so it passes 100 after 2.8 days, inside
	 * rule 1's three-day forecast; that is why the cap is exercised.
	 */
	static final String LINE = "(72 + 10 * " + DAYS + ")";
	/**
	 * At day 0 the parabola is 100, and at day 4 it is 100 + 12 + 8 = 120; it never reaches a cap.
	 */
	static final String PARABOLA = "(100 + 3 * " + DAYS + " + 0.5 * POW(" + DAYS + ", 2))";

	@BeforeEach
	void setUp() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		// The recursive CTE yields n from 1 to 120, giving five days of hourly points that end one
		// hour ago.
		String hours = "WITH RECURSIVE h(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM h WHERE n < 120) SELECT ";
		// Rule 3 gets only two points. Schedule 5 is made of a start time, a 1440-minute interval
		// and a third setting. Business hour profile 4 is 9 to 17 on any day.
		InstallTree.mysql("ims", "INSERT INTO sitedetail (siteID, SiteName) VALUES (1, 'Main');"
				+ " INSERT INTO datamaster (DataID, SiteID, MonitoringID, ParamID, UniqueParameter, IsCustomPoller) VALUES (1, 1, 101, 66019, 'localhost', 0), (2, 1, 102, 66014, 'datastore1', 0), (3, 1, 103, 66019, 'localhost', 0);"
				+ " INSERT INTO coredatapoints (SiteID, DataID, Data, TimePeriod) " + hours + "1, 1, " + String.format(LINE, "NOW() - INTERVAL n HOUR") + ", NOW() - INTERVAL n HOUR FROM h;"
				+ " INSERT INTO coredatapoints (SiteID, DataID, Data, TimePeriod) " + hours + "1, 2, " + String.format(PARABOLA, "NOW() - INTERVAL n HOUR") + ", NOW() - INTERVAL n HOUR FROM h;"
				+ " INSERT INTO coredatapoints (SiteID, DataID, Data, TimePeriod) VALUES (1, 3, 40, NOW() - INTERVAL 2 HOUR), (1, 3, 41, NOW() - INTERVAL 1 HOUR);"
				+ " INSERT INTO business_event_details (EventID, DayOfWeek, StartTime, EndTime) VALUES (4, NULL, '09:00:00', '17:00:00');"
				+ " INSERT INTO schedulardetails (SiteID, SchedularInfoID, CategoryID, CategoryValue) VALUES (1, 5, 1, '2024-01-01 00:00:00'), (1, 5, 2, '1440'), (1, 5, 9, '1');"
				+ " INSERT INTO cp_master (RuleID, siteID, RuleName, ForecastModel, ForecastDays, BusinessHourProfile, JobScheduledType, SchedularInfoID, LastCalculatedTime) VALUES"
				+ " (1, 1, 'CPU trend', 1, 3, '4', 0, 0, NULL), (2, 1, 'Disk growth', 2, 4, '0', 1, 5, NOW() - INTERVAL 2 DAY), (3, 1, 'Short', 1, 3, '0', 0, 0, NULL);"
				+ " INSERT INTO cp_sysinfo (RuleID, SiteID, MonitoringID, ParamID) VALUES (1, 1, 101, 66019), (2, 1, 102, 66014), (3, 1, 103, 66019);"
				+ " INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) VALUES (1, 1, 0, 1007); INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, Formula, Error, Warning, Info, ThresholdPriority, IsDynamicBaseline) VALUES (1, 1, 77, '>', '90', '80', '70', 1, 0)", null);
	}

	@Test
	@Order(1)
	void nextScheduleTimeGivesTheRunAfterTheLastOneAndWhetherItIsDue() throws Exception {
		// Before the schedule's start, the next run is the start itself, with due flag 0.
		assertEquals("2024-01-01 00:00:00|0", value("GetNextScheduleTime(5, '2023-06-01 10:00:00', 1, 1)"));
		// With 0 as the third argument only the time is returned; adding the 1440-minute interval
		// gives the following day.
		assertEquals("2024-01-03 00:00:00", value("GetNextScheduleTime(5, '2024-01-02 00:00:00', 0, 1)"));
		// The flag is 1 when a run fell due since the given time, and -1 when it did not or the
		// schedule does not exist.
		assertEquals("1", value("SUBSTRING_INDEX(GetNextScheduleTime(5, NOW() - INTERVAL 1 DAY, 1, 1), '|', -1)"));
		assertEquals("-1", value("SUBSTRING_INDEX(GetNextScheduleTime(5, NOW(), 1, 1), '|', -1)"));
		assertEquals("-1", value("GetNextScheduleTime(6, NOW(), 1, 1)"));
	}

	@Test
	@Order(2)
	void fitRejectsNonNumbersAndClampsNegativeForecasts() {
		CapacityPlanning linear = new CapacityPlanning(1);
		// A single non-numeric value makes Init fail with -1.
		assertEquals(-1, linear.Init(new TreeMap<>(Map.of(1.0, "10", 2.0, "x")), "t"));
		// The points lie on y = 12 - 2x.
		assertEquals(1, linear.Init(new TreeMap<>(Map.of(1.0, "10", 2.0, "8", 3.0, "6", 4.0, "4")), "t"));
		Map<Double, String> wanted = new TreeMap<>(Map.of(5.0, "0.0", 9.0, "0.0"));
		linear.Forecast(wanted);
		// At x = 5 the fit gives 12 - 10 = 2.
		assertEquals(2.0, Double.parseDouble(wanted.get(5.0)), 1e-9);
		// At x = 9 the fit gives -6, which is clamped to zero.
		assertEquals("0.0", wanted.get(9.0));
	}

	@Test
	@Order(3)
	void recalculationReplacesTheRulesEarlierForecasts() throws Exception {
		SimsDBI db = new SimsDBI();
		db.GetDatabaseConnection();
		assertEquals(1, db.CalculateCapacityPlanning(1));
		assertEquals(1, db.CalculateCapacityPlanning(1));
		db.CloseDatabaseConnection();
		// Rule 1 yields three points for event 0 and three for event 4. Six rows after two runs
		// shows the second run replaced the first run's points.
		assertEquals("6", value("(SELECT COUNT(*) FROM cp_coredatapoints)"));
		// A single threshold row under the rule's name, not one per run.
		assertEquals("1", value("(SELECT COUNT(*) FROM activethresholddetails WHERE UniqueParameter = 'CPU trend')"));
		// a parameter with no unit type is forecast as a plain number
		InstallTree.mysql("ims", "UPDATE pollerdetail SET UnitsType = NULL WHERE ParamID = 66019", null);
		db.GetDatabaseConnection();
		assertEquals(1, db.CalculateCapacityPlanning(1));
		db.CloseDatabaseConnection();
	}

	@Test
	@Order(4)
	void schedulerForecastsTheDueRulesAndStoresTheirPoints() throws Exception {
		// main never returns, so it runs on a daemon thread that ends with the JVM.
		Thread scheduler = new Thread(() -> SIMSForecaster.main(new String[0]));
		scheduler.setDaemon(true);
		scheduler.start();
		// each rule's thread writes its poll status last
		Polls.await("1 0|1 0|1 0", () -> rows("SELECT CurrentPollStatus, OnDemandJob FROM cp_master ORDER BY RuleID"), "poll statuses");
		// Rule 3, with only two points, fails with -1.
		assertEquals("1,1,-1", value("(SELECT GROUP_CONCAT(SystemStatus ORDER BY RuleID) FROM cp_sysinfo)"));
		assertEquals("No data found to calculate capacity", value("(SELECT SystemErrorDescription FROM cp_sysinfo WHERE RuleID = 3)"));
		assertEquals("CPU trend 0 3|CPU trend 4 3|Disk growth 0 4", rows("SELECT dm.UniqueParameter, cp.EventID, COUNT(*) FROM cp_coredatapoints cp"
				+ " JOIN datamaster dm ON dm.DataID = cp.DataID GROUP BY 1, 2 ORDER BY 1, 2"));
		// Compares the event-0 forecasts of rule 1 with the same line capped at 100 at each
		// forecast time.
		double lineError = Double.parseDouble(value("(SELECT MAX(ABS(Data - LEAST(100, " + String.format(LINE, "TimePeriod") + "))) FROM cp_coredatapoints WHERE EventID = 0 AND IndexID = 1)"));
		double parabolaError = Double.parseDouble(value("(SELECT MAX(ABS(Data - " + String.format(PARABOLA, "TimePeriod") + ")) FROM cp_coredatapoints WHERE IndexID = 2)"));
		assertTrue(lineError < 0.01, "linear forecast capped at 100 off by " + lineError);
		assertTrue(parabolaError < 0.05, "quadratic forecast off by " + parabolaError);
		// Each rule 1 point from event 0 raises one alert for threshold 77.
		assertEquals("3", value("(SELECT COUNT(*) FROM activethresholddetails WHERE ThresholdNumber = 77)"));
	}

	static String value(String expression) throws Exception {
		return rows("SELECT " + expression);
	}

	static String rows(String sql) throws Exception {
		StringBuilder text = new StringBuilder();
		try (Connection conn = InstallTree.connect("ims"); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				// A separator is added only before the second and later rows.
				text.append(text.length() > 0 ? "|" : "");
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					text.append(c > 1 ? " " : "").append(rs.getString(c));
				}
			}
		}
		return text.toString();
	}
}
