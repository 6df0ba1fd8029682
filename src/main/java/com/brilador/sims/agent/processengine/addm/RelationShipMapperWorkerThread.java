/*
 * Builds ADDM monitoring resources from discovered application data, then loads each application's
 * sensor ports into a shared in-memory map. run first calls CreateResource, which calls the
 * Addm_Mapping procedure and tries the mapped profiles of each pending application row against
 * their poller. It creates a resource for the first profile whose login succeeds and then marks
 * the row processed. run then reads each application code's ports and timeouts and merges them,
 * without duplicate ports, into ADDM.MapListGeneralSensor. Both phases use the one injected
 * connection, which run closes at the end, and the thread's running flag is reset to 0 in every
 * case.
 */
package com.brilador.sims.agent.processengine.addm;

import com.Ostermiller.util.Base64;
import com.brilador.sims.Test.ServerTest;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * run reads the connection, customer, site and thread name stored by these setters, so they need
 * to be set before run is called.
 */
public class RelationShipMapperWorkerThread extends WorkerParameters{

	private String customerName="ims";
	private String threadName="";
	private int siteId=1;
	/**
	 * Shared by both phases of run; run's finally block closes it, so it is no longer usable after
	 * one run.
	 */
	private Connection MyConn = null;

	@Override
	public void setCustomer(String customerName) {
		this.customerName=customerName;
		
	}

	@Override
	public void setConnection(Connection conn) {
		this.MyConn = conn;
		
	}

	@Override
	public void setSiteId(int siteId) {
		this.siteId=siteId;
		
	}
	
	
	@Override
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	@Override
	public void run(){
		Statement stmt=null,stmt1=null;
		ResultSet rs=null,rs1=null;
		try{
			// CreateResource catches its own exceptions, so a failure there does not stop the
			// sensor-port load below.
			CreateResource(MyConn);
			
			stmt=MyConn.createStatement();
			stmt1=MyConn.createStatement();
			
			// The outer query yields only distinct application codes that have a sensor name and a
			// port; the inner query then fetches that code's port and timeout pairs.
			rs=stmt.executeQuery("select  distinct det.Appcode as Appcode  from connectiondetails det , applicationdiscmaster master where det.appcode = master.appcode  and length(master.sensorname)>0 and length(port)>0 ");
			while(rs.next())
			{
				// Runs on a second statement so the outer result set stays open while this one is
				// read.
				rs1=stmt1.executeQuery("select  distinct det.Appcode, Port, master.ntimeout as TimeOut from connectiondetails det , applicationdiscmaster master where det.appcode = master.appcode  and length(master.sensorname)>0 and length(port)>0 and master.AppCode = "+rs.getInt("Appcode"));
				while(rs1.next())
				{
					// The key is the customer, then "$$SAPP$$", then the code; for example,
					// customer "ims" and code 12 give "ims$$SAPP$$12".
					if (ADDM.MapListGeneralSensor.containsKey(customerName + "$$SAPP$$" + rs.getInt("AppCode")))
					{
						boolean bStatus=false;
						// An existing list is checked and extended while holding the GeneralSensor
						// class lock.
						synchronized (GeneralSensor.class)
						{
							GeneralSensor objlist = ADDM.MapListGeneralSensor.get(customerName + "$$SAPP$$" + rs.getInt("AppCode"));
							for (DataMap localMapObj:objlist.getDataMapList())
			            	{
								// Ports are compared ignoring case; a port already in the list
								// keeps its first timeout, and the new row is dropped.
								if (localMapObj.getKey().equalsIgnoreCase(rs1.getString("Port")))
								{
									bStatus = true;
								}
			            	}
							if (!bStatus)
							{
								DataMap dataMapObj = new DataMap();
								dataMapObj.setKey(rs1.getString("Port"));
								dataMapObj.setValue(rs1.getString("TimeOut"));
								objlist.getDataMapList().add(dataMapObj);
								ADDM.MapListGeneralSensor.put(customerName + "$$SAPP$$" + rs.getInt("AppCode"),objlist);
							}
						}
					}
					else
					{
						DataMap dataMapObj = new DataMap();
						dataMapObj.setKey(rs1.getString("Port"));
						dataMapObj.setValue(rs1.getString("TimeOut"));
						GeneralSensor objList = new GeneralSensor();
						ArrayList<DataMap> DataMapList =  new ArrayList<>();
						DataMapList.add(dataMapObj);
						objList.setDataMapList(DataMapList);
						ADDM.MapListGeneralSensor.put(customerName + "$$SAPP$$" + rs.getInt("AppCode"),objList);
					}
					
				}
				rs1.close();
			}
			rs.close();
			// The self-health status is refreshed only when the sensor-port load finishes without
			// an exception.
			JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_ADDM_RELATIONSHIP_MAPPER, MyConn, siteId, customerName);
		}catch(Exception ex){
			Discovery.logger.error("Exception during the Resource creation Thread"+ex.getMessage(), ex);
		}finally{
			// Runs even on failure, so the status map always shows this thread as 0 once run ends.
			WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
			DBConnection.closeAll(null, rs, stmt);
			// Unlike the call above, this one also closes the shared connection.
			DBConnection.closeAll(MyConn, rs1, stmt1);
		}
	}

	// Parses "key$$$$value|key$$$$value" into a table; returns null on a malformed entry.
	private static Hashtable<String, String> parseConfigValue(String confValues)
	{
			Hashtable<String,String> params = new Hashtable<String,String>();
		// StringTokenizer skips empty entries, so "a$$$$1||b$$$$2" yields two entries.
		StringTokenizer strTokValues = new StringTokenizer(confValues, "|");
        while(strTokValues.hasMoreTokens())
        {
            String tokVal = strTokValues.nextToken();
            // The delimiter string is treated as a set of characters, so any run of '$' splits,
            // and a single '$' inside a key or value splits it too.
            StringTokenizer subTok = new StringTokenizer(tokVal,"$$$$");
            // An entry with three or more parts, such as "a$$$$b$$$$c", makes the whole method
            // return null; a repeated key keeps its last value.
            if((subTok.countTokens() > 0) && (subTok.countTokens() <= 2))
            {
                String key , val;
                try{
                	key = subTok.nextToken();
                }
                catch(NoSuchElementException nse){
                	Discovery.logger.error("In ConfigValue String Param is null fortoken = " + tokVal + "\n"+nse.getMessage(), nse);
                	return null;
                }
                try{
                	val = subTok.nextToken();
                }
                catch(NoSuchElementException nse)
                {
                	// An entry with only a key, such as "user", maps to an empty string.
                	Discovery.logger.error("Value is empty string for "+tokVal+"\n"+nse.getMessage(), nse);
                	val = "";
                }
                params.put(key, val);
            }
            else
            {
            	return null;
            }
        }
        return params;
	}
	
	/**
	 * Processes application rows still at resourcestatus 0 and sets each to 1 whether or not any
	 * profile logged in, so later runs do not pick that row up again.
	 */
	public void CreateResource(Connection conn)
	{
		ResultSet rs = null,rs1=null,rs2=null;
		Statement stmt=null,stmt1=null,stmt2=null;
		String strTemp="";
		try{
			stmt = conn.createStatement();
			stmt1=conn.createStatement();
			stmt2=conn.createStatement();
			
			stmt.execute("call Addm_Mapping()");
			rs = stmt.executeQuery("select profileid, dataid, Systemid, applicationid from addm_application_details where resourcestatus = 0 and length(profileid)> 0");
			while(rs.next())
			{
				int nPollerID=-1;
				// profileid is a comma list such as "3,7"; profiles are tried in that order until
				// one succeeds.
				String strProfileIds[] = rs.getString("profileid").split(",");
				for(String strProfileId : strProfileIds)
				{
					// A profile with no poller mapped for this application is skipped.
					rs1 = stmt1.executeQuery("select mas.PollerID, mas.pollertype as pollertype from addm_profiletocomponentmap map, pollermaster mas where  mas.pollerid = map.pollerid  and map.profileid = " + strProfileId + " and map.appcode = " + rs.getInt("applicationid"));
			        if(rs1.next())
			        {
			        	
			        	// The id is trimmed, so " 7" parses; a non-numeric id throws outside the
			        	// login try and ends the whole pass through the outer catch.
			        	int nProfileID = Integer.parseInt(strProfileId.trim());
			        	String strPollerName = rs1.getString("pollertype") ;
			        	nPollerID = rs1.getInt("PollerID");
			        	strTemp = "SELECT PollerConfigID, ProfileValues ,ADDMMandatoryStatus, ConfigParams, ADDMQuery FROM application_profilevalues  det where PollerID = " + rs1.getInt("PollerID") + " and ProfileID = " + nProfileID;
			        	rs1.close();
			        	// Re-executing stmt1 replaces the poller result, which is why the poller's
			        	// values were copied out just above.
			        	rs1=stmt1.executeQuery(strTemp);
			        	String strParamList="";
			        	// hashParams is keyed by parameter name and feeds the login test;
			        	// objHashTable is keyed by PollerConfigID and is passed to
			        	// ResourceCreation.
			        	Hashtable<String,String> hashParams = new Hashtable<>();
			        	Hashtable<String,String> objHashTable = new Hashtable<>();
			        	String strInsertParamList="";
			        	while(rs1.next())
			        	{
			        		// IPAddress matches ignoring case, while Port and JMX are
			        		// case-sensitive substrings such as "JMX Port"; these values come from
			        		// discovered data rather than the stored profile value.
			        		if(rs1.getString("ADDMQuery").equalsIgnoreCase("IPAddress") || rs1.getString("ADDMQuery").contains("Port") || rs1.getString("ADDMQuery").contains("JMX"))
			        		{
			        			if(rs1.getString("ADDMQuery").equalsIgnoreCase("IPAddress"))
			        				rs2=stmt2.executeQuery("select IPaddress as KeyValue from InventoryMaster where SystemID ="+rs.getInt("SystemID"));
			        			else{
			        				// The ADDMQuery text is used as the KeyName, so "JMX Port"
			        				// reads the value discovered for this DataID and SystemID.
			        				strTemp = "select KeyValue from addm_application_details_data where DataId = "+rs.getInt("DataID")+" and SystemID = "+rs.getInt("SystemID")+" and KeyName = '"+rs1.getString("ADDMQuery")+"'";
			        				rs2=stmt2.executeQuery(strTemp);
			        			}
			        			// When no discovered value exists, the parameter is left out of
			        			// both tables.
			        			if(rs2.next())
			        			{
			        				hashParams.put(rs1.getString("ConfigParams"), rs2.getString("KeyValue"));
			        				objHashTable.put(rs1.getString("PollerConfigID"), rs2.getString("KeyValue"));
			        				rs2.close();
			        			}
			        			else
			        				rs2.close();
			        		}
			        		else
			        		{
			        			if(rs1.getString("ConfigParams").equalsIgnoreCase("Password"))
			        			{
			        				// Only the login parameters get the Base64-decoded password;
			        				// objHashTable keeps the stored text.
			        				hashParams.put(rs1.getString("ConfigParams"), Base64.decode(rs1.getString("ProfileValues")));
			        			}
			        			else
			        			{
			        				hashParams.put(rs1.getString("ConfigParams"), rs1.getString("ProfileValues"));
			        			}
			        			objHashTable.put(rs1.getString("PollerConfigID"), rs1.getString("ProfileValues"));
			        		}
			        	}
			        	rs1.close();
			        	try
			        	{
			        		boolean status=false;
			        		// JBoss skips ServerTest and passes when the map's text contains
			        		// "port" in any case and "JMX Port" is not "-1"; a map without "JMX
			        		// Port", such as {Port=8080}, also passes.
			        		if(!strPollerName.equalsIgnoreCase("JBoss"))
			        			status=ServerTest.test(strPollerName, hashParams);
			        		else
			        		{
			        			if(hashParams.toString().toLowerCase().contains("port") && !"-1".equals(hashParams.get("JMX Port")))
			        				status=true;
			        		}
			        		if(status)
			        		{
			        			String strResourceName = "";
	        					// Joins hostname and application name with "_" for rows with this
	        					// DataID, or gives an empty string when none match.
	        					rs2 = stmt2.executeQuery("select if( Group_concat(inv.OriginalHostname, '_', ApplicationName) is null, '', Group_concat(inv.OriginalHostname, '_', ApplicationName) ) as ResName from addm_application_details det, Inventorymaster inv where inv.SystemID = det.systemid and inv.siteid = det.siteid and dataid ="+rs.getInt("DataID"));
			        			if(rs2.next())
			        			{
			        				strResourceName = rs2.getString("ResName");
			        			}
			        			rs2.close();
			        			ADDM.ResourceCreation(conn, rs.getInt("SystemID"),rs.getInt("DataID"),strResourceName,rs.getInt("ApplicationID"),nPollerID,objHashTable,siteId,nProfileID);
			        			
			        			// An existing row with status 0 for this data, system and profile
			        			// is set to 1; otherwise a new row with status 1 is inserted.
			        			rs2 = stmt2.executeQuery("select count(*) from ADDM_RESOURCE where status = 0 and  DataID = "+rs.getInt("DataID")+" and SystemID = "+rs.getInt("SystemID")+" and ProfileID = "+nProfileID);
			        			if(rs2.next())
			        			{
			        				if(rs2.getInt(1)>0)
			        				{
			        					rs2.close();
			        					stmt2.execute("Update Addm_Resource set status = 1 where DataID = "+rs.getInt("DataID")+" and SystemID = "+rs.getInt("SystemID")+" and ProfileID = "+nProfileID);
			        					// Leaves the profile loop, so the row's remaining profiles
			        					// are not tried.
			        					break;
			        				}
			        			}
			        			rs2.close();
			        			stmt2.execute("INSERT into ADDM_RESOURCE (SiteID, SystemID, DataID, ProfileID, Status) values ("+siteId+","+rs.getInt("SystemID")+","+rs.getInt("DataID")+","+nProfileID+",1);");
			        			break;
			        		}
			        		else
			        		{
			        			// After a failed login, the loop goes on to the next profile.
			        			Discovery.logger.info("Login failed");
			        		}
			        	}catch(Exception ex)
			        	{
			        		// Errors from the test or the creation are logged for this profile,
			        		// and the next profile is tried.
			        		Discovery.logger.error("Error in Login "+ex.getMessage(), ex);
			        	}
			        	
			        }
			        rs1.close();
				}
				// Runs after the profile loop whether or not a resource was created.
				stmt2.execute("Update addm_application_details set ResourceStatus = 1 where SystemID = "+rs.getInt("SystemID")+" and DataID = "+rs.getInt("DataID"));
			}
			rs.close();
		}catch(Exception ex){
			Discovery.logger.error("Error while creating the Resource"+ex.getMessage(), ex);
		}finally{
			DBConnection.closeAll(null, rs, stmt);
			DBConnection.closeAll(null, rs1, stmt1);
			DBConnection.closeAll(null, rs2, stmt2);
		}
	}
}
