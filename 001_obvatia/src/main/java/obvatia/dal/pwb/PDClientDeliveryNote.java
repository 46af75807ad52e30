package obvatia.dal.pwb;

import java.sql.Date;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Delivery notes of resident clients (CLIENTDELIVERYNOTE); a note scanned by route is on a
 * route stop (STOP_ID, ROUTECONTROL_ID, STOPNUMBER) as packing notes are.
 */
@Repository
public class PDClientDeliveryNote extends MappedPD<ClientDeliveryNote> implements IPDClientDeliveryNote {

	public PDClientDeliveryNote() {
		super(ClientDeliveryNote.class);
	}

	/** The notes of the cancelled stop are on no stop any more. */
	@Override
	public void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException {
		// A stop without notes changes no rows.
		execute("update CLIENTDELIVERYNOTE set STOP_ID = null, STOPNUMBER = null, ROUTECONTROL_ID = null where STOP_ID = ?", stopID);
	}

	/** The notes of the stop move to the new stop, its route control, number and date. */
	@Override
	public void updateClientDeliveryNotesForMoveStop(long oldStopID, long newStopID, RouteControl routeControl, int stopNumber, Date date)
			throws ServerArchipelException {
		// routeControl must not be null. All notes of the old stop move together, and each gets
		// the new delivery date.
		execute("update CLIENTDELIVERYNOTE set STOP_ID = ?, ROUTECONTROL_ID = ?, STOPNUMBER = ?, DELIVERYDATE = ? where STOP_ID = ?", newStopID,
				routeControl.getID(), stopNumber, date, oldStopID);
	}
}
