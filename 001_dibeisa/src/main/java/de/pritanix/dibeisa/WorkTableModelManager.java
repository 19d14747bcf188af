/*
 * Table model that passes row, column, value, time and variable lookups to one WorkTableModel and
 * builds the sorting chain around it. A TableSorter wraps that model, and the colored and
 * row-header models both read through the sorter. Sorting, filtering and reload change the data on
 * the calling thread, through the sorter or the current WorkTab. Afterwards, listeners, the
 * ColoredTablePane and the chart selection are notified on the event dispatch thread. Datasource
 * events reach the WorkTableModel first, so its table is swapped before the pane redraws. The last
 * built instance is kept statically, and dispose tears the models down from the outermost wrapper
 * inward.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.chart.ChartController;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.WorkTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.DatasourceEvent;
import de.pritanix.dibeisa.datasource.Ordering;
import de.pritanix.dibeisa.datasource.WorkDatasourceEvent;
import de.pritanix.rmi.RMIException;

import java.awt.Point;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class WorkTableModelManager extends AbstractTableModel implements
        TimeListener {
    /**
     * Overwritten by each constructor call, so getInstance returns the newest manager.
     */
    private static WorkTableModelManager _instance;
    /**
     * May be null until setColoredTablePane is called, so every callback checks it, and events
     * that arrive earlier update only the models.
     */
    private ColoredTablePane _coloredTablePane;
    /**
     * The field initializer runs before the constructor body, so the sorter built there wraps this
     * model. The constructor's SQLException clause covers the WorkTableModel constructor.
     */
    private WorkTableModel _workTableModel = new WorkTableModel();

    // table models and classes for sorting
    private TableSorter _tableSorter;
    private ColoredTableModel _coloredTableModel;
    private RowHeaderTableModel _rowHeaderTableModel;

    // Components
    private javax.swing.JTable coloredTable;
    private javax.swing.JTable rowHeaderTable;

    public WorkTableModelManager(final Ordering ordering) throws SQLException {
        // The sorter wraps the work model with the given ordering, and both display models read
        // through the sorter.
        _tableSorter = new TableSorter(_workTableModel, ordering);
        _coloredTableModel = new ColoredTableModel(_tableSorter);
        _rowHeaderTableModel = new RowHeaderTableModel(_tableSorter);
        _instance = this;
    }

    public WorkTableModel getWorkTableModel() {
        return _workTableModel;
    }

    // /********************************************
    // / Tabellendatenmanagement
    // /********************************************
    @Override
    public int getRowCount() {
        // Any exception, including one from a model that was already disposed, counts as zero
        // rows, so Swing can still paint.
        int rv;
        try {
            rv = _workTableModel.getRowCount();
        } catch (final Exception e) {
            rv = 0;

            // do nothing
        }

        return rv;
    }

    @Override
    public int getColumnCount() {
        return _workTableModel.getColumnCount();
    }

    public List getVarList() {
        return _workTableModel.getVarList();
    }

    public WorkTableEntry getRow(final int row) {
        return _workTableModel.getRow(row);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return _workTableModel.getValueAt(row, column);
    }

    // /********************************************
    // / Variabeldatenmanagement
    // /********************************************
    public void reset(final List metadata) {
        // The columns are rebuilt synchronously before the frame title is updated.
        refresh();
        AppPanel.getInstance().setFrameTitle();
    }

    /**
     * The structure change is fired on the wrapped WorkTableModel rather than on this manager, and
     * then the pane is told that the variable selection changed. The call runs inline on the event
     * dispatch thread and otherwise blocks through invokeAndWait.
     */
    public void refresh() {
        // Exceptions inside the structure refresh are printed, as are failures of invokeAndWait
        // itself.
        final Runnable runner = new Runnable() {
            public void run() {
                try {
                    _workTableModel.fireTableStructureChanged();
                    if (_coloredTablePane != null) {
                        _coloredTablePane.varSelectionChanged();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread()) {
                runner.run();
            } else {
                SwingUtilities.invokeAndWait(runner);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void setBDef(final DescriptTableEntry bdef) {
        try {
            // Selection and ordering are recomputed before the refresh so the rebuilt columns
            // reflect them. Any failure skips the refresh and is printed.
            VariableController.getInstance().findSelectionAndOrdering();
            refresh();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public DescriptTableEntry getBDef() {
        // Falls back to the descript's initial bdef when no current bdef is set.
        final DescriptTableEntry view = DescriptController.getInstance()
                .getCurrentDescript().getCurrentBdef();

        if (view == null) {
            return DescriptController.getInstance().getCurrentDescript()
                    .getInitialBdef();
        } else {
            return view;
        }
    }

    // /********************************************
    // / Zeitdatenmanagement
    // /********************************************
    public void setSelectedTime(final TimeTableEntry te) {
        _workTableModel.setSelectedTime(te);
    }

    public String getSelectedTime() {
        System.out.println("WTM = " + _workTableModel); //todo: remove debug code
        return _workTableModel.getSelectedTime();
    }

    public List getTimeData() {
        return _workTableModel.getTimeData();
    }

    // /********************************************
    // / var handling
    // /********************************************
    public TableEntry getVar(final int k) {
        return _workTableModel.getVar(k);
    }

    // /********************************************
    // / Eventhandling
    // /********************************************
    public String getRowLabel(final int row) {
        return _workTableModel.getRowLabel(row);
    }

    /**
     * Order matters here. The WorkTableModel swaps its WorkTab and rebuilds its columns
     * synchronously, and only then is the pane's dataChanged queued with invokeLater, so the pane
     * redraws against the new table.
     */
    public void datasourceChanged(final DatasourceEvent e) {
        System.out.println(Thread.currentThread().getName() + " mark a");

        if (_workTableModel != null) {
            _workTableModel.datasourceChanged(e);
            System.out.println(Thread.currentThread().getName() + " mark b");

            System.out.println(Thread.currentThread().getName() + " mark c");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (_coloredTablePane != null) {
                        _coloredTablePane.dataChanged();
                    }
                }
            });

            System.out.println(Thread.currentThread().getName() + " mark d");

            if (e instanceof WorkDatasourceEvent) {
                final DrillEvent de1 = ((WorkDatasourceEvent) e).getDrillEvent();
                // The buttons are shown only for drill events that are not yet consumed.
                if (de1 != null && !de1.isConsumed()) {
                    try {
                        if (de1.upwards()) {
                        }

                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    AppPanel.getInstance().showButtons();
                }
            }

            System.out.println(Thread.currentThread().getName() + " mark e");
            // The chart's row selection is reset after every forwarded datasource event.
            ChartController.getInstance().resetRowSelection(true);
        }
    }

    public static WorkTableModelManager getInstance() {
        return _instance;
    }

    public boolean drillIsSilent() {
        return _workTableModel.drillIsSilent();
    }

    // //////////// sortier

    public void sortBeginFromPopup() {

        // The sorter reorders on the calling thread. Off the event dispatch thread, the
        // notification is queued with invokeLater and does not block. The finally block re-enables
        // the pane's mouse listeners even when a notification throws.
        _tableSorter.sortBeginFromPopup();

        //Definieren des weiteren Verlaufs nach dem Hauptevent-Thread
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    fireTableDataChanged();
                    if (_coloredTablePane != null) {
                        _coloredTablePane.sortingChanged();
                    }
                    ChartController.getInstance().resetRowSelection(true);
                } finally {
                    ColoredTablePane.setMouseListenersEnabled(true);
                }
            }
        };
        // Ausführend
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }

    }

    /*
     * Sortieren
     */

    public void sortFromPopup(final JTable table,
            final boolean ascending, final Point mousePoint) {

        // Same pattern as sortBeginFromPopup: the sort happens now, and the notification and
        // re-enabling of the mouse listeners follow on the event dispatch thread.
        _tableSorter.sortFromPopup(table, ascending, mousePoint);

        // Definieren des weiteren Verlaufs nach dem Hauptevent-Thread
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    fireTableDataChanged();
                    if (_coloredTablePane != null) {
                        _coloredTablePane.sortingChanged();
                    }
                    ChartController.getInstance().resetRowSelection(true);
                } finally {
                    ColoredTablePane.setMouseListenersEnabled(true);
                }
            }
        };
        // Ausführend
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void sortByColumn(final int sortColumn, final boolean ascending) {

        // Same pattern, with the column index and direction passed straight to the sorter.
        _tableSorter.sortByColumn(sortColumn, ascending);

        // Definieren des weiteren Verlaufs nach dem Hauptevent-Thread
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    fireTableDataChanged();
                    if (_coloredTablePane != null) {
                        _coloredTablePane.sortingChanged();
                    }
                    ChartController.getInstance().resetRowSelection(true);
                } finally {
                    ColoredTablePane.setMouseListenersEnabled(true);
                }
            }
        };
        // Ausführend
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /*
     * Filtering
     */
    public void setFilterFormula(final String formula, final Set variables)
    throws IOException, SQLException, RMIException {
        // Filters the WorkTab of the builder's current datasource, so WorkTreeBuilder.init must
        // have run. Exceptions from filter propagate before any listener is notified. Unlike the
        // sort methods, this path does not re-enable the mouse listeners.
        WorkTreeBuilder.getInstance().getWorkTab().filter(formula, variables);

        final Runnable r = new Runnable() {
            public void run() {
                fireTableDataChanged();
                if (_coloredTablePane != null) {
                    _coloredTablePane.sortingChanged();
                }
                ChartController.getInstance().resetRowSelection(true);
            }
        };
        // Ausführend
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void removeFilter() throws IOException, SQLException,
    RMIException {
        // Passes a null formula and a null variable set to filter, then notifies listeners the
        // same way as setFilterFormula.
        WorkTreeBuilder.getInstance().getWorkTab().filter(null, null);

        final Runnable r = new Runnable() {
            public void run() {
                fireTableDataChanged();
                if (_coloredTablePane != null) {
                    _coloredTablePane.sortingChanged();
                }
                ChartController.getInstance().resetRowSelection(true);
            }
        };
        // Ausführend
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void reload() throws IOException, SQLException,
    RMIException {
        // Reloads the current datasource's WorkTab. Its exceptions propagate before any
        // notification.
        WorkTreeBuilder.getInstance().getWorkTab().reload();

        final Runnable r = new Runnable() {
            public void run() {
                fireTableDataChanged();
                if (_coloredTablePane != null) {
                    _coloredTablePane.sortingChanged();
                }
                ChartController.getInstance().resetRowSelection(true);
            }
        };
        // Ausführend
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    // //////////// Getter und Setter

    public void setColoredTablePane(final ColoredTablePane p) {
        _coloredTablePane = p;
    }

    public void setColoredTable(final JTable t) {
        coloredTable = t;
    }

    public JTable getColoredTable() {
        return coloredTable;
    }

    public void setRowHeaderTable(final JTable t) {
        rowHeaderTable = t;
    }

    public JTable getRowHeaderTable() {
        return rowHeaderTable;
    }

    public TableSorter getTableSorter() {
        return _tableSorter;
    }

    public ColoredTableModel getColoredTableModel() {
        return _coloredTableModel;
    }

    public RowHeaderTableModel getRowHeaderTableModel() {
        return _rowHeaderTableModel;
    }

    /**
     * The wrappers are disposed before the models they wrap. Afterwards the delegating methods
     * fail on the null fields, except getRowCount, which reports 0.
     */
    public void dispose() {
        if (_rowHeaderTableModel != null) {
            _rowHeaderTableModel.dispose();
            _rowHeaderTableModel = null;
        }
        if (_coloredTableModel != null) {
            _coloredTableModel.dispose();
            _coloredTableModel = null;
        }
        if (_tableSorter != null) {
            _tableSorter.dispose();
            _tableSorter = null;
        }
        if (_workTableModel != null) {
            _workTableModel.dispose();
            _workTableModel = null;
        }
    }
}
