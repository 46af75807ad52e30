package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
/**
 * DTOTeleservicesExport.
 */
public class DTOTeleservicesExport implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Contact contact;
	private Timestamp createdTimestamp;
	private String customerRoutesDays;
	private String customerRoutesDescriptions;
	private String customerRoutesNumbers;
	private Timestamp emailSentTimestamp;
	private java.time.LocalDate erdDate;
	private String notes;
	private boolean resolved;
	private int status;

	public DTOTeleservicesExport() {
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public Timestamp getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(Timestamp createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getCustomerRoutesDays() {
		return customerRoutesDays;
	}

	public void setCustomerRoutesDays(String customerRoutesDays) {
		this.customerRoutesDays = customerRoutesDays;
	}

	public String getCustomerRoutesDescriptions() {
		return customerRoutesDescriptions;
	}

	public void setCustomerRoutesDescriptions(String customerRoutesDescriptions) {
		this.customerRoutesDescriptions = customerRoutesDescriptions;
	}

	public String getCustomerRoutesNumbers() {
		return customerRoutesNumbers;
	}

	public void setCustomerRoutesNumbers(String customerRoutesNumbers) {
		this.customerRoutesNumbers = customerRoutesNumbers;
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

	public boolean isResolved() {
		return resolved;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
