/*
 * Checks the line reader on a string and on a file: each line comes back without its newline, the
 * whole text comes back with a newline after every line, and twenty full reads of a file leave no
 * descriptor open on it.
 */
package jallabex.io.file;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The line reader that Program reads its .hex file through. */
public class FileLoaderTest {

	@Test
	public void aStringIsReadToItsEndAndAFileIsClosedAfterReading() throws Exception {
		FileLoader lines = new FileLoader(":00000001FF\n:00000001FF");
		int read = 0;
		// The cap of 10 ends the loop if hasNext never turns false, so the count check fails
		// instead of the test hanging.
		while (lines.hasNext() && read < 10) {
			assertEquals(":00000001FF", lines.next());
			read++;
		}
		assertEquals(2, read);
		assertEquals(":00000001FF\n:00000001FF\n", lines.returnFullFile());

		File hex = new File("target/end.hex");
		Files.write(hex.toPath(), ":00000001FF\n".getBytes("US-ASCII"));
		FileLoader file = new FileLoader(hex);
		for (int i = 0; i < 20; i++) {
			assertEquals(":00000001FF\n", file.returnFullFile());
		}
		int open = 0;
		// /proc/self/fd holds a link for each descriptor this JVM has open; any link resolving to
		// end.hex counts as still open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += fd.getCanonicalFile().equals(hex.getCanonicalFile()) ? 1 : 0;
		}
		assertEquals(0, open);
	}
}
