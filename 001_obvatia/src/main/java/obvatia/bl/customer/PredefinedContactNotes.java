package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Predefined contact notes.
 */
public class PredefinedContactNotes extends PersistentObject {

	public PredefinedContactNotes() {
	}

	public PredefinedContactNotes(long id) {
		super(id);
	}

	/** Place of the note in the speed notes list. */
	private short sequenceNumber;

	/**
	 * There is no setter; nothing in this class assigns sequenceNumber.
	 */
	public short getSequenceNumber() {
		return sequenceNumber;
	}
}
