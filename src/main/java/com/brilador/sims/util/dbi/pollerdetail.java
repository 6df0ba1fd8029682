/*
 * Mutable record for one poller parameter's settings: four string attributes and six int values,
 * each read and written through a plain getter/setter pair with no checks or conversion.
 */
package com.brilador.sims.util.dbi;

/**
 * With no explicit constructor, a new instance starts with every int at 0 and every string at null
 * until the setters run.
 */
public class pollerdetail {

    /**
     * Fields have package access, so other classes in this package can read or change them
     * directly without going through the setters.
     */
    int PollerID;
    int ParamID;
    int SummarizationLevel;
    /**
     * The Is-prefixed values are plain ints; nothing limits them to 0 or 1.
     */
    int IsVisible;
    int IsConsiderForCollection;
    int IsConsiderForCustomMapping;
    String UnitsType;
    String Description;
    String Parameter;
    String DataType;

    /**
     * Returns null if setDataType was never called.
     */
    public String getDataType() {
        return DataType;
    }

    public String getDescription() {
        return Description;
    }

    public int getIsConsiderForCollection() {
        return IsConsiderForCollection;
    }

    public int getIsConsiderForCustomMapping() {
        return IsConsiderForCustomMapping;
    }

    public int getSummarizationLevel() {
        return SummarizationLevel;
    }

    public int getIsVisible() {
        return IsVisible;
    }

    public int getParamID() {
        return ParamID;
    }

    public String getParameter() {
        return Parameter;
    }

    public int getPollerID() {
        return PollerID;
    }

    public String getUnitsType() {
        return UnitsType;
    }

    /**
     * Stores the argument as given, so null or empty strings are kept.
     */
    public void setDataType(String DataType) {
        this.DataType = DataType;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setIsConsiderForCollection(int IsConsiderForCollection) {
        this.IsConsiderForCollection = IsConsiderForCollection;
    }

    public void setIsConsiderForCustomMapping(int IsConsiderForCustomMapping) {
        this.IsConsiderForCustomMapping = IsConsiderForCustomMapping;
    }

    public void setSummarizationLevel(int SummarizationLevel) {
        this.SummarizationLevel = SummarizationLevel;
    }

    public void setIsVisible(int IsVisible) {
        this.IsVisible = IsVisible;
    }

    public void setParamID(int ParamID) {
        this.ParamID = ParamID;
    }

    public void setParameter(String Parameter) {
        this.Parameter = Parameter;
    }

    public void setPollerID(int PollerID) {
        this.PollerID = PollerID;
    }

    public void setUnitsType(String UnitsType) {
        this.UnitsType = UnitsType;
    }

}
