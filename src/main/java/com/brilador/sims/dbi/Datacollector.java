/*
 * Records row-level changes between two snapshots of collected data into MySQL change-log tables,
 * built on JDBC helpers that share one lazily opened connection. Each query helper first checks
 * the shared Conn. It reopens Conn through MySQLConnection when it is null, closed or fails
 * isValid, and copies the site and probe IDs from that connection into the instance. DoChangeLog
 * pairs previous and current rows with CompareVectors and passes each unmatched row to
 * CreateChangeLogStmt. CreateChangeLogStmt writes a Changelog header with executeSQL, reads its ID
 * back with getValueFromQuery, and then writes detail rows in parameterized batches through
 * executePreparedSQL. Most failures are logged rather than thrown, so callers see only return
 * codes or empty results.
 */
package com.brilador.sims.dbi;

import com.brilador.sims.Main.DiscoveryDataCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Datacollector
{
	private Connection Conn; 
	public static Logger logger;
    
    final static String logFile = "../Config/Conf_VMachineMon.properties";
    /**
     * Runs once when the class loads: the log file is loaded first, then the logger is fetched,
     * and that static logger is shared by all instances.
     */
    static
    {
    	DiscoveryDataCollection.loadLogFile(logFile);
    	logger = LogManager.getLogger(Datacollector.class.getName());
    }
	// Connection is considered to be invalid if no response received from server with in
    // following mentioned seconds.
	public static int DBCONNECTION_TIMEOUT = 300;
    
    // Result of comparing current data with previous data
   private final int VECTOR_COMAPARISON_EQUAL = 1;
   private final int VECTOR_COMAPARISON_DIFFERENT = 0;


   // change types
   private final int CHANGE_TYPE_REMOVED = 0;
   private final int CHANGE_TYPE_ADDED = 1;
   
   
   // status indicator
   private final char INSTANCE_DATA_NOT_FOUND = '0';
   private final char INSTANCE_DATA_FOUND = '1';
   
    /**
     * Copied from MySQLConnection on every connect or reconnect and stays -1 until the first one;
     * it is written as SiteID into every Changelog and Changelog_details row.
     */
    public int m_nSiteID =-1 ;
    /**
     * Copied from MySQLConnection together with m_nSiteID on each connect; starts at -1.
     */
    public int m_nProbeID =-1 ;
    
    /**
     * An ordinary void method, not a constructor, despite sharing the class name. It opens a
     * connection when Conn is null and replaces it when it is closed or isValid fails within
     * DBCONNECTION_TIMEOUT seconds. Errors are logged and swallowed, so callers must test Conn
     * afterwards, as executePreparedSQL does.
     */
    public void Datacollector() 
    {   
   	  try
      {
      	if(Conn != null)
      	{
      		if(Conn.isClosed() || !Conn.isValid(DBCONNECTION_TIMEOUT))
      		{
      			logger.warn("Datacollector:: Database connection is closed!!!. Re-connecting to the database...");
      			
      			Conn.close();
      			Conn = null;
      			MySQLConnection Connection1 = new MySQLConnection();
            	Conn = Connection1.getConnection();
            	m_nSiteID = Connection1.nSiteID;
            	m_nProbeID=Connection1.nProbeID;
      		}
	      }
      	else
      	{
      		MySQLConnection Connection1 = new MySQLConnection();
        	Conn = Connection1.getConnection();
        	m_nSiteID = Connection1.nSiteID;
        	m_nProbeID=Connection1.nProbeID;
      	}
      }
      catch (Exception exConnCheck) 
      {
      	logger.error("Datacollector:: Exception caught on connection check "+ exConnCheck);
      	PrintStacktrace(exConnCheck);      	
      }  
    }
    
    
    /**
     * After this, Conn is null, so the next query helper call opens a fresh connection; close
     * errors are only logged.
     */
    public void DBClose()
    {
    	try
    	{
	    	if(Conn != null)
	     	{
	     		Conn.close();
	     		Conn = null;
	     	}
    	}
    	catch (Exception ex)
    	{
    		logger.error("Exception in DBClose : " + ex);
    	}
    }
    
    /**
     * Writes each stack frame as its own error-level log line; a null exception writes nothing.
     */
    private void PrintStacktrace(Exception ex)
    {
    	if(ex != null)
    	{
    		StackTraceElement[] stackTrace = null;
    		stackTrace = ex.getStackTrace();
    		
    		for(int i = 0; i < stackTrace.length; i++)
    		{
    			logger.error(stackTrace[i].toString());
    		}
    	}
    }
    
    //returns -1 if the connection check fails, the query is empty or the statement fails, otherwise 1    	
    public int executeSQL(String strQuery)
    {
    	Statement stmt = null;
    	
    	try 
    	{
    		// Same check as Datacollector(), but a failure here ends the call with -1.
    		if(Conn != null)
        	{
        		if(Conn.isClosed() || !Conn.isValid(DBCONNECTION_TIMEOUT))
        		{
        			logger.warn("executeSQL:: Database connection is closed!!!. Re-connecting to the database...");
        			
        			Conn.close();
        			Conn = null;
        			MySQLConnection Connection1 = new MySQLConnection();
	            	Conn = Connection1.getConnection();
	            	m_nSiteID = Connection1.nSiteID;
	            	m_nProbeID=Connection1.nProbeID;
        		}
  	      	}
        	else
        	{
        		MySQLConnection Connection1 = new MySQLConnection();
	        	Conn = Connection1.getConnection();
	        	m_nSiteID = Connection1.nSiteID;
	        	m_nProbeID=Connection1.nProbeID;
        	}
        }
        catch (Exception exConnCheck) 
        {
        	logger.error("executeQuery:: Exception caught on connection check "+ exConnCheck);
        	PrintStacktrace(exConnCheck);
        	return -1;
        }  
  	  
    	// Checked only after the connection step, so an empty query may still open or replace the
    	// connection before it is rejected.
    	if(strQuery.isEmpty())
        {
        	logger.error("executeQuery:: Query string is empty");
        	return -1;
        }
        
    	try 
    	{
            // If the reconnect left Conn null, createStatement throws here and the catch returns
            // -1.
            stmt = Conn.createStatement();
            logger.trace(strQuery);
            stmt.execute(strQuery);
          	
        } 
        catch (Exception ex) 
        {	
        	logger.error("executeQuery:: Exception caught!! "+ex);
        	PrintStacktrace(ex);
        	return -1;
        }
        finally 
        {
        	try
        	{
        		if(stmt != null)
       			{
        			stmt.close();
        			stmt  = null;
       			}
        	}
        	catch (Exception exStmt)
        	{
        		logger.error("executeQuery:: Exception on closing Statment "+ exStmt);
        		PrintStacktrace(exStmt);
        	}
        }
    	
        // This returns -1 when the statement throws; such failures are also logged. A null
        // strQuery throws a NullPointerException at the isEmpty check, outside any catch.
        return 1;
    }

    //Executes a parameterized statement, returns -1 if the connection check fails, otherwise 1
    private int executePreparedSQL(String strQuery, ArrayList<Object> params)
    {
    	PreparedStatement stmt = null;
    	
    	// Because Datacollector() swallows its errors, a null Conn afterwards is the only sign
    	// that no connection could be made.
    	Datacollector();
    	if(Conn == null)
    	{
    		return -1;
    	}
    	
    	try 
    	{
    		stmt = Conn.prepareStatement(strQuery);
    		// JDBC parameters are 1-based, so element nIndex fills placeholder nIndex + 1; params
    		// must hold exactly one value per ? in strQuery, in order.
    		for(int nIndex = 0; nIndex < params.size(); nIndex++)
    		{
    			stmt.setObject(nIndex + 1, params.get(nIndex));
    		}
    		logger.trace(strQuery);
    		stmt.execute();
    	}
    	catch (Exception ex) 
    	{	
    		logger.error("executePreparedSQL:: Exception caught!! "+ex);
    		PrintStacktrace(ex);
    	}
    	finally 
    	{
    		try
    		{
    			if(stmt != null)
    			{
    				stmt.close();
    				stmt  = null;
    			}
    		}
    		catch (Exception exStmt)
    		{
    			logger.error("executePreparedSQL:: Exception on closing Statment "+ exStmt);
    			PrintStacktrace(exStmt);
    		}
    	}
    	
    	return 1;
    }
    
    //Adds the values of one Changelog_details row to params and returns its placeholders
    private String addDetailRow(ArrayList<Object> params, String strChangelogId, String strName, String strValue, int nStatus)
    {
    	// Values go in the column order of the Changelog_details insert, matching the five
    	// placeholders returned; changing one order without the other misbinds every row.
    	params.add(m_nSiteID);
    	params.add(strChangelogId);
    	params.add(strName);
    	params.add(strValue);
    	params.add(nStatus);
    	return "(?,?,?,?,?)";
    }

    //Returns String value from a provided query in column OutputValue 
    public String getValueFromQuery(String strQuery)
    {
    	Statement stmt = null;
        ResultSet rs = null;
        // Empty string is the result on a connection error, an empty query, no rows, or an
        // exception while reading.
        String strOutputVal = "";
   	
        try 
        {
        	if(Conn != null)
        	{
        		if(Conn.isClosed() || !Conn.isValid(DBCONNECTION_TIMEOUT))
        		{
        			logger.warn("getValueFromQuery:: Database connection is closed!!!. Re-connecting to the database...");
        			
        			Conn.close();
        			Conn = null;
        			MySQLConnection Connection1 = new MySQLConnection();
        			Conn = Connection1.getConnection();
        			m_nSiteID = Connection1.nSiteID;
        			m_nProbeID=Connection1.nProbeID;
        		}
	      	}
        	else
        	{
	    		MySQLConnection Connection1 = new MySQLConnection();
	    		Conn = Connection1.getConnection();
	    		m_nSiteID = Connection1.nSiteID;
	    		m_nProbeID=Connection1.nProbeID;
        	}
        }
        catch (Exception exConnCheck) 
        {
        	logger.error("getValueFromQuery:: Exception caught on connection check "+ exConnCheck);
        	PrintStacktrace(exConnCheck);
        	return strOutputVal;
        }  
		  
		if(strQuery.isEmpty())
	    {
	    	logger.error("getValueFromQuery:: Query string is empty");
	    	return strOutputVal;
	    }
        
        try 
        {
            stmt = Conn.createStatement();
            logger.trace(strQuery);
            rs = stmt.executeQuery(strQuery);
            
            // Only the first row is read, and the query must name its column OutputValue through
            // an alias; a SQL NULL makes getString return null rather than an empty string.
            if (rs.next()) 
            {
            	strOutputVal = rs.getString("OutputValue");              
			}
          	
        } 
        catch (Exception ex) 
        {	
        	logger.error("getValueFromQuery:: Exception caught!! "+ex);
        	PrintStacktrace(ex);
        }
        finally 
        {
        	try
        	{
        		// Result set and statement are closed in separate try blocks, so a failure closing
        		// one still lets the other close.
        		if(rs != null)
       			{
	        		rs.close();
	        		rs = null;
       			}
        	}
        	catch (Exception exrs)
        	{
        		logger.error("getValueFromQuery:: Exception on closing resultset "+ exrs);
        		PrintStacktrace(exrs);
        	}
        	
        	try
        	{
        		if(stmt != null)
       			{
	        		stmt.close();
	        		stmt  = null;
       			}
        	}
        	catch (Exception exStmt)
        	{
        		logger.error("getValueFromQuery:: Exception on closing statement "+ exStmt);
        		PrintStacktrace(exStmt);
        	}
        }
        return strOutputVal;
    }
    
    
    //return multiple values of rs in dbCollect Methods records List  
    public boolean fetchMultipleRows(String strQuery, ArrayList<String> recordKey, ArrayList<ArrayList<String>> recordValue)
    {
    	Statement stmt = null;
    	ResultSet rs = null;
    	
        String strKeyVal = null;        
   	 	
        try 
        {
        	if(Conn != null)
        	{
        		if(Conn.isClosed() || !Conn.isValid(DBCONNECTION_TIMEOUT))
        		{
        			logger.warn("fetchMultipleRows:: Database connection is closed!!!. Re-connecting to the database...");
        			
        			Conn.close();
        			Conn = null;
        			MySQLConnection Connection1 = new MySQLConnection();
        			Conn = Connection1.getConnection();
        			m_nSiteID = Connection1.nSiteID;
        			m_nProbeID=Connection1.nProbeID;
        		}
	      	}
	      	else
      		{
	    		MySQLConnection Connection1 = new MySQLConnection();
        		Conn = Connection1.getConnection();
        		m_nSiteID = Connection1.nSiteID;
        		m_nProbeID=Connection1.nProbeID;
      		}
	      }
	      catch (Exception exConnCheck) 
	      {
	      	logger.error("fetchMultipleRows:: Exception caught on connection check "+ exConnCheck);
	      	PrintStacktrace(exConnCheck);
	      	return false;
	      }  
   	 	
   	 	if(strQuery.isEmpty())
        {
        	logger.error("fetchMultipleRows:: No Query to execute");
        	return false;
        }

   	 	if(recordKey.isEmpty())
        {
        	logger.error("fetchMultipleRows:: Column Key is empty");
        	return false;
        }
   	 	
        try 
        {
        	logger.trace("fetchMultipleRows:: Query Stmt = " + strQuery);
        	stmt = Conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			
			ArrayList<String> recordData;
			int nCount = 0;
			
			// Each row becomes a list of strings ordered as recordKey and is appended to the
			// caller's recordValue, which is not cleared first. For example, keys [Name, IP] over
			// two rows add [[n1, ip1], [n2, ip2]]. If an exception stops the loop, rows already
			// appended remain.
			while (rs.next()) 
			{
				recordData = new ArrayList<String>();
				
				for(int nKeyCount =0; nKeyCount < recordKey.size(); nKeyCount++)
				{
					nCount = nKeyCount;
					
					strKeyVal = rs.getString(recordKey.get(nCount));							
					recordData.add(strKeyVal);
				}
				
				recordValue.add(recordData);
			}
		} 
		catch (Exception ex) 
		{
			logger.error("fetchMultipleRows:: Exception caught as "+ex);
			PrintStacktrace(ex);
		}
		finally 
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			catch (Exception exRs)
			{
				logger.error("fetchMultipleRows:: Exception caught on closing RecordSet "+exRs);
				PrintStacktrace(exRs);
			}
			
			try
			{
				if(stmt != null)
				{
					stmt.close();
	        		stmt  = null;
				}
			}
			catch (Exception exStmt)
			{
				logger.error("fetchMultipleRows:: Exception caught on closing Statement "+exStmt);
				PrintStacktrace(exStmt);
			}
		}
		// Reached even when the query threw, so false comes only from the connection check, an
		// empty query or an empty recordKey.
		return true;
    }
    
    


    /**
     * Each previous row is paired with the first equal current row that is not yet taken, and one
     * '0' or '1' per row in the status strings tracks pairing. Unpaired previous rows are logged
     * as removed and unpaired current rows as added. Example: prev [A, B] and cur [B, C] log A
     * removed and C added. Duplicates pair one to one, so prev [A, A] with cur [A] logs one A
     * removed.
     */
    public void DoChangeLog(ArrayList<ArrayList<String>> pvvPrevData, ArrayList<ArrayList<String>> pvvCurData,SystemDetails objDetails,int nUniqueIDPos,long lTableID,String pcTableName, ArrayList<String> pvecColNames)
    {
    	int nPrevIndex             = 0;
        boolean bFoundFlag           = false;
        String pcPrevDataStatus   = "";
        String pcCurDataStatus    = "";
        // Uses the Vcenter system ID when positive, else the host system ID; here it appears only
        // in the error log.
        int nSystemID = (objDetails.getnVcenterSystemID() > 0) ? objDetails.getnVcenterSystemID() : objDetails.getnHostSystemID();
        
        
    	try{
    	// Both strings start as all '0', one character per row, e.g. three current rows give
    	// "000".
    	pcPrevDataStatus = fill(INSTANCE_DATA_NOT_FOUND, pvvPrevData.size());
    	pcCurDataStatus = fill(INSTANCE_DATA_NOT_FOUND, pvvCurData.size());

    	
 	 
    	for(nPrevIndex = 0; nPrevIndex < pvvPrevData.size(); nPrevIndex++)
        {
    	 ArrayList<String> vecPrevData = pvvPrevData.get(nPrevIndex);
    	 bFoundFlag = false;
    	 int nCurIndex              = 0;
    	 for(nCurIndex = 0; nCurIndex < pvvCurData.size(); nCurIndex++)
    	 {
    		 ArrayList<String> vecCurData = pvvCurData.get(nCurIndex);
    		 
    		 // Testing the status first skips already paired current rows, so each current row
    		 // matches at most one previous row.
    		 if((pcCurDataStatus.charAt(nCurIndex) == INSTANCE_DATA_NOT_FOUND) && 
    				 CompareVectors(vecPrevData, vecCurData) == VECTOR_COMAPARISON_EQUAL)
    		 {
    			 pcCurDataStatus = replaceCharAt(pcCurDataStatus,INSTANCE_DATA_FOUND,nCurIndex);
    			 pcPrevDataStatus = replaceCharAt(pcPrevDataStatus,INSTANCE_DATA_FOUND,nPrevIndex);
    			 bFoundFlag = true;
    			 break;
    		 }	
    		 
    	 }
    	
        if(!bFoundFlag)
        {
        	//instance deleted or previous data not able to collect
           CreateChangeLogStmt(vecPrevData, objDetails,nUniqueIDPos,lTableID,pcTableName,pvecColNames,this.CHANGE_TYPE_REMOVED);

        }
        
 	   }
    	

    	        // Runs after every previous row was tried, so any current row still marked '0'
    	        // found no partner.
    	        for(int  nCurIndex = 0; nCurIndex < pvvCurData.size();nCurIndex++)
        {
        	 ArrayList<String>   vecCurData = pvvCurData.get(nCurIndex);

        	 
           if(pcCurDataStatus.charAt(nCurIndex) == INSTANCE_DATA_NOT_FOUND )
           {
              //instance added or current data collected for the first time
              CreateChangeLogStmt(vecCurData, objDetails, nUniqueIDPos,lTableID,pcTableName,pvecColNames, this.CHANGE_TYPE_ADDED);
           }
        }   	   
    	
    	}
    	catch(Exception ex){
    		logger.error("DoChangeLog:: Exception caught for systemid "+ nSystemID + " , tablename " + pcTableName + ". Description: "+ ex);
    	}
    }
    
    //Builds a string of nLen copies of cValue
    private String fill(char cValue,int nLen)
    {
    	String strData = "";
    	
    	try{    		
    		// A length of zero or below yields an empty string.
    		for (int nIndex = 0; nIndex < nLen; nIndex++) 
    		{
    			strData = strData.concat(Character.toString(cValue));
    		}
    		
    	}
    	catch( Exception ex)
    	{
    		logger.error("fill:: Exception caught!! Description: "+ex);
    	}
    	
    	return strData;
    }
    
  //replace character at nIndex position of string strData
    private String replaceCharAt(String strData,char cValue,int nIndex)
    {
    	try{
    		if ((nIndex < 0) ) {
    			return strData;
    		}
    		// Joins the parts around nIndex with the new character, e.g. replaceCharAt("000", '1',
    		// 1) gives "010". An index at or past the length throws inside the try and the input
    		// comes back unchanged.
    		strData = strData.substring(0, nIndex) + cValue
    				+ strData.substring(nIndex + 1, strData.length());
    		
    	}
    	catch( Exception ex)
    	{
    		System.out.println("replaceCharAt:: Exception caught!! Description: "+ex);
    	}
    	return strData;
    }
  //remove character at nIndex position of string strData
    private String removeCharAt(String strData,int nIndex)
    {
    	try{
    		if ((nIndex < 0) ) {
    			return strData;
    		}
    		// Joins the parts before and after nIndex, e.g. removeCharAt("abc", 1) gives "ac".
    		strData = strData.substring(0, nIndex) + ""
    				+ strData.substring(nIndex + 1, strData.length());
    		
    	}
    	catch( Exception ex)
    	{
    		System.out.println("removeCharAt:: Exception caught!! Description: "+ex);
    	}
    	return strData;
    }
    
    
    /**
     * Equal only when both rows have the same size and every position matches once single quotes
     * are stripped from the current value; null equals only null, and any exception counts as
     * different.
     */
    private int CompareVectors(ArrayList<String> pvecPrevData, ArrayList<String> pvecCurData)
    {
    	try{
    		
    		if(pvecPrevData.size() != pvecCurData.size())
      		{	
      			return this.VECTOR_COMAPARISON_DIFFERENT;      				
      		}

      		for(int	nIndex = 0; nIndex < pvecPrevData.size(); nIndex++)
      		{
      			String strValue=pvecCurData.get(nIndex);
      			
				if(strValue != null) strValue = strValue.replaceAll("'","");//remove quote which may in vector.
				
				// The stripped value replaces the original in pvecCurData, up to the first
				// differing position, so a current row later logged as added can carry that
				// change. Previous values keep their quotes, so a previous value containing a
				// quote never matches.
				pvecCurData.remove(nIndex);
				
				pvecCurData.add(nIndex, strValue);
      	
				if(!Objects.equals(pvecPrevData.get(nIndex), pvecCurData.get(nIndex)))
      			{
      				return this.VECTOR_COMAPARISON_DIFFERENT;
      			}
      		}

      		return this.VECTOR_COMAPARISON_EQUAL;    		
    	}
    	catch(Exception ex){
    		
    		logger.error("CompareVectors:: Exception caught. Description: "+ex);
    		
    	}
    	return this.VECTOR_COMAPARISON_DIFFERENT;
    }
   
    
    
	/**
	 * Writes one change-log entry: a Changelog header row, then detail rows for the context names
	 * in objDetails and for each value in pvecData, all tied to the header's ChangelogId. An
	 * exception ends the method after logging, and rows already inserted stay.
	 */
	private void CreateChangeLogStmt(ArrayList<String> pvecData, SystemDetails objDetails, int nUniqueIDPos,long lTableID,String pcTableName, ArrayList<String> pvecColNames, int nChangeType)
    {
    	int nChangeLogStatus;
    	int nSystemID = (objDetails.getnVcenterSystemID() > 0 ) ? objDetails.getnVcenterSystemID() : objDetails.getnHostSystemID();
    
    	    	try{
    	   
    		
    		 String strInsertStmt = "";
    		 String strResult = "";
    		
    		int nIndex4Stmt = 0;

    		nChangeLogStatus = 0;
    		strInsertStmt = "Insert into Changelog( SiteID,SystemID,TableID,Alerttype,TimePeriod) values(";
    		// Only numeric values are concatenated into this header insert, and now() lets the
    		// database stamp TimePeriod.
    		strInsertStmt = strInsertStmt + m_nSiteID + "," + nSystemID + ","+lTableID+"," + nChangeType + ",now( ))";
    		
    	
    		// Without a header row there is no ID to attach details to.
    		if(executeSQL(strInsertStmt) != 1)
    		{
    			return;
    		}
    		// The new header is taken to be the highest ChangelogId for the same site, system,
    		// change type and table, aliased as OutputValue for getValueFromQuery.
    		strInsertStmt = "Select ChangelogId as OutputValue from Changelog where Siteid = " + m_nSiteID + " and SystemID =" + nSystemID + " and Alerttype=" + nChangeType +" and TableID="+lTableID+" order by changelogid desc limit 1";
    		
    		strResult=getValueFromQuery(strInsertStmt);
    		
    		// An empty result means the ID could not be read, so no detail rows are written.
    		if(strResult.length() != 0)
    		{
    			strInsertStmt = "Insert into Changelog_details(SiteId,ChangelogId,ParamName,ParamValue,ChangeLogStatus) values";
    			ArrayList<Object> params = new ArrayList<Object>();
    			// Each non-empty context field adds one detail row with status 0; a getter
    			// returning null throws and ends the method in the catch.
    			if(!objDetails.getStrClusterName().isEmpty()){
    				strInsertStmt = strInsertStmt + addDetailRow(params, strResult, "ClusterName", objDetails.getStrClusterName(), nChangeLogStatus) + ","; 
    			}
    			
    			if(!objDetails.getStrDataceneterName().isEmpty()){
    				 strInsertStmt = strInsertStmt + addDetailRow(params, strResult, "DataceneterName", objDetails.getStrDataceneterName(), nChangeLogStatus) + ","; 
    			}
    			
    			if(!objDetails.getStrGuestHostName().isEmpty()){
    				 strInsertStmt = strInsertStmt + addDetailRow(params, strResult, "GuestHostName", objDetails.getStrGuestHostName(), nChangeLogStatus) + ","; 
    			}
    			
        		if(!objDetails.getStrHostName().isEmpty()){
        			 strInsertStmt = strInsertStmt + addDetailRow(params, strResult, "HostName", objDetails.getStrHostName(), nChangeLogStatus) + ","; 
    			}
        		
        		if(!objDetails.getStrVcenterHostName().isEmpty()){
        			 strInsertStmt = strInsertStmt + addDetailRow(params, strResult, "VcenterHostName", objDetails.getStrVcenterHostName(), nChangeLogStatus) + ","; 
    			}
        		
        		// A trailing comma exists only if some row was appended, so with all context
        		// fields empty no insert runs.
        		if(strInsertStmt.endsWith(","))
      			{
      				strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() -1);
      				
      				executePreparedSQL(strInsertStmt, params);
      			}
  			
    			// A fresh params list keeps the first batch's values from being bound again.
    			strInsertStmt = "Insert into Changelog_details(SiteId,ChangelogId,ParamName,ParamValue,ChangeLogStatus) values";
    			params = new ArrayList<Object>();
    			
    			for(nIndex4Stmt = 0; nIndex4Stmt < pvecData.size(); nIndex4Stmt++)
    			{
    				// Only the last column gets status 1; for three columns the statuses are 0, 0,
    				// 1.
    				if(nIndex4Stmt == (pvecData.size()-1))
    				{
    					nChangeLogStatus = 1;
    				}
    				else
    				{
    					nChangeLogStatus = 0;
    				}
    				// Name and value share the index, so pvecColNames needs at least as many
    				// entries as pvecData; a shorter list throws and no column rows are written.
    				strInsertStmt = strInsertStmt  + addDetailRow(params, strResult, pvecColNames.get(nIndex4Stmt), pvecData.get(nIndex4Stmt), nChangeLogStatus);
    				strInsertStmt = strInsertStmt + ",";
    			}
    			// An empty pvecData leaves no trailing comma, so no second insert runs.
    			if(strInsertStmt.endsWith(","))
    			{
    				strInsertStmt = strInsertStmt.substring(0, strInsertStmt.length() -1);
    				
    				executePreparedSQL(strInsertStmt, params);
    			}
    			   			
    		}

    	}
    	catch(Exception ex)
    	{
    		logger.error("CreateChangeLogStmt:: Exception caught for systemid "+ nSystemID + " class name " + pcTableName  + ". Descrpition: "+ex);
    	}
    }
    
   
    
}
