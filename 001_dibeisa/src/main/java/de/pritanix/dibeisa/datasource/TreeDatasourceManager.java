/*
 * Holds a tree of datasources with one current node, which moves to the parent or to a child that
 * is found or built from a drill element. The current node is guarded by one lock, and a stack of
 * unaccessible nodes by another. work() performs one loading step: it first joins an optional
 * thread, then pops the stack and opens whatever node findFirstUnaccessible returns. When the
 * stack is empty it sleeps 100 ms instead.
 */
package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.WorkSelectStmt;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.WorkTableEntry;

import java.util.Stack;

/**
 * Verwaltet Datenquellen in einer Baumstruktur.
 */
public class TreeDatasourceManager
	extends AbstractDatasourceManager
{
	private final Object Synchronizer = new Object();
	private final Object DatasourceSynchronizer = new Object();
	
	/**
	 * Thread that work() waits for once; it is set to null after it dies, so later calls skip the
	 * join.
	 */
	private Thread toJoin = null;
	private TreeDatasource actualDatasource;
	private final TreeDatasource root;
	private final Stack unaccessibles = new Stack();
	private boolean _initialized;

  public TreeDatasourceManager(TreeDatasource root )
	{ this( null, root );
	}

  /**
   * Root must not be null. No node is current until setRootAsCurrentDatasource or
   * setCurrentDatasource runs, so getCurrentDatasource returns null before that.
   */
  public TreeDatasourceManager(Thread toJoin, TreeDatasource root)
	{ if( root == null )
			throw new NullPointerException("Baumwurzel fehlt");

		this.toJoin = toJoin;
		this.root = root;
		_initialized = false;
	}
	public Datasource getCurrentDatasource()
	{ synchronized( DatasourceSynchronizer )
		{ return actualDatasource;
		}		
	}
	
	protected TreeDatasource getRoot()
	{ return root;
	}
  	
	public void setRootAsCurrentDatasource()
	{ _initialized = true;

		setCurrentDatasource( root );
	}
	public boolean isInitialized()
	{ return _initialized;
	}
	/**
	 * The cast fails for a Datasource that is not a TreeDatasource. open runs while the lock is
	 * held, so callers of getCurrentDatasource wait until it returns.
	 */
	public void setCurrentDatasource( Datasource newsource )
	{ synchronized( DatasourceSynchronizer )
		{ actualDatasource = (TreeDatasource)newsource;

 		  if( !actualDatasource.isAccessible() )
			{ actualDatasource.open();
      }
    }
	}

	public boolean moveToParent()
	{ TreeDatasource parent = (TreeDatasource)((TreeDatasource)getCurrentDatasource()).getParent();

		// At the root there is no parent, so the current node stays unchanged.
		if( parent == null )
			{ System.out.println( "parent missing" );
			  return false;
			}

			setCurrentDatasource( parent );

			System.out.println( ((WorkTab)((WorkDatasource)parent).getTable()).getFilterFormula() );

    return true;
  }

	public boolean moveToChild( int index, String name )
	{ TreeDatasource currentDs = (TreeDatasource)getCurrentDatasource();

		// wartet, bis die aktuelle Datenquelle konsistent ist
		while( !((TreeDatasource)getCurrentDatasource()).isConsistent() )
		{ try
			{ System.out.println( Thread.currentThread().getName() + ": WAITING FOR CONSISTENCY" );
				Thread.sleep(1000);
      }
			catch( InterruptedException e )
			{
			}
    }


		WorkDatasource curDs = (WorkDatasource)getCurrentDatasource();
		WorkTab tab = (WorkTab)curDs.getTable();
		WorkTableEntry ve = tab.getEntryByDrillElement( name );

		// Outside a time-drill root, a missing entry ends the move with false, because the new
		// select statement is built from its drill element.
		if( ve == null )
			System.err.println( "no entry found for drillelement <" + name + ">, index = " + index );
		
		// For a time-drill root the child is taken by index from its existing children; the name
		// does not choose it.
		if( curDs instanceof TimeDrillRootDatasource )
			{ TreeDatasource childDs = (TreeDatasource)curDs.getChildAt( index );
			
				setCurrentDatasource( childDs );

				return true;
			}

		
		if( ve == null )
			return false;

		// The new node gets a copy of the current table whose select statement is built from the
		// current statement and the entry's drill element. It is linked to curDs through
		// insertAsChild.
		WorkDatasource wds = new WorkDatasource( new WorkTab( tab, new WorkSelectStmt( (WorkSelectStmt)tab.getStmt(), ve.getDrillElement() ) ) );
		
		wds.insertAsChild( curDs );

		if( isMagicDrill() )
			wds.setUnaccessible();
		setCurrentDatasource( wds );

		return true;
  }

	public void work()
	{
		if( toJoin != null )
		{ while( toJoin.isAlive() )
			{ try
				{ toJoin.join();
    		}
				catch( InterruptedException e )
				{
				}
			}
		
			toJoin = null;
		}

		
		if( noUnaccessibles() )
			{ try
				{ Thread.sleep( 100 );
				}
				catch( InterruptedException e )
				{
				}

			  return;
			}
		
		TreeDatasource toOpen = popUnaccessible().findFirstUnaccessible();

		if( toOpen == null )
			return;
		
		toOpen.open();
  }
  
  private TreeDatasource popUnaccessible()
	{ synchronized( Synchronizer )
		{ return (TreeDatasource)unaccessibles.pop();
		}
	}
  
	private boolean noUnaccessibles()
	{ synchronized( Synchronizer )
		{ return unaccessibles.empty();
		}
	}

	public String getID()
	{ return root.toString();
	}
  
	/**
	 * After the superclass disposal, the whole tree is torn down through the root.
	 */
	public void dispose()
	{
    super.dispose();
    
    root.remove();
		}
  
  public boolean isMagicDrill()
	{ return false;
  }
}
