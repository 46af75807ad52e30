package obvatia.bl.customer;

import org.apache.log4j.Logger;
import obvatia.callback.CallbackObject;
import obvatia.callback.ProgressListener;
import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Settle web catalog routes processing.
 */
@Service
public class SettleWebCatalogRoutesProcessing {

	/**
	 * Settles the due route controls of the plant that no driver checks in: web catalog orders go
	 * out without one of the plant's drivers, so a route control with no driver (neither its own
	 * nor its route's) and not returned is settled here, as the automatic settlement does for the
	 * returned ones.
	 */
	public void runProcess(PlantProcess plantProcess) throws ServerArchipelException {
		// A route control with no ROUTE_ID matches no ROUTE row, so the exists keeps it out. A
		// null RETURNSTATUS counts as not returned. The appended condition follows the trailing
		// "and " of DUE_ROUTE_CONTROLS.
		SettleSubcontractorRoutesProcessing.settle(plantProcess, "SettleWebCatalogRoutes", MappedPD.queryIDs(SettleSubcontractorRoutesProcessing.DUE_ROUTE_CONTROLS
				+ "R.DRIVER_ID is null and nvl(R.RETURNSTATUS, 0) <> 2 and exists (select 1 from ROUTE T where T.ROUTE_ID = R.ROUTE_ID and T.DRIVER_ID is null)"
				+ " order by R.DRIVINGDATE, 1", plantProcess.getPlant().getID()));
	}

	/**
	 * Progress listener of processes that the server runs on its own (scheduled), with no client
	 * to show the progress to: the progress is only logged.
	 */
	public static class MyDummyProgressListener implements ProgressListener {

		private static final Logger LOG = Logger.getLogger(MyDummyProgressListener.class);

		@Override
		public void progress(CallbackObject state) {
			// The guard skips building the message when debug logging is off.
			if (LOG.isDebugEnabled()) {
				LOG.debug("Progress of " + state.getIdentifier());
			}
		}
	}
}
