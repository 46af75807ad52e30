/*
 * Builds the pick confirmation list for a pick list. Each line location, or only those not fully
 * picked, is wrapped together with a reference to its pick list line.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.ConfirmPickedItems;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Locations of pick list lines (PICKLISTLINELOCATION).
 */
@Repository
public class PDPickListLineLocation extends MappedPD<PickListLineLocation> implements IPDPickListLineLocation {

	public PDPickListLineLocation() {
		super(PickListLineLocation.class);
	}

	@Override
	public ArrayList getCollectionForConfirmPickedItems(long pickListId, boolean onlyToPick) throws ServerArchipelException {
		ArrayList<ConfirmPickedItems> al = new ArrayList<>();
		// A missing picked quantity counts as 0. With onlyToPick, a location with 5 to pick and
		// none recorded is kept, while one with 5 of 5 picked is dropped.
		for (PickListLineLocation loc : query(getSelect() + " A where A.PICKLISTLINE_ID in (select PICKLISTLINE_ID from PICKLISTLINE"
				+ " where PICKLIST_ID = ?)" + (onlyToPick ? " and NVL(A.QTYPICKED, 0) < A.QTYTOPICK" : "") + " order by A.PICKLISTLINELOCATION_ID",
				pickListId)) {
			ConfirmPickedItems cpi = new ConfirmPickedItems();
			cpi.setPickListLineLocation(loc);
			cpi.setPickListLine(new PickListLine(loc.getPickListLine().getID()));
			al.add(cpi);
		}
		return al;
	}
}
