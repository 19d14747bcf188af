/*
 * Shows the current work table as a chart (a bar chart or a pie) drawn by the chart library, and
 * turns clicks on it into drill-down and drill-up events. Data comes from the ChartController
 * singleton, from either its table model or its inverted model, and rowSelectionChanged rebinds
 * the chart, relabels it and resizes it. A pick on a data point goes through pick(), which either
 * fires a drill-down at once or, in magic-drill mode, shows a popup of remaining drill variables
 * after the next left-button release. All drill events reach the registered DrillListeners, and
 * the source manager is registered in the constructor. MagicDrillPopupMenu tracks which drill
 * variables are already used and which remain.
 */
package de.pritanix.dibeisa.chart;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.JCBarChartFormat;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.JCLabelGenerator;
import com.klg.jclass.chart.JCPickEvent;
import com.klg.jclass.chart.JCPickListener;
import com.klg.jclass.chart.data.JCChartSwingDataSource;

import de.pritanix.dibeisa.AppPanel;
import de.pritanix.dibeisa.BilddefinitionPane;
import de.pritanix.dibeisa.ColoredTablePane;
import de.pritanix.dibeisa.DecimalFormatFactory;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.DrillEvent;
import de.pritanix.dibeisa.DrillListener;
import de.pritanix.dibeisa.NoDataFoundEvent;
import de.pritanix.dibeisa.NoDataFoundListener;
import de.pritanix.dibeisa.ScrollableBaseChart;
import de.pritanix.dibeisa.TableSorter;
import de.pritanix.dibeisa.WaitCursor;
import de.pritanix.dibeisa.WorkTableModelManager;
import de.pritanix.dibeisa.dataprovider.OrderedListElement;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.DatasourceManager;
import de.pritanix.dibeisa.datasource.DefaultWorkDatasourceManager;
import de.pritanix.dibeisa.datasource.TimeDrillChildDatasource;
import de.pritanix.dibeisa.datasource.TimeDrillRootDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasourceManager;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Hier wird ein BarChart dargestellt
 */

@SuppressWarnings("serial")
public class TableChart extends ScrollableBaseChart implements JCPickListener, Printable, NoDataFoundListener {
	/**
	 * When true the chart is bound to the inverted model, so each series is a table row; pick and
	 * DrillDownActionListener then map the series index, not the point index, to a row.
	 */
	private boolean inverted = false;
	/**
	 * Chart-type constant of the chart library; the code treats 11 as pie (wider view, even row
	 * count) and 9 as bar (cluster width set through JCBarChartFormat).
	 */
	private int m_chartType;
	private ChartDataView dataView;
	private final WorkDatasourceManager m_sourceManager;
	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Read once in the constructor from the current descript; the popup menu exists only when this
	 * is true.
	 */
	private boolean isMagicDrill;
	/**
	 * Sorted-table row index chosen in pick, read later by DrillDownActionListener when a popup
	 * item is chosen.
	 */
	private int indexToDrill;
	/**
	 * Volatile because it is set on the event thread and polled by the background thread that
	 * waits to show the popup; pick clears it and a left-button release sets it.
	 */
	private volatile boolean makeVisible;
	/**
	 * Null unless isMagicDrill, so every use is guarded by that flag.
	 */
	private MagicDrillPopupMenu magicDrillPopupMenu;

    /**
     * Set when the row limit notice could not be shown because the chart was not on screen, and
     * cleared once the full table fits the limit.
     */
    private boolean limitExceeded = false;
	
	/**
	 * Konstruktor
	 * 
	 * @param title
	 *            Titel des Charts
	 * @param sourceManager
	 *            Datenquelle
	 * @param chartType
	 *            Typ des Charts
	 */
	public TableChart(String title, WorkDatasourceManager sourceManager, int chartType) {
		super();

		m_sourceManager = sourceManager;

		try {
			setBackground(Color.white);
			// dataView must be fetched before setChartType, which writes the type into it.
			dataView = getDataView(0);

			setChartType(chartType);
			setSwingDataModel(ChartController.getInstance().getTableModel());

			// Appends today's date in day.month.year form, in parentheses, to the header title.
			StringBuffer dateString = new StringBuffer("");

			dateString.append(" (");

			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			Date currentTime = new Date();
			dateString.append(formatter.format(currentTime));

			dateString.append(")");

			title += dateString.toString();
			((JLabel) getHeader()).setText(title);
			getHeader().setVisible(true);

			getLegend().setAnchor(2);
			getLegend().setVisible(true);

			System.out.println("Abfrage chartType != JCChart.PIE ist " + (chartType != 11));
			getChartArea().setDepth(30);
			getChartArea().setElevation(10);
			getChartArea().setRotation(10);

			getChartArea().getXAxis(0).setAnnotationRotation(3);
			getChartArea().getYAxis(0).setLabelGenerator(new ChartLabelGenerator());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs outside the try, so the annotation method is set even if the setup above failed.
		getChartArea().getXAxis(0).setAnnotationMethod(3);

		autoSize();

		// Binds the pick trigger to the right-button mask so that pick() receives the clicks.
		setTrigger(0, new EventTrigger(0, java.awt.event.MouseEvent.BUTTON3_MASK));
		addPickListener(this);

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				// While fireDrillEvent has disabled the table mouse listeners, clicks on the chart
				// are consumed too, so no second drill starts during one in progress.
				if (!ColoredTablePane.areMouseListenersEnabled()) {
					e.consume();
					return;
				}
				// A right-button release drills up; in magic-drill mode it first undoes the last
				// popup choice, except on the time-drill child level, where no popup choice was
				// made.
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
					if (!isValidDrillUp()) {
						return;
					}
					SwingUtilities.getRoot(TableChart.this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if (isMagicDrill && (!(m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource))) {
						magicDrillPopupMenu.drillUp();
					}
					fireDrillUp();
					getParent().setCursor(null);
					SwingUtilities.getRoot(TableChart.this).setCursor(null);
				}
				// A left-button release lets the waiting thread started in pick show the
				// magic-drill popup.
				if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
					makeVisible = true;
				}
			}

		});
		// The source manager itself listens for drill events, so each drill reaches the data
		// layer.
		addDrillListener(m_sourceManager);
		isMagicDrill = DescriptController.getInstance().getCurrentDescript().isMagicDrill();
		if (isMagicDrill) {
			// The cast requires the source manager to be a WorkDatasourceManagerBundle whenever
			// magic drill is on.
			magicDrillPopupMenu = new MagicDrillPopupMenu(((WorkDatasourceManagerBundle) m_sourceManager).getActualManager());
		}
	}
	
    public void setLimitExceeded(boolean exceeded) {
        this.limitExceeded = exceeded;
    }
    public boolean isLimitExceeded() {
        return limitExceeded;
    }
	
	/**
	 * Spaltenschlüssel als Legende an die x-Achse setzen
	 */
	public void setRowLabels() {
		String str = "";
		// Looks up the legend text under the key "Legende" and falls back to that word when there
		// is no text table or no entry.
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Legende")) == null) { // Defaulttext
			System.out.println("Schluessel \"Legende\" nicht gefunden");
			str = "Legende";
		}
		dataView = getDataView(0);
		dataView.setName(str);

		try {
			((JCChartSwingDataSource) dataView.getDataSource()).setDataSourceName(str);
			// Point labels follow the bound model: column labels when inverted, row labels
			// otherwise; they are set on both the view and its data source.
			if (inverted) {
				dataView.setPointLabels(ChartController.getInstance().getColumnLabels());
				((JCChartSwingDataSource) dataView.getDataSource()).setPointLabels((String[]) ChartController.getInstance().getColumnLabels().toArray(new String[0]));
			} else {
				dataView.setPointLabels(ChartController.getInstance().getRowLabels());
				((JCChartSwingDataSource) dataView.getDataSource()).setPointLabels((String[]) ChartController.getInstance().getRowLabels().toArray(new String[0]));
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the share of a cluster taken by its bars: bars = c*bw, total = bars + 2*bw, giving
	 * 100*c/(c+2). With 3 columns and bar width 10 this is 30/50 = 60 percent. With 0 columns it
	 * is 0, and total never reaches zero because the bar width is at least 10.
	 */
	private int calcClusterWidth() {
		int total;
		int bars;
		int barWidth = getBarWidth();
		if (inverted) {
			total = ChartController.getInstance().getInvertedTableModel().getColumnCount() * getBarWidth() + calcGapWidth();
			bars = ChartController.getInstance().getInvertedTableModel().getColumnCount() * barWidth;
		} else {
			total = ChartController.getInstance().getTableModel().getColumnCount() * getBarWidth() + calcGapWidth();
			bars = ChartController.getInstance().getTableModel().getColumnCount() * barWidth;
		}
		int pct = 100 * bars / total;		
		return pct;
	}
	
	/**
	 * The gap between clusters is two bar widths.
	 */
	private int calcGapWidth() {
		return 2 * getBarWidth();
	}

	private int getBarWidth() {
	    // Scales the bar width with the frame width, with a minimum of 10: a 1450-pixel frame
	    // gives 1200/110 = 10, and a 2450-pixel frame gives 2200/110 = 20.
	    int barWidth = (DibEisa.getResource().getFrameSize().width-250)/110;    
	    barWidth = barWidth < 10 ? 10 : barWidth;
		return barWidth;
	}

	private int calcTotalWidth() {
		// Uses 150 for the legend when it has no width yet (not laid out), plus a 50-pixel margin.
		return (calcWidth() + (getLegend().getWidth() > 0 ? getLegend().getWidth() : 150)+50);
	}
	
	/**
	 * Grösse des Charts berechnen
	 */
	public void autoSize() {
		Dimension graficframeSize;
		// With no fixed graphic frame size the size is computed from the data; otherwise that
		// fixed size is used for both the chart and its chart area.
		if ((graficframeSize = AppPanel.getInstance().getGraficFrameSize()) == null) {
			int totalWidth = calcTotalWidth();
			int width = calcWidth();
			int height = calcHeight();
			
			int viewWidth;
			// A pie view gets two thirds of the computed width plus 200, leaving room beside it;
			// other types get the full width including the legend.
			if (m_chartType == 11) {
				viewWidth = (width * 2) / 3 + 200;
			} else {
				viewWidth = totalWidth;
			}
			// Preferred, minimum and maximum are set alike so that layout managers cannot stretch
			// or shrink the chart.
			Dimension size = new Dimension(viewWidth, DibEisa.getResource().getFrameSize().height * 2 / 3 -20);
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			if (m_chartType == 9) {
 				((JCBarChartFormat) dataView.getChartFormat(9)).setClusterWidth(calcClusterWidth());
			}			
			JCChartArea cha = getChartArea();
			if (m_chartType == 11) {
				Dimension dim = new Dimension((width * 2) / 3, height);
				cha.setPreferredSize(dim);
				cha.setMinimumSize(dim);
				cha.setMaximumSize(dim);
			} else {
				Dimension dim = new Dimension(width, height);
				cha.setPreferredSize(dim);
				cha.setMinimumSize(dim);
				cha.setMaximumSize(dim);
			}
		} else {
			setPreferredSize(graficframeSize);
			setMinimumSize(graficframeSize);
			setMaximumSize(graficframeSize);
			revalidate();
			if (m_chartType == 9) {
 				((JCBarChartFormat) dataView.getChartFormat(9)).setClusterWidth(calcClusterWidth());
			}
			JCChartArea cha = getChartArea();
			cha.setPreferredSize(graficframeSize);
			cha.setMinimumSize(graficframeSize);
			cha.setMaximumSize(graficframeSize);
			cha.revalidate();
		}
	}

	/**
	 * Breite des Chart berechnen
	 * 
	 * @return Breite des Charts
	 */
	public int calcWidth() {
		int c;
		int r;
		// c and r come from whichever model is bound, so inversion swaps them.
		if (inverted) {
			c = ChartController.getInstance().getInvertedTableModel().getColumnCount();
			r = ChartController.getInstance().getInvertedTableModel().getRowCount();
		} else {
			c = ChartController.getInstance().getTableModel().getColumnCount();			
			r = ChartController.getInstance().getTableModel().getRowCount();
		}
		if (m_chartType == 11) {
			// For a pie, an odd row count is rounded up, so 3 rows count as 4.
			r = (r % 2) == 0 ? r : r + 1; // gerade Zahl für Pie fuer die Darstellung zweier Pies
		}

		int aw = getChartArea().getYAxis(0).getWidth();
		// Each row takes a gap plus one bar per column, plus the y-axis width, or 30 before the
		// axis is laid out. With 2 columns, 3 rows and bar width 10: 3*(20+20)+30 = 150, which the
		// minimum raises to 200.
		int w = r * (calcGapWidth() + (getBarWidth() * c)) + (aw > 0 ? aw : 30);
		return (w > 200 ? w : 200);
	}

	/**
	 * Höhe des Chart berechnen
	 * 
	 * @return Höhe des Charts
	 */
	public int calcHeight() {
		// Half the frame height less 60; unlike calcWidth it does not depend on the data.
		return DibEisa.getResource().getFrameSize().height / 2 - 60;
	}
	
	/**
	 * Diagrammart setzen
	 * 
	 * @param type Diagrammtyp
	 */
	public void setChartType(int type) {
		m_chartType = type;
		// Needs dataView to be set already.
		dataView.setChartType(m_chartType);
	}
	
	/**
	 * Änderung derselektion in der Tabelle bewirken, dass Diagramm neu dargestellt werden soll
	 */
	public synchronized void rowSelectionChanged() {
	    // The ChartController row count being within the limit while the full work table exceeds
	    // it means the chart holds only the first limit rows, so the user is told.
	    int limit = DibEisa.getResource().getChartLimit();
	    int rowCnt = ChartController.getInstance().getRowCount();
	    if (rowCnt <= limit && WorkTableModelManager.getInstance().getRowCount() > limit) {
            Runnable runnable = new Runnable() {
                public void run() {
                    // If the chart is not on screen the dialog is skipped and limitExceeded
                    // records it, readable through isLimitExceeded.
                    if (isShowing()) {
                        JOptionPane.showMessageDialog(
                                null,
                                "Die Tabelle enth\u00e4lt mehr als "+
                                        limit+
                                        " Zeilen. Nur die ersten "+
                                        limit+
                                        " Zeilen wurden zur grafischen Anzeige ausgew\u00e4hlt. Sie k\u00f6nnen die Auswahl sp\u00e4ter anpassen",
                                        "Hinweis", JOptionPane.INFORMATION_MESSAGE);						
                    }
                    else {
                        limitExceeded = true;
                    }
                }
            };
            // Dialogs must run on the event thread; from another thread invokeAndWait runs the
            // notice there and blocks until it is closed.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
	        }
	        else {
	            try {
	                SwingUtilities.invokeAndWait(runnable);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
	        }
	    }
	    // Clears the flag once the full table fits, so an old notice is not reported again.
	    if (WorkTableModelManager.getInstance().getRowCount() <= DibEisa.getResource().getChartLimit())
	        limitExceeded = false;
		if (isMagicDrill) {
			// Rebuilds the popup's drill state from the manager that is now active.
			magicDrillPopupMenu.setDatasourceManager(((WorkDatasourceManagerBundle) m_sourceManager).getActualManager());
		}
		if (inverted) {
			setSwingDataModel(ChartController.getInstance().getInvertedTableModel());
		} else {
			setSwingDataModel(ChartController.getInstance().getTableModel());
		}
		setRowLabels();
		// Clears the wait cursors set by pick or the drill code; it is queued on the event thread
		// and guarded because the chart may not be in a window yet.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (SwingUtilities.getRoot(TableChart.this) != null)
					SwingUtilities.getRoot(TableChart.this).setCursor(null);
				if (getParent() != null) {
					getParent().setCursor(null);
				}
			}
		});
		autoSize();		
		revalidate();
		repaint();
	}

	public void setInverted(boolean inverted) {		
		// Only rebinds the model; labels and size are refreshed by rowSelectionChanged.
		if (this.inverted != inverted) {
			this.inverted = inverted;
			if (inverted) {
				setSwingDataModel(ChartController.getInstance().getInvertedTableModel());			
			} else {
				setSwingDataModel(ChartController.getInstance().getTableModel());
			}
		}
	}	
	
	public void pick(JCPickEvent e) {
		SwingUtilities.getRoot(this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Any popup waiting from this pick is held until the next left-button release sets this
		// again.
		makeVisible = false;
		JCDataIndex dataIndex = e.getPickResult();
		if (dataIndex != null) { // null returned if nothing picked
			int sIndex = dataIndex.getSeriesIndex(); // Datenreihe
			int dist = dataIndex.getDistance(); // Abstand
			int point = dataIndex.getPoint(); // Tableauindex

			setBatched(true);
			// A pick with no point index but with a series fires a drill-up.
			if (point == -1 && sIndex >= 0) {
				fireDrillUp();
			} else if (point >= 0 && sIndex >= 0 && dist < 3 && isValidDrillDown()) {				
				// Zeilendrill
				if (isMagicDrill && (!(m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource))) {
					// The popup is placed at the screen position of the picked data point.
					Point p = dataView.dataIndexToCoord(dataIndex);
					final int x = (int) p.getX();
					final int y = (int) p.getY();
					// Stored for DrillDownActionListener, which runs later from the popup. When
					// inverted each series is a table row, so the series index is mapped as a
					// row index; otherwise the point index is.
					indexToDrill = inverted ? ChartController.getInstance().mapRowIndex(sIndex) : ChartController.getInstance().mapRowIndex(point);
					// Popup erst nach dem Loslassen der Maustaste anzeigen
					new Thread() {
						public void run() {
							while (!makeVisible) {
								try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {}
							}
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									magicDrillPopupMenu.getPopupMenu().show(TableChart.this, x, y);
								}
							});
						}
					}.start();
				} else {
					WorkTableModelManager wtmManager = WorkTableModelManager.getInstance();
					TableSorter ts = wtmManager.getTableSorter();
					if (inverted) {
						int idx = ChartController.getInstance().mapRowIndex(sIndex);
						// ChartController's index is mapped to the sorted table row, and the
						// sorter turns that into the underlying work-table index used for getRow
						// and the event.
						int idxWTM = ts.getFixedIndex(idx);
						fireDrillDown(idxWTM, ts.getValueAt(idx, 0).toString(), wtmManager.getRow(idxWTM).getDrillElement(), null);						
						
					} else {
						int idx = ChartController.getInstance().mapRowIndex(point);
						int idxWTM = ts.getFixedIndex(idx);			
						fireDrillDown(idxWTM, ts.getValueAt(idx, 0).toString(), wtmManager.getRow(idxWTM).getDrillElement(), null);
					}
				}
			}
			// Ends the batched update started above.
			setBatched(false);
		}
		getParent().setCursor(null);
		SwingUtilities.getRoot(TableChart.this).setCursor(null);
	}

	/**
	 * Abfrage ob Drilldown erlaubt ist
	 * @return Ja/Nein
	 */
	protected boolean isValidDrillDown() {
		WorkDatasource wds = (WorkDatasource) m_sourceManager.getCurrentDatasource();
		WorkTab tab = (WorkTab) wds.getTable();

		// Time-drill root may always go one level deeper, while the time-drill child is the last
		// level and only shows a notice.
		if (wds instanceof TimeDrillRootDatasource) {
			return true;
		}

		if (wds instanceof TimeDrillChildDatasource) {
			JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Unterste Drillstufe des zeitlichen Drills erreicht", null), DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// Otherwise the table level must stay below the panel's maximum drill depth.
		if (tab.getLevel() >= AppPanel.getInstance().getMaxDrillDepth()) {
			JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Keine weitere Drillstufe vorhanden", null), DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * DrillEvent nach unten
	 * 
	 * @param index
	 *            TableEntryIndex der Zeile
	 * @param value
	 *            Wert des Wertes der Spalte an Position 0 der Zeile
	 * @param name
	 *            Zeilentitel des Folgeniveaus
	 * @param drills
	 * 			  Elemente zum Drill
	 */
	protected void fireDrillDown(int index, String value, String name, DescriptTableEntry[] drills) {
		// The wait cursor is queued on the event thread because this method is also called from
		// the popup's worker thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.getRoot(TableChart.this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
		TableSorter ts = WorkTableModelManager.getInstance().getTableSorter();
		// drills is null except for magic drill, where it lists the chosen variables in order.
		fireDrillEvent(new DrillEvent(ts, index, value, name, drills));
	}
	
	protected boolean isValidDrillUp() {
		WorkDatasource wds = (WorkDatasource) m_sourceManager.getCurrentDatasource();
		// No drill-up from the time-drill root or from level 1 or below.
		if (wds instanceof TimeDrillRootDatasource) {
			return false;
		}
		if (1 >= ((WorkTab) wds.getTable()).getLevel()) {
			return false;
		}
		return true;
	}
	

	/**
	 * DrillEvent nach oben
	 */
	protected void fireDrillUp() {
		TableSorter ts = WorkTableModelManager.getInstance().getTableSorter();
		// The one-argument event is the drill-up form; fireDrillEvent tells up from down by a
		// negative child index.
		fireDrillEvent(new DrillEvent(ts));
	}

	private void fireDrillEvent(DrillEvent e) {
		AppPanel.getInstance().removeButtons();
		// Disables mouse handling in the tables and in this chart until something calls
		// setMouseListenersEnabled(true) again.
		ColoredTablePane.setMouseListenersEnabled(false);
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// The array holds class/listener pairs; notify each listener
		for (int k = 0; k < listeners.length; k += 2) {
			// Entries come in class/listener pairs, so the listener is at k+1; only
			// addDrillListener adds entries, so each listener is a DrillListener.
			if (e.getChildIndex() < 0) {
				((DrillListener) listeners[k + 1]).drillUp(e);
			} else {
				((DrillListener) listeners[k + 1]).drillDown(e);
			}
		}
	}

	public void addDrillListener(DrillListener listener) {		
	   // The listener class is looked up by name once and cached in drillListenerClass, so add and
	   // remove use the same key.
	   listenerList.add((drillListenerClass == null ? (drillListenerClass = classForName("de.pritanix.dibeisa.DrillListener")) : drillListenerClass), listener);
	}
	static Class drillListenerClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException notFound) {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(notFound);
        }
    }
	
	public void removeDrillListener(DrillListener listener) {
		listenerList.remove((drillListenerClass == null ? (drillListenerClass = classForName("de.pritanix.dibeisa.DrillListener")) : drillListenerClass), listener);
	}
	
	public void noDataFound(NoDataFoundEvent e) {
		// Ends the wait cursor when a drill found no data.
		WaitCursor.stopWaitCursor(this);
	}
	
	/**
	 * Zum Ausdruck - implementiert das Interface java.awt.print.Printable
	 */
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// The whole chart fits on one page; any later page index reports no such page.
		if (pi != 0)
			return Printable.NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.setBackground(Color.white);
		
		int height = getHeight();
		int width = getWidth();
		// One factor for both axes keeps proportions and fits the chart inside the printable area:
		// a 936x400 chart on a 468x648 area gives min(1.62, 0.5) = 0.5.
		double faktor = Math.min(pf.getImageableHeight() / height, pf.getImageableWidth() / width);
		g2.scale(faktor, faktor);

		paint(g2);
		return Printable.PAGE_EXISTS;
	}
	
	class ChartLabelGenerator implements JCLabelGenerator {
		private int m_precision;
		private String m_pattern;

		public Object makeLabel(double value, int precision) {
			double dblValue = value;
			// The pattern is rebuilt only when the precision changes: precision 2 gives
			// "#,##0.00", and precision 0 gives "#,##0".
			if (m_pattern == null || m_precision != precision) {
				m_precision = precision;
				m_pattern = "#,##0";
				if (precision > 0) {
					m_pattern += ".";
					for (int i = 0; i < precision; i++)
						m_pattern += "0";
				}
			}

		    StringBuffer result = new StringBuffer(""); 

		    // Symbols such as grouping and decimal separators come from the shared factory's
		    // format; the filled StringBuffer is returned as the label.
		    DecimalFormat df = DecimalFormatFactory.getFactory().getDecimalFormat();
		    df.applyPattern(m_pattern);
		    df.format(dblValue, result, new FieldPosition(0));
			
			return result;
		}
	}
	
	class DrillDownActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Hides the popup remembered by getPopupMenu, then drills in a worker thread while a
			// wait cursor shows.
			magicDrillPopupMenu.getMenu().setVisible(false);
			WaitCursor.setWaitCursor(TableChart.this);
			new Thread() {
				public void run() {
					if (!isValidDrillDown()) {
						return;
					}
					WorkTableModelManager wtmManager;
					TableSorter ts;
					int idxWTM;
					wtmManager = WorkTableModelManager.getInstance();
					ts = wtmManager.getTableSorter();
					if (isMagicDrill && (!(m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource)) && (!(m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource))) {
						// Moves the chosen variable to the used list before firing, so that
						// getDrills includes it.
						magicDrillPopupMenu.drillDown((JMenuItem) e.getSource());
						idxWTM = ts.getFixedIndex(indexToDrill);
						// indexToDrill is a sorted-table index: it reads the column-0 value
						// directly, while getRow uses its fixed work-table index.
						fireDrillDown(idxWTM, ts.getValueAt(indexToDrill, 0).toString(), wtmManager.getRow(idxWTM).getDrillElement(), magicDrillPopupMenu.getDrills());
					} else {
						idxWTM = ts.getFixedIndex(indexToDrill);						
						fireDrillDown(idxWTM, ts.getValueAt(indexToDrill, 0).toString(), wtmManager.getRow(idxWTM).getDrillElement(), null);
					}
			        WaitCursor.stopWaitCursor(TableChart.this);
				}
			}.start();
		}
	}

	class DrillUpActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (!isValidDrillUp()) {
				return;
			}
			// Undoes the last popup choice only outside the time-drill levels, where popup choices
			// are tracked.
			if (isMagicDrill && (!(m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource)) && (!(m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource))) {
				magicDrillPopupMenu.drillUp();
			}
			fireDrillUp();			
		}
	}
	
	private class MagicDrillPopupMenu extends JPopupMenu {
		/**
		 * drillData holds variables still offered, keyed by variable name; drilledData holds the
		 * ones already used; varnames maps menu label to variable name; drillSelection keeps the
		 * used names in drill order, starting with the first D-list selection.
		 */
		private Hashtable drillData;
		private Hashtable drilledData;
		private Hashtable varnames;
		private Vector drillSelection;
		private JPopupMenu myMenu;
		private DefaultWorkDatasourceManager manager;
		
		public MagicDrillPopupMenu(DatasourceManager m) {
			resetDataStructure();
			setDatasourceManager(m);
		}
		
		private void drillDown(JMenuItem item) {
			String label = item.getText();
			// The item text is a label that resetDataStructure put in varnames.
			String varname = (String)varnames.get(label); 
			OrderedListElement elem = (OrderedListElement)drillData.get(varname);
			drillData.remove(varname);			
			drilledData.put(varname, elem);
			drillSelection.add(varname);			
		}
		
		public void drillUp() {
			// Puts the most recent choice back among the offered ones; lastElement throws on an
			// empty vector, and callers check isValidDrillUp first.
			String varname = (String)drillSelection.lastElement();
			drillData.put(varname, drilledData.get(varname));
			drilledData.remove(varname);
			drillSelection.remove(varname);
		}		
		
		public JPopupMenu getPopupMenu() {
			// Builds a fresh popup each time and remembers it in myMenu so that
			// DrillDownActionListener can hide it.
			JPopupMenu popup = new JPopupMenu();
			addItems(popup);
			myMenu = popup;
			return popup;
		}
		
		public JMenu getMenu(String title) {
			JMenu menu = new JMenu(title);
			addItems(menu);
			return menu;
		}
		
		public JPopupMenu getMenu() {
		    return myMenu;
		}
		
		private void addItems(JComponent comp) {
			DescriptTableEntry[] ddef = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_DDEF);
			JMenuItem item;
			for (int i = 0; i < ddef.length; i++) {
				// Hashtable.contains tests values, not keys, so an entry appears only while it is
				// still offered; items follow the descript's order.
				if (drillData.contains(ddef[i])) {
					item = new JMenuItem(ddef[i].getLabel());
					item.addActionListener(new DrillDownActionListener());
					comp.add(item);									
				}
			}
		}
		
		public DescriptTableEntry[] getDrills() {
			// Returns the used entries in drill order, including the first D-list selection.
			DescriptTableEntry[] ret = new DescriptTableEntry[drillSelection.size()];
			for (int i = 0; i < drillSelection.size(); i++) {
				ret[i] = (DescriptTableEntry)drilledData.get(drillSelection.elementAt(i));
			}
			return ret;
		}
		
		private void resetDataStructure() {
			drillData = new Hashtable();
			drilledData = new Hashtable();
			varnames = new Hashtable();
			drillSelection = new Vector();
			// The first D-list selection starts as used, and every other drill definition starts
			// as offered.
			TableEntry ge = BilddefinitionPane.getInstance().getFirstDListSelection(); 
			drillSelection.add(ge.getVarname());			
			DescriptTableEntry[] ddef = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_DDEF);
			for (int i = 0; i < ddef.length; i++) {
				if (ge.equals(ddef[i])) {
					drilledData.put(ddef[i].getVarname() , ddef[i]);	
				} else {
					drillData.put(ddef[i].getVarname() , ddef[i]);
					varnames.put(ddef[i].getLabel(), ddef[i].getVarname());					
				}
			}
		}

		public void setDatasourceManager(DatasourceManager m) {		
			// On time-drill levels the previous state is kept unchanged.
			if (!(m.getCurrentDatasource() instanceof TimeDrillRootDatasource) && !(m.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
				manager = (DefaultWorkDatasourceManager)m;
				String[] vars = manager.getDrillVariables();
				resetDataStructure();
				OrderedListElement elem;				
				// Replays the manager's drill variables from index 1 into the used list; index 0
				// is not replayed, since the selection already starts with the first D-list
				// selection.
				for (int i = 1; i < vars.length; i++) {
					elem = (OrderedListElement)drillData.get(vars[i]);
					drillData.remove(vars[i]);
					drilledData.put(vars[i], elem);
					drillSelection.add(vars[i]);
				}
			}
		}
	}

}
