/*
 * Callback interface receiving a NoDataFoundEvent through noDataFound.
 */
package de.pritanix.dibeisa;

import java.util.EventListener;

public interface NoDataFoundListener extends EventListener {

  public void noDataFound(NoDataFoundEvent nodatafoundevent);

}
