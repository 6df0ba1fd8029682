/*
 * Carries one discovered host's identity, OS, network and hardware details as a Jackson-mapped
 * bean, with setters that clean incoming text. Every String setter passes its value through
 * trimQuotes, so all single and double quotes are stripped before storage; int and boolean setters
 * store values as given. The three list setters never replace their lists. They append to them,
 * skipping null or zero-length entries and trimming and unquoting the rest. On JSON input unknown
 * properties are ignored, and on output null or empty values are omitted.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

/**
 * This Class includes all the getter and setters functionalties of HostDetails.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class HostDetails {

    /**
     * String fields start as null. Only getStrModel maps null to an empty string; every other
     * String getter can return null.
     */
    private String strOsName;
    private String strLinuxDistribution;
    private String strHostName;
    private String strIPAddress;
    private String strGateWayIP;
    private String strDomainName;
    private String strProcessorID;
    private String strBiosSerialNo;
    private String strFQDN;
    private String strOsCaption;
    private String strUUID;
    private String strMasterAgentConnectivityStatusDescription;
    private String strManufacturer;
    private String strModel;
    private String strChassisType;
    /**
     * Numeric and flag fields default to 0 and false until set, and their setters apply no range
     * checks.
     */
    private int nDeviceID;
    private int nSystemID;
    private int nAddressWidth;
    private int nIsManaged;
    private int nCollectionType;
    private int nCollectionStatus;
    private int nMasterAgentConnectivityStatus;
    private boolean bDHCPEnabled;
    private boolean bIsVirtualMachine;
    private boolean bIsDomainController;
    private boolean bJobResetRequired;
    /**
     * The three lists are created empty here and never reassigned, so their getters never return
     * null.
     */
    private ArrayList<String> ipAddressVec = new ArrayList<>();
    private ArrayList<String> macIDVec = new ArrayList<>();
    /**
     * These two fields have package access rather than private, so other classes in the discovery
     * package can read them directly; their setters still strip quotes.
     */
    String strOriginalHostName;
    String strSystemName;
    private int nOriginalDeviceCategoryID;
    private int nPCSystemType;
    private int nBatteryStatus;
    private ArrayList<String> chassisVec = new ArrayList<>();

    /**
     * The only getter that substitutes an empty string for null, so callers never see a null
     * model.
     */
    public String getStrModel() {
        return (strModel == null) ? "" : strModel;
    }

    public void setStrModel(String strModel) {
        // Quotes are removed but whitespace is kept; for example " 'X1' " is stored as " X1 ".
        this.strModel = trimQuotes(strModel);
    }

    public String getStrManufacturer() {
        return strManufacturer;
    }

    public void setStrManufacturer(String strManufacturer) {
        this.strManufacturer = trimQuotes(strManufacturer);
    }

    /**
     * nAgentInstallerType and nIsMSIAgent are set to 0 explicitly, which matches the implicit
     * default of the other int fields.
     */
    private int nAgentInstallerType = 0;
    private String strVersion;
    private String strLocation;
    private String strAgentAssetTag;
    private int nIsMSIAgent = 0;

    public String getStrVersion() {
        return strVersion;
    }

    public void setStrVersion(String strVersion) {
        this.strVersion = trimQuotes(strVersion);
    }

    public String getStrLocation() {
        return strLocation;
    }

    public void setStrLocation(String strLocation) {
        this.strLocation = trimQuotes(strLocation);
    }

    public String getStrAgentAssetTag() {
        return strAgentAssetTag;
    }

    public void setStrAgentAssetTag(String strAgentAssetTag) {
        this.strAgentAssetTag = trimQuotes(strAgentAssetTag);
    }

    public int getnAgentInstallerType() {
        return nAgentInstallerType;
    }

    public void setnAgentInstallerType(int nAgentInstallerType) {
        this.nAgentInstallerType = nAgentInstallerType;
    }

    public String getStrUUID() {
        return strUUID;
    }

    public void setStrUUID(String strUUID) {
        this.strUUID = trimQuotes(strUUID);
    }

    public String getStrOsName() {
        return strOsName;
    }

    public void setStrOsName(String strOsName) {
        this.strOsName = trimQuotes(strOsName);
    }

    public String getStrLinuxDistribution() {
        return strLinuxDistribution;
    }

    public void setStrLinuxDistribution(String strLinuxDistribution) {
        this.strLinuxDistribution = trimQuotes(strLinuxDistribution);
    }

    public String getStrHostName() {
        return strHostName;
    }

    public void setStrHostName(String strHostName) {
        this.strHostName = trimQuotes(strHostName);
    }

    public String getStrIPAddress() {
        return strIPAddress;
    }

    public void setStrIPAddress(String strIPAddress) {
        this.strIPAddress = trimQuotes(strIPAddress);
    }

    public String getStrGateWayIP() {
        return strGateWayIP;
    }

    public void setStrGateWayIP(String strGateWayIP) {
        this.strGateWayIP = trimQuotes(strGateWayIP);
    }

    public String getStrDomainName() {
        return strDomainName;
    }

    public void setStrDomainName(String strDomainName) {
        this.strDomainName = trimQuotes(strDomainName);
    }

    public String getStrProcessorID() {
        return strProcessorID;
    }

    public void setStrProcessorID(String strProcessorID) {
        this.strProcessorID = trimQuotes(strProcessorID);
    }

    public String getStrBiosSerialNo() {
        return strBiosSerialNo;
    }

    public void setStrBiosSerialNo(String strBiosSerialNo) {
        this.strBiosSerialNo = trimQuotes(strBiosSerialNo);
    }

    public String getStrFQDN() {
        return strFQDN;
    }

    public void setStrFQDN(String strFQDN) {
        this.strFQDN = trimQuotes(strFQDN);
    }

    public String getStrOsCaption() {
        return strOsCaption;
    }

    public void setStrOsCaption(String strOsCaption) {
        this.strOsCaption = trimQuotes(strOsCaption);
    }

    public int getnDeviceID() {
        return nDeviceID;
    }

    public void setnDeviceID(int nDeviceID) {
        this.nDeviceID = nDeviceID;
    }

    public int getnSystemID() {
        return nSystemID;
    }

    public void setnSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }

    public int getnAddressWidth() {
        return nAddressWidth;
    }

    public void setnAddressWidth(int nAddressWidth) {
        this.nAddressWidth = nAddressWidth;
    }

    public int getnIsManaged() {
        return nIsManaged;
    }

    public void setnIsManaged(int isManaged) {
        this.nIsManaged = isManaged;
    }

    public int getnCollectionType() {
        return nCollectionType;
    }

    public void setnCollectionType(int nCollectionType) {
        this.nCollectionType = nCollectionType;
    }

    public int getnCollectionStatus() {
        return nCollectionStatus;
    }

    public void setnCollectionStatus(int nCollectionStatus) {
        this.nCollectionStatus = nCollectionStatus;
    }

    public boolean isbDHCPEnabled() {
        return bDHCPEnabled;
    }

    public void setbDHCPEnabled(boolean bDHCPEnabled) {
        this.bDHCPEnabled = bDHCPEnabled;
    }

    public boolean isbIsVirtualMachine() {
        return bIsVirtualMachine;
    }

    public void setbIsVirtualMachine(boolean bIsVirtualMachine) {
        this.bIsVirtualMachine = bIsVirtualMachine;
    }

    public boolean isbIsDomainController() {
        return bIsDomainController;
    }

    public void setbIsDomainController(boolean bIsDomainController) {
        this.bIsDomainController = bIsDomainController;
    }

    /**
     * Returns the internal list itself, so a caller's changes show in this object and in any JSON
     * written from it.
     */
    public ArrayList<String> getIpAddressVec() {
        return ipAddressVec;
    }

    /**
     * Appends rather than replaces, so calling twice with ["a"] leaves ["a", "a"]. Each entry is
     * trimmed before its quotes are removed. So " 'a' " becomes "a", but "' a'" becomes " a" with
     * its inner space kept. A blank entry such as "  " passes the length check and is added as an
     * empty string. A null or empty argument changes nothing.
     */
    public void setIpAddressVec(ArrayList<String> ipAddressVec) {
        if (ipAddressVec != null && !ipAddressVec.isEmpty()) {
            for (int itr = 0; itr < ipAddressVec.size(); itr++) {
                if (ipAddressVec.get(itr) != null && ipAddressVec.get(itr).length() > 0) {
                    this.ipAddressVec.add(trimQuotes(ipAddressVec.get(itr).trim()));
                }
            }
        }

    }

    public ArrayList<String> getMacIDVec() {
        return macIDVec;
    }

    /**
     * Uses the same append and trim-then-unquote rules as setIpAddressVec, including keeping
     * duplicates and existing entries.
     */
    public void setMacIDVec(ArrayList<String> macIDVec) {
        if (macIDVec != null && !macIDVec.isEmpty()) {
            for (int itr = 0; itr < macIDVec.size(); itr++) {
                if (macIDVec.get(itr) != null && macIDVec.get(itr).length() > 0) {
                    this.macIDVec.add(trimQuotes(macIDVec.get(itr).trim()));
                }
            }
        }

    }

    public String getStrOriginalHostName() {
        return strOriginalHostName;
    }

    /**
     * The original name is cleaned the same way as strHostName but stored separately, so the two
     * can hold different values.
     */
    public void setStrOriginalHostName(String strOriginalHostName) {
        this.strOriginalHostName = trimQuotes(strOriginalHostName);
    }

    public String getStrSystemName() {
        return strSystemName;
    }

    public void setStrSystemName(String strSystemName) {
        this.strSystemName = trimQuotes(strSystemName);
    }

    public int getnOriginalDeviceCategoryID() {
        return nOriginalDeviceCategoryID;
    }

    public void setnOriginalDeviceCategoryID(int nOriginalDeviceCategoryID) {
        this.nOriginalDeviceCategoryID = nOriginalDeviceCategoryID;
    }

    public boolean isbJobResetRequired() {
        return bJobResetRequired;
    }

    public void setbJobResetRequired(boolean bJobResetRequired) {
        this.bJobResetRequired = bJobResetRequired;
    }

    public String getStrChassisType() {
        return strChassisType;
    }

    /**
     * Holds a single value, independent of chassisVec, which collects many.
     */
    public void setStrChassisType(String strChassisType) {
        this.strChassisType = trimQuotes(strChassisType);
    }

    public int getnPCSystemType() {
        return nPCSystemType;
    }

    public void setnPCSystemType(int nPCSystemType) {
        this.nPCSystemType = nPCSystemType;
    }

    public int getnBatteryStatus() {
        return nBatteryStatus;
    }

    public void setnBatteryStatus(int nBatteryStatus) {
        this.nBatteryStatus = nBatteryStatus;
    }

    public int getnIsMSIAgent() {
        return nIsMSIAgent;
    }

    public void setnIsMSIAgent(int nIsMSIAgent) {
        this.nIsMSIAgent = nIsMSIAgent;
    }

    public int getnMasterAgentConnectivityStatus() {
        return nMasterAgentConnectivityStatus;
    }

    public void setnMasterAgentConnectivityStatus(int nMasterAgentConnectivityStatus) {
        this.nMasterAgentConnectivityStatus = nMasterAgentConnectivityStatus;
    }

    public String getStrMasterAgentConnectivityStatusDescription() {
        return strMasterAgentConnectivityStatusDescription;
    }

    public void setStrMasterAgentConnectivityStatusDescription(String strMasterAgentConnectivityStatusDescription) {
        // Only the description is unquoted; the numeric connectivity status beside it is stored as
        // given.
        this.strMasterAgentConnectivityStatusDescription = trimQuotes(strMasterAgentConnectivityStatusDescription);
    }

    /**
     * Returns the live list that setChassisVec appends to.
     */
    public ArrayList<String> getChassisVec() {
        return chassisVec;
    }

    public void setChassisVec(ArrayList<String> chassisVec) {
        // Applies the same filtering as the other list setters: null and zero-length entries are
        // skipped, and the rest are trimmed, unquoted and appended.
        if (chassisVec != null && !chassisVec.isEmpty()) {
            for (int itr = 0; itr < chassisVec.size(); itr++) {
                if (chassisVec.get(itr) != null && chassisVec.get(itr).length() > 0) {
                    this.chassisVec.add(trimQuotes(chassisVec.get(itr).trim()));
                }
            }
        }
    }

    /**
     * Removes every double and single quote anywhere in the text, not just at the ends; for
     * example O'Brien becomes OBrien. Null and empty input come back unchanged, and whitespace is
     * never trimmed. It is public and static, so other classes can call it without an instance.
     */
    public static String trimQuotes(String strText) {
        if (strText != null && strText.length() != 0) {
            strText = strText.replace("\"", "");
            strText = strText.replace("'", "");
        }

        return strText;
    }

}
