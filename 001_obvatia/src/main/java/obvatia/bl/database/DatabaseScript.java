package obvatia.bl.database;

import obvatia.bl.PersistentObject;

/**
 * An SQL script a plant process runs before, as or after its work (table DATABASESCRIPT).
 */
public class DatabaseScript extends PersistentObject {

	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String script;
	/**
	 * Read and written only as a flag here; nothing in this class acts on it.
	 */
	private boolean active;

	public DatabaseScript() {
	}

	public DatabaseScript(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
