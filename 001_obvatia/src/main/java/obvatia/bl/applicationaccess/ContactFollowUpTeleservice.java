package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Links a follow-up note of a contact to the note of the service desk it came from (table
 * CONTACTFOLLOWUPTELESERVICE, keyed by the follow-up note).
 */
public class ContactFollowUpTeleservice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long noteId;

	public ContactFollowUpTeleservice() {
	}

	public ContactFollowUpTeleservice(long contactFollowUpNoteId) {
		// The ID given is that of the follow-up note, and it becomes this row's own ID, so there
		// is one row per note.
		super(contactFollowUpNoteId);
	}

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}
}
