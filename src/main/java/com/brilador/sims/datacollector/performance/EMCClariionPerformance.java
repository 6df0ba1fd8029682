/*
 * Collects performance statistics from a storage array by running command-line queries built from
 * a stored command prefix, parsing the replies into one NavicliInfo object and passing the result
 * to CLIPerformance for storage. CollectPerformance sends getall, then getcontrol, getdisk and
 * getlun, feeding each reply into the parser in turn, and compares the array's name with the
 * stored system name before anything is inserted. The three static Get methods turn the parsed
 * controller, disk and LUN figures into lists of DataObject entries. Each list is stored in the
 * caller's map under a metric name, and instances are filtered by the selections
 * GetInstanceSelected reads from the database. Those static methods read the static nSystemID,
 * which is shared by all instances and holds whatever the most recent CollectPerformance call
 * stored.
 */
package com.brilador.sims.datacollector.performance;

import com.brilador.sims.datacollector.inventory.NodeInfo;
import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.DataObject;
import com.brilador.sims.util.navicli.NavicliInfo;
import com.brilador.sims.util.navicli.NavicliUtil;

import java.util.ArrayList;
import java.util.Map;

public class EMCClariionPerformance implements ParentPerformance {

	private final NodeInfo nodeInfo;
	/**
	 * Prefix of every command sent; subcommands such as " getall \r" are appended to it.
	 */
	private final String commandpart;
	/**
	 * Set only when the name check fails, so it stays null after any other outcome.
	 */
	private String strErrorMsg;
	/**
	 * Static, so one value is shared by every instance; the static Get methods read it to build
	 * disk names and to look up instance selections.
	 */
	private static int nSystemID;
	/**
	 * Poller IDs passed both to the status updates on failure and to GetInstanceSelected as the
	 * pollerid column value.
	 */
	private static final int DISKDRIVE = 73; 
	private static final int STORAGECONTROLLER = 79; 
	private static final int STORAGELUNS = 86; 
	
	/**
	 * Stores both arguments without checks; a null nodeInfo only fails later, inside
	 * CollectPerformance.
	 */
	EMCClariionPerformance(NodeInfo nodeInfo, String strCmdPart) 
	{
		this.commandpart = strCmdPart;
		this.nodeInfo = nodeInfo;
	}

	@Override
	public String getErrorMsg() 
	{
		// Returns null unless the last collection failed the name check.
		return this.strErrorMsg;
	}

	@Override
	public int CollectPerformance()
	{
		// Status codes: -2 stays when the response is invalid or an exception is thrown before
		// parsing ends, 1 is set once parsing succeeds, and -3 means the name check failed.
		int nPerformanceStatus = -2;
		
		// Written first so that the static Get methods, which have no nodeInfo, see this node's
		// system ID.
		nSystemID = this.nodeInfo.getnSystemID();
		CLIDataCollector.logger.info("[EMCClariionPerformance] CollectPerformance:: started. IPAddress: " + this.nodeInfo.getStrIPAddress());
		CLIDataCollector.logger.info("[EMCClariionPerformance] CollectPerformance:: User Name: " + this.nodeInfo.getStrUserName());
		// The password is masked here and is never written to the log.
		CLIDataCollector.logger.info("[EMCClariionPerformance] CollectPerformance:: Password: ********");
		CLIDataCollector.logger.info("[EMCClariionPerformance] CollectPerformance:: Command Part: " + this.commandpart);
		try{	
			// With a prefix of "cli -h host", the command becomes "cli -h host getall \r", ending
			// in a carriage return.
			String strCommand = commandpart + " getall \r";
			String strResp = NavicliUtil.getLocalInfo(strCommand, nodeInfo.getlTimeOut());
			CLIDataCollector.logger.trace("[EMCClariionPerformance] CollectPerformance:: Response :: \n"+strResp);
			CLIDataCollector.logger.info("[EMCClariionPerformance] CollectPerformance:: Started Processing the respone");
			// The validity check receives the command and timeout as well as the reply; only a
			// true result leads on to parsing.
			boolean validResponse = NavicliUtil.isValidGetAllResponse(strCommand, nodeInfo.getlTimeOut(), strResp);
			CLIDataCollector.logger.info("[EMCClariionPerformance] CollectPerformance:: validResponse Check: " + validResponse);
			if(validResponse)
			{
				// Parsing follows a fixed order on one object: the getall text first, then the
				// stats flag is switched on ahead of the entity and RAID parses.
				NavicliInfo navicliInfo = new NavicliInfo();
				navicliInfo.parseGetAllResponse(strResp);
				navicliInfo.setStatsInfoParseEnabled(true);
				navicliInfo.parseAllEntityInformation();
				navicliInfo.parseRaidInfo();
				// Each unit reply is assigned to its matching string field before its parse method
				// runs, because the parse methods take no arguments and read those fields.
				String unitResp = NavicliUtil.getUnitResponse(commandpart +  " getcontrol \r", "LED", null, null, nodeInfo.getlTimeOut());
				CLIDataCollector.logger.trace(commandpart +  " getcontrol \r");
				CLIDataCollector.logger.trace("[EMCClariionPollProvider.collectData] Unit Response :"+unitResp);
				navicliInfo.spInfoString = unitResp;
				navicliInfo.parseRaidControllerInfo();
				
				// The disk reply is fetched with "Bus" as its marker string, in the same way the
				// controller reply used "LED".
				unitResp = NavicliUtil.getUnitResponse(commandpart +  " getdisk \r", "Bus", null, null, nodeInfo.getlTimeOut());
				CLIDataCollector.logger.trace(commandpart +  " getdisk \r");
				CLIDataCollector.logger.trace("[EMCClariionPollProvider.collectData] Unit Response :"+unitResp);
				navicliInfo.diskInfoString = unitResp;
				navicliInfo.parseDiskInfo();
				
				// LUN reply, with its own marker string; parseRaidLunInfo reads raidLunInfoString
				// set just below.
				unitResp = NavicliUtil.getUnitResponse(commandpart +  " getlun \r", "LOGICAL UNIT NUMBER", null, null, nodeInfo.getlTimeOut());
				CLIDataCollector.logger.trace(commandpart +  " getlun \r");
				CLIDataCollector.logger.trace("[EMCClariionPollProvider.collectData] Unit Response :"+unitResp);
				navicliInfo.raidLunInfoString = unitResp;
				navicliInfo.parseRaidLunInfo();
				
				// Success is recorded only after all four parses return; an exception thrown by
				// any of them skips this line and the method returns -2.
				nPerformanceStatus = 1;
				
				// The name check has its own try, so any failure here is logged, the status stays
				// 1, and the data is still inserted.
				try {
					// The check runs only when the getall parse filled arrayInfoString; otherwise
					// no comparison is made.
					if(null != navicliInfo.arrayInfoString) {
						String strSQL = "Select SystemName as OutputValue from Inventorymaster where SystemID = "+nodeInfo.getnSystemID()+" and SiteID = "+DBConnection.nSiteID;
						// If the query yields null, the trim below throws, and the nested catch
						// leaves the status at 1.
						String strPerformanceKey = CLIDataCollector.getValueFromQuery(strSQL);
						// A mismatch needs a stored name that is non-blank after trimming and a
						// non-null, non-blank array name. Both names are trimmed for the
						// comparison, and case is ignored.
						if((strPerformanceKey.trim().length() > 0) && (null != navicliInfo.clariionRaidInfo.name) && (navicliInfo.clariionRaidInfo.name.trim().length() > 0) && (strPerformanceKey.trim().compareToIgnoreCase(navicliInfo.clariionRaidInfo.name.trim()) != 0)) {
							// For example, a stored name "ArrayA" and a reported name "ArrayB"
							// produce "Old Key = ArrayA New Key = ArrayB" and status -3. " arraya
							// " against "ArrayA" passes, because of the trimming and case-blind
							// comparison.
							strErrorMsg = "Performance Key Check Failed . Old Key = " + strPerformanceKey + " New Key = " + navicliInfo.clariionRaidInfo.name;
							nPerformanceStatus = -3;
							CLIDataCollector.logger.error("[EMCClariionPerformance] PerformanceNode:: " + strErrorMsg);
						}
					}
				} catch (Exception ex) {
					CLIDataCollector.logger.error("[EMCClariionPerformance] PerformanceNode:: Exception during Inventory Key Check.");
					CLIDataCollector.PrintStacktrace(ex);
				}
				
				// On a name mismatch, all three pollers are marked with -1 and the message, and
				// the method returns before any data is inserted.
				if(nPerformanceStatus == -3) {
					CLIPerformance.UpdatePerfCollPollerLeveStatus(nSystemID,STORAGECONTROLLER,-1,strErrorMsg);
					CLIPerformance.UpdatePerfCollPollerLeveStatus(nSystemID,DISKDRIVE,-1,strErrorMsg);
					CLIPerformance.UpdatePerfCollPollerLeveStatus(nSystemID,STORAGELUNS,-1,strErrorMsg);
					return nPerformanceStatus;
				}
				
				// Insert the collected performance data
				CLIPerformance.InsertPerformanceData(nodeInfo, navicliInfo, null, null);
			}
			else
			{
				// The status stays -2, and no parsing or inserting takes place.
				CLIDataCollector.logger.warn("[EMCClariionPerformance] CollectPerformance:: Response is INVALID. Modelling terminated");
			}
		}
		catch(Exception ex)
		{
			// Only the exception text is logged. If the throw comes after status 1 was set, for
			// example from the insert, the method still returns 1. A throw from the status updates
			// returns -3.
			CLIDataCollector.logger.error("[EMCClariionPerformance] CollectPerformance Exception caught : " + ex.toString());
		}
		return nPerformanceStatus;
	}
	
	
	/**
	 * Builds one-entry lists from the single controller record, named by its displayName, and puts
	 * each list into the map under an "SP ..." key. Map.put replaces any list already stored under
	 * the same key. An exception before the puts, such as a null displayName, is logged and leaves
	 * the map unchanged.
	 */
	static void GetClariionRaidControllerInfo(NavicliInfo navicliInfo, Map<String,ArrayList<DataObject>> paramsWithUniqueInstance)
	{
		try
		{
			boolean isInstanceAvail;
			ArrayList<DataObject> alUtilization = new ArrayList<DataObject>();
			ArrayList<DataObject> alTotalBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alTotalThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alReadBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alReadThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alDirtyPages = new ArrayList<DataObject>();
			ArrayList<DataObject> alBytesFlushed = new ArrayList<DataObject>();
			ArrayList<DataObject> alHighWaterFlushOn = new ArrayList<DataObject>();
			ArrayList<DataObject> alIdleFlushOn = new ArrayList<DataObject>();
			ArrayList<DataObject> alLowWaterFlushOff = new ArrayList<DataObject>();
			
			NavicliInfo.ClariionRaidControllerInfo clariionRaidControllerInfo = navicliInfo.clariionRaidControllerInfo;
			
			// A null or empty result means no selection exists for this system and poller, so the
			// controller is collected without filtering.
			ArrayList<ArrayList<String>> SCInstance = GetInstanceSelected(STORAGECONTROLLER, nSystemID);
			
			isInstanceAvail = false;
			if(null != SCInstance && SCInstance.size() > 0)
			{
				// The loops never break: once a match sets the flag it stays true, and a trace
				// line is written for every entry that does not match, even after a match.
				for(ArrayList<String> alInstance : SCInstance )
				{
					for(String strInstance : alInstance)
					{
						// Names are compared after trimming and without regard to case, so " SP A"
						// matches "sp a".
						if(strInstance.trim().equalsIgnoreCase(clariionRaidControllerInfo.displayName.trim()))
						{
							isInstanceAvail = true;
						}
						else
						{
							// The trace shows the controller's own name, not the selected entry
							// that failed to match.
							CLIDataCollector.logger.trace("Instance Filtered for Poller :: STORAGECONTROLLER with Performance Collection : "+clariionRaidControllerInfo.displayName);
						}
					}
				}
			}
			else
				isInstanceAvail = true;
			
			// When a selection exists and nothing matched, all twelve lists stay empty, and each
			// one logs an error below.
			if(isInstanceAvail)
			{
				DataObject dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.utilization);
				alUtilization.add(dobj);
				
				// Total bandwidth is blocks read plus blocks written; 1200 read and 800 written
				// give "2000".
				long lTotalBandwith = clariionRaidControllerInfo.blocksRead + clariionRaidControllerInfo.blocksWritten;
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(lTotalBandwith);
				alTotalBandwidth.add(dobj);
				
				// Total throughput is reads plus writes; 30 reads and 12 writes give "42".
				long ltotalThroughput = clariionRaidControllerInfo.totalReads + clariionRaidControllerInfo.totalWrites;
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(ltotalThroughput);
				alTotalThroughput.add(dobj);
				
				// The read and write lists store the separate parts of the two totals above, all
				// under the same controller name.
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.blocksRead);
				alReadBandwidth.add(dobj);

				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.totalReads);
				alReadThroughput.add(dobj);
				
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.blocksWritten);
				alWriteBandwidth.add(dobj);
				
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.totalWrites);
				alWriteThroughput.add(dobj);
				
				// The cache figures are copied as they stand, each turned into text by
				// String.valueOf.
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.prctDirtyCachePages);
				alDirtyPages.add(dobj);
				
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.writeCacheBlocksFlushed);
				alBytesFlushed.add(dobj);
				
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.highWaterFlushOn);
				alHighWaterFlushOn.add(dobj);
				
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.idleFlushOn);
				alIdleFlushOn.add(dobj);
				
				dobj = new DataObject();
				dobj.UniqueName =  clariionRaidControllerInfo.displayName;
				dobj.Data = String.valueOf(clariionRaidControllerInfo.lowWaterFlushOff);
				alLowWaterFlushOff.add(dobj);
			}
			
			// Each list holds zero or one entry; an empty list is logged and left out of the map,
			// so consumers must allow for missing keys.
			if(alUtilization.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Utilization could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Utilization", alUtilization);
			}
			
			if(alTotalBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Total Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Total Bandwidth", alTotalBandwidth);
			}
			
			if(alTotalThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Total Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Total Throughput", alTotalThroughput);
			}
			
			if(alWriteBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Write Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Write Bandwidth", alWriteBandwidth);
			}
			
			if(alReadBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Read Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Read Bandwidth", alReadBandwidth);
			}
			
			if(alWriteThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Write Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Write Throughput", alWriteThroughput);
			}
			
			if(alReadThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Read Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Read Throughput", alReadThroughput);
			}
			
			if(alDirtyPages.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Dirty Pages could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Dirty Pages", alDirtyPages);
			}
			
			if(alBytesFlushed.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Bytes Flushed could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Bytes Flushed", alBytesFlushed);
			}
			
			if(alHighWaterFlushOn.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP High Water Flush On could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP High Water Flush On", alHighWaterFlushOn);
			}
			
			if(alIdleFlushOn.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Idle Flush On could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Idle Flush On", alIdleFlushOn);
			}
			
			if(alLowWaterFlushOff.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidControllerInfo :: SP Low Water Flush Off could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("SP Low Water Flush Off", alLowWaterFlushOff);
			}
		}
		catch(Exception ex)
		{
			CLIDataCollector.logger.error("[EMCClariionPerformance] GetClariionRaidControllerInfo Exception caught : " + ex.toString());
		} 
	}
	
	
	
	
	/**
	 * Builds "Disk ..." lists with one entry per disk that passes the instance filter. A null disk
	 * array throws at the loop, and the catch logs it without changing the map. A throw partway
	 * through also adds nothing, because the puts come only after the loop.
	 */
	static void GetClariionDiskInfo(NavicliInfo navicliInfo, Map<String,ArrayList<DataObject>> paramsWithUniqueInstance)
	{
		try
		{
			boolean isInstanceAvail;
			ArrayList<DataObject> alUtilization = new ArrayList<DataObject>();
			ArrayList<DataObject> alTotalBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alTotalThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alReadBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alReadThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alServiceTime = new ArrayList<DataObject>();
			
			NavicliInfo.ClariionDiskInfo[] clariionDiskInfoArr = navicliInfo.clariionDiskInfoArr;
			
			// The selection is fetched once and reused for every disk in the loop.
			ArrayList<ArrayList<String>> SCInstance = GetInstanceSelected(DISKDRIVE, nSystemID);
			
			for(NavicliInfo.ClariionDiskInfo clariionDiskInfo: clariionDiskInfoArr)
			{
				// The flag is reset for every disk so that a match on one disk does not carry over
				// to the next.
				isInstanceAvail = false;
				
				// Spaces become underscores, and the system ID is added: with nSystemID 12 and an
				// identifier "A 1", the name is "DISK_12_A_1".
				String diskIdentifier = clariionDiskInfo.diskIdentifier.replaceAll(" ", "_");
				String strDiskIdentifier = "DISK_" +nSystemID+ "_" +diskIdentifier;
				// Every disk name is also printed to standard output, whether or not it is
				// selected.
				System.out.println(""+strDiskIdentifier);
				if(null != SCInstance && SCInstance.size() > 0)
				{
					for(ArrayList<String> alInstance : SCInstance )
					{
						for(String strInstance : alInstance)
						{
							// Selected instance names must use this full DISK_ form to match,
							// compared after trimming and without regard to case.
							if(strInstance.trim().equalsIgnoreCase(strDiskIdentifier.trim()))
							{
								isInstanceAvail = true;
							}
							else
							{
								// One trace line is written for every selected entry that does not
								// match this disk, so a selection of n names writes up to n lines
								// per disk.
								CLIDataCollector.logger.trace("Instance Filtered for Poller :: STORAGEDISKDRIVE with Performance Collection : "+strInstance);
							}
						}
					}
				}
				else
					isInstanceAvail = true;
				
				if(isInstanceAvail)
				{
					DataObject dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(clariionDiskInfo.utilization);
					alUtilization.add(dobj);
					
					// Total bandwidth is kilobytes read plus kilobytes written: 512 and 256 give
					// "768".
					long lTotalBandwidth = clariionDiskInfo.kbytesRead + clariionDiskInfo.kbytesWritten;
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(lTotalBandwidth);
					alTotalBandwidth.add(dobj);
					
					// Total throughput is read requests plus write requests: 40 and 10 give "50".
					long lTotalThroughput = clariionDiskInfo.readRequests + clariionDiskInfo.writeRequests;
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(lTotalThroughput);
					alTotalThroughput.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(clariionDiskInfo.kbytesRead);
					alReadBandwidth.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(clariionDiskInfo.kbytesWritten);
					alWriteBandwidth.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(clariionDiskInfo.readRequests);
					alReadThroughput.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(clariionDiskInfo.writeRequests);
					alWriteThroughput.add(dobj);
					
					// Service time is copied as it stands; it is the only disk metric with no read
					// or write part.
					dobj = new DataObject();
					dobj.UniqueName =  strDiskIdentifier;
					dobj.Data = String.valueOf(clariionDiskInfo.serviceTime);
					alServiceTime.add(dobj);
				}
			}
			
			// Every list ends up with the same number of entries, one per selected disk; when no
			// disk passes the filter, all eight lists log errors.
			if(alUtilization.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Utilization could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Utilization", alUtilization);
			}
			
			if(alTotalBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Total Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Total Bandwidth", alTotalBandwidth);
			}
			
			if(alTotalThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Total Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Total Throughput", alTotalThroughput);
			}
			
			if(alReadBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Read Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Read Bandwidth", alReadBandwidth);
			}
			
			if(alReadThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Read Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Read Throughput", alReadThroughput);
			}
			
			if(alWriteBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Write Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Write Bandwidth", alWriteBandwidth);
			}
			
			if(alWriteThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Write Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Write Throughput", alWriteThroughput);
			}
			
			if(alServiceTime.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionDiskInfo :: Disk Service Time could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("Disk Service Time", alServiceTime);
			}
		}
		catch(Exception ex)
		{
			CLIDataCollector.logger.error("[EMCClariionPerformance] GetClariionDiskInfo Exception caught : " + ex.toString());
		} 
	}
	
	/**
	 * Builds "LUN ..." lists with one entry per LUN in clariionRaidLunInfoMap that passes the
	 * filter, named by its lunNumber. The map is walked as raw entries, and each value is cast to
	 * ClariionRaidLunInfo; a failed cast or a null map is logged by the catch, and nothing is
	 * added.
	 */
	static void GetClariionRaidLunInfo(NavicliInfo navicliInfo, Map<String,ArrayList<DataObject>> paramsWithUniqueInstance)
	{
		try
		{
			boolean isInstanceAvail;
			ArrayList<DataObject> alUtilization = new ArrayList<DataObject>();
			ArrayList<DataObject> alTotalBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alTotalThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alReadBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alReadThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteBandwidth = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteThroughput = new ArrayList<DataObject>();
			ArrayList<DataObject> alWriteCacheHits = new ArrayList<DataObject>();
			ArrayList<DataObject> alForcedFlushes = new ArrayList<DataObject>();
			
			ArrayList<ArrayList<String>> SCInstance = GetInstanceSelected(STORAGELUNS, nSystemID);
			
			String strLunNumber;
			
			for(Map.Entry lunInfo : navicliInfo.clariionRaidLunInfoMap.entrySet())
			{
				isInstanceAvail = false;
				
				// The LUN number serves both as the filter key and as the UniqueName of every
				// entry for this LUN, with no prefix, unlike disk names.
				strLunNumber = ((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).lunNumber;
				
				if(null != SCInstance && SCInstance.size() > 0)
				{
					for(ArrayList<String> alInstance : SCInstance )
					{
						for(String strInstance : alInstance)
						{
							// Only the trimmed LUN number is matched, ignoring case, so a
							// selection of "5" matches LUN " 5 ".
							if(strInstance.trim().equalsIgnoreCase(strLunNumber.trim()))
							{
								isInstanceAvail = true;
							}
							else
							{
								CLIDataCollector.logger.trace("Instance Filtered for Poller :: STORAGELUN with Performance Collection : "+strInstance);
							}
						}
					}
				}
				else
					isInstanceAvail = true;
				
				// A LUN that is filtered out gets a trace line here as well as the per-entry trace
				// lines from the loop above.
				if(isInstanceAvail)
				{
					DataObject dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).utilization);
					alUtilization.add(dobj);
					
					// Total bandwidth is blocks read plus blocks written for the LUN: 100 and 50
					// give "150".
					long lTotalBandwidth = ((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).blocksRead + ((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).blocksWritten;
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(lTotalBandwidth);
					alTotalBandwidth.add(dobj);
					
					// Total throughput is read requests plus write requests: 7 and 3 give "10".
					long lTotalThroughput = ((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).readRequests + ((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).writeRequests;
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(lTotalThroughput);
					alTotalThroughput.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).blocksRead);
					alReadBandwidth.add(dobj);

					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).readRequests);
					alReadThroughput.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).blocksWritten);
					alWriteBandwidth.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).writeRequests);
					alWriteThroughput.add(dobj);
					
					// The write cache hits and forced flushes are copied as they stand, unlike the
					// totals above.
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).writeCacheHits);
					alWriteCacheHits.add(dobj);
					
					dobj = new DataObject();
					dobj.UniqueName =  strLunNumber;
					dobj.Data = String.valueOf(((NavicliInfo.ClariionRaidLunInfo) lunInfo.getValue()).forcedFlushes);
					alForcedFlushes.add(dobj);
				}
				else
				{
					CLIDataCollector.logger.trace("Instance Filtered for Poller :: STORAGELUNS with Performance Collection : "+strLunNumber);
				}
			}
			
			// The lists all have the same length, and each empty one is logged and left out of the
			// map instead of being stored empty.
			if(alUtilization.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Utilization  could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Utilization", alUtilization);
			}
			
			if(alTotalBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Total Bandwidth  could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Total Bandwidth", alTotalBandwidth);
			}
			
			if(alTotalThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Total Throughput  could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Total Throughput", alTotalThroughput);
			}
			
			if(alReadBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Read Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Read Bandwidth", alReadBandwidth);
			}
			
			if(alReadThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Read Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Read Throughput", alReadThroughput);
			}
			
			if(alWriteBandwidth.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Write Bandwidth could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Write Bandwidth", alWriteBandwidth);
			}
			
			if(alWriteThroughput.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Write Throughput could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Write Throughput", alWriteThroughput);
			}
			
			if(alWriteCacheHits.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Write Cache Hits could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Write Cache Hits", alWriteCacheHits);
			}
			
			if(alForcedFlushes.isEmpty())
			{
				CLIDataCollector.logger.error("GetClariionRaidLunInfo :: LUN Forced Flushes could not be collected!!!");
			}
			else
			{
				paramsWithUniqueInstance.put("LUN Forced Flushes", alForcedFlushes);
			}
		}
		catch(Exception ex)
		{
			CLIDataCollector.logger.error("[EMCClariionPerformance] GetClariionRaidLunInfo Exception caught : " + ex.toString());
		} 
	}
	
	/**
	 * Looks up the filter in two steps. First, the uid in perf_poller is found for this system,
	 * poller and site. When it is not blank, the enabled InstanceName rows for that uid in
	 * perf_instance are read into the list. The method returns null when no uid is found or when
	 * the first query throws. If the row fetch throws, the list already created is returned with
	 * whatever it holds, and callers treat an empty list as no filter.
	 */
	static ArrayList<ArrayList<String>> GetInstanceSelected(int nPollerID, int nSystemID)
	{
		ArrayList<ArrayList<String>> pvvData = null;
		try
		{
			// nSystemID and nPollerID are concatenated into the SQL text directly.
			String strSQL = "select uid as OutputValue from perf_poller where systemid= " + nSystemID + " and pollerid = " + nPollerID + " and siteid = " + DBConnection.nSiteID;
			String strOutputValue = CLIDataCollector.getValueFromQuery(strSQL);
			// A null result makes trim throw, and the catch returns null, which callers treat as
			// "collect everything".
			if(strOutputValue.trim().length() > 0)
			{
				pvvData = new ArrayList<ArrayList<String>>();
				ArrayList<String> recordKey = new ArrayList<String>();
				// This key names the column alias that the second query returns, telling
				// fetchMultipleRows which value to take from each row.
				recordKey.add("SelectedInstance");
				
				// The uid text goes into the query unquoted and untrimmed, and only rows with
				// Enabled = 1 are returned.
				strSQL = "Select InstanceName as SelectedInstance from perf_instance Where siteID = " + DBConnection.nSiteID + " and UID = " + strOutputValue + " and Enabled = 1";
				
				CLIDataCollector.fetchMultipleRows(strSQL, recordKey, pvvData);
			}
		}
		catch(Exception ex)
		{
			// Failures are logged only at info level, and the caller receives whatever pvvData
			// holds at that point.
			CLIDataCollector.logger.info("[EMCClariionPerformance] GetInstanceSelected Exception caught :" + ex.toString() );
		}
		return pvvData;
	}
}
