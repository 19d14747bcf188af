/*
 * Holds table rows in fixed-height chunks so that only one chunk needs to stay in memory. Either
 * init fills chunks from a source (a result set, or a text stream with a header, metadata and
 * '|'-separated rows) and swaps out each chunk once the next one starts. getEntry and the iterator
 * then map a row number to a chunk and an offset. currentChunkIndex is the state shared by filling
 * and reading: getChunk swaps out the chunk it pointed to whenever access moves to another chunk.
 * strategy picks the chunk type.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.sql.LightResultSet;
import de.pritanix.sql.LightResultSetMetaData;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ChunkStorageManager implements StorageManager {
	/**
	 * Chunk height limits and the target cell count are read from the application resource once,
	 * when the class loads.
	 */
	private static int maxChunkHeight = DibEisa.getResource().getMaxChunkHeight();
	private static int minChunkHeight = DibEisa.getResource().getMinChunkHeight();
	private static int targetChunkSize = DibEisa.getResource().getTargetChunkSize();
	/**
	 * Rows per chunk; set by init and used for every mapping from position to chunk, so it must
	 * not change after filling.
	 */
	private int chunkSize;
	private int size = 0;
	private int currentChunkIndex = 0;
	private final List chunks;
	private final int strategy;
	
	public ChunkStorageManager(int strategy) {
                chunks = new ArrayList();
		this.strategy = strategy;
	}

	public void clear() {
		size = 0;
		currentChunkIndex = 0;
		chunks.clear();
	}

	public int getSize() {
		return size;
	}

        /**
         * Divides the target cell count by the column count and clamps the result to [min, max];
         * e.g. a target of 10000 with 8 columns gives 1250, which is cut to max if max is lower. A
         * colCount of 0 makes the division throw ArithmeticException.
         */
        private static int calculateChunkSize(int colCount) {
                int targetChunkHeight = targetChunkSize / colCount;
                return 
                       (targetChunkHeight > maxChunkHeight) ? maxChunkHeight : 
                       (targetChunkHeight < minChunkHeight) ? minChunkHeight : targetChunkHeight;
        }

        public TableEntry getEntry(int pos) throws IOException {
                // A position splits into chunk index and offset; with chunkSize 500, pos 1234
                // lands in chunk 2 at offset 234. getChunk may swap out the chunk used before.
                return getChunk(pos).getEntry(pos % chunkSize);
        }

        public void init(LightResultSet rs, TableEntryFactory factory) throws SQLException, IOException {
                List data = null;
                Chunk chunk = null;
                // Rows from a result set use the maximum height, since no column count is computed
                // here.
                chunkSize = maxChunkHeight;
                size = 0;
                while (rs.next()) {
                        // A new chunk starts at every multiple of chunkSize, including the first
                        // row. The full chunk before it is swapped out, and the newest chunk is
                        // left in memory with currentChunkIndex on it.
                        if (size % chunkSize == 0) {
                                if (chunk != null) {
				System.out.println("swapping out chunk " + currentChunkIndex);
                                        chunk.swapOut();
				System.out.println("chunk " + currentChunkIndex + " swapped out");
                                        currentChunkIndex++;
				}
                                data = new ArrayList(chunkSize);
                                // The chunk gets the list before the list is filled; rows added
                                // below reach it only because the chunk keeps that same list, as
                                // CompressableChunk does.
                                chunk = createChunk(data);
				chunks.add(chunk);
                        }
                        data.add(factory.createElement(rs));
			size++;
                }
        }

        private LightResultSetMetaData extractMetaData(Reader in) throws IOException {
                int nextChar;
                StringBuffer header = new StringBuffer();
                // Reads up to the first '|' or the end of the stream; everything up to and
                // including the first '>' is then dropped.
                while (((nextChar = in.read()) != -1) && (((char)nextChar) != '|')) {
                        header.append((char)nextChar);
                }
                String headerStr = header.toString().trim();
                headerStr = headerStr.substring(headerStr.indexOf('>')+1);
                // Delimiters are returned, so an empty field shows up as two '@' in a row. Values
                // are paired as name and label, one pair per column; the capacity guess assumes
                // four tokens per column.
                StringTokenizer st = new StringTokenizer(headerStr, "@", true);
		List rawMetaData = new ArrayList(st.countTokens()/4);
                List v = new ArrayList(2);
		boolean lastWasToken = false;
                while (st.hasMoreTokens()) {
                        String s = st.nextToken().trim();
			if (s.equals("@")) {
				if (lastWasToken) v.add("");
				lastWasToken = true;
			} else {
                                v.add(s);
				lastWasToken = false;
			}
                        if (v.size() == 2) {
				rawMetaData.add(v);
                                v = new ArrayList(2);
			}
                }
		return new InternalMetaData(rawMetaData);
        }

        private List extractRow(Reader in) throws IOException {
                int nextChar;
                StringBuffer row = new StringBuffer();
                while (((nextChar = in.read()) != -1) && (((char)nextChar) != '|')) row.append((char)nextChar);
		String rowStr = row.toString();
                rowStr = rowStr.substring(rowStr.indexOf('>')+1);
                // A row reading '###' marks the end of the data and yields null, which stops the
                // init loop.
                if ("###".equals(rowStr.trim())) return null;
                StringTokenizer rowTokenizer = new StringTokenizer(rowStr, "@", true);
		List rowList = new ArrayList(rowTokenizer.countTokens()/2);
		// The first token is dropped; each value then consumes the '@' after it, and a bare '@'
		// stands for an empty field. For the text "@a@@b@" this yields [a, "", b].
		rowTokenizer.nextToken();
                while (rowTokenizer.hasMoreTokens()) {
			String s1 = rowTokenizer.nextToken().trim();
			if (s1.equals("@")) {
				rowList.add("");
			}
			else {
				rowList.add(s1);
				rowTokenizer.nextToken();
			}
                }	
                return rowList;
        }

        public void init(Reader in, WorkTableEntryFactory factory) throws SQLException, IOException {
                StringBuffer rowCountBuf = new StringBuffer();
                StringBuffer colCountBuf = new StringBuffer();
		// header carries a six-digit row count and a four-digit column count
		in.read();
                for (int k = 0; k < 3; k++) rowCountBuf.append((char)in.read());
		if (rowCountBuf.toString().equals("###")) {
                chunkSize = maxChunkHeight;
			size = 0;
			return;
		}
                for (int k = 0; k < 3; k++) rowCountBuf.append((char)in.read());
		// Separator characters around the column count are read and discarded.
		in.read();
		in.read();
                for (int k = 0; k < 4; k++) colCountBuf.append((char)in.read());
		in.read();
		// Integer.parseInt throws NumberFormatException if these positions hold non-digits.
		// rowCount is only printed; the real size comes from counting the rows.
		int rowCount = Integer.parseInt(rowCountBuf.toString());
		int colCount = Integer.parseInt(colCountBuf.toString());
                chunkSize = calculateChunkSize(colCount);
                System.out.println(rowCount + " rows, " + colCount + " cols, chunksize = " + chunkSize);
                LightResultSetMetaData metaData = extractMetaData(in);
                List data = null;
                List row = null;
		Chunk chunk = null;
		size = 0;
                while ((row = extractRow(in)) != null) {
                        if (size % chunkSize == 0) {
                                if (chunk != null) {
				        System.out.println("swapping out chunk " + currentChunkIndex);
                    		  chunk.swapOut();
				        System.out.println("chunk " + currentChunkIndex + " swapped out");
                                        currentChunkIndex++;
				}
                                data = new ArrayList(chunkSize);
                                chunk = createChunk(data);
				chunks.add(chunk);
                        }
                        // Each row becomes an entry built with the header metadata, so factories
                        // can look up columns by name.
                        data.add(factory.createElement(metaData,row));
			size++;
                }
	}

	public Iterator iterator() {
		return new TableIterator();
	}

	/**
	 * n is the chunk and r the row within it; after the last row of a chunk, r wraps to 0 and n
	 * advances. On an I/O failure r is set to size so hasNext turns false, and the failure is
	 * rethrown unchecked.
	 */
	private final class TableIterator implements Iterator {
		private int n = 0;
		private int r = 0;

		public boolean hasNext() {
                        return n*chunkSize+r < size;
		}

		public Object next() {
			TableEntry entry = null;
			try {
		                entry = getEntry(n*chunkSize+r);
				r++;
				if (r == chunkSize) {
					n++;
					r = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				r = size;
				throw new RuntimeException(e);
			}
			return entry;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Switches currentChunkIndex to the chunk holding index and swaps out the one used before, so
	 * sequential reads keep one chunk loaded at a time. The new chunk is loaded by its own
	 * getEntry.
	 */
	private Chunk getChunk(int index) throws IOException {
                int oldChunkIndex = currentChunkIndex;
                currentChunkIndex = index/chunkSize;
		Chunk chunk = (Chunk)chunks.get(currentChunkIndex);
                if (oldChunkIndex != currentChunkIndex) {
		System.out.println("swapping out chunk " + oldChunkIndex);
			(((Chunk)chunks.get(oldChunkIndex))).swapOut();
		System.out.println("chunk " + oldChunkIndex + " swapped out");
		}
		return chunk;
	}

	private Chunk createChunk(List data) {
		// Strategy 1 selects compression in memory; any other value selects the swappable variant.
		switch (strategy) {
			case 1: return new CompressableChunk(data);
			default: return new SwappableChunk(data);
		}
	}

    /**
     * Column metadata built from the name/label pairs of the stream header; column numbers are
     * 1-based, as in JDBC.
     */
    private class InternalMetaData implements LightResultSetMetaData {
	   private Hashtable IndexesByNames = new Hashtable();
	   private List md;
        
	   private InternalMetaData(List rawMetaData) {
		   md = rawMetaData;
	   }

	   public int getColumnCount() throws SQLException {
		   return md.size();
	   }

	   public String getColumnName(int column) throws SQLException {
		   List v = (List)md.get(column-1);
                   return (String)v.get(0);
	   }

	   public String getColumnLabel(int column) throws SQLException {
		   List v = (List)md.get(column-1);
                   return (String)v.get(1);
	   }

	   /**
	    * Names are trimmed and upper-cased. Each scan caches every name it passes, so later
	    * lookups hit the table. An unknown name yields getColumnCount()+1, one past the last
	    * column, rather than an exception.
	    */
	   public int findIndexByName(String name) throws SQLException {
		   String key = name.trim().toUpperCase();
		   Integer idx = (Integer)IndexesByNames.get(key);
		   if (idx != null) return idx.intValue();
		   for (int k = 0; k < getColumnCount(); k++) {
                           String compKey = getColumnName(k+1).trim().toUpperCase();
			   IndexesByNames.put(compKey, new Integer(k+1));
			   if (key.equals(compKey)) return (k+1);
		   }
		   return getColumnCount()+1;
	   }
}
}
