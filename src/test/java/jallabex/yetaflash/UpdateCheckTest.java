package jallabex.yetaflash;

import static jallabex.yetaflash.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The update check at start, against the version-server stand-in behind the proxy settings. */
public class UpdateCheckTest {
	private static final File VERSION = new File("target/version.txt");
	private static Process server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Files.write(VERSION.toPath(), "1\n".getBytes());
		server = startStub("stubs/VersionServer.java", "" + port, VERSION.getPath());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.destroy();
	}

	@After
	public void tearDown() {
		closeWindows();
	}

	@Test
	public void newerVersionAsksAndNoOpensTheWindow() throws Exception {
		Files.write(VERSION.toPath(), "2\n".getBytes());
		FutureTask<DriverClass> frame = startDriver();
		JOptionPane question = waitFor(() -> inDialog(JOptionPane.class));
		assertTrue(question.getMessage().toString().contains("A new version"));
		// The window only comes once the question is answered, so No is clicked before the window
		// is awaited.
		click(button(question, "No"));
		assertEquals("McUber - beta", portsListed(frame.get(20, TimeUnit.SECONDS)).getTitle());
	}

	@Test
	public void sameVersionOrNoNumberAsksNothing() throws Exception {
		// The second content holds no number, covering a reply that can't be read as a version.
		for (String first : new String[] { "1\n", "version two\n" }) {
			Files.write(VERSION.toPath(), first.getBytes());
			// A question would hold the constructor, and the window would not come.
			openDriver();
			assertNull(inDialog(JOptionPane.class));
		}
	}

	@Test
	public void aServerThatDoesNotAnswerDelaysTheWindowOnlyBriefly() throws Exception {
		// Takes the connection and sends nothing.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			openDriver();
		} finally {
			System.setProperty("http.proxyPort", "" + port);
		}
	}
}
