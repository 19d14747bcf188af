/*
 * Extends the read-only Report with a setter for every property. It also has add methods that grow
 * the selection, new-variable, drill-event and user-input collections one element at a time.
 * ReportController fills a DefaultReport through these setters when it builds a report from State.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;

import java.util.List;

/**
 * Mutatable subtype of regular report interface
 */
public interface MutableReport extends Report {

   /**
    * createReport calls this with the id taken from State.
    */
   void setId(int id);

   void setMajorVersion(int majorVersion);

   void setMinorVersion(int minorVersion);

   void setTreeSelections(List treeSelection);

   /**
    * Appends to whatever list a set call installed; in DefaultReport the first add on an unset
    * field creates the list.
    */
   void addTreeSelection(TableEntry entry);

   void setTreeSelectionIndices(int[] treeSelectionIndices);

   /**
    * Each index add extends the matching int array by one element.
    */
   void addTreeSelectionIndex(int treeSelectionIndex);

   void setDListSelections(List dListSelections);

   void addDListSelection(TableEntry dListSelection);

   void setDListSelectionIndices(int[] dListSelectionIndices);

   void addDListSelectionIndex(int dListSelectionIndex);

   void setTListSelections(List tListSelections);

   void addTListSelection(TableEntry tListSelection);

   void setTListSelectionIndices(int[] tListSelectionIndices);

   void addTListSelectionIndex(int tListSelectionIndex);

   void setVarListSelectionIndices(int[] varListSelectionIndices);

   void addVarListSelectionIndex(int varListSelectionIndex);

   void setView(String view);

   void setOrdering(Ordering ordering);

   /**
    * The counterpart getter on Report is getNewVariables.
    */
   void setNewVars(List newVars);

   void addNewVar(TableEntry newVar);

   void setFilterFormula(String formula);

   void setEasyFilterFormula(String formula);

   void setTime(TimeTableEntry time);

   void setDescription(String description);

   void setDrillEvents(List drillEvents);

   void addDrillEvent(Object drillEvent);

   void setSchedule(String schedule);

   void setType(String type);

   void setPersonalized(boolean personalized);

   void setJparamsCall(String call);

   void setJeisaoutCall(String call);

   void setUserInput(List userInput);

   /**
    * Each user-input entry is itself a List.
    */
   void addUserInputEntry(List userInputEntry);
}
