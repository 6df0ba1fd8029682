/*
 * Decodes inventory uploads from the inventory queue list and stores them through the Inventory,
 * PolicyAnalyzer, EventLog and Discovery processors. Each message carries a numeric system ID, a
 * JSON payload and a numeric type, joined by the $$SAPP$$ marker. The type picks one switch case.
 * That case binds the payload to its class with a Jackson ObjectMapper and passes it, with the
 * shared connection and usually the system ID, to one processor method. A payload that fails to
 * bind is logged and skipped, and the method returns normally. Other exceptions, from splitting,
 * number parsing or the processors, are logged and rethrown.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.eventlog.AgentUploadInfo;
import com.brilador.sims.agent.processengine.eventlog.EventLog;
import com.brilador.sims.agent.processengine.inventory.AntivirusData;
import com.brilador.sims.agent.processengine.inventory.ChangeLogWrapper;
import com.brilador.sims.agent.processengine.inventory.CustomClassQueryInfo;
import com.brilador.sims.agent.processengine.inventory.DatabaseInventoryInfo;
import com.brilador.sims.agent.processengine.inventory.FileInfo;
import com.brilador.sims.agent.processengine.inventory.Inventory;
import com.brilador.sims.agent.processengine.inventory.InventoryClassStatus;
import com.brilador.sims.agent.processengine.inventory.InventoryData;
import com.brilador.sims.agent.processengine.inventory.RegistryTrawlInfo;
import com.brilador.sims.agent.processengine.inventory.ServerConfigstatus;
import com.brilador.sims.agent.processengine.inventory.SwIdTagInfo;
import com.brilador.sims.agent.processengine.inventory.UpdateDCStatusInfo;
import com.brilador.sims.agent.processengine.inventory.VncServerSettings;
import com.brilador.sims.agent.processengine.inventory.installInfo;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyAnalyzer;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyAnalyzerData;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InventoryConsumer implements AgentConsumer {

	@Autowired
	QueueInfo queueInfo;

	@Override
	@RabbitHandler
	@RabbitListener(queues = "#{queueInfo.inventoryQueues.split(',')}", containerFactory = "listenerContainer")
	public void ProcessData(String strData) throws Exception {

		try {
			// One connection is opened per message. Try-with-resources closes it once the switch
			// finishes, before the outer catch runs.
			try (Connection conn = new DBConnection().getConnection();) {
				// The dollar signs are escaped because split takes a regular expression. For
				// example "12$$SAPP$${...}$$SAPP$$3" yields system ID 12, the JSON text and type
				// 3. With fewer than three parts, the indexing below throws
				// ArrayIndexOutOfBoundsException, which the outer catch logs and rethrows.
				String[] strDataLocal = strData.split("\\$\\$SAPP\\$\\$");
				int nSystemID = Integer.parseInt(strDataLocal[0]);
				// strData is reused to hold only the JSON part, so the error logs in each case
				// print just the payload and not the whole message.
				strData = strDataLocal[1];
				ObjectMapper objMap = new ObjectMapper();
				// Data is shared by the cases that bind a single object. Only one case runs per
				// call, so Data is null whenever such a case starts.
				Object Data = null;
				int nType = Integer.parseInt(strDataLocal[2]);
				AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);

				switch (ConstantObject) {
				case INVENTORY_DATA:

					Inventory obj = new Inventory();

					// Only IOException is caught here; it covers Jackson parse and binding errors.
					// On failure Data stays null and the store step below is skipped.
					try {
						Data = (InventoryData) objMap.readValue(strData, InventoryData.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\t" + ex.getMessage(), ex);
					}
					if (Data != null) {
						// Only the connection and the bound object are passed, so for this type
						// the system ID from the message is not used.
						obj.InsertInventoryData(conn, (InventoryData) Data);
					}

					break;
				case INVENTORY_TABLE_STATUS:
					obj = new Inventory();

					try {
						Data = (InventoryClassStatus) objMap.readValue(strData, InventoryClassStatus.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data != null) {
						// The table ID, status and error text come from the payload, while the
						// system ID comes from the first field of the message.
						obj.UpdateClassLevelDCStatusNew(conn, ((InventoryClassStatus) Data).getnTableID(), nSystemID,
								((InventoryClassStatus) Data).getnStatus(),
								((InventoryClassStatus) Data).getStrErrorDesc());
					}
					break;

				case INVENTORY_INSTALLED_APPS:
					obj = new Inventory();
					ArrayList<installInfo> vpInstallInfo = null;
					try {
						// The List type is built from the TypeFactory so that Jackson binds each
						// array element as installInfo and not as a generic map. The cast to
						// ArrayList relies on Jackson creating an ArrayList for a List target.
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								installInfo.class);
						vpInstallInfo = (ArrayList<installInfo>) objMap.readValue(strData, collectionType);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					// An empty JSON array binds to an empty list, not to null, so it is still
					// passed to insertInstalledApp.
					if (vpInstallInfo != null) {
						obj.insertInstalledApp(conn, nSystemID, vpInstallInfo);
					}
					break;
				case INVENTORY_STATUS:
					obj = new Inventory();
					try {
						Data = (UpdateDCStatusInfo) objMap.readValue(strData, UpdateDCStatusInfo.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data != null) {
						obj.UpdateDCStatus(conn, nSystemID, ((UpdateDCStatusInfo) Data).nCollStatus,
								((UpdateDCStatusInfo) Data).nInventoryType,
								((UpdateDCStatusInfo) Data).strInventoryType,
								((UpdateDCStatusInfo) Data).strErrorDescription);
					}

					break;
				case INVENTORY_REG_CUSTOM_INV:
					obj = new Inventory();
					ArrayList<RegistryTrawlInfo> Data1 = null;
					try {
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								RegistryTrawlInfo.class);
						Data1 = (ArrayList<RegistryTrawlInfo>) objMap.readValue(strData, collectionType);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data1 != null) {
						obj.StoreRegistryTrawlInfo(conn, (ArrayList<RegistryTrawlInfo>) Data1, nSystemID);
					}
					break;
				case INVENTORY_WMI_CUSTOM_INV:

					obj = new Inventory();
					ArrayList<CustomClassQueryInfo> Data2 = null;

					try {
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								CustomClassQueryInfo.class);
						Data2 = (ArrayList<CustomClassQueryInfo>) objMap.readValue(strData, collectionType);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data2 != null) {
						obj.StoreCustomClassInfo(conn, (ArrayList<CustomClassQueryInfo>) Data2, nSystemID);
					}
					break;
				case INVENTORY_DB_DATA:
					obj = new Inventory();
					DatabaseInventoryInfo Data3 = null;
					try {
						Data3 = (DatabaseInventoryInfo) objMap.readValue(strData, DatabaseInventoryInfo.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data3 != null) {
						obj.InsertDatabaseInventory(conn, Data3);
					}
					break;
				case INV_EXE_DATA:
					obj = new Inventory();
					ArrayList<FileInfo> Data4 = null;
					try {
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								FileInfo.class);
						Data4 = (ArrayList<FileInfo>) objMap.readValue(strData, collectionType);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data4 != null) {
						// INV_EXE_DATA and INVENTORY_APP_PATHS bind the same FileInfo list and
						// make the same InsertExecutableData call with the same fixed arguments,
						// so both types are stored alike.
						obj.InsertExecutableData(conn, nSystemID, 2, (ArrayList<FileInfo>) Data4, 0);
					}
					break;
				// Both policy types share this case. It stores the bound result list under the
				// policy name from the payload for the message's system ID.
				case INV_POLICY_DATA:
				case INV_CUSTOM_POLICY_DATA:
					PolicyAnalyzer obj2 = new PolicyAnalyzer();
					PolicyAnalyzerData Data5 = null;
					try {
						Data5 = (PolicyAnalyzerData) objMap.readValue(strData, PolicyAnalyzerData.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data5 != null) {
						obj2.setPolicyStatus(conn, Data5.getResultList(), Data5.getStrPolicyName(), nSystemID);
					}
					break;
				case INVENTORY_ANTI_VIRUS:
					obj = new Inventory();
					AntivirusData Data6 = null;
					try {
						Data6 = (AntivirusData) objMap.readValue(strData,AntivirusData.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data6 != null) {
						obj.AntivirusDataInsert(conn, Data6, nSystemID);
					}

					break;
				case INV_CHANGE_LOG_DATA:
					obj = new Inventory();
					ChangeLogWrapper Data7 = null;
					try {
						Data7 = (ChangeLogWrapper) objMap.readValue(strData,ChangeLogWrapper.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data7 != null) {
						// No system ID from the message is passed; the change logs are worked out
						// from the bound ChangeLogWrapper and the connection alone.
						obj.CalculateChangeLogs(conn, Data7);
					}

					break;
				case INVENTORY_APP_PATHS:
					obj = new Inventory();
					ArrayList<FileInfo> Data8 = null;
					try {
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								FileInfo.class);
						Data8 = (ArrayList<FileInfo>) objMap.readValue(strData, collectionType);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data8 != null) {
						obj.InsertExecutableData(conn, nSystemID, 2, (ArrayList<FileInfo>) Data8, 0);
					}

					break;
				case INVENTORY_SWTAGS:
					obj = new Inventory();
					ArrayList<SwIdTagInfo> Data9 = null;
					try {
						TypeFactory typeFactory = objMap.getTypeFactory();
						CollectionType collectionType = typeFactory.constructCollectionType(List.class,
								SwIdTagInfo.class);
						Data9 = (ArrayList<SwIdTagInfo>) objMap.readValue(strData, collectionType);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data9 != null) {
						obj.InsertSwTag(nSystemID, (ArrayList<SwIdTagInfo>) Data9, conn);
					}

					break;
				case VNC_DATA:
					obj = new Inventory();
					VncServerSettings Data10 = null;
					try {
						Data10 = (VncServerSettings) objMap.readValue(strData,VncServerSettings.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data10 != null) {
						obj.UpdateServerSettingsVNC(Data10, conn);
					}
					break;
				case UPLOAD_INFORMER:
					EventLog obj1 = new EventLog();
					AgentUploadInfo Data11 = null;
					try {
						Data11 = (AgentUploadInfo) objMap.readValue(strData,AgentUploadInfo.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data11 != null) {
						// A record whose in-process flag, retry count and status are all zero goes
						// to AgentUploadInfo with only its own system ID and file name. Any
						// non-zero value, such as a retry count of 1, sends the whole object to
						// UpdateAgentUploadInfo instead. Both branches use the payload's system
						// ID, not the one from the message.
						if ((0 == ((AgentUploadInfo) Data11).getnInProcess())
								&& (0 == ((AgentUploadInfo) Data11).getnRetryCount())
								&& (0 == ((AgentUploadInfo) Data11).getnStatus())) {
							obj1.AgentUploadInfo(((AgentUploadInfo) Data11).getnSystemID(),
									((AgentUploadInfo) Data11).getStrFileName(), conn);
						} else {
							obj1.UpdateAgentUploadInfo((AgentUploadInfo) Data11, conn);
						}
					}
					break;
				case EVENT_LOG_RENAME:
					obj1 = new EventLog();
					AgentUploadInfo Data12 = null;
					try {
						Data12 = (AgentUploadInfo) objMap.readValue(strData,AgentUploadInfo.class);
					} catch (IOException ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (Data12 != null) {
						// The rename takes the file name and system ID from the payload and
						// receives no connection, so the open connection goes unused for this
						// type.
						obj1.RenameLogFile(((AgentUploadInfo) Data12).getStrFileName(),
								((AgentUploadInfo) Data12).getnSystemID());
					}
					break;
				case AGENT_CONFIG_UPDATE:
					Discovery obj3 = new Discovery();
					ServerConfigstatus ConfigData = null;
					// This case catches every Exception from binding, not only IOException. Any
					// bind failure is therefore logged, and the config update is skipped.
					try {
						ConfigData = (ServerConfigstatus) objMap.readValue(strData,ServerConfigstatus.class);
					} catch (Exception ex) {
						Discovery.logger.error(strData + "\n" + ex.getMessage(), ex);
					}
					if (ConfigData != null) {
						obj3.UpdateServerConfigChangeStatus(ConfigData, conn);
					}
					break;
				// Types without a case of their own end here without a log entry, and the method
				// returns normally.
				default:
					break;
				}
			}
		} catch (Exception ex) {
			// The error is logged and rethrown, so the listener container is told of the failure.
			Discovery.logger.error("Exception caught in InventoryConsumer:: Processdata, description: " + ex.getMessage(), ex);
			throw ex;
		}

	}

}
