/*
 * Shows a Swing tree of selectable variables whose children are loaded when first needed and
 * preloaded in the background. Expanding a node makes ChildLoader queue every node below it
 * breadth-first and start a LoadThread unless one is still running. That thread fetches child
 * counts and child rows for unloaded inner nodes with one batch of two queries, then walks the
 * queue. While walking it selects preselected nodes, and at the end it reports the initial
 * selection and clears the wait cursor. Selection is changed through
 * ChoiceTreeSelectionModel.select and deselect, and the mouse listener toggles the clicked path.
 * When initial selection is enabled, a model listener selects marked or preselected children as
 * they are inserted and expands marked nodes later on the event thread.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.BilddefinitionPane;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.WaitCursor;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Der Auswahlbaum, in dem die Variablen ausgewählt werden.
 * 
 */
public class ChoiceTree extends JTree 
{
	/**
	 * Extra levels to preload below the expanded node, indexed by that node's level. Levels past
	 * the end reuse the last entry, so expanding the root (level 0) preloads one level further and
	 * any deeper expansion preloads none.
	 */
	private static final int[] PRELOADING_DEPTH = new int[] { 1, 0 };

	/**
	 * Clamps rootLevel to the table: level 0 gives 1, while level 1 and every higher level give 0.
	 */
	protected static int getPreloadingDepth(int rootLevel) 
    {
		if (rootLevel < PRELOADING_DEPTH.length) {
			return PRELOADING_DEPTH[rootLevel];
		} else {
			return PRELOADING_DEPTH[PRELOADING_DEPTH.length - 1];
		}
	}

    /**
     * Background loader for one expansion. nodes is the breadth-first queue built by ChildLoader,
     * actualLevel is the expanded node's level and first is the expanded node. halt sets dispose,
     * which both phases check before their next step.
     */
    public class LoadThread extends Thread 
    {

		private boolean dispose = false;
		/**
		 * Cleared once the queue is found empty under its lock, which ends the outer loop.
		 */
		private boolean active = false;
		private int actualLevel;
		private final Vector nodes;
		private ChoiceTreeNode first;

        public LoadThread(ChoiceTreeNode n, Vector v, int level) 
        {
			this.nodes = v;
			this.actualLevel = level;
			this.first = n;
		}

        public void run() 
        {
			active = true;
			Vector vnrs = new Vector();
			Vector statements = new Vector();
			if ((nodes != null) && !nodes.isEmpty() && !dispose) {
				for (int k = 0; k < nodes.size(); ++k) {
					ChoiceTreeNode nn = (ChoiceTreeNode) nodes.elementAt(k);
					// Collects inner nodes that are not loaded yet and lie no deeper than the
					// preload limit. For example, expanding the root (level 0) admits only level-1
					// nodes, since 0 + 1 = 1.
					if ((!nn.isLeaf()) && !nn.isResident() && (nn.getLevel() <= (actualLevel + getPreloadingDepth(actualLevel)))) {
						vnrs.addElement(nn);
					}
				}
				// With nothing to prefetch the whole run ends here, so the queue walk, the
				// initial-selection report and the wait-cursor reset are skipped as well.
				if (vnrs.isEmpty()) {
					return;
				}
				String tabname = DibEisa.getLibName()+".A_"+DibEisa.getResource().getApplicationName();
				// First query: for every row whose parent VVNR is one of the collected nodes, it
				// counts that row's own children through a self join. The LEFT JOIN makes
				// childless rows count 0.
				String stmt1 = "SELECT T1.VNR, T1.VVNR, COUNT(T2.VVNR) AS KINDER FROM " + tabname + " T1 LEFT JOIN " + tabname + " T2 ON" + " T1.VNR = T2.VVNR" + " WHERE T1.VVNR IN (";
				int cnt = 0;
				for (Enumeration nums = vnrs.elements(); nums.hasMoreElements();) {
					if (cnt > 0) {
						stmt1 += ", ";
					}
					ChoiceTreeNode ctn = (ChoiceTreeNode) nums.nextElement();
					// Hochkommas im Wert verdoppeln, damit das Literal nicht verlassen wird
					stmt1 += ("'" + String.valueOf(ctn.getData().getVnr()).replace("'", "''") + "'");
					++cnt;
				}
				stmt1 += ") GROUP BY 1, 2";
				statements.addElement(stmt1);
				// Second query: all rows whose parent is one of the collected nodes, i.e. the
				// child entries themselves.
				String stmt2 = "SELECT * FROM " + tabname + " WHERE VVNR IN (";
				cnt = 0;
				for (Enumeration nums = vnrs.elements(); nums.hasMoreElements();) {
					if (cnt > 0) {
						stmt2 += ", ";
					}
					ChoiceTreeNode ctn = (ChoiceTreeNode) nums.nextElement();
					stmt2 += ("'" + String.valueOf(ctn.getData().getVnr()).replace("'", "''") + "'");
					++cnt;
				}
				stmt2 += ")";
				statements.addElement(stmt2);
				try {
					// Both statements go in one call. Index 0 of the result is read as the count
					// set and index 1 as the child rows, in statement order.
					List resultList = DibEisa.getClient().executeMultipleSQL(statements);
					// Every collected node gets the same two result sets covering all collected
					// parents, passed on together with its own data.
					for (Enumeration nums = vnrs.elements(); nums.hasMoreElements();) {
						((ChoiceTreeNode) nums.nextElement()).setChildren(
							(LightResultSet) resultList.get(0),
							(LightResultSet) resultList.get(1));
					}
				} catch (Exception e) {
					// A failed query is only logged and the queue walk below still runs. Nodes
					// without prefetched children then load them one at a time when their count is
					// asked for.
					e.printStackTrace();
				}
			}
			// Second phase: takes nodes from the front of the queue and appends the children of
			// those within range, until the queue is empty or halt is called.
			while (active && (first != null) && !dispose) {
				while ((nodes != null) && !nodes.isEmpty() && !dispose) {
					ChoiceTreeNode node = (ChoiceTreeNode) nodes.elementAt(0);
					synchronized (nodes) {
						nodes.removeElementAt(0);
					}
					// A preselection is used once. The node is selected on the event thread,
					// waiting until that is done, and then its key is removed.
					if (_preselectedNodes != null && _preselectedNodes.containsKey(node.getData().getVnr())) {
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									((ChoiceTreeSelectionModel)getSelectionModel()).select(new TreePath(((DefaultTreeModel) getModel()).getPathToRoot(node)));
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						_preselectedNodes.remove(node.getData().getVnr());
					}
					// Resident nodes are skipped, and their children are not queued.
					if (node.isResident()) {
						continue;
					}
					// A node beyond the preload range that is not marked initially expanded is
					// dropped before getChildCount can load its children. The break returns
					// through the outer loop, which then resumes with the next queued node.
					if (!node.getData().isInitiallyExpanded()&& node.getLevel() > actualLevel + getPreloadingDepth(actualLevel)) {
						break;
					} else if (node.getChildCount() == 0) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								((DefaultTreeModel) getModel()).nodeChanged(node);
							}
						});
						continue;
					}
					// Newly present children are queued so the walk continues one level down.
					for (Enumeration en = node.children(); en.hasMoreElements();) {
						ChoiceTreeNode n = (ChoiceTreeNode) en.nextElement();
						synchronized (nodes) {
							nodes.addElement(n);
						}
					}
				}
				// The thread finishes only when the queue is empty while its lock is held. It then
				// hands the current selection to the initial-selection check and clears the wait
				// cursor.
				synchronized (nodes) {
					if (nodes.isEmpty()){
						active = false;
						//check for first selections...;
						BilddefinitionPane.createInitTreeSelection(getSelection());
						WaitCursor.stopWaitCursor(ChoiceTree.this);
					}
				}
			}
			active = false;
		}
        
        /**
         * Only sets a flag, so the thread stops at its next check rather than at once.
         */
        public void halt() 
        {
			dispose = true;
		}
	}

    /**
     * Turns each expansion into a LoadThread run. Its event methods and start are synchronized, so
     * one expansion is fully handled before the next.
     */
    public class ChildLoader implements TreeExpansionListener 
    {

		private Vector nodes = null;
		private ChoiceTreeNode first = null;
		private LoadThread currentThread = null;
		private int actualLevel = 0;

        public ChildLoader() 
        {
			super();
		}

        public synchronized void treeExpanded(TreeExpansionEvent event) 
        {
			WaitCursor.stopWaitCursor(ChoiceTree.this);
			// A null last path component clears the queue and starts nothing.
			if ((first = (ChoiceTreeNode) event.getPath().getLastPathComponent()) == null) {
				nodes = null;
				return;
			}
			nodes = new Vector();
			Enumeration en = first.breadthFirstEnumeration();
			// den aufgefalteten Knoten selbst überspringen
			en.nextElement();
			while (en.hasMoreElements()) {
				ChoiceTreeNode n = (ChoiceTreeNode) en.nextElement();

				// Preselected descendants that already exist are selected right away, and their
				// keys are removed so LoadThread does not select them again.
				if (_preselectedNodes != null && _preselectedNodes.containsKey(n.getData().getVnr())) {
					((ChoiceTreeSelectionModel)getSelectionModel()).select(new TreePath(((DefaultTreeModel) getModel()).getPathToRoot(n)));
					_preselectedNodes.remove(n.getData().getVnr());
				}
				// Every existing descendant is queued, including loaded ones, which LoadThread
				// filters or skips.
				nodes.addElement(n);
			}
			actualLevel = first.getLevel();
			start(first, nodes, actualLevel);
		}

        public synchronized void treeCollapsed(TreeExpansionEvent event) 
        {
			WaitCursor.stopWaitCursor(ChoiceTree.this);
		}

        /**
         * While the previous load is alive the new request is dropped, not queued, so a quick
         * second expansion starts no preload of its own.
         */
        private synchronized void start(ChoiceTreeNode n, Vector v, int level) 
        {
			if ((currentThread != null) && currentThread.isAlive()) {
				return;
			}
			currentThread = new LoadThread(n, v, level);
			currentThread.setPriority(Thread.MIN_PRIORITY);
			currentThread.start();
		}

        public void dispose() 
        {
			currentThread.halt();
		}
	}

    public final class ChoiceTreeMouseListener extends MouseAdapter 
    {

        /**
         * Each press toggles the path under the pointer through select or deselect, so the
         * selectability and one-per-base rules apply. Presses outside any row are ignored.
         */
        public void mousePressed(MouseEvent e) 
        {
			TreePath path = ChoiceTree.this.getPathForLocation(e.getX(), e.getY());
			if (path == null) {
				return;
			}
			ChoiceTreeSelectionModel model = (ChoiceTreeSelectionModel) getSelectionModel();
			if (model.isPathSelected(path)) {
				model.deselect(path);
			} else {
				model.select(path);
			}
		}
	}

    /**
     * The six add, remove and set methods below do nothing unless mutable is true. select and
     * deselect set it just around their own super call.
     */
    public final class ChoiceTreeSelectionModel extends DefaultTreeSelectionModel 
    {

		private boolean mutable = false;

        public ChoiceTreeSelectionModel() 
        {
			super();
		}

        public void addSelectionPath(TreePath path) 
        {
			if (mutable) {
				super.addSelectionPath(path);
			}
		}

        public void addSelectionPaths(TreePath[] paths) 
        {
			if (mutable) {
				super.addSelectionPaths(paths);
			}
		}

        public void removeSelectionPath(TreePath path) 
        {
			if (mutable) {
				super.removeSelectionPath(path);
			}
		}

        public void removeSelectionPaths(TreePath[] paths) 
        {
			if (mutable) {
				super.removeSelectionPaths(paths);
			}
		}

        public void setSelectionPath(TreePath path) 
        {
			if (mutable) {
				super.setSelectionPath(path);
			}
		}

        public void setSelectionPaths(TreePath[] paths) 
        {
			if (mutable) {
				super.setSelectionPaths(paths);
			}
		}

        public synchronized void select(TreePath path) 
        {
			ChoiceTreeNode node = (ChoiceTreeNode) path.getLastPathComponent();
			// Paths that are already selected and nodes that are not selectable are left as they
			// are.
			if (isPathSelected(path) || !node.isSelectable()) {
				return;
			}
			// For bases listed in the current descript's tree selection mode, at most one path per
			// trimmed base file name is kept. With a path of base X selected, selecting another
			// path of base X first deselects the old one.
			if (isMultiSelectionForbidden(path) && (getSelectionCount() > 0)) {
				String baseLabel = getBaseLabel(path);
				TreePath[] paths = getSelectionPaths();
				for (int k = 0; k < paths.length; ++k) {
					if (getBaseLabel(paths[k]).equals(baseLabel)) {
						deselect(paths[k]);
						break;
					}
				}
			}
			// The guard is opened for this one change only, so outside calls are ignored again
			// afterwards.
			mutable = true;
			super.addSelectionPath(path);
			mutable = false;
		}

        public synchronized void deselect(TreePath path) 
        {
			path.getLastPathComponent();
			if (!isPathSelected(path)) {
				return;
			}
			mutable = true;
			super.removeSelectionPath(path);
			mutable = false;
		}

        private String getBaseLabel(TreePath path) 
        {
			return ((ChoiceTreeNode) path.getLastPathComponent()).getData().getBase().getFileName().trim();
		}

        private boolean isMultiSelectionForbidden(TreePath path) 
        {
			// The root path (fewer than two elements) is never restricted.
			if (path.getPathCount() < 2) {
				return false;
			}
			// Looked up from the current descript on each call, so a different descript applies at
			// once.
			return DescriptController.getInstance().getCurrentDescript().getTreeSelectionMode().contains(getBaseLabel(path));
		}
	}

	private final ChildLoader m_childLoader = new ChildLoader();
	
	private final Auswview auswview;
    
	public Auswview getAuswview() {
		return auswview;
	}

	/**
	 * Keys are VNR values of nodes to select as they appear. ChildLoader and LoadThread remove a
	 * key once they have selected its node. Null turns preselection off.
	 */
	private Hashtable _preselectedNodes;
	
	/**
	 * Read by the model listener: when false, inserted nodes are neither expanded nor selected
	 * automatically.
	 */
	private boolean expandInitialNodes;
	
	/**
	 * Copykonstruktor.
	 * @param tree
	 * @throws RMIException
	 */
	public ChoiceTree(ChoiceTree tree) throws RMIException {
		// Shares the model, selection model and Auswview of the given tree, so both views show and
		// change one selection. It registers no ChildLoader, model listener or expansion cursor
		// handling, has no preselection table, and leaves expandInitialNodes false.
		super();
		auswview=tree.auswview;
		setExpandsSelectedPaths(false);
		setModel(tree.getModel());
		addMouseListener(new ChoiceTree.ChoiceTreeMouseListener());
		setCellRenderer(new ChoiceTreeCellRenderer());
		setSelectionModel(tree.getSelectionModel());		
	}
	
	/**
	 * Erzeuge Baum und füge ihm ein Wurzelelement hinzu.
	 * @throws RMIException
	 */
	public ChoiceTree() throws RMIException {
		super();
		setExpandsSelectedPaths(false);
		expandInitialNodes=true;
		_preselectedNodes=new Hashtable();
		System.out.println("constructing choice tree");
		auswview = new Auswview();
		String root_text;
		// The root label comes from the text table under the key Auswahl, and the key itself is
		// the fallback.
		if ((DibEisa.m_TextSys==null)||((root_text=(String)DibEisa.m_TextSys.get("Auswahl")) == null)) {
			root_text = "Auswahl";
			System.out.println("Schluessel \"Auswahl\" nicht gefunden");
		} 
		// Erzeuge Wurzelknoten aus den initialen Selektionen
		ChoiceTreeNode root = new ChoiceTreeNode(this, 
											     new ChoiceElement(
													 auswview.getInitialSelections(), 
													 root_text,
													 "",
													 "",
													 "",
													 "",
													 null,
													 "",
													 0,
													 false
													)
												);
		setModel(new DefaultTreeModel(root));
		// Ereignissregistrieren
		addMouseListener(new ChoiceTree.ChoiceTreeMouseListener());
		setCellRenderer(new ChoiceTreeCellRenderer());
	    setSelectionModel(new ChoiceTreeSelectionModel());
	    
	    //get model and set first selections ...
	    if(DibEisa.getResource().isInitialSelectionEnabled()){
		    // Registered only when initial selection is enabled. Without it, inserted nodes are
		    // never auto-selected or auto-expanded.
		    getModel().addTreeModelListener(new TreeModelListener()
					{
						public void treeNodesChanged(TreeModelEvent e)
							{
							}
						// Welche Knoten sind selektiert ?
						public void treeNodesInserted(TreeModelEvent e)
							{
								DefaultTreeModel m = (DefaultTreeModel) getModel();
								// Hole Knoten der aktuellen Ereignissquelle
								ChoiceTreeNode node = (ChoiceTreeNode) e.getTreePath().getLastPathComponent();
								if(node==null){
									return;
								}
								// setze nodeChanged für evtl. leaf-icon
								if(node.getData().isLeaf())
									try{
										((DefaultTreeModel) getModel()).nodeChanged(node);
									}catch (Exception ex){
									//nothing...
									}
								if(isExpandInitialNodes()){
			
									// Auffalten der Ebene. This listener is told before the tree's own one, so
									// the level is expanded only after the tree has taken in the insertion;
									// expanding at once makes the tree show the first child twice.
									if(node.getData().isInitiallyExpanded()){
										final TreePath expandedPath = new TreePath(m.getPathToRoot(node));
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												expandPath(expandedPath);
											}
										});
									}
									if(node.getData().isLeaf())
										try{ 
											((DefaultTreeModel) getModel()).nodeChanged(node);
										}catch (Exception ex){
										//nothing...
										}
									// Every inserted child is checked, and both initially selected
									// and preselected children are selected. Unlike in ChildLoader
									// and LoadThread, the preselection key is not removed here.
									Object[] nodes = e.getChildren();
									for(int k=0;k<nodes.length;++k)
									{
										ChoiceElement ce = ((ChoiceTreeNode) nodes[k]).getData();
										// setze nodeChanged für evtl. leaf-icon
										if(ce.isLeaf())
											try{ 
												((DefaultTreeModel) getModel()).nodeChanged((ChoiceTreeNode)nodes[k]);
											}catch (Exception ex){}
										// Alle Kinder selektieren, die initial selektiert oder vorausgewählt sind
										if(ce.isInitiallySelected()) 
											((ChoiceTreeSelectionModel) getSelectionModel()).select(new TreePath(m.getPathToRoot((ChoiceTreeNode) nodes[k])));
										if (_preselectedNodes != null && _preselectedNodes.containsKey(ce.getVnr())) {
											((ChoiceTreeSelectionModel)getSelectionModel()).select(new TreePath(m.getPathToRoot((ChoiceTreeNode) nodes[k])));
										}
									}
								}
							}
						public void treeNodesRemoved(TreeModelEvent e)
							{
							}
						public void treeStructureChanged(TreeModelEvent e)
							{
							} 		
					} );
	    }
		// Falte den Baum auf
		addTreeExpansionListener(m_childLoader);
		// Sets the wait cursor before an expansion. ChildLoader clears it when the expansion or a
		// collapse event arrives, and LoadThread clears it when it finishes.
		addTreeWillExpandListener(new TreeWillExpandListener() 
		{
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException 
			{
				WaitCursor.setWaitCursor(ChoiceTree.this);
			}

			public void treeWillCollapse(TreeExpansionEvent e) {}
		});
		// Sends an expansion event for the root straight to the listeners, so ChildLoader starts
		// preloading during construction without the root being expanded in the view.
		this.fireTreeExpanded(new TreePath(root.getPath()));
	}

	/**
	 * Newly added paths whose nodes are not selectable are passed to removeSelectionPath before
	 * the listeners hear of the change.
	 */
	protected void fireValueChanged(TreeSelectionEvent e) {
		TreePath[] tp = e.getPaths();
		if ((tp == null) || (tp.length == 0)) return;
		for (int k = 0; k < tp.length; ++k) {
			if (e.isAddedPath(tp[k]) && !((ChoiceTreeNode) tp[k].getLastPathComponent()).isSelectable()) {
				this.removeSelectionPath(tp[k]);
			}
		}
		super.fireValueChanged(e);
	}
    
	/**
	 * Erzeuge List mit allen ausgewählten Elementen
	 *
	 * @return Liste aller ausgewählten Elemente
	 */
	public List getSelection() {
		// Returns the ChoiceElement of each selected path in selection-path order, or the shared
		// empty immutable list when nothing is selected.
		TreePath[] paths = getSelectionPaths();
		if (paths == null) {
			return Collections.EMPTY_LIST;
		} else {
			List ret = new ArrayList();
			for (int k = 0; k < paths.length; ++k) {
				ret.add(((ChoiceTreeNode) paths[k].getLastPathComponent()).getData());
			}		
			return ret;
		}
	}
    
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
	
	public void dispose(){
		try{
			m_childLoader.dispose(); 
		}catch(Exception e){}//throws null-pointer if no thread is running
	}

	public ChildLoader getChildLoader() {
		return m_childLoader;
	}

	
	/**
	 * Stores a shallow copy, so removing keys on selection does not change the caller's table.
	 */
	public void setPreselectedNodes(java.util.Hashtable preselectedNodes){
		if(preselectedNodes!=null){
			_preselectedNodes=(Hashtable)preselectedNodes.clone();
		}else{
			_preselectedNodes=null;
		}
	}

	public Hashtable getPreselectedNodes(){
		return _preselectedNodes;
	}
	
	public void setExpandNodes(boolean b){
		expandInitialNodes=b;
	}
	
	
	public boolean isExpandInitialNodes(){
		return expandInitialNodes;
	}
	
}
