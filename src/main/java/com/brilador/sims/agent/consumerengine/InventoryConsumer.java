/*
 * Consumes agent upload messages, each a "$$SAPP$$"-delimited envelope holding a system ID, a JSON
 * payload, a numeric upload type, a site ID and a customer name. ProcessData opens a connection to
 * that customer's database and maps the type id to an AgentUploadConstant. It then dispatches on
 * it: most cases deserialize the payload with Jackson into one object or a typed list and pass it,
 * with the connection, site ID and customer name, to an Inventory, PolicyAnalyzer, EventLog,
 * Discovery, JobProcessor or Linux-agent Inventory method. Any failure is logged with the whole
 * original message and rethrown as a RuntimeException.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.database.DBConnection;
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
import com.brilador.sims.agent.processengine.inventory.InventoryData_v2;
import com.brilador.sims.agent.processengine.inventory.RegistryTrawlInfo;
import com.brilador.sims.agent.processengine.inventory.ServerConfigstatus;
import com.brilador.sims.agent.processengine.inventory.SwIdTagInfo;
import com.brilador.sims.agent.processengine.inventory.UpdateDCStatusInfo;
import com.brilador.sims.agent.processengine.inventory.VncServerSettings;
import com.brilador.sims.agent.processengine.inventory.WindowsStoreApps;
import com.brilador.sims.agent.processengine.inventory.installInfo;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyAnalyzer;
import com.brilador.sims.agent.processengine.policyanalyzer.PolicyAnalyzerData;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InventoryConsumer implements AgentConsumer {

    /**
     * MySQL server error numbers: 1213 is reported for a detected deadlock and 1205 for a lock
     * wait timeout; both compare against SQLException.getErrorCode().
     */
    public static final int MYSQL_DEADLOCK_EXP                  = 1213;

    public static final int MYSQL_LOCKWAIT_EXP                  = 1205;

    /**
     * Inventory table IDs whose class-level status updates are dropped; each one is added to
     * arrIgnoreTables in the static initializer below.
     */
    public static final int       FLOPPY_DRIVE_TABLEID          = 19;

    public static final int       MEMORY_TYPE_TABLEID           = 92;

    public static final int       SCHEDULED_JOB_TABLEID         = 11;

    public static final int       ANTIVIRUSPRODUCT_ADV_TABLEID  = 93;

    public static final int       FIREWALLPRODUCT_ADV_TABLEID   = 94;

    public static final int       FIREWALL_TABLEID              = 57;

    public static final int       ANTIVIRUS_TABLEID             = 56;

    private RabbitTemplate template;

    /**
     * Consulted by INVENTORY_TABLE_STATUS; it is filled only in the static initializer and has no
     * other writers in this class.
     */
    private static final ArrayList<Integer> arrIgnoreTables = new ArrayList<Integer>();

    static {
        arrIgnoreTables.add(FLOPPY_DRIVE_TABLEID);
        arrIgnoreTables.add(MEMORY_TYPE_TABLEID);
        arrIgnoreTables.add(SCHEDULED_JOB_TABLEID);
        arrIgnoreTables.add(ANTIVIRUSPRODUCT_ADV_TABLEID);
        arrIgnoreTables.add(FIREWALLPRODUCT_ADV_TABLEID);
        arrIgnoreTables.add(FIREWALL_TABLEID);
        arrIgnoreTables.add(ANTIVIRUS_TABLEID);
    }

    @Autowired
    QueueInfo queueInfo;

    public InventoryConsumer() {}

    public InventoryConsumer(RabbitTemplate template) {}

    /**
     * Site ID and customer are read from the end of the split array and the other fields from the
     * front, so extra fields between type and site ID are tolerated. Example:
     * "42$$SAPP$${...}$$SAPP$$7$$SAPP$$3$$SAPP$$custA" gives nSystemID 42, payload {...}, nType 7,
     * siteId 3 and customer custA.
     */
    @Override
    public void ProcessData(String strData, Message message) throws Exception {

        String strOrgData = strData;
        // The dollar signs are escaped because split takes a regex, where $ is an end-of-input
        // anchor.
        String[] strDataLocal = strData.split("\\$\\$SAPP\\$\\$");
        // Read before the try because opening the connection needs it. A message without the
        // delimiter yields a one-element array, so the customer becomes the whole message and the
        // later strDataLocal[1] read throws inside the try.
        String customerName=strDataLocal[strDataLocal.length-1];

        // Try-with-resources closes this per-message connection after the switch or on any
        // exception, and it does so before either catch block runs.
        try (Connection conn = new DBConnection().getCustomerConnection(customerName)) {
            // parseInt throws NumberFormatException on a non-numeric field, which the generic
            // catch below routes to messageErrorRetry.
            int nSystemID = Integer.parseInt(strDataLocal[0]);
            // strData is reassigned to the JSON payload, while strOrgData keeps the full envelope
            // for the log lines.
            strData = strDataLocal[1];
            ObjectMapper objMap = new ObjectMapper();
            int nType = Integer.parseInt(strDataLocal[2]);
            int siteId=Integer.parseInt(strDataLocal[strDataLocal.length-2]);

            // If getById returns null, switching on it throws NullPointerException, which ends up
            // in the generic catch.
            AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);
            switch(ConstantObject) {
                case INVENTORY_DATA:
                    Inventory obj = new Inventory();
                    InventoryData Data = null;
                    InventoryData_v2 newInvData = null;
                    // The substring "nInvUpload" anywhere in the payload selects the
                    // InventoryData_v2 format; without it the payload is read as InventoryData.
                    if (strData.contains("nInvUpload")) {
                        newInvData = objMap.readValue(strData, InventoryData_v2.class);
                    } else {
                        Data = objMap.readValue(strData, InventoryData.class);
                    }

                    // Exactly one of the two objects is set unless the payload is the JSON literal
                    // null, for which Jackson returns null and nothing is inserted.
                    if (newInvData != null ) {
                        obj.InsertInventoryData_v2(conn, newInvData, siteId,customerName);
                    } else if (Data != null) {
                       obj.InsertInventoryData(conn, Data, siteId,customerName);
                    }
                    break;

                case INVENTORY_TABLE_STATUS:
                    Inventory obj1 = new Inventory();
                    InventoryClassStatus Data1 = null;
                    Data1 = objMap.readValue(strData, InventoryClassStatus.class);
                    if(Data1 != null) {
                        // Example: a status for table 19 is only traced and discarded, while table
                        // 20 goes on to UpdateClassLevelDCStatusNew.
                        if(arrIgnoreTables.contains(Data1.getnTableID())) {
                            Discovery.logger.trace("InventoryConsumer:: Ignoring the inventory table status update");
                        } else {
                            obj1.UpdateClassLevelDCStatusNew(conn, Data1.getnTableID(), nSystemID, Data1.getnStatus(), Data1.getStrErrorDesc(), siteId,customerName);
                        }
                    }
                    break;
                case INVENTORY_INSTALLED_APPS: //Array of installInfo objects which holds installed apps
                    Inventory obj2 = new Inventory();
                    ArrayList<installInfo> vpInstallInfo = null;
                    TypeFactory typeFactory = objMap.getTypeFactory();
                    // The collection type makes Jackson build each array element as installInfo
                    // instead of a generic map; Jackson's default List is an ArrayList, so it fits
                    // the ArrayList variable.
                    CollectionType collectionType = typeFactory.constructCollectionType(List.class, installInfo.class);
                    vpInstallInfo = objMap.readValue(strData, collectionType);
                    if(vpInstallInfo != null) {
                        obj2.insertInstalledApp(conn, nSystemID, vpInstallInfo, siteId,customerName);
                    }
                    break;
                case INVENTORY_STATUS:
                    Inventory obj3 = new Inventory();
                    UpdateDCStatusInfo Data2 = null;
                    Data2 = objMap.readValue(strData, UpdateDCStatusInfo.class);
                    if(Data2 != null) {
                        // The status fields are read directly from UpdateDCStatusInfo rather than
                        // through getters.
                        obj3.UpdateDCStatus(conn, nSystemID, Data2.nCollStatus, Data2.nInventoryType, Data2.strInventoryType, Data2.strErrorDescription, siteId,customerName);
                    }
                    break;
                case INVENTORY_REG_CUSTOM_INV:
                    Inventory obj4 = new Inventory();
                    ArrayList<RegistryTrawlInfo> Data3 = null;
                    TypeFactory typeFactory1 = objMap.getTypeFactory();
                    // Same typed-list pattern as the installed-apps case, this time for registry
                    // trawl results.
                    CollectionType collectionType1 = typeFactory1.constructCollectionType(List.class, RegistryTrawlInfo.class);
                    Data3 = objMap.readValue(strData, collectionType1);
                    if(Data3 != null) {
                        obj4.StoreRegistryTrawlInfo(conn, Data3, nSystemID, siteId,customerName);
                    }
                    break;
                case INVENTORY_WMI_CUSTOM_INV:
                    Inventory obj5 = new Inventory();
                    ArrayList<CustomClassQueryInfo> Data4 = null;
                    TypeFactory typeFactory2 = objMap.getTypeFactory();
                    // Same typed-list pattern, for custom WMI class query results.
                    CollectionType collectionType2 = typeFactory2.constructCollectionType(List.class, CustomClassQueryInfo.class);
                    Data4 = objMap.readValue(strData, collectionType2);
                    if(Data4 != null) {
                        obj5.StoreCustomClassInfo(conn, Data4, nSystemID, siteId,customerName);
                    }
                    break;
                case INVENTORY_DB_DATA:
                    Inventory obj6 = new Inventory();
                    DatabaseInventoryInfo Data5 = null;
                    Data5 = objMap.readValue(strData, DatabaseInventoryInfo.class);
                    if(Data5 != null) {
                        // No system ID from the envelope is passed; InsertDatabaseInventory gets
                        // only the parsed object, the connection, the site and the customer.
                        obj6.InsertDatabaseInventory(conn, Data5, siteId,customerName);
                    }
                    break;
                case INV_EXE_DATA:
                    Inventory obj7 = new Inventory();
                    ArrayList<FileInfo> Data6 = null;
                    String strRecData = "";
                    strRecData = strData;
                    // The "@EXINV" marker is stripped before parsing because it is not part of the
                    // JSON.
                    if (strRecData.contains("@EXINV") == true) {
                        strData = strData.replace("@EXINV", "");
                    }
                    TypeFactory typeFactory3 = objMap.getTypeFactory();
                    CollectionType collectionType3 = typeFactory3.constructCollectionType(List.class, FileInfo.class);
                    Data6 = objMap.readValue(strData, collectionType3);
                    if(Data6 != null) {
                        // strRecData still holds the unstripped text, so the marker test still
                        // works after strData has been cleaned. Example: "@EXINV[...]" inserts
                        // with -1 as the fifth argument, "[...]" with 0; the third argument is 2
                        // either way.
                        if (strRecData.contains("@EXINV") == true) {
                            obj7.InsertExecutableData(conn, nSystemID, 2, Data6, -1, siteId,customerName);
                        } else {
                            obj7.InsertExecutableData(conn, nSystemID, 2, Data6, 0, siteId,customerName);
                        }
                    }
                    break;
                // Both policy upload types fall through to the same PolicyAnalyzer handling.
                case INV_POLICY_DATA:
                case INV_CUSTOM_POLICY_DATA:
                    PolicyAnalyzer obj9 = new PolicyAnalyzer();
                    PolicyAnalyzerData Data8 = null;
                    Data8 = objMap.readValue(strData, PolicyAnalyzerData.class);
                    if(Data8 != null) {
                        obj9.setPolicyStatus(conn, Data8.getResultList(), Data8.getStrPolicyName(), nSystemID, siteId,customerName);
                    }
                    break;
                case INVENTORY_ANTI_VIRUS:
                    Inventory obj10 = new Inventory();
                    AntivirusData Data9 = null;
                    Data9 = objMap.readValue(strData, AntivirusData.class);
                    if(Data9 != null) {
                        obj10.AntivirusDataInsert(conn, Data9, nSystemID, siteId,customerName);
                    }
                    break;

                case INV_CHANGE_LOG_DATA: //received as ChangeLogWrapper
                    Inventory obj12 = new Inventory();
                    ChangeLogWrapper Data11 = null;
                    Data11 = objMap.readValue(strData, ChangeLogWrapper.class);
                    if(Data11 != null) {
                        obj12.CalculateChangeLogs(conn, Data11, siteId,customerName);
                    }
                    break;
                // Stored exactly like unmarked INV_EXE_DATA, always with 2 and 0.
                case INVENTORY_APP_PATHS: //received as a FileInfo list
                    Inventory obj13 = new Inventory();
                    ArrayList<FileInfo> Data12 = null;
                    TypeFactory typeFactory4 = objMap.getTypeFactory();
                    CollectionType collectionType4 = typeFactory4.constructCollectionType(List.class, FileInfo.class);
                    Data12 = objMap.readValue(strData, collectionType4);
                    if(Data12 != null) {
                        obj13.InsertExecutableData(conn, nSystemID, 2, Data12, 0, siteId,customerName);
                    }
                    break;
                case INVENTORY_SWTAGS:
                    Inventory obj14 = new Inventory();
                    ArrayList<SwIdTagInfo> Data13 = null;
                    TypeFactory typeFactory5 = objMap.getTypeFactory();
                    CollectionType collectionType5 = typeFactory5.constructCollectionType(List.class, SwIdTagInfo.class);
                    Data13 = objMap.readValue(strData, collectionType5);
                    if(Data13 != null) {
                        obj14.InsertSwTag(nSystemID, Data13, conn, siteId,customerName);
                    }
                    break;
                case VNC_DATA:
                    Inventory obj15 = new Inventory();
                    VncServerSettings Data14 = null;
                        Data14 = objMap.readValue(strData, VncServerSettings.class);
                    if(Data14 != null) {
                        obj15.UpdateServerSettingsVNC(Data14, conn, siteId,customerName);
                    }
                break;
                case UPLOAD_INFORMER: //Agent Upload Info
                    EventLog obj16 = new EventLog();
                    AgentUploadInfo Data15 = null;
                    Data15 = objMap.readValue(strData, AgentUploadInfo.class);
                    // When nInProcess, nRetryCount and nStatus are all 0, AgentUploadInfo
                    // registers the file; any non-zero value sends the whole object to
                    // UpdateAgentUploadInfo instead.
                    if(Data15 != null) {
                        // Check Sent Data is New File
                        if( (0 == Data15.getnInProcess()) && (0 == Data15.getnRetryCount()) && (0 == Data15.getnStatus())) {
                            // The system ID here comes from the payload, not from the envelope's
                            // nSystemID.
                            obj16.AgentUploadInfo(Data15.getnSystemID(), Data15.getStrFileName(), conn, siteId,customerName);
                        } else { // if Not new file, Update the Upload Info param.
                           obj16.UpdateAgentUploadInfo(Data15, conn, siteId,customerName);
                        }
                    }
                break;

                case EVENT_LOG_RENAME:
                    EventLog objRename = new EventLog();
                    AgentUploadInfo Data16 = null;
                    Data16 = objMap.readValue(strData, AgentUploadInfo.class);
                    if(Data16 != null) {
                        // RenameLogFile is given neither the connection nor the site or customer,
                        // only the payload's file name and system ID.
                        objRename.RenameLogFile(Data16.getStrFileName(), Data16.getnSystemID());
                    }
                    break;
                case AGENT_CONFIG_UPDATE:
                    Discovery obj18 = new Discovery();
                    ServerConfigstatus ConfigData = null;
                    ConfigData = objMap.readValue(strData, ServerConfigstatus.class);
                    if(ConfigData != null) {
                        obj18.UpdateServerConfigChangeStatus( ConfigData, conn, siteId,customerName);
                    }
                break;
                case INVENTORY_STATUS_LINUX: //Linux agent: empty data reports agent DB corruption
                    // The break inside the if ends the whole case, so an empty payload never
                    // reaches JSON parsing.
                    if (strData.isEmpty()) {
                        JobProcessor.AgentDBCorruptionUpdate(conn, nSystemID, siteId,customerName);
                        break;
                    }
                    // Fully qualified because the Linux agent's Inventory shares its simple name
                    // with the imported Windows Inventory.
                    com.brilador.sims.linuxagent.Inventory obj19 = new com.brilador.sims.linuxagent.Inventory();
                    UpdateDCStatusInfo Data17 = null;
                    Data17 = objMap.readValue(strData, UpdateDCStatusInfo.class);
                    if(Data17 != null) {
                        // Argument order differs from the Windows UpdateDCStatus call: the
                        // customer comes before the connection, and the site ID is last.
                        obj19.UpdateDataCollectionStatus(nSystemID, Data17.nCollStatus, Data17.strErrorDescription, Data17.strInventoryType, customerName, conn, siteId);
                    }
                    break;

                case INVENTORY_WINDOWS_STORE_APPS: //Array of WindowsStoreApps objects
                    Inventory obj20 = new Inventory();
                    ArrayList<WindowsStoreApps> vecWindowsStoreApps = null;
                    TypeFactory typeFactory6 = objMap.getTypeFactory();
                    CollectionType collectionType6 = typeFactory6.constructCollectionType(List.class, WindowsStoreApps.class);
                    vecWindowsStoreApps = objMap.readValue(strData, collectionType6);
                    if(vecWindowsStoreApps != null) {
                        obj20.insertWindowsStoreApps(conn, nSystemID, vecWindowsStoreApps, siteId,customerName);
                    }
                    break;

                // Unlisted types do nothing and still reach the completion log below.
                default:
                    break;
            }

            // Reached only when the chosen case completes without throwing.
            Discovery.logger.debug("InventoryConsumer :: Processing completed for message ====> " + strOrgData);

        }  catch (SQLException ex) {
            // When the connection is reported as interrupted, a fixed-message exception is passed
            // on in place of the SQLException; other SQL errors are passed on unchanged.
            if (DBConnection.IsDBConnectionInterrupted(ex) == true) {
                messageErrorRetry(strOrgData, new Exception("MiviVik MYSQL Connection is not available"));
            } else {
                messageErrorRetry(strOrgData, ex);
            }
        } catch (Exception ex) {
            messageErrorRetry(strOrgData, ex);
        }
    } // Process Data

    /**
     * Logs at error level with the stack trace, then always throws, so control never returns to
     * the catch block that called it.
     */
    private void messageErrorRetry(String strOrgData, Exception ex) {
        Discovery.logger.error("InventoryConsumer :: Processing failed for message ==> " + strOrgData + " , Exception ==>" + ex.getMessage(), ex);
        throw new RuntimeException(ex);
    }

}
