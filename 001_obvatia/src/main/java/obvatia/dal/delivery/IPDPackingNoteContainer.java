package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of packing note container.
 */
public interface IPDPackingNoteContainer extends IPersistenceDelegate<PackingNoteContainer> {

	public void deletePNContainerDSForCancelPackingNote(long value) throws ServerArchipelException;

	public void deletePNContainerForCancelPackingNote(long value, long value2) throws ServerArchipelException;

	public PackingNoteContainer getPackingNoteContainerFromPN(long value) throws ServerArchipelException;

	public ArrayList loadAll(long value) throws ServerArchipelException;

	public boolean existsPackingNoteContainerForPN(long value, long value2) throws ServerArchipelException;

	public void updatePackingNoteContainerForReplacement(long value, long value2, long value3) throws ServerArchipelException;

}
