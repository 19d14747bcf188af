/*
 * Wraps an XML-RPC connection for one user session and exposes the server operations as typed
 * methods. The constructor first posts to <url>/init/<sessionID> and reads an HTTP session id from
 * the first response line. It then rebuilds the client on a ;jsessionid URL, asks the dispatcher
 * whether another service URL should be used, and registers the session. Every public method
 * except getSessionId goes through execute, which addresses the call under the session id. On an
 * expired session, lost database or rejected login, a dialog is shown and the JVM exits, with the
 * closing and isSessionAlive fields guarding that path.
 */
package de.pritanix.dibeisa.xmlrpc.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.xmlrpc.MonitoredXmlRpcClient;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

final public class DibeisaXmlRpcClient implements DibeisaXmlRpcClientDef, Serializable {

	/**
	 * Replaced up to twice in the constructor, first for the jsessionid URL and then for a custom
	 * service URL; it keeps the monitored variant whenever the ConnectionMonitor property was set.
	 */
	private XmlRpcClient client;
	private final String userID;
	/**
	 * Client-side id, built as user id, underscore, two-digit counter and current milliseconds;
	 * for example user "u1", counter 7 and time 123 give "u1_07123".
	 */
	private final String sessionID;
  /**
   * First line of the init response body; it is sent back to the server as the jsessionid path
   * parameter.
   */
  private final String httpSessionID;
	private Vector idVector;
  /**
   * Set to false once the server reports no handler for this session; after that, every execute
   * call ends the application before sending anything.
   */
  private Boolean isSessionAlive = Boolean.TRUE;
	private final Properties props;
	private boolean _validate = false;
	/**
	 * Set by the first closeApplet call so that nested or repeated calls return at once.
	 */
	private boolean closing = false;
	private static int counter = 0;

	/**
	*		creates a new XML-RPC-client
	*/
	public DibeisaXmlRpcClient(String uid, String url, boolean validate, Properties props)
			throws XmlRpcException, IOException, MalformedURLException {
    this.props = props;
		Vector params = new Vector();
		this.userID = uid;
    // The counter and the time are concatenated with no separator between them.
    this.sessionID = userID + "_" + getCounter() + Calendar.getInstance().getTime().getTime();
    
    // Connection Monitor initialisieren
	String monitor=null;
    monitor = this.props.getProperty("ConnectionMonitor");
    
	if (monitor!=null){
		this.client = new MonitoredXmlRpcClient(new URL(url), monitor);
	}
	else {
		this.client = new XmlRpcClient(new URL(url));
	}

		//// now we need to establish a session
    URL initUrl = new URL(url + "/init/" + this.sessionID);
    URLConnection initCon = initUrl.openConnection();
    initCon.setDoOutput(true);
    if (initCon instanceof HttpURLConnection) {
      HttpURLConnection httpCon = (HttpURLConnection)initCon;
      httpCon.setRequestMethod("POST");
      httpCon.setRequestProperty("Content-Type", "application/octet-stream");
      // The length is the three characters of "x=y" plus the line separator that println writes
      // after them.
      httpCon.setRequestProperty("Content-Length", "" + (System.getProperty("line.separator").length()+3) );
      PrintWriter writer = new PrintWriter( httpCon.getOutputStream() );
      writer.println( "x=y" );
      writer.close();
      int responseCode = httpCon.getResponseCode();
      System.out.println( "init responded " + responseCode );
    } else { // try simply to open the connection
      initCon.setDoOutput(true);
	  initCon.setRequestProperty("Content-Type", "application/octet-stream");
      initCon.setRequestProperty("Content-Length", "" + (System.getProperty("line.separator").length()+3) );
      PrintWriter writer = new PrintWriter( initCon.getOutputStream() );
      writer.println( "x=y" );
      writer.close();
    }
    
    String key = null;
    String value = null;
    // Walks the header indexes until getHeaderField returns null; on an HTTP connection index 0
    // holds the status line, whose key is null.
    for ( int k = 0; (value = initCon.getHeaderField( k )) != null; k++ ) {
      // Header auslesen
      key = initCon.getHeaderFieldKey( k );
      System.out.println( key + " = " + value );
    }
    
		BufferedReader reader = new BufferedReader( new InputStreamReader( initCon.getInputStream() ) );
    // Only the first line of the body is read and used as the session id.
    String httpSessionID = reader.readLine();
    reader.close();
    this.httpSessionID = httpSessionID;
    System.out.println( "HTTP session ID = " +httpSessionID );
  
    // From here on, XML-RPC requests carry the HTTP session id in the URL.
    URL nurl =  new URL(url + ";jsessionid=" + httpSessionID);
    System.out.println("new URL = " + nurl);
    if (monitor!=null){
		this.client = new MonitoredXmlRpcClient(nurl, monitor);
	}
	else 
		this.client = new XmlRpcClient(nurl);
    
		params.addElement(this.userID);
		// A non-null result is taken as a String URL and replaces the client; null keeps the
		// jsessionid URL.
		Object serviceURL = this.client.execute("RequestDispatcher.getServiceURL", params);
		if (serviceURL != null) {
			// we have a customized service URL, not the default
			System.out.println("changing to service URL "+serviceURL);
			URL newURL = new URL((String)serviceURL);
			this.client = monitor != null ? new MonitoredXmlRpcClient(newURL, monitor) : new XmlRpcClient(newURL);
		}
		// register the session on the server
		params.removeAllElements();
		params.addElement(this.userID);
		this.idVector = new Vector();
		// The server receives the user id and session id in that order.
		params.addElement(this.sessionID);
		idVector.addElement(this.sessionID);
		this._validate = validate;
		try {
			client.execute("SessionManager.registerSession", params);
      
		} catch ( Exception e ) {
			String msg = e.getMessage();
			// A message containing this text ends the application with a notice that too many
			// users are logged in; any other failure is rethrown as its own type.
			if ( msg != null && msg.indexOf( "max user count exceeded" ) >= 0 ) {
				// user count exceeded on the server
				closeApplet( "Sie konnten nicht angemeldet werden.\nEs sind zu viele Benutzer im System.\nBitte versuchen Sie es später nocheinmal.", true );
			} else if ( e instanceof XmlRpcException ) {
				throw (XmlRpcException) e;
			} else if ( e instanceof IOException ) {
				throw (IOException) e;
			} else {
				throw (RuntimeException) e;
			}
		}
		return;
	}

	/**
	 * Pre-increments, wraps to 0 on reaching 100 and left-pads to two digits; for example 9 gives
	 * "10", and 99 becomes 100, wraps to 0 and gives "00".
	 */
	private synchronized String getCounter() {
		String ret = "";
		counter++;
		if ( counter >= 100 ) counter = 0;
		if ( counter < 10 ) ret += "0";
		ret += counter;
		return ( ret );
	}

	/**
	*    executes a XML-RPC-request
	*	 @param method as String      the XML-RPC-methodname
	*    @param params as Vector      the XML-RPC-parameter
	*    @return                      the XML-RPC-result
	*/
	private synchronized Object execute(String method, Vector params)
			throws XmlRpcException, IOException {
    // Logs each call, printing *** instead of the parameters for authenticate and changePassword.
    System.out.println( "----------" + method + "(" + ( method.equals( "authenticate" ) || method.equals( "changePassword" ) ? (Object) "***" : (Object) params ) + ");--------" );
      
    // A session already known to be dead is not retried: the user is told to restart, and
    // closeApplet exits.
    if ( !this.isSessionAlive.booleanValue() ) {
      String customer = null;
      // The customer property only chooses between two message texts, asking for a restart of the
      // application or of the browser.
      customer = this.props.getProperty( "customer" );
      if ( customer != null && customer.trim().equalsIgnoreCase( "LVM" ) ) {
        closeApplet( "Ihre HTTP-Session ist abgelaufen.\nDie Anwendung wird geschlossen.\nStarten Sie bitte die Anwendung erneut.", true );
      } else {
        closeApplet( "Ihre HTTP-Session ist abgelaufen.\nDie Anwendung wird geschlossen.\nStarten Sie bitte Ihren Browser erneut.", true );
      }
    }
    
		Object ret = null;
		try {
			// The remote name is the session id, a dot and the method name, for example
			// "u1_07123.executeSQL".
			ret = this.client.execute(this.sessionID + "." + method, params);
		} catch ( XmlRpcException e ) {
			e.printStackTrace();
			String msg = e.getMessage();
			// Starting at 0 means that a null message, which makes indexOf throw and leaves idx
			// unchanged, takes the database-lost branch.
			int idx = 0;
			try {
				idx = msg.indexOf( "DBAvailabilityException" );
			} catch ( NullPointerException ex ) {
			}
			if ( idx >= 0 ) {
				String customer = null;
				customer = this.props.getProperty( "customer" );
				if ( customer != null
					 && customer.trim().equalsIgnoreCase( "LVM" ) ) {
					// Passing false makes closeApplet try a disconnect before exiting.
					closeApplet(
						"Die Verbindung zu SAS ging verloren.\nDie Anwendung wird geschlossen.\nStarten Sie bitte die Anwendung erneut.",
						false );
				} else {
					closeApplet(
						"Die Verbindung zu SAS ging verloren.\nDie Anwendung wird geschlossen.\nStarten Sie bitte Ihren Browser erneut.",
						false );
				}
			} else {
        // The match is case-insensitive; if the text is not found the exception is rethrown, and
        // if it is found the session is marked dead and the application closes without a
        // disconnect.
        idx = msg.toLowerCase().indexOf( "no default handler registered" );
        if ( idx < 0 )
          throw e;
        this.isSessionAlive = Boolean.FALSE;
        String customer = null;
        customer = this.props.getProperty( "customer" );
        if ( customer != null
           && customer.trim().equalsIgnoreCase( "LVM" ) ) {
          closeApplet( "Ihre HTTP-Session ist abgelaufen.\nDie Anwendung wird geschlossen.\nStarten Sie bitte die Anwendung erneut.", true );
        } else {
          closeApplet( "Ihre HTTP-Session ist abgelaufen.\nDie Anwendung wird geschlossen.\nStarten Sie bitte Ihren Browser erneut.", true );
        }
			}
		} catch ( IOException e ) {
			e.printStackTrace();
			throw ( e );
		}
		return ret;
	}

	/**
	 * The message dialog blocks until it is dismissed, and System.exit(-1) follows, so callers
	 * never continue after this method returns. When immediately is false, disconnect runs first
	 * and any error is ignored; if that disconnect reaches closeApplet again, it returns at once
	 * because closing is already set.
	 */
	private void closeApplet( String message, boolean immediately ) {
		if ( closing ) {
			return;
		}
		closing = true;
		JOptionPane.showMessageDialog( null, message, "Hinweis", JOptionPane.INFORMATION_MESSAGE );
		if ( !immediately ) {
			try {
				this.disconnect();
			} catch ( Exception ignore ) {
			}
		}
		System.exit( -1 );
	}

	/**
	 * Asks the server, unlike getSessionId, which returns the locally stored HTTP session id.
	 */
	public String getSessionID() throws XmlRpcException, IOException {
		return ( (String) execute("getSessionID", new Vector()) );
	}

	public String getUserID() throws XmlRpcException, IOException {
		return ( (String) execute("getUserID", new Vector()) );
	}

	public void connect() throws XmlRpcException, IOException {
		Vector params = new Vector();
		execute("connect", params);
		return;
	}

	public void disconnect() throws XmlRpcException, IOException {
		Vector params = new Vector();
		execute("disconnect", params);
		return;
	}

	public byte[] executeSQL(String SQLStmt) throws XmlRpcException, IOException {
		// When validation was requested in the constructor, the statement is first sent wrapped as
		// %jvalid("...") through rsubmit, and only then executed.
		if(this._validate)
			this.rsubmit("%jvalid(\"" + SQLStmt + "\")");
		Vector v = new Vector();
		v.addElement(SQLStmt);
		return( (byte[])execute("executeSQL", v));
	}
	
	public byte[] executeSQL(String SQLStmt, boolean authenticate) throws XmlRpcException, IOException {
		if(this._validate)
			this.rsubmit("%jvalid(\"" + SQLStmt + "\")");
		Vector v = new Vector();
		v.addElement(SQLStmt);
		// The flag is sent as a second parameter after the statement.
		v.addElement(new Boolean(authenticate));
		return( (byte[])execute("executeSQL", v));
	}

	public String getResultSetReference(String SQLStmt)
			throws XmlRpcException, IOException {
		if(this._validate)
			this.rsubmit("%jvalid(\"" + SQLStmt + "\")");
		Vector v = new Vector();
		v.addElement(SQLStmt);
		return( (String)execute("getResultSetReference", v));
	}
	
	public String getResultSetReference(String SQLStmt, boolean authenticate)
	throws XmlRpcException, IOException {
		// Same validation step as executeSQL before the reference is requested.
		if(this._validate)
			this.rsubmit("%jvalid(\"" + SQLStmt + "\")");
		Vector v = new Vector();
		v.addElement(SQLStmt);
		v.addElement(new Boolean(authenticate));
		return( (String)execute("getResultSetReference", v));
	}

	public void rsubmit(String data) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(data);
		execute("rsubmit", v);
		return;
	}

	public void rsubmitUnquoted(String data) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(data);
		execute("rsubmitUnquoted", v);
		return;
	}

	public Vector getMetaData(String selectList) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(selectList);
		return( (Vector)execute("getMetaData", v) );
	}

	public String getDir(String subdir, String id)
			throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(subdir);
		v.addElement(id);
		return((String)execute("getDir", v));
	}

	public Vector getFileList()  throws XmlRpcException, IOException {
		Vector v = new Vector();
		return((Vector)execute("getFileList", v));
	}
	
	public String getLibName() throws XmlRpcException, IOException {
		Vector v = new Vector();
		return((String)execute("getLibName", v));
	}

	public void save(byte[] out, String file) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(out);
		v.addElement(file);
		execute("save", v);
		return;
	}

	public byte[] load(String file) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(file);
		return( (byte[])execute("load", v));
	}

	public boolean delete(String file) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(file);
		// The server result is cast to Boolean and unboxed.
		return( ((Boolean)execute( "delete", v)).booleanValue());
	}
	
	public int authenticate(String password) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(password);
		// The server result is cast to Integer; the interface describes it as days left before the
		// password expires.
		return(((java.lang.Integer) execute("authenticate", v)).intValue());
	}

	public boolean changePassword(String newPassword) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(newPassword);
		return(((java.lang.Boolean) execute("changePassword", v)).booleanValue());
	}
	
	public boolean isSQLComplete(String SQLStmt) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(SQLStmt);
		return( ((Boolean)execute("isSQLComplete", v)).booleanValue());
	}

	public String getUserLanguage() throws XmlRpcException, IOException {
		Vector v = new Vector();
		return((String)execute("getUserLanguage", v));
	}

	public byte[] rsubmitJParams (String data) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(data);
		System.out.println("rsubmitJParams");
		return( (byte[])execute("rsubmitJParams", v));
	}

	public String createAndInit(Hashtable infos) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(infos);
		return( (String)execute("createAndInit", v) );
	}

	public byte[] executeMultipleSQL(Vector list) throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(list);
		return( (byte[])execute("executeMultipleSQL", v) );
	}
	
	public String getExportFile(String statement, String extension)
	throws XmlRpcException, IOException {
		Vector v = new Vector();
		v.addElement(statement);
		v.addElement(extension);
		return( (String)execute("getExportFile", v) );
	}
  
  /**
   * Returns the id read during construction without a server call; the name differs from
   * getSessionID only in case.
   */
  public String getSessionId() {
    return this.httpSessionID;
  }
}
