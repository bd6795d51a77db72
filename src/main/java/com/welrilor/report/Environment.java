package com.welrilor.report;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class holds the environment details of a suite run
 */

public class Environment {

	/**
	 * Read once at construction, so this is null if no DebugLogger was created before.
	 */
	private DebugLogger dLogger = DebugLogger.getDebugLogger();

	public static final String ENV_TABLE = "ENVIRONMENT";

	public static final String OSNAME = "OSNAME";

	public static final String BROWSER = "BROWSER";

	public static final String BUILD = "BUILD";
	
	public static final String APPNAME = "APPNAME";
	
	public static final String MACHINENAME = "MACHINENAME";
	
	public static final String TOOLID = "TOOLID";

	public static final String TESTRUNID = "TESTRUNID";

	private String toolId;

	private String logDB;
	
	private HashMap map;
	/**
	 * Loads the environment details of the given suite
	 * 
	 * @param toolId
	 * @param suiteId
	 * @param logDB
	 */
	public Environment(String toolId, String suiteId, String logDB) {
		this.toolId = toolId;
		this.logDB = logDB;
		getEnvDetails(toolId, suiteId, logDB);
	}

	/**
	 * This method is used to get the environment details
	 * @param toolId
	 * @param suiteId
	 * @param logDB
	 */
	public void getEnvDetails(String toolId, String suiteId, String logDB){
		try{
			AccessLog log = new AccessLog();
			// suiteId is parsed as a long before it goes into the SQL. A non-numeric id throws
			// here and surfaces as the RuntimeException below.
			Vector envDetails = log.executeSelect(logDB, "SELECT * FROM SUITES WHERE ID=" + Long.parseLong(suiteId));
			// Only the first row is used. An empty result makes get(0) throw, and the keys must
			// match the column names exactly as the driver reports them.
			map =  (HashMap) envDetails.get(0);
		} catch (Exception e){
			e.printStackTrace();
			dLogger.logError(e.getMessage());
			throw new RuntimeException("Environment of suite " + suiteId + " not found");
		}
	}

	
	/**
	 * This method returns the OS name
	 * @return String
	 */
	public String getOSName()  {
		// Throws NullPointerException when the column is missing or its value is null, as do the
		// getters below.
		return map.get(OSNAME).toString();
	}
	public String getCurrentBrowser()  {
		return map.get(BROWSER).toString();
	}
	public String getBuild()  {
		return map.get(BUILD).toString();
	}
	public String getAUTName()  {
		return map.get(APPNAME).toString();
	}
	public String getMachineName()  {
		return map.get(MACHINENAME).toString();
	}
}
