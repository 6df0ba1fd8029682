/*
 * Declares the SOAP contract for two wrapped operations whose request and response wrappers are
 * JAXB classes in this package. A JAX-WS proxy built from this interface packs each call's
 * parameters into the wrapper element named by its annotations and returns the reply's string
 * result.
 */
package com.brilador;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://itam.integration.axiossystems.com/1.1/", name = "UpdatedSystemsService")
@XmlSeeAlso({ ObjectFactory.class })
public interface UpdatedSystemsService {

	// The preview flag and list of system entries are carried inside an updatedSystems element
	// built from the UpdatedSystems class, so parameter names must match that class's element
	// names.
	@WebResult(name = "return", targetNamespace = "")
	@RequestWrapper(localName = "updatedSystems", targetNamespace = "http://itam.integration.axiossystems.com/1.1/", className = "com.brilador.UpdatedSystems")
	@WebMethod
	@ResponseWrapper(localName = "updatedSystemsResponse", targetNamespace = "http://itam.integration.axiossystems.com/1.1/", className = "com.brilador.UpdatedSystemsResponse")
	public java.lang.String updatedSystems(
			@WebParam(name = "preview", targetNamespace = "") java.lang.Boolean preview,
			@WebParam(name = "updatedSystem", targetNamespace = "") java.util.List<com.brilador.UpdatedSystem> updatedSystem);

	// The five parameters map onto the UpdatedSoftwareDeploymentTask wrapper; jobId and feedback
	// are optional there, so null may be passed for them.
	@WebResult(name = "return", targetNamespace = "")
	@RequestWrapper(localName = "updatedSoftwareDeploymentTasks", targetNamespace = "http://itam.integration.axiossystems.com/1.1/", className = "com.brilador.UpdatedSoftwareDeploymentTask")
	@WebMethod
	@ResponseWrapper(localName = "updatedSoftwareDeploymentTasksResponse", targetNamespace = "http://itam.integration.axiossystems.com/1.1/", className = "com.brilador.UpdatedSoftwareDeploymentTasksResponse")
	public java.lang.String updatedSoftwareDeploymentTasks(
			@WebParam(name = "siteId", targetNamespace = "") long siteId,
			@WebParam(name = "schedulerId", targetNamespace = "") long schedulerId,
			@WebParam(name = "jobId", targetNamespace = "") java.lang.Long jobId,
			@WebParam(name = "status", targetNamespace = "") java.lang.String status,
			@WebParam(name = "feedback", targetNamespace = "") java.lang.String feedback);
}
