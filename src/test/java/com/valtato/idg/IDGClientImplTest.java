/*
 * Runs IDGClientImpl's submitJob overloads, its helpers and the sample programs against an
 * IDGServerStandIn that is started once on a free port for the whole class. That server answers
 * each job by sending back every input as a reply stream, in order, so each test compares the
 * streams the client returns with the contents it sent. Files come from a per-test temporary
 * folder, except in the last three tests, which use fixed paths on drive D. Failures are expected
 * as IDGClientException, and stub() reads the client's private Axis stub to check that no
 * attachments are left behind.
 */
package com.valtato.idg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.axis.client.Stub;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.IDGServerStandIn;
import test.com.ThreadTest;

/**
 * The client's jobs against the stand-in IDG server from stubs/, started here on a free port.
 */
public class IDGClientImplTest {
	/**
	 * Passed as the authentication parameters; the server checks no sign-in, so any pair works.
	 */
	private static final String[] AUTH = new String[] { "user", "pass" };
	private static SimpleAxisServer server;
	/**
	 * Kept as a string because IDGClientImpl takes the port that way.
	 */
	private static String port;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system choose a free port, and the chosen one is read back from the
		// server socket.
		server = IDGServerStandIn.start(0);
		port = String.valueOf(server.getServerSocket().getLocalPort());
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	/**
	 * newFile fails when the name already exists, so names must be unique within a test.
	 */
	private File file(String name, String content) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content.getBytes("utf-8"));
		return file;
	}

	/**
	 * The count is checked first, so a missing or extra stream fails with a clear message instead
	 * of an index error. The streams are closed through the result afterwards.
	 */
	private static void assertStreams(IIDGResult result, String... expected)
			throws IOException {
		InputStream[] streams = result.getStreams();
		assertEquals(expected.length, streams.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], new String(streams[i].readAllBytes(), "utf-8"));
		}
		result.closeStreams();
	}

	/**
	 * On Linux, each entry in /proc/self/fd is a link to what that descriptor has open, and none
	 * may point at the file. A descriptor closed between listing and reading throws, and it is
	 * skipped.
	 */
	private static void assertNotOpen(File file) throws IOException {
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths
				.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					assertNotEquals(file.toPath(), Files.readSymbolicLink(fd));
				} catch (IOException closedSinceListed) {
				}
			}
		}
	}

	@Test
	public void submitJobFromFilesReturnsEachFileInOrder() throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		File pdf = file("one.pdf", "%PDF one");
		// The xml file is listed first and its content comes back first, so the order of the paths
		// is the order of the reply streams.
		assertStreams(client.submitJob(new String[] {
				file("seal.xml", "<seal/>").getPath(), pdf.getPath() }, "job",
				"1", "5", AUTH), "<seal/>", "%PDF one");
		// The client must have closed the files it read.
		assertNotOpen(pdf);
	}

	@Test
	public void submitJobFromOneFile() throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		File file = file("a.xml", "one file");
		assertStreams(client.submitJob(file.getPath(), "job", "1", "5", AUTH),
				"one file");
		assertNotOpen(file);
	}

	@Test
	public void submitJobFromStreamArraySkipsNullStreams() throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		InputStream[] inputs = new InputStream[] {
				new FileInputStream(file("a", "a")), null,
				new FileInputStream(file("c", "c")) };
		// The null stream is skipped while names still has three entries, so only a and c come
		// back.
		assertStreams(client.submitJob(inputs, new String[] { "a", "b", "c" },
				"job", "1", "5", AUTH), "a", "c");
	}

	@Test
	public void submitJobFromOneStream() throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		assertStreams(client.submitJob(new FileInputStream(file("s", "stream")),
				"s", "job", "1", "5", AUTH), "stream");
		// available() counts only the first part of this stream
		assertStreams(client.submitJob(new SequenceInputStream(
				new ByteArrayInputStream("str".getBytes()),
				new ByteArrayInputStream("eam".getBytes())), "s", "job", "1", "5",
				AUTH), "stream");
	}

	@Test
	public void submitJobFromByteArray() throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		assertStreams(client.submitJob("bytes".getBytes("utf-8"), "b", "job",
				"1", "5", AUTH), "bytes");
	}

	@Test
	public void setServerIPPointsTheClientAtAnotherServer() throws Exception {
		// No server listens on port 1 here, so the call only succeeds if setServerIP replaced both
		// the host and the port.
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", "1");
		client.setServerIP("127.0.0.1", port);
		assertStreams(client.submitJob("moved".getBytes("utf-8"), "b", "job",
				"1", "5", AUTH), "moved");
	}

	@Test(timeout = 30000)
	public void setTimeOutEndsACallToASilentServer() throws Exception {
		// This socket accepts connections into its backlog but never reads or answers, so only the
		// client's timeout can end the call. The 30 second JUnit limit fails the test if the call
		// hangs.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress
				.getByName("127.0.0.1"));
		try {
			IDGClientImpl client = new IDGClientImpl("127.0.0.1", String
					.valueOf(silent.getLocalPort()));
			client.setTimeOut(1);
			client.submitJob("x".getBytes("utf-8"), "x", "", "", "", AUTH);
			fail("no timeout");
		} catch (IDGClientException e) {
			// the stub gave up waiting for a reply
		} finally {
			silent.close();
		}
	}

	@Test
	public void emptyInputGivesNullAndBadInputGivesIDGClientException()
			throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		// Null or empty input returns null without an exception.
		assertNull(client.submitJob((String[]) null, "", "", "", AUTH));
		assertNull(client.submitJob(new String[0], "", "", "", AUTH));
		assertNull(client.submitJob((String) null, "", "", "", AUTH));
		assertNull(client.submitJob((InputStream) null, "x", "", "", "", AUTH));
		assertNull(client.submitJob((byte[]) null, "x", "", "", "", AUTH));
		assertNull(client.submitJob(new byte[0], "x", "", "", "", AUTH));
		// This file is never created, so reading it fails.
		String missing = new File(folder.getRoot(), "missing").getPath();
		InputStream[] one = new InputStream[] { new ByteArrayInputStream(
				new byte[] { 1 }) };
		assertThrows(IDGClientException.class, () -> client.submitJob(missing,
				"", "", "", AUTH));
		assertThrows(IDGClientException.class, () -> client.submitJob(
				(InputStream[]) null, new String[] { "a" }, "", "", "", AUTH));
		assertThrows(IDGClientException.class, () -> client.submitJob(one,
				null, "", "", "", AUTH));
		assertThrows(IDGClientException.class, () -> client.submitJob(one,
				new String[] { "a", "b" }, "", "", "", AUTH));
		// The stub's attachment list is empty after each failure, so a rejected job leaves nothing
		// to be sent with the next call.
		assertEquals(0, stub(client).getAttachments().length);
		// The first file exists and the second is missing, so the failure comes after one input
		// could already have been read.
		String present = file("present", "x").getPath();
		assertThrows(IDGClientException.class, () -> client.submitJob(
				new String[] { present, missing }, "", "", "", AUTH));
		assertEquals(0, stub(client).getAttachments().length);
		InputStream closed = new FileInputStream(present);
		// The stream is closed before use, so reading it fails inside the client.
		closed.close();
		assertThrows(IDGClientException.class, () -> client.submitJob(
				new InputStream[] { closed }, new String[] { "a" }, "", "", "", AUTH));
		assertEquals(0, stub(client).getAttachments().length);
	}

	@Test
	public void badAddressOrNoServerGivesIDGClientException() throws Exception {
		// A port that is not a number already fails in the constructor.
		assertThrows(IDGClientException.class, () -> new IDGClientImpl(
				"127.0.0.1", "abc"));
		// Closing the socket frees the port, so the call to it is refused.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", String
				.valueOf(gone.getLocalPort()));
		assertThrows(IDGClientException.class, () -> client.submitJob(
				new InputStream[] { new ByteArrayInputStream(new byte[] { 1 }) },
				new String[] { "a" }, "", "", "", AUTH));
	}

	@Test
	public void nonzeroMessageCodeReachesTheCallerWithTheServersMessage()
			throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		try {
			// The null stream is skipped, so the server gets the job info but no input and answers
			// with code 2. The client turns that into an IDGClientException that carries the
			// server's message.
			client.submitJob(new InputStream[] { null }, new String[] { "a" },
					"", "", "", AUTH);
			fail("no error");
		} catch (IDGClientException e) {
			assertEquals("no input_NNN attachment", e.getErrorMessage());
		}
	}

	@Test
	public void zipDataWrapsThePayloadInOneDeflatedEntryNamedZip()
			throws Exception {
		IDGClientImpl client = new IDGClientImpl("127.0.0.1", port);
		byte[] data = "payload payload payload".getBytes("utf-8");
		// zipData must give the same archive shape from bytes and from a stream: one deflated
		// entry named zip that holds the payload unchanged.
		for (byte[] zipped : new byte[][] { client.zipData(data),
				client.zipData(new ByteArrayInputStream(data)) }) {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
					zipped));
			ZipEntry entry = zip.getNextEntry();
			assertEquals("zip", entry.getName());
			assertEquals(ZipEntry.DEFLATED, entry.getMethod());
			assertArrayEquals(data, zip.readAllBytes());
			assertNull(zip.getNextEntry());
		}
		// format pads to at least three digits and leaves longer numbers whole: 7 gives 007, and
		// 1234 stays 1234.
		assertEquals("007", client.format(7));
		assertEquals("1234", client.format(1234));
	}

	@Test
	public void writeLogAppendsToTheAgentLog() throws Exception {
		File log = new File("D:\\agentlog.txt");
		// The log is deleted first, so the file holds only these two calls, joined with no
		// separator.
		log.delete();
		IDGClientImpl.writeLog("first;");
		IDGClientImpl.writeLog("second");
		assertEquals("first;second", new String(Files.readAllBytes(log
				.toPath()), "utf-8"));
	}

	@Test
	public void mainSavesTheSampleJobsOutput() throws Exception {
		// main reads these two fixed files as its sample job.
		Files.write(new File("D:\\seal.xml").toPath(), "<seal/>".getBytes());
		Files.write(new File("D:\\ONE.pdf").toPath(), "%PDF one".getBytes());
		// main takes the server address from the idg.host and idg.port properties.
		System.setProperty("idg.host", "127.0.0.1");
		System.setProperty("idg.port", port);
		IDGClientImpl.main(new String[0]);
		// The first reply stream, the seal, is saved as ppppage.pdf, and the second, the pdf, as
		// 1_ppppage.pdf.
		assertEquals("<seal/>", new String(Files.readAllBytes(new File(
				"D:\\ppppage.pdf").toPath())));
		assertEquals("%PDF one", new String(Files.readAllBytes(new File(
				"D:\\1_ppppage.pdf").toPath())));
	}

	@Test
	public void threadTestPairsByNameAndSavesEachOutputUnderThePdfName()
			throws Exception {
		File pdfs = new File("D:\\pdfs");
		File xmls = new File("D:\\xmls");
		pdfs.mkdir();
		xmls.mkdir();
		String[] names = { "p", "q", "r" };
		// the xml files are made in the opposite order, so listings need not pair them
		for (int i = 0; i < names.length; i++) {
			// The index is reversed: for i = 0 the pdf written is p.pdf while the xml is r.xml, so
			// the creation order differs between the two folders.
			String xml = names[names.length - 1 - i];
			Files.write(new File(pdfs, names[i] + ".pdf").toPath(), ("%PDF " + names[i])
					.getBytes());
			Files.write(new File(xmls, xml + ".xml").toPath(), ("<" + xml + "/>")
					.getBytes());
			// Old outputs are removed so that files from a previous run cannot pass the checks.
			new File("D:\\test\\" + names[i] + ".pdf").delete();
		}
		System.setProperty("idg.host", "127.0.0.1");
		System.setProperty("idg.port", port);
		ThreadTest.main(new String[0]);
		// ThreadTest.main may return while its threads still run, so each live ThreadTest thread
		// is joined before the outputs are read.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ThreadTest) {
				thread.join();
			}
		}
		for (String name : names) {
			// For each name, the xml reply is saved as name.pdf and the pdf reply as 1_name.pdf,
			// which shows that the files are paired by name and not by listing order.
			assertEquals("<" + name + "/>", new String(Files.readAllBytes(new File(
					"D:\\test\\" + name + ".pdf").toPath())));
			assertEquals("%PDF " + name, new String(Files.readAllBytes(new File(
					"D:\\test\\1_" + name + ".pdf").toPath())));
		}
	}

	/**
	 * Reads the private field client by reflection to reach the Axis stub and its attachment list.
	 */
	private static Stub stub(IDGClientImpl client) throws Exception {
		Field field = IDGClientImpl.class.getDeclaredField("client");
		field.setAccessible(true);
		return (Stub) field.get(client);
	}
}
