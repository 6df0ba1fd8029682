/*
 * Records one discovered disk for a storage system. It reads the disk's managed-object name and
 * location from a Properties bag and stamps the current local time as the discovery time. It then
 * passes these to SANDBUtil, which writes a managed-object entry and then the disk's product
 * details. The two writes are attempted independently, so if the first fails it is logged and the
 * second still runs.
 */
package com.brilador.sims.util.SAN;

import com.brilador.sims.main.CLIDataCollector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SANDiskUtil 
{
	final public static String[] EMC_CLARIION_DISK_COLUMNS = {
		"DiskID", 
		"NumOfLUNS",
		"HardReadErrors",
		"HardWriteErrors",
		"SoftReadErrors",
		"SoftWriteErrors",
		"DiskKey"
	};

	public static void AddDiskDriveInfo(int nSystemID, int nDeviceID, Properties diskProp) throws Exception
	{
		CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: SystemID ID = " + nSystemID + ", DeviceID = " + nDeviceID + ". Disk Properties = " + diskProp);
		// Stays true even when both writes fail; it turns false only when MO_NAME is missing, so
		// the final log line reports whether a name was present rather than whether the database
		// writes succeeded.
		boolean isAdded = true;

		String diskMOName = diskProp.getProperty("MO_NAME");
		CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: Disk MO Name = " + diskMOName);
		if(diskMOName != null){
			CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: Disk Name = " + diskMOName);

			// ONLINE_STATE is only logged here, and defaults to "--" when absent.
			String diskOnlineState = diskProp.getProperty("ONLINE_STATE", "--");
			CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: Disk Online State = " + diskOnlineState);

			// Formatted in the JVM's default time zone as year-month-day hour:minute:second.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String strDiscoveredTime = dateFormat.format(date);
			CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: Discovered Time = " + strDiscoveredTime);

			//Add Disk Info as a managed object
			try {
				SANDBUtil.AddManagedDiskInfo(nSystemID, diskMOName, "", diskProp.getProperty("MO_LOCATION", "N/A"), strDiscoveredTime);
			} catch (Exception e) {
				CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: Exception while adding an entry in SanManagedObject. Message = " + e.getMessage());
				CLIDataCollector.PrintStacktrace(e);
			}

			try {
				SANDBUtil.AddDiskProductInfo(nSystemID, diskMOName, diskProp);
			} catch (Exception e) {
				CLIDataCollector.logger.error("[SANDiskUtil] AddDiskDriveInfo:: Exception while adding Disk Product Information. Message = " + e.getMessage());
				CLIDataCollector.PrintStacktrace(e);
			}
		} else {
			isAdded = false;
			CLIDataCollector.logger.warn("[SANDiskUtil] AddDiskDriveInfo:: Disk MO Name is null");
		}

		CLIDataCollector.logger.info("[SANDiskUtil] AddDiskDriveInfo:: Disk Added Successfully ? "+ isAdded);
	}
}
