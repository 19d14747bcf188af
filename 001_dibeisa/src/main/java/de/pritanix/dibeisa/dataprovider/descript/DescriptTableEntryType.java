/*
 * Value type that normalises a type string to one of a fixed set of known upper-case names.
 * Anything else, including null, is mapped to the empty unknown name. Instances compare and hash
 * by that normalised string, so instances built from " bdef" and "BDEF" are equal. The only state
 * is one final string.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import java.io.Serializable;

public class DescriptTableEntryType implements Serializable {
    public static final String TSTR_UNKNOWN  = "";
    public static final String TSTR_SPARTE   = "SPARTE";
    public static final String TSTR_BILD     = "BILD";
    public static final String TSTR_BDEF     = "BDEF";
    public static final String TSTR_TDEF     = "TDEF";
    public static final String TSTR_SDEF     = "SDEF";
    public static final String TSTR_DDEF     = "DDEF";
    public static final String TSTR_MONAT    = "MONAT";
    public static final String TSTR_QUARTAL  = "QUARTAL";
    public static final String TSTR_JAHR     = "JAHR";
    public static final String TSTR_ZEIT     = "ZEIT";
    public static final String TSTR_TRAFFIC  = "TRAFFIC";
    public static final String TSTR_TRENNEN  = "TRENNEN";
    public static final String TSTR_COLOR    = "COLOR";
    public static final String TSTR_AUSWAHL  = "AUSWAHL";
    /**
     * The stored spelling is "DAUSWHL", so input has to use that spelling rather than the
     * constant's name to be recognised.
     */
    public static final String TSTR_DAUSWAHL = "DAUSWHL";
    public static final String TSTR_CLICK    = "CLICK";
    public static final String TSTR_EXPAND   = "EXPAND";
    public static final String TSTR_EXPORT   = "EXPORT";
    public static final String TSTR_BKOPF    = "BKOPF";
    public static final String TSTR_KTITEL   = "KTITEL";
    public static final String TSTR_KLABEL   = "KLABEL";
    public static final String TSTR_NOGRAPH   = "NOGRAPH";

    private final String m_tstr;
    public DescriptTableEntryType(String typeStr) {
        // The string is upper-cased and then trimmed, so " Monat " becomes "MONAT"; null goes
        // straight to unknown.
        String s = (typeStr == null) ? TSTR_UNKNOWN : typeStr.toUpperCase().trim();
        // Accepts each TSTR constant except the unknown one. A newly added constant must also be
        // listed here, or it will normalise to unknown.
        if (s.equals(TSTR_SPARTE)
                || s.equals(TSTR_BILD)
                || s.equals(TSTR_BDEF)
                || s.equals(TSTR_TDEF)
                || s.equals(TSTR_SDEF)
                || s.equals(TSTR_DDEF)
                || s.equals(TSTR_MONAT)
                || s.equals(TSTR_QUARTAL)
                || s.equals(TSTR_JAHR)
                || s.equals(TSTR_ZEIT)
                || s.equals(TSTR_TRAFFIC)
                || s.equals(TSTR_TRENNEN)
                || s.equals(TSTR_COLOR)
                || s.equals(TSTR_AUSWAHL)
                || s.equals(TSTR_DAUSWAHL)
                || s.equals(TSTR_CLICK)
                || s.equals(TSTR_EXPAND)
                || s.equals(TSTR_EXPORT)
                || s.equals(TSTR_BKOPF)
                || s.equals(TSTR_KTITEL)
                || s.equals(TSTR_NOGRAPH)
                || s.equals(TSTR_KLABEL)
           ) {
            m_tstr = s;
        } else {
            m_tstr = TSTR_UNKNOWN;
        }
    }
    public String toString() {
        return m_tstr;
    }
    /**
     * Equality is decided by the normalised string alone, matching hashCode.
     */
    public boolean equals(Object ob) {
        return ((ob instanceof DescriptTableEntryType) && this.toString().equals(ob.toString()));
    }
    public int hashCode() {
        return m_tstr.hashCode();
    }
}
