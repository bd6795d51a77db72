/*
 * Names of the {Key} placeholders found in the report templates; ReportGenerator uses these names
 * as keys in its replacement maps, and updateVariables wraps each in braces before substituting.
 */
package com.welrilor.report;

public class Template {

	//PLACEHOLDER VALUES
	//Suite page header info
	public static final String FRWK_NAME = "FrwkName";
	public static final String APP_NAME = "ApplicationName";
	public static final String BUILD = "Build";
	public static final String CLIENT_OS = "ClientEnvironment";
	public static final String DEFAULT_BROWSER = "Browser";
	public static final String SUITE_NAME = "TestSuiteName";
	public static final String START_TIME = "StartTime";
	public static final String END_TIME = "EndTime";
	public static final String TESTRUN_ID = "TestRunId";
	
	//Suite page's test summary table
	public static final String TOTAL_TESTCASES = "TotalTestCases";
	public static final String TESTCASES_PASSED = "TestCasesPassed";
	public static final String TESTCASES_PASS_PERCENTAGE = "PercentagePassed";
	public static final String TESTCASES_FAILED = "TestCasesFailed";
	public static final String TESTCASES_FAIL_PERCENTAGE = "PercentageFailed";
	public static final String TESTCASES_SKIPPED = "TestCasesSkipped";
	public static final String TESTCASES_SKIP_PERCENTAGE = "PercentageSkipped";
	public static final String TESTCASES_WARNING = "TestCasesWarnings";
	public static final String TESTCASES_WARNING_PERCENTAGE = "PercentageWarnings";
	/**
	 * Used both in the suite table rows and in the test case page header, where it carries the
	 * descriptive name instead of the raw one.
	 */
	public static final String TEST_CASE_NAME = "TestCaseName";
	public static final String TEST_CASE_DESC_NAME = "TestCaseDescName";
	public static final String TEST_CASE_RESULT = "TestCaseResult";
	public static final String TEST_CASE_TABLE = "TestCaseTable";
		
	//Test case page
	public static final String STEP_NAME = "StepName";
	public static final String STEP_RESULT = "StepResult";
	public static final String STEP_INFO = "StepInfo";
	public static final String STEP_ROWS = "StepRows";
	public static final String STEP_TABLES = "StepTables";
	public static final String STEP_FAIL_LINK_START = "StepFailLinkStart";
	public static final String STEP_FAIL_LINK_END = "StepFailLinkEnd";
	
	public static final String METHOD_NAME = "MethodName";
	public static final String METHOD_RESULT = "MethodResult";
	public static final String METHOD_TABLE = "MethodTable";
	public static final String METHOD_ROWS = "MethodRows";
	public static final String SCREENSHOT_LINK = "ScreenShotLink";
	public static final String METHOD_FAIL_LINK_START = "MethodFailLinkStart";
	public static final String METHOD_FAIL_LINK_END = "MethodFailLinkEnd";	
	public static final String METHOD_INFO = "MethodInfo";
	public static final String METHOD_FAILED_TABLE = "FailedMethodTable";
	public static final String INFO_CLASS = "InfoClass";
	
	public static final String STYLESHEET = "StyleSheet";
}
