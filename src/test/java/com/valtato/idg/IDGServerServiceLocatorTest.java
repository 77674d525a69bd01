/*
 * Checks IDGServerServiceLocator: which stubs it hands out, with what endpoint and port name,
 * which requests it refuses, and that a stub it makes runs all three operations against an
 * IDGServerStandIn on a free port. Attachments are built by part() and read back by read().
 */
package com.valtato.idg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.attachments.OctetStreamDataSource;
import org.apache.axis.client.Stub;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Test;

import standin.IDGServerStandIn;

public class IDGServerServiceLocatorTest {
	/**
	 * The endpoint that stubs get when no URL is given.
	 */
	private static final String DEFAULT = "http://localhost:8080/ABC/services/IDGServer";

	@Test
	public void locatorGivesStubsForTheIDGServerPort() throws Exception {
		IDGServerServiceLocator locator = new IDGServerServiceLocator();
		assertEquals("IDGServer", locator.getIDGServerWSDDServiceName());
		// All three ways of asking for the IDGServer port must give a stub with the same endpoint
		// and port name.
		Stub[] stubs = new Stub[] { (Stub) locator.getIDGServer(),
				(Stub) locator.getPort(IDGServer.class),
				(Stub) locator.getPort(new QName("IDGServer"), IDGServer.class) };
		for (Stub stub : stubs) {
			assertEquals(DEFAULT, stub._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
			assertEquals("IDGServer", stub.getPortName().getLocalPart());
		}
		// An unknown port QName still yields a stub, named after the requested port.
		Stub other = (Stub) locator.getPort(new QName("urn:x", "Other"),
				IDGServer.class);
		assertEquals(new QName("urn:x", "Other"), other.getPortName());
		URL url = new URL("http://127.0.0.1:1/");
		assertEquals(url.toString(), ((Stub) locator.getIDGServer(url))
				._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
		assertEquals(new QName("http://idg.valtato.com", "IDGServerService"),
				locator.getServiceName());
		// The service lists exactly one port.
		Iterator<?> ports = locator.getPorts();
		assertEquals(new QName("IDGServer"), ports.next());
		assertEquals(false, ports.hasNext());
	}

	@Test
	public void getPortForAnotherInterfaceFails() {
		// An interface other than IDGServer and a null interface are both refused with a
		// ServiceException.
		assertThrows(ServiceException.class, () -> new IDGServerServiceLocator()
				.getPort(Runnable.class));
		assertThrows(ServiceException.class, () -> new IDGServerServiceLocator()
				.getPort(new QName("x"), null));
	}

	@Test
	public void stubCallsTheServerOperations() throws Exception {
		SimpleAxisServer server = IDGServerStandIn.start(0);
		try {
			IDGServerSoapBindingStub stub = (IDGServerSoapBindingStub) new IDGServerServiceLocator()
					.getIDGServer(new URL("http://127.0.0.1:"
							+ server.getServerSocket().getLocalPort()
							+ "/ABC/services/IDGServer"));
			assertEquals(0, stub.submitJob("data".getBytes()).getMessagecode());
			// submitJob sends its bytes back as the first reply attachment.
			assertEquals("data", read(stub.getAttachments()[0]));

			// Port 1 is never called; the client is used only for zipData.
			IDGClientImpl client = new IDGClientImpl("127.0.0.1", "1");
			// Both parts are zipped because the server unzips each one. They are added before
			// submitJob2ITDS, so they go with that call.
			stub.addAttachment(part("IDGWSInfo", client.zipData("<IDGWS/>"
					.getBytes())));
			stub.addAttachment(part("input_000", client.zipData("in"
					.getBytes())));
			assertEquals(0, stub.submitJob2ITDS().getMessagecode());
			assertEquals("in", read(stub.getAttachments()[0]));

			// Code 1 shows that the parts sent with submitJob2ITDS were not sent again with this
			// call.
			IDGResult result = stub.submitJobByAttatch();
			assertEquals(1, result.getMessagecode());
			assertEquals("no IDGWSInfo attachment", result.getMessage());
		} finally {
			server.stop();
		}
	}

	/**
	 * The content id is what the server matches on; the content type is left empty.
	 */
	private static AttachmentPart part(String id, byte[] data) {
		AttachmentPart part = new AttachmentPart(new DataHandler(
				new OctetStreamDataSource("", new OctetStream(data))));
		part.setContentId(id);
		return part;
	}

	/**
	 * Decodes with the platform charset, which is enough for the ASCII test data.
	 */
	private static String read(Object attachment) throws Exception {
		InputStream in = ((AttachmentPart) attachment).getDataHandler()
				.getInputStream();
		return new String(in.readAllBytes());
	}
}
