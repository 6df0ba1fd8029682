/*
 * Calls UpgradeHandlingAES.main in this JVM on a fresh ims database. With "1" it writes
 * AES.properties into a temp dir, and the test then checks the key and IV lengths, a round trip,
 * and a DBConnection that sees SIMS_INSTALL_TYPE set to "1". With "2" it prints the encrypted form
 * of its argument, which InstallTree.printed captures. An argument that is already encrypted comes
 * back unchanged.
 */
package com.pririnia.security.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brilador.sims.testsupport.InstallTree;

/** The setup step: key file and encrypted password by UpgradeHandlingAES mode 6, then a connection with them. */
class UpgradeHandlingAESSetupTest {

	@BeforeAll
	static void setUp() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
	}

	@Test
	void typeOneCreatesTheKeyFileAndTheDatabaseOpens(@TempDir Path dir) throws Exception {
		// Arguments: type 1, the folder for the key file, the install root, then three "-"
		// fillers.
		UpgradeHandlingAES.main(new String[] { "1", dir.toString(), InstallTree.ROOT.toString(), "-", "-", "-" });
		String keyFile = dir.resolve("AES.properties").toString();
		// The key and the IV each read back as 24 characters.
		assertEquals(24, LocalUtil.GetKey(keyFile).length());
		assertEquals(24, LocalUtil.GetIV(keyFile).length());
		assertEquals("text", EncryptionUtil.decrypt(keyFile, EncryptionUtil.encrypt(keyFile, "text")));
		try (Connection conn = new DBConnection().getInstance("ims"); Statement stmt = conn.createStatement()) {
			try (ResultSet rs = stmt.executeQuery("select SettingValue from configsettings where SettingKey = 'SIMS_INSTALL_TYPE'")) {
				rs.next();
				assertEquals("1", rs.getString(1));
			}
		}
	}

	@Test
	void typeTwoEncryptsPlainTextAndKeepsCipherText() {
		String keyFile = InstallTree.AES_FILE.toString();
		String encrypted = InstallTree.printed(() -> UpgradeHandlingAES.main(new String[] { "2", keyFile, "secret", "-", "-", "-" }));
		assertNotEquals("secret", encrypted);
		assertEquals("secret", EncryptionUtil.decrypt(keyFile, encrypted));
		// Passing the ciphertext back in gives the same ciphertext, not a second encryption.
		String again = InstallTree.printed(() -> UpgradeHandlingAES.main(new String[] { "2", keyFile, encrypted, "-", "-", "-" }));
		assertEquals(encrypted, again);
	}
}
