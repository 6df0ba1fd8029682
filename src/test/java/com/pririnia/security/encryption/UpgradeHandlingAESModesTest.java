/*
 * Builds a throwaway install tree in a temp dir, with config files, a batch file and database rows
 * that hold Base64-encoded secrets. It then runs UpgradeHandlingAES in a child JVM for each mode
 * in turn and checks what each run changed. The child runs from ConsoleManagement/bin with
 * SIMS_INSTALL_PATH set to the copy, and its stderr goes to stderr.txt. run fails the test when
 * that file reports "Exception during the upgrade". The one test is a sequence: the key file
 * written by the first full upgrade is used by every later step, and a final full upgrade is
 * expected to fail and roll back.
 */
package com.pririnia.security.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brilador.sims.testsupport.InstallTree;

/**
 * The upgrade modes of UpgradeHandlingAES on a copy of the install tree holding Base64 secrets,
 * run as the installer runs it: its own process, the registry answering the copy's path.
 */
class UpgradeHandlingAESModesTest {

	@TempDir
	static Path install;
	/**
	 * Package folder under the war's classes where the runs write AES.properties.
	 */
	static Path security;
	static Path config;
	/**
	 * The war's WEB-INF/classes, under which mode 4 looks for the cloud connection properties.
	 */
	static Path warClasses;

	@BeforeAll
	static void makeInstallCopy() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		config = Files.createDirectories(install.resolve("ConsoleManagement/Config"));
		Files.createDirectories(install.resolve("ConsoleManagement/bin"));
		Files.createDirectories(install.resolve("ConsoleManagement/Database"));
		Path appSecurity = Files.createDirectories(install.resolve("ConsoleManagement/AppData/security"));
		Path deployments = install.resolve("WebManagement/standalone/deployments");
		warClasses = Files.createDirectories(deployments.resolve("MiviVik.war/WEB-INF/classes"));
		security = Files.createDirectories(warClasses.resolve("com/pririnia/security"));
		Files.createDirectories(deployments.resolve("MiviVik.ear"));
		// The ear holds a relative link to the war, so both paths reach the same classes.
		Files.createSymbolicLink(deployments.resolve("MiviVik.ear/MiviVik.war"), Paths.get("../MiviVik.war"));

		// DatabasePassword starts empty. After the upgrade it is expected to be ciphertext that
		// decrypts to "".
		write(config.resolve("Conf_MiviVik.properties"), "DatabaseServer=127.0.0.1\nDatabasePort=" + InstallTree.databasePort() + "\nDatabaseUser=root\nDatabasePassword=\n");
		write(config.resolve("Conf_XMPPServer.properties"), "UserName=admin\nPassword=" + b64("xmpp-secret") + "\n");
		write(config.resolve("Conf_Other.properties"), "Password=" + b64("other-secret") + "\n");
		write(config.resolve("Conf_Proxy.properties"), "Password=" + b64("proxy-secret") + "\nProxyPassword=" + b64("proxy-secret2") + "\n");
		Files.copy(InstallTree.ROOT.resolve("ConsoleManagement/AppData/security/Base64EncryptedPwdFiles.properties"), appSecurity.resolve("Base64EncryptedPwdFiles.properties"));
		// Appends to the copied list without replacing its entries. Each entry names a file and
		// its keys, with two keys joined by $$SAPP$$.
		Files.write(appSecurity.resolve("Base64EncryptedPwdFiles.properties"), "SAPP_INSTALLED_PATH/ConsoleManagement/Config/Conf_Other.properties=Password\nSAPP_INSTALLED_PATH/ConsoleManagement/Config/Conf_Proxy.properties=Password$$SAPP$$ProxyPassword\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		Files.copy(InstallTree.AES_FILE.resolveSibling("Base64.properties"), security.resolve("Base64.properties"));
		// The password is on the third line, which the test reads later as index 2.
		write(install.resolve("ConsoleManagement/Database/config.bat"), "@echo off\nset imsMySQLUser=root\nset imsMySQLPwd=" + b64("batch-pass1") + "\n");

		// Plain Base64 passwords for two users, a plain pin for the barcode user, and profile
		// values: column 5 is plain text, column 6 is a Base64 password, and one value is empty.
		InstallTree.mysql("ims", "insert into userdetails (userName, Password) values ('admin', '" + b64("admin123") + "'), ('guest', '" + b64("guest1") + "');"
				+ "insert into barcode_userdetails (userName, Password) values ('scanner', 'pin42');"
				+ "insert into imsprofilevalues (ProfileID, ColumnID, ProfileValues) values (1, 5, 'navisphere'), (1, 6, '" + b64("array-pw") + "'), (2, 6, '');", null);
	}

	@Test
	void fullUpgradeThenPatchCloudAndScriptModes() throws Exception {
		// mode 2: full upgrade
		run(security.toString(), install.toString());
		// The key file that the full upgrade created in the security folder.
		String key = security.resolve("AES.properties").toString();
		assertEquals("", EncryptionUtil.decrypt(key, property(config.resolve("Conf_MiviVik.properties"), "DatabasePassword")));
		assertNotEquals("", property(config.resolve("Conf_MiviVik.properties"), "DatabasePassword"));
		assertEquals("xmpp-secret", EncryptionUtil.decrypt(key, property(config.resolve("Conf_XMPPServer.properties"), "Password")));
		// Column 5 is not a password column and stays as it was, while column 6 is re-encrypted.
		// The empty value stays empty.
		assertEquals("navisphere", value("select ProfileValues from imsprofilevalues where ColumnID = 5"));
		assertEquals("array-pw", EncryptionUtil.decrypt(key, value("select ProfileValues from imsprofilevalues where ProfileID = 1 and ColumnID = 6")));
		assertEquals("", value("select ProfileValues from imsprofilevalues where ProfileID = 2"));
		String adminHash = value("select Password from userdetails where userName = 'admin'");
		// Hashing the old plain password with the stored hash as salt gives the stored hash back,
		// so the stored value is a hash of that password.
		assertEquals(adminHash, UpgradeHandlingAES.getHashedPassword("admin123", adminHash));
		String scannerHash = value("select Password from barcode_userdetails where userName = 'scanner'");
		assertEquals(scannerHash, UpgradeHandlingAES.getHashedPassword("pin42", scannerHash));
		// The AppData copy of the key has the same lines as the key file.
		assertEquals(Files.readAllLines(Paths.get(key)), Files.readAllLines(install.resolve("ConsoleManagement/AppData/security/MiviVik.properties")));
		String batchLine = Files.readAllLines(install.resolve("ConsoleManagement/Database/config.bat")).get(2);
		// The batch password follows "set imsMySQLPwd=" on that line and is now ciphertext.
		assertEquals("batch-pass1", EncryptionUtil.decrypt(key, batchLine.substring("set imsMySQLPwd=".length())));

		// mode 3: patch upgrade of the listed files only; converted rows and users stay as they are
		String xmppPassword = property(config.resolve("Conf_XMPPServer.properties"), "Password");
		write(config.resolve("Conf_Other.properties"), "Password=" + b64("other-secret") + "\n");
		write(config.resolve("Conf_XMPPServer.properties"), "UserName=admin\nPassword=" + xmppPassword + "\n");
		InstallTree.mysql("ims", "insert into imsprofilevalues (ProfileID, ColumnID, ProfileValues) values (3, 6, '" + b64("new-pw") + "')", null);
		Path list = install.resolve("patchfiles.txt");
		// The list names only the XMPP config, under a /build prefix, so Conf_Other.properties is
		// expected to keep its Base64 value.
		write(list, "/build/ConsoleManagement/Config/Conf_XMPPServer.properties\n");
		String arrayPassword = value("select ProfileValues from imsprofilevalues where ProfileID = 1 and ColumnID = 6");
		run(security.toString(), install.toString(), list.toString());
		assertEquals(b64("other-secret"), property(config.resolve("Conf_Other.properties"), "Password"));
		// A value that is already ciphertext is left as it is.
		assertEquals(xmppPassword, property(config.resolve("Conf_XMPPServer.properties"), "Password"));
		// The row added since the full upgrade is converted, even though the list names only a
		// file.
		assertEquals("new-pw", EncryptionUtil.decrypt(key, value("select ProfileValues from imsprofilevalues where ProfileID = 3")));
		assertEquals(arrayPassword, value("select ProfileValues from imsprofilevalues where ProfileID = 1 and ColumnID = 6"));
		assertEquals(adminHash, value("select Password from userdetails where userName = 'admin'"));

		// mode 4: the cloud connection password, with the AppData copy of the key
		Path cloud = Files.createDirectories(warClasses.resolve("com/pririnia/rest/jobprocessor")).resolve("CloudConnectionDetails.properties");
		write(cloud, "user=cloud\npassword=" + b64("cloud-secret") + "\n");
		// Four arguments select the cloud mode. The two "-" fill the places a path would take.
		run(security.toString(), install.toString(), "-", "-");
		assertEquals("cloud-secret", EncryptionUtil.decrypt(install.resolve("ConsoleManagement/AppData/security/MiviVik.properties").toString(), property(cloud, "password")));

		// mode 5: encode and decode one value with the install's key
		String encoded = run("1", "script-secret", "-", "-", "-");
		assertEquals("script-secret", EncryptionUtil.decrypt(key, encoded));
		assertEquals("script-secret", run("2", encoded, "-", "-", "-"));
		assertEquals("not-a-key", run("2", "bm90LWEta2V5", "-", "-", "-"));

		// mode 2 again: its new key cannot open the database, so it stops and puts each converted file back as it was
		byte[] proxy = Files.readAllBytes(config.resolve("Conf_Proxy.properties"));
		// start rather than run, because this run is expected to report the exception.
		start(security.toString(), install.toString());
		assertTrue(Files.readString(install.resolve("stderr.txt")).contains("Exception during the upgrade"));
		assertArrayEquals(proxy, Files.readAllBytes(config.resolve("Conf_Proxy.properties")));
	}

	private static String run(String... args) throws IOException, InterruptedException {
		String output = start(args);
		// The failure message shows the whole stderr.
		assertTrue(!Files.readString(install.resolve("stderr.txt")).contains("Exception during the upgrade"), Files.readString(install.resolve("stderr.txt")));
		return output;
	}

	private static String start(String... args) throws IOException, InterruptedException {
		// A separate JVM with this test's classpath, so each mode runs its main with a fresh
		// process environment.
		ProcessBuilder builder = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), UpgradeHandlingAES.class.getName());
		for (String arg : args) {
			builder.command().add(arg);
		}
		builder.environment().put("SIMS_INSTALL_PATH", install.toString());
		builder.directory(install.resolve("ConsoleManagement/bin").toFile()).redirectError(new File(install.toFile(), "stderr.txt"));
		Process process = builder.start();
		// Reads stdout to its end before waiting, so the child cannot stall on a full pipe. The
		// wait is capped at 120 seconds.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		return output;
	}

	/**
	 * Returns the first column of the first row.
	 */
	private static String value(String sql) throws Exception {
		try (Connection conn = InstallTree.connect("ims"); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static String property(Path file, String key) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			properties.load(in);
		}
		return properties.getProperty(key);
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Written as ISO 8859-1, the charset Properties.load reads from a stream.
	 */
	private static void write(Path file, String text) throws IOException {
		Files.write(file, text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
