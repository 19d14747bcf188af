/*
 * Client contract on top of the logout-only Client interface. It covers session setup (init,
 * connect), SQL execution that returns LightResultSet objects, server references or batched lists,
 * code submission, library name, user language and export file queries. Every method declared here
 * except getSid reports failures as RMIException.
 */
package de.pritanix.rmi.client.sas;

import de.pritanix.rmi.Client;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

public interface SasClient extends Client {
    /**
     * In the adapter, this creates the server library only when construction did not already do
     * so.
     */
    public void init(Properties props) throws RMIException;
    public void connect(String host) throws RMIException;
    public String getResultSetReference(String SQLStmt) throws RMIException;
    public String getResultSetReference(String SQLStmt, boolean auth) throws RMIException;
    public void executeUpdate(String SQLStmt) throws RMIException;
    public LightResultSet executeSQL(String SQLStmt) throws RMIException;
    public LightResultSet executeSQL(String SQLStmt, boolean authenticate) throws RMIException;
    public void rsubmit(String data) throws RMIException;
    public void rsubmitUnquoted(String data) throws RMIException;
    public String getLibName() throws RMIException;
    public String getUserLanguage() throws RMIException;
    public boolean isSQLComplete(String SQLStmt) throws RMIException;
    /**
     * The adapter returns one result set per delimited block in the inflated server answer,
     * stopping early at the first block that fails to parse.
     */
    public List rsubmitJParams (String data) throws RMIException;
    public String createAndInit(String uid) throws RMIException;
    /**
     * The adapter returns one result set per length-prefixed block the server sends back for the
     * statements in selectList.
     */
    public List executeMultipleSQL(Vector selectList) throws RMIException;
    public String getExportFile(String statement, String extenstion) throws RMIException;
    /**
     * Declares no exception; the adapter returns the id it stored during construction.
     */
    public String getSid();
}
