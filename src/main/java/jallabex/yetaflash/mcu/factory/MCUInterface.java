/*
 * Reporting operations an MCU needs: status text, progress, program file name and size, and final
 * outcome.
 */
package jallabex.yetaflash.mcu.factory;

public interface MCUInterface
{
	public void appendToStatusArea(String msg);
	public void appendToStatusArea();
	public void clearStatusArea();
	
	public void setProgress(int percentage);
	public void setProgressText(String msg);
	
	public String getFileName();
	public long getFileSize();
	
	public void failed();
	public void successful();
}
