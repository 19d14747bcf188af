/*
 * Builds a labelled text field for a numeric variable and parses its space-separated contents into
 * Number values. The constructor lays out the row and pre-fills it from a saved rendering object.
 * getRenderingObject wraps the raw text so the same text can be restored later, and valueList
 * turns that text into numbers.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DiNumberElement implements DiListElement {

    private DescriptTableEntry descr;
    private Component component;
    private JTextField textField;

    /**
     * The label column is held at least 50 pixels wide and the field column at least 120 by
     * struts, so rows built this way line up in a vertical stack.
     */
    public DiNumberElement(DescriptTableEntry descr, Object renderingObject) {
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
        // A non-null rendering object must be a List whose first element is the saved text, the
        // same shape that getRenderingObject returns.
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
    /**
     * The raw text is returned unparsed, so even input that fails valueList can be saved and shown
     * again.
     */
    public Object getRenderingObject() {
        List list = new ArrayList();
        list.add(textField.getText());
        return list;
    }

    // Parses the space-separated numbers of the text field
    public List valueList() throws ParseException {
        String text = textField.getText();
        if(text != null && text.length() != 0)  {
            NumberFormat format = DecimalFormat.getNumberInstance();
            List values = new ArrayList();
            StringBuffer valueFragment = new StringBuffer();
            char[] chars = text.toCharArray();
            // Each space character closes a fragment, so a leading space or two spaces in a row
            // hand an empty string to parseWhole, which throws. For example, "1  2" fails while "1
            // 2" gives [1, 2].
            for(int k = 0; k < chars.length; k++) {
                char c = chars[k];
                if(Character.isSpaceChar(c)) {
                    String value = valueFragment.toString();
                    valueFragment.setLength(0);
                    values.add(parseWhole(format, value));
                } else {
                    valueFragment.append(c);
                }
            }
            // The last number has no space after it, so it is flushed here; a trailing space
            // leaves this buffer empty and adds nothing more.
            if(valueFragment.length() != 0) {
                values.add(parseWhole(format, valueFragment.toString()));
            }
            return values;
        }
        return Collections.EMPTY_LIST;
    }
    /**
     * Parses with the default locale's number format and rejects partial matches. For "12abc" the
     * parse stops at index 2, short of length 5, and throws with offset 2, because no error index
     * is set when parsing stopped early. An empty string yields null and also throws.
     */
    private static Number parseWhole(NumberFormat format, String value) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        Number number = format.parse(value, pos);
        if(number == null || pos.getIndex() != value.length())
            throw new ParseException(value, pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
        return number;
    }
    /**
     * Returns the field's current text, not the descriptor's label.
     */
    public String getLabel() {
        return textField.getText();
    }

    public DescriptTableEntry getVarDescriptor() {
        return descr;
    }
}
