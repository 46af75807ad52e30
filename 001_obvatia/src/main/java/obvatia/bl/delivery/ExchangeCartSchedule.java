/*
 * A persisted link that ties one exchange cart to one delivery scheme. It offers a no-argument
 * constructor and one that passes an id to PersistentObject, and both references stay null until
 * their setters are called.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

/**
 * Business object: exchange cart schedule, a delivery scheme an exchange cart is delivered on.
 */
public class ExchangeCartSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ExchangeCart exchangeCart;
	private DeliveryScheme deliveryScheme;

	public ExchangeCartSchedule() {
	}

	public ExchangeCartSchedule(long id) {
		super(id);
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}
}
