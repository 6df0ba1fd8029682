/*
 * Starts a performance poller process that serves two poller IDs, one routed to a VMWare poller
 * and one to a XEN poller. main reads a port from the first argument, builds the poller-ID array,
 * constructs the instance under category 3 and calls register with that port, exiting the JVM on
 * bad input or on any exception. poll then dispatches each request by poller ID and returns that
 * poller's OutputData, or null when nothing was produced.
 */
package com.brilador.sims.vmperformance.main;

import com.brilador.sims.GenPoller.GenericPoller;
import com.brilador.sims.GenPoller.OutputData;
import com.brilador.sims.vmperformance.vmware.VMWarePoller;
import com.brilador.sims.vmperformance.xen.XENPoller;

import java.sql.Connection;
import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;

public class VMPerformance extends GenericPoller {

    static {
        // Logging configuration is loaded before the logger is obtained, so the logger picks up
        // that configuration.
        GenericPoller.loadLogFile(VMPerformance.logFile);
        logger = LogManager.getLogger(VMPerformance.class.getName());
    }
    /*
     The class is designed to handle multiple poller.
     Currently, we have taken care of two(2) pollers for VMPerformance:
     1. VMWare
     2. XEN
     */
    final static String logFile = "../Config/Conf_VMPerformance.properties";
    final static int VMWARE_POLLERID = 66;
    final static int XEN_POLLERID = 72;
    static int CategoryID = 3;

    public VMPerformance(int[] nPollerID) {
        super(nPollerID, CategoryID);
    }
    /**
     * Holds the instance created in main; it stays null if main exits during argument parsing.
     */
    public static VMPerformance vmMon = null;

    public static void main(String[] args) {
        int port = 0;
        logger.info("VMPerformance:: Started.");

        // With no arguments there is no port to read, so the process exits before args[0] would be
        // accessed.
        if (args.length < 1) {
            logger.error("VMPerformance:: Usage <VMPerformance> <portNumber>");
            logger.error("VMPerformance:: CommandLine Count Received: " + args.length);
            try {
                System.exit(0);
            } catch (Exception ex) {
                logger.info("VMPerformance:: Exception caught. Description: " + ex);
            }
        }

        try {
            // A non-numeric port such as "abc" throws here and lands in the catch below, which
            // exits; "5000" gives port 5000.
            port = Integer.parseInt(args[0]);
            /*
             Build an array to hold all the registered pollerID.
             */
            int nPollerID[] = new int[2];
            nPollerID[0] = VMWARE_POLLERID;
            nPollerID[1] = XEN_POLLERID;

            vmMon = new VMPerformance(nPollerID);
            vmMon.register(port);
        } catch (Exception e) {
            logger.error("VMPerformance:: (---Exception caught---) in main so returning. Desc: " + e);
            try {
                System.exit(0);
            } catch (Exception ex) {
                logger.info("VMPerformance:: Exception caught. Description: " + ex);
            }
        }

        logger.info("VMPerformance:: Ended.");
        try {
            System.exit(0);
        } catch (Exception ex) {
            logger.info("VMPerformance:: Exception caught. Description: " + ex);
        }

    }

    public OutputData poll(int nPollerID, int nResourceID, String ResourceName,
            Hashtable<String, String> resoureList, int retries, boolean bIsSchemaRequired, Connection connLocal) {

        OutputData outputData = null;

        if (nPollerID == VMWARE_POLLERID) {
            /*
             Call the VMWare Poller
             */
            VMWarePoller vmPoller = new VMWarePoller();              
            // Exceptions from the VMWare poller are not caught here and reach the caller.
            outputData = vmPoller.poll(nResourceID, ResourceName, resoureList, retries, connLocal);
            
        } else if (nPollerID == XEN_POLLERID) {

            try {
                /*
                 Call the XEN Poller
                 */
                XENPoller xenPoller = new XENPoller();
                // The XEN poller gets neither the retry count nor the database connection; any
                // exception it throws is logged and outputData stays null.
                outputData = xenPoller.poll(nResourceID, ResourceName, resoureList);
            } catch (Exception e) {
                logger.info(e.toString());
            }

        } else {
            // Unknown IDs fall through with outputData still null.
            logger.warn("VMPerformance:: Unsupported pollerID: " + nPollerID);
            logger.warn("Contact Product Support Team!!!");

        }
        return outputData;
    }
}
