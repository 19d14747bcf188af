/*
 * Adapts DibeisaXmlRpcClient to the SasClient interface. The constructor installs the MinML SAX
 * driver on XmlRpc, builds the client and initializes the session; most methods then forward one
 * call to that client and convert XmlRpcException and IOException into RMIException. Query results
 * arrive as bytes or strings and are wrapped as XmlRpcResultSet, decoded with the configured
 * platform encoding. Two private parsers split batched results: a compressed stream delimited by
 * ### for JParams submissions, and a length-prefixed stream for multiple selects. The library name
 * and session id are kept in fields filled during initialization or on first request.
 */
package de.pritanix.rmi.client.sas;

import de.pritanix.dibeisa.xmlrpc.client.DibeisaXmlRpcClient;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;
import de.pritanix.sql.XmlRpcResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcException;

/**
 * implementation of SasClient interface to DibeisaXmlRpcClient. uses the
 * MinML SAX parser as XML-RPC driver. this adapter also supplies logout
 * functionality.
 */
public class DibeisaXmlRpcClientAdapter 
    implements SasClient, Serializable {


    /**
     * Loaded by reflection in the constructor and passed to the static XmlRpc.setDriver, so the
     * choice applies to XmlRpc as a whole, not just this adapter.
     */
    public static final String saxParserClass = "uk.co.wilson.xml.MinML";
    
    private DibeisaXmlRpcClient xmlRpcClient;
    
    /**
     * Null until initSAS fills it on complete init, or until getLibName fetches it lazily; once
     * non-null it is not fetched again.
     */
    private String libName = null;
    /**
     * Replaced by the constructor's id argument; used as USER and USER_KEY in init and as the
     * userID entry sent to createAndInit.
     */
    private String uid = "default";
    private String sid;
    private String language = null;
    
    /**
     * When true, the library was created on the server during construction, so init skips creating
     * it.
     */
    private boolean completeInit = false;
    
    /**
     * Parameter table sent to the client's createAndInit; the shown code puts only the userID key
     * into it.
     */
    private final Hashtable infos = new Hashtable (); 
    
    /**
     * Charset name used to decode result bytes, taken from the sasPlatformEncoding property.
     */
    private String encoding; // default is UTF-8

	
	/*
	 * constructor. establishes connection to dibeisa server
	 */
    public DibeisaXmlRpcClientAdapter (String id, String url, boolean validate,
    		boolean completeInit, Properties props) throws IOException {
        
        try {

            // init of member variable
        	this.completeInit = completeInit;
        	this.uid = id;
        	
        	// A missing property falls back to utf-8; props must not be null, because a
        	// NullPointerException here is not among the caught exceptions.
        	String platformEncoding = props.getProperty("sasPlatformEncoding", "utf-8");
        	this.encoding = platformEncoding;

            String userID = id;

            System.out.println("user " + userID + " connecting to " + url);
            
            // Throws ClassNotFoundException when MinML is not on the classpath, which is rethrown
            // as IOException below.
            Class parserClass = Class.forName(saxParserClass);
            System.out.println("setting SAXParser: " + parserClass.getName());
            XmlRpc.setDriver(parserClass);
            xmlRpcClient = new DibeisaXmlRpcClient(userID, url, validate, props);
            
            // Must run after the client exists. It either only requests a session id or creates
            // the library on the server, and in both cases stores sid.
            initSAS(completeInit);

        } catch (RMIException rmie) { 
			rmie.printStackTrace();
			// Each caught failure is rethrown as an IOException whose message is the exception
			// class name followed directly by its message, with no separator between them.
			throw new IOException(rmie.getClass().getName() + rmie.getMessage());
        } catch (XmlRpcException xre) { 
			xre.printStackTrace();
			throw new IOException(xre.getClass().getName() + xre.getMessage());
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			throw new IOException(cnfe.getClass().getName() + cnfe.getMessage());
		}

    }
    
    
    /*
     * disconnects from the server, errors are ignored
     */
    public void logout () {
    	try {
    		// Any exception from disconnect is swallowed, so logout never throws.
    		xmlRpcClient.disconnect();
    	} catch (Exception e) { }
	}

    public void init(Properties props) throws RMIException {
    	// Only for sessions not fully initialized in the constructor: it connects first and then
    	// asks the server to create the library with the %jlcreate call built below.
    	if (!completeInit) {
    		connect();
    		// getLibName may itself call the server on first use. Example with uid abc and library
    		// L1: %jlcreate(LIB = L1, USER = abc, USER_KEY = abc).
    		String call = "%jlcreate(LIB = " + getLibName() + ", USER = " + uid + ", " +
    				"USER_KEY = " + uid + ")";
    		System.err.println("CREATING LIB: " + call);
            try {
                xmlRpcClient.rsubmit(call);
            } catch (XmlRpcException xre) {
                xre.printStackTrace();
                throw new RMIException(xre.getClass() + ": " + xre.getMessage());
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw new RMIException(ioe.getClass() + ": " + ioe.getMessage());
            }
    	}
    }

    
    /**
     * Delegates to the protected connect, which talks to the server configured from the
     * constructor's URL.
     */
    public void connect (String host) throws RMIException {
        connect();
    }

    /**
     * Returns the server's reference string for the statement; every failure, including unchecked
     * ones, becomes an RMIException whose message joins the exception class and its message.
     */
    public String getResultSetReference(String SQLStmt) throws RMIException {
            try{
        		return xmlRpcClient.getResultSetReference(SQLStmt);
    		} catch (XmlRpcException xre) {
    			System.out.println(
    				"XmlRpcException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
    			throw new RMIException(xre.getClass() + ": " + xre.getMessage());
    		} catch (IOException ioe) {
    			System.out.println(
    				"IOException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
    			throw new RMIException(ioe.getClass() + ": " + ioe.getMessage());
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw new RMIException(e.getClass() + ": " + e.getMessage());
    		}
    }      

    /**
     * Same as the one-argument form, with auth passed through to the client.
     */
    public String getResultSetReference(String SQLStmt, boolean auth) throws RMIException {
            try{
        		return xmlRpcClient.getResultSetReference(SQLStmt, auth);
    		} catch (XmlRpcException xre) {
    			System.out.println(
    				"XmlRpcException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
    			throw new RMIException(xre.getClass() + ": " + xre.getMessage());
    		} catch (IOException ioe) {
    			System.out.println(
    				"IOException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
    			throw new RMIException(ioe.getClass() + ": " + ioe.getMessage());
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw new RMIException(e.getClass() + ": " + e.getMessage());
    		}
    }  
    
    
    /**
     * Wraps the raw result in an XmlRpcResultSet decoded with the configured encoding. Any
     * failure, including a parse error inside that wrapper, is kept as the remote exception of the
     * RMIException.
     */
    public LightResultSet executeSQL (String SQLStmt) throws RMIException {
        try{
		LightResultSet resSet = new XmlRpcResultSet(xmlRpcClient.executeSQL(SQLStmt), encoding);
		return resSet;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RMIException (e, "executeSQL() failed");
		}
    }


    /**
     * Uses the same executeSQL call on the client but discards the returned data, so no result set
     * is built.
     */
    public void executeUpdate(String SQLStmt) throws RMIException {
        try {
            xmlRpcClient.executeSQL(SQLStmt);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RMIException (e, "executeSQL() failed");
        }
    }


    /**
     * Checked exceptions are kept as the remote exception, while any other exception contributes
     * only its class and message.
     */
    public LightResultSet executeSQL (String SQLStmt, boolean authenticate) throws RMIException {
    	try{
    		return new XmlRpcResultSet(xmlRpcClient.executeSQL(SQLStmt, authenticate), encoding);
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
			throw new RMIException(xre,xre.getClass() + ": " + xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
			throw new RMIException(ioe,ioe.getClass() + ": " + ioe.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RMIException(e.getClass() + ": " + e.getMessage());
		}
    }


    /**
     * The RMIException carries only the message text of the caught exception, not its type.
     */
    public void rsubmit (String data) throws RMIException {
    	try {
    		xmlRpcClient.rsubmit (data);
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.rsubmit() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.rsubmit() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }

    
    /**
     * Same forwarding as rsubmit, but through the client's unquoted variant.
     */
    public void rsubmitUnquoted (String data) throws RMIException {
    	try {
    		xmlRpcClient.rsubmitUnquoted(data);
    	} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.rsubmit() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.rsubmit() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }
    
    
    /**
     * Shared by init and connect(String); checked failures become message-only RMIExceptions.
     */
    protected void connect () throws RMIException {
    	try {
    		xmlRpcClient.connect();
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.connect() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.connect() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }


    /**
     * Passes subdir and id unchanged and returns the server's answer.
     */
    public String getDir (String subdir, String id) throws RMIException {
    	try {
    		return xmlRpcClient.getDir(subdir, id);
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.getDir() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.getDir() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }


    /**
     * Returns the Vector the client produces without copying or checking its contents.
     */
    public Vector getFileList() throws RMIException {
    	try {
    		return xmlRpcClient.getFileList();
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.getFileList() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.getFileList() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }


    /**
     * Fetched once and cached. If the call throws, libName stays null, so the next call tries
     * again.
     */
    public String getLibName () throws RMIException {
    	if (libName == null) {
    		try {
    			libName = xmlRpcClient.getLibName();
                System.err.println("LIBNAME IS " + libName);
    		} catch (Exception e) {
                e.printStackTrace();
    			throw new RMIException(e.getMessage());
    		}
    	}
    	return libName;
    }


    /**
     * Sends the byte array to the client under the given file name.
     */
    public void save (byte[] out, String file) throws RMIException {
    	try {
    		xmlRpcClient.save (out, file);
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.save() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.save() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }

    public byte[] load (String file) throws RMIException {
    	try {
    		return xmlRpcClient.load(file);
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.load() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.load() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }
    

    /**
     * Returns the client's boolean result for the removal unchanged.
     */
    public boolean delete (String file) throws RMIException {
    	try {
    		return xmlRpcClient.delete(file);
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.delete() aufgetreten");
			throw new RMIException(xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.delete() aufgetreten");
			throw new RMIException(ioe.getMessage());
		}
    }
    
    /**
     * Returns the client's integer result unchanged and wraps both checked exception types by
     * message.
     */
    public int authenticate(String userPw) throws RMIException {
        try {
            return xmlRpcClient.authenticate(userPw);
        } catch (XmlRpcException xre) { 
			xre.printStackTrace();
			throw new RMIException (xre.getMessage());		 
        } catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RMIException (ioe.getMessage());
        }
    }
    
    public boolean changePassword(String newPw) throws RMIException {
        try {
            return xmlRpcClient.changePassword(newPw);
        } catch (XmlRpcException xre) { 
			xre.printStackTrace();
			throw new RMIException (xre.getMessage());		 
        } catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RMIException (ioe.getMessage());
        }
    }

	/**
	 * Asks the server on every call and overwrites the language field; any exception becomes a
	 * message-only RMIException.
	 */
	public String getUserLanguage () throws RMIException {
		try {
			this.language = xmlRpcClient.getUserLanguage();
			return language;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RMIException (e.getMessage());
		}
	}
    
    
    /**
     * Lets the server decide whether the query text is complete; the client's result is returned
     * as is.
     */
    public boolean isSQLComplete(String query) throws RMIException {
        try {
            return xmlRpcClient.isSQLComplete(query);
        } catch (XmlRpcException xre) {
            xre.printStackTrace();
            throw new RMIException (xre.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RMIException (ioe.getMessage());
        }
    }
    
    
    /**
     * The client returns compressed bytes; parseJparamsResult inflates them and splits them into
     * result sets.
     */
    public List rsubmitJParams (String data) throws RMIException {
    	try {
    		return this.parseJparamsResult (xmlRpcClient.rsubmitJParams (data));
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
			throw new RMIException(xre.getClass() + ": " + xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.executeSQL() aufgetreten");
			throw new RMIException(ioe.getClass() + ": " + ioe.getMessage());
		}
    }
    
    
    /**
     * Returns null for any uid without contacting the server; library creation with a user id
     * happens in initSAS.
     */
    public String createAndInit(String uid) throws RMIException {
    	return null;
    }
    
    
    
    /*
     *  some more "internal" methods.
     */
    
    
    /*
     *  initializes the SAS session; on complete init the library is
     *  created on the server and its name is kept
     */
    private void initSAS (boolean complete) throws RMIException {
    	// Without complete init, only a session id is requested, and library creation is left to
    	// init.
    	if (!complete) {
    		try {
    			xmlRpcClient.getSessionID();
			} catch (Exception ex) {
				ex.printStackTrace();
    			throw new RMIException(ex.getClass().getName() + ex.getMessage());
			} 
    	} else {
	    	try {
	    		completeInit = complete;
	    		infos.put("userID", uid);
	    		// The server creates the library and returns its name, so a later getLibName needs
	    		// no server call.
	    		this.libName = xmlRpcClient.createAndInit(infos);
	    	} catch (Exception e) {
	    		System.out.println(
	    				"Exception DibeisaXmlRpcClientAdapter.createAndInit() aufgetreten");
	    		throw new RMIException(e.getClass() + ": " + e.getMessage());
	    	}
    	}
    	// Runs after either branch and is the only place sid is assigned; getSid returns this
    	// value.
    	this.sid = xmlRpcClient.getSessionId();
    }

    /*
     * SQL select statements transmitted in portions.
     */
    
    public List executeMultipleSQL (Vector selectList) throws RMIException {
    	// The server returns all results in one byte array, and getDividedSqlRsults cuts it apart
    	// at the length prefixes.
    	try {
    		return getDividedSqlRsults(xmlRpcClient.executeMultipleSQL(selectList));
		} catch (XmlRpcException xre) {
			System.out.println(
				"XmlRpcException in DibeisaXmlRpcClientAdapter.executeMultipleSQL() aufgetreten");
			throw new RMIException(xre.getClass() + ": " + xre.getMessage());
		} catch (IOException ioe) {
			System.out.println(
				"IOException in DibeisaXmlRpcClientAdapter.executeMultipleSQL() aufgetreten");
			throw new RMIException(ioe.getClass() + ": " + ioe.getMessage());
		}
    }

    /*
     * JParams result parsing
     *
     */
    private List parseJparamsResult (byte[] data) throws IOException {
    	List resultList = new ArrayList ();
    	
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// The payload is inflated with the default zlib format and fully buffered in memory before
		// any decoding.
		InputStream in = new ByteArrayInputStream(data);
		in = new InflaterInputStream (in);
		byte chunk[] = new byte [4096];
		int cnt = 0;
		
		try {
			// Copies up to 4096 bytes per read until the stream reports its end with -1.
			while ((cnt = in.read(chunk)) > 0)
				out.write(chunk, 0, cnt);
		} finally {
			// Closing in finally releases the inflater even when decompression fails; a
			// ZipException is an IOException and propagates to rsubmitJParams.
			in.close();
		}
		out.close();
		// An unknown charset name throws UnsupportedEncodingException, which is also an
		// IOException.
		String concatenatedResults = new String (out.toByteArray(), encoding);
    	
    	// Entries are separated by the literal "###"; empty entries are skipped.
    	int start = 0;
    	// Example: "A###B###" yields A (end 1, start becomes 4), then B (end 5, start becomes 8,
    	// equal to the length, so the loop stops); a piece between two adjacent delimiters is
    	// empty and skipped.
    	while (start < concatenatedResults.length()) {
    		int end = concatenatedResults.indexOf("###", start);
    		// With no further delimiter, the rest of the string is the last entry, and start then
    		// moves past the length, which ends the loop.
    		if (end < 0) end = concatenatedResults.length();
    		String rawResultSet = concatenatedResults.substring(start, end);
    		start = end + 3;
    		if (rawResultSet.length() == 0) continue;
    		XmlRpcResultSet resultSet = null;
    		try {
                // The terminator removed by the split is appended again before parsing.
                resultSet = new XmlRpcResultSet(rawResultSet + "###");
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    			// bei einer fehlerhaften Abfrage werden die bis dahin
    			// gelesenen Ergebnisse zurueckgegeben
                return resultList;
    		}
    		resultList.add(resultSet);
    	}
    	return resultList;
    }

    
    
    /* 
     * parsing ResultSet List: each entry is "<length>" followed by length bytes
     */
    
    private List getDividedSqlRsults (byte[] data) throws IOException {
    	
    	List resultSetList = new ArrayList ();
    	int pos = 0;
    	
    	while (pos < data.length) {
    		// Each entry must begin with '<'; any other byte, including trailing bytes after the
    		// last entry, aborts the whole parse.
    		if (data[pos] != '<') {
    			throw new IOException ("resultset parsing error");
    		}
    		
    		int tmpPos = pos;
    		
    		while (tmpPos < data.length && 
    				data[tmpPos] != '>') tmpPos++;
    		
    		// Rejects a missing '>' as well as an empty prefix "<>", where tmpPos equals pos + 1.
    		if (tmpPos >= data.length || tmpPos < pos + 2) {
    			throw new IOException ("resultset parsing error");
    		}
    		
    		byte[] lenBuf = new byte [tmpPos - pos - 1];
    		System.arraycopy(data, pos + 1, lenBuf, 0, lenBuf.length);
    		// A non-numeric prefix throws NumberFormatException, which is neither an IOException
    		// nor an XmlRpcException and so passes through executeMultipleSQL unwrapped.
    		int len = Integer.parseInt(new String (lenBuf, "US-ASCII"));
    		
    		byte[] resultSet = new byte[len];
    		// A length beyond the remaining bytes makes arraycopy throw IndexOutOfBoundsException;
    		// a negative length already fails when the array is allocated.
    		System.arraycopy (data, tmpPos + 1, resultSet, 0, len);
    		// Example: for "<3>abc<2>de", the first pass finds tmpPos 2 and len 3, takes abc and
    		// sets pos to 6; the second finds tmpPos 8 and len 2, takes de and sets pos to 11,
    		// which ends the loop.
    		pos = tmpPos + len + 1;
    		
    		// Each slice is decoded with the configured encoding, whereas the JParams path builds
    		// result sets from already decoded strings.
    		resultSetList.add (new XmlRpcResultSet (resultSet, encoding));
    	}
    	
    	return resultSetList;
    }


    /**
     * Returns the client's result for the statement and extension; failures become message-only
     * RMIExceptions.
     */
    public String getExportFile(String statement, String extension)
		throws RMIException {
		String result = "";
		try {
            result = xmlRpcClient.getExportFile(statement, extension);
		} catch (XmlRpcException e) {
	        e.printStackTrace();
			throw new RMIException(e.getMessage());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RMIException(ioe.getMessage());
		}
		return result;
	}
    
    /**
     * Holds the id read at the end of initSAS during construction.
     */
    public String getSid() {
        return sid;
    }

}
