/*
 * Persists which packing note each unique operating-room pack is on and where it went, implemented
 * by PDUniqueORPack. A packing note's cancellation clears these links, and the packing of a note
 * fills them in.
 */
package obvatia.dal.ors;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for UniqueORPack data.
 */
public interface IPDUniqueORPack {

	/**
	 * The note is named by its number together with the process business unit, not by its id.
	 */
	void updateUniqueORPackForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException;
	void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	void updateForPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Holds up to three objects; an empty one is left out, so callers must check each element's
	 * type rather than rely on its position.
	 */
	ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uniqueItemID) throws ServerArchipelException;

}
