package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartReplacement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of exchange cart replacement.
 */
public interface IPDExchangeCartReplacement extends IPersistenceDelegate<ExchangeCartReplacement> {

	public void removeExchangeCartReplacement(long value, int value2) throws ServerArchipelException;

	public long getContainerReplacementForExchangeCart(long value, long value2, int value3) throws ServerArchipelException;

}
