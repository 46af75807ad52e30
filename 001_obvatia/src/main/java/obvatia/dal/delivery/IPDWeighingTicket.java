/*
 * Extends the generic WeighingTicket delegate with one date-keyed query returning a List of
 * tickets; failures raise ServerArchipelException.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.List;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of weighing ticket.
 */
public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	public List<WeighingTicket> getCollectionForCleanUpAndBlockForUpdate(Date date) throws ServerArchipelException;

}
