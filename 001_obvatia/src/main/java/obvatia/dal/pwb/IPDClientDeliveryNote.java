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

	public void updateClientDeliveryNotesForCancelStop(long value) throws ServerArchipelException;

	public void updateClientDeliveryNotesForMoveStop(long value, long value2, RouteControl routeControl, int value3, Date date) throws ServerArchipelException;

}
