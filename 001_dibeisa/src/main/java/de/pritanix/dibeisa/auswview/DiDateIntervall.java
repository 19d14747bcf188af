/*
 * Edits a date range for one descriptor as a label followed by two text fields in a horizontal
 * box. A previous rendering object, a list of two strings, fills the fields, and
 * getRenderingObject returns the raw texts in the same form. valueList parses both texts as
 * dd.MM.yyyy dates, and getLabel joins them for display.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Zwei Datumsfelder für ein Datenintervall.
 * 
 */
public class DiDateIntervall implements DiListElement 
{
    private DescriptTableEntry descr;
    private Component component;
    private JTextField textFieldLeft;
    private JTextField textFieldRight;
    
    public DiDateIntervall(DescriptTableEntry descr, Object renderingObject) 
    {
        this.descr = descr;
        Box box = Box.createHorizontalBox();
        JLabel label = new JLabel(descr.getLabel());
        Box vBox = Box.createVerticalBox();
        // The 50-wide horizontal struts in each vertical box give the label and field columns a
        // minimum width.
        vBox.add(Box.createHorizontalStrut(50));
        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(label);
        vBox.add(labelPanel);
        box.add(vBox);
        box.add(Box.createHorizontalStrut(5));
        vBox = Box.createVerticalBox();
        vBox.add(Box.createHorizontalStrut(50));

        String leftDate=null, rightDate=null;
        if (renderingObject!=null) {
            // Expects the form getRenderingObject produces: a list with the left text at index 0
            // and the right text at index 1. Either entry may be null.
            List datePair = (List)renderingObject;
            leftDate = (String)datePair.get(0);
            rightDate = (String)datePair.get(1);
        }
        textFieldLeft = new JTextField();
        if (leftDate!=null) {
        	textFieldLeft.setText(leftDate);
        }
        vBox.add(textFieldLeft);
        box.add(vBox);
        box.add(Box.createHorizontalStrut(5));
        vBox = Box.createVerticalBox();
        vBox.add(Box.createHorizontalStrut(50));
        textFieldRight = new JTextField();
        if (rightDate!=null) {
        	textFieldRight.setText(rightDate);
        }
        vBox.add(textFieldRight);
        box.add(vBox);
        this.component = box;
    }

    public Component getEditor()
    {
        return component;
    }

    /**
     * Returns a two-element list [left, right]. An empty field gives null in its place, and text
     * that does not begin with a date throws ParseException.
     */
    public List valueList() throws java.text.ParseException
    {
        Date leftDate = getLeftDate();
        Date rightDate = getRightDate();
        List result = new ArrayList();
        result.add(leftDate);
        result.add(rightDate);
        return result;
    }

    public Object getRenderingObject()
    {
        List datePair = new ArrayList();
        datePair.add(textFieldLeft.getText());
        datePair.add(textFieldRight.getText());
        return datePair;
    }

    /**
     * A fresh format is made per call. It is lenient by default, so an out-of-range day rolls over
     * into the next month instead of failing, and text after the date is ignored.
     */
    private Date getLeftDate() throws ParseException
    {
        String text = textFieldLeft.getText();
        if ((text == null) || (text.length() == 0)) return null;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.parse(text);
    }
    
    private Date getRightDate() throws ParseException
    {
        String text = textFieldRight.getText();
        if ((text == null) || (text.length() == 0)) return null;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        return format.parse(text);
    }
    
    public String getLabel() {
        String leftDate = textFieldLeft.getText();
        String rightDate = textFieldRight.getText();
        if (leftDate == null) {
            leftDate = "";
        }
        if (rightDate == null) {
            rightDate = "";
        }
        // The separator appears only when both ends are filled: texts a and b give "a...b", while
        // one empty field gives just the other text.
        String delim = leftDate.length()==0 || rightDate.length()==0 ? "" : "...";
        return new StringBuffer().append(leftDate).append(delim).append(rightDate).toString();
    }

    public DescriptTableEntry getVarDescriptor() {
        return descr;
    }
    
}
