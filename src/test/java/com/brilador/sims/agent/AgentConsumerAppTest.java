/*
 * Runs the agent consumer application end to end against a RabbitMQ broker and the install's MySQL
 * database. start builds the install tree and ims database, stores broker settings under
 * PropertyID 2 that point at a TLS forwarder on TLS_PORT relaying to the broker's plain port 5672,
 * deletes old queues, and starts the web-service context before the consumer app so both declare
 * their queues in that order. Each test publishes messages in the separator-joined form that
 * publish and send build, then waits with await until SQL queries return the expected rows, or
 * reads the error queue with nextError. The tests share the static contexts, channel and database
 * and run in @Order sequence. Later tests rely on rows that earlier ones left, such as WKS-ALPHA
 * and system 7.
 */
package com.brilador.sims.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.StringJoiner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.support.ListenerExecutionFailedException;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.brilador.sims.agent.consumerengine.ErrorMessageRetry;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.jobprocessing.JobUtils;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;
import com.brilador.sims.agent.utils.Common;
import com.brilador.sims.agent.utils.RequestData;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;
import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.Polls;
import com.pririnia.rabbit.RabbitConfig;
import com.pririnia.rabbit.RabbitProducer;
import com.pririnia.security.encryption.EncryptionUtil;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import stubs.rabbittls.TlsForwarder;

/**
 * The agent data consumer app started as its main starts it, on the install's settings, reaching
 * RabbitMQ over TLS 1.2 through the forwarder stand-in, after the agent web service's queue
 * declarations; the agents' messages are published to its queues in the form the web service
 * queues them, and the tables are read back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentConsumerAppTest {

	/**
	 * Port the forwarder listens on; it is stored as the port property, so the app connects here
	 * and not to 5672, and test 8 checks the app's connection factory against it.
	 */
	static final int TLS_PORT = 21880;
	/**
	 * Field separator of every queued message; for example publish(q, 7, "x", 3) sends
	 * 7$$SAPP$$x$$SAPP$$3$$SAPP$$1$$SAPP$$ims, giving system id, data, type, site and customer.
	 */
	static final String S = "$$SAPP$$";
	/**
	 * The consumer app started in start; test 10 closes it early so the second app listens alone,
	 * and stop closes it again.
	 */
	static ConfigurableApplicationContext context;
	/**
	 * Context with the web side's producer beans; built before context so its queues are declared
	 * first, and used in test 3 to send through ProducerEngine.
	 */
	static AnnotationConfigApplicationContext web;
	static TlsForwarder tls;
	/**
	 * The tests' own broker connection on the factory defaults, so it reaches the broker directly
	 * rather than through the forwarder.
	 */
	static com.rabbitmq.client.Connection amqp;
	static Channel channel;
	/**
	 * Consumer queue names read before the app starts, so deleteQueues can remove them first; test
	 * 8 compares the listener container count with its length.
	 */
	static String[] queues;
	/**
	 * Folder where the event-log upload in test 2 renames its part file.
	 */
	static Path eventLogDir;

	@BeforeAll
	static void start() throws Exception {
		// Keeps Spring Boot from setting up its own logging system for the apps started below.
		System.setProperty("org.springframework.boot.logging.LoggingSystem", "none");
		InstallTree.setUp();
		// A fresh ims database, filled next from the consumer's SQL fixture in the test resources.
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, Path.of("../../../src/test/resources/agent/consumer/consumer-data.sql").toFile());
		// The broker password is encrypted with EncryptionUtil using the path JobUtils.getAESPath
		// gives for customer ims and site 1, the form in which the password property is stored.
		String password = EncryptionUtil.encrypt(JobUtils.getAESPath("ims", 1), "guest");
		// Broker settings of PropertyID 2: host and TLS_PORT send the app to the forwarder; the
		// other rows set peer checking, clustering, retry attempts, retry intervals and prefetch
		// count.
		InstallTree.mysql("ims", "INSERT INTO itom_property_details (PropertyID, PropertyName, PropertyValue) VALUES (2, 'host', '127.0.0.1'),"
				+ " (2, 'port', '" + TLS_PORT + "'), (2, 'username', 'guest'), (2, 'password', '" + password + "'), (2, 'retryAttempts', '2'),"
				+ " (2, 'IsMQClustered', '0'), (2, 'ClusterAddress', ''), (2, 'verifyPeer', '0'), (2, 'initialRetryInterval', '300'),"
				+ " (2, 'maxIntervalBetweenRetries', '600'), (2, 'preFetchCount', '10')", null);
		tls = TlsForwarder.start(TLS_PORT, "127.0.0.1:5672", Files.createTempDirectory("rabbit-tls").resolve("server.p12"));
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		amqp = factory.newConnection();
		channel = amqp.createChannel();
		// Read from the consumer config's settings file before anything declares the queues; test
		// 11 shows this read throws when that file is absent.
		queues = new AgentConsumerConfig().getQueueNames();
		deleteQueues();
		eventLogDir = InstallTree.ROOT.resolve("ConsoleManagement/Loganalyzer/ConsoleManagement/AgentLogMon/EventLog/EventLogFiles");
		// Created now so test 2 can write a part file into it before the upload message arrives.
		Files.createDirectories(eventLogDir);
		// the web service declares its queues first; the consumer app then declares them and the error queue
		web = new AnnotationConfigApplicationContext(RabbitConfig.class, RabbitProducer.class, ProducerEngine.class);
		// Runs the app as its main would, on the settings inserted above; run returns only after
		// the context is refreshed, so the listeners are set up before the first test publishes.
		context = SpringApplication.run(AgentWSApplication.class);
	}

	@AfterAll
	static void stop() throws Exception {
		// Closes the consumers before their queues are deleted, and the tests' connection only
		// after the deletions that use its channel; the forwarder is closed last.
		context.close();
		web.close();
		deleteQueues();
		amqp.close();
		tls.close();
	}

	/** The queues of both sides, deleted: one declared before with other arguments would refuse their declarations. */
	static void deleteQueues() throws Exception {
		// The consumer side's queues, from the names read in start.
		for (String queue : queues) {
			channel.queueDelete(queue);
		}
		// The web side's names come from a new RabbitConfig rather than the bean in web, which
		// does not yet exist on the first call.
		for (String queue : new RabbitConfig().getQueueNames()) {
			channel.queueDelete(queue);
		}
	}

	/** Queues a message as the web service does: system id first, site and customer last. */
	static void publish(String queue, int nSystemID, String data, int nType) throws Exception {
		// Adds the type, then site 1 and customer ims; tests that need another site, customer or
		// an extra field call send directly.
		send(queue, nSystemID + S + data + S + nType + S + "1" + S + "ims");
	}

	static void send(String queue, String message) throws Exception {
		// Publishes on the default exchange, whose routing key is the queue name, as UTF-8
		// text/plain with no headers.
		channel.basicPublish("", queue, new AMQP.BasicProperties.Builder().contentType("text/plain").build(), message.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Joins columns with commas and rows with semicolons, and String.valueOf writes SQL NULL as
	 * null: rows (401,3,NULL) and (402,1,'Script ran') give 401,3,null;402,1,Script ran. An empty
	 * result gives an empty string.
	 */
	static String query(String sql) throws Exception {
		try (Connection conn = InstallTree.connect("ims"); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			StringJoiner rows = new StringJoiner(";");
			while (rs.next()) {
				StringJoiner row = new StringJoiner(",");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(String.valueOf(rs.getString(i)));
				}
				rows.add(row.toString());
			}
			return rows.toString();
		}
	}

	/** Waits until the query gives the expected rows. */
	static void await(String expected, String sql) throws Exception {
		// Hands Polls.await the expected text, a supplier that reruns the query, and the SQL as
		// the label; needed because the consumers write after publish has already returned.
		Polls.await(expected, () -> query(sql), sql);
	}

	/** The next message moved to the error queue, with the queue it failed on. */
	static String nextError() throws Exception {
		// The error queue's name comes from Common, the same source the app uses.
		return next(Common.getInstance().getErrorResponseTopicName());
	}

	static String next(String queue) throws Exception {
		GetResponse response = null;
		// Polls with auto-acknowledging basicGet up to 100 times, 200 ms apart, about 20 seconds;
		// the assignment in the condition keeps the first message found.
		for (int i = 0; i < 100 && (response = channel.basicGet(queue, true)) == null; i++) {
			Thread.sleep(200);
		}
		assertNotNull(response, "nothing in " + queue);
		// Prefixes the body with the QueueName header the message carried; test 9 expects null
		// there for its copies.
		return response.getProps().getHeaders().get("QueueName") + " " + new String(response.getBody(), StandardCharsets.UTF_8);
	}

	/**
	 * Discovery JSON for one host; name fills host, original host and system name, and nSystemID
	 * is 0 for the new agents and 50 for the host inserted as managed.
	 */
	static String host(int nSystemID, String name, String ip) {
		return "{\"strHostName\":\"" + name + "\",\"strOriginalHostName\":\"" + name + "\",\"strSystemName\":\"" + name + "\",\"strIPAddress\":\"" + ip
				+ "\",\"strDomainName\":\"corp.local\",\"strBiosSerialNo\":\"SN-" + name + "\",\"strOsName\":\"Microsoft Windows 10 Pro\",\"strVersion\":\"6.2\","
				+ "\"strManufacturer\":\"Dell Inc.\",\"strModel\":\"OptiPlex 7070\",\"nSystemID\":" + nSystemID + ",\"nCollectionType\":1,\"ipAddressVec\":[\"" + ip
				+ "\"],\"macIDVec\":[\"00:11:22:33:44:55\"]}";
	}

	@Test
	@Order(1)
	void discoveryRegistersNewAgentsBehindTheLicenceAndUpdatesManagedOnes() throws Exception {
		String discovery = Common.getInstance().GetDiscoveryTopicName();
		// Sent raw with no type field: system 0, the host JSON with the agent's UUID appended
		// behind its marker, then site 1 and customer ims.
		send(discovery, "0" + S + host(0, "WKS-ALPHA", "10.0.0.21") + "$$UUID$$guid-alpha" + S + "1" + S + "ims");
		// The same form with a probe id placed before the UUID.
		send(discovery, "0" + S + host(0, "SRV-BETA", "10.0.0.31") + "$$PROBEID$$1$$UUID$$guid-beta" + S + "1" + S + "ims");
		// Both agents end up in agent_data_details, keyed by the UUID each message carried.
		await("guid-alpha;guid-beta", "select RefGUID from agent_data_details order by RefGUID");
		// no licence ships: a new node is registered but not managed (-2, collection incomplete)
		assertEquals("WKS-ALPHA,10.0.0.21,-2", query("select hostname, IPAddress, ManageNode from inventorymaster where hostname = 'WKS-ALPHA'"));
		// The app assigns the new SystemID, so it is read back rather than assumed, and test 8
		// reads it again.
		String id = query("select SystemID from inventorymaster where hostname = 'WKS-ALPHA'");
		// The new system is mapped to DCID 1 in site 1.
		assertEquals("1," + id + ",1", query("select DCID, SystemID, SiteID from dcsystemmapping where SystemID = " + id));
		// the timers a new agent gets: not the connectivity ones nor CONFIGURATION_TYPE
		assertEquals("1,2,4,21,30,44,45", query("select group_concat(TimerID order by TimerID) from agenttimerstatus where SystemID = " + id));
		// The master agent linked to the new system through mappedagents holds the agent's own
		// address.
		assertEquals("10.0.0.21", query("select ma.IPAddress from masteragent ma join mappedagents m on m.MasterAgentID = ma.MasterAgentID where m.SystemID = " + id));
		// a managed node is updated in place
		InstallTree.mysql("ims", "INSERT INTO inventorymaster (SystemID, SiteID, hostname, ManageNode, IPAddress) VALUES (50, 1, 'WKS-OLD', 1, '10.0.0.9')", null);
		send(discovery, "0" + S + host(50, "WKS-NEW", "10.0.0.50") + "$$UUID$$guid-50" + S + "1" + S + "ims");
		await("10.0.0.50,WKS-NEW,1", "select IPAddress, OriginalHostName, ManageNode from inventorymaster where SystemID = 50");
		// the agent's new location is kept where no asset tag is stored
		InstallTree.mysql("ims", "UPDATE imsagentdetails SET LogicalGroup = 'Lab', AgentAssetTag = '' WHERE SystemID = 50", null);
		// Inserts strLocation and an empty strAgentAssetTag at the top level by rewriting the
		// closing ]} after macIDVec.
		send(discovery, "0" + S + host(50, "WKS-NEW", "10.0.0.50").replace("]}", "],\"strLocation\":\"Office\",\"strAgentAssetTag\":\"\"}") + "$$UUID$$guid-50" + S + "1" + S + "ims");
		await("Office", "select LogicalGroup from imsagentdetails where SystemID = 50");
		// Text that is not JSON is not dropped: the error queue gets it unchanged, labelled with
		// the discovery queue it failed on.
		send(discovery, "0" + S + "{not json$$UUID$$g" + S + "1" + S + "ims");
		assertEquals(discovery + " 0" + S + "{not json$$UUID$$g" + S + "1" + S + "ims", nextError());
	}

	@Test
	@Order(2)
	void inventoryUploadsLandInTheirTablesAndInTheCustomersDatabase() throws Exception {
		String inventory = Common.getInstance().GetInventoryTopicName();
		// System 7 is inserted as managed so its inventory is stored; later tests reuse it.
		InstallTree.mysql("ims", "INSERT INTO inventorymaster (SystemID, SiteID, hostname, ManageNode) VALUES (7, 1, 'WKS-7', 1)", null);
		// Type 2 table upload: key/value pairs here fill one computersystem row.
		publish(inventory, 7, "{\"nTableID\":1,\"nSystemID\":7,\"strTableName\":\"computersystem\",\"data\":[{\"key\":\"Manufacturer\",\"value\":\"Dell\"},"
				+ "{\"key\":\"Model\",\"value\":\"XPS\"},{\"key\":\"UserName\",\"value\":\"alice\"}]}", 2);
		// Two entries for the same key CPU0: the first writes NumberOfCores 8 and the second
		// changes it to 4, the value the join below must return.
		publish(inventory, 7, "{\"nSystemID\":7,\"strTableName\":\"processor\",\"data\":[{\"nInvUpload\":2,\"KeyColumn\":[\"DeviceID\"],\"KeyValue\":[\"CPU0\"],"
				+ "\"Columns\":[\"DeviceID\",\"NumberOfCores\"],\"Values\":[\"CPU0\",\"8\"]},{\"nInvUpload\":1,\"KeyColumn\":[\"DeviceID\"],\"KeyValue\":[\"CPU0\"],"
				+ "\"Columns\":[\"NumberOfCores\"],\"Values\":[\"4\"]}]}", 2);
		await("Dell,XPS,alice,4", "select cs.Manufacturer, cs.Model, cs.UserName, p.NumberOfCores from computersystem cs join processor p on p.SystemID = cs.SystemID where cs.SystemID = 7");
		// a second software list records what came and what went
		String apps = "[{\"strdisplay\":\"7-Zip\",\"strVersion\":\"19.00\",\"strVendor\":\"Igor Pavlov\"},{\"strdisplay\":\"Notepad++\",\"strVersion\":\"8.6\"}]";
		// Type 15 is the installed software list, joined to softwaremaster by site and code.
		publish(inventory, 7, apps, 15);
		await("7-Zip,Notepad++", "select group_concat(s.Description order by s.Description) from installedapps i join softwaremaster s on s.SiteID = i.SiteID and s.Code = i.Code where i.SystemID = 7");
		// a vendor sent without a publisher is the one stored
		assertEquals("Igor Pavlov", query("select i.Vendor from installedapps i join softwaremaster s on s.SiteID = i.SiteID and s.Code = i.Code where i.SystemID = 7 and s.Description = '7-Zip'"));
		// Swapping Notepad++ for VLC drops one app and adds one.
		publish(inventory, 7, apps.replace("Notepad++", "VLC"), 15);
		await("7-Zip,VLC", "select group_concat(s.Description order by s.Description) from installedapps i join softwaremaster s on s.SiteID = i.SiteID and s.Code = i.Code where i.SystemID = 7");
		// changelog records AlertType 0 for the app that went and 1 for the one that came.
		assertEquals("0,Notepad++;1,VLC", query("select c.AlertType, d.ParamValue from changelog c join changelog_details d on d.ChangelogID = c.ChangeLogID where c.SystemID = 7 order by d.ParamValue"));
		// a field the agent sends as null does not lose the list
		publish(inventory, 7, apps.replace("Notepad++", "VLC").replace("]", ",{\"strdisplay\":\"Git\",\"strVersion\":\"2.44\",\"strVendor\":null}]"), 15);
		await("7-Zip,Git,VLC", "select group_concat(s.Description order by s.Description) from installedapps i join softwaremaster s on s.SiteID = i.SiteID and s.Code = i.Code where i.SystemID = 7");
		// Type 18 sends antivirus details as key/value pairs plus the services; the master row
		// gets AVID 1 with the scan flag, version and product name.
		publish(inventory, 7, "{\"vecAVDetails\":[{\"key\":\"DisplayName\",\"value\":\"Defender\"},{\"key\":\"Version\",\"value\":\"4.18\"},"
				+ "{\"key\":\"AccessScanningEnable\",\"value\":\"true\"}],\"vecAVServices\":[{\"strServiceName\":\"WinDefend\",\"strServiceStatus\":\"Running\"}]}", 18);
		await("1,true,4.18,Defender", "select AVID, ScanEnabled, Version, ProductName from antivirusdatamaster where SystemID = 7");
		// each value goes to its own column, whatever order the agent lists them in
		publish(inventory, 7, "{\"vecAVDetails\":[{\"key\":\"Version\",\"value\":\"4.19\"},{\"key\":\"DisplayName\",\"value\":\"Defender\"}],"
				+ "\"vecAVServices\":[{\"strServiceName\":\"WinDefend\",\"strServiceStatus\":\"Running\"}]}", 18);
		// Column 1 holds DisplayName and column 2 holds Version, though Version is listed first
		// here.
		await("1=Defender;2=4.19", "select concat(AntiVirusColumnID, '=', Data) from antivirusdatadetails where SystemID = 7 order by AntiVirusColumnID");
		// Type 39 policy result: of rules 11 and 12 one succeeded, so TotalRules is 2 and
		// PassedRules is 1.
		publish(inventory, 7, "{\"strPolicyName\":\"Password policy\",\"resultList\":[{\"nPCID\":11,\"nCollectorId\":1,\"nIsSuccess\":1},{\"nPCID\":12,\"nCollectorId\":1,\"nIsSuccess\":0}]}", 39);
		await("1,1,2,1", "select PolicyID, CollectionStatus, TotalRules, PassedRules from policystatus where SystemID = 7");
		// an uploaded event log part is renamed to its csv
		Files.writeString(eventLogDir.resolve("WKS-7_1.part.csv"), "a,b\n");
		// Type 21 names the uploaded file inside the event-log folder.
		publish(inventory, 7, "{\"nSystemID\":7,\"strFileName\":\"WKS-7_1.part.csv\"}", 21);
		// Waits up to about 20 seconds for the part file to go; readString then throws if the csv
		// never appeared.
		for (int i = 0; i < 100 && Files.exists(eventLogDir.resolve("WKS-7_1.part.csv")); i++) {
			Thread.sleep(200);
		}
		assertEquals("a,b\n", Files.readString(eventLogDir.resolve("WKS-7_1.csv")));
		// another customer's message goes to that customer's database
		InstallTree.freshDatabase("acme");
		// Registers customer acme with its database on the same server and port and an empty
		// DBPWD, so the app can open that database.
		InstallTree.mysql("ims", "INSERT INTO customermaster (CustomerName, AliasName, DBName, DBIPAddress, DBPort, DBPWD, CustomerStatus) VALUES"
				+ " ('Acme', 'acme', 'acme', '127.0.0.1', '" + InstallTree.databasePort() + "', '', 0)", null);
		// Sent raw so that site 4 and customer acme replace the site and customer publish always
		// uses; the row lands in acme.computersystem with SiteID 4.
		send(inventory, "9" + S + "{\"nSystemID\":9,\"strTableName\":\"computersystem\",\"data\":[{\"key\":\"Model\",\"value\":\"T14\"}]}" + S + "2" + S + "4" + S + "acme");
		await("4,9,T14", "select SiteID, SystemID, Model from acme.computersystem");
	}

	@Test
	@Order(3)
	void jobResultsOfTheAgentsUpdateTheirJobsAndDownloads() throws Exception {
		String automation = Common.getInstance().getAutomationDataTopicName();
		// Jobs 401 and 402 share scheduler 40 at status 3 and job 501 has scheduler 50; download
		// u-1 is in progress for master agent 3, mapped to system 7, and timers 2 and 21 start at
		// status 0.
		InstallTree.mysql("ims", "INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, Status) VALUES (401, 1, 40, 7, 3), (402, 1, 40, 7, 3), (501, 1, 50, 7, 2);"
				+ " INSERT INTO swinformer (SiteID, SystemID, MasterAgentID, UUID, FileName, Status, InProgress) VALUES (1, 7, 3, 'u-1', '7z.msi', 2, 1);"
				+ " INSERT INTO mappedagents (SiteID, MasterAgentID, SystemID) VALUES (1, 3, 7);"
				+ " INSERT INTO agenttimerstatus (SiteID, ProfileID, TimerID, SystemID, Status) VALUES (1, 1, 2, 7, 0), (1, 1, 21, 7, 0)", null);
		// the job of the schedule the agent ran is the original job it names
		publish(automation, 7, "{\"nJobID\":40,\"nJobStatus\":1,\"strErrorDescription\":\"Script ran\",\"nOrginalJobID\":402}", 5);
		// Type 50 with status 3 marks job 501 as started and writes the description the await
		// expects.
		publish(automation, 7, "{\"nJobID\":501,\"nJobStatus\":3}", 50);
		await("401,3,null;402,1,Script ran;501,3,Job processing started.", "select JobID, Status, StatusDescription from jobdetails where SystemID = 7 order by JobID");
		// Type 46 records the failure with its description and error lookup id.
		publish(automation, 7, "{\"nJobID\":501,\"nJobStatus\":-1,\"strErrorDescription\":\"Exit code 2\",\"nErrorLookupID\":7}", 46);
		await("-1,Exit code 2,7", "select Status, StatusDescription, ErrorLookupID from jobdetails where JobID = 501");
		// This form has an extra field: the correlation id corr-1 after type 24, before site and
		// customer; it is stored as the new row's UUID with site 1.
		send(automation, "7" + S + "{\"nMasterAgentID\":3,\"nSystemID\":7,\"strFileName\":\"npp.exe\",\"nStatus\":2,\"strUUID\":\"\"}" + S + "24" + S + "corr-1" + S + "1" + S + "ims");
		// Type 26 on UUID u-1 sets its status to 1 and ends its in-progress flag, as the await
		// shows.
		publish(automation, 7, "{\"strUUID\":\"u-1\",\"nMasterAgentID\":3,\"nStatus\":1,\"nRetryCount\":0}", 26);
		await("7z.msi,1,0;npp.exe,0,0", "select FileName, Status, InProgress from swinformer where SystemID = 7 order by FileName");
		assertEquals("1,corr-1", query("select SiteID, UUID from swinformer where FileName = 'npp.exe'"));
		// the next report of a download by an agent of site 5 updates the row of site 5
		String vlc = "{\"nMasterAgentID\":4,\"nSystemID\":12,\"strFileName\":\"vlc.exe\",\"nStatus\":%d,\"strUUID\":\"\"}";
		// The same corr-2 is sent with status 0 and then 2; group_concat would list two rows if
		// the second report had inserted another.
		send(automation, "12" + S + String.format(vlc, 0) + S + "24" + S + "corr-2" + S + "5" + S + "ims");
		await("5,0", "select group_concat(concat_ws(',', SiteID, Status)) from swinformer where UUID = 'corr-2'");
		send(automation, "12" + S + String.format(vlc, 2) + S + "24" + S + "corr-2" + S + "5" + S + "ims");
		await("5,2", "select group_concat(concat_ws(',', SiteID, Status)) from swinformer where UUID = 'corr-2'");
		// Type 51 writes the master connectivity of system 7 to mappedagents.
		publish(automation, 7, "{\"nMasterConnectivityStatus\":-1,\"strErrorDescription\":\"unreachable\"}", 51);
		// Type 54 reports timers 2 and 21 under profile 1, and both rows reach status 1.
		publish(automation, 7, "{\"nProfileID\":1,\"timerInfoList\":[{\"nTimerID\":2,\"strTimerValue\":\"300\"},{\"nTimerID\":21,\"strTimerValue\":\"3\"}]}", 54);
		await("-1", "select MasterConnectivity from mappedagents where SystemID = 7");
		await("1;1", "select Status from agenttimerstatus where SystemID = 7 order by TimerID");
		// an agent restart puts the open jobs back
		publish(automation, 7, "restart", 29);
		// Job 401, still open at status 3, returns to 0; 402, completed, and 501, failed, keep
		// their statuses.
		await("401,0;402,1;501,-1", "select JobID, Status from jobdetails where SystemID = 7 order by JobID");
		// an agent whose own database was rebuilt gets all its configuration jobs again
		InstallTree.mysql("ims", "INSERT INTO agentjobinfo (SiteID, SystemID, TimerID, Status) VALUES (1, 7, 2, 1), (1, 7, 21, 1)", null);
		// Type 47 with an empty object resets both agentjobinfo rows to 0.
		publish(automation, 7, "{}", 47);
		await("0;0", "select Status from agentjobinfo where SystemID = 7 order by TimerID");
		// an automation status the web service takes from an agent of odd system id, and one of even
		InstallTree.mysql("ims", "INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, Status) VALUES (403, 1, 41, 7, 3), (404, 1, 41, 8, 3)", null);
		for (int id : new int[] { 7, 8 }) {
			RequestData upload = new RequestData();
			upload.setnType(5);
			upload.setnSystemID(id);
			upload.setStrData("{\"nJobID\":41,\"nJobStatus\":1,\"strErrorDescription\":\"Script ran\"}");
			// Calls the web side's DistributeData directly with type 5, so the message goes out on
			// the queue the web service picks for that system id.
			web.getBean(ProducerEngine.class).DistributeData(upload);
		}
		await("403,1,Script ran;404,1,Script ran", "select JobID, Status, StatusDescription from jobdetails where JobID in (403, 404) order by JobID");
		// a status by JobID (system -1) ends that job's schedule, not that of the job whose scheduler has that number
		InstallTree.mysql("ims", "INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, Status) VALUES (701, 1, 70, 9, 3), (702, 1, 701, 9, 3);"
				+ " INSERT INTO probescheduledetail (ProbeID, TaskTypeID, ProbeSchedulerID, SiteID) VALUES (1, 3, 701, 1), (1, 3, 702, 1)", null);
		// System -1 makes nJobID a job id: job 701 takes the status and probe schedule 701 is
		// deleted, leaving 702.
		publish(automation, -1, "{\"nJobID\":701,\"nJobStatus\":1,\"strErrorDescription\":\"Script ran\"}", 5);
		await("702", "select group_concat(ProbeSchedulerID) from probescheduledetail where ProbeSchedulerID in (701, 702)");
		assertEquals("1,Script ran", query("select Status, StatusDescription from jobdetails where JobID = 701"));
	}

	@Test
	@Order(4)
	void performanceAndPingsBecomeDataPoints() throws Exception {
		// Pollers 4, 22 and 1 for system 7 with their parameters; FreeSpace and Size both belong
		// to class C:, and a ping row exists for the availability check.
		InstallTree.mysql("ims", "INSERT INTO perf_poller (SiteID, SystemID, PollerID) VALUES (1, 7, 4), (1, 7, 22), (1, 7, 1);"
				+ " INSERT INTO pollerdetail (PollerID, SiteID, ParamID, Parameter) VALUES (4, 1, 10, 'CPUUsage'), (22, 1, 90, 'SysUpTime'), (1, 1, 2, 'FreeSpace'), (1, 1, 3, 'Size');"
				+ " INSERT INTO performanceattributeschema (ParamID, PollerID, UniqueID, ClassName) VALUES (10, 4, 0, 'Processor'), (90, 22, 0, 'System'), (2, 1, 0, 'C:'), (3, 1, 0, 'C:');"
				+ " INSERT INTO pingcollectiondetails (SiteID, SystemID) VALUES (1, 7)", null);
		String performance = Common.getInstance().GetPerformanceDataTopicName();
		// Type 3 performance data: TimePeriod gives the sample time and each other key names a
		// counter listed in pollerdetail.
		publish(performance, 7, "{\"nSystemID\":7,\"nPollerID\":4,\"data\":[{\"key\":\"TimePeriod\",\"value\":\"2026-01-02 10:00:00\"},{\"key\":\"CPUUsage\",\"value\":\"37.5\"}]}", 3);
		// Poller 22 sends UTC_TimePeriod and SysUpTime; the next await shows it adds no
		// coredatapoints row, and its value is found later in sysuptimecoredata.
		publish(performance, 7, "{\"nSystemID\":7,\"nPollerID\":22,\"data\":[{\"key\":\"UTC_TimePeriod\",\"value\":\"2026-01-02 09:00:00\"},{\"key\":\"SysUpTime\",\"value\":\"86400\"}]}", 3);
		await("Processor,37.5,2026-01-02 10:00:00", "select dm.UniqueParameter, cd.Data, cd.TimePeriod from coredatapoints cd join datamaster dm on dm.DataID = cd.DataID where dm.MonitoringID = 7");
		// disk free and size give the used space; data older than the last summary are also queued as late arrivals
		publish(performance, 7, "{\"nSystemID\":7,\"nPollerID\":1,\"data\":[{\"key\":\"TimePeriod\",\"value\":\"2026-01-02 10:00:00\"},{\"key\":\"FreeSpace\",\"value\":\"40\"},{\"key\":\"Size\",\"value\":\"100\"}]}", 3);
		// Size 100 less FreeSpace 40 gives the 60.0 stored under ParamID 848.
		await("60.0", "select cd.Data from coredatapoints cd join datamaster dm on dm.DataID = cd.DataID where dm.ParamID = 848 and dm.MonitoringID = 7");
		// Counts flagged late arrivals across all systems, so earlier rows in that table would
		// change the count.
		assertEquals("4", query("select count(*) from latearrv_coredatapoints where IsSummExpired = 1"));
		await("86400.0", "select s.Data from sysuptimecoredata s join datamaster dm on dm.DataID = s.DataID where dm.MonitoringID = 7");
		// a ping goes to the writer thread of its system (7 % 2 = 1)
		send(Common.getInstance().getPingUpdateTopicName() + "_1", "7" + S + S + "42" + S + "2026-01-02 10:05:00" + S + "1" + S + "ims");
		await("2026-01-02 10:05:00", "select LastResponseTime from pingcollectiondetails where SystemID = 7");
		// The response also writes an availability of 100.0 under ParamID 84.
		assertEquals("System Availability,100.0", query("select dm.UniqueParameter, cd.Data from coredatapoints cd join datamaster dm on dm.DataID = cd.DataID where dm.ParamID = 84 and dm.MonitoringID = 7"));
		// a counter the poller does not know is skipped, not stored as the one before it
		publish(performance, 7, "{\"nSystemID\":7,\"nPollerID\":4,\"data\":[{\"key\":\"TimePeriod\",\"value\":\"2026-01-02 11:00:00\"},{\"key\":\"CPUUsage\",\"value\":\"40\"},"
				+ "{\"key\":\"Handles\",\"value\":\"999\"}]}", 3);
		// Only 40 may appear for ParamID 10 at 11:00; Handles has no pollerdetail row, so a second
		// value there would mean it was stored as CPUUsage.
		await("40", "select group_concat(cd.Data) from coredatapoints cd join datamaster dm on dm.DataID = cd.DataID where dm.ParamID = 10 and cd.TimePeriod = '2026-01-02 11:00:00'");
	}

	@Test
	@Order(5)
	void statusUpdatesOfTheJobsTheAgentsTook() throws Exception {
		// Job-status messages carry a job name instead of a numeric type.
		String status = Common.getInstance().GetAgentJobStatusConsumer();
		InstallTree.mysql("ims", "INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, Status) VALUES (601, 1, 60, 8, 0);"
				+ " INSERT INTO agent_xmpp_ackdetail (SiteID, SystemID, Value, Status) VALUES (1, 8, 3, 1);"
				+ " INSERT INTO inventoryschedulerdatatable (SiteID, SystemID, InventoryType) VALUES (1, 8, 1)", null);
		// The job name takes the data position, then scheduler 60 and job 601 joined by their own
		// marker, then site and customer.
		send(status, "8" + S + "PERFORM_AUTOMATION_JOB" + S + "60$$SAPP_AUTOMATION_JOBS$$601" + S + "1" + S + "ims");
		// A hardware inventory start carries a single space as its payload.
		send(status, "8" + S + "PERFORM_HW_INVENTORY" + S + " " + S + "1" + S + "ims");
		await("3,Job processing started.", "select Status, StatusDescription from jobdetails where JobID = 601");
		// The acknowledgement row of system 8 drops from 1 to 0.
		await("0", "select Status from agent_xmpp_ackdetail where SystemID = 8");
		await("1,Job processing started.", "select InProgress, ErrorDescription from inventoryschedulerdatatable where SystemID = 8");
		// the inventory the agent then completes frees its schedule row
		publish(Common.getInstance().GetInventoryTopicName(), 8, "{\"nInventoryType\":0,\"strInventoryType\":\"1\",\"nCollStatus\":1,\"strErrorDescription\":\"\"}", 14);
		await("0,1", "select InProgress, DataCollectionStatus from inventoryschedulerdatatable where SystemID = 8");
		send(status, "8" + S + "NO_SUCH_JOB" + S + " " + S + "1" + S + "ims");
		// An unknown job name goes to the error queue; endsWith skips the queue-name prefix in
		// front.
		assertTrue(nextError().endsWith("8" + S + "NO_SUCH_JOB" + S + " " + S + "1" + S + "ims"));
	}

	@Test
	@Order(6)
	void patchScansAndPatchJobResults() throws Exception {
		String patch = Common.getInstance().getPatchMgmtDataTopicName();
		InstallTree.mysql("ims", "INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, Status) VALUES (901, 1, 90, 7, 3);"
				+ " INSERT INTO patch_summary (SiteID, SystemID) VALUES (1, 7)", null);
		// One patch entry: %1$s numbers the KB, update id, title and URL, and %2$s sets
		// strInstalled, so format(kb, "501", "0") gives KB501, not installed.
		String kb = "{\"strKbArticleID\":\"KB%1$s\",\"strUpdateID\":\"upd-%1$s\",\"strTitle\":\"Update %1$s\",\"strInstalled\":\"%2$s\",\"strDatePosted\":\"45000\","
				+ "\"strDownloadURL\":[\"http://127.0.0.1/KB%1$s.msu\"]}";
		// Type 28 scan report: KB501, not installed, gets one patch_scan row and KB502, installed,
		// gets none, as the counts show.
		publish(patch, 7, "[" + String.format(kb, "501", "0") + "," + String.format(kb, "502", "1") + "]", 28);
		await("KB501,0,1;KB502,1,0", "select pd.KBArticleID, pr.Installed, count(ps.PatchID) from patch_report pr join patch_details pd on pd.PatchID = pr.PatchID"
				+ " left join patch_scan ps on ps.PatchID = pr.PatchID where pr.SystemID = 7 group by pd.KBArticleID, pr.Installed");
		// Type 25 with job type 10027 writes the scan result to patch_summary and the job status
		// to job 901.
		publish(patch, 7, "{\"nJobStatus\":1,\"statusDesc\":\"Scan completed\",\"nJobID\":901,\"nJobTypeID\":10027}", 25);
		await("1,Scan completed", "select Status, ScanResult from patch_summary where SystemID = 7");
		assertEquals("1,Scan completed", query("select Status, StatusDescription from jobdetails where JobID = 901"));
		// a scan failing with no retry left in its profile stamps LastScanned, not the start time
		InstallTree.mysql("ims", "INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES (1, 9, 73, '0');"
				+ " UPDATE patch_summary SET ProfileID = 9, LastScanned = NULL WHERE SystemID = 7", null);
		publish(patch, 7, "{\"nJobStatus\":-1,\"statusDesc\":\"Scan failed\",\"nJobID\":901,\"nJobTypeID\":10027}", 25);
		await("-1,Scan failed,null,1", "select Status, ScanResult, InitiatedTime, LastScanned is not null from patch_summary where SystemID = 7");
		// two scans of a system of site 5 leave one set of rows, under site 5, as the second left them
		for (String installed : new String[] { "0", "1" }) {
			// System 12 of site 5 reports KB601 first missing, then installed; KB602 is installed
			// both times.
			send(patch, "12" + S + "[" + String.format(kb, "601", installed) + "," + String.format(kb, "602", "1") + "]" + S + "28" + S + "5" + S + "ims");
		}
		String site5 = "select pd.KBArticleID, pd.SiteID, pr.SiteID, pr.Installed, count(ps.PatchID) from patch_details pd left join patch_report pr on pr.PatchID = pd.PatchID"
				+ " left join patch_scan ps on ps.PatchID = pd.PatchID and ps.SiteID = 5 where pd.KBArticleID in ('KB601', 'KB602') group by pd.PatchID, pr.SiteID, pr.Installed order by pd.KBArticleID";
		// One row per KB, all under site 5, with the second scan's Installed 1 and no patch_scan
		// row.
		await("KB601,5,5,1,0;KB602,5,5,1,0", site5);
		// patch_scan lists only the missing patches, known ones as well as new ones
		send(patch, "12" + S + "[" + String.format(kb, "601", "0") + "," + String.format(kb, "602", "1") + "]" + S + "28" + S + "5" + S + "ims");
		// A third report with KB601 missing again gives it one patch_scan row, while KB602 stays
		// without one.
		await("KB601,5,5,0,1;KB602,5,5,1,0", site5);
		// a Linux scan that failed and sent no patch list is recorded as failed
		InstallTree.mysql("ims", "INSERT INTO pm_mappedostype (SiteID, SystemID, OSID) VALUES (1, 7, 1); INSERT INTO pm_scansummary (SiteID, SystemID) VALUES (1, 7)", null);
		// Type 45 carries only the job type, the failure flag and the start time.
		publish(patch, 7, "[{\"nJobTypeID\":10064,\"nIsScanSuccess\":-1,\"strInitiatedTime\":\"2026-01-02 10:00:00\"}]", 45);
		await("-1,Patch Scan Job Failed", "select ScanResult, ScanStatus from pm_scansummary where SystemID = 7");
	}

	@Test
	@Order(7)
	void taskAgentResults() throws Exception {
		// Task config 5 names the USB rule, job 801 is open under scheduler 80, and backupsummary
		// has a row to update.
		InstallTree.mysql("ims", "INSERT INTO agenttaskconfigmaster (TaskConfigID, SiteID, TaskID, TaskName) VALUES (5, 1, 1, 'Block USB storage');"
				+ " INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, Status) VALUES (801, 1, 80, 7, 3);"
				+ " INSERT INTO backupsummary (SiteID, SystemID) VALUES (1, 7)", null);
		String task = Common.getInstance().getGenericAgentTaskStatusTopicName();
		// Taskconfigid in vecGenericDetails links the item to rule 5; Model and Description
		// describe the device.
		String usb = "{\"nSystemID\":7,\"vecGenericTaskStatus\":[{\"nTaskID\":1,\"nTaskConfigID\":5,\"nSystemID\":7,\"strStatus\":\"1\",\"strStatusDesc\":\"Blocked\","
				+ "\"vecGenericDetails\":[{\"strKey\":\"Taskconfigid\",\"strValue\":\"5\"},{\"strKey\":\"Model\",\"strValue\":\"Cruzer\"},{\"strKey\":\"Description\",\"strValue\":\"Ejected\"},{\"strKey\":\"EjectedTime\",\"strValue\":\"2026/01/02 10:00:00\"}]}]}";
		// The task queue nests the data: a JSON object with nType and the usb JSON as an escaped
		// string, followed only by site and customer.
		send(task, "7" + S + "{\"nType\":1,\"nSystemID\":7,\"strData\":" + quote(usb) + "}" + S + "1" + S + "ims");
		String backup = "{\"nSystemID\":7,\"nSchedularid\":80,\"nJobid\":801,\"nStatus\":1,\"strCurrentUsage\":\"1048576\",\"strThresholdExceeded\":\"0\"}";
		// Type 10063 is the backup result for job 801, with the current usage as text.
		send(task, "7" + S + "{\"nType\":10063,\"nSystemID\":7,\"strData\":" + quote(backup) + "}" + S + "1" + S + "ims");
		// The stored description is Ejected followed by the TaskName of rule 5.
		await("Cruzer,Ejected based on Block USB storage rule", "select Model, Description from agenttaskendpointdata");
		await("1,Job completed successfully.", "select Status, StatusDescription from jobdetails where JobID = 801");
		// the backup summary is updated after the job
		await("1.0,1", "select b.CurrentUsage, j.BackupStatus from backupsummary b join backupjobdetails j on j.SystemID = b.SystemID where b.SystemID = 7");
		// items without rule ids (9, 11) write nothing, nor take the ids or device of the item before them
		String device = "{\"strKey\":\"Model\",\"strValue\":\"Sandisk\"},{\"strKey\":\"Description\",\"strValue\":\"Ejected\"}";
		// Items 9 and 11 carry only device details, item 10 a full set and item 12 only
		// Taskconfigid; agenttaskdata must list 10 and 12, and the only new device is Kingston.
		String items = "{\"nSystemID\":9,\"vecGenericTaskStatus\":[" + usbItem(9, device) + "," + usbItem(10, "{\"strKey\":\"Taskconfigid\",\"strValue\":\"5\"},"
				+ "{\"strKey\":\"Model\",\"strValue\":\"Kingston\"},{\"strKey\":\"Description\",\"strValue\":\"Ejected\"},"
				+ "{\"strKey\":\"EjectedTime\",\"strValue\":\"2026/01/02 11:00:00\"}") + "," + usbItem(11, device) + "," + usbItem(12, "{\"strKey\":\"Taskconfigid\",\"strValue\":\"5\"}") + "]}";
		send(task, "9" + S + "{\"nType\":1,\"nSystemID\":9,\"strData\":" + quote(items) + "}" + S + "1" + S + "ims");
		await("10,12", "select group_concat(SystemID order by SystemID) from agenttaskdata where TaskID = 1 and SystemID > 8");
		assertEquals("Cruzer,Kingston", query("select group_concat(Model order by Model) from agenttaskendpointdata"));
	}

	/**
	 * One USB item for task 1 and rule 5, with the given system id and details placed inside
	 * vecGenericDetails.
	 */
	static String usbItem(int nSystemID, String details) {
		return "{\"nTaskID\":1,\"nTaskConfigID\":5,\"nSystemID\":" + nSystemID + ",\"strStatus\":\"1\",\"strStatusDesc\":\"Blocked\",\"vecGenericDetails\":[" + details + "]}";
	}

	static String quote(String json) {
		// Escapes backslashes before quotes, so the backslashes added for quotes are not doubled;
		// {"a":1} becomes "{\"a\":1}".
		return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	@Test
	@Order(8)
	void probeMapAndQueueRouting() throws Exception {
		// The system registered in test 1.
		String id = query("select SystemID from inventorymaster where hostname = 'WKS-ALPHA'");
		// filled from dcsystemmapping when the app started is refreshed every 5 minutes; start a pass
		new com.brilador.sims.agent.workerthread.WorkerThreadLauncher().threadLauncher(
				com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineWorkerThread.class,
				"com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineWorkerThread", java.util.Map.of("ims", Arrays.asList(1)));
		// Keys are customer, system id and site joined by S; polls up to 50 times, 200 ms apart.
		for (int i = 0; i < 50 && !ConsumerEngineThread.AgentProbeIDQueue.containsKey("ims" + S + id + S + "1"); i++) {
			Thread.sleep(200);
		}
		// Value 1 is the DCID that test 1 found mapped for this system.
		assertEquals(1, ConsumerEngineThread.AgentProbeIDQueue.get("ims" + S + id + S + "1"));
		// a listener container per queue whose name carries a consumer's keyword; none for the error queue
		String[] containers = context.getBeanNamesForType(org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer.class);
		// (and the config's own listenerContainer bean, which has no queue)
		assertEquals(queues.length, containers.length, Arrays.toString(containers));
		// Container bean names are SimpleMessageListenerContainer followed by the queue name.
		assertFalse(Arrays.asList(containers).contains("SimpleMessageListenerContainer" + Common.getInstance().getErrorResponseTopicName()));
		// The second app's class is not a bean here, so starting this app does not bring in the
		// other.
		assertEquals(0, context.getBeanNamesForType(DmartRabbitConsumerApplication.class).length);
		// the consumers reach RabbitMQ through the TLS 1.2 port of the settings
		assertEquals(TLS_PORT, context.getBean(org.springframework.amqp.rabbit.connection.ConnectionFactory.class).getPort());
	}

	@Test
	@Order(9)
	void failedMessagesGoToTheErrorQueueUnlessTheDatabaseWasLost() throws Exception {
		// A server-named queue that the message claims to have been received from.
		String queue = channel.queueDeclare().getQueue();
		MessageProperties properties = new MessageProperties();
		properties.setReceivedExchange("");
		properties.setReceivedRoutingKey(queue);
		Message message = new Message("7$$SAPP$$x".getBytes(StandardCharsets.UTF_8), properties);
		org.springframework.amqp.rabbit.connection.CachingConnectionFactory plain = new org.springframework.amqp.rabbit.connection.CachingConnectionFactory("127.0.0.1");
		// The recoverer gets a template on the broker's plain port, apart from the app's
		// connection.
		ErrorMessageRetry recoverer = new ErrorMessageRetry(new RabbitTemplate(plain));
		// A cause reporting that the MySQL connection is not available sends the message back to
		// the queue it came from.
		recoverer.recover(message, new ListenerExecutionFailedException("MiviVik MYSQL Connection is not available", null, message));
		// next shows null as the queue name for this copy.
		assertEquals("null 7$$SAPP$$x", next(queue));
		// Any other listener failure sends the message to the error queue, and the source queue
		// stays empty.
		recoverer.recover(message, new ListenerExecutionFailedException("Listener method 'ProcessData' threw exception", null, message));
		assertEquals("null 7$$SAPP$$x", nextError());
		assertNull(channel.basicGet(queue, true));
		// Closes the connections this test's factory opened.
		plain.destroy();
	}

	@Test
	@Order(10)
	void theSecondConsumerAppStartsAloneOnTheSameQueues() throws Exception {
		// Closes the first app so only the second one consumes the shared queues.
		context.close();
		// try-with-resources closes the second app even if an assertion fails.
		try (ConfigurableApplicationContext dmart = SpringApplication.run(DmartRabbitConsumerApplication.class)) {
			assertEquals(0, dmart.getBeanNamesForType(AgentWSApplication.class).length);
			send(Common.getInstance().GetDiscoveryTopicName(), "0" + S + host(0, "WKS-GAMMA", "10.0.0.41") + "$$UUID$$guid-gamma" + S + "1" + S + "ims");
			// A discovery message is stored by the second app alone.
			await("1", "select count(*) from agent_data_details where RefGUID = 'guid-gamma'");
		}
	}

	@Test
	@Order(11)
	void queueNamesWithoutTheirSettingsFileFailRatherThanNameAnEmptyQueue() throws Exception {
		// installedPath is a static field that the app shares; finally puts it back so later code
		// does not see the temporary path.
		String strInstalledPath = DBConnection.installedPath;
		DBConnection.installedPath = Files.createTempDirectory("no-install").resolve("ConsoleManagement").toString();
		try {
			// With no settings file under the new path, getQueueNames throws IllegalStateException
			// instead of returning a name.
			assertThrows(IllegalStateException.class, () -> new AgentConsumerConfig().getQueueNames());
		} finally {
			DBConnection.installedPath = strInstalledPath;
		}
	}
}
