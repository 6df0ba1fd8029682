/*
 * Runs the agent web service's job workers against a freshly loaded database and checks what they
 * leave in tables and in their static maps. One-time setup builds the install tree, loads the
 * sample rows and creates the connection pool. It also starts a password-checked JMX connector and
 * a small HTTP status endpoint, which the relationship mapper and the server tests log into. Most
 * tests run a worker through runOnce, which launches it for every customer and site and waits for
 * the executor to drain. Others start a thread and poll until its results appear. All tests share
 * one database and the workers' static maps, so several of them remove the rows and entries they
 * add in finally blocks.
 */
package com.brilador.sims.agent.jobprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brilador.sims.Test.ServerTest;
import com.brilador.sims.agent.genericagenttask.GenericAgentTask;
import com.brilador.sims.agent.genericagenttask.JobCheck;
import com.brilador.sims.agent.genericagenttask.PopulateJobsWorkerThread;
import com.brilador.sims.agent.genericagenttask.TaskAgentJobDetails;
import com.brilador.sims.agent.processengine.addm.RelationShipMapperWorkerThread;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryTopicWorkerThread;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineWorkerThread;
import com.brilador.sims.agent.processengine.keysthread.MemberThread;
import com.brilador.sims.agent.processengine.performance.GenProActiveAlarmWorkerThread;
import com.brilador.sims.agent.processengine.performance.LateArrvMetricsWorkerThread;
import com.brilador.sims.agent.processengine.performance.Performance;
import com.brilador.sims.agent.utils.ConfigurationPullPopulation;
import com.brilador.sims.agent.utils.ServletContextListener;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpServer;

/**
 * The agent job threads of the web service on the sample rows of jobthreads-data.sql (site 3,
 * web01 = 7, db01 = 8), each worker launched for every customer and site as its starter does,
 * with the pool the web app's listener makes; results are read back from the tables and maps.
 */
class AgentJobThreadsTest {

	/**
	 * Shared connection that value and update use; it is opened after the sample script is loaded
	 * and closed in tearDown.
	 */
	static Connection db;
	/**
	 * JMX connector server that the relationship mapper and the Tomcat server test authenticate
	 * against.
	 */
	static JMXConnectorServer jmx;
	/**
	 * Status endpoint that the Apache and MSSQL server tests connect to.
	 */
	static HttpServer http;

	@BeforeAll
	static void setUp() throws Exception {
		InstallTree.setUp();
		// The database is emptied before the sample script runs, so rows from an earlier run
		// cannot change the counts the tests assert.
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, new File(AgentJobThreadsTest.class.getResource("/agent/jobthreads-data.sql").toURI()));
		ServletContextListener.createPool();
		db = InstallTree.connect("ims");
		// the JMX agent of web01's Tomcat (profile 5: monitor / jmx-secret), from the JDK
		LocateRegistry.createRegistry(21902);
		Map<String, Object> env = new HashMap<>();
		// Credentials arrive as a String array. Arrays.equals compares element by element, so only
		// the exact profile pair logs in, and any other array throws SecurityException, which the
		// server test's false case relies on.
		env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
			if (!Arrays.equals((String[]) credentials, new String[] { "monitor", "jmx-secret" }))
				throw new SecurityException("bad login");
			// A read-only Subject holding one principal named after the user, with no credentials
			// attached.
			return new Subject(true, Collections.singleton(new JMXPrincipal("monitor")), Collections.emptySet(), Collections.emptySet());
		});
		// Registers the connector under the name jmxrmi in the registry created above, serving
		// this JVM's platform MBean server, so a client sees this test process's own MBeans.
		jmx = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:21902/jmxrmi"), env, ManagementFactory.getPlatformMBeanServer());
		jmx.start();
		// an Apache status page behind basic authentication (admin / pw)
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 21903), 0);
		http.createContext("/server-status", exchange -> {
			// The login passes only when the Authorization header equals the Basic scheme plus the
			// Base64 of user:password exactly; a missing header gives null and so a rejection.
			boolean bAuthorized = ("Basic " + java.util.Base64.getEncoder().encodeToString("admin:pw".getBytes())).equals(exchange.getRequestHeaders().getFirst("Authorization"));
			// A length of -1 sends no body, so only the status code tells success (200) from a
			// refused login (401).
			exchange.sendResponseHeaders(bAuthorized ? 200 : 401, -1);
			exchange.close();
		});
		http.start();
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Stops both servers before closing the shared connection.
		jmx.stop();
		http.stop(0);
		db.close();
	}

	/** One pass of a worker for every customer and site, launched as its starter launches it. */
	static void runOnce(Class<? extends WorkerParameters> worker) throws Exception {
		WorkerThreadLauncher launcher = new WorkerThreadLauncher();
		// getCustomerSiteMap supplies each customer with its sites, so one task is submitted per
		// customer and site pair.
		launcher.threadLauncher(worker, worker.getName(), launcher.getCustomerSiteMap());
		// shutdown lets the submitted tasks finish but accepts no new ones; awaitTermination then
		// blocks, and the assertion fails the test if a task is still running after 60 seconds.
		launcher.getExecutor().shutdown();
		assertTrue(launcher.getExecutor().awaitTermination(60, TimeUnit.SECONDS));
	}

	static String value(String sql) throws Exception {
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Returns the first column of the first row, or null when no row comes back; a SQL
			// NULL also reads as null.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void update(String sql) throws Exception {
		try (Statement st = db.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	static void await(BooleanSupplier condition) throws Exception {
		// Polls until the condition holds, passing along a description of what was awaited.
		Polls.await("the threads' work", condition::getAsBoolean);
	}

	@Test
	void everySiteOfACustomerGetsItsWorker() throws Exception {
		// Two extra collector mappings on sites 3 and 4, so each site's worker has something to
		// load.
		update("insert into dcsystemmapping (DCID, SystemID, SiteID) values (5, 31, 3), (6, 41, 4)");
		try {
			WorkerThreadLauncher launcher = new WorkerThreadLauncher();
			// An explicit map of one customer to two sites replaces the launcher's own, so the
			// test shows that every listed site gets its own worker.
			launcher.threadLauncher(ConsumerEngineWorkerThread.class, ConsumerEngineWorkerThread.class.getName(), Collections.singletonMap("ims", Arrays.asList(3, 4)));
			launcher.getExecutor().shutdown();
			assertTrue(launcher.getExecutor().awaitTermination(60, TimeUnit.SECONDS));
			// Keys join customer, system and site with $$SAPP$$. For example, ims, 31 and 3 give
			// ims$$SAPP$$31$$SAPP$$3, which maps to DCID 5.
			assertEquals(5, ConsumerEngineThread.AgentProbeIDQueue.get("ims$$SAPP$$31$$SAPP$$3"));
			assertEquals(6, ConsumerEngineThread.AgentProbeIDQueue.get("ims$$SAPP$$41$$SAPP$$4"));
		} finally {
			update("delete from dcsystemmapping where SystemID in (31, 41)");
		}
	}

	@Test
	void schedulerFillsTheJobMapsTheAgentPollsRead() throws Exception {
		runOnce(JobSchedularEngineWorkerThread.class);
		// the automation job of scheduler 12 was queued for web01 and both keep their inventory
		assertEquals("0", value("select d.Status from agentjobsdetails d join agentjobsmaster m using (AgentJobMasterID) where m.SystemID = 7 and m.Type = 10 and d.AgentRefID = '12'"));
		// PrimaryJobMap is keyed by customer and system, and each inner map is keyed by job type;
		// type 2 holds the single entry "0".
		assertEquals(Arrays.asList("0"), JobSchedularEngineWorkerThread.PrimaryJobMap.get("ims$$SAPP$$7").get(2));
		// Job type 10 lists the scheduler IDs of the queued automation jobs, here 12.
		assertEquals(Arrays.asList("12"), JobSchedularEngineWorkerThread.PrimaryJobMap.get("ims$$SAPP$$7").get(10));
		// db01 (system 8) gets no type-10 entry because the automation job targets web01 only.
		assertNull(JobSchedularEngineWorkerThread.PrimaryJobMap.get("ims$$SAPP$$8").get(10));
		String strAutomation = JobSchedularEngineWorkerThread.AutomationJobMap.get("ims$$SAPP$$12");
		// The value starts with a numeric prefix and the separator, then the job data, which
		// includes the script name.
		assertTrue(strAutomation.startsWith("101$$SAPP$$") && strAutomation.contains("cleanup.ps1"), strAutomation);
		// the patch deploy job carries its subscription and proxy profiles
		JobData objPatchJob = (JobData) JobSchedularEngineWorkerThread.PatchMgmtMap.get("ims_SAPP_15_SAPP_8");
		assertEquals("127.0.0.1", objPatchJob.getProxySettings().getStrServerIP());
		assertEquals(3128, objPatchJob.getProxySettings().getnPort());
		assertEquals("subuser", objPatchJob.getSubscriptAccount().getStrUsername());
		assertEquals("ops@lab", objPatchJob.getSubscriptAccount().getStrEmail());
		// A non-null LastResponseTime for timer 2008 shows the pass reached its timer bookkeeping.
		assertTrue(value("select LastResponseTime from sh_timers_status_detail where TimerID = 2008") != null);
		// the agents of timer profile 1 get the probe's XMPP server with their configuration
		AgentTimerConfiguration objConfig = (AgentTimerConfiguration) ConfigurationPullPopulation.AgentConfigurationDetails.get("ims$$SAPP$$1");
		assertTrue(objConfig.getTimerInfoList().stream().anyMatch(timer -> "XMPP".equals(timer.getStrRootKey())
				&& "Host".equals(timer.getStrTimerName()) && "xmpp.lab".equals(timer.getStrTimerValue())));
	}

	@Test
	void schedulerKeepsEveryPendingUuidAndTheOtherCustomersEntries() throws Exception {
		// two finished downloads of web01 wait for their slave notice, db01 has a pending timer,
		// and another customer's worker left its entries in the shared maps
		update("insert into swinformer (SiteID, SystemID, UUID, FileName, Status, SlaveNotifyStatus) values (3, 7, 'uuid-a', 'setup.msi', 1, 0), (3, 7, 'uuid-b', 'setup.msi', 1, 0)");
		update("insert into agentjobinfo (SiteID, SystemID, TimerID, Status) values (3, 8, 30, 0)");
		// Entries under another customer's key; the pass for ims has to leave them in place.
		JobSchedularEngineWorkerThread.AutomationJobMap.put("acme$$SAPP$$40", "9$$SAPP$${}");
		JobSchedularEngineWorkerThread.MasterAgentDetails.put("acme$$SAPP$$40", "master of acme");
		try {
			runOnce(JobSchedularEngineWorkerThread.class);
			// Job type 25 carries every pending UUID of the system in order, not just one.
			assertEquals(Arrays.asList("uuid-a", "uuid-b"), JobSchedularEngineWorkerThread.PrimaryJobMap.get("ims$$SAPP$$7").get(25));
			// db01's pending timer 30 shows up as a job-type key of its own.
			assertTrue(JobSchedularEngineWorkerThread.PrimaryJobMap.get("ims$$SAPP$$8").containsKey(30));
			// No entry is made for a system ID of -1.
			assertFalse(JobSchedularEngineWorkerThread.PrimaryJobMap.containsKey("ims$$SAPP$$-1"));
			assertTrue(JobSchedularEngineWorkerThread.AutomationJobMap.containsKey("acme$$SAPP$$40"));
			assertTrue(JobSchedularEngineWorkerThread.MasterAgentDetails.containsKey("acme$$SAPP$$40"));
		} finally {
			update("delete from swinformer");
			update("delete from agentjobinfo");
			// The whole map is cleared so later tests start without job types 25 and 30.
			JobSchedularEngineWorkerThread.PrimaryJobMap.clear();
			JobSchedularEngineWorkerThread.AutomationJobMap.remove("acme$$SAPP$$40");
			JobSchedularEngineWorkerThread.MasterAgentDetails.remove("acme$$SAPP$$40");
		}
	}

	@Test
	void schedulerKeepsTheClassInventoryOfEveryProfile() throws Exception {
		// profile 1 asks for two classes, profile 2 for one whose name sorts between them
		update("insert into custominventoryconfigdetails (SiteID, ConfigProfileID, IsRegistry, RootName, KeyName, AttributeName, DisplayName) values"
				+ " (3, 1, 0, 'Win32_BIOS', '', 'Version', 'Version'), (3, 2, 0, 'Win32_OperatingSystem', '', 'Caption', 'Caption'),"
				+ " (3, 1, 0, 'Win32_Printer', '', 'Name', 'Name')");
		try {
			runOnce(JobSchedularEngineWorkerThread.class);
			// Rows are grouped per profile. Profile 1 keeps both its classes, even though profile
			// 2's class name sorts between them.
			assertEquals(2, JobSchedularEngineWorkerThread.MapCustomClassInvListObj.get("ims$$SAPP$$1").size());
			assertEquals(1, JobSchedularEngineWorkerThread.MapCustomClassInvListObj.get("ims$$SAPP$$2").size());
		} finally {
			update("delete from custominventoryconfigdetails");
		}
	}

	@Test
	void scriptJobOfSelectedTasksKeepsItsRetryData() throws Exception {
		// Makes the script job type use selected systems and gives scheduler 12 three retries;
		// both settings are restored in the finally block.
		update("update jobtypemaster set ConsiderSelectedSystemsForJobs = 1 where JobTypeID = 10021");
		update("update jobsmaster set MaxRetryCount = 3 where SchedularID = 12");
		try {
			runOnce(JobSchedularEngineWorkerThread.class);
			String strAutomation = JobSchedularEngineWorkerThread.AutomationJobMap.get("ims$$SAPP$$12");
			// The retry count is carried in the job's JSON as nRetryRemaining.
			assertTrue(strAutomation.contains("cleanup.ps1") && strAutomation.contains("\"nRetryRemaining\":3"), strAutomation);
		} finally {
			update("update jobtypemaster set ConsiderSelectedSystemsForJobs = 0 where JobTypeID = 10021");
			update("update jobsmaster set MaxRetryCount = 0 where SchedularID = 12");
		}
	}

	@Test
	void inventorySchemaIsFilledAgainOnlyWhenItsSettingMoves() throws Exception {
		// Clearing both static maps makes the first run fill the schema as if for the first time.
		JobSchedularEngine.invSchemaStatusMap.clear();
		JobSchedularEngineWorkerThread.LastSchemaPullUpdateTime.clear();
		update("insert into inventoryconfigmaster (ConfigID, ConfigurationName) values (1, 'Desktop')");
		runOnce(JobSchedularEngineWorkerThread.class);
		update("insert into inventoryconfigmaster (ConfigID, ConfigurationName) values (2, 'Server')");
		// The second run finds config 2 in the table, but the setting is unchanged, so it keeps
		// the map from the first run, which holds key 1 only.
		runOnce(JobSchedularEngineWorkerThread.class);
		assertEquals("[1]", JobSchedularEngine.invSchemaStatusMap.get("ims").getInvConfigMasterDetails().keySet().toString());
		// Moving the setting's value is what triggers a refill, so the next run picks up both
		// configs.
		update("update configsettings set SettingValue = '2024-05-03 08:00:00' where SettingKey = 'IS_INVENTORY_SCHEMA_FILLING_REQUIRED'");
		runOnce(JobSchedularEngineWorkerThread.class);
		assertEquals("[1, 2]", JobSchedularEngine.invSchemaStatusMap.get("ims").getInvConfigMasterDetails().keySet().toString());
	}

	@Test
	void registrationAnswersComeFromTheTableAndTheResponseQueue() throws Exception {
		// The worker loads registrations from the table. The answer for guid-5 is handed out once
		// and then removed, so the second lookup returns null.
		runOnce(DiscoveryTopicWorkerThread.class);
		assertEquals(5, new Discovery().CheckOneTimeRegistrationProcess("guid-5", "ims").getnSystemID());
		assertNull(new Discovery().CheckOneTimeRegistrationProcess("guid-5", "ims"));

		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		Thread member = new Thread(new MemberThread());
		try (com.rabbitmq.client.Connection rabbit = factory.newConnection(); Channel channel = rabbit.createChannel()) {
			// the queue as the web service declares it (RabbitConfig), whatever an earlier run left
			channel.queueDelete("AgentDiscoveryResponse");
			// A quorum queue must be durable, non-exclusive and not auto-deleted, hence the true,
			// false, false arguments.
			channel.queueDeclare("AgentDiscoveryResponse", true, false, false, Collections.singletonMap("x-queue-type", "quorum"));
			// A message without the separator fields must be consumed and dropped without blocking
			// the next one.
			channel.basicPublish("", "AgentDiscoveryResponse", null, "a response without its key".getBytes(StandardCharsets.UTF_8));
			// Fields split on $$SAPP$$ are the GUID, the JSON answer, site 3 and customer ims; the
			// entry lands under customer plus GUID, ims$$SAPP$$guid-9.
			channel.basicPublish("", "AgentDiscoveryResponse", null, "guid-9$$SAPP$${\"nSystemID\":9}$$SAPP$$3$$SAPP$$ims".getBytes(StandardCharsets.UTF_8));
			// The consumer starts only after both messages are queued, so it reads them in order.
			member.start();
			await(() -> Discovery.DiscoveryQueue.containsKey("ims$$SAPP$$guid-9"));
			assertEquals(9, new Discovery().CheckOneTimeRegistrationProcess("guid-9", "ims").getnSystemID());
			// the response in another form was taken off the queue and dropped
			assertNull(channel.basicGet("AgentDiscoveryResponse", true));
		} finally {
			// Interrupting ends the consumer thread; the broker connection and channel are already
			// closed by try-with-resources.
			member.interrupt();
		}
	}

	@Test
	void relationShipMapperMakesResourcesWhereTheServerLetsItIn() throws Exception {
		// Profile 5 works for web01 only, so just one resource can be created.
		runOnce(RelationShipMapperWorkerThread.class);
		// both Tomcats got profile 5 (Addm_Mapping) and were tried; only web01's JMX agent answers
		assertEquals("5", value("select ProfileID from addm_application_details where SystemID = 8"));
		// Every application leaves ResourceStatus 0, whether or not its login succeeded.
		assertEquals("0", value("select count(*) from addm_application_details where ResourceStatus = 0"));
		// Exactly one resource exists: system 7, profile 5, status 1.
		assertEquals("7,5,1", value("select concat_ws(',', SystemID, ProfileID, Status) from addm_resource"));
		assertEquals("web01_Tomcat", value("select ResourceName from resourceoperation"));
		// Detail key 12 holds the JMX port read from the application's data.
		assertEquals("21902", value("select Value from resourceoperationdetails where `Key` = '12'"));
		// a profile list as the agent sends it, with a blank after the comma
		update("insert into addm_application_details (DataID, SiteID, SystemID, ApplicationID, ApplicationName, Status, InstallationPath, ProfileID, ResourceStatus)"
				+ " values (3, 3, 7, 40, 'Tomcat', 1, '/opt/tomcat3', '4, 5', 0)");
		// The JMX port that the new application's login uses.
		update("insert into addm_application_details_data (SiteID, SystemID, DataID, KeyName, KeyValue) values (3, 7, 3, 'JMX Port', '21902')");
		runOnce(RelationShipMapperWorkerThread.class);
		// Despite the blank in the list '4, 5', the new resource still ends up under profile 5.
		assertEquals("7,5,1", value("select concat_ws(',', SystemID, ProfileID, Status) from addm_resource where DataID = 3"));
	}

	@Test
	void serverTestLogsInTheWayEachServerKindTakes() {
		// Settings are name$$$$value pairs separated by |; each assertion appends its own
		// password.
		String strTomcat = "Server Hostname/IP Address$$$$127.0.0.1|JMX Port$$$$21902|Username$$$$monitor|Password$$$$";
		assertTrue(ServerTest.test("Tomcat", strTomcat + "jmx-secret"));
		assertFalse(ServerTest.test("Tomcat", strTomcat + "wrong"));
		String strApache = "Server Hostname/IP Address$$$$127.0.0.1|Port$$$$21903|SSL is enabled$$$$0|Authentication is enabled$$$$1|Username$$$$admin|Password$$$$";
		assertTrue(ServerTest.test("Apache", strApache + "pw"));
		assertFalse(ServerTest.test("Apache", strApache + "nope"));
		// MSSQL is checked by reaching the port: the open HTTP port counts as success, while a
		// closed port or an empty one fails.
		assertTrue(ServerTest.test("MSSQL", "Server Hostname/IP Address$$$$127.0.0.1|Port$$$$21903"));
		assertFalse(ServerTest.test("MSSQL", "Server Hostname/IP Address$$$$127.0.0.1|Port$$$$21904"));
		assertFalse(ServerTest.test("MSSQL", "Server Hostname/IP Address$$$$127.0.0.1|Port$$$$"));
	}

	@Test
	void pingedSystemsAreRecordedFromWhereTheLastPassStopped() throws Exception {
		Path props = InstallTree.ROOT.resolve("WebManagement/standalone/deployments/SapphireWS.war/WEB-INF/classes/com/brilador/sims/agent/jobprocessing/IMOOperation.properties");
		// the site the process serves, as the connection reads it once per process
		com.brilador.sims.agent.db.DBConnection.nSiteID = 3;
		Files.deleteIfExists(props);
		new UpdateIMOperationThread().UpdateIMOOperation(db);
		// without the file the pass records nothing; the job keeps its place in it once it exists
		assertEquals("0", value("select count(*) from inventorymasteroperations"));
		Files.createDirectories(props.getParent());
		// An empty file is enough for the pass to start recording.
		Files.write(props, new byte[0]);
		try (Connection conn = new com.brilador.sims.agent.db.DBConnection().getConnection()) {
			update("update pingcollectiondetails set LastResponseTime = '2024-05-04 10:00:00' where SystemID = 7");
			update("update pingcollectiondetails set LastResponseTime = '2024-05-04 11:00:00' where SystemID = 8");
			new UpdateIMOperationThread().UpdateIMOOperation(conn);
			// a ping update and an inventory update per system; the last response time is kept
			assertEquals("4", value("select count(*) from inventorymasteroperations where OperationType in (2, 5)"));
			// Properties files escape colons, so the stored time contains backslashes; the later
			// of the two systems' times is the one kept.
			assertTrue(new String(Files.readAllBytes(props)).contains("LastPingTime=2024-05-04 11\\:00\\:00"));
			update("delete from inventorymasteroperations");
			new UpdateIMOperationThread().UpdateIMOOperation(conn);
			// The third pass starts from the stored time. Only system 8, whose last response
			// equals that time, is recorded again, and system 7's earlier time is skipped.
			assertEquals("8", value("select group_concat(distinct SystemID) from inventorymasteroperations"));
		} finally {
			Files.deleteIfExists(props);
		}
	}

	@Test
	void taskAgentJobsComeFromThePopulatedMaps() throws Exception {
		// the class's first use starts PopulateJobs, which launches the worker for every customer
		GenericAgentTask task = new GenericAgentTask();
		// Worker names are the class name plus customer and site; status 0 in
		// ThreadRunningStatusMap marks a finished pass.
		String strWorker = PopulateJobsWorkerThread.class.getName() + "_ims_3";
		await(() -> Integer.valueOf(0).equals(WorkerThreadLauncher.ThreadRunningStatusMap.get(strWorker)));
		JobCheck check = new JobCheck();
		check.setnSystemID(7);
		check.setStrTaskAgentVersion("7.1.0");
		check.setnTaskAgentType(2);
		check.setStrBackupFolderpath("E:/docs");
		TaskAgentJobDetails jobs = task.GetJobs(check, "ims");
		// Forms come back in job-ID order: 61 first, then 63.
		assertEquals(61, jobs.getVecCustomForm().get(0).getnJobID());
		// both of web01's forms are handed out, not only the last one read
		assertEquals(63, jobs.getVecCustomForm().get(1).getnJobID());
		assertTrue(jobs.getVecCustomForm().get(0).getStrFormData().contains("<Option2>Home</Option2>"));
		assertEquals(Arrays.asList("excel.exe"), jobs.getObjSoftwareMeter().getArrayListMeter());
		assertEquals("2024-05-02 09:30:00", jobs.getObjSoftwareMeter().getStrMeterPolicyTime());
		// The job info check interval comes from the agent's timer configuration.
		assertEquals(240, jobs.getnJobInfoCheckTime());
		// a form handed out once is not handed out again; db01's form has no configuration
		assertTrue(task.GetJobs(check, "ims").getVecCustomForm().isEmpty());
		// db01's form is given status -1 because it has no configuration.
		assertEquals("-1", value("select Status from userformpublishinfo where SystemID = 8"));
		check.setnSystemID(8);
		check.setStrBackupFolderpath("");
		// With an empty backup path, the FTP server details come from the backup job's
		// configuration.
		assertEquals("ftpuser", task.GetJobs(check, "ims").getObjBackupJobData().getVecFTPServerInfo().get(0).getStrftpServerUserName());
		// the next pass records what the agents reported
		runOnce(PopulateJobsWorkerThread.class);
		assertEquals("7.1.0", value("select CurrentRunningVersion from imstaskagentdetails where SystemID = 7"));
		assertEquals("E:/docs", value("select AbsolutePath from backupjobapproval where SystemID = 7"));
		// db01 (8) gets its own user directory, not that of system 18
		update("insert into jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue) values (3, 20, 378, '8|E:/mine;18|F:/other')");
		runOnce(PopulateJobsWorkerThread.class);
		// System 8 has to match whole, not as the tail of 18, so the result is the base path
		// followed by E:/mine and a semicolon.
		assertEquals("D:/dataE:/mine;", task.GetJobs(check, "ims").getObjBackupJobData().getVecFTPServerInfo().get(0).getStrBackupDirectory());
	}

	@Test
	void lateArrivalMetricsAndProactiveAlarmsStartWithPerformance() throws Exception {
		// Loading Performance runs its static initialization, which starts both workers.
		Class.forName(Performance.class.getName());
		// each worker marks its pass done last
		String strAlarms = GenProActiveAlarmWorkerThread.class.getName() + "_ims_3", strLateArrivals = LateArrvMetricsWorkerThread.class.getName() + "_ims_3";
		await(() -> {
			try {
				return value("select count(*) from alertlist where SystemID = 7").equals("1")
						&& "7".equals(value("select TimerValue from agenttimerprofiledetails where TimerID = 45"))
						&& Integer.valueOf(0).equals(WorkerThreadLauncher.ThreadRunningStatusMap.get(strAlarms))
						&& Integer.valueOf(0).equals(WorkerThreadLauncher.ThreadRunningStatusMap.get(strLateArrivals));
			} catch (Exception ex) {
				// A query error while the workers are still writing counts as not yet done, and
				// polling continues.
				return false;
			}
		});
		// db01 sent data just now: no alarm; the retention timer was set back to unsent
		assertEquals("0", value("select count(*) from alertlist where SystemID = 8"));
		// The query reads a single row because only web01 has an alert.
		assertEquals("web01: Agent data arrival failure", value("select AlertMessage from alertlist"));
		assertEquals("0", value("select Status from agenttimerstatus where TimerID = 45"));
		assertEquals("2024-05-01 10:00", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(Performance.getM_LastSummarizedTime().getTime()));
	}

	@Test
	void proactiveAlarmUnderSuppressionWithoutIntervalIsRaisedOnceThenCounted() throws Exception {
		// Zero consecutive count and suppress interval, plus a caption containing a literal $,
		// show that the template keeps the dollar sign.
		update("update thresholddetail set Consecutive = 0, SuppressInterval = 0, ThresholdCaption = 'No agent data ($ per hour)',"
				+ " UnResolved_Template = '$$Hostname$$: $$Threshold Caption$$' where ThresholdID = 50");
		update("delete from alertlist");
		try {
			runOnce(GenProActiveAlarmWorkerThread.class);
			runOnce(GenProActiveAlarmWorkerThread.class);
			// Two passes still give one alert; the second pass only raises its suppress count to
			// 1.
			assertEquals("1|web01: No agent data ($ per hour)|1", value("select concat_ws('|', count(*), max(AlertMessage), max(SupressCount)) from alertlist"));
		} finally {
			// Restores the threshold row for the other alarm tests.
			update("update thresholddetail set Consecutive = 1, ThresholdCaption = 'No agent data', UnResolved_Template = '$$Hostname$$: $$Unique Parameter$$' where ThresholdID = 50");
			update("delete from alertlist");
		}
	}

	@Test
	void thirdPartyPatchScanStopsWhereTheFeedCannotBeReached() throws Exception {
		runOnce(TPPMEngineWorkerThread.class);
		// The scan fails without network access to the package feed, and the job records -1 with
		// its reason.
		assertEquals("-1 TPPM patch scan failed due to chocolatey website is not accessiable.", value("select concat(Status, ' ', StatusDescription) from jobdetails where JobID = 102"));
		// The system's patch summary is marked -1 as well.
		assertEquals("-1", value("select Status from tppm_patch_summary where SystemID = 8"));
	}
}
