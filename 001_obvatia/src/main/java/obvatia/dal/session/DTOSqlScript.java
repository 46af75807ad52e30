package obvatia.dal.session;

/**
 * DTOSqlScript.
 */
public class DTOSqlScript implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String scriptFileName;
	private String scriptFilePath;
	private /*?*/Object scriptNumber;
	private /*?*/Object scriptPrefix;
	private /*?*/Object scriptVersion;

	public DTOSqlScript() {
	}

	public String getScriptFileName() {
		return scriptFileName;
	}

	public void setScriptFileName(String scriptFileName) {
		this.scriptFileName = scriptFileName;
	}

	public String getScriptFilePath() {
		return scriptFilePath;
	}

	public void setScriptFilePath(String scriptFilePath) {
		this.scriptFilePath = scriptFilePath;
	}

	public /*?*/Object getScriptNumber() {
		return scriptNumber;
	}

	public void setScriptNumber(/*?*/Object scriptNumber) {
		this.scriptNumber = scriptNumber;
	}

	public /*?*/Object getScriptPrefix() {
		return scriptPrefix;
	}

	public void setScriptPrefix(/*?*/Object scriptPrefix) {
		this.scriptPrefix = scriptPrefix;
	}

	public /*?*/Object getScriptVersion() {
		return scriptVersion;
	}

	public void setScriptVersion(/*?*/Object scriptVersion) {
		this.scriptVersion = scriptVersion;
	}
}
