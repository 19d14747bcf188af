/*
 * Lists the time entries from WorkTableModelManager, preselecting the given index and showing at
 * most three rows; an empty list keeps the defaults.
 */
package de.pritanix.dibeisa;

public class TimeBox extends GenericList{

   public TimeBox(int timeIndex) {
      super(
         new GenericListModel(
            WorkTableModelManager.getInstance().getTimeData())
      );

      int rc = getModel().getSize(); // Anzahl der Einträge!
      if (rc==0) return;

      setSelectedIndex(timeIndex);
      setVisibleRowCount(rc>3?3:rc);
   }
}
