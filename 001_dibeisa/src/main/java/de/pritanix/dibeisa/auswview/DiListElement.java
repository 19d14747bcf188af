/*
 * Defines one editable row of the direct-input dialog: its variable descriptor, its Swing editor,
 * a restorable rendering object, a label and its parsed values.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.Component;
import java.text.ParseException;
import java.util.List;

public interface DiListElement {
    public DescriptTableEntry getVarDescriptor();
    public Component getEditor();
    public Object getRenderingObject();
    public String getLabel();
    public List valueList() throws ParseException;
}
