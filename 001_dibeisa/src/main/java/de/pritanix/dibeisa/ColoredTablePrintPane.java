/*
 * Builds an off-screen, printable copy of the colored table. A label with the drill path sits on
 * top, the row-header table on the left and the data table in the center, each stacked below its
 * own header. The panel is wrapped in a hidden, disabled frame and packed, so it has a laid-out
 * size before print() scales and paints it as a single page.
 */
package de.pritanix.dibeisa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColoredTablePrintPane extends JPanel implements Printable {
    
    private JTable cTable, rhTable;
    private JLabel dLabel;
    private ColoredTablePane ctPane;
    private JFrame frame;
    
    public ColoredTablePrintPane(ColoredTablePane ctPane, PrintColoredTableModel pctm, PrintRowHeaderTableModel prhtm) {
        this.ctPane=ctPane;
        // Reusing the live tables' column models keeps column order and widths the same as on
        // screen.
        cTable=new JTable(pctm, WorkTableModelManager.getInstance().getColoredTable().getColumnModel());
        rhTable=new JTable(prhtm, WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel());
        dLabel=new JLabel(ColoredTablePane.getDrillPfad());
        setLayout(new BorderLayout());
        add(dLabel, BorderLayout.NORTH);
        JPanel rhTabPane=new JPanel();
        rhTabPane.setLayout(new BoxLayout(rhTabPane, BoxLayout.Y_AXIS));
        // Without a JScrollPane the header is not shown automatically, so it is added above the
        // table by hand.
        rhTabPane.add(rhTable.getTableHeader());
        rhTabPane.add(rhTable);
        add(rhTabPane, BorderLayout.WEST);
        JPanel cTabPane=new JPanel();
        cTabPane.setLayout(new BoxLayout(cTabPane, BoxLayout.Y_AXIS));
        cTabPane.add(cTable.getTableHeader());
        cTabPane.add(cTable);
        add(cTabPane, BorderLayout.CENTER);
        frame=new JFrame();
        JScrollPane sp=new JScrollPane(this);
        frame.setContentPane(sp);
        frame.setVisible(false);
        frame.setEnabled(false);
        frame.toBack();
        // Packing lays out the panel, which gives print() a non-zero width to scale by.
        frame.pack();
    }
    
    public JFrame getFrame() {
        return frame;
    }
    
    public void setFrame(JFrame fr) {
        frame=fr;
    }
    
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        // All content is printed on page index 0, and every later page is reported as missing.
        if(pi>0) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2=(Graphics2D)g;
        // Moving to the imageable origin before scaling keeps the page margins unscaled.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.setBackground(Color.white);
        int	width	= getWidth();
        double faktor=.8;
        // The panel is scaled to 0.8 by default, or less if that is still too wide; for example,
        // an imageable width of 468 and a panel width of 800 give 640 > 468, so the factor becomes
        // 0.585.
        if(pf.getImageableWidth()<(width*faktor)) {
            faktor=(pf.getImageableWidth()/width);
        }
        g2.scale(faktor, faktor);
        paint(g2);
        return Printable.PAGE_EXISTS;
    }
    
}
