/*
 * Checks that a semicolon-separated import line is read by field index, with blanks around a value
 * trimmed and an empty or absent field read as an empty string.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The fields of a shuttle import line. */
class ImportShuttleProcessServerUtilsTest {

	@Test
	void readsFieldsByIndexAndToleratesShortLines() {
		String line = "1042;;7; 88 ;SHIRT";
		assertEquals("1042", ImportShuttleProcessServerUtils.extractField(0, line));
		assertEquals("", ImportShuttleProcessServerUtils.extractField(1, line));
		assertEquals("88", ImportShuttleProcessServerUtils.extractField(3, line));
		assertEquals("SHIRT", ImportShuttleProcessServerUtils.extractField(4, line));
		// Index 13 lies past the fifth and last field, and the empty string is expected rather
		// than an exception.
		assertEquals("", ImportShuttleProcessServerUtils.extractField(13, line));
	}
}
