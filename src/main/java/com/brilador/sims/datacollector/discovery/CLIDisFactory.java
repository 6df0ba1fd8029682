/*
 * Maps a RAID model name, trimmed and compared ignoring case, to the discovery object for it; only
 * the Clariion one gets credentials.
 */
package com.brilador.sims.datacollector.discovery;

public class CLIDisFactory {

    public static ParentDiscovery CLIDiscoveryBuilder(String strModel, String strIPAddress, String strUserName, String strPassword, long lTimeOut) {

        if (strModel.trim().equalsIgnoreCase("Clariion RAID") || strModel.trim().equalsIgnoreCase("VNX-BLOCK RAID")) {

            return new EMCClariionDiscovery(strIPAddress, strUserName, strPassword, lTimeOut);

        } else if (strModel.trim().equalsIgnoreCase("DS Series RAID")) {

            return new IBMDSDiscovery(strIPAddress, lTimeOut);
        }

        // Unknown models yield null, so callers must check it before use.
        return null;
    }

}
