/*
 * Declares packing-note-container persistence on top of IPersistenceDelegate typed to
 * PackingNoteContainer. It covers cancellation deletes, lookups by packing note, an existence
 * check and a container swap for an exchange cart.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of packing note container.
 */
public interface IPDPackingNoteContainer extends IPersistenceDelegate<PackingNoteContainer> {

	/**
	 * Keyed by packing note id, while the next delete is keyed by note number and business unit.
	 */
	public void deletePNContainerDSForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * The pair of note number and business unit id replaces a packing note id here.
	 */
	public void deletePNContainerForCancelPackingNote(long noteNumber, long businessUnitID) throws ServerArchipelException;

	/**
	 * Returns one container record for the note.
	 */
	public PackingNoteContainer getPackingNoteContainerFromPN(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for the note id.
	 */
	public ArrayList loadAll(long packingNoteID) throws ServerArchipelException;

	/**
	 * Checks the pair of note id and container id and returns a boolean.
	 */
	public boolean existsPackingNoteContainerForPN(long packingNoteID, long containerID) throws ServerArchipelException;

	/**
	 * Takes both container ids and the exchange cart id.
	 */
	public void updatePackingNoteContainerForReplacement(long fromContainerID, long toContainerID, long exchangeCartID) throws ServerArchipelException;

}
