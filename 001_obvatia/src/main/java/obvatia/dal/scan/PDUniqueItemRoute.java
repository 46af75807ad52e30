package obvatia.dal.scan;

import java.sql.Date;
import java.util.List;

import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Route data of a unique item (UNIQUEITEMROUTE, kept under the item's id): the route stop it
 * is planned to go out on and the one it last went out on.
 */
@Repository
public class PDUniqueItemRoute extends MappedPD<UniqueItemRoute> implements IPDUniqueItemRoute {

	/** The first active stop of the delivery point (else of the customer) on a route driving after the date. */
	private static final String NEXT_STOP = "select RC.DRIVINGDATE, RC.ROUTE_ID, S.STOP_ID from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
			+ " where (S.DELIVERYPOINT_ID = ? or (? <= 0 and S.CUSTOMER_ID = ?)) and RC.DRIVINGDATE > ? and NVL(S.STATUS, 0) = 0"
			+ " order by RC.DRIVINGDATE, S.STOPNUMBER, S.STOP_ID";

	public PDUniqueItemRoute() {
		super(UniqueItemRoute.class);
	}

	/**
	 * The planned out date, route and stop of soil of the customer's delivery point: its first
	 * stop driven after the date (no date when there is none).
	 */
	@Override
	public UniqueItemRoute determineDeliveryDateRouteSoil(long plantID, long customerID, long deliveryPointID, long departmentID, int typeOfMerchandise,
			Date date, long plpcID, long distributionPointID, String text2, boolean value7) throws ServerArchipelException {
		UniqueItemRoute uir = new UniqueItemRoute();
		// The delivery point is bound twice: as the stop's delivery point, and to allow the
		// customer's stops only when it is 0 or less. Only stops driving strictly after the date
		// count, earliest first.
		List<Object[]> rows = SqlRows.rows(NEXT_STOP, deliveryPointID, deliveryPointID, customerID, date);
		// With no stop found the planned date, route and stop stay empty.
		if (!rows.isEmpty()) {
			uir.setPlannedOutDate(new Date(SqlRows.timestamp(rows.get(0)[0]).getTime()));
			uir.setPlannedOutRoute(new Route(SqlRows.toLong(rows.get(0)[1])));
			uir.setPlannedOutStop(new Stop(SqlRows.toLong(rows.get(0)[2])));
		}
		return uir;
	}

	/**
	 * The items planned out on the stop: a cancelled stop leaves them unplanned, a moved one plans
	 * them on the new route, stop and date; with lastOut also the items that last went out on it.
	 */
	@Override
	public void updateUniqueItemsForCancelOrMoveStop(long stopID, boolean move, long routeID, long newStopID, Date date, boolean lastOut) throws ServerArchipelException {
		// Without move all three planned columns are set to null; route, new stop and date are
		// used only for a move.
		execute("update UNIQUEITEMROUTE set PLANNEDOUTROUTE_ID = ?, PLANNEDOUTSTOP_ID = ?, PLANNEDOUTDATE = ? where PLANNEDOUTSTOP_ID = ?", move ? routeID : null,
				move ? newStopID : null, move ? date : null, stopID);
		if (lastOut) {
			// -1 as packing note takes every item that last went out on the stop.
			updateUniqueItemsForMoveStop(stopID, -1, routeID, newStopID, date);
		}
	}

	/** The items (of the packing note when above 0) that last went out on the stop went out on the new route, stop and date. */
	@Override
	public void updateUniqueItemsForMoveStop(long stopID, long packingNoteID, long routeID, long newStopID, Date date) throws ServerArchipelException {
		// packingNoteID is bound twice: above 0 it limits the update to items delivery-scanned on
		// that packing note.
		execute("update UNIQUEITEMROUTE set LASTOUTROUTE_ID = ?, LASTOUTSTOP_ID = ?, LASTOUTDATE = ? where LASTOUTSTOP_ID = ? and (? <= 0 or UNIQUEITEMROUTE_ID in"
				+ " (select UNIQUEITEM_LINK_ID from DELIVERYSCAN where PACKINGNOTE_ID = ?))", routeID, newStopID, date, stopID, packingNoteID, packingNoteID);
	}

	/** Stores the item's route data, inserted under the item's id when it has none yet. */
	@Override
	public void createOrStoreInscan(UniqueItemRoute uir) throws ServerArchipelException {
		// The route row carries the item's id, so a row with that id decides between store and
		// create.
		if (queryLong("select count(*) from UNIQUEITEMROUTE where UNIQUEITEMROUTE_ID = ?", uir.getID()) > 0) {
			storeInfo(uir);
		} else {
			long itemID = uir.getID();
			// create gives the row a new id; the row is then renamed to the item's id and the
			// object gets it back.
			long id = create(uir);
			execute("update UNIQUEITEMROUTE set UNIQUEITEMROUTE_ID = ? where UNIQUEITEMROUTE_ID = ?", itemID, id);
			uir.setID(itemID);
		}
	}
}
