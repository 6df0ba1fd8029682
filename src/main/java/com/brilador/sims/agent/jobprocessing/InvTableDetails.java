/*
 * Package-private holder for one attribute of an inventory table: an attribute id, the id of the
 * table it belongs to, a name, a description and an int flag saying whether the attribute is
 * considered. Each field is read and written only through its own getter and setter.
 */
package com.brilador.sims.agent.jobprocessing;

/**
 * this class  contains table level configurations
 */
class InvTableDetails {

    // attribute id
    private int nAttributeId;

    // inventory table id
    private int nInventoryTableID;

    // attribute name
    private String strAttributeName;

    // description
    private String strDescription;

    // whether attribute needs to be considered or not
    private int nIsAttributeConsider;

    /**
     * No field has an initializer, so a new instance reports 0 for both ids and null for the name
     * and description until the setters run.
     */
    public int getnAttributeId() {
        return nAttributeId;
    }

    public void setnAttributeId(int nAttributeId) {
        this.nAttributeId = nAttributeId;
    }

    public int getnInventoryTableID() {
        return nInventoryTableID;
    }

    public void setnInventoryTableID(int nInventoryTableID) {
        this.nInventoryTableID = nInventoryTableID;
    }

    public String getStrAttributeName() {
        return strAttributeName;
    }

    public void setStrAttributeName(String strAttributeName) {
        this.strAttributeName = strAttributeName;
    }

    public String getStrDescription() {
        return strDescription;
    }

    public void setStrDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    /**
     * The consider flag is an int rather than a boolean, so callers compare it with a number, and
     * an unset instance reads 0.
     */
    public int getnIsAttributeConsider() {
        return nIsAttributeConsider;
    }

    public void setnIsAttributeConsider(int nIsAttributeConsider) {
        this.nIsAttributeConsider = nIsAttributeConsider;
    }
}
