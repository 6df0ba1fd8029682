/*
 * Holds an address, a system id and credential profile ids parsed from comma-separated text.
 */
package com.brilador.sims.VDiscovery;

public class DiscoveryNode {

    private String IPAddress;
    private int[] nCredentialProfileID;
    private int nSystemID;

    public String getIPAddress() {
        return IPAddress;
    }

    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }

    public int[] getNCredentialProfileID() {
        return nCredentialProfileID;
    }

    /**
     * "3,7,12" yields {3,7,12}; a blank or padded piece such as "3, 7" throws
     * NumberFormatException, and the field keeps its old array because it is assigned only after
     * the loop.
     */
    public void setNCredentialProfileID(String Credentials) {

        String[] strProfileID = Credentials.split(",");
        int[] nProfileID = new int[strProfileID.length];
        for (int i = 0; i < strProfileID.length; ++i) {
            nProfileID[i] = new Integer(strProfileID[i]);
        }
        nCredentialProfileID = nProfileID;
    }

    public int getNSystemID() {
        return nSystemID;
    }

    public void setNSystemID(int nSystemID) {
        this.nSystemID = nSystemID;
    }
}
