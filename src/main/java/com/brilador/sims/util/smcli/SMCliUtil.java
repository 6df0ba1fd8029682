/*
 * Runs the SMcli executable as a child process and returns the text it produces, read either from
 * its standard output or from a file the command is told to write. The target array is given by
 * one IP, by two controller IPs, or by a system name. Each run is paired with a MonitorProcess
 * thread that destroys the process once the given number of seconds has passed, so a stalled
 * command still ends and the read loop or waitFor returns. Static checks then sort the text into a
 * profile or a performance report, and tell which kind of profile it is. getProfileResponse keeps,
 * per IP, the profile command that last gave a valid profile, in a static map that lasts across
 * calls.
 */
package com.brilador.sims.util.smcli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class SMCliUtil {
    /**
     * Maps an IP address to the profile command that last gave a valid profile for it.
     * getProfileResponse writes it after a fallback succeeds and reads it first on later calls.
     */
    static Properties ipProfileCmdMap = new Properties();
    static Properties ipPerfDebugMap = new Properties();
    static Properties ipPerfCmdMap = new Properties();

    /**
     * Tries the command stored for the IP first and returns its output only if it passes
     * isValidProfileResponse. Otherwise it runs the fallback list in order. It returns null when
     * nothing validates, including when every SMcli run failed and getResponse returned null.
     */
    public static String getProfileResponse(String ipAddress, long timeOut)
            throws Exception {
        String command = ipProfileCmdMap.getProperty(ipAddress);
        if (command != null) {
            CLIDataCollector.logger.info("Valid Command Available for IP: "
                    + ipAddress + " : " + command);
            String resp = getResponse(ipAddress, command, timeOut);

            // A stored command whose output no longer validates is not removed. Control falls
            // through to the list, and a list command that works overwrites the stored entry.
            if (isValidProfileResponse(resp)) {
                return resp;
            }
        }

        CLIDataCollector.logger.info("Command For IP Not Available : "
                + ipAddress + " Try Command List");
        String[] commands = {
                "show storagesubsystem profile;",
                "show storagearray profile;"
        };

        // The subsystem form is tried before the array form. The first one whose output holds a
        // profile header is stored for this IP, so the next call starts with it.
        for (String profileCommand : commands) {
            String resp = getResponse(ipAddress, profileCommand, timeOut);
            if (isValidProfileResponse(resp)) {
                CLIDataCollector.logger.info("Valid Response Obtained For Command : " + profileCommand);
                ipProfileCmdMap.setProperty(ipAddress, profileCommand);
                return resp;
            }
        }
        return null;
    }

    /**
     * Passes the arguments as an array without a shell, so a command containing spaces and
     * semicolons reaches SMcli as the single argument after -c. Returns null on any exception, for
     * example when exec cannot start SMcli. Only stdout is read; stderr is not collected.
     */
    public static String getResponse(String ipAddress, String command, long timeOut) {
        try {
            CLIDataCollector.logger.info("getResponse :  command : " + command + "ipAddress : " + ipAddress + " timeOut : " + timeOut);
            String[] cmdArr = new String[]{"SMcli", ipAddress, "-c", command};

            CLIDataCollector.logger.info("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
            Process p = Runtime.getRuntime().exec(cmdArr);
            // The timeout is in seconds, because the monitor sleeps timeOut * 1000 ms. The monitor
            // starts only after exec succeeds, so it always has a live Process to destroy.
            MonitorProcess mp = new MonitorProcess(timeOut, p);
            mp.start();

            CLIDataCollector.logger.info("Reading from STDOUT");
            InputStream is = p.getInputStream();
            StringBuilder sb = new StringBuilder();
            int b;
            // Each byte is cast straight to a char, so the output is decoded one byte per
            // character. read blocks until SMcli closes stdout, at normal exit or when the monitor
            // destroys it.
            while ((b = is.read()) != -1) {
                sb.append((char)b);
            }
            // Interrupting wakes the monitor from its sleep, and its InterruptedException handler
            // returns without destroying anything. Without this call the monitor thread stays
            // alive for the full timeout after the output has been returned.
            mp.interrupt();
            String respString = sb.toString();
            CLIDataCollector.logger.trace(" RESULT =" + respString);
            return respString;
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Same flow as getResponse, but the array is chosen with -n and a system name. The monitor is
     * not interrupted here, so its thread runs until the timeout elapses and then calls destroy on
     * the finished process.
     */
    public static String getResponseUsingSystemName(String systemName, String command, int timeOut) {
        try {
            CLIDataCollector.logger.info("getResponse :  command : " + command + "systemName : " + systemName + " timeOut : " + timeOut);
            String[] cmdArr = new String[]{"SMcli", "-n", systemName, "-c", command};

            CLIDataCollector.logger.info("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeOut, p);
            mp.start();

            CLIDataCollector.logger.info("Reading from STDOUT");
            InputStream is = p.getInputStream();
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = is.read()) != -1) {
                sb.append((char)b);
            }
            String respString = sb.toString();
            CLIDataCollector.logger.trace(" RESULT =" + respString);
            return respString;
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return null;
    }

    public static String getFileResponse(String ipAddress, String command, int timeOut) {
        InputStream is = null;
        String newFileName = null;
        try {
            CLIDataCollector.logger.info("command : " + command + "ipAddress : " + ipAddress + " timeOut : " + timeOut);
            newFileName = "SmCli-" + ipAddress + ".txt";
            // replaceAll replaces every occurrence of fileName, and the pattern holds no regex
            // metacharacters.
            command = command.replaceAll("fileName", newFileName);
            // SMcli receives the bare name and writes the file in the working directory it shares
            // with this process, so that is where Java opens it.
            newFileName = new File(newFileName).getAbsolutePath();
            String[] cmdArr = new String[]{"SMcli", ipAddress, "-c", command};
            CLIDataCollector.logger.info("Before Exec command : " + command + "ipAddress : " + ipAddress + " timeOut : " + timeOut);
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeOut, p);
            mp.start();
            // Stdout is never read in this method, and the file is only opened after waitFor
            // returns.
            p.waitFor();
            is = new FileInputStream(newFileName);
            int fullLen = 0;
            // For a file stream, available() gives the bytes remaining in the file, so one read
            // fills the buffer. An empty file gives a zero-length buffer, a read result of 0 and
            // an empty string rather than null.
            byte[] buffer = new byte[is.available()];
            int tmpLen = is.read(buffer);
            if (tmpLen != -1) {
                CLIDataCollector.logger.trace("FULL LEN READ=" + fullLen);
                // Decodes with the platform default charset, unlike the stdout readers that map
                // each byte to a char.
                String respString = new String(buffer);
                CLIDataCollector.logger.trace(" RESULT =" + respString);
                return respString;
            } else {
                CLIDataCollector.logger.error("Unable to read output. Return null CMD =" + command);
            }
        } catch (IOException | InterruptedException e) {
            CLIDataCollector.logger.error("Exception In Read Resp From File: " + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // Runs even when the read failed. If SMcli never created the file, delete returns
                // false and a deletion error is logged as well.
                if (newFileName != null && !newFileName.equals("") && !new File(newFileName).delete()) {
                    CLIDataCollector.logger.error("Error In deleteing File : " + newFileName);
                }
            } catch (Exception e) {
                CLIDataCollector.logger.error("Error In Closing stream & delete file : " + newFileName + " EX : " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Same as getFileResponse, except that the array is addressed with -n and the temporary file
     * is named after the system name. Two calls for the same system at once would share one file.
     */
    public static String getFileResponseUsingSystemName(String systemName, String command, int timeOut) {
        InputStream is = null;
        String newFileName = null;
        try {
            CLIDataCollector.logger.info("command : " + command + "systemName : " + systemName + " timeOut : " + timeOut);
            newFileName = "SmCli-" + systemName + ".txt";
            command = command.replaceAll("fileName", newFileName);
            newFileName = new File(newFileName).getAbsolutePath();
            String[] cmdArr = new String[]{"SMcli", "-n", systemName, "-c", command};
            CLIDataCollector.logger.info("Before Exec command : " + command + " systemName " + systemName + " timeOut : " + timeOut);
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeOut, p);
            mp.start();
            p.waitFor();
            is = new FileInputStream(newFileName);
            int fullLen = 0;
            byte[] buffer = new byte[is.available()];
            int tmpLen = is.read(buffer);
            if (tmpLen != -1) {
                CLIDataCollector.logger.trace("FULL LEN READ=" + fullLen);
                String respString = new String(buffer);
                CLIDataCollector.logger.trace(" RESULT =" + respString);
                return respString;
            } else {
                CLIDataCollector.logger.error("Unable to read output. Return null CMD =" + command);
            }
        } catch (IOException | InterruptedException e) {
            CLIDataCollector.logger.error("Exception In Read Resp From File: " + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (newFileName != null && !newFileName.equals("") && !new File(newFileName).delete()) {
                    CLIDataCollector.logger.error("Error In deleteing File : " + newFileName);
                }
            } catch (Exception e) {
                CLIDataCollector.logger.error("Error In Closing stream & delete file : " + newFileName + " EX : " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns true only if the text contains one of the two profile headers, matched
     * case-sensitively. A null response gives false.
     */
    public static boolean isValidProfileResponse(String resp) {
        if (resp != null) {
            if (resp.contains("PROFILE FOR STORAGE SUBSYSTEM") ||
                    resp.contains("PROFILE FOR STORAGE ARRAY")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in three tiers, and the first match wins. The first tier looks for "statistics" in
     * any case. The second looks for any of the row prefixes, case-sensitively. The third needs a
     * drive or volume word together with one of the column header words. For example, text with
     * "Volume" and "Total" but no "statistics" and no prefix passes only at the third tier. A null
     * response gives false.
     */
    public static boolean isValidPerfStatResponse(String resp) {
        if (resp != null) {
            if (resp.toLowerCase().contains("statistics")) {
                return true;
            } else {
                CLIDataCollector.logger.error("Key : statistics not available . Checking if atleast one Key Prefix is available");
                String[] validRowPrefixes = {"CONTROLLER IN SLOT", "STORAGE SUBSYSTEM TOTALS",
                        "STORAGE ARRAY TOTALS", "STORAGESUBSYSTEM TOTALS", "STORAGEARRAY TOTALS"};

                for (String prefix : validRowPrefixes) {
                    if (resp.contains(prefix)) {
                        return true;
                    }
                }

                CLIDataCollector.logger.error("Not even a single stats key matched : Try if column Headers match");
                if (resp.contains("Logical Drive") || resp.contains("Logocal Drive") ||
                        resp.contains("Volume")) {
                    String[] validHeaders = {"Total", "Cache Hit", "Current", "Maximum", "Percentage"};
                    for (String validHeader : validHeaders) {
                        if (resp.contains(validHeader)) {
                            return true;
                        }
                    }
                }
                CLIDataCollector.logger.error("Not even a single header key matched : Return as InValid");
            }
        }
        return false;
    }

    /**
     * Returns 1 for a subsystem profile, 2 for an array profile that contains DELL, 0 for any
     * other array profile, and -1 for null or for text with neither header. The subsystem header
     * is checked first, so text that contains both headers yields 1.
     */
    public static int getProfileRespType(String resp) {
        if (resp != null) {

            if (resp.contains("PROFILE FOR STORAGE SUBSYSTEM")) {
                CLIDataCollector.logger.info(" SUBS");
                return 1;
            } else if (resp.contains("PROFILE FOR STORAGE ARRAY")) {
                CLIDataCollector.logger.info(" ARR");
                if (resp.contains("DELL")) {
                    System.out.println("This is a Dell MD series device");
                    return 2;
                }
                return 0;
            }
        }
        CLIDataCollector.logger.info(" SUB-INV");
        return -1;
    }

    /**
     * Expects args[0] as the IP and args[1] as the whole command, and uses a 60-second timeout.
     * With fewer than two arguments it throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String args[]) throws Exception {
        System.out.println("Sending CMD :: Ipaddres : " + args[0] + " Command :" + args[1]);
        String resp = getResponse(args[0], args[1], 60);
        System.out.println("RESP : " + resp);
    }

    /**
     * Starts with exists set to true, so any output other than the two not-found messages counts
     * as present. If exec throws because the program cannot be started, the catch sets false. The
     * monitor is not interrupted, so it destroys the process after the timeout.
     */
    static public boolean isSMcliExistsInPath(long timeout) throws Exception {
        boolean exists = true;
        InputStream is = null;
        try {
            String[] cmdArr = new String[]{"SMcli"};
            Process p = Runtime.getRuntime().exec("SMcli");
            MonitorProcess mp = new MonitorProcess(timeout, p);
            mp.start();

            is = p.getInputStream();
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = is.read()) != -1) {
                sb.append((char)b);
            }

            String resp = sb.toString();
            // Shell messages for a missing command on Linux and Windows
            if (resp.contains("command not found")
                    || resp.contains("not recognized as an internal or external command")) {
                exists = false;
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error("Exception Caught  isSMcliExistsInPath :::  " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
            exists = false;
        } finally {
            if (is != null) {
                // An IOException from close is not caught here and propagates out through the
                // declared throws clause.
                is.close();
            }
        }
        return exists;
    }

    /**
     * The output path is built from strInstalledPath. For /opt/app and array A1 on Linux it is
     * /opt/app/ConsoleManagement/temp/out//SmCli-A1.txt, because a separator is appended after the
     * trailing slash. Exceptions inside the try are caught and logged. The method returns null
     * when the run failed, when the file was not created, or when nothing was read.
     */
    public static String getPerformanceResponse(String arrayName, String cmdPrefix, String command, int timeout)
            throws Exception {

        CLIDataCollector.logger.info("[ SmCliUtil - getPerformanceResponse ] Before replacing Performance Command = " + command + ". Command Prefix = " + cmdPrefix);

        StringBuilder fileBuffer = new StringBuilder(CLIDataCollector.strInstalledPath + "/ConsoleManagement/temp/out/");
        fileBuffer.append(File.separator).append("SmCli-").append(arrayName).append(".txt");
        String fileName = fileBuffer.toString();
        boolean parseFile = false;
        // "FiLE" in the command marks where the output file path goes
        if (command.contains("FiLE")) {
            // Every FiLE in the command is replaced by the full path, and parseFile switches the
            // method to read that file instead of stdout.
            command = command.replaceAll("FiLE", fileName);
            parseFile = true;
        }

        CLIDataCollector.logger.info("[ SmCliUtil - getPerformanceResponse ] After replacing Performance Command = " + command);
        InputStream is = null;
        String respString = null;
        try {
            // Builds SMcli, then cmdPrefix split on spaces, then -c and the command. For example,
            // "-n A1" gives SMcli -n A1 -c <command>.
            String[] cmdArr = buildArgumentArrays(cmdPrefix, command);
            Process p = Runtime.getRuntime().exec(cmdArr);

            MonitorProcess mp = new MonitorProcess(timeout, p);
            mp.start();

            // In file mode the method waits for exit, or for the monitor to destroy the process,
            // before reading the file. Stdout is read until it ends.
            if (!parseFile) {
                is = p.getInputStream();
                StringBuilder sb = new StringBuilder();
                int b;
                while ((b = is.read()) != -1) {
                    sb.append((char)b);
                }
                respString = sb.toString();
            } else {
                p.waitFor();
                // When the file is missing, respString stays null and the method returns null.
                if (new File(fileName).exists()) {
                    is = new FileInputStream(fileName);
                    byte[] buffer = new byte[is.available()];
                    int tmpLen = is.read(buffer);
                    if (tmpLen != -1) {
                        respString = new String(buffer);
                    }
                } else {
                    CLIDataCollector.logger.error("[ SmCliUtil - getPerformanceResponse ] File - " + fileName + " was not created");
                }
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error("[ SmCliUtil - getPerformanceResponse ] Exception In Read Resp From File: " + e.getMessage());
            CLIDataCollector.PrintStacktrace(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // The file is deleted only in file mode. A file that was never created makes
                // delete return false, which is logged as a deletion error.
                if (parseFile && !new File(fileName).delete()) {
                    CLIDataCollector.logger.error("[ SmCliUtil - getPerformanceResponse ] Error In deleting File : " + fileName);
                }
            } catch (Exception e) {
                CLIDataCollector.logger.error("[ SmCliUtil - getPerformanceResponse ] Error In Closing stream & delete file : " + fileName + " EX : " + e.getMessage());
            }
        }
        return respString;
    }

    // Addresses the array through two controller addresses
    public static String getFileResponse(String ipAddr1, String ipAddr2, String command, int timeOut) {
        // Passes both controller addresses after -e, but names the temporary file after the first
        // address only, so this call and the single-IP getFileResponse for that same IP use the
        // same file.
        InputStream is = null;
        String newFileName = null;
        try {
            CLIDataCollector.logger.info("command : " + command + "ipAddress : " + ipAddr1 + ", " + ipAddr2 + " timeOut : " + timeOut);
            newFileName = "SmCli-" + ipAddr1 + ".txt";
            command = command.replaceAll("fileName", newFileName);
            newFileName = new File(newFileName).getAbsolutePath();
            String[] cmdArr = new String[]{"SMcli", "-e", ipAddr1, ipAddr2, "-c", command};
            CLIDataCollector.logger.info("Before Exec command : " + command + "ipAddress : " + ipAddr1 + ", " + ipAddr2 + " timeOut : " + timeOut);
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeOut, p);
            mp.start();
            // As in the single-IP version, the file is opened only after the process has exited or
            // been destroyed by the monitor.
            p.waitFor();
            is = new FileInputStream(newFileName);
            int fullLen = 0;
            byte[] buffer = new byte[is.available()];
            int tmpLen = is.read(buffer);
            if (tmpLen != -1) {
                CLIDataCollector.logger.info("FULL LEN READ=" + fullLen);
                String respString = new String(buffer);
                CLIDataCollector.logger.trace(" RESULT =" + respString);
                return respString;
            } else {
                CLIDataCollector.logger.error("Unable to read output. Return null CMD =" + command);
            }
        } catch (IOException | InterruptedException e) {
            CLIDataCollector.logger.error("Exception In Read Resp From File: " + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (newFileName != null && !newFileName.equals("") && !new File(newFileName).delete()) {
                    CLIDataCollector.logger.error("Error In deleteing File : " + newFileName);
                }
            } catch (Exception e) {
                CLIDataCollector.logger.error("Error In Closing stream & delete file : " + newFileName + " EX : " + e.getMessage());
            }
        }
        return null;
    }

    // Addresses the array through two controller addresses
    public static String getResponse(String ipAddr1, String ipAddr2, String command, int timeOut) {
        // Reads stdout until end of stream, as getResponse does, but addresses the array with -e
        // and two IPs. The monitor is not interrupted, so it keeps running until the timeout and
        // then calls destroy.
        try {
            CLIDataCollector.logger.info("getResponse :  command : " + command + "ipAddress : " + ipAddr1 + ", " + ipAddr2 + " timeOut : " + timeOut);
            String[] cmdArr = new String[]{"SMcli", "-e", ipAddr1, ipAddr2, "-c", command};
            CLIDataCollector.logger.info("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeOut, p);
            mp.start();
            CLIDataCollector.logger.info("Reading from STDOUT");
            InputStream is = p.getInputStream();
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = is.read()) != -1) {
                sb.append((char)b);
            }

            String respString = sb.toString();
            CLIDataCollector.logger.trace(" Lsi-Performance :: RESULT = " + respString);
            return respString;
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * command1 is split on single spaces. Two spaces in a row give an empty-string argument, and
     * an empty command1 adds one empty argument, because "".split(" ") returns [""]. Trailing
     * spaces add nothing, because split drops trailing empty strings.
     */
    public static String[] buildArgumentArrays(String command1, String command2) throws Exception {

        CLIDataCollector.logger.info("[ SmCliUtil - buildArgumentArrays ] Command 1. Command Prefix = " + command1);
        CLIDataCollector.logger.info("[ SmCliUtil - buildArgumentArrays ] Command 2 = " + command2);

        List<String> argList = new ArrayList<>();
        argList.add("SMcli");

        String[] tempArr = command1.split(" ");
        argList.addAll(Arrays.asList(tempArr));

        argList.add("-c");
        argList.add(command2);

        CLIDataCollector.logger.info("[ SmCliUtil - buildArgumentArrays ] Argument List = " + argList);

        String[] argArr = new String[argList.size()];
        argList.toArray(argArr);

        return argArr;
    }

    // Destroys the process once the timeout (in seconds) has elapsed
    public static class MonitorProcess extends Thread {
        /**
         * The default of 15 is always overwritten by the constructor; the value is in seconds.
         */
        public long timeoutVal = 15;
        public Process processVal = null;

        public MonitorProcess(long tOut, Process p) {
            timeoutVal = tOut;
            processVal = p;
        }

        @Override
        public void run() {
            CLIDataCollector.logger.info("Wait for " + timeoutVal + " for SMcli to complete");
            try {
                // A negative timeout makes sleep throw IllegalArgumentException. The generic catch
                // only logs it, so that process is never destroyed. A timeout of 0 destroys the
                // process at once.
                Thread.sleep(timeoutVal * 1000);
                CLIDataCollector.logger.info("Wait" + timeoutVal + "Secs OVER. Kill process if running");
                // On a process that has already exited this has no effect. The thread sleeps the
                // full timeout first unless it is interrupted.
                processVal.destroy();
            } catch (InterruptedException e) {
                // An interrupt means the caller has finished reading, so the thread ends without
                // destroying the process.
                return;
            } catch (Exception e) {
                CLIDataCollector.logger.error(e.getMessage());
            }
        }
    }
}
