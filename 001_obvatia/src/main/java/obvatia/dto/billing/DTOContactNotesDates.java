/*
 * Serializable set of timestamps for one contact ID, one per state: new, in progress, reviewed,
 * completed and closed. Each starts null and is set on its own, and no order between the dates is
 * enforced.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Data transfer object: DTOContactNotesDates.
 */
public class DTOContactNotesDates implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has a getter but no setter, so only the one-argument constructor can give it a value.
	 */
	private long contactID;
	private Timestamp closedDate;
	private Timestamp completedDate;
	private Timestamp inProgressDate;
	private Timestamp newDate;
	private Timestamp reviewedDate;

	/**
	 * Leaves contactID at 0 with no way to change it afterwards.
	 */
	public DTOContactNotesDates() {
	}

	public DTOContactNotesDates(long contactID) {
		this.contactID = contactID;
	}

	public long getContactID() {
		return contactID;
	}

	public Timestamp getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(Timestamp closedDate) {
		this.closedDate = closedDate;
	}

	public Timestamp getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Timestamp completedDate) {
		this.completedDate = completedDate;
	}

	public Timestamp getInProgressDate() {
		return inProgressDate;
	}

	public void setInProgressDate(Timestamp inProgressDate) {
		this.inProgressDate = inProgressDate;
	}

	public Timestamp getNewDate() {
		return newDate;
	}

	public void setNewDate(Timestamp newDate) {
		this.newDate = newDate;
	}

	public Timestamp getReviewedDate() {
		return reviewedDate;
	}

	public void setReviewedDate(Timestamp reviewedDate) {
		this.reviewedDate = reviewedDate;
	}
}
