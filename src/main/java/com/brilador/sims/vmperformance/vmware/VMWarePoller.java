/*
 * Collects inventory facts and performance figures for one virtualization host through the vSphere
 * web services API and returns them as an OutputData of named parameter lists. poll reads the
 * resource's configuration table and decrypts the password. It then connects with retries through
 * GetServiceInstance and hands over to CollectPerformanceData. CollectPerformanceData takes the
 * first HostSystem in the inventory, adds its summary and datastore figures, queries one real-time
 * sample of its counters, and then adds one entry per guest VM. The connection is kept in the
 * m_ServiceInstance field between these steps and is logged out in poll's finally block. The three
 * disk I/O counters also call a database function through the supplied Connection to get
 * cumulative values.
 */
package com.brilador.sims.vmperformance.vmware;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.GenPoller.DataObject;
import com.brilador.sims.GenPoller.GenericPoller;
import com.brilador.sims.GenPoller.OutputData;
import com.brilador.sims.vmperformance.main.VMPerformance;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfProviderSummary;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PerformanceManager;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class VMWarePoller
{
    public static Logger logger = Logger.getLogger(VMWarePoller.class);
    /**
     * Holds the vSphere connection for the current poll. GetServiceInstance sets it, the
     * collectors reach the inventory and PerformanceManager through it, and poll's finally block
     * logs it out. The field is not reset after logout, so it keeps the last connection object
     * between polls. Because every method shares it, an instance serves one poll at a time.
     */
    ServiceInstance m_ServiceInstance = null;
    /**
     * Set to true by poll once the configuration marks the resource as a host. The collectors
     * check it before adding availability, counter IDs and the host summary. Nothing in the class
     * sets it back to false, so it stays true for later polls on the same instance.
     */
    boolean m_IsHostMachine = false;
    
    /**
     * These three values are passed unchanged as the fourth argument of the Perf_Val_DiskIO
     * database function, one per disk counter case: read rate here, write rate and usage below.
     * The function's result becomes the matching cumulative parameter. None of them is a case in
     * the counter switch.
     */
    public final static int CUMULATIVE_DISKIO_READ_RATE = 862;
    public final static int CUMULATIVE_DISKIO_WRITE_RATE = 864;
    public final static int CUMULATIVE_DISKIO_USAGE = 866;
    /**
     * Location of the properties file passed, together with the stored password, to
     * EncryptionUtil.decrypt. The password in the configuration table is therefore expected in the
     * encrypted form that this call reverses.
     */
    static final String strAESInstallationPath = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
   
    /**
     * Runs one full collection for a resource. It returns null when the configuration table is
     * null, when the host flag is not 1, or when an exception is thrown before the result object
     * exists, for example Integer.parseInt on a missing Host Machine value. Once the result exists
     * it is returned even if only partly filled. A failed connection gives availability 0.0 with
     * dataCollectStatus 0, and a successful one gives availability 100.0 with status 1. nRetries
     * goes to GetServiceInstance, and connLocal is used only by the disk counter queries.
     */
    public OutputData poll(int nResourceID, String strResourceName, Hashtable<String, String> hConfDetailList,int nRetries,Connection connLocal)
    {
        OutputData outputData = null;
        Hashtable<String, String> ConfigParams = hConfDetailList;
        
        try
        {
            logger.info("poll:: VMWarePoller Started for resourceID: " + nResourceID);
            if(ConfigParams == null)
            {
                logger.error("poll:: VMWarePoller: Invalid configuration details for resourceID: " + nResourceID);
                return outputData;                
            }
            
            int nIsHostMachine = 0;
            int nConnectionReties = nRetries;
            String strHostURL = "";
            String strUserName =  ""; 
            String strPassword   = "";
            
            // The host flag must parse as an integer. A missing or non-numeric value throws here,
            // and the catch block below ends the poll with a null result. The other three values
            // are read as given; Hashtable.get returns null for an absent key.
            nIsHostMachine = Integer.parseInt(ConfigParams.get("Host Machine"));            
            strHostURL = ConfigParams.get("Host Machine URL");
            strUserName = ConfigParams.get ("Username");
            strPassword = ConfigParams.get("Password");
            
            // Decryption runs before the host flag is checked, so non-host resources also pass
            // through it. A failure here is caught by the outer catch, and the poll again returns
            // null.
            strPassword = EncryptionUtil.decrypt(strAESInstallationPath, strPassword);
            
            // A non-empty DomainName is joined in front of the user name with a single backslash.
            // For example, domain lab and user ops give lab\ops; the escaped pair in the literal
            // produces one backslash character.
            if(ConfigParams.get("DomainName") != null && !ConfigParams.get("DomainName").isEmpty())
            {
            	strUserName = ConfigParams.get ("DomainName") + "\\" + ConfigParams.get ("Username");
                logger.info("poll:: username - " + strUserName);            	
            }           
            
            // Only host machines are polled here.
            if(nIsHostMachine != 1)
            {
            	// Resources that are not hosts get a null result, and no connection is attempted
            	// for them.
            	logger.error("poll:: Host machine flag is not set for Url: " + strHostURL);
                return outputData;                
            }
                        
            // Set only after the host check passes, so the result object below is built only for
            // host resources.
            m_IsHostMachine = true;
            
            // Create output data to hold the monitor data.                  
            outputData = new OutputData();
            outputData.ResourceID = nResourceID;
            outputData.ResourceName  = strResourceName;
            outputData.uniqueParam = strResourceName;
            outputData.IsMultipleInstance = true;
            // IsMultipleInstance together with paramsWithUniqueInstance means each parameter is a
            // list of DataObject entries told apart by UniqueName. Depending on the parameter,
            // that name is the resource name, a datastore name, a VM UUID or a counter instance.
            outputData.paramsWithUniqueInstance = new Hashtable<String, ArrayList<DataObject>>();                       
            // Both availability branches below share this list. Only one of them runs in a poll,
            // so the availability key always maps to exactly one entry.
            ArrayList<DataObject> alDataObject = new ArrayList<DataObject>();
                                
            // Returns the literal Success only when a connection was made. Otherwise it returns
            // the text of the last exception, or an empty string when no attempt ran.
            String strReturn = GetServiceInstance(strHostURL, strUserName, strPassword, nConnectionReties);
            
            // If failed to get the connection to the service instance, return, without collecting anything.            
            if(strReturn.equals("Success") == false || m_ServiceInstance == null)
            {
                // The availability entry uses the resource name as instance and 0.0 as value, so a
                // failed connection still produces a data point for the host.
                if(m_IsHostMachine)
                {
                    logger.error("poll:: VMWarePoller: Failed to connect to host machine");  
                    
                    DataObject dobj = new DataObject();  
                    dobj.UniqueName = strResourceName;
                    dobj.Data ="0.0";
                    alDataObject.add(dobj);
                    outputData.paramsWithUniqueInstance.put("VMWare host availability", alDataObject);
                }
                
                outputData.dataCollectStatus = 0;
                // errorDesc normally carries the last exception text from GetServiceInstance. The
                // fixed message is used only when that text is empty, for example when a negative
                // retry count skipped every attempt.
                if(strReturn == null || strReturn.length() <= 0)
                {
                    outputData.errorDesc = "Failed to connect to host machine";    
                }                
                else
                {
                    outputData.errorDesc = strReturn;
                }                
                return outputData;
            }          
                        
            // Collect Host machine parameters.       
            HostPerformanceCounterID hpc = null;
            // Stays null unless the host branch runs. GetHostPerfMetric calls contains on this
            // list, so it must be non-null by the time host metrics are parsed.
            ArrayList<Double> arrlistOfCounterIDS = null;
                                                
            if(m_IsHostMachine)
            {
                DataObject dobj = new DataObject();  
                dobj.UniqueName = strResourceName;
                // Reaching this point means the connection succeeded, so availability is 100.0 and
                // the collection status 1 before any metric is read. Later failures leave these
                // values in place and only drop metric parameters.
                dobj.Data ="100.0";
                alDataObject.add(dobj);
                outputData.paramsWithUniqueInstance.put("VMWare host availability", alDataObject);
                
                outputData.dataCollectStatus = 1;
                //Get the host machine Counter ID's                
                hpc = new HostPerformanceCounterID();
                // The counter IDs come back as Double values. GetHostPerfMetric boxes each sampled
                // counter ID as a Double to match them, so both sides must stay Double for
                // contains to find a match.
                arrlistOfCounterIDS = hpc.GetHostCounterIDS();               
                // With no configured counters the poll ends here, and the result holds only
                // availability. No host summary, performance data or VM entries are collected,
                // though the finally block still logs the connection out.
                if(arrlistOfCounterIDS.size() <= 0)
                {
                    logger.error("poll:: VMWarePoller: No configured Performance counter ID's for the host machine");                    
                    return outputData;
                }
            }            
            
            // Get host machine statistics.
            CollectPerformanceData(arrlistOfCounterIDS, outputData,connLocal);
            
        }catch(Exception ex)
        {
            // Any exception from configuration parsing, decryption or collection lands here. The
            // method still returns whatever outputData holds, which is null if the failure came
            // before the result was created.
            logger.error("poll:: VMWarePoller:: (--Exception caught--). Description: " + ex.toString());                        
        }
        finally
        {
            try
            {
                // Runs on every exit path, including the early returns, so a connection opened by
                // GetServiceInstance is logged out once per poll. A logout failure is only logged
                // and does not change the returned result.
                if(m_ServiceInstance != null)
                {
                    m_ServiceInstance.getServerConnection().logout();     
                }                
            }
            catch(Exception ex1)
            {
                logger.error("poll:: VMWarePoller:: (--Exception Caught--) while closing the server connection. Description: " + ex1.toString());                        
            }
            
            // Requests a garbage collection after every poll, whether it succeeded or failed.
            System.gc();
        }
      
        return outputData;
    }
    
    /**
     * Tries up to nConnectionRetries times to build a ServiceInstance and stores it in
     * m_ServiceInstance. A count of 0 is treated as 1, and a negative count skips the loop and
     * returns an empty string. Each failed attempt overwrites strReturn with its exception text,
     * so after three failures the caller sees the third message. The first success breaks out and
     * returns Success.
     */
    private String GetServiceInstance(String strHostURL, String strUserName, String strPassword, int nConnectionRetries)
    {
        String strReturn = "";
        
        if(nConnectionRetries == 0)
            nConnectionRetries = 1;
        
        // Post-decrement: with a count of 3 the test sees 3, 2 and 1, giving exactly three
        // attempts. An attempt that throws is retried at once, without the two-second pause used
        // in the null branch.
        while(nConnectionRetries-- > 0)
        {           
            try 
            {
                logger.info("GetServiceInstance:: Getting service instance. Url: " + strHostURL);    
                
                // A malformed configured URL throws MalformedURLException. That exception is
                // caught and retried like a connection error, so every attempt fails the same way
                // and its text becomes the error description.
                URL urlWsdl = new URL(strHostURL);
	        m_ServiceInstance = new ServiceInstance(urlWsdl, strUserName, strPassword, false);
                                                
                if(m_ServiceInstance == null)
                {
                    Thread.sleep(2000);
                    continue;
                }                                              
                                    
                logger.info("GetServiceInstance:: Successfully got the service instance for host machine.");                
                
                strReturn = "Success";
                break;
            }
            catch(Exception ex)
            {
                strReturn = ex.toString();
                logger.error("GetServiceInstance:: (---Exception caught---) while getting connection. Description: " + ex.toString());                            
            }
            
        }
        
        return strReturn;
    }
    
    /**
     * Works against the first HostSystem found under the root folder. It adds the host summary,
     * asks the PerformanceManager for one real-time sample of every available metric, passes the
     * result to GetHostValues, then adds the guest VM summary. Returns -1 when no host is found,
     * when the query returns null, or on an exception; otherwise it returns GetHostValues' result.
     * An exception before the guest step skips the VM entries, but parameters already put stay in
     * outputData.
     */
    private int CollectPerformanceData(ArrayList<Double> arrlistOfCounterIDS, OutputData outputData,Connection connLocal)
    {
        int nRetValue = -1;
        
        try
        {                    
            logger.info("CollectPerformanceData:: Started");   
            
            Folder rootFolder = m_ServiceInstance.getRootFolder();
            logger.info("CollectPerformanceData:: The root folder name got is: " + rootFolder.getName()); 
            
            // The search walks the whole inventory under the root folder for HostSystem objects.
            // When several hosts are returned, only index 0 is used, both here and in the summary
            // methods.
            ManagedEntity[] HostMachineManagedEntity = new InventoryNavigator(rootFolder).searchManagedEntities("HostSystem");
            if(HostMachineManagedEntity == null || HostMachineManagedEntity.length == 0) 
            {
                logger.error("CollectPerformanceData:: Failed to get the Virtual host machine.");                       
                return nRetValue;
            }
                                    
            if(m_IsHostMachine)
            {
                // Get the host machine statistics.                
                GetHostMachineSummary(HostMachineManagedEntity, outputData);                
            }
                                   
            PerformanceManager perfMgr = m_ServiceInstance.getPerformanceManager();            
            // The provider summary gives the refresh interval, in seconds, of the entity's
            // real-time statistics. That value is used both to list the available metrics and as
            // the interval id of the query.
            PerfProviderSummary perfProviderSummary = perfMgr.queryPerfProviderSummary(HostMachineManagedEntity[0]);
            int nVirtualMachineRefreshRate = perfProviderSummary.getRefreshRate();                      
            
            logger.info("CollectPerformanceData:: VirtualMachineRefreshRate: " + nVirtualMachineRefreshRate);  
                        
            // Null begin and end times ask for every metric available at that interval, including
            // every instance of each counter. Filtering down to the configured counters happens
            // later, in GetHostPerfMetric.
            PerfMetricId[] perfMetric = perfMgr.queryAvailablePerfMetric(HostMachineManagedEntity[0], null, null, nVirtualMachineRefreshRate);                           
            // maxSample 1 asks for the most recent sample of each series. GetHostPerfMetric still
            // accepts a series that carries one or two values.
            PerfQuerySpec qSpec = createPerfQuerySpec(HostMachineManagedEntity[0], perfMetric, 1, nVirtualMachineRefreshRate);  
            PerfEntityMetricBase[] pValues =  perfMgr.queryPerf( new PerfQuerySpec[] {qSpec});
                                            
            // A null result skips host metrics and leaves nRetValue at -1, but the guest summary
            // below still runs.
            if(pValues != null)
            {
                //For HostMachine 
                nRetValue =  GetHostValues( pValues, arrlistOfCounterIDS, outputData, connLocal); 
            }
            
            // VM entries are added last, and they are collected whether or not the performance
            // query returned values.
            GetGuestMachineSummary(HostMachineManagedEntity, outputData);             
                                   
        }
        catch(Exception e)
        {
            logger.error("CollectPerformanceData:: (--Exception caught--). Description: " + e.toString());
        }
        
        return nRetValue;       
    }
    
    /**
     * Adds fixed host attributes, each as a one-element list whose UniqueName equals its key, then
     * four per-datastore lists keyed by datastore name. Each attribute is put as soon as it is
     * read. If a getter throws partway, the earlier attributes stay in outputData and the rest,
     * including all disk entries, are skipped.
     */
    private void GetHostMachineSummary(ManagedEntity[] HostMachineManagedEntity, OutputData outputData)
    {
        ArrayList<DataObject> alData = null;
        
        try
        {
            logger.info("GetHostMachineSummary:: Started.");            
            
            // The cast holds because the inventory search asked for HostSystem entities only.
            HostSystem host = (HostSystem)HostMachineManagedEntity[0];  
            
            DataObject dobj = new DataObject();
            dobj.UniqueName = "Product name";
            dobj.Data = host.getSummary().getConfig().getProduct().getName();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("Product name", alData);
           
            dobj = new DataObject();
            dobj.UniqueName = "HostName";
            dobj.Data = host.getName();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("HostName", alData);
                                    
            dobj = new DataObject();
            dobj.UniqueName = "OS Architecture";
            dobj.Data = host.getSummary().getConfig().getProduct().getOsType();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("OS Architecture", alData);
            
            dobj = new DataObject();
            dobj.UniqueName = "Version";
            dobj.Data = host.getSummary().getConfig().getProduct().getVersion();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("Version", alData);           
                        
            dobj = new DataObject();
            dobj.UniqueName = "Build";
            dobj.Data = host.getSummary().getConfig().getProduct().getBuild();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("Build", alData);
            
            dobj = new DataObject();
            dobj.UniqueName = "Vendor";
            dobj.Data = host.getSummary().getConfig().getProduct().getVendor();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("Vendor", alData);
            
            dobj = new DataObject();
            dobj.UniqueName = "Number of GuestOS Installed";
            // Counts every VM registered on the host, whatever its power state. A null array here
            // would throw and end the summary before the memory, CPU and disk entries.
            dobj.Data = (new Long(host.getVms().length)).toString();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("Number of GuestOS Installed", alData);
           
            dobj = new DataObject();
            dobj.UniqueName = "Memory";
            // The memory size is stored as the hardware summary reports it, a whole number with no
            // unit conversion, unlike the datastore sizes below.
            dobj.Data = (new Long(host.getSummary().getHardware().getMemorySize() )).toString();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("Memory", alData);
            
            dobj = new DataObject();
            dobj.UniqueName = "CPU";
            dobj.Data = host.getSummary().getHardware().getCpuModel();
            alData = new ArrayList<DataObject>();
            alData.add(dobj);            
            outputData.paramsWithUniqueInstance.put("CPU", alData);
            
            DataObject diskTotalSizeObj = null;
            DataObject diskSpaceUtilizationObj = null;
            DataObject diskFreeSpaceObj = null;
            DataObject diskUsedSpaceObj = null;
            double dUsedSize = 0;//Used space
            double dTotalSize = 0;//Total size
            double dFreeSpace = 0;//Free Space
            double dUtilization = 0;//Disk Space Utilization
            
            ArrayList<DataObject> alDiskTotalSize = new ArrayList<DataObject>();
            ArrayList<DataObject> alDiskSpaceUtilization = new ArrayList<DataObject>();
            ArrayList<DataObject> alDiskFreeSpace = new ArrayList<DataObject>();
            ArrayList<DataObject> alDiskUsedSpace = new ArrayList<DataObject>();
            
            // Each datastore adds one entry to each of the four lists. All four entries share the
            // datastore name as UniqueName, so the figures can be joined per datastore.
            Datastore[] DataStore = host.getDatastores();
            if(DataStore != null)
            {                
                for(int nIndex=0; nIndex<DataStore.length; nIndex++)
                {
                    diskTotalSizeObj = new DataObject();
                    diskSpaceUtilizationObj = new DataObject();
                    diskFreeSpaceObj = new DataObject();
                    diskUsedSpaceObj = new DataObject();
                    
                    diskTotalSizeObj.UniqueName = DataStore[nIndex].getInfo().getName();
                    diskSpaceUtilizationObj.UniqueName = DataStore[nIndex].getInfo().getName();
                    diskFreeSpaceObj.UniqueName = DataStore[nIndex].getInfo().getName();
                    diskUsedSpaceObj.UniqueName = DataStore[nIndex].getInfo().getName();      
                    
                    DatastoreSummary DSS = DataStore[nIndex].getSummary();
                    
                    //Size Collection
                    dTotalSize = DSS.getCapacity()/1024.0/1024/1024;//To convert into GiB
                    diskTotalSizeObj.Data = Double.toString(dTotalSize);
                    
                    //Free Space
                    dFreeSpace = DSS.getFreeSpace()/1024.0/1024/1024;//To convert into GiB
                    diskFreeSpaceObj.Data = Double.toString(dFreeSpace);
                    
                    //Used Size
                    dUsedSize = dTotalSize - dFreeSpace;
                    diskUsedSpaceObj.Data = Double.toString(dUsedSize);

                    //Disk Utilization
                    dUtilization = (dUsedSize / dTotalSize) * 100;                    
                    diskSpaceUtilizationObj.Data = Double.toString(dUtilization);
                                        
                    alDiskTotalSize.add(diskTotalSizeObj);
                    alDiskSpaceUtilization.add(diskSpaceUtilizationObj);
                    alDiskFreeSpace.add(diskFreeSpaceObj);
                    alDiskUsedSpace.add(diskUsedSpaceObj);                    
                }
            }
            
            //Disk Total Size objects adding into Output data.
            if(!alDiskTotalSize.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("VMWare disk total size", alDiskTotalSize);
            }
            else
            {
                logger.error("GetHostMachineSummary:: VMWare disk total size could not be collected!!!");
            }
            
            //Disk Space Utilization objects adding into Output data.
            if(!alDiskSpaceUtilization.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("VMWare disk space utilization", alDiskSpaceUtilization);
            }
            else
            {
                logger.error("GetHostMachineSummary:: VMWare disk space utilization could not be collected!!!");
            }
            
            //Disk Free Space objects adding into Output data.
            if(!alDiskFreeSpace.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("VMWare disk free space", alDiskFreeSpace);
            }
            else
            {
                logger.error("GetHostMachineSummary:: VMWare disk free space could not be collected!!!");
            }
            
            //Disk Used Space objects adding into Output data.
            if(!alDiskUsedSpace.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("VMWare disk used space", alDiskUsedSpace);
            }
            else
            {
                logger.error("GetHostMachineSummary:: VMWare disk used space could not be collected!!!");
            }            
        }
        catch(Exception e)
        {
            logger.error("GetHostMachineSummary:: (--Exception caught--). Description: " + e.toString());
        }       
    }
    
    /**
     * Adds per-VM name, power state, status text and availability, each keyed by the VM's UUID.
     * The lists are put only after the loop, so an exception on any one VM loses the entries of
     * every VM. A VM whose getConfig() is null is skipped.
     */
    private void GetGuestMachineSummary(ManagedEntity[] HostMachineManagedEntity, OutputData outputData)
    {
         ArrayList<DataObject> alVMName = null;
         ArrayList<DataObject> alVMState = null;   
         ArrayList<DataObject> alVMHealth = null;
         ArrayList<DataObject> alVMGUID = null;
         ArrayList<DataObject> alVMAvail = null;
         
         try
         {
             logger.info("GetGuestMachineSummary:: Started.");             

             HostSystem HSystem = (HostSystem)HostMachineManagedEntity[0];
             // Covers every VM registered on the first host, whatever its power state. The array
             // may be null, in which case all five lists stay empty and each absence is logged
             // below.
             VirtualMachine[] VMachines = HSystem.getVms();
             DataObject VMName = null;
             DataObject VMState = null;
             DataObject VMHealth = null;
             DataObject VMGUID = null;
             DataObject VMAvail = null;
            
             alVMName = new ArrayList<DataObject>();
             alVMState = new ArrayList<DataObject>();
             alVMHealth = new ArrayList<DataObject>();
             alVMGUID = new ArrayList<DataObject>();
             alVMAvail = new ArrayList<DataObject>();
             
            if(VMachines != null)
            {
                for (VirtualMachine VMachine:VMachines ) 
                {
                  VirtualMachineConfigInfo vminfo = VMachine.getConfig();
                  if(vminfo == null)
                  {
                      logger.error("GetGuestMachineSummary:: Config not available for VM: " + VMachine.getName());
                      continue;
                  }
                  VMName = new DataObject();
                  VMState = new DataObject();
                  VMHealth = new DataObject();
                  VMGUID = new DataObject();
                  VMAvail = new DataObject();
                  
                  // The same UUID is the UniqueName in every list, so a VM's name, state, status
                  // text and availability can be matched across parameters.
                  VMName.UniqueName = vminfo.getUuid();
                  VMState.UniqueName = vminfo.getUuid();
                  VMHealth.UniqueName = vminfo.getUuid();
                  VMGUID.UniqueName = vminfo.getUuid();
                  VMAvail.UniqueName = vminfo.getUuid();
                  
                  VMName.Data = VMachine.getName();    
                  // The power state enum is stored in its string form. The availability line below
                  // compares against that same string, so the two must keep the same spelling.
                  VMState.Data = VMachine.getSummary().getRuntime().getPowerState().toString();   
                  // name() yields the status constant's name, which getOverAllStatusValue compares
                  // with each ManagedEntityStatus constant to choose a descriptive sentence.
                  VMHealth.Data = getOverAllStatusValue(VMachine.getOverallStatus().name());    
                  VMGUID.Data = vminfo.getUuid();            
                  // Availability is binary: 100 for the poweredOn state string and 0 for any other
                  // state, such as poweredOff or suspended.
                  VMAvail.Data = VMState.Data.equals("poweredOn") ? "100" : "0";
                  
                  alVMName.add(VMName);   
                  alVMState.add(VMState);  
                  alVMHealth.add(VMHealth);
                  alVMGUID.add(VMGUID);
                  alVMAvail.add(VMAvail);
                }
            }                        
            
            //Virtual Machine Name adding into Output data.
            if(!alVMName.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("Virtual Machine Name", alVMName);
            }
            else
            {
                logger.error("GetGuestMachineSummary:: Virtual Machine Name could not be collected!!!");
            }
            
            //Virtual Machine State adding into Output data.
            if(!alVMState.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("Virtual Machine State", alVMState);
            }
            else
            {
                logger.error("GetGuestMachineSummary:: Virtual Machine State could not be collected!!!");
            }
            
            //Virtual Machine OverAll Health entry adding into Output data.
            if(!alVMHealth.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("Virtual Machine OverallStatus", alVMHealth);
            }
            else
            {
                logger.error("GetGuestMachineSummary:: Virtual Machine OverallStatus could not be collected!!!");
            }            
            
            //Virtual Machine GUID is only checked, not added into Output data.
            if(alVMGUID.isEmpty())
            {   
                logger.error("GetGuestMachineSummary:: Virtual Machine Label could not be collected!!!");
            }
            
            //Virtual Machine Availability entry adding into Output data.
            if(!alVMAvail.isEmpty())
            {
                outputData.paramsWithUniqueInstance.put("Virtual Machine Availability", alVMAvail);
            }
            else
            {
                logger.error("GetGuestMachineSummary:: Virtual Machine Availability could not be collected!!!");
            }
        }
        catch(Exception e)
        {
            logger.error("GetGuestMachineSummary:: (--Exception caught--). Description: " + e.toString());
        }
    }    
    
    /**
     * Builds the single spec passed to queryPerf: the entity's managed object reference, the
     * metric IDs, at most maxSample samples and the given interval id. The normal format makes the
     * server return PerfEntityMetric objects holding numeric arrays, which is the subtype
     * GetHostValues looks for. On an exception after construction, the partly filled spec is
     * returned.
     */
    private PerfQuerySpec createPerfQuerySpec(ManagedEntity me, PerfMetricId[] metricIds, int maxSample, int interval)
    {
        PerfQuerySpec qSpec = null;
        
        try
        {
            qSpec = new PerfQuerySpec();
            qSpec.setEntity(me.getMOR());
            qSpec.setMaxSample(new Integer(maxSample));
            qSpec.setMetricId(metricIds);
            qSpec.setFormat("normal");
            qSpec.setIntervalId(new Integer(interval));
         
        }catch(Exception exe)
        {
            logger.error("createPerfQuerySpec:: (--Exception caught--). Description: " + exe.toString());
        }
        
        return qSpec;       
    }        
        
    /**
     * Scans the query result for the first PerfEntityMetric and returns GetHostPerfMetric's result
     * for it; entries after that one are not examined. Returns -1 when the array has no such entry
     * or when reading an entity throws.
     */
    private int GetHostValues(PerfEntityMetricBase[] values, ArrayList<Double> arrlistOfCounterIDS, OutputData outputData,Connection connLocal)
    {
        try
        {
            for (int i=0; i<values.length; ++i) 
            {
                // Joins the managed object type and id with a colon, for logging only.
                String entityDesc = values[i].getEntity().getType() + ":" + values[i].getEntity().get_value();
                logger.info("GetHostValues:: DisplayValues Entity: " + entityDesc);
                                            
                if (values[i] instanceof PerfEntityMetric) 
                {
                    // Means for a complete host machine, not for any specific VM.   
                    return GetHostPerfMetric((PerfEntityMetric)values[i], arrlistOfCounterIDS, outputData,connLocal);
                } 
                else
                    logger.info("GetHostValues:: UnExpected sub-type of PerfEntityMetricBase.");                
            }
            
        }catch(Exception e)
        {
            logger.error("GetHostValues:: (--Exception caught--). Description: " + e.toString());
        }       
        
        return -1;
    }
    
    /**
     * Walks every integer series of one host's result and keeps those whose counter ID is in the
     * configured list. For each kept series it takes one sample value and files it under the
     * parameter list chosen by the counter ID, with the series instance as UniqueName. The three
     * disk counters also call a database function to get a cumulative figure. Lists are put only
     * after the loop, so an exception anywhere returns -1 with none of them added. Otherwise it
     * returns 1, even when every list was empty.
     */
    private int GetHostPerfMetric(PerfEntityMetric pem, ArrayList<Double> arrlistOfCounterIDS, OutputData outputData,Connection connLocal)
    {
        try
        {
            PerfMetricSeries[] vals = pem.getValue();
            String strInstanceID = "";
            String strQuery = "";
            
            // One list per output parameter. A counter reported for several instances adds one
            // entry per instance to the same list.
            ArrayList<DataObject> alAvgCpuUsage = new ArrayList<DataObject>(), alAvgCpuUsageMgHz = new ArrayList<DataObject>();
            ArrayList<DataObject> alAvgNetUsage = new ArrayList<DataObject>(), alNetRecvAvg = new ArrayList<DataObject>(), alNetTransAvg = new ArrayList<DataObject>();
            ArrayList<DataObject> alConsumedAvg = new ArrayList<DataObject>(), alActiveMemAvg = new ArrayList<DataObject>(), alGrantedMemAvg = new ArrayList<DataObject>(), alSwapMemAvg = new ArrayList<DataObject>();
            ArrayList<DataObject> alMemOverheadAvg = new ArrayList<DataObject>(), alMemBalloonAvg = new ArrayList<DataObject>(), alDiskReadRateAvg = new ArrayList<DataObject>(), alCumulativeDiskReadRateAvg = new ArrayList<DataObject>();
            ArrayList<DataObject> alDiskWriteRateAvg = new ArrayList<DataObject>(), alCumulativeDiskWriteRateAvg = new ArrayList<DataObject>(), alDiskUsageAvg = new ArrayList<DataObject>(), alCumulativeDiskUsageAvg = new ArrayList<DataObject>(); 
            // The null check in the loop condition lets a result with no series fall through to
            // the empty-list logging below.
            for (int j=0; vals!=null && j<vals.length; ++j) 
            {
                if (vals[j] instanceof PerfMetricIntSeries)
                {
                    long lPerfCounterID = vals[j].getId().getCounterId();
                    // The counter ID is boxed as a Double to match the configured list; for
                    // example, counter 65541 becomes 65541.0. A series whose counter is not listed
                    // is ignored, with no log line and no pause.
                    if(arrlistOfCounterIDS.contains(new Double(lPerfCounterID)))
                    {
                        strInstanceID = vals[j].getId().getInstance();
                        
                        logger.info("GetHostPerfMetric:: CounterID:" + lPerfCounterID + ": InstanceID:" + strInstanceID + ":");

                        PerfMetricIntSeries val = (PerfMetricIntSeries) vals[j];
                        long[] longs = val.getValue();
                        // 1 means the second of two samples is used, 0 means the only sample is
                        // used. For example, {40, 55} yields 55 and {40} yields 40.
                        int nConsiderSecondItrValue = 1;
                        // A null value array is only logged. The switch and the pause below are
                        // both skipped for it.
                        if (longs == null) 
                        {
                            logger.error("GetHostPerfMetric:: Didn't receive PerfMetricInSeries for given counterID!!!");
                        }
                        else
                        {
                            logger.info("GetHostPerfMetric:: Iteration Received :: " + longs.length);
                            
                            // Only lengths 1 and 2 are accepted; any other length, including more
                            // than two samples, is skipped with the size-0 log message. Only the
                            // sample that will actually be used is checked for a negative value,
                            // so {-1, 55} still reports 55.
                            if(longs.length == 2)
                            {
                                if(longs[1] >= 0)
                                {
                                    // We will consider value of second iteration.
                                }
                                else
                                {
                                    logger.error("GetHostPerfMetric:: Negative Value received for longs[1] !!! so skipping--> Value: " + longs[1]);
                                    continue;
                                }
                            }
                            else if(longs.length == 1)
                            {   
                                if(longs[0] >= 0)
                                {
                                    nConsiderSecondItrValue = 0;
                                }
                                else
                                {
                                    logger.error("GetHostPerfMetric:: Negative Value received for longs[0] !!! so skipping--> Value: " + longs[0]);
                                    continue;
                                }
                            }
                            else
                            {
                                logger.error("GetHostPerfMetric:: Didn't receive PerfMetricInSeries for given counterID!!!. Array size is 0");
                                continue;
                            }                            
                            
                             // The cast to int is exact for every counter ID handled here. Each
                             // case replaces an empty instance ID with localhost before it becomes
                             // the UniqueName, so instance names are never empty in the output.
                             switch((int)lPerfCounterID)
                             {
                                case 1: // CPU utilization 

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    
                                    DataObject dobjj = new DataObject();
                                    dobjj.UniqueName = strInstanceID;                                    
                                    
                                    double dCpuUsage = 0.0;
                                    if(nConsiderSecondItrValue == 1)
                                    {                                        
                                        dCpuUsage = longs[1];                                    
                                    }
                                    else
                                    {
                                        dCpuUsage = longs[0];
                                    }
                                    
                                    // The raw value is scaled by 0.01, so 2500 becomes 25.0 and is
                                    // stored as the text 25.0. This is the only case that scales
                                    // its value.
                                    dCpuUsage = dCpuUsage * 0.01;
                                    dobjj.Data = (new Double(dCpuUsage)).toString();
                                    alAvgCpuUsage.add(dobjj);
                                    break;

                                case 5: // CPU usage

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobja = new DataObject();
                                    dobja.UniqueName = strInstanceID;
                                    
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        // This and the other non-disk cases below copy the chosen
                                        // sample unchanged as a decimal string; for example, 1843
                                        // stays 1843.
                                        dobja.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobja.Data = (new Long(longs[0])).toString();
                                    }
                                    alAvgCpuUsageMgHz.add(dobja);
                                    break;

                                case 65541: //Granted Memory

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjMem = new DataObject();
                                    dobjMem.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjMem.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjMem.Data = (new Long(longs[0])).toString();
                                    }
                                    alGrantedMemAvg.add(dobjMem);		
                                    break;

                                case 65545://ACTIVE Memory 

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjMem2 = new DataObject();
                                    dobjMem2.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjMem2.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjMem2.Data = (new Long(longs[0])).toString();
                                    }
                                    alActiveMemAvg.add(dobjMem2);
                                    break;

                                case 65561://Swapped Memory 

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjMem3 = new DataObject();
                                    dobjMem3.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjMem3.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjMem3.Data = (new Long(longs[0])).toString();
                                    }
                                    alSwapMemAvg.add(dobjMem3);
                                    break;

                                case 65586: //Memory overhead

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjMem4 = new DataObject();
                                    dobjMem4.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjMem4.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjMem4.Data = (new Long(longs[0])).toString();
                                    }
                                    alMemOverheadAvg.add(dobjMem4);
                                    break;

                                case 65582: //Memory Balloon

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjMem5 = new DataObject();
                                    dobjMem5.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjMem5.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjMem5.Data = (new Long(longs[0])).toString();
                                    }
                                    alMemBalloonAvg.add(dobjMem5);

                                    break;

                                case 65611: //Consumed memory

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjMem6 = new DataObject();
                                    dobjMem6.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjMem6.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjMem6.Data = (new Long(longs[0])).toString();
                                    }
                                    alConsumedAvg.add(dobjMem6);
                                    break;

                                case 196609: //Network Usage

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobj = new DataObject();
                                    dobj.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobj.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobj.Data = (new Long(longs[0])).toString();
                                    }
                                    alAvgNetUsage.add(dobj);
                                    break;

                                case 196614: //Network throughput for received packets

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjt1 = new DataObject();
                                    dobjt1.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjt1.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjt1.Data = (new Long(longs[0])).toString();
                                    }
                                    alNetRecvAvg.add(dobjt1);  
                                    break;

                                case 196615: //Network throughput for transmitted packets

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjt2 = new DataObject();
                                    dobjt2.UniqueName = strInstanceID;
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        dobjt2.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        dobjt2.Data = (new Long(longs[0])).toString();
                                    }
                                    alNetTransAvg.add(dobjt2);          
                                    break;

				// Besides the raw value, builds a Perf_Val_DiskIO call with these arguments in
				// order: the sample, the resource ID, the site ID, the usage constant, 0, and the
				// instance name. Single quotes in the name are doubled, so it's is sent as it''s.
				// The single result becomes the cumulative entry unless it equals REJECT in any
				// letter case; in that case only the raw entry is kept.
				case 131073: // Disk usage difference for host machine disk.
                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjt3 = new DataObject();
                                    DataObject cumlUsageObj = new DataObject();
                                    dobjt3.UniqueName = strInstanceID;
                                    cumlUsageObj.UniqueName = strInstanceID;
                                    String strCumulativeUsage = "";
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        strQuery = "SELECT Perf_Val_DiskIO('" + longs[1] + "', " + outputData.ResourceID + ", " + GenericPoller.siteId + ", " + CUMULATIVE_DISKIO_USAGE + ", 0, '" + strInstanceID.replace("'", "''") +"') AS OutputValue;";
                                        dobjt3.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        strQuery = "SELECT Perf_Val_DiskIO('" + longs[0] + "', " + outputData.ResourceID + ", " + GenericPoller.siteId + ", " + CUMULATIVE_DISKIO_USAGE + ", 0, '" + strInstanceID.replace("'", "''") +"') AS OutputValue;";
                                        dobjt3.Data = (new Long(longs[0])).toString();
                                    }
                                    alDiskUsageAvg.add(dobjt3);
                                    // Runs on connLocal, the connection passed down from poll,
                                    // once per disk usage series. A host reporting many disk
                                    // instances therefore issues as many queries.
                                    strCumulativeUsage = VMPerformance.vmMon.getValueFromQuery(strQuery,connLocal);
                                    if(!strCumulativeUsage.equalsIgnoreCase("REJECT"))
                                    {
                                        cumlUsageObj.Data = strCumulativeUsage;
                                        alCumulativeDiskUsageAvg.add(cumlUsageObj);
                                    }
                                    break;

                                // Same pattern as the usage case but with the read rate constant.
                                // The raw and cumulative values go to separate lists and so to
                                // separate output parameters.
                                case 131078: // Disk read rate difference for host machine disk.
                                    
                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjt4 = new DataObject();
                                    DataObject cumlReadRateObj = new DataObject();
                                    dobjt4.UniqueName = strInstanceID;
                                    cumlReadRateObj.UniqueName = strInstanceID;
                                    String strCumulativeReadRate = "";
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        strQuery = "SELECT Perf_Val_DiskIO('" + longs[1] + "', " + outputData.ResourceID + ", " + GenericPoller.siteId + ", " + CUMULATIVE_DISKIO_READ_RATE + ", 0, '" + strInstanceID.replace("'", "''") +"') AS OutputValue;";
                                        dobjt4.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        strQuery = "SELECT Perf_Val_DiskIO('" + longs[0] + "', " + outputData.ResourceID + ", " + GenericPoller.siteId + ", " + CUMULATIVE_DISKIO_READ_RATE + ", 0, '" + strInstanceID.replace("'", "''") +"') AS OutputValue;";
                                        dobjt4.Data = (new Long(longs[0])).toString();
                                    }
                                    alDiskReadRateAvg.add(dobjt4);
                                    strCumulativeReadRate = VMPerformance.vmMon.getValueFromQuery(strQuery,connLocal);
                                    if(!strCumulativeReadRate.equalsIgnoreCase("REJECT"))
                                    {
                                        cumlReadRateObj.Data = strCumulativeReadRate;
                                        alCumulativeDiskReadRateAvg.add(cumlReadRateObj);
                                    }
                                    break;

                                // Same pattern again with the write rate constant; a REJECT result
                                // drops only the cumulative write entry for this instance.
                                case 131079: // Disk write rate difference for host machine disk.

                                    if(strInstanceID.length() <= 0)
                                    {
                                        strInstanceID = "localhost";
                                    }
                                    DataObject dobjt5 = new DataObject();
                                    DataObject cumlWriteRateObj = new DataObject();
                                    dobjt5.UniqueName = strInstanceID;
                                    cumlWriteRateObj.UniqueName = strInstanceID;
                                    String strCumulativeWriteRate = "";
                                    if(nConsiderSecondItrValue == 1)
                                    {
                                        strQuery = "SELECT Perf_Val_DiskIO('" + longs[1] + "', " + outputData.ResourceID + ", " + GenericPoller.siteId + ", " + CUMULATIVE_DISKIO_WRITE_RATE + ", 0, '" + strInstanceID.replace("'", "''") +"') AS OutputValue;";
                                        dobjt5.Data = (new Long(longs[1])).toString();
                                    }
                                    else
                                    {
                                        strQuery = "SELECT Perf_Val_DiskIO('" + longs[0] + "', " + outputData.ResourceID + ", " + GenericPoller.siteId + ", " + CUMULATIVE_DISKIO_WRITE_RATE + ", 0, '" + strInstanceID.replace("'", "''") +"') AS OutputValue;";
                                        dobjt5.Data = (new Long(longs[0])).toString();
                                    }
                                    alDiskWriteRateAvg.add(dobjt5);
                                    strCumulativeWriteRate = VMPerformance.vmMon.getValueFromQuery(strQuery,connLocal);
                                    if(!strCumulativeWriteRate.equalsIgnoreCase("REJECT"))
                                    {
                                        cumlWriteRateObj.Data = strCumulativeWriteRate;
                                        alCumulativeDiskWriteRateAvg.add(cumlWriteRateObj);
                                    }
                                    break;

                                // An ID that is in the configured list but has no case is logged
                                // as unsupported and produces no entry, yet it still goes through
                                // the pause below.
                                default:
                                    logger.warn("GetHostPerfMetric:: Unsupported counterID: " + lPerfCounterID);
                                    break;
                            }

                            try
                            {
                                // A 100 ms pause follows every series that reached the switch, so
                                // 30 matched series add about three seconds to a poll. An
                                // interrupt during the pause is only logged.
                                Thread.sleep(100);
                            }
                            catch(Exception ex)
                            {
                                logger.error("GetHostPerfMetric:: Exception caught while sleep. Description: " + ex);
                            }       
                        }
                    }                    
                }
            }

            // Each list becomes a parameter only when it is non-empty. A counter missing from the
            // configuration or from the host's result therefore leaves its parameter out instead
            // of adding an empty list.
            if(alAvgCpuUsage.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Average cpu usage stats could not be collected!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host cpu utilization", alAvgCpuUsage);
            }
            
            if(alAvgCpuUsageMgHz.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Average cpu usage stats of all powered on VM could not be collected!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host cpu usage measured in megahertz", alAvgCpuUsageMgHz);
            }
            
            if(alAvgNetUsage.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Average network usage could not be collected!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host network usage average", alAvgNetUsage);
            }
            
            if(alNetRecvAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Average network throughput for received traffic could not be collected!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host network throughput for received traffic", alNetRecvAvg);
            }
            
            if(alNetTransAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Average network throughput for transmitted traffic could not be collected!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host network throughput for transmitted traffic", alNetTransAvg);
            }
            
            if(alConsumedAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host consumed memory param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host consumed memory", alConsumedAvg);
            }
            
            if(alActiveMemAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host active memory param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host active memory", alActiveMemAvg);
            }
            
            if(alGrantedMemAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host granted memory param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host granted memory", alGrantedMemAvg);
            }
            
            if(alSwapMemAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host swapped memory param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host swap used memory", alSwapMemAvg);
            }
            
            if(alMemOverheadAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host memory overhead param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host memory overhead average", alMemOverheadAvg);
            }
            
            if(alMemBalloonAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host memory balloon param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host memory balloon", alMemBalloonAvg);
            }
            
            if(alDiskReadRateAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host diskIO read rate param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host diskIO read rate", alDiskReadRateAvg);
            }
            
            // A cumulative list can be empty while its raw list is not; this happens when every
            // database call for that counter returned REJECT.
            if(alCumulativeDiskReadRateAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host cumulative diskIO read rate param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host cumulative diskIO read rate", alCumulativeDiskReadRateAvg);
            }
            
            if(alDiskWriteRateAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host diskIO write rate param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host diskIO write rate", alDiskWriteRateAvg);
            }
            
            if(alCumulativeDiskWriteRateAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host cumulative diskIO write rate param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host cumulative diskIO write rate", alCumulativeDiskWriteRateAvg);
            }
            
            if(alDiskUsageAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host diskIO usage param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host diskIO usage", alDiskUsageAvg);
            }
            
            if(alCumulativeDiskUsageAvg.isEmpty())
            {
                logger.error("GetHostPerfMetric:: Failed to collect host cumulative diskIO usage param!!!");
            }
            else
            {
                outputData.paramsWithUniqueInstance.put("VMWare host cumulative diskIO usage", alCumulativeDiskUsageAvg);
            }
            
        }catch(Exception e)
        {
            logger.error("GetHostPerfMetric:: (--Exception caught--). Description: " + e.toString());
            return -1;
        }    
        
        return 1;
    }
    
    /**
     * Only constructs a poller; no connection is made and nothing is polled.
     */
    public static void main(String[] args)  
    {
        VMWarePoller obj = new VMWarePoller();
    }
    
    /**
     * Maps a ManagedEntityStatus constant name to a sentence by case-insensitive comparison, so
     * red, RED and Red all give the same text. Any other string, including null, matches no
     * branch, because equalsIgnoreCase returns false for null, and it gets the same unknown text
     * as gray.
     */
    public String getOverAllStatusValue(String strManagedEntityStatus) 
    {
        try 
        {
            //  The entity definitely has a problem// 
            if (ManagedEntityStatus.red.toString().equalsIgnoreCase(strManagedEntityStatus)) 
            {
                return "The entity definitely has a problem";
            } 
            //  The entity might have a problem// 
            else if (ManagedEntityStatus.yellow.toString().equalsIgnoreCase(strManagedEntityStatus)) 
            {
                return "The entity might have a problem";
            } 
            //  The status is unknown//     
            else if (ManagedEntityStatus.gray.toString().equalsIgnoreCase(strManagedEntityStatus)) 
            {
                return "The status is unknown";
            } 
            //  The entity is OK//
            else if (ManagedEntityStatus.green.toString().equalsIgnoreCase(strManagedEntityStatus)) 
            {
                return "The entity is OK";
            } 
            else 
                return "The status is unknown";
        } 
        catch (Exception ex) 
        {
            logger.error("getOverAllStatusValue:: Exception caught. Description: " + ex);
            return "Failed to get the status";
        }
    }
}
