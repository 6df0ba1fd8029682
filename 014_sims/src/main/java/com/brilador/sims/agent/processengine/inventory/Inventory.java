/*
 * Stores inventory collected by the agent for one system into MySQL tables, keyed by the static
 * DBConnection.nSiteID and a system ID. Most methods first delete the system's existing rows, then
 * rebuild them in one multi-row insert, then run follow-up work such as derived-column updates,
 * stored procedures or change-log bookkeeping. Installed applications go through the shared
 * tempbuff_installedapps table under a lock on Inventory.class, and ChangelogBitsCalc reads and
 * then writes a per-system bit string that picks the stored-procedure mode. Parameterized
 * multi-row inserts go through executeWithParameters, which binds a flat list of strings in order,
 * and TrimQuote strips quotes from collected values.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Inventory {

    /**
     * Index into the per-system change-bit string and the starting category in insertInstalledApp.
     * Because these fields are final with constant initializers, they are compile-time constants,
     * which lets them serve as case labels in the switch statements below.
     */
    private final int OPTIONAL_FEATURE_TABLEID = 76;
    /**
     * Category used once any installed-app entry lacks optional-feature data; also the index of
     * that category's character in the change-bit string.
     */
    private final int INSTALLED_APPS_TABLEID = 0;
    /**
     * Operation selectors for ChangelogBitsCalc: CHANGELOG_QUERY reads the bits (creating them if
     * absent) and CHANGELOG_UPDATE writes one bit back, so a QUERY must run first on the same
     * buffer.
     */
    private final int CHANGELOG_QUERY = 0;
    private final int CHANGELOG_UPDATE = 1;

    /**
     * This method inserts data to the respective tables using bulk insert
     *
     * @param MySQLConn - database connection
     * @param Data - InventoryData object
     * @throws SQLException
     */
    public void InsertInventoryData(Connection MySQLConn, InventoryData Data) throws SQLException {
        PreparedStatement pStmt = null;
        PreparedStatement Bluetooth_pStmt = null;

        ResultSet rs = null;
        ResultSet Bluetooth_rs = null;
        // Remove existing data

        try {
            // Runs before the emptiness check, so a call with no data still clears the table's
            // rows for this site and system.
            pStmt = MySQLConn.prepareStatement("Delete from " + Data.getStrTableName() + " where Siteid=? and SystemID=?");
            pStmt.setInt(1, DBConnection.nSiteID);
            pStmt.setInt(2, Data.getnSystemID());
            pStmt.execute();
            pStmt.close();
            pStmt = null;

            // With no data the method returns right after the delete, and none of the
            // table-specific follow-up steps run.
            if ((Data.getData() != null) && (Data.getData().size() > 0)) {
                String strColumns = "";
                String strValues = "";

                //This is the key which is first element in the vecData
                String strFirstElement = "";
                int j;
                // Data.getData() is a flat list of key/value pairs holding all rows back to back,
                // and a row ends when the first key comes round again. This pass reads only the
                // first row to build the column list: for keys Name, Size, Name, Size it yields
                // columns "SystemID,Name,Size" and placeholders "?,?,?".
                for (j = 0; j < Data.getData().size(); j++) {
                    DataMap invData = (DataMap) Data.getData().get(j);
                    if (j == 0) {
                        // Getting the first column Name
                        strFirstElement = invData.getKey();
                        strColumns = "SystemID";
                        strValues = "?";
                    }
                    // The comparison ignores case, and every later row is assumed to repeat the
                    // first row's keys in the same order, since the statement has exactly one
                    // placeholder per key of the first row.
                    if (strFirstElement.equalsIgnoreCase(invData.getKey()) && j != 0) {
                        break;
                    }
                    strColumns = strColumns + "," + invData.getKey();
                    strValues = strValues + ",?";
                }
                //Buidling the SQL string
                String strSQL = "INSERT INTO " + Data.getStrTableName() + "(" + strColumns + ") values (" + strValues + ");";
                pStmt = MySQLConn.prepareStatement(strSQL);

                int nColumnPosition = 1;

                //This is the key which is first element in the vecData
                for (j = 0; j < Data.getData().size(); j++) {
                    DataMap invData = (DataMap) Data.getData().get(j);
                    if (j == 0) {
                        strFirstElement = invData.getKey();
                        // Position 1 always holds SystemID, so the first key binds at position 2.
                        pStmt.setInt(nColumnPosition, Data.getnSystemID());
                        nColumnPosition++;
                    }
                    // Row boundary: the completed row is added to the batch, the position resets
                    // to 1 and SystemID is bound again before this pair's value. For keys Name,
                    // Size, Name, Size the batch ends up with two rows.
                    if (strFirstElement.equalsIgnoreCase(invData.getKey()) && j != 0) {
                        pStmt.addBatch();
                        nColumnPosition = 1;
                        pStmt.setInt(nColumnPosition, Data.getnSystemID());
                        nColumnPosition++;
                    }

                    // A value containing the quoted "$$None$$" marker, or the literal text "null",
                    // is stored as SQL NULL; the INTEGER type hint is passed whatever the column's
                    // real type.
                    if (invData.getValue().contains("'$$None$$'")) {
                        pStmt.setNull(nColumnPosition, Types.INTEGER);
                    } else if (invData.getValue().equals("null")) {
                        pStmt.setNull(nColumnPosition, Types.INTEGER);
                    } else {
                        // TrimQuote removes one wrapping quote from each end, so "'abc'" is stored
                        // as abc.
                        String strValue = TrimQuote(invData.getValue());
                        pStmt.setString(nColumnPosition, strValue);
                    }
                    nColumnPosition++;
                }
                // The last row has no following repeat of the first key to trigger addBatch, so it
                // must be added here before the batch runs.
                pStmt.addBatch();
                pStmt.executeBatch();

                pStmt.close();
                pStmt = null;

                // Follow-up work keyed on the table name, matched without regard to case; each
                // branch returns at its end, and other tables need no extra step.
                if (Data.getStrTableName().equalsIgnoreCase("tempbuff_software_executable")) {
                    // Passes the site and system; the third argument is the fixed value 1.
                    pStmt = MySQLConn.prepareStatement("call calculate_software_executables(?,?,1)");
                    pStmt.setInt(1, DBConnection.nSiteID);
                    pStmt.setInt(2, Data.getnSystemID());
                    pStmt.execute();
                    pStmt.close();
                    pStmt = null;
                    return;
                } else if (Data.getStrTableName().equalsIgnoreCase("processor")) {

                    //Calculate and update logical processors value
                    int nNumberOfCores = 0, nNumberOfLogicalProcessors = 0;
                    // Sums cores and logical processors across every processor row of this system,
                    // so a machine with two sockets of 4 cores and 8 threads each gives 8 and 16.
                    pStmt = MySQLConn.prepareStatement("select p.numberofcores, p.numberoflogicalprocessors from processor p where p.SiteID = ? and p.SystemID = ?;");
                    pStmt.setInt(1, DBConnection.nSiteID);
                    pStmt.setInt(2, Data.getnSystemID());
                    rs = pStmt.executeQuery();
                    while (rs.next()) {
                        nNumberOfCores += rs.getInt("numberofcores");
                        nNumberOfLogicalProcessors += rs.getInt("NumberOfLogicalProcessors");
                    }
                    rs.close();

                    // Updating NumberofCores, NumberofLogicalProcessors, Hyper Threading in computer system table
                    pStmt.executeUpdate("update computersystem cs set cs.NumberOfCores=if(cs.NumberOfCores is null, "
                            + "if( ifnull(" + nNumberOfCores + ",0) =0, cs.NumberOfProcessors, " + nNumberOfCores + "), cs.NumberOfCores ), "
                            + "cs.NumberOfLogicalProcessors=if(cs.NumberOfLogicalProcessors is null, if(ifnull(" + nNumberOfLogicalProcessors + ",0)=0, "
                            + "if(ifnull(" + nNumberOfCores + ",0)=0, cs.NumberOfProcessors, " + nNumberOfCores + ")," + nNumberOfLogicalProcessors + "), cs.NumberOfLogicalProcessors), "
                            + "cs.HyperThreading=if( if(cs.NumberOfCores is null, if( ifnull(" + nNumberOfCores + ",0) =0, cs.NumberOfProcessors, " + nNumberOfCores + "), cs.NumberOfCores ) "
                            + "< if(cs.NumberOfLogicalProcessors is null, if(ifnull(" + nNumberOfLogicalProcessors + ",0)=0, if(ifnull(" + nNumberOfCores + ",0)=0, cs.NumberOfProcessors, " + nNumberOfCores + ")," + nNumberOfLogicalProcessors + "), cs.NumberOfLogicalProcessors ), 1, 0) "
                            + "where cs.SiteID = " + DBConnection.nSiteID + " and cs.SystemID = " + Data.getnSystemID() + ";");

                    pStmt.close();
                    pStmt = null;
                    return;
                } else if (Data.getStrTableName().equalsIgnoreCase("logicaldisk")) {
                    // Percentage used, rounded to two places: Size 500 and FreeSpace 125 give
                    // ROUND(375*100/500,2) = 75.00.
                    pStmt = MySQLConn.prepareStatement("Update logicaldisk set DiskUtilization = ROUND((((Size - FreeSpace)*100)/Size),2) where SiteID = ? and SystemID = ?");
                    pStmt.setInt(1, DBConnection.nSiteID);
                    pStmt.setInt(2, Data.getnSystemID());
                    pStmt.executeUpdate();

                    pStmt.close();
                    pStmt = null;

                    return;
                } else if (Data.getStrTableName().equalsIgnoreCase("Bluetooth_Interface")) {
                    String strDecimalValue = null, strBluetoothClass = null;
                    // Reads back the rows just inserted so each device's numeric class can be
                    // turned into a class name and written by DeviceAddress.
                    pStmt = MySQLConn.prepareStatement("Select DeviceAddress, DecimalDeviceClass from Bluetooth_Interface where SiteID=? and SystemID = ?;");
                    pStmt.setInt(1, DBConnection.nSiteID);
                    pStmt.setInt(2, Data.getnSystemID());
                    rs = pStmt.executeQuery();

                    while (rs.next()) {
                        String strBinaryValue = null, strMajorBinary = null, strMinorBinary = null;
                        strDecimalValue = rs.getString("DecimalDeviceClass");
                        // Skips NULL and the literal "null"; stray single quotes are removed so
                        // Long.parseLong sees only digits.
                        if (strDecimalValue != null && !strDecimalValue.equals("null")) {
                            if (strDecimalValue.contains("'")) {
                                strDecimalValue = strDecimalValue.replaceAll("'", "");
                            }
                            // The value is written in binary and left-padded with zeros to at
                            // least 13 digits, and both fields are cut counting from the right, so
                            // only the low 13 bits count. For 260 the string is 0000100000100,
                            // minor is the six bits 000001 and major the five bits 00001.
                            strBinaryValue = String.format("%13s", Long.toBinaryString(Long.parseLong(strDecimalValue))).replace(' ', '0');
                            strMinorBinary = strBinaryValue.substring(strBinaryValue.length() - 8, strBinaryValue.length() - 2);
                            strMajorBinary = strBinaryValue.substring(strBinaryValue.length() - 13, strBinaryValue.length() - 8);

                            // An exact match on both bit fields wins; otherwise the lookup falls
                            // back to the major field alone and takes MajorClass.
                            Bluetooth_pStmt = MySQLConn.prepareStatement("Select BluetoothClass from Bluetooth_Class where MajorBinary = ? and MinorBinary = ?;");
                            Bluetooth_pStmt.setString(1, strMajorBinary);
                            Bluetooth_pStmt.setString(2, strMinorBinary);

                            Bluetooth_rs = Bluetooth_pStmt.executeQuery();
                            if (Bluetooth_rs.next()) {
                                strBluetoothClass = Bluetooth_rs.getString("BluetoothClass");
                            } else {
                                Bluetooth_rs.close();
                                Bluetooth_pStmt.close();
                                Bluetooth_pStmt = null;
                                Bluetooth_pStmt = MySQLConn.prepareStatement("Select MajorClass from Bluetooth_Class where MajorBinary = ?;");
                                Bluetooth_pStmt.setString(1, strMajorBinary);
                                Bluetooth_rs = Bluetooth_pStmt.executeQuery();
                                if (Bluetooth_rs.next()) {
                                    strBluetoothClass = Bluetooth_rs.getString("MajorClass");
                                }
                            }
                            Bluetooth_rs.close();
                            Bluetooth_pStmt.close();
                            Bluetooth_pStmt = null;
                        }
                        // strBluetoothClass is declared before the loop, so once a class has been
                        // found it stays set for later rows that match nothing or have no decimal
                        // value.
                        if (strBluetoothClass != null) {
                            Bluetooth_pStmt = MySQLConn.prepareStatement("Update bluetooth_interface set DeviceClass = ? where SiteID=? and SystemID = ? and DeviceAddress = ?");
                            Bluetooth_pStmt.setString(1, strBluetoothClass);
                            Bluetooth_pStmt.setInt(2, DBConnection.nSiteID);
                            Bluetooth_pStmt.setInt(3, Data.getnSystemID());
                            Bluetooth_pStmt.setString(4, rs.getString("DeviceAddress"));
                            Bluetooth_pStmt.executeUpdate();
                            Bluetooth_pStmt.close();
                            Bluetooth_pStmt = null;
                        }
                    }
                    rs.close();

                    pStmt.close();
                    pStmt = null;
                    return;
                } else if (Data.getStrTableName().equalsIgnoreCase("diskdrive")) {

                    // Marks a drive as SATA when its controller description contains any of the
                    // listed fragments; "%Serial%" alone matches any description containing
                    // "Serial".
                    pStmt = MySQLConn.prepareStatement("Update diskdrive dd set dd.InterfaceType = 'SATA' where dd.SiteID = ? and dd.SystemID = ? and (dd.IDEControllerDescription like '%SATA%' or dd.IDEControllerDescription like '%S-ATA%' or dd.IDEControllerDescription like '%Serial ATA%' or dd.IDEControllerDescription like '%Serial%');");
                    pStmt.setInt(1, DBConnection.nSiteID);
                    pStmt.setInt(2, Data.getnSystemID());
                    pStmt.executeUpdate();
                    pStmt.close();
                    pStmt = null;
                    return;
                }
                return;
            }
            return;

        } finally {
            // Each statement and result set is set to null after its explicit close, so this block
            // mainly releases whatever was still open when an exception cut the method short.
            DBConnection.closeAll(null, rs, pStmt);
            DBConnection.closeAll(null, Bluetooth_rs, Bluetooth_pStmt);
        }

    }

    /**
     * This inserts installed apps into the database
     *
     * @param MySQLConn = Connection
     * @param nSystemID = system ID
     * @param vpInstallInfo = contain installed app data
     * @throws SQLException
     */
    public void insertInstalledApp(Connection MySQLConn, int nSystemID, ArrayList<installInfo> vpInstallInfo) throws SQLException {
        Statement Stmt = null;
        String strSQL = "";
        int ite;
        // Starts as the optional-feature category and is moved to the installed-apps category by
        // the first entry lacking optional-feature data; it never moves back.
        int nTableID = OPTIONAL_FEATURE_TABLEID;

        try {
            // The whole delete, fill, process and clear cycle on tempbuff_installedapps runs under
            // a JVM-wide lock, so two systems processed at once cannot interleave their steps on
            // the shared buffer table.
            synchronized (Inventory.class) {
                /* Delete the old data in the buffer table corresponding to device id */
                strSQL = "delete from tempbuff_installedapps where SystemID = " + nSystemID + " and siteid = " + DBConnection.nSiteID;
                Stmt = MySQLConn.createStatement();
                Stmt.execute(strSQL);

                // The row values are appended to this header below, and firstSize records its
                // length so the code can later tell whether any row was added.
                strSQL = "INSERT into tempbuff_installedapps (SystemID,Description,UnInstallString,Status,Version,Vendor,"
                        + "InstalledDate,SystemComponent,WindowsInstaller,ReleaseType,ParentKeyName,"
                        + "ParentDisplayName,IsSoftwarePatch, IsOptionalFeature, OptionalFeatureStatus,"
                        + "InstallLocation, EstimatedSize, GUID, ProductCodes, LanguageCode, install_source_path, software_architecture ) values ";
                installInfo tspII;
                List<String> listValues = new ArrayList<>();

                int firstSize = strSQL.length();
                int nCount = 0;
                if ((vpInstallInfo != null) && (vpInstallInfo.size() > 0)) {
                    for (ite = 0; ite < vpInstallInfo.size(); ite++) {
                        tspII = vpInstallInfo.get(ite);
                        // Missing text fields are replaced in place on the caller's objects: "N/A"
                        // for most text, "0" for flag fields, and an empty string for GUID,
                        // product codes and source path.
                        if (tspII.getStruninstall() == null || tspII.getStruninstall().length() == 0) {
                            tspII.setStruninstall("N/A");
                        }

                        if (tspII.getStrVersion() == null || tspII.getStrVersion().length() == 0) {
                            tspII.setStrVersion("N/A");
                        }

                        if (tspII.getStrVendor() == null || tspII.getStrVendor().length() == 0) {
                            tspII.setStrVendor("N/A");
                        }

                        if (tspII.getStrInstallDate() == null || tspII.getStrInstallDate().length() == 0) {
                            tspII.setStrInstallDate("N/A");
                        }

                        if (tspII.getStrSystemComponent() == null || tspII.getStrSystemComponent().length() == 0) {
                            tspII.setStrSystemComponent("0");
                        }

                        if (tspII.getStrWindowsInstaller() == null || tspII.getStrWindowsInstaller().length() == 0) {
                            tspII.setStrWindowsInstaller("0");
                        }

                        if (tspII.getStrReleaseType() == null || tspII.getStrReleaseType().length() == 0) {
                            tspII.setStrReleaseType("N/A");
                        }

                        if (tspII.getStrParentKeyName() == null || tspII.getStrParentKeyName().length() == 0) {
                            tspII.setStrParentKeyName("N/A");
                        }

                        if (tspII.getStrParentDisplayName() == null || tspII.getStrParentDisplayName().length() == 0) {
                            tspII.setStrParentDisplayName("N/A");
                        }
                        // An empty optional-feature flag or status switches the whole batch to the
                        // installed-apps category used later in the switch, even if other entries
                        // carry feature data.
                        if (tspII.getStrIsOptionalFeature() == null || tspII.getStrIsOptionalFeature().length() == 0) {
                            tspII.setStrIsOptionalFeature("0");
                            nTableID = INSTALLED_APPS_TABLEID;//Installed apps category
                        }
                        if (tspII.getStrOptionalFeatureStatus() == null || tspII.getStrOptionalFeatureStatus().length() == 0) {
                            tspII.setStrOptionalFeatureStatus("0");
                            nTableID = INSTALLED_APPS_TABLEID;//Installed apps category
                        }
                        if (tspII.getStrInstallLocation() == null || tspII.getStrInstallLocation().length() == 0) {
                            tspII.setStrInstallLocation("N/A");
                        }
                        if (tspII.getStrEstimatedSize() == null || tspII.getStrEstimatedSize().length() == 0) {
                            tspII.setStrEstimatedSize("N/A");
                        }
                        // Defaulting the publisher to "N/A" lets the vendor choice below fall back
                        // to getStrVendor() for entries with no publisher.
                        if (tspII.getStrPublisher() == null || tspII.getStrPublisher().length() == 0) {
                            tspII.setStrPublisher("N/A");
                        }
                        if (tspII.getStrGUID() == null || tspII.getStrGUID().length() == 0) {
                            tspII.setStrGUID("");
                        }
                        if (tspII.getStrProductCodes() == null || tspII.getStrProductCodes().length() == 0) {
                            tspII.setStrProductCodes("");
                        }
                        if (tspII.getStrSourceInstallPath() == null || tspII.getStrSourceInstallPath().length() == 0) {
                            tspII.setStrSourceInstallPath("");
                        }
                        // Both branches set the language code to an empty string, so LanguageCode
                        // is stored empty for every entry.
                        if (tspII.getStrLanguageCode() != null && tspII.getStrLanguageCode().length() != 0) {
                            tspII.setStrLanguageCode("");
                        } else {
                            tspII.setStrLanguageCode("");
                        }

                        // SystemID is spliced in as a number and Status as the literal 2; the
                        // remaining twenty columns are placeholders filled from listValues in
                        // column order.
                        strSQL = strSQL.concat("(" + nSystemID + ",?,?,2,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?),");
                        // The values must match the twenty placeholders in column order. The
                        // Vendor column takes the publisher when it is set and not "N/A",
                        // otherwise the vendor. String.valueOf turns a null display name or
                        // architecture into the text "null".
                        Collections.addAll(listValues, String.valueOf(tspII.getStrdisplay()), tspII.getStruninstall(), tspII.getStrVersion(),
                                (tspII.getStrPublisher() != null && tspII.getStrPublisher().length() != 0 && tspII.getStrPublisher().compareToIgnoreCase("N/A") != 0) ? tspII.getStrPublisher() : tspII.getStrVendor(),
                                tspII.getStrInstallDate(), tspII.getStrSystemComponent(), tspII.getStrWindowsInstaller(), tspII.getStrReleaseType(), tspII.getStrParentKeyName(),
                                tspII.getStrParentDisplayName(), tspII.getStrIsSoftwarePatch(), tspII.getStrIsOptionalFeature(), tspII.getStrOptionalFeatureStatus(),
                                tspII.getStrInstallLocation(), tspII.getStrEstimatedSize(), tspII.getStrGUID(), tspII.getStrProductCodes(), tspII.getStrLanguageCode(),
                                tspII.getStrSourceInstallPath(), String.valueOf(tspII.getnIs64Bit()));
                        // When nCount equals 200, the pending rows are flushed: the trailing comma
                        // is cut, the statement runs with the collected values, and the header,
                        // value list and counter are reset.
                        if (nCount == 200) {
                            CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                            strSQL = chSQL.toString();
                            executeWithParameters(MySQLConn, strSQL, listValues);
                            listValues.clear();

                            strSQL = "INSERT into tempbuff_installedapps (SystemID,Description,UnInstallString,Status,Version,Vendor,"
                                    + "InstalledDate,SystemComponent,WindowsInstaller,ReleaseType,ParentKeyName,"
                                    + "ParentDisplayName,IsSoftwarePatch, IsOptionalFeature, OptionalFeatureStatus, InstallLocation, EstimatedSize, GUID, ProductCodes, LanguageCode, install_source_path, software_architecture) values ";
                            nCount = 0;
                        }
                    }

                    //Execute the pending rows, if any
                    if (firstSize != strSQL.length()) {
                        CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                        strSQL = chSQL.toString();
                        executeWithParameters(MySQLConn, strSQL, listValues);
                    }

                    //Add new software to the SoftwareMasterTable
                    Stmt.execute("Insert into softwaremaster (Description) select distinct Description from tempbuff_installedapps where SiteID = "
                            + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and !(select count(Description) from softwaremaster s where s.Description = tempbuff_installedapps.Description and s.SiteID = " + DBConnection.nSiteID + ")");

                    //Update the values of Code column in the tempbuff table based on the values in the 'Software_master' table
                    if (Stmt.executeUpdate("Update tempbuff_installedapps set Code = (select Code from Softwaremaster where Description = tempbuff_installedapps.Description and siteid = " + DBConnection.nSiteID + ") where SystemID = " + nSystemID + " and SiteID = " + DBConnection.nSiteID) > 0) {
                        StringBuffer strTempBuffer = new StringBuffer();
                        //TableID is used for categorizing the table and it is based on it the data will be stored in database
                        switch (nTableID) {
                            case INSTALLED_APPS_TABLEID: //Installed apps category
                                // If this category's bit is already '1' the procedure runs with
                                // mode 1; otherwise it runs with mode 0 and the bit is then set,
                                // so only the first run for a system takes mode 0. Optional
                                // features follow the same pattern with modes 3 and 2.
                                if (ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, INSTALLED_APPS_TABLEID, CHANGELOG_QUERY)) {
                                    Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + DBConnection.nSiteID + ", 1)");
                                } else {
                                    Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + DBConnection.nSiteID + ", 0)");
                                    // Reuses strTempBuffer, filled by the QUERY call just above,
                                    // to set this category's bit and write the whole string back.
                                    ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, INSTALLED_APPS_TABLEID, CHANGELOG_UPDATE);
                                }
                                break;
                            case OPTIONAL_FEATURE_TABLEID:
                                if (ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, OPTIONAL_FEATURE_TABLEID, CHANGELOG_QUERY)) {
                                    Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + DBConnection.nSiteID + ", 3)");
                                } else {
                                    Stmt.execute("call CalculateInstalledApps(" + nSystemID + "," + DBConnection.nSiteID + ", 2)");
                                    ChangelogBitsCalc(Stmt, strTempBuffer, nSystemID, OPTIONAL_FEATURE_TABLEID, CHANGELOG_UPDATE);
                                }
                                break;
                            default:
                                Discovery.logger.error("Invalid type");
                                break;
                        }
                    }

                    //Clear the buffer table after processing
                    Stmt.executeUpdate("Delete from tempbuff_installedapps where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID);
                } else {
                    // The buffer delete has already run, so an empty or null list leaves no rows
                    // for this system in tempbuff_installedapps.
                    Discovery.logger.info("insertInstalledApp - The given vector is empty and no software inserted.");
                }
            } // synchronized ends
        } finally {
            DBConnection.closeStatement(Stmt);
        }
    }

    /**
     * Keeps one character per table ID in changeloginfo.chageBits for each system. QUERY loads the
     * string into strChangeLogBits and returns true when the character at nTableID is '1'. UPDATE
     * sets that character in the same buffer and writes the whole string back, so QUERY must have
     * filled the buffer first. Only QUERY can return true.
     */
    private boolean ChangelogBitsCalc(Statement stmt, StringBuffer strChangeLogBits, int nSystemID, int nTableID, int nOperation) throws SQLException {
        ResultSet rs = null;
        boolean bRet = false;
        try {
            switch (nOperation) {
                case CHANGELOG_QUERY:
                    // Looks the row up by system ID alone; the site ID is not part of the filter.
                    rs = stmt.executeQuery("select chageBits from changeloginfo where systemid =" + nSystemID);

                    if (rs.next()) {

                        // The stored string must be longer than nTableID, or charAt throws;
                        // strings created below have 255 characters.
                        if (rs.getString("chageBits").charAt(nTableID) == '1') {
                            bRet = true;
                        }
                        strChangeLogBits.append(rs.getString("chageBits"));
                        rs.close();
                    } else {
                        rs.close();
                        // First sight of a system: stores 255 '0' characters, so every table's bit
                        // starts clear and this call returns false.
                        char[] ChangeLogArray = new char[255];
                        Arrays.fill(ChangeLogArray, '0');
                        stmt.execute("Insert into changelogInfo (SystemID, ChageBits) values (" + nSystemID + ", '" + new String(ChangeLogArray) + "')");
                        strChangeLogBits.append(ChangeLogArray);
                    }
                    break;
                case CHANGELOG_UPDATE:
                    // Mutates the caller's buffer and writes it back in full, overwriting any
                    // other bits changed in the database since the QUERY read.
                    strChangeLogBits.setCharAt(nTableID, '1');
                    stmt.execute("update changelogInfo set ChageBits = '" + strChangeLogBits.toString() + "' where systemid = " + nSystemID);
                    break;
            }
        } finally {
            DBConnection.closeResultSet(rs);
        }
        return bRet;
    }

    /**
     * this method is used to update the Data Collection Status for class level
     * services
     *
     * @param MySQLConn - database connection
     * @param nTableID - Inventory table ID
     * @param nSystemID - system ID
     * @param nStatus - data collection status
     * @param strErrorDesc - error desription
     * @throws SQLException
     */
    public void UpdateClassLevelDCStatusNew(Connection MySQLConn, int nTableID, int nSystemID, int nStatus, String strErrorDesc) throws SQLException {
        Statement Stmt = null;
        ResultSet rs = null;
        try {
            String strError = "";
            // With no description given, the status picks a default message: -3 upload error, -2
            // failure not shown on UI, -1 and 0 failure, 1 success; any other status leaves the
            // message empty.
            if (strErrorDesc.length() == 0) {
                switch (nStatus) {
                    case -3:
                        strError = "Error occurred while uploading the data to server.";
                        break;
                    case -2:
                        strError = "Data collection is failed not shown on UI.";
                        break;
                    case -1:
                    case 0:
                        strError = "Data collection is failed.";
                        break;
                    case 1:
                        strError = "Data collection is success.";
                        break;
                }
            } else {
                strError = strErrorDesc;
            }

            Stmt = MySQLConn.createStatement();
            // At most one status row is expected per site, system and inventory table; it decides
            // between update, no change and insert.
            rs = Stmt.executeQuery("Select status as OutputValue from inventorypartialdcinfo  where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and InventoryTableID = " + nTableID);

            if (rs.next()) {
                // The row is rewritten only when the status changes, and the rewrite also sets
                // LastSuccessfulDCTime to now() whatever the new status is.
                if (rs.getInt("OutputValue") != nStatus) {
                    rs.close();
                    Stmt.execute("update inventorypartialdcinfo set ErrorDescription = '" + strError + "', Status = " + nStatus + ", Timeperiod = now(), LastSuccessfulDCTime = now() where SystemID = " + nSystemID + " and InventoryTableID =" + nTableID + " and SiteID = " + DBConnection.nSiteID);
                } else {
                    rs.close();
                }
            } else {
                rs.close();
                // No row yet: creates one with the status and message.
                Stmt.execute("insert into inventorypartialdcinfo (SiteID, SystemID, InventoryTableID, ErrorDescription, Status, LastSuccessfulDCTime ) values ( "
                        + DBConnection.nSiteID + ", " + nSystemID + ", " + nTableID + ", '" + strError + "', " + nStatus + ", now() )");
            }

        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /**
     * The method updates the data collection time and status in
     * inventorymaster.
     *
     * @param MySQLConn = Database connection
     * @param nSystemID = system ID
     * @param nCollStatus = status of data collection
     * @throws SQLException
     */
    public void UpdateDCStatus(Connection MySQLConn, int nSystemID, int nCollStatus,
            int nInventoryType, String strInventoryType, String strErrorDescription) throws SQLException {
        Discovery.logger.trace("Entered UpdateDCStatus for Systemid " + nSystemID + " and inventory type " + nInventoryType
                + " and strInventoryType  " + strInventoryType + " and Error  " + strErrorDescription);
        Statement Stmt = null;
        int nClassLevelUpdate = 0;
        String strSQL = "";
        String strSQLQuery = "";
        try {
            Stmt = MySQLConn.createStatement();
            // A positive inventory type means a single class-level update keyed by that number;
            // otherwise the strInventoryType text drives the branch below.
            if (nInventoryType > 0) {
                nClassLevelUpdate = 1;

                // Times are stored as text in day/month/two-digit-year order with a 12-hour clock
                // and AM/PM, built from the database server's current time.
                strSQL = "Update InventoryMaster SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
                        + "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),ErrorDescription = '" + strErrorDescription + "', DatacollectionStatus = " + nCollStatus + " where Siteid = " + DBConnection.nSiteID + " and SystemID = " + nSystemID;
                Stmt.executeUpdate(strSQL);

                // On success both the attempt time and the collection time advance; on failure
                // only the attempt time moves. Both forms clear the inprogress flag.
                if (nCollStatus == 1) {
                    strSQL = "Update inventoryschedulerdatatable SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
                            + "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),ErrorDescription ='" + strErrorDescription + "', DataCollectionStatus = "
                            + nCollStatus + ",inprogress=0  where Siteid =" + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and InventoryType = "
                            + nInventoryType;
                } else {
                    strSQL = "Update inventoryschedulerdatatable SET Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
                            + "ErrorDescription  ='" + strErrorDescription + "', DataCollectionStatus = " + nCollStatus
                            + ",inprogress=0 where Siteid=" + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and InventoryType = " + nInventoryType;
                }
                Stmt.executeUpdate(strSQL);

                // When JobProcessor.ProbeIDQueue holds a probe for this system, the schedule
                // delete is narrowed to that probe; otherwise every probe's row for the system and
                // type is removed.
                if (JobProcessor.ProbeIDQueue.containsKey(nSystemID)) {
                    strSQL = "Delete from probescheduledetail where ProbeID = " + JobProcessor.ProbeIDQueue.get(nSystemID) + " and ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1 and MonitoringID = " + nInventoryType;
                } else {
                    strSQL = "Delete from probescheduledetail where ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1 and MonitoringID = " + nInventoryType;
                }
                Stmt.execute(strSQL);
            }

            // Runs only when nInventoryType is not positive; the two branches never both run in
            // one call.
            if (nClassLevelUpdate != 1) {
                // Here strInventoryType is compared with "=", so it is expected to be one value.
                if (nCollStatus == 1) {
                    strSQL = "Update inventoryschedulerdatatable SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
                            + "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),ErrorDescription ='" + strErrorDescription + "', DataCollectionStatus = "
                            + nCollStatus + ",inprogress=0  where Siteid =" + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and InventoryType = " + strInventoryType;
                    Stmt.executeUpdate(strSQL);

                    // On success the master error text is reset to " --" instead of the given
                    // description.
                    strSQL = "Update inventorymaster set Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), ErrorDescription =' --', DatacollectionStatus = " + nCollStatus + " where Systemid =" + nSystemID + " and Siteid =" + DBConnection.nSiteID;

                } else {
                    strSQL = "Update InventoryMaster SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), "
                            + "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),ErrorDescription = '" + strErrorDescription + "', DatacollectionStatus = " + nCollStatus + " where Siteid = " + DBConnection.nSiteID + " and SystemID = " + nSystemID;

                    // On failure strInventoryType may be a comma-separated list, since it goes
                    // inside "in (...)"; the scheduler update is built only when that text is
                    // non-empty.
                    if (strInventoryType.length() > 0) {
                        //Updating the DC Status of inventoryschedulerdatatable table for Installed apps category
                        strSQLQuery = "Update inventoryschedulerdatatable SET  "
                                + "Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),ErrorDescription = '" + strErrorDescription + "', DataCollectionStatus = " + nCollStatus + ",inprogress=0 "
                                + " where Siteid = " + DBConnection.nSiteID + " and SystemID = " + nSystemID + " and InventoryType in (" + strInventoryType + ")";
                    }
                }
                Stmt.executeUpdate(strSQL);
                // strSQLQuery is only non-empty after the failure branch, so this second update
                // runs only for failures with a type list.
                if ((strSQLQuery.length() > 0) && (nClassLevelUpdate != 1) && strInventoryType.length() > 0) {
                    Stmt.executeUpdate(strSQLQuery);
                }

                // The same probe-scoped or unscoped delete as above, but over the list in
                // strInventoryType.
                if (JobProcessor.ProbeIDQueue.containsKey(nSystemID)) {
                    strSQL = "Delete from probescheduledetail where ProbeID = " + JobProcessor.ProbeIDQueue.get(nSystemID) + " and ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1 and MonitoringID in (" + strInventoryType + ")";
                } else {
                    strSQL = "Delete from probescheduledetail where ProbeSchedulerID = " + nSystemID + " and TaskTypeID = 1 and MonitoringID in (" + strInventoryType + ")";
                }
                Discovery.logger.trace("Delete Probescheduledetail Entries  ::  " + strSQL);

                Stmt.execute(strSQL);
            }
        } finally {
            DBConnection.closeStatement(Stmt);
        }
    }

    /**
     * This method inserts database inventory data to the respective tables
     * using bulk insert
     *
     * @param conn - database connection
     * @param objDBInventory - database inventory instance
     */
    public boolean InsertDatabaseInventory(Connection conn, DatabaseInventoryInfo objDBInventory) {
        Statement stmt = null;
        String strQuery = "", strSubQuery = "";
        boolean bFirstTime = true;
        try {
            // With no MSSQL and no Oracle instances the four database-inventory tables are still
            // cleared for the system, and the call reports success.
            if (objDBInventory.getObjMSSQLList().isEmpty() && objDBInventory.getObjOracleList().isEmpty()) {
                stmt = conn.createStatement();
                stmt.execute("delete from db_oracle_instance_info where systemid=" + objDBInventory.getnSystemID());
                stmt.execute("delete from db_oracle_feature_usage where systemid=" + objDBInventory.getnSystemID());
                stmt.execute("delete from db_oracle_installed_options where systemid=" + objDBInventory.getnSystemID());
                stmt.execute("delete from db_mssql_instance_info where systemid=" + objDBInventory.getnSystemID());
                return true;
            }

            // These deletes filter by systemid only, without the site ID.
            stmt = conn.createStatement();
            stmt.execute("delete from db_oracle_instance_info where systemid=" + objDBInventory.getnSystemID());
            stmt.execute("delete from db_oracle_feature_usage where systemid=" + objDBInventory.getnSystemID());
            stmt.execute("delete from db_oracle_installed_options where systemid=" + objDBInventory.getnSystemID());
            stmt.execute("delete from db_mssql_instance_info where systemid=" + objDBInventory.getnSystemID());
            //Inserting MSSQL data
            for (DatabaseInstanceInfo objInstance : objDBInventory.getObjMSSQLList()) {
                for (DatabaseTableInfo objTable : objInstance.getObjTableInfoList()) {
                    // Tables with no data or no column list are skipped; the column list fixes how
                    // many values each row must have.
                    if (objTable.getQueryDataList() != null && objTable.getQueryDataList().size() > 0 && objTable.getQueryColumns() != null && objTable.getQueryColumns().size() > 0) {
                        strQuery = "";
                        strSubQuery = "";
                        bFirstTime = true;
                        for (String strQueryColumn : objTable.getQueryColumns()) {
                            if (!bFirstTime) {
                                strSubQuery += ",";
                            } else {
                                bFirstTime = false;
                            }
                            strSubQuery += strQueryColumn;
                        }
                        // Builds the column list "siteid,systemid,<columns>", so each row's values
                        // must follow getQueryColumns() in order.
                        strQuery = "insert into " + objTable.getStrTableName() + " (siteid,systemid," + strSubQuery + ") values ";

                        String strValues = "";
                        String strFirstKey = "";
                        bFirstTime = true;
                        // Rows come as a flat list of key/value pairs and a new row starts when
                        // the first key repeats. With keys name, size, name, size and values a, 1,
                        // b, 2 the string grows to a','1'),(S,Y,'b','2, and the wrap below makes
                        // it (S,Y,'a','1'),(S,Y,'b','2'), where S and Y are the site and system
                        // IDs.
                        for (DataMap objMap : objTable.getQueryDataList()) {
                            if (bFirstTime) {
                                strFirstKey = objMap.getKey();
                                bFirstTime = false;
                            } else if (strFirstKey.equalsIgnoreCase(objMap.getKey())) {
                                strValues += "'),(" + DBConnection.nSiteID + "," + objDBInventory.getnSystemID() + ",'";
                            } else {
                                strValues += "','";
                            }
                            strValues += objMap.getValue();
                        }
                        // Every value is placed inside single quotes as given, with no escaping.
                        if (strValues.length() > 0) {
                            strValues = "(" + DBConnection.nSiteID + "," + objDBInventory.getnSystemID() + ",'" + strValues + "')";
                            strQuery += strValues;
                            stmt.execute(strQuery);
                        }
                    }
                }
            }
            //Inserting Oracle Data
            for (DatabaseInstanceInfo objInstance : objDBInventory.getObjOracleList()) {
                for (DatabaseTableInfo objTable : objInstance.getObjTableInfoList()) {
                    if (objTable.getQueryDataList() != null && objTable.getQueryDataList().size() > 0 && objTable.getQueryColumns() != null && objTable.getQueryColumns().size() > 0) {
                        strQuery = "";
                        strSubQuery = "";
                        bFirstTime = true;
                        for (String strQueryColumn : objTable.getQueryColumns()) {
                            if (!bFirstTime) {
                                strSubQuery += ",";
                            } else {
                                bFirstTime = false;
                            }
                            strSubQuery += strQueryColumn;
                        }
                        // Oracle rows carry the instance name as a third leading column, added
                        // both in the boundary text and in the opening wrap below.
                        strQuery = "insert into " + objTable.getStrTableName() + " (siteid,systemid,instance_name," + strSubQuery + ") values ";

                        String strValues = "";
                        String strFirstKey = "";
                        bFirstTime = true;
                        for (DataMap objMap : objTable.getQueryDataList()) {
                            if (bFirstTime) {
                                strFirstKey = objMap.getKey();
                                bFirstTime = false;
                            } else if (strFirstKey.equalsIgnoreCase(objMap.getKey())) {
                                strValues += "'),(" + DBConnection.nSiteID + "," + objDBInventory.getnSystemID() + ",'" + objInstance.getStrInstanceName() + "','";
                            } else {
                                strValues += "','";
                            }
                            strValues += objMap.getValue();
                        }
                        if (strValues.length() > 0) {
                            strValues = "(" + DBConnection.nSiteID + "," + objDBInventory.getnSystemID() + ",'" + objInstance.getStrInstanceName() + "','" + strValues + "')";
                            strQuery += strValues;
                            Discovery.logger.trace(strQuery);
                            stmt.execute(strQuery);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Discovery.logger.error("InsertDatabaseInventory:: Exception for SystemID:" + objDBInventory.getnSystemID() + ", Message:" + ex.getMessage(), ex);
            return false;
        } finally {
            DBConnection.closeStatement(stmt);
        }
        return true;
    }

    /**
     * This method inserts custom class inventory data to the respective tables
     *
     * @param conn - database connection
     * @param customOut - list of custom class information
     * @param nSystemID - The system ID
     * @throws SQLException
     */
    public void StoreCustomClassInfo(Connection conn, ArrayList<CustomClassQueryInfo> customOut, int nSystemID) throws SQLException {
        Statement stmt = null;
        try {
            // An empty list returns at once, so the old custom-class rows for the system stay in
            // place.
            if (customOut.size() > 0) {
                stmt = conn.createStatement();
                StringBuilder strBuilder = new StringBuilder();
                stmt.execute("delete from CustomClassInventoryInfo where siteid =" + DBConnection.nSiteID + " and SystemID=" + nSystemID);
                // All entries go into one multi-row insert; each tuple ends with a comma, trimmed
                // off before running.
                strBuilder.append("insert into customclassinventoryinfo (SiteID, systemId, ConfigProfileID,  AttributeName, DisplayName, AttributeValue, ErrorDesc)  values ");

                for (int nCount = 0; nCount < customOut.size(); nCount++) {
                    CustomClassQueryInfo obj = customOut.get(nCount);
                    strBuilder.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID)
                            .append(",").append(obj.getnConfigProfileID()).append(",'")
                            .append(obj.getStrAttributeName()).append("','")
                            .append(obj.getStrDisplayName()).append("','")
                            .append(obj.getStrAttributeValue()).append("','")
                            .append(obj.getStrErrorDescription()).append("'),");
                }

                // The logged text still carries the trailing comma, because it is logged before
                // the trim.
                Discovery.logger.trace("Insery query in StoreCustomClassInfo" + strBuilder.toString());
                // Replaces the final comma left by the loop with nothing and ends the statement
                // with a semicolon.
                strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), "");
                strBuilder.append(";");

                stmt.execute(strBuilder.toString());
            }
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * This method inserts registry trawl inventory data to the respective
     * tables
     *
     * @param conn - database connection
     * @param customOut - list of registry trawl information
     * @param nSystemID - The system ID
     * @throws SQLException
     */
    public void StoreRegistryTrawlInfo(Connection conn, ArrayList<RegistryTrawlInfo> customOut, int nSystemID) throws SQLException {
        Statement stmt = null;
        try {
            // As in StoreCustomClassInfo, an empty list leaves the existing registry rows
            // untouched.
            if (customOut.size() > 0) {
                stmt = conn.createStatement();
                StringBuilder strBuilder = new StringBuilder();

                stmt.execute("delete from registryinventoryinfo where systemid =" + nSystemID + " and SiteID = " + DBConnection.nSiteID);
                strBuilder.append("insert into registryinventoryinfo (SiteID, systemId, ConfigProfileID, KeyName, KeyValue, KeyData)  values ");
                for (int nCount = 0; nCount < customOut.size(); nCount++) {
                    int nConfigID = customOut.get(nCount).getnConfigProfileID();

                    strBuilder.append("(");
                    strBuilder.append(DBConnection.nSiteID);
                    strBuilder.append(",");
                    strBuilder.append(nSystemID);
                    strBuilder.append(",");
                    strBuilder.append(nConfigID);
                    strBuilder.append(",'");
                    strBuilder.append(customOut.get(nCount).getStrRegistryKey());
                    strBuilder.append("','");
                    strBuilder.append(customOut.get(nCount).getStrRegistryValue());
                    strBuilder.append("','");
                    // Backslashes in the registry data are doubled so MySQL's default string
                    // escaping stores the original text: C:\Temp is written as C:\\Temp and read
                    // back as C:\Temp. Key names and value names are appended as they are.
                    String customStr = customOut.get(nCount).getStrRegistryData().replace("\\", "\\\\");
                    strBuilder.append(customStr);
                    strBuilder.append("'),");

                }

                // Drops the comma after the last tuple before the statement runs.
                strBuilder.replace(strBuilder.length() - 1, strBuilder.length(), "");
                strBuilder.append(";");
                Discovery.logger.trace("Insery query in StoreRegistryTrawlInfo" + strBuilder.toString());
                stmt.execute(strBuilder.toString());
            }
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * @param conn - database connection instance
     * @param nSystemID - system ID
     * @param nSourceID - source ID of the executables
     * @param vecExecutable - list of executable file information
     * @param nSoftwareCode - software code stored with each executable
     */
    public void InsertExecutableData(Connection conn, int nSystemID, int nSourceID, ArrayList<FileInfo> vecExecutable, int nSoftwareCode)
            throws SQLException {

        Statement stmt = null;
        try {
            String strQuery = "";
            String strCreationDate, strTimeGenerated;//Store the data in Local time
            int nSiteID = DBConnection.nSiteID;
            boolean bDataFound = false;
            // Rows are appended to tempbuff_software_executable with no delete first, and the
            // stored procedure runs only when at least one row was added.
            if ((vecExecutable != null) && (vecExecutable.size() > 0)) {
                stmt = conn.createStatement();
                StringBuilder strBuilder = new StringBuilder("INSERT INTO tempbuff_software_executable (SiteID, SystemID, SourceID, SoftwareCode,");
                strBuilder.append(" FileName, FileSize, FileVersion, FileDescription, ProductName, ProductVersion,")
                        .append(" Manufacturer, OriginalFileName, LegalTrademark, LegalCopyright, FilePath, User, ")
                        .append(" CommandLine, PID, CreationDate, TimeGenerated, Type, InstallerType) VALUES ");
                List<String> listValues = new ArrayList<>();
                FileInfo objData;
                for (int nIndex = 0; nIndex < vecExecutable.size(); nIndex++) {
                    objData = vecExecutable.get(nIndex);
                    //Convert into Local time zone
                    strCreationDate = objData.getStrUTCCreationDate();
                    strTimeGenerated = objData.getStrUTCTimeGenerated();

                    // A UTC time is converted with DBConnection.GetLocalTime and quoted; with
                    // none, the raw SQL function now() is spliced in unquoted so the database
                    // fills in its own time.
                    if (objData.getStrUTCCreationDate() != null && objData.getStrUTCCreationDate().length() > 0) {
                        strCreationDate = "'" + DBConnection.GetLocalTime(objData.getStrUTCCreationDate()) + "'";
                    } else if (strCreationDate != null && strCreationDate.length() != 0) {
                        strCreationDate = "'" + strCreationDate + "'";
                    } else {
                        strCreationDate = "now()";
                    }

                    if (objData.getStrUTCTimeGenerated() != null && objData.getStrUTCTimeGenerated().length() > 0) {
                        strTimeGenerated = "'" + DBConnection.GetLocalTime(objData.getStrUTCTimeGenerated()) + "'";
                    } else if (strTimeGenerated != null && strTimeGenerated.length() != 0) {
                        strTimeGenerated = "'" + strTimeGenerated + "'";
                    } else {
                        strTimeGenerated = "now()";
                    }

                    // Entries with an empty file name are skipped, though their dates have already
                    // been worked out above.
                    if (objData == null || objData.getStrFileName().length() == 0) {
                        continue;
                    }
                    if (bDataFound) {
                        strBuilder.append(",");
                    }
                    // Site, system, source, software code, type and installer type are spliced in
                    // as numbers, while the fourteen file fields use placeholders in column order.
                    strBuilder.append("(").append(nSiteID).append(",").append(nSystemID)
                            .append(",").append(nSourceID).append(",").append(nSoftwareCode)
                            .append(",?,?,?,?,?,?,?,?,?,?,?,?,?,?,")
                            .append(strCreationDate).append(",").append(strTimeGenerated).append(",")
                            .append(objData.getnType()).append(",").append(objData.getnInstallerType()).append(")");
                    // Adds one value per placeholder, in the same order as the columns;
                    // String.valueOf turns a null field into the text "null".
                    for (String strValue : new String[] {objData.getStrFileName(), objData.getStrFileSize(), objData.getStrFileVersion(), objData.getStrFileDescription(),
                            objData.getStrProductName(), objData.getStrProductVersion(), objData.getStrManufacturer(), objData.getStrOriginalFileName(), objData.getStrLegalTradeMark(),
                            objData.getStrLegalCopyright(), objData.getStrPath(), objData.getStrUser(), objData.getStrCommandLine(), objData.getStrPID()}) {
                        listValues.add(String.valueOf(strValue));
                    }
                    bDataFound = true;
                }

                // bDataFound also controls the comma between tuples, so the first kept row has
                // none before it.
                if (bDataFound) {
                    strBuilder.append(";");
                    strQuery = strBuilder.toString();
                    executeWithParameters(conn, strQuery, listValues);
                    // Runs after the insert so the procedure sees the new rows for this site,
                    // system and source.
                    stmt.execute("Call Calculate_Software_Executables(" + nSiteID + "," + nSystemID + "," + nSourceID + ");");
                }
            }
        } finally {
            DBConnection.closeStatement(stmt);
        }
    }

    /**
     * @param conn = database connection
     * @param Antivirus_Data = Antivirusdata object
     * @param nSystemID = system ID
     * @throws SQLException
     */
    public void AntivirusDataInsert(Connection conn, AntivirusData Antivirus_Data, int nSystemID) throws SQLException {
        Statement Stmt = null;
        ResultSet rs = null;
        try {
            // A scroll-insensitive result set is required because the code checks for a first row
            // and then calls beforeFirst to walk all rows again.
            Stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ArrayList<Antivirusdetails> AVDetails = Antivirus_Data.getVecAVDetails();

            String strKey = "";
            String strSQL = "";
            String accessEnable = "--";
            String productUptoDate = "--";
            String version = "";
            String productname = "";
            Antivirusdetails AVDetails_Data;
            int avid = 0;
            // A case-insensitive map, so a key reported as accessscanningenable still finds the ID
            // stored for AccessScanningEnable.
            Map<String, Integer> avcolumid = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Stmt.execute("Delete from antivirusdatadetails where SiteID=" + DBConnection.nSiteID + " and SystemID=" + nSystemID);

            // Builds an IN list of every reported key and, in the same pass, picks the
            // product-level fields by their aliases; when several aliases of one field appear, the
            // last one in list order wins.
            for (int i = 0; i < AVDetails.size(); i++) {
                if (i == 0) {
                    strSQL = "select AntivirusColumnID,AVID,AntivirusColumnName from antivirusdetails where AntivirusColumnName in(";
                }
                AVDetails_Data = AVDetails.get(i);
                strKey = AVDetails_Data.getKey();
                if (strKey.equalsIgnoreCase("AccessScanningEnable") || strKey.equalsIgnoreCase("AccessScanningEnabled") || strKey.equalsIgnoreCase("AccessScanningEnableBitDefender") || strKey.equalsIgnoreCase("OASTrendMicro") || strKey.equalsIgnoreCase("OASKaspersky") || strKey.equalsIgnoreCase("OASSC") || strKey.equalsIgnoreCase("OASESET") || strKey.equalsIgnoreCase("OASPanda") || strKey.equalsIgnoreCase("OASEtrust") || strKey.equalsIgnoreCase("OASAvast")) {
                    accessEnable = AVDetails_Data.getValue();
                } else if (strKey.equalsIgnoreCase("ProductUptoDate") || strKey.equalsIgnoreCase("ProductUptoDateMcafee") || strKey.equalsIgnoreCase("ProductUptoDateBitDefender") || strKey.equalsIgnoreCase("ProductUptoDateTrendMicro") || strKey.equalsIgnoreCase("ProductUptoDateKaspersky") || strKey.equalsIgnoreCase("ProductUptoDateSC") || strKey.equalsIgnoreCase("ProductUptoDateESET") || strKey.equalsIgnoreCase("ProductUptoDatePanda") || strKey.equalsIgnoreCase("ProductUptoDateEtrust") || strKey.equalsIgnoreCase("ProductUptoDateAvast")) {
                    productUptoDate = AVDetails_Data.getValue();
                } else if (strKey.equalsIgnoreCase("VersionNumber") || strKey.equalsIgnoreCase("Version") || strKey.equalsIgnoreCase("VersionBitDefender") || strKey.equalsIgnoreCase("VersionTrendMicro") || strKey.equalsIgnoreCase("VersionKaspersky") || strKey.equalsIgnoreCase("VersionSC") || strKey.equalsIgnoreCase("VersionESET") || strKey.equalsIgnoreCase("VersionAvast") || strKey.equalsIgnoreCase("VersionPanda") || strKey.equalsIgnoreCase("VersionEtrust")) {
                    version = AVDetails_Data.getValue();
                } else if (strKey.equalsIgnoreCase("DisplayName") || strKey.equalsIgnoreCase("DisplayNameMcafee") || strKey.equalsIgnoreCase("DisplayNameBitDefender") || strKey.equalsIgnoreCase("DisplayNameTrendMicro") || strKey.equalsIgnoreCase("DisplayNameKaspersky") || strKey.equalsIgnoreCase("DisplayNameSC") || strKey.equalsIgnoreCase("DisplayNameESET") || strKey.equalsIgnoreCase("DisplayNameAvast") || strKey.equalsIgnoreCase("DisplayNamePanda") || strKey.equalsIgnoreCase("DisplayNameEtrust")) {
                    productname = AVDetails_Data.getValue();
                }
                // Each key is quoted and comma-terminated, giving in('k1','k2', before the
                // trailing comma is removed and the closing bracket added below.
                strSQL = strSQL.concat("'");
                strSQL = strSQL.concat(strKey);
                strSQL = strSQL.concat("',");
            }
            // strSQL is empty only when there are no details, in which case rs stays null and no
            // lookup runs.
            if (strSQL.length() > 0) {
                CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                strSQL = chSQL.toString();
                strSQL = strSQL.concat(")");
                strSQL = strSQL.replace("\\", "\\\\");
                rs = Stmt.executeQuery(strSQL);
            }
            if (rs != null) {
                // The first next() only tests for rows; beforeFirst rewinds so the loop also reads
                // that first row.
                if (rs.next()) {
                    rs.beforeFirst();
                    while (rs.next()) {
                        // Every known key gets its column ID; avid keeps the AVID of the last row
                        // read, so all rows are assumed to share one product.
                        avcolumid.put(rs.getString("AntivirusColumnName"), rs.getInt("AntivirusColumnID"));
                        avid = rs.getInt("AVID");
                    }
                    rs.close();
                }
            }
            strSQL = "";

            // Only keys with a known column ID are stored; the others are dropped.
            for (int i = 0; i < AVDetails.size(); i++) {
                AVDetails_Data = AVDetails.get(i);
                Integer nColumnID = avcolumid.get(AVDetails_Data.getKey());
                if (nColumnID == null) {
                    continue;
                }
                if (strSQL.length() == 0) {
                    strSQL = "insert into antivirusdatadetails (SiteID, AntiVirusColumnID, SystemID, Data) values ";
                }
                // Each detail value is placed inside single quotes; newlines and carriage returns
                // are stripped and backslashes doubled before running.
                strSQL = strSQL.concat("(" + DBConnection.nSiteID + "," + nColumnID + "," + nSystemID + ",'" + AVDetails_Data.getValue() + "'),");
            }
            if (strSQL.length() > 0) {
                CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                strSQL = chSQL.toString();
                strSQL = strSQL.replace("\n", "");
                strSQL = strSQL.replace("\r", "");
                strSQL = strSQL.replace("\\", "\\\\");
                Stmt.executeUpdate(strSQL);
            }
            // For AVID 2 the scan flag arrives as a number: "3" becomes "true" and "2" becomes
            // "false"; other values pass through unchanged.
            if (avid == 2 && accessEnable.equalsIgnoreCase("3")) {
                accessEnable = "true";
            }
            if (avid == 2 && accessEnable.equalsIgnoreCase("2")) {
                accessEnable = "false";
            }
            // The master row is always removed, but a new one is written only when the lookup
            // found a product, so unknown keys leave no master row.
            Stmt.execute("Delete from antivirusdatamaster where SiteID=" + DBConnection.nSiteID + " and SystemID=" + nSystemID);
            if (avid > 0) {
                strSQL = "insert into antivirusdatamaster (SiteID, SystemID, AVID, ScanEnabled, ProductUptoDate,Version,ProductName) values (" + DBConnection.nSiteID + "," + nSystemID + "," + avid + ",'" + accessEnable + "','" + productUptoDate + "','" + version + "','" + productname + "')";
                Stmt.executeUpdate(strSQL);
            }

            //Antivirus Services           
            AntivirusService AVService_Data;
            ArrayList<AntivirusService> AVService = Antivirus_Data.getVecAVServices();
            strSQL = "";
            // Services are rebuilt from scratch: the delete below runs even when the list is
            // empty, so an empty list clears the system's services.
            for (int i = 0; i < AVService.size(); i++) {
                if (i == 0) {
                    strSQL = "Insert into antivirusservices (SiteID, SystemID, ServiceName, Status, Caption) values ";
                }

                AVService_Data = AVService.get(i);
                strSQL = strSQL.concat("(" + DBConnection.nSiteID + ", " + nSystemID + ",'" + AVService_Data.getStrServiceName() + "', '" + AVService_Data.getStrServiceStatus() + "', '" + AVService_Data.getStrServiceCaption() + "'),");
            }
            Stmt.execute("Delete from antivirusservices where SiteID=" + DBConnection.nSiteID + " and SystemID=" + nSystemID);

            if (strSQL.length() > 0) {
                CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                strSQL = chSQL.toString();
                strSQL = strSQL.replace("\\", "\\\\");
                Discovery.logger.trace(strSQL);
                Stmt.execute(strSQL);
            }

            //Antivirus Events
            AntivirusEvent AVEvent_Data;
            ArrayList<AntivirusEvent> AVEvent = Antivirus_Data.getVecAVEvents();
            String message = "";
            if (AVEvent != null) {
                strSQL = "";
                for (int i = 0; i < AVEvent.size(); i++) {
                    if (i == 0) {
                        strSQL = "Insert into antivirusevent (SiteID, SystemID, Category, EventCode, RecordNumber, Message, SourceName, TimeWritten, Type, CollectionTime) values ";
                    }
                    AVEvent_Data = AVEvent.get(i);
                    message = AVEvent_Data.getStrMessage();
                    // Double quotes in the message become two spaces because the message itself is
                    // wrapped in double quotes in the statement.
                    message = message.replaceAll("\"", "  ");
                    strSQL = strSQL.concat("(" + DBConnection.nSiteID + ", " + nSystemID + ", " + AVEvent_Data.getnCategory() + ", " + AVEvent_Data.getlEventCode() + ", " + AVEvent_Data.getlRecordNumber() + ", \"" + message + "\", '" + AVEvent_Data.getStrSourceName() + "', '" + AVEvent_Data.getStrTimeWritten() + "', '" + AVEvent_Data.getStrType() + "',now()),");
                }
                if (strSQL.length() > 0) {
                    CharSequence chSQL = strSQL.subSequence(0, strSQL.length() - 1);
                    strSQL = chSQL.toString();
                    strSQL = strSQL.replace("\n", "");
                    strSQL = strSQL.replace("\r", "");
                    strSQL = strSQL.replace("\\", "\\\\");
                    Discovery.logger.trace(strSQL);
                    Stmt.execute(strSQL);
                }
            }

            // Empties the list returned by getVecAVDetails once its rows are stored.
            AVDetails.clear();
        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /**
     * @param conn = database connection
     * @param ChangeLogWrapperObject = ChangelogInfo object
     * @throws SQLException
     */
    public void CalculateChangeLogs(Connection conn, ChangeLogWrapper ChangeLogWrapperObject) throws SQLException {

        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            int nChangelogID = -1;
            int nChangeLogStatus = 0;
            int nObjectnum = 0;

            // Writes one Changelog header row per entry in the wrapper's list, then one detail row
            // per parameter of that entry.
            while (ChangeLogWrapperObject.getChangeLogList().size() != nObjectnum) {
                // RETURN_GENERATED_KEYS lets the header's generated ID be read back and used as
                // ChangelogId in the detail rows.
                pStmt = conn.prepareStatement("Insert into Changelog( SiteID,SystemID,TableID,Alerttype,TimePeriod) values(?,?,?,?,now());", Statement.RETURN_GENERATED_KEYS);
                pStmt.setInt(1, DBConnection.nSiteID);
                pStmt.setInt(2, ChangeLogWrapperObject.getnSystemID());
                pStmt.setInt(3, ChangeLogWrapperObject.getnTableID());
                pStmt.setInt(4, (ChangeLogWrapperObject.getChangeLogList().get(nObjectnum)).getnChangeType());
                pStmt.addBatch();
                pStmt.execute();

                // nChangelogID carries the generated key from the header insert into the detail
                // inserts that follow.
                rs = pStmt.getGeneratedKeys();
                if (rs.next()) {
                    nChangelogID = rs.getInt(1);
                }
                rs.close();

                pStmt.close();
                pStmt = null;

                if (nChangelogID >= 0) {
                    pStmt = conn.prepareStatement("Insert into Changelog_details(SiteId,ChangelogId,ParamName,ParamValue,ChangeLogStatus) values (?,?,?,?,?);");
                    // getParameter() and getValues() are read in parallel by index, so both lists
                    // must have the same length.
                    for (int j = 0; j < ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getParameter().size(); j++) {
                        pStmt.setInt(1, DBConnection.nSiteID);
                        pStmt.setInt(2, nChangelogID);
                        pStmt.setString(3, ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getParameter().get(j));
                        pStmt.setString(4, ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getValues().get(j));
                        // Only the last parameter of each entry gets ChangeLogStatus 1; for three
                        // parameters the statuses are 0, 0, 1.
                        if (j == ChangeLogWrapperObject.getChangeLogList().get(nObjectnum).getValues().size() - 1) {
                            nChangeLogStatus = 1;
                        } else {
                            nChangeLogStatus = 0;
                        }
                        pStmt.setInt(5, nChangeLogStatus);
                        pStmt.addBatch();
                        pStmt.execute();
                    }
                    pStmt.close();
                    pStmt = null;
                    nObjectnum++;
                }
            }
        } finally {
            DBConnection.closeAll(null, rs, pStmt);
        }
    }

    /**
     * @param nSystemID = system ID
     * @param SwTagInfo = SwidTagInfo object
     * @param conn = database connection
     * @throws SQLException
     */
    public void InsertSwTag(int nSystemID, ArrayList<SwIdTagInfo> SwTagInfo, Connection conn) throws SQLException {
        Statement stmt = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            // An empty list returns before the delete, so the system's existing Swid_Usage rows
            // remain.
            if (SwTagInfo.size() > 0) {
                StringBuilder query;
                stmt = conn.createStatement();
                stmt.execute("delete from Swid_Usage where SiteID = " + DBConnection.nSiteID + " and SystemID =" + nSystemID);

                for (int nLoopCount = 0; nLoopCount < SwTagInfo.size(); nLoopCount++) {
                    int nSwidCode = 0;
                    // Looks up the tag by SoftwareID alone; a match reuses its swid_code,
                    // otherwise a new Swid_Master row is created.
                    pStmt = conn.prepareStatement("select swid_code from Swid_Master where SoftwareID = ?");
                    pStmt.setString(1, String.valueOf(SwTagInfo.get(nLoopCount).getStrSoftwareID()));
                    rs = pStmt.executeQuery();
                    if (rs.next()) {
                        nSwidCode = rs.getInt("swid_code");
                        rs.close();
                    } else {
                        rs.close();
                        pStmt.close();
                        // The site ID is spliced in and the ten tag fields are bound as
                        // placeholders; RETURN_GENERATED_KEYS supplies the new swid_code.
                        query = new StringBuilder("insert into Swid_Master (SiteID,  ProductTitle, ProductVersion, Entitlement, SoftwareCreatorName, SoftwareID, SoftwareLicensorName, SoftwareLicensorRegID, TagCreatorName, TagCreatorRegID, ComponentID) values (");
                        query.append(DBConnection.nSiteID).append(",?,?,?,?,?,?,?,?,?,?);");

                        String strQuery = query.toString();

                        pStmt = conn.prepareStatement(strQuery, Statement.RETURN_GENERATED_KEYS);
                        int nParam = 1;
                        // Values follow the column order of the insert; each is bound as a string,
                        // so the entitlement value and any null field go in as their
                        // String.valueOf text.
                        for (Object objValue : new Object[] {SwTagInfo.get(nLoopCount).getStrProductTitle(), SwTagInfo.get(nLoopCount).getStrProductVersion(),
                                SwTagInfo.get(nLoopCount).getnEntitlementRequired(), SwTagInfo.get(nLoopCount).getStrSoftwareCreatorName(), SwTagInfo.get(nLoopCount).getStrSoftwareID(),
                                SwTagInfo.get(nLoopCount).getStrSoftwareLicensorName(), SwTagInfo.get(nLoopCount).getStrSoftwareLicensorRegid(), SwTagInfo.get(nLoopCount).getStrTagCreatorName(),
                                SwTagInfo.get(nLoopCount).getStrTagCreatorRegid(), SwTagInfo.get(nLoopCount).getStrComponentUniqueID()}) {
                            pStmt.setString(nParam++, String.valueOf(objValue));
                        }
                        pStmt.executeUpdate();
                        rs = pStmt.getGeneratedKeys();
                        if (rs.next()) {
                            nSwidCode = rs.getInt(1);
                        }
                        rs.close();
                    }
                    pStmt.close();

                    // Component links and usage rows are written only when a swid_code was found
                    // or generated.
                    if (nSwidCode > 0) {
                        StringBuilder strComplex = new StringBuilder();
                        List<String> listValues = new ArrayList<>();
                        // Complex-of links are stored with flag 0 and component-of links with flag
                        // 1, both in one statement with one placeholder per link.
                        if (SwTagInfo.get(nLoopCount).getArrayListComplexOf() != null) {
                            for (int nLoopComCount = 0; nLoopComCount < SwTagInfo.get(nLoopCount).getArrayListComplexOf().size(); nLoopComCount++) {
                                strComplex.append("(").append(DBConnection.nSiteID).append(",").append(nSwidCode).append(",?,0),");
                                listValues.add(String.valueOf(SwTagInfo.get(nLoopCount).getArrayListComplexOf().get(nLoopComCount)));

                            }
                        }
                        if (SwTagInfo.get(nLoopCount).getArrayListComponentOf() != null) {
                            for (int nLoopComCount = 0; nLoopComCount < SwTagInfo.get(nLoopCount).getArrayListComponentOf().size(); nLoopComCount++) {
                                strComplex.append("(").append(DBConnection.nSiteID).append(",").append(nSwidCode).append(",?,1),");
                                listValues.add(String.valueOf(SwTagInfo.get(nLoopCount).getArrayListComponentOf().get(nLoopComCount)));
                            }
                        }
                        if (strComplex.length() > 0) {
                            strComplex.deleteCharAt(strComplex.length() - 1);
                            strComplex.insert(0, "Insert into Swid_Component_Details (SiteID, Swid_Code, ComponentOrComplexID,ComponentOrComplex) values ");
                            // Existing links with the same key are updated instead of raising a
                            // duplicate-key error.
                            strComplex.insert(strComplex.length(), "ON DUPLICATE KEY UPDATE ComponentOrComplexID = values(ComponentOrComplexID), ComponentOrComplex = values (ComponentOrComplex), TimePeriod=values(TimePeriod)");
                            executeWithParameters(conn, strComplex.toString(), listValues);
                        }
                        strComplex.delete(0, strComplex.length());
                        listValues.clear();

                        // Each license linkage adds one Swid_Usage row with three placeholders for
                        // activation status, channel type and customer type, bound in that order.
                        ArrayList<LicenseLinkage> arrayLinkage = SwTagInfo.get(nLoopCount).getArrayListLicenseLinkage();
                        if (arrayLinkage != null) {
                            for (int nLoopUsageCount = 0; nLoopUsageCount < arrayLinkage.size(); nLoopUsageCount++) {
                                if (nLoopUsageCount > 0) {
                                    strComplex.append(",");
                                }
                                strComplex.append("(").append(DBConnection.nSiteID).append(",").append(nSystemID).append(",")
                                        .append(nSwidCode).append(",?,?,?)");
                                Collections.addAll(listValues, String.valueOf(arrayLinkage.get(nLoopUsageCount).getStrActivationStatus()),
                                        String.valueOf(arrayLinkage.get(nLoopUsageCount).getStrChannelType()), String.valueOf(arrayLinkage.get(nLoopUsageCount).getStrCustomerType()));
                            }
                            strComplex.insert(0, "insert into Swid_Usage (SiteID, SystemID, Swid_Code, ActivationStatus, ChannelType, CustomerType) values ");
                            executeWithParameters(conn, strComplex.toString(), listValues);
                        }
                    }
                }
            }
        } finally {
            DBConnection.closeAll(null, rs, stmt);
            DBConnection.closeStatement(pStmt);
        }
    }

    /**
     * @param Vnc - VNC server settings of the system
     * @param conn - database connection
     * @throws SQLException
     */
    public void UpdateServerSettingsVNC(VncServerSettings Vnc, Connection conn) throws SQLException {
        ResultSet rs = null;
        Statement Stmt = null;
        String strSQL = "";
        try {
            Stmt = conn.createStatement();
            // count(*) always returns exactly one row, and its value decides between updating the
            // system's VNC row and inserting a new one.
            rs = Stmt.executeQuery("Select count(*) as OutputValue from imsagentvncinfo  where SiteID = " + DBConnection.nSiteID + " and SystemID = " + Vnc.getnSystemid());

            if (rs.next()) {
                StringBuilder queryBuilder = new StringBuilder();
                // On update, VncSettingStatus becomes 1 only when getnStaus() is 1; any other
                // status keeps the stored value. The insert path does not set this column.
                if (rs.getInt("OutputValue") > 0) {
                    queryBuilder.append("update imsagentvncinfo set LocalInputsDisable=").append(Vnc.getnDisableLocalInput())
                            .append(",CustomMessage='").append(Vnc.getStrCustomMessageVnc()).append("',EnableUserAcceptance=")
                            .append(Vnc.getnEnableUserAcceptance()).append(",Timeout=").append(Vnc.getnTimeoutVnc())
                            .append(",DefaultAction=").append(Vnc.getnDefaultActionVnc()).append(", Description='")
                            .append(Vnc.getStrDescription()).append("', VncSettingStatus = if(").append(Vnc.getnStaus())
                            .append(" =1, 1, VncSettingStatus) where systemid=").append(Vnc.getnSystemid())
                            .append(" and siteid=").append(DBConnection.nSiteID);
                    strSQL = queryBuilder.toString();
                } else {
                    // Inserts the settings for a system that has no VNC row yet, with the text
                    // fields placed inside single quotes.
                    queryBuilder.append("insert into imsagentvncinfo(SiteID, SystemID, LocalInputsDisable, CustomMessage, EnableUserAcceptance, Timeout, DefaultAction, Description) values (").append(DBConnection.nSiteID).append(",").append(Vnc.getnSystemid()).append(",").append(Vnc.getnDisableLocalInput()).append(",'").append(Vnc.getStrCustomMessageVnc()).append("',").append(Vnc.getnEnableUserAcceptance()).append(",").append(Vnc.getnTimeoutVnc()).append(",").append(Vnc.getnDefaultActionVnc()).append(",'").append(Vnc.getStrDescription()).append("')");
                    strSQL = queryBuilder.toString();
                }
                rs.close();
                Stmt.execute(strSQL);

            } else {
                rs.close();
            }

        } finally {
            DBConnection.closeAll(null, rs, Stmt);
        }
    }

    /**
     * Binds each string to placeholders 1, 2, 3 and so on in list order, so the list must hold
     * exactly one value per placeholder; the statement is closed by try-with-resources even if
     * execution fails.
     */
    private static void executeWithParameters(Connection conn, String strSQL, List<String> listValues) throws SQLException {
        try (PreparedStatement pst = conn.prepareStatement(strSQL)) {
            for (int nIndex = 0; nIndex < listValues.size(); nIndex++) {
                pst.setString(nIndex + 1, listValues.get(nIndex));
            }
            pst.execute();
        }
    }

    /**
     * Removes at most one quote character, single or double, from each end: "'abc'" gives abc and
     * "\"x'" gives x. Any exception, such as from empty or null input, is logged and the value as
     * trimmed so far is returned.
     */
    public static String TrimQuote(String value) {
        String strValue = value;
        try {
            if (strValue.charAt(0) == '\'' || strValue.charAt(0) == '"') {
                strValue = strValue.substring(1, strValue.length());
            }
            if (strValue.charAt(strValue.length() - 1) == '\'' || strValue.charAt(strValue.length() - 1) == '"') {
                strValue = strValue.substring(0, strValue.length() - 1);
            }
        } catch (Exception e) {
            Discovery.logger.error("Exception in TrimQuote: Value: " + value + " Exception:" + e.getMessage(), e);
        }
        return strValue;
    }
}
