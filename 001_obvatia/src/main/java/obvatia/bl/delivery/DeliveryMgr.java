package obvatia.bl.delivery;

import obvatia.callback.CallbackObject;

import java.util.List;

import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericManager;
import org.springframework.stereotype.Service;

/**
 * DeliveryMgr.
 */
@Service
public class DeliveryMgr extends GenericManager {

	// generated-members
	public ArrayList<PackingNote> getPackingNotesForPrintingPackers(List<PackingNote> list) throws ServerArchipelException {
		// TODO
		return null;
	}

	public RouteControl getPackingNotesForRouteControl(RouteControl routeControl, String text, String text2, boolean value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ArrayList generatePackingNotes(CallbackObject callbackObject, Object value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public boolean hasAnyLinesNotBulk(long value) throws ServerArchipelException {
		// TODO
		return false;
	}

}
