package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of straight even return.
 */
public interface IPDStraightEvenReturn {

	public void updateRecordsForCancelStop(long value) throws ServerArchipelException;

	public void updateRecordsForCancelPackingNote(long value) throws ServerArchipelException;

	public void updateRecordsForMoveStop(long value, long value2) throws ServerArchipelException;

	public void updateRecordsForStopPerPlantDepartment(long value, Date date, long value2, Object value3, long value4, String text, String text2) throws ServerArchipelException;

}
