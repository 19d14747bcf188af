/*
 * A standalone Swing harness: main shows an empty frame whose closing ends the JVM, then builds a
 * modal dialog with three columns and shows it. The columns hold a list prefilled with twelve
 * number strings, an empty list and a read-only text area, each under a bold centred label. Label
 * widths are equalized and both lists sized from them before the dialog is packed and centred on
 * the default screen. Both buttons only hide the dialog, which ends the modal wait in dispatch().
 */
package de.pritanix.dibeisa.test;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class TestFrame {

  /**
   * Shared static frame that owns the dialog, so the dialog stays attached to it.
   */
  public static final JFrame frame = new JFrame();
  public static final JDialog dispDialog = new JDialog(frame);

  public static void main(String[] args) {

    // Both the closing and the closed callback call System.exit(0), so whichever arrives first
    // ends the process.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        shutdown();
      }

      public void windowClosed(WindowEvent e) {
        super.windowClosed(e);
        shutdown();
      }

      public void shutdown() {
        System.exit(0);
      }
    });

    Box rootBox = new Box(BoxLayout.X_AXIS);
    frame.getContentPane().setLayout(new FlowLayout());
    frame.getContentPane().add(rootBox);
    frame.pack();
    frame.setVisible(true);
    // Runs on the main thread after the frame is visible; because the dialog is modal, this call
    // returns only once the dialog is hidden.
    new TestFrame().dispatch();

  }

  private void dispatch() {
    dispDialog.setModal(true);
    String dispTitle = "Verteiler";
    dispDialog.setTitle(dispTitle + ": " + "dummy");
    JPanel contentPane = new JPanel();
    // The new panel becomes the content pane, so the later getContentPane() calls set the layout
    // on and add to this same panel.
    dispDialog.setContentPane(contentPane);

    JPanel adminPanel = new JPanel();
    adminPanel.setLayout(new BoxLayout(adminPanel, BoxLayout.X_AXIS));

    JPanel dispPanel = new JPanel();
    dispPanel.setLayout(new BoxLayout(dispPanel, BoxLayout.Y_AXIS));
    dispPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
    JPanel userPanel = new JPanel();
    userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.Y_AXIS));
    userPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    JPanel descrPanel = new JPanel();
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

    JLabel dispLabel = new JLabel("Verteiler");
    // make font bold
    Map fontAttribs = new HashMap(dispLabel.getFont().getAttributes());
    fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
    dispLabel.setFont(Font.getFont(fontAttribs));

    dispLabel.setHorizontalAlignment(SwingConstants.CENTER);
    JPanel tmpPanel = new JPanel(new BorderLayout());
    tmpPanel.add(dispLabel, BorderLayout.CENTER);
    // A width of 3000 lets BoxLayout stretch the header panel across the column while its height
    // is capped at the label's preferred height.
    tmpPanel.setMaximumSize(new Dimension(3000, dispLabel.getPreferredSize().height));
    dispPanel.add(tmpPanel);
    dispPanel.add(Box.createVerticalStrut(20));
    Dimension dispLabelDim = dispLabel.getPreferredSize();

    JScrollPane dispScrollPane = new JScrollPane();
    DefaultListModel leftModel = new DefaultListModel();
    leftModel.addElement("1");
    leftModel.addElement("2");
    leftModel.addElement("3");
    leftModel.addElement("4");
    leftModel.addElement("10");
    leftModel.addElement("20");
    leftModel.addElement("30");
    leftModel.addElement("40");
    leftModel.addElement("100");
    leftModel.addElement("200");
    leftModel.addElement("300");
    leftModel.addElement("400");
    JList dispList = new JList(leftModel);
    dispScrollPane.getViewport().add(dispList);
    dispPanel.add(dispScrollPane);

    // Replaces the border set when the panel was created, dropping its top inset from 5 to 0.
    dispPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 0));

    JLabel userLabel = new JLabel("Anwender");
    // make font bold
    fontAttribs = new HashMap(userLabel.getFont().getAttributes());
    fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
    userLabel.setFont(Font.getFont(fontAttribs));

    userLabel.setHorizontalAlignment(SwingConstants.CENTER);
    tmpPanel = new JPanel(new BorderLayout());
    tmpPanel.add(userLabel, BorderLayout.NORTH);
    tmpPanel.setMaximumSize(new Dimension(3000, userLabel.getPreferredSize().height));
    userPanel.add(tmpPanel);
    userPanel.add(Box.createVerticalStrut(20));
    Dimension userLabelDim = userLabel.getPreferredSize();

    JScrollPane userScrollPane = new JScrollPane();
    DefaultListModel rightModel = new DefaultListModel();
    JList userJList = new JList(rightModel);
    userScrollPane.getViewport().add(userJList);
    userPanel.add(userScrollPane);
    userPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));

    JLabel descrLabel = new JLabel("Beschreibung");
    // make font bold
    fontAttribs = new HashMap(descrLabel.getFont().getAttributes());
    fontAttribs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
    descrLabel.setFont(Font.getFont(fontAttribs));
    descrLabel.setHorizontalAlignment(SwingConstants.CENTER);
    tmpPanel = new JPanel(new BorderLayout());
    tmpPanel.add(descrLabel, BorderLayout.NORTH);
    tmpPanel.setMaximumSize(new Dimension(3000, descrLabel.getPreferredSize().height));
    descrPanel.add(tmpPanel);
    descrPanel.add(Box.createVerticalStrut(20));

    JScrollPane descrScrollPane = new JScrollPane();
    JTextArea descrContentArea = new JTextArea();
    descrScrollPane.getViewport().add(descrContentArea);
    descrPanel.add(descrScrollPane);
    descrPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));

    descrContentArea.setEditable(false);
    descrPanel.add(descrScrollPane);

    Dimension descrLabelDim = descrLabel.getPreferredSize();

    // The widest preferred label width wins, with the user label's height. Example: widths 60, 70
    // and 90 give all three labels 90.
    int max = Math.max(Math.max(userLabelDim.width, dispLabelDim.width),
                       descrLabelDim.width);
    Dimension labelDim = new Dimension(max, userLabelDim.height);
    dispLabel.setMinimumSize(labelDim);
    dispLabel.setPreferredSize(labelDim);
    userLabel.setMinimumSize(labelDim);
    userLabel.setPreferredSize(labelDim);
    descrLabel.setMinimumSize(labelDim);
    descrLabel.setPreferredSize(labelDim);
    // Lists get the label width plus 40 and eight label heights. Example: a 90 by 16 label gives
    // 130 by 128; the description scroll pane is not sized and keeps its own preferred size.
    Dimension listDim = new Dimension(labelDim.width + 40, labelDim.height * 8);
    dispScrollPane.setMinimumSize(listDim);
    dispScrollPane.setPreferredSize(listDim);
    userScrollPane.setMinimumSize(listDim);
    userScrollPane.setPreferredSize(listDim);

    final JButton okButton = new JButton("Übernehmen");
    final JButton cancelButton = new JButton("Abbrechen");
    // Gives the cancel button the ok button's preferred size so both buttons match.
    cancelButton.setPreferredSize(okButton.getPreferredSize());
    Box buttonBox = Box.createHorizontalBox();
    JPanel boxPanel = new JPanel();
    boxPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    boxPanel.add(buttonBox);
    dispDialog.getContentPane().add(boxPanel, BorderLayout.SOUTH);
    // Glue on both sides centres the two buttons within the box.
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(okButton);
    buttonBox.add(Box.createHorizontalStrut(10));
    buttonBox.add(cancelButton);
    buttonBox.add(Box.createHorizontalGlue());

    // add actions to button events
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dispDialog.setVisible(false);
      }
    });
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dispDialog.setVisible(false);
      }
    });

    // Packing first fixes the dialog size, which the centring below reads from getBounds().
    dispDialog.pack();
    Rectangle dialogBounds = dispDialog.getBounds();
    Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().
        getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    // Example: a 1920 wide screen and a 400 wide dialog give offsetX 760. The screen origin is
    // added so the dialog lands on the default device even when that device is not at 0,0.
    int offsetX = (screenBounds.width - dialogBounds.width) / 2;
    int offsetY = (screenBounds.height - dialogBounds.height) / 2;
    dispDialog.setLocation(screenBounds.x + offsetX, screenBounds.y + offsetY);
    // Blocks until a button hides the dialog; the frame then stays open until it is closed.
    dispDialog.setVisible(true);
  }

}
