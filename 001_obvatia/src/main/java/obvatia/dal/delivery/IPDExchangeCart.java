package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.ExchangeCart;

/**
 * IPDExchangeCart.
 */
public interface IPDExchangeCart extends IPersistenceDelegate<ExchangeCart> {

	// generated-members
}
