package com.brilador.sims.agent.jobprocessing;

import java.util.ArrayList;

/**
 * It includes the patch deployment related details like patch id,download location and reboot behaviour..
 */
public class PatchDeployDetails {

    // KB article id
    private String strKBArticleID = "";

    // update id
    private String strUpdateID = "";

    // patch name
    private String strTitle;

    // patch id
    private int nPatchID;

    // reboot behaviour
    private int nRebootBehaviour;

    // system reboot behaviour
    private int nSystemReboot;

    // reboot enable status
    private int nRebootEnable;

    // system setting
    private int nSystemRebootSetting;

    // reboot type
    private int nRebootType;

    // snooze count
    private int nSnoozeCount;

    // reboot interval duration
    private int nRebootInterval;

    // last reboot prompt interval duration
    private int nLastRebootInterval;

    // default action
    private int nDefaultAction;

    // default action time
    private int nDefaultActionTime;

    // reboot message
    private String strRebootMessage;

    /**
     * nRebootType is set to 0 by the constructor, so it is 0 until this setter changes it.
     */
    public int getnRebootType() {
        return nRebootType;
    }

    /**
     * @param nRebootType the nRebootType to set
     */
    public void setnRebootType(int nRebootType) {
        this.nRebootType = nRebootType;
    }

    /**
     * @return the nSnoozeCount
     */
    public int getnSnoozeCount() {
        return nSnoozeCount;
    }

    /**
     * @param nSnoozeCount the nSnoozeCount to set
     */
    public void setnSnoozeCount(int nSnoozeCount) {
        this.nSnoozeCount = nSnoozeCount;
    }

    /**
     * @return the nRebootInterval
     */
    public int getnRebootInterval() {
        return nRebootInterval;
    }

    /**
     * @param nRebootInterval the nRebootInterval to set
     */
    public void setnRebootInterval(int nRebootInterval) {
        this.nRebootInterval = nRebootInterval;
    }

    /**
     * @return the nLastRebootInterval
     */
    public int getnLastRebootInterval() {
        return nLastRebootInterval;
    }

    /**
     * @param nLastRebootInterval the nLastRebootInterval to set
     */
    public void setnLastRebootInterval(int nLastRebootInterval) {
        this.nLastRebootInterval = nLastRebootInterval;
    }

    /**
     * @return the nDefaultAction
     */
    public int getnDefaultAction() {
        return nDefaultAction;
    }

    /**
     * @param nDefaultAction the nDefaultAction to set
     */
    public void setnDefaultAction(int nDefaultAction) {
        this.nDefaultAction = nDefaultAction;
    }

    /**
     * @return the nDefaultActionTime
     */
    public int getnDefaultActionTime() {
        return nDefaultActionTime;
    }

    /**
     * @param nDefaultActionTime the nDefaultActionTime to set
     */
    public void setnDefaultActionTime(int nDefaultActionTime) {
        this.nDefaultActionTime = nDefaultActionTime;
    }

    /**
     * @return the strRebootMessage
     */
    public String getStrRebootMessage() {
        return strRebootMessage;
    }

    /**
     * @param strRebootMessage the strRebootMessage to set
     */
    public void setStrRebootMessage(String strRebootMessage) {
        this.strRebootMessage = strRebootMessage;
    }

    /**
     * @return the strTitle
     */
    public String getStrTitle() {
        return strTitle;
    }

    /**
     * @param strTitle the strTitle to set
     */
    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    /**
     * @return the nPatchID
     */
    public int getnPatchID() {
        return nPatchID;
    }

    /**
     * @param nPatchID the nPatchID to set
     */
    public void setnPatchID(int nPatchID) {
        this.nPatchID = nPatchID;
    }

    /**
     * @return the nRebootBehaviour
     */
    public int getnRebootBehaviour() {
        return nRebootBehaviour;
    }

    /**
     * @param nRebootBehaviour the nRebootBehaviour to set
     */
    public void setnRebootBehaviour(int nRebootBehaviour) {
        this.nRebootBehaviour = nRebootBehaviour;
    }

    /**
     * @return the DownloadDetails
     */
    public ArrayList<PatchDownload> getDownloadDetails() {
        // Returns the live list. It starts empty, not null, and stays non-null unless
        // setDownloadDetails is given null.
        return DownloadDetails;
    }

    /**
     * @param DownloadDetails the DownloadDetails to set
     */
    public void setDownloadDetails(ArrayList<PatchDownload> DownloadDetails) {
        // Replaces the whole list, so entries added through the getter to the old list are
        // dropped.
        this.DownloadDetails = DownloadDetails;
    }

    // stores download details
    private ArrayList<PatchDownload> DownloadDetails = new ArrayList<PatchDownload>();

    /**
     * @return the strKBArticleID
     */
    public String getStrKBArticleID() {
        // strKBArticleID and strUpdateID start as "" from their initializers. strTitle gets ""
        // only from the constructor.
        return strKBArticleID;
    }

    /**
     * @param strKBArticleID the strKBArticleID to set
     */
    public void setStrKBArticleID(String strKBArticleID) {
        this.strKBArticleID = strKBArticleID;
    }

    /**
     * @return the strUpdateID
     */
    public String getStrUpdateID() {
        return strUpdateID;
    }

    /**
     * @param strUpdateID the strUpdateID to set
     */
    public void setStrUpdateID(String strUpdateID) {
        this.strUpdateID = strUpdateID;
    }

    /**
     * nSystemReboot, nSystemRebootSetting and nRebootEnable get no constructor default and read 0
     * until set.
     */
    public int getnSystemReboot() {
        return nSystemReboot;
    }

    public void setnSystemReboot(int nSystemReboot) {
        this.nSystemReboot = nSystemReboot;
    }

    public int getnSystemRebootSetting() {
        return nSystemRebootSetting;
    }

    public void setnSystemRebootSetting(int nSystemRebootSetting) {
        this.nSystemRebootSetting = nSystemRebootSetting;
    }

    public int getnRebootEnable() {
        return nRebootEnable;
    }

    public void setnRebootEnable(int nRebootEnable) {
        this.nRebootEnable = nRebootEnable;
    }


    /**
     * Defaults: empty title, reboot type 0, snooze count 3, both reboot intervals 30, default
     * action 0 with time 15, and message SIMS_DEFAULT. The patch id and the remaining reboot
     * fields stay 0.
     */
    public PatchDeployDetails() {
        this.strTitle = "";

        this.nRebootType = 0;
        this.nSnoozeCount = 3;
        this.nRebootInterval = 30;
        this.nLastRebootInterval = 30;
        this.nDefaultAction = 0;
        this.nDefaultActionTime = 15;
        // new String gives a separate instance, so an == test against a "SIMS_DEFAULT" literal is
        // false; equals must be used.
        this.strRebootMessage = new String("SIMS_DEFAULT");

    }
}
