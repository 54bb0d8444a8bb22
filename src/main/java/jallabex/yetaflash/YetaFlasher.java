/*
 * Drives a flashing run from the flashing panel's two buttons. One button picks a .hex file
 * through a file chooser and enables Program. The other opens the serial port from
 * CurrentConfiguration, loads the file and runs an MCU's flash on a background thread. The class
 * also serves as the MCU's callback, forwarding status text and progress to the panel and handing
 * out the open connection and file loader. The single static connection is closed by
 * resetConnection before each new run, after every failure or success report, and on window close.
 */
package jallabex.yetaflash;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jallabex.io.file.ExtensionFileFilter;
import jallabex.io.file.FileLoader;
import jallabex.io.serial.SerialConnection;
import jallabex.yetaflash.mcu.factory.FlashingFailedException;
import jallabex.yetaflash.mcu.factory.MCU;
import jallabex.yetaflash.mcu.factory.MCUFactory;

public class YetaFlasher implements YetaFlasherInterface{
	/**
	 * Static, so every YetaFlasher shares it; it is null whenever no run holds a port.
	 */
	private static SerialConnection sc;
	private YetaFlasherPanel gui;
	private MCU mcu;
	private FileLoader programFileLoader = null;

	public YetaFlasher(YetaFlasherPanel yetaFlasherPanel) {
		gui = yetaFlasherPanel;
		gui.addProgramFileButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				programFileButtonActionPerformed(e);

			}
		});

		gui.addProgramButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				programButtonActionPerformed(e);
			}
		});
	}

	private void programFileButtonActionPerformed(ActionEvent e) {
        JFileChooser fc = new JFileChooser();
        try {
			// Starts in the process's working directory; if that cannot be resolved, the trace is
			// printed and the chooser's default directory is kept.
			fc.setCurrentDirectory(new File(".").getCanonicalFile());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        fc.setAcceptAllFileFilterUsed(false);
        
        FileFilter filter = new ExtensionFileFilter("HEX Files", "hex");
        fc.setFileFilter(filter);

        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
        	// Strips a final ".hex" and appends it once, so "a.hex" and "a" both become "a.hex".
        	gui.hexFileSetText( fc.getSelectedFile().getAbsolutePath().replaceAll("\\.hex$", "") + ".hex");
        	gui.flashButtonEnabled(true);
        }
        
	}

	private void programButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Any connection left from an earlier run is closed before a new one is opened on the
			// configured port and baud rate.
			resetConnection();
			sc = new SerialConnection(CurrentConfiguration.comPort, CurrentConfiguration.baudRate);
			// An empty path still opens the port first; the else branch closes it again.
			if (getFileName().compareTo("") != 0) {
				programFileLoader= new FileLoader(new File(getFileName()));
				// this is handed over as the callback through which the MCU reaches the
				// connection, the file loader and the status and progress display.
				mcu = MCUFactory.getMCU("AxonII", this);
				// Program stays disabled until this run ends, so that no second run closes its port.
				gui.flashButtonEnabled(false);
				(new Thread(new Runnable(){
					public void run() {
						try {
							// Runs off the event dispatch thread; IOException and
							// FlashingFailedException both end in failed(), which closes the port,
							// and finally re-enables Program whatever the outcome.
							mcu.flash();
						} catch (IOException e) {
							failed();
							JOptionPane.showMessageDialog(gui, "An error occured while flashing.");
						} catch (FlashingFailedException e) {
							failed();
							JOptionPane.showMessageDialog(gui, "An error occured while flashing.");
						} finally {
							gui.flashButtonEnabled(true);
						}
					}})).start();
			} else {
				JOptionPane.showMessageDialog(gui, "Please select a the file you wish to use to flash.");
				resetConnection();
			}
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(gui, "The file you specified cannot be found.");
			resetConnection();
		} catch (NoSuchPortException e) {
			JOptionPane.showMessageDialog(gui, "The port does not exist anymore.");
			resetConnection();
		} catch (PortInUseException e) {
			JOptionPane.showMessageDialog(gui, "The port you selected is in use.");
			resetConnection();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(gui, "An I/O Exception occured.");
			resetConnection();
		} catch (UnsupportedCommOperationException e) {
			JOptionPane.showMessageDialog(gui, "This application does not work with the COM port you selected.");
			resetConnection();
		}

	}
	
	/**
	 * Can be called any number of times: a null connection is skipped, and sc is cleared so the
	 * next call does nothing.
	 */
	private void resetConnection(){
		if(sc!=null){
			sc.close();
		}
		sc=null;
	}

	public void appendToStatusArea(String msg) {
		gui.appendToStatusArea(msg);
	}
	
	public void appendToStatusArea() {
		// Appends a single space, giving a visually blank line.
		gui.appendToStatusArea(" ");
	}

	public void clearStatusArea() {
		gui.clearStatusArea();
	}
	
	public void setProgress(int percentage) {
		gui.setProgress(percentage);
	}
	
	public void setProgressText(String msg) {
		gui.setProgressText(msg);
	}
	
	public String getFileName() {
		return gui.getFileName();
	}
	
	public long getFileSize(){
		// Always 0; the size is not computed here.
		return 0;
	}
	
	public FileLoader getFileLoader() {
		return programFileLoader;
	}
	
	public SerialConnection getSerialConnection() {
		// Returns null outside a run, for example after failed, successful or resetConnection.
		return sc;
	}
	
	public void failed(){
		// A blank line sets the verdict apart; progress goes to 100 on failure too, and the port
		// is then closed.
		gui.appendToStatusArea("");
		gui.appendToStatusArea("Flashing FAILED!");
		setProgressText("FAILED!");
		setProgress(100);
		resetConnection();
	}

	public void successful() {
		appendToStatusArea("");
		appendToStatusArea("Flashing SUCCESSFUL!");
		setProgressText("SUCCESSFUL!");
		setProgress(100);
		resetConnection();
	}

	public WindowListener getWindowListener() {
		return new MyWindowListener();
	}

	public void close() {
		resetConnection();
		// The port is closed before exiting, even if a flash thread is still running.
		System.exit(0);
	}

	/**
	 * Only windowClosing acts; the other callbacks are empty to satisfy the interface.
	 */
	public class MyWindowListener implements WindowListener {
		public void windowClosing(WindowEvent event) {
			YetaFlasher.this.close();
		}

		public void windowOpened(WindowEvent event) {
		}

		public void windowClosed(WindowEvent event) {
		}

		public void windowIconified(WindowEvent event) {
		}

		public void windowDeiconified(WindowEvent event) {
		}

		public void windowActivated(WindowEvent event) {
		}

		public void windowDeactivated(WindowEvent event) {
		}
	}

}
