/*
 * Quartz job that refreshes a process-wide map of license info for each customer's virtual site.
 * On a server install it reads the customer-to-virtual-site pairs, checks each customer schema's
 * getData table for a row with module 13, and stores the value it decrypts in SQL under the key
 * "customer$$SAPP$$siteId". Entries are only added or overwritten, never removed. Each pass holds
 * the class lock while it loops.
 */
package com.brilador.sims.agent.workerthread;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.CustomerSiteDetails;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class AgentLicenseValidator implements StatefulJob
{
	/**
	 * Created by AgentLicenseInitiator before scheduling; read by other code through this static
	 * field.
	 */
	public static Map<String, String> lincenseMap = null;
	
	/**
	 * As a StatefulJob it is not run concurrently with itself by Quartz. Every failure is logged
	 * here, so the scheduler never sees a JobExecutionException.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try 
		{
			validateAndUpdateLicenseMap();
		} 
		catch (Exception e) 
		{
			Discovery.logger.error("Exception in AgentLicenseValidator execute method "+e.getMessage(), e);
		}
	}

	private void validateAndUpdateLicenseMap() 
	{
    	Connection conn = null; 
    	Statement st = null;
    	ResultSet rs = null;
		
		try 
		{
			// Renames the Quartz worker thread that is running this job so that its log lines can
			// be identified.
			Thread.currentThread().setName("AgentLicenseValidatorWorkerThread");
			
			// Install types 1 and 2 are not servers
			if(DBConnection.m_nInstallType == 1 || 
				DBConnection.m_nInstallType == 2)
			{
				Discovery.logger.info("**** The installed type is not MSP-Server ****");
				return;
			}
			
			Discovery.logger.info("**** This is Server, Agent License Validate/Update Started ****");
			
			Map<String,Integer> customerAndVirtualSiteMap = CustomerSiteDetails.getOnlyVirtualSiteCustomers();
			if(customerAndVirtualSiteMap != null)
			{
				Set<Map.Entry<String, Integer>> entrySet = customerAndVirtualSiteMap.entrySet();
				boolean isRowValue = false;
				String licenseQuery = "";
				
				// One statement is reused for every query. Running a new query on a JDBC statement
				// closes the ResultSet it returned before.
				conn = new DBConnection().getConnection();
				st = conn.createStatement();
				
				synchronized (AgentLicenseValidator.class) 
				{
					for(Map.Entry<String, Integer> entry : entrySet)
					{
						// The customer name becomes a backtick-quoted schema name and the site ID
						// is an int, so only those two values vary in the SQL text.
						licenseQuery = "SELECT LInfo FROM " + quoteIdentifier(entry.getKey()) + ".getData WHERE SiteID = " + entry.getValue()+ " AND moduleID = 13";
						rs = st.executeQuery(licenseQuery);
						isRowValue = false;
						if(rs.next())
						{
							isRowValue = true;
							rs.close();	
						}
						
						if (isRowValue)
						{
							// The second query reads the same row again, this time decrypted. If
							// the decryption yields SQL NULL, getString stores null in the map.
							licenseQuery = "SELECT AES_DECRYPT(LInfo,'LICENSE_KEY_PLACEHOLDER') LInfo FROM " + quoteIdentifier(entry.getKey()) + ".getData WHERE SiteID = " + entry.getValue() +" AND moduleID = 13";
						    rs = st.executeQuery(licenseQuery);
						    
						    if (rs.next())
						    	lincenseMap.put(entry.getKey()+"$$SAPP$$"+entry.getValue(), rs.getString(1));
						}
						else
						{
							Discovery.logger.info("**** License Info not available for Customer --> "+entry.getKey()+" SiteID --> "+entry.getValue()+" ****");
						}
					}
				}
			}
			else
			{
				Discovery.logger.info("**** No Virtual Sites Registered to any customer ****");
			}
			Discovery.logger.info("**** This is Server, Agent License Validate/Update Ended ****");
			
			if(st != null)
				st.close();
			if(rs != null)
				rs.close();
		} 
		catch (Exception e) 
		{
			Discovery.logger.error("Error in validateAndUpdateLicenseMap method "+e.getMessage(), e);
		}
		finally
		{
			DBConnection.closeAll(conn, rs, st);
		}
	}

	private static String quoteIdentifier(String strName)
	{
		return "`" + String.valueOf(strName).replace("`", "``") + "`";
	}
}
