/*
 * Holds one queue's settings: its type, topic name, group name, routing key and poll period. They
 * are exposed through getters and setters, with no validation.
 */
package com.brilador.sims.agent.threadhandler;

public class QueueProperty {
    private int nRoutingKey;
    private int nPollPeriod;
    private int nQueueType;
    private String strTopicName;
    private String strGroupName;

    /**
     * The parameter order differs from the field order: type, topic and group come first, then
     * routing key and poll period.
     */
    public QueueProperty(int nQueueType, String strTopicName, String strGroupName, int nRoutingKey, int nPollPeriod) {
        this.nRoutingKey = nRoutingKey;
        this.nPollPeriod = nPollPeriod;
        this.nQueueType = nQueueType;
        this.strTopicName = strTopicName;
        this.strGroupName = strGroupName;
    }
    
    /**
     * Leaves the int fields at 0 and the strings null until the setters fill them.
     */
    public QueueProperty() {
        
    }
    
    public int getnRoutingKey(){
        return nRoutingKey;
    }
    
    public void setnRoutingKey(int nRoutingKey) {
        this.nRoutingKey = nRoutingKey;
    }
    
    public int getnPollPeriod() {
        return nPollPeriod;
    }
    
    public void setnPollPeriod(int nPollPeriod) {
        this.nPollPeriod = nPollPeriod;
    }
    
    public int getnQueueType() {
        return nQueueType;
    }
    
    public void setnQueueType(int nQueueType) {
        this.nQueueType = nQueueType;
    }    

    public String getStrTopicName() {
        return strTopicName;
    }

    public void setStrTopicName(String strTopicName) {
        this.strTopicName = strTopicName;
    }

    public String getStrGroupName() {
        return strGroupName;
    }

    public void setStrGroupName(String strGroupName) {
        this.strGroupName = strGroupName;
    }
    
}
