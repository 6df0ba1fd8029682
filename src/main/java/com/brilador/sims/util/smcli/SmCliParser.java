/*
 * Splits the text of a storage profile report into per-section buffers, and offers helpers that
 * pull values, table rows, text blocks and tray health out of such text. parse reads lines from a
 * reader supplied beforehand. It switches the active section whenever a line contains one of seven
 * heading patterns plus either the confirmation marker or "PROFILE FOR STORAGE", and appends each
 * line to that section's buffer. The pattern list can be swapped by response type before parsing,
 * and its order must match the buffer order in appendToRightString. The remaining methods do not
 * touch the buffers: callers pass a section's text back in and get Properties, string arrays or
 * SMCliInfo tray objects. Capacity text with GB, TB or MB units is converted to gigabytes by one
 * shared converter.
 */
package com.brilador.sims.util.smcli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds parsing state across calls. The section buffers are never cleared, so parsing a second
 * report with the same instance appends to the first report's text, and stringType carries over
 * from the last line read.
 */
public class SmCliParser {

    /**
     * Section buffers follow the order of primarySearchPattern: pattern index 0 feeds this buffer,
     * index 1 the controller buffer, and so on up to index 6 for mappings. Each stored line ends
     * with \r\n.
     */
    public StringBuffer raidInformation = new StringBuffer();
    public StringBuffer controllerInformation = new StringBuffer();
    public StringBuffer volumeGroupInformation = new StringBuffer();
    public StringBuffer volumeInformation = new StringBuffer();
    public StringBuffer diskDriveInformation = new StringBuffer();
    public StringBuffer enclosureInformation = new StringBuffer();
    public StringBuffer mappingInformation = new StringBuffer();
    /**
     * Receives lines read before the first heading and any line appended while stringType is 0.
     */
    public StringBuffer unparsedInformation = new StringBuffer();

    /**
     * Default headings, identical to response type 1. Order matters: setType takes the first entry
     * a line contains, so "STANDARD LOGICAL DRIVES" at index 3 must stay ahead of "DRIVES" at
     * index 4, or those headings would land in the drive buffer.
     */
    String[] primarySearchPattern = {"PROFILE FOR STORAGE SUBSYSTEM", "CONTROLLERS", "ARRAYS", "STANDARD LOGICAL DRIVES", "DRIVES", "ENCLOSURES", "MAPPINGS"};
    /**
     * Second condition for a heading: a line holding a pattern counts only if it also contains
     * this marker or "PROFILE FOR STORAGE". This keeps body lines that merely mention a word such
     * as DRIVES from switching sections.
     */
    String primarySearchConfirm = "---------";
    BufferedReader reader = null;
    /**
     * Active section: 0 for none, or 1 to 7 for the pattern index plus one. appendToRightString
     * picks the buffer from it.
     */
    int stringType = 0;
    int error = -1;
    /**
     * Set only when a response type other than 0 or 1 is given; otherwise it keeps its initial 0.
     */
    int profCommandType = 0;

    /**
     * Replaces the heading vocabulary and must be called before parse to have any effect. Type 0
     * selects the array and volume wording, 1 restores the default subsystem wording, and any
     * other value selects the disk group and virtual disk wording. Each list keeps seven entries
     * in the same section order, so buffer routing stays aligned.
     */
    public void setPrimarySearchPatternFromRespType(int showProfileCommandType) {
        CLIDataCollector.logger.trace("showProfileCommandType : " + showProfileCommandType);
        if (showProfileCommandType == 0) {
            primarySearchPattern = new String[]{"PROFILE FOR STORAGE ARRAY", "CONTROLLERS", "VOLUME GROUPS", "STANDARD VOLUMES", "DRIVES", "TRAYS", "MAPPINGS"};
        } else if (showProfileCommandType == 1) {
            primarySearchPattern = new String[]{"PROFILE FOR STORAGE SUBSYSTEM", "CONTROLLERS", "ARRAYS", "STANDARD LOGICAL DRIVES", "DRIVES", "ENCLOSURES", "MAPPINGS"};
        } else {
            profCommandType = showProfileCommandType;
            primarySearchPattern = new String[]{"PROFILE FOR STORAGE ARRAY", "CONTROLLERS", "DISK GROUPS", "STANDARD VIRTUAL DISKS", "DRIVES", "ENCLOSURES", "MAPPINGS"};
        }
    }

    /**
     * Scans the patterns in order and sets stringType to the first match's index plus one. For
     * example, "DRIVES------" checked against the default list stops at index 4 and selects 5, the
     * drive buffer. A line with no match resets stringType to 0 and returns false, so a failed
     * call also routes later lines to the unparsed buffer.
     */
    public boolean setType(String searchString) {
        boolean typeSet = false;
        String typeString = searchString;
        for (int i = 0; i < primarySearchPattern.length; i++) {
            if (typeString.contains(primarySearchPattern[i])) {
                stringType = i + 1;
                typeSet = true;
                break;
            }
        }
        if (!typeSet) {
            stringType = 0;
        }
        return typeSet;
    }

    /**
     * Overrides the marker a heading line must contain besides a pattern; it affects lines read by
     * later parse calls.
     */
    public void setPrimarySearchConfirm(String pattern) {
        primarySearchConfirm = pattern;
    }

    /**
     * Supplies the line source for parse, which reads it to the end but does not close it.
     */
    public void setReader(BufferedReader reader) {
        this.reader = reader;
    }

    /**
     * Reads the reader to its end; setReader must be called first, or a bare Exception is thrown.
     * Lines before the first heading go to unparsedInformation. Each heading line is stored in the
     * section it opens, and every following body line goes to the section of the latest heading.
     */
    public void parse() throws Exception {

        if (reader == null) {
            throw new Exception();
        }

        String s;
        boolean marked = false;

        while ((s = reader.readLine()) != null) {
            boolean primarySearchPatternMatches = false;
            // A pattern anywhere in the line counts. The loop does not stop at the first hit, but
            // only whether some pattern matched is used below.
            for (String searchPattern : primarySearchPattern) {
                if (s.contains(searchPattern)) {
                    primarySearchPatternMatches = true;
                }
            }

            // A line is a heading only when both tests hold. For example, "DRIVES-----------"
            // qualifies through the marker, while "   Drive type: SAS" holds no pattern and stays
            // in the current section.
            if (!(primarySearchPatternMatches && (s.contains("PROFILE FOR STORAGE") || s.contains(primarySearchConfirm)))) {
                // marked becomes true at the first heading and stays true, so from then on no body
                // line goes straight to the unparsed buffer.
                if (marked) {
                    appendToRightString(s);
                } else {
                    unparsedInformation.append(s).append("\r\n");
                    continue;
                }
            } else if (setType(s)) {
                marked = true;
                appendToRightString(s);
            } else {
                appendToRightString(s);
            }
        }
    }

    /**
     * Appends a line to the buffer chosen by stringType with a \r\n terminator, since readLine
     * strips the original one. Types outside 1 to 7 fall to the unparsed buffer.
     */
    private void appendToRightString(String s) {
        switch (stringType) {
            case 1: {
                raidInformation.append(s).append("\r\n");
                return;
            }
            case 2: {
                controllerInformation.append(s).append("\r\n");
                return;
            }
            case 3: {
                volumeGroupInformation.append(s).append("\r\n");
                return;
            }
            case 4: {
                volumeInformation.append(s).append("\r\n");
                return;
            }
            case 5: {
                diskDriveInformation.append(s).append("\r\n");
                return;
            }
            case 6: {
                enclosureInformation.append(s).append("\r\n");
                return;
            }
            case 7: {
                mappingInformation.append(s).append("\r\n");
                return;
            }
            default:
                unparsedInformation.append(s).append("\r\n");
        }
    }

    /**
     * Logs every section buffer at trace level after a parse; it changes no state.
     */
    public void debug() throws Exception {
        CLIDataCollector.logger.trace("PARSE OK");
        CLIDataCollector.logger.trace("Raid Information :" + raidInformation.toString());
        CLIDataCollector.logger.trace("Controller Information :" + controllerInformation.toString());
        CLIDataCollector.logger.trace("Volume Group Information :" + volumeGroupInformation.toString());
        CLIDataCollector.logger.trace("Volume Information :" + volumeInformation.toString());
        CLIDataCollector.logger.trace("Disk Drive Information : " + diskDriveInformation.toString());
        CLIDataCollector.logger.trace("Mapping Information : " + mappingInformation.toString());
        CLIDataCollector.logger.trace("EnclosureTray Information :" + enclosureInformation.toString());
        CLIDataCollector.logger.trace("Unparsed Info :" + unparsedInformation.toString());
    }

    /**
     * Command-line entry that takes a report file path as its first argument and times parse in
     * milliseconds. It then logs the sections and re-reads the drive section through
     * SmCliSubParser with four table keys, chaining the two stages.
     */
    public static void main(String[] args) throws Exception {
        SmCliParser parser = new SmCliParser();

        String parseFileName = args[0];

        BufferedReader reader = new BufferedReader(new FileReader(parseFileName));
        parser.setReader(reader);

        long time = System.currentTimeMillis();
        parser.parse();
        long outtime = System.currentTimeMillis();
        CLIDataCollector.logger.trace("Total Time =" + (outtime - time));
        parser.debug();

        CLIDataCollector.logger.trace(" SUB INFO");

        SmCliSubParser subParser = new SmCliSubParser();
        subParser.setTableKeys(new String[]{"TRAY", "SLOT", "STATUS", "CAPACITY"});
        // The drive buffer is wrapped in a StringReader, so the sub-parser sees the section text
        // exactly as parse stored it, heading line included.
        reader = new BufferedReader(new StringReader(parser.diskDriveInformation.toString()));
        subParser.setReader(reader);
        subParser.parse();
        subParser.debug();

    }

    /**
     * Shortcut with no key-value delimiter and \n as the line separator.
     */
    public Properties getPropsForKeys(String infoString, String[] keys) {
        return getPropsForKeys(infoString, keys, null);
    }

    /**
     * Shortcut with \n as the line separator. Lines from the section buffers end in \r\n, and the
     * leftover \r is removed later by trim.
     */
    public Properties getPropsForKeys(String infoString, String[] keys,
            String keyValDelim) {
        return getPropsForKeys(infoString, keys, keyValDelim, "\n");
    }

    /**
     * Maps each key to the text after it on the first line containing it, or to "N/A" with an
     * error log when no line does. lineDelim is a regular expression passed to String.split.
     * Returns null when infoString or keys is null.
     */
    public Properties getPropsForKeys(String infoString, String[] keys,
            String keyValDelim, String lineDelim) {
        Properties props = null;

        if ((infoString != null) && (keys != null)) {
            props = new Properties();
            for (String key : keys) {
                int lineIndex = 0;
                String[] lines = infoString.split(lineDelim);
                for (lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                    // This is a case-sensitive substring match: a key such as Status also matches
                    // a line with Drive Status, and the earliest such line wins.
                    int keyPos = lines[lineIndex].indexOf(key);
                    if (keyPos != -1) {
                        String value = lines[lineIndex].substring(keyPos + key.length());
                        // With a delimiter, the value is whatever follows its first occurrence
                        // after the key. For example, key Status, delimiter ':' and line "
                        // Status:  Optimal\r" give ":  Optimal\r", then "  Optimal\r", then
                        // Optimal after trim. Without a delimiter, or when it is absent, the whole
                        // remainder is kept.
                        if (keyValDelim != null) {
                            int delimPos = value.indexOf(keyValDelim);
                            if (delimPos != -1) {
                                value = value.substring(delimPos + keyValDelim.length());
                            }
                        }
                        value = value.trim();
                        CLIDataCollector.logger.trace("Key : " + key + " Value : " + value);
                        props.setProperty(key, value);
                        break;
                    }
                }
                // The break above leaves lineIndex below lines.length, so reaching the end of the
                // array is how a missing key is detected.
                if (lineIndex == lines.length) {
                    CLIDataCollector.logger.error("KEY Not Available  : " + key);
                    props.setProperty(key, "N/A");
                }
            }
        }
        return props;
    }

    /**
     * Shortcut with no delimiter and \n as the line separator.
     */
    public Properties getPropsForKeyArrays(String infoString, String[][] keyArrays) {
        return getPropsForKeyArrays(infoString, keyArrays, null);
    }

    /**
     * Shortcut using \n as the line separator regex.
     */
    public Properties getPropsForKeyArrays(String infoString, String[][] keyArrays, String keyValDelim) {
        return getPropsForKeyArrays(infoString, keyArrays, keyValDelim, "\n");
    }

    /**
     * Like getPropsForKeys, but each inner array lists alternative spellings, and the value is
     * stored under the first entry whichever one matched, so every inner array needs at least one
     * element. Lines form the outer loop, so the earliest line holding any alternative wins.
     * Within that line the first alternative in array order cuts the value: for {"Capacity",
     * "Usable Capacity"}, the line "Usable Capacity: 10 GB" is cut after "Capacity".
     */
    public Properties getPropsForKeyArrays(String infoString,
            String[][] keyArrays, String keyValDelim, String lineDelim) {
        Properties props = null;

        if ((infoString != null) && (keyArrays != null)) {
            props = new Properties();
            for (String[] keyArray : keyArrays) {
                int lineIndex;
                String[] lines = infoString.split(lineDelim);
                for (lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                    boolean keyLocated = false;
                    int length = keyArray.length;
                    int i = 0;
                    while (i < length) {
                        String key = keyArray[i];
                        int keyPos = lines[lineIndex].indexOf(key);
                        if (keyPos != -1) {
                            String value = lines[lineIndex].substring(keyPos + key.length());
                            if (keyValDelim != null) {
                                int delimPos = value.indexOf(keyValDelim);
                                if (delimPos != -1) {
                                    value = value.substring(delimPos + keyValDelim.length());
                                }
                            }
                            value = value.trim();
                            CLIDataCollector.logger.trace("Key : " + key + " Value : " + value);
                            props.setProperty(keyArray[0], value);
                            keyLocated = true;
                            break;
                        }
                        i++;
                    }
                    // Stops scanning lines once any alternative matched, which also keeps
                    // lineIndex below lines.length so the N/A branch is skipped.
                    if (keyLocated) {
                        break;
                    }
                }
                if (lineIndex == lines.length) {
                    CLIDataCollector.logger.error("KEY Not Available  : " + keyArray[0]);
                    props.setProperty(keyArray[0], "N/A");
                }
            }
        }
        return props;
    }

    /**
     * Same search as getPropsForKeyArrays, except when the matched alternative is exactly "Free
     * Capacity". In that case every line of infoString holding that key contributes, and the
     * result is their total in GB, written as "<sum> GB". Other keys keep the single-line,
     * delimiter-and-trim rule.
     */
    public Properties getPropsForVolumeGroups(String infoString, String[][] keyArrays, String keyValDelim, String lineDelim) {
        CLIDataCollector.logger.trace("getPropsForVolumeGroups() method called for volume Groups");
        Properties props = null;

        if ((infoString != null) && (keyArrays != null)) {
            props = new Properties();
            for (String[] keyArray : keyArrays) {
                int lineIndex;
                String[] lines = infoString.split(lineDelim);
                for (lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                    boolean keyLocated = false;
                    int length = keyArray.length;
                    int i = 0;
                    while (i < length) {
                        String key = keyArray[i];
                        int keyPos = lines[lineIndex].indexOf(key);
                        if (keyPos != -1) {
                            String value;
                            if (key.equals("Free Capacity")) {
                                double tempD = 0.0;
                                // Sums over all lines, not only the one found, so several free
                                // extents add up. For example, "Free Capacity (10.5 GB)" and "Free
                                // Capacity (1 TB)" give 10.5 + 1024 = 1034.5, stored as "1034.5
                                // GB".
                                for (String line : lines) {
                                    int pos = line.indexOf(key);
                                    if (pos != -1) {
                                        // Parentheses are searched from the key's position, so a
                                        // bracketed figure after the key is used rather than one
                                        // earlier on the line.
                                        int openPos = line.indexOf("(", pos);
                                        int closingPos = line.indexOf(")", pos);
                                        // Without parentheses, the line minus the key is
                                        // converted. For example, "Free Capacity:  20.000 GB"
                                        // becomes ":  20.000 GB", and the converter drops the
                                        // colon and spaces to read 20.0.
                                        String tempSec = line.replaceAll("Free Capacity", "");
                                        if ((openPos != -1) && (closingPos != -1)) {
                                            tempSec = line.substring(openPos + 1, closingPos);
                                        }
                                        CLIDataCollector.logger.trace("TEMP STR ...  " + tempSec);
                                        double tempVal = convertStringToDouble(tempSec);
                                        tempD += tempVal;
                                    }
                                }
                                CLIDataCollector.logger.trace("FINAL VALUE (addition of blocks)..capacity...tempD.... " + tempD);
                                value = tempD + " GB";
                            } else {
                                value = lines[lineIndex].substring(keyPos + key.length());
                                if (keyValDelim != null) {
                                    int delimPos = value.indexOf(keyValDelim);
                                    if (delimPos != -1) {
                                        value = value.substring(delimPos + keyValDelim.length());
                                    }
                                }
                                value = value.trim();
                            }
                            CLIDataCollector.logger.trace("Key : " + key + " Value : " + value);
                            props.setProperty(keyArray[0], value);
                            keyLocated = true;
                            break;
                        }
                        i++;
                    }
                    if (keyLocated) {
                        break;
                    }
                }
                if (lineIndex == lines.length) {
                    CLIDataCollector.logger.error("KEY Not Available  : " + keyArray[0]);
                    props.setProperty(keyArray[0], "N/A");
                }
            }
        }
        return props;
    }

    /**
     * Totals the capacities listed after each "Associated logical drives and free" marker and
     * returns confCap, usedCap and freeCap as Double values. Being non-String entries, they must
     * be read with get, since getProperty returns null for them. Any exception, for example from a
     * null infoString, is logged and an empty Properties is returned, because the puts come after
     * all parsing.
     */
    public Properties getPropsForVolumeGroups(String infoString) {

        Properties props = new Properties();
        try {
            CLIDataCollector.logger.trace("\n\nARRAY output \n" + infoString + "\nARRAY output\n\n");
            double usedCapacity = 0;
            double freeCapacity = 0;

            String[] strArr = infoString.split("Associated logical drives and free");
            // Index 0 is the text before the first marker and is skipped. Each later piece is cut
            // at "Associated drives " so the drive listings that follow are not counted.
            for (int i = 1; i < strArr.length; i++) {
                String assDriveCap = strArr[i].split("Associated drives ")[0];
                String driveCap[] = assDriveCap.split("\n");
                for (int j = 0; j < driveCap.length; j++) {
                    driveCap[j] = driveCap[j].trim();
                    if (!driveCap[j].equals("")) {
                        // Inline form, made of comma-separated "name (capacity)" parts. For
                        // example, "Vol1 (100 GB), Free Capacity (50 GB)" adds 100 to used and 50
                        // to free.
                        if (driveCap[j].contains("(") && driveCap[j].contains(")")) {
                            String driveCapSplited[] = driveCap[j].split(",");
                            for (String driveCapPart : driveCapSplited) {
                                // The text before '(' names the part, and the text after it, with
                                // ')' removed, is its capacity. Only a part named Free Capacity,
                                // ignoring case, counts as free.
                                String capacityVal[] = driveCapPart.split("\\(");
                                if (capacityVal[0].trim().equalsIgnoreCase("Free Capacity")) {
                                    freeCapacity += convertStringToDouble(capacityVal[1].replaceAll("\\)", ""));
                                } else {
                                    usedCapacity += convertStringToDouble(capacityVal[1].replaceAll("\\)", ""));
                                }
                            }
                        } else {
                            // Table form, with columns separated by two or more spaces. For
                            // example, "Vol_2     200.000 GB" adds 200 to used. Lines with a
                            // single column are ignored.
                            String driveCapSplited[] = driveCap[j].split("  +");
                            if (driveCapSplited.length > 1) {
                                if (driveCapSplited[0].trim().equalsIgnoreCase("Free Capacity:") || driveCapSplited[0].trim().equalsIgnoreCase("Free Capacity")) {
                                    freeCapacity += convertStringToDouble(driveCapSplited[1].trim());
                                } else if (!driveCapSplited[0].trim().equalsIgnoreCase("Logical Drive")) {
                                    usedCapacity += convertStringToDouble(driveCapSplited[1].trim());
                                }
                            }
                        }
                    }
                }
            }
            // Configured capacity is used plus free, e.g. 100 + 50 = 150 for the inline example
            // above.
            double configuredCapacity = (usedCapacity + freeCapacity);
            props.put("confCap", configuredCapacity);
            props.put("usedCap", usedCapacity);
            props.put("freeCap", freeCapacity);
        } catch (Exception ex) {

            CLIDataCollector.logger.error("Exception while parse logical drive in SmcliParser [ method - getPropsForVolumeGroups]");
            CLIDataCollector.PrintStacktrace(ex);
         }
        return props;
    }

    /**
     * Converts a capacity string to gigabytes, reading only the number before the first unit
     * found, with units checked in the order GB, TB, MB. Commas, spaces and colons are dropped, so
     * "1,024.000 GB" reads as 1024.0. Text with none of these units, or a number that fails to
     * parse, gives 0.0.
     */
    private double convertStringToDouble(String val) {
        double result = 0.0d;
        CLIDataCollector.logger.trace("Inside convertStringToDouble METHOD ... .... " + val);
        if (val.contains("GB")) {
            String temp = val.substring(0, val.indexOf("GB")).trim();
            temp = temp.replaceAll(",", "");    //  replace special character with nothing
            temp = temp.replaceAll(" ", "");    //  replace space with nothing
            temp = temp.replaceAll(":", "");
            try {
                result = Double.parseDouble(temp);
            } catch (Exception ex) {
                CLIDataCollector.PrintStacktrace(ex);
                result = 0.0d;
            }
        } else if (val.contains("TB")) {
            String temp = val.substring(0, val.indexOf("TB")).trim();
            temp = temp.replaceAll(",", "");    //  replace special character with nothing
            temp = temp.replaceAll(" ", "");    //  replace space with nothing
            temp = temp.replaceAll(":", "");
            try {
                double tempResult = Double.parseDouble(temp);
                // Terabytes are scaled by 1024, so "2 TB" becomes 2048.0.
                result = (tempResult * 1024);
            } catch (Exception ex) {
                result = 0.0d;
            }
        } else if (val.contains("MB")) {
            String temp = val.substring(0, val.indexOf("MB")).trim();
            temp = temp.replaceAll(",", "");    //  replace special character with nothing
            temp = temp.replaceAll(" ", "");    //  replace space with nothing
            temp = temp.replaceAll(":", "");
            try {
                double tempResult = Double.parseDouble(temp);
                // Megabytes are divided by 1024 and rounded to two decimals, e.g. "100 MB" gives
                // 0.09765625 and then 0.1. Locale.ROOT symbols keep '.' as the decimal separator,
                // so Double.parseDouble can read the formatted text back.
                double resultToGB = tempResult / 1024;
                DecimalFormat df
                        = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                result = Double.parseDouble(df.format(resultToGB));
            } catch (Exception ex) {
                result = 0.0d;
            }
        }
        CLIDataCollector.logger.trace("Inside convertStringToDouble return val....... " + result);
        return result;
    }

    /**
     * Collects every occurrence of each key into an ArrayList stored under that key, so values are
     * lists and must be read with get. Matching ignores case, and the first key in keys found in a
     * piece wins that piece. Returns null when infoString or keys is null.
     */
    public Properties getListPropsForKeys(String infoString, String[] keys, String[] delims) {
        Properties props = null;

        if ((infoString != null) && (keys != null)) {
            props = new Properties();

            // The character class splits on \n, \r, '|' and ',', so comma- or pipe-separated
            // fields on one line become separate pieces. For example, "Host: a, Host: b" with key
            // host and delimiter ':' yields the list [a, b].
            String[] lines = infoString.split("[\n|\r|,]+");
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                for (String key : keys) {
                    int keyPos = lines[lineIndex].toLowerCase().indexOf(key.toLowerCase());
                    if (keyPos != -1) {
                        // The case-insensitive position is applied to the original text, so the
                        // value keeps its case.
                        String value = lines[lineIndex].substring(keyPos + key.length()).trim();
                        // Only the first entry of delims that occurs in the remainder is used; the
                        // value becomes the trimmed text after it.
                        for (String delim : delims) {
                            int dPos = value.indexOf(delim);
                            if (dPos != -1) {
                                dPos += delim.length();
                                value = value.substring(dPos, value.length()).trim();
                                break;
                            }
                        }

                        CLIDataCollector.logger.trace("Key : " + key + " Value : " + value);
                        // The first value for a key creates its list, and later matches on any
                        // piece append in text order.
                        ArrayList valueList = (ArrayList) props.get(key);
                        if (valueList == null) {
                            valueList = new ArrayList();
                            valueList.add(value);
                            props.put(key, valueList);
                            break;
                        }
                        valueList.add(value);
                        break;
                    }
                    if (lineIndex == lines.length) {
                        CLIDataCollector.logger.error("KEY Not Available  : " + key);
                        props.setProperty(key, "N/A");
                    }
                }
            }
        }
        return props;
    }

    /*
    * Purpose : Searches specified infoString(in return , rowStrings will be retrieved which
    *           belong to Rows of a table in output of Smcli command, where key Columns are
    *           specified in keyCols. In order to consider String as a ROW,
    *           All keyCols should be found in a Line before the Row . Lines which contain
    *           only '-', '|' and spaces, and "More?" prompt lines, are skipped
     */
    public String[] getTableRows(String infoString, String[] keyCols) {
        // Returns null when infoString or keyCols is null or keyCols is empty, and an empty array
        // when no header line is found. The header line itself is never returned. Every later line
        // up to the end of the text is a row, including blank lines, which the delimiter pattern
        // does not match.
        String[] rowStrings = null;
        try {
            CLIDataCollector.logger.trace(" getTableResult : STR " + infoString);
            if ((infoString != null) && (keyCols != null) && keyCols.length > 0) {
                BufferedReader readerObj = new BufferedReader(new StringReader(infoString));

                String lineString = null;
                ArrayList rowList = new ArrayList();
                boolean keyColsLocated = false;
                int keyColIdx = 0;
                while ((lineString = readerObj.readLine()) != null) {
                    CLIDataCollector.logger.trace("Processing line : " + lineString);
                    if (!keyColsLocated) {
                        // keyColIdx reaches keyCols.length only when no key was missing, which is
                        // the header test below. For example, keys TRAY and SLOT accept "TRAY
                        // SLOT  STATUS" but reject "TRAY  STATUS".
                        for (keyColIdx = 0; keyColIdx < keyCols.length; keyColIdx++) {
                            if (!lineString.contains(keyCols[keyColIdx])) {
                                CLIDataCollector.logger.error(lineString + ": cannot be taken as Column Line : Key Not Present  " + keyCols[keyColIdx]);
                                break;
                            }
                        }
                        if (keyColIdx == keyCols.length) {
                            CLIDataCollector.logger.trace("Column Line : " + lineString);
                            keyColsLocated = true;
                        }
                    } else            // Parse each Row String in Table
                    {
                        // Delimiter lines and "More?" prompt lines are filtered
                        if (lineString.matches("[-| ]+")) {
                            CLIDataCollector.logger.trace("Delimiter Line : " + lineString);
                        } else if (lineString.contains("More?")) {
                            CLIDataCollector.logger.trace("More prompt Line : " + lineString);
                        } else {
                            rowList.add(lineString);
                        }
                    }
                }
                rowStrings = new String[rowList.size()];
                for (int i = 0; i < rowList.size(); i++) {
                    rowStrings[i] = (String) rowList.get(i);
                }
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return rowStrings;
    }

    /**
     * Variant in which each inner array holds alternative column names, and a header line needs at
     * least one name from every group. For example, {{"TRAY","ENCLOSURE"},{"SLOT"}} accepts
     * "ENCLOSURE  SLOT  STATUS". An empty group can never be satisfied, so no header is found and
     * an empty array comes back. Row rules match the flat variant.
     */
    public String[] getTableRows(String infoString, String[][] keyCols) {
        String[] rowStrings = null;
        try {
            CLIDataCollector.logger.trace(" getTableResult : STR " + infoString);
            if ((infoString != null) && (keyCols != null) && keyCols.length > 0) {
                BufferedReader readerObj = new BufferedReader(new StringReader(infoString));

                String lineString = null;
                ArrayList rowList = new ArrayList();
                boolean keyColsLocated = false;
                int keyColIdx = 0;
                while ((lineString = readerObj.readLine()) != null) {
                    CLIDataCollector.logger.trace("Processing line : " + lineString);
                    if (!keyColsLocated) {
                        for (keyColIdx = 0; keyColIdx < keyCols.length; keyColIdx++) {
                            String[] arr = keyCols[keyColIdx];
                            boolean avail = false;
                            for (String keyColName : arr) {
                                if (lineString.contains(keyColName)) {
                                    avail = true;
                                    break;
                                }
                            }
                            if (!avail) {
                                break;
                            }
                        }
                        if (keyColIdx == keyCols.length) {
                            CLIDataCollector.logger.trace("Column Line : " + lineString);
                            keyColsLocated = true;
                        }
                    } else            // Parse each Row String in Table
                    {
                        // Delimiter lines and "More?" prompt lines are filtered
                        if (lineString.matches("[-| ]+")) {
                            CLIDataCollector.logger.trace("Delimiter Line : " + lineString);
                        } else if (lineString.contains("More?")) {
                            CLIDataCollector.logger.trace("More prompt Line : " + lineString);
                        } else {
                            rowList.add(lineString);
                        }
                    }
                }
                rowStrings = new String[rowList.size()];
                for (int i = 0; i < rowList.size(); i++) {
                    rowStrings[i] = (String) rowList.get(i);
                }
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return rowStrings;
    }

    /**
     * Splits infoString into blocks, each starting at a line that contains prefix anywhere,
     * ignoring case, and contains none of ignorePrefixes. Lines before the first block are
     * dropped, and a prefix line that also holds an ignore string stays inside the current block.
     * For prefix Host and ignore {Host type}, the lines "Host: a", "  Host type: x", "Host: b"
     * give two blocks, the first holding two lines. Returns null when no block starts.
     */
    public String[] getStringsWithPrefix(String infoString, String prefix, String[] ignorePrefixes) {
        String[] rowStrings = null;
        ArrayList rowStringList = new ArrayList();
        try {
            CLIDataCollector.logger.trace(" getStringsWithPrefixOnly : STR " + infoString + " prefix : " + prefix);
            if ((infoString != null) && (prefix != null)) {
                BufferedReader readerObj = new BufferedReader(new StringReader(infoString));

                String lineString = null;
                StringBuffer hostInformation = null;
                while ((lineString = readerObj.readLine()) != null) {
                    CLIDataCollector.logger.trace("Processing line : " + lineString);
                    if (lineString.toLowerCase().contains(prefix.toLowerCase())) {
                        boolean ignorePrefixPresent = false;
                        // ignorePrefixes must not be null; the resulting exception is caught
                        // below, and the method then returns null.
                        for (String ignorePrefixe : ignorePrefixes) {
                            if (lineString.toLowerCase().contains(ignorePrefixe.toLowerCase())) {
                                ignorePrefixPresent = true;
                                break;
                            }
                        }
                        if (!ignorePrefixPresent) {
                            // Starting a block flushes the previous one, so blocks come out in
                            // text order; the last block is flushed after the loop.
                            if (hostInformation != null) {
                                rowStringList.add(hostInformation.toString());
                            }
                            hostInformation = new StringBuffer();
                        }
                    }
                    if (hostInformation != null) {
                        hostInformation.append(lineString).append("\r\n");
                    }
                }
                if (hostInformation != null) {
                    rowStringList.add(hostInformation.toString());
                }
            }
            if (rowStringList.size() > 0) {
                rowStrings = new String[rowStringList.size()];
                for (int i = 0; i < rowStringList.size(); i++) {
                    rowStrings[i] = (String) rowStringList.get(i);
                }
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return rowStrings;
    }

    /*
    * Purpose : Splits infoString into SMCliInfo.TrayEnclosureInfo entries, one for each line
    *           naming a tray/enclosure (trayEncPostfix). Lines containing a component start a new
    *           ComponentHealthInfo, lines containing a sub component start a new SubComponentHealthInfo.
    *           The text after ':' on "status" lines becomes the status of the current sub component,
    *           or else of the current component.
     */
    public SMCliInfo.TrayEnclosureInfo[] getTrayEnclosureInfos(String infoString, String trayEncPostfix, String[] components, String[] subComponents, String[] smallComponents) {
        // Components and sub-components seen before the first tray line are dropped, since a
        // finished component list is only stored into an open tray. Returns null when no tray line
        // yields a name, or when an exception is caught.
        SMCliInfo.TrayEnclosureInfo[] trayEnclosureInfoArr = null;
        ArrayList trayEnclosureList = new ArrayList();
        boolean subComponentParseStarted = false;
        try {
            CLIDataCollector.logger.trace(" getTrayEnclosureInfosOnly : STR " + infoString + " trayEncPostfix : " + trayEncPostfix);
            BufferedReader readerObj = new BufferedReader(new StringReader(infoString));

            String lineString = null;
            SMCliInfo.TrayEnclosureInfo trayEnclosureInfo = null;
            SMCliInfo.ComponentHealthInfo componentHealthInfo = null;
            SMCliInfo.SubComponentHealthInfo subComponentHealthInfo = null;
            ArrayList componentList = null;
            ArrayList subComponentList = null;
            SMCliInfo smCliInfo = new SMCliInfo();
            int[] componentIndexes = null;
            int[] subComponentIndexes = null;
            while ((lineString = readerObj.readLine()) != null) {
                CLIDataCollector.logger.trace("Processing line : " + lineString);
                if (lineString.toLowerCase().contains(
                        trayEncPostfix.toLowerCase())) {
                    // A line that mentions the tray word starts a tray only if
                    // SMCliInfo.getLeadingName gives a non-null name for it.
                    String tmpName = SMCliInfo.getLeadingName(lineString, trayEncPostfix);
                    if (tmpName != null) {
                        // Closes the previous tray. Its component list is copied into its array
                        // before the pending sub-components are attached, which still works
                        // because the array holds the same component objects.
                        if (trayEnclosureInfo != null) {
                            if (componentList != null && componentList.size() > 0) {
                                trayEnclosureInfo.componentHealthInfoArr = new SMCliInfo.ComponentHealthInfo[componentList.size()];
                                for (int c = 0; c < componentList.size(); c++) {
                                    trayEnclosureInfo.componentHealthInfoArr[c] = (SMCliInfo.ComponentHealthInfo)componentList.get(c);
                                }
                            }
                            trayEnclosureList.add(trayEnclosureInfo);
                        }
                        attachSubComponents(componentHealthInfo, subComponentList);
                        // Resetting the lists restarts the per-name counters at 1 for the new
                        // tray, since the counters are rebuilt together with the next list.
                        componentList = null;
                        subComponentList = null;

                        trayEnclosureInfo = smCliInfo.new TrayEnclosureInfo();
                        trayEnclosureInfo.name = tmpName;
                    }
                }
                // Every component name a line contains creates its own component; the loop does
                // not stop at the first match.
                for (int i = 0; i < components.length; i++) {
                    if (lineString.toLowerCase().contains(
                            components[i].toLowerCase())) {
                        // A new component closes the previous one by attaching its sub-components,
                        // then starts an empty sub-component list.
                        attachSubComponents(componentHealthInfo, subComponentList);
                        subComponentList = null;
                        componentHealthInfo = smCliInfo.new ComponentHealthInfo();
                        if (componentList == null) {
                            componentList = new ArrayList();
                            componentIndexes = new int[components.length];
                            for (int cIdx = 0; cIdx < componentIndexes.length; cIdx++) {
                                componentIndexes[cIdx] = 1;
                            }
                        }
                        componentList.add(componentHealthInfo);
                        // Names drop the word status and add a counter per component name within
                        // the tray. For example, "Fan status" seen twice gives Fan_1 and Fan_2.
                        if (components[i].contains("status")) {
                            int count = componentIndexes[i]++;
                            componentHealthInfo.name = components[i].replaceAll("status", "").trim() + "_" + Integer.toString(count);
                        } else if (components[i].contains("Status")) {
                            int count = componentIndexes[i]++;
                            componentHealthInfo.name = components[i].replaceAll("Status", "").trim() + "_" + Integer.toString(count);
                        } else {
                            int count = componentIndexes[i]++;
                            componentHealthInfo.name = components[i] + "_" + Integer.toString(count);
                        }
                        // A new component ends sub-component mode, so status lines go to the
                        // component until a sub-component line appears.
                        subComponentParseStarted = false;
                        // If the component line also names a small component, its text after the
                        // first ':' becomes the status at once.
                        for (String smallComponent : smallComponents) {
                            if (lineString.toLowerCase().contains(smallComponent.toLowerCase())) {
                                int delimIdx = lineString.indexOf(":");
                                if (delimIdx != -1) {
                                    componentHealthInfo.status = lineString.substring(delimIdx + 1, lineString.length()).trim();
                                }
                            }
                        }
                    }
                }
                // Sub-component counters restart with each new component, since the component
                // resets the list and the counters are rebuilt with it.
                for (int i = 0; i < subComponents.length; i++) {
                    if (lineString.toLowerCase().contains(
                            subComponents[i].toLowerCase())) {
                        subComponentHealthInfo = smCliInfo.new SubComponentHealthInfo();
                        if (subComponentList == null) {
                            subComponentList = new ArrayList();
                            subComponentIndexes = new int[subComponents.length];
                            for (int cIdx = 0; cIdx < subComponentIndexes.length; cIdx++) {
                                subComponentIndexes[cIdx] = 1;
                            }
                        }
                        subComponentList.add(subComponentHealthInfo);
                        if (subComponents[i].contains("status")) {
                            int count = subComponentIndexes[i]++;
                            subComponentHealthInfo.name = subComponents[i].replaceAll("status", "").trim() + "_" + Integer.toString(count);
                        } else if (subComponents[i].contains("Status")) {
                            int count = subComponentIndexes[i]++;
                            subComponentHealthInfo.name = subComponents[i].replaceAll("Status", "").trim() + "_" + Integer.toString(count);
                        } else {
                            int count = subComponentIndexes[i]++;
                            subComponentHealthInfo.name = subComponents[i] + "_" + Integer.toString(count);
                        }
                        subComponentParseStarted = true;
                    }
                }
                // Later status lines overwrite earlier ones for the same item, and status lines
                // before the first component in the text are ignored.
                if (lineString.toLowerCase().contains("status")) {
                    int delimIdx = lineString.indexOf(":");
                    if (delimIdx != -1) {
                        if (subComponentParseStarted && subComponentHealthInfo != null) {
                            subComponentHealthInfo.status = lineString.substring(delimIdx + 1, lineString.length()).trim();
                        } else if (componentHealthInfo != null) {
                            componentHealthInfo.status = lineString.substring(delimIdx + 1, lineString.length()).trim();
                        }
                    }
                }
            }
            // Flushes the last component's sub-components and the last open tray, mirroring the
            // close step done when a new tray begins.
            attachSubComponents(componentHealthInfo, subComponentList);
            if (trayEnclosureList != null && trayEnclosureInfo != null) {
                if (componentList != null && componentList.size() > 0) {
                    trayEnclosureInfo.componentHealthInfoArr = new SMCliInfo.ComponentHealthInfo[componentList.size()];
                    for (int c = 0; c < componentList.size(); c++) {
                        trayEnclosureInfo.componentHealthInfoArr[c] = (SMCliInfo.ComponentHealthInfo) componentList.get(c);
                    }
                }
                trayEnclosureList.add(trayEnclosureInfo);
            }
            if (trayEnclosureList.size() > 0) {
                trayEnclosureInfoArr = new SMCliInfo.TrayEnclosureInfo[trayEnclosureList.size()];
                for (int i = 0; i < trayEnclosureList.size(); i++) {
                    trayEnclosureInfoArr[i] = (SMCliInfo.TrayEnclosureInfo) trayEnclosureList.get(i);
                }
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return trayEnclosureInfoArr;
    }

    /**
     * Copies the collected sub-components into the component's array. It does nothing for a null
     * component or a null or empty list, so a component with no sub-component lines keeps its
     * array untouched.
     */
    private void attachSubComponents(SMCliInfo.ComponentHealthInfo info, ArrayList list) {
        if (info != null && list != null && list.size() > 0) {
            info.subComponentHealthInfoArr = new SMCliInfo.SubComponentHealthInfo[list.size()];
            for (int c = 0; c < list.size(); c++) {
                info.subComponentHealthInfoArr[c] = (SMCliInfo.SubComponentHealthInfo) list.get(c);
            }
        }
    }

    /*
    * Purpose : Searches specified infoString(in return , rowStrings will be retrieved which
    *           belong to Rows of a table in output of Smcli command, where key Columns are
    *           specified in keyCols. In order to consider String as a ROW,
    *           All keyCols should be found in a Line before the Row . Lines which contain
    *           only '-', '|' and spaces, and "More?" prompt lines, are skipped
     */
    public String[] parseInfoString(String infoString, String[] keyCols) {
        // Same header and row rules as the first getTableRows, but keyCols is not checked. An
        // empty array makes the very first line the header, and a null one raises an exception on
        // the first line, which is logged and leaves the result null. A null infoString returns
        // null, while an empty one returns an empty array.
        String[] rowStrings = null;
        try {
            CLIDataCollector.logger.trace(" getTableResult : STR " + infoString);
            if ((infoString != null)) {
                BufferedReader readerObj = new BufferedReader(new StringReader(infoString));

                String lineString = null;
                ArrayList rowList = new ArrayList();
                boolean keyColsLocated = false;
                int keyColIdx = 0;
                while ((lineString = readerObj.readLine()) != null) {
                    CLIDataCollector.logger.trace("Processing line : " + lineString);
                    if (!keyColsLocated) {
                        for (keyColIdx = 0; keyColIdx < keyCols.length; keyColIdx++) {
                            if (!lineString.contains(keyCols[keyColIdx])) {
                                CLIDataCollector.logger.error(lineString + ": cannot be taken as Column Line : Key Not Present  " + keyCols[keyColIdx]);
                                break;
                            }
                        }
                        if (keyColIdx == keyCols.length) {
                            CLIDataCollector.logger.trace("Column Line : " + lineString);
                            keyColsLocated = true;
                        }
                    } else            // Parse each Row String in Table
                    {
                        // Delimiter lines and "More?" prompt lines are filtered
                        if (lineString.matches("[-| ]+")) {
                            CLIDataCollector.logger.trace("Delimiter Line : " + lineString);
                        } else if (lineString.contains("More?")) {
                            CLIDataCollector.logger.trace("More prompt Line : " + lineString);
                        } else {
                            rowList.add(lineString);
                        }
                    }
                }
                rowStrings = new String[rowList.size()];
                for (int i = 0; i < rowList.size(); i++) {
                    rowStrings[i] = (String) rowList.get(i);
                }
            }
        } catch (Exception e) {
            CLIDataCollector.logger.error(e.getMessage());
        }
        return rowStrings;
    }
}
