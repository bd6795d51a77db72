/*
 * Runs SQL against a database file through the JDBC-ODBC bridge and opens a fresh connection for
 * each call by appending the file path to a fixed URL prefix. executeInsert and execute run write
 * statements and close their own connection. getRowsForAColumn, the Vector-returning executeSelect
 * and getRowCount get a connection from getConnection, run the query, copy the results into
 * collections and then close everything. generateQuery only builds INSERT, UPDATE or SELECT text
 * from column maps, quoting each value through escapeSql. Failures are logged through DebugLogger
 * instead of being thrown, so callers see null, false, 0, empty or partly filled collections, or
 * an empty string.
 */
package com.welrilor.report;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AccessLog {
	private DebugLogger dLogger = DebugLogger.getDebugLogger();
	private static final String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
	/**
	 * Callers append the database file path to this prefix, so dbFQN and dbName must be file
	 * paths; for example, reports.mdb gives a URL ending in DBQ=reports.mdb.
	 */
	private static final String URL_SUBSTRING = "jdbc:odbc:DRIVER={Microsoft Access Driver (*.mdb)};DBQ=";

	public void executeInsert(String dbFQN, String query) {
		// A null, empty or whitespace-only query is logged and no connection is opened.
		if (query != null && !query.trim().equals("")) {
			String url = URL_SUBSTRING + dbFQN;
			Connection con = null;
			Statement st = null;
			try {
				// Loading the driver class registers it with DriverManager before getConnection
				// looks up the URL.
				Class.forName(DRIVER_NAME).newInstance();
				con = DriverManager.getConnection(url);
				st = con.createStatement();
				st.executeUpdate(query);
			} catch (Exception e) {
				// The exception is only logged, so callers cannot tell success from failure;
				// execute returns a boolean for that.
				DebugLogger.getDebugLogger().logError(e.getMessage());
			} finally {
				try {
					// Any exception raised while closing goes to the empty catch, and it skips the
					// closes still pending after it.
					con.close();
					st.close();
				} catch (Exception e) {
					
				}
			}
		} else {
			DebugLogger.getDebugLogger().logError(
					"AccessDAO.executeInsert: Blank query statement provided");
		}
	}

	/**
	 * The caller owns stmt and the returned ResultSet and must close them with the connection; the
	 * result is null for a blank query or a failed execution.
	 */
	public ResultSet executeSelect(Connection conn, Statement stmt, String query) {
		ResultSet rs = null;
		if (query != null && !query.trim().equals("")) {
			try {
				
				rs = stmt.executeQuery(query);

			} catch (Exception e) {
				DebugLogger.getDebugLogger().logError(e.getMessage());
			}
		} else {
			DebugLogger.getDebugLogger().logError(
					"AccessDAO.executeInsert: Blank query statement provided");
		}
		return rs;
	}
	/**
	 * This method will return the jdbc connection to the required DB
	 * 
	 * @param dbName
	 *            - name of the db
	 * @return connection
	 */

	public Connection getConnection(String dbName) {
		Connection conn = null;
		String url = URL_SUBSTRING + dbName;
		try {
			Class.forName(DRIVER_NAME).newInstance();
			// On any failure conn stays null, so callers that use it fall into their own catch
			// blocks.
			conn = DriverManager.getConnection(url);
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		}
		return conn;
	}

	public boolean execute(String dbFQN, String query) {
		boolean result = false;
		if (query != null && !query.trim().equals("")) {
			String url = URL_SUBSTRING + dbFQN;
			Connection con = null;
			Statement st = null;
			try {
				Class.forName(DRIVER_NAME).newInstance();
				con = DriverManager.getConnection(url);
				st = con.createStatement();
				// Statement.execute accepts any kind of statement, and result becomes true only if
				// it completes without an exception.
				st.execute(query);
				result = true;
			} catch (Exception e) {
				result = false;
				DebugLogger.getDebugLogger().logError(e.getMessage());
			} finally {
				try {
					con.close();
					st.close();
				} catch (Exception e) {
					
				}
			}
		} else {
			DebugLogger.getDebugLogger().logError(
					"AccessDAO.execute: Blank query statement provided");
		}
		return result;
	}

	/**
	 * Builds a parameterized WHERE from the keys of whereClause joined by andOR; for example
	 * {STATUS=PASS, SUITE=3} with OR gives SELECT col FROM t WHERE STATUS=? OR SUITE=?.
	 * whereClause must not be null, and an empty map adds no WHERE clause.
	 */
	public ArrayList getRowsForAColumn(String dbName, String table,
			String columnName, Map whereClause, String andOR) {
		ArrayList rows = new ArrayList();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = "SELECT " + columnName + " FROM " + table;
		StringBuffer cols = new StringBuffer();
		ArrayList values = new ArrayList();
		String row = "";
		try {
			conn = getConnection(dbName);
			Set where = whereClause.keySet();
			Iterator iter = where.iterator();
			String colName = "";
			while (iter.hasNext()) {
				colName = (String) iter.next();
				cols.append(colName + "=?");
				// Values are added in the same iteration as their placeholders, so the binding
				// order always matches the key order.
				values.add(whereClause.get(colName));
				cols.append(" " + andOR + " ");
			}
			// With andOR set to OR, cols A=? OR B=? OR  is cut at its last OR, giving A=? OR B=?;
			// an empty map leaves cols empty, so no WHERE clause is added.
			if (cols.lastIndexOf(" " + andOR + " ") != -1) {
				// remove the trailing operator
				query += " WHERE "
						+ cols.substring(0, cols.lastIndexOf(" " + andOR + " "));
			}

			stmt = conn.prepareStatement(query);
			for (int i = 0; i < values.size(); i++) {
				// JDBC parameters are 1-based, so list entry i binds to placeholder i+1.
				stmt.setObject(i + 1, values.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The value is read by label, so columnName must match the result column name;
				// null or blank values are skipped.
				row = rs.getString(columnName);
				if (row != null && !row.trim().equals(""))
					rows.add(row);
			}

		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.getDebugLogger().logError(e.getMessage());
		} finally {
			try {
				conn.close();
				stmt.close();
				rs.close();
			} catch (Exception e) {
				
			}
		}

		return rows;
	}

	/**
	 * Returns one HashMap per row, keyed by column name from the metadata, in result order. If a
	 * name repeats, only its last column is kept, and a failure returns the rows gathered so far.
	 */
	public Vector executeSelect(String dbName, String query) {
		Vector rows = new Vector();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dbName);
			stmt = conn.createStatement();
			// A blank or failed query returns null here, and the NullPointerException on the next
			// line ends in the catch, leaving the Vector empty.
			rs = executeSelect(conn, stmt, query);
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int columns = rsMetaData.getColumnCount();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int i = 1; i <= columns; i++) {
					row.put(rsMetaData.getColumnName(i), rs.getObject(i));
				}

				rows.addElement(row);
			}
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		} finally {
			try {
				conn.close();
				stmt.close();
				rs.close();
			} catch (Exception e) {
				
			}
		}
		return rows;
	}

	public int getRowCount(String dbName, String query) {
		int rowCount = 0;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dbName);
			stmt = conn.createStatement();
			rs = executeSelect(conn, stmt, query);
			// Expects the count in the first column of the first row, as in SELECT COUNT(*) FROM
			// SUITES; when there is no row, getInt throws and 0 is returned.
			rs.next();
			rowCount = rs.getInt(1);
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		} finally {
			try {
				conn.close();
				stmt.close();
				rs.close();
			} catch (Exception e) {
				
			}
		}
		return rowCount;
	}

	/**
	 * queryType is matched without regard to case. Every value is quoted, so UPDATE t with
	 * {STATUS=it's} and criteria {ID=7} gives UPDATE t SET STATUS='it''s' WHERE ID='7'. A null
	 * criteria map means no WHERE clause at all.
	 */
	public String generateQuery(String table, String queryType, Map columnsMap,
			Map criteria) {
		String query = "";
		try {
			StringBuffer buffer = new StringBuffer();
			StringBuffer cols = new StringBuffer();
			StringBuffer colVals = new StringBuffer();
			Set columnValues = null;
			String columnName = "";
			Iterator iter = null;
			String columns = "";
			String columnVals = "";
			
			if (queryType.equalsIgnoreCase("INSERT")) {
				columnValues = columnsMap.keySet();
				iter = columnValues.iterator();
				
				while (iter.hasNext()) {
					columnName = (String) iter.next();
					cols.append(columnName + ",");
					colVals.append("'"+escapeSql(columnsMap.get(columnName)) + "',");
				}
				columns = cols.toString();
				// Removes the trailing comma; an empty columnsMap makes lastIndexOf return -1,
				// substring throws, and the method returns an empty string.
				columns = columns.substring(0, columns.lastIndexOf(','));
				
				columnVals = colVals.toString();
				columnVals = columnVals.substring(0, columnVals
						.lastIndexOf(','));
				buffer.append("INSERT INTO " + table + "(");
				buffer.append(columns);
				buffer.append(") VALUES (");
				buffer.append(columnVals);
				buffer.append(")");
				
				columns = null;
				columnVals = null;
			} else if (queryType.equalsIgnoreCase("UPDATE")) {
				
				columnValues = columnsMap.keySet();
				iter = columnValues.iterator();
				while (iter.hasNext()) {
					columnName = (String) iter.next();
					cols.append(columnName + "='" + escapeSql(columnsMap.get(columnName))
							+ "',");
				}
				
				columns = cols.toString();
				columns = columns.substring(0, columns.lastIndexOf(','));
				buffer.append("UPDATE " + table + " SET ");
				buffer.append(columns);
				
				if (criteria != null) {
					buffer.append(" WHERE ");
					columnValues = criteria.keySet();
					iter = columnValues.iterator();
					
					while (iter.hasNext()) {
						columnName = (String) iter.next();
						colVals
								.append(columnName + "='"
										+ escapeSql(criteria.get(columnName)) + "' AND ");
					}
					
					columnVals = colVals.toString();
					// Removes the trailing AND that follows the last condition.
					if (columnVals.lastIndexOf(" AND ") != -1)
						columnVals = columnVals.substring(0, columnVals
								.lastIndexOf(" AND "));
					
					buffer.append(columnVals);
					
					columns = null;
					columnVals = null;
				}
			} else if (queryType.equalsIgnoreCase("SELECT")) {
				Set columnValuesSelect = null;
				String colNamesCSV = "";
				StringBuffer colNames = new StringBuffer();
				
				if (columnsMap != null) {
					columnValuesSelect = columnsMap.keySet();
					iter = columnValuesSelect.iterator();
					
					while (iter.hasNext()) {
						columnName = (String) iter.next();
						colNames.append(columnName + ",");
					}
					
					if (colNames.lastIndexOf(",") != -1)
						colNamesCSV = colNames
								.substring(0, colNames.lastIndexOf(","));
					
				}
				
				// A null or empty columnsMap selects every column; only its keys are used for
				// SELECT.
				if(colNamesCSV.equals("")) {
					
					buffer.append("SELECT * FROM " + table);
					
				} else {
					buffer.append("SELECT " + colNamesCSV + " FROM " + table);
				}
				if (criteria != null) {
					buffer.append(" WHERE ");
					columnValues = criteria.keySet();
					iter = columnValues.iterator();
					
					while (iter.hasNext()) {
						columnName = (String) iter.next();
						colVals
								.append(columnName + "='"
										+ escapeSql(criteria.get(columnName)) + "' AND ");
					}
					
					columnVals = colVals.toString();
					if (columnVals.lastIndexOf(" AND ") != -1)
						columnVals = columnVals.substring(0, columnVals
								.lastIndexOf(" AND "));
					
					buffer.append(columnVals);
				}
			} else if (queryType.equalsIgnoreCase("DELETE")) {
				// DELETE queries are not generated
			}
			// DELETE and unrecognized types leave the buffer empty, so an empty string is
			// returned.
			query = buffer.toString();
			buffer = null;
			cols = null;
			colVals = null;
			// Reassigning parameters and locals does not change the caller's maps or strings.
			columnsMap = null;
			queryType = null;
			table = null;
			columns = null;
			columnVals = null;
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		}
		return query;
	}

	//Doubles single quotes so a value can be placed inside a quoted SQL literal
	static String escapeSql(Object value) {
		// String.valueOf turns null into the text null, so a null map value is written as 'null'
		// and not as SQL NULL; for example, it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}
}
