/*
 * Looks up which inventory tables to collect for a device and records the result of a data
 * collection run. FetchInventoryTableIDs opens its own customer connection and caches the table
 * IDs it finds in a static synchronized map, keyed by the device and type parameters, for the life
 * of the process. The two UpdateDataCollectionStatus overloads use a connection that the caller
 * supplies. They stamp the collection time and status on inventorymaster and
 * inventoryschedulerdatatable and delete that system's pending TaskTypeID 1 rows from
 * probescheduledetail. They differ in how they name tables and how they bind the values.
 */
package com.brilador.sims.linuxagent;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.ConsumerEngineThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	
	/**
	 * Maps a "deviceID$collectionType$categoryID$types" key to the ArrayList of table IDs. Nothing
	 * in this class ever evicts an entry.
	 */
	public static Map InvTableHashMap=Collections.synchronizedMap(new HashMap());

    public Inventory() {       

    }
    
    /**
     * Returns the ordered, distinct table IDs for the device. A cache hit returns the stored list
     * object itself. A device ID of -1 returns an empty list without a query. On an exception the
     * rows read so far are returned, and nothing is cached.
     */
    public ArrayList<Integer> FetchInventoryTableIDs(InventoryTypes Data, String strCustomerName)
    {
    	
    	ArrayList<Integer> TableID = new ArrayList<Integer>();
    	Connection MySQLConn = null;
    	PreparedStatement Stmt = null;
    	ResultSet rs = null;
   		String strSQL = "";
   		
   		try
   		{
   			if(Data.getnDeviceID() != -1)
			{
   		   		// Example: device 7, collection type 1, category 3 and types "1,2" give the key
   		   		// "7$1$3$1,2". Types written with different spacing or order get separate entries.
   		   		String  strKey=""+Data.getnDeviceID()+"$"+Data.getnCollectionType()+"$"+Data.getnDeviceCategoryID()+"$"+Data.getStrInventoryTypes();

				if(InvTableHashMap.size()>0 && InvTableHashMap.containsKey(strKey))
				{
	   				TableID = null;
	   				TableID = (ArrayList<Integer>)InvTableHashMap.get(strKey);
	   				return TableID;
				}
   				MySQLConn = new DBConnection().getCustomerConnection(strCustomerName);
   				// A null type string is treated as "", and "".split gives one empty element, so
   				// the IN list always holds at least one placeholder.
   				String strTypes = Data.getStrInventoryTypes() == null ? "" : Data.getStrInventoryTypes();
   				String[] inventoryTypes = strTypes.split(",");
   				// One "?" per type. For example, "1,2,3" gives "?,?,?".
   				StringBuilder placeholders = new StringBuilder();
   				for (int i = 0; i < inventoryTypes.length; i++)
   				{
   					if (i > 0)
   						placeholders.append(",");
   					placeholders.append("?");
   				}
				// The category join condition is added only when the category ID is positive, and
				// the parameter binding below follows the same test.
				if(Data.getnDeviceCategoryID() > 0)
				{	
					strSQL = "select distinct ias.inventorytableid as OutputValue from inventoryattributeschema ias inner join inventorytablesmaster itm on itm.inventorytableid=ias.inventorytableid "
					        	+ "inner join inventoryconfigdetails ic on ic.schemaid=ias.schemaid inner join inventorydevicetypemapping idtm on idtm.configid=ic.configid where ias.isattributeconsiderfordc=1 and "
					        	+ "ic.isrequiredforcollection=1 and ias.datacollectiontype=? "
					        	+ "and idtm.deviceid=? and idtm.devicecategoryid=?"
					        	+ " and ias.inventorytype in (" + placeholders + ") "
					        	+ "order by ias.inventorytype,itm.priority,ias.tablename;";
				}
				else
				{
					strSQL = "select distinct ias.inventorytableid as OutputValue from inventoryattributeschema ias " 
							+" inner join inventorytablesmaster itm on itm.inventorytableid=ias.inventorytableid " 
							+" inner join inventoryconfigdetails ic on ic.schemaid=ias.schemaid " 
							+" inner join inventorydevicetypemapping idtm on idtm.configid=ic.configid " 
							+" where ias.isattributeconsiderfordc=1 and ic.isrequiredforcollection=1 and "
							+" ias.datacollectiontype=?"
							+" and idtm.deviceid=?" 
							+" and  ias.inventorytype in (" + placeholders + ") "
							+"order by ias.inventorytype,itm.priority,ias.tablename;";
				}		
				Stmt = MySQLConn.prepareStatement(strSQL);
				// Binding order: collection type at 1, device at 2, category at 3 when positive,
				// then the trimmed types. For example, category 0 with types "1, 2" binds the
				// types at 3 and 4.
				int nParam = 1;
				Stmt.setInt(nParam++, Data.getnCollectionType());
				Stmt.setInt(nParam++, Data.getnDeviceID());
				if(Data.getnDeviceCategoryID() > 0)
					Stmt.setInt(nParam++, Data.getnDeviceCategoryID());
				for (String strType : inventoryTypes)
					Stmt.setString(nParam++, strType.trim());
				rs = Stmt.executeQuery();
				while (rs.next())
				{	
					TableID.add(rs.getInt("OutputValue"));
				}
				rs.close();
				
				// The entry is stored only after every row has been read, so a failed query leaves
				// no partial entry in the cache.
				InvTableHashMap.put(strKey, TableID);
	            DBConnection.closeAll(MySQLConn, rs, Stmt);		
			}
   		}
   		catch(Exception exe)
   		{
   			DBConnection.closeAll(MySQLConn, rs, Stmt);
   			Discovery.logger.error("Exception in FetchInventoryTableIDs"+exe.getMessage(),exe);
   		}
   		finally
	   	{
            DBConnection.closeAll(MySQLConn, rs, Stmt);		
	   	}
    	Discovery.logger.trace("Returning FetchInventoryTableIDs "+TableID);
    	return TableID;
    }
    
    /**
     * Works on tables named with the customer schema and takes the status, system and site IDs as
     * ints joined into the SQL text. The caller keeps ownership of the connection. Only the
     * statement created here is closed.
     */
    public void UpdateDataCollectionStatus(int nSystemID , int nStatus, String strCustomerName,Connection MySQLConn, int nSiteid)
	{	
		Discovery.logger.trace("Start of UpdateDataCollectionStatus");
		Statement Stmt = null;
   		String strSQL = "";
   		// This overload always updates scheduler rows for inventory types 1, 2 and 3.
   		String strInventoryType="1,2,3";
   		
		try 
		{
			Stmt = MySQLConn.createStatement();

	      	String strSchema = quoteIdentifier(strCustomerName);
	      	// Both time columns get the current server time formatted as a string like "dd/mm/yy
	      	// hh:mi:ss AM".
	      	Stmt.execute("Update "+strSchema+".inventorymaster set Datacollectiontime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DatacollectionStatus="+nStatus +" where Systemid="+ nSystemID +" and Siteid="+nSiteid);

	      	strSQL = "Update "+strSchema+".inventoryschedulerdatatable SET"
	            	+" Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
	                +" Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'),"
	                +" inProgress = 0,"
	                +" DataCollectionStatus = " + nStatus
	                + "  where Siteid =" + nSiteid + " and SystemID = " +nSystemID +" and InventoryType in (" +strInventoryType+")";
	      	Discovery.logger.trace("Update inventoryschedulerdatatable :: "+strSQL);
	      	Stmt.executeUpdate(strSQL);
	      	// The site ID is matched against SiteID and the system ID against ProbeSchedulerID.
	      	Stmt.execute("Delete from " + strSchema + ".probescheduledetail where SiteID="+nSiteid+" and ProbeSchedulerID="+nSystemID+" and TaskTypeID = 1");
			
		}
		catch (Exception exe) 
		{
			Discovery.logger.error("Exception in UpdateDataCollectionStatus"+exe.getMessage(),exe);
		}	
		finally
	   	{
			// Passes only the statement to closeAll, so the connection the caller supplied is left
			// open.
			DBConnection.closeAll(null, null, Stmt);		
	   	}
		Discovery.logger.trace("End of UpdateDataCollectionStatus");
	}

	/**
	 * Wraps a name in backticks and doubles any backtick inside it. For example, ab`c becomes
	 * `ab``c`. A null name becomes `null` through String.valueOf.
	 */
	private static String quoteIdentifier(String strName)
	{
		return "`" + String.valueOf(strName).replace("`", "``") + "`";
	}

    /**
     * Uses unqualified table names, so it acts on whatever schema the connection has as its
     * default. Every value is bound as a parameter, and strErrorDescription is also written to the
     * scheduler table. Only SQLException is caught; any other exception reaches the caller.
     */
    public void UpdateDataCollectionStatus(int nSystemID, int nStatus, String strErrorDescription, String strInventoryType, String strCustomerName, Connection MySQLConn,int nSiteid)
    {

        Discovery.logger.trace("Start of UpdateDataCollectionStatus");
        try{

            try (PreparedStatement stmt_updatecollectionstatus = MySQLConn.prepareStatement("Update inventorymaster set Datacollectiontime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime=FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), DatacollectionStatus=? where Systemid=? and Siteid=?;")){

                stmt_updatecollectionstatus.setInt(1,nStatus);
                stmt_updatecollectionstatus.setInt(2,nSystemID);
                stmt_updatecollectionstatus.setInt(3,nSiteid);
                stmt_updatecollectionstatus.execute();

            }
            // For example, "'1','2'" gives ["1","2"], so the placeholders become "?,?" and the
            // types are bound at 5 and 6, after status, error text, site and system.
            List<String> listInventoryTypes = splitInventoryTypes(strInventoryType);
            String strTypePlaceholders = String.join(",", Collections.nCopies(listInventoryTypes.size(), "?"));
            try (PreparedStatement stmt_schedulerdata = MySQLConn.prepareStatement("Update inventoryschedulerdatatable SET Datacollectiontime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), Datacollectionattempttime = FROM_UNIXTIME(UNIX_TIMESTAMP(),'%d/%m/%y %h:%i:%s %p'), inProgress = 0, DataCollectionStatus = ?, errordescription=?  where Siteid =? and SystemID = ? and InventoryType in ("+strTypePlaceholders+");")){

                stmt_schedulerdata.setInt(1,nStatus);
                stmt_schedulerdata.setString(2,strErrorDescription);
                stmt_schedulerdata.setInt(3,nSiteid);
                stmt_schedulerdata.setInt(4,nSystemID);
                for (int i = 0; i < listInventoryTypes.size(); i++) {
                    stmt_schedulerdata.setString(5 + i, listInventoryTypes.get(i));
                }
                stmt_schedulerdata.execute();
            }

            // When the consumer engine holds a probe ID for the key
            // "customer$$SAPP$$system$$SAPP$$site", the delete is narrowed to that ProbeID.
            // Otherwise every TaskTypeID 1 row for the site and scheduler is deleted.
            if(ConsumerEngineThread.AgentProbeIDQueue.containsKey(strCustomerName+"$$SAPP$$"+nSystemID+"$$SAPP$$"+nSiteid)){
                try (PreparedStatement stmt_scheduledata = MySQLConn.prepareStatement("Delete from probescheduledetail where SiteID=? and ProbeID=? and ProbeSchedulerID=? and TaskTypeID = 1;")) {
                    stmt_scheduledata.setInt(1,nSiteid);
                    stmt_scheduledata.setInt(2, ConsumerEngineThread.AgentProbeIDQueue.get(strCustomerName+"$$SAPP$$"+nSystemID+"$$SAPP$$"+nSiteid));
                    stmt_scheduledata.setInt(3, nSystemID);
                    stmt_scheduledata.executeUpdate();
                }
            }
            else{
                try (PreparedStatement stmt_scheduledata = MySQLConn.prepareStatement("Delete from probescheduledetail where SiteID=? and ProbeSchedulerID=? and TaskTypeID = 1;")) {
                    stmt_scheduledata.setInt(1,nSiteid);
                    stmt_scheduledata.setInt(2, nSystemID);
                    stmt_scheduledata.executeUpdate();
                }
            }
        }catch (SQLException exe)
        {
            Discovery.logger.error("Exception in UpdateDataCollectionStatus"+exe.getMessage(),exe);
        }
        Discovery.logger.trace("End of UpdateDataCollectionStatus");
    }

    /**
     * Splits on commas, trims each part, and removes one pair of surrounding single quotes. A lone
     * "'" is kept as it is because it is shorter than 2 characters. A null input gives a list
     * holding one null, which still yields a single placeholder bound to null.
     */
    private static List<String> splitInventoryTypes(String strInventoryType) {
        List<String> listTypes = new ArrayList<>();
        if (strInventoryType == null) {
            listTypes.add(null);
            return listTypes;
        }
        for (String strType : strInventoryType.split(",")) {
            String strValue = strType.trim();
            if (strValue.length() >= 2 && strValue.startsWith("'") && strValue.endsWith("'")) {
                strValue = strValue.substring(1, strValue.length() - 1);
            }
            listTypes.add(strValue);
        }
        return listTypes;
    }
}
