/*
 * Checked exception with no message or state, declared by MCU.flash() to signal failure.
 */
package jallabex.yetaflash.mcu.factory;

public class FlashingFailedException extends Exception {
	private static final long serialVersionUID = 1419613481336390897L;
}
