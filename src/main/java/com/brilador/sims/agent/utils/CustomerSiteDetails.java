/*
 * Queries the database for customers and their site ids, choosing queries by
 * DBConnection.m_nInstallType. getCustomersAndSites uses the caller's connection and maps schema
 * or alias names to lists holding at most one site id. getOnlyVirtualSiteCustomers opens its own
 * connection and maps lowercased customer aliases to their virtual probe site.
 */
package com.brilador.sims.agent.utils;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerSiteDetails {

	/**
	 * These install type values are compared against DBConnection.m_nInstallType, and both select
	 * the single-schema path in getCustomersAndSites.
	 */
	public static final int PROFESSIONAL_SETUP=1;
	public static final int MSP_PROBE_SETUP=2;
	
	public static Map<String,List<Integer>> getCustomersAndSites(Connection conn) {
    
    	 PreparedStatement psCustomer=null,pstSites=null;
    	 ResultSet rsCustomer=null,rsSites=null;
    	 Map<String,List<Integer>> customerSiteMap = new HashMap<>();
		try {
			// A null connection is only logged and yields an empty map.
			if(conn!=null) {
				if(DBConnection.m_nInstallType==PROFESSIONAL_SETUP || DBConnection.m_nInstallType==MSP_PROBE_SETUP) {
					List<Integer> site = new ArrayList<>();
				   	pstSites = conn.prepareStatement("SELECT siteID FROM sitemaster ");
			        rsSites = pstSites.executeQuery();
			       
			        // Only the first row is read, so the list holds one id or none, and on this
			        // path the key is ims.
			        if(rsSites.next())
			        	site.add(rsSites.getInt("siteID"));
			        customerSiteMap.put("ims", site);
			     
				} else {
					if(DBConnection.m_nInstallType==DBConnection.SIMS_INSTALL_TYPE_MSP_MULTISITE_SERVER || DBConnection.m_nInstallType==DBConnection.SIMS_INSTALL_TYPE_MSP_WRAPPER) {
						psCustomer=conn.prepareStatement("SELECT cm.AliasName FROM ims.customermaster cm WHERE customerstatus = 0 and AddonId = 0");
					} else if(DBConnection.m_nInstallType==DBConnection.SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER) {
						psCustomer=conn.prepareStatement("SELECT cm.AliasName FROM ims.customermaster cm WHERE customerstatus = 0 and AddonId > 0");
					}
				  	
				    // Reaching this line needs m_nInstallType to match one of the three MSP types
				    // tested above, since only they assign psCustomer.
				    rsCustomer=psCustomer.executeQuery();
				    
				    while(rsCustomer.next()) {
		   				// The customer alias is used as a schema name. Site 1 is excluded and only
		   				// the first virtual probe site is kept; for example, cust1 with sites 3
		   				// and 5 gives cust1 -> [3].
		   				pstSites = conn.prepareStatement("SELECT sm.siteID FROM "+rsCustomer.getString("AliasName")+".sitemaster sm WHERE sm.siteID <> 1 and sm.IsVirtualProbe = 1");
		   			 	rsSites = pstSites.executeQuery();
		   			 	List<Integer> siteList = new ArrayList<>();
		   			 	if(rsSites.next()) {
		   			 	 siteList.add(rsSites.getInt(1));
			   			}
		   			 	// Closed on each pass because pstSites and rsSites are reassigned on the
		   			 	// next one; the finally block covers only the last pair.
		   			 	rsSites.close();
		   			 	pstSites.close();
		   			 	
		   			 	// Customers with no matching site are left out of the map.
		   			 	if(!siteList.isEmpty())
				   			 	customerSiteMap.put(rsCustomer.getString(1),siteList);
		   			}
				    rsCustomer.close();
				}
			}
			else
				Discovery.logger.error("In getCustomersAndSites method - DB connection object is null");
			
		}catch(Exception ex) {
			Discovery.logger.error("Exception in getCustomersAndSites method - "+ex.getMessage(),ex);
			// Returns whatever was collected before the failure; the finally block still runs
			// first.
			return customerSiteMap;
		} finally {
			DBConnection.closeAll(null, rsSites, pstSites);
			DBConnection.closeAll(conn, rsCustomer, psCustomer);
		}
		return customerSiteMap;
   }
	
	/**
	 * Get all virtual probe site with their customer
	 * @return Map<String, Integer> {key: customer, value: siteid}
	 */
	public synchronized static Map<String, Integer> getOnlyVirtualSiteCustomers() {
		ResultSet rs = null;
		Map<String, Integer> customerAndVirtualSiteMap = null;
		String virtualSiteQuery = "";
		// Addon wrapper installs select AddonId > 0, and every other install type selects AddonId
		// = 0.
		if (DBConnection.m_nInstallType==DBConnection.SIMS_INSTALL_TYPE_MSP_ADDON_SERVER_WRAPPER) {
			 virtualSiteQuery = "SELECT cm.AliasName as CustomerName,cd.SiteID AS VirtualSite FROM ims.CustomerMaster cm INNER JOIN  ims.CustomerDetails cd ON cd.CustomerID = cm.CustomerID"
				+ " WHERE cd.IsVirtualProbe = 1  and cm.customerstatus =0 and AddonId > 0";
		} else {
			 virtualSiteQuery = "SELECT cm.AliasName as CustomerName,cd.SiteID AS VirtualSite FROM ims.CustomerMaster cm INNER JOIN  ims.CustomerDetails cd ON cd.CustomerID = cm.CustomerID"
					+ " WHERE cd.IsVirtualProbe = 1  and cm.customerstatus =0 and AddonId = 0";
		}
			
			
		// try-with-resources closes the statement and connection, while rs is passed separately to
		// closeResultSet in finally.
		try (Connection conn = new DBConnection().getConnection(); Statement st = conn.createStatement()) {
			rs = st.executeQuery(virtualSiteQuery);
			// The map is created only after the query succeeds. An SQLException while connecting
			// or querying therefore returns null, while a query with no rows returns an empty map.
			customerAndVirtualSiteMap = new HashMap<String, Integer>();

			while (rs.next()) {
				// Keys are lowercased, so aliases that differ only in case collapse into one key
				// and the later row wins.
				customerAndVirtualSiteMap.put(rs.getString("CustomerName").toLowerCase(), rs.getInt("VirtualSite"));
			}
		} catch (SQLException se) {
			Discovery.logger.error("Exception in getOnlyVirtualSiteCustomers "+ se.getMessage(), se);
		} finally {
			DBConnection.closeResultSet(rs);
		}
		return customerAndVirtualSiteMap;
	}
	 
}
