/*
 * Converts between the global State and Report objects. createReport snapshots the State's current
 * values into a new DefaultReport. setStateFromReport writes a report's values back into State, as
 * the field-by-field inverse. A single shared instance is created lazily. That instance also
 * carries the transformer used to serialize and parse reports.
 */
package de.pritanix.dibeisa.report;

import java.util.ArrayList;

/**
 * Controller for reports. Creates a report from State and otherwise.
 */

public class ReportController {

   /**
    * Fixed to a DefaultReportTransformer for the singleton's lifetime; getTransformer exposes it.
    */
   private ReportTransformer transformer = new DefaultReportTransformer();

   private static ReportController singleton;

   private ReportController() {
   }

   /**
    * Creates the single instance on the first call and returns that same one on every later call.
    */
   public static ReportController getInstance() {
      if (singleton == null) {
         singleton = new ReportController();
      }
      return singleton;
   }

   public ReportTransformer getTransformer() {
      return transformer;
   }

   /**
    * Returns an instance of Report that represents the given State.
    *
    * @return Instance of Report representing the given State
    */
   public Report createReport(State state) {
      // Each value is read from the passed State and stored on a fresh DefaultReport.
      final MutableReport report = new DefaultReport();

      report.setId(state.getReportId());
     
      report.setDescription(state.getDescription());
      report.setDListSelectionIndices(state.getDListSelectionIndices());
      report.setDListSelections(state.getDListSelection());
      report.setDrillEvents(state.getDrillEvents());
      report.setFilterFormula(state.getFilterFormula());
      report.setEasyFilterFormula(state.getEasyFilterFormula());
      // Copying into a new ArrayList keeps later changes to the State's list out of the report.
      // getNewVars must not return null here, since the ArrayList copy constructor throws on null.
      report.setNewVars(new ArrayList(state.getNewVars()));
      report.setOrdering(state.getOrdering());
      report.setTime(state.getTime());
      report.setTListSelectionIndices(state.getTListSelectionIndices());
      report.setTListSelections(state.getTListSelections());
      report.setTreeSelectionIndices(state.getTreeSelectionIndices());
      report.setTreeSelections(state.getTreeSelections());
      report.setVarListSelectionIndices(state.getVarListSelectionIndices());
      report.setView(state.getView());
      report.setSchedule(state.getSchedule());
      report.setType(state.getType());
      report.setPersonalized(state.isPersonalized());

      report.setJparamsCall(state.getJparamsCall());
      report.setJeisaoutCall(state.getJeisaoutCall());

      report.setUserInput(state.getUserInput());

      return report;
   }

   /**
    * Sets the State according to the values of this Report object.
    */
   public void setStateFromReport(Report report) {
      // Writes into the global State instance, not into a State passed by the caller.
      final State state = State.getInstance();

      // With a DefaultReport, State receives read-only views or null for the list values, except
      // user input, which arrives as the stored list.
      state.setReportId(report.getId());
      state.setDescription(report.getDescription());
      state.setDListSelectedIndices(report.getDListSelectionIndices());
      state.setDListSelection(report.getDListSelections());
      state.setDrillEvents(report.getDrillEvents());
      state.setFilterFormula(report.getFilterFormula());
      state.setEasyFilterFormula(report.getEasyFilterFormula());
      state.setNewVariables(report.getNewVariables());
      state.setOrdering(report.getOrdering());
      state.setTime(report.getTime());
      state.setTListSelectedIndices(report.getTListSelectionIndices());
      state.setTListSelections(report.getTListSelections());
      state.setTreeSelectionIndices(report.getTreeSelectionIndices());
      state.setTreeSelection(report.getTreeSelections());
      state.setVarListSelectedIndices(report.getVarListSelectionIndices());
      state.setView(report.getView());
      state.setSchedule(report.getSchedule());
      state.setType(report.getType());
      state.setPersonalized(report.isPersonalized());
      state.setJparamsCall(report.getJparamsCall());
      state.setJeisaoutCall(report.getJeisaoutCall());
      state.setUserInput(report.getUserInput());
   }
}
