/*
 * Stand-in for the app's SQL Server databases: each database is an in-memory H2 database in MSSQLServer mode,
 * loaded with stubs/server/data/schema.sql and the seed/ files. Runs the app's SQL with the little bridging that
 * H2 needs and turns results into rows of text as a .NET DataSet would write them.
 */
package stubserver;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One connection to one database, for one request. */
final class Db implements AutoCloseable {
    static final String MASTER = "master";
    private static final String OPTIONS = ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE"
            + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
    private static final Map<String, String> URLS = new HashMap<>();
    private static final Map<String, Set<String>> DATE_COLUMNS = new HashMap<>();
    private static int generation;
    /** Used directly: DriverManager refuses a driver that another class loader (Robolectric's) registered. */
    private static final org.h2.Driver DRIVER = new org.h2.Driver();

    private static final Pattern MDY = Pattern.compile("N?'(\\d{1,2})/(\\d{1,2})/(\\d{4})((?: \\d{1,2}:\\d{2}(?::\\d{2})?)?)'");
    private static final Pattern OUTPUT = Pattern.compile("(?i)\\s+OUTPUT\\s+INSERTED\\.(\\w+)");
    private static final Pattern EMPTY_COMPARED = Pattern.compile("(?i)\\b(\\w+)(\\s*(?:=|<>|!=|>=|<=|>|<)\\s*)N?''(?!')");
    private static final Pattern INSERT = Pattern.compile("(?is)(\\s*INSERT\\s+INTO\\s+\\w+\\s*\\()([^)]*)(\\)\\s*VALUES\\s*\\()(.*)(\\)\\s*)");

    final String name;
    final Connection connection;

    private Db(String name, Connection connection) {
        this.name = name;
        this.connection = connection;
    }

    /** Opens a database by name: master, or one that master's cssdatabase lists; loads it on first use. */
    static Db open(String database) throws Exception {
        String key = database == null ? "" : database.trim().toLowerCase();
        String url;
        synchronized (URLS) {
            url = URLS.get(key);
            if (url == null) {
                // A database other than master opens only if master's cssdatabase lists it, unlike
                // SQL Server, which opens any database on the server that the login may use; only
                // SQL Server's login-failure message is copied here.
                if (!key.equals(MASTER)) {
                    try (Db master = open(MASTER)) {
                        if (master.value("SELECT COUNT(*) FROM cssdatabase WHERE databasename=?", key).equals("0"))
                            throw new SQLException("Cannot open database \"" + database + "\" requested by the login. The login failed.");
                    }
                }
                url = "jdbc:h2:mem:stubserver-" + key + "-" + generation + OPTIONS;
                load(key, url);
                URLS.put(key, url);
            }
        }
        return new Db(key, connect(url));
    }

    /** Drops every database; the next request loads each afresh from schema and seed. */
    static void resetAll() {
        synchronized (URLS) {
            for (String url : URLS.values()) {
                try (Connection c = DRIVER.connect(url, new Properties()); Statement s = c.createStatement()) {
                    s.execute("SHUTDOWN");
                } catch (SQLException e) {
                    System.err.println("stubserver: " + e.getMessage());
                }
            }
            URLS.clear();
            DATE_COLUMNS.clear();
            generation++;
        }
    }

    private static Connection connect(String url) throws SQLException {
        Connection c = DRIVER.connect(url, new Properties());
        try (Statement s = c.createStatement()) {
            s.execute("SET TIME ZONE 'Asia/Kuala_Lumpur'");
        }
        return c;
    }

    private static void load(String key, String url) throws SQLException {
        File folder = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        List<File> files = new ArrayList<>();
        files.add(new File(folder, "schema.sql"));
        File[] seeds = new File(folder, "seed").listFiles((d, n) -> n.endsWith(".sql"));
        if (seeds != null) {
            Arrays.sort(seeds);
            files.addAll(Arrays.asList(seeds));
        }
        Set<String> dates = new HashSet<>();
        try (Connection c = connect(url); Statement s = c.createStatement()) {
            for (File file : files) {
                try {
                    s.execute("RUNSCRIPT FROM '" + file.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
                } catch (SQLException e) {
                    s.execute("SHUTDOWN");
                    throw new SQLException(file + ": " + e.getMessage(), e);
                }
            }
            try (ResultSet r = s.executeQuery("SELECT DISTINCT column_name FROM information_schema.columns"
                    + " WHERE table_schema='public' AND data_type LIKE 'TIMESTAMP%'")) {
                while (r.next())
                    dates.add(r.getString(1).toLowerCase());
            }
        }
        DATE_COLUMNS.put(key, dates);
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }

    /** Runs a statement as the app sends it; SELECT gives its rows, other statements no rows (or the OUTPUT key). */
    Rows sql(String appSql) throws SQLException {
        Matcher output = OUTPUT.matcher(appSql);
        // Only the first OUTPUT INSERTED column is read back, and only through the driver's
        // generated keys, unlike SQL Server, whose OUTPUT clause can list several inserted
        // columns.
        String column = output.find() ? output.group(1).toLowerCase() : null;
        String sql = bridge(column == null ? appSql : output.replaceFirst(""));
        try {
            if (column != null) {
                try (PreparedStatement p = connection.prepareStatement(sql, new String[]{column})) {
                    p.executeUpdate();
                    return rows(p.getGeneratedKeys(), column);
                }
            }
            try (Statement s = connection.createStatement()) {
                // Only the first result of the batch is read, so a batch whose first statement is
                // not a SELECT answers no rows, unlike a DataSet filled from SQL Server, which
                // gets one table for each result set.
                return s.execute(sql) ? rows(s.getResultSet()) : new Rows();
            }
        } catch (SQLException e) {
            System.err.println("stubserver: SQL failed: " + e.getMessage() + "\n  " + appSql);
            throw e;
        }
    }

    /** The bridging H2 needs: MM/dd/yyyy literals to ISO, and '' given to a datetime column to 1900-01-01. */
    String bridge(String sql) {
        StringBuilder out = new StringBuilder();
        Matcher m = MDY.matcher(sql);
        while (m.find())
            m.appendReplacement(out, String.format("'%s-%02d-%02d%s'", m.group(3), Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)), m.group(4)));
        sql = m.appendTail(out).toString();
        Set<String> dates = DATE_COLUMNS.getOrDefault(name, Set.of());
        out = new StringBuilder();
        m = EMPTY_COMPARED.matcher(sql);
        while (m.find())
            m.appendReplacement(out, Matcher.quoteReplacement(dates.contains(m.group(1).toLowerCase())
                    ? m.group(1) + m.group(2) + "'1900-01-01'" : m.group()));
        sql = m.appendTail(out).toString();
        m = INSERT.matcher(sql);
        if (m.matches()) {
            String[] columns = m.group(2).split(",");
            List<String> values = splitTopLevel(m.group(4));
            if (columns.length == values.size()) {
                for (int i = 0; i < columns.length; i++)
                    if (dates.contains(columns[i].trim().toLowerCase()) && values.get(i).trim().matches("N?''"))
                        values.set(i, "'1900-01-01'");
                sql = m.group(1) + m.group(2) + m.group(3) + String.join(",", values) + m.group(5);
            }
        }
        return sql;
    }

    private static List<String> splitTopLevel(String list) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')')
                depth--;
            else if (!quoted && depth == 0 && c == ',') {
                parts.add(list.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(list.substring(start));
        return parts;
    }

    /** A query of the server's own, with ? parameters. */
    Rows rows(String sql, Object... params) throws SQLException {
        try (PreparedStatement p = prepare(sql, params)) {
            return rows(p.executeQuery());
        }
    }

    /** The first column of the first row as text, or null. */
    String value(String sql, Object... params) throws SQLException {
        Rows rows = rows(sql, params);
        return rows.size() == 0 ? null : rows.get(0)[0];
    }

    /** An INSERT, UPDATE or DELETE of the server's own, with ? parameters; answers the count of rows. */
    int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement p = prepare(sql, params)) {
            return p.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement p = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            p.setObject(i + 1, params[i]);
        return p;
    }

    /** Reads a result: labels as ADO.NET names them (unnamed ones Column1.., repeated ones name1..), values as text. */
    static Rows rows(ResultSet r, String... labels) throws SQLException {
        try (r) {
            ResultSetMetaData meta = r.getMetaData();
            int count = meta.getColumnCount();
            Rows rows = new Rows();
            Set<String> taken = new HashSet<>();
            int unnamed = 0;
            for (int i = 1; i <= count; i++) {
                String label = labels.length >= i ? labels[i - 1] : meta.getColumnLabel(i);
                String base = label;
                for (int n = 1; label.isEmpty() || taken.contains(label.toLowerCase()); n++)
                    label = base.isEmpty() ? "Column" + ++unnamed : base + n;
                taken.add(label.toLowerCase());
                rows.columns.add(label);
            }
            while (r.next()) {
                String[] row = new String[count];
                for (int i = 1; i <= count; i++)
                    row[i - 1] = text(r, i, meta.getColumnType(i));
                rows.add(row);
            }
            return rows;
        }
    }

    private static String text(ResultSet r, int i, int type) throws SQLException {
        Object value = r.getObject(i);
        if (value == null)
            return null;
        if (value instanceof java.sql.Timestamp)
            return iso(r.getObject(i, LocalDateTime.class));
        if (value instanceof java.sql.Date)
            return iso(r.getObject(i, LocalDate.class).atStartOfDay());
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString();
        if (value instanceof Double || value instanceof Float)
            return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
        if (value instanceof byte[])
            return Base64.getEncoder().encodeToString((byte[]) value);
        return value.toString();
    }

    /** A date as a .NET DataSet writes it, with the offset of Asia/Kuala_Lumpur. */
    static String iso(LocalDateTime t) {
        String s = String.format("%tFT%<tT", t);
        if (t.getNano() != 0)
            s += String.format(".%07d", t.getNano() / 100).replaceAll("0+$", "");
        // The offset is always +08:00, because the session zone is fixed to Asia/Kuala_Lumpur,
        // unlike a .NET DataSet, which writes a local DateTime with the offset of the machine that
        // serializes it.
        return s + "+08:00";
    }

    /** A table of text values (null = SQL NULL), as a procedure answers it. */
    static final class Rows extends ArrayList<String[]> {
        final List<String> columns = new ArrayList<>();

        Rows() {
        }

        Rows(String... columns) {
            this.columns.addAll(Arrays.asList(columns));
        }

        /** Appends the rows of another table with the same columns. */
        Rows append(Rows other) {
            addAll(other);
            return this;
        }
    }
}
