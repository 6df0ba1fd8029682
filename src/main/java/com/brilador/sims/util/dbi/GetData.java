/*
 * Describes a table by ID and name, its change-log and partial flags, and its columns, each marked
 * for change-log consideration.
 */
package com.brilador.sims.util.dbi;

import java.util.ArrayList;

public class GetData {
    
    public int nTableID;
    public String strTableName;
    
    public boolean bIsChangeLogAvail;
    public boolean bIsPartialEnabled;
    
    public ArrayList<ColumnValues> objCols = new ArrayList<ColumnValues>();
    
    public static class ColumnValues {
        public String strTableColumn;
        public boolean bIsConsiderforChangeLog;
        
    }
}
