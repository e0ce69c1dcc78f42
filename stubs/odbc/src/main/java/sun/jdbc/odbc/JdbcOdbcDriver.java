/*
 * Stand-in for the JDBC-ODBC bridge driver sun.jdbc.odbc.JdbcOdbcDriver, which left the JDK with
 * Java 8. The .mdb subject importers load it by name and open
 * jdbc:odbc:Driver={MicroSoft Access Driver (*.mdb)};DBQ=<file>; this driver accepts that URL and
 * hands the named Access file on to UCanAccess. As over ODBC, a result column's name is its label:
 * the alias of an aliased select item (UCanAccess gives the underlying column's name there).
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import net.ucanaccess.jdbc.UcanaccessDriver;

public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	/** The types whose objects the bridge hands out wrapped, down to the result set metadata. */
	private static final Class<?>[] WRAPPED = { Connection.class, PreparedStatement.class, Statement.class, ResultSet.class,
			ResultSetMetaData.class };

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The value of the DBQ attribute (the database file), or null when the URL names none. */
	private static String databaseFile(String url) {
		if (url == null || !url.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
			return null;
		}
		for (String attribute : url.substring(PREFIX.length()).split(";")) {
			int eq = attribute.indexOf('=');
			if (eq > 0 && attribute.substring(0, eq).trim().equalsIgnoreCase("DBQ")) {
				return attribute.substring(eq + 1).trim();
			}
		}
		return null;
	}

	/**
	 * Only URLs carrying a DBQ attribute are accepted, so connect returns null for a plain data
	 * source name; the JDK bridge this imitates accepts any jdbc:odbc: URL and hands it to the
	 * ODBC driver manager.
	 */
	@Override
	public boolean acceptsURL(String url) {
		return databaseFile(url) != null;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		String file = databaseFile(url);
		if (file == null) {
			return null;
		}
		Connection con = new UcanaccessDriver().connect(UcanaccessDriver.URL_PREFIX + file, info);
		return (Connection) wrap(con, Connection.class);
	}

	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Method m = method;
			if (type == ResultSetMetaData.class && m.getName().equals("getColumnName")) {
				m = ResultSetMetaData.class.getMethod("getColumnLabel", int.class);
			}
			Object result;
			try {
				result = m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			for (Class<?> c : WRAPPED) {
				if (result != null && m.getReturnType() == c) {
					return wrap(result, c);
				}
			}
			return result;
		});
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
