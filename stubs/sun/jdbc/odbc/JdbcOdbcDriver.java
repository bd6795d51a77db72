package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the JDBC-ODBC bridge with Microsoft's Access ODBC driver, which
 * left the JDK in Java 8 and exists only on Windows. It takes the
 * "jdbc:odbc:...;DBQ=file" URLs that AccessLog builds and hands the connection
 * on to UCanAccess, a pure-Java JDBC driver for .mdb files.
 */
public class JdbcOdbcDriver implements Driver {
	private static final String URL_PREFIX = "jdbc:odbc:";
	private static final String DBQ = "DBQ=";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		int start = url.indexOf(DBQ);
		if (start == -1) {
			throw new SQLException("No DBQ= database file in " + url);
		}
		// Only the DBQ file is used. Other URL attributes and the properties are ignored, unlike
		// the ODBC bridge.
		String file = url.substring(start + DBQ.length());
		if (file.indexOf(';') != -1) {
			file = file.substring(0, file.indexOf(';'));
		}
		return DriverManager.getConnection("jdbc:ucanaccess://" + file);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
