/*
 * Discovers an IBM DS array by asking SMcli for its profile and taking the array name from the
 * parsed result. discoveryNode first checks that SMcli is on the PATH, then fetches the profile
 * for the IP address through SMCliUtil. Both parse and parseAllInfo on SMCliInfo must succeed
 * before the name is stored and success reported. Failures are logged, and only the missing-tool
 * case sets an error message.
 */
package com.brilador.sims.datacollector.discovery;

import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.smcli.SMCliInfo;
import com.brilador.sims.util.smcli.SMCliUtil;

public class IBMDSDiscovery implements ParentDiscovery {

    private final String strIPAddress;
    private String strErrorMsg;
    private String strRaidName;
    private String command;
    private final long lTimeout;

    public IBMDSDiscovery(String strIPAddress, long lTimeout) {

        this.strIPAddress = strIPAddress;
        this.lTimeout = lTimeout;
    }

    @Override
    public String getErrorMsg() {
        return strErrorMsg;
    }

    @Override
    public String getRaidName() {
        return strRaidName;
    }

    @Override
    public String getCommand() {
        return this.command;
    }

    @Override
    public boolean discoveryNode() {
        boolean bIsDiscovered = false;
        try {
            /*check for SMcli*/
            if (!SMCliUtil.isSMcliExistsInPath(lTimeout)) {

                CLIDataCollector.logger.error("LsiRaidDiscovery :: 'SMcli' is not available in system PATH");

                this.strErrorMsg = "SMcli is not available in system PATH";

                // Returns false without fetching any profile.
                return bIsDiscovered = false;
            }

            String strResp = SMCliUtil.getProfileResponse(strIPAddress, lTimeout);

            if (strResp != null) {

                CLIDataCollector.logger.info("[LsiRaidDiscovery] Response :: \n" + strResp);

                try {

                    SMCliInfo smCliInfo = new SMCliInfo();

                    // Parsing runs in two steps on one SMCliInfo; raidInfo.name is read only after
                    // the second step succeeds.
                    if (smCliInfo.parse(strResp)) {

                        if (smCliInfo.parseAllInfo()) {

                            this.strRaidName = smCliInfo.raidInfo.name;
                            bIsDiscovered = true;

                        }

                    } else {
                        CLIDataCollector.logger.warn("[LsiRaidDiscovery] :: smCliInfo.parseAllInfo() method FAILED");
                    }
                } catch (Exception e) {
                    CLIDataCollector.PrintStacktrace(e);
                }

            } else {
                CLIDataCollector.logger.error("Response is NULL");
            }

        } catch (Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
        // False on any failure, including exceptions from the fetch or the parsing.
        return bIsDiscovered;
    }
}
