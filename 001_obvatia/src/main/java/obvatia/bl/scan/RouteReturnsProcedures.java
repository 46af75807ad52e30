package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.Main;
import obvatia.bl.delivery.Status;
import obvatia.dal.scan.IPDUniqueItem;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Route returns procedures.
 */
@Service
public class RouteReturnsProcedures extends GenericService {

	/** Transaction type of the scan that cancels a route return. */
	private static final long TRANSACTION_TYPE_CANCEL_ROUTE_RETURN = 45L;

	private IPDUniqueItem pdUniqueItem;

	public int createScanForCancellingStatusRouteReturn(List<Long> list) throws ServerArchipelException {
		// Items returned on the route (status 70) get their status before the return back, with a
		// scan of the cancellation; returns the number of items reset.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		// Initialized without a plant process, so the scans are made for the session's user and a
		// session must exist.
		scanProcedures.initialize(null);
		int reset = 0;
		for (Long id : list) {
			UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(-1L, pdUniqueItem.getPrimaryOrSecondaryID(id, true), true, true);
			// Skips items that are not found, that lack a status or previous status, or that are
			// not at status 70. A repeated call therefore leaves items already reset alone.
			if (ui == null || ui.getStatus() == null || ui.getPrevStatus() == null || !"70".equals(ui.getStatus().getCode())) {
				continue;
			}
			Status routeReturn = ui.getStatus();
			// The statuses are swapped, not cleared, so the route-return status remains as the
			// previous one.
			ui.setStatus(ui.getPrevStatus());
			ui.setPrevStatus(routeReturn);
			ui.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
			pdUniqueItem.storeInfo(ui);
			scanProcedures.putAssignedInCirculation(ui, new Date(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()),
					TRANSACTION_TYPE_CANCEL_ROUTE_RETURN, null, false);
			reset++;
		}
		return reset;
	}

}
