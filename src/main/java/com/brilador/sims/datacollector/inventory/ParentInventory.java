/*
 * Defines the calls a storage inventory class answers: one call to model the node, one to read the
 * error text, and one Add method per kind of storage data. Every method returns an int status. In
 * IBMDSInventory, InventoryNode returns 1, -2 or -3, and the Add methods return 1 or -1.
 */
package com.brilador.sims.datacollector.inventory;

import com.brilador.sims.util.dbi.GetData;

public interface ParentInventory {
    /**
     * Must be called, and succeed, before the Add methods in IBMDSInventory, which read the state
     * it builds.
     */
    public int InventoryNode();
    public String getErrorMsg();
    
     /**
      * In IBMDSInventory, the boolean asks for a change log, which is written only when the
      * GetData schema also has one available.
      */
     public int AddStorageInfo(int nNodeID, GetData oGetData, boolean bFlag);
      public int AddStorageProductInfo(int nNodeID, GetData oGetData, boolean bFlag);
      public int AddStorageGroupInfo(int nNodeID, GetData oGetData, boolean bFlag);
      public int AddStorageGroupProcessorInfo(int nNodeID, GetData oGetData, boolean bFlag);
      public int AddStorageDiskGroup(int nNodeID, GetData oGetData, boolean bFlag);
      public int AddStorageDiskDriveInfo(int nNodeID, GetData oGetData, boolean bFlag);
       public int AddStorageLunInfo(int nNodeID, GetData oGetData, boolean bFlag);
       public int AddStoragePool(int nNodeID, GetData oGetData, boolean bFlag);
       public int AddStorageEnclosure(int nNodeID, GetData oGetData, boolean bFlag);
       public int AddStorageDiskEnclosure(int nNodeID, GetData oGetData, boolean bFlag);
       public int AddStorageHostPortMapInfo(int nNodeID, GetData oGetData, boolean bFlag) ;

        public int AddStorageControllerInfo(int nNodeID, GetData oGetData, boolean bFlag) ;

        public int AddStoragePortInfo(int nNodeID, GetData oGetData, boolean bFlag) ;

        public int AddStorageVolumeInfo(int nNodeID, GetData oGetData, boolean bFlag);

}
