package de.pritanix.dibeisa.datasource;

import java.util.EventListener;

/**
 * AccessibilityListener. <br> 
 * Benachrichtigung bei Verfuegbarkeit/Unverfuegbarkeit des Objektes.<br>
 * ist ein Lauscher auf eine <i>javax.swing.event.EventListenerList</i>.
 */
public interface AccessibilityListener extends EventListener {
  /**
   * wird ausgefuehrt, sobald das <i>Datenobjekt</i> verfuegbar ist.
   * @param evt {@link AccessibilityEvent}
   */
  public void isAccessible(AccessibilityEvent evt);
  
  /**
   * wird ausgefuehrt, sobald das <i>Datenobjekt</i> nicht mehr verfuegbar ist.
   * @param evt {@link AccessibilityEvent}
   */
  public void isUnaccessible(AccessibilityEvent evt);
}
