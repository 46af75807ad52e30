package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemNonPool;

/**
 * Predefined contact notes.
 */
public class PredefinedContactNotes extends PersistentObject {

	private UniqueItemNonPool sequenceNumber;

	public UniqueItemNonPool getSequenceNumber() {
		return sequenceNumber;
	}
}
