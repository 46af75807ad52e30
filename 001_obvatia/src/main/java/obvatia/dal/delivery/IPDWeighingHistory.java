package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.WeighingHistory;

/**
 * IPDWeighingHistory.
 */
public interface IPDWeighingHistory extends IPersistenceDelegate<WeighingHistory> {

	// generated-members
	public WeighingHistory getUnique(long value, long value2, long value3, long value4, Date date, long value5) throws ServerArchipelException;

}
