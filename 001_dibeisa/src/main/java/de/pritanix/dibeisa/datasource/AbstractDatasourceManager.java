package de.pritanix.dibeisa.datasource;

/**
 * AbstractDatasourceManager.<br>
 * Gemeinsamer Zustand aller <i>DatasourceManager</i>: ob der Manager aktiv ist.
 */
public abstract class AbstractDatasourceManager implements DatasourceManager {

  private boolean active = false;

  public AbstractDatasourceManager() {
  }

  public void activate() {
    active = true;
  }

  public void deactivate() {
    active = false;
  }

  public boolean isActive() {
    return active;
  }

  /**
   * gibt den Manager frei.
   */
  public void dispose() {
    deactivate();
  }
}
