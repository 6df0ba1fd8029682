package com.brilador.sims.xmppusermgmtclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;
import com.pririnia.security.encryption.EncryptionUtil;

/**
 * The provisioning client as `./run XMPPUserMgmtClient` starts it, against the Openfire REST
 * stand-in (stubs/openfire) holding agent102 already, on the ims database, whose name differs from
 * DatabaseUser (root).
 */
class XMPPUserMgmtClientTest {

	/**
	 * Written into the profile detail rows and passed to the server, so the client reaches the
	 * server on this port.
	 */
	private static final int PORT = 21301;
	private static final Path SERVER_CONF = InstallTree.CONFIG.resolve("Conf_XMPPServer.properties");
	private static String database;
	/**
	 * The config's original bytes, which tearDown writes back because startClient overwrites its
	 * Password property.
	 */
	private static byte[] serverConf;
	private static Process openfire;

	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		InstallTree.setUp();
		database = "ims";
		InstallTree.freshDatabase(database);
		// DetailIDs 1 and 10 hold the host and the port. Every agent starts at status 0, and only
		// 104 is mapped to DCID 2.
		InstallTree.mysql(database, "insert into agentglobalprofile_master (ProfileID, SettingID, ProbeID) values (1,1,1);"
				+ "insert into agentglobalprofile_detail (ProfileID, DetailID, Profilevalue) values (1,1,'127.0.0.1'),(1,10,'" + PORT + "');"
				+ "insert into imsagentdetails (SystemID, XMPPUserStatus) values (101,0),(102,0),(103,0),(104,0);"
				+ "insert into dcsystemmapping (DCID, SystemID) values (1,101),(1,102),(1,103),(2,104)", null);
		// Read before any test changes the file.
		serverConf = Files.readAllBytes(SERVER_CONF);
		Path data = dir.resolve("openfire.json");
		// The server works on a copy in the temp dir, so its writes never touch the file under
		// stubs.
		Files.copy(InstallTree.ROOT.resolveSibling("stubs/openfire/openfire.json"), data);
		// The server's output, including its request lines and status codes, goes to openfire.log,
		// which the tests read.
		openfire = new ProcessBuilder("python3", InstallTree.ROOT.resolveSibling("stubs/openfire/openfire_rest.py").toString(), "" + PORT, data.toString())
				.redirectErrorStream(true).redirectOutput(dir.resolve("openfire.log").toFile()).start();
		// Each attempt opens and closes a socket. The first attempt that connects ends the wait.
		waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", PORT)) {
				return true;
			} catch (IOException ex) {
				return false;
			}
		});
	}

	@AfterAll
	static void tearDown() throws IOException {
		openfire.destroy();
		Files.write(SERVER_CONF, serverConf);
	}

	@Test
	void createsTheMissingAgentUsersAndMarksAllOfThisProbe() throws Exception {
		Process client = startClient("of-admin");
		try {
			// The client keeps running, so the test polls for the three DCID 1 agents. The finally
			// block stops the client even when the wait fails.
			waitFor(() -> status(101) == 1 && status(102) == 1 && status(103) == 1);
		} finally {
			client.destroy();
		}
		// 104 is the only agent mapped to DCID 2, and it is expected to stay 0.
		assertEquals(0, status(104));
		JSONObject data = (JSONObject) JSONValue.parse(Files.readString(dir.resolve("openfire.json")));
		JSONObject users = (JSONObject) data.get("users");
		assertEquals("YWdlbnQxMDE=", ((JSONObject) users.get("agent101")).get("password"));
		assertEquals("agent103", ((JSONObject) users.get("agent103")).get("name"));
		assertFalse(users.containsKey("agent104"));
		assertTrue(((JSONArray) ((JSONObject) data.get("groups")).get("SIMSAgents")).containsAll(List.of("agent101", "agent102", "agent103")));
		// agent102 is already in the copied store, so no POST for it should appear in the log,
		// although it is still marked 1 and is in the group.
		assertFalse(Files.readString(dir.resolve("openfire.log")).contains("POST /plugins/restapi/v1/users/agent102"));
	}

	@Test
	void wrongAdminPasswordLeavesAgentsWaiting() throws Exception {
		// Adds agent 105 to DCID 1 so that there is a user still to create.
		InstallTree.mysql(database, "insert into imsagentdetails (SystemID, XMPPUserStatus) values (105,0); insert into dcsystemmapping (DCID, SystemID) values (1,105)", null);
		Process client = startClient("wrong");
		try {
			waitFor(() -> {
				try {
					// A logged 401 response shows that the client reached the server and was
					// refused.
					return Files.readString(dir.resolve("openfire.log")).contains("\" 401 ");
				} catch (IOException ex) {
					return false;
				}
			});
		} finally {
			client.destroy();
		}
		assertEquals(0, status(105));
		assertFalse(Files.readString(dir.resolve("openfire.json")).contains("agent105"));
		// Removes the extra row so it cannot change what the other test sees.
		InstallTree.mysql(database, "delete from imsagentdetails where SystemID = 105", null);
	}

	private static Process startClient(String password) throws IOException {
		// Encrypts the given password with the install's AES key file and stores it as Password,
		// which the client finds when it starts.
		InstallTree.setProperty(SERVER_CONF, "Password", EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), password));
		// Starts the same java executable with this test's classpath. The client's combined output
		// goes to client.out.
		return new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
				XMPPUserMgmtClient.class.getName()).redirectErrorStream(true).redirectOutput(dir.resolve("client.out").toFile()).start();
	}

	/**
	 * Reads the first row for the agent. A SQLException is rethrown unchecked so the method can be
	 * used inside BooleanSupplier lambdas.
	 */
	private static int status(int systemId) {
		try (Connection conn = InstallTree.connect(database); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("select XMPPUserStatus from imsagentdetails where SystemID = " + systemId)) {
			rs.next();
			return rs.getInt(1);
		} catch (java.sql.SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Adapts a BooleanSupplier to Polls.await and labels the wait "the client".
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		Polls.await("the client", condition::getAsBoolean);
	}
}
