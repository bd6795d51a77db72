package com.welrilor.report;

import java.io.File;
import java.io.FileWriter;

/**
 * This class creates the debug log to be used in the project
 */

public class DebugLogger {

	/**
	 * Set by the most recent constructor call and null until one DebugLogger exists. Classes that
	 * read it in field initializers must be created after that.
	 */
	private static DebugLogger dLogger;
	
	public String slogFile;

	/**
	 * This method instantiates the slogFile and dLogger
	 * 
	 * @param file
	 */
	public DebugLogger(String file) {
		// Registered before the file work, so getDebugLogger points here even if creating the file
		// fails.
		dLogger = this;
		slogFile = file;
		createLogFile(file);
	}
	
	/**
	 * This method creates the log file.
	 * If the file does not exist it writes a header to it, otherwise it appends
	 * a new session marker.
	 * @param filePath
	 */
	private void createLogFile(String filePath) {
		// getAbsoluteFile gives a bare file name a parent directory. Without it, getParent would
		// return null.
		String dir = new File(filePath).getAbsoluteFile().getParent();
		if(!new File(dir).exists()) {
			new File(dir).mkdirs();
		}
		if (!new File(slogFile).exists()) {
			try {
				String header = 
								"***************************************************************"
								+ System.getProperty("line.separator")
								+ "* Debug log" + System.getProperty("line.separator")
								+ "* This file contains the logs of common reporting utility" + System.getProperty("line.separator")
								+ "***************************************************************" 
								+ System.getProperty("line.separator");
				writeToFile(slogFile, header);
			} catch (Exception e) {
				System.out.println("EXCEPTION in debug log = "
						+ e.getMessage());
			}
		} else {
			appendStringToFile(slogFile, "*** New session ***");
		}
		
	}
	
	public static DebugLogger getDebugLogger() {
		return dLogger;
	}

	/**
	 * This method logs the error message to the file
	 * 
	 * @param errorMsg
	 */
	public void logError(String errorMsg) {
		try {
			// Uses z (zone name), while logInfo uses Z (numeric offset). The zone itself is fixed
			// inside getDateTime.
			String error = "ERROR: "+LoggingHelper.getDateTime("EEE, d MMM yyyy HH:mm:ss z")+": "+errorMsg;
			appendStringToFile(slogFile, error);
		} catch (Throwable t) {

		}
	}
	
	public void logInfo(String infoMsg) {
		try {
			String info = "INFO: "+LoggingHelper.getDateTime("EEE, d MMM yyyy HH:mm:ss Z")+": "+infoMsg;
			appendStringToFile(slogFile, info);
		} catch (Throwable t) {

		}
	}
	
	/**
	 * Truncates the log file to empty; nothing is buffered here.
	 */
	public void flush() {
		writeToFile(slogFile, "");
	}
	/**
	 * Opens and closes the file for each entry and puts a line separator before it. Write errors
	 * are ignored.
	 */
	protected void appendStringToFile(String filename, String sContents) {
		try {
			FileWriter out = new FileWriter(filename, true);
			out.write(System.getProperty("line.separator")+ sContents);
			out.close();
		} catch (Throwable e) {

		}
	}

	protected void writeToFile(String filename, String sContents) {
		try {
			FileWriter out = new FileWriter(filename, false);
			out.write(sContents);
			out.close();
		} catch (Throwable e) {

		}
	}
	
}
