/*
 * Tests AppMon's Tomcat, JBoss-style and Apache pollers against servers launched through StandIn.
 * setUp loads a fixture into a fresh ims database and encrypts the JMX and Apache passwords with
 * the install's AES key. It starts four servers and requests pages so the JMX servers have
 * sessions to report. One test runs AppMon as its own process polling the stored resources and
 * stops it over UDP. The other two call poll directly and inspect the returned OutputData.
 */
package com.brilador.sims.AppMon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.brilador.sims.testsupport.Polls.count;
import static com.brilador.sims.testsupport.Polls.data;
import static com.brilador.sims.testsupport.Polls.params;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brilador.sims.GenPoller.OutputData;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;
import com.brilador.sims.testsupport.StandIn;
import com.pririnia.security.encryption.EncryptionUtil;

/** AppMon's pollers against a Tomcat, a JBoss-style Tomcat (domain jboss.web) and an Apache status page. */
class AppMonTest {

	/**
	 * Every server started in setUp; tearDown closes each one.
	 */
	static final List<StandIn> servers = new ArrayList<>();
	/**
	 * Held in encrypted form, because resources and poll parameters carry passwords that way.
	 */
	static String jmxPassword;
	static String apachePassword;

	@BeforeAll
	static void setUp(@TempDir Path certs) throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		// The fixture SQL is loaded from the test class path.
		InstallTree.mysql("ims", null, Path.of(AppMonTest.class.getResource("/appmon-pollers.sql").toURI()).toFile());
		jmxPassword = EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), "jmxpw");
		apachePassword = EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), "secret");
		String tomcat = StandIn.STUBS.resolve("tomcat/start").toString();
		String apache = StandIn.STUBS.resolve("apache/server_status.py").toString();
		// Writes cert.pem and key.pem into the temporary directory for the HTTPS server on 21556.
		StandIn.selfSignedCert(certs);
		// Arguments are the domain, HTTP port, JMX port, user, password and deployed contexts. The
		// poll tests reach JMX on 21552 and 21554.
		servers.add(StandIn.start(21551, tomcat, "Catalina", "21551", "21552", "monitor", "jmxpw", "/shop", "/admin"));
		servers.add(StandIn.start(21553, tomcat, "jboss.web", "21553", "21554", "monitor", "jmxpw", "/shop"));
		// Basic auth is admin:secret. The next server is the same page served over TLS with the
		// generated certificate.
		servers.add(StandIn.start(21555, apache, "21555", "--auth", "admin:secret"));
		servers.add(StandIn.start(21556, apache, "21556", "--auth", "admin:secret", "--cert", certs.resolve("cert.pem").toString(), "--key", certs.resolve("key.pem").toString()));
		// Catalina gets three /shop requests and jboss.web gets two. These match the Active
		// Sessions values of 3 and 2 asserted later.
		for (String page : new String[] { "21551/shop/a", "21551/shop/b", "21551/shop/c", "21551/admin/", "21553/shop/a", "21553/shop/b" }) {
			new URL("http://127.0.0.1:" + page).openStream().close();
		}
	}

	@AfterAll
	static void tearDown() throws InterruptedException {
		for (StandIn server : servers) {
			server.close();
		}
	}

	@Test
	void pollLoopStoresDueResourcesAndStopsOnUdp10000() throws Exception {
		try (Connection conn = InstallTree.connect("ims")) {
			// Resources 1–3 point at Catalina's JMX port 21552, jboss.web's JMX port 21554 and the
			// plain Apache on 21555.
			Polls.resource(conn, 1, "shop-tomcat", 6, 40, 401, "127.0.0.1", 402, "21552", 403, "monitor", 404, jmxPassword);
			Polls.resource(conn, 2, "shop-jboss", 6, 38, 381, "127.0.0.1", 382, "21554", 383, "monitor", 384, jmxPassword);
			Polls.resource(conn, 3, "web-apache", 6, 88, 881, "127.0.0.1", 882, "21555", 883, "0", 884, "1", 885, "0", 887, "admin", 888, apachePassword);
			// Prefers surefire's class path under Maven and falls back to this JVM's own class
			// path.
			String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
			// 21560 is the UDP port that udp() sends to.
			Process appMon = new ProcessBuilder("java", "-cp", classpath, AppMon.class.getName(), "21560").inheritIO().start();
			try {
				Polls.awaitPolled(conn);
				// All three resources must be collected with PollStatus 0.
				assertEquals(3, count(conn, "select count(*) from resource_details where PollCollectionStatus = 1 and PollStatus = 0"));
				assertEquals("3", data(conn, 1, "Active Sessions"));
				assertEquals("/shop,/admin", data(conn, 1, "Deployed Applications"));
				assertEquals("\"http-nio-21553\"", data(conn, 2, "Connectors"));
				assertEquals("2", data(conn, 2, "Active Sessions"));
				assertEquals("2.4.57", data(conn, 3, "Version"));
				// Only a lower bound is checked, since the counter grows with every request, polls
				// included.
				assertTrue(Integer.parseInt(data(conn, 3, "Total Accesses")) >= 2);
				// The new data point of Tomcat's active sessions got the threshold defined for it, and no other did.
				assertEquals(4001, count(conn, "select ThresholdNumber from activethresholddetails a join datamaster d on d.DataID = a.DataID"
						+ " join pollerdetail p on p.ParamID = d.ParamID where d.MonitoringID = 1 and p.Parameter = 'Active Sessions'"));
				// Exactly one active threshold row exists, so no other data point received one.
				assertEquals(1, count(conn, "select count(*) from activethresholddetails"));
				// Any datagram other than "10000" must leave AppMon running; waitFor returning
				// false after 2 s shows this.
				udp("hello");
				assertFalse(appMon.waitFor(2, TimeUnit.SECONDS));
				udp("10000");
				assertTrue(appMon.waitFor(10, TimeUnit.SECONDS));
			} finally {
				// Kills the process if an assertion failed before the "10000" datagram.
				appMon.destroy();
			}
		}
	}

	@Test
	void jmxPollsWithoutSchemaOrWithAWrongPasswordKeepOnlyAvailability() throws Exception {
		try (Connection conn = InstallTree.connect("ims")) {
			// Built for poller 40 only and polled directly, without the database-driven loop.
			AppMon appMon = new AppMon(new int[] { 40 });
			// Against Catalina's JMX this returns only the availability parameter, yet
			// dataCollectStatus is 1.
			OutputData noSchema = appMon.poll(40, 9, "no-schema", params("Server Hostname/IP Address", "127.0.0.1", "JMX Port", "21552", "Username", "monitor", "Password", jmxPassword), 1, false, conn);
			assertEquals(1, noSchema.dataCollectStatus);
			assertEquals("[Tomcat Availability]", noSchema.params.keySet().toString());
			String wrong = EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), "wrong");
			// A wrong password on jboss.web's JMX gives status 0, availability 0.0 and an error
			// naming host and port.
			OutputData denied = appMon.poll(38, 9, "denied", params("Server Hostname/IP Address", "127.0.0.1", "JMX Port", "21554", "Username", "monitor", "Password", wrong), 2, true, conn);
			assertEquals(0, denied.dataCollectStatus);
			assertEquals("[0.0]", denied.params.get("JBoss Availability").toString());
			assertEquals("Unable to connect to JMX agent : 127.0.0.1 Port: 21554", denied.errorDesc);
		}
	}

	@Test
	void apacheStatusOverHttpsAtACustomUrlAndWithAWrongPassword() throws Exception {
		try (Connection conn = InstallTree.connect("ims")) {
			AppMon appMon = new AppMon(new int[] { 88 });
			// The poll succeeds although Port is 1 and SSL is 0. That shows the custom Server
			// Status URL alone decides where the request goes once Modify Apache Status URL is 1.
			OutputData https = appMon.poll(88, 9, "tls", params("Server Hostname/IP Address", "127.0.0.1", "Port", "1", "SSL is enabled", "0",
					"Authentication is enabled", "1", "Modify Apache Status URL", "1", "Server Status URL", "https://127.0.0.1:21556/server-status?auto",
					"Username", "admin", "Password", apachePassword), 1, false, conn);
			assertEquals(1, https.dataCollectStatus);
			assertEquals("100.0", https.paramsWithUniqueInstance.get("Apache Availability").get(0).Data);
			assertEquals("Debian", https.paramsWithUniqueInstance.get("Host OS").get(0).Data);
			assertEquals("9", https.paramsWithUniqueInstance.get("IdleWorkers").get(0).Data);
			// With a wrong password, the error text is set and no status metrics such as Total
			// Accesses are stored.
			OutputData denied = appMon.poll(88, 9, "denied", params("Server Hostname/IP Address", "127.0.0.1", "Port", "21555", "SSL is enabled", "0",
					"Authentication is enabled", "1", "Modify Apache Status URL", "0", "Username", "admin",
					"Password", EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), "wrong")), 1, false, conn);
			assertEquals(0, denied.dataCollectStatus);
			assertEquals("Unable to authenticate. Invalid Username/Bad password", denied.errorDesc);
			assertFalse(denied.paramsWithUniqueInstance.containsKey("Total Accesses"));
			// the next server does not answer at all: down, whatever the poll before was told
			OutputData down = appMon.poll(88, 9, "down", params("Server Hostname/IP Address", "127.0.0.1", "Port", "21557", "SSL is enabled", "0",
					"Authentication is enabled", "0", "Modify Apache Status URL", "0"), 1, false, conn);
			assertEquals("0.0", down.paramsWithUniqueInstance.get("Apache Availability").get(0).Data);
		}
	}

	/**
	 * Sends one datagram from an ephemeral port to loopback 21560; the text is encoded with the
	 * platform default charset.
	 */
	static void udp(String text) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = text.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 21560));
		}
	}
}
