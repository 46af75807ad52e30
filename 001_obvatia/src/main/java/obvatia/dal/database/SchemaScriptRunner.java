package obvatia.dal.database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates the schema of a new database from the SQL scripts on the class path
 * (<code>schema/NN_part.sql</code>), in the order of {@link #SCRIPTS}; a script that is absent is
 * skipped. A script holds plain statements, each ending with ';' at the end of a line.
 */
public final class SchemaScriptRunner {

	private static final Logger log = Logger.getLogger(SchemaScriptRunner.class);

	/**
	 * This array is the run order; a script file not listed here never runs.
	 */
	public static final String[] SCRIPTS = {"00_core.sql", "10_server.sql", "20_customer.sql", "30_billing.sql",
			"35_invoicing.sql", "40_garment.sql", "50_delivery.sql", "60_product.sql", "70_webservices.sql",
			"91_pd_customer1.sql", "92_pd_customer2.sql", "93_pd_scan.sql", "94_pd_delivery.sql", "95_pd_other.sql"};

	private SchemaScriptRunner() {
	}

	/** True when the connection's schema holds no table yet. */
	public static boolean isEmpty(Connection con) throws SQLException {
		DatabaseMetaData md = con.getMetaData();
		// Only type TABLE in the connection's current catalog and schema counts; views or other
		// schemas leave it empty.
		try (ResultSet rs = md.getTables(con.getCatalog(), con.getSchema(), "%", new String[] {"TABLE"})) {
			return !rs.next();
		}
	}

	/** Runs all schema scripts present on the class path and commits. */
	public static void createSchema(Connection con) throws SQLException, IOException {
		for (String script : SCRIPTS) {
			try (InputStream in = SchemaScriptRunner.class.getClassLoader().getResourceAsStream("schema/" + script)) {
				if (in == null) {
					continue;
				}
				log.info("Running schema script " + script);
				runScript(con, in, script);
			}
		}
		// Under manual commit nothing is committed until every script has run.
		if (!con.getAutoCommit()) {
			con.commit();
		}
	}

	/** Runs the statements of one script. */
	public static void runScript(Connection con, InputStream in, String name) throws SQLException, IOException {
		try (Statement stmt = con.createStatement()) {
			for (String sql : splitStatements(in)) {
				try {
					stmt.execute(sql);
				} catch (SQLException e) {
					// The message gains the script name and the failing statement; SQL state and
					// error code stay.
					throw new SQLException(name + ": " + e.getMessage() + "\n" + sql, e.getSQLState(), e.getErrorCode(), e);
				}
			}
		}
	}

	/** The statements of a script: text up to a ';' at the end of a line; comment lines dropped. */
	public static List<String> splitStatements(InputStream in) throws IOException {
		List<String> statements = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		// The reader is not closed here; the caller owns the stream.
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			String t = line.trim();
			// Blank lines are always dropped, "--" lines only between statements; inside a
			// statement they stay in its text.
			if (t.startsWith("--") && sb.length() == 0 || t.isEmpty()) {
				continue;
			}
			if (t.endsWith(";")) {
				// Only a ';' at the line's end closes a statement, and it is cut off: "drop table
				// A;" gives "drop table A".
				sb.append(line, 0, line.lastIndexOf(';'));
				statements.add(sb.toString().trim());
				sb.setLength(0);
			} else {
				// Lines are joined with newlines, keeping their indentation.
				sb.append(line).append('\n');
			}
		}
		// Text after the last ';' becomes a final statement of its own.
		if (sb.toString().trim().length() > 0) {
			statements.add(sb.toString().trim());
		}
		return statements;
	}
}
