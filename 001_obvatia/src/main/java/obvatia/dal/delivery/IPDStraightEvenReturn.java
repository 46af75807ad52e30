/*
 * Declares four updates of straight even return records: for a cancelled stop or packing note, a
 * moved stop, or a stop per plant department. None returns a value.
 */
package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of straight even return.
 */
public interface IPDStraightEvenReturn {

	public void updateRecordsForCancelStop(long stopID) throws ServerArchipelException;

	public void updateRecordsForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Takes the source stop id first, then the target stop id.
	 */
	public void updateRecordsForMoveStop(long fromStopID, long toStopID) throws ServerArchipelException;

	/**
	 * The packing department range is given by its minimum and maximum codes as strings.
	 */
	public void updateRecordsForStopPerPlantDepartment(long customerID, Date deliveryDate, long stopID, DeliveryPoint deliveryPoint, long plantID, String minPackingDepartmentCode, String maxPackingDepartmentCode) throws ServerArchipelException;

}
