/*
 * Turns the text of a storage array or storage subsystem "show profile" response into typed
 * records for the controllers, disks, volume groups, volumes, LUN mappings, hosts and enclosures,
 * with capacity totals. The parse method must run first. It picks the response type, lets
 * SmCliParser split the text into sections kept as strings, and cuts the mapping section into its
 * volume-to-LUN, host group and host parts. parseAllInfo then turns each section string into
 * arrays of the non-static inner classes, which read the shared smCliParser and
 * showProfileRespType and write volIdToGrpMap. Static helpers cut names around markers, convert
 * capacity units to GB and format WWNs. Failures are logged and come back as false or null, not as
 * exceptions.
 */
package com.brilador.sims.util.smcli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class SMCliInfo {
 /**
  * Created by parse and reused by every inner parse method and by parseAllInfo, so calling those
  * before parse dereferences null.
  */
 public SmCliParser smCliParser = null;

 /**
  * Response type codes from SMCliUtil.getProfileRespType. RaidInfo, PortInfo, parseAllInfo,
  * getAllVolumeLunMaps and getAllHostGroups branch on them, and any value they do not test,
  * including -1, takes their else branch.
  */
 public static final int UNKNOWN_SHOW_PROFILE_RESP = -1;
 public static final int SHOW_STORAGEARRAY_PROFILE_RESP = 0;
 public static final int SHOW_STORAGESUBSYSTEM_PROFILE_RESP = 1;
 public static final int SHOW_STORAGEARRAY_PROFILE_DELLMDSERIES_RESP = 2;

 /**
  * Holds the subsystem type only until parse overwrites it with the detected type. Inner classes
  * read the current value at their own parse time.
  */
 public int showProfileRespType = SHOW_STORAGESUBSYSTEM_PROFILE_RESP;

 /**
  * Section texts set by parse from the parser's sections. The volume-LUN, host group and host
  * strings are filled only by parseMapppingAndHostGrpInfo and stay null when it finds no split
  * point.
  */
 public String raidInformationString = null;
 public String controllerInformationString = null;
 public String volumeGroupInformationString = null;
 public String volumeInformationString = null;
 public String diskDriveInformationString = null;
 public String enclosureInformationString = null;
 public String mappingInformationString = null;
 public String volLunMapInformationString = null;
 public String hostGroupInformationString = null;
 public String hostInformationString = null;
 public String unparsedInformationString = null;

 /**
  * Results filled by parseAllInfo. Each array is null when no entry parsed, except hostArr, which
  * is a zero-length array when the host text is null or empty.
  */
 public RaidInfo raidInfo = null;
 public ControllerInfo[] ctrInfoArr = null;
 public DiskDriveInfo[] diskArr = null;
 public VolumeGroupInfo[] volumeGroupArr = null;
 public VolumeInfo[] volumeArr = null;
 public VolumeLunMapInfo[] volumeLunMapArr = null;
 public HostGroupInfo[] hostGroupArr = null;
 public HostInfo[] hostArr = null;
 public TrayEnclosureInfo[] trayEncInfoArr = null;
 /**
  * Maps a volume group id to its VolumeGroupInfo. Each successful VolumeGroupInfo.parse adds to
  * it, and a later group with the same id replaces the earlier one.
  */
 public Properties volIdToGrpMap = new Properties();

 /**
  * Pass one of the two-step parse: detects the response type, runs the section parser over the
  * whole text and stores each section as a string. Returns true only if every step ran without
  * throwing. The per-record parsing is left to parseAllInfo.
  */
 public boolean parse(String profileInfo) {
  CLIDataCollector.logger.trace("infoString =" + profileInfo);
  boolean parsed = false;
  try {
   // The type must be known before the parser's primary search pattern is chosen from it on the
   // next lines.
   showProfileRespType = SMCliUtil.getProfileRespType(profileInfo);
   smCliParser = new SmCliParser();
   smCliParser.setPrimarySearchPatternFromRespType(showProfileRespType);
   BufferedReader reader = new BufferedReader(new StringReader(profileInfo));
   smCliParser.setReader(reader);
   smCliParser.parse();
   smCliParser.debug();

   // Each parser section is turned into its string here, because parseAllInfo and the inner
   // classes work only on these strings.
   raidInformationString = smCliParser.raidInformation.toString();
   controllerInformationString = smCliParser.controllerInformation
     .toString();
   volumeGroupInformationString = smCliParser.volumeGroupInformation
     .toString();
   volumeInformationString = smCliParser.volumeInformation.toString();
   volumeGroupInformationString = smCliParser.volumeGroupInformation
     .toString();
   diskDriveInformationString = smCliParser.diskDriveInformation
     .toString();
   enclosureInformationString = smCliParser.enclosureInformation
     .toString();
   mappingInformationString = smCliParser.mappingInformation.toString();
   unparsedInformationString = smCliParser.unparsedInformation
     .toString();
   // Must follow the assignment of mappingInformationString, since it splits that text into the
   // volume-LUN, host group and host strings logged below.
   parseMapppingAndHostGrpInfo(mappingInformationString);
   CLIDataCollector.logger.trace("VolumeLunMapInformationString : \n"
     + volLunMapInformationString + "\n\n");
   CLIDataCollector.logger.trace("HostGroupInformationString : \n"
     + hostGroupInformationString + "\n\n");
   CLIDataCollector.logger.trace("HostInformationString : \n"
     + hostInformationString + "\n\n");
   parsed = true;
  } catch (Exception e) {
   CLIDataCollector.logger.error("SmCli show storage subsystem/array profile FAILED !!"
     + e.getMessage());
   CLIDataCollector.PrintStacktrace(e);
  }
  return parsed;
 }

 /**
  * Pass two: builds every record array from the section strings kept by parse, then works out raw,
  * configured, used and free capacity on raidInfo. Returns false if the RAID header fails to
  * parse, or if an exception is thrown before status is set. Exceptions after that point are
  * logged and leave status true, with the later arrays possibly still null.
  */
 public boolean parseAllInfo() {
  boolean status = false;
  raidInfo = new RaidInfo();
  // RaidInfo.parse uses smCliParser and showProfileRespType, so parse must have succeeded on this
  // instance first.
  if (raidInfo.parse(raidInformationString)) {
   try {
    CLIDataCollector.logger.trace(" raidInfo  = " + raidInfo);
    // The loop reads ctrInfoArr.length, so a null result throws here and is caught with status
    // still false.
    ctrInfoArr = getAllControllers(controllerInformationString);
    for (int i = 0; i < ctrInfoArr.length; i++) {
     CLIDataCollector.logger.trace("Controller # " + i + " : "
       + ctrInfoArr[i]);
    }
    // A parsed raidInfo is enough to report success
    status = true;
    // Disk totals: raidCapacity adds raw GB, configCapacity adds usable GB, and usedCapacity adds
    // usable GB only for disks in a used mode. Example: disk A usable 500 with mode Assigned and
    // disk B usable 500 with mode Unassigned give config 1000 and used 500.
    diskArr = getAllDiskDrives(diskDriveInformationString);
    if (diskArr != null) {
     for (int i = 0; i < diskArr.length; i++) {
      raidInfo.raidCapacity += diskArr[i].diskCapacity;
      // Initially configCapacity is the sum of the usable
      // disk capacities
      raidInfo.configCapacity += diskArr[i].actualCapacity;
      // Used Capacity is capacity of disks that are
      // not unassigned
      if ((diskArr[i].mode != null)
        && (!diskArr[i].mode.trim().equals(""))
        && (!diskArr[i].mode.toLowerCase().equals(
        "unassigned"))) {
       raidInfo.usedCapacity += diskArr[i].actualCapacity;
      }
      CLIDataCollector.logger.trace("Disk Drive # " + i
        + " : " + diskArr[i]);
     }
    }
    // We Currently Do not Care abt the Status / Slot
    // information of the Volume Group
    volumeGroupArr = getAllVolumeGroups(volumeGroupInformationString);
    // Update Storage Capacity Info
    if (volumeGroupArr != null) {
     // If the first group has a non-zero confCap, the disk totals are reset and only the groups
     // with non-zero confCap are summed. If the first group's confCap is 0, the loop stops and the
     // disk totals stand. A later group with confCap 0 is skipped without ending the loop.
     for (int i = 0; i < volumeGroupArr.length; i++) {
      if (volumeGroupArr[i].confCap != 0) {
       if (i == 0) {
        // Volume group totals replace the disk based totals
        raidInfo.configCapacity = 0;
        raidInfo.usedCapacity = 0;
        raidInfo.freeCapacity = 0;
       }
       raidInfo.configCapacity += volumeGroupArr[i].confCap;
       raidInfo.usedCapacity += volumeGroupArr[i].usedCap;
       raidInfo.freeCapacity += volumeGroupArr[i].freeCap;
      } else if (i == 0) {
       // No need to do further calculation
       break;
      }
      CLIDataCollector.logger
        .trace("configCapacity :: "
          + raidInfo.configCapacity
          + " usedCapacity :: "
          + raidInfo.usedCapacity
          + " freeCapacity :: "
          + raidInfo.freeCapacity);
     }
    }
    volumeArr = getAllVolumes(volumeInformationString);
    // Free Capacity = Total Configuration capacity - Used Capacity
    // NOT : Total Raid Capacity - Used Capacity
    // This is the same to what is shown in the Summary Page.
    raidInfo.freeCapacity = raidInfo.configCapacity
      - raidInfo.usedCapacity;
    CLIDataCollector.logger
      .info("raidInfo.freeCapacity (free capacity shown in summary page) "
        + raidInfo.freeCapacity);
    // Uses the volume-LUN string cut out by parseMapppingAndHostGrpInfo during parse.
    volumeLunMapArr = getAllVolumeLunMaps(volLunMapInformationString);
    if (volumeLunMapArr != null) {
     for (int i = 0; i < volumeLunMapArr.length; i++) {
      CLIDataCollector.logger.trace("VolumeLunMap  # " + i
        + " : " + volumeLunMapArr[i]);
     }
    }
    hostGroupArr = getAllHostGroups(hostGroupInformationString);
    if (hostGroupArr != null) {
     for (int i = 0; i < hostGroupArr.length; i++) {
      CLIDataCollector.logger.trace("HostGroup  # " + i + " : "
        + hostGroupArr[i]);
     }
    }

    // hostInformationString is null when the mapping split found no host entry.
    // getAllIndividualHosts then returns an empty array rather than null.
    hostArr = getAllIndividualHosts(hostInformationString);

    if (hostArr != null) {
     for (int i = 0; i < hostArr.length; i++) {
      CLIDataCollector.logger.trace("HostInfo  # " + i + " : "
        + hostArr[i]);
     }
    }

    // The component label lists depend on the format. Response type 0 uses the first set. Any
    // other type uses the second set when the enclosure text contains "Detected", and the third
    // set otherwise.
    if (showProfileRespType == SHOW_STORAGEARRAY_PROFILE_RESP) {
     trayEncInfoArr = smCliParser.getTrayEnclosureInfos(
       enclosureInformationString,
       "Overall Component Information", new String[] {
       "Fan", "Battery", "Power Supply",
       "Temperature", "Host mini-hub",
       "Drive mini-hub", "ESM card" },
       new String[] { "SFP", "GBIC" }, new String[] {
       "Fan", "Battery", "Temperature" });
    } else if (enclosureInformationString.contains("Detected")) {
     // Parse for New Version
     trayEncInfoArr = smCliParser.getTrayEnclosureInfos(
       enclosureInformationString,
       "Overall Component Information", new String[] {
       "Interconnect-battery canister status",
       "Right Power-fan canister status",
       "Left Power-fan canister status", "SFP status",
       "Fan Status", "ESM card status",
       "Temperature sensor status", "Power supply status" },
       new String[] { "Battery status",
        "Interconnect status" }, new String[] {});
    } else {
     // Parse For Old Version FW
     trayEncInfoArr = smCliParser.getTrayEnclosureInfos(
       enclosureInformationString,
       "Overall Component Information", new String[] {
       "Fan", "Battery", "Power Supply", "Temperature",
       "Host mini-hub", "Drive mini-hub", "ESM card",
       "GBIC" }, new String[] { "SFP" }, new String[] {
       "Fan", "Battery", "Temperature" });

    }

    if (trayEncInfoArr != null) {
     for (int i = 0; i < trayEncInfoArr.length; i++) {
      CLIDataCollector.logger.trace("TrayEncInfo  # " + i
        + " : " + trayEncInfoArr[i]);
     }
    }
   } catch (Exception e) {
    CLIDataCollector.logger
      .error(" Error In parse All Info :  Exception : "
        + e.getMessage());
    CLIDataCollector.PrintStacktrace(e);
   }
  } else {
   CLIDataCollector.logger.error(" Unable to parse Raid Info");
   status = false;
  }
  return status;
 }

 /**
  * Header facts and capacity totals for the whole storage system. The capacities are filled in by
  * parseAllInfo, not by parse.
  */
 public class RaidInfo {
  // 0 Ascii Name of the Storage System
  public String name = null;
  // 1 Number of controllers
  public String noOfControllers = null;
  // 2 Number of disks
  public String noOfDrives = null;
  // 3 Firmware Version ( e.g. "07.35.22.00")
  public String fwVersion = null;
  // 4 WorldWideName of Storage system as lower case, space separated
  // byte pairs
  public String wwn = null;
  // 5 Storage Subsystem Name
  public String SubSysName = null;
  // 6 World Wide Identifier
  public String SubSysWWI = null;
  // 7 NVSRAM Version
  public String NVSRAMVer = null;
  // 8 AMW RAM Version
  public String AMWRAMVer = null;
  // disk capacity details
  public double raidCapacity = 0.0;
  /**
   * GB totals that parseAllInfo builds first from the disks and then may replace with volume group
   * sums. freeCapacity is finally set to configCapacity minus usedCapacity.
   */
  public double configCapacity = 0.0;
  public double usedCapacity = 0.0;
  public double freeCapacity = 0.0;

  @Override
  public String toString() {
   return "{name : " + name + " noOfControllers : " + noOfControllers
     + " noOfDrives : " + noOfDrives + " fwVersion : " + fwVersion
     + " wwn : " + wwn + "}";
  }

  /**
   * Reads the name, controller count, drive count, firmware version and WWN from the header text.
   * Returns false if no name or fallback WWN is found. The name label depends on the response type
   * and is built into the first key row.
   */
  public boolean parse(String infoString) {
   CLIDataCollector.logger.trace("infoString =" + infoString);
   boolean parsed = false;
   try {
    String raidNamePrefix = null;
    // Type 1 uses the subsystem header. Types 0 and 2, and any unknown type, use the array header.
    if (showProfileRespType == SHOW_STORAGEARRAY_PROFILE_RESP) {
     raidNamePrefix = "PROFILE FOR STORAGE ARRAY";
    } else if (showProfileRespType == SHOW_STORAGESUBSYSTEM_PROFILE_RESP) {
     raidNamePrefix = "PROFILE FOR STORAGE SUBSYSTEM";
    } else {
     raidNamePrefix = "PROFILE FOR STORAGE ARRAY";
    }
    // Set Parse Keys and Parse
    String[][] parseKeys = new String[][] { { raidNamePrefix },
      { "Number of controllers",
        "Number of RAID controller modules" },
      { "Number of drives", "Number of physical disks" },
      { "Firmware version" },
      { "Storage Subsystem worldwide name (ID)",
        "Storage Subsystem world-wide identifier (ID)",
        "Storage array world-wide identifier (ID)" } };
    Properties props = smCliParser.getPropsForKeyArrays(infoString,
      parseKeys, ":");
    if (props != null) {
     // getRaidName keeps the text before "(" with spaces turned to underscores. If that is empty,
     // the subsystem WWN stands in as the name.
     name = getRaidName(props.getProperty(raidNamePrefix));
     if (name == null || name.trim().equals("")) {
      // In Some cases where we donot get storage
      // subsystem name
      name = props
        .getProperty("Storage Subsystem worldwide name (ID)");
     }
     // A value of NotAvailable is treated as absent, so the header counts as unparsed.
     if (name == null || name.equals("NotAvailable")) {
      return parsed;
     }
     noOfControllers = props.getProperty("Number of controllers");
     noOfDrives = props.getProperty("Number of drives");
     fwVersion = props.getProperty("Firmware version");
     // The same WWN value as above, normalised to lower-case space-separated byte pairs by
     // getFormattedWwnString.
     wwn = getFormattedWwnString(props
       .getProperty("Storage Subsystem worldwide name (ID)"));
     parsed = true;
    }
   } catch (Exception e) {
    CLIDataCollector.logger.error(" Error In parse Raid Info : "
      + infoString + " Exception : " + e.getMessage());
   }
   return parsed;
  }
 }

 /**
  * One controller block: identity, host interface, addresses and versions, plus the PortInfo
  * records cut from its host interface sections.
  */
 public class ControllerInfo {
  // Controller-specific fields
  // 0 Identifier or slot/tray information of the physical card (A or B,
  // 1 or 2, 1 or 0)
  public String name = null;
  // 1 Ascii string describing the host interface (e.g. "Fibre (4 Gb/sec)
  public String interfaceType = null;
  public String ipAddress = null;
  /**
   * Raw list returned by getListPropsForKeys for the "IP address" label, set only when it is
   * non-empty.
   */
  public ArrayList ipAddressList = null;
  public String bwVersion = null;
  // status information (e.g. Optimal, Failed, ...)
  public String status = null;
  public String model = null;
  public String serialNumber = null;
  public String manuf = null;
  public String wwn = null;
  /**
   * The default description. parse replaces it when the manufacturer matches one vendor name,
   * ignoring case.
   */
  public String prodDesc = "LSI Storage Array";
  public PortInfo[] portArr = null;

  /**
   * Rows of alternative labels per field, read with no separator argument. The values are read
   * back under the first label of a row.
   */
  String[][] parseKeys = new String[][] {
    { "Controller in", "RAID Controller Module in" },
    { "Host interface:" }, { "IP address:" },
    { "Bootware version:" }, { "Status:" },
    { "Product ID:" }, { "Serial number:" },
    { "Vendor:", "Manufacturer:" },
    { "World-wide node name:", "World-wide node identifier:" } };

  @Override
  public String toString() {
   String printStr = "{name : " + name + " ipAddress : " + ipAddress
     + " bwVersion : " + bwVersion + " status : " + status
     + " model : " + model + " serialNumber : " + serialNumber
     + " manuf : " + manuf + " wwn : " + wwn
     + " Ip Address List : " + ipAddressList + "\n";
   // Ports are appended one per line after the header text, only when at least one port parsed.
   if (portArr != null && portArr.length > 0) {
    printStr = printStr + "PORT LIST = \n" + "}";
    for (int i = 0; i < portArr.length; i++) {
     printStr = printStr + portArr[i].toString() + "\n";
    }
   }
   return printStr;
  }

  /**
   * Returns true only when a controller name was found. The IP address list and the ports are
   * parsed even when the name is missing, so a rejected block can still have partly filled fields.
   */
  public boolean parse(String infoString) {
   CLIDataCollector.logger.trace("infoString =" + infoString);
   boolean parsed = false;
   try {
    Properties props = smCliParser.getPropsForKeyArrays(infoString,
      parseKeys, null);
    if (props != null) {
     // getContrName keeps the text after "Slot", so for example "Tray 85, Slot A" gives "A".
     name = getContrName(props.getProperty("Controller in"));
     if (name != null &&
       !name
         .equals("NotAvailable")) {
      interfaceType = props
        .getProperty("Host interface:");
      ipAddress = props.getProperty("IP address:");
      bwVersion = props.getProperty("Bootware version:");
      status = props.getProperty("Status:");
      model = props.getProperty("Product ID:");
      serialNumber = props
        .getProperty("Serial number:");
      // parseKeys[7][0] is "Vendor:", so a value found under "Manufacturer:" is also read back
      // through this label.
      manuf = props
        .getProperty(parseKeys[7][0]);
      wwn = getFormattedWwnString(props.getProperty("World-wide node name:"));

      if (manuf.equalsIgnoreCase("DELL"))
       prodDesc = "Dell PowerVault Storage Array";
      parsed = true;
     }

    }

    // A separate lookup that collects every "IP address" value of the block into a list, unlike
    // the single ipAddress above.
    Properties tmpIpProps = smCliParser.getListPropsForKeys(infoString,
      new String[] { "IP address" }, new String[] { ":" });
    if (tmpIpProps != null) {
     ArrayList ipList = (ArrayList) tmpIpProps.get("IP address");
     if (ipList != null && ipList.size() > 0) {
      this.ipAddressList = ipList;
      CLIDataCollector.logger.trace("IPAddress List : "
        + this.ipAddressList);
     }
    }

    // Parse Port Info
    int pIdx = infoString.indexOf("Host interface:");
    // Ports are looked for only from the first "Host interface:" to the end of the controller
    // block.
    if (pIdx != -1) {
     ArrayList portList = new ArrayList();
     String portInfoString = infoString.substring(pIdx,
       infoString.length());
     CLIDataCollector.logger.trace("Port Info String : "
       + portInfoString);
     // The text is split before each "Host interface", without the colon. The trailing null slots
     // that getInfoStrings can return reach PortInfo.parse, which then does not add a port.
     String[] portDetails = getInfoStrings(portInfoString,
       "Host interface");
     for (int i = 0; i < portDetails.length; i++) {
      PortInfo portInfo = new PortInfo();
      boolean pStatus = portInfo.parse(portDetails[i]);
      if (pStatus) {
       portList.add(portInfo);
      }

     }
     if (portList.size() > 0) {
      this.portArr = new PortInfo[portList.size()];
      for (int i = 0; i < portList.size(); i++) {
       this.portArr[i] = (PortInfo) portList.get(i);
      }
     }
    }

   } catch (Exception e) {
    CLIDataCollector.logger.error(" Error In parse Controller Info : "
      + infoString + " Exception : " + e.getMessage());
   }
   // The result depends only on the name check above, not on the IP or port parsing.
   return parsed;
  }

  /**
   * One host interface of a controller, parsed from the text between two "Host interface" labels.
   */
  public class PortInfo {
   // 0 Port topology (NL-PORT, N-PORT or iSCSI)
   public String topology = null;

   // 1 Number of the host port, if host port is present (e.g. 1, 2)
   public String portNo = null;

   // 2 Combination of the hexadecimal details of the loop ID and AL_PA
   // (e.g.0000770)
   public String address = null;

   // 3 Host interface type
   public String type = null;

   // 4 World wide port name of the host interface as lower case,
   // space separated byte pairs
   public String wwn = null;

   // 5 Current data rate (e.g. 1 Gb/sec, 2 Gb/sec)
   public String speed = null;

   // 6 Link status
   public String status = null;

   /**
    * Label alternatives per field, read back under the first label of each row with ":" as the
    * separator.
    */
   String[][] parseKeys = new String[][] { { "Host interface" },
     { "Port", "Channel" }, { "Port ID" },
     { "World-wide port name",
       "World-wide port identifier" },
     { "Current data rate", "Fibre interface speed",
       "Current port speed" },
     { "Link status", "Fibre link status" } };

   @Override
   public String toString() {
    return "{portNo : " + portNo + " address : " + address
      + " type : " + type + " wwn : " + wwn + " speed : "
      + speed + " status : " + status + "}";
   }

   /**
    * Fills the port fields from one host interface block and returns true when the key lookup
    * gives a result. For response type 2 the address is kept as found. Otherwise the text after
    * "0x" is kept, so "0x1f" becomes "1f".
    */
   public boolean parse(String infoString) {
    CLIDataCollector.logger.trace("infoString =" + infoString);
    boolean parsed = false;
    try {
     Properties props = smCliParser.getPropsForKeyArrays(
       infoString, parseKeys, ":");
     if (props != null) {
      type = props.getProperty(parseKeys[0][0]);
      portNo = props.getProperty(parseKeys[1][0]);
      if (showProfileRespType == SHOW_STORAGEARRAY_PROFILE_DELLMDSERIES_RESP) {
       address = props.getProperty(parseKeys[2][0]);
      } else {
       address = getTrailingName(props
         .getProperty(parseKeys[2][0]), "0x");
      }

      // Set Topology
      if (infoString.contains("NL-Port")) {
       // Topology comes from plain substring tests on the raw block in this order. A block that
       // matches neither test is recorded as iSCSI.
       topology = "NL-PORT";
      } else if (infoString.contains("N-PORT")) {
       topology = "N-PORT";
      } else {
       // Topology Indicates Couldnot differentiate
       topology = "iSCSI";
      }
      // Normalised with getFormattedWwnString, so a missing value becomes "N/A".
      wwn = getFormattedWwnString(props.getProperty(parseKeys[3][0]));
      speed = props.getProperty(parseKeys[4][0]);
      status = props.getProperty(parseKeys[5][0]);

      parsed = true;
     }
    } catch (Exception e) {
     CLIDataCollector.logger.error(" Error In parse Port Info : "
       + infoString + " Exception : " + e.getMessage());
    }
    return parsed;
   }
  }

 }

 /**
  * One volume group. The text fields come from the labelled lines, and confCap, usedCap and
  * freeCap come from the parser's capacity lookup. Each parsed group is also entered in
  * volIdToGrpMap.
  */
 public class VolumeGroupInfo {
  // These fields apply to the volume group
  // 0 Identifier
  public String id = null;
  public String raidLevel = null;
  // 1 status information (e.g. Optimal, Failed, ...)
  public String status = null;
  // 2 Amount of free capacity still available in the volume group expressed
  // as a decimal digit followed by a space and a capacity unit
  // designation.
  public String freeCapacity = "0 GB";

  // Disk Capacity Details
  public double totalCapacity = 0.0;
  /**
   * GB values used by parseAllInfo to replace the disk-based totals when the first group's confCap
   * is non-zero.
   */
  public double confCap = 0.0;
  public double freeCap = 0.0;
  public double usedCap = 0.0;

  /**
   * The first row's prefixes match the prefixes getAllVolumeGroups splits on, so each split block
   * starts with its own id label.
   */
  String[][] parseKeys = new String[][] { { "VOLUME GROUP ", "ARRAY ",
    "Volume Group ", "Array ", "Name" },
    { "Status", "status" }, { "RAID level" },
    { "Free Capacity" } };

  @Override
  public String toString() {
   return "{id : " + id + " status : " + status + " freeCapacity : "
     + freeCapacity + " raidLevel : " + raidLevel + "}";
  }

  /**
   * Returns true when the labelled properties are found. A failed capacity lookup is logged inside
   * its own try and leaves the doubles at whatever was set so far, without failing the group.
   */
  public boolean parse(String infoString) {
   CLIDataCollector.logger
     .trace("[ SMCliInfo - VolumeGroupInfo - parse] infoString = "
       + infoString);
   boolean parsed = false;
   try {
    // Two lookups on the same text: one for the labelled fields split on ":" and newline, and one
    // that returns the numeric confCap, usedCap and freeCap values.
    Properties props = smCliParser.getPropsForVolumeGroups(infoString,
      parseKeys, ":", "\n");
    if (infoString != null) {
     Properties capacityProps = smCliParser
       .getPropsForVolumeGroups(infoString);

     try {
      confCap = Double.parseDouble(capacityProps
        .get("confCap").toString());
      usedCap = Double.parseDouble(capacityProps
        .get("usedCap").toString());
      freeCap = Double.parseDouble(capacityProps
        .get("freeCap").toString());
      // For example, freeCap 250.0 gives "250.0 GB". The labelled Free Capacity text below may
      // replace this.
      freeCapacity = freeCap + " GB";
     } catch (Exception ex) {
      CLIDataCollector.logger
        .error("Exception while getting confCap, usedCap and freeCap. [ VolumeGroupInfo - parse]");
      CLIDataCollector.PrintStacktrace(ex);
     }
    }
    if (props != null) {
     String idVal = props
       .getProperty(parseKeys[0][0]);
     id = getLeadingName(idVal, "(");
     // The id is the text before "(" with spaces turned to underscores. When no usable RAID level
     // label exists, the level is taken from inside the parentheses, so "Group 1 (RAID 5)" gives
     // id "Group_1" and level "RAID_5".
     raidLevel = props.getProperty(parseKeys[2][0]);
     if (raidLevel == null || raidLevel.trim().equals("")
       || raidLevel.trim().equalsIgnoreCase("NotAvailable")) {
      // Take the RAID level from the parentheses of the identifier
      raidLevel = getMiddleName(idVal, "(", ")");
     }
     status = props.getProperty("Status");
     String tmpFreeCap = props.getProperty("Free Capacity");

     // Keeps the text inside the parentheses with spaces kept and commas removed, so "x (1,024
     // GB)" gives "1024 GB".
     if (!tmpFreeCap.equals("NotAvailable")) {
      freeCapacity = getMiddleName(tmpFreeCap, "(", ")", false);
      freeCapacity = freeCapacity.replaceAll(",", "");
     }
     parsed = true;
     // Ids with this prefix are not entered in volIdToGrpMap, though the group still counts as
     // parsed.
     if (!id.startsWith("Status_Usable_Capacity_")) {
      volIdToGrpMap.put(id, this);
     }
    }
   } catch (Exception e) {
    CLIDataCollector.logger.error(" Error In parse Logical Drive / VolumeInfo Info : "
      + infoString + " Exception : " + e.getMessage());
   }
   return parsed;
  }
 }

 /**
  * One logical drive or volume from the detail part of the volume section. The capacity text is
  * normalised to GB when it is given in TB.
  */
 public class VolumeInfo {
  // These fields apply to logical drives or "basic volumes"
  // 0 Identifier of the associated volume group
  public String volGrpId = null;
  // 1 Name of Logical Drive or Volume
  public String name = null;
  // 2 Unique identifier of the volume and World Wide Name (combination of
  // the vendor name and the unique identification number of the volume
  // expressed in hexadecimal) if available
  public String wwn = null;
  // 3 status information (e.g. Optimal, Failed, ...)
  public String status = null;
  // 4 Amount of space assigned to the volume expressed as a decimal digit
  // followed by a space and a capacity unit designation.
  public String capacity = null;
  public double volumeCapacity = 0.0;
  // 5 Indicator of logical drive / volume RAID Level
  public String raidLevel = null;
  // 6 Current owner -> Controller ID (e.g. A, B)
  public String currentOwner = null;
  // 7 Current Caching Parameters : Read Enabled/Disabled
  public String readCache = null;
  // 8 Current Caching Parameters : Write Enabled/Disabled
  public String writeCache = null;

  /**
   * Label alternatives per field. Only the first label of each row is used to read the value back.
   */
  String[][] parseKeys = new String[][] {
    { "LOGICAL DRIVE NAME", "VOLUME NAME", "Volume name",
      "Logical Drive name", "Virtual Disk name" },
    { "Volume ID", "World-wide name", "Logical Drive ID",
      "Virtual Disk world-wide identifier" },
    { "Status", "status" }, { "Capacity" },
    { "RAID level" },
    { "Associated volume group", "Associated array",
      "Associated disk group" },
    { "Current owner:", "Owned by controller in slot:" },
    { "Read cache:" }, { "Write cache:" } };

  @Override
  public String toString() {
   return "{volGrpId : " + volGrpId + " name : " + name + " wwn : "
     + wwn + " status : " + status + " capacity : " + capacity
     + " raidLevel : " + raidLevel + " currentOwner :"
     + currentOwner + " readCache :" + readCache + " writeCache :"
     + writeCache + "}";
  }

  /**
   * Fills the volume fields from one detail block and returns true when the lookup gives a result.
   * A null capacity throws inside the try, so the volume is logged and returns false.
   */
  public boolean parse(String infoString) {
   CLIDataCollector.logger.trace("infoString =" + infoString);
   boolean parsed = false;
   try {
    Properties props = smCliParser.getPropsForKeyArrays(infoString,
      parseKeys, ":");
    if (props != null) {
     name = props.getProperty(parseKeys[0][0]);
     wwn = getFormattedWwnString(props.getProperty(parseKeys[1][0]));
     status = props.getProperty(parseKeys[2][0]);
     capacity = props.getProperty(parseKeys[3][0]);
     // Drop "(0x0000001451)"
     capacity = getLeadingName(capacity, "(", false);
     // Text from "(" onwards is dropped without underscoring, then the commas are removed, so
     // "1,500.00 GB (0x12)" gives "1500.00 GB".
     capacity = capacity.replaceAll(",", "");
     // Convert TB values to GB
     if (capacity.contains("TB")) {
      // TB values are multiplied by 1024 and relabelled, so "1.5 TB" gives "1536.0 GB". GB and
      // other units are kept as text.
      String temp = capacity.substring(0,
        capacity.indexOf("TB")).trim();
      temp = temp.replaceAll(",", "");
      temp = temp.replaceAll(" ", "");
      double tempResult = Double.parseDouble(temp);
      double resultToGB = tempResult * 1024;
      capacity = Double.toString(resultToGB) + " GB";
     }

     raidLevel = props.getProperty(parseKeys[4][0]);
     // Kept exactly as found. No cutting or underscoring is applied to the group reference.
     volGrpId = props.getProperty(parseKeys[5][0]);
     currentOwner = props.getProperty(parseKeys[6][0]);
     readCache = props.getProperty(parseKeys[7][0]);
     writeCache = props.getProperty(parseKeys[8][0]);

     parsed = true;
    }
   } catch (Exception e) {
    CLIDataCollector.logger.error(" Error In parse Logical Drive / VolumeInfo Info : "
      + infoString + " Exception : " + e.getMessage());
   }
   return parsed;
  }
 }

 /**
  * One physical disk from the disk detail part, with raw and usable capacity converted to GB for
  * the totals in parseAllInfo.
  */
 public class DiskDriveInfo {
  // 0 Identifier for the physical disk
  public String identifier = null;
  // 1 status information (e.g. Optimal, Failed, ...)
  public String status = null;
  // 2 Raw capacity as a decimal number followed by a space and a unit
  // designation
  public String capacity = null;
  /**
   * diskCapacity is the raw capacity in GB and actualCapacity the usable capacity in GB. Both stay
   * 0.0 when the unit is not TB, GB or MB.
   */
  public double diskCapacity = 0.0;
  public double actualCapacity = 0.0;
  // 3 Model, vendor or other disk-specific information
  public String model = null;
  // 4 World Wide Name of the disk
  public String wwn = null;
  public String drivePathRedundancy = null;
  // 6 Firmware version of the physical disk
  public String fwVersion = null;
  public String serialNumber = null;
  // 8 Indicator of whether or not the disk is associated with a particular
  // volume group
  public String mode = null;
  public String assocVolumeGroup = null;
  public String usableCapacity = null;
  public String productId = null;

  /**
   * Label alternatives per field, read with no separator argument. Values are read back under the
   * first label of a row.
   */
  String[][] parseKeys = new String[][] { { "Drive at", "Physical Disk at" },
    { "Status:" }, { "Usable capacity:" },
    { "Vendor:", "Manufacturer:" },
    { "World-wide name:", "World-wide identifier:" },
    { "Drive path redundancy:",
      "Physical Disk path redundancy:" },
    { "Firmware version:" }, { "Serial number:" },
    { "Mode:" },
    { "Associated volume group:", "Associated array:",
      "Associated disk group:" }, { "Raw capacity:" },
    { "Product ID:" } };

  @Override
  public String toString() {
   return "{identifier : " + identifier + " status : " + status
     + " capacity : " + capacity + " model : " + model + " wwn : "
     + wwn + " drivePathRedundancy : " + drivePathRedundancy
     + " fwVersion : " + fwVersion + " serialNumber : "
     + serialNumber + " mode : " + mode + " assocVolumeGroup : "
     + assocVolumeGroup + " usableCapacity : " + usableCapacity
     + " productId : " + productId + "}";
  }

  /**
   * Returns false without filling anything else when no drive location is found. A missing raw
   * capacity or volume group value throws inside the try and also gives false.
   */
  public boolean parse(String infoString) {
   CLIDataCollector.logger.trace("infoString =" + infoString);
   boolean parsed = false;
   try {
    Properties props = smCliParser.getPropsForKeyArrays(infoString,
      parseKeys, null);
    if (props != null) {
     // The location doubles as the identifier, and a NotAvailable value marks the block as not a
     // disk.
     identifier = props.getProperty("Drive at");
     if (identifier == null ||
       identifier
         .equals("NotAvailable")) {
      // Donot Continue Processing
      return parsed;
     }

     // Spaces, then commas, become underscores, so "Tray 1, Slot 2" gives "Tray_1__Slot_2".
     identifier = identifier.replaceAll(" ", "_");
     identifier = identifier.replaceAll(",", "_");
     identifier = identifier.trim();
     status = props.getProperty("Status:");

     capacity = props.getProperty("Raw capacity:");
     capacity = capacity.replaceAll(",", "");
     // Commas are stripped first because getCapacityInGB parses the number with
     // Double.parseDouble.
     diskCapacity = getCapacityInGB(capacity);

     model = props.getProperty(parseKeys[3][0]);
     wwn = props.getProperty(parseKeys[4][0]);

     drivePathRedundancy = props.getProperty(parseKeys[5][0]);
     fwVersion = props.getProperty(parseKeys[6][0]);
     serialNumber = props.getProperty(parseKeys[7][0]);
     mode = props.getProperty(parseKeys[8][0]);
     // The group name is the text after the first of "Volume group" or "Array" that occurs, with
     // spaces turned to underscores. Otherwise the raw text is kept.
     String tmpVolGrp = props.getProperty(parseKeys[9][0]);
     assocVolumeGroup = tmpVolGrp;
     String vKeys[] = new String[] { "Volume group", "Array" };
     for (String vKey : vKeys) {
      if (tmpVolGrp.contains(vKey)) {
       assocVolumeGroup = getTrailingName(tmpVolGrp,
         vKey);

       break;
      }
     }

     // A missing or blank usable capacity falls back to the raw capacity, so actualCapacity then
     // equals diskCapacity.
     usableCapacity = props.getProperty("Usable capacity:");
     if (usableCapacity == null
       || usableCapacity.trim().equals("")) {
      usableCapacity = capacity;
     }
     usableCapacity = usableCapacity.replaceAll(",", "");
     actualCapacity = getCapacityInGB(usableCapacity);

     productId = props.getProperty(parseKeys[11][0]);
     parsed = true;

    }
   } catch (Exception e) {
    CLIDataCollector.logger.error(" Error In parse Disk Drive Info : "
      + infoString + " Exception : " + e.getMessage());
   }
   return parsed;
  }
 }

 /**
  * One host inside one host group, as built by getAllHostGroups. A group with several hosts gives
  * one record per host, each with the group name.
  */
 public class HostGroupInfo {
  public String hostGroupName = null;
  public String hostName = null;
  public String[] hostPortWwns = null;
  public String hostType = null;
  public String[] hostAlias = null;

  @Override
  public String toString() {
   String prtStr = "{ hostGroupName : " + hostGroupName + " hostName : "
     + hostName + " hostType : " + hostType + " hostAlias : "
     + Arrays.toString(hostAlias) + " HostPortWwns : {";
   if (hostPortWwns != null) {
    for (String hostPortWwn : hostPortWwns) {
     prtStr += " " + hostPortWwn;
    }
   }
   prtStr += "}}";
   return prtStr;
  }
 }

 /**
  * One host from the individual host part of the mapping text, as built by getAllIndividualHosts.
  */
 public class HostInfo {
  public String hostName = null;
  public String[] hostPortWwns = null;
  public String hostType = null;
  public String[] hostAlias = null;

  @Override
  public String toString() {
   String prtStr = "{ hostName : " + hostName + " hostType : "
     + hostType + " hostAlias : " + Arrays.toString(hostAlias)
     + " HostPortWwns : {";
   if (hostPortWwns != null) {
    for (String hostPortWwn : hostPortWwns) {
     prtStr += " " + hostPortWwn;
    }
   }
   prtStr += "}}";
   return prtStr;
  }
 }

 /**
  * One volume-to-LUN mapping. hostGroup keeps "-" in the table path when no group token is found,
  * and merged duplicates hold a comma-joined list.
  */
 public class VolumeLunMapInfo {
  public String volume = null;
  public String lun = null;
  public String hostGroup = "-";

  @Override
  public String toString() {
   return "{volume : " + volume + " lun : " + lun + " hostGroup : "
     + hostGroup + ")";
  }

  /**
   * Label alternatives read with no separator and "," as the extra argument to
   * getPropsForKeyArrays.
   */
  String parseKeys[][] = { { "Volume", "Logical Drive" }, { "LUN" },
    { "Host Group", "Host" } };

  /**
   * Used only by the prefix-split path of getAllVolumeLunMaps. It overwrites the default hostGroup
   * with whatever the lookup returns.
   */
  public boolean parse(String infoString) {

   CLIDataCollector.logger.trace("infoString =" + infoString);

   boolean parsed = false;
   try {
    Properties props = smCliParser.getPropsForKeyArrays(infoString,
      parseKeys, null, ",");
    if (props != null) {
     volume = props.getProperty(parseKeys[0][0]);
     lun = props.getProperty(parseKeys[1][0]);
     hostGroup = props.getProperty(parseKeys[2][0]);
     parsed = true;
    }
   } catch (Exception e) {
    CLIDataCollector.logger
      .error(" Error In parse VolumeLunMap Info : "
        + infoString + " Exception : " + e.getMessage());
   }
   return parsed;
  }
 }

 /**
  * One tray or enclosure with its component health entries, as returned by getTrayEnclosureInfos
  * in parseAllInfo.
  */
 public class TrayEnclosureInfo {
  public String name = null;
  public ComponentHealthInfo[] componentHealthInfoArr = null;

  @Override
  public String toString() {
   String prtStr = "{Tray/Enclosure name : " + name;
   if (componentHealthInfoArr != null) {
    for (ComponentHealthInfo componentHealthInfo : componentHealthInfoArr) {
     prtStr += " " + componentHealthInfo.toString();
    }
   }
   prtStr += " }";
   return prtStr;
  }
 }

 /**
  * Health of one enclosure component. status and details show "-" until set, and sub-components
  * are optional.
  */
 public class ComponentHealthInfo {
  public String name = null;
  public String status = "-";
  public String details = "-";
  public SubComponentHealthInfo[] subComponentHealthInfoArr = null;

  @Override
  public String toString() {
   String prtStr = "{Component name : " + name + " status : " + status
     + " details : " + details;
   if (subComponentHealthInfoArr != null) {
    for (SubComponentHealthInfo subComponentHealthInfo : subComponentHealthInfoArr) {
     prtStr += " " + subComponentHealthInfo.toString();
    }
   }
   prtStr += " }";
   return prtStr;
  }
 }

 /**
  * Health of one part of a component. status and details default to "-".
  */
 public class SubComponentHealthInfo {
  public String name = null;
  public String status = "-";
  public String details = "-";

  @Override
  public String toString() {
   String prtStr = "{SubComponent name : " + name + " status : "
     + status + " details : " + details + " } ";
   return prtStr;
  }
 }

 /**
  * Command-line run over a saved profile file given as the first argument. The results are only
  * logged, and parseAllInfo runs only if parse succeeds.
  */
 public static void main(String[] args) throws Exception {
  String parseFileName = args[0];
  StringBuilder buf = new StringBuilder();
  BufferedReader reader = new BufferedReader(
    new FileReader(parseFileName));
  String s = null;
  while ((s = reader.readLine()) != null) {
   // Lines are rejoined with CRLF, since readLine strips the original line endings.
   buf.append(s).append("\r\n");
  }
  String resp = buf.toString();
  SMCliInfo smCliInfo = new SMCliInfo();
  if (smCliInfo.parse(resp)) {
   smCliInfo.parseAllInfo();
  }
 }

 /**
  * Drops the fraction of the GB value, divides by 1024 and truncates to three decimals. For
  * example 1536.7 gives 1.5, and 1000 gives 0.9765625, truncated to 0.976.
  */
 public static double convertCapacityInGBToTB(double raidCapacity) {
  double tbSize = 0.0;
  long raidCapacityInGB = (long) raidCapacity;

  tbSize = (raidCapacityInGB / 1024.0);
  long tmpSize = (long) (tbSize * 1000);
  // Truncate the value to 3 decimal places
  tbSize = tmpSize / 1000.0;
  return tbSize;
 }

 /**
  * Parses a whole number of MB, divides by 1024 and truncates to three decimals, so "2048" gives
  * 2.0 and "1000" gives 0.976. Null, or text Long.parseLong rejects such as "500.5", gives 0.0.
  */
 public static double convertCapacityInMBToGB(String diskCapacityInMB) {
  double gbSize = 0.0;
  try {
   if (diskCapacityInMB == null) {
    return gbSize;
   }
   long diskCapacity = Long.parseLong(diskCapacityInMB);
   gbSize = (diskCapacity / 1024.0);
   long tmpSize = (long) (gbSize * 1000);
   // Truncate the value to 3 decimal places
   gbSize = tmpSize / 1000.0;

  } catch (Exception e) {

   CLIDataCollector.logger.error(e.getMessage());
  }

  return gbSize;
 }

 /**
  * Strips the commas, cuts the text before the first unit found and converts it to GB. "1,862.00
  * GB" gives 1862.0, "1.5 TB" gives 1536.0 and "500 MB" gives 0.488. Text with no TB, GB or MB,
  * null, or an unparsable number gives 0.0.
  */
 public static double getCapacityInGB(String diskCapacity) {
  double gbSize = 0.0;
  try {
   if (diskCapacity != null) {
    diskCapacity = diskCapacity.replaceAll(",", "").trim();
    // TB is tested first, then GB, then MB, and only the first match is used.
    if (diskCapacity.contains("TB")) {
     diskCapacity = getLeadingName(diskCapacity, "TB", false);
     gbSize = convertCapacityInTBToGB(diskCapacity);

    } else if (diskCapacity.contains("GB")) {
     diskCapacity = getLeadingName(diskCapacity, "GB", false);
     gbSize = Double.parseDouble(diskCapacity);
    } else if (diskCapacity.contains("MB")) {
     diskCapacity = getLeadingName(diskCapacity, "MB", false);
     gbSize = convertCapacityInMBToGB(diskCapacity);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger.error(e.getMessage());
  }
  return gbSize;
 }

 /**
  * The result is also trimmed with runs of spaces turned to underscores, so "My Array (x)" gives
  * "My_Array". Null comes back as null.
  */
 public static String getRaidName(String raidNameString) {
  // Drop everything from "(" onwards
  return getLeadingName(raidNameString, "(");
 }

 /**
  * Keeps the text after the first "Slot", trimmed and underscored. Without "Slot" the whole
  * trimmed text is kept.
  */
 public String getContrName(String contrNameString) {
  return getTrailingName(contrNameString, "Slot");
 }

 /**
  * Same as the three-argument form with spaces turned into underscores.
  */
 public static String getLeadingName(String nameString, String postfix) {
  return getLeadingName(nameString, postfix, true);
 }

 /**
  * With fillSpaces false the inner spaces are kept, so "1.5 TB" with postfix "TB" gives "1.5". A
  * null name or postfix returns nameString unchanged.
  */
 public static String getLeadingName(String nameString, String postfix,
   boolean fillSpaces) {
  // Drop all chars starting from postfix
  // RAID-5(Mes)" with postfix "(" -> "RAID-5"
  if ((nameString != null) && (postfix != null)) {
   String name = null;
   int postfixPos = nameString.indexOf(postfix);
   if (postfixPos != -1) {
    name = nameString.substring(0, postfixPos);
   } else {
    name = nameString;
   }
   name = name.trim();
   if (fillSpaces) {
    // Replace runs of one or more spaces by _
    name = name.replaceAll("[ ]+", "_");
   }
   return name;
  }
  return nameString;
 }

 /**
  * Same as the three-argument form with spaces turned into underscores.
  */
 public static String getTrailingName(String nameString, String prefix) {
  return getTrailingName(nameString, prefix, true);

 }

 /**
  * Cuts at the first occurrence of the prefix, so "0x1f" with prefix "0x" gives "1f". Without the
  * prefix the whole trimmed text is kept, and null inputs return nameString unchanged.
  */
 public static String getTrailingName(String nameString, String prefix,
   boolean fillSpaces) {
  // Drop all chars including and preceding the prefix
  if ((nameString != null) && (prefix != null)) {
   String name = null;
   int prefixPos = nameString.indexOf(prefix);
   if (prefixPos != -1) {
    name = nameString.substring(prefixPos + prefix.length(),
      nameString.length());
   } else {
    name = nameString;
   }
   name = name.trim();
   if (fillSpaces) {
    // Replace runs of one or more spaces by _
    name = name.replaceAll("[ ]+", "_");
   }
   return name;
  }
  return nameString;
 }

 /**
  * Same as the four-argument form with spaces turned into underscores.
  */
 public String getMiddleName(String nameString, String prefix,
   String postfix) {
  return getMiddleName(nameString, prefix, postfix, true);
 }

 /**
  * The postfix cut happens before the prefix cut, so "Group 1 (RAID 5)" with "(" and ")" goes to
  * "Group_1_(RAID_5" and then to "RAID_5". If neither marker occurs, the whole trimmed text is
  * returned.
  */
 public String getMiddleName(String nameString, String prefix,
   String postfix, boolean fillSpaces) {
  // Cut at the first postfix, then keep what follows the prefix
  if ((nameString != null) && (prefix != null) && (postfix != null)) {
   String tmpVal = getLeadingName(nameString, postfix, fillSpaces);
   tmpVal = getTrailingName(tmpVal, prefix, fillSpaces);
   if (tmpVal != null) {
    return tmpVal;
   }
  }
  return nameString;

 }

 /**
  * Inserts a marker before every match of prefixString, used as a regex, splits on it and keeps
  * only the pieces holding the prefix. The array keeps the full split length, so the unused slots
  * at the end are null. For example, "H: a H: b" with prefix "H:" splits into "", "H: a " and "H:
  * b", giving ["H: a ", "H: b", null]. Returns null when the prefix never occurs.
  */
 public String[] getInfoStrings(String parseStr, String prefixString) {
  if (parseStr.contains(prefixString)) {
   String tmpParseStr = parseStr.replaceAll(prefixString,
     "OPSTOR-" + prefixString);
   String[] tmpInfoStrings = tmpParseStr.split("OPSTOR-");
   String infoStrings[] = new String[tmpInfoStrings.length];
   int j = 0;
   for (int i = 0; i < tmpInfoStrings.length; i++) {
    if (tmpInfoStrings[i].contains(prefixString)) {
     infoStrings[j++] = tmpInfoStrings[i];
    }
   }
   return infoStrings;
  }
  return null;
 }

 /**
  * Uses the first prefix in array order that occurs in parseStr, so the earlier entries win when
  * several match.
  */
 public String[] getInfoStrings(String parseStr, String[] prefixString) {
  String tempPrefixString = null;
  for (String prefix : prefixString) {
   if (parseStr.contains(prefix)) {
    tempPrefixString = prefix;
    break;
   }
  }
  return getInfoStrings(parseStr, tempPrefixString);
 }

 /**
  * Splits the controller section on whichever controller label occurs first and keeps each block
  * whose ControllerInfo.parse returns true. Returns null when none parse.
  */
 public ControllerInfo[] getAllControllers(String infoString) {
  CLIDataCollector.logger.trace("Controller Info String : " + infoString);
  ControllerInfo[] raidContrInfoArr = null;
  // Split RAID Controller info into individual controller info strings
  ArrayList ctrList = new ArrayList();
  String[] contrDetails = getInfoStrings(infoString,
    new String[] { "Controller in", "RAID Controller Module in" });
  for (int i = 0; i < contrDetails.length; i++) {
   ControllerInfo ctrInfo = new ControllerInfo();
   if (ctrInfo.parse(contrDetails[i])) {
    CLIDataCollector.logger.trace(" Controller #" + i + " Props  = "
      + ctrInfo);
    ctrList.add(ctrInfo);
   }
  }
  if (ctrList.size() > 0) {
   raidContrInfoArr = new ControllerInfo[ctrList.size()];
   for (int i = 0; i < ctrList.size(); i++) {
    raidContrInfoArr[i] = (ControllerInfo) ctrList.get(i);
   }
  }
  return raidContrInfoArr;
 }

 /**
  * The first prefix in this order that appears anywhere in the section is used for every split, so
  * a section using mixed labels is split on only one of them. Returns null when no prefix occurs
  * or no group parses.
  */
 public VolumeGroupInfo[] getAllVolumeGroups(String infoString) {
  CLIDataCollector.logger.trace("All VolumeGroup Info String : "
    + infoString);
  VolumeGroupInfo[] volumeGroupArrObj = null;
  try {
   // Find the prefix that starts each volume group detail and split
   // the info string on it.
   String volGrpPrefix = null;

   String[] volGrpPrefixes = new String[] { "VOLUME GROUP ", "ARRAY ",
     "Volume Group ", "Array ", "Name" };
   for (String volGrpPrefixe : volGrpPrefixes) {
    if (infoString.contains(volGrpPrefixe)) {
     volGrpPrefix = volGrpPrefixe;
     break;
    }
   }
   if (volGrpPrefix == null) {
    CLIDataCollector.logger.error("No Volume Group Prefix Matched : Cannot Process Volume Group Info");

    return null;
   }
   // The prefix stays at the start of each block, so VolumeGroupInfo finds its id label there.
   String[] volumeGroupDetails = getInfoStrings(infoString, volGrpPrefix);
   ArrayList volumeGroupList = new ArrayList();
   for (int d = 0; d < volumeGroupDetails.length; d++) {
    CLIDataCollector.logger.trace("VolumeGroup #" + d
      + " Detail String: " + volumeGroupDetails[d]);
    VolumeGroupInfo volumeGroup = new VolumeGroupInfo();
    boolean pStatus = volumeGroup.parse(volumeGroupDetails[d]);
    if (pStatus) {
     CLIDataCollector.logger.trace("VolumeGroup #" + d
       + " Props = " + volumeGroup.toString());
     volumeGroupList.add(volumeGroup);
    }
   }
   if (volumeGroupList.size() > 0) {
    volumeGroupArrObj = new VolumeGroupInfo[volumeGroupList.size()];
    for (int d = 0; d < volumeGroupList.size(); d++) {
     volumeGroupArrObj[d] = (VolumeGroupInfo) volumeGroupList
       .get(d);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger.error(" Error In getAllVolumeGroups : "
     + infoString + " Exception : " + e.getMessage());
  }
  return volumeGroupArrObj;
 }

 /**
  * Sends the volume section through SmCliSubParser, then splits only its detail part into
  * per-volume blocks for VolumeInfo.parse. Returns null when no prefix matches, no volume parses
  * or an exception is thrown.
  */
 public VolumeInfo[] getAllVolumes(String infoString) {
  CLIDataCollector.logger.trace("All Volume Info String : " + infoString);
  VolumeInfo[] volumeArrObj = null;
  try {
   // Use SMCliSubParser to separate the summary table from the
   // volume details. Summary -> Name Status Capacity RAID Level
   SmCliSubParser subParser = new SmCliSubParser();
   // These column names let the sub-parser tell the summary table apart from the detail lines.
   subParser.setTableKeys(new String[] { "NAME", "STATUS", "CAPACITY",
     "RAID_LEVEL" });
   BufferedReader reader = new BufferedReader(
     new StringReader(infoString));
   subParser.setReader(reader);
   subParser.parse();

   CLIDataCollector.logger.trace("Volume Summary : "
     + subParser.summaryInformation.toString());
   CLIDataCollector.logger.trace("Volume Table : "
     + subParser.tableInformation.toString());
   CLIDataCollector.logger.trace("Volume Detail : "
     + subParser.detailInformation.toString());
   CLIDataCollector.logger.trace("Volume Unparsed  : "
     + subParser.unparsedInformation.toString());
   // Checked in this order against the detail text, and the first match is used to split every
   // volume.
   String[] volPrefixes = new String[] {
     "Volume name", "Logical Drive name", "LOGICAL DRIVE NAME",
     "VOLUME NAME", "Virtual Disk name" };
   String volPrefix = null;
   for (String volPrefixe : volPrefixes) {
    if (subParser.detailInformation.toString().contains(volPrefixe)) {
     CLIDataCollector.logger.trace("Matched VolPrefix : "
       + volPrefixe);
     volPrefix = volPrefixe;
     break;
    }
   }
   if (volPrefix == null) {
    CLIDataCollector.logger.error("No Volume Prefix Matched : Cannot Process Volume Info");

    return null;
   }
   String[] volumeDetails = getInfoStrings(
     subParser.detailInformation.toString(), volPrefix);
   ArrayList volumeList = new ArrayList();
   for (int d = 0; d < volumeDetails.length; d++) {
    CLIDataCollector.logger.trace("Volume #" + d + " Detail String: "
      + volumeDetails[d]);
    VolumeInfo volume = new VolumeInfo();
    boolean pStatus = volume.parse(volumeDetails[d]);
    if (pStatus) {
     CLIDataCollector.logger.trace("Volume #" + d + " Props = "
       + volume.toString());
     volumeList.add(volume);
    }
   }
   if (volumeList.size() > 0) {
    volumeArrObj = new VolumeInfo[volumeList.size()];
    for (int d = 0; d < volumeList.size(); d++) {
     volumeArrObj[d] = (VolumeInfo) volumeList.get(d);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger.error(" Error In getAllVolumes : "
     + infoString + " Exception : " + e.getMessage());
  }
  return volumeArrObj;
 }

 /**
  * Same scheme as getAllVolumes: the sub-parser separates the summary table and only the detail
  * part is split into DiskDriveInfo blocks. Returns null when none parse.
  */
 public DiskDriveInfo[] getAllDiskDrives(String infoString) {
  CLIDataCollector.logger.trace("Disk Drive Info String : " + infoString);
  DiskDriveInfo[] diskDriveArr = null;
  try {
   // Use SMCliSubParser to separate the summary table from the
   // disk details; only the details are parsed into DiskDriveInfo.
   SmCliSubParser subParser = new SmCliSubParser();
   subParser.setTableKeys(new String[] { "TRAY", "SLOT", "STATUS",
     "CAPACITY" });
   BufferedReader reader = new BufferedReader(
     new StringReader(infoString));
   subParser.setReader(reader);
   subParser.parse();
   CLIDataCollector.logger.trace("Disk Drive Summary : "
     + subParser.summaryInformation.toString());
   CLIDataCollector.logger.trace("Disk Drive Table : "
     + subParser.tableInformation.toString());
   CLIDataCollector.logger.trace("Disk Drive Detail : "
     + subParser.detailInformation.toString());
   CLIDataCollector.logger.trace("Disk Drive Unparsed  : "
     + subParser.unparsedInformation.toString());
   // Split on the first of the two disk labels that occurs in the detail text.
   String[] diskDetails = getInfoStrings(subParser.detailInformation
     .toString(),
     new String[] { "Drive at", "Physical Disk at" });
   ArrayList diskList = new ArrayList();
   for (int d = 0; d < diskDetails.length; d++) {
    CLIDataCollector.logger.trace("Disk #" + d + " Detail String: "
      + diskDetails[d]);
    DiskDriveInfo diskDrive = new DiskDriveInfo();
    boolean pStatus = diskDrive.parse(diskDetails[d]);
    if (pStatus) {
     CLIDataCollector.logger.trace("Disk #" + d + " Props = "
       + diskDrive.toString());
     diskList.add(diskDrive);
    }
   }
   if (diskList.size() > 0) {
    diskDriveArr = new DiskDriveInfo[diskList.size()];
    for (int d = 0; d < diskList.size(); d++) {
     diskDriveArr[d] = (DiskDriveInfo) diskList.get(d);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger.error(" Error In getAllDiskDrives : "
     + infoString + " Exception : " + e.getMessage());
  }
  return diskDriveArr;
 }

 /**
  * Cuts the mapping section into volLunMapInformationString, before the host group part, and
  * hostGroupInformationString, from that point on. It then moves the individual host entries into
  * hostInformationString. Returns false, leaving all three strings as they were, when no host
  * group start is found.
  */
 public boolean parseMapppingAndHostGrpInfo(String infoString) {
  // Split the mapping information into the volume-to-LUN part, the
  // host group part and the individual host part
  boolean parsed = false;
  // Tried in order: "topology" in any letter case, then "[Host Group", then "HOST GROUP".
  int topoHostGrpInfoIdx = infoString.toLowerCase().indexOf("topology");
  if (topoHostGrpInfoIdx == -1) {
   topoHostGrpInfoIdx = infoString.indexOf("[Host Group");
   if (topoHostGrpInfoIdx == -1) {
    topoHostGrpInfoIdx = infoString.indexOf("HOST GROUP");
   }
  }
  if (topoHostGrpInfoIdx != -1) {
   // For example, "V1 LUN 0 ... Topology ..." puts "V1 LUN 0 ... " in the LUN part and everything
   // from "Topology" in the host group part.
   volLunMapInformationString = infoString.substring(0, topoHostGrpInfoIdx);
   hostGroupInformationString = infoString.substring(topoHostGrpInfoIdx,
     infoString.length());

   // Cut the NVSram part if it contains one
   int nvsramIdx = hostGroupInformationString.toLowerCase().indexOf(
     "nvsram host type");
   // Anything from an "nvsram host type" heading onwards, in any letter case, is dropped from the
   // host group part.
   if (nvsramIdx != -1) {
    hostGroupInformationString = hostGroupInformationString.substring(
      0, nvsramIdx);
   }

   // Get the Host Information String
   String tmpString = hostGroupInformationString;

   String finalReplaceString;
   // Host group headers are masked with a marker so that the search below for "[Host " or " HOST "
   // finds the first individual host, not a group header.
   if (tmpString.contains("[Host Group")) {
    // Replace with unique pattern for splitting in separate String
    tmpString = tmpString.replaceAll("\\[Host Group", "SAN_OPSTOR");

    finalReplaceString = "\\[Host Group";
   } else {
    // Replace with unique pattern for splitting in separate String
    tmpString = tmpString.replaceAll("HOST GROUP", "SAN_OPSTOR");

    finalReplaceString = "HOST GROUP";
   }

   // Get first occurrence of "[Host", then Start from there
   int hostIdx = tmpString.indexOf("[Host ");
   if (hostIdx == -1) {
    hostIdx = tmpString.indexOf(" HOST ");
   }

   // With no host entry found, hostInformationString keeps its old value and
   // hostGroupInformationString keeps the unmasked text.
   if (hostIdx != -1) {
    hostInformationString = tmpString.substring(hostIdx,
      tmpString.length());
    // The marker is turned back into the header. In a replaceAll replacement "\\[" yields a
    // literal "[", so "[Host Group" is restored.
    tmpString = tmpString.substring(0, hostIdx).replaceAll("SAN_OPSTOR", finalReplaceString);
    hostGroupInformationString = tmpString;
   }

   parsed = true;
  }
  return parsed;
 }

 /**
  * Builds one record per distinct volume and LUN pair, joining the host groups of repeated pairs
  * with commas. Uses table rows when the header words are present and otherwise splits on volume
  * labels. Returns null when nothing is found or an exception is thrown.
  */
 public VolumeLunMapInfo[] getAllVolumeLunMaps(String infoString) {
  VolumeLunMapInfo[] volumeLunMapArrObj = null;
  ArrayList volToLunMapList = new ArrayList();
  Properties keyToVolMap = new Properties();
  CLIDataCollector.logger.trace("VolumeLunMap Info String : " + infoString);

  try {
   // The table path needs "LUN" plus one of the volume header words. Any other text takes the
   // prefix-split path.
   if ((infoString.contains("VOLUME") && infoString.contains("LUN"))
     || (infoString.contains("Logical") && infoString.contains("LUN"))
     || (infoString.contains("Virtual Disk") && infoString.contains("LUN"))
     || (infoString.contains("Volume Name") && infoString
       .contains("LUN"))) {
    String[] rows = null;
    try {
     // A failure here is only printed, leaving rows null, so no mappings are produced.
     rows = smCliParser
       .getTableRows(infoString,
         new String[][] { {
           "VOLUME", "Logical",
           "Virtual Disk", "Volume" },
           { "LUN" } });
    } catch (Exception e) {
     CLIDataCollector.PrintStacktrace(e);
    }
    if (rows != null && rows.length > 0) {
     for (int i = 0; i < rows.length; i++) {
      rows[i] = rows[i].trim();
      // Split the row on spaces, tabs, newlines, ';' and '|'
      String[] vals = rows[i].split("[ |;|\n|\r|\t]+");
      // Rows are split on runs of spaces, tabs, CR, LF, ';' or '|'. The first token is the volume
      // and the second the LUN, and rows with fewer than three tokens are skipped.
      if (vals.length > 2) {
       VolumeLunMapInfo volumeLunMap = new VolumeLunMapInfo();
       if (vals[0] != null) {
        volumeLunMap.volume = vals[0].trim();
       }
       if (vals[1] != null) {
        volumeLunMap.lun = vals[1].trim();
       }

       // Get Host Group
       int hostGrpIdx = rows[i].indexOf("Host Group");
       // The group is the first token after "Host Group", or after "Host" if that is absent. For
       // example "Vol1 3 Host Group HG1 x" gives "HG1". It is kept only when at least two tokens
       // follow the label.
       if (hostGrpIdx != -1) {
        hostGrpIdx += "Host Group".length();
       } else {
        // Did not get "Host Group" String.Try
        // for "Host"
        hostGrpIdx = rows[i].indexOf("Host");
        if (hostGrpIdx != -1) {
         hostGrpIdx += "Host".length();
        }
       }

       if (hostGrpIdx != -1) {
        String tmpStr = rows[i].substring(
          hostGrpIdx, rows[i].length())
          .trim();
        // Extract Host Group/ Host
        String[] tmpVals = tmpStr
          .split("[ |;|\n|\r|\t]+");
        if (tmpVals.length > 1) {
         if (tmpVals[0] != null) {
          volumeLunMap.hostGroup = tmpVals[0]
            .trim();

         }
        }
       }
       // Handle Multiple Host Groups or Hosts
       // Combination of Volume and LUN must be
       // unique
       String entryKey = SMCliInfo.getResyncKey(new String[] {
         volumeLunMap.volume,
         volumeLunMap.lun });
       // Pairs are keyed by getResyncKey of volume and LUN. A repeated pair appends ",HG2" to the
       // first record instead of adding a new one.
       VolumeLunMapInfo existVolMap = (VolumeLunMapInfo) keyToVolMap
         .get(entryKey);
       if (existVolMap != null) {
        existVolMap.hostGroup = existVolMap.hostGroup
          + ","
          + volumeLunMap.hostGroup;
       } else {
        volToLunMapList.add(volumeLunMap);
        keyToVolMap.put(entryKey, volumeLunMap);
       }
      }
     }
    }
   } else {
    // Previous Strategy when Row Splitting is not
    // feasible. Split String By prefix "Logical Drive"
    // or "Volume"

    String prefixString = null;
    // Access volume lines get an extra volume label so that they split into their own blocks. Type
    // 0 splits on "Volume " and all other types on "Logical Drive ".
    if (showProfileRespType == SHOW_STORAGEARRAY_PROFILE_RESP) {
     infoString = infoString.replaceAll("Access Volume",
       "Volume Access Volume");
     prefixString = "Volume ";

    } else {
     infoString = infoString.replaceAll("Access Logical Drive",
       "Logical Drive Access Logical Drive");
     prefixString = "Logical Drive ";
    }
    // Adds a "Host Group" label so that VolumeLunMapInfo.parse can read the default group as the
    // host group.
    infoString = infoString.replaceAll("Default Group",
      "Host Group Default Group");
    String[] volToLunMapDetails = getInfoStrings(infoString,
      prefixString);
    for (int d = 0; d < volToLunMapDetails.length; d++) {
     CLIDataCollector.logger.trace("VolToLunMap #" + d
       + " Detail String: " + volToLunMapDetails[d]);
     VolumeLunMapInfo volumeLunMap = new VolumeLunMapInfo();
     boolean pStatus = volumeLunMap.parse(volToLunMapDetails[d]);
     if (pStatus) {
      CLIDataCollector.logger.trace("VolToLunMap #" + d
        + " Props = " + volumeLunMap.toString());
      String entryKey = SMCliInfo.getResyncKey(new String[] {
        volumeLunMap.volume,
        volumeLunMap.lun });
      VolumeLunMapInfo existVolMap = (VolumeLunMapInfo) keyToVolMap
        .get(entryKey);
      if (existVolMap != null) {
       CLIDataCollector.logger.trace("VOL LUN MAP Key : "
         + entryKey
         + " EXISTS - Add Host Group");
       existVolMap.hostGroup = existVolMap.hostGroup
         + ","
         + volumeLunMap.hostGroup;
      } else {
       volToLunMapList.add(volumeLunMap);
       keyToVolMap.put(entryKey, volumeLunMap);
      }
     }
    }
   }
   if (volToLunMapList.size() > 0) {
    volumeLunMapArrObj = new VolumeLunMapInfo[volToLunMapList.size()];
    for (int d = 0; d < volToLunMapList.size(); d++) {
     volumeLunMapArrObj[d] = (VolumeLunMapInfo) volToLunMapList
       .get(d);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger.error(" Error In getAllVolumeLunMaps : "
     + infoString + " Exception : " + e.getMessage());
  }
  return volumeLunMapArrObj;
 }

 /**
  * Splits the host group text into groups, then each group into hosts, and gives one HostGroupInfo
  * per host carrying the group name. Groups with no usable name or no host strings are skipped,
  * and null is returned when no host was added.
  */
 public HostGroupInfo[] getAllHostGroups(String infoString) {
  CLIDataCollector.logger.trace("infoString =" + infoString);

  ArrayList hostGroupList = new ArrayList();
  String keys[] = { "Host Port", "Host Type", "Host", "Type", "Alias" };
  // Initiator or Host
  if (showProfileRespType == SHOW_STORAGEARRAY_PROFILE_DELLMDSERIES_RESP) {
   // For response type 2 the port values are taken from "Initiator" lines, still read back through
   // keys[0].
   keys[0] = "Initiator";
  }
  HostGroupInfo[] hostGroupArrObj = null;
  try {
   {
    // The split label in order of precedence: "Host Group:" over "HOST GROUP" over "Host Group".
    String splitPattern = "Host Group";
    if (infoString.contains("HOST GROUP")) {
     splitPattern = "HOST GROUP";
    }
    // Split informationString on Host Group tag
    if (infoString.contains("Host Group:")) {
     splitPattern = "Host Group:";
    }
    // The null entries at the end of the split result are skipped by the check below.
    String[] hostGrpStrings = getInfoStrings(infoString, splitPattern);
    for (String hostGrpString : hostGrpStrings) {
     if (hostGrpString == null) {
      continue;
     }
     CLIDataCollector.logger.trace("Processing HostGroupInfo : "
       + hostGrpString);
     // Get Host Group Name
     Properties hgProps = smCliParser.getPropsForKeys(hostGrpString,
       new String[] { "Host Group:", "Host Group", "HOST GROUP" });

     // The name is read from "Host Group:", else from "Host Group" cut before "]", else from "HOST
     // GROUP". It stays "N/A" when the lookup returns null.
     String hostGroupName = "N/A";
     if (hgProps != null) {
      String tmpName = hgProps.getProperty("Host Group:");
      if (tmpName.equals("NotAvailable")) {
       // Could not obtain Host Group Name -
       // Try with pattern "Host Group"
       tmpName = hgProps.getProperty("Host Group");
       if (!tmpName.equals("NotAvailable")) {
        hostGroupName = getLeadingName(tmpName,
          "]");
       } else {
        hostGroupName = hgProps
          .getProperty("HOST GROUP");
       }
      } else {// Host Group Name
       // Obtained from
       // "Host Group: <name>"
       hostGroupName = tmpName;
      }
     }

     if (hostGroupName == null
       || hostGroupName.equals("NotAvailable")) {
      CLIDataCollector.logger.error("Unable To parse Host Group Name In Str"
        + hostGrpString);
      continue;
     }

     // " Host:" is used when present, otherwise " Host". The label list is passed along to
     // getStringsWithPrefix.
     String pattern = " Host:";
     if (!hostGrpString.contains(pattern)) {
      pattern = " Host";
     }
     // Split string into different host strings
     String[] hostStrings = smCliParser.getStringsWithPrefix(
       hostGrpString,
       pattern,
       new String[] { "Host Group", "Host Port", "Host Type",
         "Type" });
     if (hostStrings == null) {
      CLIDataCollector.logger.error("Unable To parse Host Info Strings for Host Group : "
        + hostGroupName);
      continue;
     }

     for (String hostString : hostStrings) {
      CLIDataCollector.logger.trace("Processing HostString : "
        + hostString);
      HostGroupInfo hostGroupInfo = new HostGroupInfo();
      // Map is a name <-> List of Values Map.
      Properties props = smCliParser
        .getListPropsForKeys(hostString, keys, new String[] {
          "=", "/", ":" });
      // Values are lists split on "=", "/" or ":". getFirstListValueForKey gives "N/A" when a key
      // has no value.
      if (props != null) {
       hostGroupInfo.hostGroupName = hostGroupName;
       hostGroupInfo.hostName = getFirstListValueForKey(
         props, keys[2]);
       hostGroupInfo.hostType = getFirstListValueForKey(
         props, keys[1]);
       // When the "Host Type" value is NotAvailable, the plain "Type" value is used.
       if (hostGroupInfo.hostType.equals("NotAvailable")) {
        hostGroupInfo.hostType = getFirstListValueForKey(
          props, keys[3]);
       }
       ArrayList portWwnList = (ArrayList) props.get(keys[0]);
       if (portWwnList != null && !portWwnList.isEmpty()) {
        hostGroupInfo.hostPortWwns = new String[portWwnList
          .size()];
        for (int p = 0; p < portWwnList.size(); p++) {
         hostGroupInfo.hostPortWwns[p] = (String) portWwnList
           .get(p);
        }
       }
       ArrayList aliasList = (ArrayList) props.get(keys[4]);
       if (aliasList != null && !aliasList.isEmpty()) {
        hostGroupInfo.hostAlias = new String[aliasList
          .size()];
        for (int p = 0; p < aliasList.size(); p++) {
         hostGroupInfo.hostAlias[p] = (String) aliasList
           .get(p);
        }
       }
       hostGroupList.add(hostGroupInfo);
      }
     }
    }
   }
   if (hostGroupList.size() > 0) {
    hostGroupArrObj = new HostGroupInfo[hostGroupList.size()];
    for (int d = 0; d < hostGroupList.size(); d++) {
     hostGroupArrObj[d] = (HostGroupInfo) hostGroupList.get(d);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger
     .error(" Error In parse HostGroup Info : "
       + hostGroupInformationString + " Exception : "
       + e.getMessage());
   CLIDataCollector.PrintStacktrace(e);
  }
  return hostGroupArrObj;
 }

 /**
  * Splits the host text into blocks and gives one HostInfo per block that yields any properties.
  * Returns an empty array for null or empty input and null when no block yields a host.
  */
 public HostInfo[] getAllIndividualHosts(String infoString) {
  if (infoString == null || infoString.equals("")) {
   CLIDataCollector.logger.error("hostInformationString is NULL/EMPTY. Hence, no information available about indvidual host(s).");
   return new HostInfo[0];
  }
  CLIDataCollector.logger.trace("infoString =" + infoString);

  ArrayList hostList = new ArrayList();
  String keys[] = { "Host Port", "Host Type", "[Host ", " HOST ", "Type",
    "Alias", "Host", "Host port identifier", "Host type" };
  HostInfo[] hostInfoArr = null;
  try {
   // Bracketed entries are split on "[Host ", escaped because the pattern is a regex. Otherwise
   // the code uses "HOST", or "Host" only when neither of the others occurs.
   String splitPattern = "\\[Host ";

   if (!infoString.contains("[Host")) {
    splitPattern = "HOST";
   }
   // "Host" is used only when neither "[Host" nor "HOST" occurs.
   if (!infoString.contains("[Host") && !infoString.contains("HOST")
     && infoString.contains("Host")) {
    splitPattern = "Host";
   }

   // Unlike getInfoStrings, every piece is kept, including any text before the first match.
   String[] hostStrings = getHostInfoStrings(infoString, splitPattern);
   for (String hostString : hostStrings) {
    if (hostString == null || hostString.equals("")) {
     CLIDataCollector.logger.error("hostString is NULL/EMPTY. Hence continue from next hostString");
    }
    CLIDataCollector.logger.trace("Processing hostString : "
      + hostString);

    HostInfo hostInfo = new HostInfo();
    // Map is a name <-> List of Values Map
    Properties props = smCliParser.getListPropsForKeys(hostString,
      keys, new String[] { "=", "/", ":" });
    // Pieces with no known labels, such as leading text, are skipped.
    if (props == null || props.isEmpty()) {
     continue;
    }

    // The name comes from "[Host " cut before "]", else from "Host", else from " HOST ".
    String tmpStr = getFirstListValueForKey(props, "[Host ");
    if (tmpStr == null || tmpStr.equalsIgnoreCase("NotAvailable")) {
     // Try to get Host Name from "Host" Key
     tmpStr = getFirstListValueForKey(props, "Host");
     if (tmpStr == null
       || tmpStr.equalsIgnoreCase("NotAvailable")) {
      hostInfo.hostName = getFirstListValueForKey(props,
        " HOST ");
     } else {
      hostInfo.hostName = tmpStr;
     }
    } else {
     hostInfo.hostName = getLeadingName(tmpStr, "]");
    }

    // The type comes from "Host Type", then "Host type", then "Type", moving on when a value is
    // NotAvailable (any letter case for the second).
    tmpStr = getFirstListValueForKey(props, "Host Type");
    if (tmpStr == null || tmpStr.equals("NotAvailable")) {
     // Try to get Host Type from "Host type" (Without
     // caps)
     tmpStr = getFirstListValueForKey(props, "Host type");
     if (tmpStr == null
       || tmpStr.equalsIgnoreCase("NotAvailable")) {
      hostInfo.hostType = getFirstListValueForKey(props,
        "Type");
     } else {
      hostInfo.hostType = tmpStr;
     }
    } else {
     hostInfo.hostType = tmpStr;
    }

    // The port list comes from "Host Port", or from "Host port identifier" when that is missing or
    // empty.
    ArrayList portWwnList = (ArrayList) props.get("Host Port");
    if (portWwnList == null || portWwnList.isEmpty()) {
     // Get Host Port Identifier
     portWwnList = (ArrayList) props
       .get("Host port identifier");
    }
    if (portWwnList != null && !portWwnList.isEmpty()) {
     hostInfo.hostPortWwns = new String[portWwnList.size()];
     for (int p = 0; p < portWwnList.size(); p++) {
      hostInfo.hostPortWwns[p] = (String) portWwnList.get(p);
     }
    }
    ArrayList aliasList = (ArrayList) props.get("Alias");
    if (aliasList != null && !aliasList.isEmpty()) {
     hostInfo.hostAlias = new String[aliasList.size()];
     for (int p = 0; p < aliasList.size(); p++) {
      hostInfo.hostAlias[p] = (String) aliasList.get(p);
     }
    }
    hostList.add(hostInfo);
   }
   if (hostList.size() > 0) {
    hostInfoArr = new HostInfo[hostList.size()];
    for (int d = 0; d < hostList.size(); d++) {
     hostInfoArr[d] = (HostInfo) hostList.get(d);
    }
   }
  } catch (Exception e) {
   CLIDataCollector.logger.error(" Error In parse HostInfo : "
     + infoString + " Exception : " + e.getMessage());
   CLIDataCollector.PrintStacktrace(e);
  }
  return hostInfoArr;
 }

 /**
  * Splits before every match of prefixString, used as a regex, and returns all pieces with no null
  * slots. For example, "a[Host x[Host y" with "\\[Host " gives "a", "[Host x" and "[Host y".
  */
 public String[] getHostInfoStrings(String parseStr, String prefixString) {

  String tmpParseStr = parseStr.replaceAll(prefixString, "OPSTOR-"
    + prefixString);
  String[] tmpInfoStrings = tmpParseStr.split("OPSTOR-");
  String infoStrings[] = new String[tmpInfoStrings.length];
  int j = 0;
  for (int i = 0; i < tmpInfoStrings.length; i++) {
   infoStrings[j++] = tmpInfoStrings[i];
  }
  return infoStrings;

 }

 /**
  * Properties here hold ArrayList values, not strings. Returns the first element, or "N/A" when
  * the key is missing, the list is empty or its first element is null.
  */
 public String getFirstListValueForKey(Properties props, String key) {
  String result = "N/A";
  ArrayList<String> tmpList = (ArrayList<String>) props.get(key);
  // Only the first value is used
  if (tmpList != null && tmpList.size() > 0) {
   String tmpResult = tmpList.get(0);
   if (tmpResult != null) {
    result = tmpResult;
   }
  }
  return result;
 }

 /**
  * Null or NotAvailable gives "N/A". Colons become spaces, so "0A:1B" gives "0a 1b". Text with no
  * spaces and longer than two characters gets a space every two characters. Text that already has
  * spaces is only lower-cased.
  */
 public static String getFormattedWwnString(String wwn) {
  // Format a WWN as lower case byte pairs separated by spaces
  if (wwn == null || wwn.equals("NotAvailable")) {
   return "N/A";
  } else {
   String formattedWwnString = wwn;
   if (wwn.contains(":")) {
    formattedWwnString = wwn.replaceAll(":", " ");
   } else if (!wwn.contains(" ") && wwn.length() > 2) {
    StringBuffer sb = new StringBuffer(wwn);
    // Each pass inserts a space and then moves three places on, so "0A1B2C" gives "0A 1B2C" and
    // then "0A 1B 2C", which is lower-cased to "0a 1b 2c".
    for (int i = 2; i < sb.length(); i++) {
     sb = sb.insert(i, ' ');
     i += 2; // after adding new characters for loop will need to continue 3 positions further 
    }
    formattedWwnString = sb.toString();
   }
   formattedWwnString = formattedWwnString.toLowerCase();
   return formattedWwnString;
  }
 }

 /**
  * Joins the values with a fixed delimiter between them and none after the last, so volume "Vol1"
  * and LUN "3" give "Vol1", the delimiter, then "3". A null or empty array gives "", and a null
  * element is appended as "null".
  */
 public static String getResyncKey(String[] cols) {
  // Use this Utility method in Comparision and Parser so that the Key
  // remains the same
  String resyncKey = "";
  String delim = "-SIMS-";
  if (cols != null && cols.length > 0) {
   for (int i = 0; i < cols.length; i++) {
    if (i == cols.length - 1) {
     resyncKey += cols[i];
    } else {
     resyncKey += cols[i] + delim;
    }
   }
  }
  return resyncKey;
 }

 /**
  * Multiplies by 1024 and truncates to three decimals, so "2.5" gives 2560.0. Null or unparsable
  * text gives 0.0.
  */
 public static double convertCapacityInTBToGB(String diskCapacityInTB) {
  CLIDataCollector.logger
    .info("[ SMIArrayUtil - convertCapacityInTBToGB ] Capacity In TB = "
      + diskCapacityInTB);
  try {
   if (diskCapacityInTB == null) {
    return 0d;
   }
   double diskCapacity = Double.parseDouble(diskCapacityInTB);
   double gbSize = diskCapacity * 1024;
   long tmpSize = (long) (gbSize * 1000);
   // Truncate the value to 3 decimal places
   gbSize = tmpSize / 1000.0;
   CLIDataCollector.logger
     .info("[ SANCapacityUtil - convertCapacityInTBToGB ] Capacity In GB = "
       + gbSize);
   return gbSize;
  } catch (Exception e) {
   CLIDataCollector.logger
     .error("[ SMIArrayUtil - convertCapacityInTBToGB ] Exception while converting capacity in TB to GB. Message = "
       + e.getMessage());
   CLIDataCollector.PrintStacktrace(e);
  }
  return 0.0d;
 }
}
