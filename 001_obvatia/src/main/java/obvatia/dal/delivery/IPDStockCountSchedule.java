/*
 * One lookup: a customer's stock count days as a List of Day; failures raise
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import java.util.List;

import obvatia.bl.customer.Day;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of stock count schedule.
 */
public interface IPDStockCountSchedule {

	public List<Day> getAllStockCountDaysForCustomer(long customerID) throws ServerArchipelException;

}
