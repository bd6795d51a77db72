package com.welrilor.report;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * This class includes methods related to read, write 
 */
public class LoggingHelper {

	/**
	 * Read once at construction; null if no DebugLogger has been created yet.
	 */
	private DebugLogger dLogger = DebugLogger.getDebugLogger();

	/**
	 * This method gives the present date and time 
	 * 
	 * @param dateTimeFormat
	 * @return String
	 */
	public static String getDateTime(String dateTimeFormat) {
		String sDate = "";
		try {
			Date d = new Date();
			SimpleDateFormat df = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
			// The zone is fixed no matter the host settings, so 12:00 UTC prints as 17:30.
			df.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
			sDate = df.format(d);
		} catch (Exception e) {
			e.printStackTrace();
			sDate = "";
			DebugLogger.getDebugLogger().logError(e.getMessage());
		}
		return sDate;
	}
	
	/**
	 * This method is used to read the file content 
	 * 
	 * @param istream
	 * @return String
	 */

	public String readFile(InputStream istream)  {
		// Each line, including the last, ends with the platform separator whatever the original
		// line endings were. Returns "" or partial content on failure.
		String fileContents = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(istream));
			String line = null;
			while ((line=in.readLine())!=null) {
				fileContents+=line+System.getProperty("line.separator");
			}
			in.close();
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		}
		return fileContents;
		
	}

	/**
	 * This method write contents to the file
	 * using FileWriter
	 * 
	 * @param filename
	 * @param sContents
	 */

	public void writeFileContents(String filename, String sContents) {
		try {
			// Replaces any existing content of the file.
			FileWriter out = new FileWriter(filename);
			out.flush();
			out.write(sContents);
			out.flush();
			out.close();
		} catch (IOException e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		}
	
	}
	
		/**
		 * A line separator is written before contents on every call, so an empty file starts with
		 * a blank line.
		 */
		public void appendToFile(String fileName, String contents) {
		FileWriter fw = null;
		try {
			fw = new FileWriter(fileName, true);
			fw.write(System.getProperty("line.separator")+contents);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fw.close();
			} catch (Exception e) {
				// dont do anything, just absorb errors
			}
		}
	}
	
	/**
	 * This method copies the image file 
	 * first using BufferedImage saves the image before copying from the source file and then copied to the destination file 
	 * @param fileS
	 * @param fileD
	 * @return boolean
	 */
	public boolean copyImageFile(String fileS, String fileD) {
		// The image is re-encoded rather than copied byte for byte. The format comes from the
		// source extension, so "shot.png" gives "png". Returns false when no writer handles that
		// format or the source cannot be read.
		boolean copied = false;
		try {
			File sourceFile = new File(fileS);
			BufferedImage image =  ImageIO.read(sourceFile);
			File destFile = new File(fileD);
		    String ext = fileS.substring(fileS.lastIndexOf(".")+1);
			copied = ImageIO.write(image, ext, destFile);
			
		} catch (Exception e) {
			DebugLogger.getDebugLogger().logError(e.getMessage());
		}
		return copied;
	}

	
	
	/**
	 * This is a static utility method for the logging utility.
	 * It replaces the old string with new one
	 * @param text (content)
	 * @param find (old string)
	 * @param replace (new string)
	 * @return String
	 */
	public static String replaceAll(String text, String find, String replace) {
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
	public static String getOSName() {
		return System.getProperty("os.name");
	}
}
