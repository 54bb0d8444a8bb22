/*
 * Base class for microcontroller flashers: subclasses implement flash(), and status, progress,
 * file and result calls are forwarded to the YetaFlasherInterface passed in. The constructor
 * caches that object's serial connection and file loader in public fields for subclasses. It then
 * clears the status area and sets progress to zero.
 */
package jallabex.yetaflash.mcu.factory;

import java.io.IOException;

import jallabex.io.file.FileLoader;
import jallabex.io.serial.SerialConnection;
import jallabex.misc.radixConverts;
import jallabex.yetaflash.YetaFlasherInterface;

public abstract class MCU extends radixConverts implements MCUInterface
{
	public SerialConnection sc;
	public YetaFlasherInterface yetaFlasher;
	public FileLoader programFile;
	
	public MCU(YetaFlasherInterface yetaFlasher)
	{
		this.yetaFlasher = yetaFlasher;
		// Read once here, so a connection or loader that getSerialConnection or getFileLoader
		// returns later is not seen by this instance.
		this.sc = yetaFlasher.getSerialConnection();
		programFile = yetaFlasher.getFileLoader();
		clearStatusArea();
		setProgress(0);
	}
	
	public abstract void flash() throws IOException, FlashingFailedException;
	
	@Override public String getFileName() { return yetaFlasher.getFileName(); }
	/**
	 * Size comes from the cached loader, while the name is asked of yetaFlasher on each call.
	 */
	@Override public long getFileSize() { return programFile.length(); }

	@Override public void appendToStatusArea(String msg) { yetaFlasher.appendToStatusArea(msg); }
	@Override public void appendToStatusArea() { yetaFlasher.appendToStatusArea(); }
	@Override public void clearStatusArea() { yetaFlasher.clearStatusArea(); }
	
	@Override public void setProgress(int percentage) { yetaFlasher.setProgress(percentage); }
	@Override public void setProgressText(String msg) { yetaFlasher.setProgressText(msg); }
	
	@Override public void failed() { yetaFlasher.failed(); }
	@Override public void successful() { yetaFlasher.successful(); }
}
