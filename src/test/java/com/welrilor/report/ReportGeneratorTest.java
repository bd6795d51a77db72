/*
 * Runs ReportGenerator.main on fresh copies of stubs/log.mdb. Its arguments are the run id, the
 * database path, the tool id and the output folder. The tests check fragments of the HTML summary
 * and detail pages, the copied screenshot and stylesheet, and the debug log. They also cover wrong
 * argument counts, bare file names, failures printed to standard output, and executeCmd.
 */
package com.welrilor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportGeneratorTest {

	@TempDir
	Path dir;

	private String copyLog() throws IOException {
		Path db = dir.resolve("log.mdb");
		Files.copy(Paths.get("stubs", "log.mdb"), db);
		return db.toString();
	}

	private String read(String file) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(file)));
	}

	/**
	 * Each fragment is passed as the failure message, so a failing check names the missing text.
	 */
	private void assertContains(String text, String... values) {
		for (String value : values) {
			assertTrue(text.contains(value), value);
		}
	}

	@Test
	void writesTheReportOfAQtpRun() throws IOException {
		String db = copyLog();
		assertTrue(new AccessLog().execute(db, "INSERT INTO TESTCASES(TESTCASE,TOOLID,TESTRUNID) VALUES ('TC06_Aborted','2','1')"));
		ReportGenerator.main(new String[] {"1", db, "2", dir.toString()});

		assertContains(read("report_1/Report_OrderEntry.html"), "<title>qXtend - OrderEntry</title>",
				"href=\"details/stylesheet.css\"", "Order Desk", "4.2.118", "Windows XP SP3", "Internet Explorer 7",
				"2026-12-01 09:00:00", "2026-12-01 09:14:30", "<td>1</td></tr>",
				"<td>5</td><td>2 (40%)</td><td>1 (20%)</td><td>1 (20%)</td><td>1 (20%)</td>",
				"<a href=\"details/TC03_SearchOrder.html\">Search an order by number</a></td><td class=\"Failed\">Failed</td>",
				// a test case without a result, such as an aborted one, keeps its row
				"<a href=\"details/TC06_Aborted.html\">TC06_Aborted</a></td><td class=\"\"></td>");
		assertContains(read("report_1/details/TC03_SearchOrder.html"), "href=\"stylesheet.css\"",
				"<td colspan=\"3\">Search an order by number</td>",
				"<td>Check the search result</td><td class=\"Failed\"><a href=\"screenshots/screenshot.png\" class=\"fail\">Failed</a></td><td>Order 1042 not found in the result grid</td>");
		// a step without INFO shows no info, not the step's before it
		assertContains(read("report_1/details/TC01_Login.html"),
				"<td>Enter user name and password</td><td class=\"Passed\">Passed</td><td></td>");
		assertTrue(Files.size(dir.resolve("report_1/details/screenshots/screenshot.png")) > 0);
		// The stylesheet is copied unchanged from the one Configuration supplies.
		assertEquals(new LoggingHelper().readFile(new Configuration().getStyleSheet()), read("report_1/details/stylesheet.css"));
		assertContains(read("logs/debug.log"), "Generating report at", "Total testcases = 6");
	}

	@Test
	void namesTheSilkTestFrameworkAndGivesAnEmptyRunZeroPercentages() throws IOException {
		// Tool 3 names the heading stXtend. Run 2 has no test cases, so every count and percentage
		// is zero.
		ReportGenerator.main(new String[] {"2", copyLog(), "3", dir.toString()});

		assertContains(read("report_2/Report_Inventory.html"), "<h1>stXtend Test Report</h1>",
				"<td>0</td><td>0 (0%)</td><td>0 (0%)</td><td>0 (0%)</td><td>0 (0%)</td>");
	}

	@Test
	void refusesAWrongArgumentCount() {
		// Three arguments instead of four make main throw.
		assertThrows(RuntimeException.class, () -> ReportGenerator.main(new String[] {"1", "log.mdb", "2"}));
	}

	@Test
	void readsALogDatabaseNamedWithoutAFolder() throws IOException {
		Files.copy(Paths.get("stubs", "log.mdb"), Paths.get("log.mdb"));
		try {
			ReportGenerator.main(new String[] {"1", "log.mdb", "2", dir.toString()});
			assertTrue(Files.exists(dir.resolve("report_1/Report_OrderEntry.html")));
			// With a bare database name, the debug log is created under logs/ in the working
			// directory. That is why the finally block removes the log, its folder and the
			// database copy.
			assertTrue(Files.exists(Paths.get("logs", "debug.log")));
		} finally {
			Files.deleteIfExists(Paths.get("log.mdb"));
			Files.deleteIfExists(Paths.get("logs", "debug.log"));
			Files.deleteIfExists(Paths.get("logs"));
		}
	}

	@Test
	void failsWhenTheDatabaseOrTheRunIsMissing() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main reports these failures on standard output, so it is captured here and restored in
		// finally even if an assertion fails.
		System.setOut(new PrintStream(out));
		String db = copyLog();
		try {
			assertThrows(RuntimeException.class, () -> ReportGenerator.main(new String[] {"1", dir.resolve("missing.mdb").toString(), "2", dir.toString()}));
			// Run 9 is absent, so Suite's constructor throws "Suite 9 not found". main prints that
			// message under initialize().
			assertThrows(RuntimeException.class, () -> ReportGenerator.main(new String[] {"9", db, "2", dir.toString()}));
		} finally {
			System.setOut(stdout);
		}
		assertContains(out.toString(), "Exception in initialize() method: Database not found",
				"Exception in initialize() method: Suite 9 not found");
		// No success line is printed after a failed start.
		assertFalse(out.toString().contains("HTML report generated."));
	}

	@Test
	void executeCmdLogsTheExitValue() throws IOException {
		// The command uses shell syntax, and exit 3 sets the exit value that executeCmd writes to
		// the debug log.
		new ReportGenerator("1", copyLog(), "2", dir.toString()).executeCmd("echo output; exit 3");

		assertContains(read("logs/debug.log"), "executeCmd(): process exit value = 3");
	}
}
