/*
 * Polls application servers for a generic poller framework: JBoss and Tomcat resources over JMX,
 * and Apache through its server-status pages. poll picks the path by poller ID. The JMX path
 * connects with retries and records availability. It then turns each retrieval schema entry into a
 * macro value list through getAttributeValue, and builds each output parameter by putting those
 * values into a formula query or by looking the macro up directly. The Apache path reads the HTML
 * status page and then the machine-readable page through formatURL, connectURL and readURL,
 * storing each metric as a single-instance entry. A per-thread HTTP status set by readURL and read
 * at the end decides the Apache availability.
 */
package com.brilador.sims.AppMon;

import com.brilador.sims.servMon.MySSLSocketFactory;
import com.pririnia.base64util.Base64;
import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.GenPoller.DataObject;
import com.brilador.sims.GenPoller.GenericPoller;
import com.brilador.sims.GenPoller.OutputData;
import com.brilador.sims.GenPoller.SchemaData;
import com.brilador.sims.GenPoller.SchemaRetrieval;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.net.ssl.HttpsURLConnection;

import org.apache.logging.log4j.LogManager;

/**
 * Declares no instance fields of its own; every collection runs on locals inside poll, so one
 * instance serves all three poller IDs registered in main.
 */
public class AppMon extends GenericPoller {
    /**
     * Relative path to the properties file loaded by the static initializer; it resolves against
     * the working directory of the process.
     */
    static String logFile = "../Config/Conf_AppMon.properties";
    /**
     * Properties file passed to EncryptionUtil.decrypt for both the JMX password and the Apache
     * password.
     */
    static String strAESPath = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
    /**
     * When true, the JMX password from the resource settings is decrypted before use; the Apache
     * path decrypts whenever authentication is enabled, whatever this flag holds.
     */
    static boolean DECRYPT = true;
    /**
     * Category passed to the GenericPoller constructor together with the poller IDs.
     */
    static int CategoryID = 6;
    /**
     * Status of the last HTTP response read by readURL on the current thread.
     * CollectApachePerfData resets it to 0 first and checks it for 401 at the end; being
     * thread-local, polls on separate threads do not overwrite each other's value.
     */
    private static final ThreadLocal<Integer> lastHTTPStatus = new ThreadLocal<Integer>();
    /**
     * Poller IDs that select the collection path in poll and the availability parameter name; main
     * registers exactly these three.
     */
    private static final int APACHE_POLLER = 88;
    private static final int JBOSS_POLLER = 38;
    private static final int TOMCAT_POLLER = 40;

    static {
        // Runs once when the class is initialised, so configuration is loaded and the logger set
        // before main or any poll runs.
        loadLogFile(logFile);
        logger = LogManager.getLogger(AppMon.class.getName());
    }

    /**
     * pollerID lists the poller IDs this instance answers for, as built in main.
     */
    public AppMon(int[] pollerID) {
        super(pollerID, CategoryID);
    }

    /**
     * Returns one OutputData for the resource and records errors in errorDesc with
     * dataCollectStatus 0 instead of throwing. For JMX IDs, availability is 100.0 on connection
     * and 0.0 otherwise, followed by schema-driven parameters in params. For the Apache ID,
     * paramsWithUniqueInstance is filled instead.
     */
    @Override
    public OutputData poll(int nPollerID, int nResourceID, String ResourceName, Hashtable<String, String> resourceList, int retries, boolean bIsSchemaRequired, Connection connLocal) {
        String HostName = null;
        String UserName = null;
        String Password = null;
        int port = -1;
        OutputData outputData = new OutputData();
        SchemaData[] DataSchema = new SchemaData[0];
        SchemaRetrieval[] DataRetrievalSchema = new SchemaRetrieval[0];
        // Created for every poll and closed in the finally block, including on the Apache path
        // where no JMX URL is ever set.
        JMXManager Manager = new JMXManager();
        // Resource settings keyed by their display labels, such as the hostname and JMX port
        // labels read below.
        Hashtable<String,String> params = resourceList;

        MBeanServerConnection connection = null;
        ArrayList<String> Temp = new ArrayList<String>();
        try {
            outputData.ResourceID = nResourceID;
            outputData.ResourceName = ResourceName;
            outputData.uniqueParam = ResourceName;
            // Every ID other than the Apache one takes the JMX path, so any further JMX-based
            // poller ID would be handled here too.
            if (nPollerID != APACHE_POLLER) {
                outputData.params = new Hashtable<String, ArrayList<String>>();
                HostName = params.get("Server Hostname/IP Address");
                // A missing or non-numeric port throws here, and the outer catch records the
                // exception text with status 0.
                port = Integer.parseInt(params.get("JMX Port"));
                UserName = params.get("Username");
                Password = params.get("Password");
                if (DECRYPT) {
                    Password = EncryptionUtil.decrypt(strAESPath, Password);
                }

                logger.info("Setting JMX URL Configuration HostName : " + HostName + " UserName :" + UserName + "Port : " + port);
                Manager.setUrl(HostName, UserName, Password, port,nPollerID);
                int retryInd = 0;
                do {
                    // Each pass asks the manager for a connection using the URL given to setUrl
                    // above.
                    connection = Manager.getMBeanServerConnection();
                    // The do-while makes at least one attempt even when retries is 0 or negative;
                    // with retries 3 it tries up to three times and stops at the first non-null
                    // connection.
                    retryInd++;
                } while (connection == null && retryInd < retries);

                // A failed connection returns early with the availability parameter, set to 0.0,
                // as the only output parameter.
                if (connection == null) {
                    outputData.dataCollectStatus = 0;
                    String paramName = "";
                    // The availability key depends on the poller: 38 gives JBoss Availability, 40
                    // gives Tomcat Availability, and any other JMX ID the plain name.
                    if (nPollerID == JBOSS_POLLER)
                        paramName = "JBoss Availability";
                    else if (nPollerID == TOMCAT_POLLER)
                        paramName = "Tomcat Availability";
                    else
                        paramName = "Availability";
                    Temp.add("0.0");
                    // A copy of Temp is stored, so clearing Temp afterwards does not empty the
                    // stored list.
                    outputData.params.put(paramName, new ArrayList<String>(Temp));
                    outputData.errorDesc = "Unable to connect to JMX agent : " + HostName + " Port: " + port;
                    Temp.clear();
                    logger.error("Unable to Connect to JMX Agent : " + HostName + " Port: " + port);
                    return outputData;
                } else {
                    outputData.dataCollectStatus = 1;
                    String paramName = "";
                    if (nPollerID == JBOSS_POLLER)
                        paramName = "JBoss Availability";
                    else if (nPollerID == TOMCAT_POLLER)
                        paramName = "Tomcat Availability";
                    else
                        paramName = "Availability";
                    Temp.add("100.0");
                    outputData.params.put(paramName, new ArrayList<String>(Temp));
                    Temp.clear();
                    logger.info("Successfully Connected to JMX Agent : " + HostName + " Port: " + port);
                }
                // Schemas are fetched only when requested; otherwise both arrays stay empty and
                // the result carries availability alone.
                if (bIsSchemaRequired == true) {
                    DataSchema = getSchema(nPollerID, connLocal);
                    DataRetrievalSchema = getSchemaRetrivalDetails(nPollerID, connLocal);
                }

                // Maps each macro name to the values read for it; every retrieval entry is queried
                // once, before any output parameter is built.
                Hashtable<String, ArrayList<String>> MACROList = new Hashtable<String, ArrayList<String>>();
                for (int i = 0; i < DataRetrievalSchema.length; i++) {
                    ArrayList<String> Value = new ArrayList<>();
                    Value = getAttributeValue(connection, DataRetrievalSchema[i]);
                    // A repeated MacroName overwrites the list stored for the earlier entry.
                    MACROList.put(DataRetrievalSchema[i].MacroName, Value);
                }
                // For each output parameter, macros found in its query are replaced by their
                // values only when IsFormulaRequired is 1, and the query is edited in place on the
                // schema object.
                for (int j = 0; j < DataSchema.length; j++) {
                    ArrayList<String> Value = new ArrayList<String>();
                    for (int i = 0; i < DataRetrievalSchema.length; i++) {
                        if (DataSchema[j].query.contains(DataRetrievalSchema[i].MacroName)) {
                            ArrayList<String> TempData = new ArrayList<>();
                            if (MACROList.containsKey(DataRetrievalSchema[i].MacroName)) {
                                TempData = MACROList.get(DataRetrievalSchema[i].MacroName);
                                // Several values are joined with commas: values a, b and c for
                                // macro M turn a query f(M) into f(a,b,c).
                                if (TempData.size() > 1) {
                                    String Query = new String();
                                    for (int k = 0; k < TempData.size(); k++) {
                                        Query = Query.concat(TempData.get(k));
                                        if (k != TempData.size() - 1) {
                                            Query = Query.concat(",");
                                        }
                                    }
                                    if (DataSchema[j].IsFormulaRequired == 1) {
                                        DataSchema[j].query = (DataSchema[j].query.replace(DataRetrievalSchema[i].MacroName, Query));
                                    }
                                }
                                // A single value is substituted into the query only when a formula is used
                                else if (TempData.size() == 1 && DataSchema[j].IsFormulaRequired == 1) {
                                    DataSchema[j].query = (DataSchema[j].query.replace(DataRetrievalSchema[i].MacroName, TempData.get(0)));
                                }
                            }
                        }
                    }
                    // A formula query is evaluated by executeFormula over the local database
                    // connection; otherwise the query text itself is taken as a macro name and its
                    // list is used as is.
                    if (DataSchema[j].IsFormulaRequired == 1) {
                        Value = executeFormula(DataSchema[j].query, connLocal);
                    } else {
                        Value = MACROList.get(DataSchema[j].query);
                    }
                    // A missing value is stored as a single empty string, so every schema key
                    // appears in the output.
                    if (Value != null) {
                        logger.info("Inserting Data Structure HostName: " + HostName + " Port: " + port);
                        logger.info("Inserting Data Structure For Param: " + DataSchema[j].key);
                        outputData.params.put(DataSchema[j].key, Value);
                    } else {
                           Value = new ArrayList<>();
                           Value.add("");
                           logger.info("Inserting Data Structure HostName: " + HostName + " Port: " + port);
                           logger.info("Inserting Data Structure For Param: " + DataSchema[j].key);
                           outputData.params.put(DataSchema[j].key, Value);
                    }
                }
            } else {
                try {
                    // Apache results go into paramsWithUniqueInstance, so params stays unset on
                    // this path.
                    outputData.IsMultipleInstance = true;
                    outputData.paramsWithUniqueInstance = new Hashtable<String, ArrayList<DataObject>>();
                    // Exceptions that escape CollectApachePerfData, such as a missing setting, are
                    // caught just below and recorded with status 0.
                    CollectApachePerfData(ResourceName, params, outputData);
                    logger.info("Apache Performance Instance Size :: " + outputData.paramsWithUniqueInstance.size());
                } catch (Exception ex) {
                    logger.error(ex);
                    outputData.errorDesc = ex.toString();
                    outputData.dataCollectStatus = 0;
                }
            }
        } catch (Exception e) {
            // Any other failure on the JMX path, including schema or formula errors, keeps the
            // params already added and marks the poll as failed.
            logger.error(e);
            outputData.errorDesc = e.toString();
            outputData.dataCollectStatus = 0;
        } finally {
            try {
                if (Manager != null) {
                    Manager.close();
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
        return outputData;
    }

    /**
     * Reads values for one retrieval entry by nOperationType. Type 1 lists a key property of every
     * MBean matching the pattern, and types 2 and 3 first filter those MBeans by a key=value where
     * condition. Type 4 sums a session attribute over the matched MBeans, and any other type reads
     * one attribute of a single named MBean. On any exception an empty string is appended to what
     * was collected, so a failed read returns at least one element.
     */
    ArrayList<String> getAttributeValue(MBeanServerConnection connection, SchemaRetrieval DataRetrivalSchema) {
        ArrayList<String> Value = new ArrayList<>();
        try {
            if (DataRetrivalSchema.nOperationType == 1) {
                ObjectName name = new ObjectName(DataRetrivalSchema.MBeanName);
                // MBeanName may be a pattern; queryMBeans with no query expression returns every
                // registered MBean that matches it.
                Set<ObjectInstance> Obj = connection.queryMBeans(name, null);
                Object[] ObjectArray = Obj.toArray();
                for (int i = 0; i < ObjectArray.length; i++) {
                    ObjectInstance objIns = (ObjectInstance) ObjectArray[i];
                    ObjectName MbeanName = objIns.getObjectName();
                    // Only MBeans whose name carries the key property named by MBeanAttribute
                    // contribute; for a name with type=Manager and MBeanAttribute type, the value
                    // added is Manager.
                    if (MbeanName.getKeyProperty(DataRetrivalSchema.MBeanAttribute) != null) {
                        System.out.println(MbeanName.getKeyProperty(DataRetrivalSchema.MBeanAttribute));
                        Value.add(MbeanName.getKeyProperty(DataRetrivalSchema.MBeanAttribute));
                    }
                }
            } else if (DataRetrivalSchema.nOperationType == 2) {
                ObjectName objectName = new ObjectName(DataRetrivalSchema.MBeanName);
                Set<ObjectInstance> Obj = connection.queryMBeans(objectName, null);
                Object[] ObjectArray = Obj.toArray();
                // The where condition is a comma-separated list of key=value pairs, and only the
                // last pair containing = is kept: type=Manager,context=/app leaves DataKey context
                // and DataValue /app. With no such pair DataKey stays null, and if any MBean
                // matched, the Hashtable lookup below throws and the catch turns the result into
                // an empty string.
                String[] Data = DataRetrivalSchema.whereCondition.split(",");
                String DataKey = null;
                String DataValue = null;
                if (Data.length > 0) {
                    for (int j = 0; j < Data.length; j++) {
                        if (Data[j].contains("=")) {
                            String[] DataSplit = null;
                            DataKey = new String();
                            DataValue = new String();
                            DataSplit = Data[j].split("=");
                            DataKey = DataSplit[0];
                            // A pair with nothing after = splits into one part, so this index
                            // throws and the entry yields an empty string.
                            DataValue = DataSplit[1];
                        }
                    }
                }
                for (int i = 0; i < ObjectArray.length; i++) {
                    ObjectInstance objIns = (ObjectInstance) ObjectArray[i];
                    ObjectName MbeanName = objIns.getObjectName();
                    Hashtable<String, String> Temp = MbeanName.getKeyPropertyList();
                    // Filtered MBeans contribute the key property named by CompositeColoumn from
                    // their name, not an attribute value.
                    if (Temp.containsKey(DataKey) && Temp.get(DataKey).equals(DataValue)) {
                        if (MbeanName.getKeyProperty(DataRetrivalSchema.CompositeColoumn) != null) {
                            System.out.println(MbeanName.getKeyProperty(DataRetrivalSchema.CompositeColoumn));
                            Value.add(MbeanName.getKeyProperty(DataRetrivalSchema.CompositeColoumn));
                        }
                    }
                }
            } else if (DataRetrivalSchema.nOperationType == 3) {
                ObjectName objectName = new ObjectName(DataRetrivalSchema.MBeanName);
                Set<ObjectInstance> Obj = connection.queryMBeans(objectName, null);
                Object[] ObjectArray = Obj.toArray();
                // Parsed exactly as for type 2, keeping only the last key=value pair.
                String[] Data = DataRetrivalSchema.whereCondition.split(",");
                String DataKey = null;
                String DataValue = null;
                if (Data.length > 0) {
                    for (int j = 0; j < Data.length; j++) {
                        if (Data[j].contains("=")) {
                            String[] DataSplit = null;
                            DataKey = new String();
                            DataValue = new String();
                            DataSplit = Data[j].split("=");
                            DataKey = DataSplit[0];
                            DataValue = DataSplit[1];
                        }
                    }
                }
                for (int i = 0; i < ObjectArray.length; i++) {
                    ObjectInstance objIns = (ObjectInstance) ObjectArray[i];
                    ObjectName MbeanName = objIns.getObjectName();
                    Hashtable<String, String> Temp = MbeanName.getKeyPropertyList();
                    if (Temp.containsKey(DataKey) && Temp.get(DataKey).equals(DataValue)) {
                        if (MbeanName.getKeyProperty(DataRetrivalSchema.CompositeColoumn) != null) {
                            String mBeanValue = MbeanName.getKeyProperty(DataRetrivalSchema.CompositeColoumn);
                            if (mBeanValue.contains(DataRetrivalSchema.ValueFilter)) {
                                // The attribute is read through the MBean's canonical name rather
                                // than through the query pattern.
                                ObjectName ObjectMName = new ObjectName(MbeanName.getCanonicalName());
                                MBeanInfo info = connection.getMBeanInfo(ObjectMName);
                                MBeanAttributeInfo[] mBeanAttr = info.getAttributes();
                                for (int m = 0; m < mBeanAttr.length; m++) {
                                    if (mBeanAttr[m].getName().equalsIgnoreCase(DataRetrivalSchema.MBeanAttribute)) {
                                        System.out.println(connection.getAttribute(ObjectMName, mBeanAttr[m].getName().toString()));
                                        Object retObject = connection.getAttribute(ObjectMName, mBeanAttr[m].getName().toString());
                                        // Each qualifying MBean replaces Value, so when several
                                        // match, the last one in the set's iteration order wins.
                                        Value = convertObject2String(retObject, mBeanAttr[m].getType(), DataRetrivalSchema.nComposite, DataRetrivalSchema.CompositeColoumn);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (DataRetrivalSchema.nOperationType == 4) {
                // Accumulates the attribute across every matched path and stays 0 when nothing
                // matches, and that 0 is still returned.
                int nTotalSessions = 0;
                ObjectName objectName = new ObjectName(DataRetrivalSchema.MBeanName);
                Set<ObjectInstance> Obj = connection.queryMBeans(objectName, null);
                Object[] ObjectArray = Obj.toArray();
                String[] Data = DataRetrivalSchema.whereCondition.split(",");
                String DataKey = null;
                String DataValue = null;
                if (Data.length > 0) {
                    for (String dataItem : Data) {
                        if (dataItem.contains("=")) {
                            String[] DataSplit = dataItem.split("=");
                            DataKey = DataSplit[0];
                            DataValue = DataSplit[1];
                        }
                    }
                        for (Object objectItem : ObjectArray) {
                            ObjectInstance objIns = (ObjectInstance) objectItem;
                            ObjectName MbeanName = objIns.getObjectName();
                            Hashtable<String, String> Temp = MbeanName.getKeyPropertyList();
                            if (Temp.containsKey(DataKey) && Temp.get(DataKey).equals(DataValue)) {
                                if (MbeanName.getKeyProperty("path") != null) {
                                    // Builds a concrete name from the whole where condition, the
                                    // MBean's path and host localhost: condition type=Manager and
                                    // path /app give
                                    // Catalina:type=Manager,path=/app,host=localhost.
                                    String strKey = "Catalina:" + DataRetrivalSchema.whereCondition + ",path=" + MbeanName.getKeyProperty("path") + ",host=localhost";
                                    ObjectName sessionObjectName = new ObjectName(strKey);
                                    MBeanInfo info = connection.getMBeanInfo(sessionObjectName);
                                    MBeanAttributeInfo[] mBeanAttr = info.getAttributes();
                                    for (MBeanAttributeInfo attrInfo : mBeanAttr) {
                                        if (attrInfo.getName().equalsIgnoreCase(DataRetrivalSchema.MBeanAttribute)) {
                                            // The attribute must hold an Integer; any other type
                                            // throws, and the result becomes a single empty
                                            // string.
                                            nTotalSessions += (int) connection.getAttribute(sessionObjectName, attrInfo.getName());
                                            System.out.println(connection.getAttribute(sessionObjectName, attrInfo.getName()));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                }
                // Type 4 therefore yields one string, either the sum or, on failure, an empty
                // string.
                Value.add(String.valueOf(nTotalSessions));
            } else {
                // Default case: MBeanName must name one MBean, and a case-insensitive match on the
                // attribute name finds the exact name to read.
                ObjectName objectName = new ObjectName(DataRetrivalSchema.MBeanName);
                MBeanInfo info = connection.getMBeanInfo(objectName);
                MBeanAttributeInfo[] mBeanAttr = info.getAttributes();
                for (int i = 0; i < mBeanAttr.length; i++) {
                    if (mBeanAttr[i].getName().equalsIgnoreCase(DataRetrivalSchema.MBeanAttribute)) {
                        System.out.println(connection.getAttribute(objectName, mBeanAttr[i].getName().toString()));
                        Object retObject = connection.getAttribute(objectName, mBeanAttr[i].getName().toString());
                        Value = convertObject2String(retObject, mBeanAttr[i].getType(), DataRetrivalSchema.nComposite, DataRetrivalSchema.CompositeColoumn);
                        break;
                    }
                }
            }
        } catch (Exception exe) {
            // Appended after whatever was already collected, so a list of partial results can end
            // with an empty string.
            Value.add("");
            logger.warn(exe);
        }
        return Value;
    }

    /**
     * Turns an attribute value into strings. When nIsComposite is 1 the value is cast to
     * CompositeData and its CompositeColumn item is taken. Otherwise a type name containing [L,
     * the JVM form of an object array such as [Ljava.lang.String;, yields one string per element,
     * and anything else gives a single toString. A null value or a null composite item throws,
     * which getAttributeValue catches.
     */
    ArrayList<String> convertObject2String(Object Obj, String Type, int nIsComposite, String CompositeColumn) {
        ArrayList<String> Value = new ArrayList<String>();
        if (nIsComposite == 1) {
            CompositeData cdArray = (CompositeData) Obj;
            Object Temp = cdArray.get(CompositeColumn);
            Value.add(Temp.toString());
        } else {
            if (Type.contains("[L")) {
                for (Object item : (Object[]) Obj) {
                    Value.add(String.valueOf(item));
                }
            } else {
                Value.add(Obj.toString());
            }
        }
        return Value;
    }

    /**
     * Fills outputData.paramsWithUniqueInstance for one Apache server in two passes: the HTML
     * status page for host name, version, OS, restart time and uptime, then the ?auto page for
     * counters. Each pass catches its own failures, so the second still runs when the first fails,
     * and availability is decided last. Only NumberFormatException is caught at this level; other
     * exceptions from reading the settings reach the caller.
     */
    private static void CollectApachePerfData(String ResourceName, Hashtable<String,String> params, OutputData outputData) {
        logger.info("Apache Performance Collection Started.");
        // Reset so a status left on this thread by an earlier poll cannot trigger the 401 branch.
        lastHTTPStatus.set(0);
        try {
            URLConnection urlConnect = null;
            boolean isAvailable = true;
            ArrayList<DataObject> alDataObject = new ArrayList<DataObject>();
            String strServer = params.get("Server Hostname/IP Address").trim();
            int nPort = Integer.parseInt(params.get("Port").trim());
            // These flags must parse as integers; 1 turns the feature on and any other number
            // leaves it off.
            int nHTTPSEnabled = Integer.parseInt(params.get("SSL is enabled").trim());
            int nAuthEnabled = Integer.parseInt(params.get("Authentication is enabled").trim());
            int nSSURLEnabled = Integer.parseInt(params.get("Modify Apache Status URL").trim());
            String strURLString = "";
            String strCredential = "";
            if (nAuthEnabled == 1) {
                String strUserName = params.get("Username").trim();
                String strPassword = params.get("Password").trim();
                // Decrypted whenever authentication is on, independent of DECRYPT.
                strPassword = EncryptionUtil.decrypt(strAESPath, strPassword);
                // Sent later as HTTP Basic credentials; when authentication is off the credential
                // stays empty and no Authorization header is added.
                strCredential = strUserName + ":" + strPassword;
            }
            if (nSSURLEnabled == 1) //server status url is enabled.
            {
                // A custom URL is used as given; if it lacks ?auto, both passes below fetch the
                // same page.
                strURLString = params.get("Server Status URL");
            } else {
                if (nHTTPSEnabled == 1) //SSL is enabled.
                {
                    strURLString = "https://" + strServer + ":" + nPort + "/server-status?auto";
                } else {
                    strURLString = "http://" + strServer + ":" + nPort + "/server-status?auto";
                }
            }
            logger.info("Apache URL :: " + strURLString);
            try {
                //modify the html url
                String strTempURL = strURLString.replace("?auto", "");
                strTempURL = formatURL(strTempURL);
                // The HTML page is fetched with the same Basic credentials as the ?auto page.
                urlConnect = connectURL(strTempURL, strCredential);
            } catch (Exception ex) {
                logger.error(ex);
                outputData.dataCollectStatus = 0;
                System.out.println(ex.toString());
            }
            // A null connection comes from an unsupported scheme; readURL then returns an empty
            // string and the HTML parsing is skipped.
            if (urlConnect == null) {
                System.out.println("Invalid URL\n");
                outputData.errorDesc = "Invalid server URL";
                isAvailable = false;
            }
            //Read the Apache HTML status page.
            try {
                // readURL also records the HTTP status that the 401 check at the end relies on.
                String strContent = readURL(urlConnect);
                if (strContent != null && strContent.length() > 0) {
                    String[] arArray = null;
                    // The host name comes from resolving the configured server value; a lookup
                    // failure ends the HTML pass through the catch below.
                    InetAddress inetAddress = InetAddress.getByName(strServer);
                    String strData = inetAddress.getHostName();
                    System.out.println("Host Name: " + strData);
                    AddDataWithSingleInstance("Host Name", strData, outputData);
                    // Two layouts are handled: <dt> items split on </dt>, or <br>-separated lines
                    // after the </H1> heading. When neither marker appears arArray stays null, the
                    // loop throws, and the catch records that the HTML content could not be read.
                    if (strContent.contains("<dt>")) {
                        String strTemp = strContent.substring(strContent.indexOf("<dt>"), strContent.length());
                        arArray = strTemp.split("</dt>");
                    } else if (strContent.contains("</H1>") && strContent.contains("<br>")) {
                        String strTemp = strContent.substring(strContent.indexOf("</H1>") + 5, strContent.length());
                        arArray = strTemp.split("<br>");
                    }

                    //get the required data from array. 
                    for (String strValue : arArray) {
                        if (strValue.contains("Server Version")) {
                            // Version is the text between the first / and the first (, and Host OS
                            // the text inside the parentheses: Server Version: Apache/N.N (Unix)
                            // gives N.N and Unix. A line with no ( makes substring throw and ends
                            // the HTML pass.
                            strData = strValue.substring(strValue.indexOf("/") + 1, strValue.indexOf("(")).trim();
                            AddDataWithSingleInstance("Version", strData, outputData);
                            System.out.println("Version : " + strData);

                            //To get the host OS
                            strData = strValue.substring(strValue.indexOf("(") + 1, strValue.indexOf(")")).trim();
                            AddDataWithSingleInstance("Host OS", strData, outputData);
                            System.out.println("Host OS : " + strData);
                        } else if (strValue.contains("Restart Time")) {
                            // Keeps the text after the first comma of the restart line.
                            strData = strValue.substring(strValue.indexOf(",") + 1, strValue.length()).trim();
                            AddDataWithSingleInstance("Last Restart Time", strData, outputData);
                            System.out.println("Last Restart Time : " + strData);
                        } else if (strValue.contains("Server uptime")) {
                            // Keeps the text after the first colon: Server uptime: 3 hours 2
                            // minutes gives 3 hours 2 minutes.
                            strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            AddDataWithSingleInstance("Apache UP Time", strData, outputData);
                            System.out.println("Apache UP Time : " + strData);
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error(ex);
                outputData.errorDesc = "Unable to get the html content";
                outputData.dataCollectStatus = 0;
                System.out.println(ex.toString());
            }

            //get the machine readable content
            try {
                // The ?auto page has one Name: value line per metric, and each line is matched by
                // substring against the branches below in order.
                strURLString = formatURL(strURLString);
                urlConnect = connectURL(strURLString, strCredential);
                String strContent = readURL(urlConnect);
                if (strContent != null && strContent.length() > 0) {
                    // Lines are split on \n only; a trailing \r is dropped by the trim and the
                    // digit filter.
                    String[] arString = strContent.split("\n");
                    for (String strValue : arString) {
                        if (strValue.contains("Total Accesses")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("Total Accesses", strData, outputData);
                            }
                            System.out.println("Total Accesses : " + strData);
                        } else if (strValue.contains("Total kBytes")) {
                            //convert to MB from kb
                            double dTotalMBytes = 0;
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                // The value is divided by 1024 before storing, so 2048 becomes
                                // 2.0.
                                dTotalMBytes = (Double.parseDouble(strData)) / 1024; //to convert to mb from kb
                                strData = String.valueOf(dTotalMBytes);
                                AddDataWithSingleInstance("Total kBytes", strData, outputData);
                            }
                            System.out.println("Total kBytes" + strData);
                        } else if (strValue.contains("ReqPerSec")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("ReqPerSec", strData, outputData);
                            }
                            System.out.println("ReqPerSec : " + strData);
                        } else if (strValue.contains("BytesPerSec")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("BytesPerSec", strData, outputData);
                            }
                            System.out.println("BytesPerSec : " + strData);
                        } else if (strValue.contains("BytesPerReq")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("BytesPerReq", strData, outputData);
                            }
                            System.out.println("BytesPerReq : " + strData);
                        } else if (strValue.contains("BusyWorkers")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("BusyWorkers", strData, outputData);
                            }
                            System.out.println("Active Number of Users : " + strData);
                            System.out.println("BusyWorkers : " + strData);
                        } else if (strValue.contains("IdleWorkers")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("IdleWorkers", strData, outputData);
                            }
                            System.out.println("IdleWorkers : " + strData);
                        } else if (strValue.contains("BusyServers")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                // BusyServers and IdleServers lines are stored under the
                                // BusyWorkers and IdleWorkers keys, so when a page carries both
                                // forms the later line replaces the earlier value.
                                AddDataWithSingleInstance("BusyWorkers", strData, outputData);
                            }
                            System.out.println("BusyWorkers : " + strData);
                        } else if (strValue.contains("IdleServers")) {
                            String strData = strValue.substring(strValue.indexOf(":") + 1, strValue.length()).trim();
                            //remove any non-numeric characters in the string if any
                            strData = strData.replaceAll("[^\\d.]", "");
                            if (strData.trim().length() > 0) {
                                AddDataWithSingleInstance("IdleWorkers", strData, outputData);
                            }
                            System.out.println("IdleWorkers : " + strData);
                        }
                    }
                } else {
                    // An empty body, which readURL returns for statuses it does not read, marks
                    // the server unavailable.
                    outputData.errorDesc = "Unable to connect to apache server's status module and hence performance stats of the server cannot be collected";
                    isAvailable = false;
                }
            } catch (Exception ex) {
                logger.error(ex);
                outputData.errorDesc = "Unable to connect to apache server's status module and hence performance stats of the server cannot be collected";
                outputData.dataCollectStatus = 0;
                System.out.println(ex.toString());
            }

            // A 401 on the last request shows the server answered, so availability is reported as
            // 100.0 with the authentication message; this branch leaves dataCollectStatus as
            // earlier steps set it.
            if (lastHTTPStatus.get() == 401) {
                outputData.errorDesc = "Unable to authenticate. Invalid Username/Bad password";
                DataObject dobj = new DataObject();
                dobj.UniqueName = ResourceName;
                dobj.Data = "100.0";
                alDataObject.add(dobj);
                outputData.paramsWithUniqueInstance.put("Apache Availability", alDataObject);
                System.out.println("Apache Availablility : 100.0");
            } else if (isAvailable == false) {
                DataObject dobj = new DataObject();
                dobj.UniqueName = ResourceName;
                dobj.Data = "0.0";
                alDataObject.add(dobj);
                outputData.paramsWithUniqueInstance.put("Apache Availability", alDataObject);
                System.out.println("Apache Availablility : 0.0");
            } else {
                DataObject dobj = new DataObject();
                dobj.UniqueName = ResourceName;
                dobj.Data = "100.0";
                alDataObject.add(dobj);
                outputData.paramsWithUniqueInstance.put("Apache Availability", alDataObject);
                outputData.dataCollectStatus = 1;
                System.out.println("Apache Availablility : 100.0");
            }
        } catch (NumberFormatException exc) {
            logger.error(exc);
            outputData.errorDesc = exc.toString();
            outputData.dataCollectStatus = 0;
            System.out.println(" CollectApachePerfData :: " + exc.toString());
        }
    }

    /**
     * Method to check uniformity of URL.
     *
     */
    private static String formatURL(String url)
            throws MalformedURLException {
        try {
            URL u = new URL(url);
        } catch (MalformedURLException e) {
            if (!url.startsWith("http://")
                    && !url.startsWith("https://")) {
                url = "http://" + url;
                URL u = new URL(url);
            } else {
                throw e;
            }
        }
        return url;
    }

    /**
     * Method to connect to the URL
     *
     */
    private static URLConnection connectURL(String url, String strCredential)
            throws MalformedURLException, IOException {
        // Opens and connects an HTTP or HTTPS URL with 10 second connect and read timeouts and an
        // optional Basic Authorization header; any other protocol returns null without connecting.
        URLConnection urlCon = null;
        URL urlObj = new URL(url);

        if (urlObj.getProtocol().equalsIgnoreCase("http")) {
            urlCon = (HttpURLConnection) urlObj.openConnection();
            if (strCredential != null && strCredential.trim().length() > 0) {
                // The header value is Basic followed by the Base64 of the user:password bytes in
                // the platform default charset.
                String basicAuth = "Basic " + new String(Base64.encode(strCredential.getBytes()));
                urlCon.setRequestProperty("Authorization", basicAuth);
            }
            urlCon.setConnectTimeout(10 * 1000);
            urlCon.setReadTimeout(10 * 1000);
            // connect opens the link now, so connection failures surface here, while the response
            // is read later in readURL.
            urlCon.connect();
            return urlCon;
        }
        if (urlObj.getProtocol().equalsIgnoreCase("https")) {
            urlCon = (HttpsURLConnection) urlObj.openConnection();
            if (strCredential != null && strCredential.trim().length() > 0) {
                String basicAuth = "Basic " + new String(Base64.encode(strCredential.getBytes()));
                urlCon.setRequestProperty("Authorization", basicAuth);
            }
            urlCon.setConnectTimeout(10 * 1000);
            urlCon.setReadTimeout(10 * 1000);
            ((HttpsURLConnection) urlCon).setHostnameVerifier(new Verifier());
            ((HttpsURLConnection) urlCon).setSSLSocketFactory(new MySSLSocketFactory());
            // setFollowRedirects is static, so it applies to every HttpURLConnection created
            // afterwards in the JVM, not only this one.
            HttpsURLConnection.setFollowRedirects(true);
            urlCon.connect();
            return urlCon;
        }

        return urlCon;
    }

    //read the response body when the status is OK or a redirect; otherwise return an empty string.
    private static String readURL(URLConnection con)
            throws IOException {
        String strContent = "";
        BufferedInputStream buffer = null;
        StringBuilder builder = null;
        HttpsURLConnection httpsCon = null;
        HttpURLConnection httpCon = null;

        if (con == null) {
            return strContent;
        }

        if (con instanceof HttpURLConnection) {
            httpCon = (HttpURLConnection) con;
            int nHTTPStatus = httpCon.getResponseCode();
            // The status is saved before the test below, so a 401 is seen by CollectApachePerfData
            // even though no body is read.
            lastHTTPStatus.set(nHTTPStatus);
            // Since && binds tighter than ||, the body is read for 200 or for 300 to 307 except
            // 306; 404 or 500 skip reading and the method returns the empty string.
            if (nHTTPStatus == 200
                    || (nHTTPStatus >= 300
                    && nHTTPStatus <= 307)
                    && nHTTPStatus != 306) {
                try {
                    buffer = new BufferedInputStream(con.getInputStream());
                    int byteRead = -1;
                    builder = new StringBuilder();
                    while ((byteRead = buffer.read()) != -1) {
                        // Each byte becomes one char, so ASCII pages read as expected while a
                        // multi-byte character turns into several chars.
                        builder.append((char)byteRead);
                    }
                    buffer.close();
                    strContent = builder.toString();
                } catch (MalformedURLException ex) {
                    System.out.println("Malformed URL Error while downloading page.\n");
                    ex.printStackTrace();
                } catch (IOException ex) {
                    System.out.println("Connection Error while downloading page.\n");
                    ex.printStackTrace();
                } catch (Exception e) {
                    System.out.println("Error while downloading page.\n");
                    e.printStackTrace();
                } finally {
                    // Closes the stream when the loop threw before the close above; closing an
                    // already closed BufferedInputStream does nothing.
                    if (buffer != null) {
                        try {
                            buffer.close();
                        } catch (IOException ex) {
                            logger.warn(ex);
                        }
                    }
                }
                return strContent;
            }
        } else if (con instanceof HttpsURLConnection) {
            httpsCon = (HttpsURLConnection) con;
            int nHTTPStatus = httpsCon.getResponseCode();
            lastHTTPStatus.set(nHTTPStatus);
            if (nHTTPStatus == 200
                    || (nHTTPStatus >= 300
                    && nHTTPStatus <= 307)
                    && nHTTPStatus != 306) {
                try {
                    buffer = new BufferedInputStream(con.getInputStream());
                    int byteRead = -1;
                    builder = new StringBuilder();
                    while ((byteRead = buffer.read()) != -1) {
                        builder.append((char)byteRead);
                    }
                    buffer.close();
                    System.out.println("The size of the downloaded web page is " + builder.length() + " bytes.");
                    strContent = builder.toString();
                } catch (MalformedURLException ex) {
                    System.out.println("Malformed URL Error while downloading page\n");
                } catch (IOException ex) {
                    System.out.println("Connection Error while downloading page\n");
                } catch (Exception e) {
                    System.out.println("Error while downloading page\n");
                }
                return strContent;
            }
        } else {
            return strContent;
        }
        return strContent;
    }

    //Add data having single unique instance.
    static void AddDataWithSingleInstance(String strUniqueName, String strData, OutputData outputData) {
        // Stores one DataObject whose UniqueName equals the parameter name, replacing any list
        // already under that key; if paramsWithUniqueInstance was never created the failure is
        // only logged and the value is dropped.
        try {
            DataObject dobj = new DataObject();
            ArrayList<DataObject> alData = new ArrayList<DataObject>();
            dobj.UniqueName = strUniqueName;
            dobj.Data = strData;
            alData.add(dobj);
            outputData.paramsWithUniqueInstance.put(strUniqueName, alData);
        } catch (Exception ex) {
            logger.error("AddDataWithSingleInstance Exception caught : " + ex.toString());
        }
    }

    public static void main(String[] args) {
        int port = 0;
        // Expects the listening port as the first argument; with none, the process exits here
        // before args[0] is read.
        if (args.length < 1) {
            System.out.println("ERROR: Usage AppMon portNumber");
            logger.error("Usage AppMon portNumber");
            logger.error("Commandline argument Count " + args.length + " Exiting");
            try {
                System.exit(0);
            } catch (Exception ex) {
                logger.error("Exception with main :: " + ex);
            }
        }

        try {
            port = Integer.parseInt(args[0]);
            // One instance registers the JBoss, Tomcat and Apache pollers together.
            int pollerID[] = new int[3];
            pollerID[0] = JBOSS_POLLER;
            pollerID[1] = TOMCAT_POLLER;
            pollerID[2] = APACHE_POLLER;
            AppMon appMon = new AppMon(pollerID);
            // Once register returns, the exit below ends the process with status 0.
            appMon.register(port);
        } catch (NumberFormatException nfe) {
            // A non-numeric port is logged and the process exits with status 0, as for any other
            // startup failure below.
            logger.error(nfe);
            System.out.println("ERROR: Usage appMon portNumber");
            logger.error("Usage appMon portNumber");
            logger.error("Port number might be wrong arg[0]=" + args[0]);
            try {
                System.exit(0);
            } catch (Exception ex) {
                logger.error("Exception with main :: " + ex);
            }
        } catch (Exception e) {
            logger.error("Usage appMon portNumber");
            try {
                System.exit(0);
            } catch (Exception ex) {
                logger.error("Exception with main :: " + ex);
            }
        }
        try {
            System.exit(0);
        } catch (Exception ex) {
            logger.error("Exception with main :: " + ex);
        }
    }
}
