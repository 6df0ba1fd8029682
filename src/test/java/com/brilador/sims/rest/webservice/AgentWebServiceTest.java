/*
 * Tests the agent web service resource against a live MySQL install and RabbitMQ on 127.0.0.1.
 * setUp rebuilds the ims database with one registered site (SiteID 3) and deletes every queue. It
 * then builds a Spring context from the same beans the service uses, so the queues are declared
 * anew, and keeps the resource and the RabbitTemplate. Each test calls the resource and reads back
 * what it queued with next(). The tests share static state: the job and discovery maps they fill,
 * and queues that are purged only before and after the whole class. Queued messages join their
 * fields with $$SAPP$$ and end with the site 3 and the database name ims.
 */
package com.brilador.sims.rest.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.brilador.sims.agent.jobprocessing.JobCheckInfo;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngineWorkerThread;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.JobsMasterConstant;
import com.brilador.sims.agent.utils.RequestData;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;
import com.brilador.sims.testsupport.InstallTree;
import com.pririnia.rabbit.DBConnection;
import com.pririnia.rabbit.RabbitConfig;
import com.pririnia.rabbit.RabbitProducer;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

/**
 * The agent web service's resource with the beans ApplicationConfig gives it (RabbitConfig,
 * RabbitProducer, ProducerEngine, JobCheckInfo), on the install's settings and RabbitMQ on
 * 127.0.0.1; the queued messages are read back from the queues.
 */
class AgentWebServiceTest {

	/**
	 * Owns every bean the tests use; closed in tearDown after the last purge.
	 */
	static AnnotationConfigApplicationContext context;
	static AgentInfoesResource resource;
	static RabbitTemplate template;

	@BeforeAll
	static void setUp() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		// This row is where the site id 3 at the end of every queued message comes from;
		// settingsComeFromTheInstall checks it as DBConnection.nSiteID.
		InstallTree.mysql("ims", "insert into sitedetail (SiteID, IsRegistered) values (3, 1)", null);
		// the queues start anew: one declared before with other arguments would refuse the declaration
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		try (Connection amqp = factory.newConnection(); Channel channel = amqp.createChannel()) {
			// A plain RabbitConfig outside any context, used only to get the queue names to delete
			// before the context declares them.
			for (String queue : new RabbitConfig().getQueueNames()) {
				channel.queueDelete(queue);
			}
		}
		context = new AnnotationConfigApplicationContext(RabbitConfig.class, RabbitProducer.class, ProducerEngine.class, JobCheckInfo.class, AgentInfoesResource.class);
		resource = context.getBean(AgentInfoesResource.class);
		template = context.getBean(RabbitTemplate.class);
		// Empties every queue before the first test, so next() only returns messages the tests
		// produce.
		purge();
	}

	@AfterAll
	static void tearDown() {
		purge();
		context.close();
	}

	/**
	 * Takes the names from the context's String[] bean named getQueueNames; purgeQueue with noWait
	 * false waits for each purge to finish.
	 */
	static void purge() {
		AmqpAdmin admin = context.getBean(AmqpAdmin.class);
		for (String queue : context.getBean("getQueueNames", String[].class)) {
			admin.purgeQueue(queue, false);
		}
	}

	/**
	 * Waits up to 5 seconds and answers null when nothing arrives; the body is decoded with the
	 * platform charset.
	 */
	static String next(String queue) {
		Message message = template.receive(queue, 5000);
		return message == null ? null : new String(message.getBody());
	}

	static RequestData request(int nType, String strData, int nSystemID) {
		RequestData data = new RequestData();
		data.setnType(nType);
		data.setStrData(strData);
		data.setnSystemID(nSystemID);
		return data;
	}

	@Test
	void uploadsGoToTheQueueOfTheirTypeAndSystem() {
		assertEquals(1, resource.AgentConfigurations());
		// inventory (2) of system 7 goes to the second of the two inventory queues, with the site
		// of SiteDetail and the customer at its end
		assertEquals("{\"strRefID\":\"\",\"nReservedParsm\":1}", resource.postAgentData(request(2, "{\"a\":1}", 7)));
		// Fields in order: system 7, the posted data, type 2, site 3, database ims.
		// AgentInventory_1 fits partitioning by system id, since 7 mod 2 is 1.
		assertEquals("7$$SAPP$${\"a\":1}$$SAPP$$2$$SAPP$$3$$SAPP$$ims", next("AgentInventory_1"));
		// discovery (1) carries a reference id, answered to the agent and queued with the data
		String answer = resource.postAgentData(request(1, "{\"h\":2}", 8));
		// Pulls the strRefID value out of the JSON answer; the queued message joins that id to the
		// data with $$UUID$$ instead of $$SAPP$$.
		String refId = answer.replaceAll(".*\"strRefID\":\"([^\"]+)\".*", "$1");
		assertEquals("8$$SAPP$${\"h\":2}$$UUID$$" + refId + "$$SAPP$$3$$SAPP$$ims", next("AgentDiscovery"));
		// a type the service does not know is answered null and queues nothing
		assertEquals("null", resource.postAgentData(request(999, "x", 7)));
		// receive without a timeout returns at once, so this checks that the unknown type put
		// nothing on the queue.
		assertNull(template.receive("AgentInventory_1"));
	}

	@Test
	void pollQueuesAPingAndHandsThePendingJobsOnce() {
		int nHardware = JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant();
		int nAutomation = JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant();
		Map<Integer, ArrayList<String>> jobs = new HashMap<>();
		jobs.put(nHardware, new ArrayList<>(Arrays.asList("0")));
		jobs.put(nAutomation, new ArrayList<>(Arrays.asList("12")));
		// Jobs are keyed by database and system id, "ims$$SAPP$$9", and each job type maps to a
		// list of job data.
		JobSchedularEngineWorkerThread.PrimaryJobMap.put("ims$$SAPP$$9", jobs);
		// The automation job's data "12" looks up this entry; the poll answers its script name,
		// and the status message carries both 12 and 41.
		JobSchedularEngineWorkerThread.AutomationJobMap.put("ims$$SAPP$$12", "41$$SAPP$$script.ps1");

		String answer = resource.AgentConfigurations(9, " ");
		assertTrue(answer.contains("{\"strData\":\"0\",\"nType\":" + nHardware + "}"), answer);
		assertTrue(answer.contains("{\"strData\":\"script.ps1\",\"nType\":" + nAutomation + "}"), answer);
		// Ping fields: system 9, an empty field, 42, a 19-character timestamp of digits, colons,
		// dashes and spaces, then site and database.
		assertTrue(next("AgentPingUpdate_1").matches("9\\$\\$SAPP\\$\\$\\$\\$SAPP\\$\\$42\\$\\$SAPP\\$\\$[0-9: -]{19}\\$\\$SAPP\\$\\$3\\$\\$SAPP\\$\\$ims"));
		// The two job types come out of a HashMap in no fixed order, so both messages are checked
		// against their concatenation.
		String status1 = next("AgentJobStatus_1");
		String status2 = next("AgentJobStatus_1");
		assertTrue((status1 + status2).contains("9$$SAPP$$PERFORM_HW_INVENTORY$$SAPP$$ $$SAPP$$3$$SAPP$$ims"), status1 + status2);
		assertTrue((status1 + status2).contains("9$$SAPP$$PERFORM_AUTOMATION_JOB$$SAPP$$12$$SAPP$$41$$SAPP$$3$$SAPP$$ims"), status1 + status2);
		// the jobs were taken: the next poll answers none; a poll of two characters answers nothing
		assertEquals("[]", resource.AgentConfigurations(9, " "));
		assertEquals("", resource.AgentConfigurations(9, "ab"));
	}

	@Test
	void statusUpdatesOfSeveralDownloadsCarryOneUuidEach() {
		int nUpdate = JobsMasterConstant.MASTER_SW_STATUS_UPDATE.GetJobsMasterConstant();
		Map<Integer, ArrayList<String>> jobs = new HashMap<>();
		jobs.put(nUpdate, new ArrayList<>(Arrays.asList("uuid-a", "uuid-b")));
		JobSchedularEngineWorkerThread.PrimaryJobMap.put("ims$$SAPP$$9", jobs);

		String answer = resource.AgentConfigurations(9, " ");
		assertTrue(answer.contains("{\"strData\":\"uuid-a\",\"nType\":" + nUpdate + "}") && answer.contains("{\"strData\":\"uuid-b\",\"nType\":" + nUpdate + "}"), answer);
		// Consumes the ping so it is not left for a later test reading AgentPingUpdate_1.
		next("AgentPingUpdate_1");
		// One status message per uuid, in the order of the job list.
		assertEquals("9$$SAPP$$MASTER_SW_STATUS_UPDATE$$SAPP$$uuid-a$$SAPP$$3$$SAPP$$ims", next("AgentJobStatus_1"));
		assertEquals("9$$SAPP$$MASTER_SW_STATUS_UPDATE$$SAPP$$uuid-b$$SAPP$$3$$SAPP$$ims", next("AgentJobStatus_1"));
	}

	@Test
	void registrationAnswersTheQueuedDiscoveryOnce() {
		// Discovery answers are keyed by database and the request's strRefID.
		Discovery.DiscoveryQueue.put("ims$$SAPP$$guid-5", "{\"nSystemID\":5,\"nDeviceID\":2,\"nOriginalDeviceCategoryID\":1,\"nMasterAgentID\":4}");
		String request = "{\"strRefID\":\"guid-5\",\"nReservedParsm\":0}";
		assertEquals("{\"nSystemID\":5,\"nDeviceID\":2,\"nOriginalDeviceCategoryID\":1,\"nMasterAgentID\":4}", resource.AgentConfigurations(5, request));
		// The entry is taken by the first request, so a repeat gets "null".
		assertEquals("null", resource.AgentConfigurations(5, request));
		// no ping is queued for a registration request
		assertNull(template.receive("AgentPingUpdate_1"));
	}

	@Test
	void queuePartitionsFollowTheSystemId() {
		RabbitProducer producer = context.getBean(RabbitProducer.class);
		// With 3 partitions, system 9 (9 mod 3 = 0) gets the bare name and system 11 (11 mod 3 =
		// 2) gets T_2. System 0 may land on any of the three, and a count of 0 gives "T_".
		assertEquals("T", producer.determineQueueName("T", 3, 9));
		assertEquals("T_2", producer.determineQueueName("T", 3, 11));
		assertTrue(Arrays.asList("T", "T_1", "T_2").contains(producer.determineQueueName("T", 3, 0)));
		assertEquals("T_", producer.determineQueueName("T", 0, 5));
		// every partition the producer picks is declared: two queues of inventory, one of patches
		String[] queues = context.getBean("getQueueNames", String[].class);
		assertTrue(Arrays.asList(queues).containsAll(Arrays.asList("AgentInventory", "AgentInventory_1", "AgentSyroTra")));
		// The full count of declared queues, so a partition added or dropped in RabbitConfig shows
		// up here.
		assertEquals(13, queues.length);
	}

	@Test
	void settingsComeFromTheInstallAndTheLicenceRefuses() {
		assertEquals(3, DBConnection.nSiteID);
		assertEquals(1, DBConnection.nProbeID);
		assertEquals("0", DBConnection.strLicense);
	}
}
