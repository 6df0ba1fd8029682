/*
 * Turns each agent upload into a queue message. DistributeData maps the request's type code to one
 * of eight numbered topics, adds type-specific fields joined by "$$SAPP$$", and calls
 * sendMessageToQueue. The six-argument overload adds the static site ID and the fixed customer
 * name. The four-argument form then turns the topic number into a topic name and key from the
 * Common singleton, puts the system ID in front and publishes through the injected RabbitProducer.
 * Callers get a response that holds the correlation ID when one was made, an empty ID otherwise,
 * or null for an unhandled type or any exception.
 */
package com.brilador.sims.agent.webserviceimpl;

import com.pririnia.rabbit.DBConnection;
import com.pririnia.rabbit.RabbitProducer;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.rabbit.AgentProducerResponeData;
import com.brilador.sims.agent.utils.AgentUploadConstant;
import com.brilador.sims.agent.utils.Common;
import com.brilador.sims.agent.utils.RequestData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProducerEngine
{        
    
   /**
    * Spring injects this field after construction, so sendMessageToQueue works only on a
    * container-managed instance; on one built with new, objProducer stays null.
    */
   @Autowired
   RabbitProducer objProducer;

   /** The customer whose agents this web service answers: the install's own database, ims. */
   public static final String CUSTOMER_NAME = "ims";
    public ProducerEngine() 
    {
     
            
        }

  /**
   * This function is used to process a received data. Its type helps to categorize the data. Based on the 
   * type, decision is made. The decision is converted to new topic and producer will publish the message to the
   * queue.
   * @param RequestData object  containing a String Data and int Type
   * @return  AgentProducerResponeData  that contains response
   */
    
    public AgentProducerResponeData DistributeData(RequestData DataObject)
    {
      
        // Stays null unless a case returns, so unknown types and exceptions both give the caller
        // null.
        AgentProducerResponeData objResponse = null;
        // Read only by PING_UPDATE, which stamps the message with the time DistributeData was
        // entered.
        Calendar calendar = new GregorianCalendar();
        try
    		{
	    	  // Turns the numeric type into its enum constant. If this yields null, the switch
	    	  // below throws NullPointerException, which the catch turns into a null result.
	    	  AgentUploadConstant ConstantObject = AgentUploadConstant.getById(DataObject.getnType());
	          
	          switch(ConstantObject)
	          {
		          	case DISCOVERY_DATA:
		          	{                                    
		          		// A fresh random UUID is the correlation ID for this upload. It goes both
		          		// into the message and into the response, so the reply can be matched to
		          		// the request.
		          		String corrId = UUID.randomUUID().toString();
		          		// Discovery data uses its own "$$UUID$$" separator instead of "$$SAPP$$"
		          		// and does not carry the type code. It goes to topic 1, the discovery
		          		// topic.
		          		return sendMessageToQueue(DataObject.getStrData()+"$$UUID$$"+corrId,1,corrId, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          	// All these inventory-style types send the data plus their numeric type code
		          	// to topic 2, so the consumer can tell them apart by that code.
		          	case INV_POLICY_DATA :
		          	case INV_CUSTOM_POLICY_DATA:
		          	case INVENTORY_INSTALLED_APPS:
		          	case INVENTORY_DATA	: 
		          	case INVENTORY_TABLE_STATUS :
		          	case INVENTORY_STATUS:
		          	case INVENTORY_APP_PATHS :
		          	case INV_CHANGE_LOG_DATA :
		          	case INVENTORY_ANTI_VIRUS:
		          	case INVENTORY_DB_DATA:
                    case INVENTORY_SWTAGS: {
                        String strTemp = DataObject.getStrData();
                        strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                        return sendMessageToQueue(strTemp, 2, null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                    }			        
                        
                 // Builds the same message as the inventory group above and uses the same topic 2.
                 case INV_EXE_DATA :{
                        String strTemp = DataObject.getStrData();
                        strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                        return sendMessageToQueue(strTemp,2,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                     }
                     
                 // Job status goes to topic 3, the automation topic, with the type code added.
                 case AUTOMATION_JOB_STATUS:{
                     String strTemp = DataObject.getStrData();
                        strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                        return sendMessageToQueue(strTemp,3,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                     
                 }
		          
		          	case VNC_DATA :
		          	{
		          		String strTemp = DataObject.getStrData();
		          		// Unlike the other cases, this appends the constant's own
		          		// GetAgentUploadConstant value, not the request's raw type number.
		          		strTemp = strTemp+"$$SAPP$$"+ConstantObject.GetAgentUploadConstant();
                        
		          		return sendMessageToQueue(strTemp,2,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          	
		          	case INFORM_SW :
		          	{
		          		String corrId = UUID.randomUUID().toString();
		          		String strTemp = DataObject.getStrData();
		          		// The correlation ID is added after the type code as an extra field, and
		          		// is also returned to the caller.
		          		strTemp = strTemp+"$$SAPP$$"+DataObject.getnType()+"$$SAPP$$"+corrId;
		          		return sendMessageToQueue(strTemp,3,corrId, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          
		          	case UPDATE_SW	:
		          	{
		          		String strTemp = DataObject.getStrData();
		          		// The trailing separator leaves an empty last field, so the message has
		          		// the same field count as INFORM_SW, just without the ID.
		          		strTemp = strTemp+"$$SAPP$$"+DataObject.getnType()+"$$SAPP$$";
		          		return sendMessageToQueue(strTemp,3,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          	
		          	// Both performance types share topic 4.
		          	case PERFORMANCE_DATA	  	:
                        case PERFORMANCE_DATA_SERVICE	:{
                            String strTemp = DataObject.getStrData();
                            strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                            return sendMessageToQueue(strTemp,4,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                        }
		          	
		          	// Patch scan uploads and patch job status updates both go to topic 6, the
		          	// patch management topic.
		          	case PATCH_SCAN_UPLOAD:
		          	{
		          		String strTemp = DataObject.getStrData();
		          		strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
		          		return sendMessageToQueue(strTemp,6,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          	
		          	case PATCH_JOB_STATUS_UPDATE:
		          	{
		          		String strTemp = DataObject.getStrData();
		          		strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
		          		return sendMessageToQueue(strTemp,6,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          	
		          	// A job reset goes to the automation topic, 3, like other job messages.
		          	case JOB_RESET :{
		          		String strTemp = DataObject.getStrData();
		          		strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
		          		return sendMessageToQueue(strTemp,3,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
		          	}
		          
		          	// Both types go to topic 2 with the type code added.
		          	case EVENT_LOG_RENAME :
		          	case UPLOAD_INFORMER :
                        {
                            String strTemp = DataObject.getStrData();
                            strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                            return sendMessageToQueue(strTemp,2,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                        }
		          
                         case PING_UPDATE:{
                                String strTemp = DataObject.getStrData();
                                SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The timestamp is formatted like "2024-01-31 14:05:09", in
                                // 24-hour local time, as a third field after the data and type.
                                strTemp = strTemp + "$$SAPP$$" + DataObject.getnType() + "$$SAPP$$" + SDF.format(calendar.getTime());
                                // Ping updates are the only messages sent to topic 8.
                                return sendMessageToQueue(strTemp, 8, null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                            }
		          
		          	// Agent configuration updates go to the inventory topic, 2.
		          	case AGENT_CONFIG_UPDATE :
                        {
                            String strTemp = DataObject.getStrData();
                            strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                            return sendMessageToQueue(strTemp,2,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                        }
		          	
		          	// Custom WMI inventory and custom registry inventory, below, both use topic 2.
		          	case INVENTORY_WMI_CUSTOM_INV:
                        {
                            String strTemp = DataObject.getStrData();
                            strTemp = strTemp+"$$SAPP$$"+DataObject.getnType();
                            return sendMessageToQueue(strTemp,2,null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                            
                        }
		          	
		          	case INVENTORY_REG_CUSTOM_INV:
                        {
                            String strTemp = DataObject.getStrData();
                            strTemp = strTemp + "$$SAPP$$" + DataObject.getnType();
                            return sendMessageToQueue(strTemp, 2, null, DataObject.getnSystemID(), DBConnection.nSiteID, CUSTOMER_NAME);
                            
                        }
		          
		          	// Any other type publishes nothing and returns null.
		          	default :
		          	{
		          		return objResponse;
		          	}
	        
	          }
	          
    	}
    	catch (Exception ex)
    	{
                // Exceptions from lookup, formatting or publishing are logged and not rethrown, so
                // the method returns null.
                Discovery.logger.error("Exception in Distribute Data:: "+ex.getMessage(),ex);
    	}
       return objResponse;
    }

    
    /**
     * This function is used to send a particular message to concerned consumer,
     * based on the Topic name and System ID, and returns a response carrying the
     * Correlation ID.
     *
     * @param message Respective String message.
     * @param topicName TopicName of Producer.
     * @param corrID Correlation ID, or null when there is none.
     * @param systemID Agent's System ID.
     * @return Agent Producer respone data object.
     */

    public AgentProducerResponeData sendMessageToQueue(String message, int topicName, String corrID, int systemID) 
    {

        // The Common singleton supplies every topic name and key, so a change there moves messages
        // without changing this method.
        Common commonObj = Common.getInstance();
        // Defaults used when topicName is outside 1 to 8: key 1 and an empty topic name, which are
        // still passed to produceMessage.
        int topicKey = 1;
        String topic = "";
        switch (topicName) {
            case 1: {
                topic = commonObj.GetDiscoveryTopicName();
                topicKey = commonObj.getnDiscoveryTopicKey();
                break;
            }
            case 2: {
                topic = commonObj.GetInventoryTopicName();
                topicKey = commonObj.getnInventoryDataTopicKey();
                break;
            }
            case 3:
                topic = commonObj.getAutomationDataTopicName();
                topicKey = commonObj.getnAutomationDataTopicKey();
                break;

            case 4:
                topic = commonObj.GetPerformanceDataTopicName();
                topicKey = commonObj.getnPerformanceDataTopicKey();
                break;
            case 5:
                 topic = commonObj.GetAgentJobStatusConsumer();
                topicKey = commonObj.getnAgentJobStatusTopicKey();
                break;
                
               case 6:
                topic = commonObj.getPatchMgmtDataTopicName();
                topicKey = commonObj.getnPatchMgmtDataTopicKey();
                break;
                
                case 7:
                 topic = commonObj.getGenericAgentTaskStatusTopicName();
                topicKey = commonObj.getnGenericAgentTaskStatusTopicKey();
                break;
                
                 case 8:
                topic = commonObj.getPingUpdateTopicName();
                topicKey = commonObj.getnPingUpdateTopicKey();
                break;
        }
        StringBuilder strLocalData = new StringBuilder();
        // The system ID goes first. For data "X", type 12, system 42 and site 3 through the
        // overload, the body is "42$$SAPP$$X$$SAPP$$12$$SAPP$$3$$SAPP$$ims".
        strLocalData.append(String.valueOf(systemID)).append("$$SAPP$$").append(message);
        // The system ID is passed to the producer as well as being put in the body.
        objProducer.produceMessage(strLocalData.toString(), topic, topicKey, systemID);
        AgentProducerResponeData objResponse = new AgentProducerResponeData();
        // With no correlation ID the reference is an empty string, not null. Both branches set the
        // reserved value to 1.
        if (corrID == null) {
            objResponse.setStrRefID("");
            objResponse.setnReservedParsm(1);
            return objResponse;

        } else {
            objResponse.setStrRefID(corrID);
            objResponse.setnReservedParsm(1);
            return objResponse;
        }

    }
    
   
    /**
     * Sends a message of the given site and customer: both end the message, where the consumers
     * read them.
     */
    public AgentProducerResponeData sendMessageToQueue(String message, int topicName, String corrID, int systemID, int siteId, String customerName)
    {
        // The site and customer are added after every other field, so consumers can read them as
        // the last two fields whatever the message type.
        return sendMessageToQueue(message + "$$SAPP$$" + siteId + "$$SAPP$$" + customerName, topicName, corrID, systemID);
    }

}
