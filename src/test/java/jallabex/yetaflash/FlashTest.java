package jallabex.yetaflash;

import static jallabex.yetaflash.TestSupport.*;
import static org.junit.Assert.*;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Program button against the bootloader stand-in on a socat pty, its errors, and closing. */
public class FlashTest {
	/** What reads the device end of the pty. */
	private Process device;
	private DriverClass frame;

	@BeforeClass
	public static void setUp() throws Exception {
		startPort();
	}

	@After
	public void tearDown() {
		closeWindows();
		if (device != null) {
			device.destroy();
		}
	}

	/** Opens the main window with the pty chosen in its Serial Configuration panel. */
	private void openWithPort() throws Exception {
		CurrentConfiguration.comPort = "";
		frame = openDriver();
		waitFor(() -> PORT.getPath().equals(CurrentConfiguration.comPort));
	}

	private void program(File hex) throws Exception {
		JTextField box = find(frame, JTextField.class).get(0);
		EventQueue.invokeAndWait(() -> box.setText(hex == null ? "" : hex.getPath()));
		click(button(frame, "Program"));
	}

	/** Whether the pty can be opened, which gnu.io refuses while the program holds it. */
	private static boolean portFree() throws Exception {
		try {
			CommPortIdentifier.getPortIdentifier(PORT.getPath()).open("FlashTest", 1000).close();
			return true;
		} catch (NoSuchPortException | PortInUseException e) {
			return false;
		}
	}

	/**
	 * 40 records of 16 bytes, more than one buffer, with the escaped 0x13 and 0xA5 among them, after
	 * an extended address record, whose bytes are no data.
	 */
	private static byte[] writeHex(File file) throws IOException {
		byte[] data = new byte[640];
		StringBuilder hex = new StringBuilder(":020000040000FA\n");
		for (int address = 0; address < data.length; address += 16) {
			int sum = 16 + (address >> 8) + address;
			hex.append(String.format(":10%04X00", address));
			for (int i = address; i < address + 16; i++) {
				data[i] = (byte) (i % 3 == 0 ? 0x13 : i % 5 == 0 ? 0xA5 : i * 7);
				hex.append(String.format("%02X", data[i]));
				sum += data[i];
			}
			hex.append(String.format("%02X\n", -sum & 0xFF));
		}
		Files.write(file.toPath(), (hex + ":00000001FF\n").getBytes("US-ASCII"));
		return data;
	}

	@Test
	public void programFlashesTheFileThroughTheBootloader() throws Exception {
		File out = new File("target/flashed.bin");
		out.delete();
		File hex = new File("target/blink.hex");
		byte[] data = writeHex(hex);
		openWithPort();
		program(hex);
		// While the run waits for the bootloader, Program can't start a second one.
		JProgressBar progress = find(frame, JProgressBar.class).get(0);
		waitFor(() -> "Connecting...".equals(progress.getString()));
		assertFalse(button(frame, "Program").isEnabled());
		device = startStub("stubs/AxonBootloader.java", DEVICE.getPath(), out.getPath());

		ListModel<?> status = find(frame, JList.class).get(0).getModel();
		List<Object> lines = new ArrayList<Object>();
		waitFor(() -> {
			lines.clear();
			for (int i = 0; i < status.getSize(); i++) {
				lines.add(status.getElementAt(i));
			}
			return lines.contains("Flashing SUCCESSFUL!") || lines.contains("Flashing FAILED!");
		});
		assertEquals("Flashing SUCCESSFUL!", lines.get(lines.size() - 1));
		String[] steps = { "Bootloader V", "Target: ", "Buffer: ", "Size Available: ", " ", "Flash Successfully in " };
		for (int i = 0; i < steps.length; i++) {
			assertTrue(lines.get(i).toString().startsWith(steps[i]));
		}
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		waitFor(() -> portFree());
		waitFor(() -> button(frame, "Program").isEnabled());
	}

	@Test
	public void programWithoutAFileAsksForOne() throws Exception {
		openWithPort();
		program(null);
		JOptionPane message = waitFor(() -> inDialog(JOptionPane.class));
		assertEquals("Please select a the file you wish to use to flash.", message.getMessage());
		// The port opened for the click is closed once the message is answered.
		click(button(message, "OK"));
		waitFor(() -> portFree());
	}

	@Test
	public void programOnAPortThatIsGoneSaysSo() throws Exception {
		openWithPort();
		CurrentConfiguration.comPort = new File("target/ttyGone").getAbsolutePath();
		program(new File("target/blink.hex"));
		JOptionPane message = waitFor(() -> inDialog(JOptionPane.class));
		assertEquals("The port does not exist anymore.", message.getMessage());
	}

	@Test
	public void programAtABaudRateThePortRefusesSaysSoAndFreesThePort() throws Exception {
		openWithPort();
		CurrentConfiguration.baudRate = 14400;
		program(new File("target/blink.hex"));
		JOptionPane message = waitFor(() -> inDialog(JOptionPane.class));
		assertEquals("This application does not work with the COM port you selected.", message.getMessage());
		waitFor(() -> portFree());
	}

	/** Turns System.exit into an exception, so that the test JVM goes on. */
	private static class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void closingTheWindowReleasesThePortAndEnds() throws Exception {
		// No bootloader answers: the program sends its password until it is closed.
		device = new ProcessBuilder("cat", DEVICE.getPath()).redirectOutput(new File("/dev/null")).start();
		writeHex(new File("target/blink.hex"));
		openWithPort();
		program(new File("target/blink.hex"));
		// The program has the port once it sends its password.
		JProgressBar progress = find(frame, JProgressBar.class).get(0);
		waitFor(() -> "Connecting...".equals(progress.getString()));

		System.setSecurityManager(new ExitTrap());
		try {
			EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			fail("the program did not end");
		} catch (InvocationTargetException e) {
			assertEquals("exit 0", e.getCause().getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(portFree());
	}
}
