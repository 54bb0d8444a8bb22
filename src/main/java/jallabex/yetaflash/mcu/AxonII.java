package jallabex.yetaflash.mcu;

import java.io.IOException;

import jallabex.yetaflash.YetaFlasherInterface;
import jallabex.yetaflash.mcu.factory.FlashingFailedException;
import jallabex.yetaflash.mcu.factory.MCU;

/**
 * Drives this target's serial bootloader: connect, query bootloader data, upload Intel HEX data in
 * buffer-sized blocks, compare CRCs, then run the code.
 */
public class AxonII extends MCU {

  // Command Protocol
  public final byte BOOTLOADER_VERSION = 0x00;
  public final byte BUFFER_SIZE = 0x01;
  public final byte TARGET_SIGNATURE = 0x02;
  public final byte USER_FLASH_SIZE = 0x03;
  public final byte UPLOAD_CODE = 0x04;
  public final byte RUN_CODE = 0x05;
  public final byte CHECK_CRC = 0x06;
  public final byte VERIFY_CODE = 0x07;

  // Reply and Flag bytes
  public final byte CONNECTED = (byte) 0xA6;
  public final byte CONTINUE = (byte) 0xA9;
  public final byte REPLY = (byte) 0xA8;
  /**
   * Same value as ESC_SHIFT, 0x80 as a signed byte.
   */
  public final byte PROGEND = (byte) 0x80;
  public final byte SENDING_COMMAND = (byte) 0xA5; // AKA ESCAPE
  /**
   * Same value as SENDING_COMMAND; the target reads 0xA5 as the start of a command.
   */
  public final byte ESCAPE = (byte) 0xA5; // AKA SENDING_COMMAND
  public final byte BAD_COMMAND = (byte) 0xA7;
  public final byte SUCCESS = (byte) 0xAA;
  public final byte FAILED = (byte) 0xAB;
  public final byte ESC_SHIFT = (byte) 0x80;

  // Flash Limits
  public final int MAX_FLASH_SIZE = 0x40000; // 256Kbyte

  // Error codes
  public final int FAIL = -2;
  public final int TIMEDOUT = -1;

  /**
   * Running CRC of every byte sent through writeByte and every uploaded data byte, in send order.
   * It is sent with CHECK_CRC and SUCCESS is expected back, so bytes written straight to sc, such
   * as the password, are not included.
   */
  private CRC crc = new CRC();

  public AxonII(YetaFlasherInterface yetaFlasher) {
    super(yetaFlasher);
  }

  // Main Connect Method
  @Override
  public void flash() throws IOException, FlashingFailedException {
    // Connect: send the password until the target answers CONNECTED
    byte password[] = "Peda\u00FF".getBytes("ISO-8859-1");
    do {
      setProgressText("Connecting...");

      sc.writeBytes(password);
    } while (!sc.readReply(CONNECTED, false));

    // Two escape bytes to start the session
    writeByte(SENDING_COMMAND);
    writeByte(SENDING_COMMAND);

    // Wait for acknowledgement
    if (!sc.readReply(SUCCESS, true)) {
      throw new FlashingFailedException();
    }

    // Connected
    setProgressText("Connected.");

    // Clear Buffers
    sc.readAvailableBytes();

    // CRC check command
    writeByte(SENDING_COMMAND);
    writeByte(CHECK_CRC);

    // Get current CRC 16
    byte curCRC[] = crc.getCRC();
    // Send CRC
    writeByte(curCRC[1]);
    // getCRC returns the high byte first, so the low byte is sent first.
    writeByte(curCRC[0]);

    // Read Reply (result not checked)
    sc.readReply(SUCCESS, true);

    // Get Bootloader Version
    writeByte(SENDING_COMMAND);
    writeByte(BOOTLOADER_VERSION);
    int bootloaderVersion = readSerial();
    // The major version is in the high byte and the minor in the low byte; 0x0103 shows as
    // "Bootloader V1.3".
    appendToStatusArea("Bootloader V" + (bootloaderVersion >> 8) + "."
        + (bootloaderVersion & 0xFF));

    // Get Target Signature Command
    writeByte(SENDING_COMMAND);
    writeByte(TARGET_SIGNATURE);
    int target = readSerial();
    appendToStatusArea("Target: " + toHexString(target));

    // Get Buffer Size Command
    writeByte(SENDING_COMMAND);
    writeByte(BUFFER_SIZE);
    int buffer = readSerial();
    appendToStatusArea("Buffer: " + buffer + " Byte");

    // Get Target Flash Size Command
    writeByte(SENDING_COMMAND);
    writeByte(USER_FLASH_SIZE);
    int flashSize = readSerial();
    appendToStatusArea("Size Available: " + flashSize + " Byte");

    // Check CRC with the target
    writeByte(SENDING_COMMAND);
    writeByte(CHECK_CRC);
    curCRC = crc.getCRC();
    writeByte(curCRC[1]);
    writeByte(curCRC[0]);

    // Read Reply
    if (!sc.readReply(SUCCESS, true)) {
      throw new FlashingFailedException();
    }

    /*
     * Flashing: the data is sent in blocks of the target's buffer size. After
     * each block the target replies with CONTINUE (0xA9). At the end it
     * replies with SUCCESS (0xAA) when flashing succeeded.
     */

    setProgressText("Flashing...");

    // Save start time of flashing
    long startTime = System.currentTimeMillis();

    // Upload code command
    writeByte(SENDING_COMMAND);

    writeByte(UPLOAD_CODE);

    String hexLine;
    int curAddress = 0;
    // Twice the buffer size, because each byte may be sent as two (ESCAPE plus the shifted value).
    byte[] sendBuffer = new byte[buffer * 2];
    int sendBufferCounter = 0;
    int i = 0;
    int progressCounter = 11;
    // Reading stops at the end of the file or at the Intel HEX end-of-file record.
    while ((hexLine = programFile.next()) != null && !(hexLine.compareTo(":00000001FF") == 0)) {
      // get only the data (no check-sum or other stuff)
      String hexData = hexLine.substring(9, hexLine.length() - 2);
      progressCounter += 13;
      // Only data records (type 00) hold code; address and start records are passed over.
      if (hexLine.substring(7, 9).compareTo("00") != 0) {
        continue;
      }

      // For each byte in the hex Data (2 characters)
      for (i = 0; i < hexData.length(); i += 2) {
        // Indicate a new block, also within a record, as records need not fill blocks evenly
        if (curAddress % buffer == 0 && curAddress != 0) {
          // new block -> exhaust sendBuffer into sc
          sc.writeBytes(sendBuffer, sendBufferCounter);
          // Reset for next cycle
          sendBuffer = new byte[buffer * 2];
          sendBufferCounter = 0;
          // wait for continue signal
          if (!sc.readReply(CONTINUE, true)) {
            throw new FlashingFailedException();
          }
        }

        // Parse two hex digits into one byte
        byte data = toUByte(hexData.substring(i, i + 2));

        // 0x13 and the escape byte are sent as ESCAPE followed by the
        // shifted value
        if (data == 0x13 || data == ESCAPE) {
          sendBuffer[sendBufferCounter] = ESCAPE;
          crc.computeCRC(ESCAPE);
          sendBufferCounter++;

          data -= 0x80;
          data &= 0xFF;
        }
        sendBuffer[sendBufferCounter] = data;
        crc.computeCRC(data);
        sendBufferCounter++;

        curAddress++;
        progressCounter += 2;
        // Approximates file characters consumed: 2 per data byte and 13 per record for the rest,
        // against programFile.length().
        setProgress((int)((100 * progressCounter) / programFile.length()));
      }
    }
    // Sends the last, partly filled block.
    if (sendBufferCounter != 0) {
      sc.writeBytes(sendBuffer, sendBufferCounter);
    }
    writeByte(SENDING_COMMAND);
    writeByte(PROGEND);
    if (!sc.readReply(SUCCESS, true)) {
      throw new FlashingFailedException();
    }
    appendToStatusArea();
    appendToStatusArea("Flash Successfully in "
        + (System.currentTimeMillis() - startTime) + "ms.");

    // check CRC
    writeByte(SENDING_COMMAND);
    writeByte(CHECK_CRC);
    curCRC = crc.getCRC();
    writeByte(curCRC[1]);
    writeByte(curCRC[0]);
    if (!sc.readReply(SUCCESS, true)) {
      throw new FlashingFailedException();
    }
    writeByte(SENDING_COMMAND);
    writeByte(PROGEND);

    writeByte(SENDING_COMMAND);
    writeByte(SENDING_COMMAND);

    // run code command
    writeByte(SENDING_COMMAND);
    writeByte(RUN_CODE);

    successful();
  }

  private void writeByte(byte value) throws IOException {
    sc.writeBytes(value);
    crc.computeCRC(value);
  }

  // Reads a reply value: REPLY marker, a length byte, (length - 1) value
  // bytes and a closing SUCCESS byte
  private int readSerial() throws IOException, FlashingFailedException {
    int retrievedValue = 0;
    // Waits 4 s for the first byte; each byte received extends the wait to 30 s.
    long timeEnd = System.currentTimeMillis() + 4000;
    int receivingAnswer = 0;
    int answerRemainingBytes = -1;
    byte[] data;
    while ((timeEnd - System.currentTimeMillis()) >= 0) {
      if (sc.availableBytes() > 0) {
        data = sc.readByte();
        timeEnd = System.currentTimeMillis() + 30000;
        if (receivingAnswer == 0) {
          switch (data[0]) {
            case REPLY:
              receivingAnswer = 1;
              timeEnd = System.currentTimeMillis() + 30000; // reset timeout
              break;
            case FAILED:
              throw new FlashingFailedException();
            default:
              break;
          }
        } else if (receivingAnswer == 1) {
          receivingAnswer = 2;
          // The length counts value bytes plus the closing SUCCESS. A length of 3 gives two
          // big-endian value bytes, then SUCCESS. A length of 0 or less (including values above
          // 127 read as signed) fails on the next byte.
          answerRemainingBytes = data[0];
          timeEnd = System.currentTimeMillis() + 30000; // reset timeout
        } else if (answerRemainingBytes > 1) {
          timeEnd = System.currentTimeMillis() + 30000; // reset timeout
          retrievedValue = retrievedValue * 256 + (data[0] & 0xFF);
          answerRemainingBytes--;
        } else if (answerRemainingBytes == 1) {
          // Any other byte here is ignored until SUCCESS arrives or the time runs out.
          if (data[0] == SUCCESS) {
            return retrievedValue;
          }
        } else {
          throw new FlashingFailedException();
        }
      }
    }
    throw new FlashingFailedException();
  }

  /**
   * Reflected CRC-16 with polynomial 0xA001 and start value 0, one byte at a time.
   */
  private class CRC {

    private int crc = 0x0000;

    public void computeCRC(byte d) {
      crc ^= d & 0xFF;
      for (int i = 0; i < 8; i++) {
        if ((crc & 0x0001) == 0) {
          crc >>= 1;
        } else {
          crc = (crc >> 1) ^ 0xA001;
        }
      }
    }

    public byte[] getCRC() {
      // High byte first, in index 0.
      return new byte[]{(byte) ((crc >> 8) & 0xFF), (byte) (crc & 0xFF)};
    }
  }
}
