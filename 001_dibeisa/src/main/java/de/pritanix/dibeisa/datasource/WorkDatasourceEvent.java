/*
 * Snapshot of a WorkDatasourceManager taken at construction: the last drill event, the current
 * datasource and the title are captured then, so later drills do not change this event.
 */
package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.DrillEvent;

public class WorkDatasourceEvent
	extends DatasourceEvent
{
  private final DrillEvent drillEvent;
  private final WorkDatasource datasource;
  private final String title;
  
  private final boolean isSingleEvent;
  
  /**
   * The public constructor always marks the event as a single event.
   */
  public WorkDatasourceEvent(WorkDatasourceManager sourceManager)
	{ this( sourceManager, sourceManager.getLastDrillEvent(), true );
  }
  private WorkDatasourceEvent(WorkDatasourceManager sourceManager, DrillEvent evt, boolean singleEvent)
	{	super(sourceManager);

    drillEvent = evt;
    isSingleEvent = singleEvent;
		datasource = (WorkDatasource)sourceManager.getCurrentDatasource();
    title = sourceManager.getTitle();
  }
  
  public DrillEvent getDrillEvent()
	{ return drillEvent;
  }
  
	public WorkDatasource getWorkDatasource()
	{ return datasource;
  }

	public String getTitle()
	{ return title;
  }
  
  public boolean isSingleEvent()
  { return isSingleEvent;
  }
}
