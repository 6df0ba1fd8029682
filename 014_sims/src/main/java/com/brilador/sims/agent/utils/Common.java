/*
 * Builds one shared configuration object, on first use, from three properties files in a folder
 * under DBConnection.warFilePath. The constructor reads topic names, per-topic keys and the thread
 * count from ServerConfiguration.properties, and the poll period from topic.properties through
 * GetPollPeriod. It then builds one QueueProperty per consumer type, and ThreadCoordinator later
 * walks that list to start the consumers. producer.properties is loaded into a static Properties
 * object that GetProducerProp hands out. Any failure during loading is logged and swallowed, so
 * the instance can exist with default values and a list that is partly filled or null.
 */
package com.brilador.sims.agent.utils;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.threadhandler.QueueProperty;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

public class Common {
	private static volatile Common objCommon = null;

	/**
	 * These consumer type ids are case labels in AgentQueue.getQueueObject, so they must stay
	 * distinct compile-time constants. Each id selects one queue class there.
	 */
	public static final int DISCOVERY_CONSUMER = 1;
	public static final int INVENTORY_CONSUMER = 2;
	public static final int AUTOMATION_CONSUMER = 3;
	public static final int PERFORMANCE_CONSUMER = 4;
	public static final int JOB_STATUS_CONSUMER = 5;
	public static final int PATCHMGMT_CONSUMER = 6;
	public static final int GENERIC_TASK_STATUS = 7;
	public static final int PING_UPDATE_CONSUMER = 8;
	
	/**
	 * Topic names come from ServerConfiguration.properties. getProperty returns null for a missing
	 * key, so these empty defaults remain only if loading fails before the names are read.
	 */
	private String DiscoveryTopicName = "";
	
	private String InventoryTopicName = "";
	
	private String DiscoveryDataTopicName = "";

	private String AgentJobStatusTopicName = "";

	private String PerformanceDataTopicName = "";
	
	private String PatchMgmtDataTopicName = "";
	
	private String AutomationDataTopicName ="";
	
	private String GenericAgentTaskStatusTopicName ="";
	
	private String PingUpdateTopicName ="";
	
	/**
	 * Static and filled once by the constructor; getInstance runs that constructor only once.
	 */
	private static Properties prop = new Properties();

	/**
	 * Filled from producer.properties. GetProducerProp returns this same object, so every caller
	 * shares it and sees any change made to it.
	 */
	private static Properties Producerprop = new Properties();

	/**
	 * Holds one QueueProperty per consumer type, eight in all when loading succeeds. It stays null
	 * if loading fails before the list is created.
	 */
	private ArrayList<QueueProperty> PropertyList;
		
	/**
	 * -1 means not read; a value stays -1 if loading or parsing fails before its line runs.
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

	/**
	 * Folder that holds all three properties files. It ends in a backslash separator so file names
	 * can be appended directly.
	 */
	private String rabbitFilePath 	= DBConnection.warFilePath + "\\com\\brilador\\sims\\agent\\utils\\";

	private Common () {
		try {
			// Prints the absolute path of a file named after the class, resolved against the
			// working directory. Nothing is read from that file.
			System.out.println("Resource path == "+new File(this.getClass().getName()).getAbsolutePath());
			// try-with-resources closes the stream even when load throws.
			try (FileInputStream in = new FileInputStream(rabbitFilePath+"ServerConfiguration.properties")) {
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

			// prop.get returns an Object, hence the toString call. A missing ThreadCount key
			// throws NullPointerException here, which ends loading.
			m_nThreadCount = Integer.parseInt(prop.get("ThreadCount").toString());
			
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric key, and
			// every field after the failing one keeps -1.
			nDiscoveryTopicKey = Integer.parseInt(prop.getProperty("DiscoveryTopicKey"));
			nInventoryDataTopicKey = Integer.parseInt(prop.getProperty("InventoryDataTopicKey"));
			nAgentJobStatusTopicKey = Integer.parseInt(prop.getProperty("AgentJobStatusTopicKey"));
			nAutomationDataTopicKey = Integer.parseInt(prop.getProperty("AutomationDataTopicKey"));
			nPerformanceDataTopicKey = Integer.parseInt(prop.getProperty("PerformanceDataTopicKey"));
			nPatchMgmtDataTopicKey = Integer.parseInt(prop.getProperty("PatchMgmtDataTopicKey"));

			nGenericAgentTaskStatusTopicKey = Integer.parseInt(prop.getProperty("GenericAgentTaskStatusTopicKey"));
			// The ping key is read from the property named PingUpdateTopicNameKeys.
			nPingUpdateTopicKey = Integer.parseInt(prop.getProperty("PingUpdateTopicNameKeys"));
			
			// The poll period is read once and shared by every QueueProperty. GetPollPeriod
			// catches its own errors, so this call does not throw.
			int nPollPeriod = GetPollPeriod();
			// ThreadCoordinator starts consumers in the order they are added to this list.
			PropertyList = new ArrayList<QueueProperty>();
			// The topic name is passed twice, as both the group name and the topic name.
			QueueProperty objDiscoveryProperty = new QueueProperty(DISCOVERY_CONSUMER, DiscoveryTopicName, DiscoveryTopicName, nDiscoveryTopicKey, nPollPeriod);
			PropertyList.add(objDiscoveryProperty);
			QueueProperty objInventoryProperty = new QueueProperty(INVENTORY_CONSUMER, InventoryTopicName , InventoryTopicName, nInventoryDataTopicKey, nPollPeriod);
			PropertyList.add(objInventoryProperty);
			QueueProperty objJobStatusProperty = new QueueProperty(JOB_STATUS_CONSUMER, AgentJobStatusTopicName, AgentJobStatusTopicName, nAgentJobStatusTopicKey, nPollPeriod);
			PropertyList.add(objJobStatusProperty);
			QueueProperty objAutomationProperty = new QueueProperty(AUTOMATION_CONSUMER, AutomationDataTopicName, AutomationDataTopicName, nAutomationDataTopicKey, nPollPeriod);
			PropertyList.add(objAutomationProperty);
			QueueProperty objPerformanceProperty = new QueueProperty(PERFORMANCE_CONSUMER, PerformanceDataTopicName, PerformanceDataTopicName, nPerformanceDataTopicKey, nPollPeriod);
			PropertyList.add(objPerformanceProperty);
			QueueProperty objPatchMgmtProperty = new QueueProperty(PATCHMGMT_CONSUMER, PatchMgmtDataTopicName, PatchMgmtDataTopicName, nPatchMgmtDataTopicKey, nPollPeriod);
			PropertyList.add(objPatchMgmtProperty);
			QueueProperty objGenericTaskProperty = new QueueProperty(GENERIC_TASK_STATUS, GenericAgentTaskStatusTopicName, GenericAgentTaskStatusTopicName, nGenericAgentTaskStatusTopicKey, nPollPeriod);
			PropertyList.add(objGenericTaskProperty);

			// producer.properties is loaded before the ping entry is added. If this file fails to
			// load, the list keeps only the first seven entries.
			try (FileInputStream in = new FileInputStream(rabbitFilePath+"producer.properties")) {
				Producerprop.load(in);
			}
			QueueProperty objPingUpdateProperty = new QueueProperty(PING_UPDATE_CONSUMER, PingUpdateTopicName, PingUpdateTopicName, nPingUpdateTopicKey, nPollPeriod);
			PropertyList.add(objPingUpdateProperty);
		}catch (Exception e) {
			// getInstance still returns this object, holding whatever values were set before the
			// failure.
			Discovery.logger.error("Exception in GetPollPeriod:" + e.getMessage(), e);
		}
	}
	
	/**
	 * Uses double-checked locking. The volatile field makes the fully built instance visible to
	 * other threads, and the inner check stops two threads that both saw null from building two
	 * instances.
	 */
	public static Common getInstance() {
		if (objCommon == null) {
			synchronized (Common.class) {
				if (objCommon == null) {
					objCommon = new Common();
				}
			}
		}
		return objCommon;
	}

	/**
	 * The setters change the shared instance for every caller. They do not update QueueProperty
	 * objects already in PropertyList, which were built from the values read at construction.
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
	
	public String getGenericAgentTaskStatusTopicName() {
		return GenericAgentTaskStatusTopicName;
	}

	public void setGenericAgentTaskStatusTopicName(
			String genericAgentTaskStatusTopicName) {
		GenericAgentTaskStatusTopicName = genericAgentTaskStatusTopicName;
	}

	public String getAutomationDataTopicName() {
		return AutomationDataTopicName;
	}
	
	/**
	 * Returns the list itself, not a copy. It is null if loading failed before the list was
	 * created.
	 */
	public ArrayList<QueueProperty> getPropertyList() {
		return PropertyList;
	}

	public void setAutomationDataTopicName(String automationJobsTopicName) {
		AutomationDataTopicName = automationJobsTopicName;
	}
	
	/**
	 * Returns -1 if ThreadCount could not be read.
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

	public String GetAgentJobStatusConsumer() {
		return AgentJobStatusTopicName;
	}

	public String GetDiscoveryDataTopicName(){
		return DiscoveryDataTopicName;
	}
	
	public String GetPerformanceDataTopicName() {
		return PerformanceDataTopicName;
	}

	public String getPatchMgmtDataTopicName()
	{
		return PatchMgmtDataTopicName;
	}

	public void setPatchMgmtDataTopicName(String patchMgmtDataTopicName)
	{
		PatchMgmtDataTopicName = patchMgmtDataTopicName;
	}

	public Properties GetProducerProp() {
		return Producerprop;
	}

	/**
	 * Reads topic.properties again on every call into a local Properties object, leaving the
	 * static prop untouched. A missing file, a missing PollPeriod key or a non-numeric value is
	 * logged, and 500 is returned.
	 */
	public int GetPollPeriod() {
		try {
			Properties prop = new Properties();
			try (FileInputStream in = new FileInputStream(rabbitFilePath+"topic.properties")) {
				prop.load(in);
			}
			return Integer.parseInt(prop.getProperty("PollPeriod"));
		}catch (Exception ex) {
			Discovery.logger.error("Exception caught in GetPollPeriod " + ex.getMessage(), ex);
			return 500;
		}
	}

	/**
	 * Returns the same field as GetPerformanceDataTopicName.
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
}
