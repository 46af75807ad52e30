package obvatia.bl.customer;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.callback.CallbackObject;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Settle subcontractor routes processing.
 */
@Service
public class SettleSubcontractorRoutesProcessing {

	private static final Logger LOG = Logger.getLogger(SettleSubcontractorRoutesProcessing.class);

	/** Route controls of the plant driven by today and not settled yet (status 2); a condition on R (ROUTECONTROL) follows. */
	static final String DUE_ROUTE_CONTROLS = "select R.ROUTECONTROL_ID from ROUTECONTROL R where R.PLANT_ID = ? and R.DRIVINGDATE <= current_date"
			+ " and nvl(R.SETTLEMENTSTATUS, 0) <> 2 and exists (select 1 from STOP S where S.ROUTECONTROL_ID = R.ROUTECONTROL_ID) and ";

	/**
	 * Settles the due route controls of the plant whose stops are all at subcontractor customers
	 * (CUSTOMER.SUBCONTRACTOR above 0): their route transactions are approved and the settlement
	 * completed, one route control after the other.
	 */
	public void runProcess(PlantProcess plantProcess) throws ServerArchipelException {
		// DUE_ROUTE_CONTROLS ends in "and ", so the appended condition must not start with one.
		// The left join with nvl(C.SUBCONTRACTOR, 0) <= 0 makes a stop without a customer row
		// count as a non-subcontractor stop, which keeps the route control out. Ordering by
		// driving date, then id, settles the oldest first in a fixed order.
		settle(plantProcess, "SettleSubcontractorRoutes", MappedPD.queryIDs(DUE_ROUTE_CONTROLS + "not exists (select 1 from STOP S left join CUSTOMER C"
				+ " on C.CUSTOMER_ID = S.CUSTOMER_ID where S.ROUTECONTROL_ID = R.ROUTECONTROL_ID and nvl(C.SUBCONTRACTOR, 0) <= 0) order by R.DRIVINGDATE, 1",
				plantProcess.getPlant().getID()));
	}

	/** Approves the route transactions of each route control and completes its settlement; a failing one is logged and the next one goes on. */
	static void settle(PlantProcess plantProcess, String logName, List<Long> routeControlIDs) throws ServerArchipelException {
		SettlementAndSoilCountProcessing settlement = Main.getBean(SettlementAndSoilCountProcessing.class);
		// Unboxing a null id would throw here, outside the try, and end the loop.
		for (long id : routeControlIDs) {
			// The plant's log job and logName are shared, while the callback identifier carries
			// the route control id, so each run can be told apart.
			ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(new CallbackObject(logName + id),
					plantProcess.getAbsLogProcessJob(), logName, true);
			try {
				proxyPL.startProcess();
				Main.getBean(obvatia.dal.billing.IPDRouteTransaction.class).approveAllTransForRouteControl(id);
				settlement.completeSettlement(proxyPL, id);
				LOG.info(logName + ": route control " + id + " settled");
			} catch (Exception e) {
				proxyPL.setErrorMessage(e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, logName + ": route control " + id);
			} finally {
				// Runs even when startProcess or the approval fails, so every listener created
				// here is ended.
				proxyPL.endProcess(null);
			}
		}
	}
}
