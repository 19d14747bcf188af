/*
 * A read-only view of a saved report's state: its id, version, selections with their indices,
 * view, ordering, filters, time, drill events, schedule, output type and the two call strings.
 * ReportController copies these values into State, and MutableReport adds the setters.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;

import java.util.List;

public interface Report {

   int getId();

   int getMajorVersion();

   int getMinorVersion();

   /**
    * In DefaultReport, list getters return null or a read-only view.
    */
   List getTreeSelections();

   int[] getTreeSelectionIndices();

   List getDListSelections();

   int[] getDListSelectionIndices();

   List getTListSelections();

   int[] getTListSelectionIndices();

   int[] getVarListSelectionIndices();

   String getView();

   Ordering getOrdering();

   List getNewVariables();

   String getFilterFormula();

   String getEasyFilterFormula();

   TimeTableEntry getTime();

   String getDescription();

   List getDrillEvents();

   String getSchedule();

   String getType();

   boolean isPersonalized();

   String getJparamsCall();

   String getJeisaoutCall();

   List getUserInput();
}
