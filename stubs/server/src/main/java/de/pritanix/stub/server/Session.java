/*
 * Stand-in for the reporting server (stubs/server): the XML-RPC handler of one client session,
 * registered under the session id, with the methods of spec section 1.3.
 */
package de.pritanix.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class Session {
    final StubServer server;
    final String uid;
    final String sid;
    final String lib;
    /** Work tables of %jparams by name without lib, for %jeisaout. */
    final Map<String, Macros.Work> work = new ConcurrentHashMap<>();
    int nextWork = 1001;
    private final List<String> refs = new ArrayList<>();
    private File dir;

    Session(StubServer server, String uid, String sid, String lib) {
        this.server = server;
        this.uid = uid;
        this.sid = sid;
        this.lib = lib;
    }

    public String getSessionID() {
        return sid;
    }

    public String getUserID() {
        return uid;
    }

    public String getLibName() {
        return lib;
    }

    public boolean connect() {
        return true;
    }

    public synchronized boolean disconnect() throws SQLException {
        try (Connection c = server.db(); Statement st = c.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS " + lib + " CASCADE");
        }
        refs.forEach(server.refs::remove);
        server.xmlRpc.removeHandler(sid);
        StubServer.log("session " + sid + " closed");
        return true;
    }

    public String createAndInit(Hashtable<?, ?> infos) throws SQLException {
        Macros.createLib(this);
        return lib;
    }

    public byte[] executeSQL(String sql) throws SQLException {
        return Sql.payload(query(sql));
    }

    public byte[] executeSQL(String sql, boolean auth) throws SQLException {
        return executeSQL(sql);
    }

    public byte[] executeMultipleSQL(Vector<?> statements) throws SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object sql : statements) {
            byte[] part = Sql.payload(query((String) sql));
            out.writeBytes(("<" + part.length + ">").getBytes(Sql.CHARSET));
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    public String getResultSetReference(String sql) throws SQLException {
        String ref = "RS" + server.counter.incrementAndGet();
        server.refs.put(ref, Sql.deflate(query(sql)));
        synchronized (this) {
            refs.add(ref);
        }
        return ref;
    }

    public String getResultSetReference(String sql, boolean auth) throws SQLException {
        return getResultSetReference(sql);
    }

    public Vector<Object> getMetaData(String selectList) {
        return new Vector<>();
    }

    public boolean isSQLComplete(String sql) {
        return true;
    }

    public boolean rsubmit(String code) throws Exception {
        Macros.run(this, code);
        return true;
    }

    public boolean rsubmitUnquoted(String code) throws Exception {
        return rsubmit(code);
    }

    public byte[] rsubmitJParams(String code) throws Exception {
        return Macros.jparams(this, code);
    }

    public String getExportFile(String macro, String ext) throws Exception {
        return Macros.jeisaout(this, macro, ext);
    }

    /** The report folder: reports/uid/(last segment of subdir). */
    public synchronized String getDir(String subdir, String id) throws IOException {
        String[] parts = subdir.split("[/\\\\]+");
        String last = parts.length == 0 ? "" : parts[parts.length - 1];
        dir = new File(new File(server.reportDir, safe(id)), safe(last));
        Files.createDirectories(dir.toPath());
        return dir.getAbsolutePath();
    }

    public synchronized Vector<String> getFileList() {
        String[] names = dir == null ? null : dir.list();
        Vector<String> out = new Vector<>();
        if (names != null) {
            Arrays.sort(names);
            out.addAll(Arrays.asList(names));
        }
        return out;
    }

    public synchronized byte[] load(String file) throws IOException {
        return Files.readAllBytes(file(file).toPath());
    }

    public synchronized boolean save(byte[] data, String file) throws IOException {
        Files.write(file(file).toPath(), data);
        return true;
    }

    public synchronized boolean delete(String file) throws IOException {
        return file(file).delete();
    }

    /** 0 ok, 1 no password, 2 wrong password, 3 expired, 4 locked, 5 unknown user. */
    public int authenticate(String password) throws SQLException {
        try (Connection c = server.db();
             PreparedStatement ps = c.prepareStatement("SELECT PASSWORT, PWSTATUS FROM EADAT.ABO_USER WHERE USERID = ?")) {
            ps.setString(1, uid);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return 5;
                }
                if (password == null || password.isEmpty()) {
                    return 1;
                }
                int status = rs.getInt(2);
                if (status == 4) {
                    return 4;
                }
                return !password.equals(rs.getString(1)) ? 2 : status == 3 ? 3 : 0;
            }
        }
    }

    public boolean changePassword(String password) throws SQLException {
        try (Connection c = server.db();
             PreparedStatement ps = c.prepareStatement("UPDATE EADAT.ABO_USER SET PASSWORT = ?, PWSTATUS = 0 WHERE USERID = ? AND PWSTATUS <> 4")) {
            ps.setString(1, password);
            ps.setString(2, uid);
            return ps.executeUpdate() > 0;
        }
    }

    public String getUserLanguage() throws SQLException {
        try (Connection c = server.db();
             PreparedStatement ps = c.prepareStatement("SELECT SPRACHE FROM EADAT.ABO_USER WHERE USERID = ?")) {
            ps.setString(1, uid);
            try (ResultSet rs = ps.executeQuery()) {
                String lang = rs.next() ? rs.getString(1) : null;
                return lang == null || lang.isBlank() ? "D" : lang.trim();
            }
        }
    }

    private String query(String sql) throws SQLException {
        try (Connection c = server.db()) {
            return Sql.run(c, sql);
        } catch (SQLException e) {
            StubServer.log("SQL failed: " + sql + ": " + e.getMessage());
            throw e;
        }
    }

    private File file(String name) throws IOException {
        if (dir == null) {
            throw new IOException("getDir was not called");
        }
        return new File(dir, safe(name));
    }

    /** A plain file name: no folders, never "." or "..". */
    private static String safe(String name) {
        String n = new File(String.valueOf(name)).getName();
        return n.isEmpty() || n.equals(".") || n.equals("..") ? "_" : n;
    }
}
