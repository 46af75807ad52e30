/*
 * Keeps the mat carry unit rows, whose id is their container's id, so every lookup, update and
 * delete takes the container id. Creation inserts the row under the id it is given. The other
 * writes change only the usage, the app use and the timestamp.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.MatCarryUnit;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Mat carry units (MATCARRYUNIT): containers that carry mats, keyed by the container's id; USAGE 1 clean, 2 soil,
 * USEDBYAPP 3 while on a route assistant's truck.
 */
@Repository
public class PDMatCarryUnit extends MappedPD<MatCarryUnit> implements IPDMatCarryUnit {

	public PDMatCarryUnit() {
		super(MatCarryUnit.class);
	}

	/** Inserts the unit under the id it is given (its container's). */
	@Override
	public long create(MatCarryUnit unit) throws ServerArchipelException {
		// No id is drawn here, so the caller must set the unit's id to its container's id before
		// calling.
		execute("insert into MATCARRYUNIT (MATCARRYUNIT_ID, LOADSTATUS, USAGE, USEDBYAPP, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
				unit.getID(), unit.getLoadStatus(), unit.getUsage(), unit.getUsedByApp(), getSysUserID());
		return unit.getID();
	}

	@Override
	public void changeMatCarryUnitUsage(Long containerID, int usage) throws ServerArchipelException {
		execute("update MATCARRYUNIT set USAGE = ?, TIMESTAMP = CURRENT_TIMESTAMP where MATCARRYUNIT_ID = ?", usage, containerID);
	}

	@Override
	public void changeMatCarryUnitUsedByAppAndUsage(Long containerID, int usedByApp, int usage) throws ServerArchipelException {
		execute("update MATCARRYUNIT set USEDBYAPP = ?, USAGE = ?, TIMESTAMP = CURRENT_TIMESTAMP where MATCARRYUNIT_ID = ?", usedByApp, usage, containerID);
	}

	@Override
	public boolean existsMatCarryUnitForContainerID(Long containerID) throws ServerArchipelException {
		// Counts rows by the container id, so true means the container already has a mat carry
		// unit.
		return queryLong("select count(*) from MATCARRYUNIT where MATCARRYUNIT_ID = ?", containerID) > 0;
	}

	@Override
	public MatCarryUnit getMatCarryUnitBasedOnContainerID(long containerID) throws ServerArchipelException {
		// LOAD is the base class's select by id, and the container id serves as that id.
		return queryOne(LOAD, containerID);
	}

	@Override
	public void removeMatCarryUnitForContainerID(Long containerID) throws ServerArchipelException {
		execute(REMOVE, containerID);
	}

	@Override
	public void updateMatCarryUnitUsageByApp(Long containerID, int usedByApp) throws ServerArchipelException {
		execute("update MATCARRYUNIT set USEDBYAPP = ?, TIMESTAMP = CURRENT_TIMESTAMP where MATCARRYUNIT_ID = ?", usedByApp, containerID);
	}
}
