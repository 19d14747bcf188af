/*
 * A modal dialog for the second chart step: the user picks one or more of the selected variables.
 * OK turns them into a new TableChart, registers it with ChartController and places it in a new or
 * reused ChartPane. Types 10 and 11 invert the swap flag passed in, and setChartType keeps that
 * rule when the type changes later. Cancel and close put back the selection of the last OK, and
 * isClosing reports which path hid the dialog.
 */
package de.pritanix.dibeisa.chart;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.GenericList;
import de.pritanix.dibeisa.GenericListModel;
import de.pritanix.dibeisa.Help;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.datasource.WorkDatasourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChartVarPane extends JDialog {

	private final GenericList m_varList;

	private final JFrame m_frame;

	private final String m_title;

	private JButton m_OKButton;

	private JButton m_abbruchButton;

	/**
	 * Variable selection confirmed by the last OK, which cancel and close restore. It stays empty
	 * if the caller passes null.
	 */
	private int[] lastIndices = new int[0];

	private TableChart m_chart;

	/**
	 * Chart type code as produced by ChartType, for example 0, 1 or 8 to 12 from the type dialog.
	 */
	private int m_chartType;

	/**
	 * The inversion actually applied to the chart, which is the opposite of the user's swap flag
	 * for types 10 and 11.
	 */
	private boolean m_inverted;

	private ChartPane m_chartPane;

	private boolean closing = false;

	private WorkDatasourceManager m_sourceManager;

	/**
	 * Konstruktor
	 * 
	 * @param title
	 *            Text für Infozeile.
	 * @param chartRowPane
	 *            Assoziiertes ChartRowPane-Objekt.
	 * @param sourceManager
	 *            Datenquellen-Speicher.
	 * @param chartType
	 *            Int-Wert aus der Klasse ChartType, der die Grafikart festlegt.
	 * @param inverted
	 *            Flagge, der festlegt, ob die Zeilen der Tabelle invers als Datenquelle benutzt
	 *            werden.
	 * @param frame
	 *            Elternfenster des Dialogfensters.
	 */
	public ChartVarPane(String title, ChartRowPane chartRowPane, int[] varIndices,
			WorkDatasourceManager sourceManager, int chartType, boolean inverted, JFrame frame) {

		super(frame);

		m_frame = frame;
		m_title = title;
		m_chartType = chartType;
		m_sourceManager = sourceManager;

		// For example, with inverted = true, type 1 keeps true, while type 10 or 11 stores false.
		if (chartType != 11 && chartType != 10)

			m_inverted = inverted;
		else

			m_inverted = !inverted;

		// The list shows the variables currently selected in VariableController, not every visible
		// variable.
		m_varList = new GenericList(new GenericListModel(VariableController.getInstance().getSelectedVariables()));

		m_varList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// The preselection is set before the selection listener is added. Otherwise the listener
		// would run while m_OKButton is still null, since the button is only created further down.
		if (varIndices != null) {

			m_varList.setSelectedIndices(varIndices);
			// Keeps the caller's array itself until OK. Cancel and close restore the last confirmed selection.
			lastIndices = varIndices;
		}

		m_varList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				m_OKButton.setEnabled(m_varList.getSelectedIndices().length > 0);
			}
		});

		this.setModal(true);

		String text = "";

		if (DibEisa.m_TextSys == null
				|| (text = (String) DibEisa.m_TextSys.get("Auswahl Variablen für die Grafik")) == null) {

			System.out.println("Schluessel \"Auswahl Variablen für die Grafik\" nicht gefunden");
			text = "Auswahl Variablen für die Grafik";
		}

		this.setTitle(m_title + ": " + text);

		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("OK")) == null) {

			System.out.println("Schluessel \"OK\" nicht gefunden");
			text = "OK";
		}

		m_OKButton = new JButton(text);
		// OK starts enabled only if a preselection was passed in; afterwards the listener tracks
		// the selection.
		m_OKButton.setEnabled(lastIndices.length > 0);
		m_OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				closing = false;
				// The chart is built before lastIndices is updated, so the confirmed selection is
				// the one the chart was built from.
				setNewChart();
				lastIndices = m_varList.getSelectedIndices();
				setVisible(false);
				m_frame.setCursor(null);
				setCursor(null);
			}
		});

		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Abbruch")) == null) {

			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
			text = "Abbruch";
		}

		m_abbruchButton = new JButton(text);

		int width = Math.max(m_OKButton.getPreferredSize().width, m_abbruchButton.getPreferredSize().width);
		int height = Math.max(m_OKButton.getPreferredSize().height, m_abbruchButton.getPreferredSize().height);

		Dimension dim = new Dimension(width, height);

		m_OKButton.setPreferredSize(dim);
		m_OKButton.setMinimumSize(dim);
		m_OKButton.setMaximumSize(dim);

		m_abbruchButton.setPreferredSize(dim);
		m_abbruchButton.setMinimumSize(dim);
		m_abbruchButton.setMaximumSize(dim);

		m_abbruchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				closing = true;
				// The list is reset to the last confirmed selection, so reopening shows it instead
				// of the abandoned choice.
				m_varList.setSelectedIndices(lastIndices);
				setVisible(false);
				m_frame.setCursor(null);
			}
		});

		JTextArea ta = new JTextArea();

		ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setEditable(false);
		ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));

		// Help text for this step comes from the key "grafikzwei", with a fixed notice as
		// fallback.
		if (DibEisa.m_HilfeSys == null || (text = DibEisa.m_HilfeSys.get("grafikzwei")) == null) {

			System.out.println("Schluessel \"grafikzwei\" nicht gefunden");
			text = " keine Hilfe vorhanden";
		}

		if (Font.decode("Arial") != null)

			ta.setFont(Font.decode("Arial"));

		ta.setText(text);

		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null) {

			System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
			text = "Hilfe zu diesem Thema";
		}

		JButton hilfeButton = new JButton(text);
		hilfeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {

					Help.showHelp("grafik.htm");

				} catch (MalformedURLException ex) {
					
					ex.printStackTrace();
				}
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(m_varList);

		centerPanel.add(sp);
		centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

		sp = new JScrollPane(ta);
		sp.setPreferredSize(new Dimension(200, 200));

		centerPanel.add(sp);
		panel.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_OKButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_abbruchButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(hilfeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		panel.add(buttonPanel, BorderLayout.SOUTH);

		this.getContentPane().add(panel);

		// The list viewport is at least 200x200. For example, a natural width of 120 becomes 200,
		// and 230 becomes 250 (width + 20).
		Dimension svs = m_varList.getPreferredScrollableViewportSize();

		m_varList.setPreferredScrollableViewportSize(new Dimension(svs.width + 20 > 200 ? svs.width + 20 : 200, svs.height > 200 ? svs.height
				: 200));

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				closing = true;
				m_varList.setSelectedIndices(lastIndices);
				setVisible(false);
			}
		});
	}

	/**
	 * The inversion flips only when the type crosses between the 10/11 group and all others. For
	 * example, 1 to 10 flips it, 10 to 11 and 1 to 8 do not, and an unchanged type returns at
	 * once. m_chart must already exist through setNewChart or setChart, and is updated before the
	 * type is stored.
	 */
	public final void setChartType(int type) {

		if (m_chartType == type)
			return;

		boolean specialType = (m_chartType == 11 || m_chartType == 10);
		boolean specialType2 = (type == 11 || type == 10);

		if ((specialType && !specialType2) || (!specialType && specialType2))

			m_inverted = !m_inverted;

		m_chart.setInverted(m_inverted);
		m_chartType = type;
	}

	/**
	 * This applies the same 10/11 rule as the constructor, but changes only the field; an existing
	 * chart keeps its inversion until the next setNewChart.
	 */
	public final void setInverted(boolean inverted) {

		if (m_chartType != 11 && m_chartType != 10)

			m_inverted = inverted;

		else

			m_inverted = !inverted;
	}

	public final ChartPane getChartPane() {

		return m_chartPane;
	}

	public final void setChartPane(ChartPane chartPane) {

		m_chartPane = chartPane;
	}

	public final TableChart getChart() {

		return m_chart;
	}

	public final void setChart(TableChart chart) {

		m_chart = chart;
	}

	public final GenericList getVarList() {

		return m_varList;
	}

	public boolean isClosing() {

		return closing;
	}

	public void setFooterUsed(boolean b) {

	}

	public void setNewChart() {

		// Each selected variable is turned into its position in VariableController's
		// visible-variable list. That is the column index the chart controller receives, and it
		// may differ from its position in this dialog's list.
		Object[] selVals = m_varList.getSelectedValues();

		int[] selectedCols = new int[selVals.length];

		for (int k = 0; k < selectedCols.length; ++k)

			selectedCols[k] = VariableController.getInstance().getVisibleVariables().indexOf(selVals[k]);

		// The controller gets the new chart before the inversion and column selection are applied.
		// The chart is built with this dialog's title, source manager and current type.
		TableChart newTCH = new TableChart(m_title, m_sourceManager, m_chartType);
		ChartController.getInstance().setChart(newTCH);
		newTCH.setInverted(m_inverted);
		ChartController.getInstance().setColSelection(selectedCols, true);

		m_chart = newTCH;

		// A chart pane is created on the first OK only; later calls put the new chart into the
		// same pane.
		if (m_chartPane == null) {

			m_chartPane = new ChartPane(m_chart);

		} else {

			m_chartPane.setChart(m_chart);
		}
	}
}
