/*
 * Holds the discovered attributes of one host or device as a plain mutable bean. These include
 * identifiers, OS and hardware strings, network addresses, job and rule numbers, state flags, and
 * IP address and MAC lists. It has no logic of its own: each field has a getter and setter that
 * read or replace it directly. Jackson builds and writes it as JSON through those accessors.
 * GetHostName reads its original host name, FQDN and system name to choose the reported host name.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

/**
 * Unknown JSON properties are skipped instead of failing deserialization. On serialization, null
 * values and empty strings or collections are left out of the output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class HostDetails {
	
	private String strGUID;
	private String strMasterProbeHost;
	private String strOsName;
	private String strLinuxDistribution;
	/**
	 * This is separate from strOriginalHostName, strFQDN and strSystemName. GetHostName keeps the
	 * name it chooses in its own field and does not set this one.
	 */
	private String strHostName;
	
	
	private String strObjectID;

	private String strIPAddress;
	private String strGateWayIP;
	private String strProfileID;
	private String strDomainName;
	private String strProcessorID;

	private String strBiosSerialNo;
	/**
	 * GetHostName uses this for HOSTNAME_OPTION 2 only when it is non-null and non-empty;
	 * otherwise it uses strOriginalHostName.
	 */
	private String strFQDN;
	private String strOsCaption;
	/**
	 * Capitalised unlike the other fields; its accessors are getError and setError.
	 */
	private String Error;
	
	private String strUUID;
	private String strManufacturer;
	private String strModel;
	
	/**
	 * The int fields start at 0 until set, so a stored 0 cannot be told apart from a value that
	 * was never assigned.
	 */
	private int nJobID;
	private int nRuleID;
	private int nRuleType;
	private int nDeviceID;
	private int nSystemID;
	private int nAddressWidth;
	private int nIsManaged;
	
	
	private int nCollectionType;
	/**
	 * This is a second, independent copy of the collection type. Nothing in this class keeps it in
	 * step with nCollectionType, so each must be set on its own.
	 */
	private int nCollectionType_Old;
	private int nCollectionStatus;

	
	/**
	 * The boolean flags start as false until set, so false also stands for a flag that was never
	 * assigned.
	 */
	private boolean bIsDevice;
	private boolean bDHCPEnabled;
	private boolean bIsStandAloneHost;
	private boolean bNoVLANConfig;
	private boolean bIntelAMTEnabled;
	private boolean bIsVirtualMachine;
	private boolean bIsDomainController;
	private boolean bIsClusterIPAddress;
	private boolean bIsClusterMemberIPAddress;

	private boolean bJobResetRequired; 
	
	/**
	 * Neither list is created here, so each stays null until its setter is called. The getters
	 * return the stored list object itself, so changes made through a returned list show up in
	 * this object.
	 */
	private ArrayList<String> ipAddressVec;
	private ArrayList<String> macIDVec;

	/**
	 * These two lack the private modifier, so other classes in this package can read or write them
	 * directly as well as through their accessors. GetHostName uses strOriginalHostName as is for
	 * option 1, and as the fallback for options 2 and 3.
	 */
	String strOriginalHostName;
	String strSystemName;
	
	private int nOriginalDeviceCategoryID;
	
	private String strVersion;
	private String strLocation;
	private String strAgentAssetTag;
	
	private String strSelfServiceVersion;
	private String strSelfServiceFilename;
	
	
	public String getStrModel() {
		return strModel;
	}
	public void setStrModel(String strModel) {
		this.strModel = strModel;
	}
	public String getStrManufacturer() {
		return strManufacturer;
	}
	public void setStrManufacturer(String strManufacturer) {
		this.strManufacturer = strManufacturer;
	}
	
	public String getStrVersion() {
		return strVersion;
	}
	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}
	public String getStrLocation() {
		return strLocation;
	}
	public void setStrLocation(String strLocation) {
		this.strLocation = strLocation;
	}
	public String getStrAgentAssetTag() {
		return strAgentAssetTag;
	}
	public void setStrAgentAssetTag(String strAgentAssetTag) {
		this.strAgentAssetTag = strAgentAssetTag;
	}

	public String getStrSelfServiceVersion() {
		return strSelfServiceVersion;
	}
	public void setStrSelfServiceVersion(String strSelfServiceVersion) {
		this.strSelfServiceVersion = strSelfServiceVersion;
	}
	public String getStrSelfServiceFilename() {
		return strSelfServiceFilename;
	}
	public void setStrSelfServiceFilename(String strSelfServiceFilename) {
		this.strSelfServiceFilename = strSelfServiceFilename;
	}
	public String getStrUUID() {
		return strUUID;
	}
	public void setStrUUID(String strUUID) {
		this.strUUID = strUUID;
	}
	public String getStrGUID() {
		return strGUID;
	}
	public void setStrGUID(String strGUID) {
		this.strGUID = strGUID;
	}
	
	public String getStrMasterProbeHost() {
		return strMasterProbeHost;
	}
	public void setStrMasterProbeHost(String strMasterProbeHost) {
		this.strMasterProbeHost = strMasterProbeHost;
	}
	public String getStrOsName() {
		return strOsName;
	}
	public void setStrOsName(String strOsName) {
		this.strOsName = strOsName;
	}
	public String getStrLinuxDistribution() {
		return strLinuxDistribution;
	}
	public void setStrLinuxDistribution(String strLinuxDistribution) {
		this.strLinuxDistribution = strLinuxDistribution;
	}
	public String getStrHostName() {
		return strHostName;
	}
	public void setStrHostName(String strHostName) {
		this.strHostName = strHostName;
	}
	public String getStrObjectID() {
		return strObjectID;
	}
	public void setStrObjectID(String strObjectID) {
		this.strObjectID = strObjectID;
	}

	public String getStrIPAddress() {
		return strIPAddress;
	}
	public void setStrIPAddress(String strIPAddress) {
		this.strIPAddress = strIPAddress;
	}
	public String getStrGateWayIP() {
		return strGateWayIP;
	}
	public void setStrGateWayIP(String strGateWayIP) {
		this.strGateWayIP = strGateWayIP;
	}
	public String getStrProfileID() {
		return strProfileID;
	}
	public void setStrProfileID(String strProfileID) {
		this.strProfileID = strProfileID;
	}
	public String getStrDomainName() {
		return strDomainName;
	}
	public void setStrDomainName(String strDomainName) {
		this.strDomainName = strDomainName;
	}

	public String getStrProcessorID() {
		return strProcessorID;
	}
	public void setStrProcessorID(String strProcessorID) {
		this.strProcessorID = strProcessorID;
	}

	public String getStrBiosSerialNo() {
		return strBiosSerialNo;
	}
	public void setStrBiosSerialNo(String strBiosSerialNo) {
		this.strBiosSerialNo = strBiosSerialNo;
	}
	public String getStrFQDN() {
		return strFQDN;
	}
	public void setStrFQDN(String strFQDN) {
		this.strFQDN = strFQDN;
	}
	public String getStrOsCaption() {
		return strOsCaption;
	}
	public void setStrOsCaption(String strOsCaption) {
		this.strOsCaption = strOsCaption;
	}
	public String getError() {
		return Error;
	}
	public void setError(String error) {
		Error = error;
	}
	/**
	 * Accessor names keep the field prefix after get, set or is (getnJobID, isbIsDevice). As a
	 * result, the JSON property names match the field names, such as nJobID and bIsDevice.
	 */
	public int getnJobID() {
		return nJobID;
	}
	public void setnJobID(int nJobID) {
		this.nJobID = nJobID;
	}
	public int getnRuleID() {
		return nRuleID;
	}
	public void setnRuleID(int nRuleID) {
		this.nRuleID = nRuleID;
	}
	public int getnRuleType() {
		return nRuleType;
	}
	public void setnRuleType(int nRuleType) {
		this.nRuleType = nRuleType;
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
	public void setnIsManaged(int nIsManaged) {
		this.nIsManaged = nIsManaged;
	}
	/**
	 * nCollectionType and nCollectionType_Old have separate accessors, and setting one leaves the
	 * other untouched.
	 */
	public int getnCollectionType() {
		return nCollectionType;
	}
	public void setnCollectionType(int nCollectionType) {
		this.nCollectionType = nCollectionType;
	}
	public int getnCollectionType_Old() {
		return nCollectionType_Old;
	}
	public void setnCollectionType_Old(int nCollectionType_Old) {
		this.nCollectionType_Old = nCollectionType_Old;
	}
	
	public int getnCollectionStatus() {
		return nCollectionStatus;
	}
	public void setnCollectionStatus(int nCollectionStatus) {
		this.nCollectionStatus = nCollectionStatus;
	}
	public boolean isbIsDevice() {
		return bIsDevice;
	}
	public void setbIsDevice(boolean bIsDevice) {
		this.bIsDevice = bIsDevice;
	}
	public boolean isbDHCPEnabled() {
		return bDHCPEnabled;
	}
	public void setbDHCPEnabled(boolean bDHCPEnabled) {
		this.bDHCPEnabled = bDHCPEnabled;
	}
	public boolean isbIsStandAloneHost() {
		return bIsStandAloneHost;
	}
	public void setbIsStandAloneHost(boolean bIsStandAloneHost) {
		this.bIsStandAloneHost = bIsStandAloneHost;
	}
	public boolean isbNoVLANConfig() {
		return bNoVLANConfig;
	}
	public void setbNoVLANConfig(boolean bNoVLANConfig) {
		this.bNoVLANConfig = bNoVLANConfig;
	}
	public boolean isbIntelAMTEnabled() {
		return bIntelAMTEnabled;
	}
	public void setbIntelAMTEnabled(boolean bIntelAMTEnabled) {
		this.bIntelAMTEnabled = bIntelAMTEnabled;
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
	public boolean isbIsClusterIPAddress() {
		return bIsClusterIPAddress;
	}
	public void setbIsClusterIPAddress(boolean bIsClusterIPAddress) {
		this.bIsClusterIPAddress = bIsClusterIPAddress;
	}
	public boolean isbIsClusterMemberIPAddress() {
		return bIsClusterMemberIPAddress;
	}
	public void setbIsClusterMemberIPAddress(boolean bIsClusterMemberIPAddress) {
		this.bIsClusterMemberIPAddress = bIsClusterMemberIPAddress;
	}
	/**
	 * Returns null until setIpAddressVec has stored a list, so callers must check before
	 * iterating.
	 */
	public ArrayList<String> getIpAddressVec() {
		return ipAddressVec;
	}
	/**
	 * Stores the given list itself, so later changes the caller makes to that list are seen here
	 * too.
	 */
	public void setIpAddressVec(ArrayList<String> ipAddressVec) {
		this.ipAddressVec = ipAddressVec;
	}
	/**
	 * Returns null until setMacIDVec has stored a list; like the IP address list, it is shared
	 * with the caller and not copied.
	 */
	public ArrayList<String> getMacIDVec() {
		return macIDVec;
	}
	public void setMacIDVec(ArrayList<String> macIDVec) {
		this.macIDVec = macIDVec;
	}
	public String getStrOriginalHostName() {
		return strOriginalHostName;
	}
	public void setStrOriginalHostName(String strOriginalHostName) {
		this.strOriginalHostName = strOriginalHostName;
	}
	/**
	 * GetHostName uses this for HOSTNAME_OPTION 3 only when it is non-null and non-empty;
	 * otherwise it uses the original host name.
	 */
	public String getStrSystemName() {
		return strSystemName;
	}
	public void setStrSystemName(String strSystemName) {
		this.strSystemName = strSystemName;
	}

	public int getnOriginalDeviceCategoryID() {
		return nOriginalDeviceCategoryID;
	}
	public void setnOriginalDeviceCategoryID(int nOriginalDeviceCategoryID) {
		this.nOriginalDeviceCategoryID = nOriginalDeviceCategoryID;
	}
	/**
	 * Stored and returned as is; nothing in this class sets or clears it based on the other
	 * fields.
	 */
	public boolean isbJobResetRequired() {
		return bJobResetRequired;
	}
	public void setbJobResetRequired(boolean bJobResetRequired) {
		this.bJobResetRequired = bJobResetRequired;
	}
	
	
	
}
