/*
 * Loads the program's configuration from a classpath properties file, connects and optionally logs
 * in through a remote client, then reads application, text and help tables through that client
 * into in-memory structures. The constructors do all the work in one pass: the main constructor
 * reads properties, works out the servlet URL and user ID, may redirect console output to a log
 * file, and then calls loadResources. loadResources authenticates, parses feature flags and
 * limits, builds the application tree and language-specific lookup tables, loads images and
 * computes the frame size. Everything after that reads these fields through getters; only the page
 * format, application name, descript name and virtual-descript flag can be changed later. An early
 * return during login leaves the client, tables, images and frame size unset.
 */
package de.pritanix.dibeisa;

import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;
import de.pritanix.rmi.client.sas.SasClient;
import de.pritanix.sql.LightResultSet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Per-session holder of settings, remote client, lookup tables and images; one instance is filled
 * completely during construction and then read through its getters.
 */
public class Resource {

  /**
   * Storage strategy codes; the storageManagement field below starts as STORAGE_MANAGEMENT_SWAP,
   * and loadResources reads no property for it.
   */
  public static final int STORAGE_MANAGEMENT_NONE = 0;
  public static final int STORAGE_MANAGEMENT_COMPRESS = 1;
  public static final int STORAGE_MANAGEMENT_SWAP = 2;

  /**
   * Defaults for chunk sizing; loadResources overwrites all three from properties with the same
   * default strings, so these values only matter if it returns early.
   */
  private int maxChunkHeight = 2000;
  private int minChunkHeight = 100;
  private int targetChunkSize = 20000;

  private Properties     props          = new Properties();
  private SasClient      client         = null;
  private URL            servletURL     = null;
  private Applet         applet         = null;

  /**
   * appTreeModel is built from appVector; the tree-building loop removes each entry from appVector
   * once it is placed in the tree.
   */
  private DefaultTreeModel  appTreeModel = null;
  private Vector            appVector = null; 
  private Hashtable         textSys        = null;
  private Hashtable         helpSys        = null;
  private Hashtable         errSys         = null;

  private PageFormat        pageFormat     = null;

  /**
   * Set from the applet parameter, the local user name, the system property, the login dialog or
   * the abo query, in that order of precedence during construction.
   */
  private String            userID;
  /**
   * Permission levels derived from one integer read by the abo query; each flag needs a strictly
   * higher level than the one before it.
   */
  private boolean           aboUser = false;
  private boolean           admin = false;
  private boolean           dispatcher = false;
  private boolean           extDispatcher = false;

  private boolean           keepViewSettings = true;
  private boolean           keepViewSettingsInitState = false;
  private boolean           keepViewSettingsOnDrill = false;

  private ImageIcon drucken;
  private ImageIcon excel;
  private ImageIcon hilfe;
  private ImageIcon mailIcon;
  
  private Image image;
  private Image logo;
  private Image keyIconImage = null;
  private Image sumIconImage = null;
  private Image mergeIconImage = null;
  private Image accountgif;
  /**
   * Parallel arrays: label k belongs to URL k, and a URL entry is null when that knowledge-base
   * entry had no URL or a malformed one.
   */
  private URL[]             knowledgeBaseURLs = new URL[0];
  private String[]          knowledgeBaseLabels = new String[0];

  private boolean           virtualDescriptEnabled = true;
  private boolean           rowColorsEnabled = true;
  private boolean           initialSelectionEnabled = true;
  private boolean           chartsEnabled = true;
  /**
   * Becomes true only after a successful authentication or password change; it is the exit
   * condition of the login loop.
   */
  private boolean           account=false;
  private boolean           usingSharedPool = true;
  private boolean           mBildEnabled = false;
  private boolean           sendMbildParam = false;
  private boolean           extendedTreeTable = false;

  private String            appName = "";
  private String            descriptName = "";
  private String            infoText;
  private String            customerName;
  private String            userLanguage = "";

  /**
   * True only when the jvalidEnabled property is exactly "1"; passed unchanged to every client
   * adapter created in loadResources.
   */
  private boolean           _validate = false;
  private boolean           startMaximized = true;
  private boolean           appletShutdownDisabled = false;
  private String            helpUrl;
  private int               chartLimit = 50;
  private int               exportLimit = 50;
  private String            fontName;
  private int               fontStyle;
  private int               fontSize;
  private int               storageManagement = STORAGE_MANAGEMENT_SWAP;
  private String            sasPlatformEncoding;
  private boolean           keepReportTime;
  
  /**
   * Screen size minus offsets chosen by startMaximized; computed at the very end of loadResources.
   */
  private Dimension frameSize;

  /**
   * The application's form, without an applet: the servlet comes from 'servletURI' and the user
   * from the system property dibeisa.userid.
   */
  public Resource(boolean resourcesAreLocal) throws IOException, RMIException, SQLException {
    // With a null applet, getCodeBase and getAppletContext both return null for the lifetime of
    // this object.
    this((Applet) null);
  }

  /**
   * Reads dibeisa.properties, derives the servlet URL and user ID, optionally redirects output to
   * a log file, then performs the full resource load; SQL, IO and RMI failures from that load
   * propagate to the caller.
   */
  public Resource(Applet applet) throws IOException, RMIException, SQLException {

    this.applet  = applet;

    props = new Properties();
    // The properties file must be on the classpath: a missing file yields a null stream, and
    // Properties.load rejects null, so construction fails.
    InputStream propsIn = Resource.class.getClassLoader().getResourceAsStream("dibeisa.properties");
    try {
      props.load(propsIn);
    } finally {
      if (propsIn != null) propsIn.close();
    }
    
    // An empty properties set triggers a second load attempt through the same class loader,
    // printing the resource URL first.
    if(props==null || props.size()==0) {
      ClassLoader loader=Resource.class.getClassLoader();
      URL propUrl=loader.getResource("dibeisa.properties");
      System.out.println("Trying to load "+propUrl.toString());
      InputStream retryIn = loader.getResourceAsStream("dibeisa.properties");
      try {
        props.load(retryIn);
      } finally {
        if (retryIn != null) retryIn.close();
      }
    }
    
    String validate = props.getProperty("jvalidEnabled");
    this._validate = validate != null && validate.equals("1");
    this.customerName = props.getProperty("customer");
    
    if ( this.customerName != null ) 
      this.customerName = this.customerName.trim();
    
    String servletURIStr = props.getProperty("servletURI");
    // servletURI wins when present; otherwise, with an applet, the URL reuses the code base's
    // protocol, host and port with the servletAlias property as path, so servletURI must be set
    // whenever there is no applet code base.
    if( servletURIStr == null && applet != null && getCodeBase()!=null) {
      String servletAliasStr = props.getProperty("servletAlias");
      this.servletURL = new URL(getCodeBase().getProtocol(), getCodeBase().getHost(), getCodeBase().getPort(), servletAliasStr);
    } else {
      this.servletURL = new URL(servletURIStr);
    }

    // In an applet the "ID" parameter is preferred and an empty or missing one falls back to the
    // OS user name; without an applet only the dibeisa.userid system property is used and may be
    // null.
    if( applet != null ) {
        this.userID = applet.getParameter("ID");
        if ( this.userID == null || this.userID.length() == 0 ) {
            this.userID = System.getProperty("user.name");
            System.out.println("user id '" + this.userID + "' is the local user name." );
        } else {
            System.out.println("user id '" + this.userID + "' has been passed as applet parameter." );
        }
    } else {
        this.userID = System.getProperty("dibeisa.userid");
    }

    // When logFile is set, stdout and stderr both go to that file with autoflush; the
    // FileOutputStream overwrites an existing file, and messages printed earlier in the
    // constructor stay on the original console.
    try {
      File logFile=null;
      String s=props.getProperty("logFile");
      if (s != null) {
        logFile = new File(s);
        logFile.createNewFile();
        System.setOut(new PrintStream(new FileOutputStream(logFile), true));
        System.setErr(System.out);
        System.out.println("logfile is "+logFile);
      } else {
        System.out.println("no logfile specified");
      }
    } catch (Exception e) {
      // Any failure while opening the log file is only printed, and output stays on the console.
      System.out.println("no logfile specified:" + e.getMessage());
    }

    loadResources(applet);

  }

  /**
   * Single pass that logs in, reads every setting and table, and loads images; an early return
   * from the login code skips all later steps, leaving those fields null or at their defaults.
   */
  private void loadResources( Applet applet ) throws IOException, RMIException, SQLException {

    int option;
    
    System.out.println("dib-eisa/www Version: 2.6");

    // The login and connection code runs only when no client exists yet, which is always the case
    // during construction.
    if (this.client==null) {
      System.out.println("connecting to dibeisa-service at "+servletURL);

       try {
        // Loaded before the login code because the password dialogs display this image.
        accountgif = Toolkit.getDefaultToolkit().getImage(getClassLoader().getResource("account.gif"));
        System.out.println("resource 'account.gif' successfully loaded ");
      } catch ( Exception e ) {
         System.out.println("resource 'account.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
      }


    // The interactive login runs only when showPasswordDialog is exactly "1" after trimming; any
    // other value uses the direct connection further down.
    if (props.getProperty("showPasswordDialog") != null)
      { 

        Hashtable text = null;
        String passwd = null;	
        String authEerror = null;
        String idNotExists = null;
        String accountBlocked = null;
        String pwnotActualized = null;
        String pwDeprecated = null;
        String wrongPW = null;

        // Each pass shows the dialog, creates a fresh client and authenticates; the loop repeats
        // until account is true, and refusals, cancels and a locked account return from
        // loadResources instead.
        while (!(account)&&(props.getProperty("showPasswordDialog").trim().equals("1")))
        {

	  PasswordChooser dialog = new PasswordChooser(accountgif);
	  try 
	    {	    
	      // Cancelling without asking for a password change clears userID, which leads to the
	      // return below; otherwise the dialog's language table supplies the messages used for
	      // later error dialogs.
	      if ((dialog.showDialog(applet, "Anmeldung DAWIS") == false) &&
		  (dialog.passWdChanging() == false ))
		{
		  userID=null;
		}
	      else
		{
		  text = dialog.getCurrentLanguage();
		  authEerror = (String)text.get("authEerror");
		  idNotExists = (String)text.get("idNotExists");
		  accountBlocked = (String)text.get("accountBlocked");
		  pwnotActualized = (String)text.get("pwnotActualized");
		  pwDeprecated = (String)text.get("pwDeprecated");
		  wrongPW = (String)text.get("wrongPW");
		  userID=dialog.getUsername();
		  passwd=dialog.getPasswd();
		}

	      if ((userID!=null) && (userID.length()>0))
		{
		  System.out.println("Anmeldung durchf\u00fchren .. . .. ");
		}
	      else
		{
		  System.out.println("abbrechen  .. . .. ");
		  return;
		}
	    } 
	  catch (Exception e)	    
	    {
	      // Dialog exceptions are only printed; the pass continues with whatever userID and
	      // password were already set.
	      e.printStackTrace();
	    }

	  // A new client is created on every pass, so a retried login never reuses the previous
	  // adapter.
	  this.client = new DibeisaXmlRpcClientAdapter(userID, servletURL.toString(), _validate, false, props );
	  // Starts at 1 so that, if authenticate throws, the password-change check below does not run.
	  int authState=1;
          try {
	      // authentication states: 0 ok, 1 missing, 2 failed, 3 timeout, 4 locked, 5 unknown
	      switch(authState=((DibeisaXmlRpcClientAdapter)this.client).authenticate(passwd)) {
	      case 0:
               System.out.println("AUTH_OK");
		  account=true;
		  break;
	      case 1:
              System.out.println("AUTH_MISSING");
               // For missing, failed and unknown states a Yes answer continues the loop for
               // another try, any other answer aborts loading.
               option = JOptionPane.showConfirmDialog( null, authEerror, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); 
               if( option != JOptionPane.YES_OPTION ) return;
		  break;
	      case 2:
              System.out.println("AUTH_FAILED");
              option = JOptionPane.showConfirmDialog( null, wrongPW, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); 
               if( option != JOptionPane.YES_OPTION ) return;
		  break;
	      case 3:
              System.out.println("AUTH_TIMEOUT");
              JOptionPane.showMessageDialog(null, pwDeprecated, "Fehler", JOptionPane.INFORMATION_MESSAGE);
		  // An expired password forces the change dialog; only a successful change marks the
		  // account as logged in, otherwise the user is asked whether to try again.
		  PasswordChanger pwc = new PasswordChanger(this.client, accountgif);
		  pwc.showDialog(null, "Passwort ändern" , text);
		  if (pwc.pwSuccessfullyChanged()==true)
		    account=true;
		  else
		    { 
		      if(pwc.pwSuccessfullyChanged()==false)
			{
                  option = JOptionPane.showConfirmDialog( null, pwnotActualized, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); 
                   if( option != JOptionPane.YES_OPTION ) return;
			}
		    }
		  break;
	      case 4:
                 System.out.println("AUTH_LOCKED");
                // A locked account shows a message and aborts without offering a retry.
                JOptionPane.showMessageDialog(null, accountBlocked, "Fehler", JOptionPane.INFORMATION_MESSAGE);
               return;
	      case 5:
                  System.out.println("AUTH_UNKNOWN");
                 option = JOptionPane.showConfirmDialog( null, idNotExists, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); 
                  if( option != JOptionPane.YES_OPTION ) return;
                  break;
	      default:
                  // Unrecognised states are only logged, and the loop runs again because account
                  // is still false.
                  System.out.println("DefaultAuthentication");
                  System.out.println("value ist "+authState);
	      }
	  } catch(RMIException rmi) {
              // A remote failure during authentication shows the generic authentication error and
              // offers a retry like the missing state.
              int answer = JOptionPane.showConfirmDialog( null, authEerror, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); 
	      if( answer != JOptionPane.YES_OPTION ) return;
	  }
	  // A password change requested in the login dialog is offered only after authentication
	  // returned 0.
	  if (dialog.passWdChanging() == true && authState == 0){
	    PasswordChanger pwc = new PasswordChanger(this.client, accountgif);
	    pwc.showDialog(null, "Passwort ändern" , text);
	  }
	  
	  if (account)
	    {
	      // Once logged in, the user's language is fetched before client.init, and later table
	      // reads depend on it to choose columns.
	      userLanguage = client.getUserLanguage();
	      System.out.println("language ist: " + userLanguage);
	      client.init(null);

	    }
     

	}

      }
      // Direct connection path, used when showPasswordDialog is absent or not "1"; the adapter is
      // created with its fourth argument true and no password.
      if (props.getProperty("showPasswordDialog") == null || (!(props.getProperty("showPasswordDialog").trim().equals("1"))))
        {
	  try {
	    this.client = new DibeisaXmlRpcClientAdapter(userID, servletURL.toString(), _validate,true, props);
	  } catch (Exception e) {
	    String msg = e.getMessage(); 
	    try {
	      // Keeps the text after the last colon and its following space, e.g. "x: wrong user ID"
	      // becomes "wrong user ID"; a null message throws inside this try and stays null.
	      int idx=msg.lastIndexOf(":");
	      if(idx>=0)
		msg=msg.substring(idx+2);
	    } catch (Exception e2) { };
	    // That exact message shows an authentication error dialog and aborts loading without an
	    // exception.
	    if(msg!=null && msg.equals("wrong user ID")) {
             JOptionPane.showMessageDialog(null, "Authentifizierung schlug fehl. Protokoll wurde erstellt.", "Fehler", JOptionPane.INFORMATION_MESSAGE);
	      return;
	    }
	    e.printStackTrace();
	    // RMI failures are rethrown as they are; any other exception is wrapped in an IOException
	    // that keeps it as the cause.
	    if (e instanceof RMIException) throw (RMIException) e;
	    IOException ioe = new IOException(e.getMessage());
	    ioe.initCause(e);
	    throw ioe;
	  }
        }

      System.out.println("remote sasclient implemented");
    }

    this.helpUrl = props.getProperty("helpUrl");
    System.out.println("helpUrl = " + this.helpUrl);

    String appletShutdown = props.getProperty("appletShutdownDisabled");
    
    // The integer flags below share one pattern: a missing value keeps the default, a non-numeric
    // value prints a stack trace and keeps the default, and only the one value tested flips the
    // flag.
    try {
      if(appletShutdown!=null && Integer.parseInt(appletShutdown)==1)
	this.appletShutdownDisabled = true; 
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("applet shutdown disabled: " + appletShutdownDisabled);


    String sMaxed = props.getProperty("startMaximized");
    try {
      if(sMaxed!=null && Integer.parseInt(sMaxed)==0)
	this.startMaximized = false; 
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("start maximized: " + startMaximized);

    String vd = props.getProperty("virtualDescriptEnabled");
    try {
      if(vd!=null && Integer.parseInt(vd)==0)
	virtualDescriptEnabled = false; 
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("virtual descript " + (virtualDescriptEnabled?"en":"dis") + "abled");

    String cs = props.getProperty("chartsEnabled");
    try {
      if(cs!=null && Integer.parseInt(cs)==0)
        chartsEnabled = false; 
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("charts " + (chartsEnabled?"en":"dis") + "abled");
    
    
    String crl = props.getProperty("chartRowLimit");
    try { 
      // Any parsable integer replaces the default chart limit of 50 as it is; a non-numeric value
      // keeps 50.
      if( crl != null )
        chartLimit = Integer.parseInt(crl);
    } catch ( Exception e ) { e.printStackTrace(); }
    System.out.println("chartRowLimit = " + chartLimit );
    
    String ett = props.getProperty("extendedTreeTable");
    // Only "1" after trimming enables the extended tree table; any other present value disables
    // it.
    if(ett!=null)
      extendedTreeTable = ett.trim().toLowerCase().equals("1");
    System.out.println("extendedTreeTable = " + extendedTreeTable );

    String erl = props.getProperty("exportRowLimit");
    try { 
      // Same rule as the chart limit, with a default of 50 export rows.
      if( erl != null )
        exportLimit = Integer.parseInt(erl);
    } catch ( Exception e ) { e.printStackTrace(); }
    System.out.println("exportRowLimit = " + exportLimit );
    

    String is = props.getProperty("initialSelectionEnabled");
    try {
      if(is!=null && Integer.parseInt(is)==0)
				initialSelectionEnabled = false; 
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("initial selection " + (initialSelectionEnabled?"en":"dis") + "abled");


    String rc = props.getProperty("rowColorsEnabled");
    try {
      if(rc!=null && Integer.parseInt(rc)==0)
	rowColorsEnabled = false; 
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("row colors " + (rowColorsEnabled?"en":"dis") + "abled");


    String mbild = props.getProperty("mbildEnabled");
    try {
      if(mbild!=null && Integer.parseInt(mbild)==1)
	this.mBildEnabled = true;
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("mbild " + (mBildEnabled?"en":"dis") + "abled");

    String sendMbildParamStr = props.getProperty("sendMbildParam");    
    try {
      if(sendMbildParamStr!=null && Integer.parseInt(sendMbildParamStr)==1)
	this.sendMbildParam = true;
    } catch (Exception e) { e.printStackTrace(); };
    System.out.println("sendMbildParam " + (sendMbildParam?"en":"dis") + "abled");

    try
    {
      // Expected form is label=url entries separated by ";"; a missing property makes the
      // tokenizer throw, which is caught and leaves both arrays empty.
      StringTokenizer t = new StringTokenizer(props.getProperty("knowledgeBase"), ";" );
      this.knowledgeBaseURLs = new URL[t.countTokens()];
      this.knowledgeBaseLabels = new String[this.knowledgeBaseURLs.length];

      for ( int k = 0; k < this.knowledgeBaseURLs.length; k++ ) {
        this.knowledgeBaseLabels[k] = "";
        this.knowledgeBaseURLs[k] = null;
        // For "A=<url>;B" this yields labels A and B, with URL 0 parsed and URL 1 null because B
        // has no "=" part.
        StringTokenizer u = new StringTokenizer( t.nextToken(), "=" );
        if ( u.hasMoreTokens() )
          this.knowledgeBaseLabels[k] = u.nextToken();
        if ( u.hasMoreTokens() ) try {
          this.knowledgeBaseURLs[k] = new URL( u.nextToken() );
        }
        catch ( MalformedURLException e ) { e.printStackTrace(); }
      }
    } catch (Exception e) { System.out.println("no external links defined."); };
     
    // load infotxt
    this.infoText = "Keine Informationen verf\u00fcgbar";
    // The property names a table; each row's non-empty TXINFO value replaces the current text, so
    // the last non-empty row wins, and any read error is swallowed, keeping what was read so far.
    String infoTextTab = props.getProperty("infoText");
    if ( infoTextTab != null ) {
      System.out.println("reading infotext from database");      
      try {
        LightResultSet rs = client.executeSQL("SELECT * FROM " + infoTextTab.trim() );
        if( rs != null ) {
          System.out.println("infotext available");
          try { 
            while( rs.next() ) {
              String s = rs.getString("TXINFO"); 
              System.out.println("infotext = " + this.infoText);
              if( s != null && s.length() > 0 )
                this.infoText = s;  
            }
          } catch ( Exception e ) { }
          rs.close();
        }
      } catch (Exception e) { }
    }

    // lookup for special frames
    Vector specialFrames = new Vector();
    // Frame names are lowercased here and again when read from the table, so the special-frame
    // match ignores case.
    Object obj = props.get("specialFrames");
    if ( obj != null ) {
	StringTokenizer t = new StringTokenizer( obj.toString(), "," );
	while ( t.hasMoreTokens() ) {
	    String s = t.nextToken();
	    specialFrames.addElement( s.toLowerCase() );
	}
    }
    this.appVector = new Vector();
    String libName = this.client.getLibName();
    // The library name from the client selects the schema for the application and abo tables,
    // defaulting to EADAT when the client returns null.
    if ( libName == null ) libName = "EADAT";
    System.out.println("reading application data from database");      
    // A null result leaves appVector empty, so the tree below has only its root; a failure of
    // rs.next propagates out of the constructor.
    LightResultSet rs = client.executeSQL("SELECT * FROM " + libName + ".ANW", true );
    if(rs!=null) {
      while( rs.next() ) {
        String frame = rs.getString("FRAME");
        if ( frame != null ) frame = frame.toLowerCase();
        boolean special = specialFrames.contains( frame );
        String status = "";
        try {
        	// A missing status column leaves status as "", so the application counts as active.
        	status = rs.getString( "KZSPERR" );
        } catch ( Exception e ) { }
        boolean active = true;
        // Only "J", ignoring case and surrounding blanks, marks an application inactive.
        if ( status != null && status.trim().equalsIgnoreCase("J") ) active = false;
        StringBuffer buf = new StringBuffer("TEXT");
        // German, empty or null language reads column TEXT; any other code reads TEXT_ plus its
        // upper-case form, e.g. "e" reads TEXT_E.
        if ( userLanguage != null && !userLanguage.trim().equals("") && !userLanguage.trim().equalsIgnoreCase("D") ) {
          buf.append("_");
          buf.append( userLanguage.trim().toUpperCase() );
        }
        String txt = buf.toString();
        DibeisaApplicationData dat = 
            new DibeisaApplicationData( rs.getString("ANW"), rs.getString("VANW"), 
                                        rs.getString(txt), rs.getString("MACRO"), rs.getString("VARIABEL"),
                                        special, active );
        this.appVector.addElement( dat );
      }
      rs.close();
    }
    
    // Breadth-first build: nodes is a FIFO queue, and each dequeued node adopts every remaining
    // entry whose trimmed VANW equals its trimmed ANW, ignoring case.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode( new DibeisaApplicationData() );
    appTreeModel = new DefaultTreeModel( root );
    DefaultMutableTreeNode node = root;

    Vector nodes = new Vector();
    while( node != null ) {
    	 DibeisaApplicationData parent=(DibeisaApplicationData)node.getUserObject();
    	 ListIterator iter = this.appVector.listIterator();
    	 while( iter.hasNext() ) {
	   DibeisaApplicationData dat = (DibeisaApplicationData) iter.next();
   	   if( dat.getVanw().trim().equalsIgnoreCase( parent.getAnw().trim() ) ) {
               // Removing matched entries means each entry is placed at most once; entries whose
               // parent chain never reaches the root stay in appVector and are not in the tree.
               iter.remove();
               DefaultMutableTreeNode n = new DefaultMutableTreeNode( dat );
               node.add( n );
               nodes.add(n);
   	     }
    	 }
      if( nodes.size() > 0 ) {
        node = (DefaultMutableTreeNode)nodes.elementAt( 0 );
        nodes.removeElementAt(0);
      } else {
        node = null;
      }
     }
    
    
    
    // Image loading failures are caught and printed individually, leaving that image null while
    // the others still load.
    try {
	    this.image = Toolkit.getDefaultToolkit().getImage(getClassLoader().getResource("gruen3.gif"));
    } catch ( Exception e ) {
	  System.out.println("resource 'gruen3.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
    }
    
    
    try {
      this.logo = Toolkit.getDefaultToolkit().getImage(getClassLoader().getResource("logo.gif"));
    } catch ( Exception e ) {
	  System.out.println("resource 'logo.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
    }
    
    try {
  	  this.keyIconImage = Toolkit.getDefaultToolkit().getImage(getClassLoader().getResource("schl.jpg"));
  	} catch ( Exception e ) {
    	  System.out.println("resource 'schl.jpg' not found: " + e.getClass().getName() + ": " + e.getMessage());
    	}
    try {
      this.mergeIconImage = Toolkit.getDefaultToolkit().getImage(getClassLoader().getResource("join.jpg"));
      } catch ( Exception e ) {
    	  System.out.println("resource 'merge.jpg' not found: " + e.getClass().getName() + ": " + e.getMessage());
    	}
    try {
        this.sumIconImage = Toolkit.getDefaultToolkit().getImage(getClassLoader().getResource("sum.jpg"));
    } catch ( Exception e ) {
      System.out.println("resource 'sum.jpg' not found: " + e.getClass().getName() + ": " + e.getMessage());
    }
    try {
    	this.drucken = new ImageIcon(getClassLoader().getResource("drucken.gif"));
    } catch ( Exception e ) {
		  System.out.println("resource 'drucken.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
	     }
    
    try {
        excel = new ImageIcon(getClassLoader().getResource("export.gif"));
    } catch (Exception e) {
      System.out.println("resource 'excel.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
    }
    
    try {
        mailIcon = new ImageIcon(getClassLoader().getResource("mail.gif"));
    } catch (Exception e) {
        System.out.println("resource 'mail.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
    }
    try {
      hilfe = new ImageIcon(getClassLoader().getResource("hilfe.gif"));
    } catch (Exception e) {
        System.out.println("resource 'hilfe.gif' not found: " + e.getClass().getName() + ": " + e.getMessage());
    }
    
    //setting number format
    String format = props.getProperty ("numberFormat");
    // The numberFormat property is passed as it is and may be null when not set.
    DecimalFormatFactory.createDecimalFormatFactory (format);

    System.out.println("reading text data from database");      
    // TEXTSYS maps the trimmed text key to the French, English or Italian column for F, E or I,
    // and to German otherwise; a duplicate key keeps the last row read.
    rs = client.executeSQL("SELECT * FROM EADAT.TEXTSYS");
    
    textSys = new Hashtable();
    if(rs!=null) {
      while( rs.next() ) {
        if ( userLanguage != null && userLanguage.trim().equalsIgnoreCase("F") )  
          textSys.put(rs.getString("text").trim(), rs.getString("french").trim());
        else
          if ( userLanguage != null && userLanguage.trim().equalsIgnoreCase("E") )  
        	  textSys.put(rs.getString("text").trim(), rs.getString("english").trim());
          else
        	  if ( userLanguage != null && userLanguage.trim().equalsIgnoreCase("I") )  
            	  textSys.put(rs.getString("text").trim(), rs.getString("italian").trim());
            else
        	    textSys.put(rs.getString("text").trim(), rs.getString("german").trim());
      }
      rs.close();
    }

    System.out.println("reading help data from database");      
    rs = client.executeSQL("SELECT * FROM EADAT.HILFESYS");
    
	  helpSys = new Hashtable();
	  if(rs!=null) {
		  
	    try {
 
	    boolean anwSupported= false;    
	    try {
	       // The anw column counts as present when its index lies within the column count; any
	       // exception during the check means it is absent.
	       anwSupported = rs.getMetaData ().findIndexByName ("anw") <= rs.getMetaData ().getColumnCount();
	    }catch (Exception eanw){
	    }
	    
	    if (!anwSupported) {
	    	System.out.println("WARNING: deprecated format of eadat.hilfesys detected. There will be no application specific help text available");
	    }
	    
	      while( rs.next() ) {
	    	String genKey = rs.getString("key").trim();
	    	String anwKey = anwSupported?rs.getString("anw").trim():null;
	    	
	    	// An empty anw value is stored as null, so such rows produce the same key as rows from
	    	// a table without that column.
	    	if ("".equals (anwKey)) anwKey=null;
	    	// Help entries are keyed by the pair of general key and application key, with the same
	    	// language column choice as TEXTSYS.
	    	HelpSys.Key key =  HelpSys.Key.getInstance (genKey, anwKey);
	    	
	        if ( userLanguage != null && userLanguage.trim().equalsIgnoreCase("F") )
	          helpSys.put(key , rs.getString("french").trim());
	        else if ( userLanguage != null && userLanguage.trim().equalsIgnoreCase("E") )  
	          helpSys.put(key, rs.getString("english").trim());
	        else if ( userLanguage != null && userLanguage.trim().equalsIgnoreCase("I") )  
	          helpSys.put(key, rs.getString("italian").trim());
	        else
	          helpSys.put(key, rs.getString("german").trim());
	      }

      } catch(Exception e) {
        // A failure while reading rows is printed and keeps the help entries read before it.
        e.printStackTrace();
      }
      rs.close();
	  }

    // keepViewSettings defaults to enabled; the init-state and on-drill flags default to disabled,
    // and each is true only for "1" after trimming.
    String viewSettingsStr=props.getProperty("keepViewSettings","1");
    this.keepViewSettings=viewSettingsStr.trim().equals("1");
    
    String viewSettingsInitStr=props.getProperty("keepViewSettingsInitState","0");
    this.keepViewSettingsInitState=viewSettingsInitStr.trim().equals("1");
     
    String viewSettingsOnDrillStr=props.getProperty("keepViewSettingsOnDrill","0");
    this.keepViewSettingsOnDrill=viewSettingsOnDrillStr.trim().equals("1");
    
    this.sasPlatformEncoding = props.getProperty("sasPlatformEncoding", "utf-8");

    String maxChunkHeightStr = props.getProperty("maxChunkHeight", "2000");
    String minChunkHeightStr = props.getProperty("minChunkHeight", "100");
    String targetChunkSizeStr = props.getProperty("targetChunkSize", "20000");
    // These parses have no catch, so a non-numeric chunk setting makes the constructor throw
    // NumberFormatException; the same holds for fontStyle and fontSize below.
    this.maxChunkHeight=Integer.parseInt(maxChunkHeightStr);
    this.minChunkHeight=Integer.parseInt(minChunkHeightStr);
    this.targetChunkSize=Integer.parseInt(targetChunkSizeStr);    

    this.fontName = props.getProperty("fontName", "Arial");
    this.fontStyle = Integer.parseInt( props.getProperty("fontStyle", "0") );
    this.fontSize = Integer.parseInt( props.getProperty("fontSize", "12") );
     
    keepReportTime=props.getProperty("keepReportTime","0").trim().equals("1");
    
    boolean aboEnabled = props.getProperty("aboEnabled", "0").trim().equals("1");
    if(aboEnabled)
	try {
	    // Only the first returned row is used; its user ID replaces the current userID, and a
	    // permission of 3 sets abo, dispatcher and extended dispatcher but not admin.
	    rs = client.executeSQL("SELECT abo, userid FROM "+libName+".id_user");
	    if( rs != null ) {
		System.out.println("found abo permissions for user "+userID);
		if(rs.next()) {
		    int perm = rs.getInt(1);
		    String uid = rs.getString(2);
		    this.userID=uid;
		    this.aboUser = perm > 0;
		    this.dispatcher = perm > 1;
		    this.extDispatcher = perm > 2;
		    this.admin = perm > 3;
		    System.out.println("uid = "+uid+"; abo = "+this.aboUser+"; dispatcher = "+dispatcher+"; admin = "+admin);
		}
		rs.close();
	    }
	} catch (Exception e) { System.out.println("missing abo permissions for user "+userID); }

    // Maximized keeps the full width and takes 20 pixels off the height, e.g. a 1920x1080 screen
    // gives 1920x1060; otherwise both shrink by 200, giving 1720x880.
    int wOffset = isStartMaximizedEnabled() ? 0 : 200;
    int hOffset = isStartMaximizedEnabled() ? 20 : 200;
    
    frameSize = new Dimension(new Double(Toolkit.getDefaultToolkit().getScreenSize().getWidth()).intValue()-wOffset,
                              new Double(Toolkit.getDefaultToolkit().getScreenSize().getHeight()).intValue()-hOffset);
    
  }

  /**
   * Used for every image lookup in loadResources; the cast requires this class to have been loaded
   * by a URLClassLoader.
   */
  public URLClassLoader getClassLoader() {
    return (URLClassLoader)getClass().getClassLoader();
  }

  /**
   * Returns the live Properties object read at construction, so changes made through it are seen
   * by later callers.
   */
  public Properties getProperties() {
     return props;
  }
    
  public DefaultTreeModel getApplicationTree() {
    return appTreeModel;
  }

  public Hashtable getTextSys() {
    return textSys;
  }

  public Hashtable getErrSys() {
    return errSys;
  }

  public Hashtable getHelpSys() {
    return helpSys;
  }

  public SasClient getClient() {
    return client;
  }
  
  public Image getAccountGif(){
     return accountgif;
  }

  public Image getImage() {
     return image;
  }

  public Image getLogo() {
     return logo;
  }

  public Image getKeyIconImage() {
    return keyIconImage;
  }

  public Image getMergeIconImage() {
    return mergeIconImage;
  }

  public Image getSumIconImage() {
    return sumIconImage;
  }

  public ImageIcon getPrintIcon(){
    return drucken;
  }
  
  public ImageIcon getHelpIcon(){
    return hilfe;
  }
  
  public ImageIcon getExcelIcon(){
    return excel;
  }
  
  public ImageIcon getMailIcon(){
      return mailIcon;
    }

  public URL getCodeBase() {
     return applet == null ? null : applet.getCodeBase();
  }
  public URL getServletURL() {
     return servletURL;
  }

  public String[] getknowledgeBaseLabels() {
     return knowledgeBaseLabels;
  }

  public URL[] getknowledgeBaseURLs() {
     return knowledgeBaseURLs;
  }

  public PageFormat getPageFormat() {
    return pageFormat;
  }

  public void setPageFormat( PageFormat pf ) {
    pageFormat = pf;
  }

  public boolean isVirtualDescriptEnabled() {
    return virtualDescriptEnabled;
  }

  public boolean areRowColorsEnabled() {
    return rowColorsEnabled;
  }
  
  public boolean isInitialSelectionEnabled() {
	    return initialSelectionEnabled;
  }
  
  public boolean areChartsEnabled() {
      return chartsEnabled;
  }
  
  public boolean isUsingSharedPool() {
    return usingSharedPool;
  }

  public int getChartLimit() {
    return chartLimit;
  }

  public int getExportLimit() {
    return exportLimit;
  }


  public void setApplicationName ( String name ) {
    this.appName = name;
  }

  public String getApplicationName ()  {
    return this.appName;
  }

  public void setDescriptName ( String name ) {
    this.descriptName = name;
  }

  public String getDescriptName ()  {
    return this.descriptName;
  }

  /**
   * Looks up the key through the HelpSys singleton, not through this object's textSys table, and
   * falls back to the key itself when DibEisa.m_TextSys is null or nothing is found.
   */
  public String getTextFromFile( String key, String[] inserts )  {
    String text = "";

    if ( (DibEisa.m_TextSys == null ) || ((text = HelpSys.getInstance().get( key )) == null) ) {
      System.out.println("Schluessel \"" + key + "\" nicht gefunden");
      text = key;
    }

    if ( inserts != null ) {
      int i = 0;
      // The tokenizer treats each '%' as a delimiter and drops empty tokens, and an insert follows
      // every token while inserts remain, e.g. "A %% B" with {"x"} gives "A x B", and with
      // {"x","y"} gives "A x B y".
      StringTokenizer st = new StringTokenizer( text, "%%" );
      boolean starsWithVariable = text.startsWith( "%%" );
      text = "";
      // Text starting with "%%" gets inserts[0] first, since the tokenizer yields no empty leading
      // token to attach it to.
      if ( starsWithVariable ) {
        text += inserts[i];
        i++;
      }
      while ( st.hasMoreTokens() ) {
        text += st.nextToken();
        if ( i <= inserts.length - 1 )
          text += inserts[i];
        i++;
      }
    }
    return text;
  }
 
  public String getInfotext() {
    return this.infoText;
  }

  public boolean isChoiceTreeExtended() {
    return extendedTreeTable;
  }

  /**
   * Never returns null: an unset customer property yields the empty string.
   */
  public String getCustomerName() { 
    if ( this.customerName == null ) return ""; else return this.customerName; 
  }
  
  public String getUserLanguage() { 
  	  return this.userLanguage; 
    }

  public void setVirtualDescriptEnabled( boolean flag) {
      virtualDescriptEnabled = flag;
    }
  

  /**
   * Uses the servlet URL of the global DibEisa resource, not necessarily this instance, and
   * appends "export/", the reference and the session ID as a jsessionid path parameter, adding a
   * slash first if needed.
   */
  public Reader resolveResultSetRef( String ref ) throws MalformedURLException, IOException {
    URL url = DibEisa.getResource().getServletURL();
    String extForm = url.toExternalForm();
    if ( !extForm.endsWith("/") )
      extForm += "/";
    url= new URL( extForm + "export/" +ref+";jsessionid="+getSid());
    System.out.println("going to read resultset from "+url);
    int buffersize=1024000;
    InputStream in=url.openStream();
    in = new InflaterInputStream( in );
    // The buffer holds 1024000 characters, roughly a million, so large exports are read in few
    // refills.
    return new BufferedReader( new InputStreamReader( in, sasPlatformEncoding ), buffersize );
  }

  /**
   * Delegates to the client, so it is valid only after loadResources has created one.
   */
  public String getSid() {
    return this.getClient().getSid();
  }

  public String getUid() {
    return userID;
  }

  public boolean isAboUser() {
      return aboUser; 
  }

  public boolean isAdmin() {
      return admin; 
  }

  public boolean isDispatcher() {
      return dispatcher; 
  }

  public boolean isExtDispatcher() {
      return extDispatcher; 
  }
  
  public  String getSasPlatformEncoding() {
    return this.sasPlatformEncoding;
  }
  
  public boolean isStartMaximizedEnabled() {
    return this.startMaximized;
  }

  public boolean isAppletShutdownDisabled() {
    return this.appletShutdownDisabled;
  }

  public String getHelpUrl() {
    return this.helpUrl;
  }

 /**
  * Null when running without an applet, matching getCodeBase.
  */
 public AppletContext getAppletContext() {
   return applet == null ? null : applet.getAppletContext();
 }
 
 public int getStorageManagementStrategy() {
   return this.storageManagement;
 }

 public int getMinChunkHeight() {
   return this.minChunkHeight;
 }

 public int getMaxChunkHeight() {
   return this.maxChunkHeight;
 }

 public int getTargetChunkSize() {
   return this.targetChunkSize;
 }

 public boolean isKeepViewSettingsEnabled()
 {
   return keepViewSettings;
 }

 /**
  * Returns the keepViewSettingsInitState flag, which is false unless that property is "1".
  */
 public boolean isKeepViewSettingsActive()
 {
   return keepViewSettingsInitState;
 }

 public boolean isMBildEnabled()
 {
   return mBildEnabled;
 }

 public boolean isSendMbildParamEnabled() {
   return sendMbildParam;
 }
 
 public String getFontName() {
   return this.fontName;
 }
 
 public int getFontStyle() {
   return this.fontStyle;
 }
 
 public int getFontSize() {
   return this.fontSize;
 }

 /**
  * Null if loadResources returned early during login, since the size is computed as its last step.
  */
 public Dimension getFrameSize() {
   return this.frameSize;
}

public boolean isKeepViewSettingsOnDrillEnabled() {
    return keepViewSettingsOnDrill;
}

public boolean isKeepReportTimeEnabled() {
    return this.keepReportTime;
 }
}
