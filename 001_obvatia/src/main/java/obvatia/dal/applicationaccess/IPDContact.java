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

    public void updateContactForCancelStop(long stopID)throws ServerArchipelException;

    /**
     * Overload of the single-stop version; the list is a raw ArrayList of stops, so its element
     * type is not checked at compile time.
     */
    public void updateContactForCancelStop(ArrayList stopList) throws ServerArchipelException;

    /**
     * The three status flags and the three priority flags select the contacts to move; keep the
     * argument order when calling, since all are plain booleans.
     */
    public void updateContactsForReassign(ReassignContacts reassignContacts, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew,boolean isStatusFollowUp,boolean isStatusInProgress,boolean isPriorityHigh,boolean isPriorityMedium,boolean isPriorityLow,boolean canCommit) throws ServerArchipelException;

	public boolean hasSystemUserConnectedContacts(long sysUserId) throws ServerArchipelException;

	/**
	 * Returns a list: the contacts of the user group's business units, limited to those of the
	 * system user unless hasContactMgrFullRights is set.
	 */
	public ArrayList<Contact> getContactForCallNumberAndSystemUser(long sysUserId, long userGroupID, boolean hasContactMgrFullRights) throws ServerArchipelException;

    /**
     * Returns a single Contact, unlike the per-user lookup, which returns a list.
     */
    public Contact getContactForCallNumberAndBusinessUnit(long callNumber, long businessUnitID)throws ServerArchipelException;

    public void updateContactForReplacedPerson(long oldPerson_id, long new_person_id)throws ServerArchipelException;

    /**
     * The version argument is a double, not an integer build number.
     */
    public List<ContactDTO> getContactsForRA(List<Long> customerIDList, long systemUserId, double version) throws ServerArchipelException;

    public void createWoOOSContact(long buID, long woID, long custID, long userId)throws ServerArchipelException;

    public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long plantID)throws ServerArchipelException;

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

    public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException;

    public void removeAllLinkedContacts(long contactId)throws ServerArchipelException;

    public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria selectionCriteria) throws ServerArchipelException;

    public Contact getContactDetailsForRouteCheckIn(long contactID) throws ServerArchipelException;

    public void updateContactStatusForRouteCheckIn(Contact contact) throws ServerArchipelException;

    public List<Contact> getCountForContactsTab(long routeControlID, String routeCode, long systemUserID) throws ServerArchipelException;

    public boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException;

    public void updateContactSetFollowUpBy(Contact contact) throws ServerArchipelException;

    public DTOContactNotesDates getDTOContactNotesDates(long contactId) throws ServerArchipelException;

    void updateWearerContactForRejectedWearerTransferTransaction(long contactId)throws ServerArchipelException;

    public String getRouteStopCodeForContactID(long contactId) throws ServerArchipelException;

    /**
     * The argument order differs from getContactsForRA: version comes before the user id here.
     */
    public List<ContactDTO> getNewContacts(List<Long> customerIDs, double raVersion, long systemUserId)throws ServerArchipelException;

    /**
     * The number of days is an int while the customer ids in the list are Long.
     */
    public List<Long> getClosedContactsIDs(int noDays, List<Long> customerIDList) throws ServerArchipelException;


	/**
	 * Lookup by teleservices task id alone, with no user or business unit.
	 */
	Contact getContactForTeleservices(long taskID) throws ServerArchipelException;

    /**
     * Takes both the contact and the acting system user profile.
     */
    void updateContactStatusAndUser(Contact contact,SysUserProfile systemUser) throws ServerArchipelException;
}
