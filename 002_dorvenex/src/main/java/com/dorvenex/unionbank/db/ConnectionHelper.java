/*
 * Hands out JDBC connections from the loaded settings and, before the first one is returned, has
 * loadSchema create the schema when needed. getConnection opens the connection outside any lock,
 * then checks the shared schemaChecked flag under the class lock, so only one thread at a time can
 * run the script. Every typed close helper funnels into one close that logs failures.
 */
package com.dorvenex.unionbank.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Opens the wallet database connections. URL, user and password come from db.properties on the
 * classpath; on the first connection the schema script named there is run when its check table is
 * missing. The close helpers are null-safe, never throw and may be called twice.
 */
public class ConnectionHelper {
	private static final Logger logger = Logger.getLogger(ConnectionHelper.class);
	private static final Properties settings = new Properties();
	/**
	 * Set only after loadSchema returns normally, so a failed load is retried by the next
	 * getConnection.
	 */
	private static boolean schemaChecked;

	static {
		// When the resource is missing the stream is null and load throws NullPointerException;
		// that is logged, and every property then reads as null.
		try (InputStream in = ConnectionHelper.class.getResourceAsStream("/db.properties")) {
			settings.load(in);
		} catch (IOException | NullPointerException e) {
			logger.error("db.properties not readable", e);
		}
	}

	public static Connection getConnection() throws SQLException {
		Connection con = DriverManager.getConnection(settings.getProperty("db.url"),
				settings.getProperty("db.user"), settings.getProperty("db.password"));
		synchronized (ConnectionHelper.class) {
			if (!schemaChecked) {
				try {
					loadSchema(con);
				} catch (SQLException | RuntimeException e) {
					// The connection is closed before rethrowing, so a failed schema load does not
					// leak it.
					close(con);
					throw e;
				}
				schemaChecked = true;
			}
		}
		return con;
	}

	private static void loadSchema(Connection con) throws SQLException {
		String script = settings.getProperty("db.schema");
		try (ResultSet rs = con.getMetaData().getTables(null, null, settings.getProperty("db.schema.checktable"), null)) {
			// Returns without touching the schema when no script is configured or the metadata
			// already lists the check table.
			if (script == null || rs.next())
				return;
		}
		StringBuilder sql = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ConnectionHelper.class.getResourceAsStream("/" + script), StandardCharsets.UTF_8));
				Statement stmt = con.createStatement()) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().startsWith("--"))
					continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					// Runs the buffered text up to its last semicolon and drops the terminator: a
					// 'CREATE TABLE T (' line followed by a ');' line is sent as the two lines
					// without the ';'.
					stmt.execute(sql.substring(0, sql.lastIndexOf(";")));
					sql.setLength(0);
				}
			}
		} catch (IOException e) {
			// Wrapped as SQLException so that getConnection closes the connection and rethrows it.
			throw new SQLException("schema script " + script + " not readable", e);
		}
		logger.info("schema loaded from " + script);
	}

	public static void closeConnection(Connection con) {
		close(con);
	}

	public static void closePreparedStatement(PreparedStatement pstmt) {
		close(pstmt);
	}

	public static void closeCallableStatement(CallableStatement cstmt) {
		close(cstmt);
	}

	public static void closeStatement(Statement stmt) {
		close(stmt);
	}

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	private static void close(AutoCloseable resource) {
		try {
			if (resource != null)
				resource.close();
		} catch (Exception e) {
			logger.warn("close failed", e);
		}
	}
}
