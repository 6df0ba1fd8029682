/*
 * Tests AlertGen by queuing JSON messages on UDPServer.AlertMessageQueue, calling run() once on
 * the test thread, and then reading the site database through LogAnalyzerSite. Each test starts
 * from a fresh database. It also clears the static rule and host caches of
 * PopulateSyslogEnabledIPs and registers one host. The tests cover tolerance counters in
 * unialertlisttemp, suppression in alertlist, per-LogMon custom log rules, and routing to
 * ac_alertlist when alarm correlation is on.
 */
package com.brilador.sims.syslogalert;

import static com.brilador.sims.main.LogAnalyzerSite.sql;
import static com.brilador.sims.main.LogAnalyzerSite.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.main.LogAnalyzerSite;

/** Unification alerts from the UDP queue: tolerance, suppression, custom logs and alarm correlation. */
@Tag("loganalyzer")
class AlertGenTest {

	/**
	 * The two maps are static, so rules or hosts cached by an earlier test would otherwise still
	 * apply after fresh(); the host entry supplies the SystemID 101 and the name web01 that the
	 * expected alert texts contain.
	 */
	@BeforeEach
	void site() throws Exception {
		LogAnalyzerSite.fresh();
		PopulateSyslogEnabledIPs.UniAlertMap.clear();
		PopulateSyslogEnabledIPs.SyslogMap.clear();
		PopulateSyslogEnabledIPs.SyslogMap.put("192.0.2.1", "101||||web01");
	}

	/**
	 * Every message is queued before run() so that one pass handles them together; since run()
	 * returns here, the assertions that follow see everything it wrote.
	 */
	private static void receive(String... messages) {
		for (String message : messages) {
			UDPServer.AlertMessageQueue.add(message);
		}
		new AlertGen().run();
	}

	/**
	 * Truncating to whole seconds makes Instant.toString end in a bare "Z", so the replace always
	 * yields a three-digit millisecond form; the value is built once, when the class loads.
	 */
	private static final String NOW = "\"@timestamp\":\"" + java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString().replace("Z", ".000Z") + "\"";

	private static String syslog(String text) {
		return "{\"type\":\"syslog\",\"@UniID\":[1],\"host\":\"192.0.2.1\",\"severity_label\":\"Warning\",\"facility_label\":\"auth\",\"message\":\"" + text + "\"," + NOW + "}";
	}

	private static String eventlog(String text) {
		return "{\"type\":\"eventlog\",\"@UniID\":\"2\",\"SystemID\":\"101\",\"ComputerName\":\"web01\",\"Type\":\"Error\",\"SourceName\":\"disk\","
				+ "\"Logfile\":\"System\",\"EventIdentifier\":\"7\",\"User\":\"SYSTEM\",\"Message\":\"" + text + "\"," + NOW + "}";
	}

	private static String customlog(int logMonId) {
		return "{\"type\":\"customlog\",\"@UniID\":[4],\"LogMonID\":\"" + logMonId + "\",\"Application\":\"billing\",\"Title\":\"slow\",\"IPAddress\":\"192.0.2.1\","
				+ "\"SearchString\":\"timeout\",\"Message\":\"timeout\"," + NOW + "}";
	}

	@Test
	void toleranceHoldsMessagesUntilTheCountIsPassedWithinTheInterval() throws Exception {
		// Rule 2 holds its first two messages, so only the counter moves; the third message passes
		// the count and raises the alert.
		receive(eventlog("disk full"), eventlog("disk full"));
		assertEquals("0", value("select count(*) from alertlist"));
		assertEquals("2", value("select ToleratedVal from unialertlisttemp where Uni_Number = 2 and SystemID = 101"));
		receive(eventlog("disk full"));
		assertEquals("101|Disk errors on web01: disk full", value("select concat(SystemID, '|', AlertMessage) from alertlist where Uni_Number = 2"));

		// Moving LastTolerated outside the interval makes the next message restart the counter at
		// 1 instead of raising a second alert, which leaves alertlist at one row.
		sql("update unialertlisttemp set ToleratedVal = 1, LastTolerated = now() - interval 11 minute");
		receive(eventlog("disk full"));
		assertEquals("1", value("select ToleratedVal from unialertlisttemp where Uni_Number = 2"));
		assertEquals("1", value("select count(*) from alertlist"));
	}

	@Test
	void suppressionCountsRepeatsInsideTheIntervalAndAlertsAfterIt() throws Exception {
		// The second identical message inside the interval does not add a row; it raises
		// SupressCount on the existing alert to 1.
		receive(syslog("login failed"), syslog("login failed"));
		assertEquals("1|1", value("select concat(count(*), '|', max(SupressCount)) from alertlist"));
		assertEquals("Auth failures on web01 (AST-101, Jane Admin): login failed", value("select AlertMessage from alertlist"));
		assertEquals("8", value("select count(*) from loganalyzer_notification_details"));

		// Aging the alert 31 minutes puts it outside the suppression window, so the next message
		// raises a new alert and resets SuppressedVal.
		sql("update alertlist set TimePeriod = now() - interval 31 minute");
		receive(syslog("login failed again"));
		assertEquals("2", value("select count(*) from alertlist"));
		assertEquals("0", value("select SuppressedVal from unialertlisttemp where Uni_Number = 1"));
	}

	@Test
	void customLogToleranceIsKeptPerLogMonAndItsAlertNamesNoSystem() throws Exception {
		// Rule 4 has ToleranceCount 1: the first message from a LogMon is held and its second one
		// alerts. $Name takes Uni_Name and $Description takes the message text.
		sql("insert into uni_alertdetails (SiteID, Uni_Number, Uni_Name, NotifyID, AlarmMsg, OutputAlrtSeverity, ToleranceCount, ToleranceInterval, Suppress)"
				+ " values (1, 4, 'Slow app', 0, '$Name: $Description', 2, 1, 10, 1)");
		receive(customlog(7), customlog(8));
		assertEquals("0", value("select count(*) from alertlist"));
		// For custom logs the counter row's SystemID holds the LogMonID, so LogMons 7 and 8 each
		// hold their own count of 1.
		assertEquals("7:1,8:1", value("select group_concat(SystemID, ':', ToleratedVal order by SystemID) from unialertlisttemp where Uni_Number = 4"));
		receive(customlog(7));
		// The alert carries SystemID 0 and puts the LogMonID into AppLogID.
		assertEquals("0|7|Slow app: timeout", value("select concat(SystemID, '|', AppLogID, '|', AlertMessage) from alertlist"));
	}

	@Test
	void alarmCorrelationSendsAlertsToAcAlertlist() throws Exception {
		// With StatusKey '1', alerts go to ac_alertlist instead of alertlist, and their
		// notification rows are marked with table_type 1.
		sql("update ac_keys set StatusKey = '1'");
		receive(syslog("login failed"));
		assertEquals("0", value("select count(*) from alertlist"));
		assertEquals("101|1", value("select concat(SystemID, '|', Uni_Number) from ac_alertlist"));
		assertEquals("1", value("select distinct table_type from loganalyzer_notification_details"));
	}

	@Test
	void aMessageWithBracesAsItsLastFieldRaisesItsAlert() throws Exception {
		// The timestamp comes before the message here, so the last field holds braces right before
		// the closing one, and parsing must still find the whole text.
		receive("{\"type\":\"syslog\",\"@UniID\":[1],\"host\":\"192.0.2.1\",\"severity_label\":\"Warning\",\"facility_label\":\"auth\"," + NOW
				+ ",\"message\":\"login failed for {admin}\"}");
		assertEquals("Auth failures on web01 (AST-101, Jane Admin): login failed for {admin}", value("select AlertMessage from alertlist"));
	}

	@Test
	void messagesThatNameNoKnownHostRuleOrFormRaiseNothing() throws Exception {
		// An unregistered host, text that is not JSON, and an unknown rule number 99 are queued
		// together; none of them leaves an alert or even a tolerance row.
		receive(syslog("x").replace("192.0.2.1", "192.0.2.9"), "not json", eventlog("x").replace("\"2\"", "\"99\""));
		assertEquals("0", value("select count(*) from alertlist"));
		assertNull(value("select SystemID from unialertlisttemp"));
	}
}
