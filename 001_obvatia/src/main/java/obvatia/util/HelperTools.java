package obvatia.util;

import java.io.File;

/**
 * File system helpers.
 */
public final class HelperTools {

	private HelperTools() {
	}

	/** Creates the folder and its parents when they don't exist. */
	public static boolean makeFolder(String folder) {
		File f = new File(folder);
		// True when the folder exists or was made; false when a file has that name or creation
		// fails.
		return f.isDirectory() || f.mkdirs();
	}
}
