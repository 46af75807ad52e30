/*
 * Persistence contract for ContactFollowUpNote as a child object (IPDPOChild). It adds a load of
 * all notes under a parent id, DTO queries that take a double raVersion, and a call that creates a
 * note for an approved or rejected transfer transaction.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.ContactFollowUpNoteDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ContactFollowUpNote.
 */
public interface IPDContactFollowUpNote extends IPDPOChild<ContactFollowUpNote> {

	ArrayList<ContactFollowUpNote> loadAll(long parentID) throws ServerArchipelException;

	List<ContactFollowUpNoteDTO> getContactFollowUpNotesDTO(long contactId, double raVersion) throws ServerArchipelException;

	void createFollowUpNoteForApprovedOrRejectedWearerTransferTransaction(long contactID, int approvalStatus) throws ServerArchipelException;

	List<ContactFollowUpNoteDTO> getNewContactFollowUpNotes(List<Long> customerIDs, long routeControlID, long mobileDeviceID, double raVersion) throws ServerArchipelException;
}
