/*
 * Shared static serial settings: the connection panel writes port, baud rate and MCU, and the
 * flasher reads port and baud rate.
 */
package jallabex.yetaflash;

public class CurrentConfiguration {

	public static String MCU = "";
	public static String comPort = "";
	public static int baudRate = 9600;
	public static int timeOut = 4000;
	public static int dataBits = 8;
	public static int stopBits = 1;
	public static int parity = 0;

}
