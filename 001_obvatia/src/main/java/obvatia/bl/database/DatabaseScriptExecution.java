package obvatia.bl.database;

import obvatia.bl.PersistentObject;

/**
 * One run of a {@link DatabaseScript} (table DATABASESCRIPTEXECUTION): the script text run, its
 * result (0 done, 1 failed), a reference and a remark; the timestamp is the time of the run.
 */
public class DatabaseScriptExecution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DatabaseScript databaseScript;
	/**
	 * The setter takes any int; only 0 and 1 have the meanings given above.
	 */
	private int result;
	/**
	 * The text run is kept as its own string, so a later change to the DatabaseScript does not
	 * change this record.
	 */
	private String script;
	private String reference;
	private String comment;

	public DatabaseScript getDatabaseScript() {
		return databaseScript;
	}

	public void setDatabaseScript(DatabaseScript databaseScript) {
		this.databaseScript = databaseScript;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
