/*
 * A user list that forwards List and ListModel calls to a replaceable backing list and records, in
 * two sets, which users were added or removed since the last startTransaction(). Mutating calls
 * update the list and move the element between addedUsers and removedUsers, so a user is in at
 * most one set after each single-element call. Mutations never notify listeners themselves; a
 * caller invokes fire() to tell every registered ListDataListener that the whole range changed.
 * Identity is by id and name: equals compares both, and hashCode uses the id alone, so equal lists
 * hash alike.
 */
package de.pritanix.dibeisa.report.dispatch;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SilentDispatchList implements DispatchList {

  private final List listenerList = new LinkedList();
  /**
   * Replaced wholesale by setUserList without touching the tracking sets, so a caller loading a
   * new list typically calls startTransaction() afterwards to start from empty sets.
   */
  private List userList = new LinkedList();
  private String description;
  private String name;
  private int id;
  private boolean loaded;
  /**
   * HashSets collapse duplicates: if a user appears twice in the list and one copy is removed, the
   * user is recorded as removed although a copy remains.
   */
  private Set removedUsers = new HashSet();
  private Set addedUsers = new HashSet();


  public SilentDispatchList(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public List getUserList() {
    return this.userList;
  }

  public void setUserList(List userList) {
    this.userList = userList;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  // List stuff...
  public int size() {
    return userList.size();
  }

  public boolean isEmpty() {
    return userList.isEmpty();
  }

  public boolean contains(Object o) {
    return userList.contains(o);
  }

  public Iterator iterator() {
    return userList.iterator();
  }

  public Object[] toArray() {
    return userList.toArray();
  }

  public Object[] toArray(Object[] a) {
    return userList.toArray(a);
  }

  /**
   * Re-adding a user removed earlier in the transaction cancels that removal rather than reporting
   * both.
   */
  public boolean add(Object o) {
    boolean added = userList.add(o);
    if (added) {
      addedUsers.add(o);
      removedUsers.remove(o);
    }
    return added;
  }

  /**
   * Removes only the first occurrence; when the object is absent the call returns false and the
   * sets stay untouched.
   */
  public boolean remove(Object o) {
    boolean removed = userList.remove(o);
    if (removed) {
      addedUsers.remove(o);
      removedUsers.add(o);
    }
    return removed;
  }

  public boolean containsAll(Collection c) {
    return userList.containsAll(c);
  }

  /**
   * An empty collection returns false and leaves the sets unchanged.
   */
  public boolean addAll(Collection c) {
    boolean added = userList.addAll(c);
    if (added) {
      addedUsers.addAll(c);
      removedUsers.removeAll(c);
    }
    return added;
  }

  public boolean addAll(int index, Collection c) {
    boolean added = userList.addAll(index, c);
    if (added) {
      addedUsers.addAll(c);
      removedUsers.removeAll(c);
    }
    return added;
  }

  public boolean removeAll(Collection c) {
    boolean removed = userList.removeAll(c);
    if (removed) {
      addedUsers.removeAll(c);
      removedUsers.addAll(c);
    }
    return removed;
  }

  public boolean retainAll(Collection c) {
    // not supported
    throw new UnsupportedOperationException();
  }

  /**
   * Example: list [a, b] with addedUsers {b} leaves removedUsers holding a only, and both the list
   * and addedUsers end empty.
   */
  public void clear() {
    // users added within the current transaction are not reported as removed
    removedUsers.addAll(userList);
    removedUsers.removeAll(addedUsers);
    userList.clear();
    addedUsers.clear();
  }

  public Object get(int index) {
    return userList.get(index);
  }

  /**
   * The order lets set(i, x) where x equals the old element end with x in addedUsers and not in
   * removedUsers, because the last two steps win.
   */
  public Object set(int index, Object element) {
    Object previous = userList.set(index, element);
    removedUsers.add(previous);
    addedUsers.remove(previous);
    removedUsers.remove(element);
    addedUsers.add(element);
    return previous;
  }

  public void add(int index, Object element) {
    userList.add(index, element);
    addedUsers.add(element);
    removedUsers.remove(element);
  }

  /**
   * Chosen over remove(Object) for an int argument by Java overload resolution, so it removes by
   * position.
   */
  public Object remove(int index) {
    Object removed = userList.remove(index);
    addedUsers.remove(removed);
    removedUsers.add(removed);
    return removed;
  }

  public int indexOf(Object o) {
    return userList.indexOf(o);
  }

  public int lastIndexOf(Object o) {
    return userList.lastIndexOf(o);
  }

  /**
   * Changes made through the returned iterators or subList go straight to the backing list and are
   * not recorded in addedUsers or removedUsers.
   */
  public ListIterator listIterator() {
    return userList.listIterator();
  }

  public ListIterator listIterator(int index) {
    return userList.listIterator(index);
  }

  public List subList(int fromIndex, int toIndex) {
    return userList.subList(fromIndex, toIndex);
  }

  /**
   * Holds the listener lock for the whole loop, so add and remove of listeners wait until
   * notification ends. Each listener gets CONTENTS_CHANGED over 0..size()-1 (0..-1 for an empty
   * list), and an exception from one listener is printed so the rest are still called.
   */
  public void fire() {
    synchronized (listenerList) {
      Iterator listenerIter =
          listenerList.iterator();
      ListDataListener listener;
      while (listenerIter.hasNext()) {
        listener = (ListDataListener) listenerIter.next();
        try {
          System.out.println("dipatchlist: listmodel changed; listener = "
              + listener + "; " + size());
          // the dispatch list itself is passed as the event source
          listener.contentsChanged(new ListDataEvent(
              this, ListDataEvent.CONTENTS_CHANGED, 0, size() - 1));
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /* ListModel stuff */
  public int getSize() {
    return userList.size();
  }

  public Object getElementAt(int index) {
    return userList.get(index);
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

  public boolean isLoaded() {
    return this.loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public void startTransaction() {
    removedUsers.clear();
    addedUsers.clear();
  }

  /**
   * Returns the live set, so a holder sees it emptied by the next startTransaction() or clear().
   */
  public Set getRemovedUsers() {
    return this.removedUsers;
  }

  public Set getAddedUsers() {
    return this.addedUsers;
  }

  public String toString() {
    return name;
  }

  public int hashCode() {
    return id;
  }

  /**
   * Any DispatchList with the same id and name is equal, regardless of users or description.
   */
  public boolean equals(Object obj) {
    if (obj instanceof DispatchList) {
      DispatchList dispatchList = (DispatchList) obj;
      return (dispatchList.getId() == id && getName().equals(dispatchList.
          getName()));
    }
    else {
      return false;
    }
  }
}
