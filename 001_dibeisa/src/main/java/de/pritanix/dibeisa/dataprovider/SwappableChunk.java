/*
 * Holds a list of table entries that can be written to a temporary file with Java serialization
 * and released from memory. getEntry reloads the list from that file when it is needed again. All
 * instances share one temp subdirectory, which is emptied when the class is loaded.
 */
package de.pritanix.dibeisa.dataprovider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

public class SwappableChunk implements Chunk {

    private static final File TMPDIR;

    // clear leftover swap files from earlier runs
    static{
      String sysTmpDir = System.getProperty("java.io.tmpdir");
      // mkdir does nothing when the directory already exists.
      TMPDIR = new File(sysTmpDir, "dibeisa");
      TMPDIR.mkdir();

      File[] files = TMPDIR.listFiles();
      if(files.length > 0)
        System.out.println("deleting old temporary files");
      // Only direct children are deleted; File.delete returns false for a non-empty subdirectory.
      for (int k = 0; k < files.length; k++) {
          File file = files[k];
          file.delete();
      }
    }

    private List data = null;
    private File swapFile = null;

    public SwappableChunk(List data) {
        this.data = data;
    }

    public boolean isSwappedOut() {
        return data == null;
    }

    /**
     * swap out the data to a swap File if neccessary
     * @throws IOException
     */
    public void swapOut() throws IOException {
        // The file is written only on the first swapOut; later calls just drop the list. The list
        // therefore must not change after the first swap-out.
        if(swapFile == null) {
            System.out.println("creating swapfile");
            swapFile = File.createTempFile("dib", null, TMPDIR);
            swapFile.deleteOnExit();

            OutputStream out = new FileOutputStream(swapFile);
            ObjectOutputStream obOut = new ObjectOutputStream(out);
            // Serializes the whole list, so every entry must be Serializable or writeObject throws
            // NotSerializableException.
            obOut.writeObject(data);
            obOut.flush();
            obOut.close();
        }
        data = null;
    }

    /**
     * reload data from the swap File.
     * @throws IOException
     */
    public void load() throws IOException {
        // When data is null, swapFile is already set, because only swapOut nulls data and it
        // creates the file first.
        if(data != null) {
            return;
        }
        System.out.println("reloading chunk");

        FileInputStream in = new FileInputStream(swapFile);
        ObjectInputStream obIn = new ObjectInputStream(in);
        try {
            data = (List)obIn.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Converts the error to IOException so callers deal with a single exception type.
            throw new IOException("class not found: "+e.getMessage());

        }
        obIn.close();
        System.out.println("chunk reloaded");
    }

    /**
     * Reloads the list lazily when it has been swapped out, so k indexes the full reloaded list.
     */
    public TableEntry getEntry(int k) throws IOException {
        if(isSwappedOut())
            load();
        return (TableEntry) data.get(k);
    }
}
