/*
 * Wraps a value as its string form plus a number that a JFormat parses from that string, so the
 * same value can be shown, exported for Excel and sorted.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.JFormat;

import java.io.Serializable;

public class DoubleValue implements Serializable , Comparable{

    private final String m_str;
    private final Double m_dbl;
    private final JFormat jFormat;

    public DoubleValue(Object value) {
        this(value, JFormat.getInstance(1));
    }

    public DoubleValue(Object value, JFormat jFormat) {
        this.jFormat = jFormat;
        // A null value throws NullPointerException here; the string is kept unchanged and is the
        // source both for the parsed Double and for toString.
        m_str=value.toString();
        m_dbl=getFormat().parseValueString(m_str);
    }

    public Double getDouble() {
        return m_dbl;
    }

    public JFormat getFormat() {
        return jFormat;
    }

    public String getExcelString() {
        return jFormat.getExcelString(m_str);
    }

    public String toString() {
        return m_str;
    }

    public int compareTo(Object o) {
        int mformat = getFormat().getFormat();
        int oformat = ((DoubleValue) o).getFormat().getFormat();

        // Values whose formats differ count as equal (0), so sorting a mixed list leaves them
        // unordered relative to each other.
        if (mformat != oformat)
            return 0; // beide gleich machen, da inkompatibel

        // Format 16 compares the raw strings, so "10" sorts before "9"; every other format
        // compares the parsed Double, putting 9 before 10.
        if (mformat == 16)
            return m_str.compareTo(((DoubleValue) o).toString());
        else
            return m_dbl.compareTo(((DoubleValue) o).getDouble());
    }
}
