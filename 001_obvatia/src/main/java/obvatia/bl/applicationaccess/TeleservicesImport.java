/*
 * Holds one record's customer, service-request, note and task fields as a persistent object, with
 * its key handled by the inherited PersistentObject methods. Every field is a plain value or
 * reference that is set and read through matching accessors. No accessor validates, converts or
 * derives anything, so keeping related fields consistent is the caller's job. The date fields are
 * Timestamp objects except srCreationDate, which is kept as text.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * TeleservicesImport.
 */
public class TeleservicesImport extends PersistentObject {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Timestamp creationDate;
	private String customerAddress;
	private String customerID;
	private String customerName;
	/**
	 * The numeric identifiers are primitive longs, so an unset one reads as 0 rather than null and
	 * cannot be told apart from a real 0.
	 */
	private long incidentID;
	private String marketCenter;
	private long noteID;
	private long origID;
	private String problemCode;
	/**
	 * An int, not a boolean: a new instance starts at 0, and this class puts no limit on the
	 * values callers store here.
	 */
	private int processed;
	private String siteName;
	private String srContact;
	private String srContactEmail;
	private String srContactPhone;
	private String srCreationChannel;
	/**
	 * Stored as a String, unlike the Timestamp date fields; no parsing happens here, so its format
	 * is whatever the caller supplied.
	 */
	private String srCreationDate;
	private Timestamp srLastUpdateDate;
	private String srNoteDetails1;
	/**
	 * The Clean variants are independent fields: setting srNoteDetails1 does not update
	 * srNoteDetails1Clean, so code that changes one must set the other itself, and the same holds
	 * for the second pair.
	 */
	private String srNoteDetails1Clean;
	private String srNoteDetails2;
	private String srNoteDetails2Clean;
	private String srNotes;
	private String srNumber;
	private String srSummary;
	private String statusCode;
	private String subject;
	private Timestamp taskCreationDate;
	private long taskID;
	private Timestamp taskLastUpdateDate;
	private Timestamp taskNoteCreationDate;
	private Timestamp taskSchEndDate;
	private String taskStatus;

	/**
	 * Leaves every reference field null and every numeric field 0, so callers must fill in the
	 * fields they need before use.
	 */
	public TeleservicesImport() {
	}

	/**
	 * Sets only the inherited key through setID; all other fields keep their defaults.
	 */
	public TeleservicesImport(long id) {
		setID(id);
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	/**
	 * Stores the given Timestamp itself, not a copy; Timestamp is mutable, so a later change by
	 * the caller also shows in this record, and the same holds for the other Timestamp setters and
	 * getters.
	 */
	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getIncidentID() {
		return incidentID;
	}

	public void setIncidentID(long incidentID) {
		this.incidentID = incidentID;
	}

	public String getMarketCenter() {
		return marketCenter;
	}

	public void setMarketCenter(String marketCenter) {
		this.marketCenter = marketCenter;
	}

	public long getNoteID() {
		return noteID;
	}

	public void setNoteID(long noteID) {
		this.noteID = noteID;
	}

	public long getOrigID() {
		return origID;
	}

	public void setOrigID(long origID) {
		this.origID = origID;
	}

	public String getProblemCode() {
		return problemCode;
	}

	public void setProblemCode(String problemCode) {
		this.problemCode = problemCode;
	}

	public int getProcessed() {
		return processed;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSrContact() {
		return srContact;
	}

	public void setSrContact(String srContact) {
		this.srContact = srContact;
	}

	public String getSrContactEmail() {
		return srContactEmail;
	}

	public void setSrContactEmail(String srContactEmail) {
		this.srContactEmail = srContactEmail;
	}

	public String getSrContactPhone() {
		return srContactPhone;
	}

	public void setSrContactPhone(String srContactPhone) {
		this.srContactPhone = srContactPhone;
	}

	public String getSrCreationChannel() {
		return srCreationChannel;
	}

	public void setSrCreationChannel(String srCreationChannel) {
		this.srCreationChannel = srCreationChannel;
	}

	public String getSrCreationDate() {
		return srCreationDate;
	}

	/**
	 * Accepts any text, including null or an empty string, since nothing here checks the form of
	 * the date.
	 */
	public void setSrCreationDate(String srCreationDate) {
		this.srCreationDate = srCreationDate;
	}

	public Timestamp getSrLastUpdateDate() {
		return srLastUpdateDate;
	}

	public void setSrLastUpdateDate(Timestamp srLastUpdateDate) {
		this.srLastUpdateDate = srLastUpdateDate;
	}

	public String getSrNoteDetails1() {
		return srNoteDetails1;
	}

	public void setSrNoteDetails1(String srNoteDetails1) {
		this.srNoteDetails1 = srNoteDetails1;
	}

	public String getSrNoteDetails1Clean() {
		return srNoteDetails1Clean;
	}

	public void setSrNoteDetails1Clean(String srNoteDetails1Clean) {
		this.srNoteDetails1Clean = srNoteDetails1Clean;
	}

	public String getSrNoteDetails2() {
		return srNoteDetails2;
	}

	public void setSrNoteDetails2(String srNoteDetails2) {
		this.srNoteDetails2 = srNoteDetails2;
	}

	public String getSrNoteDetails2Clean() {
		return srNoteDetails2Clean;
	}

	public void setSrNoteDetails2Clean(String srNoteDetails2Clean) {
		this.srNoteDetails2Clean = srNoteDetails2Clean;
	}

	public String getSrNotes() {
		return srNotes;
	}

	public void setSrNotes(String srNotes) {
		this.srNotes = srNotes;
	}

	public String getSrNumber() {
		return srNumber;
	}

	public void setSrNumber(String srNumber) {
		this.srNumber = srNumber;
	}

	public String getSrSummary() {
		return srSummary;
	}

	public void setSrSummary(String srSummary) {
		this.srSummary = srSummary;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Timestamp getTaskCreationDate() {
		return taskCreationDate;
	}

	public void setTaskCreationDate(Timestamp taskCreationDate) {
		this.taskCreationDate = taskCreationDate;
	}

	public long getTaskID() {
		return taskID;
	}

	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}

	public Timestamp getTaskLastUpdateDate() {
		return taskLastUpdateDate;
	}

	public void setTaskLastUpdateDate(Timestamp taskLastUpdateDate) {
		this.taskLastUpdateDate = taskLastUpdateDate;
	}

	public Timestamp getTaskNoteCreationDate() {
		return taskNoteCreationDate;
	}

	public void setTaskNoteCreationDate(Timestamp taskNoteCreationDate) {
		this.taskNoteCreationDate = taskNoteCreationDate;
	}

	public Timestamp getTaskSchEndDate() {
		return taskSchEndDate;
	}

	public void setTaskSchEndDate(Timestamp taskSchEndDate) {
		this.taskSchEndDate = taskSchEndDate;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}
}
