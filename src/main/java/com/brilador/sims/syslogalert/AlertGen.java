/*
 * Drains UDPServer.AlertMessageQueue on its own thread and turns each JSON log message of type
 * syslog, eventlog, snmptraps or customlog into alert rows in the database. Each message is parsed
 * leniently and copied field by field into a template for its type. It is then handled once per
 * UniID it carries: the rule is loaded into PopulateSyslogEnabledIPs.UniAlertMap on first use,
 * CheckSuppressAndTolerance applies a tolerance counter and a suppression window kept in
 * unialertlisttemp, and an alert goes to AlertList or ac_Alertlist depending on the site's ac_keys
 * value. The alert text comes from filling the rule's placeholder pattern, and the same values are
 * staged in tabularDataMap, which the Form*Message methods fill and each insert consumes and
 * clears. Each stage catches and logs its own exceptions, so a failing message is dropped without
 * stopping the queue.
 */
package com.brilador.sims.syslogalert;

import com.brilador.sims.elasticsearch.ESUtil;
import com.brilador.sims.main.LogAnalyzerMain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * run() returns as soon as it finds the queue empty, and a Thread cannot be restarted, so messages
 * queued later need a newly started AlertGen.
 */
public class AlertGen extends Thread {

    /**
     * Values of the JSON "type" field; the switch statements compare them exactly, which selects
     * the template, the fill method and the message former.
     */
    private final String SYSLOG_TYPE = "syslog";
    private final String EVENTLOG_TYPE = "eventlog";
    private final String SNMPTRAPS_TYPE = "snmptraps";
    private final String CUSTOMLOG_TYPE = "customlog";
    /**
     * JSON keys read from every message kind: the UniID value, which may be a single value or an
     * array, and the timestamp that ESUtil.GetTimeStamp converts.
     */
    private final String UNIID = "@UniID";
    private final String TIME_GEN = "@timestamp";
    private final String SYSTEM_ID = "SystemID";
    /**
     * Messages handled between pauses in run(); after each 5000 the thread sleeps 500 ms.
     */
    private final int PROCESSRATE = 5000;
    /**
     * Column values of the alert being built, keyed by placeholder name without the dollar sign.
     * The Form*Message methods clear and fill it, the insert calls pass it to
     * insertAlertListAc_Alertlist and then clear it. Being instance state, it must be filled by
     * FormAlertMessage for an alert before that alert is inserted. LinkedHashMap keeps the order
     * in which each Form method adds the fields.
     */
    private Map<String, String> tabularDataMap = new LinkedHashMap<>();
    
    /**
     * 1. Reads the first message from AlertMessageQueue.
     * 2. Calls GenerateAlarmMessage for each message in the queue.
     * 3. After PROCESSRATE number of messages are proccessed thread is put on sleep to free up recources.
     */
    @Override
    public void run() {
        try {
        	// Counts messages since the last pause and goes back to 0 after each sleep.
        	int QProcessCount = 0;
        	// The loop ends, and with it the thread, the first time the queue is seen empty.
        	while(UDPServer.AlertMessageQueue.size()>0){
        		// Taking index 0 each time processes messages oldest first.
        		String AlertMessage = UDPServer.AlertMessageQueue.remove(0);

        		QProcessCount += 1;
            	// GenerateAlarmMessage catches its own exceptions, so a bad message does not stop
            	// the loop; only failures here, such as an interrupted sleep, reach the catch
            	// below.
            	GenerateAlarmMessage(AlertMessage);          	
            	
            	// Example: after the 5000th message the thread sleeps 500 ms, the counter returns
            	// to 0, and processing resumes with message 5001.
            	if(QProcessCount == PROCESSRATE){
            		Thread.sleep(500);
            		QProcessCount = 0;
            	}        		
        		
        	}
			}catch (Exception e) {
				// Any exception that escapes the loop ends this run; entries still in the queue
				// stay there.
				LogAnalyzerMain.logger.error("AlertGen :: Exception caught. Message :  " + e);
				LogAnalyzerMain.PrintStacktrace(e);
			}
    }

    /** Parse the raw message value to JSON
     * @param strJSONString
     * @return
     */
    private Object parseJson(String strJSONString) {

        // Stays null when both parse attempts fail; the caller then fails on the null map and
        // drops the message.
        Object objJson = null;
        // Keeps the untouched input, because strJSONString is cut down in the first attempt and
        // must be restored for the fallback and for logging.
        String JSONObjectString = strJSONString;
        boolean isValidJson = true;
        JSONParser parser = new JSONParser();
        // Hotfix for improper json string

        try {
            // Just taking one level deep json object and parsing it
            strJSONString = strJSONString.substring(0, strJSONString.indexOf("}") + 1);
            // Only ParseException is caught here; other runtime exceptions, such as one from a
            // null input, leave the method and reach the caller's catch.
            objJson = parser.parse(strJSONString);
            
        } catch (ParseException e) {
            isValidJson = false;
            // Restores the full input so the fallback scans the original text, not the truncated
            // prefix.
            strJSONString = JSONObjectString;
        }

        try {
            // Parse likely malformed json strings as well.
            if (!isValidJson) {
                // Matches a "message" key in any letter case, so "Message" too, with one optional
                // non-backslash character before the opening quote. It takes the shortest quoted
                // value whose last character before the closing quote is not a backslash, so an
                // escaped quote inside the text does not end the match.
                Pattern ps = Pattern.compile("\"message\":[^\\\\]?\"(.*?[^\\\\])\"", Pattern.CASE_INSENSITIVE);

                Matcher matcher = ps.matcher(strJSONString);
                // Messy JSON String Parsing support
                if (matcher.find()) {
                    // Cuts at the first brace after the matched value, so braces inside the
                    // message are passed over. Example: {"message":"a}b","type":"syslog"} matches
                    // up to the quote after a}b and keeps everything through the final brace.
                    int endIndexOfJson = strJSONString.indexOf("}", matcher.end());
                    strJSONString = strJSONString.substring(0, endIndexOfJson + 1);
                }
                // Without a regex match the whole original string is parsed.
                objJson = parser.parse(strJSONString);
            }
        } catch (Exception e) {
            // Weird exception happened.
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in parseJson. Message : " + e);
            // Logs the raw input for diagnosis; the method then returns null.
            LogAnalyzerMain.logger.info(JSONObjectString);
        }

        return objJson;
    }

    /**
     * Generates the Alarm messages and inserts it into the Alertlist/ac_alertlist.
     * 1. Fills the corresponding SysLogTemplate, EventlogTemplate, TrapsTemplate, CustomLogTemplate based on the type of the message.
     * 2. Gets the UniIDs from the same.
     * 3. Builds the AlarmMessage for each UniID.
     * 4. Checks for suppress and tolerance for each UniID.
     * 5. Forms alarm message and inserts into Alertlist or ac_alertlist based on the alarm correlation feature of the site.
     * @param strJSONString
     */
    private void GenerateAlarmMessage(String strJSONString) {
        try {
        	
        	// Holds whichever template was filled, passed on untyped to CheckSuppressAndTolerance
        	// and FormAlertMessage, which cast it back by LogMonType.
        	Object LogMonTemplte = null;
        	ArrayList<String> alUNIID = null;
        	// Element 0 is parsed as the system ID for every UniID: from the SyslogMap entry for
        	// syslog, from the message for event logs and traps, and "0" for custom logs.
        	String[] arHost = null;
        	String LogMonType;
        	String LogMonID;
        	boolean bIsAppLog;
            Object objJSON = parseJson(strJSONString);
            // A JSON value that is not an object fails this cast, and a null from parseJson or a
            // missing "type" key fails on the next line; all three land in the outer catch and the
            // message is dropped.
            Map<String, Object> mMap = (Map<String, Object>) objJSON;
            LogMonType = mMap.get("type").toString();
            // Defaults kept for every type except customlog, which takes LogMonID from the
            // template and sets bIsAppLog so tolerance and suppression key on that ID instead of a
            // system ID.
            LogMonID = "0";
            bIsAppLog = false;
            
            EventlogTemplate EventlogTemplte = null;
            
            // A type matching no case leaves alUNIID null, so the loop below throws and the
            // message produces no alert.
            switch (LogMonType) {
                case SYSLOG_TYPE:
                	SyslogTemplate SysLogTemplte = FillSyslogTemplate(mMap);
                	alUNIID = SysLogTemplte.getUNIIDs();
                	// The host must be a key of SyslogMap. Its value is split on the literal
                	// "||||": element 0 is parsed as the system ID and element 1 later fills
                	// $HostName in FormSyslogMessage. An unknown host throws here and drops the
                	// message.
                	arHost = PopulateSyslogEnabledIPs.SyslogMap.get(SysLogTemplte.getHost()).split("\\|\\|\\|\\|");
                    LogMonTemplte = SysLogTemplte;
                    break;
                case EVENTLOG_TYPE:
                	EventlogTemplte = FillEventlogTemplate(mMap);
                	alUNIID = EventlogTemplte.getUNIIDs();
                	// Only element 0 is filled; element 1 stays null and is not read for this
                	// type.
                	arHost = new String [2];
                	arHost[0] = EventlogTemplte.getSystemID();
                    LogMonTemplte = EventlogTemplte;
                    break;
                case SNMPTRAPS_TYPE:
                	 TrapsTemplate TrapsTemplte = FillTrapsTemplate(mMap);
                	 alUNIID = TrapsTemplte.getUNIIDs();
                	 // The trap's SystemID is "0" unless the message supplies one, because
                	 // FillTrapsTemplate sets that default before reading fields.
                	 arHost = new String [2];
                	 arHost[0] = TrapsTemplte.getSystemID();
                     LogMonTemplte = TrapsTemplte;
                    break;
                case CUSTOMLOG_TYPE:
               	 CustomLogTemplate CstmLogTemplte = FillCustomLogTemplate(mMap);
               	alUNIID = CstmLogTemplte.getUNIIDs();
            	arHost = new String [2];
            	// Custom logs have no system ID; this 0 becomes the alert's SystemID while
            	// LogMonID identifies the source.
            	arHost[0] = "0";
               	LogMonID = CstmLogTemplte.getLogMonID();
                LogMonTemplte = CstmLogTemplte;
                bIsAppLog = true;
                break;
            }
            
            // Only event logs are checked for discard by timestamp, and the check runs before any
            // UniID is handled, so a discarded message touches neither unialertlisttemp nor the
            // alert tables.
            if(LogMonType.equalsIgnoreCase(EVENTLOG_TYPE) && EventlogTemplte != null)
            {
            	if (ESUtil.IsDataToDiscard(EventlogTemplte.getTimeStamp()))
            		return;
            }

            // Each UniID is handled on its own: its own rule, its own tolerance and suppression
            // state, and possibly its own alert row.
            for(String strUNIID : alUNIID)
            {	
            	int nSystemID = 0;
            	// Rules are cached in UniAlertMap by the ID's text and loaded on first use; an ID
            	// still absent after loading is skipped. A non-numeric ID throws in parseInt and
            	// abandons the remaining IDs of this message.
            	if(!PopulateSyslogEnabledIPs.UniAlertMap.containsKey(strUNIID))
            	{
        			//Populate the UniAlert Details in the Map if not already present.
        			int UniNumber = Integer.parseInt(strUNIID);
        			PopulateSyslogEnabledIPs.FillUniAlertDetails(UniNumber);
        			if(!PopulateSyslogEnabledIPs.UniAlertMap.containsKey(strUNIID))
            			continue;
            	}
            	
            	// The number chosen here keys the tolerance and suppression state: the system ID
            	// for syslog, event log and traps, the LogMonID for custom logs. A non-numeric
            	// value throws and drops the rest of the message.
            	if(!bIsAppLog)
            		nSystemID = Integer.parseInt(arHost[0]);
            	else
            		nSystemID = Integer.parseInt(LogMonID);
            
            	//Check for Suppression and Tolerance
            	
            	if (CheckSuppressAndTolerance(Integer.parseInt(strUNIID), nSystemID, bIsAppLog, LogMonTemplte, LogMonType, LogMonID))
            	{
            		// Reached only when CheckSuppressAndTolerance returns true. When that method
            		// has already written an alert through ManualAlertInsertion it returns false,
            		// so this block adds no second row for that case.
            		AlertListTemplate ALTemplate = new AlertListTemplate();
                	UnificationTemplate Unitemplate =  PopulateSyslogEnabledIPs.UniAlertMap.get(strUNIID);
                	// FormAlertMessage also refills tabularDataMap with this alert's values, which
                	// the insert below relies on. arHost[0] is passed, so a custom log gets 0,
                	// which FormCustomLogMessage does not use.
                	String strAlertMessage = FormAlertMessage(LogMonTemplte, Unitemplate.getAlarmMsgPattern(), Unitemplate.getProfileName(), LogMonType,Integer.parseInt(arHost[0]));
                	
                	// Setting up all the values into AlerListTemplate
                	ALTemplate.setSystemID(arHost[0]);
                	ALTemplate.setAlarmMesg(strAlertMessage);
                	ALTemplate.setUni_Number(strUNIID);
                	ALTemplate.setUniTemp(Unitemplate);
                	ALTemplate.setLogMonID(LogMonID);
                	
                	// Defaults to AlertList with tableType 0; the ac_keys lookup switches to
                	// ac_Alertlist with tableType 1 when StatusKey is "1". The lookup runs again
                	// for every UniID that reaches this point.
                	String TableName = "AlertList"; //Table name to be used for Insertion
                	int tableType = 0;
                	
                	try{
                	String strSQL = "Select ak.StatusKey as OutputValue from ac_keys ak where siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
                    String AlarmCorEnabled = LogAnalyzerMain.mysqlCon.getValueFromQuery(strSQL);
                    // A null result, any other value or a failed query keeps AlertList, since the
                    // catch only logs.
                    if(AlarmCorEnabled != null && AlarmCorEnabled.equalsIgnoreCase("1")) //If alarm correlation is Enabled.
                    {
                    	TableName = "ac_Alertlist";
                    	tableType = 1;
                    }
                	}
                	catch(Exception e)
                	{
                		LogAnalyzerMain.logger.error("AlertGen :: Exception caught in check for Alarm correlation feature. Message : " + e);
                	}
                	// Inserts with the values FormAlertMessage staged, then clears them so the
                	// next alert starts from an empty map.
                	LogAnalyzerMain.mysqlCon.insertAlertListAc_Alertlist(TableName, tableType, ALTemplate,tabularDataMap);
                	tabularDataMap.clear();
            	}
            }
        } catch (Exception exGM) {
            // A failure anywhere above drops the rest of this message, including UniIDs not yet
            // handled.
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in GenerateAlarmMessage. Message : " + exGM);
            LogAnalyzerMain.PrintStacktrace(exGM);
        }
    }
    
    /**
     * Forms the alarm message for the corresponding type of the log message.
     * e.g., - if $HostName is present in the pattern then it is replaced with the host value.
     * @param LogMonTemplte
     * @param AlertMsgPattern
     * @param ProfileName
     * @param LogMonType
     * @return
     */
    private String FormAlertMessage(Object LogMonTemplte, String AlertMsgPattern, String ProfileName, String LogMonType, int nSystemID) {
    	// Stays empty for a type matching no case or when the chosen former throws; callers still
    	// store this empty text as the alarm message.
    	String AlertMsg = "";
    	String TempAlertMsg = "";
    	
    	try {
    		// Dispatches on the same type strings as GenerateAlarmMessage and casts the template
    		// back to match; nSystemID drives the asset lookups for the first three types only.
    		switch (LogMonType) {
            case SYSLOG_TYPE:
            	TempAlertMsg = FormSyslogMessage(AlertMsgPattern,(SyslogTemplate) LogMonTemplte,ProfileName, nSystemID);
            	break;
            case EVENTLOG_TYPE:
            	TempAlertMsg = FormEventlogMessage(AlertMsgPattern, (EventlogTemplate) LogMonTemplte, ProfileName, nSystemID);
            	break;
            case SNMPTRAPS_TYPE:
            	TempAlertMsg = FormTrapsMessage(AlertMsgPattern, (TrapsTemplate) LogMonTemplte, ProfileName, nSystemID);
            	break;
            case CUSTOMLOG_TYPE:
            	TempAlertMsg = FormCustomLogMessage(AlertMsgPattern, (CustomLogTemplate) LogMonTemplte, ProfileName);
            	break;
			}

    		AlertMsg += TempAlertMsg;
    		// Removes surrounding whitespace, for example from a pattern whose edge placeholders
    		// were replaced with empty values.
    		AlertMsg =AlertMsg.trim();
    		
    	}
    	catch (Exception e) {
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FormAlertMessage. Message : " + e);
            LogAnalyzerMain.PrintStacktrace(e);
        }
    	return AlertMsg;
    }
    
    /**
     * Gets the UNIIDs for the log messages.
     * @param UniArray
     * @return
     */
    private static ArrayList<String> GetUniIDs(Object UniArray)
    {
    	// Returned empty when the value is null or cannot be read; the message then carries no
    	// UniIDs and raises no alert.
    	ArrayList<String> UNIIDs = new ArrayList<String>();
    	try{
    		String strUniArray = UniArray.toString();
        	
        	// A value whose text has no "]" is taken as one ID. Example: 42 gives ["42"], while
        	// the array [3,7] is iterated below to give ["3","7"].
        	if(!strUniArray.contains("]")){
        		UNIIDs.add(strUniArray);
        		return UNIIDs;
        	}
        	
    		// A non-array value whose text contains "]" fails this cast, and the catch returns an
    		// empty list.
    		JSONArray jArray = (JSONArray)UniArray;   		
    		
        	Iterator<Object> iterator = jArray.iterator();
        	
        	while (iterator.hasNext()) {
        		// Each element is stored as its text, matching the string keys used for
        		// UniAlertMap.
        		UNIIDs.add(iterator.next().toString());
        	}        	
    	}
    	catch(Exception ex)
    	{
    		LogAnalyzerMain.logger.error("AlertGen :: Exception caught in GetUniIDs. Message : " + ex);
    	}
    	
    	return UNIIDs;
    }
    
    /**
     * Fills the values of the entrySet present in the syslog message into the SyslogTemplate.
     * @param mMap
     * @return
     */
    private SyslogTemplate FillSyslogTemplate(Map<String, Object> mMap)
    {    	
    	// Filled one JSON entry at a time; keys not named in the switch are ignored, and fields
    	// missing from the message stay at the template's defaults.
    	SyslogTemplate SysLogTemplte = null;
    	try{
    	    SysLogTemplte = new SyslogTemplate();
            for (Map.Entry<String, Object> entrySet : mMap.entrySet()) {
            	// The try around each entry lets one bad value, such as a null, be logged and
            	// skipped while the remaining fields are still filled.
            	try {
	                String SyslogField = entrySet.getKey();
	                switch (SyslogField) {
	                    case UNIID:
	                    	ArrayList<String> UNIIDs = GetUniIDs(entrySet.getValue());
	                    	SysLogTemplte.setUNIIDs(UNIIDs);
	                        break;
	                    case "severity_label":
	                    	SysLogTemplte.setSeverity(entrySet.getValue().toString());
	                    break;
	                    case "facility_label":
	                    	SysLogTemplte.setFacility(entrySet.getValue().toString());
	                    break;
	                    case "message":
	                    	// Single quotes are removed and the text is cut to its first 512
	                    	// characters. Example: a 600-character message keeps characters 0 to
	                    	// 511.
	                    	SysLogTemplte.setMessage(entrySet.getValue().toString().replace("'", ""));
	                        if(SysLogTemplte.getMessage().length() > 512)
	                            SysLogTemplte.setMessage(SysLogTemplte.getMessage().substring(0,512));
	                        break;
	                    case  TIME_GEN:
	                    	// The timestamp text is converted by ESUtil.GetTimeStamp before
	                    	// storage; it later fills $TimeGenerated.
	                    	SysLogTemplte.setTimeStamp(ESUtil.GetTimeStamp(entrySet.getValue().toString()));
	                        break;
	                    case "host":
	                    	// This host string is the key looked up in SyslogMap, both in
	                    	// GenerateAlarmMessage and in FormSyslogMessage.
	                    	SysLogTemplte.setHost(entrySet.getValue().toString());
	                    break;
	                    }
            		}
            	 catch (Exception e) {
                     LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillSyslogTemplate. Message : " + e);
         	        LogAnalyzerMain.PrintStacktrace(e);
            	}
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillSyslogTemplate. Message : " + ex);
        }
    	return SysLogTemplte;
    }
    
    /**
     * Fills the values of the entrySet present in the Eventlog message into the EventlogTemplate.
     * @param mMap
     * @return
     */
    private EventlogTemplate FillEventlogTemplate(Map<String, Object> mMap)
    {    	
    	EventlogTemplate EventlogTemplte = null;
        try {
        	EventlogTemplte = new EventlogTemplate();
             // Keys are case-sensitive and differ from the syslog ones, for example "Message"
             // instead of "message"; any other spelling is ignored.
             for (Map.Entry<String, Object> entrySet : mMap.entrySet()) {
             	try {
	                String EventlogField = entrySet.getKey();
	                switch (EventlogField) {
	                    case UNIID:
	                    	ArrayList<String> UNIIDs = GetUniIDs(entrySet.getValue());
	                    	EventlogTemplte.setUNIIDs(UNIIDs);
	                    break;
	                    case "SourceName":
	                    	EventlogTemplte.setSourceName(entrySet.getValue().toString());
	                        break;
	                    case "Logfile":
	                    	EventlogTemplte.setLogfile(entrySet.getValue().toString());
	                        break;
	                    case "Message":
	                    	// Same quote removal and 512-character limit as the syslog message.
	                    	String Message = entrySet.getValue().toString().replace("'", "");
	                    	EventlogTemplte.setMessage(Message);
	                        if (EventlogTemplte.getMessage().length() > 512)
	                        	EventlogTemplte.setMessage(EventlogTemplte.getMessage().substring(0, 512));
	                        break;
	                    case TIME_GEN:
	                    	EventlogTemplte.setTimeStamp(ESUtil.GetTimeStamp(entrySet.getValue().toString()));
	                        break;
	                    case "ComputerName":
	                    	// ComputerName supplies the value for the $HostName placeholder.
	                    	EventlogTemplte.setHostName(entrySet.getValue().toString());
	                    break;
	                    case "EventIdentifier":
	                    	EventlogTemplte.setEventIdentifier(entrySet.getValue().toString());
	                    break;
	                    case "User":
	                    	EventlogTemplte.setUser(entrySet.getValue().toString());
	                    break;
	                    case "SystemID":
	                    	// This SystemID becomes arHost[0] in GenerateAlarmMessage, where it is
	                    	// parsed as an integer.
	                    	EventlogTemplte.setSystemID(entrySet.getValue().toString());
	                    break;
	                    case "Type":
	                    	EventlogTemplte.setType(entrySet.getValue().toString());
	                    break;
	                    }
	                    
            		} catch (Exception e) {
                         LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillEventlogTemplate. Message : " + e);
             	        LogAnalyzerMain.PrintStacktrace(e);
                   }
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillEventlogTemplate. Message : " + ex);
        }
    	return EventlogTemplte;
        
    }
    
    /**
     * Fills the values of the entrySet present in the SNMP traps message into the TrapsTemplate.
     * @param mMap
     * @return
     */
    
    private TrapsTemplate FillTrapsTemplate(Map<String, Object> mMap)
    {    	
    	TrapsTemplate TrapsTemplte = null;
        try {
        	TrapsTemplte = new TrapsTemplate();
        	// Set before the loop so a trap without a SystemID key still yields a parseable system
        	// ID of 0; a SystemID entry overwrites it.
        	TrapsTemplte.setSystemID("0");
             for (Map.Entry<String, Object> entrySet : mMap.entrySet()) {
             	try {	
	                String TrapsField = entrySet.getKey();
	                switch (TrapsField) {
	                case UNIID:
                    	ArrayList<String> UNIIDs = GetUniIDs(entrySet.getValue());
                    	TrapsTemplte.setUNIIDs(UNIIDs);
                    break;
	                    case "EnterpriseID":
	                    	TrapsTemplte.setEnterpriseID(entrySet.getValue().toString());
	                        break;
	                    case "IPAddress":
	                    	TrapsTemplte.setIPAddress(entrySet.getValue().toString());
	                        break;
	                    case "GenericTrap":
	                    	TrapsTemplte.setGenericTrap(entrySet.getValue().toString());
	                        break;
	                    case TIME_GEN:
	                    	// Stored as TimestampGen, the value behind the $TimestampGen
	                    	// placeholder.
	                    	TrapsTemplte.setTimestampGen(ESUtil.GetTimeStamp(entrySet.getValue().toString()));
	                        break;
	                    case "SpecificTrap":
	                    	TrapsTemplte.setSpecificTrap(entrySet.getValue().toString());
	                        break;
	                    case "OIDValue":
	                    	TrapsTemplte.setOIDValue(entrySet.getValue().toString());
	                    break;
	                    case "PDUType":
	                    	TrapsTemplte.setPDUType(entrySet.getValue().toString());
	                    break;
	                    case "Description":
	                    	// The description gets the same quote removal and 512-character limit
	                    	// as syslog messages.
	                    	TrapsTemplte.setDescription(entrySet.getValue().toString().replace("'", ""));
	                        if (TrapsTemplte.getDescription().length() > 512)
	                        	TrapsTemplte.setDescription(TrapsTemplte.getDescription().substring(0, 512));
	                    break;
	                    case "SystemID":
	                    	TrapsTemplte.setSystemID(entrySet.getValue().toString());
	                    break;
	                }
	
                 } catch (Exception e) {
                LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillTrapsTemplate. Message : " + e);
    	        LogAnalyzerMain.PrintStacktrace(e);
                 }
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillTrapsTemplate. Message : " + ex);
        }
    	return TrapsTemplte;
    }
    
    /**
     * Fills the values of entrySet present in the Custom Log Message into the CustomLogTemplate.
     * @param mMap
     * @return
     */
    
    private CustomLogTemplate FillCustomLogTemplate(Map<String, Object> mMap)
    {    	
    	CustomLogTemplate CustomLogTemplte = null;
        try {
        	CustomLogTemplte = new CustomLogTemplate();
             // Some JSON keys fill differently named fields: Message goes to Description,
             // IPAddress to Server and Application to ApplicationName.
             for (Map.Entry<String, Object> entrySet : mMap.entrySet()) {
             	try {	
	                String CustomLogField = entrySet.getKey();
	                switch (CustomLogField) {
	                    case UNIID:
	                    	ArrayList<String> UNIIDs = GetUniIDs(entrySet.getValue());
	                    	CustomLogTemplte.setUNIIDs(UNIIDs);
	                    break;
	                    case TIME_GEN:
	                    	CustomLogTemplte.setTimeStamp(ESUtil.GetTimeStamp(entrySet.getValue().toString()));
	                        break;
	                    case "Message":
	                    	CustomLogTemplte.setDescription(entrySet.getValue().toString().replace("'", ""));
	                        if (CustomLogTemplte.getDescription().length() > 512)
	                        	CustomLogTemplte.setDescription(CustomLogTemplte.getDescription().substring(0, 512));
	                        break;
	                    case "SearchString":
	                    	CustomLogTemplte.setSearchString(entrySet.getValue().toString());
	                    break;
	                    case "IPAddress":
	                    	CustomLogTemplte.setServer(entrySet.getValue().toString());
	                    break;
	                    case "Application":
	                    	CustomLogTemplte.setApplicationName(entrySet.getValue().toString());
	                    break;
	                    case "Title":
	                    	CustomLogTemplte.setTitle(entrySet.getValue().toString());
	                    break;
	                    case "LogMonID":
	                    	// This LogMonID is parsed as an integer in GenerateAlarmMessage and
	                    	// becomes the key for tolerance and suppression.
	                    	CustomLogTemplte.setLogMonID(entrySet.getValue().toString());
	                    break;
	                }
	
                 } catch (Exception e) {
                LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillCustomLogTemplate. Message : " + e);
    	        LogAnalyzerMain.PrintStacktrace(e);
                 }
            }
        } catch (Exception ex) {
            LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FillCustomLogTemplate. Message : " + ex);
        }
    	return CustomLogTemplte;
    }
    
    
    /**
     * Forms the Alert Message for Syslog message.
     * @param AlertMsgPattern
     * @param SysLogTemplte
     * @param ProfileName
     * @return
     */
    private String FormSyslogMessage(String AlertMsgPattern, SyslogTemplate SysLogTemplte, String ProfileName, int nSystemID)
    {
    	String AlertMsg ="";
    	try
    	{
        	// Repeats the SyslogMap lookup from GenerateAlarmMessage to take element 1 of the
        	// "||||"-separated entry as the host name.
        	String[] arHost = PopulateSyslogEnabledIPs.SyslogMap.get(SysLogTemplte.getHost()).split("\\|\\|\\|\\|");
        	// Replacements are literal and run in sequence, so placeholder text inside a value
        	// substituted earlier, such as "$Facility" in the message, is also replaced by a later
        	// step.
        	AlertMsgPattern = AlertMsgPattern.replace("$HostName", arHost[1]);
    		AlertMsgPattern = AlertMsgPattern.replace("$Severity", SysLogTemplte.getSeverity());
    		AlertMsgPattern = AlertMsgPattern.replace("$Message", SysLogTemplte.getMessage());
    		AlertMsgPattern = AlertMsgPattern.replace("$Facility", SysLogTemplte.getFacility());
    		AlertMsgPattern = AlertMsgPattern.replace("$TimeGenerated", SysLogTemplte.getTimeStamp());
    		AlertMsgPattern = AlertMsgPattern.replace("$Name", ProfileName);
            // Asset number and owner are read from the database for each alert by system ID; their
            // placeholders, "$Asset Number" and "$Allocated To", contain a space.
            String asserNumber = LogAnalyzerMain.mysqlCon.Uni_GetAssetNumber(nSystemID);
            String allocatedTo = LogAnalyzerMain.mysqlCon.Uni_GetAssetOwner(nSystemID);
            AlertMsgPattern = AlertMsgPattern.replace("$Asset Number", asserNumber);
            AlertMsgPattern = AlertMsgPattern.replace("$Allocated To", allocatedTo);
    		// String.replace throws on a null replacement, so if any value above is null the catch
    		// leaves this method returning an empty message with tabularDataMap not refilled.
    		AlertMsg = AlertMsgPattern;
            // Cleared before filling so only this alert's values reach the insert; keys are the
            // placeholder names without the dollar sign.
            tabularDataMap.clear();
            tabularDataMap.put("HostName", arHost[1]);
            tabularDataMap.put("Severity", SysLogTemplte.getSeverity());
            tabularDataMap.put("Message", SysLogTemplte.getMessage());
            tabularDataMap.put("Facility", SysLogTemplte.getFacility());
            tabularDataMap.put("TimeGenerated", SysLogTemplte.getTimeStamp());
            tabularDataMap.put("Name", ProfileName);
            tabularDataMap.put("Asset Number", asserNumber);
            tabularDataMap.put("Allocated To", allocatedTo);
    	}catch(Exception ex)
    	{
    		LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FormSyslogMessage. Message : " + ex);
    	}
    	return AlertMsg;
    }
    
    /**
     * Forms the Alert Message for Eventlog message.
     * @param AlertMsgPattern
     * @param EventlogTemplte
     * @param ProfileName
     * @return
     */
    private String FormEventlogMessage(String AlertMsgPattern, EventlogTemplate EventlogTemplte, String ProfileName, int nSystemID)
    {
    	String AlertMsg ="";
    	try
    	{
        	// Same placeholder scheme as syslog, but $HostName comes from ComputerName, and $Type,
        	// $SourceName, $Logfile, $EventIdentifier and $User are added.
        	AlertMsgPattern = AlertMsgPattern.replace("$HostName", EventlogTemplte.getHostName());
        	AlertMsgPattern = AlertMsgPattern.replace("$Type", EventlogTemplte.getType());
        	AlertMsgPattern = AlertMsgPattern.replace("$Message", EventlogTemplte.getMessage());
        	AlertMsgPattern = AlertMsgPattern.replace("$SourceName", EventlogTemplte.getSourceName());
        	AlertMsgPattern = AlertMsgPattern.replace("$TimeGenerated", EventlogTemplte.getTimeStamp());
        	AlertMsgPattern = AlertMsgPattern.replace("$Logfile", EventlogTemplte.getLogfile());
        	AlertMsgPattern = AlertMsgPattern.replace("$EventIdentifier", EventlogTemplte.getEventIdentifier());
        	AlertMsgPattern = AlertMsgPattern.replace("$User", EventlogTemplte.getUser());
        	AlertMsgPattern = AlertMsgPattern.replace("$Name", ProfileName);
         
            String assetNumber = LogAnalyzerMain.mysqlCon.Uni_GetAssetNumber(nSystemID);
            String allocatedTo = LogAnalyzerMain.mysqlCon.Uni_GetAssetOwner(nSystemID);
            AlertMsgPattern = AlertMsgPattern.replace("$Asset Number", assetNumber);
            AlertMsgPattern = AlertMsgPattern.replace("$Allocated To", allocatedTo);
            AlertMsg = AlertMsgPattern;
            
            // The staged values mirror the substituted ones, so the insert receives each field
            // alongside the formed text.
            tabularDataMap.clear();
            tabularDataMap.put("HostName", EventlogTemplte.getHostName());
            tabularDataMap.put("Type", EventlogTemplte.getType());
            tabularDataMap.put("Message", EventlogTemplte.getMessage());
            tabularDataMap.put("SourceName", EventlogTemplte.getSourceName());
            tabularDataMap.put("TimeGenerated", EventlogTemplte.getTimeStamp());
            tabularDataMap.put("Logfile", EventlogTemplte.getLogfile());
            tabularDataMap.put("EventIdentifier", EventlogTemplte.getEventIdentifier());
            tabularDataMap.put("User", EventlogTemplte.getUser());
            tabularDataMap.put("Name", ProfileName);
            tabularDataMap.put("Asset Number", assetNumber);
            tabularDataMap.put("Allocated To", allocatedTo);
        	
    	}catch(Exception ex)
    	{
    		LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FormEventlogMessage. Message : " + ex);
    	}
    	return AlertMsg;
    }
    
    /**
     * Forms the Alert Message for SNMP Traps message.
     * @param AlertMsgPattern
     * @param TrapsTemplte
     * @param ProfileName
     * @return
     */
    private String FormTrapsMessage(String AlertMsgPattern, TrapsTemplate TrapsTemplte, String ProfileName, int nSystemID)
    {
    	String AlertMsg ="";
    	try
    	{
        	// Trap patterns use $TimestampGen instead of $TimeGenerated and add $EnterpriseID,
        	// $IPAddress, $GenericTrap, $SpecificTrap, $OIDValue and $PDUType.
        	AlertMsgPattern = AlertMsgPattern.replace("$HostName", TrapsTemplte.getHostName());
        	AlertMsgPattern = AlertMsgPattern.replace("$EnterpriseID", TrapsTemplte.getEnterpriseID());
        	AlertMsgPattern = AlertMsgPattern.replace("$IPAddress", TrapsTemplte.getIPAddress());
        	AlertMsgPattern = AlertMsgPattern.replace("$GenericTrap", TrapsTemplte.getGenericTrap());
        	AlertMsgPattern = AlertMsgPattern.replace("$SpecificTrap", TrapsTemplte.getSpecificTrap());
        	AlertMsgPattern = AlertMsgPattern.replace("$TimestampGen", TrapsTemplte.getTimestampGen());
        	AlertMsgPattern = AlertMsgPattern.replace("$Description", TrapsTemplte.getDescription());
        	AlertMsgPattern = AlertMsgPattern.replace("$OIDValue", TrapsTemplte.getOIDValue());
        	AlertMsgPattern = AlertMsgPattern.replace("$PDUType", TrapsTemplte.getPDUType());
        	AlertMsgPattern = AlertMsgPattern.replace("$Name", ProfileName);
        	
        	// nSystemID is the trap's SystemID, or 0 when the trap carried none.
        	String assetNumber = LogAnalyzerMain.mysqlCon.Uni_GetAssetNumber(nSystemID);
            String allocatedTo = LogAnalyzerMain.mysqlCon.Uni_GetAssetOwner(nSystemID);
            AlertMsgPattern = AlertMsgPattern.replace("$Asset Number", assetNumber);
            AlertMsgPattern = AlertMsgPattern.replace("$Allocated To", allocatedTo);
        	
        	AlertMsg = AlertMsgPattern;
        	tabularDataMap.clear();
        	tabularDataMap.put("HostName", TrapsTemplte.getHostName());
        	tabularDataMap.put("EnterpriseID", TrapsTemplte.getEnterpriseID());
        	tabularDataMap.put("IPAddress", TrapsTemplte.getIPAddress());
        	tabularDataMap.put("GenericTrap", TrapsTemplte.getGenericTrap());
        	tabularDataMap.put("SpecificTrap", TrapsTemplte.getSpecificTrap());
        	tabularDataMap.put("TimestampGen", TrapsTemplte.getTimestampGen());
        	tabularDataMap.put("Description", TrapsTemplte.getDescription());
        	tabularDataMap.put("OIDValue", TrapsTemplte.getOIDValue());
        	tabularDataMap.put("PDUType", TrapsTemplte.getPDUType());
        	tabularDataMap.put("Name", ProfileName);
        	tabularDataMap.put("Asset Number", assetNumber);
        	tabularDataMap.put("Allocated To", allocatedTo);
    	}catch(Exception ex)
    	{
    		LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FormEventlogMessage. Message : " + ex);
    	}
    	return AlertMsg;
    }
    
    /**
     * Forms the Alert Message for Custom Log message.
     * @param AlertMsgPattern
     * @param CstmLgTemplte
     * @param ProfileName
     * @return
     */
    private String FormCustomLogMessage(String AlertMsgPattern, CustomLogTemplate CstmLgTemplte, String ProfileName)
    {
    	String AlertMsg ="";
    	try
    	{
        	// Custom logs have no asset placeholders and take no system ID; only title, server,
        	// application, time, description, search string and profile name are substituted.
        	AlertMsgPattern = AlertMsgPattern.replace("$Title", CstmLgTemplte.getTitle());
        	AlertMsgPattern = AlertMsgPattern.replace("$Server", CstmLgTemplte.getServer());
        	AlertMsgPattern = AlertMsgPattern.replace("$ApplicationName", CstmLgTemplte.getApplicationName());
        	AlertMsgPattern = AlertMsgPattern.replace("$TimeGenerated", CstmLgTemplte.getTimeStamp());
        	AlertMsgPattern = AlertMsgPattern.replace("$Description", CstmLgTemplte.getDescription());
        	AlertMsgPattern = AlertMsgPattern.replace("$SearchString", CstmLgTemplte.getSearchString());
        	AlertMsgPattern = AlertMsgPattern.replace("$Name", ProfileName);
        	
        	AlertMsg = AlertMsgPattern;
        	tabularDataMap.clear();
        	tabularDataMap.put("Title", CstmLgTemplte.getTitle());
        	tabularDataMap.put("Server", CstmLgTemplte.getServer());
        	tabularDataMap.put("ApplicationName", CstmLgTemplte.getApplicationName());
        	tabularDataMap.put("TimeGenerated", CstmLgTemplte.getTimeStamp());
        	tabularDataMap.put("Description", CstmLgTemplte.getDescription());
        	tabularDataMap.put("SearchString", CstmLgTemplte.getSearchString());
        	tabularDataMap.put("Name", ProfileName);
        	
    	}catch(Exception ex)
    	{
    		LogAnalyzerMain.logger.error("AlertGen :: Exception caught in FormEventlogMessage. Message : " + ex);
    	}
    	return AlertMsg;
    }
    
    /**
     * Checks for suppression for the incoming alarms.
     * @param nUniNumber Record of uni_alertdetails which supports the threshold_number = 0
     * @param nSystemID ID of the system on which the log message is generated
     * @return Returns true if the alarm has to be generated by the caller, false otherwise.
     */
    boolean CheckSuppressAndTolerance(int nUniNumber, int nSystemID, boolean bIsAppLogID, Object LogMonTemplte, String LogMonType, String LogMonID) {
    	String strSQL = "",MaxTimePeriod = "", Table = "";
    	int nAlertID = 0;
    	boolean bTolCheckReq = false, bTolerated = false, bRet = false; 
    	ArrayList<String> columns = new ArrayList<String>();
    	ArrayList<String> Row = new ArrayList<String>();
    	try {
    		//Inserting the row into unialertlisttemp with Uni_Number and SystemID
			strSQL = "Insert into unialertlisttemp (SiteID, Uni_Number, SystemID) values ( "
					+ LogAnalyzerMain.mysqlCon.m_nSiteID + ", " + nUniNumber + ", " + nSystemID + ") ON DUPLICATE KEY UPDATE SiteID = SiteID;";
			// Makes sure a state row exists for this rule and system; ON DUPLICATE KEY UPDATE
			// SiteID = SiteID leaves an existing row and its counters unchanged.
			LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
			
			//Getting the values from Uni_AlertDetails.
			columns.clear();
			Row.clear();
			columns.add("ToleranceCount");
			columns.add("ToleranceInterval");
			strSQL = "Select uad.ToleranceCount, uad.ToleranceInterval from uni_alertdetails uad where uad.Uni_Number = "
					+ nUniNumber + ";";
			// No row means no tolerance rule: bTolerated stays false, the error below is logged
			// and the method returns false.
			LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, columns, Row);
			if (Row.size() > 0) {
				int nToleranceCount = 0, nToleranceInterval = 0;
				String Tolerate = "";
				nToleranceCount = Integer.parseInt(Row.get(0));
				nToleranceInterval = Integer.parseInt(Row.get(1));
				// A count of 0 sends every occurrence straight to the suppression check. A
				// positive count holds back that many occurrences per window. Example with count
				// 3: ToleratedVal goes 0 to 1, 2, 3 over three occurrences, and the fourth passes
				// and resets it to 0.
				if (nToleranceCount != 0) {
					bTolCheckReq = true;
				} else {
					bTolerated = true;
				}
				// check Tolerance
				if (bTolCheckReq) {
					columns.clear();
					Row.clear();
					columns.add("ToleratedVal");
					columns.add("LastTolerated");
					strSQL = "Select ualt.ToleratedVal, DATE_FORMAT(ualt.LastTolerated, '%Y-%m-%d %H:%i:%s') as LastTolerated from unialertlisttemp ualt where ualt.Uni_Number = "
							+ nUniNumber
							+ " and ualt.`SystemID` = "
							+ nSystemID
							+ ";";
					LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, columns,
							Row);
					// Relies on the state row inserted above; Row.get(0) is its current count.
					int nToleratedCount = Integer.parseInt(Row.get(0));
					
// Calculates the difference in current time of the LastTolereated time and nToleranceInterval minutes                
					
					if (nToleranceInterval > 0) {
						if (!Row.get(1).isEmpty()) {
							strSQL = "select ifnull(TIME_TO_SEC(TIMEDIFF(now(), DATE_ADD('"
									+ Row.get(1)
									+ "', INTERVAL "
									+ nToleranceInterval
									+ " MINUTE))), 0) as OutputValue";
										Tolerate = LogAnalyzerMain.mysqlCon
											.getValueFromQuery(strSQL);
						} else {
							// if LastTolerated is empty
							//then difference should be negative to update the value into
								//tolerated val of unialertlisttemp
							Tolerate = "-1"; 
						}

					}

					else {
						// An interval of 0 never expires the window, so counting continues until
						// the count is reached.
						Tolerate = "0";
					}
					// If difference is >0 then Tolerated Val Should be reset
			// else if ToleratedVal is still less than that of nToleratedCount, it should be incremented
			// else the alert should be tolerated
					if (Integer.parseInt(Tolerate) > 0) {
						// Window expired: this occurrence restarts the count at 1 with a new
						// LastTolerated and is itself held back.
						strSQL = "Update unialertlisttemp ualt set ualt.ToleratedVal = 1, ualt.LastTolerated = now() where ualt.Uni_Number = "
								+ nUniNumber
								+ " and ualt.`SystemID` = "
								+ nSystemID;
					} else if (nToleratedCount + 1 <= nToleranceCount
							&& Integer.parseInt(Tolerate) <= 0) {
						// Still under the count: ToleratedVal is incremented, and LastTolerated is
						// set only when the new value is 1, so the window is measured from the
						// first occurrence of the round.
						strSQL = "Update unialertlisttemp ualt set ualt.ToleratedVal = "
										+ (nToleratedCount + 1)
										+ " , ualt.LastTolerated = "
										+ ((nToleratedCount + 1 == 1) ? "now()" : "ualt.LastTolerated")
										+ " where ualt.Uni_Number = "
										+ nUniNumber
										+ " and ualt.`SystemID` = "
										+ nSystemID;
					} else {
						// Tolerated
						bTolerated = true;
						// Count reached: this occurrence goes on to the suppression check and the
						// counter returns to 0, so the next occurrence starts a new round.
						strSQL = "Update unialertlisttemp ualt set ualt.ToleratedVal = 0 where ualt.Uni_Number = "
								+ nUniNumber
								+ " and ualt.`SystemID` = "
								+ nSystemID;
					}

				// Exactly one of the three updates above is written for each occurrence.
				LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
				
				}
			} else {
				LogAnalyzerMain.logger
						.error("AlertGen :: No Tolerance Rule found in CheckSuppressAndTolerance for Unification Number :: "
										+ nUniNumber);
			}
		
			// Held-back occurrences end here with bRet false, so no alert is inserted for them.
			if (!bTolerated) {
				// do nothing

			} else {
				// do suppress check
				boolean bIsSuppressed = false;
				
				// 1. Get the timestamp of the latest perpetual entry of the same
				// system(max(timeperiod)
				// if none, goto 4.1
				
				columns.clear();
				Row.clear();
				columns.add("MaxTimePeriod");
				columns.add("AlertID");
				columns.add("AlertTable");
				// Chooses the same table as GenerateAlarmMessage from ac_keys; the ac_AlertList
				// query additionally skips rows whose AlarmStatus is -2 unless their SiteID is
				// null.
				String strSQLTable = "Select ak.StatusKey as OutputValue from ac_keys ak where siteID = " + LogAnalyzerMain.mysqlCon.m_nSiteID + ";";
                String strTableName = LogAnalyzerMain.mysqlCon.getValueFromQuery(strSQLTable);
                Table = "AlertList";
                if (strTableName != null && strTableName.equalsIgnoreCase("1")) //If alarm correlation is Enabled.
                {
                	Table = "ac_Alertlist";
                }
                if (Table.equalsIgnoreCase("AlertList")) {
                    // Looks for this rule's alerts for the same system, or application log ID for
                    // custom logs, and site; PollID 16 and ThresholdNumber 0 are fixed filters in
                    // both variants.
                    strSQL = "Select a.timeperiod as MaxTimePeriod, 'AlertList' as AlertTable, a.AlertID as AlertID from AlertList a where  a.PollID = 16 AND a.ThresholdNumber = 0 AND ";
                } else {
                	strSQL = "Select a.timeperiod as MaxTimePeriod, 'ac_AlertList' as AlertTable, a.AlertID as AlertID from ac_AlertList a where  a.PollID = 16 AND a.ThresholdNumber = 0 AND (a.AlarmStatus != -2 OR a.`SiteID` IS NULL) AND ";
                }
                if(!bIsAppLogID)
                	strSQL += " a.SystemID ";
                else
					strSQL += " a.applogid ";
                // ORDER BY 1 DESC sorts on the first selected column, timeperiod, so LIMIT 1 keeps
                // the latest alert.
                strSQL += " = " + nSystemID + " AND a.Uni_Number = "+ nUniNumber+ " and a.SiteID = "+ LogAnalyzerMain.mysqlCon.m_nSiteID + " ORDER BY 1 DESC LIMIT 1;";
                LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, columns, Row);

				// Without three values there is no earlier alert: ManualAlertInsertion writes one
				// and the method returns false so the caller does not insert again. If that
				// insertion fails, MaxTimePeriod stays empty and the method ends up returning
				// true, so the caller attempts the insert.
				if (Row.size() == 3) {
					// The indexes follow the columns list order (MaxTimePeriod, AlertID,
					// AlertTable), not the SELECT order; Table is replaced by the table literal
					// the query returned.
					MaxTimePeriod = Row.get(0);
					Table = Row.get(2);
					nAlertID = Integer.parseInt(Row.get(1));

				} else {
					// 4.1 insert entry into alertlist
					// Generate alert
					// exit
				if(ManualAlertInsertion(Table, nUniNumber, nSystemID, LogMonTemplte, LogMonType, LogMonID))
						return false;
				else
					LogAnalyzerMain.logger.error("AlertGen :: ManualAlertInsertion Failed . ");
				}
				// 2 check if suppress enabled ->goto 3
				if (MaxTimePeriod.length() > 0) {
					// Runs only with a known previous alert time; this rule lookup filters by
					// SiteID as well as Uni_Number.
					int nIsSuppress = 0, nSuppressInterval = 0;
					String Suppress = "";
					columns.clear();
					Row.clear();
					columns.add("Suppress");
					columns.add("SuppressInterval");
					strSQL = "Select uad.Suppress, uad.SuppressInterval from uni_alertdetails uad where uad.SiteID = "
							+ LogAnalyzerMain.mysqlCon.m_nSiteID
							+ " and uad.Uni_Number = " + nUniNumber;
					LogAnalyzerMain.mysqlCon.fetchSingleRow(strSQL, columns,
							Row);
					if (Row.size() > 0) {
						nIsSuppress = Integer.parseInt(Row.get(0));

						// A Suppress value of 0 turns on the time-window check below; any other
						// value lets the occurrence pass, and the caller inserts a fresh alert.
						if (nIsSuppress == 0) {

							// 3
							nSuppressInterval = Integer.parseInt(Row.get(1));
							// calculate the difference of max timeperiod and
							// SuppressInterval, if it is greater than 0
							// if greater goto 4.1 else goto 4.2
							if (nSuppressInterval > 0) {
								// Suppress is the number of seconds now lies past the latest alert
								// time plus SuppressInterval minutes. Example: latest alert 09:00,
								// interval 30, now 09:45 gives 900 and a new alert; at 09:20 it
								// gives -600 and the occurrence is only counted.
								strSQL = "select ifnull(TIME_TO_SEC(TIMEDIFF(now(), DATE_ADD('"
										+ MaxTimePeriod
										+ "', INTERVAL "
										+ nSuppressInterval
										+ " MINUTE))), 0) as OutputValue";
										Suppress = LogAnalyzerMain.mysqlCon
										.getValueFromQuery(strSQL);
							}

							else {
								// An interval of 0 never expires, so every later occurrence is
								// counted against the existing alert instead of raising a new one.
								Suppress = "0";
							}
							if (Integer.parseInt(Suppress) > 0) {
								// Window expired: the suppressed counter is reset and a new alert
								// is written through ManualAlertInsertion, after which the method
								// returns false. If that insertion fails, bRet also stays false
								// and no alert is inserted for this occurrence.
								strSQL = "Update unialertlisttemp ualt set ualt.SuppressedVal = 0 where ualt.SiteID = "
										+ LogAnalyzerMain.mysqlCon.m_nSiteID
										+ " and ualt.Uni_Number = "
										+ nUniNumber
										+ " and ualt.`SystemID` = "
										+ nSystemID;
								LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
								// 4.1 insert entry into alertlist
								// Generate alert
								// exit
								if(ManualAlertInsertion(Table, nUniNumber, nSystemID, LogMonTemplte, LogMonType, LogMonID))
									return false;
								else
								LogAnalyzerMain.logger.error("AlertGen :: ManualAlertInsertion Failed . ");
							}

							else {
								// 4.2 Increment unialertlisttemp.SuppressedVal by 1 and update
								// ac_AlertList/AlertList.SupressCount
								strSQL = "Update unialertlisttemp ualt set ualt.SuppressedVal = ualt.SuppressedVal + 1 where ualt.SiteID = "
										+ LogAnalyzerMain.mysqlCon.m_nSiteID
										+ " and  ualt.Uni_Number = "
										+ nUniNumber
										+ "  and ualt.`SystemID` = "
										+ nSystemID;

								// Within the window: the repeat is counted in unialertlisttemp and
								// in the SupressCount of the latest alert found above, and bRet
								// stays false.
								LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
								// For ac_AlertList the count is raised on the ac_alertlist row
								// with this AlertID and on the Alertlist rows whose AC_AlertID
								// refers to it; equalsIgnoreCase lets the query's "ac_AlertList"
								// literal match.
								if (Table.equalsIgnoreCase("AC_AlertList")) {
									strSQL = "Update ac_alertlist acal set acal.SupressCount = acal.SupressCount + 1 where acal.SiteID = "
											+ LogAnalyzerMain.mysqlCon.m_nSiteID
											+ " AND acal.Uni_Number = "
											+ nUniNumber
											+ " AND ";

									if (!bIsAppLogID)
										strSQL += " acal.SystemID ";
									else
										strSQL += " acal.applogid ";

									strSQL += " = " + nSystemID
											+ " AND acal.AlertID = " + nAlertID;

									LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
									strSQL = "Update Alertlist al set al.SupressCount = al.SupressCount + 1 where al.SiteID = "
											+ LogAnalyzerMain.mysqlCon.m_nSiteID
											+ " AND al.Uni_Number = "
											+ nUniNumber + "  AND ";
									if (!bIsAppLogID)
										strSQL += " al.SystemID ";
									else
										strSQL += " al.applogid ";

									strSQL += " = " + nSystemID
											+ " AND al.AC_AlertID = " + nAlertID;

									LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
								}
								// For AlertList only the row with this AlertID is updated.
								if (Table.equalsIgnoreCase("AlertList")) {
									strSQL = "Update Alertlist al set al.SupressCount = al.SupressCount + 1 where al.SiteID = "
											+ LogAnalyzerMain.mysqlCon.m_nSiteID
											+ " AND al.Uni_Number = "
											+ nUniNumber + "  AND ";
									if (!bIsAppLogID)
										strSQL += " al.SystemID ";
									else
										strSQL += " al.applogid ";

									strSQL += " = " + nSystemID
											+ " AND al.AlertID = " + nAlertID;

									LogAnalyzerMain.mysqlCon.executeSQL(strSQL);
								}
							}
						} else {
							bIsSuppressed = true;
						}
					} else {
						LogAnalyzerMain.logger
						.error("AlertGen :: No Suppression Rule found in CheckSuppressAndTolerance for Unification Number :: "
										+ nUniNumber);
					}

				} else {
					// Reached when no previous alert time is known, for example after
					// ManualAlertInsertion failed; the occurrence passes and the caller inserts
					// it.
					bIsSuppressed = true;
				}
				if(bIsSuppressed)
				{
					bRet = true;
				}

			}
		} catch (Exception e) {
			// Any exception, including a non-numeric database value reaching parseInt, returns
			// false, so no alert is raised for this occurrence.
			LogAnalyzerMain.logger.error("AlertGen :: Exception Caught in CheckSuppressAndTolerance . Message : " + e);
		}
    	return bRet;
    }
    
    /**
     * Inserts the entry into the given table (AlertList or ac_Alertlist).
     * @param Table
     * @param nUniNumber
     * @param nSystemID
     * @return
     */
    boolean ManualAlertInsertion(String Table, int nUniNumber, int nSystemID, Object LogMonTemplte, String LogMonType, String LogMonID)
    {
    	// Returns true after handing the alert to insertAlertListAc_Alertlist and false only when
    	// an exception is caught; CheckSuppressAndTolerance answers a true result by returning
    	// false so the caller adds no second row.
    	try{
				int tableType = 0;
    		// Case-insensitive, so both "ac_Alertlist" from the ac_keys check and "ac_AlertList"
    		// from the alert query select tableType 1.
    		if(Table.equalsIgnoreCase("ac_Alertlist"))
    		{
    			tableType = 1;
    		}
    		
    		AlertListTemplate ALTemplate = new AlertListTemplate();
        	// Looks up the rule by the ID's decimal text, the key GenerateAlarmMessage loaded
        	// before calling the check; a missing entry throws and the method returns false.
        	UnificationTemplate Unitemplate =  PopulateSyslogEnabledIPs.UniAlertMap.get(Integer.toString(nUniNumber));
        	// nSystemID is passed through, so for custom logs it is the LogMonID, which
        	// FormCustomLogMessage does not use. Forming also stages tabularDataMap for the insert
        	// below.
        	String strAlertMessage = FormAlertMessage(LogMonTemplte, Unitemplate.getAlarmMsgPattern(), Unitemplate.getProfileName(), LogMonType, nSystemID);
        	
        	// Setting up all the values into AlerListTemplate
        	// For custom logs nSystemID is the LogMon id, which goes to AppLogID; the SystemID stays 0.
        	ALTemplate.setSystemID(CUSTOMLOG_TYPE.equals(LogMonType) ? "0" : Integer.toString(nSystemID));
        	ALTemplate.setAlarmMesg(strAlertMessage);
        	ALTemplate.setUni_Number(Integer.toString(nUniNumber));
        	ALTemplate.setUniTemp(Unitemplate);
        	ALTemplate.setLogMonID(LogMonID);
        	
        	LogAnalyzerMain.mysqlCon.insertAlertListAc_Alertlist(Table, tableType, ALTemplate,tabularDataMap);
        	
        	// Clearing after the insert keeps this alert's values from reaching the next one.
        	tabularDataMap.clear();
        	
        	return true;
        	
	    	}catch(Exception e)
	    	{
	    		LogAnalyzerMain.logger.error("AlertGen :: Exception Caught in ManualAlertInsertion . Message : " + e);
	    		return false;
	    	}
        }
}
