/*
 * Checks the file helpers in LoggingHelper and the DebugLogger file layout. It also checks that
 * LoggingHelper.replaceAll and Configuration.replaceAll agree on the same inputs. The image test
 * compares the format, width and one pixel of a copied PNG with its source.
 */
package com.welrilor.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingHelperTest {

	@TempDir
	Path dir;

	private LoggingHelper helper = new LoggingHelper();

	@Test
	void debugLogGetsAHeaderThenASessionLineAndFlushEmptiesIt() throws IOException {
		String file = dir.resolve("logs").resolve("debug.log").toString();
		// The first logger on a new path writes the starred header and then its entry. The second
		// logger on the same file appends a session marker instead of another header.
		new DebugLogger(file).logError("first run failed");
		DebugLogger logger = new DebugLogger(file);
		logger.logInfo("second run");

		String text = helper.readFile(new FileInputStream(file));
		assertTrue(text.startsWith("****"));
		assertTrue(text.contains("* Debug log"));
		// Each entry is the level, a colon, a three-letter day name and the rest of the timestamp,
		// then the message. The (?s) flag lets .* span the header's lines.
		assertTrue(text.matches("(?s).*\nERROR: \\w{3}, .+: first run failed\n\\*\\*\\* New session \\*\\*\\*\nINFO: \\w{3}, .+: second run\n"), text);
		// flush empties the file rather than deleting it, so its length drops to zero.
		logger.flush();
		assertEquals(0, new File(file).length());
	}

	@Test
	void debugLogNamedWithoutAFolderIsWrittenInTheWorkingDirectory() throws IOException {
		try {
			new DebugLogger("debug.log").logInfo("plain name");
			assertTrue(new String(Files.readAllBytes(Paths.get("debug.log"))).contains("plain name"));
		} finally {
			// The file lands in the working directory, outside the temp folder, so it must be
			// removed by hand.
			Files.deleteIfExists(Paths.get("debug.log"));
		}
	}

	@Test
	void writesAppendsAndReadsFiles() throws IOException {
		String file = dir.resolve("notes.txt").toString();
		helper.writeFileContents(file, "first");
		helper.appendToFile(file, "second");

		String separator = System.getProperty("line.separator");
		// Both writeFileContents and appendToFile end their text with the platform line separator,
		// giving two terminated lines.
		assertEquals("first" + separator + "second" + separator, helper.readFile(new FileInputStream(file)));
	}

	@Test
	void replaceAllReplacesEveryOccurrence() {
		String text = "{Build} of {App}, build {Build}{Build} ({Build}})";
		// Worked through: each {Build} becomes 4.2, {App} is untouched, and "{Build}}" leaves its
		// extra brace, giving "4.2}".
		String replaced = "4.2 of {App}, build 4.24.2 (4.2})";

		assertEquals(replaced, LoggingHelper.replaceAll(text, "{Build}", "4.2"));
		assertEquals(replaced, new Configuration().replaceAll(text, "{Build}", "4.2"));
		// a match that ends inside a failed partial match is found too
		assertEquals("xa", LoggingHelper.replaceAll("baaa", "baa", "x"));
		assertEquals("xa", new Configuration().replaceAll("baaa", "baa", "x"));
		// an empty search string replaces nothing
		assertEquals(text, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> LoggingHelper.replaceAll(text, "", "4.2")));
		assertEquals(text, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new Configuration().replaceAll(text, "", "4.2")));
	}

	@Test
	void copyImageFileWritesTheImageInTheFormatOfItsExtension() throws IOException {
		String copy = dir.resolve("copy.png").toString();
		assertTrue(helper.copyImageFile("stubs/screenshot.png", copy));

		BufferedImage source = ImageIO.read(new File("stubs/screenshot.png"));
		BufferedImage copied = ImageIO.read(new File(copy));
		// The reader found for the copy names its real encoding, which must be png to match the
		// .png extension of the destination.
		assertEquals("png", ImageIO.getImageReaders(ImageIO.createImageInputStream(new File(copy))).next().getFormatName().toLowerCase());
		assertEquals(source.getWidth(), copied.getWidth());
		assertEquals(source.getRGB(5, 5), copied.getRGB(5, 5));
	}
}
