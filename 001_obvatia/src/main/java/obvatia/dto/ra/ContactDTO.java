/*
 * Carries one contact with its customer, texts, people, dates, priority and status codes, lookup
 * ids and two route flags, plus its list of follow-up notes. Every field is a plain value or
 * reference set by its own setter, and the class holds no logic tying them together. Consistency
 * between fields, for example between followUpNotes and followUpNotesList, rests with whoever
 * fills the object.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

/**
 * A contact (customer call) as synchronized with the Route Assistant.
 */
public class ContactDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from number, so the record's id and its displayed number can differ; both are 0
	 * until set.
	 */
	private long originalID;
	private long number;
	private long customerID;
	private String title;
	private String contactName;
	private String contactPhone;
	private String contactNotes;
	private String followUpNotes;
	/**
	 * Both dates are longs, not date objects, so sender and receiver must agree on their unit; 0
	 * is what an unset one reads.
	 */
	private long followUpDate;
	private long newDate;
	/**
	 * Priority and status are bare int codes; the class neither names nor checks their values, so
	 * any int is passed through unchanged.
	 */
	private int prioriy;
	private int status;
	/**
	 * These four ids refer to other records by number only. A 0 is what an unset link reads, and
	 * nothing here confirms that the id exists.
	 */
	private long category_ID;
	private long cause_ID;
	private long resolution_ID;
	private long contactPerson_ID;
	private String srNumber;
	/**
	 * Both flags start false, so a contact built without setting them reads as neither needing a
	 * check before route start nor blocking departure.
	 */
	private boolean checkBeforeRouteStart;
	private boolean blockDepartureOnStop;
	/**
	 * Null until set; the setter keeps the caller's list, not a copy, and the single followUpNotes
	 * string is held separately from it.
	 */
	private List<ContactFollowUpNoteDTO> followUpNotesList;

	public long getOriginalID() {
		return originalID;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public long getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(long followUpDate) {
		this.followUpDate = followUpDate;
	}

	public long getNewDate() {
		return newDate;
	}

	public void setNewDate(long newDate) {
		this.newDate = newDate;
	}

	public int getPrioriy() {
		return prioriy;
	}

	public void setPrioriy(int prioriy) {
		this.prioriy = prioriy;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCategory_ID() {
		return category_ID;
	}

	public void setCategory_ID(long category_ID) {
		this.category_ID = category_ID;
	}

	public long getCause_ID() {
		return cause_ID;
	}

	public void setCause_ID(long cause_ID) {
		this.cause_ID = cause_ID;
	}

	public long getResolution_ID() {
		return resolution_ID;
	}

	public void setResolution_ID(long resolution_ID) {
		this.resolution_ID = resolution_ID;
	}

	public long getContactPerson_ID() {
		return contactPerson_ID;
	}

	public void setContactPerson_ID(long contactPerson_ID) {
		this.contactPerson_ID = contactPerson_ID;
	}

	public String getSrNumber() {
		return srNumber;
	}

	public void setSrNumber(String srNumber) {
		this.srNumber = srNumber;
	}

	public boolean isCheckBeforeRouteStart() {
		return checkBeforeRouteStart;
	}

	public void setCheckBeforeRouteStart(boolean checkBeforeRouteStart) {
		this.checkBeforeRouteStart = checkBeforeRouteStart;
	}

	public boolean isBlockDepartureOnStop() {
		return blockDepartureOnStop;
	}

	public void setBlockDepartureOnStop(boolean blockDepartureOnStop) {
		this.blockDepartureOnStop = blockDepartureOnStop;
	}

	public List<ContactFollowUpNoteDTO> getFollowUpNotesList() {
		return followUpNotesList;
	}

	public void setFollowUpNotesList(List<ContactFollowUpNoteDTO> followUpNotesList) {
		this.followUpNotesList = followUpNotesList;
	}
}
