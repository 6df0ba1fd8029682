/*
 * Checks GenericPoller's static descriptions of MySQL error codes. It also checks, against a fresh
 * ims database, that a resource whose password parameter is vault-mapped is left out of polling
 * when vault integration is on and no vault answers.
 */
package com.brilador.sims.GenPoller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.brilador.sims.AppMon.AppMon;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;

/** The MySQL error codes the poller explains when its credentials fail, and the password vault's mapping. */
class GenericPollerTest {

	@Test
	void accessDeniedCodesAreToldApart() {
		// Codes 1045 and 1044 have their own texts, while any other code, such as 2003, gets a
		// generic text carrying the number.
		assertEquals("Authentication Failure", GenericPoller.getErrorDesc(1045));
		assertEquals("Access denied for user to database", GenericPoller.getErrorDesc(1044));
		assertEquals("client Side error. ERROR_NUMBER = 2003", GenericPoller.getErrorDesc(2003));
	}

	@Test
	void aResourceOfAVaultMappedPollerTakesItsCredentialsFromTheVault() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		try (Connection conn = InstallTree.connect("ims")) {
			Polls.update(conn, "update configsettings set SettingValue = '1' where SettingKey = 'PASSWORDVAULT_INTEGRATION'");
			// Maps reference 404, the parameter that Polls.resource below fills with an empty
			// password, to the vault.
			Polls.update(conn, "insert into password_vault_mapping (reference_id, response_field, Profile_Type) values (404, 'password', 2)");
			Polls.resource(conn, 1, "shop-tomcat", 6, 40, 401, "127.0.0.1", 402, "21552", 403, "monitor", 404, "");
			// no vault answers here: the resource is not polled and keeps the vault's error
			GenericPoller appMon = new AppMon(new int[] { 40 });
			// An empty list means nothing is polled. The vault error is written on the
			// resource_details row instead.
			assertTrue(appMon.getParamsFromResourceDetails(40, conn).isEmpty());
			assertEquals("1", InstallTree.rows("select count(*) from resource_details where ErrorDescription = 'Password Vault Connection error'").get(0));
		}
	}
}
