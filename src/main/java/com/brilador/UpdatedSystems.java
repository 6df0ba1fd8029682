package com.brilador;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for updatedSystems complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="updatedSystems">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}preview" minOccurs="0"/>
 *         &lt;element ref="{http://itam.integration.axiossystems.com/1.1/}updatedSystem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatedSystems", propOrder = { "preview", "updatedSystem" })
public class UpdatedSystems {

	// preview is a Boolean because it is optional. isPreview returns null when it is absent, and
	// unboxing that null throws NullPointerException.
	protected Boolean preview;
	// The schema asks for at least one entry, but nothing here stops the list from being empty.
	@XmlElement(required = true)
	protected List<UpdatedSystem> updatedSystem;

	/**
	 * Gets the value of the preview property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isPreview() {
		return preview;
	}

	/**
	 * Sets the value of the preview property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setPreview(Boolean value) {
		this.preview = value;
	}

	/**
	 * Gets the value of the updatedSystem property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the updatedSystem property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getUpdatedSystem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link UpdatedSystem }
	 * 
	 * 
	 */
	public List<UpdatedSystem> getUpdatedSystem() {
		// The list is created on first access, so this getter never returns null.
		if (updatedSystem == null) {
			updatedSystem = new ArrayList<UpdatedSystem>();
		}
		// This is the same list on every call. Changes made through it change this object.
		return this.updatedSystem;
	}

}
