/*
 * Shows a modal dialog with one editor row per direct-input variable of the current descript and
 * turns confirmed input into choice elements. Rows are created by format code and pre-filled, by
 * position, from the application's saved input. On confirm, each row's values become
 * ChoiceElements whose parent is the row's base from DirectInputController. The raw texts are
 * saved back to the application and the selection is handed to the controller. A parse error keeps
 * the dialog open with nothing stored.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.Application;
import de.pritanix.dibeisa.ApplicationController;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.calc.SyntaxException;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.util.SasDateFormat;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DirectInputUI {
    public void startDirectInputDialog() {
        // Because the dialog is modal, setVisible(true) at the end blocks until one of the buttons
        // hides the dialog.
        final JDialog dialog = new JDialog();
        dialog.setModal(true);

        String title;
        // The title is looked up under the key "Direkteingabe" in the text table. If the table or
        // the key is missing, a console warning is printed and the key itself is used as the
        // title.
        if (DibEisa.m_TextSys != null)
        {
          title = (String)DibEisa.m_TextSys.get("Direkteingabe");
          if (title == null)
          {
            System.out.println("Schluessel \"Direkteingabe\" nicht gefunden");
            title = "Direkteingabe";
          }
        } else
        {
          System.out.println("Schluessel \"Direkteingabe\" nicht gefunden");
          title = "Direkteingabe";
        }
        dialog.setTitle(title);
        JPanel extPanel = new JPanel();
        extPanel.setLayout(new BoxLayout(extPanel, BoxLayout.Y_AXIS));
        extPanel.setBorder(BorderFactory.createEtchedBorder());
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(extPanel, BorderLayout.CENTER);
        
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        JPanel buttonPanel = new JPanel(new BorderLayout());
        extPanel.add(listPanel);
        extPanel.add(Box.createVerticalStrut(10));
        extPanel.add(buttonPanel);
        
        JLabel label = new JLabel("Variablen");
        // The font attributes are copied and only the weight is changed, so the header keeps the
        // default label font but shows in bold.
        Map fontAttribs = new HashMap(label.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        label.setFont(Font.getFont(fontAttribs));
        label.setHorizontalAlignment(JLabel.CENTER);
        listPanel.add(Box.createVerticalStrut(10));
        Box hBox = Box.createHorizontalBox();
        hBox.add(Box.createHorizontalGlue());
        hBox.add(label);
        hBox.add(Box.createHorizontalGlue());
        listPanel.add(hBox);
        listPanel.add(Box.createVerticalStrut(10));
        Box vBox = Box.createVerticalBox();
        // The 300-pixel strut gives the scroll pane a minimum width for the variable rows.
        vBox.add(Box.createHorizontalStrut(300));
        JScrollPane leftPane = new JScrollPane();
        vBox.add(leftPane);
        listPanel.add(vBox);

        DescriptTab currentDescript;
        currentDescript = DescriptController.getInstance().getCurrentDescript();
        // A current descript must exist here; the dialog reads its direct-input elements without a
        // null check.
        List dChoiceElements = currentDescript.getDChoiceElements();
        final List dChoiceControls = new ArrayList();
        Iterator dChoiceListIter = dChoiceElements.iterator();
        Application app = ApplicationController.getInstance().getApplication();
        // Saved input is matched to rows by position only. If fewer entries were saved than there
        // are rows, the remaining rows get null and start empty.
        Iterator userInputIter = app.recallDirectUserInput().iterator();

        while(dChoiceListIter.hasNext()) {
            DescriptTableEntry entry = (DescriptTableEntry)dChoiceListIter.next();
            Object userInput = userInputIter.hasNext()
                    ? userInputIter.next()
                    : null;

            // Format code 3 builds a date interval row, code 8 a number row, and every other code
            // a text row.
            switch (entry.getFormat().getFormat()) {
                case 3:
                    dChoiceControls.add(new DiDateIntervall(entry, userInput));
                    break;
                case 8:
                    dChoiceControls.add(new DiNumberElement(entry, userInput));
                    break;
                default:
                    dChoiceControls.add(new DiStringElement(entry, userInput));
            }
        }

        Box dataPanel = Box.createVerticalBox();
        Iterator dChoiceCtrlListIter = dChoiceControls.iterator();
        while(dChoiceCtrlListIter.hasNext()) {
            DiListElement diListElement = (DiListElement)dChoiceCtrlListIter.next();
            dataPanel.add(diListElement.getEditor());
        }

        leftPane.getViewport().add(dataPanel);
        JButton okButton = new JButton("Übernehmen");
        JButton cancelButton = new JButton("Abbrechen");
        // The cancel button takes the OK button's preferred size so that both buttons have equal
        // width.
        cancelButton.setPreferredSize(okButton.getPreferredSize());
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(okButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonPanel.add(buttonBox);

        // Cancel only hides the dialog, so the saved input and the last selection stay unchanged.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    List selection = new ArrayList();
                    List userInput = new ArrayList();
                    Iterator dChoiceCtrlListIter = dChoiceControls.iterator();
                    while(dChoiceCtrlListIter.hasNext()) {
                        DiListElement listElement = (DiListElement)dChoiceCtrlListIter.next();
                        // valueList is called for each row before anything is stored. A
                        // ParseException from any row jumps to the catch blocks, which leaves the
                        // saved input and the selection untouched and the dialog open.
                        List valueList = listElement.valueList();
                        userInput.add(listElement.getRenderingObject());
                        DescriptTableEntry varDescriptor = listElement.getVarDescriptor();
                        String varname = varDescriptor.getVarname();
                        // The base is found by variable name in the controller's cached map and
                        // becomes the parent of every element built for this row.
                        ChoiceElement base = (ChoiceElement)DirectInputController.getInstance().getDChoiceBases().get(varname);
                        ChoiceElement elt = null;
                        // Both dates empty means the row is skipped. If only one date is set, it
                        // fills both ends; for example, only a left date of 1 March yields the
                        // interval 1 March to 1 March.
                        if(listElement instanceof DiDateIntervall) {
                            DiDateIntervall dateIntervall = (DiDateIntervall)listElement;
                            Date leftDate = (Date)valueList.get(0);
                            Date rightDate = (Date)valueList.get(1);
                            if(leftDate == null && rightDate == null)
                                continue;
                            if(leftDate == null) {
                                leftDate = rightDate;
                            } else
                            if(rightDate == null) {
                                rightDate = leftDate;
                            }
                            String leftStr = SasDateFormat.getInstance().formatJParamsData(leftDate);
                            String rightStr = SasDateFormat.getInstance().formatJParamsData(rightDate);
                            // The value is the two formatted dates joined by a single space.
                            String val = new StringBuffer().append(leftStr).append(" ").append(rightStr).toString();
                            elt = new ChoiceElement(
                                null,
                                dateIntervall.getLabel(),
                                base.getVarname(),
                                "",
                                "",
                                val,
                                base, varname, 0);
                            System.out.println(new StringBuffer().append("date = ").append(val)
                                    .toString());
                            selection.add(elt);
                        } else
                        if(listElement instanceof DiNumberElement) {
                            DiNumberElement numberElement = (DiNumberElement)listElement;
                            Iterator valIter = valueList.iterator();
                            while(valIter.hasNext()) {
                                Number val = (Number)valIter.next();
                                elt = new ChoiceElement(
                                    null,
                                    numberElement.getLabel(),
                                    base.getVarname(),
                                    "",
                                    "",
                                    (new StringBuffer()).append("").append(val).toString(),
                                    base, varname, 0);
                                System.out.println(new StringBuffer().append("num = ").append(val).toString());
                                selection.add(elt);
                            }
                        } else
                        if(listElement instanceof DiStringElement) {
                            DiStringElement stringElement = (DiStringElement)listElement;
                            if(!valueList.isEmpty()) {
                                String s = (String)valueList.get(0);
                                elt = new ChoiceElement(
                                    null,
                                    stringElement.getLabel(),
                                    base.getVarname(),
                                    "",
                                    "",
                                    s,
                                    base, varname, 0);
                                System.out.println(new StringBuffer().append("str = ").append(s).toString());
                                selection.add(elt);
                            }
                        }
                    }
                    // These steps are reached only after every row has parsed, so the input and
                    // the selection are stored together or not at all.
                    Application app = ApplicationController.getInstance().getApplication();
                    app.rememberDirectUserInput(userInput);
                    DirectInputController.getInstance().applyDChoiceSelection(selection);
                    dialog.setVisible(false);
                } catch(SyntaxException ex) {
                    JOptionPane.showMessageDialog(null,
                        "Bitte überprüfen Sie Ihre Eingabe",
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE);
                } catch(ParseException ex) {
                    JOptionPane.showMessageDialog(null,
                        "Bitte überprüfen Sie Ihre Eingabe",
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        dialog.pack();
        Rectangle dialogBounds = dialog.getBounds();
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().
                getDefaultScreenDevice().
                getDefaultConfiguration().
                getBounds();
        // The dialog is centred on the default screen. For example, a 1920-pixel-wide screen and a
        // 400-pixel-wide dialog give an x offset of 760.
        int offsetX = (screenBounds.width - dialogBounds.width)/2;
        int offsetY = (screenBounds.height - dialogBounds.height)/2;
        dialog.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);
        dialog.setVisible(true);
        // This runs after the modal dialog has been hidden by OK or Cancel, and releases its
        // native resources.
        dialog.dispose();
    }


}
