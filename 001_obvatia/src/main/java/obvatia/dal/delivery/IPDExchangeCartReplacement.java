package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.ExchangeCartReplacement;

/**
 * IPDExchangeCartReplacement.
 */
public interface IPDExchangeCartReplacement extends IPersistenceDelegate<ExchangeCartReplacement> {

	// generated-members
	public void removeExchangeCartReplacement(long value, int value2) throws ServerArchipelException;

	public long getContainerReplacementForExchangeCart(long value, long value2, int value3) throws ServerArchipelException;

}
