package de.pritanix.dibeisa.datasource;

import java.util.Enumeration;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * AbstractTreeDatasource. <br>
 * Abstrakte Basis-Implementierung fuer die Interface <i>TreeDatasource</i>.
 * Hier wird der Baum eingesetzt.<br>
 * ist eine abstrakte Basisklasse, die die Interface <i>TreeDatasource</i> implementiert. 
 */
public abstract class AbstractTreeDatasource extends DefaultMutableTreeNode
  implements TreeDatasource {
  
  /**
   * One listener list per node. Only AccessibilityListener entries are ever added to it, and
   * fireAccessibility relies on that when it casts.
   */
  private final EventListenerList listenerList =
    new EventListenerList();

  private boolean accessible;

  /**
   * Set only by setSubtreeAccessible. Nothing in this class clears it again.
   */
  private boolean subtreeAccessible;
  
  /**
   * Wird gesetzt, sobald der Knoten in einen Eltern-Knoten eingefuegt wird.
   * Dadurch wird der Eltern-Knoten ueber eine Aenderung der Verfuegbarkeit informiert.
   */
  private AccessibilityListener parentNotifier = null;
  
  /**
   * ist <i>true</i>, wenn der Unterbaum als verfuegbar gesetzt wurde.
   */
  private boolean consistent = false;
  
  /**
   * Guards the writes of accessible. Listeners are notified after the lock has been released.
   */
  private final Object Synchronizer = new Object();

  /**
   * prueft ob der Knoten erreichbar ist.
   * @return <i>true</i> erreichbar, sonst <i>false</i>
   */
  public boolean isAccessible() {
    return accessible;
  }
  
  /**
   * prueft ob der Unterbaum unter dem Knoten erreichbar ist.
   * @return <i>true</i> erreichbar, sonst <i>false</i>
   */
  public boolean isSubtreeAccessible() {
    return subtreeAccessible;
  }
  
  
  /**
   * Prueft ob der Unterbaum unter dem ausgew&auml;hlten Knoten verf&uuml;gbar ist.
   * Wenn ja, wird <i>true</i> geliefert und die Unterbaum-Verfuegbarkeit wird gesetzt.
   * @return <i>true</i>, wenn der Unterbaum verfuegbar ist
   */
  protected boolean checkSubtreeAccessible() {
    // Every child must be a TreeDatasource, or the cast below throws. A node without children
    // passes the loop and is marked subtree-accessible at once.
    Enumeration e = children();
    while(e.hasMoreElements()) {
      TreeDatasource tds = (TreeDatasource)e.nextElement();
      if (!tds.isAccessible() || !tds .isSubtreeAccessible())
        return false;
    }
    // This fires isAccessible again, so the parent notifier re-checks the next level up.
    // Completion therefore travels toward the root one level per call.
    setSubtreeAccessible();
    return true;
  }
  
  
  /**
   * stellt die Daten zur Verfuegung.
   */
  public abstract void open();


  /**
   * schliesst die Operation ab (Puffer ausschreiben, Dateien schliessen, ect ...).
   */
  public abstract void close();


  /**
   * liefert den naechsten Datasource-Knoten.
   * @return den naechsten Datasource-Knoten
   */
  public Datasource getNext() {
    // Pre-order successor from DefaultMutableTreeNode, or null after the last node. A node that is
    // not a TreeDatasource fails the cast.
    return (TreeDatasource)getNextNode();
  }
  
  /**
   * liefert den vorhergehenden Datasource-Knoten.
   * @return den vorhergehenden Datasource-Knoten
   */
  public Datasource getPrevious() {
    return (TreeDatasource)getPreviousNode();
  }
  
  /**
   * installiert den Knoten als Kind-Knoten an das uebergebene Knotenobjekt.
   * @param parent der Knoten, an den der Knoten angefuegt wird
   */
  public void insertAsChild(TreeDatasource parent) {
    // Appends this node as the last child. The parent must be a DefaultTreeDatasource; otherwise
    // the cast below throws after the insert has already happened.
    parent.insert(this, parent.getChildCount());
    installParentNotifier((DefaultTreeDatasource)parent);
  }
  
  /**
   * installiert diesen Knoten als Nachfolger-Knoten neben dem Eltern-Knoten.
   * @param src das Knotenobjekt, nach dem dieser eingefuegt wird
   */
  public void insertAfter(TreeDatasource src) {
    // The parent must be a DefaultTreeDatasource. A source without a parent is rejected below.
    DefaultTreeDatasource parent = (DefaultTreeDatasource)src.getParent();
    if (parent == null)
      throw new NullPointerException("Kein Elternknoten");
    // The slot directly after src: src at index 2 gives 3.
    int newidx = parent.getIndex(src) + 1;
    parent.insert(this, newidx);
    installParentNotifier(parent);
  }
  
  /**
   * installiert einen Listener, um &Auml;nderungen am Eltern-Knoten 
   * zu verarbeiten.
   * @param parent das Knotenobjekt
   */
  private void installParentNotifier(final DefaultTreeDatasource parent) {
    final DefaultTreeDatasource p = parent;
    // Drops an earlier notifier, so a node that is inserted again reports only through the new
    // one.
    uninstallParentNotifier(); // kein mehrfaches Installieren
    parentNotifier =
      new AccessibilityListener() {
        // Any accessibility signal from this node, its own or its subtree's, makes the parent
        // re-check all of its children.
        public void isAccessible(AccessibilityEvent evt) {
          p.checkSubtreeAccessible(); 
        }
        public void isUnaccessible(AccessibilityEvent evt) {
        }
      };
    addAccessibilityListener(parentNotifier);
  }
  
  /**
   * entfernt den Listener, der den Eltern-Knoten benachrichtigt.
   */
  private void uninstallParentNotifier() {
    if (parentNotifier !=null)
     removeAccessibilityListener(parentNotifier);
  }
  
  /**
   * entfernt den Knoten aus dem Baum.
   */
  public void remove() {
    // Detach first, then stop notifying the former parent.
    removeFromParent();
    uninstallParentNotifier();
  }
  
  
  /**
   * fügt dem Modell einen <i>AccessibilityListener</i> hinzu.
   * @param listener das f&uuml;r die <i>javax.swing.event.EventListenerList</i>-Implementation notwendige Listener-Objekt
   */
  public void addAccessibilityListener(AccessibilityListener listener) {
    // The listener class is looked up once and then kept in the static field.
    listenerList.add(accessibilityListenerClass != null ? accessibilityListenerClass
      : (accessibilityListenerClass = classForName("de.pritanix.dibeisa.datasource.AccessibilityListener")), listener);
  }

  /**
   * entfernt einen <i>AccessibilityListener</i> aus dem Modell.
   * @param listener der zu entfernenden Listener
   */
  public void removeAccessibilityListener(AccessibilityListener listener) {
    listenerList.remove(accessibilityListenerClass != null ? accessibilityListenerClass
      : (accessibilityListenerClass = classForName("de.pritanix.dibeisa.datasource.AccessibilityListener")), listener);
  }

  /**
   * informiert die <i>AccessibilityListener</i> &uuml;ber eine Aenderung der Verfuegbarkeit.
   */
  private void fireAccessibility() {
    // das Objekt-Array wird nacheinander ausgelesen
    // der erste Eintrag ist dabei die Klasse, der zweite das Listener-Objekt
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores (class, listener) pairs, so the listeners sit at the odd indexes. A
    // new event is built for each listener.
    for (int k = 0; k < listeners.length; k+=2) {
      ((AccessibilityListener)listeners[k+1]).isAccessible(new AccessibilityEvent(this));
    }
  }

  /**
   * dient zur internen Signalisierung der Verfuegbarkeit.
   * Informiert die Objekte, die sich als Listener angemeldet haben.
   * Erzeugt Pakete vom Typ <i>AccessibilityEvent</i> und uebergibt diese
   * den Objekten vom Typ <i>AccessibilityListener</i>.
   */
  protected void setAccessible() {
    synchronized (Synchronizer) { accessible = true; } // Synchronisieren
    fireAccessibility();
  }
  
  /**
   * Unlike setAccessible, this sends no event.
   */
  protected void setUnaccessible() {
    synchronized (Synchronizer) { accessible = false; } // Synchronisieren
  }
  
  /**
   * dient zur internen Signalisierung der Verfuegbarkeit.
   * Attributiert den Unterbaum unter dem Knoten als verfuegbar.
   * Erzeugt Pakete vom Typ <i>AccessibilityEvent</i> und uebergibt diese
   * den Objekten vom Typ <i>AccessibilityListener</i>.
   */
  protected void setSubtreeAccessible() {
    // Listeners receive the same isAccessible call as for setAccessible and cannot tell the two
    // apart.
    subtreeAccessible = true;
    fireAccessibility();
  }
  
  /**
   * liefert diesen Knoten, wenn er nicht verfuegbar ist.
   * @return diesen Knoten, wenn er nicht verfuegbar ist, sonst <i>null</i>
   */
  public TreeDatasource findFirstUnaccessible() {
    // Checks this node only, not its descendants.
    return isAccessible() ? null : this;
  }
  
  /**
   * Setzt den Unterbaum als verfuegbar.
   * Es wird angenommen, dass zumindest eines der Nachfolge-Objekte verfuegbar ist.
   */
  public void setConsistent() {
    // Nothing in this class sets the flag back to false.
    consistent = true;
  }
  
  /**
   * Gibt an, ob der Unterbaum verfuegbar(konsistent) ist.
   * @return <i>true</i>, wenn der Unterbaum verfuegbar ist, <i>false</i>, wenn der Unterbaum gerade aktualisiert wird 
   */
  public boolean isConsistent() {
    return consistent;
  }

  // liefert die Klasse zum uebergebenen Klassennamen
  static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an error, so callers need no try
            // block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

  static Class accessibilityListenerClass;
}
