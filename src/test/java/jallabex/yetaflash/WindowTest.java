/*
 * Opens the main window through the test helpers and checks its title and both panels. Checks the
 * Serial Configuration panel's default port, board and baud rate, and that a new baud choice
 * reaches CurrentConfiguration. Checks the .hex chooser's filter and that the chosen path lands in
 * the text box. Every window is disposed after each test, so the next test finds only its own.
 */
package jallabex.yetaflash;

import static jallabex.yetaflash.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Test;

/** The main window, its Serial Configuration panel and the choice of a .hex file. */
public class WindowTest {

	@After
	public void tearDown() {
		closeWindows();
	}

	@Test
	public void mainWindowOpensWithTitleAndBothPanels() throws Exception {
		DriverClass frame = openDriver();
		EventQueue.invokeAndWait(() -> frame.setVisible(true));
		assertTrue(frame.isShowing());
		assertEquals("McUber - beta", frame.getTitle());
		assertEquals(1, find(frame, SerialConnectionPanel.class).size());
		assertEquals(1, find(frame, YetaFlasherPanel.class).size());
	}

	@Test
	public void serialPanelListsPortsAndBaudRatesAndRecordsTheChoice() throws Exception {
		// Clearing the shared static settings first shows that the values checked below are
		// written by the panel, not left from an earlier test.
		CurrentConfiguration.comPort = "";
		CurrentConfiguration.baudRate = 0;
		DriverClass frame = openDriver();
		waitFor(() -> PORT.getPath().equals(CurrentConfiguration.comPort));
		assertEquals(57600, CurrentConfiguration.baudRate);
		JComboBox<?> baud = null;
		boolean axon = false;
		for (JComboBox<?> box : find(frame, JComboBox.class)) {
			// The boxes are told apart by what they show: the one at 57600 is taken as the baud
			// box, and one must show the board name.
			baud = "57600".equals(box.getSelectedItem()) ? box : baud;
			axon |= "Axon II".equals(box.getSelectedItem());
		}
		assertTrue(axon);
		assertEquals(7, baud.getItemCount());
		JComboBox<?> chosen = baud;
		// invokeAndWait returns only after the change has run on the event thread, so its effect
		// is checked without polling.
		EventQueue.invokeAndWait(() -> chosen.setSelectedItem("115200"));
		assertEquals(115200, CurrentConfiguration.baudRate);
	}

	@Test
	public void chooserOffersHexFilesAndPutsTheChosenPathInTheBox() throws Exception {
		DriverClass frame = openDriver();
		// The chooser is modal, so the click is queued rather than run here, and the dialog is
		// then polled for.
		click(button(frame, "..."));
		JFileChooser chooser = waitFor(() -> inDialog(JFileChooser.class));
		FileFilter filter = chooser.getFileFilter();
		assertEquals("HEX Files", filter.getDescription());
		assertEquals(1, chooser.getChoosableFileFilters().length);
		// A folder passes, the extension's case is ignored, and a name that merely contains .hex
		// is refused.
		assertTrue(filter.accept(new File("src")));
		assertTrue(filter.accept(new File("blink.HEX")));
		assertFalse(filter.accept(new File("blink.hex.txt")));

		File hex = new File("target/blink.hex").getAbsoluteFile();
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(hex);
			chooser.approveSelection();
		});
		JTextField box = find(frame, JTextField.class).get(0);
		// The box is filled on the event thread once the chooser returns, so it is polled rather
		// than read at once.
		waitFor(() -> hex.getPath().equals(box.getText()));
		assertTrue(button(frame, "Program").isEnabled());
	}
}
