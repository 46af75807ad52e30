/*
 * Maps Locker rows and counts the wearer employments linked to a locker.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Locker;
import obvatia.exceptions.ServerArchipelException;

/**
 * Lockers of wearers at delivery points (LOCKER).
 */
@Repository
public class PDLocker extends MappedPD<Locker> implements IPDLocker {

	public PDLocker() {
		super(Locker.class);
	}

	@Override
	public int getNoOfConnectedEmployments(long lockerID) throws ServerArchipelException {
		// The long count is narrowed to int; a locker that no employment points at yields 0.
		return (int) queryLong("select count(*) from WEAREREMPLOYMENT where LOCKER_ID = ?", lockerID);
	}
}
