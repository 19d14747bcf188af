/*
 * Keeps a chunk's entries either as a live list or as a GZIP-compressed Java serialization of that
 * list, never both. swapOut and load switch between the two forms, and getEntry loads on demand.
 */
package de.pritanix.dibeisa.dataprovider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CompressableChunk implements Chunk {
	private List data = null;
	private byte[] compressedData = null;

        public CompressableChunk(List data) {
                this.data = data;
        }
		
        public boolean isSwappedOut() {
                return data == null;
        }

	public void swapOut() throws IOException {
		if (data == null) {
			return;
		}
		// The object stream is closed before the bytes are taken so that the GZIP trailer gets
		// written; entries must be Serializable or writeObject throws.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
		ObjectOutputStream objectOut = new ObjectOutputStream(gzipOut);
		objectOut.writeObject(this.data);
		objectOut.flush();
		objectOut.close();
		compressedData = byteOut.toByteArray();
		data = null;
	}

	public void load() throws IOException {
		if (compressedData == null) {
			return;
		}
		ByteArrayInputStream byteIn = new ByteArrayInputStream(compressedData);
		GZIPInputStream gzipIn = new GZIPInputStream(byteIn);
		ObjectInputStream objectIn = new ObjectInputStream(gzipIn);
		try {
			data = (List)objectIn.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// A missing class is reported as IOException to fit the Chunk interface.
			throw new IOException("class not found: " + e.getMessage());
		}
		objectIn.close();
		compressedData = null;
	}

        public TableEntry getEntry(int k) throws IOException { 
                if (isSwappedOut()) load();
                return (TableEntry)data.get(k); 
        }
}
