/*
 * Extends the MCU callback interface with access to the open serial connection, the loaded program
 * file and a window listener.
 */
package jallabex.yetaflash;

import java.awt.event.WindowListener;

import jallabex.io.file.FileLoader;
import jallabex.io.serial.SerialConnection;
import jallabex.yetaflash.mcu.factory.MCUInterface;

public interface YetaFlasherInterface extends MCUInterface {
	
	public abstract SerialConnection getSerialConnection();

	public abstract WindowListener getWindowListener();
	
	public abstract FileLoader getFileLoader();
}
