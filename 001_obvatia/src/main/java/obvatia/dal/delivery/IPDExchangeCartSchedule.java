package obvatia.dal.delivery;

import java.util.ArrayList;

import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of exchange cart schedule.
 */
public interface IPDExchangeCartSchedule extends IPersistenceDelegate<ExchangeCartSchedule> {

	/**
	 * This is keyed by exchange cart ID only, with no date, unlike getCyclesForExchangeCart.
	 */
	public ArrayList<ExchangeCartSchedule> getExchangeCartSchemesForDelivery(long exchangeCartID) throws ServerArchipelException;


	/** The customer of the exchange cart's distribution point, -1 when none. */
	long getCustomerID(long exchangeCartID) throws ServerArchipelException;
}
