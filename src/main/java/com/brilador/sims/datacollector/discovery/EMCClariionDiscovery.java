/*
 * Discovers an EMC array through its local command-line tool and records the array name, the
 * command that worked, or an error message. discoveryNode picks naviseccli with three scope
 * variants when both a user name and a password are given, and plain navicli otherwise. It then
 * checks that the tool is on the PATH and tries each candidate with the arrayname subcommand until
 * NavicliUtil accepts a response. The getters only report what the last discoveryNode call left in
 * the fields, and on failure writeResp reruns the last candidate and appends its output to a file
 * named after the IP address.
 */
package com.brilador.sims.datacollector.discovery;

import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.navicli.NavicliUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class EMCClariionDiscovery implements ParentDiscovery {

    private String strIPAddress;
    private String strUserName;
    private String strPassword;
    private long lTimeOut;
    /**
     * Set by discoveryNode to the chosen tool; it decides which PATH check runs.
     */
    private String cmdtype = "";
    /**
     * Holds the candidate whose response was accepted; writeResp also reads it, which is why
     * discoveryNode swaps it briefly on failure.
     */
    private String command = "";
    private String strErrorMsg;
    private String strRaidName;

    /**
     * Leaves the connection fields null and lTimeOut at zero, so discoveryNode would take the
     * navicli branch.
     */
    public EMCClariionDiscovery() {
    }

    public EMCClariionDiscovery(String strIPAddress, String strUserName, String strPassword, long lTimeOut) {
        this.strIPAddress = strIPAddress;
        this.strUserName = strUserName;
        this.strPassword = strPassword;
        this.lTimeOut = lTimeOut;

    }

    @Override
    public String getErrorMsg() {
        return this.strErrorMsg;
    }

    @Override
    public String getRaidName() {
        return this.strRaidName;
    }

    @Override
    public String getCommand() {
        return this.command;
    }

    /* Hides the password in text that is written to the log */
    private String maskPassword(String text) {
        // Returns the text unchanged when there is no text or no password to hide.
        if (text == null || strPassword == null || strPassword.isEmpty()) {
            return text;
        }
        return text.replace(strPassword, "****");
    }

    @Override
    public boolean discoveryNode() {

        String strResponse = null;
        boolean bIsDiscovered = false;
        List cmdList = new ArrayList();

        try {
            // Credentials count only when both are non-null and non-empty; the scopes 0, 1 and 2
            // are then tried in that order.
            if ((strUserName != null) && (strPassword != null) && !strUserName.isEmpty() && !strPassword.isEmpty()) {

                cmdtype = "naviseccli";

                cmdList.add("naviseccli -h " + strIPAddress + " -user " + strUserName + " -password " + strPassword + " -scope 0 ");
                cmdList.add("naviseccli -h " + strIPAddress + " -user " + strUserName + " -password " + strPassword + " -scope 1 ");
                cmdList.add("naviseccli -h " + strIPAddress + " -user " + strUserName + " -password " + strPassword + " -scope 2 ");
            } else {
                // Without full credentials a single navicli candidate is built and no scope is
                // passed.
                cmdtype = "navicli";
            
                cmdList.add("navicli -h " + strIPAddress +" ");
                
            }

            try {
                if (command != null && !command.isEmpty()) {
                    CLIDataCollector.logger.info("discoveryEMCClariion:: Command: " + maskPassword(command));
                } else {
                    CLIDataCollector.logger.info("discoveryEMCClariion:: Command: " + maskPassword(command));
                }

                if (cmdtype != null && !cmdtype.isEmpty()) {
                    CLIDataCollector.logger.info("discoveryEMCClariion:: Command Type: " + cmdtype);
                } else {
                    CLIDataCollector.logger.info("discoveryEMCClariion:: Command Type: " + cmdtype);
                }

                /*check for navicli/naviseccli*/
                if ((cmdtype.equals("navicli") && !NavicliUtil.isNavicliExistsInPath(lTimeOut))) {
                    // The chosen tool was not found, so no command runs and getErrorMsg reports
                    // why.
                    CLIDataCollector.logger.info("discoveryEMCClariion:: 'navicli' is not available in the PATH");
                    this.strErrorMsg = "navicli is not available in the PATH";
                    return bIsDiscovered = false;
                } else if ((cmdtype.equals("naviseccli") && !NavicliUtil.isNaviSecureCliExistsInPath(lTimeOut))) {
                    CLIDataCollector.logger.info("discoveryEMCClariion:: 'naviseccli' is not available in the PATH");
                    this.strErrorMsg = "naviseccli is not available in the PATH";
                    return bIsDiscovered = false;
                }

                /* Series of commands and its execution */
                for (Object cmd : cmdList) {

                    // Each candidate gets the arrayname subcommand and a trailing carriage return.
                    String strCmd = cmd + " arrayname \r";

                    strResponse = NavicliUtil.getLocalInfo(strCmd, lTimeOut);

                    // A null response skips the candidate without logging; strResponse ends null
                    // if the last candidate also returned null.
                    if (strResponse == null) {
                        continue;
                    }

                    CLIDataCollector.logger.info("discoveryEMCClariion:: Command: " + maskPassword(strCmd.trim()));
                    CLIDataCollector.logger.info("discoveryEMCClariion:: Response :\n\n" + strResponse);

                    // The first candidate whose response passes NavicliUtil's check wins and is
                    // kept in command; later scopes are not tried.
                    if (NavicliUtil.isValidGetAllResponse(strCmd, lTimeOut, strResponse)) {
                        bIsDiscovered = true;
                        command = (String) cmd;
                        break;
                    }
                }
                
                // Both tests are needed because strResponse holds the last response read, which is
                // the accepted one only when the loop broke on success.
                if (strResponse != null && bIsDiscovered) {

                    try {
                        
                        int newLine = 10;
                        int index, rspIndx;

                        // Parses a line such as "Array Name:   ARR01" followed by a newline
                        // (character 10), giving "ARR01" after trimming.
                        rspIndx = strResponse.indexOf("Array Name:");

                        if (rspIndx != -1) {
                            
                            // If no newline follows, index is -1 and substring throws; the catch
                            // below leaves strRaidName unset while discovery still counts as
                            // successful.
                            index = strResponse.indexOf(newLine, rspIndx);
                            
                            String raidName = strResponse.substring(rspIndx + "Array Name:".length(), index).trim();

                            this.strRaidName = raidName;

                            CLIDataCollector.logger.info("discoveryEMCClariion:: Raid Name: " + raidName);

                        } else {

                            CLIDataCollector.logger.info("discoveryEMCClariion:: masterController, true");
                        }

                    } catch (Exception e) {

                        CLIDataCollector.PrintStacktrace(e);
                    }

                    try {
                        // The password and the command go through maskPassword, so the log shows
                        // **** in place of the password.
                        CLIDataCollector.logger.info("discoveryEMCClariion:: Credentials: " + strUserName + " :: " + maskPassword(strPassword) + " :: " + maskPassword(command));

                    } catch (Exception e) {

                        CLIDataCollector.logger.info("discoveryEMCClariion:: Exception while encrypting :: EMC Raid Discovery " + e.getMessage());

                        CLIDataCollector.PrintStacktrace(e);
                    }

                } else {

                    // Reached when every candidate returned null or was rejected.
                    this.strErrorMsg = "Discovery failed due to Invalid or NULL Response";
                    
                    CLIDataCollector.logger.info("discoveryEMCClariion:: " + cmdtype + " response is NULL OR InValid");
                    String prevCommand = command;
                    // writeResp reads the command field, so it is pointed at the last candidate
                    // for the rerun and restored afterwards, leaving getCommand unchanged.
                    command = (String) cmdList.get(cmdList.size() - 1);
                    this.writeResp(lTimeOut);
                    command = prevCommand;
                }
            } catch (Exception ex) {
                CLIDataCollector.logger.info("discoveryEMCClariion:: Exception caught while validating command and type. Description: " + ex);
                CLIDataCollector.PrintStacktrace(ex);
            }

        } catch (Exception ex) {
            CLIDataCollector.logger.error("discoveryEMCClariion:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
        // True only when a candidate's response was accepted; the catches above leave the value as
        // it stood.
        return bIsDiscovered;
    }

    /**
     * Reruns the current command with arrayname, appends the output through writeMsgInfoFile and
     * returns the file's path, or an empty string if the rerun threw before the path was set.
     */
    private String writeResp(long lTimeout) {

        /*Write response string to file for analysing problem*/
        String resp = null;
        String path = "";
        try {

            resp = NavicliUtil.getLocalInfo(command + " arrayname \r", lTimeout);
 
            writeMsgInfoFile(resp);

            path = "C:/" + strIPAddress + "_Clariion.txt";

        } catch (Exception swEx) {
            this.strErrorMsg = "Error during write response";
            CLIDataCollector.PrintStacktrace(swEx);
        }

        return path;
    }
    
    /**
     * Appends "INFO :: " plus the message to a file named after the IP address, creating the file
     * if absent; null or empty messages write nothing.
     */
    public void writeMsgInfoFile(String msg){

        try {

            if(msg == null || msg.isEmpty()){
                return;
            }
            FileWriter fw = null;
            BufferedWriter bfw = null;

            try {
                fw = new FileWriter("C:/" + strIPAddress + "_Clariion.txt", true);
                bfw = new BufferedWriter(fw);

                bfw.write("INFO :: " + msg);

            } catch (Exception e) {
                CLIDataCollector.PrintStacktrace(e);
            } finally {

                // Closes the buffered writer first so its content is flushed, then the file writer
                // in a nested finally so it is closed even if the first close fails.
                try {

                    if (bfw != null) {
                        bfw.close();
                    }
                } catch (Exception ex) {
                    CLIDataCollector.PrintStacktrace(ex);
                } finally {

                    try {
                        if (fw != null) {
                            fw.close();
                        }
                    } catch (Exception ex) {
                        CLIDataCollector.logger.error(ex);
                        CLIDataCollector.PrintStacktrace(ex);
                    }
                }
            }
        } catch (Exception ex) {
            CLIDataCollector.logger.error(ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
    }
}
