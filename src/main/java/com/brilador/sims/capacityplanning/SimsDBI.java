/*
 * Reads database settings from a properties file, opens a MySQL connection through DriverManager
 * and runs capacity-planning forecasts for rules stored in the cp_master and cp_sysinfo tables.
 * The constructor reads the settings, opens a connection just long enough to read the site ID,
 * then closes it again. Callers must therefore call GetDatabaseConnection before any other method,
 * because the query helpers use the shared m_dbConnection field without checking it.
 * CalculateCapacityPlanning drives the main flow: it resolves a forecast data ID per monitored
 * system, runs a stored procedure, feeds observed points to CapacityPlanning, batch-inserts the
 * results into cp_coredatapoints and writes a per-system status to cp_sysinfo.
 * GetCapacityPlanningJobs and UpdatePollStatus read and write the rule-level state in cp_master,
 * always scoped by m_nSiteID.
 */
package com.brilador.sims.capacityplanning;

import com.pririnia.security.encryption.EncryptionUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>Description:</b><br>
 * Database access class which contains methods for capacity planning calculation.
 */
public class SimsDBI {

    /**
     * Runs once, when the class loads. Loading the MySQL driver class registers it with
     * DriverManager. A failure is logged at SEVERE and class loading still goes on, so the problem
     * shows up later as a failed connection. The 60-second login timeout is a static DriverManager
     * setting, so it applies to every DriverManager connection in the process.
     */
    static
    {
        try{
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        }catch(ClassNotFoundException | InstantiationException | IllegalAccessException ex){
            Logger.getLogger(SIMSForecaster.class.getName()).log(Level.SEVERE, null, ex);
        }
        DriverManager.setLoginTimeout(60);
    }

    /**
     * The path is relative, so it resolves against the process's working directory. Starting the
     * program from another directory makes ReadDBProperties return -1 through its
     * FileNotFoundException branch.
     */
    private final String m_dbPropertiesFile = "../Config/Conf_MiviVik.properties";
    /**
     * Set by ReadDBProperties from DatabaseServer, with one pair of surrounding double quotes
     * removed.
     */
    private String m_strDBIPAddress;
    private String m_strDBUsername;
    /**
     * Holds the decrypted password after ReadDBProperties succeeds, not the encrypted text from
     * the file.
     */
    private String m_strDBPassword;
    /**
     * Built once in the constructor and reused by every GetDatabaseConnection call, so the
     * settings are not re-read when the connection is reopened.
     */
    private String m_strConnectionString;
    private int m_nDBPort;
    /**
     * Filled once in the constructor from the first sitedetail row and left at 0 when that query
     * returns nothing. Every site-scoped query, update and insert in this class concatenates or
     * binds this value.
     */
    private int m_nSiteID;
    /**
     * Set to true only when the settings were read, a connection opened and a non-empty site ID
     * came back. The constructor never throws for these failures, so this flag is the only sign
     * that construction worked.
     */
    public boolean m_bDBObjectState;
    /**
     * Shared by every method and null whenever no connection is open. The constructor leaves it
     * null on exit, and the query helpers call createStatement on it directly.
     */
    public Connection m_dbConnection;

    /**
     * Order matters: the settings must be loaded before the connection string can be built, and
     * the connection must be open before the site ID can be queried.
     */
    SimsDBI()
    {
        try{
            m_bDBObjectState = false;
            // A negative result means a missing file, a missing key or a non-integer port. The
            // constructor returns at once with the state flag false and tries no connection.
            if(ReadDBProperties() < 0)
            {
                return;
            }
            m_strConnectionString = "jdbc:mysql://" + m_strDBIPAddress + ":" + m_nDBPort +
                                    "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
            SIMSForecaster.logger.info("SimsDBI:: Start of function-> " + m_strConnectionString);
            // On failure GetDatabaseConnection leaves m_dbConnection null, and the null check on
            // the next line catches that case.
            GetDatabaseConnection();
            if (m_dbConnection!=null){
                // The alias OutputValue is required because GetValueFromQuery reads only the
                // column with that label.
                String strQuery = "Select siteID as OutputValue from sitedetail limit 1";
                String strValue = GetValueFromQuery(strQuery);
                // An empty string means either no sitedetail row or a query error. Both leave
                // m_nSiteID at 0 and the state flag false.
                if (strValue.length()>0){
                  m_nSiteID = Integer.parseInt(strValue);
                  m_bDBObjectState = true;
                }

                // The connection is closed even when the site ID was read. The object keeps only
                // the settings and the site ID until a caller reopens the connection.
                CloseDatabaseConnection();
            }
        }catch (IOException ex){
            SIMSForecaster.logger.error("SimsDBI:: (--Exception Caught--) Object creation failed!!!" + ex);
        }
    }

    /**
    *   This method will initialize the Database connection object
    */
    public void GetDatabaseConnection()
    {
        // Keeps the current connection if it is open and answers a live query, and otherwise opens
        // a new one. Errors are logged, not thrown, so a caller can only see a failure through
        // m_dbConnection being null afterwards.
        try
        {
            // The || operator short-circuits from left to right. IsValidConnection calls
            // createStatement on the field, so it runs only after the null and isClosed checks
            // have passed.
            if(m_dbConnection == null || m_dbConnection.isClosed() || IsValidConnection()==false)
            {
                // The field is cleared first so that a failed getConnection leaves null behind
                // instead of the stale connection.
                m_dbConnection = null;
                // The driver class is loaded again on each reconnect, so a driver that failed to
                // load in the static block can still be picked up here.
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                m_dbConnection = DriverManager.getConnection(m_strConnectionString, m_strDBUsername, m_strDBPassword);
            }
        }
        catch(ClassNotFoundException | InstantiationException | IllegalAccessException  | SQLException  ex )
        {
            SIMSForecaster.logger.error("GetDatabaseConnection:: (--Exception Caught--) " + ex.getMessage());
        }
    }

    /**
    *   This method will close the Database connection
    */
    public void CloseDatabaseConnection()
    {
        // Calling this with no open connection does nothing. Afterwards the field is null, so the
        // next GetDatabaseConnection goes straight to opening a new connection.
        try
        {
            if( m_dbConnection != null )
            {
                m_dbConnection.close();
                m_dbConnection = null;
            }
        }
        catch(SQLException ex)
        {
            SIMSForecaster.logger.error("CloseDatabaseConnection:: (--Exception Caught--) " + ex.getMessage() );
        }
    }

    /**
    *   This method will execute insert, update, delete queries on the Database
      * @param strQuery - query to be execute.
    */
    public int ExecuteQuery(String strQuery)
    {
        // Returns 1 when the statement ran, and -1 for an empty query or a SQLException.
        // Statement.execute takes any SQL, and the affected row count is not reported.
        // GetPollDataID branches on the result; UpdatePollStatus and CalculateCapacityPlanning
        // ignore it.
        int nRetValue = -1;
        Statement statement=null;
        try
        {
            // An empty string is rejected before any database call. UpdatePollStatus passes an
            // empty query for a status it does not handle, which ends up here.
            if(strQuery.length() != 0)
            {
                // Needs an open connection, which means GetDatabaseConnection must have run after
                // the constructor.
                statement = m_dbConnection.createStatement();
                statement.execute(strQuery);
                nRetValue = 1;
            }
            else
            {
                SIMSForecaster.logger.error("ExecuteQuery:: Empty query passed to execute!!!");
            }
        }
        catch(SQLException sqle)
        {
            SIMSForecaster.logger.error("ExecuteQuery:: (--Exception Caught--) while executing the query." + sqle.getMessage());

                //Print the stack trace for SQLException
                StackTraceElement[] stackTrace = sqle.getStackTrace();
                // Each stack frame goes to the error log as its own line.
                for (StackTraceElement stackTrace1 : stackTrace) {
                    SIMSForecaster.logger.error(" ---- " + stackTrace1.toString());
                }
        }
        finally
        {
            // The statement is closed on both the success and the failure path. A failure to close
            // is only logged and does not change the return value.
            try{
                if(statement!= null){
                    statement.close();
                    statement = null;
                }
            }catch (SQLException e){
                SIMSForecaster.logger.error("ExecuteQuery:: (--Exception Caught--) while closing statement." + e.getMessage());
            }
        }

        return nRetValue;
    }

    /**
    *   This method will execute select query and returns value.
      * @param strQuery - query to be execute.
    */
    public String GetValueFromQuery(String strQuery)
    {
        // Reads only the first row and only the column labelled OutputValue, so every query passed
        // in must alias its result as OutputValue. Returns an empty string for an empty query, no
        // rows or a SQLException. JDBC getString returns null for a SQL NULL, so callers may also
        // get null. For example, "select 42 as OutputValue" returns "42".
        int nRetValue = -1;
        String strValue = "";
        Statement statement=null;
        ResultSet resultset=null;
        try
        {
            if(strQuery.length() != 0)
            {
                statement = m_dbConnection.createStatement();
                resultset = statement.executeQuery(strQuery);
                // Any rows after the first are ignored. If several data IDs match, only the first
                // one returned by the database is used.
                if(resultset.next())
                {
                    strValue = resultset.getString("OutputValue");
                }
                nRetValue = 1;
            }
            else
            {
                SIMSForecaster.logger.error("GetValueFromQuery:: Empty query passed to execute!!!");
            }
        }
        catch(SQLException sqle)
        {
            SIMSForecaster.logger.error("GetValueFromQuery:: (--Exception Caught--) while executing the query." + sqle.getMessage());

            //Print the stack trace for SQLException
            StackTraceElement[] stackTrace = sqle.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                SIMSForecaster.logger.error(" ---- " + stackTrace1.toString());
            }
        }
        finally
        {
            try{
                // The result set is closed before the statement that produced it, and each
                // variable is checked separately because either may still be null when the query
                // failed early.
                if(resultset!= null){
                    resultset.close();
                    resultset = null;
                }
                if(statement!= null){
                    statement.close();
                    statement = null;
                }
            }catch (SQLException e){
                SIMSForecaster.logger.error("GetValueFromQuery:: (--Exception Caught--) while closing in finally." + e.getMessage());
            }
        }

        return strValue;
    }

    /**
    *   This method will check the connection is valid or not
    */
    private boolean IsValidConnection()
    {
        // Checks the connection by running "select 1" and reports true only if no SQLException
        // occurs. The result rows are never read, and closing the statement in the finally block
        // releases them. The caller's condition order ensures m_dbConnection is not null here.
        boolean bConnectionValid = false;
        Statement st=null ;

        try
        {
            st = m_dbConnection.createStatement();
            st.executeQuery("select 1");
            bConnectionValid = true;
        }
        catch (SQLException ex)
        {
            SIMSForecaster.logger.error("IsValidConnection:: (--Exception Caught--) occured in IsValidConnection :: " + ex.getMessage());
        }
        finally
        {
            try
            {
                if(st!= null){
                    st.close();
                    st = null;
                }
            }
            catch (SQLException ex)
            {
                SIMSForecaster.logger.error("IsValidConnection:: (--Exception Caught--) trying to close connection in IsValidConnection:: " + ex.getMessage());
            }
        }
        return bConnectionValid;
    }

    int ReadDBProperties() throws IOException
    {
        // Returns 1 on success, and -1 for a missing file, a missing key or a non-integer port.
        // Any other IOException from loading is passed to the constructor. The keys used are
        // DatabaseServer, DatabaseUser, DatabasePassword and DatabasePort.
        Properties properties = new Properties();
        try
        {
            // try-with-resources closes the stream even if load throws, before the values are
            // read.
            try (FileInputStream fisProperties = new FileInputStream(m_dbPropertiesFile)) {
                properties.load(fisProperties);
            }
            m_strDBIPAddress = properties.getProperty("DatabaseServer");
            m_strDBUsername = properties.getProperty("DatabaseUser");
            m_strDBPassword = properties.getProperty("DatabasePassword");
            String strDBServerPort = properties.getProperty("DatabasePort");
            // The keys are checked in the order port, address, username, password. Only the first
            // missing key is logged before returning -1.
            if (null == strDBServerPort) {
                SIMSForecaster.logger.error("ReadDBProperties:: Failed to read DBPort from MiviVik.properties");
                return -1;
            } else if (null == m_strDBIPAddress) {
                SIMSForecaster.logger.error("ReadDBProperties:: Failed to read DBIPAddress from MiviVik.properties");
                return -1;
            } else if (null == m_strDBUsername) {
                SIMSForecaster.logger.error("ReadDBProperties:: Failed to read DBUsername from MiviVik.properties");
                return -1;
            } else if (null == m_strDBPassword) {
                SIMSForecaster.logger.error("ReadDBProperties:: Failed to read DBPassword from MiviVik.properties");
                return -1;
            }
            // Any value may be wrapped in double quotes in the file. The quotes are removed before
            // the value is used or parsed.
            char chDelimiter = '"';
            m_strDBIPAddress = TrimDelimiter(m_strDBIPAddress, chDelimiter);
            strDBServerPort = TrimDelimiter(strDBServerPort, chDelimiter);
            m_strDBUsername = TrimDelimiter(m_strDBUsername, chDelimiter);
            // The password is stored encrypted. Its quotes are removed first, then it is decrypted
            // using the path returned by EncryptionUtil.getAesFilePathForPwdEncryption. Only the
            // decrypted result is kept in the field.
            m_strDBPassword = EncryptionUtil.decrypt(EncryptionUtil.getAesFilePathForPwdEncryption(), TrimDelimiter(m_strDBPassword, chDelimiter));
            // Example: DatabasePort="5000" becomes 5000 after the quotes are removed. A value such
            // as 50x0 throws NumberFormatException and is handled by the catch below.
            m_nDBPort = Integer.parseInt(strDBServerPort);
            // Only the address, port and username are logged. The password is not written to the
            // log.
            SIMSForecaster.logger.info("DBServerIP       =" + m_strDBIPAddress);
            SIMSForecaster.logger.info("DBServerPort     =" + m_nDBPort);
            SIMSForecaster.logger.info("DBServerUserName =" + m_strDBUsername);
        }
        catch (NumberFormatException nfe)
        {
            // Logs the raw property value as read, before quote removal, so the value in the
            // message matches the file.
            SIMSForecaster.logger.error("ReadDBProperties:: (--Exception Caught--) DatabasePort must have an integer value in property file. DB Port: " + properties.getProperty("DatabasePort"));
            return -1;
        }
        catch(FileNotFoundException fnfe)
        {
            // FileNotFoundException is a subclass of IOException. Catching it here turns a missing
            // file into -1, while other I/O errors still propagate.
            SIMSForecaster.logger.error("ReadDBProperties:: (--Exception Caught--) SappireIMS.properties not found in config folder.");
            return -1;
        }
       return 1;
    }

    /**
     * Removes one pair of delimiters only when both the first and the last character are the
     * delimiter; otherwise the string is returned unchanged. With '"': "admin" in quotes becomes
     * admin, a string with only a leading quote stays as it is, and doubled quotes lose only one
     * layer. The input must not be null, which ReadDBProperties checks beforehand.
     */
    String TrimDelimiter(String data, char cDelimiter)
    {
        // The length check matters for a one-character string that is just the delimiter: its
        // first and last character are the same one, and substring(1, 0) would throw.
        if(data.length() > 1)
        {
            if(data.charAt(0) == cDelimiter && data.charAt(data.length() - 1) == cDelimiter)
            {
                data = data.substring(1, data.length() - 1);
            }
        }
        return data;
    }


    /**
     * Appends one list per result row to the caller's list, with values in the order of
     * alColumnNames and read by column label. A SQL NULL becomes a null entry. The output list is
     * never cleared, so repeated calls with one list add up. Returns 1 on success, including zero
     * rows, and -1 for an empty query, an empty column list or a SQLException; rows added before
     * an exception stay in the list.
     */
    public int GetRows(String strQuery, ArrayList<String> alColumnNames,ArrayList<ArrayList<String>> alCPRuleIDS)
    {
        int nRetValue = -1;
        Statement statement=null;
        ResultSet resultset=null;
        try
        {
            if((strQuery.length() != 0) && (alColumnNames.size() != 0))
            {
                statement = m_dbConnection.createStatement();
                resultset = statement.executeQuery(strQuery);
                while(resultset.next())
                {
                    ArrayList<String> alRowData = new ArrayList<>();
                    for(int nIndex = 0; nIndex < alColumnNames.size(); nIndex++)
                    {
                        // The names must match the aliases in the select. For example, columns
                        // MonitoringID and RuleName with two result rows give two two-element
                        // lists, in that column order.
                        alRowData.add(resultset.getString(alColumnNames.get(nIndex)));
                    }
                    alCPRuleIDS.add(alRowData);
                }
                nRetValue = 1;
            }
            else
            {
                SIMSForecaster.logger.error("GetRows:: Empty query/Empty column names passed.!!!");
            }
        }
        catch(SQLException sqle)
        {
            SIMSForecaster.logger.error("GetRows:: (--Exception Caught--) while executing the query." + sqle.getMessage());

            //Print the stack trace for SQLException
            StackTraceElement[] stackTrace = sqle.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                SIMSForecaster.logger.error(" ---- " + stackTrace1.toString());
            }
        }
        finally
        {
            try{
                if(resultset!= null){
                    resultset.close();
                    resultset = null;
                }
                if(statement!= null){
                    statement.close();
                    statement = null;
                }
            }catch (SQLException e){
                SIMSForecaster.logger.error("GetRows:: (--Exception Caught--) while closing in finally." + e.getMessage());
            }
        }
        return nRetValue;
    }

    /**
    *   This method will update the poller status in database.
     * @param nRuleID
     * @param nCurrentPollStatus
     * @param strErrorDescription
     * @param nJobScheduleType
     * @param nOnDemandJob
    */
    public int UpdatePollStatus(int nRuleID, int nCurrentPollStatus,String strErrorDescription, int nJobScheduleType,int nOnDemandJob)
    {
        // Builds one UPDATE on cp_master for this rule and site based on the status: -1 for
        // failure, 1 for success and 2 for started. Always returns 1 because the ExecuteQuery
        // result is ignored, so a failed update appears only in the log.
        try
        {
            String strQuery = "";
            switch(nCurrentPollStatus)
            {
                // The caller's text is appended right after the fixed prefix with no separator.
                // Backslashes and single quotes are then doubled so the text stays inside the SQL
                // string literal; for example can't becomes can''t.
                case -1: strErrorDescription = ("Failed to forecast the data."+ strErrorDescription).replace("\\", "\\\\").replace("'", "''");
                        // Job schedule type 0 updates only LastCalculatedTime. Any other value
                        // also touches LastScheduledTime in the branches below.
                        if(nJobScheduleType == 0)
                        {
                            strQuery = "Update cp_master set CurrentPollStatus = " + nCurrentPollStatus + " , LastCalculatedTime = now(), OnDemandJob = 0, ErrorDescription = '" + strErrorDescription + "' where siteID = "+m_nSiteID+" and RuleID = " + nRuleID;
                        }
                        else
                        {
                            if (nOnDemandJob == 1)
                            {
                                // For an on-demand run of a scheduled job, the update joins the
                                // schedulardetails rows with categoryid 9 by SchedularInfoID.
                                // LastScheduledTime moves to now only when CategoryValue is 1 and
                                // keeps its old value otherwise. Without a matching
                                // schedulardetails row, the inner join updates nothing.
                                strQuery = "UPDATE  cp_master cp INNER JOIN (SELECT * FROM schedulardetails WHERE categoryid=9) sd ON sd.SchedularInfoID=cp.SchedularInfoID SET cp.LastScheduledTime=CASE WHEN CategoryValue=1 THEN NOW() ELSE cp.LastScheduledTime END , LastCalculatedTime = NOW() ,OnDemandJob = 0, CurrentPollStatus = "+nCurrentPollStatus+", ErrorDescription = '" + strErrorDescription + "' WHERE cp.siteID = "+m_nSiteID+" AND RuleID = " + nRuleID;
                            } else {
                                // A scheduled run that is not on demand sets both timestamps to
                                // now and clears OnDemandJob.
                                strQuery = "Update cp_master set CurrentPollStatus = " + nCurrentPollStatus + " , LastCalculatedTime = now(), LastScheduledTime = now(), OnDemandJob = 0, ErrorDescription = '" + strErrorDescription + "' where siteID = "+m_nSiteID+" and RuleID = " + nRuleID;
                            }
                        }
                        break;
                // For status 1 and status 2 the caller's description is replaced by a fixed
                // message, so only status -1 stores caller text.
                case 1: strErrorDescription = "Successfully forecasted the data.";
                        if(nJobScheduleType == 0)
                        {
                            strQuery = "Update cp_master set CurrentPollStatus = " + nCurrentPollStatus + " , LastCalculatedTime = now(), OnDemandJob = 0, ErrorDescription = '" + strErrorDescription + "' where siteID = "+m_nSiteID+" and RuleID = " + nRuleID;
                        }
                        else {
                            if (nOnDemandJob == 1)
                            {
                                strQuery = "UPDATE  cp_master cp INNER JOIN (SELECT * FROM schedulardetails WHERE categoryid=9) sd ON sd.SchedularInfoID=cp.SchedularInfoID SET cp.LastScheduledTime=CASE WHEN CategoryValue=1 THEN NOW() ELSE cp.LastScheduledTime END , LastCalculatedTime = NOW() ,OnDemandJob = 0, CurrentPollStatus = "+nCurrentPollStatus+", ErrorDescription = '" + strErrorDescription + "' WHERE cp.siteID = "+m_nSiteID+" AND RuleID = " + nRuleID;
                            } else {
                                strQuery = "Update cp_master set CurrentPollStatus = " + nCurrentPollStatus + " , LastCalculatedTime = now(), LastScheduledTime = now(), OnDemandJob = 0, ErrorDescription = '" + strErrorDescription + "' where siteID = "+m_nSiteID+" and RuleID = " + nRuleID;
                            }
                        }
                        break;
                case 2: strErrorDescription = "Capacity planning calculation started to forecast the data.";
                        // The started status changes only the status and the description. Both
                        // timestamps and OnDemandJob keep their values.
                        strQuery = "Update cp_master set CurrentPollStatus = " + nCurrentPollStatus + ", ErrorDescription = '" + strErrorDescription + "' where siteID = "+m_nSiteID+" and RuleID = " + nRuleID;
                        break;

            }
            // For a status other than -1, 1 or 2, strQuery is still empty here, so ExecuteQuery
            // logs the empty query and nothing is updated.
            ExecuteQuery(strQuery);
        }
        catch(Exception ex)
        {
            SIMSForecaster.logger.error("UpdatePollStatus:: (--Exception Caught--) while updating the poll status." + ex.getMessage());
        }
        return 1;
    }

    /**
    *   This method will return dataid for capacity planning forecast
     * @param nMonitoringID - monitoring id of system
     * @param nParamID - CAPACITY_PLANNING_FORECAST_PARAMID
     * @param strUniqueParam - rule name
     * @param nCustomPoller - IS_CUSTOM_POLLER

    */
    int GetPollDataID(int nMonitoringID, int nParamID, String strUniqueParam, int nCustomPoller)
    {
        // Finds the datamaster row for this site, monitoring ID, param ID, rule name and
        // custom-poller flag, or creates it. After a new row is inserted, the ID is read back and
        // the stored procedure PopulateActivethresholddetails runs with 1, the new ID and the
        // site. Returns the ID, or -1 on any failure; CalculateCapacityPlanning tests the result
        // with < 0.
        int nDataID = 0;
        try
        {
            // Escape the rule name so it cannot break out of the SQL literal
            if (strUniqueParam != null) {
                strUniqueParam = strUniqueParam.replace("\\", "\\\\").replace("'", "''");
            }
            String strQuery = "";
            strQuery = "SELECT dataid as OutputValue from datamaster where SiteID = "+m_nSiteID+" and MonitoringID = " + nMonitoringID + " and paramid = " + nParamID +" and uniqueparameter = '" +strUniqueParam+"' and isCustomPoller = " + nCustomPoller;
            String strDataID = GetValueFromQuery(strQuery);
            // An empty result covers both "no row" and a query error, and both lead to an insert
            // attempt.
            if(strDataID.length() > 0)
            {
                nDataID = Integer.parseInt(strDataID);
                SIMSForecaster.logger.info("GetPollDataID:: DataID got is:- " + nDataID);
                return nDataID;
            }
            else
            {
                //Failed to get the data id. So generate the data id and return the value.
                SIMSForecaster.logger.info("GetPollDataID:: DataID needs to be generated. Query:" +  strQuery);
                strQuery = "INSERT into DataMaster(MonitoringID,ParamID,UniqueParameter,IsCustomPoller) values("+ nMonitoringID +","+nParamID+",'"+strUniqueParam+"',"+nCustomPoller+")";
                // The insert's result decides whether to read the row again; on -1 the method logs
                // and returns -1.
                int nRetValue = ExecuteQuery(strQuery);
                if(nRetValue == 1)
                {
                    strQuery = "SELECT dataid as OutputValue from datamaster where SiteID = "+m_nSiteID+" and MonitoringID = " + nMonitoringID + " and paramid = " + nParamID +" and uniqueparameter = '" +strUniqueParam+"' and isCustomPoller = " + nCustomPoller;
                    strDataID = GetValueFromQuery(strQuery);
                    if(strDataID.length() > 0)
                    {
                        nDataID = Integer.parseInt(strDataID);
                        SIMSForecaster.logger.info("GetPollDataID:: DataID got is:- " + nDataID);
                        //Now Activate threshold for created DataID
                        try (CallableStatement cst = m_dbConnection.prepareCall("{CALL PopulateActivethresholddetails(1, " + nDataID + ", " + m_nSiteID + ")}")) {
                            cst.execute();
                        }
                         return nDataID;
                    }
                    else
                    {
                        SIMSForecaster.logger.error("GetPollDataID:: Failed to get the dataID. Query: " +  strQuery);
                    }
                }
                else
                {
                     SIMSForecaster.logger.error("GetPollDataID:: (Execution of dataID generation query failed to get the dataID. Query: " +  strQuery);
                }
            }
        }
        catch(SQLException sqle)
        {
            // Parse errors are not caught here. Only SQLException is logged, after which control
            // falls through to return -1.
            SIMSForecaster.logger.error("GetPollDataID:: (--Exception Caught--) while executing the query." + sqle.getMessage());

            //Print the stack trace for SQLException
            StackTraceElement[] stackTrace = sqle.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                SIMSForecaster.logger.error(" ---- " + stackTrace1.toString());
            }
        }

        return -1;
    }

    /**
    *   This method will return dataIDs for capacity planning forecast
    */
    public ArrayList<Integer> GetInstanceDataID(int nRuleID,int nMonitoringID,ArrayList<Integer> dataList) {
        // Reads the instance flags from the first row for this rule and monitoring ID, taken from
        // the cp_sysinfo entry whose UniqueParameter is ALL. If either flag is 1, it appends every
        // datamaster data ID with the same monitoring ID, site and param. Returns the list it was
        // given; an empty list makes CalculateCapacityPlanning use its non-instance path. After an
        // exception the list keeps whatever was already added.
        Statement st = null;
        ResultSet rs = null;
        Integer isPollerInstance = 0;
        Integer isParamInstance = 0;
        try {
            st = m_dbConnection.createStatement();
            String query = "SELECT IsInstanceBased, pd.IsParamInstanceBased FROM pollermaster pm"
                    + " INNER JOIN pollerdetail pd ON pm.`PollerID`=pd.PollerID"
                    + " INNER JOIN cp_sysinfo cs ON pd.ParamID=cs.ParamID"
                    + " where cs.RuleID="+nRuleID+" and cs.SiteID=pd.SiteID and pm.SiteID=pd.SiteID and cs.MonitoringID = "+nMonitoringID+" and cs.UniqueParameter='ALL'";
            rs = st.executeQuery(query);
            // Only the first row counts. With no row both flags stay 0 and nothing is appended.
            if (rs.next()) {
                isPollerInstance = rs.getInt(1);
                isParamInstance = rs.getInt(2);
            }
            // The first result set is closed before the same Statement runs the second query.
            rs.close();
            // Comparing an Integer with the int literal unboxes it, so this compares values, not
            // references.
            if ((isPollerInstance == 1) || (isParamInstance == 1)) {
                query = "SELECT dm.dataid FROM datamaster dm INNER JOIN cp_sysinfo cs ON dm.ParamID = cs.ParamID WHERE cs.MonitoringID= "+ nMonitoringID + " AND cs.RuleID = "+nRuleID+" AND dm.MonitoringID=cs.MonitoringID AND dm.SiteID= cs.SiteID ";
                rs = st.executeQuery(query);
                while (rs.next()) {
                    dataList.add(rs.getInt(1));
                }
                rs.close();
            }
        }catch (Exception e){
            SIMSForecaster.logger.error("GetInstanceDataID:: (--Exception Caught--) Error occurred while fecthing Instance dataid. " + e.getMessage());
            //Print the stack trace
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (StackTraceElement stackTrace1 : stackTrace) {
                SIMSForecaster.logger.error(" ---- " + stackTrace1.toString());
            }
        }finally{
            try{
                // rs may already be closed by the try block. Closing an already closed ResultSet
                // has no effect in JDBC.
                if(rs!= null){
                    rs.close();
                    rs = null;
                }
                if(st!= null){
                    st.close();
                    st = null;
                }
            }catch (Exception e){
                SIMSForecaster.logger.error("GetInstanceDataID:: (--Exception Caught--) while closing in finally." + e.getMessage());
            }
        }

        return dataList;
    }
    /**
    *   This method will return the rule IDs on which capacity planning forecasting is to be done.
    */
    public int GetCapacityPlanningJobs(ArrayList<ArrayList<String>> alCPRuleIDS)
    {
        // Appends one row per enabled rule of this site whose CurrentPollStatus is 0, 1 or -1, so
        // rules left at 2 by UpdatePollStatus are skipped. Row positions are: 0 RuleIDs, 1
        // LastCalculatedTime, 2 LastScheduledTime, 3 JobScheduleType, 4 SchedularInfoID, 5
        // OndemandJob, 6 SiteID. Always returns 1 and ignores the GetRows result, so a failed
        // query looks the same as having no jobs.
        try
        {
            String strQuery = "";
            ArrayList<String> alColumnNames = new ArrayList<>();
            strQuery = "select ruleid as RuleIDs, LastCalculatedTime as LastCalculatedTime, LastScheduledTime as LastScheduledTime, JobScheduledType as JobScheduleType,"
                    + " schedularInfoID as SchedularInfoID, OndemandJob as OndemandJob, siteID as SiteID from cp_master where siteid = "+m_nSiteID+" and IsEnabled = 1 and CurrentPollStatus in(0,1,-1)";
            // The query is also printed to standard output, in addition to the logger used
            // elsewhere.
            System.out.println(strQuery);
            // These labels must match the aliases in the select above, because GetRows reads
            // values by label.
            alColumnNames.add("RuleIDs");
            alColumnNames.add("LastCalculatedTime");
            alColumnNames.add("LastScheduledTime");
            alColumnNames.add("JobScheduleType");
            alColumnNames.add("SchedularInfoID");
            alColumnNames.add("OndemandJob");
            alColumnNames.add("SiteID");
            this.GetRows(strQuery,alColumnNames, alCPRuleIDS);
            alColumnNames.clear();
            alColumnNames = null;
          }
           catch(Exception ex)
        {
            SIMSForecaster.logger.error("GetCapacityPlanningJobs:: (--Exception Caught--) while fetching RuleIDs"+ ex.getMessage());
        }
        return 1;
    }

    /**
     * This method will do capacity planning calculation
     * @param nRuleID
     * @return 1 on completion, -1 on error
     */
    int CalculateCapacityPlanning(int nRuleID) {
        // For each monitored system of the rule, this gets a forecast data ID, runs the
        // CapacityPlanningForecaster procedure and forecasts per business event. If
        // GetInstanceDataID returns instance IDs, it forecasts per instance ID and event instead.
        // Results go to cp_coredatapoints, and each system's SystemStatus in cp_sysinfo ends at 1
        // or -1. Returns -1 only when an exception reaches the outer catch.
        ArrayList<String> alColumnNames = new ArrayList<>();
        ArrayList<ArrayList<String>> alMonitoringID =  new ArrayList<>();
        ArrayList<Integer> alEventIds = null;
        boolean isPercentage = false;
        boolean isCount = false;
        try
        {
            //Now fetch monitoring id, rule name and forecast model from cp_master and cp_sysinfo
            String strQuery = "Select cps.MonitoringID as MonitoringID, cpm.RuleName as RuleName, cpm.ForecastModel as ForecastModel from cp_master cpm, cp_sysinfo cps where cpm.siteID = cps.siteID "
                    + "and cpm.RuleID = cps.RuleID and cps.RuleID = " + nRuleID;

            // The loop below reads rows by position: 0 MonitoringID, 1 RuleName, 2 ForecastModel.
            // There is one row per monitored system linked to the rule.
            alColumnNames.add("MonitoringID");
            alColumnNames.add("RuleName");
            alColumnNames.add("ForecastModel");
            GetRows(strQuery, alColumnNames, alMonitoringID);
            alColumnNames.clear();
            // The list always starts with event 0, so each system gets at least one forecast pass.
            alEventIds  = GetBusnessEventIDs(nRuleID);
            // The units text shapes how values are stored. Text containing "percentage" in any
            // case, or a backslash followed by a percent sign, caps values at 100. Otherwise text
            // containing "count" stores values as integers. Percentage is checked first, so text
            // matching both is treated as percentage. strQuery is reused to hold this text.
            strQuery = "select pd.UnitsType as OutputValue from pollerdetail pd inner join cp_sysinfo cp on pd.ParamID=cp.ParamID where cp.RuleID = "+nRuleID+" limit 1 ";
            strQuery = GetValueFromQuery(strQuery);
            // GetValueFromQuery can return null for a SQL NULL. Turning that into an empty string
            // keeps the contains calls below from throwing.
            if (strQuery == null) {
                strQuery = "";
            }
            // The Java literal "\\%" is two characters, a backslash and a percent sign, so a units
            // text with a bare percent sign does not match it.
            if (strQuery.toLowerCase().contains("percentage") || strQuery.contains("\\%")) {
                //UnitType of parameter is percentage
                isPercentage = true;
            } else if (strQuery.toLowerCase().contains("count")) {
                isCount = true;
            }

            // With no linked systems only a warning is logged, and the method still returns 1.
            if ( alMonitoringID.size() > 0 )
            {
                for ( int nIndex = 0; nIndex < alMonitoringID.size(); nIndex++ )
                {
                    ArrayList<String> alRowData = alMonitoringID.get( nIndex );
                    // A non-numeric monitoring ID or forecast model throws NumberFormatException.
                    // That goes to the outer catch, so the remaining systems are not processed.
                    int nMonitoringID = Integer.parseInt( alRowData.get(0) );
                    int nForecastModel = Integer.parseInt( alRowData.get( 2 ) );

                    int nDataID = -1;
                    // These two values are passed to GetPollDataID as ParamID and IsCustomPoller.
                    // The resulting data ID is what every forecast row below is stored under.
                    int CAPACITY_PLANNING_FORECAST_PARAMID = 1007;
                    int IS_CUSTOM_POLLER = 1;
                    //Rule name is needed to get the dataid for given monitoring id.
                    String strUniqueParam = alRowData.get( 1 );

                    SIMSForecaster.logger.info("CalculateCapacityPlanning:: Started for RuleName: " + strUniqueParam + " MonitoringID: " + nMonitoringID);
                    //Now get the dataid for monitoring id and rule name combination.It is used to save capacity planning forecasted data.
                    nDataID = GetPollDataID( nMonitoringID, CAPACITY_PLANNING_FORECAST_PARAMID, strUniqueParam, IS_CUSTOM_POLLER );

                    // A failed lookup skips only this system, and the loop moves on to the next
                    // one.
                    if ( nDataID < 0 )
                    {
                        SIMSForecaster.logger.error("CalculateCapacityPlanning:: Failed to get the DATA-ID. Hence capacity planning will be skipped for this machine.");
                    }
                    else
                    {
                        //Do capacity planning forecasting
                        try( CallableStatement cst = m_dbConnection.prepareCall( "{CALL CapacityPlanningForecaster(?,?,?)}" ) ) {
                            cst.setInt(1, this.m_nSiteID);
                            cst.setInt(2, nMonitoringID);
                            cst.setInt(3, nRuleID);
                            cst.execute();
                        }
                        catch(SQLException se) {
                            throw se;
                        }
                        {
                            // A plain block that runs only after the procedure call succeeded. It
                            // creates one CapacityPlanning object per system using that system's
                            // ForecastModel, and the object is reused for every event.
                            CapacityPlanning cp = new CapacityPlanning(nForecastModel);
                            if (cp.m_bObjectState) {
                                ArrayList<Integer> dataIDList  =  new ArrayList<>();
                                // A non-empty list means the system is instance based, and each
                                // instance gets its own series in the else branch. An empty list
                                // means one series per event.
                                dataIDList = GetInstanceDataID(nRuleID,nMonitoringID,dataIDList);
                                if (dataIDList.isEmpty()) {
                                    // The flag is declared outside the event loop. Once any event
                                    // batches a row, later events with no data still end with
                                    // status 1. For example, with events 0 and 5, where event 0
                                    // writes 24 rows and event 5 has none, both passes end by
                                    // setting SystemStatus to 1.
                                    int dataCalucated = 0;
                                    for (Integer eventId: alEventIds) {                                
                                        ArrayList<ArrayList<String>> alObservedDatapoints = new ArrayList<>();
                                        ArrayList<ArrayList<String>> alRequiredDatapoints = new ArrayList<>();
                                        // The time key is the day number plus the hour as a
                                        // fraction of a day, parsed as a double. For example, day
                                        // 738000 at hour 6 gives 738000.25. The TreeMaps below keep
                                        // their keys in ascending time order. The Type=1 query
                                        // builds its keys the same way, so observed and requested
                                        // points use one key scale.
                                        strQuery = "Select TO_DAYS(CollectionTime) + HOUR(CollectionTime)/24 as CollectionTime," +
                                                "CoreData from cpdatacalulation_master where Type=0 and siteID = " + m_nSiteID + " and RuleID =" + nRuleID + " and SystemID=" + nMonitoringID + " AND EventID = " + eventId;
                                        alColumnNames.clear();
                                        alColumnNames.add("CollectionTime");
                                        alColumnNames.add("CoreData");
                                        // Two samples in the same hour map to the same key. For
                                        // example, 06:10 and 06:50 on one day both become day plus
                                        // 0.25, and the TreeMap keeps only the last row read.
                                        GetRows(strQuery, alColumnNames, alObservedDatapoints);
                                        alColumnNames.clear();
                                        //Get Required capacity planning time periods.
                                        alColumnNames.add("ForecastDay");
                                        alColumnNames.add("ForecastData");
                                        alColumnNames.add("ForecastTime");
                                        strQuery = "Select TO_DAYS(ForecastTime) + HOUR(ForecastTime)/24 AS ForecastDay,ForecastData ,ForecastTime as ForecastTime" +
                                                " from cpdatacalulation_master where Type=1 and siteID = " + m_nSiteID + " and RuleID =" + nRuleID + " and SystemID=" + nMonitoringID + " AND EventID = " + eventId;
                                        // ForecastData is read but not used, because every
                                        // requested point starts at "0.0" below. Position 2 holds
                                        // the raw ForecastTime text.
                                        GetRows(strQuery, alColumnNames, alRequiredDatapoints);

                                        // Each event pass first marks the system as started
                                        // (status 0). The checks at the end of the pass overwrite
                                        // this with 1 or -1.
                                        ExecuteQuery("update cp_sysinfo set SystemStatus =0,SystemErrorDescription='Capacity planning calculation started to forecast the data'  where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                        // At least four observed rows and one requested row are
                                        // needed. The counts are taken before duplicate hours are
                                        // merged, so the observed map can still end up with fewer
                                        // than four keys. With exactly three observed rows the
                                        // event is skipped.
                                        if (alObservedDatapoints.size() > 3 && alRequiredDatapoints.size() > 0) {
                                            SIMSForecaster.logger.info("CalculateCapacityPlanning:: RuleID:MonitoringID:DataID:ObservedCount:RequiredCount" + nRuleID + ":" + nMonitoringID + ":" + nDataID + ":" + alObservedDatapoints.size() + ":" + alRequiredDatapoints.size());
                                            //now initialize the capacity planning library with observed data.
                                            Map<Double, String> mapObservedValues = new TreeMap<>();
                                            for (int nObservedIndex = 0; nObservedIndex < alObservedDatapoints.size(); nObservedIndex++) {
                                                ArrayList<String> alRow = alObservedDatapoints.get(nObservedIndex);
                                                double nTimePeriod = Double.parseDouble(alRow.get(0));
                                                String strData = alRow.get(1);
                                                mapObservedValues.put(nTimePeriod, strData);
                                                
                                            }
                                            
                                            //Prepare required capacity planning timeperiods data points
                                            Map<Double, String> mapRequiredValues = new TreeMap<>();
                                            Map <Double,String> forecastTime = new TreeMap<>();
                                            for (int nRequiredIndex = 0; nRequiredIndex < alRequiredDatapoints.size(); nRequiredIndex++) {
                                                ArrayList<String> alRow = alRequiredDatapoints.get(nRequiredIndex);
                                                double nTimePeriod = Double.parseDouble(alRow.get(0));
                                                // Every requested time starts at "0.0". After
                                                // Forecast, the insert loop reads the values back
                                                // from this map, so whatever it holds then is
                                                // stored, and any entry still "0.0" is stored as 0.
                                                String strData = "0.0";
                                                mapRequiredValues.put(nTimePeriod, strData);
                                                
                                                // forecastTime maps the same key to the original
                                                // datetime text. That text is bound twice in the
                                                // insert: as TimePeriod and as the argument of
                                                // DAY(?).
                                                forecastTime.put(nTimePeriod, alRow.get(2));
                                            }

                                            SIMSForecaster.logger.info("CalculateCapacityPlanning:: Initiated capacity planning calculation");
                                            // Init must return 1 before Forecast runs. Any other
                                            // value logs an error, inserts nothing for this event
                                            // and leaves the outcome to the dataCalucated check.
                                            int nRetValue = cp.Init(mapObservedValues,"Capacity Planning");
                                            if (nRetValue == 1) {
                                                PreparedStatement st = null;
                                                //now do capacity planning forecasting
                                                cp.Forecast(mapRequiredValues);
                                                //now save forecasted data points in database
                                                try {
                                                    //Now insert forecasted data points.
                                                    strQuery = "INSERT INTO cp_coredatapoints (siteID,DataID,Data,TimePeriod,IndexID,day,TimePeriod1,EventID) values (?,?,?, ?,?,DAY(?),now(),?)";
                                                    // Bind positions: 1 site, 2 the data ID from
                                                    // GetPollDataID, 3 the value, 4 TimePeriod, 5
                                                    // IndexID, 6 the day of the month through DAY(?), 7
                                                    // EventID. TimePeriod1 is set by now(). All rows for
                                                    // the event are batched and sent in one
                                                    // executeBatch.
                                                    st = m_dbConnection.prepareStatement(strQuery);
                                                    // IndexID is the dataId of the first Type 0
                                                    // cpdatacalulation_master row for this system and
                                                    // event, bound as a string. The same value is used
                                                    // in the alert reset below, and it is empty when no
                                                    // row matches.
                                                    String nDataID_cp = GetValueFromQuery("select dataId as OutputValue from cpdatacalulation_master where Type=0 and siteID = " + m_nSiteID + " and RuleID =" + nRuleID + " and SystemID=" + nMonitoringID + " AND EventID = " + eventId);
                                                    for (Map.Entry<Double, String> entryT1 : mapRequiredValues.entrySet()) {
                                                        // The flag is set before executeBatch. An insert
                                                        // failure therefore still counts as calculated for
                                                        // the status checks.
                                                        dataCalucated = 1;
                                                        Double nData  = Double.parseDouble(entryT1.getValue());
                                                        // Example: a percentage forecast of 117.4 is stored
                                                        // as 100.0. Values at or below 100, including
                                                        // negative ones, are stored unchanged.
                                                        if (isPercentage && nData > 100.0) {
                                                            nData = 100.0;
                                                         }
                                                        // For count units intValue truncates toward zero, so
                                                        // 12.9 is stored as 12 and -0.5 as 0.
                                                        if(isCount){
                                                                st.setInt(3,nData.intValue());
                                                        }else{
                                                                st.setDouble(3,nData);
                                                        }
                                                    st.setInt(1, m_nSiteID);
                                                    st.setInt(2, nDataID);
                                                    st.setString(4, forecastTime.get(entryT1.getKey()));
                                                    st.setString(5, nDataID_cp);
                                                    st.setString(6, forecastTime.get(entryT1.getKey()));
                                                    st.setInt(7, eventId);
                                                    st.addBatch();
                                                }
                                                if (dataCalucated ==1) {
                                                    st.executeBatch();
                                                }
                                                // The statement is closed here and again in the
                                                // finally block. Closing an already closed JDBC
                                                // statement has no effect.
                                                st.close();
                                                    //Reset alert state and mark cp_sysinfo as forecasted
                                                ExecuteQuery("update alertlisttemp set AlertSent =0  where dataID = "+nDataID+" AND Dummy_DataID ="+nDataID_cp);
                                                ExecuteQuery("update cp_sysinfo set SystemStatus =1 ,SystemErrorDescription='Successfully forecasted the data' where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                                } 
                                                catch (SQLException se) {
                                                    // An insert failure is only logged. The loop
                                                    // continues with the next event, and the flag may
                                                    // already be 1.
                                                    SIMSForecaster.logger.error("CalculateCapacityPlanning:: (--Exception Caught--) while inserting cp_coredatapoints table" + se );
                                                } finally {
                                                    try {
                                                        if (st != null) st.close();
                                                    } catch (SQLException ex) {
                                                    }
                                                }
                                            } else {
                                                SIMSForecaster.logger.error("CalculateCapacityPlanning:: Failed to initialize library with the given observed points");
                                            }
                                            //clear memory
                                            mapObservedValues = null;
                                            mapRequiredValues = null;
                                            forecastTime = null;
                                        }                                
                                        //clear memory
                                        alObservedDatapoints = null;
                                        alRequiredDatapoints = null;
                                        // This check runs at the end of every event pass, using
                                        // the flag accumulated over the earlier passes.
                                        if (dataCalucated ==0) {
                                                // When nothing has been calculated, the code looks
                                                // for a datamaster row for this system with the same
                                                // ISCustomPoller value as cp_sysinfo. With no row,
                                                // the message says data collection stopped or was
                                                // removed; with a row, it says no data was found.
                                                String temDataID = GetValueFromQuery(" Select dm.DataID as OutputValue from datamaster dm INNER JOIN cp_sysinfo cs on dm.MonitoringID=cs.MonitoringID and dm.ISCustomPoller = cs.ISCustomPoller where cs.RuleID = " + nRuleID + " AND cs.MonitoringID = " + nMonitoringID);
                                                if (temDataID.equals(""))
                                                {
                                                    ExecuteQuery("update cp_sysinfo set SystemStatus =-1,SystemErrorDescription='The performance data collection for the respective resource has be either stopped or removed'  where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                                }
                                                else
                                                {
                                                    ExecuteQuery("update cp_sysinfo set SystemStatus =-1,SystemErrorDescription='No data found to calculate capacity'  where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                                }
                                        SIMSForecaster.logger.error("CalculateCapacityPlanning:: Either ObservedData or RequiredData is empty for RuleID:MonitoringID:DataID" + nRuleID + ":" + nMonitoringID + ":" + nDataID);
                                    }
                                    else
                                    {
                                      // Sets status 1 again after a pass. The text matches what
                                      // the success path already wrote.
                                      ExecuteQuery("update cp_sysinfo set SystemStatus =1 ,SystemErrorDescription='Successfully forecasted the data' where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                    }
                                    }
                                } else {
                                    // In the instance branch the flag covers every instance ID and
                                    // every event. A single status is written after both loops
                                    // finish.
                                    int dataCalucated = 0;
                                    for (Integer iDataID : dataIDList) {
                                        for (Integer eventId: alEventIds) {
                                        //Fetch observed points and required timebuckets into arraylist
                                        ArrayList<ArrayList<String>> alObservedDatapoints = new ArrayList<>();
                                        ArrayList<ArrayList<String>> alRequiredDatapoints = new ArrayList<>();
                                        alObservedDatapoints = new ArrayList<>();
                                        alRequiredDatapoints = new ArrayList<>();
                                        // Same as the non-instance query, but also filtered by
                                        // DataID equal to the instance ID, so each instance is
                                        // forecast from its own points.
                                        strQuery = "Select TO_DAYS(CollectionTime) + HOUR(CollectionTime)/24 as CollectionTime," +
                                                "CoreData from cpdatacalulation_master where Type=0 and siteID = " + m_nSiteID + " and RuleID =" + nRuleID + " and SystemID=" + nMonitoringID + " AND DataID = " + iDataID  + " AND EventID = " + eventId;
                                        alColumnNames.clear();
                                        alColumnNames.add("CollectionTime");
                                        alColumnNames.add("CoreData");
                                        GetRows(strQuery, alColumnNames, alObservedDatapoints);
                                        
                                        
                                        alColumnNames.clear();
                                        //Get Required capacity planning time periods.
                                        alColumnNames.add("ForecastDay");
                                        alColumnNames.add("ForecastData");
                                        alColumnNames.add("ForecastTime");
                                        strQuery = "Select TO_DAYS(ForecastTime) + HOUR(ForecastTime)/24 AS ForecastDay,ForecastData,ForecastTime from cpdatacalulation_master where Type=1 and siteID = " + m_nSiteID + " and RuleID =" + nRuleID + " and SystemID=" + nMonitoringID + " AND DataID = " + iDataID  + " AND EventID = " + eventId;
                                        GetRows(strQuery, alColumnNames, alRequiredDatapoints);

                                        ExecuteQuery("update cp_sysinfo set SystemStatus =0,SystemErrorDescription='Capacity planning calculation started to forecast the data'  where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                        // Uses the same thresholds as the non-instance path: more
                                        // than three observed rows and at least one requested row.
                                        if (alObservedDatapoints.size() > 3 && alRequiredDatapoints.size() > 0) {
                                            SIMSForecaster.logger.info("CalculateCapacityPlanning:: RuleID:MonitoringID:DataID:ObservedCount:RequiredCount" + nRuleID + ":" + nMonitoringID + ":" + nDataID + ":" + alObservedDatapoints.size() + ":" + alRequiredDatapoints.size());
                                            //now initialize the capacity planning library with observed data.
                                            Map<Double, String> mapObservedValues = new TreeMap<>();
                                            for (int nObservedIndex = 0; nObservedIndex < alObservedDatapoints.size(); nObservedIndex++) {
                                                ArrayList<String> alRow = alObservedDatapoints.get(nObservedIndex);
                                                double nTimePeriod = Double.parseDouble(alRow.get(0));
                                                String strData = alRow.get(1);
                                                mapObservedValues.put(nTimePeriod, strData);
                                                
                                                
                                            }

                                            //Prepare required capacity planning timeperiods data points
                                            Map<Double, String> mapRequiredValues = new TreeMap<>();
                                            Map <Double,String> forecastTime = new TreeMap<>();
                                            for (int nRequiredIndex = 0; nRequiredIndex < alRequiredDatapoints.size(); nRequiredIndex++) {
                                                ArrayList<String> alRow = alRequiredDatapoints.get(nRequiredIndex);
                                                double nTimePeriod = Double.parseDouble(alRow.get(0));
                                                String strData = "0.0";
                                                mapRequiredValues.put(nTimePeriod, strData);
                                                
                                                forecastTime.put(nTimePeriod, alRow.get(2));
                                            }
                                            
                                            SIMSForecaster.logger.info("CalculateCapacityPlanning:: Initiated capacity planning calculation");
                                            int nRetValue = cp.Init(mapObservedValues,"Capacity Planning");
                                            if (nRetValue == 1) {
                                                PreparedStatement st = null;
                                                //now do capacity planning forecasting
                                                cp.Forecast(mapRequiredValues);
                                                //now save forecasted data points in database
                                                try {
                                                    //Now insert forecasted data points.
                                                    strQuery = "INSERT INTO cp_coredatapoints (siteID,DataID,Data,TimePeriod,IndexID,day,TimePeriod1,EventID) values (?,?,?,?,?,DAY(?),now(),?)";
                                                    // Uses the same bind layout as the non-instance
                                                    // insert, except that IndexID is the instance data
                                                    // ID bound as an int.
                                                    st = m_dbConnection.prepareStatement(strQuery);
                                                    for (Map.Entry<Double, String> entryT1 : mapRequiredValues.entrySet()) {
                                                        dataCalucated = 1;
                                                        Double nData  = Double.parseDouble(entryT1.getValue());
                                                        if (isPercentage && nData > 100.0) {
                                                            nData = 100.0;
                                                         }
                                                        if(isCount){
                                                                st.setInt(3,nData.intValue());
                                                        }else{
                                                                st.setDouble(3,nData);
                                                        }
                                                        st.setInt(1, m_nSiteID);
                                                        st.setInt(2, nDataID);
                                                        st.setString(4, forecastTime.get(entryT1.getKey()));
                                                        st.setInt(5, iDataID);
                                                        st.setString(6, forecastTime.get(entryT1.getKey()));
                                                        st.setInt(7, eventId);
                                                        st.addBatch();
                                                    }
                                                    if (dataCalucated ==1) {
                                                        st.executeBatch();
                                                    }                                                
                                                    st.close();
                                                    // Alerts are matched by the forecast data ID and the
                                                    // instance ID. This branch writes no success status
                                                    // per pass, only the final one after the loops.
                                                    ExecuteQuery("update alertlisttemp set AlertSent =0  where dataID = "+nDataID+" AND Dummy_DataID ="+iDataID);
                                                } catch (SQLException se) {
                                                    SIMSForecaster.logger.error("CalculateCapacityPlanning:: (--Exception Caught--) while inserting cp_coredatapoints table" + se );
                                                } finally {
                                                    try {
                                                        if (st != null) st.close();
                                                    } catch (SQLException ex) {
                                                    }
                                                }
                                            } else {
                                                SIMSForecaster.logger.error("CalculateCapacityPlanning:: Failed to initialize library with the given observed points");
                                            }
                                            //clear memory
                                            mapObservedValues = null;
                                            mapRequiredValues = null;
                                            forecastTime = null;
                                        }                                
                                        //clear memory
                                        alObservedDatapoints = null;
                                        alRequiredDatapoints = null;
                                    }
                                }
                                    // Example: with three instance IDs and two events, any pair
                                    // that batches at least one row gives status 1. If none does,
                                    // the status is -1 with one of the two messages.
                                    if (dataCalucated ==0) {
                                        String temDataID = GetValueFromQuery(" Select dm.DataID as OutputValue from datamaster dm INNER JOIN cp_sysinfo cs on dm.MonitoringID=cs.MonitoringID and dm.ISCustomPoller = cs.ISCustomPoller where cs.RuleID = " + nRuleID + " AND cs.MonitoringID = " + nMonitoringID);
                                                if (temDataID.equals(""))
                                                {
                                                    ExecuteQuery("update cp_sysinfo set SystemStatus =-1,SystemErrorDescription='The performance data collection for the respective resource has be either stopped or removed'  where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                        }
                                        else
                                        {
                                            ExecuteQuery("update cp_sysinfo set SystemStatus =-1,SystemErrorDescription='No data found to calculate capacity'  where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                        }
                                        SIMSForecaster.logger.error("CalculateCapacityPlanning:: Either ObservedData or RequiredData is empty for RuleID:MonitoringID:DataID" + nRuleID + ":" + nMonitoringID + ":" + nDataID);
                                    } else {
                                        ExecuteQuery("update cp_sysinfo set SystemStatus =1 ,SystemErrorDescription='Successfully forecasted the data' where RuleID = "+nRuleID+" AND MonitoringID ="+nMonitoringID);
                                    }
                                              
                                }

                            } else {
                                // When the CapacityPlanning object fails to initialise, only a log
                                // entry is written. This code writes no cp_sysinfo status for the
                                // system.
                                SIMSForecaster.logger.error("CalculateCapacityPlanning:: Failed to create CapacityPlanning instance.");
                            }
                        }
                    }
                }
            }
            else
            {
                SIMSForecaster.logger.warn("CalculateCapacityPlanning:: No nodes/resources associated with RuleID:" + nRuleID);
            }
        }
        catch (Exception e)
        {
            // Any exception, including the rethrown procedure error or a parse failure, stops the
            // remaining systems. cp_sysinfo keeps whatever status was last written, which can be 0
            // (started).
            SIMSForecaster.logger.error("CalculateCapacityPlanning: Error occurred while calculating capacity planning " + e.getMessage());
            for (StackTraceElement stackTrace : e.getStackTrace()) {
                SIMSForecaster.logger.error(" ---- " + stackTrace.toString());
            }
            alColumnNames = null;
            alMonitoringID = null;
            return -1;
        }
        alColumnNames = null;
        alMonitoringID = null;
        // Returns 1 even when single systems were skipped or logged errors along the way.
        return 1;
    }
    private ArrayList<Integer> GetBusnessEventIDs(int nRuleID) {
        // Returns event IDs with 0 always first, followed by the distinct IDs from
        // business_event_details that appear in the rule's comma-separated BusinessHourProfile.
        // For example, a profile of "3, 7, 9" where only 3 and 9 exist gives 0, then 3 and 9 in
        // the order the database returns them.
        ArrayList<Integer> alEventIds  = new ArrayList<>();
        PreparedStatement pst = null;
        ResultSet rs = null;
        String eventIds = "";
        alEventIds.add(0);
        try {
          // Filters by RuleID only and reads just the first matching row.
          pst = this.m_dbConnection.prepareStatement("Select BusinessHourProfile from cp_master where RuleID =? ");
          pst.setInt(1, nRuleID);
          rs = pst.executeQuery();
          if (rs.next()) {
              eventIds = rs.getString(1);
          }
          rs.close();
          pst.close();
          // No row (the initial empty value) or a profile of "0" both mean no business events, and
          // the result is then just 0.
          if (!eventIds.equals(""))
          {
              if (!eventIds.equals("0"))
              {
                  String[] astrEventIds = eventIds.split(",");
                  // Builds one placeholder per entry, so three entries become ?,?,?. Each entry is
                  // trimmed and bound as an int. A non-numeric entry throws before the query runs,
                  // so the result is only 0.
                  StringBuilder sbPlaceholders = new StringBuilder();
                  for (int nIndex = 0; nIndex < astrEventIds.length; nIndex++) {
                      sbPlaceholders.append(nIndex == 0 ? "?" : ",?");
                  }
                  pst = this.m_dbConnection.prepareStatement("select distinct EventID from business_event_details where EventID IN ("+sbPlaceholders+")");
                  for (int nIndex = 0; nIndex < astrEventIds.length; nIndex++) {
                      pst.setInt(nIndex + 1, Integer.parseInt(astrEventIds[nIndex].trim()));
                  }
                  rs = pst.executeQuery();
                  while (rs.next()) {
                      alEventIds.add(rs.getInt(1));
                  }
                  rs.close();
                  pst.close();
              }
          }
        }catch (Exception e) {
            // Any exception is logged, and the list built so far is still returned. It always
            // contains 0.
            SIMSForecaster.logger.error("GetBusnessEventIDs :: (--Exception Caught--) while fetching RuleIDs" + e.getMessage());
            for (StackTraceElement stackTrace : e.getStackTrace()) {
                SIMSForecaster.logger.error(" ---- " + stackTrace.toString());
            }
          } finally {

          try {

               // Either object may already be closed by the try block. Closing a closed JDBC
               // object again has no effect.
               if (rs != null) {

                   rs.close();

                   rs = null;

               }
               if (pst != null) {

                   pst.close();

                   pst = null;

               }

          } catch (Exception ex) {

              SIMSForecaster.logger.error("GetBusnessEventIDs :: (--Exception Caught--) while closing in finally." + ex.getMessage());

          }

      }
      return alEventIds;
    }
}
