/*
 * A persistent log line: one message with an integer priority, belonging to a part of a process
 * job log. The id constructor sets only the id, for loading or referring to a stored row.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * AbsLogProcessJobLine.
 */
public class AbsLogProcessJobLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The owning part. It stays null until set, because neither constructor sets it.
	 */
	private AbsLogProcessJobPart absLogProcessJobPart;
	private String message;
	private int priority;

	public AbsLogProcessJobLine() {
	}

	public AbsLogProcessJobLine(long id) {
		setID(id);
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
