package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.PackingNoteExchangeCart;

/**
 * IPDPackingNoteExchangeCart.
 */
public interface IPDPackingNoteExchangeCart extends IPersistenceDelegate<PackingNoteExchangeCart> {

	// generated-members
	public long getExchangeCartIdFromPackingNoteExchangeCart(long value) throws ServerArchipelException;

	public boolean existsPackingNoteExchangeCartForPN(long value, long value2) throws ServerArchipelException;

}
