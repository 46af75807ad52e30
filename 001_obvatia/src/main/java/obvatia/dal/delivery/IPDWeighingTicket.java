package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.WeighingTicket;

/**
 * IPDWeighingTicket.
 */
public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	// generated-members
	public Object getCollectionForCleanUpAndBlockForUpdate(Date date) throws ServerArchipelException;

}
