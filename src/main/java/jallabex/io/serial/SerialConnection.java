package jallabex.io.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import jallabex.yetaflash.CurrentConfiguration;

/**
 * Wraps a gnu.io SerialPort, opened in the constructor, and forwards DATA_AVAILABLE events to a
 * single SerialConnectionEventListener.
 */
public class SerialConnection implements SerialPortEventListener {
	/** Interrupt to indicate data available. */
	public final static int DATA_AVAILABLE = SerialPortEvent.DATA_AVAILABLE;

	/** UART Data Bits - 5, 6, 7 or 8 is the number of bits per byte. */
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;

	/** 1, 1.5, or 2 is the number of stop bits for each byte. */
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	/**
	 * 1.5 stop bits cannot be an int, so it is coded as 3; stopbitsToConstant and stopbitsToString
	 * convert between 3 and the text "1.5".
	 */
	public static final int STOPBITS_1_5 = 3;

	/** No parity, Even or Odd is because of parity schemes designed to detect errors. */
	public static final int PARITY_NONE = 0;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_SPACE = 4;

	/** Space means a signal in the logical 0 state */
	public static final int FLOW_SPACE = 4;

	/** Specifies no flow control type. */
	public static final int FLOWCONTROL_NONE = 0;
	// RTS/CTS flow control flags
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	// XON/XOFF flow control flags
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private final static String AVAILABLE_BAUDRATES[] = { "9600", "14400",
			"19200", "38400", "57600", "115200", "230400" };

	/**
	 * The *ToString methods index these arrays by position, so reordering any of them changes the
	 * text returned for a constant.
	 */
	private final static String AVAILABLE_DATA_BITS[] = { "5", "6", "7", "8" };
	private final static String AVAILABLE_STOP_BITS[] = { "1", "1.5", "2" };
	/**
	 * Order must stay Even, Odd, None, Mark, Space to match parityToString's indexes 0 to 4.
	 */
	private final static String AVAILABLE_PARITY[] = { "Even", "Odd", "None",
			"Mark", "Space" };
	private final static String AVAILABLE_FLOW_CONTROL[] = { "RTS/CTS In",
			"RTS/CTS Out", "XON/XOFF In", "XON/XOFF Out", "None" };

	private SerialPort serialPort;
	private String comPort = "COM1";
	private int timeOut = 4000;

	/**
	 * These settings are read only by connect; changing them later does not reconfigure a port
	 * that is already open.
	 */
	private int baudRate = 9600;
	private int dataBits = SerialPort.DATABITS_8;
	private int stopBits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;

	private InputStream inputStream;
	private OutputStream outputStream;

	byte readBuffer[];

	private SerialConnectionEventListener listener = null;
	private volatile boolean waitingToReceive = false;

	public SerialConnection(String comPort, int baudRate,
			SerialConnectionEventListener sl) throws NoSuchPortException,
			PortInUseException, IOException, UnsupportedCommOperationException {
		this.listener = sl;
		setComPort(comPort);
		setBaudRate(baudRate);
		// connect must run first, because serialPort stays null until it does.
		connect("YetaFlasher");
		this.notifyOnDataAvailable(false);
	}

	/**
	 * Port and baud rate come from CurrentConfiguration, not from the arguments. No listener is
	 * set here.
	 */
	public SerialConnection(String comPort, int baudRate)
			throws NoSuchPortException, PortInUseException, IOException,
			UnsupportedCommOperationException {
		setComPort(CurrentConfiguration.comPort);
		setBaudRate(CurrentConfiguration.baudRate);
		connect("YetaFlasher");
		this.notifyOnDataAvailable(false);
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getBaudRate() {
		return this.baudRate;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getDataBits() {
		return this.dataBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public int getStopBits() {
		return this.stopBits;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getParity() {
		return this.parity;
	}

	public void setTimeout(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getTimeout() {
		return this.timeOut;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public String getComPort() {
		return this.comPort;
	}

	/**
	 * Returns null, not an empty array, when nothing is waiting. The array returned is the
	 * readBuffer field, replaced on every read.
	 */
	public byte[] readAvailableBytes() throws IOException {
		if (this.inputStream.available() > 0) {
			this.readBuffer = new byte[this.inputStream.available()];
			this.inputStream.read(this.readBuffer);
			return this.readBuffer;
		} else
			return null;
	}
	
	/**
	 * Returns a one-byte array, or null when nothing is waiting.
	 */
	public byte[] readByte() throws IOException {
		if (this.inputStream.available() > 0) {
			this.readBuffer = new byte[1];
			this.inputStream.read(this.readBuffer);
			return this.readBuffer;
		} else
			return null;
	}

	/**
	 * Returns number of available bytes read, returns 0 if no bytes available
	 * @return number of available bytes read, returns 0 if no bytes available
	 */
	public int availableBytes() {
		try {
			return this.inputStream.available();
		} catch (IOException e) {
			return 0;
		}
	}

	public void writeBytes(byte bytes) throws IOException {
		this.outputStream.write(bytes);
	}

	public void writeBytes(byte[] bytes) throws IOException {
		this.outputStream.write(bytes);
	}

	/**
	 * Sends only the first len bytes of the array.
	 */
	public void writeBytes(byte[] bytes, int len) throws IOException {
		this.outputStream.write(bytes, 0, len);
	}

	/**
	 * Read incoming bytes to see if the given answer token has been received
	 */
	public boolean readReply(byte answerToken, boolean waitForToken)
			throws IOException {
		// Waits up to 4000 ms for the first batch of bytes and checks only that batch. Returns
		// false if close() ends the wait and throws IOException on timeout.
		if (waitForToken) {
			byte[] returnedBytes;
			this.waitingToReceive = true;
			// Fixed at 4000 ms. The timeOut field applies only to opening the port.
			long timeOutTime = System.currentTimeMillis() + 4000;

			// Check for Timeout or Abort if connection is no longer open
			while (((returnedBytes = this.readAvailableBytes()) == null)) {

				// close() clears this flag, which ends the wait with false.
				if (!this.waitingToReceive) {
					this.waitingToReceive = false;
					return false;
				}

				if (System.currentTimeMillis() > timeOutTime) {
					this.waitingToReceive = false;
					throw new IOException();
				}

			}

			// Every byte in the batch is consumed, including those before the token, so a token
			// arriving in a later batch is not seen by this call.
			for (byte tmpByte : returnedBytes)
				if (tmpByte == answerToken) {
					this.waitingToReceive = false;
					return true;
				}

			this.waitingToReceive = false;
			return false;

		} else {
			// Without waiting, only what is already buffered is checked.
			byte[] returnedBytes = this.readAvailableBytes();
			if (returnedBytes != null) {
				for (byte tmpByte : returnedBytes)
					if (tmpByte == answerToken)
						return true;
			} else {
				this.waitingToReceive = false;
				return false;
			}
			return false;
		}
	}

	/**
	 * Attempts to open a serial connection with the given name.
	 * 
	 * @param connectionName
	 *            The connection name as a String.
	 * @return Returns true if the connection was successful.
	 * @throws NoSuchPortException
	 *             if the com port does not exist.
	 * @throws PortInUseException
	 *             if the com port is already in use.
	 * @throws UnsupportedCommOperationException
	 *             if the port parameters are not supported.
	 */
	public boolean connect(final String connectionName)
			throws NoSuchPortException, PortInUseException, IOException,
			UnsupportedCommOperationException {

		final CommPortIdentifier portIdentifier = CommPortIdentifier
				.getPortIdentifier(this.comPort);

		// timeOut is the time in milliseconds to wait for ownership of the port.
		this.serialPort = (SerialPort) portIdentifier.open(connectionName,
				this.timeOut);

		try {
			this.serialPort.setSerialPortParams(this.baudRate, this.dataBits,
					this.stopBits, this.parity);
		} catch (final UnsupportedCommOperationException e) {
			// The port is open by now; closing it keeps it free for the next attempt.
			this.serialPort.close();
			throw e;
		}

		try {
			// This object is the port's listener and passes events on to the listener field
			// through serialEvent.
			this.serialPort.addEventListener(this);
		} catch (final TooManyListenersException e) {
			// can ignore
		}

		this.inputStream = this.serialPort.getInputStream();

		this.outputStream = this.serialPort.getOutputStream();

		return true;

	}

	/**
	 * Clearing the flag first makes a pending readReply return false. Once serialPort is null,
	 * notifyOnDataAvailable and removeEventListener fail until connect runs again.
	 */
	public void close() {

		this.waitingToReceive = false;

		if (this.serialPort != null)
			this.serialPort.close();

		this.serialPort = null;

	}

	/**
	 * Adds an event listener. This listener will be notified if a number of
	 * bytes has been received.
	 * 
	 * @param sl
	 *            An event listener of type SerialConnectionEventListener.
	 */
	public void addEventListener(SerialConnectionEventListener sl)
			throws TooManyListenersException {
		// Replaces any previous listener; only one is kept, and this never throws despite its
		// declaration.
		this.listener = sl;
	}
	
	/**
	 * Notifies portListeners when data is available ie. Bytes have been read.
	 * If you set this to false you must do your own check for available data.
	 * Just be aware that this could cause polling issues.
	 * 
	 * @param set
	 */
	public void notifyOnDataAvailable(boolean set) {
		// Needs an open port.
		this.serialPort.notifyOnDataAvailable(set);
	}

	public void removeEventListener() {
		this.serialPort.notifyOnDataAvailable(false);
		this.serialPort.removeEventListener();
	}

	/**
	 * Retrieves a list of all devices connected to either a serial, usb or
	 * paralel usb.
	 * 
	 * @return Returns a String array with all currently available devices.
	 */
	public static String[] getAvailableComPorts() {
		final Vector<String> v = new Vector<String>();
		String[] actualReturn;

		@SuppressWarnings("rawtypes")
		final Enumeration comPorts = CommPortIdentifier.getPortIdentifiers();
		while (comPorts.hasMoreElements()) {
			final CommPortIdentifier portId = (CommPortIdentifier) comPorts
					.nextElement();
			v.add(portId.getName());
		}
		actualReturn = new String[v.size()];
		v.toArray(actualReturn);

		return actualReturn;
	}

	/**
	 * These getters return the shared static arrays, so any change a caller makes affects every
	 * later caller.
	 */
	public static String[] getBaudRateRange() {
		return SerialConnection.AVAILABLE_BAUDRATES;
	}

	public String[] getDataBitsRange() {
		return SerialConnection.AVAILABLE_DATA_BITS;
	}

	public String[] getFlowControlRange() {
		return SerialConnection.AVAILABLE_FLOW_CONTROL;
	}

	public String[] getParityRange() {
		return SerialConnection.AVAILABLE_PARITY;
	}

	public String[] getStopBitsRange() {
		return SerialConnection.AVAILABLE_STOP_BITS;
	}

	/**
	 * Any value outside 5 to 8 falls back to 5 data bits.
	 */
	public static int databitsToConstant(int dataBits) {
		switch (dataBits) {
		case 5:
			return SerialConnection.DATABITS_5;
		case 6:
			return SerialConnection.DATABITS_6;
		case 7:
			return SerialConnection.DATABITS_7;
		case 8:
			return SerialConnection.DATABITS_8;

		default:
			return SerialConnection.DATABITS_5;
		}
	}

	/**
	 * Throws NumberFormatException for text that is not an integer.
	 */
	public static int databitsToConstant(String dataBits_string) {
		int dataBits = Integer.parseInt(dataBits_string);
		return SerialConnection.databitsToConstant(dataBits);
	}

	/**
	 * Anything other than exactly 1.5 or 2 gives one stop bit. A null argument fails when it is
	 * unboxed.
	 */
	public static int stopbitsToConstant(Double stopBits_double) {
		if (stopBits_double == 1.5)
			return SerialConnection.STOPBITS_1_5;
		else if (stopBits_double == 2)
			return SerialConnection.STOPBITS_2;
		else
			return SerialConnection.STOPBITS_1;
	}

	public static int stopbitsToConstant(String stopBits_string) {
		Double stopBits = Double.parseDouble(stopBits_string);
		return SerialConnection.stopbitsToConstant(stopBits);
	}

	/**
	 * Matching ignores case. Unknown text gives PARITY_NONE, and null throws.
	 */
	public static int parityToConstant(String parity) {
		parity = parity.toLowerCase();
		if (parity.compareTo("even") == 0)
			return SerialConnection.PARITY_EVEN;
		else if (parity.compareTo("mark") == 0)
			return SerialConnection.PARITY_MARK;
		else if (parity.compareTo("odd") == 0)
			return SerialConnection.PARITY_ODD;
		else if (parity.compareTo("space") == 0)
			return SerialConnection.PARITY_SPACE;
		else
			return SerialConnection.PARITY_NONE;
	}

	/**
	 * Matching ignores case. Only one flag is returned, so combinations cannot be expressed, and
	 * unknown text gives FLOWCONTROL_NONE.
	 */
	public static int flowcontrolToConstant(String flowControl) {
		flowControl = flowControl.toLowerCase();
		if (flowControl.compareTo("rts/cts in") == 0)
			return SerialConnection.FLOWCONTROL_RTSCTS_IN;
		else if (flowControl.compareTo("rts/cts out") == 0)
			return SerialConnection.FLOWCONTROL_RTSCTS_OUT;
		else if (flowControl.compareTo("xon/xoff in") == 0)
			return SerialConnection.FLOWCONTROL_XONXOFF_IN;
		else if (flowControl.compareTo("xon/xoff out") == 0)
			return SerialConnection.FLOWCONTROL_XONXOFF_OUT;
		else
			return SerialConnection.FLOWCONTROL_NONE;
	}

	/**
	 * The *ToString methods reverse the *ToConstant methods. Unknown values fall back to "5", "1",
	 * "None" and "None".
	 */
	public static String databitsToString(int dataBits) {
		switch (dataBits) {
		case SerialConnection.DATABITS_5:
			return SerialConnection.AVAILABLE_DATA_BITS[0];
		case SerialConnection.DATABITS_6:
			return SerialConnection.AVAILABLE_DATA_BITS[1];
		case SerialConnection.DATABITS_7:
			return SerialConnection.AVAILABLE_DATA_BITS[2];
		case SerialConnection.DATABITS_8:
			return SerialConnection.AVAILABLE_DATA_BITS[3];
		default:
			return SerialConnection.AVAILABLE_DATA_BITS[0];
		}
	}

	public static String stopbitsToString(int stopBits) {
		switch (stopBits) {
		case SerialConnection.STOPBITS_1:
			return SerialConnection.AVAILABLE_STOP_BITS[0];
		case SerialConnection.STOPBITS_1_5:
			return SerialConnection.AVAILABLE_STOP_BITS[1];
		case SerialConnection.STOPBITS_2:
			return SerialConnection.AVAILABLE_STOP_BITS[2];
		default:
			return SerialConnection.AVAILABLE_STOP_BITS[0];
		}
	}

	public static String parityToString(int parity) {
		switch (parity) {
		case SerialConnection.PARITY_EVEN:
			return SerialConnection.AVAILABLE_PARITY[0];
		case SerialConnection.PARITY_ODD:
			return SerialConnection.AVAILABLE_PARITY[1];
		case SerialConnection.PARITY_NONE:
			return SerialConnection.AVAILABLE_PARITY[2];
		case SerialConnection.PARITY_MARK:
			return SerialConnection.AVAILABLE_PARITY[3];
		case SerialConnection.PARITY_SPACE:
			return SerialConnection.AVAILABLE_PARITY[4];
		default:
			return SerialConnection.AVAILABLE_PARITY[2];
		}
	}

	public static String flowcontrolToString(int flowControl) {
		switch (flowControl) {
		case SerialConnection.FLOWCONTROL_RTSCTS_IN:
			return SerialConnection.AVAILABLE_FLOW_CONTROL[0];
		case SerialConnection.FLOWCONTROL_RTSCTS_OUT:
			return SerialConnection.AVAILABLE_FLOW_CONTROL[1];
		case SerialConnection.FLOWCONTROL_XONXOFF_IN:
			return SerialConnection.AVAILABLE_FLOW_CONTROL[2];
		case SerialConnection.FLOWCONTROL_XONXOFF_OUT:
			return SerialConnection.AVAILABLE_FLOW_CONTROL[3];
		case SerialConnection.FLOWCONTROL_NONE:
			return SerialConnection.AVAILABLE_FLOW_CONTROL[4];
		default:
			return SerialConnection.AVAILABLE_FLOW_CONTROL[4];
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		// Only DATA_AVAILABLE events are passed on, and the listener gets only the event type,
		// never the data.
		if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE)
			if (this.listener != null)
				this.listener.serialEvent(SerialPortEvent.DATA_AVAILABLE);
	}

}
