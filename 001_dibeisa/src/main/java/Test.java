/*
 * Reads a file at a fixed local path completely into memory, decodes its bytes as UTF-8 and prints
 * the resulting text to standard output; main only creates an instance and calls exec.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Test
{
	public static void main(String[] args) throws Exception{
		Test test = new Test();
        test.exec();
	}
    
    private void exec() throws IOException{
        String path = "c:/download/ByteToCharUTF8-Problem/88505l.ber";
        File f = new File(path);
        InputStream instream = new FileInputStream(f);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int chunk = 0;
        try {
            while ((chunk = instream.read(buf)) != -1)
                bout.write(buf, 0, chunk);
        } finally {
            instream.close();
        }
        bout.close();
        
        
        boolean mBrief = false;
        byte[] barr = bout.toByteArray();
        
        // This String constructor does not throw on malformed UTF-8 sequences; it replaces them
        // with the Unicode replacement character.
        String s = new String(barr,"utf-8");
        System.out.println(s);
    }
}
