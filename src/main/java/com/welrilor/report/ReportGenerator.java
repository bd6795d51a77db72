/*
 * Builds an HTML test report for one test run from a log database. The constructor resolves the
 * output folders and loads suite and environment data, then generateTestResults writes one details
 * page per test case, a suite summary page and a stylesheet copy. Every page starts as a template
 * file whose {Key} placeholders are replaced through updateVariables, using key names from
 * Template. Rows come from AccessLog queries filtered by run id and tool id, and failed-step
 * screenshots are copied beside the details pages. Most methods catch and log their own
 * exceptions, so one bad test case or step does not stop the others.
 */
package com.welrilor.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ReportGenerator {
	/**
	 * Result strings as stored in the RESULT column; steps match FAIL ignoring case, but the
	 * summary counts compare each value exactly in SQL.
	 */
	public final String PASS = "Passed";
	public final String FAIL = "Failed";
	public final String SKIP = "Skipped";
	public final String WARNING = "Warning";
	
	//Database table names
	public final String TESTCASES_TABLE = "TESTCASES";
	public final String STEPS_TABLE = "STEPS";
	public final String METHODS_TABLE = "METHODS";
	
	//Database table column names
	public final String SUITE = "SUITE";
	public final String TESTCASE = "TESTCASE";
	public final String STEP = "STEP";
	public final String METHOD = "METHOD";
	public final String DESC_NAME = "DESC_NAME";
	public final String RESULT = "RESULT";
	public final String INFO = "INFO";
	public final String TESTRUNID = "TESTRUNID";
	public final String METHODLEVEL = "METHODLEVEL";
	public final String SCREENSHOT = "SCREENSHOT";
	public final String TOOLID = "TOOLID";
	
	//Framework names shown in the report, chosen by tool id (2 = QTP, 3 = SilkTest)
	public final String QTPFrwkName = "qXtend";
	public final String SilkTestFrwkName = "stXtend";

	/**
	 * Expects exactly four arguments in constructor order: test run id, log database path, tool id
	 * and base results folder; any other count throws before anything is written.
	 */
	public static void main(String args[]){
		if(args.length != 4){
			throw new RuntimeException("Invalid number of arguments to report generator!!");
		}
		
		ReportGenerator report = new ReportGenerator(args[0], args[1], args[2], args[3]);
		report.generateTestResults();
	}

	/**
	 * Set once by the constructor and used as filters in every query, so all pages describe the
	 * same run and tool.
	 */
	private String testRunId, logDB, toolId;
	/**
	 * Raw TESTCASES rows, each a HashMap keyed by column name; loaded by setTestCases and read by
	 * both the details page pass and the suite page pass.
	 */
	private Vector testCases;
	/**
	 * dbDir is the folder holding logDB, detailsDir and screenshotDir sit under resultsDir, and
	 * reportFile is known only after generateSuitePage.
	 */
	private String dbDir, resultsDir, detailsDir, screenshotDir, reportFile;
	private Suite suite;
	private Environment env;
	private Configuration config = new Configuration();
	private AccessLog accessDAO = new AccessLog();
	private LoggingHelper helper = new LoggingHelper();
	/**
	 * Created in initialize once the folders are known; every other method logs through it, so
	 * initialize must complete first.
	 */
	private DebugLogger dLogger;

	public ReportGenerator(String testRunId, String logDB, String toolId, String resultsDir){
		this.testRunId = testRunId;
		this.logDB = logDB;
		this.toolId = toolId;
		// Each run gets its own folder, e.g. base folder out with run id 42 gives out + separator
		// + report_42.
		this.resultsDir = resultsDir + File.separator + "report_"+testRunId;
		initialize();
	}
	/**
	 * createReportsDir must run first because it sets dbDir, which the debug log path under
	 * dbDir/logs depends on. Any exception is printed and rethrown, so construction fails.
	 */
	public void initialize() throws RuntimeException{
		try{

			createReportsDir();

			dLogger = new DebugLogger(dbDir + File.separator + "logs" + File.separator + "debug.log");

			dLogger.logInfo("Generating report at " + resultsDir);

			// Suite and Environment are loaded only when the database file exists; otherwise the
			// RuntimeException is thrown and rethrown by the catch below.
			if(new File(logDB).exists()){

				suite = new Suite(toolId, testRunId, logDB);
				env = new Environment(toolId, testRunId, logDB);			

			} else{
				throw new RuntimeException("Database not found");
			}
		} catch(Exception e){
			System.out.println("Exception in initialize() method: " + e.getMessage());
			throw e;
		}
	}

	public String createReportsDir(){
		String dir = "";
		try{
			dbDir = new File(logDB).getAbsoluteFile().getParent();
			detailsDir = resultsDir + File.separator + "details";
			screenshotDir = detailsDir + File.separator + "screenshots";
			// mkdirs creates resultsDir and details in one call; the single-level mkdir for
			// screenshots relies on that parent already existing.
			new File(detailsDir).mkdirs();
			new File(screenshotDir).mkdir();
			System.out.println("dbDir = " + dbDir);
			System.out.println("resultsDir = " + resultsDir);
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return dir;
	}

	/**
	 * Order matters: the test case rows must be loaded before either page pass, since both loop
	 * over testCases.
	 */
	public void generateTestResults(){
		setTestCases();
		generateTestCaseDetailsPages();
		generateSuitePage();
		addStyleSheet();
	}

	private void openReport(){
		executeCmd(reportFile);
	}

	private void setTestCases(){
		try{
			testCases = getTestCasesPerSuite();
			dLogger.logInfo("Total testcases = " + testCases.size());
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
	}

	/**
	 * Selects every TESTCASES row for this tool id and run id, passing both values through
	 * AccessLog.escapeSql before they go into the SQL text. On any error it logs and returns an
	 * empty Vector, not null.
	 */
	public Vector getTestCasesPerSuite(){
		try{
			String query = "SELECT * FROM " + TESTCASES_TABLE + " WHERE " +
					TOOLID + "='" +AccessLog.escapeSql(toolId) + "' AND " +
					TESTRUNID + "='" +AccessLog.escapeSql(testRunId) + "'";

			Vector testcases = accessDAO.executeSelect(logDB, query);
			return testcases;
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return new Vector();
	}

	/**
	 * A failure inside one page is caught in generateTestCaseDetailsPage, but a failure here, such
	 * as a row with no TESTCASE value, ends the loop for the remaining rows.
	 */
	public void generateTestCaseDetailsPages(){
		try{
			for(int i = 0; i < testCases.size(); i++){
				HashMap testcase = (HashMap)testCases.get(i);			
				String testCaseName = testcase.get(TESTCASE).toString();
				generateTestCaseDetailsPage(testCaseName);
			}
			dLogger.logInfo("Generated testcase pages...");
		}catch(Exception e){
			dLogger.logError(e.getMessage());			
		}

	}

	/**
	 * Builds detailsDir/<testCaseName>.html. Each STEPS row of this case becomes one filled copy
	 * of the step row template, the rows are joined into {StepRows} of the page template, and the
	 * header placeholders are filled last.
	 */
	private void generateTestCaseDetailsPage(String testCaseName){
		try{
			HashMap variables = new HashMap();

			String stepRowTemplate = helper.readFile(config.getStepRowTemplate());
			String testCasePageTemplate = helper.readFile(config.getTestCaseTemplate());
			String stepRowTemplateCopy = stepRowTemplate;

			String stepName = "", stepResult = "", stepDescName ="", stepInfo = "", 
					stepDetails = "", stepFailCapture = "";
			Object obj = null;
			String stepFailLinkStart = "", stepFailLinkEnd = "";

			StringBuffer tempStepRows = new StringBuffer();

			String query = "SELECT * FROM " + STEPS_TABLE + " WHERE " + 
					TESTCASE + "='" + AccessLog.escapeSql(testCaseName) + "' AND " + 
					TOOLID + "='" +AccessLog.escapeSql(toolId) + "' AND " + 
					TESTRUNID + "='" +AccessLog.escapeSql(testRunId) + "'";
			Vector steps = accessDAO.executeSelect(logDB, query);		
			dLogger.logInfo("Steps in testcase " + testCaseName + " = " + steps.size());

			// Per-step try: a row with a null STEP or RESULT is logged and skipped, and any other
			// exception skips only that row, so the page is still written with the remaining
			// steps.
			for(int i = 0; i < steps.size(); i++){
				try{
					HashMap step = (HashMap)steps.get(i);

					//Step name cannot be null
					obj = step.get(STEP);
					if(obj != null){
						stepName = step.get(STEP).toString();
						stepDescName = getDescriptiveName(stepName, STEPS_TABLE);
						if(stepDescName == null || stepDescName.trim().equals("")){
							stepDescName = stepName;
						}
					} else{
						dLogger.logError("Step name cannot be null");
						continue;
					}
					//Step result cannot be null
					obj = step.get(RESULT);
					if(obj != null){
						stepResult = step.get(RESULT).toString();
					} else {
						dLogger.logError("Step result cannot be null");
						continue;
					}

					//Step info can be blank 
					stepInfo = "";
					obj = step.get(INFO);
					if(obj != null){
						stepInfo = step.get(INFO).toString();
					}

					//If step has failed, check if screenshot path is available
					stepFailLinkStart = "";
					stepFailLinkEnd = "";
					// Only a failed step gets a link, and only when the copy into screenshotDir
					// succeeds; e.g. a SCREENSHOT value ending in shot1.png wraps the template
					// text between the link placeholders in <a href="screenshots/shot1.png"
					// class="fail">.
					if(stepResult.equalsIgnoreCase(FAIL)){
						obj = step.get(SCREENSHOT);
						if(obj != null){
							stepFailCapture = step.get(SCREENSHOT).toString();
							if(copyScreenshotFile(stepFailCapture)){
								// Keeps only the file name after the last separator, the same name
								// copyScreenshotFile gave the copy, so the relative href resolves
								// from the details page.
								stepFailCapture = stepFailCapture.substring(stepFailCapture.lastIndexOf(File.separator)+1);
								stepFailLinkStart = "<a href=\"screenshots/" + stepFailCapture + "\" class=\"fail\">";
								stepFailLinkEnd = "</a>";
							}
						} else{
							dLogger.logError("Screenshot path is blank even though step has failed.");
						}
					} // End of check for screenshot file

					variables.put(Template.STEP_NAME, stepDescName);
					variables.put(Template.STEP_RESULT, stepResult);
					variables.put(Template.STEP_INFO, stepInfo);
					variables.put(Template.STEP_FAIL_LINK_START, stepFailLinkStart);
					variables.put(Template.STEP_FAIL_LINK_END, stepFailLinkEnd);
					// Fills from the untouched stepRowTemplate each time, so every row starts with
					// clean placeholders; the map is cleared afterwards for the next step.
					stepRowTemplateCopy = updateVariables(stepRowTemplate, variables);
					variables.clear();
					tempStepRows.append(stepRowTemplateCopy);
					dLogger.logInfo("Updating: " + stepName + " " + i +" out of " + steps.size());
				}catch(Exception e){
					dLogger.logInfo("NOT updating: " + stepName + " " + i +" out of " + steps.size()  + " because of " +  e.getMessage());
					continue;
				}
			}

			//update step details
			stepDetails = tempStepRows.toString();
			variables.clear();
			variables.put(Template.STEP_ROWS, stepDetails);
			// Tool ids other than 2 and 3 leave {FrwkName} unreplaced in the page.
			if(toolId.equals("2")){
				variables.put(Template.FRWK_NAME, QTPFrwkName);
			} else if(toolId.equals("3")){
				variables.put(Template.FRWK_NAME, SilkTestFrwkName);
			}
			testCasePageTemplate = updateVariables(testCasePageTemplate, variables);

			//update testcase page header info
			testCasePageTemplate = updateTestCasePageHeaderInfo(testCasePageTemplate, testCaseName);

			//write contents to file
			helper.writeFileContents(detailsDir + File.separator + testCaseName + ".html", testCasePageTemplate);
			dLogger.logInfo("Test case page generated for " + testCaseName);
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
	}

	/**
	 * Copies a screenshot into screenshotDir under its own file name and returns whether
	 * helper.copyImageFile succeeded; exceptions are logged and give false. A path with no
	 * separator keeps the whole string as the name, because lastIndexOf gives -1 and substring
	 * starts at 0.
	 */
	public boolean copyScreenshotFile(String file){
		boolean copied = false;
		try{
			String sourceFileName = file.substring(file.lastIndexOf(File.separator) + 1);
			String destFile = screenshotDir + File.separator + sourceFileName;
			copied = helper.copyImageFile(file, destFile);
			if(copied){
				dLogger.logInfo("Copied error screenshot at " +destFile);
			}
		}catch(Exception e){
			dLogger.logError("Unable to copy error screenshot. " + e.getMessage());
		}

		return copied;
	}

	/**
	 * Builds the suite page: one filled test case row per testCases entry forms {TestCaseTable},
	 * then the framework name, header info and pass/fail summary are filled in that order, and the
	 * page is written to resultsDir as the configured prefix plus the suite name plus .html.
	 */
	private void generateSuitePage(){
		String suiteTemplate = helper.readFile(config.getSuiteTemplateFile());
		String tcRowTemplate = helper.readFile(config.getTestCaseRowTemplateFile());
		String tcRowTemplateCopy = tcRowTemplate;

		HashMap variables = new HashMap();
		String testCaseTable = "", testCaseName = "", testCaseDescName = "", testCaseResult = "";
		StringBuffer tcRows = new StringBuffer();

		try {
			for(int i =0; i < testCases.size(); i++){
				HashMap testcase = (HashMap)testCases.get(i);
				testCaseName = testcase.get(TESTCASE).toString();
				testCaseDescName = getDescriptiveName(testCaseName, TESTCASES_TABLE);
				if(testCaseDescName == null || testCaseDescName.trim().equals("")){
					testCaseDescName = testCaseName;
				}
				//An aborted test case has no result
				testCaseResult = testcase.get(RESULT) == null ? "" : testcase.get(RESULT).toString();
				variables.put(Template.TEST_CASE_NAME, testCaseName);
				variables.put(Template.TEST_CASE_DESC_NAME, testCaseDescName);
				variables.put(Template.TEST_CASE_RESULT, testCaseResult);
				tcRowTemplateCopy = updateVariables(tcRowTemplate, variables);
				tcRows.append(tcRowTemplateCopy);
				variables.clear();
			}

			testCaseTable = tcRows.toString();
			variables.put(Template.TEST_CASE_TABLE, testCaseTable);
			if(toolId.equals("2")){
				variables.put(Template.FRWK_NAME, QTPFrwkName);
			} else if(toolId.equals("3")){
				variables.put(Template.FRWK_NAME, SilkTestFrwkName);
			}
			suiteTemplate = updateVariables(suiteTemplate, variables);
			suiteTemplate = updateSuitePageHeaderInfo(suiteTemplate);
			suiteTemplate = updateTestCaseSummaryTable(suiteTemplate);
			// reportFile is assigned only here; openReport reads it.
			reportFile = resultsDir + File.separator + config.getSuitePagePrefix() + suite.getSuiteName() + ".html";

			helper.writeFileContents(reportFile, suiteTemplate);
			dLogger.logInfo("Suite page generated.");
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}

	}

	/**
	 * Replaces every {key} in the template with its mapped value, one key at a time through
	 * LoggingHelper.replaceAll, in the map's iteration order. Keys and values are cast to String,
	 * so a non-String entry throws, is logged, and the template comes back with only the keys
	 * handled before it. Example: key Build with value 7 turns {Build} into 7.
	 */
	private String updateVariables(String template, Map variables){
		try{
			String variable="";
			String replacement ="";

			Set variableSet = variables.keySet();
			Iterator iter = variableSet.iterator();
			while(iter.hasNext()){
				variable = (String)iter.next();
				replacement = (String)variables.get(variable);
				template = LoggingHelper.replaceAll(template, "{"+variable+"}", replacement);
			}
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return template;
	}

	/**
	 * Copies the configured stylesheet into detailsDir under Configuration.STYLESHEET, next to the
	 * test case pages.
	 */
	private void addStyleSheet(){
		try{
			String stylesheet = helper.readFile(config.getStyleSheet());
			String file = detailsDir + File.separator + Configuration.STYLESHEET;
			helper.writeFileContents(file, stylesheet);			
			dLogger.logInfo("HTML report generated.");
			System.out.println("HTML report generated.");
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
	}

	/**
	 * Looks up DESC_NAME for a row matching the name plus this run and tool, taking the first
	 * match. An empty result, a blank value or a failed lookup returns the name unchanged; e.g.
	 * step login with DESC_NAME Log in as admin returns that text, and with a blank DESC_NAME
	 * returns login.
	 */
	private String getDescriptiveName(String name, String table){
		try{
			String whereCol = "", descName = "";
			Map whereClause = new HashMap();
			if(table.equals(TESTCASES_TABLE)){
				whereClause.put(TESTCASE, name);
				whereClause.put(TESTRUNID, testRunId);
				whereClause.put(TOOLID, toolId);
				whereCol = DESC_NAME;
			} else if(table.equals(STEPS_TABLE)){
				whereClause.put(STEP, name);
				whereClause.put(TESTRUNID, testRunId);
				whereClause.put(TOOLID, toolId);
				whereCol = DESC_NAME;
			}

			ArrayList descNames = accessDAO.getRowsForAColumn(logDB, table, whereCol,whereClause, "AND");
			if(!descNames.isEmpty()){
				descName = (String)descNames.get(0);
			}
			if(descName != null && !descName.trim().equals("")){
				name = descName;
			}
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return name;
	}

	/**
	 * Fills the suite header from Environment and Suite, both loaded in initialize; the
	 * LinkedHashMap keeps replacement in insertion order.
	 */
	private String updateSuitePageHeaderInfo(String template){
		try{
			LinkedHashMap placeHolderVals = new LinkedHashMap();

			placeHolderVals.put(Template.APP_NAME, env.getAUTName());
			placeHolderVals.put(Template.BUILD, env.getBuild());
			placeHolderVals.put(Template.CLIENT_OS, env.getOSName());
			placeHolderVals.put(Template.DEFAULT_BROWSER, env.getCurrentBrowser());
			placeHolderVals.put(Template.SUITE_NAME, suite.getSuiteName());
			placeHolderVals.put(Template.START_TIME, suite.getStartTime());
			placeHolderVals.put(Template.END_TIME, suite.getEndTime());
			placeHolderVals.put(Template.TESTRUN_ID, testRunId);

			template = updateVariables(template, placeHolderVals);
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return template;
	}

	/**
	 * Runs one COUNT query per result value and fills the summary counts and percentages. Integer
	 * division rounds each percentage down, so they need not add to 100: 2 passed and 1 failed
	 * give total 3, then 66 and 33. Rows whose RESULT is none of the four, such as an aborted case
	 * with no result, are left out of total.
	 */
	private String updateTestCaseSummaryTable(String template){
		try{
			HashMap variables = new HashMap();
			String query = "SELECT COUNT(*) FROM " + TESTCASES_TABLE 
					+ " WHERE " + RESULT + "='"+ PASS 
					+ "' AND " + TOOLID + "='" +AccessLog.escapeSql(toolId) + "' AND "  
					+ TESTRUNID + "='" +AccessLog.escapeSql(testRunId) + "'";
			int passCount = accessDAO.getRowCount(logDB, query);

			query = "SELECT COUNT(*) FROM " + TESTCASES_TABLE 
					+ " WHERE " + RESULT + "='" + FAIL 
					+ "' AND " + TOOLID + "='" +AccessLog.escapeSql(toolId) + "' AND "  
					+ TESTRUNID + "='" +AccessLog.escapeSql(testRunId) + "'";
			int failCount = accessDAO.getRowCount(logDB, query);

			query = "SELECT COUNT(*) FROM " + TESTCASES_TABLE 
					+ " WHERE " + RESULT + "='" + SKIP 
					+ "' AND " + TOOLID + "='" +AccessLog.escapeSql(toolId) + "' AND "  
					+ TESTRUNID + "='" +AccessLog.escapeSql(testRunId) + "'";
			int skipCount = accessDAO.getRowCount(logDB, query);

			query = "SELECT COUNT(*) FROM " + TESTCASES_TABLE 
					+ " WHERE " + RESULT + "='" + WARNING 
					+ "' AND " + TOOLID + "='" +AccessLog.escapeSql(toolId) + "' AND "  
					+ TESTRUNID + "='" +AccessLog.escapeSql(testRunId) + "'";
			int warnCount = accessDAO.getRowCount(logDB, query);

			int total = passCount + failCount + warnCount + skipCount;
			//An empty run has no percentages; avoid dividing by zero
			int passPercent = total == 0 ? 0 : (passCount * 100)/total;
			int failPercent = total == 0 ? 0 : (failCount * 100)/total;
			int skipPercent = total == 0 ? 0 : (skipCount * 100)/total;
			int warnPercent = total == 0 ? 0 : (warnCount * 100)/total;

			variables.put(Template.TOTAL_TESTCASES, Integer.toString(total));
			variables.put(Template.TESTCASES_PASSED, Integer.toString(passCount));
			variables.put(Template.TESTCASES_FAILED, Integer.toString(failCount));
			variables.put(Template.TESTCASES_SKIPPED, Integer.toString(skipCount));
			variables.put(Template.TESTCASES_WARNING, Integer.toString(warnCount));
			variables.put(Template.TESTCASES_PASS_PERCENTAGE, Integer.toString(passPercent));
			variables.put(Template.TESTCASES_FAIL_PERCENTAGE, Integer.toString(failPercent));
			variables.put(Template.TESTCASES_SKIP_PERCENTAGE, Integer.toString(skipPercent));
			variables.put(Template.TESTCASES_WARNING_PERCENTAGE, Integer.toString(warnPercent));

			template = updateVariables(template, variables);
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return template;
	}

	private String updateTestCasePageHeaderInfo(String template,String testCaseName){
		try{
			String testCaseDescName = getDescriptiveName(testCaseName, TESTCASES_TABLE);
			if(testCaseDescName == null || testCaseDescName.trim().equals("")){
				testCaseDescName = testCaseName;
			}
			Map placeHolderVals = new LinkedHashMap();

			placeHolderVals.put(Template.APP_NAME, env.getAUTName());
			placeHolderVals.put(Template.BUILD, env.getBuild());
			placeHolderVals.put(Template.CLIENT_OS, env.getOSName());
			placeHolderVals.put(Template.DEFAULT_BROWSER, env.getCurrentBrowser());
			placeHolderVals.put(Template.SUITE_NAME, suite.getSuiteName());
			placeHolderVals.put(Template.TEST_CASE_NAME, testCaseDescName);
			placeHolderVals.put(Template.TESTRUN_ID, testRunId);

			template = updateVariables(template, placeHolderVals);
		}catch(Exception e){
			dLogger.logError(e.getMessage());
		}
		return template;
	}

	/**
	 * Runs the command through the Windows command shell, reads stdout and then stderr to the end,
	 * and logs the exit code after waitFor; any Throwable is logged, not thrown.
	 */
	public void executeCmd(String command){
		String[] cmd = {"cmd.exe","/C",command};
		try{
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String output = null;
			String error = null;

			//Drain the process output so it cannot block
			while ((output = in.readLine()) != null) {
			}

			// Stderr is read only after stdout reaches its end.
			while ((error = err.readLine()) != null){
			}

			int exitVal = process.waitFor();
			dLogger.logInfo("executeCmd(): process exit value = " + exitVal);
		}catch(Throwable t){
			dLogger.logError(t.getMessage());
		}
	}
}
