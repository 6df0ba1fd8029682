/*
 * Polls one XenServer host for a monitored resource and returns its results as an OutputData whose
 * paramsWithUniqueInstance maps each metric name to a list of DataObjects, each naming an instance
 * and its value as text. poll reads the configuration, decrypts the password and connects through
 * XenConnect, then records host availability as "100.0" or "0.0". On success,
 * CollectPerformanceData runs the summary and then the performance collectors, all filling the
 * same OutputData through the same Connection. Each collector catches and logs its own exceptions,
 * so a failed area leaves only its own keys absent. The Xen session is closed in poll's finally
 * block after collection.
 */
package com.brilador.sims.vmperformance.xen;

import com.pririnia.security.encryption.EncryptionUtil;
import com.brilador.sims.GenPoller.DataObject;
import com.brilador.sims.GenPoller.OutputData;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.HostCpu;
import com.xensource.xenapi.HostMetrics;
import com.xensource.xenapi.PIF;
import com.xensource.xenapi.PIFMetrics;
import com.xensource.xenapi.SR;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class XENPoller {
	public static Logger logger = Logger.getLogger(XENPoller.class);
	/**
	 * Instance flag set to true once poll passes the host-flag check, and never set back to false.
	 * It gates the availability entries in poll and the collection work in CollectPerformanceData.
	 */
	boolean m_IsHostMachine = false;
	/**
	 * Static, so a value set here is shared by every poller instance. poll clears it before each
	 * connect; when the connect leaves it non-empty, it replaces the default connection-failure text.
	 */
	public static String errorDesc = "";
	/**
	 * Relative path handed to EncryptionUtil.decrypt together with the stored password before
	 * connecting.
	 */
	static final String strAESInstallationPath = "../../WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties";
	/**
	 * Returns null when the configuration is null, when the "Host Machine" flag is not 1, or when
	 * an exception is thrown before the OutputData is built. Otherwise it returns the OutputData,
	 * which may be only partly filled if a later step throws.
	 */
	public OutputData poll(int nResourceID, String strResourceName,Hashtable<String, String> hConfDetailList ) {
		Hashtable<String, String> ConfigParams = hConfDetailList;
		OutputData outputData = null;
		XenConnect XenConObj = null;
		Set XenHost = null;
		try {
			logger.info("poll:: XENPoller Started for resourceID: "+ nResourceID );
			if (ConfigParams == null) {
				logger.error("poll:: XENPoller: Invalid configuration details for resourceID: "+nResourceID);
				return outputData;
			}
			int nIsHostMachine = 0;
			String strHostURL = "";
			String strUserName = "";
			String  strPassword = "";
			// The flag must be numeric: a missing or non-numeric value makes parseInt throw. The
			// outer catch logs it, and poll returns null.
			nIsHostMachine = Integer.parseInt(ConfigParams.get("Host Machine"));
			strHostURL = ConfigParams.get("Host Machine URL");
			strUserName = ConfigParams.get("Username");
			strPassword = ConfigParams.get("Password");
			strPassword = EncryptionUtil.decrypt(strAESInstallationPath, strPassword);
			// Only a flag of exactly 1 continues; any other number returns null before anything is
			// connected.
			if (1 != nIsHostMachine )  {
				logger.error("poll:: Host machine flag is not set for Url: "+ strHostURL);
				return outputData;
			}
			m_IsHostMachine = true;

			outputData = new OutputData();
			outputData.ResourceID = nResourceID;
			outputData.ResourceName = strResourceName;
			outputData.uniqueParam = strResourceName;
			outputData.IsMultipleInstance = true;
			outputData.paramsWithUniqueInstance = new Hashtable<>();


			ArrayList<DataObject> alDataObject = new ArrayList<DataObject>();
			XenConObj = new XenConnect();
			errorDesc = "";
			// A connect exception is logged and swallowed, so XenHost stays null and the failure
			// branch below builds the result.
			try
			{
				XenHost = XenConObj.Connect(strHostURL,strUserName,strPassword);
			}
			catch(Exception exXENCnct)
			{
				logger.info("poll:: VMWarePoller: Failed to connect to host machine .");
				
			}
			// Failure path: availability "0.0" under the resource name, dataCollectStatus 0 and an
			// error text, with no metrics collected.
			if(XenHost == null)
			{
				if (m_IsHostMachine) {
					logger.error("poll:: VMWarePoller: Failed to connect to host machine");
					DataObject dobj = new DataObject();
					dobj.UniqueName = strResourceName;
					dobj.Data = "0.0";
					alDataObject.add(dobj);
					outputData.paramsWithUniqueInstance.put(
							"XEN Server host availability", alDataObject);
				}
				outputData.dataCollectStatus = 0;
				if (errorDesc.length() > 0) {
					outputData.errorDesc = errorDesc; 
				} else {
					outputData.errorDesc = "Failed to connect to the host machine";
				}
				return outputData;
			}
			// Success path: availability "100.0" and status 1 are set before collection. The
			// collectors catch their own exceptions, so the status stays 1 even when some metrics
			// are missing.
			if (m_IsHostMachine) {
			DataObject dobj = new DataObject();
			dobj.UniqueName = strResourceName;
			dobj.Data = "100.0";
			alDataObject.add(dobj);
			outputData.paramsWithUniqueInstance.put(
					"XEN Server host availability", alDataObject);

			outputData.dataCollectStatus = 1;}

			// Needs the session still open, which is why it runs inside the try, before finally
			// closes the session.
			CollectPerformanceData(XenHost,outputData, XenConObj.getConnection());

		} catch (Exception exXen) {
			logger.error("poll:: XENPoller:: (--Exception caught--). Description : "+ exXen.toString());
		} finally {
			// Close the Xen server session.
			try {
				// XenConObj is still null on the early returns for bad configuration, so no
				// session close is attempted for them.
				if (XenConObj != null) {
					XenConObj.sessionClose();
					XenConObj = null;
				}
			} catch (Exception exSesn) {
				logger.error("poll:: XENPoller:: (--Exception Caught--) while closing the server session connection. Description : "
								+ exSesn.toString());
			}
			// Runs on every exit path, including the early returns inside the try.
			System.gc();
		}
		return outputData;
	}
	/**
	 * Returns 1 when both steps ran and -1 otherwise. Because each step catches its own
	 * exceptions, 1 does not mean every metric was collected.
	 */
	private int CollectPerformanceData(Set XenHost, OutputData outputData ,Connection connection) {
		int nRetValue = -1;
		try {
			if (m_IsHostMachine) {
				GetHostMachineSummary(XenHost,outputData, connection);
				GetHostMachinePerData(XenHost,outputData, connection);
				nRetValue = 1;
			}
		} catch (Exception exClct) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with CollectPerformanceData . Description : "
							+ exClct.toString());
		}
		return nRetValue;
	}
	/**
	 * Reads only the first element of the host set. An empty set throws an index exception, which
	 * the catch logs. A single try covers every step, so any failure (for example, an unparsable
	 * expiry) also skips the later entries, such as the guest count.
	 */
	private void GetHostMachineSummary(Set XenHost, OutputData outputData,Connection connection) {
		ArrayList<DataObject> alData = null;
		DataObject dobj  = null;
		try {

			Object HostSystem[] = XenHost.toArray();
			Host HostInfo = (Host)HostSystem[0];
			Map mapProductInfo = HostInfo.getSoftwareVersion(connection);
			Set Key = mapProductInfo.keySet();
			Collection Temp =  mapProductInfo.values();
			Object Data[] = Temp.toArray();
			// Keys and values are paired by index, so this relies on the map's key set and values
			// collection iterating in the same order.
			Object KeyTemp[] = Key.toArray();
			String strHostIP = HostInfo.getAddress(connection);
			dobj = new DataObject();
			dobj.UniqueName = "Host IPAddress";
			dobj.Data= strHostIP;
			alData = new ArrayList<DataObject>();
			alData.add(dobj);
			outputData.paramsWithUniqueInstance.put("Host IPAddress", alData);
			System.out.println("Host IP     " + strHostIP);

			// Only four software-version keys produce entries. Other keys are ignored, and a key
			// the host does not report produces no entry.
			for(int nIndex = 0;nIndex<Data.length;nIndex++)
				if(KeyTemp[nIndex].toString().equals("product_version"))
				{
					dobj = new DataObject();
					dobj.UniqueName = "Version";
					dobj.Data = Data[nIndex].toString();
					alData = new ArrayList<DataObject>();
					alData.add(dobj);
					outputData.paramsWithUniqueInstance.put("Version", alData);
					System.out.println("Version     " + Data[nIndex].toString());
				}
				else if(KeyTemp[nIndex].toString().equals("product_brand"))
				{
					dobj = new DataObject();
					dobj.UniqueName = "Product name";
					dobj.Data= Data[nIndex].toString();
					alData = new ArrayList<DataObject>();
					alData.add(dobj);
					outputData.paramsWithUniqueInstance.put("Product name", alData);
					System.out.println("Product name    " + Data[nIndex].toString());
				}
				else if(KeyTemp[nIndex].toString().equals("build_number"))
				{
					dobj = new DataObject();
					dobj.UniqueName = "Build";
					dobj.Data = Data[nIndex].toString();
					alData = new ArrayList<DataObject>();
					alData.add(dobj);
					outputData.paramsWithUniqueInstance.put("Build", alData);
					System.out.println("Build   " + Data[nIndex].toString());
				}
				else if(KeyTemp[nIndex].toString().equals("hostname"))
				{
					dobj = new DataObject();
					dobj.UniqueName = "Host Name";
					dobj.Data = Data[nIndex].toString();
					alData = new ArrayList<DataObject>();
					alData.add(dobj);
					outputData.paramsWithUniqueInstance.put("Host Name", alData);
					System.out.println("Host Name   " + Data[nIndex].toString());
				}
			// The license map is paired by index the same way as the software-version map above.
			Map License = HostInfo.getLicenseParams(connection);
			Set KeyLicense = License.keySet();
			Collection TempData =  License.values();
			Object LicenseData[] = TempData.toArray();
			Object LicenseKey[] = KeyLicense.toArray();
			for(int nIndex = 0;nIndex<LicenseData.length;nIndex++)
			{
				if(LicenseKey[nIndex].toString().equals("sku_marketing_name"))
				{
					dobj = new DataObject();
					dobj.UniqueName = "Vendor";
					dobj.Data = LicenseData[nIndex].toString();
					alData = new ArrayList<DataObject>();
					alData.add(dobj);
					outputData.paramsWithUniqueInstance.put("Vendor", alData);
					System.out.println("Vendor      " + LicenseData[nIndex].toString());
				}
				else if(LicenseKey[nIndex].toString().equals("company"))
				{
					dobj = new DataObject();
					dobj.UniqueName = "Company";
					dobj.Data = LicenseData[nIndex].toString();
					alData = new ArrayList<DataObject>();
					alData.add(dobj);
					outputData.paramsWithUniqueInstance.put("Company", alData);
					System.out.println("Company     " + LicenseData[nIndex].toString());
				}
				else if(LicenseKey[nIndex].toString().equals("expiry"))
				{
					String strExpire = LicenseData[nIndex].toString();
					// The text before the first "T" is parsed as yyyyMMdd and written back as
					// dd-MM-yyyy. A value without "T" adds nothing. A ParseException leaves the
					// method, skipping the guest count.
					if(strExpire.contains("T"))
					{
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
						strExpire = strExpire.substring(0, strExpire.indexOf("T"));
						Date date = formatter.parse(strExpire);
						dobj = new DataObject();
						dobj.UniqueName = "License Expiry";
						dobj.Data = new SimpleDateFormat("dd-MM-yyyy").format(date);
						alData = new ArrayList<DataObject>();
						alData.add(dobj);
						outputData.paramsWithUniqueInstance.put("License Expiry", alData);
						System.out.println("License Expiry     " + dobj.Data);
					}
				}
			}
			// Counts VMs that are not templates and whose name label lacks "Control domain on
			// host:". GetGuestMachineInfo applies the same filter.
			Set<VM> vm =  VM.getAll(connection);
			Object VMachine[] = vm.toArray();
			int nGuestCount = 0;
			for(int i=0;i<VMachine.length;i++)
			{
				VM TempVM = (VM)VMachine[i];
				if(!TempVM.getIsATemplate(connection) && !TempVM.getNameLabel(connection).contains("Control domain on host:"))
				{
					nGuestCount++;
				}
			}
			dobj = new DataObject();
			dobj.UniqueName = "Number of GuestOS Installed";
			dobj.Data = String.valueOf(nGuestCount);
			alData = new ArrayList<DataObject>();
			alData.add(dobj);
			outputData.paramsWithUniqueInstance.put("Number of GuestOS Installed", alData);
			System.out.println("Number of GuestOS Installed     " + nGuestCount);
		}catch (Exception exMacSum) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with GetHostMachineSummary . Description : "+ exMacSum.toString());
		}
	}
	/**
	 * Runs the five collectors in a fixed order, each on the same connection and OutputData. Each
	 * catches its own exceptions, so one failure does not stop the ones after it. The host set is
	 * passed through but is not read by the guest collector.
	 */
	public void GetHostMachinePerData(Set XenHost, OutputData outputData,Connection connection) {
		try {
			GetHostPhysicalMemory(XenHost,outputData,connection);
			
			GetHostCPUUtilisation(XenHost,outputData,connection);
			
			GetHostNICData(XenHost,outputData,connection);
			
			GetDiskUtilisation(XenHost,outputData,connection);
			
			GetGuestMachineInfo(outputData,connection);
				
		} catch (Exception exHstPer) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with GetHostMachinePerData . Description : "+ exHstPer.toString());
		}
	}
	/**
	 * Adds up the memory of every host in the set, so a multi-host set reports combined totals
	 * under the single instance "localhost".
	 */
	public void GetHostPhysicalMemory(Set XenHost, OutputData outputData,Connection connection) 
	{
		try
		{	
			ArrayList<DataObject> alTotPhysicalMem 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alFreePhysicalMem = new ArrayList<DataObject>();
			ArrayList<DataObject> alPhyMemUtilised  = new ArrayList<DataObject>();
			Object HostSystem[] = XenHost.toArray();
			long lTotPhysicalMemory = 0 ;
			float fPhyMemoryUtilised = 0;
			long lFreePhysicalMemory = 0;
			for(int i=0;i<HostSystem.length;i++)
			{
				Host Temp = (Host)HostSystem[i];
				HostMetrics metrics = Temp.getMetrics(connection);
				// Bytes are converted to MB by integer division for each host before summing,
				// dropping any remainder. For example, 17179869184 bytes becomes 16384.
				lFreePhysicalMemory = lFreePhysicalMemory + metrics.getMemoryFree(connection)/1024/1024;
				lTotPhysicalMemory  = lTotPhysicalMemory  + metrics.getMemoryTotal(connection)/1024/1024;
				
			}
			// The float cast makes this float division. With a total of 16384 and 4096 free,
			// (16384-4096)/16384*100 = 75.0. With a total of 0 (empty host set), the result is NaN
			// rather than an exception.
			fPhyMemoryUtilised = (float)(lTotPhysicalMemory - lFreePhysicalMemory)/lTotPhysicalMemory *100;
			System.out.println("Get Physical Memory Total       : "+lTotPhysicalMemory + "MB");
			System.out.println("Get Physical Memory Free        : "+lFreePhysicalMemory + "MB");
			System.out.println("Get Physical Memory Utilised    : "+fPhyMemoryUtilised + "%");
			
			
			DataObject dobj = new DataObject();
			// All three memory metrics use the instance name "localhost".
			dobj.UniqueName = "localhost";
			dobj.Data= String.valueOf(lTotPhysicalMemory);
			alTotPhysicalMem.add(dobj);
			
			dobj = new DataObject();
			dobj.UniqueName = "localhost";
			dobj.Data= String.valueOf(lFreePhysicalMemory);
			alFreePhysicalMem.add(dobj);
			
			dobj = new DataObject();
			dobj.UniqueName = "localhost";
			dobj.Data= String.valueOf(fPhyMemoryUtilised);
			alPhyMemUtilised.add(dobj);

			if(alTotPhysicalMem.isEmpty()){
				logger.error("GetHostRAMDetails :: Total Physical Memory stats could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Total Physical Memory", alTotPhysicalMem);
			}

			if(alFreePhysicalMem.isEmpty()){
				logger.error("GetHostRAMDetails :: Free Physical Memory could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Free Physical Memory", alFreePhysicalMem);
			}
			
			if(alPhyMemUtilised.isEmpty()){
				logger.error("GetHostRAMDetails :: Physical Memory Utilisation could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Physical Memory Utilisation", alPhyMemUtilised);
			}

		}catch (Exception exHstPer) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with GetHostMachinePerData . Description : "+ exHstPer.toString());
		}
	}
	/**
	 * Reads every HostCpu the connection returns; the passed host set is not used here.
	 */
	public void GetHostCPUUtilisation(Set XenHost, OutputData outputData,Connection connection) 
	{
		try
		{
			ArrayList<DataObject> alTotCPUUtil 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alCPUUtil 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alData = 	null;
			DataObject dobj = 	null;
			Set   XenHostCPU  = HostCpu.getAll(connection);
			Object HostSystem[] = XenHostCPU.toArray() ;
			double dTotUtil = 0.0;
			String strCPUName = "";
			for(int i = 0;i<HostSystem.length;i++)
			{
				HostCpu Temp = (HostCpu)HostSystem[i];
				strCPUName = Temp.getModelname(connection);
				dobj = new DataObject();
				// Each per-CPU entry is keyed by the CPU number, with the reported utilisation
				// fraction scaled to a percentage. For example, 0.25 becomes 25.0.
				dobj.UniqueName = String.valueOf(Temp.getNumber(connection).intValue());
				dobj.Data = String.valueOf(Temp.getUtilisation(connection).doubleValue() * 100);
				alCPUUtil.add(dobj);
				dTotUtil = dTotUtil + Temp.getUtilisation(connection);
				System.out.println("Utilisation CPU  " + Temp.getNumber(connection).intValue()+": "+ dobj.Data);
			}
			dobj = new DataObject();
			dobj.UniqueName = "CPU";
			// Holds the model name of the last CPU iterated, or "" when there are none.
			dobj.Data = strCPUName;
			alData = new ArrayList<DataObject>();
			alData.add(dobj);
			outputData.paramsWithUniqueInstance.put("CPU", alData);
			System.out.println("CPU     " + strCPUName);

			dobj = new DataObject();
			dobj.UniqueName = "localhost";
			// The average is the sum of the fractions times 100, divided by the CPU count. For
			// CPUs at 0.25 and 0.75, that is 1.0*100/2 = 50.0. With no CPUs, the double division
			// yields NaN.
			dobj.Data= String.valueOf((dTotUtil*100)/HostSystem.length);
			alTotCPUUtil.add(dobj);
			System.out.println("Average CPU Utilisation  :"+ String.valueOf(dTotUtil));
			if(alCPUUtil.isEmpty()){
				logger.error("GetHostCPUUtilisation :: Individual Load Percentage(CPU) stats could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Individual Load Percentage(CPU)", alCPUUtil);
			}
			if(alTotCPUUtil.isEmpty()){
				logger.error("GetHostCPUUtilisation :: Average Load Percentage(CPU) could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Average Load Percentage(CPU)", alTotCPUUtil);
			}
		}catch (Exception exCpuUtil) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with GetHostCPUUtilisation . Description : "+ exCpuUtil.toString());
		}
	}
	/**
	 * Walks every PIF the connection returns, dividing each read and write metric by 1000 before
	 * reporting it.
	 */
	public void GetHostNICData(Set XenHost, OutputData outputData,Connection connection) 
	{
		
		try
		{
			DataObject dobj = null;
			String strDeviceName = null;
			double dTotRead = 0.0;
			double dTotWrite = 0.0;
			ArrayList<DataObject> alNICRead 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alNICWrite 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alNICAverage 	= new ArrayList<DataObject>();
			Set<PIF> Network = PIF.getAll(connection);
			Object HostNIC[] = Network.toArray();
			for(int i=0; i<HostNIC.length;i++)
			{
				PIF Temp = (PIF)HostNIC[i];
				PIFMetrics metrics = Temp.getMetrics(connection);
				double dIOReadKbs = metrics.getIoReadKbs(connection)/1000;
				// A NaN reading is left out of both the total and the per-device list. A reading
				// with a null or empty device name still counts toward the total but gets no
				// per-device entry.
				if(!Double.isNaN(dIOReadKbs)){
					dTotRead = dTotRead + dIOReadKbs;
					strDeviceName =  metrics.getDeviceName(connection);
					if(strDeviceName != null && strDeviceName.length() > 0)
					{
						dobj = new DataObject();
						dobj.UniqueName = strDeviceName;
						dobj.Data = String.valueOf(dIOReadKbs);
						alNICRead.add(dobj);
					}}
				System.out.println("NIC Device Name     : " + Temp.getDevice(connection));	
				System.out.println("NIC Reading Speed   : " + String.valueOf(dIOReadKbs)+ "(Kbps)");	
				double dIOWriteKbs = metrics.getIoWriteKbs(connection)/1000;
				if(!Double.isNaN(dIOWriteKbs)){
					dTotWrite = dTotWrite + dIOWriteKbs;
					strDeviceName =  metrics.getDeviceName(connection) ;
					if(strDeviceName != null && strDeviceName.length() > 0)
					{
						dobj = new DataObject();
						dobj.UniqueName = strDeviceName;
						dobj.Data = String.valueOf(dIOWriteKbs);
						alNICWrite.add(dobj);
					}}
				System.out.println("NIC Writing Speed   : " + String.valueOf(dIOWriteKbs) +"(Kbps)");	
				
				System.out.println(""+dIOReadKbs);
				System.out.println(""+dIOWriteKbs);
				
			}
			// The "localhost" total is appended after the per-device entries. Because of this, the
			// read and write lists always hold at least one entry and are always put.
			dobj = new DataObject();
			dobj.UniqueName = "localhost";
			dobj.Data= String.valueOf(dTotRead);
			alNICRead.add(dobj);
			dobj = new DataObject();
			dobj.UniqueName = "localhost";
			dobj.Data= String.valueOf(dTotWrite);
			alNICWrite.add(dobj);
			
			// Holds the sum of the read and write totals, not their mean. For example, 1.5 read
			// and 0.5 write gives 2.0.
			double lAvgRdWrte = dTotRead + dTotWrite;
			dobj = new DataObject();
			dobj.UniqueName = "localhost";
			dobj.Data= String.valueOf(lAvgRdWrte);
			alNICAverage.add(dobj);
			System.out.println("Network Interface Average Usage : " + String.valueOf(lAvgRdWrte));	
			if(alNICRead.isEmpty()){
				logger.error("GetHostNICData :: Network Interface Read Throughput stats could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Network Interface Read Throughput", alNICRead);
				}
			if(alNICWrite.isEmpty()){
				logger.error("GetHostNICData :: Network Interface Write Throughput  could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Network Interface Write Throughput", alNICWrite);
				}
			if(alNICAverage.isEmpty()){
				logger.error("GetHostNICData :: Network Interface Average Usage could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Network Interface Average Usage", alNICAverage);
			}
		}catch (Exception exNIC) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with  GetHostNICData . Description : "+ exNIC.toString());
		}
	}
	/**
	 * Only storage repositories whose type equals "lvm", ignoring case, are reported. Each one
	 * adds exactly one entry to all four lists, keyed by its name label, so the lists stay the
	 * same length.
	 */
	public void GetDiskUtilisation(Set XenHost, OutputData outputData,Connection connection)
	{
		try
		{
			ArrayList<DataObject> alTotalSize 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alUsedSpace 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alFreeSpace 	= new ArrayList<DataObject>();
			ArrayList<DataObject> alUtilPer 	= new ArrayList<DataObject>();
			
			DataObject dobj = null;
			Set<SR>  Storage =SR.getAll(connection);
			Object HostStore[] = Storage.toArray();
			for(int i =0;i<HostStore.length;i++)
			{
				SR Temp = (SR)HostStore[i];
				Temp.getType(connection);
				if(Temp.getType(connection).equalsIgnoreCase("lvm"))
				{
					long lData = Temp.getPhysicalSize(connection);
					// Bytes are converted to GiB in float. For example, 107374182400 bytes gives
					// 100.0.
					float TotCapacity = (float) lData/1024/1024/1024;
					dobj = new DataObject();
					dobj.UniqueName = Temp.getNameLabel(connection);
					dobj.Data= String.valueOf(TotCapacity);
					alTotalSize.add(dobj);
					System.out.println("Total Capacity  : "+ String.valueOf( TotCapacity  ) );
					
					lData = Temp.getPhysicalUtilisation(connection);
					float TempUsedSpace = (float) lData/1024/1024/1024;
					dobj = new DataObject();
					dobj.UniqueName = Temp.getNameLabel(connection);
					dobj.Data= String.valueOf(TempUsedSpace);
					alUsedSpace.add(dobj);
					System.out.println("Utilised Space  : "+  String.valueOf(TempUsedSpace ));
					
					// Free space is derived rather than read. A total of 100.0 with 25.0 used
					// gives 75.0.
					float FreeSpace = TotCapacity - TempUsedSpace;
					dobj = new DataObject();
					dobj.UniqueName = Temp.getNameLabel(connection);
					dobj.Data= String.valueOf(FreeSpace);
					alFreeSpace.add(dobj);
					System.out.println("Available FreeSpace     : "+ String.valueOf(FreeSpace ));	
					
					// This works out to used/total*100. Continuing the example, (100-75)/100*100 =
					// 25.0. A repository with a physical size of 0 yields NaN.
					float UtilPercntge = (TotCapacity - FreeSpace) / TotCapacity  * 100 ;
					dobj = new DataObject();
					dobj.UniqueName = Temp.getNameLabel(connection);
					dobj.Data= String.valueOf(UtilPercntge);
					alUtilPer.add(dobj);
					System.out.println("Utilisation Percentage     : "+ String.valueOf(UtilPercntge ));	
				}
			}	
			if(alTotalSize.isEmpty()){
				logger.error("GetDiskUtilisation :: Disk Total Size could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Disk Total Size", alTotalSize);
			}
			if(alUsedSpace.isEmpty()){
				logger.error("GetDiskUtilisation :: Disk Used space could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Disk Used space", alUsedSpace);
			}
			if(alFreeSpace.isEmpty()){
				logger.error("GetDiskUtilisation :: Disk Free space  could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Disk Free Space", alFreeSpace);
			}
			if(alUtilPer.isEmpty()){
				logger.error("GetDiskUtilisation :: Disk Space Utilization could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Disk Space Utilization", alUtilPer);
			}
			
		}catch (Exception exDiskUtil) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with GetDiskUtilisation . Description : "+ exDiskUtil.toString());
		}
	}
	/**
	 * Reports one entry per guest VM in each of four lists: uuid, name label, power state and
	 * availability. It calls VM.getAll again, so the guests can differ from those counted in
	 * GetHostMachineSummary if VMs change in between.
	 */
	private void GetGuestMachineInfo( OutputData outputData,Connection connection)
	{
		try
		{
			Set<VM> vm = VM.getAll(connection);
			Object VMachine[] = vm.toArray();
			ArrayList<DataObject> alUuid = new ArrayList<DataObject>();
			ArrayList<DataObject> alName = new ArrayList<DataObject>();
			ArrayList<DataObject> alState = new ArrayList<DataObject>();
			ArrayList<DataObject> alAvail = new ArrayList<DataObject>();
			
			for(int i=0;i<VMachine.length;i++)
				{
					VM TempVM = (VM)VMachine[i];
					if(!TempVM.getIsATemplate(connection) && !TempVM.getNameLabel(connection).contains("Control domain on host:"))
					{
						DataObject dobjUuid = new DataObject();
						DataObject dObjName = new DataObject();
						DataObject dObjState = new DataObject();
						DataObject dObjAvail = new DataObject();

						// All four entries for a VM use its uuid as the instance name, which lines
						// them up across the lists.
						dobjUuid.UniqueName = TempVM.getUuid(connection);
						dObjName.UniqueName = TempVM.getUuid(connection);
						dObjState.UniqueName= TempVM.getUuid(connection);
						dObjAvail.UniqueName = TempVM.getUuid(connection);

						dobjUuid.Data = TempVM.getUuid(connection);
						dObjName.Data =  TempVM.getNameLabel(connection);
						Types.VmPowerState powerState = TempVM.getPowerState(connection);
						// RUNNING maps to "poweredOn"/"100" and HALTED to "poweredOff"/"0". For
						// any other power state, neither branch sets Data, yet both objects are
						// still added below.
						if(powerState == Types.VmPowerState.RUNNING)
						{
							dObjState.Data =  "poweredOn";
							dObjAvail.Data = "100";
						}
						else if(powerState == Types.VmPowerState.HALTED)
						{
							dObjState.Data =  "poweredOff";
							dObjAvail.Data = "0";
						}
						alUuid.add(dobjUuid);
						alName.add(dObjName);
						alState.add(dObjState);
						alAvail.add(dObjAvail);
					}
				}
			// The four lists grow together, so they are either all empty (no qualifying guests) or
			// all filled.
			if(alUuid.isEmpty()){
				logger.error("GetDiskUtilisation :: GUID could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("GUID", alUuid);
			}
			if(alName.isEmpty()){
				logger.error("GetDiskUtilisation :: Display Name could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Display Name", alName);
			}
			if(alState.isEmpty()){
				logger.error("GetDiskUtilisation :: State could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("State", alState);
			}
			if(alAvail.isEmpty()){
				logger.error("GetDiskUtilisation :: Availability could not be collected!!!");
			}
			else{
				outputData.paramsWithUniqueInstance.put("Virtual Machine Availability", alAvail);
			}
		}catch (Exception exGstInfo) {
			logger.error("poll:: XENPoller:: (--Exception Caught--) with GetGuestMachineInfo . Description : "+ exGstInfo.toString());
		}
	}
}
