package com.brilador.sims.util.smcli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedReader;

/**
 * Parser primitive for CLI Information.
 * This class is responsible for splitting the incoming information
 * into four different streams. One for detailed information, summary information
 * table information and other information.  This is a semantic-less entity once the information
 * is splitted into the string it becomes the responsibility of the pertinent class to organize the
 * in proper manner.
 *
 */
public class SmCliSubParser {
    public StringBuffer summaryInformation = new StringBuffer();
    public StringBuffer tableInformation = new StringBuffer();
    public StringBuffer detailInformation = new StringBuffer();
    public StringBuffer unparsedInformation = new StringBuffer();
    
    String[] tableKeys = null;
    
    

    BufferedReader reader = null;
    int stringType = 0;
    int error = -1;

    // For the Type Setup
    public boolean setType(String searchString) {
        boolean typeSet = false;
        String typeString = searchString;
        // Checked in this order, so a line holding both "SUMMARY" and the table keys, or both
        // "SUMMARY" and "DETAILS", goes to the summary section.
        if (typeString.contains("SUMMARY")) {
            stringType = 1;
            typeSet = true;
        } else if (isTableHeader(typeString, tableKeys)) {
            stringType = 2;
            typeSet = true;
        } else if (typeString.contains("DETAILS")) {
            stringType = 3;
            typeSet = true;
        } else {
            stringType = 0;
        }
        return typeSet;
    }

    //  @summary
    //  Finds if the head of a table row also contains the type of the table.
    //  Output Example:
    //   Product State up             Temperature C Alarm1 C Alarm2 C
    //	 Info up                      Yes            4 ( 10 ) 5 ( 7 ) 13 ( 53 )
    //	Both state/info indicate that the two lines belong to the table
    //	with PRODUCT in it.

    public boolean isTableHeader(String typeString, String[] keys) {
        int keyIndex = 0;
        // Null or empty keys never match, so with no keys set the table section stays empty.
        if (keys != null && keys.length > 0) {
            do {

                // Every key must appear somewhere in the line, in any order, as a substring; one
                // miss rejects the line.
                if (typeString.contains(keys[keyIndex])) {
                    keyIndex++;
                } else {
                    break;
                }
            } while (keyIndex < keys.length);
            if (keyIndex == keys.length) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * A null argument leaves the earlier keys in place. Set the keys before parse(), since header
     * detection reads them.
     */
    public void setTableKeys(String[] tKeys) {
        if (tKeys != null) {
            tableKeys = new String[tKeys.length];
            System.arraycopy(tKeys, 0, tableKeys, 0, tKeys.length);
        }
    }

    public void setReader(BufferedReader reader) {
        this.reader = reader;
    }

    String[] primarySearchPattern = {"SUMMARY", "DETAILS"};

    public void parse() throws Exception {
        if (reader == null) {
            throw new Exception();
        }
        String line;
        boolean marked = false;
        // The buffers are never cleared, so parsing again appends to earlier results.
        while ((line = reader.readLine()) != null) {
            boolean primarySearchPatternMatches = false;

            // identify Table Headers

            if (isTableHeader(line, tableKeys)) {
                primarySearchPatternMatches = true;
            } else {
                for (String pattern : primarySearchPattern) {
                    if (line.contains(pattern)) {
                        primarySearchPatternMatches = true;
                    }
                }
            }
            if (primarySearchPatternMatches) {
                if (setType(line)) {
                    // Once a section header is seen, following lines join that section until the
                    // next header; only lines before the first header stay unparsed.
                    marked = true;
                    appendToRightString(line);
                } else {
                    appendToRightString(line);
                }
            } else if (marked) {
                appendToRightString(line);
            } else {
                // Every stored line ends with "\r\n" whatever the input used.
                unparsedInformation.append(line).append("\r\n");
            }
        }
    }

    private void appendToRightString(String line) {
        switch (stringType) {
        case 1:
            summaryInformation.append(line).append("\r\n");
            break;
        case 2:
            tableInformation.append(line).append("\r\n");
            break;
        case 3:
            detailInformation.append(line).append("\r\n");
            break;
        // Type 0 lands here.
        default:
            unparsedInformation.append(line).append("\r\n");
            break;
        }
    }

    public void debug() throws Exception {
        CLIDataCollector.logger.trace("PARSE OK");
        CLIDataCollector.logger.trace("Summary Information :" + summaryInformation.toString());
        CLIDataCollector.logger.trace("Table Information :" + tableInformation.toString());
        CLIDataCollector.logger.trace("Detail Information : " + detailInformation.toString());
        CLIDataCollector.logger.trace("Unparsed Info :" + unparsedInformation.toString());
    }
}
