/*
 * Persistent record linking one container to an exchange cart with an integer replacement type,
 * the same kind of int the cart itself holds. It has only fields with getters and setters and no
 * checks.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: exchange cart replacement.
 */
public class ExchangeCartReplacement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	/**
	 * No range is checked, so any int is stored.
	 */
	private int replacementType;
	private ExchangeCart exchangeCart;

	public ExchangeCartReplacement() {
	}

	public ExchangeCartReplacement(long id) {
		super(id);
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public int getReplacementType() {
		return replacementType;
	}

	public void setReplacementType(int replacementType) {
		this.replacementType = replacementType;
	}

}
