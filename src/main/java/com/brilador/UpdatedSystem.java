package com.brilador;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for updatedSystem complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="updatedSystem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}updatedSiteId"/>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}updatedSystemId"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatedSystem", propOrder = { "updatedSiteId", "updatedSystemId" })
public class UpdatedSystem {

	// Both ids are primitives, so an unset value marshals as 0 and cannot be told apart from a
	// real 0.
	protected long updatedSiteId;
	protected long updatedSystemId;

	/**
	 * Gets the value of the updatedSiteId property.
	 * 
	 */
	public long getUpdatedSiteId() {
		return updatedSiteId;
	}

	/**
	 * Sets the value of the updatedSiteId property.
	 * 
	 */
	public void setUpdatedSiteId(long value) {
		this.updatedSiteId = value;
	}

	/**
	 * Gets the value of the updatedSystemId property.
	 * 
	 */
	public long getUpdatedSystemId() {
		return updatedSystemId;
	}

	/**
	 * Sets the value of the updatedSystemId property.
	 * 
	 */
	public void setUpdatedSystemId(long value) {
		this.updatedSystemId = value;
	}

}
