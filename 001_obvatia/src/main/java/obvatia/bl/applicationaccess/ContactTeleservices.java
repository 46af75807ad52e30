package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * The service desk data of a contact that came from a service request (table
 * CONTACTTELESERVICES, keyed by the contact): request number, task and the subject of the
 * mail it came with.
 */
public class ContactTeleservices extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String srNumber;
	/**
	 * 0 until set, since a long has no value for "no task".
	 */
	private long taskId;
	private String subjectEmail;

	public ContactTeleservices() {
	}

	/**
	 * The ID passed on is the contact's, as the table holds one row per contact, keyed by it.
	 */
	public ContactTeleservices(long contactId) {
		super(contactId);
	}

	public String getSrNumber() {
		return srNumber;
	}

	public void setSrNumber(String srNumber) {
		this.srNumber = srNumber;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getSubjectEmail() {
		return subjectEmail;
	}

	public void setSubjectEmail(String subjectEmail) {
		this.subjectEmail = subjectEmail;
	}
}
