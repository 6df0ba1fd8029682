/*
 * Runs LogAnalyzerMain in a child JVM from the plugin's folder and checks what each of its jobs
 * leaves after its first cycle. Before launching the program, start resets the site database and
 * writes event-log files with their archive list and patch folders with scripts and a codec zip.
 * It also installs elasticdump through npm when absent and loads a local Elasticsearch node with a
 * template and documents dated up to eight days back. The tests share that one running program,
 * polling the database, the node or the file system through await until each effect shows, and
 * stop ends the program before the node. One test instead runs two alert workers inside this JVM.
 */
package com.brilador.sims.main;

import static com.brilador.sims.main.LogAnalyzerSite.value;
import static com.brilador.sims.testsupport.Polls.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.testsupport.InstallTree;

/**
 * LogAnalyzerMain run as a user runs it, from Plugins/LogAnalyzer/bin, on the seeded site, with the
 * Elasticsearch node of stubs/elasticsearch and elasticdump from npm: every job's first cycle.
 */
@Tag("loganalyzer")
class LogAnalyzerMainTest {

	/**
	 * The plugin's working folder, under which the program's data folders, logs and backup zips
	 * are resolved.
	 */
	static final Path HOME = InstallTree.ROOT.resolve("Plugins/LogAnalyzer");
	static final Path STUBS = InstallTree.ROOT.resolve("../stubs").normalize();
	/**
	 * The node is started on port 21100 in start.
	 */
	static final String ES = "http://127.0.0.1:21100";
	static final HttpClient HTTP = HttpClient.newHttpClient();
	/**
	 * Both are started once in start and destroyed in stop, and stay null if start fails before
	 * launching them.
	 */
	static Process es, program;

	/**
	 * Formats the UTC date daysAgo days back, so day(1, "yyyy_MM_dd") gives yesterday's index
	 * suffix.
	 */
	static String day(int daysAgo, String pattern) {
		return LocalDate.now(ZoneOffset.UTC).minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
	}

	/**
	 * Sends any method with a JSON content type and returns the body whatever the status code; a
	 * null body sends none.
	 */
	static String http(String method, String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ES + path)).header("Content-Type", "application/json");
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * Builds one bulk action line and its source line: the index name joins the kind with the UTC
	 * date daysAgo back, and the timestamp is that many days and one minute before now, cut to
	 * seconds.
	 */
	static String doc(String index, int daysAgo, String fields) {
		String time = Instant.now().minus(daysAgo, ChronoUnit.DAYS).minusSeconds(60).truncatedTo(ChronoUnit.SECONDS).toString();
		return "{\"index\":{\"_index\":\"1_logmon_" + index + "-" + day(daysAgo, "yyyy_MM_dd") + "\",\"_type\":\"doc\"}}\n{\"@timestamp\":\"" + time + "\"," + fields + "}\n";
	}

	/**
	 * Files ending in .bat hold shell scripts and are made executable so the upgrade pass can
	 * start them.
	 */
	static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		if (file.toString().endsWith(".bat")) {
			Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rwxr-xr-x"));
		}
	}

	/**
	 * Walking in reverse order deletes each file before the directory holding it, and a missing
	 * path is skipped.
	 */
	static void delete(Path path) throws Exception {
		if (Files.exists(path)) {
			try (Stream<Path> files = Files.walk(path)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** Whether a socket is bound to the UDP port, as the kernel lists them. */
	static boolean udpBound(int port) throws Exception {
		// Column 1 of each table line is the local address as hex IP and port, so port 21105
		// matches the suffix :5271; the header line never matches.
		for (String table : new String[] { "/proc/net/udp", "/proc/net/udp6" }) {
			if (Files.exists(Paths.get(table)) && Files.readAllLines(Paths.get(table)).stream()
					.anyMatch(line -> line.trim().split("\\s+")[1].endsWith(String.format(":%04X", port)))) {
				return true;
			}
		}
		return false;
	}

	@BeforeAll
	static void start() throws Exception {
		LogAnalyzerSite.fresh();
		for (String dir : new String[] { "LogMon", "Upgrade", "bin/C:" }) {
			// Leftovers from an earlier run are removed so each check sees only this run's files.
			delete(HOME.resolve(dir));
		}
		Files.createDirectories(HOME.resolve("bin/C:"));
		Files.createDirectories(HOME.resolve("logs"));
		// Backup zips from earlier runs are deleted so the backup test can only find new ones.
		try (Stream<Path> zips = Files.list(HOME.resolve("database"))) {
			zips.filter(p -> p.toString().endsWith(".zip")).forEach(p -> p.toFile().delete());
		}
		Path events = HOME.resolve("LogMon/Eventlog/EventlogFiles");
		write(events.resolve("web01_1.csv"), "1,web01,disk\n");
		write(events.resolve("db01_1.csv"), "2,db01,auth\n");
		// The archive list names both CSV files and, between them, one that does not exist.
		write(events.resolve("Archive.txt"), events.resolve("web01_1.csv") + "\n" + events.resolve("gone.csv") + "\n" + events.resolve("db01_1.csv") + "\n");
		Files.createDirectories(HOME.resolve("LogMon/Customlog/CustomlogFiles"));
		Files.createDirectories(HOME.resolve("LogMon/SnmpTraps/SnmpTrapsFiles"));
		Path upgrade = HOME.resolve("Upgrade");
		// P1 has no installed marker, and its script records the patch level in configsettings and
		// then writes its marker; P2 already has its marker, and its script would leave a file
		// named ran.
		write(upgrade.resolve("P1/run.bat"), "#!/bin/sh\ncd \"$(dirname \"$0\")\"\nmysql -h127.0.0.1 -P" + InstallTree.databasePort()
				+ " -uroot ims -e \"insert into configsettings (SettingKey, SettingValue) values ('LOGANALYZER_PATCH_LEVEL', 'P1')\"\ntouch P1.installed\n");
		write(upgrade.resolve("P2/run.bat"), "#!/bin/sh\ntouch \"$(dirname \"$0\")/ran\"\n");
		write(upgrade.resolve("P2/P2.installed"), "");
		write(upgrade.resolve("Plugin/Plugin.installed"), "");
		// Plugin has a marker too, yet its codec script is expected to unzip the zip given as its
		// first argument into codec.
		write(upgrade.resolve("Plugin/sflow_codec.bat"), "#!/bin/sh\nunzip -o -q \"$1\" -d \"$(dirname \"$0\")/codec\"\n");
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(upgrade.resolve("Plugin/logstash-sflow-codec.zip")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("logstash-codec-sflow.gemspec"));
			zip.write("sflow".getBytes(StandardCharsets.UTF_8));
		}
		// npm ci runs only when the elasticdump binary is missing, and it must exit 0.
		if (!Files.exists(STUBS.resolve("elasticdump/node_modules/.bin/elasticdump"))) {
			assertEquals(0, new ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(STUBS.resolve("elasticdump").toFile()).inheritIO().start().waitFor());
		}

		ProcessBuilder node = new ProcessBuilder(STUBS.resolve("elasticsearch/start").toString(), "21100");
		// The node gets this test's class path through ES_CLASSPATH.
		node.environment().put("ES_CLASSPATH", System.getProperty("java.class.path"));
		es = node.redirectErrorStream(true).redirectOutput(HOME.resolve("logs/es-node.out").toFile()).start();
		// The node counts as ready once health reports green or yellow; an IOException while it is
		// still starting counts as not ready.
		await("the Elasticsearch node", () -> {
			try {
				return http("GET", "/_cat/health?h=status", null).matches("(?s)\\s*(green|yellow)\\s*");
			} catch (java.io.IOException ex) {
				return false;
			}
		});
		// The template maps the byte fields and the port as long and host and sflow_type as
		// keyword for every logmon index the documents below create.
		http("PUT", "/_template/logmon", "{\"index_patterns\":[\"*_logmon_*\"],\"mappings\":{\"doc\":{\"properties\":{\"@timestamp\":{\"type\":\"date\"},"
				+ "\"host\":{\"type\":\"keyword\"},\"sflow_type\":{\"type\":\"keyword\"},\"frame_length_times_sampling_rate_bytes\":{\"type\":\"long\"},"
				+ "\"netflow\":{\"properties\":{\"bytes\":{\"type\":\"long\"},\"dst_port\":{\"type\":\"long\"}}}}}}}");
		// refresh=true makes the documents searchable at once. Today's netflow holds 700 and 600
		// bytes to ports 80 and 443 and 5000 to port 22, while the older days feed purge (8 and 5
		// days) and backup (1 day).
		http("POST", "/_bulk?refresh=true", doc("netflow", 0, "\"host\":\"192.0.2.1\",\"netflow\":{\"bytes\":700,\"dst_port\":80}")
				+ doc("netflow", 0, "\"host\":\"192.0.2.2\",\"netflow\":{\"bytes\":600,\"dst_port\":443}")
				+ doc("netflow", 0, "\"host\":\"192.0.2.1\",\"netflow\":{\"bytes\":5000,\"dst_port\":22}")
				+ doc("sflow", 0, "\"host\":\"192.0.2.1\",\"sflow_type\":\"expanded_flow_sample\",\"frame_length_times_sampling_rate_bytes\":2000")
				+ doc("sflow", 0, "\"host\":\"192.0.2.1\",\"sflow_type\":\"counter_sample\",\"frame_length_times_sampling_rate_bytes\":9000")
				+ doc("syslog", 8, "\"host\":\"192.0.2.1\"") + doc("netflow", 5, "\"host\":\"192.0.2.1\"")
				+ doc("netflow", 1, "\"host\":\"192.0.2.1\"") + doc("netflow", 1, "\"host\":\"192.0.2.3\""));

		// The program is launched last, once the data it reads is in place, and its output is kept
		// for the patch test.
		program = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), LogAnalyzerMain.class.getName())
				.redirectErrorStream(true).redirectOutput(HOME.resolve("logs/loganalyzer-test.out").toFile()).start();
	}

	@AfterAll
	static void stop() throws Exception {
		// The program is stopped before the node it talks to.
		for (Process process : new Process[] { program, es }) {
			if (process != null) {
				process.destroy();
				process.waitFor();
			}
		}
	}

	@Test
	void archiveMovesTheListedFilesIntoTheArchiveFolder() throws Exception {
		Path archived = HOME.resolve("LogMon/Eventlog/ArchiveEventlogFiles");
		await("archived event logs", () -> Files.exists(archived.resolve("web01_1.csv")) && Files.exists(archived.resolve("db01_1.csv")));
		// The list file is kept under the name Archiveold.txt.
		assertTrue(Files.exists(HOME.resolve("LogMon/Eventlog/EventlogFiles/Archiveold.txt")));
		assertFalse(Files.exists(HOME.resolve("LogMon/Eventlog/EventlogFiles/Archive.txt")));
		// An archive folder is created for SNMP traps even though their folder held no files.
		assertTrue(Files.isDirectory(HOME.resolve("LogMon/SnmpTraps/ArchiveSnmpTrapsFiles")));
	}

	@Test
	void purgeDeletesTheIndicesOlderThanThePurgeInterval() throws Exception {
		// lastpurgedate settles three days back, so the 8- and 5-day indices are gone and the
		// 1-day one stays.
		await("lastpurgedate", () -> day(3, "yyyy-MM-dd").equals(value("select lastpurgedate from loganalyzer_outputsettings")));
		String indices = http("GET", "/_cat/indices?h=index", null);
		assertFalse(indices.contains("syslog-" + day(8, "yyyy_MM_dd")), indices);
		assertFalse(indices.contains("netflow-" + day(5, "yyyy_MM_dd")), indices);
		assertTrue(indices.contains("netflow-" + day(1, "yyyy_MM_dd")), indices);
	}

	@Test
	void backupDumpsAndZipsEachDayUpToYesterday() throws Exception {
		// Once lastbackupdate reaches yesterday, each day up to it has been dumped.
		await("lastbackupdate", () -> day(1, "yyyy-MM-dd").equals(value("select lastbackupdate from loganalyzer_outputsettings")));
		String name = "1_logmon_netflow-" + day(1, "yyyy_MM_dd") + ".json";
		try (ZipFile zip = new ZipFile(HOME.resolve("database/" + name + ".zip").toFile())) {
			String dump = new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
			// Two lines, one per netflow document loaded for yesterday, including the one from the
			// silent host.
			assertEquals(2, dump.lines().count());
			assertTrue(dump.contains("192.0.2.3"));
		}
		// A zip also exists for sflow two days back, though no sflow document was loaded for that
		// day.
		assertTrue(Files.exists(HOME.resolve("database/1_logmon_sflow-" + day(2, "yyyy_MM_dd") + ".json.zip")));
		// Only the zipped dump is left.
		assertFalse(Files.exists(HOME.resolve("database/" + name)));
	}

	@Test
	void patchUpgradeRunsTheFoldersNotYetInstalledAndTheCodecInstaller() throws Exception {
		// the folders run in the order the file system lists them; the pass logs its end last
		await("the end of the upgrade pass", () -> new String(Files.readAllBytes(HOME.resolve("logs/loganalyzer-test.out")), StandardCharsets.ISO_8859_1)
				.contains("PerformPatchUpgrade:: ends."));
		// P1 ran and left its marker and its patch-level row, P2's script never ran, and the codec
		// was unzipped.
		assertTrue(Files.exists(HOME.resolve("Upgrade/P1/P1.installed")));
		assertEquals("P1", value("select SettingValue from configsettings where SettingKey = 'LOGANALYZER_PATCH_LEVEL'"));
		assertFalse(Files.exists(HOME.resolve("Upgrade/P2/ran")));
		assertTrue(Files.exists(HOME.resolve("Upgrade/Plugin/codec/logstash-codec-sflow.gemspec")));
	}

	@Test
	void thresholdRulesAlertOnTrafficAndOnSilentHosts() throws Exception {
		// Wait until all four seeded rules are back at PollState 0 with a real finish time.
		await("all four rules polled", () -> "4".equals(value("select count(*) from loganalyzer_thresoldactiondetails where PollState = 0 and PollFinishTime > '2000-01-01'")));
		await("two alerts", () -> "2".equals(value("select count(*) from alertlist where Uni_Number is null")));
		// 1300 is the 700 and 600 bytes to ports 80 and 443; the 5000-byte flow to port 22 is not
		// counted.
		assertEquals("Web inbound volume : 1300  Bytes  over 1000  inbound", value("select trim(AlertMessage) from alertlist where SystemID = 10 and Uni_Number is null"));
		// The alert for system 10 has nine notification rows.
		assertEquals("9", value("select count(*) from loganalyzer_notification_details d join alertlist a on a.AlertID = d.alertID where a.SystemID = 10 and a.Uni_Number is null"));
		// The silent host sent flows only yesterday, none today.
		assertEquals("Silent hosts : no flows from 192.0.2.3", value("select AlertMessage from alertlist where SystemID = 11 and Uni_Number is null"));
	}

	@Test
	void aBothWaysRuleWithOnlyAPortCountsThatPortOnceAndAnEmptyDetailStopsItsRule() throws Exception {
		// disabled rules, so the running program leaves them to this test's own workers
		LogAnalyzerSite.sql("insert into loganalyzer_thresoldmaster (SiteID, RuleID, RuleName, Type, IsDefault, ProfileStatus, AlertCriteria, Port, IP, IPType) values"
				+ " (1, 14, 'Backup over the US$ link', 1, 0, 0, 3, '2222', '', 0), (1, 15, 'Backup inbound', 1, 0, 0, 1, '2222', '', 0);"
				+ " insert into loganalyzer_thresoldactiondetails (SiteID, RuleID, ThresholdNo, CalculationCriteria, ConditionValue, ToleranceCount, ConditionInterval,"
				+ " NotificationID, NotificationTemplate, TicketGenID, Tolerated, Severity) values"
				+ " (1, 14, 1, 2, 4000, 0, 5, 0, 'MACRO_Rule_Name: MACRO_Traffic_Value MACRO_Units', 0, 0, 2),"
				+ " (1, 15, 1, 2, 1000, 2, 5, 0, 'MACRO_Rule_Name', null, 2, 2);"
				+ " insert into loganalyzer_thresoldsystemdetails (SiteID, RuleID, SystemID) values (1, 14, 101), (1, 15, 101)");
		// A single 4000-byte flow to port 2222 feeds both rules.
		http("POST", "/_bulk?refresh=true", doc("netflow", 0, "\"host\":\"192.0.2.1\",\"netflow\":{\"bytes\":4000,\"dst_port\":2222}"));
		try {
			// esCon is static and the program runs in another JVM, so this JVM opens its own
			// connection when none exists yet.
			if (LogAnalyzerMain.esCon == null) {
				LogAnalyzerMain.esCon = new com.brilador.sims.elasticsearch.ESUtil("127.0.0.1", "sapphirees", "21100");
			}
			new com.brilador.sims.logmonalert.AlertProcessWorker(14, 1, com.brilador.sims.logmonalert.LogmonAlert.NETFLOW, false).run();
			new com.brilador.sims.logmonalert.AlertProcessWorker(15, 1, com.brilador.sims.logmonalert.LogmonAlert.NETFLOW, false).run();
			// The both-ways rule reports 4000 bytes, so the flow is counted once, not once per
			// direction.
			assertEquals("Backup over the US$ link : 4000  Bytes", value("select trim(AlertMessage) from alertlist where SystemID = 14 and Uni_Number is null"));
			// Rule 15, whose action row has a null TicketGenID, raises no alert and keeps
			// Tolerated at 2.
			assertEquals("2|0", value("select concat(Tolerated, '|', (select count(*) from alertlist where SystemID = 15)) from loganalyzer_thresoldactiondetails where RuleID = 15"));
		} finally {
			// Removing these rules and their alerts keeps the alert counts of the other tests
			// unchanged.
			LogAnalyzerSite.sql("delete from alertlist where SystemID in (14, 15) and Uni_Number is null; delete from loganalyzer_thresoldactiondetails where RuleID in (14, 15);"
					+ " delete from loganalyzer_thresoldmaster where RuleID in (14, 15); delete from loganalyzer_thresoldsystemdetails where RuleID in (14, 15)");
		}
	}

	@Test
	void syslogIntakeRaisesUnificationAlerts() throws Exception {
		await("the rules of the first cycle", () -> "4".equals(value("select count(*) from loganalyzer_thresoldactiondetails where PollFinishTime > '2000-01-01'")));
		// Messages are sent only once the program's syslog listener holds UDP port 21105.
		await("the syslog port", () -> udpBound(21105));
		// Adds ".000" milliseconds to the second-precision timestamp.
		String now = "\"@timestamp\":\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS).toString().replace("Z", ".000Z") + "\"";
		String login = "{\"type\":\"syslog\",\"@UniID\":[1],\"host\":\"HOST\",\"severity_label\":\"Warning\",\"facility_label\":\"auth\",\"message\":\"login failed\"," + now + "}";
		try (DatagramSocket socket = new DatagramSocket()) {
			// Two identical logins from one host, one from another host, a line that is not JSON,
			// and a custom-log error for LogMonID 7.
			for (String message : new String[] { login.replace("HOST", "192.0.2.1"), login.replace("HOST", "192.0.2.1"), login.replace("HOST", "192.0.2.2"), "{not json",
					"{\"type\":\"customlog\",\"@UniID\":[3],\"LogMonID\":\"7\",\"Application\":\"billing\",\"Title\":\"t\",\"IPAddress\":\"192.0.2.1\",\"Message\":\"NullPointerException\",\"SearchString\":\"Exception\"," + now + "}" }) {
				byte[] data = message.getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 21105));
			}
		}
		await("two unification alerts", () -> "2".equals(value("select count(*) from alertlist where Uni_Number is not null")));
		// The repeated login is counted in the first alert's SupressCount instead of raising a new
		// alert.
		await("the suppressed repeat", () -> "1".equals(value("select SupressCount from alertlist where Uni_Number = 1")));
		assertEquals("101|Auth failures on web01 (AST-101, Jane Admin): login failed", value("select concat(SystemID, '|', AlertMessage) from alertlist where Uni_Number = 1"));
		// The custom-log alert carries system 0 and application log ID 7.
		assertEquals("0|7|App errors in billing: NullPointerException", value("select concat(SystemID, '|', AppLogID, '|', AlertMessage) from alertlist where Uni_Number = 3"));
	}
}
