/*
 * Reads all bytes from the file named by the only optional argument, or from standard input when
 * none is given, decodes them as ISO-8859-15 and writes them to standard output re-encoded as
 * UTF-8.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Konvertiert ISO-8859-15 kodierten Text (Datei oder Standardeingabe) nach UTF-8.
 */
public class IsoToUtf
{
	public static void main(String[] args)  throws Throwable{
		if (args.length > 1) {
			System.err.println("usage: IsoToUtf [file]");
			System.exit(1);
		}
		
		InputStream in = System.in;
		if (args.length > 0)
			in = new FileInputStream(new File(args[0]));
		
		// temp. Ausgabepuffer
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int cnt = 0;
		while ((cnt = in.read(buf)) != -1)
			bout.write(buf, 0, cnt);
		bout.close();
		// Standard input is left open; only a stream opened here is closed.
		if (in != System.in)
			in.close();
		
		System.out.write(new String(bout.toByteArray(), "iso-8859-15").getBytes("utf-8"));
	}
    
}
