/*
 * Wraps a replaceable backing list so one object serves both as a java.util.List and as a Swing
 * ListModel. Every List query and mutation is delegated to the backing list. The mutating methods
 * work out the index range they touched and pass it to private helpers named for Swing's added,
 * removed and changed events. Whole-list notification goes through fire(), which setInternalList
 * calls after a swap. fire() sends contentsChanged to every listener registered via the ListModel
 * methods.
 */
package de.pritanix.dibeisa.report;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ListBasedListModel implements List, ListModel {

   /**
    * Registered ListDataListeners; each access to this list is synchronized on the list itself.
    */
   private final List listenerList = new LinkedList();

   /**
    * The backing store for all List and ListModel calls. It starts as an empty LinkedList and can
    * be swapped out wholesale.
    */
   private List internalList = new LinkedList();

   /**
    * Returns the backing list itself, so changes made through it skip this class's index
    * bookkeeping.
    */
   public List getInternalList() {
      return internalList;
   }

   public void setInternalList(List internalList) {
      this.internalList = internalList;
      // Called after the swap, so listeners get one contentsChanged event spanning the whole new
      // list.
      fire();
   }

   /***************************** inherits from java.util.List *************************************************/
   
   public int size() {
      return internalList.size();
   }

   public boolean isEmpty() {
      return internalList.isEmpty();
   }

   public boolean contains(Object o) {
      return internalList.contains(o);
   }

   public Iterator iterator() {
      return internalList.iterator();
   }

   public Object[] toArray() {
      return internalList.toArray();
   }

   public Object[] toArray(Object a[]) {
      return internalList.toArray(a);
   }

   public boolean add(Object o) {
      // Size is read before appending, so pos is the new element's index: with 3 elements, it
      // lands at 3.
      final int pos = size();
      final boolean added = internalList.add(o);
      if (added) {
         fireIntervallAdded(pos, pos);
      }
      return added;
   }

   public boolean remove(Object o) {
      // The index is taken before removal, since afterwards the element is gone. indexOf finds the
      // first match, the same occurrence that remove(Object) takes out.
      final int pos = internalList.indexOf(o);
      final boolean removed = internalList.remove(o);
      if (removed) {
         fireIntervallRemoved(pos, pos);
      }
      return removed;
   }

   public boolean containsAll(Collection c) {
      return internalList.containsAll(c);
   }

   public boolean addAll(Collection c) {
      // The added range runs from the old size to old size plus c.size() minus 1, so appending 2
      // items to 3 gives 3..4. An empty c makes addAll return false, so no inverted range is
      // reported.
      final int pos = size();
      final boolean added = internalList.addAll(c);
      if (added) {
         fireIntervallAdded(pos, pos + c.size() - 1);
      }
      return added;
   }

   public boolean addAll(int index, Collection c) {
      final boolean added = internalList.addAll(index, c);
      if (added) {
         fireIntervallAdded(index, index + c.size() - 1);
      }
      return added;
   }

   public boolean removeAll(Collection c) {
      // Removed elements may be scattered, so no single index range applies and the whole-list
      // variant is used.
      final boolean removed = internalList.removeAll(c);
      if (removed) {
         fireDataChanged();
      }
      return removed;
   }

   public boolean retainAll(Collection c) {
      final boolean removed = internalList.retainAll(c);
      if (removed) {
         fireDataChanged();
      }
      return removed;
   }

   public void clear() {
      // Emptiness is checked before clearing, because afterwards the list is always empty.
      final boolean changed = !internalList.isEmpty();
      internalList.clear();
      if (changed) {
         fireDataChanged();
      }
   }

   public Object get(int index) {
      return internalList.get(index);
   }

   public Object set(int index, Object element) {
      // A replacement keeps the size, so only the one index counts as changed.
      final Object prevObj = internalList.set(index, element);
      fireDataChanged(index, index);
      return prevObj;
   }

   public void add(int index, Object element) {
      // The backing list enforces index bounds and throws before any range is reported.
      internalList.add(index, element);
      fireIntervallAdded(index, index);
   }

   public Object remove(int index) {
      final Object removed = internalList.remove(index);
      fireIntervallRemoved(index, index);
      return removed;
   }

   public int indexOf(Object o) {
      return internalList.indexOf(o);
   }

   public int lastIndexOf(Object o) {
      return internalList.lastIndexOf(o);
   }

   public ListIterator listIterator() {
      return internalList.listIterator();
   }

   public ListIterator listIterator(int index) {
      return internalList.listIterator(index);
   }

   /**
    * Returns the backing list's own view, so changes through it bypass this class.
    */
   public List subList(int fromIndex, int toIndex) {
      return internalList.subList(fromIndex, toIndex);
   }

   
    /***************************** inherits from javax.swing.ListModel *************************************************/
   private void fireDataChanged() {
      // todo fire data changed for all list entries
   }

   private void fireDataChanged(int from, int to) {
      // todo fire data changed for list entries from -> to
   }

   private void fireIntervallAdded(int from, int to) {
      // todo fire data added for list entries from -> to
   }

   private void fireIntervallRemoved(int from, int to) {
      // todo fire data removed for list entries from -> to
   }

   public void fire() {
      // Holds the same lock as addListDataListener and removeListDataListener, so registration
      // cannot interleave with this iteration.
      synchronized (listenerList) {
         final Iterator listenerIter = listenerList.iterator();
         while (listenerIter.hasNext()) {
            final ListDataListener listener = (ListDataListener) listenerIter.next();
            try {
               // Each listener gets its own event covering 0 to size()-1; for an empty list that
               // end index is -1.
               listener.contentsChanged(new ListDataEvent(this, 0, 0, size() - 1));
            }
            catch (Exception e) { // from handler
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * The ListModel size and element access read the same backing list as the List methods.
    */
   public int getSize() {
      return internalList.size();
   }

   public Object getElementAt(int index) {
      return internalList.get(index);
   }

   public void addListDataListener(ListDataListener l) {
      synchronized (listenerList) {
         listenerList.add(l);
      }
   }

   public void removeListDataListener(ListDataListener l) {
      synchronized (listenerList) {
         listenerList.remove(l);
      }
   }
}
