/*
 * Loads broker topic settings once from ServerConfiguration.properties under
 * DBConnection.warFilePath and exposes them through a lazily created singleton. The private
 * constructor parses topic names, numeric topic keys, the thread count, and the retry, purge and
 * size limits. It then replaces non-positive limits with defaults and builds one QueueProperty per
 * consumer type, all sharing one PollPeriod. Any failure while reading is logged and leaves each
 * field not yet assigned at its initial value, and the instance is kept anyway. Getters and
 * setters then read or overwrite single fields; setters do not touch the QueueProperty objects
 * already built.
 */
package com.brilador.sims.agent.utils;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.threadhandler.QueueProperty;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

public class Common {
	/**
	 * Volatile, so a thread that sees a non-null reference in getInstance also sees the fields the
	 * constructor wrote.
	 */
	private static volatile Common objCommon = null;
	/**
	 * These consumer type ids are passed as the first QueueProperty argument, and each of the nine
	 * values gets exactly one entry in PropertyList.
	 */
	public static final int DISCOVERY_CONSUMER = 1;
	public static final int INVENTORY_CONSUMER = 2;
	public static final int AUTOMATION_CONSUMER = 3;
	public static final int PERFORMANCE_CONSUMER = 4;
	public static final int JOB_STATUS_CONSUMER = 5;
	public static final int PATCHMGMT_CONSUMER = 6;
	public static final int GENERIC_TASK_STATUS = 7;
	public static final int PING_UPDATE_CONSUMER = 8;
	public static final int ERROR_CONSUMER = 9;

	/**
	 * Topic names start empty but are overwritten with the result of getProperty, which is null
	 * when the key is absent from the file.
	 */
	private String DiscoveryTopicName = "";
	private String InventoryTopicName = "";
	private String DiscoveryDataTopicName = "";
	private String AgentJobStatusTopicName = "";
	private String PerformanceDataTopicName = "";
	private String PatchMgmtDataTopicName = "";
	private String AutomationDataTopicName = "";
	private String GenericAgentTaskStatusTopicName = "";
	private String PingUpdateTopicName = "";
	private String ErrorResponseTopicName = "";
	private String retriesHeader = "";
	/**
	 * Static, so the loaded Properties belong to the class rather than the instance; only the
	 * constructor loads into it.
	 */
	private static Properties prop = new Properties();
	private ArrayList<QueueProperty> PropertyList;
	/**
	 * Numeric settings start at -1, which is what callers see for any value the constructor did
	 * not reach before an exception.
	 */
	private int m_nThreadCount = -1;
	private int nDiscoveryTopicKey = -1;
	private int nInventoryDataTopicKey = -1;
	private int nAgentJobStatusTopicKey = -1;
	private int nPerformanceDataTopicKey = -1;
	private int nPatchMgmtDataTopicKey = -1;
	private int nAutomationDataTopicKey = -1;
	private int nGenericAgentTaskStatusTopicKey = -1;
	private int nPingUpdateTopicKey = -1;
	private int ErrorResponseTopicKeys = -1;
	private int retriesCount = -1;
	private int numberOfDaysforPurg = -1;
	private long maxMessageSize = -1;
	/**
	 * Computed once when the instance is created, so a later change to DBConnection.warFilePath
	 * has no effect on an existing instance.
	 */
	private String rabbitFilePath = DBConnection.warFilePath + "/com/brilador/sims/agent/utils/";

	private Common() {
		
		try {
			// Prints the class name resolved against the process working directory, not the folder
			// the properties file is read from.
			System.out.println("Resource path == "+new File(this.getClass().getName()).getAbsolutePath());
			// try-with-resources closes the stream after loading; a missing or unreadable file
			// throws here and skips all parsing below.
			try (FileInputStream in = new FileInputStream(rabbitFilePath + "ServerConfiguration.properties")) {
				prop.load(in);
			}
			DiscoveryTopicName = prop.getProperty("DiscoveryTopic");
			InventoryTopicName = prop.getProperty("InventoryDataTopic");
			DiscoveryDataTopicName = prop.getProperty("DiscoveryResponseTopic");
			AgentJobStatusTopicName = prop.getProperty("AgentJobStatusTopicName");
			PerformanceDataTopicName = prop.getProperty("PerformanceDataTopicName");
			PatchMgmtDataTopicName = prop.getProperty("PatchMgmtDataTopicName");
			AutomationDataTopicName = prop.getProperty("AutomationDataTopicName");
			GenericAgentTaskStatusTopicName = prop.getProperty("GenericAgentTaskStatusTopicName");
			PingUpdateTopicName = prop.getProperty("PingUpdateTopicName");
			ErrorResponseTopicName = prop.getProperty("ErrorResponseTopicName");
			// ThreadCount is read through get().toString(), so a missing key throws
			// NullPointerException. The other numeric keys go through Integer.parseInt or
			// Long.parseLong, which throw NumberFormatException on a missing or non-numeric value.
			// In every case the rest of the constructor is skipped.
			m_nThreadCount = Integer.parseInt(prop.get("ThreadCount").toString());
			nDiscoveryTopicKey = Integer.parseInt(prop.getProperty("DiscoveryTopicKey"));
			nInventoryDataTopicKey = Integer.parseInt(prop.getProperty("InventoryDataTopicKey"));
			nAgentJobStatusTopicKey = Integer.parseInt(prop.getProperty("AgentJobStatusTopicKey"));

			nAutomationDataTopicKey = Integer.parseInt(prop.getProperty("AutomationDataTopicKey"));
			nPerformanceDataTopicKey = Integer.parseInt(prop.getProperty("PerformanceDataTopicKey"));
			nPatchMgmtDataTopicKey = Integer.parseInt(prop.getProperty("PatchMgmtDataTopicKey"));
			nGenericAgentTaskStatusTopicKey = Integer.parseInt(prop.getProperty("GenericAgentTaskStatusTopicKey"));
			// The ping key is read from PingUpdateTopicNameKeys, a key name unlike the ...TopicKey
			// pattern used for the other topics.
			nPingUpdateTopicKey = Integer.parseInt(prop.getProperty("PingUpdateTopicNameKeys"));
			ErrorResponseTopicKeys = Integer.parseInt(prop.getProperty("ErrorResponseTopicKeys"));
			retriesCount = Integer.parseInt(prop.getProperty("RetriesCount"));
			retriesHeader = prop.getProperty("RetriesHeader");
			numberOfDaysforPurg = Integer.parseInt(prop.getProperty("MaxMessagePurgeDays"));
			maxMessageSize = Long.parseLong(prop.getProperty("MaxMassageSize"));
			// These checks run only if every parse above succeeded. For example, RetriesCount=0
			// becomes 6, MaxMassageSize=-5 becomes 100000 and MaxMessagePurgeDays=0 becomes 30. If
			// a later parse fails, an earlier-parsed zero stays zero.
			if (retriesCount <= 0) {
				retriesCount = 6;
				Discovery.logger.warn("ServerConfiguration.properties RetriesCount is zero or less then zero using default as 6 times. ");
			}
			
			if (maxMessageSize <= 0) {
				maxMessageSize = 100000;
				Discovery.logger.warn("ServerConfiguration.properties MaxMassageSize is zero or less then zero using default as 100000 . ");
			}
			
			if (numberOfDaysforPurg <= 0) {
				numberOfDaysforPurg = 30;
				Discovery.logger.warn("ServerConfiguration.properties MaxMessagePurgeDays is zero or less then zero using default as 30 days. ");
			}

			// PollPeriod is shared by all nine queues; if it fails to parse, PropertyList stays
			// null.
			int nPollPeriod = Integer.parseInt(prop.getProperty("PollPeriod"));
			// Entries are added in a fixed order that differs from the numeric ids: discovery,
			// inventory, job status (5), automation (3), performance (4), patch management,
			// generic task, ping update, error.
			PropertyList = new ArrayList<>();
			// Each queue passes its topic name as both the second and third argument.
			// DiscoveryDataTopicName is loaded but gets no queue entry.
			QueueProperty objDiscoveryProperty = new QueueProperty(DISCOVERY_CONSUMER, DiscoveryTopicName,
					DiscoveryTopicName, nDiscoveryTopicKey, nPollPeriod);
			PropertyList.add(objDiscoveryProperty);

			QueueProperty objInventoryProperty = new QueueProperty(INVENTORY_CONSUMER, InventoryTopicName,
					InventoryTopicName, nInventoryDataTopicKey, nPollPeriod);
			PropertyList.add(objInventoryProperty);

			QueueProperty objJobStatusProperty = new QueueProperty(JOB_STATUS_CONSUMER, AgentJobStatusTopicName,
					AgentJobStatusTopicName, nAgentJobStatusTopicKey, nPollPeriod);
			PropertyList.add(objJobStatusProperty);

			QueueProperty objAutomationProperty = new QueueProperty(AUTOMATION_CONSUMER, AutomationDataTopicName,
					AutomationDataTopicName, nAutomationDataTopicKey, nPollPeriod);
			PropertyList.add(objAutomationProperty);

			QueueProperty objPerformanceProperty = new QueueProperty(PERFORMANCE_CONSUMER, PerformanceDataTopicName,
					PerformanceDataTopicName, nPerformanceDataTopicKey, nPollPeriod);
			PropertyList.add(objPerformanceProperty);

			QueueProperty objPatchMgmtProperty = new QueueProperty(PATCHMGMT_CONSUMER, PatchMgmtDataTopicName,
					PatchMgmtDataTopicName, nPatchMgmtDataTopicKey, nPollPeriod);
			PropertyList.add(objPatchMgmtProperty);


			QueueProperty objGenericTaskProperty = new QueueProperty(GENERIC_TASK_STATUS,
					GenericAgentTaskStatusTopicName, GenericAgentTaskStatusTopicName, nGenericAgentTaskStatusTopicKey,
					nPollPeriod);
			PropertyList.add(objGenericTaskProperty);
			
			QueueProperty objPingUpdateProperty = new QueueProperty(PING_UPDATE_CONSUMER, PingUpdateTopicName,
					PingUpdateTopicName, nPingUpdateTopicKey, nPollPeriod);
			PropertyList.add(objPingUpdateProperty);
			
			QueueProperty errorResposeQueue = new QueueProperty(ERROR_CONSUMER,ErrorResponseTopicName,ErrorResponseTopicName,ErrorResponseTopicKeys,nPollPeriod);
			PropertyList.add(errorResposeQueue);

		} catch (Exception ex) {
			// The partly filled instance is still returned by getInstance and is never rebuilt, so
			// a bad file means -1, empty or null values until restart.
			Discovery.logger.error("Exception in ServerConfiguration getProperty :" + ex.getMessage(), ex);
		}
	}

	/**
	 * Double-checked locking: the outer check avoids taking the lock once the instance exists. The
	 * inner check stops two racing threads from both running the constructor and reloading the
	 * shared Properties.
	 */
	public static Common getInstance() {
		if (objCommon == null) {
			synchronized (Common.class) {
				if (objCommon == null)
					objCommon = new Common();
			}
		}
		return objCommon;
	}

	/**
	 * Topic key accessors return the parsed key, or -1 if loading stopped first. A setter changes
	 * only this field, not the key already copied into the matching PropertyList entry.
	 */
	public int getnDiscoveryTopicKey() {
		return nDiscoveryTopicKey;
	}

	public void setnDiscoveryTopicKey(int nDiscoveryTopicKey) {
		this.nDiscoveryTopicKey = nDiscoveryTopicKey;
	}

	public int getnInventoryDataTopicKey() {
		return nInventoryDataTopicKey;
	}

	public void setnInventoryDataTopicKey(int nInventoryDataTopicKey) {
		this.nInventoryDataTopicKey = nInventoryDataTopicKey;
	}

	public int getnAgentJobStatusTopicKey() {
		return nAgentJobStatusTopicKey;
	}

	public void setnAgentJobStatusTopicKey(int nAgentJobStatusTopicKey) {
		this.nAgentJobStatusTopicKey = nAgentJobStatusTopicKey;
	}

	public int getnPerformanceDataTopicKey() {
		return nPerformanceDataTopicKey;
	}

	public void setnPerformanceDataTopicKey(int nPerformanceDataTopicKey) {
		this.nPerformanceDataTopicKey = nPerformanceDataTopicKey;
	}

	public int getnPatchMgmtDataTopicKey() {
		return nPatchMgmtDataTopicKey;
	}

	public void setnPatchMgmtDataTopicKey(int nPatchMgmtDataTopicKey) {
		this.nPatchMgmtDataTopicKey = nPatchMgmtDataTopicKey;
	}

	public int getnAutomationDataTopicKey() {
		return nAutomationDataTopicKey;
	}

	public void setnAutomationDataTopicKey(int nAutomationDataTopicKey) {
		this.nAutomationDataTopicKey = nAutomationDataTopicKey;
	}

	public int getnGenericAgentTaskStatusTopicKey() {
		return nGenericAgentTaskStatusTopicKey;
	}

	public void setnGenericAgentTaskStatusTopicKey(int nGenericAgentTaskStatusTopicKey) {
		this.nGenericAgentTaskStatusTopicKey = nGenericAgentTaskStatusTopicKey;
	}

	/**
	 * Name setters likewise leave the PropertyList entries unchanged.
	 */
	public String getGenericAgentTaskStatusTopicName() {
		return GenericAgentTaskStatusTopicName;
	}

	public void setGenericAgentTaskStatusTopicName(String GenericAgentTaskStatusTopicName) {
		this.GenericAgentTaskStatusTopicName = GenericAgentTaskStatusTopicName;
	}

	public String getAutomationDataTopicName() {
		return AutomationDataTopicName;
	}

	/**
	 * Returns the list instance itself, so callers share it and can change it. It is null if
	 * loading failed before PollPeriod was parsed.
	 */
	public ArrayList<QueueProperty> getPropertyList() {
		return PropertyList;
	}

	public void setAutomationDataTopicName(String AutomationJobsTopicName) {
		this.AutomationDataTopicName = AutomationJobsTopicName;
	}

	/**
	 * Returns -1 if ThreadCount was never read.
	 */
	public int GetThreadCountValue() {
		return m_nThreadCount;
	}

	public String GetDiscoveryTopicName() {
		return DiscoveryTopicName;
	}

	public String GetInventoryTopicName() {
		return InventoryTopicName;
	}

	/**
	 * Returns the job status topic name string read from AgentJobStatusTopicName.
	 */
	public String GetAgentJobStatusConsumer() {
		return AgentJobStatusTopicName;
	}

	/**
	 * This is the only accessor for the DiscoveryResponseTopic value, which has no queue entry.
	 */
	public String GetDiscoveryDataTopicName() {
		return DiscoveryDataTopicName;
	}

	public String GetPerformanceDataTopicName() {
		return PerformanceDataTopicName;
	}

	public String getPatchMgmtDataTopicName() {
		return PatchMgmtDataTopicName;
	}

	public void setPatchMgmtDataTopicName(String PatchMgmtDataTopicName) {
		this.PatchMgmtDataTopicName = PatchMgmtDataTopicName;

	}

	/**
	 * Reads the same field as GetPerformanceDataTopicName.
	 */
	public String getPerformanceDataTopicName() {
		return PerformanceDataTopicName;
	}

	public void setPerformanceDataTopicName(String performanceDataTopicName) {
		PerformanceDataTopicName = performanceDataTopicName;
	}

	public String getPingUpdateTopicName() {
		return PingUpdateTopicName;
	}

	public void setPingUpdateTopicName(String pingUpdateTopicName) {
		PingUpdateTopicName = pingUpdateTopicName;
	}

	public int getnPingUpdateTopicKey() {
		return nPingUpdateTopicKey;
	}

	public void setnPingUpdateTopicKey(int nPingUpdateTopicKey) {
		this.nPingUpdateTopicKey = nPingUpdateTopicKey;
	}

	public String getErrorResponseTopicName() {
		return ErrorResponseTopicName;
	}

	public void setErrorResponseTopicName(String errorResponseTopicName) {
		ErrorResponseTopicName = errorResponseTopicName;
	}

	public int getErrorResponseTopicKeys() {
		return ErrorResponseTopicKeys;
	}

	public void setErrorResponseTopicKeys(int errorResponseTopicKeys) {
		ErrorResponseTopicKeys = errorResponseTopicKeys;
	}

	/**
	 * The value is at least 1 once loading completes, because non-positive values are replaced by
	 * 6. It can be -1 if loading stopped early, or anything passed to setRetriesCount.
	 */
	public int getRetriesCount() {
		return retriesCount;
	}

	/**
	 * No replacement happens here; a value of 0 or less is stored as given.
	 */
	public void setRetriesCount(int retriesCount) {
		this.retriesCount = retriesCount;
	}

	/**
	 * Taken as is from RetriesHeader, and null if that key is absent.
	 */
	public String getRetriesHeader() {
		return retriesHeader;
	}

	public void setRetriesHeader(String retriesHeader) {
		this.retriesHeader = retriesHeader;
	}

	/**
	 * Becomes 30 when MaxMessagePurgeDays is configured as 0 or less, provided loading reached
	 * that check.
	 */
	public int getNumberOfDaysforPurg() {
		return numberOfDaysforPurg;
	}

	public void setNumberOfDaysforPurg(int numberOfDaysforPurg) {
		this.numberOfDaysforPurg = numberOfDaysforPurg;
	}

	/**
	 * Read from the key spelled MaxMassageSize and set to 100000 when that value is 0 or less.
	 */
	public long getMaxMessageSize() {
		return maxMessageSize;
	}

	public void setMaxMessageSize(long maxMessageSize) {
		this.maxMessageSize = maxMessageSize;
	}
	
}
