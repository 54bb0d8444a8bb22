/*
 * Picks an MCU by exact, case-sensitive name; unknown names or null return null.
 */
package jallabex.yetaflash.mcu.factory;

import jallabex.yetaflash.YetaFlasherInterface;
import jallabex.yetaflash.mcu.AxonII;

public class MCUFactory
{
	public static MCU getMCU(String microcontroller, YetaFlasherInterface gui)
	{
		if("AxonII".equals(microcontroller))
			return new AxonII(gui);
		return null;
	}
}
