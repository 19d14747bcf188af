/*
 * Lets a user change their password in a modal Swing dialog, checking the old password and then
 * setting the new one through the SAS client. showDialog builds or reuses the dialog, applies the
 * language strings, blocks while it is shown and returns ok once it is hidden. Pressing Enter in
 * any field, or clicking OK, runs hasPermission and then checkNewPasswd, which share the ok,
 * pwChanged and serverFailed flags. serverFailed tells the handlers that a server error has
 * already been shown, so they skip their own message. The OK button stays disabled until all three
 * password fields hold text.
 */
package de.pritanix.dibeisa;

import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;
import de.pritanix.rmi.client.sas.SasClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PasswordChanger extends JPanel {
   /**
    * Keeps the OK button's enabled state in step with the three password fields; one instance is
    * shared by all of them.
    */
   private class TextDocumentListener
      implements DocumentListener
   {
      /**
       * Plain text documents report attribute changes here, not text edits, so there is nothing to
       * recompute.
       */
      public void changedUpdate(DocumentEvent e) {
      }
      /**
       * Inserts and removals can each change whether a field is empty, so both recompute the OK
       * state.
       */
      public void insertUpdate(DocumentEvent e) {
         okButton.setEnabled(buttonsEnabled());
      }
      public void removeUpdate(DocumentEvent e) {
         okButton.setEnabled(buttonsEnabled());
      }
   }
   
   
   public PasswordChanger(SasClient client, Image img)
   {
      this.client = client;
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      if(img!=null) {
         JPanel gif=new JPanel();
         gif.add(new JLabel(new ImageIcon(img)));
         
         add(Box.createRigidArea(new Dimension(0,3)));
         add(gif);
         add(Box.createRigidArea(new Dimension(0,10)));
      }
      
      // Default German hint text, used unless the help system supplies a "passwortinfo" entry;
      // setLanguage may later replace it with "infotext".
      String text = " Das Passwort muss mindestens\n " +
                    " 6 Zeichen lang sein und\n "         +
                    " 1 Zeichen enthalten, welches im alten Passwort nicht vorkommt.\n "+
                    " Gross- und Kleinschreibung werden nicht berücksichtigt.";

      // Both the map and the key are checked so that a missing help system or a missing entry
      // falls back to the default text.
      if ( DibEisa.m_HilfeSys != null && DibEisa.m_HilfeSys.get("passwortinfo") != null )
      {
         System.out.println("Schluessel \"neuvar\" nicht gefunden");
         text = DibEisa.m_HilfeSys.get("passwortinfo");
      }

      info=new JTextArea(text);
      info.setEditable(false);
      info.setFont(new Font("Arial",Font.PLAIN,12));
      
      JPanel pwInfo=new JPanel();
      pwInfo.add(info);
      pwInfo.setBorder(BorderFactory.createLineBorder(Color.black,1));
      add(pwInfo);
      add(Box.createRigidArea(new Dimension(0,10)));

      // The fields start empty, so no document event reaches okButton before it is assigned
      // further down.
      DocumentListener TextListener = new TextDocumentListener();
      oldPw        =new JPasswordField("");
      firstNewPw   =new JPasswordField("");
      secondNewPw  =new JPasswordField("");
   
      oldPw.getDocument().addDocumentListener(TextListener);
      firstNewPw.getDocument().addDocumentListener(TextListener);
      secondNewPw.getDocument().addDocumentListener(TextListener);

      // Enter in a password field fires its action even while OK is disabled, so each field
      // handler repeats the OK logic behind a buttonsEnabled guard.
      oldPw.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e) {
                  if(buttonsEnabled()) {
                     String empty="";
                     // The old password is checked first; the new one is only submitted once the
                     // server accepts the old one.
                     if(hasPermission()) {
                        if(checkNewPasswd()) {
                           pwChanged=true;
                           dialog.setVisible(false);
                        }
                        else if(!serverFailed) {
                           JOptionPane.showMessageDialog(
                                 null,
                                 newPWError,
                                 error,
                                 JOptionPane.ERROR_MESSAGE);
                           // After a rejected new password both new fields are cleared so that the
                           // pair can be typed again.
                           firstNewPw.requestFocus();
                           firstNewPw.setText(empty);
                           secondNewPw.setText(empty);
                        }
                     }
                     else if(!serverFailed) {
                        JOptionPane.showMessageDialog(
                              null,
                              oldPWError,
                              error,
                              JOptionPane.ERROR_MESSAGE);
                        oldPw.requestFocus();
                        oldPw.setText(empty);
                     }
                  }
               }
            }
      );
      
      // Same behaviour as the handler on the old-password field.
      firstNewPw.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e) {
                  if(buttonsEnabled()) {
                     String empty="";
                     if(hasPermission()) {
                        if(checkNewPasswd()) {
                           pwChanged=true;
                           dialog.setVisible(false);
                        }
                        else if(!serverFailed) {
                           JOptionPane.showMessageDialog(
                                 null,
                                 newPWError,
                                 error,
                                 JOptionPane.ERROR_MESSAGE);
                           firstNewPw.requestFocus();
                           firstNewPw.setText(empty);
                           secondNewPw.setText(empty);
                        }
                     }
                     else if(!serverFailed) {
                        JOptionPane.showMessageDialog(
                              null,
                              oldPWError,
                              error,
                              JOptionPane.ERROR_MESSAGE);
                        oldPw.requestFocus();
                        oldPw.setText(empty);
                     }
                  }
               }
            }
      );
      
      // Same behaviour as the handler on the old-password field.
      secondNewPw.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e) {
                  if(buttonsEnabled()) {
                     String empty="";
                     if(hasPermission()) {
                        if(checkNewPasswd()) {
                           pwChanged=true;
                           dialog.setVisible(false);
                        }
                        else if(!serverFailed) {
                           JOptionPane.showMessageDialog(
                                 null,
                                 newPWError,
                                 error,
                                 JOptionPane.ERROR_MESSAGE);
                           firstNewPw.requestFocus();
                           firstNewPw.setText(empty);
                           secondNewPw.setText(empty);
                        }
                     }
                     else if(!serverFailed) {
                        JOptionPane.showMessageDialog(
                              null,
                              oldPWError,
                              error,
                              JOptionPane.ERROR_MESSAGE);
                        oldPw.requestFocus();
                        oldPw.setText(empty);
                     }
                  }
               }
            }
      );
      
      old   =new JLabel("altes Passwort:");
      newPW1=new JLabel("neues Passwort:");
      newPW2=new JLabel("       neues Passwort (Wiederholung):");
      
      // All three labels get the widest and tallest label size so that the fields line up. For
      // example, widths of 90, 95 and 200 pixels give every label 200.
      int width =Math.max(Math.max(old.getPreferredSize().width,newPW1.getPreferredSize().width),newPW2.getPreferredSize().width);
      int height=Math.max(Math.max(old.getPreferredSize().height,newPW1.getPreferredSize().height),newPW2.getPreferredSize().height);
      Dimension dim=new Dimension(width,height);
      
      // Setting preferred, minimum and maximum sizes together stops BoxLayout from stretching or
      // shrinking the labels; right alignment puts the text next to its field.
      old.setPreferredSize(dim);    old.setMinimumSize(dim);    old.setMaximumSize(dim);    old.setHorizontalAlignment(SwingConstants.RIGHT);
      newPW1.setPreferredSize(dim); newPW1.setMinimumSize(dim); newPW1.setMaximumSize(dim); newPW1.setHorizontalAlignment(SwingConstants.RIGHT);
      newPW2.setPreferredSize(dim); newPW2.setMinimumSize(dim); newPW2.setMaximumSize(dim); newPW2.setHorizontalAlignment(SwingConstants.RIGHT);
      
      Box oldBox=Box.createHorizontalBox();
      oldBox.add(Box.createRigidArea(new Dimension(6,0)));
      oldBox.add(old);
      oldBox.add(Box.createRigidArea(new Dimension(20,0)));
      oldBox.add(oldPw);
      oldBox.add(Box.createRigidArea(new Dimension(8,0)));

      Box newBox1=Box.createHorizontalBox();
      newBox1.add(Box.createRigidArea(new Dimension(6,0)));
      newBox1.add(newPW1);
      newBox1.add(Box.createRigidArea(new Dimension(20,0)));
      newBox1.add(firstNewPw);
      newBox1.add(Box.createRigidArea(new Dimension(8,0)));

      Box newBox2=Box.createHorizontalBox();
      newBox2.add(Box.createRigidArea(new Dimension(6,0)));
      newBox2.add(newPW2);
      newBox2.add(Box.createRigidArea(new Dimension(20,0)));
      newBox2.add(secondNewPw);
      newBox2.add(Box.createRigidArea(new Dimension(8,0)));
      
      JPanel pan=new JPanel();
      pan.setLayout(new BoxLayout(pan,BoxLayout.Y_AXIS));

      pan.add(Box.createRigidArea(new Dimension(0,6)));
      pan.add(oldBox);
      pan.add(Box.createRigidArea(new Dimension(0,6)));
      pan.add(newBox1);
      pan.add(Box.createRigidArea(new Dimension(0,6)));
      pan.add(newBox2);
      pan.add(Box.createRigidArea(new Dimension(0,6)));
      pan.setBorder(BorderFactory.createLineBorder(Color.black,1));
      
      add(pan);
      add(Box.createRigidArea(new Dimension(0,6)));
      
      okButton=new JButton("OK");
      // Needs no buttonsEnabled guard, because the button can only be clicked while it is enabled.
      okButton.addActionListener(
            new ActionListener() {
               public void actionPerformed(ActionEvent event) {
                  String empty="";
                  // Cleared fields fire document events, which disable OK again until all three
                  // fields hold text.
                  if(hasPermission()) {
                     if(checkNewPasswd()) {
                        pwChanged=true;
                        dialog.setVisible(false);
                     }
                     else if(!serverFailed) {
                        JOptionPane.showMessageDialog(
                              null,
                              newPWError,
                              error,
                              JOptionPane.ERROR_MESSAGE);
                        firstNewPw.requestFocus();
                        firstNewPw.setText(empty);
                        secondNewPw.setText(empty);
                     }
                  }
                  else if(!serverFailed) {
                     JOptionPane.showMessageDialog(
                           null,
                           oldPWError,
                           error,
                           JOptionPane.ERROR_MESSAGE);
                     oldPw.requestFocus();
                     oldPw.setText(empty);
                  }
               }
            }
      );
      // All fields are empty at this point, so the button starts disabled.
      okButton.setEnabled(buttonsEnabled());
      
      cancelButton=new JButton("Abbrechen");
      cancelButton.addActionListener(
            new ActionListener() {
               public void actionPerformed(ActionEvent event) {
                  int answer=JOptionPane.showConfirmDialog(
                        null,
                        reallyCancel,
                        null,
                        JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                  // Anything other than an explicit No cancels the dialog, including closing the
                  // confirm box.
                  if(answer!=JOptionPane.NO_OPTION) {
                     ok=false;
                     dialog.setVisible(false);
                  }
               }
            }
      );
      
      JPanel buttonPanel=new JPanel();
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      add(buttonPanel);
   }
   
   /**
    * Only results 0 and 3 count as a correct old password; any other value counts as refused. An
    * RMIException is shown, sets serverFailed and counts as refused.
    */
   private boolean hasPermission() {
      // Reset on every attempt so that an earlier server failure does not hide later error
      // messages.
      serverFailed=false;
      try {
         // Assumes client is a DibeisaXmlRpcClientAdapter; any other SasClient would throw
         // ClassCastException here.
         int auth=((DibeisaXmlRpcClientAdapter)client).authenticate(getOldPasswd());
         if(auth==0 || auth==3) {
            System.out.println("Authenticator-state: "+auth);
            return true;
         }
         return false;
      }
      catch(RMIException ex) {
         ex.printStackTrace();
         serverFailed=true;
         JOptionPane.showMessageDialog(null, ex.toString(), error, JOptionPane.ERROR_MESSAGE);
      }
      return false;
   }

   /**
    * A mismatch returns false without contacting the server. After a match, the result is
    * changePassword's answer; it also goes to ok, which showDialog returns.
    */
   private boolean checkNewPasswd() {
      String firstpwd =new String(firstNewPw.getPassword());
      String secondpwd=new String(secondNewPw.getPassword());
      if(!firstpwd.equals(secondpwd)) {
         return false;
      }
      else {
         try {
            // The second field is sent; after the equality check it holds the same text as the
            // first.
            ok = ((DibeisaXmlRpcClientAdapter)client).changePassword(getNewPasswd());
          }
          catch(Exception e) {
             System.out.println("Exception bei changePassword() aufgetreten");
             e.printStackTrace();
             serverFailed=true;
             JOptionPane.showMessageDialog(null, e.toString(), error, JOptionPane.ERROR_MESSAGE);
             return false;
          }
         return ok;
      }
   }

   public String getOldPasswd() {
      return new String(oldPw.getPassword());
   }

   /**
    * Each new field must hold at least one character; whether the two match is checked only in
    * checkNewPasswd.
    */
   private boolean  newPasswdsInserted() {
      return (new String(firstNewPw.getPassword()).length()>0 && new String(secondNewPw.getPassword()).length()>0);
   }
   
   /**
    * Reads the repeat field, so it only matches the first new field after checkNewPasswd has
    * compared them.
    */
   public String getNewPasswd() {
      return new String(secondNewPw.getPassword());
   }

   public boolean pwSuccessfullyChanged() {
      return pwChanged;
   }
   
   /**
    * Each key is applied only when present, so any missing key keeps its current text. The error
    * and prompt strings have no default and stay null until their keys are found. dialog must
    * already exist, which showDialog ensures before calling this.
    */
   private void setLanguage(Hashtable strings) {
      String text=(String)strings.get("changePassword");
      if(text!=null) {dialog.setTitle(text);}
      text=(String)strings.get("infotext");
      if(text!=null) {info.setText(text);}
      text=(String)strings.get("old password");
      if(text!=null) {old.setText(text);}
      text=(String)strings.get("new password");
      if(text!=null) {newPW1.setText(text);}
      text=(String)strings.get("new password repeat");
      if(text!=null) {newPW2.setText(text);}
      text=(String)strings.get("cancel");
      if(text!=null) {cancelButton.setText(text);}
      text=(String)strings.get("reallycancel?");
      if(text!=null) {reallyCancel=text;}
      text=(String)strings.get("newPWError");
      if(text!=null) {newPWError=text;}
      text=(String)strings.get("oldPWError");
      if(text!=null) {oldPWError=text;}
      text=(String)strings.get("error");
      if(text!=null) {error=text;}
      dialog.repaint();
   }
   
   /**
    * True only when all three fields are non-empty; this drives the OK button and guards the Enter
    * handlers.
    */
   private boolean buttonsEnabled() {
      if(getOldPasswd().length()>0 && newPasswdsInserted()) {
         return true;
      }
      return false;
   }
   
   /**
    * Returns ok as it stands when the modal dialog is hidden: the changePassword result after OK
    * or Enter, and false after a cancel. lang must not be null, because setLanguage reads from it.
    */
   public boolean showDialog(Component owner, String title, Hashtable lang) {
      Frame frame=null;
      language=lang;
      
      // Places the dialog relative to the application frame size. For example, a 1024x768 frame
      // gives w = 512-130 = 382 and h = 384-80 = 304. At login the resource is still being
      // built and has no frame size yet; the screen size stands in for it then.
      Resource rsc=DibEisa.getResource();
      Dimension d=(rsc==null || rsc.getFrameSize()==null)
         ? Toolkit.getDefaultToolkit().getScreenSize() : rsc.getFrameSize();
      int h=d.height/2-80;
      int w=d.width/2-130;
      
      oldPw.requestFocus();
      
      ok=false;

      // The dialog's owner is the owner itself when it is a Frame, or else its nearest Frame
      // ancestor. If there is none, frame stays null and the dialog has no owning frame.
      if(owner instanceof Frame)
         frame=(Frame) owner;
      else
         frame=(Frame)SwingUtilities.getAncestorOfClass(
               (frameClass==null)?(frameClass=classForName("java.awt.Frame")):frameClass,
               owner);
      
      // The dialog is reused while its owner stays the same; when the owner changes, the old
      // dialog is disposed and this panel moves into a new one.
      if (dialog == null || dialog.getOwner() != frame)
      {
         if (dialog != null) dialog.dispose();
         // Location and pack are set only when a dialog is created, so a reused dialog keeps its
         // first position.
         dialog=new JDialog(frame,true);      // true = modal
         dialog.getContentPane().add(this);
         dialog.setLocation(w,h);
         dialog.setResizable(false);
         dialog.pack();
      }         
      
      dialog.setTitle(title);

      // When the window opens or is activated, focus goes to the old-password field, but only
      // while that field is empty, so text already typed keeps its place.
      dialog.addWindowListener( new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {
            if(getOldPasswd().length()<=0) {oldPw.requestFocus();}
         }
      });
      
      dialog.addWindowListener(
            new WindowAdapter() {
               public void windowActivated(WindowEvent e) {
                  if(getOldPasswd().length()<=0) {oldPw.requestFocus();}
               }
            }
      );
      
      // Runs after the dialog exists and before it is shown, so the localized title and labels
      // replace the title passed in.
      setLanguage(language);
      
      // The dialog is modal, so this call blocks until a handler hides it, and only then is ok
      // read.
      dialog.setVisible(true);
      
      return ok;
   }

   /**
    * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError with
    * that exception as its cause.
    */
   static Class classForName(String className){try{try{return Class.forName(className);}catch(ClassNotFoundException e){throw(NoClassDefFoundError)new NoClassDefFoundError().initCause(e);}}catch(Throwable t){throw rethrow(t);}}
   /**
    * The unchecked generic cast lets any Throwable, checked ones included, be thrown without
    * declaring it; the method never returns normally.
    */
   private static<T extends Throwable>RuntimeException rethrow(Throwable x)throws T{throw(T)x;}

   
   /**
    * Set only when both checks pass; callers read it through pwSuccessfullyChanged.
    */
   private boolean pwChanged=false;

   /**
    * The message strings are null until setLanguage finds their keys.
    */
   private String newPWError;
   private String reallyCancel;
   private String oldPWError;
   /**
    * Kept so that showDialog can pass it to setLanguage.
    */
   private Hashtable language;
   private String error;
   private Toolkit tk;
   private JLabel old,newPW1,newPW2;
   private JTextArea info;
   private JTextField username;
   private JPasswordField oldPw;
   private JPasswordField firstNewPw;
   private JPasswordField secondNewPw;
   private JButton okButton,cancelButton;
   private Dimension y5=new Dimension(0,5);
   private boolean ok=false;
   /**
    * Set when authenticate or changePassword fails on the server, and read by the handlers to skip
    * a second message.
    */
   private boolean serverFailed=false;
   private JDialog dialog;
   /**
    * Every call goes through a cast to DibeisaXmlRpcClientAdapter.
    */
   private final SasClient client;

   /**
    * Filled lazily by showDialog on first use and then reused for every later call.
    */
   static Class frameClass;
}
// vim:sw=3:ts=3:si:ai:cino=\:0--l1:c0:expandtab
