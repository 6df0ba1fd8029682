package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the SQL Server 2000 JDBC driver that reads the McAfee ePO database. It takes
 * jdbc:microsoft:sqlserver://host:port;databaseName=X URLs and hands the connection on to the
 * MySQL/MariaDB driver at the same host, port and database (where the ePO tables stand), with the
 * given user and password. SQL is passed on as written, except for the T-SQL syntax MariaDB lacks:
 * [bracketed] names, the [dbo]. schema prefix and SELECT TOP n.
 */
public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:microsoft:sqlserver://";
	private static final Pattern URL = Pattern.compile("jdbc:microsoft:sqlserver://([^:;/]+)(?::(\\d+))?(.*)");
	private static final Pattern TOP = Pattern.compile("(?i)\\bselect\\s+top\\s+(\\d+)\\s+");

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = URL.matcher(url);
		if (!m.matches()) {
			throw new SQLException("Bad SQL Server URL: " + url);
		}
		String database = "";
		for (String option : m.group(3).split(";")) {
			if (option.toLowerCase().startsWith("databasename=")) {
				database = option.substring("databasename=".length());
			}
		}
		String port = m.group(2) == null ? "1433" : m.group(2);
		Connection target = DriverManager.getConnection("jdbc:mysql://" + m.group(1) + ":" + port + "/" + database, info);
		return (Connection) translating(target, Connection.class);
	}

	/** Wraps a Connection or Statement so that SQL given to it is translated first. */
	private static Object translating(Object target, Class<?> type) {
		return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("set")
					&& !method.getName().startsWith("get")) {
				args[0] = translate((String) args[0]);
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException ex) {
				throw ex.getCause();
			}
			if (type == Connection.class && result instanceof Statement && method.getReturnType() == Statement.class) {
				return translating(result, Statement.class);
			}
			return result;
		});
	}

	/** T-SQL to MariaDB: [dbo].[T] to T, [x] to `x`, SELECT TOP n ... to SELECT ... LIMIT n. */
	static String translate(String sql) {
		sql = sql.replaceAll("(?i)\\[dbo\\]\\.", "").replaceAll("\\[([^\\]]*)\\]", "`$1`");
		Matcher m = TOP.matcher(sql);
		while (m.find()) {
			int depth = 0;
			int end = m.end();
			while (end < sql.length() && depth >= 0) {
				char c = sql.charAt(end);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
				end++;
			}
			if (depth < 0) {
				end--; // the select ends at the parenthesis that closes its subquery
			}
			sql = sql.substring(0, m.start()) + "select " + sql.substring(m.end(), end) + " LIMIT " + m.group(1) + sql.substring(end);
			m = TOP.matcher(sql);
		}
		return sql;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 2;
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
