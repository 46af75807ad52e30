/*
 * Links one persistent record to an exchange cart. The cart reference starts as null, changes only
 * through its setter, and the id constructor hands its id to PersistentObject.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: packing note exchange cart.
 */
public class PackingNoteExchangeCart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ExchangeCart exchangeCart;

	public PackingNoteExchangeCart() {
	}

	public PackingNoteExchangeCart(long id) {
		super(id);
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

}
