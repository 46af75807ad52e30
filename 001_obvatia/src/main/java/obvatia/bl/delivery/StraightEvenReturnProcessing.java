package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.delivery.PDStraightEvenReturn;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Deliveries and pick-ups of a route ("straight even return"): per stop and article what the
 * driver delivers and what he takes back, read for the route assistant and written back from it.
 */
@Service
public class StraightEvenReturnProcessing extends GenericService {

	private PDStraightEvenReturn pdStraightEvenReturn;
	private IPDSoilCountLine pdSoilCountLine;

	/**
	 * The deliveries and pick-ups on the stops of the route control: of one stop and one customer
	 * when their ids are given (-1 for all), with deliveries and/or pick-ups as asked. With
	 * onlyChanged nothing is read: only records marked for update by the caller count. Records on a
	 * soil count line come with that line.
	 */
	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(RouteControl routeControl, int stopID, int customerID,
			boolean includeDeliveries, boolean includePickUps, boolean onlyChanged, Object plantDepartment)
			throws ServerArchipelException {
		// Returns a new empty list even when records exist.
		if (onlyChanged) {
			return new ArrayList<>();
		}
		ArrayList<DeliveryOrPickUp> list = pdStraightEvenReturn.getAllForRouteControl(routeControl.getID(), stopID, customerID, includeDeliveries,
				includePickUps);
		// the soil count lines that pick-ups are counted on, as stored
		for (DeliveryOrPickUp dp : list) {
			if (dp.getSoilCountLine() != null) {
				pdSoilCountLine.loadInfo(dp.getSoilCountLine());
			}
		}
		return list;
	}

	/**
	 * Writes the records back by their flag: 'I' new, 'U' changed (also when only the delivered
	 * quantity's flag is 'U'), 'D' removed; others are left alone; a soil count line flagged 'U' is
	 * stored too. With resetFlags the flags are cleared after writing.
	 */
	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, List<DeliveryOrPickUp> list, boolean resetFlags)
			throws ServerArchipelException {
		// The list must not be null; each record is written and then cleared before the next one.
		// If a write fails, the records before it are already written and cleared, and the rest
		// keep their flags.
		for (DeliveryOrPickUp dp : list) {
			// a delivered quantity set on the packing note line's record counts as a change
			switch (dp.getDbFlagPNLPDS() == 'U' && dp.getDbFlag() != 'I' && dp.getDbFlag() != 'D' ? 'U' : dp.getDbFlag()) {
			case 'I':
				pdStraightEvenReturn.create(dp);
				break;
			case 'U':
				pdStraightEvenReturn.store(dp);
				break;
			case 'D':
				pdStraightEvenReturn.remove(dp.getID());
				break;
			default:
				break;
			}
			// a pick-up counted on the record's soil count line ('U')
			if (dp.getSoilCountLine() != null && dp.getSoilCountLine().getDbFlag() == 'U') {
				pdSoilCountLine.store(dp.getSoilCountLine());
			}
			if (resetFlags) {
				// A blank flag falls into the default branch, so a second call writes nothing.
				dp.setDbFlag(' ');
				dp.setDbFlagPNLPDS(' ');
				if (dp.getSoilCountLine() != null) {
					dp.getSoilCountLine().setDbFlag(' ');
				}
			}
		}
	}
}
