package de.pritanix.dibeisa;

import java.io.Serializable;

/**
 * Class containing Informations about the Descript to be uses in a DIB Easy Application
 */

public class DibeisaApplicationData implements Serializable {
    private String m_Label;
    private String m_Makro;
    private String m_Descript;
    private String m_Anw;
    private String m_vAnw;
    private boolean special;
    private boolean active = true;

    /**
     * All strings are empty, and active is false here, which overrides the field's initial true.
     */
    public DibeisaApplicationData() {
        this("", "", "", "", "", false, false);
    }

    /**
     * Creates an Instance of a DibeisaApplicationData object.
     *
     * @param anw     The ANW phrase for easySelect.
     * @param vanw    The VANW phrase for easySelect.
     * @param label   The label for this Application, used to display in the DIB Easy tree.
     * @param macro   The easy informations macro to be used in DIB Easy
     * @param descript The name of the Descript External to be used in the Application.
     * @param special Is this a special Application?
     * @param active2 Is this Application active?
     */

    public DibeisaApplicationData(String anw, String vanw, String label, String macro, String descript, boolean special, boolean active2) {
        // All string arguments must be non-null, since each is trimmed.
        this.special = special;
        this.active = active2;
        this.m_Anw = anw.trim();
        this.m_vAnw = vanw.trim();
        this.m_Makro = macro.trim();
        this.m_Label = label.trim();
        this.m_Descript = descript.trim();
    }

    /**
     * @return The ANW phrase for easySelect.
     */

    public String getAnw() {
        // Returns "" for null and for the text "null" in any case, with surrounding spaces
        // ignored.
        if ((this.m_Anw == null) || (this.m_Anw.trim().equalsIgnoreCase("null"))) {
            return "";
        } else {
            return this.m_Anw;
        }
    }

    /**
     * @return The VANW phrase for easySelect.
     */

    public String getVanw() {
        // Same null rules as getAnw.
        if ((this.m_vAnw == null) || (this.m_vAnw.trim().equalsIgnoreCase("null"))) {
            return "";
        } else {
            return this.m_vAnw;
        }
    }

    /**
     * @return The label for this Application, used to display in the DIB Easy tree.
     */

    public String getLabel() {
        return m_Label;
    }

    public String toString() {
        return this.m_Label;
    }

    /**
     * @return The easy informations macro to be used in DIB Easy
     */

    public String getMakro() {
        return m_Makro;
    }

    /**
     * @return The name of the Descript External to be used in the Application.
     */

    public String getDescript() {
        return m_Descript;
    }

    /**
     * @return Is this a special Application?
     */

    public boolean isSpecial() {
        return special;
    }

    /**
     * @return Is this Application active?
     */

    public boolean isActive() {
        return active;
    }

    /**
     * Selectable only when active and the macro is neither blank nor "NULL" in any case. The tree
     * grays out entries that fail this and refuses to select them.
     */
    public boolean isSelectable() {
        return (this.getMakro() != null) && (this.getMakro().trim().length() > 0) && !this.getMakro().trim().equalsIgnoreCase("NULL") && this.isActive();
    }
}
