/*
 * Builds JAX-WS client proxies for the service interface in this package. The WSDL location is
 * read once from database.strWSDLLocation during class loading. A malformed value is stored as an
 * exception rather than thrown, so class loading succeeds and only the constructors that rely on
 * the default location fail. Callers create an instance, then ask for the port to get a proxy.
 */
package com.brilador;

import TorreRix.database;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "UpdatedSystemsServiceService", targetNamespace = "http://itam.integration.axiossystems.com/1.1/", wsdlLocation = "http://localhost:8088/notification?WSDL")
public class UpdatedSystemsServiceService extends Service {

	private final static URL UPDATEDSYSTEMSSERVICESERVICE_WSDL_LOCATION;
	private final static WebServiceException UPDATEDSYSTEMSSERVICESERVICE_EXCEPTION;

	private final static QName UPDATEDSYSTEMSSERVICESERVICE_QNAME = new QName("http://itam.integration.axiossystems.com/1.1/", "UpdatedSystemsServiceService");
	static {
		// Locals let each static final field be assigned exactly once after the try block,
		// whichever branch ran.
		URL url = null;
		WebServiceException e = null;
		try {
			url = new URL(database.strWSDLLocation);
		} catch (MalformedURLException ex) {
			// Deferring the error keeps the constructors that take an explicit URL usable even
			// when the configured one is malformed.
			e = new WebServiceException(ex);
		}
		UPDATEDSYSTEMSSERVICESERVICE_WSDL_LOCATION = url;
		UPDATEDSYSTEMSSERVICESERVICE_EXCEPTION = e;
	}

	public UpdatedSystemsServiceService(URL wsdlLocation) {
		super(wsdlLocation, UPDATEDSYSTEMSSERVICESERVICE_QNAME);
	}

	public UpdatedSystemsServiceService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	/**
	 * The no-argument and features-only constructors go through __getWsdlLocation, so they throw
	 * the stored exception if the configured URL was bad.
	 */
	public UpdatedSystemsServiceService() {
		super(__getWsdlLocation(), UPDATEDSYSTEMSSERVICESERVICE_QNAME);
	}

	public UpdatedSystemsServiceService(WebServiceFeature... features) {
		super(__getWsdlLocation(), UPDATEDSYSTEMSSERVICESERVICE_QNAME, features);
	}

	public UpdatedSystemsServiceService(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, UPDATEDSYSTEMSSERVICESERVICE_QNAME, features);
	}

	public UpdatedSystemsServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}

	/**
	 * 
	 * @return returns UpdatedSystemsService
	 */
	@WebEndpoint(name = "UpdatedSystemsServicePort")
	public UpdatedSystemsService getUpdatedSystemsServicePort() {
		// The port name must match a port in the loaded WSDL; getPort returns a proxy typed as the
		// service interface.
		return super.getPort(new QName("http://itam.integration.axiossystems.com/1.1/", "UpdatedSystemsServicePort"), UpdatedSystemsService.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default
	 *            values.
	 * @return returns UpdatedSystemsService
	 */
	@WebEndpoint(name = "UpdatedSystemsServicePort")
	public UpdatedSystemsService getUpdatedSystemsServicePort(WebServiceFeature... features) {
		return super.getPort(new QName("http://itam.integration.axiossystems.com/1.1/", "UpdatedSystemsServicePort"), UpdatedSystemsService.class, features);
	}

	// Fails with the error from static initialization if the configured WSDL URL was malformed.
	private static URL __getWsdlLocation() {
		// Throws the same exception instance on every call, since it was created once in the
		// static block.
		if (UPDATEDSYSTEMSSERVICESERVICE_EXCEPTION != null) {
			throw UPDATEDSYSTEMSSERVICESERVICE_EXCEPTION;
		}
		return UPDATEDSYSTEMSSERVICESERVICE_WSDL_LOCATION;
	}

}
