/*
 * Receives ping-update messages and pulls the system id, type code and a rebuilt timestamp out of
 * $$SAPP$$-separated fields. PING_UPDATE entries are pushed into a PingUpdateThread bucket chosen
 * from the system id. Other type codes are accepted and ignored. Any exception, including one from
 * malformed fields, is logged with the original text and rethrown unchecked.
 */
package com.brilador.sims.agent.consumerengine;

import com.brilador.sims.agent.QueueInfo;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.PingUpdateThread;
import com.brilador.sims.agent.utils.AgentConsumer;
import com.brilador.sims.agent.utils.AgentUploadConstant;
import com.brilador.sims.agent.utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PingUpdateConsumer implements AgentConsumer {

  public PingUpdateConsumer() {

  }

  private static Map<String, ArrayList<Integer>> MapPing = Collections.synchronizedMap(new HashMap<>());

  private static Map<String, Integer> SystemToDataIDMap = Collections.synchronizedMap(new HashMap<>());

  private RabbitTemplate template;

  public PingUpdateConsumer(RabbitTemplate template) {
    this.template = template;
  }

  @Autowired
  QueueInfo queueInfo;

  @Override
  public void ProcessData(String strData, Message message) throws Exception {

    String strOrgData = strData;
    try {
      Discovery.logger.debug("****" + strData);
      String[] strInputData = strData.split("\\$\\$SAPP\\$\\$");
      // Site id and customer are always the last two fields and are read before the length check.
      // A message with no marker has one field, so its index here is -1 and the message fails into
      // messageErrorRetry.
      int nSiteID = Integer.parseInt(strInputData[strInputData.length - 2]);
      String customerName = strInputData[strInputData.length - 1];
      if (strInputData.length > 2) {
        int nSystemID = Integer.parseInt(strInputData[0]);
        int nType = Integer.parseInt(strInputData[2]);
        // Needs at least four fields, so a three-field message fails here. The time string is
        // field 3 and field 1 joined back together with the marker.
        String strTime = strInputData[3] + "$$SAPP$$" + strInputData[1];
        AgentUploadConstant ConstantObject = AgentUploadConstant.getById(nType);
        switch (ConstantObject) {

          case PING_UPDATE: {
            // Spreads systems over buckets by remainder: system 17 with a key of 5 lands in bucket
            // 2. A key of 0 throws ArithmeticException, which is caught and rethrown.
            int nTypeQueue = nSystemID % Common.getInstance().getnPingUpdateTopicKey();
            PingUpdateThread.PushDataIntoMAP(strTime, nSystemID, nTypeQueue, nSiteID, customerName);
            break;
          }

          default:
            break;
        }

      }
      Discovery.logger.debug("PingUpdateConsumer :: Processing completed for message ====> " + strOrgData);
    } catch (Exception ex) {
      messageErrorRetry(strOrgData, ex);
    }
  }

  private void messageErrorRetry(String strOrgData, Exception ex) {
    Discovery.logger.error("PingUpdateConsumer :: Processing failed for message ==> " + strOrgData + " , Exception ==>" + ex.getMessage(), ex);
    throw new RuntimeException(ex);
  }
}
