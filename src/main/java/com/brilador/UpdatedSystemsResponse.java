package com.brilador;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for updatedSystemsResponse complex type: the response wrapper of UpdatedSystemsService, holding the
 * unqualified "return" text of the call.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatedSystemsResponse", propOrder = { "_return" })
public class UpdatedSystemsResponse {

	@XmlElement(name = "return", namespace = "")
	protected String _return;

}
