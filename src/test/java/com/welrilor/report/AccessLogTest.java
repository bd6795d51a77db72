/*
 * Exercises AccessLog against a copy of stubs/log.mdb: SQL text built by generateQuery is checked
 * word for word, run, and read back through executeSelect, getRowCount and getRowsForAColumn.
 * Environment is read from the same copy. A second test checks that blank queries and an absent
 * database file are written to the debug log instead of throwing.
 */
package com.welrilor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessLogTest {

	@TempDir
	Path dir;

	private AccessLog log = new AccessLog();

	@BeforeEach
	void startDebugLog() {
		// The logger is pointed at a file in this test's temp folder before each test, so the
		// second test can read the AccessLog messages back from that file.
		new DebugLogger(dir.resolve("logs").resolve("debug.log").toString());
	}

	@Test
	void writesThenReadsARunThroughGeneratedStatements() throws IOException {
		String db = dir.resolve("log.mdb").toString();
		// Each run works on its own copy, so the inserts and updates below never change the shared
		// fixture.
		Files.copy(Paths.get("stubs", "log.mdb"), Paths.get(db));
		Map columns = new LinkedHashMap();
		columns.put("TESTCASE", "TC06_Refund");
		columns.put("DESC_NAME", "Refund a customer's order");
		columns.put("RESULT", "Passed");
		columns.put("TOOLID", "2");
		columns.put("TESTRUNID", "1");
		Map criteria = new LinkedHashMap();
		criteria.put("TESTCASE", "TC06_Refund");
		criteria.put("TESTRUNID", "1");
		Map result = new LinkedHashMap();
		result.put("RESULT", "Failed");

		String insert = log.generateQuery("TESTCASES", "INSERT", columns, null);
		assertEquals("INSERT INTO TESTCASES(TESTCASE,DESC_NAME,RESULT,TOOLID,TESTRUNID) VALUES ('TC06_Refund','Refund a customer''s order','Passed','2','1')", insert);
		log.executeInsert(db, insert);
		String update = log.generateQuery("TESTCASES", "UPDATE", result, criteria);
		assertEquals("UPDATE TESTCASES SET RESULT='Failed' WHERE TESTCASE='TC06_Refund' AND TESTRUNID='1'", update);
		// execute reports success as a boolean, while executeInsert returns nothing to check.
		assertTrue(log.execute(db, update));

		String select = log.generateQuery("TESTCASES", "SELECT", result, criteria);
		assertEquals("SELECT RESULT FROM TESTCASES WHERE TESTCASE='TC06_Refund' AND TESTRUNID='1'", select);
		// executeSelect gives a Vector of row maps keyed by column name. Here that is one row
		// holding only RESULT, now Failed after the update.
		assertEquals(new Vector(Arrays.asList(result)), log.executeSelect(db, select));
		// With null columns the generated SELECT still brings back DESC_NAME, which only a select
		// of all columns would give here.
		Vector rows = log.executeSelect(db, log.generateQuery("TESTCASES", "SELECT", null, criteria));
		assertEquals("Refund a customer's order", ((Map) rows.get(0)).get("DESC_NAME"));
		// DELETE is not generated. The result is an empty string even with both maps given.
		assertEquals("", log.generateQuery("TESTCASES", "DELETE", columns, criteria));

		assertEquals(2, log.getRowCount(db, "SELECT COUNT(*) FROM TESTCASES WHERE RESULT='Failed'"));
		Map where = new LinkedHashMap();
		where.put("TESTCASE", "TC01_Login");
		where.put("RESULT", "Failed");
		// With OR, rows match either criterion, so TC01_Login and both failed cases come back in
		// this order.
		assertEquals(Arrays.asList("Log in with a valid user", "Search an order by number", "Refund a customer's order"),
				log.getRowsForAColumn(db, "TESTCASES", "DESC_NAME", where, "OR"));
		Map quoted = new LinkedHashMap();
		quoted.put("DESC_NAME", "Refund a customer's order");
		// A criterion value holding an apostrophe still matches, so getRowsForAColumn quotes it
		// the same way.
		assertEquals(Arrays.asList("TC06_Refund"), log.getRowsForAColumn(db, "TESTCASES", "TESTCASE", quoted, "AND"));
		where.put("RESULT", "Passed");
		// the step without INFO is left out
		assertEquals(Arrays.asList("Login page shown", "Home page shown for user qa1"),
				log.getRowsForAColumn(db, "STEPS", "INFO", where, "AND"));
		assertEquals("QA-PC01", new Environment("2", "1", db).getMachineName());
		// Run 9 does not exist for tool 2, so the Environment constructor throws.
		assertThrows(RuntimeException.class, () -> new Environment("2", "9", db));
	}

	@Test
	void logsBlankQueriesAndDatabasesThatCannotBeOpened() throws IOException {
		String missing = dir.resolve("missing.mdb").toString();
		// A single space counts as a blank query. Each call below logs and returns rather than
		// throwing.
		log.executeInsert(missing, " ");
		assertFalse(log.execute(missing, ""));
		// An unopenable database gives an empty Vector, not null.
		assertTrue(log.executeSelect(missing, "SELECT * FROM SUITES").isEmpty());

		String debug = new String(Files.readAllBytes(dir.resolve("logs").resolve("debug.log")));
		assertTrue(debug.contains("AccessDAO.executeInsert: Blank query statement provided"));
		assertTrue(debug.contains("AccessDAO.execute: Blank query statement provided"));
		assertTrue(debug.contains("given file does not exist"));
	}
}
