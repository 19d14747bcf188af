/*
 * A JList that keeps its own ordered list of selected model indices instead of the Swing
 * selection: each click toggles an index in or out of that list, the Swing selection is cleared at
 * once, and enumerate writes each element's position (or -1) into its OrderedListElement. The
 * renderer shows that position plus one before the label, so users see the click order. Listeners
 * only receive non-adjusting events. Model elements must be OrderedListElement, and
 * setSelectedValues and setSelectedIndices need a DefaultListModel.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.OrderedListElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrderedList extends GenericList {
	/**
	 * Only SINGLE_SELECTION changes behaviour: a new click then replaces the whole selection,
	 * while any other mode accumulates.
	 */
	private int mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	/**
	 * Model indices as Integer in click order; an index's position here is the number shown next
	 * to its entry.
	 */
	private final List selection = Collections.synchronizedList(new ArrayList());
	/**
	 * When false, the last remaining entry cannot be deselected, and the constructor preselects
	 * index 0 if the model is non-empty.
	 */
	private boolean completeRemovalAllowed;
	private boolean silent=false;

	private class OLCellRenderer extends GenericCellRenderer {
		public Component getListCellRendererComponent(JList list,
													  Object value, int index,
													  boolean isSelected,
													  boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
											   cellHasFocus);
			setText( (value == null) ? "" : ("    " + getExtendedLabel( (OrderedListElement) value)));
			return this;
		}

		/**
		 * Builds a four-character prefix: the element at position 2 shows "3   " before its label,
		 * unselected ones show four spaces.
		 */
		private String getExtendedLabel(OrderedListElement elt) {
			String ext = "    ";
			String sidx = new Integer(elt.getIndex() + 1).toString();
			if (elt.getIndex() >= 0)
				ext = sidx + ext.substring(sidx.length());
			return ext + elt.getLabel();
		}
	}

	public OrderedList(GenericListModel model) {
	  this(model, false);
	}

	public OrderedList(GenericListModel model, boolean completeRemovalAllowed) {
		super(model);
		this.completeRemovalAllowed = completeRemovalAllowed;
		selection.clear();
		if (model.size() > 0 && !completeRemovalAllowed)
			selection.add(new Integer(0));
		// Pushes the initial positions into the elements before the first paint.
		enumerate();
		clearSelection();
		setCellRenderer(new OLCellRenderer());
		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				  // The clearSelection below fires another event with no selected index, which
				  // returns early here.
				  int indexS = getSelectedIndex();
				  if (indexS < 0) {
					return;
				  }
				  clearSelection();
				  if (!e.getValueIsAdjusting() && indexS >= 0) {
					// Clicking a selected index removes it unless it is the last one and complete
					// removal is off; clicking an unselected one appends it at the end of the
					// order.
					if (selection.contains(new Integer(indexS))) {
					  if (!OrderedList.this.completeRemovalAllowed && selection.size() <= 1)
						return;
					  selection.remove(new Integer(indexS));
					}
					else { // nicht vorhanden
					  if (mode == ListSelectionModel.SINGLE_SELECTION) {
						selection.clear();
					  }
					  selection.add(new Integer(indexS));
					}
					// Renumbers all elements, since removing one shifts the positions of every
					// later entry.
					enumerate();
					invalidate();
					repaint();
					// Goes straight to the superclass, bypassing the filter below, and passes
					// isAdjusting as false.
					fire(e.getFirstIndex(), e.getLastIndex(), false);
				  }
				}
			  });
		}

	  	/**
	  	 * Forwards to the superclass, filtered only by the silent flag.
	  	 */
	  	private void fire(int firstindex, int lastindex, boolean isAdjusting) {
	  		if(!silent){
 	  			super.fireSelectionValueChanged(firstindex, lastindex, isAdjusting);
	  		}
	  	}

	  	/**
	  	 * Es darf nur ein finales Event weitergereicht werden.
	  	 */
		protected void fireSelectionValueChanged(int firstindex, int lastindex, boolean isAdjusting) {
		  // Adjusting events are dropped, so intermediate events of a click never reach listeners.
		  if(isAdjusting) return;
		  if(!silent){
 	    	super.fireSelectionValueChanged(firstindex, lastindex, false);
		  }
		  
		}

		  /**
		   * Answers from the ordered list, so callers see this selection rather than the Swing one
		   * the listener clears.
		   */
		  public boolean isSelectedIndex(int idx) {
			return selection.contains(new Integer(idx));
		  }

		  /**
		   * Returns the click position of a model index, or -1 when it is not selected.
		   */
		  public int getSelectionIndex(int modelIndex) {
			return selection.indexOf(new Integer(modelIndex));
		  }

		  public int getSelectionSize() {
			return selection.size();
		  }

		  /**
		   * Temporarily allows complete removal; each pass selects the element at the head of
		   * selection, which the listener then toggles out, so the loop empties the list before
		   * the flag is restored.
		   */
		  public void rmSelection() {
			ListModel model = getModel();
			boolean old = completeRemovalAllowed;
			completeRemovalAllowed=true;
			int len = getSelectionSize();
			for (int i = 0; i < len; i++) {
			  // Das erste Element wird so lange abgearbeitet, bis keines
			  // mehr in der Auswahl ist.
			  Integer idx = (Integer) selection.get(0);
			  setSelectedValue(model.getElementAt(idx.intValue()), false);
			}
			completeRemovalAllowed=old;
		  }

	public Object[] getSelectedValues() {
		// Places each selected element at its click position, e.g. clicks on rows 4 then 1 give
		// {row 4, row 1}.
		Object[] ret = new OrderedListElement[getSelectionSize()];
		Vector v = new Vector(ret.length);
		v.setSize(ret.length);
		ListModel model = getModel();
		for (int k = 0; k < model.getSize(); k++) {
			if (selection.contains(new Integer(k))) {
				v.setElementAt(model.getElementAt(k), getSelectionIndex(k));
			}
		}
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Indices come in click order, not ascending order.
	 */
	public int[] getSelectedIndices() {
		int len = selection.size();
		int[] ret = new int[len];
		for (int k = 0; k < len; k++)
			ret[k] = ( (Integer) selection.get(k)).intValue();
		return ret;
	}

	private void enumerate() {
		ListModel model = getModel();
		for (int k = 0; k < getModel().getSize(); k++) {
			int index = selection.contains(new Integer(k)) ?
					selection.indexOf(new Integer(k)) : -1;
			( (OrderedListElement) model.getElementAt(k)).setIndex(index);
		}
	}

	public void setSelectionMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Resets the numbers of the old selection, then selects the values in array order; each value
	 * must be in the model.
	 */
	public void setSelectedValues(Object[] values) {
		DefaultListModel model = (DefaultListModel) getModel();
		Iterator selIter = selection.iterator();
		while (selIter.hasNext()) {
			int pos = ( (Integer) selIter.next()).intValue();
			( (OrderedListElement) model.getElementAt(pos)).setIndex( -1);
		}
		selection.clear();

		for (int i = 0; i < values.length; i++) {
			int pos = model.indexOf(values[i]);
			selection.add(new Integer(pos));
			( (OrderedListElement) model.getElementAt(pos)).setIndex(i);
		}
		// Fires on the superclass over the whole range, bypassing the silent check.
		super.fireSelectionValueChanged(0, model.getSize(), false);

	}

	/**
	 * Like setSelectedValues but takes model indices; the array order becomes the numbering.
	 */
	public void setSelectedIndices(int[] values) {
		DefaultListModel model = (DefaultListModel) getModel();
		Iterator selIter = selection.iterator();
		while (selIter.hasNext()) {
			int pos = ( (Integer) selIter.next()).intValue();
			( (OrderedListElement) model.getElementAt(pos)).setIndex( -1);
		}
		selection.clear();
		for (int i = 0; i < values.length; i++) {
			selection.add(new Integer(values[i]));
			( (OrderedListElement) model.getElementAt(values[i])).setIndex(i);
		}
		super.fireSelectionValueChanged(0, model.getSize(), false);
	}

}
