/*
 * Parses a text-encoded table, given as a string or as optionally zlib-compressed bytes, into
 * in-memory rows and serves them through the LightResultSet cursor API. The text is split on '|'
 * into one header segment followed by one segment per data row, and each segment loses everything
 * up to its first '>'. The header holds '@'-separated name/label pairs that become rawMetaData,
 * which backs the lazily built XmlRpcRSMetaData used for name lookups. Each row holds
 * '@'-separated values stored as a List of Strings. All parsing happens in the constructor;
 * afterwards only the pos cursor, moved by next and absolute, changes which row the getters read.
 */
package de.pritanix.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

public final class XmlRpcResultSet implements LightResultSet {
    /**
     * After init, results holds one List of String values per data row, and rawMetaData holds one
     * two-element List [name, label] per column.
     */
    private List results,rawMetaData;
    private XmlRpcRSMetaData metaData = null;
    /**
     * Row cursor: -1 means before the first row and getRowCount() means past the last; the getters
     * only work in between.
     */
    private int pos = -1;

    /**
     * Reads the header from a Reader up to the first '|' or end of stream, drops text through the
     * first '>', and pairs the '@'-separated fields into [name, label] lists the same way init
     * does, wrapped in an InternalMetaData.
     */
    private LightResultSetMetaData extractMetaData(java.io.Reader in) throws java.io.IOException 
    {
        int nextChar;
        StringBuffer header = new StringBuffer();

        while ( (nextChar=in.read()) != -1 && (char)nextChar!='|' )
        {
            header.append((char)nextChar);
        }
        String headerStr = header.toString().trim();
        headerStr = headerStr.substring(headerStr.indexOf('>') + 1);

        StringTokenizer st = new StringTokenizer(headerStr, "@", true);

        List rawMetaData = new ArrayList(st.countTokens() / 4);
        List v = new ArrayList(2);
        boolean lastWasToken = false;
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();

            if (s.equals("@")) {
                if (lastWasToken) v.add("");
                lastWasToken = true;
            }
            else {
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

    /**
     * Reads one row segment up to the next '|'; returns null when the text after '>' is the end
     * marker "###", otherwise splits the values with the same rules as init.
     */
    private List extractRow(java.io.Reader in) throws java.io.IOException 
    {
        int nextChar;
        StringBuffer row = new StringBuffer();
        while ( (nextChar=in.read()) != -1 && (char)nextChar!='|' )
        {
            row.append((char)nextChar);
        }
        String rowStr = row.toString();
        rowStr = rowStr.substring(rowStr.indexOf('>') + 1);
        if("###".equals(rowStr.trim())) return null;

        StringTokenizer rowTokenizer = new StringTokenizer(rowStr, "@", true);
        List rowList = new ArrayList(rowTokenizer.countTokens() / 2);

        rowTokenizer.nextToken();    //erster Token ist immer ein '@' 
        while (rowTokenizer.hasMoreTokens()) {
            String s = rowTokenizer.nextToken().trim();

            if (s.equals("@"))
                rowList.add("");
            else {
                rowList.add(s);
                rowTokenizer.nextToken();
            }
        }

        return rowList;
    }

    private void init(String rawResultSet) throws java.io.IOException 
    {
        StringBuffer resBuffer = new StringBuffer(rawResultSet); 
        // Strips a 3-character suffix and then a 14-character prefix around the payload; input
        // shorter than 3 characters makes delete throw, and a remainder shorter than 14 is simply
        // emptied.
        resBuffer.delete(resBuffer.length()-3,resBuffer.length());
        resBuffer.delete(0,14);

        StringTokenizer st=new StringTokenizer(resBuffer.toString(),"|");

        // The first '|' segment is the header, so rows = segments - 1; no segments at all (empty
        // or only '|') is rejected. StringTokenizer skips empty segments, so "||" produces no
        // empty row.
        int rowCount = st.countTokens() - 1;
        if(rowCount < 0)
        	throw new IOException("malformed ResultSet");

        results = new ArrayList(rowCount); 

        String headerStr=st.nextToken().trim();
        // Without a '>', indexOf gives -1 and the whole segment is kept.
        headerStr = headerStr.substring(headerStr.indexOf('>') + 1);

        for(int k=0; k < rowCount; k++)
        {
            String s=st.nextToken().trim();
            s = s.substring(s.indexOf('>') + 1);
            results.add(s);
        }

        // StringTokenizer never returns empty tokens, so an empty field appears only as two
        // adjacent '@'; lastWasToken detects this and inserts "". Values are grouped in twos:
        // "@ID@Id@X@@" yields [ID, Id] and [X, ""]; a trailing unpaired value is discarded.
        st=new StringTokenizer(headerStr, "@", true );
        rawMetaData = new ArrayList(st.countTokens() / 4);
        List v = new ArrayList(2);
        boolean lastWasToken = false;
        String s;
        while (st.hasMoreTokens()) {
            s=st.nextToken().trim();
            if (s.equals("@")) {
                if (lastWasToken) v.add("");
                lastWasToken = true;
            }
            else {
                v.add(s);
                lastWasToken = false;
            }

            if (v.size() == 2) {
                rawMetaData.add(v);
                v = new ArrayList(2);
            }
        }

        // Second pass replaces each stored row string with its value list in place, so the
        // elements of results change from String to List.
        for(int k=0; k < results.size(); k++)
        {
            s="";
            st=new StringTokenizer((String)results.get(k),"@",true);
            List row=new ArrayList(st.countTokens() / 2);

            // Rows must start with '@' and each value must be followed by '@', because the token
            // after a value is consumed unchecked; "@a@@c@" yields [a, "", c].
            st.nextToken();    //erster Token ist immer ein '@' 
            while (st.hasMoreTokens()) {
                s=st.nextToken().trim();

                if (s.equals("@"))
                    row.add("");
                else {
                    row.add(s);
                    st.nextToken();
                }
            }

            results.set(k,row);
        }
        System.out.println("successfully parsed ResultSet containing " + results.size() + " data rows.");
    }

    public XmlRpcResultSet(String rawResultSet) throws java.io.IOException 
    {
        init(rawResultSet);
    }

    /**
     * When Consts.COMPRESS is set the bytes must be a zlib stream and are inflated first; the text
     * is then decoded with the given charset name (an unknown name throws
     * UnsupportedEncodingException, an IOException) and parsed by init.
     */
    public XmlRpcResultSet(byte[] data,String encoding) throws java.io.IOException 
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new ByteArrayInputStream(data);

        if(Consts.COMPRESS)
            in = new InflaterInputStream(in);

        byte[] chunk = new byte[4096];
        int cnt=0;

        try {
            // Copies in 4096-byte chunks until read returns -1; the finally closes the inflater
            // even if inflation fails.
            while((cnt=in.read(chunk)) > 0){out.write(chunk,0,cnt);}
        } finally {
            in.close();
        }
        out.close();

        init(new String(out.toByteArray(),encoding)); 
    }

    /**
     * Advances by one but never beyond getRowCount(), so calls at the end keep returning false;
     * with 2 rows the calls return true, true, false, false.
     */
    public boolean next() throws java.sql.SQLException {
        pos = (pos < getRowCount())? pos + 1 : pos;
        return pos < getRowCount();
    }

    /**
     * Unlike JDBC, positions here are 0-based: absolute(0) selects the first row. Out-of-range
     * values leave the cursor where it was and return false.
     */
    public boolean absolute(int pos) throws java.sql.SQLException {
        if (0 <= pos && pos < getRowCount()) {
            this.pos = pos;
            return true;
        }
        return false;
    }

    /**
     * Column indexes are 1-based; reading before next or absolute, or after next returned false,
     * makes results.get throw IndexOutOfBoundsException.
     */
    public String getString(int columnIndex) throws java.sql.SQLException {
        List row = (List) results.get(pos);
        return (String) row.get(columnIndex - 1);
    }

    /**
     * An unknown name resolves to getColumnCount() + 1, which lies past the last value when a row
     * has one value per column, so List.get throws IndexOutOfBoundsException.
     */
    public String getString(String columnName) throws java.sql.SQLException {
        return getString(findIndexByName(columnName));
    }

    /**
     * Parses through Double, so decimal text is accepted and truncated toward zero: "3.9" gives 3
     * and "-2.5" gives -2; empty or non-numeric text gives 0.
     */
    public int getInt(int columnIndex) throws java.sql.SQLException {
        try {
            String s = getString(columnIndex).trim();
            return Double.valueOf(s).intValue();
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String columnName) throws java.sql.SQLException {
        return getInt(findIndexByName(columnName));
    }

    /**
     * Empty or non-numeric text yields 0 instead of an exception, so a stored zero and a bad value
     * look the same.
     */
    public double getDouble(int columnIndex) throws java.sql.SQLException {
        try {
            String s = getString(columnIndex).trim();
            return Double.valueOf(s).doubleValue();
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String columnName) throws java.sql.SQLException {
        return getDouble(findIndexByName(columnName));
    }

    /**
     * Only rewinds the cursor to before the first row; the parsed rows stay, so next() can iterate
     * again.
     */
    public void close() throws java.sql.SQLException {
        pos = -1;
    }

    /**
     * Built on first use so that it captures rawMetaData after init has filled it; later calls
     * return the same instance with its name cache.
     */
    public LightResultSetMetaData getMetaData() throws java.sql.SQLException {
        if (metaData == null)
            metaData = new XmlRpcRSMetaData();
        return metaData;
    }

    /**
     * Returns the field itself, which XmlRpcRSMetaData also reads, so caller changes affect column
     * lookups.
     */
    public List getRawMetaData(){
       return rawMetaData;
    }

    public int getRowCount() throws java.sql.SQLException {
        return results.size();
    }

    private int findIndexByName(String name) throws java.sql.SQLException {
        XmlRpcRSMetaData md = (XmlRpcRSMetaData) getMetaData();
        return md.findIndexByName(name);
    }

    /**
     * Metadata over a list of [name, label] pairs passed in; extractMetaData builds it, and its
     * lookups follow the same rules as XmlRpcRSMetaData.
     */
    private class InternalMetaData implements LightResultSetMetaData {
        private Hashtable IndexesByNames = new Hashtable();
        private List md;

        private InternalMetaData(List rawMetaData) {
            md = rawMetaData;
        }

        public int getColumnCount() throws java.sql.SQLException {
            return md.size();
        }

        public String getColumnName(int column) throws java.sql.SQLException {
            List v = (List) md.get(column - 1);
            return (String) v.get(0);
        }

        public String getColumnLabel(int column) throws java.sql.SQLException {
            List v = (List) md.get(column - 1);
            return (String) v.get(1);
        }

        public int findIndexByName(String name) throws java.sql.SQLException {
            String key = name.trim().toUpperCase();
            Integer idx = (Integer) IndexesByNames.get(key);
            if (idx != null) return idx.intValue();

            for (int k = 0; k < getColumnCount(); k++) {
                String compKey = getColumnName(k + 1).trim().toUpperCase();
                IndexesByNames.put(compKey, new Integer(k + 1));
                if (key.equals(compKey))
                    return k + 1;

            }
            return getColumnCount() + 1;
        }
    }

    /**
     * Metadata view of the enclosing result set; the instance initializer binds md to the outer
     * rawMetaData at the moment getMetaData creates it.
     */
    private class XmlRpcRSMetaData implements LightResultSetMetaData {
        private Hashtable IndexesByNames = new Hashtable();
        private List md;

        {
            md = rawMetaData;
        }

        public int getColumnCount() throws java.sql.SQLException {
            return md.size();
        }

        public String getColumnName(int column) throws java.sql.SQLException {
            List v = (List) md.get(column - 1);
            return (String) v.get(0);
        }
        
        public String getColumnLabel(int column) throws java.sql.SQLException {
            List v = (List) md.get(column - 1);
            return (String) v.get(1);
        }

        /**
         * Matching ignores case and surrounding spaces, so "id " finds column "ID". Every name
         * scanned is cached with its 1-based index, so a name costs a linear scan the first time
         * and a Hashtable hit afterwards. A miss returns getColumnCount() + 1 rather than
         * throwing.
         */
        public int findIndexByName(String name) throws java.sql.SQLException {
            String key = name.trim().toUpperCase();
            Integer idx = (Integer) IndexesByNames.get(key);
            if (idx != null) return idx.intValue();

            String compKey;
            for (int k = 0; k < getColumnCount(); k++) {
                compKey = getColumnName(k + 1).trim().toUpperCase();
                IndexesByNames.put(compKey, new Integer(k + 1));
                if (key.equals(compKey))
                    return k + 1;
            }
            return getColumnCount() + 1;
        }
    }
}
