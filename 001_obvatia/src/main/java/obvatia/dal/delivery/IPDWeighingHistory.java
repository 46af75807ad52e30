package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.WeighingHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of weighing history.
 */
public interface IPDWeighingHistory extends IPersistenceDelegate<WeighingHistory> {

	public WeighingHistory getUnique(long value, long value2, long value3, long value4, Date date, long value5) throws ServerArchipelException;

}
