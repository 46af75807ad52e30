package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Packing note containers (PACKINGNOTECONTAINER): the containers a packing note is delivered in, with their weights,
 * amount and price.
 */
@Repository
public class PDPackingNoteContainer extends MappedPD<PackingNoteContainer> implements IPDPackingNoteContainer {

	public PDPackingNoteContainer() {
		super(PackingNoteContainer.class);
	}

	/** Removes the note's containers and what was scanned into them. */
	@Override
	public void deletePNContainerDSForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// The contents are deleted first because they are found through the note's container ids.
		// Once the containers are gone, the subquery finds nothing and the contents would stay
		// behind.
		execute("delete from PACKINGNOTECONTAINERCONTENT where PACKINGNOTECONTAINER_ID in (select PACKINGNOTECONTAINER_ID from PACKINGNOTECONTAINER"
				+ " where PACKINGNOTE_ID = ?)", packingNoteID);
		execute("delete from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ?", packingNoteID);
	}

	/** Removes the containers of the notes with the number processed by the business unit. */
	@Override
	public void deletePNContainerForCancelPackingNote(long noteNumber, long businessUnitID) throws ServerArchipelException {
		execute("delete from PACKINGNOTECONTAINER where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ?"
				+ " and PROCESSBUSINESSUNIT_ID = ?)", noteNumber, businessUnitID);
	}

	/** The note's first container, null when it has none. */
	@Override
	public PackingNoteContainer getPackingNoteContainerFromPN(long packingNoteID) throws ServerArchipelException {
		// This uses the same order as loadAll, so the first container here is the first one
		// loadAll lists. The id breaks ties between equal sequence numbers.
		return queryOne(getSelect() + " where PACKINGNOTE_ID = ? order by SEQUENCENUMBER, PACKINGNOTECONTAINER_ID", packingNoteID);
	}

	/** The note's containers in their sequence. */
	@Override
	public ArrayList loadAll(long packingNoteID) throws ServerArchipelException {
		return query(getSelect() + " where PACKINGNOTE_ID = ? order by SEQUENCENUMBER, PACKINGNOTECONTAINER_ID", packingNoteID);
	}

	/**
	 * True when the container is linked to the note at least once.
	 */
	@Override
	public boolean existsPackingNoteContainerForPN(long packingNoteID, long containerID) throws ServerArchipelException {
		return queryLong("select count(*) from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? and CONTAINER_ID = ?", packingNoteID, containerID) > 0;
	}

	/** Moves the containers of the exchange cart's packing notes from one container to the other. */
	@Override
	public void updatePackingNoteContainerForReplacement(long fromContainerID, long toContainerID, long exchangeCartID) throws ServerArchipelException {
		// A note counts as on the cart when its own EXCHANGECART_ID is the cart or when a
		// PACKINGNOTEEXCHANGECART row links it. The union covers both ways, so the cart id is
		// bound twice.
		execute("update PACKINGNOTECONTAINER set CONTAINER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where CONTAINER_ID = ? and PACKINGNOTE_ID in"
				+ " (select PACKINGNOTE_ID from PACKINGNOTE where EXCHANGECART_ID = ? union select PACKINGNOTE_ID from PACKINGNOTEEXCHANGECART where EXCHANGECART_ID = ?)",
				toContainerID, fromContainerID, exchangeCartID, exchangeCartID);
	}
}
