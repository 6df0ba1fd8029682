/*
 * Supplies a fixed list of host performance counter IDs, held as doubles, for use within the
 * VMWare poller package. GetHostCounterIDS builds a new list on every call from the private
 * constants. The list is grouped as two CPU, three network, six memory and three disk IO entries,
 * fourteen in all. Any caller that reads entries by position depends on this order, so new IDs
 * should be added without reordering the existing ones.
 */
package com.brilador.sims.vmperformance.vmware;

import java.util.ArrayList;

import org.apache.log4j.Logger;

// This class return the list of counterID
public class HostPerformanceCounterID {
    /**
     * The IDs are whole numbers stored as doubles, so each is boxed to a Double exactly.
     */
    private final double HOST_CPU_USAGE_AVERAGE = 1.0;
    private final double HOST_CPU_USAGEMHZ_AVERAGE = 5.0;
    private final double HOST_NET_USAGE_AVERAGE = 196609.0;
    private final double HOST_NET_RECV_AVERAGE = 196614.0;
    private final double HOST_NET_TRANS_AVERAGE = 196615.0;
    private final double HOST_MEM_CONSUMED_AVERAGE = 65611.0;
    private final double HOST_MEM_ACTIVE_AVERAGE = 65545.0;
    private final double HOST_MEM_GRANTED_AVERAGE = 65541.0;
    private final double HOST_MEM_SWAPUSED_AVEARAGE = 65561.0;
    private final double HOST_MEM_OVERHEAD_AVERAGE = 65586.0;
    private final double HOST_MEM_BALLOON = 65582.0;
    private final double HOST_DISKIO_READ_AVERAGE = 131078.0;
    private final double HOST_DISKIO_WRITE_AVERAGE = 131079.0;
    private final double HOST_DISKIO_USAGE_AVERAGE = 131073.0;
    public static Logger logger = Logger.getLogger(HostPerformanceCounterID.class);

    /**
     * Package-private, so only classes in the vmware package can create an instance.
     */
    HostPerformanceCounterID() {
    }

    public ArrayList<Double> GetHostCounterIDS() {
        ArrayList<Double> arrlistOfCounterIDS = null;
        try {
            // A fresh list per call means a caller can modify the result without affecting later
            // calls.
            arrlistOfCounterIDS = new ArrayList<>();
            //cpu
            arrlistOfCounterIDS.add(new Double(HOST_CPU_USAGE_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_CPU_USAGEMHZ_AVERAGE));
            //net
            arrlistOfCounterIDS.add(new Double(HOST_NET_USAGE_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_NET_RECV_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_NET_TRANS_AVERAGE));
            //mem
            arrlistOfCounterIDS.add(new Double(HOST_MEM_CONSUMED_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_MEM_ACTIVE_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_MEM_GRANTED_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_MEM_SWAPUSED_AVEARAGE));
            arrlistOfCounterIDS.add(new Double(HOST_MEM_OVERHEAD_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_MEM_BALLOON));
            //disk io
            arrlistOfCounterIDS.add(new Double(HOST_DISKIO_READ_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_DISKIO_WRITE_AVERAGE));
            arrlistOfCounterIDS.add(new Double(HOST_DISKIO_USAGE_AVERAGE));
            return arrlistOfCounterIDS;
        } catch (Exception ex) {
            logger.error("HostPerformanceCounterID:: (--Exception caught---) failed to get the performance counter ID. Description: " + ex.toString());
            // On any exception the method returns null rather than a partial list, so callers must
            // check for null.
            arrlistOfCounterIDS = null;
            return arrlistOfCounterIDS;
        }
    }
}
