/*
 * Block of table entries that can be moved out of memory and loaded back on demand.
 */
package de.pritanix.dibeisa.dataprovider;

import java.io.IOException;

public interface Chunk {
	public boolean isSwappedOut() throws IOException;
	public void swapOut() throws IOException;
	public void load() throws IOException;
        public TableEntry getEntry(int pos) throws IOException;
}
