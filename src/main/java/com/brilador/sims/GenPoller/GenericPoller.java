/*
 * Runs a scheduled, database-driven poller. Connection settings come from a properties file and
 * the probe id from a second file. register() then loops forever: for each registered poller id it
 * selects the resources due on this probe's schedule, marks each one in progress and hands a
 * PollThread for it to a fixed-size pool. Concrete subclasses supply poll(). storeOutputToDB
 * writes results into datamaster and coredatapoints, resets the resource status and removes its
 * schedule row. DB settings, siteId, probeID, the logger and the password-vault mapping are static
 * and shared, so readFile and readProbeConfFile must run before getConnection and any schedule
 * query. When vault integration is on, resource parameters can be replaced by credentials fetched
 * over HTTP.
 */
package com.brilador.sims.GenPoller;

import com.brilador.sims.util.dbi.TrustModifier;
import com.brilador.sims.ThreadManager.ThreadPool;
import com.pririnia.security.encryption.EncryptionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationFactory;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Subclasses only implement poll(); everything else (configuration, scheduling, schema lookups and
 * result storage) lives here. Either constructor must complete before register() is called.
 */
public abstract class GenericPoller
{
	/**
	 * Connection settings filled in by readFile and read by every getConnection call; the password
	 * is held decrypted after readFile.
	 */
	public static String DBServerIP;
	public static int DBServerPort = 0;
	public static String DBServerUserName;
	public static String DBServerPassword;

	public static long ThreadCount = 0;
	/**
	 * Taken from the first SiteDetail row at construction and written as SiteID into datamaster
	 * and coredatapoints rows; stays 0 if that table is empty.
	 */
	public static int siteId = 0;
	/**
	 * Set by readProbeConfFile; scopes both the probescheduledetail selection in
	 * getParamsFromResourceDetails and the delete in DeleteProbeSchedulerDetail to this probe.
	 */
	public static int probeID = 0;
	/**
	 * TaskTypeID used both when selecting due schedule rows and when deleting them after storage,
	 * so the two stay consistent.
	 */
	private static final int TASK_TYPE_ID_RESOURCE = 15;

	// Config File Details
	private int[] pollerTypes = null;
	/**
	 * In seconds; sleep() multiplies by 1000, so the default gives a 30000 ms pause between
	 * polling cycles.
	 */
	private long dataCollectInterval = 30;
	/**
	 * Bounds for the pool size read from configsettings, e.g. a setting of 3 becomes 5, 80 becomes
	 * 50, and a missing setting (read as 0) becomes 5.
	 */
	private static int MIN_THREAD = 5;
	private static int MAX_THREAD = 50;
	/**
	 * Cache keyed by poller id whose values are HashMap<String, Integer> from parameter name to
	 * ParamID; filled lazily by storeOutputToDB to avoid a pollerdetail query per stored value.
	 */
	private Map m_ParamIDAttribute = null;
	/**
	 * Overwritten on each getUrlString call from the SIMS_INSTALL_TYPE setting and used there to
	 * pick the tenant schema name.
	 */
	private static Integer INSTALL_TYPE = 0;

	/**
	 * Refreshed from the PASSWORDVAULT_INTEGRATION setting on each getParamsFromResourceDetails
	 * call; any nonzero value, including the initial -1 when no setting row is found, sends
	 * resources through the vault lookup.
	 */
	private int passwordVaultType = -1 ;
	/**
	 * Poller id to (config parameter name to vault response field) mapping, shared by all
	 * instances and loaded once by loadPasswordVaultMapping while it is empty.
	 */
	private static Map<Integer, Map<String, String>> passwordVaultMap = new HashMap<Integer, Map<String, String>>();
	
	// Logger
	public static Logger logger = null;

	/**
	 * Simple class name of the concrete subclass, set by both constructors.
	 */
	private static String processName = null;
	/**
	 * Relative paths, so they resolve against the process working directory.
	 */
	private static String confFile = "../Config/Conf_MiviVik.properties";
	private static String probeconf = "../Config/ClusterInfo.properties";

	/**
	 * Runs once when the class loads: creates the logger, registers the MySQL JDBC driver and caps
	 * connection attempts at 60 seconds; any failure logs a fatal message and ends the process
	 * with status 0.
	 */
	static
	{
		try
		{
			logger = LogManager.getLogger(GenericPoller.class);

			// Loading the driver class registers it with DriverManager so the jdbc:mysql URL in
			// getConnection can be resolved.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			DriverManager.setLoginTimeout(60);
		} catch (ClassNotFoundException ex)
		{
			logger.fatal("Exception in static constructor, Exiting", ex);
			System.exit(0);
		} catch (Exception ex)
		{
			logger.fatal("Exception in static constructor, Exiting", ex);
			System.exit(0);
		}
	}

	/**
	 * Rebuilds the log4j configuration from a properties-format file and applies it to the current
	 * logger context; on a missing or unreadable file it logs the error and keeps the previous
	 * configuration, and in both cases re-fetches the static logger.
	 */
	public static void loadLogFile(String logFile)
	{
		try
		{
			File file = new File(logFile);
			InputStream is = new FileInputStream(file);

			ConfigurationSource source = new ConfigurationSource(is, file);

			LogManager.getFactory();
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			// PropertiesConfigurationFactory parses the file as log4j properties syntax, so an XML
			// or JSON log config would not be accepted here.
			Configuration configuration = new PropertiesConfigurationFactory().getConfiguration(context, source);
			Configurator.reconfigure(configuration);
			context.start();

		} catch (FileNotFoundException ex)
		{
			logger.error("Unable to load Log file" + ex);
		} catch (IOException ex)
		{
			logger.error("Unable to load Log file" + ex);
		}

		logger = LogManager.getLogger(GenericPoller.class);
	}

	/**
	 * Verifies the stored credentials by opening a connection and reading siteId, loads the probe
	 * id, and resets PollStatus from 1 to 0 for this category so resources left marked in progress
	 * become selectable again. Returns false on any SQL or other failure, true otherwise.
	 */
	static boolean checkMySQLCredentials(int categoryID)
	{
		Connection connect = null;
		try
		{
			connect = getConnection();
			// CHECK siteID ALSO
			String strQuery = "SELECT siteID FROM SiteDetail;";
			logger.info("checkMySQLCredentials:: Query: " + strQuery);
			Statement stmt = connect.createStatement();
			try (ResultSet resultSet = stmt.executeQuery(strQuery)) {
			// Only the first SiteDetail row is used; siteId keeps its previous value when there
			// are no rows.
			if (resultSet.next())
				siteId = resultSet.getInt("siteID");
			}

			readProbeConfFile(probeconf);
			// This reset must happen before register() starts, because the schedule query only
			// picks rows with PollStatus = 0.
			String Query = "update resource_details set pollstatus=0 where pollstatus=1 and pollercategoryid="
					+ categoryID;
			System.out.println(Query);
			stmt.execute(Query);
			
		} catch (SQLException sqle)
		{
			// The vendor error code is turned into a readable reason for the fatal log below.
			int errNum = sqle.getErrorCode();
			String errDesc = getErrorDesc(errNum);

			logger.fatal(sqle.toString());
			logger.fatal("******************** FATAL ********************");
			logger.fatal("MySQL credentials found in file might be invalid");
			logger.fatal(errDesc);
			logger.fatal("EXITING !!!");
			logger.fatal("******************** FATAL ********************");

			return false;
		} catch (Exception e)
		{
			logger.fatal(e.toString(), e);
			logger.fatal("MySQL credentials found in file might be invalid. Exiting");
			return false;
		} finally
		{
			try
			{
				if (connect != null)
				{
					connect.close();
				}
			} catch (Exception e)
			{
				logger.error("Excption in checkMySQLCredentials connect close", e);
			}
		}
		return true;
	}

	/**
	 * Maps a MySQL vendor error code to a short description. 1044 and 1045 are tested before the
	 * 1000 to 1466 range that contains them, so for example 1045 gives "Authentication Failure",
	 * 1050 a server-side message, 2003 a client-side message and 0 a connection error.
	 */
	static String getErrorDesc(int errNum)
	{
		String errorDesc = "";
		if (errNum == 1045)
		{
			errorDesc = "Authentication Failure";
		} else if (errNum == 1044)
		{
			errorDesc = "Access denied for user to database";
		} else if ((errNum >= 1000) && (errNum <= 1466))
		{
			errorDesc = "server Side error. ERROR_NUMBER = " + errNum;
		} else if ((errNum >= 2000) && (errNum <= 2054))
		{
			errorDesc = "client Side error. ERROR_NUMBER = " + errNum;
		} else
		{
			errorDesc = "Connection error. ERROR_NUMBER = " + errNum;
		}

		return errorDesc;
	}

	// Constructor
	public GenericPoller(int[] pollerTypes, int categoryID)
	{
		// Read from Configuration File
		validateDatabaseCredentials(categoryID);

		// register() iterates this array once per cycle, so each id listed here is polled; a null
		// array fails on the next line.
		this.pollerTypes = pollerTypes;
		logger.info("Number of Poller Types Registered " + pollerTypes.length);
		// For a subclass named a.b.MyPoller this yields "MyPoller"; with no dot, lastIndexOf
		// returns -1 and substring(0) keeps the whole name.
		processName = getClass().getName();
		int dotIndex = processName.lastIndexOf(".");
		if (dotIndex != (processName.length() - 1))
		{
			processName = processName.substring(dotIndex + 1);
		}
		// The field starts as null, so a fresh synchronized map is always created for each
		// instance here.
		if (m_ParamIDAttribute == null)
		{
			m_ParamIDAttribute = Collections.synchronizedMap(new HashMap());
			logger.info("Synchronized HashMap for ParamID initialized!!");
		}
	}

	// Constructor
	public GenericPoller(String strPollerName)
	{
		// Read from Configuration File
		int nNumberOfPollerID = 0;
		// Stays 0 when no pollercategorymaster row matches the name, which leads to a zero-length
		// poller list and cycles that select nothing.
		int nCategoryID = 0;

		// Must succeed before any connection is opened, since getConnection reads the settings
		// this call fills in.
		if (readFile(confFile) == 0)
		{
			logger.fatal("GenericPoller::Configuration File Format Read Error " + confFile + " Exiting.....");
			System.exit(0);
		}

		Connection connect = null;
		Statement stmt = null;
		ResultSet resultSet = null;
        try
		{
			connect = getConnection();
			// CHECK siteID ALSO
			String strQuery = "SELECT siteID FROM SiteDetail;";
			logger.info("GenericPoller:: Query: " + strQuery);
			stmt = connect.createStatement();

            // The first SiteDetail row sets the shared siteId, as in checkMySQLCredentials.
            resultSet = stmt.executeQuery(strQuery);
            if (resultSet.next())
                siteId = resultSet.getInt("siteID");
            resultSet.close();

			// probeID has to be known before register() builds its schedule queries.
			readProbeConfFile(probeconf);
            // Get Category ID
			strQuery = "SELECT PollerCategoryID FROM pollercategorymaster where PollerName = ?";
			logger.info("GenericPoller:: Query: " + strQuery);
			// The poller name is bound as a parameter and only the first matching category id is
			// used.
			try (PreparedStatement pstCategory = connect.prepareStatement(strQuery)) {
				pstCategory.setString(1, strPollerName);
				try (ResultSet rsCategory = pstCategory.executeQuery()) {
					if (rsCategory.next())
						nCategoryID = rsCategory.getInt(1);
				}
			}

			// Get number of Poller ID for that category ID
            strQuery = "SELECT count(PollerCategoryID) FROM pollercategorydetails where PollerCategoryID = " + nCategoryID;
			logger.info("GenericPoller:: Query: " + strQuery);
			// The count sizes the array below; the following select then fills one slot per
			// PollerID in result order.
			resultSet = stmt.executeQuery(strQuery);
            if (resultSet.next())
                nNumberOfPollerID = resultSet.getInt(1);
            resultSet.close();

            logger.info("GenericPoller:: For categoryID: " + nCategoryID + ". The number of pollerID: " + nNumberOfPollerID);

            // Local array shadowing the field; it is copied into this.pollerTypes once filled.
            int[] pollerTypes = new int[nNumberOfPollerID];

			// Get Poller IDs
			strQuery = "SELECT PollerID FROM pollercategorydetails where PollerCategoryID = " + nCategoryID;
			logger.info("GenericPoller::Query:: " + strQuery);
			resultSet = stmt.executeQuery(strQuery);
			int nIndex = 0;
            while (resultSet.next())
            {
                pollerTypes[nIndex] = resultSet.getInt(1);
                nIndex++;
            }

            this.pollerTypes = pollerTypes;
            logger.info("GenericPoller:: Number of Poller Types Registered " + pollerTypes.length);

            processName = getClass().getName();
            int dotIndex = processName.lastIndexOf(".");
            if (dotIndex != (processName.length() - 1))
            {
                processName = processName.substring(dotIndex + 1);
            }
            if (m_ParamIDAttribute == null)
            {
                m_ParamIDAttribute = Collections.synchronizedMap(new HashMap());
                logger.info("Synchronized HashMap for ParamID initialized!!");
            }

		} catch (SQLException sqle)
		{
			// Any failure while resolving the category or its poller ids ends the process, since
			// the poller could not know what to poll.
			logger.fatal("GenericPoller sql exception caught");
			sqle.printStackTrace();
			System.exit(0);
        } catch (Exception e)
        {
			logger.fatal("GenericPoller default exception caught");
			e.printStackTrace();
			System.exit(0);
        } finally
		{
			try
			{
                // Closes result set, statement and connection in reverse order of opening, each
                // only when set.
                if (resultSet != null) {
                    resultSet.close();
                    resultSet = null;
                }
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
                if (connect != null) {
                    connect.close();
				connect = null;
			}
			} catch (Exception e)
			{
				logger.error("Excption in checkMySQLCredentials connect close", e);
			}
		}
	}

  /**
   * Two-stage startup check: the config file must parse, then the database must accept the
   * credentials; either failure ends the process.
   */
  void validateDatabaseCredentials(int categoryID) {
    if (readFile(confFile) == 0) {
      logger.fatal("Configuration File Format Read Error " + confFile + " Exiting.....");
      System.exit(0);
    } 
    if (!checkMySQLCredentials(categoryID)) {
      logger.fatal("MySQl DB credentials are entered wrong in configu-ration file Exiting.....");
      System.exit(0);
    }
  }

	/**
	 * Returns the ResourceName for the id, or null when there is no row or the query fails;
	 * register() skips a resource whose name is null.
	 */
	String getResourceName(int nResourceID, Connection conn)
	{
		String resourceName = null;
		String sql = "SELECT ResourceName from resource_details where ResourceID = " + nResourceID;
		try
		{
			try (PreparedStatement pst = conn.prepareStatement(sql)) {
			try (ResultSet rs = pst.executeQuery()) {
			if (rs.next())
			{
				resourceName = rs.getString(1);
			}
			}
			}
		} catch (Exception e)
		{
			logger.error(e);
			return null;
		}
		return resourceName;
	}

	/**
	 * Looks up IsSchemaRequired through the resource's poller mapping; with several mapped pollers
	 * the last row read wins, and no rows or an error gives false.
	 */
	boolean isSchemaRequire(int nReaourceID, Connection connect)
	{
		String query = null;
		Statement stmt = null;

		boolean bIsSchemaRequire = false;

		try
		{
			query = "Select IsSchemaRequired from pollermaster"
					+ " p, resourcepollermapping r where p.PollerID=r.pollerID and r.resourceid=" + nReaourceID;
			stmt = connect.createStatement();
			ResultSet result = stmt.executeQuery(query);
			while (result.next())
				bIsSchemaRequire = result.getBoolean("IsSchemaRequired");

			result.close();
		} catch (Exception e)
		{
			logger.error("Unable to read IsSchemaRequired!", e);
			return false;
        } finally
        {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException ex)
            {
                logger.error("Unable to read IsSchemaRequired!", ex);
            }
        }

		return bIsSchemaRequire;
	}

	/**
	 * Shorthand that skips custom queries, so only the poller's own attribute schema is returned.
	 */
	public SchemaData[] getSchema(int nPollerID, Connection conn)
	{
		return getSchema(nPollerID, 0, 0, conn);
	}

	/**
	 * Sizes the result from a count query and fills it from performanceattributeschema rows with
	 * IsRequiredforDC = 1, followed by custom query rows when IsCustomQueries is 1. Returns null
	 * when the combined count is not positive or on any error. For example, 4 attributes and 2
	 * custom mappings give an array of 6 with schema rows in slots 0 to 3 and custom rows after
	 * them.
	 */
	public SchemaData[] getSchema(int nPollerID, int IsCustomQueries, int nResourceID, Connection connect)
	{
		String query = null;
		Statement stmt = null;
		SchemaData[] Data = null;
		int nCount = -1;
		try
		{
			query = "Select Count(*) as Count"
					+ " FROM performanceattributeschema pas where pas.IsRequiredforDC=1 and pas.pollerid=" + nPollerID;

			stmt = connect.createStatement();
			ResultSet result = stmt.executeQuery(query);
			// nCount starts at -1 and COUNT(*) always returns one row, so it ends up 0 or more
			// here.
			while (result.next())
				nCount = result.getInt("Count");

			result.close();
			result = null;

			// Custom mappings for the resource are added to the size so their entries fit after
			// the schema entries.
			if (IsCustomQueries == 1)
			{
				query = "select count(*) as count from CustomQueriesMapping where resourceid=" + nResourceID;

				result = stmt.executeQuery(query);
				while (result.next())
                    nCount = nCount + result.getInt("Count");
				result.close();
				result = null;
			}

			if (nCount > 0)
			{
				Data = new SchemaData[nCount];
				query = "SELECT pas.AttributeName as AttributeName, pas.QueryColumns as QueryColumns,"
						+ " pas.DerivationLevel as DerivationLevel, pas.DataDerivationQuery as DataDerivationQuery,"
						+ " pas.SummarizationLevel as IsCumulativeParam, pas.IsFormulaRequired as IsFormulaRequired"
						+ " FROM performanceattributeschema pas where pas.IsRequiredforDC=1 and pas.pollerid="
						+ nPollerID;

				ResultSet resultData = stmt.executeQuery(query);
				logger.info(query);
				// i is kept after this loop so the custom rows continue at the next free slot.
				int i = 0;
				while (resultData.next())
				{
					Data[i] = new SchemaData();
					Data[i].query = resultData.getString("DataDerivationQuery");
                    Data[i].key = resultData.getString("AttributeName");
					Data[i].value = resultData.getString("QueryColumns");
                    Data[i].cumulativeParam = resultData.getInt("IsCumulativeParam");
					Data[i].DerivationLevel = resultData.getBoolean("DerivationLevel");
					Data[i].IsFormulaRequired = resultData.getInt("IsFormulaRequired");
					i++;
				}

				if (resultData != null)
				{
					resultData.close();
				}

				if (IsCustomQueries == 1)
				{
					query = "SELECT c.Parameter as Parameter, c.CustomQuery as CustomQuery,"
							+ " c.QueryColumns as QueryColumns, c.SummarizationLevel as SummarizationLevel ,"
							+ " c.DefaultSchema as DefaultSchema FROM customqueriesconfig"
							+ " c, CustomQueriesMapping m where c.queryid = m.queryid and m.IsRequiredForDC = 1 "
							+ "and m.resourceid = " + nResourceID;

					ResultSet resultCustomData = stmt.executeQuery(query);
					logger.info(query);
					while (resultCustomData.next()) {
					    String customQuery = resultCustomData.getString("CustomQuery");
					    // Unescapes stored \' sequences, so a stored text like name=\'x\' becomes
					    // name='x' before use.
					    customQuery = customQuery.replace("\\'", "'");
						Data[i] = new SchemaData();
						Data[i].query = customQuery;
						Data[i].key = resultCustomData.getString("Parameter");
						Data[i].value = resultCustomData.getString("QueryColumns");
						Data[i].cumulativeParam = resultCustomData.getInt("SummarizationLevel");
						// Custom entries carry fixed defaults for derivation and formula flags and
						// additionally keep their DefaultSchema.
						Data[i].DerivationLevel = false;
						Data[i].IsFormulaRequired = 0;
						Data[i].strDefaultSchema = resultCustomData.getString("DefaultSchema");
						i++;
					}

					if (resultData != null)
					{
						resultData.close();
					}
				}

			}
		} catch (Exception e)
		{
			logger.error("Unable to read IsSchemaRequired!", e);
			return null;
        } finally
        {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException ex)
            {
                logger.error("Unable to read IsSchemaRequired!", ex);
            }
        }
		return Data;
	}

	/**
	 * Runs the given SQL and returns the first column of every row as strings, in row order;
	 * returns null when execution fails.
	 */
	public ArrayList<String> executeFormula(String Query, Connection connect)
	{
		String query = null;
		Statement stmt = null;
		ArrayList<String> Data = new ArrayList<String>();

		try
		{
			logger.info("Query " + query);
			stmt = connect.createStatement();
			ResultSet result = stmt.executeQuery(Query);
			while (result.next())
                Data.add(result.getString(1));

			if (result != null)
			{
				result.close();
			}
			return Data;
		} catch (Exception e)
		{
			logger.error("Unable to execute formula !", e);
			return null;
        } finally
        {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException ex)
            {
                logger.error("Unable to execute formula !", ex);
                return null;
            }
        }

	}

	/**
	 * Same count-then-fill pattern as getSchema for performanceattributeschema_retrieval rows of
	 * one poller; returns null when there are no rows or on error. ClassName is stored as
	 * MBeanName and QueryColumnName as MBeanAttribute.
	 */
	public SchemaRetrieval[] getSchemaRetrivalDetails(int nPollerID, Connection connect)
	{
		String query = null;
		Statement stmt = null;
		SchemaRetrieval[] Data = null;
		int i = 0;
		int nCount = -1;
		try
		{
			logger.info("Query " + query);
			query = "Select Count(*) as Count" + " FROM performanceattributeschema_retrieval where pollerid="
					+ nPollerID;

			stmt = connect.createStatement();
			ResultSet result = stmt.executeQuery(query);
			while (result.next())
                nCount = result.getInt("Count");

			result.close();
			result = null;

			if (nCount > 0)
			{
				Data = new SchemaRetrieval[nCount];
				query = "Select MacroName, ClassName, QueryColumnName,OperationType,IsComposite,CompositeColumn"
						+ ",WhereCondition,Value from performanceattributeschema_retrieval" + " where pollerid="
						+ nPollerID;
				ResultSet resultData = stmt.executeQuery(query);
				System.out.println(query);
				i = 0;
				while (resultData.next())
				{
					Data[i] = new SchemaRetrieval();
                    Data[i].MacroName = resultData.getString("MacroName");
                    Data[i].MBeanName = resultData.getString("ClassName");
                    Data[i].MBeanAttribute = resultData.getString("QueryColumnName");
					Data[i].nComposite = resultData.getInt("IsComposite");
					Data[i].nOperationType = resultData.getInt("OperationType");
					Data[i].CompositeColoumn = resultData.getString("CompositeColumn");
					Data[i].whereCondition = resultData.getString("WhereCondition");
					Data[i].ValueFilter = resultData.getString("Value");
					i++;
				}

				if (resultData != null)
				{
					resultData.close();
				}
			}
		} catch (Exception e)
		{
			logger.error("Unable to read SchemaRetrivalDetails!", e);
			return null;
        } finally
        {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException ex)
            {
                logger.error("Unable to read SchemaRetrivalDetails!", ex);
                return null;
            }
        }
		return Data;
	}

	// Register for the resources
	public final void register(int port)
	{
		Connection conn = null;
		try
		{
			logger.info("UDP server port " + port);
			new UDPServ(port);
			conn = getConnection();
			Statement Stmt = null;
			// The pool size is read once at start; changing GENERICPOLLERTHREADCOUNT later has no
			// effect until restart.
			int nThreadCount = getThreadCount(conn);
			if (nThreadCount < MIN_THREAD)
			{
				nThreadCount = MIN_THREAD;
			} else if (nThreadCount > MAX_THREAD)
			{
				nThreadCount = MAX_THREAD;
			}

			// Create Threadpool
			ThreadPool GenericThreadPool = new ThreadPool(nThreadCount);
			// One iteration is one polling cycle over every registered poller id, followed by a
			// sleep.
			while (true)
			{
				int nResourceID = -1;
				try
				{
					// A connection that is closed or fails the "select 1" probe is dropped and
					// reopened, so a database restart between cycles is survived.
					if (conn == null || conn.isClosed() || !isValidConnection(conn))
					{
						// close connection before opening up new connection
						try
						{
							if (conn != null)
							{
								conn.close();
								conn = null;
							}
						} catch (Exception ex)
						{
							// do nothing
						}
						conn = getConnection();
					}

					Stmt = conn.createStatement();
					// Read every cycle, so a change to the RETRIES setting applies from the next
					// cycle.
					int retries = getNumberOfRetries(conn);
					// set to default retry value of 2, in case no value in configsettings
					retries = (retries <= 0) ? 2 : retries;
					for (int index = 0; index < pollerTypes.length; index++)
					{
						Hashtable<Integer, Hashtable<String, String>> resourceList = getParamsFromResourceDetails(
								pollerTypes[index], conn);
						if (resourceList != null)
						{
							// Stamps the attempt time for every due resource of this poller in one
							// statement before the per-resource dispatch.
							updateDataCollectionTime(resourceList, conn);
							Hashtable params = null;
							Iterator iterResource = null;
							Set confDetailSet = resourceList.keySet();
							int resourceIndex = 0;
							logger.info("Number of Resources " + resourceList.size());
							if (resourceList.size() > 0)
							{
								resourceIndex = 0;
								iterResource = confDetailSet.iterator();
								while (iterResource.hasNext())
								{
									// Iteration follows Hashtable order, not the Scheduletime
									// order of the schedule query.
									nResourceID = (int) iterResource.next();

									params = resourceList.get(nResourceID);
									String ResourceName = getResourceName(nResourceID, conn);
									logger.info("Resource Name :: " + ResourceName);
									// A resource whose name lookup fails is neither marked nor
									// dispatched, so it stays at PollStatus 0 and is selected
									// again next cycle.
									if (ResourceName != null)
									{
										boolean bIsSchemaRequired = isSchemaRequire(nResourceID, conn);
										// Create a thread class here
										logger.info("Thread started polling for " + pollerTypes[index]);
										// Setting PollStatus to 1 before assigning the thread
										// keeps the next cycle's PollStatus = 0 query from
										// dispatching the same resource twice.
										Stmt.executeUpdate(
												"Update resource_details set PollStatus = 1,"
														+ " PollCollectionAttemptTime = now() where ResourceID = "
														+ nResourceID + ";");
										PollThread pollThread = new PollThread(pollerTypes[index], nResourceID,
												ResourceName, this, params, retries, bIsSchemaRequired);
										GenericThreadPool.assign(pollThread);
									}
									resourceIndex++;
								}
							}
						}
					}
				} catch (Exception e)
				{
					try
					{
						// nResourceID holds the last resource taken in this cycle, so after a
						// failure that resource is set back to PollStatus 0 and becomes selectable
						// again.
						if (nResourceID != -1)
						{
							Stmt.executeUpdate("Update resource_details set PollStatus = 0" + " where ResourceID = "
									+ nResourceID + ";");
						}
						logger.error("EXCEPTION inside loop: " + e.getMessage(), e);
					} catch (Exception ex)
					{
						logger.error("EXCEPTION when updating the pollstatus: " + ex.getMessage(), ex);
					}
				} finally
				{
					// The per-cycle statement is closed whether or not the cycle failed; the
					// connection itself is kept for the next cycle.
					if (Stmt != null)
					{
						Stmt.close();
						Stmt = null;
					}
				}
				logger.info("Sleeping for " + dataCollectInterval + " seconds");
				// The sleep runs after failed cycles too, so errors never make the loop spin.
				sleep(dataCollectInterval);
				logger.info("Woke up.");
			}
		} catch (Exception e)
		{
			logger.error("Exiting!", e);
			try
			{
				System.exit(0);
			} catch (Exception ex)
			{
				// do nothing
			}
		} catch (Error error)
		{
			logger.error("Exiting!" + error.getMessage(), error);
			System.exit(0);
		} finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			} catch (Exception ex)
			{
				logger.error("Exception when closing connection !", ex);
			}
		}
	}

	/**
	 * Pauses the calling thread for the given number of seconds; an interrupt is logged and
	 * swallowed, so register()'s loop simply continues.
	 */
	void sleep(long sleepTime)
	{
		try
		{
            Thread.currentThread();
            Thread.sleep(sleepTime * 1000);
		} catch (InterruptedException ie)
		{
			logger.error(ie.toString(), ie);
		} catch (Exception e)
		{
			logger.error(e.toString(), e);
		}
	}

	/**
	 * Returns ResourceID to configuration parameters for every resource of this probe that is idle
	 * (PollStatus 0), scheduled under the given id and due now. With vault integration active,
	 * mapped parameters are replaced by vault values, and a failing vault lookup marks the
	 * resource failed and leaves it out. The map is empty on error and never null.
	 */
	Hashtable<Integer, Hashtable<String, String>> getParamsFromResourceDetails(int nPollerID, Connection connect)
    {
        Hashtable<Integer, Hashtable<String, String>> resourceList = new Hashtable<>();
        String query;

        try
        {
            query = "SELECT rsd.ResourceID, rsd.ResourceName,rsd.SiteID" + " FROM probescheduledetail psd, resource_details rsd" +
                    " WHERE rsd.ResourceID = psd.MonitoringID AND rsd.PollerCategoryID = psd.TaskCategoryID" +
                    " AND rsd.PollStatus = 0 AND psd.ProbeID = " + probeID + " AND psd.TaskTypeID = " + TASK_TYPE_ID_RESOURCE +
                    " AND psd.ProbeSchedulerID = " + nPollerID + " AND psd.Scheduletime <= now() order by psd.Scheduletime;";

            logger.info("Query " + query);
			
            // The integration setting is read per call, so toggling it takes effect from the next
            // cycle.
            String queryConfig = "select SettingValue from configsettings where SettingKEY = 'PASSWORDVAULT_INTEGRATION'";
            try (Statement stmt = connect.createStatement()) {
            try (ResultSet value = stmt.executeQuery(queryConfig)) {
            if(value.next())
            passwordVaultType= value.getInt("SettingValue");
            }
            Hashtable<String, String> params;
            // Reuses stmt only after the previous result set has been closed; the per-resource
            // config query below needs its own statement because this result set stays open.
            try (ResultSet result = stmt.executeQuery(query)) {
            while(result.next())
            {
            Integer ResourceID = result.getInt("ResourceID");
            Integer siteID = result.getInt("SiteID");

            // Each resource's config name/value pairs; a name that appears twice keeps the last
            // value read.
            String Configquery = "SELECT ConfigParams, ConfigValue FROM resourceconfigdetail"
                    + " r, pollerconfigdetail p where r.PollerConfigID=p.pollerconfigID and r.resourceid="
                    + ResourceID;
            String ResourceName = result.getString("ResourceName");
            try (Statement stmtConfig = connect.createStatement()) {
            try (ResultSet resultConfig = stmtConfig.executeQuery(Configquery)) {
            params = new Hashtable<>();

            while (resultConfig.next()) {
            params.put(resultConfig.getString("ConfigParams"), resultConfig.getString("ConfigValue"));
            }

            if (passwordVaultType != 0) {
                // The mapping is loaded once; if the mapping query returns no rows it is tried
                // again on every resource.
                if (passwordVaultMap.isEmpty()) {
                    loadPasswordVaultMapping(connect);
                }
                
                
                // Only pollers that have mapping rows use the vault; others keep the values from
                // resourceconfigdetail.
                if (passwordVaultMap.containsKey(nPollerID)) {
                    JSONObject vaultCredentails = passwordVaultClient(siteID, ResourceID, connect, passwordVaultType);
                    // The status is compared as text, so a numeric 200 parsed from JSON also
                    // matches. Each mapped parameter whose response field is present is
                    // overwritten; a parameter named password, in any case, is stored encrypted
                    // with the AES key file, others as plain strings.
                    if (!vaultCredentails.isEmpty() && vaultCredentails.get("status").toString().equals("200")) {
                        Map<String, String> map = passwordVaultMap.get(nPollerID);
                        for (Map.Entry<String, String> entrySet : map.entrySet()) 
                            if(vaultCredentails.containsKey(entrySet.getValue())) {
                            	if(entrySet.getKey().equalsIgnoreCase("password")) { params.put(entrySet.getKey(),EncryptionUtil.encrypt(EncryptionUtil.getAesFilePathForPwdEncryption(),vaultCredentails.get(entrySet.getValue()).toString())); } else
                                params.put(entrySet.getKey(), vaultCredentails.get(entrySet.getValue()).toString());}
                    } else {
                    	
                    	// Default reason used when the client returned an empty object, such as
                    	// after a non-200 HTTP reply or an exception.
                    	String errorDesc = "Password Vault Connection error";
                        if(!vaultCredentails.isEmpty())
                            errorDesc = vaultCredentails.get("message").toString();
                        
                    	logger.info("Exception occured in Password Vault"+errorDesc);
                        
                    	  // Keeps the stored ErrorDescription at most 250 characters long.
                    	  if(errorDesc.length() > 250){ 
                    		  errorDesc = errorDesc.substring(0,250); }
                         
                     // Marks the resource as failed and not in progress, with the reason and the
                     // current time, so the failure is visible without polling it.
                     String query1 = "UPDATE resource_details set PollCollectionStatus = 0 , PollStatus = 0,ErrorDescription = ?, PollCollectionTime = now() where ResourceID = ? and ResourceName = ?";
                     try(PreparedStatement preparedStatement = connect.prepareStatement(query1)){
                        preparedStatement.setString(1, errorDesc);
                        preparedStatement.setInt(2, ResourceID);
                        preparedStatement.setString(3, ResourceName);
                        preparedStatement.executeUpdate();
                  }
                     
                        // Nulling params is what keeps this resource out of the returned map for
                        // this cycle.
                        params.clear();
                        params = null;
                    }
                }
            }

            if (params != null) {
                resourceList.put(ResourceID, params);
            }
            }
			}
            }
            }
            }
        } catch (Exception e)
        {
            logger.error("Exception caught while getParamsFromResourceDetails " + e.getMessage(), e);
        }

        return resourceList;
    }

    // Get ParamID
    private int getParamId(int pollId, String parameter, Connection conn) {
        String query = "SELECT ParamID from pollerdetail where Parameter =? AND PollerID = ?";
        logger.debug("Query to get PollerID " + query);
        try {
            try (PreparedStatement pst = conn.prepareStatement(query)) {
                pst.setString(1, parameter);
                pst.setInt(2, pollId);

                try (ResultSet rs = pst.executeQuery()) {
                    if (rs.next()) {
                       return rs.getInt(1);
                    } else {
                         logger.error("Parameter " + parameter + " doesn't exist in PollDetail");
                        return 0;
                    }
                }
            }

        } catch (Exception hiberExcep) {
            logger.error("GetPollId Failed", hiberExcep);
            return 0;
        }
    }

	// get Connection from Database
    public static Connection getConnection() throws SQLException
    {
        String connectStr = "jdbc:mysql://" + DBServerIP + ":" + DBServerPort + "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true";
        Connection conn = DriverManager.getConnection(connectStr, DBServerUserName, DBServerPassword);
        logger.info("GenericPoller::Connected (MySQL) " + DBServerIP);
        return conn;
    }

	/**
	 * Returns true only when a trivial "select 1" succeeds on the connection; any failure is
	 * logged and gives false.
	 */
	public static boolean isValidConnection(Connection conn)
	{
		boolean bFlag = false;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select 1");
			bFlag = true;
			rs.close();
		} catch (Exception ex)
		{
			logger.error("Exception occured in isValidConnection :: " + ex);
		} finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
			} catch (Exception ex)
			{
				logger.error("Exception when closing resultset:: " + ex);
			} finally
			{
				try
				{
					if (stmt != null)
					{
						stmt.close();
						stmt = null;
					}
				} catch (Exception ex)
				{
					logger.error("Exception when closing statement:: " + ex);
				}
			}
		}
		return bFlag;
	}

	// Get the DataID for a resource parameter, creating it when missing
	private final int generateDataId(int siteId, int nResourceID, int paramId, String uniqueParameter,
			Connection connect)
	{
		// Finds the DataID for a site, resource, parameter and unique name, inserting a datamaster
		// row when none exists and re-running the same select to read the new id. A new id
		// triggers the PopulateActivethresholddetails procedure. For example, no row for site 3,
		// resource 10, param 7 and "disk1" leads to an insert, a select returning 120 and CALL
		// PopulateActivethresholddetails(1, 120, 3). Returns 0 on failure.
		CallableStatement callStmt = null;
		String query = null;
		PreparedStatement stmt = null;
		int dataID = 0;
		try
		{
			query = "select * from datamaster where SiteID = " + siteId + " and MonitoringID = " + nResourceID
					+ " and ParamID = " + paramId + " and UniqueParameter" + " = ?";
			logger.info("Query " + query);

			stmt = connect.prepareStatement(query);
			// String.valueOf turns a null unique name into the text "null", so lookups and inserts
			// for null share one row.
			stmt.setString(1, String.valueOf(uniqueParameter));
			ResultSet result = stmt.executeQuery();
			if (result.next())
			{
				dataID = result.getInt("DataID");
				// Closing the statement closes its result set; the later close in finally has no
				// further effect.
				stmt.close();
			} else
			{
				result.close();
				String queryInsert = "insert into datamaster ( SiteID, MonitoringID,"
						+ " ParamID, UniqueParameter,IsCustomPoller ) values (" + siteId + "," + nResourceID + ","
						+ paramId + ",?, 1)";
				logger.info("Query " + queryInsert);
				try (PreparedStatement insertStmt = connect.prepareStatement(queryInsert))
				{
					insertStmt.setString(1, String.valueOf(uniqueParameter));
					insertStmt.executeUpdate();
				}
				// Re-executes the lookup prepared statement, which still holds its bound unique
				// name, to read the DataID the insert created.
				result = stmt.executeQuery();
				if (result.next())
				{
					dataID = result.getInt("DataID");
					if (dataID > 0)
					{
						logger.info("getDataID generated new DataID:: " + dataID
								+ ", Calling Procedure:: CALL PopulateActivethresholddetails(1, " + dataID + ", "
								+ siteId + ")");
						callStmt = connect
								.prepareCall("{CALL PopulateActivethresholddetails(1, " + dataID + ", " + siteId + ")}");
						callStmt.execute();
					}
				}
			}
		} catch (Exception e)
		{
			logger.error("DataID generation Failed for site id " + siteId + " ResourceID " + nResourceID + " paramId "
					+ paramId + " Uniq Param " + uniqueParameter, e);
        } finally
        {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e1)
            {
                logger.error(e1);
            }
            try
            {
                if (callStmt != null)
                {
                    callStmt.close();
                    callStmt = null;
                }
            } catch (Exception exCallable)
            {
                logger.error("generateDataId:: (--Exception caught while closing callable statement--)!! " + exCallable);
            }
        }
		return dataID;
	}

	// Inserting data to database
	private boolean insertIntoDatabase(int dataId, ArrayList<String> DataList, Connection connect)
	{
		// Inserts one coredatapoints row per value for a DataID, all stamped with now() and the
		// current day of month. A single value gets IndexID 0; a list of n > 1 values gets IndexID
		// 1 to n, e.g. [" 5", "7"] gives rows (1, "5") and (2, "7") after trimming. An empty list
		// fails on get(0) and returns false, as does any SQL error.
		PreparedStatement stmt = null;
		String query = null;
		try
		{
			query = "insert into ims.coredatapoints ( SiteID, DataID,"
					+ " Data, TimePeriod, IndexID, Day ) values ";
			if (DataList.size() > 1)
			{
                for (int index = 0; index < DataList.size(); index++)
				{
					// Builds one placeholder tuple per value, separated by commas, so the whole
					// list goes in one INSERT.
					query = query.concat(
							"( " + siteId + "," + dataId + ",?, now()," + (index + 1)
									+ ", day(now()))");
					if (index + 1 < DataList.size())
					{
						query = query.concat(",");
					}
				}
			} else
			{
				query = query.concat("( " + siteId + "," + dataId + ",?, now(), 0, day(now()) )");
			}
			logger.info("Query to update Coredatapoints " + query);
			stmt = connect.prepareStatement(query);
			// Collected values are bound, not spliced into the SQL text
			if (DataList.size() > 1)
			{
				for (int index = 0; index < DataList.size(); index++)
				{
					stmt.setString(index + 1, DataList.get(index).trim());
				}
			} else
			{
				stmt.setString(1, DataList.get(0).trim());
			}
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException sqle)
		{
			logger.info(sqle);
			logger.info("insertIntoDatabase() failed");
			return false;
		} catch (Exception excep)
		{
			logger.error("insertIntoDatabase() failed", excep);
			return false;
		} finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			} catch (Exception e)
			{
				logger.error("Exception in insertIntoDatabase connect.close", e);
			}
		}// end of try and catch
		return true;
	}

	// Generate dataID and insert the data list for it
	private final boolean insertIntoDatabase(int siteId, int nResourceID, int paramId, String uniqueParameter,
			ArrayList<String> DataList, Connection conn)
	{
		// Resolves the DataID through generateDataId on every call and inserts the values only
		// when it is nonzero; returns false when either step fails.
		int dataId = 0;
		try
		{
			dataId = (dataId == 0)
					? generateDataId(siteId, nResourceID, paramId, uniqueParameter, conn)
					: (dataId);
			logger.info(
					"DataID from DB :: " + dataId + ", ResourceID :: " + nResourceID + ", uniqueParameter :: "
							+ uniqueParameter	+ ", ParamID :: " + paramId);
			if (dataId != 0)
			{
				if (insertIntoDatabase(dataId, DataList, conn))
				{
					return true;
				} else
				{
					logger.error("Insertinto database failed for paramId:  " + paramId);
					return false;
				}
			} else
			{
				logger.error("ERROR: generatedataid() failded for ResourceID: " + nResourceID + " " + paramId + " "
						+ uniqueParameter);
				logger.error("Insert into database failed");
				return false;
			}
		} catch (Exception ex)
		{
			logger.error("insertIntoDatabase :: Exception caught : " + ex);
		}
		return false;
	}

	// Update Data collection status
	private final boolean updateDataCollectStat(String resourceName, int nResourceID, int dataCollectStat,
			String errorMsg, Connection conn)
	{
		// Records the collection outcome and always sets PollStatus back to 0, releasing the
		// resource for its next schedule. PollCollectionTime is stamped only when the status is 1
		// or 3, and rows must match both id and name.
		String query = "UPDATE resource_details set PollCollectionStatus"
				+ " = ? , PollStatus = ?,ErrorDescription = ? ";
		if (dataCollectStat == 1 || dataCollectStat == 3)
		{
			query = query + ", PollCollectionTime = now() ";
		}
		query = query + " where ResourceID = ? and ResourceName = ? ";
		try
		{
			try (PreparedStatement pst = conn.prepareStatement(query)) {
				pst.setInt(1, dataCollectStat);
				pst.setInt(2, 0);
				pst.setString(3, errorMsg);
				pst.setInt(4, nResourceID);
				pst.setString(5, resourceName);
				pst.executeUpdate();
			}
			return true;
		} catch (Exception excep)
		{
			logger.error("Exception in updateDataCollectStat", excep);
			return false;
		}
	}

	// Store desired output to DB
	public void storeOutputToDB(OutputData outputData, int nResourceID, int nPollerID, Connection conn)
	{
		// Stores one poll result. With a single instance every parameter's value list goes under
		// outputData.uniqueParam; with multiple instances each DataObject is stored on its own
		// under its own UniqueName, so each gets its own DataID. ParamIDs come from the cache,
		// falling back to pollerdetail. A failing parameter is logged and skipped. The resource
		// status is then updated and its schedule row deleted.
		try
		{
			// A null result leaves the resource untouched, so its PollStatus stays 1 and its
			// schedule row remains.
			if (outputData == null)
			{
				logger.error("Output Data = NULL");
				return;
			}
			if (outputData.IsMultipleInstance == false)
			{
				String uniqueParam = outputData.uniqueParam;
				Set outputSet = outputData.params.keySet();
				Iterator iter = outputSet.iterator();
				while (iter.hasNext())
				{
					try
					{
						String param = (String) iter.next();
						int paramId = 0;

						HashMap<String, Integer> hm_ParamIDs = null;
						if (m_ParamIDAttribute != null)
						{
							// The poller id is boxed to Integer, matching the key used when the
							// cache entry is stored below.
							hm_ParamIDs = (HashMap<String, Integer>) m_ParamIDAttribute.get(nPollerID);
						} else
						{
							logger.error("storeOutputToDB :: m_ParamIDAttribute is null!!");
						}
						if (hm_ParamIDs != null)
						{
							try
							{
								// A cached value that cannot be parsed leaves paramId at 0, which
								// falls through to the database lookup.
								paramId = (hm_ParamIDs.get(param) == null)
										? 0
										: Integer.parseInt(hm_ParamIDs.get(param).toString());
							} catch (Exception innerEx)
							{
								logger.error(
										"storeOutputToDB :: get paramID from HashMap throws exception!!" + innerEx);
							}
						}
						if (paramId == 0)
						{
							paramId = getParamId(nPollerID, param, conn);
							if (paramId > 0)
							{
								logger.info("storeOutputToDB :: paramId from DB = " + paramId + ", param = " + param
										+ ", for PollerID = " + nPollerID);
								// The inner map is put back into the cache so the next call for
								// this poller finds the ParamID in memory; only positive ids are
								// cached.
								if (hm_ParamIDs == null)
								{
									hm_ParamIDs = new HashMap<String, Integer>();
									hm_ParamIDs.put(param, paramId);
								} else
									{
									hm_ParamIDs.put(param, paramId);
								}
								if (m_ParamIDAttribute != null)
								{
									m_ParamIDAttribute.put(nPollerID, hm_ParamIDs);
								}
							}
						} else
							{
							logger.info("storeOutputToDB :: paramId from Mem = " + paramId + ", param = " + param
									+ ", for PollerID = " + nPollerID);
						}
						// Values of a parameter with no ParamID are dropped; the other parameters
						// are still stored.
						if (paramId == 0)
						{
							logger.error("storeOutputToDB :: paramID = 0 for  " + param + " ParamID " + paramId);
						} else
						{
							logger.info("Param " + param);
							ArrayList<String> DataList = outputData.params.get(param);
							if (!insertIntoDatabase(siteId, nResourceID, paramId, uniqueParam, DataList, conn))
							{
								logger.error("DataCollectionStat updation didn't happen");
							}
						}
					} catch (Exception ex)
					{
						logger.error("storeOutputToDB:: Exception caught!! " + ex);
					}
				}
				updateDataCollectStat(outputData.ResourceName, outputData.ResourceID, outputData.dataCollectStatus,
						outputData.errorDesc, conn);
			} else
			{
				Set outputSet = outputData.paramsWithUniqueInstance.keySet();
				Iterator iter = outputSet.iterator();
				while (iter.hasNext())
				{
					try
					{
						String param = (String) iter.next();
						int paramId = 0;

						HashMap<String, Integer> hm_ParamIDs = null;
						if (m_ParamIDAttribute != null)
						{
							hm_ParamIDs = (HashMap<String, Integer>) m_ParamIDAttribute.get(nPollerID);
						} else
						{
							logger.error("storeOutputToDB :: m_ParamIDAttribute is null!!");
						}
						if (hm_ParamIDs != null)
						{
							try
							{
								paramId = (hm_ParamIDs.get(param) == null)
										? 0
										: Integer.parseInt(hm_ParamIDs.get(param).toString());
							} catch (Exception innerEx)
							{
								logger.error(
										"storeOutputToDB :: get paramID from HashMap throws exception!!" + innerEx);
							}
						}
						if (paramId == 0)
						{
							paramId = getParamId(nPollerID, param, conn);
							if (paramId > 0)
							{
								logger.info("storeOutputToDB :: paramId from DB = " + paramId + ", param = " + param
										+ ", for PollerID = " + nPollerID);
								if (hm_ParamIDs == null)
								{
									hm_ParamIDs = new HashMap<String, Integer>();
									hm_ParamIDs.put(param, paramId);
								} else
									{
									hm_ParamIDs.put(param, paramId);
								}
								if (m_ParamIDAttribute != null)
								{
									m_ParamIDAttribute.put(nPollerID, hm_ParamIDs);
								}
							}
						} else
							{
							logger.info("storeOutputToDB :: paramId from Mem = " + paramId + ", param = " + param
									+ ", for PollerID = " + nPollerID);
						}
						if (paramId == 0)
						{
							logger.error("paramID = 0 for  " + param + " ParamID " + paramId);
						} else
						{
							logger.info("Param " + param);
							ArrayList<DataObject> DataList = outputData.paramsWithUniqueInstance
									.get(param);
							for (int i = 0; i < DataList.size(); i++)
							{
								// Each instance value goes in as a one-element list, which
								// insertIntoDatabase stores with IndexID 0.
								ArrayList<String> Temp = new ArrayList<String>();
								Temp.add(DataList.get(i).Data);
								if (!insertIntoDatabase(siteId, nResourceID, paramId, DataList.get(i).UniqueName,
										Temp, conn))
								{
									logger.error("DataCollectionStat updation didn't happen for ResourceID:: "
											+ nResourceID + " ParamID:: " + paramId);
								}
							}
						}
					} catch (Exception ex)
					{
						logger.error("storeOutputToDB:: Exception caught!! " + ex);
					}
				}
			}
			updateDataCollectStat(outputData.ResourceName, outputData.ResourceID, outputData.dataCollectStatus,
					outputData.errorDesc, conn);
			// The schedule row is deleted last, after the data and status are written.
			DeleteProbeSchedulerDetail(outputData.ResourceID, TASK_TYPE_ID_RESOURCE, conn);
		} catch (Exception excep)
		{
			logger.error(excep);
			excep.printStackTrace();
		}
	}

	// getOldValue function
	public double getOldValue(String param, String uniqueParam, Connection connection) throws Exception
	{
		// Returns the newest stored value for a parameter and unique name among rows whose Day is
		// today's or yesterday's day of month, ordered by TimePeriod. Throws when there is no such
		// row or the query fails, so callers must handle the exception rather than a default.
		double data = 0;
		try
		{
			String query = "select c.* from coredatapoints c, datamaster d, "
					+ "pollerdetail pd where pd.parameter = ? and pd.paramid = d.paramid "
					+ "and d.uniqueparameter = ? " + "and d.dataid = c.dataid and c.day in "
					+ "(day(now()-interval 24 hour), day(now())) order by c.timeperiod desc limit 1";
			try (PreparedStatement statement = connection.prepareStatement(query)) {
			statement.setString(1, param);
			statement.setString(2, uniqueParam);
			logger.info("Query to get old value from Coredatapoints " + query);
			ResultSet resultset = statement.executeQuery();
			if (resultset.next())
			{
				data = resultset.getDouble("Data");
				logger.info("old data " + data);
			}

			else
			{
				statement.close();
				logger.error("No old data for " + param + " of " + uniqueParam);
				throw new Exception("No old data exist" + param + " of " + uniqueParam);
			}
			statement.close();
			}
		} catch (Exception exception1)
		{
			logger.error("getOldValue failed" + param + " of " + uniqueParam, exception1);
			throw new Exception("Exception in getoldvalue " + param + " of " + uniqueParam + exception1);
		}
		return data;
	}

	private int getNumberOfRetries(Connection conn)
	{
		// Returns the RETRIES setting, or 0 when it is missing, blank or not an integer;
		// register() turns non-positive values into 2.
		String query = "SELECT SettingValue FROM configsettings where SettingKEY = 'RETRIES'";
		int value = 0;
        try
        {
            try (PreparedStatement pst = conn.prepareStatement(query)) {
            try (ResultSet rs = pst.executeQuery()) {
            if (rs.next())
            {
            String val = rs.getString(1);

            if (val != null && !val.trim().isEmpty())
            {
            value = Integer.parseInt(val);
            }
            } else
            {
            logger.error("Parameter not found in configsettings ");
            }
            }
            }
        } catch (Exception excep)
        {
            logger.error(excep);
        }

		return value;
	}

	private int getThreadCount(Connection conn)
	{
		// Returns the GENERICPOLLERTHREADCOUNT setting, or 0 when it is missing, blank or not an
		// integer; register() clamps the result to 5 to 50.
		String query = "SELECT SettingValue FROM configsettings where SettingKEY"
				+ " = 'GENERICPOLLERTHREADCOUNT'";
		int value = 0;
		try
		{
			try (PreparedStatement pst = conn.prepareStatement(query)) {
			try (ResultSet rs = pst.executeQuery()) {
			if (rs.next())
			{
			String val = rs.getString(1);
			if (val != null && !val.trim().isEmpty())
			{
			value = Integer.parseInt(val);
			}
			} else
			{
			logger.error("Parameter not found in configsettings ");
			}
			}
			}
		} catch (Exception excep)
		{
			logger.error(excep);
		}

		return value;
	}

    boolean updateDataCollectionTime(Hashtable<Integer, Hashtable<String, String>> resourceList, Connection conn)
    {
        // Stamps PollCollectionAttemptTime for all given resources in one UPDATE, joining the ids
        // with commas, e.g. keys 12, 40 and 7 give IN(12,40,7) in Hashtable order. An empty map
        // issues no update and returns true; an SQL failure returns false.
        Set resourceSet = resourceList.keySet();
        String resourceIDs = "";
        Iterator iter = resourceSet.iterator();
        while (iter.hasNext())
        {
            if (resourceIDs.isEmpty()) {
                resourceIDs = iter.next().toString();
            } else
            {
                resourceIDs = resourceIDs + "," + iter.next().toString();
            }
        }

        if (!resourceIDs.isEmpty())
        {
            String sql = "update resource_details set PollCollectionAttemptTime = now() where ResourceID IN(" + resourceIDs + " )";

            try
            {
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    pst.executeUpdate();
                }
            } catch (Exception excep)
            {
                logger.error("Exception in updateDataCollectStat", excep);
                excep.printStackTrace();
                return false;
            }
        }
        return true;
    }

    // Abstract Method for poll
    abstract public OutputData poll(int pollerType, int resourceId, String resourceName, Hashtable<String, String> params, int retires, boolean isSchemaRequired, Connection conn);

    // Read config file .properties
    static int readFile(String file)
    {
        // Returns 1 after loading server, port, user and password from the properties file, or 0
        // when the file is missing, any key is absent, the port is not an integer or decryption
        // fails. The static fields are assigned as they are read, so a failure can leave some of
        // them set.
        Properties properties = new Properties();
        try
        {
            try (FileInputStream fis = new FileInputStream(file)) {
                properties.load(fis);
            }
            DBServerIP = properties.getProperty("DatabaseServer");
            String strDBServerPort = properties.getProperty("DatabasePort");
            DBServerUserName = properties.getProperty("DatabaseUser");
            DBServerPassword = properties.getProperty("DatabasePassword");
            // The keys are checked in the order port, server, user, password, and the first
            // missing one is reported.
            if (strDBServerPort == null)
            {
                logger.error("DatabasePort Entry not found in MiviVik.properties");
                return 0;
            }

            if (DBServerIP == null)
            {
                logger.error("DatabaseServer Entry not found in MiviVik.properties");
                return 0;
            }

            if (DBServerUserName == null)
            {
                logger.error("DatabaseUser Entry not found in MiviVik.properties");
                return 0;
            }

            if (DBServerPassword == null)
            {
                logger.error("DatabasePassword Entry not found in MiviVik.properties");
                return 0;
            }

            DBServerIP = RemoveDoubleQuotes(DBServerIP);
            strDBServerPort = RemoveDoubleQuotes(strDBServerPort);
            DBServerUserName = RemoveDoubleQuotes(DBServerUserName);
            // The file holds the password encrypted; it is unquoted and then decrypted with the
            // AES key file, so DBServerPassword holds the usable value.
            DBServerPassword = EncryptionUtil.decrypt(EncryptionUtil.getAesFilePathForPwdEncryption(),RemoveDoubleQuotes(DBServerPassword));

            // Parsed after quote removal, so a stored "3306" in quotes becomes 3306; a non-numeric
            // value lands in the NumberFormatException handler and returns 0.
            DBServerPort = Integer.parseInt(strDBServerPort);

            logger.info("DBServerIP       =" + DBServerIP);
            logger.info("DBServerPort     =" + DBServerPort);
            logger.info("DBServerUserName =" + DBServerUserName);

            return 1;
        } catch (NumberFormatException nfe)
        {
            logger.error("DatabasePort must have an integer value in property file. DB Port: " + properties.getProperty("DatabasePort"));
            return 0;
        } catch (FileNotFoundException fnfe)
        {
            logger.error("SappireIMS.properties not found in config folder.");
            return 0;
        } catch (Exception e)
        {
            logger.error("Exception in Read Property File", e);
            return 0;
        }

    }

    static int readProbeConfFile(String file)
	{
		// Returns 1 after setting probeID from the ProbeID key (quotes removed), or 0 when the
		// file, the key or a numeric value is missing; probeID keeps its old value on failure.
		Properties properties = new Properties();
		try
		{
			try (FileInputStream fis = new FileInputStream(file)) {
				properties.load(fis);
			}
			String strProbeID = properties.getProperty("ProbeID");

			if (strProbeID == null)
			{
				logger.error("readProbeConfFile:: ProbeID entry not found in ClusterInfo.properties");
				return 0;
			}

			strProbeID = RemoveDoubleQuotes(strProbeID);

			probeID = Integer.parseInt(strProbeID);

			logger.info("readProbeConfFile:: ProbeID " + probeID);

			return 1;
		} catch (NumberFormatException nfe)
		{
			logger.error("readProbeConfFile:: ProbeID must have an integer value in property file. ProbeID: "
					+ properties.getProperty("ProbeID") + ". Description: " + nfe);
			return 0;
		} catch (FileNotFoundException fnfe)
		{
			logger.error("readProbeConfFile:: ClusterInfo.properties not found in config folder. Description: " + fnfe);
			return 0;
		} catch (IOException e)
		{
			logger.error("readProbeConfFile:: IOException in read property file. Description: " + e);
			return 0;
		}
	}

	/**
	 * Strips exactly one pair of surrounding double quotes: "abc" in quotes becomes abc, while a
	 * lone quote or a value quoted on one side is returned unchanged. The argument must not be
	 * null.
	 */
	static String RemoveDoubleQuotes(String data)
	{
		if (data.length() > 1 && data.charAt(0) == '"' && data.charAt(data.length() - 1) == '"')
		{
			data = data.substring(1, data.length() - 1);
		}
		return data;
	}

	/**
	 * Runs a query that must return a column labelled OutputValue and returns that column from the
	 * first row. Returns an empty string for a null or empty query, no rows or any failure.
	 */
	public String getValueFromQuery(String strQuery, Connection connection)
	{
		Statement statement = null;
		ResultSet resultset = null;
		String strOutputValue = "";
		try
		{
			if (strQuery == null || strQuery.isEmpty())
			{
				logger.error("getValueFromQuery:: Query feild is empty or null. Returing!!");
				return strOutputValue;
			}

			logger.info("getValueFromQuery:: Query: " + strQuery);
			statement = connection.createStatement();
			resultset = statement.executeQuery(strQuery);
			if (resultset.next())
			{
				strOutputValue = resultset.getString("OutputValue");
			}

		} catch (Exception ex)
		{
			logger.error("getValueFromQuery:: Exception caught. Description: " + ex);
		} finally
		{
			try
			{
				if (resultset != null)
				{
					resultset.close();
					resultset = null;
				}
			} catch (Exception exRs)
			{
				logger.error("getValueFromQuery:: Exception caught while closing resultset. Description: " + exRs);
			} finally
			{
				try
				{
					if (statement != null)
					{
						statement.close();
						statement = null;
					}
				} catch (Exception exStmt)
				{
					logger.error("getValueFromQuery:: Exception caught while closing statement. Description: "
							+ exStmt);
				}
			}
		}

		return strOutputValue;
	}

	/**
	 * Deletes this probe's schedule row for a resource and task type, making up to 3 attempts with
	 * a 30-second pause after each failure. For example fail, fail, succeed costs 60 seconds of
	 * waiting, and three failures give up after 90 seconds. The calling thread is blocked
	 * meanwhile.
	 */
	private void DeleteProbeSchedulerDetail(int nResourceID, int nTaskTypeID, Connection connect) {
        Statement stmt = null;
        try
        {
            String strQuery = "Delete from probescheduledetail where ProbeID = " + probeID
                    + " and MonitoringID = " + nResourceID + " and TaskTypeID = " + nTaskTypeID + ";";

            stmt = connect.createStatement();
            int nRetries = 0;
            boolean bExceptionCaught = false;
            do
            {
                try
                {
                    stmt.executeUpdate(strQuery);
                    bExceptionCaught = false;
                } catch (Exception ex)
                {
                    logger.error("DeleteProbeSchedulerDetail::Query execution Exception caught Query" + strQuery + " Error : " + ex);
                    bExceptionCaught = true;
                    nRetries++;
                    Thread.sleep(30 * 1000);
                }
            } while (nRetries < 3 && bExceptionCaught == true);
        } catch (Exception ex)
        {
            logger.error("DeleteProbeSchedulerDetail:: Exception caught. Description: " + ex);
        } finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception ex)
            {
                logger.error("DeleteProbeSchedulerDetail:: Exception caught while closing statement. Description: " + ex);
            }
        }
    }
		
		 /**
		  * Fetches credentials for a resource from the password-vault service over HTTP. Column
		  * names for the vault type come from lookuptablesdetail, their values from the profile
		  * linked to the resource, and both are sent as URL parameters along with getUrlString's
		  * base. Returns the parsed JSON reply, an object with status 405 when no profile is
		  * mapped, or an empty object on a non-200 reply or any failure.
		  */
		 private static JSONObject passwordVaultClient(int siteId, int profileId, Connection connection, int passwordVaultType) throws ParseException{
		    	
		    	String response=null;
		    	int timeOut = 0 ;
		    	int i =1;
		    	String columnNames="" ;
		    	String urlString ="";
		    	
		    	Map<String,String> map = new LinkedHashMap<>();
		    	
		    
		    	String lookUpQuery = "SELECT meaning FROM lookuptablesdetail WHERE tableID =? and value =?" ;

		    	String timeOutQuery = "SELECT pv.timeOut FROM password_vault_profile pv INNER JOIN password_vault_integration pvi ON pv.profileId = pvi.vault_profileId WHERE pvi.profileId =?";

		    	
		    	JSONParser parser=new JSONParser();
		    	
		    
		    	JSONObject json = new JSONObject();
		    
		        HttpURLConnection conn = null;

		        try (PreparedStatement pstm = connection.prepareStatement(lookUpQuery)) {
		            try (PreparedStatement pstm1 = connection.prepareStatement(timeOutQuery)) {
		                pstm.setInt(1, 165);
		                pstm.setInt(2, passwordVaultType);

		                try (ResultSet rs = pstm.executeQuery()) {
		                    while (rs.next()) {
		                        columnNames += rs.getString(1) + ",";
		                    }
		                    // Drops the trailing comma, e.g. "a,b," becomes "a,b"; with no lookup
		                    // rows the substring call throws and the method returns an empty
		                    // object.
		                    columnNames = columnNames.substring(0, columnNames.length() - 1);
		                }

		                pstm1.setInt(1, profileId);

		                try (ResultSet result = pstm1.executeQuery()) {
		                    if (result.next()) {
		                        timeOut = result.getInt("timeOut");
		                    }
		                }

		                String[] profileColumnValues = columnNames.split(",");
		                // The lookup values are used as column names, so they must name columns of
		                // the joined profile tables.
		                String paramQuery = "SELECT " + columnNames + " FROM password_vault_profile pv "
		                                  + "INNER JOIN password_vault_integration pvi ON pv.profileId = pvi.vault_profileId where profile_type in (2,3,4,5) "
		                                  + "and  pvi.profileId =?";

		                try (PreparedStatement pstm2 = connection.prepareStatement(paramQuery)) {
		                    pstm2.setInt(1, profileId);

		                    try (ResultSet result1 = pstm2.executeQuery()) {
		                        while (result1.next()) {
		                            // Columns are paired with values by position; with several
		                            // profile rows the later row overwrites earlier values.
		                            for (i = 1; i <= profileColumnValues.length; i++) {
		                                map.put(profileColumnValues[i - 1], result1.getString(i));
		                            }
		                        }
		                    }
		                }

		                // A 405 status with a message lets the caller record a readable reason
		                // instead of the generic connection error.
		                if (map.isEmpty()) {
		                    json.put("status", 405);
		                    json.put("message", "Password Vault Profile is not mapped");
		                    return json;
		                }

		                for (Map.Entry<String, String> entry : map.entrySet()) {
		                    // Each value is URL-encoded as UTF-8 and appended as its own query
		                    // parameter.
		                    urlString = urlString + "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
		                }

		                String PASSWORDVAULT_REST_URL = getUrlString(connection, siteId);
		                PASSWORDVAULT_REST_URL = PASSWORDVAULT_REST_URL + "&vaultType=" + passwordVaultType + urlString;

		                logger.info("Waiting for Connection. (Password Vault)");
		                URL url = new URL(PASSWORDVAULT_REST_URL);
		                conn = (HttpURLConnection) url.openConnection();
		                TrustModifier.hostChecking(conn);
		                conn.setRequestMethod("GET");
		                conn.setRequestProperty("Accept-Charset", "UTF-8");
		                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		                // The profile timeout is in seconds; when no timeout row is found it stays
		                // 0, which HttpURLConnection treats as no timeout.
		                conn.setConnectTimeout(timeOut * 1000);
		                conn.setReadTimeout(timeOut * 1000);

		                logger.info("Connected (Password Vault) " + conn.getResponseCode());

		                // A non-200 reply returns the still-empty object, which the caller reports
		                // as a vault connection error.
		                if (conn.getResponseCode() != 200) {
		                    logger.info("Response code from PasswordVault Plugin" + conn.getResponseCode());
		                    logger.info("Response Message from PasswordVault Plugin" + conn.getResponseMessage());
		                    return json;
		                }

		                // Lines are joined without separators before parsing, which is fine for
		                // JSON; an empty body leaves the object empty.
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		                String responseString = "";
		                while ((response = br.readLine()) != null) {
		                    responseString += response;
		                }
		                if (responseString != null && !responseString.trim().isEmpty()) {
		                    json = (JSONObject) parser.parse(responseString);
		                }
		            }
		        } catch (Exception e) {
		            logger.error("GenericPoller : Exception caught in passwordVaultClient()::  " + e.getMessage(), e);
		        } finally {
		        	if (conn != null) {
		        		conn.disconnect();
		        	}

		        }

		    	return json;
		    }
		
		 /**
		  * Builds the vault service base URL for a site: https when isSSL is 1, otherwise http,
		  * with host and port from password_vault_configuration, the getVaultDetails path, and
		  * schemaName, siteId, authKey and authToken as query parameters. Database failures are
		  * rethrown as IllegalStateException, which passwordVaultClient turns into an empty reply.
		  */
		 private static String getUrlString(Connection connection, int siteId) {

		    	String httpSchema = "http";

		    	String ipaddress = "";

		    	String tenantDB = "";
		    	
		    	String baseUrl = "";
		    	
		    	int port = 0;
		    	
		    	String authKey = "";
		    	
		    	String authToken = "";
		    			
		    	int isSSL = 0;

		    	String configQuery = "select SettingValue from configsettings where SettingKEY =?";

		    	String cmasterQuery = "select AliasName from customermaster where CustomerStatus = 0";
		    	
		    	try (PreparedStatement config = connection.prepareStatement(configQuery);
		    		PreparedStatement cmaster = connection.prepareStatement(cmasterQuery);)
	    		{
		    		     			
	    			config.setString(1, "SIMS_INSTALL_TYPE");

	    			try (ResultSet result = config.executeQuery()) {

	    				if (result.next()) {

	    					// Written into the shared static field on each call; a non-numeric
	    					// setting throws and surfaces as the IllegalStateException below.
	    					INSTALL_TYPE = Integer.parseInt(result.getString("SettingValue"));

	    				}

	    			}

	    			// Install type 1 uses the ims schema, types 2 to 4 use the alias of the first
	    			// active customer, and any other type leaves the schema name empty.
	    			if (INSTALL_TYPE == 1) {

	    				tenantDB = "ims";

	    			} else if (INSTALL_TYPE == 2 || INSTALL_TYPE == 3 || INSTALL_TYPE == 4) {

	    				try (ResultSet result1 = cmaster.executeQuery()) {

	    					if (result1.next()) {

	    						tenantDB = result1.getString("AliasName");

	    					}

	    				}
	    				
	    			}
	    			
	    			String vaultQuery = "select auth_key,auth_token,ipAddress,isSSL,port from password_vault_configuration where siteId = ?";
	    			
	    			try(PreparedStatement pstm = connection.prepareStatement(vaultQuery);){
	    				 
	    				pstm.setInt(1, siteId);
	    				
	    				try(ResultSet result1 = pstm.executeQuery();){
	    					
	    				// Without a configuration row for the site, the host stays empty and the
	    				// port 0, so the HTTP call that follows fails.
	    				if (result1.next()) {

	    					authKey = result1.getString("auth_key");

	    					authToken = result1.getString("auth_token");
	    					
	    					ipaddress = result1.getString("ipAddress");
	    					
	    					isSSL = result1.getInt("isSSL");
	    					
	    					port = result1.getInt("port");
	    					
	    				}
	    			}
	    				httpSchema = (isSSL == 1) ? "https" : "http";
	    			}	
	    			
	    		} catch (Exception e) {
			 		logger.error("GenericPoller : Exception caught in getUrlString()::  " + e.getMessage(), e);
			 		throw new IllegalStateException("Unable to read password vault configuration", e);
			 	}
		    	
		    	baseUrl = httpSchema + "://" + ipaddress + ":" + port + "/"
		    			+ "PasswordVault"
		    			+ "/getVaultDetails?schemaName="
		    			+ tenantDB + "&siteId=" + siteId + "&authKey="+authKey+"&authToken="+authToken;
		    	
		    	return baseUrl;
		    }

		 /**
		  * Fills the shared vault mapping from pollerconfigdetail joined with
		  * password_vault_mapping, grouping rows by PollerID into config parameter to response
		  * field maps. A duplicate parameter for one poller keeps the last field read. An SQL
		  * error is logged and can leave the map partly filled.
		  */
		 private void loadPasswordVaultMapping(Connection conn) {
		    	try (Statement st = conn.createStatement()) {
		    	try(ResultSet resultSet  = st.executeQuery("select pd.PollerID,pd.configParams, pm.response_field from pollerconfigdetail pd inner join password_vault_mapping pm on pm.reference_id = pd.PollerConfigID where pm.Profile_Type in (2,3,4,5) order by pd.PollerID")){
		    	while(resultSet.next()){
		    		if(passwordVaultMap.containsKey(resultSet.getInt(1))){
		    			passwordVaultMap.get(resultSet.getInt(1)).put(resultSet.getString(2), resultSet.getString(3));
		    		}else{
		    			Map<String, String> map = new HashMap<>();
		    			map.put(resultSet.getString(2), resultSet.getString(3));
		    			passwordVaultMap.put(resultSet.getInt(1),map);
		    		}
		    	}
		    	}
		    	} catch (SQLException se) {
					logger.error("GenericPoller : Exception caught in loadPasswordVaultMapping()::  " + se.getMessage(), se);
				}
		    }

}
