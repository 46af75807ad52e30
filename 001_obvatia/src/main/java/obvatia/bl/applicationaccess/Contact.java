/*
 * Holds one customer contact as a PersistentObject, with plain getters and setters and one derived
 * value. For the creating, in-progress, completed, reviewed, closing and follow-up users it keeps
 * both a SysUserProfile reference and a separate user name string. The setters are independent, so
 * callers must keep each pair consistent themselves. Follow-up text lives in two places: the
 * single followUpNotes string and the followUpNotesList of ContactFollowUpNote objects.
 * generateNewFollowUpNotesString chooses between them. No setter validates or copies its argument,
 * so lists and related objects are stored and returned by reference.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.plant.BusinessUnit;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Contact.
 */
public class Contact extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String attachment;
	/**
	 * Kept as an int rather than a boolean, like checkBeforeRouteStart below; nothing in this
	 * class limits its values, and it is 0 until set.
	 */
	private int blockDepartureOnStop;
	private BusinessUnit businessUnit;
	/**
	 * The call number is a primitive long, so an unset number reads as 0 rather than null.
	 */
	private long callNumber;
	private int checkBeforeRouteStart;
	private Timestamp closeDate;
	/**
	 * Each user role is stored twice, as a profile reference and as a name string; setting one
	 * leaves the other as it was, so code that reads the name cannot assume it matches the
	 * profile.
	 */
	private SysUserProfile closedByUser;
	private String closedByUserName;
	private SysUserProfile completedByUser;
	private String completedByUserName;
	private Timestamp completedDate;
	private ContactCategory contactCategory;
	private ContactCause contactCause;
	private String contactEmail;
	private String contactNotes;
	/**
	 * Same pairing for the contact person: the ContactPerson reference and contactPersonName are
	 * set separately.
	 */
	private ContactPerson contactPerson;
	private String contactPersonName;
	private String contactPhone;
	private ContactResolution contactResolution;
	private ContactTeleservices contactTeleservices;
	private SysUserProfile createdByUser;
	private String createdByUserName;
	private CustomerLink customerLink;
	private DepartmentLink departmentLink;
	private SysUserProfile followUpByUser;
	private String followUpByUserName;
	private Timestamp followUpDate;
	/**
	 * Plain-text follow-up notes, returned unchanged by generateNewFollowUpNotesString only when
	 * followUpNotesList is null or empty.
	 */
	private String followUpNotes;
	/**
	 * Starts as an empty list, so a freshly built Contact takes the fallback branch of
	 * generateNewFollowUpNotesString; setFollowUpNotesList can still replace it with null, which
	 * that method also accepts.
	 */
	private ArrayList<ContactFollowUpNote> followUpNotesList = new ArrayList<>();
	private SysUserProfile inProgressByUser;
	private String inProgressByUserName;
	private Timestamp inProgressDate;
	/**
	 * Also starts empty and is handed out by reference, so callers can add to it directly rather
	 * than through the setter.
	 */
	private ArrayList<LinkContactExtraCustomers> linkContactCustomerList = new ArrayList<>();
	private Timestamp newDate;
	/**
	 * Refers to another Contact object; the getter and setter pass the reference straight through
	 * without copying.
	 */
	private Contact originalContact;
	private int priority;
	private SysUserProfile reviewedByUser;
	private String reviewedByUserName;
	private Timestamp reviewedDate;
	/**
	 * Status and priority are raw ints with no range check here; both default to 0.
	 */
	private int status;
	private Stop stop;
	private String title;
	/**
	 * These flags default to false and change only through their setters; nothing in this class
	 * reads them.
	 */
	private boolean defaultFollowUpDateChanged;
	private boolean followUpByRoute;
	private boolean newFollowUpNoteAdded;
	private boolean requestedStatusClosed;
	private boolean showOnRouteAssistant;
	private boolean teleservicesContact;
	/**
	 * Route day, description and stop code are held as plain strings beside the Stop reference;
	 * the setters do not derive one from the other.
	 */
	private String routeDay;
	private String routeDescription;
	private String routeStopCode;

	public Contact() {
	}

	/**
	 * Field initializers run before this body, so the two lists are already empty ArrayLists when
	 * the ID is set.
	 */
	public Contact(long id) {
		setID(id);
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getBlockDepartureOnStop() {
		return blockDepartureOnStop;
	}

	public void setBlockDepartureOnStop(int blockDepartureOnStop) {
		this.blockDepartureOnStop = blockDepartureOnStop;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public int getCheckBeforeRouteStart() {
		return checkBeforeRouteStart;
	}

	public void setCheckBeforeRouteStart(int checkBeforeRouteStart) {
		this.checkBeforeRouteStart = checkBeforeRouteStart;
	}

	public Timestamp getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Timestamp closeDate) {
		this.closeDate = closeDate;
	}

	public SysUserProfile getClosedByUser() {
		return closedByUser;
	}

	public void setClosedByUser(SysUserProfile closedByUser) {
		this.closedByUser = closedByUser;
	}

	public String getClosedByUserName() {
		return closedByUserName;
	}

	public void setClosedByUserName(String closedByUserName) {
		this.closedByUserName = closedByUserName;
	}

	public SysUserProfile getCompletedByUser() {
		return completedByUser;
	}

	public void setCompletedByUser(SysUserProfile completedByUser) {
		this.completedByUser = completedByUser;
	}

	public String getCompletedByUserName() {
		return completedByUserName;
	}

	public void setCompletedByUserName(String completedByUserName) {
		this.completedByUserName = completedByUserName;
	}

	public Timestamp getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Timestamp completedDate) {
		this.completedDate = completedDate;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public ContactCause getContactCause() {
		return contactCause;
	}

	public void setContactCause(ContactCause contactCause) {
		this.contactCause = contactCause;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public ContactResolution getContactResolution() {
		return contactResolution;
	}

	public void setContactResolution(ContactResolution contactResolution) {
		this.contactResolution = contactResolution;
	}

	public ContactTeleservices getContactTeleservices() {
		return contactTeleservices;
	}

	public void setContactTeleservices(ContactTeleservices contactTeleservices) {
		this.contactTeleservices = contactTeleservices;
	}

	public SysUserProfile getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(SysUserProfile createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public SysUserProfile getFollowUpByUser() {
		return followUpByUser;
	}

	public void setFollowUpByUser(SysUserProfile followUpByUser) {
		this.followUpByUser = followUpByUser;
	}

	public String getFollowUpByUserName() {
		return followUpByUserName;
	}

	public void setFollowUpByUserName(String followUpByUserName) {
		this.followUpByUserName = followUpByUserName;
	}

	public Timestamp getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(Timestamp followUpDate) {
		this.followUpDate = followUpDate;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	/**
	 * Returns the live list, not a copy, so notes a caller adds here appear in the next
	 * generateNewFollowUpNotesString result.
	 */
	public ArrayList<ContactFollowUpNote> getFollowUpNotesList() {
		return followUpNotesList;
	}

	/**
	 * Stores the given list by reference; passing null makes generateNewFollowUpNotesString fall
	 * back to followUpNotes.
	 */
	public void setFollowUpNotesList(ArrayList<ContactFollowUpNote> followUpNotesList) {
		this.followUpNotesList = followUpNotesList;
	}

	public SysUserProfile getInProgressByUser() {
		return inProgressByUser;
	}

	public void setInProgressByUser(SysUserProfile inProgressByUser) {
		this.inProgressByUser = inProgressByUser;
	}

	public String getInProgressByUserName() {
		return inProgressByUserName;
	}

	public void setInProgressByUserName(String inProgressByUserName) {
		this.inProgressByUserName = inProgressByUserName;
	}

	public Timestamp getInProgressDate() {
		return inProgressDate;
	}

	public void setInProgressDate(Timestamp inProgressDate) {
		this.inProgressDate = inProgressDate;
	}

	/**
	 * Returns the live list, so changes made by the caller change this contact.
	 */
	public ArrayList<LinkContactExtraCustomers> getLinkContactCustomerList() {
		return linkContactCustomerList;
	}

	/**
	 * Stores the given list as is; null is accepted and will then be returned by the getter in
	 * place of the empty list.
	 */
	public void setLinkContactCustomerList(ArrayList<LinkContactExtraCustomers> linkContactCustomerList) {
		this.linkContactCustomerList = linkContactCustomerList;
	}

	public Timestamp getNewDate() {
		return newDate;
	}

	public void setNewDate(Timestamp newDate) {
		this.newDate = newDate;
	}

	public Contact getOriginalContact() {
		return originalContact;
	}

	public void setOriginalContact(Contact originalContact) {
		this.originalContact = originalContact;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public SysUserProfile getReviewedByUser() {
		return reviewedByUser;
	}

	public void setReviewedByUser(SysUserProfile reviewedByUser) {
		this.reviewedByUser = reviewedByUser;
	}

	public String getReviewedByUserName() {
		return reviewedByUserName;
	}

	public void setReviewedByUserName(String reviewedByUserName) {
		this.reviewedByUserName = reviewedByUserName;
	}

	public Timestamp getReviewedDate() {
		return reviewedDate;
	}

	public void setReviewedDate(Timestamp reviewedDate) {
		this.reviewedDate = reviewedDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDefaultFollowUpDateChanged() {
		return defaultFollowUpDateChanged;
	}

	public void setDefaultFollowUpDateChanged(boolean defaultFollowUpDateChanged) {
		this.defaultFollowUpDateChanged = defaultFollowUpDateChanged;
	}

	public boolean isFollowUpByRoute() {
		return followUpByRoute;
	}

	public void setFollowUpByRoute(boolean followUpByRoute) {
		this.followUpByRoute = followUpByRoute;
	}

	public boolean isNewFollowUpNoteAdded() {
		return newFollowUpNoteAdded;
	}

	public void setNewFollowUpNoteAdded(boolean newFollowUpNoteAdded) {
		this.newFollowUpNoteAdded = newFollowUpNoteAdded;
	}

	public boolean isRequestedStatusClosed() {
		return requestedStatusClosed;
	}

	public void setRequestedStatusClosed(boolean requestedStatusClosed) {
		this.requestedStatusClosed = requestedStatusClosed;
	}

	public boolean isShowOnRouteAssistant() {
		return showOnRouteAssistant;
	}

	public void setShowOnRouteAssistant(boolean showOnRouteAssistant) {
		this.showOnRouteAssistant = showOnRouteAssistant;
	}

	public boolean isTeleservicesContact() {
		return teleservicesContact;
	}

	public void setTeleservicesContact(boolean teleservicesContact) {
		this.teleservicesContact = teleservicesContact;
	}

	public String getRouteDay() {
		return routeDay;
	}

	public void setRouteDay(String routeDay) {
		this.routeDay = routeDay;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public String getRouteStopCode() {
		return routeStopCode;
	}

	public void setRouteStopCode(String routeStopCode) {
		this.routeStopCode = routeStopCode;
	}

	/**
	 * The follow-up notes as one text, oldest first: time, user and note per line.
	 */
	public String generateNewFollowUpNotesString() {
		// With no note objects the method returns followUpNotes as is, which may be null; once the
		// list has any entry, followUpNotes is ignored entirely.
		if (followUpNotesList == null || followUpNotesList.isEmpty()) {
			return followUpNotes;
		}
		StringBuilder sb = new StringBuilder();
		// Notes are written in the order the list holds them; no sorting by creationTimestamp
		// happens here.
		for (ContactFollowUpNote note : followUpNotesList) {
			// Each line is timestamp, space, user name, colon, space, note, newline: a note by
			// user U reading N becomes the Timestamp's toString text followed by " U: N" and a
			// line break. StringBuilder writes a null timestamp, name or note as the text null.
			sb.append(note.getCreationTimestamp()).append(' ').append(note.getCreatedByUserName()).append(": ").append(note.getNote()).append('\n');
		}
		// The result ends with a line break after the last note, so two notes give two
		// newline-terminated lines.
		return sb.toString();
	}

}
