/*
 * Submits jobs to an IDG web service as SOAP attachments and turns the reply attachments into an
 * IIDGResult. The constructor or setServerIP binds an Axis stub to an http URL built from host and
 * port. Each submitJob overload builds a job XML with IDGWSBuilder and zips it into an attachment
 * with content ID IDGWSInfo. It then zips each input (file, stream or byte array) into attachments
 * input_000, input_001 and so on, calls submitJobByAttatch, and hands the reply to doResult. The
 * stub's attachment list is the state these steps share, filled before the call and read back
 * after it.
 */
package com.valtato.idg;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.attachments.OctetStream;
import org.apache.axis.attachments.OctetStreamDataSource;
import org.dom4j.Document;

public class IDGClientImpl implements IIDGClient {
	/**
	 * Replaced by the constructor's retry loop; setServerIP reuses whichever locator is held here.
	 */
	private IDGServerServiceLocator server = new IDGServerServiceLocator();
	/**
	 * Null until the constructor or setServerIP binds it; every submit overload and doResult read
	 * and write attachments through it.
	 */
	private IDGServerSoapBindingStub client = null;
	private String serverIP = "127.0.0.1";
	private String port = "8080";
	/**
	 * 3,600,000 × 12 = 43,200,000 ms, that is 12 hours; setTimeOut overwrites it.
	 */
	private int timeout = 3600000 * 12;
	private String cVersion = "0.0.1";
	/**
	 * Returned as is by getIDGVersion; nothing here asks the server for its version.
	 */
	private String sVersion = "3.0.5";
	private Document doc;

	/**
	 * Retries creating the locator up to 50 times, 500 ms apart (about 25 s at most), and only
	 * when it throws NullPointerException. An interrupt during the wait or a bad address becomes
	 * IDGClientException.
	 */
	public IDGClientImpl(String IP, String port) throws IDGClientException {
		boolean sucess = false;
		int count = 0;
		// retry creating the service locator up to 50 times
		while (count < 50 && !sucess) {
			try {
				server = new IDGServerServiceLocator();
				sucess = true;
			} catch (NullPointerException n) {
				try {
					sucess = false;
					count++;
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					throw new IDGClientException(e1.getMessage());
				}
			}
		}
		if (!sucess) {
			throw new IDGClientException("init client failed...");
		} else {
			// Host and port are stored before the URL is parsed; a malformed address reaches the
			// generic catch and becomes IDGClientException.
			this.serverIP = IP;
			this.port = port;
			try {
				URL url = new URL("http://" + IP + ":" + port);
				client = (IDGServerSoapBindingStub) server.getIDGServer(url);
			} catch (ServiceException e) {
				throw new IDGClientException(e.getMessage());
			} catch (Exception e) {
				throw new IDGClientException(e.getMessage());
			}
		}
	}

	/**
	 * Rebinds to a new stub. A malformed address is only printed and the previous stub stays in
	 * use. The timeout stored by setTimeOut is not applied to the new stub here.
	 */
	public void setServerIP(String IP, String port) {
		this.serverIP = IP;
		this.port = port;
		try {
			URL url = new URL("http://" + IP + ":" + port);
			client = (IDGServerSoapBindingStub) server.getIDGServer(url);
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * zip compress the data
	 * 
	 * @param bytes
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] zipData(byte[] bytes) throws IOException {
		// Wraps the bytes as a one-entry zip archive named "zip", deflated, so the receiver gets a
		// zip file, not a bare deflate stream. An empty array still yields a valid archive holding
		// one empty entry.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
		BufferedOutputStream buf = new BufferedOutputStream(bos);
		ZipOutputStream zos = new ZipOutputStream(buf);
		ZipEntry e = new ZipEntry("zip");
		byte[] compressed = null;

		// zip
		e.setMethod(ZipEntry.DEFLATED);
		// The size is declared up front; ZipOutputStream compares it with the bytes actually
		// deflated when the entry closes, so the single write must pass the whole array.
		e.setSize(bytes.length);
		zos.putNextEntry(e);
		zos.write(bytes, 0, bytes.length);
		zos.flush();
		buf.flush();
		bos.flush();
		// Closing the zip stream writes the entry trailer and the central directory; reading bos
		// before this would give an incomplete archive.
		zos.close();
		compressed = bos.toByteArray();

		buf.close();
		bos.close();
		return compressed;
	}

	/**
	 * zip compress the data
	 * 
	 * @param is
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] zipData(InputStream is) throws IOException {
		// Same zip layout as zipData(byte[]), built from the stream read to its end.
		byte[] bytes = is.readAllBytes();
		// The whole input is held in memory, first as read bytes and then as the growing archive;
		// this method does not close the stream.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
		BufferedOutputStream buf = new BufferedOutputStream(bos);
		ZipOutputStream zos = new ZipOutputStream(buf);
		ZipEntry e = new ZipEntry("zip");
		byte[] compressed = null;

		// zip
		e.setMethod(ZipEntry.DEFLATED);
		e.setSize(bytes.length);
		zos.putNextEntry(e);
		zos.write(bytes, 0, bytes.length);
		zos.flush();
		buf.flush();
		bos.flush();
		zos.close();
		compressed = bos.toByteArray();

		buf.close();
		bos.close();
		return compressed;
	}

	/**
	 * format integer to string
	 * 
	 * @param i
	 * @return String
	 */
	public String format(int i) {
		// Pads to at least three digits with grouping off, so 0 gives "000", 7 gives "007", 42
		// gives "042" and 1234 stays "1234"; these form the input_ content IDs.
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumIntegerDigits(3);
		formatter.setGroupingUsed(false);
		return formatter.format(i);
	}

	/**
	 * set the time out ,in second
	 */
	public void setTimeOut(int sec) {
		// Seconds become milliseconds, e.g. 30 gives 30,000; the int product wraps for values
		// above 2,147,483 seconds. The value reaches the stub only if one is already bound.
		timeout = sec * 1000;
		if (client != null) {
			client.setTimeout(timeout);
		}
	}

	public String getClientVersion() {
		return this.cVersion;
	}

	public String getIDGVersion() {
		return this.sVersion;
	}

	/**
	 * A null or empty array returns null before anything is attached. The XML lists each file's
	 * base name in array order, so entry i pairs with attachment input_ + format(i).
	 */
	public IIDGResult submitJob(String[] fileNames, String jobName, String ID,
			String priority, String[] authentication) throws IDGClientException {
		if (fileNames == null || fileNames.length <= 0) {
			return null;
		}

		IDGResult result = null;

		try {
			// create xml add attachment.
			IDGWSBuilder builder = new IDGWSBuilder();
			byte[] xmlData = builder.buildXML(fileNames, jobName, ID, priority,
					authentication);
			OctetStream octecStream = new OctetStream(zipData(xmlData));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("IDGWSInfo");
			client.addAttachment(apart);
		} catch (ParserConfigurationException e) {
			throw new IDGClientException("build xml error...");
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < fileNames.length; i++) {
			File file = new File(fileNames[i]);
			// Attachments already added, including IDGWSInfo, are cleared before throwing so the
			// next submission on this stub starts empty.
			if (!file.exists()) {
				client.clearAttachments();
				throw new IDGClientException("file : [" + fileNames[i]
						+ "] is not exit.");
			}
			// try-with-resources closes each file once it has been zipped, also when zipping
			// fails.
			try (InputStream is = new FileInputStream(file)) {
				OctetStream octecStream = new OctetStream(zipData(is));
				OctetStreamDataSource octetDS = new OctetStreamDataSource("",
						octecStream);
				DataHandler dh = new DataHandler(octetDS);
				AttachmentPart apart = new AttachmentPart(dh);
				apart.setContentId("input_" + format(i));
				client.addAttachment(apart);
			} catch (FileNotFoundException e) {
				client.clearAttachments();
				throw new IDGClientException(e.getMessage());
			} catch (IOException e) {
				client.clearAttachments();
				throw new IDGClientException(e.getMessage());
			}
		}

		try {
			result = client.submitJobByAttatch();
			// A non-zero message code becomes IDGClientException with the server's message; the
			// catch below rewraps it with the same text. Code 0 goes to doResult.
			if (result.getMessagecode() != 0) {// we got exception
				throw new IDGClientException(result.getMessage());
			} else {
				return doResult(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IDGClientException(e.getMessage());
		}
	}

	public IIDGResult submitJob(String fileName, String jobName, String ID,
			String priority, String[] authentication) throws IDGClientException {
		// A null name returns null; a missing file throws before anything is attached.
		if (fileName == null) {
			return null;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			throw new IDGClientException("file : [" + fileName
					+ "] is not exit.");
		}

		// create xml add attachment.
		try {
			IDGWSBuilder builder = new IDGWSBuilder();
			// Unlike the array overload, the XML gets the path string exactly as passed, not its
			// base name.
			byte[] xmlData = builder.buildXML(fileName, jobName, ID, priority,
					authentication);
			OctetStream octecStream = new OctetStream(zipData(xmlData));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("IDGWSInfo");
			client.addAttachment(apart);
		} catch (ParserConfigurationException e) {
			throw new IDGClientException("build xml error...");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// add file attachement
		try (InputStream is = new FileInputStream(file)) {
			OctetStream octecStream = new OctetStream(zipData(is));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			// The literal 000 is an octal zero, so the content ID is input_000.
			apart.setContentId("input_" + format(000));
			client.addAttachment(apart);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		IDGResult result = null;
		try {
			result = client.submitJobByAttatch();
			if (result.getMessagecode() != 0) {// we got exception
				throw new IDGClientException(result.getMessage());
			} else {
				return doResult(result);
			}
		} catch (Exception e) {
			throw new IDGClientException(e.getMessage());
		}
	}

	/**
	 * inputs and fileNames must be non-null, non-empty and the same length, or IDGClientException
	 * is thrown. Null streams are skipped but keep their index: {a, null, c} sends input_000 and
	 * input_002. RemoteException and IOException become IDGClientException.
	 */
	public IIDGResult submitJob(InputStream[] inputs, String[] fileNames,
			String jobName, String ID, String priority, String[] authentication)
			throws IDGClientException {
		IIDGResult idgResult = null;
		IDGResult result = null;
		if (inputs == null || inputs.length == 0 || fileNames == null
				|| fileNames.length == 0
				|| fileNames.length != inputs.length) {
			throw new IDGClientException("arg is invaild.");
		}
		try {
			// create xml add attachment.
			IDGWSBuilder builder = new IDGWSBuilder();
			byte[] xmlData = builder.buildXML(fileNames, jobName, ID, priority,
					authentication);
			OctetStream octecStream = new OctetStream(zipData(xmlData));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("IDGWSInfo");
			client.addAttachment(apart);
		} catch (ParserConfigurationException e) {
			throw new IDGClientException("build xml error...");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each non-null stream is read to its end but not closed here; the caller keeps ownership
		// of it.
		try {
			for (int i = 0; i < inputs.length; i++) {
				InputStream stream = inputs[i];
				if (stream != null) {
					OctetStream octecStream = new OctetStream(zipData(stream));
					OctetStreamDataSource octetDS = new OctetStreamDataSource(
							"", octecStream);
					DataHandler dh = new DataHandler(octetDS);
					AttachmentPart apart = new AttachmentPart(dh);
					apart.setContentId("input_" + format(i));
					client.addAttachment(apart);
				}
			}
			// The XML and input attachments go out in one call; doResult checks the message code
			// and collects the reply streams.
			result = client.submitJobByAttatch();
			idgResult = doResult(result);
		} catch (RemoteException e) {
			throw new IDGClientException(e.getMessage());
		} catch (IOException e) {
			client.clearAttachments();
			throw new IDGClientException(e.getMessage());
		}
		return idgResult;
	}

	public IIDGResult submitJob(InputStream input, String fileName,
			String jobName, String ID, String priority, String[] authentication)
			throws IDGClientException {
		// A null stream returns null before the XML is built; fileName is used only inside the
		// XML.
		if (input == null) {
			return null;
		}

		IIDGResult idgResult = null;
		IDGResult result = null;
		// create xml add attachment.
		try {
			IDGWSBuilder builder = new IDGWSBuilder();
			byte[] xmlData = builder.buildXML(fileName, jobName, ID, priority,
					authentication);
			OctetStream octecStream = new OctetStream(zipData(xmlData));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("IDGWSInfo");
			client.addAttachment(apart);
		} catch (ParserConfigurationException e) {
			throw new IDGClientException("build xml error...");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// add stream attachement
		try {
			OctetStream octecStream = new OctetStream(zipData(input));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("input_" + format(000));
			client.addAttachment(apart);
			// Any failure in zipping, sending or doResult, including a non-zero message code, is
			// rethrown as IDGClientException with the same message.
			result = client.submitJobByAttatch();
			idgResult = doResult(result);
		} catch (Exception e) {
			throw new IDGClientException(e.getMessage());
		}
		return idgResult;
	}

	public IIDGResult submitJob(byte[] buf, String fileName, String jobName,
			String ID, String priority, String[] authentication)
			throws IDGClientException {
		// A null or empty array returns null; the bytes are zipped directly as attachment
		// input_000.
		if (buf == null || buf.length == 0) {
			return null;
		}

		IIDGResult idgResult = null;
		IDGResult result = null;
		// create xml add attachment.
		try {
			IDGWSBuilder builder = new IDGWSBuilder();
			byte[] xmlData = builder.buildXML(fileName, jobName, ID, priority,
					authentication);
			OctetStream octecStream = new OctetStream(zipData(xmlData));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("IDGWSInfo");
			client.addAttachment(apart);
		} catch (ParserConfigurationException e) {
			throw new IDGClientException("build xml error...");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// add file attachement
		try {
			OctetStream octecStream = new OctetStream(zipData(buf));
			OctetStreamDataSource octetDS = new OctetStreamDataSource("",
					octecStream);
			DataHandler dh = new DataHandler(octetDS);
			AttachmentPart apart = new AttachmentPart(dh);
			apart.setContentId("input_" + format(000));
			client.addAttachment(apart);
			result = client.submitJobByAttatch();
			idgResult = doResult(result);
		} catch (Exception e) {
			throw new IDGClientException(e.getMessage());
		}
		return idgResult;
	}

	/**
	 * Zero-length array used only as the monitor for writeLog.
	 */
	static byte[] lock = new byte[0];

	/**
	 * Holding the shared static lock keeps concurrent callers from interleaving their text. Each
	 * call opens the log file in append mode, writes and closes it, and only prints any
	 * IOException.
	 */
	public static void writeLog(String content) {
		synchronized (lock) {
			try {
				FileWriter fw = new FileWriter("D:\\agentlog.txt", true);
				fw.write(content);
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A non-zero message code throws. Otherwise the stub's current attachments, the reply's, are
	 * wrapped in stub order as streams in an IDGResultImpl. With no attachments the result is null
	 * even on success. Any other failure, such as an unexpected attachment type, becomes
	 * IDGClientException.
	 */
	private IIDGResult doResult(IDGResult result) throws IDGClientException {
		IIDGResult idgResult = null;
		try {
			if (result.getMessagecode() != 0) {// we got exception
				throw new IDGClientException(result.getMessage());
			} else {
				Object[] ap = client.getAttachments();
				if (ap.length > 0) {
					InputStream[] isAry = new InputStream[ap.length];
					for (int i = 0; i < ap.length; i++) {
						isAry[i] = ((AttachmentPart) ap[i]).getDataHandler()
								.getInputStream();
					}
					idgResult = new IDGResultImpl(isAry);
				}
			}
		} catch (Exception e) {
			throw new IDGClientException(e.getMessage());
		}
		return idgResult;
	}

	/**
	 * Sample run: writes the first returned stream to D:\ppppage.pdf and each later stream j to
	 * D:\j_ppppage.pdf.
	 */
	public static void main(String[] args) {
		// Host and port come from the system properties idg.host and idg.port, with built-in
		// defaults when they are unset.
		IDGClientImpl client = null;
		try {
			client = new IDGClientImpl(System.getProperty("idg.host",
					"203.0.113.70"), System.getProperty("idg.port", "8899"));
		} catch (IDGClientException e) {
			e.printStackTrace();
		}
		client.setTimeOut(1000 * 10000);
		IIDGResult result = null;
		try {
			String[] filenames = new String[2];
			filenames[0] = "D:\\seal.xml";
			filenames[1] = "D:\\ONE.pdf";

			// Sends two files with empty job name, ID and priority, plus two authentication
			// parameters.
			result = client.submitJob(filenames, "", "", "",
					new String[] { "Jane Roe", "PASSWORD" });

			InputStream[] streams = result.getStreams();

			if ((streams != null) && (streams.length > 0)) {
				for (int j = 0; j < streams.length; j++) {
					client.save(streams[j], new File("D:\\" + (j == 0 ? "" : j + "_")
							+ "ppppage.pdf"));
				}
			}

			result.closeStreams();

		} catch (IDGClientException idgEx) {
			System.out.println(idgEx.getErrorMessage());
			idgEx.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (result != null) {
				result.closeStreams();
			}
		}

	}

	/**
	 * Copies in 10,240-byte chunks until read returns -1, overwriting destFile. The output file is
	 * closed even on failure; the input stays open for the caller to close, for example through
	 * IIDGResult.closeStreams.
	 */
	public void save(InputStream in, File destFile) throws Exception {
		byte[] buf = new byte[10240];
		int len = -1;
		OutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

}
