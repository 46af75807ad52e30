package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Predefined (speed) contact notes in their order (table PREDEFINEDCONTACTNOTES, SEQUENCENUMBER).
 */
@Repository
public class PDPredefinedContactNotes extends MappedPD<PredefinedContactNotes> implements IPDPredefinedContactNotes {

	public PDPredefinedContactNotes() {
		super(PredefinedContactNotes.class);
	}

	/** Moves the note from its sequence number to the new one. */
	@Override
	public void switchSequence(long id, Object sequenceNumber, Object newSequenceNumber) throws ServerArchipelException {
		// The current sequence number is part of the match, so nothing changes if the note has
		// since moved. A note already holding the new number is left untouched.
		execute("update PREDEFINEDCONTACTNOTES set SEQUENCENUMBER = ? where PREDEFINEDCONTACTNOTES_ID = ? and SEQUENCENUMBER = ?", newSequenceNumber, id, sequenceNumber);
	}
}
