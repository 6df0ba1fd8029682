package com.brilador.sims.agent.jobprocessing;

/**
 * Plain holder for one schema attribute's settings. Setters store values as given, with no checks.
 * Unset int fields read as 0 and unset String fields read as null. Nothing here synchronizes, so
 * an instance shared between threads needs outside ordering. There is no equals or hashCode, so
 * collections compare instances by identity.
 */
class SchemaData {

    /**
     * An ID of 0 cannot be told apart from one that was never set.
     */
    private int nSchemaID;
    private int nAttributeID;
    private int nDataCollectionType;
    private int nInventoryTableID;
    /**
     * String settings may be null when they were never assigned, so readers must check before
     * dereferencing.
     */
    private String strTableName;
    private String strClassName;
    private String strNameSpace;
    private String strQueryColumn;
    private String strQueryColumnsType;
    private String strTableColumnsType;
    private String strDescription;
    private String strDataFormula;
    private String strDefaultunits;
    private String strDerivedUnits;
    /**
     * Every nIs... field is a plain int. Any value, not only 0 or 1, is stored and returned
     * unchanged.
     */
    private int nIsAttributeConsider;
    /**
     * The SNMP settings. None of these fields depends on another inside this class, so each can be
     * set in any order.
     */
    private String strSNMPOids;
    private String strSNMPOidName;
    private String strSNMPFormula;
    private int nSNMPOperationType;
    private String strSNMPIndexOid;
    private String strSNMPFilter;
    private String strSNMPDataInsertionType;
    /**
     * Held as a plain int with no range check. Negative values pass through as given.
     */
    private int nSNMPWeightage;
    private int nIsChnageLogPossible;
    private int nIsEnabledForChangeLog;
    private int nIsUniqueIDForInstance;
    private int nIsAttributeConsiderForDC;
    private int nIsEnableForPartialData;
    private int nInventoryType;
    private int nDisplaycustomfield;
    private int nTrimType;
    private int nIsFilterMapRequired;
    private int nIsObjectPathRequired;
    /**
     * Table IDs follow the same rule as the other IDs: 0 until set.
     */
    private int nFilterRegTableID;
    private int nObjRegTableID;

    /**
     * Returns the stored reference itself, which may be null.
     */
    public String getStrSNMPIndexOid() {
        return strSNMPIndexOid;
    }

    /**
     * Passing null clears the value.
     */
    public void setStrSNMPIndexOid(String strSNMPIndexOid) {
        this.strSNMPIndexOid = strSNMPIndexOid;
    }

    public String getStrSNMPDataInsertionType() {
        return strSNMPDataInsertionType;
    }

    public void setStrSNMPDataInsertionType(String strSNMPDataInsertionType) {
        this.strSNMPDataInsertionType = strSNMPDataInsertionType;
    }

    /**
     * @return the nSchemaID
     */
    public int getnSchemaID() {
        return nSchemaID;
    }

    /**
     * @param nSchemaID the nSchemaID to set
     */
    public void setnSchemaID(int nSchemaID) {
        this.nSchemaID = nSchemaID;
    }

    /**
     * @return the nAttributeID
     */
    public int getnAttributeID() {
        return nAttributeID;
    }

    /**
     * @param nAttributeID the nAttributeID to set
     */
    public void setnAttributeID(int nAttributeID) {
        this.nAttributeID = nAttributeID;
    }

    
    /**
     * @return the nDataCollectionType
     */
    public int getnDataCollectionType() {
        return nDataCollectionType;
    }

    /**
     * @param nDataCollectionType the nDataCollectionType to set
     */
    public void setnDataCollectionType(int nDataCollectionType) {
        this.nDataCollectionType = nDataCollectionType;
    }

    /**
     * @return the nInventoryTableID
     */
    public int getnInventoryTableID() {
        return nInventoryTableID;
    }

    /**
     * @param nInventoryTableID the nInventoryTableID to set
     */
    public void setnInventoryTableID(int nInventoryTableID) {
        this.nInventoryTableID = nInventoryTableID;
    }

    /**
     * @return the strTableName
     */
    public String getStrTableName() {
        return strTableName;
    }

    /**
     * @param strTableName the strTableName to set
     */
    public void setStrTableName(String strTableName) {
        this.strTableName = strTableName;
    }

    /**
     * @return the strClassName
     */
    public String getStrClassName() {
        return strClassName;
    }

    /**
     * @param strClassName the strClassName to set
     */
    public void setStrClassName(String strClassName) {
        this.strClassName = strClassName;
    }

    /**
     * @return the strNameSpace
     */
    public String getStrNameSpace() {
        return strNameSpace;
    }

    /**
     * @param strNameSpace the strNameSpace to set
     */
    public void setStrNameSpace(String strNameSpace) {
        this.strNameSpace = strNameSpace;
    }

    /**
     * @return the strQueryColumn
     */
    public String getStrQueryColumn() {
        return strQueryColumn;
    }

    /**
     * @param strQueryColumn the strQueryColumn to set
     */
    public void setStrQueryColumn(String strQueryColumn) {
        this.strQueryColumn = strQueryColumn;
    }

    /**
     * @return the strQueryColumnsType
     */
    public String getStrQueryColumnsType() {
        return strQueryColumnsType;
    }

    /**
     * @param strQueryColumnsType the strQueryColumnsType to set
     */
    public void setStrQueryColumnsType(String strQueryColumnsType) {
        this.strQueryColumnsType = strQueryColumnsType;
    }

    /**
     * @return the strTableColumnsType
     */
    public String getStrTableColumnsType() {
        return strTableColumnsType;
    }

    /**
     * @param strTableColumnsType the strTableColumnsType to set
     */
    public void setStrTableColumnsType(String strTableColumnsType) {
        this.strTableColumnsType = strTableColumnsType;
    }

    /**
     * @return the strDescription
     */
    public String getStrDescription() {
        return strDescription;
    }

    /**
     * @param strDescription the strDescription to set
     */
    public void setStrDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    /**
     * @return the strDataFormula
     */
    public String getStrDataFormula() {
        return strDataFormula;
    }

    /**
     * @param strDataFormula the strDataFormula to set
     */
    public void setStrDataFormula(String strDataFormula) {
        this.strDataFormula = strDataFormula;
    }

    /**
     * @return the strDefaultunits
     */
    public String getStrDefaultunits() {
        return strDefaultunits;
    }

    /**
     * @param strDefaultunits the strDefaultunits to set
     */
    public void setStrDefaultunits(String strDefaultunits) {
        this.strDefaultunits = strDefaultunits;
    }

    /**
     * @return the strDerivedUnits
     */
    public String getStrDerivedUnits() {
        return strDerivedUnits;
    }

    /**
     * @param strDerivedUnits the strDerivedUnits to set
     */
    public void setStrDerivedUnits(String strDerivedUnits) {
        this.strDerivedUnits = strDerivedUnits;
    }

    /**
     * @return the nIsAttributeConsider
     */
    public int getnIsAttributeConsider() {
        return nIsAttributeConsider;
    }

    /**
     * @param nIsAttributeConsider the nIsAttributeConsider to set
     */
    public void setnIsAttributeConsider(int nIsAttributeConsider) {
        this.nIsAttributeConsider = nIsAttributeConsider;
    }

    /**
     * @return the strSNMPOids
     */
    public String getStrSNMPOids() {
        return strSNMPOids;
    }

    /**
     * @param strSNMPOids the strSNMPOids to set
     */
    public void setStrSNMPOids(String strSNMPOids) {
        this.strSNMPOids = strSNMPOids;
    }

    /**
     * @return the strSNMPOidName
     */
    public String getStrSNMPOidName() {
        return strSNMPOidName;
    }

    /**
     * @param strSNMPOidName the strSNMPOidName to set
     */
    public void setStrSNMPOidName(String strSNMPOidName) {
        this.strSNMPOidName = strSNMPOidName;
    }

    /**
     * @return the strSNMPFormula
     */
    public String getStrSNMPFormula() {
        return strSNMPFormula;
    }

    /**
     * @param strSNMPFormula the strSNMPFormula to set
     */
    public void setStrSNMPFormula(String strSNMPFormula) {
        this.strSNMPFormula = strSNMPFormula;
    }

    /**
     * @return the nSNMPOperationType
     */
    public int getnSNMPOperationType() {
        return nSNMPOperationType;
    }

    /**
     * @param nSNMPOperationType the nSNMPOperationType to set
     */
    public void setnSNMPOperationType(int nSNMPOperationType) {
        this.nSNMPOperationType = nSNMPOperationType;
    }

    /**
     * @return the strSNMPFilter
     */
    public String getStrSNMPFilter() {
        return strSNMPFilter;
    }

    /**
     * @param strSNMPFilter the strSNMPFilter to set
     */
    public void setStrSNMPFilter(String strSNMPFilter) {
        this.strSNMPFilter = strSNMPFilter;
    }

    /**
     * @return the nSNMPWeightage
     */
    public int getnSNMPWeightage() {
        return nSNMPWeightage;
    }

    /**
     * @param nSNMPWeightage the nSNMPWeightage to set
     */
    public void setnSNMPWeightage(int nSNMPWeightage) {
        this.nSNMPWeightage = nSNMPWeightage;
    }

    /**
     * @return the nIsChnageLogPossible
     */
    public int getnIsChnageLogPossible() {
        return nIsChnageLogPossible;
    }

    /**
     * @param nIsChnageLogPossible the nIsChnageLogPossible to set
     */
    public void setnIsChnageLogPossible(int nIsChnageLogPossible) {
        this.nIsChnageLogPossible = nIsChnageLogPossible;
    }

    /**
     * @return the nIsEnabledForChangeLog
     */
    public int getnIsEnabledForChangeLog() {
        return nIsEnabledForChangeLog;
    }

    /**
     * @param nIsEnabledForChangeLog the nIsEnabledForChangeLog to set
     */
    public void setnIsEnabledForChangeLog(int nIsEnabledForChangeLog) {
        this.nIsEnabledForChangeLog = nIsEnabledForChangeLog;
    }

    /**
     * @return the nIsUniqueIDForInstance
     */
    public int getnIsUniqueIDForInstance() {
        return nIsUniqueIDForInstance;
    }

    /**
     * @param nIsUniqueIDForInstance the nIsUniqueIDForInstance to set
     */
    public void setnIsUniqueIDForInstance(int nIsUniqueIDForInstance) {
        this.nIsUniqueIDForInstance = nIsUniqueIDForInstance;
    }

    /**
     * @return the nIsAttributeConsiderForDC
     */
    public int getnIsAttributeConsiderForDC() {
        return nIsAttributeConsiderForDC;
    }

    /**
     * @param nIsAttributeConsiderForDC the nIsAttributeConsiderForDC to set
     */
    public void setnIsAttributeConsiderForDC(int nIsAttributeConsiderForDC) {
        this.nIsAttributeConsiderForDC = nIsAttributeConsiderForDC;
    }

    /**
     * @return the nIsEnableForPartialData
     */
    public int getnIsEnableForPartialData() {
        return nIsEnableForPartialData;
    }

    /**
     * @param nIsEnableForPartialData the nIsEnableForPartialData to set
     */
    public void setnIsEnableForPartialData(int nIsEnableForPartialData) {
        this.nIsEnableForPartialData = nIsEnableForPartialData;
    }

    /**
     * @return the nInventoryType
     */
    public int getnInventoryType() {
        return nInventoryType;
    }

    /**
     * @param nInventoryType the nInventoryType to set
     */
    public void setnInventoryType(int nInventoryType) {
        this.nInventoryType = nInventoryType;
    }

    /**
     * @return the nDisplaycustomfield
     */
    public int getnDisplaycustomfield() {
        return nDisplaycustomfield;
    }

    /**
     * @param nDisplaycustomfield the nDisplaycustomfield to set
     */
    public void setnDisplaycustomfield(int nDisplaycustomfield) {
        this.nDisplaycustomfield = nDisplaycustomfield;
    }

    /**
     * @return the nTrimType
     */
    public int getnTrimType() {
        return nTrimType;
    }

    /**
     * @param nTrimType the nTrimType to set
     */
    public void setnTrimType(int nTrimType) {
        this.nTrimType = nTrimType;
    }

    /**
     * @return the nIsFilterMapRequired
     */
    public int getnIsFilterMapRequired() {
        return nIsFilterMapRequired;
    }

    /**
     * @param nIsFilterMapRequired the nIsFilterMapRequired to set
     */
    public void setnIsFilterMapRequired(int nIsFilterMapRequired) {
        this.nIsFilterMapRequired = nIsFilterMapRequired;
    }

    /**
     * @return the nIsObjectPathRequired
     */
    public int getnIsObjectPathRequired() {
        return nIsObjectPathRequired;
    }

    /**
     * @param nIsObjectPathRequired the nIsObjectPathRequired to set
     */
    public void setnIsObjectPathRequired(int nIsObjectPathRequired) {
        this.nIsObjectPathRequired = nIsObjectPathRequired;
    }

    /**
     * @return the nFilterRegTableID
     */
    public int getnFilterRegTableID() {
        return nFilterRegTableID;
    }

    /**
     * @param nFilterRegTableID the nFilterRegTableID to set
     */
    public void setnFilterRegTableID(int nFilterRegTableID) {
        this.nFilterRegTableID = nFilterRegTableID;
    }

    /**
     * @return the nObjRegTableID
     */
    public int getnObjRegTableID() {
        return nObjRegTableID;
    }

    /**
     * @param nObjRegTableID the nObjRegTableID to set
     */
    public void setnObjRegTableID(int nObjRegTableID) {
        this.nObjRegTableID = nObjRegTableID;
    }
}
