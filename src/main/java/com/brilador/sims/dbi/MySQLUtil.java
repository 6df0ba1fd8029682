/*
 * Wraps one static JDBC connection, shared by every instance, for running plain SQL, reading
 * single values or rows, and writing alert records with their notification details. Before each
 * database call, every method except the config and asset helpers runs the same connection check.
 * That check builds a new connection through MySQL when none exists or the current one is closed
 * or fails a validity test. After each reconnect it copies MySQL's site, probe and probe type IDs
 * into the instance. The config and asset lookups go through getValueFromQuery. FillESDetails
 * reads its row through the shared LogAnalyzerMain.mysqlCon instance rather than this one, and
 * stores the result in LogAnalyzerMain's static fields.
 */
package com.brilador.sims.dbi;

import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.syslogalert.AlertListTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySQLUtil{
	/**
	 * Static, so one instance reconnecting or closing replaces or ends the connection used by all
	 * others.
	 */
	private static Connection Conn;
	/**
	 * Passed to Connection.isValid, which takes seconds, so a single check on an unresponsive
	 * server can block for up to 300 seconds.
	 */
	private final int DBCONNECTION_TIMEOUT = 300;
	// Constants for Group type
	public static final int SIMS_PROBE_GROUP_TYPE_MASTER = 1;
	public static final int SIMS_PROBE_GROUP_TYPE_WORKER_MEMBER = 2;
	public static final int SIMS_PROBE_GROUP_TYPE_MULTISITE_SERVER = 3;
	// Site ID, Probe ID and Probe type taken over from the connection, for use by other objects
	public int m_nSiteID = -1;
	public int m_nProbeID = -1;
	public int m_nProbeType = -1;
	
	public MySQLUtil(){  
		try {
			if(Conn != null ){
				// A connection that is closed or fails validation is closed and replaced, so each
				// later statement runs on a fresh connection.
				if( Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false ) {
				LogAnalyzerMain.logger.warn("Datacollector:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			}else{
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}    
			// Copied again after either branch, so an instance built on an already healthy shared
			// connection still gets MySQL's current IDs instead of keeping -1.
			m_nSiteID = MySQL.nSiteID;
			m_nProbeID = MySQL.nProbeID;
			m_nProbeType = MySQL.nProbeType;
		}catch( Exception exConnCheck ){
			LogAnalyzerMain.logger.error("MySQLUtil:: Exception caught on connection check "+exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
		}
	}
	
	/**
	 *  Method to close database Connection
	 */
	public void DBClose() { 
		try {
			// Closes the shared connection for every instance; the next call on any instance
			// reconnects through the null branch of its connection check.
			if(Conn != null){ 
				Conn.close();
				Conn = null;
			 }			
		} catch (Exception ex){
			LogAnalyzerMain.logger.error("Exception in DBClose : "+ex);
		}
	}
	
	/**
	 * method to execute query
	 * 
	 * @param strQuery
	 * @return -1 on connection failure or empty query, otherwise 1
	 */
	public int executeSQL(String strQuery){
		Statement stmt = null;
		try{
			if(Conn != null ){
				// Same reconnect rule as the constructor; a reconnect here also refreshes this
				// instance's IDs.
				if( Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false ) {
				LogAnalyzerMain.logger.warn("executeSQL:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			}else{
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
			}    
		}catch( Exception exConnCheck ){
			LogAnalyzerMain.logger.error("executeQuery:: Exception caught on connection check "+exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
			return -1;
		}
		// A reconnect that got no connection has failed the check too: nothing can be written.
		if (Conn == null) {
			return -1;
		}
		// A null query is not caught here and throws NullPointerException out of the method.
		if(strQuery.isEmpty()){
			LogAnalyzerMain.logger.error("executeQuery:: Query string is empty");
			return -1;
		}
		// A statement that throws is logged, and the method still returns 1, so 1 means the
		// statement was attempted, not that it succeeded.
		try {
			stmt = Conn.createStatement();
			LogAnalyzerMain.logger.trace(strQuery);
			stmt.execute(strQuery);
		}catch( Exception ex ){
			LogAnalyzerMain.logger.error("executeQuery:: Exception caught!! "+ex);
			LogAnalyzerMain.PrintStacktrace(ex);
		}finally{
			// Closing runs even after a failed execute, so no Statement is left open on the shared
			// connection.
			try{
				if( stmt != null )
					stmt.close();
			}catch( Exception exStmt ){
				LogAnalyzerMain.logger.error("executeQuery:: Exception on closing Statment "+exStmt);
				LogAnalyzerMain.PrintStacktrace(exStmt);
			}
		}
		return 1;
	}
	
	/**
	 * Method to get LogAnalyzer setting value by passing setting key value
	 * 
	 * @param strSettingKey
	 * @return setting value, or empty string if none found
	 */
	public String getConfigSettingValue(String strSettingKey) {
		String strSettingValue = "";
		
		try {
				// Escape the key so it stays a literal inside the quoted SQL string
				String strKey = strSettingKey == null ? null : strSettingKey.replace("\\", "\\\\").replace("'", "''");
				String strSQL = "SELECT settingvalue AS OutputValue FROM configsettings WHERE settingkey = '" + strKey + "';";
				// Any failure inside the lookup is logged there and yields an empty string, so
				// this catch only sees errors from building the query.
				strSettingValue = getValueFromQuery(strSQL);
		} catch (Exception ex) {
			LogAnalyzerMain.logger.error("getConfigSettingValue:: Exception caught. Message: " + ex);
		}
		
		return strSettingValue;
	}
	
	/**
	 * Method to get value from the SQL query. This method is useful only when the OUTPUT variable name is OutputValue
	 * e.g.: SELECT somecolvalue AS OutputValue FROM sometable;
	 * 
	 * @param strQuery SQL
	 * @return value of OutputValue in the first row, or empty string
	 */
	public String getValueFromQuery(String strQuery)
	{
		Statement stmt = null;
		ResultSet rs = null;
		String strOutputVal = "";
		
		try{
			if(Conn != null ){
				if( Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false ) {
				LogAnalyzerMain.logger.warn("getValueFromQuery:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			}else{
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
			}    
		}catch( Exception exConnCheck ){
			LogAnalyzerMain.logger.error("getValueFromQuery:: Exception caught on connection check "+exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
			return strOutputVal;
		}
		// A null query throws NullPointerException from isEmpty; it is outside the try, so it
		// reaches the caller.
		if( strQuery.isEmpty() ){
			LogAnalyzerMain.logger.error("getValueFromQuery:: Query string is empty");
			return strOutputVal;
		}
		try {
			stmt = Conn.createStatement(); 
			LogAnalyzerMain.logger.trace(strQuery);
			rs = stmt.executeQuery(strQuery);
			
			// Only the first row is read and the rest are ignored. A SQL NULL in that row comes
			// back as null rather than the empty string.
			if (rs.next()) {
				// Looked up by column label, so the query must alias its result column as
				// OutputValue or the lookup throws and an empty string is returned.
				strOutputVal = rs.getString("OutputValue");
			}
		} catch( Exception ex ){
			LogAnalyzerMain.logger.error("getValueFromQuery:: Exception caught!! "+ex);
			LogAnalyzerMain.PrintStacktrace(ex);
		} finally{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception exrs ){
				LogAnalyzerMain.logger.error("getValueFromQuery:: Exception on closing resultset "+exrs);
				LogAnalyzerMain.PrintStacktrace(exrs);
			}
			try{
				if(stmt != null)
					stmt.close();
			}catch( Exception exStmt ){
				LogAnalyzerMain.logger.error("getValueFromQuery:: Exception on closing statement "+exStmt);
				LogAnalyzerMain.PrintStacktrace(exStmt);
			}
		}
		return strOutputVal;
	}

	/**
	 * Method to Fetch Multiple Rows 
	 * @param strQuery Query Stmt
	 * @param recordKey Table Keys for which data is required
	 * @param recordValue one list of values per row, in the order of recordKey
	 * @return false on connection failure, empty query or empty keys, otherwise true
	 * 
	 */
	public boolean fetchMultipleRows(String strQuery,ArrayList<String> recordKey,ArrayList<ArrayList<String>> recordValue)
	{
		Statement stmt = null;
		ResultSet rs = null;
		try{
			// Same connection check as the other methods; a failure here returns false before the
			// caller's list is touched.
			if(Conn != null ){
				if( Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false ) {
				LogAnalyzerMain.logger.warn("fetchMultipleRows:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			}else{
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
			}    
		}catch( Exception exConnCheck ){
			LogAnalyzerMain.logger.error("fetchMultipleRows:: Exception caught on connection check "+exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
			return false;
		}
		
		if( strQuery.isEmpty() ){
			LogAnalyzerMain.logger.error("fetchMultipleRows:: No Query to execute");
			return false;
		}
		// Checked after the query, so a null recordKey is not reached when the query is empty, but
		// an empty key list still returns false without running anything.
		if(recordKey.isEmpty()){
			LogAnalyzerMain.logger.error("fetchMultipleRows:: Column Key is empty");
			return false;
		}
		try {
			LogAnalyzerMain.logger.trace("fetchMultipleRows:: Query Stmt = "+strQuery);
			stmt = Conn.createStatement(); 
			rs = stmt.executeQuery(strQuery);
			// Cleared only after the query has run. If executeQuery throws, the caller's list
			// keeps its old contents and the method still returns true.
			recordValue.clear();
			while (rs.next()) {
				ArrayList<String> recordData = new ArrayList<String>();
				// Each row becomes one inner list in recordKey order; for keys [a, b] and two rows
				// the result is [[a1, b1], [a2, b2]].
				for (String Key : recordKey) {
					// A key that is not a column label throws, which leaves the rows gathered so
					// far in recordValue and still returns true.
					recordData.add(rs.getString(Key));
				}
				recordValue.add(recordData);
			}
		}catch( Exception ex ){
			LogAnalyzerMain.logger.error("fetchMultipleRows:: Exception caught as "+ex);
			LogAnalyzerMain.PrintStacktrace(ex);
		}finally{
			try{
				if(rs != null)
					rs.close();
			}catch( Exception exRs ){
				LogAnalyzerMain.logger.error("fetchMultipleRows:: Exception caught on closing RecordSet "+exRs);
				LogAnalyzerMain.PrintStacktrace(exRs);
			}
			try{
				if(stmt != null)
					stmt.close();
			}catch( Exception exStmt ){
				LogAnalyzerMain.logger.error("fetchMultipleRows:: Exception caught on closing Statement "+exStmt);
				LogAnalyzerMain.PrintStacktrace(exStmt);
			}
		}
		return true;
	}
	
	/**
	 * Method to fetch a single row and pass it in arraylist
	 * @param strQuery Query to execute
	 * @param recordKey Table keys for which data is required
	 * @param recordValue data correspoding to table keys
	 * @return false on connection failure, empty query or empty keys, otherwise true
	 */
	public boolean fetchSingleRow(String strQuery,ArrayList<String> recordKey,ArrayList<String> recordValue)
	{
		Statement stmt = null;
		ResultSet rs = null;
		try{
			if(Conn != null ){
				if( Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false ) {
				LogAnalyzerMain.logger.warn("fetchSingleRow:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			}else{
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
			}    
		}catch( Exception exConnCheck ){
			LogAnalyzerMain.logger.error("fetchSingleRow:: Exception caught on connection check "+exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
			return false;
		}
		
		if( strQuery.isEmpty() ){
			LogAnalyzerMain.logger.error("fetchSingleRow:: No Query to execute");
			return false;
		}
		if(recordKey.isEmpty()){
			LogAnalyzerMain.logger.error("fetchSingleRow:: Column Key is empty");
			return false;
		}		
		try {
			LogAnalyzerMain.logger.trace("fetchSingleRow:: Query Stmt = "+strQuery);
			stmt = Conn.createStatement(); 
			rs = stmt.executeQuery(strQuery);
			recordValue.clear();
			// Values from every row are appended to one flat list, so two keys over three rows
			// give six entries; callers index from 0 and expect the query to return a single row.
			while (rs.next()) {
				for (String Key : recordKey) {
					recordValue.add(rs.getString(Key));
				}
			}
		} catch( Exception ex ){
			LogAnalyzerMain.logger.error("fetchSingleRow:: Exception caught as "+ex);
			LogAnalyzerMain.PrintStacktrace(ex);
		} finally{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception exRs ){
				LogAnalyzerMain.logger.error("fetchSingleRow:: Exception caught on closing RecordSet. Message: "+exRs.getMessage());
				LogAnalyzerMain.PrintStacktrace(exRs);
			}
			try{
				if(stmt != null)
					stmt.close();
			}catch( Exception exStmt ){
				LogAnalyzerMain.logger.error("fetchSingleRow:: Exception caught on closing Statement "+exStmt);
				LogAnalyzerMain.PrintStacktrace(exStmt);
			}
		}
		return true;
	}

	/**
	 * This method will return assetnumber for corresponding system id from assetmaster table.
	 * @param nSystemID corresponding systemid
	 * @return assetnumber in string format
	 */
	public String Uni_GetAssetNumber(int nSystemID){
		String strAssetNumber = "";
		try{
					// Scoped to this instance's m_nSiteID and to rows with status 0; if several
					// match, getValueFromQuery keeps only the first.
					String strSQL = "SELECT am.AssetNumber AS OutputValue FROM assetmaster am "+
								  "WHERE am.SiteID = "+ m_nSiteID + " AND am.SystemID = " + nSystemID + " AND am.status = 0";
					strAssetNumber = getValueFromQuery(strSQL);
		}catch (Exception ex) {
			LogAnalyzerMain.logger.error("Uni_GetAssetNumber:: Excetpion caught. Message :: "+ex);
		}
		return strAssetNumber;
	}
	/**
	 * This method will return AssetOwner/UserName for corresponding system id from assetmaster table.
	 * @param nSystemID corresponding systemid
	 * @return owner's full name in string format
	 */
	public String Uni_GetAssetOwner(int nSystemID){
		String strAssetOwner = "";
		try{
					// The inner join means a system whose userid has no usermgmt_master row yields
					// an empty string, and limit 1 keeps one owner when several match.
					String strSQL = "Select FullName AS OutputValue from usermgmt_master um "+
								"inner join assetmaster am on um.userid = am.userid  " +
								"where am.siteid = "+ m_nSiteID+" and am.systemid = " + nSystemID + " and am.status = 0 limit 1" ;
								
					strAssetOwner = getValueFromQuery(strSQL);
		}catch (Exception ex) {
			LogAnalyzerMain.logger.error("Uni_GetAssetOwner :: Excetpion caught. Message :: "+ex);
		}
		return strAssetOwner;
	}
	
	/**
	 * Loads the Elasticsearch host, cluster name, port and SSL flag for the site of
	 * LogAnalyzerMain.mysqlCon into LogAnalyzerMain's static fields. Returns 1 on success. If no
	 * row comes back, get(0) throws and -1 is returned with nothing assigned. A non-numeric
	 * SSLEnabled returns -1 after the first three fields are already set. The SSL flag is only
	 * ever set to true, never back to false.
	 */
	public int FillESDetails(){
		try {
			String strSQL = "SELECT eshostname, esclustername, esclusterPort, SSLEnabled FROM loganalyzer_outputsettings WHERE siteID = "
							+ LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
			ArrayList<String> ColumnKey = new ArrayList<String>();
		    ArrayList<String> RowVal = new ArrayList<String>();
		    ColumnKey.add("eshostname");
		    ColumnKey.add("esclustername");
		    ColumnKey.add("esclusterPort");
		    ColumnKey.add("SSLEnabled");
		    LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, ColumnKey, RowVal);
		    LogAnalyzerMain.ESHost = RowVal.get(0);
		    LogAnalyzerMain.ESClusterName = RowVal.get(1);
		    LogAnalyzerMain.ESClusterPort = RowVal.get(2);
			if (Integer.parseInt(RowVal.get(3)) == 1){ LogAnalyzerMain.ES_SSLStatus = true; }
			return 1;
		} catch (Exception ex) {
			LogAnalyzerMain.logger.error("FillESDetails :: Excetpion caught. Message :: "+ex);
			return -1;
		}
	}
	
	public void insertAlertListAc_Alertlist(String tableName, int tableType, AlertListTemplate ALTemplate, Map<String, String> tabularDataMap) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		// The outer try covers only the connection check; the inner try covers the two inserts, so
		// the log message shows which stage failed.
		try {
				if (Conn != null) {
				if (Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false) {
				LogAnalyzerMain.logger.warn("executeSQL:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
				} else {
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			try {
				// tableName is concatenated into the SQL while the alert values are bound.
				// ThresholdNumber, AlertSent and PollID are fixed at 0, 0 and 16, and TimePeriod
				// is the server time.
				pst = Conn.prepareStatement("Insert into " + tableName + " (ThresholdNumber, SystemID, AlertSent, PollID, TimePeriod, AlertMessage,  AlertType, NotifyID, TicketGenID, Uni_Number, AppLogID) values (0,?,0,16,now(),?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
				pst.setString(1, ALTemplate.getSystemID());
				pst.setString(2, ALTemplate.getAlarmMesg());
				pst.setString(3, ALTemplate.getUniTemp().getOutputAlertSeverity());
				pst.setString(4, ALTemplate.getUniTemp().getNotifyID());
				pst.setString(5, ALTemplate.getUniTemp().getTicketGenID());				
				pst.setString(6, ALTemplate.getUni_Number());
				pst.setString(7, ALTemplate.getLogMonID());
				pst.executeUpdate();
				
				int alertID = 0;
				// RETURN_GENERATED_KEYS makes the new alert row's key available here; it stays 0
				// if the driver returns no key, which skips the detail insert.
				rs = pst.getGeneratedKeys();
	            if (rs.next())
	            	alertID = rs.getInt(1);
	            // Closed here so the alert statement is released before pst is reused for the
	            // detail batch; the finally block then closes whichever statement pst holds last.
	            rs.close();
	            pst.close();
	            
	            // Details are written only for a keyed alert with a non-empty map whose NotifyID
	            // is not the text 0. A null NotifyID throws here after the alert row is already
	            // inserted, and that error is logged by the inner catch.
	            if(alertID != 0 && tabularDataMap != null && !tabularDataMap.isEmpty() && !ALTemplate.getUniTemp().getNotifyID().equals("0")) {
	            	pst = Conn.prepareStatement("INSERT INTO loganalyzer_notification_details(alertID, table_type, macro_id, macro_Value) VALUES(?,?,?,?)");
	            	// One batched row per map entry, all tied to the same alertID and tableType,
	            	// sent in one executeBatch call.
	            	for (Map.Entry<String, String> dataMap : tabularDataMap.entrySet()) {
	            		pst.setInt(1, alertID);
	            		pst.setInt(2, tableType);
	            		pst.setString(3, dataMap.getKey());
	            		pst.setString(4, dataMap.getValue());
	            		pst.addBatch();
	            	}
	            	pst.executeBatch();
	            	pst.close();
	            }
			} catch (Exception exConnCheck) {
				LogAnalyzerMain.logger.error("Exception In MySQLUtil.java insertAlertListAc_Alertlist method() block " + exConnCheck);
				LogAnalyzerMain.PrintStacktrace(exConnCheck);
			}
		} catch (Exception exConnCheck) {
			LogAnalyzerMain.logger.error("Exception In MySQLUtil.java insertAlertListAc_Alertlist method() connection check block " + exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pst != null) {
					pst.close();
					pst = null;
				}
			} catch (Exception e) { 
			}
		}
	}
	
	/**
	 * Inserts one AlertList row from dataRecord, then batch-inserts tabularDataMap entries as
	 * notification details with table_type 0. Unlike insertAlertListAc_Alertlist, it does not
	 * check NotifyID and has no table name or table type parameter.
	 */
	public void insertAlertList(List dataRecord, Map<String, String> tabularDataMap) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			if (Conn != null) {
				if (Conn.isClosed() || Conn.isValid(DBCONNECTION_TIMEOUT) == false) {
				LogAnalyzerMain.logger.warn("executeSQL:: Database connection is closed!!!. Re-connecting to the database...");
				Conn.close();
				Conn = null;
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
				}
			} else {
				MySQL Connection = new MySQL();
				Conn = Connection.getConnection();
				m_nSiteID = MySQL.nSiteID;
				m_nProbeID = MySQL.nProbeID;
				m_nProbeType = MySQL.nProbeType;
			}
			try {
				// The six placeholders take, in order, ThresholdNumber, SystemID, AlertMessage,
				// AlertType, NotifyID and TicketGenID. AlertSent, PollID and DataID are fixed at
				// 1, 16 and 1.
				pst = Conn.prepareStatement("Insert into AlertList (ThresholdNumber, SystemID, AlertMessage, TimePeriod, AlertType, AlertSent, PollID, DataID, NotifyID, TicketGenID) values (?,?,?,now(),?,1,16,1,?,?)", Statement.RETURN_GENERATED_KEYS);
				// Binds dataRecord by position from index 1. Fewer than six items leave a
				// parameter unset, and more than six fail at index 7. Either way the insert throws
				// and is logged by the inner catch.
				for(int i=1; i<=dataRecord.size(); i++) {
					pst.setObject(i, dataRecord.get(i-1));
				}
				pst.executeUpdate();
				
				int alertID = 0;
				rs = pst.getGeneratedKeys();
	            if (rs.next())
	            	alertID = rs.getInt(1);
	            rs.close();
	            pst.close();
	            
	            // The alert's generated key ties every detail row to the new AlertList entry; a
	            // zero key or an empty or null map writes no details.
	            if(alertID != 0 && tabularDataMap != null && !tabularDataMap.isEmpty()) {
	            	pst = Conn.prepareStatement("INSERT INTO loganalyzer_notification_details(alertID, table_type, macro_id, macro_Value) VALUES(?,0,?,?)");
	            	for (Map.Entry<String, String> dataMap : tabularDataMap.entrySet()) {
	            		pst.setInt(1, alertID);
	            		pst.setString(2, dataMap.getKey());
	            		pst.setString(3, dataMap.getValue());
	            		pst.addBatch();
	            	}
	            	pst.executeBatch();
	            	pst.close();
	            }
			} catch (Exception exConnCheck) {
				LogAnalyzerMain.logger.error("Exception In MySQLUtil.java insertAlertList method() block " + exConnCheck);
				LogAnalyzerMain.PrintStacktrace(exConnCheck);
			}
		} catch (Exception exConnCheck) {
			LogAnalyzerMain.logger.error("Exception In MySQLUtil.java insertAlertList method() connection check block " + exConnCheck);
			LogAnalyzerMain.PrintStacktrace(exConnCheck);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pst != null) {
					pst.close();
					pst = null;
				}
			} catch (Exception e) { 
			}
		}
	}
}
