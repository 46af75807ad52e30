package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class PackingNoteExchangeCart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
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
