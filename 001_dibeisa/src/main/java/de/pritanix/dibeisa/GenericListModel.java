/*
 * A DefaultListModel that can be filled at construction from a List, adding each element in the
 * list's iteration order.
 */
package de.pritanix.dibeisa;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;

public class GenericListModel extends DefaultListModel
{
  public GenericListModel()
  {
    super();
  }

  public GenericListModel(List list)
  {
    // An empty list leaves the model empty; a null list fails here with a NullPointerException.
    Iterator iterator = list.iterator();
    while(iterator.hasNext())
      addElement(iterator.next());
  }

}
