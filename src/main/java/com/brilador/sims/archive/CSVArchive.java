/*
 * Runs as a background thread that, every 30 minutes, archives the files listed in index files for
 * three log categories: event logs, custom logs and SNMP traps. Each category method first renames
 * the category's Archive.txt to Archiveold.txt, then reads Archiveold.txt line by line and moves
 * every listed file that exists into that category's archive directory. All paths are built from
 * LogAnalyzerMain.InstalledPath, with backslashes turned into forward slashes. Each category logs
 * its own errors, so a failure in one does not stop the others.
 */
package com.brilador.sims.archive;

import com.brilador.sims.main.LogAnalyzerMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class CSVArchive extends Thread{
	private static final String EVENT_LOGS_PATH = "Plugins/LogAnalyzer/LogMon/Eventlog/";
	private static final String CUSTOM_LOG_PATH = "Plugins/LogAnalyzer/LogMon/Customlog/";
	private static final String SNMP_LOGS_PATH = "Plugins/LogAnalyzer/LogMon/SnmpTraps/";

	public CSVArchive() {
		super("CSVArchiveThread");
	}

	public void run() {
		try {

			//if archive directory is not existing then create it
			String InstalledPath = LogAnalyzerMain.InstalledPath.replace("\\", "/");
			// The archive directories are created once, before the loop; mkdir makes only the last
			// level, so the category directory must already exist, and a false result is ignored.
			File file = new File(InstalledPath + "/" + EVENT_LOGS_PATH + "ArchiveEventlogFiles");
			if(!file.exists()) {
				file.mkdir();
			}

			file = new File(InstalledPath + "/" + CUSTOM_LOG_PATH + "ArchiveCustomlogFiles");
			if(!file.exists()) {
				file.mkdir();
			}

			file = new File(InstalledPath + "/" + SNMP_LOGS_PATH + "ArchiveSnmpTrapsFiles");
			if(!file.exists()) {
				file.mkdir();
			}

			while(true) {
				LogAnalyzerMain.logger.info(" ******************************* CSVArchive Start  *********************************");

				processEventLogsArchive();
				processCustomLogsArchive();
				processSNMpTrapssArchive();

				LogAnalyzerMain.logger.info(" ******************************* CSVArchive END  *********************************");
				// 1,800,000 ms is 30 minutes between cycles.
				sleep(1800000);
			} 

		} catch (Exception e) {
			// Anything reaching here, such as an InterruptedException from sleep, ends the loop
			// and so the thread.
			LogAnalyzerMain.logger.error("Exception caught while processing CSV Archive" + e.getMessage(),e);
		}
	}

	private void processEventLogsArchive() {
		String InstalledPath = LogAnalyzerMain.InstalledPath.replace("\\", "/");
		LogAnalyzerMain.logger.info(InstalledPath);		
		try {

			FileSystem fileSys = FileSystems.getDefault();

			File file = new File(InstalledPath + "/" + EVENT_LOGS_PATH + "EventlogFiles/Archive.txt");

			//check if file is present or not
			if(file.exists()) {
				// Renaming first replaces any Archiveold.txt left from an earlier cycle, so only
				// the newest list is read below.
				moveFile(
						fileSys, 
						InstalledPath+"/"+EVENT_LOGS_PATH+"EventlogFiles/Archive.txt",
						InstalledPath + "/" + EVENT_LOGS_PATH + "EventlogFiles/Archiveold.txt"
						);
			}

			// This check runs even when no Archive.txt was found this cycle. The file is not
			// deleted after processing, so on later cycles its entries are read again, and files
			// already moved fail the exists check and are skipped.
			file = new File(InstalledPath + "/" + EVENT_LOGS_PATH + "EventlogFiles/Archiveold.txt");

			//check if file is present or not
			if(file.exists()) {
				moveToArchive(file, EVENT_LOGS_PATH, fileSys);
			}

		} catch (Exception e) {
			LogAnalyzerMain.logger.error("Exception caught while processing Event Logs Archive" + e.getMessage(),e);
		}
	}
	
	/**
	 * Same two steps as the event log method, using the CustomlogFiles directory.
	 */
	private void processCustomLogsArchive() {
		try {
            String InstalledPath = LogAnalyzerMain.InstalledPath.replace("\\", "/");

            FileSystem fileSys = FileSystems.getDefault();

            File file = new File(InstalledPath + "/" + CUSTOM_LOG_PATH + "CustomlogFiles/Archive.txt");

            //check if file is present or not
            if (file.exists()) {
                moveFile(
                        fileSys,
                        InstalledPath + "/" + CUSTOM_LOG_PATH + "CustomlogFiles/Archive.txt",
                        InstalledPath + "/" + CUSTOM_LOG_PATH + "CustomlogFiles/Archiveold.txt"
                );
            }

            file = new File(InstalledPath + "/" + CUSTOM_LOG_PATH + "CustomlogFiles/Archiveold.txt");

            //check if file is present or not
            if (file.exists()) {
                moveToArchive(file, CUSTOM_LOG_PATH, fileSys);
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception caught while processing Custom Logs Archive" + e.getMessage(), e);
        }
    }

	/**
	 * Same two steps as the event log method, using the SnmpTrapsFiles directory.
	 */
	private void processSNMpTrapssArchive() {
	    String InstalledPath = LogAnalyzerMain.InstalledPath.replace("\\", "/");
        try {
            FileSystem fileSys = FileSystems.getDefault();
            File file = new File(InstalledPath + "/" + SNMP_LOGS_PATH + "SnmpTrapsFiles/Archive.txt");

            if (file.exists()) {
                moveFile(
                        fileSys,
                        InstalledPath + "/" + SNMP_LOGS_PATH + "SnmpTrapsFiles/Archive.txt",
                        InstalledPath + "/" + SNMP_LOGS_PATH + "SnmpTrapsFiles/Archiveold.txt");
            }

            file = new File(InstalledPath + "/" + SNMP_LOGS_PATH + "SnmpTrapsFiles/Archiveold.txt");

            //check if file is present or not
            if (file.exists()) {
                moveToArchive(file, SNMP_LOGS_PATH, fileSys);
            }
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception caught while processing SNMPTraps Archive" + e.getMessage(), e);
        }
    }

	/**
	 * Errors are logged and swallowed rather than thrown, so one failed move does not stop the
	 * rest of a list; REPLACE_EXISTING overwrites a file already at the destination.
	 */
	private void moveFile(FileSystem fileSystem, String sourcePath, String destinationPath) throws IOException {
        try {
            Path path = fileSystem.getPath(sourcePath);
            Path desPath = fileSystem.getPath(destinationPath);
            Files.move(path, desPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LogAnalyzerMain.logger.error("Exception caught while processing moveFile Archive" + e.getMessage(), e);
        }
    }

	private void moveToArchive(File file, String replaceString, FileSystem fileSystem) throws FileNotFoundException, IOException {

        // Try-with-resources closes both readers even when a read throws; that exception goes to
        // the calling category method.
        try (FileReader fileReader = new FileReader(file); BufferedReader reader = new BufferedReader(fileReader);) {
            String filePath = "";

            while ((filePath = reader.readLine()) != null) {
                File fileNew = new File(filePath);
                //check if file is present or not
                if (fileNew.exists()) {
                    // Adding "Archive" after the category path moves the file into the sibling
                    // archive directory, e.g. ".../LogMon/Eventlog/EventlogFiles/a.csv" becomes
                    // ".../LogMon/Eventlog/ArchiveEventlogFiles/a.csv", which run created.
                    String desFile = filePath.replace(replaceString, replaceString + "Archive");
                    moveFile(
                            fileSystem,
                            filePath,
                            desFile
                    );
                }
            }
        }
    }
}
