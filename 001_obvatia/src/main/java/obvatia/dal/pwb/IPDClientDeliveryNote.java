/*
 * Declares the client delivery note persistence delegate. It loads a note's info and updates the
 * notes tied to a stop, either when the stop is cancelled or when it is moved to a new stop with a
 * route control, stop number and date.
 */
package obvatia.dal.pwb;

import java.sql.Date;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of client delivery note.
 */
public interface IPDClientDeliveryNote extends IPersistenceDelegate<ClientDeliveryNote> {

	public void loadInfo(ClientDeliveryNote clientDeliveryNote) throws ServerArchipelException;

	public void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException;

	public void updateClientDeliveryNotesForMoveStop(long oldStopID, long newStopID, RouteControl routeControl, int stopNumber, Date date) throws ServerArchipelException;

}
