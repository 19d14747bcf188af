/*
 * Holds the settings of the report being edited as one shared object that callers reach through
 * getInstance. The object covers tree and list selections, new variables, ordering, time, filter
 * formulas, drill events and descriptive strings. Setters given null store a default instead: an
 * empty copy for lists, an empty array for index arrays, ORDERING_UNORDERED for ordering, and ""
 * for the description. Getters return the stored references as they are, so a caller that changes
 * a returned list or array changes the state.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class State {
  
  /**
   * Stays -1 until setReportId is called.
   */
  private int reportId = -1;
  /**
   * These three lists are null until their setters run; each setter then stores a new ArrayList
   * copied from the argument, so later changes to the caller's list do not show here.
   */
  private List treeSelection;
  private List dListSelections;
  private List tListSelections;
  /**
   * Index arrays are stored as passed, without copying, so the caller and this object share one
   * array.
   */
  private int[] treeSelectionIndices;
  private int[] dListSelectionIndices;
  private int[] tListSelectionIndices;
  /**
   * Starts as an empty list, unlike the selection lists, so getNewVars never returns null;
   * drillEvents is set up the same way.
   */
  private List newVariables = new ArrayList();
  private int[] varListSelectedIndices;
  private Ordering ordering;
  private TimeTableEntry time;
  private String filterFormula;
  private String easyFilterFormula;
  private List drillEvents = new ArrayList();
  private String description;
  private String view;
  private String schedule;
  private String type;
  /**
   * Starts as true, so a report counts as personalized until setPersonalized(false) is called.
   */
  private boolean personalized = true;
  private String jparamsCall;
  private String jeisaoutCall;
  /**
   * Stored as passed, with no copy and no null replacement.
   */
  private List userInput;
  
  private static State instance;
  
  private State() {}
  
  // getter
  public List getTreeSelections(){
    return treeSelection;
  }
  
  public List getDListSelection(){
    return dListSelections;
  }
  
  public List getTListSelections(){
    return tListSelections;
  }
  
  public String getView(){
    return view;
  }
  
  public int[] getTreeSelectionIndices() {
    return treeSelectionIndices;
  }
  
  public int[] getDListSelectionIndices() {
    return dListSelectionIndices;
  }
  public int[] getTListSelectionIndices() {
    return tListSelectionIndices;
  }
  
  public int[] getVarListSelectionIndices() {
    return varListSelectedIndices;
  }
  
  public List getNewVars() {
    return newVariables;
  }
  
  public List getDrillEvents() {
    return drillEvents;
  }
  
  public Ordering getOrdering() {
    return ordering;
  }
  
  public TimeTableEntry getTime(){
    return time;
  }
  
  public String getFilterFormula() {
    return filterFormula;
  }
  
  public String getEasyFilterFormula() {
    return easyFilterFormula;
  }
  
  public String getDescription() {
    return description;
  }
  
  public int getReportId() {
    return reportId;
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
    
  public String getJeisaoutCall() {
    return jeisaoutCall;
  }    
    
  public String getJparamsCall() {
    return jparamsCall;
  }
  
  public List getUserInput() {
    return userInput;
  }    
  
  // setter
  public void setDescription(String descr){
    // Null becomes "", so after any call getDescription returns a non-null string; before the
    // first call it returns null.
    description = descr == null
      ?""
      :descr;
  }
  
  public void setTreeSelection(List treeSelection) {
    // Wraps the argument in a new ArrayList, so later edits to the passed list do not reach this
    // state.
    this.treeSelection = new ArrayList(treeSelection==null
      ? Collections.EMPTY_LIST
      : treeSelection);
  }
  
  public void setDListSelection(List dListSelection) {
    dListSelections = new ArrayList(dListSelection==null
      ? Collections.EMPTY_LIST
      : dListSelection);
  }
  
  public void setTListSelections(List tListSelections) {
    this.tListSelections = new ArrayList(tListSelections==null
      ? Collections.EMPTY_LIST
      : tListSelections);
  }
  
  public void setTreeSelectionIndices(int[] treeSelectionIndices) {
    this.treeSelectionIndices = treeSelectionIndices==null
      ? new int[]{}
      : treeSelectionIndices;
  }
  
  public void setDListSelectedIndices(int[] dListSelectionIndices) {
    this.dListSelectionIndices = dListSelectionIndices==null
      ? new int[]{}
      : dListSelectionIndices;
  }
  
  public void setTListSelectedIndices(int[] tListSelectedIndices) {
    this.tListSelectionIndices = tListSelectedIndices==null
      ? new int[]{}
      : tListSelectedIndices;
  }
  
  public void setNewVariables(List newVariables) {
    this.newVariables = new ArrayList(newVariables==null
      ? Collections.EMPTY_LIST
      : newVariables);
  }
  
  public void setVarListSelectedIndices(int[] varListSelectedIndices) {
    this.varListSelectedIndices = varListSelectedIndices==null
      ? new int[]{}
      : varListSelectedIndices;
  }
  
  public void setOrdering(Ordering ordering) {
    // Null becomes ORDERING_UNORDERED; before the first call getOrdering still returns null.
    this.ordering = ordering == null
      ? Ordering.ORDERING_UNORDERED
      : ordering;
  }
  
  public void setTime(TimeTableEntry time) {
    this.time = time;
  }
  
  public void setFilterFormula(String filterFormula) {
    this.filterFormula = filterFormula;
  }
  
  public void setEasyFilterFormula(String filterFormula) {
    this.easyFilterFormula = filterFormula;
  }
  
  public void setDrillEvents(List drillEvents) {
    this.drillEvents = new ArrayList(drillEvents == null
      ? Collections.EMPTY_LIST
      : drillEvents);
  }
  public void setView(String view) {
    this.view = view;
  }
  public void setSchedule(String schedule) {
    this.schedule = schedule;
  }
  public void setType(String type) {
    this.type = type;
  }
  
  public void setReportId(int id) {
    // Prints every report id change to standard output.
    System.out.println("set report id to " + id);
    this.reportId = id;
  }
  
  public void setPersonalized(boolean personalized) {
    this.personalized = personalized;
  }
    
  public void setJeisaoutCall(String jeisaoutCall) {
    this.jeisaoutCall = jeisaoutCall;
  }
  
  public void setJparamsCall(String jparamsCall) {
    this.jparamsCall = jparamsCall;
  }
  
  public void setUserInput(List userInput) {
    this.userInput = userInput;
  }
  
  /**
   * Creates the single instance on the first call, and every later call returns that same object.
   */
  public static State getInstance() {
    if (instance == null) {
      instance = new State();
    }
    return instance;
  }
}
