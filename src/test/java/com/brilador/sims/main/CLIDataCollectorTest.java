/*
 * Drives the storage collector's Quartz jobs and helpers against an ims database rebuilt for every
 * test. Each test seeds rows through the sql helper and calls a job's execute(null) directly; the
 * results are written by pool threads, so the test waits through await until one summarising query
 * reaches its expected value, then asserts on the tables. CLIDataCollector.Conn is static state
 * that freshDatabase rebinds for each test, and DBConnection.nSiteID is switched and restored
 * around the one test that needs another site. The remaining tests call the parsing and storing
 * helpers, the thread pool and main's scheduling on their own.
 */
package com.brilador.sims.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import com.brilador.sims.ThreadManager.ThreadPool;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;
import com.brilador.sims.util.EMCClariion.EMCClariionUtil;
import com.brilador.sims.util.SAN.SANDBUtil;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.navicli.NavicliInfo;
import com.brilador.sims.util.navicli.NavicliUtil;
import com.pririnia.security.encryption.EncryptionUtil;

/**
 * The SAN storage collector's four Quartz jobs, each run through its execute path against the
 * navicli/naviseccli and SMcli stand-ins (stubs/arrays/arrays.json: the VNX at 127.0.0.1, the DS
 * subsystem at 127.0.0.2; nothing answers at 127.0.0.9) on a fresh ims database per test.
 */
class CLIDataCollectorTest {

	/**
	 * Command prefix that addresses system 2's array; two tests send it through NavicliUtil to
	 * fetch raw responses, which they edit before parsing.
	 */
	private static final String NAVI = "naviseccli -h 127.0.0.1 -user sysadmin -password Navi!2026 -scope 0";

	/**
	 * Two managed arrays at site 1: system 1 with credential profile 11 and ScriptDel -1, and
	 * system 2 with profile 10, both mapped to DCID 1. The script ends in a semicolon, so tests
	 * append their own statements to the same batch; the known-array tests first set
	 * DataCollectionStatus to 1.
	 */
	private static final String MANAGED_ARRAYS = "INSERT INTO inventorymaster (SiteID, SystemID, IPAddress, SystemName, ManageNode, "
			+ "DataCollectionType, DataCollectionStatus, DeviceID, ScriptDel, ConfigProfileID) VALUES "
			+ "(1, 1, '127.0.0.2', 'DS_Lab', 1, 10, 2, 2310, -1, 1), (1, 2, '127.0.0.1', 'VNX_Lab', 1, 10, 2, 2309, 0, 1);"
			+ "INSERT INTO hostcredentials (SiteID, SystemID, DatacollectionType, CredentialProfileID) VALUES (1, 1, 10, 11), (1, 2, 10, 10);"
			+ "INSERT INTO dcsystemmapping (SiteID, SystemID, DCID) VALUES (1, 1, 1), (1, 2, 1);";

	@BeforeEach
	void freshDatabase() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		String key = InstallTree.AES_FILE.toString();
		String data = new String(Files.readAllBytes(Paths.get(getClass().getResource("/clidatacollector.sql").toURI())), StandardCharsets.UTF_8);
		// The seed script carries two password placeholders, and each is replaced by its value
		// encrypted with the install tree's key file, so the collector decrypts them with that
		// same key.
		sql(data.replace("@EMC_PASSWORD@", EncryptionUtil.encrypt(key, "Navi!2026")).replace("@IBM_PASSWORD@", EncryptionUtil.encrypt(key, "DS!pass")));
		// Conn is a static field the collector code reads, so it is reopened after each rebuild
		// rather than kept across tests.
		CLIDataCollector.Conn = new DBConnection().getInstance();
	}

	@Test
	void discoveryStoresNewArraysUnlicensedAndRecordsTheAddressThatFailed() throws Exception {
		// Job 100's four detail rows start at status 4: two answering arrays, one address where
		// nothing answers, and a row of job 101 on probe 2 that discovery must leave alone.
		sql("INSERT INTO jobdetails (JobID, SiteID, SystemID, JobTypeID, Status) VALUES (100, 1, 0, 1001, 2);"
				+ "INSERT INTO discoveryjobdetails (JobID, RuleID, ProbeID, IPAddress, Status) VALUES (100, 5, 1, '127.0.0.1', 4),"
				+ " (100, 5, 1, '127.0.0.2', 4), (100, 5, 1, '127.0.0.9', 4), (101, 5, 2, '127.0.0.5', 4)");
		// The results come from pool threads, so the checks below first wait through await.
		new Discovery().execute(null);
		// Joins the two counts: two credential rows and one discovery error give "21", the end
		// state for all three addresses.
		await("select concat((select count(*) from hostcredentials), (select count(*) from nodediscoveryerrors))", "21");
		// The failed address ends at status -1 with its own description, while job 101's row keeps
		// status 4 and a null description.
		assertEquals(Arrays.asList("127.0.0.1|1|Node is discovered. Found to be Storage Device.",
				"127.0.0.2|1|Node is discovered. Found to be Storage Device.", "127.0.0.9|-1|Discovery failed for the Node.",
				"127.0.0.5|4|null"), InstallTree.rows("select IPAddress, Status, Description from discoveryjobdetails order by ProbeID, IPAddress"));
		// Job 100 itself ends at status 1.
		assertEquals("1", InstallTree.rows("select Status from jobdetails where JobID = 100").get(0));
		// The left join keeps the failed address, which got an inventory row with ManageNode -2
		// but no credential row, so its SystemName and CredentialProfileID come back null; both
		// answering arrays get ManageNode -1.
		assertEquals(Arrays.asList("127.0.0.1|VNX_Lab|-1|2309|0|10", "127.0.0.2|DS_Lab|-1|2310|-1|11", "127.0.0.9|null|-2|2309|0|null"),
				InstallTree.rows("select IPAddress, SystemName, ManageNode, DeviceID, ScriptDel, CredentialProfileID from inventorymaster i"
						+ " left join hostcredentials h using (SystemID) order by IPAddress"));
		// The only error row is tied to the failed address through its SystemID and records
		// ProfileID 10.
		assertEquals(Arrays.asList("127.0.0.9|10|Discovery failed due to Invalid or NULL Response"),
				InstallTree.rows("select i.IPAddress, e.ProfileID, e.Error from nodediscoveryerrors e join inventorymaster i using (SystemID)"));
		// All three addresses, the failed one included, get a ping row, a mapping to DCID 1 and a
		// location row.
		assertEquals("3|3|3", InstallTree.rows("select (select count(*) from pingcollectiondetails), (select count(*) from dcsystemmapping where DCID = 1),"
				+ " (select count(*) from locationviewdetails)").get(0));
		// Without licences nothing gets scheduled for inventory.
		assertEquals("0", InstallTree.rows("select count(*) from probescheduledetail").get(0));
	}

	@Test
	void rediscoveryUpdatesAManagedArrayAndRefusesOneWhoseNameChanged() throws Exception {
		// System 2 is renamed so its stored key no longer matches the collected name, and system
		// 1's profile is changed to 99 so the test can see discovery write its profile back.
		sql(MANAGED_ARRAYS + "UPDATE inventorymaster SET SystemName = 'VNX_Old' WHERE SystemID = 2;"
				+ "UPDATE hostcredentials SET CredentialProfileID = 99 WHERE SystemID = 1;"
				+ "INSERT INTO discoveryjobdetails (JobID, RuleID, ProbeID, IPAddress, Status) VALUES (100, 5, 1, '127.0.0.1', 4), (100, 5, 1, '127.0.0.2', 4)");
		new Discovery().execute(null);
		// each array's thread: 127.0.0.1 ends with its refused status, 127.0.0.2 with its credentials after its status
		await("select concat((select group_concat(Status order by IPAddress) from discoveryjobdetails), '|',"
				+ " (select group_concat(CredentialProfileID order by SystemID) from hostcredentials))", "-1,1|11,10");
		assertEquals(Arrays.asList("127.0.0.1|-1|Discovery Key Check Failed Old Key = VNX_Old New Value = VNX_Lab",
				"127.0.0.2|1|Node is discovered. Found to be Storage Device."), InstallTree.rows("select IPAddress, Status, Description from discoveryjobdetails order by IPAddress"));
		// Only the accepted array gets a LatestDiscoveredTime.
		assertEquals(Arrays.asList("1|11|1", "2|10|0"), InstallTree.rows("select SystemID, CredentialProfileID, LatestDiscoveredTime is not null from hostcredentials"
				+ " join inventorymaster using (SystemID) order by SystemID"));
	}

	@Test
	void inventoryOfNewArraysFillsTheStorageTables() throws Exception {
		// Both arrays keep DataCollectionStatus 2 from MANAGED_ARRAYS, unlike the tests that set
		// it to 1.
		sql(MANAGED_ARRAYS);
		// Checks that the database function answers 1 for each system before inventory runs, so a
		// broken seed fails here instead of inside a pool thread.
		assertEquals("1|1", InstallTree.rows("select GetConfigProfileIDAndPopulate_Isdt(1, 1, 1, 10), GetConfigProfileIDAndPopulate_Isdt(1, 1, 2, 10)").get(0));
		new Inventory().execute(null);
		// Each array's thread stamps its DataCollectionTime, so a count of 2 means both have
		// written their results.
		await("select count(*) from inventorymaster where DataCollectionTime is not null", "2");
		// Capacities come back with two decimals, and system 2 has no subsystem name, so it stores
		// N/A.
		assertEquals(Arrays.asList("1|DS_Lab|Fibre|4|3.63|1.81|0.78|1.03", "2|N/A|Fibre Channel|7|4.89|4.89|1.37|3.52"),
				InstallTree.rows("select SystemID, SubSystemName, SysInterface, NumOfDrives, SysCapacity, ConfigCap, UsedCap, FreeCap from storagedetails order by SystemID"));
		// LUNs 0 and 1 have group name 0, while LUN 2 stores N/A.
		assertEquals(Arrays.asList("0|LUN_DB|500.0|0", "1|LUN_LOG|100.0|0", "2|LUN_VM|400.0|N/A"), InstallTree.rows("select LUNNum, LUNName, Capacity, GroupName from storagelunsinfo order by LUNNum"));
		// The remaining space matches used minus consumed capacity: 1074 - 400 = 674.
		assertEquals(Arrays.asList("Pool 0|2|1074.000|400.000|674.000"), InstallTree.rows("select ElementName, TotalDisks, UsedCap, ConsumedCap, RemainingManagedSpace from storagepool"));
		assertEquals(Arrays.asList("Data_1|500.000|1", "Data_2|300.000|1"), InstallTree.rows("select Name, Capacityrequested, DiskGroupID from storagevolume order by Name"));
		// System 1's ports are named PORT n, while system 2's carry the array name as a prefix.
		assertEquals(Arrays.asList("1|PORT 1|011100", "1|PORT 2|011200", "2|VNX_Lab_PORT0|010200", "2|VNX_Lab_PORT1|010300"),
				InstallTree.rows("select SystemID, Name, FCID from storageport order by SystemID, Name"));
		assertEquals(Arrays.asList("VNX_Lab SP A 0|esx01", "VNX_Lab SP A 1|esx02", "VNX_Lab SP B 0|esx01"), InstallTree.rows("select DisplayName, ServerName from storagehostportmap order by DisplayName"));
		// Seven disk drives, one unbound disk group, and three rows in each of the processor and
		// two group-map tables.
		assertEquals("7|1|3|3|3", InstallTree.rows("select (select count(*) from storagediskdrive), (select count(*) from storagediskgroup where Status = 'Unbound'),"
				+ " (select count(*) from storageprocessorinfo), (select count(*) from storagegrouphlualumap), (select count(*) from storagegrouphbaportmap)").get(0));
		// Both inventory scheduler rows report success.
		assertEquals(Arrays.asList("1|Data collection is success.", "1|Data collection is success."), InstallTree.rows("select DataCollectionStatus, ErrorDescription from inventoryschedulerdatatable"));
		// Arrays collected for the first time leave no schedule rows and write nothing to the
		// change log.
		assertEquals("0|0", InstallTree.rows("select (select count(*) from probescheduledetail), (select count(*) from changelog)").get(0));
	}

	@Test
	void inventoryOfKnownArraysLogsChangesAndStopsAtARenamedArray() throws Exception {
		// Both arrays are marked known, and system 1 is renamed so its key check fails. System 2
		// gets a stored group named 7 that the collected data lacks, and a schedule row is added
		// for each ProbeSchedulerID.
		sql(MANAGED_ARRAYS + "UPDATE inventorymaster SET DataCollectionStatus = 1;"
				+ "UPDATE inventorymaster SET SystemName = 'DS_Renamed' WHERE SystemID = 1;"
				+ "INSERT INTO storagegroup (SiteID, SystemID, GroupName) VALUES (1, 2, '7');"
				+ "INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, MonitoringID, ScheduleTime) VALUES (1, 1, 1, 1, now()), (1, 2, 1, 1, now())");
		new Inventory().execute(null);
		// Ordered by SystemID, "-3,1" means system 1 stopped at its key check while system 2
		// completed.
		await("select group_concat(InventoryDataCollectionStatus order by SystemID) from inventorymaster where DataCollectionTime is not null", "-3,1");
		assertEquals("Inventory Key Check Failed . Old Key = DS_Renamed New Key = DS_Lab", InstallTree.rows("select ErrorDescription from inventorymaster where SystemID = 1").get(0));
		// The refused array writes no storage details at all.
		assertEquals("0", InstallTree.rows("select count(*) from storagedetails where SystemID = 1").get(0));
		// System 2's group diff logs the removal first: the stored group 7 goes, then the
		// collected group 0 is added.
		assertEquals(Arrays.asList("2|169|StorageGroup with GroupName = 7 is removed", "2|169|StorageGroup with GroupName = 0 is added"),
				InstallTree.rows("select SystemID, TableID, ChangeDescription from changelog where TableID = 169 order by ChangeLogID"));
	}

	@Test
	void performanceStoresTheCountersOfTheSelectedInstances() throws Exception {
		// Five pollers: 73, 79 and 86 on system 2 with MonitoringID 2, and 74 and 79 on system 1
		// with MonitoringID 1. Poller 73 is tied to UID 500, which lists three disk instances, one
		// of them disabled.
		sql(MANAGED_ARRAYS + "INSERT INTO perfcollectiondetails (SystemID, PollerID) VALUES (2, 73), (2, 79), (2, 86), (1, 74), (1, 79);"
				+ "INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, MonitoringID, ScheduleTime) VALUES"
				+ " (1, 73, 2, 2, now()), (1, 79, 2, 2, now()), (1, 86, 2, 2, now()), (1, 74, 2, 1, now()), (1, 79, 2, 1, now());"
				+ "INSERT INTO perf_poller (SiteID, SystemID, PollerID, UID) VALUES (1, 2, 73, 500);"
				+ "INSERT INTO perf_instance (SiteID, UID, InstanceName, Enabled) VALUES (1, 500, 'DISK_2_Bus_0_Enclosure_0__Disk_0', 1), (1, 500, 'DISK_2_Bus_0_Enclosure_1__Disk_0', 1),"
				+ " (1, 500, 'DISK_2_Bus_0_Enclosure_0__Disk_1', 0)");
		new Performance().execute(null);
		// each array's thread removes its schedules last
		await("select count(*) from probescheduledetail", "0");
		// Every poller row ends with PerfCollectionStatus 1.
		assertEquals(Arrays.asList("1|74|1", "1|79|1", "2|73|1", "2|79|1", "2|86|1"), InstallTree.rows("select SystemID, PollerID, PerfCollectionStatus from perfcollectiondetails order by SystemID, PollerID"));
		// System 1's counters are keyed by volume and controller names, and each ParamID starts
		// with its poller's ID, so poller 74 yields 7401 and 7402.
		assertEquals(Arrays.asList("1|7401|Data_1|7200", "1|7401|Data_2|2700", "1|7402|Data_1|120", "1|7402|Data_2|45",
				"1|7903|CONTROLLER IN SLOT A|7200", "1|7903|CONTROLLER IN SLOT B|2700"),
				InstallTree.rows("select d.MonitoringID, d.ParamID, d.UniqueParameter, c.Data from datamaster d join coredatapoints c using (DataID) where d.MonitoringID = 1 order by d.ParamID, d.UniqueParameter"));
		// Only UID 500's two enabled instances appear under poller 73's params, and the disabled
		// Disk_1 instance is skipped; pollers 79 and 86 store the instances they collect.
		assertEquals(Arrays.asList("7301|DISK_2_Bus_0_Enclosure_0__Disk_0", "7301|DISK_2_Bus_0_Enclosure_1__Disk_0", "7302|DISK_2_Bus_0_Enclosure_0__Disk_0",
				"7302|DISK_2_Bus_0_Enclosure_1__Disk_0", "7901|VNX_Lab SP A", "7902|VNX_Lab SP A", "8601|0", "8601|1", "8601|2", "8602|0", "8602|1", "8602|2"),
				InstallTree.rows("select ParamID, UniqueParameter from datamaster where MonitoringID = 2 order by ParamID, UniqueParameter"));
		// Threshold rows are written for the storage processor and for the three numbered
		// instances.
		assertEquals(Arrays.asList("1|VNX_Lab SP A", "2|0", "2|1", "2|2"), InstallTree.rows("select ThresholdID, UniqueParameter from activethresholddetails order by ThresholdID, UniqueParameter"));
		assertEquals("0", InstallTree.rows("select count(*) from probescheduledetail").get(0));
	}

	@Test
	void performanceOfAnArrayRenamedSinceInventoryStoresNothing() throws Exception {
		// System 2 is renamed before performance runs, so the key check fails for both of its
		// pollers.
		sql(MANAGED_ARRAYS + "UPDATE inventorymaster SET SystemName = 'VNX_Old' WHERE SystemID = 2;"
				+ "INSERT INTO perfcollectiondetails (SystemID, PollerID) VALUES (2, 79), (2, 86);"
				+ "INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, MonitoringID, ScheduleTime) VALUES (1, 79, 2, 2, now()), (1, 86, 2, 2, now())");
		new Performance().execute(null);
		// PerfLastCollectionTime is set on failure too, so a null count of 0 means both pollers
		// are done.
		await("select count(*) from perfcollectiondetails where PerfLastCollectionTime is null", "0");
		assertEquals(Arrays.asList("79|-1|Performance Key Check Failed . Old Key = VNX_Old New Key = VNX_Lab", "86|-1|Performance Key Check Failed . Old Key = VNX_Old New Key = VNX_Lab"),
				InstallTree.rows("select PollerID, PerfCollectionStatus, PerfErrorDescription from perfcollectiondetails order by PollerID"));
		// Nothing reaches datamaster, and unlike a successful run, both schedule rows stay.
		assertEquals("0|2", InstallTree.rows("select (select count(*) from datamaster), (select count(*) from probescheduledetail)").get(0));
	}

	@Test
	void cliJobsRunTheInventoryOfTheirArrayOnly() throws Exception {
		// Adds system 3, which has DataCollectionType 1 and no credential or mapping rows, and a
		// job type 18005 row. Jobs 200, 202 and 203 wait at status 0 with priorities 1 to 3, job
		// 204 is already at status 1, and each job has a schedule row keyed by its JobID.
		sql(MANAGED_ARRAYS + "UPDATE inventorymaster SET DataCollectionStatus = 1;"
				+ "INSERT INTO inventorymaster (SiteID, SystemID, IPAddress, ManageNode, DataCollectionType, DeviceID) VALUES (1, 3, '127.0.0.3', 1, 1, 2309);"
				+ "INSERT INTO jobtypemaster (JobTypeID, ConsiderSelectedSystemsForJobs, DCType, IsMapProfileTabRequired, ProfileTypeIDs) VALUES (18005, 0, 10, 0, '');"
				+ "INSERT INTO jobdetails (JobID, SiteID, SystemID, JobTypeID, JobPriority, SchedularID, Status) VALUES"
				+ " (200, 1, 2, 18001, 1, 0, 0), (202, 1, 1, 18005, 2, 0, 0), (203, 1, 3, 18001, 3, 0, 0), (204, 1, 1, 18001, 4, 0, 1);"
				+ "INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, TaskCategoryID, MonitoringID, ScheduleTime) VALUES"
				+ " (1, 200, 3, 14, 1, now()), (1, 202, 3, 14, 1, now()), (1, 203, 3, 14, 1, now()), (1, 204, 3, 14, 1, now())");
		new Job().execute(null);
		// "11" joins job 200's status 1 with system 2's inventory status 1.
		await("select concat((select Status from jobdetails where JobID = 200), (select InventoryDataCollectionStatus from inventorymaster where SystemID = 2))", "11");
		// Only the jobs still at status 0 are copied into temp_jobdetails.
		assertEquals(Arrays.asList("200", "202", "203"), InstallTree.rows("select JobID from temp_jobdetails order by JobID"));
		// Job 200 completes, 202 and 203 stay at 0 with no description, and 204 is left as it was.
		assertEquals(Arrays.asList("200|1|Job completed successfully.", "202|0|null", "203|0|null", "204|1|null"), InstallTree.rows("select JobID, Status, StatusDescription from jobdetails order by JobID"));
		// Only system 2's inventory ran; systems 1 and 3 stay at 0.
		assertEquals(Arrays.asList("1|0", "2|1", "3|0"), InstallTree.rows("select SystemID, InventoryDataCollectionStatus from inventorymaster order by SystemID"));
		assertEquals("3", InstallTree.rows("select count(*) from storagelunsinfo where SystemID = 2").get(0));
		// Only job 200's schedule row is removed.
		assertEquals(Arrays.asList("202", "203", "204"), InstallTree.rows("select ProbeSchedulerID from probescheduledetail order by ProbeSchedulerID"));
	}

	@Test
	void mainSchedulesTheFourJobs() throws Exception {
		CLIDataCollector.main(new String[] { "5025" });
		// StdSchedulerFactory hands back the default scheduler of this JVM, which main set up, so
		// its jobs and triggers can be read here.
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		try {
			List<String> jobs = new ArrayList<>();
			// Each entry joins the job name, its job class and its cron expression, looked up by
			// name in the DEFAULT group.
			for (String name : scheduler.getJobNames("DEFAULT")) {
				jobs.add(name + " " + scheduler.getJobDetail(name, "DEFAULT").getJobClass().getSimpleName() + " "
						+ ((CronTrigger) scheduler.getTrigger(name, "DEFAULT")).getCronExpression());
			}
			// Sorting the entry strings makes the comparison independent of the order the
			// scheduler lists its jobs in.
			jobs.sort(null);
			assertEquals(Arrays.asList("DiscoveryThread Discovery 0 0/3 * * * ?", "InventoryThread Inventory 0 0/5 * * * ?",
					"JobThread Job 0 0/3 * * * ?", "PerformanceThread Performance 0 0/3 * * * ?"), jobs);
			assertTrue(scheduler.isStarted());
		} finally {
			// Shutting the scheduler down keeps its cron triggers from firing jobs into later
			// tests.
			scheduler.shutdown();
		}
	}

	@Test
	void discoveryLeavesTheRowOfTheSameAddressFromAnEarlierJob() throws Exception {
		// The address already has a row from job 99 with status -1, and discovering it again for
		// job 100 must not touch that row.
		sql("INSERT INTO jobdetails (JobID, SiteID, SystemID, JobTypeID, Status) VALUES (100, 1, 0, 1001, 2);"
				+ "INSERT INTO discoveryjobdetails (JobID, RuleID, ProbeID, IPAddress, Status, Description) VALUES (99, 5, 1, '127.0.0.2', -1, 'Earlier run'),"
				+ " (100, 5, 1, '127.0.0.2', 4, null)");
		new Discovery().execute(null);
		// One credential row means the single array has been discovered.
		await("select count(*) from hostcredentials", "1");
		assertEquals(Arrays.asList("99|-1|Earlier run", "100|1|Node is discovered. Found to be Storage Device."),
				InstallTree.rows("select JobID, Status, Description from discoveryjobdetails order by JobID"));
	}

	@Test
	void inventoryOfAKnownDSArrayLogsNoChangeForItsUnchangedControllers() throws Exception {
		// System 1 already has both controllers stored, so collecting the same two should only
		// refresh their rows.
		sql(MANAGED_ARRAYS + "UPDATE inventorymaster SET DataCollectionStatus = 1;"
				+ "INSERT INTO storageprocessorinfo (SiteID, SystemID, Name) VALUES (1, 1, 'CONTROLLER IN SLOT A'), (1, 1, 'CONTROLLER IN SLOT B');"
				+ "INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, MonitoringID, ScheduleTime) VALUES (1, 1, 1, 1, now())");
		new Inventory().execute(null);
		await("select count(*) from inventorymaster where SystemID = 1 and InventoryDataCollectionStatus = 1 and DataCollectionTime is not null", "1");
		// Each controller's NumOfPorts becomes 2.
		assertEquals(Arrays.asList("CONTROLLER IN SLOT A|2", "CONTROLLER IN SLOT B|2"), InstallTree.rows("select Name, NumOfPorts from storageprocessorinfo order by Name"));
		assertEquals("0", InstallTree.rows("select count(*) from changelog where TableID = 122").get(0));
	}

	@Test
	void cliJobsAfterAJobWithoutADetailRowStillRun() throws Exception {
		// Job 203 comes first by JobPriority and targets system 3, which lacks the credential and
		// mapping rows the other two have; job 200 behind it must still complete.
		sql(MANAGED_ARRAYS + "UPDATE inventorymaster SET DataCollectionStatus = 1;"
				+ "INSERT INTO inventorymaster (SiteID, SystemID, IPAddress, ManageNode, DataCollectionType, DeviceID) VALUES (1, 3, '127.0.0.3', 1, 1, 2309);"
				+ "INSERT INTO jobdetails (JobID, SiteID, SystemID, JobTypeID, JobPriority, SchedularID, Status) VALUES (203, 1, 3, 18001, 1, 0, 0), (200, 1, 2, 18001, 2, 0, 0);"
				+ "INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, TaskCategoryID, MonitoringID, ScheduleTime) VALUES"
				+ " (1, 203, 3, 14, 1, now()), (1, 200, 3, 14, 1, now())");
		new Job().execute(null);
		await("select concat((select Status from jobdetails where JobID = 200), (select InventoryDataCollectionStatus from inventorymaster where SystemID = 2))", "11");
		// Job 203 is left at status 0.
		assertEquals(Arrays.asList("200|1", "203|0"), InstallTree.rows("select JobID, Status from jobdetails order by JobID"));
	}

	@Test
	void aPoolTaskThatThrowsLeavesItsWorkerForTheNextTask() throws Exception {
		// With a single worker, the second task can only run on the thread the first one threw
		// from.
		ThreadPool pool = new ThreadPool(1);
		CountDownLatch ran = new CountDownLatch(1);
		pool.assign(() -> { throw new IllegalStateException("array went away"); });
		pool.assign(ran::countDown);
		// The latch reaches 0 only if the worker survived the exception, and the wait is capped at
		// 10 seconds so a dead worker fails the test instead of hanging it.
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}

	@Test
	void storageNamesWithAnApostropheAndTheLunsOfAGroupWithoutHostsAreStored() throws Exception {
		// The stand-in's getall with its storage group and a LUN renamed, and a second group that has LUNs but no hosts yet.
		String getall = NavicliUtil.getLocalInfo(NAVI + " getall \r", 15L).replace("esx_cluster", "Bob's hosts").replace("LUN_DB", "Bob's DB")
				+ "Storage Group Name:                backup\nStorage Group UID:                 8A:51:CC:10:7F:3B:E5:11:A0:12:00:60:16:5C:1B:78\n"
				+ "HLU/ALU Pairs:\n\n  HLU Number     ALU Number\n  ----------     ----------\n    0               2\nShareable:                         YES\n\n";
		// The getall text above is a fetched response edited so that a group name and a LUN name
		// contain a quote, with a second storage group appended that has one HLU/ALU pair and no
		// host entries.
		NavicliInfo info = new NavicliInfo();
		// Both parse calls run, in this order, before the Add helpers read the lists held by info.
		info.parseGetAllResponse(getall);
		info.parseAllEntityInformation();
		EMCClariionUtil.AddClariionRaidLunInfo(2, info);
		EMCClariionUtil.AddClariionHostPortMapInfo(2, info);
		SANDBUtil.AddRaidStorageGroupInfo(2, info.storageGrouppList);
		assertEquals(Arrays.asList("0|Bob's DB", "1|LUN_LOG", "2|LUN_VM"), InstallTree.rows("select LUNNum, LUNName from storagelunsinfo order by LUNNum"));
		// The host-less backup group still gets its one HLU/ALU row and no HBA port rows, while
		// the renamed group has three of each.
		assertEquals(Arrays.asList("backup|YES|1|0", "Bob's hosts|YES|3|3"), InstallTree.rows("select Name, Shareable, (select count(*) from storagegrouphlualumap m where m.Name = p.Name),"
				+ " (select count(*) from storagegrouphbaportmap m where m.Name = p.Name) from storagegroupprocessors p order by Name"));
		// Each host-port row carries the storage group name with its quote intact.
		assertEquals(Arrays.asList("esx01|Bob's hosts", "esx01|Bob's hosts", "esx02|Bob's hosts"), InstallTree.rows("select ServerName, StorageGroupName from storagehostportmap order by ServerName"));
	}

	@Test
	void eachStoragePoolGetsItsOwnDisks() throws Exception {
		String pool0 = NavicliUtil.getUnitResponse(NAVI + " storagepool -list \r", "Pool Name", null, null, 15L);
		// a second pool on the disk that is left
		String pool1 = pool0.substring(0, pool0.indexOf("Disks:")).replace("Pool 0", "Pool 1").replaceAll("Pool ID:( +)0", "Pool ID:$11")
				+ "Disks:\nBus 0 Enclosure 1  Disk 2\n\n";
		// pool1 is built from the first pool's text before "Disks:", with the name changed and the
		// ID set to 1 ($1 keeps the original run of spaces after "Pool ID:"), and then one disk is
		// appended.
		NavicliInfo info = new NavicliInfo();
		info.parseStoragePoolInfo(pool0 + pool1);
		SANDBUtil.AddRaidStoragePool(2, info.storagePoolList);
		// Pool 0 keeps its two disks and Pool 1 gets only the one listed under it, so disks are
		// not carried from one pool into the next.
		assertEquals(Arrays.asList("0|Pool 0|2", "1|Pool 1|1"), InstallTree.rows("select PoolID, ElementName, TotalDisks from storagepool order by PoolID"));
	}

	@Test
	void recordedRowsOfASiteRunBackWithAnApostropheAndNullColumns() throws Exception {
		// Site 2's system 7 has quotes in two text columns and a null DiscoveredTime, and its ping
		// row has a null DeleteNodeResetTime.
		sql("INSERT INTO inventorymaster (SiteID, SystemID, IPAddress, HostName, SystemName, ErrorDescription, DiscoveredTime, DeviceID)"
				+ " VALUES (2, 7, '127.0.0.7', 'obrien-pc', 'O''Brien', 'Can''t reach it', NULL, 2309);"
				+ "INSERT INTO pingcollectiondetails (SiteID, SystemID, IsNodeDead, LastResponseTime, DeleteNodeResetTime) VALUES (2, 7, 0, now(), NULL)");
		String columns = "select SystemName, ErrorDescription, DiscoveredTime is null, DefaultGateway is null, DeviceID,"
				+ " (select concat(LastResponseTime is null, DeleteNodeResetTime is null) from pingcollectiondetails) from inventorymaster where SystemID = 7";
		// Snapshot taken before recording; the replay must give it back unchanged.
		List<String> recorded = InstallTree.rows(columns);
		// nSiteID is static, so it is switched to site 2 for the recording and restored in
		// finally, even when an assertion fails.
		int nSiteID = DBConnection.nSiteID;
		DBConnection.nSiteID = 2;
		try (java.sql.Statement stmt = CLIDataCollector.Conn.createStatement()) {
			// Each call stores one statement for system 7 in inventorymasteroperations, the first
			// for the inventory row and the second for the ping row.
			CLIDataCollector.UpdateInventoryMasterOperation(CLIDataCollector.RECORD_INVENTORY_INSERT_OPERATION, 7, stmt);
			CLIDataCollector.UpdateInventoryMasterOperation(CLIDataCollector.RECORD_PING_INSERT_OPERATION, 7, stmt);
			// the recorded statements, run on an empty site, give the rows back as they were
			List<String> statements = InstallTree.rows("select Statement from inventorymasteroperations where SystemID = 7 order by OperationType");
			assertEquals(2, statements.size());
			// Both tables are emptied so any rows found afterwards can only come from the replay.
			stmt.execute("DELETE FROM inventorymaster");
			stmt.execute("DELETE FROM pingcollectiondetails");
			for (String statement : statements) {
				stmt.execute(statement);
			}
		} finally {
			DBConnection.nSiteID = nSiteID;
		}
		// In the snapshot, "01" reads as LastResponseTime present (0) and DeleteNodeResetTime null
		// (1).
		assertEquals(Arrays.asList("O'Brien|Can't reach it|1|1|2309|01"), recorded);
		assertEquals(recorded, InstallTree.rows(columns));
	}

	private static void sql(String sql) throws Exception {
		InstallTree.mysql("ims", sql, null);
	}


	/** Waits for the pool threads: until a one-value query gives the expected value. */
	private static void await(String query, String expected) throws Exception {
		// get(0) takes the first row, so the query must return at least one row with a single
		// value.
		Polls.await(expected, () -> InstallTree.rows(query).get(0), query);
	}
}
