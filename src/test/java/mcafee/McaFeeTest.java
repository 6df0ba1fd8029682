/*
 * Tests the inventory collector against three databases, epo_t1 to epo_t3, on the local database
 * server. setUp rebuilds ims and all three databases before every test. Profiles 1–4 in
 * mcafee_config connect as user epo: profile 2's password is wrapped in double quotes, profile 3's
 * database lacks EPOAgentHandlers, and profile 4 points at epo_t1 again. @Order runs profile
 * selection first, then the connection tests, then the full collector thread. statuses and rows
 * turn ims query results into strings for comparison.
 */
package mcafee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;

import Util.ProfileDetails;
import dbi.InventoryDb;
import dbi.MSSQLConnection;
import inventory.MainInventory;

/**
 * The McAfee ePO collector on two ePO databases standing on MariaDB, reached through the SQL
 * Server driver stand-in with a password stored in Base64 as mcafee_config holds it. The job test
 * runs last: its collector thread never ends and goes on polling ims.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class McaFeeTest {

	/**
	 * Base64 of the epo user's password, stored in that form in mcafee_config.
	 */
	static final String PASSWORD = Base64.getEncoder().encodeToString("ePO#pass1".getBytes());

	@BeforeEach
	void setUp() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		File epoSchema = InstallTree.ROOT.resolve("../stubs/epo/epo.sql").toFile();
		// Drops and re-creates each database, then loads the same schema, so every test starts
		// from the same rows.
		for (String db : new String[] { "epo_t1", "epo_t2", "epo_t3" }) {
			InstallTree.mysql(null, "DROP DATABASE IF EXISTS " + db + "; CREATE DATABASE " + db, null);
			InstallTree.mysql(db, null, epoSchema);
		}
		// IF NOT EXISTS because setUp runs before every test. Accounts for both localhost and '%'
		// let the epo user's connections match whichever host the server sees.
		InstallTree.mysql(null, "CREATE USER IF NOT EXISTS 'epo'@'localhost' IDENTIFIED BY 'ePO#pass1';"
				+ " CREATE USER IF NOT EXISTS 'epo'@'%' IDENTIFIED BY 'ePO#pass1';"
				+ " GRANT SELECT ON epo_t1.* TO 'epo'@'localhost', 'epo'@'%'; GRANT SELECT ON epo_t2.* TO 'epo'@'localhost', 'epo'@'%';"
				+ " GRANT SELECT ON epo_t3.* TO 'epo'@'localhost', 'epo'@'%'", null);
		// GUID-A2 has two policy rows, one of them with upToDate 0. EPOAGENT3000 has two catalog
		// entries.
		InstallTree.mysql("epo_t1", "INSERT INTO EPOAgentHandlers (DNSName,LastKnownTCPIP,epoServerVersion,LastUpdate) VALUES ('epo-east','10.1.0.5','5.10.0','2024-05-01 08:00:00');"
				+ " INSERT INTO EPOLeafNode VALUES (1,'GUID-A1','5.7.1','2024-05-02 09:00:00'),(2,'GUID-A2','5.6.0','2024-04-20 10:30:00');"
				+ " INSERT INTO EPOComputerProperties (ParentID,ComputerName,IPAddress) VALUES (1,'EAST-PC01','10.1.1.11'),(2,'EAST-PC02','10.1.1.12');"
				+ " INSERT INTO EPOAssignedPolicy (AgentGUID,upToDate) VALUES ('GUID-A1',1),('GUID-A2',1),('GUID-A2',0);"
				+ " INSERT INTO EPOMasterCatalog (ProductCode,ProductName,ProductVersion) VALUES ('VIRUSCAN8700','VirusScan Enterprise','8.7.0'),('EPOAGENT3000','Agent','5.7.1'),('EPOAGENT3000','Agent (old)','5.0.0');"
				+ " INSERT INTO EPOProductProperties (ParentID,ProductCode,ProductVersion,DATDate,LastInstalled,ExpirationDate,InstalledPath) VALUES"
				+ " (1,'VIRUSCAN8700','8.7.0.570','2024-05-01','2024-01-10 12:00:00','2025-01-10 00:00:00','C:/VSE'),(2,'EPOAGENT3000','5.6.0','','2023-12-01 08:00:00',NULL,'C:/Agent')", null);
		InstallTree.mysql("epo_t2", "INSERT INTO EPOAgentHandlers (DNSName,LastKnownTCPIP,epoServerVersion,LastUpdate) VALUES ('epo-west','10.2.0.5','5.9.1','2024-05-03 07:00:00');"
				+ " INSERT INTO EPOLeafNode VALUES (7,'GUID-B1','5.5.0','2024-05-03 11:00:00');"
				+ " INSERT INTO EPOComputerProperties (ParentID,ComputerName,IPAddress) VALUES (7,'WEST-SRV01','10.2.1.21');"
				+ " INSERT INTO EPOMasterCatalog (ProductCode,ProductName,ProductVersion) VALUES ('HOSTIPS_7000','Host Intrusion Prevention','7.0.0');"
				+ " INSERT INTO EPOProductProperties (ParentID,ProductCode,ProductVersion,DATDate,LastInstalled,ExpirationDate,InstalledPath) VALUES (7,'HOSTIPS_7000','7.0.0.123','','2024-02-02 02:02:02',NULL,'C:/HIPS')", null);
		// epo_t3 lacks a table the collector reads
		InstallTree.mysql("epo_t3", "DROP TABLE EPOAgentHandlers", null);
		String port = InstallTree.databasePort();
		// Profile 2's stored password is wrapped in double quotes.
		InstallTree.mysql("ims", "INSERT INTO mcafee_config (ProfileID, IPAddress, Port, DBName, UserName, Password) VALUES (1,'127.0.0.1','" + port + "','epo_t1','epo','" + PASSWORD + "'),"
				+ " (2,'127.0.0.1','" + port + "','epo_t2','epo','\"" + PASSWORD + "\"'), (3,'127.0.0.1','" + port + "','epo_t3','epo','" + PASSWORD + "'),"
				+ " (4,'127.0.0.1','" + port + "','epo_t1','epo','" + PASSWORD + "')", null);
	}

	@Test
	@Order(1)
	void picksOnlyEnabledProfilesThatArePendingOrDue() throws Exception {
		// 1 is pending. 2 was last tried two hours ago with interval 60. 3 was just tried with
		// interval 3600. 4 and 5 are disabled. Only 1 and 2 are picked, and both move to status 2.
		InstallTree.mysql("ims", "INSERT INTO mcafeeconfig_master (ProfileID,Status,LastAttemptTime,TimeInterval,IsEnabled) VALUES"
				+ " (1,0,NULL,60,1), (2,1,now() - INTERVAL 2 HOUR,60,1), (3,1,now(),3600,1), (4,0,NULL,60,0), (5,-1,now() - INTERVAL 2 HOUR,60,0)", null);
		InventoryDb db = new InventoryDb();
		List<String> ids = new ArrayList<>();
		for (ProfileDetails profile : db.getInventoryNodes()) {
			ids.add(profile.getProfileId());
		}
		db.DBClose();
		assertEquals(List.of("1", "2"), ids);
		assertEquals("1:2 2:2 3:1 4:0 5:-1", statuses());
	}

	@Test
	@Order(2)
	void reconnectsWithTheSameStoredPassword() throws Exception {
		// Uses profile 2, whose stored password is the quoted one.
		MSSQLConnection epo = new MSSQLConnection("2");
		assertNotNull(epo.getConnection());
		epo.DBClose();
		// After DBClose, getConnection is expected to return a new working connection with the
		// same password.
		Connection again = epo.getConnection();
		assertNotNull(again);
		try (Statement st = again.createStatement(); ResultSet rs = st.executeQuery("select ComputerName from [dbo].[EPOComputerProperties]")) {
			rs.next();
			assertEquals("WEST-SRV01", rs.getString(1));
		}
		epo.DBClose();
	}

	@Test
	@Order(2)
	void closesEachPassEpoConnection() throws Exception {
		InventoryDb db = new InventoryDb();
		MainInventory first = new MainInventory(), second = new MainInventory();
		// Each pass returns 0 for profiles 1 and 2.
		assertEquals(0, first.Inventory(db, "1"));
		assertEquals(0, second.Inventory(db, "2"));
		db.DBClose();
		// Polls until the server lists no epo sessions. The message includes both objects'
		// toString.
		Polls.await("0", () -> rows("select count(*) from information_schema.processlist where user = 'epo'"), "open ePO connections of " + first + second);
	}

	@Test
	@Order(3)
	void copiesEachProfileFromItsOwnEpoDatabase() throws Exception {
		// Profile 2 starts at status 2 and 4 is disabled. The expected end state is 1 and 2 at 1,
		// 3 at -1 and 4 unchanged at 0.
		InstallTree.mysql("ims", "INSERT INTO mcafeeconfig_master (ProfileID,Status,TimeInterval,IsEnabled) VALUES (1,0,3600,1), (2,2,3600,1), (3,0,3600,1), (4,0,3600,0)", null);
		// Daemon thread, because the collector never returns and must not keep the JVM alive.
		Thread collector = new Thread(new inventory_2());
		collector.setDaemon(true);
		collector.start();
		// each profile's thread writes its status last
		Polls.await("1:1 2:1 3:-1 4:0", McaFeeTest::statuses, "profile statuses");
		// Profile 3 failed and profile 4 is disabled, so only profiles 1 and 2 have server rows.
		assertEquals("1 epo-east 10.1.0.5 5.10.0|2 epo-west 10.2.0.5 5.9.1", rows("select profileID, DNSName, ServerIPAddress, ePOVersion from mcafee_server order by 1"));
		assertEquals("1 VirusScan Enterprise 8.7.0|2 Host Intrusion Prevention 7.0.0", rows("select ProfileID, ProductName, Version from mcafee_server_details order by 1, 2"));
		// GUID-A2, with its one policy row at upToDate 0, is expected to be stored as 0.
		assertEquals("1 EAST-PC01 GUID-A1 1|1 EAST-PC02 GUID-A2 0|2 WEST-SRV01 GUID-B1 1", rows("select ProfileID, AgentName, GUID, IsUptoDate from mcafee_agent order by 1, 2"));
		assertEquals("1 GUID-A1 VirusScan Enterprise C:/VSE|1 GUID-A2 Agent C:/Agent|2 GUID-B1 Host Intrusion Prevention C:/HIPS",
				rows("select ProfileID, GUID, ProductName, InstalledPath from mcafee_agentdetails order by 1, 2"));
		assertEquals("Data Collection Failed", rows("select ErrorDescription from mcafeeconfig_master where ProfileID = 3"));
	}

	static String statuses() throws Exception {
		// Turns "1:2|2:2" into "1:2 2:2".
		return rows("select concat(ProfileID, ':', Status) from mcafeeconfig_master order by ProfileID").replace('|', ' ');
	}

	/**
	 * Rows are joined with '|' and columns with ' '. A SQL NULL prints as "null" and an empty
	 * result gives "".
	 */
	static String rows(String sql) throws Exception {
		StringBuilder text = new StringBuilder();
		try (Connection conn = InstallTree.connect("ims"); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				text.append(text.length() > 0 ? "|" : "");
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					text.append(c > 1 ? " " : "").append(rs.getString(c));
				}
			}
		}
		return text.toString();
	}
}
