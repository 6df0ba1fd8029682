/*
 * Drives VMachineMon's discovery and inventory work synchronously by calling run() on the poll
 * threads in the test thread, so every database write is finished when a cycle returns. Three
 * servers start once for the class, while database() recreates ims before each test with four
 * credential profiles and four inventory systems. Tests either seed vmdiscovery directly or
 * through discovered(), then run a cycle and compare InstallTree.rows output, with each row as
 * pipe-joined columns and null for SQL NULL. Two tests feed a second server edited JSON through
 * discoveryCycleOn, and the last test calls Datacollector.DoChangeLog directly.
 */
package com.brilador.sims.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.brilador.sims.VDiscovery.DiscoveryNode;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.dbi.Datacollector;
import com.brilador.sims.dbi.DiscoveryDB;
import com.brilador.sims.dbi.InventoryDB;
import com.brilador.sims.dbi.SystemDetails;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.StandIn;
import com.pririnia.security.encryption.EncryptionUtil;

/**
 * VMachineMon's two loops, one cycle each as DiscoveryDataCollection and InventoryDataCollector run
 * it, against an ESX host (port 21231), the same host in a vCenter cluster (21232) and a XenServer
 * host (21233), all stand-ins of stubs/. Systems: 1 ESX, 2 Xen, 3 vCenter, 4 ESX with a wrong password.
 */
public class VMachineMonTest {

	/**
	 * Started once in startStandIns and closed in stopStandIns, so all tests share them.
	 */
	private static StandIn esx, vcenter, xen;

	@BeforeAll
	static void startStandIns() throws Exception {
		InstallTree.setUp();
		esx = StandIn.start(21231, "python3", StandIn.STUBS.resolve("vsphere/vsphere.py").toString(), "21231");
		vcenter = StandIn.start(21232, "python3", StandIn.STUBS.resolve("vsphere/vsphere.py").toString(), "21232", "--vcenter");
		xen = StandIn.start(21233, "python3", StandIn.STUBS.resolve("xenserver/xenserver.py").toString(), "21233");
	}

	@AfterAll
	static void stopStandIns() throws Exception {
		esx.close();
		vcenter.close();
		xen.close();
	}

	@BeforeEach
	void database() throws Exception {
		// Runs before every test, so each test sees only the vmdiscovery and inventory rows it
		// inserts itself.
		InstallTree.freshDatabase("ims");
		String key = InstallTree.AES_FILE.toString();
		String vmPass = EncryptionUtil.encrypt(key, "vmpass"), xenPass = EncryptionUtil.encrypt(key, "xenpass"), bad = EncryptionUtil.encrypt(key, "wrong");
		InstallTree.mysql("ims", "INSERT INTO sitedetail (SiteID, SiteName) VALUES (1, 'Site1');"
				+ "INSERT INTO imsprofilevalues (ProfileID, ColumnID, ProfileValues) VALUES (1,5,'root'),(1,6,'" + vmPass + "'),(1,31,'21231'),(1,114,'0'),"
				+ "(2,5,'root'),(2,6,'" + xenPass + "'),(2,31,'21233'),(2,114,'0'),(3,5,'root'),(3,6,'" + bad + "'),(3,31,'21231'),(3,114,'0'),"
				+ "(4,5,'root'),(4,6,'" + vmPass + "'),(4,31,'21232'),(4,114,'0');"
				+ "INSERT INTO inventorymaster (SystemID, IPAddress, HostName, ManageNode, InventoryPollInterval) VALUES "
				+ "(1,'127.0.0.1','esx01',1,600),(2,'127.0.0.1','xen01',1,600),(3,'127.0.0.1','vc01',1,600),(4,'127.0.0.1','esx02',1,600);"
				+ "INSERT INTO dcsystemmapping (SystemID, DCID) VALUES (1,1),(2,1),(3,1),(4,1);", null);
	}

	/**
	 * ExecutableRestartDiscovered is called before the nodes are read. Each node's
	 * DiscoveryPollThread then runs inline rather than being started.
	 */
	private static void discoveryCycle() {
		DiscoveryDB dbi = new DiscoveryDB();
		dbi.ExecutableRestartDiscovered();
		for (DiscoveryNode node : dbi.getDiscoveryNodes()) {
			new DiscoveryPollThread(dbi, node.getNSystemID(), node.getNCredentialProfileID(), node.getIPAddress()).run();
		}
	}

	/**
	 * Runs a discovery cycle on one vmdiscovery row, with the credential profile's port pointed at
	 * a second copy of the stand-in that serves data.
	 */
	private static void discoveryCycleOn(String standIn, JSONObject data, int port, int profileId, String vmdiscoveryRow) throws Exception {
		// The JSON goes into a temporary file that the second server serves. The finally deletes
		// it even if discovery throws.
		Path file = Files.createTempFile(standIn, ".json");
		Files.writeString(file, data.toJSONString());
		// Points the profile's port (ColumnID 31) at the second server. vmdiscoveryRow is a raw
		// VALUES tuple spliced into the SQL.
		InstallTree.mysql("ims", "UPDATE imsprofilevalues SET ProfileValues = '" + port + "' WHERE ProfileID = " + profileId + " AND ColumnID = 31;"
				+ "INSERT INTO vmdiscovery (SystemID, IPAddress, Credentials, Status, VirtualizationType) VALUES " + vmdiscoveryRow, null);
		// try-with-resources stops the second server once the cycle returns.
		try (StandIn second = StandIn.start(port, "python3", StandIn.STUBS.resolve(standIn + "/" + standIn + ".py").toString(), String.valueOf(port), file.toString())) {
			discoveryCycle();
		} finally {
			Files.delete(file);
		}
	}

	/**
	 * Nodes that come back with an error message are skipped. The rest are polled inline.
	 */
	private static void inventoryCycle() {
		InventoryDB idbi = new InventoryDB();
		for (ProfileDetails node : idbi.getInventoryNodes()) {
			if (node.getErrorMessage() == null || node.getErrorMessage().isEmpty()) {
				new PollThread(node, idbi).run();
			}
		}
	}

	/** Systems discovered earlier: Status 1, their type and mapped profile. */
	private static void discovered(String... systemTypeProfile) throws Exception {
		StringBuilder sql = new StringBuilder();
		for (String row : systemTypeProfile) {
			String[] v = row.split(",");
			sql.append("INSERT INTO vmdiscovery (SystemID, IPAddress, Credentials, Status, VirtualizationType) VALUES (")
					.append(v[0]).append(",'127.0.0.1','").append(v[2]).append("',1,").append(v[1]).append(");")
					.append("INSERT INTO hostcredentials (SystemID, DatacollectionType, CredentialProfileID) VALUES (")
					.append(v[0]).append(",7,").append(v[2]).append(");");
		}
		InstallTree.mysql("ims", sql.toString(), null);
	}


	@Test
	void discoveryTellsEachServerTypeAndKeepsTheFirstProfileThatWorks() throws Exception {
		// System 1 lists profile 3, which has the wrong password, before profile 1. System 4 has
		// only profile 3.
		InstallTree.mysql("ims", "INSERT INTO vmdiscovery (SystemID, IPAddress, Credentials, Status, VirtualizationType) VALUES "
				+ "(1,'127.0.0.1','3,1',0,0),(2,'127.0.0.1','2',0,1),(3,'127.0.0.1','4',0,0),(4,'127.0.0.1','3',0,0)", null);
		discoveryCycle();
		// Types are 0 for ESX, 1 for Xen and 3 for vCenter. System 4 ends with Status and type -1
		// because no profile logged in.
		assertEquals(List.of("1|1|0", "2|1|1", "3|1|3", "4|-1|-1"), InstallTree.rows("select SystemID, Status, VirtualizationType from vmdiscovery order by 1"));
		// Only the working profile is stored, so system 1 keeps profile 1 and system 4 gets no
		// row.
		assertEquals(List.of("1|1", "2|2", "3|4"), InstallTree.rows("select SystemID, CredentialProfileID from hostcredentials order by 1"));
		// Guest rows come from ESX, Xen and vCenter together. db01 appears twice, Halted from Xen
		// and poweredOff from vSphere, so the ordering also uses the power state.
		assertEquals(List.of("app01|poweredOn|127.0.0.31|00:50:56:9a:00:31", "db01|Halted|null|de:ad:be:ef:00:22",
				"db01|poweredOff|null|00:50:56:9a:00:32", "web01|Running|127.0.0.21|de:ad:be:ef:00:21"),
				InstallTree.rows("select GuestName, PowerStatus, GuestIPAddress, GuestMACAddress from vmguestdiscovery order by 1, 2"));
		// the vCenter's structure is stored at discovery too
		assertEquals(List.of("3|DC01|2|2|1|Cluster01|1|12"), InstallTree.rows("select d.SystemID, d.Name, d.Networkcount, d.Datastorecount, d.clustercount, c.Name, c.HostCount, c.TotalProcessor"
				+ " from vmdatacenterinfo d join vmdatacenterclusterinfo c using (DatacenterID)"));
		assertEquals(List.of("datastore1|VMFS|536870912000|408021893120|2", "iso-share|NFS|107374182400|21474836480|0"),
				InstallTree.rows("select Name, Type, TotalCapacity, UsedSpace, VmCount from vmclusterdatastoreinfo order by 1"));
	}

	@Test
	void anEsxHostWithoutGuestsIsDiscovered() throws Exception {
		// The host's own data is kept and its guest list is emptied.
		JSONObject data = (JSONObject) new JSONParser().parse(Files.readString(StandIn.STUBS.resolve("vsphere/host.json")));
		data.put("vms", new JSONArray());
		// Uses port 21234 and profile 1, so only the second server answers this discovery.
		discoveryCycleOn("vsphere", data, 21234, 1, "(1,'127.0.0.1','1',0,0)");
		assertEquals(List.of("1|1|0"), InstallTree.rows("select SystemID, Status, VirtualizationType from vmdiscovery"));
		assertEquals(List.of("1|1"), InstallTree.rows("select SystemID, CredentialProfileID from hostcredentials"));
	}

	@Test
	void aXenGuestWithoutNetworkInterfaceIsDiscoveredWithTheOthers() throws Exception {
		JSONObject data = (JSONObject) new JSONParser().parse(Files.readString(StandIn.STUBS.resolve("xenserver/host.json")));
		// Adds a Halted guest with no guest metrics and no VIFs; it must be stored with null IP
		// and MAC next to the existing guests.
		JSONObject vms = (JSONObject) ((JSONObject) data.get("objects")).get("VM");
		vms.put("OpaqueRef:vm-build01", new JSONParser().parse("{\"uuid\": \"5a1e3c2d-7b1f-4c8e-9a11-000000000023\", \"name_label\": \"build01\","
				+ " \"is_a_template\": false, \"is_control_domain\": false, \"power_state\": \"Halted\", \"guest_metrics\": \"OpaqueRef:NULL\","
				+ " \"metrics\": \"OpaqueRef:vmm-db01\", \"VIFs\": [], \"VBDs\": [], \"memory_dynamic_max\": \"2147483648\"}"));
		// Uses port 21235 and profile 2, for the Xen system.
		discoveryCycleOn("xenserver", data, 21235, 2, "(2,'127.0.0.1','2',0,1)");
		assertEquals(List.of("2|1|1"), InstallTree.rows("select SystemID, Status, VirtualizationType from vmdiscovery"));
		assertEquals(List.of("build01|Halted|null|null", "db01|Halted|null|de:ad:be:ef:00:22", "web01|Running|127.0.0.21|de:ad:be:ef:00:21"),
				InstallTree.rows("select GuestName, PowerStatus, GuestIPAddress, GuestMACAddress from vmguestdiscovery order by 1"));
	}

	@Test
	void aPasswordVaultErrorIsRecordedInsteadOfDiscoveringWithoutPassword() throws Exception {
		// Vault integration is on but no profile is mapped. The row must end with Status -1 and
		// the vault error, and no guest may be stored.
		InstallTree.mysql("ims", "UPDATE configsettings SET SettingValue = '1' WHERE SettingKey = 'PASSWORDVAULT_INTEGRATION';"
				+ "INSERT INTO vmdiscovery (SystemID, IPAddress, Credentials, Status, VirtualizationType) VALUES (1,'127.0.0.1','1',0,0)", null);
		discoveryCycle();
		assertEquals(List.of("-1|Password Vault Profile is not mapped"), InstallTree.rows("select Status, ErrorDescription from vmdiscovery"));
		assertEquals(List.of(), InstallTree.rows("select * from vmguestdiscovery"));
	}

	@Test
	void inventoryStoresHostsAndGuestsAndAddsTheVcenterHostUnmanaged() throws Exception {
		// Systems are 1 ESX with profile 1, 2 Xen with profile 2 and 3 vCenter with profile 4.
		discovered("1,0,1", "2,1,2", "3,3,4");
		inventoryCycle();
		// All three finish with InventoryStatus 1 and isNewHost 0.
		assertEquals(List.of("1|1|0", "2|1|0", "3|1|0"), InstallTree.rows("select SystemID, InventoryStatus, isNewHost from vmdiscovery where SystemID < 4 order by 1"));
		// every Xen guest, none skipped, dom0 and the template left out
		assertEquals(List.of("1|127.0.0.2|2", "2|xen01|2", "5|127.0.0.2|2"), InstallTree.rows("select SystemID, HostName, GuestOSCount from vmhostinfo order by 1"));
		assertEquals(List.of("db01|xvda|40.0|4", "web01|xvda|20.0|2"), InstallTree.rows("select i.GuestName, d.Label, d.Summary, c.CPUCount from guestinfo i"
				+ " join guestharddisk d using (GuestSystemID) join guestcpualloc c using (GuestSystemID) where i.LocationID like '5a1e%' order by 1"));
		assertEquals(List.of("ISO library|iso|10.0|9.38671875", "Local storage|lvm|100.0|60.0"),
				InstallTree.rows("select Name, Location, Capacity, FreeSpace from vmhostdatastore where SystemID = 2 order by 1"));
		// the cluster's ESX host: a new inventory node, unmanaged as the licence client gives no count
		assertEquals(List.of("5|127.0.0.2|-2|3|1|1|-1"), InstallTree.rows("select i.SystemID, i.IPAddress, i.ManageNode, v.VcenterSystemID, v.DatacenterID, v.ClusterID, v.Credentials"
				+ " from inventorymaster i join vmdiscovery v using (SystemID) where i.SystemID > 4"));
		assertEquals(List.of("5|Intel(R) Xeon(R) CPU E5-2620 0 @ 2.00GHz|2000|2|12|24"), InstallTree.rows("select SystemID, Model, MHz, CPUCount, CoreCount, ThreadCount from vmhostcpu where SystemID = 5"));
		assertEquals(List.of("CD/DVD drive 1|untried|false|true"), InstallTree.rows("select c.Label, c.DeviceStatus, c.DeviceConnected, c.AllowedGuestControl"
				+ " from guestcdromdetails c join guestinfo i using (GuestSystemID) where i.GuestName = 'ubuntu64Guest'"));
		assertEquals(List.of("datastore1|500.0|120.0", "iso-share|100.0|80.0"), InstallTree.rows("select Name, Capacity, FreeSpace from vmhostdatastore where SystemID = 1"));
	}

	@Test
	void onlyDueManagedNodesOutsideMaintenanceAreTaken() throws Exception {
		// System 4 uses profile 3 here. Below, system 2 is put in maintenance, 3 is set to
		// ManageNode -2 and 4 is marked as just attempted and collected.
		discovered("1,0,1", "2,1,2", "3,3,4", "4,0,3");
		// The maintenance window runs from an hour before now to an hour after now.
		InstallTree.mysql("ims", "INSERT INTO plannedmaintenance (SiteID, SystemID, StartTime, EndTime) VALUES (1, 2, now() - interval 1 hour, now() + interval 1 hour);"
				+ "UPDATE inventorymaster SET ManageNode = -2 WHERE SystemID = 3;"
				+ "UPDATE vmdiscovery SET InventoryAttemptTime = now(), InventoryCollectionTime = now() WHERE SystemID = 4", null);
		List<Integer> taken = new ArrayList<>();
		for (ProfileDetails node : new InventoryDB().getInventoryNodes()) {
			taken.add(node.getNSystemID());
			// The profile arrives decrypted with its port, all from profile 1.
			assertEquals("root", node.getUserName());
			assertEquals("vmpass", node.getPassword());
			assertEquals(21231, node.getNPort());
		}
		assertEquals(List.of(1), taken);
		// Only the taken node moves to InventoryStatus 2, while the skipped ones stay at 0.
		assertEquals(List.of("1|2", "2|0", "3|0", "4|0"), InstallTree.rows("select SystemID, InventoryStatus from vmdiscovery order by 1"));
	}

	@Test
	void aChangedHostIsWrittenToTheChangeLog() throws Exception {
		discovered("1,0,1");
		// isNewHost 0 and a stored memory size make the cycle compare against old values.
		InstallTree.mysql("ims", "UPDATE vmdiscovery SET isNewHost = 0;"
				+ "INSERT INTO vmhostmemory (SystemID, MemorySize) VALUES (1, '32768.0')", null);
		inventoryCycle();
		// The Alerttype 0 entry holds the stored 32768.0 and the Alerttype 1 entry holds the
		// collected 65536.0. HostName appears in both.
		assertEquals(List.of("0|HostName|127.0.0.1", "0|MemorySize|32768.0", "1|HostName|127.0.0.1", "1|MemorySize|65536.0"),
				InstallTree.rows("select c.Alerttype, d.ParamName, d.ParamValue from changelog c join changelog_details d using (ChangelogId)"
						+ " where c.SystemID = 1 and c.ChangelogId in (select ChangelogId from changelog_details where ParamName = 'MemorySize') order by 1, 2"));
	}

	@Test
	void anUnchangedRowWithAnEmptyColumnIsNotLogged() throws Exception {
		SystemDetails details = new SystemDetails();
		details.setnHostSystemID(1);
		// The null sits in the Location column.
		ArrayList<String> row = new ArrayList<>(Arrays.asList("datastore1", null, "500.0"));
		Datacollector dbObj = new Datacollector();
		// Old and new lists are separate copies with equal content, so any logged row would have
		// to come from the null column.
		dbObj.DoChangeLog(new ArrayList<>(List.of(row)), new ArrayList<>(List.of(new ArrayList<>(row))), details, 0, -1l, "vmhostdatastore",
				new ArrayList<>(List.of("Name", "Location", "Capacity")));
		dbObj.DBClose();
		assertEquals(List.of(), InstallTree.rows("select ChangelogId from changelog"));
	}
}
