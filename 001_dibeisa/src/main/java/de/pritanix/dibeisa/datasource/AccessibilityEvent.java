package de.pritanix.dibeisa.datasource;

import java.util.EventObject;

/**
 * AccessibilityEvent.<br>
 * Benachrichtigung des AccessibilityListener.<br>
 * Benachrichtigung des AccessibilityListener ueber Aenderung der
 * Verfuegbarkeit des Objektes.
 */
public class AccessibilityEvent extends EventObject {

  /**
   * erzeugt ein Objekt mit dem Objekt, das die Verfuegbarkeit
   * oder Unverfuegbarkeit anzeigen soll.
   * @param src das Objekt, das ein Ereignis aktiviert hat
   */
  public AccessibilityEvent(Datasource src) {
    // The event source is the Datasource whose accessibility changed.
    super(src);
  }

}
