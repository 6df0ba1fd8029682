/*
 * Builds comma-separated lists of topic names, one list per consumer type, from the QueueProperty
 * list held by the Common singleton, and exposes each list through a getter and setter. The
 * constructor walks every property and expands it into one name per routing key. It appends each
 * name and a comma to the field chosen by the property's queue type, then truncateCommas strips
 * the final comma from each list. The property list is read only at construction, so later changes
 * to it show up here only through the setters.
 */
package com.brilador.sims.agent;

import com.brilador.sims.agent.threadhandler.QueueProperty;
import com.brilador.sims.agent.utils.Common;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class QueueInfo {
    /**
     * Each field holds a comma-separated topic list with no trailing comma after construction, and
     * stays empty when no property of that type exists.
     */
    String discoveryQueues = "";
    String genericJobStatusQueues = "";
    String inventoryQueues = "";
    String jobprocessorQueues = "";
    String syrotraQueues = "";
    String performanceQueues = "";
    String pingUpdateQueues = "";
    String statusUpdateQueues = "";


    public QueueInfo() {
        List<QueueProperty> propertyList = Common.getInstance().getPropertyList();
        // Reassigned on every routing-key iteration, so no name carries over between properties.
        String topicName = "";
        for (QueueProperty queue : propertyList) {
            // A routing-key count of zero or less adds no names; for base name "q" and count 3 the
            // names are "q", "q_1", "q_2", since index 0 gets no suffix.
            for (int i = 0; i < queue.getnRoutingKey(); i++) {
                if (i > 0) {
                    topicName = queue.getStrTopicName() + "_" + i;
                } else {
                    topicName = queue.getStrTopicName();
                }
                // Queue types outside these cases are skipped without error, and the target field
                // is chosen by constant rather than by matching names, e.g. AUTOMATION_CONSUMER
                // fills jobprocessorQueues.
                switch (queue.getnQueueType()) {
                    case Common.DISCOVERY_CONSUMER:
                        discoveryQueues = discoveryQueues + topicName + ",";
                        break;
                    case Common.INVENTORY_CONSUMER:
                        inventoryQueues = inventoryQueues + topicName + ",";
                        break;
                    case Common.AUTOMATION_CONSUMER:
                        jobprocessorQueues = jobprocessorQueues + topicName + ",";
                        break;
                    case Common.PERFORMANCE_CONSUMER:
                        performanceQueues = performanceQueues + topicName + ",";
                        break;
                    case Common.JOB_STATUS_CONSUMER:
                        statusUpdateQueues = statusUpdateQueues + topicName + ",";
                        break;
                    case Common.PATCHMGMT_CONSUMER:
                        // PATCHMGMT_CONSUMER entries go to syrotraQueues.
                        syrotraQueues = syrotraQueues + topicName + ",";
                        break;
                    case Common.GENERIC_TASK_STATUS:
                        genericJobStatusQueues = genericJobStatusQueues + topicName + ",";
                        break;
                    case Common.PING_UPDATE_CONSUMER:
                        pingUpdateQueues = pingUpdateQueues + topicName + ",";
                        break;
                }
            }
        }
        // Must follow the loop, because every appended name leaves one trailing comma that only
        // this call removes.
        truncateCommas();
    }

    /**
     * Drops the last character of each non-empty list on the assumption that it is the trailing
     * comma; a second call would cut into a real topic name.
     */
    private void truncateCommas(){
        // The empty check avoids substring(0, -1), which would throw
        // StringIndexOutOfBoundsException for a type with no queues.
        if(discoveryQueues.isEmpty()==false)
            discoveryQueues=discoveryQueues.substring(0,discoveryQueues.length()-1);
        if(pingUpdateQueues.isEmpty()==false)
            pingUpdateQueues=pingUpdateQueues.substring(0,pingUpdateQueues.length()-1);
        if(inventoryQueues.isEmpty()==false)
            inventoryQueues=inventoryQueues.substring(0,inventoryQueues.length()-1);
        if(statusUpdateQueues.isEmpty()==false)
            statusUpdateQueues=statusUpdateQueues.substring(0,statusUpdateQueues.length()-1);
        if(genericJobStatusQueues.isEmpty()==false)
            genericJobStatusQueues=genericJobStatusQueues.substring(0,genericJobStatusQueues.length()-1);
        if(syrotraQueues.isEmpty()==false)
            syrotraQueues=syrotraQueues.substring(0,syrotraQueues.length()-1);
        if(performanceQueues.isEmpty()==false)
            performanceQueues=performanceQueues.substring(0,performanceQueues.length()-1);
        if(jobprocessorQueues.isEmpty()==false)
            jobprocessorQueues=jobprocessorQueues.substring(0,jobprocessorQueues.length()-1);
    }

    public String getDiscoveryQueues() {
        return discoveryQueues;
    }

    /**
     * Setters replace a list wholesale and do no comma trimming, so callers pass the final
     * comma-separated form.
     */
    public void setDiscoveryQueues(String discoveryQueues) {
        this.discoveryQueues = discoveryQueues;
    }

    public String getGenericJobStatusQueues() {
        return genericJobStatusQueues;
    }

    public void setGenericJobStatusQueues(String genericJobStatusQueues) {
        this.genericJobStatusQueues = genericJobStatusQueues;
    }

    public String getInventoryQueues() {
        return inventoryQueues;
    }

    public void setInventoryQueues(String inventoryQueues) {
        this.inventoryQueues = inventoryQueues;
    }

    public String getJobprocessorQueues() {
        return jobprocessorQueues;
    }

    public void setJobprocessorQueues(String jobprocessorQueues) {
        this.jobprocessorQueues = jobprocessorQueues;
    }

    public String getSyrotraQueues() {
        return syrotraQueues;
    }

    public void setSyrotraQueues(String syrotraQueues) {
        this.syrotraQueues = syrotraQueues;
    }

    public String getPerformanceQueues() {
        return performanceQueues;
    }

    public void setPerformanceQueues(String performanceQueues) {
        this.performanceQueues = performanceQueues;
    }

    public String getPingUpdateQueues() {
        return pingUpdateQueues;
    }

    public void setPingUpdateQueues(String pingUpdateQueues) {
        this.pingUpdateQueues = pingUpdateQueues;
    }

    public String getStatusUpdateQueues() {
        return statusUpdateQueues;
    }

    public void setStatusUpdateQueues(String statusUpdateQueues) {
        this.statusUpdateQueues = statusUpdateQueues;
    }
}
