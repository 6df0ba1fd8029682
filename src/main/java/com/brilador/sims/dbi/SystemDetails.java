/*
 * Holds the identifiers and names of one placement chain, from vCenter through datacenter, cluster
 * and host to a guest system, as plain fields with getters and setters. The no-argument
 * constructor sets every ID to -1 and every name to an empty string. The copy constructor copies
 * all ten fields from another instance through its getters.
 */
package com.brilador.sims.dbi;

public class SystemDetails
{
	private int nVcenterSystemID;
	/**
	 * Datacenter and cluster IDs are long while the system IDs are int; passing a long to an int
	 * setter needs an explicit cast.
	 */
	private long lDataceneterID;
	private long lClusterID;
	private int nHostSystemID;
	private int nGuestSystemID;
	private String strVcenterHostName;
	private String strDataceneterName;
	private String strClusterName;
	private String strHostName;
	private String strGuestHostName;
	
	public SystemDetails()
	{
		// Every field starts at -1 or an empty string rather than 0 or null, so the names can be
		// used without a null check.
		nVcenterSystemID = -1;
		lDataceneterID = -1;
		lClusterID = -1;
		nHostSystemID = -1;
		nGuestSystemID = -1;
		strVcenterHostName = "";
		strDataceneterName = "";
		strClusterName = "";
		strHostName = "";
		strGuestHostName = "";
	}
	
	/**
	 * The strings are shared rather than duplicated, which is harmless because String is
	 * immutable; objDetails must not be null.
	 */
	public SystemDetails(SystemDetails objDetails)
	{
		strVcenterHostName = objDetails.getStrVcenterHostName();
		strDataceneterName = objDetails.getStrDataceneterName();
		strClusterName = objDetails.getStrClusterName();
		strHostName = objDetails.getStrHostName();
		strGuestHostName = objDetails.getStrGuestHostName();
		nVcenterSystemID = objDetails.getnVcenterSystemID();
		lDataceneterID = objDetails.getlDataceneterID();
		lClusterID = objDetails.getlClusterID();
		nHostSystemID = objDetails.getnHostSystemID();
		nGuestSystemID = objDetails.getnGuestSystemID();
	}
	
	public int getnVcenterSystemID()
	{
		return nVcenterSystemID;
	}
	public void setnVcenterSystemID(int nVcenterSystemID)
	{
		this.nVcenterSystemID = nVcenterSystemID;
	}
	public long getlDataceneterID()
	{
		return lDataceneterID;
	}
	public void setlDataceneterID(long lDataceneterID)
	{
		this.lDataceneterID = lDataceneterID;
	}
	public long getlClusterID()
	{
		return lClusterID;
	}
	public void setlClusterID(long lClusterID)
	{
		this.lClusterID = lClusterID;
	}
	public int getnHostSystemID()
	{
		return nHostSystemID;
	}
	public void setnHostSystemID(int nHostSystemID)
	{
		this.nHostSystemID = nHostSystemID;
	}
	public int getnGuestSystemID()
	{
		return nGuestSystemID;
	}
	public void setnGuestSystemID(int nGuestSystemID)
	{
		this.nGuestSystemID = nGuestSystemID;
	}
	public String getStrVcenterHostName()
	{
		return strVcenterHostName;
	}
	public void setStrVcenterHostName(String strVcenterHostName)
	{
		this.strVcenterHostName = strVcenterHostName;
	}
	public String getStrDataceneterName()
	{
		return strDataceneterName;
	}
	public void setStrDataceneterName(String strDataceneterName)
	{
		this.strDataceneterName = strDataceneterName;
	}
	public String getStrClusterName()
	{
		return strClusterName;
	}
	public void setStrClusterName(String strClusterName)
	{
		this.strClusterName = strClusterName;
	}
	public String getStrHostName()
	{
		return strHostName;
	}
	public void setStrHostName(String strHostName)
	{
		this.strHostName = strHostName;
	}
	public String getStrGuestHostName()
	{
		return strGuestHostName;
	}
	public void setStrGuestHostName(String strGuestHostName)
	{
		this.strGuestHostName = strGuestHostName;
	}
	
}
