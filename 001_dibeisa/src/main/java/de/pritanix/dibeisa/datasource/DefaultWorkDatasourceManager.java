package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.AppPanel;
import de.pritanix.dibeisa.CalledMacros;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.DrillEvent;
import de.pritanix.dibeisa.MacroCall;
import de.pritanix.dibeisa.TabPanel;
import de.pritanix.dibeisa.WorkTableModelManager;
import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.Table;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.report.Report;
import de.pritanix.dibeisa.report.State;
import de.pritanix.sql.LightResultSet;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * DefaultWorkDatasourceManager<p>
 * Standard-Zeichenflaechen-Verwaltung<br>
 * Klasse fuer einen Datenquellen-Manager, der einen Tabellenbaum verwaltet.
 * forwardet die Knoten-Operationen (oeffnen, schliessen)
 */
public class DefaultWorkDatasourceManager
  extends TreeDatasourceManager
  implements WorkDatasourceManager {
  /**
   * Depth of the current node below the root (0 at the root). It sizes the arrays passed to the
   * WClick call.
   */
  private int actualIndex = 0;
  private DrillEvent lastDrillEvent = null;
  private String[] titles;
  private final String[] initialTitles;
  private int row;
  private Vector drilledRow;
  private Vector drillPfad;
  private Vector drillEvents;
  private Vector wClick;
  private boolean isWClick;
  private final String[] initialDrillVariables;
  private String[] drillVariables;
  private boolean isMagicDrill;
  private boolean isTimeDrill;
  
  /**
   * erzeugt ein <i>WorkDatasourceManager</i>-Objekt.
   *
   * @param root der <i>Root</i>-Knoten der Datenquelle
   * @param titles das <i>String</i>-Array, das die Kontextzeile identifiziert
   * @param drillVars das <i>String</i>-Array, das Dimensionsspaltenbezeichner ist
   * @param timeDrill <i>true</i>, wenn der Manager fuer die Zeitschrittanzeige benutzt wird
   */
  public DefaultWorkDatasourceManager(final WorkDatasource root,
                                      final String[] titles,
                                      final String[] drillVars,
                                      final boolean timeDrill) {
    super(root);
    this.isTimeDrill = timeDrill;
    initialTitles = titles;
    initialDrillVariables = drillVars;
    // Also used by clearDrillEvents, so it must set every drill field back to its starting state.
    init();
  }

  /**
   * erzeugt ein <i>WorkDatasourceManager</i>-Objekt ohne Zeitschrittanzeige.
   *
   * @param root der <i>Root</i>-Knoten der Datenquelle
   * @param titles das <i>String</i>-Array, das die Kontextzeile identifiziert
   * @param drillVars das <i>String</i>-Array, das Dimensionsspaltenbezeichner ist
   */
  public DefaultWorkDatasourceManager(final WorkDatasource root,
                                      final String[] titles,
                                      final String[] drillVars) {
    this(root, titles, drillVars, false);
  }

  private void init() {
    actualIndex = 0;
    lastDrillEvent = null;
    
    titles = initialTitles; // Kontextzeilenbeschriftung
    
    drillPfad = new Vector(); // Zerlegung des Drillpfads; Drill: / Niederla..nd / Berlin
    String str;
    if ((DibEisa.m_TextSys == null)
        ||
        (((str = (String)DibEisa.m_TextSys.get("Drill")) == null))
        ) {
      System.out.println("Schluessel \"Drill\" nicht gefunden");
      // Fallback when no text table or no "Drill" entry is present.
      str = "Drill";
    }
    str = str + ": ";
    // The first path entry is always this label, e.g. "Drill: ".
    drillPfad.addElement(str);
    
    drilledRow = new Vector(); // hier werden die Zeilen abgespeichert, mit denen gedrillt wird
    drillEvents = new Vector();
    drillVariables = initialDrillVariables;
    wClick = new Vector(); // Dimensionsinstanzen, mit denen WClick-JParams gerufen werden
    // Both flags are read from the description that is current at init time and are read again
    // only by clearDrillEvents.
    isWClick = DescriptController.getInstance().getCurrentDescript().isWClick();
    isMagicDrill = DescriptController.getInstance().getCurrentDescript().isMagicDrill();
  }
  
  /**
   * initialisiert den Drillpfad
   * @param pfad der Drillpfad
   */
  protected void initDrillPfad(String[] pfad) {
    drillPfad.removeAllElements();
    for (int i=0; i<pfad.length; i++) drillPfad.addElement(pfad[i]);
  }
  
  /**
   * bewegt den Zeiger zum Vorgängerknoten;
   *
   * @return <i>true</i>, wenn der Vorgaenger existiert, sonst <i>false</i>
   */
  public boolean moveToParent() {
    // Decremented up front and restored if the move fails. The description is restored in both
    // cases.
    actualIndex --;
    boolean ret = super.moveToParent();
    if(!ret) actualIndex ++;
    restoreVirtualDescript();
    return ret;
  }
  
  /**
   * bewegt den Zeiger zum Kindknoten;
   * Es wird abgepreuft ob WClick-JParams oder neue Beschreibungstabellen notwenig sind.
   *
   * @param index Kindindex
   * @param name Namen des Kindknotens
   * @return <i>true</i>, wenn der Kindknoten existiert, sonst <i>false</i>
   */
  public boolean moveToChild(int index, String name) {
    boolean isJParams;
    // Incremented before the call because getWClickValues and getCurrentDrillVariables size their
    // arrays by actualIndex. At depth 1 each holds one entry, which is the child value just added.
    actualIndex ++;
    
    // Wurde schon (WClick)-JParams gerufen?
    if (!(getCurrentDatasource() instanceof TimeDrillRootDatasource) &&
        (isMagicDrill || isWClick)) {
      // lastDrillEvent must be set here, as drillDown does before calling this method.
      wClick.addElement(lastDrillEvent.getChildName()); // Dimensionsinstanz speichern
      
      // Kein WClick-JParams-Ruf, wenn die Kindknoten schon verfuegbar sind
      isJParams = true;
      if (isWClick) {
        TreeDatasource ds = (TreeDatasource)getCurrentDatasource();
        TreeDatasource child = null;
        try {
          child = (TreeDatasource)ds.getChildAt(index);
        } catch (Exception ex) { ; }
        
        // An already loaded child needs no new WClick call.
        if ((child != null) && (child.isAccessible()))
          isJParams = false;
      }
      
      if (isJParams) {
        // ruft entweder Magic-Drill oder WClick-JParams
        if (!doJParamsCall()) { // Ruf des WClick-JParams
          // Undoes the index step and the entries added for this drill.
          resetMoveToChild();
          return false;
        } else {
          createVirtualDescript();
        }
      }
    }
    
    if (!super.moveToChild(index, name)) {
      resetMoveToChild();
      return false;
    }
    
    // Registered only after a successful move.
    DescriptController.getInstance().registerDescript(getCurrentDatasource());
    
    return true;
  }
  
  /**
   * fuehrt einen Drill durch
   *
   * @param e das <i>DrillEvent</i>-Objekt
   */
  public synchronized void drillDown(DrillEvent e) {
    lastDrillEvent = e;
    // Only the newest event stays unconsumed. drillUp un-consumes the previous one when the newest
    // is removed.
    if (!drillEvents.isEmpty()) {
      DrillEvent de1 = (DrillEvent)drillEvents.lastElement();
      de1.consume();
    }
    drillEvents.addElement(e);
    
    // Vor dem Drill-Down wird der Reportstatus fuer die Rueckkehr aufgehoben.
    // Beim Drill-Up muss der pruefen, ob ein Report existiert. Falls nicht,
    // sind die Standardwerte zu verwenden.
    if (e.isStateToBeStored()) {
      DescriptController.getInstance().registerState(getCurrentDatasource());
      
      if (DibEisa.getResource().isKeepViewSettingsOnDrillEnabled()) {
        TabPanel.setInitialOrdering(State.getInstance().getOrdering());
        TabPanel.setInitialFilterFormula(State.getInstance().getFilterFormula());
      } else {
        VariableController.getInstance().removeCalculatedVariables();
      }
    }
    
    // TREE-Navigation
    if (!moveToChild(e.getChildIndex(), e.getChildName())) {
      WorkDatasourceManagerBundle.getInstance().fireNoDataFound();
      return;
    }
    row = -1;
    
    // Eintrag in die DrillHistorie
    drilledRow.addElement(new Integer(lastDrillEvent.getChildIndex()));
    drillPfad.addElement(lastDrillEvent.getChildValue());
    
    datachange();
  }
  
  /**
   * fuehrt ein Drill-Up durch.
   *
   * @param e <i>DrillEvent</i>-Objekt
   */
  public synchronized void drillUp(DrillEvent e) {
    lastDrillEvent = e;
    Datasource currentDatasource = getCurrentDatasource();
    Report report = DibEisa.getResource().isKeepViewSettingsOnDrillEnabled()
                    ? DescriptController.getInstance().registerState(currentDatasource)
                    : null;
    
    getCurrentDatasource().close();
    
    if (!drillEvents.isEmpty()) {
      drillEvents.removeElementAt(drillEvents.size() - 1);
      if (!drillEvents.isEmpty()) {
        DrillEvent de1 = (DrillEvent)drillEvents.lastElement();
        de1.deconsume();
      }
    }
    
    moveToParent();
    
    // moveToParent has already lowered actualIndex, so this entry is the row drilled from. For
    // example, back at the root (index 0) it is the row of the first drill.
    row = ((Integer)drilledRow.elementAt(actualIndex)).intValue();

    drilledRow.removeElementAt(drilledRow.size() - 1);
    drillPfad.removeElementAt(drillPfad.size() - 1);
    
    // Mirrors the wClick entry that moveToChild added.
    if ((isWClick || isMagicDrill) && !(getCurrentDatasource() instanceof TimeDrillRootDatasource)) {
      wClick.removeElementAt(wClick.size() - 1);
    }
    
    datachange(report);
  }
  
  /**
   * aktualisiert die Anzeige nach einem Wechsel der Datenquelle.
   */
  public void datachange() {
    datachange(null);
  }
  
  /**
   * Wechsel der Tabelle.
   *
   * @param report ein {@link Report}-Objekt (Default = null)
   */
  private void datachange(Report report) {
    boolean keepViewSettingsOnDrillEnabled
           = DibEisa.getResource().isKeepViewSettingsOnDrillEnabled();
    if (keepViewSettingsOnDrillEnabled && report != null)
      AppPanel.getInstance().restoreSettings(report);
    if (!keepViewSettingsOnDrillEnabled && report == null) {
      // Without kept view settings, the state stored on drill-down is restored. The reset below
      // runs only if none was found.
      report = DescriptController.getInstance().restoreState(getCurrentDatasource());
      AppPanel.getInstance().restoreSettings(report);
    }

    Table table = ((WorkDatasource)getCurrentDatasource()).getTable();
    try {
       // Load failures are printed. The display is still updated with whatever the table holds.
       table.load();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    List metaData = table.getMetaData();
    List varlist = DescriptController.getInstance().getCurrentDescript().getWorkVariables(metaData);
    if (!keepViewSettingsOnDrillEnabled && report == null) {  // Drill-Down
      WorkTableModelManager.getInstance().reset(varlist);
      VariableController.getInstance().reset(varlist);
    }
    
    WorkTableModelManager.getInstance().datasourceChanged(new WorkDatasourceEvent(this));
  }
  
  public String getTitle() {
    // An index outside the titles gives an empty title.
    if ((actualIndex >= 0) && (actualIndex < titles.length))
          return titles[actualIndex];
    else return "";
  }
  
  public DrillEvent getLastDrillEvent() {
    return lastDrillEvent;
  }
  
  public String getID() {
    return ((WorkDatasource)super.getRoot()).getID();
  }
  
  public int getDrilledRow() {
    return row;
  }
  
  public String getDrillPath() {
    int n = 0;
    StringBuffer str = new StringBuffer();
    Enumeration en = drillPfad.elements();
    while (en.hasMoreElements()) {
      // No separator follows the label. ["Drill: ", "A", "B"] gives "Drill: A / B".
      if (n > 1) str.append(" / ");
      str.append((String)en.nextElement());
      n++;
    }
    return str.toString();
  }
  
  /**
   * Liefert den Drillpfad als String[]
   *
   * @return der Drillpfad als {@link String[]}
   */
  public String[] getDrillPathElements() {
    int i = 0;
    String[] ret = new String[drillPfad.size()];
    Enumeration en = drillPfad.elements();
    while (en.hasMoreElements())
      ret[i++] = (String)en.nextElement();
    return ret;
  }
  
  /**
   * Liefert Dimensionsinstanzen, mit denen WClick-JParams gerufen wurden als {@link String[]}
   *
   * @return der Dimensionsinstanzen, mit denen WClick-JParams gerufen wurden als {@link String[]}
   */
  private String[] getWClickValues() {
    // wClick must hold at least actualIndex entries, or elementAt throws.
    String[] ret = new String[actualIndex];
    for (int i=0; i<actualIndex; i++)
      ret[i] = (String)wClick.elementAt(i);
    return ret;
  }
  
  /**
   * Liefert die Spaltenbezeichner der Dimensionsvariablen, die zum Drill-Down
   * gehoeren als {@link String[]}
   *
   * @return Die Spaltenbezeichner der Dimensionsvariablen, die zum Drill-Down
   *         gehoeren als {@link String[]}
   */
  private String[] getCurrentDrillVariables() {
    String[] ret = new String[actualIndex];
    if (isMagicDrill &&
        !(getCurrentDatasource() instanceof TimeDrillRootDatasource) &&
        !(getCurrentDatasource() instanceof TimeDrillChildDatasource))
      drillVariables = lastDrillEvent.getDrills();
    // drillVariables must hold at least actualIndex names, or arraycopy throws.
    System.arraycopy(drillVariables, 0, ret, 0, actualIndex);
    return ret;
  }
  
  /**
   * Liefert die Spaltenbezeichner der Dimensionsvariablen als {@link String[]}
   *
   * @return die Spaltenbezeichner der Dimensionsvariablen als {@link String[]}
   */
  public String[] getDrillVariables() {
    // The count includes the current level except on time-drill child nodes. For example, level 2
    // in the normal tree gives 3 names.
    int len = getLevel();
    if (!(getCurrentDatasource() instanceof TimeDrillChildDatasource))
      len++;
    
    String[] ret = new String[len];
    System.arraycopy(drillVariables, 0, ret, 0, len);
    return ret;
  }
  
  private boolean doJParamsCall() {
    MacroCall macro = new MacroCall(CalledMacros.getActualMacro());
    if (isMagicDrill) {
      // Under magic drill, the context titles come from the drill event from now on.
      titles = lastDrillEvent.getDrillLabel();
      macro.createMagicDrillClause(lastDrillEvent.getDrills());
    }
    macro.createWClickClause(getCurrentDrillVariables(), getWClickValues());
    // Set as the current macro before it is called, even if the call then fails.
    CalledMacros.setActualMacro(macro);
    try {
      macro.callIfNecessary(DibEisa.getResource().getClient());
      
      String errMsg  = JparamsResultController.getInstance().getErrorMessage();
      String errType = JparamsResultController.getInstance().getErrorType();
      // Any non-blank message counts as failure. Type "E" shows an error dialog, anything else an
      // info dialog.
      if ((errMsg != null) && !errMsg.trim().equals("")) {
        if (errType.equalsIgnoreCase("E")) {
          JOptionPane.showMessageDialog(null,
                                        errMsg,
                                        DibEisa.getResource().getTextFromFile("error", null),
                                        JOptionPane.ERROR_MESSAGE);
        } else {
          JOptionPane.showMessageDialog(null,
                                        errMsg,
                                        DibEisa.getResource().getTextFromFile("message", null),
                                        JOptionPane.INFORMATION_MESSAGE);
        }
        return false;
      }
    } catch (IllegalStateException e) {
      System.out.println("IllegalStateException <" + e.getMessage() + "> beim Aufruf des Makros");
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      System.out.println("Fehler <" + e.getMessage() + "> beim Aufruf des Makros");
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  private void resetMoveToChild() {
    actualIndex --; // Rueckgaengigmachen, wenn WClick-JParams fehlgeschlagen ist
    if ((isWClick || isMagicDrill) && !(getCurrentDatasource() instanceof TimeDrillRootDatasource)) {
      // Dimensionsinstanz loeschen, wenn WClick-JParams fehlgeschlagen ist
      wClick.removeElementAt(wClick.size() - 1);
    }
    drillEvents.removeElementAt(drillEvents.size() - 1);
  }
  
  public int getLevel() {
    // Time-drill nodes carry their own level; other nodes use the drill depth.
    if (getCurrentDatasource() instanceof TimeDrillRootDatasource)
      return ((TimeDrillRootDatasource)getCurrentDatasource()).getLevel();
    else if (getCurrentDatasource() instanceof TimeDrillChildDatasource)
      return ((TimeDrillChildDatasource)getCurrentDatasource()).getLevel();
    else return actualIndex;
  }
  
  public boolean isTimeDrillManager() {
    return isTimeDrill;
  }
  
  public Vector getDrillEvents() {
    return drillEvents;
  }
  
  public void clearDrillEvents() {
    // Resets all drill state and returns to the root node.
    init();
    setCurrentDatasource(getRoot());
  }
  
  /**
   * stellt die Beschreibungstabelle der aktuellen Datenquelle wieder her,
   * sofern virtuelle Beschreibungstabellen aktiviert sind.
   */
  private void restoreVirtualDescript() {
    try {
      if (!DibEisa.getResource().isVirtualDescriptEnabled()) return;
      DescriptController.getInstance().restoreDescript(getCurrentDatasource());
    } catch (Exception e) {
      System.out.println("Virtuelle Beschreibungstabelle nicht vorhanden: " + e.getClass() + "; " + e.getMessage());
    }
  }
  
  private void createVirtualDescript() {
    try {
      if (!DibEisa.getResource().isVirtualDescriptEnabled()) return;
      LightResultSet rs = JparamsResultController.getInstance().get_raw_b();
      if (rs != null)
        DescriptController.getInstance().createNewDescript(rs);
    } catch (Exception e) {
      System.out.println("Virtuelle Beschreibungstabelle nicht vorhanden: " + e.getClass() + "; " + e.getMessage());
    }
  }
  
  public boolean isMagicDrill() {
    return isMagicDrill;
  }
}
