/*
 * Event whose source is always the DatasourceManager given to its constructor.
 */
package de.pritanix.dibeisa.datasource;

import java.util.EventObject;

/**
 * DatasourceEvent. <br>
 * Ereignis eines Datenquellen-Managers.
 */
public class DatasourceEvent extends EventObject {

  /**
   * A null manager is rejected, since EventObject throws IllegalArgumentException for a null
   * source.
   */
  public DatasourceEvent(DatasourceManager sourceManager) {
    super(sourceManager);
  }
}
