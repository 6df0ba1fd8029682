/**
 * Assigns this package's JAXB-bound elements to the service's target namespace.
 */
@XmlSchema(namespace = "http://itam.integration.axiossystems.com/1.1/")
package com.brilador;

import javax.xml.bind.annotation.XmlSchema;
