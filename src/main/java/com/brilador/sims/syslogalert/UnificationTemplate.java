/*
 * Holds five string settings, alert message pattern, notify ID, ticket generator ID, output
 * severity and profile name, behind plain getters and setters with no validation or defaults.
 */
package com.brilador.sims.syslogalert;

public class UnificationTemplate {
    /**
     * Every field is null until its setter runs, and each getter returns the stored value as is,
     * so callers must treat null as not set.
     */
    private String NotifyID = null;
    private String TicketGenID = null;
    private String OutputAlertSeverity = null;
    private String AlarmMsgPattern = null;
    private String ProfileName = null;

    public String getAlarmMsgPattern() {
        return AlarmMsgPattern;
    }

    public void setAlarmMsgPattern(String AlarmMsgPattern) {
        this.AlarmMsgPattern = AlarmMsgPattern;
    }
    
    public String getNotifyID() {
        return NotifyID;
    }

    public void setNotifyID(String NotifyID) {
        this.NotifyID = NotifyID;
    }

    public String getTicketGenID() {
        return TicketGenID;
    }

    public void setTicketGenID(String TicketGenID) {
        this.TicketGenID = TicketGenID;
    }

    public String getOutputAlertSeverity() {
        return OutputAlertSeverity;
    }

    public void setOutputAlertSeverity(String OutputAlertSeverity) {
        this.OutputAlertSeverity = OutputAlertSeverity;
    }

    public String getProfileName() {
        return ProfileName;
    }

    public void setProfileName(String ProfileName) {
        this.ProfileName = ProfileName;
    }
}
