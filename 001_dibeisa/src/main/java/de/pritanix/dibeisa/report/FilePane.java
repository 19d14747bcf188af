/*
 * Modal dialog that lists the report (.ber) or selection (.asw) files returned by the server
 * client. Picking a file loads it into the shared State and shows its description, and the dialog
 * lets the user load, save, overwrite or delete files. Picking a list entry drives everything: the
 * selection listener calls applySelection, which parses the file through ReportController and
 * fills State, and save, delete and the subscription dialog all later build a Report from that
 * State. The chosen action is recorded as an Operation, which getOperation exposes once the dialog
 * is hidden. For subscription users it opens nested modal dialogs that set schedule, output format
 * and dispatch list. Further nested dialogs create, rename, fill and delete dispatch lists through
 * DispatchListController.
 */
package de.pritanix.dibeisa.report;

import de.pritanix.dibeisa.AppPanel;
import de.pritanix.dibeisa.BilddefinitionPane;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.Help;
import de.pritanix.dibeisa.WaitCursor;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.report.dispatch.DispatchList;
import de.pritanix.dibeisa.report.dispatch.DispatchListController;
import de.pritanix.dibeisa.util.RestrictedLengthTextField;
import de.pritanix.dibeisa.util.SearchableList;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * class for the Ladedialog.
 * Dialog which manages the loading, saving and deleting of reports on the dibEisa server.
 * Also allows the selection of dispatcher lists.
 */
public class FilePane extends JDialog {

    /**
     * Name of the file currently picked in the list, extension included. The list selection
     * listener sets it, and load, delete, overwrite and the subscription dialog read it. reset()
     * sets it to the empty string.
     */
    protected String selectedFile;
    /**
     * Target name for saving. It follows the list selection and, when the name field loses focus,
     * takes the typed text with the extension appended. When it equals selectedFile the save is an
     * overwrite, which the save button confirms first.
     */
    protected String newFile;
    /**
     * Dispatch list behind the selected row of the dispatch list editor, or null when no row is
     * selected. changeAction and the description listener work on it.
     */
    private DispatchList selectedDispatchList;
    /**
     * Row index of selectedDispatchList in the editor table, or -1 when nothing is selected. It
     * keys the pending edits in changedDescr and in the table model's name map, and it is the
     * position changeAction replaces.
     */
    private int selectedDispatchListIdx = -1;
    private JButton cancelButton;
    private JButton loadButton;
    private JButton saveButton;
    private JButton deleteButton;
    private JButton helpButton;
    private JButton aboButton;
    private JButton dispatchButton;
    private JTextArea shortHelpTextArea;
    private JTextArea infoTextArea;
    private JTextField fileNameTextField;
    private final JList fileList;
    private JLabel fileNameLabel;
    private JCheckBox changeTreeSelectionBox;
    private JCheckBox keepTimeBox;
    private JPanel checkBoxPanel = new JPanel();
    private JScrollPane infoPanel = new JScrollPane();
    private JPanel saveButtonPanel;
    protected boolean reportStatus = true; // true -> Bericht; false -> Auswahl
    /**
     * Records whether the name field was last seen empty. The document listener then toggles the
     * save button only on the empty/non-empty transitions, not on every keystroke.
     */
    boolean wasNull = true;
    /**
     * Shared Operation with id OP_NONE and no parameter, used whenever no action was taken. Cancel
     * and reset both fall back to it.
     */
    public static final Operation NO_OP = new Operation(0, null);
    /**
     * Action chosen in this dialog. The load, save and delete buttons replace it and getOperation
     * reads it. save() takes its target file name from this operation's parameter.
     */
    private Operation operation = NO_OP;
    /**
     * File suffix for the current mode: ".ber" for reports, ".asw" for selections. It filters the
     * server file list, is appended to typed names and is stripped before name validation.
     */
    private String extension;
    /**
     * Working copy of the subscription schedule while the subscription dialog is open. Its radio
     * buttons set it to one of the codes N, T, W or M, and it is written to State only when that
     * dialog's OK is pressed.
     */
    private String schedule = "N";
    /**
     * Working copy of the output format chosen in the subscription dialog. It holds html, pdf,
     * rtf, xls or the variable name of a custom export type.
     */
    private String type = "html";
    /**
     * Working copy of the personalized flag, kept in step with the subscription dialog's checkbox.
     */
    private boolean personalized = true;

    /**
     * Report id used by the subscription dialog. It is taken from State; when State holds no id (a
     * value below 0), the dialog creates a new report entry and uses its id instead.
     */
    private int id = -1;
    /**
     * Dispatch list attached to the report in the subscription dialog, or null for none. It is
     * loaded for the report's id, and the selection sub-dialog can replace it.
     */
    private DispatchList reportDispatcher;
    /**
     * Set by the OK and cancel buttons of the user assignment dialog. changeSelectedDispatcher
     * reads it after that modal dialog returns.
     */
    private boolean dispDialogOk = false;
    public JPanel centerPanel;
    /**
     * True while the dispatch list editor's selection listener writes a stored description into
     * the text area. This keeps that write from being recorded as a user edit.
     */
    private boolean documentListenerdisabled = false;
    /**
     * Pending description edits of the dispatch list editor, keyed by table row index (Integer)
     * and holding the trimmed text. commitChanges applies them, and the map is cleared each time
     * the editor opens.
     */
    private Map changedDescr = new HashMap();

    /**
     * List model of all dispatch lists shown in the editor table. startDispDialog replaces it and
     * tableModel with fresh instances each time the editor opens.
     */
    ListBasedListModel leftModel = new ListBasedListModel();
    /**
     * Table view on leftModel. It keeps the pending name edits in its own map.
     */
    ListBasedTableModel tableModel = new ListBasedTableModel(leftModel);
    /**
     * Commit button of the dispatch list editor. It is a field because the table model enables it
     * when a name is edited. Its action listener is attached on each opening and removed
     * afterwards.
     */
    final JButton commitButton = new JButton("Übernehmen");

    /**
     * Set by the selection sub-dialog: true after OK or reset, false after cancel. It tells the
     * subscription dialog to replace the current dispatch list even when no list was returned.
     */
    private boolean dispatcherSelected = false;
    /**
     * True only after OK in the selection sub-dialog. It decides whether selectDispatcher returns
     * the picked list or null.
     */
    private boolean dispatcherActive = false;
    /**
     * True when the new-list dialog was closed with OK and a name that passed validation.
     */
    private boolean dispatcherCreated;

    /**
     * Returns the action recorded while the dialog was shown. After cancel or reset it is NO_OP.
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * constructor for the report load dialog
     * @param title - Title of the  filepane dialog
     * @param frame - parent frame of the dialog
     * @param reportStatus - true for reports, false for selections
     * @param application - Name of current application
     * @exception RMIException
     */
    public FilePane(String title, JFrame frame, boolean reportStatus, String application) throws RMIException {
        // The dialog is modal, so setVisible(true) blocks the caller until a button hides it
        // again.
        super(frame);
        setModal(true);
        String str = "";
        // The mode decides the file extension and the title suffix. Every label in this class is
        // looked up in DibEisa.m_TextSys under its German key. When the table is missing or has no
        // entry, the key itself is used: a missing "Berichte" entry gives the title "<title>:
        // Berichte".
        if (reportStatus) {
            extension = ".ber";
            if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Berichte")) == null)) {
                System.out.println("Schluessel \"Berichte\" nicht gefunden");
                str = "Berichte";
            }
        } else {
            extension = ".asw";
            if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Auswahl")) == null)) {
                System.out.println("Schluessel \"Auswahl\" nicht gefunden");
                str = "Auswahl";
            }
        }
        this.setTitle(title + ": " + str);
        this.reportStatus = reportStatus;
        // The client is cast to DibeisaXmlRpcClientAdapter, so any other client type throws
        // ClassCastException here and in every method that repeats the cast.
        DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();

        // The directory path is the file part of the code base URL, or the fixed home path when
        // there is no code base, followed by the application name. For example,
        // "/dibeisahome/dibeisa/" plus "sales" gives "/dibeisahome/dibeisa/sales". It is passed to
        // getDir with the user id before createFileListModel asks the same client for its file
        // list.
        StringBuffer dir = new StringBuffer();
        URL cb = DibEisa.getResource().getCodeBase();
        if (cb != null) {
            dir.append(cb.getFile());
        } else {
            dir.append("/dibeisahome/dibeisa/");
        }
        dir.append(application);
        client.getDir(dir.toString(), DibEisa.getResource().getUid());

        // reset() rebuilds this model from the server at the end of the constructor and again on
        // every show. Single selection keeps selectedFile to one name.
        fileList = new JList(createFileListModel());
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Beenden")) == null)) {
            System.out.println("Schluessel \"Beenden\" nicht gefunden");
            str = "Beenden";
        }
        cancelButton = new JButton(str);
        // Cancel clears the name field, hides the dialog and sets the operation back to NO_OP, so
        // getOperation reports no action. The other fields stay as they are until the next show
        // calls reset().
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fileNameTextField.setText("");
                FilePane.this.setVisible(false);
                WaitCursor.stopWaitCursor(FilePane.this);
                operation = NO_OP;
            }

        });
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Abonnement")) == null)) {
            System.out.println("Schluessel \"Abonnement\" nicht gefunden");
            str = "Abonnement";
        }
        aboButton = new JButton(str);
        // Opens the nested subscription dialog for the selected file. Any exception from it is
        // only printed, and the file dialog stays open.
        aboButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                WaitCursor.stopWaitCursor(FilePane.this);
                try {
                    startAboOptionsDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Verteiler")) == null)) {
            System.out.println("Schluessel \"Verteiler\" nicht gefunden");
            str = "Verteiler";
        }
        dispatchButton = new JButton(str);
        // Opens the nested dispatch list editor, which works independently of the selected file.
        // Exceptions are printed and the file dialog stays open.
        dispatchButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                WaitCursor.stopWaitCursor(FilePane.this);
                try {
                    startDispDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Laden")) == null)) {
            System.out.println("Schluessel \"Laden\" nicht gefunden");
            str = "Laden";
        }
        loadButton = new JButton(str);
        // Load records an OP_LOAD operation with the selected file name and hides the dialog. The
        // loading itself is left to whoever reads getOperation.
        loadButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                FilePane.this.setVisible(false);
                operation = new Operation(Operation.OP_LOAD, selectedFile);
            }

        });
        // Keyboard focus that lands on the disabled load button is passed on to the next
        // component.
        loadButton.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                if (!loadButton.isEnabled()) {
                    loadButton.transferFocus();
                }
            }

        });
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Speichern")) == null)) {
            System.out.println("Schluessel \"Speichern\" nicht gefunden");
            str = "Speichern";
        }
        saveButton = new JButton(str);

        saveButton.addActionListener(new ActionListener() {

            // Save asks for confirmation only when the target name equals the selected file. In
            // that case idFrom is set, so save() carries the old file's subscription data over.
            // Answering no aborts without changing the operation.
            public void actionPerformed(ActionEvent e) {
                System.out.println("action");
                String idFrom = null;
                if (newFile != null && newFile.equals(selectedFile)) {

                    int option = JOptionPane.showConfirmDialog(null, DibEisa.getResource().getTextFromFile("Wollen Sie die Datei %% wirklich überschreiben?",
                            new String[]{(selectedFile)}),
                            DibEisa.getResource().getTextFromFile("message", null),
                            JOptionPane.YES_NO_OPTION);
                    if (option != JOptionPane.YES_OPTION) {
                        return;
                    }
                    idFrom = selectedFile;
                    System.out.println("idFrom = " + idFrom);
                }

                // The validator sees the name without its extension: "quartal_1.ber" is checked as
                // "quartal_1". A rejected name shows a hint and leaves the operation unchanged.
                String name = newFile;
                if (name.endsWith(extension)) {
                    name = name.substring(0, name.length() - extension.length());
                }
                if (!NameValidatorFactory.getValidator().validateName(name)) {
                    JOptionPane.showMessageDialog(null, "In Namen von Berichten sind nur Buchstaben, Ziffern und Unterstriche zulässig", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The operation must be set before save() runs, because save() reads the target
                // file name from its parameter.
                operation = new Operation(Operation.OP_SAVE, newFile);
                save(idFrom);
            }
        });
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Löschen")) == null)) {
            System.out.println("Schluessel \"Löschen\" nicht gefunden");
            str = "Löschen";
        }
        deleteButton = new JButton(str);
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // After confirmation, delete runs at once without hiding the dialog. The OP_DELETE
                // operation is still recorded for getOperation.
                int option = JOptionPane.showConfirmDialog(null, DibEisa.getResource().getTextFromFile("Die Datei %% wirklich löschen?",
                        new String[]{(selectedFile)}),
                        DibEisa.getResource().getTextFromFile("message", null),
                        JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION) {
                    operation = new Operation(Operation.OP_DELETE, selectedFile);
                    doDelete();
                }
            }

        });
        shortHelpTextArea = new JTextArea();
        // With saturation 0 the hue has no effect, so background and border both get the same
        // light gray at brightness 0.8.
        shortHelpTextArea.setBackground(Color.getHSBColor(10, 0, 0.8f));
        shortHelpTextArea.setLineWrap(true);
        shortHelpTextArea.setWrapStyleWord(true);
        shortHelpTextArea.setEditable(false);
        shortHelpTextArea.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null)) {
            System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
            str = "Hilfe zu diesem Thema";
        }
        helpButton = new JButton(str);
        // The help page depends on the mode and is fixed when the listener is attached: report
        // help in report mode, selection help otherwise.
        if (reportStatus) {
            helpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        Help.showHelp("berichte.htm");
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                }

            });
        } else {
            helpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        Help.showHelp("auswahl-speichern.htm");
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                }

            });
        }
        infoTextArea = new JTextArea();
        infoTextArea.setLineWrap(true);
        infoTextArea.setWrapStyleWord(true);
        infoTextArea.setEditable(false);
        infoTextArea.setBorder(new LineBorder(Color.white, 5));

        if (Font.decode("Arial") != null) {
            shortHelpTextArea.setFont(Font.decode("Arial"));
            infoTextArea.setFont(Font.decode("Arial"));
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // The centre row, from left to right, holds the file list, the loaded file's description
        // and the short help text, each in its own scroll pane.
        centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(300, 200));
        sp.getViewport().add(fileList);
        centerPanel.add(sp);
        centerPanel.add(Box.createHorizontalStrut(5));
        infoPanel = new JScrollPane(infoTextArea);
        infoPanel.setPreferredSize(new Dimension(200, 200));
        centerPanel.add(infoPanel);
        centerPanel.add(Box.createHorizontalStrut(5));
        sp = new JScrollPane(shortHelpTextArea);
        sp.setPreferredSize(new Dimension(200, 200));
        centerPanel.add(sp);

        panel.add(centerPanel, BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());

        str = "";
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Baumauswahl verändern")) == null)) {
            System.out.println("Schluessel \"Baumauswahl verändern\" nicht gefunden");
            str = "Baumauswahl verändern";
        }
        ((FlowLayout) checkBoxPanel.getLayout()).setAlignment(FlowLayout.LEFT);
        // The tree selection checkbox is read through getChangeReport. Both checkboxes are cleared
        // on every show, and their panel is hidden in selection mode.
        changeTreeSelectionBox = new JCheckBox(str, false);
        checkBoxPanel.add(changeTreeSelectionBox);

        str = "";
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Berichtszeitraum beibehalten")) == null)) {
            System.out.println("Schluessel \"Berichtszeitraum beibehalten\" nicht gefunden");
            str = "Berichtszeitraum beibehalten";
        }
        ((FlowLayout) checkBoxPanel.getLayout()).setVgap(10);
        ((FlowLayout) checkBoxPanel.getLayout()).setAlignment(FlowLayout.LEFT);
        // keepTimeBox always exists and getKeepTime reads it, but it is placed on the panel only
        // when the resource enables keeping the report period. Otherwise it can never be ticked
        // and stays false.
        keepTimeBox = new JCheckBox(str, false);
        if (DibEisa.getResource().isKeepReportTimeEnabled()) {
            checkBoxPanel.add(keepTimeBox);
        }
        southPanel.add(checkBoxPanel, BorderLayout.NORTH);

        // Textfield for Filename
        JPanel fileNamePanel = new JPanel();
        ((FlowLayout) fileNamePanel.getLayout()).setAlignment(FlowLayout.LEFT);

        // create label
        String tmp;
        if (reportStatus) { // is it a report?
            if ((DibEisa.m_TextSys == null) || ((tmp = (String) DibEisa.m_TextSys.get("Dateiname (*.ber)")) == null)) {
                System.out.println("Schluessel \"Dateiname (*.ber)\" nicht gefunden");
                tmp = "Dateiname (*.ber)";
            }
        } else {
            if ((DibEisa.m_TextSys == null) || ((tmp = (String) DibEisa.m_TextSys.get("Dateiname (*.asw)")) == null)) {
                System.out.println("Schluessel \"Dateiname (*.asw)\" nicht gefunden");
                tmp = "Dateiname (*.asw)";
            }
        }
        fileNameLabel = new JLabel(tmp);
        fileNamePanel.add(fileNameLabel);
        // create TextField
        fileNameTextField = new RestrictedLengthTextField(30);
        // Enter in the name field moves focus on, which runs the focus-lost handler that completes
        // the name.
        fileNameTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fileNameTextField.transferFocus();
            }

        });
        // The save button follows whether the name field holds text. It is enabled on the first
        // insertion after the field was empty, and disabled only when the user empties the field
        // while it has focus. For example, typing "a" enables save, and deleting that "a" in the
        // field disables it again.
        fileNameTextField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                if (wasNull && (fileNameTextField.getText().length() > 0)) {
                    saveButton.setEnabled(true);
                    wasNull = false;
                }
            }

            public void removeUpdate(DocumentEvent e) {
                if (!wasNull && fileNameTextField.hasFocus() &&
                        (fileNameTextField.getText().length() == 0)) {
                    saveButton.setEnabled(false);
                    wasNull = true;
                }
            }

            public void changedUpdate(DocumentEvent e) {
            }

        });
        fileNameTextField.addFocusListener(new FocusAdapter() {

            // Completes the typed name and syncs the list. A non-empty name without the extension
            // gets it appended, so "monat" becomes "monat.ber" in report mode. If the completed
            // name is in the list it is selected, which loads it through the selection listener;
            // otherwise the selection is cleared.
            public void focusLost(FocusEvent e) {
                System.out.println("focuslost");
                // A temporary focus loss, such as to a popup or another window, leaves the text
                // and newFile untouched.
                if (e.isTemporary()) {
                    return;
                }
                String fileName = fileNameTextField.getText();
                // An empty field stays empty, and newFile then becomes the empty string.
                if ((fileName != null) && (fileName.length() > 0) &&
                        !fileName.trim().endsWith(extension)) {
                    fileName = fileName + extension;
                }
                newFile = fileName;
                fileNameTextField.setText(fileName);
                DefaultListModel currentListModel = getCurrentListModel();
                if (currentListModel.contains(fileName)) {
                    fileList.setSelectedValue(fileName, true);
                } else {
                    fileList.clearSelection();
                }
            }

        });
        fileNamePanel.add(fileNameTextField);
        southPanel.add(fileNamePanel, BorderLayout.CENTER);

        // Buttons
        JPanel buttonPanel = new JPanel();
        // The bottom row holds the file buttons left to right, the optional subscription and
        // dispatch buttons after a wider gap, and help pushed to the right by glue.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(loadButton);

        saveButtonPanel = new JPanel();
        saveButtonPanel.setLayout(new BoxLayout(saveButtonPanel, BoxLayout.X_AXIS));
        saveButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        saveButtonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        saveButtonPanel.add(saveButton);

        buttonPanel.add(saveButtonPanel);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);
        // The subscription button appears only in report mode for subscription users. The dispatch
        // editor button appears only when such a user also has dispatcher rights.
        if (reportStatus && DibEisa.getResource().isAboUser()) {
            buttonPanel.add(Box.createRigidArea(new Dimension(30, 0)));
            buttonPanel.add(aboButton);
            if (DibEisa.getResource().isDispatcher()) {
                buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
                buttonPanel.add(dispatchButton);
            }
        }
        buttonPanel.add(Box.createRigidArea(new Dimension(30, 0)));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(helpButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        southPanel.add(buttonPanel, BorderLayout.SOUTH);

        // set all buttons to equal size
        int width = loadButton.getPreferredSize().width;
        // Load, save, delete and cancel all get the widest of their preferred widths and the load
        // button's height as minimum, preferred and maximum size. Widths of 60, 80, 70 and 75
        // pixels, for example, give 80 for all four.
        int height = loadButton.getPreferredSize().height;
        width = Math.max(width, saveButton.getPreferredSize().width);
        width = Math.max(width, deleteButton.getPreferredSize().width);
        width = Math.max(width, cancelButton.getPreferredSize().width);
        Dimension dim = new Dimension(width, height);
        loadButton.setPreferredSize(dim);
        loadButton.setMinimumSize(dim);
        loadButton.setMaximumSize(dim);
        saveButton.setPreferredSize(dim);
        saveButton.setMinimumSize(dim);
        saveButton.setMaximumSize(dim);
        deleteButton.setPreferredSize(dim);
        deleteButton.setMinimumSize(dim);
        deleteButton.setMaximumSize(dim);
        cancelButton.setPreferredSize(dim);
        cancelButton.setMinimumSize(dim);
        cancelButton.setMaximumSize(dim);

        // The subscription and dispatch buttons get their own common width at the same height.
        width = aboButton.getPreferredSize().width;
        width = Math.max(width, dispatchButton.getPreferredSize().width);
        dim = new Dimension(width, height);
        aboButton.setPreferredSize(dim);
        aboButton.setMinimumSize(dim);
        aboButton.setMaximumSize(dim);
        dispatchButton.setPreferredSize(dim);
        dispatchButton.setMinimumSize(dim);
        dispatchButton.setMaximumSize(dim);

        // disable Load-, and delete button
        loadButton.setEnabled(false);
        // Every button except dispatch starts disabled; dispatch depends only on the dispatcher
        // right. reset() at the end of the constructor disables load, save, delete and
        // subscription again.
        aboButton.setEnabled(false);
        dispatchButton.setEnabled(DibEisa.getResource().isDispatcher());
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);

        panel.add(southPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
        // The short help text comes from DibEisa.m_HilfeSys under "bericht" or "auswahl", with a
        // fixed notice when the entry is missing.
        if (reportStatus) {
            if ((DibEisa.m_HilfeSys == null) || ((str = (String) DibEisa.m_HilfeSys.get("bericht")) == null)) {
                System.out.println("Schlüssel \"bericht\" nicht gefunden");
                str = "keine Hilfe vorhanden";
            }
        } else {
            if ((DibEisa.m_HilfeSys == null) || ((str = (String) DibEisa.m_HilfeSys.get("auswahl")) == null)) {
                System.out.println("Schlüssel \"auswahl\" nicht gefunden");
                str = "keine Hilfe vorhanden";
            }
        }

        shortHelpTextArea.setText(str);

        fileList.addListSelectionListener(new ListSelectionListener() {

            // Selection drives the dialog. Clearing it disables load, subscription and delete,
            // while save keeps its state. A new selection copies the name into the field and
            // newFile, enables load, save and delete, and loads the file through applySelection,
            // which then sets the subscription button.
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (fileList.isSelectionEmpty()) { // Selection cleared
                    loadButton.setEnabled(false);
                    aboButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                } else {
                    selectedFile = (String) fileList.getSelectedValue();
                    fileNameTextField.setText(selectedFile);
                    newFile = selectedFile;
                    loadButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    applySelection();
                }
            }

        });

        // reset() must run after all components exist, because it uses the buttons, the name
        // field, the file list and the save button panel.
        reset();
    }

    /**
     * Every model set on fileList comes from createFileListModel, so this cast holds.
     */
    private DefaultListModel getCurrentListModel() {
        return (DefaultListModel) fileList.getModel();
    }

    /**
     * Builds a fresh model from the server's file list, keeping only names that end in the current
     * extension, in server order. If fetching fails, the warning is printed and an empty model is
     * returned, so the dialog still opens with an empty list.
     */
    private DefaultListModel createFileListModel() {
        DefaultListModel fileListModel = new DefaultListModel();
        DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();
        try {
            Vector files = client.getFileList();

            for (int i = 0; i < files.size(); i++) {
                if (((String) files.elementAt(i)).endsWith(extension)) {
                    fileListModel.addElement(files.elementAt(i));
                }
            }
        } catch (Exception e) {
            System.out.println("WARNING: unable to get fileList from Webserver:");
            e.printStackTrace();
        }
        return fileListModel;
    }

    /**
     * Returns the dialog to its initial state. It clears the file names, the subscription working
     * copies and the operation, fetches the file list from the server again and disables the file
     * buttons.
     */
    public void reset() {
        // initalize filename
        wasNull = true;
        selectedFile = "";
        newFile = "";
        schedule = "N";
        type = "html";
        reportDispatcher = null;
        personalized = true;
        id = -1;
        operation = NO_OP;
        // clear selection
        fileNameTextField.setText("");
        // reset fileList
        getFileList().setModel(createFileListModel());

        aboButton.setEnabled(false);
        loadButton.setEnabled(false);
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);

        // The save button panel is always shown in selection mode. In report mode it is shown only
        // when BilddefinitionPane reports isStart().
        saveButtonPanel.setVisible(BilddefinitionPane.getInstance().isStart() || !reportStatus);

    }

    public JList getFileList() {
        return fileList;
    }

    public void setInfoTextVisible(boolean visible) {
        infoPanel.setVisible(visible);
    }

    /**
     * sets visibility, if visible is true we set default values and the state of the
     * checkboxes as well as the button states
     */
    public void setVisible(boolean flag) {
        // reset runs before super.setVisible because the dialog is modal: showing blocks until it
        // is hidden, so anything placed after it would run only on close. Hiding does not reset,
        // so the recorded operation and the checkbox states remain readable by the caller.
        if (flag) {
            setCheckBoxPanel(reportStatus);
            reset();
        }
        super.setVisible(flag);
    }

    /**
     * Clears both checkboxes and shows their panel only when bool is true. setVisible passes the
     * report mode here.
     */
    private void setCheckBoxPanel(final boolean bool) {
        keepTimeBox.setSelected(false);
        changeTreeSelectionBox.setSelected(false);
        checkBoxPanel.setVisible(bool);
    }

    /**
     * True when the tree selection checkbox is ticked. It is meant to be read after the dialog
     * closes.
     */
    public boolean getChangeReport() {
        return changeTreeSelectionBox.isSelected();
    }

    public boolean getKeepTime() {
        return keepTimeBox.isSelected();
    }

    /**
     * Deletes selectedFile on the server after updating its subscription. The State used here was
     * filled by applySelection when the file was picked, and the delete button is enabled only
     * after such a pick.
     */
    private void doDelete() {
        DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();
        try {
            // set schedule from application state, create report
            // for update/delete of subscription
            State.getInstance().setSchedule("N");
            // Schedule "N" is set in State before the report is built, so the Report handed to the
            // scheduler carries that code together with the id from the loaded file.
            Report report = ReportController.getInstance().createReport(State.getInstance());
            // Scheduling is skipped when the report has no schedule or no stored id (a value below
            // 0).
            if (report.getSchedule() != null && report.getId() >= 0) {
                ReportScheduler.getInstance().schedule(report, DispatchListController.getInstance().getReportDispatcher(report.getId()));
            }
            // The order is scheduler first, then the server file, then the dispatch references. An
            // exception at any step leaves the later steps undone and shows the error without
            // calling reset().
            client.delete(selectedFile);
            int reportId = report.getId();
            if (reportId >= 0) {
                DispatchListController.getInstance().deleteReportRefs(reportId);
            }
            // reset() reloads the file list so the deleted file disappears and the selection is
            // cleared.
            reset();
        } catch (Exception e) {
            System.out.println("WARNING: unable to delete '" + selectedFile + "' file from Webserver:");
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, DibEisa.getResource().getTextFromFile("Die Datei %% konnte nicht vom Webserver gelöscht werden!",
                    new String[]{(selectedFile)}),
                    DibEisa.getResource().getTextFromFile("error", null),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Serializes the current application state into a report and uploads it under the name in the
     * current Operation. When idFrom names an existing file, that file's id, schedule,
     * personalized flag and type are first copied into State, so an overwritten report keeps its
     * subscription. After the upload the dialog is reset and the saved file is selected and loaded
     * again. On failure an error is shown and the dialog is left as it was.
     */
    public void save(String idFrom) {
        String fileName = operation.getOperationParam();
        DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();
        try {
            // refresh application state (checkboxes, values)
            AppPanel.getInstance().refreshApplicationState(reportStatus);
            // when overwriting a report, take over the subscription data of the old one
            if (idFrom != null && idFrom.length() > 0) {
                // Only an old report with an id of 0 or more has subscription data to copy. A
                // parsed report without an id leaves State unchanged.
                ReportTransformer transformer = ReportController.getInstance().getTransformer();
                Report oldReport = transformer.parse(new ByteArrayInputStream(client.load(idFrom)));
                int oldId = -1;
                if (oldReport != null && ((oldId = oldReport.getId()) >= 0)) {
                    // store old values in state
                    State state = State.getInstance();
                    state.setReportId(oldId);
                    state.setSchedule(oldReport.getSchedule());
                    state.setPersonalized(oldReport.isPersonalized());
                    state.setType(oldReport.getType());
                }
            }
            // generate new report, and save it
            Report report = ReportController.getInstance().createReport(State.getInstance());
            // save report to stream
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ReportController.getInstance().getTransformer().serialize(report, byteOut);
            // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the
            // written bytes afterwards.
            byteOut.close();

            byte[] res = byteOut.toByteArray();

            //save bytes to server
            client.save(res, fileName.toString());
            // reset() fetches the new list so the saved name is present before setSelectedValue
            // selects it and scrolls to it.
            reset();
            fileList.setSelectedValue(fileName, true);
            applySelection();
        } catch (Exception e) {
            System.out.println("WARNING: unable to upload file '" + fileName + "' to Webserver:");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Die Datei %% konnte nicht auf dem Webserver gespeichert werden.",
                    new String[]{fileName}),
                    DibEisa.getResource().getTextFromFile("error", null),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The subscription button needs the subscription right plus non-empty jparams and jeisaout
     * call strings in State, which setStateFromReport filled from the loaded file. The dispatch
     * button depends only on the dispatcher right.
     */
    private void refreshExtButtonState() {
        aboButton.setEnabled(DibEisa.getResource().isAboUser() &&
                State.getInstance().getJparamsCall() != null &&
                State.getInstance().getJparamsCall().length() > 0 &&
                State.getInstance().getJeisaoutCall() != null &&
                State.getInstance().getJeisaoutCall().length() > 0);
        dispatchButton.setEnabled(DibEisa.getResource().isDispatcher());
    }

    /**
     * Downloads selectedFile, parses it with the ReportController's transformer and copies it into
     * State, then shows its description and updates the extra buttons. On any failure an error is
     * shown and the selection is cleared. Through the list listener, that disables load,
     * subscription and delete.
     */
    private void applySelection() {
        DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();
        try {
            ReportTransformer transformer = ReportController.getInstance().getTransformer();
            Report report = transformer.parse(new ByteArrayInputStream(client.load(selectedFile)));
            ReportController.getInstance().setStateFromReport(report);
            infoTextArea.setText(State.getInstance().getDescription());
            refreshExtButtonState();
        } catch (Exception e) {
            System.out.println("WARNING: unable to load file '" + selectedFile + "' from Webserver:");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    DibEisa.getResource().getTextFromFile("Die Datei %% konnte nicht vom Webserver geladen werden.",
                    new String[]{(selectedFile)}),
                    DibEisa.getResource().getTextFromFile("error", null),
                    JOptionPane.ERROR_MESSAGE);
            fileList.clearSelection();
        }

    }

    // Methode zum starten des Bericht Optionen-Dialogs
    private void startAboOptionsDialog() throws SQLException, RMIException {
        // Builds and shows the modal subscription dialog for selectedFile: schedule and format
        // radio groups, the dispatch list and personalization controls for dispatchers, and
        // OK/cancel. While it is open, the fields schedule, type, personalized, id and
        // reportDispatcher hold the working values. Only OK writes them to State and the server.
        final JDialog ffd = new JDialog(this);
        ffd.setModal(true);
        String str;
        if ((DibEisa.m_TextSys == null) || ((str = (String) DibEisa.m_TextSys.get("Bericht")) == null)) {
            System.out.println("Schluessel \"Bericht\" nicht gefunden");
            str = "Bericht";
        }
        ffd.setTitle(str + ": " + selectedFile);
        JPanel extPanel = new JPanel();
        JPanel schedulePanel = new JPanel();
        JPanel typePanel = new JPanel();

        extPanel.setLayout(new BoxLayout(extPanel, BoxLayout.X_AXIS));
        extPanel.setBorder(BorderFactory.createEtchedBorder());
        schedulePanel.setLayout(new BoxLayout(schedulePanel, BoxLayout.Y_AXIS));
        schedulePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.Y_AXIS));
        typePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ffd.getContentPane().setLayout(new BorderLayout());
        ffd.getContentPane().add(extPanel, BorderLayout.CENTER);
        extPanel.add(Box.createHorizontalGlue());
        extPanel.add(schedulePanel);
        extPanel.add(Box.createHorizontalStrut(10));
        extPanel.add(typePanel);
        extPanel.add(Box.createHorizontalGlue());

        schedulePanel.add(Box.createVerticalStrut(10));
        typePanel.add(Box.createVerticalStrut(10));
        JLabel label = new JLabel("Abonnementoptionen");
        // Bold headers are made by copying the label font's attributes and setting WEIGHT to
        // WEIGHT_BOLD.
        Map fontAttribs = new HashMap(label.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        label.setFont(Font.getFont(fontAttribs));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        schedulePanel.add(label);
        schedulePanel.add(Box.createVerticalStrut(30));
        schedulePanel.add(Box.createVerticalGlue());
        label = new JLabel("Berichtsformat");
        fontAttribs = new HashMap(label.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        label.setFont(Font.getFont(fontAttribs));
        label.setHorizontalAlignment(SwingConstants.LEFT);
        typePanel.add(label);
        typePanel.add(Box.createVerticalStrut(30));
        typePanel.add(Box.createVerticalGlue());

        // These labels also serve as action commands, which the schedule listener below matches to
        // codes.
        String offButtonStr = "kein Abonnement";
        String dailyButtonStr = "täglich";
        String weeklyButtonStr = "wöchentlich";
        String monthlyButtonStr = "monatlich";

        JRadioButton button;
        button = new JRadioButton(offButtonStr);
        button.setActionCommand(offButtonStr);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        schedulePanel.add(button);
        final JRadioButton offButton = button;
        schedulePanel.add(Box.createVerticalStrut(10));
        button = new JRadioButton(dailyButtonStr);
        button.setActionCommand(dailyButtonStr);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        schedulePanel.add(button);
        final JRadioButton dailyButton = button;
        schedulePanel.add(Box.createVerticalStrut(10));
        button = new JRadioButton(weeklyButtonStr);
        button.setActionCommand(weeklyButtonStr);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        schedulePanel.add(button);
        final JRadioButton weeklyButton = button;
        schedulePanel.add(Box.createVerticalStrut(10));
        button = new JRadioButton(monthlyButtonStr);
        button.setActionCommand(monthlyButtonStr);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        schedulePanel.add(button);
        final JRadioButton monthlyButton = button;
        schedulePanel.add(Box.createVerticalStrut(30));
        schedulePanel.add(Box.createVerticalGlue());

        // Each ButtonGroup lets only one of its radio buttons be selected at a time.
        ButtonGroup scheduleGroup = new ButtonGroup();
        scheduleGroup.add(offButton);
        scheduleGroup.add(dailyButton);
        scheduleGroup.add(weeklyButton);
        scheduleGroup.add(monthlyButton);

        ButtonGroup typeGroup = new ButtonGroup();
        // typeMap maps each action command to its button, so the type stored in State can be
        // preselected.
        Map typeMap = new HashMap();
        button = new JRadioButton("html");
        button.setActionCommand("html");
        button.setHorizontalAlignment(SwingConstants.LEFT);
        typePanel.add(button);
        typePanel.add(Box.createVerticalStrut(10));
        typeGroup.add(button);
        typeMap.put(button.getActionCommand(), button);
        button = new JRadioButton("pdf");
        button.setActionCommand("pdf");
        button.setHorizontalAlignment(SwingConstants.LEFT);
        typePanel.add(button);
        typePanel.add(Box.createVerticalStrut(10));
        typeGroup.add(button);
        typeMap.put(button.getActionCommand(), button);
        button = new JRadioButton("rtf");
        button.setActionCommand("rtf");
        button.setHorizontalAlignment(SwingConstants.LEFT);
        typePanel.add(button);
        typePanel.add(Box.createVerticalStrut(10));
        typeGroup.add(button);
        typeMap.put(button.getActionCommand(), button);
        button = new JRadioButton("xls");
        button.setActionCommand("xls");
        button.setHorizontalAlignment(SwingConstants.LEFT);
        typePanel.add(button);
        typeGroup.add(button);
        typeMap.put(button.getActionCommand(), button);
        System.out.println("searching custom export types");

        // Custom export types of the current descript are added after the four fixed formats.
        // Their label is displayed, but their variable name is the action command and therefore
        // the value stored as type.
        for (Iterator iter = DescriptController.getInstance().getCurrentDescript().getExportTypes().iterator();
                iter.hasNext();) {
            typePanel.add(Box.createVerticalStrut(10));
            TableEntry ge = (TableEntry) iter.next();
            button = new JRadioButton(ge.getLabel());
            button.setActionCommand(ge.getVarname());
            typeGroup.add(button);
            typePanel.add(button);
            typeMap.put(button.getActionCommand(), button);
        }
        typePanel.add(Box.createVerticalStrut(30));
        typePanel.add(Box.createVerticalGlue());

        // Maps the four labels to schedule codes: kein Abonnement to N, täglich to T, wöchentlich
        // to W and monatlich to M. Any other command leaves schedule unchanged.
        ActionListener scheduleActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String actionCommand = e.getActionCommand();
                if ("kein Abonnement".equals(actionCommand)) {
                    schedule = "N";
                } else if ("täglich".equals(actionCommand)) {
                    schedule = "T";
                } else if ("wöchentlich".equals(actionCommand)) {
                    schedule = "W";
                } else if ("monatlich".equals(actionCommand)) {
                    schedule = "M";
                }
            }

        };
        offButton.addActionListener(scheduleActionListener);
        dailyButton.addActionListener(scheduleActionListener);
        weeklyButton.addActionListener(scheduleActionListener);
        monthlyButton.addActionListener(scheduleActionListener);

        ActionListener typeActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                type = e.getActionCommand();
            }

        };
        // One listener serves every format button, including the custom ones, and stores the
        // action command as type.
        for (Enumeration typeGroupEnum = typeGroup.getElements(); typeGroupEnum.hasMoreElements();) {
            ((AbstractButton) typeGroupEnum.nextElement()).addActionListener(typeActionListener);
        }

        // Preselects from State. A schedule outside N, T, W and M, or a type missing from typeMap,
        // leaves that group with nothing selected while the working copy still holds the value.
        schedule = State.getInstance().getSchedule();
        if ("N".equals(schedule)) {
            offButton.setSelected(true);
        } else if ("T".equals(schedule)) {
            dailyButton.setSelected(true);
        } else if ("W".equals(schedule)) {
            weeklyButton.setSelected(true);
        } else if ("M".equals(schedule)) {
            monthlyButton.setSelected(true);
        }

        type = State.getInstance().getType();
        button = (JRadioButton) typeMap.get(type);
        if (button != null) {
            button.setSelected(true);
        }

        personalized = State.getInstance().isPersonalized();
        //variablen fuer Verteiler initialisieren, reportdispatcher ermitteln
        id = State.getInstance().getReportId();
        System.out.println("current reportid = " + id);
        // A report without an id gets a new report entry for selectedFile and the user id before
        // its dispatcher is looked up. The lookup and OK then use the returned id, but it reaches
        // State only on OK.
        if (id < 0) {
            id = DispatchListController.getInstance().createReportEntry(id, selectedFile, DibEisa.getResource().getUid());
        }
        reportDispatcher = DispatchListController.getInstance().getReportDispatcher(id);

        Box southBox = Box.createVerticalBox();
        ffd.getContentPane().add(southBox, BorderLayout.SOUTH);

        final JCheckBox persCheckBox = new JCheckBox("individualisiert");
        final JLabel dispListLabel = new JLabel("Verteiler: ");
        final JTextField dispListSelection = new JTextField();
        dispListSelection.setEditable(false);
        // The name is set before the document listener below is attached, so this initial text
        // does not run check().
        if (reportDispatcher != null) {
            dispListSelection.setText(reportDispatcher.getName());
        }

        persCheckBox.setEnabled(DibEisa.getResource().isExtDispatcher());
        persCheckBox.setSelected(true);
        final JButton dispListButton = new JButton("...");
        // Personalization can be changed only by extended dispatchers and only while a dispatch
        // list name is shown. Every text change also ticks the box again. The local
        // dispatcherSelected in check() is separate from the field of the same name.
        dispListSelection.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                check();
            }

            public void removeUpdate(DocumentEvent e) {
                check();
            }

            public void changedUpdate(DocumentEvent e) {
                check();
            }

            public void check() {
                String text = dispListSelection.getText();
                boolean dispatcherSelected = (text != null) && (text.length() > 0);
                persCheckBox.setEnabled(DibEisa.getResource().isExtDispatcher() && dispatcherSelected);
                persCheckBox.setSelected(true);
            }
        });
        dispListButton.addActionListener(new ActionListener() {

            // Handles the selection sub-dialog's result. A returned list replaces the shown name
            // and reportDispatcher. A null result after reset, or after OK with no row picked,
            // clears both because dispatcherSelected is true. A null result after cancel changes
            // nothing.
            public void actionPerformed(ActionEvent e) {
                try {
                    DispatchList dispatchList = selectDispatcher();
                    if (dispatchList != null) {
                        dispListSelection.setText(dispatchList.getName());
                    } else if (dispatcherSelected) {
                        dispListSelection.setText(null);
                    }
                    if (dispatchList != null || dispatcherSelected) {
                        reportDispatcher = dispatchList;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        Box dispatchWrapperBox = Box.createVerticalBox();
        Box dispatchDataBox = Box.createHorizontalBox();
        Box checkBoxBox = Box.createHorizontalBox();
        dispatchDataBox.add(dispListLabel);
        dispatchDataBox.add(dispListSelection);
        dispatchDataBox.add(Box.createHorizontalStrut(5));
        dispatchDataBox.add(dispListButton);
        checkBoxBox.add(persCheckBox);

        // After the listener and the initial ticking, the box takes the report's actual
        // personalized value.
        persCheckBox.getModel().setSelected(personalized);
        // Each toggle stores the new value and tells the user whose privileges the report will be
        // built with. The texts come from m_HilfeSys, with fixed fallbacks.
        persCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                personalized = persCheckBox.getModel().isSelected();
                String userprivileges = "userprivileges";
                if ((DibEisa.m_HilfeSys == null) ||
                        ((userprivileges = (String) DibEisa.m_HilfeSys.get(userprivileges)) == null)) {
                    System.out.println("Schluessel \"" + userprivileges + "\" nicht gefunden");
                    userprivileges = "Bitte beachten Sie, daß der Bericht mit den Rechten des Empfängers erstellt wird.";
                }
                String adminprivileges = "adminprivileges";
                if ((DibEisa.m_HilfeSys == null) ||
                        ((adminprivileges = (String) DibEisa.m_HilfeSys.get(adminprivileges)) == null)) {
                    System.out.println("Schluessel \"" + adminprivileges + "\" nicht gefunden");
                    adminprivileges = "Bitte beachten Sie, daß der Bericht mit weiterführenden Administratorrechten erstellt wird.";
                }
                JOptionPane.showMessageDialog(null, personalized ? userprivileges : adminprivileges);
            }
        });
        dispatchWrapperBox.add(dispatchDataBox);
        dispatchWrapperBox.add(checkBoxBox);

        final JButton okButton = new JButton("Übernehmen");
        final JButton cancelButton = new JButton("Abbrechen");
        cancelButton.setPreferredSize(okButton.getPreferredSize());
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(okButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalGlue());

        // The dispatch controls are shown only to dispatchers. For other users, reportDispatcher
        // keeps the value loaded above and is still written on OK.
        if (DibEisa.getResource().isDispatcher()) {
            southBox.add(Box.createVerticalStrut(10));
            southBox.add(dispatchWrapperBox);
            southBox.add(Box.createVerticalStrut(10));
        }
        southBox.add(buttonBox);

        // Cancel only hides the dialog, so State keeps the values loaded from the file and the
        // working copies are discarded.
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ffd.setVisible(false);
            }

        });
        okButton.addActionListener(new ActionListener() {

            // OK first remembers the four State values, then writes the working copies into State
            // and builds the report from it. The report's link to the dispatch list is then
            // stored, or deleted when no list is chosen.
            public void actionPerformed(ActionEvent e) {
                ReportScheduler scheduler = ReportScheduler.getInstance();
                try {
                    DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();
                    // keep schedule, type, personalized and id to restore them
                    // if scheduling fails
                    String oldSchedule = State.getInstance().getSchedule();
                    String oldType = State.getInstance().getType();
                    boolean wasPersonalized = State.getInstance().isPersonalized();
                    int oldReportId = State.getInstance().getReportId();
                    // write schedule, type and personalized to state
                    State.getInstance().setSchedule(schedule);
                    State.getInstance().setType(type);
                    State.getInstance().setPersonalized(personalized);
                    // setReportId hands the dialog's id to State, including an id newly created
                    // when the dialog opened, so the report built next carries it.
                    State.getInstance().setReportId(id);

                    Report report = ReportController.getInstance().createReport(State.getInstance());
                    // write report - dispatchlist reference
                    if (reportDispatcher != null) {
                        DispatchListController.getInstance().createReportDispatcher(id, reportDispatcher.getId());
                    } else {
                        DispatchListController.getInstance().deleteReportDispatcher(id);
                    }
                    try {
                        // Only when scheduling succeeds is the report serialized and saved under
                        // selectedFile. Any exception here restores the four State values and shows
                        // its message. The dialog closes in both cases, while an earlier exception
                        // is only printed and leaves it open.
                        scheduler.schedule(report, reportDispatcher);
                        // save report to stream
                        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                        ReportController.getInstance().getTransformer().serialize(report, byteOut);
                        byteOut.close();

                        byte[] res = byteOut.toByteArray();

                        //save bytes to server
                        client.save(res, selectedFile);
                        ffd.setVisible(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("resetting dialog state");
                        State.getInstance().setSchedule(oldSchedule);
                        State.getInstance().setType(oldType);
                        State.getInstance().setPersonalized(wasPersonalized);
                        State.getInstance().setReportId(oldReportId);
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                    }
                    ffd.setVisible(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        ffd.pack();

        // Screenmitte
        // Umrechnen in Bildschirmkoordinaten
        Rectangle dialogBounds = ffd.getBounds();
        // Centres on the default screen. Each offset is half the difference between screen and
        // dialog size: a 600-pixel-wide dialog on a 1920-pixel screen starts 660 pixels from the
        // screen's left edge.
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int offsetX = (screenBounds.width - dialogBounds.width) / 2;
        int offsetY = (screenBounds.height - dialogBounds.height) / 2;
        ffd.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);

        // The dialog is modal, so this call returns only after OK or cancel hides it.
        ffd.setVisible(true);
    }

    /**
     * Applies the pending name and description edits of the dispatch list editor. Rows edited in
     * either map are merged into one set of row indexes. Each such list is renamed with its
     * pending name and description, falling back to the stored value for whichever was not edited.
     * For example, names {1: Team} and descriptions {1: x, 3: y} rename row 1 to Team with x, and
     * row 3 keeps its name and gets y.
     */
    private void commitChanges() {
        Set updateIds = new HashSet();
        for (Iterator keyIter = tableModel.getChangedNames().keySet().iterator(); keyIter.hasNext();) {
            updateIds.add(keyIter.next());
        }
        for (Iterator keyIter = changedDescr.keySet().iterator(); keyIter.hasNext();) {
            updateIds.add(keyIter.next());
        }
        for (Iterator keyIter = updateIds.iterator(); keyIter.hasNext();) {
            Integer key = (Integer) keyIter.next();
            int id = key.intValue();
            // Keys are row indexes, so they must still match the rows of leftModel. delAction
            // keeps them aligned through shiftPendingKeys.
            DispatchList list = (DispatchList) leftModel.get(id);
            String name = (String) tableModel.getChangedNames().get(key);
            if (name == null) {
                System.out.println("changed name lost");
                name = list.getName();
            }
            String descr = (String) changedDescr.get(key);
            if (descr == null) {
                descr = list.getDescription();
            }

            // A failing rename is printed and the remaining rows are still processed. Both maps
            // are cleared afterwards either way.
            try {
                DispatchListController.getInstance().renameDispatchList(list, name, descr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        changedDescr.clear();
        tableModel.getChangedNames().clear();
    }

    /**
     * Drops the pending entry of the removed row and moves the keys of later rows up by one.
     */
    private void shiftPendingKeys(Map map, int removedIdx) {
        // The shifted entries go into a new map that is copied back, so the loop never modifies
        // the map it iterates. For example, keys {0, 2, 3} with row 2 removed become {0, 2}, where
        // the new 2 holds the old row 3's value.
        Map shifted = new HashMap();
        for (Iterator entryIter = map.entrySet().iterator(); entryIter.hasNext();) {
            Map.Entry entry = (Map.Entry) entryIter.next();
            int idx = ((Integer) entry.getKey()).intValue();
            if (idx < removedIdx) {
                shifted.put(entry.getKey(), entry.getValue());
            } else if (idx > removedIdx) {
                shifted.put(new Integer(idx - 1), entry.getValue());
            }
        }
        map.clear();
        map.putAll(shifted);
    }

    /**
     * Opens the modal dispatch list editor: a one-column table of all lists on the left, the
     * members of the selected list in the middle and its description on the right. New, change and
     * delete act on the database at once. Name and description edits stay pending until commit,
     * and cancel drops them.
     */
    private void startDispDialog() throws SQLException, RMIException {
        final JDialog dispDialog;
        dispDialog = new JDialog(this);
        dispDialog.setModal(true);
        String str = "Verteilerlisten";
        dispDialog.setTitle(str);

        final JPanel contentPane = new JPanel();
        dispDialog.setContentPane(contentPane);

        final JPanel adminPanel = new JPanel();
        adminPanel.setLayout(new BoxLayout(adminPanel, BoxLayout.X_AXIS));

        final JPanel dispPanel = new JPanel();
        dispPanel.setLayout(new BoxLayout(dispPanel, BoxLayout.Y_AXIS));
        dispPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));

        final JPanel userPanel = new JPanel();
        userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.Y_AXIS));
        userPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        final JPanel descrPanel = new JPanel();
        descrPanel.setLayout(new BoxLayout(descrPanel, BoxLayout.Y_AXIS));
        descrPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 10));

        dispDialog.getContentPane().setLayout(new BorderLayout());
        dispDialog.getContentPane().add(adminPanel, BorderLayout.CENTER);

        adminPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        adminPanel.add(dispPanel);
        adminPanel.add(Box.createHorizontalStrut(10));
        adminPanel.add(userPanel);
        adminPanel.add(Box.createHorizontalStrut(10));
        adminPanel.add(descrPanel);

        dispPanel.add(Box.createVerticalStrut(10));
        userPanel.add(Box.createVerticalStrut(10));
        descrPanel.add(Box.createVerticalStrut(10));

        final JLabel dispLabel = new JLabel("Verteiler");
        Map fontAttribs = new HashMap(dispLabel.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        dispLabel.setFont(Font.getFont(fontAttribs));
        dispLabel.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(dispLabel, BorderLayout.NORTH);
        tmpPanel.setMaximumSize(new Dimension(3000, (int) dispLabel.getPreferredSize().getHeight()));
        dispPanel.add(tmpPanel);
        dispPanel.add(Box.createVerticalStrut(20));
        final Dimension dispLabelDim = dispLabel.getPreferredSize();
        // distList shows the members of the selected table row. The selection listener replaces
        // its contents on every row change.
        final JList distList = new SearchableList(new ListBasedListModel());

        distList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final ListCellRenderer cellRenderer = distList.getCellRenderer();
        // The wrapped renderer is always called with isSelected and cellHasFocus false, so member
        // entries are never highlighted.
        distList.setCellRenderer(new ListCellRenderer() {

            public Component getListCellRendererComponent(JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
                return cellRenderer.getListCellRendererComponent(list, value, index, false, false);
            }
        });
        JScrollPane scl = new JScrollPane();
        // Fresh models are built on each opening and filled with all lists from the controller.
        // The new tableModel starts with an empty name map, and changedDescr is cleared below, so
        // no pending edits carry over between openings.
        List allLists = DispatchListController.getInstance().getAllLists();
        leftModel = new ListBasedListModel();
        tableModel = new ListBasedTableModel(leftModel);
        leftModel.setInternalList(allLists);
        final JTable dispList = new JTable(tableModel);
        // This client property stops a plain key press from starting an edit. Together with the
        // two-click editor below, names can be edited only by double-click.
        dispList.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        changedDescr.clear();

        // Cell selection with single selection amounts to selecting one row, since the table has
        // only one column.
        dispList.setRowSelectionAllowed(false);
        dispList.setColumnSelectionAllowed(false);
        dispList.setCellSelectionEnabled(true);
        dispList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The column renderer copies the member list's colours, so the table looks and highlights
        // like a list.
        dispList.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                JComponent comp = (JComponent) super.getTableCellRendererComponent(table,
                        value, isSelected, hasFocus, row, column);
                comp.setOpaque(true);
                if (isSelected) {
                    comp.setBackground(distList.getSelectionBackground());
                    comp.setForeground(distList.getSelectionForeground());
                } else {
                    comp.setBackground(distList.getBackground());
                    comp.setForeground(distList.getForeground());
                }
                return comp;
            }
        });
        final JTextField editorTextField = new JTextField();
        DefaultCellEditor tabCellEditor = new DefaultCellEditor(editorTextField) {

            {
                this.setClickCountToStart(2);
            }
        };
        dispList.getColumnModel().getColumn(0).setCellEditor(tabCellEditor);
        dispList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dispList.setTableHeader(null);

        final JButton newButton = new JButton("Neu");
        final JButton changeButton = new JButton("Ändern");
        final JButton delButton = new JButton("Löschen");
        // commitButton starts disabled. A name edit in the table model or a description edit
        // enables it.
        commitButton.setEnabled(false);
        final JButton cancelButton = new JButton("Abbrechen");


        final Action changeAction = new AbstractAction() {

            // Opens the user assignment dialog on a clone of the selected list. On OK, the added
            // and removed users are written to the database and the clone replaces the list at the
            // selected row in both the table and the member list. On cancel nothing changes. The
            // change button is enabled only while a row is selected.
            public void actionPerformed(final ActionEvent e) {
                try {
                    // The id is read from the current list before the dialog opens and is used for
                    // the database update of the clone's changes.
                    int listId = selectedDispatchList.getId();
                    DispatchList changedList = changeSelectedDispatcher();
                    if (changedList != null) {
                        Set addedUsers = changedList.getAddedUsers();
                        Set removedUsers = changedList.getRemovedUsers();
                        // insert into database
                        DispatchListController.getInstance().updateDispatchList(listId, addedUsers, removedUsers);
                        //set new value in model
                        selectedDispatchList = changedList;
                        ((ListBasedTableModel) dispList.getModel()).getListModel().set(selectedDispatchListIdx, changedList);
                        ((ListBasedListModel) distList.getModel()).setInternalList(selectedDispatchList);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        final Action commitAction = new AbstractAction() {

            // Commit writes the pending renames, disables the button again and closes the editor.
            public void actionPerformed(final ActionEvent e) {
                try {
                    commitChanges();
                    commitButton.setEnabled(false);
                    dispDialog.setVisible(false);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        final Action delAction = new AbstractAction() {

            // After confirmation, the list is first deleted in the database. Pending edits of
            // later rows are then shifted so they stay with their lists, and the row is removed
            // from the model. Afterwards row 0 is selected, or, with no rows left, the selection
            // is cleared and change and delete are disabled.
            public void actionPerformed(final ActionEvent e) {
                int confirmed = JOptionPane.showConfirmDialog(null,
                        "Sind Sie sicher, daß sie die Verteilerliste löschen wollen?",
                        "Bestätigen",
                        JOptionPane.YES_NO_OPTION);
                if (confirmed != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    int listId = selectedDispatchList.getId();
                    DispatchList delList = selectedDispatchList;
                    // delete from database
                    DispatchListController.getInstance().deleteDispatchList(listId);
                    int delIdx = selectedDispatchListIdx;
                    shiftPendingKeys(((ListBasedTableModel) dispList.getModel()).getChangedNames(), delIdx);
                    shiftPendingKeys(changedDescr, delIdx);
                    //remove from model
                    ((ListBasedTableModel) dispList.getModel()).getListModel().remove(delList);
                    ((ListBasedTableModel) dispList.getModel()).getListModel().fire();
                    int size = dispList.getModel().getRowCount();
                    if (size == 0) {
                        dispList.getSelectionModel().clearSelection();
                        changeButton.setEnabled(false);
                        delButton.setEnabled(false);
                    } else {
                        dispList.getSelectionModel().setSelectionInterval(0, 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        final Action newAction = new AbstractAction() {


            // Asks for a name and description, inserts the new list into the database, appends it
            // to the model and selects the last row. The user assignment dialog then opens right
            // away. Members chosen there are written under the id read from the list after
            // insertion.
            public void actionPerformed(final ActionEvent e) {
                try {
                    DispatchList newDispatchList = newDispatcher();
                    if (newDispatchList != null) {
                        // insert into database
                        DispatchListController.getInstance().insertDispatchList(newDispatchList);
                        //add to model
                        ((ListBasedTableModel) dispList.getModel()).getListModel().add(newDispatchList);
                        ((ListBasedTableModel) dispList.getModel()).getListModel().fire();
                        // Selecting the new last row updates selectedDispatchList and
                        // selectedDispatchListIdx through the listener before
                        // changeSelectedDispatcher reads them.
                        dispList.getSelectionModel().setSelectionInterval(dispList.getModel().getRowCount() - 1, dispList.getModel().getRowCount() - 1);
                        changeButton.setEnabled(true);
                        delButton.setEnabled(true);

                        int listId = newDispatchList.getId();
                        DispatchList changedList = changeSelectedDispatcher();
                        if (changedList != null) {
                            Set addedUsers = changedList.getAddedUsers();
                            Set removedUsers = changedList.getRemovedUsers();
                            // insert into database
                            DispatchListController.getInstance().updateDispatchList(listId, addedUsers, removedUsers);
                            //set new value in model
                            selectedDispatchList = changedList;
                            ((ListBasedTableModel) dispList.getModel()).getListModel().set(selectedDispatchListIdx, changedList);
                            ((ListBasedListModel) distList.getModel()).setInternalList(selectedDispatchList);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        final JTextArea descrContentArea = new JTextArea();
        descrContentArea.setLineWrap(true);
        descrContentArea.setEditable(true);
        // Records a pending description, keyed by the selected row, when the trimmed text differs
        // from the stored one, and enables commit. Typing the stored text back does not remove an
        // entry that was already recorded.
        descrContentArea.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                documentChanged(e);
            }

            public void removeUpdate(DocumentEvent e) {
                documentChanged(e);
            }

            public void changedUpdate(DocumentEvent e) {
                documentChanged(e);
            }

            public void documentChanged(DocumentEvent e) {
                if (!documentListenerdisabled && selectedDispatchList != null &&
                        !descrContentArea.getText().trim().equals(selectedDispatchList.getDescription().trim())) {
                    changedDescr.put(new Integer(selectedDispatchListIdx),
                            descrContentArea.getText().trim());
                    commitButton.setEnabled(true);
                }
            }
        });

        dispList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // Keeps selectedDispatchListIdx, selectedDispatchList, the member list and the
            // description in step with the table row. A pending description is shown instead of
            // the stored one, and the text is set with the document listener disabled so it is not
            // recorded as an edit.
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    if (!dispList.getSelectionModel().isSelectionEmpty()) {
                        selectedDispatchListIdx = dispList.getSelectionModel().getMinSelectionIndex();
                        selectedDispatchList = (DispatchList) leftModel.get(selectedDispatchListIdx);
                        ((ListBasedListModel) distList.getModel()).setInternalList(selectedDispatchList);
                        // This local changedDescr shadows the field, hence the FilePane.this
                        // qualifier on the lookup.
                        String changedDescr = (String) FilePane.this.changedDescr.get(new Integer(selectedDispatchListIdx));
                        documentListenerdisabled = true;
                        descrContentArea.setText(changedDescr == null ? selectedDispatchList.getDescription() : changedDescr);
                        documentListenerdisabled = false;
                    } else {
                        // With no selection, the index goes back to -1 and the member list is
                        // emptied.
                        selectedDispatchListIdx = -1;
                        selectedDispatchList = null;
                        ((ListBasedListModel) distList.getModel()).setInternalList(new LinkedList());
                    }
                    boolean selected = dispList.getSelectionModel().getMaxSelectionIndex() >= 0;
                    changeButton.setEnabled(selected);
                    delButton.setEnabled(selected);
                }
            }
        });

        editorTextField.addFocusListener(new FocusAdapter() {

            // When the name editor inside the table loses focus, editing is cancelled. Cancelling
            // does not call setValueAt, so a name not confirmed with Enter is discarded.
            public void focusLost(FocusEvent e) {
                if (dispList ==
                        ((JComponent) e.getSource()).getParent()) {
                    TableCellEditor cellEditor = dispList.getCellEditor();
                    if (cellEditor != null) {
                        System.out.println("editing canceled by focus loss");
                        cellEditor.cancelCellEditing();
                    }
                }


            }
        });



        // Selecting the first row fires the listener above, so the editor opens showing that
        // list's members and description.
        if (dispList.getModel().getRowCount() > 0) {
            dispList.getSelectionModel().setSelectionInterval(0, 0);
        }

        scl.getViewport().add(dispList);
        dispPanel.add(scl);
        dispPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 0));

        final JLabel userLabel = new JLabel("Anwender");
        fontAttribs = new HashMap(userLabel.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        userLabel.setFont(Font.getFont(fontAttribs));
        userLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(userLabel, BorderLayout.NORTH);
        tmpPanel.setMaximumSize(new Dimension(3000, (int) userLabel.getPreferredSize().getHeight()));
        userPanel.add(tmpPanel);
        userPanel.add(Box.createVerticalStrut(20));
        final Dimension userLabelDim = userLabel.getPreferredSize();
        JScrollPane scr = new JScrollPane();
        scr.getViewport().add(distList);
        userPanel.add(scr);
        userPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        userPanel.setPreferredSize(new Dimension(300, (int) dispPanel.getPreferredSize().getHeight()));

        final JLabel descrLabel = new JLabel("Beschreibung");
        fontAttribs = new HashMap(descrLabel.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        descrLabel.setFont(Font.getFont(fontAttribs));
        descrLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(descrLabel, BorderLayout.NORTH);
        tmpPanel.setMaximumSize(new Dimension(3000, (int) descrLabel.getPreferredSize().getHeight()));
        descrPanel.add(tmpPanel);
        descrPanel.add(Box.createVerticalStrut(20));
        final JScrollPane scc = new JScrollPane();
        scc.getViewport().add(descrContentArea);
        descrPanel.add(scc);
        descrPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
        descrPanel.add(scc);

        final Dimension descrLabelDim = descrLabel.getPreferredSize();
        // All three headers get the widest label width at the user label's height. Each scroll
        // area gets that width plus 40 and eight label heights, so a 90x16 label gives 130x128.
        int max = Math.max(Math.max(userLabelDim.width, dispLabelDim.width), descrLabelDim.width);
        Dimension labelDim = new Dimension(max, userLabelDim.height);
        dispLabel.setMinimumSize(labelDim);
        dispLabel.setPreferredSize(labelDim);
        userLabel.setMinimumSize(labelDim);
        userLabel.setPreferredSize(labelDim);
        descrLabel.setMinimumSize(labelDim);
        descrLabel.setPreferredSize(labelDim);

        final Dimension listDim = new Dimension(labelDim.width + 40, labelDim.height * 8);
        scl.setMinimumSize(listDim);
        scl.setPreferredSize(listDim);
        scr.setMinimumSize(listDim);
        scr.setPreferredSize(listDim);
        scc.setMinimumSize(listDim);
        scc.setPreferredSize(listDim);

        // The other buttons take commitButton's preferred size, so the row shows equal buttons.
        newButton.setPreferredSize(commitButton.getPreferredSize());
        changeButton.setPreferredSize(commitButton.getPreferredSize());
        delButton.setPreferredSize(commitButton.getPreferredSize());
        cancelButton.setPreferredSize(commitButton.getPreferredSize());

        Box box = Box.createHorizontalBox();
        JPanel boxPanel = new JPanel();
        boxPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        boxPanel.add(box);
        dispDialog.getContentPane().add(boxPanel, BorderLayout.SOUTH);
        box.add(Box.createHorizontalGlue());
        box.add(newButton);
        box.add(Box.createHorizontalStrut(10));
        box.add(changeButton);
        box.add(Box.createHorizontalStrut(10));
        box.add(delButton);
        box.add(Box.createHorizontalStrut(10));
        box.add(commitButton);
        box.add(Box.createHorizontalStrut(10));
        box.add(cancelButton);
        box.add(Box.createHorizontalGlue());

        newButton.addActionListener(newAction);
        changeButton.addActionListener(changeAction);
        commitButton.addActionListener(commitAction);
        delButton.addActionListener(delAction);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispDialog.setVisible(false);
            }
        });

        dispDialog.pack();


        // Screenmitte
        // Umrechnen in Bildschirmkoordinaten
        Rectangle dialogBounds = dispDialog.getBounds();
        // Centred on the default screen the same way as the subscription dialog.
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int offsetX = (screenBounds.width - dialogBounds.width) / 2;
        int offsetY = (screenBounds.height - dialogBounds.height) / 2;
        dispDialog.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);


        // The editor is modal, so this call returns only after commit or cancel hides it.
        dispDialog.setVisible(true);
        // commitAction is added to the shared commitButton on every opening. Removing it here
        // stops later openings from also running this closed dialog's action.
        commitButton.removeActionListener(commitAction);
    }

    /**
     * Edits a clone of selectedDispatchList, so the original stays untouched if the user cancels.
     * Returns the clone only after OK; otherwise, or when no list is selected, it returns null.
     */
    private DispatchList changeSelectedDispatcher() throws SQLException, RMIException {

        if (selectedDispatchList != null) {
            DispatchList clone = DispatchListController.getInstance().createDispatchListClone(selectedDispatchList);

            changeDispatcher(clone);
            if (dispDialogOk) {
                return clone;
            }
        }
        return null;

    }

    /**
     * Modal two-list dialog for assigning users. All known users not yet in dispatchList are on
     * the left and its members on the right, moved between them with the arrow buttons.
     * dispatchList is changed in place and is the right list's model, and startTransaction is
     * called on it before any move. The result is reported through dispDialogOk.
     */
    private void changeDispatcher(final DispatchList dispatchList) throws SQLException, RMIException {
        dispatchList.startTransaction();

        final JDialog dispDialog;
        dispDialog = new JDialog(this);
        dispDialog.setModal(true);
        dispDialog.setTitle(dispatchList.getName());

        final JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        dispDialog.setContentPane(contentPane);

        final JPanel adminPanel = new JPanel();
        final JPanel buttonPanel = new JPanel();
        adminPanel.setLayout(new BoxLayout(adminPanel, BoxLayout.X_AXIS));
        adminPanel.setMinimumSize(new Dimension(700, 300));

        final JPanel userPanel = new JPanel();
        userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.Y_AXIS));
        userPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));

        final JPanel distPanel = new JPanel();
        distPanel.setLayout(new BoxLayout(distPanel, BoxLayout.Y_AXIS));
        distPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 10));

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));


        dispDialog.getContentPane().setLayout(new BorderLayout());
        dispDialog.getContentPane().add(adminPanel, BorderLayout.CENTER);

        adminPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        adminPanel.add(Box.createHorizontalGlue());
        // The 300-pixel vertical strut gives the row its height.
        adminPanel.add(Box.createVerticalStrut(300));
        adminPanel.add(userPanel);
        adminPanel.add(Box.createHorizontalStrut(10));
        adminPanel.add(Box.createHorizontalGlue());
        adminPanel.add(buttonPanel);
        adminPanel.add(Box.createHorizontalGlue());
        adminPanel.add(Box.createHorizontalStrut(10));
        adminPanel.add(distPanel);
        adminPanel.add(Box.createHorizontalGlue());

        userPanel.add(Box.createVerticalStrut(10));
        distPanel.add(Box.createVerticalStrut(10));
        buttonPanel.add(Box.createVerticalStrut(10));

        final JLabel userLabel = new JLabel("Anwender");
        Map fontAttribs = new HashMap(userLabel.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        userLabel.setFont(Font.getFont(fontAttribs));
        userLabel.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(userLabel, BorderLayout.CENTER);
        tmpPanel.setMaximumSize(new Dimension(3000, (int) userLabel.getPreferredSize().getHeight()));
        userPanel.add(tmpPanel);
        userPanel.setPreferredSize(new Dimension(300, 0));
        userPanel.add(Box.createVerticalStrut(20));
        final Dimension userLabelDim = userLabel.getPreferredSize();
        JScrollPane scl = new JScrollPane();

        // users not yet in the dispatch list; built on a clone of the complete
        // user list so the original list is never touched
        DispatchList missingUsersList = DispatchListController.getInstance().
                createDispatchListClone(DispatchListController.getInstance().getCompleteUsersList());
        // removeAll drops every user who is already a member, leaving only the candidates.
        missingUsersList.removeAll(dispatchList);
        final JList userList = new SearchableList(missingUsersList);

        scl.getViewport().add(userList);
        userPanel.add(scl);
        userPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 0));

        final JLabel distLabel = new JLabel("Verteiler");
        fontAttribs = new HashMap(distLabel.getFont().getAttributes());
        fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        distLabel.setFont(Font.getFont(fontAttribs));
        distLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tmpPanel = new JPanel(new BorderLayout());
        tmpPanel.add(distLabel, BorderLayout.CENTER);
        tmpPanel.setMaximumSize(new Dimension(3000, (int) distLabel.getPreferredSize().getHeight()));
        distPanel.add(tmpPanel);
        distPanel.setPreferredSize(new Dimension(300, 0));
        distPanel.add(Box.createVerticalStrut(20));
        Dimension distLabelDim = distLabel.getPreferredSize();
        final Dimension labelDim = new Dimension(Math.max(userLabelDim.width, distLabelDim.width), userLabelDim.height);
        userLabel.setMinimumSize(labelDim);
        userLabel.setPreferredSize(labelDim);
        distLabel.setMinimumSize(labelDim);
        distLabel.setPreferredSize(labelDim);
        // This strut places the arrow buttons below the header label and its 20-pixel gap, level
        // with the top of the lists.
        buttonPanel.add(Box.createVerticalStrut(labelDim.height + 20));
        JScrollPane scr = new JScrollPane();
        JList distList = new SearchableList(dispatchList);
        scr.getViewport().add(distList);
        distPanel.add(scr);
        distPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));

        Dimension listDim = new Dimension(labelDim.width + 40, labelDim.height * 8);

        scl.setMinimumSize(listDim);
        scl.setPreferredSize(listDim);
        scr.setMinimumSize(listDim);
        scr.setPreferredSize(listDim);

        JButton leftButton = new javax.swing.JButton("-->");
        JButton rightButton = new javax.swing.JButton("<--");

        // Both arrow buttons take the first button's height and the wider of the two widths.
        int h = leftButton.getPreferredSize().height;
        int w = Math.max(leftButton.getPreferredSize().width, rightButton.getPreferredSize().width);
        Dimension dim = new Dimension(w, h);
        leftButton.setMinimumSize(dim);
        leftButton.setPreferredSize(dim);
        leftButton.setMaximumSize(dim);
        rightButton.setMinimumSize(dim);
        rightButton.setPreferredSize(dim);
        rightButton.setMaximumSize(dim);
        leftButton.addActionListener(new ActionListener() {

            // Moves the selected candidates into the list, each at its sorted position. It then
            // removes them from the candidates and fires both models so both views refresh.
            public void actionPerformed(ActionEvent e) {
                Collection selectedValues = Arrays.asList(userList.getSelectedValues());
                DispatchList listModel = (DispatchList) distList.getModel();
                for (Iterator selIter = selectedValues.iterator(); selIter.hasNext();) {
                    Comparable selectedValue = (Comparable) selIter.next();
                    listModel.add(getInsertPosition(listModel, selectedValue), selectedValue);
                }
                missingUsersList.removeAll(selectedValues);
                listModel.fire();
                missingUsersList.fire();
            }
        });
        rightButton.addActionListener(new ActionListener() {

            // Moves the selected members back to the candidates at their sorted positions,
            // removing them from the list first.
            public void actionPerformed(ActionEvent e) {
                Collection selectedValues = Arrays.asList(distList.getSelectedValues());
                DispatchList listModel = (DispatchList) distList.getModel();
                listModel.removeAll(selectedValues);
                for (Iterator selIter = selectedValues.iterator(); selIter.hasNext();) {
                    Comparable selectedValue = (Comparable) selIter.next();
                    missingUsersList.add(getInsertPosition(missingUsersList, selectedValue), selectedValue);
                }
                listModel.fire();
                missingUsersList.fire();
            }
        });
        Box leftBox = new Box(0);
        leftBox.add(Box.createHorizontalGlue());
        leftBox.add(leftButton);
        leftBox.add(Box.createHorizontalGlue());
        buttonPanel.add(leftBox);
        buttonPanel.add(Box.createVerticalStrut(10));
        Box rightBox = new Box(0);
        rightBox.add(Box.createHorizontalGlue());
        rightBox.add(rightButton);
        rightBox.add(Box.createHorizontalGlue());
        buttonPanel.add(rightBox);
        buttonPanel.add(Box.createVerticalStrut(10));

        JPanel boxPanel;
        final JButton okButton = new JButton("Übernehmen");
        final JButton cancelButton = new JButton("Abbrechen");
        cancelButton.setPreferredSize(okButton.getPreferredSize());
        Box box = Box.createHorizontalBox();
        boxPanel = new JPanel(new BorderLayout());
        boxPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        boxPanel.add(box, BorderLayout.CENTER);
        dispDialog.getContentPane().add(boxPanel, BorderLayout.SOUTH);
        box.add(Box.createHorizontalGlue());
        box.add(okButton);
        box.add(Box.createHorizontalStrut(10));
        box.add(cancelButton);
        box.add(Box.createHorizontalGlue());

        // OK and cancel only hide the dialog and set dispDialogOk; the moves have already been
        // applied to dispatchList.
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispDialog.setVisible(false);
                dispDialogOk = false;
            }

        });
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispDialog.setVisible(false);
                dispDialogOk = true;
            }

        });

        dispDialog.pack();


        // Screenmitte
        // Umrechnen in Bildschirmkoordinaten
        Rectangle dialogBounds = dispDialog.getBounds();
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int offsetX = (screenBounds.width - dialogBounds.width) / 2;
        int offsetY = (screenBounds.height - dialogBounds.height) / 2;
        dispDialog.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);


        dispDialog.setVisible(true);
    }

    /**
     * Binary search for the index at which obj keeps an ascending list sorted, recursing into the
     * half it belongs to. Elements equal to obj stay before it. For [b, d, f] and e: pos is 1 and
     * e is not below d, so the result is 1 plus the position in [d, f]. There pos is 1 and e is
     * below f, so the search continues in [d], giving 1. The total is 2, between d and f. The list
     * must already be sorted by compareTo.
     */
    private int getInsertPosition(List list, Comparable obj) {
        int size = list.size();
        if (size == 0) {
            return 0;
        }
        if (size == 1) {
            return obj.compareTo(list.get(0)) < 0 ? 0 : 1;
        }
        int pos = size / 2;
        return obj.compareTo(list.get(pos)) < 0 ?
                getInsertPosition(list.subList(0, pos), obj) :
                pos + getInsertPosition(list.subList(pos, size), obj);
    }

    /**
     * Modal picker over all dispatch lists with their descriptions. It preselects
     * reportDispatcher, sets dispatcherSelected and dispatcherActive according to the button used,
     * and returns the selected list only after OK; otherwise it returns null.
     */
    private DispatchList selectDispatcher() throws SQLException, RMIException {
        final JDialog dispDialog = new JDialog(this);
        dispDialog.setModal(true);
        dispDialog.setTitle("Verteilerlisten");

        JPanel distPanel = new JPanel();
        JPanel buttonPanel = new JPanel();

        distPanel.setLayout(new BoxLayout(distPanel, BoxLayout.X_AXIS));
        distPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());

        dispDialog.getContentPane().setLayout(new BorderLayout());
        dispDialog.getContentPane().add(distPanel, BorderLayout.CENTER);
        dispDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        JScrollPane scl = new JScrollPane();

        List allLists = DispatchListController.getInstance().getAllLists();
        ListBasedListModel listBasedListModel = new ListBasedListModel();
        listBasedListModel.setInternalList(allLists);
        JList distList = new JList(listBasedListModel);
        distList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // setSelectedValue finds the entry using equals on the list elements. Because the
        // description listener is added later, the description area starts empty.
        if (reportDispatcher != null) {
            distList.setSelectedValue(reportDispatcher, true);
        }
        final JTextArea descrArea = new JTextArea();
        descrArea.setLineWrap(true);
        scl.getViewport().add(distList);
        distPanel.add(scl);
        distPanel.add(Box.createHorizontalStrut(5));
        scl = new JScrollPane();
        scl.getViewport().add(descrArea);
        distPanel.add(scl);


        distList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                DispatchList selectedDispatchList = (DispatchList) distList.getSelectedValue();
                if (selectedDispatchList != null) {
                    String description = selectedDispatchList.getDescription();
                    descrArea.setText(description);
                }
            }
        });

        JButton okButton = new JButton("Übernehmen");
        final JButton backButton = new JButton("Zurücksetzen");
        JButton cancelButton = new JButton("Abbrechen");
        cancelButton.setPreferredSize(backButton.getPreferredSize());
        okButton.setPreferredSize(backButton.getPreferredSize());
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(backButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());

        // Cancel clears both flags, OK sets both, and reset sets only dispatcherSelected. The
        // subscription dialog treats the reset case as removing the current list.
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispDialog.setVisible(false);
                dispatcherSelected = false;
                dispatcherActive = false;
            }

        });
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispDialog.setVisible(false);
                dispatcherSelected = true;
                dispatcherActive = true;
            }

        });
        backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispDialog.setVisible(false);
                dispatcherSelected = true;
                dispatcherActive = false;
            }

        });

        dispDialog.pack();


        // Screenmitte
        // Umrechnen in Bildschirmkoordinaten
        Rectangle dialogBounds = dispDialog.getBounds();
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int offsetX = (screenBounds.width - dialogBounds.width) / 2;
        int offsetY = (screenBounds.height - dialogBounds.height) / 2;
        dispDialog.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);


        dispDialog.setVisible(true);
        // After OK with no row picked, getSelectedValue is null, so the caller clears the list
        // just as it does after reset.
        if (dispatcherActive) {
            return (DispatchList) distList.getSelectedValue();
        } else {
            return null;
        }
    }

    /**
     * Asks for the name and description of a new list. After OK it returns an empty DispatchList
     * built from them with id 0; after cancel it returns null. A name that fails the validator
     * keeps the dialog open.
     */
    private DispatchList newDispatcher() {
        final JDialog dispDialog = new JDialog(this);
        dispDialog.setModal(true);
        dispDialog.setTitle("neue Verteilerliste");

        JPanel namePanel = new JPanel();
        JPanel textPanel = new JPanel();
        JPanel descrPanel = new JPanel();
        JPanel buttonPanel = new JPanel();

        String nameTitle = "Name der Verteilerliste";
        // Same text lookup with key fallback as elsewhere in this class, applied to both field
        // titles.
        if ((DibEisa.m_TextSys == null) || ((nameTitle = (String) DibEisa.m_TextSys.get("Name der Verteilerliste")) == null)) {
            System.out.println("Schluessel \"Name der Verteilerliste\" nicht gefunden");
            nameTitle = "Name der Verteilerliste";
        }
        String descrTitle = "Beschreibung der Verteilerliste";
        if ((DibEisa.m_TextSys == null) || ((descrTitle = (String) DibEisa.m_TextSys.get("Beschreibung der Verteilerliste")) == null)) {
            System.out.println("Schluessel \"Beschreibung der Verteilerliste\" nicht gefunden");
            descrTitle = "Beschreibung der Verteilerliste";
        }
        namePanel.setLayout(new BorderLayout());
        descrPanel.setLayout(new BorderLayout());
        textPanel.setLayout(new BorderLayout());
        textPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        // The invisible 150-pixel strut gives the description area its minimum height.
        textPanel.add(Box.createVerticalStrut(150), BorderLayout.EAST);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder());

        dispDialog.getContentPane().setLayout(new BorderLayout());
        dispDialog.getContentPane().add(textPanel, BorderLayout.CENTER);
        dispDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        final JButton okButton = new JButton("Übernehmen");
        JButton cancelButton = new JButton("Abbrechen");
        final JTextField nameField = new JTextField();
        namePanel.add(new JLabel(nameTitle), BorderLayout.NORTH);
        namePanel.add(nameField, BorderLayout.SOUTH);
        textPanel.add(namePanel, BorderLayout.NORTH);
        // Each edit of the name enables OK only while the field holds at least one character.
        nameField.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                check();
            }

            public void removeUpdate(DocumentEvent e) {
                check();
            }

            public void changedUpdate(DocumentEvent e) {
                check();
            }

            private void check() {
                okButton.setEnabled(nameField.getDocument().getLength() > 0);
            }
        });

        JScrollPane scl = new JScrollPane();
        final JTextArea descrArea = new JTextArea();
        descrArea.setLineWrap(true);

        scl.getViewport().add(descrArea);

        descrPanel.add(new JLabel(descrTitle), BorderLayout.NORTH);
        descrPanel.add(scl, BorderLayout.CENTER);
        textPanel.add(descrPanel, BorderLayout.CENTER);


        cancelButton.setPreferredSize(okButton.getPreferredSize());
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispatcherCreated = false;
                dispDialog.setVisible(false);
            }

        });
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String name = nameField.getText();
                // Uses the same name validator as report saving; on failure the hint is shown and
                // the dialog stays open.
                if (!NameValidatorFactory.getValidator().validateName(name)) {
                    JOptionPane.showMessageDialog(null, "In Namen von Verteilerlisten sind nur Buchstaben, Ziffern und Unterstriche zulässig", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                dispatcherCreated = true;
                dispDialog.setVisible(false);
            }

        });

        dispDialog.pack();

        Rectangle dialogBounds = dispDialog.getBounds();
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        int offsetX = (screenBounds.width - dialogBounds.width) / 2;
        int offsetY = (screenBounds.height - dialogBounds.height) / 2;
        dispDialog.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);

        dispDialog.setVisible(true);
        // Both texts are read after the modal dialog closes, and they are used only when
        // dispatcherCreated is true.
        String name = nameField.getText();
        String description = descrArea.getText();
        return dispatcherCreated ? DispatchListController.getInstance().createEmptyDispatchList(0, name, description) : null;
    }

    /**
     * Pair of an action code (OP_NONE, OP_LOAD, OP_SAVE or OP_DELETE) and its file name parameter,
     * with no setters. It records what the file dialog did.
     */
    public static final class Operation {
        public static final int OP_NONE = 0;
        public static final int OP_LOAD = 1;
        public static final int OP_SAVE = 2;
        public static final int OP_DELETE = 3;
        private int op = 0;
        private String param = null;

        public Operation(int op, String param) {
            this.op = op;
            this.param = param;
        }

        public int getOperationId() {
            return op;
        }

        public String getOperationParam() {
            return param;
        }
    }

    /**
     * single column table model showing the dispatch lists of a list model;
     * edited names are kept separately until they are committed
     */
    public final class ListBasedTableModel implements TableModel, ListDataListener {
        /**
         * Registered table listeners; fire() notifies each of them.
         */
        private final List listenerList = new ArrayList();
        /**
         * Pending name edits, mapping a row index (Integer) to the entered value. getValueAt shows
         * them in place of the list element, and commitChanges applies them.
         */
        private final Map changedNames = new HashMap();
        private final ListBasedListModel listModel;

        public ListBasedTableModel(ListBasedListModel listModel) {
            // Registers itself on the list model, so every change to the list is passed on to the
            // table as a whole-table change.
            this.listModel = listModel;
            this.listModel.addListDataListener(this);
        }

        public ListBasedListModel getListModel() {
            return listModel;
        }

        public Map getChangedNames() {
            return changedNames;
        }

        public void intervalAdded(ListDataEvent e) {
            fire();
        }

        public void intervalRemoved(ListDataEvent e) {
            fire();
        }

        public void contentsChanged(ListDataEvent e) {
            fire();
        }

        /**
         * Sends every listener a TableModelEvent for the whole table, which makes JTable reread
         * all rows. Null entries are skipped.
         */
        public void fire() {
            for (Iterator listenerIter = listenerList.iterator(); listenerIter.hasNext();) {
                TableModelListener listener = (TableModelListener) listenerIter.next();
                if (listener != null) {
                    listener.tableChanged(new TableModelEvent(this));
                }
            }
        }

        public int getRowCount() {
            return listModel.getSize();
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int columnIndex) {
            return "";
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * Every cell is editable. The two-click editor set in startDispDialog decides when editing
         * starts.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        /**
         * A pending name takes precedence over the list element, so row 0 with a pending "Team"
         * shows Team even before commit. Columns other than 0 yield null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                Integer key = new Integer(rowIndex);
                Object name = changedNames.get(key);
                return name == null ? listModel.getElementAt(rowIndex) : name;
            }
            return null;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Stores the edit as pending instead of changing the list, and enables the commit
            // button. The column index is ignored.
            changedNames.put(new Integer(rowIndex), aValue);
            commitButton.setEnabled(true);
        }

        public void addTableModelListener(TableModelListener l) {
            listenerList.add(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            listenerList.remove(l);
        }
    }
}
