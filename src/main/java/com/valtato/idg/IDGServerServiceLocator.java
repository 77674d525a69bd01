/*
 * Axis service locator that creates IDGServerSoapBindingStub instances bound to this service.
 * getIDGServer with no argument parses the fixed default address and delegates to the URL form.
 * The URL form creates the stub and names its port after the WSDD service name field. getPort
 * builds its stub the same way at the default address, and IDGClientImpl uses the URL form with
 * its own host and port.
 */
package com.valtato.idg;

@SuppressWarnings("unchecked")
public class IDGServerServiceLocator extends org.apache.axis.client.Service
		implements com.valtato.idg.IDGServerService {

	// Use to get a proxy class for IDGServer
	private final java.lang.String IDGServer_address = "http://localhost:8080/ABC/services/IDGServer";

	/**
	 * Read by every stub creation path as the port name, so a change through the setter affects
	 * only stubs created afterwards.
	 */
	private java.lang.String IDGServerWSDDServiceName = "IDGServer";

	private java.util.HashSet ports = null;

	public java.lang.String getIDGServerAddress() {
		return IDGServer_address;
	}

	public java.lang.String getIDGServerWSDDServiceName() {
		return IDGServerWSDDServiceName;
	}

	public void setIDGServerWSDDServiceName(java.lang.String name) {
		this.IDGServerWSDDServiceName = name;
	}

	public com.valtato.idg.IDGServer getIDGServer()
			throws javax.xml.rpc.ServiceException {
		java.net.URL endpoint;
		try {
			endpoint = new java.net.URL(IDGServer_address);
		} catch (java.net.MalformedURLException e) {
			throw new javax.xml.rpc.ServiceException(e);
		}
		return getIDGServer(endpoint);
	}

	/**
	 * An AxisFault from the stub constructor is swallowed and null is returned, so callers get no
	 * stub instead of an exception.
	 */
	public com.valtato.idg.IDGServer getIDGServer(java.net.URL portAddress)
			throws javax.xml.rpc.ServiceException {
		try {
			com.valtato.idg.IDGServerSoapBindingStub _stub = new com.valtato.idg.IDGServerSoapBindingStub(
					portAddress, this);
			_stub.setPortName(getIDGServerWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			return null;
		}
	}

	/**
	 * For the given interface, get the stub implementation. If this service has
	 * no port for the given interface, then ServiceException is thrown.
	 */
	@Override
	public java.rmi.Remote getPort(Class serviceEndpointInterface)
			throws javax.xml.rpc.ServiceException {
		// Only interfaces that IDGServer can be assigned to get a stub; anything else, null
		// included, falls through to the ServiceException below.
		try {
			if (com.valtato.idg.IDGServer.class
					.isAssignableFrom(serviceEndpointInterface)) {
				com.valtato.idg.IDGServerSoapBindingStub _stub = new com.valtato.idg.IDGServerSoapBindingStub(
						new java.net.URL(IDGServer_address), this);
				_stub.setPortName(getIDGServerWSDDServiceName());
				return _stub;
			}
		} catch (java.lang.Throwable t) {
			throw new javax.xml.rpc.ServiceException(t);
		}
		throw new javax.xml.rpc.ServiceException(
				"There is no stub implementation for the interface:  "
						+ (serviceEndpointInterface == null ? "null"
								: serviceEndpointInterface.getName()));
	}

	/**
	 * For the given port name and interface, get the stub implementation. If
	 * this service has no port for the given interface, then ServiceException
	 * is thrown.
	 */
	@Override
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName,
			Class serviceEndpointInterface)
			throws javax.xml.rpc.ServiceException {
		// A null port name falls back to the interface lookup. The local part "IDGServer" gives
		// the default-address stub. Any other name takes the interface stub and replaces its port
		// name with the full QName.
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		String inputPortName = portName.getLocalPart();
		if ("IDGServer".equals(inputPortName)) {
			return getIDGServer();
		} else {
			java.rmi.Remote _stub = getPort(serviceEndpointInterface);
			((org.apache.axis.client.Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	@Override
	public javax.xml.namespace.QName getServiceName() {
		return new javax.xml.namespace.QName("http://idg.valtato.com",
				"IDGServerService");
	}

	@Override
	public java.util.Iterator getPorts() {
		// Built lazily on first call and then reused; it always holds the single port name
		// IDGServer.
		if (ports == null) {
			ports = new java.util.HashSet();
			ports.add(new javax.xml.namespace.QName("IDGServer"));
		}
		return ports.iterator();
	}
}
