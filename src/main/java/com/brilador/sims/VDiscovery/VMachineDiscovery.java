/*
 * Discovers the guest virtual machines on a VMware host, a vCenter with clusters, or a Xen server,
 * and the vCenter inventory of datacenters, networks, datastores and clusters. collectVMDetails
 * and collectGuestDetails share one way to decide the server type: they try VMware clusters first,
 * then VMware host systems, then a Xen login. They record the result in nServerType, which
 * getServerType reports. The discovered platform's routine then builds one GuestDiscoveryDetails
 * per guest, holding name, UUID, OS, power state, IP and MAC arrays. getVcenterDiscovery walks a
 * vCenter connection the caller supplies and builds DatacenterInfo objects whose children are
 * NetworkInfo, DataStoreInfo and ClusterInfo.
 */
package com.brilador.sims.VDiscovery;

import com.brilador.sims.Main.DiscoveryDataCollection;
import com.brilador.sims.Util.VMWareConnect;
import com.brilador.sims.Util.XenConnect;
import com.brilador.sims.Vcluster.ClusterInfo;
import com.brilador.sims.Vcluster.DataStoreInfo;
import com.brilador.sims.Vcluster.DatacenterInfo;
import com.brilador.sims.Vcluster.NetworkInfo;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedEntityStatus;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualE1000e;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineSummary;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualMachine;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.VIF;
import com.xensource.xenapi.VM;
import com.xensource.xenapi.VMGuestMetrics;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VMachineDiscovery {

	/**
	 * Server-type codes stored in nServerType; 2 is not used, and -1 means no detection has run
	 * yet.
	 */
	public static int VMWARE_SERVER = 0;
	public static int XEN_SERVER = 1;
	public static int VMWARE_CLUSTER = 3;
	public static Logger logger;
	static final String logFile = "../Config/Conf_VMachineMon.properties";
	/**
	 * Shared by both collect methods and overwritten on each call, so getServerType reflects only
	 * the most recent detection.
	 */
	private int nServerType = -1;

	static {
		// Runs once when the class loads, so the logger below is obtained only after the
		// configuration at logFile has been loaded.
		DiscoveryDataCollection.loadLogFile(logFile);
		logger = LogManager.getLogger(VMachineDiscovery.class.getName());
	}

	/**
	 * Detects the server type for the profile and runs guest discovery for a standalone VMware
	 * host or a Xen server, closing the connection afterwards. Returns 1 on success and -1 when no
	 * Xen host is found or any exception escapes.
	 */
	public int collectVMDetails(ProfileDetails Profile) {
		
		try {

			VMWareConnect Connect = new VMWareConnect();
			XenConnect XenConnect = new XenConnect();
			Set XenHost          = null;
			ManagedEntity[] HostManagedEntity = null;
			ManagedEntity[] Clusters		  = null;

			// A failed cluster lookup is only logged, so a server without cluster support still
			// falls through to the HostSystem and Xen checks.
			try {

				Clusters = Connect.getManagedEntity(Profile, "ClusterComputeResource");
			} catch (Exception exClusters) {

				logger.error("collectVMDetails:: Exception caught on Clusters collection!!, Desc:: " + exClusters);
			}

			// At least one cluster means a vCenter; otherwise host systems are tried, and only
			// when none exist is a Xen login attempted.
			if(Clusters != null && Clusters.length >0) {
				
				logger.info("collectVMDetails:: Vcenter Server Connected");
				nServerType = VMWARE_CLUSTER;
			} else {
			
				HostManagedEntity = Connect.getManagedEntity(Profile, "HostSystem");
	
				if (HostManagedEntity == null || HostManagedEntity.length == 0) {
				
					XenHost = XenConnect.Connect(Profile);
	
					if (XenHost == null) {
	
						logger.error("collectVMDetails:: Unable to discover Xen Server");
						return -1;
					} else {
	
						logger.info("collectVMDetails:: Xen Server Connected");
						nServerType = XEN_SERVER;
					}
	
				} else {
	
					logger.info("collectVMDetails:: VMWare Server Connected");
					nServerType = VMWARE_SERVER;
				}
			}

			// For a vCenter the service is only closed here; guest collection runs only for the
			// standalone VMware and Xen cases.
			if (nServerType == this.VMWARE_CLUSTER) {
				
				Connect.serviceClose();
			} else if (nServerType == this.VMWARE_SERVER) {

				GuestDiscoveryDetails[] GDiscDetails = getVMWareDiscovery(HostManagedEntity);
				Connect.serviceClose();
				
			} else if (nServerType == this.XEN_SERVER) {

				// The first element of the set returned by XenConnect.Connect is passed as the
				// host, together with the live Xen connection.
				GuestDiscoveryDetails[] GDiscDetails = getXENDiscovery(XenHost.toArray()[0], XenConnect.getConnection());
				XenConnect.sessionClose();
			}

		} catch (Exception e) {

			logger.error("collectVMDetails:: Exception in collectVMDetails : " + e);
			return -1;
		}

		return 1;
	}

	/**
	 * Returns -1 until a collect method has completed detection.
	 */
	public int getServerType() {

		return nServerType;
	}
	
	/**
	 * Uses the same detection order as collectVMDetails and returns the guest array for a
	 * standalone VMware host or a Xen server. For a vCenter, on a failed Xen login, or on an
	 * exception it returns null. Both connections are closed in the finally block whatever
	 * happened.
	 */
	public GuestDiscoveryDetails[] collectGuestDetails(ProfileDetails Profile) {

		VMWareConnect Connect      = null;
		XenConnect XenConnect      = null;
		Set XenHost                = null;
		GuestDiscoveryDetails[] GDiscDetails = null;

		try {

			Connect = new VMWareConnect();
			XenConnect = new XenConnect();

			ManagedEntity[] ClusterManagedEntity = null;
			ManagedEntity[] HostManagedEntity    = null;

			try {

				ClusterManagedEntity = Connect.getManagedEntity(Profile, "ClusterComputeResource");
			} catch(Exception ex) {
				logger.error("Exception caught on collectGuestDetails while connecting ClusterComputerResource!! Desc:: " + ex);
			}

			if(ClusterManagedEntity != null && ClusterManagedEntity.length > 0) {

				logger.info("collectGuestDetails:: Vcenter Server Connected");
				nServerType = this.VMWARE_CLUSTER;
			} else {
			
				HostManagedEntity = Connect.getManagedEntity(Profile, "HostSystem");

				if (HostManagedEntity == null || HostManagedEntity.length == 0) {

					XenHost = XenConnect.Connect(Profile);

					if (XenHost == null) {

						logger.error("collectGuestDetails:: Unable to connect with Xen server");
						return null;
					} else {

						logger.info("collectGuestDetails:: Xen Server Connected");
						nServerType = XEN_SERVER;
					}

				} else {

					logger.info("collectGuestDetails:: VMWare Server Connected");
					nServerType = VMWARE_SERVER;
				}
			}

			// The VMWARE_CLUSTER case matches neither branch, so GDiscDetails stays null for a
			// vCenter.
			if (nServerType == VMWARE_SERVER) {

				GDiscDetails = getVMWareDiscovery(HostManagedEntity);

			} else if (nServerType == XEN_SERVER) {

				GDiscDetails = getXENDiscovery(XenHost.toArray()[0], XenConnect.getConnection());
			}

		} catch (Exception e) {

			logger.error("Exception in collectGuestDetails : " + e);
		} finally {

			// Each close has its own try, so a failure closing the VMware service still lets the
			// Xen session be closed.
			try {
				
				if(Connect != null) {
					
					Connect.serviceClose();
					Connect = null;
				}
			} catch(Exception ex) {
			
				logger.error("Exception in collectGuestDetails caught while closing VMware service!! Desc:: " + ex);
			}
			
			try {
				
				if(XenConnect != null) {
					
					XenConnect.sessionClose();
					XenConnect = null;
				}
			} catch(Exception ex) {
			
				logger.error("Exception in collectGuestDetails caught while closing Xen service!! Desc:: " + ex);
			}
		}

		return GDiscDetails;
	}

	/**
	 * Reads the VMs of the first HostSystem only and returns an array with one slot per VM. Slots
	 * for VMs whose config is null stay null. Any exception ends the scan, logs the stack, and
	 * returns the array as filled so far.
	 */
	public GuestDiscoveryDetails[] getVMWareDiscovery(ManagedEntity[] HostManagedEntity) {

		GuestDiscoveryDetails[] GDiscDetails = null;

		try {

			if (HostManagedEntity == null) {

				logger.error("getVMWareDiscovery:: HostManagedEntity object is null!!");
				return null;
			}

			// Only index 0 is read; other host systems in the array are ignored.
			HostSystem HSystem = (HostSystem) HostManagedEntity[0];
			VirtualMachine[] VMachine = HSystem.getVms();

			if (VMachine == null) {

				logger.error("getVMWareDiscovery:: VMachine object is null!!");
				return null;
			}

			// Sized to all VMs so that slot nVM always belongs to VMachine[nVM], even when some
			// slots are left empty.
			GDiscDetails = new GuestDiscoveryDetails[VMachine.length];

			for (int nVM = 0; nVM < VMachine.length; nVM++) {

				VirtualMachineConfigInfo vminfo = VMachine[nVM].getConfig();

				if (vminfo != null) {

					GDiscDetails[nVM] = new GuestDiscoveryDetails();

					if (vminfo.getUuid() != null)
						GDiscDetails[nVM].setGUUID(vminfo.getUuid());

					GDiscDetails[nVM].setOSType(vminfo.getGuestFullName());
					GDiscDetails[nVM].setPowerStatus(VMachine[nVM].getSummary().getRuntime().getPowerState().toString());

					// Uptime is only looked for on powered-on guests, and the value stored is the
					// boot time as a Date string rather than a duration.
					if (GDiscDetails[nVM].getPowerStatus().equalsIgnoreCase("poweredOn")) {

						// Failures while reading boot time are caught here, so the rest of this
						// guest's details are still collected.
						try {

							VirtualMachineRuntimeInfo runtimeInfo = VMachine[nVM].getSummary().getRuntime();

							if (runtimeInfo != null) {

								if (runtimeInfo.getBootTime() != null) {

									if (runtimeInfo.getBootTime().getTime() != null) {

										GDiscDetails[nVM].setUpTime(runtimeInfo.getBootTime().getTime().toString());
									} else {

										logger.error(
												"getVMWareDiscovery:: VMachine runtime.bootTime.getTime object is null!!");
									}
								} else {

									logger.error("getVMWareDiscovery:: VMachine runtime.bootTime object is null!!");
								}
							} else {

								logger.error("getVMWareDiscovery:: VMachine runtime object is null!!");
							}

						} catch (Exception ex) {

							logger.error("getVMWareDiscovery:: poweredOn object is null!! Description : " + ex);
						}
					}

					VirtualDevice[] dev = vminfo.getHardware().getDevice();

					// j is reused by both device passes below.
					int interfaceCount = 0, j = 0;

					if (dev == null)
						logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");

					// First pass only counts network adapters so the IP and MAC arrays can be
					// sized exactly. For example, devices [disk, VirtualE1000, VirtualVmxnet3]
					// give interfaceCount 2.
					for (j = 0; dev != null && j < dev.length; j++) {

						// Matching is by class-name suffix; "VirtualE1000e" does not end with
						// "VirtualE1000", so the two adapter types are told apart and neither is
						// counted twice.
						if (dev[j].getClass().getCanonicalName().endsWith("VirtualPCNet32")
								|| dev[j].getClass().getCanonicalName().endsWith("VirtualE1000")
								|| dev[j].getClass().getCanonicalName().endsWith("VirtualE1000e")
								|| dev[j].getClass().getCanonicalName().endsWith("VirtualVmxnet2")
								|| dev[j].getClass().getCanonicalName().endsWith("VirtualVmxnet3")) {

							interfaceCount++;
						}
					}

					VirtualMachineSummary VMS = VMachine[nVM].getSummary();
					GDiscDetails[nVM].setGuestName(VMachine[nVM].getName());
					if (VMS == null) {

						logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");
					} else {

						// Only a non-null guest host name is stored; otherwise the field keeps its
						// default.
						if (VMS.guest.hostName != null) {

							GDiscDetails[nVM].setHostName(VMS.guest.hostName);
						}
					}

					// The second pass uses the same five suffix tests as the counting pass, so m
					// runs from 0 to interfaceCount - 1 and never overruns the arrays.
					if (interfaceCount != 0) {

						String[] IPAddress = new String[interfaceCount];
						String[] MACAddress = new String[interfaceCount];
						String[] MACAddressType = new String[interfaceCount];

						int m = 0;

						for (j = 0; dev != null && j < dev.length; j++) {

							if (dev[j].getClass().getCanonicalName().endsWith("VirtualPCNet32")) {

								VirtualMachineSummary VMS1 = VMachine[nVM].getSummary();

								if (VMS1 == null) {

									logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");
								} else {

									// Each adapter gets the guest's single summary ipAddress, so
									// every NIC entry holds the same IP. When the summary has no
									// IP, that element stays null.
									if (VMS1.guest.ipAddress != null) {

										IPAddress[m] = new String();
										IPAddress[m] = VMS1.guest.ipAddress;
									} else {

										logger.warn("getVMWareDiscovery:: guest ipAddress object is null!!");
									}
								}

								VirtualPCNet32 NIC = (VirtualPCNet32) dev[j];

								MACAddress[m] = new String();
								MACAddressType[m] = new String();
								// The MAC address and its address type are copied from the adapter
								// itself, so they are per NIC, unlike the IP.
								MACAddressType[m] = NIC.getAddressType();
								MACAddress[m] = NIC.getMacAddress();

								m++;
							} else if (dev[j].getClass().getCanonicalName().endsWith("VirtualE1000")) {

								VirtualMachineSummary VMS1 = VMachine[nVM].getSummary();

								if (VMS1 == null) {

									logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");
								} else {

									if (VMS1.guest.ipAddress != null) {

										IPAddress[m] = new String();
										IPAddress[m] = VMS1.guest.ipAddress;
									} else {

										logger.warn("getVMWareDiscovery:: guest ipAddress object is null!!");
									}
								}

								VirtualE1000 NIC = (VirtualE1000) dev[j];

								MACAddress[m] = new String();
								MACAddressType[m] = new String();
								MACAddressType[m] = NIC.getAddressType();
								MACAddress[m] = NIC.getMacAddress();

								m++;
							} else if (dev[j].getClass().getCanonicalName().endsWith("VirtualE1000e")) {

								VirtualMachineSummary VMS1 = VMachine[nVM].getSummary();

								if (VMS1 == null) {

									logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");
								} else {

									if (VMS1.guest.ipAddress != null) {

										IPAddress[m] = new String();
										IPAddress[m] = VMS1.guest.ipAddress;
									} else {

										logger.warn("getVMWareDiscovery:: guest ipAddress object is null!!");
									}
								}

								VirtualE1000e NIC = (VirtualE1000e) dev[j];

								MACAddress[m] = new String();
								MACAddressType[m] = new String();
								MACAddressType[m] = NIC.getAddressType();
								MACAddress[m] = NIC.getMacAddress();

								m++;
							} else if (dev[j].getClass().getCanonicalName().endsWith("VirtualVmxnet2")) {

								VirtualMachineSummary VMS1 = VMachine[nVM].getSummary();

								if (VMS1 == null) {

									logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");
								} else {

									if (VMS1.guest.ipAddress != null) {

										IPAddress[m] = new String();
										IPAddress[m] = VMS1.guest.ipAddress;
									} else {

										logger.warn("getVMWareDiscovery:: guest ipAddress object is null!!");
									}
								}

								VirtualVmxnet2 NIC = (VirtualVmxnet2) dev[j];

								MACAddress[m] = new String();
								MACAddressType[m] = new String();
								MACAddressType[m] = NIC.getAddressType();
								MACAddress[m] = NIC.getMacAddress();

								m++;
							} else if (dev[j].getClass().getCanonicalName().endsWith("VirtualVmxnet3")) {

								VirtualMachineSummary VMS1 = VMachine[nVM].getSummary();

								if (VMS1 == null) {

									logger.error("getVMWareDiscovery:: VirtualDevice object is null!!");
								} else {

									if (VMS1.guest.ipAddress != null) {

										IPAddress[m] = new String();
										IPAddress[m] = VMS1.guest.ipAddress;
									} else {

										logger.warn("getVMWareDiscovery:: guest ipAddress object is null!!");
									}
								}

								VirtualVmxnet3 NIC = (VirtualVmxnet3) dev[j];

								MACAddress[m] = new String();
								MACAddressType[m] = new String();
								MACAddressType[m] = NIC.getAddressType();
								MACAddress[m] = NIC.getMacAddress();

								m++;
							}
						}

						GDiscDetails[nVM].setIPAddress(IPAddress);
						GDiscDetails[nVM].setMACAddress(MACAddress);
						GDiscDetails[nVM].setMACAddressType(MACAddressType);

					} else {

						// A guest with no recognised adapter still gets one-element arrays holding
						// null, so consumers always see arrays of length at least one.
						String[] IPAddress = new String[1];
						String[] MACAddress = new String[1];
						String[] MACAddressType = new String[1];

						GDiscDetails[nVM].setIPAddress(IPAddress);
						GDiscDetails[nVM].setMACAddress(MACAddress);
						GDiscDetails[nVM].setMACAddressType(MACAddressType);
					}
				} else {
					logger.info("getVMWareDiscovery:: vminfo object is null");
				}
			}

		} catch (Exception e) {

			// Logs the message and then every stack frame; the partly filled array is still
			// returned below.
			logger.error("Exception in getVMWareDiscovery : " + e);
			PrintStacktrace(e);
		}

		return GDiscDetails;
	}

	/**
	 * Lists every VM on the Xen connection, skipping templates and control domains, in two passes.
	 * The first pass counts the guests to size the array, and the second fills it in the same set
	 * order. Returns null when no guest qualifies or when any exception escapes the outer try.
	 */
	private GuestDiscoveryDetails[] getXENDiscovery(Object ObjHost, Connection Conn) {

		GuestDiscoveryDetails[] GDiscDetails = null;

		try {

			int i = 0, j = 0, count = 0;

			// The set is converted with toArray on each iteration and indexed; both passes rely on
			// the same iteration order of this set.
			Set<VM> VirtualMachine = VM.getAll(Conn);

			// Count the guests that are neither templates nor control domains
			for (i = 0, j = 0; i < VirtualMachine.size(); i++, j++) {

				VM TempVM = (VM) VirtualMachine.toArray()[i];

				if (TempVM.getIsATemplate(Conn) == false
						&& TempVM.getNameLabel(Conn).contains("Control domain on host:") == false) {

					count++;
				}
			}

			// With zero guests the array stays null. For example, 5 VMs with 1 template and 1
			// control domain give count 3.
			if (count > 0)
				GDiscDetails = new GuestDiscoveryDetails[count];

			int k = 0;

			// k advances only for guests passing the same filter as the counting pass, so it ends
			// equal to count.
			for (j = 0; j < VirtualMachine.size(); j++) {

				VM TempVM = (VM) VirtualMachine.toArray()[j];

				if (TempVM != null) {

					if (TempVM.getIsATemplate(Conn) == false
							&& TempVM.getNameLabel(Conn).contains("Control domain on host:") == false) {

						System.out.println(TempVM.getNameLabel(Conn));
						VMGuestMetrics GuestMatrics = TempVM.getGuestMetrics(Conn);

						GDiscDetails[k] = new GuestDiscoveryDetails();

						if (TempVM.getUuid(Conn) != null)
							GDiscDetails[k].setGUUID(TempVM.getUuid(Conn));

						GDiscDetails[k].setGuestName(TempVM.getNameLabel(Conn));
						GDiscDetails[k].setPowerStatus(TempVM.getPowerState(Conn).toString());

						try {

							// The OS comes from the "name" entry of the guest metrics' OS version
							// map, and the IP from the "0/ip" network entry. A null guest metrics
							// object makes these calls throw.
							GDiscDetails[k].setOSType(GuestMatrics.getOsVersion(Conn).get("name"));

							String[] TempIPAddress = new String[1];
							TempIPAddress[0] = TempVM.getGuestMetrics(Conn).getNetworks(Conn).get("0/ip");

							GDiscDetails[k].setIPAddress(TempIPAddress);

						} catch (Exception guestExc) {

							// On failure the guest keeps a one-element IP array holding null, and
							// its OS type is left unset.
							logger.error("Exception as may be Xen tools not installed : " + guestExc);

							String[] TempIPAddress = new String[1];
							GDiscDetails[k].setIPAddress(TempIPAddress);

						}

						// Only the first VIF is read. A guest with no VIF gets one-element MAC
						// arrays holding null, as a VMware guest without a NIC does.
						Set<VIF> TempVIFs = TempVM.getVIFs(Conn);
						VIF TempVIF = TempVIFs.isEmpty() ? null : (VIF) TempVIFs.toArray()[0];

						String[] TempMACAddress = new String[1];
						if (TempVIF != null)
							TempMACAddress[0] = TempVIF.getMAC(Conn);

						GDiscDetails[k].setMACAddress(TempMACAddress);

						String[] TempMACAddressType = new String[1];

						if (TempVIF == null) {

							TempMACAddressType[0] = null;
						} else if (TempVIF.getMACAutogenerated(Conn) == true) {

							TempMACAddressType[0] = "generated";
						} else {

							TempMACAddressType[0] = "manaul";
						}

						GDiscDetails[k].setMACAddressType(TempMACAddressType);
						k++;
					}
				} else {

					logger.info("getXENDiscovery: TempVM object is null ");
				}
			}

		} catch (Exception e) {

			// Any failure outside the per-guest metrics block discards all guests found so far.
			logger.error("Exception in getXENDiscovery : " + e);
			return null;
		}

		return GDiscDetails;
	}
	
	/**
	 * Builds one DatacenterInfo per vCenter datacenter. Each holds its networks and datastores
	 * with host and VM counts, every HostSystem found under its host folder, and a ClusterInfo per
	 * cluster with that cluster's networks, datastores, resource-pool count and hosts. Returns
	 * null when Connect is null or on an uncaught exception, and an empty list is never created
	 * when the datacenter lookup returns null.
	 */
	public ArrayList<DatacenterInfo> getVcenterDiscovery(ProfileDetails Profile, VMWareConnect Connect) {

		logger.info("getVcenterDiscovery:: starts");

		ManagedEntity[] DataCenters = null;

		ArrayList<DatacenterInfo> dataCenterDetails = null;
		
		try {

			if (Connect == null) {

				logger.error("getVcenterDiscovery:: Unable to connect vceneter. Returning!!");
				return null;
			}

			DataCenters = Connect.getManagedEntity(Profile, "Datacenter");

			if (DataCenters != null) {

				int nDatacenterIndex = 0;
				DatacenterInfo dcObj = null;
				Datacenter DatacenterObj = null;

				if (dataCenterDetails == null)
					dataCenterDetails = new ArrayList<DatacenterInfo>();

				for (nDatacenterIndex = 0; nDatacenterIndex < DataCenters.length; nDatacenterIndex++) {

					dcObj = new DatacenterInfo();

					DatacenterObj = (Datacenter) DataCenters[nDatacenterIndex];

					dcObj.setM_strName(DatacenterObj.getName());
					// Status names are turned into integer codes by getOverAllStatusValue.
					dcObj.setM_nOverAllStatus(getOverAllStatusValue(DatacenterObj.getOverallStatus().name()));

					int nNwIndex = 0;
					Network[] datacenterNWDetails = DatacenterObj.getNetworks();

					if (datacenterNWDetails != null) {

						int nNwHostCount = 0;
						int nNwVmCount = 0;

						dcObj.setM_nNetworkCount(datacenterNWDetails.length);

						for (nNwIndex = 0; nNwIndex < datacenterNWDetails.length; nNwIndex++) {

							NetworkInfo nwInfoObj = new NetworkInfo();

							// The counts are reset for each network, so a network whose host or VM
							// list is null reports 0 rather than the previous network's value.
							nNwHostCount = 0;
							nNwVmCount = 0;
							if (datacenterNWDetails[nNwIndex].getHosts() != null)
								nNwHostCount = datacenterNWDetails[nNwIndex].getHosts().length;
							if (datacenterNWDetails[nNwIndex].getVms() != null)
								nNwVmCount = datacenterNWDetails[nNwIndex].getVms().length;

							nwInfoObj.setM_strName(datacenterNWDetails[nNwIndex].getName());
							nwInfoObj.setM_nOverAllStatus(getOverAllStatusValue(datacenterNWDetails[nNwIndex].getOverallStatus().name()));
							nwInfoObj.setM_bIsAccessible(datacenterNWDetails[nNwIndex].getSummary().accessible);
							nwInfoObj.setM_nHostCount(nNwHostCount);
							nwInfoObj.setM_nVmsCount(nNwVmCount);

							dcObj.NetworkDetails.add(nwInfoObj);
						}

					}

					int nDSIndex = 0;
					Datastore[] datacenterDSDetails = DatacenterObj.getDatastores();

					if (datacenterDSDetails != null) {

						dcObj.setM_nDatastoreCount(datacenterDSDetails.length);

						for (nDSIndex = 0; nDSIndex < datacenterDSDetails.length; nDSIndex++) {

							DataStoreInfo dsInfoObj = new DataStoreInfo();
							int nDSHostCount = 0;
							int nDSVmCount = 0;
							long lCapacity = 0, lFreeSpace = 0, lUsedSpace = 0;

							if (datacenterDSDetails[nDSIndex].getHost() != null)
								nDSHostCount = datacenterDSDetails[nDSIndex].getHost().length;

							if (datacenterDSDetails[nDSIndex].getVms() != null)
								nDSVmCount = datacenterDSDetails[nDSIndex].getVms().length;

							// Used space is derived as capacity minus free space; capacity 500 and
							// free 120 give used 380, in the units the summary reports.
							lCapacity = datacenterDSDetails[nDSIndex].getSummary().capacity;
							lFreeSpace = datacenterDSDetails[nDSIndex].getSummary().freeSpace;
							lUsedSpace = lCapacity - lFreeSpace;

							dsInfoObj.setM_strName(datacenterDSDetails[nDSIndex].getSummary().name);
							dsInfoObj.setM_strType(datacenterDSDetails[nDSIndex].getSummary().type);
							dsInfoObj.setM_nOverAllStatus(getOverAllStatusValue(datacenterDSDetails[nDSIndex].getOverallStatus().name()));
							dsInfoObj.setM_strURL(datacenterDSDetails[nDSIndex].getSummary().url);
							dsInfoObj.setM_bIsAccessible(datacenterDSDetails[nDSIndex].getSummary().accessible);
							dsInfoObj.setM_lTotalCapacity(lCapacity);
							dsInfoObj.setM_lUsedSpace(lUsedSpace);
							dsInfoObj.setM_lFreeSpace(lFreeSpace);
							dsInfoObj.setM_nHostCount(nDSHostCount);
							dsInfoObj.setM_nVmsCount(nDSVmCount);

							dcObj.DatastoreDetails.add(dsInfoObj);
						}
					}

					// Each continue in the catch blocks below skips the rest of this datacenter,
					// so it is not added to the result list even though its networks and
					// datastores were already gathered.
					ManagedEntity[] hostsystems = null;

					try {

						hostsystems = new InventoryNavigator(DatacenterObj.getHostFolder()).searchManagedEntities("HostSystem");
						
					} catch (InvalidProperty ex) {

						logger.error("getVcenterDiscovery:: Exception InvalidProperty on HostSystem, Desc: " + ex);
						continue;
					} catch (RuntimeFault ex) {

						logger.error("getVcenterDiscovery:: Exception RuntimeFault on HostSystem, Desc: " + ex);
						continue;
					} catch (RemoteException ex) {

						logger.error("getVcenterDiscovery:: RemoteException caught on HostSystem!!, Desc: " + ex);
						continue;
					} catch (Exception ex) {

						logger.error("getVcenterDiscovery:: Exception caught on HostSystem collection!!, Desc: " + ex);
						continue;
					}

					if (hostsystems != null) {

						logger.info("getVcenterDiscovery:: Number of host systems available: " + hostsystems.length);
						int nIndex = 0;

						for (nIndex = 0; nIndex < hostsystems.length; nIndex++) {

							try {

								// The host list is filled from a search rooted at the datacenter's
								// host folder, not only from hosts outside clusters.
								dcObj.standaloneHostDetails.add(hostsystems[nIndex]);

							} catch (Exception ex) {

								logger.error("getVcenterDiscovery:: Exception caught while enumerating all host objects in a datacenter. Description: " + ex);
							}
						}

					}

					ManagedEntity[] Clusters = null;

					try {

						Clusters = new InventoryNavigator(DatacenterObj.getHostFolder()).searchManagedEntities("ClusterComputeResource");
						
					} catch (InvalidProperty ex) {

						logger.error("getVcenterDiscovery:: Exception InvalidProperty on ClusterComputeResource, Desc: " + ex);
						continue;
						
					} catch (RuntimeFault ex) {

						logger.error("getVcenterDiscovery:: Exception RuntimeFault on ClusterComputeResource, Desc: " + ex);
						continue;
						
					} catch (RemoteException ex) {

						logger.error("getVcenterDiscovery:: RemoteException caught on ClusterComputeResource!!, Desc: " + ex);
						continue;
						
					} catch (Exception ex) {

						logger.error("getVcenterDiscovery:: Exception caught on ClusterComputerResource collection!!, Desc: " + ex);
						continue;
					}

					// A null cluster search result leaves the cluster count at its default and
					// adds no ClusterInfo.
					if (Clusters != null) {

						int nClustersCount = Clusters.length;
						int nClusterIndex = 0;
						dcObj.setM_nClusterCount(nClustersCount);
						ClusterInfo clusterInfoObj = null;

						ClusterComputeResource ClusterComputeResourceObj = null;

						for (nClusterIndex = 0; nClusterIndex < nClustersCount; nClusterIndex++) {

							clusterInfoObj = new ClusterInfo();

							ClusterComputeResourceObj = (ClusterComputeResource) Clusters[nClusterIndex];

							clusterInfoObj.setM_strName(ClusterComputeResourceObj.getName());
							// All capacity and status fields come from the cluster summary, read
							// separately for each field.
							clusterInfoObj.setM_nOverAllStatus(getOverAllStatusValue(ClusterComputeResourceObj.getSummary().overallStatus.name()));
							clusterInfoObj.setM_nHostCount(ClusterComputeResourceObj.getSummary().numHosts);
							clusterInfoObj.setM_nTotalProcessors(ClusterComputeResourceObj.getSummary().numCpuCores);
							clusterInfoObj.setM_nTotalCPUResource(ClusterComputeResourceObj.getSummary().totalCpu);
							clusterInfoObj.setM_lEffectiveCPU(ClusterComputeResourceObj.getSummary().effectiveCpu);
							clusterInfoObj.setM_lCPUThreads(ClusterComputeResourceObj.getSummary().numCpuThreads);
							clusterInfoObj.setM_lTotalMemory(ClusterComputeResourceObj.getSummary().totalMemory);
							clusterInfoObj.setM_lEffectiveMemory(ClusterComputeResourceObj.getSummary().effectiveMemory);

							nNwIndex = 0;
							Network[] clusterNWDetails = ClusterComputeResourceObj.getNetworks();

							if (clusterNWDetails != null) {

								int nNwHostCount = 0;
								int nNwVmCount = 0;

								clusterInfoObj.setM_nNetworkCount(clusterNWDetails.length);

								for (nNwIndex = 0; nNwIndex < clusterNWDetails.length; nNwIndex++) {

									NetworkInfo nwInfoObj = new NetworkInfo();

									nNwHostCount = 0;
									nNwVmCount = 0;
									if (clusterNWDetails[nNwIndex].getHosts() != null)
										nNwHostCount = clusterNWDetails[nNwIndex].getHosts().length;
									if (clusterNWDetails[nNwIndex].getVms() != null)
										nNwVmCount = clusterNWDetails[nNwIndex].getVms().length;

									nwInfoObj.setM_strName(clusterNWDetails[nNwIndex].getName());
									nwInfoObj.setM_nOverAllStatus(getOverAllStatusValue(clusterNWDetails[nNwIndex].getOverallStatus().name()));
									nwInfoObj.setM_bIsAccessible(clusterNWDetails[nNwIndex].getSummary().accessible);
									nwInfoObj.setM_nHostCount(nNwHostCount);
									nwInfoObj.setM_nVmsCount(nNwVmCount);

									clusterInfoObj.NetworkDetails.add(nwInfoObj);
								}

							}

							nDSIndex = 0;
							Datastore[] clusterDSDetails = ClusterComputeResourceObj.getDatastores();

							if (clusterDSDetails != null) {

								clusterInfoObj.setM_nDatastoreCount(clusterDSDetails.length);

								for (nDSIndex = 0; nDSIndex < clusterDSDetails.length; nDSIndex++) {

									DataStoreInfo dsInfoObj = new DataStoreInfo();
									int nDSHostCount = 0;
									int nDSVmCount = 0;
									long lCapacity = 0, lFreeSpace = 0, lUsedSpace = 0;

									if (clusterDSDetails[nDSIndex].getHost() != null)
										nDSHostCount = clusterDSDetails[nDSIndex].getHost().length;

									if (clusterDSDetails[nDSIndex].getVms() != null)
										nDSVmCount = clusterDSDetails[nDSIndex].getVms().length;

									lCapacity = clusterDSDetails[nDSIndex].getSummary().capacity;
									lFreeSpace = clusterDSDetails[nDSIndex].getSummary().freeSpace;
									lUsedSpace = lCapacity - lFreeSpace;

									dsInfoObj.setM_strName(clusterDSDetails[nDSIndex].getSummary().name);
									dsInfoObj.setM_strType(clusterDSDetails[nDSIndex].getSummary().type);
									dsInfoObj.setM_nOverAllStatus(getOverAllStatusValue(clusterDSDetails[nDSIndex].getOverallStatus().name()));
									dsInfoObj.setM_strURL(clusterDSDetails[nDSIndex].getSummary().url);
									dsInfoObj.setM_bIsAccessible(clusterDSDetails[nDSIndex].getSummary().accessible);
									dsInfoObj.setM_lTotalCapacity(lCapacity);
									dsInfoObj.setM_lUsedSpace(lUsedSpace);
									dsInfoObj.setM_lFreeSpace(lFreeSpace);
									dsInfoObj.setM_nHostCount(nDSHostCount);
									dsInfoObj.setM_nVmsCount(nDSVmCount);

									clusterInfoObj.DatastoreDetails.add(dsInfoObj);
								}
							}

							ResourcePool resourcePoolDetail = ClusterComputeResourceObj.getResourcePool();

							if (resourcePoolDetail != null) {

								int nResourcePoolIndex = 0;
								int nResourcePoolCount = 0;
								long lOverAllCPUUsage = 0, lMaxCPUUsage = 0, lMinCPUUsage = 0;
								long lOverAllMemoryUsage = 0, lMaxMemoryUsage = 0, lMinMemoryUsage = 0;

								ResourcePool[] resourcePoolDetails = resourcePoolDetail.getResourcePools();

								if (resourcePoolDetails != null) {

									nResourcePoolCount = resourcePoolDetails.length;
									// The count is the number of child pools directly under the
									// cluster's root resource pool; the root itself is not
									// counted.
									clusterInfoObj.setM_nResourcePoolCount(nResourcePoolCount);

									for (nResourcePoolIndex = 0; nResourcePoolIndex < nResourcePoolCount; nResourcePoolIndex++) {

										final ResourcePool rsInfoObj = resourcePoolDetails[nResourcePoolIndex];

										if (rsInfoObj != null) {

											lOverAllCPUUsage = rsInfoObj.getSummary().runtime.cpu.overallUsage;
											lMaxCPUUsage = rsInfoObj.getSummary().runtime.cpu.maxUsage;

											lMinCPUUsage = rsInfoObj.getSummary().config.cpuAllocation.reservation;
											lMinCPUUsage = rsInfoObj.getSummary().config.cpuAllocation.limit;

											lOverAllMemoryUsage = rsInfoObj.getSummary().runtime.memory.overallUsage;
											lMaxMemoryUsage = rsInfoObj.getSummary().runtime.memory.maxUsage;

											lMinMemoryUsage = rsInfoObj.getSummary().config.memoryAllocation.reservation;
											lMinMemoryUsage = rsInfoObj.getSummary().config.memoryAllocation.limit;
										}

									}

								}
							}

							HostSystem[] clusterHostDetails = ClusterComputeResourceObj.getHosts();

							// Hosts are stored only when the cluster reports a non-null host
							// array.
							if (clusterHostDetails != null) {

								clusterInfoObj.setClusterHostDetails(clusterHostDetails);
							}

							dcObj.ClusterDetails.add(clusterInfoObj);
						}
					}

					// Reached only when both inventory searches succeeded for this datacenter.
					dataCenterDetails.add(dcObj);
				}

			}
		} catch (Exception exVcenter) {

			// Any other failure discards every datacenter collected so far.
			logger.error("getVcenterDiscovery:: Exception caught on getVcenterDiscovery!!. Error description:: " + exVcenter);
			return null;
		}

		logger.info("getVcenterDiscovery:: ends");
		return dataCenterDetails;
	}

	/**
	 * Maps a status name to 0 for red, 1 for yellow, 2 for gray and 3 for green, ignoring case, so
	 * "GREEN" gives 3. Any other string, including null, gives -1.
	 */
	public int getOverAllStatusValue(String strManagedEntityStatus) {

		int nOverAllStatus = -1;

		try {

			if (ManagedEntityStatus.red.toString().equalsIgnoreCase(strManagedEntityStatus))
				nOverAllStatus = 0;
			else if (ManagedEntityStatus.yellow.toString().equalsIgnoreCase(strManagedEntityStatus))
				nOverAllStatus = 1;
			else if (ManagedEntityStatus.gray.toString().equalsIgnoreCase(strManagedEntityStatus))
				nOverAllStatus = 2;
			else if (ManagedEntityStatus.green.toString().equalsIgnoreCase(strManagedEntityStatus))
				nOverAllStatus = 3;
		} catch (Exception ex) {

			logger.error("Exception caught in getOverAllStatusValue!! Desc:: " + ex);
			nOverAllStatus = -1;
		}

		return nOverAllStatus;
	}

	/**
	 * Writes each stack frame of the exception as its own error log line; a null exception writes
	 * nothing.
	 */
	private void PrintStacktrace(Exception ex) {

		if (ex != null) {

			StackTraceElement[] stackTrace = null;
			stackTrace = ex.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {

				logger.error(stackTrace[i].toString());
			}
		}
	}
}
