/*
 * Stores one poll's performance values in the database. storeOutputToDB walks a map from parameter
 * name to per-instance values and resolves each name to a ParamID through pollerdetail. For every
 * instance it obtains a DataID from datamaster, creating the row and its threshold details when
 * absent, and inserts the value into coredatapoints. Failures are logged and the affected
 * parameter or value is skipped rather than ending the batch.
 */
package com.brilador.sims.util.dbi;

import com.brilador.sims.main.CLIDataCollector;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class InsertPerfData {

	/**
	 * Site ID written into coredatapoints rows; starts at 1 and is refreshed from
	 * DBConnection.nSiteID only after generateDataId creates a new datamaster row.
	 */
	private static int nSiteID = 1;

	public static void storeOutputToDB(Map<String, ArrayList<DataObject>> paramsWithUniqueInstance, int nPollerID, int nSystemID)
	{
		// The ParamID cache is created on each call, keyed by poller ID and then by parameter
		// name, so its entries last only for this call.
		Map m_ParamIDAttribute = null;
		try
		{
			
			if(paramsWithUniqueInstance == null)
			{
				CLIDataCollector.logger.error("Output Data = NULL");
				return;
			}

			if(m_ParamIDAttribute == null){
				m_ParamIDAttribute = Collections.synchronizedMap(new HashMap());
				CLIDataCollector.logger.trace("Synchronized HashMap for ParamID initialized!!");
			}

			Set outputSet = paramsWithUniqueInstance.keySet();
			Iterator iter = outputSet.iterator();	
			while(iter.hasNext())
			{
				try{
					String param = (String)iter.next();
					HashMap<String, Integer> hm_ParamIDs = null;
					int paramId = 0;
					
					if(m_ParamIDAttribute != null)
						hm_ParamIDs =  (HashMap<String, Integer>)m_ParamIDAttribute.get(nPollerID);
					else
						CLIDataCollector.logger.error("storeOutputToDB :: m_ParamIDAttribute is null!!");
					
					//Look up the Parameter ID in the cached map
					if(hm_ParamIDs != null){
						try {
							// A missing or unparsable entry leaves paramId at 0, which sends the
							// lookup to the database below.
							paramId = (hm_ParamIDs.get(param) == null ? 0 : Integer.parseInt(hm_ParamIDs.get(param).toString()));
						} catch (Exception innerEx) {
							CLIDataCollector.logger.error("storeOutputToDB :: get paramID from HashMap throws exception!!" + innerEx);
						}
					}

					if(paramId == 0)//entry not found in the cached map
					{
						//Fetch parameter ID from database
						paramId = getParamId(nPollerID,param);

						//add it to the cached map
						if(paramId > 0)
						{
							if(hm_ParamIDs == null){
								hm_ParamIDs = new HashMap<String, Integer>();
								hm_ParamIDs.put(param, paramId);
							}
							else
								hm_ParamIDs.put(param, paramId);

							if(m_ParamIDAttribute != null)
								m_ParamIDAttribute.put(nPollerID,hm_ParamIDs);
						}
					}
					else
					{
						CLIDataCollector.logger.info("storeOutputToDB :: paramId from Mem = " + paramId + ", param = " + param + ", for PollerID = " + nPollerID);
					}

					// A parameter with no ParamID is skipped, and none of its values are stored.
					if(paramId == 0)
					{
						CLIDataCollector.logger.error("paramID = 0 for  "+param+" ParamID "+ paramId);
						continue;
					}
					ArrayList<DataObject> DataList = paramsWithUniqueInstance.get(param);
					for(int i = 0; i < DataList.size(); i++)
					{					
						// Each value is wrapped in a one-element list, so the single-row branch
						// with IndexID 0 is used.
						ArrayList<String> Temp = new ArrayList<String>();
						Temp.add(DataList.get(i).Data);
						// A failed insert is logged and the loop moves on to the next instance.
						if(!insertIntoDatabase(nSiteID, nSystemID, paramId, DataList.get(i).UniqueName, Temp))
						{
							CLIDataCollector.logger.error("DataCollectionStat updation didn't happen for SystemID:: "+nSystemID+" ParamID:: "+paramId);
						}
					}
				}
				catch(Exception ex)
				{
					// Catching per parameter keeps one bad entry, such as a null value list, from
					// stopping the rest.
					CLIDataCollector.logger.error("storeOutputToDB:: Exception caught!! "+ex);
				}
			}
		}
		catch(Exception excep)
		{
			CLIDataCollector.logger.error("[EMCClariionPerformance] CollectPerformance Exception caught : "+excep.toString());
		}
	}

	/**
	 * Returns the ParamID for a parameter name under a poller, or 0 when no row matches, the value
	 * is not numeric or the query fails.
	 */
	private static int getParamId(int pollId, String parameter) {
		String strOutputValue = "";
		int nParamID = 0;

		try
		{	
			String strQuery = "Select ParamID as OutputValue from pollerdetail where Parameter = '" + escapeSql(parameter) + "' and PollerID = " + pollId;
			strOutputValue = CLIDataCollector.getValueFromQuery(strQuery);
			
			if(!strOutputValue.trim().isEmpty()) 
				nParamID =  Integer.parseInt(strOutputValue);
			
			if(nParamID == 0)
			{
				CLIDataCollector.logger.error("Parameter " + parameter +" doesn't exist in PollDetail");
			}
		}
		catch(Exception ex)
		{
			CLIDataCollector.logger.error("GetPollId Failed "+ex.toString());
		}
		return nParamID;
	}

	

	/**
	 * Resolves the DataID for the site, system, parameter and instance, then writes the values;
	 * returns false if no DataID could be obtained or the write fails.
	 */
	private static boolean insertIntoDatabase(int siteId, int nSystemID,
			int paramId, String uniqueParameter , ArrayList<String> DataList) {
		int dataId = 0;
		try {

			// dataId starts at 0, so the database lookup always runs.
			if (dataId == 0) {
				// get from DB
				dataId = generateDataId(siteId, nSystemID, paramId,
						uniqueParameter);
				CLIDataCollector.logger.trace("DataID from DB :: " + dataId + ", SystemID :: " + nSystemID+", uniqueParameter :: "+uniqueParameter+", ParamID :: "+paramId);
			}

			if (dataId == 0) {
				CLIDataCollector.logger
						.error("ERROR: generatedataid() failded for SystemID: "
								+ nSystemID + " " + paramId + " "
								+ uniqueParameter);
				CLIDataCollector.logger.error("Insert into database failed");
				return false;
			}

			
			if(!insertIntoDatabase(dataId,DataList))
			{
				CLIDataCollector.logger.error("Insertinto database failed for paramId:  "+paramId);
				return false;
			}

		} catch (Exception ex) {
			CLIDataCollector.logger.error("insertIntoDatabase :: Exception caught : " + ex);
			return false;
		}
		return true;
	}

	/**
	 * Builds one INSERT for all values: a list of two gives rows with IndexID 1 and 2, while a
	 * single value gets IndexID 0. The class-level nSiteID is used rather than the caller's
	 * siteId. An empty list throws on get(0), and the method returns false.
	 */
	private static boolean insertIntoDatabase(int dataId, ArrayList<String> DataList) {
		boolean bFlag = false;
		try {
			String strSQL = "insert into ims.coredatapoints ( SiteID, DataID, Data, TimePeriod, IndexID, Day ) values ";

			if(DataList.size() > 1)
			{
				int index = 0;
				while (index < DataList.size())
				{
					// index is incremented inside the comma test, so no comma follows the last
					// tuple.
					strSQL  = strSQL.concat("( "+nSiteID+","+ dataId+",\""+ escapeSql(DataList.get(index).trim()) + "\", now()," + (index+1) + ", day(now()))");
					if( ++index  < DataList.size())
						strSQL = strSQL.concat(",");
				}
			}
			else
			{
				strSQL  = strSQL.concat("( "+nSiteID+","+ dataId+",'"+ escapeSql(DataList.get(0).trim()) + "', now(), 0, day(now()) )");
			}

			CLIDataCollector.executeSQL(strSQL);
			bFlag = true;
		} catch (Exception excep) {
			CLIDataCollector.logger.error("insertIntoDatabase() failed", excep);
			return false;
		}
		return bFlag;
	}
	
	/**
	 * Looks up the DataID for the key columns and returns an existing one directly. If none
	 * exists, it inserts a datamaster row, reads the new ID back, makes sure the shared connection
	 * is usable and calls PopulateActivethresholddetails. On a parse or SQL failure, the ID read
	 * so far, often 0, is returned.
	 */
	private static int generateDataId(int siteId, int nSystemID,
			int paramId, String uniqueParameter) {
		String strOutputValue = "";
		CallableStatement callStmt = null;
		int dataID = 0;

		try {
			String strSQL =  "select sql_cache DataID as OutputValue from datamaster where SiteID = "+siteId+" and MonitoringID = "+nSystemID+" and ParamID = "+paramId+" and UniqueParameter = '"+escapeSql(uniqueParameter)+"'";

			strOutputValue = CLIDataCollector.getValueFromQuery(strSQL).trim();
			if(strOutputValue.trim().length() > 0)
				dataID = Integer.parseInt(strOutputValue);

			if(dataID <= 0)
			{
				String queryInsert = "insert into datamaster ( SiteID, MonitoringID,  ParamID, UniqueParameter,IsCustomPoller ) values ("+siteId+","+nSystemID+","+ paramId+",'"+escapeSql(uniqueParameter)+"', 0)";
				CLIDataCollector.executeSQL(queryInsert); 

				strSQL = "select sql_cache DataID as OutputValue from datamaster where SiteID = "+siteId+" and MonitoringID = "+nSystemID+" and ParamID = "+paramId+" and UniqueParameter = '"+escapeSql(uniqueParameter)+"'";
				
				strOutputValue = CLIDataCollector.getValueFromQuery(strSQL).trim();
				
				if(strOutputValue.trim().length() > 0)
					dataID = Integer.parseInt(strOutputValue);

				//If Connection was set to null fetch connection object from database
				if(CLIDataCollector.Conn != null)
				{
					// A closed or failing connection is closed and replaced through
					// DBConnection.getInstance before the procedure call; a null connection is
					// replaced in the else branch.
					if(CLIDataCollector.Conn.isClosed() || !DBConnection.isValidConnection(CLIDataCollector.Conn))
					{
						CLIDataCollector.logger.warn("executeSQL:: Database connection is closed!!!. Re-connecting to the database...");
						CLIDataCollector.Conn.close();
						DBConnection dbConnection = new DBConnection();
			           	CLIDataCollector.Conn = dbConnection.getInstance();
					}
				}
				else
				{
					DBConnection dbConnection = new DBConnection();
		           	CLIDataCollector.Conn = dbConnection.getInstance();
				}

				//Fill updated STATIC values
				nSiteID = DBConnection.nSiteID;

				// nSiteID has just been copied from DBConnection, which getInstance may have
				// reloaded. The procedure runs only when the re-read found a positive ID.
				if(dataID > 0){
					CLIDataCollector.logger.info("getDataID generated new DataID:: " + dataID + ", Calling Procedure:: CALL PopulateActivethresholddetails(1, " + dataID + ", " + siteId + ")");
					callStmt = CLIDataCollector.Conn.prepareCall("{CALL PopulateActivethresholddetails(1, " + dataID + ", " + siteId + ")}");
					callStmt.execute();
				}

			}
			
		} catch (NumberFormatException | SQLException | IOException e) {
			CLIDataCollector.logger.error("DataID generation Failed for site id " + siteId + " ResourceID " + nSystemID
					+ " paramId " + paramId + " Uniq Param " + uniqueParameter, e);
		} finally{
            try {
                if (callStmt != null)
                    callStmt.close();
            } catch (Exception e2) {
            	CLIDataCollector.logger.error(e2);
            }
        }
		return dataID;
	}

	// Escapes a value for use inside a quoted SQL string literal
	private static String escapeSql(String value) {
		// Backslashes are doubled first so the escapes added for quotes are not doubled again; for
		// example, it's becomes it\'s.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}
}
