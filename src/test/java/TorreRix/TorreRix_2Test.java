/*
 * Starts the TorreRix_2 client as a separate JVM against a SOAP receiver published inside the test
 * JVM. It then checks which calls the receiver wrote to received.txt and which rows the client
 * flagged as notified. setUp keeps the original bytes of the client's settings file and tearDown
 * writes them back. run restores that file before every launch and then changes only the receiver
 * URL, the encrypted password and the watermarks, so each test starts from the same settings. Each
 * test must seed its databases before calling run, because run polls a done condition and then
 * kills the client.
 */
package TorreRix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;
import com.pririnia.security.encryption.EncryptionUtil;

import stubs.itamreceiver.ITAMReceiver;

/**
 * The ITAM notification client as `./run TorreRix_2` starts it, against the SOAP receiver stand-in.
 * All watermarks are set beforehand, so that only the change-log send rewrites the settings file.
 */
class TorreRix_2Test {

	/**
	 * The launched client reads and rewrites this file in place, which is why its original bytes
	 * are kept in clientConf.
	 */
	private static final Path CLIENT_CONF = InstallTree.CONFIG.resolve("Conf_ITAMClient.properties");
	/**
	 * Sets NOTIFICATION_SLEEP_TIME to 1 and ends on an open inventorymaster VALUES clause, so
	 * callers must append the tuples directly.
	 */
	private static final String INVENTORY = "insert into configsettings (SettingKey, SettingValue) values ('NOTIFICATION_SLEEP_TIME','1');"
			+ "insert into inventorymaster (SystemID, SiteID, hostname, managenode, DataCollectionTime, IsInvNotified) values ";
	private static byte[] clientConf;
	private static Endpoint receiver;

	/**
	 * Static, so one directory serves every test and holds received.txt and client.out.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		InstallTree.setUp();
		clientConf = Files.readAllBytes(CLIENT_CONF);
		// Port 21311 must match the ClientURL that run writes. The receiver appends one line per
		// call it gets to received.txt.
		receiver = ITAMReceiver.publish("http://127.0.0.1:21311/notification", InstallTree.ROOT.resolveSibling("stubs/itamreceiver/users.properties"),
				dir.resolve("received.txt"));
	}

	@AfterAll
	static void tearDown() throws IOException {
		receiver.stop();
		Files.write(CLIENT_CONF, clientConf);
	}

	@Test
	void everyCustomerSendsItsManagedSystemsAndJobStatuses() throws Exception {
		// Install type 3 together with two customermaster rows is the setup under which the
		// assertions expect both itam_c1 and itam_c2 to be visited.
		database("ims", "update configsettings set SettingValue = '3' where SettingKey = 'SIMS_INSTALL_TYPE';"
				+ "insert into customermaster (DBName) values ('itam_c1'),('itam_c2')");
		// Systems 101 and 102 are expected to be sent. 103 has managenode 0 and 104 has no
		// DataCollectionTime, so neither appears in "1:101,1:102". Job 400 is already notified.
		database("itam_c1", INVENTORY + "(101,1,'web01',1,now(),0),(102,1,'db01',1,now(),0),(103,1,'printer01',0,now(),0),(104,1,'new01',1,null,0);"
				+ "insert into jobdetails_notifier (SiteID, SchedularID, JobId, status, StatusDescription, isnotified) values"
				+ " (1,11,501,1,'Installed',0),(1,11,502,-1,'Exit code 1603',0),(1,10,400,1,'old',1)");
		database("itam_c2", INVENTORY + "(201,2,'mail01',1,now(),0);"
				+ "insert into jobdetails_notifier (SiteID, SchedularID, JobId, status, StatusDescription, isnotified) values (2,21,601,1,'Deployed',0)");
		// Three notified jobs in itam_c1 means 400 plus the newly sent 501 and 502.
		List<String> received = run("itam-secret", () -> count("itam_c1", "select count(*) from jobdetails_notifier where isnotified = 1") == 3
				&& count("itam_c2", "select count(*) from jobdetails_notifier where isnotified = 1") == 1);
		assertTrue(received.contains("updatedSystems user=itam preview=false systems=1:101,1:102"), received.toString());
		assertTrue(received.contains("updatedSystems user=itam preview=false systems=2:201"), received.toString());
		assertTrue(received.contains("updatedSoftwareDeploymentTasks user=itam siteId=1 schedulerId=11 jobId=502 status=-1 feedback=Exit code 1603"));
		assertTrue(received.contains("updatedSoftwareDeploymentTasks user=itam siteId=2 schedulerId=21 jobId=601 status=1 feedback=Deployed"));
		// Five lines: two updatedSystems calls and three task calls (501, 502 and 601). The line
		// for 501 is counted here but its content is not checked.
		assertEquals(5, received.size(), received.toString());
		assertEquals(2, count("itam_c1", "select count(*) from inventorymaster where IsInvNotified = 1 and SystemID in (101,102)"));
		assertEquals(1, count("itam_c2", "select count(*) from inventorymaster where IsInvNotified = 1"));
	}

	@Test
	void changedSystemsAreSentOnceEachAndTheWatermarkMoves() throws Exception {
		// System 105 appears twice in changelog but must be sent once. System 107's row is two
		// hours old, older than the one-hour-back watermark run sets, so it is left out. Systems
		// 105 and 106 are already inventory-notified, so only the change-log send can carry them.
		database("ims", INVENTORY + "(105,1,'app01',1,now(),1),(106,1,'app02',1,now(),1);"
				+ "insert into changelog (SiteID, SystemID, timeperiod) values (1,105,now()),(1,105,now()),(1,106,now()),(1,107,now() - interval 2 hour)");
		List<String> received = run("itam-secret", TorreRix_2Test::changeLogWatermarkMoved);
		assertEquals(List.of("updatedSystems user=itam preview=false systems=1:105,1:106"), received);
	}

	@Test
	void aSystemSentForItsInventoryIsNotSentAgainForItsChanges() throws Exception {
		// System 109 qualifies both for its inventory and for its change, yet exactly one line is
		// expected.
		database("ims", INVENTORY + "(109,1,'web03',1,now(),0);" + "insert into changelog (SiteID, SystemID, timeperiod) values (1,109,now())");
		List<String> received = run("itam-secret", TorreRix_2Test::changeLogWatermarkMoved);
		assertEquals(List.of("updatedSystems user=itam preview=false systems=1:109"), received);
	}

	/** The change-log watermark the client stores after a pass lies within the last minute. */
	private static boolean changeLogWatermarkMoved() {
		// The file is read afresh on every poll. An IO or parse failure counts as "not moved", so
		// polling just continues.
		try (FileInputStream in = new FileInputStream(CLIENT_CONF.toFile())) {
			Properties conf = new Properties();
			conf.load(in);
			// Values are epoch seconds. With now at 1000000, the stored value must exceed 999940,
			// and run's starting value of now - 3600 can never pass.
			return Long.parseLong(conf.getProperty("Con_ChangeLogTime", "0")) > System.currentTimeMillis() / 1000 - 60;
		} catch (IOException | NumberFormatException ex) {
			return false;
		}
	}

	@Test
	void aWrongServicePasswordLeavesEverythingToResend() throws Exception {
		database("ims", INVENTORY + "(108,1,'web02',1,now(),0);"
				+ "insert into jobdetails_notifier (SiteID, SchedularID, JobId, status, StatusDescription, isnotified) values (1,12,701,1,'Installed',0)");
		// The refused job-status call is the finish signal; the refused systems call is expected
		// before it.
		List<String> received = run("wrong", () -> {
			try {
				return Files.readAllLines(dir.resolve("received.txt")).contains("refused updatedSoftwareDeploymentTasks user=itam");
			} catch (IOException ex) {
				return false;
			}
		});
		assertEquals("refused updatedSystems user=itam", received.get(0));
		// count returns the first column of the first row, so this checks the flag value itself.
		assertEquals(0, count("ims", "select IsInvNotified from inventorymaster where SystemID = 108"));
		assertEquals(0, count("ims", "select isnotified from jobdetails_notifier where JobId = 701"));
	}

	/**
	 * Recreates the database before running the seed SQL, so every test starts from an empty
	 * schema.
	 */
	private static void database(String name, String sql) throws Exception {
		InstallTree.freshDatabase(name);
		InstallTree.mysql(name, sql, null);
	}

	/** Runs TorreRix_2 with the given service password until done, and gives what the receiver recorded. */
	private static List<String> run(String password, BooleanSupplier done) throws Exception {
		// Resets to the original settings so keys changed by an earlier run do not carry over.
		Files.write(CLIENT_CONF, clientConf);
		long now = System.currentTimeMillis() / 1000;
		InstallTree.setProperty(CLIENT_CONF, "ClientURL", "http://127.0.0.1:21311/notification?wsdl");
		// The password is encrypted with the install's AES key file, which is the form the client
		// reads.
		InstallTree.setProperty(CLIENT_CONF, "WSPassword", EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), password));
		// One hour back, so only change-log rows from the last hour are newer than the watermark.
		InstallTree.setProperty(CLIENT_CONF, "Con_ChangeLogTime", "" + (now - 3600));
		// Setting these watermarks to now leaves the zombie, job-watermark and alert sends nothing
		// older to pick up.
		for (String key : new String[] { "ZombieNodeLastUpdatedTime", "JobsNotificationLastUpdatedTime", "strUnresolvedAlertsLastUpdatedTime",
				"strResolvedAlertsLastUpdatedTime" }) {
			InstallTree.setProperty(CLIENT_CONF, key, "" + now);
		}
		// Truncated so that the returned list holds only this run's calls.
		Files.write(dir.resolve("received.txt"), new byte[0]);
		// Uses the same java binary and class path as the test JVM. Output goes to client.out.
		Process client = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
				TorreRix_2.class.getName()).redirectErrorStream(true).redirectOutput(dir.resolve("client.out").toFile()).start();
		try {
			// The finally kills the client even when await fails. waitFor makes sure it has exited
			// before the next run rewrites its settings file.
			Polls.await("the client's pass", done::getAsBoolean);
		} finally {
			client.destroy();
			client.waitFor();
		}
		return Files.readAllLines(dir.resolve("received.txt"));
	}

	/**
	 * When there is no row, rs.next() returns false and getInt throws, and that exception is
	 * wrapped like any other SQLException.
	 */
	private static int count(String database, String sql) {
		try (Connection conn = InstallTree.connect(database); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		} catch (java.sql.SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
