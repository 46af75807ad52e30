package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.ExchangeCartSchedule;

/**
 * IPDExchangeCartSchedule.
 */
public interface IPDExchangeCartSchedule extends IPersistenceDelegate<ExchangeCartSchedule> {

	// generated-members
	public ArrayList<ExchangeCartSchedule> getExchangeCartSchemesForDelivery(long value) throws ServerArchipelException;

}
