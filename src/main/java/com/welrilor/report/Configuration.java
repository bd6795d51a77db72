/*
 * Serves the report template files and stylesheet as classpath resources under fixed names, and
 * also provides a replaceAll that substitutes text by scanning from the end. Every stream getter
 * delegates to getTemplateFile, so each returns null when the resource is missing, and the caller
 * must close the stream.
 */
package com.welrilor.report;

import java.io.InputStream;

/**
 * This class defines the report template file names
 */

public class Configuration {
	// prefix of the suite report page file names
	
	private final  String SUITE_PAGE_PREFIX = "Report_";
	private final  String SUITE_TEMPLATE = "su_template.txt";
	private final  String TESTCASE_ROW_TEMPLATE = "su_testcase_row_template.txt";

	private final  String STEP_ROW_TEMPLATE = "tc_step_row_template.txt";
	private final  String TESTCASE_TEMPLATE = "tc_template.txt";
	public static final String STYLESHEET = "stylesheet.css";
	
	public String getSuitePagePrefix() {
		return SUITE_PAGE_PREFIX;
	}
	
	public InputStream getStyleSheet() {
		return getTemplateFile(STYLESHEET);
	}
	
	public InputStream getSuiteTemplateFile() {
		return getTemplateFile(SUITE_TEMPLATE);
	}
	
	public InputStream getTestCaseRowTemplateFile() {
		return getTemplateFile(TESTCASE_ROW_TEMPLATE);
	}
	
	public InputStream getStepRowTemplate() {
		return getTemplateFile(STEP_ROW_TEMPLATE);
	}
	
	public InputStream getTestCaseTemplate() {
		return getTemplateFile(TESTCASE_TEMPLATE);
	}
	
	/**
	 * The class loader resolves the name from the classpath root, so the files must sit at the top
	 * level of the resources.
	 */
	private InputStream getTemplateFile(String file) {
		InputStream in = null;
		try {
			in = getClass().getClassLoader().getResourceAsStream(file);
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
			in = null;
		}
		return in;
	}
	
	/**
	 * Scans from right to left and resumes to the left of each replaced span, so inserted text is
	 * never scanned again; for example, aXa with find a and replace bb gives bbXbb. An empty or
	 * null find returns the text unchanged.
	 */
	public String replaceAll(String text, String find, String replace) {
		StringBuffer buffer = new StringBuffer(text);
		int bufferIndex = 0;
		int findIndex = 0;
		int offset = 0;
		try {
		bufferIndex = buffer.length() - 1;
		offset = find.length();
		
		while (bufferIndex > -1 && offset > 0) {
				findIndex = offset-1;
				while (findIndex > -1) {
					if (bufferIndex == -1)
						return buffer.toString();

					if (buffer.charAt(bufferIndex) == find.charAt(findIndex)) {
						findIndex--;
						bufferIndex--;
					} else {
						// resume one character left of where this partial match began
						bufferIndex += offset - 2 - findIndex;
						findIndex = offset-1;

						if (bufferIndex == -1)
							return buffer.toString();
					}
				}

				buffer.replace(bufferIndex + 1, bufferIndex + 1 + offset, replace);
		}
		} catch (Exception e) {
			
		}
		return buffer.toString();
	}
	
	
	
}
