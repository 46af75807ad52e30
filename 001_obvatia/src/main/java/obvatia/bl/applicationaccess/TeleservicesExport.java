/*
 * Holds one export row of a contact for a plant: its follow-up note, timestamps for creation,
 * e-mail sending and processing, an expected resolution date, notes, a status and a resolved flag.
 * buildEmailBody turns the contact's teleservices details, its customer, the flag, the date and
 * the notes into a plain-text e-mail body.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * TeleservicesExport.
 */
public class TeleservicesExport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Contact contact;
	private ContactFollowUpNote contactFollowUpNote;
	private Timestamp createdTimestamp;
	private Timestamp emailSentTimestamp;
	/**
	 * A java.time.LocalDate, unlike the Timestamp fields; buildEmailBody appends it in its
	 * toString form, year-month-day.
	 */
	private java.time.LocalDate erdDate;
	private String notes;
	private Plant plant;
	private Timestamp processedTimestamp;
	private int status;
	private boolean resolved;

	public TeleservicesExport() {
	}

	public TeleservicesExport(long id) {
		setID(id);
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public ContactFollowUpNote getContactFollowUpNote() {
		return contactFollowUpNote;
	}

	public void setContactFollowUpNote(ContactFollowUpNote contactFollowUpNote) {
		this.contactFollowUpNote = contactFollowUpNote;
	}

	public Timestamp getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(Timestamp createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public Timestamp getEmailSentTimestamp() {
		return emailSentTimestamp;
	}

	public void setEmailSentTimestamp(Timestamp emailSentTimestamp) {
		this.emailSentTimestamp = emailSentTimestamp;
	}

	public java.time.LocalDate getErdDate() {
		return erdDate;
	}

	public void setErdDate(java.time.LocalDate erdDate) {
		this.erdDate = erdDate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Timestamp getProcessedTimestamp() {
		return processedTimestamp;
	}

	public void setProcessedTimestamp(Timestamp processedTimestamp) {
		this.processedTimestamp = processedTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}


	/**
	 * The text of the e-mail that reports the contact back to the service desk: the service
	 * request, customer, resolution state and notes.
	 */
	public String buildEmailBody() {
		StringBuilder sb = new StringBuilder();
		// A null contact, or a contact without teleservices, leaves ts null, which skips the
		// request lines. Every part is null-guarded, so a row with nothing else set still yields
		// the single line "Resolved: N".
		ContactTeleservices ts = contact == null ? null : contact.getContactTeleservices();
		// the rows of process 173 carry only the subject of the request, which names it
		if (ts != null && ts.getSrNumber() != null) {
			sb.append("Service request: ").append(ts.getSrNumber()).append('\n');
			sb.append("Task: ").append(ts.getTaskId()).append('\n');
		}
		if (contact != null && contact.getCustomerLink() != null) {
			// Customer number and name are joined by one space; only the customer link itself is
			// checked for null.
			sb.append("Customer: ").append(contact.getCustomerLink().getCustomerNumber()).append(' ')
					.append(contact.getCustomerLink().getName()).append('\n');
		}
		// Always written, whatever else is missing, as Y or N.
		sb.append("Resolved: ").append(resolved ? "Y" : "N").append('\n');
		if (erdDate != null) {
			sb.append("Expected resolution date: ").append(erdDate).append('\n');
		}
		if (notes != null) {
			// A blank line sets the free-text notes apart from the labelled lines above.
			sb.append('\n').append(notes).append('\n');
		}
		// Each line ends with '\n', not the platform line separator.
		return sb.toString();
	}
}
