package com.brilador.sims.servMon;

import static com.brilador.sims.testsupport.Polls.data;
import static com.brilador.sims.testsupport.Polls.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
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

/**
 * ServMon's HTTP, FTP and mail monitors against Python's http.server and, where Debian's packages are
 * installed (python3-pyftpdlib, python3-openssl, python3-aiosmtpd, dovecot-pop3d, chromium-driver),
 * pyftpdlib, aiosmtpd, dovecot and Chromium.
 */
class ServMonTest {

	/**
	 * Checks three of the listed packages; the Chrome test checks for chromedriver on its own, so
	 * it can run without these.
	 */
	static final boolean DEBIAN = new File("/usr/lib/python3/dist-packages/pyftpdlib").isDirectory()
			&& new File("/usr/lib/python3/dist-packages/aiosmtpd").isDirectory() && new File("/usr/sbin/dovecot").exists();
	static final List<StandIn> servers = new ArrayList<>();
	/**
	 * Kept so the tests can find the certificates, probe.dat, the FTP directories and the Maildir.
	 */
	static Path dir;

	@BeforeAll
	static void setUp(@TempDir Path tmp) throws Exception {
		dir = tmp;
		// dovecot reads the Maildir as the user nobody
		Files.setPosixFilePermissions(tmp, PosixFilePermissions.fromString("rwxr-xr-x"));
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, Path.of(ServMonTest.class.getResource("/servmon-pollers.sql").toURI()).toFile());
		// Writes cert.pem and key.pem, used by the FTPS and mail servers.
		StandIn.selfSignedCert(tmp);
		StandIn.selfSignedCert(tmp, "other", "DNS:other.example");
		Files.createDirectories(tmp.resolve("ftp/drop"));
		Files.createDirectories(tmp.resolve("ftps"));
		// 5000 bytes is what the FTP checks read as 4.88 KB (5000 / 1024 = 4.883, rounded).
		Files.write(tmp.resolve("probe.dat"), new byte[5000]);
		String site = StandIn.STUBS.resolve("http/site.py").toString();
		String cert = tmp.resolve("cert.pem").toString();
		String key = tmp.resolve("key.pem").toString();
		// Plain HTTP; later servers add basic auth (21502), TLS with the other certificate (21503)
		// and a form login (21504).
		servers.add(StandIn.start(21501, site, "21501"));
		servers.add(StandIn.start(21502, site, "21502", "--auth", "admin:secret"));
		servers.add(StandIn.start(21503, site, "21503", "--cert", tmp.resolve("othercert.pem").toString(), "--key", tmp.resolve("otherkey.pem").toString()));
		servers.add(StandIn.start(21504, site, "21504", "--login", "alice:wonder"));
		// a page whose second image lies on another host name
		Path gallery = Files.createDirectories(tmp.resolve("gallery"));
		Files.writeString(gallery.resolve("index.html"), "<html><body><img src=\"photo.gif\"> <img src=\"http://localhost:21512/copy.gif\"></body></html>");
		// 3072 bytes per image, which is 3.0 KB (3072 / 1024), the total component size the
		// gallery test expects.
		byte[] photo = new byte[3072];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) i;
		}
		Files.write(gallery.resolve("photo.gif"), photo);
		Files.write(gallery.resolve("copy.gif"), photo);
		// Needs basic auth, so the copy.gif request, asked of host localhost, is refused when the
		// credentials go only to 127.0.0.1.
		servers.add(StandIn.start(21512, site, "21512", "--dir", gallery.toString(), "--auth", "admin:secret"));
		if (DEBIAN) {
			String ftp = StandIn.STUBS.resolve("ftp/ftp_server.py").toString();
			String smtp = StandIn.STUBS.resolve("mail/smtp_server.py").toString();
			String maildir = tmp.resolve("Maildir").toString();
			servers.add(StandIn.start(21505, ftp, "21505", tmp.resolve("ftp").toString(), "ftpuser:ftppw"));
			servers.add(StandIn.start(21506, ftp, "21506", tmp.resolve("ftps").toString(), "ftpuser:ftppw", "--cert", cert, "--key", key, "--implicit"));
			servers.add(StandIn.start(21507, smtp, "21507", maildir, "--auth", "box:mailpw", "--cert", cert, "--key", key));
			servers.add(StandIn.start(21508, smtp, "21508", maildir, "--auth", "box:mailpw", "--cert", cert, "--key", key, "--ssl"));
			servers.add(StandIn.start(21510, StandIn.STUBS.resolve("mail/pop3").toString(), "21509", "21510", maildir, "box:mailpw", cert, key));
		}
	}

	@AfterAll
	static void tearDown() throws InterruptedException {
		for (StandIn server : servers) {
			server.close();
		}
	}

	/**
	 * Passwords go into poller settings encrypted with the install's AES key file.
	 */
	static String enc(String text) {
		return EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), text);
	}

	/** The mail monitor's settings as name, value pairs, in the order of their PollerConfigIDs 701 to 711. */
	static String[] mail(int smtpPort, String smtpSecurity, int popPort, String popSecurity, String password) {
		// The Password value sits at index 13, which the mail test overwrites to send a wrong
		// password.
		return new String[] { "SMTP Server", "127.0.0.1", "SMTP Port", "" + smtpPort, "POP3 Server", "127.0.0.1", "POP3 Port", "" + popPort,
				"E-mail Address", "box@example.test", "Username", "box", "Password", enc(password), "Enable SMTP Authentication", "1",
				"Mail Size", "3000", "Use Secured Connection For SMTP", smtpSecurity, "Use Secured Connection For POP3", popSecurity };
	}

	/**
	 * Swaps each setting name for its PollerConfigID: pair i/2 gets 701 + i/2, so Password, at
	 * index 12, gets 707. Values stay at the odd indices, giving the id, value list Polls.resource
	 * takes.
	 */
	static Object[] mailConfig(String[] pairs) {
		Object[] config = new Object[pairs.length];
		for (int i = 0; i < pairs.length; i += 2) {
			config[i] = 701 + i / 2;
			config[i + 1] = pairs[i + 1];
		}
		return config;
	}

	@Test
	void pollLoopMonitorsAWebSiteAnFtpsServerAndMailOverSslAndStartTls() throws Exception {
		assumeTrue(DEBIAN);
		Process keytool = new ProcessBuilder("keytool", "-importcert", "-noprompt", "-file", dir.resolve("cert.pem").toString(), "-keystore",
				dir.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).start();
		// Drains keytool's merged output so it cannot block on a full pipe before waitFor.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		try (Connection conn = InstallTree.connect("ims")) {
			// Resource 1 watches the 21501 page with settings 501 to 507, including the content
			// search "Orders are processed".
			Polls.resource(conn, 1, "status-page", 1, 5, 501, "http://127.0.0.1:21501/", 502, "0", 503, "0", 504, "Orders are processed", 505, "1", 506, "0", 507, "0");
			Polls.resource(conn, 2, "ftps-active", 1, 6, 601, "127.0.0.1", 602, "21506", 603, "ftpuser", 604, enc("ftppw"),
					605, dir.resolve("probe.dat").toString(), 606, "", 607, "2", 608, "1", 609, "1");
			Polls.resource(conn, 3, "mail-ssl", 1, 7, mailConfig(mail(21508, "1", 21510, "1", "mailpw")));
			Polls.resource(conn, 4, "mail-starttls", 1, 7, mailConfig(mail(21507, "2", 21509, "2", "mailpw")));
			// Surefire's test class path when present, else the JVM's own, so the child JVM can
			// load ServMon and its dependencies.
			String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
			Process servMon = new ProcessBuilder("java", "-Djavax.net.ssl.trustStore=" + dir.resolve("trust.p12"), "-Djavax.net.ssl.trustStorePassword=changeit",
					"-cp", classpath, ServMon.class.getName(), "21511").inheritIO().start();
			try {
				Polls.awaitPolled(conn);
				// All four seeded resources must have collected successfully.
				assertEquals(4, Polls.count(conn, "select count(*) from resource_details where PollCollectionStatus = 1"));
				assertEquals("100.0", data(conn, 1, "HTTP Custom Content"));
				assertEquals("0.17", data(conn, 1, "HTTP Total Component Size"));
				assertEquals("100.0", data(conn, 2, "FTP Transaction Health"));
				// 5000 bytes / 1024 = 4.88, and the next line checks the FTPS server holds all
				// 5000 bytes.
				assertEquals("4.88", data(conn, 2, "FTP Download File Size"));
				assertEquals(5000, Files.size(dir.resolve("ftps/probe.dat")));
				for (int mail = 3; mail <= 4; mail++) {
					// The trailing space is part of the stored parameter name.
					assertEquals("100.0", data(conn, mail, "SMTP Transaction Health "));
					assertEquals("100.0", data(conn, mail, "POP3 Transaction Health"));
				}
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.send(new DatagramPacket("10000".getBytes(), 5, InetAddress.getLoopbackAddress(), 21511));
				}
				assertTrue(servMon.waitFor(10, TimeUnit.SECONDS));
			} finally {
				// Runs even when an assertion fails, so the child JVM never outlives the test.
				servMon.destroy();
			}
		}
	}

	@Test
	void httpMonitorWithBasicAuthenticationAndHostnameVerification() {
		HttpPoller poller = new HttpPoller();
		// No "Custom Content Search" setting at all
		OutputData basic = poller.poll(9, "basic", params("URL", "127.0.0.1:21502", "Enable Hostname Verification", "0",
				"Allow Trusted Authority Signed Certificates Only", "0", "No Authentication", "0", "Basic Authentication", "1",
				"Login Authentication", "0", "Username", "admin", "Password", enc("secret")), 1);
		assertEquals(1, basic.dataCollectStatus);
		assertEquals("[0.0]", basic.params.get("HTTP Custom Content").toString());
		assertEquals("[100.0]", basic.params.get("HTTP Transaction Health").toString());
		OutputData denied = poller.poll(9, "denied", params("URL", "http://127.0.0.1:21502/", "Enable Hostname Verification", "0",
				"Allow Trusted Authority Signed Certificates Only", "0", "Custom Content Search", "", "No Authentication", "0",
				"Basic Authentication", "1", "Login Authentication", "0", "Username", "admin", "Password", enc("wrong")), 1);
		assertEquals(0, denied.dataCollectStatus);
		// With the wrong password the server answers 401, and the poll reports failure status 0
		// with the URL and code.
		assertEquals("Connection failure with URL : http://127.0.0.1:21502/ - Error code : 401", denied.errorDesc);
		for (String verify : new String[] { "1", "0" }) {
			OutputData https = poller.poll(9, "tls", params("URL", "https://127.0.0.1:21503/", "Enable Hostname Verification", verify,
					"Allow Trusted Authority Signed Certificates Only", "0", "Custom Content Search", "", "No Authentication", "1",
					"Basic Authentication", "0", "Login Authentication", "0"), 1);
			// The 21503 certificate names only other.example, so verification on gives 0.0
			// availability and verification off gives 100.0.
			assertEquals(verify.equals("1") ? "[0.0]" : "[100.0]", https.params.get("HTTP Server Availability").toString());
		}
	}

	@Test
	void httpMonitorCountsEveryImageByteAndSendsCredentialsOnlyToThePageHost() {
		OutputData gallery = new HttpPoller().poll(9, "gallery", params("URL", "http://127.0.0.1:21512/", "Enable Hostname Verification", "0",
				"Allow Trusted Authority Signed Certificates Only", "0", "Custom Content Search", "", "No Authentication", "0",
				"Basic Authentication", "1", "Login Authentication", "0", "Username", "admin", "Password", enc("secret")), 1);
		assertEquals("[3.0]", gallery.params.get("HTTP Total Component Size").toString());
		// the image on localhost is asked for without the credentials and refused
		assertEquals("[66.67]", gallery.params.get("HTTP Transaction Health").toString());
	}

	@Test
	void formLoginThroughChrome() {
		assumeTrue(new File("/usr/bin/chromedriver").exists());
		HttpPoller poller = new HttpPoller();
		for (String password : new String[] { "wonder", "wrong" }) {
			OutputData login = poller.poll(9, "portal", params("URL", "http://127.0.0.1:21504/", "Enable Hostname Verification", "0",
					"Allow Trusted Authority Signed Certificates Only", "0", "Custom Content Search", "Sign", "No Authentication", "0",
					"Basic Authentication", "0", "Login Authentication", "1", "Username", "alice", "Password", enc(password),
					"Element Name (Username)", "user", "Element Type (Username)", "name", "Element Name (Password)", "password",
					"Element Type (Password)", "name", "Element Name (Login)", "loginButton", "Element Type (Login)", "id",
					"Element Name (Logout)", "logout", "Element Type (Logout)", "id", "Content to Verify Login", "Welcome alice"), 1);
			// A failed login reports status 3 rather than 0.
			assertEquals(password.equals("wonder") ? 1 : 3, login.dataCollectStatus);
			assertEquals(password.equals("wonder") ? "[100.0]" : "[0.0]", login.params.get("Login Status").toString());
		}
	}

	@Test
	void ftpMonitorUploadsAndDownloadsAndTellsWhatFailed() {
		assumeTrue(DEBIAN);
		FtpPoller poller = new FtpPoller();
		// Settings as name, value pairs: index 7 is the encrypted password and index 9 the local
		// file, both changed below.
		String[] settings = { "FTP Server Hostname/IP Address", "127.0.0.1", "FTP Port", "21505", "Username", "ftpuser", "Password", enc("ftppw"),
				"Specify File For FTP Transaction", dir.resolve("probe.dat").toString(), "Specify Directory Location On Server For FTP Transaction", "drop",
				"Connection Mode", "", "Transfer Type", "", "Use Secured Connection For FTP", "0" };
		OutputData passive = poller.poll(9, "ftp", params(settings), 1);
		assertEquals("[4.88]", passive.params.get("FTP Upload File Size").toString());
		assertEquals("[4.88]", passive.params.get("FTP Download File Size").toString());
		assertTrue(Files.exists(dir.resolve("ftp/drop/probe.dat")));
		// With a file name that does not exist, the poll reports 0.0 health and names the file in
		// errorDesc.
		settings[9] = "missing.dat";
		OutputData missing = poller.poll(9, "ftp", params(settings), 1);
		assertEquals("[0.0]", missing.params.get("FTP Transaction Health").toString());
		assertEquals("File missing.dat not found", missing.errorDesc);
		settings[7] = enc("wrong");
		// 530 is the FTP reply for a refused login, quoted in errorDesc.
		assertTrue(poller.poll(9, "ftp", params(settings), 1).errorDesc.startsWith("Login failed: 530"));
	}

	@Test
	void mailMonitorFindsAndDeletesItsTestMailAndReportsPopErrors() throws Exception {
		assumeTrue(DEBIAN);
		MailPoller poller = new MailPoller();
		String[] pairs = mail(21507, "0", 21509, "0", "mailpw");
		// The first poll runs only to prepare the mailbox; the checks use the second poll's
		// result.
		poller.poll(9, "mail", params(pairs), 1);
		OutputData second = poller.poll(9, "mail", params(pairs), 1);
		assertEquals("[100.0]", second.params.get("E-Mail Transaction Health").toString());
		// Mail Size is set to 3000, and the downloaded size must exceed 2.9.
		assertTrue(Double.parseDouble(second.params.get("POP3 Download Size").get(0)) > 2.9);
		try (var mails = Files.list(dir.resolve("Maildir/new")); var read = Files.list(dir.resolve("Maildir/cur"))) {
			// Exactly one message is left across new and cur after two polls.
			assertEquals(1, mails.count() + read.count());
		}
		pairs[13] = enc("wrong");
		OutputData denied = poller.poll(9, "mail", params(pairs), 1);
		// A refused SMTP password still reports status 1, with the health at 0.0 and the reason in
		// errorDesc.
		assertEquals(1, denied.dataCollectStatus);
		assertEquals("[0.0]", denied.params.get("SMTP Transaction Health ").toString());
		assertEquals("Authentication Error. Password rejected", denied.errorDesc);
	}
}
