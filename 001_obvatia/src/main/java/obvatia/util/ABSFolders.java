package obvatia.util;

import java.io.File;

/**
 * The server's working folders, under the folder set by the system property {@code obvatia.home}
 * (default: the working directory). Each folder name ends with a separator.
 */
public final class ABSFolders {

	private static final ABSFolders INSTANCE = new ABSFolders();

	private ABSFolders() {
	}

	public static ABSFolders getInstance() {
		return INSTANCE;
	}

	private String folder(String name) {
		// Read on every call, so a changed obvatia.home applies from the next call. The folders
		// are not created here.
		String home = System.getProperty("obvatia.home", System.getProperty("user.dir"));
		return home + File.separator + name + File.separator;
	}

	public String getLogFolder() {
		return folder("log");
	}

	public String getSQLScriptsFolder() {
		return folder("sqlscripts");
	}

	public String getSQLScriptsLogFolder() {
		// getSQLScriptsFolder already ends with a separator, so the subfolder name is appended
		// directly.
		return getSQLScriptsFolder() + "log" + File.separator;
	}

	public String getSQLScriptsCompletedFolder() {
		return getSQLScriptsFolder() + "completed" + File.separator;
	}

	public String getSQLScriptsCreateDatabaseFolder() {
		return getSQLScriptsFolder() + "createdatabase" + File.separator;
	}
}
