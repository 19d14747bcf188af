/*
 * A modal dialog for the first step of building a chart: the user picks one chart type, the
 * row/column swap flag and two display options. OK records the choice as the state to return to.
 * It then builds, but does not show, a ChartVarPane for the second step and registers itself on
 * that pane's variable list. That list's selection flows back through valueChanged into
 * m_varIndices, so the next ChartVarPane starts with the same variables. After the modal call
 * returns, callers tell cancel from OK through isClosing and fetch the second dialog with
 * getChartVarPane.
 */
package de.pritanix.dibeisa.chart;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.Help;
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
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChartTypePane extends JDialog implements ListSelectionListener {

	private final JFrame m_frame;

	private final JList m_chartList;

	private ChartVarPane m_chartVarPane;

	/**
	 * Indices selected in the variable list of the most recent ChartVarPane, kept current by
	 * valueChanged. They are handed to each new ChartVarPane as its preselection. The array starts
	 * empty, so the first variable dialog opens with nothing selected.
	 */
	private int[] m_varIndices = new int[0];

	private JButton m_OKButton;

	private JButton m_abbruchButton;

	private JCheckBox m_invertBox;

	private JCheckBox deleteFooterBox;

	private JCheckBox graficFrameBox;

	/**
	 * List index of the chart type confirmed by the last OK, or -1 before any OK. Cancel and
	 * window close put the list back to this index.
	 */
	private int lastIndex = -1;

	/**
	 * Swap checkbox state confirmed by the last OK, restored on cancel or close.
	 */
	private boolean lastSel = false;

	/**
	 * Set to true by cancel and by window close, and to false by OK, so callers can read the
	 * outcome after the modal dialog returns.
	 */
	private boolean closing = false;

	private ChartRowPane m_chartRowPane;

	public ChartTypePane(String title, ChartRowPane chartRowPane, WorkDatasourceManager sourceManager, JFrame frame) {
		super(frame);

		m_frame = frame;

		final WorkDatasourceManager m_sourceManager = sourceManager;
		m_chartRowPane = chartRowPane;
		final String m_title = title;

		String text = "";

		// The label is assigned inside the condition. If the text system is missing or lacks the
		// key, a message is printed and the key itself becomes the label. Every label below
		// follows the same pattern.
		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Auswahl Grafikart")) == null) {

			System.out.println("Schluessel \"Auswahl Grafikart\" nicht gefunden");
			text = "Auswahl Grafikart";
		}

		this.setTitle(title + ": " + text);
		// Being modal, setVisible(true) blocks the caller until OK, cancel or close hides the
		// dialog.
		this.setModal(true);

		DefaultListModel model = new DefaultListModel();

		// List positions differ from type codes. For example, position 2 holds type 8, and
		// lastIndex stores the position, not the code.
		ChartType cType = new ChartType(0);
		model.addElement(cType);

		cType = new ChartType(1);
		model.addElement(cType);

		cType = new ChartType(8);
		model.addElement(cType);

		cType = new ChartType(9);
		model.addElement(cType);

		cType = new ChartType(10);
		model.addElement(cType);

		cType = new ChartType(11);
		model.addElement(cType);

		cType = new ChartType(12);
		model.addElement(cType);

		m_chartList = new JList(model);

		m_chartList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The cell width and height are fixed from this string rather than measured from every
		// entry.
		m_chartList.setPrototypeCellValue("aaaaaaaaaaaaaaaaaaaaaaaaaaa");
		m_chartList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				// OK is enabled only while an entry is selected, so the OK handler's cast reads an
				// actual selected ChartType.
				m_OKButton.setEnabled(m_chartList.getSelectedIndices().length > 0);
			}
		});

		if (DibEisa.m_TextSys == null
				|| (text = (String) DibEisa.m_TextSys.get("Zeilen und Spalten vertauschen")) == null) {

			System.out.println("Schluessel \"Zeilen und Spalten vertauschen\" nicht gefunden");
			text = "Zeilen und Spalten vertauschen";
		}

		m_invertBox = new JCheckBox(text);

		if (DibEisa.m_TextSys == null
				|| (text = (String) DibEisa.m_TextSys.get("Grafik in eigenem Fenster darstellen")) == null) {

			System.out.println("Schluessel \"Grafik in eigenem Fenster darstellen\" nicht gefunden");
			text = "Grafik in eigenem Fenster darstellen";
		}

		graficFrameBox = new JCheckBox(text);
		graficFrameBox.setSelected(true);

		if (DibEisa.m_TextSys == null
				|| (text = (String) DibEisa.m_TextSys.get("Auswahlanzeige in der Grafik darstellen")) == null) {

			System.out.println("Schluessel \"Auswahlanzeige in der Grafik darstellen\" nicht gefunden");
			text = "Auswahlanzeige in der Grafik darstellen";
		}

		deleteFooterBox = new JCheckBox(text);
		deleteFooterBox.setSelected(false);

		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("OK")) == null) {

			System.out.println("Schluessel \"OK\" nicht gefunden");
			text = "OK";
		}

		m_OKButton = new JButton(text);
		m_OKButton.setEnabled(false);
		m_OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				closing = false;

				// The index and swap flag are saved only here, so a later cancel returns to the
				// state of the last confirmed OK.
				int type = ((ChartType) m_chartList.getSelectedValue()).getType();
				lastIndex = m_chartList.getSelectedIndex();
				lastSel = m_invertBox.isSelected();

				// A fresh ChartVarPane is built on every OK, with the last variable indices and
				// the current swap flag. It is not shown here; callers get it through
				// getChartVarPane.
				setVisible(false);
				m_chartVarPane = new ChartVarPane(m_title, m_chartRowPane, m_varIndices, m_sourceManager, type,
						m_invertBox.isSelected(), m_frame);
				// Listening to the new variable list keeps m_varIndices in step with it, which
				// carries the variable choice into the next ChartVarPane.
				m_chartVarPane.getVarList().addListSelectionListener(ChartTypePane.this);
				m_frame.setCursor(null);
				setCursor(null);
			}
		});

		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Abbruch")) == null) {

			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
			text = "Abbruch";
		}

		m_abbruchButton = new JButton(text);

		// Both buttons get the larger width and height. For example, OK at 50x25 and Abbruch at
		// 80x25 both end up 80x25, and min, preferred and max are all pinned so BoxLayout cannot
		// stretch them.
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

				// The selection is cleared first, then the last confirmed index and swap flag are
				// put back, so reopening shows the last OK state rather than the abandoned one.
				closing = true;
				m_chartList.clearSelection();
				m_chartList.setSelectedIndex(lastIndex);
				m_invertBox.setSelected(lastSel);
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

		// The side panel's help text comes from the help system under "grafikeins", with a fixed
		// notice when it is missing.
		if (DibEisa.m_HilfeSys == null || (text = DibEisa.m_HilfeSys.get("grafikeins")) == null) {

			System.out.println("Schluessel \"grafikeins\" nicht gefunden");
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

					// A bad help URL is only printed, and the dialog stays open.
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

		JScrollPane sp = new JScrollPane(m_chartList);

		if (DibEisa.m_TextSys == null
				|| (text = (String) DibEisa.m_TextSys.get("Wählen Sie eine Grafikart:")) == null) {

			System.out.println("Schluessel \"Wählen Sie eine Grafikart:\" nicht gefunden");
			text = "Wählen Sie eine Grafikart:";
		}

		// The prompt sits in the scroll pane's column header, so it stays visible while the list
		// scrolls.
		sp.setColumnHeaderView(new JLabel(" " + text));

		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.add(sp);
		listPanel.add(Box.createVerticalStrut(5));
		listPanel.add(m_invertBox);
		listPanel.add(graficFrameBox);
		listPanel.add(deleteFooterBox);

		centerPanel.add(listPanel);

		centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

		sp = new JScrollPane(ta);
		sp.setPreferredSize(new Dimension(200, 200));

		centerPanel.add(sp);
		panel.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_OKButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_abbruchButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(hilfeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		panel.add(buttonPanel, BorderLayout.SOUTH);

		this.getContentPane().add(panel);

		// Closing the window restores the same state as cancel and marks the dialog as closing.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				closing = true;
				m_chartList.clearSelection();
				m_chartList.setSelectedIndex(lastIndex);
				m_invertBox.setSelected(lastSel);
				setVisible(false);
			}
		});

		if (m_chartList == null)
			return;

		// The list is given at least 200 px width and 100 px height. For example, a viewport 150
		// wide becomes 200, one 250 wide becomes 270 (width + 20), and a height of 80 becomes 100.
		Dimension svs = m_chartList.getPreferredScrollableViewportSize();

		m_chartList.setPreferredSize(new Dimension(svs.width + 20 > 200 ? svs.width + 20 : 200, svs.height > 100 ? svs.height
				: 100));
	}

	public void valueChanged(ListSelectionEvent e) {

		// Only lists registered as listeners at the OK step call this, so the source is the
		// current ChartVarPane's variable list.
		m_varIndices = ((JList) e.getSource()).getSelectedIndices();
	}

	public final ChartVarPane getChartVarPane() {

		return m_chartVarPane;
	}

	/**
	 * This drops the reference to the variable dialog; the next OK creates a new one in any case.
	 */
	public final void clearChartVarPane() {

		m_chartVarPane = null;
	}

	public final JList getChartList() {

		return m_chartList;
	}

	public boolean isClosing() {

		return closing;
	}

	/**
	 * This box starts selected.
	 */
	public boolean graficFrameUsed() {

		return graficFrameBox.isSelected();
	}
}
