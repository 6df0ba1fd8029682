/*
 * Turns one batch of poller key/value data for a site into rows of Coredatapoints, or of
 * SysUpTimeCoreData for poller 22. ProcessPerformanceData walks the pairs in order, maps each key
 * to a param id, gets or creates its datamaster DataID through getDataID, and adds a value row to
 * one of three buffers. The buffers are sent as multi-row statements from time to time and again
 * at the end. Rows older than the last summarization, or on MSP probe installs older than the last
 * replication, are also stored as whole insert statements in latearrv_coredatapoints. Those two
 * timestamps are static and read through synchronized accessors, so every instance shares them,
 * while timer helpers limit how often the config reload and the self-health update run.
 */
package com.brilador.sims.agent.processengine.performance;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.inventory.DataMap;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Performance {

	/**
	 * Param and poller ids matched against performanceattributeschema values; once free and total
	 * disk space are both known they produce a used-space row under param 848.
	 */
	final int DISK_FREE_PARAMID = 2;
	final int DISK_TOTAL_PARAMID = 3;
	final int DISK_POLLERID = 1;
	final int SYSUP_TIME_POLLERID = 22;

	final int POLLERID_LOGICAL_DISK = 1;
	final int POLLERID_INTERFACE = 3;
	final int POLLERID_DISK_IO = 31;
	final int POLLERID_SMART = 62;

	public static int DataValidForAlarmInHours = 6;

	// proactive param ID and not uniqueParam to validate proactive
	public static final int POLLERID_PROACTIVE = 94;
	public static final int PARAMID_PROACTIVE_NODATA = 1330;
	public static final String UQPARAM_PROACTIVE_NODATA = "Agent data arrival failure";

	public static final int PERF_DATA_RETAIN_TIMERID = 45;
	/**
	 * 180000 ms is the period of GenProActiveAlarmWorkerThread in the static block, and the
	 * five-minute value of 300000 ms drives LateArrvMetricsWorkerThread.
	 */
	public static final long THREE_MINUTES_IN_MILLISECONDS = 3 * 60 * 1000; // 3
																			// minutes
																			// as
																			// milliseconds
	public static final long FIVE_MINUTES_IN_MILLISECONDS = 5 * 60 * 1000; // 5
																			// minutes
																			// as
																			// milliseconds

	private long lTimerUpdateUnixTime = 0;
	/**
	 * Epoch seconds of the last config reload; together with the self-health field above it starts
	 * at 0, so the first call normally performs both actions.
	 */
	private long lUpdateDataValidAlarm = 0;
	/**
	 * Formats the last replicated and last summarized times into the session variables that are
	 * set before each insert.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	public static final int LAST_SUMMARIZATION_TIME = 1;
	public static final int LAST_REPLICATION_TIME = 2;
	/**
	 * Both start at the moment the class loads. Until a setter replaces them, any sample collected
	 * before that moment counts as past summarization, and on MSP probe installs also as past
	 * replication.
	 */
	private static Calendar LastReplicatedTime = Calendar.getInstance();
	private static Calendar LastSummarizedTime = Calendar.getInstance();

	// The late-arrival metrics and the proactive alarms of every customer and site, in their
	// per-customer forms, from the first use of this class on.
	static {
		WorkerThreadLauncher.launchEvery(LateArrvMetricsWorkerThread.class, FIVE_MINUTES_IN_MILLISECONDS);
		WorkerThreadLauncher.launchEvery(GenProActiveAlarmWorkerThread.class, THREE_MINUTES_IN_MILLISECONDS);
	}

	/**
	 * The four accessors share the class lock. The setters keep the caller's Calendar object
	 * itself, so any later change the caller makes to that object shows up here.
	 */
	public synchronized static Calendar getM_LastReplicatedTime() {
		return LastReplicatedTime;
	}

	public synchronized static void setM_LastReplicatedTime(Calendar m_LastReplicatedTime) {
		LastReplicatedTime = m_LastReplicatedTime;
	}

	public synchronized static Calendar getM_LastSummarizedTime() {
		return LastSummarizedTime;
	}

	public synchronized static void setM_LastSummarizedTime(Calendar m_LastSummarizedTime) {
		LastSummarizedTime = m_LastSummarizedTime;
	}

	/**
	 * Throws SQLException after a one-second pause, and throws ParseException when a collected
	 * time period cannot be parsed; in both cases any buffered rows that have not yet been sent
	 * are dropped with the local strings.
	 */
	public void ProcessPerformanceData(Connection MySQLConn, PerformanceData Data, int siteId, String customerName)
			throws SQLException, ParseException {
		Statement Stmt = null;
		ResultSet rs1 = null;
		try {
			String strInsertBaseQuery = "";
			String strInsertValQuery = "";
			double dFreeSpace = 0;
			double dTotalSpace = 0;
			Stmt = MySQLConn.createStatement();
			// periodically refresh the late-arrival alarm interval from the
			// config settings
			long lTemp = lUpdateDataValidAlarm;
			// IsUpdateTimerRequired returns a new timestamp only when the interval has passed, so
			// comparing it with the saved copy tells whether to reload the setting.
			long lReturnTime = IsUpdateTimerRequired(lUpdateDataValidAlarm, JobProcessor.nUpdateTimerIntervalInMin);
			// The name ims becomes empty and any other name gets a trailing dot, so acme becomes
			// acme.; the finally block relies on the empty form.
			if (customerName.equalsIgnoreCase("ims"))
				customerName = "";
			else
				customerName = customerName + ".";
			if (lTemp != lReturnTime) {
				lUpdateDataValidAlarm = lReturnTime;
				rs1 = Stmt.executeQuery(
						"select settingvalue from configsettings where settingkey = 'DROP_ALARM_ON_LATEARRV_INTERVAL';");
				if (rs1.next()) {
					DataValidForAlarmInHours = rs1.getInt("settingvalue");
				}
				rs1.close();
			}

			// With no pairs nothing is inserted and perfcollectiondetails is not updated; only the
			// config reload and the self-health update run.
			if (Data.getData().size() > 0) {
				int nParamID = -1;
				int nDataID = -1;
				int nIsUniqueID = 0;
				int nIsDataInsertionRequired = 0;
				String strClassName = "";
				String strUniqueName = "";
				String strTimePeriod = "";
				String strCPUUniqueParameter = "";
				strInsertBaseQuery = "";
				String strInsertNoAlarmVal = "";
				strInsertValQuery = "";

				// Each late-arrival row holds a complete insert statement as text, the type 0, the
				// collection time, the two expiry flags and the time it was queued.
				String strLateArrivalBaseQuery = "insert into latearrv_coredatapoints (query, type, collectiontime, issummexpired, isreplexpired, timeperiod) values ";
				String strLateArrivalValue = "";
				int nCount = 0;
				if (Data.getnPollerID() == SYSUP_TIME_POLLERID)
					strInsertBaseQuery = "Insert into SysUpTimeCoreData (SiteID, DataID, Data, TimePeriod, Day) values ";
				else
					strInsertBaseQuery = "Insert into Coredatapoints (SiteID, DataID, Data, TimePeriod, Day) values ";

				// Pairs are handled in list order, and several locals carry over from one pair to
				// the next: strTimePeriod, strUniqueName, strCPUUniqueParameter and the disk
				// sizes. A TimePeriod or UTC_TimePeriod pair must therefore come before the values
				// it dates, because an empty time period makes the date parse throw.
				for (int i = 0; i < Data.getData().size(); i++) {
					DataMap PerfData = Data.getData().get(i);

					if (PerfData.getKey().equalsIgnoreCase("TimePeriod"))// For most of the plugins
					{
						strTimePeriod = escapeSqlLiteral(PerfData.getValue());
					} else if (PerfData.getKey().equalsIgnoreCase("UTC_TimePeriod"))// For agent time period
					{
						// Converted from UTC to the JVM's default zone; a value that fails to
						// parse becomes an empty string.
						strTimePeriod = GetLocalTime(PerfData.getValue());
					} else {
						// For pollers other than 11 and 12, each pair is skipped unless
						// perf_poller has a row for this site, system and poller, and this query
						// runs again for every pair.
						if (Data.getnPollerID() != 11 && Data.getnPollerID() != 12) {
							StringBuilder strQuery = new StringBuilder();
							strQuery.append("select count(UID) as counter from perf_poller where siteid=").append(siteId)
							.append(" and systemid=").append(Data.getnSystemID()).append(" and pollerid=")
							.append(Data.getnPollerID());
							rs1 = Stmt.executeQuery(strQuery.toString());
							if (rs1.next()) {
								if (rs1.getInt("counter") == 0) {
									rs1.close(); // close local query object
									continue; // continue to next iteration
												// if not satisfies given
												// condition
								}
							}
							rs1.close(); // close local query object

						}

						// Looks up the param id, instance flag, class name and insertion flag for
						// this key under this poller. DISTINCT can still return several rows, and
						// only the first one is read.
						StringBuilder strQueryInsert = new StringBuilder();
						strQueryInsert.append(
								" select DISTINCT pas.paramid as ParamID, pas.UniqueID as UniqueID, pas.ClassName as ClassName, pas.IsDataInsertionReq as DataInsertionReq ")
						.append(" from performanceattributeschema pas, pollerdetail pd ")
						.append(" where pas.paramID=pd.paramid and pas.pollerid=pd.pollerID and pd.pollerid=")
						.append(Data.getnPollerID()).append(" and pd.parameter='").append(escapeSqlLiteral(PerfData.getKey())).append("'");
						rs1 = Stmt.executeQuery(strQueryInsert.toString());
						if (rs1.next()) {
							nParamID = rs1.getInt("paramid");
							nIsUniqueID = rs1.getInt("UniqueID");
							strClassName = rs1.getString("ClassName");
							nIsDataInsertionRequired = rs1.getInt("DataInsertionReq");
						} else {
							nParamID = -1;
							nIsUniqueID = 0;
							strClassName = "";
							nIsDataInsertionRequired = 0;
						}
						rs1.close();

						// An instance pair sets the name used by the metric pairs that follow it.
						// A metric keeps the last instance name and falls back to the class name
						// only when no instance name has been seen yet.
						if (nIsUniqueID == 1) {
							strUniqueName = escapeSqlLiteral(PerfData.getValue());
						}

						if (nIsUniqueID == 0 && strUniqueName.length() == 0) {
							strUniqueName = strClassName;
						}

						// Poller 4 param 15 supplies the value that param 781 (CPU core) later
						// uses as its unique name; other poller 4 params use the class name.
						if (Data.getnPollerID() == 4 && nParamID == 15) {
							strCPUUniqueParameter = escapeSqlLiteral(PerfData.getValue());
						}

						// Pollers 11 and 12 are checked per instance instead. The pair is skipped
						// unless PerfInstance_collectiondetails lists this unique name, and an
						// instance pair marks that row as collected now with no error.
						if (Data.getnPollerID() == 11 || Data.getnPollerID() == 12) {
							StringBuilder strQuerycustomorilocal = new StringBuilder();
							strQuerycustomorilocal.append(" select count(*) as counter ")
							.append(" from PerfInstance_collectiondetails ").append(" where Systemid=")
							.append(Data.getnSystemID()).append(" and siteid=").append(siteId)
							.append(" and Pollerid=").append(Data.getnPollerID()).append(" and UniqueParameter='")
							.append(strUniqueName)
							.append("'");
							rs1 = Stmt.executeQuery(strQuerycustomorilocal.toString());
							if (rs1.next()) {
								if (rs1.getInt("counter") == 0) {
									rs1.close(); // close local query object
									continue; // continue to next iteration
												// if not satisfies given
												// condition
								}
							}
							rs1.close();
							if (nIsUniqueID == 1) {
								StringBuilder strQueryupdatecollectiondtls = new StringBuilder();
								strQueryupdatecollectiondtls.append(" Update PerfInstance_collectiondetails ")
								.append(" Set CollectionStatus=1 ,  ErrorDescription = '' , ")
								.append(" LastCollectionTime=now(), ")
								.append(" LastCollectionAttemptTime=now()").append(" where Pollerid=")
								.append(Data.getnPollerID()).append(" and UniqueParameter='")
								.append(strUniqueName).append("'")
								.append(" and SystemID=").append(Data.getnSystemID()).append(" and SiteID=")
								.append(siteId);
								Stmt.execute(strQueryupdatecollectiondtls.toString());
							}
						}

						// Only pairs whose schema requires insertion get a row and advance nCount,
						// and that count is shared by all three buffers.
						if (nIsDataInsertionRequired != 0) {
							if (Data.getnPollerID() == 4) {
								if (nParamID == 781) {
									// CPU Core
									strUniqueName = strCPUUniqueParameter;
								} else {
									strUniqueName = strClassName;
								}
							}


							if (nParamID > 0)// Valid ParamID
							{
								nDataID = getDataID(Data.getnSystemID(), Data.getnPollerID(), nParamID, strUniqueName,
										MySQLConn, siteId, customerName);
								if (nDataID > 0) {
									// Free and total space arrive as separate pairs and are held
									// until both are positive. Then one row with total minus free
									// is written under param 848's DataID; for example, total 100
									// and free 40 give 60.
									if (nParamID == DISK_FREE_PARAMID)
										dFreeSpace = Double.parseDouble(PerfData.getValue());
									else if (nParamID == DISK_TOTAL_PARAMID)
										dTotalSpace = Double.parseDouble(PerfData.getValue());

									if (dFreeSpace > 0 && dTotalSpace > 0) {
										int nDataUtilizedSpace = getDataID(Data.getnSystemID(), Data.getnPollerID(),
												848, strUniqueName, MySQLConn, siteId, customerName);
										DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Calendar collTime = Calendar.getInstance();
										Calendar configAlarmValid = Calendar.getInstance();
										collTime.setTime(format.parse(strTimePeriod));
										// Sets the alarm threshold: with 6 hours, at 12:00 a
										// sample stamped 05:00 falls before 06:00 and goes to the
										// no-alarm buffer.
										configAlarmValid.add(Calendar.HOUR_OF_DAY, (DataValidForAlarmInHours * -1));
										boolean bSummExpired = false;
										boolean bReplExipred = false;
										// Summarization expiry is not applied to poller 22, whose
										// rows go to SysUpTimeCoreData.
										if ((getM_LastSummarizedTime().getTimeInMillis() > collTime.getTimeInMillis())
												&& (Data.getnPollerID() != SYSUP_TIME_POLLERID)) {
											bSummExpired = true;
										}
										if ((DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE)
												&& getM_LastReplicatedTime().getTimeInMillis() > collTime
														.getTimeInMillis()) {
											bReplExipred = true;
										}
										// late-arriving data is queued into
										// the late arrival table
										if ((bSummExpired || bReplExipred)) {
											if (!strLateArrivalValue.isEmpty()) {
												strLateArrivalValue = strLateArrivalValue.concat(",");
											}
											// The queued statement sits inside a quoted literal,
											// so its own quotes are written as \' to survive the
											// outer insert; the two booleans are written as true
											// or false.
											strLateArrivalValue = strLateArrivalValue
													.concat("('" + strInsertBaseQuery);
											strLateArrivalValue = strLateArrivalValue
													.concat("(" + String.valueOf(siteId) + ", ");
											strLateArrivalValue = strLateArrivalValue
													.concat(String.valueOf(nDataUtilizedSpace) + ", \\'");
											strLateArrivalValue = strLateArrivalValue.concat(
													String.valueOf(dTotalSpace - dFreeSpace) + "\\', \\'");
											strLateArrivalValue = strLateArrivalValue
													.concat(escapeSqlLiteral(strTimePeriod) + "\\', day(\\'" + escapeSqlLiteral(strTimePeriod) + "\\'));',"
															+ " 0, '");
											strLateArrivalValue = strLateArrivalValue.concat(strTimePeriod + "', "
													+ String.valueOf(bSummExpired) + ", ");
											strLateArrivalValue = strLateArrivalValue
													.concat(String.valueOf(bReplExipred) + ", now())");
											// Flushes when nCount is 50 before the increment
											// below, so if every row lands here the first batch
											// holds 51 rows. Because this flush resets nCount, the
											// same row cannot also trigger the flush of the value
											// buffer below.
											if (nCount == 50 && !(strLateArrivalValue.isEmpty())) {
												Stmt.execute(strLateArrivalBaseQuery.concat(strLateArrivalValue) + ";");
												strLateArrivalValue = "";
												nCount = 0;
											}
										}

										// Old rows are kept in a buffer of their own so that their
										// insert can run with @DISABLE_PERF_SERVICE_TRIG set to 1.
										if (configAlarmValid.getTimeInMillis() > collTime.getTimeInMillis()) {
											if (!strInsertNoAlarmVal.isEmpty()) {
												strInsertNoAlarmVal = strInsertNoAlarmVal.concat(",");
											}
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat("(" + String.valueOf(siteId) + ", ");
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat(String.valueOf(nDataUtilizedSpace) + ", '");
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat(String.valueOf(dTotalSpace - dFreeSpace) + "', '");
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat(strTimePeriod + "', day('" + strTimePeriod + "'))");
											if (nCount == 50 && !(strInsertNoAlarmVal.isEmpty())) {

												// The session variables are set just before the
												// insert and set back to NULL right after it, so
												// later statements on this connection do not see
												// them.
												Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = 1;");
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '"
														+ sdf.format(getM_LastReplicatedTime().getTime()) + "';");
												Stmt.execute("set @PREV_SUM_HOUR = '"
														+ sdf.format(getM_LastSummarizedTime().getTime()) + "';");
												Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType
														+ ";");
												Stmt.execute(strInsertBaseQuery.concat(strInsertNoAlarmVal));
												Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = NULL;");
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
												Stmt.execute("set @PREV_SUM_HOUR = NULL;");
												Stmt.execute("set @INSTALL_TYPE = NULL;");

												nCount = 0;
												strInsertNoAlarmVal = "";
											}
										} else {
											// Recent rows are inserted with the same session
											// variables but without @DISABLE_PERF_SERVICE_TRIG.
											if (!strInsertValQuery.isEmpty()) {
												strInsertValQuery = strInsertValQuery.concat(",");
											}

											strInsertValQuery = strInsertValQuery
													.concat("(" + String.valueOf(siteId) + ", ");
											strInsertValQuery = strInsertValQuery
													.concat(String.valueOf(nDataUtilizedSpace) + ", '");
											strInsertValQuery = strInsertValQuery
													.concat(String.valueOf(dTotalSpace - dFreeSpace) + "', '");
											strInsertValQuery = strInsertValQuery
													.concat(strTimePeriod + "', day('" + strTimePeriod + "'))");

											if (nCount == 50 && !(strInsertValQuery.isEmpty())) {
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '"
														+ sdf.format(getM_LastReplicatedTime().getTime()) + "';");
												Stmt.execute("set @PREV_SUM_HOUR = '"
														+ sdf.format(getM_LastSummarizedTime().getTime()) + "';");
												Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType
														+ ";");
												Stmt.execute(strInsertBaseQuery.concat(strInsertValQuery));
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
												Stmt.execute("set @PREV_SUM_HOUR = NULL;");
												Stmt.execute("set @INSTALL_TYPE = NULL;");

												nCount = 0;
												strInsertValQuery = "";
											}
										}

										// Cleared so the next disk instance needs both new sizes
										// before a used-space row is built.
										dFreeSpace = 0;
										dTotalSpace = 0;
									}

									// A non-instance pair also gets its own value row, routed the
									// same three ways as the used-space row above.
									if (nIsUniqueID == 0) // No Instance
									{
										DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Calendar collTime = Calendar.getInstance();
										Calendar configAlarmValid = Calendar.getInstance();
										collTime.setTime(format.parse(strTimePeriod));
										configAlarmValid.add(Calendar.HOUR_OF_DAY, (DataValidForAlarmInHours * -1));
										boolean bSummExpired = false;
										boolean bReplExipred = false;
										if ((getM_LastSummarizedTime().getTimeInMillis() > collTime.getTimeInMillis())
												&& (Data.getnPollerID() != SYSUP_TIME_POLLERID)) {
											bSummExpired = true;
										}
										if ((DBConnection.m_nInstallType == DBConnection.SIMS_INSTALL_TYPE_MSP_PROBE)
												&& getM_LastReplicatedTime().getTimeInMillis() > collTime
														.getTimeInMillis()) {
											bReplExipred = true;
										}
										// late-arriving data is queued into
										// the late arrival table
										if ((bSummExpired || bReplExipred)) {
											if (!strLateArrivalValue.isEmpty()) {
												strLateArrivalValue = strLateArrivalValue.concat(",");
											}
											strLateArrivalValue = strLateArrivalValue
													.concat("('" + strInsertBaseQuery);
											strLateArrivalValue = strLateArrivalValue
													.concat("(" + String.valueOf(siteId) + ", ");
											strLateArrivalValue = strLateArrivalValue
													.concat(String.valueOf(nDataID) + ", \\'");
											strLateArrivalValue = strLateArrivalValue
													.concat(escapeSqlLiteral(escapeSqlLiteral(PerfData.getValue())) + "\\', \\'");
											strLateArrivalValue = strLateArrivalValue
													.concat(escapeSqlLiteral(strTimePeriod) + "\\', day(\\'" + escapeSqlLiteral(strTimePeriod) + "\\'));',"
															+ " 0, '");
											strLateArrivalValue = strLateArrivalValue.concat(strTimePeriod + "', "
													+ String.valueOf(bSummExpired) + ", ");
											strLateArrivalValue = strLateArrivalValue
													.concat(String.valueOf(bReplExipred) + ", now())");
											if (nCount == 50 && !(strLateArrivalValue.isEmpty())) {
												Stmt.execute(strLateArrivalBaseQuery.concat(strLateArrivalValue) + ";");
												strLateArrivalValue = "";
												nCount = 0;
											}
										}

										if (configAlarmValid.getTimeInMillis() > collTime.getTimeInMillis()) {
											if (!strInsertNoAlarmVal.isEmpty()) {
												strInsertNoAlarmVal = strInsertNoAlarmVal.concat(",");
											}
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat("(" + String.valueOf(siteId) + ", ");
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat(String.valueOf(nDataID) + ", '");
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat(escapeSqlLiteral(PerfData.getValue()) + "', '");
											strInsertNoAlarmVal = strInsertNoAlarmVal
													.concat(strTimePeriod + "', day('" + strTimePeriod + "'))");
											if (nCount == 50 && !(strInsertNoAlarmVal.isEmpty())) {
												Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = 1;");
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '"
														+ sdf.format(getM_LastReplicatedTime().getTime()) + "';");
												Stmt.execute("set @PREV_SUM_HOUR = '"
														+ sdf.format(getM_LastSummarizedTime().getTime()) + "';");
												Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType
														+ ";");
												Stmt.execute(strInsertBaseQuery.concat(strInsertNoAlarmVal));
												Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = NULL;");
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
												Stmt.execute("set @PREV_SUM_HOUR = NULL;");
												Stmt.execute("set @INSTALL_TYPE = NULL;");
												nCount = 0;
												strInsertNoAlarmVal = "";
											}
										} else {

											if (!strInsertValQuery.isEmpty()) {
												strInsertValQuery = strInsertValQuery.concat(",");
											}

											strInsertValQuery = strInsertValQuery
													.concat("(" + String.valueOf(siteId) + ", ");
											strInsertValQuery = strInsertValQuery
													.concat(String.valueOf(nDataID) + ", '");
											strInsertValQuery = strInsertValQuery
													.concat(escapeSqlLiteral(PerfData.getValue()) + "', '");
											strInsertValQuery = strInsertValQuery
													.concat(strTimePeriod + "', day('" + strTimePeriod + "'))");

											if (nCount == 50 && !(strInsertValQuery.isEmpty())) {
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '"
														+ sdf.format(getM_LastReplicatedTime().getTime()) + "';");
												Stmt.execute("set @PREV_SUM_HOUR = '"
														+ sdf.format(getM_LastSummarizedTime().getTime()) + "';");
												Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType
														+ ";");
												Stmt.execute(strInsertBaseQuery.concat(strInsertValQuery));
												Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
												Stmt.execute("set @PREV_SUM_HOUR = NULL;");
												Stmt.execute("set @INSTALL_TYPE = NULL;");

												nCount = 0;
												strInsertValQuery = "";
											}
										}
									}
								}
							}

							// Counts the pair even when the param id or DataID was invalid and no
							// row was added.
							nCount = nCount + 1;
						}
					}
				}

				// Leftover rows are sent in this order: recent values first, then late-arrival
				// entries, then old rows with the trigger flag set.
				if (!strInsertValQuery.isEmpty()) {
					Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '"
							+ sdf.format(getM_LastReplicatedTime().getTime()) + "';");
					Stmt.execute("set @PREV_SUM_HOUR = '" + sdf.format(getM_LastSummarizedTime().getTime()) + "';");
					Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType + ";");
					Stmt.execute(strInsertBaseQuery.concat(strInsertValQuery));
					Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
					Stmt.execute("set @PREV_SUM_HOUR = NULL;");
					Stmt.execute("set @INSTALL_TYPE = NULL;");

				}

				if (!strLateArrivalValue.isEmpty()) {
					Stmt.execute(strLateArrivalBaseQuery.concat(strLateArrivalValue) + ";");
				}

				if (!strInsertNoAlarmVal.isEmpty()) {
					Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = 1;");
					Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = '"
							+ sdf.format(getM_LastReplicatedTime().getTime()) + "';");
					Stmt.execute("set @PREV_SUM_HOUR = '" + sdf.format(getM_LastSummarizedTime().getTime()) + "';");
					Stmt.execute("set @INSTALL_TYPE = " + DBConnection.m_nInstallType + ";");

					Stmt.execute(strInsertBaseQuery.concat(strInsertNoAlarmVal));
					Stmt.execute("set @DISABLE_PERF_SERVICE_TRIG = NULL;");
					Stmt.execute("set @REPLICATED_TIME_PERFORMANCE = NULL;");
					Stmt.execute("set @PREV_SUM_HOUR = NULL;");
					Stmt.execute("set @INSTALL_TYPE = NULL;");
				}

				// Marks the poller as collected now for this system and site; pollers 11 and 12
				// were updated per instance above.
				if (Data.getnPollerID() != 11 && Data.getnPollerID() != 12) {
					Stmt.execute(
							"Update perfcollectiondetails Set PerfCollectionStatus=1, PerfLastCollectionTime=now(), PerfLastCollectionAttemptTime=now() where Pollerid="
									+ Data.getnPollerID() + " and SystemID=" + Data.getnSystemID() + " and SiteID="
									+ siteId);
				}
			}
		} catch (SQLException ex) {
			// Waits one second before rethrowing; an interrupt during the wait is logged, and the
			// exception is still rethrown.
			try {
				Thread.sleep(1000); // wait for a second before rethrowing
			} catch (InterruptedException Exsl) {
				Discovery.logger.error("Exception During PerformanceProcessThread Sleep" + Exsl.getMessage(), Exsl);
			}
			throw ex;
		} finally {
			// Runs on success and on failure alike, and at most once per interval, in the same way
			// as the config reload.
			long lTemp = lTimerUpdateUnixTime;
			long lReturnTime = IsUpdateTimerRequired(lTimerUpdateUnixTime, JobProcessor.nUpdateTimerIntervalInMin);
			if (lTemp != lReturnTime) {
				lTimerUpdateUnixTime = lReturnTime;
				// The empty name made from ims is turned back into ims; other names arrive here
				// with the trailing dot added earlier.
				if (customerName.equalsIgnoreCase(""))
					customerName = "ims";
				JobProcessor.UpdateSelfHealthTimerStatus(JobProcessor.SELF_HEALTH_TYPE_THREAD, JobProcessor.SH_PERFORMANCE_PROCESS_THREAD, MySQLConn, siteId, customerName);
			}
			DBConnection.closeAll(null, rs1, Stmt);
		}
	}

	/**
	 * Returns the DataID for a param, unique name, system and site, and inserts a datamaster row
	 * when none exists. Returns -1 when nParamID is not positive or when anything throws.
	 */
	public static int getDataID(int nSystemID, int nPollerID, int nParamID, String strUniqueName, Connection mySqlConn,
			int siteId, String customerName) {
		int nDataID = -1;
		CallableStatement callableStmt = null;
		Statement Stmt = null;
		ResultSet rs = null;
		try {
			// append "." only when the customer name is non-empty and lacks it
			if (!customerName.contains(".") && customerName.trim().length() > 0) {
				customerName = customerName + ".";
			}

			Stmt = mySqlConn.createStatement();
			if (nParamID > 0) {
				rs = Stmt.executeQuery("select DataID from datamaster where Paramid=" + nParamID
						+ " and UniqueParameter='" + strUniqueName + "' and Monitoringid=" + nSystemID + " and siteID="
						+ siteId);
				if (rs.next()) {
					nDataID = rs.getInt("DataID");
					rs.close();
				} else {
					rs.close();
					// After the insert, the row is read back by the same keys to get its id, and
					// the threshold procedure is then called once for the new id with 1 as its
					// first argument.
					Stmt.execute("INSERT into DataMaster (SiteID,MonitoringID,ParamID,UniqueParameter,IsCustomPoller,TimePeriod) values ("
							+ siteId + "," + nSystemID + "," + nParamID + ",'" + strUniqueName + "',0, now());");
					rs = Stmt.executeQuery("select  DataID from datamaster where Paramid=" + nParamID
							+ " and UniqueParameter='" + strUniqueName + "' and Monitoringid=" + nSystemID + " and siteID="
							+ siteId);
					if (rs.next()) {
						nDataID = rs.getInt("DataID");
						// Call the procedure to populate threshold details for
						// this new dataID when it is inserted
						if (nDataID > 0) {
							Discovery.logger.trace("getDataID generated new DataID:: " + nDataID
									+ ", Calling Procedure:: CALL PopulateActivethresholddetails(" + 1 + ", " + nDataID
									+ ", " + siteId + ")");
							callableStmt = mySqlConn.prepareCall(
									"{CALL PopulateActivethresholddetails(" + 1 + ", " + nDataID + ", " + siteId + ")}");
							callableStmt.execute();

							callableStmt.close();
							callableStmt = null;
						}
					}
					rs.close();

				}
			}

		} catch (Exception e) {
			// Errors are logged and reported as -1, which the caller treats as no DataID, so it
			// adds no row.
			Discovery.logger.error("Exception in getDataID" + e.getMessage(), e);
			return -1;
		} finally {
			DBConnection.closeAll(null, rs, Stmt);
			DBConnection.closeStatement(callableStmt);
		}

		return nDataID;
	}

	/**
	 * Doubles backslashes before escaping quotes, because in the other order the backslash added
	 * before each quote would be doubled too. For example, a'b\c becomes a\'b\\c, and null stays
	 * null.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Parses the text as UTC and formats it in the JVM's default zone, both as yyyy-MM-dd
	 * HH:mm:ss; on failure it logs the error and returns an empty string.
	 */
	synchronized String GetLocalTime(String UTC_TimePeriod) {
		String LocalTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = formatter.parse(UTC_TimePeriod);
			LocalTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		} catch (Exception ex) {
			Discovery.logger.error("Exception in GetLocalTime :: " + ex.getMessage(), ex);
		}
		return LocalTime;
	}

	/**
	 * Returns the current epoch seconds if strictly more than nTimeInMinutes*60 seconds have
	 * passed since the given time; otherwise it returns the given time unchanged. With 5 minutes
	 * and a last time of 1000, a current time of 1301 returns 1301, while 1300 returns 1000.
	 */
	public static long IsUpdateTimerRequired(long lTimerUpdateUnixTime, int nTimeInMinutes) {
		try {
			Date now = new Date();
			long lCurrTimeInSeconds = (now.getTime() / 1000);
			if ((lCurrTimeInSeconds - lTimerUpdateUnixTime) > (nTimeInMinutes * 60)) {
				lTimerUpdateUnixTime = lCurrTimeInSeconds;
			}
		} catch (Exception e) {
			Discovery.logger.error("IsUpdateTimerRequired:: Exception caught. Message:: " + e.getMessage(), e);
		}

		return lTimerUpdateUnixTime;
	}
}
