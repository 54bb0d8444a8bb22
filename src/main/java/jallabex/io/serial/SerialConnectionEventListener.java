/*
 * Callback through which SerialConnection passes data-available port events to one registered
 * receiver.
 */
package jallabex.io.serial;

public interface SerialConnectionEventListener {
	
	public void serialEvent(final int eventType);

}
