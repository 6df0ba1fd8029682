/*
 * Handles one discovery message by running a fresh Discovery on its text and logging success.
 * Every failure is logged and rethrown as a RuntimeException so that the listener container sees
 * it. An interrupted database connection is rethrown with a fixed text that ErrorMessageRetry
 * looks for to requeue the message instead of moving it to the error queue.
 */
package com.brilador.sims.agent.consumerengine;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.AgentConsumer;

import java.sql.SQLException;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class DiscoveryConsumer implements AgentConsumer {

    RabbitTemplate template;

    public DiscoveryConsumer() {
    }

    public DiscoveryConsumer(RabbitTemplate template) {
        this.template = template;
    }

    @Override
    public void ProcessData(String strData, Message message) throws Exception {
        String strOrgData = strData;
        try {
            // A new instance per message means no Discovery state is shared between messages.
            Discovery DiscoveryObject = new Discovery();
            DiscoveryObject.loffset = 1;
            DiscoveryObject.nPartitionId = 1;
            if (true == DiscoveryObject.ProcessDiscovery(strData)) {
                Discovery.logger.debug("Processing completed for message ====> " + strOrgData);
            } else {
                // A false result is made an exception so that it takes the same failure path as a
                // thrown error.
                throw new Exception("Exception Caught in ProcessData");
            }
        } catch (SQLException ex) {
            if (DBConnection.IsDBConnectionInterrupted(ex)) {
                // This text must match the string ErrorMessageRetry searches for; changing either
                // one sends database outages to the error queue.
                messageErrorRetry(strOrgData, new Exception("MiviVik MYSQL Connection is not available"));
            } else {
                messageErrorRetry(strOrgData, ex);
            }
        } catch (Exception ex) {
            messageErrorRetry(strOrgData, ex);
        }
    }


    /**
     * Always throws after logging, so ProcessData never returns normally on failure.
     */
    private void messageErrorRetry(String strOrgData, Exception ex) {
        Discovery.logger.error("DiscoveryConsumer :: Processing failed for message ==> " + strOrgData + " , Exception ==>" + ex.getMessage(), ex);
        // Throw an Exception that represents a processing failure
        throw new RuntimeException(ex);
    }
    
}
