/*
 * Groups work datasource managers and forwards drill, title and data-change calls to the active
 * one. It switches managers on time selection and on a change to time drill. On a switch, the
 * previous manager's drill events are replayed into the new one when neither is a time drill
 * manager, and are then cleared. initialDrill replays a list of events in which a non-DrillEvent
 * entry triggers the time-drill change. The bundle also keeps the most recently constructed
 * instance statically and notifies no-data-found listeners.
 */
package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.DrillEvent;
import de.pritanix.dibeisa.NoDataFoundEvent;
import de.pritanix.dibeisa.NoDataFoundListener;
import de.pritanix.dibeisa.TimeListener;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;

import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class WorkDatasourceManagerBundle
	extends DatasourceManagerBundle
  implements WorkDatasourceManager,
	TimeListener
{
	Thread loader = null;
	private List initialDrillEvents;
	/**
	 * Manager that was active before the last switch. getDrillEvents uses it to prepend the older
	 * path when the current node is a time drill child.
	 */
	private WorkDatasourceManager previousDatasourceManager;
	private WorkDatasource _base;

	/**
	 * instance is set first, so getInstance returns the most recently constructed bundle. The
	 * initial manager is then registered and selected by its ID.
	 */
	public WorkDatasourceManagerBundle( WorkDatasourceManager initialManager, List drillEvents, WorkDatasource base )
	{	instance = this;
		
		_base = base;
		previousDatasourceManager = null;
		initialDrillEvents = drillEvents;

		addDatasourceManager( initialManager );
		setDatasourceManager( initialManager.getID() );
  }
	
	/**
	 * The initial events count plus one: three events give 4, and null gives 1.
	 */
	public int getDepth()
	{ return initialDrillEvents == null ? 1 : initialDrillEvents.size() + 1;
	}
	
	protected void setActualManager( DatasourceManager manager )
	{ DatasourceManager current = getActualManager();
	  List events = null;
		
		// Recorded even when current is null. The condition below casts both current and manager
		// to DefaultWorkDatasourceManager.
		previousDatasourceManager = (WorkDatasourceManager)current;

		if( current == null )
			{ events = initialDrillEvents;
			}
			else
				if(	current instanceof WorkDatasourceManager &&
							!((DefaultWorkDatasourceManager)current).isTimeDrillManager() &&
							!((DefaultWorkDatasourceManager)manager).isTimeDrillManager()
					)
					{ events = ((WorkDatasourceManager)current).getDrillEvents();
					}

		super.setActualManager( manager );

		TreeDatasourceManager tdm = (TreeDatasourceManager)getActualManager();
		
		// Only a manager's first activation puts its root as current; a later activation keeps its
		// previous position.
		if( !tdm.isInitialized() )
			tdm.setRootAsCurrentDatasource();

		if( current != null &&
				events != null
			)
			{ initialDrill( events );
			  ((WorkDatasourceManager)current).clearDrillEvents();
		  }
	}

	public void addDatasourceManager( DatasourceManager manager )
	{	super.addDatasourceManager( manager );
		}
		
	public void datachange()
	{	if( super.getActualManager() == null )
			return;
		((WorkDatasourceManager)super.getActualManager()).datachange();
	}

	public void drillDown( DrillEvent e )
	{	if( super.getActualManager() == null )
			return;

		((WorkDatasourceManager)super.getActualManager()).drillDown( e );
	}

	public void drillUp( DrillEvent e )
	{	if( super.getActualManager() == null )
			return;
			
		((WorkDatasourceManager)super.getActualManager()).drillUp( e );
	}

	public String getTitle()
	{ return ((WorkDatasourceManager)super.getActualManager()).getTitle();
	}
	public DrillEvent getLastDrillEvent()
  { return ((WorkDatasourceManager)super.getActualManager()).getLastDrillEvent();
  }

  /**
   * Selects the manager registered under the time entry's label, then forwards a data change to
   * it.
   */
  public void setSelectedTime( TimeTableEntry te )
	{
		System.out.println( "neuer DatasourceManager ist " + te.getLabel() );
		setDatasourceManager( te.getLabel() );
		System.out.println( "neuer DatasourceManager ist gesetzt." );
    datachange();
	}
	
	public void changeToTimeDrill()
	{	System.out.println( "Wechsel zu zeitlichem Drill." );
		WorkDatasourceManager srcManager = (WorkDatasourceManager)super.getActualManager();
		int level = ((DefaultWorkDatasourceManager)srcManager).getLevel();
		String[] drillVars = ((DefaultWorkDatasourceManager)srcManager).getDrillVariables();
		
		// The time-drill root is built from the source manager's current datasource and level. The
		// new manager gets two titles, the same drill variables and the copied drill path before
		// it is activated.
		TimeDrillRootDatasource root = new TimeDrillRootDatasource( (WorkDatasource)srcManager.getCurrentDatasource(), level );
		String title = srcManager.getTitle();
		
		DefaultWorkDatasourceManager dwdm = new DefaultWorkDatasourceManager( 
																									root, 
																									new String[]{ title, title + "\nzeitlicher Drill" }, 
																									drillVars, true );

		dwdm.initDrillPfad( ((DefaultWorkDatasourceManager)srcManager).getDrillPathElements() );
																									
		setActualManager( dwdm );
	  System.out.println( "zeitlicher Drill ist aktiv." );
  }
  
  private static WorkDatasourceManagerBundle instance;
  public static WorkDatasourceManagerBundle getInstance()
  { return instance;
  }
  
  private final EventListenerList noDataFoundlistener = new EventListenerList();
  
  public void addNoDataFoundListener( NoDataFoundListener listener )
  { noDataFoundlistener.add( NoDataFoundListener.class, listener );
  }
  
  public void removeNoDataFoundListener( NoDataFoundListener listener )
  { noDataFoundlistener.remove( NoDataFoundListener.class, listener );
  }  
    
  public void fireNoDataFound()
  { fireNoDataFoundEvent( new NoDataFoundEvent( this ) );
  }
  
  public void fireNoDataFoundEvent( NoDataFoundEvent e )
  { Object[] listeners = noDataFoundlistener.getListenerList();
  
    // EventListenerList stores class and listener pairs, so listeners sit at the odd indexes and
    // are notified in registration order.
    for( int k = 0; k < listeners.length; k += 2 )
    { ((NoDataFoundListener)listeners[k+1]).noDataFound( e );
    }
  }
  
  public Vector getDrillEvents()
	{ WorkDatasourceManager wdm = (WorkDatasourceManager)getActualManager();
  
		WorkDatasource src =  (WorkDatasource)wdm.getCurrentDatasource();
    
		Vector result;
                           
		// For a time drill child, the result is a copy of the previous manager's events, then a
		// marker string, then only the first event of the current manager. On replay, initialDrill
		// turns the marker into changeToTimeDrill.
		if( src instanceof TimeDrillChildDatasource )
    { result = (Vector)previousDatasourceManager.getDrillEvents().clone();
    
      result.addElement( "change to time drill" );
      result.addElement( wdm.getDrillEvents().elementAt( 0 ) );
    }
    else
      result = (Vector)wdm.getDrillEvents().clone();
    
		return result;
  }
  
  public void clearDrillEvents()
  { ((WorkDatasourceManager)getActualManager()).clearDrillEvents();
  }
  
  /**
   * The initial drill counts as silent only when there is at least one initial event.
   */
  public boolean initialDrillIsSilent()
  { return initialDrillEvents != null && initialDrillEvents.size() > 0;
  }
  
  /**
   * Makes _base current on the active manager, which opens it if it is not accessible.
   */
  public void firstDrill()
  { getActualManager().setCurrentDatasource( _base );
  }
  public void initialDrill()
  { initialDrill( initialDrillEvents );
  }
  /**
   * Replays entries in order and waits, polling every 100 ms, until the current datasource is
   * accessible before each step. Drill-downs are replayed without storing their state. An
   * interrupt sets the thread's interrupt flag again and ends the replay.
   */
  private void initialDrill( List drills )
  { if( drills != null &&
        drills.size() > 0 )
    { for( int k = 0; k < drills.size(); k ++ )
      { 
        if( drills.get( k ) instanceof DrillEvent )
        { DrillEvent de1 = (DrillEvent)drills.get( k );
          
          // Every event except the last is consumed before it is replayed.
          if( k < drills.size() - 1 )
            de1.consume();
  
					while( !getActualManager().getCurrentDatasource().isAccessible() )
					{	try
						{	Thread.sleep(100);
				    }
						catch( InterruptedException ee )
						{	Thread.currentThread().interrupt();
							return;
				    }
	        }
		  
          if( de1.upwards() )
            drillUp( de1 );
          else
          { de1.setStateToBeStored( false );
        
            drillDown( de1 );
          }
        }
        else
				{	while( !getActualManager().getCurrentDatasource().isAccessible() )
					{	try
						{	Thread.sleep(100);
				    }
						catch( InterruptedException ee )
						{	Thread.currentThread().interrupt();
							return;
				    }
	        }

  				// A non-DrillEvent entry, such as the marker from getDrillEvents, switches the
  				// active manager to time drill.
  				changeToTimeDrill();
        }
      }
  
			// Unless interrupted, returns only after the final drill's datasource is accessible.
			while( !getActualManager().getCurrentDatasource().isAccessible() )
			{	try
				{	Thread.sleep(100);
		    }
				catch( InterruptedException ee )
				{	Thread.currentThread().interrupt();
					return;
		    }
      }
    }
  }
}
