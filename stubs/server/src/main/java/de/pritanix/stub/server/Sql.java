/*
 * Stand-in for the reporting server (stubs/server): SQL rewrites of spec section 3.0 and the
 * result-set encodings of spec section 2.
 */
package de.pritanix.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import de.pritanix.sql.Consts;

final class Sql {
    /** Charset of all result-set text: the client's default sasPlatformEncoding. */
    static final Charset CHARSET = Charset.forName(Consts.SAS_PLATFORM_ENCODING_VALUE_DEFAULT);

    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    private static final Pattern UPCASE = Pattern.compile("(?i)\\bUPCASE\\s*\\(");
    private static final Pattern LEFT1 = Pattern.compile("(?i)\\bLEFT\\s*\\(\\s*([A-Za-z_][\\w.]*)\\s*\\)");
    private static final Pattern USER_ALIAS = Pattern.compile("(?i)(?<![\\w.])user(?=\\.|\\s+ON\\b)");
    private static final Pattern SAS_DATE = Pattern.compile("'(\\d{1,2})([A-Za-z]{3})(\\d{2}|\\d{4})'[dD]");
    private static final Pattern MDY = Pattern.compile("(?i)\\bMDY\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");
    private static final Pattern PUT = Pattern.compile("(?i)\\bPUT\\s*\\(\\s*([\\w.]+)\\s*,\\s*%bquote\\([^)]*\\)\\s*\\)");
    private static final Pattern GROUP_ORD = Pattern.compile("(?i)\\bGROUP\\s+BY\\s+(\\d+(?:\\s*,\\s*\\d+)*)");
    private static final Pattern SELECT = Pattern.compile("(?i)\\bSELECT\\s+(?:DISTINCT\\s+)?");

    private Sql() {
    }

    /** Rewrites T1-T7 of spec 3.0; everything else is run as it comes. */
    static String translate(String sql) {
        String s = UPCASE.matcher(sql).replaceAll("UPPER(");
        // SAS LEFT moves leading blanks to the end and keeps the string's length, while the H2
        // LTRIM this becomes drops them, so the result can be shorter.
        s = LEFT1.matcher(s).replaceAll("LTRIM($1)");
        s = USER_ALIAS.matcher(s).replaceAll("USR");
        // SAS PUT returns the value formatted as character text, but this rewrite keeps only the
        // bare value and drops the format argument, so no formatting is applied.
        s = PUT.matcher(s).replaceAll("$1");
        Matcher m = SAS_DATE.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            int month = Arrays.asList(MONTHS).indexOf(m.group(2).toUpperCase()) + 1;
            int year = Integer.parseInt(m.group(3));
            // A two-digit year in a date literal always becomes 20xx here, so '5MAR98'd gives DATE
            // '2098-03-05', while SAS chooses the century through its YEARCUTOFF option.
            m.appendReplacement(b, isoDate(year < 100 ? 2000 + year : year, month, Integer.parseInt(m.group(1))));
        }
        s = m.appendTail(b).toString();
        m = MDY.matcher(s);
        b = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(b, mdy(m.group(1), m.group(2), m.group(3)));
        }
        return groupOrdinals(m.appendTail(b).toString());
    }

    /** SAS MDY(m,d,y) as an H2 date literal; two-digit years as JFormat.date2double. */
    static String mdy(String month, String day, String year) {
        int y = Integer.parseInt(year);
        if (y < 100) {
            // SAS MDY also reads a two-digit year through YEARCUTOFF, but here the pivot is fixed
            // at 50: 49 gives 2049 and 50 gives 1950.
            y += y < 50 ? 2000 : 1900;
        }
        return isoDate(y, Integer.parseInt(month), Integer.parseInt(day));
    }

    private static String isoDate(int y, int m, int d) {
        return String.format("DATE '%04d-%02d-%02d'", y, m, d);
    }

    /** T3: GROUP BY 1, 2 becomes GROUP BY with the select expressions at those positions. */
    private static String groupOrdinals(String sql) {
        Matcher m = GROUP_ORD.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        String head = sql.substring(0, m.start());
        Matcher sel = SELECT.matcher(head);
        int start = -1;
        while (sel.find()) {
            start = sel.end();
        }
        int from = head.toUpperCase().indexOf(" FROM ", Math.max(start, 0));
        if (start < 0 || from < 0) {
            return sql;
        }
        List<String> exprs = splitTopLevel(head.substring(start, from));
        StringBuilder by = new StringBuilder();
        for (String k : m.group(1).split("\\s*,\\s*")) {
            int i = Integer.parseInt(k) - 1;
            String e = i < exprs.size() ? exprs.get(i).replaceAll("(?i)\\s+AS\\s+\\w+$", "") : k;
            by.append(by.length() > 0 ? ", " : "").append(e);
        }
        return head + "GROUP BY " + by + sql.substring(m.end());
    }

    private static List<String> splitTopLevel(String list) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int last = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                out.add(list.substring(last, i).trim());
                last = i + 1;
            }
        }
        out.add(list.substring(last).trim());
        return out;
    }

    /** Runs client SQL after translation; an update answers a one-row UPDATECOUNT set. */
    static String run(Connection c, String clientSql) throws SQLException {
        try (Statement st = c.createStatement()) {
            if (st.execute(translate(clientSql))) {
                try (ResultSet rs = st.getResultSet()) {
                    return encode(rs);
                }
            }
            List<Object[]> rows = new ArrayList<>();
            rows.add(new Object[] {st.getUpdateCount()});
            return encode(List.of("UPDATECOUNT"), rows);
        }
    }

    /** Result-set text of spec 2.1. */
    static String encode(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            names.add(md.getColumnLabel(i));
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[names.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return encode(names, rows);
    }

    static String encode(List<String> names, List<Object[]> rows) {
        StringBuilder body = new StringBuilder(">@");
        for (String n : names) {
            body.append(clean(n)).append('@').append(clean(n)).append('@');
        }
        body.append('|');
        for (Object[] row : rows) {
            body.append(">@");
            for (Object v : row) {
                body.append(clean(render(v))).append('@');
            }
            body.append('|');
        }
        return String.format("<%06d><%04d>", Math.min(rows.size(), 999999), names.size()) + body + "###";
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('|', '_').replace('@', '_').replace('#', '_');
    }

    /** NULL empty, integral numbers without ".0", other numbers plain, dates yyyy-MM-dd. */
    static String render(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double || o instanceof Float || o instanceof BigDecimal) {
            return new BigDecimal(o.toString()).stripTrailingZeros().toPlainString();
        }
        return o.toString();
    }

    /** The result-set payload of executeSQL: deflated as the client's Consts.COMPRESS demands. */
    static byte[] payload(String text) {
        return Consts.COMPRESS ? deflate(text) : text.getBytes(CHARSET);
    }

    static byte[] deflate(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(CHARSET));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Guards names spliced into SQL: identifiers, optionally LIB.TABLE. */
    static String ident(String name) {
        String n = name == null ? "" : name.trim();
        if (!n.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)?")) {
            throw new IllegalArgumentException("kein gültiger Name: " + name);
        }
        return n.toUpperCase();
    }
}
