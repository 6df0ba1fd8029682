/*
 * Runs one inventory collection for a single node as a Runnable and writes the outcome to the
 * database. run stamps the attempt time, calls inventory, and turns the returned status into a
 * status update. inventory gets a collector from CLIInvFactory and lets it gather data. It then
 * loads the column schema with GetInventorySchema and passes each table's schema to the matching
 * collector method. Status codes pass through every step: 1 success, -1 partial, -2 failure, -3
 * key check failed. invObj is set inside inventory and read back by run for error text, so
 * inventory must finish before run reads it.
 */
package com.brilador.sims.datacollector.inventory;

import com.brilador.sims.datacollector.job.CLIJob;
import com.brilador.sims.main.CLIDataCollector;
import com.brilador.sims.util.dbi.DBConnection;
import com.brilador.sims.util.dbi.GetData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CLIInventory implements  Runnable{
    
    /**
     * Table IDs compared with the TableID column that GetInventorySchema reads. In
     * InsertInventoryAndCalcChangeLog each one selects one collector method, and a schema entry
     * whose ID is not listed here is skipped.
     */
    public static final int STORAGEDETAILS                                           = 167 ;

    public static final int STORAGEPRODUCT                                           = 40 ;
    public static final int STORAGEGROUP                                             = 169 ;
    public static final int STORAGEDISKGROUP                                         = 170 ;
    public static final int STORAGEDISKDRIVE                                         = 121 ;
    public static final int STORAGELUNSINFO                                          = 171 ;
    public static final int STORAGEPOOL                                              = 110 ;
    public static final int STORAGEGROUPPROCESSORS                                   = 174 ;
    public static final int STORAGEPROCESSORENCLOSURE                                = 176 ;
    public static final int STORAGEDISKARRAYENCLOSURE                                = 177 ;
    public static final int STORAGEHOSTPORTMAP                                       = 178 ;

    public static final int STORAGECONTROLLER                                        = 122;
    public static final int STORAGEPORT                                              = 180;
    public static final int STORAGEVOLUME                                            = 102;
                                                                                                                                        
    
    /**
     * Collector built by inventory(). It stays null before that call and when the factory returns
     * null, so run() checks it before reading an error message.
     */
    private ParentInventory         invObj  = null;
    /**
     * Supplies the system ID, IP address and change-log flag used throughout collection and status
     * updates.
     */
    private NodeInfo                nodeInfo = null;

    /**
     * Only stores the node; no database or collection work happens until run().
     */
    public CLIInventory(NodeInfo nodeInfo) {
        try{
            this.nodeInfo = nodeInfo;
        }catch(Exception ex){
            CLIDataCollector.logger.error("CLIInventory:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
    }
           
    /**
     * Records the attempt time before collecting, so the attempt is logged even if collection
     * later throws. Exceptions are logged and swallowed here, so the thread ends normally whatever
     * happens.
     */
    public void run() {
        Statement Stmt=null;       
        try{
            // Day/month/two-digit-year with a 12-hour clock and AM/PM marker, the same pattern
            // updateDCStatus writes.
            SimpleDateFormat    dateFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss aa");
            String              strInvTime = dateFormat.format(new Date()); 
            String              strSQL=null;    
            
            strSQL = "UPDATE inventorymaster Set DataCollectionAttemptTime = '" + strInvTime + "' " + 
                     "Where SiteID = " + DBConnection.nSiteID + " and SystemID = " + nodeInfo.getnSystemID() ;
            CLIDataCollector.executeSQL(strSQL);

            // For installation type 2 an extra master operation runs on a new statement. If Conn
            // is null, a null statement is passed; the finally block closes the statement when one
            // was created.
            if(DBConnection.INSTALLATION_TYPE == 2) {  
                if(CLIDataCollector.Conn != null)
                    Stmt =  CLIDataCollector.Conn.createStatement();
                
                CLIDataCollector.UpdateInventoryMasterOperation(2, nodeInfo.getnSystemID(), Stmt);  
            }                                             

            //Inventory  has been kicking off here for respective poller.
            
            int nInventoryStatus = inventory();

            // Statuses other than 1, -1 and -2 get no update here. The -3 status is already
            // written inside inventory(), and any other value InventoryNode might return is left
            // unrecorded.
            if(nInventoryStatus == 1) {                
                UpdateDCStatusBasedOnInventoryType(nodeInfo.getnSystemID(), 1, 1, true, "");    
            } else if(nInventoryStatus == -1){
                UpdateDCStatusBasedOnInventoryType(nodeInfo.getnSystemID(), 1, -1, true, ""); 
            } else if(nInventoryStatus == -2){
                // When the factory returned null, invObj is null and the fixed unsupported-device
                // text is stored. Otherwise the collector's own error message goes to
                // InventoryMaster.
                UpdateDCStatusBasedOnInventoryType(nodeInfo.getnSystemID(), 1, -2, true, invObj != null ? invObj.getErrorMsg() : "Device type not supported.");
            } 
            
        }catch(Exception ex){
            CLIDataCollector.logger.error("CLIInventory:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }finally{
            try{
                if(Stmt != null) Stmt.close();
            }catch(Exception exStmt){
                CLIDataCollector.logger.error("CLIInventory :: Exception caught on closing Statement " + exStmt);
                CLIDataCollector.PrintStacktrace(exStmt);
            }
        }

    }

    
    /**
     * Starts at -2, so an unsupported device or an exception before collection reports failure. A
     * success or partial result is downgraded to -2 when the schema cannot be loaded or storing it
     * fails.
     */
    public int inventory() { 
        int nInventoryStatus = -2;                
        try {    
            invObj = CLIInvFactory.CLIInvBuilder(nodeInfo);          
            if(invObj != null){
                nInventoryStatus = invObj.InventoryNode();
                // Only full and partial results carry data worth storing; other statuses skip the
                // schema load entirely.
                if(nInventoryStatus == 1 || nInventoryStatus == -1) {
                    ArrayList<GetData> alSchema= GetInventorySchema();
                    
                    // The null check comes first, so the insert never runs with a null schema. An
                    // insert result of -1 turns the whole run into a failure.
                    if(alSchema == null || InsertInventoryAndCalcChangeLog(nodeInfo.getnSystemID(), alSchema, nodeInfo.isbChangeLogReq()) == -1)
                        nInventoryStatus = -2;
                } else if(nInventoryStatus == -3) {
                    // Status -3 is recorded here with the collector's message because run() has no
                    // branch for it.
                    UpdateDCStatusBasedOnInventoryType(nodeInfo.getnSystemID(), 1, -3, true, invObj.getErrorMsg());    
                }
                
                if(nInventoryStatus == 1){
                    CLIDataCollector.logger.info("inventory:: Node " + nodeInfo.getStrIPAddress() + ", got inventory data collection successfully.");                                   
                }else if(nInventoryStatus == -1){
                    CLIDataCollector.logger.info("inventory:: Node " + nodeInfo.getStrIPAddress() + ", got partial inventory data collection successfully.");
                }else if(nInventoryStatus == -3){
                    CLIDataCollector.logger.info("inventory:: Node " + nodeInfo.getStrIPAddress() + ", inventory Key Check failed. Error description: " + invObj.getErrorMsg() );
                }else{
                    CLIDataCollector.logger.info("inventory:: Node " + nodeInfo.getStrIPAddress() + ", inventory data colection failed. Error description: " + invObj.getErrorMsg() );
                }    
                // The scheduler entry is removed whatever the status, once a collector exists and
                // nothing above has thrown. For an unsupported device it is left in place.
                CLIJob.DeleteProbeSchedulerDetail(nodeInfo.getnSystemID(), 1, "1");
            }
            else{
                CLIDataCollector.logger.error("inventory:: Node " + nodeInfo.getStrIPAddress() + ", inventory data collection failed. Device type not supported!!" );
            }    
        }catch(Exception ex){
            CLIDataCollector.logger.error("inventory:: Exception caught. Description: " + ex);
            CLIDataCollector.PrintStacktrace(ex);
        }
        // May also return a value from InventoryNode outside 1, -1, -2 and -3 unchanged, and run()
        // records nothing for such values.
        return nInventoryStatus;
    }          
          
    /**
     * Sends each schema entry to the collector method for its table ID; IDs without a case pass
     * through the switch with no effect. The first exception stops the loop, so later tables are
     * not stored, and the method returns -1. Otherwise it returns 1. invObj must already be set,
     * which holds because only inventory() calls this after building it.
     */
    private int InsertInventoryAndCalcChangeLog(int nSystemID, ArrayList<GetData> alSchema, boolean bChangeLogReq) {
        try{
            
            for(GetData enSchema : alSchema){
                
                int nTableID = enSchema.nTableID;

                switch (nTableID) {
                    case STORAGEDETAILS:
                         invObj.AddStorageInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEPRODUCT:
                         invObj.AddStorageProductInfo(nSystemID, enSchema, bChangeLogReq);
                        break;                        
                    case STORAGEGROUP:
                         invObj.AddStorageGroupInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEDISKGROUP:
                         invObj.AddStorageDiskGroup(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEVOLUME:
                        invObj.AddStorageVolumeInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEDISKDRIVE:
                         invObj.AddStorageDiskDriveInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGELUNSINFO:
                         invObj.AddStorageLunInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEPOOL: 
                         invObj.AddStoragePool(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEGROUPPROCESSORS: 
                         invObj.AddStorageGroupProcessorInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEPROCESSORENCLOSURE: 
                         invObj.AddStorageEnclosure(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEDISKARRAYENCLOSURE: 
                         invObj.AddStorageDiskEnclosure(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEHOSTPORTMAP:
                         invObj.AddStorageHostPortMapInfo(nSystemID, enSchema, bChangeLogReq);
                        break;

                        
                    case STORAGECONTROLLER:
                        invObj.AddStorageControllerInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                    case STORAGEPORT:
                        invObj.AddStoragePortInfo(nSystemID, enSchema, bChangeLogReq);
                        break;
                }

            }      
            
        
           return 1;
            
        }catch(Exception ex){
            CLIDataCollector.PrintStacktrace(ex);
             return -1;
        }
    }
    

     /**
      * Reads the attribute schema rows enabled for collection and groups consecutive rows with the
      * same TableID into one GetData, one ColumnValues per row. For example, rows with TableIDs
      * 167, 167, 171 give two entries: the first with two columns and the second with one. Returns
      * an empty list when no row matches and null on any exception.
      */
     public static ArrayList<GetData> GetInventorySchema(){
        
        String                          strSQL = null;
        Statement                       Stmt = null;
        ResultSet                       rs = null;
        GetData                         objgetData=null;
        GetData.ColumnValues            objCValues=null;
        ArrayList<GetData>              alSchema=null;
        boolean                         bIsEnabledforPartial = false;

        try{
            alSchema = new ArrayList<GetData>();
            
            // TableColumns comes from a subquery that looks up the attribute name by the row's
            // attribute ID. The ORDER BY brings the rows of one table together, which the grouping
            // loop depends on.
            strSQL =   "SELECT ias.IsEnableForChangelog,ias.IsEnableForPartialData,ias.IsUniqueIDForInstance,ias.SchemaID, ias.TableName, ias.ClassName, ias.NameSpace, ias.QueryColumn, " +
                       "ias.QueryColumnsType, ias.TableColumnsType, (SELECT AttributeName FROM inventorytablesdetails where attributeid = ias.attributeid ) as TableColumns, " + 
                       "ias.InventoryTableID as TableID, ias.InventoryType as InventoryType FROM inventoryconfigdetails ic, inventoryattributeschema ias " +
                       "where ic.IsRequiredForCollection =1 and ias.IsAttributeConsiderForDC = 1 and ic.configid =54 and ias.InventoryType in (1) and ias.datacollectiontype in (10) " + 
                       "and ic.schemaid = ias.schemaid order by ias.inventorytype, ias.tablename";
            
            Stmt = CLIDataCollector.Conn.createStatement();
            rs = Stmt.executeQuery(strSQL);
            alSchema = new ArrayList<GetData>();
            while (rs.next()){
                    
                // rows are ordered by table, so a new table ID starts a new schema entry
                if(objgetData == null || (objgetData !=null && objgetData.nTableID !=rs.getInt("TableID"))){
                    // An entry is added to the list only when the next table begins. The last one
                    // is added after the loop.
                    if(objgetData!=null)
                        alSchema.add(objgetData);    
                    objgetData = new GetData();                    
                    objgetData.nTableID       = rs.getInt("TableID");
                    objgetData.strTableName   = rs.getString("TableName");
                }
                
                // Each row adds one column to the current table entry, carrying its change-log
                // flag and column name.
                objCValues = new GetData.ColumnValues();
                
                objCValues.bIsConsiderforChangeLog = rs.getBoolean("IsEnableForChangelog");
                objCValues.strTableColumn         = rs.getString("TableColumns");
                bIsEnabledforPartial = rs.getBoolean("IsEnableForPartialData");
                objgetData.objCols.add(objCValues);

                // The table-level flags become true once any column has the flag and never revert
                // to false.
                if(objCValues.bIsConsiderforChangeLog && !objgetData.bIsChangeLogAvail)
                    objgetData.bIsChangeLogAvail =true;          
                
                if(bIsEnabledforPartial && !objgetData.bIsPartialEnabled)
                    objgetData.bIsPartialEnabled =true;                  
            }
            // Adds the final group. With no rows objgetData stays null and the list is returned
            // empty.
            if(objgetData != null)
                alSchema.add(objgetData);
        }catch(Exception ex){
            CLIDataCollector.PrintStacktrace(ex);
            // Null tells inventory() that the schema is unavailable, and inventory() reports that
            // as -2.
            alSchema = null;
        }finally{
            // The result set closes before its statement, and each close has its own catch so a
            // failure in one does not skip the other.
            try
            {
                try
                {
                    if(rs!=null) rs.close();
                }
                catch(Exception exRs)
                {
                    CLIDataCollector.logger.error("inventory:: Exception caught on closing RecordSet " + exRs);
                    CLIDataCollector.PrintStacktrace(exRs);
                }
            }
            finally
            {
                try
                {
                    if(Stmt != null) Stmt.close();
                }
                catch(Exception exStmt)
                {
                    CLIDataCollector.logger.error("inventory:: Exception caught on closing Statement " + exStmt);
                    CLIDataCollector.PrintStacktrace(exStmt);
                }
            }
        }        
        
        return alSchema;
     }
      
    /**
     * Maps a status to a fixed description and forwards it to updateDCStatus. Statuses 1 and -1
     * pass an empty error message, which selects the InventoryMaster branch that writes '--' when
     * the update flag is set. Status -3 and every other value, mapped to -2, pass the caller's
     * message. Returns 1 even when updateDCStatus reports -1; only an exception thrown here gives
     * -1.
     */
    public static int UpdateDCStatusBasedOnInventoryType(int nSystemID, int nInventoryType, int nDataCollectionStatus, boolean bisInvMasterUpdate, String strInvErrorMsg)
    {
        try
        {
            CLIDataCollector.logger.info("UpdateDCStatusBasedOnInventoryType :: 1 Is InventoryUPdate :: " + bisInvMasterUpdate);            
            if(nDataCollectionStatus ==1)  
            {
                updateDCStatus(nSystemID,1,"Data collection is success.",nInventoryType, bisInvMasterUpdate, "");
               
            }
            else if(nDataCollectionStatus ==-1)
            {
                updateDCStatus(nSystemID,-1,"Data collection is partial.",nInventoryType, bisInvMasterUpdate, "");
            }
            else if(nDataCollectionStatus ==-3)                
            {
                updateDCStatus(nSystemID,-3,"Inventory Key Check Failed.",nInventoryType, bisInvMasterUpdate, strInvErrorMsg);
            }
            else
            {
                updateDCStatus(nSystemID,-2,"Data collection Failed.",nInventoryType, bisInvMasterUpdate, strInvErrorMsg);
             }   
        } 
        catch(Exception ex)
        {
          CLIDataCollector.logger.info("Exception in UpdateDCStatusBasedOnInventoryType"); 
          return -1;
        }
        return 1;
    }

    /**
     * Builds up to two UPDATE statements: one for the scheduler row when nInventoryType is
     * positive, and one for InventoryMaster in every case. It runs them in that order and returns
     * 1, or -1 on any failure.
     */
    public static int updateDCStatus(int nSystemID, int nCollStatus, String strError, int nInventoryType, boolean bisInvMasterUpdate, String strInvErrorMsg)
    {
        String strSQL=null, strInvSQL = null, strDCTime = null;
        Date date = null; 
        Statement Stmt = null;
                
        try
        {
            DateFormat  dateFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss aa");
            date     = new Date();
            strDCTime = dateFormat.format(date);   
            
            // A non-positive inventory type leaves strSQL null, so only InventoryMaster is
            // updated.
            if(nInventoryType > 0)
            {
                // Only success also moves DataCollectionTime forward; other statuses update just
                // the attempt time and description.
                if (nCollStatus ==1)
                {
                        strSQL = "Update inventoryschedulerdatatable " + "SET DataCollectionTime = '" + strDCTime + "'"
                        + " ,DataCollectionAttemptTime = " + "'" + strDCTime + "'"
                        + " ,ErrorDescription= '" + strError + "'"
                        + ", DataCollectionStatus =   " + nCollStatus
                        + " where SystemID =   " + nSystemID
                        + " and siteid =   " + DBConnection.nSiteID
                        + " and InventoryType =   " + nInventoryType;
                }
                else
                {
                    strSQL = "Update inventoryschedulerdatatable " + "SET DataCollectionAttemptTime = " + "'" + strDCTime + "'"
                            + " ,ErrorDescription= '" + strError + "'"
                            + ", DataCollectionStatus =   " + nCollStatus 
                            + " where SystemID =   " + nSystemID
                            + " and siteid =   " + DBConnection.nSiteID
                            + " and InventoryType =   " + nInventoryType;
                }                   
            }    
            // With the update flag set and an empty or blank message, DataCollectionStatus is
            // written as 1 whatever nCollStatus is. InventoryDataCollectionStatus still gets
            // nCollStatus, and the description becomes '--'.
            if(bisInvMasterUpdate && strInvErrorMsg != null && strInvErrorMsg.trim().length()==0)
            {
                strInvSQL = "Update InventoryMaster " + "SET DataCollectionStatus = 1 , DataCollectionTime = " + "'" + strDCTime + "'" 
                                            + " "
                                            + " , ErrorDescription='--'"
                                            + " ,InventoryDataCollectionStatus =   " + nCollStatus
                                            + " where SystemID =   " + nSystemID
                                            + " and siteid = " + DBConnection.nSiteID;
                
            }
            else if(strInvErrorMsg != null && strInvErrorMsg.length() > 0) { // Inventory Error Message in update query if its not nul
                    // A non-empty message is stored with single quotes doubled, so it's becomes
                    // it''s inside the SQL literal.
                    CLIDataCollector.logger.info("Inventory Error Message :: " + strInvErrorMsg.trim());
                    strInvSQL = "Update InventoryMaster " + "SET DataCollectionTime = " + "'" + strDCTime + "'" 
                                                + " "
                                                + " , DataCollectionStatus =   " + nCollStatus
                                                + ", ErrorDescription= '" + strInvErrorMsg.replace("'", "''") + "'"
                                                + ",InventoryDataCollectionStatus =   " + nCollStatus
                                                + " where SystemID =   " + nSystemID
                                                + " and siteid = " + DBConnection.nSiteID;
            }
            else                                      
            {
                // Reached when the message is null, or when it is empty and the update flag is
                // false; a fixed failure text is stored.
                strInvSQL = "Update InventoryMaster " + "SET DataCollectionTime = " + "'" + strDCTime + "'" 
                                            + " "
                                            + " ,DataCollectionStatus =   " + nCollStatus
                                            + ", ErrorDescription= 'Data Collection Failed.'"
                                            + ", InventoryDataCollectionStatus =   " + nCollStatus
                                            + " where SystemID =   " + nSystemID
                                            + " and siteid = " + DBConnection.nSiteID;
            }

            try
            {
                // The scheduler row is updated before InventoryMaster, so if the first update
                // throws, the second never runs.
                if(strSQL != null && strSQL.length() > 0)
                {               
                    CLIDataCollector.executeSQL(strSQL);
                }

                if(strInvSQL != null && strInvSQL.length() > 0)
                {
                    CLIDataCollector.executeSQL(strInvSQL);
                    
                    // The extra installation-type-2 operation runs only after the InventoryMaster
                    // update. Stmt stays null when there is no connection.
                    if(DBConnection.INSTALLATION_TYPE==2)
                    { 
                        if(CLIDataCollector.Conn != null)
                            Stmt =  CLIDataCollector.Conn.createStatement();

                        CLIDataCollector.UpdateInventoryMasterOperation(2, nSystemID, Stmt);           
                    } 
                }

            }
            catch(Exception ex)
            {
                CLIDataCollector.logger.error("Excetpion during updateDCStatus ");
                CLIDataCollector.PrintStacktrace(ex);
                // Failures are logged and reported as -1 instead of being thrown to the caller.
                return -1;
            }
            finally
            {
                try
                {
                    if(Stmt != null) Stmt.close();
                }
                catch(Exception exStmt)
                {
                    CLIDataCollector.logger.error("updateDCStatus:: Exception caught on closing Statement " + exStmt);
                    CLIDataCollector.PrintStacktrace(exStmt);
                }
            }    
        }
        catch(Exception ex)
        {
            CLIDataCollector.logger.error("Excetpion during updateDCStatus ");
            return -1;
        }
        
        return 1;
    }
      
}
