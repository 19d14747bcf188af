package de.pritanix.dibeisa.xmlrpc.client;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;

public interface DibeisaXmlRpcClientDef {

	/**
	*		gets the System-Session-ID
	*/
	public String getSessionID() throws XmlRpcException, IOException;

	/**
	*		gets the User-ID
	*/
	public String getUserID() throws XmlRpcException, IOException;
	
	/**
	*		connects the XML-RPC-client
	*/
	public void connect() throws XmlRpcException, IOException;
	
	/**
	*		disconnects the XML-RPC-client
	*/
	public void disconnect() throws XmlRpcException, IOException;
	
	/**
	*		returns a String that references the ResultSet 
	*		and that can be used to access the ResultSet 
	*		in the JRowSet engine
	*/
	public String getResultSetReference(String SQLStmt) throws XmlRpcException, IOException;
	
	/**
	*		returns a String that references the ResultSet 
	*		and that can be used to access the ResultSet 
	*		in the JRowSet engine. If the 'authenticate' parameter
	*		is true, then authentication has to be successfully completed before
	*		the SQL is executed
	*/
	public String getResultSetReference(String SQLStmt, boolean authenticate) throws XmlRpcException, IOException;
	
	/**
	*		returns the JRowSet-engine-binary-object
	*/
	public byte[] executeSQL(String SQLStmt) throws XmlRpcException, IOException;

	/**
	*		returns the JRowSet-engine-binary-object. If the 'authenticate' parameter
	*		is true, then authentication has to be successfully completed before
	*		the SQL is executed
	*/
	public byte[] executeSQL(String SQLStmt, boolean authenticate) throws XmlRpcException, IOException;
	
	/**
	*		submits code for evaluation on the server, return value is ignored 
	*/
	public void rsubmit(String data) throws XmlRpcException, IOException;
	
	/**
	*		submits code for evaluation on the server, return value is ignored,
	*		the argument is not quoted.  
	*/
	public void rsubmitUnquoted(String data) throws XmlRpcException, IOException;
	
	/**
	*		returns a vector containing names and datatypes
	**/ 
	public Vector getMetaData(String selectList) throws XmlRpcException, IOException;
	
	/**
	*		returns the physical-path for the given subdirectory and id
	*/
	public String getDir(String subdir, String id) throws XmlRpcException, IOException;
	
	/**
	*		lists the Files
	*/
	public Vector getFileList()  throws XmlRpcException, IOException;
	
	/**
	*		returns the libname
	*/
	public String getLibName() throws XmlRpcException, IOException;
	
	/**
	*		saves the binary-object to the libname
	*/
	public void save(byte[] out, String file) throws XmlRpcException, IOException;
	
	/**
	*		loads the binary-object from the libname
	*/
	public byte[] load(String file) throws XmlRpcException, IOException;

	/**
	*		deletes the File from the libname
	*/
	public boolean delete(String file) throws XmlRpcException, IOException;
	
	/**
	*		authenticates user.  authenticate() may or may not
	*		do anything depending upon the DIBEISA server setup
	*		the return is the "days before password expiration"
	*/
	public int authenticate(String password) throws XmlRpcException, IOException;
	
	/**
	*		changes password.  changePassword() may or may not
	*		do anything depending upon the DIBEISA server setup
	*		The return value is true only on success
	*/
	public boolean changePassword(String newPassword) throws XmlRpcException, IOException;
	
	/**
	*		checks whether the sql-statement is complete
	*/
	public boolean isSQLComplete(String SQLStmt) throws XmlRpcException, IOException;

	/**
	*		returns the userlanguage
	*/
	public String getUserLanguage() throws XmlRpcException, IOException;
	
	/**
	*		returns the JRowSet-engine-binary-object.
	*		Tries to interpret java-params in data-string.
	*/
	public byte[] rsubmitJParams(String data) throws XmlRpcException, IOException;

	/**
	*		creates a new session with the given session infos. 
	*		Returns the session id.
	*/
	public String createAndInit(Hashtable infos) throws XmlRpcException, IOException;
	
	/**
	*		returns the JRowSet-engine-binary-object for each SQL-Statement passed in the list.
	*/
	public byte[] executeMultipleSQL(Vector list) throws XmlRpcException, IOException;

	/**
	*		Exports data from sas.
	*/
	public String getExportFile(String statement, String extension)
		throws XmlRpcException, IOException;
}
