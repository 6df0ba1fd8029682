/*
 * Collects hardware and software inventory from a profiled virtualization system over the VMware
 * vSphere or XenServer API and stores it through the database helper classes, with change logging
 * switched on or off by per-row "new" flags. collectData first runs guest discovery, may switch
 * the profile to the vCenter cluster type, and then dispatches on the virtualization type. A
 * single VMware server or Xen host goes straight to doVMWareInventory or doXenInventory. A cluster
 * is walked datacenter by datacenter, through each cluster's hosts and then the standalone hosts,
 * with each host created or mapped, guest-discovered and inventoried on its own. The private get
 * helpers each read one kind of detail and mostly return null on failure, which the inventory
 * methods log and skip. The isNewGuest, isNewHost, isNewCluster and isNewDatacenter flags are read
 * before storing and cleared afterwards, so a first sighting is stored without a change log and
 * later runs compare against it.
 */
package com.brilador.sims.VInventory;

import com.brilador.sims.Main.DiscoveryDataCollection;
import com.brilador.sims.Util.VMWareConnect;
import com.brilador.sims.Util.XenConnect;
import com.brilador.sims.VDiscovery.GuestDiscoveryDetails;
import com.brilador.sims.VDiscovery.ProfileDetails;
import com.brilador.sims.VDiscovery.VMachineDiscovery;
import com.brilador.sims.Vcluster.ClusterInfo;
import com.brilador.sims.Vcluster.DatacenterInfo;
import com.brilador.sims.dbi.Datacollector;
import com.brilador.sims.dbi.DiscoveryDB;
import com.brilador.sims.dbi.InventoryDB;
import com.brilador.sims.dbi.SystemDetails;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000e;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineVideoCard;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.HostCpu;
import com.xensource.xenapi.PIF;
import com.xensource.xenapi.SR;
import com.xensource.xenapi.VBD;
import com.xensource.xenapi.VIF;
import com.xensource.xenapi.VM;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Class is resposible to collect inventory detailes of
 * the Physical Machine profiled.
 */
public class InventoryDataCollection {
	/**
	 * Static and assigned once in the initializer below, so every instance writes to the same
	 * logger. Most failures in this class are logged here and turned into a null or -1 return
	 * instead of being thrown to the caller.
	 */
	public static Logger logger;
	/**
	 * A relative path, so it resolves against the working directory of the running process. It is
	 * handed to DiscoveryDataCollection.loadLogFile before this class obtains its logger.
	 */
	final static String logFile = "../Config/Conf_VMachineMon.properties";
    static {
        // Runs before getLogger on the next line, so whatever configuration loadLogFile applies is
        // already in place when this class's logger is created.
        DiscoveryDataCollection.loadLogFile(logFile);
        logger = LogManager.getLogger(InventoryDataCollection.class
                .getName());
    }
	/**
	 * @param Profile
	 * @param IDBI - Object to InventoryDB
	 * @return - Return '1' no error; '-1' if error occurs
	 */
    public int collectData(ProfileDetails Profile, InventoryDB IDBI) {
    	// One Datacollector serves the whole run. It carries the raw SQL reads and updates on the
    	// new flags and the host change log, and is passed into the DiscoveryDB and InventoryDB
    	// calls. The finally block closes it on every return path.
    	Datacollector dbObj = new Datacollector();
    	// Handles guest details, host-to-guest mapping, the server type update and the datacenter
    	// update for this run. Like dbObj it is closed only in the finally block.
    	DiscoveryDB DBI=new DiscoveryDB();
        try {

            // The profiled system's id. On the cluster path this is the vCenter's own id, which
            // keys the vmdatacenterinfo and vmdiscovery queries, while each cluster or standalone
            // host gets its own id from createHostAndMapWithCluster.
            int nSystemID = Profile.getNSystemID();
            logger.info("collectData for SystemID : " + nSystemID);
            // One discovery object serves the whole run. It returns the guest list here, the
            // server type below, the vCenter datacenter tree on the cluster path and the per-host
            // guest lists inside the cluster and standalone loops.
            VMachineDiscovery VMDisc = new VMachineDiscovery();

            // On the single server and Xen paths this list is handed on to the inventory methods,
            // where a null list means guests are skipped and only host-level data is stored.
            GuestDiscoveryDetails[] GDiscDetails = VMDisc
                    .collectGuestDetails(Profile);

            // Guest discovery only maps hosts to guests when at least one guest is found.
            // Otherwise the server type is detected again, because a system profiled as a single
            // server may be a vCenter cluster.
            if (GDiscDetails != null && GDiscDetails.length > 0) {
            	// The host name and id set here identify the host in the change log that
            	// MapHost2Guest writes.
            	SystemDetails objDetails = new SystemDetails();
            	objDetails.setStrHostName(Profile.getHostName());
            	objDetails.setnHostSystemID(Profile.getNSystemID());
                // Guest details are written first and their SystemIDs are then read back from the
                // same list, so the mapping on the next lines uses the ids of the guests just
                // written.
                DBI.UpdateGuestDetails(GDiscDetails);
    			int [] nGuestSystemID = DBI.getGuestSystemID(GDiscDetails);
                // A node that is new on this run gets no change log, because there is no earlier
                // state to compare with.
                boolean bDoChangeLog = !Profile.getbIsnewNode();
    			DBI.MapHost2Guest(nSystemID, dbObj,objDetails,nGuestSystemID,bDoChangeLog);
    			// Runs after the mapping, with the same guest list and the profiled system's id as
    			// host.
    			DBI.MarkDeletedNode(GDiscDetails, nSystemID);
            } else {
            	// Only a VMware cluster result changes anything here. Any other type leaves both
            	// the stored server type and the in-memory profile as they were.
            	int nServerType = VMDisc.getServerType();
            	// Both the database and the in-memory profile are switched to cluster, so the type
            	// checks below take the cluster path in this same run.
            	if (nServerType == VMachineDiscovery.VMWARE_CLUSTER) {
            		DBI.updateServerType(nSystemID, nServerType);
            		Profile.setNVirtualizationType(nServerType);
            	}
            }

            // Declared before the branches so the dispatch further down can reuse the connection,
            // the host entities and the datacenter list. Connect stays null on the Xen path,
            // because doXenInventory opens its own connection.
            VMWareConnect Connect = null;
            ManagedEntity[] HostManagedEntity = null;
            ManagedEntity[] VMManagedEntity = null;
			ArrayList<DatacenterInfo> dcInfo = null;

            // A single VMware server needs its host entities up front. They are later passed whole
            // to doVMWareInventory, which reads only the first one.
            if (Profile.getNVirtualizationType() == VMachineDiscovery.VMWARE_SERVER) {
                Connect = new VMWareConnect();
                HostManagedEntity = Connect.getManagedEntity(Profile,
                        "HostSystem");
                // For a single VMware server, an empty host list or an empty VM list ends the run
                // with -1. A host with no virtual machines is therefore treated as a failure.
                if (HostManagedEntity == null || HostManagedEntity.length == 0) {
                    // This return skips all inventory. The finally block still closes both
                    // database objects.
                    logger
                            .error("Unable to collect Host Managed Entity for SystemID:"
                                    + nSystemID);
                    return -1;
                }
                // The virtual machine list is used only for this emptiness check.
                // doVMWareInventory later reads the guests again from the host entity itself.
                VMManagedEntity = Connect.getManagedEntity(Profile,
                        "VirtualMachine");
                if (VMManagedEntity == null || VMManagedEntity.length == 0) {
                    logger
                            .error("Unable to collect VM Managed Entity for SystemID:"
                                    + nSystemID
                                    + " or No Virtual Machine Installed");
                    return -1;
                }
            }
            else if (Profile.getNVirtualizationType() == VMachineDiscovery.VMWARE_CLUSTER) {
            	// The VMware connection is created here and handed to vCenter discovery. The
            	// returned datacenter tree of clusters and standalone hosts drives all the cluster
            	// loops below, and the same connection stays open until the end of the cluster
            	// branch.
            	Connect = new VMWareConnect();
            	dcInfo = VMDisc.getVcenterDiscovery(Profile,Connect);
            	// A null datacenter list skips both the datacenter update and all cluster and
            	// standalone inventory below. The run still returns 1.
            	if (dcInfo != null) {
                	// Only the vCenter name and id are set, because these details describe the
                	// vCenter level for the datacenter change log written by
                	// updateDatacenterDetails.
                	SystemDetails objDetails = new SystemDetails();
                	objDetails.setStrVcenterHostName(Profile.getHostName());
                	objDetails.setnVcenterSystemID(Profile.getNSystemID());
                    boolean bDoChangeLog = !Profile.getbIsnewNode();
    				DBI.updateDatacenterDetails(dcInfo, dbObj, objDetails, nSystemID, bDoChangeLog);
            	}
            }
            // The type is read again here, so a profile switched to cluster above takes the
            // cluster branch. A type that matches none of the three branches falls through and
            // returns 1 with no inventory stored.
            if (Profile.getNVirtualizationType() == VMachineDiscovery.VMWARE_SERVER) {
            	SystemDetails objDetails = new SystemDetails();
            	objDetails.setStrHostName(Profile.getHostName());
            	objDetails.setnHostSystemID(nSystemID);
                boolean bDoChangeLog = !Profile.getbIsnewNode();
                // The profiled system is itself the host here, so its own id keys every host and
                // guest row written. Change logging for a single server follows only whether the
                // profile node is new.
                int nRet = doVMWareInventory(nSystemID, GDiscDetails,
                        HostManagedEntity, IDBI,dbObj,objDetails,bDoChangeLog);
                // The connection is closed before the return code is checked, so it is closed on
                // both outcomes of doVMWareInventory.
                if (Connect != null)
                    Connect.serviceClose();

                // A -1 from the single server inventory becomes the result of collectData. The
                // finally block still closes both database objects.
                if (nRet == -1)
                    return -1;

            } else if (Profile.getNVirtualizationType() == VMachineDiscovery.XEN_SERVER) {
            	// Unlike the VMware paths, no connection is made in collectData for Xen.
            	// doXenInventory connects from the profile itself, which is why the profile is
            	// passed along.
            	SystemDetails objDetails = new SystemDetails();
            	objDetails.setStrHostName(Profile.getHostName());
            	objDetails.setnHostSystemID(nSystemID);
                boolean bDoChangeLog = !Profile.getbIsnewNode();
                int nRetVal = doXenInventory(nSystemID, GDiscDetails, IDBI,dbObj, Profile,objDetails,bDoChangeLog);
                // Any failure inside the Xen inventory, including a failed connection, reaches
                // collectData as -1.
                if (nRetVal == -1)
                    return -1;
            }
            else if (Profile.getNVirtualizationType() == VMachineDiscovery.VMWARE_CLUSTER) {
            	// The cluster path handles each datacenter in list order: first every cluster and
            	// its hosts, then the datacenter's standalone hosts, and last the update that
            	// clears the datacenter's new flag.
            	if (dcInfo != null) {
                    for (int nDatacenterIndex=0;nDatacenterIndex<dcInfo.size();nDatacenterIndex++) {
    	            	DatacenterInfo dcInfoObj = null;
    	            	// A null entry is skipped without touching that datacenter's flags or
    	            	// hosts.
    	            	dcInfoObj = dcInfo.get(nDatacenterIndex);
    	            	if (dcInfoObj != null) {
                            // This id and the cluster id below appear in the flag reads, the
                            // previous-host queries, the detach updates and the flag resets, so
                            // all of them match rows per datacenter and cluster.
                            long lDatacenterID = dcInfoObj.getM_lDataCenterID();
    	            		ArrayList<ClusterInfo> clusterInfo = dcInfoObj.ClusterDetails;
    	            		// A null cluster list is handled by the loop condition, and the
    	            		// datacenter then goes straight to its standalone hosts.
    	            		for (int nClusterInfoIndex = 0; clusterInfo != null && nClusterInfoIndex < clusterInfo.size(); nClusterInfoIndex++) {
                                // The cluster entry is read again by index in several places
                                // below, so the list must not change while this loop runs.
                                long lClusterID = clusterInfo.get(nClusterInfoIndex).getM_lClusterID();
                                HostSystem[] ClusterHostManagedEntity = null;
                                ClusterHostManagedEntity = clusterInfo.get(nClusterInfoIndex).getClusterHostDetails();
                                // A cluster without a host list is skipped. Its isNewCluster flag
                                // is left set, because the reset below is not reached.
                                if (ClusterHostManagedEntity == null) {
                    	        	// The datacenter's standalone hosts are still processed after
                    	        	// this skip.
                    	        	logger.error("Inventory collectData:: cluster info is null!");
                                	continue;                                	
                                }
            	            	// These cluster-level details are used for the host change log of
            	            	// this cluster and are copied into each host's details in the
            	            	// inventory loop below.
            	            	SystemDetails objDetails = new SystemDetails();
            	            	objDetails.setStrVcenterHostName(Profile.getHostName());
            	            	objDetails.setStrDataceneterName(dcInfoObj.getM_strName());
            	            	objDetails.setStrClusterName(clusterInfo.get(nClusterInfoIndex).getM_strName());
            	            	objDetails.setnVcenterSystemID(Profile.getNSystemID());
            	            	objDetails.setlDataceneterID(lDatacenterID);
            	            	objDetails.setlClusterID(lClusterID);                                
                            	// Change logging for the cluster's host list is wrapped in its own
                            	// try, so any failure here is only logged. The host inventory loop
                            	// below still runs for this cluster.
                            	try {
                                    // Datacenter and cluster default to not new, so a missing row
                                    // or an empty query result counts as already seen.
                                    boolean bIsVcenterNew = false;
                                    boolean bIsDatacenterNew = false;
                                    boolean bIsClusterNew = false;                		
                                    bIsVcenterNew = Profile.getbIsnewNode();
                                    String strSelectStmt = "Select isNewDatacenter as OutputValue from vmdatacenterinfo where systemID = "+nSystemID
                                    +" and DatacenterID = "+lDatacenterID+";";
                                    String strIsNewDatacenter = dbObj.getValueFromQuery(strSelectStmt);
                                    // An empty result means no row, which counts as not new. A
                                    // non-numeric value makes parseInt throw, and that ends the
                                    // change log for this cluster through the catch below.
                                    if (strIsNewDatacenter.length() > 0 && Integer.parseInt(strIsNewDatacenter) > 0) { 
                                    	bIsDatacenterNew = true;
                                    }
                                    // The cluster flag is looked up by datacenter and cluster id
                                    // only, without the vCenter system id.
                                    strSelectStmt = "Select isNewCluster as OutputValue from vmdatacenterclusterinfo where DatacenterID = "+lDatacenterID+" and ClusterID = "+lClusterID+";";
                                    // getValueFromQuery is expected to return a string here, since
                                    // its length is read without a null check.
                                    String strIsNewCluster = dbObj.getValueFromQuery(strSelectStmt);
                                    if (strIsNewCluster.length() > 0 && Integer.parseInt(strIsNewCluster) > 0) {
                                    	bIsClusterNew = true;
                                    }
                                    // Hosts are change-logged only when the vCenter, the
                                    // datacenter and the cluster were all seen before. On a first
                                    // sighting there is nothing to compare against.
                                    if (! bIsVcenterNew && !bIsDatacenterNew && !bIsClusterNew) {
                                    	// doing change log for changed & deleted hosts
                                    	ArrayList<ArrayList<String>> pvvData4ChangeLog=new ArrayList<ArrayList<String>>();
                                    	ArrayList<ArrayList<String>> pvvPrevData=new ArrayList<ArrayList<String>>();
                                    	// The current list is built from this cluster's hosts as
                                    	// vCenter reports them on this run.
                                    	for (int nHostIndex = 0;nHostIndex < ClusterHostManagedEntity.length; nHostIndex++) {
                                        	ArrayList<String> vecData4ChangeLog=new ArrayList<String>();
                                        	InetAddress inetObj = null;
                                        	String strIPAddress = "";
                                        	// The host name from vCenter is what gets resolved, so
                                        	// the stored address depends on name resolution on the
                                        	// machine running this code.
                                        	String strHostName = ClusterHostManagedEntity[nHostIndex].getName();
                                        	// getByName throws for a name it cannot resolve rather
                                        	// than returning null. Here that is caught by the
                                        	// change-log catch for this cluster.
                                        	inetObj = InetAddress.getByName(strHostName);
                                            if (inetObj != null) {
                                                strIPAddress = inetObj.getHostAddress();
                                            }
                                            else {
                                                logger.error("Unable to create Inet Object, so considering Hostname as IPAddress");
                                            	// Falling back to the name keeps one row per host,
                                            	// so the current list stays the same length as the
                                            	// host array.
                                            	strIPAddress = strHostName;
                                            }
                                        	vecData4ChangeLog.add(strIPAddress);                                        	
                                        	pvvData4ChangeLog.add(vecData4ChangeLog);
                                    	}                                    	
                                    	// The same one-column key drives the fetch and the change
                                    	// log, so previous and current rows are matched by address
                                    	// alone.
                                    	ArrayList<String> recordKey=new ArrayList<String>();
                                    	String strSelectQuery = "SELECT IPAddress as IPAddress FROM vmdiscovery WHERE VcenterSystemID = "
                                            +nSystemID+" and DatacenterID = "+lDatacenterID+" and ClusterID = "+lClusterID+";";
                                    	recordKey.add("IPAddress");
                                    	// Previous hosts are those still mapped to this vCenter,
                                    	// datacenter and cluster in vmdiscovery, fetched into
                                    	// pvvPrevData as one-column rows.
                                    	dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                                    	// Previous and current host lists are handed to the change
                                    	// log under the vmdiscovery table name. The deleted-host
                                    	// check below works on the same two lists after this call.
                                    	dbObj.DoChangeLog(pvvPrevData,pvvData4ChangeLog,objDetails, 0,-1,"vmdiscovery",recordKey);
                                    	// check for deleted hosts
                                    	for (int nPrevDataIndex=0;nPrevDataIndex < pvvPrevData.size(); nPrevDataIndex++) {
                                    		boolean bFound=false;
                                    		for (int nCurDataIndex=0;nCurDataIndex < pvvData4ChangeLog.size(); nCurDataIndex++) {
                                    			// Previous and current hosts are compared on the
                                    			// first column only, the resolved address, ignoring
                                    			// case.
                                    			if (pvvPrevData.get(nPrevDataIndex).get(0).compareToIgnoreCase(pvvData4ChangeLog.get(nCurDataIndex).get(0)) == 0) {
                                    				bFound = true;
                                    				break;
                                    			}
                                    		}
                                    		if (! bFound) {
                                	        	// This update matches every vmdiscovery row of this
                                	        	// vCenter, datacenter and cluster, not only the host
                                	        	// that went missing. So one missing host detaches
                                	        	// the whole cluster's rows (ids set to -1, isNewHost
                                	        	// set to 1) before the host loop below runs. Running
                                	        	// it again for a second missing host changes nothing
                                	        	// more.
                                	        	String strUpdateQuery="UPDATE vmdiscovery SET isNewHost = 1, VcenterSystemID = -1, DatacenterID = -1,"
                                                +" ClusterID = -1 WHERE VcenterSystemID = "+nSystemID+" and DatacenterID = "+lDatacenterID+" and ClusterID = "+lClusterID+";";
                                    			dbObj.executeSQL(strUpdateQuery);
                                    		}
                                    	}
                                    }
                	        	}
            	        		catch(Exception ex) {
                	        	logger.error("Inventory collectData:: Exception caught while calculating change log for datacenter = "+
                	        			dcInfoObj.getM_strName()+", cluster = "+clusterInfo.get(nClusterInfoIndex).getM_strName()+", cluster host. Description : "+ex);
            	        		}
                                // Every host in the cluster is inventoried here, whether or not
                                // the change log above succeeded.
                                for (int nHostIndex = 0;nHostIndex < ClusterHostManagedEntity.length; nHostIndex++) {
                                	// The helpers take an entity array and read element 0, so each
                                	// host is wrapped in a one-element array before guest
                                	// discovery and inventory.
                                	ManagedEntity[] HostEntity = new ManagedEntity[1];
                                	InetAddress inetObj = null;
                                	String strIPAddress = "";
                                	if (HostEntity != null) {
                                		HostEntity[0] = ClusterHostManagedEntity[nHostIndex];
                                    	String strHostName = ClusterHostManagedEntity[nHostIndex].getName();
                                    	// An unresolvable host name throws here, outside the
                                    	// per-cluster catch. That ends collectData with -1 and
                                    	// skips all remaining clusters and datacenters.
                                    	inetObj = InetAddress.getByName(strHostName);
                                        if (inetObj != null) {
                                            strIPAddress = inetObj.getHostAddress();
                                        }
                                        else {
                                            logger.error("Unable to create Inet Object, so considering Hostname as IPAddress");
                                        	strIPAddress = strHostName;
                                        }
                                        // Host names are compared exactly and case-sensitively
                                        // here, unlike the case-insensitive address compare in the
                                        // change log.
                                        boolean bFoundAsClusterObj=false;
                                        int nStandAloneHostIndex;
                            			// Searches the datacenter's standalone list for a host
                            			// with this same name. The first match stops the search,
                            			// so only one entry is removed even if the name appears
                            			// twice.
                            			for (nStandAloneHostIndex=0;nStandAloneHostIndex<dcInfoObj.standaloneHostDetails.size();nStandAloneHostIndex++) {
                            				// The cast assumes the standalone list holds
                            				// HostSystem entries. A different type throws and ends
                            				// collectData with -1.
                            				HostSystem standaloneHost = (HostSystem)dcInfoObj.standaloneHostDetails.get(nStandAloneHostIndex); 
                            				if (standaloneHost.getName().equals(strHostName)) {
                            					bFoundAsClusterObj = true;
                            					break;
                            				}
                            			}
                            			if (bFoundAsClusterObj) {
                                			// A host found in both this cluster and the
                                			// datacenter's standalone list is removed from the
                                			// standalone list in place. Standalone change logging
                                			// and inventory run later on that same list, so the
                                			// host is inventoried once, as a cluster member. The
                                			// removal only works because the index is read after
                                			// break.
                                			dcInfoObj.standaloneHostDetails.remove(nStandAloneHostIndex);
                            			}
                                        // Each host is created or mapped under this cluster before
                                        // its guests are discovered, because the returned SystemID
                                        // keys all later inserts.
                                        int nHostSystemID = DBI.createHostAndMapWithCluster(nSystemID, lDatacenterID,lClusterID, strHostName, strIPAddress);
                                        // The method-level guest list is replaced per host, so
                                        // each host's inventory uses only its own guests.
                                        GDiscDetails = VMDisc.getVMWareDiscovery(HostEntity);
                                        // The host details start as a copy of the cluster-level
                                        // details (vCenter, datacenter, cluster) and then get this
                                        // host's name and id.
                                        SystemDetails objHostDetails = new SystemDetails(objDetails);
                                        // The host name set here is the vCenter name, not the
                                        // resolved address.
                                        objHostDetails.setStrHostName(strHostName);
                                        objHostDetails.setnHostSystemID(nHostSystemID);
                                        // Host change logging is switched off while the host row
                                        // is still flagged new. The flag is cleared at the end of
                                        // doVMWareInventory.
                                        boolean bDoChangeLog = true;
                                        // The flag is read from the row whose id
                                        // createHostAndMapWithCluster just returned.
                                        String strSelectStmt = "SELECT isNewHost as OutputValue FROM vmdiscovery where SystemID = "+nHostSystemID+";";
                                        String strIsNewHost = dbObj.getValueFromQuery(strSelectStmt);
                                        if (strIsNewHost.length() > 0 && Integer.parseInt(strIsNewHost) > 0) {
                                        	bDoChangeLog = false;
                                        }
                                        // Guest mapping is skipped when discovery returns null,
                                        // but doVMWareInventory still runs and stores this host's
                                        // host-level data.
                                        if (GDiscDetails != null) {
                                            DBI.UpdateGuestDetails(GDiscDetails);
                                			int [] nGuestSystemID = DBI.getGuestSystemID(GDiscDetails);
                                			// The per-host details carry vCenter, datacenter,
                                			// cluster and host, so guest mapping changes are
                                			// logged with the full location of the host.
                                			DBI.MapHost2Guest(nHostSystemID, dbObj,objHostDetails,nGuestSystemID,bDoChangeLog);
                                			DBI.MarkDeletedNode(GDiscDetails, nHostSystemID);
                                        }
                                        // The return value is not checked, so a host that fails
                                        // inventory is only logged inside and the loop moves on to
                                        // the next host and cluster.
                                        doVMWareInventory(nHostSystemID, GDiscDetails,HostEntity, IDBI,dbObj,objHostDetails,bDoChangeLog);
                                	}
                                	else {
                                		logger.error("Unable to create HostEntity for VMWare Inventroy!!");
                                	}                                	
                                }
                                // The new-cluster flag is cleared only after every host of the
                                // cluster has been processed. The next run then change-logs this
                                // cluster's hosts.
                                String strUpdateQuery="UPDATE vmdatacenterclusterinfo SET isNewCluster = 0 WHERE DatacenterID = "
                                	+lDatacenterID+" and ClusterID = "+lClusterID+" and isNewCluster != 0;";
                            	// The condition isNewCluster != 0 makes the update touch only a
                            	// row that is still flagged, so it is a no-op on later runs.
                            	dbObj.executeSQL(strUpdateQuery);                                	
    	            		}                    	       // Cluster data is processed!   
                        	// Standalone details leave the cluster name and id unset. Standalone
                        	// hosts are stored and queried with ClusterID 0 below.
                        	SystemDetails objDetails = new SystemDetails();
                        	objDetails.setStrVcenterHostName(Profile.getHostName());
                        	objDetails.setStrDataceneterName(dcInfoObj.getM_strName());
                        	objDetails.setnVcenterSystemID(Profile.getNSystemID());
                        	objDetails.setlDataceneterID(lDatacenterID);
                        	// As for clusters, a failure in the standalone change log is only
                        	// logged, and the standalone inventory loop still runs.
                        	try {
                                boolean bIsVcenterNew = false;
                                boolean bIsDatacenterNew = false;                		
                                bIsVcenterNew = Profile.getbIsnewNode();
                                // The datacenter flag is read again here. On a first run it is
                                // still set, because it is cleared only after this datacenter's
                                // standalone hosts.
                                String strSelectStmt = "Select isNewDatacenter as OutputValue from vmdatacenterinfo where systemID = "+nSystemID
                                +" and DatacenterID = "+lDatacenterID+";";
                                String strIsNewDatacenter = dbObj.getValueFromQuery(strSelectStmt);
                                if (strIsNewDatacenter.length() > 0 && Integer.parseInt(strIsNewDatacenter) > 0) { 
                                	bIsDatacenterNew = true;
                                }
                                // Standalone hosts are change-logged only when neither the vCenter
                                // nor the datacenter is new. There is no cluster level for them.
                                if (! bIsVcenterNew && !bIsDatacenterNew) {
                                	// doing change log for changed & deleted hosts
                                	ArrayList<ArrayList<String>> pvvData4ChangeLog=new ArrayList<ArrayList<String>>();
                                	ArrayList<ArrayList<String>> pvvPrevData=new ArrayList<ArrayList<String>>();
                                	// This list no longer contains hosts already handled as
                                	// cluster members, since those were removed above.
                                	for (int nStandAloneHostIndex=0;nStandAloneHostIndex<dcInfoObj.standaloneHostDetails.size();nStandAloneHostIndex++) {
                                    	ArrayList<String> vecData4ChangeLog=new ArrayList<String>();
                                    	InetAddress inetObj = null;
                                    	String strIPAddress = "";
                                    	String strHostName = dcInfoObj.standaloneHostDetails.get(nStandAloneHostIndex).getName();
                                    	// An unresolvable name throws here and ends the standalone
                                    	// change log for this datacenter through the catch below.
                                    	inetObj = InetAddress.getByName(strHostName);
                                        if (inetObj != null) {
                                            strIPAddress = inetObj.getHostAddress();
                                        }
                                        else {
                                            logger.error("Inventory collectData:: Unable to create Inet Object, so considering Hostname as IPAddress for standalone host.");
                                        	// The fallback keeps one row per standalone host in
                                        	// the current list.
                                        	strIPAddress = strHostName;
                                        }
                                        vecData4ChangeLog.add(strIPAddress);                                        	
                                    	pvvData4ChangeLog.add(vecData4ChangeLog);
                                	}                                    	
                                	ArrayList<String> recordKey=new ArrayList<String>();
                                	String strSelectQuery = "SELECT IPAddress as IPAddress FROM vmdiscovery WHERE VcenterSystemID = "
                                        +nSystemID+" and DatacenterID = "+lDatacenterID+" and ClusterID = 0;";
                                	// Previous standalone hosts are the vmdiscovery rows of this
                                	// vCenter and datacenter with ClusterID 0.
                                	recordKey.add("IPAddress");
                                	dbObj.fetchMultipleRows(strSelectQuery, recordKey, pvvPrevData);
                                	// The datacenter-level details are used, since standalone
                                	// hosts have no cluster level.
                                	dbObj.DoChangeLog(pvvPrevData,pvvData4ChangeLog,objDetails, 0,-1,"vmdiscovery",recordKey);
                                	// check for deleted hosts
                                	for (int nPrevDataIndex=0;nPrevDataIndex < pvvPrevData.size(); nPrevDataIndex++) {
                                		boolean bFound=false;
                                		for (int nCurDataIndex=0;nCurDataIndex < pvvData4ChangeLog.size(); nCurDataIndex++) {
                                			if (pvvPrevData.get(nPrevDataIndex).get(0).compareToIgnoreCase(pvvData4ChangeLog.get(nCurDataIndex).get(0)) == 0) {
                                				bFound = true;
                                				break;
                                			}
                                		}
                                		if (! bFound) {
                            	        	// The same broad match as for clusters: one missing
                            	        	// standalone host detaches every ClusterID 0 row of
                            	        	// this vCenter and datacenter.
                            	        	String strUpdateQuery="UPDATE vmdiscovery SET isNewHost = 1, VcenterSystemID = -1, DatacenterID = -1,"
                                            +" ClusterID = -1 WHERE VcenterSystemID = "+nSystemID+" and DatacenterID = "+lDatacenterID+" and ClusterID = 0;";
                                			dbObj.executeSQL(strUpdateQuery);
                                		}
                                	}
                                }
            	        	}
        	        		catch(Exception ex) {
            	        	logger.error("Inventory collectData:: Exception caught while calculating change log for datacenter = "+
            	        			dcInfoObj.getM_strName()+" standalone host. Description : "+ex);
        	        		}
                            // Runs over the standalone list after any hosts that were also cluster
                            // members have been removed from it.
                            for (int nStandaloneHostIndex = 0;nStandaloneHostIndex < dcInfoObj.standaloneHostDetails.size(); nStandaloneHostIndex++) {
                            	// The one-element wrapper matches the helpers, which all read
                            	// element 0.
                            	ManagedEntity[] HostEntity = new ManagedEntity[1];
                            	InetAddress inetObj = null;
                            	String strIPAddress = "";
                            	if (HostEntity != null) {
                            		HostEntity[0] = dcInfoObj.standaloneHostDetails.get(nStandaloneHostIndex);
                                	// The host name is taken from the wrapped entity, which is the
                                	// same standalone entry just placed in it.
                                	String strHostName = HostEntity[0].getName();
                                	// As in the cluster loop, an unresolvable name throws and ends
                                	// collectData with -1.
                                	inetObj = InetAddress.getByName(strHostName);
                                    if (inetObj != null) {
                                        strIPAddress = inetObj.getHostAddress();
                                    }
                                    else {
                                        logger.error("Inventory collectData:: Unable to create Inet Object, so considering Hostname as IPAddress");
                                    	strIPAddress = strHostName;
                                    }
                                    // Standalone hosts are created or mapped with ClusterID 0,
                                    // which is what the standalone change log query above selects
                                    // on.
                                    int nHostSystemID = DBI.createHostAndMapWithCluster(nSystemID, lDatacenterID,0, strHostName, strIPAddress);
                                    // As in the cluster loop, the method-level guest list is
                                    // replaced with this host's own guests before mapping and
                                    // inventory.
                                    GDiscDetails = VMDisc.getVMWareDiscovery(HostEntity);
                                    // Copies the datacenter-level details, then adds this host's
                                    // name and id for the change log.
                                    SystemDetails objHostDetails = new SystemDetails(objDetails);
                                    objHostDetails.setStrHostName(strHostName);
                                    objHostDetails.setnHostSystemID(nHostSystemID);
                                    // Change logging for this host and its guests is off while its
                                    // row is still flagged new. The flag is cleared at the end of
                                    // doVMWareInventory.
                                    boolean bDoChangeLog = true;
                                    String strSelectStmt = "SELECT isNewHost as OutputValue FROM vmdiscovery where SystemID = "+nHostSystemID+";";
                                    String strIsNewHost = dbObj.getValueFromQuery(strSelectStmt);
                                    if (strIsNewHost.length() > 0 && Integer.parseInt(strIsNewHost) > 0) {
                                    	bDoChangeLog = false;
                                    }
                                    // Guest mapping is skipped when discovery returns null.
                                    // Host-level inventory still runs on the next step.
                                    if (GDiscDetails != null) {
                                        DBI.UpdateGuestDetails(GDiscDetails);
                                		int [] nGuestSystemID = DBI.getGuestSystemID(GDiscDetails);
                                		DBI.MapHost2Guest(nHostSystemID, dbObj,objHostDetails,nGuestSystemID,bDoChangeLog);
                                		DBI.MarkDeletedNode(GDiscDetails, nHostSystemID);
                                    }
                                    // The result is ignored, so one failing standalone host does
                                    // not stop the remaining standalone hosts or datacenters.
                                    doVMWareInventory(nHostSystemID, GDiscDetails,HostEntity, IDBI,dbObj,objHostDetails,bDoChangeLog);
                            	}
                            	else {
                            		logger.error("Inventory collectData:: Unable to create HostEntity for VMWare Inventroy standalone host!!");
                            	}                                	
                            }
                            // The datacenter's new flag is cleared only after its clusters and
                            // standalone hosts are all processed.
                            String strUpdateQuery="UPDATE vmdatacenterinfo SET isNewDatacenter = 0 WHERE SystemID = "
                                	+nSystemID+" and DatacenterID = "+lDatacenterID+" and isNewDatacenter != 0;";
                        	// Only a row still flagged is updated, so the statement is a no-op
                        	// once the datacenter has been processed.
                        	dbObj.executeSQL(strUpdateQuery);
    	            	}
                    }
                    // The vCenter's own isNewHost flag is cleared last, after every datacenter has
                    // been handled.
                    String strUpdateStmt="UPDATE vmdiscovery SET isNewHost = 0 WHERE SystemID = "
                        	+nSystemID+" and isNewHost != 0;";
                	// Reached only when the datacenter list is not null. The condition isNewHost
                	// != 0 limits the update to the vCenter's row while it is still flagged.
                	dbObj.executeSQL(strUpdateStmt);
                }
            	// For a cluster, the VMware connection stays open across all datacenters and is
            	// closed once at the end.
            	if (Connect != null) {
            		Connect.serviceClose();
            		Connect = null;
            	}            	
            }
            // Also reached on the cluster path with a null datacenter list, and for a type that
            // matched no branch.
            return 1;

        } catch (Exception ex) {
            // Any exception not caught inside a step lands here, such as an unresolvable host name
            // in the cluster or standalone inventory loops. The finally block still closes both
            // database objects afterwards.
            logger.error("Exception while collecting Inventory Information"
                    + ex);
            return -1;
        }
        finally {
            // Each close has its own try, so a failure closing one database object does not skip
            // closing the other. This block runs on every return path, including the early -1
            // returns.
            try {
                if (dbObj != null) {
                	dbObj.DBClose();
                	dbObj = null;
                }
            }
            catch(Exception ex) {
            	logger.error("Exception caught while closing Datacollector object. Description: "+ex);
            }
            try {
                if (DBI != null) {
                	DBI.DBClose();
                	DBI = null;
                }
            }
            catch(Exception ex) {
            	logger.error("Exception caught while closing DiscoveryDB object. Description: "+ex);
            }
        }
    }

    /**
     * Stores one VMware host's inventory. It reads the host-level details first, then walks the
     * host's virtual machines and stores each guest's details under the SystemID found for its
     * UUID, and finally stores the host-level details and clears the host's new flag. Returns 1 on
     * success and -1 when a guest's NIC list cannot be read or an exception escapes.
     */
    private int doVMWareInventory(int nSystemID,
            GuestDiscoveryDetails[] GDiscDetails,
            ManagedEntity[] HostManagedEntity, InventoryDB IDBI, Datacollector dbObj,
    		SystemDetails objDetails, boolean bDoHostChangeLog) {
        // Each local holds one helper's result. A null means that item could not be read and is
        // logged below instead of stored.
        VApplicationInfo VMApplicationInfo = null;
        HostInfo HInfo = null;
        HostCPUDetails[] HCPU = null;
        HostMemoryDetails HMemory = null;
        HostDataStoreDetails[] HDataStore = null;
        HostNICDetails[] HNIC = null;

        try {
            // All host-level data is read before any guest is processed, but stored only after the
            // guest loop. Each helper catches its own errors and returns null, so a failed read
            // here does not stop the method.
            VMApplicationInfo = getVMwareProductInfo(HostManagedEntity);
            HInfo = getHostInfo(HostManagedEntity);
            HCPU = getHostCPUDetails(HostManagedEntity);
            HMemory = getHostMemory(HostManagedEntity);
            HDataStore = getHostDataStore(HostManagedEntity);
            HNIC = getHostNIC(HostManagedEntity);

            // Only the first entity is inventoried. All getHost* helpers also read index 0.
            HostSystem HSystem = (HostSystem) HostManagedEntity[0];
            // The guest list comes from the host entity itself, so only virtual machines
            // registered on this host are inventoried.
            VirtualMachine[] VMachine = HSystem.getVms();
            // Guests are processed only when guest discovery returned a list. Host-level data
            // below is stored either way.
            if (GDiscDetails != null && VMachine != null) {
                // Each guest is stored independently. A guest skipped for a missing SystemID does
                // not affect the others, but a NIC failure ends the loop and the method.
                for (int nVM = 0; nVM < VMachine.length; nVM++) {
                    // getGuestInfo reads the VM config outside its own try, so a failure there
                    // throws into this method's catch and returns -1 for the whole host.
                    GuestInfo GInfo = getGuestInfo(VMachine[nVM]);
                    // The UUID from the VM config is the location id used to find the guest's
                    // SystemID. That id keys every guest insert and the flag update below.
                    int nGuestSystemID = IDBI.getGuestSystemID(GInfo
                            .getLocationID());
                    // A guest without a SystemID from guest discovery is skipped, and the
                    // remaining guests are still processed.
                    if (nGuestSystemID < 1) {
                        logger
                                .error("doVMWareInventory:: Unable to collect Guest SystemID for Guest Location ID: "
                                        + GInfo.getLocationID());
                        continue;
                    }
                    // Determine whether to do change log for the Guest system.
                    boolean bDoChangeLog = true;
					String strSelectStmt = "";
					strSelectStmt = "SELECT GuestHostName as OutputValue FROM vmguestdiscovery where GuestSystemID = "+nGuestSystemID+";";
					// The stored guest host name is used only in the guest's change-log details.
					String strGuestHostName = dbObj.getValueFromQuery(strSelectStmt).trim();
					// The stored guest host name is used first, then the guest name, then "--".
					// The literal text "null" is treated as missing at both steps.
					if (strGuestHostName.length() == 0 || strGuestHostName.compareToIgnoreCase("null") == 0) {
					    strGuestHostName = GInfo.getGuestName().trim();
					    if (strGuestHostName.length() == 0 || strGuestHostName.compareToIgnoreCase("null") == 0) {
					        strGuestHostName = "--";
					    }
					}
                    // Read per guest, so a guest first seen on this run is stored without a change
                    // log even when its host is change-logged.
                    strSelectStmt = "SELECT isNewGuest as OutputValue FROM vmguestdiscovery where GuestSystemID = "+nGuestSystemID+";";
                    String strIsNewGuest = dbObj.getValueFromQuery(strSelectStmt);
                    // Change logging is off for a guest still flagged new, and for every guest
                    // when the host itself is not change-logged.
                    if (strIsNewGuest.length() > 0 && Integer.parseInt(strIsNewGuest) > 0) {
                    	bDoChangeLog = false;
                    }
                    if (! bDoHostChangeLog) {
                    	bDoChangeLog = false;
                    }
                	// Each guest's details start as a copy of the details the caller built for the
                	// host, so the change log records the host's location fields above the guest.
                	SystemDetails objGuestDetails = new SystemDetails(objDetails);
                	objGuestDetails.setnGuestSystemID(nGuestSystemID);
                	objGuestDetails.setStrGuestHostName(strGuestHostName);                    	
                    if (GInfo != null) {
                        // Basic guest info is stored before the device details and takes no
                        // change-log arguments.
                        IDBI.InsertGuestInfo(GInfo, nGuestSystemID);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest Info for Guest SystemID: "
                                        + nGuestSystemID);
                    }
                    GuestNICDetails[] GNIC = getGuestNIC(VMachine[nVM]);
                    // A guest whose NIC list cannot be read ends the whole host with -1. The
                    // remaining guests, the host-level inserts and the isNewHost reset are all
                    // skipped.
                    if (GNIC == null) {
                        logger
                                .error("doVMWareInventory:: Unable to collect VM NIC Details for SystemID: "
                                        + nSystemID);
                        return -1;
                    }
                    if (GNIC != null) {
                        // NIC changes are change-logged only when bDoChangeLog still holds after
                        // the guest and host checks.
                        IDBI.InsertGuestNICDetails(GNIC,dbObj,objGuestDetails, nGuestSystemID, bDoChangeLog);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest NIC Details for Guest SystemID: "
                                        + nGuestSystemID);
                    }

                    // The CD-ROM insert takes no change-log details or flag.
                    GuestCDRomDetails GCDROM = getGuestCDRomDetails(VMachine[nVM]);
                    if (GCDROM != null) {
                        IDBI.InsertGuestCDRomDetails(GCDROM, nGuestSystemID);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest CDRom Details for Guest SystemID: "
                                        + nGuestSystemID);
                    }

                    // CPU, data store and memory inserts receive the guest details and flag, so
                    // those items can be change-logged.
                    GuestCPUAlloc GCPU = getGuestCPUDetails(VMachine[nVM]);
                    if (GCPU != null) {
                        IDBI.InsertGuestCPUDetails(GCPU,dbObj,objGuestDetails, nGuestSystemID, bDoChangeLog);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest CPU Details for Guest SystemID: "
                                        + nGuestSystemID);
                    }

                    GuestDataStoreDetails GDataStore = getGuestDataStoreDetails(VMachine[nVM]);
                    if (GDataStore != null) {
                        IDBI.InsertGuestDataStoreDetails(GDataStore,dbObj,objGuestDetails, nGuestSystemID, bDoChangeLog);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest Data Store Details for Guest SystemID: "
                                        + nGuestSystemID);
                    }

                    // getGuestHardDisk returns one entry per virtual device, so the insert
                    // receives empty entries for devices that are not disks.
                    GuestHardDisk[] GHardDisk = getGuestHardDisk(VMachine[nVM]);
                    if (GHardDisk != null) {
                        IDBI.InsertGuestHardDisk(GHardDisk, nGuestSystemID);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest Hard Disk details for Guest SystemID: "
                                        + nGuestSystemID);
                    }

                    GuestMemoryAlloc GMemory = getGuestMemory(VMachine[nVM]);
                    if (GMemory != null) {
                        IDBI.InsertGuestMemory(GMemory,dbObj,objGuestDetails, nGuestSystemID, bDoChangeLog);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest Memory Allocation details for Guest SystemID: "
                                        + nGuestSystemID);
                    }

                    // Like the CD-ROM insert, the video card insert takes no change-log details or
                    // flag.
                    GuestVideoCard GVideoCard = getGuestVideoCardDetails(VMachine[nVM]);
                    if (GVideoCard != null) {
                        IDBI.InsertGuestVideoCardDetails(GVideoCard, nGuestSystemID);
                    } else {
                        logger
                                .error("doVMWareInventory:: Unable to insert into Database Guest Video Card details for Guest SystemID: "
                                        + nGuestSystemID);
                    }
                    // The guest's new flag is cleared only after all its details are stored. A
                    // guest that fails part way keeps the flag and is again treated as first-time
                    // on the next run.
                    String strUpdateStmt="UPDATE vmguestdiscovery SET isNewGuest = 0 WHERE GuestSystemID = "
                        	+nGuestSystemID+" and isNewGuest != 0;";
                	dbObj.executeSQL(strUpdateStmt);                    
                }
            }

            // Host-level items that could not be collected are only logged. Each one is stored
            // independently of the others.
            if (VMApplicationInfo != null) {
                // Host-level inserts that take a flag use bDoHostChangeLog directly, not the
                // per-guest flag.
                IDBI.InsertVMInfo(VMApplicationInfo, dbObj, objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("doVMWareInventory:: Unable to collect VMware About Info for SystemID: "
                                + nSystemID);
            }
            if (HInfo != null) {
                IDBI.InsertHostInfo(HInfo, dbObj,objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("doVMWareInventory:: Unable to collect VMware About Info for SystemID: "
                                + nSystemID);
            }
            if (HCPU != null) {
                // The host CPU insert takes no change-log details or flag.
                IDBI.InsertHostCPUDetails(HCPU, nSystemID);
            } else {
                logger
                        .error("doVMWareInventory:: Unable to collect Host CPU Details for SystemID: "
                                + nSystemID);
            }
            if (HMemory != null) {
                IDBI.InsertHostMemoryDetails(HMemory,dbObj,objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("doVMWareInventory:: Unable to collect Host Memory Details for SystemID: "
                                + nSystemID);
            }
            if (HDataStore != null) {
                IDBI.InsertHostDataStoreDetails(HDataStore,dbObj,objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("doVMWareInventory:: Unable to collect Host Data Store Details for SystemID: "
                                + nSystemID);
            }
            if (HNIC != null) {
                IDBI.InsertHostNICDetails(HNIC,dbObj,objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("doVMWareInventory:: Unable to collect Host NIC Details for SystemID: "
                                + nSystemID);
            }
            // isNewHost is cleared only on the success path. After an exception, the next run
            // again skips host change logging.
            String strUpdateStmt="UPDATE vmdiscovery SET isNewHost = 0 WHERE SystemID = "
                	+nSystemID+" and isNewHost != 0;";
        	dbObj.executeSQL(strUpdateStmt);                                        
            return 1;
        } catch (Exception ex) {
            // Any exception from a guest or host step lands here. Guests stored before the failure
            // keep their rows, and their cleared isNewGuest flags stay cleared.
            logger
                    .error("doVMWareInventory:: Exception caught in doVMWareInventory!! Desc: "+ex);
            return -1;
        }
    }

    /**
     * Stores a Xen host's inventory in the same order as the VMware path: host-level reads, then
     * each non-template guest, then the host-level inserts and the isNewHost reset. The connection
     * is opened here from the profile, and the CPU, storage, interface and VM lists come from
     * getAll calls on it. Xen guests get info, NIC, CPU, hard disk and memory details, with no
     * CD-ROM, data store or video card step. Returns 1 on success and -1 on a NIC failure or an
     * exception.
     */
    private int doXenInventory(int nSystemID,
            GuestDiscoveryDetails[] GDiscDetails, InventoryDB IDBI, Datacollector dbObj, ProfileDetails Profile,
    		SystemDetails objDetails, boolean bDoHostChangeLog) {
        VApplicationInfo VMApplicationInfo = null;
        HostInfo HInfo = null;
        HostCPUDetails[] HCPU = null;
        HostMemoryDetails HMemory = null;
        HostDataStoreDetails[] HDataStore = null;
        HostNICDetails[] HNIC = null;
        XenConnect XenConnect = null;
        Set XenHost = null;
        try {

            // Created inside the try, so a failed connection is caught below and returns -1.
            XenConnect = new XenConnect();
            // The returned host set feeds the application, host and memory helpers. The getAll
            // calls below all use the connection behind it.
            XenHost = XenConnect.Connect(Profile);

            // Application info is built from the host's software version and license maps.
            VMApplicationInfo = getXenApplicationInfo(XenHost, XenConnect
                    .getConnection());
            HInfo = getHostInfo(XenHost, XenConnect.getConnection());

            // These getAll calls return every record the connection sees, not only those of the
            // profiled host.
            Set XenHostCPU = HostCpu.getAll(XenConnect.getConnection());
            // Each HostCpu record becomes one CPU entry.
            HCPU = getHostCPUDetails(XenHostCPU, XenConnect.getConnection());

            HMemory = getHostMemory(XenHost, XenConnect.getConnection());

            Set<SR> Storage = SR.getAll(XenConnect.getConnection());
            // Each storage repository becomes one data store entry, with capacity and free space
            // in GB.
            HDataStore = getHostDataStore(Storage, XenConnect.getConnection());

            Set<PIF> Network = PIF.getAll(XenConnect.getConnection());

            // Each physical interface record becomes one host NIC entry.
            HNIC = getHostNIC(Network, XenConnect.getConnection());

            Set<VM> vm = VM.getAll(XenConnect.getConnection());
            // VMs are turned into an array in the set's iteration order, which is the order guests
            // are processed.
            Object[] VMachine = vm.toArray();

            if (GDiscDetails != null) {
                // Templates and VMs labelled as a control domain are not inventoried as guests.
                for (int i = 0; i < VMachine.length; i++) {
                    VM TempVM = (VM) VMachine[i];
                    if (!TempVM.getIsATemplate(XenConnect.getConnection())
                    		&& (!TempVM.getNameLabel(XenConnect.getConnection()).contains("Control domain on host:"))) {
                    	// Name label, UUID and, when available, the OS name come from the XenAPI
                    	// VM record.
                    	GuestInfo GInfo = getGuestInfo(TempVM, XenConnect.getConnection());
                        // Guests are matched by UUID to the SystemID from guest discovery, as on
                        // the VMware path.
                        int nGuestSystemID = IDBI.getGuestSystemID(GInfo.getLocationID());
                        if (nGuestSystemID < 1) {
                            logger
                                    .error("Unable to collect Guest SystemID for Host SystemID :"
                                            + nSystemID);
                            continue;
                        }
                        // Determine whether to do change log for the Guest system.
                        boolean bDoChangeLog = true;
						String strSelectStmt = "";
						strSelectStmt = "SELECT GuestHostName as OutputValue FROM vmguestdiscovery where GuestSystemID = "+nGuestSystemID+";";
						String strGuestHostName = dbObj.getValueFromQuery(strSelectStmt).trim();
						if (strGuestHostName.length() == 0 || strGuestHostName.compareToIgnoreCase("null") == 0) {
						    strGuestHostName = GInfo.getGuestName().trim();
						    if (strGuestHostName.length() == 0 || strGuestHostName.compareToIgnoreCase("null") == 0) {
						        strGuestHostName = "--";
						    }
						}
                        strSelectStmt = "SELECT isNewGuest as OutputValue FROM vmguestdiscovery where GuestSystemID = "+nGuestSystemID+";";
                        String strIsNewGuest = dbObj.getValueFromQuery(strSelectStmt);
                        if (strIsNewGuest.length() > 0 && Integer.parseInt(strIsNewGuest) > 0) {
                        	bDoChangeLog = false;
                        }
                        if (! bDoHostChangeLog) {
                        	bDoChangeLog = false;
                        }
                    	SystemDetails objGuestDetails = new SystemDetails(objDetails);
                    	objGuestDetails.setnGuestSystemID(nGuestSystemID);
                    	objGuestDetails.setStrGuestHostName(strGuestHostName);                    	
                        if (GInfo != null) {
                            IDBI.InsertGuestInfo(GInfo, nGuestSystemID);
                        } else {
                            logger
                                    .error("Unable to insert into Database Guest Info for Guest SystemID:"
                                            + nGuestSystemID);
                        }
                        GuestNICDetails[] GNIC = getGuestNIC(TempVM, XenConnect
                                .getConnection());
                        // As in the VMware path, one guest whose NIC list fails ends the Xen
                        // inventory with -1.
                        if (GNIC == null) {
                            logger
                                    .error("Unable to collect VM NIC Details for SystemID:"
                                            + nSystemID);
                            return -1;
                        }
                        if (GNIC != null) {
                            // NIC changes are logged only when bDoChangeLog still holds after the
                            // guest and host checks.
                            IDBI.InsertGuestNICDetails(GNIC, dbObj,objGuestDetails,nGuestSystemID, bDoChangeLog);
                        } else {
                            logger
                                    .error("Unable to insert into Database Guest NIC Details for Guest SystemID:"
                                            + nGuestSystemID);
                        }

                        // The vCPU count comes from the VM metrics record.
                        GuestCPUAlloc GCPU = getGuestCPUDetails(TempVM, XenConnect
                                .getConnection());
                        if (GCPU != null) {
                            IDBI.InsertGuestCPUDetails(GCPU,dbObj,objGuestDetails, nGuestSystemID, bDoChangeLog);
                        } else {
                            logger
                                    .error("Unable to insert into Database Guest CPU Details for Guest SystemID:"
                                            + nGuestSystemID);
                        }

                        // Only VDIs of type system get a label and size. Other VBDs stay as empty
                        // entries.
                        GuestHardDisk[] GHardDisk = getGuestHardDisk(TempVM,
                                XenConnect.getConnection());
                        if (GHardDisk != null) {
                            IDBI.InsertGuestHardDisk(GHardDisk, nGuestSystemID);
                        } else {
                            logger
                                    .error("Unable to insert into Database Guest Hard Disk details for Guest SystemID:"
                                            + nGuestSystemID);
                        }

                        // The dynamic maximum memory is divided by 1024 twice before it is stored.
                        GuestMemoryAlloc GMemory = getGuestMemory(TempVM, XenConnect
                                .getConnection());
                        if (GMemory != null) {
                            IDBI.InsertGuestMemory(GMemory,dbObj,objGuestDetails,nGuestSystemID, bDoChangeLog);
                        } else {
                            logger
                                    .error("Unable to insert into Database Guest Memory Allocation details for Guest SystemID:"
                                            + nGuestSystemID);
                        }
                        // Cleared after the guest's details are stored, so the next run
                        // change-logs this guest.
                        String strUpdateStmt="UPDATE vmguestdiscovery SET isNewGuest = 0 WHERE GuestSystemID = "
                            	+nGuestSystemID+" and isNewGuest != 0;";
                    	dbObj.executeSQL(strUpdateStmt);                                            
                    }
                }
            }
            // As on VMware, host-level data is stored after the guest loop, and each missing item
            // is only logged.
            if (VMApplicationInfo != null) {
                IDBI.InsertVMInfo(VMApplicationInfo, dbObj,objDetails,nSystemID,bDoHostChangeLog);
            } else {
                logger
                        .error("Unable to collect VMware About Info for SystemID:"
                                + nSystemID);
            }
            if (HInfo != null) {
                IDBI.InsertHostInfo(HInfo, dbObj,objDetails,nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("Unable to collect VMware About Info for SystemID:"
                                + nSystemID);
            }
            if (HCPU != null) {
                // The host CPU insert takes no change-log details or flag, as on the VMware path.
                IDBI.InsertHostCPUDetails(HCPU, nSystemID);
            } else {
                logger
                        .error("Unable to collect Host CPU Details for SystemID:"
                                + nSystemID);
            }
            if (HMemory != null) {
                IDBI.InsertHostMemoryDetails(HMemory,dbObj,objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger
                        .error("Unable to collect Host Memory Details for SystemID:"
                                + nSystemID);
            }
            if (HDataStore != null) {
                IDBI.InsertHostDataStoreDetails(HDataStore, dbObj,objDetails,nSystemID,bDoHostChangeLog);
            } else {
                logger
                        .error("Unable to collect Host Data Store Details for SystemID:"
                                + nSystemID);
            }
            if (HNIC != null) {
                IDBI.InsertHostNICDetails(HNIC, dbObj,objDetails, nSystemID, bDoHostChangeLog);
            } else {
                logger.error("Unable to collect Host NIC Details for SystemID:"
                        + nSystemID);
            }
            // Cleared only on success, as in doVMWareInventory.
            String strUpdateStmt="UPDATE vmdiscovery SET isNewHost = 0 WHERE SystemID = "
                	+nSystemID+" and isNewHost != 0;";
        	dbObj.executeSQL(strUpdateStmt);                                            
            return 1;
        } catch (Exception ex) {
            // A failure here, including a failed connection, returns -1 and leaves isNewHost set.
            logger.error("Exception caught in doXenInventory!! Desc:: " + ex);
            return -1;
        }
    }

    /**
     * Returns null on any failure. The guest count is the number of VMs the host reports.
     */
    private HostInfo getHostInfo(ManagedEntity[] HostManagedEntity) {
        // The object is created before the try but returned only on success. A failure at any step
        // discards the partly filled object and returns null.
        HostInfo HInfo = new HostInfo();
        try {
            // The cast and every read throw into the catch when the entity is not a host or a part
            // of its config is null.
            HostSystem host = (HostSystem) HostManagedEntity[0];
            HInfo.setHostName(host.getName());
            HInfo.setOSArch(host.getConfig().product.getOsType());
            HInfo.setNGuestInstalled(host.getVms().length);
            return HInfo;

        } catch (Exception e) {
            logger.error("Exception while collecting Host Info: " + e);
            return null;
        }

    }

    /**
     * Returns a one-element array, or null on any failure.
     */
    private HostCPUDetails[] getHostCPUDetails(
            ManagedEntity[] HostManagedEntity) {
        // VMware reports the host CPU as a single entry holding package, core and thread counts.
        HostCPUDetails[] HostCPU = new HostCPUDetails[1];
        HostCPU[0] = new HostCPUDetails();
        try {
            HostSystem host = (HostSystem) HostManagedEntity[0];
            // Every value comes from the host's hardware summary. The vendor is read as a field
            // rather than through a getter.
            HostCPU[0].setManufacturer(host.getSummary().getHardware().vendor);
            HostCPU[0].setModel(host.getSummary().getHardware().getCpuModel());
            // The MHz value is stored as text, converted from the summary's integer.
            HostCPU[0].setMHz(new Integer(host.getSummary().getHardware()
                    .getCpuMhz()).toString());
            // Package, core and thread counts are stored as three separate values, exactly as the
            // summary reports them.
            HostCPU[0].setNCPUCount(host.getSummary().getHardware()
                    .getNumCpuPkgs());
            HostCPU[0].setnCPUCoreCount(host.getSummary().getHardware()
                    .getNumCpuCores());
            HostCPU[0].setnCPUThreadCount(host.getSummary().getHardware()
                    .getNumCpuThreads());
            return HostCPU;

        } catch (Exception e) {
            logger.error("Exception while collecting Host CPU Details: " + e);
            return null;
        }

    }

    /**
     * The memory size is copied as the hardware summary reports it, with no unit conversion.
     */
    private HostMemoryDetails getHostMemory(ManagedEntity[] HostManagedEntity) {
        HostMemoryDetails HostMemory = new HostMemoryDetails();
        try {
            HostSystem host = (HostSystem) HostManagedEntity[0];
            HostMemory.setMemorySize(host.getSummary().getHardware()
                    .getMemorySize());
            return HostMemory;
        } catch (Exception e) {
            logger.error("Exception while collecting Host Memory details: " + e);
            return null;
        }

    }

    private HostDataStoreDetails[] getHostDataStore(
            ManagedEntity[] HostManagedEntity) {
        // Stays null unless the host reports a datastore list.
        HostDataStoreDetails[] HostDataStore = null;
        try {

            HostSystem host = (HostSystem) HostManagedEntity[0];
            Datastore[] DataStore = host.getDatastores();
            // A host with no datastore list returns null, which the caller logs as a collection
            // failure.
            if (DataStore != null) {
                HostDataStore = new HostDataStoreDetails[DataStore.length];
                for (int i = 0; i < DataStore.length; i++) {
                    HostDataStore[i] = new HostDataStoreDetails();
                    DatastoreSummary DSS = DataStore[i].getSummary();
                    // Name and URL come from each datastore's info, while free space and capacity
                    // come from its summary.
                    HostDataStore[i].setName(DataStore[i].getInfo().getName());
                    double Temp = DSS.getFreeSpace();
                    // Bytes are divided by 1024 three times to give GB. For example, 53687091200
                    // bytes gives 50.0. Double arithmetic keeps the fraction.
                    Temp = Temp / 1024 / 1024 / 1024;
                    HostDataStore[i].setFreeSpace(Temp); // in GB
                    // Capacity uses the same conversion as free space. For example, 107374182400
                    // bytes gives 100.0.
                    Temp = DSS.getCapacity();
                    Temp = Temp / 1024 / 1024 / 1024;
                    HostDataStore[i].setCapacity(Temp);// in GB
                    HostDataStore[i].setLocation(DataStore[i].getInfo().getUrl());
                }
            }
            return HostDataStore;
        } catch (Exception e) {
            logger.error("Exception while collecting Host Data Store details: "
                    + e);
            return null;
        }

    }

    /**
     * Returns one entry per physical NIC, or null when the NIC list is missing or any read fails.
     */
    private HostNICDetails[] getHostNIC(ManagedEntity[] HostManagedEntity) {

        HostNICDetails[] HostNIC = null;
        try {
            HostSystem host = (HostSystem) HostManagedEntity[0];
            // The NIC list is read through the host's network system and its network info.
            PhysicalNic[] NIC = host.getHostNetworkSystem().getNetworkInfo()
                    .getPnic();
            // A null NIC list returns null. Each entry takes its address and mask from the NIC's
            // IP spec.
            if (NIC != null) {
                HostNIC = new HostNICDetails[NIC.length];
                for (int i = 0; i < NIC.length; i++) {
                    HostNIC[i] = new HostNICDetails();
                    HostNIC[i].setNICName(NIC[i].getDevice());
                    HostNIC[i].setNICKey(NIC[i].getKey());
                    // If a NIC's spec or its IP part is null, this call throws and the whole
                    // method returns null.
                    HostNIC[i].setIPAddress(NIC[i].getSpec().getIp()
                            .getIpAddress());
                    HostNIC[i].setSUBNetMask(NIC[i].getSpec().getIp()
                            .getSubnetMask());
                    HostNIC[i].setMACAddress(NIC[i].getMac());
                }
            }
            return HostNIC;
        } catch (Exception e) {
            logger.error("Exception while collecting Host NIC details: " + e);
            return null;
        }

    }

    /**
     * Reads the product fields from the host's summary config, not from its full config. Returns
     * null if any step fails.
     */
    private VApplicationInfo getVMwareProductInfo(ManagedEntity[] HostManagedEntity) {

        VApplicationInfo VMProductInfo = new VApplicationInfo();
        try {
            HostSystem host = (HostSystem) HostManagedEntity[0];

            VMProductInfo.setName(host.getSummary().getConfig().getProduct().getName());
            VMProductInfo.setBuild(host.getSummary().getConfig().getProduct().getBuild());
            VMProductInfo.setOSArch(host.getSummary().getConfig().getProduct().getOsType());
            VMProductInfo.setVendor(host.getSummary().getConfig().getProduct().getVendor());
            VMProductInfo.setVersion(host.getSummary().getConfig().getProduct().getVersion());

            return VMProductInfo;
        } catch (Exception e) {
            logger.error("Exception while collecting VMware Product Info: " + e);
            return null;
        }
    }

    /**
     * Fields are overwritten for each CD-ROM, so only the last one found is kept. A VM without a
     * CD-ROM gets an empty object, not null.
     */
    private GuestCDRomDetails getGuestCDRomDetails(VirtualMachine VMachine) {
        GuestCDRomDetails GCDRom = new GuestCDRomDetails();
        try {
            VirtualDevice[] device = VMachine.getConfig().getHardware()
                    .getDevice();
            // If a CD-ROM has no connectable info, the read throws and the method returns null.
            for (int j = 0; j < device.length; j++) {
                // Matching is by class-name suffix rather than by instanceof.
                if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualCdrom")) {
                    GCDRom.setSummary(device[j].getDeviceInfo().getSummary());
                    GCDRom.setLabel(device[j].getDeviceInfo().getLabel());
                    GCDRom.setAllowedGuestControl(device[j].getConnectable()
                            .isAllowGuestControl());
                    GCDRom.setDeviceConnected(device[j].getConnectable()
                            .isConnected());
                    GCDRom.setDeviceStatus(device[j].getConnectable()
                            .getStatus());

                }
            }
            return GCDRom;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest CDRom Details: " + e);
            return null;
        }

    }

    /**
     * Reads only the configured virtual CPU count. A null config or hardware part returns null.
     */
    private GuestCPUAlloc getGuestCPUDetails(VirtualMachine VMachine) {
        GuestCPUAlloc GCPU = new GuestCPUAlloc();
        try {
            GCPU.setNCPUCount(VMachine.getConfig().getHardware().getNumCPU());
            return GCPU;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest CPU Details: " + e);
            return null;
        }
    }

    /**
     * Takes the vCPU count from the VM metrics record. The Long value is narrowed to int.
     */
    private GuestCPUAlloc getGuestCPUDetails(VM VMGuest, Connection connection) {
        GuestCPUAlloc CPUAllocation = new GuestCPUAlloc();
        try {
            CPUAllocation.setNCPUCount(VMGuest.getMetrics(connection)
                    .getVCPUsNumber(connection).intValue());
            return CPUAllocation;
        } catch (Exception e) {
            logger.error("Exception while collecting CPU Details: " + e);
            return null;
        }

    }

    /**
     * Copies the log, snapshot and suspend directories and the VMX file path from the VM's file
     * info. A null config or file info returns null.
     */
    private GuestDataStoreDetails getGuestDataStoreDetails(
            VirtualMachine VMachine) {

        GuestDataStoreDetails GDataStore = new GuestDataStoreDetails();
        try {
            GDataStore.setLogDirectory(VMachine.getConfig().getFiles()
                    .getLogDirectory());
            GDataStore.setSnapshotDirectory(VMachine.getConfig().getFiles()
                    .getSnapshotDirectory());
            GDataStore.setSuspendDirectory(VMachine.getConfig().getFiles()
                    .getSuspendDirectory());
            GDataStore.setVmxpath(VMachine.getConfig().getFiles()
                    .getVmPathName());
            return GDataStore;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Data Store Details: "
                    + e);
            return null;
        }
    }

    /**
     * Returns null if the config or the device list cannot be read.
     */
    private GuestHardDisk[] getGuestHardDisk(VirtualMachine VMachine) {

        GuestHardDisk[] GHardDisk = null;

        try {
            VirtualDevice[] device = VMachine.getConfig().getHardware()
                    .getDevice();
            // The array has one entry per virtual device, not one per disk. Entries for devices
            // that are not disks stay empty, with no summary or label.
            GHardDisk = new GuestHardDisk[device.length];
            for (int j = 0; j < device.length; j++) {
                GHardDisk[j] = new GuestHardDisk();
                if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualDisk")) {
                    GHardDisk[j].setSummary(device[j].getDeviceInfo()
                            .getSummary());
                    GHardDisk[j].setLabel(device[j].getDeviceInfo().getLabel());
                }
            }
            return GHardDisk;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Hard Disk details: "
                    + e);
            return null;
        }

    }

    /**
     * One entry per VBD of the VM, in the set's iteration order.
     */
    private GuestHardDisk[] getGuestHardDisk(VM VMGuest, Connection connection) {

        GuestHardDisk[] HardDisk = null;
        try {
            Set<VBD> Temp = VMGuest.getVBDs(connection);
            Object[] VBDTemp = Temp.toArray();
            HardDisk = new GuestHardDisk[VBDTemp.length];
            for (int i = 0; i < VBDTemp.length; i++) {
                VBD Data = (VBD) VBDTemp[i];
                HardDisk[i] = new GuestHardDisk();

                // Only VDIs of type system get a label and size. Other VBDs keep an empty entry in
                // the array.
                if (Data.getVDI(connection).getType(connection).toString()
                        .equals("system")) {
                    HardDisk[i].setLabel(Data.getDevice(connection));

                    // The virtual size is divided once by 1024 with integer division. For example,
                    // 21474836480 becomes 20971520.
                    HardDisk[i].setSummary(String.valueOf(Data.getVDI(connection).getVirtualSize(connection)/1024));
                }
            }
            return HardDisk;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Hard Disk details: "
                    + e);
            return null;
        }
    }

    /**
     * The guest id is stored as the guest name, the UUID as the location id that later finds the
     * SystemID, and the full guest name as the OS type.
     */
    private GuestInfo getGuestInfo(VirtualMachine VMachine) {
        GuestInfo GInfo = new GuestInfo();
        // The config is read outside the try, so a failure here propagates to the caller instead
        // of returning null.
        VirtualMachineConfigInfo vminfo = VMachine.getConfig();
        try {
            GInfo.setGuestName(vminfo.guestId);
            GInfo.setLocationID(vminfo.getUuid());
            GInfo.setOSType(vminfo.getGuestFullName());
            return GInfo;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Info: " + e);
            return null;
        }

    }

    /**
     * The name label becomes the guest name and the UUID the location id, matching the VMware
     * helper's use of the UUID for the SystemID lookup.
     */
    private GuestInfo getGuestInfo(VM VMGuest, Connection connection) {
        GuestInfo GuestDetails = new GuestInfo();
        try {
            GuestDetails.setGuestName(VMGuest.getNameLabel(connection));
            GuestDetails.setLocationID(VMGuest.getUuid(connection));
            // A missing guest metrics record only leaves the OS type unset. The rest of the guest
            // info is still returned.
            try {
                // The OS name is the "name" entry of the guest metrics OS version map.
                GuestDetails.setOSType(VMGuest.getGuestMetrics(connection).getOsVersion(connection).get("name"));

            } catch (Exception exe) {
                logger.error("Xen Tools are not installed : " + exe);

            }

            return GuestDetails;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Info details: " + e);
            return null;
        }
    }

    /**
     * The configured memory in MB is stored as is.
     */
    private GuestMemoryAlloc getGuestMemory(VirtualMachine VMachine) {
        GuestMemoryAlloc GMemory = new GuestMemoryAlloc();
        try {
            GMemory.setLMemoryAllocation(VMachine.getConfig().getHardware()
                    .getMemoryMB());
            return GMemory;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Memory details: "
                    + e);
            return null;
        }
    }

    private GuestMemoryAlloc getGuestMemory(VM VMGuest, Connection connection) {
        GuestMemoryAlloc Memory = new GuestMemoryAlloc();
        try {
            // Long division by 1024 twice. For example, 2147483648 gives 2048.
            Memory.setLMemoryAllocation((VMGuest
                    .getMemoryDynamicMax(connection) / 1024) / 1024);
            return Memory;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest Memory details: "
                    + e);
            return null;
        }

    }

    /**
     * Walks the device list twice: the first pass counts NICs of the five accepted classes, and
     * the second copies each into the next slot. Returns null if any device read fails.
     */
    private GuestNICDetails[] getGuestNIC(VirtualMachine VMachine) {
        GuestNICDetails[] GNIC = null;
        try {
            VirtualDevice[] device = VMachine.getConfig().getHardware()
                    .getDevice();
            // n is the next free slot in GNIC and is advanced only when a NIC is copied.
            int n = 0;
            int nCount = 0;
            for (int j = 0; j < device.length; j++) {
                // Matching is by class-name suffix. "VirtualE1000e" does not end with
                // "VirtualE1000", so the two types stay distinct. Any NIC class outside these five
                // is neither counted nor copied.
                if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualPCNet32")
                        || device[j].getClass().getCanonicalName().endsWith(
                                "VirtualE1000")
                        || device[j].getClass().getCanonicalName().endsWith(
                                "VirtualE1000e")
                        || device[j].getClass().getCanonicalName().endsWith(
                                "VirtualVmxnet2")
                        || device[j].getClass().getCanonicalName().endsWith(
                                "VirtualVmxnet3")) {
                    nCount++;
                }
            }
            // The first pass sizes the array to the exact NIC count, so the second pass fills
            // every slot once. Both passes must accept the same class names, or n runs past the
            // array end or leaves null slots.
            GNIC = new GuestNICDetails[nCount];

            for (int j = 0; j < device.length; j++) {
                if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualPCNet32")) {
                    // Each branch copies the same device info and connectable fields. Only the
                    // cast used for the MAC address type and address differs.
                    GNIC[n] = new GuestNICDetails();
                    GNIC[n].setSummary(device[j].getDeviceInfo().getSummary());
                    GNIC[n].setLabel(device[j].getDeviceInfo().getLabel());
                    GNIC[n].setAllowedGuestControl(device[j].getConnectable()
                            .isAllowGuestControl());
                    GNIC[n].setDeviceConnected(device[j].getConnectable()
                            .isConnected());
                    GNIC[n].setDeviceStatus(device[j].getConnectable()
                            .getStatus());
                    VirtualPCNet32 NIC = (VirtualPCNet32) device[j];
                    GNIC[n].setMACAddressType(NIC.getAddressType());
                    GNIC[n].setMACAddress(NIC.getMacAddress());
                    n++;
                } else if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualE1000")) {
                    GNIC[n] = new GuestNICDetails();
                    GNIC[n].setSummary(device[j].getDeviceInfo().getSummary());
                    GNIC[n].setLabel(device[j].getDeviceInfo().getLabel());
                    GNIC[n].setAllowedGuestControl(device[j].getConnectable()
                            .isAllowGuestControl());
                    GNIC[n].setDeviceConnected(device[j].getConnectable()
                            .isConnected());
                    GNIC[n].setDeviceStatus(device[j].getConnectable()
                            .getStatus());
                    VirtualE1000 NIC = (VirtualE1000) device[j];
                    GNIC[n].setMACAddressType(NIC.getAddressType());
                    GNIC[n].setMACAddress(NIC.getMacAddress());
                    n++;
                } else if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualE1000e")) {
                    GNIC[n] = new GuestNICDetails();
                    GNIC[n].setSummary(device[j].getDeviceInfo().getSummary());
                    GNIC[n].setLabel(device[j].getDeviceInfo().getLabel());
                    GNIC[n].setAllowedGuestControl(device[j].getConnectable()
                            .isAllowGuestControl());
                    GNIC[n].setDeviceConnected(device[j].getConnectable()
                            .isConnected());
                    GNIC[n].setDeviceStatus(device[j].getConnectable()
                            .getStatus());
                    VirtualE1000e NIC = (VirtualE1000e) device[j];
                    GNIC[n].setMACAddressType(NIC.getAddressType());
                    GNIC[n].setMACAddress(NIC.getMacAddress());
                    n++;
                } else if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualVmxnet2")) {
                    GNIC[n] = new GuestNICDetails();
                    GNIC[n].setSummary(device[j].getDeviceInfo().getSummary());
                    GNIC[n].setLabel(device[j].getDeviceInfo().getLabel());
                    GNIC[n].setAllowedGuestControl(device[j].getConnectable()
                            .isAllowGuestControl());
                    GNIC[n].setDeviceConnected(device[j].getConnectable()
                            .isConnected());
                    GNIC[n].setDeviceStatus(device[j].getConnectable()
                            .getStatus());
                    VirtualVmxnet2 NIC = (VirtualVmxnet2) device[j];
                    GNIC[n].setMACAddressType(NIC.getAddressType());
                    GNIC[n].setMACAddress(NIC.getMacAddress());
                    n++;
                } else if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualVmxnet3")) {
                    GNIC[n] = new GuestNICDetails();
                    GNIC[n].setSummary(device[j].getDeviceInfo().getSummary());
                    GNIC[n].setLabel(device[j].getDeviceInfo().getLabel());
                    GNIC[n].setAllowedGuestControl(device[j].getConnectable()
                            .isAllowGuestControl());
                    GNIC[n].setDeviceConnected(device[j].getConnectable()
                            .isConnected());
                    GNIC[n].setDeviceStatus(device[j].getConnectable()
                            .getStatus());
                    VirtualVmxnet3 NIC = (VirtualVmxnet3) device[j];
                    GNIC[n].setMACAddressType(NIC.getAddressType());
                    GNIC[n].setMACAddress(NIC.getMacAddress());
                    n++;
                }

            }
            return GNIC;
        } catch (Exception e) {
            logger.error("Exception while collecting Guest NIC details: " + e);
            return null;
        }
    }

    /**
     * One entry per VIF, with the network's bridge as the summary and the network's name label as
     * the label.
     */
    private GuestNICDetails[] getGuestNIC(VM VMGuest, Connection connection) {
        GuestNICDetails[] NIC = null;
        try {
            Set<VIF> GuestVIF = VMGuest.getVIFs(connection);
            Object[] GuestNIC = GuestVIF.toArray();
            NIC = new GuestNICDetails[GuestNIC.length];
            for (int i = 0; i < GuestNIC.length; i++) {
                VIF Temp = (VIF) GuestNIC[i];
                NIC[i] = new GuestNICDetails();
                NIC[i].setSummary(Temp.getNetwork(connection).getBridge(
                        connection));
                NIC[i].setLabel(Temp.getNetwork(connection).getNameLabel(
                        connection));
                if (Temp.getMACAutogenerated(connection)) {
                    NIC[i].setMACAddressType("generated");
                } else {
                    NIC[i].setMACAddressType("manaul");
                }
                NIC[i].setMACAddress(Temp.getMAC(connection));
                // The status code is stored as text.
                NIC[i].setDeviceStatus(String.valueOf(Temp
                        .getStatusCode(connection)));
                // The connected state is whether the VIF is currently attached.
                NIC[i]
                        .setDeviceConnected(Temp.getCurrentlyAttached(connection));
            }
            return NIC;

        } catch (Exception e) {
            logger.error("Exception while collecting Guest NIC details: " + e);
            return null;
        }

    }

    /**
     * Returns an empty object when no video card is found, and null only when a read fails.
     */
    private GuestVideoCard getGuestVideoCardDetails(VirtualMachine VMachine) {
        GuestVideoCard GVideoCard = new GuestVideoCard();
        try {
            VirtualDevice[] device = VMachine.getConfig().getHardware()
                    .getDevice();
            // Only the last video card found is kept. Fields whose value is null keep their
            // defaults.
            for (int j = 0; j < device.length; j++) {
                if (device[j].getClass().getCanonicalName().endsWith(
                        "VirtualMachineVideoCard")) {
                    GVideoCard.setSummary(device[j].getDeviceInfo().getSummary());
                    GVideoCard.setLabel(device[j].getDeviceInfo().getLabel());
                    // The cast is safe to read only because the suffix check above matched this
                    // device's class name.
                    VirtualMachineVideoCard VVCard = (VirtualMachineVideoCard) device[j];
                    if (VVCard.getEnable3DSupport() != null)
                        GVideoCard.set_3dSupported(VVCard.getEnable3DSupport());
                    if (VVCard.getNumDisplays() != null)
                        GVideoCard.setNNoDisplaySupported(VVCard.getNumDisplays());
                    if (VVCard.getVideoRamSizeInKB() != null)
                        GVideoCard.setVideoRamSize(VVCard.getVideoRamSizeInKB());

                }

            }
            return GVideoCard;
        } catch (Exception e) {
            logger
                    .error("Exception while collecting Guest Video Card Details: "
                            + e);
            return null;
        }

    }

    private GuestPCIController getGuestPCI(VirtualMachine VMachine) {
        return new GuestPCIController();
    }

    private GuestPS2Controller getGuestPS2(VirtualMachine VMachine) {
        return new GuestPS2Controller();
    }

    private GuestPointingDevice getGuestPointingDevice(VirtualMachine VMachine) {
        return new GuestPointingDevice();
    }

    private GuestSIOController getGuestSIO(VirtualMachine VMachine) {
        return new GuestSIOController();
    }

    private GuestKeyboard getGuestKeyboard(VirtualMachine VMachine) {
        return new GuestKeyboard();
    }

    private GuestIDEInfo getGuestIDEInfo(VirtualMachine VMachine) {
        return new GuestIDEInfo();
    }

    /**
     * Builds application info from each host's software version and license maps, keeping only a
     * few named keys.
     */
    private VApplicationInfo getXenApplicationInfo(Set host, Connection connection) {
        VApplicationInfo XenAppInfo = null;
        try {
            Object[] HostSystem = host.toArray();
            for (int i = 0; i < HostSystem.length; i++) {
                Host TempHost = (Host) HostSystem[i];
                Map<String, String> Application = TempHost
                        .getSoftwareVersion(connection);
                // Keys and values are paired by position. This relies on keySet() and values() of
                // the same unchanged map iterating in matching order.
                Set Key = Application.keySet();
                Collection<String> Temp = Application.values();
                Object[] data = Temp.toArray();
                Object[] KeyTemp = Key.toArray();
                // A new object is created for each host, so only the last host in the set is
                // returned. An empty host set returns null, which the caller logs as a collection
                // failure.
                XenAppInfo = new VApplicationInfo();

                // For example, a map holding product_brand, product_version and build_number sets
                // name, version and build. Other keys are ignored.
                for (int k = 0; k < data.length; k++) {
                    if (KeyTemp[k].toString().equals("product_version")) {
                        XenAppInfo.setVersion(data[k].toString());
                    } else if (KeyTemp[k].toString().equals("product_brand")) {
                        XenAppInfo.setName(data[k].toString());
                    } else if (KeyTemp[k].toString().equals("build_number")) {
                        XenAppInfo.setBuild(data[k].toString());

                    }
                }

                // The vendor comes from the license parameter sku_marketing_name. If that key is
                // absent, the vendor stays unset.
                Map<String, String> License = TempHost
                        .getLicenseParams(connection);
                Set KeyLicense = License.keySet();
                Collection<String> TempData = License.values();
                Object[] LicenseData = TempData.toArray();
                Object[] LicenseKey = KeyLicense.toArray();
                for (int k = 0; k < LicenseData.length; k++) {
                    if (LicenseKey[k].toString().equals("sku_marketing_name")) {
                        XenAppInfo.setVendor(LicenseData[k].toString());

                    }

                }
            }
            return XenAppInfo;
        } catch (Exception e) {
            logger.error("Exception while collecting Xen Application Info: "
                    + e);
            return null;
        }
    }

    /**
     * The host name is the hostname of the last host in the set. The guest count runs over every
     * VM the connection reports.
     */
    private HostInfo getHostInfo(Set host, Connection connection) {
        HostInfo HostDetails = null;
        try {
            Object[] HostSystem = host.toArray();
            HostDetails = new HostInfo();
            // With several hosts in the set, the last host's name is kept.
            for (int i = 0; i < HostSystem.length; i++) {
                Host Temp = (Host) HostSystem[i];
                HostDetails.setHostName(Temp.getHostname(connection));
            }
            // All VMs on the connection are counted, not only those tied to the hosts in the set.
            Set<VM> vm = VM.getAll(connection);
            Object[] VMachine = vm.toArray();
            int nGuestCount = 0;
            for (int i = 0; i < VMachine.length; i++) {
                VM TempVM = (VM) VMachine[i];
                // The guest count excludes templates and any VM whose label contains the
                // control-domain text.
                if (!TempVM.getIsATemplate(connection)
                        && !TempVM.getNameLabel(connection).contains(
                                "Control domain on host:"))
                    nGuestCount++;

            }
            HostDetails.setNGuestInstalled(nGuestCount);
            return HostDetails;
        } catch (Exception e) {
            logger.error("Exception while collecting Host Info: " + e);
            return null;
        }

    }

    /**
     * Builds one entry per HostCpu record in the set. Returns null if any read fails.
     */
    private HostCPUDetails[] getHostCPUDetails(Set hostCPU, Connection connection) {
        HostCPUDetails[] HostCPUData = null;
        try {
            Object[] HostSystem = hostCPU.toArray();
            HostCPUData = new HostCPUDetails[HostSystem.length];
            for (int i = 0; i < HostSystem.length; i++) {
                HostCpu Temp = (HostCpu) HostSystem[i];
                HostCPUData[i] = new HostCPUDetails();
                HostCPUData[i].setModel(Temp.getModelname(connection));
                // Xen lists each CPU separately, so every entry counts as one.
                HostCPUData[i].setNCPUCount(1);
                HostCPUData[i].setManufacturer(Temp.getVendor(connection).toString());
                // The speed is stored as text.
                HostCPUData[i].setMHz(Temp.getSpeed(connection).toString());
            }
            return HostCPUData;
        } catch (Exception e) {
            logger.error("Exception while collecting Host CPU Details: " + e);
            return null;
        }

    }

    private HostMemoryDetails getHostMemory(Set host, Connection connection) {
        HostMemoryDetails MemoryDetails = null;
        try {
            Object[] HostSystem = host.toArray();
            MemoryDetails = new HostMemoryDetails();
            // With several hosts in the set, the last host's total memory is kept.
            for (int i = 0; i < HostSystem.length; i++) {
                Host Temp = (Host) HostSystem[i];
                // Total memory comes from each host's metrics record and is stored as reported.
                MemoryDetails.setMemorySize(Temp.getMetrics(connection)
                        .getMemoryTotal(connection));

            }
            return MemoryDetails;
        } catch (Exception e) {
            logger.error("Exception while collecting Host Memory Details: " + e);
            return null;
        }

    }

    /**
     * Builds one entry per storage repository in the set. Returns null if any read fails.
     */
    private HostDataStoreDetails[] getHostDataStore(Set Store, Connection connection) {
        HostDataStoreDetails[] DataStore = null;
        try {
            Object[] HostStore = Store.toArray();
            DataStore = new HostDataStoreDetails[HostStore.length];
            for (int i = 0; i < HostStore.length; i++) {
                SR Temp = (SR) HostStore[i];
                DataStore[i] = new HostDataStoreDetails();
                DataStore[i].setName(Temp.getNameLabel(connection));
                // The location holds the SR type rather than a path or URL.
                DataStore[i].setLocation(Temp.getType(connection));
                long Data = Temp.getPhysicalSize(connection);
                // Float division turns the size into GB. For example, 107374182400 bytes gives
                // 100.0. Free space below is capacity minus utilisation, so 100.0 GB capacity with
                // 40.0 GB used stores 60.0.
                float TempCapacity = Data / 1024.0F / 1024.0F / 1024.0F;
                Data = Temp.getPhysicalUtilisation(connection);
                float TempUsed = Data / 1024.0F / 1024.0F / 1024.0F;
                DataStore[i].setCapacity(TempCapacity);
                DataStore[i].setFreeSpace((TempCapacity - TempUsed));
            }
            return DataStore;
        } catch (Exception e) {
            logger.error("Exception while collecting Host Data Store Details: "
                    + e);
            return null;
        }
    }

    private HostNICDetails[] getHostNIC(Set Network, Connection connection) {
        HostNICDetails[] NIC = null;

        try {
            Object[] HostNetwork = Network.toArray();
            // One entry is produced for each physical interface the connection reports.
            NIC = new HostNICDetails[HostNetwork.length];
            for (int i = 0; i < HostNetwork.length; i++) {
                NIC[i] = new HostNICDetails();
                PIF Temp = (PIF) HostNetwork[i];
                // The device name, the UUID as key, the IP, the netmask and the MAC are copied
                // from each PIF record as they are.
                NIC[i].setNICName(Temp.getDevice(connection));
                NIC[i].setNICKey(Temp.getUuid(connection));
                NIC[i].setIPAddress(Temp.getIP(connection));
                NIC[i].setSUBNetMask(Temp.getNetmask(connection));
                NIC[i].setMACAddress(Temp.getMAC(connection));

            }

            return NIC;
        } catch (Exception e) {
            logger.error("Exception while collecting Host NIC Details: " + e);
            return null;
        }
    }
}
