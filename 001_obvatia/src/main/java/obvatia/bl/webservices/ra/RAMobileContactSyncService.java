/*
 * Converts route-assistant mobile transactions into stored route transactions, applies "update
 * contact" transactions to contacts, and builds contact and follow-up note DTOs for the mobile
 * app. Data-access objects, contactStatuses, getRAVersion, getMobileDevice and writeError are not
 * declared here and come from RouteAssistantMobileBasicWS. createDefaultTransaction copies DTO
 * values into generic transaction slots: numberValue5 holds the contact ID, numberValue6 a code
 * whose values 4 and 6 pick status branches, dateValue1 the follow-up date, stringValue2 a note,
 * numberValue4 a resolution ID and numberValue1 a contact person ID.
 * processUpdateContactTransactionOnSync reads these same slots back. Both methods log failures and
 * return null instead of throwing.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.ContactDTO;
import obvatia.dto.ra.ContactFollowUpNoteDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class RAMobileContactSyncService extends RouteAssistantMobileBasicWS {
    /**
     * Builds the transaction as already approved (status 1) and processed (status 2) by this sync.
     * Imported, approval and processed times all share one nowTS, while the timestamp field is
     * taken separately from the system clock.
     */
    public RouteTransaction createDefaultTransaction(TransactionDTO transactionDTO){
        RouteTransaction  routeTransaction = new RouteTransaction();
        routeTransaction.setDeviceTransaction_ID(transactionDTO.getTransactionDtoID());
        routeTransaction.setRouteControl(new RouteControl(transactionDTO.getRouteID()));
        // A stop is attached only when the DTO carries one; otherwise the transaction has no stop.
        if(transactionDTO.getStopDtoID() != null) {
            routeTransaction.setStop(new Stop(transactionDTO.getStopID()));
        }
        routeTransaction.setRouteTransactionType(new RouteTransactionType(transactionDTO.getType()));
        routeTransaction.setApprovalStatus(1);
        routeTransaction.setCreationSystemUserID(transactionDTO.getCreationSystemUserID());
        routeTransaction.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
        LocalDateTime nowTS = LocalDateTime.now();
        routeTransaction.setImportedTimestamp(nowTS);
        // Mobile times arrive as longs, and their conversion depends on the RA app version, as
        // does the follow-up date below.
        routeTransaction.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
        routeTransaction.setApprovalTimestamp(nowTS);
        routeTransaction.setMobileDevice(getMobileDevice());
        routeTransaction.setSystemUserID(transactionDTO.getCreationSystemUserID());
        routeTransaction.setTimestamp(new Timestamp(System.currentTimeMillis()));
        routeTransaction.setProcessStatus(2);
        routeTransaction.setProcessErrorMessage(null);

        routeTransaction.setProcessedBySystemUserID(transactionDTO.getCreationSystemUserID());
        routeTransaction.setProcessedTimestamp(nowTS);
        routeTransaction.setNumberValue5(transactionDTO.getLong5());
        routeTransaction.setNumberValue6(transactionDTO.getLong6());
        routeTransaction.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeForMobile(transactionDTO.getLongDate1(), MobileAppCode.RA, getRAVersion()));
        routeTransaction.setStringValue2(transactionDTO.getString2());
        // Missing values become 0, which the contact update later treats as "no resolution" and
        // "no contact person".
        routeTransaction.setNumberValue4((transactionDTO.getLong4() != null) ? transactionDTO.getLong4() : 0);
        routeTransaction.setNumberValue1((transactionDTO.getLong1() != null) ? transactionDTO.getLong1() : 0);
        try {
            // If storing fails, the error is logged and null is returned, so callers must check
            // for null.
            pdRouteTransaction.create(routeTransaction);
        }catch (Exception ex){
            writeError("Error occurred while creating Update Contact Message RouteTransaction for contact id = "+
                    transactionDTO.getLong5(),ex);
            return null;
        }
        return routeTransaction;
    }

    /**
     * Builds the note from the transaction and appends it to the contact's list, which the caller
     * has just loaded. The note is flagged 'I' and is created on the PDA creation time.
     */
    private void createFollowUpNote(RouteTransaction routeTrans, SysUserProfile sysUserProfile, Contact contact){
        ContactFollowUpNote contactFollowUpNote = new ContactFollowUpNote();
        contactFollowUpNote.setContact(contact);
        contactFollowUpNote.setCreationTimestamp(Timestamp.valueOf(routeTrans.getPdaCreationTimestamp()));
        contactFollowUpNote.setCreatedByUserFullName(sysUserProfile.getFullName());
        contactFollowUpNote.setCreatedByUserName(sysUserProfile.getName());
        contactFollowUpNote.setCreatedByUserID(sysUserProfile.getID());
        // An empty note with a follow-up date set produces a generated "ERD changed to" text using
        // the date in MM/dd/yyyy form; otherwise the user's note is kept as is.
        if(routeTrans.getStringValue2().isEmpty() && contact.getFollowUpDate() != null){
            String followUpDateChanged = "ERD changed to " + new SimpleDateFormat("MM/dd/yyyy").format(contact.getFollowUpDate());
            contactFollowUpNote.setNote(followUpDateChanged);
        }else{
            contactFollowUpNote.setNote(routeTrans.getStringValue2());
        }
        contactFollowUpNote.setSystemUserID(sysUserProfile.getID());
        contactFollowUpNote.setSystemUserName(sysUserProfile.getName());
        contactFollowUpNote.setTimestamp(routeTrans.getTimestamp());
        contactFollowUpNote.setDbFlag('I');

        contact.getFollowUpNotesList().add(contactFollowUpNote);
    }

    /**
     * Loads the contact from numberValue5, applies date, status, note, progress, resolution and
     * contact-person changes, then stores it. The modified contact is returned, or null after
     * logging if any step throws.
     */
    public Contact processUpdateContactTransactionOnSync(RouteTransaction transaction) {
        try {
            long contactID = transaction.getNumberValue5();
            Contact contact = new Contact(contactID);
            pdContact.loadInfo(contact);
            contact.setFollowUpByUser(null);
            contact.setFollowUpByUserName(null);

            // Only the calendar dates are compared, so a different time on the same day does not
            // count as a change; a null date resets the follow-up date to the max timestamp, and
            // an equal date leaves it untouched.
            if(transaction.getDateValue1() != null &&
            ABSDateUtils.compareSQLDates(ABSDateUtils.fromTimestampToDate(contact.getFollowUpDate()), Date.valueOf(transaction.getDateValue1().toLocalDate())) != 0 )
            {
                contact.setFollowUpDate(Timestamp.valueOf(transaction.getDateValue1()));
                contact.setDefaultFollowUpDateChanged(true);
            }else if(transaction.getDateValue1() == null){
                contact.setFollowUpDate(ABSDateUtils.getABSMaxTimestamp());
            }

            // Code 4 on a normal contact gives status 4 when contactStatuses is 1 and 6 otherwise.
            // Every other case gives 3, including code 4 on a teleservices contact, which is
            // instead flagged by the next check.
            if(transaction.getNumberValue6() == 4L && !contact.isTeleservicesContact()){
                contact.setStatus((contactStatuses == 1)? 4 : 6);
            }else {
                contact.setStatus(3);
            }

            if(transaction.getNumberValue6() == 4L && contact.isTeleservicesContact()){
                contact.setRequestedStatusClosed(true);
            }

            // The profile is loaded only for a positive creator ID; otherwise an empty profile
            // supplies the names and IDs used below.
            SysUserProfile sysUserProfile = new SysUserProfile();
            if (transaction.getCreationSystemUserID() > 0) {
                sysUserProfile.setID(transaction.getCreationSystemUserID());
                pdSYSUser.loadInfo(sysUserProfile);
            }

            // Existing notes are loaded before the new one is appended, so the stored list holds
            // the old notes plus one new note.
            if (!transaction.getStringValue2().isEmpty() || contact.isDefaultFollowUpDateChanged()) {
                contact.setFollowUpNotesList(pdContactFollowUpNote.loadAll(contact.getID()));
                createFollowUpNote(transaction, sysUserProfile, contact);
                contact.setNewFollowUpNoteAdded(true);
            }

            contact.setSystemUserID(transaction.getSystemUserID());
            contact  = setInProgressContact(contact, transaction, sysUserProfile);

            // set contact resolution
            contact.setContactResolution((transaction.getNumberValue4() == 0 || transaction.getNumberValue4() == -1 ) ? null : new ContactResolution(transaction.getNumberValue4()));

            // contactStatuses 0 fills the closed fields; any other value fills the completed
            // fields instead.
            if(contactStatuses == 0) {
                contact  = setClosedContact(contact, transaction, sysUserProfile);
            } else{
                contact  = setCompletedContact(contact, transaction, sysUserProfile);
            }

            // A contact person is set only for a positive ID; 0 leaves the existing one in place.
            if(transaction.getNumberValue1() > 0){
                contact.setContactPerson(new ContactPerson(transaction.getNumberValue1()));
                pdContactPerson.loadInfo(contact.getContactPerson());
            }

            pdContact.store(contact);
            return contact;
        } catch (Exception e) {
            writeError("Error updating contact for contact ID " + transaction.getNumberValue5(), e);
            return null;
        }
    }

    /**
     * raVersion controls how both timestamps are encoded as longs for the app.
     */
    public ContactFollowUpNoteDTO createContactFollowUpNoteDTO(ContactFollowUpNote followUpNote, double raVersion){
        ContactFollowUpNoteDTO contactFollowUpNoteDTO = new ContactFollowUpNoteDTO();
        contactFollowUpNoteDTO.setId(followUpNote.getID());
        contactFollowUpNoteDTO.setContactId(followUpNote.getContact().getID());
        contactFollowUpNoteDTO.setNote(followUpNote.getNote());
        contactFollowUpNoteDTO.setUserFullName(followUpNote.getCreatedByUserFullName());
        contactFollowUpNoteDTO.setCreationTimestamp(ABSMobileUtils.fromTimestampToLongForMobile(followUpNote.getCreationTimestamp(), MobileAppCode.RA, raVersion));
        contactFollowUpNoteDTO.setTimestamp(ABSMobileUtils.fromTimestampToLongForMobile(followUpNote.getTimestamp(), MobileAppCode.RA, raVersion));
        return contactFollowUpNoteDTO;
    }

    /**
     * Missing contact person, category or cause are sent as -1; the follow-up date must not be
     * null, since it is converted without a check.
     */
    public ContactDTO createContactDTO(Contact contact, double raVersion){
        ContactDTO contactDTO = new ContactDTO();
        contactDTO.setOriginalID(contact.getID());
        contactDTO.setContactPerson_ID((contact.getContactPerson() != null) ? contact.getContactPerson().getID() : -1);
        contactDTO.setCategory_ID((contact.getContactCategory() != null) ? contact.getContactCategory().getID() : -1);
        contactDTO.setCause_ID((contact.getContactCause() != null) ? contact.getContactCause().getID() : -1);
        // the ERD contains a time stamp; only the date is sent to the mobile app
        LocalDate followUpDateLocalDate = contact.getFollowUpDate().toLocalDateTime().toLocalDate();
        contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(followUpDateLocalDate, MobileAppCode.RA, raVersion));

        return contactDTO;
    }

    /**
     * Code 4 records the transaction timestamp and the user as closer; any other code resets the
     * date to the max timestamp and clears the user fields.
     */
    private Contact setClosedContact(Contact contact, RouteTransaction transaction, SysUserProfile sysUserProfile){
        contact.setCloseDate((transaction.getNumberValue6() == 4L) ? transaction.getTimestamp() : ABSDateUtils.getABSMaxTimestamp());
        contact.setClosedByUser((transaction.getNumberValue6() == 4L) ? sysUserProfile : null);
        contact.setClosedByUserName((transaction.getNumberValue6() == 4L) ? sysUserProfile.getFullName() : null);
        return contact;
    }

    /**
     * Same rule as the closed fields: code 4 sets the completion date and user, and other codes
     * reset them.
     */
    private Contact setCompletedContact(Contact contact, RouteTransaction transaction, SysUserProfile sysUserProfile){
        contact.setCompletedDate((transaction.getNumberValue6() == 4L) ? transaction.getTimestamp() : ABSDateUtils.getABSMaxTimestamp());
        contact.setCompletedByUser((transaction.getNumberValue6() == 4L) ? sysUserProfile : null);
        contact.setCompletedByUserName((transaction.getNumberValue6() == 4L) ? sysUserProfile.getFullName() : null);
        return contact;
    }

    /**
     * Every code except 6 records the PDA creation time and user as in progress; code 6 resets the
     * date to the max timestamp and clears the user.
     */
    private Contact setInProgressContact(Contact contact, RouteTransaction transaction, SysUserProfile sysUserProfile){
        contact.setInProgressDate((transaction.getNumberValue6() != 6L) ? Timestamp.valueOf(transaction.getPdaCreationTimestamp()) : ABSDateUtils.getABSMaxTimestamp());
        contact.setInProgressByUser((transaction.getNumberValue6() != 6L) ? sysUserProfile : null);
        contact.setInProgressByUserName((transaction.getNumberValue6() != 6L) ? sysUserProfile.getFullName() : null);
        return contact;
    }
}
