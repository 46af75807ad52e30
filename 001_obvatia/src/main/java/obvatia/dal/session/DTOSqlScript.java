/*
 * Parses an update script's file name once, at construction, into a prefix, a version and a
 * number, kept in final fields that the getters only read; a name that doesn't split as a script
 * name is refused there, so each instance holds a parsed name.
 */
package obvatia.dal.session;

import java.nio.file.Path;
import java.nio.file.Paths;

import obvatia.exceptions.ServerArchipelException;

/**
 * A database update script, known by its file name: Script_&lt;version&gt;.&lt;number&gt;.sql or
 * SpecialScript_&lt;customer code&gt;_&lt;version&gt;.&lt;number&gt;.sql, the version being three
 * two-digit parts (05.01.02).
 */
public class DTOSqlScript {

	private final Path scriptFilePath;
	private final String scriptFileName;
	private final String scriptPrefix;
	private final String scriptVersion;
	private final int scriptNumber;

	/** @throws ServerArchipelException when the file name is not a script name ({@code <prefix>_<a>.<b>.<c>[.<n>].sql}) */
	public DTOSqlScript(Path path) throws ServerArchipelException {
		this.scriptFilePath = path;
		this.scriptFileName = path.getFileName().toString();
		// A name without ".sql" is parsed whole.
		String base = scriptFileName.endsWith(".sql") ? scriptFileName.substring(0, scriptFileName.length() - 4) : scriptFileName;
		int underscore = base.lastIndexOf('_');
		// The prefix keeps its underscore: "Script_05.01.02.3.sql" gives prefix "Script_", version
		// "05.01.02" and number 3.
		this.scriptPrefix = base.substring(0, underscore + 1);
		String[] parts = base.substring(underscore + 1).split("\\.");
		if (parts.length < 3) {
			throw new ServerArchipelException("Not a script file name: " + scriptFileName);
		}
		// The version stays text, so versions compare by string order.
		this.scriptVersion = parts[0] + "." + parts[1] + "." + parts[2];
		// Without a fourth part the number is 0.
		this.scriptNumber = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
	}

	public DTOSqlScript(String fileName) throws ServerArchipelException {
		this(Paths.get(fileName));
	}

	public Path getScriptFilePath() {
		return scriptFilePath;
	}

	public String getScriptFileName() {
		return scriptFileName;
	}

	public String getScriptPrefix() {
		return scriptPrefix;
	}

	public String getScriptVersion() {
		return scriptVersion;
	}

	public int getScriptNumber() {
		return scriptNumber;
	}
}
