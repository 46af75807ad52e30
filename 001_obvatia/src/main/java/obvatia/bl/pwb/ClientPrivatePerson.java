/*
 * Extends Client with one extra link, a delivery point, held by a plain getter and setter; the id
 * constructor passes the id up to Client.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.DeliveryPoint;

/**
 * Client private person.
 */
public class ClientPrivatePerson extends Client {

	private static final long serialVersionUID = 1L;

	public ClientPrivatePerson() {
	}

	public ClientPrivatePerson(long id) {
		super(id);
	}

	private DeliveryPoint deliveryPoint;

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

}
