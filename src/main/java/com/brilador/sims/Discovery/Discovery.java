/*
 * Agents report discovered hosts to this SOAP service, which works out each host's device type,
 * decides its managed and licence state, and writes or queues its inventory rows. All methods
 * share one static JDBC connection, conn, which each web method checks and replaces if needed
 * while holding the Discovery.class lock. DiscoverToSapphire sends a host with a positive system
 * ID through UpdateDeviceID and then queues it in UpdateDiscoveryQ. A host without a system ID
 * goes through GetLicenseValidity, checkBiosList and an inventorymaster insert; ping, scheduler,
 * dcsystemmapping, agent job and acknowledgement rows are then created for the new ID. For sites
 * above 1, UpdateInventoryMasterOperation also stores the resulting rows as replayable SQL in
 * inventorymasteroperations, and the static initializer starts a DiscoveryDetailsThread and loads
 * the licence limit.
 */
package com.brilador.sims.Discovery;

import com.brilador.sims.DataBase.DBConnection;
import com.brilador.sims.net.SignalLib.SignalClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebService(name = "DiscoveryPort", serviceName = "DiscoveryPort", portName = "DiscoveryPort")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
public class Discovery {

    /**
     * Results of checkBiosList: -1 rejects a BIOS serial and 1 accepts it.
     */
    public static int INVALID_BIOS_NO = -1;
    public static int VALID_BIOS_NO = 1;
    /**
     * Equals the -3 state that GetNodeStateChangeAuditLogMsg labels as a deleted device.
     */
    public static int DELETED_NODE = -3;
    /**
     * Compared with the host's collection status in GetLicenseValidity; any other status leaves
     * the managed state at 0.
     */
    public static int COMPLETE = 1;
    public static int INCOMPLETE = 0;
    /**
     * Licence limit, parsed once by the static initializer from DBConnection.strLicense, with -1
     * meaning not yet loaded. The value -2 makes GetLicenseValidity skip the count and decide by
     * collection status alone.
     */
    public static int g_nLicenceCnt = -1;
    public static int DUALOS_ASSOCIATION = 3;
    /**
     * Laptop, virtual device and workstation categories are treated by UpdateDeviceID as set by
     * the agent, and the device lookup for such hosts is limited to that category. Laptop and
     * virtual hosts keep their category even when a Server OS is found; workstations keep theirs
     * only in the cluster and non-server branches.
     */
    public static int LAPTOP_CATEGORYID = 21;
    public static int VIRTUAL_DEVICE_CATEGORYID = 22;
    public static int DOMAIN_CONTROLLER_CATEGORYID = 6;
    public static int SERVER_CATEGORYID = 1;
    public static int THIN_CLIENT = 28;
    /**
     * nCounter, declared below, counts DiscoverToSapphire calls now on the insert path and is
     * changed only under the Discovery.class lock. UpdateDiscoveryQ is a synchronized list, so web
     * threads add to it without further locking.
     */
    public static final Log logger = LogFactory.getLog("com.brilador.sapphirews");
    //ncounter is thread request count
    public static int nCounter = 0;
    //objDscovery object is not null add the UpdateDiscoverQ
    public static List<DiscoveryWrapper> UpdateDiscoveryQ = Collections.synchronizedList(new ArrayList());
    //Db connection timeout
    public static int DBCONNECTION_TIMEOUT_CHECK = 100;
    public static int WORKSTATION_CATEGORYID = 29;

    static {

        // Runs once, when the class is first initialized and before any method here runs, so one
        // DiscoveryDetailsThread is started per class load. A non-integer strLicense throws
        // NumberFormatException here; class initialization then fails, and every later use of
        // Discovery fails too.
        DiscoveryDetailsThread ThreadDiscovery = new DiscoveryDetailsThread();
        ThreadDiscovery.start();
        // g_nLicenceCnt is still -1 at this point, because its initializer comes earlier in
        // textual order, so the parse always happens.
        if (g_nLicenceCnt == -1) {
            g_nLicenceCnt = Integer.parseInt(DBConnection.strLicense);
            logger.info("MiviVik Agent Licence ::" + g_nLicenceCnt);
        }
    }

    /**
     * Operation types passed to UpdateInventoryMasterOperation and stored as OperationType in
     * inventorymasteroperations, which keeps one row per system and type. The insert recorded
     * directly in DiscoverToSapphire writes the literal 1, which is the same value as
     * RECORD_INVENTORY_INSERT_OPERATION.
     */
    public static final int RECORD_INVENTORY_INSERT_OPERATION = 1;
    public static final int RECORD_INVENTORY_UPDATE_OPERATION = 2;
    public static final int RECORD_PING_INSERT_OPERATION = 4;
    public static final int RECORD_PING_UPDATE_OPERATION = 5;
    /**
     * Device ID that marks a Linux host: it makes the code call UpdateLinuxOSID, and it keeps
     * PopulateAgentJobs from running for a newly inserted host.
     */
    private static final int LINUX_FLAVOUR = 7;
    /**
     * The one connection used by every method here, including checkBiosList and PopulateAgentJobs,
     * which take no connection argument. It is replaced only under the class lock, but statements
     * run on it outside that lock, so concurrent calls share one JDBC connection.
     */
    private static Connection conn = null;

    /**
     * Quotes a value as a MySQL string literal for SQL built as text. Backslashes are doubled
     * first and single quotes escaped afterwards, so O'Brien becomes 'O\'Brien'; in the other
     * order the backslash just added would be doubled. A null value becomes the quoted text
     * 'null', not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Runs SQL whose one placeholder is bound to strText, so long statement text needs no
     * escaping. The statement is closed even when execution fails, and the SQLException passes to
     * the caller.
     */
    private static void executeWithText(Connection connection, String strSQL, String strText) throws SQLException {
        PreparedStatement pStmt = null;
        try {
            pStmt = connection.prepareStatement(strSQL);
            pStmt.setString(1, strText);
            pStmt.execute();
        } finally {
            DBConnection.closeStatement(pStmt);
        }
    }

    /**
     * Maps 0 to false and every other value, negative ones included, to true.
     */
    boolean intToBool(long iVal) {
        boolean b = true;

        if (iVal == 0) {
            b = false;
        }

        return b;
    }

    /**
     * Older entry point. For a positive system ID it classifies the host and queues it with
     * managed state -1, which GetNodeStateChangeAuditLogMsg labels managed and unlicensed; for any
     * other ID it only logs the host. It returns null on every path.
     */
    @WebMethod(operationName = "UpDateIntoDB")
    @Deprecated
    public DiscoveryInfo UpDateIntoDB(@WebParam(name = "hostDetails") HostDetails hostDetails) {

        int nSystemID = -1;
        try {
            // Check and replacement run under the class lock, so two callers can't both replace
            // conn. The null test comes first so isClosed is never called on null, and a failed
            // close is ignored because the old connection is dropped either way.
            synchronized (Discovery.class) {
                if (null == conn || true == conn.isClosed() || false == DBConnection.isValidConnection(conn)) {
                    try {
                        if (null != conn) {
                            conn.close();
                            conn = null;
                        }
                    } catch (Exception ignored) {
                    }
                    DBConnection AgentCon = new DBConnection();
                    conn = AgentCon.getConnection();
                }
            }
            // Only positive IDs are queued; zero or negative IDs are logged as an old agent
            // installation and nothing is written for them.
            nSystemID = hostDetails.getNSystemID();
            if (nSystemID > 0) {

                // UpdateDeviceID fills in the device ID and category on hostDetails before it is
                // wrapped, so the queued entry carries the classified values.
                UpdateDeviceID(hostDetails, conn);
                hostDetails.setNIsManaged(-1);

                DiscoveryWrapper data = new DiscoveryWrapper();
                data.setHostDetails(hostDetails);
                data.setnSystemID(nSystemID);


                logger.info("System Added in the Queue with systemid " + nSystemID);

                UpdateDiscoveryQ.add(data);

            } else {
                logger.error("OLD Agent Installation Has been occured");
                logger.error("Detected the usage of  old Agent Installation:: " + hostDetails.getStrOriginalHostName() + "::" + hostDetails.getStrBiosSerialNo() + "::" + hostDetails.getStrDomainName() + "::" + hostDetails.getStrGateWayIP() + "::" + hostDetails.getStrIPAddress() + "::" + hostDetails.getStrOsName() + "::" + hostDetails.getNDeviceID() + "::" + hostDetails.getnOriginalDeviceCategoryID());
            }
        } catch (Exception ex) {
            // Only this fixed text is logged, not the exception itself.
            logger.error("Exception in UpDateIntoDB");
        }
        return null;
    }

    /**
     * Main entry point, with three cases chosen by the host's fields. With neither original host
     * name nor OS name and a system ID other than -1, it only reads back the stored device values.
     * With a positive system ID it reclassifies the host and queues it. Otherwise it inserts a new
     * inventory row and its companion rows. Null is returned when the connection or site ID is
     * missing, the insert path is full, the lookup leaves both values at -1, or an exception is
     * thrown.
     */
    @WebMethod(operationName = "DiscoverToSapphire")
    public DiscoveryInfo DiscoverToSapphire(@WebParam(name = "hostDetails") HostDetails hostDetails) {

        DiscoveryInfo DiscoveryDetails = new DiscoveryInfo();

        // The lock covers only the connection check here; later locked sections cover the counter,
        // the insert and the counter release.
        synchronized (Discovery.class) {

            try {

                if (null == conn || true == conn.isClosed() || false == DBConnection.isValidConnection(conn)) {
                    DBConnection.closeConnection(conn);
                    DBConnection AgentCon = new DBConnection();
                    conn = AgentCon.getConnection();
                }
            } catch (Exception ex) {
                logger.error("DiscoverToSapphire:: EXCEPTION when opening connection:" + ex.getMessage(), ex);
                return null;
            }
        }

        // nSiteID -1 means no site is known, and every query below filters by site, so the call
        // stops here.
        if (DBConnection.nSiteID == -1) {

            logger.error("Unable to retrive SiteID For the HostName - " + hostDetails.getStrHostName());
            return null;
        }
        Statement Stmt = null;
        ResultSet rs = null;
        String strSQL = "", strConfigID = "";

        boolean bflag = false;

        // nManageNode stays 0 on the update path, where GetLicenseValidity is not called.
        // nIsVPNClient is written as 1 for every inserted row, and IsVPNClient = 1 is also what
        // GetLicenseValidity counts.
        int
                nManageNode = 0,
                nIsVPNClient = 1;

        try {
            int nSystemID = hostDetails.getNSystemID();

            Stmt = conn.createStatement();

            // Lookup-only case: with no host name and no OS name there is nothing to classify, so
            // this site's stored DeviceID and OriginalDevicecategoryID for the system are returned
            // as they are.
            if ((hostDetails.getStrOriginalHostName() == null || hostDetails.getStrOriginalHostName().length() == 0) && (hostDetails.getStrOsName() == null || hostDetails.getStrOsName().length() == 0) && nSystemID != -1) {

                strSQL = "Select im.DeviceID, im.OriginalDevicecategoryID from inventorymaster im "
                        + "where systemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID;
                rs = Stmt.executeQuery(strSQL);
                if (rs.next()) {

                    DiscoveryDetails.setnDeviceID(rs.getInt("DeviceID"));
                    DiscoveryDetails.setnOriginalDeviceCategoryID(rs.getInt("OriginalDevicecategoryID"));
                    DiscoveryDetails.setnSystemID(nSystemID);
                }

                rs.close();

                // The lookup is accepted when either value differs from -1; otherwise the caller
                // gets null. Both outcomes log the WMI hint, since the agent sent no host data.
                if (DiscoveryDetails.getnDeviceID() != -1
                        || DiscoveryDetails.getnOriginalDeviceCategoryID() != -1) {


                    logger.info("SystemID \t: " + hostDetails.getNSystemID());
                    logger.info("FQDN     \t: " + hostDetails.getStrFQDN());
                    logger.info("IPAddress\t: " + hostDetails.getStrIPAddress());

                    logger.error("Please Check the WMI service is running in the System : " + hostDetails.getStrIPAddress() + "   SystemID :" + hostDetails.getNSystemID());

                    return DiscoveryDetails;
                } else {
                    logger.error("Please Check the WMI service is running in the System : " + hostDetails.getStrIPAddress() + "   SystemID :" + hostDetails.getNSystemID());
                    return null;
                }
            } else if ((hostDetails.getStrOriginalHostName() != null && hostDetails.getStrOriginalHostName().length() != 0) && (hostDetails.getStrOsName() != null && hostDetails.getStrOsName().length() != 0)) {

                logger.info("Host Name\t: " + hostDetails.getStrOriginalHostName());
                logger.info("IPAddress\t: " + hostDetails.getStrIPAddress());
                logger.info("DHCP Status\t:" + hostDetails.isBDHCPEnabled());
                logger.info("OS Name\t\t: " + hostDetails.getStrOsName());
                logger.info("Bios serialNo\t: " + hostDetails.getStrBiosSerialNo());
                logger.info("Processor ID\t: " + hostDetails.getStrProcessorID());
                logger.info("SystemID \t: " + hostDetails.getNSystemID());
            } else {
                logger.info("SystemID \t: " + hostDetails.getNSystemID());
                logger.info("FQDN     \t: " + hostDetails.getStrFQDN());
                logger.info("IPAddress\t: " + hostDetails.getStrIPAddress());

            }


            MacAssoInfo macIDAssoInfo = new MacAssoInfo();

            // A caption of MacOS is kept; any other caption, or a null one, is replaced by the OS
            // name. UpdateDeviceID matches device models against this caption, and for MacOS it
            // also keeps the agent's OS name instead of the matched description.
            if (hostDetails.getStrOsCaption() != null && !hostDetails.getStrOsCaption().equals("MacOS")) {
                hostDetails.setStrOsCaption(hostDetails.getStrOsName());
            } else if (hostDetails.getStrOsCaption() == null) {
                hostDetails.setStrOsCaption(hostDetails.getStrOsName());
            }

            // Existing system: nothing is inserted. The host is classified, a Linux host gets its
            // distribution mapped right away because its ID is already known, and the host is
            // queued.
            if (nSystemID > 0) {


                UpdateDeviceID(hostDetails, conn);
                if (hostDetails.getNDeviceID() == LINUX_FLAVOUR) {
                    UpdateLinuxOSID(conn, nSystemID, hostDetails.getStrLinuxDistribution());
                }

                DiscoveryDetails.setnDeviceID(hostDetails.getNDeviceID());
                DiscoveryDetails.setnOriginalDeviceCategoryID(hostDetails.getnOriginalDeviceCategoryID());

                // nManageNode still holds its initial 0 here, so the queued host is marked
                // unmanaged and licensed.
                hostDetails.setNIsManaged(nManageNode);
                logger.info("UpDateIntoDB::ManageNode status while updating discovery data = " + nManageNode);
                DiscoveryWrapper data = new DiscoveryWrapper();
                data.setHostDetails(hostDetails);
                data.setnSystemID(nSystemID);


                logger.info("System Added in the UpdateDiscoveryQ with systemid " + nSystemID);

                UpdateDiscoveryQ.add(data);
                DiscoveryDetails.setnSystemID(hostDetails.getNSystemID());

            } else {

                // The test and the increment run together under the lock, so at most 101 calls are
                // on this path at once. At 100 a caller passes the test and raises the count to
                // 101; the next caller sees 101 and gets null.
                synchronized (Discovery.class) {
                    if (nCounter > 100) {
                        logger.info("Queue is full retry after sometime...");
                        return null;
                    }

                    nCounter++;
                }
                /*
                 * bFlag ensures ncounter value handled correctly
                 */
                bflag = true;
                // bflag becomes true only after the increment, so each release below undoes this
                // call's own increment. An exception before the increment leaves bflag false and
                // nothing is released.
                UpdateDeviceID(hostDetails, conn);

                DiscoveryDetails.setnDeviceID(hostDetails.getNDeviceID());
                DiscoveryDetails.setnOriginalDeviceCategoryID(hostDetails.getnOriginalDeviceCategoryID());

                // Decides the managed and licence state from the licence limit and the current
                // count of licensed rows; GetLicenseValidity holds the table of outcomes.
                nManageNode = GetLicenseValidity(hostDetails, conn);
                logger.info("UpDateIntoDB::ManageNode status while inserting discovery data  = " + nManageNode);
                hostDetails.setNIsManaged(nManageNode);

                // Only the first comma-separated gateway is kept, with double and single quotes
                // removed, so "gw1","gw2" becomes gw1. A null gateway throws here and ends the
                // call through the catch below, which also releases the counter.
                if (hostDetails.getStrGateWayIP().length() > 0) {
                    StringTokenizer st = new StringTokenizer(hostDetails.getStrGateWayIP(), ",");
                    hostDetails.setStrGateWayIP(st.nextToken());
                    hostDetails.setStrGateWayIP(hostDetails.getStrGateWayIP().replace("\"", ""));
                    hostDetails.setStrGateWayIP(hostDetails.getStrGateWayIP().replace("'", ""));
                    logger.info("GateWay IP\t: " + hostDetails.getStrGateWayIP());
                }

                // The IP is searched for in the exact form '"ip"', with single quotes around
                // double quotes. On a match, the MAC at the same index becomes the MacID to insert
                // if the MAC list is long enough, and the no-VLAN flag is set.
                String strIPFormat = "'\"" + hostDetails.getStrIPAddress() + "\"'";
                hostDetails.getIpAddressVec();
                if (hostDetails.getIpAddressVec() != null && hostDetails.getIpAddressVec().size() > 0) {
                    if (hostDetails.getIpAddressVec().contains(strIPFormat)) {
                        int nIndex = hostDetails.getIpAddressVec().indexOf(strIPFormat);
                        macIDAssoInfo.setStrIPAddress(hostDetails.getIpAddressVec().get(nIndex));
                        if (hostDetails.getMacIDVec() != null && hostDetails.getMacIDVec().size() > nIndex) {
                            macIDAssoInfo.setStrMacIDAssociate(hostDetails.getMacIDVec().get(nIndex));
                        }

                        hostDetails.setBNoVLANConfig(true);

                    }
                }

                // The serial is trimmed before the check, and a rejected serial is stored as an
                // empty string. checkBiosList returns 0 when its query throws; 0 is not
                // INVALID_BIOS_NO, so the serial is then kept.
                hostDetails.setStrBiosSerialNo(hostDetails.getStrBiosSerialNo().trim());
                int nValidBios = checkBiosList(hostDetails.getStrBiosSerialNo());
                if (INVALID_BIOS_NO == nValidBios) {
                    hostDetails.setStrBiosSerialNo("");
                }

                // The poll interval stays 86400 when devicecategorypollinterval has no row for
                // this site and the host's original category.
                int nInventoryPollInterval = 86400;
                int nLocalSystemID = -1;

                strSQL = "select InventoryPollInterval as OutputValue from devicecategorypollinterval where siteid = " + DBConnection.nSiteID + " and DeviceCategoryID = " + hostDetails.getnOriginalDeviceCategoryID();

                rs = Stmt.executeQuery(strSQL);
                if (rs.next()) {
                    nInventoryPollInterval = rs.getInt("OutputValue");
                }
                rs.close();


                // hostname supplies the HostName column after SetUserConfigHostName has seen the
                // host, while OriginalHostName keeps the value the agent sent.
                GetHostName hostname = new GetHostName();
                hostname.SetUserConfigHostName(hostDetails, conn);
                // 24 placeholders are bound in column order through nParam, so a new column needs
                // a ? and a setter at the same position. SystemStatus is fixed at 1 and
                // DiscoveredTime at now(), and both category columns get the original category. No
                // SystemID is given; the new ID is read back from the generated keys.
                strSQL = "INSERT into InventoryMaster (IPAddress,SystemName,HostName,OriginalHostName"
                        + ",DomainName,MacID,OStype,processorid,BIOSSerialNo,IsDHCPEnabled,DataCollectionType,SystemStatus,ManageNode,defaultgateway,DiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,IsDomainController,IsVirtualMachine,FQDN,IsVPNClient,InventoryPollInterval, AddressWidth, Manufacturer, Model) values "
                        + "(?,?,?,?,?,?,?,?,?,?,?,1,?,?,now(),?,?,?,?,?,?,?,?,?,?,?)";
                // The insert and its generated-key read run under the class lock, one call at a
                // time.
                synchronized (Discovery.class) {

                    Statement statement = Stmt;
                    PreparedStatement insertStmt = null;
                    try {
                        insertStmt = conn.prepareStatement(strSQL, Statement.RETURN_GENERATED_KEYS);
                        int nParam = 1;
                        // String.valueOf turns a null field into the text null, so those columns
                        // receive the word null rather than SQL NULL.
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrIPAddress()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrSystemName()));
                        insertStmt.setString(nParam++, String.valueOf(hostname.getStrHostName()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrOriginalHostName()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrDomainName()));
                        insertStmt.setString(nParam++, String.valueOf(macIDAssoInfo.getStrMacIDAssociate()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrOsName()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrProcessorID()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrBiosSerialNo()));
                        insertStmt.setObject(nParam++, hostDetails.isBDHCPEnabled());
                        insertStmt.setObject(nParam++, hostDetails.getNCollectionType());
                        insertStmt.setObject(nParam++, hostDetails.getNIsManaged());
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrGateWayIP()));
                        insertStmt.setObject(nParam++, hostDetails.getnOriginalDeviceCategoryID());
                        insertStmt.setObject(nParam++, hostDetails.getnOriginalDeviceCategoryID());
                        insertStmt.setObject(nParam++, hostDetails.getNDeviceID());
                        insertStmt.setObject(nParam++, hostDetails.isBIsDomainController());
                        insertStmt.setObject(nParam++, hostDetails.isBIsVirtualMachine());
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrFQDN()));
                        insertStmt.setInt(nParam++, nIsVPNClient);
                        insertStmt.setInt(nParam++, nInventoryPollInterval);
                        insertStmt.setObject(nParam++, hostDetails.getNAddressWidth());
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrManufacturer()));
                        insertStmt.setString(nParam++, String.valueOf(hostDetails.getStrModel()));
                        insertStmt.execute();
                        rs = insertStmt.getGeneratedKeys();
                        if (rs.next()) {
                            nLocalSystemID = rs.getInt(1);
                        }

                        rs.close();
                    } finally {
                        DBConnection.closeStatement(insertStmt);
                    }
                }

                // Follow-up rows are created only when a generated key came back. Without one, the
                // result still carries the classified device and category, but no system ID is set
                // on this path.
                if (nLocalSystemID > 0) {
                    DiscoveryDetails.setnSystemID(nLocalSystemID);
                    // Sites above 1 also store a replay copy of the same insert, with SiteID and
                    // SystemID given explicitly and text quoted through sqlLiteral. It is saved
                    // with a trailing semicolon as operation type 1. Booleans are appended as true
                    // or false, which MySQL reads as 1 or 0.
                    if (DBConnection.nSiteID > 1) {
                        strSQL = "INSERT into InventoryMaster (SiteID, SystemID,IPAddress,SystemName,HostName,OriginalHostName"
                                + ",DomainName,MacID,OStype,processorid,BIOSSerialNo,IsDHCPEnabled,DataCollectionType,SystemStatus,ManageNode,defaultgateway,DiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,IsDomainController,IsVirtualMachine,FQDN,IsVPNClient,InventoryPollInterval, AddressWidth, Manufacturer, Model) values "
                                + "(" + DBConnection.nSiteID + "," + nLocalSystemID + "," + sqlLiteral(hostDetails.getStrIPAddress()) + "," + sqlLiteral(hostDetails.getStrSystemName()) + "," + sqlLiteral(hostname.getStrHostName()) + "," + sqlLiteral(hostDetails.getStrOriginalHostName()) + "," + sqlLiteral(hostDetails.getStrDomainName()) + "," + sqlLiteral(macIDAssoInfo.getStrMacIDAssociate()) + "," + sqlLiteral(hostDetails.getStrOsName()) + ","
                                + sqlLiteral(hostDetails.getStrProcessorID()) + "," + sqlLiteral(hostDetails.getStrBiosSerialNo())
                                + "," + hostDetails.isBDHCPEnabled() + "," + hostDetails.getNCollectionType() + ","
                                + 1 + "," + hostDetails.getNIsManaged() + "," + sqlLiteral(hostDetails.getStrGateWayIP()) + ",now()," + hostDetails.getnOriginalDeviceCategoryID() + "," + hostDetails.getnOriginalDeviceCategoryID() + "," + hostDetails.getNDeviceID() + "," + hostDetails.isBIsDomainController() + "," + hostDetails.isBIsVirtualMachine() + "," + sqlLiteral(hostDetails.getStrFQDN()) + "," + nIsVPNClient + "," + nInventoryPollInterval + ", "
                                + hostDetails.getNAddressWidth() + "," + sqlLiteral(hostDetails.getStrManufacturer()) + "," + sqlLiteral(hostDetails.getStrModel()) + ")";

                        logger.info("DiscoverToSapphire::Recording INSERT Query =  " + strSQL);
                        /* To create an recording stmt of the inventorymaster populated data */
                        executeWithText(conn, "insert into inventorymasteroperations "
                                + "(SiteID, SystemID, OperationType, Statement, OpertionTime) "
                                + "values ( " + DBConnection.nSiteID + "," + DiscoveryDetails.getnSystemID() + ",1, ?, now())", strSQL + ";");
                    }

                    // Keeps one ping row per site and system. A missing row is inserted with the
                    // response and reset times set to the current time. An existing row gets fresh
                    // response and attempt times, and ReversePingStatus is cleared. Either way the
                    // row is recorded as operation type 4 or 5, a step
                    // UpdateInventoryMasterOperation skips on site 1.
                    rs = Stmt.executeQuery("SELECT count(siteID) as OutputValue FROM PingCollectionDetails "
                            + "WHERE SiteID = " + DBConnection.nSiteID + " and Systemid = " + DiscoveryDetails.getnSystemID());
                    if (rs.next()) {
                        if (rs.getInt("OutputValue") == 0) {
                            rs.close();
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date now = new Date();
                            String strDate = sdfDate.format(now);
                            String strPingInsertStmt = "Insert into PingCollectionDetails (SiteID, SystemID, LastResponseTime, DeleteNodeResetTime) values ( "
                                    + DBConnection.nSiteID + ", " + DiscoveryDetails.getnSystemID() + ", ' " + strDate + " ', ' " + strDate + " ')";
                            Stmt.execute(strPingInsertStmt);
                            //----------------------------------------------------
                            // to save with status of INSERT(4)
                            //----------------------------------------------------
                            UpdateInventoryMasterOperation(RECORD_PING_INSERT_OPERATION, DiscoveryDetails.getnSystemID(), Stmt);
                        } else {
                            rs.close();
                            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date now = new Date();
                            String strDate = sdfDate.format(now);
                            String strPingUpdateStmt = "update pingcollectiondetails set LastResponseTime ='" + strDate + "'"
                                    + ", PingCollectionAttemptTime = '" + strDate + "', ReversePingStatus = 0"
                                    + " where siteid = " + DBConnection.nSiteID + " and systemid = " + DiscoveryDetails.getnSystemID();
                            Stmt.execute(strPingUpdateStmt);
                            UpdateInventoryMasterOperation(RECORD_PING_UPDATE_OPERATION, DiscoveryDetails.getnSystemID(), Stmt);
                        }
                    } else {
                        rs.close();
                    }

                    // Populate the entries in InventorySchedulerData Table

                    rs = Stmt.executeQuery("SELECT count(siteid) as OutputValue FROM inventoryschedulerdatatable "
                            + "WHERE SiteID = " + DBConnection.nSiteID + " and Systemid = " + DiscoveryDetails.getnSystemID());
                    // Applies only when no scheduler entry exists yet and the host is managed
                    // (nManageNode 1). The database function GetConfigProfileIDAndPopulate_Isdt
                    // then returns a config profile ID, and a blank result falls back to profile
                    // 1. The ID is set on the inventory row for this collection type, and the
                    // updated row is recorded as operation type 2.
                    if (rs.next()) {
                        if (rs.getInt("OutputValue") == 0) {
                            if (nManageNode == 1) {
                                String strTemp = "select GetConfigProfileIDAndPopulate_Isdt(1," + DBConnection.nSiteID + ","
                                        + DiscoveryDetails.getnSystemID() + ", "
                                        + hostDetails.getNCollectionType() + ")";
                                rs.close();
                                rs = Stmt.executeQuery(strTemp);
                                if (rs.next()) {
                                    strConfigID = rs.getString(1);
                                }
                                rs.close();
                                if (strConfigID.length() > 0) {
                                    strTemp = "UPDATE InventoryMaster SET ConfigProfileID = " + strConfigID + "  where "
                                            + "SiteID = " + DBConnection.nSiteID + " and systemid = " + DiscoveryDetails.getnSystemID()
                                            + " and DataCollectionType = " + hostDetails.getNCollectionType();
                                    Stmt.executeUpdate(strTemp);
                                } else {
                                    strTemp = "UPDATE InventoryMaster SET ConfigProfileID = 1 where "
                                            + "SiteID = " + DBConnection.nSiteID + " and systemid = " + DiscoveryDetails.getnSystemID()
                                            + " and DataCollectionType = " + hostDetails.getNCollectionType();
                                    Stmt.executeUpdate(strTemp);
                                }

                                //----------------------------------------------------
                                // To save with status of UPDATE(2)
                                //---------------------------------------------------
                                UpdateInventoryMasterOperation(RECORD_INVENTORY_UPDATE_OPERATION, DiscoveryDetails.getnSystemID(), Stmt);
                            }
                        }
                    } else {
                        rs.close();
                    }
                    /*
                     * Mapping systemID to DCID
                     */
                    Stmt.executeUpdate("insert into dcsystemmapping (SiteID, "
                            + "SystemID, DCID, IsCustomPoller, MappedTime, MappedBy,"
                            + " RuleID, TimePeriod) values ( " + DBConnection.nSiteID
                            + "," + DiscoveryDetails.getnSystemID()
                            + "," + DBConnection.nProbeID + ", 0, now(), 0, 0, now())");

                    // This point is reached after the dcsystemmapping row above has linked the
                    // system to DBConnection.nProbeID as its DCID, so the signal is sent only once
                    // all the new rows exist.
                    logger.info("Sending Signal for Inventory Collection, SystemID :: " + DiscoveryDetails.getnSystemID());
                    SignalClient Client = new SignalClient();
                    Client.SendSignal(5001, 7);
                    // Linux hosts get no agent job rows.
                    if (hostDetails.getNDeviceID() != LINUX_FLAVOUR) {
                        PopulateAgentJobs(DiscoveryDetails.getnSystemID());
                    }
                    // ----------BEGIN :For Poplulating Agent_XMPP_ACKDetail Table-------------

                    strSQL = "INSERT INTO agent_xmpp_ackdetail(SiteID,SystemID,VALUE,AgentType) SELECT  "
                            + DBConnection.nSiteID + " ," + DiscoveryDetails.getnSystemID()
                            + ",VALUE,"
                            + "CASE "
                            + "WHEN VALUE BETWEEN 2 AND 21 THEN 1 "
                            + "WHEN VALUE BETWEEN 22 AND 27 THEN 2 "
                            + "WHEN VALUE =28 THEN 3 "
                            + "WHEN VALUE BETWEEN 29 AND 30 THEN 4 "
                            + "WHEN VALUE BETWEEN 31 AND 32 THEN 1 END AS AgentType "
                            + "FROM lookuptablesdetail WHERE tableid =136 AND VALUE > 1";
                    // Adds one ack row for each value above 1 of lookuptablesdetail table 136.
                    // AgentType comes from the CASE: values 2 to 21 and 31 to 32 give 1, 22 to 27
                    // give 2, 28 gives 3, and 29 to 30 give 4; any other value gets NULL because
                    // there is no ELSE. For example, value 25 is stored with AgentType 2.
                    logger.info("Query to Populate agent_xmpp_ackdetail :: " + strSQL);
                    Stmt.execute(strSQL);
                    // ----------END------------


                }

                // Releases this call's slot and clears bflag, so the catch block can't release it
                // a second time.
                synchronized (Discovery.class) {
                    if (nCounter > 0 && bflag) {
                        nCounter--;
                        bflag = false;
                        logger.info("ncounter " + nCounter);
                    }
                }

                // A new system's Linux distribution is mapped only after the insert, because
                // UpdateLinuxOSID does nothing without a positive system ID.
                if (hostDetails.getNDeviceID() == LINUX_FLAVOUR) {
                    UpdateLinuxOSID(conn, DiscoveryDetails.getnSystemID(), hostDetails.getStrLinuxDistribution());
                }



            }
            return DiscoveryDetails;

        } catch (Exception exe) {

            // On failure the slot is released only if this call took one, and null is returned
            // once the finally block has run.
            logger.info("Exception DiscoveryToSapphire counter:" + nCounter + "Exception:" + exe.getMessage(), exe);
            synchronized (Discovery.class) {
                if (nCounter > 0 && bflag) {
                    nCounter--;
                    bflag = false;
                }
            }
        } finally {
            // Closes the last ResultSet and the shared Statement; null goes in the connection
            // slot, so conn itself is not passed to closeAll.
            DBConnection.closeAll(null, rs, Stmt);
        }
        return null;
    }

    /**
     * Maps the Linux distribution of a system to an OS ID in pm_mappedostype
     * @param MySQLConn
     * @param nSystemID
     * @param strOSFlavour
     */
    void UpdateLinuxOSID(Connection MySQLConn, int nSystemID, String strOSFlavour) {

        Statement stmt = null;
        ResultSet rs = null;


        try {
            // A non-positive system ID or an empty flavour is refused, so calls made without a
            // known system ID write nothing.
            if (nSystemID <= 0 || strOSFlavour == null || strOSFlavour.length() == 0) {
                logger.error("UpdateLinuxOSID::can not update the os id, since systemid: " + nSystemID + " and osflavour: " + strOSFlavour);
                return;
            }

            String strSQL;

            int nOSID = 0;

            //-----------------------------------------------
            // replace all the spaces in the string.
            //-----------------------------------------------
            strOSFlavour = strOSFlavour.replaceAll("\\s+", "");
            // Whitespace is removed and the text is upper-cased before matching, so Red Hat
            // Enterprise Linux becomes REDHATENTERPRISELINUX, contains REDHAT, and gives 1.
            strOSFlavour = strOSFlavour.toUpperCase();

            // Order matters: OPENSUSE is tested before SUSE because OPENSUSE contains SUSE, and in
            // the other order openSUSE would get 5 instead of 6.
            if (strOSFlavour.contains("REDHAT")) {
                nOSID = 1;
            } else if (strOSFlavour.contains("FEDORA")) {
                nOSID = 2;
            } else if (strOSFlavour.contains("CENTOS")) {
                nOSID = 7;
            } else if (strOSFlavour.contains("OPENSUSE")) {
                nOSID = 6;
            } else if (strOSFlavour.contains("SUSE")) {
                nOSID = 5;
            } else if (strOSFlavour.contains("DEBIAN")) {
                nOSID = 4;
            } else if (strOSFlavour.contains("UBUNTU")) {
                nOSID = 3;
            } else {
                // An unknown flavour is only logged; nOSID stays 0, and 0 is still written below.
                logger.error("Unknown OSflavour found : " + strOSFlavour);
            }

            stmt = MySQLConn.createStatement();

            strSQL = String.format("SELECT OSID AS OutputValue FROM pm_mappedostype WHERE SiteID = %d AND SystemID = %d;", DBConnection.nSiteID, nSystemID);
            rs = stmt.executeQuery(strSQL);

            // An existing row is updated; otherwise a row is inserted with the subscription,
            // profile and flag fields at 0. The ResultSet is closed before the same Statement runs
            // the write.
            if (rs.next()) {
                strSQL = String.format("UPDATE pm_mappedostype SET OSID = %d WHERE SiteID = %d AND SystemID = %d;", nOSID, DBConnection.nSiteID, nSystemID);
            } else {
                strSQL = String.format("INSERT INTO pm_mappedostype (SiteID, SystemID, OSID, SubProfileID, ProxyProfileID, IsSubscribed, InitFlag, IsCriticalSystem) VALUES (%d, %d, %d, 0, 0, 0, 0, 0);", DBConnection.nSiteID, nSystemID, nOSID);
            }

            rs.close();

            stmt.execute(strSQL);

        } catch (Exception exe) {
            logger.error("UpdateLinuxOSID::Exception caught,description: " + exe.getMessage(), exe);
        } finally {
            DBConnection.closeAll(null, rs, stmt);
        }

        return;
    }

    /**
     * Returns the managed state for a new host: 1 is managed and licensed, 0 unmanaged and
     * licensed, -1 managed and unlicensed, and -2 unmanaged and unlicensed, matching
     * GetNodeStateChangeAuditLogMsg's labels. A thrown exception or an unknown collection status
     * gives 0.
     */
    int GetLicenseValidity(HostDetails hostDetails, Connection conn) {
        String strSQL = "";

        int
                nManageNode = 0,
                nLicenseCount;

        Statement Stmt = null;
        ResultSet rs = null;

        try {
            // The count query and the decision run under the class lock.
            synchronized (Discovery.class) {
                if (g_nLicenceCnt != -2) {
                    Stmt = conn.createStatement();
                    nLicenseCount = 0;

                    // Counts this site's rows with IsVPNClient 1 and ManageNode 0 or 1, which are
                    // the two licensed states.
                    strSQL = "SELECT count(*) as Outputvalue FROM InventoryMaster WHERE SiteID = " + DBConnection.nSiteID + " and isVPNClient = 1 and managenode in (0,1)";

                    rs = Stmt.executeQuery(strSQL);
                    if (rs.next()) {
                        //-----------------Managed Nodes(MN)-----------------//
                        nLicenseCount = rs.getInt("OutputValue");
                        // Worked case with a limit of 50: 49 licensed rows and COMPLETE give 1, 50
                        // rows and COMPLETE give -1, and 50 rows and INCOMPLETE give -2. A count
                        // equal to the limit already counts as full, because the test is strictly
                        // less than.
                        if (nLicenseCount < g_nLicenceCnt && hostDetails.getNCollectionStatus() == COMPLETE) {
                            nManageNode = 1;
                        } else if (nLicenseCount < g_nLicenceCnt && hostDetails.getNCollectionStatus() == INCOMPLETE) {
                            nManageNode = 0;
                        } else if (nLicenseCount >= g_nLicenceCnt && hostDetails.getNCollectionStatus() == COMPLETE) {
                            nManageNode = -1;
                        } else if (nLicenseCount >= g_nLicenceCnt && hostDetails.getNCollectionStatus() == INCOMPLETE) {
                            nManageNode = -2;
                        }
                    }
                    rs.close();
                } else if (g_nLicenceCnt == -2) {
                    // With the limit at -2 no rows are counted: COMPLETE hosts are managed, and
                    // all others get 0.
                    if (hostDetails.getNCollectionStatus() == COMPLETE) {
                        nManageNode = 1;
                    } else {
                        logger.info("HOST Got Collection Status as Incomelete " + hostDetails.getStrBiosSerialNo());
                        nManageNode = 0;
                    }
                }
            }
        } catch (Exception exe) {
            logger.error("Exception in GetLicenseValidity : " + exe.getMessage(), exe);
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }
        return nManageNode;
    }

    /**
     * Returns INVALID_BIOS_NO for a serial made only of zeros, for an empty serial, or for one
     * listed under TableId 18 of imsprofilemaster for this site. It returns VALID_BIOS_NO when the
     * serial is not listed, and 0 when the lookup throws. It queries the static conn.
     */
    int checkBiosList(String strBiosSerialNo) {

        int nRetVal = INVALID_BIOS_NO;
        String strSQL;
        int nResult = 0;

        PreparedStatement Stmt = null;
        ResultSet rs = null;

        try {

            String strBiosDst = new String(strBiosSerialNo);
            // Zeros are removed only for this emptiness test: 000000 leaves nothing and is
            // rejected at once, while 0A0 leaves A and goes on to the query, which uses the full
            // serial.
            strBiosDst = strBiosDst.replace("0", "");
            int nLen = strBiosDst.length();

            if (nLen <= 0) {

                return INVALID_BIOS_NO;
            }

            strSQL = "SELECT count(*) as OutputValue FROM imsprofilemaster WHERE SiteID = " + DBConnection.nSiteID + " and TableId = 18 and ProfileName = ?";

            Stmt = conn.prepareStatement(strSQL);
            Stmt.setString(1, strBiosSerialNo);

            rs = Stmt.executeQuery();

            if (rs.next()) {
                nRetVal = rs.getInt("OutputValue");
            }

            rs.close();

            // One matching row or more rejects the serial.
            if (nRetVal != 0) {
                nResult = INVALID_BIOS_NO;
            } else {
                nResult = VALID_BIOS_NO;
            }
        } catch (Exception e) {

            logger.error("Exception while retriving Bios list" + e.getMessage(), e);
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }

        return nResult;

    }

    /**
     * Sets the host's device ID and original category, and usually its OS name, by matching the OS
     * caption against devicetypes models through inventorydevicetypemapping. A thrown exception is
     * logged and leaves the host with whatever was set up to that point.
     */
    void UpdateDeviceID(HostDetails phostDetails, Connection conn) {

        int nModel = -1, nRet;
        String strSQL = "";
        PreparedStatement Stmt = null;
        ResultSet rs = null;
        // DESC affects only the final deviceid tie-break: with collection type 1 the highest
        // deviceid wins a tie, with any other type the lowest.
        String strOrder = "DESC";
        try {
            if (phostDetails.getNCollectionType() != 1) {
                strOrder = "";
            }

            // Cluster hosts get device ID 1005 and the server category unless they are laptop,
            // virtual or workstation hosts; the steps below may still change both values.
            if (phostDetails.isBIsClusterIPAddress() || phostDetails.isBIsClusterMemberIPAddress()) {
                phostDetails.setNDeviceID(1005);

                if (!(phostDetails.getnOriginalDeviceCategoryID() == LAPTOP_CATEGORYID || phostDetails.getnOriginalDeviceCategoryID() == VIRTUAL_DEVICE_CATEGORYID || phostDetails.getnOriginalDeviceCategoryID() == WORKSTATION_CATEGORYID)) {
                    phostDetails.setnOriginalDeviceCategoryID(SERVER_CATEGORYID);
                }
            }

            // A null OS name skips all matching, so the device ID and category keep their earlier
            // values, apart from the thin-client check.
            if (phostDetails.getStrOsName() != null) {
                // An OS name containing Server sets nModel to the domain controller or server
                // category, and the lookup then uses nModel. Laptop and virtual hosts keep their
                // own category field, while workstations are moved like any other host.
                if (phostDetails.getStrOsName().contains("Server")) {
                    if (phostDetails.isBIsDomainController()) {
                        nModel = DOMAIN_CONTROLLER_CATEGORYID;
                        if (!(phostDetails.getnOriginalDeviceCategoryID() == LAPTOP_CATEGORYID || phostDetails.getnOriginalDeviceCategoryID() == VIRTUAL_DEVICE_CATEGORYID)) {
                            phostDetails.setnOriginalDeviceCategoryID(DOMAIN_CONTROLLER_CATEGORYID);
                        }

                    } else {
                        nModel = SERVER_CATEGORYID;

                        if (!(phostDetails.getnOriginalDeviceCategoryID() == LAPTOP_CATEGORYID || phostDetails.getnOriginalDeviceCategoryID() == VIRTUAL_DEVICE_CATEGORYID)) {
                            phostDetails.setnOriginalDeviceCategoryID(SERVER_CATEGORYID);
                        }
                    }
                }

                // Non-server hosts outside the three fixed categories are matched against every
                // category and take their category from the match. Laptop, virtual and workstation
                // hosts are matched only within their own category.
                if (nModel != SERVER_CATEGORYID && nModel != DOMAIN_CONTROLLER_CATEGORYID) {

                    if (!(phostDetails.getnOriginalDeviceCategoryID() == LAPTOP_CATEGORYID || phostDetails.getnOriginalDeviceCategoryID() == VIRTUAL_DEVICE_CATEGORYID || phostDetails.getnOriginalDeviceCategoryID() == WORKSTATION_CATEGORYID)) {
                        // The model must occur in the caption, and candidates are ranked by what
                        // is left of the caption after the model's length, so the longest model
                        // wins. For caption XY OS 10 Pro (12 chars), model XY OS 10 Pro leaves a
                        // remainder of length 0 and XY OS 10 leaves " Pro" of length 4, so the
                        // first is picked. Equal remainders fall back to the remainder text, then
                        // deviceid.
                        strSQL = "select dt.deviceid, idm.devicecategoryid, dt.description from devicetypes dt, inventorydevicetypemapping idm "
                                + "where instr(?,model) > 0 "
                                + "and dt.deviceid = idm.deviceid "
                                + "order by length(substring(?,length(model)+1)), "
                                + "substring(?,length(model)+1),deviceid " + strOrder + " LIMIT 1";
                        Stmt = conn.prepareStatement(strSQL);
                        // All three placeholders take the same caption.
                        for (int nParam = 1; nParam <= 3; nParam++) {
                            Stmt.setString(nParam, String.valueOf(phostDetails.getStrOsCaption()));
                        }
                        rs = Stmt.executeQuery();
                        logger.info("General Case " + strSQL);
                        if (rs.next()) {
                            phostDetails.setNDeviceID(rs.getInt("deviceid"));
                            phostDetails.setnOriginalDeviceCategoryID(rs.getInt("devicecategoryid"));
                            // MacOS hosts keep the OS name the agent sent; all others take the
                            // matched description.
                            if (!phostDetails.getStrOsCaption().equals("MacOS")) {
                                phostDetails.setStrOsName(rs.getString("description"));
                            }
                        } else {
                            // No match sets both the device ID and the category to -1.
                            phostDetails.setNDeviceID(-1);
                            phostDetails.setnOriginalDeviceCategoryID(-1);
                        }
                        rs.close();
                    } else {
                        strSQL = "select dt.deviceid, dt.description from devicetypes dt, inventorydevicetypemapping idm "
                                + "where instr(?,model) > 0 "
                                + "and dt.deviceid = idm.deviceid and idm.devicecategoryid = " + phostDetails.getnOriginalDeviceCategoryID()
                                + " order by length(substring(?,length(model)+1)), "
                                + "substring(?,length(model)+1),deviceid " + strOrder + " LIMIT 1";
                        logger.info("Laptop/VirtualMachine/Workstation Case " + strSQL);
                        Stmt = conn.prepareStatement(strSQL);
                        for (int nParam = 1; nParam <= 3; nParam++) {
                            Stmt.setString(nParam, String.valueOf(phostDetails.getStrOsCaption()));
                        }
                        rs = Stmt.executeQuery();
                        if (rs.next()) {
                            phostDetails.setNDeviceID(rs.getInt("deviceid"));
                            if (!phostDetails.getStrOsCaption().equals("MacOS")) {
                                phostDetails.setStrOsName(rs.getString("description"));
                            }
                        } else {
                            // A miss here also sets the laptop, virtual or workstation category to
                            // -1.
                            phostDetails.setNDeviceID(-1);
                            phostDetails.setnOriginalDeviceCategoryID(-1);
                        }
                        rs.close();
                    }
                } else {
                    strSQL = "select dt.deviceid, dt.description from devicetypes dt, inventorydevicetypemapping idm "
                            + "where instr(?,model) > 0 "
                            + "and dt.deviceid = idm.deviceid and idm.devicecategoryid = " + nModel
                            + " order by length(substring(?,length(model)+1)), "
                            + "substring(?,length(model)+1),deviceid " + strOrder + " LIMIT 1";
                    Stmt = conn.prepareStatement(strSQL);
                    for (int nParam = 1; nParam <= 3; nParam++) {
                        Stmt.setString(nParam, String.valueOf(phostDetails.getStrOsCaption()));
                    }
                    rs = Stmt.executeQuery();
                    logger.info("Server/DomainController Case " + strSQL);
                    if (rs.next()) {
                        phostDetails.setNDeviceID(rs.getInt("deviceid"));
                        // Server matches replace the OS name in every case, MacOS included.
                        phostDetails.setStrOsName(rs.getString("description"));
                    } else {
                        phostDetails.setNDeviceID(-1);
                        phostDetails.setnOriginalDeviceCategoryID(-1);
                    }
                    rs.close();
                }
            }

            // Runs after whichever branch ran, if none threw, so a thin-client template match
            // overrides any category set above, -1 included.
            nRet = IsThinClient(phostDetails.getStrManufacturer(), phostDetails.getStrModel(), conn);
            if (nRet > 0) {
                phostDetails.setnOriginalDeviceCategoryID(THIN_CLIENT);
            }


        } catch (Exception exe) {

            logger.error("Exception in UpdateDeviceID exe :: " + exe.getMessage(), exe);
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }

        return;
    }

    /**
     * Returns the stored DeviceID for a system in the current site, or -1 when there is no row,
     * the connection can't be opened, or the query throws.
     */
    @WebMethod(operationName = "getDeviceID")
    public int getDeviceID(@WebParam(name = "nSystemid") int nSystemid) {

        Statement Stmt = null;
        ResultSet rs = null;
        int nDeviceID = -1;
        synchronized (Discovery.class) {
            try {
                if (null == conn || true == conn.isClosed() || false == DBConnection.isValidConnection(conn)) {
                    DBConnection.closeConnection(conn);
                    DBConnection AgentCon = new DBConnection();
                    conn = AgentCon.getConnection();
                }
            } catch (Exception ex) {
                logger.error("getDeviceID:: EXCEPTION when opening connection:" + ex.getMessage(), ex);
                return nDeviceID;
            }
        }




        try {


            Stmt = conn.createStatement();

            rs = Stmt.executeQuery("SELECT DeviceID from inventorymaster where Siteid=" + DBConnection.nSiteID + " and Systemid=" + nSystemid);

            if (rs.next()) {
                nDeviceID = rs.getInt("DeviceID");
            }

            rs.close();

        } catch (Exception exe) {

            logger.error("Exception in getDeviceID" + exe.getMessage(), exe);
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }

        return nDeviceID;
    }

    /**
     * Records the current row of the given system as an SQL statement in the
     * inventorymasteroperations table, e.g. operationtype = 2 for an update of
     * inventorymaster
     * @param nOperationType
     * @param nSystemID
     * @param stmt
     */
    public static void UpdateInventoryMasterOperation(int nOperationType, int nSystemID, Statement stmt) {
        ResultSet SelectRs = null;
        /* Site 1 records no operations */
        try {
            if (DBConnection.nSiteID == 1) {
                return;
            }
            // Builds one replay statement from the system's current row. If no row exists or the
            // type is unknown, the buffer stays empty and nothing is recorded.
            StringBuffer strSQLQuery = new StringBuffer();
            String strSelectStmt;
            switch (nOperationType) {
                case RECORD_INVENTORY_INSERT_OPERATION: {
                    /* To add the fields to the inventorymasteroperation table as statement */
                    strSelectStmt = "Select IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,SystemName,DomainName,MacID,ProcessorID,"
                            + "DataCollectionType,SystemStatus,DataCollectionStatus,DataCollectionAttemptTime,DataCollectionTime," + "ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,OSType,IsIntelAMT,IntelAMTErrDesc,"
                            + "IntelAMTDataCollectionTime,IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,IsDHCPEnabled,"
                            + "DefaultGateway,DiscoveredTime,LatestDiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,IsDomainController,"
                            + "IsVirtualMachine,IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,BIOSSerialNo,FQDN,ISVPNClient,AddressWidth, "
                            + "ConfigProfileID, UserMappedProfile, Manufacturer, Model from inventorymaster where siteid = " + DBConnection.nSiteID
                            + " and systemID = " + nSystemID;
                    // The caller's Statement is reused, and running this query closes any
                    // ResultSet that statement still had open.
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        // Values follow the insert's column list, not the select's order
                        // (UserMappedProfile comes last here), so a new column needs matching
                        // edits in the select, the column list and the appends. Each value goes
                        // through sqlLiteral, so a NULL column is written as the text 'null' and
                        // numbers as quoted strings.
                        strSQLQuery.append("insert into inventorymaster (SiteID,SystemID,IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,").
                                append("SystemName,DomainName,MacID,ProcessorID,DataCollectionType,SystemStatus,DataCollectionStatus,DataCollectionAttemptTime,").
                                append("DataCollectionTime,ErrorDescription,ConfigPoll,InventoryPollInterval,ManageNode,OSType,IsIntelAMT,IntelAMTErrDesc,").
                                append("IntelAMTDataCollectionTime,IntelAMTDataCollectionAttemptTime,IntelAMTDataCollectionStatus,IsDHCPEnabled,DefaultGateway,").
                                append("DiscoveredTime,LatestDiscoveredTime,DeviceCategoryID,OriginalDevicecategoryID,DeviceID,IsDomainController,IsVirtualMachine,").
                                append("IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,BIOSSerialNo,FQDN,ISVPNClient,AddressWidth, ConfigProfileID, Manufacturer, Model, UserMappedProfile) values (").
                                append(DBConnection.nSiteID).append(", ").append(nSystemID).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IPAddress"))).append(", ").append(sqlLiteral(SelectRs.getString("HostName"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("OriginalHostName"))).append(", ").append(sqlLiteral(SelectRs.getString("HostNameUpdateStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("SystemName"))).append(", ").append(sqlLiteral(SelectRs.getString("DomainName"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("MacID"))).append(", ").append(sqlLiteral(SelectRs.getString("ProcessorID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionType"))).append(", ").append(sqlLiteral(SelectRs.getString("SystemStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionStatus"))).append(", ").append(sqlLiteral(SelectRs.getString("DataCollectionAttemptTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionTime"))).append(", ").append(sqlLiteral(SelectRs.getString("ErrorDescription"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ConfigPoll"))).append(", ").append(sqlLiteral(SelectRs.getString("InventoryPollInterval"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ManageNode"))).append(", ").append(sqlLiteral(SelectRs.getString("OSType"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsIntelAMT"))).append(", ").append(sqlLiteral(SelectRs.getString("IntelAMTErrDesc"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionTime"))).append(", ").append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionAttemptTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionStatus"))).append(", ").append(sqlLiteral(SelectRs.getString("IsDHCPEnabled"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DefaultGateway"))).append(", ").append(sqlLiteral(SelectRs.getString("DiscoveredTime"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("LatestDiscoveredTime"))).append(", ").append(sqlLiteral(SelectRs.getString("DeviceCategoryID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("OriginalDevicecategoryID"))).append(", ").append(sqlLiteral(SelectRs.getString("DeviceID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDomainController"))).append(", ").append(sqlLiteral(SelectRs.getString("IsVirtualMachine"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDeviceBootEnable"))).append(", ").append(sqlLiteral(SelectRs.getString("InventoryDataCollectionStatus"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ScriptDel"))).append(", ").append(sqlLiteral(SelectRs.getString("BIOSSerialNo"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("FQDN"))).append(", ").append(sqlLiteral(SelectRs.getString("ISVPNClient"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("AddressWidth"))).append(", ").append(sqlLiteral(SelectRs.getString("ConfigProfileID"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("Manufacturer"))).append(", ").append(sqlLiteral(SelectRs.getString("Model"))).append(", ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("UserMappedProfile"))).append(");");
                    }
                    SelectRs.close();
                    break;
                }
                case RECORD_INVENTORY_UPDATE_OPERATION: {
                    // The update copy covers the same columns as the insert copy except
                    // Manufacturer and Model.
                    strSelectStmt = "Select OSType,IPAddress,HostName,OriginalHostName,HostNameUpdateStatus,"
                            + "SystemName,DomainName,MacID,ProcessorID,DataCollectionType,SystemStatus,DataCollectionStatus,"
                            + "DataCollectionAttemptTime,DataCollectionTime,ErrorDescription,ConfigPoll,InventoryPollInterval,"
                            + "ManageNode,IsIntelAMT,IntelAMTErrDesc,IntelAMTDataCollectionTime,IntelAMTDataCollectionAttemptTime,"
                            + "IntelAMTDataCollectionStatus,DeviceCategoryID,DeviceID,DiscoveredTime,BIOSSerialNo,IsDHCPEnabled,"
                            + "DefaultGateway,LatestDiscoveredTime,OriginalDevicecategoryID,IsDomainController,IsVirtualMachine,"
                            + "IsDeviceBootEnable,InventoryDataCollectionStatus,ScriptDel,FQDN,ISVPNClient,AddressWidth, ConfigProfileID, UserMappedProfile from inventorymaster where siteid = "
                            + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        strSQLQuery.append("update inventorymaster set OSType = ").append(sqlLiteral(SelectRs.getString("OSType"))).append(", IPAddress = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IPAddress"))).append(", HostName = ").append(sqlLiteral(SelectRs.getString("HostName"))).append(", OriginalHostName = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("OriginalHostName"))).append(", HostNameUpdateStatus = ").append(sqlLiteral(SelectRs.getString("HostNameUpdateStatus"))).append(", SystemName = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("SystemName"))).append(", DomainName = ").append(sqlLiteral(SelectRs.getString("DomainName"))).append(", MacID = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("MacID"))).append(", ProcessorID = ").append(sqlLiteral(SelectRs.getString("ProcessorID"))).append(", DataCollectionType = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionType"))).append(", SystemStatus = ").append(sqlLiteral(SelectRs.getString("SystemStatus"))).append(", DataCollectionStatus = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionStatus"))).append(", DataCollectionAttemptTime = ").append(sqlLiteral(SelectRs.getString("DataCollectionAttemptTime"))).append(", DataCollectionTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DataCollectionTime"))).append(", ErrorDescription = ").append(sqlLiteral(SelectRs.getString("ErrorDescription"))).append(", ConfigPoll = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ConfigPoll"))).append(", InventoryPollInterval = ").append(sqlLiteral(SelectRs.getString("InventoryPollInterval"))).append(", ManageNode = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ManageNode"))).append(", IsIntelAMT = ").append(sqlLiteral(SelectRs.getString("IsIntelAMT"))).append(", IntelAMTErrDesc = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTErrDesc"))).append(", IntelAMTDataCollectionTime = ").append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionTime"))).append(", IntelAMTDataCollectionAttemptTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionAttemptTime"))).append(", IntelAMTDataCollectionStatus = ").append(sqlLiteral(SelectRs.getString("IntelAMTDataCollectionStatus"))).append(", DeviceCategoryID = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DeviceCategoryID"))).append(", DeviceID = ").append(sqlLiteral(SelectRs.getString("DeviceID"))).append(", DiscoveredTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("DiscoveredTime"))).append(", BIOSSerialNo = ").append(sqlLiteral(SelectRs.getString("BIOSSerialNo"))).append(", IsDHCPEnabled = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDHCPEnabled"))).append(", DefaultGateway = ").append(sqlLiteral(SelectRs.getString("DefaultGateway"))).append(", LatestDiscoveredTime = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("LatestDiscoveredTime"))).append(", OriginalDevicecategoryID = ").append(sqlLiteral(SelectRs.getString("OriginalDevicecategoryID"))).append(", IsDomainController = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDomainController"))).append(", IsVirtualMachine = ").append(sqlLiteral(SelectRs.getString("IsVirtualMachine"))).append(", IsDeviceBootEnable = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("IsDeviceBootEnable"))).append(", InventoryDataCollectionStatus = ").append(sqlLiteral(SelectRs.getString("InventoryDataCollectionStatus"))).append(", ScriptDel = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ScriptDel"))).append(", FQDN = ").append(sqlLiteral(SelectRs.getString("FQDN"))).append(", ISVPNClient = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ISVPNClient"))).append(", AddressWidth = ").append(sqlLiteral(SelectRs.getString("AddressWidth"))).append(", ConfigProfileID = ");
                        strSQLQuery.append(sqlLiteral(SelectRs.getString("ConfigProfileID"))).append(", UserMappedProfile = ").append(sqlLiteral(SelectRs.getString("UserMappedProfile"))).append(" where siteID = ").append(DBConnection.nSiteID);
                        strSQLQuery.append(" and systemID = ").append(nSystemID).append(";");
                    }
                    SelectRs.close();
                    break;
                }
                case RECORD_PING_INSERT_OPERATION: {
                    strSelectStmt = "Select LastResponseTime,PingCollectionAttemptTime,PingCollectionStatus,PingCollectionPollInterval,DeadNodeTimeInterval,IsNodeDead,"
                            + "DeleteNodeResetTime from pingcollectiondetails Where SiteID = " + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        // Ping values are wrapped in quotes as read, without sqlLiteral, so a NULL
                        // becomes the text 'null'.
                        strSQLQuery.append("insert into pingcollectiondetails (SiteID,SystemID,LastResponseTime,PingCollectionAttemptTime,PingCollectionStatus,PingCollectionPollInterval,DeadNodeTimeInterval,IsNodeDead,DeleteNodeResetTime) values (").
                                append(DBConnection.nSiteID).append(", ").append(nSystemID).append(", '");
                        strSQLQuery.append(SelectRs.getString("LastResponseTime")).append("', '").append(SelectRs.getString("PingCollectionAttemptTime")).append("', '");
                        strSQLQuery.append(SelectRs.getString("PingCollectionStatus")).append("', '").append(SelectRs.getString("PingCollectionPollInterval")).append("', '");
                        strSQLQuery.append(SelectRs.getString("DeadNodeTimeInterval")).append("', '").append(SelectRs.getString("IsNodeDead")).append("', '");
                        strSQLQuery.append(SelectRs.getString("DeleteNodeResetTime")).append("')").append(";");
                    }
                    SelectRs.close();
                    break;
                }
                case RECORD_PING_UPDATE_OPERATION: {
                    strSelectStmt = "Select LastResponseTime,IsNodeDead from pingcollectiondetails Where SiteID = " + DBConnection.nSiteID + " and systemID = " + nSystemID;
                    SelectRs = stmt.executeQuery(strSelectStmt);
                    if (SelectRs.next()) {
                        strSQLQuery.append("update pingcollectiondetails set LastResponseTime = '");
                        strSQLQuery.append(SelectRs.getString("LastResponseTime"));
                        // IsNodeDead goes in unquoted, exactly as read.
                        strSQLQuery.append("', IsNodeDead = ");
                        strSQLQuery.append(SelectRs.getString("IsNodeDead"));
                        strSQLQuery.append(" where siteID = ").append(DBConnection.nSiteID).append(" and systemID = ").append(nSystemID).append(";");
                    }
                    SelectRs.close();
                    break;
                }
                default:
                    break;
            }
            // Keeps one row per site, system and operation type: an existing row gets the new
            // statement and time, otherwise a row is inserted. The writes use stmt's own
            // connection, the same one the reads ran on.
            if (strSQLQuery.length() != 0) {
                SelectRs = stmt.executeQuery("select count(SiteID) as Count from inventorymasteroperations where SiteID = "
                        + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and OperationType = " + nOperationType);
                if (SelectRs.next()) {
                    if (SelectRs.getInt("Count") > 0) {
                        SelectRs.close();
                        executeWithText(stmt.getConnection(), "update inventorymasteroperations set Statement = ? , OpertionTime = now() "
                                + "where SiteID = " + DBConnection.nSiteID + " and SystemID =" + nSystemID + " and OperationType = " + nOperationType, strSQLQuery.toString());
                    } else {
                        SelectRs.close();
                        executeWithText(stmt.getConnection(), "insert into inventorymasteroperations (SiteID, SystemID, OperationType, Statement, OpertionTime) "
                                + "values (" + DBConnection.nSiteID + "," + nSystemID + "," + nOperationType + ",?, now());", strSQLQuery.toString());
                    }
                } else {
                    SelectRs.close();
                }
            }
        } catch (Exception ex) {
            logger.error("Exception during the InventoryMasterOperationRecording" + ex.getMessage(), ex);
        } finally {
            DBConnection.closeResultSet(SelectRs);
        }
    }

    /**
     * Label for a ManageNode value; -3 equals DELETED_NODE, and any value outside -3 to 1 gives an
     * empty string.
     */
    public static String GetNodeStateChangeAuditLogMsg(int nSystemManageState) {

        String tsrSystemAuditLogStatusMsg = "";

        switch (nSystemManageState) {

            case -3:
                tsrSystemAuditLogStatusMsg = "Deleted device";
                break;
            case -2:
                tsrSystemAuditLogStatusMsg = "Unmanaged and unlicensed device";
                break;
            case -1:
                tsrSystemAuditLogStatusMsg = "Managed and unlicensed device";
                break;
            case 0:
                tsrSystemAuditLogStatusMsg = "Unmanaged and licensed device";
                break;
            case 1:
                tsrSystemAuditLogStatusMsg = "Managed and licensed device";
                break;
            default:
                break;

        }
        return tsrSystemAuditLogStatusMsg;
    }

    //Initialises the agent job tables for a newly discovered system
    public void PopulateAgentJobs(int nSystemID) {

        Statement psStmt1 = null;

        try {

            // One multi-row insert with 18 job types, one row each for this site and system. Every
            // row except the last ends with a comma and the last ends with a semicolon, so a row
            // added in the middle must use the comma form.
            StringBuilder insertQuery = new StringBuilder("Insert into agentjobsmaster (SiteID, SystemID, Type) values");
            psStmt1 = conn.createStatement();
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_RE_DISCOVERY.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_HW_INVENTORY.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_SW_INVENTORY.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_DB_INVENTORY_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_FILE_INVENTORY.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_CUSTOM_INVENTORY.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_DOWNLOAD_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_MASTERAGENT_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_AUTOMATION_JOB.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_PERFORMANCE_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_EVENT_LOG_CONFIG.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_AGENT_CONFIGURATION.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_VNC_CONFIGURATION.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PULL_PRODUCTKEY_CONFIGURATION.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_PATCH_MGMT_JOBS.GetJobsMasterConstant()).append("),");
            insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(JobsMasterConstant.PERFORM_AGENT_UPGRADE.GetJobsMasterConstant()).append(");");
            logger.trace(insertQuery.toString());

            psStmt1.execute(insertQuery.toString());
            // initially make an entry for every timer ID: status 0 for the custom and policy analyzer configs, 1 otherwise
            insertQuery = new StringBuilder("Insert into agentjobinfo (SiteID, SystemID, TimerID,Status) values ");
            // Timer IDs 1 to 26 go into one insert, with the comma placed before every row except
            // the first. The four listed config types get status 0 and all others 1; IDs are
            // compared with the JobsMasterConstant values, so only values from 1 to 26 can take
            // status 0.
            for (int nIndex = 1; nIndex <= 26; nIndex++) {
                if (nIndex > 1) {
                    insertQuery.append(",");
                }
                if (nIndex == JobsMasterConstant.PULL_CUSTOM_REGISTRY_CONFIG.GetJobsMasterConstant() || nIndex == JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_DEFAULT.GetJobsMasterConstant()
                        || nIndex == JobsMasterConstant.PULL_POLICYANLYZER_CONFIG_CUSTOM.GetJobsMasterConstant() || nIndex == JobsMasterConstant.PULL_CUSTOM_WMI_CONFIG.GetJobsMasterConstant()) {
                    insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(nIndex).append(",0)");
                } else {
                    insertQuery.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",").append(nIndex).append(",1)");
                }
            }

            psStmt1.execute(insertQuery.toString());
            // Adds one final row with an empty RefGUID and empty Data.
            psStmt1.execute("insert into agent_data_details (SiteID, SystemID, RefGUID, Data) values (" + DBConnection.nSiteID + "," + nSystemID + ",'','');");
            // Closing and nulling here keeps the finally block from closing the statement again. A
            // failure at any insert is logged, and inserts that already ran are not undone here.
            psStmt1.close();
            psStmt1 = null;
        } catch (Exception ex) {
            logger.error("Exception in PopulateAgentJobs(SapphireWS):" + ex, ex);
        } finally {
            DBConnection.closeStatement(psStmt1);

        }
    }

    /**
     * Returns 1 when thinclient_template lists the host by manufacturer (type 0), by model (type
     * 1) or by both (type 2). The types are checked in that order and the first hit wins;
     * otherwise, or when a query throws, it returns -1.
     */
    private int IsThinClient(String strManufacturer, String strModel, Connection conn) {

        int nRet = -1;
        ResultSet rs = null;
        PreparedStatement pStmt = null;
        try {
            pStmt = conn.prepareStatement("Select count(*) as OutPut from thinclient_template where type = 0 and manufacturer = ?;");
            pStmt.setString(1, strManufacturer);
            rs = pStmt.executeQuery();
            if (rs.next() && rs.getInt("OutPut") > 0) {
                // An early return leaves rs and pStmt open for the finally block to close.
                return 1;
            }
            rs.close();
            pStmt.close();
            pStmt = null;
            pStmt = conn.prepareStatement("Select count(*) as OutPut from thinclient_template where type = 1 and model = ?;");
            pStmt.setString(1, strModel);
            rs = pStmt.executeQuery();
            if (rs.next() && rs.getInt("OutPut") > 0) {
                return 1;
            }
            rs.close();
            pStmt.close();
            pStmt = null;
            pStmt = conn.prepareStatement("Select count(*) as OutPut from thinclient_template where type = 2 and manufacturer = ? and model = ?;");
            pStmt.setString(1, strManufacturer);
            pStmt.setString(2, strModel);
            rs = pStmt.executeQuery();
            if (rs.next() && rs.getInt("OutPut") > 0) {
                return 1;
            }
            rs.close();
            pStmt.close();
            pStmt = null;
        } catch (Exception ex) {
            logger.error("Exception in IsThinClient method :: " + ex.getMessage(), ex);
        } finally {
            DBConnection.closeAll(null, rs, pStmt);
        }
        return nRet;

    }
}
