/*
 * Prints the work table as paged output: the constructor copies the on-screen row-header and
 * colored tables into this table and places it in a hidden frame so it gets a laid-out size, and
 * print is the Printable callback. On its first call print runs getPageInfo, which measures the
 * header block, splits the table's width into column parts and splits its height into row bands.
 * Each page index is then mapped to a band and a part and handed to printTablePart. That method
 * draws the page texts, then shifts and clips the graphics so only that band and part of the
 * header and table are painted. The layout fields are filled by getPageInfo and read by
 * printTablePart, so getPageInfo must run first.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable class that prints the table information
 */
public class PrintTable extends JTable implements Printable {

    /**
     * Hidden frame made in the constructor; it holds the table in a scroll pane so the table is
     * laid out and scrollRectToVisible has a viewport to move.
     */
    private JFrame frame;
    private String m_title;
    private JTableHeader tableHeader;
    /**
     * Pixel x-offsets of the column-part boundaries: entry i is where part i starts and entry i+1
     * is where it ends, so there is one more entry than there are parts.
     */
    private int[] subTableSplit;
    /**
     * Set once getPageInfo has run; after that print never recomputes the layout for this
     * instance.
     */
    private boolean pageinfoCalculated;
    private int totalNumPages;
    private int subPageIndex;
    /**
     * Number of entries in subTableSplit, which is the column-part count plus one; print divides
     * by this value minus one.
     */
    private int subTableSplitSize;
    private double tableHeightOnFullPage; //height normally shown on full page
    private double headerHeight;
    /**
     * Table height printed below the full header block, always a whole multiple of rowHeight.
     */
    private double tableHeightOnFirstPage;
    private double pageWidth;
    private double pageHeight;
    private int fontHeight;
    /**
     * Laid-out pixel height of the whole table, read with getHeight once the hidden frame has been
     * packed.
     */
    private double tableHeight;
    private double rowHeight;
    /**
     * When true, every page repeats the full header block and so gets only tableHeightOnFirstPage
     * of rows.
     */
    private boolean completeInfoOnAllPages;
    /**
     * Wrapped text lines that describe the user's selection; getPageInfo builds them and the
     * header block draws them.
     */
    private Vector auswahl;

    /**
     * Reset through resetPrinting when the printer asks for a page past the last one.
     */
    private DruckPane _druckPane;

    /**
     * True when the fieldAlignmentEnabled property is "1"; the renderer then left-aligns CHAR
     * columns.
     */
    private boolean _alignment;

    /**
     * Cell renderer for the table with correct alignment, colors, ...
     */
    private class PrintColoredCellRenderer extends JLabel implements TableCellRenderer {
        /**
         * Picks the background by the variable behind the column and the foreground by variable
         * and numeric value; value must be a DoubleValue or null.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            super.setFont(de.pritanix.dibeisa.fonts.FontController.getInstance().getFont());

            // Print column 0 is the row header, so print column c maps to colored-table view
            // column c-1 before the view-to-model conversion through the sorter.
            column--;
            ColoredTableModel ctm = (ColoredTableModel) de.pritanix.dibeisa.WorkTableModelManager.getInstance().getColoredTable().getModel();
            int convIndex = ctm.colConvertViewToModel(column);
            TableSorter sortingModel = ctm.getModel();
            de.pritanix.dibeisa.WorkTableModel wtm = (de.pritanix.dibeisa.WorkTableModel) sortingModel.getModel();
            de.pritanix.dibeisa.dataprovider.DoubleValue val = (de.pritanix.dibeisa.dataprovider.DoubleValue) value;
            setBackground(de.pritanix.dibeisa.dataprovider.descript.DescriptController.getInstance().getCurrentDescript().getBackgroundColorFactory(wtm.getVar(convIndex)).getColor());
            // A null cell is colored as if its value were 0.
            setForeground(de.pritanix.dibeisa.dataprovider.descript.DescriptController.getInstance().getCurrentDescript().getColorFactory(de.pritanix.dibeisa.WorkTableModelManager.getInstance().getBDef(), wtm.getVar(convIndex)).getColor(val == null ? 0 : val.getDouble().doubleValue()));

            setHorizontalAlignment(SwingConstants.RIGHT);


            // With fieldAlignmentEnabled set, variables whose drill format is CHAR are left-aligned. All
            // others stay right-aligned.
            if (_alignment) {
                TableEntry ge = wtm.getVar(convIndex);
                String format = de.pritanix.dibeisa.dataprovider.descript.DescriptController.getInstance().getCurrentDescript().getDrillFormat(ge.getVarname());
                if ((format != null) && (format.trim().equalsIgnoreCase("CHAR")))
                    setHorizontalAlignment(SwingConstants.LEFT);
            }

            setAlignmentX(Component.RIGHT_ALIGNMENT);
            setOpaque(true); //MUST do this for background to show up.
            if (val == null) setText("");
            else {
                // Right-aligned text gets two trailing spaces below font size 9 and one with an
                // italic font, which moves it away from the cell's right edge.
                if (de.pritanix.dibeisa.fonts.FontController.getInstance().getFont().getSize() < 9)
                    setText(val.toString() + "  ");
                else {
                    if (de.pritanix.dibeisa.fonts.FontController.getInstance().getFont().isItalic())
                        setText(val.toString() + " ");
                    else
                        setText(val.toString());
                }
            }
            return this;
        }
    }

    public JFrame getFrame() {
        return frame;
    }

    public void setFrame(JFrame fr) {
        frame = fr;

    }

    /**
     * constructor of the PrintTable-class
     *
     * @param title         title of document
     * @param completeInfo  all information on all pages
     * @param druckPane     print pane that is reset after printing
     */
    public PrintTable(
            String title,
            boolean completeInfo,
            DruckPane druckPane) {
        // The model joins the row-header model and the colored model column by column; see
        // PrintTableModel.
        super(new PrintTableModel());
        m_title = title;
        pageinfoCalculated = false;
        totalNumPages = 0;
        subTableSplit = null;
        subPageIndex = 0;
        subTableSplitSize = 0;
        completeInfoOnAllPages = completeInfo;

        // The header gets a column model that holds the on-screen tables' own TableColumn objects,
        // so its labels and widths follow the screen.
        DefaultTableColumnModel tcm = new DefaultTableColumnModel();
        setRowHeight(WorkTableModelManager.getInstance().getRowHeaderTable().getRowHeight());
        tcm.addColumn(WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0));
        for (int i = 0; i < WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumnCount(); i++) {
            tcm.addColumn(WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumn(i));
        }
        getTableHeader().setColumnModel(tcm);

        // Preferred, minimum and maximum widths are all set to the header width, so cells cannot
        // resize and stay lined up under the header.
        TableColumn tc = getColumnModel().getColumn(0);
        tc.setCellRenderer(WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0).getCellRenderer());
        tc.setPreferredWidth(getTableHeader().getColumnModel().getColumn(0).getWidth());
        tc.setMinWidth(getTableHeader().getColumnModel().getColumn(0).getWidth());
        tc.setMaxWidth(getTableHeader().getColumnModel().getColumn(0).getWidth());

        for (int i = 1; i < getColumnModel().getColumnCount(); i++) {
            tc = getColumnModel().getColumn(i);
            PrintColoredCellRenderer pccr = new PrintColoredCellRenderer();
            tc.setCellRenderer(pccr);
            tc.setPreferredWidth(getTableHeader().getColumnModel().getColumn(i).getWidth());
            tc.setMinWidth(getTableHeader().getColumnModel().getColumn(i).getWidth());
            tc.setMaxWidth(getTableHeader().getColumnModel().getColumn(i).getWidth());
        }

        _druckPane = druckPane;

        String alignment = DibEisa.getResource().getProperties().getProperty("fieldAlignmentEnabled");
        _alignment = ((alignment != null) && (alignment.trim().equals("1")));

        final JTable tab = this;
        try {
            // Builds the hidden frame on the event thread and waits for it, so the table has a
            // realized height before getPageInfo reads it; interruption or an exception inside run
            // is only printed.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame = new JFrame();
                    frame.getContentPane().setLayout(new FlowLayout());

                    tab.setPreferredScrollableViewportSize(tab.getPreferredSize());

                    System.out.println("scrollable viewport size:" + tab.getPreferredScrollableViewportSize());
                    // The scroll pane is what lets scrollRectToVisible in printTablePart move the
                    // view.
                    JScrollPane sp = new JScrollPane(tab);
                    frame.getContentPane().add(sp);
                    frame.toBack();
                    frame.setVisible(false);
                    frame.setEnabled(false);
                    frame.setSize(tab.getPreferredScrollableViewportSize());
                    frame.pack();
                    System.out.println("frame size: " + frame.getSize());

                    frame.repaint();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Printmethod to write the document to outline
     *
     * @param pageIndex page to print
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        Graphics2D g2 = (Graphics2D) g;

        // The layout is computed once, from the first Graphics and PageFormat passed in.
        if (!pageinfoCalculated)
            getPageInfo(g, pageFormat);

        if (pageIndex >= totalNumPages) {
            //Reset des Druckvorgangs
            _druckPane.resetPrinting();
            return Printable.NO_SUCH_PAGE;
        }

        // The printing system may call print several times for one page, so the column part is
        // derived from pageIndex. Pages may therefore be requested in any order.
        // subTableSplitSize - 1 is the number of column parts.
        subPageIndex = pageIndex % (subTableSplitSize - 1);

        // Moves the origin to the printable area, so all later drawing is relative to its top-left
        // corner.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // Pages run band by band, with all column parts of a band first: with three parts
        // (subTableSplitSize 4), pageIndex 5 gives subPageIndex 2 and rowIndex 1, which is the
        // third part of the second band.
        int rowIndex = (pageIndex / (subTableSplitSize - 1));
        printTablePart(g2, pageFormat, rowIndex, subPageIndex);

        return (Printable.PAGE_EXISTS);
    }

    /**
     * Bestimmt die Anzahl der Seiten, die speziell fuer das Drucken wichtig ist.
     * Bestimmt die notwendigen Vorabinfos wie z.B. das Splitting der gesamten
     * Tabelle fuer breite Tabellen
     */
    public void getPageInfo(Graphics g, PageFormat pageFormat) {
        // Fills the layout fields from the font, header and page metrics and builds the selection
        // lines. It then splits the table across into column parts and down into row bands, and
        // multiplies the two counts into totalNumPages.
        subTableSplit = null;
        subTableSplitSize = 0;
        subPageIndex = 0;

        fontHeight = g.getFontMetrics().getHeight();
        tableHeader = getTableHeader();
        headerHeight = tableHeader.getHeight() + getRowMargin();
        pageHeight = pageFormat.getImageableHeight();
        pageWidth = pageFormat.getImageableWidth();


        // Needs the laid-out size produced by the constructor's hidden frame.
        tableHeight = getHeight();
        rowHeight = getRowHeight();


        auswahl = new Vector();

        TableEntry[] selection = BilddefinitionPane.getInstance().getUserSelection();
        // For each choice element of the current descript, collects the labels of the selected
        // entries that belong to it into a line that starts "Auswahl > label: " and separates
        // labels with commas.
        Iterator choiceIter = DescriptController.getInstance().getCurrentDescript().getChoiceElements().iterator();
        while (choiceIter.hasNext()) {
            de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry entry = (de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry) choiceIter.next();
            int match = 0;
            StringBuffer strBuf = new StringBuffer("Auswahl > ");
            strBuf.append(entry.getLabel());
            strBuf.append(": ");
            for (int j = 0; j < selection.length; j++) {
                //ausgewaehelt wird auch, wenn die Auswahl bei einem Taxnr und bei
                //der Untervariable erflogte!
                //also any_1 fuer Taxnr und any_2 fuer die Untervariable
                //das muss hier korrigiert werden
                String str = ((ChoiceElement) selection[j]).getVnr();
                // The base is the Vnr up to its last underscore, so any_1 and any_2 both give any;
                // a Vnr without an underscore makes substring throw.
                int idx = str.lastIndexOf('_');
                String base = str.substring(0, idx);
                if (entry.getVarname().trim().equalsIgnoreCase(base)) {
                    str = selection[j].getLabel();
                    if (match > 0) strBuf.append(", ");
                    // If the next label would make the line wider than the page, the line so far
                    // (with its trailing comma) is stored and a new line indented by five spaces
                    // is started; match is reset so no comma leads the new line.
                    if (pageWidth < SwingUtilities.computeStringWidth(g.getFontMetrics(), strBuf.toString() + str)) {
                        auswahl.addElement(strBuf.toString());
                        strBuf = new StringBuffer("     ");
                        match = 0;
                    }
                    strBuf.append(str);
                    match++;
                }
            }
            // Choice elements with no selected entry add no line.
            if (match > 0)
                auswahl.addElement(strBuf.toString());
        }

        double factor = 6.5 + auswahl.size();
        if (WorkTableModelManager.getInstance().getBDef().isCube())
            factor += 1;
        // The header block takes 6.5 font heights plus one per selection line, and one more for
        // cube definitions. Example: page height 700, header 20, font height 12 and two selection
        // lines give 700 - 20 - 12 * 8.5 = 578, which rounds down to 36 rows of 16, that is 576.
        tableHeightOnFirstPage = (int) (pageHeight - headerHeight - fontHeight * factor);
        tableHeightOnFirstPage = ((int) (tableHeightOnFirstPage / rowHeight)) * rowHeight;

        if (completeInfoOnAllPages)
            tableHeightOnFullPage = tableHeightOnFirstPage;
        else {
            // Later bands carry only a one-line title, so with the same numbers 700 - 20 - 36 =
            // 644 gives 40 rows, that is 640.
            tableHeightOnFullPage = (int) (pageHeight - headerHeight - fontHeight * 3);
            tableHeightOnFullPage = ((int) (tableHeightOnFullPage / rowHeight)) * rowHeight;
        }


        TableColumnModel tableColumnModel = tableHeader.getColumnModel();
        int columns = tableColumnModel.getColumnCount();
        int columnMargin = tableColumnModel.getColumnMargin();

        //Geht von maximal vorhandenen SubPages aus
        int[] temp = new int[columns + 2];
        int pageIndex = 0;
        temp[0] = 0;
        int length = 0;
        subTableSplitSize = 0;
        // Greedy split: columns are added to the current part until the next column plus the
        // column margin would exceed the page width; the part's end is then stored and that column
        // starts a new part. Example: page width 500, widths 200, 200, 200, margin 1 give
        // subTableSplit {0, 400, 600}.
        for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
            int columnWidth =
                    tableColumnModel.getColumn(columnIndex).getWidth();
            if (length + columnWidth + columnMargin > pageWidth) {
                pageIndex++;
                temp[pageIndex] =
                        temp[pageIndex - 1] + length;
                length = columnWidth;
                subTableSplitSize++;
            } else {
                length += columnWidth;
            }
        }

        // If length is still greater than zero, then there must be a
        // partial table on the right end that needs to be included.
        if (length > 0) {
            pageIndex++;
            temp[pageIndex] =
                    temp[pageIndex - 1] + length;
            subTableSplitSize++;
        }

        subTableSplitSize++; //plus 1 (fuer subSplitStartIndex = 0)

        // Now that we know how many pages there are, we can create
        // the final subTableSplit and initialize its elements from temp[].
        subTableSplit = new int[subTableSplitSize];
        for (int i = 0; i < subTableSplitSize; i++)
            subTableSplit[i] = temp[i];

        // For the vertical pagination, we take the first page, which might
        // have header text lines, and divide the remaining text into
        // equal-size blocks
        totalNumPages = (int) Math.ceil((tableHeight -
                tableHeightOnFirstPage) / tableHeightOnFullPage) + 1;

        // Example: table height 2000 with 576 and 640 gives ceil(1424 / 640) + 1 = 4 bands, and
        // with two column parts 8 pages. The first band is never taller than later ones, so a
        // short table still gets one band.
        totalNumPages *= (subTableSplitSize - 1);

        pageinfoCalculated = true;
    }

    /**
     * Prints the table with its header on the right position on paper
     *
     * @param g2         g2-object, printformat (settings such as line breaks, fonts, etc.)
     * @param pageFormat format of page
     * @param rowIndex   Row (as tables are split horizontally) of the table
     * @param columnIndex Column of the table
     */
    public void printTablePart(Graphics2D g2, PageFormat pageFormat,
                               int rowIndex, int columnIndex) {

        /** Quick and dirty Text-Einleitung */
        String pageNumber;
        // Page labels come from m_TextSys; when the table or the key is missing, the key itself is
        // used.
        if (de.pritanix.dibeisa.DibEisa.m_TextSys == null || (pageNumber = (String) de.pritanix.dibeisa.DibEisa.m_TextSys.get("Seite")) == null) {
            System.out.println("Schluessel \"Seite\" nicht gefunden");
            pageNumber = "Seite";
        }
        String pagePart;
        if (de.pritanix.dibeisa.DibEisa.m_TextSys == null || (pagePart = (String) de.pritanix.dibeisa.DibEisa.m_TextSys.get("Teil")) == null) {
            System.out.println("Schluessel \"Teil\" nicht gefunden");
            pagePart = "Teil";
        }

        // The page number is the band number, and the part number is added after it.
        pageNumber = pageNumber + " " + (rowIndex + 1);
        if (subTableSplitSize > 1)
            pageNumber += ", " + pagePart + " " + (columnIndex + 1);



        // This part's pixel range in table coordinates; the local pageWidth is the part's width,
        // and the texts are centered or right-aligned over it.
        int pageLeft = subTableSplit[columnIndex];
        int pageRight = subTableSplit[columnIndex + 1];
        int pageWidth = pageRight - pageLeft;

        int x = (pageWidth / 2) - SwingUtilities.computeStringWidth(
                g2.getFontMetrics(), pageNumber) / 2;
        x = x > 0 ? x : 0;

        // Drawn before any downward translation, one font height above the bottom of the printable
        // area.
        g2.drawString(pageNumber, x, (int) (pageHeight - fontHeight));

        Font f = g2.getFont();
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Date currentTime = new Date();
        String date = formatter.format(currentTime);
        String bild;
        // With no current picture definition the label is the localized "benutzerdefiniert". The
        // empty else closes the inner if, so the outer else pairs with the null check and uses the
        // picture definition's label.
        if (DescriptController.getInstance().getCurrentDescript().getCurrentBdef() == null)
            if (de.pritanix.dibeisa.DibEisa.m_TextSys == null || (bild = (String) de.pritanix.dibeisa.DibEisa.m_TextSys.get("benutzerdefiniert")) == null) {
                System.out.println("Schluessel \"benutzerdefiniert\" nicht gefunden");
                bild = "benutzerdefiniert";
            }
            else;
        else
            bild = WorkTableModelManager.getInstance().getBDef().getLabel().trim();

        // Full header block: each line is drawn at y = fontHeight and the origin is then moved
        // down, so the next drawString at the same y lands on the next line.
        if (completeInfoOnAllPages || rowIndex == 0) {
            x = pageWidth - SwingUtilities.computeStringWidth(g2.getFontMetrics(), date);
            g2.drawString(date, x, fontHeight);
            g2.translate(0, fontHeight);

            // The title is bold at 1.5 times the font size minus 2 (size 10 gives 13), and the
            // origin moves down by that same amount.
            g2.setFont(new Font(f.getName(), Font.BOLD, (int) (f.getSize() * 1.5) - 2));
            x = (pageWidth / 2) - SwingUtilities.computeStringWidth(g2.getFontMetrics(),
                    m_title) / 2;
            x = x > 0 ? x : 0;

            g2.drawString(m_title, x, fontHeight);
            g2.translate(0, (int) (f.getSize() * 1.5) - 2);


            g2.setFont(f);
            x = (pageWidth / 2) - SwingUtilities.computeStringWidth(g2.getFontMetrics(),
                    bild) / 2;
            x = x > 0 ? x : 0;

            g2.drawString(bild, x, fontHeight);
            g2.translate(0, fontHeight);

            g2.setFont(f);
            Enumeration en = auswahl.elements();
            while (en.hasMoreElements()) {
                g2.drawString((String) en.nextElement(), 0, fontHeight);
                g2.translate(0, fontHeight);
            }

            // Schreibe Drillpfad aus
            String str = ColoredTablePane.getDrillPfad();
            // A drill path that ends in a colon is skipped; no translation follows it here, so the
            // next translation moves past it.
            if (!str.endsWith(":"))
                g2.drawString(str, 0, fontHeight);


            // Bestimme Zeitragraum
            String zeitR = WorkTableModel.getActualWorkTableModel().getSelectedTime();
            if (zeitR != null) {
                g2.translate(0, fontHeight);
                zeitR = "Zeitraum: " + zeitR;
                g2.drawString(zeitR, 0, fontHeight);
            }

            // Bestimme Analysefuktion
            if (WorkTableModelManager.getInstance().getBDef().isCube()) {
                str = "";
                if (de.pritanix.dibeisa.DibEisa.m_TextSys == null || (str = (String) de.pritanix.dibeisa.DibEisa.m_TextSys.get("Analysevariable")) == null) {
                    System.out.println("Schluessel \"Analysevariable\" nicht gefunden");
                    str = "Analysevariable";
                }
                str += ": ";
                str += WorkTableModelManager.getInstance().getBDef().getLabel();
                g2.translate(0, fontHeight);
                g2.drawString(str, 0, fontHeight);
            }

        } else {
            // Bands after the first get a single centered line with the title, the picture label
            // and the date.
            g2.setFont(f);
            x = (pageWidth / 2) - SwingUtilities.computeStringWidth(g2.getFontMetrics(),
                    m_title + ": " + bild + " / " + date) / 2;
            x = x > 0 ? x : 0;
            g2.drawString(m_title + ": " + bild + " / " + date, x, fontHeight);

        }

        g2.translate(0, fontHeight);
        double clipHeight;
        // Height of this band's rows: the first-band budget or a full band, but never more than
        // what is left. With the numbers above, band 4 has 2000 - 2 * 640 - 576 = 144 left.
        if (rowIndex == 0) {
            clipHeight = Math.min(tableHeightOnFirstPage,
                    tableHeight);
        } else {
            clipHeight = Math.min(tableHeightOnFullPage,
                    tableHeight - (rowIndex - 1) * tableHeightOnFullPage - tableHeightOnFirstPage);
        }


        g2.translate(0, (int) (fontHeight * 1.2));

        // Shifting left by the part's start offset brings its columns to the left edge, and the
        // clip keeps the header to this part's range.
        x = -subTableSplit[columnIndex];
        g2.translate(x, 0);
        g2.setClip(pageLeft, 0, pageWidth, (int) headerHeight);
        tableHeader.paint(g2);
        g2.translate(0.0, headerHeight);
        if (rowIndex == 0) {
            g2.translate(0.0, 0.0);
            g2.setClip(pageLeft, 0, pageWidth, (int) clipHeight);
        } else {
            // Later bands move the table up by the height of all earlier bands and start the clip
            // at that height, so this band's rows sit right under the header.
            int totalRowHeight = (int) (tableHeightOnFirstPage) + (int) (tableHeightOnFullPage) * (rowIndex - 1);
            g2.translate(0.0, -tableHeightOnFullPage * (rowIndex - 1) - tableHeightOnFirstPage);
            g2.setClip(pageLeft, totalRowHeight, pageWidth, (int) clipHeight);
        }
        Rectangle clipBounds = g2.getClipBounds();
        System.out.println("clipbounds: " + clipBounds);

        // scrollRectToVisible only functional with JScrollPane container!
        scrollRectToVisible(clipBounds);
        // printAll paints the whole table, and the clip leaves only this band and part on the
        // page.
        printAll(g2);
    }


}
