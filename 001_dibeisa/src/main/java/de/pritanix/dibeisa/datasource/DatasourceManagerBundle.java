package de.pritanix.dibeisa.datasource;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DatasourceManagerBundle.<br>
 * Container fuer mehrere <i>DatasourceManger</i>.<br>
 * Einfache Realisierung dieses Containers ueber eine Hashtable.
 */
public class DatasourceManagerBundle  extends AbstractDatasourceManager {

  public DatasourceManagerBundle() {
    super();
    bundle = new Hashtable();
  }

  public DatasourceManager getActualManager() {
    return actualManager;
  }

  /**
   * setzt den <i>Manager</i>, der aktuell im Fokus steht.
   * @param manager der <i>DatasourceManager</i>, der als aktueller Manager eingesetzt wird
   */
  protected void setActualManager(DatasourceManager manager) {
    // Ignored once the bundle is inactive; there is no error.
    if (!isActive()) return;
    // Only one manager is active at a time: the previous one is deactivated first.
    if (actualManager != null) actualManager.deactivate();
    
    try {
      // A null manager ends here with a printed stack trace, and actualManager then becomes null.
      manager.activate();
    } catch (java.lang.NullPointerException e) {
      e.printStackTrace();
    }
    actualManager = manager;
  }

  /**
   * liefert das aktuelle Datenquellen-Objekt.
   * @return das aktuelle Datenquellen-Objekt
   */
  public Datasource getCurrentDatasource() {
    // Without a selected manager this returns null, and the setter below does nothing.
    if (getActualManager() == null) return null;
    return getActualManager().getCurrentDatasource();
  }

  /**
   * setzt das aktuelle Datenquellen-Objekt.
   * @param src das aktuelle Datenquellen-Objekt
   */
  public void setCurrentDatasource(Datasource src) {
    if (getActualManager() == null) return;
    getActualManager().setCurrentDatasource(src);
  }
  
  
  public String getID() {
    // Empty string when no manager is selected.
    if (getActualManager() == null) return "";
    return getActualManager().getID();
  }

  /**
   * fuegt den <i>DatasourceManager</i> zum Container hinzu.<br>
   * er wird in einer Hashtable unter seiner ID abgespeichert.
   * @param manager der <i>DatasourceManager</i>, der hinzugefuegt werden soll
   */
  public void addDatasourceManager(DatasourceManager manager) {
    // A manager with an ID that is already present replaces the earlier entry.
    bundle.put(manager.getID(), manager);
  }

  /**
   * entfernt den <i>DatasourceManager</i> aus dem Container.
   * @param managerID die ID des <i>DatasourceManager</i>, der entfernt werden soll
   */
  public void removeDatasourceManager(String managerID) {
    bundle.remove(managerID);
  }

  /**
   * setzt den <i>DatasourceManager</i> fuer die aktuelle Arbeit.
   * @param managerID die ID des DatasourceManagers, der als aktueller genutzt werden soll
   */
  public void setDatasourceManager(String managerID) {
    DatasourceManager manager = (DatasourceManager)bundle.get(managerID);
    // Unknown IDs are rejected, so the current manager stays unchanged.
    if (manager == null)
      throw new NullPointerException("DatasourceManager " + managerID + " wurde nicht registriert.");;
    
    setActualManager(manager);
  }
  
  /**
   * aktiviert den <i>DatasourceManagerBundle</i>.
   */
  public void activate() {
  }

  /**
   * deaktiviert den <i>DatasourceManagerBundle</i> und gibt alle enthaltenen Manager frei.
   */
  public void deactivate() {
    // Nothing in this class sets active back to true; activate() is empty.
    active = false;
    try{
      Enumeration en = bundle.keys();
      while (en.hasMoreElements()) {
        String str = (String)en.nextElement();
        // Every stored manager must be a DefaultWorkDatasourceManager, otherwise a
        // ClassCastException escapes. A NullPointerException stops the loop, and the managers
        // after it are not disposed.
        DefaultWorkDatasourceManager m =
          (DefaultWorkDatasourceManager)bundle.get(str);
        m.dispose();
      }
    } catch(NullPointerException e) {
      // nichts tun
    }
  }

  /**
   * ist <i>true</i>, wenn der Bundle aktiviert ist.
   */
  private boolean active = true;

  public boolean isActive() {
    return active;
  }

  public void work() {
  }

  private Hashtable bundle;
  private DatasourceManager actualManager = null;
}
