/*
 * Holds one note of a contact together with the contact's id, two user names and two timestamps.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A follow-up note of a contact as synchronized with the Route Assistant.
 */
public class ContactFollowUpNoteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long contactId;
	private String note;
	/**
	 * The two names are filled independently through separate setters, so userFullName and
	 * createdByUserFullName may differ for one note.
	 */
	private String userFullName;
	private String createdByUserFullName;
	/**
	 * Both times are longs with no unit fixed here. creationTimestamp and timestamp are set
	 * separately, so nothing keeps them in order.
	 */
	private long creationTimestamp;
	private long timestamp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getCreatedByUserFullName() {
		return createdByUserFullName;
	}

	public void setCreatedByUserFullName(String createdByUserFullName) {
		this.createdByUserFullName = createdByUserFullName;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
