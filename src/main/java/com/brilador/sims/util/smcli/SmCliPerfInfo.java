/*
 * Turns SMcli performance output, made of comma-separated lines that may be quoted, into an array
 * of entity names. It also fills the given Properties with one long[] per statistic name in
 * STAT_PD_NAMES, where index j of every array belongs to entity j. raidName should be set before
 * parse so that subsystem totals rows are named after the array.
 */
package com.brilador.sims.util.smcli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;

public class SmCliPerfInfo {
    /**
     * Used only for rows matching STORAGE SUBSYSTEM TOTALS. When it is null, such a row keeps the
     * text that follows the prefix, which is usually empty.
     */
    public String raidName = null;
    /**
     * The order matches the first seven numbers parsed from each row: the number at position i is
     * stored under STAT_PD_NAMES[i].
     */
    public static final String[] STAT_PD_NAMES = {"Total IO Count", "Read Percentage", "Cache Hit Percentage", "Current Data Transfer Rate",
            "Maximum Data Transfer Rate", "Current IO Count", "Maximum IO Count" };

    /**
     * Returns null if an exception occurs, and an empty array if no line gives a valid row. Lines
     * that match no prefix are skipped.
     */
    public String[] parse(String infoString, Properties statsEntityProps) {
        String[] entityKeys = null;

        String[] validRowPrefixes = {"CONTROLLER IN SLOT", "Logical Drive", "Volume", "STORAGE SUBSYSTEM TOTALS",
                "STORAGE ARRAY TOTALS", "STORAGESUBSYSTEM TOTALS", "STORAGEARRAY TOTALS"};

        String valueDelim = ",";
        int expectedValuesLen = 7;
        try {
            CLIDataCollector.logger.trace(" getTableResult : STR " + infoString);
            BufferedReader reader = new BufferedReader(new StringReader(infoString));

            ArrayList entityList = new ArrayList();
            ArrayList valueArrList = new ArrayList();

            String lineString;

            while((lineString=reader.readLine())!=null) {
                CLIDataCollector.logger.trace("Processing line : "+lineString);

                // Quotes are removed so that the names come out bare and the numeric fields parse
                // as Double.
                lineString = lineString.replaceAll("\"", "");

                CLIDataCollector.logger.trace("Line after removing \" literals :: "+lineString);

                // Every prefix is tested, so a line that contains two prefixes, such as a Logical
                // Drive row whose name contains Volume, is added once for each prefix.
                for(int i=0; i<validRowPrefixes.length; i++) {
                    if(lineString.contains(validRowPrefixes[i])) {
                        CLIDataCollector.logger.trace("Line  : "+lineString+" : Matches : "+validRowPrefixes[i]);
                        int entEndIdx = lineString.indexOf(valueDelim);
                        if (entEndIdx != -1) {
                            String entName = lineString.substring(0, entEndIdx).trim();
                            // The id is the text between the prefix and the first comma. For
                            // "CONTROLLER IN SLOT A,12,..." the id is A, and the prefix is then
                            // put back to give "CONTROLLER IN SLOT A". The totals prefixes other
                            // than index 3 leave an empty id.
                            String entId = entName.substring(validRowPrefixes[i].length(), entName.length()).trim();
                            if (i == 0) //CONTROLLER IN SLOT
                                entId = "CONTROLLER IN SLOT "+entId;
                            else if(i == 1 || i == 2) //Logical Drive or Volume keep their id
                                ;
                            else if (i == 3) { //STORAGE SUBSYSTEM TOTALS
                                if (raidName != null)
                                    entId = raidName;
                            }

                            String valuesString = lineString.substring(entEndIdx+1);
                            String values[] = valuesString.split(valueDelim);
                            ArrayList dList = new ArrayList();

                            // Fields that fail to parse, including empty ones, are skipped. The
                            // numbers after them move left, so positions count parsed numbers, not
                            // columns.
                            for(int v=0; v<values.length; v++) {
                                try {
                                    Double dbObj = new Double(values[v]);
                                    dList.add(dbObj);
                                } catch (Exception e) {
                                    System.out.println("" + e);
                                }
                            }

                            // Rows with fewer than seven numbers are dropped, and numbers after
                            // the seventh are ignored.
                            if(dList.size() >= expectedValuesLen) {
                                entityList.add(entId);
                                double[] dArr = new double[expectedValuesLen];
                                for (int d = 0; d < expectedValuesLen; d++)
                                    dArr[d] = ((Double) dList.get(d)).doubleValue();
                                valueArrList.add(dArr);
                            }
                        }
                        else
                            CLIDataCollector.logger.trace(" Entity Matches But delim is not Available : "+valueDelim);
                    }
                }
            }

            if(entityList.size() == valueArrList.size()) {
                entityKeys = new String[entityList.size()];
                for(int i=0; i<entityList.size(); i++)
                    entityKeys[i] = (String)entityList.get(i);

                for(int i=0; i<expectedValuesLen; i++) {
                    String statPdName = STAT_PD_NAMES[i];
                    long[] statArr = new long[entityList.size()];
                    for(int j=0; j<valueArrList.size(); j++) {
                        double[] dArr = (double[])valueArrList.get(j);
                        // The cast to long drops the fraction, so 45.7 is stored as 45.
                        statArr[j] = (long)dArr[i];
                    }
                    // Each statistic name gets a new long[], which replaces any value already
                    // stored under that name in the caller's Properties.
                    statsEntityProps.put(statPdName, statArr);
                }
            }
        }catch(Exception ex) {
            CLIDataCollector.PrintStacktrace(ex);
        }
        return entityKeys;
    }
}
