/*
 * Builds a labelled text field for a free-text variable and reports its contents as at most one
 * String value. The row layout and pre-filling work as for numeric rows. The raw text serves both
 * as the rendering object and as the value.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DiStringElement implements DiListElement {

    private DescriptTableEntry descr;
    private Component component;
    private JTextField textField;

    /**
     * Struts hold the label column at 50 pixels and the field column at 120, so this row aligns
     * with the other row types in the dialog.
     */
    public DiStringElement(DescriptTableEntry descr, Object renderingObject) {
        this.descr = descr;
        Box box = Box.createHorizontalBox();
        JLabel label = new JLabel(descr.getLabel());
        Box vBox = Box.createVerticalBox();
        vBox.add(Box.createHorizontalStrut(50));
        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(label);
        vBox.add(labelPanel);
        box.add(vBox);
        box.add(Box.createHorizontalStrut(5));
        vBox = Box.createVerticalBox();
        vBox.add(Box.createHorizontalStrut(120));
        textField = new JTextField();
        // A saved rendering object must be a List with the earlier text in its first element.
        if(renderingObject != null) {
            List list = (List)renderingObject;
            Object obj = list.get(0);
            if(obj != null)
                textField.setText(obj.toString());
        }
        vBox.add(textField);
        box.add(vBox);
        this.component = box;
    }

    public Component getEditor() {
        return component;
    }
    public Object getRenderingObject() {
        List list = new ArrayList();
        list.add(textField.getText());
        return list;
    }

    /**
     * Empty text gives no value. Any other text, spaces included and untrimmed, is returned whole
     * as one element; for example, " a b " stays a single value.
     */
    public List valueList() throws ParseException {
        String text = textField.getText();
        if(text != null && text.length() == 0)
            return Collections.EMPTY_LIST;
        else
            return Collections.singletonList(text);
    }

    /**
     * Returns the typed text rather than the descriptor's label.
     */
    public String getLabel() {
        return textField.getText();
    }

    public DescriptTableEntry getVarDescriptor() {
        return descr;
    }
}
