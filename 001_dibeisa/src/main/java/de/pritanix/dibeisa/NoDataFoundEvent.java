/*
 * Event carrying a DatasourceManager as source and an optional message, delivered through
 * NoDataFoundListener.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.datasource.DatasourceManager;

import java.util.EventObject;

public class NoDataFoundEvent extends EventObject {
  /**
   * Null when the one-argument constructor is used.
   */
  private String message;


  public NoDataFoundEvent(DatasourceManager src) {
    super(src);
  }

  public NoDataFoundEvent(DatasourceManager src, String msg) {
    super(src);
    message = msg;
  }

  public String getMsg() {
    return message;
  }

}
