/*
 * Runs the two VMPerformance pollers the way GenericPoller's PollThread does, calling poll and
 * then storeOutputToDB on one connection. They run against two local servers started through
 * StandIn, and the tests check the rows written to coredatapoints, perfcumulativediskio and
 * resource_details. One fresh ims database and the shared static VMPerformance.vmMon serve every
 * test, which is why each test mostly uses its own resource IDs.
 */
package com.brilador.sims.vmperformance.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brilador.sims.GenPoller.GenericPoller;
import com.brilador.sims.GenPoller.OutputData;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.StandIn;
import com.pririnia.security.encryption.EncryptionUtil;

/**
 * VMPerformance's pollers as GenericPoller's PollThread runs them (poll, then storeOutputToDB),
 * against an ESX stand-in (port 21241) and a XenServer stand-in (21243).
 */
class VMPerformanceTest {

	/**
	 * Started once for the class and closed after every test has run.
	 */
	private static StandIn esx, xen;

	@BeforeAll
	static void start() throws Exception {
		// setUp writes the key file that host() encrypts passwords with; freshDatabase then loads
		// the schema before the site and resource rows are added.
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		esx = StandIn.start(21241, "python3", StandIn.STUBS.resolve("vsphere/vsphere.py").toString(), "21241");
		xen = StandIn.start(21243, "python3", StandIn.STUBS.resolve("xenserver/xenserver.py").toString(), "21243");
		InstallTree.mysql("ims", "INSERT INTO sitedetail (SiteID, SiteName) VALUES (1, 'Site1');"
				+ "INSERT INTO resource_details (ResourceID, ResourceName, PollerCategoryID) VALUES (11,'esx01',3),(12,'xen01',3),(13,'esx02',3),(14,'xen02',3)", null);
		// pollAndStore and the null-return test both go through this static instance, so it must
		// be set before any test runs.
		VMPerformance.vmMon = new VMPerformance(new int[] { VMPerformance.VMWARE_POLLERID, VMPerformance.XEN_POLLERID });
	}

	@AfterAll
	static void stop() throws Exception {
		esx.close();
		xen.close();
	}

	/**
	 * "Host Machine" set to "1" marks a host request. The password is encrypted with the installed
	 * key file, as it would be stored in the configuration.
	 */
	private static Hashtable<String, String> host(String url, String password) {
		Hashtable<String, String> params = new Hashtable<>();
		params.put("Host Machine", "1");
		params.put("Host Machine URL", url);
		params.put("Username", "root");
		params.put("Password", EncryptionUtil.encrypt(InstallTree.AES_FILE.toString(), password));
		return params;
	}

	/** One poll and its storing, as PollThread does them; gives the poller's output. */
	private static OutputData pollAndStore(int pollerID, int resourceID, String name, Hashtable<String, String> params) throws Exception {
		// Each poll gets its own GenericPoller connection, closed when the store finishes.
		try (Connection conn = GenericPoller.getConnection()) {
			OutputData output = VMPerformance.vmMon.poll(pollerID, resourceID, name, params, 1, false, conn);
			VMPerformance.vmMon.storeOutputToDB(output, resourceID, pollerID, conn);
			return output;
		}
	}

	/** The stored values of the parameters checked here (the pollers store all theirs). */
	private static List<String> stored(int resourceID) throws Exception {
		// Rows come out as parameter|instance|value, sorted as text by parameter and then
		// instance, which is why "0" sorts before "localhost".
		return InstallTree.rows("select p.Parameter, d.UniqueParameter, c.Data from coredatapoints c join datamaster d using (DataID)"
				+ " join pollerdetail p using (ParamID) where d.MonitoringID = " + resourceID + " and p.Parameter in ('VMWare host availability',"
				+ " 'VMWare host cpu utilization', 'VMWare host cumulative diskIO read rate', 'Virtual Machine Availability', 'VMWare disk space utilization',"
				+ " 'XEN Server host availability', 'Total Physical Memory', 'Average Load Percentage(CPU)', 'Display Name', 'Disk Total Size', 'License Expiry')"
				+ " order by 1, 2");
	}

	@Test
	void theEsxHostIsPolledAndItsDiskCountersAddUp() throws Exception {
		pollAndStore(VMPerformance.VMWARE_POLLERID, 11, "esx01", host("http://127.0.0.1:21241/sdk", "vmpass"));
		assertEquals(List.of("Virtual Machine Availability|4231a8f1-5b2c-7d3e-0a1b-000000000031|100",
				"Virtual Machine Availability|4231a8f1-5b2c-7d3e-0a1b-000000000032|0",
				"VMWare disk space utilization|datastore1|76.0", "VMWare disk space utilization|iso-share|20.0",
				"VMWare host availability|esx01|100.0",
				"VMWare host cpu utilization|0|40.12", "VMWare host cpu utilization|localhost|45.230000000000004",
				"VMWare host cumulative diskIO read rate|localhost|130", "VMWare host cumulative diskIO read rate|naa.600508b1001c4d41|125"),
				stored(11));
		// A second poll of the same host adds to the cumulative disk counters: read rate 130 on
		// localhost from the first poll plus 130 again gives 260.0, and 125 gives 250.0.
		pollAndStore(VMPerformance.VMWARE_POLLERID, 11, "esx01", host("http://127.0.0.1:21241/sdk", "vmpass"));
		assertEquals(List.of("1|862|0|localhost|260.0", "1|862|0|naa.600508b1001c4d41|250.0", "1|864|0|localhost|180.0", "1|866|0|localhost|440.0"),
				InstallTree.rows("select SiteID, ParamCode, IsCustom, Instance, CumulativeValue from perfcumulativediskio order by 2, 4"));
		// A successful poll leaves PollCollectionStatus at 1 and an empty error description.
		assertEquals(List.of("1|"), InstallTree.rows("select PollCollectionStatus, ErrorDescription from resource_details where ResourceID = 11"));
	}

	@Test
	void theXenHostIsPolledWithItsGuestsOnly() throws Exception {
		pollAndStore(VMPerformance.XEN_POLLERID, 12, "xen01", host("http://127.0.0.1:21243", "xenpass"));
		assertEquals(List.of("Average Load Percentage(CPU)|localhost|30.000000000000004", "Disk Total Size|Local storage|100.0",
				"Display Name|5a1e3c2d-7b1f-4c8e-9a11-000000000021|web01", "Display Name|5a1e3c2d-7b1f-4c8e-9a11-000000000022|db01",
				"License Expiry|License Expiry|31-12-2030", "Total Physical Memory|localhost|16384", "Virtual Machine Availability|5a1e3c2d-7b1f-4c8e-9a11-000000000021|100",
				"Virtual Machine Availability|5a1e3c2d-7b1f-4c8e-9a11-000000000022|0", "XEN Server host availability|xen01|100.0"),
				stored(12));
	}

	@Test
	void wrongPasswordsMakeTheHostsUnavailable() throws Exception {
		// With a wrong password only availability is stored, as 0.0, and the poller's error text
		// is returned in errorDesc.
		OutputData vmware = pollAndStore(VMPerformance.VMWARE_POLLERID, 13, "esx02", host("http://127.0.0.1:21241/sdk", "wrong"));
		OutputData xenServer = pollAndStore(VMPerformance.XEN_POLLERID, 14, "xen02", host("http://127.0.0.1:21243", "wrong"));
		assertEquals(List.of("VMWare host availability|esx02|0.0"), stored(13));
		assertEquals(List.of("XEN Server host availability|xen02|0.0"), stored(14));
		assertEquals("com.vmware.vim25.InvalidLogin", vmware.errorDesc);
		assertTrue(xenServer.errorDesc.contains("credentials given by the user are incorrect"), xenServer.errorDesc);
	}

	@Test
	void requestsThePollersDoNotServeGiveNothing() throws Exception {
		Hashtable<String, String> notHost = host("http://127.0.0.1:21241/sdk", "vmpass");
		// "Host Machine" set to "0" makes both pollers return null, and so does an unknown poller
		// ID 99; none of these calls is given a database connection.
		notHost.put("Host Machine", "0");
		assertNull(VMPerformance.vmMon.poll(VMPerformance.VMWARE_POLLERID, 11, "esx01", notHost, 1, false, null));
		assertNull(VMPerformance.vmMon.poll(VMPerformance.XEN_POLLERID, 12, "xen01", notHost, 1, false, null));
		assertNull(VMPerformance.vmMon.poll(99, 11, "esx01", host("http://127.0.0.1:21241/sdk", "vmpass"), 1, false, null));
	}
}
