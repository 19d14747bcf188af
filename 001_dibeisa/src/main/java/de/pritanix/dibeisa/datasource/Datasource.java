package de.pritanix.dibeisa.datasource;

/**
 * Datasource<p>
 * Interface f&uuml;r Quell-Objekte, die dauerhaft oder auf Abruf
 * zur Verf&uuml;gung stehen.
 */
public interface Datasource {
  /**
   * liefert den Status der Daten (Verf&uuml;gbar/nicht Verf&uuml;gbar)
   * @return <i>true</i>, wenn die Daten verf&uuml;gbar sind, sonst <i>false</i>
   */
  public boolean isAccessible();

  /**
   * stellt die Daten zur Verfuegung.
   */
  public void open();

  /**
   * schliesst die Operation ab (Puffer ausschreiben, Dateien schliessen, ect ...)
   */
  public void close();

  /**
   * liefert den Nachfolgeknoten.
   * @return den Nachfolgeknoten
   */
  public Datasource getNext();
  
  /**
   * liefert den Vorgaengerknoten.
   * @return den Vorgaengerknoten
   */
  public Datasource getPrevious();
  
  /** 
   * zum Abonnieren des Verfuegbarkeitszustand von Daten
   * @param listener {@link AccessibilityListener}
   */
  public void addAccessibilityListener(AccessibilityListener listener);
  
  /**
   * zum Stornieren des Verfuegbarkeitszustand von Daten
   * @param listener {@link AccessibilityListener}
   */
  public void removeAccessibilityListener(AccessibilityListener listener);
}
