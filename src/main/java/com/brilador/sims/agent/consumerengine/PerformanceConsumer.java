/*
 * Consumes one performance-upload message. It splits the raw text on the literal $$SAPP$$ marker
 * and takes the JSON payload from the second field. The trailing fields carry a site id and
 * customer name that pick the customer database. Parsing into PerformanceData and storing through
 * Performance share one per-message connection, which try-with-resources closes. Failures inside
 * that block are logged with the original text and rethrown unchecked.
 */
package com.brilador.sims.agent.consumerengine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.performance.Performance;
import com.brilador.sims.agent.processengine.performance.PerformanceData;
import com.brilador.sims.agent.utils.AgentConsumer;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PerformanceConsumer implements AgentConsumer {

    public PerformanceConsumer() {

    }

    private RabbitTemplate template;

    public PerformanceConsumer(RabbitTemplate template) {
        this.template = template;
    }

    @Autowired
    QueueInfo queueInfo;

    @Override
    public void ProcessData(String strData, Message message) throws Exception {
        String strOrgData = strData;
        // These steps run before the try, so a message with no marker or a non-numeric site id
        // throws straight to the caller without the failure log.
        String[] strDataLocal = strData.split("\\$\\$SAPP\\$\\$");
        strData = strDataLocal[1];
        int siteId = DBConnection.nSiteID;
        String customerName = "ims";
        // Only messages with five or more fields carry routing. For example, a, {json}, b, 12 and
        // cust1 joined by the marker give siteId 12 and customer cust1. Shorter messages use the
        // agent's own site and the ims customer.
        if (strDataLocal.length >= 5) {
            siteId = Integer.parseInt(strDataLocal[strDataLocal.length - 2]);
            customerName = strDataLocal[strDataLocal.length - 1];
        }
        
        try (Connection conn=new DBConnection().getCustomerConnection(customerName)) {
            ObjectMapper objMap = new ObjectMapper();
            PerformanceData objData = objMap.readValue(strData, PerformanceData.class);
            Performance objDataPf = new Performance();
            objDataPf.ProcessPerformanceData(conn, objData, siteId,customerName);
            Discovery.logger.debug("PerformanceConsumer :: Processing completed for message ====> " + strOrgData);
        } catch (SQLException ex) {
            if (DBConnection.IsDBConnectionInterrupted(ex)) {
                // An interrupted connection is reported with a fixed message in place of the
                // SQLException, so the log loses the original cause.
                messageErrorRetry(strOrgData, new Exception("MiviVik MYSQL Connection is not available"));
            } else {
                messageErrorRetry(strOrgData, ex);
            }
        } catch (Exception ex) {
            messageErrorRetry(strOrgData, ex);
        }
    }

    private void messageErrorRetry(String strOrgData, Exception ex) {
        Discovery.logger.error("PerformanceConsumer :: Processing failed for message ==> " + strOrgData + " , Exception ==>" + ex.getMessage(), ex);
        throw new RuntimeException(ex);
    }

}
