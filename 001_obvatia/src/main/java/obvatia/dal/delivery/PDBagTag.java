package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Bag tags (BAGTAG): the soil bags of a distribution point, tied to the stop that picks them up.
 * STATUS 1 marks a bag whose soil count is processed, SORTED 'Y' a sorted bag.
 */
@Repository
public class PDBagTag extends MappedPD<BagTag> implements IPDBagTag {

	public PDBagTag() {
		super(BagTag.class, "BAGTAG");
	}

	/** The note's bags (its distribution point and delivery date) not yet on a stop go to the note's stop and route. */
	@Override
	public void updateBagTagOnDeliveryNoteProcessing(PackingNote pn) throws ServerArchipelException {
		// Only bags without a stop are touched, so bags already on a stop keep it; a note without
		// stop or route writes nulls.
		execute("update BAGTAG set STOP_ID = ?, ROUTE_ID = ? where DISTRIBUTIONPOINT_ID = ? and PLANNEDDELIVERYDATE = ? and STOP_ID is null",
				pn.getStop() == null ? null : pn.getStop().getID(), pn.getRoute() == null ? null : pn.getRoute().getID(), pn.getDistributionPoint().getID(), pn.getDeliveryDate());
	}

	/** The route control of the bag's stop, null when none. */
	@Override
	public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException {
		long id = queryLong("select S.ROUTECONTROL_ID from BAGTAG B join STOP S on S.STOP_ID = B.STOP_ID where B.BAGTAG_ID = ?", bagTagID);
		// An id of 0 means the bag has no stop or its stop has no route control.
		return id == 0 ? null : new RouteControl(id);
	}

	/** The bags on the stop whose soil count is not processed yet. */
	@Override
	public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException {
		// NVL makes a bag with no status count as unprocessed.
		return (int) queryLong("select count(*) from BAGTAG where STOP_ID = ? and NVL(STATUS, 0) <> 1", stopID);
	}

	/**
	 * The cast picks the base class's Object overload; a null value is passed on as null.
	 */
	@Override
	public void updateColumn(String tableName, String columnName, long id, Integer value) throws ServerArchipelException {
		super.updateColumn(tableName, columnName, id, (Object) value);
	}

	@Override
	public void updateSortedBagTag(long bagTagID) throws ServerArchipelException {
		// Sets only the sorted flag; STATUS and the stop stay as they are.
		execute("update BAGTAG set SORTED = 'Y' where BAGTAG_ID = ?", bagTagID);
	}
}
