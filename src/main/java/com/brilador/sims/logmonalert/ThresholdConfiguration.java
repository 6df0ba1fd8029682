/*
 * Holds one threshold profile's settings as public mutable fields, defaulting to zero or null
 * except condtionalInterval, which starts at 5.
 */
package com.brilador.sims.logmonalert;

public class ThresholdConfiguration {
    public int alertCriteria = 0;
    public int iptype = 0;
    public String[] hostFilter = null;
    public String[] flowHostFilter = null;
    public long[] flowPortFilter = null;
    public int calcCriteria = 0;
    public int toloranceCount = 0;
    public int severity = 0;
    public int notificationID = 0;
    public int ticketGenID = 0;
    public int condtionalInterval = 5;
    public int toloratedVal = 0;
    public double conditionVal = 0;
    public double maxnetworktransspeed = 0;
    public String m_rulename;
    public String notificationTemplate;

    @Override
    public String toString() {
        // The three filter arrays are concatenated directly, so they print in Java's array
        // type-and-hash form rather than as their elements, and null arrays print as null.
        return "ThresholdConfiguration{" + "alertCriteria=" + alertCriteria + ", iptype=" + iptype + ", hostFilter=" + hostFilter + ", flowHostFilter=" + flowHostFilter + ", flowPortFilter=" + flowPortFilter + ", calcCriteria=" + calcCriteria + ", toloranceCount=" + toloranceCount + ", severity=" + severity + ", notificationID=" + notificationID + ", ticketGenID=" + ticketGenID + ", condtionalInterval=" + condtionalInterval + ", toloratedVal=" + toloratedVal + ", conditionVal=" + conditionVal + ", maxnetworktransspeed=" + maxnetworktransspeed + ", m_rulename=" + m_rulename + ", notificationTemplate=" + notificationTemplate + '}';
    }

}
