package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface used to retrieve the Contact objects
 */
public interface IPDContact extends IPersistenceDelegate<Contact>    {

	/** The contacts of a list page, or a one-element list with the count on the first request. */
	List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

    public ArrayList<Integer> getCountersPendingContacts(long systemUserId) throws ServerArchipelException;

    public void updateContactForCancelStop(long contactId)throws ServerArchipelException;

    /**
     * Overload of the single-contact version; the list is a raw ArrayList, so its element type is
     * not checked at compile time.
     */
    public void updateContactForCancelStop(ArrayList alReplacedAndContactIDs) throws ServerArchipelException;

    /**
     * The six open/closed flags come in regional, local and national pairs; keep the argument
     * order when calling, since all are plain booleans.
     */
    public void updateContactsForReassign(ReassignContacts reassignContacts, long regionalSystemUserbyId, long localSystemUserbyId, long regionalEntityId, long localEntityId, boolean isOpenByRegional,boolean isClosedByRegional,boolean isOpenByLocal,boolean isClosedByLocal,boolean isOpenByNational,boolean isClosedByNational,boolean unitNFCEntity) throws ServerArchipelException;

	public boolean hasSystemUserConnectedContacts(long sysUserId) throws ServerArchipelException;

	/**
	 * Returns a list, so one call number may match several contacts for the same system user.
	 */
	public ArrayList<Contact> getContactForCallNumberAndSystemUser(long sysUserId, long callNumber, boolean onlyActiveContactCauses) throws ServerArchipelException;

    /**
     * Returns a single Contact, unlike the per-user lookup, which returns a list.
     */
    public Contact getContactForCallNumberAndBusinessUnit(long businessUnitId, long callNumber)throws ServerArchipelException;

    public void updateContactForReplacedPerson(long oldPerson_id, long new_person_id)throws ServerArchipelException;

    /**
     * The version argument is a double, not an integer build number.
     */
    public List<ContactDTO> getContactsForRA(List<Long> closedContactsIDs, long systemUserId, double version) throws ServerArchipelException;

    public void createWoOOSContact(long contId, long catId, long causeId, long userId)throws ServerArchipelException;

    public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long systemUserId)throws ServerArchipelException;

    /**
     * Takes one entry as returned by getContactsThatWillBeMarkedAsClosed.
     */
    public void processAutoCloseContact(ContactDetailsForUpdate cd)throws ServerArchipelException;

    public List<Contact> getLinkedContacts(long contId)throws ServerArchipelException;

    /**
     * Counters keyed by an Integer; no user id is passed, so the current user comes from outside
     * the arguments.
     */
    public  Map<Integer,Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser()throws ServerArchipelException;

    public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser()throws ServerArchipelException;

    public int getNoOfOverdueFollowUpByCurrentUser()throws ServerArchipelException;

    public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException;

    /**
     * Takes a system user id, not a contact id, unlike removeAllLinkedContacts.
     */
    public void disconnectLinkedContactsAndDeleteContact(long systemUserId) throws ServerArchipelException;

    public void removeAllLinkedContacts(long contactId)throws ServerArchipelException;

    public List<Contact> getContactsForRouteCheckIn(long systemUserId, String mobileApp, SelectionCriteria selectionCriteria) throws ServerArchipelException;

    public Contact getContactDetailsForRouteCheckIn(long systemUserId) throws ServerArchipelException;

    public void updateContactStatusForRouteCheckIn(Contact contact) throws ServerArchipelException;

    public List<Contact> getCountForContactsTab(long contactID, String serviceType, long systemUserID) throws ServerArchipelException;

    public boolean isRouteCheckInUserManagerOrDriver(long contactID, long systemUserID, long userGroupID) throws ServerArchipelException;

    public void updateContactSetFollowUpBy(Contact con) throws ServerArchipelException;

    public DTOContactNotesDates getDTOContactNotesDates(long contactId) throws ServerArchipelException;

    void updateWearerContactForRejectedWearerTransferTransaction(long contactId)throws ServerArchipelException;

    public String getRouteStopCodeForContactID(long contactId) throws ServerArchipelException;

    /**
     * The argument order differs from getContactsForRA: version comes before the user id here.
     */
    public List<ContactDTO> getNewContacts(List<Long> closedContactsIDs, double routePlannerVersion, long systemUserId)throws ServerArchipelException;

    /**
     * The minimal id is an int while the ids in the list are Long.
     */
    public List<Long> getClosedContactsIDs(int contactMinimalClosedID, List<Long> closedContIDs) throws ServerArchipelException;


	/**
	 * Lookup by call number id alone, with no user or business unit.
	 */
	Contact getContactForTeleservices(long callNumberId) throws ServerArchipelException;

    /**
     * Takes both the contact and the acting system user profile.
     */
    void updateContactStatusAndUser(Contact contact,SysUserProfile systemUser) throws ServerArchipelException;
}
