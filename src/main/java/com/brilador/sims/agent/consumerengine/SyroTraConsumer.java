/*
 * Handles patch-management uploads. Each message is split on $$SAPP$$: field 0 is the system id,
 * field 1 the JSON payload and field 2 a type code. The code selects whether a patch scan, a patch
 * job status or Linux patch details are stored in the customer database. One connection per
 * message is opened with try-with-resources and passed to each handler. Type codes without a case
 * are skipped but still logged as completed. Failures reaching the outer catches are logged with
 * the original text and rethrown unchecked.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;
import com.brilador.sims.agent.processengine.jobprocessor.UpdateSWInformer;
import com.brilador.sims.agent.processengine.syrotra.PatchDeatils;
import com.brilador.sims.agent.processengine.syrotra.SyroTra;
import com.brilador.sims.agent.processengine.syrotra.PatchMgmtStatus;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;
import com.brilador.sims.linuxagent.LinuxPatchJobResult;
import com.brilador.sims.linuxagent.LinuxSyroTra;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class SyroTraConsumer implements AgentConsumer {

    public SyroTraConsumer() {
    }

    private RabbitTemplate template;

    public SyroTraConsumer(RabbitTemplate template) {
        this.template = template;
    }

    @Override
    public void ProcessData(String strData, Message message) throws Exception {
        String strOrgData = strData;
        int nSystemID = 0;
        ObjectMapper objMap = new ObjectMapper();
        String[] strInputData = strData.split("\\$\\$SAPP\\$\\$");
        // Type and system id are parsed before the try, so a missing field or non-numeric value
        // propagates without the failure log.
        int nType = Integer.parseInt(strInputData[2]);
        nSystemID = Integer.parseInt(strInputData[0]);
        int siteId = DBConnection.nSiteID;
        String customerName = "ims";
        // With more than three fields, the last two are the site id and customer name. Otherwise
        // the agent's own site and the ims customer are used.
        if (strInputData.length > 3) {
            siteId = Integer.parseInt(strInputData[strInputData.length - 2]);
            customerName = strInputData[strInputData.length - 1];
        }
        AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);
        try (Connection conn = new DBConnection().getCustomerConnection(customerName)) {
            switch (ConstantObject) {
                case PATCH_SCAN_UPLOAD: {
                    SyroTra obj = new SyroTra();
                    ArrayList<PatchDeatils> Data = null;
                    try {
                        TypeFactory typeFactory = objMap.getTypeFactory();
                        CollectionType collectionType = typeFactory.constructCollectionType(List.class, PatchDeatils.class);
                        Data = objMap.readValue(strInputData[1], collectionType);
                    } catch (IOException ex) {
                        Discovery.logger.error("SyroTraConsumer:: Invalid Patch List ");
                        // messageErrorRetry throws, so the insert below is skipped. Its
                        // RuntimeException is then caught by the outer catch of Exception, logged
                        // a second time and wrapped again.
                        messageErrorRetry(strOrgData, ex);
                    }
                    // Data is null here only when the payload is the JSON literal null, since a
                    // parse failure has already thrown.
                    if (Data != null) {
                        obj.InsertPatchDeatil(conn, nSystemID, Data, siteId, customerName);
                    }
                    break;
                }
                case PATCH_JOB_STATUS_UPDATE: {
                    SyroTra obj = new SyroTra();
                    PatchMgmtStatus Data = null;
                    try {
                        Data = objMap.readValue(strInputData[1], PatchMgmtStatus.class);
                    } catch (IOException ex) {
                        Discovery.logger.error("SyroTraConsumer:: Invalid Patch List ");
                        messageErrorRetry(strOrgData, ex);
                    }
                    if (Data != null) {
                        // Every status field comes from the parsed PatchMgmtStatus, while site and
                        // customer come from the message fields, not the payload.
                        obj.UpdatePatchJobStatusWithErrorDesc(conn, nSystemID, Data.nJobStatus, Data.statusDesc, Data.nJobID, Data.nJobTypeID, Data.nPatchID, Data.nInternalPatchStatus, Data.nRebootRequired, Data.errorDesc, Data.nPatchScanType, Data.checksum, siteId, customerName);
                    }

                    break;
                }
                case LINUX_UPDATE_PATCH_DETAILS: {
                    // Update SWInformer for SoftwareID
                    if (strOrgData.contains("nMasterAgentID") && strOrgData.contains("nSoftwareID")) {
                        ObjectMapper objMapper = new ObjectMapper();
                        UpdateSWInformer obj = objMapper.readValue(strInputData[1], UpdateSWInformer.class);
                        JobProcessor.updateSwInformerForSoftwareID(conn, obj, siteId, customerName);
                        break;
                    } else { // Patch scan info
                        LinuxSyroTra obj = new LinuxSyroTra();
                        ArrayList<LinuxPatchJobResult> Data = null;
                        TypeFactory typeFactory = objMap.getTypeFactory();
                        CollectionType collectionType = typeFactory.constructCollectionType(List.class, LinuxPatchJobResult.class);
                        try {
                            Data = objMap.readValue(
                                    strInputData[1], collectionType);

                        } catch (Exception ex) {
                            // Fall back to a single result object instead of a list
                            try {
                                Data = new ArrayList<LinuxPatchJobResult>();
                                // Any list-parse error leads here, not only a single object sent
                                // in place of a list. Only the payload is logged, not the first
                                // exception.
                                Discovery.logger.error("SyroTraConsumer:: Error when parsing - " + strInputData[1]);
                                LinuxPatchJobResult objresult = objMap.readValue(
                                        strInputData[1], LinuxPatchJobResult.class);
                                Data.add(objresult);
                            } catch (Exception ex1) {
                                // If the single-object parse also fails, this second exception
                                // reaches the outer catch and the whole message fails.
                                throw ex1;
                            }
                        }
                        if (Data != null) {
                            for (LinuxPatchJobResult linuxPatchJobResult : Data) {
                                // Null entries in the list are skipped rather than failing the
                                // message.
                                if (linuxPatchJobResult != null) {
                                    obj.UpdateLinuxPatchDetails(nSystemID, linuxPatchJobResult, customerName, conn, siteId);
                                }
                            }
                            // Mark pending deployments whose patch is no longer in the scan as not applicable
                            PreparedStatement pStmt = null;
                            try {
                                // The left join finds deploy rows with no scan row of the same
                                // site, system and patch. Only rows in the listed status codes
                                // change, and the two parameters limit the update to this one
                                // system.
                                pStmt = conn.prepareStatement("update pm_deploysummary d left join pm_scandetails s  on s.siteid=d.siteid and s.systemid=d.systemid and s.patchid=d.patchid  set deploystatus=6,deployResult='Patch is not applicable due to previous patch installation or corresponding software is removed from the machine.'  where s.systemid is null and d.deploystatus in (0,3,4,-6,-11,-12) and d.siteid= ? and d.systemid=?; ");
                                pStmt.setInt(1, siteId);
                                pStmt.setInt(2, nSystemID);
                                pStmt.execute();
                                pStmt.close();
                            } catch (SQLException exe) {
                                Discovery.logger.error("UpdateLinuxPatchDetails:: Exception caught, description: " + exe.getMessage(), exe);
                            } finally {
                                // Hands the statement to DBConnection.closeAll whether or not
                                // execute threw before the explicit close.
                                DBConnection.closeAll(null, null, pStmt);
                            }
                        }
                        break;
                    }
                }
            }
            Discovery.logger.debug("SyroTraConsumer :: Processing completed for message ====> " + strOrgData);
        } catch (SQLException ex) {
            // A dropped connection is reported with a fixed message in place of the SQLException,
            // which leaves the original cause out of the log.
            if (DBConnection.IsDBConnectionInterrupted(ex)) {
                messageErrorRetry(strOrgData, new Exception("MiviVik MYSQL Connection is not available"));
            } else {
                messageErrorRetry(strOrgData, ex);
            }
        } catch (Exception ex) {
            messageErrorRetry(strOrgData, ex);
        }
    }

    /**
     * Always throws after logging, so control never returns to the caller's next step.
     */
    private void messageErrorRetry(String strOrgData, Exception ex) {
        Discovery.logger.error("SyroTraConsumer :: Processing failed for message ==> " + strOrgData + " , Exception ==>" + ex.getMessage(), ex);
        throw new RuntimeException(ex);
    }

}
