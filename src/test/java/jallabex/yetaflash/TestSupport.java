package jallabex.yetaflash;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
 * Helpers for the tests: finds the program's components and dialogs, and starts the socat pty pair
 * and the stand-ins of stubs/.
 */
class TestSupport {
	static final File PORT = new File("target/ttyAxon").getAbsoluteFile();
	static final File DEVICE = new File("target/ttyAxonDevice").getAbsoluteFile();
	private static Process socat;

	/** Polls until the probe gives neither null nor false, for 20 s at the most. */
	static <T> T waitFor(Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks later on the event thread, as a click may open a modal dialog there. */
	static void click(final AbstractButton b) {
		EventQueue.invokeLater(b::doClick);
	}

	/** The first component of this type in a showing dialog, or null. */
	static <T extends Component> T inDialog(Class<T> type) {
		for (Window w : Window.getWindows()) {
			List<T> found = w instanceof JDialog && w.isShowing() ? find(w, type) : null;
			if (found != null && !found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	/** Builds the main window on the event thread, where main builds it too. */
	static FutureTask<DriverClass> startDriver() throws Exception {
		startPort();
		FutureTask<DriverClass> frame = new FutureTask<DriverClass>(DriverClass::new);
		EventQueue.invokeLater(frame);
		return frame;
	}

	static DriverClass openDriver() throws Exception {
		return portsListed(startDriver().get(20, TimeUnit.SECONDS));
	}

	/**
	 * Waits until the window's Serial Configuration panel has listed the ports, so that no two
	 * windows' port scans overlap: gnu.io leaves out a port that another scan is trying.
	 */
	static DriverClass portsListed(DriverClass frame) throws Exception {
		waitFor(() -> {
			for (JComboBox<?> box : find(frame, JComboBox.class)) {
				if (((DefaultComboBoxModel<?>) box.getModel()).getIndexOf(PORT.getPath()) >= 0) {
					return true;
				}
			}
			return false;
		});
		return frame;
	}

	static void closeWindows() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/**
	 * Starts a stand-in of stubs/ and waits for the line it prints once it is ready; one that fails
	 * to start closes its output with no line.
	 */
	static Process startStub(String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectError(Redirect.INHERIT).start();
		assertNotNull(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
		return p;
	}

	/**
	 * Starts, once for all the tests, a socat pty pair: PORT for the program, named to gnu.io as the
	 * README does, and DEVICE for the stand-in.
	 */
	static synchronized void startPort() throws Exception {
		if (socat != null) {
			return;
		}
		System.setProperty("gnu.io.rxtx.SerialPorts", PORT.getPath());
		PORT.delete();
		DEVICE.delete();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT,
				"pty,raw,echo=0,link=" + DEVICE).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		waitFor(() -> PORT.exists() && DEVICE.exists());
	}
}
