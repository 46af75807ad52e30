package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericManager;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: delivery mgr.
 */
@Service
public class DeliveryMgr extends GenericManager {

	public ArrayList<PackingNote> getPackingNotesForPrintingPackers(List<PackingNote> list) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ArrayList<PackingNote> getPackingNotesForRouteControl(RouteControl routeControl, String text, String text2, boolean value) throws ServerArchipelException {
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
