package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

import javax.activation.DataHandler;

import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.attachments.OctetStreamDataSource;
import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import com.valtato.idg.IDGResult;

/**
 * Stand-in for the IDG server, which can't be had here: an Axis SimpleAxisServer on 127.0.0.1
 * with the IDGServer service deployed in WSDD and dispatched by its namespace, so it answers on
 * any path. It renders nothing and checks no sign-in: submitJobByAttatch and submitJob2ITDS send
 * back each unzipped input_NNN attachment in index order, submitJob(byte[]) sends back the bytes.
 * Start it alone with the port as the only argument.
 */
public class IDGServerStandIn {
	private static final String WSDD = "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
			+ " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
			+ "<transport name=\"http\"/>"
			+ "<service name=\"IDGServer\" provider=\"java:RPC\">"
			+ "<namespace>http://idg.valtato.com</namespace>"
			+ "<parameter name=\"className\" value=\"standin.IDGServerStandIn\"/>"
			+ "<parameter name=\"allowedMethods\" value=\"submitJobByAttatch submitJob submitJob2ITDS\"/>"
			+ "<beanMapping qname=\"ns:IDGResult\" xmlns:ns=\"http://idg.valtato.com\""
			+ " languageSpecificType=\"java:com.valtato.idg.IDGResult\"/>"
			+ "</service></deployment>";

	/**
	 * Starts the stand-in on the given port of 127.0.0.1; port 0 takes a free one.
	 */
	public static SimpleAxisServer start(int port) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new XMLStringProvider(WSDD));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress
				.getByName("127.0.0.1")));
		server.start(false);
		return server;
	}

	public static void main(String[] args) throws Exception {
		SimpleAxisServer server = start(Integer.parseInt(args[0]));
		// no "+" on strings in this class: Axis 1.4 reads its bytecode for parameter names and
		// fails on the invokedynamic that javac makes of it
		System.out.println("IDG stand-in listening on 127.0.0.1:".concat(String
				.valueOf(server.getServerSocket().getLocalPort())));
	}

	public IDGResult submitJobByAttatch() throws Exception {
		MessageContext context = MessageContext.getCurrentContext();
		byte[] info = null;
		TreeMap<Integer, byte[]> inputs = new TreeMap<Integer, byte[]>();
		Iterator<?> parts = context.getRequestMessage().getAttachments();
		while (parts.hasNext()) {
			AttachmentPart part = (AttachmentPart) parts.next();
			String id = part.getContentId().replaceAll("[<>]", "");
			if (id.equals("IDGWSInfo")) {
				info = unzip(part.getDataHandler().getInputStream());
			} else if (id.startsWith("input_")) {
				inputs.put(Integer.valueOf(id.substring(6)), unzip(part
						.getDataHandler().getInputStream()));
			}
		}
		if (info == null) {
			return result(1, "no IDGWSInfo attachment");
		}
		if (inputs.isEmpty()) {
			return result(2, "no input_NNN attachment");
		}
		for (byte[] data : inputs.values()) {
			reply(data);
		}
		return result(0, "");
	}

	public IDGResult submitJob2ITDS() throws Exception {
		return submitJobByAttatch();
	}

	public IDGResult submitJob(byte[] data) {
		reply(data);
		return result(0, "");
	}

	private static byte[] unzip(InputStream in) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		if (zip.getNextEntry() == null) {
			throw new IOException("attachment is not a zip archive");
		}
		return zip.readAllBytes();
	}

	private static void reply(byte[] data) {
		OctetStreamDataSource source = new OctetStreamDataSource("",
				new OctetStream(data));
		MessageContext.getCurrentContext().getResponseMessage()
				.addAttachmentPart(new AttachmentPart(new DataHandler(source)));
	}

	private static IDGResult result(int code, String message) {
		IDGResult result = new IDGResult();
		result.setMessagecode(code);
		result.setMessage(message);
		return result;
	}
}
