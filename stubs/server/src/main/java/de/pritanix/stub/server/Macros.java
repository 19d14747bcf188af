/*
 * Stand-in for the reporting server (stubs/server): the macro calls of spec section 4, parsed and
 * done by small Java routines on the H2 data instead of a macro language.
 */
package de.pritanix.stub.server;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Macros {
    private static final Pattern KEY_VALUE = Pattern.compile("(?s)([A-Za-z_]\\w*)\\s*=(.*)");
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|(?i:MDY)\\s*\\([^)]*\\)|\\S+");
    private static final Pattern MDY_ARGS = Pattern.compile("\\((\\d+),(\\d+),(\\d+)\\)");
    private static final Pattern QUOTING = Pattern.compile("(?is)%(?:str|nrstr|bquote|nrbquote|superq)\\((.*)\\)");
    private static final Pattern CONDITION = Pattern.compile("(?i)\\band\\s+(\\w+)\\s*=\\s*('(?:[^']|'')*'|[^\\s']+)");
    private static final Pattern QUALIFIED = Pattern.compile("'(?:[^']|'')*'|(?<![\\w.])([A-Za-z_]\\w*)\\.(?=[A-Za-z_])");
    private static final String[] TIME_TYPES = {"MONAT", "QUARTAL", "JAHR", "ZEIT"};
    private static final String[] MACVARS = {"DATEI", "ERRNR", "ERRTYP", "ERRTEXT", "MBILD"};

    /** What %jeisaout needs to know of a %jparams work table. */
    record Work(List<String> drills, String time, List<String> measures) {
    }

    private Macros() {
    }

    /** rsubmit / rsubmitUnquoted. */
    static void run(Session s, String code) throws Exception {
        String name = name(code);
        StubServer.log(s.lib + ": %" + name);
        switch (name) {
            case "jlcreate" -> createLib(s);
            case "auswview" -> auswview(s, value(args(code), "TXANW"));
            case "jparams" -> jparams(s, code);
            case "jeisaout" -> jeisaout(s, code, null);
            case "jabo" -> jabo(s, args(code));
            case "jmacvar" -> {
                try (Connection c = s.server.db()) {
                    setMacvar(c, s.lib, args(code).get(0).trim().toUpperCase(), null);
                }
            }
            default -> { } // %jvalid, %jformat and anything else: accepted, nothing to do
        }
    }

    /** %jlcreate and createAndInit: the user's library. */
    static void createLib(Session s) throws SQLException {
        try (Connection c = s.server.db(); Statement st = c.createStatement()) {
            st.execute("DROP SCHEMA IF EXISTS " + s.lib + " CASCADE");
            st.execute("CREATE SCHEMA " + s.lib);
            st.execute("CREATE TABLE " + s.lib + ".ANW AS SELECT * FROM EADAT.ANW");
            st.execute("CREATE TABLE " + s.lib + ".MACVAR (VARNAME VARCHAR(32), VARWERT VARCHAR(4000))");
            st.execute("CREATE TABLE " + s.lib + ".ID_USER (ABO INTEGER, USERID VARCHAR(32))");
            int rows = update(c, "INSERT INTO " + s.lib + ".ID_USER SELECT ABO, USERID FROM EADAT.ABO_USER WHERE USERID = ?", s.uid);
            if (rows == 0) {
                update(c, "INSERT INTO " + s.lib + ".ID_USER VALUES (0, ?)", s.uid);
            }
        }
    }

    /** %auswview: the selection tree A_ANW (and A_ANW_T with KINDER) copied from its template. */
    static void auswview(Session s, String anw) throws SQLException {
        String a = s.lib + ".A_" + Sql.ident(anw);
        String template = "EADAT.A_" + Sql.ident(anw);
        try (Connection c = s.server.db(); Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS " + a);
            st.execute("DROP TABLE IF EXISTS " + a + "_T");
            st.execute("CREATE TABLE " + a + " AS SELECT * FROM " + template);
            st.execute("CREATE TABLE " + a + "_T AS SELECT A.*, (SELECT COUNT(*) FROM " + template
                    + " C WHERE C.VVNR = A.VNR) AS KINDER FROM " + template + " A");
        }
    }

    /** %jparams: builds the drill work table LIB.Dn from the fact table EADAT.F_ANW (spec 4.3). */
    static byte[] jparams(Session s, String code) throws Exception {
        List<String> args = args(code);
        Map<String, String> keyed = new LinkedHashMap<>();
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String arg : args.subList(1, args.size())) {
            String[] kv = keyValue(arg);
            if (kv != null && kv[0].matches("DRILL|TRANS|WHERE|TXANW|TXDESC|TXLIB|ULIB|MBILD|WCLICK")) {
                keyed.put(kv[0], kv[1]);
            } else if (kv != null) {
                groups.put(kv[0], tokens(kv[1]));
            }
        }
        String table;
        synchronized (s) {
            table = "D" + s.nextWork++;
        }
        String datei = s.lib + "." + table;
        String errText = "";
        List<Object[]> rawT = new ArrayList<>();
        rawT.add(new Object[] {"LEVEL", "LEVEL", 1});
        try (Connection c = s.server.db()) {
            String anw = Sql.ident(keyed.get("TXANW"));
            String fact = "EADAT.F_" + anw;
            Map<String, Integer> factCols = columns(c, fact);
            if (factCols.isEmpty()) {
                throw new SQLException("Keine Daten für die Anwendung " + anw + " (" + fact + " fehlt).");
            }
            // the descript: measures (BILD), drill labels (DDEF/SDEF/SPARTE), time (MONAT>QUARTAL>JAHR>ZEIT)
            Map<String, String> measures = new LinkedHashMap<>();
            Map<String, String> labels = new LinkedHashMap<>();
            Map<String, String> times = new LinkedHashMap<>();
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT * FROM " + Sql.ident(keyed.get("TXDESC")))) {
                while (rs.next()) {
                    String var = trim(rs.getString("VARNAME")).toUpperCase();
                    String typ = trim(rs.getString("TYP")).toUpperCase();
                    String label = trim(rs.getString("LABEL"));
                    if (typ.equals("BILD")) {
                        measures.putIfAbsent(var, label);
                    } else if (typ.matches("DDEF|SDEF|SPARTE")) {
                        labels.putIfAbsent(var, label);
                    } else if (typ.matches("MONAT|QUARTAL|JAHR|ZEIT")) {
                        times.putIfAbsent(typ, var);
                        labels.putIfAbsent(var, label);
                    }
                }
            }
            String time = null;
            for (String t : TIME_TYPES) {
                time = time == null && times.containsKey(t) ? Sql.ident(times.get(t)) : time;
            }
            String timeKey = time == null ? null : time.substring(0, Math.min(6, time.length())) + "_S";
            String timeKeyExpr = time == null ? null : factCols.containsKey(timeKey) ? timeKey : "CAST(" + time + " AS INTEGER)";
            List<String> drills = new ArrayList<>();
            for (String d : keyed.getOrDefault("DRILL", "").trim().split("\\s+")) {
                if (factCols.containsKey(d.toUpperCase())) {
                    drills.add(d.toUpperCase());
                }
            }
            // the work table
            StringBuilder ddl = new StringBuilder("CREATE TABLE " + datei + " (LEVEL INTEGER");
            for (int i = 1; i <= drills.size(); i++) {
                int type = factCols.get(drills.get(i - 1));
                ddl.append(", DRILL_").append(i).append(" VARCHAR(200), SDRILL_").append(i).append(' ').append(ddlType(type));
                rawT.add(new Object[] {"DRILL_" + i, labels.getOrDefault(drills.get(i - 1), drills.get(i - 1)), 2});
                rawT.add(new Object[] {"SDRILL_" + i, "SDRILL_" + i, isNumeric(type) ? 1 : 2});
            }
            if (time != null) {
                int type = factCols.containsKey(timeKey) ? factCols.get(timeKey) : Types.INTEGER;
                ddl.append(", ").append(time).append(" VARCHAR(200), ").append(timeKey).append(' ').append(ddlType(type));
                rawT.add(new Object[] {time, labels.get(time), 2});
                rawT.add(new Object[] {timeKey, timeKey, isNumeric(type) ? 1 : 2});
            }
            for (Map.Entry<String, String> m : measures.entrySet()) {
                ddl.append(", ").append(Sql.ident(m.getKey())).append(" DOUBLE PRECISION");
                rawT.add(new Object[] {m.getKey(), m.getValue(), 1});
            }
            // optional row colour (spec 3.5): a fact column BCOLOR_ gives each row its group's colour
            boolean rowColor = factCols.containsKey("BCOLOR_");
            if (rowColor) {
                ddl.append(", BCOLOR_ VARCHAR(20)");
                rawT.add(new Object[] {"BCOLOR_", "BCOLOR_", 2});
            }
            try (Statement st = c.createStatement()) {
                st.execute(ddl.append(')').toString());
            }
            s.work.put(table, new Work(drills, time, new ArrayList<>(measures.keySet())));
            // the selection: groups VAR = DATEI nr..., the easy filter (where) and the drill click (WCLICK)
            StringBuilder where = new StringBuilder("1=1");
            List<Object> params = new ArrayList<>();
            for (Map.Entry<String, List<String>> g : groups.entrySet()) {
                List<String> values = g.getValue().subList(Math.min(1, g.getValue().size()), g.getValue().size());
                if (!factCols.containsKey(g.getKey()) || values.isEmpty()) {
                    continue;
                }
                if (values.size() == 2 && values.get(0).toUpperCase().startsWith("MDY")) {
                    where.append(" AND ").append(g.getKey()).append(" BETWEEN ? AND ?");
                    params.add(date(values.get(0)));
                    params.add(date(values.get(1)));
                } else {
                    where.append(" AND ").append(g.getKey()).append(" IN (").append("?, ".repeat(values.size() - 1)).append("?)");
                    values.forEach(v -> params.add(literal(v)));
                }
            }
            if (keyed.containsKey("WHERE") && !keyed.get("WHERE").isBlank()) {
                where.append(" AND (").append(treeNames(c, anw, Sql.translate(keyed.get("WHERE")))).append(')');
            }
            if (keyed.containsKey("WCLICK")) {
                where.append(' ').append(Sql.translate(keyed.get("WCLICK")));
            }
            // one INSERT per drill level 0..k, rows in display order
            for (int level = 0; level <= drills.size(); level++) {
                StringBuilder sel = new StringBuilder("INSERT INTO " + datei + " SELECT CAST(? AS INTEGER)");
                List<String> group = new ArrayList<>(drills.subList(0, level));
                for (int i = 1; i <= drills.size(); i++) {
                    sel.append(i == 1 && level == 0 ? ", CAST(? AS VARCHAR(200))" : ", NULL").append(", ").append(i <= level ? drills.get(i - 1) : "NULL");
                }
                List<String> order = new ArrayList<>(group);
                if (time != null) {
                    sel.append(", ").append(time).append(", ").append(timeKeyExpr);
                    group.add(time);
                    group.add(timeKeyExpr);
                    order.add(timeKeyExpr + " DESC");
                }
                for (String m : measures.keySet()) {
                    sel.append(", ").append(factCols.containsKey(m) ? "SUM(" + m + ")" : "NULL");
                }
                sel.append(rowColor ? ", MAX(BCOLOR_)" : "");
                sel.append(" FROM ").append(fact).append(' ').append(anw).append(" WHERE ").append(where);
                if (!group.isEmpty()) {
                    sel.append(" GROUP BY ").append(String.join(", ", group)).append(" ORDER BY ").append(String.join(", ", order));
                }
                List<Object> all = new ArrayList<>(List.of(level));
                if (level == 0 && !drills.isEmpty()) {
                    all.add("Gesamt");
                }
                all.addAll(params);
                update(c, sel.toString(), all.toArray());
            }
            // drill labels: NAME of the tree entry with that VAR and key, else the key
            boolean tree = !columns(c, "EADAT.A_" + anw).isEmpty();
            for (int i = 1; i <= drills.size(); i++) {
                String key = "CAST(D.SDRILL_" + i + " AS VARCHAR)";
                String name = tree ? "COALESCE((SELECT MAX(A.NAME) FROM EADAT.A_" + anw + " A WHERE UPPER(A.VAR) = ? AND (CAST(A.NUMMER AS VARCHAR) = "
                        + key + " OR A.\"CHAR\" = " + key + ")), " + key + ")" : key;
                update(c, "UPDATE " + datei + " D SET DRILL_" + i + " = " + name + " WHERE LEVEL >= ?", tree ? new Object[] {drills.get(i - 1), i} : new Object[] {i});
            }
            if (drills.isEmpty()) {
                errText = "Bitte wählen Sie mindestens eine Drill-Ebene.";
            } else if (count(c, "SELECT COUNT(*) FROM " + datei + " WHERE LEVEL >= ?", 1) == 0) {
                errText = "Für die Auswahl liegen keine Daten vor.";
            }
        } catch (SQLException | RuntimeException e) {
            StubServer.log("%jparams failed: " + e.getMessage());
            errText = String.valueOf(e.getMessage());
        }
        String[] values = {datei, "", errText.isEmpty() ? "" : "E", errText, keyed.getOrDefault("MBILD", "").trim()};
        List<Object[]> macvar = new ArrayList<>();
        try (Connection c = s.server.db()) {
            for (int i = 0; i < MACVARS.length; i++) {
                setMacvar(c, s.lib, MACVARS[i], values[i]);
                if (i != 1) {
                    macvar.add(new Object[] {MACVARS[i], values[i]});
                }
            }
        }
        return Sql.deflate(Sql.encode(List.of("VARNAME", "VARWERT"), macvar) + Sql.encode(List.of("NAME", "LABEL", "TYPE"), rawT));
    }

    /** The easy filter names a tree member <VAR>.<FELD> or <DATEI>.<FELD> (e.g. REGION.REGION); the facts answer to <ANW>.<FELD>. */
    private static String treeNames(Connection c, String anw, String filter) throws SQLException {
        List<String> names = new ArrayList<>();
        if (!columns(c, "EADAT.A_" + anw).isEmpty()) {
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT DISTINCT VAR, DATEI FROM EADAT.A_" + anw)) {
                while (rs.next()) {
                    names.add(trim(rs.getString(1)).toUpperCase());
                    names.add(trim(rs.getString(2)).toUpperCase());
                }
            }
        }
        Matcher m = QUALIFIED.matcher(filter);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            boolean member = m.group(1) != null && names.contains(m.group(1).toUpperCase());
            m.appendReplacement(b, Matcher.quoteReplacement(member ? anw + "." : m.group()));
        }
        return m.appendTail(b).toString();
    }

    /** %jeisaout via getExportFile: writes the rows of one drill level to export/; EML also records a mail. */
    static String jeisaout(Session s, String code, String ext) throws Exception {
        List<String> a = args(code);
        String type = a.get(0).trim();
        String table = Sql.ident(a.get(1));
        Work w = s.work.get(table);
        if (w == null) {
            throw new IllegalArgumentException("unbekannte Worktabelle " + table);
        }
        int level = Integer.parseInt(a.get(3).trim());
        StringBuilder where = new StringBuilder("LEVEL = ?");
        List<Object> params = new ArrayList<>(List.of(level));
        Matcher m = CONDITION.matcher(a.get(4));
        while (m.find()) {
            int i = w.drills().indexOf(m.group(1).toUpperCase()) + 1;
            if (i > 0 && m.group(2).equals(".")) {
                where.append(" AND SDRILL_").append(i).append(" IS NULL");
            } else if (i > 0) {
                where.append(" AND SDRILL_").append(i).append(" = ?");
                params.add(literal(m.group(2)));
            }
        }
        String filter = unquote(a.get(5));
        if (!filter.isBlank()) {
            where.append(" AND (").append(Sql.translate(filter)).append(')');
        }
        String[] period = a.get(6).trim().split("(?i)\\s+EQ\\s+", 2);
        if (w.time() != null && period.length == 2) {
            where.append(" AND LTRIM(").append(w.time()).append(") = ?");
            params.add(period[1].trim());
        }
        List<String> cols = new ArrayList<>();
        if (level >= 1 && level <= w.drills().size()) {
            cols.add("DRILL_" + level);
        }
        if (w.time() != null) {
            cols.add(w.time());
        }
        int labelCols = cols.size();
        for (String arg : a) {
            Matcher sel = KEY_VALUE.matcher(arg.trim());
            if (labelCols > 0 && sel.matches() && sel.group(1).equalsIgnoreCase("sel")) {
                // a row subset: sel=%nrstr('label' 'label' ...) keeps the rows with these labels
                StringBuilder in = new StringBuilder();
                for (String label : tokens(unquote(sel.group(2)))) {
                    in.append(in.length() == 0 ? "?" : ", ?");
                    params.add(literal(label));
                }
                if (in.length() > 0) {
                    where.append(" AND TRIM(").append(cols.get(0)).append(") IN (").append(in).append(')');
                }
            }
        }
        for (String v : a.get(8).trim().split("\\s+")) {
            if (w.measures().contains(v.toUpperCase())) {
                cols.add(v.toUpperCase());
            }
        }
        if (cols.size() == labelCols) {
            cols.addAll(w.measures());
        }
        String sql = "SELECT " + String.join(", ", cols) + " FROM " + s.lib + "." + table + " WHERE " + where;
        String[] sort = a.size() > 21 ? a.get(21).trim().split("#") : new String[0];
        if (sort.length == 2 && cols.contains(sort[0].toUpperCase())) {
            sql += " ORDER BY " + sort[0].toUpperCase() + (sort[1].equals("D") ? " DESC" : "");
        }
        String[] extWords = (ext == null || ext.isBlank() ? type : ext).trim().toLowerCase().split("\\s+");
        String suffix = extWords[extWords.length - 1];
        String file = s.lib + "_" + table + "_" + s.server.counter.incrementAndGet() + "." + suffix;
        StringBuilder out = new StringBuilder();
        try (Connection c = s.server.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params.toArray());
            try (ResultSet rs = ps.executeQuery()) {
                boolean html = suffix.startsWith("htm");
                out.append(html ? "<html><body><table border=\"1\">\n<tr><th>" + String.join("</th><th>", cols) + "</th></tr>\n" : String.join(";", cols) + "\n");
                while (rs.next()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 1; i <= cols.size(); i++) {
                        String v = Sql.render(rs.getObject(i));
                        row.add(html ? v.replace("&", "&amp;").replace("<", "&lt;") : v.replace(";", ","));
                    }
                    out.append(html ? "<tr><td>" + String.join("</td><td>", row) + "</td></tr>\n" : String.join(";", row) + "\n");
                }
                out.append(html ? "</table></body></html>\n" : "");
            }
        }
        Files.write(new File(s.server.exportDir, file).toPath(), out.toString().getBytes(Sql.CHARSET));
        if (type.toUpperCase().startsWith("EML") && a.size() > 19) {
            String mail = String.join("\t", "to=" + unquote(a.get(16)), "cc=" + unquote(a.get(17)), "subject=" + unquote(a.get(18)),
                    "file=" + file, "user=" + s.uid, "text=" + unquote(a.get(19)).replace("\\", "\\\\").replace("\r", "").replace("\n", "\\n"));
            synchronized (Macros.class) {
                Files.write(new File(s.server.exportDir, "mail.log").toPath(), (mail + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            StubServer.log("mail recorded (not sent): " + mail);
        }
        return file;
    }

    /** %jabo(reportId, destId, mode, type, sched, %nrstr(jparams), %nrstr(jeisaout)[, userid_admin=, recht=]). */
    static void jabo(Session s, List<String> a) throws SQLException {
        Map<String, String> keyed = new LinkedHashMap<>();
        for (String arg : a.subList(Math.min(7, a.size()), a.size())) {
            String[] kv = keyValue(arg);
            if (kv != null) {
                keyed.put(kv[0], kv[1].trim());
            }
        }
        String error = a.size() < 7 ? "Unvollständiger Aufruf von %jabo" : "";
        try (Connection c = s.server.db()) {
            if (error.isEmpty()) {
                update(c, "DELETE FROM EADAT.ABO_AUFTRAG WHERE BERICHT = ? AND ZIEL = ?", a.get(0).trim(), a.get(1).trim());
                if (a.get(2).trim().equals("0")) {
                    update(c, "INSERT INTO EADAT.ABO_AUFTRAG VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", a.get(0).trim(), a.get(1).trim(),
                            a.get(3).trim(), a.get(4).trim(), unquote(a.get(5)), unquote(a.get(6)), s.uid,
                            keyed.get("USERID_ADMIN"), keyed.get("RECHT"));
                }
            }
            setMacvar(c, s.lib, "ERRNR", error.isEmpty() ? "" : "1");
            setMacvar(c, s.lib, "ERRTYP", error.isEmpty() ? "" : "E");
            setMacvar(c, s.lib, "ERRTEXT", error);
        }
    }

    /** Sets a MACVAR row; value null only makes sure the row exists. */
    private static void setMacvar(Connection c, String lib, String name, String value) throws SQLException {
        if (value == null) {
            if (count(c, "SELECT COUNT(*) FROM " + lib + ".MACVAR WHERE VARNAME = ?", name) == 0) {
                update(c, "INSERT INTO " + lib + ".MACVAR VALUES (?, '')", name);
            }
            return;
        }
        update(c, "DELETE FROM " + lib + ".MACVAR WHERE VARNAME = ?", name);
        update(c, "INSERT INTO " + lib + ".MACVAR VALUES (?, ?)", name, value);
    }

    // ---- macro text ----

    static String name(String code) {
        int p = code.indexOf('%');
        int q = code.indexOf('(', p);
        return code.substring(p + 1, q < 0 ? code.length() : q).trim().toLowerCase();
    }

    /** Top-level arguments: commas outside '...' and (...), escaped %( %) %' %" %% skipped. */
    static List<String> args(String code) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (int i = code.indexOf('(') + 1; i > 0 && i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '%' && i + 1 < code.length() && "%()'\"".indexOf(code.charAt(i + 1)) >= 0) {
                cur.append(c).append(code.charAt(++i));
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && depth-- == 0) {
                break;
            } else if (!quoted && c == ',' && depth == 0) {
                out.add(cur.toString().trim());
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        out.add(cur.toString().trim());
        return out;
    }

    /** KEY = VALUE with the key upper-cased, or null. */
    private static String[] keyValue(String arg) {
        Matcher m = KEY_VALUE.matcher(arg.trim());
        return m.matches() ? new String[] {m.group(1).toUpperCase(), m.group(2).trim()} : null;
    }

    private static String value(List<String> args, String key) {
        for (String arg : args) {
            String[] kv = keyValue(arg);
            if (kv != null && kv[0].equals(key)) {
                return kv[1];
            }
        }
        throw new IllegalArgumentException(key + " fehlt");
    }

    /** The text inside %str(...), %bquote(...), %nrstr(...), with %x unescaped. */
    static String unquote(String arg) {
        Matcher m = QUOTING.matcher(arg.trim());
        return (m.matches() ? m.group(1) : arg.trim()).replaceAll("%([%()'\"])", "$1");
    }

    private static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            out.add(m.group());
        }
        return out;
    }

    /** '5' as a string, 5 as a number. */
    private static Object literal(String token) {
        if (token.startsWith("'") && token.endsWith("'") && token.length() >= 2) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        return new BigDecimal(token);
    }

    private static java.sql.Date date(String mdy) {
        Matcher m = MDY_ARGS.matcher(mdy.replaceAll("\\s", ""));
        if (!m.find()) {
            throw new IllegalArgumentException("kein Datum: " + mdy);
        }
        String iso = Sql.mdy(m.group(1), m.group(2), m.group(3));
        return java.sql.Date.valueOf(iso.substring(6, 16));
    }

    // ---- JDBC ----

    /** Column name to java.sql.Types of a table; empty if there is no such table. */
    private static Map<String, Integer> columns(Connection c, String table) throws SQLException {
        Map<String, Integer> out = new LinkedHashMap<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + Sql.ident(table) + " WHERE 1 = 0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                out.put(md.getColumnName(i).toUpperCase(), md.getColumnType(i));
            }
        } catch (SQLException e) {
            out.clear(); // no such table
        }
        return out;
    }

    private static boolean isNumeric(int type) {
        return switch (type) {
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.NUMERIC,
                    Types.REAL, Types.FLOAT, Types.DOUBLE -> true;
            default -> false;
        };
    }

    private static String ddlType(int type) {
        return switch (type) {
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> "BIGINT";
            case Types.DATE -> "DATE";
            default -> isNumeric(type) ? "DOUBLE PRECISION" : "VARCHAR(200)";
        };
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    private static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        }
    }

    private static int count(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }
}
