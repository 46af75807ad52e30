package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of exchange cart.
 */
public interface IPDExchangeCart extends IPersistenceDelegate<ExchangeCart> {

}
