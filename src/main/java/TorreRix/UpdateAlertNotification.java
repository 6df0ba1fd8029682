package TorreRix;

import java.util.HashMap;

/**
 * A mutable holder for one alert's fields with no validation. String fields stay null until they
 * are set, and siteID and ID start at 0.
 */
public class UpdateAlertNotification {

    private int siteID;
    private int ID;
    private String Name;
    private String Severity;
    private String PollerName;
    private String Parameter;
    private String InstanceName;
    private String AlertType;
    /**
     * This defaults to false, so an alert counts as unresolved unless it is set otherwise.
     */
    private boolean IsResolvedAlert;

    /**
     * This method is used to get the Resolved alert status.
     *
     * @return boolean status. True for Resolved alert and False for Non-Resolved alert.
     */
    public boolean isIsResolvedAlert() {
        return IsResolvedAlert;
    }

    /**
     * This method is used to set the Resolved alert status.
     *
     * @param IsResolvedAlert boolean value. True for Resolved alert and False for
     * Non-Resolved alert.
     */
    public void setIsResolvedAlert(boolean IsResolvedAlert) {
        this.IsResolvedAlert = IsResolvedAlert;
    }

    /**
     * Starts as an empty map, so getAdditionalData returns null only after
     * setAdditionalData(null).
     */
    private HashMap<String, String> AdditionalData = new HashMap<String, String>();

    /**
     * This method is used to get the Site ID of the alert node.
     *
     * @return siteID integer variable.
     */
    public int getSiteID() {
        return siteID;
    }

    /**
     * This method is used to set the Site ID.
     *
     * @param siteID int which contains Site id number.
     */
    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    /**
     * This method is used to get the unique ID of a alert node.
     *
     * @return ID Integer variable contains unique number of a alert Node.
     */
    public int getID() {
        return ID;
    }

    /**
     * This method is used to set the ID of alert Node.
     *
     * @param ID int which contains unique number of an alert node.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * This Method is used to get the Name of the alert Node.
     *
     * @return String variable contains Name of the alert Node.
     */
    public String getName() {
        return Name;
    }

    /**
     * This method is used to set the Name of the alert Node.
     *
     * @param Name String variable which contains Name of the alert Node.
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * This method is used to get the Severity of the alert Node.
     *
     * @return Severity String contains the Severity of the alert Node.
     */
    public String getSeverity() {
        return Severity;
    }

    /**
     * This method is used to set the Severity of the alert node.
     *
     * @param Severity String value which contains Severity of the alert node.
     */
    public void setSeverity(String Severity) {
        this.Severity = Severity;
    }

    /**
     * This method is used to get the Poller Name of the alert Node.
     *
     * @return PollerName String contains the Poller Name of the alert Node.
     */
    public String getPollerName() {
        return PollerName;
    }

    /**
     * This method is used to set the Poller Name of the alert node.
     *
     * @param PollerName String variable contains the Poller Name of the alert node.
     */
    public void setPollerName(String PollerName) {
        this.PollerName = PollerName;
    }

    /**
     * This method used to get the parameter of the alert node.
     *
     * @return Parameter String variable contains parameter of the alert node.
     */
    public String getParameter() {
        return Parameter;
    }

    /**
     * This method used to set the Parameter of the alert node.
     *
     * @param Parameter String variable contains parameter of the alert node.
     */
    public void setParameter(String Parameter) {
        this.Parameter = Parameter;
    }

    /**
     * This method is used to get the Instance Name of the alert node.
     *
     * @return InstanceName String variable contains Instance Name of the alert node.
     */
    public String getInstanceName() {
        return InstanceName;
    }

    /**
     * This method is used to set the Instance Name of the Alert node.
     *
     * @param InstanceName String variable contains Instance Name of the alert node.
     */
    public void setInstanceName(String InstanceName) {
        this.InstanceName = InstanceName;
    }

    /**
     * This method returns the type of the alert.
     *
     * @return AlertType String contains the type of the alert.
     */
    public String getAlertType() {
        return AlertType;
    }

    /**
     * This method is used to set the type of the alert.
     *
     * @param AlertType String contains the type of the alert.
     */
    public void setAlertType(String AlertType) {
        this.AlertType = AlertType;
    }

    /**
     * This method is used to get the additional data of the alert node.
     *
     * @return AdditionalData HashMap which contains additional data of the alert node.
     */
    public HashMap<String, String> getAdditionalData() {
        // Returns the stored map itself, so entries the caller adds or removes change this object.
        return AdditionalData;
    }

    /**
     * This method is used to set the additional data of an Alert node
     *
     * @param AdditionalData HashMap which contains additional data of the alert node.
     */
    public void setAdditionalData(HashMap<String, String> AdditionalData) {
        // Stores the given reference without copying it. Later changes made through the caller's
        // map show up here, and null is accepted.
        this.AdditionalData = AdditionalData;
    }
}
