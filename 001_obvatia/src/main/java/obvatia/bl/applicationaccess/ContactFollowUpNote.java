/*
 * One follow-up note of a contact as a PersistentObject. It holds a back reference to its Contact,
 * the creating user in three forms (ID, user name and full name), a creation time, the note text
 * and a one-character flag. Contact.generateNewFollowUpNotesString reads creationTimestamp,
 * createdByUserName and note from each entry of its list to build one text.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * ContactFollowUpNote.
 */
public class ContactFollowUpNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Setting this does not add the note to the contact's followUpNotesList; the two sides are
	 * kept separately.
	 */
	private Contact contact;
	private String createdByUserFullName;
	private long createdByUserID;
	private String createdByUserName;
	private Timestamp creationTimestamp;
	private String note;
	private String systemUserName;
	private char dbFlag;

	public ContactFollowUpNote() {
	}

	public ContactFollowUpNote(long id) {
		setID(id);
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getCreatedByUserFullName() {
		return createdByUserFullName;
	}

	public void setCreatedByUserFullName(String createdByUserFullName) {
		this.createdByUserFullName = createdByUserFullName;
	}

	public long getCreatedByUserID() {
		return createdByUserID;
	}

	public void setCreatedByUserID(long createdByUserID) {
		this.createdByUserID = createdByUserID;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
