package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StandardInventory;
import obvatia.exceptions.ServerArchipelException;

/**
 * StandardInventory rows (table STANDARDINVENTORY).
 */
@Repository
public class PDStandardInventory extends MappedPD<StandardInventory> implements IPDStandardInventory {

	public PDStandardInventory() {
		super(StandardInventory.class);
	}

	/** The standard inventory of the wearer function: the products and how many of each a wearer gets. */
	@Override
	public ArrayList getStdInventoryWFTotal(long wearerFunctionID) throws ServerArchipelException {
		// Rows come back in ID order, so callers get the same order on every call.
		return query(getSelect() + " where WEARERFUNCTION_ID = ? order by STANDARDINVENTORY_ID", wearerFunctionID);
	}
}
