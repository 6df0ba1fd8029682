/*
 * Helpers for a Windows host. getInstallPath exports the application's registry key with regedit
 * and reads the install directory from it. The instance methods run commands through cmd.exe,
 * check a directory for a file name and query Elasticsearch cluster health with a bundled curl.
 * GetTimeZoneString reads a setting through LogAnalyzerMain.mysqlCon, so it needs initMod to have
 * opened MySQL first. Failures are logged and turned into fallback results: an empty string,
 * false, or the ERROR_ON_EXECUTION marker.
 */
package com.brilador.sims.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Util {

	public static String getInstallPath(){
        
        String strSapphirePath = "";
        try {
            File fCurrentDir = new File(".");
            // getAbsolutePath of "." ends with the dot, so dropping the last character leaves the
            // directory with a trailing separator; a working directory C:\app\bin gives
            // C:\app\bin\. Backslashes are then doubled before the export file name is appended.
            String strAbsolutePath = fCurrentDir.getAbsolutePath().substring(0, fCurrentDir.getAbsolutePath().length() - 1);
            strAbsolutePath = strAbsolutePath.replace("\\", "\\\\");
            
            String strTextFile = strAbsolutePath + "Regout.txt";
            
            File fSapphirePath = new File(strTextFile);
            
            // The export is created only when no file of that name exists. Because the file is
            // deleted after reading, each successful call normally exports afresh.
            if(!fSapphirePath.exists()) {
                // sun.arch.data.model reports the JVM's bitness. A 64-bit JVM reads the key under
                // WOW6432Node, where Windows keeps the keys of 32-bit applications.
                if (System.getProperty("sun.arch.data.model").equals("64")) {
                    Runtime run = Runtime.getRuntime();
                    Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Tecknodreams\\Sapphire-IMS\"");
                    // Waiting for regedit makes sure the export file is complete before it is
                    // opened below.
                    process.waitFor();
                    LogAnalyzerMain.logger.trace("Sapphire installed path file created successfully");
                } else {
                    Runtime run = Runtime.getRuntime();
                    Process process = run.exec("regedit /E \"" + strTextFile + "\"  \"HKEY_LOCAL_MACHINE\\SOFTWARE\\Tecknodreams\\Sapphire-IMS\"");
                    process.waitFor();
                    LogAnalyzerMain.logger.trace("Sapphire installed path file created successfully");
                }
            }        
            
            FileInputStream RegistryFile = new FileInputStream(strTextFile);
            // regedit writes its export as UTF-16, hence the charset.
            InputStreamReader RegistryInputStream = new InputStreamReader(RegistryFile,"UTF16");
            try (BufferedReader bInputReader = new BufferedReader(RegistryInputStream)) {
                String strLine; 
                while ((strLine = bInputReader.readLine()) != null) {
                    if(strLine.contains("ApplicationPath")) {
                        // Export lines look like "ApplicationPath"="value". The index of the
                        // quote-equals pair plus 3 lands on the first character of the value, and
                        // the end index drops the closing quote. The last matching line wins, and
                        // the value keeps the export's doubled backslashes.
                        int nStartIndex = strLine.indexOf("\"=");
                        int nEndIndex = strLine.length() - 1;
                        nStartIndex = nStartIndex + 3;
                        strSapphirePath = strLine.substring(nStartIndex, nEndIndex);
                    }
                }
            }
            fSapphirePath.delete();
        } catch (IOException | InterruptedException ex) {
            LogAnalyzerMain.PrintStacktrace(ex);
        }
        
        return strSapphirePath;
    }
	
	/**
	 * Returns an empty string when the lookup throws, including when mysqlCon has not been set.
	 */
	public static String GetTimeZoneString(){
		String TimeZoneString ="";
			try{
				TimeZoneString  =   LogAnalyzerMain.mysqlCon.getConfigSettingValue("SYSTEM_TIMEZONE_OFFSET");
			}catch(Exception ex){
				LogAnalyzerMain.PrintStacktrace(ex);
			}
		return TimeZoneString;
	}
	
	/**
	 * Runs the command through cmd /c and logs each line of its standard output; reading to the
	 * end waits until the process closes that stream. Standard error is not read. A true result
	 * means only that no exception was thrown, whatever the exit code.
	 */
	public boolean execCommand(String command)
    {
        try
        {
            String[] commands = new String[3];
            commands[0] = "cmd.exe";
            commands[1] = "/c";
            commands[2] = " " +command;

            Runtime runTime  = Runtime.getRuntime();
            Process process = runTime.exec(commands);

            String line = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while((line = reader.readLine())!= null)
                {
                    LogAnalyzerMain.logger.info(line);
                }
            }

            process.destroy();
            return true;
        }
        catch(Exception ex)
        {
            LogAnalyzerMain.logger.error("Util.java :: General exception caught in execCommand. Message: " +ex);
            return false;
        }
    }
	
	/**
	 * Joins the output lines with no separator, so the output "green" followed by a newline yields
	 * "green". On an exception it returns ERROR_ON_EXECUTION instead.
	 */
	public String execCommandForResponse(String command)
    {
    	String response = "";
        try
        {
            String[] commands = new String[3];
            commands[0] = "cmd.exe";
            commands[1] = "/c";
            commands[2] = " " +command;

            Runtime runTime  = Runtime.getRuntime();
            Process process = runTime.exec(commands);

            String line = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while((line = reader.readLine())!= null)
                {
                	response = response + line;
                }
            }

            process.destroy();
        }
        catch(Exception ex)
        {
            LogAnalyzerMain.logger.error("Util.java :: General exception caught in execCommandForResponse. Message: " +ex);
            response = "ERROR_ON_EXECUTION";
        }
        
        return response;
    }

    /**
     * Looks only at the direct entries of the directory, skips subdirectories and matches names
     * ignoring case. For a missing or unreadable directory listFiles returns null, which gives
     * false.
     */
    public boolean SearchFile(String SearchingFileName, String AbsDirPath) {
        boolean bFileAvail = false;        
        File[] fileList = (new File(AbsDirPath)).listFiles();
        if (fileList != null) {
            for( File currFile : fileList ) {
                if(!currFile.isDirectory() && SearchingFileName.equalsIgnoreCase(currFile.getName()) ) {
                    bFileAvail = true;
                    break;
                }
            }
        }
        
        return bFileAvail;
    }
    
    /**
     * Asks the cluster's _cat/health endpoint for its status word over HTTPS or HTTP, depending on
     * ES_SSLStatus, using ESHost and ESClusterPort. green and yellow count as up, while red, empty
     * output or the error marker give false.
     */
    public boolean getElasticSearchStatus() {
        String command = "";
        
        if(LogAnalyzerMain.ES_SSLStatus) {
            command = ".." + File.separator + "bin" + File.separator + "curl.exe -XGET https://" + LogAnalyzerMain.ESHost + ":" + LogAnalyzerMain.ESClusterPort + "/_cat/health?h=status";
        } else {
            command = ".." + File.separator + "bin" + File.separator + "curl.exe -XGET http://" + LogAnalyzerMain.ESHost + ":" + LogAnalyzerMain.ESClusterPort+ "/_cat/health?h=status";
        }
        String response = execCommandForResponse(command);
        if(response != null && (response.trim().equalsIgnoreCase("yellow") || response.trim().equalsIgnoreCase("green"))) {
            return true;
        }
        
        return false;
    }
}
