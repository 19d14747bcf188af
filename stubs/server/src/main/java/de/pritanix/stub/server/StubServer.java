/*
 * Stand-in for the reporting server (stubs/server): the servlet that speaks XML-RPC over HTTP in
 * front of a statistics backend, replaced by com.sun.net.httpserver, xmlrpc 2.0.1's XmlRpcServer
 * and an in-memory H2 database loaded from the sample-data script. See README.md.
 */
package de.pritanix.stub.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.pritanix.dibeisa.util.TypeMapper;

public final class StubServer {
    public static final int DEFAULT_PORT = 8090;
    public static final String PORT_PROPERTY = "dibeisa.stub.port";
    public static final String DIR_PROPERTY = "dibeisa.stub.dir";
    private static final AtomicInteger INSTANCES = new AtomicInteger();
    private static final ThreadLocal<String> REQUEST_URL = new ThreadLocal<>();
    /** A page under hilfe/ or wissen/ of the site, e.g. /hilfe/index.htm. */
    private static final Pattern PAGE = Pattern.compile("/(hilfe|wissen)/[\\w-]+(/[\\w-]+)*\\.htm$");

    final XmlRpcServer xmlRpc = new XmlRpcServer();
    /** Deflated result sets of getResultSetReference, served under /export/ref. */
    final Map<String, byte[]> refs = new ConcurrentHashMap<>();
    /** Result-set refs and export files are numbered from here. */
    final AtomicInteger counter = new AtomicInteger();
    private final AtomicInteger sessions = new AtomicInteger();
    final File exportDir;
    final File reportDir;
    private final String dbUrl;
    private final Connection keepAlive;
    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    /** Port 0 picks a free port; root holds export/ (files, mail.log) and reports/. */
    public StubServer(int port, File root) throws IOException, SQLException {
        exportDir = new File(root, "export");
        reportDir = new File(root, "reports");
        Files.createDirectories(exportDir.toPath());
        dbUrl = "jdbc:h2:mem:dibeisa" + INSTANCES.incrementAndGet();
        keepAlive = DriverManager.getConnection(dbUrl);
        try (Statement st = keepAlive.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/dibeisa-sample-data.sql' CHARSET 'UTF-8'");
        }
        xmlRpc.addHandler("RequestDispatcher", (XmlRpcHandler) (method, params) -> REQUEST_URL.get());
        xmlRpc.addHandler("SessionManager", (XmlRpcHandler) (method, params) -> {
            if (!method.endsWith(".registerSession")) {
                throw new XmlRpcException(0, "unknown method " + method);
            }
            String uid = (String) params.get(0);
            String sid = (String) params.get(1);
            String lib = String.format("U%07d", sessions.incrementAndGet());
            xmlRpc.addHandler(sid, new Session(this, uid, sid, lib));
            log("session " + sid + " of " + uid + " -> " + lib);
            return Boolean.TRUE;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        File root = new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "dibeisa-stub").getPath()));
        StubServer server = new StubServer(port, root);
        server.start();
        log("stand-in server on http://127.0.0.1:" + server.getPort() + "/dibeisa/xmlrpc, files under " + root);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
        try {
            keepAlive.close();
        } catch (SQLException e) {
            log("closing the database: " + e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public File getExportDir() {
        return exportDir;
    }

    Connection db() throws SQLException {
        return DriverManager.getConnection(dbUrl);
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** H1 init, H2/H3 XML-RPC, H4/H5 export, help pages; the servlet path itself may be anything. */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            int semi = path.indexOf(';');
            String plain = semi < 0 ? path : path.substring(0, semi);
            String method = ex.getRequestMethod();
            int export = plain.lastIndexOf("/export/");
            Matcher page = PAGE.matcher(plain);
            if ("POST".equals(method) && plain.contains("/init/")) {
                ex.getRequestBody().readAllBytes();
                reply(ex, 200, "text/plain", (UUID.randomUUID().toString().replace("-", "") + "\n").getBytes(StandardCharsets.US_ASCII));
            } else if ("GET".equals(method) && export >= 0) {
                export(ex, URLDecoder.decode(plain.substring(export + 8), StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && page.find()) {
                page(ex, page.group());
            } else if ("POST".equals(method)) {
                String host = ex.getRequestHeaders().getFirst("Host");
                REQUEST_URL.set("http://" + (host != null ? host : "127.0.0.1:" + getPort()) + ex.getRequestURI().getRawPath());
                try {
                    reply(ex, 200, "text/xml", xmlRpc.execute(ex.getRequestBody()));
                } finally {
                    REQUEST_URL.remove();
                }
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException | IOException e) {
            log("request failed: " + e);
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void export(HttpExchange ex, String name) throws IOException {
        byte[] rs = refs.get(name);
        File file = new File(exportDir, name);
        if (rs != null) {
            reply(ex, 200, "application/octet-stream", rs);
        } else if (!name.isEmpty() && name.equals(file.getName()) && file.isFile()) {
            int dot = name.lastIndexOf('.');
            String type = TypeMapper.getMimeType(dot < 0 ? "" : name.substring(dot).toLowerCase(), Sql.CHARSET.name());
            reply(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            reply(ex, 404, "text/plain", ("no export " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The placeholder pages of src/main/resources/site for the settings' helpUrl and knowledgeBase;
     * a page of a language folder it doesn't hold (hilfe/E/index.htm) is the page of that name under hilfe/.
     */
    private static void page(HttpExchange ex, String path) throws IOException {
        String top = path.substring(0, path.indexOf('/', 1)) + path.substring(path.lastIndexOf('/'));
        InputStream own = StubServer.class.getResourceAsStream("/site" + path);
        try (InputStream in = own != null ? own : StubServer.class.getResourceAsStream("/site" + top)) {
            if (in != null) {
                reply(ex, 200, "text/html; charset=UTF-8", in.readAllBytes());
            } else {
                reply(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
