package com.welrilor.report;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class holds the details of a suite run
 */

public class Suite {

	private DebugLogger dLogger = DebugLogger.getDebugLogger();

	public static final String SUITE = "SUITE";

	public static final String STARTTIME = "STARTTIME";

	public static final String ENDTIME = "ENDTIME";

	private HashMap map;
	/**
	 * Loads the details of the given suite
	 * 
	 * @param toolId
	 * @param suiteId
	 * @param logDB
	 */
	public Suite(String toolId, String suiteId, String logDB) {
		getSuiteDetails(toolId, suiteId, logDB);
	}

	/**
	 * This method is used to get the suite details
	 * @param toolId
	 * @param suiteId
	 * @param logDB
	 */
	public void getSuiteDetails(String toolId, String suiteId, String logDB){
		try{
			AccessLog log = new AccessLog();
			// Parsing the id as a long keeps the query numeric; a non-numeric id throws here and
			// is reported as "not found".
			Vector suiteDetails = log.executeSelect(logDB, "SELECT * FROM SUITES WHERE ID=" + Long.parseLong(suiteId));
			// With no matching row, get(0) throws, so a missing suite also ends in the "not found"
			// exception.
			map = (HashMap) suiteDetails.get(0);
		} catch (Exception e){
			e.printStackTrace();
			dLogger.logError(e.getMessage());
			throw new RuntimeException("Suite " + suiteId + " not found");
		}
	}

	public String getSuiteName() {
		// A column that is absent or null makes these getters throw a NullPointerException.
		return map.get(SUITE).toString();
	}
	public String getStartTime() {
		return map.get(STARTTIME).toString();
	}
	public String getEndTime() {
		return map.get(ENDTIME).toString();
	}
}
