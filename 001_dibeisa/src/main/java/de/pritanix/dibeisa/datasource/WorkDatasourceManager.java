/*
 * Declares a datasource manager that receives drill events, keeps a list of them, and reports its
 * title and data changes.
 */
package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.DrillEvent;
import de.pritanix.dibeisa.DrillListener;

import java.util.Vector;

public interface WorkDatasourceManager
	extends DatasourceManager,
					DrillListener
{
	public String getTitle();
	public void datachange();
  public DrillEvent getLastDrillEvent();
  
  public Vector getDrillEvents();
  public void clearDrillEvents();
}
