package com.brilador;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.brilador package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _UpdatedSystems_QNAME = new QName("http://itam.integration.axiossystems.com/1.1/", "updatedSystems");
	private final static QName _UpdatedSystemsResponse_QNAME = new QName("http://itam.integration.axiossystems.com/1.1/", "updatedSystemsResponse");
	private final static QName _UpdatedSoftwareDeploymentTasks_QNAME = new QName("http://itam.integration.axiossystems.com/1.1/", "updatedSoftwareDeploymentTasks");
	private final static QName _UpdatedSoftwareDeploymentTasksResponse_QNAME = new QName("http://itam.integration.axiossystems.com/1.1/", "updatedSoftwareDeploymentTasksResponse");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.brilador
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link UpdatedSoftwareDeploymentTask }
	 * 
	 */
	public UpdatedSoftwareDeploymentTask createUpdatedSoftwareDeploymentTask() {
		// The no-argument create methods return empty beans: primitive ids start at 0 and object
		// fields at null.
		return new UpdatedSoftwareDeploymentTask();
	}

	/**
	 * Create an instance of {@link UpdatedSystemsResponse }
	 * 
	 */
	public UpdatedSystemsResponse createUpdatedSystemsResponse() {
		return new UpdatedSystemsResponse();
	}

	/**
	 * Create an instance of {@link UpdatedSystems }
	 * 
	 */
	public UpdatedSystems createUpdatedSystems() {
		return new UpdatedSystems();
	}

	/**
	 * Create an instance of {@link UpdatedSoftwareDeploymentTasksResponse }
	 * 
	 */
	public UpdatedSoftwareDeploymentTasksResponse createUpdatedSoftwareDeploymentTasksResponse() {
		return new UpdatedSoftwareDeploymentTasksResponse();
	}

	/**
	 * Create an instance of {@link UpdatedSystem }
	 * 
	 */
	public UpdatedSystem createUpdatedSystem() {
		return new UpdatedSystem();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdatedSystems }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://itam.integration.axiossystems.com/1.1/", name = "updatedSystems")
	public JAXBElement<UpdatedSystems> createUpdatedSystems(UpdatedSystems value) {
		// A null scope makes this a global element. The value is wrapped as given, so a null value
		// gives an element with no content.
		return new JAXBElement<UpdatedSystems>(_UpdatedSystems_QNAME, UpdatedSystems.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdatedSystemsResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://itam.integration.axiossystems.com/1.1/", name = "updatedSystemsResponse")
	public JAXBElement<UpdatedSystemsResponse> createUpdatedSystemsResponse(UpdatedSystemsResponse value) {
		// The response element is wrapped the same way: same namespace, global scope.
		return new JAXBElement<UpdatedSystemsResponse>(_UpdatedSystemsResponse_QNAME, UpdatedSystemsResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdatedSoftwareDeploymentTask }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://itam.integration.axiossystems.com/1.1/", name = "updatedSoftwareDeploymentTasks")
	public JAXBElement<UpdatedSoftwareDeploymentTask> createUpdatedSoftwareDeploymentTasks(
			UpdatedSoftwareDeploymentTask value) {
		// The plural element name wraps the singular UpdatedSoftwareDeploymentTask type. The
		// service interface names that same class as its request wrapper, so the name and the type
		// have to change together.
		return new JAXBElement<UpdatedSoftwareDeploymentTask>(_UpdatedSoftwareDeploymentTasks_QNAME,
				UpdatedSoftwareDeploymentTask.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdatedSoftwareDeploymentTasksResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://itam.integration.axiossystems.com/1.1/", name = "updatedSoftwareDeploymentTasksResponse")
	public JAXBElement<UpdatedSoftwareDeploymentTasksResponse> createUpdatedSoftwareDeploymentTasksResponse(
			UpdatedSoftwareDeploymentTasksResponse value) {
		// This overload takes a value and sits beside the no-argument create of the same name, so
		// the argument list decides which one is called.
		return new JAXBElement<UpdatedSoftwareDeploymentTasksResponse>(_UpdatedSoftwareDeploymentTasksResponse_QNAME,
				UpdatedSoftwareDeploymentTasksResponse.class, null, value);
	}

}
