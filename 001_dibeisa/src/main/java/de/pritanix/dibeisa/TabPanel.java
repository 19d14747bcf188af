/*
 * A panel showing one tab's colored data table, which also creates the dialogs that work on it.
 * The constructor creates a WorkTableModelManager for the given ordering and a WorkTreeBuilder for
 * the drill selection. init must be called next. It loads data through the builder and throws an
 * SQLException if the base table recorded one. On the event thread it then performs the initial
 * drill, builds all dialogs and the table pane, and refreshes the table model. Static fields set
 * before init pass in calculated variables, a selection and a filter formula, each used once and
 * reset to null. dispose releases the builder and the current table model manager.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.calc.Filter;
import de.pritanix.dibeisa.chart.ChartRowPane;
import de.pritanix.dibeisa.chart.ChartTypePane;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.datasource.Ordering;
import de.pritanix.dibeisa.datasource.WorkDatasourceManager;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;
import de.pritanix.rmi.RMIException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TabPanel extends JPanel{
  /**
   * Added to the VariableController by init and then set to null, so it affects only the next
   * init.
   */
  public static List initialCalcVars = null;
  private static int [] initialSelection = null;
  /**
   * Only stored and returned here; init does not read it.
   */
  private static Ordering initialOrdering = null;
  private static String initialFilterFormula = null;
  
  public static void setInitialialCalcVars(List vars) {
    initialCalcVars = vars;
  }
  
  public static void setInitialSelection(int[] selection) {
    initialSelection = selection;
  }
  
  public static void setInitialOrdering(Ordering ordering) {
    initialOrdering = ordering;
  }
  
  public static void setInitialFilterFormula(String s) {
    initialFilterFormula = s;
  }
  
  public static Ordering getInitialOrdering() {
    return initialOrdering;
  }
  
  public static String getInitialFilterFormula() {
    return initialFilterFormula;
  }

  private final JFrame frame;

  //zur Steuerung der Datenquelle
  private WorkTreeBuilder m_workTreeBuilder=null;

  private ViewPane m_picPane;
  private TimePane m_timePane;
  private SchwellPane m_schwellPane;
  private VarPane m_varPane;
  private SortPane m_sortPane;
  private ChartTypePane m_chartTypePane;
  private ChartRowPane m_chartRowPane;
  /**
   * Static, so all TabPanel instances share it; the last init replaces it, and setAnzeigePane
   * writes the shared value.
   */
  private static AnzeigePane m_anzeigePane;
  private ColoredTablePane m_coloredTablePane=null;
  private DruckPane m_druckPane;
  private FilterPane filterPane;

  public TabPanel(
      final TableEntry[] drillSelection,
      final Ordering ordering,
      final JFrame frame)
      throws 
      SQLException,
      InterruptedException,
      InvocationTargetException,
      RMIException
  {
    this.frame = frame;
    this.setLayout(new BorderLayout());
    if(m_workTreeBuilder!=null){
      m_workTreeBuilder.dispose();
    }
    System.out.println("going to construct WorkTableModelManager");
    // The new manager is not kept in a field; the rest of this class reaches it through
    // WorkTableModelManager.getInstance().
    new WorkTableModelManager(ordering);
    System.out.println("going to construct WorkTreeBuilder");
    m_workTreeBuilder=new WorkTreeBuilder(drillSelection);
  }
  
  public void init(
      final TableEntry[] choiceTreeSelection,
      final TableEntry[] drillSelection,
      final TableEntry[] tListSelection,
      final List drillEvents,
      final TimeTableEntry time,
      final Filter filter)
      throws 
        SQLException,
        InterruptedException,
        InvocationTargetException,
        RMIException,
        IOException
  {
    // The initial definition of the current descript is set on the manager before the builder
    // loads data.
    WorkTableModelManager.getInstance().setBDef(
        DescriptController.getInstance().getCurrentDescript().getInitialBdef());
    m_workTreeBuilder.init(drillEvents, time, filter);
    // A load failure is stored on the base table rather than thrown; only its message is carried
    // over into the new SQLException.
    if(m_workTreeBuilder.getBaseDatasource().getTable().getException() != null)
      throw new SQLException(m_workTreeBuilder.getBaseDatasource().getTable().getException().getMessage());
    // Read before the event-thread block and passed to ColoredTablePane to control its behaviour
    // on the initial drill.
    final boolean silent
      = ((WorkDatasourceManagerBundle) m_workTreeBuilder.getSourceManager()).initialDrillIsSilent();
    final DescriptTab descript = DescriptController.getInstance().getCurrentDescript();
    final JFrame parentFrame = this.frame;
    
    // invokeAndWait blocks until the block finishes and throws if init is itself called on the
    // event dispatch thread. Exceptions inside the block come back as InvocationTargetException.
    SwingUtilities.invokeAndWait(
        new Runnable() {
          public void run() {
            final WorkDatasourceManagerBundle manager
              = (WorkDatasourceManagerBundle) m_workTreeBuilder.getSourceManager();
            
            manager.initialDrill();
            ((WorkDatasourceManager)manager.getActualManager()).datachange();
            // Calculated variables and the selection are applied before the dialogs are built,
            // because dialogs such as SortPane read the visible variables in their constructors.
            if(initialCalcVars!=null){
              VariableController.getInstance().addCalculatedVariableList(initialCalcVars);
              initialCalcVars = null;
            }
            
            // Created first because AnzeigePane below receives it.
            filterPane = new FilterPane(descript.getTitle(), parentFrame);
            
            if(initialFilterFormula!=null && initialFilterFormula.length()>0){
              getFilterPane().setFilterFormula(initialFilterFormula);
              initialFilterFormula = null;
            }
            if(initialSelection!= null){
              VariableController.getInstance().setSelectedIndices(initialSelection);
              initialSelection = null;
            }
            // erzeuge dynamisch Panels

            m_varPane = new VarPane(descript.getTitle(), parentFrame);

            m_timePane = new TimePane(
                descript.getTitle(), 
                parentFrame, 
                m_workTreeBuilder.getInitialTimeIndex());

            // Must exist before ChartTypePane, which takes it as a constructor argument.
            m_chartRowPane = new ChartRowPane(descript.getTitle(), parentFrame);

            m_picPane  = new ViewPane(descript.getTitle(), parentFrame);

            m_sortPane = new SortPane(descript.getTitle(), parentFrame);

            m_chartTypePane = new ChartTypePane
                (descript.getTitle(),
                    m_chartRowPane,
                    m_workTreeBuilder.getSourceManager(),
                    parentFrame);

            m_schwellPane = new SchwellPane(descript.getTitle(), parentFrame);
            // It receives the builder and filterPane, and is stored in the static field shared by
            // all tabs.
            m_anzeigePane = new AnzeigePane(
                descript.getTitle(), 
                drillSelection,
                tListSelection,
                m_workTreeBuilder, 
                parentFrame, 
                filterPane);

            m_coloredTablePane = new ColoredTablePane(
                m_workTreeBuilder.getSourceManager(),
                silent, 
                parentFrame);
            add(m_coloredTablePane, BorderLayout.CENTER);
            // The table pane is told when the source manager finds no data.
            manager.addNoDataFoundListener(m_coloredTablePane);

            m_druckPane = new DruckPane(
                descript.getTitle(), 
                m_coloredTablePane, 
                m_chartTypePane, 
                frame);

            // Runs last, after the table pane and all dialogs exist.
            WorkTableModelManager.getInstance().refresh();
          }
        }
    );
  }
  
  
  /**
   * Setzt den Cursor des Frames.
   *
   * @param cursor neuer Cursor
   **/
  public void setCurs(Cursor cursor)
  {
    frame.setCursor(cursor);
  }

  /**
   * Accessor:
   * <DL>
   * <DT><B>Access:</B> <DD>m_workTreeBuilder
   * </DL>
   */
  public final WorkTreeBuilder getWorkTreeBuilder()
  {
    return m_workTreeBuilder;
  }

  /**
   * Accessor:
   * <DL>
   * <DT><B>Access:</B> <DD>m_workTreeBuilder
   * </DL>
   */
  public final void setWorkTreeBuilder(WorkTreeBuilder workTreeBuilder)
  {
    m_workTreeBuilder = workTreeBuilder;
  }

  /**
   * Accessor fuer <CODE>ChartTypePane</CODE>.
   * @return <CODE>ChartTypePane</CODE> des Tabs
   */
  public final ChartTypePane getChartTypePane()
  {
    return m_chartTypePane;
  }

  public final void setChartTypePane(ChartTypePane chartTypePane)
  {
    m_chartTypePane = chartTypePane;
  }

  public final ChartRowPane getChartRowPane()
  {
    return m_chartRowPane;
  }

  public final void setChartRowPane(ChartRowPane chartRowPane)
  {
    m_chartRowPane = chartRowPane;
  }

  public final ViewPane getPicPane()
  {
    return m_picPane;
  }

  public final void setPicPane(ViewPane picPane)
  {
    m_picPane = picPane;
  }

  public final VarPane getVarPane()
  {
    return m_varPane;
  }

  public final SortPane getSortPane()
  {
    return m_sortPane;
  }

  public final void setSortPane(SortPane sortPane)
  {
    m_sortPane = sortPane;
  }
  
  public final FilterPane getFilterPane() {
    return filterPane;
  }
  
  public final void setFilterPane(FilterPane fp) {
    filterPane = fp;
  }

  public final TimePane getTimePane()
  {
    return m_timePane;
  }

  public final void setTimePane(TimePane timePane)
  {
    m_timePane = timePane;
  }

  public final SchwellPane getSchwellPane()
  {
    return m_schwellPane;
  }

  public final void setSchwellPane(SchwellPane schwellPane)
  {
    m_schwellPane = schwellPane;
  }

  public final static AnzeigePane getAnzeigePane()
  {
    return m_anzeigePane;
  }

  public final void setAnzeigePane(AnzeigePane anzeigePane)
  {
    m_anzeigePane = anzeigePane;
  }

  public final ColoredTablePane getColoredTablePane()
  {
    return m_coloredTablePane;
  }

  public final DruckPane getDruckPane()
  {
    return m_druckPane;
  }

  public final void setDruckPane(DruckPane druckPane)
  {
    m_druckPane = druckPane;
  }

  /**
   * Releases only the builder and the manager returned by getInstance; each is skipped when null.
   */
  public void dispose()
  {
    if(m_workTreeBuilder!=null){
      m_workTreeBuilder.dispose();
    }
    if(WorkTableModelManager.getInstance()!=null){
      WorkTableModelManager.getInstance().dispose();
    }

  }

}
