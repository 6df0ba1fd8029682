/*
 * Mutable bean for one trap: MacroName, HostName, EnterpriseID, IPAddress, GenericTrap,
 * SpecificTrap, TimestampGen, Description, OIDValue, PDUType and SystemID, all strings that start
 * as "", plus a UNIIDs list.
 */
package com.brilador.sims.syslogalert;

import java.util.ArrayList;

public class TrapsTemplate
{
	private String MacroName = "";
	private String HostName = "";
	private String EnterpriseID = "";
	private String IPAddress = "";
	private String GenericTrap = "";
	private String SpecificTrap = "";
	private String TimestampGen = "";
	private String Description = "";
	private String OIDValue = "";
	private String PDUType = "";
	private String SystemID = "";
	/**
	 * Unlike the string fields, this stays null until setUNIIDs is called, so reading it earlier
	 * yields null.
	 */
	private ArrayList<String> UNIIDs;
	public String getMacroName()
	{
		return MacroName;
	}
	public void setMacroName(String macroName)
	{
		MacroName = macroName;
	}
	public String getHostName()
	{
		return HostName;
	}
	public void setHostName(String hostName)
	{
		HostName = hostName;
	}
	public String getEnterpriseID()
	{
		return EnterpriseID;
	}
	public void setEnterpriseID(String enterpriseID)
	{
		EnterpriseID = enterpriseID;
	}
	public String getIPAddress()
	{
		return IPAddress;
	}
	/**
	 * Like every setter here, this stores whatever it is given, and a null replaces the ""
	 * default.
	 */
	public void setIPAddress(String iPAddress)
	{
		IPAddress = iPAddress;
	}
	public String getGenericTrap()
	{
		return GenericTrap;
	}
	public void setGenericTrap(String genericTrap)
	{
		GenericTrap = genericTrap;
	}
	public String getSpecificTrap()
	{
		return SpecificTrap;
	}
	public void setSpecificTrap(String specificTrap)
	{
		SpecificTrap = specificTrap;
	}
	public String getTimestampGen()
	{
		return TimestampGen;
	}
	public void setTimestampGen(String timestampGen)
	{
		TimestampGen = timestampGen;
	}
	public String getDescription()
	{
		return Description;
	}
	public void setDescription(String description)
	{
		Description = description;
	}
	public String getOIDValue()
	{
		return OIDValue;
	}
	public void setOIDValue(String oIDValue)
	{
		OIDValue = oIDValue;
	}
	public String getPDUType()
	{
		return PDUType;
	}
	public void setPDUType(String pDUType)
	{
		PDUType = pDUType;
	}
	public String getSystemID()
	{
		return SystemID;
	}
	public void setSystemID(String systemID)
	{
		SystemID = systemID;
	}
	public ArrayList<String> getUNIIDs()
	{
		return UNIIDs;
	}
	/**
	 * Stores the list by reference; no copy is made, so later changes by the caller are visible
	 * here.
	 */
	public void setUNIIDs(ArrayList<String> uNIIDs)
	{
		UNIIDs = uNIIDs;
	}
}
