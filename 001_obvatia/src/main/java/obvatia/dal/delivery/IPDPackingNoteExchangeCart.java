/*
 * Declares the link between packing notes and exchange carts on top of IPersistenceDelegate typed
 * to PackingNoteExchangeCart.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteExchangeCart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of packing note exchange cart.
 */
public interface IPDPackingNoteExchangeCart extends IPersistenceDelegate<PackingNoteExchangeCart> {

	/**
	 * Returns a long cart id for a note id.
	 */
	public long getExchangeCartIdFromPackingNoteExchangeCart(long packingNoteID) throws ServerArchipelException;

	/**
	 * Checks the pair of note id and cart id and returns a boolean.
	 */
	public boolean existsPackingNoteExchangeCartForPN(long packingNoteID, long exchangeCartID) throws ServerArchipelException;

}
