/*
 * Keeps the application-wide lists of visible, selected and calculated variables and hands the
 * current selection to the sort panel after changes. One instance is created lazily by
 * getInstance. visibleVarsRef keeps the order in which variables were added, while visibleVars
 * holds the same entries but may be re-sorted by a view's variable ordering; that insertion order
 * is the tie-breaker when sorting. reset or the add methods fill the lists, then
 * findSelectionAndOrdering sorts them and picks the initial selection for a view. The static
 * calculate evaluates a calculated variable's formula against one work table row.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.Calculator;
import de.pritanix.dibeisa.DecimalFormatFactory;
import de.pritanix.dibeisa.JFormat;
import de.pritanix.dibeisa.SortPane;
import de.pritanix.dibeisa.WorkTableModelManager;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class VariableController {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static VariableController singleton = null;

    /**
     * visibleVarsRef keeps insertion order and serves as the fallback sort key; visibleVars holds
     * the same entries, possibly re-sorted; selectedVars is drawn from visibleVars; calculatedVars
     * holds the CalculatedTableEntry members added to the visible lists.
     */
    private List visibleVarsRef, visibleVars, selectedVars, calculatedVars;

    private VariableController() {

        this.visibleVarsRef = Collections.synchronizedList(new ArrayList());
        this.visibleVars = Collections.synchronizedList(new ArrayList());
        this.selectedVars = Collections.synchronizedList(new ArrayList());
        this.calculatedVars = Collections.synchronizedList(new ArrayList());
    }

    public static VariableController getInstance() {

        if (singleton == null) singleton = new VariableController();

        return singleton;
    }

    /**
     * Empties all four lists and then notifies the sort panel, which receives an empty selection.
     */
    public void clear() {

        this.visibleVarsRef.clear();
        this.visibleVars.clear();
        this.selectedVars.clear();
        this.calculatedVars.clear();
changed();
    }

    /**
     * Replaces the visible variables with varList in both visible lists and drops the calculated
     * ones. It then recomputes ordering and selection for the view active in
     * WorkTableModelManager, which also replaces the old selection.
     */
    public void reset(List varList) {

        this.visibleVarsRef.clear();
        this.visibleVars.clear();

        this.visibleVarsRef.addAll(varList);
        this.visibleVars.addAll(varList);

        this.calculatedVars.clear();

        findSelectionAndOrdering();
changed();
    }

    /**
     * Linear search by exact, case-sensitive name; returns the first match or null.
     */
    public TableEntry getVisibleVariable(String varname) {

        for (Iterator varIter = this.visibleVars.iterator(); varIter.hasNext();) {

            TableEntry entry = (TableEntry)varIter.next();

            if (entry.getVarname().equals(varname)) {

                return entry;
            }
        }

        return null;
    }

    /**
     * Read-only view backed by the live list, so later additions and re-sorting show through, but
     * callers cannot modify it.
     */
    public List getVisibleVariables() {

        return Collections.unmodifiableList(this.visibleVars);
    }

    /**
     * Read-only view of the list held at call time. setSelectedIndices and
     * findSelectionAndOrdering assign a new list, so a view obtained earlier keeps showing the old
     * selection.
     */
    public List getSelectedVariables() {

        return Collections.unmodifiableList(this.selectedVars);
    }

    public List getCalculatedVariables() {

        return Collections.unmodifiableList(this.calculatedVars);
    }

    /**
     * Builds a new selection from positions in visibleVars. Any index at or past the end maps to
     * the last visible variable, which is added at most once. With five visible variables, indices
     * {1, 7, 9} select entries 1 and 4. With no visible variables, out-of-range indices are
     * dropped.
     */
    public void setSelectedIndices(int[] indices) {

        List newSelection = new ArrayList();

        for (int k = 0; k < indices.length; k++) {

            int index = indices[k];

            if (index < visibleVars.size()) {

                newSelection.add(visibleVars.get(index));

            } else if (!this.visibleVars.isEmpty()) {

                Object lastVar = visibleVars.get(visibleVars.size()-1);

                if (!newSelection.contains(lastVar)) {

                    System.out.println("selection index mismatch: shifting to last position");
                    newSelection.add(lastVar);
                }

            }
        }

        this.selectedVars = newSelection;
changed();
    }

    /**
     * Maps each selected entry back to its position in visibleVars, in selection order; an entry
     * that is no longer visible yields -1.
     */
    public int[] getSelectedIndices() {

        int[] indices = new int[this.selectedVars.size()];

        int k = 0;

        for (Iterator selIter = this.selectedVars.iterator(); selIter.hasNext();) {

            TableEntry tableEntry = (TableEntry)selIter.next();

            indices[k] = this.visibleVars.indexOf(tableEntry);

            k++;
        }

        return indices;
    }

    /**
     * Appends to both visible lists, so the new variable is also last in the fallback order.
     * Calculated entries are tracked as well, and the selection stays unchanged.
     */
    public void addVisibleVariable(TableEntry var) {

        this.visibleVarsRef.add(var);
        this.visibleVars.add(var);

        if (var instanceof CalculatedTableEntry) this.calculatedVars.add(var);
changed();
    }

    /**
     * Acts only while no calculated variables are present; otherwise the call does nothing, not
     * even notify. Every member of varList becomes visible, but only CalculatedTableEntry members
     * are recorded as calculated.
     */
    public void addCalculatedVariableList(List varList) {

        if (this.calculatedVars.isEmpty()) {

            this.visibleVarsRef.addAll(varList);
            this.visibleVars.addAll(varList);

            for (Iterator varIter = varList.iterator(); varIter.hasNext();) {

                TableEntry entry = (TableEntry)varIter.next();

                if (entry instanceof CalculatedTableEntry) this.calculatedVars.add(entry);
            }
changed();
        }
    }

    /**
     * Removes the variable from every list it can be in, matching by the entry's equals method.
     */
    public void removeVisibleVariable(TableEntry var) {

        this.visibleVarsRef.remove(var);
        this.visibleVars.remove(var);
        this.selectedVars.remove(var);

        if (var instanceof CalculatedTableEntry) this.calculatedVars.remove(var);
changed();
    }

    /**
     * The selection is pruned first so that no calculated variable stays selected once it leaves
     * the visible lists. calculatedVars is cleared last because the removeAll calls read it.
     */
    public void removeCalculatedVariables() {

        this.selectedVars.removeAll(this.calculatedVars);

        this.visibleVarsRef.removeAll(this.calculatedVars);
        this.visibleVars.removeAll(this.calculatedVars);

        this.calculatedVars.clear();
changed();
    }

    /**
     * Takes the view name from the current descript's initial view instead of the active one. The
     * variable ordering inside findSelectionAndOrdering still comes from the view active in
     * WorkTableModelManager.
     */
    public void findInitialSelection() {

        DescriptTableEntry initialBdef = DescriptController.getInstance().getCurrentDescript().getInitialBdef();

        String view = initialBdef.getVarname();

        this.findSelectionAndOrdering(view);
    }

    public void findSelectionAndOrdering() {

        String view = WorkTableModelManager.getInstance().getBDef().getVarname();

        this.findSelectionAndOrdering(view);
    }

    /**
     * Sorts visibleVars by the active view's configured ordering, then selects the variables that
     * belong to view. Without cubes, selection follows the descript's view membership. With cubes,
     * selection splits on a leading underscore: cube views select names starting with '_' and
     * other views select the rest.
     */
    public void findSelectionAndOrdering(String view) {

        final DescriptTab currentDescript = DescriptController.getInstance().getCurrentDescript();

        boolean hasCubes = (currentDescript.getCubes().size() > 0);
        boolean isCube = WorkTableModelManager.getInstance().getBDef().isCube();

        final List varOrdering = currentDescript.getVarOrdering(WorkTableModelManager.getInstance().getBDef().getVarname());

        // Variables listed in varOrdering come first, in that list's order, and all others follow
        // in insertion order from visibleVarsRef. With ordering [C, A] and insertion order A, B,
        // C, D, the result is C, A, B, D.
        Comparator comp = new Comparator() {

                public int compare(Object o1, Object o2) {

                    //o1preceedso2 ==> o1 < o2

                    if (varOrdering.contains(o1)) {

                        if (varOrdering.contains(o2)) {

                            int idx1 = varOrdering.indexOf(o1);
                            int idx2 = varOrdering.indexOf(o2);

                            return idx1-idx2;

                        } else {

                            return -1;
                        }

                    } else {

                        if (varOrdering.contains(o2)) {

                            return 1;

                        } else {

                            int idx1 = visibleVarsRef.indexOf(o1);
                            int idx2 = visibleVarsRef.indexOf(o2);

                            return idx1-idx2;
                        }

                    }
                }
        };

        // Without a configured ordering, the sort is skipped and the current order is kept.
        if (varOrdering.size() > 0) {

            System.out.println("reordering view: " + WorkTableModelManager.getInstance().getBDef().getVarname());

            Collections.sort(this.visibleVars, comp);
        }

        //now set initial selection!
        List intialSelection = new ArrayList();

        for (Iterator varIter = this.visibleVars.iterator(); varIter.hasNext();) {

            TableEntry entry = (TableEntry)varIter.next();

            if (!hasCubes) {

                if (currentDescript.viewContains(view, entry.getVarname())) intialSelection.add(entry);

            } else {

                if ((isCube && entry.getVarname().startsWith("_")) || (!isCube && !entry.getVarname().startsWith("_"))) {

                    intialSelection.add(entry);
                }

            }
        }

        this.selectedVars = intialSelection;
changed();
    }

    /**
     * Evaluates the formula of the calculated variable named key against the row wte and stores
     * the formatted result in that row under key. The formula is a token list: a token that the
     * row returns a value for is replaced by that value's Double string, and other tokens go to
     * Calculator as they are. An optional trailing Boolean drops the decimals. Returns without
     * change when no calculated variable has that name.
     */
    public static void calculate(Object key, WorkTableEntry wte) {

        List calculation = null;

        // The loop does not stop at a match, so if several calculated variables share the name,
        // the last one wins.
        for (Iterator calcEntryIter = VariableController.getInstance().getCalculatedVariables().iterator(); calcEntryIter.hasNext();) {

            CalculatedTableEntry entry = (CalculatedTableEntry)calcEntryIter.next();

            if (entry.getVarname().equals(key)) {

                // Copied so that token substitution and removal of the flag leave the entry's
                // stored formula untouched.
                calculation = new ArrayList(entry.getFormula());
            }
        }

        if (calculation == null) return;

        boolean removeDecimals = false;

        // A trailing Boolean is read as the drop-decimals flag and removed, so Calculator sees
        // only tokens.
        if (!calculation.isEmpty() && calculation.get(calculation.size()-1) instanceof Boolean) {

            removeDecimals = ((Boolean)calculation.get(calculation.size()-1)).booleanValue();

            calculation.remove(calculation.size()-1);
        }

        Object value = null;

        for (int i = 0; i < calculation.size(); i++) {

            value = null;

            // A null value means the token is not a column of this row, so it stays in place as a
            // constant or operator.
            value = wte.getValue(calculation.get(i));

            if (value != null) {

                DoubleValue input = new DoubleValue(value, JFormat.getInstance(8));

                calculation.set(i, input.getDouble().toString());

            } else {
                //constant or formula-sign
            }
        }

        DoubleValue result;

        try {

            String erg = new Calculator().getResult(calculation);

            String pattern;

            if (removeDecimals) {

                pattern = "#,##0";

            } else {

                pattern = "#,##0.00";
            }

            // Uses the application's decimal symbols and groups of three digits. With ',' grouping
            // and '.' decimal symbols, 1234567.891 becomes 1,234,567.89, or 1,234,568 when
            // decimals are dropped.
            StringBuffer res = new StringBuffer("");

            DecimalFormatSymbols dfSymbols = DecimalFormatFactory.getFactory().getFormatSymbols();

            DecimalFormat df = new DecimalFormat();

            df.setGroupingSize(3);
            df.setDecimalFormatSymbols(dfSymbols);
            df.applyPattern(pattern);
            // Double.parseDouble throws NumberFormatException when the calculator result is not
            // numeric, which leads to the '---' branch.
            df.format(Double.parseDouble(erg), res, new FieldPosition(0));

            result = new DoubleValue(res.toString());

        } catch (java.lang.NumberFormatException e) {

            result = new DoubleValue("---");
        }

        // The result is stored even when it is the placeholder, under the calculated variable's
        // own name.
        wte.addVariable(key, result);
    }

    /**
     * Joins only the String tokens of the formula, without separators, so the Boolean flag and
     * other non-string tokens are skipped.
     */
    public static String extractFormulaString(CalculatedTableEntry entry) {

        StringBuffer buffer = new StringBuffer();

        List calculation = entry.getFormula();

        for (Iterator iter = calculation.iterator(); iter.hasNext();) {

            Object o = iter.next();

            if (o instanceof String) buffer.append(o);
        }

        return buffer.toString();
    }

    /**
     * Skips notification when SortPane has no instance; otherwise hands it a read-only view of the
     * current selection.
     */
    private void changed() {

        SortPane sortPanel = SortPane.getInstance();

        if (sortPanel != null) sortPanel.setVarModel(getSelectedVariables());
    }

}
