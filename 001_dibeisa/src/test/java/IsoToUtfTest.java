/*
 * Checks that IsoToUtf.main reads the file at the given path as ISO-8859-15 and writes it to
 * standard output as UTF-8, by capturing System.out during the call.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class IsoToUtfTest {

	@Test
	public void convertsIso885915ToUtf8() throws Throwable {
		File in = File.createTempFile("iso", ".txt");
		in.deleteOnExit();
		// euro sign, a-umlaut, sharp s in ISO-8859-15
		Files.write(in.toPath(), new byte[] {'1', '0', ' ', (byte) 0xA4, ' ', (byte) 0xE4, (byte) 0xDF});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			IsoToUtf.main(new String[] {in.getPath()});
		} finally {
			// Puts the real System.out back even when main throws.
			System.setOut(old);
		}
		assertEquals("10 \u20ac \u00e4\u00df", new String(out.toByteArray(), "utf-8"));
	}
}
