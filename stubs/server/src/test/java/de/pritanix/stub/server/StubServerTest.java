/*
 * Stand-in for the reporting server (stubs/server): the project's own client library against the
 * stand-in, started here on a free port and connected as Resource does.
 */
package de.pritanix.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;
import de.pritanix.sql.LightResultSet;
import de.pritanix.sql.XmlRpcResultSet;

public class StubServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private String uri;

    @Before
    public void start() throws Exception {
        server = new StubServer(0, tmp.getRoot());
        server.start();
        uri = "http://127.0.0.1:" + server.getPort() + "/dibeisa/xmlrpc";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void clientRunsAgainstStandIn() throws Exception {
        DibeisaXmlRpcClientAdapter client = new DibeisaXmlRpcClientAdapter("demo", uri, false, true, new Properties());
        String lib = client.getLibName();

        LightResultSet anw = client.executeSQL("SELECT * FROM " + lib + ".ANW", true);
        assertEquals(7, anw.getRowCount());
        assertTrue(anw.absolute(3) && "J".equals(anw.getString("KZSPERR")));
        assertEquals(0, client.authenticate("demo"));
        assertEquals(2, client.authenticate("falsch"));

        client.rsubmit("%auswview(DESCRIPT.UMSATZ, LIB = " + lib + ", TXANW=UMSATZ);");
        String a = lib + ".A_UMSATZ";
        Vector<String> tree = new Vector<>(List.of(
                "SELECT T1.VNR, T1.VVNR, COUNT(T2.VVNR) AS KINDER FROM " + a + " T1 LEFT JOIN " + a
                        + " T2 ON T1.VNR = T2.VVNR WHERE T1.VVNR = 'R' GROUP BY 1, 2",
                "SELECT * FROM " + a + " WHERE VVNR = 'R'"));
        List<?> sets = client.executeMultipleSQL(tree);
        assertEquals(3, ((LightResultSet) sets.get(0)).getRowCount());
        LightResultSet nodes = (LightResultSet) sets.get(1);
        assertTrue(nodes.next() && "Nord".equals(nodes.getString("NAME")));

        List<?> jparams = client.rsubmitJParams("%jparams(" + lib + ", REGION = REGION 1 2, drill = REGION PRODUKT, TXANW = UMSATZ,"
                + " TXDESC = DESCRIPT.UMSATZ, TXLIB = " + lib + ", ULIB = " + lib + ");");
        LightResultSet macvar = (LightResultSet) jparams.get(0);
        assertTrue(macvar.next() && "DATEI".equals(macvar.getString("VARNAME")));
        String datei = macvar.getString("VARWERT");
        assertEquals(lib + ".D1001", datei);
        assertTrue(macvar.next() && "".equals(macvar.getString("VARWERT"))); // ERRTYP
        assertEquals(11, ((LightResultSet) jparams.get(1)).getRowCount());

        String ref = client.getResultSetReference("SELECT DRILL_1, SDRILL_1, UMSATZ, MENGE, KOSTEN, JAHR FROM " + datei
                + " WHERE LEFT(JAHR)='2024' AND LEVEL = 1", false);
        String text;
        try (InputStream in = new InflaterInputStream(new URL(uri + "/export/" + ref + ";jsessionid=" + client.getSid()).openStream())) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals("<000002><0006>>@DRILL_1@DRILL_1@SDRILL_1@SDRILL_1@UMSATZ@UMSATZ@MENGE@MENGE@KOSTEN@KOSTEN@JAHR@JAHR@|"
                + ">@Nord@1@207000@490@106000@2024@|>@Süd@2@139000@310@85000@2024@|###", text);
        LightResultSet work = new XmlRpcResultSet(text);
        assertTrue(work.next() && work.getDouble("UMSATZ") == 207000);

        client.getDir("/dibeisahome/dibeisa/UMSATZ", "demo");
        byte[] report = "<report/>".getBytes(StandardCharsets.UTF_8);
        client.save(report, "test.ber");
        assertTrue(client.getFileList().contains("test.ber"));
        assertArrayEquals(report, client.load("test.ber"));
        assertTrue(client.delete("test.ber"));
        assertFalse(client.getFileList().contains("test.ber"));
        client.logout();
    }
}
