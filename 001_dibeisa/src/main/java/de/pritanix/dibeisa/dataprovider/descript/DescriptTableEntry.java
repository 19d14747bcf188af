/*
 * Represents one row of a description table. The superclass holds the variable name and label;
 * this class adds a recognised entry type, a trimmed upper-case BILD value and a display format.
 * An optional SAS format and a direct-export flag are set after construction. isOfType compares
 * types by value, so the shared TYPE constants match any equal instance built from a row string.
 * isCube combines the BILD and type checks, and getKeyName derives a short key column name from
 * the variable name.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import de.pritanix.dibeisa.JFormat;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;

public class DescriptTableEntry extends DefaultTableEntry {

    // VARNAME, LABEL, TYP, BILD, FORMAT, JFORMAT, DIREKT
    // besondere Spalten:
    //    FORMAT	    beschreibt das SAS Format
    //    JFORMAT    beschreibt das Format in dem der Wert angezeigt werden soll
    //	  DIREKT     signalisiert, dass der Wert aus dem Datenursprung selbt exportiert werden kann
    public static final DescriptTableEntryType TYPE_UNKNOWN  = new DescriptTableEntryType(DescriptTableEntryType.TSTR_UNKNOWN);
    /**
     * These constants are shared instances used for comparison; because matching goes through
     * equals, they never need to be the same object as an entry's type.
     */
    public static final DescriptTableEntryType TYPE_SPARTE   = new DescriptTableEntryType(DescriptTableEntryType.TSTR_SPARTE);
    public static final DescriptTableEntryType TYPE_BILD     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_BILD);
    public static final DescriptTableEntryType TYPE_BDEF     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_BDEF);
    public static final DescriptTableEntryType TYPE_TDEF     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_TDEF);
    public static final DescriptTableEntryType TYPE_SDEF     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_SDEF);
    public static final DescriptTableEntryType TYPE_DDEF     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_DDEF);
    public static final DescriptTableEntryType TYPE_MONAT    = new DescriptTableEntryType(DescriptTableEntryType.TSTR_MONAT);
    public static final DescriptTableEntryType TYPE_QUARTAL  = new DescriptTableEntryType(DescriptTableEntryType.TSTR_QUARTAL);
    public static final DescriptTableEntryType TYPE_JAHR     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_JAHR);
    public static final DescriptTableEntryType TYPE_ZEIT     = new DescriptTableEntryType(DescriptTableEntryType.TSTR_ZEIT);
    public static final DescriptTableEntryType TYPE_TRAFFIC  = new DescriptTableEntryType(DescriptTableEntryType.TSTR_TRAFFIC);
    public static final DescriptTableEntryType TYPE_TRENNEN  = new DescriptTableEntryType(DescriptTableEntryType.TSTR_TRENNEN);
    public static final DescriptTableEntryType TYPE_COLOR    = new DescriptTableEntryType(DescriptTableEntryType.TSTR_COLOR);
    public static final DescriptTableEntryType TYPE_AUSWAHL  = new DescriptTableEntryType(DescriptTableEntryType.TSTR_AUSWAHL);
    public static final DescriptTableEntryType TYPE_DAUSWAHL = new DescriptTableEntryType(DescriptTableEntryType.TSTR_DAUSWAHL);
    public static final DescriptTableEntryType TYPE_CLICK    = new DescriptTableEntryType(DescriptTableEntryType.TSTR_CLICK);
    public static final DescriptTableEntryType TYPE_EXPAND   = new DescriptTableEntryType(DescriptTableEntryType.TSTR_EXPAND);
    public static final DescriptTableEntryType TYPE_EXPORT   = new DescriptTableEntryType(DescriptTableEntryType.TSTR_EXPORT);
    public static final DescriptTableEntryType TYPE_BKOPF    = new DescriptTableEntryType(DescriptTableEntryType.TSTR_BKOPF);
    public static final DescriptTableEntryType TYPE_KTITEL   = new DescriptTableEntryType(DescriptTableEntryType.TSTR_KTITEL);
    public static final DescriptTableEntryType TYPE_KLABEL   = new DescriptTableEntryType(DescriptTableEntryType.TSTR_KLABEL);
    public static final DescriptTableEntryType TYPE_NOGRAPH  = new DescriptTableEntryType(DescriptTableEntryType.TSTR_NOGRAPH);

    /**
     * Always a normalised type: strings outside the known set become the unknown (empty) type.
     */
    private DescriptTableEntryType type;
    /**
     * Never null after construction: a null value becomes the empty string, and any other value is
     * trimmed and upper-cased.
     */
    private String bild;
    private JFormat format;
    /**
     * Stays false unless setDirect is called; the factory sets it only from a DIREKT value of
     * exactly "1".
     */
    private boolean direct = false;
    private String sasFormat;

    public DescriptTableEntry(String varname, String label, String type, String bild, String format) {
        super(varname, label);
        this.type = new DescriptTableEntryType(type);
        this.bild = bild;
        // For example, " cube " is stored as "CUBE", so isOfBild("cube") then matches.
        this.bild = (this.bild == null) ? "" : (this.bild.trim()).toUpperCase();
        this.format	 = JFormat.getInstance(format);
    }
    public DescriptTableEntryType getType() {
        return type;
    }
    public void setSasFormat(String sasFormat) {
        this.sasFormat = sasFormat;
    }
    /**
     * Returns the sasFormat or null if no sasFormat is available
     * @return String
     */
    public String getSasFormat() {
        return sasFormat;
    }
    public void setDirect(boolean direct) {
        this.direct = direct;
    }
    /**
     * Returns the direct.
     * @return boolean
     */
    public boolean isDirect() {
        return direct;
    }
    public String getBild() {
        return bild;
    }
    public JFormat getFormat() {
        return format;
    }
    public boolean isOfType(DescriptTableEntryType type) {
        return getType().equals(type);
    }
    /**
     * The argument is trimmed and compared case-insensitively; it must not be null, since trim is
     * called on it.
     */
    public boolean isOfBild(String bild) {
        return getBild().equalsIgnoreCase(bild.trim());
    }
    /**
     * True only for BILD "CUBE" combined with type BDEF; either condition alone is not enough.
     */
    public boolean isCube() {
        return isOfBild("CUBE") && isOfType(TYPE_BDEF);
    }
    /**
     * Keeps at most the first six characters of the variable name and appends "_S". For example,
     * "REVENUE" becomes "REVENU_S" and "AGE" becomes "AGE_S". A null variable name throws.
     */
    public String getKeyName() {
        String key = getVarname();
        if (key.length() > 6) {
            key = key.substring(0, 6);
        }
        return (key + "_S");
    }
}
