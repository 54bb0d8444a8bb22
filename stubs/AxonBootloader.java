// Stand-in for the Axon II's serial bootloader (a device, which can't be had here); not its
// firmware. It serves the device end of a socat pty pair and answers what AxonII.flash() sends:
//   java stubs/AxonBootloader.java <device-side port> <output file>
// The data bytes it takes are written to the output file; it ends at RUN_CODE.
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AxonBootloader {
	static final int ESCAPE = 0xA5, PROGEND = 0x80;
	static final int CONNECTED = 0xA6, CONTINUE = 0xA9, REPLY = 0xA8, SUCCESS = 0xAA, FAILED = 0xAB;
	static final int BUFFER = 256;

	static InputStream in;
	static OutputStream out;
	static int crc = 0;

	public static void main(String[] args) throws IOException {
		in = new FileInputStream(args[0]);
		out = new FileOutputStream(args[0]);
		System.out.println("Bootloader stand-in on " + args[0]);
		byte[] password = { 'P', 'e', 'd', 'a', (byte) 0xFF };
		for (int matched = 0; matched < password.length;) {
			int b = raw();
			matched = b == (password[matched] & 0xFF) ? matched + 1 : b == 'P' ? 1 : 0;
		}
		send(CONNECTED);
		// Repeated passwords are passed over until the session's escape pair.
		for (int last = 0, b = raw(); last != ESCAPE || b != ESCAPE; b = raw()) {
			last = b;
		}
		crc(ESCAPE);
		crc(ESCAPE);
		send(SUCCESS);
		while (true) {
			if (read() != ESCAPE) {
				continue;
			}
			switch (read()) {
			case ESCAPE:
				send(SUCCESS);
				break;
			case 0x00: // BOOTLOADER_VERSION 1.3
				reply(0x01, 0x03);
				break;
			case 0x01: // BUFFER_SIZE
				reply(BUFFER >> 8, BUFFER & 0xFF);
				break;
			case 0x02: // TARGET_SIGNATURE
				reply(0x1E, 0x96, 0x08);
				break;
			case 0x03: // USER_FLASH_SIZE
				reply(0xF0, 0x00);
				break;
			case 0x04: // UPLOAD_CODE
				upload(args[1]);
				break;
			case 0x05: // RUN_CODE
				return;
			case 0x06: // CHECK_CRC, low byte first
				int expected = crc;
				int low = read();
				int high = read();
				send(low == (expected & 0xFF) && high == (expected >> 8) ? SUCCESS : FAILED);
				break;
			default:
				break;
			}
		}
	}

	static void upload(String outputFile) throws IOException {
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		while (true) {
			int b = read();
			if (b == ESCAPE) {
				b = read();
				if (b == PROGEND) {
					Files.write(Paths.get(outputFile), data.toByteArray());
					send(SUCCESS);
					return;
				}
				b = (b + 0x80) & 0xFF;
			}
			data.write(b);
			if (data.size() % BUFFER == 0) {
				send(CONTINUE);
			}
		}
	}

	static void reply(int... value) throws IOException {
		send(REPLY);
		send(value.length + 1);
		for (int v : value) {
			send(v);
		}
		send(SUCCESS);
	}

	static int read() throws IOException {
		int b = raw();
		crc(b);
		return b;
	}

	static int raw() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("port closed");
		}
		return b;
	}

	static void send(int b) throws IOException {
		out.write(b);
		out.flush();
	}

	// CRC-16, reflected, polynomial 0xA001, start 0: the one AxonII keeps.
	static void crc(int b) {
		crc ^= b;
		for (int i = 0; i < 8; i++) {
			crc = (crc & 1) == 0 ? crc >> 1 : (crc >> 1) ^ 0xA001;
		}
	}
}
