/*
 * JList that replaces the standard keyboard handling with type-to-search. Typed letters and digits
 * build a prefix, and the first element whose string form starts with that prefix, ignoring case,
 * is selected and scrolled into view. A selection listener clears the prefix whenever the
 * selection changes from elsewhere. The key handler switches that listener off while it changes
 * the selection itself.
 */
package de.pritanix.dibeisa.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchableList extends JList {
  private boolean selectionListenerEnabled = true;
  private final StringBuffer searchTemplate = new StringBuffer();
  private int lastSelection = -1;

  public SearchableList(ListModel model) {
    super(model);
    
  	// Registered keyboard actions and existing key listeners are removed, so only the handler
  	// added below reacts to typed keys.
  	super.resetKeyboardActions();
    EventListener kls[] = super.getListeners(KeyListener.class);
    for (int k=0; kls != null && k<kls.length; k++) {
     super.removeKeyListener((KeyListener) kls[k]);
    }
    
    super.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          if (selectionListenerEnabled) {
            searchTemplate.setLength(0);
            lastSelection = -1;
          }
        }
      }
    );
    super.addKeyListener(
      new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
          // The flag stops the setSelectedIndex calls below from clearing the prefix; finally
          // restores it even after the early return or an exception.
          selectionListenerEnabled = false;
          try{
            e.consume();
            String oldTemplate = searchTemplate.toString();
            char keyChar = e.getKeyChar();
            if (Character.isLetterOrDigit(keyChar)) {
              searchTemplate.append(keyChar);
              ListModel model = getModel();
              for (int k=0; k<model.getSize(); k++) {
                Object elt = model.getElementAt(k);
                // Null elements are skipped and the first match wins. For example, prefix "b" over
                // Apple, banana, Berry selects index 1.
                if (elt != null && elt.toString().toLowerCase().startsWith(
                     searchTemplate.toString().toLowerCase())) {
                  setSelectedIndex(k);
                  ensureIndexIsVisible(k);
                  lastSelection = k;
                  return;
                }
              }
              // When nothing matches, the typed character is dropped and the last hit, if any, is
              // reselected.
              searchTemplate.setLength(0);
              searchTemplate.append(oldTemplate);
              if (lastSelection >= 0) {
                setSelectedIndex(lastSelection);
                ensureIndexIsVisible(lastSelection);
              }            
            } else {
              // Any other character, such as a space, resets the search and selects the first row.
              setSelectedIndex(0);
              ensureIndexIsVisible(0);
              searchTemplate.setLength(0);
              lastSelection = 0;
            }
          }finally{
            selectionListenerEnabled = true;
          }
        }
      }
   );
  }

}
