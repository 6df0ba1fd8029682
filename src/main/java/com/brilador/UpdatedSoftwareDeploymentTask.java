package com.brilador;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for updatedSoftwareDeploymentTask complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="updatedSoftwareDeploymentTask">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}siteId"/>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}schedulerId"/>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}jobId" minOccurs="0"/>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}status"/>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}feedback" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatedSoftwareDeploymentTask", propOrder = { "siteId", "schedulerId", "jobId", "status", "feedback" })
public class UpdatedSoftwareDeploymentTask {

	// siteId and schedulerId are primitives, so they always marshal. If either element is missing
	// on unmarshal, the field stays 0.
	protected long siteId;
	protected long schedulerId;
	// jobId is a Long because the element may be left out. A null value leaves it out of the XML.
	protected Long jobId;
	// required only marks the schema. setStatus still accepts null.
	@XmlElement(required = true)
	protected String status;
	// feedback is optional, and null leaves it out.
	protected String feedback;

	/**
	 * Gets the value of the siteId property.
	 * 
	 */
	public long getSiteId() {
		return siteId;
	}

	/**
	 * Sets the value of the siteId property.
	 * 
	 */
	public void setSiteId(long value) {
		this.siteId = value;
	}

	/**
	 * Gets the value of the schedulerId property.
	 * 
	 */
	public long getSchedulerId() {
		return schedulerId;
	}

	/**
	 * Sets the value of the schedulerId property.
	 * 
	 */
	public void setSchedulerId(long value) {
		this.schedulerId = value;
	}

	/**
	 * Gets the value of the jobId property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getJobId() {
		return jobId;
	}

	/**
	 * Sets the value of the jobId property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setJobId(Long value) {
		this.jobId = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Gets the value of the feedback property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFeedback() {
		return feedback;
	}

	/**
	 * Sets the value of the feedback property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFeedback(String value) {
		this.feedback = value;
	}

}
