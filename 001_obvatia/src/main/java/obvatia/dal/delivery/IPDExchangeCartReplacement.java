/*
 * Declares replacement removal and lookup on top of IPersistenceDelegate typed to
 * ExchangeCartReplacement.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartReplacement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of exchange cart replacement.
 */
public interface IPDExchangeCartReplacement extends IPersistenceDelegate<ExchangeCartReplacement> {

	/**
	 * The replacement type is an int code passed alongside the container id.
	 */
	public void removeExchangeCartReplacement(long containerID, int replacementType) throws ServerArchipelException;

	/**
	 * Returns a long for the cart, container and replacement-type triple.
	 */
	public long getContainerReplacementForExchangeCart(long exchangeCartID, long containerID, int replacementType) throws ServerArchipelException;

}
