/*
 * Builds and sends the SOAP calls for the three IDGServer operations over Axis. Each public
 * operation gets a new Call from createCall, which sets the endpoint, the timeout if one was set,
 * the operation name and the IDGResult bean mapping, and then passes it to invoke. invoke hands
 * the stub's pending attachments to the call before sending it and stores the reply's attachments
 * on the stub afterwards. So addAttachment must come before the operation, and getAttachments
 * after it.
 */
package com.valtato.idg;

/**
 * Axis stub for IDGServer. Each operation is one SOAP call to the endpoint that sends the
 * attachments added before it and keeps the reply's attachments for getAttachments.
 */
public class IDGServerSoapBindingStub extends org.apache.axis.client.Stub
		implements com.valtato.idg.IDGServer {

	/**
	 * Qualifies both the operation names and the IDGResult type, so it must match the namespace
	 * the server's service is deployed under.
	 */
	private static final java.lang.String NAMESPACE = "http://idg.valtato.com";

	private static final javax.xml.namespace.QName IDGResult_QName = new javax.xml.namespace.QName(
			NAMESPACE, "IDGResult");

	public IDGServerSoapBindingStub(java.net.URL endpointURL,
			javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
		super.service = service;
		super.cachedEndpoint = endpointURL;
	}

	/**
	 * A new Call each time keeps the parameter that submitJob adds out of the other operations. A
	 * ServiceException is wrapped in an AxisFault, which is a RemoteException.
	 */
	private org.apache.axis.client.Call createCall(java.lang.String operation)
			throws java.rmi.RemoteException {
		try {
			org.apache.axis.client.Call _call = super._createCall();
			_call.setTargetEndpointAddress(super.cachedEndpoint);
			if (super.cachedTimeout != null) {
				_call.setTimeout(super.cachedTimeout);
			}
			_call.setOperationName(new javax.xml.namespace.QName(NAMESPACE,
					operation));
			_call.registerTypeMapping(com.valtato.idg.IDGResult.class,
					IDGResult_QName,
					org.apache.axis.encoding.ser.BeanSerializerFactory.class,
					org.apache.axis.encoding.ser.BeanDeserializerFactory.class);
			_call.setReturnType(IDGResult_QName, com.valtato.idg.IDGResult.class);
			return _call;
		} catch (javax.xml.rpc.ServiceException e) {
			throw new org.apache.axis.AxisFault(
					"Failure trying to get the Call object", e);
		}
	}

	private com.valtato.idg.IDGResult invoke(
			org.apache.axis.client.Call _call, java.lang.Object[] params)
			throws java.rmi.RemoteException {
		// The order matters: attachments go onto the call before invoke, and the reply's
		// attachments can only be taken after it. If invoke throws, no reply attachments are
		// extracted.
		setAttachments(_call);
		java.lang.Object _resp = _call.invoke(params);
		extractAttachments(_call);
		// The cast holds because createCall registered IDGResult as the return type.
		return (com.valtato.idg.IDGResult) _resp;
	}

	/**
	 * There are no parameters; the job travels only in the attachments added beforehand.
	 */
	public com.valtato.idg.IDGResult submitJobByAttatch()
			throws java.rmi.RemoteException {
		return invoke(createCall("submitJobByAttatch"), new java.lang.Object[] {});
	}

	public com.valtato.idg.IDGResult submitJob(byte[] data)
			throws java.rmi.RemoteException {
		org.apache.axis.client.Call _call = createCall("submitJob");
		// The bytes go as one base64 parameter named data, inside the message body rather than as
		// an attachment.
		_call.addParameter("data", org.apache.axis.Constants.XSD_BASE64,
				byte[].class, javax.xml.rpc.ParameterMode.IN);
		return invoke(_call, new java.lang.Object[] { data });
	}

	public com.valtato.idg.IDGResult submitJob2ITDS()
			throws java.rmi.RemoteException {
		return invoke(createCall("submitJob2ITDS"), new java.lang.Object[] {});
	}
}
