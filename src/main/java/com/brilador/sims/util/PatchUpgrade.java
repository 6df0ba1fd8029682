/*
 * Waits in a polling loop until util.getElasticSearchStatus() returns true, then applies patch
 * folders found under the install's Plugins/LogAnalyzer/Upgrade directory. For each entry there, a
 * batch file picked by probe type runs unless a "<name>.installed" file is present, and
 * independently runRunZipFile runs whenever the folder holds the codec zip. runZipFile points the
 * fixed link C:/Plugin at the Plugins folder, runs sflow_codec.bat with the zip path, retries on
 * any error output, and then deletes the link. UpgradePath is static state that
 * PerformPatchUpgrade sets before ExecuteFiles reads it.
 */
package com.brilador.sims.util;

import com.brilador.sims.dbi.MySQLUtil;
import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.main.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PatchUpgrade extends Thread {
    
    /**
     * GetBatchFile returns runMSP.bat only for the multisite server probe type; all other types
     * use run.bat.
     */
    private static final String MASTER_EXECUTION_FILE = "run.bat";
    private static final String MULTISITE_SERVER_EXECUTION_FILE = "runMSP.bat";
    /**
     * Set by PerformPatchUpgrade just before ExecuteFiles runs, because ExecuteFiles builds every
     * folder path from it; calling ExecuteFiles directly before that would use a null prefix.
     */
    private static String UpgradePath;
    /**
     * Attempts count from 1, so the batch runs at most five times per runZipFile call.
     */
    private static final int ZIP_ATTEMPTS = 5;
    Util util = new Util();
    
    @Override
    public void run(){
        boolean isESRunning = false;
        // The status is checked every 2 seconds with no limit. An interrupt is only logged and the
        // wait resumes.
        do{
            isESRunning = util.getElasticSearchStatus();
            if(isESRunning)
                break;
            
           try{
                LogAnalyzerMain.logger.info("PatchUpgrade thread is sleeping for 2 sec continues till elasticsearch status become green or yellow");
                Thread.sleep(2000);
            }catch(InterruptedException ex){
                LogAnalyzerMain.logger.error("PerformPatchUpgrade:: Exception caught. Message :: "+ex.getMessage(), ex);
            }
        }while(!isESRunning);
        PerformPatchUpgrade();
    }

    public void PerformPatchUpgrade() {
        LogAnalyzerMain.logger.info("PerformPatchUpgrade:: starts.");
        try {
            UpgradePath = LogAnalyzerMain.InstalledPath + "/Plugins/LogAnalyzer/Upgrade";
            // listFiles returns null when the folder is missing, and the for-each in ExecuteFiles
            // then throws a NullPointerException that its outer catch logs.
            File UpgradeFolders[] = new File(UpgradePath).listFiles();
            ExecuteFiles(UpgradeFolders);
        } catch (Exception exception) {
            LogAnalyzerMain.logger.error("PerformPatchUpgrade:: Exception caught. Message :: " + exception);
            LogAnalyzerMain.PrintStacktrace(exception);
        }
        LogAnalyzerMain.logger.info("PerformPatchUpgrade:: ends.");
    }

    void ExecuteFiles(File UpgradeFolders[]) {
        try {
            // Plain files in the Upgrade directory are treated like folders too. An exception
            // outside the inner try ends the loop, so later folders are skipped.
            for (File UpgradeFolder : UpgradeFolders) {
                String AbsFolderPath = UpgradePath + "/" + UpgradeFolder.getName();
                // For a folder named P1, the marker searched for is "P1.installed" inside P1. If
                // it is present, the batch is skipped.
                String UpgradeFile = UpgradeFolder.getName() + ".installed";
                boolean bAvailFile = util.SearchFile(UpgradeFile, AbsFolderPath);
                String zipFile = "logstash-sflow-codec.zip";
                // This check does not depend on the marker, so the codec step runs again on every
                // start for any folder that contains the zip.
                boolean zipAvailFile = util.SearchFile(zipFile, AbsFolderPath);
                if (!bAvailFile) {
                    String BatchFile = "\"" + AbsFolderPath + "/" + GetBatchFile() + "\"";
                    boolean bRet = util.execCommand(BatchFile);
                    if (bRet) {
                        LogAnalyzerMain.logger.info("ExecuteFiles:: Successfully executed :: " + BatchFile);
                    } else {
                        LogAnalyzerMain.logger.error("ExecuteFiles:: Failed to execute :: " + BatchFile);
                    }
                } else {
                    LogAnalyzerMain.logger.info("ExecuteFiles:: Upgraded Patch :: " + UpgradeFolder.getName());
                }
                if (zipAvailFile) {                    
                    try {
                        runZipFile();
                    } catch (Exception ex) {
                          LogAnalyzerMain.logger.error("ExecuteFiles:: Failed to initiate zip file "+ ex.getMessage());
                    }
                }
                else{
                      LogAnalyzerMain.logger.info("ExecuteFiles:: zip file not available ");
                }

            }
        } catch (Exception exception) {
            LogAnalyzerMain.logger.error("ExecuteFiles:: Exception caught. Message :: " + exception);
            LogAnalyzerMain.PrintStacktrace(exception);
        }
    }
    String GetBatchFile()
    {
        String BatchFile = "";
        try{
            // If reading the probe type throws, the error is logged and the empty string is
            // returned, so the command ends in the folder path followed by "/".
            switch(LogAnalyzerMain.mysqlCon.m_nProbeType){
                case MySQLUtil.SIMS_PROBE_GROUP_TYPE_MASTER:  BatchFile = MASTER_EXECUTION_FILE;
                                        break;
                case MySQLUtil.SIMS_PROBE_GROUP_TYPE_MULTISITE_SERVER: BatchFile = MULTISITE_SERVER_EXECUTION_FILE;
                                        break;
                default:    BatchFile = MASTER_EXECUTION_FILE;
                            break;
            }
        }catch(Exception exception){
            LogAnalyzerMain.logger.error("GetBatchFile:: Exception caught. Message :: "+exception);
        }
        return BatchFile;
    }
    public static void runZipFile() throws IOException, InterruptedException {
        // The public entry point always starts counting at attempt 1.
        runZipFile(1);
    }

    private static void runZipFile(int nAttempt) throws IOException, InterruptedException {
        boolean isError = false;
        try {
            List<File> fileList = new ArrayList<>();
            Path existingFilePath = Paths.get(LogAnalyzerMain.InstalledPath + "/Plugins");
            Path symLinkPath = Paths.get("C:/Plugin");
            // createSymbolicLink throws FileAlreadyExistsException when the link path exists, so
            // any leftover C:/Plugin is deleted first.
            if (Files.exists(symLinkPath)) {
                fileList.add(new File("C:/Plugin"));
                deleteFile(fileList);
                fileList.clear();
            }
            // A failure here, for example missing permission to create links, goes to the catch at
            // the end, which logs it with no retry.
            String path = Files.createSymbolicLink(symLinkPath, existingFilePath).toString();
            String newPath = "";
            if (!path.equals("")) {
                // The zip path reaches the file through the link, so the batch argument contains
                // none of the install path.
                newPath = "C:/Plugin/LogAnalyzer/Upgrade/Plugin/logstash-sflow-codec.zip";
                // cmd /c strips one outer pair of quotes, so the doubled quotes leave the batch
                // path itself quoted.
                // Standard output is not used, so it is discarded rather than left to fill its pipe.
                Process process = new ProcessBuilder(
                    "cmd.exe", "/c",
                    "\"\"" + LogAnalyzerMain.InstalledPath + "/Plugins/LogAnalyzer/Upgrade/Plugin/sflow_codec.bat\"\"", newPath)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                String line = "";
                // Closing the child's stdin means the batch sees end of input if it tries to read.
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                // Any line on the error stream counts as a failure, and the whole step is repeated
                // after 2 seconds, ZIP_ATTEMPTS times at most. The stream is read to its end before
                // waiting, so the batch never blocks on a full pipe.
                while ((line = reader.readLine()) != null) {
                    isError = true;
                }
                process.waitFor();
                // Errors on attempts 1 to 4 each wait 2 seconds and recurse. An error on attempt 5
                // logs "failed 5 times" and stops.
                if (isError && nAttempt < ZIP_ATTEMPTS) {
                    Thread.sleep(2000);
                    runZipFile(nAttempt + 1);
                } else {
                    if (isError) {
                        LogAnalyzerMain.logger.error("runZipFile:: sflow_codec.bat failed " + nAttempt + " times, giving up.");
                    }
                    process.destroy();
                }
                // The link is deleted after this attempt's process ends.
                fileList.add(new File("C:/Plugin"));
                deleteFile(fileList);

            } else if (nAttempt < ZIP_ATTEMPTS) {
                runZipFile(nAttempt + 1);
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception caught in runZipFile() : zip file not available :" + e.getMessage());
        }
    }
    
    /**
     * Entries that do not exist are skipped. File.delete does not remove a non-empty directory,
     * and its result is not reported.
     */
    public static void deleteFile(List<File> filesList) {
        try {
            for (File file : filesList) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception caught in deleteFile() ::" + e.getMessage());
        }
    }
}
