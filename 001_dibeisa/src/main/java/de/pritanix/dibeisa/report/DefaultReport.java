/*
 * A mutable holder for every value needed to restore a report's appearance and behaviour. Setters
 * and add methods fill the fields, and the Report getters read them back. The selections come in
 * three kinds: tree, d-list and t-list. For each kind the chosen entries sit in a List and their
 * positions sit in a parallel int array. The variable list is kept as indices only. List fields
 * stay null until they are set or first added to. Most list getters then hand out read-only views
 * rather than the stored list.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mutable data holder class for an report. A report object represents the final state
 * (e.g. all variables which are necessary to clone an already seen reports
 * behaviour and appearance) of an reports. Doesnt represent a formed report.
 */
public class DefaultReport implements MutableReport {

   /**
    * A fresh report has id -1, which createReport replaces through setId. Its version is 1.3
    * (major 1, minor 3) until the setters change it.
    */
   private int id=-1, majorVersion=1, minorVersion=3;

   /**
    * The entry list and its index array are filled independently by their own setters and add
    * methods.
    */
   private List treeSelection;
   private int[] treeSelectionIndices;

   private List dListSelections;
   private int[] dListSelectionIndices;

   private List tListSelections;
   private int[] tListSelectionIndices;

   /**
    * Variable-list selections exist only as indices, with no matching entry list.
    */
   private int[] varListSelectionIndices;


   private String view;
   private Ordering ordering;

   /**
    * Filled by setNewVars or addNewVar and read back through getNewVariables.
    */
   private List newVars;

   private String filterFormula;
   private String easyFilterFormula;

   private TimeTableEntry time;

   private String description;

   private List drillEvents;

   private String schedule;

   private String type;

   /**
    * A report counts as personalized unless setPersonalized(false) is called.
    */
   private boolean personalized = true;

   private String jparamsCall;
   private String jeisaoutCall;

   private List userInput;

   public int getId() {
      return id;
   }

   public int getMajorVersion() {
      return majorVersion;
   }

   public int getMinorVersion() {
      return minorVersion;
   }

   /**
    * Returns null while nothing was set or added. Otherwise it returns an unmodifiable view, so
    * callers see later additions but cannot modify the list.
    */
   public List getTreeSelections() {
      return (treeSelection == null) ? null : Collections.unmodifiableList(treeSelection);
   }

   /**
    * Hands out the stored array itself, so a caller writing into it changes this report.
    */
   public int[] getTreeSelectionIndices() {
      return treeSelectionIndices;
   }

   public List getDListSelections() {
      return (dListSelections == null) ? null : Collections.unmodifiableList(dListSelections);
   }

   public int[] getDListSelectionIndices() {
      return dListSelectionIndices;
   }

   public List getTListSelections() {
      return (tListSelections == null) ? null : Collections.unmodifiableList(tListSelections);
   }

   public int[] getTListSelectionIndices() {
      return tListSelectionIndices;
   }

   public int[] getVarListSelectionIndices() {
      return varListSelectionIndices;
   }

   public String getView() {
      return view;
   }

   public Ordering getOrdering() {
      return ordering;
   }

   public List getNewVariables() {
      return (newVars == null) ? null : Collections.unmodifiableList(newVars);
   }

   public String getFilterFormula() {
      return filterFormula;
   }

   public String getEasyFilterFormula() {
      return easyFilterFormula;
   }

   public TimeTableEntry getTime() {
      return time;
   }

   public String getDescription() {
      return description;
   }

   public List getDrillEvents() {
      return (drillEvents == null) ? null : Collections.unmodifiableList(drillEvents);
   }

   public String getSchedule() {
      return schedule;
   }

   public String getType() {
      return type;
   }

   public boolean isPersonalized() {
      return personalized;
   }

   public String getJparamsCall() {
      return jparamsCall;
   }

   public String getJeisaoutCall() {
      return jeisaoutCall;
   }

   /**
    * Unlike the other list getters, this returns the stored list without a read-only wrapper.
    */
   public List getUserInput() {
      return userInput;
   }

   public void setId(int id) {
      // Prints the old and new id to standard output before assigning, e.g. "-1 -> 42" on a fresh
      // report.
      System.out.println(this.id +" -> "+id);
      this.id = id;
   }

   public void setMajorVersion(int majorVersion) {
      this.majorVersion = majorVersion;
   }

   public void setMinorVersion(int minorVersion) {
      this.minorVersion = minorVersion;
   }

   /**
    * Keeps the passed list itself, so later addTreeSelection calls append into that same list.
    */
   public void setTreeSelections(List treeSelection) {
      this.treeSelection = treeSelection;
   }

   public void addTreeSelection(TableEntry entry) {
      // The list is created lazily on the first add, so an untouched report keeps returning null
      // rather than an empty list.
      if(treeSelection==null){treeSelection = new ArrayList();}
      treeSelection.add(entry);
   }

   public void setTreeSelectionIndices(int[] treeSelectionIndices) {
      this.treeSelectionIndices = treeSelectionIndices;
   }

   /**
    * Grows the array by exactly one per call by copying it into a new array. With [4, 7] stored,
    * adding 9 allocates length 3, copies 4 and 7, and writes 9 into the last slot. From null it
    * starts at length 1.
    */
   public void addTreeSelectionIndex(int treeSelectionIndex) {
      if(treeSelectionIndices==null){
         treeSelectionIndices = new int[1];
      }
      else {
         int[] tmp = treeSelectionIndices;
         treeSelectionIndices = new int[tmp.length+1];
         System.arraycopy(tmp,0,treeSelectionIndices,0,tmp.length);
      }
      treeSelectionIndices[treeSelectionIndices.length-1] = treeSelectionIndex;
   }

   public void setDListSelections(List dListSelections) {
      this.dListSelections = dListSelections;
   }

   public void addDListSelection(TableEntry dListSelection) {
      if(dListSelections==null){dListSelections = new ArrayList();}
      dListSelections.add(dListSelection);
   }

   public void setDListSelectionIndices(int[] dListSelectionIndices) {
      this.dListSelectionIndices = dListSelectionIndices;
   }

   /**
    * The same grow-by-one copy as addTreeSelectionIndex, applied to the d-list indices.
    */
   public void addDListSelectionIndex(int dListSelectionIndex) {
      if(dListSelectionIndices==null){
         dListSelectionIndices = new int[1];
      }
      else {
         int[] tmp = dListSelectionIndices;
         dListSelectionIndices = new int[tmp.length+1];
         System.arraycopy(tmp,0,dListSelectionIndices,0,tmp.length);
      }
      dListSelectionIndices[dListSelectionIndices.length-1] = dListSelectionIndex;
   }

   public void setTListSelections(List tListSelections) {
      this.tListSelections = tListSelections;
   }

   public void addTListSelection(TableEntry tListSelection) {
      if(tListSelections==null){tListSelections = new ArrayList();}
      tListSelections.add(tListSelection);
   }

   public void setTListSelectionIndices(int[] tListSelectionIndices) {
      this.tListSelectionIndices = tListSelectionIndices;
   }

   /**
    * The same grow-by-one copy, applied to the t-list indices.
    */
   public void addTListSelectionIndex(int tListSelectionIndex) {
      if(tListSelectionIndices==null){
         tListSelectionIndices = new int[1];
      }
      else {
         int[] tmp = tListSelectionIndices;
         tListSelectionIndices = new int[tmp.length+1];
         System.arraycopy(tmp,0,tListSelectionIndices,0,tmp.length);
      }
      tListSelectionIndices[tListSelectionIndices.length-1] = tListSelectionIndex;
   }

   public void setVarListSelectionIndices(int[] varListSelectionIndices) {
      this.varListSelectionIndices = varListSelectionIndices;
   }

   /**
    * The same grow-by-one copy, applied to the variable-list indices.
    */
   public void addVarListSelectionIndex(int varListSelectionIndex) {
      if(varListSelectionIndices==null){
         varListSelectionIndices = new int[1];
      }
      else {
         int[] tmp = varListSelectionIndices;
         varListSelectionIndices = new int[tmp.length+1];
         System.arraycopy(tmp,0,varListSelectionIndices,0,tmp.length);
      }
      varListSelectionIndices[varListSelectionIndices.length-1] = varListSelectionIndex;
   }

   public void setView(String view) {
      this.view = view;
   }

   public void setOrdering(Ordering ordering) {
      this.ordering = ordering;
   }

   /**
    * The setter is named setNewVars while the getter is getNewVariables; both use the newVars
    * field.
    */
   public void setNewVars(List newVars) {
      this.newVars = newVars;
   }

   public void addNewVar(TableEntry newVar) {
      if(newVars==null){newVars = new ArrayList();}
      newVars.add(newVar);
   }

   public void setFilterFormula(String formula) {
      this.filterFormula = formula;
   }

   public void setEasyFilterFormula(String formula) {
      this.easyFilterFormula = formula;
   }

   public void setTime(TimeTableEntry time) {
      this.time = time;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setDrillEvents(List drillEvents) {
      this.drillEvents = drillEvents;
   }

   /**
    * Accepts any object, whereas the other entry-adding methods take a TableEntry.
    */
   public void addDrillEvent(Object drillEvent) {
      if(drillEvents==null){drillEvents = new ArrayList();}
      drillEvents.add(drillEvent);
   }

   public void setSchedule(String schedule) {
      this.schedule = schedule;
   }

   public void setType(String type) {
      this.type = type;
   }

   public void setPersonalized(boolean personalized) {
      this.personalized = personalized;
   }

   public void setJparamsCall(String jparamsCall) {
      this.jparamsCall = jparamsCall;
   }

   public void setJeisaoutCall(String jeisaoutCall) {
      this.jeisaoutCall = jeisaoutCall;
   }

   public void setUserInput(List userInput){
      this.userInput = userInput;
   }

   /**
    * Each entry is itself a List, so userInput ends up as a list of lists.
    */
   public void addUserInputEntry(List userInputEntry){
      if(userInput==null){
         userInput = new ArrayList();
      }
      userInput.add(userInputEntry);
   }
}
