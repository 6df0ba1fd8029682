/*
 * Turns the text output of a storage array command-line query into model objects held on one
 * NavicliInfo instance. parseGetAllResponse passes the raw response to NavicliParser and keeps
 * each section it exposes as a string field. parseAllEntityInformation then runs the section
 * parsers in a fixed order, because later ones read what earlier ones built (clariionRaidInfo,
 * clariionRaidControllerInfo, lunDiskTable) and parseHbaInfo cuts hbaInfoString short.
 * parseAdditionalLunInfo and parseStoragePoolInfo take their text as arguments and are called on
 * their own; the first needs the LUN map from parseRaidLunInfo. GB totals build up in shared
 * double fields and are reported in TB by getFreeCapacityForVNXBlock and
 * getUsedCapacityForVNXBlock, while each section parser catches and logs its own exceptions.
 */
package com.brilador.sims.util.navicli;

import static com.brilador.sims.main.CLIDataCollector.PrintStacktrace;
import static com.brilador.sims.main.CLIDataCollector.logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Instance state is filled in stages: section strings first, then model objects, while the
 * capacity totals grow with every parser call. All results are public fields that callers read
 * directly once the parse methods have run.
 */
public class NavicliInfo {
	/**
	 * Raw section texts set by parseGetAllResponse; a null field makes parseAllEntityInformation
	 * skip the matching parser. parseDiskInfo, parseRaidGroupInfo, parseRaidLunInfo and
	 * parseHbaInfo write a rewritten copy back into their field, so after a run the text holds
	 * "SIMS-" markers or is cut short.
	 */
	public String agentHostInfoString = null;
	public String arrayInfoString = null;
	public String hbaInfoString = null;
	public String spInfoString = null;
	public String diskInfoString = null;
	public String raidLunInfoString = null;
	public String raidGroupInfoString = null;
	public String storageGroupInfoString = null;
	public String cacheInfoString = null;
	public String additionalLunInfoString = null;
	/**
	 * Running totals in GB: free space of unbound disks (parseDiskInfo), pool available and
	 * consumed capacity (parseStoragePoolInfo), LUN consumed capacity (parseAdditionalLunInfo) and
	 * raid group free capacity (parseRaidGroupInfo). Code in this class only ever adds to them, so
	 * parsing a second response on the same instance adds on top of the first.
	 */
	public double totalFreeDiskSpace = 0.0;
	public double totalFreePoolCapacity = 0.0 ;
	public double totalUsedPoolCapacity = 0.0;
	public double totalUsedLunCapacity= 0.0;
	public double totalFreeRaidGroupCapacity= 0.0;
	
	// Should stats info be parsed ?
	boolean statsInfoParseEnabled = false;
	
	/**
	 * Model objects built by the parsers; each stays null until its parser succeeds in creating
	 * it, and callers must check for null before use.
	 */
	public ClariionRaidInfo clariionRaidInfo = null;
	public ClariionStorageEnclosure spEnclosure = null;
	public List<ClariionDiskArrrayEnclosure> diskEnclosureList = null;
	public ClariionRaidControllerInfo clariionRaidControllerInfo = null;
	public ClariionRaidControllerPortInfo[] clariionRaidControllerPortInfoArr = null;
	/**
	 * Maps a LUN number string to an ArrayList of ClariionDiskInfo for every disk whose "Lun"
	 * field lists that number. parseDiskInfo fills it and parseRaidLunInfo and calcLunUtilization
	 * read it. Its values are not strings, so Properties.getProperty would return null for them;
	 * the code uses get and put instead.
	 */
	public Properties lunDiskTable = new Properties();
	public ClariionDiskInfo[] clariionDiskInfoArr = null;
	public ClariionRaidGroupInfo[] clariionRaidGroupInfoArr = null;
	/**
	 * Keyed by the LUN number text that follows "LOGICAL UNIT NUMBER"; parseRaidLunInfo replaces
	 * it with a new HashMap on each run, and parseAdditionalLunInfo only updates entries already
	 * in it.
	 */
	public Map<String, ClariionRaidLunInfo> clariionRaidLunInfoMap = null;
	public ClariionHostPortMap[] clariionHostPortMapArr = null;
	/**
	 * Each list is replaced with a fresh ArrayList every time its parser runs, so it holds only
	 * the last call's groups or pools.
	 */
	public List<ClariionStorageGroup> storageGrouppList = null ;
	public List<ClariionStoragePool> storagePoolList = null;

	/**
	 * Must be set before the parsers run: while it is false, parseRaidControllerInfo,
	 * parseDiskInfo and parseRaidLunInfo leave every counter and utilization field of new objects
	 * at 0.
	 */
	public void setStatsInfoParseEnabled(boolean statsEnabled) {
		statsInfoParseEnabled = statsEnabled;
	}
	
	public boolean getStatsInfoParseEnabled(boolean statsEnabled) {
		return statsInfoParseEnabled;
	}
	
	// Parse the getAll command output response
	public void parseGetAllResponse(String respStr) {
		// Any exception from the parser or from a null section is logged and swallowed. The nine
		// assignments run in order, so a throw part way leaves the earlier fields updated and the
		// later ones holding their previous values (null on a fresh instance).
		try {
			NavicliParser parser = new NavicliParser();
			BufferedReader reader = new BufferedReader(new StringReader(respStr));
			parser.setReader(reader);
			parser.parse();
			parser.debug();
			
			// A section that NavicliParser leaves null makes toString throw here, which skips this
			// and all later assignments.
			agentHostInfoString = (parser.agentHostInformation).toString();
			arrayInfoString = (parser.arrayInformation).toString();
			hbaInfoString = (parser.hbaInformation).toString();
			spInfoString = (parser.spInformation).toString();
			cacheInfoString = (parser.cacheInformation).toString();
			diskInfoString = (parser.disksInformation).toString();
			raidLunInfoString = (parser.lunInformation).toString();
			raidGroupInfoString = (parser.raidGroupInformation).toString();
			storageGroupInfoString = (parser.storageGroupInformation).toString();
		} catch (Exception e) {
			logger.error("[NavicliInfo] parseGetAllResponse:: NAVICLI GETALL PARSER FAILED. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
	}

	// Invoke all entity information parsing routines
	public void parseAllEntityInformation() {
		// Runs the section parsers in dependency order; each parser guards its own input and
		// catches its own errors, so one failing section does not stop the others.
		logger.trace("[NavicliInfo] parseAllEntityInformation:: starts");
		
		// Nothing is parsed unless both array and agent sections exist, because parseRaidInfo
		// builds clariionRaidInfo from them and later parsers read its name, location and capacity
		// fields.
		if((arrayInfoString != null) && (agentHostInfoString != null)) {
			parseRaidInfo();
			// Controller info must come before port info: parseRaidControllerPortInfo keeps only
			// ports whose text contains clariionRaidControllerInfo.spName.
			if(spInfoString != null)
				parseRaidControllerInfo();
			
			if(hbaInfoString != null)
				parseRaidControllerPortInfo();
			
			// parseDiskInfo must run after parseRaidInfo, since it adds disk sizes into
			// clariionRaidInfo.raidCapacity, and before parseRaidLunInfo, which reads lunDiskTable
			// to list each LUN's disks.
			if(diskInfoString != null)
				parseDiskInfo();
			
			if(raidGroupInfoString != null)
				parseRaidGroupInfo();
			
			if(raidLunInfoString != null)
				parseRaidLunInfo();
			
			// parseHbaInfo runs after parseRaidControllerPortInfo because it truncates
			// hbaInfoString at the "Information about each SPPORT" heading that the port parser
			// searches for.
			if(hbaInfoString != null)
				parseHbaInfo();
			
			// Enclosure and storage group parsing get their own try blocks, so a failure there is
			// logged and the method still reaches its end trace.
			try{
				if(arrayInfoString!= null){
					logger.trace("[NavicliInfo] parseAllEntityInformation:: Array Info String ::"+arrayInfoString);
					parseEnclosure();
				}
			}
			catch(Exception e){
				logger.error("[NavicliInfo] parseAllEntityInformation:: Exception caught. Message: "+e.getMessage());
				PrintStacktrace(e);
			}
			
			try{
				if(storageGroupInfoString != null){
					logger.trace("[NavicliInfo] parseAllEntityInformation:: Storage Group Info String ::"+storageGroupInfoString);
					parseStorageGroupInfo(storageGroupInfoString);
					
				}
				logger.trace("[NavicliInfo] parseAllEntityInformation:: Completed Processing Storage Group Information :");
			}
			catch(Exception e){
				logger.error("[NavicliInfo] parseAllEntityInformation:: error while preparing entity for Storage Group Information Details ::"+e.getMessage());
				PrintStacktrace(e);
			}
		}
		
		logger.trace("[NavicliInfo] parseAllEntityInformation:: ends");
	}
	
	// Parse the RAID Array information
	public void parseRaidInfo() {

		// Builds the array model from two sections: the array section gives only the name, while
		// location, firmware, model, serial and WWN come from the agent section, each defaulting
		// to "N/A". With no "Array Name" key clariionRaidInfo keeps its previous value (null on a
		// fresh instance), and later parsers that read it find it missing.
		if((agentHostInfoString == null) || (arrayInfoString == null))
			return;

		try{
			Properties agentProps = parsePropsFromString(agentHostInfoString);
			Properties arrayProps = parsePropsFromString(arrayInfoString);
			if(arrayProps.getProperty("Array Name")!= null) {
				clariionRaidInfo = new ClariionRaidInfo();
				clariionRaidInfo.name = arrayProps.getProperty("Array Name");
				// Location is built from the agent "Cabinet" value, e.g. "2" gives "Cabinet : 2"
				// and a missing key gives "Cabinet : N/A".
				clariionRaidInfo.location = "Cabinet : "+agentProps.getProperty("Cabinet", "N/A");
				clariionRaidInfo.fwVer = agentProps.getProperty("Prom Rev", "N/A");
				clariionRaidInfo.model = agentProps.getProperty("Model", "N/A");
				clariionRaidInfo.serialNo = agentProps.getProperty("Serial No", "N/A");
				// getFormattedWwnString turns "50:06:01:60" into "50 06 01 60"; a missing Array
				// UID gives "N/A".
				clariionRaidInfo.wwn = getFormattedWwnString(agentProps.getProperty("Array UID"));
			}
			else {
				logger.error("[NavicliInfo] parseAllEntityInformation:: RAID NAME UNAVAILABLE !! "
						+"RETURN WITHOUT PROCESSING " 
						+ " agentHostInfoString STRING =" + agentHostInfoString
						+ "arrayInfoString STRING ="+arrayInfoString);
			}
		} catch (Exception e) {
			logger.error("[NavicliInfo] parseAllEntityInformation:: Exception caught!! Message: "+e.getMessage());
			PrintStacktrace(e);
		}
	}

	/**
	 * Method Name:           parseEnclosure
	 * 
	 * Functionality:          To parse all the disk enclosure information
	 * 
	 * 
	 * arguments:
	 */
	
	public void parseEnclosure(){
		// Reads arrayInfoString twice: the first pass gathers the body of the processor enclosure
		// (SPE or DPE) into spString, and the second cuts out one text block per disk enclosure
		// (DAE) into daeList. The collected text is then parsed as key/value lines and mapped onto
		// spEnclosure and the entries of diskEnclosureList by matching lower-cased key substrings.
		String daeString = null;
		BufferedReader DAEreader = null;
		
		if(arrayInfoString != null){
			logger.trace("[NavicliInfo] parseEnclosure:: DiskEnclosre array info String is not null and length is "+arrayInfoString.length());
			try{
					BufferedReader reader  = new BufferedReader(new StringReader(arrayInfoString));
					// The first line of the section is read and dropped before either scan begins.
					String currentHolder =reader.readLine();
					String spString ="";
					String spEnclosureName ="";
					List daeList = new ArrayList();
					while ((currentHolder = reader.readLine())!= null){
						// A line naming SPE or DPE together with ENCLOSURE, in any case, opens the
						// processor enclosure block.
						if((currentHolder.toUpperCase().contains("SPE") || (currentHolder.toUpperCase().contains("DPE")) ) 
								&& ( currentHolder.toUpperCase().contains("ENCLOSURE"))){
							// The line becomes the enclosure name only when isStringFound sees a
							// digit three characters after the SPE or DPE tag, as in "DPE3
							// Enclosure", and the line has "Enclosure" with that capitalisation;
							// otherwise spEnclosureName keeps its earlier value.
							if((isStringFound(currentHolder.toUpperCase(),"SPE"))&&(currentHolder.contains("Enclosure"))
							|| (isStringFound(currentHolder.toUpperCase(), "DPE"))&& (currentHolder.contains("Enclosure"))){
								spEnclosureName= currentHolder;
							}
							String speHolder = reader.readLine();
							// Body lines are appended to spString, each ending in a newline, until
							// a line containing DAE or the end of the text closes the block.
							while( speHolder!= null && ((!speHolder.toUpperCase().contains("DAE")))){
								spString = spString.concat(speHolder+"\n");
								speHolder= reader.readLine();
							}
							currentHolder = speHolder ;
						}
					
					}
					logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Completed Parsing Storage Processor Enclosure Information ::\n" + spString);
					
					//Parsing For Disk Enclosure
					
					DAEreader = new BufferedReader(new StringReader(arrayInfoString));
					String DAEcurrentHolder =DAEreader.readLine();
					String daeHolder = "";
					DAEcurrentHolder =DAEreader.readLine();
					while ((DAEcurrentHolder != null)){
						String daeTemp ="";
						// A line holding DAE, BUS and ENCLOSURE in any case opens a block. The
						// lines after it, up to the next line containing DAE, form its body, and
						// the header and body together become one daeList entry.
						if( (DAEcurrentHolder.toUpperCase().contains("DAE"))
						&& (DAEcurrentHolder.toUpperCase().contains("BUS"))
						&& (DAEcurrentHolder.toUpperCase().contains("ENCLOSURE"))
						){
							
							daeHolder = DAEreader.readLine();
							
							while( daeHolder!= null && ((!daeHolder.toUpperCase().contains("DAE")))){
								daeTemp= daeTemp.concat(daeHolder+"\n");
								daeHolder= DAEreader.readLine();
							}
							logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Completed Parsing One Disk Array Enclosure Information ::\n" + daeTemp);
							daeList.add(DAEcurrentHolder +"\n"+daeTemp);
						}
						// When the body scan stopped on a DAE line, that line is reused as the
						// next candidate header instead of reading a new one, so back-to-back
						// enclosures are not skipped. After a reuse daeHolder is reset to "", and
						// when the scan hit the end (null) the else branch reads null and the loop
						// ends.
						if((daeHolder!= null )&&( daeHolder.length()>0)){
							DAEcurrentHolder= daeHolder;
							daeHolder = "";
						}
						else{
							DAEcurrentHolder = DAEreader.readLine();
						}
						
					}
					
					logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Started Processing Entity Information for Storage Processor Enclosure ::\n");
					// The processor enclosure keys are matched by lower-case substring. The first
					// branch in the chain that matches takes the value, and keys with no branch
					// are ignored.
					Properties speProp = parsePropsFromString(spString);
					Set keySet = speProp.keySet();
					spEnclosure = new ClariionStorageEnclosure();
					logger.trace("[NavicliInfo] parseEnclosure:: Enclosure Name SP :"+spEnclosureName);
					// A "*FAULT*" marker is removed from the name and the rest trimmed, e.g. "DPE3
					// Enclosure 0 *FAULT*" becomes "DPE3 Enclosure 0".
					spEnclosureName = spEnclosureName.replaceAll("\\*FAULT\\*", "").trim();
					spEnclosure.setEnclosureName(spEnclosureName);
					for(Object s : keySet){
						if((s.toString().toLowerCase()).contains("enclosure drive type")){
							spEnclosure.setEnclosureDriveType(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("current speed")){
							spEnclosure.setCurrentSpeed(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("maximum speed")){
							spEnclosure.setMaximumSpeed(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp a state")){
							spEnclosure.setSpaState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp b state")){
							spEnclosure.setSpbState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("power a0 state")){
							spEnclosure.setPowerA0State(speProp.getProperty(s.toString()));
						}
						
						else if(s.toString().toLowerCase().contains("power a state")){
							spEnclosure.setPowerA0State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("power a1 state")){
							spEnclosure.setPowerA1State(speProp.getProperty(s.toString()));
						}
						
						else if(s.toString().toLowerCase().contains("power b0 state")){
							spEnclosure.setPowerB0State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("power b state")){
							spEnclosure.setPowerB0State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("power b1 state")){
							spEnclosure.setPowerB1State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sps a state")){
							spEnclosure.setSpsAState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sps b state")){
							spEnclosure.setSpsBState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sps a cabling")){
							spEnclosure.setSpsACablingState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sps b cabling")){
							spEnclosure.setSpsBCablingState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("cpu module a")){
							spEnclosure.setCpuModuleAState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("cpu module b")){
							spEnclosure.setCpuModuleBState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp a i/o module 0")){
							spEnclosure.setSpaIOModule0State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp a i/o module 1")){
							spEnclosure.setSpaIOModule1State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp a i/o module 2")){
							spEnclosure.setSpaIOModule2State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp a i/o module 3")){
							spEnclosure.setSpaIOModule3State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp a i/o module 4")){
							spEnclosure.setSpaIOModule4State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp b i/o module 0")){
							spEnclosure.setSpbIOModule0State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp b i/o module 1")){
							spEnclosure.setSpbIOModule1State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp b i/o module 2")){
							spEnclosure.setSpbIOModule2State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp b i/o module 3")){
							spEnclosure.setSpbIOModule3State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("sp b i/o module 4")){
							spEnclosure.setSpbIOModule4State(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("dimm module a")){
							spEnclosure.setDimmModuleAState(speProp.getProperty(s.toString()));
						}
						
						else if(s.toString().toLowerCase().contains("dimm module b")){
							spEnclosure.setDimmModuleBState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("management module a")){
							spEnclosure.setManageModuleAState(speProp.getProperty(s.toString()));
						}
						else if(s.toString().toLowerCase().contains("management module b")){
							spEnclosure.setManageModuleBState(speProp.getProperty(s.toString()));
						}
					}
					logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Completed  Processing Entity Information for Storage Processor Enclosure ::\n" + spEnclosure);
					
					
					//Processing Disk Array Enclosure Information .
					diskEnclosureList = new ArrayList();
					logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Started  Processing Entity Information for Disk Array Enclosure");
					String enclosureName = "";
					Properties daeProp;
					Set daeKeySet ;
					for(Object daeObj : daeList){
						enclosureName = "";
						daeString = (String)daeObj;
						
						// The first line of each block is its header and, once "*FAULT*" is
						// removed, becomes the drive name.
						if(daeString.split("\n").length >0 ){
							
							enclosureName = daeString.split("\n")[0];
							enclosureName = enclosureName.replaceAll("\\*FAULT\\*", "").trim();
							
						}
						 daeProp = parsePropsFromString(daeString);
						 daeKeySet = daeProp.keySet();
						 ClariionDiskArrrayEnclosure diskEnclosure = new ClariionDiskArrrayEnclosure();
						 diskEnclosure.setDriveName(enclosureName);
						 
						 // Unlike the processor block, the enclosure speed keys here must equal
						 // "Maximum Speed" or "Current Speed" exactly, ignoring case. Keys such as
						 // "LCC A Current Speed" therefore pass those branches and reach their own
						 // LCC branches further down.
						 for(Object s : daeKeySet){
							 if((s.toString().toLowerCase()).contains("enclosure drive type")){
									diskEnclosure.setDriveType(daeProp.getProperty(s.toString()));
								}
							 else if(s.toString().equalsIgnoreCase("Maximum Speed")){
								 diskEnclosure.setMaximumSpeed(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().equalsIgnoreCase("Current Speed")){
								 diskEnclosure.setCurrentSpeed(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("power a state")){
								 diskEnclosure.setPowerAState(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("power b state")){
								 diskEnclosure.setPowerBState(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc a state")){
								 diskEnclosure.setLccAState(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc b state")){
								 diskEnclosure.setLccBState(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc a serial")){
								 diskEnclosure.setLccASerial(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc b serial")){
								 diskEnclosure.setLccBSerial(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc a revision")){
								 diskEnclosure.setLccARevision(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc b revision")){
								 diskEnclosure.setLccBRevision(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc a current speed")){
								 diskEnclosure.setLccACurrentSpeed(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc a maximum speed")){
								 diskEnclosure.setLccAMaximumSpeed(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc b current speed")){
								 diskEnclosure.setLccBCurrentSpeed(daeProp.getProperty(s.toString()));
							 }
							 else if(s.toString().toLowerCase().contains("lcc b maximum speed")){
								 diskEnclosure.setLccBMaximumSpeed(daeProp.getProperty(s.toString()));
							 }
							 
						 }
						 logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Completed  Processing One Entity Information for Disk Array Enclosure ::\n" + diskEnclosure);
						diskEnclosureList.add(diskEnclosure);
					}
					
					logger.trace("[NavicliInfo] parseEnclosure:: Disk Enclossure: Completed Processing Storage Processor Enclosure and Disk array enclosure");
				
			}
			catch(Exception e){
				logger.error("[NavicliInfo] parseEnclosure:: Exception caught. Message: "+e);
				PrintStacktrace(e);
			}
			
		}
		
		
	}
	
	// Parse the RAID Controller information
	public void parseRaidControllerInfo() {
		
		// Builds one controller model from the SP section. The display name is the array name plus
		// the "Storage Processor" value, e.g. array "ARR1" and "SP A" give "ARR1 SP A". Without
		// clariionRaidInfo or that key the method returns and leaves clariionRaidControllerInfo as
		// it was.
		if(spInfoString == null)
			return;
		
		try{
			Properties spProps = parsePropsFromString(spInfoString);
			logger.trace("[NavicliInfo] parseRaidControllerInfo:: SP Props "+spProps);
			// Starts empty when there is no cache section, so the dirty-page fallback below just
			// gets null and keeps 0.
			Properties cacheInfoProps = new Properties();
			
			if(cacheInfoString != null) {
				cacheInfoProps = parsePropsFromString(cacheInfoString);
				logger.trace("[NavicliInfo] parseRaidControllerInfo:: Cache Info Props "+cacheInfoProps);
			}

			if((clariionRaidInfo == null) || (spProps.getProperty("Storage Processor") == null)) {
				logger.trace("[NavicliInfo] parseRaidControllerInfo:: NULL Raid Controller Name. Return without further processing . STRING ="+spInfoString);
				return;
			}

			clariionRaidControllerInfo = new ClariionRaidControllerInfo();
			clariionRaidControllerInfo.location = clariionRaidInfo.location;
			clariionRaidControllerInfo.displayName = clariionRaidInfo.name+" "+spProps.getProperty("Storage Processor");
			clariionRaidControllerInfo.spName = spProps.getProperty("Storage Processor");
			// getSPState maps a fault LED text containing "off" to "OK" and one containing "on" to
			// "FAULTY"; a missing LED key throws and is caught below.
			clariionRaidControllerInfo.state = getSPState(spProps.getProperty("System Fault LED"));

			// Counters are read only when statsInfoParseEnabled; getLongValue drops any fraction
			// and turns missing or unparsable values into 0.
			if(statsInfoParseEnabled) {
				clariionRaidControllerInfo.utilization = getLongValue(spProps.getProperty("Prct Busy"), 0);
				clariionRaidControllerInfo.blocksRead = getLongValue(spProps.getProperty("Blocks_read"), 0);
				clariionRaidControllerInfo.blocksWritten = getLongValue(spProps.getProperty("Blocks_written"), 0);
				clariionRaidControllerInfo.totalReads = getLongValue(spProps.getProperty("Total Reads"), 0);
				clariionRaidControllerInfo.totalWrites = getLongValue(spProps.getProperty("Total Writes"), 0);
				clariionRaidControllerInfo.prctDirtyCachePages = getLongValue(spProps.getProperty("Prct Dirty Cache Pages"), 0);
				// A dirty-page figure of 0 from the SP section, which is also what a missing key
				// yields, is retried from the cache section. parsePropsFromString has already
				// turned a line like "Prct Dirty Cache Pages = 12" into the key and "12".
				if(clariionRaidControllerInfo.prctDirtyCachePages == 0) {
					logger.trace("[NavicliInfo] parseRaidControllerInfo:: Dirty Pages "+cacheInfoProps.getProperty("Prct Dirty Cache Pages"));
					clariionRaidControllerInfo.prctDirtyCachePages = getLongValue(cacheInfoProps.getProperty("Prct Dirty Cache Pages"), 0);
				}
				clariionRaidControllerInfo.writeCacheBlocksFlushed = getLongValue(spProps.getProperty("Write_cache_blocks_flushed"), 0);
				clariionRaidControllerInfo.highWaterFlushOn = getLongValue(spProps.getProperty("Hw_flush_on"), 0);
				clariionRaidControllerInfo.lowWaterFlushOff = getLongValue(spProps.getProperty("Lw_flush_off"), 0);
				clariionRaidControllerInfo.idleFlushOn = getLongValue(spProps.getProperty("Idle_flush_on"), 0);
				clariionRaidControllerInfo.writeCacheFlushes = getLongValue(spProps.getProperty("Write_cache_flushes"), 0);
			}
		} catch (Exception e) {
			logger.error("[NavicliInfo] parseRaidControllerInfo:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
	}

	// Parse the RAID Controller port information
	public void parseRaidControllerPortInfo() {
		// Builds port models for the current controller only, from the "Information about each
		// SPPORT" part of the HBA section. Ports that belong to other controllers are dropped, and
		// numOfPorts on the controller is set to the number kept.
		if(hbaInfoString == null)
			return;
		
		logger.trace("[NavicliInfo] parseRaidControllerPortInfo:: starts");
		try{
			// Only text from the SPPORT heading onward is used; the HBA part before it is parsed
			// by parseHbaInfo.
			int contPortInfIdx = hbaInfoString.indexOf("Information about each SPPORT");
			if(contPortInfIdx != -1) {
				String contPortInfStr = hbaInfoString.substring(contPortInfIdx);
				// Each "SP Name" gets the "SIMS-" marker and the text is split on that marker, one
				// chunk per port. Chunks without "SP Name", such as the heading, are dropped by
				// returnOnlyMatchingEntries, which returns null when nothing matches.
				contPortInfStr = contPortInfStr.replaceAll("SP Name","SIMS-SP Name");
				String[] contPortStrArr = contPortInfStr.split("SIMS-");
				contPortStrArr = returnOnlyMatchingEntries(contPortStrArr, "SP Name");
				int portCnt =0;

				if((contPortStrArr != null) && (contPortStrArr.length >0)) { 
					ArrayList pStrList = new ArrayList();
					for(int pIdx = 0; pIdx < contPortStrArr.length; pIdx++) {
						contPortStrArr[pIdx] = "SP Name"+contPortStrArr[pIdx];
						logger.trace("[NavicliInfo] parseRaidControllerPortInfo:: Processing STR ="+contPortStrArr[pIdx]);

						// A port is kept when its chunk contains the controller's spName, e.g. "SP
						// A"; with no controller parsed, no port is kept.
						if((clariionRaidControllerInfo != null) && contPortStrArr[pIdx].contains(clariionRaidControllerInfo.spName)) {
							logger.trace("[NavicliInfo] parseRaidControllerPortInfo:: PORT Belongs to this CONTROLLER: "+clariionRaidControllerInfo.displayName);
							portCnt++;
							pStrList.add(contPortStrArr[pIdx]);
						}
					}

					if((clariionRaidControllerInfo != null) && (contPortStrArr.length >0)) {
						logger.trace("[NavicliInfo] parseRaidControllerPortInfo:: Update RAID CONT PORT CNT ="+portCnt);
						clariionRaidControllerInfo.numOfPorts = portCnt;
						// The array is sized to the kept count and filled at the same index as
						// pStrList. A chunk skipped for a missing "SP Port ID" leaves its slot
						// null, so readers of clariionRaidControllerPortInfoArr must allow null
						// elements.
						clariionRaidControllerPortInfoArr = new ClariionRaidControllerPortInfo[portCnt];

						for(int pIdx = 0; pIdx < pStrList.size(); pIdx++) {
							Properties portProps = parsePropsFromString((String)pStrList.get(pIdx));
							if((clariionRaidControllerInfo == null) || (clariionRaidControllerInfo.displayName == null)
									|| (portProps.getProperty("SP Port ID") == null)) {
								logger.warn("[NavicliInfo] parseRaidControllerPortInfo:: Invalid SP Port ID. Discard Further processing");
								logger.trace("[NavicliInfo] parseRaidControllerPortInfo:: Invalid SP Port ID. Discard Further processing STR="+(String)pStrList.get(pIdx));
								continue;
							}
							clariionRaidControllerPortInfoArr[pIdx] = new ClariionRaidControllerPortInfo();
							// portIndex becomes -1 when "SP Port ID" is not a plain integer, and
							// the display name then ends in "PORT -1".
							clariionRaidControllerPortInfoArr[pIdx].portIndex = getIntValue(portProps.getProperty("SP Port ID"), -1);
							clariionRaidControllerPortInfoArr[pIdx].displayName = clariionRaidControllerInfo.displayName+ " PORT "+clariionRaidControllerPortInfoArr[pIdx].portIndex;
							clariionRaidControllerPortInfoArr[pIdx].state = portProps.getProperty("Port Status");
							clariionRaidControllerPortInfoArr[pIdx].speed = portProps.getProperty("Speed Value", "N/A");
							clariionRaidControllerPortInfoArr[pIdx].speedUnit = "GB/s";
							// fcId is the switch source ID in hex when a switch is present,
							// otherwise the zero-padded ALPA value; see getFibreAddress.
							clariionRaidControllerPortInfoArr[pIdx].fcId = getFibreAddress(portProps.getProperty("Switch Present"),portProps.getProperty("SP Source ID"), portProps.getProperty("ALPA Value"));
							clariionRaidControllerPortInfoArr[pIdx].portType = getPortType(portProps.getProperty("Switch Present"));
							// The SP UID is formatted to space-separated lower-case hex and cut to
							// its last 23 characters, eight byte pairs; destWwn repeats the same
							// value.
							clariionRaidControllerPortInfoArr[pIdx].wwn =  extractPortWWN(getFormattedWwnString(portProps.getProperty("SP UID")));
							clariionRaidControllerPortInfoArr[pIdx].sourceWwn =  extractPortWWN(getFormattedWwnString(portProps.getProperty("Switch UID")));
							clariionRaidControllerPortInfoArr[pIdx].destWwn = clariionRaidControllerPortInfoArr[pIdx].wwn;
						}
					}
					else {
						logger.warn("[NavicliInfo] parseRaidControllerPortInfo:: NO SP Port Information for current SP (or) SP is not added. Discard Further processing ");
					}
				}
				else {
					logger.warn("[NavicliInfo] parseRaidControllerPortInfo:: SP Port Information INVALID . Discard Further processing");	
				}
			} 
			else {
				logger.warn("[NavicliInfo] parseRaidControllerPortInfo::SP Port Information Unavailable. Discard Further processing");
			}
		} catch (Exception e) {
			logger.trace("[NavicliInfo] parseRaidControllerPortInfo:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}

		// This check runs even after a caught exception and logs the raw text when no port array
		// exists or it is empty.
		if((clariionRaidControllerPortInfoArr == null) || (clariionRaidControllerPortInfoArr.length == 0)) {
			logger.warn("[NavicliInfo] parseRaidControllerPortInfo:: SP Port Information Unavailable. Processing Failed STRING ="+hbaInfoString);
		}
	}

	// Parse the RAID Disk Array information
	public void parseDiskInfo() {
		// Splits the disk section into one block per drive and builds ClariionDiskInfo entries. It
		// also adds unbound disk space to totalFreeDiskSpace, sums all drive sizes into
		// clariionRaidInfo, and indexes drives by LUN in lunDiskTable for parseRaidLunInfo.
		logger.trace("[NavicliInfo] parseDiskInfo:: Disk Info Parsing: Started Processing Disk Information.");
		if(diskInfoString != null) {
			String[] discInfoStrArr = null;
			String matchedPattern = null;
			int nonEmptyDriveCount =0;
			try{
				// The first of "Bus " or "Enclosure " found in the text becomes the block
				// separator. Every occurrence gets the "SIMS-" marker and the text is split there,
				// so each block starts with its identifier line, e.g. "Bus 0 Enclosure 0 Disk 3".
				// Only one pattern is used, and the rewritten text is stored back in
				// diskInfoString.
				String[] patterns = {"Bus ", "Enclosure "};
				
				for(String pattern : patterns) {
					if(diskInfoString.contains(pattern)) {
						logger.trace("[NavicliInfo] parseDiskInfo:: pattern: " + pattern + ", diskInfoString: " + diskInfoString);
						diskInfoString = diskInfoString.replaceAll(pattern, "SIMS-"+pattern);
						discInfoStrArr = diskInfoString.split("SIMS-");
						discInfoStrArr = returnOnlyMatchingEntries(discInfoStrArr, pattern);
						matchedPattern = pattern; 
						break;
					}
				}
				if((matchedPattern != null) && (discInfoStrArr != null) && (discInfoStrArr.length >0 )) {
					// One slot per block; a block with no identifier leaves its slot null.
					clariionDiskInfoArr = new ClariionDiskInfo[discInfoStrArr.length];
					logger.trace("[NavicliInfo] parseDiskInfo:: DISK COUNT: "+discInfoStrArr.length);

					for(int diskIndex = 0; diskIndex < discInfoStrArr.length; diskIndex++) {
						Properties spProps = parsePropsFromString(discInfoStrArr[diskIndex]);
						logger.trace("[NavicliInfo] parseDiskInfo:: PATTERN: "+ matchedPattern +", DISK INFO STR: "+discInfoStrArr.length);
						// getLineValue returns the block's first line, trimmed, which serves as
						// the disk identifier.
						String dIdentifier = getLineValue(discInfoStrArr[diskIndex]);
						
						if(dIdentifier != null) {
							clariionDiskInfoArr[diskIndex] = new ClariionDiskInfo();
							clariionDiskInfoArr[diskIndex].diskIdentifier = dIdentifier;
							try {
								
								// diskKey is the identifier with its spaces removed: "Bus 0
								// Enclosure 0 Disk 3" becomes "Bus0Enclosure0Disk3". A run of
								// spaces gives empty parts that add nothing.
								String []diskKeyArr= dIdentifier.split(" ");
								String diskKey= "";
								for(String keyPart: diskKeyArr){
									diskKey = diskKey.concat(keyPart);
								}
								clariionDiskInfoArr[diskIndex].diskKey =diskKey;
							}
							catch(Exception e) {
								logger.trace("[NavicliInfo] parseDiskInfo:: Exception caught. Message: "+e.getMessage());
								PrintStacktrace(e);
							}
						
							clariionDiskInfoArr[diskIndex].diskModel = spProps.getProperty("Product Id","N/A");
							clariionDiskInfoArr[diskIndex].diskState = spProps.getProperty("State","N/A");
							// Drives whose State contains "empty" in any case are left out of
							// nonEmptyDriveCount, which later becomes driveCount.
							if(!clariionDiskInfoArr[diskIndex].diskState.toLowerCase().contains("empty")) {
								nonEmptyDriveCount++;
							}

							// Capacity is read in MB and converted to GB with three decimals, e.g.
							// "1536" gives 1.5 and diskCapacity "1.5 GB"; a missing or non-integer
							// value gives 0.0.
							double diskCapacity = convertCapacityInMBToGB(spProps.getProperty("Capacity"));
							clariionDiskInfoArr[diskIndex].diskCapacity = diskCapacity+" GB";
							try {
								logger.trace("[NavicliInfo] parseDiskInfo:: Disk Raw Capacity: "+diskCapacity+" || Disk State: "+clariionDiskInfoArr[diskIndex].diskState);
								// Only drives whose state contains "unbound" add to
								// totalFreeDiskSpace; bound and empty drives do not.
								if(clariionDiskInfoArr[diskIndex].diskState.toLowerCase().contains("unbound")) {
									logger.trace("[NavicliInfo] parseDiskInfo:: Disk User Capacity: "+diskCapacity);
									totalFreeDiskSpace +=diskCapacity; 
								}
							}catch(Exception e){
								logger.trace("[NavicliInfo] parseDiskInfo:: Exception while parsing the disk Free Capacity Info. Message: "+e.getMessage());
								PrintStacktrace(e);
							}

							// raidCapacity collects the GB size of every identified drive, empty
							// or not, and is converted to TB once after the loop.
							if(clariionRaidInfo != null) {
								clariionRaidInfo.raidCapacity += diskCapacity;
							}
							
							clariionDiskInfoArr[diskIndex].raidGroupId = spProps.getProperty("Raid Group ID","N/A");
							clariionDiskInfoArr[diskIndex].driveType = spProps.getProperty("Drive Type","N/A");
							clariionDiskInfoArr[diskIndex].vendor = spProps.getProperty("Vendor Id","N/A");
							clariionDiskInfoArr[diskIndex].prodRevision = spProps.getProperty("Product Revision","N/A");
							clariionDiskInfoArr[diskIndex].serialNumber = spProps.getProperty("Serial Number","N/A");
							clariionDiskInfoArr[diskIndex].numLuns = spProps.getProperty("Number of Luns","N/A");
							clariionDiskInfoArr[diskIndex].luns = spProps.getProperty("Lun","N/A");	
							logger.trace("[NavicliInfo] parseDiskInfo:: Disk Info Parsing ::HardRead Errors :"+ getStringValue(spProps.getProperty("Hard Read Errors")));
							logger.trace("[NavicliInfo] parseDiskInfo:: Disk Info Parsing ::HardWrite Errors :"+ getStringValue(spProps.getProperty("Hard Write Errors")));
							logger.trace("[NavicliInfo] parseDiskInfo:: Disk Info Parsing ::SoftRead Errors :"+ getStringValue(spProps.getProperty("Soft Read Errors")));
							logger.trace("[NavicliInfo] parseDiskInfo:: Disk Info Parsing ::SoftWrite Errors :"+ getStringValue(spProps.getProperty("Soft Write Errors")));
							clariionDiskInfoArr[diskIndex].hardReadErrors= getStringValue(spProps.getProperty("Hard Read Errors"));
							clariionDiskInfoArr[diskIndex].hardWriteErrors= getStringValue(spProps.getProperty("Hard Write Errors"));
							clariionDiskInfoArr[diskIndex].softReadErrors =getStringValue(spProps.getProperty("Soft Read Errors"));
							clariionDiskInfoArr[diskIndex].softWriteErrors =getStringValue(spProps.getProperty("Soft Write Errors"));
							
							// The Lun field is split on single spaces, and this disk is appended
							// to lunDiskTable's list for each part, e.g. "5 6" indexes it under
							// "5" and "6". A missing field yields the default "N/A", which is
							// indexed as a key as well.
							String []lunNoArr = getLunArray(clariionDiskInfoArr[diskIndex].luns);
							if(lunNoArr != null){
								for(String lunNo : lunNoArr){
									ArrayList lunDiskList = (ArrayList)lunDiskTable.get(lunNo);
									if(lunDiskList == null){
										lunDiskList = new ArrayList();
										lunDiskList.add(clariionDiskInfoArr[diskIndex]);
										lunDiskTable.put(lunNo, lunDiskList);
									}
									else{
										lunDiskList.add(clariionDiskInfoArr[diskIndex]);
									}
								}
							}

							if(statsInfoParseEnabled) {
								clariionDiskInfoArr[diskIndex].utilization = getLongValue(spProps.getProperty("Prct Busy"), 0);
								clariionDiskInfoArr[diskIndex].kbytesRead = getLongValue(spProps.getProperty("Kbytes Read"), 0);
								clariionDiskInfoArr[diskIndex].kbytesWritten = getLongValue(spProps.getProperty("Kbytes Written"), 0);
								clariionDiskInfoArr[diskIndex].readRequests = getLongValue(spProps.getProperty("Read Requests"), 0);
								clariionDiskInfoArr[diskIndex].writeRequests = getLongValue(spProps.getProperty("Write Requests"), 0);
								clariionDiskInfoArr[diskIndex].serviceTime = getLongValue(spProps.getProperty("Request Service Time"), 0);
							}
						}
						else {
							logger.warn("[NavicliInfo] parseDiskInfo:: NULL diskIdentifier. Discard processing STR ="+discInfoStrArr[diskIndex]);
						}
					}

					logger.trace("[NavicliInfo] parseDiskInfo:: Total Free Raw Disk Space :"+ totalFreeDiskSpace);
				}
				else {
					logger.warn("[NavicliInfo] parseDiskInfo:: Disk Drive Info Unavailable. NO Pattern MATCHED Or No Valid data Available : Pattern ="+matchedPattern);
				}
			} 
			catch(Exception e) {
				logger.trace("[NavicliInfo] parseDiskInfo:: Excaption caught. Message: "+e.getMessage());
				PrintStacktrace(e);
			}
			if((clariionDiskInfoArr == null) || (clariionDiskInfoArr.length == 0)) {
				logger.trace("[NavicliInfo] parseDiskInfo:: Disk Drive Info Unavailable. FAILED STRING: "+diskInfoString);
			}
			else {
				// raidCapacity is converted from GB to TB here, e.g. 3072.5 GB is truncated to
				// 3072 and becomes 3.0, and driveCount is set from the non-empty count.
				if(clariionRaidInfo != null) {
					clariionRaidInfo.raidCapacity = convertCapacityInGBToTB(clariionRaidInfo.raidCapacity);
					clariionRaidInfo.driveCount = nonEmptyDriveCount;
				}
			}
		}

		logger.trace("[NavicliInfo] parseDiskInfo:: Disk Info Parsing :: Ended Processing Disk Information ");
	}

	// Parse the RAID group information
	public void parseRaidGroupInfo() {
		// Splits the raid group section into one block per group and fills
		// clariionRaidGroupInfoArr. Raw, logical and free capacities are stored as text, and each
		// group's raw and free GB are added into clariionRaidInfo and totalFreeRaidGroupCapacity.
		if(raidGroupInfoString != null) {
			String[] raidGroupInfoStrArr = null;

			try {
				logger.trace("[NavicliInfo] parseRaidGroupInfo:: raidGroupInfoString: " + raidGroupInfoString);
				// Text before the first "RaidGroup ID" is dropped, then each "RaidGroup ID" gets
				// the "SIMS-" marker and the text is split into one block per group. The rewritten
				// text is stored back into the field, and with no "RaidGroup ID" at all the array
				// below stays null.
				int startIdx = raidGroupInfoString.indexOf("RaidGroup ID");
				if(startIdx != -1) {
					raidGroupInfoString = raidGroupInfoString.substring(startIdx);
					raidGroupInfoString = raidGroupInfoString.replaceAll("RaidGroup ID","SIMS-RaidGroup ID");
					raidGroupInfoStrArr = raidGroupInfoString.split("SIMS-");
					raidGroupInfoStrArr = returnOnlyMatchingEntries(raidGroupInfoStrArr, "RaidGroup ID");
				}

				if(raidGroupInfoStrArr != null) {
					logger.trace("[NavicliInfo] parseRaidGroupInfo:: RAID GROUP COUNT: "+raidGroupInfoStrArr.length);
					// One slot per block; a block whose props lack "RaidGroup ID" leaves its slot
					// null.
					clariionRaidGroupInfoArr = new ClariionRaidGroupInfo[raidGroupInfoStrArr.length];
					
					for(int raidGroupIndex = 0; raidGroupIndex < raidGroupInfoStrArr.length; raidGroupIndex++) {

						logger.trace("[NavicliInfo] parseRaidGroupInfo:: PROC RAID GROUP STR ="+raidGroupInfoStrArr[raidGroupIndex]);
						Properties raidGroupInfoProps = parsePropsFromString(raidGroupInfoStrArr[raidGroupIndex]);
						logger.trace("[NavicliInfo] parseRaidGroupInfo:: clariionRaidGroupInfoArr.size="+clariionRaidGroupInfoArr.length+"raidGroupInfoProps="+raidGroupInfoProps.getProperty("RaidGroup ID"));

						if(raidGroupInfoProps.getProperty("RaidGroup ID") != null) {
							clariionRaidGroupInfoArr[raidGroupIndex] = new ClariionRaidGroupInfo();
							clariionRaidGroupInfoArr[raidGroupIndex].raidGroupName = raidGroupInfoProps.getProperty("RaidGroup ID");

							clariionRaidGroupInfoArr[raidGroupIndex].raidLevel = getRaidLevel(raidGroupInfoProps.getProperty("RaidGroup Type","N/A"));;
							clariionRaidGroupInfoArr[raidGroupIndex].status = raidGroupInfoProps.getProperty("RaidGroup State","N/A");
							// Capacities arrive as 512-byte block counts and are stored as text,
							// e.g. 2097152 blocks gives "1.0 GB". getDoubleValue then reads the
							// number before "GB", so a small group formatted in MB or an "N/A"
							// value adds 0.
							clariionRaidGroupInfoArr[raidGroupIndex].capacity = convertCapacityInBlocksToGB(raidGroupInfoProps.getProperty("Raw Capacity (Blocks)"));
							double rgCapacity = getDoubleValue(clariionRaidGroupInfoArr[raidGroupIndex].capacity, "GB");
							// Requires clariionRaidInfo from parseRaidInfo; if it is null, the
							// NullPointerException ends the loop in the outer handler and the
							// remaining slots stay null.
							clariionRaidInfo.configCapacityInGB += rgCapacity;
							clariionRaidGroupInfoArr[raidGroupIndex].driveType = raidGroupInfoProps.getProperty("Drive Type","N/A");
							clariionRaidGroupInfoArr[raidGroupIndex].logicalCapacity = convertCapacityInBlocksToGB(raidGroupInfoProps.getProperty("Logical Capacity (Blocks)"));
							clariionRaidGroupInfoArr[raidGroupIndex].freeCapacity = convertCapacityInBlocksToGB(raidGroupInfoProps.getProperty("Free Capacity (Blocks,non-contiguous)"));

							//  Logical Free Capacity for VNX Block use case
							double rgFreeCapacityGB = getDoubleValue(clariionRaidGroupInfoArr[raidGroupIndex].freeCapacity, "GB");
							// Each group's free GB goes both into the array model and into
							// totalFreeRaidGroupCapacity, which getFreeCapacityForVNXBlock reads.
							clariionRaidInfo.freeCapacityInGB +=rgFreeCapacityGB;
							totalFreeRaidGroupCapacity+= rgFreeCapacityGB;
							logger.trace("[NavicliInfo] parseRaidGroupInfo:: Free Capacity For Individual Raid Group :"+rgFreeCapacityGB);
							clariionRaidGroupInfoArr[raidGroupIndex].maxNumLuns = raidGroupInfoProps.getProperty("Max Number of luns","N/A");
							clariionRaidGroupInfoArr[raidGroupIndex].maxNumDisks = raidGroupInfoProps.getProperty("Max Number of disks","N/A");
							clariionRaidGroupInfoArr[raidGroupIndex].lunExpansionEnabled = raidGroupInfoProps.getProperty("Lun Expansion enabled","N/A");
						}
						else {
							logger.warn("[NavicliInfo] parseRaidGroupInfo:: NULL Raid Group Name. Discard Further processing STRING = "+raidGroupInfoStrArr[raidGroupIndex]);
						}
					}
				} else {
					logger.warn("[NavicliInfo] parseRaidGroupInfo:: NULL Raid Group Array. Discard Further processing");
				}
				
				logger.trace("[NavicliInfo] parseRaidGroupInfo:: Total Free Raid Group Capacity :" + totalFreeRaidGroupCapacity);
			} catch(Exception e) {
				logger.error("[NavicliInfo] parseRaidGroupInfo:: Exception caught. Message: "+e.getMessage());
				PrintStacktrace(e);
			}

			if((clariionRaidGroupInfoArr == null) || (clariionRaidGroupInfoArr.length== 0)) {
				logger.trace("[NavicliInfo] parseRaidGroupInfo:: SP RAID GROUP Information Unavailable .Processing Failed ! . STRING ="+raidGroupInfoString);
			}
		} 
		
	}
	
	// parse and populate the additional information
	public void parseAdditionalLunInfo(String lunInfo){
		// Fills the pool and ownership fields of LUNs already modelled by parseRaidLunInfo from a
		// second, separately fetched LUN listing. It also adds each LUN's consumed GB to
		// totalUsedLunCapacity.
		String matchString = "LOGICAL UNIT NUMBER";
		logger.trace("[NavicliInfo] parseAdditionalLunInfo:: Parsing Additional Information Started V1");
		try{
			
			if(lunInfo != null){
				// Splitting on "LOGICAL UNIT NUMBER" removes the marker, so each part is prefixed
				// again before its number is read. The text before the first marker is handled the
				// same way and only matters if its first line happens to match a map key.
				String allLunInfoStr[] = lunInfo.split(matchString);
				for(String lunInfoStr  : allLunInfoStr){
					// Properties are read from the part before the prefix is added; with
					// parseArrayPropsFromString a repeated key keeps its first value under the
					// plain name.
					Properties lunInfoProp = parseArrayPropsFromString(lunInfoStr);
					lunInfoStr = matchString.concat(lunInfoStr);
					String lunNo = getLineValueWithoutDelim("LOGICAL UNIT NUMBER", lunInfoStr);
					if(lunNo !=null){
						// The map must already exist from parseRaidLunInfo; a null map throws, and
						// the outer handler ends the whole pass. A number absent from the map is
						// only traced.
						ClariionRaidLunInfo addLunInfo = clariionRaidLunInfoMap.get(lunNo.trim());
						if(addLunInfo != null){
							// Each missing key becomes "-" via getStringValue, replacing the "--"
							// default of ClariionRaidLunInfo. Current and default owner and raid
							// type from the first LUN pass are overwritten here.
							addLunInfo.currentController = getStringValue(lunInfoProp.getProperty("Current Owner"));
							addLunInfo.defaultOwner =getStringValue(lunInfoProp.getProperty("Default Owner"));
							addLunInfo.allocationOwner=getStringValue(lunInfoProp.getProperty("Allocation Owner"));
							addLunInfo.userCapacity=getStringValue(lunInfoProp.getProperty("User Capacity (GBs)"));
							addLunInfo.consumedCapacity=getStringValue(lunInfoProp.getProperty("Consumed Capacity (GBs)"));
							addLunInfo.storagePool=getStringValue(lunInfoProp.getProperty("Pool Name"));
							addLunInfo.raidType=getStringValue(lunInfoProp.getProperty("Raid Type"));
							addLunInfo.currentState=getStringValue(lunInfoProp.getProperty("Current State"));
							addLunInfo.poolLun=getStringValue(lunInfoProp.getProperty("Is Pool LUN"));
							addLunInfo.extremePerformance=getStringValue(lunInfoProp.getProperty("Extreme Performance"));
							addLunInfo.performance=getStringValue(lunInfoProp.getProperty("Performance"));
							addLunInfo.capacityPerformance=getStringValue(lunInfoProp.getProperty("Capacity"));
							addLunInfo.isFaulted=getStringValue(lunInfoProp.getProperty("Is Faulted"));
							
							
							//To Calculate the Used space
							try{
								// Consumed capacity is added as a GB number. "-" from a missing
								// key passes the length check, then fails to parse and is dropped
								// by the inner catch without stopping the other LUNs.
								if((addLunInfo.consumedCapacity!=null)&&(addLunInfo.consumedCapacity.trim().length()>0)){
									logger.trace("[NavicliInfo] parseAdditionalLunInfo:: Consumed Capacity For Individual lun :"+addLunInfo.consumedCapacity);
									totalUsedLunCapacity+= Double.parseDouble(addLunInfo.consumedCapacity);
								}
							}
							catch(Exception e){
								logger.trace("[NavicliInfo] parseAdditionalLunInfo:: Exception caught. Message: "+e.getMessage());
							}
							
							
						}else{
							logger.trace("[NavicliInfo] parseAdditionalLunInfo:: addAdditionalLunInfo : LunNumber Nor Found in Map :"+lunNo);
						}
					}else{
						logger.trace("[NavicliInfo] parseAdditionalLunInfo:: addAdditionalLunInfo : LunNumber is NULL :"+lunNo);
					}
				}
				
				//  Logical Used Space Capacity
				logger.trace("[NavicliInfo] parseAdditionalLunInfo:: Total Consumed capacity of all the luns :"+ totalUsedLunCapacity);
			}
			logger.trace("[NavicliInfo] parseAdditionalLunInfo:: Parsing Additional Information Ended");
		}catch(Exception e){
			logger.error("[NavicliInfo] parseAdditionalLunInfo:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
	}
	
	// Parse the RAID Lun information
	public void parseRaidLunInfo() {
		// Splits the LUN section into one block per LUN and stores a ClariionRaidLunInfo per
		// number in a new map. It links each LUN to its disks through lunDiskTable and, when stats
		// are enabled, fills counters, falling back to per-disk values when the LUN-level ones are
		// zero.
		logger.trace("[NavicliInfo] parseRaidLunInfo:: Parse Lun Information Started ");
		if(raidLunInfoString != null) {
			String[] raidLunInfoStrArr = null;

			try {
				// Same marker split as the other sections: every "LOGICAL UNIT NUMBER" gets
				// "SIMS-", and the rewritten text is stored back into raidLunInfoString.
				if(raidLunInfoString.contains("LOGICAL UNIT NUMBER")) {
					raidLunInfoString = raidLunInfoString.replaceAll("LOGICAL UNIT NUMBER","SIMS-LOGICAL UNIT NUMBER");
					raidLunInfoStrArr = raidLunInfoString.split("SIMS-");
					raidLunInfoStrArr = returnOnlyMatchingEntries(raidLunInfoStrArr, "LOGICAL UNIT NUMBER");
					
					// The map is rebuilt on each run; if a LUN number appears twice, the later
					// block replaces the earlier one.
					clariionRaidLunInfoMap = new HashMap();
					

					for(int raidLunIndex = 0; raidLunIndex < raidLunInfoStrArr.length; raidLunIndex++) {
						// parseArrayPropsFromString is needed because per-disk lines repeat keys
						// such as "Prct Busy"; the extra values are collected under "Prct
						// Busy_SIMSArray" for the fallbacks below.
						Properties raidLunInfoProps = parseArrayPropsFromString(raidLunInfoStrArr[raidLunIndex]);
						String lunNo = getLineValueWithoutDelim("LOGICAL UNIT NUMBER", raidLunInfoStrArr[raidLunIndex]);

						if(lunNo != null) {
							ClariionRaidLunInfo lunInfo = new ClariionRaidLunInfo();
							lunInfo.lunNumber = lunNo;
							lunInfo.raidGroupName = getStringValue(raidLunInfoProps.getProperty("RAIDGroup ID"));
							
							// The name is the rest of the line after the first "Name" anywhere in
							// the block, e.g. "Name LUN 5" gives "LUN 5"; with no such text it
							// becomes "N/A".
							String lunName = getLineValueWithoutDelim("Name", raidLunInfoStrArr[raidLunIndex]);
							logger.trace("[NavicliInfo] parseRaidLunInfo:: lun name: "+lunName);
							if(lunName==null){
								lunName="N/A";
							}
							
							lunInfo.lunName = lunName;
							lunInfo.raidType = getStringValue(raidLunInfoProps.getProperty("RAID Type"));
							lunInfo.wwn = getFormattedWwnString(raidLunInfoProps.getProperty("UID"));
							// "LUN Capacity(Megabytes)" is converted to GB and stored as text,
							// e.g. "1024" gives "1.0" and a missing value gives "0.0".
							lunInfo.capacity = convertCapacityInMBToGB(raidLunInfoProps.getProperty("LUN Capacity(Megabytes)"))+"";
							lunInfo.state = getStringValue(raidLunInfoProps.getProperty("State"));
							lunInfo.ownerController = getStringValue(raidLunInfoProps.getProperty("Default Owner"));
							lunInfo.currentController = getStringValue(raidLunInfoProps.getProperty("Current owner"));
							lunInfo.defaultOwner = getStringValue(raidLunInfoProps.getProperty("Default Owner"));
							lunInfo.driveType = getStringValue(raidLunInfoProps.getProperty("Drive Type"));
							// Both flags are upper-cased after the null check, so a missing key
							// gives "-".
							lunInfo.isMetaLun = getStringValue(raidLunInfoProps.getProperty("Is Meta LUN")).toUpperCase();
							lunInfo.isPrivate = getStringValue(raidLunInfoProps.getProperty("Is Private")).toUpperCase();
							lunInfo.autoTrespass = getStringValue(raidLunInfoProps.getProperty("Auto-trespass"));
							lunInfo.autoAssign = getStringValue(raidLunInfoProps.getProperty("Auto-assign"));
							lunInfo.rebuildPriority = getStringValue(raidLunInfoProps.getProperty("Rebuild Priority"));
							lunInfo.verifyPriority = getStringValue(raidLunInfoProps.getProperty("Verify Priority"));
							lunInfo.storageGroup= getStringValue(raidLunInfoProps.getProperty("LU Storage Groups"));
							
							
							// Disk identifiers come from lunDiskTable, built by parseDiskInfo.
							// Keys must match exactly, so "5" finds only disks whose Lun field
							// listed "5"; with no entry, disks stays null.
							ArrayList lunDiskList = (ArrayList)lunDiskTable.get(lunNo);
							if( lunDiskList !=null && lunDiskList.size()>0){
								ClariionDiskInfo[] diskArray = new ClariionDiskInfo[lunDiskList.size()];
								lunInfo.disks= new String[lunDiskList.size()];
								for(int d=0;d<lunDiskList.size();d++){
									diskArray[d]= (ClariionDiskInfo)lunDiskList.get(d);
									lunInfo.disks[d]= diskArray[d].diskIdentifier;
								}
							}
							
							if(statsInfoParseEnabled) {
								lunInfo.blocksRead = getLongValue(raidLunInfoProps.getProperty("Blocks read"), 0);
								lunInfo.blocksWritten = getLongValue(raidLunInfoProps.getProperty("Blocks written"), 0);
								lunInfo.readRequests = getLongValue(raidLunInfoProps.getProperty("Read Requests"), 0);
								lunInfo.readCacheHits = getLongValue(raidLunInfoProps.getProperty("Read cache hits"), 0);
								lunInfo.writeRequests = getLongValue(raidLunInfoProps.getProperty("Write Requests"), 0);
								lunInfo.writeCacheHits = getLongValue(raidLunInfoProps.getProperty("Write cache hits"), 0);
								lunInfo.forcedFlushes = getLongValue(raidLunInfoProps.getProperty("Forced flushes"), 0);
								// The per-disk busy list exists only when "Prct Busy" repeats in
								// the block. Its positive values are summed and kept when the sum
								// is at most 100, otherwise utilization is 0, e.g. 30 and 50 give
								// 80. Without that list, calcLunUtilization averages the
								// utilization of the LUN's disks.
								ArrayList diskPrctBusyList = (ArrayList)raidLunInfoProps.get("Prct Busy"+"_SIMSArray");
								if((diskPrctBusyList != null) && (diskPrctBusyList.size() >0)) {
								    if(getSumOfDiskUtilization(diskPrctBusyList, 0)<= 100) {
								    	lunInfo.utilization = getSumOfDiskUtilization(diskPrctBusyList, 0);
								    }
								    else {
								    	logger.trace("[NavicliInfo] parseRaidLunInfo:: Sum of Disk Utilization " + lunInfo.utilization + ", Greater than 0 for LUN "+raidLunIndex);
								    	lunInfo.utilization = 0;
								    }
								}
								else {
									lunInfo.utilization = calcLunUtilization(lunNo);
								}
								
								// When a LUN counter came out as 0, the average of the positive
								// per-disk values under the repeated key is used, e.g. Reads of
								// 10, 0 and 20 give 15.
								if(lunInfo.readRequests == 0) {
									ArrayList diskReadList = (ArrayList)raidLunInfoProps.get("Reads"+"_SIMSArray");
									if((diskReadList != null) && (diskReadList.size() >0)) {
										lunInfo.readRequests = getAverageValue(diskReadList, 0);
									}
								}
								if(lunInfo.writeRequests == 0) {
									ArrayList diskWriteList = (ArrayList)raidLunInfoProps.get("Writes"+"_SIMSArray");
									if((diskWriteList != null) && (diskWriteList.size() >0)) {
										lunInfo.writeRequests = getAverageValue(diskWriteList, 0);
									}
								}
								if(lunInfo.blocksRead == 0) {
									ArrayList blocksReadList = (ArrayList)raidLunInfoProps.get("Blocks Read"+"_SIMSArray");
									if((blocksReadList != null) && (blocksReadList.size() >0)) {
										lunInfo.blocksRead = getAverageValue(blocksReadList, 0);
									}
								}
								if(lunInfo.blocksWritten == 0) {
									ArrayList blocksWrittenList = (ArrayList)raidLunInfoProps.get("Blocks Written"+"_SIMSArray");
									if((blocksWrittenList != null) && (blocksWrittenList.size() >0)) {
										lunInfo.blocksWritten = getAverageValue(blocksWrittenList, 0);
									}
								}
							}
							logger.trace("[NavicliInfo] parseRaidLunInfo:: Adding Lun Information to the Map : Lun Number :"+lunInfo.lunNumber);
							clariionRaidLunInfoMap.put(lunInfo.lunNumber, lunInfo);
						}
						else {
							logger.trace("[NavicliInfo] parseRaidLunInfo:: Invalid LUN NO . Disccard Further processing STR="+raidLunInfoStrArr[raidLunIndex]);
						}
					}
				}else{
					logger.trace("[NavicliInfo] parseRaidLunInfo:: LUN pattern unavailable NO LUNS modelled . Disccard Further processing STR="+raidLunInfoString);
				}
				
			} catch(Exception e) {
				logger.trace("[NavicliInfo] parseRaidLunInfo:: Exception caught. Message: "+e.getMessage());
				PrintStacktrace(e);
			}
			// Logged when no LUN was stored, whether the pattern was missing, every block lacked a
			// number, or an exception stopped the loop.
			if((clariionRaidLunInfoMap == null) || ((clariionRaidLunInfoMap != null) && (clariionRaidLunInfoMap.isEmpty()))) {
				logger.trace("[NavicliInfo] parseRaidLunInfo:: LUN Information Unavailable .Processing Failed ! . STRING ");
			}
			
			
		}
		logger.trace("[NavicliInfo] parseRaidLunInfo:: Parse Lun Information Ended ");
		
	}
	
	// Parse the HBA port information
	public void parseHbaInfo() {
		// Builds host-to-array port links from the HBA part of the section. Each HBA block
		// contributes one ClariionHostPortMap per SP port it is logged into, carrying the
		// adapter's server and HBA details.
		if(hbaInfoString == null)
			return;
		try{
			// The SP port section is cut off and the field overwritten, so after this call the
			// text no longer holds the heading that parseRaidControllerPortInfo looks for.
			int contPortInfIdx = hbaInfoString.indexOf("Information about each SPPORT");
			if(contPortInfIdx != -1) {
				hbaInfoString = hbaInfoString.substring(0, contPortInfIdx);
			}
			
			// The usual marker split, one chunk per "Information about each HBA" heading; text
			// before the first heading is dropped by the match filter.
			hbaInfoString = hbaInfoString.replaceAll("Information about each HBA","SIMS-Information about each HBA");
			String[] hbaInfoStrArr = hbaInfoString.split("SIMS-");
			hbaInfoStrArr = returnOnlyMatchingEntries(hbaInfoStrArr, "Information about each HBA");
			
			ArrayList clariionHostPortList = new ArrayList();

			if((hbaInfoStrArr != null) && (hbaInfoStrArr.length >0)) {
				for(String hbaInfoStr : hbaInfoStrArr) {
					logger.trace("[NavicliInfo] parseHbaInfo:: hbaInfoStrArr[hbaIndex] = "+hbaInfoStr);

					// Within one HBA block, the text before the first "SP Name" describes the
					// adapter and the rest lists its SP ports; a block with no "SP Name" is
					// skipped with a warning.
					int hbaPortInfoIndex = hbaInfoStr.indexOf("SP Name");		
					if(hbaPortInfoIndex != -1) {
						String hbaAdapterInfoString = hbaInfoStr.substring(0, hbaPortInfoIndex);	
						logger.trace("[NavicliInfo] parseHbaInfo:: hbaAdapterInfoString = "+hbaAdapterInfoString);
						String hbaPortInfoString = hbaInfoStr.substring(hbaPortInfoIndex);
				
						if(hbaPortInfoString != null) {
							logger.trace("[NavicliInfo] parseHbaInfo:: hbaPortInfoString = "+hbaPortInfoString);
							hbaPortInfoString = hbaPortInfoString.replaceAll("SP Name","SIMS-SP Name");
							String[] hbaPortInfoStrArr = hbaPortInfoString.split("SIMS-");
							hbaPortInfoStrArr = returnOnlyMatchingEntries(hbaPortInfoStrArr, "SP Name");
							

							Properties hbaAdapterInfoProps = parsePropsFromString(hbaAdapterInfoString);

							// One map entry per port chunk, each repeating the same adapter
							// values.
							for(String hbaPortInfoStr : hbaPortInfoStrArr) {
								ClariionHostPortMap clariionHostPortMap = new ClariionHostPortMap();
								clariionHostPortMap.hostServerName = hbaAdapterInfoProps.getProperty("Server Name");
								clariionHostPortMap.hostServerIp = hbaAdapterInfoProps.getProperty("Server IP Address");
								clariionHostPortMap.hbaPortWwn = getFormattedWwnString(hbaAdapterInfoProps.getProperty("HBA UID"));
								clariionHostPortMap.hbaModel = hbaAdapterInfoProps.getProperty("HBA Model Description");
								clariionHostPortMap.hbaVendor = hbaAdapterInfoProps.getProperty("HBA Vendor Description");
								clariionHostPortMap.hbaDeviceDriver =hbaAdapterInfoProps.getProperty("HBA Device Driver Name");

								Properties hbaPortInfoProps = parsePropsFromString(hbaPortInfoStr);
								// Joins array name, SP name and port id, e.g. "ARR1 SP A 0"; it
								// reads clariionRaidInfo.name, so parseRaidInfo must have built
								// clariionRaidInfo.
								clariionHostPortMap.raidPortDisplayName =  clariionRaidInfo.name+ " "+hbaPortInfoProps.getProperty("SP Name")+" "+hbaPortInfoProps.getProperty("SP Port ID");
								clariionHostPortMap.storageGroupName=hbaPortInfoProps.getProperty("StorageGroup Name");
								clariionHostPortList.add(clariionHostPortMap);
							}
						}
						else {
							logger.warn("[NavicliInfo] parseHbaInfo:: hbaPortInfoString is NULL. Discarding further data processing.");
						}
					}
					else {
						logger.warn("[NavicliInfo] parseHbaInfo:: HBA - SP PORT Info not available :" + hbaInfoStr);
					}
				}
				// Built only when at least one HBA heading matched; otherwise
				// clariionHostPortMapArr keeps its previous value.
				clariionHostPortMapArr = (ClariionHostPortMap[])clariionHostPortList.toArray(new ClariionHostPortMap[clariionHostPortList.size()]);
			}
			else{
				logger.warn("[NavicliInfo] parseHbaInfo:: Host Port pattern unavailable NO HostPortMap  modelled . Disccard Further processing STR="+hbaInfoString);
			}

		} 
		catch(Exception e) {
			logger.trace("[NavicliInfo] parseHbaInfo:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}

		if((clariionHostPortMapArr == null) || (clariionHostPortMapArr.length == 0)) {
			logger.trace("[NavicliInfo] parseHbaInfo:: Host Port Map Unavailable .Processing Failed ! . STRING = " + hbaInfoString);
		}
	}
	
	/**
	 * Method Name           : parseStorageGroupInfo
	 * Functionality         : To parse the storage group information
	 * arguments:
	 * @param storageGroupInfo
	 */
	public void parseStorageGroupInfo(String storageGroupInfo){
		// Parses each storage group into a ClariionStorageGroup holding its name, UID, shareable
		// flag and two tables of "@"-joined rows. Groups are processed one by one, so a failure in
		// one is logged and the rest are still added.
		try{
			logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info , Parsing the Storage Group details Started ");
			String matchPattern = "Storage Group Name";
			String hluPattern = "HLU/ALU Pairs";
			String hbaPattern = "HBA/SP Pairs";
			String colonPattern = "----";
			
			// Splitting on "Storage Group Name" removes the marker. Index 0, the text before the
			// first group, is skipped, and each later part is prefixed again so its first line
			// parses as the name.
			String []matchedString = storageGroupInfo.split(matchPattern);
			
			logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Length : "+ matchedString.length);
			storageGrouppList = new ArrayList();
			String singleStorageGp ="";
			for(int i =1 ; i<matchedString.length;i++){
				try{
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info ,Started Processing one storage Group information ");
				
					singleStorageGp = matchPattern+matchedString[i];
					// Logic to extract the storage group name.
					
					String storageGroup = null;
					String hbaString=null;
					String hluString=null;
					// The HBA/SP and HLU/ALU tables may come in either order or be absent. The
					// header part runs up to whichever table appears first, and each table runs to
					// the start of the other or to the end of the group.
					int hbaIndex = singleStorageGp.indexOf(hbaPattern);
					int hluIndex = singleStorageGp.indexOf(hluPattern);
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info Hba Index : "+hbaIndex);
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info Hlu Index : "+hluIndex);
					if(((hbaIndex == -1) && (hluIndex == -1))){
						storageGroup=singleStorageGp;
					}
					else if((hbaIndex == -1) && (hluIndex!=-1)){
						storageGroup= singleStorageGp.substring(0, hluIndex);
						hluString = singleStorageGp.substring(hluIndex);
					}
					else if(((hluIndex == -1) && (hbaIndex!=-1))){
						storageGroup= singleStorageGp.substring(0, hbaIndex);
						hbaString = singleStorageGp.substring(hbaIndex);
					}
					else if((hluIndex!=-1) && (hbaIndex!=-1)){
						if(hbaIndex < hluIndex){
							storageGroup= singleStorageGp.substring(0, hbaIndex);
							hbaString = singleStorageGp.substring(hbaIndex, hluIndex);
							hluString = singleStorageGp.substring(hluIndex);
						}
						else{
							storageGroup= singleStorageGp.substring(0, hluIndex);
							hluString = singleStorageGp.substring(hluIndex, hbaIndex);
							hbaString = singleStorageGp.substring(hbaIndex);
						}
					}
						
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info :Storage Gourp = "+storageGroup);
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info Hba String : "+hbaString);
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info Hlu String : "+hluString);
					ClariionStorageGroup storageGroupModel = new ClariionStorageGroup();
					String currentHolder;
					String singleHbaPort;
					String []hbaPortDetail;
					String hbaPortCSV ;
					String hluAluCSV;
					List hostPortList = new ArrayList();
					List hluAluList = new ArrayList();
					
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info Parsing the hba information ");
					if((hbaString!= null) && (!hbaString.equals(""))){
						BufferedReader reader  = new BufferedReader(new StringReader(hbaString));
						currentHolder =reader.readLine();
					
						// A table's rows are the lines after a "----" separator, up to the first
						// empty line. Each row is split on runs of spaces and its columns joined
						// with "@", e.g. "   0      5" becomes "0@5" because the leading empty
						// column adds nothing to the join.
						while(currentHolder!= null){
							if(currentHolder.contains(colonPattern)){
								singleHbaPort = reader.readLine();
								while((singleHbaPort !=null)&&(!singleHbaPort.equals(""))){
									hbaPortDetail = singleHbaPort.split(" +");
									hbaPortCSV="";
									for(String hbaPort :hbaPortDetail){
										hbaPortCSV = hbaPortCSV.length()>0 ? hbaPortCSV+"@"+hbaPort :hbaPort;
									}
									hostPortList.add(hbaPortCSV);
									singleHbaPort = reader.readLine();
								}
							}
							currentHolder = reader.readLine();
						}
					}
					if((hluString !=null) && (!hluString.isEmpty())){
						BufferedReader reader  = new BufferedReader(new StringReader(hluString));
						currentHolder =reader.readLine();
						while(currentHolder!= null){
							if(currentHolder.contains(colonPattern)){
								String singleHla = reader.readLine();
								while((singleHla !=null)&&(!singleHla.equals(""))){
									hbaPortDetail = singleHla.split(" +");
									hluAluCSV="";
									for(String hbaPort :hbaPortDetail){
										hluAluCSV = (hluAluCSV.length()>0) ? hluAluCSV+"@"+hbaPort : hbaPort;
									}
									hluAluList.add(hluAluCSV);
									singleHla = reader.readLine();
								}
							}
							currentHolder = reader.readLine();
						}
					}
					// Name, UID and Shareable are set only when their keys are present; otherwise
					// the "--" defaults of the model stay.
					Properties storageGroupPrp = parsePropsFromString(singleStorageGp);
					if(storageGroupPrp.get("Storage Group Name") != null){
						storageGroupModel.setStorageGroupName(storageGroupPrp.get("Storage Group Name").toString());
					}
					if(storageGroupPrp.get("Storage Group UID") != null){
						storageGroupModel.setStorageGroupUID(storageGroupPrp.get("Storage Group UID").toString());
					}
					if(storageGroupPrp.get("Shareable") != null){
						storageGroupModel.setShareable(storageGroupPrp.get("Shareable").toString());
					}
					// A last HLU/ALU row containing "share" overrides shareable with its second
					// column. A row "Shareable:@YES" sets "YES" and is then removed from the
					// list. A one-column "share" row throws on index 1, and the catch still
					// lets the list be stored.
					if( hluAluList.size()>0){
						try{
							String lastString = (String)hluAluList.get(hluAluList.size()-1);
							if(lastString != null) {
								String[] lastStringArr = lastString.split("@");
								if(lastString.toLowerCase().contains("share")){
									storageGroupModel.setShareable(lastStringArr[1]);
									hluAluList.remove(hluAluList.size()-1);
								}
							}
							else {
								logger.warn("[NavicliInfo] parseStorageGroupInfo:: lastString is NULL.");
							}
						}
						catch(Exception e){
							logger.error("[NavicliInfo] parseStorageGroupInfo:: Parsing Storage Group Information :: Sharable Splitting Error :: "+e.getMessage());
							PrintStacktrace(e);
						}
						// hluAlu is stored only when the table had rows, and hbaPortLink likewise
						// below, so either list stays null for a group without that table.
						storageGroupModel.setHluAlu(hluAluList);;
					}	
					if(!hostPortList.isEmpty()){
						storageGroupModel.setHbaPortLink(hostPortList);
					}
					storageGrouppList.add(storageGroupModel);
					logger.trace("[NavicliInfo] parseStorageGroupInfo:: Storage Group Entity Information -----\n"+storageGroupModel);
				}
				catch(Exception e){
					// A failure inside one group is logged and the loop moves on, so
					// storageGrouppList holds only the groups that completed.
					logger.error("[NavicliInfo] parseStorageGroupInfo:: Storage group String :"+singleStorageGp+"Message :"+e.getMessage());
					PrintStacktrace(e);
				}
			}
			logger.trace("[NavicliInfo] parseStorageGroupInfo:: Completed Processing All the storage Group information :" + storageGrouppList.size());
		}
		catch(Exception e){
			 logger.error("[NavicliInfo] parseStorageGroupInfo:: PraseStroage Group Info  ERROR WHILE Parsing the storage Group Inforamtion ::"+e.getMessage());
			 PrintStacktrace(e);
		}
	}
	
	
	/**
	 * Splits on "Pool Name", skips the text before the first pool, and builds one
	 * ClariionStoragePool per part, using "" for any missing key. Available and consumed GB are
	 * added to totalFreePoolCapacity and totalUsedPoolCapacity, and the pool's disks are read from
	 * its "Disks:" block. An error in one pool skips only that pool.
	 */
	public void parseStoragePoolInfo(String storagePoolStr){
		logger.trace("[NavicliInfo] parseStoragePoolInfo:: Parsing Storage Pool Information Started");
		String matchPattern = "Pool Name";
		try{
			String []poolInfoArr = storagePoolStr.split(matchPattern);
			storagePoolList = new ArrayList();
			for(int i=1; i< poolInfoArr.length;i++){
				try{	
					
					poolInfoArr[i] = matchPattern.concat(poolInfoArr[i]);
					Properties poolInfoProp = parsePropsFromString(poolInfoArr[i]);
					ClariionStoragePool singleStoragePool = new ClariionStoragePool();
					singleStoragePool.storagePoolId = poolInfoProp.get("Pool ID") == null ? "" : poolInfoProp.get("Pool ID").toString();
					singleStoragePool.storagePoolName = poolInfoProp.get("Pool Name") == null ? "" : poolInfoProp.get("Pool Name").toString();
					singleStoragePool.raidType = poolInfoProp.get("Raid Type") ==null ? "" : poolInfoProp.get("Raid Type").toString();
					singleStoragePool.diskType = poolInfoProp.get("Disk Type") ==null ? "" : poolInfoProp.get("Disk Type").toString();
					singleStoragePool.luns = poolInfoProp.get("LUNs") == null ? "" : poolInfoProp.get("LUNs").toString();
					// numOfLuns counts the comma-separated parts of the LUNs text, e.g. "0, 1, 2"
					// gives 3.
					singleStoragePool.numOfLuns = singleStoragePool.luns.split(",").length;
					singleStoragePool.userCapacity = poolInfoProp.get("User Capacity (GBs)") == null ? "" : poolInfoProp.get("User Capacity (GBs)").toString();
					singleStoragePool.availableCapacity = poolInfoProp.get("Available Capacity (GBs)") == null ? "" : poolInfoProp.get("Available Capacity (GBs)").toString();
					singleStoragePool.consumedCapacity = poolInfoProp.get("Consumed Capacity (GBs)") == null ? "" : poolInfoProp.get("Consumed Capacity (GBs)").toString();
					singleStoragePool.totalSubscribedCapacity = poolInfoProp.get("Total Subscribed Capacity") == null ? "" : poolInfoProp.get("Total Subscribed Capacity").toString();
					singleStoragePool.percentSubscribed = poolInfoProp.get("Percent Subscribed") == null ? "" : poolInfoProp.get("Percent Subscribed").toString();
					singleStoragePool.status = poolInfoProp.get("State") ==null ? "" : poolInfoProp.get("State").toString();
					singleStoragePool.rawCapacity = poolInfoProp.get("Raw Capacity (GBs)") ==null ? "" : poolInfoProp.get("Raw Capacity (GBs)").toString();
					singleStoragePool.percentFull= poolInfoProp.get("Percent Full") ==null ? "" : poolInfoProp.get("Percent Full").toString();
		
					//To Calculate the Free Space
					try{
						// Empty strings are skipped. Non-numeric text throws, and if the available
						// value fails first, the consumed value of the same pool is not added
						// either.
						if((singleStoragePool.availableCapacity!=null)&&(singleStoragePool.availableCapacity.trim().length()>0)){
							totalFreePoolCapacity += Double.parseDouble(singleStoragePool.availableCapacity);
						}
						if((singleStoragePool.consumedCapacity!=null)&&(singleStoragePool.consumedCapacity.trim().length()>0)){
							totalUsedPoolCapacity += Double.parseDouble(singleStoragePool.consumedCapacity);
						}
						
						logger.trace("[NavicliInfo] parseStoragePoolInfo:: Free Capacity For Individual Pool :"+singleStoragePool.availableCapacity);
						logger.trace("[NavicliInfo] parseStoragePoolInfo:: Consumed Capacity For Individual Pool :"+singleStoragePool.consumedCapacity);
						
					}
					catch(Exception e){
						logger.error("[NavicliInfo] parseStoragePoolInfo:: Exception while calculating the Total Disk Free Space :: Message ::"+e.getMessage());
						PrintStacktrace(e);
					}
					//Disk Array Parsing Logic
					try{
						String disks= "";
						int numOfDisk =0;
						BufferedReader br = new BufferedReader(new StringReader(poolInfoArr[i]));
						String currentL;
						boolean bBreakLoop;
						// After a line reading "Disks:" (trimmed, any case), each non-blank line
						// containing "disk" in any case is appended comma-separated, untrimmed,
						// and counted; blank lines are passed over. The first other non-blank line
						// ends the scan, so two lines "Bus 0 Enclosure 0 Disk 4" and "Bus 0
						// Enclosure 0 Disk 5" give numOfDisks 2.
						while((currentL = br.readLine()) != null){
							bBreakLoop = false;
							if(currentL.trim().equalsIgnoreCase("Disks:")){
								while((currentL = br.readLine())!= null){
									if(currentL.trim().length()>0){
										if(currentL.toLowerCase().contains("disk")){
											disks = disks.length()>0 ? disks+","+currentL : currentL;
											numOfDisk++;
										}
										else{
											bBreakLoop = true;
											break;
										}
									}
								}
								if(bBreakLoop)
									break;
							}
						}
						singleStoragePool.disks = disks;
						singleStoragePool.numOfDisks= numOfDisk;
						
					}
					catch(Exception e){
						logger.error("[NavicliInfo] parseStoragePoolInfo:: storage Pool Parsing :: Disk Information Exception : Message :"+e.getMessage());
						PrintStacktrace(e);
					}
					
					//Insertting to the final storage Pool List
					storagePoolList.add(singleStoragePool);
					logger.trace("[NavicliInfo] parseStoragePoolInfo:: Storage Pool ::Printing the Storage Pool Start \n"+
					singleStoragePool.toString());
				}
				catch(Exception e){
					logger.trace("[NavicliInfo] parseStoragePoolInfo:: storage Pool Parsing :: Exception while parsing the single storage pool information : Message  : "+e.getMessage());
					PrintStacktrace(e);
				}
				
			}
			logger.trace("[NavicliInfo] parseStoragePoolInfo:: Total Consumed capacity of all the Storage Pools : "+ totalUsedPoolCapacity);
			logger.trace("[NavicliInfo] parseStoragePoolInfo:: Total Free  capacity of all the Storage Pools : "+ totalFreePoolCapacity);
		}
		catch(Exception e){
			logger.trace("[NavicliInfo] parseStoragePoolInfo:: Exception while parsing storage pool information :"+e.getMessage());
			PrintStacktrace(e);
		}
		
	}

	// Utility classes and routines
	
	// Parse "key : value" lines into properties
	public static Properties parsePropsFromString(String infoString) 
	throws Exception {
		// Each non-blank line is split at its first colon into a trimmed key and value; lines
		// without a colon are ignored and a repeated key keeps its last value. For example, "Array
		// UID: 50:06:01:60" gives key "Array UID" and value "50:06:01:60". Returns null only for
		// null input.
		logger.trace("[NavicliInfo] parsePropsFromString:: STR "+infoString);
		if(infoString != null) {
			Properties infoProps = new Properties();
			String[] lines  = infoString.split("\n");
			
			for(int i=0;i<lines.length;i++){
				if(lines[i].trim().length() > 0) {
					// Dirty-page lines use '=' as the separator, so every '=' on them becomes ':',
					// e.g. "Prct Dirty Cache Pages = 12" yields the value "12".
					if(lines[i] != null && lines[i].contains("Prct Dirty Cache Pages"))
						lines[i] = lines[i].replace('=', ':');

					int keyPos = lines[i].indexOf(":");
					if(keyPos != -1) {
						String key = lines[i].substring(0, keyPos);
						String value = lines[i].substring(keyPos+1).trim();
						
						infoProps.setProperty(key.trim(),value);
					}	
				}
			}
		
			logger.trace("[NavicliInfo] parsePropsFromString:: PROPS: "+infoProps);
			return infoProps;
		}
		return null;
	}
	
	/**
	 * Same line split as parsePropsFromString, but a repeated key keeps its first value under the
	 * plain name and collects every value, the first included, in an ArrayList under key +
	 * "_SIMSArray". For example, "Prct Busy: 30" then "Prct Busy: 50" give "Prct Busy"="30" and
	 * "Prct Busy_SIMSArray"=["30","50"]. Unlike parsePropsFromString, no '=' is rewritten.
	 */
	public Properties parseArrayPropsFromString(String infoString) 
	throws Exception {
		logger.trace("[NavicliInfo] parseArrayPropsFromString:: STR "+infoString);
		if(infoString != null) {
			Properties infoProps = new Properties();
			String[] lines  = infoString.split("\n");
			
			for(String line :lines){
				if(line.trim().length() > 0) {
					int keyPos = line.indexOf(":");
					if(keyPos != -1) {
						String key = line.substring(0, keyPos);
						String value = line.substring(keyPos+1).trim();
						
						String existValue = infoProps.getProperty(key.trim());
						if( existValue != null){
							String tmpKey = key.trim()+"_SIMSArray";
							ArrayList valueList = (ArrayList) infoProps.get(tmpKey);
							if(valueList == null){
								valueList = new ArrayList();
								valueList.add(existValue);
								infoProps.put(tmpKey, valueList);
							}
							
							valueList.add(value);
						}
						else{
							infoProps.setProperty(key.trim(),value);
						}
						
					}	
				}
			}
		
			logger.trace("[NavicliInfo] parseArrayPropsFromString:: PROPS: "+infoProps);
			return infoProps;
		}
		return null;
	}
	
	// Enrich the model 
	// returns the appropriate model from series and model info
	public static String getClariionModel(String modStr) {
			// "300" becomes "CX300" and "4700" becomes "FC4700"; any other integer and any
			// non-numeric text come back unchanged.
			int modelVal = 0;
			try {		
				modelVal = Integer.parseInt(modStr);
			} catch(Exception e) {
				logger.trace("[NavicliInfo] getClariionModel:: Exception caught. Message: "+e.getMessage());
				PrintStacktrace(e);
				return modStr;
			}
			
			switch(modelVal) {
				case 200: case 300: case 400: case 500: case 600: case 700: {
					return "CX"+modStr;
				}
				case 4700:	{
					return "FC"+modStr;
				}
				default: 
					return modStr;
			}
	}
	
	// Map the system fault LED status to a controller state
	public static String getSPState(String faultLed) {
		// Matching ignores case and "off" is tested first, so "Off" gives "OK", "On" gives
		// "FAULTY" and other text gives "UNKNOWN". A null argument throws NullPointerException,
		// which the caller's handler catches.
		if(faultLed.toLowerCase().contains("off"))
			return "OK";
		
		if(faultLed.toLowerCase().contains("on"))
			return "FAULTY";
		
		return "UNKNOWN";
	}
	
	/**
	 * Returns defVal for null or non-integer text; the text is not trimmed, so " 3" also gives
	 * defVal.
	 */
	public static int getIntValue(String str, int defVal) {
		if(str != null) {
			try {
				return Integer.parseInt(str);
			} catch(Exception e) {
				logger.trace("[NavicliInfo] getIntValue:: str = "+str+", defVal = "+defVal);
			}
		}
		return defVal;
	}
	
	/**
	 * Text with a dot is parsed as a double and truncated toward zero, e.g. "12.7" gives 12 and
	 * "-3.9" gives -3. Other text is parsed as a long after trimming, and any parse failure
	 * returns defVal.
	 */
	public static long getLongValue(String str, long defVal) {
		if(str != null) {
			str = str.trim();
			try {
				if(str.contains(".")) {
					Double dblVal = Double.valueOf(str);
					return dblVal.longValue(); 
				}
				else {
					return Long.parseLong(str);
				}
			} catch(Exception e) {
				logger.warn("[NavicliInfo] getLongValue:: str = "+str+", defVal = "+defVal);
			}
		} 
		return defVal;
	}
	
	/**
	 * With a switch present ("YES" anywhere in the text), the decimal source ID becomes hex padded
	 * to six digits, e.g. "66048" gives "010200". Otherwise the ALPA is padded to two characters,
	 * e.g. "1" gives "01". A missing ALPA, an ALPA longer than two characters or a non-numeric
	 * source ID ends in "N/A".
	 */
	public static String getFibreAddress(String switchPresent, String spSourceID, String alpa) {
		try {
			if((switchPresent !=null) && (switchPresent.contains("YES")) && (spSourceID != null)) {
				long lo = Long.parseLong(spSourceID);
				String sourceId = Long.toHexString(lo);
				
				if((sourceId != null) && (sourceId.length()<6)) {
					sourceId = prependZeros(sourceId, 6);
				}
				return sourceId;
			} else {
				if(alpa == null)
					return "N/A";

				alpa = prependZeros(alpa, 2);
				return alpa;
			}
		} catch(Exception e) {
			logger.error("[NavicliInfo] getFibreAddress:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}

		return "N/A";
	}
	
	/**
	 * Any text containing "YES" gives "N_PORT"; null or anything else gives "NL_PORT".
	 */
	public static String getPortType(String switchPresent) {
		if((switchPresent != null) && (switchPresent.contains("YES")))
			return "N_PORT";
			
		return "NL_PORT";
	}
	
	/**
	 * Left-pads with '0' to resultLength, e.g. ("1", 2) gives "01". Text already at that length
	 * comes back unchanged, and longer text makes the array size negative and throws. Null or
	 * empty text is returned as given.
	 */
	public static String prependZeros(String str, int resultLength) {
		if((str != null) && (str.length() > 0) && (resultLength > 0)) {
			char[] prepend = new char[resultLength-str.length()];
			for(int i=0;i<prepend.length;i++)
				prepend[i] = '0';
			str = new String(prepend)+str;
		}
		return str;
	}
	
	/**
	 * Multiplies the block count by 512 bytes, divides by 2^30 and truncates to three decimals,
	 * e.g. 2097152 blocks gives "1.0 GB". Below 0.001 GB the MB branch applies: 1000 blocks is
	 * 0.000476 GB, so tmpSize is 0 and the result is "0.476 MB". Null gives "N/A", and non-integer
	 * text is logged and also gives "N/A".
	 */
	public static String convertCapacityInBlocksToGB(String diskCapacityInBlocks) {
		try {
			if(diskCapacityInBlocks == null)
				return "N/A";
			
			long diskCapacity = Long.parseLong(diskCapacityInBlocks);
			double gbSize = (diskCapacity*512L)/(1024.0*1024.0*1024.0);
			long tmpSize = (long) (gbSize*1000);
			
			// Check for very small GB values, if so use MB
			if(tmpSize == 0) {
				tmpSize = (long) (gbSize*1000000);
				double mbSize = (tmpSize/1000.0);
				return mbSize+" MB";
			}
			
			gbSize = (tmpSize/1000.0);
			return gbSize+" GB";
		} catch(Exception e) {
			logger.error("[NavicliInfo] convertCapacityInBlocksToGB:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
		return "N/A";
	}
	
	/**
	 * Drops the fractional GB first, divides by 1024 and truncates to three decimals, e.g. 2560.7
	 * gives 2.5 and 1000 gives 0.976.
	 */
	public static double convertCapacityInGBToTB(double raidCapacity) {
		long raidCapacityInGB =  (long)raidCapacity;
		double tbSize = raidCapacityInGB/1024.0;
		long tmpSize = (long) (tbSize*1000);
		tbSize = (tmpSize/1000.0);
		return tbSize;
	}
	
	/**
	 * Parses the text before the first occurrence of trailUnit, e.g. ("1.0 GB", "GB") gives 1.0.
	 * Text without the unit, such as "0.476 MB" or "N/A", and unparsable text all give 0.0.
	 */
	public static double getDoubleValue(String strValue, String trailUnit) {
		try {

			if(strValue == null)
				return 0.0;

			int trIndex = strValue.indexOf(trailUnit);
			if(trIndex == -1)
				return 0.0;

			String tmpS = strValue.substring(0, trIndex);
			return Double.parseDouble(tmpS);
		} catch(Exception e) {
			logger.error("[NavicliInfo] getDoubleValue:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
		return 0.0;
	}
	
	/**
	 * Plain parse with 0.0 for null or unparsable text; the error is logged with a stack trace.
	 */
	public static double getDoubleValue(String strValue) {
		try {

			if(strValue == null)
				return 0.0;

			return Double.parseDouble(strValue);
		} catch(Exception e) {
			logger.error("[NavicliInfo] getDoubleValue:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
		return 0.0;
	}
	
	/**
	 * Divides by 1024 and truncates to three decimals, e.g. "1000" gives 0.976 and "1536" gives
	 * 1.5. Null gives 0.0, and decimal or non-numeric text is logged and also gives 0.0.
	 */
	public static double convertCapacityInMBToGB(String diskCapacityInMB) {
		try {
			if(diskCapacityInMB == null)
				return 0.0;

			long diskCapacity = Long.parseLong(diskCapacityInMB);
			double gbSize = diskCapacity/1024.0;
			long tmpSize = (long) (gbSize*1000);
			gbSize = (tmpSize/1000.0);
			return gbSize;
		} catch(Exception e) {
			logger.error("[NavicliInfo] convertCapacityInMBToGB:: Exception caught. Message: "+e.getMessage());
			PrintStacktrace(e);
		}
		return 0.0;
	}
	
	/**
	 * Null or empty gives "N/A"; any other text is returned unchanged.
	 */
	public static String getRaidLevel(String raidType) {
		String level = "N/A";		

		if((raidType == null) || raidType.isEmpty())
			return level;

		level = raidType;
		return level; 
	}
	
	/**
	 * Returns the first line trimmed; the text must contain a newline, since indexOf returns -1
	 * otherwise and substring(0, -1) throws.
	 */
	public static String getLineValue(String response) {
		if(response != null) {
			int end = response.indexOf("\n");
			String value = response.substring(0, end);
			if( value != null) {
				value = value.trim();
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Returns the trimmed rest of the line after the first occurrence of key anywhere in the text,
	 * e.g. ("LOGICAL UNIT NUMBER", "LOGICAL UNIT NUMBER 5\n...") gives "5". It returns null when
	 * the key is absent or no newline follows it.
	 */
	public static String getLineValueWithoutDelim(String key, String response) {
		if((key != null) && (response != null)) {
			int keyIdx = response.indexOf(key);
			int start = (keyIdx == -1) ? -1 : keyIdx+key.length();

			if(start != -1) {
				response = response.substring(start);
				int end = response.indexOf("\n");
				if(end != -1) {
					String value = response.substring(0, end);
					if( value != null) {
						value = value.trim();
						return value;
					}
				}
			}	
		}
		return null;
	}
	
	/**
	 * Keeps the elements containing pattern, in order. Returns null rather than an empty array
	 * when nothing matches or the input is null, so callers check for null. A null element stops
	 * the scan.
	 */
	public static String[] returnOnlyMatchingEntries(String[] strings, String pattern) {
		ArrayList matchingStringList = new ArrayList();
		String[] matchingStrings = null;
		if(strings != null) {
			for(int i = 0; i < strings.length; i++) {
				if(strings[i] == null)
					break;

				if(strings[i].contains(pattern)) {
					matchingStringList.add(strings[i]);
				}
			}
			if(matchingStringList.size() >0) {
				matchingStrings = (String[])matchingStringList.toArray(new String[matchingStringList.size()]);
			}
		}
		return matchingStrings;
	}
	
	/**
	 * Replaces every ':' with a space and lower-cases, e.g. "50:06:01:60" becomes "50 06 01 60";
	 * null gives "N/A".
	 */
	public static String getFormattedWwnString(String wwn) {
		if(wwn != null) {
			String formattedWwnString = wwn.replaceAll(":", " ");
			formattedWwnString = formattedWwnString.toLowerCase();
			return formattedWwnString;
		}
		return "N/A";
	}
	
	/**
	 * Keeps the last 23 characters of a spaced WWN, which is eight byte pairs and seven spaces. A
	 * 16-byte UID formatted as 47 characters is cut to its second half, and shorter text comes
	 * back trimmed but otherwise whole.
	 */
	public static String extractPortWWN(String wwn) {
		if(wwn != null) {
			String tmpWWN = wwn.trim();
			logger.trace("[NavicliInfo] extractPortWWN:: Master WWN = "+tmpWWN);

			if(tmpWWN.length() > 23) {
				int portWwnIdx = tmpWWN.length() - 23;
				tmpWWN = tmpWWN.substring(portWwnIdx).trim();
			}
			logger.trace("[NavicliInfo] extractPortWWN:: Extracted port WWN = "+tmpWWN);

			return tmpWWN;
		}
		return "N/A";
	}
	
	/**
	 * Splits on single spaces, e.g. "5 6" gives ["5","6"] and "N/A" gives ["N/A"]; null gives
	 * null.
	 */
	public String[] getLunArray(String luns) {
		String []lunAr = null;
		if(luns != null){
			lunAr = luns.split(" ");
			if(lunAr != null) {
				for(int i =0; i< lunAr.length ;i++) {
					logger.trace("[NavicliInfo] extractPortWWN:: lunAr["+i+"] = "+lunAr[i]);
				}
			}
		}
		return lunAr;
	}
	
	/**
	 * Averages only the positive values and truncates the result, e.g. "10", "0", "20" gives 15.
	 * It returns 0 when no value is positive; unparsable text counts as 0 and is skipped.
	 */
	public long getAverageValue(ArrayList valueList, long defaultValue ) {
		long utVal = 0;
		if((valueList != null) && (valueList.size() >0)) {
			double totalUtVal = 0.0;
			int nonZeroValuesCount =0;
			for(Object value :valueList) {
				String tmpValueStr = (String)value;
				double tmpValue = getDoubleValue(tmpValueStr);
				
				if(tmpValue <= 0)
					continue;
				
				totalUtVal += tmpValue;
				nonZeroValuesCount++;
			}
			if((totalUtVal > 0) && (nonZeroValuesCount >=1)) {
				utVal = (long)(totalUtVal/nonZeroValuesCount);
			}
		}
		
		return utVal;
	}
	
	/**
	 * Sums the positive values and truncates, e.g. "30" and "50" give 80; an empty list or no
	 * positive value gives 0.
	 */
	public long getSumOfDiskUtilization(ArrayList valueList, long defaultValue ) {
		long utVal = 0;
		if((valueList != null) && (valueList.size() >0)) {
			double totalUtVal = 0.0;
			for(Object value :valueList) {
				String tmpValueStr = (String)value;
				double tmpValue = getDoubleValue(tmpValueStr);
				
				if(tmpValue <= 0)
					continue;
				
				totalUtVal += tmpValue;
			}
			if(totalUtVal>0){
				utVal= (long)totalUtVal;
			}
		}
		
		return utVal;
	}
	
	/**
	 * Integer average of the utilization of the LUN's disks from lunDiskTable, e.g. 25 and 30 give
	 * 27. With no disks for the number it returns 0, and disks parsed without stats contribute 0.
	 */
	public long calcLunUtilization(String lunNumber) {
		long utVal = 0;
		ArrayList lunDiskList = (ArrayList)lunDiskTable.get(lunNumber);
		
		if((lunDiskList != null) && (lunDiskList.size() >0)) {
			for (Object lunDisk : lunDiskList) {
				ClariionDiskInfo clariionDiskInfo = (ClariionDiskInfo)lunDisk;
				utVal += clariionDiskInfo.utilization;
			}
			utVal = utVal/lunDiskList.size();
		}
		
		return utVal;
	}

	/**
	 * Truncated percentage, e.g. 1 of 3 gives 33; a zero or negative denominator gives 0.
	 */
	public static long calcPercentageFromRatio(long nrValue, long drValue) {
		if(drValue >0) {
			double tmpPercentValue = (nrValue/(double)drValue);
			return (long)(tmpPercentValue*100);
		}
		return 0;
	}
	
	/**
	 * Null becomes "-", the marker parseRaidLunInfo and parseAdditionalLunInfo store for missing
	 * keys.
	 */
	public String getStringValue(String value ){
		if(value != null)
			return value;
		return "-";
	}
	
	
	/**
	 * raidCapacity holds GB while parseDiskInfo sums drives and TB once it finishes.
	 * configCapacityInGB and freeCapacityInGB stay in GB and are converted by the getters, e.g.
	 * config 2048 and free 512 give used 1.5 TB.
	 */
	public class ClariionRaidInfo {
		public String name;
		public String location;
		public String fwVer;
		public String model;
		public String serialNo;
		public String wwn;
		public double raidCapacity = 0.0;
		public double configCapacityInGB = 0.0;
		public double freeCapacityInGB = 0.0;
		public int driveCount = 0; 

		public String toString() {
			return "Name :"+name+"\nLocation :"+location+"\nfwVer :"+fwVer
			+"\nModel :"+model+"\n Seriel Number :" +serialNo
			+"\n wwn :"+wwn+"\nRaid Capacity :"+raidCapacity
			+"\n ConfigCapacityInGb:"+configCapacityInGB
			+"\nFree Capcacity :" +freeCapacityInGB
			+"\n Drive Count :"+driveCount;
		}
		
		public double getConfigCapacity() {
			return convertCapacityInGBToTB(configCapacityInGB);
		}
		
		public double getFreeCapacity() {
			return convertCapacityInGBToTB(freeCapacityInGB);
		}
		
		public double getUsedCapacity() {
			return convertCapacityInGBToTB(configCapacityInGB - freeCapacityInGB);
		}
	}
	
	/**
	 * Each state setter also records its value in spEnclosureMap under a fixed key such as
	 * "SP_A_STATE". Device id, name, drive type and speeds live only in fields. The map therefore
	 * holds just the states parseEnclosure found, while fields that were never set read "--".
	 */
	public class ClariionStorageEnclosure {
		private String deviceId;
		private String enclosureDriveType = "--";
		private String currentSpeed = "--";
		private String maximumSpeed = "--"; 
		private String enclosureName = "--";
		private String spaState = "--" ;
		private String spbState = "--";
		private String powerA0State = "--";
		private String powerA1State = "--";
		private String powerB0State = "--";
		private String powerB1State = "--";
		private String spsAState = "--";
		private String spsBState = "--";
		private String spsACablingState = "--";
		private String spsBCablingState = "--";
		private String cpuModuleAState = "--";
		private String cpuModuleBState = "--";
		private String dimmModuleAState = "--";
		private String dimmModuleBState = "--";
		private String manageModuleAState = "--";
		private String manageModuleBState = "--";
		private String spaIOModule0State = "--";
		private String spaIOModule1State = "--";
		private String spaIOModule2State = "--";
		private String spaIOModule3State = "--";
		private String spaIOModule4State = "--";
		private String spbIOModule0State = "--";
		private String spbIOModule1State = "--";
		private String spbIOModule2State = "--";
		private String spbIOModule3State = "--";
		private String spbIOModule4State = "--";
		
		private Map<String, String> spEnclosureMap = new HashMap();
		
		public Map<String, String> getSpEnclosureMap() {
			return spEnclosureMap;
		}

		/**
		 * Replaces the map itself; later state setters write into the new map.
		 */
		public void setSpEnclosureMap(Map<String, String> spEnclosureMap) {
			this.spEnclosureMap = spEnclosureMap;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public String getEnclosureDriveType() {
			return enclosureDriveType;
		}

		public String getEnclosureName() {
			return enclosureName;
		}

		public void setEnclosureName(String enclosureName) {
			this.enclosureName = enclosureName;
		}

		public String getEnclosureDeiveType() {
			return enclosureDriveType;
		}

		public void setEnclosureDriveType(String enclosureDriveType) {
			this.enclosureDriveType = enclosureDriveType;
		}

		public String getCurrentSpeed() {
			return currentSpeed;
		}

		public void setCurrentSpeed(String currentSpeed) {
			this.currentSpeed = currentSpeed;
		}
		
		
		public String getMaximumSpeed() {
			return maximumSpeed;
		}
		
		
		public void setMaximumSpeed(String maximumSpeed) {
			this.maximumSpeed = maximumSpeed;
		}
		
		
		
		public String getSpaState() {
			return spaState;
		}
		public void setSpaState(String spaState) {
			spEnclosureMap.put("SP_A_STATE",spaState);
			this.spaState = spaState;
		}
		public String getSpbState() {
			return spbState;
		}
		public void setSpbState(String spbState) {
			spEnclosureMap.put("SP_B_STATE",spbState);
			this.spbState = spbState;
		}
		public String getPowerA0State() {
			return powerA0State;
		}
		public void setPowerA0State(String powerA0State) {
			spEnclosureMap.put("POWER_A0_STATE",powerA0State);
			this.powerA0State = powerA0State;
		}
		public String getPowerA1State() {
			return powerA1State;
		}
		public void setPowerA1State(String powerA1State) {
			spEnclosureMap.put("POWER_A1_STATE",powerA1State);
			this.powerA1State = powerA1State;
		}
		public String getPowerB0State() {
			return powerB0State;
		}
		public void setPowerB0State(String powerb0State) {
			spEnclosureMap.put("POWER_B0_STATE",powerb0State);
			this.powerB0State = powerb0State;
		}
		public String getPowerB1State() {
			return powerB1State;
		}
		public void setPowerB1State(String powerb1State) {
			spEnclosureMap.put("POWER_B1_STATE",powerb1State);
			this.powerB1State = powerb1State;
		}
		public String getSpsAState() {
			return spsAState;
		}
		public void setSpsAState(String spsAState) {
			spEnclosureMap.put("SPS_A_STATE",spsAState);
			this.spsAState = spsAState;
		}
		public String getSpsBState() {
			return spsBState;
		}
		public void setSpsBState(String spsBState) {
			spEnclosureMap.put("SPS_B_STATE",spsBState);
			this.spsBState = spsBState;
		}
		public String getSpsACablingState() {
			return spsACablingState;
		}
		public void setSpsACablingState(String spsACablingState) {
			spEnclosureMap.put("SPS_A_CABLING_STATE",spsACablingState);
			this.spsACablingState = spsACablingState;
		}
		public String getSpsBCablingState() {
			return spsBCablingState;
		}
		public void setSpsBCablingState(String spsBCablingState) {
			spEnclosureMap.put("SPS_B_CABLING_STATE",spsBCablingState);
			this.spsBCablingState = spsBCablingState;
		}
		public String getCpuModuleAState() {
			return cpuModuleAState;
		}
		public void setCpuModuleAState(String cpuModuleAState) {
			spEnclosureMap.put("CPU_A_MODULE_STATE",cpuModuleAState);
			this.cpuModuleAState = cpuModuleAState;
		}
		public String getCpuModuleBState() {
			return cpuModuleBState;
		}
		public void setCpuModuleBState(String cpuModuleBState) {
			spEnclosureMap.put("CPU_B_MODULE_STATE",cpuModuleBState);
			this.cpuModuleBState = cpuModuleBState;
		}
		public String getDimmModuleAState() {
			return dimmModuleAState;
		}
		public void setDimmModuleAState(String dimmModuleAState) {
			spEnclosureMap.put("DIMM_MODULE_A_STATE",dimmModuleAState);
			this.dimmModuleAState = dimmModuleAState;
		}
		public String getDimmModuleBState() {
			return dimmModuleBState;
		}
		public void setDimmModuleBState(String dimmModuleBState) {
			spEnclosureMap.put("DIMM_MODULE_B_STATE",dimmModuleBState);
			this.dimmModuleBState = dimmModuleBState;
		}
		public String getManageModuleAState() {
			return manageModuleAState;
		}
		public void setManageModuleAState(String manageModuleAState) {
			spEnclosureMap.put("MANAGEMENT_MODULE_A_STATE",manageModuleAState);
			this.manageModuleAState = manageModuleAState;
		}
		public String getManageModuleBState() {
			return manageModuleBState;
		}
		public void setManageModuleBState(String manageModuleBState) {
			spEnclosureMap.put("MANAGEMENT_MODULE_B_STATE",manageModuleBState);
			this.manageModuleBState = manageModuleBState;
		}
		public String getSpaIOModule0State() {
			return spaIOModule0State;
		}
		public void setSpaIOModule0State(String spaIOModule0State) {
			spEnclosureMap.put("SPA_MODULE_0_STATE",spaIOModule0State);
			this.spaIOModule0State = spaIOModule0State;
		}
		public String getSpaIOModule1State() {
			return spaIOModule1State;
		}
		public void setSpaIOModule1State(String spaIOModule1State) {
			spEnclosureMap.put("SPA_MODULE_1_STATE",spaIOModule1State);
			this.spaIOModule1State = spaIOModule1State;
		}
		public String getSpaIOModule2State() {
			return spaIOModule2State;
		}
		public void setSpaIOModule2State(String spaIOModule2State) {
			spEnclosureMap.put("SPA_MODULE_2_STATE",spaIOModule2State);
			this.spaIOModule2State = spaIOModule2State;
		}
		public String getSpaIOModule3State() {
			return spaIOModule3State;
		}
		public void setSpaIOModule3State(String spaIOModule3State) {
			spEnclosureMap.put("SPA_MODULE_3_STATE",spaIOModule3State);
			this.spaIOModule3State = spaIOModule3State;
		}
		public String getSpaIOModule4State() {
			return spaIOModule4State;
		}
		public void setSpaIOModule4State(String spaIOModule4State) {
			spEnclosureMap.put("SPA_MODULE_4_STATE",spaIOModule4State);
			this.spaIOModule4State = spaIOModule4State;
		}
		public String getSpbIOModule0State() {
			return spbIOModule0State;
		}
		public void setSpbIOModule0State(String spbIOModule0State) {
			spEnclosureMap.put("SPB_MODULE_0_STATE",spbIOModule0State);
			this.spbIOModule0State = spbIOModule0State;
		}
		public String getSpbIOModule1State() {
			return spbIOModule1State;
		}
		public void setSpbIOModule1State(String spbIOModule1State) {
			spEnclosureMap.put("SPB_MODULE_1_STATE",spbIOModule1State);
			this.spbIOModule1State = spbIOModule1State;
		}
		public String getSpbIOModule2State() {
			return spbIOModule2State;
		}
		public void setSpbIOModule2State(String spbIOModule2State) {
			spEnclosureMap.put("SPB_MODULE_2_STATE",spbIOModule2State);
			this.spbIOModule2State = spbIOModule2State;
		}
		public String getSpbIOModule3State() {
			return spbIOModule3State;
		}
		public void setSpbIOModule3State(String spbIOModule3State) {
			spEnclosureMap.put("SPB_MODULE_3_STATE",spbIOModule3State);
			this.spbIOModule3State = spbIOModule3State;
		}
		public String getSpbIOModule4State() {
			return spbIOModule4State;
		}
		public void setSpbIOModule4State(String spbIOModule4State) {
			spEnclosureMap.put("SPB_MODULE_4_STATE",spbIOModule4State);
			this.spbIOModule4State = spbIOModule4State;
		}

		public String toString() {
			return "Device Id :" + deviceId
					+ "\n EnClosure Id :\n"+"Enclosure Name :"+enclosureName +"\n"
					+ "Enclosure dervive type :" + enclosureDriveType + "\n" + "Current Speed :"
					+ currentSpeed + "\n" + "Maximum Speed :" + maximumSpeed + "\n" + "SP A State :"
					+ spaState + "\n" + "SP B State :" + spbState + "\n" + "Power 1 :" + powerA0State + "\n"
					+ "Power 2 :" + powerA1State + "\n" + "Power 3 :" + powerB0State + "\n" + "Power 4 :"
					+ powerB1State + "\n" + "SPSA Cabling State :" + spsACablingState + "\n"
					+ "SPS Cabling State B:" + spsBCablingState + "\n" + "cpuModuleAState :"
					+ cpuModuleAState + "\n" + "CPU Module B State :" + cpuModuleBState + "\n"
					+ "Dimm Module A :" + dimmModuleAState + "\n" + " Dimm Module B:" + dimmModuleBState
					+ "\n" + "SPSA Management Moduke:" + manageModuleAState + "\n"
					+ "SPSB Management Module:" + manageModuleBState + "\n" + "spaIOModule0State :"
					+ spaIOModule0State + "\n" + "spaIOModule1State:" + spaIOModule1State + "\n"
					+ "spaIOModule2State:" + spaIOModule2State + "\n" + "spaIOModule3State:"
					+ spaIOModule3State + "\n" + "spaIOModule4State:" + spaIOModule4State + "\n"
					+ "spbIOModule1State:" + spbIOModule1State + "\n" + "spbIOModule2State:"
					+ spbIOModule2State + "\n" + "spbIOModule3State:" + spbIOModule3State + "\n"
					+ "spbIOModule4State:" + spbIOModule4State;
		}
	}
	
	/**
	 * Only the power A/B and LCC A/B state setters copy their value into diskProperty, under keys
	 * such as "LCC_A_STATE"; serials, revisions and speeds are kept only in fields.
	 */
	public class ClariionDiskArrrayEnclosure {
		private String deviceId;
		private String driveName = "--";
		private String driveType = "--";
		private String currentSpeed = "--";
		private String maximumSpeed = "--";
		private String powerAState = "--";
		private String powerBState = "--";
		private String lccAState = "--";
		private String lccBState = "--";
		private String lccARevision = "--";
		private String lccBRevision = "--";
		private String lccASerial = "--";
		private String lccBSerial = "--";
		private String lccACurrentSpeed = "--";
		private String lccAMaximumSpeed = "--";
		private String lccBCurrentSpeed = "--";
		private String lccBMaximumSpeed = "--";
		private Map<String, String> diskProperty = new HashMap();
		
		public Map<String, String> getDiskProperty() {
			return diskProperty;
		}

		public void setDiskProperty(Map<String, String> diskProperty) {
			this.diskProperty = diskProperty;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getDriveName() {
			return driveName;
		}

		public void setDriveName(String driveName) {
			this.driveName = driveName;
		}

		public String getDriveType() {
			return driveType;
		}

		public void setDriveType(String driveType) {
			this.driveType = driveType;
		}

		public String getCurrentSpeed() {
			return currentSpeed;
		}

		public void setCurrentSpeed(String currentSpeed) {
			this.currentSpeed = currentSpeed;
		}

		public String getMaximumSpeed() {
			return maximumSpeed;
		}

		public void setMaximumSpeed(String maximumSpeed) {
			this.maximumSpeed = maximumSpeed;
		}

		public String getPowerAState() {
			return powerAState;
		}

		public void setPowerAState(String powerAState) {
			diskProperty.put("POWER_A_STATE",powerAState);
			this.powerAState = powerAState;
		}

		public String getPowerBState() {
			return powerBState;
		}

		public void setPowerBState(String powerBState) {
			diskProperty.put("POWER_B_STATE",powerBState);
			this.powerBState = powerBState;
		}

		public String getLccAState() {
			return lccAState;
		}

		public void setLccAState(String lccAState) {
			diskProperty.put("LCC_A_STATE",lccAState);
			this.lccAState = lccAState;
		}

		public String getLccBState() {
			return lccBState;
		}

		public void setLccBState(String lccBState) {
			diskProperty.put("LCC_B_STATE",lccBState);
			this.lccBState = lccBState;
		}

		public String getLccARevision() {
			return lccARevision;
		}

		public void setLccARevision(String lccARevision) {
			this.lccARevision = lccARevision;
		}

		public String getLccBRevision() {
			return lccBRevision;
		}

		public void setLccBRevision(String lccBRevision) {
			this.lccBRevision = lccBRevision;
		}

		public String getLccASerial() {
			return lccASerial;
		}

		public void setLccASerial(String lccASerial) {
			this.lccASerial = lccASerial;
		}

		public String getLccBSerial() {
			return lccBSerial;
		}

		public void setLccBSerial(String lccBSerial) {
			this.lccBSerial = lccBSerial;
		}

		public String getLccACurrentSpeed() {
			return lccACurrentSpeed;
		}

		public void setLccACurrentSpeed(String lccACurrentSpeed) {
			this.lccACurrentSpeed = lccACurrentSpeed;
		}

		public String getLccAMaximumSpeed() {
			return lccAMaximumSpeed;
		}

		public void setLccAMaximumSpeed(String lccAMaximumSpeed) {
			this.lccAMaximumSpeed = lccAMaximumSpeed;
		}

		public String getLccBCurrentSpeed() {
			return lccBCurrentSpeed;
		}

		public void setLccBCurrentSpeed(String lccBCurrentSpeed) {
			this.lccBCurrentSpeed = lccBCurrentSpeed;
		}

		public String getLccBMaximumSpeed() {
			return lccBMaximumSpeed;
		}

		public void setLccBMaximumSpeed(String lccBMaximumSpeed) {
			this.lccBMaximumSpeed = lccBMaximumSpeed;
		}

		public String toString() {
			return "Device id:" + deviceId + "\n" + " DriveType:" + driveType
					+ "\n" + "currentSpeed:" + currentSpeed + "\n"
					+ "MaximumSpeed:" + maximumSpeed + "\n" + "Power A State :"
					+ powerAState + "\n" + "Power B State :" + powerBState
					+ "\n" + "Lcc A State :" + lccAState + "\n" + "LccBState :"
					+ lccBState + "\n" + "Lcc A serial :" + lccASerial + "\n"
					+ "LCC B serial :" + lccBSerial + "\n" + "Lcc A Revision :"
					+ lccARevision + "\n" + "LccBRevision :" + lccBRevision
					+ "\n" + "LCCa Current Speed:" + lccACurrentSpeed + "\n"
					+ "LccB CurrentSpeed:" + lccBCurrentSpeed + "\n"
					+ "LccA Maximum Speed:" + lccAMaximumSpeed + "\n"
					+ "Lcc B Maximum Speed:" + lccBMaximumSpeed;
		}
	}
	
	
	
	/**
	 * The counter fields stay 0 unless statsInfoParseEnabled was set; numOfPorts is the count of
	 * ports kept by parseRaidControllerPortInfo.
	 */
	public class ClariionRaidControllerInfo {
		public String spName;
		public String displayName;
		public String location;
		public String state;
		public int numOfPorts;
		public long utilization;
		public long blocksRead;
		public long blocksWritten;
		public long totalReads;
		public long totalWrites;
		public long prctDirtyCachePages;
		public long writeCacheBlocksFlushed;
		public long highWaterFlushOn;
		public long lowWaterFlushOff;
		public long idleFlushOn;
		public long writeCacheFlushes;

		public String toString() {
			return  "Sp Name :"+spName +"\n Display Name :"+displayName+"\n" 
			+ "Location :"+location+"\n"+"State :"+state+"\n"
			+ "Number of ports :"+numOfPorts +"\n"
			+ "Utilizattoin :"+utilization+"\n"
			+"Block Read :"+blocksRead +"\n"
			+ "Blocks Written :"+blocksWritten+"\n"
			+ "Total Reads :"+totalReads +"\n"
			+ "Total Writes :"+totalWrites +"\n"
			+ "Prct Dirty Cache Pages :"+prctDirtyCachePages +"\n"
			+ "Write Cache Blocks Flushed :"+writeCacheBlocksFlushed  +"\n"
			+ "High water Flush on :"+highWaterFlushOn +"\n"
			+ " Low water flush on :"+lowWaterFlushOff +"\n"
			+ " Idle Flush On :"+idleFlushOn +"\n"
			+ " write cache flushes :"+writeCacheFlushes;
		}
	}

	/**
	 * speed is the raw "Speed Value" text with speedUnit fixed at "GB/s", and fcId is either the
	 * zero-padded hex switch source ID or the two-character ALPA.
	 */
	public class ClariionRaidControllerPortInfo {
		public String displayName;
		public int portIndex;
		public String state;
		public String speed;
		public String speedUnit;
		public String fcId;
		public String wwn;
		public String portType;
		public String sourceWwn;
		public String destWwn;

		public String toString() {
			return "Display name :"+displayName+"\n port Index :"+portIndex+"\n State :"+state +"\n" 
			+ "Speed :"+speed +"\n SpeedUnit :"+speedUnit+"\n"
			+ "fcid :"+fcId +"\nwwn :"+wwn+"\n"
			+ "Port Type :"+portType+"\n"+"Source wwn :"+sourceWwn +"\nDestwwn :"+destWwn;
		}
	}
	
	public class ClariionDiskInfo {
		public String diskIdentifier; // Bus 0 Enclosure 0 Disk0
		public String diskModel;
		public String diskState;
		public String diskCapacity;
		public String raidGroupId;
		public String driveType;
		public String vendor;
		public String prodRevision;
		public String serialNumber;
		public String freeCapacity;
		public String numLuns;
		public String numSectors;
		public String luns;
		public long utilization;
		public long kbytesRead;
		public long kbytesWritten;
		public long readRequests;
		public long writeRequests;
		public long serviceTime;
		public String hardReadErrors;
		public String hardWriteErrors;
		public String softReadErrors;
		public String softWriteErrors;
		public String diskKey;

		public String toString() {
			return "disk Identifier:"+diskIdentifier +"\n Disk Model :"+diskModel+"\n" 
					+ "Disk State :"+diskState+"\n"+"Disk Capacity :"+diskCapacity
					+ "\n Raid Group Id :" + raidGroupId + "\n" + " Drive Type :" + driveType
					+ "\n" + " Vendor :" + vendor + "\n" + " ProdRevision :"
					+ prodRevision + "\n" + " serial Number :" + serialNumber + "\n"
					+ "Free Capacity :" + freeCapacity + "\n" + " Num of Luns :"
					+ numLuns + "\n" + "Number Of sectors :" + numSectors + "\n"
					+ "Luns :" + luns + "\n" + "Utilization :" + utilization
					+ "\n" + " Kb read :" + kbytesRead + "\n" + " KB Written :"
					+ kbytesWritten + "\n" + "Read Request :" + readRequests + "\n"
					+ "Write Request :" + writeRequests + "\n" + " Service Time :"
					+ serviceTime + "\n" + "Hard Read Error :" + hardReadErrors + "\n"
					+ "HardWriteErrors :" + hardWriteErrors +"\n"
					+"SoftReadError :" + softReadErrors +"\n"
					+"SoftWriteErrors:" + softWriteErrors +"\n"
					+"DiskKey:" +diskKey ;
		}
	}
	
	/**
	 * The capacity fields hold text from convertCapacityInBlocksToGB, e.g. "1.0 GB", a small value
	 * in MB, or "N/A".
	 */
	public class ClariionRaidGroupInfo {
		public String raidGroupName;
		public String raidLevel;
		public String status;
		public String capacity;
		public String driveType;
		public String logicalCapacity;
		public String freeCapacity;
		public String maxNumLuns;
		public String maxNumDisks;
		public String lunExpansionEnabled;

		public String toString() {
			return "Raid Group Name :"+raidGroupName+"\nRaid level :"+raidLevel
			+"\n Status :"+status+"\nCapacity :"+capacity
			+"\nDrive Type :"+driveType +"\nLogical Capacity :"+logicalCapacity
			+"\nFree Capacity :"+freeCapacity +"\nMax Luns :"+maxNumLuns
			+"\nMax Disks :"+maxNumDisks +"\nLun Expansion Enabled :"+lunExpansionEnabled;
		}
	}
	
	/**
	 * parseRaidLunInfo fills the fields up to forcedFlushes and storageGroup. The rest keep "--"
	 * until parseAdditionalLunInfo overwrites them, with "-" for each key it does not find.
	 */
	public class ClariionRaidLunInfo
	{
		public String raidGroupName;
		public String lunNumber;
		public String lunName;
		public String raidType;
		public String wwn;
		public String capacity;
		public String state;
		public String ownerController;
		public String currentController;
		public String defaultOwner;
		public String driveType;
		public String isMetaLun;
		public String isPrivate;
		public String autoTrespass;
		public String autoAssign;
		public String rebuildPriority;
		public String verifyPriority;
		public String[] disks;
		public long utilization;
		public long blocksRead;
		public long blocksWritten;
		public long readRequests;
		public long readCacheHits;
		public long writeRequests;
		public long writeCacheHits;
		public long forcedFlushes;
		public String poolLun = "--";
		public String userCapacity = "--";
		public String consumedCapacity = "--";
		public String extremePerformance = "--";//Yes No
		public String performance = "--";//Yes No
		public String storageGroup = "--";
		public String storagePool = "--";
		public String allocationOwner = "--";
		public String currentState = "--"; //Ready Bound
		public String capacityPerformance ="--";//Yes No
		public String isFaulted = "--";//True False
		public String toString() {
			return "RaidGroupName :"+raidGroupName 
				+"\n Lun Number :"+lunNumber+"\nLun Name :"+lunName 
				+"\n Raid Type:"+raidType +"\n wwn :"+wwn
				+"\n Capacity :"+capacity+"\n State :"+state
				+"\n Owner Controller :"+ownerController+"\n Current Controller :"
				+currentController+"\nDefault Owner :"+defaultOwner 
				+"\n Drive Type :"+driveType +"\n Meta Lun :"+isMetaLun
				+"\nPrivate Lun :"+isPrivate +"\n AutoTressPass :"+autoTrespass
				+"\nAuto Assign :"+autoAssign +"\n rebuid Priority :"+rebuildPriority
				+"\n Verify Priority :"+verifyPriority+"\n Disk:"+Arrays.toString(disks)
				+"\n Utilization :"+utilization +"\n  Blocks Read :"+blocksRead
				+"\nBlock Written :"+blocksWritten +"\nRead Request :"+readRequests
				+"\nRead Cache Hits :"+readCacheHits +"\nWrite requests:"+writeRequests
				+"\nWrite Cache hits :" +writeCacheHits+"\nForced Flushes:" +forcedFlushes
				+"\npoolLun" +poolLun +"\nUserCapacity:"+userCapacity +"\nconsumedCapacity :"+consumedCapacity
				+"\nextremePerformance :"+extremePerformance +"\nperformance :"+performance+"\nStorage Group :"+storageGroup
				+"\nStorage Pool :"+storagePool+"\nallocation Owner:"+allocationOwner
				+"\n Current State:"+currentState +"\n capacityPerformance:"+capacityPerformance
				+"\n is Faulted :"+isFaulted;
		}
	}
	
	/**
	 * One entry per HBA-to-SP-port row; the host and HBA fields repeat for every port the same HBA
	 * reaches.
	 */
	public class ClariionHostPortMap
	{
		public String raidPortDisplayName;
		public String hostServerName;
		public String hostServerIp;
		public String hbaPortWwn;
		public String hbaModel;
		public String hbaVendor;
		public String hbaDeviceDriver;
		public String storageGroupName;
		
		public String toString(){
			return "Raid Port Display Name :" +raidPortDisplayName +
			"\n Host Server Name :"+hostServerName +
			"\n Host Server Ip :"+hostServerIp +
			"\n HBaPortwwn :"+hbaPortWwn +
			"\nHba Model :"+hbaModel +
			"\nHBA Vendor :"+hbaVendor+
			"\nHBA Device Driver :"+hbaDeviceDriver+
			"\nStorage Group Name :"+storageGroupName;
		}
	}
	
	/**
	 * hluAlu and hbaPortLink stay null when the group had no rows in that table. Each entry is one
	 * "@"-joined table row such as "0@5", and toString prints nothing for a null list.
	 */
	public class ClariionStorageGroup{
		private String storageGroupName ="--";
		private String storageGroupUID = "--";
		private String shareable = "--";
		private long deviceId = 0;
		private List<String> hluAlu ;
		private List<String> hbaPortLink ;
		public String getStorageGroupName() {
			return storageGroupName;
		}
		public void setStorageGroupName(String storageGroupName) {
			this.storageGroupName = storageGroupName;
		}
		public String getStorageGroupUID() {
			return storageGroupUID;
		}
		public void setStorageGroupUID(String storageGroupUID) {
			this.storageGroupUID = storageGroupUID;
		}
		public String getShareable() {
			return shareable;
		}
		public void setShareable(String shareable) {
			this.shareable = shareable;
		}
		public List<String> getHluAlu() {
			return hluAlu;
		}
		public void setHluAlu(List<String> hluAlu) {
			this.hluAlu = hluAlu;
		}
		public List<String> getHbaPortLink() {
			return hbaPortLink;
		}
		public void setHbaPortLink(List<String> hbaPortLink) {
			this.hbaPortLink = hbaPortLink;
		}
		public long getDeviceId() {
			return deviceId;
		}
		public void setDeviceId(long deviceId) {
			this.deviceId = deviceId;
		}
		@Override
		public String toString(){
			String hbaPortStr = "";
			if((getHbaPortLink() != null) && (getHbaPortLink().size()>0)){
				for(String hbaPort :getHbaPortLink()){
					hbaPortStr = hbaPortStr + "\n"+hbaPort;
				}
			}
			String hlaPortStr ="";
			if((getHluAlu() != null) && (getHluAlu().size()>0)){
				for(String hlaPort :getHluAlu()){
					hlaPortStr = hlaPortStr + "\n"+hlaPort;
				}
			}
			
			return "Device Id :" +deviceId+
					"\n Storage Group Name :"+storageGroupName+
					"\n Storage Group UID :" +storageGroupUID+
					"\n Sharable :"+shareable+
					"\n Hba Port List :"+hbaPortStr+
					"\n HlaPort List :"+hlaPortStr;
		}
	}
	/**
	 * parseStoragePoolInfo replaces the "--" defaults with "" for any key it does not find.
	 * numOfLuns and numOfDisks are derived from the luns text and from the lines under "Disks:".
	 */
	public class ClariionStoragePool{
		public String storagePoolId;
		public int deviceId;
		public String raidType;
		public String storagePoolName;
		public int numOfLuns = 0;
		public String luns = "--"; //Luns details
		public int numOfDisks = 0;
		public String disks = "--";
		public String userCapacity = "--";
		public String consumedCapacity = "--";
		public String availableCapacity = "--";
		public String totalSubscribedCapacity = "--";
		public String percentSubscribed ="--";
		public String status = "--";
		public String rawCapacity = "--";
		public String diskType = "--";
		public String percentFull = "--";
		
		
		@Override
		public String toString(){
			return "Storage Pool Id :" +storagePoolId+
					"\nDevice Id :"+deviceId +
					"\nStorage Pool Name :"+storagePoolName+
					"\nNumber of LUNS :"+numOfLuns+
					"\nLuns:"+luns+
					"\nNumber Of Disks:"+numOfDisks+
					"\nDisks:"+disks+
					"\nUser Capacity :"+userCapacity+
					"\nConsumed Capacity :"+consumedCapacity+
					"\nAvaialable Capacity :"+availableCapacity+
					"\ntotalSubscribed Capacity :"+totalSubscribedCapacity+
					"\npercentSubsribed:"+percentSubscribed+
					"\nStatus:"+status+
					"\nRawCapacity :"+rawCapacity +
					"\n raid Type :"+raidType +
					"\n Disk Type :"+diskType +
					"\n Percent Full :"+percentFull; 
					
		}
	}

	//Provide the free space capacity.
	
	// Free capacity for VNXBlock = From Empty Disks + From empty Pool + From Raig Group 
	public double getFreeCapacityForVNXBlock(){
		// Adds the three GB totals and converts to TB, e.g. 100 + 924 + 0 GB gives 1024 GB, which
		// is 1.0. A total stays 0 when its parser never ran.
		double freeCapacity = totalFreeDiskSpace + totalFreePoolCapacity + totalFreeRaidGroupCapacity; 
		logger.trace("[NavicliInfo] getFreeCapacityForVNXBlock:: total Free Space :"+freeCapacity);
		logger.trace("[NavicliInfo] getFreeCapacityForVNXBlock:: totalFreeDiskSpace  :"+totalFreeDiskSpace);
		logger.trace("[NavicliInfo] getFreeCapacityForVNXBlock:: totalFreePoolCapacity :"+totalFreePoolCapacity);
		logger.trace("[NavicliInfo] getFreeCapacityForVNXBlock:: totalFreeRaidGroupCapacity :"+totalFreeRaidGroupCapacity);
		return convertCapacityInGBToTB(freeCapacity);
	}
	
	// Used Capacity for VNXBlock = From Pool allocation + Lun Allocation
	public double getUsedCapacityForVNXBlock(){
		double freeCapacity = totalFreeDiskSpace + totalFreePoolCapacity + totalFreeRaidGroupCapacity; 
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock:: total Free Space : "+freeCapacity);
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock:: totalFreeDiskSpace  : "+totalFreeDiskSpace);
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock:: totalFreePoolCapacity : "+totalFreePoolCapacity);
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock::totalFreeRaidGroupCapacity : "+totalFreeRaidGroupCapacity);
		
		// Used space counts LUN consumed GB from parseAdditionalLunInfo plus pool consumed GB from
		// parseStoragePoolInfo, e.g. 1536 + 512 gives 2.0 TB.
		double usedCapacity = totalUsedLunCapacity + totalUsedPoolCapacity ; 
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock:: total Used Space : "+usedCapacity);
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock:: totalUsedLunCapacity  : "+totalUsedLunCapacity);
		logger.trace("[NavicliInfo] getUsedCapacityForVNXBlock:: totalUsedPoolCapacity : "+totalUsedPoolCapacity);
		return convertCapacityInGBToTB(usedCapacity);
	}
	
	/**
	 * True when the character three places after the tag is a digit, e.g. "DPE3 ENCLOSURE" with
	 * "DPE" gives true and "SPE ENCLOSURE" gives false. The offset 3 is the length of the SPE and
	 * DPE tags. Callers pass upper-cased text, because indexOf here is case-sensitive. Any
	 * exception is logged and gives false.
	 */
	private boolean isStringFound(String currentHolder, String strMatchString){
		boolean bRet = false;
		try{
			if((currentHolder.toUpperCase().contains(strMatchString) && (currentHolder.indexOf(strMatchString) +3) < currentHolder.length())){
				bRet = Character.isDigit(currentHolder.charAt(currentHolder.indexOf(strMatchString)+3));
			}
		}
		catch(Exception ex)
		{
			logger.error(ex);
		}
		
		return bRet;
	}
}
