package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.Collections;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.exceptions.ServerArchipelException;

/**
 * The safety checks of the trucks (table SAFETYCHECKPERTRUCK, the truck in TRUCK_ID).
 */
@Repository
public class PDSafetyCheckPerTruck extends BillingMappedPD<SafetyCheckPerTruck> implements IPDSafetyCheckPerTruck {

	public PDSafetyCheckPerTruck() {
		super(SafetyCheckPerTruck.class);
	}

	/** The safety checks of the truck (read by the truck's delegate as its children). */
	public ArrayList<SafetyCheckPerTruck> loadAll(long truckID) throws ServerArchipelException {
		return loadWhere("TRUCK_ID", truckID);
	}

	@Override
	public void createSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException {
		// The single check is created as a child of the given truck through TRUCK_ID.
		createUnder("TRUCK_ID", truckID, Collections.singletonList(safetyCheckPerTruck));
	}

	@Override
	public void storeSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException {
		// The row is found by the check's own ID; the truck ID is not used.
		store(safetyCheckPerTruck);
	}

	@Override
	public void removeSafetyCheckPerTruck(long truckID, long safetyCheckID) throws ServerArchipelException {
		// Both keys must match, so the ID of another truck's check deletes nothing.
		execute("delete from SAFETYCHECKPERTRUCK where TRUCK_ID = ? and SAFETYCHECK_ID = ?", truckID, safetyCheckID);
	}
}
